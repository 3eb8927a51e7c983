/*
 * Upgrade action for build 7008 whose task does no database work. Although marked @Nullable,
 * upgradeTask returns a newly created empty message collector, never null.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.jetbrains.annotations.Nullable;

public class InventoryUpgradeAction7008 extends AbstractUpgradeAction {

    @Override
	public Integer getBuildNumber() {
		return _buildNumber;
	}

    @Override
	@Nullable
	public MessageCollector upgradeTask() {
		return MessageCollectorFactory.createMessageCollector();
	}

	private Integer _buildNumber = new Integer(7008);
}
