/*
 * For carriage rows, queues an inv_unit update that writes the row's gkey into both carriage_unit
 * and related_unit of the unit with the row's unit gkey. No next step follows.
 */
package com.talbero.inventory.upgrade.umr;

public class UpdatePrimaryUnitCarriageRowSql implements IEntityRowSql<IUeContext> {

    public void add(IUeContext inUeContext) {
        UeRow ueRow = inUeContext.getUeRow();
        // A non-carriage row queues nothing.
        if (ueRow.isCarriage()) {
            _updatePrimaryUnitCarriageBatch.add(ueRow.getGkey(), ueRow.getGkey(), ueRow.getUnitGkey());
        }
    }

    public IEntityRowSql<UfvRow> nextEntityRowSql() {
        return null;
    }


    public IBatch getBatch() {
        return _updatePrimaryUnitCarriageBatch;
    }

    private IBatchSql _updatePrimaryUnitCarriageBatch = new UpdateBatchSql(UPDATE_PRIMARY_UNIT_DENORM_SQL);

    private static final String UPDATE_PRIMARY_UNIT_DENORM_SQL = "UPDATE inv_unit SET carriage_unit=?, related_unit=? WHERE gkey = ?";
}
