package com.talbero.inventory.upgrade;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;

import java.io.Serializable;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * replace all used location slot values DVRC and CMOUNT with CITC in UFV tables
 */

public class InventoryUpgradeAction310011 extends AbstractUpgradeAction {
  public static final String BEAN_ID = "inventoryUpgradeAction310011";

  private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction310011.class);

  private Integer _buildNumber = new Integer(310011);

  /**
   * The value carries its own quotes so it can be spliced straight into the SQL text.
   */
  private static final String CFG_ID = "'INVCHASSIS002'";


  public Integer getBuildNumber() {
    return _buildNumber;
  }

  @Nullable
  public MessageCollector upgradeTask() {
    LOGGER.warn("upgradeTask: replace DVRC location slots in UFV table with CIT slots");
    // Hibernate logging is held at WARN while the tables are rewritten and set back to the
    // previous level after the try block.
    Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
    if (null == _dbHelper) {
      LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
      LogUtils.setLogLevel("org.hibernate", prevLevel);
      return null;
    }

    DataSource ds = _dbHelper.getDataSource();
    JdbcTemplate jt = new JdbcTemplate(ds);
    try {

      CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);

      // The steps run in this order as separate statements. A failure stops the remaining steps,
      // and earlier ones are not undone here.
      updateInvUnitFcyVisit(jt);
      updateInvArUnitFcyVisit(jt);
      updateMnsMoveRecord(jt);
      updateMnsArMoveRecord(jt);
      updateMnsCheMoveStatistics(jt);
      updateMnsArCheMoveStatistics(jt);
      updateConfigSettings(jt);
      ct.report("DVRC-CIT and CMOUNT-CIT updates");

    } catch (Exception e) {
      LOGGER.error("upgradeTask: failed upgrade - " + e);
      // A failure of the full upgrade is reported as SEVERE, while the per-unit variant below
      // reports it as WARNING.
      messageCollector.appendMessage(MessageLevel.SEVERE, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
    }
    LogUtils.setLogLevel("org.hibernate", prevLevel);
    return messageCollector;
  }

  /**
   * Update location slots for legacy data on inv_unit_fcy_visit of the given unit
   * @param inUnitGkey the unit gkey
   * @return messageCollector
   */
  public MessageCollector upgradeTask(Serializable inUnitGkey) {
    LOGGER.warn("upgradeTask: replace DVRC location slots in UFV table with CIT slots");
    Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
    if (null == _dbHelper) {
      LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
      LogUtils.setLogLevel("org.hibernate", prevLevel);
      return null;
    }
    DataSource ds = _dbHelper.getDataSource();
    JdbcTemplate jt = new JdbcTemplate(ds);
    try {
      CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
      // Only inv_unit_fcy_visit rows of this unit are changed.
      updateUnit(jt, inUnitGkey);
      ct.report("DVRC-CIT and CMOUNT-CIT updates");
    } catch (Exception e) {
      LOGGER.warn("upgradeTask: failed upgrade - " + e);
      messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
    }
    LogUtils.setLogLevel("org.hibernate", prevLevel);
    return messageCollector;
  }


  /**
   * Construct the SQL to update the DVRC and CMOUNT location slots
   *   in the given UnitFacilityVisit table
   *
   * @param inTable the SQL table name
   * @param inPosName the SQL column where the location type is stored
   * @param inPosSlot the SQL column where the location slot is stored
   * @return the SQL to update the DVRC and CMOUNT location slots
   */
  private static String buildSqlUpdate(String inTable, String inPosName, String inPosSlot) {
    // Example: slot 'DVRC' with name 'V-X-DVRC' becomes name 'V-X-CITC' and slot 'CITC'. The WHERE
    // clause keeps the CASE from ever yielding NULL, and rows already at CITC are not matched, so
    // a rerun changes nothing.
    final String sqlupdate = "UPDATE %s SET %s = " +
        "CASE WHEN %s='CMOUNT' THEN REPLACE(%s, 'CMOUNT', 'CITC') " +
        "WHEN %s='DVRC' THEN REPLACE(%s, 'DVRC', 'CITC') END, " +
        "%s = 'CITC' " +
        "WHERE (%s='CMOUNT' OR %s='DVRC')";
    // The arguments must follow the nine %s placeholders in order: table, then name and slot
    // columns as they appear.
    return String.format(sqlupdate,
        inTable, inPosName, inPosSlot, inPosName, inPosSlot, inPosName, inPosSlot, inPosSlot, inPosSlot);
  }


  /**
   * Construct the SQL to update the DVRC and CMOUNT location slots
   *   in inv_unit_fcy_visit for the given unit
   *
   * @param inPosName the SQL column where the location type is stored
   * @param inPosSlot the SQL column where the location slot is stored
   * @param inUnitGkey the unit gkey
   * @return the SQL to update the location slots of the unit
   */
  private static String buildUnitUpdate(String inPosName, String inPosSlot, Serializable inUnitGkey) {
    String sqlString = buildSqlUpdate("inv_unit_fcy_visit", inPosName, inPosSlot);
    // replaceAll takes a regex, and "$" matches the end of the text, so this appends the unit
    // filter. Example: "...WHERE (...) AND unit_gkey=42". The gkey is spliced in through its
    // string form.
    return sqlString.replaceAll("$", String.format(" AND unit_gkey=%s", inUnitGkey));
  }

  /**
   * Update location slots for legacy data on inv_unit_fcy_visit of the given unit
   *
   * @param inJt
   * @param inUnitGkey
   */
  private static void updateUnit(JdbcTemplate inJt, Serializable inUnitGkey) {
    // Both the arrival and the last position of the unit are rewritten.
    inJt.update(buildUnitUpdate("arrive_pos_name", "arrive_pos_slot", inUnitGkey));
    inJt.update(buildUnitUpdate("last_pos_name", "last_pos_slot", inUnitGkey));
  }

  /**
   * Update location slots for legacy data on XPS_CHE
   *
   * @param inJt
   */
  private static void updateXpsChe(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("xps_che", "last_pos_name", "last_pos_slot"));
  }

  /**
   * Update location slots for legacy data on CTL_DRIVE_INSTRUCTION
   *
   * @param inJt
   */
  private static void updateCtlDriveInstruction(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("ctl_drive_instruction", "pos_name", "pos_slot"));
  }

  /**
   * Update location slots for legacy data on in inv_unit_fcy_visit
   *
   * @param inJt
   */
  private static void updateInvUnitFcyVisit(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("inv_unit_fcy_visit", "arrive_pos_name", "arrive_pos_slot"));
    inJt.update(buildSqlUpdate("inv_unit_fcy_visit", "last_pos_name", "last_pos_slot"));
  }

  /**
   * Update location slots for legacy data on in inv_ar_unit_fcy_visit
   *
   * @param inJt
   */
  private static void updateInvArUnitFcyVisit(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("inv_ar_unit_fcy_visit", "arrive_pos_name", "arrive_pos_slot"));
    inJt.update(buildSqlUpdate("inv_ar_unit_fcy_visit", "last_pos_name", "last_pos_slot"));
  }

  /**
   * Update location slots for legacy data on in crg_lots
   *
   * @param inJt
   */
  private static void updateCrgLots(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("crg_lots", "pos_name", "pos_slot"));
  }

  /**
   * Update location slots for legacy data on in crg_ar_lots
   *
   * @param inJt
   */
  private static void updateCrgArLots(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("crg_ar_lots", "pos_name", "pos_slot"));
  }

  /**
   * Update location slots for legacy data on mns_move_record
   *
   * @param inJt
   */
  private static void updateMnsMoveRecord(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("mns_move_record", "fm_pos_name", "fm_pos_slot"));
    inJt.update(buildSqlUpdate("mns_move_record", "to_pos_name", "to_pos_slot"));
  }

  /**
   * Update location slots for legacy data on mns_ar_move_record
   *
   * @param inJt
   */
  private static void updateMnsArMoveRecord(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("mns_ar_move_record", "fm_pos_name", "fm_pos_slot"));
    inJt.update(buildSqlUpdate("mns_ar_move_record", "to_pos_name", "to_pos_slot"));
  }

  /**
   * Update location slots for legacy data on mns_che_move_statistics
   *
   * @param inJt
   */
  private static void updateMnsCheMoveStatistics(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("mns_che_move_statistics", "fm_pos_name", "fm_pos_slot"));
    inJt.update(buildSqlUpdate("mns_che_move_statistics", "to_pos_name", "to_pos_slot"));
  }

  /**
   * Update location slots for legacy data on mns_ar_che_move_statistics
   *
   * @param inJt
   */
  private static void updateMnsArCheMoveStatistics(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("mns_ar_che_move_statistics", "fm_pos_name", "fm_pos_slot"));
    inJt.update(buildSqlUpdate("mns_ar_che_move_statistics", "to_pos_name", "to_pos_slot"));
  }

  /**
   * Update location slots for legacy data on inv_wi
   *
   * @param inJt
   */
  private static void updateInvWi(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("inv_wi", "pos_name", "pos_slot"));
  }

  /**
   * Update location slots for legacy data on rail_car_visits
   *
   * @param inJt
   */
  private static void updateRailCarVisits(JdbcTemplate inJt) {
    inJt.update(
        "UPDATE rail_car_visits SET slot='%s' " +
        "WHERE slot='CMOUNT' OR slot='DVRC';" );
  }

  /**
   * Update location slots for legacy data on rail_ar_car_visits
   *
   * @param inJt
   */
  private static void updateRailArCarVisits(JdbcTemplate inJt) {
    inJt.update(
        "UPDATE rail_ar_car_visits SET slot='%s' " +
        "WHERE slot='CMOUNT' OR slot='DVRC';" );
  }

  /**
   * Update location slots for legacy data on road_truck_visit_details
   *
   * @param inJt
   */
  private static void updateRoadTruckVisitDetails(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("road_truck_visit_details", "pos_name", "pos_slot"));
  }

  /**
   * Update location slots for legacy data on road_ar_truck_visit_details
   *
   * @param inJt
   */
  private void updateRoadArTruckVisitDetails(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("road_ar_truck_visit_details", "pos_name", "pos_slot"));
  }

  /**
   * Update location slots for legacy data on road_truck_transactions
   *
   * @param inJt
   */
  private static void updateRoadTruckTransactions(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("road_truck_transactions", "ctr_pos_name", "ctr_pos_slot"));
    inJt.update(buildSqlUpdate("road_truck_transactions", "chs_pos_name", "chs_pos_slot"));
  }

  /**
   * Update location slots for legacy data on road_ar_truck_transactions
   *
   * @param inJt
   */
  private static void updateRoadArTruckTransactions(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("road_ar_truck_transactions", "ctr_pos_name", "ctr_pos_slot"));
    inJt.update(buildSqlUpdate("road_ar_truck_transactions", "chs_pos_name", "chs_pos_slot"));
  }

  /**
   * Update location slots for legacy data on inv_move_event
   *
   * @param inJt
   */
  private static void updateInvMoveEvent(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("inv_move_event", "fm_pos_name", "fm_pos_slot"));
    inJt.update(buildSqlUpdate("inv_move_event", "to_pos_name", "to_pos_slot"));
  }

  /**
   * Update location slots for legacy data on inv_ar_move_event
   *
   * @param inJt
   */
  private static void updateInvArMoveEvent(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("inv_ar_move_event", "fm_pos_name", "fm_pos_slot"));
    inJt.update(buildSqlUpdate("inv_ar_move_event", "to_pos_name", "to_pos_slot"));
  }

  /**
   * Update location slots for legacy data on vsl_vessel_berthings
   *
   * @param inJt
   */
  private static void updateVslVesselBerthings(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("vsl_vessel_berthings", "pos_name", "pos_slot"));
  }

  /**
   * Update location slots for legacy data on vsl_ar_vessel_berthings
   *
   * @param inJt
   */
  private static void updateVslArVesselBerthings(JdbcTemplate inJt) {
    inJt.update(buildSqlUpdate("vsl_ar_vessel_berthings", "pos_name", "pos_slot"));
  }

  /**
   * Replace the DVRC value of the chassis config setting with CITC
   *
   * @param inJt
   */
  private static void updateConfigSettings(JdbcTemplate inJt) {
    // Only the INVCHASSIS002 row that still holds DVRC is changed.
    inJt.update(String.format("UPDATE config_settings SET cnfig_value='CITC' " +
        "WHERE cfg_id=%s AND cnfig_value='DVRC'", CFG_ID));
  }

}
