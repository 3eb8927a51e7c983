/*
 * Extends the guarantee form for waivers by adding a listener on the override value type, on top
 * of the event-type list and day handling inherited from RecordGuaranteeFormController.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;

import java.util.Date;

/**
 * Used to Create Waivers
 *
 *
 */
public class RecordWaiverFormController extends RecordGuaranteeFormController {

    protected void configure() {
        super.configure();
        createWaiverTypeListener();
    }

    /**
     * The widgets are looked up once here and captured by the listener, and the listener is
     * attached only when the value-type widget exists.
     */
    private void createWaiverTypeListener() {
        final ICarinaWidget waiverType = getFormWidget(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);
        final ICarinaWidget amountWidget = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
        getFormWidget(ArgoExtractField.GNTE_WAIVER_EXPIRATION_DATE);
        final ICarinaWidget startDay = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
        final ICarinaWidget endDay = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
        if (waiverType !=null) {
            waiverType.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // Choosing FIXED_PRICE makes the amount required and sets both the start and
                    // end day to the current date and time. Any other value, including none, makes
                    // the amount optional and clears both days.
                    amountWidget.setRequired(GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(waiverType.getValue()));
                    startDay.setValue(GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(waiverType.getValue()) ? new Date() : null);
                    endDay.setValue(GuaranteeOverrideTypeEnum.FIXED_PRICE.equals(waiverType.getValue()) ? new Date() : null);
                }
            });
        }
    }

}
