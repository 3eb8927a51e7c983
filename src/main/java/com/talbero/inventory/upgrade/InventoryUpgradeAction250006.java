package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

/**
 * Upgrade step for build 250006 that converts inv_wi.move_number from a long column to a double
 * through the database helper. Any failure is logged and registered in the returned collector, and
 * the logger is raised to INFO for the step and reset in finally.
 */
public class InventoryUpgradeAction250006 extends AbstractUpgradeAction {
    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {

        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Errors are logged and registered in the returned collector, and the logger level is
        // restored in finally.
        try {
            // The column type conversion is delegated entirely to the helper's alterLongToDouble.
            _dbHelper.alterLongToDouble("inv_wi", "move_number");
        } catch (BadSqlGrammarException e) {
            LOGGER.error(e);
            messageCollector.registerExceptions(e);
        } catch (Exception e) {
            LOGGER.error("Problem in changing the inv_wi move_number field to double : " + e);
            messageCollector.registerExceptions(e);
        }  finally {
            LOGGER.setLevel(previousLevel);
        }
        return messageCollector;
    }

    private static final Integer BUILD_NUMBER = 250006;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction250006.class );



}
