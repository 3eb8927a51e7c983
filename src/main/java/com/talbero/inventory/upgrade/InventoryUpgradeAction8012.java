/*
 * Marks build 8012 in the upgrade sequence. upgradeTask returns a new, empty message collector
 * with no database work, whether or not a db helper is set.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

public class InventoryUpgradeAction8012 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }


    public MessageCollector upgradeTask() {

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        if (_dbHelper != null) {
        }

        return messageCollector;
    }


    /**
     * Returned by getBuildNumber to tie this action to build 8012.
     */
    private Integer _buildNumber = 8012;

}
