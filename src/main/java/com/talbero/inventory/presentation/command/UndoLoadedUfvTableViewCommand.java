/*
 * Undoes the load of the unit facility visits selected in a table. Only the first selected visit
 * is first checked on the server against the unit-load event, and a server error ends the command
 * with no prompt. If the reply lists event ids, the confirmation prompt changes to the
 * invoiced-status wording, and the event ids and draft ids are passed to the prompt as message
 * arguments. When the user answers Yes, one "invUndoLoad" request updates every selected unit. The
 * table is refreshed only when that request shows no severe message.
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

public class UndoLoadedUfvTableViewCommand extends AbstractBaseCommand {

	public UndoLoadedUfvTableViewCommand() {
		super();
	}

	/**
	 * Only the first selected key is checked, so the selection must hold at least one row; the
	 * remaining keys are still passed to the undo request.
	 */
	public Object execute(@Nullable Map<String, Object> inArguments) {
		Serializable[] _ufvGkeyList = getSourceAsArray();
        final BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.setParameter(InventoryField.UFV_GKEY.getFieldId(),_ufvGkeyList[0]);
        req.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(),EventEnum.UNIT_LOAD);
        // The check runs before any prompt, so a failed check shows the application error and
        // returns without asking the user anything.
        final BizResponse response = CrudDelegate.executeBizRequest(req, "invValidateAndGetExtractEventStatuses");
        if (response.hasError()){
            FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR);
            return null;
        }
        // The default prompt holds unless the reply carries a non-empty event id string; a null
        // value object or a null or empty id string leaves it unchanged, and in the null case both
        // message arguments stay null.
        PropertyKey propertyKey = InventoryPropertyKeys.PROMPT_UNDO_LOAD_SELECTED_CONTAINER;
        String eventTypeIds = null;
        String draftIds = null;
        ValueObject resultVao = response.getValueObject(null);
        if(resultVao != null){
        	eventTypeIds = (String)resultVao.getFieldValue(InventoryBizMetafield.CUE_EVENT_IDS);
        	draftIds = (String) resultVao.getFieldValue(InventoryBizMetafield.CUE_DRAFT_IDS);
        	if(eventTypeIds != null && !eventTypeIds.isEmpty()) {
        		propertyKey = InventoryPropertyKeys.LOAD_EVENT_CUE_STATUS_IN_INVOICED_STATUS;
        	}
        }
        // execute returns right after the dialog is shown; the undo itself runs only from the
        // dialog's button callback.
        showOptionDialogToUser(propertyKey, _ufvGkeyList, eventTypeIds, draftIds);
        return null;
	}
	
	/**
	 * The same property key goes on to proceedUndoLoad, so the undo request can tell which prompt
	 * the user confirmed.
	 */
	private void showOptionDialogToUser(final PropertyKey inPropertyKey, final Serializable[] inUfvGkeyList, String inEventTypeIds, String inDraftIds){
        OptionDialog.showMessage(inPropertyKey, new Object[]{inEventTypeIds, inDraftIds}, InventoryPropertyKeys.UNDO_LOAD,
        		"questionMessage", ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {

                    @Override
                    protected void safeExecute(ButtonType inOption) {
                        // Any answer other than Yes, including No, does nothing.
                        if (ButtonType.YES.equals(inOption)) {
                            final BizResponse response = proceedUndoLoad(inUfvGkeyList, inPropertyKey);
                            // The refresh runs only when displayMessagesIfNeeded returns false for
                            // the undo response.
                            if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null,
                                    FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR)) {
                                TableControllerHelper.refreshTableFromCommand(UndoLoadedUfvTableViewCommand.this);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds one crud operation on entity "Unit" that carries every selected key and one shared
     * set of field changes: transit state back to yard, visit state active, and history erase set
     * on.
     */
    private BizResponse proceedUndoLoad(Serializable[] inUfvGkeyList, PropertyKey inPropertyKey) {
        final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD);
        fcs.setFieldChange(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
        fcs.setFieldChange(InventoryBizMetafield.ERASE_HISTORY, Boolean.TRUE);
        // Set on every undo, whichever prompt was shown.
        fcs.setFieldChange(InventoryBizMetafield.IS_DELETE_ONLY_QUEUED_CUE, Boolean.TRUE);
        // Only after the invoiced-status prompt does the request also carry an event note, which
        // is the default text of CUE_NOT_DELETED.
        if(inPropertyKey.equals(InventoryPropertyKeys.LOAD_EVENT_CUE_STATUS_IN_INVOICED_STATUS)){
        	fcs.setFieldChange(ServicesBizMetafield.EVNT_NOTE, InventoryPropertyKeys.CUE_NOT_DELETED.getDefaultFormat());
        }
        CrudOperation rectifyCrudOperation = new CrudOperation(null, 1, "Unit", fcs, inUfvGkeyList);
        request.addCrudOperation(rectifyCrudOperation);
        return CrudDelegate.executeBizRequest(request, "invUndoLoad");
    }
}
