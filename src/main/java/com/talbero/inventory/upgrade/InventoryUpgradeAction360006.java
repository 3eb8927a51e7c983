/*
 * Sets inv_wq.is_locked to the database's false value wherever it is NULL, provided the column
 * exists; exceptions are logged and registered in the returned collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction360006 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return 360006;
	}

	public MessageCollector upgradeTask() {
		LOGGER.info("upgradeTask: Updating is_locked flag in inv_wq to false if NULL ...");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		try {
			update();
		} catch (Exception e) {
			// Failures are logged and registered in the returned collector.
			LOGGER.error("upgradeTask: Problem in updating is_locked flag in inv_wq to false. " + e);
			mc.registerExceptions(e);
		}
		return mc;
	}

	private void update() {
		boolean columnExists = _dbHelper.columnExists("inv_wq", "is_locked");
		if (!columnExists) {
			LOGGER.error("...unable to set the default value, column is_locked doesn't exist");
			// A missing column is only logged, so the returned collector carries no failure.
			return;
		}

		JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
		// getBoolValueString supplies the false literal for the current database type, and the IS
		// NULL filter leaves rows that are already set untouched, so a second run changes nothing.
		jt.update("UPDATE inv_wq SET is_locked = " +  _dbHelper.getBoolValueString(Boolean.FALSE) + " WHERE is_locked IS NULL");

		LOGGER.info("...successfully updated is_locked");
	}

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction360006.class);
}
