/*
 * Builds the bulk-update form for delivery requirements, controlling the unit PIN field by the
 * user's privileges and narrowing the bonded trucking company list to the exam and inbond values
 * of the first selected unit. When applySimpleForm() is true, createFormViewFactory returns a
 * factory that turns the PIN field into a password widget for users who hold neither the edit nor
 * the view privilege; otherwise the superclass factory is used unchanged. configureView then runs
 * the superclass setup, sets the trucking company list key and value, and finally decides whether
 * the PIN widget stays enabled.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.presentation.BlBondedTruckingCompanyLovKey;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ShowBulkBusinessUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class ShowUpdateDeliveryRequirementsCommand extends ShowBulkBusinessUpdateFormCommand {

    /**
     * Passes all three arguments unchanged to the bulk-update superclass.
     */
    public ShowUpdateDeliveryRequirementsCommand(String inFormId, String inPostingLogicApiName, boolean inIsModal) {
        super(inFormId, inPostingLogicApiName, inIsModal);
    }

    /**
     * The anonymous factory's configureField sees each form field; only UNIT_RTG_PIN_NBR can be
     * changed, and every other field is returned as received.
     */
    @Override
    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return applySimpleForm() ? new DefaultMetafieldFormViewFactory(inForm, inFormAction) {
            protected FieldUsage configureField(FieldUsage inField) {
                if (inField.getMetafieldId().equals(UnitField.UNIT_RTG_PIN_NBR)) {
                    // Privileges come from the current request's user context, so the masking is
                    // decided each time a field is configured.
                    UserContext userContext = getUlcRequestContext().getUserContext();
                    // mask the PIN for users who may neither edit nor view it
                    if (!ArgoPrivs.PIN_EDIT.isAllowed(userContext)
                            && !ArgoPrivs.PIN_VIEW.isAllowed(userContext)) {
                        // Only FieldUsageImp exposes setWidgetType; a PIN field of any other
                        // FieldUsage type keeps its widget type even for users without the
                        // privileges.
                        if (inField instanceof FieldUsageImp) {
                            ((FieldUsageImp) inField).setWidgetType(GuiWidgetType.PASSWORD);
                        }
                    }
                }
                // The same instance is returned, changed in place when the PIN was masked.
                return inField;
            }
        } : super.createFormViewFactory(inForm, inFormAction);
    }

    /**
     * The superclass is configured first so the widgets exist before the trucking company list and
     * the PIN state are set on them.
     */
    protected void configureView(IMetafieldFormView inFormView) {
        super.configureView(inFormView);
        setBondTrkc(inFormView);
        if (applySimpleForm()) {
            UserContext context = getUlcRequestContext().getUserContext();
            // PIN_EDIT takes precedence: a user holding it keeps an editable PIN, whatever other
            // privileges they have.
            if (ArgoPrivs.PIN_EDIT.isAllowed(context)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("user has the permissions to update pin");
                }
            } else if (ArgoPrivs.PIN_VIEW.isAllowed(context) ||
                    ArgoPrivs.PIN_CHECK_ASSIGNED.isAllowed(context)) {
                IFormWidget widget = inFormView.getForm().getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
                // The form may lack the PIN field, in which case nothing is disabled.
                if (widget != null) {
                    widget.setEnabled(false);
                }
            }
        } else {
            // Outside the simple form the PIN field is passed to permanentlyEnableField and then
            // disabled, in that order, whatever the user's privileges.
            IMetafieldForm form = inFormView.getForm();
            IFormWidget formWidget = form.getFormWidget(UnitField.UNIT_RTG_PIN_NBR);
            permanentlyEnableField(UnitField.UNIT_RTG_PIN_NBR, inFormView);
            formWidget.setEnabled(false);
        }
    }

    /**
     * The visitor overrides only the AbstractLovFormWidget overload, so the list key is set only
     * when the trucking company widget is an LOV widget.
     */
    private void setBondTrkc(IMetafieldFormView inFormView) {
        IMetafieldForm form = inFormView.getForm();
        final IFormWidget bondedTrckWidget = form.getFormWidget(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
        if (bondedTrckWidget != null) {
            bondedTrckWidget.accept(new AbstractFormWidgetVisitor() {
                public void visit(AbstractLovFormWidget inFormWidget) {

                    // Only the first of the most recent primary keys is read. When several units
                    // are selected, the first one's exam and inbond values decide the list for all
                    // of them; with no selection there is no filter.
                    Serializable[] primaryKeys = getMostRecentPrimaryKeys();
                    // An empty selection gives a null key, which skips the entity lookup below.
                    Serializable unitGkey = primaryKeys.length == 0 ? null : primaryKeys[0];
                    // Only the UNIT_INBOND and UNIT_EXAM fields of the "Unit" entity are fetched
                    // for that key.
                    ValueObject vao = unitGkey == null ? null : ViewHelper.getEntityFieldValues("Unit", unitGkey,
                            new MetafieldIdList(new MetafieldId[]{InventoryField.UNIT_INBOND,
                                    InventoryField.UNIT_EXAM}), false);
                    // Both stay null when no unit is selected or no values come back, and the list
                    // key is then built from two nulls.
                    ExamEnum examEnum = null;
                    InbondEnum inbondEnum = null;
                    if (vao != null) {
                        inbondEnum = (InbondEnum) vao.getFieldValue(InventoryField.UNIT_INBOND);
                        examEnum = (ExamEnum) vao.getFieldValue(InventoryField.UNIT_EXAM);
                    }
                    // The captured outer widget is cast rather than the visited parameter; both
                    // refer to the same widget that accepted this visitor.
                    BlBondedTruckingCompanyLovKey filterByExamInbond = new BlBondedTruckingCompanyLovKey(examEnum, inbondEnum);
                    ((AbstractLovFormWidget) bondedTrckWidget).setLovKey(filterByExamInbond);
                }
            });
            // After the list key is replaced, the widget is given the form's current trucking
            // company value, or null when the form has no values.
            Object fieldValue = form.getValues() == null ? null : form.getValues().getFieldValue(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
            bondedTrckWidget.setValue(fieldValue);
        }
    }

    /**
     * Used only for the debug message written when the user may edit the PIN.
     */
    private static final Logger LOGGER = Logger.getLogger(ShowUpdateDeliveryRequirementsCommand.class);
}
