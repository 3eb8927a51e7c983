/*
 * Queues an inv_unit update that sets the active_ufv column for each context with an active ufv.
 * No next step follows.
 */
package com.talbero.inventory.upgrade.umr;

public class UpdateActiveUfvRowSql implements IEntityRowSql<IUeContext> {

    public void add(IUeContext inUeContext) {
        // A context without an active ufv queues nothing, so the batch can stay empty.
        if (inUeContext.hasActiveUfv()) {
            UeRow ueRow = inUeContext.getUeRow();
            _updateActiveUfvBatch.add( ueRow.getUfvGkey(), ueRow.getGkey());
        }
    }


    public IEntityRowSql<UfvRow> nextEntityRowSql() {
        return null;
    }


    public IBatch getBatch() {
        return _updateActiveUfvBatch;
    }

    private IBatchSql _updateActiveUfvBatch = new UpdateBatchSql(UPDATE_UNIT_ACTIVE_UFV_SQL);

    private static final String UPDATE_UNIT_ACTIVE_UFV_SQL = "update inv_unit set active_ufv=? where gkey=?";

}
