/*
 * Loads, at construction, facility-visit (UFV) rows for units that carry equipment in the
 * carriage, accessory, accessory-on-chassis or payload roles. It indexes them by unit gkey in
 * three maps: active, advised and departed. The active map is filled first, because the advised
 * and departed loads skip any unit already in it. When a unit has several advised or departed
 * rows, a per-map strategy picks which one stays. findMasterUfvRow then answers lookups from these
 * caches alone, so the JdbcTemplate is used only while the constructor runs.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

public class UfvRows {

  /**
   * Keyed by unit gkey and holds the UFV that the unit's active_ufv points at; once loading ends
   * it is either a HashMap sized by the count query or an immutable empty map.
   */
  private Map<Object, UfvRow> _activeUfvRows;
  private Map<Object, UfvRow> _departedUfvRows;
  private Map<Object, UfvRow> _advisedUfvRows;
  /**
   * Per-instance copies of the static queries, so the constructor can append a unit filter without
   * touching the shared constants.
   */
  private String _selectCountActiveUfvSql = SELECT_COUNT_ACTIVE_UFV_SQL;
  private String _selectCountAdvisedUfvSql = SELECT_COUNT_ADVISED_UFV_SQL;
  private String _selectCountDepartedUfvSql = SELECT_COUNT_DEPARTED_UFV_SQL;
  private String _selectActiveUfvSql = SELECT_ACTIVE_UFV_SQL;
  private String _selectAdvisedUfvSql = SELECT_ADVISED_UFV_SQL;
  private String _selectDepartedUfvSql = SELECT_DEPARTED_UFV_SQL;

  public UfvRows(JdbcTemplate inJt, Long... inUnitGkeys) {
    if (inUnitGkeys != null && inUnitGkeys.length > 0) {
      // Appended after the subquery's closing parenthesis, so it narrows the outer ufv rows; it
      // relies on every query aliasing inv_unit_fcy_visit as ufv. For keys 5 and 7 the suffix is "
      // AND ufv.unit_gkey in (5,7)". A null or empty array leaves all six queries unfiltered.
      String andUnitGkeysIn = " AND ufv.unit_gkey in (" + StringUtils.join(inUnitGkeys, ",") + ")";
      _selectCountActiveUfvSql += andUnitGkeysIn;
      _selectCountAdvisedUfvSql += andUnitGkeysIn;
      _selectCountDepartedUfvSql += andUnitGkeysIn;
      _selectActiveUfvSql += andUnitGkeysIn;
      _selectAdvisedUfvSql += andUnitGkeysIn;
      _selectDepartedUfvSql += andUnitGkeysIn;
    }
    // Runs every query now, so construction blocks until all three caches are built.
    cacheUfvRows(inJt);
  }

  private void cacheUfvRows(final JdbcTemplate inJt) {
    LOGGER.warn("Query count of active UFVs");
    // Counts are taken before loading: they size each map up front and, when zero, skip that map's
    // query entirely. They count UFV rows rather than units, so a map can end up with fewer
    // entries than its capacity.
    int activeUfvCount = inJt.queryForInt(_selectCountActiveUfvSql);
    LOGGER.warn("Done, count is " + activeUfvCount);
    LOGGER.warn("Query count of advised UFVs");
    int advisedUfvCount = inJt.queryForInt(_selectCountAdvisedUfvSql);
    LOGGER.warn("Done, count is " + advisedUfvCount);
    LOGGER.warn("Query count of departed UFVs");
    int departedUfvCount = inJt.queryForInt(_selectCountDepartedUfvSql);
    LOGGER.warn("Done, count is " + departedUfvCount);
    if (activeUfvCount != 0) {
      _activeUfvRows = new HashMap<Object, UfvRow>(activeUfvCount);
      LOGGER.warn("Query of active UFVs");
      // No replace strategy here: a later row for the same unit gkey simply overwrites the earlier
      // one.
      inJt.query(_selectActiveUfvSql, new RowCallbackHandler() {
        @Override
        public void processRow(ResultSet inResultSet) throws SQLException {
          UfvRow ufvRow = new UfvRow(inResultSet);
          _activeUfvRows.put(ufvRow.getUnitGkey(), ufvRow);
        }
      });
    } else {
      // Immutable; no later step writes to the active map.
      _activeUfvRows = Collections.emptyMap();
    }
    if (advisedUfvCount != 0) {
      _advisedUfvRows = new HashMap<Object, UfvRow>(advisedUfvCount);
      LOGGER.warn("Query advised UFVs");
      // Must run after the active map is filled, since the row callback checks it to skip units
      // that have an active visit.
      cacheUfvRows(inJt, _selectAdvisedUfvSql, _advisedUfvRows, (inCurrentUfvRow, inUfvRow) -> replaceWithProbableUfvRow(inCurrentUfvRow, inUfvRow));
    } else {
      // Strategies write only after finding a stored entry, so this empty map is never written to.
      _advisedUfvRows = Collections.emptyMap();
    }
    if (departedUfvCount != 0) {
      _departedUfvRows = new HashMap<Object, UfvRow>(departedUfvCount);
      LOGGER.warn("Query departed UFVs");
      cacheUfvRows(inJt, _selectDepartedUfvSql, _departedUfvRows, (inCurrentUfvRow, inUfvRow) -> replaceWithMostRecentUfvRow(inCurrentUfvRow, inUfvRow));
    } else {
      _departedUfvRows = Collections.emptyMap();
    }
    LOGGER.warn("Done");
  }

  /**
   * Streams one query's rows into inOutUfvRowMap. Units with an active UFV are skipped. The first
   * row for a unit is stored whatever its contents. Each later row for that unit is handed to the
   * strategy together with the stored one.
   */
  private void cacheUfvRows(final JdbcTemplate inJt, String inSelectUfvRowsSql, final Map<Object, UfvRow> inOutUfvRowMap, final IUfvRowReplaceStrategy inUfvRowReplaceStrategy) {
    inJt.query(inSelectUfvRowsSql, new RowCallbackHandler() {
      @Override
      public void processRow(ResultSet inResultSet) throws SQLException {
        // Checked before a UfvRow is built, so rows of units with an active visit create no
        // objects.
        if (_activeUfvRows.containsKey(inResultSet.getObject("unit_gkey"))) {
          return;
        }
        UfvRow ufvRow = new UfvRow(inResultSet);
        UfvRow currentUfvRow = inOutUfvRowMap.get(ufvRow.getUnitGkey());
        if (currentUfvRow == null) {
          inOutUfvRowMap.put(ufvRow.getUnitGkey(), ufvRow);
        } else {
          // The strategy receives no map; both implementations put the winner straight into the
          // matching field, which is the same map passed in here.
          inUfvRowReplaceStrategy.replaceIfNeeded(currentUfvRow, ufvRow);
        }
      }
    });
  }

  /**
   * True only when the active query returned a UFV for this row's unit gkey.
   */
  public boolean hasActiveUfv(UeRow inUeRow) {
    return _activeUfvRows.containsKey(inUeRow.getUnitGkey());
  }

  /**
   * Resolves a unit-equipment row to its UFV: the active one if present, else the advised or
   * departed cache chosen by the row's visit state. For any other visit state without an active
   * UFV, or when the chosen cache has no entry, it returns null and logs at debug level.
   */
  @Nullable
  public UfvRow findMasterUfvRow(UeRow inUeRow) {
    // Visit state of the unit-equipment row, not of the UFV.
    Object visitState = inUeRow.getVisitState();
    //the active ufv takes precedence
    UfvRow ufvRow = _activeUfvRows.get(inUeRow.getUnitGkey());
    if (ufvRow != null) {
      return ufvRow;
    }
    //otherwise pick from the advised or departed ufvs according to the unit's visit state
    if (UnitVisitStateEnum.ADVISED.getKey().equals(visitState)) {
      ufvRow = _advisedUfvRows.get(inUeRow.getUnitGkey());
    } else if (UnitVisitStateEnum.DEPARTED.getKey().equals(visitState)) {
      ufvRow = _departedUfvRows.get(inUeRow.getUnitGkey());
    }

    if (ufvRow == null && LOGGER.isDebugEnabled()) {
      LOGGER.debug("No UFV found for " + inUeRow.getId());
    }
    return ufvRow;
  }

  /**
   * Ranking for advised rows, checked in order. A stored vessel arrival is never replaced. A
   * candidate with no arrival location type, or in retired state, is rejected. A vessel candidate
   * wins. A stored railcar or train arrival is kept. A railcar or train candidate wins. Anything
   * else keeps the stored row. For example, stored railcar and candidate vessel gives the vessel
   * row, while stored train and candidate railcar keeps the train row.
   */
  private void replaceWithProbableUfvRow(UfvRow inCurrentUfvRow, UfvRow inUfvRow) {
    Object currentLocType = inCurrentUfvRow.getArrivePosLocType();
    if (LocTypeEnum.VESSEL.getKey().equals(currentLocType)) {
      return;
    }

    //rows without an arrival position type are never preferred
    if (inUfvRow.getArrivePosLocType() == null) {
      return;
    }
    // Only the candidate's visit state is checked, so a retired row stored first for a unit can
    // still be displaced by a later candidate.
    Object visitState = inUfvRow.getUfvVisitState();
    if (UnitVisitStateEnum.RETIRED.getKey().equals(visitState)) {
      return;
    }

    //the new row arrives by vessel, so prefer it
    if (LocTypeEnum.VESSEL.getKey().equals(inUfvRow.getArrivePosLocType())) {
      _advisedUfvRows.put(inUfvRow.getUnitGkey(), inUfvRow);
      return;
    }

    // Reached only when the candidate is not a vessel arrival.
    if (LocTypeEnum.RAILCAR.getKey().equals(currentLocType) || LocTypeEnum.TRAIN.getKey().equals(currentLocType)) {
      return;
    }

    Object locType = inUfvRow.getArrivePosLocType();
    if (LocTypeEnum.RAILCAR.getKey().equals(locType) || LocTypeEnum.TRAIN.getKey().equals(locType)) {
      _advisedUfvRows.put(inUfvRow.getUnitGkey(), inUfvRow);
      return;
    }
  }

  /**
   * Keeps the departed row with the latest completion time and ignores retired candidates.
   */
  private void replaceWithMostRecentUfvRow(UfvRow inCurrentUfvRow, UfvRow inUfvRow) {
    Object visitState = inUfvRow.getUfvVisitState();
    //retired rows are discarded
    if (UnitVisitStateEnum.RETIRED.getKey().equals(visitState)) {
      return;
    }

    Date currentUfvTimeComplete = inCurrentUfvRow.getTimeCompleteD();
    Date timeComplete = inUfvRow.getTimeCompleteD();

    // A null completion time counts as 0. A stored row without one therefore loses to any
    // candidate with a positive time, and a candidate without one never replaces a stored row
    // whose time is at or after the epoch.
    long timeCompleteL = timeComplete == null ? 0 : timeComplete.getTime();
    long currentUfvTimeCompleteL = currentUfvTimeComplete == null ? 0 : currentUfvTimeComplete.getTime();

    // The comparison is strict, so on equal times the row stored first stays. With the stored row
    // at 1000 ms, a candidate at 1000 ms is ignored and one at 1001 ms replaces it.
    if (currentUfvTimeCompleteL < timeCompleteL) {
      _departedUfvRows.put(inUfvRow.getUnitGkey(), inUfvRow);
    }
  }

  /**
   * Counts UFV rows belonging to units in visit state '1ACTIVE' that have equipment in one of the
   * four roles. The WHERE on u.visit_state keeps only units the left join actually matched.
   */
  private static final String SELECT_COUNT_ACTIVE_UFV_SQL = "SELECT count(*) FROM inv_unit_fcy_visit ufv WHERE "
                                                            + "ufv.unit_gkey in (SELECT distinct "
                                                            + "ue.unit_gkey FROM inv_unit_equip ue left join "
                                                            + "inv_unit u on u.gkey = ue.unit_gkey WHERE "
                                                            + "u.visit_state = '1ACTIVE' AND "
                                                            + "ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD'))";

  private static final String SELECT_COUNT_ADVISED_UFV_SQL = "SELECT count(*) FROM inv_unit_fcy_visit ufv WHERE "
                                                            + "ufv.unit_gkey in (SELECT distinct "
                                                            + "ue.unit_gkey FROM inv_unit_equip ue left join "
                                                            + "inv_unit u on u.gkey = ue.unit_gkey WHERE "
                                                            + "u.visit_state = '2ADVISED' AND "
                                                            + "ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD'))";

  private static final String SELECT_COUNT_DEPARTED_UFV_SQL = "SELECT count(*) FROM inv_unit_fcy_visit ufv WHERE "
                                                              + "ufv.unit_gkey in (SELECT distinct "
                                                              + "ue.unit_gkey FROM inv_unit_equip ue left join "
                                                              + "inv_unit u on u.gkey = ue.unit_gkey WHERE "
                                                              + "u.visit_state = '3DEPARTED' AND "
                                                              + "ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD'))";

  /**
   * Column list shared by the three row queries. Columns other than gkey and visit_state are
   * unqualified, which resolves because only inv_unit_fcy_visit appears in the outer FROM. The
   * trailing space lets FROM follow directly.
   */
  private static final String SELECT_UFV_FIELDS = "SELECT ufv.gkey, ufv.visit_state, unit_gkey, " +
                                                  "transit_state, arrive_pos_loctype, arrive_pos_locid, " +
                                                  "arrive_pos_loc_gkey, arrive_pos_slot, arrive_pos_orientation, " +
                                                  "arrive_pos_name, arrive_ops_pos_id, arrive_pos_bin, " +
                                                  "arrive_pos_tier, arrive_pos_anchor, " +
                                                  "arrive_pos_orientation_degrees, last_pos_loctype, last_pos_locid, " +
                                                  "last_pos_loc_gkey, last_pos_slot, last_pos_orientation, " +
                                                  "last_pos_name, last_ops_pos_id, last_pos_bin, " +
                                                  "last_pos_tier, last_pos_anchor, " +
                                                  "last_pos_orientation_degrees, time_move, time_load, " +
                                                  "time_rnd, time_ecout, time_in, " +
                                                  "time_inv, time_out, time_complete, " +
                                                  "fcy_gkey, intend_ob_cv, actual_ib_cv, " +
                                                  "actual_ob_cv, visible_sparcs ";

  /**
   * Returns every UFV row, in any UFV visit state, for units whose own visit state is '2ADVISED'.
   * The advised strategy then narrows these to one per unit.
   */
  private static final String SELECT_ADVISED_UFV_SQL = SELECT_UFV_FIELDS + "FROM inv_unit_fcy_visit ufv WHERE "
                                                       + "ufv.unit_gkey in (SELECT distinct "
                                                       + "ue.unit_gkey FROM inv_unit_equip ue left join "
                                                       + "inv_unit u on u.gkey = ue.unit_gkey WHERE "
                                                       + "u.visit_state = '2ADVISED' AND "
                                                       + "ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD'))";

  private static final String SELECT_DEPARTED_UFV_SQL = SELECT_UFV_FIELDS + "FROM inv_unit_fcy_visit ufv WHERE "
                                                        + "ufv.unit_gkey in (SELECT distinct "
                                                        + "ue.unit_gkey FROM inv_unit_equip ue left join "
                                                        + "inv_unit u on u.gkey = ue.unit_gkey WHERE "
                                                        + "u.visit_state = '3DEPARTED' AND "
                                                        + "ue.eq_role in ('CARRIAGE', 'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD'))";

  /**
   * Selects by UFV gkey, not by unit visit state: it returns the row each unit's active_ufv points
   * at, for units with equipment in the four roles, whatever the unit's visit state.
   */
  private static final String SELECT_ACTIVE_UFV_SQL = SELECT_UFV_FIELDS + "FROM inv_unit_fcy_visit ufv WHERE "
                                                      + "ufv.gkey in (SELECT distinct u.active_ufv FROM "
                                                      + "inv_unit_equip ue left join "
                                                      + "inv_unit u on u.gkey = ue.unit_gkey WHERE u."
                                                      + "active_ufv is NOT NULL AND ue.eq_role in ('CARRIAGE', " +
                                                          "'ACCESSORY', 'ACCESSORY_ON_CHS', 'PAYLOAD'))";

  private static final Logger LOGGER = Logger.getLogger(UfvRows.class);

  /**
   * Called only when a unit already has a stored row. Implementations either write the winner into
   * the target map themselves or leave the stored row in place.
   */
  private interface IUfvRowReplaceStrategy {
    void replaceIfNeeded(UfvRow inCurrentUfvRow, UfvRow inUfvRow);
  }
}
