package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.ulc.server.application.controller.form.ApplyBuiltInServiceCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

public class UnitPowerStatusCommand extends ApplyBuiltInServiceCommand {

  /**
   * This holds the powered state as first loaded into the form. The listener compares every later
   * change against this value.
   */
  private boolean _wasOnPower;

  public UnitPowerStatusCommand() {
    super("INV014", "invUpdateOnPowerStatus", EventEnum.UNIT_POWER_CONNECT);
  }

  @Override
  protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
    super.populateForm(inCurrentValues, inFormView);
    IFormWidget onOffPowerWidget = inFormView.getForm().getFormWidget(UnitField.UNIT_IS_POWERED);
    IFormWidget recordServiceWidget =  inFormView.getForm().getFormWidget(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
    if (onOffPowerWidget != null) {
      Object value = onOffPowerWidget.getValue();
      // A null or non-Boolean value counts as not powered. If the form has no powered widget, this
      // stays false.
      _wasOnPower = (value instanceof Boolean) && (Boolean) value;
    }
    // Recording a service event starts disabled. The listener enables it only while the powered
    // value differs from the loaded one.
    recordServiceWidget.setEnabled(false);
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
        final IFormWidget onOffPowerWidget = inForm.getFormWidget(UnitField.UNIT_IS_POWERED);
        final IFormWidget recordServiceWidget =  inForm.getFormWidget(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
        // Without a powered widget there is nothing to watch, so no listener is attached.
        if (onOffPowerWidget == null) {
          return;
        }
        onOffPowerWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
          public void safeValueChanged(FormValueEvent inEvent) {
            Object value = onOffPowerWidget.getValue();
            boolean nowOnPower = (value instanceof Boolean) && (Boolean) value;
            // Switching power back to its loaded state clears and disables the checkbox again. A
            // service event is then offered only for a real change, not for one that was undone.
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
