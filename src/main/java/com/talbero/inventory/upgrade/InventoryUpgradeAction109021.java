/*
 * Fills NULL hazard number type columns with 'UN' for build 109021, in
 * inv_hazard_items.hzrdi_nbr_type and ref_imdg_goods.firecode_nbr_type. upgradeTask calls
 * upgradeAction once per table inside a single try. An exception in the first call therefore skips
 * the second and is registered in the returned collector. Hibernate logging is held at WARN for
 * the duration and restored in finally.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction109021 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.warn("");
		LOGGER.warn("upgradeTask: Updating the default value to the Hazard Number Type field ...");
		Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		//First updating the value to column.
		try {
			upgradeAction("inv_hazard_items", "hzrdi_nbr_type");
			upgradeAction("ref_imdg_goods", "firecode_nbr_type");
		} catch (Exception upgradeException) {
			LOGGER.warn("upgradeTask: Problem in updating the default value to the HazardNumberType column...");
			messageCollector.registerExceptions(upgradeException);
		} finally {
			LogUtils.setLogLevel("org.hibernate", prevLevel);
		}
		return messageCollector;
	}

	public void upgradeAction(String inTableName, String inColumnName) {
		boolean columnExist;
		DatabaseType databaseType = _dbHelper.databaseType();
		// Only SQL Server, MySQL and Oracle are handled; other types log an error and return
		// without adding anything to the collector.
		if (databaseType == DatabaseType.SQLSERVER || databaseType == DatabaseType.MYSQL || databaseType == DatabaseType.ORACLE) {
			columnExist = _dbHelper.columnExists(inTableName, inColumnName);
		} else {
			LOGGER.error(String.format("...unsupported database type >%s<", databaseType));
			return;
		}
		// A missing column is skipped quietly, so the step can run on schemas that lack either
		// column.
		if(!columnExist) {
			return;
		}
		LOGGER.warn("upgradeTask: Updating the default value to the Hazard number Type field...");
		// Only NULL cells change: a row holding NULL becomes 'UN', while a row that already has a
		// value keeps it.
		String updateString = "UPDATE " + inTableName + " SET " + inColumnName + " = 'UN' where " + inColumnName +" is NULL";
		JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
		jt.update(updateString);
		LOGGER.info("...successfully updated the value in the column");
	}

	private Integer _buildNumber = new Integer(109021);
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction109021.class);
}
