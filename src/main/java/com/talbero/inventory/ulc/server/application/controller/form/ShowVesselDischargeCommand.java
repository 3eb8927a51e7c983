/*
 * Runs the vessel discharge form: the user picks a discharge vessel and enters unit digits, a yard
 * slot and a discharge chassis, then submits. createFormCommand returns a UnitDigitsCommand whose
 * createCommand handles the submit response and whose createFormViewFactory arranges the fields
 * and a message pane. On failure the error text is shown and focus moves to the failing field; on
 * success a translated message names the unit, slot and vessel, the unit fields are cleared, and
 * focus returns to the digits field for the next unit.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import java.util.Map;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCRootPane;

public class ShowVesselDischargeCommand extends AbstractShowUnitDigitsCommand {
    /**
     * Passes the form id and posting logic API name straight to the superclass.
     */
    public ShowVesselDischargeCommand(String inFormId, String inPostingLogicApiName) {
        super(inFormId, inPostingLogicApiName);
    }

    /**
     * Each call builds a new anonymous command holding both the response handling and the layout
     * for this form.
     */
    public AbstractShowUnitDigitsCommand.UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
        return new AbstractShowUnitDigitsCommand.UnitDigitsCommand(inFormId, inPostingLogicApiName) {
            protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
                return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {
                    protected void handleResponse(BizResponse inResponse) {
                        // The superclass handling runs first, before this form sets its own
                        // message and focus.
                        super.handleResponse(inResponse);

                        // On failure, both the message and the field to focus are read from the
                        // response.
                        if (inResponse.hasRequestFailed()) {
                            setErrorMsg(extractErrorMessage(inResponse));
                            focusOnField(extractFailedField(inResponse));
                        } else {
                            // Only row 0 of the query result is read, so the message describes the
                            // first returned unit.
                            QueryResult qr = inResponse.getQueryResult();
                            Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
                            Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_YARD_SLOT);
                            Object visitRef = qr.getValue(0, InventoryBizMetafield.UNIT_DISCH_VESSEL);

                            // The order fixes the placeholders of the translated message:
                            // equipment id first, then yard slot, then discharge vessel.
                            Object[] parms = new Object[]{eqId, slot, visitRef};
                            setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_DISCHARGED_TO_YARD, parms));
                            // Digits, yard slot and chassis are cleared; UNIT_DISCH_VESSEL is not
                            // assigned here, so its value is left as it was for the next unit.
                            assignField(InventoryBizMetafield.UNIT_DIGITS, null);
                            assignField(InventoryBizMetafield.UNIT_YARD_SLOT, null);
                            assignField(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS, null);
                            // Focus goes back to the digits field.
                            focusOnField(InventoryBizMetafield.UNIT_DIGITS);
                        }
                    }
                };
            }

            // The layout strategy replaces only the arrangement of the form; the widgets still
            // come from UnitDigitsFormViewFactory.
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new UnitDigitsCommand.UnitDigitsFormViewFactory(inForm, inFormAction) {
                    protected ILayoutStrategy createLayout() {
                        return new NullSafeLayoutStrategy() {
                            // Each panel looks up its widgets by metafield id in the ordered
                            // widget map handed to this method.
                            protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                                // The top panel holds just the discharge vessel field under the
                                // vessel title.
                                SingleFieldLayoutPanel topPanel = new SingleFieldLayoutPanel(inOrderedFormWidgets);
                                topPanel.setTitle(InventoryPropertyKeys.STOW_VESSEL);
                                topPanel.setFieldAndLabel(InventoryBizMetafield.UNIT_DISCH_VESSEL);

                                // Digits, yard slot and chassis are laid out in this order within
                                // the unit panel.
                                MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_DIGITS);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_YARD_SLOT);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS);

                                TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
                                bottomPanel.setTitle(InventoryPropertyKeys.STOW_UNIT_SLOT);

                                // The message pane from createMessagePane is wrapped and placed
                                // beneath the unit fields, under the unit-slot title.
                                ULCContainer container = createMessagePane();

                                bottomPanel.setTopPanel(panel);
                                bottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));

                                // The outer panel stacks the vessel panel above the unit fields
                                // and message pane.
                                TopBottomLayoutPanel outerPanel = new TopBottomLayoutPanel();
                                outerPanel.setTopPanel(topPanel);
                                outerPanel.setBottomPanel(bottomPanel);

                                return outerPanel.getComponent();
                            }
                        };
                    }
                };
            }
        };
    }
}
