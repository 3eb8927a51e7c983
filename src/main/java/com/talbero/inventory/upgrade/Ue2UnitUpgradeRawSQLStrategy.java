/*
 * Migrates attached unit-equipment rows into standalone rows of the unit table by reading existing
 * rows through a JdbcTemplate and writing the new ones as batched raw SQL. upgrade drives a fixed
 * sequence: it reserves gkeys from each table's current maximum, caches event types and
 * complex-to-operator links, gives combo rows to the units that need them, then converts carriage,
 * accessory and payload equipment and, in a second pass, accessories mounted on a chassis. For
 * each converted row it queues inserts for a goods row, a unit, a facility visit and its yard
 * visits, plus updates that relink the owning unit, the damages record, existing events and
 * property sources, and three generated events. Queued statements live in static BatchSql lists
 * that are flushed in dependency order after 900 converted rows and at the end of each pass.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * This strategy executes raw sql statements in batch to migrate unit equipments(ue) to unit table.
 * The statements are collected in memory and executed in batches.
 */
public final class Ue2UnitUpgradeRawSQLStrategy implements IUe2UnitUpgradeStrategy {

    /**
     * Key under which event types without an operator are cached in _eventTypes; createEvents
     * falls back to this map when an operator has no entry of its own.
     */
    private static final String GLOBAL = "G";

    /**
     * Next gkeys to hand out for goods, units, facility visits, yard visits and combos.
     * initializeNextGkeys sets each to the table maximum plus one, and each advances by one per
     * row queued, so they must be initialised before any row is added.
     */
    private long _nextGoodsGkey;
    private long _nextUnitGkey;
    private long _nextUfvGkey;
    private long _nextUyvGkey;
    private long _nextUcGkey;

    /**
     * Filled lazily by getDbHelper from the "dbHelper" bean.
     */
    protected DatabaseHelper _dbHelper;

    /**
     * Insert for a unit made from a carriage row. It has no related_unit column because a carriage
     * unit is linked the other way, by updating the owning unit's carriage_unit and related_unit.
     * The table name lets update switch SQL Server identity insert on, since gkey is supplied
     * explicitly.
     */
    private static BatchSql _carriageBatch = new BatchSql("insert into inv_unit (gkey, id, visit_state, relationship_role, unit_combo, needs_review, " +
            "deck_rqmnt, requires_power, is_powered, want_powered, vldt_rlgp, xfer_rlgp, ign_pyld_wghts, ign_pyld_hghts, stopped_vessel, " +
            "stopped_rail, stopped_road, declrd_ib_cv, cv_gkey, category, freight_kind, complex_gkey, goods, line_op, goods_and_ctr_wt_kg, " +
            "eq_gkey, eqs_gkey, damage, sparcs_damage_code, dmgs_gkey, condition_gkey, bad_nbr, is_folded, arrive_order_item_gkey, " +
            "depart_order_item_gkey, is_reserved, mnr_status_gkey, placarded, create_time) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?)",
            "inv_unit");

