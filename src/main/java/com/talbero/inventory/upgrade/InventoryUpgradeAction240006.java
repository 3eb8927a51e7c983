/*
 * Runs the build 240006 upgrade by passing one shared message collector to two
 * IArgoUpgradeActionLogic objects, InventoryUpgradeAction240006WiLogic first and
 * InventoryUpgradeAction240006WqLogic second. Messages they record, and any exception they throw,
 * end up in that collector. An error line is logged when the collector holds an error.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.upgrade.actions.IArgoUpgradeActionLogic;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class InventoryUpgradeAction240006 extends AbstractUpgradeAction {

    private Integer _buildNumber = 240006;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction240006.class);

    @NotNull
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    public MessageCollector upgradeTask() {
        final Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);
        final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            doUpgrade(messageCollector);
        } catch(Exception exception) {
            messageCollector.registerExceptions(exception);
        }
        if(messageCollector.hasError()) {
            LOGGER.error("upgrade failed");
        }

        // The level is restored outside a finally block. This line is still reached after a
        // failure because exceptions from doUpgrade are caught above.
        LOGGER.setLevel(previousLevel);
        return messageCollector;
    }

    private void doUpgrade(@NotNull MessageCollector inOutMessageCollector) {
        IArgoUpgradeActionLogic[] argoUpgradeActionLogicArray = new IArgoUpgradeActionLogic[] {
                new InventoryUpgradeAction240006WiLogic(),
                new InventoryUpgradeAction240006WqLogic()
        };
        // An exception from the first logic stops the loop, so the second logic is skipped.
        for(IArgoUpgradeActionLogic argoUpgradeActionLogic : argoUpgradeActionLogicArray) {
            argoUpgradeActionLogic.upgrade(inOutMessageCollector);
        }
    }
}
