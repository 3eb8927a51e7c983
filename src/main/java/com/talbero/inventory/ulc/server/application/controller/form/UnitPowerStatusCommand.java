/*
 * Drives a form that changes a unit's power status and can record a service event at the same
 * time. populateForm remembers whether the unit was powered when the form opened and disables the
 * record-service widget. A value listener attached in configureView then compares each new power
 * value with that remembered value. The record-service widget is checked and enabled only while
 * the power status differs from the opening state. On submit, the changes are redirected to the
 * unit key read from the form's entity and sent as one CRUD operation through the
 * invUpdateOnPowerStatus service.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.ulc.server.application.controller.form.ApplyBuiltInServiceCommand;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

public class UnitPowerStatusCommand extends ApplyBuiltInServiceCommand {

  /**
   * Stays false until populateForm reads the power widget, and stays false when that widget is
   * missing or its value is not a Boolean; the listener compares every change against it.
   */
  private boolean _wasOnPower;

  public UnitPowerStatusCommand() {
    // The same service name is used again by the custom submitter in createCommand.
    super("INV014", "invUpdateOnPowerStatus", EventEnum.UNIT_POWER_CONNECT);
  }

  @Override
  protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
    super.populateForm(inCurrentValues, inFormView);
    IFormWidget onOffPowerWidget = inFormView.getForm().getFormWidget(UnitField.UFV_IS_POWERED);
    IFormWidget recordServiceWidget =  inFormView.getForm().getFormWidget(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
    if (onOffPowerWidget != null) {
      Object value = onOffPowerWidget.getValue();
      // A null or non-Boolean value counts as not powered.
      _wasOnPower = (value instanceof Boolean) && (Boolean) value;
    }
    // Starts disabled because the power status cannot have changed yet when the form is first
    // filled.
    recordServiceWidget.setEnabled(false);
  }

  /**
   * The form shows the visit, while the power status is its unit's: the changes go to the visit's unit.
   */
  @Override
  protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
    UpdateFormDataCommand command = new UpdateFormDataCommand(inMetafieldFormView, inFormWindow);
    command.setSubmitter(new UpdateFormDataCommand.IUpdateSubmitter() {
      public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
        // The unit key is looked up from the submitted entity and primary key, so the update lands
        // on the unit even though the form edits another entity.
        Serializable unitGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(inEntityName, inPrimaryKey, UnitField.UFV_UNIT_GKEY);
        BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
        // The operation targets the entity Unit with the single looked-up key and carries the
        // form's field changes unchanged.
        request.addCrudOperation(new CrudOperation(null, 2, "Unit", inChanges, new Serializable[]{unitGkey}));
        // Uses the same invUpdateOnPowerStatus service that the constructor names.
        return CrudDelegate.executeBizRequest(request, "invUpdateOnPowerStatus");
      }
    });
    return command;
  }

  protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
    return new ApplyBuilInFormViewFactory(inForm, inFormAction) {
      @Override
      protected void configureView(IMetafieldFormView inView) {
        super.configureView(inView);
        IMetafieldForm form = inView.getForm();
        createOnOffPowerListener(form);
      }

      private void createOnOffPowerListener(IMetafieldForm inForm) {
        final IFormWidget onOffPowerWidget = inForm.getFormWidget(UnitField.UFV_IS_POWERED);
        final IFormWidget recordServiceWidget =  inForm.getFormWidget(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
        // With no power widget there is no listener, so the record-service widget keeps the
        // disabled state that populateForm gave it.
        if (onOffPowerWidget == null) {
          return;
        }
        onOffPowerWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          public void safeValueChanged(FormValueEvent inEvent) {
            Object value = onOffPowerWidget.getValue();
            boolean nowOnPower = (value instanceof Boolean) && (Boolean) value;
            // Example: the form opens with the unit powered, so _wasOnPower is true. Unchecking
            // power gives nowOnPower false, so record-service becomes checked and editable.
            // Checking power again returns record-service to unchecked and disabled.
            if (nowOnPower != _wasOnPower) {
              recordServiceWidget.setValue(Boolean.TRUE);
              recordServiceWidget.setEnabled(true);
            } else {
              recordServiceWidget.setValue(Boolean.FALSE);
              recordServiceWidget.setEnabled(false);
            }
          }
        });
      }


    };
  }
}
