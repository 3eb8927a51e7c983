package com.talbero.argo.business.api;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: the equipment state manager. */
public interface IEquipStateManager {

  void purgeEqState(Equipment inEquipment) throws BizViolation;
}
