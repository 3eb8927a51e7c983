/*
 * Sits between UpdateUeGkey2UnitGkey and UpdateUePropertySourceBatch. It hands
 * inv_unit_equip_damages rows owned by the unit equipment over to the row's gkey as a Unit, then
 * forwards the context.
 */
package com.talbero.inventory.upgrade.umr;

public class UpdateUnitEquipDmgBatch implements IEntityRowSql<IUeContext> {

    public void add(IUeContext inUeContext) {
        UeRow ueRow = inUeContext.getUeRow();
        // Only a row with a damages gkey queues an update. The context is forwarded either way, so
        // property sources are still handled for rows without damages.
        if (ueRow.getDmgsGkey() != null) {
            _updateUnitEquipDmgsBatch.add(ueRow.getGkey(), ueRow.getUeGkey());
        }
        nextEntityRowSql().add(inUeContext);
    }

    public IEntityRowSql<IUeContext> nextEntityRowSql() {
        return _updateUePropertySourceBatch;
    }

    public IBatch getBatch() {
        return _updateUnitEquipDmgsBatch;
    }

    private UpdateUePropertySourceBatch _updateUePropertySourceBatch = new UpdateUePropertySourceBatch();
    private IBatchSql _updateUnitEquipDmgsBatch = new UpdateBatchSql(UPDATE_UNIT_EQUIP_DMGS_SQL);

    private static final String UPDATE_UNIT_EQUIP_DMGS_SQL = "UPDATE inv_unit_equip_damages SET owner_entity = 'Unit', owner_gkey= ? WHERE owner_gkey = ? and owner_entity = 'UnitEquipment'";
}
