/*
 * Declares one operation: replacing a unit's declared outbound carrier visit, which may fail with
 * a BizViolation.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;

/**
 * Posts reroutes of units.
 */
public interface UnitReroutePoster {

  void updateDeclaredObCv(Unit inUnit, CarrierVisit inNewObCv) throws BizViolation;
}
