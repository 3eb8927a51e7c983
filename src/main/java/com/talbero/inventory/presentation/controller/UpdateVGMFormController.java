/*
 * Submits the VGM update for the bulk update form as one business request routed to the
 * invUpdateVGM handler, covering every primary key of the form, and shows a warning when the data
 * quality update fails.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Controller for update VGM.
 */
public class UpdateVGMFormController extends ArgoDefaultBulkUpdateFormController {

  @Override
  public ISubmitFormCommand getCreateUpdateDataCommand() {
    return new SubmitFormCommand(this, createSubmitFormListener()) {
      @NotNull
      @Override
      public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
        // The entity name and gkey passed in are not used; the single crud operation carries all
        // of the form's primary keys with the submitted field changes.
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        CrudOperation crudOperation = new CrudOperation();
        request.addCrudOperation(crudOperation);
        crudOperation.setPrimaryKeys(UpdateVGMFormController.this.getPrimaryKeys());
        crudOperation.setFieldChanges(inOutFieldChanges);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateVGM");
        // A data quality failure is shown to the user as a warning; the response is returned
        // either way, so the caller still receives its messages.
        if (response.containsMessage(ArgoPropertyKeys.DATAQUALITY_UPDATE_FAILED)) {
          FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.WARNING, null, FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING);
          return response;
        }
        return response;
      }
    };
  }
}
