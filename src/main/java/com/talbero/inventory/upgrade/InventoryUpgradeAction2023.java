/*
 * Fills the vent_unit column of inv_unit_reefer_records for build 2023, marking it 'PERCENTAGE' on
 * every row that has a vent value and NULL elsewhere. Only SQL Server and MySQL are handled; any
 * other type adds a failure message and touches nothing. Database errors are wrapped into the
 * returned collector rather than thrown.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction2023 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}
	
	public MessageCollector upgradeTask() {
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		
		if (_dbHelper != null) {
			LOGGER.info("InventoryUpgradeAction2023: Update Reefer Recording table to have 'PERCENTAGE' as vent unit");
			DatabaseType dbType = _dbHelper.databaseType();
			// For Oracle or any other type, this branch reports a failure in the collector, while
			// a missing helper skips all work without a message.
			if (!DatabaseType.SQLSERVER.equals(dbType) && !DatabaseType.MYSQL.equals(dbType)) {
				String message = "InventoryUpgradeAction2023: Problem Update Reefer Recording table to have 'PERCENTAGE' as vent unit. Unsupported db type: " + dbType;
				LOGGER.warn(message);
				messageCollector.appendMessage(BizFailure.create(message));
			} else {
				JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
				try {
					// set the vent unit to 'PERCENTAGE' wherever a vent value is present
					String tableName = "inv_unit_reefer_records";
					String newColName = "vent_unit";
					String ventColName = "vent";
					
					// first set new column to NULL
					String updateSql = "UPDATE " + tableName + " SET " + newColName + "= NULL";
					// Clearing every row first lets the next statement decide the whole column: a
					// row with vent 30 ends as 'PERCENTAGE', and one with NULL vent ends as NULL
					// even if vent_unit held a value before. Swapping the two statements would
					// wipe the marks just set.
					jt.update(updateSql);
					
					updateSql = "UPDATE " + tableName + " SET " + newColName + "= 'PERCENTAGE' WHERE " + ventColName + " IS NOT NULL";
					jt.update(updateSql);
					
				} catch (BadSqlGrammarException e) {
					messageCollector.appendMessage(BizFailure.wrap(e));
				}catch (Exception e) {
					LOGGER.warn("Problem updating reefer recording table for new vent schema: " + e);
					messageCollector.appendMessage(BizFailure.wrap(e));
				}
			}
		}
		
		return messageCollector;
	}

	private Integer _buildNumber = new Integer(2023);
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction2023.class);
}
