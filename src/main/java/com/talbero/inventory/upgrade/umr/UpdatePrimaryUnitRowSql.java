/*
 * Copies equipment, damage, flag, condition and order-item values from each row onto its inv_unit
 * record as one batched update. It then hands the same context down a chain that moves events,
 * damages and property sources from the unit equipment to the unit. The batch size and optional
 * executor go to SingleExecutableBatch.
 */
package com.talbero.inventory.upgrade.umr;

public class UpdatePrimaryUnitRowSql extends SingleExecutableBatch<IUeContext> {

    public UpdatePrimaryUnitRowSql( int inBatchSize ) {
        super(inBatchSize);
    }

    public UpdatePrimaryUnitRowSql( int inBatchSize, BatchExecutor inExecutor ) {
        super(inBatchSize, inExecutor);
    }

    /**
     * Returns false for every context, so this class filters none out.
     */
    protected boolean skip( IUeContext inUeContext ) {
        return false;
    }

    protected void add2Batch( IUeContext inUeContext ) {
        UeRow ueRow = inUeContext.getUeRow();
        // Arguments follow the placeholder order of UPDATE_PRIMARY_UNIT_SQL: fourteen SET columns,
        // then the unit gkey for the WHERE clause. Reordering either one shifts values into the
        // wrong columns.
        _updatePrimaryUnitBatch.add( ueRow.getEqGkey(),
                ueRow.getEqsGkey(),
                ueRow.getEqRole(),
                ueRow.getDamage(),
                ueRow.getSparcsDmdCode(),
                ueRow.getDmgsGkey(),
                ueRow.getBadNbr(),
                ueRow.getIsFolded(),
                ueRow.getIsReserved(),
                ueRow.getPlacarded(),
                ueRow.getConditionGkey(),
                ueRow.getArriveOrderItemGkey(),
                ueRow.getDepartOrderItemGkey(),
                ueRow.getMnrStatusGkey(),
                ueRow.getUnitGkey() );
        // Passes the same context to UpdateUeGkey2UnitGkey, which forwards it further.
        nextEntityRowSql().add( inUeContext );
    }

    public IEntityRowSql<IUeContext> nextEntityRowSql() {
        return _updateUeGkey2UnitGkey;
    }


    public IBatch getBatch() {
        return _updatePrimaryUnitBatch;
    }

    private IBatchSql _updatePrimaryUnitBatch = new UpdateBatchSql(UPDATE_PRIMARY_UNIT_SQL);
    private IEntityRowSql<IUeContext> _updateUeGkey2UnitGkey = new UpdateUeGkey2UnitGkey();

    private static final String UPDATE_PRIMARY_UNIT_SQL = "UPDATE inv_unit SET eq_gkey=?, eqs_gkey=?, relationship_role=?, damage=?, sparcs_damage_code=?, dmgs_gkey=?, bad_nbr=?, is_folded=?, is_reserved=?, placarded=?, condition_gkey=?, arrive_order_item_gkey=?, depart_order_item_gkey=?, mnr_status_gkey=? WHERE gkey = ?";
}
