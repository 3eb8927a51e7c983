/*
 * For every context, queues an inv_unit update that sets unit_combo to the row's uc gkey on the
 * unit with the row's unit gkey. There is no next step.
 */
package com.talbero.inventory.upgrade.umr;

public class UpdateUnitComboRowSql implements IEntityRowSql<IUeContext> {

    public void add(IUeContext inUeContext) {
        UeRow ueRow = inUeContext.getUeRow();
        _updateUnitComboBatch.add(ueRow.getUcGkey(), ueRow.getUnitGkey());
    }


    public IEntityRowSql<Object> nextEntityRowSql() {
        return null;
    }


    public IBatch getBatch() {
        return _updateUnitComboBatch;
    }

    private IBatchSql _updateUnitComboBatch = new UpdateBatchSql(UPDATE_UNIT_COMBO_SQL);


    private static final String UPDATE_UNIT_COMBO_SQL = "update inv_unit set unit_combo=? where gkey=?";
}
