/*
 * Drives the stowplan entry form: it extends the unit-digits form controller with widget
 * listeners, list choices and derived field changes. initForm reads whether containers may be
 * created dynamically, and configure uses that flag to pick one of two equipment-id listeners. The
 * equipment listeners store the looked-up tare weight in _tareWeight, which the freight-kind
 * listener later copies into the weight widgets. On submit, getFieldChanges adds id fields derived
 * from the chosen gkeys, and the submit command's response handler reports the stowed unit and
 * clears the form for the next entry.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoCompoundField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.ItineraryLovKey;
import com.talbero.argo.presentation.ui.event.listener.EquipmentIdListener;
import com.talbero.framework.metafields.MetafieldId;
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
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.OverriddenFieldUsage;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.presentation.InventoryDelegate;
import com.talbero.inventory.presentation.InventoryLovFactory;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Displays the Enter Stowplan
 *
 */
public class ShowStowplanController extends DefaultShowUnitDigitsFormController {

  /**
   * True only when the dynamic-create setting lists CONTAINER; read by configure and
   * createFormWidget to choose listeners and hide the equipment type widget.
   */
  private boolean _canCreateContainers;
  /**
   * Tare weight in kg of the equipment most recently looked up by either equipment-id listener;
   * stays null until a lookup finds equipment.
   */
  private Object _tareWeight;

  /**
   * Works out the dynamic-create flag and then hands over to the base initialisation.
   */
  @Override
  public boolean initForm() {
    String[] settings = ArgoConfig.DYNAMIC_CREATE.getSettings(getUserContext());
    // A null or empty settings array gives false before the set is built; for example settings
    // whose set holds CONTAINER give true, and a set holding only other kinds gives false.
    _canCreateContainers = settings != null && settings.length != 0 && ArgoUtils.getDynamicCreateAsSet(settings).contains("CONTAINER");
    return super.initForm();
  }

  /**
   * The base configuration runs first, then the listeners and list keys are attached; each helper
   * fetches its widgets with getFormWidget and skips its work when a widget is absent.
   */
  @Override
  protected void configure() {
    super.configure();

    // This flag is set in initForm before the base initialisation runs configure.
    if (_canCreateContainers) {
      createEqCreatingEqIdListener();
    } else {
      createEqMustAlreadyExistEqIdListener();
    }


    createFreightKindListener();
    createEroListener();
    createPodAndPolListener();
    setFreightKindLov();
    createVesselVisitListenerForPod1AndPol();
  }

  /**
   * Pipe through to default behavior, wrapping the field usage in an overridden one.
   * Also, optionally hide the order item or equipment type widget, and always show
   * the inbound vessel widget.
   *
   * @param inFieldUsage field to create a widget
   * @return - widget created or null, if no widget shall be be created
   */
  @Override
  protected ICarinaWidget createFormWidget(FieldUsage inFieldUsage) {
    // The base class builds the widget from the wrapped usage, and the checks below then change
    // only its visibility.
    OverriddenFieldUsage override = new OverriddenFieldUsage(inFieldUsage);
    ICarinaWidget formWidget = super.createFormWidget(override);

    // A null widget is returned untouched.
    if (formWidget != null) {
      if (inFieldUsage.getMetafieldId().equals(InventoryBizMetafield.EQO_ITEM)) {
        formWidget.setVisible(ArgoConfig.DISPLAY_ORDER_ITEM_WIDGET.isOn(getUserContext()));
      }

      // Matches on the right-most node of the metafield id, so any path ending in the equipment
      // type field is hidden when containers cannot be created.
      if (!_canCreateContainers && ArgoRefField.EQ_EQUIP_TYPE.equals(inFieldUsage.getMetafieldId().getMfidRightMostNode())) {
        formWidget.setVisible(false);
      }

      // Runs after the other checks, so the inbound vessel widget stays visible whatever was set
      // before.
      if (inFieldUsage.getMetafieldId().equals(InventoryBizMetafield.UNIT_INBOUND_VESSEL)) {
        formWidget.setVisible(true);
      }
    }
    return formWidget;
  }

