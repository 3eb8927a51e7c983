/*
 * Builds the inbound unit flag form: createFormCommand returns a UnitDigitsCommand whose view
 * factory lays out the inbound vessel above the unit and flag fields plus a message pane, and
 * attaches an equipment id listener to the unit id field. On a successful response, the submit
 * command reads the first row to show a translated confirmation. It then clears the per-unit
 * fields and returns focus to unit id, so the next unit can be flagged against the same vessel. A
 * failed request instead shows the extracted error and focuses the field the response reports as
 * failed.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

/**
 *  Update a unit to have a flag on it
 */
public class ShowInboundUnitFlagCommand extends AbstractShowUnitDigitsCommand {

  /**
   * Passes the form id and posting logic API name unchanged to the superclass.
   */
  public ShowInboundUnitFlagCommand(final String inFormId, final String inPostingLogicApiName) {
    super(inFormId, inPostingLogicApiName);
  }

  @Override
  public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
    // Anonymous command that overrides the submit command and the view factory; the factory built
    // here calls createUnitIdListener, which is declared on this same anonymous command.
    return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {

      @Override
      protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {

          // Runs the superclass handling first, then adds the form-specific messages and field
          // resets.
          protected void handleResponse(BizResponse inResponse) {
            super.handleResponse(inResponse);
            if (inResponse.hasRequestFailed()) {
              setErrorMsg(extractErrorMessage(inResponse));
              focusOnField(extractFailedField(inResponse));
            } else {
              QueryResult qr = inResponse.getQueryResult();

              // Only row 0 of the query result is read; its unit id, flag type and inbound vessel
              // fill the confirmation message.
              Object eqId = qr.getValue(0, InventoryField.UNIT_ID);
              Object flagId = qr.getValue(0, InventoryBizMetafield.UNIT_FLAG_TYPE);
              Object visitRef = qr.getValue(0, InventoryBizMetafield.UNIT_INBOUND_VESSEL);


              // The values are placed in the order flag, unit, vessel, which is the order the
              // translation receives them as parameters.
              Object[] parms = {flagId, eqId, visitRef};
              setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_FLAG_APPLIED, parms));
              // Unit id, flag reference and note are cleared, while vessel, line operator and flag
              // type are not reset here, so a second unit can be entered with the same vessel and
              // flag.
              assignField(InventoryField.UNIT_ID, null);
              assignField(InventoryBizMetafield.UNIT_FLAG_REFERENCE_ID, null);
              assignField(InventoryBizMetafield.UNIT_FLAG_NOTE, null);

              focusOnField(InventoryField.UNIT_ID);

            }
          }
        };
      }

      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new UnitDigitsFormViewFactory(inForm, inFormAction) {

          @Override
          protected void configureView(IMetafieldFormView inView) {
            super.configureView(inView);
            IMetafieldForm form = inView.getForm();            
            createUnitIdListener(form);
          }

          @Override
          protected ILayoutStrategy createLayout() {
            return new NullSafeLayoutStrategy() {
              @Override
              protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                // The top section holds only the inbound vessel field, titled with the stow vessel
                // key.
                SingleFieldLayoutPanel topPanel = new SingleFieldLayoutPanel(inOrderedFormWidgets);
                topPanel.setTitle(InventoryPropertyKeys.STOW_VESSEL);
                topPanel.setFieldAndLabel(InventoryBizMetafield.UNIT_INBOUND_VESSEL);

                MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                panel.addFieldAndLabel(InventoryField.UNIT_ID);
                panel.addFieldAndLabel(InventoryField.UNIT_LINE_OPERATOR);
                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_FLAG_TYPE);
                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_FLAG_REFERENCE_ID);
                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_FLAG_NOTE);

                // The apply-flag section puts the five-field panel above a wrapper around the
                // message pane created here.
                TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
                bottomPanel.setTitle(InventoryPropertyKeys.UNIT_APPLY_FLAG);
                ULCContainer container = createMessagePane();
                bottomPanel.setTopPanel(panel);
                bottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));

                // The outer panel stacks the vessel section above the apply-flag section; only its
                // component is returned to the layout strategy.
                TopBottomLayoutPanel outerPanel = new TopBottomLayoutPanel();
                outerPanel.setTopPanel(topPanel);
                outerPanel.setBottomPanel(bottomPanel);

                return outerPanel.getComponent();
              }
            };
          }
        };
      }

      // Adds an EquipmentIdListener to the unit id widget; it is called from configureView after
      // the superclass has configured the view, so the widget comes from the configured form.
      final void createUnitIdListener(IMetafieldForm inForm) {
        IFormWidget unitIdWidget = inForm.getFormWidget(InventoryField.UNIT_ID);
        unitIdWidget.addFormValueListener(new EquipmentIdListener());
      }
    };
  }
}
