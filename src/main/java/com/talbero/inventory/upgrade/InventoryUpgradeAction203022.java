/*
 * Widens planner_ref to 20 on inv_hazard_items and inv_ar_hazard_items, as the upgrade step for
 * build 203022, logging any exception and registering it in the returned collector. The logger is
 * set to INFO for the run, and its earlier level is restored in the finally block.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

public class InventoryUpgradeAction203022 extends AbstractUpgradeAction {
    private static final Integer BUILD_NUMBER = 203022;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction203022.class);

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        try {
            // Neither table is checked for existence first. If the first alter throws, the second
            // is not attempted.
            _dbHelper.alterVarcharColumnLength("inv_hazard_items","planner_ref", 20);
            _dbHelper.alterVarcharColumnLength("inv_ar_hazard_items","planner_ref", 20);
        } catch (BadSqlGrammarException e) {
            LOGGER.error(e);
            messageCollector.registerExceptions(e);
        } catch (Exception e) {
            LOGGER.error("Problem in increase length of planner_ref column in inv_hazard_items/inv_ar_hazard_items : " + e);
            messageCollector.registerExceptions(e);
        } finally {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }

}
