/*
 * Queues one inv_unit row per unit through a single 40-column prepared insert, filling most
 * columns from the unit row and setting the flag columns to literals. The value returned by the
 * batch becomes the unit row's unit gkey, and then the unit row's postInsert runs with the same
 * context. getBatch returns that statement batch itself for the caller to execute, and no further
 * step is chained.
 */
package com.talbero.inventory.upgrade.umr;

public class InsertUnit implements IEntityRowSql<IUeContext> {

    @Override
    public void add(final IUeContext inUeContext) {
        final UeRow ueRow = inUeContext.getUeRow();
        // For a unit flagged by isAcryOnChs, the related unit is set from the context first, so
        // the getRelatedUnitGkey() read in the insert below sees it. Moving this after the insert
        // would store the earlier value.
        if(ueRow.isAcryOnChs()) {
            ueRow.setRelatedUnitToCarriageUnit(inUeContext);
        }

        // Arguments bind by position to the column list. needs_review takes false, deck_rqmnt
        // takes "EITHER" and the next ten flag columns take false. cv_gkey takes the declared
        // outbound visit, and goods_and_ctr_wt_kg takes getTareWeight(). unit_combo takes whatever
        // getUcGkey() holds at this moment.
        ueRow.setUnitGkey(_insertUnitBatch.add(GKEY, ueRow.getId(), ueRow.getVisitState(), ueRow.getRelatedUnitGkey(), ueRow.getEqRole(), ueRow.getUcGkey(),
                false, "EITHER", false, false, false, false, false, false, false, false, false, false,
                ueRow.getDeclaredIbCvGkey(), ueRow.getDeclaredObCvGkey(), ueRow.getCategory(), ueRow.getFreightKind(),
                ueRow.getComplexGkey(), ueRow.getGoodsGkey(), ueRow.getLineOpGkey(), ueRow.getTareWeight(), ueRow.getEqGkey(), ueRow.getEqsGkey(),
                ueRow.getDamage(), ueRow.getSparcsDmdCode(), ueRow.getDmgsGkey(), ueRow.getConditionGkey(), ueRow.getBadNbr(), ueRow.getIsFolded(),
                ueRow.getArriveOrderItemGkey(), ueRow.getDepartOrderItemGkey(), ueRow.getIsReserved(), ueRow.getMnrStatusGkey(), ueRow.getPlacarded(), ueRow.getCreateTime()));
        // Runs after setUnitGkey so it can use the gkey just assigned.
        ueRow.postInsert(inUeContext);


    }

    @Override
    public IEntityRowSql<IUeContext> nextEntityRowSql() {
        return null;
    }

    @Override
    public IBatch getBatch() {
        return _insertUnitBatch;
    }

    private IBatchSql _insertUnitBatch = new InsertBatchSql(INSERT_UNIT_SQL, EntitySequenceProvider.getInstance().getUnitsSeq());

    /**
     * 40 columns matched by 40 placeholders (8+8+8+9+7). Adding a column means adding a
     * placeholder and an argument at the same position.
     */
    private static final String INSERT_UNIT_SQL = "insert into inv_unit (gkey, id, visit_state, related_unit, relationship_role, unit_combo," +
            " needs_review, deck_rqmnt, requires_power, is_powered, want_powered, vldt_rlgp, xfer_rlgp, ign_pyld_wghts, ign_pyld_hghts, stopped_vessel, stopped_rail, stopped_road, declrd_ib_cv, cv_gkey," +
            " category, freight_kind, complex_gkey, goods, line_op, goods_and_ctr_wt_kg," +
            " eq_gkey, eqs_gkey, damage, sparcs_damage_code, dmgs_gkey, condition_gkey, bad_nbr, is_folded, arrive_order_item_gkey, depart_order_item_gkey, is_reserved, mnr_status_gkey, placarded, create_time)" +
            " values (?, ?, ?, ?, ?, ?, ?, ?," +
            " ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?," +
            " ?, ?, ?, ?, ?, ?, ?)";

    private static final String GKEY = "GKEY";
}
