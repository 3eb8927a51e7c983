/*
 * Queues one row in inv_unit_fcy_visit for each unit passed to add, copying fields from the
 * context's master UFV row and from the unit row. Four prepared inserts differ only in whether the
 * arrive and last position anchor columns appear. add picks one of them from which anchors are
 * non-null, so a null anchor leaves its column out of the insert instead of being bound. The value
 * returned by the chosen batch is written back to the unit row as its UFV gkey, together with the
 * visit's facility gkey. getBatch exposes a composite whose execute flushes all four statements in
 * a fixed order.
 */
package com.talbero.inventory.upgrade.umr;

import org.apache.log4j.Logger;

public class InsertUfv implements IEntityRowSql<IUeContext> {
    @Override
    public void add(final IUeContext inUeContext) {
        UeRow ueRow = inUeContext.getUeRow();
        // A null master UFV ends the method early: nothing is queued, and the unit row keeps
        // whatever UFV and facility gkeys it already had.
        UfvRow ufvRow = inUeContext.findMasterUfvRow();
        if (ufvRow == null) {
            // The guard stops the message string from being built when debug logging is off.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No UFV found for " + ueRow.getId() + ", skipping unit creation");
            }
            return;
        }
        // Holds the value returned by whichever batch takes the row; every branch below assigns
        // it, so it is set by the time of the write-back.
        Object gkey;
        // The branch depends only on the two anchors. Both set gives all 49 columns; arrive only
        // gives 48 without last_pos_anchor; last only gives 48 without arrive_pos_anchor; neither
        // gives 47. For example, an arrive anchor with a null last anchor goes to the second
        // branch.
        if (ufvRow.getLastPosAnchor() != null && ufvRow.getArrivePosAnchor() != null) {
            // The ? placeholders are positional, so argument k fills column k of the chosen
            // statement. The GKEY marker fills gkey, and 9999999999L fills horizon for every row.
            // After intend_ob_cv, "NONE", "VESSELOP" and "EITHER" fill restow_typ, hndlg_rsn and
            // yrd_stwge, and false fills sparcs_stopped, has_changed, vrfd_load, vrfd_yard and
            // ed_anomaly; unit_gkey takes ueRow.getGkey().
            gkey = _insertUfvAnchorsBatch.add(GKEY, 9999999999L, ufvRow.getUfvVisitState(), ufvRow.getUfvTransitState(),
                    ufvRow.getCreateTime(), ufvRow.getArrivePosLocType(), ufvRow.getArrivePosLocId(), ufvRow.getArrivePosLocGkey(),
                    ufvRow.getArrivePosSlot(), ufvRow.getArrivePosOrientation(), ufvRow.getArrivePosName(), ufvRow.getArrivePosId(),
                    ufvRow.getArrivePosBin(), ufvRow.getArrivePosTier(), ufvRow.getArrivePosAnchor(), ufvRow.getArrivePosOrientationDegrees(),
                    ufvRow.getLastPosLocType(), ufvRow.getLastPosLocId(), ufvRow.getLastPosLocGkey(), ufvRow.getLastPosSlot(),
                    ufvRow.getLastPosOrientation(), ufvRow.getLastPosName(), ufvRow.getLastPosId(), ufvRow.getLastPosBin(),
                    ufvRow.getLastPosTier(), ufvRow.getLastPosAnchor(), ufvRow.getLastPosOrientationDegrees(),
                    ufvRow.getTimeMove(), ufvRow.getTimeLoad(), ufvRow.getTimeRnd(), ufvRow.getTimeEcout(), ufvRow.getTimeIn(),
                    ufvRow.getTimeOut(), ufvRow.getTimeInv(), ufvRow.getTimeComplete(), ueRow.getGkey(), ufvRow.getFcyGkey(),
                    ufvRow.getIntendObCv(), "NONE", "VESSELOP", "EITHER", false,
                    false, false, false, false, ufvRow.getActualIbCv(), ufvRow.getActualObCv(), ufvRow.getVisibleSparcs());
        } else if (ufvRow.getArrivePosAnchor() != null) {
            // Same arguments as the first branch minus getLastPosAnchor(), matching
            // UFV_INSERT_ARRIVE_ANCHOR, which has no last_pos_anchor column.
            gkey = _insertUfvArriveAnchorBatch.add(GKEY, 9999999999L, ufvRow.getUfvVisitState(), ufvRow.getUfvTransitState(),
                    ufvRow.getCreateTime(), ufvRow.getArrivePosLocType(), ufvRow.getArrivePosLocId(), ufvRow.getArrivePosLocGkey(),
                    ufvRow.getArrivePosSlot(), ufvRow.getArrivePosOrientation(), ufvRow.getArrivePosName(), ufvRow.getArrivePosId(),
                    ufvRow.getArrivePosBin(), ufvRow.getArrivePosTier(), ufvRow.getArrivePosAnchor(), ufvRow.getArrivePosOrientationDegrees(),
                    ufvRow.getLastPosLocType(), ufvRow.getLastPosLocId(), ufvRow.getLastPosLocGkey(), ufvRow.getLastPosSlot(),
                    ufvRow.getLastPosOrientation(), ufvRow.getLastPosName(), ufvRow.getLastPosId(), ufvRow.getLastPosBin(),
                    ufvRow.getLastPosTier(), ufvRow.getLastPosOrientationDegrees(),
                    ufvRow.getTimeMove(), ufvRow.getTimeLoad(), ufvRow.getTimeRnd(), ufvRow.getTimeEcout(), ufvRow.getTimeIn(),
                    ufvRow.getTimeOut(), ufvRow.getTimeInv(), ufvRow.getTimeComplete(), ueRow.getGkey(), ufvRow.getFcyGkey(),
                    ufvRow.getIntendObCv(), "NONE", "VESSELOP", "EITHER", false,
                    false, false, false, false, ufvRow.getActualIbCv(), ufvRow.getActualObCv(), ufvRow.getVisibleSparcs());
        } else if (ufvRow.getLastPosAnchor() != null) {
            // Drops getArrivePosAnchor() after getArrivePosTier(), matching
            // UFV_INSERT_LAST_ANCHOR, which has no arrive_pos_anchor column.
            gkey = _insertUfvLastAnchorBatch.add(GKEY, 9999999999L, ufvRow.getUfvVisitState(), ufvRow.getUfvTransitState(),
                    ufvRow.getCreateTime(), ufvRow.getArrivePosLocType(), ufvRow.getArrivePosLocId(), ufvRow.getArrivePosLocGkey(),
                    ufvRow.getArrivePosSlot(), ufvRow.getArrivePosOrientation(), ufvRow.getArrivePosName(), ufvRow.getArrivePosId(),
                    ufvRow.getArrivePosBin(), ufvRow.getArrivePosTier(), ufvRow.getArrivePosOrientationDegrees(),
                    ufvRow.getLastPosLocType(), ufvRow.getLastPosLocId(), ufvRow.getLastPosLocGkey(), ufvRow.getLastPosSlot(),
                    ufvRow.getLastPosOrientation(), ufvRow.getLastPosName(), ufvRow.getLastPosId(), ufvRow.getLastPosBin(),
                    ufvRow.getLastPosTier(), ufvRow.getLastPosAnchor(), ufvRow.getLastPosOrientationDegrees(),
                    ufvRow.getTimeMove(), ufvRow.getTimeLoad(), ufvRow.getTimeRnd(), ufvRow.getTimeEcout(), ufvRow.getTimeIn(),
                    ufvRow.getTimeOut(), ufvRow.getTimeInv(), ufvRow.getTimeComplete(), ueRow.getGkey(), ufvRow.getFcyGkey(),
                    ufvRow.getIntendObCv(), "NONE", "VESSELOP", "EITHER", false,
                    false, false, false, false, ufvRow.getActualIbCv(), ufvRow.getActualObCv(), ufvRow.getVisibleSparcs());
        } else {
            // Both anchor getters are dropped, leaving 47 arguments for the 47 placeholders of
            // UFV_INSERT_NULL_ANCHORS.
            gkey = _insertUfvNullAnchorsBatch.add(GKEY, 9999999999L, ufvRow.getUfvVisitState(), ufvRow.getUfvTransitState(),
                    ufvRow.getCreateTime(), ufvRow.getArrivePosLocType(), ufvRow.getArrivePosLocId(), ufvRow.getArrivePosLocGkey(),
                    ufvRow.getArrivePosSlot(), ufvRow.getArrivePosOrientation(), ufvRow.getArrivePosName(), ufvRow.getArrivePosId(),
                    ufvRow.getArrivePosBin(), ufvRow.getArrivePosTier(), ufvRow.getArrivePosOrientationDegrees(),
                    ufvRow.getLastPosLocType(), ufvRow.getLastPosLocId(), ufvRow.getLastPosLocGkey(), ufvRow.getLastPosSlot(),
                    ufvRow.getLastPosOrientation(), ufvRow.getLastPosName(), ufvRow.getLastPosId(), ufvRow.getLastPosBin(),
                    ufvRow.getLastPosTier(), ufvRow.getLastPosOrientationDegrees(),
                    ufvRow.getTimeMove(), ufvRow.getTimeLoad(), ufvRow.getTimeRnd(), ufvRow.getTimeEcout(), ufvRow.getTimeIn(),
                    ufvRow.getTimeOut(), ufvRow.getTimeInv(), ufvRow.getTimeComplete(), ueRow.getGkey(), ufvRow.getFcyGkey(),
                    ufvRow.getIntendObCv(), "NONE", "VESSELOP", "EITHER", false,
                    false, false, false, false, ufvRow.getActualIbCv(), ufvRow.getActualObCv(), ufvRow.getVisibleSparcs());
        }
        // The write-back happens only after a row is queued, so later steps that read the unit row
        // see the new visit's gkey and its facility.
        ueRow.setUfvGkey(gkey);
        ueRow.setFcyGkey(ufvRow.getFcyGkey());
    }


    @Override
    public IEntityRowSql<IUeContext> nextEntityRowSql() {
        // No follow-on step is chained after this one.
        return null;
    }

    @Override
    public IBatch getBatch() {
        // Returns the composite below rather than one of the four statement batches, so a single
        // execute call from the caller reaches every variant.
        return _insertUfvBatch;
    }

    /**
     * Each statement batch is built with the sequence from getUfvSeq(). The static SQL constants
     * are initialized with the class, before any instance field, so declaring a batch above its
     * SQL string is fine.
     */
    private IBatchSql _insertUfvAnchorsBatch = new InsertBatchSql(INSERT_UFV_SQL, EntitySequenceProvider.getInstance().getUfvSeq());
    /**
     * The full list has 49 columns and 49 placeholders and is used when both anchors are present.
     * The other three statements are this one with one or both anchor columns and their
     * placeholders removed.
     */
    private static final String INSERT_UFV_SQL = "insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, " +
            "arrive_pos_locid, " +
            "arrive_pos_loc_gkey, " +
            "arrive_pos_slot, " +
            "arrive_pos_orientation, " +
            "arrive_pos_name, " +
            "arrive_ops_pos_id, " +
            "arrive_pos_bin, " +
            "arrive_pos_tier, " +
            "arrive_pos_anchor, " +
            "arrive_pos_orientation_degrees, " +
            "last_pos_loctype, " +
            "last_pos_locid, " +
            "last_pos_loc_gkey, " +
            "last_pos_slot, " +
            "last_pos_orientation, " +
            "last_pos_name, " +
            "last_ops_pos_id, " +
            "last_pos_bin, " +
            "last_pos_tier, " +
            "last_pos_anchor, " +
            "last_pos_orientation_degrees, " +
            "time_move, " +
            "time_load, " +
            "time_rnd, " +
            "time_ecout, " +
            "time_in, " +
            "time_out, " +
            "time_inv, " +
            "time_complete, " +
            "unit_gkey, " +
            "fcy_gkey, " +
            "intend_ob_cv, " +
            "restow_typ, " +
            "hndlg_rsn, " +
            "yrd_stwge, " +
            "sparcs_stopped, " +
            "has_changed, " +
            "vrfd_load, vrfd_yard, ed_anomaly, actual_ib_cv, actual_ob_cv, visible_sparcs) values (" +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * 48 columns: arrive_pos_anchor is kept and last_pos_anchor is omitted.
     */
    private IBatchSql _insertUfvArriveAnchorBatch = new InsertBatchSql(UFV_INSERT_ARRIVE_ANCHOR, EntitySequenceProvider.getInstance().getUfvSeq());
    private static final String UFV_INSERT_ARRIVE_ANCHOR = "insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, " +
            "arrive_pos_locid, " +
            "arrive_pos_loc_gkey, " +
            "arrive_pos_slot, " +
            "arrive_pos_orientation, " +
            "arrive_pos_name, " +
            "arrive_ops_pos_id, " +
            "arrive_pos_bin, " +
            "arrive_pos_tier, " +
            "arrive_pos_anchor, " +
            "arrive_pos_orientation_degrees, " +
            "last_pos_loctype, " +
            "last_pos_locid, " +
            "last_pos_loc_gkey, " +
            "last_pos_slot, " +
            "last_pos_orientation, " +
            "last_pos_name, " +
            "last_ops_pos_id, " +
            "last_pos_bin, " +
            "last_pos_tier, " +
            "last_pos_orientation_degrees, " +
            "time_move, " +
            "time_load, " +
            "time_rnd, " +
            "time_ecout, " +
            "time_in, " +
            "time_out, " +
            "time_inv, " +
            "time_complete, " +
            "unit_gkey, " +
            "fcy_gkey, " +
            "intend_ob_cv, " +
            "restow_typ, " +
            "hndlg_rsn, " +
            "yrd_stwge, " +
            "sparcs_stopped, " +
            "has_changed, " +
            "vrfd_load, vrfd_yard, ed_anomaly, actual_ib_cv, actual_ob_cv, visible_sparcs) values (" +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?)";


    /**
     * 48 columns: last_pos_anchor is kept and arrive_pos_anchor is omitted.
     */
    private IBatchSql _insertUfvLastAnchorBatch = new InsertBatchSql(UFV_INSERT_LAST_ANCHOR, EntitySequenceProvider.getInstance().getUfvSeq());
    private static final String UFV_INSERT_LAST_ANCHOR = "insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, " +
            "arrive_pos_locid, " +
            "arrive_pos_loc_gkey, " +
            "arrive_pos_slot, " +
            "arrive_pos_orientation, " +
            "arrive_pos_name, " +
            "arrive_ops_pos_id, " +
            "arrive_pos_bin, " +
            "arrive_pos_tier, " +
            "arrive_pos_orientation_degrees, " +
            "last_pos_loctype, " +
            "last_pos_locid, " +
            "last_pos_loc_gkey, " +
            "last_pos_slot, " +
            "last_pos_orientation, " +
            "last_pos_name, " +
            "last_ops_pos_id, " +
            "last_pos_bin, " +
            "last_pos_tier, " +
            "last_pos_anchor, " +
            "last_pos_orientation_degrees, " +
            "time_move, " +
            "time_load, " +
            "time_rnd, " +
            "time_ecout, " +
            "time_in, " +
            "time_out, " +
            "time_inv, " +
            "time_complete, " +
            "unit_gkey, " +
            "fcy_gkey, " +
            "intend_ob_cv, " +
            "restow_typ, " +
            "hndlg_rsn, " +
            "yrd_stwge, " +
            "sparcs_stopped, " +
            "has_changed, " +
            "vrfd_load, vrfd_yard, ed_anomaly, actual_ib_cv, actual_ob_cv, visible_sparcs) values (" +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * 47 columns, with neither anchor column.
     */
    private IBatchSql _insertUfvNullAnchorsBatch = new InsertBatchSql(UFV_INSERT_NULL_ANCHORS, EntitySequenceProvider.getInstance().getUfvSeq());
    private static final String UFV_INSERT_NULL_ANCHORS = "insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, " +
            "arrive_pos_locid, " +
            "arrive_pos_loc_gkey, " +
            "arrive_pos_slot, " +
            "arrive_pos_orientation, " +
            "arrive_pos_name, " +
            "arrive_ops_pos_id, " +
            "arrive_pos_bin, " +
            "arrive_pos_tier, " +
            "arrive_pos_orientation_degrees, " +
            "last_pos_loctype, " +
            "last_pos_locid, " +
            "last_pos_loc_gkey, " +
            "last_pos_slot, " +
            "last_pos_orientation, " +
            "last_pos_name, " +
            "last_ops_pos_id, " +
            "last_pos_bin, " +
            "last_pos_tier, " +
            "last_pos_orientation_degrees, " +
            "time_move, " +
            "time_load, " +
            "time_rnd, " +
            "time_ecout, " +
            "time_in, " +
            "time_out, " +
            "time_inv, " +
            "time_complete, " +
            "unit_gkey, " +
            "fcy_gkey, " +
            "intend_ob_cv, " +
            "restow_typ, " +
            "hndlg_rsn, " +
            "yrd_stwge, " +
            "sparcs_stopped, " +
            "has_changed, " +
            "vrfd_load, vrfd_yard, ed_anomaly, actual_ib_cv, actual_ob_cv, visible_sparcs) values (" +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?)";

    /**
     * This composite is what getBatch hands out. Rows go straight into the four statement batches
     * from this class's add, so the composite's own add ignores its arguments and returns 0.
     */
    private IBatch _insertUfvBatch = new IBatch() {
        @Override
        public long add(final Object... inArgs) {
            return 0;
        }

        @Override
        public void execute() {
            // Flushes in a fixed order: both anchors, arrive only, last only, then neither. A new
            // statement variant must also be flushed here, since getBatch exposes only this
            // composite.
            _insertUfvAnchorsBatch.execute();
            _insertUfvArriveAnchorBatch.execute();
            _insertUfvLastAnchorBatch.execute();
            _insertUfvNullAnchorsBatch.execute();
        }
    };

    /**
     * Marker passed as the first argument of every add, in the gkey column's position.
     */
    private static final String GKEY = "GKEY";
    private static final Logger LOGGER = Logger.getLogger(InsertUfv.class);
}
