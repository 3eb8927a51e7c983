/*
 * Registers geometry metadata for position-anchor columns as the upgrade step for build 203020. It
 * covers nine table and column pairs across inv_unit_fcy_visit, inv_wi, inv_move_event and their
 * inv_ar_ tables. The work is delegated to createGeometryMetadataIfNeeded from the spatial base
 * class, which is called once per pair. An exception is logged and registered in the returned
 * collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Creates the geometry metadata for the POS_ANCHOR columns of the inventory tables.
 */

public class InventoryUpgradeAction203020 extends SpatialUpgradeActionBase {
    private static final Integer BUILD_NUMBER = 203020;
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction203020.class);
    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {
        final Level prevLevel = LOGGER.getLevel();
        MessageCollector messageCollector = null;
        messageCollector = MessageCollectorFactory.createMessageCollector();
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("Upgrade InventoryUpgradeAction203020 begin");

        // Without a database helper the method returns null rather than a collector, so callers
        // must handle a null result.
        if (null == _dbHelper) {
            LOGGER.error("InventoryUpgradeAction203020 upgradeTask: Unable to do upgrade. dbHelper not available.");
            return null;
        }

        // The calls run in order inside one try block. An exception on one pair skips every pair
        // after it, and pairs already handled are not undone.
        try {
            createGeometryMetadataIfNeeded("inv_unit_fcy_visit", "arrive_pos_anchor");

            createGeometryMetadataIfNeeded("inv_unit_fcy_visit", "last_pos_anchor");

            createGeometryMetadataIfNeeded("inv_ar_unit_fcy_visit", "arrive_pos_anchor");

            createGeometryMetadataIfNeeded("inv_ar_unit_fcy_visit", "last_pos_anchor");

            createGeometryMetadataIfNeeded("inv_wi", "pos_anchor");

            createGeometryMetadataIfNeeded("inv_move_event", "fm_pos_anchor");

            createGeometryMetadataIfNeeded("inv_move_event", "to_pos_anchor");

            createGeometryMetadataIfNeeded("inv_ar_move_event", "fm_pos_anchor");

            createGeometryMetadataIfNeeded("inv_ar_move_event", "to_pos_anchor");

            LOGGER.info("Upgrade InventoryUpgradeAction203020 end");
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask for action InventoryUpgradeAction203020: failed upgrade - " + upgradeException.getMessage());
            messageCollector.registerExceptions(upgradeException);
        } finally {
            LOGGER.setLevel(prevLevel);
        }

        return messageCollector;
    }


}
