/*
 * Widens the pin_nbr varchar column to 60 on inv_unit and, when that table and column are present,
 * on inv_ar_unit, as the upgrade step for build 203002. Any exception is logged and registered in
 * the returned collector instead of being thrown. The logger is forced to INFO for the run, and
 * its earlier level is restored in the finally block.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

public class InventoryUpgradeAction203002 extends AbstractUpgradeAction {
    private static final Integer BUILD_NUMBER = 203002;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction203002.class);

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        String tableName = "inv_ar_unit";
        String columnName = "pin_nbr";
        try {
            // inv_unit is altered with no existence check. inv_ar_unit is skipped unless both the
            // table and the column are found.
            _dbHelper.alterVarcharColumnLength("inv_unit","pin_nbr", 60);
            if (_dbHelper.tableExists(tableName) && _dbHelper.columnExists(tableName, columnName)) {
                _dbHelper.alterVarcharColumnLength(tableName, columnName, 60);
            }
        } catch (BadSqlGrammarException e) {
            LOGGER.error(e);
            messageCollector.registerExceptions(e);
        } catch (Exception e) {
            LOGGER.error("Problem in increase length of pin_nbr column in inv_unit : " + e);
            messageCollector.registerExceptions(e);
        } finally {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }
}
