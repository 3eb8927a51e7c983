/*
 * Does no upgrade work for build 380004: upgradeTask only logs a warning.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;

import org.apache.log4j.Logger;

public class InventoryUpgradeAction380004 extends AbstractUpgradeAction {

	private static final Integer BUILD_NUMBER = 380004;

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction380004.class);

	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	@Override
	public MessageCollector upgradeTask() {
		// Nothing to do
		LOGGER.warn("InventoryUpgradeAction380004 removed");
		// Returns null rather than an empty collector, so callers get no collector from this
		// build.
		return null;
	}
}
