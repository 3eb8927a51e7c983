/*
 * Replaces the primary key of INV_MOVE_EVENT_UNIQUE on MOVE_KIND, UFV_GKEY and PLACED_TIME with a
 * key that also includes EVENT_TYPE_ID. upgradeTask stores the helper and the database type in
 * fields. dropAndRecreatePrimaryColumn then looks up the existing key, and only when one is found
 * it empties the table, makes EVENT_TYPE_ID not nullable, drops the old key and adds
 * pk_move_event_unique. The drop and add helpers choose per-database DDL from _dbType.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;

public class InventoryUpgradeAction360005 extends AbstractUpgradeAction {
	/**
	 * Set in upgradeTask; the DDL helpers read it, so they must not run before it is assigned.
	 */
	private DatabaseType _dbType;
	private String _tableName = "INV_MOVE_EVENT_UNIQUE";

	public Integer getBuildNumber() {
		return 360005;
	}

	public MessageCollector upgradeTask() {
		LogUtils.forceLogAtInfo(LOGGER, "Upgrade Services Action " + getBuildNumber() + " has begun");
		// This happens very early in the upgrade process, so the _dbHelper is not guaranteed to be there.
		_dbHelper = getDbHelper();
		_dbType = _dbHelper.databaseType();
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();

		if (_dbHelper != null) {
			try {
				dropAndRecreatePrimaryColumn();
			} catch (Exception e) {
				LOGGER.error("Upgrade Services Action " + getBuildNumber() + " failed: " + e.getMessage());
				mc.registerExceptions(e);
			}
		}
		return mc;
	}

	private void dropAndRecreatePrimaryColumn() {
		final String EVENT_TYPE_ID_COLUMN_NAME = "EVENT_TYPE_ID";
		//Get Primary key constraint name
		String primaryKey = _dbHelper.findPKConstraintNameByColumnNames(_tableName,
						new String[]{"MOVE_KIND", "UFV_GKEY", "PLACED_TIME"});
		LogUtils.forceLogAtInfo(LOGGER, "PrimaryKey Constraint :" + primaryKey);
		if (ArgoUtils.isNotEmpty(primaryKey)) {
			// Every row is deleted before the column and key changes, so no existing row can block
			// the NOT NULL change or the new key.
			_dbHelper.truncateTable(_tableName);
			// Make EVENT_TYPE_ID to not nullable for composite key
			if (_dbHelper.isColumnNullable(_tableName, EVENT_TYPE_ID_COLUMN_NAME)) {
				_dbHelper.makeColumnNotNullable(_tableName, EVENT_TYPE_ID_COLUMN_NAME, "NONE");
			}
			//Drop the existing primary constraint
			dropPrimaryKeyConstraint(primaryKey);
			//Add PK constraint with new composite key
			addPrimaryKeyConstraint("pk_move_event_unique", new String[]{"MOVE_KIND", "UFV_GKEY", "PLACED_TIME",
					"EVENT_TYPE_ID"});
		}

	}

	private void dropPrimaryKeyConstraint(String inPkConstraint) {
		if (DatabaseType.MYSQL.equals(_dbType)) {
			// MySQL drops the key by kind, so the constraint name that was looked up is not used
			// in this branch.
			_dbHelper.updateForObject("ALTER TABLE " + _tableName + " DROP PRIMARY KEY");
		} else {
			_dbHelper.updateForObject("ALTER TABLE " + _tableName + " DROP CONSTRAINT " + inPkConstraint);
		}
	}

	private void addPrimaryKeyConstraint(String inPkConstraint, String[] inColumnNames) {
		// The four columns become MOVE_KIND,UFV_GKEY,PLACED_TIME,EVENT_TYPE_ID inside the
		// parentheses.
		String pkColumns = String.join(",", inColumnNames);
		if (DatabaseType.MYSQL.equals(_dbType)) {
			_dbHelper.updateForObject("ALTER TABLE " + _tableName + " ADD PRIMARY KEY (" + pkColumns + ")");

		} else if ((DatabaseType.SQLSERVER.equals(_dbType))) {
			// SQL Server gets a named clustered key; MySQL above gets an unnamed key, and other
			// types a named key with no clustering clause.
			_dbHelper.updateForObject("ALTER TABLE " + _tableName + " ADD CONSTRAINT " + inPkConstraint +
									" PRIMARY KEY CLUSTERED (" + pkColumns + ")");
		} else {
			_dbHelper.updateForObject("ALTER TABLE " + _tableName + " ADD CONSTRAINT " + inPkConstraint + " " +
					"PRIMARY KEY (" + pkColumns + ")");
		}

	}
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction360005.class);
}
