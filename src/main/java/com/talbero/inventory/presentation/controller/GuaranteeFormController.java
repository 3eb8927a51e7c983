/*
 * Sets up the guarantee edit form: decides from the stored guarantee type, the user's privileges
 * and the voided-or-expired date whether the form is read only, ties the payment type and payment
 * detail widgets to the guarantee type widget, and marks the amount and waiver type widgets
 * required. Stored values are read through FrameworkPresentationUtils by the form's entity gkey,
 * not taken from the widgets. The read-only check runs first in configure and again on each type
 * change, so a read-only form keeps its payment widgets disabled.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.atoms.GuaranteeTypeEnum;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * This class responsible for setting and handling the pre-payment fields.
 */
public class GuaranteeFormController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        // Runs before the other widget setups so the read-only state and disabled widgets are in
        // place first.
        configureEditPrivilege();
        configurePaymentTypeWidget();
        configureAmountWidget();
        configureWaiverTypeWidget();
        // Passes the entity gkey, entity name and stored guarantee type to the submit command as
        // attributes.
        ISubmitFormCommand submitFormCommand = super.getCreateUpdateDataCommand();
        submitFormCommand.setAttribute("entityGkey", getEntityGkey());
        submitFormCommand.setAttribute("entityname", getEntityName());
        submitFormCommand.setAttribute("GUARANTEE_TYPE", getGnteType());
    }

    /**
     * Enable/disable widget based on privilege
     */
    private void configureEditPrivilege() {
        // A true result means the form is read only: setReadOnly(true) is called and every form
        // widget is disabled. A false result leaves the widgets as the framework configured them.
        boolean isEditAllowed = isEditAllowed(getEntityGkey());
        setReadOnly(isEditAllowed);
        if (isEditAllowed) {
            ICarinaWidget[] formWidgets = getFormWidgets();
            for (ICarinaWidget formWidget : formWidgets) {
                formWidget.setEnabled(false);
            }
        }
    }

    /**
     * Guarantee edit privilege; returns true when the guarantee must be read only
     */
    private boolean isEditAllowed(Serializable inGnteGkey) {
        UserContext context = FrameworkPresentationUtils.getUserContext();
        boolean isAllowed = false;
        // The type comes from the stored guarantee, not the widget. For example, a WAIVER
        // guarantee is read only for a user without UNIT_WAIVER_EDIT; a type matching no branch,
        // or null, is never blocked by privilege here.
        GuaranteeTypeEnum gnteType = (GuaranteeTypeEnum) FrameworkPresentationUtils.getEntityFieldValue(("Guarantee"), inGnteGkey, ArgoExtractField.GNTE_GUARANTEE_TYPE);
        if (GuaranteeTypeEnum.WAIVER.equals(gnteType)) {
            isAllowed = !ArgoPrivs.UNIT_WAIVER_EDIT.isAllowed(context);
        } else if (GuaranteeTypeEnum.PRE_PAY.equals(gnteType)) {
            isAllowed = !ArgoPrivs.UNIT_PREPAY_GUARANTEE_EDIT.isAllowed(context);
        } else if (GuaranteeTypeEnum.PAID.equals(gnteType)) {
            isAllowed = !ArgoPrivs.UNIT_PAID_GUARANTEE_EDIT.isAllowed(context);
        } else if (GuaranteeTypeEnum.CREDIT_PREAUTHORIZE.equals(gnteType) || GuaranteeTypeEnum.OAC.equals(gnteType)) {
            isAllowed = !ArgoPrivs.UNIT_GUARANTEE_EDIT.isAllowed(context);
        }
        // Even a user holding the privilege gets a read-only form once the guarantee has a
        // voided-or-expired date.
        return isAllowed || isGnteVoidedOrExpired();
    }

    /**
     * Configure payment type widget based on guarantee type
     */
    private void configurePaymentTypeWidget() {
        final ICarinaLovWidget gnteTypeWidget = (ICarinaLovWidget) getFormWidget(ArgoExtractField.GNTE_GUARANTEE_TYPE);
        final ICarinaLovWidget gntePaymentTypeWidget = (ICarinaLovWidget) getFormWidget(ArgoExtractField.GNTE_PAYMENT_TYPE);

        // Without both widgets on the form no listener is added, and the payment widgets keep
        // their initial state.
        if (gnteTypeWidget != null && gntePaymentTypeWidget != null) {
            gnteTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // A cleared type value is ignored, leaving the widgets as they were.
                    if (gnteTypeWidget.getValue() != null) {
                        GuaranteeTypeEnum gnteType = (GuaranteeTypeEnum) gnteTypeWidget.getValue();
                        // Only PRE_PAY enables the payment type; the read-only check below can
                        // still turn it off, and the payment detail fields then follow the payment
                        // type's final enabled state.
                        gntePaymentTypeWidget.setEnabled(GuaranteeTypeEnum.PRE_PAY.equals(gnteType));
                        boolean isEditAllowed = isEditAllowed(getEntityGkey());
                        if (isEditAllowed) {
                            gntePaymentTypeWidget.setEnabled(false);
                        }
                        configurePaymentFields(gntePaymentTypeWidget.isEnabled());
                    }
                }
            });
        }
    }

    private void configureWaiverTypeWidget() {
        ICarinaWidget waiverTypeWidget = getFormWidget(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);
        if (waiverTypeWidget != null) {
            // Uses the stored guarantee type, so the requirement is fixed at configure time and
            // does not follow later edits of the type widget.
            waiverTypeWidget.setRequired(GuaranteeTypeEnum.WAIVER.equals(getGnteType()));
        }
    }

    /**
     * Make Amount widget required unless it is a waiver with free/no charge override type
     */
    private void configureAmountWidget() {
        ICarinaWidget gnteTypeWidget = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_TYPE);
        ICarinaWidget amountWidget = getFormWidget(ArgoExtractField.GNTE_GUARANTEE_AMOUNT);
        if (gnteTypeWidget != null && amountWidget != null) {
            GuaranteeTypeEnum gnteType = getGnteType();
            GuaranteeOverrideTypeEnum waiverType = getWaiverType();
            // Example: a WAIVER with FREE_NOCHARGE makes the amount optional; a WAIVER with any
            // other override type, or a PRE_PAY guarantee, makes it required.
            boolean waiverAndFreeNoCharge = GuaranteeTypeEnum.WAIVER.equals(gnteType) && GuaranteeOverrideTypeEnum.FREE_NOCHARGE.equals(waiverType);
            amountWidget.setRequired(!waiverAndFreeNoCharge);
        }
    }

    @Nullable
    private GuaranteeOverrideTypeEnum getWaiverType() {
        // Returns null when the stored override type is empty, which counts as not FREE_NOCHARGE.
        GuaranteeOverrideTypeEnum overrideTypeEnum = (GuaranteeOverrideTypeEnum) FrameworkPresentationUtils.getEntityFieldValue("Guarantee", getEntityGkey(), ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE);
        return overrideTypeEnum;
    }


    /**
     * Update widget enable state
     */
    private void configurePaymentFields(boolean inIsEnabled) {
        MetafieldIdList pymntFields = getPaymentFields();
        for (MetafieldId field : pymntFields) {
            ICarinaWidget formWidget = getFormWidget(field);
            if (formWidget != null) {
                formWidget.setEnabled(inIsEnabled);
            }
        }
    }

    /**
     * Is the guarantee voided or expired
     */
    private boolean isGnteVoidedOrExpired() {
        Object voidOrExpiredDate = FrameworkPresentationUtils.getEntityFieldValue("Guarantee", getEntityGkey(), ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE);
        // Any non-null date, whatever its value, counts as voided or expired.
        return voidOrExpiredDate != null;
    }

    /**
     * Some guarantee fields are pre-paid guarantee fields, thus they need be enabled/disabled together
     */
    private MetafieldIdList getPaymentFields() {
        // A new list is built on each call; these four fields are enabled or disabled together
        // with the payment type widget.
        return new MetafieldIdList(new MetafieldId[]{
                ArgoExtractField.GNTE_PAYMENT_NBR,
                ArgoExtractField.GNTE_PAYMENT_DATE,
                ArgoExtractField.GNTE_CHECK_ROUTING_NBR,
                ArgoExtractField.GNTE_BANK_NAME});
    }

    protected GuaranteeTypeEnum getGnteType() {
        return (GuaranteeTypeEnum) FrameworkPresentationUtils.getEntityFieldValue("Guarantee", getEntityGkey(), ArgoExtractField.GNTE_GUARANTEE_TYPE);
    }
}
