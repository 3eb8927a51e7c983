/*
 * Builds a slot-correction form for a unit. createFormCommand returns a command that supplies two
 * parts: a submit handler that reacts to the server response, and a view factory whose layout
 * stacks the digits, slot and orientation fields above a message pane. After a successful posting
 * the form is emptied and focus returns to the digits field. After a failure the entered values
 * stay and the field named by the response gets focus. The two anonymous classes share nothing but
 * the form view handed to the submit command.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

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
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

public class ShowSlotCorrectionCommand extends AbstractShowUnitDigitsCommand {

    public ShowSlotCorrectionCommand(String inFormId, String inPostingLogicApiName) {
        super(inFormId, inPostingLogicApiName);
    }

    /**
     * Overrides the hook to return an anonymous UnitDigitsCommand that replaces response handling
     * and layout; the form id and posting logic name pass through unchanged.
     */
    @Override
    public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
        return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {
            @Override
            protected ICreateFormDataCommand createCommand(final ULCRootPane inFormWindow, final IMetafieldFormView inMetafieldFormView) {
                return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    protected void handleResponse(BizResponse inResponse) {
                        // The inherited handling runs first, so the messages and field changes
                        // below are applied after whatever the base class does with the response.
                        super.handleResponse(inResponse);
                        if (inResponse.hasRequestFailed()) {
                            setErrorMsg(extractErrorMessage(inResponse));
                            focusOnField(extractFailedField(inResponse));
                        }
                        else {
                            // Only the first row (index 0) of the query result is read. Its
                            // UNIT_DIGITS and UNIT_SLOT values become, in that order, the two
                            // parameters of the translated UNIT_SLOT_UPDATED message.
                            QueryResult qr = inResponse.getQueryResult();
                            Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
                            Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_SLOT);

                            Object [] parms = {eqId, slot};
                            setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_SLOT_UPDATED, parms));

                            // Clearing all three input fields and putting focus on UNIT_DIGITS
                            // leaves the form empty for another correction; on failure this block
                            // is skipped, so the user's input is kept.
                            assignField(InventoryBizMetafield.UNIT_DIGITS, null);
                            assignField(InventoryBizMetafield.UNIT_SLOT, null);
                            assignField(InventoryBizMetafield.UNIT_ORIENTATION, null);
                            focusOnField(InventoryBizMetafield.UNIT_DIGITS);
                        }
                    }

                };
            }

            protected IMetafieldFormViewFactory createFormViewFactory(final Form inForm, final FormAction inFormAction) {
                return new UnitDigitsFormViewFactory(inForm, inFormAction) {
                    @SuppressWarnings("unchecked")
                    @Override
                    protected ILayoutStrategy createLayout() {
                        return new NullSafeLayoutStrategy() {
                            @Override
                            @SuppressWarnings({"unchecked"})
                            protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                                // The panel gets the whole widget map, but only the three fields
                                // added below are placed, top to bottom in the order of these
                                // calls.
                                MultipleFieldLayoutPanel topPanel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                                topPanel.addFieldAndLabel(InventoryBizMetafield.UNIT_DIGITS);
                                topPanel.addFieldAndLabel(InventoryBizMetafield.UNIT_SLOT);
                                topPanel.addFieldAndLabel(InventoryBizMetafield.UNIT_ORIENTATION);

                                // The fields go in the top half and the message pane in the bottom
                                // half, under the STOW_UNIT_SLOT title.
                                TopBottomLayoutPanel topBottomPanel = new TopBottomLayoutPanel();
                                topBottomPanel.setTitle(InventoryPropertyKeys.STOW_UNIT_SLOT);
                                topBottomPanel.setTopPanel(topPanel);
                                ULCComponent messagePanel = createMessagePane();
                                topBottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(messagePanel));
                                return topBottomPanel.getComponent();
                            }


                        };
                    }
                };
            }
        };
    }
}
