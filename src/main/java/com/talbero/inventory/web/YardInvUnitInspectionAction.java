package com.talbero.inventory.web;

import com.google.common.base.Joiner;
import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.portal.IYardInventoryConstants;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the inspection screens for the unit picked earlier, loading its data and service event
 * types from the gkey kept in the user session.
 */
public class YardInvUnitInspectionAction implements IMobileAction, IYardInventoryConstants {

	public static final String BEAN_ID = "yardInvUnitInspectionAction";

	@Nullable
	@Override
	public MessageCollector executeAction(
			WebRequestContext inContext, String inPageId, List inVariformList,
			Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
		//Register the inspection variforms to be displayed
		N4MobileUtil.getUserModel().getDisplayedVariforms().put("two", "MYI002,MYIFlexfields,MYInspButtons");
		/*Get the selected ufv Gkey from local map in user session
		*/
		Serializable gKey = (Serializable) N4MobileUtil.getLocalMapInUserSession("SELECTED_CONTAINER_GKEY");
		// Loads the unit's stored values into the program data after the inspection variforms are
		// registered, so those screens open filled in (with nothing left of the unit inspected before).
		InventoryMobileUtil.clearYardInspectionScreens(inProgramData);
		InventoryMobileUtil.populateProgramDataFromDB(inContext, gKey, inProgramData);
		//Set the variform ids into the displayed variforms of the mobile user model
		N4MobileUtil.getUserModel().getDisplayedVariforms().put("back", Joiner.on(",").join(inVariformList));
		N4MobileUtil.getUserModel().getDisplayedVariforms().put("goToBackPage", "TRUE");
		// Reuses the finder action's event type list so MYI002 offers the same service events as
		// after a single-unit search.
		IYardUnitsFinderAction populateEventIdHelper = (IYardUnitsFinderAction) inContext.getBean("yardUnitsFinderAction");
		populateEventIdHelper.createEventTypesCutomLOV(gKey, inProgramData, inContext);
		N4MobileUtil.setLocalMapInUserSession("queryButtonInvoker", "MYI002");
		return new BizResponse();
	}
}
