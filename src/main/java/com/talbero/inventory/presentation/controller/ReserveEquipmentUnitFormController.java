/*
 * Drives a bulk form that reserves equipment for the selected unit facility visits, using an order
 * and, optionally, an order item and an outbound carrier. initForm first validates the selected
 * visits through a business request and caches the line operator, equipment class, category,
 * freight kind and order item flag from the first result row. getOrdersSelectionQuery and
 * includeField read those cached values. A listener refills the order item list whenever the order
 * changes. On submit, the order, item and carrier go to a reserve business method, and any other
 * edited fields follow through the standard bulk update.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UeFields;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReserveEquipmentUnitFormController extends ArgoDefaultBulkUpdateFormController {

    /**
     * Set from the first validation result row and sent as the line operator parameter of the
     * order query; it stays null when validation returns no rows.
     */
    private Serializable _lineGkey;
    private EquipClassEnum _eqClass;
    private UnitCategoryEnum _unitCategory;
    private FreightKindEnum _unitFreightKind;
    /**
     * Reset to false on each validation and set true only when the validation result carries a
     * non-null true flag. includeField unboxes it, so it must be non-null by the time the order
     * item field is checked.
     */
    private Boolean _lineOrderItemNotUnique;

    @Override
    public boolean initForm() {
        // Validation runs first and short-circuits: if the business request shows severe messages,
        // the parent init never runs and the form does not open. It also fills the cached fields
        // that getOrdersSelectionQuery and includeField read.
        return validateUnitsAndSetLineGkey() && super.initForm();
    }

    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this) {
            @NotNull
            @Override
            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

                // just so we don't have to deal with uue updates we can do the bm prior to the uue update
                BizRequest req = new BizRequest(ReserveEquipmentUnitFormController.this.getUserContext());
                // The reserve request carries the chosen order, the order item only when its
                // widget exists, the carrier (null when its widget is absent) and every selected
                // visit key.
                ICarinaWidget ordersWidget = ReserveEquipmentUnitFormController.this.getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS);
                ICarinaWidget orderItemWdgt = ReserveEquipmentUnitFormController.this.getFormWidget(InventoryBizMetafield.EQO_ITEM);
                // The order widget is required on this form, since its value is read without a
                // null check.
                Serializable orderKey = (Serializable) ordersWidget.getValue();
                // only add orderItem parm when there is an orderItem widget defined
                if (orderItemWdgt != null) {
                    req.setParameter(InventoryBizMetafield.EQO_ITEM.getFieldId(), (Serializable) orderItemWdgt.getValue());
                }
                req.setParameter(InventoryBizMetafield.ORDER_KEY.getFieldId(), orderKey);

                ICarinaWidget carrierWidget = ReserveEquipmentUnitFormController.this.getFormWidget(InventoryField.UFV_INTENDED_OB_CV);

                Serializable carrierKey = carrierWidget == null ? null : (Serializable) carrierWidget.getValue();
                req.setParameter(InventoryField.UFV_INTENDED_OB_CV.getFieldId(), carrierKey);
                req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(),
                        ReserveEquipmentUnitFormController.this.getPrimaryKeys());

                // Take the original FieldChanges minus the order, order item and carrier fields
                FieldChanges additionalFieldChanges = gettingAdditionalFieldChanges(inOutFieldChanges);

                // Starts as an empty response, so with neither an order nor a carrier chosen no
                // business call is made and the check below sees this empty response.
                BizResponse response = new BizResponse();
                // If an order or carrier is selected, call the reserve UE by UFVs method
                if (orderKey != null || carrierKey != null) {
                    response = CrudDelegate.executeBizRequest(req, "invReserveEquipmentByUfvs");
                }

                // After the Business method is called, get the new / changed fields and then execute
                // a sequential call to set any other fields if they were changed
                if (!response.hasError() && additionalFieldChanges.getFieldChangeCount() >= 1) {
                    // Example: the user picks an order and also edits one other field, so the copy
                    // holds one change; after a reservation without errors, that change goes
                    // through the standard bulk update. If only the order was picked, the count is
                    // 0 and the reserve response is returned.
                    return super.submit(inEntityName, inEntityGkey, additionalFieldChanges);
                }
                return response;

            }

            // Copies every submitted change, then drops the departure order item, order, carrier
            // and order item fields. The reserve request already carries these, so the follow-up
            // bulk update never resubmits them.
            private FieldChanges gettingAdditionalFieldChanges(FieldChanges inOutFieldChanges) {
                FieldChanges additionalFieldChanges = new FieldChanges();
                additionalFieldChanges.addFieldChanges(inOutFieldChanges);
                additionalFieldChanges.removeFieldChange(UeFields.UE_DEPARTURE_ORDER_ITEM);
                additionalFieldChanges.removeFieldChange(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS);
                additionalFieldChanges.removeFieldChange(InventoryField.UFV_INTENDED_OB_CV);
                additionalFieldChanges.removeFieldChange(InventoryBizMetafield.EQO_ITEM);
                return additionalFieldChanges;
            }

            @Override
            public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

                super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
                // Closes the form window once the standard post-submit handling has run.
                ReserveEquipmentUnitFormController.this.getFormUiProcessor().hideWindow(getFormController());
            }

            @Override
            protected FieldChanges getFieldChanges() throws BizViolation {
                FieldChanges fieldChanges = new FieldChanges();
                fieldChanges = super.getFieldChanges();
                // Every collected change set gets a departure order item change of 0 on top of the
                // form's own changes.
                fieldChanges.setFieldChange(new FieldChange(InventoryField.UE_DEPARTURE_ORDER_ITEM, new Long(0)));
                return fieldChanges;

            }
        };

    }

    /**
     * Shows the order item field only when the line's order items are not unique and the order item widget
     * setting is on.
     *
     * @param inFieldUsage the field being checked
     * @return true if the field is included in the form
     */
    @Override
    protected boolean includeField(FieldUsage inFieldUsage) {
        // The order item field appears only if the parent includes it, the cached flag is true and
        // the display setting is on for the user. For example, a false flag hides it whatever the
        // setting; every other field follows the parent rule alone.
        return InventoryBizMetafield.EQO_ITEM.equals(inFieldUsage.getMetafieldId())
                ? super.includeField(inFieldUsage) && _lineOrderItemNotUnique && ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext())
                : super.includeField(inFieldUsage);
    }

    @Override
    protected void configure() {
        super.configure();
        // The order list's choices come from the server-built query, shown as label 1 with label 2
        // in parentheses. If no query comes back, the widget's list key is left unchanged.
        ICarinaLovWidget eqoWdgt = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS);
        DomainQuery query = getOrdersSelectionQuery();
        if (query != null) {
            IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
            lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
            eqoWdgt.setLovKey(lovKey);
        }
        createBookingListener();
    }

    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        ICarinaLovWidget carrierWidget = (ICarinaLovWidget) getFormWidget(InventoryField.UFV_INTENDED_OB_CV);
        // Clears the carrier after values are assigned, so no assigned carrier value is carried
        // into the form.
        carrierWidget.setValue("");
    }

    private void createBookingListener() {
        ICarinaWidget eqoWdgt = getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS);
        if (eqoWdgt != null) {
            eqoWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
                // On each order change, the order key string is parsed to a Long (null when
                // cleared). Items whose quantity is not met are then fetched for that order. Their
                // keys narrow the item list, which is filtered by both the order and those keys.
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String gkeyAsString = (String) eqoWdgt.getValue();
                    Long gkey = null;
                    if (gkeyAsString != null) {
                        gkey = new Long(gkeyAsString);
                    }
                    ICarinaLovWidget eqoiWidget = (ICarinaLovWidget) ReserveEquipmentUnitFormController.this.getFormWidget(InventoryBizMetafield.EQO_ITEM);
                    BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(ReserveEquipmentUnitFormController.this.getUserContext(), gkey);
                    QueryResult rslt = rsp.getQueryResult();
                    List eqoigkeys = new ArrayList();
                    if (rslt != null) {
                        Iterator itr = rslt.getIterator();
                        ValueObject eqoivao;
                        while (itr.hasNext()) {
                            eqoivao = (ValueObject) itr.next();
                            eqoigkeys.add(eqoivao.getEntityPrimaryKey());
                        }
                    }
                    DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrderItem")
                            .addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)
                            .addDqField(InventoryField.EQBOI_GKEY)
                            .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, gkey))
                            .addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));
                    // With no open items, the order item widget gets an empty list.
                    if (!eqoigkeys.isEmpty()) {
                        if (eqoiWidget != null) {
                            IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                            eqoiWidget.setLovKey(lovKey);
                            eqoiWidget.selectSingleChoiceElement();
                        }
                    } else if (eqoiWidget != null) {
                        eqoiWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
                    }
                }
            });
        }
    }

    /**
     * Reads the user context from the framework presentation utilities on each call; final, so
     * subclasses cannot change which context the requests use.
     */
    protected final UserContext getUserContext() {
        return FrameworkPresentationUtils.getUserContext();
    }

    /**
     * Sends the four cached values to the server and takes the order query from the first result
     * row. It returns null when severe messages were shown or no result came back, and configure
     * then leaves the order list untouched.
     */
    private DomainQuery getOrdersSelectionQuery() {
        BizRequest req = new BizRequest(getUserContext());
        req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), _lineGkey);
        req.setParameter(ArgoRefField.EQ_CLASS.getFieldId(), _eqClass);
        req.setParameter(UnitField.UFV_CATEGORY.getFieldId(), _unitCategory);
        req.setParameter(UnitField.UFV_FREIGHT_KIND.getFieldId(), _unitFreightKind);
        BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForReserve");
        DomainQuery dq = null;

        if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response,
                MessageLevel.SEVERE,
                null,
                InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
            QueryResult result = response.getQueryResult();
            if (result != null) {
                dq = (DomainQuery) result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
            }
        }

        return dq;
    }

    private boolean validateUnitsAndSetLineGkey() {
        // The line key and flag are reset before the call, so an empty result leaves the key null
        // and the flag false.
        _lineGkey = null;
        _lineOrderItemNotUnique = false;
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), getPrimaryKeys());
        BizResponse response = CrudDelegate.executeBizRequest(req, "invValidateUfvsForDefiningBkgNbr");

        if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response,
                MessageLevel.SEVERE,
                null,
                InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
            QueryResult result = response.getQueryResult();
            if (result != null) {
                // Only the first result row is read, so all values come from that one row even
                // when many visits are selected.
                _lineGkey = (Serializable) result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
                Boolean notUnique = (Boolean) result.getValue(0, ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE);
                if (notUnique != null) {
                    _lineOrderItemNotUnique = notUnique;
                }
                _eqClass = (EquipClassEnum) result.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
                _unitCategory = (UnitCategoryEnum) result.getValue(0, UnitField.UFV_CATEGORY);
                _unitFreightKind = (FreightKindEnum) result.getValue(0, UnitField.UFV_FREIGHT_KIND);

                //stick these values in the attributeMap so calculations can use these without having to ask the BM
                setAttribute(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), _lineGkey);
                setAttribute(UnitField.UFV_PRIMARY_EQ_CLASS.getFieldId(), _eqClass);
                setAttribute(UnitField.UFV_CATEGORY.getFieldId(), _unitCategory);
                setAttribute(UnitField.UFV_FREIGHT_KIND.getFieldId(), _unitFreightKind);
                setAttribute(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE.getFieldId(), _lineOrderItemNotUnique);
            }
            // Returns true even when the result is empty; only severe messages stop the form.
            return true;
        }
        return false;
    }
}
