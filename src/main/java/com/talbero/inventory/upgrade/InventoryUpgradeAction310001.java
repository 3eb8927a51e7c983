package com.talbero.inventory.upgrade;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.upgrade.umr.UmrUpgrade;

import java.io.Serializable;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This is an upgrade action class. It is referenced in spring configuration file so that it gets invoked in the
 * upgrade process.
 * <p/>
 * Upgrade Action - a JDBC dependant step to migrate unit equipment rows into separate units
 *
 */
public class InventoryUpgradeAction310001 extends AbstractUpgradeAction {


  private static final String INV_AR_UNIT_EQUIP = "inv_ar_unit_equip";
  public static final String UPGRADED = "upgraded";
  public static final String INV_UNIT_EQUIP = "inv_unit_equip";
  private static final String UPDATE_NULL_IS_FOLDED_TO_FALSE_SQL = "update inv_unit set is_folded = ? where is_folded is null";
  private static final String UPDATE_NULL_IS_FOLDED_TO_FALSE_SQL_FOR_A_UNIT = "update inv_unit set is_folded = ? where is_folded is null AND gkey in (%s)";
  private static final String UPDATE_NULL_IS_RESERVED_TO_FALSE_SQL = "update inv_unit set is_reserved = ? where is_reserved is null";
  private static final String UPDATE_NULL_IS_RESERVED_TO_FALSE_SQL_FOR_A_UNIT = "update inv_unit set is_reserved = ? where is_reserved is null AND gkey in (%s)";
  public static final String BEAN_ID = "inventoryUpgradeAction310001";
  private static final String UNIT_TABLE = "inv_unit";

  public InventoryUpgradeAction310001() {
  }

  public Integer getBuildNumber() {
    return 310001;
  }


  public MessageCollector upgradeTask() {
    CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
    // Without inv_unit_equip there are no unit equipment rows to migrate, so the action ends with
    // no messages and touches no schema.
    if (!getDbHelper().tableExists(INV_UNIT_EQUIP)) {
      // it is a new database so exit the upgrade
      return null;
    }
    ct.report("start upgrade");
    // make sure index on RelatedGkey-RelatedClass exists
    if (_dbHelper.indexExists("srv_event", new String[]{"related_entity_class", "related_entity_gkey"}) == null) {
      // The check runs before any schema change, so the run can stop here and be restarted once
      // the srv_event index exists.
      MessageCollector mc = MessageCollectorFactory.createMessageCollector();
      mc.appendMessage(BizFailure.create(
          "Index on srv_event table on columns (related_entity_class,related_entity_gkey) does not exist.\n" +
          "This will significantly slow down this upgrade action.\n" +
          " Terminate this upgrade action, create this index during low operational activity then start upgrading again. " +
          "The index creation may take a long time. \n" +
          "Consider truncation of srv_event table to speed up the index creation."));
      LOGGER.warn(
          "Index on srv_event table on columns (related_entity_class,related_entity_gkey) does not exist.\n" +
          "This will significantly slow down this upgrade action.\n" +
          " Terminate this upgrade action, create this index during low operational activity then start upgrading again. " +
          "The index creation may take a long time. \n" +
          "Consider truncation of srv_event table to speed up the index creation.");
      return mc;
    }

    JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
    //check if 'UPGRADED' column is already added
    if (!getDbHelper().columnExists(INV_UNIT_EQUIP, UPGRADED)) {
      // The upgraded column marks rows already migrated. Adding it only when missing lets a rerun
      // resume over the same table.
      alterTableAddBoolCol(jt, UPGRADED);
    }
    ct.report("column 'upgraded' was added");
    // Rows with upgraded NULL are still pending. Zero means an earlier run finished, and that
    // return comes before any constraint is disabled or dropped.
    long count = jt.queryForLong("select count(*) from " + INV_UNIT_EQUIP + " where " + UPGRADED + " is NULL");
    if (count == 0) {
      // all unit equipment rows are already upgraded
      return null;
    }

    // Only the CARRIAGE_UNIT and RELATED_UNIT constraint names are kept; they are re-enabled after
    // the migration.
    String carUnitConstraint = findAndDisableFK(UNIT_TABLE, "CARRIAGE_UNIT");
    String relUnitConstraint = findAndDisableFK(UNIT_TABLE, "RELATED_UNIT");
    findAndDisableFK(UNIT_TABLE, "CARRIAGE_UE");
    findAndDisableFK(UNIT_TABLE, "PRIMARY_UE");
    // Drop the unit FK constraints (they are re-added at the end of the upgrade process)

    UnitForeignKey.dropConstraintsToTable(UnitForeignKey.FOREIGN_KEYS, UNIT_TABLE);
    // disable FK constraints to speed up the upgrade processing.
    try {
      // A failure here is logged and ignored. It only slows the migration down.
      _dbHelper.disableTableFK(INV_UNIT_EQUIP, true);
    } catch (Throwable t) {
      LOGGER.warn("Disabling error - " + t + " FK cannot be disabled, it is OK, but upgrade will take longer time");
    }
    ct.report("FK were disabled");


    // This flag stays set for the whole migration and is cleared only after the constraints are
    // rebuilt.
    ArgoUtils.markSystemInternalUpdateInProgress();
    boolean unitConstraintsAdded = false;
    try {
      // do the job
      MessageCollector mc = upgradeUe2Unit(null, null);
      ct.report("upgradeUe2Unit complete");

      //Enable all FK constraints
      try {
        // Errors while re-enabling are only logged. They do not reach the returned collector.
        disableFk(UNIT_TABLE, carUnitConstraint, false);
        disableFk(UNIT_TABLE, relUnitConstraint, false);
      } catch (Exception e) {
        LOGGER.error("FK enabling had problems " + e.getMessage());
      }
      ct.report("FK are enabled");
      LOGGER.warn("Drop ue constraints");
      // The inv_unit_equip and inv_ar_unit_equip constraints are dropped before the inv_unit
      // constraints, dropped earlier by dropConstraintsToTable, are added back.
      dropUeConstraints();
      unitConstraintsAdded = true;
      addUnitConstraints();
      ct.report("Upgrade complete");
      return mc;
    } finally {
      try {
        if (!unitConstraintsAdded) {
          addUnitConstraints();
        }
      } finally {
        ArgoUtils.clearSystemInternalUpdateInProgress();
      }
    }
  }

