/*
 * Runs the database purge bean for a user context, optionally setting the purge order first.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;

public interface IArchiveTestUtils {

	static void invokePurgeBean(UserContext inUserContext, String ...inOrder ) {
		ArgoDatabasePurgeBean purgeBean = (ArgoDatabasePurgeBean) Roastery.getBean("argoDatabasePurgeBean");
		// With no order strings the ordered list is not set, so the bean's current order applies.
		if (inOrder != null && inOrder.length > 0) {
			purgeBean.setOrderedList(inOrder);
		}
		purgeBean.purgeDatabaseWithoutJobContext(inUserContext, null, null);
	}
}
