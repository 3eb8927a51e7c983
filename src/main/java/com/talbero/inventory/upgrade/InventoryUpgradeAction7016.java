/*
 * Migrates table inv_wi to new workflow state values for build 7016. upgradeTask builds one
 * JdbcTemplate from the db helper and passes it, with a shared message collector, through five
 * conversions in a fixed order, then relaxes NOT NULL on the old dispatch columns. Each SQL step
 * sits in its own try block, so one failing statement is logged and collected while the remaining
 * steps still run. Steps that read ec_state_dispatch or ec_state_itv_dispatch first check that the
 * column exists. Boolean literals come from getBoolString, which adapts them to the database
 * dialect.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.jdbc.core.JdbcTemplate;

public final class InventoryUpgradeAction7016 extends AbstractUpgradeAction {

    @NotNull
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        // When no db helper is set, nothing runs and an empty collector is returned.
        if (_dbHelper != null) {
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

            convertEcStateFetch(jt, messageCollector);
            convertEcStateDispatchB(jt, messageCollector);
            convertEcStateItvDispatchB(jt, messageCollector);
            convertEcStateDispatchRequest(jt, messageCollector);
            convertEcStateItvDispatchRequest(jt, messageCollector);
            // Runs last, after every step that reads the old dispatch columns; it works through
            // the helper rather than the JdbcTemplate.
            dropNotNullFromEcStateDispatch(messageCollector);
        }

        return messageCollector;
    }

    // change data in inv_wi column ec_state_fetch to new enum values ----------------------

    private void convertEcStateFetch(@NotNull JdbcTemplate inJt, @NotNull MessageCollector inMessageCollector) {

        LOGGER.info("Convert inv_wi table column ec_state_fetch to new enum values");

        try {
            // Each mapping is a separate UPDATE, so rows already converted by an earlier statement
            // are not touched by a later one unless its WHERE matches the new value.
            String updateSql = "UPDATE inv_wi SET ec_state_fetch = 'STANDARD_FETCH' WHERE ec_state_fetch = 'DISP_STD'";
            inJt.update(updateSql);
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_fetch from 'DISP_STD' to 'STANDARD_FETCH' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

        try {
            String updateSql = "UPDATE inv_wi SET ec_state_fetch = 'PRIORITY_FETCH' WHERE ec_state_fetch = 'DISP_HGH'";
            inJt.update(updateSql);
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_fetch from 'DISP_HGH' to 'PRIORITY_FETCH' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

        try {
            // Only this statement filters on ec_state_dispatch, so it runs only when that column
            // exists. It overwrites ec_state_fetch for every row whose ec_state_dispatch is
            // DISP_HGH, whatever value the two statements above left there.
            if (_dbHelper.columnExists("inv_wi", "ec_state_dispatch")) {
                String updateSql = "UPDATE inv_wi SET ec_state_fetch = 'PRIORITY_DISPATCH' WHERE ec_state_dispatch = 'DISP_HGH'";
                inJt.update(updateSql);
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_fetch from 'DISP_HGH' to 'PRIORITY_FETCH' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }


        try {
            // Rows whose fetch state is UNDERWAY are set to NONE.
            String updateSql = "UPDATE inv_wi SET ec_state_fetch = 'NONE' WHERE ec_state_fetch = 'UNDERWAY'";
            inJt.update(updateSql);
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_fetch from 'UNDERWAY' to 'NONE' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

    }

    // set boolean column ec_state_dispatch_b from ec_state_dispatch ----------------------

    private void convertEcStateDispatchB(@NotNull JdbcTemplate inJt, @NotNull MessageCollector inMessageCollector) {

        LOGGER.info("Convert inv_wi table column ec_state_dispatch_b to 'false'");
        // Declared outside the try so the catch can include the literal in its log message; it is
        // still null there if getBoolString itself failed.
        String boolStr = null;

        try {
            boolStr = getBoolString(false);
            // No WHERE clause: every row is first reset to false, so rows not matched by the
            // second statement end up false.
            String updateSql = "UPDATE inv_wi SET ec_state_dispatch_b = " + boolStr;
            inJt.update(updateSql);
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_dispatch_b to " + boolStr, e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

        try {
            // Without the old column there is nothing to derive from and all rows keep false.
            if (_dbHelper.columnExists("inv_wi", "ec_state_dispatch")) {
                boolStr = getBoolString(true);
                // Example on Oracle: the statement becomes UPDATE inv_wi SET ec_state_dispatch_b =
                // 1 WHERE ec_state_dispatch = 'UNDERWAY'.
                String updateSql = "UPDATE inv_wi SET ec_state_dispatch_b = " + boolStr + " WHERE ec_state_dispatch = 'UNDERWAY'";
                inJt.update(updateSql);
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_dispatch_b to" + boolStr + "when ec_state_dispatch = 'UNDERWAY' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }
    }

    // set boolean column ec_state_itv_dispatch_b from ec_state_itv_dispatch ----------------------

    private void convertEcStateItvDispatchB(@NotNull JdbcTemplate inJt, @NotNull MessageCollector inMessageCollector) {

        LOGGER.info("Convert inv_wi table column ec_state_itv_dispatch_b to 'false'");
        String boolStr = null;

        try {
            boolStr = getBoolString(false);
            // Same two-pass pattern as convertEcStateDispatchB: every row is set to false, then
            // rows whose old ec_state_itv_dispatch is UNDERWAY are set to true.
            String updateSql = "UPDATE inv_wi SET ec_state_itv_dispatch_b = " + boolStr;
            inJt.update(updateSql);
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_itv_dispatch_b to '" + boolStr + "' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

        try {
            if (_dbHelper.columnExists("inv_wi", "ec_state_itv_dispatch")) {
                boolStr = getBoolString(true);
                String updateSql = "UPDATE inv_wi SET ec_state_itv_dispatch_b = " + boolStr + " WHERE ec_state_itv_dispatch = 'UNDERWAY'";
                inJt.update(updateSql);
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_itv_dispatch_b to '" + boolStr + "' when ec_state_itv_dispatch = 'UNDERWAY'", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }
    }

    // set boolean column ec_state_dispatch_request from ec_state_dispatch ----------------------

    private void convertEcStateDispatchRequest(@NotNull JdbcTemplate inJt, @NotNull MessageCollector inMessageCollector) {

        LOGGER.info("Convert inv_wi table column ec_state_dispatch_request to 'false'");
        String boolStr = null;

        try {
            boolStr = getBoolString(false);
            // Every row starts as false, and only rows whose ec_state_dispatch is DISP_STD become
            // true in the second pass.
            String updateSql = "UPDATE inv_wi SET ec_state_dispatch_request = " + boolStr;
            inJt.update(updateSql);
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_dispatch_request to '" + boolStr + "' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

        try {
            if (_dbHelper.columnExists("inv_wi", "ec_state_dispatch")) {
                boolStr = getBoolString(true);
                String updateSql = "UPDATE inv_wi SET ec_state_dispatch_request = " + boolStr + " WHERE ec_state_dispatch = 'DISP_STD'";
                inJt.update(updateSql);
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_dispatch_request to '" + boolStr + "' when ec_state_dispatch = 'DISP_STD' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }
    }

    // set boolean column ec_state_itv_dispatch_request from ec_state_itv_dispatch ----------------------

    private void convertEcStateItvDispatchRequest(@NotNull JdbcTemplate inJt, @NotNull MessageCollector inMessageCollector) {

        LOGGER.info("Convert inv_wi table column ec_state_itv_dispatch_request to 'false'");
        String boolStr = null;

        try {
            boolStr = getBoolString(false);
            // Resets every row to false before rows whose ec_state_itv_dispatch is DISP_STD are
            // set to true.
            String updateSql = "UPDATE inv_wi SET ec_state_itv_dispatch_request = " + boolStr;
            inJt.update(updateSql);
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_itv_dispatch_request to '" + boolStr + "' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

        try {
            if (_dbHelper.columnExists("inv_wi", "ec_state_itv_dispatch")) {
                boolStr = getBoolString(true);
                String updateSql = "UPDATE inv_wi SET ec_state_itv_dispatch_request = " + boolStr + " WHERE ec_state_itv_dispatch = 'DISP_STD'";
                inJt.update(updateSql);
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem converting table column ec_state_itv_dispatch_request to '" + boolStr + "' when ec_state_itv_dispatch = 'DISP_STD' ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }
    }

    /**
     * Makes each old dispatch column nullable only if it exists and is currently NOT NULL, so
     * running the step again changes nothing. Each column has its own try block.
     */
    private void dropNotNullFromEcStateDispatch(@NotNull MessageCollector inMessageCollector) {

        LOGGER.info("Dropping not 'null' from column ec_state_dispatch and ec_state_itv_dispatch");

        try {
            if (_dbHelper.columnExists("inv_wi", "ec_state_dispatch")) {
                if (!_dbHelper.isColumnNullable("inv_wi", "ec_state_dispatch")) {
                    LOGGER.info("Remove NOT NULL restriction from inv_wi column ec_state_dispatch");
                    _dbHelper.makeColumnNullable("inv_wi", "ec_state_dispatch");
                }
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem removing NOT NULL restriction from inv_wi column ec_state_dispatch ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

        try {
            if (_dbHelper.columnExists("inv_wi", "ec_state_itv_dispatch")) {
                if (!_dbHelper.isColumnNullable("inv_wi", "ec_state_itv_dispatch")) {
                    LOGGER.info("Remove NOT NULL restriction from inv_wi column ec_state_itv_dispatch");
                    _dbHelper.makeColumnNullable("inv_wi", "ec_state_itv_dispatch");
                }
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem removing NOT NULL restriction from inv_wi column ec_state_itv_dispatch ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

    }

    // boolean literal in the SQL dialect of the current database
    private String getBoolString(@NotNull Boolean inValue) {
        String returnStr;

        if (inValue) {
            returnStr = "true";

            // The SQL Server and Oracle checks are independent ifs that overwrite the default, so
            // at most one of them applies for a given type.
            if (DatabaseType.SQLSERVER.equals(_dbHelper.databaseType())) {
                returnStr = "'true'";
            }

            if (DatabaseType.ORACLE.equals(_dbHelper.databaseType())) {
                returnStr = "1";
            }

        } else {

            returnStr = "false";

            if (DatabaseType.SQLSERVER.equals(_dbHelper.databaseType())) {
                returnStr = "'false'";
            }

            if (DatabaseType.ORACLE.equals(_dbHelper.databaseType())) {
                returnStr = "0";
            }
        }

        return returnStr;
    }

    @NotNull
    private Integer _buildNumber = 7016;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction7016.class);

}
