/*
 * Upgrade step for build 2019 that changes nothing in the database; upgradeTask only returns a
 * newly created message collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

public class InventoryUpgradeAction2019 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber; 
	}

	public MessageCollector upgradeTask() {
		return MessageCollectorFactory.createMessageCollector();
	}

	private Integer _buildNumber = new Integer(2019);
}
