/*
 * A bulk update form whose submit command first runs validateUnitAndBlCompatability on the
 * inventory facade, checking all selected keys against the pending field changes. Any error stops
 * the submit and is returned as the response. After a submit, info-level messages are shown and
 * the window is closed.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;

public class UpdateLineOperatorFormController extends ArgoDefaultBulkUpdateFormController
{

	public UpdateLineOperatorFormController()
	{
	}


	public ISubmitFormCommand getCreateUpdateDataCommand()
	{
		return new SubmitFormCommand(this)
		{
			@Override
			public BizResponse doBeforeSubmit(String inEntityName, Serializable inEntityGkey,
			                                  FieldChanges inOutFieldChanges)
			{
				BizResponse bizResponse = new BizResponse();
				Serializable[] primaryKeys = getFormController().getPrimaryKeys();
				IInventoryBizFacade invBizFacade = (IInventoryBizFacade)PortalApplicationContext.getBean("inventoryBizFacade");
				// The facade records problems in bizResponse, but only hasError is checked.
				// Non-error entries here do not block the submit and are not returned, since the
				// base call builds its own response.
				invBizFacade.validateUnitAndBlCompatability(FrameworkPresentationUtils.getUserContext(), bizResponse,
				                                            primaryKeys, inOutFieldChanges);
				if (bizResponse.hasError())
				{
					return bizResponse;
				}
				return super.doBeforeSubmit(inEntityName, inEntityGkey, inOutFieldChanges);
			}

			@Override
			public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName,
			                          Serializable inEntityGkey, FieldChanges inOutFieldChanges)
			{
				super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
				FrameworkPresentationUtils.displayMessagesIfNeeded(inOutBizResponse, MessageLevel.INFO, null, null);
				// Runs after the base after-submit step and the message display, so the window
				// closes whatever the response held.
				UpdateLineOperatorFormController.this.getFormUiProcessor().hideWindow(getFormController());
			}
		};
	}

}
