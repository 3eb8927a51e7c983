/*
 * Widens the owner_entity varchar column to 30 on inv_unit_equip_damages and, when the table and
 * column both exist, on inv_ar_unit_equip_damages, as the upgrade step for build 203017. Failures
 * are logged and registered in the returned collector instead of being thrown. The logger is held
 * at INFO during the run and its earlier level is restored in the finally block.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

public class InventoryUpgradeAction203017 extends AbstractUpgradeAction {
    private static final Integer BUILD_NUMBER = 203017;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction203017.class);

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        String tableName = "inv_ar_unit_equip_damages";
        String columnName = "owner_entity";
        try {
            // Only the second table is guarded by the existence checks; the first is altered
            // directly, so if it fails the second is never attempted.
            _dbHelper.alterVarcharColumnLength("inv_unit_equip_damages","owner_entity", 30);
            if (_dbHelper.tableExists(tableName) && _dbHelper.columnExists(tableName, columnName)) {
                _dbHelper.alterVarcharColumnLength(tableName, columnName, 30);
            }
        } catch (BadSqlGrammarException e) {
            LOGGER.error(e);
            messageCollector.registerExceptions(e);
        } catch (Exception e) {
            LOGGER.error("Problem in increase length of owner_entity column in inv_unit_equip_damages : " + e);
            messageCollector.registerExceptions(e);
        } finally {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }
}
