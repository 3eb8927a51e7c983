package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiContainer;
import com.talbero.argo.ShippingLine;
import com.talbero.argo.business.api.ArgoEdiFacade;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.IArgoEquipmentOrderManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EdiMessageClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipSerialRange;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IContainerGrossWeightHelper;
import com.talbero.inventory.business.api.IShellOrder;
import com.talbero.inventory.business.api.IVerifiedGrossMassHelper;
import com.talbero.inventory.business.api.PoolFinder;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.pools.Pool;
import com.talbero.inventory.business.pools.PoolMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Shared helpers for EDI posters that create or update units: order linking, visit lookups,
 * reference data and routing.
 */
public abstract class BaseUnitEdiPosterPea extends BaseSessionPea implements IVerifiedGrossMassHelper, IContainerGrossWeightHelper {

  protected void postOrder(EdiPostingContext inEdiPostingContext, Unit inUnit, ScopedBizUnit inLine, CarrierVisit inResolvedVesselVisit, EquipType inEqType, String inOrderNbr) {
    // A null order number means there is nothing to link, so the unit is left untouched and no
    // warning is raised.
    if (null == inOrderNbr) {
      return;
    }
    Serializable eqoiGkey = null;

    IArgoEquipmentOrderManager argoOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
    try {
      //FIRST LOOKFOR EQO WITH THE ORDER NUMBER AND EQO LINE, IF NOT FOUND THEN LOOK FOR EQO IN POOL
      Serializable eqoGkey = argoOrderMgr.getUniqueBookingGkey(inLine, inOrderNbr, inResolvedVesselVisit);
      // The booking is first looked up by line, order number and resolved vessel visit. Only when
      // that finds nothing is the equipment's shared pool searched, so a line's own booking always
      // wins over a pool partner's booking with the same number.
      if (eqoGkey == null) {
        PoolFinder poolFinder = (PoolFinder) Roastery.getBean("poolFinder");
        Pool pool = poolFinder.findSharedPool(ContextHelper.getThreadComplex(), inUnit.getUnitEquipment(), inLine);
        if (pool != null) {
          Set poolMembers = pool.getPoolMembers();
          List<Serializable> sharedLineGkeys = new ArrayList<Serializable>();
          Iterator poolMbrItr = poolMembers.iterator();
          while (poolMbrItr.hasNext()) {
            PoolMember poolMember = (PoolMember) poolMbrItr.next();
            // Only active pool members that have an equipment operator contribute a line key. An
            // inactive member or one with no operator is skipped, so the shared lookup may get an
            // empty list.
            if (poolMember.getLifeCycleState().equals(LifeCycleStateEnum.ACTIVE) && poolMember.getPoolmbrEqOper() != null) {
              sharedLineGkeys.add(poolMember.getPoolmbrEqOper().getPrimaryKey());
            }
          }
          eqoGkey = argoOrderMgr.getSharedLineBookingGkey(sharedLineGkeys, inOrderNbr);
        }
      }
      if (eqoGkey != null) {
        IShellOrder shellOrderMgr = (IShellOrder) Roastery.getBean("shellOrder");
        EqBaseOrderItem orderItem = shellOrderMgr.findBookingOrderItem(eqoGkey, false, inEqType, false);
        if (orderItem != null) {
          eqoiGkey = orderItem.getEqboiGkey();
        }
      }
      // Three outcomes. If an item matches the type, the unit is preadvised and the order details
      // are copied onto it. If no order is found at all, an order-not-found warning is raised. If
      // the order exists but has no item for this equipment type, a matching-item warning is
      // raised instead.
      if (eqoiGkey != null) {
        argoOrderMgr.preadviseUnitForOrderItem(eqoiGkey, inUnit);
        argoOrderMgr.updateOrderDetailsToUnit(inUnit, eqoGkey, eqoiGkey);
      } else if (eqoGkey == null) {
        inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.ERR_ORDER_NOT_FOUND, null, inOrderNbr, inLine.getBzuId()));
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("NotFound the eqoGkey = " + eqoGkey);
        }
      } else {
        inEdiPostingContext.addWarning(BizWarning.create(ArgoPropertyKeys.ERR_MATCHING_EQOI_NOT_FOUND, null, inOrderNbr, inEqType.getEqtypId()));
      }
    } catch (BizViolation inBv) {
      // Just show warning for rail waybill message
      if (EdiMessageClassEnum.RAILWAYBILL.equals(inEdiPostingContext.getEdiMessageClass())) {
        inBv.setSeverity(MessageLevel.WARNING);
        inEdiPostingContext.addWarning(inBv);
      } else {
        inEdiPostingContext.addViolation(inBv);
      }
    }
  }

  /**
   * Convenience method to get ArgoVesselManager from Roastery.
   *
   * @return ArgoVesselManager
   */
  protected ArgoVesselManager getArgoVesselManager() {
    return (ArgoVesselManager) Roastery.getBean("argoVesselManager");
  }

  /**
   * Gives rail manager object
   *
   * @return ArgoRailManager - Argo Rail Manager
   */
  private ArgoRailManager getRailMgr() {
    return (ArgoRailManager) Roastery.getBean("argoRailManager");
  }

  /**
   * Finds a live unit facility visit, optionally for a particular facility and with
   * a given unit category.
   *
   * @param inEquipment the Equipment
   * @param inFacility  optional facility; without it only visits in the yard are considered
   * @param inCategory  optional category for the unit
   * @return Unit Facility Visit
   */
  @Nullable
  protected UnitFacilityVisit findLiveUnitFacilityVisit(Equipment inEquipment, Facility inFacility, UnitCategoryEnum inCategory) {
    // Retired and departed visits are excluded. The ascending visit-state ordering decides which
    // visit is returned when several remain, because only the first match is used.
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED))
            .addDqPredicate(PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inEquipment.getEqGkey()))
            .addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));
    if (inCategory != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_CATEGORY, inCategory));
    }
    if (inFacility != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));
    } else {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));
    }
    List matches = _hibernateApi.findEntitiesByDomainQuery(dq);
    return (!matches.isEmpty()) ? (UnitFacilityVisit) matches.get(0) : null;
  }

  /**
   * Unlike findLiveUnitFacilityVisit, departed visits are included and there is no yard
   * restriction when the facility is null. Returns null when nothing matches.
   */
  protected UnitFacilityVisit findLiveAndDepartedUfv(Equipment inEquipment, Facility inFacility, UnitCategoryEnum inCategory, Unit inUnit) {
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED))
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inEquipment.getEqGkey()))
            .addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));
    if (inCategory != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_CATEGORY, inCategory));
    }

    if (inFacility != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));
    }
    List<UnitFacilityVisit> ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
    if (ufvList != null && !ufvList.isEmpty()) {
      if (ufvList.size() == 1) {
        return ufvList.get(0);
      } else {
        if (inUnit != null) {
          for (UnitFacilityVisit ufv : ufvList) {
            Unit unit = ufv.getUfvUnit();
            if (unit != null && unit.getUnitDepartureOrderItem() != null &&
                    inUnit.getUnitDepartureOrderItem() != null && inUnit.getUnitDepartureOrderItem().equals(unit.getUnitDepartureOrderItem())) {
              return ufv;
            }
          }
        }
        return null;
      }
    } else {
      return null;
    }
  }

  protected void postEquipGrade(EdiPostingContext inEdiPostingContext, EdiContainer inEdiContainer, Unit inUnit) {
    if (inEdiContainer == null) {
      return;
    }

    String containerGrade = inEdiContainer.getContainerGrade();
    // An empty grade, or a grade id that does not resolve, leaves the unit's grade unchanged
    // without any warning.
    if (ArgoEdiUtils.isNotEmpty(containerGrade)) {
      EquipGrade equipGrade = EquipGrade.findEquipGradeProxy(containerGrade);
      if (equipGrade != null) {
        inUnit.updateGradeID(equipGrade);
      }
    }
  }

  /**
   * Post container reefer type to containers.
   *
   * @param inCtrId
   */

  protected void postContainerReeferType(String inCtrId) {
    Container ctr = Container.findContainer(inCtrId);
    if (ctr != null) {
      // A reefer type from the container's serial range takes precedence. Without one, the
      // equipment type's reefer type is copied, even when that value is null.
      EquipSerialRange esr = EquipSerialRange.findEquipSerialRangeForCtrId(inCtrId);
      if (esr != null && esr.getEqsrlrngRfrType() != null) {
        ctr.setFieldValue(ArgoRefField.EQ_RFR_TYPE, esr.getEqsrlrngRfrType());
      } else {
        EquipType eqType = ctr.getEqEquipType();
        if (eqType != null) {
          ctr.setFieldValue(ArgoRefField.EQ_RFR_TYPE, eqType.getEqtypRfrType());
        }
      }
    }
  }

  /**
   * Validate Substitute eq type against container.
   *
   * @param inLineOperator
   * @param inIsEqipTypeEquiv
   * @param inContainer
   * @param inEquipType
   * @throws BizViolation
   */

  protected void validateIso(ScopedBizUnit inLineOperator, Boolean inIsEqipTypeEquiv, Container inContainer, EquipType inEquipType) throws BizViolation {
    // The substitution check runs only when the equivalence flag is set, both types are known and
    // they differ. The flag must not be null, because unboxing null throws.
    if (inIsEqipTypeEquiv && !inContainer.getEqEquipType().isUnknownType() && inEquipType != null && !inEquipType.isUnknownType() && !inContainer.getEqEquipType().equals(inEquipType)) {
      LineOperator lineOperator = LineOperator.resolveLineOprFromScopedBizUnit(inLineOperator);
      IArgoEquipmentOrderManager argoOrderMgr = (IArgoEquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
      boolean found = argoOrderMgr.isEqTypeConformToSubstitution(lineOperator, inContainer.getEqEquipType(), inEquipType);

      // The error carries id, length, ISO group and height for both the container's type and the
      // requested type, in that order.
      if (!found) {
        throw BizViolation.create(InventoryPropertyKeys.ERRKEY__CONTAINER_EQ_TYPE_AND_SUBSTITUTION_EQ_TYPE_DO_NOT_MATCH, (Throwable) null, null, null, new Object[]{inContainer.getEqIdFull(), inContainer.getEqEquipType().getEqtypId(), inContainer.getEqEquipType().getEqtypNominalLength().getKey(), inContainer.getEqEquipType().getEqtypIsoGroup().getKey(), inContainer.getEqEquipType().getEqtypNominalHeight().getKey(),
                inEquipType.getEqtypId(), inEquipType.getEqtypNominalLength().getKey(), inEquipType.getEqtypIsoGroup().getKey(), inEquipType.getEqtypNominalHeight().getKey()});
      }
    }
  }
  private static final Logger LOGGER = Logger.getLogger(BaseUnitEdiPosterPea.class);
  private static final String ROUTING_GROUP = "routing";
  private static final Set<MetafieldId> ROUTING_FIELDS = new HashSet<MetafieldId>();
  private static final Set<MetafieldId> VGM_FIELDS = new HashSet<MetafieldId>();
  protected static final List<CarrierVisitPhaseEnum> ACTIVE_VISIT_PHASES = new ArrayList<CarrierVisitPhaseEnum>();
  protected static final List<CarrierVisitPhaseEnum> COMPLETED_VISIT_PHASES = new ArrayList<CarrierVisitPhaseEnum>();

  static {
    ROUTING_FIELDS.add(InventoryField.UFV_INTENDED_OB_CV);
    ROUTING_FIELDS.add(InventoryField.UNIT_CATEGORY);
    ROUTING_FIELDS.add(InventoryField.UNIT_DRAY_STATUS);
    ROUTING_FIELDS.add(InventoryField.UNIT_ROUTING);
    ROUTING_FIELDS.add(UnitField.UNIT_DECLARED_OB_CV);

    // These are the phases treated as active, from creation up to working. Departed, complete and
    // closed are in the completed list instead.
    ACTIVE_VISIT_PHASES.add(CarrierVisitPhaseEnum.CREATED);
    ACTIVE_VISIT_PHASES.add(CarrierVisitPhaseEnum.INBOUND);
    ACTIVE_VISIT_PHASES.add(CarrierVisitPhaseEnum.ARRIVED);
    ACTIVE_VISIT_PHASES.add(CarrierVisitPhaseEnum.WORKING);

    COMPLETED_VISIT_PHASES.add(CarrierVisitPhaseEnum.DEPARTED);
    COMPLETED_VISIT_PHASES.add(CarrierVisitPhaseEnum.COMPLETE);
    COMPLETED_VISIT_PHASES.add(CarrierVisitPhaseEnum.CLOSED);

    VGM_FIELDS.add(InventoryField.UNIT_VGM_ENTITY);
    VGM_FIELDS.add(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
    VGM_FIELDS.add(InventoryField.UNIT_VGM_VERIFIED_DATE);
    VGM_FIELDS.add(InventoryField.UNIT_GROSS_WEIGHT_SOURCE);
  }

  /**
   * This is resolved once per instance, when the instance is constructed.
   */
  UnitManager _unitManager = (UnitManager) Roastery.getBean("unitManager");

  /**
   * Helper method to set the routing information into a routing object
   *
   * @param inRouting the routing object to fill in.
   * @param inPol     RoutingPoint
   * @param inOpl     RoutingPoint
   * @param inPod     RoutingPoint
   */

  protected void setRoutingInfo(Routing inRouting, RoutingPoint inPol, RoutingPoint inOpl, RoutingPoint inPod, RoutingPoint inPod2, RoutingPoint inOpt1, RoutingPoint inOpt2, RoutingPoint inOpt3) {
    // Each routing point is applied through its own setter, in the order shown.
    this.setRoutingPOL(inRouting, inPol);
    this.setRoutingOPL(inRouting, inOpl);
    this.setRoutingPOD1(inRouting, inPod);
    this.setRoutingPOD2(inRouting, inPod2);
    this.setRoutingOPT1(inRouting, inOpt1);
    this.setRoutingOPT2(inRouting, inOpt2);
    this.setRoutingOPT3(inRouting, inOpt3);
  }
    /**
     * Reverts the active unit and its visit to advised and hides the visit from Sparcs.
     *
     * @param inEdiPostingContext Edi posting context
     * @param inActiveUfv       The active Ufv.
     * @param inCurrentUfv      The current ufv.
     */
    protected void revertExistingUnits(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inActiveUfv, UnitFacilityVisit inCurrentUfv) {
        // A null active visit makes this a no-op. The visit is reverted before its unit. If any
        // step throws, the violation is recorded on the context, and the steps already done are
        // not undone here.
        if(inActiveUfv != null) {
            try {
                inActiveUfv.revertInboundToAdvised();
                Unit activeUnit = inActiveUfv.getUfvUnit();
                activeUnit.revertActiveToAdvised();
                inActiveUfv.setUfvVisibleInSparcs(Boolean.FALSE);
                // Flushes so the reverted states and the hidden flag are written before the log
                // line claims the swap happened.
                HibernateApi.getInstance().flush();
                LogUtils.forceLogAtInfo(LOGGER,"Reverted existing active/inbound unit " + activeUnit + " to advised/advised status and the current unit "+inCurrentUfv+" as active/inbound since the inbound visit ETA is earlier for current unit.");
            } catch (BizViolation inBizViolation) {
                inEdiPostingContext.addViolation(inBizViolation);
            }
        }
    }

    /**
     * Returns the Lineoperator object from the Shipping Line passed for handling Shared Equipment.
     *
     * @param inSharedShippingLine Shipping Line that identifies the Shared Equipment line operator.
     * @return Shared line operator if found, else null.
     */
    protected LineOperator findSharedShippingLine(ShippingLine inSharedShippingLine) {
        if (inSharedShippingLine == null) {
            return null;
        }

        String sharedLineId = inSharedShippingLine.getShippingLineCode();
        // A null line, or one with an empty code, yields null. Otherwise the result is whatever
        // the lookup by id returns.
        if (ArgoEdiUtils.isNotEmpty(sharedLineId)) {
            return LineOperator.findLineOperatorById(sharedLineId);
        }

        return null;
    }

    /**
     * Convenience method to get ArgoEdiFacade from Roastery.
     *
     * @return Edi Facade
     */
    protected ArgoEdiFacade getArgoEdiFacade() {
        return (ArgoEdiFacade) Roastery.getBean("argoEdiFacade");
    }

    /**
     * This does nothing in this class. Any action after posting must come from an override.
     */
    public void afterPostTransactions(EdiPostingContext inEdiPostingContext, List<Serializable> inPostedEntityGkeys) throws BizViolation {
    }

    /**
     * The config value is a comma-separated list of names for which EDI must not create reference
     * entities. Entries are compared exactly, with no trimming. For example, with "X,Y" the input
     * "Y" gives false, while " Y" or "Z" gives true. An unset or empty setting always gives true.
     */
    public static boolean isToCreateReferenceEntity(EdiPostingContext inEdiPostingContext, String inStr) {
        String settings = (String) ArgoEdiUtils.getConfigValue(inEdiPostingContext, ArgoConfig.AVOID_EDI_CREATE_REFERENCE_ENTITY);
        if (ArgoEdiUtils.isNotEmpty(settings)) {
            return Arrays.asList(settings.split(",")).stream().noneMatch(Predicate.isEqual(inStr));
        }
        return true;
    }

    protected boolean shouldUpdateFreightKind(Unit inUnit){
        // Newly created units always take the freight kind. An existing LCL unit whose goods bill
        // of lading number ends in "+" keeps its current freight kind. All other units are
        // updated.
        if(inUnit.isNewlyCreatedUnit()){
            return true;
        }else{
            if(FreightKindEnum.LCL.equals(inUnit.getUnitFreightKind()) && inUnit.getUnitGoods() != null){
                String unitGdsBlNbr = inUnit.getUnitGoods().getGdsBlNbr();
                if(unitGdsBlNbr != null && unitGdsBlNbr.endsWith("+")){
                    return false;
                }
            }
        }
        return true;
    }
}
