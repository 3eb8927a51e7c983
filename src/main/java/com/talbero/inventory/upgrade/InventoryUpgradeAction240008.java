package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Upgrade step for build 240008 that sets inv_unit.is_bundle to 0 where it is NULL and the unit
 * has at least one inv_unit_equip row whose eq_role is not 'PAYLOAD'. The same rule is written as
 * a separate SQL statement for SQL Server, Oracle and MySQL. Any exception is logged and
 * registered in the returned collector.
 */
public class InventoryUpgradeAction240008 extends AbstractUpgradeAction {
    @Override
    public Integer getBuildNumber() {
        return 240008;
    }

    @Override
    public MessageCollector upgradeTask() {
        LOGGER.info("upgradeTask: Updating is_bundle field for all bundled units ...");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // A failure is logged and registered in the returned collector.
        try {
            update();
        } catch (Exception upgradeException) {
                LOGGER.error("upgradeTask: Problem in updating is_bundle field for all bundled units.", upgradeException);
                messageCollector.registerExceptions(upgradeException);
        }
        return messageCollector;
    }

    private void update() {
        DatabaseType databaseType;
        databaseType = _dbHelper.databaseType();
        // Only these three databases have a statement. Any other type logs an error and returns
        // normally, so the returned collector holds no error.
        if (!databaseType.equals(DatabaseType.SQLSERVER) && !databaseType.equals(DatabaseType.MYSQL) && !databaseType.equals(DatabaseType.ORACLE)) {
            LOGGER.error(String.format("...unsupported database type >%s<", databaseType));
            return;
        }
        // If the column is missing, the step logs and returns without touching data or adding a
        // message.
        boolean columnExist = _dbHelper.columnExists("inv_unit", "is_bundle");
        if (!columnExist) {
            LOGGER.error(String.format("...unable to set the default value, column >%s< doesn't exist", "is_bundle"));
            return;
        }
        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        if (databaseType.equals(DatabaseType.SQLSERVER)) {
            // SQL Server joins the two tables in UPDATE ... FROM. A unit whose only equip row has
            // role PAYLOAD keeps NULL, while a unit with one PAYLOAD row and one row of another
            // role gets 0.
            jt.update("update inv_unit set is_bundle=0 "
                    + "FROM inv_unit INNER JOIN inv_unit_equip ON inv_unit.gkey = inv_unit_equip.unit_gkey and "
                    + "inv_unit_equip.eq_role != 'PAYLOAD' and is_bundle IS NULL");
        } else if (databaseType.equals(DatabaseType.ORACLE)) {
            // Oracle has no UPDATE ... FROM join, so the same condition is written as a correlated
            // EXISTS subquery on the equip rows.
            jt.update("UPDATE inv_unit a SET a.is_bundle=0 "
                    +"WHERE exists (SELECT b.unit_gkey FROM inv_unit_equip b WHERE a.gkey = b.unit_gkey AND b.eq_role != 'PAYLOAD' AND is_bundle IS NULL)");

        } else {
            // MySQL uses its multi-table UPDATE form with the join condition in WHERE.
            jt.update("update inv_unit a, inv_unit_equip b set a.is_bundle=0 where a.gkey = b.unit_gkey and b.eq_role != 'PAYLOAD' and a.is_bundle IS NULL");
        }
        LOGGER.info("...successfully updated the value in the column");
    }

    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction240008.class);
}
