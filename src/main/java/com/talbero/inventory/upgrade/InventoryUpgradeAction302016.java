/*
 * Renames three old metafield override group ids to new ones in the config_metafield_override
 * table as the upgrade step for build 302016. upgradeTask runs the renames in order, each as one
 * SQL update on the inherited data source. A failure in any rename is logged and added to the
 * shared message collector, the remaining renames still run, and the collector is returned so the
 * caller can see the errors.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction302016 extends AbstractUpgradeAction {

    public static final String BEAN_ID = "inventoryUpgradeAction302016";

    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    public MessageCollector upgradeTask() {

        String upgradeAction = getClass().getSimpleName();
        LOGGER.warn("Starting " + upgradeAction);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        // Each rename catches its own exception, so a failure here does not stop the two that
        // follow.
        upgradeCfgMfOverrideGroupId(mc, "reefer", "unitReefer");
        upgradeCfgMfOverrideGroupId(mc, "routing", "unitRouting");
        upgradeCfgMfOverrideGroupId(mc, "other", "unitOther");

        LOGGER.warn(upgradeAction + " finished");
        return mc;
    }


    /**
     *  Update old group id in config_metafield_override table
     */
    public void upgradeCfgMfOverrideGroupId(MessageCollector inMc, String inOldGroupId, String inNewGroupId) {
        String upgradeAction = getClass().getSimpleName();
        LOGGER.warn("Starting update of " + inOldGroupId + " to " + inNewGroupId);

        try {
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
            // Arguments bind in order: the new id fills the set clause and the old id the where
            // clause, so a rerun matches no rows.
            jt.update("update config_metafield_override  set mfd_group_id = ? where mfd_group_id = ?", new Object[]{inNewGroupId, inOldGroupId});

        } catch (Exception e) {
            LOGGER.error("Upgrade failed to set " + e);
            CarinaUtils.getStackTrace(e);

            // Registering instead of rethrowing keeps the upgrade going and reports the failure
            // through the returned collector.
            inMc.registerExceptions(e);
        }
    }

    private final static Logger LOGGER = Logger.getLogger(InventoryUpgradeAction302016.class);
    private final static Integer BUILD_NUMBER = 302016;
}