  /**
   * Gives the freight kind widget the stowplan-specific list of freight kinds in place of its
   * default list.
   */
  private void setFreightKindLov() {
    ICarinaLovWidget reightKindWidget = (ICarinaLovWidget) getFormWidget(UnitField.UNIT_FREIGHT_KIND);
    if (reightKindWidget != null) {
      reightKindWidget.setLovKey(LovKeyFactory.valueOf(InventoryLovFactory.STOWPLAN_FREIGHT_KIND.getKey()));
    }
  }

  /**
   * Ties the order-item choices to the chosen order: each change of the order widget reloads the
   * item list for that order.
   */
  private void createEroListener() {
    final ICarinaLovWidget eroWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.ERO_NBR);
    final ICarinaLovWidget eqoiWidget = (ICarinaLovWidget) getFormWidget(InventoryBizMetafield.EQO_ITEM);
    if (eroWidget != null) {
      eroWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(final CarinaFormValueEvent inEvent) {
          if (eroWidget != null) {
            // The order list holds its gkey as a string; a cleared selection passes a null gkey on
            // to setEqoiLov.
            String gkeyAsString = (String) eroWidget.getValue();
            Long gkey = null;
            if (gkeyAsString != null) {
              gkey = new Long(gkeyAsString);
            }
            setEqoiLov(eqoiWidget, gkey);
          }
        }
      });
    }
  }

  /**
   * Builds the order-item list from items whose quantity is not yet met. The delegate returns
   * those items, their primary keys are collected, and the domain query keeps only items of the
   * given order whose gkey is among those keys; for example, items 11, 12 and 13 with 12 already
   * met give keys 11 and 13.
   */
  private void setEqoiLov(ICarinaWidget inEqoiwdgt, Long inEqoGkey) {
    if (inEqoiwdgt == null) {
      return;
    }
    BizResponse rsp = InventoryDelegate.findEquipmentOrderItemsQtyNotMet(getUserContext(), inEqoGkey);
    QueryResult rslt = rsp.getQueryResult();
    List eqoigkeys = new ArrayList();
    if (rslt != null) {
      Iterator itr = rslt.getIterator();
      while (itr.hasNext()) {
        ValueObject eqoivao = (ValueObject) itr.next();
        eqoigkeys.add(eqoivao.getEntityPrimaryKey());
      }
    }
    DomainQuery dq = QueryUtils.createDomainQuery("EqBaseOrderItem")
            .addDqField(InventoryBizMetafield.EQBOI_ATTRIBUTES_ARRAY)
            .addDqField(InventoryField.EQBOI_GKEY)
            .addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqoGkey))
            .addDqPredicate(PredicateFactory.in(InventoryField.EQBOI_GKEY, eqoigkeys.toArray()));

    // With no open items the widget gets an empty list.
    if (!eqoigkeys.isEmpty()) {
      // With items present, the list key is the domain query, and a single remaining choice is
      // selected at once.
      IDomainQueryLovKey lovKey = LovKeyFactory.valueOf(dq);
      ((ICarinaLovWidget) inEqoiwdgt).setLovKey(lovKey);
      ((ICarinaLovWidget) inEqoiwdgt).selectSingleChoiceElement();
    } else {
      ((ICarinaLovWidget) inEqoiwdgt).setLovKey(ArgoLovFactory.EMPTY_LOV);
    }


  }

  /**
   * Used when containers may be created: the equipment-id listener fills the equipment type widget
   * and records the tare weight from the equipment values it receives.
   */
  private void createEqCreatingEqIdListener() {

    ICarinaWidget widget = getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

    if (widget != null) {
      widget.addFormValueListener(new EquipmentIdListener(true, false) {
        public void populateAdditionalFields(ValueHolder inEquipmentValues) {
          ICarinaWidget eqTypeWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
          // The type widget is not null-checked here; createFormWidget only hides it, so it is
          // expected to exist on this form.
          eqTypeWidget.setValue(inEquipmentValues.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE));
          _tareWeight = inEquipmentValues.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);
        }
      });
    }

  }

  /**
   * Choosing the MTY freight kind copies the stored tare weight into both the gross weight and the
   * verified gross weight widgets; other kinds leave the weights as they are.
   */
  private void createFreightKindListener() {
    final ICarinaWidget freightKindWidget = getFormWidget(UnitField.UNIT_FREIGHT_KIND);

    if (freightKindWidget != null) {
      freightKindWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(CarinaFormValueEvent inEvent) {
          FreightKindEnum freightKindEnum = (FreightKindEnum) freightKindWidget.getValue();
          if (FreightKindEnum.MTY.equals(freightKindEnum)) {
            ICarinaWidget grossWtWidget = getFormWidget(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
            ICarinaWidget vgmWtWidget = getFormWidget(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
            if (grossWtWidget != null) {
              // If no equipment has been looked up yet, _tareWeight is null and the weight is
              // cleared; otherwise it comes from the latest lookup.
              grossWtWidget.setValue(_tareWeight);
            }
            if (vgmWtWidget != null) {
              vgmWtWidget.setValue(_tareWeight);
            }

          }
        }
      });
    }
  }


  /**
   * Used when containers may not be created: each id entry looks up existing equipment and fills
   * the type only when the equipment is found.
   */
  private void createEqMustAlreadyExistEqIdListener() { //avoid EquipmentIDListener
    final ICarinaWidget eqIdWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
    if (eqIdWidget != null) {
      eqIdWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(CarinaFormValueEvent inEvent) {
          String eqId = (String) eqIdWidget.getValue();

          ValueHolder vh = getEquipmentProperties(eqId);
          // A failed lookup or equipment without a type leaves both _tareWeight and the type
          // widget as they were.
          Object eqType = vh == null ? null : vh.getFieldValue(ArgoRefField.EQ_EQUIP_TYPE);
          if (eqType != null) {
            _tareWeight = vh.getFieldValue(ArgoRefField.EQ_TARE_WEIGHT_KG);

            ICarinaWidget eqTypeWidget = getFormWidget(UnitField.UNIT_PRIMARY_EQTYPE);
            if (eqTypeWidget != null) {
              eqTypeWidget.setValue(eqType, true);
            }
          }

        }
      });
    }
  }

  /**
   * Runs the argGetEquipmentProperties request for the full equipment id and returns the first
   * result row, or null when nothing usable came back.
   */
  private ValueHolder getEquipmentProperties(String inId) {
    BizRequest request = new BizRequest(getUserContext());
    request.setParameter(ArgoRefField.EQ_CLASS.toString(), null);//search for any class
    request.setParameter(ArgoRefField.EQ_ID_FULL.toString(), inId);

    BizResponse response = CrudDelegate.executeBizRequest(request, "argGetEquipmentProperties");
    QueryResult queryResult = response.getQueryResult();
    // Only the first row of the lookup is used; a failed lookup or one with no row gives null.
    return response.hasRequestFailed() || queryResult == null || queryResult.getCurrentResultCount() == 0 ? null : queryResult.getValueHolder(0);
  }

  /**
   * Adds the derived id fields after the base class has collected the form's changes, so they go
   * out with the same submission.
   */
  @Override
  public FieldChanges getFieldChanges(boolean inValidate) throws BizViolation {
    FieldChanges changes = super.getFieldChanges(inValidate);

    addMoreChanges(changes);
    return changes;
  }

  /**
   * Each helper reads one gkey field and writes other fields; none reads a field another one
   * writes, so their order does not change the result.
   */
  private void addMoreChanges(FieldChanges inOutChanges) {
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

  /**
   * Turns the chosen inbound carrier visit gkey into its CV_ID and sends it as the declared
   * inbound id.
   */
  private static void addDeclaredIbId(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL)) {
      Object cvGkey = inOutChanges.getFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL).getNewValue();
      String cvId = (String) FrameworkPresentationUtils.getEntityFieldValue("CarrierVisit", (Serializable) cvGkey, ArgoField.CV_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cvId);
    }
  }

  /**
   * Looks up the equipment type's id for the chosen type gkey and sends it alongside the gkey.
   */
  private static void addEqtypId(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_PRIMARY_EQTYPE)) {
      Object eqtypGkey = inOutChanges.getFieldChange(UnitField.UNIT_PRIMARY_EQTYPE).getNewValue();
      String eqtypId = (String) FrameworkPresentationUtils.getEntityFieldValue("EquipType", (Serializable) eqtypGkey, ArgoRefField.EQTYP_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtypId);
    }
  }

  /**
   * Adds the commodity id looked up from the commodity gkey.
   */
  private static void addCommodityId(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_GOODS_COMMODITY_ID)) {
      Object commodityGkey = inOutChanges.getFieldChange(UnitField.UNIT_GOODS_COMMODITY_ID).getNewValue();
      Object commodiyId = FrameworkPresentationUtils.getEntityFieldValue("Commodity", (Serializable) commodityGkey, ArgoRefField.CMDY_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_CMDY_ID, commodiyId);
    }
  }

  /**
   * A changed line operator sets four fields: its BZU_ID as the line operator id, and its gkey as
   * both the equipment owner and the previous operator.
   */
  private static void addOwnershipDetails(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_LINE_OPERATOR)) {
      Serializable lineOprGkey = (Serializable) inOutChanges.getFieldChange(UnitField.UNIT_LINE_OPERATOR).getNewValue();
      Object lineOpId = FrameworkPresentationUtils.getEntityFieldValue("ScopedBizUnit", lineOprGkey, ArgoRefField.BZU_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, lineOpId);
      inOutChanges.setFieldChange(UnitField.EQS_EQ_OWNER, lineOprGkey);
      inOutChanges.setFieldChange(UnitField.EQS_EQ_PREVIOUS_OPERATOR, lineOprGkey);
    }
  }

  /**
   * Each of the three special stow slots maps its gkey to the STW_ID in its matching id field; the
   * three helpers differ only in the fields used.
   */
  private static void addSpecialStowId(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_SPECIAL_STOW)) {
      Serializable stwGkey = (Serializable) inOutChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW).getNewValue();
      String stwId = (String) FrameworkPresentationUtils.getEntityFieldValue("SpecialStow", stwGkey, ArgoRefField.STW_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_SPECIAL_STOW_ID, stwId);
    }
    
  }

  private static void addSpecialStowId2(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_SPECIAL_STOW2)) {
      Serializable stwGkey = (Serializable) inOutChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW2).getNewValue();
      String stwId = (String) FrameworkPresentationUtils.getEntityFieldValue("SpecialStow", stwGkey, ArgoRefField.STW_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_SPECIAL_STOW_ID2, stwId);
    }
    
  }

  private static void addSpecialStowId3(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_SPECIAL_STOW3)) {
      Serializable stwGkey = (Serializable) inOutChanges.getFieldChange(UnitField.UNIT_SPECIAL_STOW3).getNewValue();
      String stwId = (String) FrameworkPresentationUtils.getEntityFieldValue("SpecialStow", stwGkey, ArgoRefField.STW_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_SPECIAL_STOW_ID3, stwId);
    }
    
  }


  /**
   * The four routing helpers look up POINT_ID of the routing point; POL, OPL, POD1 and POD2 feed
   * the POL, OPL, POD and POD2 id fields respectively.
   */
  private static void addPolId(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_RTG_POL)) {
      Serializable polGkey = (Serializable) inOutChanges.getFieldChange(UnitField.UNIT_RTG_POL).getNewValue();
      String polId = (String) FrameworkPresentationUtils.getEntityFieldValue("RoutingPoint", polGkey, ArgoRefField.POINT_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_POL_ID, polId);
    }
  }

  private static void addOplId(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_RTG_OPL)) {
      Serializable oplGkey = (Serializable) inOutChanges.getFieldChange(UnitField.UNIT_RTG_OPL).getNewValue();
      String oplId = (String) FrameworkPresentationUtils.getEntityFieldValue("RoutingPoint", oplGkey, ArgoRefField.POINT_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_OPL_ID, oplId);
    }
  }

  private static void addPod1Id(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_RTG_POD1)) {
      Serializable pod1Gkey = (Serializable) inOutChanges.getFieldChange(UnitField.UNIT_RTG_POD1).getNewValue();
      String pod1Id = (String) FrameworkPresentationUtils.getEntityFieldValue("RoutingPoint", pod1Gkey, ArgoRefField.POINT_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_POD_ID, pod1Id);
    }
  }

  private void addPod2Id(FieldChanges inOutChanges) {
    if (inOutChanges.hasFieldChange(UnitField.UNIT_RTG_POD2)) {
      Serializable pod2Gkey = (Serializable) inOutChanges.getFieldChange(UnitField.UNIT_RTG_POD2).getNewValue();
      String pod2Id = (String) FrameworkPresentationUtils.getEntityFieldValue("RoutingPoint", pod2Gkey, ArgoRefField.POINT_ID);
      inOutChanges.setFieldChange(UnitField.UNIT_POD2_ID, pod2Id);
    }
  }

  @Override
  public ISubmitFormCommand getCreateUpdateDataCommand() {
    // Submits the form as the invEnterStowplan request and, on success, prepares the form for the
    // next unit.
    return new DefaultShowUnitDigitSubmitFormCommand(this, "invEnterStowplan") {

      @Override
      /**
       * clear widget values if maybe not needed
       */
      public void handleResponse(BizResponse inOutBizResponse) {
        super.handleResponse(inOutBizResponse);
        if (!inOutBizResponse.hasRequestFailed()) {
          QueryResult qr = inOutBizResponse.getQueryResult();
          // The first result row carries the created unit facility visit key; the inspect widget
          // is enabled only when that key is non-null.
          _ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);

          ICarinaWidget inspectWidget = getFormWidget(InventoryGuiMetafield.INSPECT_UNIT_IMAGE);
          if (inspectWidget != null) {
            inspectWidget.setEnabled(_ufvKey != null);
          }

          Object eqId = qr.getValue(0, UnitField.UNIT_PRIMARY_EQ_ID_FULL);
          Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
          Object visitRef = qr.getValue(0, InventoryBizMetafield.UNIT_INBOUND_VESSEL);
          // The message takes four arguments: equipment id, arrival slot, inbound visit, and an
          // empty string for the fourth.
          final Object[] parms =new Object[4];
          parms[0]=eqId;
          parms[1]=slot;
          parms[2]=visitRef;
          parms[3]="";
          String successMsg = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_STOWED_TO_VESSEL,parms);
          // The already translated text is wrapped as a property key to show it in the status bar.
          FrameworkPresentationUtils.setStatusBarMessage(PropertyKeyFactory.valueOf(successMsg));

          ICarinaWidget[] widgets = getFormWidgets();
          ICarinaWidget retainValueWdgt = getFormWidget(InventoryBizMetafield.STOW_KEEP_ORDER_POPULATED);
          // A missing widget or a null value both count as false, so only an explicit true keeps
          // values.
          Boolean keepOrderPopulated = retainValueWdgt == null ? Boolean.FALSE : (Boolean) retainValueWdgt.getValue();
          keepOrderPopulated = (keepOrderPopulated != null && keepOrderPopulated);
          if (widgets != null) {
            for (ICarinaWidget widget : widgets) {
              MetafieldId metafieldId = widget.getMetafieldId();
              // The inbound vessel is never cleared, so the next unit is entered against the same
              // visit.
              if (InventoryBizMetafield.UNIT_INBOUND_VESSEL.equals(metafieldId)) {
                continue;
              }
              // A field keeps its value only when retainFieldValue accepts it and
              // keep-order-populated is on; for example, with the checkbox off every widget except
              // the inbound vessel is cleared.
              if (!retainFieldValue(metafieldId) || !keepOrderPopulated) {
                assignField(widget.getMetafieldId(), null);
              }
            }
            setSuccessMsg(successMsg);
            focusOnField(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
            _inspectButton.setEnabled(true);
          }
        }
      }
    };
  }

  /**
   * When either POL or POD1 changes, the unit category is derived again from the current POL, POD1
   * and inbound visit; nothing is attached unless all three widgets exist. A change of visit alone
   * does not trigger it.
   */
  private void createPodAndPolListener() {
    final ICarinaWidget pol = getFormWidget(UnitField.UNIT_RTG_POL);
    final ICarinaWidget pod = getFormWidget(UnitField.UNIT_RTG_POD1);
    final ICarinaWidget vesselVisitWidget = getFormWidget(InventoryBizMetafield.UNIT_INBOUND_VESSEL);
    if (pod != null && pol != null && vesselVisitWidget != null) {

      pod.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(final CarinaFormValueEvent inEvent) {
          populateCategory((Long) pol.getValue(), (Long) pod.getValue(), (Long) vesselVisitWidget.getValue());
        }
      });

      pol.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(final CarinaFormValueEvent inEvent) {
          populateCategory((Long) pol.getValue(), (Long) pod.getValue(), (Long) vesselVisitWidget.getValue());
        }
      });
    }
  }

  /**
   * Sends invDeriveUnitCategory with the three gkeys, which may be null. The derived category is
   * written only when the response holds a Unit value object, the category widget exists and
   * system-derived categories are configured on; otherwise the widget keeps its value.
   */
  private void populateCategory(Long inPol, Long inPod, Long inIbcv) {
    ICarinaWidget unitCategoryWidget = getFormWidget(UnitField.UNIT_CATEGORY);
    BizRequest request = new BizRequest(getUserContext());
    request.setParameter(UnitField.UNIT_RTG_POL.toString(), inPol);
    request.setParameter(UnitField.UNIT_RTG_POD1.toString(), inPod);
    request.setParameter(InventoryBizMetafield.UNIT_INBOUND_VESSEL.toString(), inIbcv);

    BizResponse response = CrudDelegate.executeBizRequest(request, "invDeriveUnitCategory");
    ValueObject category = response.getValueObject("Unit");

    if (category != null && unitCategoryWidget != null && InventoryConfig.UNIT_CATEGORY_SYSTEM_DERIVED.isOn(getUserContext())) {
      unitCategoryWidget.setValue(category.getFieldValue(InventoryField.UNIT_CATEGORY));
    }
  }

  /**
   * The visit widget holds a visit-details gkey, which is mapped to its carrier visit gkey; both
   * the POD1 and POL lists are then limited to that visit's PRIMARY itinerary. A cleared visit
   * leaves both lists as they were.
   */
  private void createVesselVisitListenerForPod1AndPol() {
    final ICarinaWidget vesselVisitWidget = getFormWidget(InventoryBizMetafield.UNIT_INBOUND_VESSEL);
    if (vesselVisitWidget != null) {
      vesselVisitWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
        public void safeValueChanged(final CarinaFormValueEvent inEvent) {
          Long visitDetailsGkey = (Long) vesselVisitWidget.getValue();
          if (visitDetailsGkey != null) {
            Serializable cvGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue("VisitDetails", visitDetailsGkey, ArgoCompoundField.CVD_CVGKEY);
            setPOD1Lov(cvGkey);
            setPolLov(cvGkey);
          }
        }
      });
    }
  }

  private void setPOD1Lov(Serializable inCvGkey) {
    ICarinaLovWidget pod1Widget = (ICarinaLovWidget) getFormWidget(UnitField.UNIT_RTG_POD1);
    if (pod1Widget != null) {
      pod1Widget.setLovKey(new ItineraryLovKey(inCvGkey, "PRIMARY"));
    }
  }

  private void setPolLov(Serializable inCvGkey) {
    ICarinaLovWidget polWidget = (ICarinaLovWidget) getFormWidget(UnitField.UNIT_RTG_POL);
    if (polWidget != null) {
      polWidget.setLovKey(new ItineraryLovKey(inCvGkey, "PRIMARY"));
    }
  }

  /**
   * Supplies the user context for the config checks and business requests of this controller.
   */
  private UserContext getUserContext() {
    return getRequestContext().getUserContext();
  }
}