    /**
     * Same insert as _carriageBatch plus related_unit, which is bound to the owning unit gkey (or,
     * for accessories on a chassis, to the carriage unit), so the new unit points at the unit it
     * is attached to. It has 40 placeholders, one more than the carriage form.
     */
    private static BatchSql _nonCarriageBatch = new BatchSql("insert into inv_unit (gkey, id, visit_state, related_unit, relationship_role, unit_combo, needs_review, " +
            "deck_rqmnt, requires_power, is_powered, want_powered, vldt_rlgp, xfer_rlgp, ign_pyld_wghts, ign_pyld_hghts, stopped_vessel, " +
            "stopped_rail, stopped_road, declrd_ib_cv, cv_gkey, category, freight_kind, complex_gkey, goods, line_op, goods_and_ctr_wt_kg, " +
            "eq_gkey, eqs_gkey, damage, sparcs_damage_code, dmgs_gkey, condition_gkey, bad_nbr, is_folded, arrive_order_item_gkey, " +
            "depart_order_item_gkey, is_reserved, mnr_status_gkey, placarded, create_time) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            "inv_unit");

    /**
     * One empty goods row is inserted per new unit, and its gkey is written into that unit's goods
     * column.
     */
    private static BatchSql _goodsBatch = new BatchSql("insert into inv_goods (gkey) values (?)", "inv_goods");

    /**
     * Facility visit insert with both anchor columns; createUfvInsertBatch picks it only when
     * arrive_pos_anchor and last_pos_anchor are both non-null. The three variants below leave out
     * whichever anchor is null instead of binding null to it, so each variant's argument list must
     * match its own count: 49 here, 47 with no anchors, 48 with one.
     */
    private static BatchSql _ufvBatch = new BatchSql("insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
            "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, arrive_pos_tier, arrive_pos_anchor, " +
            "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, last_pos_loc_gkey, last_pos_slot, " +
            "last_pos_orientation, last_pos_name, last_ops_pos_id, last_pos_bin, last_pos_tier, " +
            "last_pos_anchor, last_pos_orientation_degrees, time_move, time_load, time_rnd, " +
            "time_ecout, time_in, time_out, time_inv, time_complete, " +
            "unit_gkey, fcy_gkey, intend_ob_cv, restow_typ, hndlg_rsn, yrd_stwge, sparcs_stopped, " +
            "has_changed, vrfd_load, vrfd_yard, ed_anomaly, " +
            "actual_ib_cv, actual_ob_cv, visible_sparcs) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?)", "inv_unit_fcy_visit");

    /**
     * Used when neither anchor is set; both anchor columns are missing from the column list.
     */
    private static BatchSql _ufvNullAnchorBatch = new BatchSql("insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
            "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, arrive_pos_tier, " +
            "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, last_pos_loc_gkey, last_pos_slot, " +
            "last_pos_orientation, last_pos_name, last_ops_pos_id, last_pos_bin, last_pos_tier, " +
            "last_pos_orientation_degrees, time_move, time_load, time_rnd, " +
            "time_ecout, time_in, time_out, time_inv, time_complete, " +
            "unit_gkey, fcy_gkey, intend_ob_cv, restow_typ, hndlg_rsn, yrd_stwge, sparcs_stopped, " +
            "has_changed, vrfd_load, vrfd_yard, ed_anomaly, " +
            "actual_ib_cv, actual_ob_cv, visible_sparcs) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?)", "inv_unit_fcy_visit");

    /**
     * Used when only last_pos_anchor is set.
     */
    private static BatchSql _ufvLastAnchorBatch = new BatchSql("insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
            "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, arrive_pos_tier, " +
            "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, last_pos_loc_gkey, last_pos_slot, " +
            "last_pos_orientation, last_pos_name, last_ops_pos_id, last_pos_bin, last_pos_tier, last_pos_anchor, " +
            "last_pos_orientation_degrees, time_move, time_load, time_rnd, " +
            "time_ecout, time_in, time_out, time_inv, time_complete, " +
            "unit_gkey, fcy_gkey, intend_ob_cv, restow_typ, hndlg_rsn, yrd_stwge, sparcs_stopped, " +
            "has_changed, vrfd_load, vrfd_yard, ed_anomaly, " +
            "actual_ib_cv, actual_ob_cv, visible_sparcs) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?)", "inv_unit_fcy_visit");

    /**
     * Used when only arrive_pos_anchor is set.
     */
    private static BatchSql _ufvArriveAnchorBatch = new BatchSql("insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
            "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, arrive_pos_tier, arrive_pos_anchor, " +
            "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, last_pos_loc_gkey, last_pos_slot, " +
            "last_pos_orientation, last_pos_name, last_ops_pos_id, last_pos_bin, last_pos_tier, " +
            "last_pos_orientation_degrees, time_move, time_load, time_rnd, " +
            "time_ecout, time_in, time_out, time_inv, time_complete, " +
            "unit_gkey, fcy_gkey, intend_ob_cv, restow_typ, hndlg_rsn, yrd_stwge, sparcs_stopped, " +
            "has_changed, vrfd_load, vrfd_yard, ed_anomaly, " +
            "actual_ib_cv, actual_ob_cv, visible_sparcs) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?)", "inv_unit_fcy_visit");

    /**
     * One row per active yard of the visit's facility, each pointing at the same facility visit
     * gkey.
     */
    private static BatchSql _uyvBatch = new BatchSql("insert into inv_unit_yrd_visit (gkey, ufv_gkey, yrd_gkey) values (?, ?, ?)",
            "inv_unit_yrd_visit");

    /**
     * Update batches carry no table name, so update never toggles identity insert for them.
     */
    private static BatchSql _updateActiveUfvBatch = new BatchSql("update inv_unit set active_ufv=? where gkey=?");

    /**
     * Queued for carriage rows only. The where clause targets the owning unit, which gets the new
     * carriage unit as both its carriage_unit and related_unit and is marked PRIMARY.
     */
    private static BatchSql _updateUnitLinkBatch = new BatchSql("update inv_unit set carriage_unit=?, related_unit=?, relationship_role=? where gkey=?");

    /**
     * Hands the unit equipment's damages record (its dmgs_gkey) over to the new unit.
     */
    private static BatchSql _updateUnitDamagesOwner = new BatchSql("UPDATE inv_unit_equip_damages SET owner_entity = 'Unit', owner_gkey= ? WHERE gkey = ?");

    /**
     * Re-points events already recorded against the unit equipment gkey at the new unit gkey; the
     * class filter leaves events of other entities that share the same number untouched.
     */
    private static BatchSql _updateEventRelatedEntity = new BatchSql("UPDATE srv_event SET related_entity_gkey = ?, related_entity_class= 'Unit' WHERE related_entity_gkey = ? " +
            "AND related_entity_class='UnitEquipment'");

    /**
     * Same re-pointing for property sources applied to the unit equipment.
     */
    private static BatchSql _updatePropertySourceAppliedEntity = new BatchSql("UPDATE argo_property_source SET applied_to_entity='Unit', applied_to_gkey=? " +
            "WHERE applied_to_entity='UnitEquipment' AND applied_to_gkey=?");

    /**
     * The combo insert and the unit update are flushed together by executeUnitComboInsertInBatch,
     * the insert first so the combo row exists before units refer to it.
     */
    private static BatchSql _insertUnitComboBatch = new BatchSql("insert into inv_unit_combo(gkey) values (?)", "inv_unit_combo");
    private static BatchSql _updateUnitComboBatch = new BatchSql("UPDATE inv_unit SET unit_combo=? WHERE gkey=?");

    public static final String BEAN_ID = "inventoryUpgradeAction302505";

    private static final String UPDATE_UNIT_LINK_SQL = "update inv_unit set carriage_unit=?, related_unit=?, relationship_role=? where gkey=?";

    private static final String UPDATE_ACTIVE_UFV_SQL = "update inv_unit set active_ufv=? where gkey=?";

    private static final String NON_CARRIAGE_UNIT_INSERT = "insert into inv_unit (gkey, id, visit_state, related_unit, relationship_role, unit_combo, needs_review, " +
            "deck_rqmnt, requires_power, is_powered, want_powered, vldt_rlgp, xfer_rlgp, ign_pyld_wghts, ign_pyld_hghts, stopped_vessel, " +
            "stopped_rail, stopped_road, declrd_ib_cv, cv_gkey, category, freight_kind, complex_gkey, goods, line_op, goods_and_ctr_wt_kg, " +
            "eq_gkey, eqs_gkey, damage, sparcs_damage_code, dmgs_gkey, condition_gkey, bad_nbr, is_folded, arrive_order_item_gkey, " +
            "depart_order_item_gkey, is_reserved, mnr_status_gkey, placarded, create_time) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String CARRIAGE_UNIT_INSERT = "insert into inv_unit (gkey, id, visit_state, relationship_role, unit_combo, needs_review, " +
            "deck_rqmnt, requires_power, is_powered, want_powered, vldt_rlgp, xfer_rlgp, ign_pyld_wghts, ign_pyld_hghts, stopped_vessel, " +
            "stopped_rail, stopped_road, declrd_ib_cv, cv_gkey, category, freight_kind, complex_gkey, goods, line_op, goods_and_ctr_wt_kg, " +
            "eq_gkey, eqs_gkey, damage, sparcs_damage_code, dmgs_gkey, condition_gkey, bad_nbr, is_folded, arrive_order_item_gkey, " +
            "depart_order_item_gkey, is_reserved, mnr_status_gkey, placarded, create_time) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String GOODS_INSERT = "insert into inv_goods (gkey) values (?)";

    private static final String UYV_INSERT = "insert into inv_unit_yrd_visit (gkey, ufv_gkey, yrd_gkey) values (?, ?, ?)";

    private static final String UFV_INSERT_INCLUDES_ANCHOR = "insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
            "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, arrive_pos_tier, arrive_pos_anchor, " +
            "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, last_pos_loc_gkey, last_pos_slot, " +
            "last_pos_orientation, last_pos_name, last_ops_pos_id, last_pos_bin, last_pos_tier, " +
            "last_pos_anchor, last_pos_orientation_degrees, time_move, time_load, time_rnd, " +
            "time_ecout, time_in, time_out, time_inv, time_complete, " +
            "unit_gkey, fcy_gkey, intend_ob_cv, restow_typ, hndlg_rsn, yrd_stwge, sparcs_stopped, " +
            "has_changed, vrfd_load, vrfd_yard, ed_anomaly, " +
            "actual_ib_cv, actual_ob_cv, visible_sparcs) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String UFV_INSERT_INCLUDES_ARRIVE_ANCHOR = "insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
            "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, arrive_pos_tier, arrive_pos_anchor, " +
            "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, last_pos_loc_gkey, last_pos_slot, " +
            "last_pos_orientation, last_pos_name, last_ops_pos_id, last_pos_bin, last_pos_tier, " +
            "last_pos_orientation_degrees, time_move, time_load, time_rnd, " +
            "time_ecout, time_in, time_out, time_inv, time_complete, " +
            "unit_gkey, fcy_gkey, intend_ob_cv, restow_typ, hndlg_rsn, yrd_stwge, sparcs_stopped, " +
            "has_changed, vrfd_load, vrfd_yard, ed_anomaly, " +
            "actual_ib_cv, actual_ob_cv, visible_sparcs) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String UFV_INSERT_INCLUDES_LAST_ANCHOR = "insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
            "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, arrive_pos_tier, " +
            "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, last_pos_loc_gkey, last_pos_slot, " +
            "last_pos_orientation, last_pos_name, last_ops_pos_id, last_pos_bin, last_pos_tier, last_pos_anchor, " +
            "last_pos_orientation_degrees, time_move, time_load, time_rnd, " +
            "time_ecout, time_in, time_out, time_inv, time_complete, " +
            "unit_gkey, fcy_gkey, intend_ob_cv, restow_typ, hndlg_rsn, yrd_stwge, sparcs_stopped, " +
            "has_changed, vrfd_load, vrfd_yard, ed_anomaly, " +
            "actual_ib_cv, actual_ob_cv, visible_sparcs) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String UFV_INSERT_NULL_ANCHORS = "insert into inv_unit_fcy_visit (gkey, horizon, visit_state, transit_state, create_time, " +
            "arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
            "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, arrive_pos_tier, " +
            "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, last_pos_loc_gkey, last_pos_slot, " +
            "last_pos_orientation, last_pos_name, last_ops_pos_id, last_pos_bin, last_pos_tier, " +
            "last_pos_orientation_degrees, time_move, time_load, time_rnd, " +
            "time_ecout, time_in, time_out, time_inv, time_complete, " +
            "unit_gkey, fcy_gkey, intend_ob_cv, restow_typ, hndlg_rsn, yrd_stwge, sparcs_stopped, " +
            "has_changed, vrfd_load, vrfd_yard, ed_anomaly, " +
            "actual_ib_cv, actual_ob_cv, visible_sparcs) " +
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?)";

    private static final String UNIT_COMBO_INSERT = "insert into inv_unit_combo(gkey) values (?)";

    /**
     * Active visit lookup; the caller uses it only when exactly one row comes back.
     */
    private static final String UFV_ACTIVE_SELECT_SQL = "SELECT visit_state, transit_state, arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, " +
            "arrive_pos_slot, arrive_pos_orientation, arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, " +
            "arrive_pos_tier, arrive_pos_anchor, arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, " +
            "last_pos_loc_gkey, last_pos_slot, last_pos_orientation, last_pos_name, last_ops_pos_id, " +
            "last_pos_bin, last_pos_tier, last_pos_anchor, last_pos_orientation_degrees, time_move, " +
            "time_load, time_rnd, time_ecout, time_in, time_inv, " +
            "time_out, time_complete, fcy_gkey, intend_ob_cv, actual_ib_cv, " +
            "actual_ob_cv, visible_sparcs " +
            "FROM inv_unit_fcy_visit " +
            "WHERE unit_gkey=? AND visit_state='1ACTIVE'";

    /**
     * Lookup for other states: visit_state is bound to the unit's own state and rows come newest
     * time_complete first, so the first row is the most recently completed visit.
     */
    private static final String UFV_COMPLETED_SELECT_SQL = "SELECT visit_state, transit_state, arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, " +
            "arrive_pos_slot, arrive_pos_orientation, arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, " +
            "arrive_pos_tier, arrive_pos_anchor, arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, " +
            "last_pos_loc_gkey, last_pos_slot, last_pos_orientation, last_pos_name, last_ops_pos_id, " +
            "last_pos_bin, last_pos_tier, last_pos_anchor, last_pos_orientation_degrees, time_move, " +
            "time_load, time_rnd, time_ecout, time_in, time_inv, " +
            "time_out, time_complete, fcy_gkey, intend_ob_cv, actual_ib_cv, " +
            "actual_ob_cv, visible_sparcs " +
            "FROM inv_unit_fcy_visit " +
            "WHERE unit_gkey=? AND visit_state=? order by time_complete desc";

    /**
     * Advised visits; when there are several, the caller chooses one by arrive position type.
     */
    private static final String UFV_ADVISED_SELECT_SQL = "SELECT visit_state, transit_state, arrive_pos_loctype, arrive_pos_locid, arrive_pos_loc_gkey, " +
            "arrive_pos_slot, arrive_pos_orientation, arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, " +
            "arrive_pos_tier, arrive_pos_anchor, arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, " +
            "last_pos_loc_gkey, last_pos_slot, last_pos_orientation, last_pos_name, last_ops_pos_id, " +
            "last_pos_bin, last_pos_tier, last_pos_anchor, last_pos_orientation_degrees, time_move, " +
            "time_load, time_rnd, time_ecout, time_in, time_inv, " +
            "time_out, time_complete, fcy_gkey, intend_ob_cv, actual_ib_cv, " +
            "actual_ob_cv, visible_sparcs " +
            "FROM inv_unit_fcy_visit " +
            "WHERE unit_gkey=? AND visit_state='2ADVISED'";

    /**
     * Current (detach_time null) equipment rows of carriage, accessory and payload role whose unit
     * is in one of the four listed states. They are joined to the unit for the fields copied into
     * the new unit and to the equipment for id_full, which becomes the new unit id. A caller may
     * append an AND clause, so the statement must end with its where conditions.
     */
    private static final String UE_SELECT_SQL = "SELECT ue.gkey, ue.unit_gkey, ue.eq_gkey, ue.eq_role, ue.bad_nbr, ue.is_folded, " +
            " ue.sparcs_damage_code, ue.dmgs_gkey, ue.is_reserved, ue.placarded, ue.eqs_gkey, ue.condition_gkey, ue.damage, " +
            " ue.arrive_order_item_gkey, ue.depart_order_item_gkey, ue.mnr_status_gkey, ue.attach_time, " +
            "u.visit_state, u.declrd_ib_cv, u.cv_gkey, u.category, u.complex_gkey, u.line_op, e.id_full, u.unit_combo, u.id, u.active_ufv " +
            "FROM inv_unit_equip ue " +
            "left join inv_unit u on u.gkey = ue.unit_gkey " +
            "left join ref_equipment e on e.gkey=ue.eq_gkey " +
            "WHERE ue.detach_time IS NULL AND " +
            "u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED', '4RETIRED') AND ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'PAYLOAD')";

    /**
     * Same columns for accessories mounted on a chassis. It runs in a second pass because it needs
     * the carriage units that the first pass created and linked.
     */
    private static final String UE_ACRY_CHS_SELECT_SQL = "SELECT ue.gkey, ue.unit_gkey, ue.eq_gkey, ue.eq_role, ue.bad_nbr, ue.is_folded, " +
            " ue.sparcs_damage_code, ue.dmgs_gkey, ue.is_reserved, ue.placarded, ue.eqs_gkey, ue.condition_gkey, ue.damage, " +
            " ue.arrive_order_item_gkey, ue.depart_order_item_gkey, ue.mnr_status_gkey, ue.attach_time, " +
            "u.visit_state, u.declrd_ib_cv, u.cv_gkey, u.category, u.complex_gkey, u.line_op, e.id_full, u.unit_combo, u.id, u.active_ufv " +
            "FROM inv_unit_equip ue " +
            "left join inv_unit u on u.gkey = ue.unit_gkey " +
            "left join ref_equipment e on e.gkey=ue.eq_gkey " +
            "WHERE ue.detach_time IS NULL AND " +
            "u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED', '4RETIRED') AND ue.eq_role='ACCESSORY_ON_CHS'";

    private static final String UPDATE_UNIT_EQUIPMENT_DAMAGES_SQL = "UPDATE inv_unit_equip_damages SET owner_entity = 'Unit', owner_gkey= ? WHERE gkey = ?";

    private static final String UPDATE_SRV_EVENT_SQL = "UPDATE srv_event SET related_entity_gkey = ?, related_entity_class= 'Unit' WHERE related_entity_gkey = ? AND related_entity_class='UnitEquipment'";

    private static final String UPDATE_ARGO_PROPERTY_SOURCES_SQL = "UPDATE argo_property_source SET applied_to_entity='Unit', applied_to_gkey=? " +
            "WHERE applied_to_entity='UnitEquipment' AND applied_to_gkey=?";

    /**
     * Units with at least one non-PRIMARY equipment row and no combo yet; assignUnitCombo gives
     * each one its own new combo.
     */
    private static final String SELECT_UNITS_IN_COMBO_WITH_NULL_UC_GKEY = "SELECT gkey FROM inv_unit u " +
            "WHERE exists (SELECT 1 FROM inv_unit_equip ue WHERE ue.eq_role != 'PRIMARY' AND u.gkey = ue.unit_gkey) AND unit_combo is NULL";

    private static final String UNIT_COMBO_UPDATE_SQL = "UPDATE inv_unit SET unit_combo=? WHERE gkey=?";

    /**
     * Runs last, so every unit that still has no role after the migration ends up PRIMARY.
     */
    private static final String UNIT_ROLE_UPDATE_SQL = "UPDATE inv_unit SET relationship_role='PRIMARY' WHERE relationship_role IS NULL";

    private static final Logger LOGGER = Logger.getLogger(Ue2UnitUpgradeRawSQLStrategy.class);

    /**
     * Reads the carriage unit that the first pass set on the owning unit. Spring's queryForLong
     * returns 0 when the column is null.
     */
    private static final String SELECT_CHS_UNIT_SQL = "SELECT carriage_unit from inv_unit WHERE gkey=?";

    /**
     * Counts units for the given equipment that are already the owning unit's related unit; a
     * non-zero count skips a carriage row.
     */
    private static final String SELECT_CHS_UNIT_COUNT = "select count(*) from inv_unit WHERE eq_gkey=? AND gkey = (SELECT related_unit from inv_unit WHERE gkey =?)";

    /**
     * Counts units for the equipment that share the owning unit's related unit, meaning
     * accessories already attached to the same carriage.
     */
    private static final String SELECT_ACRY_ON_CHS_UNIT_COUNT = "select count(*) from inv_unit WHERE eq_gkey=? AND related_unit = (SELECT related_unit from inv_unit WHERE gkey =?)";

    /**
     * Counts units for the equipment that are already related to the given unit; used for payload
     * and accessory rows.
     */
    private static final String SELECT_ATTACHED_EQ_UNIT_COUNT = "select count(*) from inv_unit WHERE related_unit=? AND eq_gkey=?";

    /**
     * Active yards of a facility. Each one gets a yard visit, but a yard gkey is returned for the
     * events only when there is a single match.
     */
    private static final String YARD_ACTIVE_SELECT = "SELECT gkey FROM argo_yard WHERE fcy_gkey=? AND life_cycle_state='ACT'";

    private static final String PRIMARY_ROLE = "PRIMARY";

    /**
     * Step to upgrade unit equipments to unit table.
     */
    @Override
    public void upgrade(MessageCollector inOutMc, JdbcTemplate inJt, DatabaseHelper inDatabaseHelper) {
        // Runs the full upgrade with no operator and no unit filter; the empty varargs make
        // upgradeUe2Unit read every matching row.
        upgrade(inOutMc, inJt, null, inDatabaseHelper);
    }

    /**
     * Limit unit equipment upgrade to enclosed units by gkeys.
     */
    @Override
    public void upgrade(MessageCollector inOutMc, JdbcTemplate inJt, Serializable inOprGkey, DatabaseHelper inDatabaseHelper, Long ... inUnitGkeys) {
        // Any Throwable stops the remaining steps and is registered on the message collector
        // instead of being thrown, so callers learn of a failure only through inOutMc.
        try {
            _databaseHelper = inDatabaseHelper;

            // Must run first, because every insert queued later takes its gkey from these
            // counters.
            initializeNextGkeys(inJt);

            // Event types and the complex-to-operator map must be cached before any row is
            // converted, because createEvents reads both for each new unit.
            cacheEventTypes(inJt);
            cacheCpxOprGkeys(inJt);

            // Combos are assigned and written before the equipment is read, so u.unit_combo in the
            // equipment query already holds the new combo gkey and each new unit copies it.
            assignUnitCombo(inJt);
            // The carriage pass goes first and ends with a flush. The accessory-on-chassis pass
            // then reads carriage_unit, which the first pass's link update has already written.
            upgradeUe2Unit(inJt, UE_SELECT_SQL, inUnitGkeys);
            upgradeUe2Unit(inJt, UE_ACRY_CHS_SELECT_SQL, inUnitGkeys);

            //Set PRIMARY role on units without a relationship role
            inJt.update(UNIT_ROLE_UPDATE_SQL);
        } catch(Throwable e) {
            inOutMc.registerExceptions(e);
        }
    }

    /**
     * Turn on identity insert in MS SQL
     */
    private static void setIdentityInsertOn(JdbcTemplate inJt, String inTableName) {
        // On SQL Server this is needed to insert explicit values into an identity gkey column. A
        // failure here is only logged, and the batch insert goes ahead regardless.
        try {
            inJt.execute("SET IDENTITY_INSERT " + inTableName + " ON");
        } catch (Throwable e) {
            LOGGER.warn(e);
        }
    }

    /**
     * Turn off identity insert in MS SQL
     */
    private static void setIdentityInsertOff(JdbcTemplate inJt, String inTableName) {
        // Called from a finally block after each batch on a named table. Errors are logged, not
        // thrown, so they never replace the batch's own exception.
        try {
            inJt.execute("SET IDENTITY_INSERT " + inTableName + " OFF");
        } catch (Throwable e) {
            LOGGER.warn(e);
        }
    }

    /**
     * Finds the primary key of every operator through a domain query run under the system user
     * context and passes the keys on, so event types are resolved per operator before they are
     * read.
     */
    private void cacheEventTypes(JdbcTemplate inJt) {
        DomainQuery dq = QueryUtils.createDomainQuery("Operator");
        LOGGER.warn("Fetch operators");
        Serializable[] operatorKeys = getPrimaryKeysFromDq(dq, UserContextUtils.getSystemUserContext());
        _eventCreationBatch.cacheEventTypes(inJt, operatorKeys);
    }

    /**
     * Maps each complex gkey to its operator gkey; createEvents uses the map to choose whose event
     * types and operator gkey go on the events. The map is static and is only ever added to here.
     */
    private static void cacheCpxOprGkeys(JdbcTemplate inJt) {
        LOGGER.warn("Cache cpx-opr");
        List<Map<String,Object>> cpxRows = inJt.queryForList("SELECT gkey, opr_gkey FROM argo_complex");
        for (Map<String,Object> cpxRow : cpxRows) {
            _cpxOprGkey.put(cpxRow.get("gkey"), cpxRow.get("opr_gkey"));
        }
    }

    /**
     * Generate raw sql to create unit combos for units that have non-primary unit equipments but no unit combo.
     */
    private void assignUnitCombo(JdbcTemplate inJt) {
        LOGGER.warn("Create unit combos");
        List<Map<String, Object>> unitRows = inJt.queryForList(SELECT_UNITS_IN_COMBO_WITH_NULL_UC_GKEY);
        // Counts queued units to bound the batch size; at 900, the pending inserts and updates are
        // flushed.
        int i = 0;
        for (Map<String, Object> unitRow : unitRows) {
            i += 1;
            Object gkey = unitRow.get("gkey");
            // The combo row and the unit update share one gkey, and then the counter moves on. For
            // example, with _nextUcGkey at 41 and units 7 and 9, combos 41 and 42 are inserted,
            // unit 7 gets 41 and unit 9 gets 42.
            addToInsertUnitComboBatch(_nextUcGkey);
            addToUpdateUnitComboBatch(_nextUcGkey, gkey);
            if (i == 900) {
                executeUnitComboInsertInBatch(inJt);
            }
            _nextUcGkey += 1;
        }
        // Flushes whatever is left after the loop. With no rows, both batches are empty and update
        // does nothing.
        executeUnitComboInsertInBatch(inJt);
    }

    private void initializeNextGkeys(JdbcTemplate inJt) {
        LOGGER.warn("Initialize gkeys");
        // On an empty table max(gkey) is null, which Spring's queryForLong returns as 0, so
        // numbering starts at 1. A maximum unit gkey of 5000 gives 5001 for the first new unit.
        long lastUnitGkey = inJt.queryForLong("SELECT max(gkey) from inv_unit");
        long lastUfvGkey = inJt.queryForLong("SELECT max(gkey) from inv_unit_fcy_visit");
        long lastUyvGkey = inJt.queryForLong("SELECT max(gkey) from inv_unit_yrd_visit");
        long lastUcGkey = inJt.queryForLong("SELECT max(gkey) from inv_unit_combo");
        long lastGoodsGkey = inJt.queryForLong("SELECT max(gkey) from inv_goods");

        _nextUnitGkey = lastUnitGkey + 1;
        _nextUfvGkey = lastUfvGkey + 1;
        _nextUyvGkey = lastUyvGkey + 1;
        _nextUcGkey = lastUcGkey + 1;
        _nextGoodsGkey = lastGoodsGkey + 1;
    }

    @Override
    public void setEventCreationAllowed(boolean inIsAllowed) {
    }

    /**
     * Generate raw sql from unit equipments to sync into unit table.
     */
    private void upgradeUe2Unit(JdbcTemplate inJdt, String inUeSelectSQL, Long... inUnitGkeys) {
        LOGGER.warn("Upgrade ue2unit");
        String ueSelectSQL;
        // A null or empty gkey list leaves the query unfiltered. Otherwise the gkeys are joined
        // into an IN list; gkeys 5 and 7 give " AND unit_gkey in (5,7)".
        if (inUnitGkeys == null || inUnitGkeys.length == 0) {
            ueSelectSQL = inUeSelectSQL;
        } else {
            ueSelectSQL = inUeSelectSQL + " AND unit_gkey in (" + StringUtils.join(inUnitGkeys, ',') + ")";
        }
        List<Map<String, Object>> ueRows = inJdt.queryForList(ueSelectSQL);
        // Maps each new unit gkey to its source row for the units queued since the last flush. It
        // is handed to UnitBatchUpdate after each flush and then cleared.
        Map<Serializable, Map<String, Object>> attachedUnits = new HashMap<>();
        // Counts rows queued since the last flush; rows skipped as already attached are not
        // counted.
        int i = 0;

        for (Map<String, Object> ueRow : ueRows) {
            Object eqGkey = ueRow.get("eq_gkey");
            String eqRole = (String) ueRow.get("eq_role");
            Object unitGkey = ueRow.get("unit_gkey");
            // Skips equipment that already exists as a unit in the expected relation, and any role
            // other than the four handled ones.
            if (isUnitAlreadyAttached(inJdt, eqGkey, unitGkey, eqRole)) {
                continue;
            }
            i += 1;

            String id = (String) ueRow.get("id_full");
            String visitState = (String) ueRow.get("visit_state");
            Object complexGkey = ueRow.get("complex_gkey");
            Object declaredIbCvGkey = ueRow.get("declrd_ib_cv");
            Object cvGkey = ueRow.get("cv_gkey");
            String category = (String) ueRow.get("category");
            Object lineOpGkey = ueRow.get("line_op");
            Object eqsGkey = ueRow.get("eqs_gkey");
            String damage = (String) ueRow.get("damage");
            String sparcsDmdCode = (String) ueRow.get("sparcs_damage_code");
            Object dmgsGkey = ueRow.get("dmgs_gkey");
            Object conditionGkey = ueRow.get("condition_gkey");
            String badNbr = (String) ueRow.get("bad_nbr");
            // A null is_folded or is_reserved is written as 0.
            Object isFolded = ueRow.get("is_folded") == null ? 0 : ueRow.get("is_folded");
            Object arriveOrderItemGkey = ueRow.get("arrive_order_item_gkey");
            Object departOrderItemGkey = ueRow.get("depart_order_item_gkey");
            Object isReserved = ueRow.get("is_reserved") == null ? 0 : ueRow.get("is_reserved");
            Object mnrStatusGkey = ueRow.get("mnr_status_gkey");
            String placarded = (String) ueRow.get("placarded");
            Object createTime = ueRow.get("attach_time");
            // The combo gkey comes from the owning unit, so a carriage unit and the units attached
            // to the same owner share that combo.
            Object ucGkey = ueRow.get("unit_combo");
            Object ueGkey = ueRow.get("gkey");
            // The owning unit's active_ufv only decides whether the new unit's active_ufv is
            // updated below.
            Object masterActiveUfvGkey = ueRow.get("active_ufv");

            // Both branches use _nextGoodsGkey and _nextUnitGkey as the new goods and unit gkeys.
            // The counters advance only at the end of the iteration, so every statement queued for
            // this row uses the same values. New units are written as empty (MTY) with fixed flag
            // values; the other fields are copied from the equipment and owning unit columns of
            // the row.
            if (EqUnitRoleEnum.CARRIAGE.getKey().equals(eqRole)) {
                addToGoodsInsertBatch(_nextGoodsGkey);
                addToCarriageUnitInsertBatch(_nextUnitGkey, id, visitState, eqRole, ucGkey, false, "EITHER", false,
                        false, false, false, false, false, false,
                        false, false, false, declaredIbCvGkey, cvGkey, category,
                        FreightKindEnum.MTY.getKey(), complexGkey, _nextGoodsGkey, lineOpGkey, 833888,
                        eqGkey, eqsGkey, damage, sparcsDmdCode, dmgsGkey, conditionGkey, badNbr,
                        isFolded, arriveOrderItemGkey, departOrderItemGkey, isReserved, mnrStatusGkey, placarded, createTime);
            } else { // Accessory, payload or accessory on chassis
                // For an accessory on a chassis, the related unit is not the owning unit but that
                // unit's carriage unit, read from the row the first pass updated. A null
                // carriage_unit comes back as 0, and the row is dropped before anything is queued
                // for it.
                if (EqUnitRoleEnum.ACCESSORY_ON_CHS.getKey().equals(eqRole)) {
                    // Relate the accessory to the carriage unit of its owning unit
                    unitGkey = inJdt.queryForLong(SELECT_CHS_UNIT_SQL, new Object[]{unitGkey});
                    if ((Long) unitGkey == 0) { // There is no such unit; discard
                        continue;
                    }
                }
                addToGoodsInsertBatch(_nextGoodsGkey);
                addToNonCarriageUnitInsertBatch(_nextUnitGkey, id, visitState, unitGkey, eqRole, ucGkey, false, "EITHER", false,
                        false, false, false, false, false, false,
                        false, false, false, declaredIbCvGkey, cvGkey, category,
                        FreightKindEnum.MTY.getKey(), complexGkey, _nextGoodsGkey, lineOpGkey, 833888,
                        eqGkey, eqsGkey, damage, sparcsDmdCode, dmgsGkey, conditionGkey, badNbr,
                        isFolded, arriveOrderItemGkey, departOrderItemGkey, isReserved, mnrStatusGkey, placarded, createTime);
            }

            // activeUfvGkey is captured from _nextUfvGkey before createUfvInsertBatch advances it,
            // so it equals the gkey of the visit inserted for this unit.
            Long activeUfvGkey = null;
            Map<String, Object> ufvRowSelected = null;
            // Picks at most one visit of the owning unit to copy: the single active visit, the
            // preferred advised visit, or, for any other state, the most recent completed visit in
            // that state.
            switch (visitState) {
                case "1ACTIVE":
                    List<Map<String, Object>> ufvRows = inJdt.queryForList(UFV_ACTIVE_SELECT_SQL, new Object[]{unitGkey});
                    if (ufvRows.size() == 1) {
                        ufvRowSelected = ufvRows.get(0);
                        activeUfvGkey = _nextUfvGkey;
                    }
                    break;
                case "2ADVISED":
                    // Example of the choice: rows arriving by TRUCK, RAILCAR and VESSEL first
                    // select the truck, then the railcar replaces it, then the vessel replaces
                    // that and ends the loop. RAILCAR followed by TRUCK keeps the railcar. Rows of
                    // other position types are ignored, and if none qualify no visit is copied.
                    // This branch leaves activeUfvGkey null.
                    ufvRows = inJdt.queryForList(UFV_ADVISED_SELECT_SQL, new Object[]{unitGkey});
                    // Pick a vessel visit first, otherwise a train/railcar/container visit, a truck visit only as last resort.
                    for (Map<String, Object> ufvRow : ufvRows) {
                        String locType = (String) ufvRow.get("arrive_pos_loctype");
                        if (LocTypeEnum.VESSEL.getKey().equals(locType) || LocTypeEnum.TRAIN.getKey().equals(locType)
                                || LocTypeEnum.RAILCAR.getKey().equals(locType) || LocTypeEnum.CONTAINER.getKey().equals(locType) || LocTypeEnum.TRUCK.getKey().equals(locType)) {
                            if (LocTypeEnum.VESSEL.getKey().equals(locType)) {
                                ufvRowSelected = ufvRow;
                                break; // Prefer visit with VESSEL
                            } else if (LocTypeEnum.TRUCK.getKey().equals(locType)) {
                                if (ufvRowSelected == null) { // nothing else selected yet
                                    ufvRowSelected = ufvRow;
                                }
                            } else {
                                ufvRowSelected = ufvRow;
                            }
                        }
                    }
                    break;
                default:
                    // Two or more rows are allowed here; ordering by time_complete desc makes the
                    // first row the latest.
                    ufvRows = inJdt.queryForList(UFV_COMPLETED_SELECT_SQL, new Object[]{unitGkey, visitState});
                    if (ufvRows.size() >= 1) {
                        ufvRowSelected = ufvRows.get(0);
                        activeUfvGkey = _nextUfvGkey;
                    }
                    break;
            }

            Object yrdGkey = null;
            Object fcyGkey = null;
            // Without a chosen visit, no facility or yard visit is queued, and the events get a
            // null facility and yard.
            if (ufvRowSelected != null) {
                fcyGkey = ufvRowSelected.get("fcy_gkey");

                yrdGkey = createUfvInsertBatch(inJdt, ufvRowSelected, createTime);
            }

            // The active_ufv update is queued only when the owning unit had an active visit; it
            // sets the new unit's active_ufv to the value captured above.
            if (masterActiveUfvGkey != null) {
                addToUpdateActiveUfvBatch(activeUfvGkey, _nextUnitGkey);
            }

            if (EqUnitRoleEnum.CARRIAGE.getKey().equals(eqRole)) {
                // Arguments follow the SQL: carriage_unit, related_unit and relationship_role,
                // then the owning unit gkey for the where clause.
                addToUpdateUnitLinkBatch(_nextUnitGkey, _nextUnitGkey, PRIMARY_ROLE, unitGkey);
            }

            // The unit equipment's damages record, and events and property sources recorded
            // against the unit equipment gkey, are moved to the new unit gkey.
            addToUpdateDamagesOwnerBatch(_nextUnitGkey, dmgsGkey);
            addToUpdateEventRelatedEntity(_nextUnitGkey, ueGkey);
            addToUpdatePropertySourceAppliedEntity(_nextUnitGkey, ueGkey);

            // Must run before the unit counter advances, because createEvents reads _nextUnitGkey
            // as the new unit gkey.
            _eventCreationBatch.createEvents(ueRow, fcyGkey, yrdGkey, EqUnitRoleEnum.getEnum(eqRole));

            // Keyed by the unit gkey just used, before the counter moves on.
            attachedUnits.put(_nextUnitGkey, ueRow);

            _nextUnitGkey += 1;
            _nextGoodsGkey += 1;

            // After 900 counted rows, everything queued is flushed and the non-primary update runs
            // on this chunk's units only. It runs after the flush so those unit rows already
            // exist.
            if (i == 900) {
                executeUe2UnitInBatch(inJdt);
                UnitBatchUpdate.updateNonPrimaryUnits(inJdt, _databaseHelper, attachedUnits);
                attachedUnits.clear();
                i = 0;
            }
        }
        // Final flush for the remainder, done even when no rows were read; BatchSql.update skips
        // empty batches.
        executeUe2UnitInBatch(inJdt);
        UnitBatchUpdate.updateNonPrimaryUnits(inJdt, _databaseHelper, attachedUnits);
    }

    /**
     * Check if the equipment already exists as a unit attached to the given unit.
     */
    private static boolean isUnitAlreadyAttached(JdbcTemplate inJt, Object inEqGkey, Object inUnitGkey, String inEqRole) {
            // Each role uses its own count query, and a true result makes the caller skip the row.
            // Any role not listed returns true, so such rows are never converted.
            if (EqUnitRoleEnum.CARRIAGE.getKey().equals(inEqRole)) {
                return isCtrAlreadyMountedOnChs(inJt, inEqGkey, inUnitGkey);
            } else if (EqUnitRoleEnum.PAYLOAD.getKey().equals(inEqRole) ||
                    EqUnitRoleEnum.ACCESSORY.getKey().equals(inEqRole)) {
                return isEqAlreadyAttached(inJt, inEqGkey, inUnitGkey);
            } else if (EqUnitRoleEnum.ACCESSORY_ON_CHS.getKey().equals(inEqRole)) {
                return isAcryAlreadyAttachedToChs(inJt, inEqGkey, inUnitGkey);
            }
            return true; // other roles are skipped
    }

    /**
     * Check if accessory is already attached to chassis.
     */
    private static boolean isAcryAlreadyAttachedToChs(JdbcTemplate inJt, Object inEqGkey, Object inUnitGkey) {
        // Arguments follow the SQL: the equipment gkey, then the unit whose related_unit is
        // compared.
        return inJt.queryForLong(SELECT_ACRY_ON_CHS_UNIT_COUNT, new Object[]{inEqGkey, inUnitGkey}) != 0;
    }

    /**
     * Check if equipment is already attached to unit.
     */
    private static boolean isEqAlreadyAttached(JdbcTemplate inJt, Object inEqGkey, Object inUnitGkey) {
        // The SQL binds related_unit first, so the unit gkey comes before the equipment gkey here.
        return inJt.queryForLong(SELECT_ATTACHED_EQ_UNIT_COUNT, new Object[]{inUnitGkey, inEqGkey}) != 0;
    }

    /**
     * Check if container is already attached to chassis.
     */
    private static boolean isCtrAlreadyMountedOnChs(JdbcTemplate inJt, Object inChsGkey, Object inUnitGkey) {
        // The chassis equipment gkey is matched against the owning unit's current related unit.
        return inJt.queryForLong(SELECT_CHS_UNIT_COUNT, new Object[]{inChsGkey, inUnitGkey}) != 0;
    }

    /**
     * Execute batch sqls.
     */
    void executeUe2UnitInBatch(JdbcTemplate inJt) {
        // The order matters. Goods and unit inserts come before the facility visits that carry
        // unit_gkey, visits before the yard visits that carry ufv_gkey, and the active_ufv and
        // link updates after the rows they point at exist. Events go last. Each update clears its
        // own list, so a queued row is written once.
        LOGGER.warn("Exceute ue2unit batch sql");
        _goodsBatch.update(inJt);
        _carriageBatch.update(inJt);
        _nonCarriageBatch.update(inJt);
        _ufvBatch.update(inJt);
        _ufvArriveAnchorBatch.update(inJt);
        _ufvLastAnchorBatch.update(inJt);
        _ufvNullAnchorBatch.update(inJt);
        _uyvBatch.update(inJt);
        _updateActiveUfvBatch.update(inJt);
        _updateUnitLinkBatch.update(inJt);
        _updateUnitDamagesOwner.update(inJt);
        _updateEventRelatedEntity.update(inJt);
        _updatePropertySourceAppliedEntity.update(inJt);
        _eventCreationBatch.executeEventInsertionBatch(inJt);
    }

    /**
     * Execute batch sqls to sync unit combos to the prim unit.
     */
    static void executeUnitComboInsertInBatch(JdbcTemplate inJt) {
        // Insert first, then the updates that set unit_combo to the new gkeys.
        _insertUnitComboBatch.update(inJt);
        _updateUnitComboBatch.update(inJt);
    }

    /**
     * The add helpers only append argument arrays. Each array must match the placeholder order of
     * its batch's SQL, and nothing is written until the next flush.
     */
    private static void addToCarriageUnitInsertBatch(Object ... inArgs) {
        _carriageBatch.add(inArgs);
    }

    private static void addToNonCarriageUnitInsertBatch(Object ... inArgs) {
        _nonCarriageBatch.add(inArgs);
    }

    private static void addToUfvInsertBatch(Object ... inArgs) {
        _ufvBatch.add(inArgs);
    }

    private static void addToUfvNullAnchorInsertBatch(Object ... inArgs) {
        _ufvNullAnchorBatch.add(inArgs);
    }

    private static void addToUfvLastAnchorInsertBatch(Object ... inArgs) {
        _ufvLastAnchorBatch.add(inArgs);
    }

    private static void addToUfvArriveAnchorInsertBatch(Object ... inArgs) {
        _ufvArriveAnchorBatch.add(inArgs);
    }

    private static void addToGoodsInsertBatch(Object ... inArgs) {
        _goodsBatch.add(inArgs);
    }

    private static void addToUyvInsertBatch(Object ... inArgs) {
        _uyvBatch.add(inArgs);
    }

    private static void addToUpdateActiveUfvBatch(Object ... inArgs) {
        _updateActiveUfvBatch.add(inArgs);
    }

    private static void addToUpdateUnitLinkBatch(Object ... inArgs) {
        _updateUnitLinkBatch.add(inArgs);
    }

    private static void addToUpdateDamagesOwnerBatch(Object ... inArgs) {
        _updateUnitDamagesOwner.add(inArgs);
    }

    private static void addToUpdateEventRelatedEntity(Object ... inArgs) {
        _updateEventRelatedEntity.add(inArgs);
    }

    private static void addToUpdatePropertySourceAppliedEntity(Object ... inArgs) {
        _updatePropertySourceAppliedEntity.add(inArgs);
    }

    private static void addToInsertUnitComboBatch(Object ... inArgs) {
        _insertUnitComboBatch.add(inArgs);
    }

    private static void addToUpdateUnitComboBatch(Object ... inArgs) {
        _updateUnitComboBatch.add(inArgs);
    }

    /**
     * Create sql to insert to ufv table.
     * @return the gkey of the facility's yard if it has exactly one active yard, otherwise null
     */
    private Object createUfvInsertBatch(JdbcTemplate inJdbc, Map<String, Object> inUfvRow, Object inCreateTime) {
        // Copies every position, time and carrier field of the chosen visit unchanged. The new
        // visit is tied to the new unit through _nextUnitGkey and gets fixed values for horizon,
        // restow type, handling reason, yard stowage and the five flags. create_time is the
        // equipment's attach time, not the visit's.
        Object ufvVisitState = inUfvRow.get("visit_state");
        Object ufvTransitState = inUfvRow.get("transit_state");
        Object arrivePosLocType = inUfvRow.get("arrive_pos_loctype");
        Object arrivePosLocId = inUfvRow.get("arrive_pos_locid");
        Object arrivePosLocGkey = inUfvRow.get("arrive_pos_loc_gkey");
        Object arrivePosSlot = inUfvRow.get("arrive_pos_slot");
        Object arrivePosOrientation = inUfvRow.get("arrive_pos_orientation");
        Object arrivePosName = inUfvRow.get("arrive_pos_name");
        Object arrivePosId = inUfvRow.get("arrive_ops_pos_id");
        Object arrivePosBin = inUfvRow.get("arrive_pos_bin");
        Object arrivePosTier = inUfvRow.get("arrive_pos_tier");
        Object arrivePosAnchor = inUfvRow.get("arrive_pos_anchor");
        Object arrivePosOrientationDegrees = inUfvRow.get("arrive_pos_orientation_degrees");
        Object lastPosLocType = inUfvRow.get("last_pos_loctype");
        Object lastPosLocId = inUfvRow.get("last_pos_locid");
        Object lastPosLocGkey = inUfvRow.get("last_pos_loc_gkey");
        Object lastPosSlot = inUfvRow.get("last_pos_slot");
        Object lastPosOrientation = inUfvRow.get("last_pos_orientation");
        Object lastPosName = inUfvRow.get("last_pos_name");
        Object lastPosId = inUfvRow.get("last_ops_pos_id");
        Object lastPosBin = inUfvRow.get("last_pos_bin");
        Object lastPosTier = inUfvRow.get("last_pos_tier");
        Object lastPosAnchor = inUfvRow.get("last_pos_anchor");
        Object lastPosOrientationDegrees = inUfvRow.get("last_pos_orientation_degrees");
        Object timeMove = inUfvRow.get("time_move");
        Object timeLoad = inUfvRow.get("time_load");
        Object timeRnd = inUfvRow.get("time_rnd");
        Object timeEcout = inUfvRow.get("time_ecout");
        Object timeIn = inUfvRow.get("time_in");
        Object timeOut = inUfvRow.get("time_out");
        Object timeInv = inUfvRow.get("time_inv");
        Object timeComplete = inUfvRow.get("time_complete");
        Object fcyGkey = inUfvRow.get("fcy_gkey");
        Object intendObCv = inUfvRow.get("intend_ob_cv");
        Object actualIbCv = inUfvRow.get("actual_ib_cv");
        Object actualObCv = inUfvRow.get("actual_ob_cv");
        Object visibleSparcs = inUfvRow.get("visible_sparcs");

        // The anchors decide the statement: both set uses _ufvBatch, only arrive uses the
        // arrive-anchor form, only last uses the last-anchor form, and neither uses the
        // null-anchor form. Each argument list drops exactly the anchors its SQL leaves out.
        if ((lastPosAnchor != null) && (arrivePosAnchor != null)) {
            addToUfvInsertBatch(_nextUfvGkey, 9999999999L, ufvVisitState, ufvTransitState,
                    inCreateTime, arrivePosLocType, arrivePosLocId,
                    arrivePosLocGkey, arrivePosSlot, arrivePosOrientation, arrivePosName, arrivePosId, arrivePosBin,
                    arrivePosTier, arrivePosAnchor, arrivePosOrientationDegrees, lastPosLocType, lastPosLocId,
                    lastPosLocGkey, lastPosSlot, lastPosOrientation, lastPosName, lastPosId, lastPosBin,
                    lastPosTier, lastPosAnchor, lastPosOrientationDegrees, timeMove, timeLoad, timeRnd, timeEcout,
                    timeIn, timeOut, timeInv, timeComplete, _nextUnitGkey, fcyGkey,
                    intendObCv,
                    "NONE",
                    "VESSELOP",
                    "EITHER",
                    false, false, false, false, false, actualIbCv, actualObCv,
                    visibleSparcs);
        } else if (arrivePosAnchor != null) {
            addToUfvArriveAnchorInsertBatch(_nextUfvGkey, 9999999999L, ufvVisitState, ufvTransitState,
                    inCreateTime, arrivePosLocType, arrivePosLocId,
                    arrivePosLocGkey, arrivePosSlot, arrivePosOrientation, arrivePosName, arrivePosId, arrivePosBin,
                    arrivePosTier, arrivePosAnchor, arrivePosOrientationDegrees, lastPosLocType, lastPosLocId,
                    lastPosLocGkey, lastPosSlot, lastPosOrientation, lastPosName, lastPosId, lastPosBin,
                    lastPosTier, lastPosOrientationDegrees, timeMove, timeLoad, timeRnd, timeEcout,
                    timeIn, timeOut, timeInv, timeComplete, _nextUnitGkey, fcyGkey,
                    intendObCv,
                    "NONE",
                    "VESSELOP",
                    "EITHER",
                    false, false, false, false, false, actualIbCv, actualObCv,
                    visibleSparcs);
        } else if (lastPosAnchor != null) {
            addToUfvLastAnchorInsertBatch(_nextUfvGkey, 9999999999L, ufvVisitState, ufvTransitState,
                    inCreateTime, arrivePosLocType, arrivePosLocId,
                    arrivePosLocGkey, arrivePosSlot, arrivePosOrientation, arrivePosName, arrivePosId, arrivePosBin,
                    arrivePosTier, arrivePosOrientationDegrees, lastPosLocType, lastPosLocId,
                    lastPosLocGkey, lastPosSlot, lastPosOrientation, lastPosName, lastPosId, lastPosBin,
                    lastPosTier, lastPosAnchor, lastPosOrientationDegrees, timeMove, timeLoad, timeRnd, timeEcout,
                    timeIn, timeOut, timeInv, timeComplete, _nextUnitGkey, fcyGkey,
                    intendObCv,
                    "NONE",
                    "VESSELOP",
                    "EITHER",
                    false, false, false, false, false, actualIbCv, actualObCv,
                    visibleSparcs);
        } else {
            addToUfvNullAnchorInsertBatch(_nextUfvGkey, 9999999999L, ufvVisitState, ufvTransitState,
                    inCreateTime, arrivePosLocType, arrivePosLocId,
                    arrivePosLocGkey, arrivePosSlot, arrivePosOrientation, arrivePosName, arrivePosId, arrivePosBin,
                    arrivePosTier, arrivePosOrientationDegrees, lastPosLocType, lastPosLocId,
                    lastPosLocGkey, lastPosSlot, lastPosOrientation, lastPosName, lastPosId, lastPosBin,
                    lastPosTier, lastPosOrientationDegrees, timeMove, timeLoad, timeRnd, timeEcout,
                    timeIn, timeOut, timeInv, timeComplete, _nextUnitGkey, fcyGkey,
                    intendObCv,
                    "NONE",
                    "VESSELOP",
                    "EITHER",
                    false, false, false, false, false, actualIbCv, actualObCv,
                    visibleSparcs);
        }

        // Runs for every copied visit and looks up yards by the visit's facility.
        List<Map<String, Object>> uyvRows = inJdbc.queryForList(YARD_ACTIVE_SELECT, new Object[]{fcyGkey});

        // A yard is reported only when the facility has exactly one active yard. With two, both
        // get yard visits but null is returned.
        Object activeYardGkey = (uyvRows != null && uyvRows.size() == 1) ? uyvRows.get(0).get("gkey") : null;

        for (Map<String, Object> uyvRow : uyvRows) {
            Object yardGkey = uyvRow.get("gkey");
            // Every yard visit from this call points at the same facility visit gkey, which
            // advances only after the loop.
            addToUyvInsertBatch(_nextUyvGkey, _nextUfvGkey, yardGkey);
            _nextUyvGkey += 1;
        }

        // Advanced last, so the yard visits above and the caller's activeUfvGkey share this gkey.
        _nextUfvGkey += 1;
        return activeYardGkey;
    }

    /**
     * Builds three srv_event inserts per new unit (create, activate and a role-specific attach)
     * and holds their gkey counter. It reads the enclosing instance's _nextUnitGkey, so
     * createEvents must be called before that counter moves on.
     */
    private class EventCreationBatch {
        /**
         * Set by cacheEventTypes to max(gkey)+1 of srv_event; it must be initialised before
         * createEvents runs.
         */
        private long _nextEventGkey;

        void executeEventInsertionBatch(JdbcTemplate inJt) {
            // All three entry points do nothing when the static flag is false.
            if (!_eventCreationSuppported) {
                return;
            }

            _insertEventBatch.update(inJt);
        }

        void createEvents(Map<String, Object> inRow, Object inFcyGkey, Object inYrdGkey, EqUnitRoleEnum inRole) {
            if (!_eventCreationSuppported) {
                return;
            }

            Object unitGkey = inRow.get("unit_gkey");
            Object newUnitId = inRow.get("id_full");
            // The new unit gkey is read from the outer counter, which the caller has not advanced
            // yet.
            Object newUnitGkey = _nextUnitGkey;
            Object unitId = inRow.get("id");
            Object cpxGkey = inRow.get("complex_gkey");
            // The operator comes from the cached complex map. Its gkey string selects the
            // per-operator event types, with GLOBAL as the fallback when that operator has none.
            Object oprGkey = _cpxOprGkey.get(cpxGkey);
            Object attachTime = inRow.get("attach_time");

            Map<String, Serializable> oprEventTypes = _eventTypes.get(oprGkey.toString());
            if (oprEventTypes == null) {
                oprEventTypes = _eventTypes.get(GLOBAL);
            }

            Object unitCreateEvent = oprEventTypes.get(EventEnum.UNIT_CREATE.getKey());
            Object unitActivateEvent = oprEventTypes.get(EventEnum.UNIT_ACTIVATE.getKey());

            // The attach event type depends on the role: carriage mount, container accessory
            // mount, chassis accessory mount or payload add. Any other role leaves it null.
            Object unitAttachEvent = null;
            if (EqUnitRoleEnum.CARRIAGE == inRole) {
                unitAttachEvent = oprEventTypes.get(EventEnum.UNIT_CARRIAGE_MOUNT.getKey());
            } else if (EqUnitRoleEnum.ACCESSORY == inRole) {
                unitAttachEvent = oprEventTypes.get(EventEnum.UNIT_CTR_ACCESSORY_MOUNT.getKey());
            } else if (EqUnitRoleEnum.ACCESSORY_ON_CHS == inRole) {
                unitAttachEvent = oprEventTypes.get(EventEnum.UNIT_CHS_ACCESSORY_MOUNT.getKey());
            } else if (EqUnitRoleEnum.PAYLOAD == inRole) {
                unitAttachEvent = oprEventTypes.get(EventEnum.UNIT_BUNDLE_PAYLOAD_ADD.getKey());
            }
            // Each call uses one event gkey; with _nextEventGkey at 100, the create, activate and
            // attach events get 100, 101 and 102. All three are placed by the system user at the
            // attach time.
            addToInsertEventBatch(_nextEventGkey, oprGkey, cpxGkey, inFcyGkey, inYrdGkey, "user:-system-", attachTime, unitCreateEvent,
                    LogicalEntityEnum.UNIT.getKey(), newUnitGkey, newUnitId, null, null, null, null, attachTime, "-system-");

            addToInsertEventBatch(_nextEventGkey, oprGkey, cpxGkey, inFcyGkey, inYrdGkey, "user:-system-", attachTime, unitActivateEvent,
                    LogicalEntityEnum.UNIT.getKey(), newUnitGkey, newUnitId, null, null, null, null, attachTime, "-system-");

            // Only the attach event names a related entity: the original unit's gkey and id, with
            // class "Unit".
            addToInsertEventBatch(_nextEventGkey, oprGkey, cpxGkey, inFcyGkey, inYrdGkey, "user:-system-", attachTime, unitAttachEvent,
                    LogicalEntityEnum.UNIT.getKey(), newUnitGkey, newUnitId, null, unitGkey, unitId, "Unit", attachTime, "-system-");

        }

        private void addToInsertEventBatch(Object... inArgs) {
            _insertEventBatch.add(inArgs);
            _nextEventGkey += 1;
        }

        /**
         * Built-in event types are resolved once per operator scope, each in its own persistence
         * transaction, before the srv_event_types rows are read back with plain SQL.
         */
        void cacheEventTypes(JdbcTemplate inJt, Serializable... inOprGkeys) {
            if (!_eventCreationSuppported) {
                return;
            }

            LOGGER.warn("Cache eventtypes by operator");
            for (Serializable operatorKey : inOprGkeys) {
                UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, operatorKey);

                new PersistenceTemplate(userContext).invoke(new CarinaPersistenceCallback() {
                    @Override
                    protected void doInTransaction() {
                        EventType.resolveAllBuiltInEventTypes();
                    }
                });
            }

            // The event gkey counter is set here, so this must run before any createEvents call;
            // on an empty table it starts at 1.
            long lastEventGkey = inJt.queryForLong("SELECT max(gkey) from srv_event");
            _nextEventGkey = lastEventGkey + 1;

            List<Map<String, Object>> eventTypes = inJt.queryForList(FIND_EVENT_TYPE_GKEY_SQL);
            for (Map<String, Object> eventType : eventTypes) {
                Serializable oprGkey = (Serializable) eventType.get("opr_gkey");
                // Rows without an operator go under GLOBAL and others under the string form of the
                // operator gkey, which is how createEvents looks them up.
                String key = oprGkey != null ? oprGkey.toString() : GLOBAL;
                Map<String, Serializable> oprEventTypes = _eventTypes.get(key);
                if (oprEventTypes == null) {
                    oprEventTypes = new HashMap<>();
                    _eventTypes.put(key, oprEventTypes);
                }
                String eventTypeId = (String) eventType.get("id");
                Serializable eventTypeGkey = (Serializable) eventType.get("gkey");
                // Within one operator, a repeated id overwrites the earlier gkey.
                oprEventTypes.put(eventTypeId, eventTypeGkey);
            }
        }

        private BatchSql _insertEventBatch = new BatchSql(INSERT_EVENT_SQL, "srv_event");

        /**
         * Joins event types to their entity set to learn which operator owns each type; only the
         * six ids that createEvents needs are read.
         */
        private static final String FIND_EVENT_TYPE_GKEY_SQL = "SELECT opr_gkey, srv_event_types.gkey, id " +
                "FROM srv_event_types, ref_entity_set " +
                "WHERE id in " +
                "('UNIT_CREATE', 'UNIT_ACTIVATE', 'UNIT_CARRIAGE_MOUNT', " +
                "'UNIT_BUNDLE_PAYLOAD_ADD', 'UNIT_CTR_ACCESSORY_MOUNT', 'UNIT_CHS_ACCESSORY_MOUNT') " +
                "AND reference_set=ref_entity_set.gkey";

        /**
         * The 17 placeholders follow the order in which createEvents passes its arguments to
         * addToInsertEventBatch.
         */
        private static final String INSERT_EVENT_SQL = "insert into srv_event " +
                "(gkey, operator_gkey, complex_gkey, facility_gkey, yard_gkey, " +
                "placed_by, placed_time, event_type_gkey, applied_to_class, applied_to_gkey, " +
                "applied_to_natural_key, note, related_entity_gkey, related_entity_id, related_entity_class, " +
                "created, creator) " +
                "values (?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, " +
                "?, ?)";
    }

    /**
     * The callback runs in a persistence transaction under the given user context. The one-slot
     * array carries the result out of the anonymous class, which cannot assign a local of the
     * enclosing method.
     */
    private static Serializable[] getPrimaryKeysFromDq(DomainQuery inDq, UserContext inUc) {
        PersistenceTemplate pt = new PersistenceTemplate(inUc);
        final Object[] gkeyHolder = new Object[1];
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
            }
        });

        return (Serializable[]) gkeyHolder[0];
    }

    private EventCreationBatch _eventCreationBatch = new EventCreationBatch();
    /**
     * Checked by every EventCreationBatch entry point; it is static, so it applies to all
     * instances.
     */
    private static boolean _eventCreationSuppported = true;
    /**
     * Static caches filled during upgrade. Nothing here clears them, so a later run in the same
     * JVM adds to the same maps.
     */
    private static Map<Serializable, Map<String, Serializable>> _eventTypes = new HashMap<>();
    private static Map<Object, Object> _cpxOprGkey = new HashMap<>();

    /**
     * Holds one SQL statement and the argument arrays queued for it; update writes them as a
     * single JDBC batch and empties the list. The outer class keeps its instances in static
     * fields, so queued rows are shared by all instances.
     */
    private static class BatchSql {
        private String _sql;
        private List<Object[]> _objArrayList = new ArrayList<>();
        /**
         * Set only for inserts. When it is set and the database is SQL Server, update wraps the
         * batch in identity insert on and off for this table.
         */
        private String _tableName;

        BatchSql(String inSql) {
            _sql = inSql;
        }

        BatchSql(String inSql, String inTableName) {
            _sql = inSql;
            _tableName = inTableName;
        }

        void add(Object ... inArgs) {
            _objArrayList.add(inArgs);
        }

        void update(JdbcTemplate inJt) {
            if (!_objArrayList.isEmpty()) {
                // Looked up again on every non-empty flush.
                DatabaseHelper dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
                if (_tableName != null && dbHelper.isDatabaseType(DatabaseType.SQLSERVER)) {
                    setIdentityInsertOn(inJt, _tableName);
                }

                // Identity insert is switched off even when batchUpdate throws, so later
                // statements on the table run with it off again.
                try {
                    new SimpleJdbcTemplate(inJt).batchUpdate(_sql, _objArrayList);
                } finally {
                    if (_tableName != null && dbHelper.isDatabaseType(DatabaseType.SQLSERVER)) {
                        setIdentityInsertOff(inJt, _tableName);
                    }
                    // The list is cleared whether or not batchUpdate succeeds.
                    _objArrayList.clear();
                }
            }
        }
    }

    /**
     * Set from the argument at the start of upgrade and passed to UnitBatchUpdate; it is separate
     * from _dbHelper.
     */
    private DatabaseHelper _databaseHelper;
    /**
     * Returns the cached helper, fetching the "dbHelper" bean on the first call.
     */
    public DatabaseHelper getDbHelper() {
        if (_dbHelper == null) {
            _dbHelper = (DatabaseHelper) Roastery.getBean("dbHelper");
        }

        return _dbHelper;
    }

}
