/*
 * Upgrade step for build 108011 that, when a database helper is present, passes a fresh collector
 * to buildIndexes and returns it; buildIndexes has no statements, so nothing is changed or
 * reported.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.jetbrains.annotations.NotNull;

public class InventoryUpgradeAction108011 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {

		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();


		if (_dbHelper != null) {
			buildIndexes(messageCollector);
		}

		return messageCollector;
	}

	private void buildIndexes(@NotNull MessageCollector inMessageCollector) {
	}

	private Integer _buildNumber = 108011;
}
