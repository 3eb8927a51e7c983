/*
 * Runs the vessel load form: the user picks a load vessel and enters unit digits, a stow position
 * and whether to attach a chassis, then submits. createFormCommand returns a UnitDigitsCommand
 * whose createCommand handles the submit response and whose createFormViewFactory lays out the
 * fields and a message pane. On failure the error text is shown and focus moves to the failing
 * field. On success a translated message names the unit, stow position and vessel, adding chassis
 * text when the returned attach flag is true; digits and stow position are cleared while the
 * attach flag is kept, and focus returns to the digits field.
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

public class ShowVesselLoadCommand extends AbstractShowUnitDigitsCommand {
    /**
     * Passes the form id and posting logic API name straight to the superclass.
     */
    public ShowVesselLoadCommand(String inFormId, String inPostingLogicApiName) {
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
                            Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_STOW_POS);
                            Object visitRef = qr.getValue(0, InventoryBizMetafield.UNIT_LOAD_VESSEL);
                            // The attach flag is read as a Boolean and may be null.
                            Boolean attachChassis = (Boolean) qr.getValue(0, InventoryBizMetafield.UNIT_ATTACH_CHASSIS);
                            Object isChassisAttached;
                            // The null check comes before unboxing; a null flag is treated like
                            // false, giving an empty fourth message parameter.
                            if (attachChassis != null && attachChassis) {
                                isChassisAttached = "with chassis attached";
                            } else {
                                isChassisAttached = "";
                            }

                            // The order fixes the placeholders of the translated message:
                            // equipment id, stow position, load vessel, then the chassis text or
                            // an empty string.
                            Object[] parms = new Object[]{eqId, slot, visitRef, isChassisAttached};
                            setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_STOWED_TO_VESSEL, parms));
                            // Digits and stow position are cleared; UNIT_LOAD_VESSEL is not
                            // assigned, so the vessel is left as it was.
                            assignField(InventoryBizMetafield.UNIT_DIGITS, null);
                            assignField(InventoryBizMetafield.UNIT_STOW_POS, null);
                            // The attach flag is written back with the value returned, so a true
                            // flag stays set for the next unit and a null one leaves the field
                            // empty.
                            assignField(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, attachChassis);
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
                                // The top panel holds just the load vessel field under the vessel
                                // title.
                                SingleFieldLayoutPanel topPanel = new SingleFieldLayoutPanel(inOrderedFormWidgets);
                                topPanel.setTitle(InventoryPropertyKeys.STOW_VESSEL);
                                topPanel.setFieldAndLabel(InventoryBizMetafield.UNIT_LOAD_VESSEL);

                                // Digits, stow position and the attach-chassis flag are laid out
                                // in this order within the unit panel.
                                MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_DIGITS);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_STOW_POS);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_ATTACH_CHASSIS);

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
