/*
 * Fills the yard column of inv_ufv_ags from inv_unit_yrd_visit for rows whose yard is null or 0,
 * using a statement chosen per database type. upgradeTask runs the bulk statement once through
 * update(). The public update(JdbcTemplate, Serializable) runs the same statement narrowed to one
 * ufv_gkey, using a template the caller supplies. On Postgres nothing runs, and a failure message
 * goes into the collector instead.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.time.CodeTimer;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction360003 extends AbstractUpgradeAction {
	public static final String BEAN_ID = "inventoryUpgradeAction360003";

	@Override
	public Integer getBuildNumber() {
		return 360003;
	}

	private final CodeTimer _codeTimer = new CodeTimer(LOGGER, Level.WARN);

	public MessageCollector upgradeTask() {
		LogUtils.forceLogAtInfo(LOGGER, "Upgrade Inventory Action " + getBuildNumber() + " has begun");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		DatabaseType databaseType = _dbHelper.databaseType();
		boolean isPostgres 	= (((Object) databaseType).equals(DatabaseType.POSTGRES));
		if (isPostgres) {
			mc.appendMessage(BizFailure.create("postgres database cannot be updated from 3.6"));
		} else {
			try {
				_codeTimer.report("BEGIN test: " + getBuildNumber());
				update();
				_codeTimer.report("End test: " + getBuildNumber());
			} catch (Exception e) {
				LOGGER.error("Upgrade Inventory Action " + getBuildNumber() + " failed: " + e.getMessage());
				mc.registerExceptions(e);
			}
			LogUtils.forceLogAtInfo(LOGGER, "Upgrade " + getBuildNumber() + " finished.");
		}
		return mc;
	}

	private void update() {
		// Building the SQL has a side effect on Oracle: the yard column is added first if it is
		// missing.
		String ufvSql = updateUfvArgsYardSql();
		_dbHelper.jtUpdate(ufvSql);
		LogUtils.forceLogAtInfo(LOGGER, "...successfully updated ufvAllocationGroup yard..");
	}

	private String updateUfvArgsYardSql() {
		String sql;

		if (((Object) _dbHelper.databaseType()).equals(DatabaseType.SQLSERVER)) {
			// Row_Number partitioned by ufv_gkey numbers each unit's joined yard visits, and the
			// ON clause keeps only rid=1, so each target row is matched by at most one source row.
			sql = "MERGE INTO " + "inv_ufv_ags" + " trg USING ( \n" +
					"SELECT Row_Number() Over (partition by t1.ufv_gkey Order by t1.ufv_gkey asc) AS rid, \n" +
					"t2.yrd_gkey ,t1.ufv_gkey \n" +
					"FROM " + "inv_ufv_ags" + " t1 JOIN inv_unit_yrd_visit t2 ON t1.ufv_gkey = t2.ufv_gkey \n" +
					"WHERE (t1.yard is NULL or t1.yard = 0) " +
					" ) src \n" +
					"ON ( src.rid=1 and src.ufv_gkey=trg.ufv_gkey) \n" +
					"WHEN MATCHED THEN UPDATE SET trg.yard = yrd_gkey; ";
		} else if (((Object) _dbHelper.databaseType()).equals(DatabaseType.ORACLE)) {
			// The column is added NOT NULL with DEFAULT 0, so existing rows start at 0 and meet
			// the yard = 0 condition of the MERGE below.
			if (!_dbHelper.columnExists("inv_ufv_ags", "yard")) {
				_dbHelper.execute("ALTER TABLE inv_ufv_ags ADD (yard NUMBER(19,0) DEFAULT 0 NOT NULL)");
			}
			// Grouping by rowid with MAX picks one yard per row: a row joined to visits with
			// yrd_gkey 7 and 9 gets 9.
			sql = "MERGE INTO " + "inv_ufv_ags" + " trg USING (" +
					"SELECT  t1.rowid AS rid, MAX(t2.yrd_gkey) AS yrd_gkey\n" +
					"FROM " + "inv_ufv_ags" + " t1 JOIN inv_unit_yrd_visit t2 ON t1.ufv_gkey = t2.ufv_gkey\n" + "WHERE (t1.yard is NULL or t1.yard = 0) GROUP BY t1.rowid ) src ON (trg" +
					".rowid = src.rid) WHEN MATCHED THEN UPDATE\n" +
					"SET trg.yard = yrd_gkey ";

		} else {
			// Any other database type gets a multi-table UPDATE with an inner join, so rows with
			// no matching yard visit are left untouched.
			sql = "update " + "inv_ufv_ags" + " inner join inv_unit_yrd_visit on inv_unit_yrd_visit.ufv_gkey=inv_ufv_ags.ufv_gkey \n" +
					"set inv_ufv_ags.yard = inv_unit_yrd_visit.yrd_gkey where (inv_ufv_ags.yard is null or inv_ufv_ags.yard = 0) ";
		}
		return sql;
	}

	/**
	 * Adds an AND on one ufv_gkey to the yard condition of the bulk statement; the gkey is its
	 * one parameter.
	 */
	private String updateOneUfvArgsYardSql() {
		String sql = updateUfvArgsYardSql();
		// Both MERGE forms contain the text 't1.yard = 0)', so the per-unit filter lands inside
		// the source query's WHERE. The plain UPDATE ends with its WHERE clause, so there the
		// filter is simply appended.
		if (sql.startsWith("MERGE")) {
			return sql.replace("t1.yard = 0)", "t1.yard = 0) and t1.ufv_gkey = ?");
		}
		sql += " and inv_ufv_ags.ufv_gkey = ?";
		return sql;
	}

	public void update(JdbcTemplate inJt, Serializable inUfvGkey) {
		String sql = updateOneUfvArgsYardSql();
		// The gkey is bound to the single placeholder that updateOneUfvArgsYardSql added.
		inJt.update(sql, new Object[]{inUfvGkey});
	}


	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction360003.class);
	private JdbcTemplate _jt;
}
