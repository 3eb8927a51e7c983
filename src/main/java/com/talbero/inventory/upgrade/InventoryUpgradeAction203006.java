/*
 * Sets is_bundle to 1 on each inv_unit row that has at least one inv_unit_equip row with eq_role
 * 'PAYLOAD', as the upgrade step for build 203006. upgradeTask wraps update and turns any
 * exception into an entry in the returned collector. update stops with only a log line in two
 * cases: the database is not SQL Server, MySQL or Oracle, or the column is missing. Otherwise it
 * issues one UPDATE whose syntax depends on the database type.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Added this upgrade script for updating is_bundle field for all bundled units
 *
 */
public class InventoryUpgradeAction203006 extends AbstractUpgradeAction {
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction203006.class);

    @Override
    public Integer getBuildNumber() {
        return 203006;
    }

    @Override
    public MessageCollector upgradeTask() {
        LOGGER.info("upgradeTask: Updating is_bundle field for all bundled units ...");

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            update();
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask: Problem in updating is_bundle field for all bundled units.", upgradeException);
            messageCollector.registerExceptions(upgradeException);
        }

        return messageCollector;
    }

    private void update() {
        // An unsupported type returns without registering anything, so upgradeTask hands back a
        // collector with no exception in it.
        DatabaseType databaseType = _dbHelper.databaseType();
        if (!databaseType.equals(DatabaseType.SQLSERVER) && !databaseType.equals(DatabaseType.MYSQL) && !databaseType.equals(DatabaseType.ORACLE)) {
            LOGGER.error(String.format("...unsupported database type >%s<", databaseType));
            return;
        }

        String columnName = "is_bundle";
        // A missing column is likewise only logged, and no exception reaches the collector.
        boolean columnExist = _dbHelper.columnExists("inv_unit", columnName);
        if (!columnExist) {
            LOGGER.error(String.format("...unable to set the default value, column >%s< doesn't exist", columnName));
            return;
        }
        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        //update is_bundle field for all bundled units stored in the database.
        if (databaseType.equals(DatabaseType.SQLSERVER)) {
            jt.update("update inv_unit set is_bundle=1 FROM inv_unit INNER JOIN inv_unit_equip ON inv_unit.gkey = inv_unit_equip.unit_gkey and inv_unit_equip.eq_role='PAYLOAD'");
        } else if (databaseType.equals(DatabaseType.ORACLE)) {
            jt.update("UPDATE inv_unit a SET a.is_bundle=1 WHERE exists (SELECT b.unit_gkey FROM inv_unit_equip b WHERE a.gkey = b.unit_gkey AND b.eq_role='PAYLOAD')");
        } else {
            jt.update("update inv_unit a, inv_unit_equip b set a.is_bundle=1 where a.gkey = b.unit_gkey and b.eq_role='PAYLOAD'");
        }

        LOGGER.info("...successfully updated the value in the column");
    }
}
