/*
 * Single attach check that is given the target UnitCombo, the Unit to attach, the Equipment to
 * attach it to, and two flags for multiple units and swipe; it answers with a boolean or throws
 * BizViolation.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;

public interface EUnitAttachValidator {

    boolean validateCarriageAttach(UnitCombo inTargetEquipmentCombo, Unit inUnitToBeAttached, Equipment inEquipmentToAttachTo, boolean inIsMultipleUnitsAllowed, boolean inIsUnitSwipeAllowed) throws BizViolation;
}
