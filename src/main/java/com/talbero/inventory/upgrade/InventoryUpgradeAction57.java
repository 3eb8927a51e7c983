/*
 * Backfills transit_state on inv_unit_fcy_visit with six ordered SQL updates. The first three map
 * visit_state values directly, and the last three fill the remaining nulls from the load and in
 * timestamps. Hibernate logging is held at WARN. A missing helper returns null. Any exception
 * becomes one warning in the collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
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

public class InventoryUpgradeAction57 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	@Nullable
	public MessageCollector upgradeTask() {

		LOGGER.warn("upgradeTask: calculating denormalized damage and hazard status");

		Level   prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		// With no helper the log level is restored first and null is returned in place of a
		// collector.
		if (null == _dbHelper) {
			LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
			LogUtils.setLogLevel("org.hibernate", prevLevel);
			return null;
		}
		DataSource ds = _dbHelper.getDataSource();
		JdbcTemplate jt = new JdbcTemplate(ds);
		try {
        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
            initializeTransitState(jt);
        ct.report("set transit state");
        } catch (Exception e) {
        LOGGER.warn("upgradeTask: failed upgrade - " + e);
        messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
		}

		LogUtils.setLogLevel("org.hibernate", prevLevel);
		return messageCollector;
	}


	/**
	 * Order decides precedence, because the later updates touch only rows still null. A row with
	 * visit_state '3DEPARTED' and a time_load gets S70_DEPARTED. A row with another state,
	 * time_load set and time_in set gets S60_LOADED. One with only time_in gets S40_YARD.
	 */
	private void initializeTransitState(JdbcTemplate inJt) {
		inJt.update("UPDATE inv_unit_fcy_visit SET transit_state='S10_ADVISED' WHERE visit_state='2ADVISED'");
		inJt.update("UPDATE inv_unit_fcy_visit SET transit_state='S70_DEPARTED' WHERE visit_state='3DEPARTED'");
		inJt.update("UPDATE inv_unit_fcy_visit SET transit_state='S99_RETIRED' WHERE visit_state='4RETIRED'");
		inJt.update("UPDATE inv_unit_fcy_visit SET transit_state='S60_LOADED' WHERE transit_state IS NULL and time_load IS NOT NULL");
		inJt.update("UPDATE inv_unit_fcy_visit SET transit_state='S40_YARD' WHERE transit_state IS NULL and time_in IS NOT NULL");
		// Catch-all for rows that matched no earlier rule. Once this runs, no row that was null
		// before this step is left null.
		inJt.update("UPDATE inv_unit_fcy_visit SET transit_state='S20_INBOUND' WHERE transit_state IS NULL");
	}



	private Integer _buildNumber = new Integer(57);

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction57.class);

}
