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
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.StowPoster;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitReroutePoster;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEventMap;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.StowplanXmlObjectCreator;
import com.talbero.inventory.util.UiStowplanAccessor;

import java.io.Serializable;
import java.util.List;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.services.IServiceExtract;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.QuartzFrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.QuartzClusterUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.units.JobRefreshUnits;
import com.talbero.inventory.business.units.JobRemoveOutgateUnits;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.UnitEventExtractManager;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;
import java.util.Map;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.google.common.base.Strings;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.IUnitLoadDischarge;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.units.LoadDischargeTransactionInfo;
import com.talbero.inventory.business.units.LoadDischargeUnitInfo;
import com.talbero.inventory.business.units.UnitEquipment;
import java.util.Iterator;
import java.util.Set;
import org.jetbrains.annotations.Nullable;
import com.talbero.argo.EdiInvoice;
import com.talbero.argo.InvoiceCharge;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.util.TransactionParms;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitStorageManager;
import java.util.ArrayList;
import java.util.Date;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import com.talbero.argo.EdiPayment;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.BillingExtractEntityEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.PaymentTypeEnum;
import com.talbero.argo.business.extract.ChargeableMarineEvent;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.ArgoBillingManager;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.units.GuaranteeManager;
import com.talbero.inventory.extension.handlers.IGuaranteeExtensionHandler;
import java.util.HashMap;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import java.util.HashSet;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.XpsVisibilityEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.BiBizMetafield;
import com.talbero.argo.business.reference.Container;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.inventory.business.api.InventoryCargoManager;
import com.talbero.inventory.business.api.InventoryStatistics;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.business.units.EqBaseOrder;
import java.util.Arrays;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.UnitUtils;
import java.util.Objects;
import org.apache.commons.lang.StringUtils;
import com.talbero.argo.ArgoArchiveField;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.model.ArchiveVisitDetails;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.security.UserKeySet;
import com.talbero.argo.business.vessel.VesselUtils;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.MyUnitListMutator;
import com.talbero.inventory.business.units.TbdUnit;
import java.util.Locale;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.units.AbstractUnitUpdate;
import com.talbero.inventory.util.InventoryUtil;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.services.ServicesBizMetafield;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import org.hibernate.type.Type;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.api.IArgoServiceOrderManager;
import com.talbero.argo.business.atoms.GuaranteeOverrideTypeEnum;
import com.talbero.argo.business.extract.Guarantee;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.business.units.ArchiveUnit;
import com.talbero.inventory.business.units.ArchiveUnitFacilityVisit;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.upgrade.ArchiveUnitUpgradeJob;
import com.talbero.security.license.ILicenseManager;
import com.talbero.security.portal.SecurityBeanUtils;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.event.EventFieldChange;
import org.apache.commons.beanutils.PropertyUtils;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.inventory.business.api.CarrierVisibilityManager;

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
    UnitFacilityVisit ufv = unit.getUnitUfvSet().iterator().next();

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

	public void updateOnPowerStatus(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("updateOnPowerStatus: inRequest = " + inRequest);
		}

		// Only the first crud operation and its first primary key are used.
		CrudOperation crudOperation = (CrudOperation) (inRequest.getCrudOperationIterator().next());
		FieldChanges changes = crudOperation.getFieldChanges();
		Serializable unitGkey = (Serializable) crudOperation.getPrimaryKeys()[0];
		CrudResult result = new CrudResult(crudOperation.getKey());
		// The CrudResult is added before the unit lookup, so it is already on the response if the
		// lookup fails.
		inOutResponse.addCrudResult(result);

		Unit unit = (Unit) HibernateApi.getInstance().get(Unit.class, unitGkey);
		if (unit == null) {
			throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "Unit", unitGkey);
		}

		FieldChange fieldChange = changes.getFieldChange(UnitField.UFV_IS_POWERED);
		// Each flag is null when its field is not among the changes, so absent and false reach
		// updateOnPowerStatus differently.
		Boolean isOnPower = fieldChange == null ? null : (Boolean) fieldChange.getNewValue();

		fieldChange = changes.getFieldChange(UnitField.UFV_WANT_POWERED);
		Boolean wantOnPower = fieldChange == null ? null : (Boolean) fieldChange.getNewValue();

		fieldChange = changes.getFieldChange(InventoryBizMetafield.UNIT_RECORD_SERVICE_EVENT);
		Boolean recordEvent = fieldChange == null ? null : (Boolean) fieldChange.getNewValue();

		unit.updateOnPowerStatus(isOnPower, wantOnPower, recordEvent);

	}

	/**
	 * Cancels the selected events. To be cancelled an event must be queued and must not be a reefer, storage or
	 * line storage event.
	 *
	 * @param inRequest     The Carina Portal business domain request object.
	 * @param inOutResponse The Carina Portal business domain response object.
	 * @throws BizViolation The business exceptions encountered by the pea during processing
	 */
	public void cancelEvent(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
		Object[] primaryKeys = crud.getPrimaryKeys();
		String className = crud.getClassName();
		IServiceExtract[] events = new IServiceExtract[primaryKeys.length];
		BizViolation bizViolation = null;
		for (int i = 0; i < primaryKeys.length; i++) {
			Class targetClass = HiberCache.entityName2EntityClass(className);
			IServiceExtract serviceExtract = (IServiceExtract) HibernateApi.getInstance().get(targetClass, (Serializable) primaryKeys[i]);
			events[i] = serviceExtract;
			String eventType = serviceExtract.getEventType();
			String status = serviceExtract.getStatus();
			if (!status.equals("QUEUED")) {
				// Violations chain through the previous one, so a single exception reports every
				// problem found across all selected events.
				bizViolation = new BizViolation(InventoryPropertyKeys.BILLING_EVENT_CANCEL_NOT_IN_QUEUED_STATUS, null, bizViolation, null, new Object[]{eventType,
																																							   status});
			}
			if (serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.REEFER.getKey()) || serviceExtract.getServiceId().equals(
					ChargeableUnitEventTypeEnum.STORAGE.getKey()) || serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey())) {
				bizViolation = new BizViolation(InventoryPropertyKeys.BILLING_EVENT_CANCEL_NOT_ALLOWED_FOR_TYPE, null, bizViolation, null, new Object[]{eventType});
			}
			// Once any earlier event has raised a violation, later events are still checked but no
			// longer cancelled. Events processed before the first violation have already been
			// marked cancelled here.
			if (bizViolation == null) {
				Long eventGkey = serviceExtract.getEventGkey();
				if (eventGkey != null) {
					Event event = (Event) HibernateApi.getInstance().get(Event.class, eventGkey);
					if (event != null) {
						// The source event gets BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE as its
						// batch id before its extract is cancelled.
						event.setFieldValue(ServicesField.EVNT_BILLING_EXTRACT_BATCH_ID, Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE);
					} else {
						// A missing source event is only logged; the extract is still cancelled.
						LOGGER.error("Could not locate event for event type " + eventType + " (gkey " + eventGkey + ")");
					}
				}
				serviceExtract.setStatusCancelled();
			}
		}
		if (bizViolation != null) {
			throw bizViolation;
		}
	}

	/**
	 * Schedules the remove-outgates and refresh-units background jobs and reports either the scheduling failures or
	 * a launch warning in the response.
	 */
	@SuppressWarnings("unused")
	public void startUnitBackgroundJobs(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
		BizViolation bv = null;

		// Each job is scheduled in its own try block, so a failure on the first one does not stop
		// the second from being scheduled.
		try {
			JobRemoveOutgateUnits.scheduleJob(node);
		} catch (BizFailure bf) {
			// The BizFailure is rewrapped as a BizViolation under JOB_ALREADY_RUNNING, with the
			// job name as parameter, so it can be registered on the response.
			bv = BizViolation.create(
					QuartzFrameworkPropertyKeys.JOB_ALREADY_RUNNING,
					BizViolation.create((PropertyKey) bf.getMessageKey(), bf.getCause(), (BizViolation) null, bf.getMetafieldId(), bf.getParms()),
					"remove-outgates"
			);
		}

		try {
			JobRefreshUnits.scheduleJob(node);
		} catch (BizFailure bf) {
			bv = BizViolation.create(
					QuartzFrameworkPropertyKeys.JOB_ALREADY_RUNNING,
					BizViolation.create((PropertyKey) bf.getMessageKey(), bf.getCause(), (BizViolation) null, bf.getMetafieldId(), bf.getParms()),
					"refresh-units"
			);
		}

		// The launch warning is registered only when both jobs were scheduled without failure.
		if (bv != null) {
			inOutResponse.registerExceptions(bv);
		} else {
			BizViolation bw = BizWarning.create(InventoryPropertyKeys.UNIT_REFRESHER_LAUNCHED, null);
			inOutResponse.registerExceptions(bw);
		}
	}


	public void createStorageReeferExtractEvents(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String jobName = "CreateStorageRefferExtractEventsJob";
		QuartzJobDetail qj = new QuartzJobDetail(jobName, CreateStorageRefferExtractEventsJob.class);
		// The job runs on a Quartz thread that has no thread user context, so the caller's context
		// travels in the job data map.
		qj.setJobParm("QuartzUserContext", ContextHelper.getThreadUserContext());
		qj.fire();
		ValueObject vh = new ValueObject(null);
		// The job name is returned so the caller can identify the fired job.
		vh.setFieldValue((MetafieldId) null, jobName);
		inOutResponse.setResult(vh);
	}

	public static class CreateStorageRefferExtractEventsJob implements Job {

		@SuppressWarnings("unchecked")
		public void execute(final JobExecutionContext inJobExecutionContext) throws JobExecutionException {
			JobDetail jobDetail = inJobExecutionContext.getJobDetail();
			Map jobDataMap = jobDetail.getJobDataMap();
			// This is the same key createStorageReeferExtractEvents uses when it stores the
			// caller's context.
			UserContext context = (UserContext) jobDataMap.get("QuartzUserContext");
			PersistenceTemplate pt = new PersistenceTemplate(context);
			CarinaPersistenceCallback callback = new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					// All units are processed inside one PersistenceTemplate transaction, run
					// under the user context passed in by the caller.
					List<UnitFacilityVisit> list = UnitEventExtractManager.getAllUfvInYard();
					double units = (double) list.size();
					double unitsRead = 0;
					double storageCreated = 0;
					double lineStorageCreated = 0;
					double reeferCreated = 0;
					for (UnitFacilityVisit ufv : list) {
						unitsRead++;
						// Each create call returns a count that is added to the total, so a ufv
						// that already has the charge contributes nothing.
						storageCreated += UnitEventExtractManager.createStorageChargeIfMissing(ufv);
						reeferCreated += UnitEventExtractManager.createReeferChargeIfMissing(ufv);
						lineStorageCreated += UnitEventExtractManager.createLineStorageChargeIfMissing(ufv);
						if (inJobExecutionContext != null) {
							// Doubles avoid integer division. For example, 1 of 3 units gives
							// 0.333, which rounds to 33 percent. An empty list never enters the
							// loop, so units is never used as a zero divisor here.
							double progress = unitsRead / units;
							int progressPercent = (int) Math.round(progress * 100.0d);
							QuartzHelper.updateProgress(inJobExecutionContext, progressPercent);
						}

					}
					LOGGER.info(storageCreated + " storage " + reeferCreated + " reefer and" + lineStorageCreated + " events created from " + units + " units.");
				}
			};
			pt.invoke(callback);
		}
	}

	@SuppressWarnings("unused")
	public void getStowPositionByUnitDigits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		ValueObject resultVao = new ValueObject(null);
		UnitFacilityVisit ufv;
		ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false, 1);
		// Both the final planned position and the last known position are returned for the unit.
		LocPosition finalStowPos = ufv.getFinalPlannedPosition();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_STOW_POS, finalStowPos);
		resultVao.setFieldValue(InventoryBizMetafield.UFV_LAST_KNOWN_POSITION, ufv.getUfvLastKnownPosition());
		inOutResponse.setResult(resultVao);

	}

	@SuppressWarnings("unused")
	public void getLastKnowPosByUnitForUnitLoad(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		ValueObject resultVao = new ValueObject(null);
		UnitFacilityVisit ufv;
		ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false, 1);
		LocPosition arrivalPos = ufv.getUfvLastKnownPosition();
		resultVao.setFieldValue(InventoryBizMetafield.UFV_LAST_KNOWN_POSITION, arrivalPos);
		inOutResponse.setResult(resultVao);
	}


	@SuppressWarnings("unused")
	public void getStowPositionByUnitDigitsForUnitDisch(BizRequest inRequest, BizResponse inOutResponse) throws
			BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		ValueObject resultVao = new ValueObject(null);
		UnitFacilityVisit ufv;
		ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false, 1);
		// Unlike the general lookup, this uses the planned position for the vessel discharge move
		// kind.
		LocPosition finalStowPos = ufv.getFinalPlannedPositionForMoveKind(WiMoveKindEnum.VeslDisch);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_STOW_POS, finalStowPos);
		inOutResponse.setResult(resultVao);

	}

	/**
	 * Carina Portal business domain method that loads the unit given by its digits to the outbound visit of the
	 * requested vessel at the requested stow position. The {@link BizResponse BizResponse} receives a
	 * {@link ValueObject ValueObject} with the vessel, stow position and attach-chassis flag used.
	 *
	 * @param inRequest     The Carina Portal business domain request object.
	 * @param inOutResponse The Carina Portal business domain response object.
	 * @throws BizViolation The business exceptions encountered by the pea during processing.
	 */

	public void loadToVessel(
			final BizRequest inRequest,
			final BizResponse inOutResponse
	) throws BizViolation {
		Che inCrane = null;

		ValueObject resultVao = new ValueObject(null);
		// The response holds this same object, so fields set on it later, including any set inside
		// obtainUFvForDischargeOrLoad, appear in the result.
		inOutResponse.setResult(resultVao);

		CrudOperation crudOperation = (CrudOperation) (inRequest.getCrudOperationIterator().next());
		FieldChanges changes = crudOperation.getFieldChanges();
		VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(
				VisitDetails.class, (Serializable) InventoryCargoUtils.getRequiredField(
						InventoryBizMetafield.UNIT_LOAD_VESSEL, changes
				)
		);

		String digits = (String) InventoryCargoUtils.getRequiredField(
				InventoryBizMetafield.UNIT_DIGITS, changes
		);

		String vesselSlot = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_STOW_POS, changes);
		String cheShortName = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.VESSEL_CRANE, changes);
		Boolean attachChassis = (Boolean) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, changes);
		// A missing attach-chassis flag is treated as false and echoed back as false.
		if (attachChassis == null) {
			attachChassis = false;
		}
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_LOAD_VESSEL, vvd.getCvdCv().getCvId());
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_STOW_POS, vesselSlot);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_ATTACH_CHASSIS, attachChassis);
		// The result fields are filled before this call, which receives resultVao along with the
		// digits.
		UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digits);


		MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());
		// The unit's handling reason key is passed on as the restow reason, or null if there is
		// none.
		info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);
		if (cheShortName != null) {
			// A crane is looked up only when a short name was given. If it does not resolve, no
			// put CHE is set on the move.
			inCrane = InventoryCargoUtils.resolveCheByShortName(cheShortName);
		}
		if (inCrane != null) {
			info.setCheIndexPut(inCrane.getCheId());
		}
		// The unit goes to the outbound carrier of the requested visit, at the requested slot.
		getMngr().loadUnitToOutboundVisit(ufv, vvd.getOutboundCv(), info, vesselSlot, null, attachChassis);
	}

	/**
	 * Carina Portal business domain method that discharges the unit given by its digits from the requested vessel visit
	 * to the requested yard slot, optionally attaching a chassis and updating the door direction. The
	 * {@link BizResponse BizResponse} receives a {@link ValueObject ValueObject} with the vessel, yard slot and the
	 * discharged unit.
	 *
	 * @param inRequest     The Carina Portal business domain request object.
	 * @param inOutResponse The Carina Portal business domain response object.
	 * @throws BizViolation The business exceptions encountered by the pea during processing.
	 */

	public void dischargeFromVessel(
			final BizRequest inRequest,
			final BizResponse inOutResponse
	) throws BizViolation {
		Che inCrane = null;

		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		CrudOperation crudOperation = (CrudOperation) (inRequest.getCrudOperationIterator().next());
		FieldChanges changes = crudOperation.getFieldChanges();
		VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(
				VisitDetails.class, (Serializable) InventoryCargoUtils.getRequiredField(
						InventoryBizMetafield.UNIT_DISCH_VESSEL, changes
				)
		);

		String digits = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
		String yardSlot = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_YARD_SLOT, changes);
		String cheShortName = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.VESSEL_CRANE, changes);
		String chassisNbr = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS, changes);
		DoorDirectionEnum doorDirectionEnum = (DoorDirectionEnum) InventoryCargoUtils.getOptionalField(InventoryField.UFV_DOOR_DIRECTION, changes);
		String slotOnChassis = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE, changes);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_DISCH_VESSEL, vvd.getCvdCv().getCvId());
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_YARD_SLOT, yardSlot);

		UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digits);

		// The unit id and gkey are added to the result only when a visit was found.
		if (ufv != null) {
			if (ufv.getUfvUnit() != null) {
				resultVao.setFieldValue(InventoryBizMetafield.UNIT_DIGITS, ufv.getUfvUnit().getUnitId());
			}

			resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());
		}
		MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
		HandlingReasonEnum handlingReason = ufv == null ? null : ufv.getUfvHandlingReason();
		String restowReason = handlingReason == null ? null : handlingReason.getKey();
		info.setRestowReason(restowReason);
		if (cheShortName != null) {
			inCrane = InventoryCargoUtils.resolveCheByShortName(cheShortName);
		}
		if (inCrane != null) {
			info.setCheIndexPut(inCrane.getCheId());
		}
		getMngr().dischargeUnitFromInboundVisit(ufv, vvd, info, yardSlot, null);
		// The chassis is attached only after the discharge, and only for a non-empty chassis
		// number and a found visit.
		if (chassisNbr != null && !chassisNbr.isEmpty() && ufv != null) {
			getMngr().hatchClerkAttachEquipment(ufv.getUfvUnit(), chassisNbr, EqUnitRoleEnum.CARRIAGE, slotOnChassis);
		}
		// A door direction of UNKNOWN is ignored, so the current door direction is left unchanged.
		if (doorDirectionEnum != null && !doorDirectionEnum.equals(DoorDirectionEnum.UNKNOWN) && ufv != null) {
			ufv.updateCurrentDoorDir(doorDirectionEnum);
		}
	}

	public void dischargeThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		dischargeUnit(inRequest, inOutResponse);
	}

	public void dischargeMultiThruXPS(final BizRequest inRequest, final BizResponse inOutResponse) throws BizViolation {
		dischargeMultiUnits(inRequest, inOutResponse);
	}

    @Override
    public void dischargeUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Violations found for one unit are chained through bv so they are reported together. bv
        // is reset for each unit.
        BizViolation bv = null;
        Che inCrane = null;
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        String[] digits = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        Boolean[] replanCntrs = (Boolean[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_REPLAN_UNIT.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        Long vesselVisitRefGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DISCH_VESSEL.getFieldId());
        VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
        String[] lanes = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_LANE.getFieldId());
        String tier = (String) inRequest.getParameterValue(InventoryBizMetafield.RDT_TIER.getFieldId());
        UnitFacilityVisit ufv;
        IEventType eventType;
        Unit unit;
        String unitId;
        ValueObject resultVao = new ValueObject(null);
        String chsDigits = (String) inRequest.getParameterValue(InventoryBizMetafield.CHS_DIGITS.getFieldId());
        // The visit is read by gkey before the loop, so a missing visit fails before any unit is
        // looked at.
        if (vvd == null)
            throw BizFailure.create("Cannot discharge from vessel because vessel visit doesn't exist");
        if (cheShortName != null) {
            inCrane = InventoryCargoUtils.resolveCheByShortName(cheShortName);
        }
        int unitCount = 0;
        Unit[] units = new Unit[digits.length];
        // Null entries in digits are skipped. Only units that pass every check are stored in
        // units, and unitCount counts them.
        for (String digit : digits) {
            if (digit != null) {
                ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
                bv = null;
                eventType = srvcMgr.getEventType(EventEnum.UNIT_DISCH.getKey());
                unit = ufv.getUfvUnit();
                unitId = unit.getHumanReadableKey();
                // The active, facility and position checks are chained and thrown together. The
                // event-rule check runs only if all three pass.
                if (!unit.isActive())
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
                if (!ufv.equals(unit.getUnitActiveUfvNowActive()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId, ufv.getUfvFacility().getFcyId());
                LocPosition currentPos = ufv.getUfvLastKnownPosition();
                // A unit in an apron slot may be discharged even when its last known position is
                // not on the vessel.
                boolean isPosApron = (currentPos != null && LocPosition.isApron(currentPos.getPosSlot()));
                if (!isPosApron && !LocTypeEnum.VESSEL.equals(ufv.getUfvLastKnownPosition().getPosLocType()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_CAN_ONLY_DISCH_FROM_VESSEL_OR_TRAIN, bv, unitId);
                if (bv != null)
                    throw bv;
                bv = srvcMgr.verifyEventAllowed(eventType, unit);
                if (bv != null)
                    throw bv;

                // The visit is read again by gkey for each unit before verifyDischargeAllowed. The
                // copy read last is the one passed into the transaction.
                vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
                vvd.verifyDischargeAllowed(ufv);

                MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
                info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);
                if (inCrane != null) {
                    info.setCheIndexPut(inCrane.getCheId());
                }
                units[unitCount++] = unit;
            }
        }
        String chassisId = "";
        if (chsDigits != null) {
            // A single chassis can go under only one unit, so units[0] is the unit it attaches to
            // below.
            if (unitCount > 1) {
                throw BizViolation.create(InventoryPropertyKeys.CANNOT_ATTACH_CHASSIS_ON_MULTIPLE_CNTRS, null, chsDigits);
            }
            Chassis chs = Chassis.findChassis(chsDigits);
            if (chs == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NOMATCHING_UNITS, null, chsDigits);
            }
            // Under the ECN4 flavor the attach validation is skipped here, and the attach after
            // discharge is skipped too.
            if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
                MessageCollector mc = getMngr().validateAttachChs(units[0], chs, null);
                if (mc.hasError()) {
                    throw CarinaUtils.convertToBizViolation(mc);
                }
            }
            chassisId = chs.getEqIdFull();
        } else if (((chsDigits == null) || (chsDigits.isEmpty())) && listContainsAllNulls(lanes)) {
            throw BizViolation.create(InventoryPropertyKeys.NO_LOCATION_PROVIDED_AT_DISCHARGE, null, null);
        }
        // The chassis and location checks above all run before this point, so a rejected request
        // discharges nothing.
        LiftModeEnum liftModeEnum = computeLiftMode(digits);
        LoadDischargeTransactionInfo dischargeData = new LoadDischargeTransactionInfo(vvd, cheShortName).setInvokedViaMannedFlow(true).setLiftModeEnum(liftModeEnum);
        for (int i = 0; i < unitCount; i++) {
            // With no lanes array, every unit gets an empty lane.
            String lane = lanes == null ? "" : lanes[i];
            LoadDischargeUnitInfo ldUnit = new LoadDischargeUnitInfo(digits[i], lane).setChassis(chassisId).setTier(tier);
            if (replanCntrs != null && Boolean.TRUE.equals(replanCntrs[i])) {
                ldUnit.setReplan(true);
            }
            dischargeData.addUnit(ldUnit);
        }
        IUnitLoadDischarge loadDischarge = (IUnitLoadDischarge) Roastery.getBean("unitLoadDischarge");
        loadDischarge.dischargeUnit(dischargeData);
        // The chassis is attached only after the discharge call has returned.
        if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
            if (chsDigits != null) {
                getMngr().attachEquipment(units[0], chsDigits, EqUnitRoleEnum.CARRIAGE);
            }
        }
    }

    /**
     * Same checks as dischargeUnit, but each unit may carry its own chassis, lane, tier and slot
     * on carriage.
     */
    @Override
    public void dischargeMultiUnits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        BizViolation bv = null;
        Che inCrane = null;
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        String[] digits = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        Boolean[] replanCntrs = (Boolean[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_REPLAN_UNIT.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        Long vesselVisitRefGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DISCH_VESSEL.getFieldId());
        VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
        String[] lanes = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_LANE.getFieldId());
        String[] tiers = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_TIER.getFieldId());
        String[] chassis = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_CHASSIS.getFieldId());
        String[] slots = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_SLOTS_ON_CARRIAGE.getFieldId());
        UnitFacilityVisit ufv;
        IEventType eventType;
        Unit unit;
        Set ueSet;
        String unitId;
        ValueObject resultVao = new ValueObject(null);
        String chsDigits = (String) inRequest.getParameterValue(InventoryBizMetafield.CHS_DIGITS.getFieldId());
        if (vvd == null)
            throw BizFailure.create("Cannot discharge from vessel because vessel visit doesn't exist");
        if (cheShortName != null) {
            inCrane = InventoryCargoUtils.resolveCheByShortName(cheShortName);
        }
        int unitCount = 0;
        Unit[] units = new Unit[digits.length];
        for (String digit : digits) {
            if (digit != null) {
                ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
                bv = null;
                eventType = srvcMgr.getEventType(EventEnum.UNIT_DISCH.getKey());
                unit = ufv.getUfvUnit();
                unitId = unit.getHumanReadableKey();
                if (!unit.isActive())
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
                if (!ufv.equals(unit.getUnitActiveUfvNowActive()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId, ufv.getUfvFacility().getFcyId());
                LocPosition currentPos = ufv.getUfvLastKnownPosition();
                boolean isPosApron = (currentPos != null && LocPosition.isApron(currentPos.getPosSlot()));
                if (!isPosApron && !LocTypeEnum.VESSEL.equals(ufv.getUfvLastKnownPosition().getPosLocType()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_CAN_ONLY_DISCH_FROM_VESSEL_OR_TRAIN, bv, unitId);
                if (bv != null)
                    throw bv;
                bv = srvcMgr.verifyEventAllowed(eventType, unit);
                if (bv != null)
                    throw bv;
                // Equipment attached to the unit must also allow the discharge event. Any
                // violation is thrown at once.
                ueSet = unit.getUnitUeSet();
                if (ueSet != null) {
                    for (Iterator itr = ueSet.iterator(); itr.hasNext(); ) {
                        UnitEquipment ue = (UnitEquipment) itr.next();
                        if (ue.thisUnit() != null) {
                            bv = srvcMgr.verifyEventAllowed(eventType, ue.thisUnit());
                        }
                        if (bv != null)
                            throw bv;
                    }
                }
                vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
                vvd.verifyDischargeAllowed(ufv);

                MoveInfoBean info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());
                info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);
                if (inCrane != null) {
                    info.setCheIndexPut(inCrane.getCheId());
                }
                // Chassis entries are matched to units by their position among the accepted units.
                // A found chassis is replaced in the array by its full id, which the build loop
                // and the attach step below both read.
                if (chassis != null && chassis.length > unitCount && (chassis[unitCount] != null)) {
                    chassis[unitCount] = resolveChassis(unit, chassis[unitCount]);
                } else if (lanes[unitCount] == null) {
                    throw BizViolation.create(InventoryPropertyKeys.NO_LOCATION_PROVIDED_AT_DISCHARGE, null, null);
                }
                units[unitCount++] = unit;
            }
        }
        LiftModeEnum liftModeEnum = computeLiftMode(digits);
        LoadDischargeTransactionInfo dischargeData = new LoadDischargeTransactionInfo(vvd, cheShortName).setInvokedViaMannedFlow(true).setLiftModeEnum(liftModeEnum);
        for (int i = 0; i < unitCount; i++) {
            // Parameter arrays that are missing or shorter than the unit count give an empty value
            // for that unit.
            String lane = lanes == null || lanes.length <= i ? "" : lanes[i];
            String slot = slots == null || slots.length <= i ? "" : slots[i];
            String tier = tiers == null || tiers.length <= i ? "" : tiers[i];
            String chs = chassis == null || chassis.length <= i ? "" : chassis[i];
            LoadDischargeUnitInfo ldUnit = new LoadDischargeUnitInfo(digits[i], lane).setChassis(chs).setSlot(slot).setTier(tier);
            if (replanCntrs != null && Boolean.TRUE.equals(replanCntrs[i])) {
                ldUnit.setReplan(true);
            }
            dischargeData.addUnit(ldUnit);
        }
        IUnitLoadDischarge loadDischarge = (IUnitLoadDischarge) Roastery.getBean("unitLoadDischarge");
        loadDischarge.dischargeUnit(dischargeData);
        if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
            String slot;
            // A chassis is attached only where a non-empty resolved id exists, with that unit's
            // slot on carriage, or null if none was sent.
            for (int i = 0; i < units.length; i++) {
                Unit unit1 = units[i];
                slot = (null != slots && slots.length > i) ? slots[i] : null;
                if (chassis != null && chassis.length > i && !Strings.isNullOrEmpty(chassis[i])) {
                    getMngr().hatchClerkAttachEquipment(unit1, chassis[i], EqUnitRoleEnum.CARRIAGE, slot);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty chassis entry. Otherwise it returns the full equipment id,
     * or throws if the chassis is not found or, outside ECN4, the attach fails validation.
     */
    @Nullable
    private String resolveChassis(Unit inUnit, @Nullable String inChsDigits) throws BizViolation {
        String chassisId = null;
        if (!Strings.isNullOrEmpty(inChsDigits)) {
            Chassis chs = Chassis.findChassis(inChsDigits);
            if (chs == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NOMATCHING_UNITS, null, inChsDigits);
            }
            if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
                MessageCollector mc = getMngr().validateAttachChs(inUnit, chs, null);
                if (mc.hasError()) {
                    throw CarinaUtils.convertToBizViolation(mc);
                }
            }
            chassisId = chs.getEqIdFull();
        }
        return chassisId;
    }

    /**
     * Returns true for a null array, an empty array, or one holding only null or empty strings.
     * For example {null, ""} gives true and {null, "L1"} gives false.
     */
    private static boolean listContainsAllNulls(String[] inArrList) {
        boolean empty = true;
        if (inArrList == null) {
            return empty;
        }
        for (String item : inArrList) {
            if (!Strings.isNullOrEmpty(item)) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    /**
     * Rail discharge. A unit qualifies only from a railcar, a train, or a yard position that is a
     * ramp bin.
     */
    @Override
    public void railDischargeThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        BizViolation bv = null;
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        String[] digits = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        String chsDigits = null;
        if (inRequest.getParameterValue(InventoryBizMetafield.CHS_DIGITS.getFieldId()) != null) {
            chsDigits = (String) inRequest.getParameterValue(InventoryBizMetafield.CHS_DIGITS.getFieldId());
        }
        String slotOnCarriage = (String) inRequest.getParameterValue(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE.getFieldId());
        String[] lanes = (String[]) inRequest.getParameterValue(InventoryBizMetafield.RDT_LANE.getFieldId());
        ValueObject resultVao = new ValueObject(null);
        int unitCount = 0;
        Unit unit;
        String unitId;
        Unit[] units = new Unit[digits.length];
        for (String digit : digits) {
            if (digit != null) {
                bv = null;
                UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
                LocPosition lastKnownPos = ufv.getUfvLastKnownPosition();
                unit = ufv.getUfvUnit();
                unitId = unit.getHumanReadableKey();
                if (!unit.isActive())
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, EventEnum.UNIT_DERAMP.getId());
                if (!ufv.equals(unit.getUnitActiveUfvNowActive()))
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId, ufv.getUfvFacility().getFcyId());
                // Units on a train or car also pass the deramp event rules. That result is added
                // to the chain of any state violations found above.
                boolean isUnitOnTrainOrCar = (LocTypeEnum.RAILCAR.equals(lastKnownPos.getPosLocType()) || LocTypeEnum.TRAIN.equals(lastKnownPos.getPosLocType()));
                if (!isUnitOnTrainOrCar) {
                    if (LocTypeEnum.YARD.equals(lastKnownPos.getPosLocType())) {
                        if (!lastKnownPos.isRampBin()) {
                            bv = BizViolation.create(InventoryPropertyKeys.RAIL_DISCH_FROM_INVALID_LOC, bv);
                        }
                    } else {
                        bv = BizViolation.create(InventoryPropertyKeys.RAIL_DISCH_FROM_INVALID_LOC, bv);
                    }
                }
                if (isUnitOnTrainOrCar) {
                    BizViolation evtAllowedViolation = srvcMgr.verifyEventAllowed(EventEnum.UNIT_DERAMP, unit);
                    if (evtAllowedViolation != null) {
                        bv = evtAllowedViolation.appendToChain(bv);
                    }
                }
                if (bv != null)
                    throw bv;
                units[unitCount++] = unit;
            }
        }
        // As in the vessel flow, a chassis may be given for one unit only.
        if (chsDigits != null) {
            if (unitCount > 1) {
                throw BizViolation.create(InventoryPropertyKeys.CANNOT_ATTACH_CHASSIS_ON_MULTIPLE_CNTRS, null, chsDigits);
            }
            Chassis chs = Chassis.findChassis(chsDigits);
            if (chs == null) {
                throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NOMATCHING_UNITS, null, chsDigits);
            }
            // The type and line checks run under every flavor. Only the attach validation depends
            // on ECN4.
            validateChsTypeWithUnitEquipType(units[0], chs);
            validateChsLineWithUnitLine(units[0], chs);
            if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
                MessageCollector mc = getMngr().validateAttachChs(units[0], chs, null);
                if (mc.hasError()) {
                    throw CarinaUtils.convertToBizViolation(mc);
                }
            }
        }
        // The manager receives the raw digits, lanes and chassis digits, not the checked units.
        getMngr().railDischargeUnit(cheShortName, digits, chsDigits, lanes, slotOnCarriage);
        if (!ArgoConfig.EC_FLAVOR.isSetTo("ECN4", ContextHelper.getThreadUserContext())) {
            if (chsDigits != null) {
                // The attach runs after the discharge, using the slot on carriage sent in the
                // request.
                getMngr().hatchClerkAttachEquipment(units[0], chsDigits, EqUnitRoleEnum.CARRIAGE, slotOnCarriage);
            }
        }
    }

    /**
     * Kept only to satisfy the interface. Loading is handled by loadByInvFacade.
     */
    @Override
    @Deprecated
    public void loadThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        loadByInvFacade(inRequest, inOutResponse);
    }

    @Override
    public void loadByInvFacade(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String[] digits = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        String[] vesselSlot = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_STOW_POS.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        Long vvrGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
        Map posResponseFromXps = (Map) inRequest.getParameterValue(InventoryBizMetafield.HATCHCLERK_LOAD_POSITION_RESPONSE.getFieldId());
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(inRequest.getUserContext().getUserLocale());
        ValueObject resultVao = new ValueObject(null);
        List<UnitFacilityVisit> ufvList = new ArrayList<UnitFacilityVisit>();
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        int ctr = 0;
        // The result is set before any check, so an early return still sends back resultVao.
        // resultVao is also filled by the unit lookups below.
        inOutResponse.setResult(resultVao);
           Map<Serializable,FieldChanges> unitFlexFieldMap = (Map<Serializable,FieldChanges> )inRequest.getParameterValue(InventoryBizMetafield.HATCH_CLERK_UNIT_FLEX_FIELD_MAP.getFieldId());

        if (unitFlexFieldMap != null && !unitFlexFieldMap.isEmpty()) {
            for (Serializable unitGkey : unitFlexFieldMap.keySet()) {
                FieldChanges unitFieldChanges = unitFlexFieldMap.get(unitGkey);

                 // These request values are the same for every unit. They are passed through
                 // unchanged to each update.
                 Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
                 String rdtOperationForCustomCode = (String) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());
                // Each unit key is updated on its own, with its own field changes, wrapped as a
                // one-element array.
                updateHatchClerkData(new Serializable[]{unitGkey}, unitFieldChanges, null,rdtVariformDataForCustomCode,rdtOperationForCustomCode,resultVao);
            }
        }

        // The flex field updates above run before any load check. If they recorded an error in the
        // bound message collector, nothing is loaded, and the updates are not undone here.
        MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
        if(mc != null && mc.hasError()){
            return;
        }

        VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vvrGkey);
        if (vvd == null) {
            throw BizFailure.create("Cannot load because vessel visit doesn't exist");

        }
        CarrierVisit cv = vvd.getOutboundCv();
        if (cv == null) {
            throw BizFailure.create("can't load to " + cv + " because there is no CV associated.");
        }

        for (String digit : digits) {
            if (digit != null) {
                BizViolation bv = null;
                UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
                if (ufv == null) {
                    throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, digit);
                }
                boolean isShiftOnSameCarrier = false;

                // ctr advances only for non-null digits, so slots pair with the non-null digits in
                // order, and vesselSlot needs at least that many entries. For example, digits
                // {"A", null, "B"} reads vesselSlot[0] and vesselSlot[1].
                String currSlot = vesselSlot[ctr++];
                LocPosition newPos = LocPosition.createLocPosition(cv, currSlot, null);
                LocPosition currentPos = ufv.getUfvLastKnownPosition();
                // This is a shift only when both positions are carrier positions with the same
                // location id. Any other move goes by the carrier type below.
                if (currentPos.isCarrierPosition() && newPos.isCarrierPosition() && (currentPos.getPosLocId().equals(newPos.getPosLocId()))) {
                    isShiftOnSameCarrier = true;
                }

                LocTypeEnum carrierType = cv.getLocType();
                IEventType eventType;
                // The event depends on the outbound carrier's type: train or railcar ramps, vessel
                // loads, truck delivers. Any other type fails the whole request.
                if (isShiftOnSameCarrier) {
                    eventType = EventEnum.UNIT_SHIFT_ON_CARRIER;
                }
                else if (LocTypeEnum.TRAIN.equals(carrierType) || LocTypeEnum.RAILCAR.equals(carrierType)) {
                    eventType = EventEnum.UNIT_RAMP;
                }
                else if (LocTypeEnum.VESSEL.equals(carrierType)) {
                    eventType = EventEnum.UNIT_LOAD;
                } else if (LocTypeEnum.TRUCK.equals(carrierType)) {
                    eventType = EventEnum.UNIT_DELIVER;
                }
                else {
                    throw BizFailure.create("invalid location for load event for " + ufv + " : " + cv);
                }

                Unit unit = ufv.getUfvUnit();
                String unitId = unit.getHumanReadableKey();
                if (!unit.isActive()) {
                    // Violations are chained through bv so they are reported together. They are
                    // thrown only after the readiness check, so a registered overridable error can
                    // end the request first.
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
                }
                if (!ufv.equals(unit.getUnitActiveUfvNowActive())) {
                    bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId,
                                             ufv.getUfvFacility().getFcyId());
                }

                // A shift on the same carrier skips the readiness check, since the unit is already
                // on that carrier.
                if (!isShiftOnSameCarrier) {
                    // UNIT_NOT_AT_QC is the only readiness result that can stop the load. It is
                    // registered as an overridable error and ends the request before loadUnit, so
                    // no unit in the lift is loaded unless all overridable errors are being
                    // ignored. Any other non-null key is only logged.
                    PropertyKey propKey = ufv.isUfvReadyToLoadByHatchClerk(cv);
                    if (InventoryPropertyKeys.UNIT_NOT_AT_QC.equals(propKey)) {
                        String msg = MessageTranslatorUtils.getMessage(messageTranslator, InventoryPropertyKeys.UNIT_NOT_AT_QC, digit, cheShortName);
                        InventoryCargoUtils.registerOverridableError(msg);
                        if(!InventoryCargoUtils.ignoreAllOverrideableErrors()){
                            return;
                        }
                    }
                    else if (propKey != null) {
                        String msg = MessageTranslatorUtils.getMessage(messageTranslator, propKey, digit, cheShortName);
                        LOGGER.warn("isUfvReadyToLoadByHatchClerk returned " + msg);
                    }
                }

                if (bv != null) {
                    throw bv;
                }
                // Apron slots skip the services check on whether the event is allowed.
                if (!LocPosition.isApron(currSlot)) {
                bv = srvcMgr.verifyEventAllowed(eventType, unit);
                if (bv != null) {
                        throw bv;
                    }
                }
                MoveInfoBean info;
                info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());
                info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);

                // Units are collected first and handed to the manager in one call only after every
                // digit passes its checks. A failure on a later unit leaves the earlier ones
                // unloaded.
                ufvList.add(ufv);
            }
        }

        // The lift mode comes from the count of non-null digits. For example, {"A", null, "B"}
        // counts 2 and gives TWIN.
        LiftModeEnum liftModeEnum = computeLiftMode(digits);

        boolean invokedViaMannedFlow = true;
        LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(vvd, cheShortName).setLiftModeEnum(liftModeEnum)
                .setInvokedViaMannedFlow(invokedViaMannedFlow);

        int i = 0;
        int d = 0;

        for (UnitFacilityVisit ufv : ufvList) {
            // i counts collected visits and d walks the non-null digits in order. An index past
            // the end of either array falls back to an empty string.
            while (d < digits.length && digits[d] == null) {
                d++;
            }
            String digit = (d < digits.length) ? digits[d++] : "";
            String slot = (i < vesselSlot.length) ? vesselSlot[i] : "";
            loadData.addUnit(new LoadDischargeUnitInfo(ufv, digit, slot));
            i++;
        }

        getMngr().loadUnit(loadData, posResponseFromXps);

    }

    /**
     * Maps a count of 1 to 4 non-null entries onto SINGLE, TWIN, TANDEM and QUAD. A count of zero,
     * five or more, or a null array gives UNKNOWN.
     */
    private LiftModeEnum computeLiftMode(@NotNull final String[] inDigits) {
        if (inDigits == null) {
            return LiftModeEnum.UNKNOWN;
        }

        int unitCount = 0;
        for (int i = 0; i < inDigits.length; i++) {
            if (inDigits[i] != null) {
                unitCount += 1;
            }
        }

        switch (unitCount) {
            case 1:
                return LiftModeEnum.SINGLE;
            case 2:
                return LiftModeEnum.TWIN;
            case 3:
                return LiftModeEnum.TANDEM;
            case 4:
                return LiftModeEnum.QUAD;
            default:
                return LiftModeEnum.UNKNOWN;
        }
    }

   /**
    * This rail path takes exactly one unit and always records UNIT_RAMP, whatever the carrier.
    */
   @Override
    public void railLoadThruXPS(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String digit = (String) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
        String location = (String) inRequest.getParameterValue(InventoryBizMetafield.UNIT_STOW_POS.getFieldId());
        String cheShortName = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        ValueObject resultVao = new ValueObject(null);
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");

        inOutResponse.setResult(resultVao);

        BizViolation bv = null;
        UnitFacilityVisit ufv = InventoryCargoUtils.obtainUFvForDischargeOrLoad(resultVao, digit);
        if (ufv == null) {
            throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, digit);
        }

        IEventType eventType = EventEnum.UNIT_RAMP;

        Unit unit = ufv.getUfvUnit();
        String unitId = unit.getHumanReadableKey();
        if (!unit.isActive()) {
            bv = BizViolation.create(InventoryPropertyKeys.UNITS__NOT_ACTIVE, bv, unitId, eventType.getId());
        }
        if (!ufv.equals(unit.getUnitActiveUfvNowActive())) {
            bv = BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY, bv, unitId,
                                     ufv.getUfvFacility().getFcyId());
        }

        // A null direct-move flag counts as false. A unit may then load only from a yard position.
        boolean isIbObDirect = ufv.getUfvIsDirectIbToObMove() != null ? ufv.getUfvIsDirectIbToObMove().booleanValue() : false;
        if (!LocTypeEnum.YARD.equals(ufv.getUfvLastKnownPosition().getPosLocType()) && !isIbObDirect) {
            bv = BizViolation.create(InventoryPropertyKeys.UNITS_CAN_ONLY_LOAD_FROM_YARD, bv, unitId);
        }
        // Inactive unit, wrong facility and not-in-yard violations are gathered and thrown
        // together. The delivery order check runs only after all of these pass.
        if (bv != null) {
            throw bv;
        }

        InventoryCargoUtils.validateEDOForLoad(ufv);
        MoveInfoBean info;
        info = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.RailLoad, ArgoUtils.timeNow());
        info.setRestowReason(ufv.getUfvHandlingReason() != null ? ufv.getUfvHandlingReason().getKey() : null);

        getMngr().railLoadUnit(ufv, cheShortName, digit, location);

    }

    @Override
    public void queryUnitCharges(BizRequest inRequest,
                                 BizResponse inOutResponse) throws BizViolation {

        // Only the first CRUD operation in the request is read.
        FieldChanges fieldChanges = ((CrudOperation) inRequest.getCrudOperationIterator().next()).getFieldChanges();

        Serializable ufvGkey = (Serializable) fieldChanges.getFieldChange(InventoryField.UFV_GKEY).getNewValue();
        Long payeeGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_PAYEE).getNewValue();
        Serializable paidThruDay = (Serializable) fieldChanges.getFieldChange(InventoryCompoundField.UNIT_PAID_THRU_DAY).getNewValue();
        UnitCategoryEnum category = (UnitCategoryEnum) fieldChanges.getFieldChange(InventoryField.UNIT_CATEGORY).getNewValue();
        Long contractCustomerGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER).getNewValue();
        String invoiceQueryAction = (String) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_QUERY_ACTION).getNewValue();
        String invoiceClass;

        // Only import and export units can be priced. The category picks the pre-pay invoice class
        // passed to the storage manager.
        if (UnitCategoryEnum.IMPORT.equals(category)) {
            invoiceClass = "IMPORT_PRE_PAY";
        } else if (UnitCategoryEnum.EXPORT.equals(category)) {
            invoiceClass = "EXPORT_PRE_PAY";
        } else {
            throw
                  BizViolation.create(InventoryPropertyKeys.QUERY_CHARGES_NOT_ALLOWED_FOR_CATEGORY,
                                      null, category.getDescriptionPropertyKey());
        }
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
        ScopedBizUnit payee = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, payeeGkey);
        // The contract customer is optional. When absent, null goes to the invoice query and an
        // empty id is returned.
        ScopedBizUnit contractCust = null;
        if (contractCustomerGkey != null) {
            contractCust = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, contractCustomerGkey);
        }
        UnitStorageManager manager = (UnitStorageManager) Roastery.getBean("unitStorageManager");
        EdiInvoice ediInvoice = manager.getInvoiceForUnit(ufv, (Date) paidThruDay, invoiceClass,
                                                          null, payee, contractCust, null, new Date(), invoiceQueryAction);

        ValueObject returnValue = new ValueObject("Unit");
        returnValue.setFieldValue(InventoryCompoundField.UNIT_PAID_THRU_DAY, paidThruDay);
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CHARGES, Double.valueOf(ediInvoice.getTotalCharges()));
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_TAXES, Double.valueOf(ediInvoice.getTotalTaxes()));
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_TOTAL, Double.valueOf(ediInvoice.getTotalTotal()));
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR, ediInvoice.getDraftNumber());
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CURRENCY, (ediInvoice.getCurrency()));
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CLASS, invoiceClass);
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_PAYEE_ID, payee.getBzuId());
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_PAYEE, payee.getBzuGkey());
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER_ID,
                                  contractCust != null ? contractCust.getBzuId():"");
        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_GKEY, Long.valueOf(ediInvoice.getGkey()));
        returnValue.setFieldValue(InventoryField.UNIT_GKEY, ufv.getUfvUnit() != null ? ufv.getUfvUnit().getUnitGkey() : null);
        
        // Stays null when the visit has no actual inbound carrier visit.
        String cvId = null;
        if (ufv.getUfvActualIbCv() != null) {
            cvId = ufv.getUfvActualIbCv().getCvId();
        }
        returnValue.setFieldValue(InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID, cvId);

        List<ValueObject> itemList = new ArrayList<ValueObject>();

        for (Object itemObj : ediInvoice.getInvoiceChargeList()) {
            InvoiceCharge charge = (InvoiceCharge) itemObj;
            Node chargeNode = charge.getDomNode();
            NamedNodeMap chargeNodeMap = chargeNode.getAttributes();
            ValueObject chargeValueObject = new ValueObject("Unit");
            // Every attribute of the charge's DOM node becomes a field keyed by the attribute's
            // local name, so the item fields follow whatever attributes the invoice carries.
            for (int i = 0; i < chargeNodeMap.getLength(); i++) {
                Node nextNode = chargeNodeMap.item(i);
                String nodeName = nextNode.getLocalName();
                MetafieldId metafieldId = MetafieldIdFactory.valueOf(nodeName);
                Object nodeValue = nextNode.getNodeValue();
                chargeValueObject.setFieldValue(metafieldId, nodeValue);
            }
            // The tariff id is set after the attributes, so it replaces any attribute value under
            // the same field.
            String tariffId = charge.getChargeTariff().getId();
            chargeValueObject.setFieldValue(InventoryBizMetafield.TARIFF_ID, tariffId);
            itemList.add(chargeValueObject);
        }

        returnValue.setFieldValue(InventoryBizMetafield.INVOICE_ITEMS, itemList);

        inOutResponse.setResult(returnValue);
    }

	// --------------------------------------------------------------------------

	/**
	 * Pays the unit's charges to the specific payee and finalizes the invoice.
	 *
	 * @param inRequest
	 *            bizRequest
	 * @param inOutResponse
	 *            bizResponse
	 *
	 * @throws com.talbero.framework.util.BizViolation
	 *             on error
	 */
	@Override
	public void payUnitCharges(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		String unitId = (String) InventoryCargoUtils.getRequiredField(InventoryField.UNIT_ID, fieldChanges);

		// Payment-related fields.
		Object amountObj = InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.PAYMENT_AMOUNT);
		Double amount = 0.0;
		// The amount may arrive either as a string or as a Double.
		if (amountObj != null) {
			if (amountObj instanceof String) {
				amount = Double.valueOf((String) amountObj);
			} else {
				amount = (Double) amountObj;
			}
		}
		String payTypeStr = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.PAYMENT_TYPE);
		PaymentTypeEnum paymentType = PaymentTypeEnum.getEnum(payTypeStr);
		Date paymentDate = new Date(); // Always the current date

		String bankName = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.BANK_NAME);
		String paymentNotes = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.PAYMENT_NOTES);

		// Check-payment-related fields.
		Long chequeNbr = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.CHECK_NUMBER);
		String chequeRttn = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.CHECK_RTTN);
		Date chequeDate = (Date) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.CHECK_DATE);

		// Money order payment-related fields.
		Long moneyOrderNbr = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.MONEY_ORDER_NUMBER);
		Date moneyOrderDate = (Date) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.MONEY_ORDER_DATE);

		// CV_ID used to authorize credit card payment.
		String cvId = (String) InventoryCargoUtils.getNewFieldValue(
				fieldChanges, InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID);

		/*
		 * Credit card authorization workflow:
		 * 1. First, authorize the payment via BillingManager.
		 * 2. Then, record the payment via UnitStorageManager.
		 */
		String ccAuthCode = (String) InventoryCargoUtils.getNewFieldValue(
				fieldChanges, InventoryBizMetafield.CREDIT_CARD_AUTH_CODE);
		if (null == ccAuthCode) {
			ccAuthCode = "N/A";
		}

		boolean isCreditCardProcessedExternally = InventoryConfig.BILLING_CREDIT_CARD_PROCESSED_EXTERNALLY.isOn(ContextHelper.getThreadUserContext());
		if (PaymentTypeEnum.CREDIT.equals(paymentType) && !isCreditCardProcessedExternally) {
			ArgoBillingManager billingMgr = (ArgoBillingManager) Roastery.getBean("argoBillingManager");
			ccAuthCode = billingMgr.authorizeCreditCardPayment(unitId, amount, paymentDate, cvId);
		}

		String currency = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_CURRENCY);

		// Create business-unit gkey proxy.
		Long payeeGkey = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_PAYEE);
		ScopedBizUnit bizu = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, payeeGkey);

		String draftId = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_DRAFT_NBR);

		finalizeUnitInvoicePayment(inRequest, inOutResponse, amount,
				paymentType, paymentDate, bankName, paymentNotes,
				chequeNbr, chequeRttn, chequeDate,
				moneyOrderNbr, moneyOrderDate,
				ccAuthCode, currency, bizu, draftId);
	}

	// --------------------------------------------------------------------------

	/**
	 * Pays the unit's charges to the specific payee and finalizes the invoice.
	 *
	 * @param inRequest
	 *            bizRequest
	 * @param inOutResponse
	 *            bizResponse
	 *
	 * @throws com.talbero.framework.util.BizViolation
	 *             on error
	 */
	@Override
	public void payUnitChargesByCreditCard(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		// Payment-related fields.
		Double amount = (Double) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.PAYMENT_AMOUNT);
		Date paymentDate = new Date(); // Always the current date
		String currency = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_CURRENCY);
		String paymentNotes = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.PAYMENT_NOTES);

		// Create bizUnit gkey proxy.
		Long payeeGkey = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_PAYEE);
		ScopedBizUnit bizu = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, payeeGkey);

		String draftId = (String) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_DRAFT_NBR);

		// Authorize and capture payment on the card.
		Map cardPaymentParamsMap = prepareCreditCardAuthorizationParamsMap(fieldChanges);
		GuaranteeManager.authorizeCardAndCapturePayment(cardPaymentParamsMap);
		String ccAuthCode = (String) cardPaymentParamsMap.get("ccAuthCode");

		finalizeUnitInvoicePayment(inRequest, inOutResponse, amount,
				PaymentTypeEnum.CREDIT, paymentDate, null, paymentNotes,
				null, null,	null,
				null, null,
				ccAuthCode, currency, bizu, draftId);
	}

	// --------------------------------------------------------------------------

	/**
	 * @param inFieldChanges     {@link FieldChanges}
	 * @return External APIs version of field change data.
	 */
	private static Map<String, Object> prepareCreditCardAuthorizationParamsMap(FieldChanges inFieldChanges) {
		Map<String, Object> cardPaymentParamsMap = new HashMap();
		cardPaymentParamsMap.put("guaranteeAmount", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.PAYMENT_AMOUNT));
		cardPaymentParamsMap.put("name", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CARD_HOLDER));
		cardPaymentParamsMap.put("street1", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.BILLING_ADDRESS_LINE1));
		cardPaymentParamsMap.put("street2", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.BILLING_ADDRESS_LINE2));
		cardPaymentParamsMap.put("city", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CITY));
		cardPaymentParamsMap.put("state", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.STATE));
		cardPaymentParamsMap.put("zipCode", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.ZIP_CODE));
		cardPaymentParamsMap.put("country", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.COUNTRY));
		cardPaymentParamsMap.put("ccAccountNbr", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CARD_NUMBER));
		cardPaymentParamsMap.put("expirationDate", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.EXPIRATION_DATE));
		cardPaymentParamsMap.put("cardVerificationNbr", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CARD_VERIFICATION_NBR));
		cardPaymentParamsMap.put("ccType", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.CARD_TYPE));
		cardPaymentParamsMap.put("currencyCode", InventoryCargoUtils.getNewFieldValue(inFieldChanges,
				InventoryBizMetafield.INVOICE_CURRENCY));
		return cardPaymentParamsMap;
	}

	// --------------------------------------------------------------------------

	/**
	 * Pays the draft invoice and returns the updated fields on the Unit.
	 *
	 * @param inRequest
	 *            bizRequest
	 * @param inOutResponse
	 *            bizResponse
	 * @param inAmount
	 * 		{@link Double}
	 * @param inPaymentType
	 * 		{@link PaymentTypeEnum}
	 * @param inPaymentDate  {@link Date}
	 * @param inBankName {@link String}
	 * @param inPaymentNotes {@link String}
	 * @param inChequeNbr {@link Long}
	 * @param inChequeRttn {@link String}
	 * @param inChequeDate {@link  Date}
	 * @param inMoneyOrderNbr {@link Long}
	 * @param inMoneyOrderDate {@link  Date}
	 * @param inCcAuthCode {@link String}
	 * @param inCurrency   {@link String}
	 * @param inBizu       {@link ScopedBizUnit}
	 * @param inDraftId    {@link String}
	 * @throws com.talbero.framework.util.BizViolation
	 *             on error
	 */
	private static void finalizeUnitInvoicePayment(BizRequest inRequest, BizResponse inOutResponse, Double inAmount,
												   PaymentTypeEnum inPaymentType, Date inPaymentDate, String inBankName,
												   String inPaymentNotes, Long inChequeNbr, String inChequeRttn,
												   Date inChequeDate, Long inMoneyOrderNbr, Date inMoneyOrderDate,
												   String inCcAuthCode, String inCurrency, ScopedBizUnit inBizu,
												   String inDraftId)
			throws BizViolation {

		// Grab the unit manager.
		UnitStorageManager manager =
				(UnitStorageManager) Roastery.getBean("unitStorageManager");

		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		Double invoiceTotal = 0d;
		Object invoiceTotalValue = InventoryCargoUtils.getNewFieldValue(fieldChanges, InventoryBizMetafield.INVOICE_TOTAL);
		invoiceTotal = Double.valueOf(String.valueOf(invoiceTotalValue));

		Long unitGkey = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryField.UNIT_GKEY);
		Long invoiceGkey = (Long) InventoryCargoUtils.getNewFieldValue(fieldChanges,
				InventoryBizMetafield.INVOICE_GKEY);

		// Pay the invoice.
		EdiPayment payment = manager.payInvoice(
				inPaymentType, inPaymentDate, inBankName, inPaymentNotes,
				inChequeNbr, inChequeRttn, inChequeDate,
				inMoneyOrderNbr, inMoneyOrderDate,
				inCcAuthCode, inAmount, inCurrency, inBizu, inDraftId, invoiceTotal);

		// Return updated data.
		ValueObject returnValue = new ValueObject("Unit");
		returnValue.setFieldValue(InventoryBizMetafield.PAYMENT_GKEY, payment.getPaymentGkey());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_GKEY, invoiceGkey);
		returnValue.setFieldValue(InventoryBizMetafield.PAYMENT_AMOUNT, payment.getAmount());
		returnValue.setFieldValue(InventoryBizMetafield.CREDIT_CARD_AUTH_CODE, payment.getCreditCardAuthCode());
		inOutResponse.setResult(returnValue);

		// Release the payment holds on the events behind the paid invoice items.
		ServicesManager servicesMgr =
				(ServicesManager) Roastery.getBean("servicesManager");
		List itemList = (List) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_ITEMS).getNewValue();
		for (Object itemObj : itemList) {
			ValueObject chargeValueObj = (ValueObject) itemObj;
			String extractGkey = (String) chargeValueObj.getFieldValue(InventoryBizMetafield.EXTRACT_GKEY);
			BillingExtractEntityEnum extractEnum = BillingExtractEntityEnum.getEnum(
					(String) chargeValueObj.getFieldValue(InventoryBizMetafield.EXTRACT_CLASS));

			IServiceExtract serviceExtract;
			// Resolve the chargeable transaction based on its type.
			if (BillingExtractEntityEnum.INV.equals(extractEnum)) {
				serviceExtract = (IServiceExtract) HibernateApi.getInstance().
						get(ChargeableUnitEvent.class, Long.valueOf(extractGkey));
			} else if (BillingExtractEntityEnum.MARINE.equals(extractEnum)) {
				serviceExtract = (IServiceExtract) HibernateApi.getInstance().
						get(ChargeableMarineEvent.class, Long.valueOf(extractGkey));
			} else {
				//Add other chargeable transactions here.
				throw BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY,
						null, extractEnum.getKey(), extractGkey);
			}

			Long eventGkey = serviceExtract.getEventGkey();

			// Release the pay-hold on that event.
			if (null != eventGkey) {
				LogicalEntity logicalEntity = (LogicalEntity) HibernateApi.getInstance().
						get(LogicalEntityEnum.UNIT.getDomainClass(), unitGkey);
				servicesMgr.releasePaymentHold(eventGkey, logicalEntity);
			}
		}

		if (!itemList.isEmpty()) {
			// create and invoke the RecordGuarantee Interception handler.
			ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(inRequest.getUserContext(),
					"RecordGuarantee", "recordPaidGuarantee");
			extensionContext.setParameter("EFieldChanges", fieldChanges);
			IGuaranteeExtensionHandler handler = (IGuaranteeExtensionHandler) PortalApplicationContext.getBean("guaranteeExtensionInterceptionHandler");
			ArgoExtensionResponse response = (ArgoExtensionResponse) (Object) handler.invoke(extensionContext);
		}
	}

	// --------------------------------------------------------------------------

	/**
	 * Deletes the draft invoice.
	 *
	 * @param inRequest
	 *            bizRequest
	 * @param inOutResponse
	 *            bizResponse
	 *
	 * @throws com.talbero.framework.util.BizViolation
	 *             on error
	 */
	@Override
	public void deleteInvoice(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Grab the unit manager.
		UnitStorageManager manager =
				(UnitStorageManager) Roastery.getBean("unitStorageManager");

		// Get the draft number.
		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		String draftId = (String) fieldChanges.
				getFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR).getNewValue();
		manager.deleteInvoice(draftId);
	}

	// --------------------------------------------------------------------------

	/**
	 * Deletes the selected items from the draft invoice, and recalculates the invoice's totals.
	 * Returns the new data for the invoice.
	 *
	 * @param inRequest bizRequest
	 * @param inOutResponse bizResponse
	 *
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	public void deleteInvoiceItems(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Grab and set some fields.
		CrudOperation crudOperation = inRequest.getCrudOperationIterator().next();

		FieldChanges fieldChanges = crudOperation.getFieldChanges();
		Serializable unitGkey = null;
		if (fieldChanges.hasFieldChange(InventoryField.UNIT_GKEY)) {
			unitGkey = (Serializable) fieldChanges.getFieldChange(InventoryField.UNIT_GKEY).getNewValue();
		}

		String cvId = null;
		if (fieldChanges.hasFieldChange(InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID)) {
			cvId = (String) fieldChanges.getFieldChange(
					InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID).getNewValue();
		}

		Long payeeGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_PAYEE).getNewValue();
		Serializable paidThruDay = (Serializable) fieldChanges.
				getFieldChange(InventoryCompoundField.UNIT_PAID_THRU_DAY).getNewValue();

		// Invoice class is based on the unit's category.
		UnitCategoryEnum category = (UnitCategoryEnum) fieldChanges.
				getFieldChange(InventoryField.UNIT_CATEGORY).getNewValue();
		Long contractCustomerGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER).getNewValue();
		String invoiceClass;
		if (UnitCategoryEnum.IMPORT.equals(category)) {
			invoiceClass = "IMPORT_PRE_PAY";
		} else if (UnitCategoryEnum.EXPORT.equals(category)) {
			invoiceClass = "EXPORT_PRE_PAY";
		} else {
			throw BizViolation.create(InventoryPropertyKeys.QUERY_CHARGES_NOT_ALLOWED_FOR_CATEGORY,
					null, category.getDescriptionPropertyKey());
		}

		ScopedBizUnit payee = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, payeeGkey);
        ScopedBizUnit contractCust =  null;
        if(contractCustomerGkey != null){
           contractCust = (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, contractCustomerGkey);
        }

		// Grab tha manager.
		UnitStorageManager manager = (UnitStorageManager) Roastery.getBean("unitStorageManager");

		// Details of the invoice items to be deleted.
		String draftId = (String) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR).getNewValue();
		Object[] gKeys = crudOperation.getPrimaryKeys();

		// Delete the selected items, and recalculate the invoice.
		EdiInvoice ediInvoice = manager.deleteInvoiceItems(draftId, gKeys);

		// Set the new invoice-instance traits.
		ValueObject returnValue = new ValueObject("Unit");
		returnValue.setFieldValue(InventoryCompoundField.UNIT_PAID_THRU_DAY, paidThruDay);
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CHARGES, ediInvoice.getTotalCharges());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_TAXES, ediInvoice.getTotalTaxes());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_TOTAL, ediInvoice.getTotalTotal());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_DRAFT_NBR, ediInvoice.getDraftNumber());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CURRENCY, ediInvoice.getCurrency());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CLASS, invoiceClass);
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_PAYEE_ID, payee.getBzuId());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_PAYEE, payee.getBzuGkey());
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_CONTRACT_CUSTOMER_ID, contractCust != null ? contractCust.getBzuId() : "");
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_GKEY, ediInvoice.getGkey());
		returnValue.setFieldValue(InventoryField.UNIT_GKEY, unitGkey);
		returnValue.setFieldValue(InventoryCompoundField.UNIT_ACTIVE_IB_CV_ID, cvId);

		List<ValueObject> itemList = new ArrayList<ValueObject>();
		for (Object itemObj : ediInvoice.getInvoiceChargeList()) {
			InvoiceCharge charge = (InvoiceCharge) itemObj;

			// Return values description using the node map, as it contains non-persisted
			// attributes.
			Node chargeNode = charge.getDomNode();
			NamedNodeMap chargeNodeMap = chargeNode.getAttributes();

			ValueObject chargeValueObject =
					new ValueObject("Unit");
			for (int i = 0; i < chargeNodeMap.getLength(); i++) {
				Node nextNode = chargeNodeMap.item(i);
				String nodeName = nextNode.getLocalName();
				MetafieldId metafieldId = MetafieldIdFactory.valueOf(nodeName);
				Object nodeValue = nextNode.getNodeValue();
				chargeValueObject.setFieldValue(metafieldId, nodeValue);
			}

			// add the tariff ID separately, as it is an association.
			String tariffId = charge.getChargeTariff().getId();
			chargeValueObject.setFieldValue(InventoryBizMetafield.TARIFF_ID, tariffId);

			itemList.add(chargeValueObject);
		}
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_ITEMS, itemList);
		inOutResponse.setResult(returnValue);
	}

	// --------------------------------------------------------------------------

	/**
	 * Finalizes the draft invoice. Returns the new final number.
	 *
	 * @param inRequest     bizRequest
	 * @param inOutResponse bizResponse
	 * @throws com.talbero.framework.util.BizViolation on error
	 */
	@Override
	public void finalizeInvoice(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Grab the unit manager.
		UnitStorageManager manager =
				(UnitStorageManager) Roastery.getBean("unitStorageManager");

		// Extract the draft number, if present.
		FieldChanges fieldChanges = inRequest.getCrudOperationIterator().next().getFieldChanges();
		FieldChange invDrftNbrChange = fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_DRAFT_NBR);
		FieldChange invFinalizeDateChange = fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_FINALIZED_DATE);
		String drftNbr = null;
		Date finalizeDate = null;

		if (null != invDrftNbrChange) {
			drftNbr = (String) invDrftNbrChange.getNewValue();
		}

		if(null != invFinalizeDateChange){
			finalizeDate = (Date) invFinalizeDateChange.getNewValue();
		}

		// Create the final number and update the invoice fields.
		String finalNbr = manager.finalizeInvoice(drftNbr, finalizeDate);

		// Return the details.
		ValueObject returnValue = new ValueObject("Unit");
		returnValue.setFieldValue(InventoryBizMetafield.INVOICE_FINAL_NBR, finalNbr);
		inOutResponse.setResult(returnValue);
	}

	private static final Set EXPLICITLY_HANDLED_FIELDS = new HashSet();
	private static final Set EXPLICITLY_HANDLED_FLEX_FIELDS;


	@Override
	public void getInvoiceReceiptUrl(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// Only the first CRUD operation in the request is read.
		FieldChanges fieldChanges = ((CrudOperation) inRequest.getCrudOperationIterator().next()).getFieldChanges();
		Long invoiceGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_GKEY).getNewValue();
		UnitStorageManager manager = (UnitStorageManager) Roastery.getBean("unitStorageManager");
		String paymentReceiptUrl = manager.getInvoiceReportUrl(invoiceGkey);
		inOutResponse.setReturnValue(paymentReceiptUrl);
	}

	@Override
	public void getPaymentReceiptUrl(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		FieldChanges fieldChanges = ((CrudOperation) inRequest.getCrudOperationIterator().next()).getFieldChanges();
		Long paymentGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.PAYMENT_GKEY).getNewValue();
		Long invoiceGkey = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.INVOICE_GKEY).getNewValue();
		UnitStorageManager manager = (UnitStorageManager) Roastery.getBean("unitStorageManager");
		String paymentReceiptUrl = manager.getPaymentReceiptUrl(paymentGkey, invoiceGkey);
		inOutResponse.setReturnValue(paymentReceiptUrl);

	}

	@Override
	public void applyFlagToInboundUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, (Serializable)
				InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_INBOUND_VESSEL, changes));
		CarrierVisit cv = vvd.getCvdCv();
		String ctrNbr = (String) InventoryCargoUtils.getRequiredField(InventoryField.UNIT_ID, changes);
		ScopedBizUnit line = null;
		// The line operator is optional. If it is missing, the violation is swallowed and the flag
		// is applied with a null line.
		try {
			line = (ScopedBizUnit) HibernateApi.getInstance().get(
					ScopedBizUnit.class, (Serializable)
					InventoryCargoUtils.getRequiredField(InventoryField.UNIT_LINE_OPERATOR, changes));
		} catch (BizViolation v) {
		}
		String flagTypeId = (String)
				InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_FLAG_TYPE, changes);

		String refId = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_FLAG_REFERENCE_ID, changes);
		String note = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_FLAG_NOTE, changes);

		// The carrier visit id is returned, not the vessel visit key that came in.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_INBOUND_VESSEL, vvd.getCvdCv().getCvId());
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_FLAG_TYPE, flagTypeId);

		Facility userFacility = ContextHelper.getThreadFacility();
		UnitFacilityVisit ufv = getMngr().applyFlagToCtrUnitByArrivalCarrier(ctrNbr, line, cv, flagTypeId, refId,
				note, userFacility);
		resultVao.setFieldValue(InventoryField.UNIT_ID, ufv.getUfvUnit().getUnitId());
		resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());
	}

	@Override
	public void recordYardMove(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		String digits = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
		String yardSlot = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_YARD_SLOT, changes);

		// The requested slot is echoed first, so the response has it even if the move fails. It is
		// replaced below with the position actually recorded.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_YARD_SLOT, yardSlot);


		UnitFacilityVisit ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false, 1);

		getMngr().recordUnitYardMove(ufv, yardSlot, null);

		// Send back the position the unit was moved to.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_YARD_SLOT, ufv.getUfvLastKnownPosition().getPosName());

	}

	/**
	 * Correct the position of a unit.
	 * Move the unit to the specified slot.
	 *
	 * @param inRequest     The default CRUD request containing a set of field-value pairs.
	 * @param inOutResponse The empty return response.
	 */
	@Override
	public void recordSlotCorrection(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		String digits = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
		String slot = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_SLOT, changes);
		String orientation = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_ORIENTATION, changes);

		// Get the unit and populate the return vao as you go.
		UnitFacilityVisit ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false);
		getMngr().recordSlotCorrection(ufv, slot, orientation);
		// The full position string is returned here, whereas recordYardMove returns only the
		// position name.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_SLOT, ufv.getUfvLastKnownPosition().toString());
	}

	@Override
	public void sealUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		String digits = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_DIGITS, changes);
		String seal1 = (String) InventoryCargoUtils.getRequiredField(InventoryField.UNIT_SEAL_NBR1, changes);
		String seal2 = (String) InventoryCargoUtils.getOptionalField(InventoryField.UNIT_SEAL_NBR2, changes);
		String seal3 = (String) InventoryCargoUtils.getOptionalField(InventoryField.UNIT_SEAL_NBR3, changes);
		String seal4 = (String) InventoryCargoUtils.getOptionalField(InventoryField.UNIT_SEAL_NBR4, changes);
		Boolean b = (Boolean) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_OVERWRITE_SEALS, changes);
		// Seals are only overwritten when the flag is explicitly true; a missing flag means false.
		boolean overwrite = (b != null && b);

		// Get the unit and populate the return vao as you go.
		UnitFacilityVisit ufv = InventoryCargoUtils.extractUfvFromRequest(digits, resultVao, false);
		getMngr().updateSeals(ufv, seal1, seal2, seal3, seal4, overwrite, true);
	}

	@Override
	public void setDlvryreq(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		final ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();

		final String entityName = crudOperation.getClassName();
		Unit unit = null;
		UnitFacilityVisit ufv = null;
		Long actUfvGKey = null;
		Long actUnitGKey = null;
		String oldPinNbr = null;

		if (changes.hasFieldChange(InventoryField.UFV_GKEY)) {
			actUfvGKey = (Long) changes.getFieldChange(InventoryField.UFV_GKEY).getNewValue();
		}

		if (changes.hasFieldChange(InventoryField.UNIT_GKEY)) {
			actUnitGKey = (Long) changes.getFieldChange(InventoryField.UNIT_GKEY).getNewValue();
			unit = (Unit) _hibernateApi.get(Unit.class, actUnitGKey);
			// The pin currently on the unit is read before any change is applied, so it can be
			// compared with the requested pin below. It is only known when a unit gkey is
			// supplied; otherwise it stays null.
			oldPinNbr = unit.getUnitRouting() == null ? null : unit.getUnitRouting().getRtgPinNbr();
		}
		FieldChanges fcs = new FieldChanges(changes.getFieldChangeCount());

		MetafieldIdList mfidList = changes.getFieldIds();

		// The request's field ids are copied under names qualified by the entity, so the lookups
		// below match whether the request targets Unit or UnitFacilityVisit.
		for (Object aMfidList : mfidList) {
			MetafieldId mf = (MetafieldId) aMfidList;
			FieldChange fc = changes.getFieldChange(mf);
			fcs.setFieldChange(UnitField.getQualifiedField(mf, entityName), fc.getNewValue());
		}

		// Find specific field changes that need to be processed differently
		FieldChange destinationFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_DESTIN, entityName));
		final boolean destinationHasChanged = destinationFieldChange != null;
		final String destinationValue = (destinationHasChanged ? ((String) destinationFieldChange.getNewValue()) : null);

		FieldChange returnToFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_RTG_RETURN_TO_LOCATION, entityName));
		final boolean returnToHasChanged = returnToFieldChange != null;
		final String returnToValue = (returnToHasChanged ? ((String) returnToFieldChange.getNewValue()) : null);

		FieldChange pinNbrFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_RTG_PIN_NBR, entityName));
		boolean isPinNbrUpdated = false;
		String pinNbr = "";
		// A requested pin counts as updated only if it differs from the current one. A null
		// requested pin is always treated as updated, even when the current pin is also null. With
		// no pin in the request, the value stays "" and the flag stays false.
		if (pinNbrFieldChange != null) {

			isPinNbrUpdated = true;
			pinNbr = (String) pinNbrFieldChange.getNewValue();
			if (pinNbr != null) {
				isPinNbrUpdated = !(pinNbr.equals(oldPinNbr));
			} else if (oldPinNbr != null) {
				isPinNbrUpdated = !(oldPinNbr.equals(pinNbr));
			}
		}
		final String pinNbrValue = pinNbr;
		final boolean pinNbrHasChanged = isPinNbrUpdated;

		final FieldChange truckingCoFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_RTG_TRUCKING_COMPANY, entityName));
		final boolean truckingCoHasChanged = truckingCoFieldChange != null;

		FieldChange bondTrkCoGkeyFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, entityName));
		final boolean bondTrkCoGkeyHasChanged = bondTrkCoGkeyFieldChange != null;
		Serializable bondTrkCoGkeyValue = (bondTrkCoGkeyHasChanged ? (Serializable) bondTrkCoGkeyFieldChange.getNewValue() : null);
		// The bond trucking company is loaded once, outside the per-batch transactions. That same
		// instance is then assigned to every unit in every batch.
		final ScopedBizUnit bondTrkCo = (bondTrkCoGkeyValue == null ? null : (ScopedBizUnit) _hibernateApi.get(ScopedBizUnit.class, bondTrkCoGkeyValue));

		FieldChange isDirectedToObFieldChange = null;
		if (Unit.class.getSimpleName().equals(entityName)) {
			isDirectedToObFieldChange = fcs.getFieldChange(UnitField.getQualifiedField(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE, entityName));
		} else if (UnitFacilityVisit.class.getSimpleName().equals(entityName)) {
			// For a UnitFacilityVisit request, this flag is read from the raw changes under the
			// UFV field, not from the qualified copy.
			isDirectedToObFieldChange = changes.getFieldChange(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
		}
		final boolean isDirectedToObHasChanged = isDirectedToObFieldChange != null;
		// A missing flag becomes false. That false is only written on the single-unit path, where
		// every has-changed flag is forced true.
		final Boolean isDirectedToObValue = (isDirectedToObHasChanged ? (Boolean) isDirectedToObFieldChange.getNewValue() : false);

		//Apply flex changes as part of UFV
		FieldChanges flexChanges = new FieldChanges();

		//Apply remaining changes as part of Unit
		final FieldChanges genericChanges = new FieldChanges();

		// Each raw change goes to exactly one place. Flex fields are applied to the UFV,
		// explicitly handled fields are left to the dedicated setters in setValues, and everything
		// else is applied to the unit as is.
		for (Iterator<FieldChange> fcsIterator = changes.getIterator(); fcsIterator.hasNext(); ) {
			FieldChange fc = fcsIterator.next();
			MetafieldId metafieldId = fc.getMetafieldId();

			if (EXPLICITLY_HANDLED_FLEX_FIELDS.contains(metafieldId)) {
				flexChanges.setFieldChange(fc);
			} else if (!EXPLICITLY_HANDLED_FIELDS.contains(metafieldId)) {
				genericChanges.setFieldChange(fc);
			}
		}

		//By default, update all the changes selected
		Serializable[] keys = (Serializable[]) crudOperation.getPrimaryKeys();

		//if ufv key was passed then use it to identify unit else ufv key from keys

		if (Unit.class.getSimpleName().equals(entityName)) {
			// For a Unit request, the primary keys are ignored. Only a UFV gkey carried in the
			// changes selects the batch path; without one, the single-unit path below is used.
			if (actUfvGKey != null) {
				keys = new Serializable[]{actUfvGKey};
			} else {
				keys = null;
			}
		}

		if (keys == null) {
			FieldChange unitIdFieldChange = changes.getFieldChange(InventoryField.UNIT_ID);
			// The single-unit path needs a unit id so that any failure can name the unit.
			if (unitIdFieldChange == null) {
				throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, "");
			}

			String unitId = (String) unitIdFieldChange.getNewValue();
			Long ufvGKey = (Long) InventoryCargoUtils.getRequiredField(InventoryField.UFV_GKEY, changes);
			Long unitGKey = (Long) InventoryCargoUtils.getRequiredField(UnitField.UNIT_GKEY, changes);

			if (ufvGKey != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqField(UnitField.UFV_GKEY).
					  addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, ufvGKey));
				UserContext userContext = ContextHelper.getThreadUserContext();
				// When this setting is on, the existence check below ignores instance security. A
				// UFV the user could not otherwise see still counts as found.
				boolean bypassInstanceSecurity = InventoryConfig.UNIT_UPDATE_DLRY_REQUIREMENTS.isOn(userContext);
				dq.setBypassInstanceSecurity(bypassInstanceSecurity);

				QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
				int count = qr.getTotalResultCount();
				if (count == 0) {
					throw BizViolation.create(InventoryPropertyKeys.UNIT_INSPECTOR_FOUND_NO_ACTIVE_UNITS, null, unitId);
				}

				ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufvGKey);
				unit = ufv.getUfvUnit();

			} else if (unitGKey != null) {
				unit = (Unit) _hibernateApi.get(Unit.class, unitGKey);
			}

			if (unit == null) {
				throw BizViolation.create(InventoryPropertyKeys.FORM_NO_CHANGES, null, unitId);
			}

			// Unlike the batch path, every has-changed flag is true here. Each tracked field is
			// written from its computed value: null for an absent destination or return-to, "" for
			// an absent pin, and a cleared trucking company when none was sent. Flex changes are
			// not applied on this path.
			setValues(unit, true, destinationValue, true, returnToValue, true, pinNbrValue,
					  true, truckingCoFieldChange, true, bondTrkCo, true, isDirectedToObValue, genericChanges);

			resultVao.setFieldValue(InventoryField.UNIT_ID, unit.getHumanReadableKey());

		} else {
			final MessageCollector errorCollector = MessageCollectorFactory.createMessageCollector();
			// Each batch of up to 10 UFV keys runs in its own transaction. For example, 25 keys
			// give three transactions of 10, 10 and 5, so earlier batches stay committed if a
			// later one fails.
			int batchSize = 10;
			BatchKeys br = new BatchKeys(keys, batchSize);
			for (Iterator iterator = (Iterator) br.getIterator(); iterator.hasNext(); ) {
				final Serializable[] ufvGkeys = (Serializable[]) iterator.next();
				MessageCollector msgCollector = new PersistenceTemplate(inRequest.getUserContext()).invoke(
					  new CarinaPersistenceCallback() {
						  protected void doInTransaction() {
							  for (Serializable ufvGKey : ufvGkeys) {

								  UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGKey);
								  Unit unit = ufv.getUfvUnit();

								  // only units in an allowed visit state and category get their delivery requirements updated
								  if (!isDeliveryUpdateAllowed(unit)) {
									  // A unit that is not eligible is reported and skipped; the
									  // rest of the batch still runs.
									  errorCollector.appendMessage(MessageLevel.SEVERE,
																   InventoryPropertyKeys.UNIT_DELIVERY_REQUIREMENTS_NO_UNITS, null, new Object[]{unit.getUnitId()});
								  } else {
									  try {
										  setValues(unit, destinationHasChanged, destinationValue,
													returnToHasChanged, returnToValue,
													pinNbrHasChanged, pinNbrValue,
													truckingCoHasChanged, truckingCoFieldChange,
													bondTrkCoGkeyHasChanged, bondTrkCo,
													isDirectedToObHasChanged, isDirectedToObValue,
													genericChanges);
										  setFlexValues(ufv, flexChanges);
									  } catch (BizViolation bv) {
										  // A BizViolation on one unit is collected instead of
										  // thrown, so the other units in the same transaction are
										  // still updated. Other exceptions are not caught here.
										  errorCollector.registerExceptions(bv);
									  }
								  }
							  }
						  }
					  });
				// Messages raised by each transaction are added as each batch finishes. The
				// per-unit errors collected across all batches are added once, after the loop.
				ArgoUtils.appendMessagesToBizResponse(inOutResponse, msgCollector.getMessages());
			}
			ArgoUtils.appendMessagesToBizResponse(inOutResponse, errorCollector.getMessages());
		}
	}

	private static boolean isDeliveryUpdateAllowed(Unit inUnit) {
		com.talbero.inventory.business.atoms.UnitVisitStateEnum visitState = inUnit.getUnitVisitState();
		UnitCategoryEnum category = inUnit.getUnitCategory();
		DrayStatusEnum drayStatus = inUnit.getUnitDrayStatus();
		// A unit is eligible only while ACTIVE or ADVISED, and only if it is import, transship or
		// domestic. Export units also qualify, but only when a dray status is set.
		return ((com.talbero.inventory.business.atoms.UnitVisitStateEnum.ACTIVE.equals(visitState) ||
				com.talbero.inventory.business.atoms.UnitVisitStateEnum.ADVISED.equals(visitState)) &&
				(UnitCategoryEnum.IMPORT.equals(category) || UnitCategoryEnum.TRANSSHIP.equals(category)
						|| UnitCategoryEnum.DOMESTIC.equals(category) ||
						(UnitCategoryEnum.EXPORT.equals(category) && drayStatus != null)));
	}

	/**
	 * An empty or null set of flex changes leaves the UFV untouched.
	 */
	private static void setFlexValues(UnitFacilityVisit inUfv, FieldChanges inFlexChanges) {
		if (inFlexChanges != null && inFlexChanges.getFieldChangeCount() > 0) {
			inUfv.applyFieldChanges(inFlexChanges);
		}
	}

	private static void setValues(Unit inUnit, boolean inDestinationHasChanged, String inDestinationValue,
								  boolean inReturnToHasChanged, String inReturnToValue,
								  boolean inPinNbrHasChanged, String inPinNbrValue,
								  boolean inTruckingCoHasChanged, FieldChange inTruckingCoFieldChange,
								  boolean inBondTrkCoGkeyHasChanged, ScopedBizUnit inBondTrkCo,
								  boolean inDirectedToObHasChanged, Boolean inDirectedToObValue,
								  FieldChanges inGenericChanges) throws BizViolation {

		// Set the changes
		FieldChangeTracker tracker = inUnit.createFieldChangeTracker();


		if (inPinNbrHasChanged) {
			getMngr().updatePinNbr(inUnit, inPinNbrValue);
		}
		if (inTruckingCoHasChanged) {
			// A null field change is turned into an explicit null value, which clears the trucking
			// company rather than skipping it.
			getMngr().updateTruckingCo(inUnit, (inTruckingCoFieldChange == null ? new FieldChange(
							UnitField.UNIT_RTG_TRUCKING_COMPANY, null)
									  : new FieldChange(UnitField.UNIT_RTG_TRUCKING_COMPANY,
														inTruckingCoFieldChange.getNewValue())));
		}

		if (inBondTrkCoGkeyHasChanged) {
			Routing routing = getUnitRouting(inUnit);
			routing.setRtgBondTruckingCompany(inBondTrkCo);
		}

		if (inReturnToHasChanged) {
			Routing routing = getUnitRouting(inUnit);
			routing.setRtgReturnToLocation(inReturnToValue);
		}

		if (inDestinationHasChanged) {
			GoodsBase goods = inUnit.ensureGoods();
			goods.setGoodsDestination(inDestinationValue);
		}

		if (inDirectedToObHasChanged) {
			inUnit.updateUfvIsDirectIbToObMove(inDirectedToObValue);
		}

		// Generic changes are applied after the dedicated setters. They never include the
		// explicitly handled fields, so the two never write the same field.
		if (inGenericChanges != null && inGenericChanges.getFieldChangeCount() > 0) {
			inUnit.applyFieldChanges(inGenericChanges);
		}

		// One UPDATE_DELIVERY_RQMNTS event is recorded per unit, even if none of the flags above
		// was set.
		inUnit.recordUnitEvent(EventEnum.UPDATE_DELIVERY_RQMNTS, tracker.getChanges(inUnit),
							   "Delivery Requirements Updated");

	}

	private static Routing getUnitRouting(Unit inUnit) {
		Routing routing = inUnit.getUnitRouting();
		if (routing == null) {
			routing = new Routing();
			inUnit.setUnitRouting(routing);
		}

		return routing;
	}

	/**
	 * Transfers the selected unit facility visits to the facility given by the requested facility relay.
	 *
	 * @param inRequest - the unit facility visits to transfer and the target facility relay.
	 * @param inOutResponse - to hold appropriate messages.
	 */
	@Override
	public void performIft(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The empty result is set first, so the response already carries it when the method ends
		// with the failure below.
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		// Only the first crud operation of the request is read; any further ones are ignored.
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		Object[] inPrimaryKeys = crudOperation.getPrimaryKeys();
		FieldChanges changes = crudOperation.getFieldChanges();

		Long fcyGKey = (Long)InventoryCargoUtils.getRequiredField(InventoryBizMetafield.TO_FACILITY, changes);

		// A null or negative key counts as no facility and ends in the failure at the else branch.
		if (fcyGKey != null && fcyGKey >= 0) {
			// The key names a facility relay, and the target is that relay's to-facility.
			FacilityRelay fr = (FacilityRelay)_hibernateApi.get(FacilityRelay.class, fcyGKey);
			final Facility nextFacility = fr.getFcyrelayToFacility();
			MessageCollector errorCollector = MessageCollectorFactory.createMessageCollector();

			// A batch size of 1 gives each visit key its own persistence transaction. With 3 keys
			// that is 3 transactions, so a failing visit does not hold back the others.
			int batchSize = 1;
			BatchKeys br = new BatchKeys(inPrimaryKeys, batchSize);
			for (BatchKeys iterator = br.getIterator(); iterator.hasNext();) {
				final Serializable[] ufvGKeys = (Serializable[])iterator.next();
				MessageCollector msgCollector = new PersistenceTemplate(inRequest.getUserContext()).invoke(new CarinaPersistenceCallback() {
					protected void doInTransaction() {
						// Messages go to the collector bound to this transaction, which invoke
						// returns once the transaction ends.
						MessageCollector mc = TransactionParms.getBoundParms().getMessageCollector();
						for (Serializable ufvGKey : ufvGKeys) {
							UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGKey);
							// A key with no visit is reported as severe and the loop moves on to
							// the next key.
							if(ufv == null)   {
								mc.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.UFV_NOT_FOUND_FOR_GKEY, null, new Object[]{ufvGKey});
							} else {
								try {
									transferUfvToFacility(ufv, nextFacility);
								} catch (BizViolation bv) {
									mc.appendMessage(MessageLevel.SEVERE, bv.getMessageKey(), null
											, new Object[]{ufv.getUfvUnit().getUnitId()});
								}
							}
						}
					}
				});

				// Messages are copied into the response after every batch, so those from earlier
				// batches stay even if a later one fails.
				ArgoUtils.appendMessagesToBizResponse(inOutResponse, msgCollector.getMessages());
			}

			ArgoUtils.appendMessagesToBizResponse(inOutResponse, errorCollector.getMessages());
		}  else {
			throw BizFailure.create(InventoryPropertyKeys.TRANSFER_OWNERSHIP_WITHOUT_FACILITY_DEFINED, null, null);
		}
	}

	private static void transferUfvToFacility(UnitFacilityVisit inUfv, Facility inNextFacility) throws BizViolation {
		UnitManager unitMgr = getMngr();
		unitMgr.transferUnitToFacility(inUfv, inNextFacility);
	}

	/**
	 * Renumber a unit from the old number to the new number.
	 */
	@Override
	public void renumber(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();
		// The old id is required, but the new id may be absent.
		String eqIdOld = (String)InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_OLD_ID, changes);
		String eqIdNew = (String)InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_NEW_ID, changes);


		// Both ids are echoed back. The old id may be replaced below when the call starts from a
		// visit.
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_OLD_ID, eqIdOld);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_NEW_ID, eqIdNew);

		// An explicit PRIMARY_KEY parameter wins over the crud operation's keys. Only the first of
		// those keys is used.
		Serializable primaryKey = (Serializable)inRequest.getParameterValue("PRIMARY_KEY");
		if (primaryKey == null) {
			primaryKey = (Long)crudOperation.getPrimaryKeys()[0];
		}
		// ENTITY_NAME falls back to the crud operation's class name.
		Serializable entityName = (Serializable)inRequest.getParameterValue("ENTITY_NAME");
		if (entityName == null) {
			entityName = crudOperation.getClassName();
		}

		UnitEquipment ue;
		UnitFacilityVisit ufv;
		// If invoked from unit or ufv revision
		if (primaryKey != null) {
			// Get some objects in which we will need in order to do the renumber
			if ("Unit".equals(entityName)) {
				ue = (UnitEquipment)_hibernateApi.load(Unit.class, primaryKey);
				ufv = ue.getUeUnit().getUnitActiveUfvNowActive();
				// With no active visit, the most recent history visit is used. That may still be
				// null.
				if(ufv == null)  {
					ufv =  ue.getUeUnit().findMostRecentHistoryUfv();
				}
			} else {
				ufv = (UnitFacilityVisit)_hibernateApi.load(UnitFacilityVisit.class, primaryKey);
				// The old id is taken from the visit's unit, not from the request field.
				resultVao.setFieldValue(InventoryBizMetafield.UNIT_OLD_ID, ufv.getUfvUnit().getUnitId());
				ue = ufv.getUfvUnit().getUnitPrimaryUe();
			}
			// Else...invoked from unit find
		} else {
			// Get some objects in which we will need in order to do the renumber
			ufv = InventoryCargoUtils.findActiveUfv(eqIdOld, InventoryBizMetafield.UNIT_OLD_ID);
			ue = ufv.getUfvUnit().getUnitPrimaryUe();
		}

		// The visit key is returned only when a visit was found.
		if (ufv != null) {
			resultVao.setFieldValue(InventoryField.UFV_GKEY, ufv.getUfvGkey());
		}

		// A unit with no primary equipment is renumbered as break bulk through its unit.
		if (ue == null) 	{
			getMngr().renumberBreakBulkUnit(ufv.getUfvUnit(), eqIdOld, eqIdNew);
		} else {
			// Do the renumber work
			getMngr().renumberUnitEquipment(ue, eqIdOld, eqIdNew);
		}
	}

	/**
	 * Refresh Units.
	 *
	 * @param inRequest - a CRUD-format request containing the selected unit facility visits
	 * @param inOutResponse - The response is updated as we further process the request.
	 * @throws BizFailure If something goes wrong which was not planned for.
	 * @throws BizViolation If something goes wrong which was planned for.
	 */
	@Override
	public void refreshUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();

		// The unit keys are derived from the selected visits. The success count below is the
		// number of these keys.
		Serializable[] unitGkeys = InventoryCargoUtils.extractUfvUnitGkeys(crudOperation);

		JobRefreshUnits.refreshUnitList(unitGkeys, true, null);

		inOutResponse.addCrudResult(new CrudResult(crudOperation.getKey()));

		Object[] parms = new Object[]{new Long(unitGkeys.length)};
		inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_REFRESH_SUCCESS, "", parms);
	}



	@Override
	public void departUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		UnitFacilityVisit[] ufvs = InventoryCargoUtils.extractUfvList(crudOperation);

		for (int i = 0; i < ufvs.length; i++) {
			UnitFacilityVisit ufv = ufvs[i];

			// No exception is caught here, so a failure on one visit stops the loop and later
			// visits are not delivered.
			ufv.deliverOutOfFacility();
		}


		inOutResponse.addCrudResult(new CrudResult(crudOperation.getKey()));
		Object[] parms = new Object[]{(long) ufvs.length};
		inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_DEPART_SUCCESS, "", parms);
	}

	@Override
	public void deleteUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();

		// Purge messages are copied into the response before the success check below reads them.
		ArgoUtils.appendMessagesToBizResponse(inOutResponse, getMngr().purgeUnitsByBatch(primaryKeys) );

		inOutResponse.addCrudResult(new CrudResult(crudOperation.getKey()));
		// The success message only appears when no error was recorded. It reports the number of
		// keys requested, not the number purged.
		if (!inOutResponse.hasError()) {
			Object[] parms = new Object[] { (long) primaryKeys.length };
			inOutResponse.appendMessage(MessageLevel.INFO, FrameworkUiPropertyKeys.LABEL__UPDATE_SUCCESSFUL, "", parms);
		}
	}

	/**
	 * Rectifies the selected unit facility visits to the states, carrier visits and times of the rectify form's fields,
	 * recorded as UNIT_RECTIFY.
	 */
	public void rectifyUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		rectifyUfvs(inRequest, inOutResponse, null, EventEnum.UNIT_RECTIFY);
	}

	/**
	 * Undoes the load of the selected unit facility visits: rectifies each as the request's fields say, back at the
	 * position its last load took it from, recorded as UNIT_UNDO_LOAD, and, for its load events, erases them (reverting
	 * the unit fields they changed) when history is erased and deletes their queued CUEs when only those are to go; the
	 * visit, back in the yard, loses the time of loading and the carrier the load gave it: it is due out on its intended
	 * carrier again (a load onto another vessel made that one its actual outbound carrier). The load is the event of the
	 * unit's role (UNIT_PAYLOAD_LOAD), and the units of the combo that it took along are undone with the selected one; those
	 * it left (the chassis, accessories), their dismounts erased, are attached to it again.
	 */
	public void undoLoad(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		rectifyUfvs(inRequest, inOutResponse, EventEnum.UNIT_LOAD, EventEnum.UNIT_UNDO_LOAD);
	}

	/**
	 * Undoes the discharge of the selected unit facility visits, as undoLoad does for their discharge events and the
	 * arrival off the vessel each recorded; the visit, back on its vessel, loses the time in the discharge gave it.
	 */
	public void undoDisch(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		rectifyUfvs(inRequest, inOutResponse, EventEnum.UNIT_DISCH, null);
	}

	private void rectifyUfvs(BizRequest inRequest, BizResponse inOutResponse, EventEnum inUndoneEvent, EventEnum inEventToRecord)
			throws BizViolation {
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crudOperation.getFieldChanges();
		boolean eraseHistory = Boolean.TRUE.equals(InventoryCargoUtils.getOptionalField(InventoryBizMetafield.ERASE_HISTORY, changes));
		boolean deleteOnlyQueuedCues = Boolean.TRUE.equals(InventoryCargoUtils.getOptionalField(InventoryBizMetafield.IS_DELETE_ONLY_QUEUED_CUE, changes));
		CarrierVisit ibCv = findRectifyCv(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_IB_CV, changes);
		CarrierVisit obCv = findRectifyCv(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV, changes);
		for (UnitFacilityVisit ufv : withComboMovedAlong(InventoryCargoUtils.extractUfvList(crudOperation), inUndoneEvent)) {
			RectifyParms parms = new RectifyParms();
			parms.setUfvTransitState((UfvTransitStateEnum) InventoryCargoUtils.getOptionalField(InventoryField.UFV_TRANSIT_STATE, changes));
			parms.setUnitVisitState((UnitVisitStateEnum) InventoryCargoUtils.getOptionalField(InventoryField.UNIT_VISIT_STATE, changes));
			parms.setEraseHistory(eraseHistory);
			parms.setEventToRecord(inEventToRecord);
			parms.setEventNote((String) InventoryCargoUtils.getOptionalField(ServicesBizMetafield.EVNT_NOTE, changes));
			parms.setExplicitDetach((Boolean) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.EXPLICIT_DETACH, changes));
			parms.setIbCv(ibCv);
			parms.setObCv(obCv);
			parms.setTimeIn((Date) InventoryCargoUtils.getOptionalField(InventoryField.UFV_TIME_IN, changes));
			parms.setTimeOut((Date) InventoryCargoUtils.getOptionalField(InventoryField.UFV_TIME_OUT, changes));
			parms.setTimeOfLoading((Date) InventoryCargoUtils.getOptionalField(UnitField.UFV_TIME_OF_LOADING, changes));
			parms.setTimeOfLastMove((Date) InventoryCargoUtils.getOptionalField(InventoryField.UFV_TIME_OF_LAST_MOVE, changes));
			// The undone events are those invValidateAndGetExtractEventStatuses checked, found before the rectify.
			Collection<Serializable> undoneEventGkeys = new HashSet<Serializable>();
			if (inUndoneEvent != null) {
				EventType undoneType = EventType.resolveIEventType(inUndoneEvent);
				ufv.findListOfEventsToBeDeleted(undoneType, undoneEventGkeys);
				MoveEvent undoneMove = lastUndoneMove(ufv, inUndoneEvent);
				parms.setPosition(undoneMove == null ? null : undoneMove.getMveFromPosition());
			}
			// The undone events' unit fields go back first; the events stay for the rectify, which erases the history recorded since
			// their move was posted (one reported with a past time leaves what the unit already had), and any it left go after it.
			if (parms.isEraseHistory()) {
				for (Serializable eventGkey : undoneEventGkeys) {
					revertFieldChanges((Event) HibernateApi.getInstance().load(Event.class, eventGkey), ufv.getUfvUnit());
				}
			}
			if (EventEnum.UNIT_LOAD.equals(inUndoneEvent)) {
				ufv.setUfvActualObCv(ufv.getUfvIntendedObCv());
			}
			List historyBefore = EventEnum.UNIT_LOAD.equals(inUndoneEvent) ? services().getEventHistory(ufv.getUfvUnit()) : null;
			getMngr().rectifyUfv(ufv, parms);
			if (historyBefore != null) {
				attachAgainLeftAtLoad(ufv.getUfvUnit(), historyBefore);
			}
			if (EventEnum.UNIT_DISCH.equals(inUndoneEvent)) {
				ufv.setUfvTimeIn(null);
			} else if (EventEnum.UNIT_LOAD.equals(inUndoneEvent)) {
				ufv.setUfvTimeOfLoading(null);
			}
			for (Serializable eventGkey : parms.isEraseHistory() ? undoneEventGkeys : Collections.<Serializable>emptySet()) {
				Event event = (Event) HibernateApi.getInstance().get(Event.class, eventGkey);
				if (event != null) {
					HibernateApi.getInstance().delete(event);
				}
			}
			if (deleteOnlyQueuedCues) {
				for (ChargeableUnitEvent cue : UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(ufv.getUfvGkey(), new String[]{"QUEUED", "CANCELLED"})) {
					if (undoneEventGkeys.contains(cue.getBexuSourceGkey())) {
						HibernateApi.getInstance().delete(cue);
					}
				}
			}
		}
		inOutResponse.addCrudResult(new CrudResult(crudOperation.getKey()));
	}

	// The last move of the visit's unit that the undone event, in its form for the unit's role, records.
	private static MoveEvent lastUndoneMove(UnitFacilityVisit inUfv, EventEnum inUndoneEvent) {
		return MoveEvent.getLastMoveEvent(inUfv, EventType.resolveIEventType(UnitEventMap.getRoleSpecificEvent(inUndoneEvent, inUfv.getUfvUnit().getUnitEqRole())));
	}

	// The visits, with those of the units of their combos that the undone move took along: the same move, from the same
	// carrier to the same position, is the last of its kind in their history.
	private static List<UnitFacilityVisit> withComboMovedAlong(UnitFacilityVisit[] inUfvs, EventEnum inUndoneEvent) {
		List<UnitFacilityVisit> ufvs = new ArrayList<UnitFacilityVisit>(Arrays.asList(inUfvs));
		for (UnitFacilityVisit ufv : inUfvs) {
			MoveEvent move = inUndoneEvent == null ? null : lastUndoneMove(ufv, inUndoneEvent);
			if (move == null || move.getMveFromPosition() == null) {
				continue;
			}
			for (Unit related : ufv.getUfvUnit().getRelatedUnits()) {
				UnitFacilityVisit relatedUfv = related.getUnitActiveUfv();
				MoveEvent relatedMove = relatedUfv == null || ufvs.contains(relatedUfv) ? null : lastUndoneMove(relatedUfv, inUndoneEvent);
				if (relatedMove != null && move.getMveFromPosition().isSameLocation(relatedMove.getMveFromPosition())
						&& move.getMveToPosition().isSamePosition(relatedMove.getMveToPosition())) {
					ufvs.add(relatedUfv);
				}
			}
		}
		return ufvs;
	}

	// The units that a load left (its chassis, an accessory) are named by the UNIT_DISMOUNT events it recorded on the unit: each
	// such event of the history before the undo that the undo erased gives back its unit, attached again in the role it left
	// (as its own latest dismount naming the unit says), which loses that dismount with its open charges. The carriage goes first:
	// the unit takes its slot on it from where the undo put it, before an accessory put where the unit stands takes the combo along.
	private static void attachAgainLeftAtLoad(Unit inUnit, List inHistoryBefore) throws BizViolation {
		List kept = services().getEventHistory(inUnit);
		for (boolean carriagesNow : new boolean[]{true, false}) {
			for (Object o : inHistoryBefore) {
				Event dismount = (Event) o;
				Equipment eq = kept.contains(dismount) || !EventEnum.UNIT_DISMOUNT.getKey().equals(dismount.getEventTypeId()) ? null
						: Equipment.findEquipment(dismount.getEvntNote());
				Unit left = eq == null ? null : getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq);
				for (Object l : left == null ? Collections.emptyList() : services().getEventHistory(left)) {
					Event leftEvent = (Event) l;
					boolean carriage = EventEnum.UNIT_CARRIAGE_DISMOUNT.getKey().equals(leftEvent.getEventTypeId());
					if (inUnit.getUnitId().equals(leftEvent.getEvntNote())
							&& (carriage || EventEnum.UNIT_CTR_ACCESSORY_DISMOUNT.getKey().equals(leftEvent.getEventTypeId()))) {
						if (carriage == carriagesNow) {
							inUnit.attachEquipment(eq, carriage ? EqUnitRoleEnum.CARRIAGE : EqUnitRoleEnum.ACCESSORY, false, true, false, true);
							UnitEventExtractManager.deleteExtractedEvents(Collections.singleton(leftEvent.getEvntGkey()));
							HibernateApi.getInstance().delete(leftEvent);
						}
						break;
					}
				}
			}
		}
	}

	private static ServicesManager services() {
		return (ServicesManager) Roastery.getBean("servicesManager");
	}

	// The unit's fields that the event changed (as its type's auto-update rules did) go back to the values the event kept;
	// a change of the visit recorded on its unit is no field of the unit.
	private static void revertFieldChanges(Event inEvent, Unit inUnit) {
		for (EventFieldChange fc : inEvent.getFieldChanges()) {
			if (PropertyUtils.isWriteable(inUnit, fc.getMetafieldId())) {
				MetafieldId field = MetafieldIdFactory.valueOf(fc.getMetafieldId());
				inUnit.setFieldValue(field, HiberCache.string2Property(field, fc.getPrevVal()));
			}
		}
	}

	// The carrier visit that a rectify field's value object names, by its key or else by its id; a violation when none.
	private static CarrierVisit findRectifyCv(MetafieldId inField, FieldChanges inChanges) throws BizViolation {
		ValueObject cvVao = (ValueObject) InventoryCargoUtils.getOptionalField(inField, inChanges);
		if (cvVao == null) {
			return null;
		}
		String cvId = (String) cvVao.getFieldValue(ArgoField.CV_ID);
		Long cvGkey = cvVao.getFieldLong(inField);
		CarrierVisit cv = cvGkey != null ? CarrierVisit.findCarrierVisitByGkey(cvGkey)
				: CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), null, cvId);
		if (cv == null) {
			throw BizViolation.create(InventoryPropertyKeys.RECTIFY_CV_DOESNOT_EXIST, null, cvId);
		}
		return cv;
	}

	/**
	 * The bean is looked up from Roastery on each call rather than held in a field.
	 */
	private static UnitFinder getFndr() {
		return (UnitFinder)Roastery.getBean("unitFinder");
	}

	private static UnitManager getMngr() {
		return (UnitManager)Roastery.getBean("unitManager");
	}
	
	/**
	 * Finds the UnitEquipment for the given equipment id, starting from the equipment, and returns its
	 * equipment type, line, category, freight kind, goods and routing attributes.
	 */
	@Override
	public void findUEAttributesByEqId(BizRequest inRequest, BizResponse inOutResponse) {
		String ctrNbr = (String) inRequest.getParameterValue(ArgoRefField.EQ_ID_FULL.getFieldId());
		// An unknown equipment id returns without setting any result.
		Equipment eq = Equipment.findEquipment(ctrNbr);

		if (eq == null) {
			return;
		}
		UnitEquipment matchingUe = null;

		UnitFinder uFinder = (UnitFinder) Roastery.getBean("unitFinder");
		Unit unit = uFinder.findAttachedUnit(ContextHelper.getThreadComplex(), eq);
		Set ueSet = unit.getUnitUeSet();

		if (ueSet == null) {
			return;
		}

		// The loop does not stop at the first match, so if several unit equipments match, the last
		// one iterated wins.
		for (Iterator ueItr = ueSet.iterator(); ueItr.hasNext();) {
			UnitEquipment ue = (UnitEquipment) ueItr.next();

			if (ue.getUeEquipment().equals(eq)) {
				matchingUe = ue;
				
			}
		}
		// No matching unit equipment means no result is set.
		if (matchingUe == null) {
			return;
		}
		MetafieldId[] mfds = {
				InventoryCompoundField.UE_EQUIP_TYPE,
				InventoryCompoundField.UE_UNIT_LINE_OP,
				InventoryCompoundField.UE_UNIT_CATEGORY,
				InventoryCompoundField.UE_UNIT_FRT,
				InventoryCompoundField.UE_UNIT_GOODS_WT_KG,
				InventoryCompoundField.UE_UNIT_RTG_DECLARED_CV,
				InventoryCompoundField.UE_UNIT_RTG_POL,
				InventoryCompoundField.UE_UNIT_GOODS_CMDY,
				InventoryCompoundField.UE_UNIT_GOODS_REEFREQMTS_TEMP_REQ,
				InventoryCompoundField.UE_UNIT_RTG_POD1
		};
		MetafieldIdList list = new MetafieldIdList(mfds);
		ValueObject vao = matchingUe.getValueObject(list);
		inOutResponse.setResult(vao);
	}

	private String getEventNotes(MessageTranslator inMessageTranslator, String inFacilityId) {
		// The event notes carry the facility id and the id of the current thread user.
		return inMessageTranslator.getMessage(ArgoPropertyKeys.VISIBILITY_IN_SPARCS_CHANGED, new Object[]{inFacilityId, ContextHelper.getThreadUserId()});
	}

	private MessageTranslator getMessageTranslator() {
		return TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator();
	}

	/**
	 * Update SPARCS visibility flag on UFV.
	 *
	 * @param inRequest - flag and UFVs
	 * @param inOutResponse - response
	 * @throws BizFailure If something goes wrong which was not planned for.
	 * @throws BizViolation If something goes wrong which was planned for.
	 */
	@Override
	public void updateSparcsVisibility(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();

		XpsVisibilityEnum visibleValue = (XpsVisibilityEnum)crudOperation.getFieldChanges().getFieldChange(InventoryBizMetafield.XPS_VISIBLE_IN_SPARCS).getNewValue();
		// Any value other than VISIBLE, including null, is treated as a request to hide.
		boolean isVisible = XpsVisibilityEnum.VISIBLE.equals(visibleValue);
		UnitFacilityVisit[] ufvs = InventoryCargoUtils.extractUfvList(crudOperation);
		MessageTranslator messageTranslator = getMessageTranslator();
		if (isVisible) {
			for (int i = 0; i < ufvs.length; i++) {
				UnitFacilityVisit ufv = ufvs[i];

				ufv.setFieldValue(UnitField.UFV_VISIBLE_IN_SPARCS, Boolean.TRUE);
				FieldChanges fcs = new FieldChanges();
				// The event always records false to true, whatever the previous value was.
				fcs.setFieldChange(UnitField.UFV_VISIBLE_IN_SPARCS, false, true);
				ufv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, fcs, getEventNotes(messageTranslator, ufv.getUfvFacility().getId()), ArgoUtils.timeNow());
			}
		} else {
			for (int i = 0; i < ufvs.length; i++) {
				UnitFacilityVisit ufv = ufvs[i];
				// An active visit cannot be hidden. The throw ends the whole request, and visits
				// earlier in the array have already been changed in this call by then.
				if (ufv.isActive()) {
					throw BizViolation.create(InventoryPropertyKeys.UNIT_ACTIVE_CANNOT_REMOVE_VISIBILITY, null, ufv.getUfvUnit());
				}
				// Do not allow if there is any work instruction for the visit
				if (InventoryCargoUtils.wiExists(ufv)) {
					throw BizViolation.create(InventoryPropertyKeys.UNIT_HAS_WI_CANNOT_REMOVE_VISIBILITY, null, ufv.getUfvUnit());
				}
				ufv.setFieldValue(UnitField.UFV_VISIBLE_IN_SPARCS, Boolean.FALSE);
				FieldChanges fcs = new FieldChanges();
				// The event always records true to false, whatever the previous value was.
				fcs.setFieldChange(UnitField.UFV_VISIBLE_IN_SPARCS, true, false);
				ufv.getUfvUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, fcs, getEventNotes(messageTranslator, ufv.getUfvFacility().getId()), ArgoUtils.timeNow());
			}
		}

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);
		// The count is the number of visits selected.
		Object[] parms = new Object[]{new Long(ufvs.length)};
		if (isVisible) {
			inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_VISIBILITY_SUCCESS, "", parms);
		} else {
			inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_INVISIBILITY_SUCCESS, "", parms);
		}
	}


	/**
	 * Validates the selected list of units for define booking nbr validations
	 * 			 1. It needs to be non-null and not empty.
	 * 			 2. It needs to be same line, in case of multiple units selected
	 */
	@SuppressWarnings({"unchecked"})
	@Override
	public void validateUfvsForDefiningBkgNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// A null or empty key array falls to the else branch and reports that no units were
		// selected.
		Serializable[] gkeys = (Serializable[])inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());

		if (gkeys != null && gkeys.length > 0) {
			// If unit list is non-zero, check if all the units have same line.
			MetafieldId lineMfid = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_LINE_OPERATOR);
			// One query fetches the line, equipment class, category and freight kind for all
			// selected visits.
			DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, gkeys))
					                                            .addDqField(lineMfid).addDqField(UnitField.UFV_PRIMARY_EQ_CLASS).addDqField(UnitField.UFV_CATEGORY).addDqField(UnitField.UFV_FREIGHT_KIND);
			QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
			int resultCount = qr.getTotalResultCount();
			// There has to be units.. At least one is chosen.
			if (resultCount == 0) {
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NO_UNITS_SELECTED, null);
				// Violations are registered on the response instead of thrown, so the method
				// returns normally and sets no result.
				inOutResponse.registerExceptions(bv);
				return;
			}

			// The first row is the reference. Equipment class, category and freight kind are taken
			// only from it and are not compared across rows.
			Object firstLineKey = qr.getValue(0, lineMfid);
			Object firstEqClass = qr.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
			if(firstLineKey == null) {
				BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NO_LINE, null);
				inOutResponse.registerExceptions(bv);
				return;
			}
			Object category = qr.getValue(0, UnitField.UFV_CATEGORY);
			Object freightKind = qr.getValue(0, UnitField.UFV_FREIGHT_KIND);

			// as not all unit may be associated with the same line, hence loop through.
			for (int i = 1; i < resultCount; i++) {
				Object currentLineKey = qr.getValue(i, lineMfid);
				if (currentLineKey == null) {
					BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NO_LINE, null);
					inOutResponse.registerExceptions(bv);
					return;
				}
				if (!firstLineKey.equals(currentLineKey)) {
					// units with different lines are not allowed, so flag a business violation.
					BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NOT_SAME_LINE, null);
					inOutResponse.registerExceptions(bv);
					return;
				}
			}

			ValueObject vo = new ValueObject("LineKey");
			// The line key is used as a LineOperator primary key. If no operator is found, the
			// order-item flag is simply left out of the result.
			LineOperator lo = (LineOperator)_hibernateApi.get(LineOperator.class, (Serializable)firstLineKey);
			if (lo != null) {
				vo.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, lo.getLineopOrderItemNotUnique());
			}
			vo.setFieldValue(InventoryBizMetafield.LINE_OPERATOR_KEY, firstLineKey);
			vo.setFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS, firstEqClass);
			vo.setFieldValue(UnitField.UFV_CATEGORY, category);
			vo.setFieldValue(UnitField.UFV_FREIGHT_KIND, freightKind);
			inOutResponse.setResult(vo);
		} else {
			BizViolation bv = BizViolation.create(InventoryPropertyKeys.DEFINE_BKG_NBR_NO_UNITS_SELECTED, null);
			inOutResponse.registerExceptions(bv);
			return;
		}
	}

	/**
     * Validates that the selected unit facility visits can be off-hired/on-hired together,
     * i.e. they all have the same line operator.
     */
    @Override
    public void validateUfvsForOffhireOnhire(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] gkeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());

        if (gkeys != null && gkeys.length > 0) {
            MetafieldId lineMfid = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, InventoryField.UNIT_LINE_OPERATOR);

            DomainQuery dq =
                    QueryUtils.createDomainQuery("UnitFacilityVisit")
                            .addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, gkeys))
                            .addDqField(lineMfid)
                            .addDqField(UnitField.UFV_PRIMARY_EQ_CLASS);
            QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);

            // Zero rows can come back even though gkeys is non-empty, when none of the keys match
            // a visit. This is reported the same way as an empty selection.
            int resultCount = qr.getTotalResultCount();
            if (resultCount == 0) {
                BizViolation bv = BizViolation.create(InventoryPropertyKeys.NO_UNITS_SELECTED, null);
                inOutResponse.registerExceptions(bv);
                return;
            }

            // Only the first row supplies the equipment class. The loop below checks line
            // operators only, so visits with mixed classes still pass.
            Object firstLineKey = qr.getValue(0, lineMfid);
            Object firstEqClass = qr.getValue(0, UnitField.UFV_PRIMARY_EQ_CLASS);
            if (firstLineKey == null) {
                BizViolation bv = BizViolation.create(InventoryPropertyKeys.OFFHIRE_ONHIRE_NO_LINE, null);
                inOutResponse.registerExceptions(bv);
                return;
            }
            for (int i = 1; i < resultCount; i++) {
                Object currentLineKey = qr.getValue(i, lineMfid);
                if (currentLineKey == null) {
                    BizViolation bv = BizViolation.create(InventoryPropertyKeys.OFFHIRE_ONHIRE_NO_LINE, null);
                    inOutResponse.registerExceptions(bv);
                    return;
                }
                if (!firstLineKey.equals(currentLineKey)) {
                    BizViolation bv = BizViolation.create(InventoryPropertyKeys.OFFHIRE_ONHIRE_NOT_SAME_LINE, null);
                    inOutResponse.registerExceptions(bv);
                    return;
                }
            }
            // everything is fine
            ValueObject vo = new ValueObject("LineKey");
            vo.setFieldValue(InventoryBizMetafield.LINE_OPERATOR_KEY, firstLineKey);
            vo.setFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS, firstEqClass);
            
           // If the line operator cannot be loaded, the result still carries the line key and
           // class, but has no order-item-not-unique flag.
           LineOperator lo = (LineOperator)_hibernateApi.get(LineOperator.class, (Serializable)firstLineKey);
           if (lo != null) {
        	   vo.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, lo.getLineopOrderItemNotUnique());
           }
            inOutResponse.setResult(vo);
        } else {
            // No units selected
            BizViolation bv = BizViolation.create(InventoryPropertyKeys.NO_UNITS_SELECTED, null);
            inOutResponse.registerExceptions(bv);
        }
    }

    @Override
    public void getEquipmentOrdersQueryForLine(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable lineKey = inRequest.getParameterValue(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId());
        String orderType = (String) inRequest.getParameterValue(InventoryBizMetafield.RESERVE_ASSIGN_ORDER_TYPE.getFieldId());
        EquipClassEnum eqClass = (EquipClassEnum)inRequest.getParameterValue(ArgoRefField.EQ_CLASS.getFieldId());

        if (lineKey == null) {
            throw BizFailure.create("Internal error: method getEquipmentOrdersQueryForLine called with no Line Operator gkey!");
        }
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        DomainQuery dq;
        // For Booking reserve/assign order type, only bookings need to be retrieved.
        if (orderType != null && "Booking".equals(orderType)) {
            dq = equipOrdMgr.getBookingsQueryForLine(lineKey);
        } else if (orderType != null && "Booking_And_Rail".equals(orderType)) {
            Serializable[] subTypes = new Serializable[]{EquipmentOrderSubTypeEnum.BOOK, EquipmentOrderSubTypeEnum.RAIL};
            dq = equipOrdMgr.getEquipmentOrdersQueryForLineAndSubTypes(lineKey, subTypes, eqClass);
        } else if (orderType != null && "Only_Edo".equals(orderType)) {
            Serializable[] subTypes = new Serializable[]{EquipmentOrderSubTypeEnum.EDO};
            dq = equipOrdMgr.getEquipmentOrdersQueryForLineAndSubTypes(lineKey, subTypes, eqClass);
        } else {
            dq = equipOrdMgr.getEquipmentOrdersQueryForLine(lineKey);
        }
        ValueObject vo = new ValueObject("lovQuery");
        vo.setFieldValue(InventoryBizMetafield.ORDER_IDS_QUERY, dq);
        inOutResponse.setResult(vo);
    }

    @Override
    public void getEquipmentOrdersQueryForReserve(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable lineKey = inRequest.getParameterValue(InventoryBizMetafield.LINE_OPERATOR_KEY.getFieldId());
        EquipClassEnum eqClass = (EquipClassEnum) inRequest.getParameterValue(ArgoRefField.EQ_CLASS.getFieldId());
        UnitCategoryEnum category = (UnitCategoryEnum) inRequest.getParameterValue(UnitField.UFV_CATEGORY.getFieldId());
        FreightKindEnum freightKind = (FreightKindEnum) inRequest.getParameterValue(UnitField.UFV_FREIGHT_KIND.getFieldId());
        if (lineKey == null) {
            throw BizFailure.create("Internal error: method getEquipmentOrdersQueryForReserve called with no Line Operator gkey!");
        }

        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        DomainQuery dq = equipOrdMgr.getEquipmentOrdersQueryForPoolPartners(lineKey, eqClass, category, freightKind);
        ValueObject vo = new ValueObject("lovQuery");
        vo.setFieldValue(InventoryBizMetafield.ORDER_IDS_QUERY, dq);
        inOutResponse.setResult(vo);
    }


    @Override
    public void reserveEquipmentByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        boolean isOrderItemSelected = false;
        Serializable orderKey = inRequest.getParameterValue(InventoryBizMetafield.ORDER_KEY.getFieldId());
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        Long orderItemGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());
        if (orderKey == null) {
            throw BizViolation.create(InventoryPropertyKeys.ERRKEY_INVALID_ORDER_NUMBER, null, orderKey);
        }
        // Whether an order item was chosen depends only on whether an item gkey was sent.
        if (orderItemGkey != null) {
            isOrderItemSelected = true;
        }

        // The outbound carrier visit is set on every selected visit before the reservation call.
        // When no carrier key is sent, the visits' carriers are left untouched.
        Serializable carrierKey = inRequest.getParameterValue(InventoryField.UFV_INTENDED_OB_CV.getFieldId());
        if (carrierKey != null) {
            CarrierVisit cv = CarrierVisit.hydrate(carrierKey);
            for (int i = 0; i < ufvKeys.length; i++) {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvKeys[i]);
                ufv.updateObCv(cv);
            }
        }
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        equipOrdMgr.reserveEquipmentByUfvs(orderKey, ufvKeys, orderItemGkey, isOrderItemSelected);
    }

    @Override
    public void assignExportBookingByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        String orderKey = (String) inRequest.getParameterValue(InventoryBizMetafield.ORDER_KEY.getFieldId());
        Long orderItemKey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());
        Boolean isInlcudeItemValues = (Boolean) inRequest.getParameterValue(InventoryBizMetafield.UPDATE_UNIT_WITH_ITEM_VALUES.getFieldId());
        // A missing flag means unit values are not updated from the order item.
        if(isInlcudeItemValues == null) {
        	isInlcudeItemValues = Boolean.FALSE;
        }

        if (orderKey == null) {
            throw BizFailure.create("Internal error: method assignExportBookingByUfvs called with no order key!");
        }
        // The order key arrives as a string and must parse as a decimal long, for example "1234"
        // becomes 1234L. Otherwise the Long constructor throws NumberFormatException.
        Long orderGkey = new Long(orderKey);
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        equipOrdMgr.assignExportBookingByUfvs(orderGkey, orderItemKey, ufvKeys, isInlcudeItemValues);
    }

    @Override
    public void assignRailOrderByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        String orderKey = (String) inRequest.getParameterValue(InventoryBizMetafield.ORDER_KEY.getFieldId());
        Long orderItemKey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());
        Boolean isInlcudeItemValues = (Boolean) inRequest.getParameterValue(InventoryBizMetafield.UPDATE_UNIT_WITH_ITEM_VALUES.getFieldId());
        if(isInlcudeItemValues == null) {
        	isInlcudeItemValues = Boolean.FALSE;
        }

        if (orderKey == null) {
            throw BizFailure.create("Internal error: method assignRailOrderByUfvs called with no order key!");
        }
        Long orderGkey = new Long(orderKey);
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        equipOrdMgr.assignRailOrderByUfvs(orderGkey, orderItemKey, ufvKeys, isInlcudeItemValues);
    }

    @Override
    public void offHireOnHireByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        Long edorderGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EDO_NBR.getFieldId());
        Long eroItemGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());
        Serializable bookingGkey = inRequest.getParameterValue(InventoryBizMetafield.BKG_AND_ERO.getFieldId());

        String erorderKey = (String) inRequest.getParameterValue(InventoryBizMetafield.IDO_UNIT_TABLE_KEY.getFieldId());
        Long erorderGkey = null;
        // The ERO key is optional. When it is absent, a null gkey is passed on.
        if (erorderKey != null) {
            erorderGkey = new Long(erorderKey);
        }
        Serializable newLine = inRequest.getParameterValue(UnitField.UFV_LINE_OPERATOR.getFieldId());
        Date evntAppliedDate = (Date) inRequest.getParameterValue(ServicesField.EVNT_APPLIED_DATE.getFieldId());
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        // Violations from off-hire or on-hire are registered on the response rather than thrown.
        try {
            equipOrdMgr.offHireOnHireByUfvs(edorderGkey, ufvKeys,  erorderGkey, newLine, evntAppliedDate, eroItemGkey, bookingGkey);
        } catch (BizViolation bv) {
            inOutResponse.registerExceptions(bv);
        }
    }

    @Override
    public void unReserveEquipmentByUfvs(final BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Only the first CRUD operation in the request is used. Its primary keys are the selected
        // visit gkeys.
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        Serializable[] ufvKeys = (Serializable[]) crudOperation.getPrimaryKeys();

        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        // A failed validation is registered and stops the method before any unit is unreserved.
        try {
            equipOrdMgr.validateUfvForUnReserve(ufvKeys);
        } catch (BizViolation bv) {
            inOutResponse.registerExceptions(bv);
            return;
        }
        equipOrdMgr.unReserveFacilityVisitUnits(ufvKeys);
    }

    @Override
    public void returnUnitsToStorage(final BizRequest inRequest, final BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        Serializable[] ufvKeys = (Serializable[]) crudOperation.getPrimaryKeys();
        // A null or empty selection does nothing and reports nothing.
        if (ufvKeys != null && ufvKeys.length > 0) {
            DomainQuery dq =
                    QueryUtils.createDomainQuery(UnitFacilityVisit.class.getSimpleName())
                            .addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, ufvKeys));
            List unitFacilityVisits = _hibernateApi.findEntitiesByDomainQuery(dq);
            getMngr().returnUnitsToStorage(unitFacilityVisits);
        }
    }

    @Override
    public void deleteWorkInstruction(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        WorkInstruction[] wis = InventoryCargoUtils.extractWiList(crudOperation);
        WorkInstruction wi;
        for (int i = 0; i < wis.length; i++) {
            wi = wis[i];
            // Any work instruction that is not complete aborts the request with a violation when
            // it is reached. Instructions earlier in the array have already been passed to
            // carefulDelete by then.
            if (!WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) { // only completed work instructions may be deleted
                throw BizViolation.create(InventoryPropertyKeys.MOVE__CANNOT_DELETE_WI, null, null);
            }
            ArgoUtils.carefulDelete(wi);
        }
        inOutResponse.addCrudResult(new CrudResult(crudOperation.getKey()));

        // The count reports the length of the whole array, which matches the deletions only
        // because reaching this line means every instruction passed the check.
        Object[] parms = {(long) wis.length};
        inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.WI_DELETE_SUCCESS, "", parms);    // ok message
    }
    
    /**
     * Copies the units into a new list, so the caller's collection is never reordered. The sort
     * uses the natural ordering of the visit state.
     */
    private List<Unit> sortByVisitState(Collection<Unit> inUnits){
    	List<Unit> unitList = new ArrayList<Unit>(inUnits);
    	Collections.sort(unitList, new Comparator<Unit>() {
    		@Override
    		public int compare(Unit inUnit1, Unit inUnit2) {
    			return inUnit1.getUnitVisitState().compareTo(inUnit2.getUnitVisitState());
    		}
    	});
    	return unitList;
    }

    @Override
    public void attachEquipment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable unitGkey;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("new attachEquipment: inRequest = " + inRequest);
        }
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        Object[] pkeys = crudOperation.getPrimaryKeys();
        // A create operation carries no primary key, so the unit gkey must come from the UE_UNIT
        // field change instead.
        if (pkeys == null || pkeys.length == 0) { // can be null as it's a create operation
            FieldChanges changes = crudOperation.getFieldChanges();
            unitGkey = (Serializable) changes.getFieldChange(UnitField.UE_UNIT).getNewValue(); // must be there!
        } else {
            unitGkey = (Serializable) crudOperation.getPrimaryKeys()[0];
        }

        Unit unit = Unit.hydrate(unitGkey);
        if (unit == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "Unit", unitGkey);
        }

        FieldChanges changes = crudOperation.getFieldChanges();
        // Both the role and the full equipment id must be present in the field changes. The id is
        // looked up exactly as given.
        EqUnitRoleEnum role = (EqUnitRoleEnum) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UE_NON_PRIMARY_ROLE, changes);
        String eqId = (String) InventoryCargoUtils.getRequiredField(UnitField.UNIT_EQ_ID_FULL, changes); // should be the complete eqId (with the check digit)
        Equipment eq = Equipment.findEquipment(eqId);
        if (eq == null) {
            throw new BizViolation(ArgoPropertyKeys.UNKNOWN_EQUIPMENT_ID, null, null, null, new Object[]{eqId});
        }
        /* When the target unit is itself an accessory, attach it instead to the unit that uses the given
         * equipment, taking the first one by visit state.
         */
        if((EqUnitRoleEnum.ACCESSORY.equals(role) || EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(role)) && unit.getPrimaryEq().getEqClass() == EquipClassEnum.ACCESSORY ) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");

            try {
                Collection<Unit> units = uf.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), eq);
                if (units != null && !units.isEmpty()) {
					List<Unit> sortedUnits = sortByVisitState(units);
					// After sorting, the first unit is the one with the lowest visit state in that
					// ordering. When no unit uses the equipment, both unit and eqId stay
					// unchanged.
					Unit attachUnit = sortedUnits.get(0);
					Serializable attachUnitGkey = attachUnit.getUnitGkey();					
					eqId = unit.getUnitId();
					unit = Unit.hydrate(attachUnitGkey);

                }
            } catch (Exception ex) {
                throw new BizViolation(ArgoPropertyKeys.UNKNOWN_EQUIPMENT_ID, ex, null, null, new	Object[]{eqId});
            }
        }

        // The CRUD result is added before the length check and the attach call, which can still
        // throw after it is added.
        CrudResult result = new CrudResult(crudOperation.getKey());
        inOutResponse.addCrudResult(result);
        
        String slotOnCarriage = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE, changes);
        Boolean isSwipeAllowed = (Boolean) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.UNIT_ALLOW_SWIPE, changes);
        EquipType equipType = eq.getEqEquipType();  // equipment type of the equipment to attach
        Boolean allowMultipleEq = equipType.isMultiEqAttachAllowed();
         /* When bundling attributes are validated by length, a payload's basic length must match the unit's basic length.
          */
        if(EqUnitRoleEnum.PAYLOAD.equals(role) && InventoryConfig.VALIDATE_BUNDLING_ATTRIBUTES.isSetTo("LENGTH", ContextHelper.getThreadUserContext())&&
                equipType.getEqtypBasicLength() != unit.getBasicLength()){
            throw BizViolation.create(InventoryPropertyKeys.CANNOT_BUNDLE_PAYLOAD_UNITS_OF_DIFFERENT_LENGTHS, null, equipType.getEqtypBasicLength(), unit.getBasicLength());
        }

        // When the request does not say otherwise, swiping is allowed.
        if (isSwipeAllowed == null) {
            isSwipeAllowed = true;
        }
        // The unit that is finally targeted is the one used here. After the accessory redirect
        // above, that may be a different unit from the one in the request.
        unit.validateLocationAndAttachEquipment(eqId, role, isSwipeAllowed, allowMultipleEq, slotOnCarriage);
    }

	@Override
	public void transloadUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The result carries the source unit id, its facility visit key and the target id
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		// Only the first CRUD operation in the request is processed.
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();

		// This is the "jump table" that tells us exactly which fields were modified by the user:
		FieldChanges changes = crudOperation.getFieldChanges();

		Serializable primaryKey = (Serializable) InventoryCargoUtils.getOptionalField(MetafieldId.PRIMARY_KEY, changes);
		if (primaryKey == null) {
			// The transload screen names the unit to transload from by its id instead of a selected visit.
			String fromId = (String) InventoryCargoUtils.getRequiredField(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, changes);
			primaryKey = InventoryCargoUtils.extractUfvFromRequest(fromId, resultVao, false).getUfvGkey();
		}

		String toCtrId = (String) InventoryCargoUtils
				.getRequiredField(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, changes);
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, toCtrId);
		Container ctr = Container.findContainer(toCtrId);
		if (ctr == null) {
			// The transload target must already exist as a container. An unknown id fails before
			// anything is transloaded.
			throw BizViolation.create(InventoryPropertyKeys.FULL_ID_FOUND_NONE, null, toCtrId);
		}

		Map additionalUpdates = (Map)
				InventoryCargoUtils.getOptionalField(ArgoBizMetafield.EVENT_MUTATED_FIELDS, changes);

		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, primaryKey);
		// The id is read before the transload, so the result names the source unit.
		String unitId = ufv.getPrimaryEqId();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, unitId);
		resultVao.setFieldValue(InventoryField.UFV_GKEY, primaryKey);

		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		tm.transloadUnit(ufv, ctr);
	}

	/*
	 * 	Unit Refresh: advises each selected unit facility visit back to the facility
	 *   and reports how many visits were processed.
	 */
	@Override
	public void resurrectUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();

		UnitFacilityVisit[] ufvs = InventoryCargoUtils.extractUfvList(crudOperation);
		List ufvList = Arrays.asList(ufvs);

		for (Iterator iterator = ufvList.iterator(); iterator.hasNext();) {
			UnitFacilityVisit ufv = (UnitFacilityVisit) iterator.next();
			ufv.adviseBackToFacility();
		}

		inOutResponse.addCrudResult(new CrudResult(crudOperation.getKey()));

		// The count is the number of selected visits. For example, refreshing 3 visits reports 3.
		Object[] parms = {new Long(ufvs.length)};
		inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_REFRESH_SUCCESS, "", parms);
	}

	/*
	 * 	Detaches the selected unit from its master unit. The master is taken from the request
	 *   parameters; depending on the two roles, the selected unit and the master may be swapped
	 *   before detaching.
	 */
	@Override
	public void detachEquipment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The guard keeps the request from being turned into a string when info logging is off.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("detachAccessory: inRequest = " + inRequest);
		}

		Serializable masterUnitGkey = (Serializable) inRequest.getParameterValue(InventoryField.UNIT_GKEY.getFieldId());

		Unit masterUnit = null;
		if (masterUnitGkey != null) {
			masterUnit = Unit.hydrate(masterUnitGkey);
		}

		// get unit to detach off the Accessory View
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		// Only the first selected primary key is used. Any further selections are ignored.
		Serializable unitGkey = (Serializable) crudOperation.getPrimaryKeys()[0];

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);

		Unit unitToDetach;

		unitToDetach = Unit.hydrate(unitGkey);
		if (masterUnit != null && swapUnitParms(unitToDetach.getUnitEqRole(), masterUnit.getUnitEqRole())) {
			unitToDetach = masterUnit;
			// After the swap, the selected unit is loaded again as the master and the former
			// master becomes the unit that is detached. A carriage and payload pair is swapped
			// whichever side is selected.
			masterUnit = Unit.hydrate(unitGkey);
		}
		// The master is null when the request carries no unit gkey parameter. In that case no swap
		// is tried and null is passed on.
		unitToDetach.detachFromInventory(masterUnit);
	}

	// True when the master's role means the selected unit should be the master instead
	private boolean swapUnitParms(final EqUnitRoleEnum inUnitRole, final EqUnitRoleEnum inFromUnitRole) {
		// The first argument is the selected unit's role and the second is the master's. The units
		// are swapped when the master is an accessory (plain or on chassis) and the selected unit
		// is carriage, primary or payload. They are also swapped when the master is carriage and
		// the selected unit is primary or payload, or when the master is payload and the selected
		// unit is primary or carriage. Every other pair, including a null role, returns false.
		boolean acryRole = EqUnitRoleEnum.ACCESSORY.equals(inFromUnitRole) || EqUnitRoleEnum.ACCESSORY_ON_CHS
				.equals(inFromUnitRole);
		if (acryRole) {
			return EqUnitRoleEnum.CARRIAGE.equals(inUnitRole) || EqUnitRoleEnum.PRIMARY.equals(inUnitRole) || EqUnitRoleEnum.PAYLOAD
					.equals(inUnitRole);
		} else {
			boolean chsRole = EqUnitRoleEnum.CARRIAGE.equals(inFromUnitRole);
			if (chsRole) {
				return EqUnitRoleEnum.PRIMARY.equals(inUnitRole) || EqUnitRoleEnum.PAYLOAD.equals(inUnitRole);
			} else {
				boolean payloadRole = EqUnitRoleEnum.PAYLOAD.equals(inFromUnitRole);
				if (payloadRole) {
					return EqUnitRoleEnum.PRIMARY.equals(inUnitRole) || EqUnitRoleEnum.CARRIAGE.equals(inUnitRole);
				}
			}
		}
		return false;
	}

	@Override
	public void stripUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The result carries the source unit id and its facility visit key
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();

		// This is the "jump table" that tells us exactly which fields were modified by the user:
		FieldChanges changes = crudOperation.getFieldChanges();
		Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();
		Serializable primaryKey = null;

		// Keys of the selected rows take precedence, and only the first one is used. The primary
		// key field change is required only when no row was selected.
		if (primaryKeys != null && primaryKeys.length > 0) {
			primaryKey = primaryKeys[0];
		} else {
			primaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);
		}

		String note = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STRIP_NOTE, changes);

		Boolean keepGoods = (Boolean) InventoryCargoUtils
				.getOptionalField(InventoryBizMetafield.STRIP_KEEP_GOODS, changes);
		String goodsId = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STRIP_GOODS_ID, changes);
		Map additionalUpdates = (Map) InventoryCargoUtils
				.getOptionalField(ArgoBizMetafield.EVENT_MUTATED_FIELDS, changes);
		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, primaryKey);
		// The id is read before the transload manager runs, so the result names the source unit.
		String unitId = ufv.getPrimaryEqId();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, unitId);
		resultVao.setFieldValue(InventoryField.UFV_GKEY, primaryKey);

		// A missing keep-goods flag counts as false. The null check must come first because
		// comparing to true unboxes the Boolean.
		boolean shouldKeepGoods = (keepGoods != null && keepGoods == true);
		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		tm.stripUnit(ufv, additionalUpdates, shouldKeepGoods, goodsId, note, false, changes);
	}

	@Override
	public void stuffUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The result carries the source unit id and its facility visit key
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);

		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();

		// This is the "jump table" that tells us exactly which fields were modified by the user:
		FieldChanges changes = crudOperation.getFieldChanges();

		Serializable primaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);

		String note = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STRIP_NOTE, changes);
		String goodsId = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STUFF_GOODS_ID, changes);
		Map additionalUpdates = (Map) InventoryCargoUtils
				.getOptionalField(ArgoBizMetafield.EVENT_MUTATED_FIELDS, changes);
		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, primaryKey);
		String unitId = ufv.getPrimaryEqId();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, unitId);
		resultVao.setFieldValue(InventoryField.UFV_GKEY, primaryKey);

		// Goods are kept only when a goods id was supplied. There is no separate keep flag for
		// stuffing.
		boolean shouldKeepGoods = goodsId != null;
		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		UnitFacilityVisit stuffedUfv = tm
				.stuffUnit(ufv, additionalUpdates, shouldKeepGoods, goodsId, note, null, false, changes);
		// This runs after stuffing so that the weight lands on the unit of the stuffed visit
		// rather than the visit loaded from the request.
		updateGrossWt(changes, stuffedUfv);
		//We have stuffed the unit, now lets proceed with departure order assignment.
		assignDepartureOrder(changes, stuffedUfv.getPrimaryKey(), true);
	}

	private void updateGrossWt(final FieldChanges inChanges, final UnitFacilityVisit inStuffedUfv) throws BizViolation {
		FieldChanges ctrWtFcs = new FieldChanges(); // for event record
		Double ctrWtKg = null;
		if (inChanges.hasFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG)) {
			FieldChange fc = (FieldChange) inChanges.getFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG);
			ctrWtKg = (Double) fc.getNewValue();
			// The weight change is moved out of the shared changes into a set of its own. This way
			// the property-update event records only the weight, and later reads of the shared
			// changes no longer see it.
			inChanges.removeFieldChange(fc.getMetafieldId());
			ctrWtFcs.setFieldChange(fc);
		}
		Unit unit = inStuffedUfv.getUfvUnit();
		if (ctrWtKg != null) {
			unit.updateGoodsAndCtrWtKg(ctrWtKg);
			unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, ctrWtFcs, null);
		}
	}

	private void assignDepartureOrder(final FieldChanges inChanges, final Serializable inUfvKey, final boolean inIsUnitStuff)
			throws BizViolation {
		String orderKey =
				(String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING, inChanges);
		// When no export booking was chosen, no departure order is assigned and the stuff still
		// stands.
		if (orderKey == null) {
			return;
		}
		Long orderItemKey = (Long) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.EQO_ITEM, inChanges);
		// The booking key arrives as a string and must be numeric. A value like "1042" becomes
		// 1042L, and a non-numeric value throws NumberFormatException.
		Long orderGkey = new Long(orderKey);
		IArgoEquipmentOrderManager equipOrdMgr =
				(IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
		EqBaseOrder eqo = (EqBaseOrder) _hibernateApi.load(EqBaseOrder.class, orderGkey);
		// Rail orders go through rail assignment, which never receives the stuff flag. Every other
		// subtype goes through export booking assignment and is told whether this came from a
		// stuff.
		if (EquipmentOrderSubTypeEnum.RAIL.equals(eqo.getEqboSubType())) {
			equipOrdMgr
					.assignRailOrderByUfvs(orderGkey, orderItemKey, new Serializable[]{inUfvKey}, Boolean.TRUE);
		} else {
			equipOrdMgr.assignExportBookingByUfvs(orderGkey, orderItemKey, new Serializable[]{inUfvKey}, Boolean.TRUE, inIsUnitStuff);
		}
	}

	@Override
	public void stuffBreakbulk(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The result carries the source unit id and its facility visit key
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		// This is the "jump table" that tells us exactly which fields were modified by the user:
		FieldChanges changes = crudOperation.getFieldChanges();
		Serializable primaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);
		String note = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STRIP_NOTE, changes);
		String emptyId = (String) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.STUFF_EMPTY_ID, changes);
		Map additionalUpdates = (Map) InventoryCargoUtils
				.getOptionalField(ArgoBizMetafield.EVENT_MUTATED_FIELDS, changes);
		UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, primaryKey);
		String unitId = ufv.getPrimaryEqId();
		resultVao.setFieldValue(InventoryBizMetafield.UNIT_TRANSLOAD_FROM_ID, unitId);
		resultVao.setFieldValue(InventoryField.UFV_GKEY, primaryKey);

		TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
		// The empty id is optional and is passed through even when it is null.
		UnitFacilityVisit stuffedUfv = tm.stuffBreakbulk(ufv, additionalUpdates, emptyId, note);
		assignDepartureOrder(changes, stuffedUfv.getPrimaryKey(), true);
	}

	@Override
	public void getUnitBlGoodsBls(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		Serializable ufvKey =
				(Serializable) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId());

		final UnitFacilityVisit visit = (UnitFacilityVisit) HibernateApi.getInstance().get(
				HiberCache.entityName2EntityClass("UnitFacilityVisit"), ufvKey);

		Unit unit = visit.getUfvUnit();
		InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
		Collection allBLs = inventoryCargoMgr.getBlGoodsBls(unit);
		List blVaoList = InventoryCargoUtils.createVosForBlGoodsBls(allBLs);
		inOutResponse.setQueryResult(new QueryResultImpl(blVaoList));
	}

	@Override
	public void getValidBillsOfLadingForUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		Serializable ufvKey =
				(Serializable) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId());

		final UnitFacilityVisit visit = (UnitFacilityVisit) HibernateApi.getInstance().get(
				HiberCache.entityName2EntityClass("UnitFacilityVisit"), ufvKey);

		Unit unit = visit.getUfvUnit();
		InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
		Collection allBLs = inventoryCargoMgr.getValidBillsOfLadingForUnit(unit);
		List blVaoList = InventoryCargoUtils.createVosForBillsOfLading(allBLs);
		inOutResponse.setQueryResult(new QueryResultImpl(blVaoList));
	}

	@Override
	public void assignUnitBillOfLading(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		Serializable ufvKey =
				(Serializable) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId());
		Serializable blKey =
				(Serializable) inRequest.getParameterValue(InventoryBizMetafield.BILL_OF_LADING_GKEY.getFieldId());

		final UnitFacilityVisit visit = (UnitFacilityVisit) HibernateApi.getInstance().get(
				HiberCache.entityName2EntityClass("UnitFacilityVisit"), ufvKey);
		Unit unit = visit.getUfvUnit();

		InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
		if (inventoryCargoMgr != null) {
			inventoryCargoMgr.assignUnitBillOfLading(unit, blKey);
		}
	}

	@Override
	public InventoryCargoManager getInventoryCargoManager() {
		// This throws instead of returning null, so callers can use the manager without checking
		// it.
		InventoryCargoManager icm = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
		if (icm == null) {
			throw BizFailure.create("Internal Error: failed to get Inventory cargo manager ");
		}
		return icm;
	}

	@Override
	public void extractEvents(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		Serializable[] ufvGkeys = (Serializable[]) crudOperation.getPrimaryKeys();

		CrudResult result = new CrudResult(crudOperation.getKey());
		inOutResponse.addCrudResult(result);

		// The CRUD result is added before this check. The check runs before extraction, so no
		// events are extracted while the billing job is running.
		if (isExtractBillingJobRunning()) {
			throw  BizViolation
					.create(InventoryPropertyKeys.BACKGROUND_JOB_ALREADY_RUNNING_EXTRACT_NOT_ALLOWED, null);
		}
		
		UnitEventExtractor uee = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
		int extractCount = uee.extractUnitEvents(ufvGkeys);

		// The first value is the count returned by the extractor and the second is the number of
		// selected visits. For example, 7 extracted from 3 visits gives {7, 3}.
		Object[] parms = {new Long(extractCount), new Long(ufvGkeys.length)};
		inOutResponse.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.UNIT_EXTRACT_SUCCESS, "", parms);

	}

	@Override
	public void calcStatisticMovesPerDay(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");

		Map getParams = inRequest.getParameters();
		BentoNode node = (BentoNode) getParams.get(BiBizMetafield.BENTO_CRITERIA);
		// The criteria node must be present in the parameters, and it must carry the days-ago
		// value.
		int daysAgo = node.getInteger(InventoryBizMetafield.GADGET_MOVES_PER_DAY_DAYS_AGO.getFieldId());
		Map map = stats.calcMovesPerDay(daysAgo);

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}

	@Override
	public void calcStatisticThroughput(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");

		// Throughput always covers the last 20 weeks, whatever the request holds.
		int WEEKS_BACK_20 = 20;
		Map map = stats.calcThroughputPerWeek(WEEKS_BACK_20);

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}

	@Override
	public void calcStatisticUnitsInYardByCategory(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
		Map map = stats.calcUnitsInFacilityByCategory();

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}
	
	@Override
	public void calcStatisticImportDwell(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
		Map map = stats.calcImportDwell();

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}
	
	@Override
	public void calcStatisticFacilityTeus(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		final InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
		final Map map = stats.calcFacilityTeus();

		final ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);
		inOutResponse.setResult(vao);
	}
	
	@Override
	public void calcUnitsOnBoardCarrierByLineLengthCategory(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {

		Long cvdGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
		VisitDetails cvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, cvdGkey);
		// Statistics are keyed by the carrier visit behind the visit details, not by the details
		// key itself.
		Serializable cvGkey = cvd.getCvdCv().getCvGkey();
		InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
		Map lineMap = stats.calcUnitsOnBoardCarrierByLineLengthCategory(cvGkey);

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, lineMap);
		inOutResponse.setResult(vao);
	}


    /**
     * We create and fire a Cluster JObDetail to execute {@link InventoryUnitEventExtractJob}.
     * Accepts Operator information from Userconext and Frequency at which the job shoudl run from configuration engine
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void launchEventBillingExtractJob(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        UserContext userCt = inRequest.getUserContext();
        ScopeCoordinates scope = userCt.getScopeCoordinate();
        int scopeDepth = scope.getDepth();

//Job needs to be triggered on Operator level with Complex
        if (scopeDepth >= ScopeCoordinates.SCOPE_LEVEL_1.intValue()) {
            // The job context keeps only the scope levels 1 and 2 coordinates, so it runs at
            // operator and complex level even when the user is scoped deeper.
            ScopeCoordinates sc = new ScopeCoordinates(new Long[]{(Long) scope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue()),
                    (Long) scope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_2.intValue())});
            UserContext uc = UserContextUtils.createUserContext(userCt.getUserGkey(), userCt.getUserId(), sc);

//Get Current Operator/complex from the user's scope

            Serializable opScope = scope.getScopeLevelCoord(ArgoScope.OPERATOR.intValue());
            Serializable cpxScope = scope.getScopeLevelCoord(ArgoScope.COMPLEX.intValue());
            Operator operator = (Operator) Roastery.getHibernateApi().get(Operator.class, opScope);
            Complex complex = (Complex) Roastery.getHibernateApi().get(Complex.class, cpxScope);

//Create Cluster Job Name from Operator/Complex data
            String jobName = "EventBillingExtract for " + operator.getOprId() + "." + complex.getCpxId();
            String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);

            QuartzJobDetail qj = new QuartzJobDetail(jobName, InventoryUnitEventExtractJob.class);
            long repeatMinutes = InventoryConfig.BILLING_EXTRACT_FREQUENCY_IN_MINUTES.getValue(inRequest.getUserContext());
            // Minutes become milliseconds for the trigger, so 15 minutes gives 900000 ms. The long
            // literal keeps the product in long arithmetic.
            qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(jobName, "DEFAULT", 60000L * repeatMinutes));
            qj.setJobParm("QuartzUserContext", uc);
            qj.setJobParm("Event Billing Extract", jobName);
            qj.setDescription("Running at " + operator.getOprId());

            // The node is checked before fire, so no job starts without an execution node.
            if (StringUtils.isBlank(node)) {
                throw BizViolation.create(InventoryPropertyKeys.BILLING_EVENT_EXTRACT_NODE_NAME_IS_REQUIRED, null);
            }
            qj.setJobClustered(true);
            qj.setExecutionNode(node);
            qj.fire();
        } else {
            // A scope shallower than level 1 cannot name an operator, so the extract is refused.
            throw BizViolation.create(InventoryPropertyKeys.BILLING_EVENT_EXTRACT_OTHER_THAN_OPERATOR_LEVEL, null);
        }
    }


    /**
     * Updates unit level data, including the gross wt source.
     *
     * @throws BizViolation
     */

    @Override
    public void updatePhysicalStatus(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // Only the first CRUD operation of the request is read; any others are ignored.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        FieldChanges applyFcs = new FieldChanges();
        FieldChanges ctrWtFcs = new FieldChanges();

        Double ctrWtKg = null;
        GrossWeightSourceEnum grossWeightSource = null;
        for (Iterator iterator = changes.getIterator(); iterator.hasNext(); ) {
            FieldChange fc = (FieldChange) iterator.next();
            MetafieldId metafieldId = fc.getMetafieldId().getMfidRightMostNode();
            Object priorValue = fc.getPriorValue();
            Object newValue = fc.getNewValue();
            // When the true bills of lading setting is on, the bill of lading number is applied
            // only if it differs from the prior value. When the setting is off, it falls through
            // to the final branch and is applied unconditionally.
            if (metafieldId != null && InventoryBizMetafield.BILL_OF_LADING_NBR.equals(metafieldId) && InventoryConfig.TRUE_BILLS_OF_LADING.isOn(inRequest.getUserContext())) {
                if (!Objects.equals(priorValue, newValue)) {
                    applyFcs.setFieldChange(fc);
                }

            } else if (InventoryField.UNIT_GOODS_AND_CTR_WT_KG.equals(metafieldId)) {
                // The container weight is taken out of the generic changes and applied per unit
                // below through updateGoodsAndCtrWtKg, with the gross weight source forced to
                // USER.
                ctrWtKg = (Double) fc.getNewValue();
                Double oldCtrWt = (Double) fc.getPriorValue();
                changes.removeFieldChange(metafieldId);
                Double convertedOldCtrWt = null;
                Double convertedNewCtrWt = null;

                // The kilogram values are converted to the user's measurement unit only for the
                // recorded event. If no unit is found, ctrWtFcs stays empty, but the weight is
                // still applied below.
                MeasurementUnit userUnitEnum = UnitUtils.getMeasuredUnit((null != metafieldId) ? metafieldId : null);
                if (null != userUnitEnum) {
                    if (null != ctrWtKg) {
                        convertedNewCtrWt = com.talbero.framework.util.unit.UnitUtils.convertTo(ctrWtKg, MassUnitEnum.KILOGRAMS, userUnitEnum);
                    }
                    if (null != oldCtrWt) {
                        convertedOldCtrWt = com.talbero.framework.util.unit.UnitUtils.convertTo(oldCtrWt, MassUnitEnum.KILOGRAMS, userUnitEnum);
                    }
                    ctrWtFcs.setFieldChange(fc.getMetafieldId(), convertedOldCtrWt, convertedNewCtrWt);
                    ctrWtFcs.setFieldChange(InventoryField.UNIT_GROSS_WEIGHT_SOURCE, GrossWeightSourceEnum.USER);
                }

            } else {
                applyFcs.setFieldChange(fc);
            }


        }

        for (int i = 0; i < primaryKeys.length; i++) {
            Serializable ufvGkey = primaryKeys[i];
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            FieldChanges fcs = new FieldChanges();
            for (Iterator iterator = applyFcs.getIterator(); iterator.hasNext(); ) {
                FieldChange fc = (FieldChange) iterator.next();
                MetafieldId metafieldId = fc.getMetafieldId();
                // The prior value is read from the visit before applyFieldChanges runs at the next
                // step, so this loop must stay ahead of it or the recorded prior values would
                // equal the new ones.
                FieldChange recordedFc = new FieldChange(metafieldId, ufv.getFieldValue(metafieldId), fc.getNewValue());
                fcs.setFieldChange(recordedFc);
            }
            ufv.applyFieldChanges(applyFcs);
            Unit unit = ufv.getUfvUnit();
            LOGGER.info("Updating physical status for unit " + unit);

            boolean isGrossWtAlreadyValidated = false;
            // A change of equipment type moves reefer power: reefer to non-reefer clears the power
            // requirement, and non-reefer to reefer sets it unless the unit is empty (MTY). Reefer
            // to reefer or non-reefer to non-reefer leaves it unchanged.
            if (fcs.hasFieldChange(UnitField.UFV_EQUIP_TYPE)) {
                boolean isOldETReefer = false;
                boolean isNewETReefer = false;
                Long unitOldEqTypeGkey = (Long) fcs.getFieldChange(UnitField.UFV_EQUIP_TYPE).getPriorValue();
                EquipType oldEquipType = EquipType.hydrate(unitOldEqTypeGkey);
                Long unitEqTypeGkey = (Long) fcs.getFieldChange(UnitField.UFV_EQUIP_TYPE).getNewValue();
                EquipType equipType = EquipType.hydrate(unitEqTypeGkey);
                isOldETReefer = !oldEquipType.getEqtypRfrType().getKey().equalsIgnoreCase(EquipRfrTypeEnum.NON_RFR.getKey());
                isNewETReefer = !equipType.getEqtypRfrType().getKey().equalsIgnoreCase(EquipRfrTypeEnum.NON_RFR.getKey());
                if (isOldETReefer && !isNewETReefer) {
                    unit.updateRequiresPower(false);
                } else if (!isOldETReefer && isNewETReefer && !FreightKindEnum.MTY.equals(unit.getUnitFreightKind())) {
                    unit.updateRequiresPower(true);
                }
                if (equipType != null) {
                    Equipment equipment = unit.getPrimaryEq();
                    if (equipment != null) {
                        equipment.updateEqTareWtKg(equipType.getTareWeightKg());
                    }
                }
                validateGrossWeight(unit, ctrWtKg);
                // The equipment type is dropped here so the physical update event below does not
                // list it.
                fcs.removeFieldChange(UnitField.UFV_EQUIP_TYPE);
                // The flag stops a second gross weight check when the freight kind changed in the
                // same request.
                isGrossWtAlreadyValidated = true;
            }
            if (!isGrossWtAlreadyValidated && (fcs.hasFieldChange(UnitField.UFV_FREIGHT_KIND))) {
                validateGrossWeight(unit, ctrWtKg);
            }
            if (ctrWtKg != null) {
                unit.updateGoodsAndCtrWtKg(ctrWtKg);
                unit.updateGrossWeightSource(GrossWeightSourceEnum.USER);
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, ctrWtFcs, null);
            }
            // The yard-measured weight is kept out of the physical update event.
            if (fcs.hasFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED)) {
                fcs.removeFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_YARD_MEASURED);
            }
            // No update event is recorded when nothing is left to report.
            if (fcs.getIterator().hasNext()) {
                InventoryCargoUtils.recordUnitUpdateEvent(unit, "Physical details updates", fcs);
            }
            // This tests the original request changes, not fcs. It marks the primary equipment's
            // data source as user-local when the primary equipment type was edited.
            if (changes.hasFieldChange(UnitField.UNIT_PRIMARY_EQTYPE)) {
                UnitEquipment ue = unit.getUnitPrimaryUe();
                Equipment eq = ue == null ? null : ue.getUeEquipment();
                if (eq != null) {
                    eq.updateDataSource(DataSourceEnum.USER_LCL);
                }
            }
            // Denormalized fields are refreshed last, after every update to the unit in this pass.
            unit.updateDenormalizedFields();
        }

    }

    /**
     * Updates for Unit's SPARCS details at ufv level.
     */
    @Override
    public void updateSparcsDetails(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        // A null or empty change set leaves the visits untouched.
        if ((changes == null) || (changes.getFieldChangeCount() <= 0)) return;

        FieldChanges ufvAuditChanges = null;
        // Only the audit fields go into the event. The event is skipped when none of them changed,
        // while all changes are still applied to every visit.
        for (MetafieldId fieldId : UnitField.UFV_AUDIT_FIELDS) {
            if (changes.hasFieldChange(fieldId)) {
                if (ufvAuditChanges == null) {
                    ufvAuditChanges = new FieldChanges();
                }
                ufvAuditChanges.setFieldChange(changes.getFieldChange(fieldId));
            }
        }
        // The note is built once and shared by the events of all selected visits.
        String notes = UnitEquipment.getMessage(InventoryPropertyKeys.SPARCS_DETAILS_UPDATED, null);
        Serializable[] ufvPrimaryKeys = (Serializable[]) crud.getPrimaryKeys();
        for (Serializable ufvGkey : ufvPrimaryKeys) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            ufv.applyFieldChanges(changes);
            Unit unit = ufv.getUfvUnit();
            if (ufvAuditChanges != null) {
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, ufvAuditChanges, notes);
            }
        }
    }

    /**
     * Update the Verified Gross weight and VGM entity of the selected units
     *
     * @throws BizViolation
     */

    @Override
    public void updateVGMWeight(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        FieldChanges applyFcs = new FieldChanges();
        FieldChanges vgmWtFcs = new FieldChanges();

        Double ctrVgmWt = null;
        String vgmEntity = null;

        for (Iterator iterator = changes.getIterator(); iterator.hasNext(); ) {
            FieldChange fc = (FieldChange) iterator.next();
            MetafieldId mc = fc.getMetafieldId().getMfidRightMostNode();
            // The verified gross weight and the VGM entity are set on the unit through their own
            // update methods rather than applied as generic visit changes.
            if (InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS.equals(mc)) {
                ctrVgmWt = (Double) fc.getNewValue();
                changes.removeFieldChange(mc);
                vgmWtFcs.setFieldChange(fc);

            } else if (UnitField.UNIT_VGM_ENTITY.equals(mc)) {
                vgmEntity = (String) fc.getNewValue();
                changes.removeFieldChange(mc);
                vgmWtFcs.setFieldChange(fc);
            } else {
                applyFcs.setFieldChange(fc);
            }
        }

        for (int i = 0; i < primaryKeys.length; i++) {
            Serializable ufvGkey = primaryKeys[i];
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            ufv.applyFieldChanges(applyFcs);
            Unit unit = ufv.getUfvUnit();

            // The verified date is set to now whenever the weight field is present, even if its
            // new value is null.
            if (vgmWtFcs.hasFieldChange(UnitField.UFV_UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS)) {
                unit.updateVerifiedGrossMassWtKg(ctrVgmWt);
                unit.updateVgmVerifiedDate(ArgoUtils.timeNow());
            }
            if (vgmWtFcs.hasFieldChange(UnitField.UFV_UNIT_VGM_ENTITY)) {
                unit.updateVerifiedEntity(vgmEntity);
            }

            // The event lists only the generically applied fields, not the VGM weight or entity.
            if (applyFcs.getFieldChangeCount() > 0) {
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, applyFcs, null);
            }
        }
    }

    /**
     * Method for Unit.updateGrossWeightSource
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void updateGrossWeightSource(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        FieldChanges applyFcs = new FieldChanges();
        GrossWeightSourceEnum ctrGrossWeightSource = null;
        // Only the gross weight source is taken from the request; any other field is ignored.
        for (Iterator iterator = changes.getIterator(); iterator.hasNext(); ) {
            FieldChange fc = (FieldChange) iterator.next();
            MetafieldId mc = fc.getMetafieldId().getMfidRightMostNode();
            Object priorValue = fc.getPriorValue();
            Object newValue = fc.getNewValue();
            if (InventoryField.UNIT_GROSS_WEIGHT_SOURCE.equals(mc)) {
                ctrGrossWeightSource = (GrossWeightSourceEnum) fc.getNewValue();
                changes.removeFieldChange(mc);
                applyFcs.setFieldChange(fc);
            }
        }
        for (int i = 0; i < primaryKeys.length; i++) {
            Serializable ufvGkey = primaryKeys[i];
            UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
            FieldChanges fcs = new FieldChanges();
            for (Iterator iterator = applyFcs.getIterator(); iterator.hasNext(); ) {
                FieldChange fc = (FieldChange) iterator.next();
                MetafieldId metafieldId = fc.getMetafieldId();
                FieldChange recordedFc = new FieldChange(metafieldId, ufv.getFieldValue(metafieldId), fc.getNewValue());
                fcs.setFieldChange(recordedFc);
            }
            Unit unit = ufv.getUfvUnit();
            // A null new source changes nothing and records no event. The recorded event carries
            // the prior values sent in the request.
            if (ctrGrossWeightSource != null) {
                unit.updateGrossWeightSource(ctrGrossWeightSource);
                unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, applyFcs, null);
            }
        }

    }

    /**
     * Returns the gkey of the unit's newest visit at the thread's facility, or null if the unit
     * has no visit there.
     */
    @Override
    public void getUfvForFacility(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable unitGkey = (Serializable) inRequest.getParameterValue(InventoryField.UNIT_GKEY.getFieldId());
        Facility fcy = ContextHelper.getThreadFacility();
        Unit unit = Unit.hydrate(unitGkey);
        UnitFacilityVisit ufv = unit.getUfvForFacilityNewest(fcy);
        Serializable ufvGkey = ufv == null ? null : ufv.getUfvGkey();
        inOutResponse.setReturnValue(ufvGkey);
    }


    /**
     * Method to create Hazards entity for a unit.
     *
     * @param inRequest
     * @param inOutResponse
     */
    @Override
    public void createHazardsForUnit(BizRequest inRequest, BizResponse inOutResponse) {
        // Attaches a newly created Hazards entity to the unit.
        Serializable unitGkey = (Serializable) inRequest.getParameterValue(InventoryField.UNIT_GKEY.getFieldId());
        Unit unit = Unit.hydrate(unitGkey);
        Hazards hazards = Hazards.createHazardsEntity();
        unit.attachHazards(hazards);
    }

    /**
     * Find a bill of lading by number, line operator and carrier visit.
     *
     * @param inBlNbr
     * @param inLineOp
     * @param inCv
     * @return
     * @throws BizViolation
     */
    @Override
    public IBillOfLading findBillOfLading(String inBlNbr, ScopedBizUnit inLineOp, CarrierVisit inCv) throws BizViolation {
        // The cargo manager is obtained through the "inventoryFacade" bean.
        InventoryCargoManager cargoManager = ((InventoryFacade) Roastery.getBean("inventoryFacade")).getInventoryCargoManager();
        return cargoManager.findBillOfLading(inBlNbr, inLineOp, inCv);
    }


    @Override
    public void findBillOfLadingGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        IBillOfLading bl = null;
        ScopedBizUnit lineOp = null;
        String blNbr = (String) inRequest.getParameterValue(InventoryBizMetafield.BILL_OF_LADING_NBR.getFieldId());
        Serializable ufvGkey = (Serializable) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEY.getFieldId());
        String lineOperator = (String) inRequest.getParameterValue(InventoryBizMetafield.BILL_OF_LADING_LINE_OPERATOR_ID.getFieldId());
        if (blNbr == null) {
            throw BizFailure.create("null blNbr");
        }
        if (ufvGkey == null) {
            throw BizFailure.create("null ufvGkey");
        }
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        if (ufv == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "UnitFacilityVisit", ufvGkey);
        }
        // A bill of lading number ending in "+" skips every lookup, so the returned gkey is null.
        if (!blNbr.endsWith("+")) {
            if (lineOperator != null) {
                lineOp = LineOperator.findLineOperatorById(lineOperator);
            }
            // A line operator id that is absent or not found falls back to the unit's line
            // operator.
            lineOp = lineOp != null ? lineOp : ufv.getUfvUnit().getUnitLineOperator();
            bl = findBillOfLading(blNbr, lineOp, ufv.getUfvUnit().getCvForBillOfLading());
            // If no bill of lading matches, the first goods bill of lading of the unit is used. A
            // BizViolation there is only logged and leaves the result null.
            if (bl == null) {
                InventoryCargoManager inventoryCargoMgr = (InventoryCargoManager) Roastery.getBean("inventoryCargoManager");
                try {
                    Collection billOfLadings = inventoryCargoMgr.getBlsForGoodsBl(ufv.getUfvUnit());
                    bl = (billOfLadings == null || billOfLadings.isEmpty()) ? null : (IBillOfLading) billOfLadings.iterator().next();
                } catch (BizViolation inBv) {
                    LOGGER.warn("BillOfLading not found for unit " + ufv.getUfvUnit().getUnitId() + blNbr);
                }
            }
        }
        // The response holds the bill of lading gkey, or null when none was found.
        inOutResponse.setReturnValue(bl == null ? null : bl.getGkey());
    }

	// Used during Equipment Ufv Edit search screen. Gets more information about the equipment and uses it to populate
	// some of the fields on the screen.
	@Override
	public void getEquipmentProperties(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// We're using a value object that will never get persisted to copy the safe weight and tare weight
		// Find existing equipment by equipment class and equipment id.
		EquipClassEnum eqClass = (EquipClassEnum) inRequest.getParameterValue(ArgoRefField.EQ_CLASS.getFieldId());
		String eqIdFull = (String) inRequest.getParameterValue(ArgoRefField.EQ_ID_FULL.getFieldId());
		// The check-digit result is computed before the lookup so both branches report it, even
		// when no equipment exists.
		boolean valid = Equipment.isCheckDigitCorrect(eqClass,eqIdFull);
        Equipment eq = null;
        if (eqClass != null && EquipClassEnum.ACCESSORY.equals(eqClass)) {
            eq = Accessory.findAccessory(eqIdFull);
        } else {
            eq = Equipment.findEquipment(eqIdFull);
        }
		// A unit found under a different class than the requested one is reported as nonexistent,
		// the same as a failed lookup. A null class skips this check and accepts any match.
		if (eq == null || (eqClass != null && !eqClass.equals(eq.getEqClass())))
		{
			// equipment nonexistent
			ValueObject vao = new ValueObject(null);
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_EXISTING_EQ_ID_FULL, null);
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID, valid);
			inOutResponse.setResult(vao);
		}
		else
		{
			// equipment exists: use it
			MetafieldIdList fields = new MetafieldIdList();
			fields.add(ArgoRefField.EQ_EQUIP_TYPE);
			fields.add(ArgoRefField.EQ_TARE_WEIGHT_KG);
			fields.add(ArgoRefField.EQ_SAFE_WEIGHT_KG);
			ValueObject vao = eq.getValueObject(fields);
			// If no equipment type, don't propagate eq type data
			EquipType et = eq.getEqEquipType();
			// An unknown equipment type is cleared so the screen does not inherit placeholder type
			// data. Otherwise the type's own tare is sent alongside the equipment tare.
			if (et == null || et.isUnknownType()) {
				vao.setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, null);
			}
			else {
				vao.setFieldValue(ArgoRefField.EQTYP_TARE_WEIGHT_KG, et.getTareWeightKg());
			}
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_EXISTING_EQ_ID_FULL, eq.getEqIdFull());
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID, valid);
			// The client is told whether check-digit correction is on, so it can act on an invalid
			// id.
			vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_CHECK_DIGIT_CORRECTION_ON,
							  ArgoConfig.CHECK_DIGIT_CORRECTION.isOn(ContextHelper.getThreadUserContext()));


			Long ownerGkey = null;
			String ownerId = null;
			Long operatorGkey = null;
			String operatorId = null;
			// Owner and operator come from the equipment state of the thread operator. With no
			// state, or no owner or operator, the four fields are sent as null.
			EquipmentState eqs = EquipmentState.findEquipmentState(eq,ContextHelper.getThreadOperator());
			if(eqs != null)
			{
				ScopedBizUnit bzu = eqs.getEqsEqOwner();
				if(bzu != null)
				{
					ownerGkey = bzu.getBzuGkey();
					ownerId = bzu.getBzuId();
				}

				bzu = eqs.getEqsEqOperator();
				if(bzu != null)
				{
					operatorGkey = bzu.getBzuGkey();
					operatorId = bzu.getBzuId();
				}
			}

			vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, ownerGkey);
			vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER_ID, ownerId);

			vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, operatorGkey);
			vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR_ID, operatorId);

			inOutResponse.setResult(vao);
		}
	}

	@Override
	public void cloneTbdUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		LOGGER.info("cloneTbdUnit: inRequest = " + inRequest);
		// Only the first CRUD operation in the request is read, and only its first primary key is
		// cloned.
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();
		TbdUnit tbdUnit = TbdUnit.hydrate(primaryKeys[0]);
		// The lock check runs before any copy is made, so a locked outbound visit rejects the
		// whole request.
		validateVesselLock(tbdUnit.getTbduObCv());

		FieldChanges fieldChanges = crudOperation.getFieldChanges();
		if (fieldChanges.hasFieldChange(InventoryBizMetafield.TBD_UNIT_CLONE_COUNT)) {
			long copyCount = (Long) fieldChanges.getFieldChange(InventoryBizMetafield.TBD_UNIT_CLONE_COUNT).getNewValue();
			// The count must be between 1 and 1000 inclusive. It is checked before any clone is
			// made, so a bad count leaves nothing half-cloned.
			if (copyCount < 1 || copyCount > 1000) {
				throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_INVALID_NUMBER_OF_COPIES_MESSAGE, null, null);
			}
			for (int i = 0; i < copyCount; i++) {
				tbdUnit.cloneTbdUnit();
			}
		}
	}

	private static void validateVesselLock(@NotNull CarrierVisit inCv) throws BizViolation {
		inCv.validateCvLocked();
	}

    @Override
    public void createTbdUnits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crudOperation.getFieldChanges();
        Long copyCount = (Long)InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryBizMetafield.TBD_UNIT_CLONE_COUNT);
        Serializable lineGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_LINE_OPERATOR);
        // Each reference stays null when its field was not changed, and the manager receives that
        // null.
        ScopedBizUnit lineOp = (lineGkey != null) ? (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, lineGkey) : null;
        Serializable eqGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_EQUIP_TYPE);
        EquipType eqType = (eqGkey != null) ? (EquipType) HibernateApi.getInstance().get(EquipType.class,eqGkey) : null;
        Serializable carrierGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_OB_CV);
        CarrierVisit carrier = (carrierGkey != null) ? (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class,carrierGkey) : null;
        if(carrier != null) {
            // The lock can be checked only when an outbound visit was given; units with no carrier
            // skip it.
            validateVesselLock(carrier);
        }
        Serializable portGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_P_O_D1);
        RoutingPoint port =  (portGkey != null) ? (RoutingPoint) HibernateApi.getInstance().get(RoutingPoint.class, portGkey) : null;
        String serialRanges = (String) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_SERIAL_RANGES);
        RestowTypeEnum restowTypeEnum = null;
        if(fieldChanges.hasFieldChange(InventoryField.TBDU_RESTOW_TYPE)) {
            restowTypeEnum = (RestowTypeEnum)InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_RESTOW_TYPE);
        }
        UnitCategoryEnum tbdUnitCategory = (UnitCategoryEnum) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_CATEGORY);
        String yardPosition = (String) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_YARD_POSITION);
        FieldChanges tbdFieldChanges  = new FieldChanges();
        // Flex field values are collected here and applied after creation, because the manager
        // call does not take them.
        for(MetafieldId tbdFlexFiedlId : UnitField.TBDU_FLEX_FIELDS) {
            if(fieldChanges.hasFieldChange(tbdFlexFiedlId)) {
                tbdFieldChanges.setFieldChange (fieldChanges.getFieldChange(tbdFlexFiedlId));
            }
        }
        // The grade change is copied whether or not the request set it.
        tbdFieldChanges.setFieldChange(fieldChanges.getFieldChange(InventoryField.TBDU_GRADE_I_D));
        List<TbdUnit> tbdUnits =  getMngr().createTbdUnits(ContextHelper.getThreadFacility(),copyCount,carrier,eqType,
                lineOp,port,tbdUnitCategory,serialRanges,yardPosition,restowTypeEnum);
        for(TbdUnit tbdUnit : tbdUnits) {
            tbdUnit.applyFieldChanges(tbdFieldChanges);
        }

    }

    @Override
    public void updateTbdUnits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crudOperation.getFieldChanges();
        // The lock is validated once for the new outbound visit, before any unit is touched.
        VesselUtils.validateCvLocked(fieldChanges, InventoryField.TBDU_OB_CV);
        Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();
        for(Serializable tbdUnitGkey : primaryKeys) {
            FieldChanges tbdUnitfieldChanges = new FieldChanges();
            TbdUnit tbdUnit = TbdUnit.hydrate(tbdUnitGkey);
            // The equipment type comes from the shared changes, so the lookup gives the same
            // result for every key.
            Serializable eqGkey = (Serializable) InventoryCargoUtils.getFieldChangeNewValue(fieldChanges,InventoryField.TBDU_EQUIP_TYPE);
            EquipType eqType = (eqGkey != null) ? (EquipType) HibernateApi.getInstance().get(EquipType.class,eqGkey) : null;
            if(eqType != null) {
                Double tareWt = eqType.getEqtypTareWeightKg();
                if(tareWt != null) {
                    // A type with a known tare seeds the goods-and-container weight with that
                    // tare.
                    tbdUnitfieldChanges.setFieldChange(InventoryField.TBDU_GOODS_AND_CTR_WT_KG,tareWt);
                }
            }
            // The weight change is merged into the shared request changes, and that full set is
            // applied to each unit.
            fieldChanges.addFieldChanges(tbdUnitfieldChanges);
            tbdUnit.applyFieldChanges(fieldChanges);
        }
    }

	// Looks up the most interesting ufv gkeys for the given equipment or break-bulk unit ids.
	@Override
	public void findUfvKeysForEqIds(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String[] tokens = (String[]) inRequest.getParameterValue(UnitField.UNIT_ID.getFieldId());
		Serializable ufvGkey;
		List foundUfvGkeys = new ArrayList();
		// The loop below dereferences tokens, so callers must always pass an array.
		assert (tokens != null);


        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            Equipment eq = Equipment.findEquipment(token);
            ufvGkey = null;
            // A token with no equipment record is tried as a break-bulk unit id. If that also
            // finds nothing, the token is skipped with no message.
            if (eq == null) {
                ufvGkey = findBreakBulkUnitIfAny(token);
                if (ufvGkey == null) {
                    continue;
                }
                foundUfvGkeys.add(ufvGkey);
            }
            // This is reached with a null key only when equipment was found, so the equipment path
            // never runs for break-bulk hits.
            if (ufvGkey == null) {
                findInterestedUfvUnitIfAny(foundUfvGkeys, eq);
            }
        }

        // Keys come back in token order. Repeated tokens yield repeated keys, since nothing
        // removes duplicates.
        inOutResponse.setReturnValue(foundUfvGkeys.toArray(new Serializable[foundUfvGkeys.size()]));
    }


    /**
     * Facility scope takes precedence over complex scope. With neither set, no break-bulk match is
     * possible.
     */
    private Serializable findBreakBulkUnitIfAny(String inToken) {
        if (ContextHelper.getThreadFacility() != null) {
            return getFndr().findMostInterestingBreakBulkUfv(ContextHelper.getThreadFacility(), inToken);
        } else if (ContextHelper.getThreadComplex() != null) {
            return getFndr().findMostInterestingBreakBulkUnit(ContextHelper.getThreadComplex(), inToken);
        } else {
            return null;
        }
    }


    /**
     * At a facility at most one key is added per equipment. At complex scope every visit of the
     * chosen unit is added, and with neither scope nothing is added.
     */
    private void findInterestedUfvUnitIfAny(List inFoundUfvGkeys, Equipment inEq) {
        if (ContextHelper.getThreadFacility() != null) {
            Serializable ufvGkey = getFndr().findMostInterestingUfvGkeyUsingEq(ContextHelper.getThreadFacility(), inEq);
            if (ufvGkey != null) {
                inFoundUfvGkeys.add(ufvGkey);
            }
        } else if (ContextHelper.getThreadComplex() != null) {
            Serializable[] ufvGkeys = getFndr().findAllUfvOfMostInterstingUnit(ContextHelper.getThreadComplex(),
                inEq);
            Collections.addAll(inFoundUfvGkeys, ufvGkeys);
        }
    }


    /**
     * Counts the units on board an archived carrier visit, grouped by line and length category.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void calcArchivedUnitsOnBoardCarrierByLineLengthCategory(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {
        Long arCvdGkey = (Long) inRequest.getParameterValue(ArgoArchiveField.AR_CVD_GKEY.getFieldId());
        ArchiveVisitDetails arCvd = (ArchiveVisitDetails) HibernateApi.getInstance().get(ArchiveVisitDetails.class, arCvdGkey);
        // The statistics are keyed by the archived visit's carrier visit gkey, not by the archive
        // details gkey.
        Serializable arCvGkey = arCvd.getArCvdCvGkey();
        InventoryStatistics stats = (InventoryStatistics) Roastery.getBean("inventoryStatistics");
        Map lineMap = stats.calcArchivedUnitsOnBoardCarrierByLineLengthCategory(arCvGkey);
        ValueObject vao = new ValueObject("");
        vao.setFieldValue(ArgoBizMetafield.STATISTIC, lineMap);
        inOutResponse.setResult(vao);
    }

	// Derives the unit category from the POL, POD and inbound carrier visit.
	@Override
	public void getDerivedUnitCategory(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long pol = (Long) inRequest.getParameterValue(UnitField.UNIT_RTG_POL.toString());
		Long pod = (Long) inRequest.getParameterValue(UnitField.UNIT_RTG_POD1.toString());
		Long carrierVisist = (Long) inRequest.getParameterValue(InventoryBizMetafield
				.UNIT_INBOUND_VESSEL.toString());
		VisitDetails vvd = null;
		if (carrierVisist != null) {
			vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, carrierVisist);
		}
		RoutingPoint rtgPOL = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, pol);
		RoutingPoint rtgPOD = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, pod);

		UnitCategoryEnum category = null;

		// The category stays null unless both routing points are available. The inbound visit is
		// optional and passed as null when absent.
		if (rtgPOD != null && rtgPOL != null) {
			CarrierVisit cv = null;
			if (vvd != null) {
				cv = vvd.getCvdCv();
			}
			// The thread facility's routing point is the local port for the derivation, so a
			// facility must be set on the thread.
			category = getMngr().deriveUnitCategory(rtgPOL
					, rtgPOD
					, ContextHelper.getThreadFacility().getFcyRoutingPoint()
					, null
					, cv);
		}

		ValueObject vao = new ValueObject("Unit");
		vao.setFieldValue(InventoryField.UNIT_CATEGORY, category);
		inOutResponse.setResult(vao);
	}

	/**
	 * inRequest does not have any parameters. We return the list of ufv gkeys of the user's my list
	 * in inOutResponse.setReturnValue(Object).
	 * @param inRequest
	 * @param inOutResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	public void getMyListUfvKeys(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Null filters return every stored key for the current user's UFV key set.
		Serializable[] existingKeys = UserKeySet.getKeys(null, null, UnitFacilityVisit.class.getSimpleName(), null);
		inOutResponse.setReturnValue(existingKeys);
	}

	private static Serializable[] preenDeadKeys(Serializable[] inExistingKeys) {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		dq.addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, inExistingKeys));
		Serializable[] goodKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
		return goodKeys;
	}

	@Override
	public void updateMyListUfvKeys(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Boolean adding = (Boolean) inRequest.getParameterValue("ADDING");
		Serializable[] changedKeysRaw = (Serializable[]) inRequest.getParameterValue("KEYS");


        // Only keys inside the horizon reach the list mutator. Keys outside it are reported, never
        // added.
        Serializable[] finalKeys = getFndr().findUfvGkeysWithinHorizon(changedKeysRaw);
        // warn about keys that fall outside the horizon and are therefore not added
        if (changedKeysRaw != null && finalKeys != null && finalKeys.length < changedKeysRaw.length) {
            List providedKeys = new ArrayList();
            List horizonUfvKeys = new ArrayList();
            Collections.addAll(providedKeys, changedKeysRaw);
            Collections.addAll(horizonUfvKeys, finalKeys);
            // The difference is taken by key equality. For example, with 120 keys sent and 100
            // inside the horizon, the 20 left here are the ones reported.
            providedKeys.removeAll(horizonUfvKeys);
            if (!providedKeys.isEmpty()) {
                String msgString = "";
                // Unit ids are looked up and listed only for up to 49 missed keys. At 50 or more,
                // a fixed text is shown instead of querying every id.
                if (providedKeys.size() < 50) {
                    List idMissedList = getFndr().findUnitIdList(providedKeys);
                    msgString = ArgoUtils.createStringFromSetValues(idMissedList, ",");
                } else {
                    msgString = "More Than 50 ";
                }

                inOutResponse.appendMessage(MessageLevel.WARNING, InventoryPropertyKeys.MY_LIST_NOT_ADDED,
                    null, new String[]{msgString});
            }
        }
        MyUnitListMutator myUnitListMutator = new MyUnitListMutator(adding, finalKeys);
        myUnitListMutator.updateMyList();
        // The return value tells the caller whether the mutator preened the list, not whether any
        // key changed.
        inOutResponse.setReturnValue(myUnitListMutator.isPreening());
	}

    @Override
    public void cancelAdvisedUfv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        UnitFacilityVisit[] ufvs = InventoryCargoUtils.extractUfvList(crudOperation);

        for (int i = 0; i < ufvs.length; i++) {
            UnitFacilityVisit ufv = ufvs[i];
            Unit unit = ufv.getUfvUnit();
            Long ufvGkey= ufv.getUfvGkey();
            // Any transit state past S20_INBOUND means the unit has moved beyond advice, so the
            // whole request fails on the first such visit.
            if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
                IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
                // The action name is always translated in English, whatever the user's locale.
                MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(Locale.ENGLISH);
                String actionName = messageTranslator.getMessage(InventoryPropertyKeys.UNIT_CANCEL_ADVISED);
                throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, unit.getUnitId(), actionName);
            }
            //With carrier visibility propagation on, advised units that are inbound or propagated downstream may not be cancelled
            if (CarrierVisibilitySetting.shouldPropagate() && ufv.getUfvVisitState().equals(UnitVisitStateEnum.ADVISED)
                    && (ufv.getUfvTransitState() == UfvTransitStateEnum.S20_INBOUND
                    || (ufv.getUfvTransitState() == UfvTransitStateEnum.S10_ADVISED && hasUfvInDownStreamPropagation(ufv)))) {
                IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
                MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(Locale.ENGLISH);
                String actionName = messageTranslator.getMessage(InventoryPropertyKeys.UNIT_CANCEL_ADVISED);
                throw BizViolation.create(InventoryPropertyKeys.UNITS_NOT_ALLOWED_FOR_CANCEL_PREADVISED, null, unit.getUnitId(), actionName);
            }


			// Invoiced events block the cancel only when a billing service is configured.
			// Otherwise they are removed with a warning so the visit can still go.
			if (hasAnyInvoicedEvents(ufvGkey)) {
				// A billing URL made only of spaces counts as unset because of the trim, so
				// invoiced events are then deleted rather than blocking the cancel.
				if (!ArgoConfig.N4_WS_BILLING_URL.getSetting(UserContext.getThreadUserContext()).trim().isEmpty()) {
					throw BizViolation.create(InventoryPropertyKeys.BILLING_EVENT_CANNOT_DELETE_INVOICED, null, unit.getUnitId());
				} else {
					LOGGER.warn("Cancel Preadvise (Action) - deleted INVOICED CUE events related to " + ufv.getUfvUnit());
					deleteInvoicedCUEs(ufvGkey);
				}
			}

			deleteQueuedCancelledCUEs(ufvGkey);

			// Flushing here writes the event deletions to the session before the visit or unit
			// itself is removed.
			HibernateApi.getInstance().flush();

            //if this is the unit's only ufv, then delete the unit as well
            if (unit.getUnitUfvSet().size() == 1) {
                getMngr().purgeUnit(unit);
            } else {
                unit.deleteUfv(ufv);
            }
        }
    }


	// True only for a unit last seen at a vessel position whose inbound visit is in a visit
	// rotation but is not the first visit of that rotation.
	private boolean hasUfvInDownStreamPropagation(UnitFacilityVisit inUfv) {
		CarrierVisit ibCv = inUfv.getInboundCarrierVisit();
		return	inUfv.getUfvLastKnownPosition().isVesselPosition() && (ibCv != null) && ibCv.isInVisitRotation() && !ibCv.isFirstInVisitRotation();
	}

	// Deletes every chargeable event of the visit that is still QUEUED or CANCELLED. Events in any
	// other status stay.
	public void deleteQueuedCancelledCUEs(Long inUfvGkey) {
		List<ChargeableUnitEvent> cues = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(inUfvGkey, new String[]{"QUEUED", "CANCELLED"});
		for (ChargeableUnitEvent cue : cues) {
			HibernateApi.getInstance().delete(cue);
		}
	}

	// Deletes the visit's DRAFT, PARTIAL and INVOICED chargeable events, the same status set that
	// hasAnyInvoicedEvents tests.
	public void deleteInvoicedCUEs(Long inUfvGkey) {
		List<ChargeableUnitEvent> cues = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(inUfvGkey, new String[]{"DRAFT", "PARTIAL", "INVOICED"});
		for (ChargeableUnitEvent invCue : cues) {
			HibernateApi.getInstance().delete(invCue);
		}
	}


	// True when the visit has at least one DRAFT, PARTIAL or INVOICED chargeable event.
	private static boolean hasAnyInvoicedEvents(Long inUfvGkey) {
		List invoicedEvents = UnitEventExtractManager.findChargeableEventsForUfvAndStatuses(inUfvGkey, new String[]{"DRAFT", "PARTIAL", "INVOICED"});
		return !invoicedEvents.isEmpty();
	}

	@Override
	public void importDeliveryOrderAssign(BizRequest	inRequest,
										  BizResponse	inOutResponse
	) throws BizViolation {
		String unitId = (String)inRequest.getParameterValue(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString());
		Serializable idoGkey = inRequest.getParameterValue(InventoryField.IDO_GKEY.getFieldId());
		Serializable trkcGkey = inRequest.getParameterValue(InventoryBizMetafield.UNIT_RTG_TRUCKING_COMPANY.getFieldId());
		Serializable eqTypeGkey = inRequest.getParameterValue(UnitField.UNIT_PRIMARY_EQTYPE.toString());
		Date expiryDate = (Date)inRequest.getParameterValue(InventoryField.UNIT_IMPORT_DELIVERY_ORDER_EXPIRY_DATE.getFieldId());
		InventoryCargoManager inventoryCargoMgr = getInventoryCargoManager();
		inventoryCargoMgr.importDeliveryOrderAssign(unitId,idoGkey, trkcGkey,eqTypeGkey,expiryDate);

	}

	@Override
	public void importDeliveryOrderCancel(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Only the first CRUD operation of the request is read. Its primary keys are unit facility
		// visit gkeys.
		CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
		Serializable[] ufvGkeys = (Serializable[]) crudOperation.getPrimaryKeys();
		for (int i = 0; i < ufvGkeys.length; i++) {
			UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkeys[i]);
			Unit unit = ufv.getUfvUnit();
			// Passing null clears the import delivery order from the unit that owns each visit.
			unit.updateImportDeliveryOrder(null);
		}
	}

	@Override
	public void updateEqUseDetails(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crud = (CrudOperation) (inRequest.getCrudOperationIterator().next());
		FieldChanges changes = crud.getFieldChanges();
		Serializable primaryKeys[] = (Serializable[]) crud.getPrimaryKeys();
		for (int i = 0; i < primaryKeys.length; i++) {
			Serializable ueGkey = primaryKeys[i];
			UnitEquipment ue = (UnitEquipment) HibernateApi.getInstance().load(Unit.class,ueGkey);

			// Prior values are read here, before applyFieldChanges below, so the event records old
			// and new values. Moving the apply above this loop would make each prior value equal
			// its new value.
			FieldChanges fcs = new FieldChanges();
			for(Iterator iterator = changes.getIterator() ; iterator.hasNext(); ) {
				FieldChange fc = (FieldChange) iterator.next();
				MetafieldId metafieldId = fc.getMetafieldId();
				FieldChange recordedFc = new FieldChange(metafieldId,ue.getFieldValue(metafieldId),fc.getNewValue());
				fcs.setFieldChange(recordedFc);
			}
			ue.applyFieldChanges(changes);
			ue.getUeUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, fcs, "Equipment Use Details updated");
		}
	}


	@Override
	public void isQuayCrane(BizRequest inRequest, BizResponse inOutResponse) {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		ValueObject resultVao = new ValueObject(null);
		boolean isQuayCrane = false;
		String craneId = (String) finderQuery.getQueryParameter(ArgoBizMetafield.CHE_SHORT_NAME.getFieldId());
		Che che =  InventoryCargoUtils.resolveCheByShortName(craneId);
		// A crane id that does not resolve is reported as not a quay crane rather than as an
		// error.
		if (che != null) {
			isQuayCrane = MoveEvent.isQuayCrane(che);
		}

		resultVao.setFieldValue(ArgoBizMetafield.IS_QUAY_CRANE, isQuayCrane);
		inOutResponse.setResult(resultVao);
	}


	@Override
	public void findOnBoardListByIbCarrierVisit(BizRequest inRequest, BizResponse	inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String vesselVisitRef = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		Facility currFacility = ContextHelper.getThreadFacility();
		CarrierVisit cv = CarrierVisit.findVesselVisit(currFacility, vesselVisitRef);
			Serializable cvGkey = cv.getCvGkey();

		// Lists units on board this vessel visit that are not retired and whose id ends with the
		// given digits. For example, digits "1234" gives the pattern "%1234".
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_UNIT_ID)
				.addDqField(UnitField.UFV_UNIT_GKEY)
				.addDqField(UnitField.UFV_UNIT_CATEGORY)
				.addDqField(UnitField.UFV_RESTOW_TYPE)
				.addDqField(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
				.addDqPredicate(PredicateFactory.ne(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S99_RETIRED))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, cvGkey))
				.addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, "%" + digits));

		QueryResult qs = _hibernateApi.findValuesByDomainQuery(dq);
		inOutResponse.setQueryResult(qs);

	}

	@Override
	public void findLoadListByObCarrierVisit(BizRequest inRequest, BizResponse	inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String vesselVisitRef = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		Facility currFacility = ContextHelper.getThreadFacility();
		CarrierVisit cv = CarrierVisit.findVesselVisit(currFacility, vesselVisitRef);
		Serializable cvGkey = cv.getCvGkey();

		// Lists active units planned out on this visit that are not yet on it, meaning they are
		// either not at a vessel position or at another carrier's position.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_UNIT_ID)
				.addDqField(UnitField.UFV_UNIT_GKEY)
				.addDqField(InventoryField.UFV_GKEY)
				.addDqField(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE)
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_INTENDED_OB_CV, cvGkey))
				.addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, "%" + digits))
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.ne(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
						.add(PredicateFactory.ne(UnitField.UFV_POS_LOC_GKEY, cvGkey)));

		QueryResult qs = _hibernateApi.findValuesByDomainQuery(dq);
		inOutResponse.setQueryResult(qs);

	}

	@Override
	public void findOrCreateStowplanUnit(BizRequest inRequest, BizResponse	inOutResponse) throws BizViolation {
		FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
		String vesselVisitRef = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
		String digits = (String) finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_DIGITS.getFieldId());
		String stowPos = (String)finderQuery.getQueryParameter(InventoryBizMetafield.UNIT_STOW_POS.getFieldId());
		String isoCode = (String) finderQuery.getQueryParameter(ArgoRefField.EQ_EQUIP_TYPE.getFieldId());
		Facility currFacility = ContextHelper.getThreadFacility();
		CarrierVisit cv = CarrierVisit.findVesselVisit(currFacility, vesselVisitRef);
		// The container is found or created from the typed digits and ISO code, with an unknown
		// data source and later an unknown line operator. Owner data is not available from this
		// screen.
		Container orphanContainer = Container.findOrCreateContainer(digits, isoCode, DataSourceEnum.UNKNOWN);

		UnitFacilityVisit ufv = getMngr().findOrCreateStowplanUnit(orphanContainer, cv, LineOperator.getUnknownLineOperator(), null);
        if(null != ufv) {
            // The unit is received straight into the facility at the given stow slot and is then
            // set to import category and empty freight kind.
            LocPosition stowPosition = LocPosition.createVesselPosition(cv, stowPos, null);
            ufv.receiveIntoFacility(stowPosition);
            ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);
            ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
        }

        ValueObject result = new ValueObject(null);
		// When no visit could be found or created, the result is an empty value object rather than
		// an error.
		if (null != ufv) {
		    result.setFieldValue(UnitField.UFV_GKEY, ufv.getUfvGkey());
		}

        inOutResponse.setResult(result);
	}

	@Override
	public void updateHatchClerkData(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// "hatchClerk" is not a unit field. It is a marker that tells the private overload which
		// program sent the request.
		MetafieldId hatchClerkMetafield = MetafieldIdFactory.valueOf("hatchClerk");
		ValueObject resultVao = new ValueObject(null);
		inOutResponse.setResult(resultVao);
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
		FieldChanges changes = crud.getFieldChanges();
		Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
		String rdtOperationForCustomCode = (String) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());
		Serializable primaryKeys[] = (Serializable[]) crud.getPrimaryKeys();
		FieldChange hatchClerkFC  = changes.getFieldChange(hatchClerkMetafield);
		updateHatchClerkData(primaryKeys, changes, hatchClerkFC, rdtVariformDataForCustomCode, rdtOperationForCustomCode, resultVao);
	}

	private void updateHatchClerkData(Serializable[] inPrimaryKeys, FieldChanges inFieldChanges, FieldChange inHatchClerkFC, Map rdtVariformDataForCustomCode,
									  String rdtOperationForCustomCode, ValueObject resultVao) throws BizViolation {
		String hatchClerkProgram = "hatchClerkProgram";
		MetafieldId hatchClerkMetafield = MetafieldIdFactory.valueOf("hatchClerk");
		boolean isCallingProgramHatchClerk = false;
		// The marker is removed before any change is applied, so it is never written to a unit.
		if (inHatchClerkFC != null && inHatchClerkFC.getNewValue().equals(hatchClerkProgram)) {
			inFieldChanges.removeFieldChange(hatchClerkMetafield);
			isCallingProgramHatchClerk = true;
		}

		// Read once from the shared changes after the marker is removed. It applies to every unit
		// in the request.
		boolean ignoreCustomCode = InventoryCargoUtils.ignoreOverridableErrors(inFieldChanges);
		for (int i= 0; i < inPrimaryKeys.length; i++) {
			// figure out which fields actually differ from the unit's current values
			Serializable unitGkey = inPrimaryKeys[i];
			Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class,unitGkey);
			// Captured before any change is applied, so the event can show the placards before and
			// after.
			String placardOldChanges = getOldPlacardText(unit);
			FieldChanges fcs = new FieldChanges();
			FieldChanges bundleChanges = new FieldChanges();
			for(Iterator iterator = inFieldChanges.getIterator() ; iterator.hasNext(); ) {
				FieldChange fc = (FieldChange) iterator.next();
				MetafieldId metafieldId = fc.getMetafieldId();
				FieldChange recordedFc = new FieldChange(metafieldId,unit.getFieldValue(metafieldId),fc.getNewValue());
				//Add all Bundle Changes to bundle field changes , we use this later
				if (InventoryCargoUtils.SLAVE_IDS.contains(fc.getMetafieldId())
						|| InventoryCargoUtils.SLAVE_DAMAGES.contains(fc.getMetafieldId())) {
				 bundleChanges.setFieldChange(fc);
				} else {
					Object priorValue = recordedFc.getPriorValue();
					Object newValue  = recordedFc.getNewValue();
					// Only values that really differ are kept. null to null and equal values are
					// dropped, so unchanged fields raise no event.
					if ( (newValue == null && priorValue != null) ||
							(newValue != null && !newValue.equals(priorValue)) ) {
						fcs.setFieldChange(recordedFc);
					}
				}
				if (InventoryField.UNIT_OBSERVED_PLACARDS.equals(fc.getMetafieldId())
						|| UnitField.UNIT_UE_PLACARDED.equals(fc.getMetafieldId())) {
					// Placard input is checked against the unit, and fcs is passed both as input
					// and as output.
					InventoryCargoUtils.validateAndRecordObservedPlacards(unit, fcs, fcs);
				}


			}
			if (fcs.hasFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS)) {
				// An empty observed-placard set is dropped. It then neither updates the unit nor
				// forces the update event below.
				if (((Collection) fcs.getFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS).getNewValue()).isEmpty()) {
					fcs.removeFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS);
				}
			}

			// Now use a change tracker to flag what actually changed as a result of applying the current fcs.
			FieldChangeTracker tracker = unit.createFieldChangeTracker();
			final List<FieldChange> unitFlexFieldChanges = ArgoUtils.getFlexFieldChanges(fcs, "unitFlex");
			final List<FieldChange> ufvlexFieldChanges = ArgoUtils.getFlexFieldChanges(fcs, "ufvFlex");

			// Flex values are copied only to payload units in the combo. Visit flex values are
			// skipped for a unit without an active visit.
			unit.applyUpdateOnUnitCombo(new AbstractUnitUpdate() {
				@Override
				public void apply(Unit inUnit) throws BizViolation {
					if (inUnit.getUnitEqRole() != EqUnitRoleEnum.PAYLOAD) {
						return;
					}
					for (FieldChange flexFieldChange : unitFlexFieldChanges) {
						inUnit.setFieldValue(flexFieldChange.getMetafieldId(), flexFieldChange.getNewValue());
					}

					for (FieldChange flexFieldChange : ufvlexFieldChanges) {
						if (inUnit.getUnitActiveUfvNowActive() == null) {
							// No need to do anything as no active UFV.
						} else {
							inUnit.getUnitActiveUfvNowActive().setFieldValue(flexFieldChange.getMetafieldId(), flexFieldChange.getNewValue());
						}
					}
				}
			});

			unit.applyFieldChanges(fcs);
			FieldChanges finalFcs = tracker.getChanges(unit);
			if(finalFcs.hasFieldChange(InventoryField.UNIT_ARE_PLACARDS_MISMATCHED)) {
				FieldChange placarMisMatchFc = finalFcs.getFieldChange(InventoryField.UNIT_ARE_PLACARDS_MISMATCHED);
				// A mismatch flag going from unset to false is not a real change, so it is left
				// out of the event.
				if(placarMisMatchFc.getPriorValue() == null && Boolean.FALSE.equals(placarMisMatchFc.getNewValue())) {
					// remove field change from finalFcs
					finalFcs.removeFieldChange(InventoryField.UNIT_ARE_PLACARDS_MISMATCHED);
				}
			}
			// record an event when anything changed or observed placards were given
			if(finalFcs.getFieldChangeCount() != 0 || fcs.hasFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS)) {
				String placardNewChanges = getNewPlacardText(fcs.getFieldChange(InventoryField.UNIT_OBSERVED_PLACARDS));
				// The new text is an empty string when no placards were observed. The old text
				// comes from before the apply.
				finalFcs.setFieldChange(UnitField.PLACARD_TEXT, placardOldChanges, placardNewChanges);
				String eventNote = "HC Inspection Data updated";
				InventoryCargoUtils.recordUnitUpdateEvent(unit, eventNote, finalFcs);
			}


			//Now we have to deal with bundle changes
			if (rdtOperationForCustomCode != null && !"L".equals(rdtOperationForCustomCode)) {
				InventoryCargoUtils.handleAttachEquipmentFields(unit,bundleChanges);
			}

			// Call custom code unless overridable errors are being ignored
			if (!ignoreCustomCode) {
				Map groovyMap = null;
				try {
					// Mobile form data and the operation name travel in fcs only for the custom
					// validation call. The finally block removes them even when validation throws.
					if (rdtVariformDataForCustomCode != null) {
						fcs.setFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA, rdtVariformDataForCustomCode);
					}

					if (rdtOperationForCustomCode != null) {
						fcs.setFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME, rdtOperationForCustomCode);
					}

					groovyMap = InventoryUtil.doCustomValidation(unit, fcs, hatchClerkProgram);
				} finally {
					fcs.removeFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA);
					fcs.removeFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME);
				}

				if (groovyMap == null || groovyMap.isEmpty()) {
					// Without a result from custom code there is nothing to report for this unit,
					// so processing goes on to the next one.
					continue;
				}

				Object isUnitReplanNeeded = groovyMap.get(InventoryBizMetafield.RDT_REPLAN_UNIT);
				// Only a Boolean true is copied. Once any unit asks for a replan, the flag stays
				// set for the whole response.
				if (isUnitReplanNeeded != null && isUnitReplanNeeded instanceof Boolean) {
					if ((Boolean) isUnitReplanNeeded) {
						resultVao.setFieldValue(InventoryBizMetafield.RDT_REPLAN_UNIT, isUnitReplanNeeded);
					}
				}
			} else {
				LOGGER.debug(String.format("skipping custom code call as force is set"));
			}

		}

	}

	// Returns the unit's current placard texts joined with commas, for example "A,B", or an empty
	// string when there are none.
	private String getOldPlacardText (Unit inUnit) {
		StringBuilder oldPlacardFc = new StringBuilder();
		if(inUnit.getUnitObservedPlacards() != null) {
			Iterator itr = inUnit.getUnitObservedPlacards().iterator();
			while (itr.hasNext()) {
				ObservedPlacard observedPlacard = (ObservedPlacard) itr.next();
				if (oldPlacardFc.length() > 0) {
					oldPlacardFc.append(",");
				}
				oldPlacardFc.append(observedPlacard.getObsplacardPlacard().getPlacardText());
			}
		}
		return oldPlacardFc.toString();
	}

	// Same format as getOldPlacardText, built from the new value of the change. It is empty for a
	// null change or an empty set.
	private String getNewPlacardText (FieldChange inFieldChange) {
		StringBuilder placardTexts = new StringBuilder();
		if(inFieldChange != null) {
			if (inFieldChange.getNewValue() != null && !((Set<ObservedPlacard>) inFieldChange.getNewValue()).isEmpty()) {
				Set<ObservedPlacard> valueSet = (Set<ObservedPlacard>) inFieldChange.getNewValue();
				for (Iterator<ObservedPlacard> iterator = valueSet.iterator(); iterator.hasNext(); ) {
					ObservedPlacard observedPlacard = iterator.next();
					if (placardTexts.length() > 0) {
						placardTexts.append(",");
					}
					placardTexts.append(observedPlacard.getObsplacardPlacard().getPlacardText());
				}
			}
		}
		return placardTexts.toString();
	}

    public void updateInspectionData(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Only the first CRUD operation of the request is processed.
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        boolean ignoreCustomCode = InventoryCargoUtils.ignoreOverridableErrors(changes);
        Map rdtVariformDataForCustomCode = (Map) inRequest.getParameterValue(InventoryBizMetafield.MOBILE_FORM_DATA.getFieldId());
        Object rdtOperationForCustomCode = inRequest.getParameterValue(InventoryBizMetafield.MOBILE_OPERATION_NAME.getFieldId());

        for (int i = 0; i < primaryKeys.length; i++) {
            Serializable unitGkey = primaryKeys[i];

            Unit unit = (Unit)HibernateApi.getInstance().load(Unit.class, unitGkey);

           UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

           FieldChanges fcs = InventoryCargoUtils.applyInpsectionData(unit, changes);

            // upack the Orientation
            //
            if (changes.hasFieldChange(UnitField.UNIT_UFV_POS_ORIENTATION)) {
                String posOrientation = (String)changes.getFieldChange(UnitField.UNIT_UFV_POS_ORIENTATION).getNewValue();

                updateUfvOrientation(posOrientation, ufv, unit);
            }

           // When overridable errors are being ignored, custom validation is skipped entirely.
           if (ignoreCustomCode) {
                LOGGER.debug("skipping custom code call as force is set");
            } else  {

               // The mobile form data and operation name are attached only for custom validation.
               // The finally block removes them even if validation throws, so they never stay on
               // the field changes.
               try {
                   if (rdtVariformDataForCustomCode != null)
                       fcs.setFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA, rdtVariformDataForCustomCode);

                   if (rdtOperationForCustomCode !=null)
                       fcs.setFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME, rdtOperationForCustomCode);

                   // Manual Ops forms are validated by the hatch clerk program with all of their field changes.
                   //
                   if (rdtOperationForCustomCode != null && rdtOperationForCustomCode instanceof String
                           && ((String) rdtOperationForCustomCode).startsWith("FORM_MANUAL_OPS")) {
                       FieldChanges allFcs = (FieldChanges) inRequest.getParameterValue("ManualOpsAllFieldChanges");
                       fcs.addFieldChanges(allFcs);
                       InventoryUtil.doCustomValidation(unit, fcs, "hatchClerkProgram");
                   } else {
                       InventoryUtil.doCustomValidation(unit, fcs, "RailOrYardInspectionProgram");
                   }

               } finally {
                   fcs.removeFieldChange(InventoryBizMetafield.MOBILE_FORM_DATA);
                   fcs.removeFieldChange(InventoryBizMetafield.MOBILE_OPERATION_NAME);
               }
           }
        }
    }

    public void unbundleUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        // Only the first primary key is used, and an empty array throws here.
        Serializable unitGkey = primaryKeys[0];
        Unit unit = (Unit)HibernateApi.getInstance().load(Unit.class, unitGkey);
        InventoryCargoUtils.handleBundleEquipmentFields(unit, changes);
    }


    public void checkIfUnitHasActiveGateTrans(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {

        ValueObject resultVao = new ValueObject(null);

        Serializable unitGkey = (Serializable) inRequest.getParameterValue(InventoryField.UNIT_GKEY.getFieldId());
        Unit unit = Unit.hydrate(unitGkey);
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();

        boolean isTranActiveForUnit = false;
        if (ufv != null) {
            isTranActiveForUnit = ufv.isUfvReadyToDischByHatchClerk();
        }
        // The flag is whether the active visit is ready to discharge by hatch clerk. A unit with
        // no active visit reports false.
        if (!isTranActiveForUnit) {
            resultVao.setFieldValue(UnitField.UNIT_HAS_ACTIVE_GATE_TRANS, false);
        } else {
            resultVao.setFieldValue(UnitField.UNIT_HAS_ACTIVE_GATE_TRANS, true);
        }

        inOutResponse.setResult(resultVao);
    }


   public void getUnitCargoIcon(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

       ValueObject resultVao = new ValueObject(null);

       Serializable ufvGkey = (Serializable)inRequest.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
       InventoryCargoManager cargoMgr = (InventoryCargoManager)Roastery.getBean("inventoryCargoManager");
       byte[] iconByteArray = cargoMgr.getUnitIcon(ufvGkey);
       resultVao.setFieldValue(InventoryBizMetafield.UNIT_CARGO_ICON, iconByteArray);
       inOutResponse.setResult(resultVao);
   }

    public void recordMobileServiceEvent(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();
        Unit unit = (Unit)HibernateApi.getInstance().load(Unit.class, primaryKeys[0]);

        Map eventMap = inRequest.getParameters();
        FieldChanges crudFcs = crud.getFieldChanges();
        // Returns without recording anything when there are no parameters, no event fields, no
        // event type, or no mutated fields. The unit is still loaded above.
        if (eventMap == null || eventMap.isEmpty()) {
            return;
        }
        FieldChanges eventChangges = (FieldChanges) eventMap.get("eventFields");
        if (eventChangges == null || eventChangges.getFieldChangeCount() <= 0 || "".equals(eventChangges.getFieldChange(ArgoBizMetafield.EVENT_TYPE_ID).getNewValue())) {
            return;
        }

        if (!eventChangges.hasFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS)) {
            return;
        }
        Map<MetafieldId, Object> eventFlexFields = null;
        eventFlexFields = (Map<MetafieldId, Object>) eventChangges.getFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS).getNewValue();
        if (eventFlexFields == null) {
            return;
        }

        Map<MetafieldId, Object> mappedFlexFields = new HashMap<MetafieldId, Object>();
        // Timestamp-typed flex fields arrive as strings and are replaced by Date values in place
        // in the mutated-fields map. Blank or null values, and fields whose type is unknown, are
        // left unchanged.
        for (Map.Entry<MetafieldId, Object> entry : eventFlexFields.entrySet()) {
            MetafieldId flexFieldObject = entry.getKey();
            Object flexFieldValue = entry.getValue();
            String propertyName = flexFieldObject.getMfidRightMostNode().getFieldId();
            // The type is looked up by the field id of the right-most node of the metafield.
            Type propertyType = HiberCache.getFieldType(propertyName);
            if (propertyType != null && "timestamp".equals(propertyType.getName())) {
                if (flexFieldValue != null && StringUtils.isNotBlank(flexFieldValue.toString())) {
                    try {
                        Date flexDate = getDateFromString(flexFieldValue.toString());
                        entry.setValue(flexDate);
                    } catch (IllegalArgumentException inE) {
                        throw BizFailure.create("Timestamp format must be yyyy-mm-dd hh:mm:ss");
                    }
                }
            }
            // The map is the same instance that was just modified, so setting it again leaves the
            // event changes pointing at the converted values.
            eventChangges.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, eventFlexFields);
            
        }
        InventoryCargoUtils.applyServiceEventRecord(unit, eventChangges);
        return;
    }

    /**
     * Tries each pattern in order and keeps the first that parses. Parsing stops once the pattern
     * is matched, so trailing text is not rejected. Example: a date followed by " 1530" fails
     * "HH:mm:ss" (no colon) and "HHmmss" (no seconds digits), then parses with "yyyy-MM-dd HHmm"
     * as 15:30.
     */
    private static Date getDateFromString(String inDateAsString) {
        List<String> formatStrings = Arrays.asList("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HHmmss", "yyyy-MM-dd HHmm", "yyyy-MM-dd");
        Date date = null;

        for (String formatString : formatStrings) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
                date = simpleDateFormat.parse(inDateAsString);
                // A success with any of the three time-bearing patterns ends the loop. The
                // date-only pattern is last, so the loop ends after it anyway.
                if (date == null || (!"yyyy-MM-dd HH:mm:ss".equals(formatString) && !"yyyy-MM-dd HHmmss".equals(formatString) && !"yyyy-MM-dd HHmm".equals(formatString))) {
                    // A date-only value is formatted and parsed again with the thread user's time
                    // zone before it is returned.
                    if (date != null && "yyyy-MM-dd".equals(formatString)) {
                        SimpleDateFormat dateWithTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateWithTimeFormatter.setTimeZone(ContextHelper.getThreadUserTimezone());
                        String dateWithTimeString = dateWithTimeFormatter.format(date);
                        date = dateWithTimeFormatter.parse(dateWithTimeString);
                    }
                } else {
                    break;
                }
            } catch (ParseException e) {
                // Clearing the result makes a failure on the last pattern reach the exception
                // below, even if an earlier pattern had set a value.
                date = null;
            }
        }
        if (date == null) {
            throw BizFailure.create(" Parse Exception - Timestamp format must be yyyy-mm-dd hh:mm:ss or yyyy-MM-dd HHmmss or yyyy-MM-dd HHmm or yyyy-MM-dd");
        }
        return date;
    }

    public void obtainBundledEquipmentList(BizRequest inRequest, BizResponse inOutResponse)  throws BizViolation {
        FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
        Serializable unitGkey = (Serializable) finderQuery.getQueryParameter(UnitField.UNIT_GKEY.getFieldId());
        Unit unit = (Unit)  HibernateApi.getInstance().get(Unit.class, unitGkey);
        if (unit == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "Unit", unitGkey);
        }
        ValueObject resultVao = new ValueObject(null);
        Map bundleDamagesMap = new HashMap();
        inOutResponse.setResult(resultVao);
        Set ueSet = unit.getUnitUeSet();
        // With no equipment set, the result object is returned without the damage map or count.
        if(ueSet!=null){
        for(Object anUeSet : ueSet) {
            UnitEquipment ue = (UnitEquipment) anUeSet;
            if (EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
                bundleDamagesMap.put(ue.getUeEquipment().getEqIdFull(), ue.getUnitDamageVao());
            }
            // The check runs after every put, so the loop stops as soon as the map holds as many
            // entries as SLAVE_IDS. Entries are keyed by full equipment id, so a repeated id keeps
            // only the last damage record.
            if (bundleDamagesMap.size() >= InventoryCargoUtils.SLAVE_IDS.size()) {
                LOGGER.warn("obtainBundledEquipmentList: This operation supports only upto eight payLoad containers and ignores the rest");
                break;
            }
        }
        resultVao.setFieldValue(InventoryBizMetafield.DUMMY_ID_FOR_BUNDLE_DAMAGES, bundleDamagesMap);
        resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, bundleDamagesMap.size());
    }
    }

    /**
     * Finds the first current work instruction that is carry underway on an ITV and returns, as UFV_COMPLEX_POSITION,
     * the che kind and short name of that ITV, together with the size of the current work instruction list.
     */
    public void obtainCurrentWIList(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
        Serializable ufvGkey = (Serializable) finderQuery.getQueryParameter(UnitField.UFV_GKEY.getFieldId());
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufvGkey);
        if (ufv == null) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "UnitFacilityVisit", ufvGkey);
        }
        ValueObject resultVao = new ValueObject(null);
        String ufvCpxPos = null;
        inOutResponse.setResult(resultVao);
        List<WorkInstruction> currentWIList = ufv.getCurrentWiList();

        // An empty or null list leaves the result object without any fields.
        if (currentWIList != null && !currentWIList.isEmpty()) {
            for (WorkInstruction currentWI : currentWIList) {
                if (WiMoveStageEnum.CARRY_UNDERWAY.equals(currentWI.getWiMoveStage())) {
                    Che itvChe = currentWI.getWiItv();
                    // Carry-underway instructions with no ITV are skipped. If none has one, the
                    // position is null but the count is still set.
                    if(itvChe == null) continue;
                    String cheKind = itvChe.getCheKindEnum().getKey();
                    if (itvChe.isUtrChe()) {
                        cheKind = "TR";
                    }
                    // The position reads like "TR-T12*", built from the che kind, a dash, the
                    // short name and a trailing asterisk. UTR ches always report kind "TR".
                    ufvCpxPos = cheKind + "-" + itvChe.getCheShortName() + "*";
                    break;
                }
            }
            resultVao.setFieldValue(InventoryBizMetafield.UFV_COMPLEX_POSITION, ufvCpxPos);
            resultVao.setFieldValue(InventoryBizMetafield.QUERY_RESULT_COUNT, currentWIList.size());
        }
    }

    public void reeferNeedsMonitoringNow(BizRequest request, BizResponse response) throws BizViolation {
        Serializable ufvGkey  = (Serializable) request.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        response.setReturnValue(ufv.getUfvUnit().reeferNeedsMonitoringNow());
    }

    public void isContainerIdValid(BizRequest request, BizResponse response) throws BizViolation {
        String eqIdFull  = (String) request.getParameterValue(ServicesBizMetafield.CNTR_NOTICE_UNIT_ID.getFieldId());
        EquipClassEnum eqClass  = EquipClassEnum.CONTAINER;
        boolean valid = Equipment.isCheckDigitCorrect(eqClass, eqIdFull);
        Equipment eq = Equipment.findEquipment(eqIdFull);
        // Existing equipment of the container class counts as valid even when its check digit is
        // wrong.
        if (eq != null && (eqClass == null || eqClass.equals(eq.getEqClass()))) {
            valid = Boolean.TRUE;
        }
        ValueObject vao = new ValueObject(null);
        vao.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID, valid);
        response.setResult(vao);
    }

    /*
    Assigns the supplied unit facility visits to the given equipment order and order item
     */
    public void assignEROByUfvs(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] ufvKeys = (Serializable[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_FACILITY_VISIT_KEYS.getFieldId());
        String orderKey = (String) inRequest.getParameterValue(InventoryBizMetafield.ORDER_KEY.getFieldId());
        if (orderKey == null) {
            throw BizFailure.create("Internal error: method assignEROByUfvs called with no order key!");
        }
        // A non-numeric order key throws NumberFormatException here. The order item gkey may be
        // null and is passed through unchanged.
        Long orderGkey = new Long(orderKey);
        Long orderItemGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.EQO_ITEM.getFieldId());

        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        equipOrdMgr.assignEROByUfvs(orderGkey, ufvKeys,orderItemGkey);


    }

    //---------------------------
    //Rail UFV Properties
    //---------------------------

    public void updateUfvRailConeStatus(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        final FieldChanges changes = crud.getFieldChanges();
        final Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        final MessageCollector errorCollector = MessageCollectorFactory.createMessageCollector();

        // Each visit is updated in its own transaction. A BizViolation on one visit is collected
        // and rolls back only that visit, and the messages are returned in the response instead of
        // being thrown.
        for (Serializable ufvGkey : primaryKeys) {
            new PersistenceTemplate(inRequest.getUserContext()).invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                            try {
                                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

                                //Update Rail Cone Status
                                if (changes.hasFieldChange(UnitField.UFV_RAIL_CONE_STATUS)) {
                                    RailConeStatusEnum coneStatus = (RailConeStatusEnum)changes.getFieldChange(UnitField.UFV_RAIL_CONE_STATUS).getNewValue();
                                    // A null cone status leaves the visit unchanged.
                                    if(coneStatus != null){
                                        ufv.updateRailConeStatus(coneStatus);
                                    }
                                }
                            } catch (BizViolation inBv) {
                                errorCollector.registerExceptions(inBv);
                            }
                        }
                   }
            );
        }
        ArgoUtils.appendMessagesToBizResponse(inOutResponse, errorCollector.getMessages());
    }



    //---------------------------
    //Unit Properties
    //---------------------------


    public void updateLineOperator(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        for (Serializable ufvGkey : primaryKeys) {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

            Unit unit = ufv.getUfvUnit();
            CarrierVisit cv = ufv.getUfvObCv();


            if (changes.hasFieldChange(UnitField.UFV_LINE_OPERATOR)) {
                ScopedBizUnit line = null;
                Long lineGkey = (Long)changes.getFieldChange(UnitField.UFV_LINE_OPERATOR).getNewValue();
                // A null line gkey clears the line operator. A non-null line is checked against
                // the outbound carrier visit first, when the visit has one.
                if (lineGkey != null) {
                    line = ScopedBizUnit.hydrate(lineGkey);
                    if (cv != null) {
                        cv.validateLineAllowed(line);
                    }
                }
                unit.updateLineOperator(line);
            }
        }
    }

    public void updateUfvPosOrientation(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();

        for (Serializable ufvGkey : primaryKeys) {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

            Unit unit = ufv.getUfvUnit();
            CarrierVisit carrierVisit = ufv.getUfvObCv();

            if (changes.hasFieldChange(UnitField.UFV_POS_ORIENTATION)) {
                String posOrientation = (String)changes.getFieldChange(UnitField.UFV_POS_ORIENTATION).getNewValue();

                updateUfvOrientation(posOrientation, ufv, unit);
            }
        }
    }

    private void updateUfvOrientation(String inPosOrientation, UnitFacilityVisit inUfv, Unit inUnit) throws BizViolation {
        // A null orientation means no change. Only the orientation is replaced; the slot and the
        // yard or location are kept. Yard positions are rebuilt with the unit's basic length.
        if (inPosOrientation != null) {
            LocPosition oldPos = inUfv.getUfvLastKnownPosition();
            LocPosition newPos = null;
            if (oldPos.isYardPosition()) {
                newPos = LocPosition.createYardPosition(oldPos.resolveYard(), oldPos.getPosSlot(), inPosOrientation,
                                                        inUnit.getBasicLength(), true);
            } else {
                newPos = LocPosition.createLocPosition(oldPos.resolveLocation(), oldPos.getPosSlot(), inPosOrientation);
            }
            inUfv.correctPosition(newPos, true);
        }
    }

    /**
     * Update the slot on carriage for UFV
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    public void updateUfvPosSlotOnCarriage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[])crud.getPrimaryKeys();
        // Only one visit may be updated at a time. An empty key array does nothing, and a null
        // slot value is ignored.
        if (primaryKeys.length > 1) {
            throw new BizViolation(InventoryPropertyKeys.UPDATE_SLOT_ON_CARRIAGE_MULTIPLE_UNITS, null, null, null, null);
        } else {
            for (Serializable ufvGkey : primaryKeys) {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);

                if (changes.hasFieldChange(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE)) {
                    String posSlotOnCarriage = (String)changes.getFieldChange(InventoryBizMetafield.UNIT_SLOT_ON_CARRIAGE).getNewValue();
                    if (posSlotOnCarriage != null) {
                        ufv.updateSlotOnCarriage(posSlotOnCarriage);
                    }
                }
            }

        }
    }


    /**
     * Returns the gkey of the newest archived ufv of the given archived unit at the current facility.
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void getArchiveUfvForFacility (BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // The gkey is read from the request parameter keyed by the field id of AR_UNIT_GKEY.
        Serializable unitGkey = (Serializable) inRequest.getParameterValue(InventoryArchiveField.AR_UNIT_GKEY.getFieldId());
        Facility fcy = ContextHelper.getThreadFacility();

        ArchiveUnit archiveUnit = ArchiveUnit.hydrate(unitGkey);
		ArchiveUnitFacilityVisit arUfv = archiveUnit.getArUfvForFacilityNewest(fcy);
        // Null when the archived unit has no visit at the thread's facility. The caller gets a
        // null return value rather than an error.
        Serializable arUfvGkey = arUfv == null ? null : arUfv.getArUfvGkey();
        inOutResponse.setReturnValue(arUfvGkey);
    }

    @Override
    public void recordWaiverForUfv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Only the first crud operation in the request is used. Any further operations are
        // ignored.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        // The field changes are adjusted from the request before they are applied, so this call
        // must stay ahead of applyFieldChanges on the new Guarantee.
        InventoryCargoUtils.updateGuaranteeFieldChanges(fieldChanges, inRequest);
        Guarantee gtr = new Guarantee();
        gtr.applyFieldChanges(fieldChanges);
        GuaranteeManager.createWaiver(gtr);
        // Returns the gkey, which is read only after createWaiver has run.
        inOutResponse.setReturnValue(gtr.getGnteGkey());
    }

    @Override
    public void recordGuaranteeForUfv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        // Same request-driven adjustment as for waivers, done before the changes reach the
        // Guarantee.
        InventoryCargoUtils.updateGuaranteeFieldChanges(fieldChanges, inRequest);
        Guarantee gtr = new Guarantee();
        gtr.applyFieldChanges(fieldChanges);
        GuaranteeManager.recordGuarantee(gtr);
        inOutResponse.setReturnValue(gtr.getGnteGkey());
    }

    /**
     * Re-exports the unit of the given ufv and applies the export booking, or else the POD and outbound carrier.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    @Override
    public void reExportForUfv(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crudOperation.getFieldChanges();
        Serializable ufvPrimaryKey = (Serializable) InventoryCargoUtils.getRequiredField(MetafieldId.PRIMARY_KEY, changes);
        Serializable podKey = (Serializable) InventoryCargoUtils.getOptionalField(UnitField.UFV_POD, changes);
        Serializable obCvKey = (Serializable) InventoryCargoUtils.getOptionalField(UnitField.UFV_DECLARED_OB_CV, changes);
        Serializable bkgKey = (Serializable) InventoryCargoUtils.getOptionalField(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING, changes);
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");

            // The booking is checked before the ufv is loaded or re-exported, so a mismatch throws
            // before anything changes. A check only fails when both the requested value and the
            // booking's value are present and differ.
            if (bkgKey != null) {
                String bkgGkeyStr = bkgKey.toString();
                ValueObject orderDetails = equipOrdMgr.getOrderDetails(bkgGkeyStr);
                Serializable orderPODGkey = (Serializable) orderDetails.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY);
                Serializable orderCvGkey = (Serializable) orderDetails.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY);
                // POD is checked first, so a request that mismatches both POD and carrier reports
                // only the POD error.
                if (podKey != null && orderPODGkey != null && !podKey.equals(orderPODGkey)) {
                    throw BizViolation.create(InventoryPropertyKeys.ERROR_INCORRECT_POD, null);
                } else if (obCvKey != null && orderCvGkey != null && !obCvKey.equals(orderCvGkey)) {
                    throw BizViolation.create(InventoryPropertyKeys.ERROR_INCORRECT_OB_CARRIER, null, equipOrdMgr.getBookingVesselVisit(bkgKey));
                }
            }

            UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvPrimaryKey);
            TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
            // Returns null when no re-export happened. In that case no booking, routing or carrier
            // change is applied and no event is recorded.
            UnitFacilityVisit reExportedUfv = tm.reExportUnit(ufv);
            if (reExportedUfv != null) {
                Unit exportedUnit = reExportedUfv.getUfvUnit();
                // A booking takes precedence over the requested POD and outbound carrier. Those
                // two are applied directly only when no booking was given.
                if (bkgKey != null) {
                    // The booking key must have a numeric string form, or Long.valueOf throws
                    // NumberFormatException.
                    equipOrdMgr.assignExportBookingByUfvs(Long.valueOf(bkgKey.toString()), null, new Serializable[] {reExportedUfv.getPrimaryKey()}, true, false, true);
                } else {
                    if (podKey != null) {
                        RoutingPoint podRouting = (RoutingPoint) HibernateApi.getInstance().load(RoutingPoint.class, podKey);
                        exportedUnit.getUnitRouting().setRtgPOD1(podRouting);
                    }
                    if (obCvKey != null) {
                        reExportedUfv.updateObCv(CarrierVisit.findCarrierVisitByGkey(obCvKey));
                    }
                }
                // Recorded on the unit of the re-exported visit after the booking or routing
                // changes.
                exportedUnit.recordUnitEvent(EventEnum.UNIT_REEXPORT, null, "Unit ReExported from Import");
            }
    }


    @Override
    public void recordPrepayGuarantee(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        IServiceExtract serviceExtract = null;

        // The extract gkey is moved onto the guarantee's applied-to primary key and removed, so it
        // is not applied as a field of its own. Its value must parse as a Long.
        if(fieldChanges.hasFieldChange(InventoryBizMetafield.EXTRACT_GKEY)){
                   FieldChange fieldChange = fieldChanges.getFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
                   Long extractGkey=Long.valueOf(fieldChange.getNewValue().toString());
                   fieldChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_PRIMARY_KEY, extractGkey);
                   fieldChanges.removeFieldChange(InventoryBizMetafield.EXTRACT_GKEY);
                   serviceExtract=(IServiceExtract) HibernateApi.getInstance().get(ChargeableUnitEvent.class, extractGkey);
               }
        // The unit id is moved onto the applied-to natural key.
        if(fieldChanges.hasFieldChange(InventoryField.UNIT_ID)) {
                   FieldChange fieldChange = fieldChanges.getFieldChange(InventoryField.UNIT_ID);
                   fieldChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_NATURAL_KEY,fieldChange.getNewValue());
                   fieldChanges.removeFieldChange(UnitField.UNIT_ID);
         }
        // Every prepay guarantee is recorded against the INV entity class, whatever the request
        // carried.
        fieldChanges.setFieldChange(ArgoExtractField.GNTE_APPLIED_TO_CLASS,  BillingExtractEntityEnum.INV);

        // For any service other than reefer, storage or line storage, the start and end days are
        // dropped. When no extract gkey was sent, serviceExtract stays null and the days are kept.
        if(serviceExtract!=null && !serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.REEFER.getKey())
                && !serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.STORAGE.getKey())
                && !serviceExtract.getServiceId().equals(ChargeableUnitEventTypeEnum.LINE_STORAGE.getKey())){
               if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY)) {
                           fieldChanges.removeFieldChange(ArgoExtractField.GNTE_GUARANTEE_START_DAY);
                       }
               if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY)) {
                           fieldChanges.removeFieldChange(ArgoExtractField.GNTE_GUARANTEE_END_DAY);
                       }
           }
        Guarantee gtr = new Guarantee();
        gtr.applyFieldChanges(fieldChanges);
        GuaranteeManager.recordGuarantee(gtr);
        // Returns the guarantee id, not the gkey that the other record methods return.
        inOutResponse.setReturnValue(gtr.getGnteGuaranteeId());
    }

  @Override
  public void updateWaiver(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        // Only the first primary key is used. An empty key array throws
        // ArrayIndexOutOfBoundsException before the not-found check.
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        Guarantee waiver = Guarantee.load(primaryKeys[0]);

        // Current time in the user's time zone. It is used only as the void date for a related
        // guarantee.
        Date timeNow = ArgoUtils.convertDateToLocalDateTime(ArgoUtils.timeNow(), ContextHelper.getThreadUserContext().getTimeZone());

        if (waiver == null) {
            throw BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY, null, "Waiver", primaryKeys[0]);
        }
        // Changes are applied to the waiver before it is voided or updated, so both managers see
        // the new values.
        waiver.applyFieldChanges(fieldChanges);
        Date dateVoidedOrExpired=null;
        Double waiverAmount=null;
        GuaranteeOverrideTypeEnum waiverType=null;
        if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE)) {
                 dateVoidedOrExpired = (Date)  fieldChanges.getFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE).getNewValue();
              }
        if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT)) {
                 waiverAmount = (Double)  fieldChanges.getFieldChange(ArgoExtractField.GNTE_GUARANTEE_AMOUNT).getNewValue();
             }
       if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE)) {
                waiverType= (GuaranteeOverrideTypeEnum) fieldChanges.getFieldChange(ArgoExtractField.GNTE_OVERRIDE_VALUE_TYPE).getNewValue();
           }

      // A change to the amount or the override type voids the waiver's related guarantee, stamped
      // with the current time. Changes to other fields leave the guarantee alone.
      if(waiverAmount!=null || waiverType!=null) {
          Guarantee relatedGuarantee = Guarantee.getRelatedGuaranteeForWaiver(waiver);
          if (relatedGuarantee!=null) {
              relatedGuarantee.setGnteVoidedOrExpiredDate(timeNow);
                GuaranteeManager.voidGuarantee(relatedGuarantee);
            } 
      }
        //if waiver was expired or voided.
        if (dateVoidedOrExpired != null) {
            GuaranteeManager.voidWaiver(waiver);
        } else {
            GuaranteeManager.updateWaiver(waiver);
        }
    }

      @Override
      public void updateGuarantee(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
          CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
          FieldChanges fieldChanges = crud.getFieldChanges();
          // Only the first primary key is used.
          Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
          Guarantee guarantee = Guarantee.load(primaryKeys[0]);

          if (guarantee == null) {
              throw BizViolation.create(InventoryPropertyKeys.ENTITY_NOT_FOUND_BY_GKEY, null, "Guarantee", primaryKeys[0]);
          }
          // Changes are applied before the void or update decision.
          guarantee.applyFieldChanges(fieldChanges);
          Date dateVoidedOrExpired=null;
          if(fieldChanges.hasFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE)) {
                   dateVoidedOrExpired = (Date)  fieldChanges.getFieldChange(ArgoExtractField.GNTE_VOIDED_OR_EXPIRED_DATE).getNewValue();
              }
          // A non-null new voided/expired date voids the guarantee. Clearing it or leaving it
          // unchanged updates it instead.
          if (dateVoidedOrExpired != null) {
            GuaranteeManager.voidGuarantee(guarantee);
          }
          else {
            GuaranteeManager.updateGuarantee(guarantee);
          }
    }

	@Override
	public void createServiceOrderForActiveUnits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable[] unitGkeys = (Serializable[]) inRequest.getParameterValue("UfvGkeys");
        // The crud operation is optional. Without it every service order field stays null.
        Iterator crudIterator = inRequest.getCrudOperationIterator();
        CrudOperation crud = null;
        if (crudIterator.hasNext()) {
            crud = (CrudOperation) crudIterator.next();
        }
        FieldChanges fields = null;
        if(crud != null) {
            fields = crud.getFieldChanges();
        }

        String srvoNbr = null;
        Long srvoBpGkey = null;
        Long srvoLineGkey = null;
        Date srvoCompletionDate = null;
        String srvoNotes = null;
        Serializable[] srvoEvntTypes = null;

        if(fields != null) {
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_NBR) != null) {
                srvoNbr = (String) fields.getFieldChange(InventoryBizMetafield.SRVO_NBR).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_BILLING_PARTY) != null) {
                srvoBpGkey = (Long) fields.getFieldChange(InventoryBizMetafield.SRVO_BILLING_PARTY).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_LINE) != null) {
                srvoLineGkey = (Long) fields.getFieldChange(InventoryBizMetafield.SRVO_LINE).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_COMPLETION_DATE) != null) {
                srvoCompletionDate = (Date) fields.getFieldChange(InventoryBizMetafield.SRVO_COMPLETION_DATE).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.SRVO_NOTES) != null) {
                srvoNotes = (String) fields.getFieldChange(InventoryBizMetafield.SRVO_NOTES).getNewValue();
            }
            if(fields.getFieldChange(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY) != null) {
                srvoEvntTypes = (Serializable[]) fields.getFieldChange(InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY).getNewValue();
            }
        }
        // Event types are the one required input. A request with no crud operation always fails
        // here.
        if (srvoEvntTypes == null || srvoEvntTypes.length == 0) {
            throw BizViolation.create(ArgoPropertyKeys.VALIDATION_REQUIRED_FIELD, null, InventoryBizMetafield.UNIT_EVNT_TYPE_ARRAY);
        }

        ScopedBizUnit srvoLine = null;
        ScopedBizUnit srvoBillingParty = null;
        // Billing party and line are loaded only when their gkeys were sent. Otherwise null is
        // passed to the manager.
        if (srvoBpGkey != null) {
            srvoBillingParty = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, srvoBpGkey);
        }
        if (srvoLineGkey != null) {
            srvoLine = (ScopedBizUnit) HibernateApi.getInstance().load(ScopedBizUnit.class, srvoLineGkey);
        }

        IArgoServiceOrderManager mgr = (IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager");

        ValueObject value = mgr.createServiceOrderForActiveUnits(unitGkeys, srvoNbr, srvoBillingParty,
                                              srvoLine, srvoCompletionDate, srvoNotes, srvoEvntTypes);
        inOutResponse.setResult(value);
    }


 @Override
 public void getEquipmentOrderItemsQtyNotMet(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // The parameter is keyed by the string form of the field, not its field id.
        Long ordergkey = (Long)inRequest.getParameterValue((InventoryField.EQBOI_ORDER).toString());
        IArgoEquipmentOrderManager equipOrdMgr =
                (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        List eqoivaolst = equipOrdMgr.getEqOrderItemsQtyNotMet(ordergkey);
        inOutResponse.setQueryResult(new QueryResultImpl(eqoivaolst));

    }

  @Override
  public void getGrossWeightOfSelectedEqoItem(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long eqoiGkey = (Long)inRequest.getParameterValue((InventoryField.EQBOI_GKEY).toString());
        IArgoEquipmentOrderManager equipOrdMgr =
                (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
        Double eqoiGrossWt = equipOrdMgr.getGrossWtOfSelectedEqoItem(eqoiGkey);
        // The weight goes back as a response attribute named after the goods-and-container weight
        // field, not as the return value.
        inOutResponse.setAttribute((UnitField.UFV_GOODS_AND_CTR_WT_KG).toString(), eqoiGrossWt);
  }

  @Override
  public void getBreakBulkUfvLine(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
      Serializable gKey = inRequest.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
      DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
      // A gkey, when given, wins. Otherwise the lookup is by unit id, limited to break-bulk visits
      // in the yard.
      if (gKey != null) {
                 dq.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_GKEY, gKey));
       }
      else {
                String id = inRequest.getParameterStringValue(UnitField.UFV_UNIT_ID.getFieldId());
                dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, id)).
                        addDqPredicate(PredicateFactory.eq(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.BBK)).
                        addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));
        }
      List qr =_hibernateApi.findEntitiesByDomainQuery(dq);
      // No match leaves the response without a result, and no error is raised.
      if(qr.isEmpty())
          return;
       // Only the first matching visit is used when several share the unit id.
       UnitFacilityVisit bbulkUfv = (UnitFacilityVisit)qr.get(0);
       Unit unit = bbulkUfv.getUfvUnit();
       ScopedBizUnit lineOp = unit.getUnitLineOperator();
       // A unit without a line operator also leaves the response without a result.
       if (lineOp == null)
            return;
       Serializable lineGkey = lineOp.getBzuGkey();
       ValueObject resultVao = new ValueObject(null);
       inOutResponse.setResult(resultVao);
       resultVao.setFieldValue(InventoryBizMetafield.LINE_OPERATOR_KEY, lineGkey);
   }


  @Override
  public void getEmptyUfvLineAndEqClass(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable gKey = inRequest.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
        // A gkey, when given, wins. Otherwise the lookup is by unit id, limited to empty visits in
        // the yard.
        if (gKey != null) {
                   dq.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_GKEY, gKey));
         }
        else {
            String id = inRequest.getParameterStringValue(UnitField.UFV_UNIT_ID.getFieldId());
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, id)).
                    addDqPredicate(PredicateFactory.eq(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.MTY)).
                    addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));
       }
        List qr = _hibernateApi.findEntitiesByDomainQuery(dq);
        // No match leaves the response without a result.
        if (qr.isEmpty())
            return;

        UnitFacilityVisit ufv = (UnitFacilityVisit) qr.get(0);
        Unit unit = ufv.getUfvUnit();
        Equipment eq = unit.getPrimaryEq();
        // Stays null when the unit has no primary equipment. The result is still returned with a
        // null class.
        EquipClassEnum eqClass = null;
        if (eq != null) {
            eqClass = eq.getEqClass();
        }
        ScopedBizUnit lineOp = unit.getUnitLineOperator();
        // Without a line operator no result is set, even when the equipment class is known.
        if (lineOp == null)
            return;
        Serializable lineGkey = lineOp.getBzuGkey();
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);
        resultVao.setFieldValue(InventoryBizMetafield.LINE_OPERATOR_KEY, lineGkey);
        resultVao.setFieldValue(UnitField.UFV_PRIMARY_EQ_CLASS, eqClass);
    }

    /**
     * Purges every pool named by the primary keys of the first CRUD operation only. Any further
     * operations in the request are ignored.
     */
    public void purgePool(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
        Serializable[] primaryKeys = (Serializable[]) crudOperation.getPrimaryKeys();

        // The array is sized by the key count, so an empty key list leaves it empty and reaches
        // the FAILURE__FIND_BY_PK check below.
        Pool[] pools = new Pool[primaryKeys.length];
        for (int i = 0; i < primaryKeys.length; i++) {
            pools[i] = (Pool)HibernateApi.getInstance().get(Pool.class, primaryKeys[i]);
        }

        if (pools.length == 0) {
            throw BizFailure.create(FrameworkPropertyKeys.FAILURE__FIND_BY_PK, null, "Pool", primaryKeys);
        }
        for (int i = 0; i < pools.length; i++) {
            Pool pool = pools[i];
            getPoolMngr().purgePool(pool);
        }
    }

    /**
     * Asks the manager for load positions of the given unit ids at one crane and vessel visit. The
     * raw result map is returned under HATCHCLERK_LOAD_POSITION_RESPONSE.
     */
    public void requestXPSForLoadPosition(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String pow = (String) inRequest.getParameterValue(InventoryBizMetafield.VESSEL_CRANE.getFieldId());
        Long vesselVisitRefGkey = (Long) inRequest.getParameterValue(InventoryBizMetafield.UNIT_LOAD_VESSEL.getFieldId());
        String mode = (String) inRequest.getParameterValue(InventoryBizMetafield.HATCHCLERK_OPERATION_MODE.getFieldId());
        String[] unitIds = (String[]) inRequest.getParameterValue(InventoryBizMetafield.UNIT_DIGITS.getFieldId());

        VisitDetails vvd = (VisitDetails) HibernateApi.getInstance().get(VisitDetails.class, vesselVisitRefGkey);
        // An unknown vessel visit gkey stops the request before the manager is called.
        if (vvd == null) {
            throw BizFailure.create("Cannot discharge from vessel because vessel visit doesn't exist");
        }
        // The manager receives the carrier visit id, not the gkey that came in the request.
        String vesselVisitRef = vvd.getCvdCv().getCvId();
        Map<String, Object> resultFromXPS = getMngr().requestXPSForLoadPosition(unitIds, pow, vesselVisitRef, mode);
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);
        resultVao.setFieldValue(InventoryBizMetafield.HATCHCLERK_LOAD_POSITION_RESPONSE, resultFromXPS);
    }

    public void isLineOpOrdItemUnique(BizRequest inRequest, BizResponse inOutBizResponse) throws BizViolation {
        Serializable lineOp = inRequest.getParameterValue(UnitField.UFV_LINE_OPERATOR.getFieldId());
        LineOperator line = (LineOperator) HibernateApi.getInstance().load(LineOperator.class, lineOp);
        ValueObject resultVao = new ValueObject(null);
        inOutBizResponse.setResult(resultVao);
        resultVao.setFieldValue(ArgoRefField.LINEOP_ORDER_ITEM_NOT_UNIQUE, line.getLineopOrderItemNotUnique());
    }

    /**
     * Increments the move count of the active unit facility visit of the given move event,
     * when the move count privilege is licensed.
     *
     * @param inRequest
     * @param inBizResponse
     * @throws BizViolation
     */
    public void incUfvMoveCount(BizRequest inRequest, BizResponse inBizResponse) throws BizViolation {
        Serializable mveGkey = inRequest.getParameterValue("mveGkey");
        UserContext uc = ContextHelper.getThreadUserContext();
        ILicenseManager licenseManager = SecurityBeanUtils.getLicenseManager();
        // Without this licensed privilege the request does nothing and reports no error.
        boolean isLicensed = licenseManager.isPrivilegeLicensed(uc.getScopeCoordinate(), InventoryPrivs.VIEW_UFV_MOVE_COUNT.getPrivilegeId(), false);
        if (isLicensed) {
            MoveEvent mve = (MoveEvent) HibernateApi.getInstance().get(MoveEvent.class, mveGkey);
            if (mve != null) {
                UnitFacilityVisit ufv = mve.getMveUfv();
                // Only an ACTIVE visit is counted. A missing move event or a visit in another
                // state leaves all counts unchanged.
                if (ufv != null && ufv.getUfvVisitState().equals(UnitVisitStateEnum.ACTIVE)) {
                    ufv.incrementMoveCount();
                }
            }
        }

    }


    /**
     * Initialize UfvMoveCount for active units by finding existing movesEvents
     *
     * @param inRequest
     * @param inResponse
     * @throws BizViolation
     */
    public void invInitializeUfvMoveCount(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
        // The compound ids reach from each MoveEvent to its unit facility visit. This lets the
        // recap group move events per ACTIVE visit gkey.
        MetafieldId unitGkey = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_UFV, UnitField.UFV_GKEY);
        MetafieldId unitVisitState = MetafieldIdFactory.getCompoundMetafieldId(ServicesMovesField.MVE_UFV, UnitField.UFV_VISIT_STATE);
        DomainQuery ufvDq = QueryUtils.createDomainQuery("MoveEvent").addDqField(unitGkey).addDqPredicate(PredicateFactory.eq(unitVisitState, UnitVisitStateEnum.ACTIVE));
        // The recap map holds visit gkey to number of move events. For example, {101: 3} sets
        // visit 101's move count to 3.
        Map moveCount = HibernateApi.getInstance().findRecapByDomainQuery(ufvDq);
        // Visits with no move events are not in the map, so their stored count is left as it was.
        if (!moveCount.isEmpty()) {
            Iterator it = moveCount.keySet().iterator();
            while (it.hasNext()) {
                Long ufvGkey = (Long) it.next();
                Long ufvMoveCount = (Long) moveCount.get(ufvGkey);
                updateMoveCount(ufvGkey, ufvMoveCount);
            }
        }

    }

    /**
     * Update UnitEvents
     *
     * @param inRequest
     * @param inOutBizResponse
     * @throws BizViolation
     */
    public void updateUnitEvent(BizRequest inRequest, BizResponse inOutBizResponse) throws BizViolation {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] evntGkey = (Serializable[]) crud.getPrimaryKeys();

        // False unless the request explicitly changes EVENT_TYPE_IS_BILLABLE. This keeps the
        // auto-extract branch from running for unrelated edits.
        boolean isNowBillable = false;
        if (changes != null && changes.hasFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE)) {
            isNowBillable = (Boolean) changes.getFieldChange(ArgoBizMetafield.EVENT_TYPE_IS_BILLABLE).getNewValue();
        }
        Event evnt = (Event) HibernateApi.getInstance().load(Event.class, evntGkey[0]);
        // Read before applyFieldChanges, so this holds the billable flag as it was. Later calls to
        // isEventTypeBillable() see the new value.
        boolean isBillable = evnt.isEventTypeBillable();
        evnt.applyFieldChanges(changes);
        Long unitGkey = (Long) evnt.getEvntAppliedToPrimaryKey();

        Unit unit = Unit.hydrate(unitGkey);
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        // Falls back to the newest visit at the thread's facility when the unit has no active
        // visit. With neither, the event still takes the changes, but no extract check runs and no
        // unit event is recorded.
        ufv = (ufv != null) ? ufv : unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        if (ufv != null) {
            ChargeableUnitEvent cue = UnitEventExtractManager.findLatestByUfvGkeyAndSourceGkey(ufv.getUfvGkey(), evnt.getEvntGkey());
            String[] allowedStates = {"DRAFT", "GUARANTEED", "INVOICED", "PARTIAL"};
            // An existing extract on a previously billable event must follow the status rules
            // below.
            if ((cue != null) && isBillable) {
                // Turning billing off only marks the extract NOT BILLABLE, and clears its batch
                // id, when no extract for this event is in one of the allowed states.
                if (!evnt.isEventTypeBillable() && !(ChargeableUnitEvent.isCUEExistsByStatus(evnt.getEvntGkey(), evnt.getEventTypeId(), allowedStates))) {
                    cue.setFieldValue(ArgoExtractField.BEXU_STATUS, "NOT BILLABLE");
                    cue.setFieldValue(ArgoExtractField.BEXU_BATCH_ID, null);
                }
                // An event that stays billable may only be edited while its extract is still
                // QUEUED. The status is compared without regard to case.
                if (!cue.getBexuStatus().equalsIgnoreCase(QUEUED) && evnt.isEventTypeBillable()) {
                    throw BizViolation.create(ServicesPropertyKeys.CUE_NOT_QUEUED_STATUS_NOT_ALLOWED, null);
                }
                // Turning billing off is refused once an extract for this event is DRAFT,
                // GUARANTEED, INVOICED or PARTIAL.
                if (ChargeableUnitEvent.isCUEExistsByStatus(evnt.getEvntGkey(), evnt.getEventTypeId(), allowedStates) && !evnt.isEventTypeBillable()) {
                    throw BizViolation.create(ServicesPropertyKeys.CUE_STATUS_NOT_ALLOWED, null);
                }
            } else if (isNowBillable && evnt.getEvntEventType().isAutoExtractEvent()) {
                unit.extactPrePayEvent(evnt);
            }
            PropertyKey eventNotesKey = PropertyKeyFactory.valueOf(InventoryPropertyKeys.UNIT_EVENT_UPDATED, new String[]{evnt.getEvntEventType().getEvnttypeId()});
            String evntNotes = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator().getMessage(eventNotesKey);
            unit.recordUnitEvent(EventEnum.UNIT_EVENT_PROPERTY_UPDATE, changes, evntNotes);
        }
    }

    /**
     * Add/Update unit attributes on the existing ChargeableUnitEvent
     *
     * @param inRequest
     * @param inOutResponse
     * @throws com.talbero.framework.util.BizViolation
     *
     */
    public void correctUnitAttributes(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Checks payee rules per extract before applying the same field changes to it. A violation
        // stops the loop at that extract.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fieldChanges = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        if (primaryKeys != null) {
            if (primaryKeys.length > 0) {
                for (Serializable gkey : primaryKeys) {
                    ChargeableUnitEvent cue = (ChargeableUnitEvent) ChargeableUnitEvent.hydrate(gkey);
                    if (fieldChanges.hasFieldChange(ArgoExtractField.BEXU_PAYEE_CUSTOMER_ID)) {
                        String payeeId = (String) fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_CUSTOMER_ID).getNewValue();
                        // The role already on the extract takes precedence. The requested role is
                        // used only when the extract has none.
                        BizRoleEnum bexuPayeeRole = cue.getBexuPayeeRole();
                        if (bexuPayeeRole == null && fieldChanges.hasFieldChange(ArgoExtractField.BEXU_PAYEE_ROLE)) {
                            bexuPayeeRole = (BizRoleEnum) fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_ROLE).getNewValue();
                        }
                        // Payee id and payee role must be both set or both empty.
                        if (payeeId == null && bexuPayeeRole != null) {
                            throw BizViolation.create(ArgoPropertyKeys.NULL_PAYEE_ID_NOT_ALLOWED_WITH_PAYEE_ROLE, null);
                        } else if (payeeId != null && bexuPayeeRole == null) {
                            throw BizViolation.create(ArgoPropertyKeys.PAYEE_ID_NOT_ALLOWED_WITH_NULL_PAYEE_ROLE, null);
                        }
                    }
                    if (fieldChanges.hasFieldChange(ArgoExtractField.BEXU_PAYEE_ROLE)) {
                        BizRoleEnum payeeRole = (BizRoleEnum) fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_ROLE).getNewValue();
                        String bexuPayeeCustomerId=null;
                        // When only the role changes, the extract's current customer id is checked
                        // against the new role.
                        FieldChange fieldChange=fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_CUSTOMER_ID);
                        if(fieldChange==null) {
                            bexuPayeeCustomerId = cue.getBexuPayeeCustomerId();
                        }
                        else{
                            bexuPayeeCustomerId = (String) fieldChanges.getFieldChange(ArgoExtractField.BEXU_PAYEE_CUSTOMER_ID).getNewValue();
                        }
                        // The id must name a business unit holding that role. A null id or null
                        // role here is reported as a mismatch.
                        if (ScopedBizUnit.findScopedBizUnit(bexuPayeeCustomerId, payeeRole) == null) {
                            String payeeRoleName = payeeRole == null ? null : payeeRole.getKey();
                            throw BizViolation.create(ArgoPropertyKeys.PAYEE_ID_NOT_MATCH_WITH_PAYEE_ROLE, null, bexuPayeeCustomerId, payeeRole);
                        }
                    }
                    cue.applyFieldChanges(fieldChanges);
                }
            }
        }

    }


    public void scheduleArchiveUnitUpgradeJob(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
        BizViolation bv = null;
        try {
            ArchiveUnitUpgradeJob.scheduleJob(node);
        } catch (BizFailure bf) {
            bv = BizViolation.create(QuartzFrameworkPropertyKeys.JOB_ALREADY_RUNNING,
                    BizViolation.create((PropertyKey) bf.getMessageKey(), bf.getCause(), (BizViolation) null, bf.getMetafieldId(), bf.getParms()),
                    "remove-outgates");
        }

        // Both outcomes are registered on the response rather than thrown, so the request itself
        // completes normally.
        if (bv == null) {
            BizViolation bw = BizWarning.create(InventoryPropertyKeys.UNIT_REFRESHER_LAUNCHED, null);
            inOutResponse.registerExceptions(bw);
        } else {
            inOutResponse.registerExceptions(bv);
        }
    }

    /**
     * True when at least one effect of the named event type is auto-update. An event type with no
     * effects yields false.
     */
    public void eventConatinsAnyAutoUpdateValue(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        boolean isAutoUpdate = false;
        String serviceEvent = (String) inRequest.getParameterValue(InventoryBizMetafield.MY_SERVICE_EVENT.getFieldId());
        EventType eventType = EventType.findEventType(serviceEvent);
        Set fieldRules = eventType.getEvnttypeEventEffects();
        if (fieldRules != null) {
            for (Object fieldRule1 : fieldRules) {
                EventEffect fieldRule = (EventEffect) fieldRule1;
                if (fieldRule.isAutoUpdate()) {
                    isAutoUpdate = true;
                }

            }
        }
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);
        resultVao.setFieldValue(ServicesField.EVNTEFF_IS_AUTO_UPDATED, isAutoUpdate);

    }

    /**
     * True when any field change differs according to isFieldChanged. Only the first primary key's
     * unit is compared.
     */
    public void eventConatinsAnyUpdateValue(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        boolean isFieldChange = false;
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges changes = crud.getFieldChanges();
        Serializable[] primaryKeys = (Serializable[]) crud.getPrimaryKeys();
        Unit unit = (Unit) HibernateApi.getInstance().load(Unit.class, primaryKeys[0]);
        int fcCount = changes.getFieldChangeCount();
        MetafieldIdList fieldList = changes.getFieldIds();
        for (int i = 0; i < fcCount; i++) {
            if (isFieldChanged(changes, fieldList.get(i), unit)) {
                isFieldChange = true;
            }

        }
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);
        resultVao.setFieldValue(ServicesField.EVNTEFF_IS_UPDATABLE, isFieldChange);
    }

    /**
     * Compares the change against the unit's current value. When the prior value is null, the unit
     * value stands in for it.
     */
    private static boolean isFieldChanged(FieldChanges inFieldChanges, MetafieldId inFieldId, Unit inUnit) {
        if (!inFieldChanges.hasFieldChange(inFieldId)) {
            return false;
        }
        Object unitValue = null;
        FieldChange fieldChange = inFieldChanges.getFieldChange(inFieldId);
        Object oldValue = fieldChange.getPriorValue();
        Object newValue = fieldChange.getNewValue();
        Object unitFieldValue = inUnit.getFieldValue(inFieldId);

        // Clearing a field that the unit still holds counts as a change.
        if (newValue == null && unitFieldValue != null) {
            return true;
        }
        if (oldValue == null && newValue == null) {
            return false;
        }
        // With no prior value, the new value is compared to the unit's value. For example, prior
        // null, new "A", unit "A" gives false.
        if (oldValue == null && unitFieldValue != null) {
            if (!unitFieldValue.equals(newValue)) {
                return true;
            } else {
                return false;
            }
        }
        // Setting a value on a field the unit has empty counts as a change.
        if (newValue != null && unitFieldValue == null) {
            return true;
        }
        // Otherwise prior and new values are compared. Prior "A" with new null reaches here and
        // yields true.
        if (!oldValue.equals(newValue)) {
            return true;
        }
        return false;
    }

    /**
     * update ufv MoveCount value
     *
     * @param inUfvGkey
     * @param inUfvMoveCount
     */

    private static void updateMoveCount(Long inUfvGkey, Long inUfvMoveCount) {
        // Overwrites the stored move count with the recap total. It does not add to it.
        UnitFacilityVisit ufv = (UnitFacilityVisit) HibernateApi.getInstance()
                .load(UnitFacilityVisit.class, inUfvGkey);
        if (ufv != null) {
            ufv.setFieldValue(UnitField.UFV_MOVE_COUNT, inUfvMoveCount);
            HibernateApi.getInstance().update(ufv);
        }
    }

    /*
     * Checks whether the unit event extract job is among the currently executing quartz jobs.
     */

    @SuppressWarnings("unchecked")
    private static boolean isExtractBillingJobRunning() {
        // Jobs are matched by a substring of the simple class name. Any running job whose class
        // name contains this name counts.
        final String jobName = InventoryUnitEventExtractJob.class.getSimpleName();
        List<JobExecutionContext> runningJobSet = (List) QuartzHelper.currentlyExecutingJobs();
        boolean usingJob = false;
        // A null or empty running-job list means no extract job is running.
        if (runningJobSet != null && !runningJobSet.isEmpty()) {
            for (JobExecutionContext context : runningJobSet) {
                LOGGER.warn("Number of running jobs : " + runningJobSet.size());
                String jobClassName = context.getJobInstance().getClass().getSimpleName();
                LOGGER.warn("Job Name : " + jobClassName);
                usingJob = jobClassName.contains(jobName);
                if (usingJob) {
                    break;
                }
            }
        }
        return usingJob;
    }

    //to make sure chassis Eq type fits unit Eq Type. must not be validated if either chassis Eq Type or unit Eq Type is null.
    private void validateChsTypeWithUnitEquipType(Unit inUnit, Chassis inChassis) throws BizViolation {
        boolean compatible = false;

        EquipType chsEqType = inChassis.getEqEquipType();
        // No check is made when either equipment type is unknown to the unit or chassis. A unit
        // without equipment counts as having no type.
        EquipType unitEqType = (inUnit.getUnitEquipment() != null) ? inUnit.getUnitEquipment().getEqEquipType() : null;
        if (chsEqType != null && unitEqType != null) {
            // A chassis of unknown type is rejected even before lengths are compared.
            if (chsEqType.isUnknownType()) {
                throw BizViolation.create(ArgoPropertyKeys.UNKNOWN_CHS_EQTYPE, null, chsEqType.getEqtypId());
            }
            // Equal nominal lengths are always compatible. Only differing lengths consult the
            // chassis fits flags.
            if (chsEqType.getEqtypNominalLength().equals(unitEqType.getEqtypNominalLength())) {
                compatible = true;
            } else {
                // Everything after the first three characters of the unit's nominal length key is
                // parsed as feet. A tail of "40" selects fits40(). A non-numeric tail throws
                // NumberFormatException.
                String unitNomLength = unitEqType.getEqtypNominalLength().getKey().substring(3);   //parsing the unit Nominal Length to Integer to check compatibility of chassis Type.
                int length = Integer.parseInt(unitNomLength);
                // Lengths not listed here leave compatible false, so the chassis is rejected.
                switch (length) {
                    case 20:
                        compatible = chsEqType.fits20();
                        break;

                    case 24:
                        compatible = chsEqType.fits24();
                        break;

                    case 30:
                        compatible = chsEqType.fits30();
                        break;

                    case 40:
                        compatible = chsEqType.fits40();
                        break;

                    case 45:
                        compatible = chsEqType.fits45();
                        break;

                    case 48:
                        compatible = chsEqType.fits48();
                        break;

                    case 53:
                        compatible = chsEqType.fits53();
                        break;
                }
            }

            if (!compatible) {
                throw BizViolation.create(InventoryPropertyKeys.CHS_TYPE_CANNOT_ACCOMMODATE_CTR, null,
                        chsEqType.getEqtypId(),
                        inUnit.getUnitId(),
                        unitEqType.getEqtypId());
            }
        }

    }

    //to make sure chassis and unit are from same line operator. must not be validated if either chassis line or unit line is null.
    private void validateChsLineWithUnitLine(Unit inUnit, Chassis inChassis) throws BizViolation {
        // Equipment use is checked through the pool manager for the thread's complex. It is
        // skipped when the chassis has no operator or the unit has no equipment.
        if (inChassis.getEquipmentOperator() != null) {
            if (inUnit.getUnitEquipment() != null) {
                getPoolMngr().eqUseAllowed(ContextHelper.getThreadComplex(), inChassis.getEquipmentOperator(), null, inUnit.getUnitEquipment());
            }

        }
    }

    /**
     * The bean is looked up on every call, not cached.
     */
    private static PoolManager getPoolMngr() {
        return (PoolManager) Roastery.getBean("poolManager");
    }

    private static final String IMPORT_PRE_PAY = "IMPORT_PRE_PAY";
    private static final String EXPORT_PRE_PAY = "EXPORT_PRE_PAY";
    /**
     * Compared case-insensitively against the extract status in updateUnitEvent.
     */
    private static final String QUEUED = "QUEUED";
    private static final String NOT_BILLABLE = "NOT BILLABLE";
    private static final String MORE_THAN_50 = "More Than 50 ";
    private static final String LOAD_OPERATION = "L";
    private static final String REEXPORT_EVENT_NOTE = "Unit ReExported from Import";
    public static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";
    public static final String DATE_WITH_TIME_FORMAT1 = "yyyy-MM-dd hh:mm:ss";

    public static final String DATE_WITH_TIME_FORMAT2 = "yyyy-MM-dd HHmmss";
    public static final String DATE_WITH_TIME_FORMAT3 = "yyyy-MM-dd HHmm";


    public static final String TIME_STAMP = "timestamp";
    private final static String DRAFT = "DRAFT";
    private final static String INVOICED = "INVOICED";
    private final static String PARTIAL = "PARTIAL";
    private static final String UNDO_LOAD = "undo load";
    private static final String UNDO_DISCH = "undo disch";



    static {
        EXPLICITLY_HANDLED_FIELDS.add(UnitField.UNIT_ID);
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_DESTIN));
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_RETURN_TO_LOCATION));
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_PIN_NBR));
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY));
        EXPLICITLY_HANDLED_FIELDS.add(MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_UNIT, UnitField.UNIT_RTG_TRUCKING_COMPANY));
        EXPLICITLY_HANDLED_FIELDS.add(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
        EXPLICITLY_HANDLED_FIELDS.add(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);

        // Holds the eight visit flex dates, the ten visit flex strings and the fifteen unit flex
        // strings reached through the visit.
        EXPLICITLY_HANDLED_FLEX_FIELDS = new HashSet<>();
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE01);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE02);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE03);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE04);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE05);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE06);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE07);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_DATE08);

        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING01);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING02);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING03);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING04);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING05);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING06);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING07);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING08);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING09);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(UnitField.UFV_FLEX_STRING10);

        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING01);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING02);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING03);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING04);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING05);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING06);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING07);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING08);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING09);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING10);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING11);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING12);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING13);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING14);
        EXPLICITLY_HANDLED_FLEX_FIELDS.add(InventoryCompoundField.UFV_UNIT_FLEX_STRING15);

    }

    @Override
    public void propagateFailedUfvs(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        CarrierVisibilityManager visibilityManager = (CarrierVisibilityManager)Roastery.getBean("carrierVisibilityManager");
        // Only the first CRUD operation of the request is used; any further ones are ignored. The
        // iterator throws if the request has none.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        crud.getFieldChanges();
        // The primary keys of that operation are passed on unchanged as the failed visits to
        // propagate.
        Serializable[] invAuditPrimaryGkeys = (Serializable[]) crud.getPrimaryKeys();
        visibilityManager.propagateFailedUfvs(invAuditPrimaryGkeys);
    }

    @Override
    public void updateFailedUfvsFacility(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        ArgoVesselManager argoVesselManager = (ArgoVesselManager)Roastery.getBean("argoVesselManager");
        // As in propagateFailedUfvs, only the first CRUD operation's keys are used.
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        crud.getFieldChanges();
        Serializable[] invAuditPrimaryGkeys = (Serializable[]) crud.getPrimaryKeys();
        argoVesselManager.postFailedUfvs(invAuditPrimaryGkeys);
    }

    @Override
    public void getObCvPodForBooking(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable orderKey = (Serializable) inRequest.getParameterValue(InventoryBizMetafield.ASSIGNBKG_EXPORT_BOOKING.getFieldId());
        IArgoEquipmentOrderManager equipOrdMgr = (IArgoEquipmentOrderManager)Roastery.getBean("equipmentOrderManager");
        // Only the POD1 and vessel visit gkeys of the order are copied to the result; no other
        // order detail is returned.
        ValueObject resultVao = new ValueObject(null);
        ValueObject orderVao = equipOrdMgr.getOrderDetails(orderKey);
        resultVao.setFieldValue(InventoryBizMetafield.EQO_POD1_GKEY, orderVao.getFieldValue(InventoryBizMetafield.EQO_POD1_GKEY));
        resultVao.setFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY, orderVao.getFieldValue(InventoryBizMetafield.EQO_VES_VIS_GKEY));
        inOutResponse.setResult(resultVao);
    }

    /**
     * Checks the CUE events that an Undo Load / Undo Disch would delete: fails if they are linked to a
     * service order or are in Draft status, otherwise returns those CUE events in Partial or Invoiced status.
     */
    @Override
    public void validateAndGetExtractEventStatuses(BizRequest inBizRequest, BizResponse inOutResponse) throws BizViolation {
        Serializable ufvGkey = (Serializable) inBizRequest.getParameterValue(InventoryField.UFV_GKEY.getFieldId());
        IEventType eventType = (IEventType) inBizRequest.getParameterValue(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId());
        EventType resolvedEventType = EventType.resolveIEventType(eventType);
        // An event type that cannot be resolved ends the call without setting any result on the
        // response, unlike the empty-result path below.
        if (resolvedEventType == null) {
            return;
        }
        // This set is filled in place by the visits the undo moves (the units of the combo taken along too), and as a set
        // it holds each event gkey once.
        Collection<Serializable> toBeDeletedEventGkeys = new HashSet<Serializable>();
        List<Serializable> soEventGkeys = new ArrayList<Serializable>();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        for (UnitFacilityVisit movedUfv : withComboMovedAlong(new UnitFacilityVisit[]{ufv}, EventEnum.getEnum(resolvedEventType.getEvnttypeId()))) {
            movedUfv.findListOfEventsToBeDeleted(resolvedEventType, toBeDeletedEventGkeys);
        }
        //Add check for Service orders before proceed
        ValueObject resultVao = new ValueObject(null);
        // With nothing to delete, neither the service order check nor the status query runs, and
        // the response gets an empty result.
        if (!toBeDeletedEventGkeys.isEmpty()) {
            IArgoServiceOrderManager soManager = (IArgoServiceOrderManager) Roastery.getBean("serviceOrderManager");
            String srvoNbr = soManager.getServiceOrderForUnitEvents(toBeDeletedEventGkeys);
            // The service order link is checked first, so the request fails on it before any
            // charge status is queried.
            if (srvoNbr != null) {
                throw BizViolation.create(InventoryPropertyKeys.CANNOT_DELETE_SERVICE_EVENTS, null, srvoNbr);
            } else {
                //Validate Undo Load event, CUE events in 'DRAFT' status and those available in 'Partial' or 'Invoiced' status
                QueryResult queryResult = UnitEventExtractManager.findChargeableEventsStatusesForUfv(toBeDeletedEventGkeys);
                if (queryResult.getTotalResultCount() > 0) {
                    // The lists are sized to the row count, the most each can receive.
                    List <String> draftEventsList = new ArrayList<String>(queryResult.getTotalResultCount());
                    List <String> draftNbrList = new ArrayList<String>(queryResult.getTotalResultCount());
                    List <String> otherEventsList = new ArrayList<String>(queryResult.getTotalResultCount());
                    List <String> otherDraftNbrList = new ArrayList<String>(queryResult.getTotalResultCount());
                    Map<Serializable, Serializable> soUfvMap = new HashMap<Serializable, Serializable>(queryResult.getTotalResultCount());
                    buildMessageList(queryResult,draftEventsList,draftNbrList,otherEventsList,otherDraftNbrList);
                    // A single Draft row fails the whole request, even when other rows are Partial
                    // or Invoiced.
                    if (!draftEventsList.isEmpty()) {
                        //Raise error for Draft status
                        String operationName = (EventEnum.UNIT_LOAD.getKey().equals(resolvedEventType.getEvnttypeId())) ? UNDO_LOAD : UNDO_DISCH;
                        throw BizViolation.create(InventoryPropertyKeys.PROMPT_CUE_STATUS_IN_DRAFT_STATUS, null, StringUtils.join(draftEventsList , "," ), StringUtils.join(draftNbrList , "," ), operationName);
                    }
                    // These fields are set only when the status query returned rows. Joining an
                    // empty list gives an empty string.
                    resultVao.setFieldValue(InventoryBizMetafield.CUE_EVENT_IDS , StringUtils.join(otherEventsList, ","));
                    resultVao.setFieldValue(InventoryBizMetafield.CUE_DRAFT_IDS , StringUtils.join(otherDraftNbrList, ","));
                }
            }
        }
        inOutResponse.setResult(resultVao);
    }

    /**
     * Build Error message List based on the validations
     */
    private void buildMessageList(QueryResult inQueryResult ,List<String> inDraftEventsList ,List<String> inDraftInvList , List<String> inOtherEventsList,List<String> inOtherDraftNbrList){
        // Every row is sorted by its status; rows whose status is not DRAFT, PARTIAL or INVOICED
        // add nothing. Event types are kept per row, so repeats stay, while draft numbers are
        // added only once in first-seen order. For example, rows (A, D1, DRAFT) and (B, D1, DRAFT)
        // give events "A,B" and draft numbers "D1".
        for (int i = 0 ; i < inQueryResult.getTotalResultCount() ; i++) {
            String cueEventType = (String) inQueryResult.getValue(i, ArgoExtractField.BEXU_EVENT_TYPE);
            String cueDraftNbr = (String)inQueryResult.getValue(i, ArgoExtractField.BEXU_LAST_DRAFT_INV_NBR);
            String cueStatus = (String)inQueryResult.getValue(i, ArgoExtractField.BEXU_STATUS);
            if(DRAFT.equals(cueStatus)){
                inDraftEventsList.add(cueEventType);
                if (!inDraftInvList.contains(cueDraftNbr)) {
                    inDraftInvList.add(cueDraftNbr);
                }
            } else if (PARTIAL.equals(cueStatus) || INVOICED.equals(cueStatus)) {
                inOtherEventsList.add(cueEventType);
                if (!inOtherDraftNbrList.contains(cueDraftNbr)) {
                    inOtherDraftNbrList.add(cueDraftNbr);
                }
            }
        }
    }


    private void validateGrossWeight(Unit inUnit, Double inCtrWtKg) throws BizViolation {
        Double unitGrossWeight = inUnit.getUnitGoodsAndCtrWtKg();
        UnitVisitStateEnum unitVisitState = inUnit.getUnitVisitState();
        // The check applies only to empty units that have not departed; loaded or departed units
        // are never validated here.
        if (!UnitVisitStateEnum.DEPARTED.equals(unitVisitState) && FreightKindEnum.MTY.equals(inUnit.getUnitFreightKind())) {
            // Validation is delegated to the unit only when the given weight differs from the
            // stored goods-and-container weight, so an identical value skips it.
            if (!unitGrossWeight.equals(inCtrWtKg)) {
                inUnit.validateGrossWeight(inCtrWtKg);
            }
        }
    }
}
