/*
 * Follows UpdatePrimaryUnitRowSql in its chain. For each context it queues an srv_event update
 * that moves events tied to the unit equipment gkey onto the row's gkey with class Unit. It then
 * forwards the context to UpdateUnitEquipDmgBatch.
 */
package com.talbero.inventory.upgrade.umr;

public class UpdateUeGkey2UnitGkey implements IEntityRowSql<IUeContext> {

    public void add(IUeContext inUeContext) {
        UeRow ueRow = inUeContext.getUeRow();
        // Placeholder order: the row's gkey is the new value, and the ue gkey is matched in WHERE.
        _updateSrvEventBatch.add(ueRow.getGkey(), ueRow.getUeGkey());
        nextEntityRowSql().add(inUeContext);
    }

    public IEntityRowSql<IUeContext> nextEntityRowSql() {
        return _updateUnitEquipDmgBatch;
    }

    public IBatch getBatch() {
        return _updateSrvEventBatch;
    }

    private IBatchSql _updateSrvEventBatch = new UpdateBatchSql(UPDATE_SRV_EVENT_SQL);
    private UpdateUnitEquipDmgBatch _updateUnitEquipDmgBatch = new UpdateUnitEquipDmgBatch();

    private static final String UPDATE_SRV_EVENT_SQL = "UPDATE srv_event SET related_entity_gkey = ?, related_entity_class= 'Unit' WHERE related_entity_gkey = ? AND related_entity_class='UnitEquipment'";
}
