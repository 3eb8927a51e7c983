/*
 * Upgrade step for build 202014 that runs an empty callback in a transaction under the system user
 * context and returns the collector that PersistenceTemplate.invoke produces. Hibernate logging is
 * lowered to WARN first. Because the return sits inside the try, the finally block restores the
 * previous level even when invoke throws.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class InventoryUpgradeAction202014 extends AbstractUpgradeAction {

	public Integer getBuildNumber() {
		return _buildNumber;
	}

	public MessageCollector upgradeTask() {
		LOGGER.warn("");
		LOGGER.warn("upgradeTask: Updating the default value to the Accessory Equipment Number field ...");
		Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
		try {
		LOGGER.info("Upgrade 202014 begin : ");

		PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		// The collector comes from invoke rather than from the factory, so the caller sees
		// whatever the template records for this transaction.
		MessageCollector inmessageCollector = cb.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				
			}
		});
		return inmessageCollector;
		} finally {
			LogUtils.setLogLevel("org.hibernate", prevLevel);
		}
	}
	private Integer _buildNumber = new Integer(202014);
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction202014.class);

}
