/*
 * Upgrade step for build 250014 that adds an appt_nbr column to inv_unit_fcy_visit with plain SQL
 * through Spring's JdbcTemplate. It returns null when no database helper is set, and returns an
 * empty collector when the column already exists. Otherwise it issues a database-specific ALTER
 * TABLE: bigint for MySQL and SQL Server, number(10) for Oracle. Other database types only get a
 * warning. A failed statement is logged and becomes a warning message, so the step reports the
 * failure rather than throwing it.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Adds an appointment number column to the named table
 */
public class InventoryUpgradeAction250014 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }


    @Override
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        if (null == _dbHelper) {
            LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
            return null;
        }
        //if the column exists already, skip this upgrade task
        if (_dbHelper.columnExists(TABLE_NAME, COLUMN_NAME)) {
            LOGGER.debug("ignoring upgrade action, column " + COLUMN_NAME + " already exists in table  " +
                    TABLE_NAME);
            // The existence check makes the step repeatable: a second run changes nothing.
            return messageCollector;
        }
        DataSource ds = _dbHelper.getDataSource();
        JdbcTemplate jt = new JdbcTemplate(ds);

        try {
            if ((_dbHelper.databaseType() == DatabaseType.MYSQL) ||
                    (_dbHelper.databaseType() == DatabaseType.SQLSERVER)) {
                // The column name is written into the SQL directly, not taken from COLUMN_NAME.
                // The two must stay equal for the existence check to find the column.
                String stmt = "alter table " + TABLE_NAME + " add appt_nbr bigint";
                jt.update(stmt);
            } else if (_dbHelper.databaseType() == DatabaseType.ORACLE) {
                String stmt = "alter table " + TABLE_NAME + " add (appt_nbr number(10))";
                  jt.update(stmt);
            } else {
                LOGGER.warn("upgradeTask: This upgrade is only supported on SQL Server or " +
                                       "MySQL or ORACLE.");
            }
        } catch (Exception e) {
            LOGGER.warn("upgradeTask: failed upgrade - ", e);
            // The failure is recorded at WARNING level with a generic key and no parameters. The
            // exception itself goes only to the log.
            messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
        }

        return messageCollector;
    }

    private Integer _buildNumber = new Integer(250014);
    private static final String TABLE_NAME = "inv_unit_fcy_visit";
    private static final String COLUMN_NAME = "appt_nbr";
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction250014.class);

}
