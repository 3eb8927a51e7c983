/*
 * Backfills inv_unit.grade_gkey from the equipment state row each unit points to, for units whose
 * visit_state is '1ACTIVE' or '2ADVISED' and whose grade is still null. upgradeTask obtains the
 * helper and builds a JdbcTemplate on its data source. It then calls update, which checks the
 * database type and the isUpgradeNeeded heuristic before issuing a single UPDATE. Any exception is
 * logged and ends up in the returned collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction360002 extends AbstractUpgradeAction {


	public Integer getBuildNumber() {
		return 360002;
	}

	public MessageCollector upgradeTask() {
		LogUtils.forceLogAtInfo(LOGGER, "Upgrade Services Action " + getBuildNumber() + " has begun");
		// This happens very early in the upgrade process, so the _dbHelper is not guaranteed to be there.
		_dbHelper = getDbHelper();
		// _jt is built here and shared by update and isUpgradeNeeded, so both must run after this
		// line.
		_jt = new JdbcTemplate(_dbHelper.getDataSource());

    	MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    	// Failures are logged and registered in the returned collector.
    	try {
            update();
    	} catch (Exception e) {
    		LOGGER.error("Upgrade Services Action " + getBuildNumber() + " failed: " + e.getMessage());
    		mc.registerExceptions(e);
    	}

		LogUtils.forceLogAtInfo(LOGGER, "Upgrade " + getBuildNumber() + " finished.");
		return mc;

	}

	private void update() {
		DatabaseType dbType = _dbHelper.databaseType();
		if (!dbType.equals(DatabaseType.SQLSERVER) &&
			!dbType.equals(DatabaseType.MYSQL) &&
			!dbType.equals(DatabaseType.ORACLE)) {
				LOGGER.error(String.format("...unsupported database type >%s<", dbType));
				// Other database types return here without throwing, so the returned collector
				// holds no failure for them.
				return;
		}

		if (isUpgradeNeeded()) {
			// The correlated subquery yields null when no inv_eq_state row matches eqs_gkey, so
			// such units keep a null grade.
			_jt.update("update inv_unit SET inv_unit.grade_gkey = (select inv_eq_state.grade_gkey from inv_eq_state where inv_unit.eqs_gkey = inv_eq_state.gkey) " +
					           "WHERE inv_unit.grade_gkey is null AND inv_unit.visit_state in ('1ACTIVE', '2ADVISED') ");
		}
		LogUtils.forceLogAtInfo(LOGGER, "...successfully updated unit grade_id");

	}

	private boolean isUpgradeNeeded() {
		long count_rows =	_jt.queryForLong("select count(gkey) from inv_unit where grade_gkey is not null");

		// simple heuristics - if >0 rows contain the grade_gkey, the upgrade was already done, so it is not needed
		return count_rows == 0;
	}

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction360002.class);
	private JdbcTemplate _jt;
}
