/*
 * Upgrades the unit-equipment rows whose role is PRIMARY. Each row goes into batches of
 * primary-unit updates, wrapped in a context that holds only the row and the property-source
 * gkeys. Unlike the non-primary pass, this one loads no visit, yard or event caches and never
 * skips a row.
 */
package com.talbero.inventory.upgrade.umr;

import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

public class PrimaryUeRows extends UeRows {
    public PrimaryUeRows(JdbcTemplate inJt, int inBatchSize, BatchExecutor inBatchExecutor, ArgoPropertySourceUeGkeys inArgoPropertySourceUeGkeys, @Nullable Long... inUnitGkeys) {
        super(inJt, SELECT_PRIMARY_UE_SQL, inBatchSize, inBatchExecutor, inArgoPropertySourceUeGkeys, inUnitGkeys);
    }

    public void upgrade() {
        // The factory gives the consumer a new update batch each time it asks. Each batch is sized
        // by the configured batch size and bound to the shared executor.
        BatchConsumer<IUeContext> batchConsumer = new BatchConsumer<IUeContext>(new IBatchFactory<IUeContext>() {
            public IExecutableBatch<IUeContext> createBatch() {
                return new UpdatePrimaryUnitRowSql(getBatchSize(), getExecutor());
            }
        });
        upgrade(batchConsumer);
    }

    protected IUeContext createUeContext(UeRow inUeRow) {
        // The two-argument context has no caches, which is enough for the primary update.
        return new UeContext(inUeRow, getArgoPropertySourceUeGkeys());
    }


    protected boolean skipUpgrade(IUeContext inUpgradeContext) {
        return false;
    }

    protected String getDesc() {
        return "Start primary ue upgrade";
    }

    /**
     * Same columns and joins as the non-primary query; only the role filter differs.
     */
    private static final String SELECT_PRIMARY_UE_SQL = "SELECT u.id, e.gkey, unit_gkey, e.eq_gkey, e.eq_role, e.bad_nbr, e.is_folded, e.sparcs_damage_code, e.dmgs_gkey, e.is_reserved, e.placarded, e.eqs_gkey, e.condition_gkey, e.damage, "
            + " e.arrive_order_item_gkey, e.depart_order_item_gkey, e.mnr_status_gkey, e.attach_time, u.visit_state, u.declrd_ib_cv, u.cv_gkey, u.category, u.complex_gkey, u.line_op, u.unit_combo, u.active_ufv, u.carriage_ue, u.freight_kind, eq.id_full, t.tare_weight_kg "
            + "FROM inv_unit_equip e left join inv_unit u on u.gkey = e.unit_gkey "
            + "left join ref_equipment eq on eq.gkey=e.eq_gkey "
            + "left join ref_equip_type t on t.gkey=eq.eqtyp_gkey "
            + "WHERE e.detach_time IS NULL AND u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED') "
            + "AND e.eq_role='PRIMARY'";
}
