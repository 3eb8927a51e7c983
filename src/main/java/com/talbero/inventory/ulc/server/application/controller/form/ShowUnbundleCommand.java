/*
 * Builds an un-bundle form whose fields are laid out generically, in widget-map order, above a
 * message pane. An un-bundle-all check box controls whether the slave id field can be edited.
 * initFormFields in the submit command starts the form with the box checked and the slave field
 * disabled. The listener attached in configureView keeps that rule as the box changes: checked
 * disables the slave field, and any other value enables it. A failed response shows the error and
 * focuses the failing field; a response carrying an INFO-level message shows that message as
 * success and clears the master id.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.GenericLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

/**
 * This command displays a form in order (1) to un-bundle a single equipment (2) to un-bundle all the equipments in this bundle.
 */
@Deprecated
public class ShowUnbundleCommand extends AbstractShowUnitDigitsCommand {
    /**
     * Arguments go straight to the superclass; all behaviour lives in the command built by
     * createFormCommand.
     */
    public ShowUnbundleCommand(String inFormId, String inPostingLogicApiName) {
        super(inFormId, inPostingLogicApiName);
    }

    /**
     * This is the same hook the other AbstractShowUnitDigitsCommand subclasses override. It
     * returns an anonymous UnitDigitsCommand that replaces field initialisation, response handling
     * and layout.
     */
    public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) {
        return new UnitDigitsCommand(inFormId, inPostingLogicApiName) {

            protected ICreateFormDataCommand createCommand(final ULCRootPane inFormWindow, final IMetafieldFormView inMetafieldFormView) {
                return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    protected void initFormFields(IMetafieldFormView inView) {
                        IMetafieldForm form = inView.getForm();
                        // Both widgets are looked up by metafield id and used without null checks,
                        // so the form must define UNIT_UNBUNDLE_ALL and UNIT_SLAVE_ID1.
                        IFormWidget checkBoxWidget = form.getFormWidget(InventoryBizMetafield.UNIT_UNBUNDLE_ALL);
                        // Starting checked makes un-bundle-all the default. The slave field is
                        // disabled directly below, so the starting state matches the listener's
                        // rule without depending on whether setting the value fires it.
                        checkBoxWidget.setValue(Boolean.TRUE);
                        IFormWidget slaveWidget = form.getFormWidget(InventoryBizMetafield.UNIT_SLAVE_ID1);
                        ULCComponent slaveComponent = slaveWidget.getComponent();
                        slaveComponent.setEnabled(false);
                    }
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    protected void handleResponse(BizResponse inResponse) {
                        // The inherited handling runs first; the branches below then add this
                        // form's own message and field changes.
                        super.handleResponse(inResponse);
                        if (inResponse.hasRequestFailed()) {
                            setErrorMsg(extractErrorMessage(inResponse));
                            focusOnField(extractFailedField(inResponse));
                        }
                        //Succeeded, tell the user & clear the master field.
                        else if (inResponse.containsMessageLevel(MessageLevel.INFO)) {
                            // The response's message text is read with the same extractor used for
                            // errors and shown as a success message. Only the master id is
                            // cleared, so the check box and slave id keep their values.
                            setSuccessMsg(extractErrorMessage(inResponse));
                            assignField(InventoryBizMetafield.UNIT_MASTER_ID, null);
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
                                // A vertical box pane: the generic layout of every widget in the
                                // map goes first, and the message pane goes below it.
                                final ULCBoxPane pane = new ULCBoxPane(true);
                                pane.add(new GenericLayoutStrategy().layout(inOrderedFormWidgets));
                                pane.add(2, ULCBoxPane.BOX_EXPAND_TOP, createMessagePane());

                                //Wrap in a titled border pane.
                                final ULCComponent digitsPane = ViewHelper.createTitledBorderPane(pane, "");

                                //make an outer pane holding the digits pane.
                                final ULCBoxPane pane2 = new ULCBoxPane(1, 2);
                                // The titled border and expanding outer pane match the transload
                                // form, so this form resizes the same way.
                                pane2.add(ULCBoxPane.BOX_EXPAND_EXPAND, digitsPane);
                                return pane2;

                            }
                        };
                    }
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    protected void configureView(IMetafieldFormView inView) {
                        // The inherited view configuration runs first, then the check-box listener
                        // is attached to the view's form.
                        super.configureView(inView);
                        final IMetafieldForm form = inView.getForm();
                        enableDisableFieldListener(form);
                    }
                    /**
                     * Adds a listener to the un-bundle-all check box that disables the slave id field
                     * while the check box is set and enables it otherwise.
                     * @param inForm
                     */
                    private void enableDisableFieldListener(final IMetafieldForm inForm) {
                        final IFormWidget checkBoxWidget = inForm.getFormWidget(InventoryBizMetafield.UNIT_UNBUNDLE_ALL);
                        final IFormWidget slaveWidget = inForm.getFormWidget(InventoryBizMetafield.UNIT_SLAVE_ID1);
                        // Both widgets are captured once, and the slave component is read again on
                        // each change. Only a value equal to Boolean.TRUE disables the field;
                        // false or any other value re-enables it.
                        checkBoxWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                            protected void safeValueChanged(FormValueEvent inEvent) {
                                ULCComponent slaveField = slaveWidget.getComponent();
                                if(checkBoxWidget.getValue().equals(Boolean.TRUE)){
                                    slaveField.setEnabled(false);
                                }
                                else {
                                    slaveField.setEnabled(true);
                                }
                            }
                        });
                    }
                };
            }
        };
    }
}
