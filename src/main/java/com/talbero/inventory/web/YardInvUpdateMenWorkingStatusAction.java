/*
 * Sets or clears the men-working status of a grounded yard position from the mobile screen. The
 * pressed button picks an action code, the position comes from the program data, and the inventory
 * business facade applies the change. The men-working label is then set to the pressed button's
 * short name, but only when the facade reported no error.
 */
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.metafields.MetafieldPresentationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.portal.IYardInventoryConstants;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * This class is to be covered for the following requirements
 * Requirement 1 : An operator should be able to set the grounded position men working status
 * Requirement 2: An operator should be able to remove the grounded position men working status
 *
 */


public class YardInvUpdateMenWorkingStatusAction implements IMobileAction, IYardInventoryConstants {


	public static final String BEAN_ID = "yardInvUpdateMenWorkingStatusAction";

	@Nullable
	@Override
	public MessageCollector executeAction(
			WebRequestContext inContext, String inPageId, List inVariformList,
			Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

		// Every path returns this collector: empty for an unknown button, otherwise holding
		// whatever the facade registered.
		MessageCollector msgCollector = MessageCollectorFactory.createMessageCollector();
		String action;
		String userMessageStatusText;

		// The position is read before the button check, so it is fetched even when no update
		// follows.
		String pos = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVGroundedPosition", InventoryMobileGuiMetafield.YINV_POS);

		// "setMen" and "clearMen" are the action codes handed to the facade; the button's short
		// name is kept as the text shown afterwards.
		if ("yinvSetMenWorkingStatusButton".equals(inSrcButtonId)) {

			action = "setMen";
			userMessageStatusText = MetafieldPresentationUtils.getFieldShortName(inContext, InventoryMobileGuiMetafield.YINV_SET_MEN_WORKING_STATUS_BUTTON);

		} else if ("yinvRemoveMenWorkingStatusButton".equals(inSrcButtonId)) {

			action = "clearMen";
			userMessageStatusText = MetafieldPresentationUtils.getFieldShortName(inContext, InventoryMobileGuiMetafield.YINV_REMOVE_MEN_WORKING_STATUS_BUTTON);

		} else {
			// Any other source button ends here without calling the facade.
			return msgCollector;
		}

		IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
		invBizFacade.updateMenWorkingInXPS(inContext.getUserContext(), msgCollector, pos, action);

		// On error the label keeps its old text and the errors go back in the collector.
		if (!msgCollector.hasError()) {
			N4MobileUtil.setFieldChangeIntoVarifom(inProgramData, "YINVGroundedPos", InventoryMobileGuiMetafield.YINV_MEN_WORKING_LABEL, userMessageStatusText);
		}
		return msgCollector;
	}
}
