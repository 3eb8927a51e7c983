/*
 * Supplies the event values for a created unit: the related-entity class, id and gkey are all
 * null, and only the event type is looked up.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.EventEnum;

public class UnitCreateInsertEvent extends InsertEvents {


    protected Object getRelatedEntityClass(IUeContext inUeContext) {
        return null;
    }


    protected Object getRelatedEntityId(IUeContext inUeContext) {
        return null;
    }


    protected Object getRelatedEntityGkey(IUeContext inUeContext) {
        return null;
    }


    protected Object getEventTypeGkey(IUeContext inUeContext) {
        // Resolves the operator from the row's complex gkey, then that operator's UNIT_CREATE
        // event type.
        Object oprGkey = inUeContext.getOprGkey(inUeContext.getUeRow().getComplexGkey());
        return inUeContext.getEventGkey(oprGkey, EventEnum.UNIT_CREATE.getKey());
    }
}
