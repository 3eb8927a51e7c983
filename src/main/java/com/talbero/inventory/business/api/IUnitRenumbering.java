package com.talbero.inventory.business.api;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;

/**
 * Provide APIs for renumbering units and updating all other related entities
 */
public interface IUnitRenumbering {
    /**
     * Name under which the implementation is looked up.
     */
    public static final String BEAN_ID = "unitRenumbering";

    /**
     * Renumber the specified unit, updating all other related units
     *
     * @param inUnit to renumber
     * @param inNewId the new id
     */
    void renumberUnitEquipment(UnitEquipment inUnit, String inNewId) throws BizViolation;

    /**
     * Same as the two-argument form, but the caller supplies the id being replaced.
     */
    void renumberUnitEquipment(UnitEquipment inUnit, String inNewId, String inOldId) throws BizViolation;

    /**
     * Break-bulk units are renumbered through the Unit itself rather than its equipment.
     */
    void renumberBreakBulkUnit(Unit inUnit, String inNewId, String inOldId) throws BizViolation;
}
