/*
 * Renames three metafield group ids in config_metafield_override, mapping reefer, routing and
 * other to unitReefer, unitRouting and unitOther, with one JDBC update per pair. Each rename
 * catches its own exception and registers it in the shared collector, so a failed pair does not
 * stop the ones after it.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Update name of metafield group for existing reefer, routing and other config metafield overrides.
 *
 */
public class InventoryUpgradeAction302501 extends AbstractUpgradeAction {
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction302501.class);
	public static final String BEAN_ID = "inventoryUpgradeAction302501";
  private static final Integer BUILD_NUMBER = 302501;

  @Override
  public Integer getBuildNumber() {
    return BUILD_NUMBER;
  }

  @Override
  public MessageCollector upgradeTask() {
    String upgradeAction =  this.getClass().getSimpleName();
    LOGGER.warn("Starting "+upgradeAction);
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    // Order does not matter here, since no new id equals any old one.
    upgradeCfgMfOverrideGroupId(mc, "reefer", "unitReefer");
    upgradeCfgMfOverrideGroupId(mc, "routing", "unitRouting");
    upgradeCfgMfOverrideGroupId(mc, "other", "unitOther");

    LOGGER.warn( upgradeAction+" finished");
    return mc;
  }

  public void upgradeCfgMfOverrideGroupId(MessageCollector inMc, String inOldGroupId, String inNewGroupId) {

    LOGGER.warn("Starting update of "+inOldGroupId+" to "+inNewGroupId);
    try {
      JdbcTemplate jt =  new JdbcTemplate(_dbHelper.getDataSource());
      // Arguments follow the placeholder order: the new id is set where the column equals the old
      // id, and rows already carrying the new id are untouched.
      jt.update("update config_metafield_override  set mfd_group_id = ? where mfd_group_id = ?", new String[]{inNewGroupId, inOldGroupId});
    } catch ( Exception e ) {
      LOGGER.error( "Upgrade failed to set " + e);
      CarinaUtils.getStackTrace( e );
      inMc.registerExceptions( e );
    }
  }
}
