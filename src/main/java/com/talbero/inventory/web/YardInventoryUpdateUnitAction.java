package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.portal.IYardInventoryConstants;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * This class is to be covered for the following requirement
 * Requirement 1: An operator should be able to update the unit with remarks from inspection request
 *
 */
public class YardInventoryUpdateUnitAction implements IMobileAction, IYardInventoryConstants {

	public static final String BEAN_ID = "yardInventoryUpdateUnitAction";

	@Override
	@Nullable
	public MessageCollector executeAction(
			WebRequestContext inContext, String inPageId, List inVariformList,
			Map<String, FieldChanges> inProgramData, String inSrcButtonId) {

		//Fetch the selected Unit gkey from the local map in session
		Serializable gKey = (Serializable) N4MobileUtil.getLocalMapInUserSession("SELECTED_CONTAINER_GKEY");

		//Summon the field changes
		FieldChanges fields = new FieldChanges();

		//Get the value for unit remarks.
		Object remark = N4MobileUtil.getNewValueFromVarifom(inProgramData, "YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);

		//Apply the field against the property
		N4MobileUtil.applyField(fields, UnitField.UNIT_REMARK, remark, String.class);

		//Update operation on the Unit entity of the selected visit
		CrudOperation crud = new CrudOperation(null, 2, "Unit", fields, new Serializable[]{InventoryMobileUtil.getUnitGkey(inContext, gKey)});

		//Insantiate the business request
		BizRequest request = new BizRequest(inContext.getUserContext());

		//Add the update CRUD
		request.addCrudOperation(crud);

		//Execute the update against the UNIT
		// A response with errors goes back to the caller; success still gives null.
		MessageCollector response = CrudDelegate.executeBizRequest(request, "invUpdateInspectionData");
		return response.hasError() ? response : null;
	}
}
