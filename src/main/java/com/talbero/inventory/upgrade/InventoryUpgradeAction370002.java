/*
 * Drops the foreign key constraints on the arrive_pos_bin and last_pos_bin columns of
 * inv_ar_unit_fcy_visit through the inherited assertDropFkConstraint, then returns the collector
 * it passed in.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.jetbrains.annotations.Nullable;

public class InventoryUpgradeAction370002 extends AbstractUpgradeAction {
	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	@Nullable
	@Override
	public MessageCollector upgradeTask() {
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		//Drop the fk constraints on the position bin columns
		assertDropFkConstraint(mc, TABLE_NAME, new String[] {"arrive_pos_bin"});
		// Each column gets its own call, and the same collector is passed to both.
		assertDropFkConstraint(mc, TABLE_NAME, new String[] {"last_pos_bin"});
		return mc;
	}

	private static final Integer BUILD_NUMBER = 370002;
	private static final String TABLE_NAME = "inv_ar_unit_fcy_visit";
}
