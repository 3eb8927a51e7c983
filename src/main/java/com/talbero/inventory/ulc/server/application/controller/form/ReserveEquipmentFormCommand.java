/*
 * Opens a form that reserves equipment for a set of unit facility visits against a chosen
 * equipment order. execute first validates the visits through a business request, which stores the
 * line operator key, equipment class, unit category, freight kind and an order-item flag in
 * fields. The form opens only when a line operator key came back. Those fields then drive the
 * orders LOV query and decide whether the order item widget is laid out; a listener also rebuilds
 * the item LOV each time an order is picked. On submit, a custom submitter sends the chosen order,
 * order item, carrier and the stored visit keys in one reserve request.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.UpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This form command pops up a form intended for the user to enter the
 * booking, and complete the task of reserving the equipment for the booking.
 */
public class ReserveEquipmentFormCommand extends ShowUpdateFormCommand {

    /**
     * Filled from the first row of the validation result and later sent as a filter when the
     * orders LOV query is built.
     */
    private EquipClassEnum _eqClass;
    private Serializable _lineGkey;
    /**
     * Set to false before each validation and to true only when the result row says the line
     * operator's order items are not unique. The layout reads it to decide whether to add the
     * order item widget.
     */
    private Boolean _lineOrderItemNotUnique;
    /**
     * Visit keys from the latest execute call, sent to both the validation request and the final
     * reserve request.
     */
    private Serializable[] _primaryKeys;
    private UnitCategoryEnum _unitCategory;
    private FreightKindEnum _unitFreightKind;

    public ReserveEquipmentFormCommand(String inFormId) {
        super(inFormId);
    }


    /**
     * The units must be valid for populating the booking number information on the form.
     * Otherwise, the problems are shown to the user and the form is not opened.
     *
     * @param inEntityName - only UnitFacilityVisit is supported
     * @param inPrimaryKeys - facility visits of the units to process
     */
    @Override
    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        // Stored before validation because validateUnitsAndSetLineGkey reads the keys from this
        // field.
        _primaryKeys = inPrimaryKeys;
        //This sets _lineGkey and the values used for the order selection
        validateUnitsAndSetLineGkey();

