/*
 * Sets two config_settings rows, selected by cfg_id, to 'PRIMARY' with plain JDBC updates, after
 * clearing the config provider's cached values for the two billing storage keys. Any exception
 * from the updates is registered in the returned message collector instead of being thrown.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryConfig;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Upgrade action class that sets the billing storage config settings to PRIMARY.
 *
 */
public class InventoryUpgradeAction310015 extends AbstractUpgradeAction {

	private static final Integer BUILD_NUMBER = 310015;

	public static final String BEAN_ID = "inventoryUpgradeAction310015";

	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	public MessageCollector upgradeTask() {
		// The current level is saved so that it can be put back after the INFO messages have been
		// logged.
		Level previousLevel = LOGGER.getLevel();
		LOGGER.setLevel(Level.INFO);
		ConfigProvider configProvider = (ConfigProvider)Roastery.getBean("configProvider");
		LOGGER.info("clear BILLING_CREATE_STORAGE and BILLING_CREATE_LINE_STORAGE setting from cache");
		// The cached entries are dropped so that later reads of these keys are not answered from
		// stale cached values.
		configProvider.clearCachedValues(InventoryConfig.BILLING_CREATE_STORAGE);
		configProvider.clearCachedValues(InventoryConfig.BILLING_CREATE_LINE_STORAGE);

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		// If the second update fails, the first has already run. The exception goes into the
		// collector, which is returned.
		try {
			JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
			jt.execute("update config_settings set cnfig_value = 'PRIMARY' where cfg_id='INVBILLING002'");
			jt.execute("update config_settings set cnfig_value = 'PRIMARY' where cfg_id='INVBILLING016'");
		} catch (Exception upgradeException) {
			LOGGER.error("upgradeTask: Problem in InventoryUpgradeAction310015 while executing the trim function." + CarinaUtils.getCompactStackTrace(upgradeException));
			messageCollector.registerExceptions(upgradeException);
		}
		LOGGER.setLevel(previousLevel);
		return messageCollector;
	}

	private final static Logger LOGGER = Logger.getLogger(InventoryUpgradeAction310015.class);
}
