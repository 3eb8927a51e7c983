/*
 * Recomputes is_current_use on every inv_unit_equip row as the upgrade step for build 2035. All
 * rows are reset to 0, then rows belonging to a unit whose visit_state is '1ACTIVE' are set to 1.
 * Hibernate logging is lowered to WARN for the run and restored on both return paths. A CodeTimer
 * reports the elapsed time whether or not the update succeeded. A failure is logged and recorded
 * as a warning message.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction2035 extends AbstractUpgradeAction {

	private Integer _buildNumber = new Integer(2035);
	
	
	
	private static final Logger LOGGER = Logger
			.getLogger(InventoryUpgradeAction2035.class);

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	@Nullable
	public MessageCollector upgradeTask() {
		LOGGER.warn("upgradeTask: calculating current use flags in UnitEquipment");
		//suppress hibernate debugging
		final Level prevLevel = LogUtils.pushLogLevel("org.hibernate",
				Level.WARN);
		MessageCollector messageCollector = null;
		messageCollector = MessageCollectorFactory.createMessageCollector();

		// With no database helper the method returns null instead of a collector, after restoring
		// the Hibernate log level.
		if (null == _dbHelper) {
			LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
			LogUtils.setLogLevel("org.hibernate", prevLevel);
			return null;
		}

		DataSource ds = _dbHelper.getDataSource();

		JdbcTemplate jt = new JdbcTemplate(ds);
		
		CodeTimer ct = new CodeTimer(LOGGER,Level.WARN);

		try {
			initializeIsCurrentUse(jt);
		} catch (Exception e) {
			LOGGER.warn("upgradeTask: failed upgrade - " + e);
			// The exception itself is not stored. Only a generic upgrade-failure warning with no
			// parameters is appended.
			messageCollector.appendMessage(MessageLevel.WARNING,
					AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE,
					(String) null, null);
		}
		ct.report("finshed UnitEquipment update");
		LogUtils.setLogLevel("org.hibernate", prevLevel);
		return messageCollector;
	}

	/**
	 * The reset has to run first because the second statement only ever sets 1. Without the reset,
	 * equipment on units that are no longer '1ACTIVE' would keep an old value of 1.
	 */
	private void initializeIsCurrentUse(JdbcTemplate inJt) {
		// set all to 0
		inJt.update("UPDATE inv_unit_equip SET inv_unit_equip.is_current_use = 0");
		// SQL Server needs UPDATE ... FROM. Every other database gets the UPDATE ... WHERE ... IN
		// (subquery) form.
		if (_dbHelper.databaseType() == DatabaseType.SQLSERVER) {
			inJt
					.update("UPDATE inv_unit_equip SET inv_unit_equip.is_current_use = 1 "
							+ "FROM inv_unit_equip  INNER JOIN inv_unit ON inv_unit_equip.unit_gkey = inv_unit.gkey "
							+ "WHERE inv_unit.visit_state = '1ACTIVE'");
		} else {
			inJt
					.update("UPDATE inv_unit_equip SET is_current_use = 1 "
							+ "WHERE unit_gkey IN (SELECT inv_unit.gkey FROM inv_unit WHERE inv_unit.visit_state = '1ACTIVE')");
		}

	}
}
