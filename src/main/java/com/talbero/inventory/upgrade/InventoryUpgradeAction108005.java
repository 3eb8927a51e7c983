/*
 * Renames the two work-assignment gkey columns of inv_wi to pkey names, as the upgrade step for
 * build 108005. upgradeTask calls renameColumn once per column. renameColumn checks the database
 * type and that both columns exist, drops the new column, then renames the old one with SQL
 * specific to each of SQL Server, MySQL and Oracle. Exceptions end up in the returned collector;
 * failed preconditions are only logged.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction108005 extends AbstractUpgradeAction {

  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  public MessageCollector upgradeTask() {

    Level previousLevel = LOGGER.getLevel();
    // Forced to INFO so renameColumn's progress lines appear. The finally block restores the
    // earlier level on every path.
    LOGGER.setLevel(Level.INFO);
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

    try {
      //Rename gkey columns to pkey
      renameColumn("inv_wi", "che_work_assignment_gkey", "che_work_assignment_pkey");
      // Runs only if the first rename did not throw. Any exception stops the task and is
      // registered in the returned collector, while failed preconditions inside renameColumn are
      // only logged and leave the collector empty.
      renameColumn("inv_wi", "itv_work_assignment_gkey", "itv_work_assignment_pkey");
    } catch (Exception upgradeException) {
      messageCollector.registerExceptions(upgradeException);
      return messageCollector;
    }
    finally {
      LOGGER.setLevel(previousLevel);
    }

    return messageCollector;
  }

  private void renameColumn(@NotNull String inTableName, @NotNull String inOldColumnName, @NotNull String inNewColumnName) {
    LOGGER.info("Started renaming column...");

    DatabaseHelper databaseHelper = getDbHelper();

    DatabaseType databaseType = databaseHelper.databaseType();

    // Any other database type is logged and skipped, without an exception.
    if (databaseType != DatabaseType.SQLSERVER && databaseType != DatabaseType.MYSQL && databaseType != DatabaseType.ORACLE) {
      LOGGER.error(String.format("...unsupported database type >%s<", databaseType));
      return;
    }

    boolean oldColumnExist = databaseHelper.columnExists(inTableName, inOldColumnName);
    boolean newColumnExist = databaseHelper.columnExists(inTableName, inNewColumnName);

    // Renaming requires both columns to exist already. The new one is dropped, and the old one
    // then takes its name, so the old column's data survives under the new name.
    if (!oldColumnExist) {
      LOGGER.error(String.format("...unable to rename column, old column >%s< doesn't exist", inOldColumnName));
      return;
    }

    if (!newColumnExist) {
      LOGGER.error(String.format("...unable to rename column, new column >%s< doesn't exist", inNewColumnName));
      return;
    }

    dropColumn(inTableName, inNewColumnName);

    String updateString = "";
    if (databaseType == DatabaseType.ORACLE) {
      // On Oracle the table and old column are upper-cased but the new name is not; for the first
      // column this gives ALTER TABLE INV_WI RENAME COLUMN CHE_WORK_ASSIGNMENT_GKEY TO
      // che_work_assignment_pkey.
      updateString = String.format("ALTER TABLE %s RENAME COLUMN %s TO %s", inTableName.toUpperCase(), inOldColumnName.toUpperCase(), inNewColumnName);
    } else if (databaseType == DatabaseType.SQLSERVER) {
      updateString = String.format("sp_rename '%s.%s', '%s', 'COLUMN'", inTableName, inOldColumnName, inNewColumnName);
    } else if (databaseType == DatabaseType.MYSQL) {
      // MySQL's CHANGE clause needs the column's full type, so the type is read from the old
      // column first.
      String columnDataType = databaseHelper.columnType(inTableName, inOldColumnName);
      updateString = String.format("ALTER TABLE %s CHANGE %s %s %s", inTableName, inOldColumnName, inNewColumnName, columnDataType);
    }
    LOGGER.info(String.format("...renaming column >%s< to >%s< using update string '%s'", inOldColumnName, inNewColumnName, updateString));
    // The column checks above go through getDbHelper(), while the statement here runs on
    // _dbHelper's data source.
    JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
    jt.update(updateString);
    LOGGER.info("...successfully renamed column");
  }

  public void dropColumn(@NotNull String inTableName, @NotNull String inColumnName) {
    // Table and column names go into the statement as given, with no quoting or case change.
    String dropString = String.format("ALTER TABLE %s DROP COLUMN %s", inTableName, inColumnName);
    JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
    jt.update(dropString);
  }

  private static final Integer BUILD_NUMBER = 108005;
  private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction108005.class);
}
