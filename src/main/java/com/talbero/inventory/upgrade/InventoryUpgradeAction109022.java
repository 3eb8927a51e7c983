package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.jdbc.BadSqlGrammarException;

public class InventoryUpgradeAction109022 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	/**
	 * Widens inv_unit.customs_id to 50 characters. Failures are logged and registered in the
	 * returned collector. The finally block restores the previous level on every path.
	 */
	public MessageCollector upgradeTask() {
		//Upgrade customs_id to VarChar 50 in inv_unit
		Level previousLevel = LOGGER.getLevel();
		LOGGER.setLevel(Level.INFO);

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		try {
			_dbHelper.alterVarcharColumnLength("inv_unit", "customs_id", 50);
		} catch (BadSqlGrammarException e) {
			LOGGER.error(e);
			messageCollector.registerExceptions(e);
		} catch (Exception e) {
			LOGGER.error("Problem in increase length of customs_id column in inv_unit : " + e);
			messageCollector.registerExceptions(e);
		} finally {
			LOGGER.setLevel(previousLevel);
		}
		return messageCollector;
	}

	private static final Integer BUILD_NUMBER = Integer.valueOf(109022);
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction109022.class);
}
