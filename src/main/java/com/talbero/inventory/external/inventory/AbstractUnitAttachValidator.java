package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This callback allows implementers to evaluate whether a certain unit can be attached to the carriage to which it is proposed.
 * By default the attach is allowed.
 */
public class AbstractUnitAttachValidator extends AbstractExtensionCallback implements EUnitAttachValidator {

    /**
     * Always allows the attach, whatever the target combo or the multiple-unit and swipe flags. A
     * subclass refuses by returning false or throwing BizViolation.
     */
    @Override
    public boolean validateCarriageAttach(@Nullable final UnitCombo inTargetEquipmentCombo, @NotNull final Unit inUnitToBeAttached, @NotNull final Equipment inEquipmentToAttachTo, final boolean inIsMultipleUnitsAllowed, final boolean inIsUnitSwipeAllowed) throws BizViolation {
        return true;
    }
}
