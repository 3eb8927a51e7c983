/*
 * Hooks handed a TbdUnitLoadValidator and an argument map for vessel loads or rail loads, plus a
 * boolean query about vessel load validation at the carry underway stage.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.inventory.business.units.TbdUnitLoadValidator;

import java.util.Map;

public interface ETbdUnitValidationMerge {

    void performVesselLoadValidations(TbdUnitLoadValidator inValidator, Map inArgs);

    void performRailLoadValidations(TbdUnitLoadValidator inValidator, Map inArgs);

    boolean performValidationToVesselLoadAtCarryUnderwayStage();
}
