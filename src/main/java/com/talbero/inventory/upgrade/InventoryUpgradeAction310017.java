/*
 * Makes the eq_id and is_folded columns of inv_ar_unit nullable through the database helper, with
 * org.hibernate logging at DEBUG while the columns change.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class InventoryUpgradeAction310017 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    public MessageCollector upgradeTask() {
        LOGGER.info("Upgrade InventoryUpgradeAction310017 begin : Make ArchiveUnit's columns arUnitEquipmentId(eq_id), arUnitIsFolded(is_folded) nullable");
        // Hibernate logging is raised to DEBUG for the column changes and set back to the previous
        // level after them, also when one fails.
        Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.DEBUG);

        final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
        LOGGER.warn("...begin alter table for " + getBuildNumber());
        // The columns are altered one after the other without a catch. If the first fails, the
        // second is not attempted, and the exception leaves upgradeTask after the log level is
        // restored.
        _dbHelper.makeColumnNullable("inv_ar_unit", "eq_id");
        _dbHelper.makeColumnNullable("inv_ar_unit", "is_folded");
        LOGGER.warn("...end for " + getBuildNumber());
        } finally {
            LogUtils.setLogLevel("org.hibernate", prevLevel);
        }
        LOGGER.info("Upgrade InventoryUpgradeAction310017 end : " + messageCollector);
        return messageCollector;
    }

    /**
     * Build number returned by getBuildNumber and written into the log lines.
     */
    private Integer _buildNumber = new Integer(310017);
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction310017.class);
}
