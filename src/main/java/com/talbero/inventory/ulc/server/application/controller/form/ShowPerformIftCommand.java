/*
 * Builds a form with a single TO_FACILITY field above a message pane. A value listener on that
 * field copies the chosen facility into the command's shared _toFacility field, and enables
 * execute only while that value is non-null; execute starts disabled. On submit, the command adds
 * _toFacility to the field changes produced by the superclass. A failed response shows the
 * extracted error and focuses the failed field.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Form where the user picks the destination facility; the execute button stays disabled until one is chosen.
 */
public class ShowPerformIftCommand extends AbstractUpdateShowUnitDigitsCommand {

  private static final Logger LOGGER = Logger.getLogger(ShowPerformIftCommand.class);

  /**
   * Passes the form id and posting logic API name unchanged to the superclass.
   */
  public ShowPerformIftCommand(String inFormId, String inPostingLogicApiName) {
    super(inFormId, inPostingLogicApiName);
  }

  @Override
  public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
    return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {

      private ShowDeliveryRequirementsDigitsSubmitFormDataCommand _command;
      // Facility currently picked in TO_FACILITY; null while none is chosen, and sent on submit.
      Long _toFacility;

      // Keeps the command it returns in _command as well as handing it back to the caller.
      @Override
      protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        _command = new ShowDeliveryRequirementsDigitsSubmitFormDataCommand(inMetafieldFormView);
        return _command;
      }

      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new UnitDigitsFormViewFactory(inForm, inFormAction) {

          // Package-private field that the TO_FACILITY listener reads each time the value changes.
          ULCButton _saveButton;
          private ULCButton _cancelButton;

          @Override
          protected FieldUsage configureField(FieldUsage inField) {
            return super.configureField(inField);
          }

          @Override
          protected void configureView(IMetafieldFormView inView) {
            super.configureView(inView);

            IMetafieldForm form = inView.getForm();
            createToFacilityListener(form);
            // The execute button starts disabled. Its enabler is cleared first, so its state is
            // set directly by setEnabled, here and in the TO_FACILITY listener.
            _saveButton = inView.getButton(FrameworkUserActions.EXECUTE);
            _saveButton.setEnabler(null);
            _saveButton.setEnabled(false);
            // The cancel button's enabler is cleared too, but its enabled state is left as the
            // view set it.
            _cancelButton = inView.getButton(FrameworkUserActions.CANCEL);
            _cancelButton.setEnabler(null);
          }

          private void createToFacilityListener(IMetafieldForm inForm) {
            final IFormWidget widget = inForm.getFormWidget(InventoryGuiMetafield.TO_FACILITY);
            // If the form has no TO_FACILITY widget, no listener is added, so execute stays
            // disabled for the life of the view.
            if (widget != null) {
              widget.addFormValueListener(new AbstractCarinaFormValueListener() {
                public void safeValueChanged(FormValueEvent inEvent) {
                  // Clearing the field clears the facility and disables execute. A non-Long value
                  // fails the cast.
                  _toFacility = (Long)widget.getValue();
                  _saveButton.setEnabled(_toFacility != null);
                }
              });
            }
          }

          @Override
          protected ILayoutStrategy createLayout() {
            return new NullSafeLayoutStrategy() {
              @Override
              protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                // Only the TO_FACILITY field is laid out, with the message pane below it.
                MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                panel.addFieldAndLabel(InventoryGuiMetafield.TO_FACILITY);

                TopBottomLayoutPanel  topBottomPanel = new TopBottomLayoutPanel();
                ULCComponent messagePanel = createMessagePane();
                topBottomPanel.setTopPanel(panel);
                topBottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(messagePanel));
                return topBottomPanel.getComponent();
              }
            };
          }
        };
      }

      // Submit command that shares _toFacility with the enclosing anonymous command, reading it at
      // submit time rather than from the widget.
      class ShowDeliveryRequirementsDigitsSubmitFormDataCommand extends AbstractUpdateShowUnitDigitsCommand.UnitDigitsCommand.AbstractDigitsSubmitFormDataCommand {

        ShowDeliveryRequirementsDigitsSubmitFormDataCommand(IMetafieldFormView inView) {
          super(inView);
        }

        @Override
        public String extractErrorMessage(BizResponse inResponse) {
          return super.extractErrorMessage(inResponse);
        }

        @Override
        public void setErrorMsg(String inMsg) {
          super.setErrorMsg(inMsg);
        }

        protected FieldChanges getFieldChanges() throws BizViolation {
          // Starts from the superclass field changes and sets TO_FACILITY on them. Execute is
          // enabled only while _toFacility is non-null, so the value sent is the last facility the
          // listener saw. A BizViolation from the superclass propagates unchanged.
          FieldChanges fcs = super.getFieldChanges();
          fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, _toFacility);
          return fcs;
        }

        @Override
        protected void handleResponse(BizResponse inResponse) {
          // Runs the superclass handling first; on failure, the extracted error is shown and focus
          // moves to the field the response names.
          super.handleResponse(inResponse);
          if (inResponse.hasRequestFailed()) {
            setErrorMsg(extractErrorMessage(inResponse));
            focusOnField(extractFailedField(inResponse));
          } else {
            inResponse.getQueryResult();
          }
        }

      }
    };
  }
}
