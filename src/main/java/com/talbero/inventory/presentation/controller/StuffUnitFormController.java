/*
 * Drives the form for the unit stuff event: the form works on unit facility visits, but the keys
 * handed to the base event form are the units behind those visits, and submit sends the visit key
 * to one of two stuffing APIs chosen by the break-bulk flag. During configure it looks up the line
 * operator and equipment class of the empty container, fills the export booking list with orders
 * for that line, and then wires listeners. Changing the booking refreshes the order-item list;
 * changing the goods or empty unit id re-reads the lines before both lists are rebuilt; choosing
 * an order item copies its gross weight into the weight field. _emptylineGkey, _bBulkLineGkey and
 * _eqClass are shared state written by the lookups and read when the orders list is rebuilt, so a
 * lookup has to run before each reset.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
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
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.ServicesBizMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class StuffUnitFormController extends EventEffectFormController {

     //Unit Stuff event is applied to a ufv
    @Override
    public String getEntityName() {
        return "UnitFacilityVisit";
    }

    /**
     * Shows the empty-container id field only for break-bulk work and the goods id field only
     * otherwise, so exactly one of the two unit id inputs appears; every other field follows the
     * base rule.
     */
    protected boolean includeField(FieldUsage inFieldUsage) {
        if(InventoryGuiMetafield.STUFF_EMPTY_ID.equals(inFieldUsage.getMetafieldId())) {
            return _isBreakBulk;
        } else if(InventoryGuiMetafield.STUFF_GOODS_ID.equals(inFieldUsage.getMetafieldId())){
            return !_isBreakBulk;
        }
        return super.includeField(inFieldUsage);
    }


    /* 
     * The main purpose of overriding this method is because the _unitGkeys are to be populated differently. In this we 
     * find out the correspoding unit to the ufv passed in and add that to the _gkeys to be passed into base class.
     * */

    protected void setBaseEntityGkeys() {
        // Runs only when no keys are set yet. Each selected visit is mapped to its unit gkey, and
        // the first one also sets the visit fields.
        if (_gkeys == null || _gkeys.length == 0) {
            // The source attribute holds the selected visit gkeys; when it is null or empty
            // nothing is assigned and the keys stay unset.
            List<Serializable> sourceList = (List<Serializable>) getAttribute("source");
            if (sourceList != null && !sourceList.isEmpty()) {
                _gkeys = new Serializable[sourceList.size()];
                _ufvGkey = sourceList != null && !sourceList.isEmpty() ? sourceList.get(0) : null;
                _unitGkey = (Serializable) FrameworkPresentationUtils.
                        getEntityFieldValue("UnitFacilityVisit", _ufvGkey,
                                                 UnitField.UFV_UNIT_GKEY);
                // Slot i of _gkeys holds the unit of source visit i, so three selected visits give
                // three unit keys in the same order.
                _gkeys[0] = _unitGkey;
                for (int i = 1; i < sourceList.size(); i++) {
                    _gkeys[i] = (Serializable) FrameworkPresentationUtils.
                            getEntityFieldValue("UnitFacilityVisit", sourceList.get(i),
                                                     UnitField.UFV_UNIT_GKEY);
                }
                // Freight kind comes from the first visit only, even when several visits are
                // selected.
                _freightKind = (FreightKindEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit",
                                                                                    _ufvGkey, UnitField.UFV_FREIGHT_KIND);
            }
        }
    }

    @Override
    public boolean initForm() {
        // The event type is assigned before delegating so it is already in place while
        // super.initForm runs.
        _eventTypeId = EventEnum.UNIT_STUFF.getId();
        return super.initForm();
    }

    /*
     * We need to deploy either the invStuffUnit or invStuffBreakbulk api depending on whether we are doing bbulk work.
     */

    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, createSubmitFormListener()) {
            @Override
            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // The break-bulk flag is read from the controller inside submit, so it reflects
                // the form state when the user submits rather than when the command was created.
                EventEffectFormController sourceController = (EventEffectFormController)this.getFormController();
                List<ICarinaWidget> updateFieldWidgets = ((EventEffectFormController)this.getFormController()).getUpdateFieldWidgets();
                boolean isBreakBulk = sourceController.isBreakBulk();
                // Each update widget contributes its metafield id and current value to one map,
                // sent as the event's mutated fields; with no update widgets that field is not set
                // at all.
                if(updateFieldWidgets != null && !updateFieldWidgets.isEmpty()) {
                    Map updateFields = new HashMap();
                    for(ICarinaWidget widget : updateFieldWidgets) {
                        updateFields.put(widget.getMetafieldId(), widget.getValue());
                    }

                    inOutFieldChanges.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, updateFields);
                }
                // Event flex fields are pulled from the incoming changes before the primary key
                // and the flex-field map itself are written back into the same changes object.
                Map eventFlexFields = ArgoUtils.getEventFlexFields(inOutFieldChanges);
                inOutFieldChanges.setFieldChange(MetafieldId.PRIMARY_KEY, inEntityGkey);
                inOutFieldChanges.setFieldChange(ServicesBizMetafield.EVENT_FLEX_FIELDS, eventFlexFields);
                BizRequest request1 = new BizRequest(FrameworkPresentationUtils.getUserContext());
                // A single CRUD operation on the visit, carrying the changes and that one visit
                // key, is sent through the chosen API.
                CrudOperation crud = new CrudOperation(null, 4, "UnitFacilityVisit", inOutFieldChanges, new Serializable[]{inEntityGkey});
                request1.addCrudOperation(crud);
                // Break-bulk work goes to invStuffBreakbulk, all other stuffing to invStuffUnit.
                String apiName = isBreakBulk ? "invStuffBreakbulk" : "invStuffUnit";
                return CrudDelegate.executeBizRequest(request1, apiName);
            }
        };
    }

    protected void configure() {
        // The visit key comes from the form entity, or failing that from the first source entry; a
        // null key still goes to the lookup.
        Serializable ufvGkey = getEntityGkey();
        if (ufvGkey == null) {
            List<Serializable> source = (List<Serializable>) getAttribute("source");
            ufvGkey = source != null && !source.isEmpty() ? source.get(0) : null;
        }
        // The key is not a String here, so the lookup is made by visit gkey, filling the empty
        // line and equipment class before the orders list is built.
        readLineAndEqClassFromEmptyContainer(ufvGkey);
        ICarinaWidget orderIds = getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
        // The orders list is set from those lines before super.configure runs, and the listeners
        // are added only after it.
        resetOrdersWidget((ICarinaLovWidget) orderIds);
        super.configure();
        createBookingListener();
        createEqoItemListener();
    }

    /**
     * Gross weight present once values were assigned; used as the fallback when a chosen order
     * item has no weight of its own.
     */
    private Double _defaultGrossWt;
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        // Captured only when the form has the weight widget; otherwise it stays null.
        if (getFormWidget(UnitField.UFV_GOODS_AND_CTR_WT_KG)!=null){
        	_defaultGrossWt = (Double) getFormWidget(UnitField.UFV_GOODS_AND_CTR_WT_KG).getValue();
        }
        
        // Values in _autoUpdateFieldWidgets are written after the base assignment, so they replace
        // whatever the base put into those widgets.
        if(_autoUpdateFieldWidgets != null && !_autoUpdateFieldWidgets.isEmpty()) {
            Iterator widgetIterator = _autoUpdateFieldWidgets.keySet().iterator();

            while(widgetIterator.hasNext()) {
                ICarinaWidget w = (ICarinaWidget)widgetIterator.next();

                w.setValue(_autoUpdateFieldWidgets.get(w));
            }
        }

    }

     /* 
      *  Initiate a listener for the eqoitem (export booking item) dropdown. 
      *  When an eqoi in the dropdown is selected then its gross wt is to be shown in the designated field.
      * */ 
    private void createEqoItemListener() {
    	final ICarinaLovWidget eqoiWidget = (ICarinaLovWidget)this.getFormWidget(InventoryBizMetafield.EQO_ITEM);
    	final ICarinaWidget grossWtWidget = getFormWidget(UnitField.UFV_GOODS_AND_CTR_WT_KG);
        // The listener is added only when both the order-item and weight widgets exist.
        if(eqoiWidget != null && grossWtWidget != null) {
        	eqoiWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        		protected void safeValueChanged(CarinaFormValueEvent inEvent) {
        			// Clearing the order item leaves the weight unchanged; a selection looks up
        			// its gross weight, reading the response attribute keyed by the weight
        			// metafield's string form, and falls back to _defaultGrossWt when none is
        			// returned.
        			if (eqoiWidget.getValue()!=null){
        				                		 
        					Long selectedEqoi = (Long) eqoiWidget.getValue();
        					BizResponse rsp = InventoryDelegate.findGrossWtOfSelectedEqoItem(FrameworkPresentationUtils.getUserContext(),selectedEqoi);
        					Double updatedGrossWt = (Double) rsp.getAttribute(UnitField.UFV_GOODS_AND_CTR_WT_KG.toString());
        					if (updatedGrossWt!=null){
        						grossWtWidget.setValue(updatedGrossWt);
        					} else {
        						grossWtWidget.setValue(_defaultGrossWt);
        					}
        				}
        		}
    		});
        }
    }
    /*
     * Initiate a listener for the booking item dropdown, then when an eqbo is selected the corresponding eqois are also refreshed.
     */

    private void createBookingListener() {
        final ICarinaWidget bkgWidget = getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
        final ICarinaLovWidget eqoiWidget = (ICarinaLovWidget) this.getFormWidget(InventoryBizMetafield.EQO_ITEM);
        final ICarinaWidget stuffGoodsIdWidget = getFormWidget(InventoryGuiMetafield.STUFF_GOODS_ID);
        final ICarinaWidget stuffEmptyIdWidget = getFormWidget(InventoryGuiMetafield.STUFF_EMPTY_ID);
        // Changing the booking only rebuilds the order-item list; the booking list itself is left
        // as is.
        if(bkgWidget != null) {
            bkgWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    setBookingLovs(bkgWidget, eqoiWidget);
                }
            });
        }


        // A new goods unit id re-reads the break-bulk line for that unit, then rebuilds the
        // booking list from the updated lines and the order-item list from the booking widget's
        // current value.
        if(stuffGoodsIdWidget != null) {
            stuffGoodsIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // unitId is a String, so the String overload runs and the lookup is made by
                    // unit id.
                    String unitId = (String)stuffGoodsIdWidget.getValue();
                    readLineFromBbulkUnit(unitId);
                    resetOrdersWidget((ICarinaLovWidget) bkgWidget);
                    setBookingLovs(bkgWidget, eqoiWidget);
                }
            });
        }


        if(stuffEmptyIdWidget != null) {
            stuffEmptyIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    String unitId = (String)stuffEmptyIdWidget.getValue();
                    // The break-bulk line is re-read from the form's own visit (_ufvGkey, set when
                    // base keys were populated) while the typed id, a String, drives the empty
                    // container lookup by unit id; both lines must be current before
                    // resetOrdersWidget compares them.
                    readLineFromBbulkUnit(_ufvGkey);
                    readLineAndEqClassFromEmptyContainer(unitId);
                    resetOrdersWidget((ICarinaLovWidget) bkgWidget);
                    setBookingLovs(bkgWidget, eqoiWidget);
                }
            });
        }
    }

    private void setBookingLovs(ICarinaWidget inBkgWidget, ICarinaLovWidget inEqoiWidget) {
        // The booking widget holds its gkey as text, so "1042" becomes 1042L; a null value gives a
        // null gkey, which is still passed on to the order-item lookup.
        String gkeyAsString = (String)inBkgWidget.getValue();
        Long gkey = null;
        if(gkeyAsString != null) {
            gkey = new Long(gkeyAsString);
        }

        setEqoiLov(inEqoiWidget, gkey);
    }

    private void setEqoiLov(ICarinaLovWidget inEqoiwdgt, Long inEqoGkey) {
        if(inEqoiwdgt == null) {
            return;
        }
        // Collects the gkeys of this order's items whose quantity is not met; a null query result
        // leaves the list empty.
        BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(FrameworkPresentationUtils.getUserContext(), inEqoGkey);
        QueryResult rslt = rsp.getQueryResult();
        List eqoigkeys = new ArrayList();
        if (rslt != null){            
            Iterator itr = rslt.getIterator();
            while (itr.hasNext()){
                ValueObject eqoivao = (ValueObject)itr.next();
                eqoigkeys.add(eqoivao.getEntityPrimaryKey());
            }
        }
        // The query keeps only items of the given order whose gkey is in that list, returning
        // their attributes array and gkey.
        DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrderItem").addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY).addDqField(InventoryField.EQBOI_GKEY)
                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey)).addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY,
                        eqoigkeys.toArray()));
        if (eqoigkeys.isEmpty()){   //no eqoi to choose from
        	inEqoiwdgt.setLovKey(ArgoLovFactory.EMPTY_LOV);
        	
        } else {
	        // The query is built in both branches but used only when at least one item qualifies;
	        // the widget is then asked to select its single choice element.
	        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
	        inEqoiwdgt.setLovKey(lovKey);
	        inEqoiwdgt.selectSingleChoiceElement();
        }
    }

    /**
     * The two single-argument overloads differ only in the parameter they send: a unit id under
     * UFV_UNIT_ID or a visit gkey under UFV_GKEY. Since String is Serializable, Java picks the
     * String overload for a String argument and the Serializable one otherwise.
     */
    private void readLineFromBbulkUnit(String inUnitId) {
        Map parameters = new HashMap();
        parameters.put(UnitField.UFV_UNIT_ID.getFieldId(), inUnitId);
        this.readLineFromBbulkUnit(parameters);
    }

    private void readLineFromBbulkUnit(Serializable inBBulkGKey) {
        Map parameters = new HashMap();
        parameters.put(InventoryField.UFV_GKEY.getFieldId(), inBBulkGKey);
        this.readLineFromBbulkUnit(parameters);
    }

    private void readLineFromBbulkUnit(Map inParameters) {
        // Cleared first so a missing result leaves no line from an earlier unit; only the line
        // operator key of row 0 is read.
        _bBulkLineGkey = null;
        BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
        req.addParameters(inParameters);
        BizResponse response = CrudDelegate.executeBizRequest(req, "invGetBreakBulkUfvLine");
        QueryResult result = response.getQueryResult();
        if(result != null) {
            _bBulkLineGkey = (Serializable)result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
        }

    }

    /**
     * Chooses the parameter at run time: a String is taken as a unit id, anything else, including
     * null, as a visit gkey.
     */
    private void readLineAndEqClassFromEmptyContainer(Serializable inGKey) {
        Map parameters = new HashMap();
        if(inGKey instanceof String) {
            parameters.put(UnitField.UFV_UNIT_ID.getFieldId(), inGKey);
        } else {
            parameters.put(InventoryField.UFV_GKEY.getFieldId(), inGKey);
        }
        this.readLineAndEqClassFromEmptyContainer(parameters);
    }

    private void readLineAndEqClassFromEmptyContainer(Map inParameters) {
        // Only the line is cleared; when the result is null, _eqClass keeps its earlier value.
        // Both values come from row 0.
        _emptylineGkey = null;
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        BizRequest req = new BizRequest(userContext);
        req.addParameters(inParameters);
        BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEmptyUfvLineAndEqClass");
        QueryResult result = response.getQueryResult();
        if(result != null) {
            _emptylineGkey = (Serializable)result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
            _eqClass = (EquipClassEnum)result.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
        }

    }

     /*
      * Reset the orders lov widget: set the orders query for the known line, or an empty lov when no line is known
      * or the empty and bbulk lines differ.
      */

    private void resetOrdersWidget(ICarinaLovWidget inTypeWidget) {
        // Examples: empty line L1 with no break-bulk line gives the orders query; L1 and L1 gives
        // the query; L1 and L2, or no line at all, gives the empty list.
        if(_emptylineGkey != null || _bBulkLineGkey != null) {
            if(_emptylineGkey == null || _bBulkLineGkey == null || _emptylineGkey.equals(_bBulkLineGkey)) {
                DomainQuery query = this.getOrdersSelectionQuery();
                // A null query returns without touching the widget, so its previous list stays.
                if (query == null) {
                    return;
                }
                IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
                inTypeWidget.setLovKey(lovKey);
                return;
            }
        }

        inTypeWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
    }

    @Nullable
    private DomainQuery getOrdersSelectionQuery() {
        UserContext userContext = FrameworkPresentationUtils.getUserContext();
        BizRequest req = new BizRequest(userContext);
        // The break-bulk line wins over the empty line when both are known; resetOrdersWidget only
        // calls this when they agree or one of them is null.
        req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(),
                         _bBulkLineGkey == null ? _emptylineGkey : _bBulkLineGkey);
        req.setParameter(ArgoRefField.EQ_CLASS.getFieldId(), _eqClass);
        // The equipment class and the fixed order type Booking_And_Rail are sent along with the
        // line.
        req.setParameter(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId(), "Booking_And_Rail");
        BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForLine");
        DomainQuery dq = null;
        // When displayMessagesIfNeeded returns true at SEVERE level, with the booking-number
        // problem dialog title, no query is read and null is returned; otherwise the query comes
        // from row 0 of the result.
        if(!FrameworkPresentationUtils
                .displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
            QueryResult result = response.getQueryResult();
            if(result != null) {
                dq = (DomainQuery)result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
            }
        }

        return dq;
    }

}
