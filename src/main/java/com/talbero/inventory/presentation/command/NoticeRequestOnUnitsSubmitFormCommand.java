/*
 * Creates a notice request for the units whose keys the form controller holds, through the
 * inventory facade, with the response passed in as the place to report. Any exception from the
 * facade is registered on the response instead of thrown. The before and after submit hooks only
 * call the parent.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;

/**
 * Handles submitting a notice request for units.
 */
public class NoticeRequestOnUnitsSubmitFormCommand extends AbstractNoticeRequestSubmitFormCommand {

	@Override
	public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

		IInventoryBizFacade inventoryFacade = (IInventoryBizFacade) PortalApplicationContext
				.getBean("inventoryBizFacade");
		final BizResponse response = new BizResponse();
		try {
			// The unit keys come from the form's primary keys, not from inEntityGkey, so one
			// submit covers every unit the form was opened for.
			inventoryFacade.createUnitNoticeRequest(FrameworkPresentationUtils.getUserContext(), response,
					inOutFieldChanges, getFormController().getPrimaryKeys());

		} catch (Exception inException) {
			response.registerExceptions(inException);
		}
		return response;

	}

	@Override
	public void doAfterSubmit(BizResponse inOutBizResponse,
							  String inEntityName, Serializable inEntityGkey,
							  FieldChanges inOutFieldChanges) {
		super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey,
				inOutFieldChanges);
	}

	@Override
	public BizResponse doBeforeSubmit(String inEntityName,
									  Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
		return super.doBeforeSubmit(inEntityName, inEntityGkey, inOutFieldChanges);
	}


}
