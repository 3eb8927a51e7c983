/*
 * Widens column bad_nbr of table inv_unit_equip to 30 characters as the upgrade step for build
 * 7010. upgradeTask asks the db helper for the database type. Only for SQL Server, MySQL or Oracle
 * does it build a dialect-specific ALTER statement with getIncreaseLengthSql and run it through a
 * JdbcTemplate. Any failure is wrapped into the returned message collector rather than thrown.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction7010 extends AbstractUpgradeAction {

    /**
     * Reports the build this action belongs to, taken from _buildNumber (7010).
     */
    public Integer getBuildNumber() {
        return _buildNumber;
    }


    /**
     *
     * @param inTableName            table
     * @param inColName              column
     * @param inNewLength            new column length
     * @param inDbType      db type
     * @return sql        the statement, or null if the db type is not supported
     */
    @Nullable
    private String getIncreaseLengthSql(String inTableName, String inColName, int inNewLength, DatabaseType inDbType) {

        // Stays null for any database type not matched below, so callers must check the type
        // first, as upgradeTask does.
        String s = null;

        if(DatabaseType.SQLSERVER.equals(inDbType)) {

            // Example: ("inv_unit_equip", "bad_nbr", 30) on SQL Server gives ALTER TABLE
            // inv_unit_equip ALTER COLUMN bad_nbr  nvarchar (30) NULL.
            s = "ALTER TABLE " + inTableName + " ALTER COLUMN " + inColName + "  nvarchar (" + inNewLength + ") NULL";
        }
        else if (DatabaseType.MYSQL.equals(inDbType)) {
            s = "ALTER TABLE " + inTableName + " MODIFY COLUMN " + inColName + "  nvarchar (" + inNewLength + ") NULL; ";
        }
        else if (DatabaseType.ORACLE.equals(inDbType)) {
            // Oracle uses MODIFY with varchar2 and names no nullability, so any existing NOT NULL
            // constraint on the column is kept.
            s = "ALTER TABLE " + inTableName + " MODIFY " + inColName + "  varchar2(" + inNewLength + ")";
        }
        return s;
    }


    public MessageCollector upgradeTask() {
        LOGGER.warn("InventoryUpgradeAction7010: making field size bigger (30) for inv_unit_equip.bad_nbr");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        DatabaseType dbType = getDbHelper().databaseType();

        // Only change the column definition if the database type is one that we know how to modify this column
        if (DatabaseType.SQLSERVER.equals(dbType) ||
                DatabaseType.MYSQL.equals(dbType) ||
                DatabaseType.ORACLE.equals(dbType)) {
            // Spring's JdbcTemplate translates SQL errors into DataAccessException subclasses such
            // as BadSqlGrammarException.
            JdbcTemplate jt = new JdbcTemplate(getDbHelper().getDataSource());
            try {
                String tableName = "inv_unit_equip";
                String updateSql = getIncreaseLengthSql(tableName, "bad_nbr", 30, dbType);

                jt.update(updateSql);
            } catch (BadSqlGrammarException e) {
                // Grammar errors are only collected, while any other exception is also logged as a
                // warning; both reach the caller through the collector.
                messageCollector.appendMessage(BizFailure.wrap(e));
            } catch (Exception e) {
                LOGGER.warn("InventoryUpgradeAction7010: Problem increasing size: " + e);
                messageCollector.appendMessage(BizFailure.wrap(e));
            }
        }

        return messageCollector;
    }



    private Integer _buildNumber = new Integer(7010);


    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction7010.class);
}
