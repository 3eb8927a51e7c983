/*
 * Upgrade action for build 65 whose task does no database work. upgradeTask only creates and
 * returns a new, empty message collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

public class InventoryUpgradeAction65 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

		return messageCollector;
	}

	private Integer _buildNumber = new Integer(65);
}
