/*
 * Builds the Yard Move form command as nested anonymous subclasses: a UnitDigitsCommand whose view
 * factory lays out the form and whose submit command handles the server's answer. The layout puts
 * the unit digits and yard slot fields on top and a message pane below them. After a submit, a
 * failure shows the extracted error and focuses the failing field. A success reads both values
 * from the first result row, shows them in a translated success message, then clears both fields
 * and refocuses unit digits so the next unit can be typed at once.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.metafields.MetafieldId;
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

/**
 * For showing the Yard Move form: unit digits and yard slot, with a message pane below.
 */
public class ShowYardMoveCommand extends AbstractShowUnitDigitsCommand {

    /**
     * Will instantiate creator form command
     *
     * @param inFormId              Creator form identifier
     * @param inPostingLogicApiName Posting logic api name use for creation.
     */
    public ShowYardMoveCommand(String inFormId, String inPostingLogicApiName) {
        super(inFormId, inPostingLogicApiName);
    }

    /**
     * The inherited constructor gets both identifiers and hands them unchanged to the
     * UnitDigitsCommand built here, which carries all the form's customization.
     */
    @Override
    public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
        return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {
            @Override
            protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
                // The submit command gets the same form view that the layout below builds, so
                // assignField and focusOnField act on the fields placed by safeLayout.
                return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {
                    @Override
                    protected void handleResponse(BizResponse inResponse) {
                        MetafieldId failedField;
                        // The inherited handling runs first; the branches below only add messages
                        // and field changes on top of it.
                        super.handleResponse(inResponse);
                        if (inResponse.hasRequestFailed()) {
                            setErrorMsg(extractErrorMessage(inResponse));
                            failedField = extractFailedField(inResponse);
                            // The field comes from the response itself, so focus lands on
                            // whichever field the server reported as failing.
                            focusOnField(failedField);
                        } else {
                            // Only row 0 of the result is read, so the message reflects the first
                            // unit returned even if more rows came back.
                            QueryResult qr = inResponse.getQueryResult();
                            Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
                            Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_YARD_SLOT);

                            // The order of this array sets which value fills which placeholder of
                            // the translated message: unit digits first, then the yard slot.
                            Object parms[] = new Object[]{eqId,
                                    slot
                            };

                            setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_MOVED_IN_YARD, parms));
                            // Both inputs are blanked after a success so the form is ready for the
                            // next move without clearing it by hand.
                            assignField(InventoryBizMetafield.UNIT_DIGITS, null);
                            assignField(InventoryBizMetafield.UNIT_YARD_SLOT, null);
                            focusOnField(InventoryBizMetafield.UNIT_DIGITS);
                        }

                    }
                };
            }


            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
                return new UnitDigitsFormViewFactory(inForm, inFormAction) {
                    @Override
                    protected ILayoutStrategy createLayout() {
                        return new NullSafeLayoutStrategy() {
                            @Override
                            protected ULCComponent safeLayout(Map inOrderedFormWidgets) {

                                // Fields appear in the order they are added, so unit digits sits
                                // above yard slot; only metafields present in the ordered widget
                                // map can be placed.
                                MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_DIGITS);
                                panel.addFieldAndLabel(InventoryBizMetafield.UNIT_YARD_SLOT);

                                TopBottomLayoutPanel topBottomPanel = new TopBottomLayoutPanel();
                                ULCComponent messagePanel = createMessagePane();
                                topBottomPanel.setTopPanel(panel);
                                // The message pane is wrapped so it can serve as the bottom half
                                // of the top-bottom panel, under the input fields.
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
