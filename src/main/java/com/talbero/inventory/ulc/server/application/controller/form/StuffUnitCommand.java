/*
 * Runs a built-in stuff service form whose booking and order item choice lists depend on the line
 * operator of the unit being stuffed. Before the form opens, execute looks up that line, plus the
 * equipment class for an empty container, and keeps them in three fields. Those fields decide
 * whether the booking list shows an orders query or stays empty. Typing a new goods or empty unit
 * id redoes the lookup and refreshes both lists, and choosing a booking refreshes the order item
 * list. The form id "INV065" picks the break-bulk lookup; any other id picks the empty container
 * lookup.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.ulc.server.application.controller.form.ApplyBuiltInServiceCommand;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class StuffUnitCommand extends ApplyBuiltInServiceCommand {

	/**
	 * Equipment class from the empty container lookup, sent with the orders query.
	 */
	private EquipClassEnum _eqClass;
	/**
	 * Line operator key of the empty container; null when unknown.
	 */
	private Serializable _emptylineGkey;
	/**
	 * Line operator key of the break-bulk unit; null when unknown.
	 */
	private Serializable _bBulkLineGkey;
	
	/**
	 * Creates form command
	 *
	 * @param inFormId              Creator form identifier
	 * @param inPostingLogicApiName Posting logic api name use for creation.
	 */
	public StuffUnitCommand(String inFormId, String inPostingLogicApiName, EventEnum inServiceType) {
		super(inFormId, inPostingLogicApiName, inServiceType);
	}


	/**
	 * Only the first primary key is used, and being a Serializable it goes to the gkey overloads.
	 * The lookup comes before super.execute so the line keys are set before the inherited flow
	 * runs.
	 */
	public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
		if(getFormId().equals("INV065")){
			this.readLineFromBbulkUnit(inPrimaryKeys[0]);
		}else{
			this.readLineAndEqClassFromEmptyContainer(inPrimaryKeys[0]);
		}
		super.execute(inEntityName, inPrimaryKeys);
	}

	/**
	 * After the inherited population, the booking list is rebuilt from the line keys stored by
	 * execute.
	 */
	protected void populateForm(ValueHolder inCurrentValues, IMetafieldFormView inFormView) {
		super.populateForm(inCurrentValues, inFormView);
		IFormWidget orderIds = inFormView.getForm().getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
		resetOrdersWidget(orderIds);
    }

	protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
		return new ApplyBuilInFormViewFactory(this, inForm, inFormAction) {
			// Widens the order item field to 500 by 50, then wires the listeners that keep the
			// lists in step with user input.
			protected void configureView(IMetafieldFormView inView){
				super.configureView(inView);
				IMetafieldForm form = inView.getForm();
				IFormWidget eqoiWidget = form.getFormWidget(InventoryBizMetafield.EQO_ITEM);
				
				if (eqoiWidget != null) {
					eqoiWidget.getComponent().setPreferredSize(new Dimension(500, 50));
			    }
							
				createBookingListener(form);
			}
			// A listener is added only for the widgets this form actually has, so forms without
			// one of these fields still open.
			private void createBookingListener(IMetafieldForm inMetafieldForm){
				final IFormWidget bkgWidget =  inMetafieldForm.getFormWidget(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING);
				final IFormWidget eqoiWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
				final IFormWidget stuffGoodsIdWidget = inMetafieldForm.getFormWidget(InventoryGuiMetafield.STUFF_GOODS_ID);
				final IFormWidget stuffEmptyIdWidget = inMetafieldForm.getFormWidget(InventoryGuiMetafield.STUFF_EMPTY_ID);
				if(bkgWidget != null){
					bkgWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
						protected void safeValueChanged(FormValueEvent inEvent) {
							setBookingLovs(bkgWidget, eqoiWidget);							
						}
					});
				}
				
				if(stuffGoodsIdWidget != null) {
					stuffGoodsIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
						protected void safeValueChanged(FormValueEvent inEvent) {
							// The typed value is a String, so the unit id overload runs rather
							// than the gkey one used by execute.
							String unitId = (String)stuffGoodsIdWidget.getValue();
							readLineFromBbulkUnit(unitId);
							// The order matters: the line key is re-read first, the booking list
							// is rebuilt from it, and the order item list then follows whatever
							// booking is current.
							resetOrdersWidget(bkgWidget);
							setBookingLovs(bkgWidget, eqoiWidget);
						}
					});
				}
				
				if(stuffEmptyIdWidget != null) {
					stuffEmptyIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
						protected void safeValueChanged(FormValueEvent inEvent) {
							String unitId = (String)stuffEmptyIdWidget.getValue();
							readLineAndEqClassFromEmptyContainer(unitId);
							resetOrdersWidget(bkgWidget);							
							setBookingLovs(bkgWidget, eqoiWidget);
						}
					});
				}
			}
			
		};
	}

	private void setBookingLovs(IFormWidget inBkgWidget, IFormWidget inEqoiWidget){
		// The booking value is read as a gkey in text form; with no booking, null reaches
		// setEqoiLov.
		String gkeyAsString = (String) inBkgWidget.getValue();
		Long gkey = null;
		if(gkeyAsString != null){
			gkey =  new Long(gkeyAsString);
		}
		setEqoiLov(inEqoiWidget, gkey);
	}
	
	private void readLineFromBbulkUnit(String inUnitId){
		Map parameters = new HashMap();
		parameters.put(UnitField.UFV_UNIT_ID.getFieldId(),inUnitId );
		readLineFromBbulkUnit(parameters);
	}
	
	private void readLineFromBbulkUnit(Serializable inBBulkGKey){
		Map parameters = new HashMap();
		parameters.put(InventoryField.UFV_GKEY.getFieldId(),inBBulkGKey );
		readLineFromBbulkUnit(parameters);
	}
	
	
	
	/**
	 * The key is cleared first so a lookup with no result leaves null, not the previous unit's
	 * line.
	 */
	private void readLineFromBbulkUnit(Map inParameters){
		_bBulkLineGkey = null;
		UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
		BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
		req.addParameters(inParameters);
    	BizResponse response = CrudDelegate.executeBizRequest(req, "invGetBreakBulkUfvLine");
    	
   	    QueryResult result  = response.getQueryResult();
    	if (result != null) {
            _bBulkLineGkey = (Serializable) result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
        }
    }
	
	private void readLineAndEqClassFromEmptyContainer(Serializable inGKey){
		Map parameters = new HashMap();
		parameters.put(InventoryField.UFV_GKEY.getFieldId(), inGKey);
		readLineAndEqClassFromEmptyContainer(parameters);
	}	
	
	private void readLineAndEqClassFromEmptyContainer(String inUnitId){
		Map parameters = new HashMap();
		parameters.put(UnitField.UFV_UNIT_ID.getFieldId(), inUnitId);
		readLineAndEqClassFromEmptyContainer(parameters);
	}
	
	/**
	 * Only the line key is cleared here; _eqClass keeps its previous value when no result comes
	 * back.
	 */
	private void readLineAndEqClassFromEmptyContainer(Map inParameters){	
		_emptylineGkey = null;	
		UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
		BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
		req.addParameters(inParameters);
    	BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEmptyUfvLineAndEqClass");   	
    		
   	    QueryResult result  = response.getQueryResult();
    	if (result != null) {
            _emptylineGkey = (Serializable) result.getValue(0, InventoryBizMetafield.LINE_OPERATOR_KEY);
        	_eqClass = (EquipClassEnum)result.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);            
        }
    }
	private void resetOrdersWidget(IFormWidget inTypeWidget){
		inTypeWidget.accept(new AbstractFormWidgetVisitor() {
			public void visit(AbstractLovFormWidget inTarget) {
				// Empty list when both line keys are unknown, or both are known and differ.
				// Example: empty A with break-bulk B gives an empty list, A with A queries line A,
				// and null with B queries line B.
				if((_emptylineGkey == null && _bBulkLineGkey == null) || 
					(_emptylineGkey != null && _bBulkLineGkey != null && !_emptylineGkey.equals(_bBulkLineGkey))){
					inTarget.setLovKey(ArgoLovFactory.EMPTY_LOV);
				}else{
					DomainQuery query = getOrdersSelectionQuery();
					if (query == null) {
						// A null query leaves the widget's current list unchanged.
						return;
					}
					IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(query);
					inTarget.setLovKey(lovKey);
				}
			}
		});	
	}
	@Nullable
	private DomainQuery getOrdersSelectionQuery() {
		UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
		BizRequest req = new BizRequest(ulcRequestContext.getUserContext());
        //Setup request parameters
		req.setParameter(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId(), (_bBulkLineGkey == null ? _emptylineGkey : _bBulkLineGkey));
		req.setParameter(ArgoRefField.EQ_CLASS.getFieldId(), _eqClass);
		req.setParameter(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId(), "Booking_And_Rail");		
		BizResponse response = CrudDelegate.executeBizRequest(req, "invGetEquipmentOrdersQueryForLine");
		
		DomainQuery dq = null;

        // When severe messages were shown, the result is ignored and null is returned.
        if (!ViewHelper.displayMessagesIfNeeded(response, MessageLevel.SEVERE, null, InventoryPropertyKeys.DEFINE_BKG_NBR_PROBLEM_DIALOG_TITLE)) {
            QueryResult result  = response.getQueryResult();
            if (result != null) {
                dq = (DomainQuery)result.getValue(0, InventoryBizMetafield.ORDER_IDS_QUERY);
            }
        }
		return dq;
	}
	
	/**
	 * Lists only the order items of the given booking that the delegate returns as quantity not
	 * met: their primary keys are collected and used in an IN predicate alongside the booking
	 * match. No such items gives an empty list; otherwise the list is set and
	 * selectSingleChoiceElement is called.
	 */
	private void setEqoiLov(IFormWidget inEqoiwdgt, Long inEqoGkey){
		if(inEqoiwdgt == null){
			return;
		}
		inEqoiwdgt.accept(new AbstractFormWidgetVisitor() {
			public void visit(AbstractLovFormWidget inFormWidget) {
				BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), inEqoGkey);
    	        QueryResult rslt  = rsp.getQueryResult();
    	        List eqoigkeys = new ArrayList();
    	        if(rslt != null){
    	        	Iterator itr=  rslt.getIterator();
    	        	while(itr.hasNext()){
    	        		ValueObject eqoivao = (ValueObject)itr.next();
    	        		eqoigkeys.add(eqoivao.getEntityPrimaryKey());
    	        	}
    	        }
	        	DomainQuery dq  = QueryUtils.createDomainQuery("EqBaseOrderItem")
	        	.addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)
	        	.addDqField(InventoryField.EQBOI_GKEY)
	        	.addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
	        	.addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));
	        	
	        	if(eqoigkeys.isEmpty()){
					inFormWidget.setLovKey(ArgoLovFactory.EMPTY_LOV);
	        	}else{
	        		IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
	        		inFormWidget.setLovKey(lovKey);
					inFormWidget.selectSingleChoiceElement();
	        	}
			}
		});
	}
	/**
	 * Read from the current request context on each call rather than kept.
	 */
	protected final UserContext getUserContext() {
        return UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
    }
}