  /**
   * Finds constraint name by table column name, disable it and returns the constraint name
   *
   * @param inTableName  table name
   * @param inColumnName column name
   * @return found constraint name
   */
  @Nullable
  private String findAndDisableFK(String inTableName, String inColumnName) {
    // The returned name is what upgradeTask later uses to re-enable this constraint. A disable
    // failure is logged, and the name is still returned.
    String constrName = _dbHelper.findFKConstraintNameByColumnNames(inTableName, new String[]{inColumnName});
    try {
      disableFk(inTableName, constrName, true);
    } catch (Exception e) {
      LOGGER.warn("Error:  " + e + " FK " + constrName + "cannot be disabled, it is OK, but upgrade will take longer time");
    }
    return constrName;
  }

  /**
   * Disables or enables the given FK constraint of the table.
   *
   * @param inTableName      table name
   * @param inConstraintName constraint name
   * @param inDisable        true to disable, false to enable
   */
  private void disableFk(String inTableName, String inConstraintName, boolean inDisable) {
    String alterQuery = _dbHelper.getDisableFKStatement(inTableName, inConstraintName, inDisable);
    // When the helper gives no statement, nothing is executed.
    if (alterQuery != null) {
      _dbHelper.execute(alterQuery);
    }
  }

  /**
   * Adds a boolean column to the unit equipment table using the type of the current database.
   *
   * @param inJt      jdbc template
   * @param inColName column name
   */
  private void alterTableAddBoolCol(JdbcTemplate inJt, String inColName) {
    // MySQL gets boolean, Oracle NUMBER(1) and SQL Server TinyInt. For any other database type no
    // column is added.
    if (getDbHelper().isDatabaseType(DatabaseType.MYSQL)) {
      inJt.execute("alter table " + INV_UNIT_EQUIP + " add " + inColName + " boolean");
    } else if (getDbHelper().isDatabaseType(DatabaseType.ORACLE)) {
      inJt.execute("alter table " + INV_UNIT_EQUIP + " add " + inColName + " NUMBER(1)");
    } else if (getDbHelper().isDatabaseType(DatabaseType.SQLSERVER)) {
      inJt.execute("alter table " + INV_UNIT_EQUIP + " add " + inColName + " TinyInt");
    }
  }


