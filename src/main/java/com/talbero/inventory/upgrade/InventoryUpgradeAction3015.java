/*
 * Placeholder upgrade step for build 3015. It does no work and returns a new, empty message
 * collector rather than null.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

/**
 * This action does nothing.
 */
public class InventoryUpgradeAction3015 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    public MessageCollector upgradeTask() {
        return MessageCollectorFactory.createMessageCollector();
    }
    private Integer _buildNumber  = new Integer(3015);

}
