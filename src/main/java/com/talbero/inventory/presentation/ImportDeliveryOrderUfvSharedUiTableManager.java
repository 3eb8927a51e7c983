/*
 * Turns this table's delete action into a confirmed cancel of import delivery orders for the
 * selected unit facility visits, and hides the VIEW action. The delete form uses cancel-specific
 * title, prompt and cancel-button messages. Its submitter sends the selected keys to the
 * invImportDeliveryOrderCancel API instead of deleting the entities.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;
import java.util.Map;

public class ImportDeliveryOrderUfvSharedUiTableManager extends DefaultSharedUiTableManager {
    @Override
    public boolean isGrantedBySecurity(UserAction inAction) {
        // Returning false for VIEW removes that action; every other action is decided by the
        // inherited security check.
        if (FrameworkUserActions.VIEW.equals(inAction)) {
            return false;
        }
        return super.isGrantedBySecurity(inAction);
    }

    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {

        DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
            @Override
            public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
                return cancelUnits(inPrimaryKeys);
            }
        };

        DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
        deleteCommand.setSubmitter(deleteSubmitter);

        ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
        showDeleteCommand.setDeleteCommand(deleteCommand);
        showDeleteCommand.setTitleMessage(InventoryPropertyKeys.LABEL_CONFIRM_CANCEL_IMPORT_DELIVERY_ORDER);
        showDeleteCommand.setPromptMessage(InventoryPropertyKeys.CONFIRM_CANCEL_IMPORT_DELIVERY_ORDER);
        showDeleteCommand.setCancelMessage(InventoryPropertyKeys.LABEL_CANCEL_CANCEL_IMPORT_DELIVERY_ORDER);
        return showDeleteCommand;
    }

    private static BizResponse[] cancelUnits(Serializable[] inUfvGkeys) {
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

        // All selected keys go into one CRUD operation in one request, so the whole selection is
        // cancelled by a single API call. The result is always one response wrapped in an array,
        // whatever the number of keys; for example, three selected visits still return an array of
        // length one.
        CrudOperation crudOperation = new CrudOperation();
        crudOperation.setPrimaryKeys(inUfvGkeys);
        request.addCrudOperation(crudOperation);

        BizResponse response = CrudDelegate.executeBizRequest(request, "invImportDeliveryOrderCancel");
        return new BizResponse[]{response};
    }
}