  /**
   * A batch processor copies data from inv_unit_equip into inv_unit.
   *
   * @return the collected messages, or null if the db helper is not available
   */
  @Nullable
  public MessageCollector upgradeUe2Unit(@Nullable Serializable inOprGkey, @Nullable Long... inUnitGkeys) {
    // With null or no unit gkeys the is_folded and is_reserved updates cover every inv_unit row;
    // otherwise only the given gkeys.
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
    LOGGER.info("upgradeTask: converting unitEquipment into separate unit");
    if (null == _dbHelper) {
      LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
      return null;
    }

    DataSource ds = _dbHelper.getDataSource();
    JdbcTemplate jt = new JdbcTemplate(ds);

    try {

      String unitGkeys = null;

      if (inUnitGkeys != null && inUnitGkeys.length > 0) {
        // For example, gkeys 101 and 102 give "101,102", which fills the IN (%s) of the per-unit
        // statements.
        unitGkeys = StringUtils.join(inUnitGkeys, ",");
      }

      LOGGER.warn("Update is_folded from null to false");
      if (inUnitGkeys == null) {
        // The false literal from the db helper is written into the SQL text here, while the
        // per-unit branch binds it as a parameter.
        jt.update("update inv_unit set is_folded = " + _dbHelper.getBoolValueString(Boolean.FALSE) + " where is_folded is null");
      } else {
        final String sql = String.format(UPDATE_NULL_IS_FOLDED_TO_FALSE_SQL_FOR_A_UNIT, unitGkeys);
        jt.update(sql, new Object[]{_dbHelper.getBoolValueString(Boolean.FALSE)});
      }
      LOGGER.warn("Update is_reserved from null to false");
      if (inUnitGkeys == null) {
        jt.update("update inv_unit set is_reserved = " + _dbHelper.getBoolValueString(Boolean.FALSE) + " where is_reserved is null");
      } else {
        final String sql= String.format(UPDATE_NULL_IS_RESERVED_TO_FALSE_SQL_FOR_A_UNIT,unitGkeys);
        jt.update(sql, new Object[]{_dbHelper.getBoolValueString(Boolean.FALSE)});
      }

      (new UmrUpgrade()).upgrade(messageCollector, jt, inUnitGkeys);
    } catch (BizFailure e) {
      // Only BizFailure is collected. Any other exception propagates to the caller.
      messageCollector.registerExceptions(e);

    }
    return messageCollector;
  }


  /**
   * Drops the FK constraints of the unit equipment tables.
   */
  private void dropUeConstraints() {
    // The FK constraint on each column is dropped one column at a time.
    String[] columnNames = new String[]{
        "unit_gkey", "eq_gkey", "eqs_gkey", "eq_operator_gkey", "eq_user_gkey"
        , "grade_gkey", "dmgs_gkey", "arrive_order_item_gkey", "depart_order_item_gkey"
        , "mnr_status_gkey", "condition_gkey"
    };
    for (String columnName : columnNames) {
      _dbHelper.dropFKConstraintByColumnNames(INV_UNIT_EQUIP, new String[]{columnName});
    }
    columnNames = new String[]{"unit_gkey", "dmgs_gkey",};
    for (String columnName : columnNames) {
      _dbHelper.dropFKConstraintByColumnNames(INV_AR_UNIT_EQUIP, new String[]{columnName});
    }
  }

  /**
   * by use of cached information re-add the constraints
   */
  private static void addUnitConstraints() {
    // This restores the constraints that upgradeTask dropped through dropConstraintsToTable before
    // the migration.
    UnitForeignKey.addConstraintsToTable(UnitForeignKey.FOREIGN_KEYS, UNIT_TABLE);
  }

  private final static Logger LOGGER = Logger.getLogger(InventoryUpgradeAction310001.class);


}
