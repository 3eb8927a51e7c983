/*
 * Supplies the bundle-units form: the form command built here posts through the given posting
 * logic. On failure, its response handling shows the extracted error and focuses the failing
 * field. On success, it reports the master unit id from the result and clears the master and all
 * eight slave unit fields so another bundle can be entered. Its view factory lays the fields out
 * with a generic layout plus a message pane inside a titled border.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.GenericLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

@Deprecated
public class ShowBundleCommand extends AbstractShowUnitDigitsCommand {

    /**
     * Both arguments go unchanged to the superclass, which later hands them to createFormCommand.
     */
    public ShowBundleCommand(final String inFormId, final String inPostingLogicApiName) {
      super(inFormId, inPostingLogicApiName);
    }

    @Override
    public UnitDigitsCommand createFormCommand(final String inFormId, final String inPostingLogicApiName) {
        return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {

            @Override
            protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
                return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {

                    protected void handleResponse(BizResponse inResponse) {
                        // The superclass handling runs before the branch below, so the success or
                        // error message and field changes set here come after whatever the
                        // superclass does.
                        super.handleResponse(inResponse);
                        if (inResponse.hasRequestFailed()) {
                          setErrorMsg(extractErrorMessage(inResponse));
                          focusOnField(extractFailedField(inResponse));
                        } else {
                            QueryResult qr = inResponse.getQueryResult();
                            // The master id is read from row 0 of the query result and becomes the
                            // single parameter substituted into the translated success message.
                            Object masterEqId = qr.getValue(0, InventoryBizMetafield.UNIT_MASTER_ID);
                            Object[] parms = new Object[1];
                            parms[0] = masterEqId;
                            setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.BUNDLE_EFFECTED,parms));
                            // Clearing the master and every slave field empties the form for the
                            // next bundle; fields not listed here keep their values.
                            assignField(InventoryBizMetafield.UNIT_MASTER_ID, null);
                            assignField(InventoryBizMetafield.UNIT_SLAVE_ID1, null);
                            assignField(InventoryBizMetafield.UNIT_SLAVE_ID2, null);
                            assignField(InventoryBizMetafield.UNIT_SLAVE_ID3, null);
                            assignField(InventoryBizMetafield.UNIT_SLAVE_ID4, null);
                            assignField(InventoryBizMetafield.UNIT_SLAVE_ID5, null);
                            assignField(InventoryBizMetafield.UNIT_SLAVE_ID6, null);
                            assignField(InventoryBizMetafield.UNIT_SLAVE_ID7, null);
                            assignField(InventoryBizMetafield.UNIT_SLAVE_ID8, null);
                        }
                    }
                };
            }

            @Override
            protected IMetafieldFormViewFactory createFormViewFactory(final Form inForm, final FormAction inFormAction) {
                return new UnitDigitsFormViewFactory(inForm,inFormAction){

                    protected ILayoutStrategy createLayout() {
                         return new NullSafeLayoutStrategy() {
                          protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                              // The generic widget layout is added first and the message pane
                              // second, so messages appear after the form fields.
                              ULCBoxPane pane = new ULCBoxPane(true);
                              pane.add(new GenericLayoutStrategy().layout(inOrderedFormWidgets));
                              pane.add(2, ULCBoxPane.BOX_EXPAND_TOP,createMessagePane());
                              // The titled border is given an empty title; digitsPane keeps the
                              // first box pane, so reassigning the variable on the next line does
                              // not lose it.
                              ULCComponent digitsPane = ViewHelper.createTitledBorderPane(pane,"");
                              pane = new ULCBoxPane(1,2);
                              // Adding with BOX_EXPAND_EXPAND lets the bordered panel grow in both
                              // directions within the outer pane.
                              pane.add(ULCBoxPane.BOX_EXPAND_EXPAND,digitsPane);
                              return pane;
                          }
                        };
                    }
                };
            }
        };
    }
}
