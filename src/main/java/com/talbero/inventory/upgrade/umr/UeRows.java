/*
 * Base for batch upgrades that walk attached unit-equipment rows. It builds the query that its
 * BatchUpgrade parent runs and turns each result row into a UeRow via UeRow.create. It then hands
 * that row to the subclass's createUeContext. It also keeps a property-source helper for
 * subclasses to read.
 */
package com.talbero.inventory.upgrade.umr;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class UeRows extends BatchUpgrade<IUeContext> {

  private ArgoPropertySourceUeGkeys _argoPropertySourceUeGkeys;
  /**
   * Keeps only equipment still attached (no detach_time) on units in the three listed visit
   * states. The visit_state test in WHERE also drops equipment rows with no matching unit, because
   * a null never satisfies IN.
   */
  final static String FROM_UE_SQL
      = "FROM inv_unit_equip e"
      + " left join inv_unit u on u.gkey = e.unit_gkey"
      + " left join ref_equipment eq on eq.gkey=e.eq_gkey"
      + " left join ref_equip_type t on t.gkey=eq.eqtyp_gkey"
      + " WHERE e.detach_time IS NULL"
      + " AND u.visit_state in ('1ACTIVE', '2ADVISED', '3DEPARTED')";

  /**
   * The column list matches the labels read by the UeRow constructor; adding a read there needs a
   * column here.
   */
  final static String SELECT_UE_SQL
      = "SELECT u.id, e.gkey, unit_gkey, e.eq_gkey, e.eq_role, e.bad_nbr, e.is_folded, e.sparcs_damage_code,"
      + " e.dmgs_gkey, e.is_reserved, e.placarded, e.eqs_gkey, e.condition_gkey, e.damage, "
      + " e.arrive_order_item_gkey, e.depart_order_item_gkey, e.mnr_status_gkey, e.attach_time,"
      + " u.visit_state, u.declrd_ib_cv, u.cv_gkey, u.category, u.complex_gkey, u.line_op, u.unit_combo, u.active_ufv,"
      + " u.carriage_ue, u.freight_kind,"
      + " eq.id_full, t.tare_weight_kg "
      + FROM_UE_SQL;


  protected UeRows(JdbcTemplate inJt, String inSelectUeSql, int inBatchSize,
                   BatchExecutor inExecutor, ArgoPropertySourceUeGkeys inArgoPropertySourceUeGkeys,
                   @Nullable Long... inUnitGkeys) {
    super(inJt, createSql(inSelectUeSql, inUnitGkeys), inBatchSize, inExecutor);
    _argoPropertySourceUeGkeys = inArgoPropertySourceUeGkeys;
  }

  /**
   * Appends a unit filter only when gkeys are given, and relies on the SQL already ending in a
   * WHERE clause. For example, gkeys 5 and 7 add " AND u.gkey in (5,7)"; null or an empty array
   * leaves the SQL unchanged.
   */
  private static String createSql(String inSelectUeSql, Long... inUnitGkeys) {
    if (inUnitGkeys != null && inUnitGkeys.length > 0) {
      inSelectUeSql += " AND u.gkey in (" + StringUtils.join(inUnitGkeys, ",") + ")";
    }
    return inSelectUeSql;
  }

  /**
   * Final so every subclass gets role dispatch from UeRow.create; an unknown eq_role surfaces here
   * as a BizFailure.
   */
  @Override
  protected final IUeContext createUpgradeContext(JdbcTemplate inJt, ResultSet inResultSet)
      throws SQLException {
    UeRow ueRow = UeRow.create(inResultSet);
    return createUeContext(ueRow);
  }

  protected abstract IUeContext createUeContext(UeRow inUeRow);

  public ArgoPropertySourceUeGkeys getArgoPropertySourceUeGkeys() {
    return _argoPropertySourceUeGkeys;
  }
}
