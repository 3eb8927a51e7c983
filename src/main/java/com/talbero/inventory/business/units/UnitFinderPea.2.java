package com.talbero.inventory.business.units;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierDirectionEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/**
 * Session pea for finding units and unit facility visits in the system.
 */
public class UnitFinderPea extends BaseSessionPea implements UnitFinder {

  /**
   * Find the live Ufv for the unit uniquely denoted by the combination of the primary equipment and facility.
   * If the CarrierMode, CarrierDirection, and CarrierVisit is given, then the unit is first filtered by the carrier information so
   * only units with matching carrier information is returned.
   *
   * @param inFacility
   * @param inPrimaryEq
   * @param inCarrierMode Optional. If given, both Carrier Mode and Carrier Direction needs to be set.
   * @param inCarrierDirection Optional. See CarrierMode.
   * @param inCarrierVisit Optional. Only needs to be set if the Carrier Mode attribute is set to VESSEL. Then Carrier Visit is required.
   * @return The live ufv for the unit for the facility, if any. NULL otherwise.
   *
   * @throws BizViolation
   *          if a Unit has no live ufv for the facility although it was found for the given data and has not passed
   *          through the facility, or if the carrier mode and direction are not supported for identification.
   * */
  @Override
  @Nullable
  public UnitFacilityVisit findLiveUfv(final Facility inFacility, final Equipment inPrimaryEq, 
      final LocTypeEnum inCarrierMode, final CarrierDirectionEnum inCarrierDirection, final CarrierVisit inCarrierVisit) throws BizViolation {

    UnitFacilityVisit ufv = null;
    final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    final boolean hasCarrierInfo = inCarrierMode != null || inCarrierDirection != null || inCarrierVisit != null;

    //validate input
    if(hasCarrierInfo && (inCarrierMode == null || inCarrierDirection == null || LocTypeEnum.VESSEL.equals(inCarrierMode) && inCarrierVisit == null)) {
      throw BizFailure.create("Method findLiveUfv called with invalid parameters: " +
      		"if carrier information is passed then the CarrierMode as well as Carrier Direction need to be defined; if mode is VESSEL, then also the Carrier Visit is required.");
    }

    final Complex complex = inFacility.getFcyComplex();
    Unit unit = unitFinder.findActiveUnit(complex, inPrimaryEq);

    // Computed once for the unit found by active equipment. A null live ufv only raises an error
    // while the unit has no completed ufv for the facility; otherwise null is returned.
    final boolean unitHasPassedThruFacility = unit != null && unit.getUfvForFacilityCompletedOnly(inFacility) != null;

    //If NO carrier information is given then the passed in complex can uniquely identify the unit of the inPrimaryEq
    if(!hasCarrierInfo && unit != null) {
      ufv = unit.getUfvForFacilityLiveOnly(inFacility);

      // A unit that already completed its visit here yields null rather than an error.
      if(ufv == null && !unitHasPassedThruFacility) {//if a Unit has an ufv for the facility e.g. because it has been in gate,
        //but the ufv is not in the required unit visit state to be still be referenced as live.
        throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_NOT_FOR_FACILITY, null, unit.getUnitVisitState(), unit.getUnitId(), inFacility);
      }

    //Otherwise determine the carrier of the unit and compare it with the given carrier information
    } else if(hasCarrierInfo) {
      final boolean isTrainOrTruckMode = LocTypeEnum.TRAIN.equals(inCarrierMode) || LocTypeEnum.TRUCK.equals(inCarrierMode);
      final boolean isVesselMode = LocTypeEnum.VESSEL.equals(inCarrierMode);

      //Try first to find the unit through its active equipment and the carrier of the unit
      if(unit != null) {
        CarrierVisit unitCarrierVisit;
        // Inbound compares against the unit's declared inbound carrier; any other direction
        // compares against the routing's declared carrier, and a missing routing counts as no
        // carrier.
        if(CarrierDirectionEnum.IB.equals(inCarrierDirection)) {
          unitCarrierVisit = unit.getUnitDeclaredIbCv();
        } else {
          final Routing routing = unit.getUnitRouting();
          unitCarrierVisit = routing != null ? routing.getRtgDeclaredCv() : null;
        }

        if(unitCarrierVisit != null) {
          final LocTypeEnum cvMode = unitCarrierVisit.getCvCarrierMode();

          if(cvMode.equals(inCarrierMode)) {

            // Truck and train visits are matched on mode alone, with no visit id comparison.
            if(isTrainOrTruckMode) {//For truck or train modes we cannot distinguish more and the unit is correct, check its ufv
              ufv = unit.getUfvForFacilityLiveOnly(inFacility);

              if(ufv == null && !unitHasPassedThruFacility) {//if a Unit has an ufv for the facility e.g. because it has been in gate,
                //but the ufv is not in the required unit visit state to be still be referenced as live.
                throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_NOT_FOR_FACILITY, null, unit.getUnitVisitState(), unit.getUnitId(), inFacility);
              }
            }

            // Vessel mode also needs the carrier visit ids to match; inCarrierVisit cannot be null
            // here because of the input check above.
            if(isVesselMode && unitCarrierVisit.getCvId().equals(inCarrierVisit.getCvId())) {//further CarrierVisit ID comparison
              ufv = unit.getUfvForFacilityLiveOnly(inFacility);

              if(ufv == null && !unitHasPassedThruFacility) {
                //if a Unit has an ufv for the facility e.g. because it has been in gate,
                //but the ufv is not in the required unit visit state to be still be referenced as live.
                throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_NOT_FOR_FACILITY, null, unit.getUnitVisitState(), unit.getUnitId(), inFacility);
              }
            }
          }
        }
      }

      //If the first approach did fail then try to match the given carrierMode/Visit with the additional carrier data attributes that exist in the unit.
      if(ufv == null) {
        if(isTrainOrTruckMode) {
          if(CarrierDirectionEnum.IB.equals(inCarrierDirection)) {
            // Replaces the active unit with the advised unit found for land modes, so the ufv
            // below belongs to that unit.
            unit = unitFinder.findAdvisedUnitByLandModes(complex, inPrimaryEq);

            if(unit != null) {
              final CarrierVisit ibCv =  unit.getUnitDeclaredIbCv();
              final LocTypeEnum unitIbMode = ibCv != null ? ibCv.getCvCarrierMode() : null;

              if(inCarrierMode.equals(unitIbMode)) {
                ufv = unit.getUfvForFacilityLiveOnly(inFacility);

                // No completed-visit check here: a matching advised unit without a live ufv always
                // raises the error.
                if(ufv == null) {
                  throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_NOT_FOR_FACILITY, null, unit.getUnitVisitState(), unit.getUnitId(), inFacility);
                }
              }
            }
          } else {
            // Outbound truck or train identification is rejected even when an active unit was
            // found, if it produced no live ufv.
            throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_IDENTIFIACTION_THROUGH_OB_TRUCK_OR_TRAIN_CARRIER_NOT_SUPPORTED, null, inCarrierMode);
          }
        } else if(isVesselMode) {
          // Vessel lookups are delegated by direction to the declared inbound or outbound carrier
          // queries.
          if(CarrierDirectionEnum.IB.equals(inCarrierDirection)) {
            ufv = unitFinder.findLiveUfvByDeclaredIBCarrier(inFacility, inPrimaryEq, inCarrierVisit);
          } else {
            ufv = unitFinder.findLiveUfvByDeclaredOBCarrier(inFacility, inPrimaryEq, inCarrierVisit);
          }
        } else {
          // Any mode other than TRUCK, TRAIN or VESSEL is rejected.
          throw BizViolation.create(InventoryPropertyKeys.ERROR_UNIT_IDENTIFIACTION_BY_UNSUPPORTED_CARRIER_MODE, null, inCarrierMode);
        }
      }
    }

    // Null when no carrier data was given and no active unit exists, or when nothing matched
    // without an error.
    return ufv;
  }

  /**
   * Returns all the units with their UE declared in the ibCarrier
   */
  @Override
  public List findAllUnitsByDeclaredIbCarrier(CarrierVisit inIbCarrier) {
    DomainQuery dq = getDomainQueryForUnitsByDeclaredIbCarrier(inIbCarrier);

    List unitList = _hibernateApi.findEntitiesByDomainQuery(dq);

    return unitList;
  }

  /**
   * Returns all the units with their UE declared in the ibCarrier
   * matching the inDigits
   */
  @Override
  public List findAllUnitsByDeclaredIbCarrier(CarrierVisit inIbCarrier, String inDigits) {
    String searchDigits = inDigits;
    // A value that resolves to a full equipment id is matched exactly; anything else becomes a
    // substring pattern, e.g. "1234" becomes "%1234%".
    String strFullCtr = UnitUtils.getEquipmentFullId(searchDigits, true);
    if (strFullCtr == null) {
      searchDigits = '%' + searchDigits + '%';
    } else {
      searchDigits = strFullCtr;
    }
    DomainQuery dq = getDomainQueryForUnitsByDeclaredIbCarrier(inIbCarrier);
    dq.addDqPredicate(PredicateFactory.like(UnitField.UNIT_ID, searchDigits));

    List unitList = _hibernateApi.findEntitiesByDomainQuery(dq);
    return unitList;
  }

  /**
   * Finds all ufvs positioned on the given carrier visit, without scoping.
   *
   * @param inCarrierVisit
   */
  @Override
  public List findAllUfvOnBoard(CarrierVisit inCarrierVisit) {
    // The idea is to get all the units associated with the carrier, by the cv gkey. Will only find units currently onboard.
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCarrierVisit.getCvGkey()));
    // Scoping is off so every ufv positioned on the visit is returned, whatever the caller's
    // scope.
    dq.setScopingEnabled(false);
    List<UnitFacilityVisit> ufvList = (List<UnitFacilityVisit>) _hibernateApi.findEntitiesByDomainQuery(dq);
    return ufvList;
  }

  /**
   * Finds the gkeys of all ufvs positioned on the given carrier visit, without scoping.
   *
   * @param inCarrierVisit
   */
  @Override
  public Serializable[] findAllUfvGkeysAssociatedWithCv(CarrierVisit inCarrierVisit) {

    // The idea is to get all the units associated with the carrier, by the cv gkey. Will only find units currently onboard.
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCarrierVisit.getCvGkey()));
    // Same query as findAllUfvOnBoard, but only primary keys are fetched.
    dq.setScopingEnabled(false);
    return _hibernateApi.findPrimaryKeysByDomainQuery(dq);
  }

  /**
   * Finds all units in the complex using passed-in equipment for its primary equipment.
   */
  @Override
  public Collection findAllUnitsUsingEq(final Complex inComplex, final Equipment inEq) {
    final DomainQuery dq = QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inEq.getPrimaryKey()));
    return _hibernateApi.findEntitiesByDomainQuery(dq);
  }

  /**
   * Wrapper method, calls findAdvisedUnitsUsingEq with null value for UnitCategory
   *
   * @param inComplex
   * @param inEq
   */
  @Override
  public Collection<Unit> findAdvisedUnitsUsingEq(final Complex inComplex, final Equipment inEq){
    return findAdvisedUnitsUsingEq(inComplex, inEq, null);
  }

  /**
   * This method finds all advised units in the complex using passed-in equipment for its primary equipment,
   * restricted to the unit category if one is given.
   */
  @Override
  public Collection<Unit> findAdvisedUnitsUsingEq(final Complex inComplex, final Equipment inEq, UnitCategoryEnum inCategory) {
    final DomainQuery dq = QueryUtils.createDomainQuery("Unit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
            .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inEq.getPrimaryKey()))
            .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.ADVISED));

    if(inCategory != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_CATEGORY, inCategory));
    }

    return _hibernateApi.findEntitiesByDomainQuery(dq);
  }

  /**
   * Returns the gkey of the first ufv for the equipment, ordered by visit state and then
   * by newest creation time.
   *
   * @param inFacility If null, we are not checking against the facility.
   * @param inEq
   * @return the ufv gkey, or null if none is found
   */
  @Override
  @Nullable
  public Serializable findMostInterestingUfvGkeyUsingEq(Facility inFacility, Equipment inEq) {

    // Ascending visit state puts the preferred state first; among equal states the newest ufv
    // wins.
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
      addDqPredicate(PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inEq.getPrimaryKey())).
      addDqField(UnitField.UFV_GKEY).addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE)).
      addDqOrdering(Ordering.desc(UnitField.UFV_CREATE_TIME));
    if (inFacility != null)
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));
    // Only the top row is needed, so the total count is skipped; the check below therefore uses
    // the current result count.
    dq.setDqMaxResults(1);
    dq.setRequireTotalCount(false);

    final QueryResult result = _hibernateApi.findValuesByDomainQuery(dq);
    if (result.getCurrentResultCount() == 0)
      return null;

    return (Serializable)result.getValue(0, UnitField.UFV_GKEY);

  }

  /**
   * Returns those of the passed-in ufv gkeys that lie within the horizon.
   *
   * @param inUfvGkeys
   */
  @Override
  @Nullable
  public Serializable[] findUfvGkeysWithinHorizon(final Serializable[] inUfvGkeys) {

    final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
        .addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, inUfvGkeys));
    // Horizon scoping drops the gkeys outside the horizon, so the result can be shorter than the
    // input.
    dq.setEnforceHorizonScoping(true);
    return _hibernateApi.findPrimaryKeysByDomainQuery(dq);
  }

  /**
  * Selects unit IDs identified by the passed-in list of  UFV gkeys.
  * The data returned will be a list of unit IDs (String).
  * <p/>
  * Note that even the order of the unit IDs may not match the order
  * of the gkey list.
  *
  * @param inUfvGkeys This may not be empty.
  */
  @Override
  @Nullable
  public List<String> findUnitIdList(final List inUfvGkeys) {
    final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
                                      addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY,
                                                                         inUfvGkeys)).addDqField(
        UnitField.UFV_UNIT_ID);
    final QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);

    final List<String> unitIds = new ArrayList<String>();
    // Result order follows the query, not inUfvGkeys.
    for (int i = 0; i < qr.getTotalResultCount(); i++) {
      unitIds.add((String)qr.getValue(i, UnitField.UFV_UNIT_ID));
    }

    return unitIds;
  }

  /**
   * Finds the unit ID for a UFV identified by the passed-in
   * gkey.
   */
  @Override
  public String findUnit(final Serializable inGkey) {
    // The gkey must denote an existing ufv with a unit; no null handling is done here.
    final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inGkey);
    return ufv.getUfvUnit().getUnitId();
  }

  /**
   * Finds all unit equipments with this equipment in any role, filtered by visit state if needed.
   */
  @Override
  public Collection findAllUeUsingEqInAnyRole(final Complex inComplex, final Equipment inEq, final UnitVisitStateEnum[] inVisitStates) {
    final DomainQuery dq = QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(UnitField.UE_COMPLEX, inComplex.getCpxGkey()))
        .addDqPredicate(PredicateFactory.eq(UnitField.UE_EQUIPMENT, inEq.getPrimaryKey()));
    if (inVisitStates != null)
      dq.addDqPredicate(PredicateFactory.in(UnitField.UE_VISIT_STATE, inVisitStates));
    // Instance security is bypassed so the result is not narrowed by the caller's access rights.
    dq.setBypassInstanceSecurity(true);
    return _hibernateApi.findEntitiesByDomainQuery(dq);
  }

  /**
   *  to get the ufv for the facility using paid through day.
   * @param inFacility
   * @param inEq
   * @param inPaidThruDay
   */
  @Override
  @Nullable
   public UnitFacilityVisit findUfvByPaidThurDayForFacilty(Facility inFacility, Equipment inEq, final Date inPaidThruDay) {
    // Collects the gkeys of every unit in the facility's complex that carries the equipment in any
    // role.
    final DomainQuery unitDq = QueryUtils.createDomainQuery("Unit").addDqField(UnitField.UE_UNIT_GKEY)
            .addDqPredicate(PredicateFactory.eq(UnitField.UE_COMPLEX, inFacility.getFcyComplex().getCpxGkey()))
            .addDqPredicate(PredicateFactory.eq(UnitField.UE_EQUIPMENT, inEq.getPrimaryKey()));
    unitDq.setBypassInstanceSecurity(true);
    
    final QueryResult result = _hibernateApi.findValuesByDomainQuery(unitDq);

    Serializable[] unitGkeys = new Serializable[result.getTotalResultCount()];

    for (int i = 0; i < result.getTotalResultCount(); i++) {
      Serializable gkey = (Serializable) result.getValue(i, UnitField.UE_UNIT_GKEY);
      unitGkeys[i] = gkey;
    }


    PredicateFactoryBase.conjunction();

    // Truncating to the day means any time on the paid-through day gives the same window.
    Date dateBegin = ArgoUtils.truncate(inPaidThruDay, 5/*Calendar.DAY_OF_MONTH*/);
    // The end is the start plus 24 hours, e.g. a paid-through time of 14:30 on a day gives an end
    // at midnight opening the next day. Ufvs that came in before that point qualify.
    Date dateEnd = new Date(dateBegin.getTime() + 86400000L);

    // Screen all UFVs to getting the first UFV of a ufv in the IN list with the latest timeIn, but earlier
    // than the "tomorrow". Return it.
    DomainQuery ufvDq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()))
            .addDqPredicate(PredicateFactory.in(UnitField.UFV_UNIT_GKEY, unitGkeys))
            .addDqPredicate(PredicateFactory.isNotNull(UnitField.UFV_TIME_IN))
            .addDqPredicate(PredicateFactory.lt(UnitField.UFV_TIME_IN, dateEnd))
            .addDqOrdering(Ordering.desc(UnitField.UFV_TIME_IN));
    ufvDq.setBypassInstanceSecurity(true);
    final List ufvs = _hibernateApi.findEntitiesByDomainQuery(ufvDq);

    UnitFacilityVisit ufv = null;
    // Ordering by time in descending means the first row is the latest arrival before the end of
    // the paid-through day.
    if (!ufvs.isEmpty()) {
      ufv = (UnitFacilityVisit) ufvs.get(0);
    }

    return ufv;
  }

  /**
    *  to get the ufv for the facility using the ufv of the chargeable unit event given by the extract gkey.
    * @param inFacility
    * @param inEq
    * @param inPaidThruDay
    * @param inExtractGkey
    */
   @Override
   @Nullable
    public UnitFacilityVisit findUfvByPaidThurDayByExtractGkeyForFacilty(Facility inFacility, Equipment inEq, final Date inPaidThruDay, final Long inExtractGkey) {

     ChargeableUnitEvent ccv = null;
    // With no extract gkey, or no event loaded, the ufv gkey predicate compares against null.
    if(inExtractGkey != null){
      ccv = (ChargeableUnitEvent) HibernateApi.getInstance().load(ChargeableUnitEvent.class, inExtractGkey);
    }
    Long ccuUfvGkey = null;
    if(ccv != null) {
       // The ufv is taken from the chargeable unit event; inEq and inPaidThruDay are not used in
       // the query.
       ccuUfvGkey = ccv.getBexuUfvGkey();
    }
     DomainQuery ufvDq = QueryUtils.createDomainQuery("UnitFacilityVisit")
             .addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()))             
             .addDqPredicate(PredicateFactory.eq(UnitField.UFV_GKEY, ccuUfvGkey));

     ufvDq.setBypassInstanceSecurity(true);
     final List ufvs = _hibernateApi.findEntitiesByDomainQuery(ufvDq);

     UnitFacilityVisit ufv = null;
     // At most the one ufv denoted by the event's gkey, and only if it belongs to this facility.
     if (!ufvs.isEmpty()) {
       ufv = (UnitFacilityVisit) ufvs.get(0);
     }

     return ufv;
   }

  /**
   * Finds the unit equipments using the equipment, filtered by operator or, if no operator is given,
   * by complex; optionally only active ones.
   *
   * @param inOperator
   * @param inComplex
   * @param inEquipment
   * @param inActiveOnly
   */
  @Override
  public List findNotDetachedUnitEquipment(final Operator inOperator, final Complex inComplex, final Equipment inEquipment, final boolean inActiveOnly) {
    final DomainQuery dq = QueryUtils.createDomainQuery("Unit")
      .addDqPredicate(PredicateFactory.eq(UnitField.UE_EQUIPMENT, inEquipment.getPrimaryKey()));

    if(inActiveOnly) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UE_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
    }

    // The operator takes precedence; the complex only matters when no operator is given, and both
    // null fails.
    if(inOperator != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UE_OPERATOR, inOperator.getOprGkey()));
    } else {
      if(inComplex == null) {
        throw BizFailure.create("operator is null; so is complex!");
      }

      dq.addDqPredicate(PredicateFactory.eq(UnitField.UE_COMPLEX, inComplex.getCpxGkey()));
    }
    // Security and scoping are both off so equipment held by units anywhere in the operator or
    // complex is found.
    dq.setBypassInstanceSecurity(true);
    dq.setScopingEnabled(false);
    // Visit state ascending, then most recently changed first.
    dq.addDqOrdering(Ordering.asc(UnitField.UNIT_VISIT_STATE));
    dq.addDqOrdering(Ordering.desc(UnitField.UNIT_TIME_LAST_STATE_CHANGE));
    return _hibernateApi.findEntitiesByDomainQuery(dq);
  }

  private List<Unit> findUnitList(final Complex inComplex, final Equipment inPrimaryEq,
                                  final UnitVisitStateEnum inVisitState, final LocTypeEnum[] inArrivalModes) {
    // Same lookup without a category filter.
    return findUnitList(inComplex, inPrimaryEq, inVisitState, inArrivalModes, null);
  }

  private List<Unit> findUnitList(final Complex inComplex, final Equipment inPrimaryEq,
                                  final UnitVisitStateEnum inVisitState, final LocTypeEnum[] inArrivalModes,
                                  UnitCategoryEnum inCategory) {
    // A null complex filters on a null complex gkey instead of failing.
    final Serializable cpxGkey = inComplex == null ? null : inComplex.getCpxGkey();
    final DomainQuery dq = QueryUtils.createDomainQuery("Unit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, cpxGkey)).
            addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, inVisitState)).
            addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inPrimaryEq.getEqGkey())).
          addDqPredicate(PredicateFactory.isNotNull(UnitField.UNIT_EQUIPMENT)).
          addDqOrdering(Ordering.desc(UnitField.UNIT_CREATE_TIME))
          ;

    if(inArrivalModes != null) {
      // Only units whose declared inbound carrier mode is one of the given modes.
      dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_DECLARED_IB_CARRIER_MODE, inArrivalModes));
    }

    if(inCategory != null) {
      dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_CATEGORY, inCategory));
    }

    // Primary keys are fetched first and each unit is then loaded, keeping the newest-first order
    // of the query.
    final Serializable[] unitGkey = _hibernateApi.findPrimaryKeysByDomainQuery(dq);

    final List<Unit> unitList = new ArrayList<Unit>();
    // Never returns null; no match gives an empty list.
    if(unitGkey == null || unitGkey.length == 0) { //no unit found
      return unitList;
    }

    for(int i = 0; i < unitGkey.length; i++){
      Unit unit = (Unit) _hibernateApi.load(Unit.class, unitGkey[i]);
      unitList.add(unit);
    }

    return unitList;
  }

}
