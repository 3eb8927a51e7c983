/*
 * Supplies the form for recording a waiver guarantee, building on the record-guarantee form
 * command and adding waiver behaviour. When the view is configured, a listener on the override
 * value type widget links the amount, start day and end day widgets to whether fixed price is
 * chosen. On save, updateMandatoryFieldChanges adds the unit id, when its widget exists, and
 * always sets the guarantee type to WAIVER. The nested layout strategy places the guarantee fields
 * in one titled panel in a fixed order.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.ulcjava.base.application.ULCComponent;

import java.util.Date;
import java.util.Map;

/**
 * Ui for record waiver activity.
 */
public class RecordWaiverFormCommand extends AbstractRecordGuaranteeFormCommand {


    /**
     * Passes both ids to the superclass without a modal flag, so the superclass default for
     * modality applies.
     */
    public RecordWaiverFormCommand(String inFormId, String inPostingLogicApiName) {
        super(inFormId, inPostingLogicApiName);
    }

    /**
     * Constructor
     *
     * @param inFormId              the internal id of the form
     * @param inPostingLogicApiName the name of the saving business logic
     */
    public RecordWaiverFormCommand(String inFormId, String inPostingLogicApiName, boolean inIsModal) {
        super(inFormId, inPostingLogicApiName, inIsModal);
    }

    @Override
    protected void configureView(IMetafieldFormView inFormView) {
        super.configureView(inFormView);
        // Runs after the superclass configuration, so the waiver listener is added to the form the
        // superclass has already set up.
        createWaiverTypeListener(inFormView);
    }

    private void createWaiverTypeListener(IMetafieldFormView inFormView) {
        IMetafieldForm form = inFormView.getForm();
        final IFormWidget waiverType = form.getFormWidget(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);
        final IFormWidget amountWidget = form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
        form.getFormWidget(ArgoExtractField.GNTE_WAIVER_EXPIRATION_DATE);
        final IFormWidget startDay = form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
        final IFormWidget endDay = form.getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
        // Without an override value type widget no listener is added, and the amount and day
        // widgets keep their default state.
        if (waiverType != null) {
            waiverType.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(FormValueEvent inEvent) {
                    // Each change reads the selected type again. Choosing FIXED_PRICE makes the
                    // amount required and fills both start and end day with the current date and
                    // time. Any other type, or clearing the choice, makes the amount optional and
                    // empties both days.
                    amountWidget.setRequired(GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(waiverType.getValue()));
                    startDay.setValue(GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(waiverType.getValue()) ? new Date() : null);
                    endDay.setValue(GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(waiverType.getValue()) ? new Date() : null);
                }
            });
        }
    }

    @Override
    protected void updateMandatoryFieldChanges(IMetafieldFormView inFormView, FieldChanges inOutFieldChanges) {
        // Does not call the superclass version; it only adds the unit id and the waiver type to
        // the changes passed in.
        setMandatoryFieldChanges(inFormView.getForm(), inOutFieldChanges);
    }

    @Override
    public ILayoutStrategy getLayoutStrategy() {
        // A new strategy instance is returned on each call.
        return new RecordGuranteeFormLayoutStrategy();
    }

    private void setMandatoryFieldChanges(IMetafieldForm inForm, FieldChanges inOutFieldChanges) {
        IFormWidget unitIdWidget = inForm.getFormWidget(UnitField.UFV_UNIT_ID);
        // The unit id change is added only when the form has a unit id widget, and its value is
        // copied even when it is null.
        if(unitIdWidget != null) {
            inOutFieldChanges.setFieldChange(UnitField.UFV_UNIT_ID, unitIdWidget.getValue());
        }
        // The guarantee type is always WAIVER, whatever the form holds, so this form can only
        // record waivers.
        inOutFieldChanges.setFieldChange(ArgoExtractField.GNTE_GUARANTEE_TYPE, GuaranteeTypeEnum.WAIVER);
    }

    /**
     * Layouts the ui widgets
     */
    protected static class RecordGuranteeFormLayoutStrategy extends NullSafeLayoutStrategy {

        @Override
        protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
            // Fields appear in the order of the calls below, from event type down to customer
            // reference id, all under the extract event title.
            MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
            panel.setTitle(InventoryPropertyKeys.SELECT_EXTRACT_EVENT_TITLE);
            panel.addFieldAndLabel(InventoryBizMetafield.EXTRACT_EVENT_TYPE);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_CUSTOMER);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_WAIVER_EXPIRATION_DATE);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_QUANTITY);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_NOTES);
            panel.addFieldAndLabel(ArgoExtractField.GNTE_CUSTOMER_REFERENCE_ID);
            return panel.getComponent();
        }

    }

}
