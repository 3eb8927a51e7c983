/*
 * Widens column id of table inv_import_delivery_orders to 30 characters for build 7013 by
 * delegating to the db helper's alterVarcharColumnLength. The returned collector is always empty.
 * No exception is caught here, so a failure in the helper propagates out of upgradeTask.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class InventoryUpgradeAction7013 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }


    public MessageCollector upgradeTask() {

        LOGGER.warn("UpgradeAction7013 action is started");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        // Runs with no null check on _dbHelper and no try block.
        _dbHelper.alterVarcharColumnLength("inv_import_delivery_orders", "id", 30);

        LOGGER.warn("UpgradeAction7013 action is done");
        return messageCollector;
    }

    private Integer _buildNumber = new Integer(7013);
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction7013.class);
}
