/*
 * Adds a numeric column horizon to table inv_unit_fcy_visit and fills it from time_out for build
 * 7028. upgradeTask runs the step only when a db helper is set. For any database type other than
 * Oracle, MySQL or SQL Server it reports a failure without touching the schema. The column is
 * created only if missing. It is filled only while no row has a non-null horizon, so a rerun
 * leaves existing values alone.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class InventoryUpgradeAction7028 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }


    public MessageCollector upgradeTask() {

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        if(_dbHelper != null) {
            createHorizonColumn(messageCollector);
        }

        return messageCollector;
    }


    private void createHorizonColumn(@NotNull MessageCollector inMessageCollector) {


        // For unsupported types a failure is added to the collector without throwing; the helper
        // is never asked to run SQL.
        if (_dbHelper.databaseType() != DatabaseType.ORACLE && _dbHelper.databaseType() != DatabaseType.MYSQL
                && _dbHelper.databaseType() != DatabaseType.SQLSERVER) {
            LOGGER.error("unknown database type");
            inMessageCollector.appendMessage(BizFailure.create("unknown database type"));


        } else {
            try {
                // add the column only if it doesn't exist yet
                String queryStr = null;

                // Skipping creation when the column exists lets the action run again on an already
                // upgraded schema.
                if (!_dbHelper.columnExists("inv_unit_fcy_visit", "horizon")) {

                if (_dbHelper.databaseType() == DatabaseType.ORACLE ) {
                    queryStr = "alter table inv_unit_fcy_visit add (horizon number(10))";

                } else if(_dbHelper.databaseType() == DatabaseType.MYSQL ||  _dbHelper.databaseType() == DatabaseType.SQLSERVER) {
                    queryStr = "alter table inv_unit_fcy_visit add horizon bigint";
                }
                    LOGGER.info("creating HORIZON column");
                    // queryStr is always set here because the outer else admits only the three
                    // types handled above.
                    _dbHelper.updateForObject(queryStr);

                }

                queryStr = "select count(*) from inv_unit_fcy_visit where horizon is not null";
                Integer count = (Integer)_dbHelper.queryForObject(queryStr, Integer.class);

                // A count of zero means the column has not been filled yet. If any row already has
                // a horizon, nothing below runs.
                if (count != null && count == 0) {
                    if (_dbHelper.databaseType() == DatabaseType.ORACLE ) {
                        // Each dialect turns time_out into ten digits: two-digit year, month, day,
                        // 24-hour hour and minute, read as one number.
                        queryStr = "update inv_unit_fcy_visit set horizon = to_number(to_char(time_out, 'YYMMDDHH24MI'))";

                    } else if(_dbHelper.databaseType() == DatabaseType.MYSQL) {
                        queryStr = "update inv_unit_fcy_visit set horizon = CAST(date_format(time_out, '%y%m%d%H%i') AS UNSIGNED)";

                    } else if(_dbHelper.databaseType() == DatabaseType.SQLSERVER) {
                        // Style 12 gives yymmdd and style 108 gives hh:mi:ss. Removing the colons
                        // yields twelve digits, and left(..., 10) drops the seconds to match the
                        // other dialects.
                        queryStr = "update inv_unit_fcy_visit set horizon = CAST(left(replace(convert(nvarchar(10),time_out,12)+convert(nvarchar(10),time_out,108),':',''),10) as bigint)";

                    }
                    LOGGER.info("filling HORIZON column");
                    _dbHelper.updateForObject(queryStr);

                    // Rows whose time_out was null got no value above. 9999999999 is the largest
                    // ten-digit number, so these rows sort after every real horizon.
                    queryStr = "update inv_unit_fcy_visit set horizon = 9999999999  where horizon is null";

                    LOGGER.info("converting NULL to 9999999999");
                    _dbHelper.updateForObject(queryStr);
                }

            } catch (Exception e) {
                LOGGER.error("problem to create column/index 'horizon' in inv_unit_fcy_visit table", e);
                inMessageCollector.appendMessage(BizFailure.wrap(e));
            }
        }
    }

    private Integer _buildNumber = 7028;

    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction7028.class);

}
