/*
 * Undoes a discharge for the selected unit facility visits. One server call for the first selected
 * key and the discharge event type returns error messages, or event and draft ids. Errors end the
 * command. Otherwise the ids choose the confirmation prompt and fill its arguments. On YES, one
 * update on Unit is sent for all selected keys, setting transit state inbound and visit state
 * active and flagging history erasure and queued-only CUE deletion. If that call shows no severe
 * messages, the table is refreshed.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.ui.table.TableControllerHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.ServicesBizMetafield;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The command which will run when the user clicks on undo discharge button.
 * Method associated with this command validate the selected container for undo discharge
 * and then proceed for undo discharge action.
 *
 */
public class UndoDischargeTableViewCommand extends AbstractBaseCommand {

    public Object execute(@Nullable Map<String, Object> inArguments) {

        Serializable[] ufvGkeyList = getSourceAsArray();
        BizResponse response;
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        // Only the first selected key is checked; an empty selection throws
        // ArrayIndexOutOfBoundsException here.
        req.setParameter(InventoryField.UFV_GKEY.getFieldId(), ufvGkeyList[0]);
        req.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), EventEnum.UNIT_DISCH);
        response = CrudDelegate.executeBizRequest(req, "invValidateAndGetExtractEventStatuses");
        if (response.hasError()) {
            FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                    null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
            return null;
        }

        final PropertyKey undoDischFailedKey = InventoryPropertyKeys.PROMPT_UNDO_DISCH_SELECTED_CONTAINER;
        String eventTypeIds = null;
        String draftIds = null;
        ValueObject resultVao = response.getValueObject(null);
        PropertyKey propertyKey = undoDischFailedKey;
        // With no value object the default undo discharge prompt is used and both message
        // arguments stay null.
        if(resultVao != null) {
            eventTypeIds = (String)resultVao.getFieldValue(InventoryBizMetafield.CUE_EVENT_IDS);
            draftIds = (String)resultVao.getFieldValue(InventoryBizMetafield.CUE_DRAFT_IDS);
            // A non-empty event id string switches to the invoiced status prompt; null or empty
            // keeps the default.
            if (eventTypeIds != null && !eventTypeIds.isEmpty()) {
                propertyKey = InventoryPropertyKeys.DISCH_EVENT_CUE_STATUS_IN_INVOICED_STATUS;
            }
        }
        showOptionDialogToUser(propertyKey, ufvGkeyList, eventTypeIds, draftIds);
        return null;
    }

    private void showOptionDialogToUser(final PropertyKey inPropertyKey, final Serializable[] inUfvGkeyList, final String inEventTypeIds, final String inDraftIds) {
        // The event ids and draft ids, in that order, are the message arguments, and either may be
        // null.
        OptionDialog.showMessage(inPropertyKey, new Object[]{inEventTypeIds, inDraftIds},InventoryPropertyKeys.UNDO_LOAD,
                "questionMessage", ButtonTypes.YES_NO,new AbstractCarinaOptionCommand() {
            @Override
            protected void safeExecute(ButtonType inOption) {
                // Any other option does nothing, so no update is sent and the table is not
                // refreshed.
                if(ButtonType.YES.equals(inOption)){
                    BizResponse response = proceedUndoDisch(inUfvGkeyList, inPropertyKey);
                    if(!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                            null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR)) {
                        // The table is refreshed only when no severe messages were displayed.
                        TableControllerHelper.refreshTableFromCommand(UndoDischargeTableViewCommand.this);
                    }
                }
            }
        });
    }

    /**
     * Unlike the check, which used only the first key, the operation targets every selected key.
     */
    private BizResponse proceedUndoDisch(Serializable [] inUfvGkeyList, PropertyKey inPropertyKey) {
        BizRequest request  = new BizRequest(FrameworkPresentationUtils.getUserContext());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S20_INBOUND);
        fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
        fcs.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.TRUE);
        fcs.setFieldChange(InventoryBizMetafield.IS_DELETE_ONLY_QUEUED_CUE, Boolean.TRUE);
        // The note is added only when the invoiced status prompt was chosen, which happens when
        // the check returned non-empty event ids; it uses the default text of CUE_NOT_DELETED.
        if(inPropertyKey.equals(InventoryPropertyKeys.DISCH_EVENT_CUE_STATUS_IN_INVOICED_STATUS)) {
            fcs.setFieldChange(ServicesBizMetafield.EVNT_NOTE, InventoryPropertyKeys.CUE_NOT_DELETED.getDefaultFormat());
        }

        CrudOperation rectifyCrudOperation = new CrudOperation(null, 2, "Unit", fcs, inUfvGkeyList);
        request.addCrudOperation(rectifyCrudOperation);

        return CrudDelegate.executeBizRequest(request, "invUndoDisch");
    }

}
