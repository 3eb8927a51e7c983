package com.talbero.inventory.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.spatial.upgrade.SpatialUpgradeActionBase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is to increase the length of pos_locid and pos_name for locations.
 *
 * Runs InventoryUpgradeAction380027 again when inv_unit_fcy_visit.arrive_pos_locid is still shorter than 20.
 *
 */

public class InventoryUpgradeAction380032 extends SpatialUpgradeActionBase {

	private static final Integer BUILD_NUMBER = 380032;

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction380032.class);


	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	@Override
	public MessageCollector upgradeTask() {
		Level previousLevel = LOGGER.getLevel();
		LOGGER.setLevel(Level.INFO);
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		try {
			// The length of arrive_pos_locid marks whether 380027 took effect; below 20, the whole
			// action runs again.
			int colSize = _dbHelper.getVarcharTypeColumnSize("inv_unit_fcy_visit", "arrive_pos_locid");

			if (colSize < 20)
			{
				// It is fetched by BEAN_ID rather than constructed, and its collector is
				// returned.
				InventoryUpgradeAction380027 upgradeAction = (InventoryUpgradeAction380027) Roastery.getBean(InventoryUpgradeAction380027.BEAN_ID);
				mc = upgradeAction.upgradeTask();
			}
		} finally {
			LOGGER.setLevel(previousLevel);
		}

		return mc;
	}
}
