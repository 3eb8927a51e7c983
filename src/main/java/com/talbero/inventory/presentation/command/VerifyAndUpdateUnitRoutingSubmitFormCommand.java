/*
 * Extends the unit verify-and-update submit with a routing check. It first validates unit and BL
 * compatibility for all selected records, then asks the facade whether the routing update should
 * be stopped. When it is not stopped, the update runs at once; otherwise a yes/no question is
 * shown and the update runs only from the dialog callback if the user answers yes. Unlike the
 * parent, the compatibility check here is not limited to one variform id.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class VerifyAndUpdateUnitRoutingSubmitFormCommand extends VerifyAndUpdateUnitSubmitFormCommand {

    @Override
    @NotNull

    public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {


        BizResponse bizResponse = new BizResponse();
        // Keys are held in a final local so the dialog callback updates the same records that were
        // validated.
        final Serializable[] primaryKeys = getFormController().getPrimaryKeys();
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade)PortalApplicationContext.getBean(
                 "inventoryBizFacade");
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        invBizFacade.validateUnitAndBlCompatability(userContext, bizResponse, primaryKeys, inOutFieldChanges);
        // Validation errors are written into bizResponse and returned before any update or prompt.
        if (bizResponse.hasError()) {
            return bizResponse;
        }

        boolean stopUpdate = invBizFacade.stopRoutingUpdate(userContext, primaryKeys);
        if (!stopUpdate)
            return doUpdate(getFormController(), primaryKeys, inOutFieldChanges);

        // The answer is handled in the callback, where the update's response is shown at SEVERE
        // level, because that response is not part of the bizResponse returned below.
        OptionDialog.showQuestion(ArgoPropertyKeys.PROMPT_LOADLIST_HAS_BEEN_RECEIVED_STILL_CONTINUE,
                                  FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING,
                                  ButtonTypes.YES_NO,
                                  new AbstractCarinaOptionCommand() {
                                      protected void safeExecute(ButtonType inOption) {
                                          if (ButtonType.YES.equals(inOption)) {
                                              BizResponse response = doUpdate(getFormController(), primaryKeys, inOutFieldChanges);
                                              FrameworkPresentationUtils.displayMessagesIfNeeded(
                                                  response, MessageLevel.SEVERE, null,
                                                  FrameworkLabelPropertyKeys.LABEL_FRAME_ERROR);
                                          }
                                      }
                                  });
        return bizResponse;
    }

}
