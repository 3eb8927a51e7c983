/*
 * Upgrade step for build 2073 that does no database work; upgradeTask returns a newly created
 * message collector with nothing added to it.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

public class InventoryUpgradeAction2073 extends
		AbstractUpgradeAction {
	
	private Integer _buildNumber = new Integer(2073);


		public Integer getBuildNumber() {
			return _buildNumber;
		}
    	
		public MessageCollector upgradeTask() {
			MessageCollector messageCollector = 
				MessageCollectorFactory.createMessageCollector();
		
			return messageCollector;
		}

}
