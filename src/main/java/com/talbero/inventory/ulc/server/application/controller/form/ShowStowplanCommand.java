/*
 * Builds the stow-to-vessel entry form and its submit command on top of the unit-digits form
 * command. On submit, the field changes gathered from the digit widgets are enriched with readable
 * ids looked up from the gkeys they hold, then sent on. A success clears every field but the
 * vessel; a failure shows the error and focuses the failing field. The form view factory wires
 * listeners that fill fields and LOVs when equipment id, freight kind, ERO, POL, POD or vessel
 * visit change, and lays the form out in nested panels. Two fields carry state between steps:
 * _canCreateContainers, set in configureView and read by the layout, and _tareWeight, written by
 * the equipment id listeners and read by the freight kind listener.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.argo.ulc.server.application.controller.form.EquipmentIdListener;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.inventory.presentation.InventoryLovFactory;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.util.Dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShowStowplanCommand extends AbstractShowUnitDigitsCommand {

  /**
   * Compound metafield id that reaches the commodity through the unit's goods; addCommodityId
   * checks for a change on this path and turns its gkey into the commodity id.
   */
  static final MetafieldId UNIT_GOODS_COMMODITY_ID = 
      MetafieldIdFactory.getCompoundMetafieldId(
        InventoryField.UNIT_GOODS, 
        InventoryField.GDS_COMMODITY);

  /**
   * Filled from the dynamic-create setting each time configureView runs, so the last configured
   * view wins for the whole command instance. It decides which equipment id listener is attached
   * and whether the layout shows fields whose right-most node is the equipment type; it stays
   * false until a view is configured.
   */
  boolean _canCreateContainers;

  /**
   * Hands the form id and posting logic API name to the superclass unchanged; no other state is
   * set up here.
   */
  public ShowStowplanCommand(String inFormId, String inPostingLogicApiName) 
  {
    super(inFormId, inPostingLogicApiName);
  }

  /**
   * Returns an anonymous UnitDigitsCommand that overrides two hooks: the submit command built for
   * the window and the factory for the form view. Both inner classes reach back into this outer
   * command for getUserContext, _canCreateContainers and the POD/POL and vessel visit listener
   * helpers.
   */
  public UnitDigitsCommand createFormCommand(String inFormId, String inPostingLogicApiName) 
  {
    return 
        new UnitDigitsCommand(inFormId, inPostingLogicApiName) {

          // inMetafieldFormView is captured by the returned command so handleResponse can reach
          // the form's widgets after the request returns.
          @Override
          protected ICreateFormDataCommand createCommand(final ULCRootPane inFormWindow, final IMetafieldFormView inMetafieldFormView) 
          {
            return new AbstractDigitsSubmitFormDataCommand(inMetafieldFormView) {
            
              // Order matters: super runs first so the digit widgets' own changes are in place,
              // because addMoreChanges reads gkeys out of those changes to derive the id fields.
              @Override
              protected FieldChanges getFieldChanges() throws BizViolation
              {
                // digits add stuff to the changes in their getFieldChanges method
                final FieldChanges changes = super.getFieldChanges();
              
                // now we add more
                addMoreChanges(changes);
              
                return changes;
              }
            
              // Each helper reads a gkey already in the changes and writes a readable id next to
              // it via ViewHelper.getEntityFieldValue on the named entity. The inbound vessel,
              // primary equipment type and line operator helpers fetch their change without
              // hasFieldChange, so those three changes are expected to be present; the others act
              // only when their source field was changed.
              private void addMoreChanges(FieldChanges inOutChanges)
              {                
                addDeclaredIbId(inOutChanges);
                addEqtypId(inOutChanges);
                addOwnershipDetails(inOutChanges);
                addSpecialStowId(inOutChanges);
                addSpecialStowId2(inOutChanges);
                addSpecialStowId3(inOutChanges);
                addPolId(inOutChanges);
                addOplId(inOutChanges);
                addPod1Id(inOutChanges);
                addPod2Id(inOutChanges);
                addCommodityId(inOutChanges);
              }
              
              // The inbound vessel gkey is looked up as a CarrierVisit and its CV_ID is stored as
              // the declared inbound id, so a chosen vessel gkey yields that visit's id string
              // under UNIT_DECLARED_IB_ID.
              private void addDeclaredIbId(FieldChanges inOutChanges)
              {
                Object cvGkey = 
                  inOutChanges.getFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL)
                              .getNewValue();
                            
                String cvId = (String)ViewHelper.getEntityFieldValue("CarrierVisit", (Serializable)cvGkey, ArgoField.CV_ID);
                inOutChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cvId);
              }
            
              // Same lookup pattern for the primary equipment type: the EquipType gkey becomes its
              // EQTYP_ID under UNIT_PRIMARY_EQTYPE_ID.
              private void addEqtypId(FieldChanges inOutChanges)
              {
                Object eqtypGkey = 
                    inOutChanges.getFieldChange(UnitField.UNIT_PRIMARY_EQTYPE)
                                .getNewValue();
                                
                String eqtypId = (String)ViewHelper.getEntityFieldValue("EquipType", (Serializable)eqtypGkey, ArgoRefField.EQTYP_ID);
                inOutChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtypId);
              }
            
              // Guarded by hasFieldChange, so a submission with no commodity change adds nothing;
              // the looked-up id is stored as an Object, without the String cast the other helpers
              // use.
              private void addCommodityId(FieldChanges inOutChanges) 
              {
                if(inOutChanges.hasFieldChange(UNIT_GOODS_COMMODITY_ID)) {
                  Object commodityGkey = inOutChanges.getFieldChange(UNIT_GOODS_COMMODITY_ID).getNewValue();
                  Object commodiyId = ViewHelper.getEntityFieldValue("Commodity", (Serializable)commodityGkey, ArgoRefField.CMDY_ID);
                
                  inOutChanges.setFieldChange(UnitField.UNIT_CMDY_ID, commodiyId);
                }
              }
              
              // One line operator selection fills three targets: its BZU_ID as the line operator
              // id, and the same gkey as both equipment owner and previous operator.
              private void addOwnershipDetails(FieldChanges inOutChanges)
              {
                Serializable lineOprGkey = (Serializable)
                    inOutChanges.getFieldChange(UnitField.UNIT_LINE_OPERATOR)
                                .getNewValue();
                
                Object lineOpId = ViewHelper.getEntityFieldValue("ScopedBizUnit", lineOprGkey, ArgoRefField.BZU_ID);
                inOutChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineOpId);
                
                // assume the line operator is both owner and previous operator of the equipment
                inOutChanges.setFieldChange(UnitField.EQS_EQ_OWNER, lineOprGkey);
                inOutChanges.setFieldChange(UnitField.EQS_EQ_PREVIOUS_OPERATOR, lineOprGkey);
              }
              
              // The three special stow helpers share one pattern, each guarded by its own
              // hasFieldChange: the SpecialStow gkey is turned into its STW_ID. This one maps the
              // first special stow to UNIT_SPECIAL_STOW_ID.
              private void addSpecialStowId(FieldChanges inOutChanges)
              {
                if(inOutChanges.hasFieldChange(UnitField.UNIT_SPECIAL_STOW)) {
                  
                  Serializable stwGkey = (Serializable)
                      inOutChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW)
                                  .getNewValue();
                  
                  String stwId = (String)ViewHelper.getEntityFieldValue("SpecialStow", stwGkey, ArgoRefField.STW_ID);
                  inOutChanges.setFieldChange(UnitField.UNIT_SPECIAL_STOW_ID, stwId);
                }
              }
            
              // Second special stow, written to UNIT_SPECIAL_STOW_ID2 only when UNIT_SPECIAL_STOW2
              // was changed.
              private void addSpecialStowId2(FieldChanges inOutChanges)
              {
                if(inOutChanges.hasFieldChange(UnitField.UNIT_SPECIAL_STOW2)) {
                  
                  Serializable stwGkey = (Serializable)
                      inOutChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW2)
                                  .getNewValue();
                  
                  String stwId = (String)ViewHelper.getEntityFieldValue("SpecialStow", stwGkey, ArgoRefField.STW_ID);
                  inOutChanges.setFieldChange(UnitField.UNIT_SPECIAL_STOW_ID2, stwId);
                }
              }
            
              // Third special stow, written to UNIT_SPECIAL_STOW_ID3 only when UNIT_SPECIAL_STOW3
              // was changed.
              private void addSpecialStowId3(FieldChanges inOutChanges)
              {
                if(inOutChanges.hasFieldChange(UnitField.UNIT_SPECIAL_STOW3)) {
                  
                  Serializable stwGkey = (Serializable)
                      inOutChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW3)
                                  .getNewValue();
                  
                  String stwId = (String)ViewHelper.getEntityFieldValue("SpecialStow", stwGkey, ArgoRefField.STW_ID);
                  inOutChanges.setFieldChange(UnitField.UNIT_SPECIAL_STOW_ID3, stwId);
                }
              }
            
              // The routing point helpers look up RoutingPoint POINT_ID; this one turns the port
              // of loading gkey into UNIT_POL_ID.
              private void addPolId(FieldChanges inOutChanges) 
              {
                if(inOutChanges.hasFieldChange(UnitField.UNIT_RTG_POL)) 
                {
                  Serializable polGkey = (Serializable)
                      inOutChanges.getFieldChange(UnitField.UNIT_RTG_POL)
                                  .getNewValue();
                
                  String polId = (String)ViewHelper.getEntityFieldValue("RoutingPoint", polGkey, ArgoRefField.POINT_ID);
                  inOutChanges.setFieldChange(UnitField.UNIT_POL_ID, polId);
                }
              }
            
              // Routing point for UNIT_RTG_OPL, stored as UNIT_OPL_ID when that field was changed.
              private void addOplId(FieldChanges inOutChanges) 
              {
                if(inOutChanges.hasFieldChange(UnitField.UNIT_RTG_OPL)) 
                {
                  Serializable oplGkey = (Serializable)
                      inOutChanges.getFieldChange(UnitField.UNIT_RTG_OPL)
                                  .getNewValue();
                  
                  String oplId = (String)ViewHelper.getEntityFieldValue("RoutingPoint", oplGkey, ArgoRefField.POINT_ID);
                  inOutChanges.setFieldChange(UnitField.UNIT_OPL_ID, oplId);
                }
              }
            
              // The first discharge point is written to UNIT_POD_ID, not to a numbered field,
              // while the second goes to UNIT_POD2_ID below.
              private void addPod1Id(FieldChanges inOutChanges) 
              {
                if(inOutChanges.hasFieldChange(UnitField.UNIT_RTG_POD1)) 
                {
                  Serializable pod1Gkey = (Serializable)
                      inOutChanges.getFieldChange(UnitField.UNIT_RTG_POD1)
                                  .getNewValue();
                  
                  String pod1Id = (String)ViewHelper.getEntityFieldValue("RoutingPoint", pod1Gkey, ArgoRefField.POINT_ID);
                  inOutChanges.setFieldChange(UnitField.UNIT_POD_ID, pod1Id);
                }
              }
            
              // Second discharge point, stored as UNIT_POD2_ID when UNIT_RTG_POD2 was changed.
              private void addPod2Id(FieldChanges inOutChanges) 
              {
                if(inOutChanges.hasFieldChange(UnitField.UNIT_RTG_POD2)) 
                {
                  Serializable pod2Gkey = (Serializable)
                      inOutChanges.getFieldChange(UnitField.UNIT_RTG_POD2)
                                  .getNewValue();
                  
                  String pod2Id = (String)ViewHelper.getEntityFieldValue("RoutingPoint", pod2Gkey, ArgoRefField.POINT_ID);
                  inOutChanges.setFieldChange(UnitField.UNIT_POD2_ID, pod2Id);
                }
              }
            
              // The superclass handles the response first; this override then either reports the
              // failure and focuses the failing field, or builds the success message and resets
              // the form for the next unit.
              @Override
              protected void handleResponse(BizResponse inResponse)
              {
                super.handleResponse(inResponse);
                
                if(inResponse.hasRequestFailed()) {
                  
                  setErrorMsg(extractErrorMessage(inResponse));
                  focusOnField(extractFailedField(inResponse));
                    
                } else {                  
                  // Only row zero of the result is read, so the success path expects the response
                  // to carry the stowed unit's equipment id, arrival slot and inbound vessel in
                  // its first row.
                  QueryResult qr = inResponse.getQueryResult();                  

 	                Object eqId    = qr.getValue(0, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
 	                Object slot    = qr.getValue(0, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
 	                Object visitRef =   qr.getValue(0, InventoryBizMetafield.UNIT_INBOUND_VESSEL);
 	                       
  		            // The array order fixes which translation placeholder each value fills:
  		            // equipment id, slot, vessel, then the fourth entry.
  		            Object[] parms = { eqId, slot ,visitRef, "" };
 	                setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_STOWED_TO_VESSEL, parms));
                    
                  // Every widget except the inbound vessel is set to null, so the vessel choice
                  // carries over to the next entry while all other fields start empty; focus then
                  // returns to the equipment id field.
                  IFormWidget[] widgets = 
                      inMetafieldFormView.getForm().getFormWidgets();
                      
                  for(int i = 0; i < widgets.length; i++) {
                    if(!InventoryBizMetafield.UNIT_INBOUND_VESSEL.equals(widgets[i].getMetafieldId()))
                      assignField(widgets[i].getMetafieldId(), null);
                  }
                  
                  focusOnField(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
                }
              }
            };
          }

          // Builds the view factory whose configureView wires the listeners and whose createLayout
          // arranges the widgets.
          @Override
          protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) 
          {
            return 
                new UnitDigitsFormViewFactory(inForm, inFormAction) {
                  
                  // Tare weight from the most recent equipment lookup by either equipment id
                  // listener; null until a lookup has run. The freight kind listener copies it
                  // into gross weight.
                  Object _tareWeight;
                
                  @Override
                  protected void configureView(IMetafieldFormView inView) 
                  {                      
                    // Read before super.configureView so anything it triggers, and the layout's
                    // equipment type filter, see the current dynamic-create setting.
                    _canCreateContainers =  ArgoConfig.DYNAMIC_CREATE.isOn(getUserContext());
                
                    super.configureView(inView);
                    
                    IMetafieldForm form = inView.getForm();
                    
                    // The equipment order item widget may be absent from the form; it is only
                    // widened to 500 by 50 when present.
                    IFormWidget eqoiWidget = form.getFormWidget(InventoryBizMetafield.EQO_ITEM);
                    if(eqoiWidget != null)
                      eqoiWidget.getComponent().setPreferredSize(new Dimension(500, 50));

                    // Exactly one equipment id listener is attached: one that accepts new
                    // equipment when dynamic create is on, otherwise one that requires the
                    // equipment to exist already.
                    if(_canCreateContainers) 
                    {
                      createEqCreatingEqIdListener(form);                    
                    } 
                    else 
                    {
                      createEqMustAlreadyExistEqIdListener(form);                      
                    }
                    
                    createFreightKindListener(form);                    
                    createEroListener(form);
                    
                    createPodAndPolListener(form);
                    
                    // Runs after the listeners are attached; it replaces the freight kind LOV with
                    // the stowplan freight kind list.
                    setFreightKindLov(form);
                    
                    createVesselVisitListenerForPod1AndPol(form);
                  }
                  
                  // The widget is cast to AbstractLovFormWidget with no null check, so the form
                  // must contain the freight kind field as a LOV widget.
                  private void setFreightKindLov(IMetafieldForm inForm) 
                  {
                    AbstractLovFormWidget reightKindWidget = (AbstractLovFormWidget)inForm.getFormWidget(UnitField.UNIT_FREIGHT_KIND);
                    reightKindWidget.setLovKey(LovKeyFactory.valueOf(InventoryLovFactory.STOWPLAN_FREIGHT_KIND.getKey()));
                  }

                  // When the ERO number changes, its value is read as a gkey string, parsed into a
                  // Long and used to rebuild the order item LOV. A null value passes a null gkey
                  // on, while a non-numeric string makes new Long throw NumberFormatException.
                  private void createEroListener(final IMetafieldForm inMetafieldForm) {
                    final IFormWidget eroWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.ERO_NBR);
                    final IFormWidget eqoiWidget = inMetafieldForm.getFormWidget(InventoryBizMetafield.EQO_ITEM);
                    eroWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                      @Override
                      protected void safeValueChanged(FormValueEvent inEvent) {
                        if(eroWidget != null) {
                          String gkeyAsString = (String)eroWidget.getValue();
                          Long gkey = null;
                          if(gkeyAsString != null) {
                            gkey = new Long(gkeyAsString);
                          }
                          setEqoiLov(eqoiWidget, gkey);
                        }
                      }
                    });
                  }

                  // Only the AbstractLovFormWidget visit is overridden, so the LOV is rebuilt when
                  // the order item widget is a LOV widget. The delegate returns the order items
                  // whose quantity is not met, their primary keys are collected, and a domain
                  // query on EqBaseOrderItem is restricted to the order and to those keys. For an
                  // order with three items of which two are unmet, the IN predicate holds two
                  // gkeys and the LOV lists those two.
                  final void setEqoiLov(IFormWidget inEqoiwdgt, final Long inEqoGkey) {

                    if(inEqoiwdgt == null)
                      return;

                    inEqoiwdgt.accept(new AbstractFormWidgetVisitor() {
                      @Override
                      public void visit(AbstractLovFormWidget inFormWidget) {
                        BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), inEqoGkey);
                        QueryResult rslt = rsp.getQueryResult();

                        List eqoigkeys = new ArrayList();
                        // A null query result is treated like an empty one, leaving eqoigkeys
                        // empty.
                        if(rslt != null) {
                          for (Iterator itr = rslt.getIterator(); itr.hasNext(); ) {
                            ValueObject eqoivao = (ValueObject) itr.next();
                            eqoigkeys.add(eqoivao.getEntityPrimaryKey());
                          }

                        }
                        DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrderItem").addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)
                                .addDqField(InventoryField.EQBOI_GKEY)
                                .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
                                .addDqPredicate(eqoigkeys.isEmpty() ? PredicateFactory.eq(InventoryField.EQBOI_GKEY, null)
                                        : PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));

                        // With no unmet items, the LOV key is replaced by one that lists no items.
                        IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
                        inFormWidget.setLovKey(lovKey);
                        // With the new key in place, the widget is asked to select its single
                        // choice element.
                        inFormWidget.selectSingleChoiceElement();
                      }
                    });
                  }

                  // Dynamic-create variant: after an equipment lookup, populateAdditionalFields
                  // copies the equipment type into the type widget and records the tare weight.
                  // The type widget is used without a null check, so the form must contain it;
                  // nothing is attached when the equipment id widget is absent.
                  private void createEqCreatingEqIdListener(IMetafieldForm inForm)
                  {
                    IFormWidget widget = inForm.getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
                    
                    if(widget != null)                      
                      widget.addFormValueListener(new EquipmentIdListener(true, false) {

                          @Override
                          protected void populateAdditionalFields(ValueHolder inEquipmentValues)
                          {
                            IFormWidget eqTypeWidget = inForm.getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
                              
                            eqTypeWidget.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));                              
                            
                            _tareWeight = inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
                          }
                      });                    
                  }

                  // Only a change to MTY copies _tareWeight into the goods-and-container weight;
                  // other freight kinds leave it alone. Since it runs on freight kind changes
                  // only, it uses the tare from whichever equipment was looked up last, or null if
                  // none was.
                  private void createFreightKindListener(IMetafieldForm inForm)
                  {
                    final IFormWidget freightKindWidget = inForm.getFormWidget(UnitField.UNIT_FREIGHT_KIND);
                    freightKindWidget.addFormValueListener(
                        new AbstractCarinaFormValueListener() {
                          @Override
                          public void safeValueChanged(FormValueEvent inEvent)
                          {
                            FreightKindEnum freightKindEnum = 
                                (FreightKindEnum)freightKindWidget.getValue();
                            
                            if(FreightKindEnum.MTY.equals(freightKindEnum)) {
                              IFormWidget grossWtWidget = inForm.getFormWidget(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
                              grossWtWidget.setValue(_tareWeight);
                            }
                          }                            
                    });
                  }

                  // Must-exist variant: each equipment id change triggers a server lookup. A null
                  // equipment type from the lookup turns the id text to the error color and leaves
                  // tare weight and equipment type as they were; otherwise the tare is recorded
                  // and the type widget is set, passing true as the second argument.
                  private void createEqMustAlreadyExistEqIdListener(IMetafieldForm inForm)
                  {
                    final IFormWidget eqIdWidget = inForm.getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

                    eqIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {

                      @Override
                      public void safeValueChanged(FormValueEvent inEvent)
                      {
                        String eqId = (String)eqIdWidget.getValue();

                        ValueHolder vh = getEquipmentProperties(eqId);

                        Object eqType = vh.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
                        if(eqType == null)
                          eqIdWidget.getComponent().setForeground(ViewHelper.ERROR_COLOR);
                        else {

                          _tareWeight = vh.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);


                          IFormWidget eqTypeWidget = inForm.getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
                          eqTypeWidget.setValue(eqType, true);
                        }
                      }
                    });
                  }

                  // Sends the full equipment id with a null equipment class to the
                  // argGetEquipmentProperties request and returns row zero of the result as a
                  // ValueHolder, so the result must carry at least one row.
                  final ValueHolder getEquipmentProperties(String inId)
                  {
                    BizRequest request = new BizRequest(getUserContext());
                    
                    request.setParameter(ArgoRefField.EQ_CLASS.toString(), null);
                    request.setParameter(ArgoRefField.EQ_ID_FULL.toString(), inId);
                    
                    BizResponse response = 
                        CrudDelegate.executeBizRequest(request, "argGetEquipmentProperties");
                    
                    QueryResult queryResult = response.getQueryResult();
                    
                    return queryResult.getValueHolder(0);
                  }
                  
                  // The layout stacks the vessel on top in its own titled panel, and below it the
                  // remaining fields with the message pane underneath, under the stow unit slot
                  // title.
                  @Override
                  protected ILayoutStrategy createLayout() {
                    return 
                      new NullSafeLayoutStrategy() {

                        @Override
                        protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
                                                  
                          SingleFieldLayoutPanel topPanel = new SingleFieldLayoutPanel(inOrderedFormWidgets);
                          topPanel.setTitle(InventoryPropertyKeys.STOW_VESSEL);
                          topPanel.setFieldAndLabel(InventoryBizMetafield.UNIT_INBOUND_VESSEL);
                          // Removing the vessel from the map before the lower panel gets the map
                          // and the loop walks it keeps the vessel from appearing twice.
                          inOrderedFormWidgets.remove(InventoryBizMetafield.UNIT_INBOUND_VESSEL);

                          // When the order item display setting is off, the order item widget is
                          // dropped from the layout, although configureView may still have wired
                          // its LOV.
                          if(!ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext()))
                            inOrderedFormWidgets.remove(InventoryBizMetafield.EQO_ITEM);


                          MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                          // Fields are added in the map's own iteration order, so the order of
                          // inOrderedFormWidgets sets the on-screen order.
                          for(Iterator iterator = inOrderedFormWidgets.keySet().iterator(); iterator.hasNext();) {
                            MetafieldId metafieldId = (MetafieldId) iterator.next();

                            // Comparing only the right-most node matches any compound field ending
                            // in the equipment type, so such fields are shown only when containers
                            // may be created.
                            if(!_canCreateContainers && ArgoRefField.EQ_EQUIP_TYPE.equals(metafieldId.getMfidRightMostNode()))
                              continue;

                            panel.addFieldAndLabel(metafieldId);
                          }                          
                          
                          TopBottomLayoutPanel bottomPanel = new TopBottomLayoutPanel();
                          bottomPanel.setTitle(InventoryPropertyKeys.STOW_UNIT_SLOT);

                          // The message pane sits under the field panel inside the bottom panel.
                          ULCContainer container = createMessagePane();
                          bottomPanel.setTopPanel(panel);
                          bottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(container));
                                  
                          TopBottomLayoutPanel outerPanel = new TopBottomLayoutPanel();
                          outerPanel.setTopPanel(topPanel);
                          outerPanel.setBottomPanel(bottomPanel);
                          
                          return outerPanel.getComponent();
                        }
                      };
                  }                              
                };
          }
        };
  }

  /**
   * Any change to POL or first POD recomputes the unit category from the current POL, POD and
   * vessel values. A widget missing from the form contributes null; for example, a POL change on a
   * form without a POD widget calls populateCategory with the POL gkey, null and the vessel gkey.
   */
  final void createPodAndPolListener(final IMetafieldForm inForm)
  {
    final IFormWidget pol = inForm.getFormWidget(UnitField.UNIT_RTG_POL);
    final IFormWidget pod = inForm.getFormWidget(UnitField.UNIT_RTG_POD1);
    final IFormWidget vesselVisitWidget = inForm.getFormWidget(InventoryBizMetafield.UNIT_INBOUND_VESSEL);
    if (pod != null) {
      pod.addFormValueListener(
              new AbstractCarinaFormValueListener() {
                @Override
                public void safeValueChanged(FormValueEvent inEvent) {

                  populateCategory(inForm, pol == null ? null : (Long) pol.getValue(), (Long) pod.getValue(),
                          vesselVisitWidget == null ? null : (Long) vesselVisitWidget.getValue());
                }
              });
    }

    if(pol != null) {
      pol.addFormValueListener(new AbstractCarinaFormValueListener() {
              @Override
              public void safeValueChanged(FormValueEvent inEvent) {
                populateCategory(inForm, (Long)pol.getValue(), pod == null ? null : (Long)pod.getValue(),
                        vesselVisitWidget == null ? null : (Long) vesselVisitWidget.getValue());
              }
      });
    }
  }

  /**
   * The three values are sent to the invDeriveUnitCategory request on every call. The category
   * widget is written only when the response holds a Unit value object, the widget exists and
   * system-derived categories are enabled; otherwise the widget keeps its value.
   */
  private void populateCategory(IMetafieldForm inForm, Long inPol, Long inPod, Long inIbcv) {
    IFormWidget unitCategoryWidget = inForm.getFormWidget(UnitField.UNIT_CATEGORY);

    BizRequest request = new BizRequest(getUserContext());

    request.setParameter(UnitField.UNIT_RTG_POL.toString(), inPol);
    request.setParameter(UnitField.UNIT_RTG_POD1.toString(), inPod);
    request.setParameter(InventoryBizMetafield.UNIT_INBOUND_VESSEL.toString(), inIbcv);

    BizResponse response = CrudDelegate.executeBizRequest(request, "invDeriveUnitCategory");


    ValueObject category  = response.getValueObject("Unit");

    if((category != null) && (unitCategoryWidget != null)
            && InventoryConfig.UNIT_CATEGORY_SYSTEM_DERIVED.isOn(getUserContext())) {
      unitCategoryWidget.setValue(category.getFieldValue(InventoryField.UNIT_CATEGORY));
    }
  }

  /**
   * Choosing a vessel visit resolves its VisitDetails gkey to the carrier visit gkey through
   * CVD_CVGKEY, then keys both the first POD and the POL LOVs to that carrier visit's itinerary.
   * Clearing the vessel gives a null gkey and leaves both LOVs as they were.
   */
  final void createVesselVisitListenerForPod1AndPol(final IMetafieldForm inForm) {
    final IFormWidget vesselVisitWidget = inForm.getFormWidget(InventoryBizMetafield.UNIT_INBOUND_VESSEL);
    if(vesselVisitWidget != null) {
      vesselVisitWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        @Override
        public void safeValueChanged(FormValueEvent inEvent) {

          final Long visitDetailsGkey = (Long) vesselVisitWidget.getValue();

        if(visitDetailsGkey != null) {

          final Serializable cvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("VisitDetails", visitDetailsGkey, ArgoCompoundField.CVD_CVGKEY);
          setPOD1Lov(cvGkey, inForm);
          setPolLov(cvGkey, inForm);
        }
        }
      });


    }
  }

  /**
   * Rekeys the first POD LOV to an itinerary LOV for the given carrier visit with the PRIMARY
   * argument, and only when the widget exists and is a LOV widget.
   */
  private void setPOD1Lov(final Serializable inCvGkey, final IMetafieldForm inForm) {

    IFormWidget pod1Widget = inForm.getFormWidget(UnitField.UNIT_RTG_POD1);
    if(pod1Widget != null) {
      pod1Widget.accept(new AbstractFormWidgetVisitor() {
                          @Override
                          public void visit(AbstractLovFormWidget inFormWidget) {

                            inFormWidget.setLovKey(new ItineraryLovKey(inCvGkey, "PRIMARY"));
                          }
                        }
              );
    }
  }

  /**
   * Same rekeying for the POL widget, using the same carrier visit and PRIMARY argument, so both
   * lists follow one itinerary.
   */
  private void setPolLov(final Serializable inCvGkey, final IMetafieldForm inForm) {
    IFormWidget polWidget = inForm.getFormWidget(UnitField.UNIT_RTG_POL);
    if(polWidget != null) {
      polWidget.accept(new AbstractFormWidgetVisitor() {
                             @Override
                             public void visit(AbstractLovFormWidget inFormWidget) {

                               inFormWidget.setLovKey(new ItineraryLovKey(inCvGkey, "PRIMARY"));
                             }
                           }
      );
    }
  }

  /**
   * Looked up from the current ULC request context on every call rather than cached, so each
   * listener uses the context of the request that fires it.
   */
  final UserContext getUserContext() {
    return UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
  }

}
