/*
 * Declares how units and their data are removed: clearing damages from equipment, purging
 * breakbulk units by id within a complex or by unit, and merging measely units, optionally under
 * an updated category. Only purgeUnitAndQueuedCue returns a value, a Serializable.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.units.Unit;
import java.io.Serializable;

/**
 * Purges units and merges the measely units that a unit replaces (bean "unitPurge").
 */
public interface IUnitPurge {

  void clearDamages(Equipment inEquipment);
  void mergeMeaselyUnits(Unit inUnit);
  void mergeMeaselyUnits(Unit inUnit, UnitCategoryEnum inUpdatedCategory);
  void purgeBreakbulkUnit(String inUnitId, Complex inComplex);
  void purgeBreakbulkUnit(Unit inUnit);
  void purgeUnit(Unit inUnit);
  Serializable purgeUnitAndQueuedCue(Unit inUnit, boolean inHasPropertySourceExtension);
}
