/*
 * Changes inv_pools.admin_email on SQL Server and MySQL only, as the upgrade step for build 2062.
 * On any other database type the step does nothing and returns an empty collector.
 * getIncreaseLengthSql builds the dialect-specific ALTER statement, and upgradeTask runs it
 * through a JdbcTemplate. Any exception is wrapped as a BizFailure message in the returned
 * collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/*
 * Increases the length of inv_pools.admin_email to 255
 */
public class InventoryUpgradeAction2062 extends AbstractUpgradeAction {
	public Integer getBuildNumber() {
		return _buildNumber;
	}

	private Integer _buildNumber = new Integer(2062);
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction2062.class);

	@Nullable
	private String getIncreaseLengthSql(String inTableName, String inColName, int inNewLength, DatabaseType inDbType) {
		String sql = null;
				if (DatabaseType.SQLSERVER.equals(inDbType)) {
					sql = "ALTER TABLE " + inTableName + " ALTER COLUMN " + inColName + "  nvarchar (" + inNewLength+ ") NULL; ";
				} else if (DatabaseType.MYSQL.equals(inDbType)) {
					sql = "ALTER TABLE " + inTableName + " MODIFY COLUMN " + inColName + "  nvarchar (" + inNewLength+ ") NULL; ";
				}

		return sql;
	}

	public MessageCollector upgradeTask() {
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		DatabaseType dbType = getDbHelper().databaseType();
		// This check covers the same types getIncreaseLengthSql handles, so updateSql is never
		// null by the time it reaches jt.update.
		if (DatabaseType.SQLSERVER.equals(dbType) || DatabaseType.MYSQL.equals(dbType)) {
			LOGGER.info("Increasing length of inv_pools.admin_email SQL Server");
			JdbcTemplate jt = new JdbcTemplate(getDbHelper().getDataSource());
			
			try {
				
				String tableName = "inv_pools";
				//change length to 255
				String updateSql =	this.getIncreaseLengthSql(tableName, "admin_email",255, dbType);
					jt.update(updateSql);
				 		
			} catch (BadSqlGrammarException e) {
				messageCollector.appendMessage(BizFailure.wrap(e));
			} catch (Exception e) {
				LOGGER.warn("addIndex: Problem increasing index: " + e);
				messageCollector.appendMessage(BizFailure.wrap(e));
			}
		}
		return messageCollector;
	}

}
