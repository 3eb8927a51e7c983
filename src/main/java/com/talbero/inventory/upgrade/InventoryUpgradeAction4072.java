/*
 * Clears the value 'UNKNOWN' from dray_status on every inv_unit row by setting it to NULL, using
 * one plain JDBC update. Hibernate logging is held at WARN for the duration. It returns null when
 * no database helper is present, and otherwise returns a new collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction4072 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	@Nullable
	public MessageCollector upgradeTask() {
        LOGGER.info("Upgrade InventoryUpgradeAction4072 begin : update 'UNKNOWN' dray_status to NULL ");

		Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		// With no helper the level is restored by hand here, because this return is outside the
		// try/finally.
		if (null == _dbHelper) {
			LOGGER.error("upgradeTask: Unable to do upgrade with InventoryUpgradeAction4072. dbHelper not available.");
			LogUtils.setLogLevel("org.hibernate", prevLevel);
			return null;
		}
		DataSource ds = _dbHelper.getDataSource();
		JdbcTemplate jt = new JdbcTemplate(ds);
		try {
			LOGGER.warn("...begin update for 4072");
			// This statement has no catch block, so an SQL failure reaches the caller instead of
			// being added to the collector.
			jt.update("UPDATE inv_unit SET dray_status = NULL WHERE dray_status = 'UNKNOWN' ");
			LOGGER.warn("...end update for 4072");
       
		} finally {
			LogUtils.setLogLevel("org.hibernate", prevLevel);
		}
        // Nothing appends to the collector, so a successful run logs and returns it empty.
        LOGGER.info("Upgrade InventoryUpgradeAction4072 end : " + messageCollector);
		return messageCollector;
	}

	private Integer _buildNumber = new Integer(4072);

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction4072.class);

}
