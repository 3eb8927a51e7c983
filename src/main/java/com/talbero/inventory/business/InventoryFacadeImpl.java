package com.talbero.inventory.business;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.StowPoster;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitReroutePoster;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.StowplanXmlObjectCreator;
import com.talbero.inventory.util.UiStowplanAccessor;

import java.io.Serializable;
import java.util.List;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

public class InventoryFacadeImpl extends BaseSessionPea implements InventoryFacade {
  private static final Logger LOGGER = Logger.getLogger(InventoryFacadeImpl.class);
  /**
   * <p>
   * Posts a stow entered in the UI. The Unit attributes posted by the UI are organized
   * into a Stowplan xBean and handed to the stow poster.
   * </p>
   *
   * @throws BizViolation      Exception thrown in case of failure
   */
  @Override
  public void postStowplanToDomainModel(BizRequest inRequest,
                                        BizResponse inOutResponse) throws BizViolation {
    //Response we send back with values
    ValueObject resultVao = new ValueObject(null);
    // The result is attached before any early return, so the caller always receives a value
    // object. If posting fails at line 116, that object stays empty and has no UFV_GKEY.
    inOutResponse.setResult(resultVao);

    //take the first crud operation
    CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
    FieldChanges changes = crudOperation.getFieldChanges();
    Long eqoiGkey = (Long) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.EQO_ITEM, changes);
    EquipmentOrderSubTypeEnum orderSubType = (EquipmentOrderSubTypeEnum)InventoryCargoUtils.
                                                                        getOptionalField(InventoryField.EQBO_SUB_TYPE, changes);
    Serializable vvdGkey = (Serializable) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_INBOUND_VESSEL, changes);
    VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vvdGkey);
    //Update the UNIT_DECLARED_IB_ID and UNIT_DECLARED_IB_CV here.
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, vvd.getCvdCv().getCvId());
    changes.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, vvd.getCvdCv().getCvGkey());

    // The lock check comes before the slot check and before any posting, so a locked vessel stops
    // the request before a unit can be found or created.
    if (ArgoConfig.VALIDATE_VESSEL_LOCK.isOn(ContextHelper.getThreadUserContext())) {
      validateVesselLock(vvd.getCvdCv());
    }

    // Wrap the changes in the typesafe coddling for stowplan XmlBeans
    UiStowplanAccessor stowplanAccessor = new UiStowplanAccessor(changes);

    // Remember whether the equipment is new before the unit is created
    String eqId = stowplanAccessor.getContainerargoEquipmentId();
    // This lookup must stay ahead of findOrCreateUnitFromStowplanBean at line 112, because posting
    // may create the equipment. Run afterwards, it would always find the equipment, and the reefer
    // type and data source at lines 124-126 would never be set.
    boolean isNewEquipment = (Equipment.findEquipment(eqId) == null);

    // If slot is provided, check if it is valid
    String slot = stowplanAccessor.getContainerargoLocSlot();
    if(slot != null) {
      // The slot is verified against the visit before the stow is posted, so a bad slot is
      // rejected before any unit exists.
      vvd.verifySlot(slot);
    }


    // Wrap these attributes from the UI into the equivalent Stowplan XmlBeans structures.
    StowplanXmlObjectCreator stowplanXmlObject = new StowplanXmlObjectCreator();
    stowplanXmlObject.addStowplan(stowplanAccessor);
    XmlObject stowplanObject = stowplanXmlObject.getXmlObject();

    StowPoster poster = (StowPoster) Roastery.getBean("stowPoster");

    EdiPostingContext ediPostingContext = new EdiPostingContext();
    if (changes.hasFieldChange(UnitField.UNIT_CATEGORY)) {
      ediPostingContext.setUnitCategory((UnitCategoryEnum) changes.getFieldChange(UnitField.UNIT_CATEGORY).getNewValue());
    }
    // Marks this posting as user-entered. The equipment created below takes its data source from
    // the thread context instead.
    ediPostingContext.setIncomingDataSource(DataSourceEnum.USER_LCL);

    Boolean isBargeStow = (Boolean) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.IS_BARGE_STOW, changes);
    // A missing IS_BARGE_STOW flag counts as false.
    boolean isBarge = isBargeStow != null && isBargeStow;

    Unit unit = poster.findOrCreateUnitFromStowplanBean(ediPostingContext, stowplanObject, vvd.getCvdCv(), isBarge);

    // Fail gracefully for bad posting requests
    if ((unit == null) || ediPostingContext.hasViolation()) {
      // Violations gathered in ediPostingContext are not copied into inOutResponse here. The
      // caller only sees the empty result.
      return;
    }

    // If this is a new equipment, then we take the reefer type (if any) from the units eqtype and then store onto
    // the equipment
    if (isNewEquipment) {
      Equipment equipment = unit.getUnitEquipment();
      EquipType eqType = EquipType.findEquipType((String) changes.getFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID).getNewValue());
      equipment.setFieldValue(ArgoRefField.EQ_RFR_TYPE, eqType.getEqtypRfrType());
      // set datasource of newly created equipment to context thread datasource value
      equipment.updateDataSource(ContextHelper.getThreadDataSource());
    }


    // The first facility visit in the unit's set is used for preadvise, reroute, flex fields and
    // the returned UFV_GKEY.
    UnitFacilityVisit ufv = (UnitFacilityVisit) unit.getUnitUfvSet().iterator().next();

    // Extract the export order info if present.
    Serializable eroNbr = stowplanAccessor.getContainerargoBookingNumber();
    if(LOGGER.isDebugEnabled()){
      LOGGER.debug("Booking Number :::"+eroNbr);
    }
    // Set the declared inbound carrier of a barge stow before the order is updated
    if(isBarge &&  changes.hasFieldChange(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER)){
      FieldChange declaredIbCvdGkey = changes.getFieldChange(InventoryBizMetafield.UNIT_DECL_INBOUND_CARRIER);
      Serializable cvdGkey = (Serializable) declaredIbCvdGkey.getNewValue();
      VisitDetails cvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, cvdGkey);
      // A declared inbound visit key that loads nothing leaves the unit's declared inbound carrier
      // unchanged.
      if(cvd != null) {
        unit.updateDeclaredIbCv(cvd.getCvdCv());
      }
    }
    // Apply the gross (VGM) weight changed by the user
    if(changes.hasFieldChange(InvField.UNIT_GOODS_AND_CTR_WT_KG)){
      FieldChange vgmChanges = changes.getFieldChange(InvField.UNIT_GOODS_AND_CTR_WT_KG);
      Object replacedVGMWeight = vgmChanges.getNewValue();
      if(replacedVGMWeight!=null && unit.getUnitGoodsAndCtrWtKg()!=(Double)replacedVGMWeight){
        unit.updateGoodsAndCtrWtKg((Double) replacedVGMWeight);
      }
    }
    // Preadvise the unit to the given booking
    if (eroNbr != null) {
      // Barge stows against a BOOK order go through the barge preadvise. Every other order type,
      // or a non-barge stow, takes the plain preadvise path.
      if(isBarge && EquipmentOrderSubTypeEnum.BOOK.equals(orderSubType)){
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        FieldChange category = changes.getFieldChange(UnitField.UNIT_CATEGORY);

        // In this path the booking number must be a numeric string, for example "12345" becomes
        // 12345L. A non-numeric value throws NumberFormatException from the Long constructor.
        BizResponse bizResponse = equipOrdMgr.preadviseExportFromBarge(ufv.getUfvGkey(), new Long((String)eroNbr), eqoiGkey, (UnitCategoryEnum) category.getNewValue());
        List orderMsgs = bizResponse.getMessages();
        // Messages from the order manager are passed on so the UI shows them with this response.
        for(Object msgs : orderMsgs){
          inOutResponse.appendMessage((MetafieldUserMessage) msgs);
        }
      } else{
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        // Preadvise only if the unit is not yet preadvised for this order item
        EqBaseOrderItem orderItem = EqBaseOrderItem.hydrate(eqoiGkey);
        // Posting the same stow again does not preadvise the unit a second time to the same order
        // item.
        if(!unit.isUnitPreadvisedForOrderItem(orderItem)){
          equipOrdMgr.preadviseEquipment(eroNbr,ufv,eqoiGkey);
        }
      }
    }

    // Avoid loading the enum if the attribute is not present in the xbean
    UnitCategoryEnum unitCategoryEnum = null;
    // The category is applied after the preadvise, and the transship handling below only runs when
    // the category arrives in this request. A unit that is already transship but gets no category
    // change is not rerouted.
    if(changes.hasFieldChange(UnitField.UNIT_CATEGORY)){
      unitCategoryEnum =(UnitCategoryEnum)changes.getFieldChange(UnitField.UNIT_CATEGORY).getNewValue();
      unit.updateCategory(unitCategoryEnum);
    }

    // For a transship unit whose outbound carrier is generic or equals its actual inbound carrier:
    //1. if the complex has only 1 active facility, the ufv gets the generic vessel visit as outbound cv
    //2. if the complex has more than 1 active facility, the ufv gets the generic carrier visit as outbound cv
    // A missing complex or outbound carrier leaves the unit unchanged.
    if (unitCategoryEnum != null && UnitCategoryEnum.TRANSSHIP.equals(unitCategoryEnum)) {
      CarrierVisit obCarrierVisit = ufv.getUfvObCv();
      Complex complex = ufv.getUfvFacility().getFcyComplex();
      if (complex !=null && obCarrierVisit != null) {
        if (obCarrierVisit.isGenericCv() || obCarrierVisit.equals(ufv.getUfvActualIbCv())) {
          UnitReroutePoster reroutePoster = (UnitReroutePoster) Roastery.getBean("unitReroutePoster");
          // The declared outbound carrier always becomes the generic vessel visit. The facility
          // visit's actual outbound carrier differs when the complex has several active
          // facilities.
          reroutePoster.updateDeclaredObCv(unit, CarrierVisit.getGenericVesselVisit(complex));
          if (complex.getActiveFacilities().size() == 1) {
            ufv.updateObCv(CarrierVisit.getGenericVesselVisit(complex));
          } else {
            ufv.updateObCv(CarrierVisit.getGenericCarrierVisit(complex));
          }
        }
      }
    }
    // Handle unit flex fields if the user has updated any (prefix "unitFlex").
    List<FieldChange> unitFlexFieldChanges = ArgoUtils.getFlexFieldChanges(changes, "unitFlex");
    // Each flex field value is written to the unit exactly as the user entered it.
    if (!unitFlexFieldChanges.isEmpty()) {
      for (FieldChange flexFieldChange : unitFlexFieldChanges) {
        unit.setFieldValue(flexFieldChange.getMetafieldId(), flexFieldChange.getNewValue());
      }
    }

    // Handle updating of Ufv related flex fields if the user has updated them (prefix "ufvFlex").
    if (ufv != null  ) {
      // UFV_GKEY is only returned when a facility visit is present.
      resultVao.setFieldValue(UnitField.UFV_GKEY,ufv.getUfvGkey());
      List<FieldChange> ufvlexFieldChanges = ArgoUtils.getFlexFieldChanges(changes, "ufvFlex");
      if (!ufvlexFieldChanges.isEmpty()) {
        for (FieldChange flexFieldChange : ufvlexFieldChanges) {
          ufv.setFieldValue(flexFieldChange.getMetafieldId(), flexFieldChange.getNewValue());
        }
      }
    }

    // Weights posted from the UI are user weights.
    unit.updateGrossWeightSource(GrossWeightSourceEnum.USER);

    // Return the inbound visit id, equipment id and stow position
    resultVao.setFieldValue(InventoryBizMetafield.UNIT_INBOUND_VESSEL, unit.getUnitDeclaredIbCv().getCvId());
    resultVao.setFieldValue(UnitField.UNIT_PRIMARY_EQ_ID_FULL, unit.getUeEquipment().getEqIdFull());
    // A unit with no arrival slot returns an empty string, so the caller always receives a string
    // for this field.
    String stowPos = unit.getUnitArrivePositionSlot() == null ? "" : unit.getUnitArrivePositionSlot();
    resultVao.setFieldValue(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, stowPos);
  }
  /**
   * Looks up facility visits by the numeric part of an equipment id. A missing flag counts as
   * false. The "searchChassis" parameter drives the exhaustive search. When more than one visit is
   * found, UFV_GKEY holds the multiple-key result, otherwise the single-key result. Callers read
   * QUERY_RESULT_COUNT to know which form they got.
   */
  @Override
  public void findUfvByDigits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
    String digitsParam = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    Boolean ignoreDepartedParam = (Boolean) finderQuery.getQueryParameter("ignoreDeparted");
    Boolean doExhaustiveSearchParam = (Boolean) finderQuery.getQueryParameter("searchChassis");
    Boolean doExactSearch = (Boolean) finderQuery.getQueryParameter("searchExactMatch");
    // A missing exact-match flag counts as false, which selects the non-exact digit search.
    doExactSearch = doExactSearch == null ? false : doExactSearch;

    boolean ignoreDeparted = ignoreDepartedParam != null && ignoreDepartedParam;
    boolean doExhaustiveSearch = doExhaustiveSearchParam != null && doExhaustiveSearchParam;

    SearchResults sr;
    if (doExactSearch) {
      sr = getFndr().findUfvByExactDigits(digitsParam, ignoreDeparted, doExhaustiveSearch);
    } else {
      sr = getFndr().findUfvByDigits(digitsParam, ignoreDeparted, doExhaustiveSearch);
    }

    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, Long.valueOf(sr.getFoundCount()));

    // Counts of 0 and 1 both take the single-key branch.
    if (sr.getFoundCount() > 1) {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundMultiplePrimaryKeys());
    } else {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundPrimaryKey());
    }
  }
  /**
   * Same parameters and response shape as findUfvByDigits, limited to visits found by the in-yard
   * finder. There is no departed or exact-match option.
   */
  @Override
  public void findUfvInYardByDigits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
    String digitsParam = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    Boolean doExhaustiveSearchParam = (Boolean) finderQuery.getQueryParameter("searchChassis");
    boolean doExhaustiveSearch = doExhaustiveSearchParam != null && doExhaustiveSearchParam;
    SearchResults sr = getFndr().findUfvInYardByDigits(digitsParam, doExhaustiveSearch);
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, Long.valueOf(sr.getFoundCount()));
    if (sr.getFoundCount() > 1) {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundMultiplePrimaryKeys());
    } else {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundPrimaryKey());
    }
  }
  /**
   * Same response shape as findUfvByDigits, using the in-yard and on-train finder with only the
   * "searchChassis" flag.
   */
  @Override
  public void findUfvInYardAndOnTrainByDigits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
    String digitsParam = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    Boolean doExhaustiveSearchParam = (Boolean) finderQuery.getQueryParameter("searchChassis");
    boolean doExhaustiveSearch = doExhaustiveSearchParam != null && doExhaustiveSearchParam;
    SearchResults sr = getFndr().findUfvInYardAndOnTrainByDigits(digitsParam, doExhaustiveSearch);
    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, new Long(sr.getFoundCount()));
    if (sr.getFoundCount() > 1) {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundMultiplePrimaryKeys());
    } else {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundPrimaryKey());
    }
  }
  /**
   * Same response shape as findUfvByDigits, using the on-rail finder with only the "searchChassis"
   * flag.
   */
  @Override
  public void findUfvOnRailByDigits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
    String digitsParam = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    Boolean doExhaustiveSearchParam = (Boolean) finderQuery.getQueryParameter("searchChassis");
    boolean doExhaustiveSearch = doExhaustiveSearchParam != null && doExhaustiveSearchParam;

    SearchResults sr = getFndr().findUfvOnRailByDigits(digitsParam, doExhaustiveSearch);

    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, new Long(sr.getFoundCount()));
    if (sr.getFoundCount() > 1) {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundMultiplePrimaryKeys());
    } else {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundPrimaryKey());
    }
  }
  /**
   * Same response shape as findUfvByDigits, using the departing-by-rail finder with only the
   * "searchChassis" flag.
   */
  @Override
  public void findUfvDepartingByRail(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
    String digitsParam = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    Boolean doExhaustiveSearchParam = (Boolean) finderQuery.getQueryParameter("searchChassis");
    boolean doExhaustiveSearch = doExhaustiveSearchParam != null && doExhaustiveSearchParam;

    SearchResults sr = getFndr().findUfvDepartingByRail(digitsParam, doExhaustiveSearch);

    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, new Long(sr.getFoundCount()));
    if (sr.getFoundCount() > 1) {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundMultiplePrimaryKeys());
    } else {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundPrimaryKey());
    }
  }

  /**
   * Same response shape as findUfvByDigits, using the inbound-or-outbound train finder with only
   * the "searchChassis" flag.
   */
  @Override
  public void findUfvInIbOrObTrain(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
    String digitsParam = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    Boolean doExhaustiveSearchParam = (Boolean) finderQuery.getQueryParameter("searchChassis");
    boolean doExhaustiveSearch = doExhaustiveSearchParam != null && doExhaustiveSearchParam;

    SearchResults sr = getFndr().findUfvInIbOrObTrain(digitsParam, doExhaustiveSearch);

    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, new Long(sr.getFoundCount()));
    if (sr.getFoundCount() > 1) {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundMultiplePrimaryKeys());
    } else {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundPrimaryKey());
    }
  }

  /**
   * Same response shape as findUfvByDigits, using the departing-by-generic-carrier finder with
   * only the "searchChassis" flag.
   */
  @Override
  public void findUfvDepartingByGenericCarrier(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
    String digitsParam = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    Boolean doExhaustiveSearchParam = (Boolean) finderQuery.getQueryParameter("searchChassis");
    boolean doExhaustiveSearch = doExhaustiveSearchParam != null && doExhaustiveSearchParam;

    SearchResults sr = getFndr().findUfvDepartingByGenericCarrier(digitsParam, doExhaustiveSearch);

    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, new Long(sr.getFoundCount()));
    if (sr.getFoundCount() > 1) {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundMultiplePrimaryKeys());
    } else {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundPrimaryKey());
    }
  }

  /**
   * Same response shape as findUfvByDigits, using the arriving-by-rail finder with only the
   * "searchChassis" flag.
   */
  @Override
  public void findUfvArrivingByRail(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
    FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
    String digitsParam = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId());
    Boolean doExhaustiveSearchParam = (Boolean) finderQuery.getQueryParameter("searchChassis");
    boolean doExhaustiveSearch = doExhaustiveSearchParam != null && doExhaustiveSearchParam;
    SearchResults sr = getFndr().findUfvArrivingByRail(digitsParam, doExhaustiveSearch);

    ValueObject resultVao = new ValueObject(null);
    inOutResponse.setResult(resultVao);
    resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, Long.valueOf(sr.getFoundCount()));
    if (sr.getFoundCount() > 1) {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundMultiplePrimaryKeys());
    } else {
      resultVao.setFieldValue(UnitField.UFV_GKEY, sr.getFoundPrimaryKey());
    }
  }
}
