/*
 * Package-private validator that checks a unit for a move kind and reports whether vessel loads
 * allow carry-underway stages.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.util.BizViolation;

interface ITbdUnitValidator {
    void validateAll(WiMoveKindEnum moveKind) throws BizViolation;

    boolean isCarryUnderwayMoveStageAllowedForVesselLoad();
}
