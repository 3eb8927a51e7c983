/*
 * Builds a transload form that takes a from-unit id and a to-unit id. createFormCommand returns a
 * command whose submit handler reports the outcome and whose view factory lays the two fields out
 * in a two-column grid above a message pane. A failed response keeps the entered ids and moves
 * focus to the field the response names. A successful one reads both ids back from the first
 * result row, shows them in a translated confirmation and clears the fields. The local
 * addFieldAndLabel helper lets the layout cope with a form that lacks either field or whose widget
 * has no component.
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
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

public class ShowTransloadCommand extends AbstractShowUnitDigitsCommand {

    public ShowTransloadCommand(String inFormId, String inPostingLogicApiName) {
        super(inFormId, inPostingLogicApiName);
    }

    /**
     * Only response handling and layout differ from the base UnitDigitsCommand; the constructor
     * arguments pass through as given.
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
                        // The inherited handling runs first, so the outcome messages below are set
                        // after the base class has processed the response.
                        super.handleResponse(inResponse);
                        if (inResponse.hasRequestFailed()) {
                            setErrorMsg(extractErrorMessage(inResponse));
                            focusOnField(extractFailedField(inResponse));
                        }
                        else {
                            //Succeeded, tell the user & clear the fields.
                            QueryResult qr = inResponse.getQueryResult();
                            // The ids come from row 0 of the response's query result, not from the
                            // form fields. The from-id is parameter 0 and the to-id is parameter 1
                            // of TRANSLOAD_EFFECTED.
                            Object eqIdFm = qr.getValue(0, InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID);
                            Object eqIdTo = qr.getValue(0, InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID);

                            Object[] parms = {eqIdFm, eqIdTo};
                            setSuccessMsg(ViewHelper.getTranslation(
                                    InventoryPropertyKeys.TRANSLOAD_EFFECTED, parms));

                            // Only the two id fields are cleared here; focus is moved only in the
                            // failure branch.
                            assignField(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, null);
                            assignField(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, null);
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
                            protected ULCComponent safeLayout(final Map inOrderedFormWidgets) {
                                // Two columns by three rows. Each addFieldAndLabel call fills one
                                // row with a label and its field, and the message pane then takes
                                // the next row, spanning both columns.
                                final ULCBoxPane pane = new ULCBoxPane(2, 3);

                                // Calls run in this order so the from-id row sits above the to-id
                                // row; if one widget is skipped, the later rows move up by one.
                                addFieldAndLabel(inOrderedFormWidgets, InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, pane);
                                addFieldAndLabel(inOrderedFormWidgets, InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, pane);
                                pane.add(2, ULCBoxPane.BOX_EXPAND_TOP, createMessagePane());

                                //Wrap in a titled border pane.
                                final ULCComponent digitsPane = ViewHelper.createTitledBorderPane(pane, "");

                                //make an outer pane holding the digits pane.
                                final ULCBoxPane pane2 = new ULCBoxPane(1, 2);
                                // BOX_EXPAND_EXPAND lets the bordered grid grow in both directions
                                // as the outer pane resizes.
                                pane2.add(ULCBoxPane.BOX_EXPAND_EXPAND, digitsPane);
                                return pane2;
                            }
                        };
                    }

                    /**
                     * Adds widget & its associated label to inContentPane for the widget of inWidgetMap keyed by
                     * inMetafield.
                     *
                     * @param inWidgetMap
                     * @param inMetafield
                     * @param inContentPane
                     */
                    final void addFieldAndLabel(Map inWidgetMap, MetafieldId inMetafield, ULCBoxPane inContentPane) {
                        // Widgets are looked up by metafield id. A widget that is absent, or
                        // present without a component, adds nothing, so the pane never gets a
                        // label without its field.
                        IFormWidget widget = (IFormWidget) inWidgetMap.get(inMetafield);
                        if (widget == null) {
                            return;
                        }

                        ULCComponent component = widget.getComponent();
                        if (component == null) {
                            return;
                        }

                        // The label sits left-aligned in the first cell and the component expands
                        // horizontally in the second, keeping both in one row of the two-column
                        // pane.
                        inContentPane.add(ULCBoxPane.BOX_LEFT_CENTER, widget.getLabel());
                        inContentPane.add(ULCBoxPane.BOX_EXPAND_CENTER, component);
                    }

                };
            }
        };
    }
}
