/*
 * Table manager whose delete command removes TBD units one primary key at a time through the CRUD
 * delegate, turning any failure into a single cannot-delete message. The submitter built in
 * getEntityDeleteCommand is attached to a DeleteFormDataCommand, which in turn is wrapped by a
 * ShowDeleteFormCommand for the given form id.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TBDUnitsUiTableManager extends DefaultSharedUiTableManager {

    @SuppressWarnings("unused")
    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
            // Produces one BizResponse per primary key, in the same order as the keys.
            public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {
                RequestContext requestContext = PresentationContextUtils.getRequestContext();
                UserContext userContext = requestContext.getUserContext();
                // The delegate comes from the request context bean named crudBizDelegate.
                CrudBizDelegate crudDelegate = (CrudBizDelegate) requestContext.getBean("crudBizDelegate");
                Serializable primaryKey;
                BizResponse response;

                List responses = new ArrayList();
                for (int i = 0; i < inPrimaryKeys.length; i++) {
                    primaryKey = inPrimaryKeys[i];
                    response = crudDelegate.requestDelete(userContext, inEntityName, primaryKey);

                    // If any message is a BizFailure the delegate's response is replaced by a
                    // fresh one holding only a SEVERE TBDUNIT_CANNOT_DELETE message, and the break
                    // stops scanning the old list.
                    List messages = response.getMessages();
                    for (int j = 0; j < messages.size(); j++) {
                        Object element = messages.get(j);
                        if (element instanceof BizFailure) {
                            response = new BizResponse();
                            response.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.TBDUNIT_CANNOT_DELETE, null, null);
                            break;
                        }
                    }
                    responses.add(response);
                }
                // Copies the collected responses into a BizResponse array for the delete command.
                BizResponse[] responsesArray = (BizResponse[]) responses.toArray(new BizResponse[responses.size()]);
                return responsesArray;
            }
        };

        // The delete command uses the submitter above, and the show command for inFormId is what
        // the table receives.
        DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();

        deleteCommand.setSubmitter(deleteSubmitter);
        ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
        showDeleteCommand.setDeleteCommand(deleteCommand);
        return showDeleteCommand;
    }
}