        // A null key means validation either returned severe problems or returned no result, so
        // the form is not opened. The fields set by validation are read later by the layout and
        // the orders query, so validation has to run first.
        if (_lineGkey != null) {
            super.execute(inEntityName, inPrimaryKeys);
        }
    }


    /**
     * The order LOV must get the orders applicable to the units and to the line operator
     * of those units in hand.
     *
     * @param inCurrentValues current values of the form
     * @param inFormView      view to populate
     */
    @Override
    protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
        super.populateForm(inCurrentValues, inFormView);
        // The orders LOV is re-keyed after the superclass has populated the form. The form must
        // define the orders widget, because resetOrdersWidget calls accept on it without a null
        // check.
        IFormWidget orderIds = (inFormView.getForm().getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS));
        resetOrdersWidget(orderIds);
    }


    protected ValueHolder fetchCurrentValues(Form inForm, Serializable inPrimaryKey) {
        // Ignores the form and key and returns a fresh value object, so the form does not start
        // from a stored entity's values.
        return new ValueObject("Dummy");
    }

    @Override
    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        // Supplies the update command whose submitter issues the reserve request.
        return new ReserveEquipmentUpdateFormDataCommand(inMetafieldFormView, inFormWindow);
    }

    @Override
    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        // The layout and view configuration below read this command's fields, so they see the
        // values from the latest validation.
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction){
            @Override
            protected ILayoutStrategy createLayout() {
                return new NullSafeLayoutStrategy(){
                    @Override
                    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                        MultipleFieldLayoutPanel bkgPanel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                        bkgPanel.addFieldAndLabel(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS);
                        bkgPanel.addFieldAndLabel(InventoryField.UFV_INTENDED_OB_CV);
                        // The order item widget is laid out only when the line operator's order
                        // items are not unique and the display setting is on for the current user.
                        // Otherwise the panel holds just the orders and intended outbound carrier
                        // fields.
                        if(_lineOrderItemNotUnique &&
                                ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(ReserveEquipmentFormCommand.this.getUserContext())){
                                bkgPanel.addFieldAndLabel(InventoryBizMetafield.EQO_ITEM);
                        }
                        return bkgPanel.getComponent();
                    }
                };
            }

            @Override
            protected void configureView(IMetafieldFormView inView) {
                super.configureView(inView);
                IMetafieldForm form = inView.getForm();
                IFormWidget eqoiWidget = form.getFormWidget(InventoryBizMetafield.EQO_ITEM);
                // The order item widget may be absent, so its 500 by 50 preferred size is set only
                // when it exists.
                if(eqoiWidget != null){
                    eqoiWidget.getComponent().setPreferredSize(new Dimension(500, 50));
                }
                createBookingListener(form);
            }

            private void createBookingListener(IMetafieldForm inMetafieldForm) {
                final IFormWidget eqoWdgt = inMetafieldForm.getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS);
                final IFormWidget eqoiWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
                // Without an orders widget no listener is added, and the item LOV is never
                // rebuilt.
                if(eqoWdgt != null){
                    eqoWdgt.addFormValueListener(new AbstractCarinaFormValueListener() {
                        @Override
                        protected void safeValueChanged(FormValueEvent inEvent) {
                            // The selected order arrives as a string gkey; for example "42"
                            // becomes 42L. A cleared selection passes null on to setEqoiLov.
                            String gkeyAsString = (String)eqoWdgt.getValue();
                            Long gkey = null;
                            if(gkeyAsString != null){
                                gkey = new Long(gkeyAsString);
                            }
                            setEqoiLov(eqoiWidget, gkey);
                        }
                    });
                }
            }
        };


    }

    private void validateUnitsAndSetLineGkey() {

        // These two are reset first, so a failed or empty validation leaves the form closed and
        // the flag false. The other filter fields keep their previous values in that case.
        _lineGkey = null;
        _lineOrderItemNotUnique = false;
        UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
        BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
        req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), _primaryKeys);
        BizResponse response = CrudDelegate.executeBizRequest(req, "invValidateUfvsForDefiningBkgNbr");
        // When displayMessagesIfNeeded returns true for severe messages, the response is not read
        // and _lineGkey stays null.
        if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE))   {
            QueryResult result = response.getQueryResult();
            if (result != null) {
                // Only row 0 is read, and its values stand for the whole set of visits in the
                // later orders query.
                _lineGkey = (Serializable) result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
                Boolean notUnique = (Boolean) result.getValue(0, ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE);
                // A null flag leaves the false value set above.
                if(notUnique != null){
                    _lineOrderItemNotUnique = notUnique;
                }
                _eqClass = (EquipClassEnum) result.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
                _unitCategory = (UnitCategoryEnum) result.getValue(0, UnitField.UFV_CATEGORY);
                _unitFreightKind = (FreightKindEnum) result.getValue(0, UnitField.UFV_FREIGHT_KIND);
            }

        }

    }


    private void resetOrdersWidget(IFormWidget inTypeWidget) {
        // Only the LOV variant of visit is overridden, so only an LOV orders widget gets a new
        // key.
        inTypeWidget.accept(new AbstractFormWidgetVisitor() {
            @Override
            public void visit(AbstractLovFormWidget inTarget) {
                DomainQuery query = getOrdersSelectionQuery();
                // With no query, whether from severe messages or an empty result, the widget keeps
                // its existing LOV key.
                if (query == null) {
                    return;
                }
                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
                lovKey.setStyle(Style.LABEL1_PAREN_LABEL2);
                inTarget.setLovKey(lovKey);
            }
        });
    }

    private DomainQuery getOrdersSelectionQuery() {
        UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
        BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
        // All four filters come from the validation step; any that are still null are sent as null
        // parameters.
        req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), _lineGkey);
        req.setParameter(ArgoRefField.EQ_CLASS.getFieldId(), _eqClass);
        req.setParameter(UnitField.UFV_CATEGORY.getFieldId(), _unitCategory);
        req.setParameter(UnitField.UFV_FREIGHT_KIND.getFieldId(), _unitFreightKind);
        BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForReserve");
        DomainQuery dq = null;
        if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE))   {
            QueryResult result = response.getQueryResult();
            if (result != null) {
                // The orders query comes from row 0 of the response. dq stays null when severe
                // messages were shown or no result came back.
                dq = (DomainQuery) result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
            }

        }
        return dq;
    }

    /**
     * Installs its own submitter, so saving issues one reserve request covering all stored visit
     * keys.
     */
    class ReserveEquipmentUpdateFormDataCommand extends UpdateFormDataCommand {

        ReserveEquipmentUpdateFormDataCommand(IMetafieldFormView inFormView, ULCRootPane inFormWindow) {
            super(inFormView, inFormWindow);
            setSubmitter(new IUpdateSubmitter() {
                // The entity name, primary key and changes passed in are not read; the request is
                // built from the current widget values and _primaryKeys.
                public BizResponse submit(String inEntityName, Serializable inPrimaryKey, FieldChanges inChanges) {
                    UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
                    BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
                    final IFormWidget ordersWidget = getFormView().getForm().getFormWidget(InventoryBizMetafield.RESERVE_EQUIPMENT_ORDERS);
                    final IFormWidget orderItemWdgt = getFormView().getForm().getFormWidget(InventoryBizMetafield.EQO_ITEM);
                    Serializable orderKey = (Serializable) ordersWidget.getValue();
                    // The order item is sent only when its widget exists. The carrier is always
                    // sent, as null when its widget is absent.
                    if(orderItemWdgt != null){
                        req.setParameter(InventoryBizMetafield.EQO_ITEM.getFieldId(), (Serializable)orderItemWdgt.getValue());
                    }
                    req.setParameter(InventoryBizMetafield.ORDER_KEY.getFieldId(), orderKey);
                    final IFormWidget carrierWidget = getFormView().getForm().getFormWidget(InventoryField.UFV_INTENDED_OB_CV);
                    Serializable carrierkey = carrierWidget == null ? null : (Serializable) carrierWidget.getValue();
                    req.setParameter(InventoryField.UFV_INTENDED_OB_CV.getFieldId(), carrierkey);
                    req.setParameter(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId(), _primaryKeys);
                    return CrudDelegate.executeBizRequest(req, "invReserveEquipmentByUfvs");
                }
            });

        }

        @Override
        protected FieldChanges getFieldChanges() throws BizViolation {
            // Returns one change that sets the departure order item to 0; the capacity of 1
            // matches that single entry.
            FieldChanges fieldChanges = new FieldChanges(1);
            fieldChanges.setFieldChange(new FieldChange(InventoryField.UE_DEPARTURE_ORDER_ITEM, new Long(0)));
            return fieldChanges;
        }

    }

    private void setEqoiLov(IFormWidget inEqoiwdgt, final Long inEqoGkey){
        // With no order item widget there is nothing to rebuild.
        if(inEqoiwdgt == null){

            return;
        }
        inEqoiwdgt.accept(new AbstractFormWidgetVisitor() {
            @Override
            public void visit(AbstractLovFormWidget inFormWidget) {
                // Collects the keys of the chosen order's items whose quantity is not met; a null
                // result leaves the list empty.
                BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), inEqoGkey);
                QueryResult rslt = rsp.getQueryResult();
                List eqoigkeys = new ArrayList();
                if(rslt != null){
                    Iterator itr = rslt.getIterator();
                    while(itr.hasNext()){
                        ValueObject eqoivao = (ValueObject) itr.next();
                        eqoigkeys.add(eqoivao.getEntityPrimaryKey());
                    }
                }

                // The item query limits rows to the chosen order and to those unmet item keys,
                // returning the attributes and gkey of each item. When the order was cleared, the
                // order predicate compares with null.
                DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrderItem")
                        .addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)
                        .addDqField(InventoryField.EQBOI_GKEY)
                        .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
                        .addDqPredicate(eqoigkeys.isEmpty() ? PredicateFactory.eq(InventoryField.EQBOI_GKEY, null)
                                : PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));
                // With no unmet items, the LOV key is replaced by one that lists no items.
                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                inFormWidget.setLovKey(lovKey);
                // After the new key is set, the widget is asked to pick its single choice, so the
                // selection follows the rebuilt list.
                inFormWidget.selectSingleChoiceElement();
            }
        });
    }

    protected final UserContext getUserContext() {
        // Looks up the user context from the current request context on every call instead of
        // caching it.
        return UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
    }

}
