/*
 * Removes the database constraint tied to the id column of inv_import_delivery_orders for build
 * 108007. On MySQL an index over that column is dropped instead, through the helper's if-exists
 * call; on every other database type the helper drops constraints matched by column name. The work
 * runs only when _dbHelper is set, and any failure is wrapped into the returned collector rather
 * than thrown.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

/**
 * Drops the constraint (or, on MySQL, the index) on the id column of inv_import_delivery_orders.
 */
public class InventoryUpgradeAction108007 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		if (_dbHelper != null) {
			try {
				String tableName = "inv_import_delivery_orders";
				String columnName = "id";
				// On MySQL use the drop index option instead of dropping the constraint.
				if(_dbHelper.isDatabaseType(DatabaseType.MYSQL)){
					_dbHelper.dropIndexIfExists("inv_import_delivery_orders", new String[]{columnName});					
				} else {
					_dbHelper.dropConstraintByColumnNames(tableName, new String[]{columnName});
				}
			} catch (BadSqlGrammarException e) {
				// SQL grammar errors are recorded without a log line, while other exceptions below
				// also get a warning.
				messageCollector.appendMessage(BizFailure.wrap(e));
			} catch (Exception e) {
				LOGGER.warn("Problem updating inv_import_delivery_orders table : " + e);
				messageCollector.appendMessage(BizFailure.wrap(e));
			}
		}
		return messageCollector;
	}

	private Integer _buildNumber = new Integer(108007);
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction108007.class);
}
