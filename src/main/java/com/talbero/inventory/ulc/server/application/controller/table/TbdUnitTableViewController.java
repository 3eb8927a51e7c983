/*
 * Table controller for TBD units that adds clone and bulk-update actions and replaces the delete
 * and create paths. Delete uses a submitter that deletes each selected key on its own and turns
 * any response whose failure text contains LOOKUP_STRING into a single cannot-delete message.
 * Create submits the form through an API name submitter.
 */
package com.talbero.inventory.ulc.server.application.controller.table;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.command.DeleteFormDataCommand;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ApiNameCreateSubmitter;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TbdUnitTableViewController extends ArgoDefaultVariformTableViewController {

  /**
   * Substring looked for in delete failure messages; a match replaces that key's response with the
   * cannot-delete message.
   */
  private static final String LOOKUP_STRING = "ORA-02292";

  public TbdUnitTableViewController(String inTableVariformId, String inFormVariformId) {
    super(inTableVariformId, inFormVariformId);
  }

  @Override
  protected void configureTableView(IMetafieldTableView inTableView) {
    super.configureTableView(inTableView);

    // Both actions are shown in the same two places, the context menu and the drop-down button
    // pane.
    TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
    tableLocations.add(TableLocation.CONTEXT_MENU);
    tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
    addRegisteredActionElement(ArgoUserActions.INV_CLONE_TBDUNIT, tableLocations);
    addRegisteredActionElement(ArgoUserActions.INV_BULK_TBDU_UPDATE, tableLocations);

  }

  protected IEntityCommand createDeleteCommand(final String inFormId, IMetafieldTableView inTableView) {
    DeleteFormDataCommand.IDeleteSubmitter deleteSubmitter = new DeleteFormDataCommand.IDeleteSubmitter() {
      // One delete request per key keeps outcomes apart, so a failure on one key does not replace
      // the results for the others.
      public BizResponse[] submit(String inEntityName, Serializable[] inPrimaryKeys) {

        UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
        UserContext userContext = requestContext.getUserContext();
        CrudBizDelegate crudDelegate = (CrudBizDelegate) requestContext.getBean("crudBizDelegate");
        final List responses = new ArrayList();

        // Example: three keys where only the second fails with a matching message give three
        // responses, the second being a new response that holds only TBDUNIT_CANNOT_DELETE at
        // SEVERE level.
        int pkCount = inPrimaryKeys.length;
        for (int i = 0; i < pkCount; i++) {
          Serializable primaryKey = inPrimaryKeys[i];
          BizResponse response = crudDelegate.requestDelete(userContext, inEntityName, primaryKey);
          final List messages = response.getMessages();
          for (int j = 0; j < messages.size(); j++) {
            Object element = messages.get(j);
            if (element instanceof BizFailure) {
              if (((BizFailure) element).getMessage().contains(LOOKUP_STRING)) {
                // The original response and all its other messages are dropped; break ends the
                // scan because one match is enough.
                response = new BizResponse();
                //Entity integrity constraint
                response.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.TBDUNIT_CANNOT_DELETE, null, null);
                break;
              }
            }
          }
          responses.add(response);
        }//end for pkCount
        // Responses stay in key order, so entry i of the array answers inPrimaryKeys[i].
        BizResponse[] responsesArray = (BizResponse[]) responses.toArray(new BizResponse[responses.size()]);
        return responsesArray;
      }
    };

    DeleteFormDataCommand deleteCommand = new DeleteFormDataCommand();
    deleteCommand.setSubmitter(deleteSubmitter);
    ShowDeleteFormCommand showDeleteCommand = new ShowDeleteFormCommand(inFormId);
    showDeleteCommand.setDeleteCommand(deleteCommand);
    return showDeleteCommand;
  }

  protected IEntityCommand createCreateCommand(String inFormId, final IMetafieldTableView inTableView) {
    // With no form id, no create command is offered.
    if (inFormId == null) return null;

    return new ShowCreateFormCommand(inFormId) {
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        CreateFormDataCommand createCommand = new CreateFormDataCommand(inMetafieldFormView, inFormWindow);
        // Form data is submitted through the API name invCreateTbdUnits.
        createCommand.setSubmitter(new ApiNameCreateSubmitter("invCreateTbdUnits"));
        return createCommand;
      }
    };
  }

  /**
   * Files this table's popup menu entries under the unit category.
   */
  protected String getPopupMenuGroupCategory() {
    return "unit";
  }
}
