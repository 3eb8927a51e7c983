/*
 * Marks build 8014 in the upgrade sequence. upgradeTask makes no database changes and always
 * returns a new, empty message collector. getBuildNumber reports the build from _buildNumber.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.jetbrains.annotations.NotNull;

public class InventoryUpgradeAction8014 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }


    public MessageCollector upgradeTask() {

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        return messageCollector;
    }

    private void buildIndexes(@NotNull MessageCollector inMessageCollector) {
    }


    /**
     * Value returned by getBuildNumber for this action, 8014.
     */
    private Integer _buildNumber = 8014;

}
