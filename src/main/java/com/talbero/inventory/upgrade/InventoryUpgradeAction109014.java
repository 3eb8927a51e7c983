/*
 * Moves the trucking-company reference of inv_ar_unit rows from bond_trucking_company into
 * bond_trucking_company_id, then drops the database constraint on the old column. It runs only
 * when the helper exists and the old column is still present, so a rerun after that column is gone
 * does nothing. The copy and the drop sit in separate try blocks, so a failed copy is recorded and
 * the drop is still attempted. Hibernate logging is held at WARN around both steps, and the
 * earlier level is put back afterwards.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction109014 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.warn("");
		LOGGER.warn("upgradeTask: storing NaturalKey for column bond_trucking_company_id ...");
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		String tableName = "inv_ar_unit";
		String columnName = "bond_trucking_company";
		if (_dbHelper != null && _dbHelper.columnExists(tableName, columnName)) {
			Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
			//First storing the natural key of the trucking company in bond_trucking_company_id.
			try {
				LOGGER.warn("upgradeTask: Setting NaturalKey started...");
				// The subquery reads bond_trucking_company before the same statement sets it to
				// NULL, because SQL evaluates SET expressions against the old row; a unit whose
				// value matches no ref_bizunit_scoped gkey gets a NULL id.
				String updateString = "UPDATE inv_ar_unit SET bond_trucking_company_id = (SELECT id FROM ref_bizunit_scoped WHERE gkey = bond_trucking_company), bond_trucking_company = NULL";
				JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
				jt.update(updateString);
				LOGGER.info("...successfully updated column");
			} catch (BadSqlGrammarException e) {
				LOGGER.warn(e);
				messageCollector.appendMessage(BizFailure.wrap(e));
			} catch (Exception upgradeException) {
				LOGGER.warn("upgradeTask: Problem in storing NaturalKey...");
				messageCollector.registerExceptions(upgradeException);
			} finally {
				LogUtils.setLogLevel("org.hibernate", prevLevel);
			}
			//...dropping key
			try {
				// Oracle and SQL Server need only the constraint drop; MySQL also drops the index
				// on the column, and any other database type skips this step.
				if (_dbHelper.databaseType() == DatabaseType.ORACLE || _dbHelper.databaseType() == DatabaseType.SQLSERVER) {
					_dbHelper.dropConstraintByColumnNames(tableName, new String[]{columnName});
				} else if (_dbHelper.databaseType() == DatabaseType.MYSQL) {
					_dbHelper.dropConstraintByColumnNames(tableName, new String[]{columnName});

			        _dbHelper.dropIndexIfExists(tableName, new String[]{columnName});
				}

			} catch (BadSqlGrammarException e) {
				LOGGER.warn(e);
				messageCollector.appendMessage(BizFailure.wrap(e));
			} catch (Exception e) {
				LOGGER.warn("Problem in droping the foreign key index for column bond_trucking_company (arRtgBondTruckingCompany) in inv_ar_unit (ArchiveUnit)" + e);
				messageCollector.appendMessage(BizFailure.wrap(e));
			}
			finally {
				LogUtils.setLogLevel("org.hibernate", prevLevel);
			}
		}
		return messageCollector;
	}

	private Integer _buildNumber = new Integer(109014);
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction109014.class);
}
