package com.talbero.inventory.business.units;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

// Looks up units, unit facility visits and unit equipment records by equipment, carrier and facility.
public class UnitFinderPea extends BaseSessionPea implements UnitFinder
{
	private static final Logger LOGGER = Logger.getLogger(UnitFinderPea.class);

	private static final int MAX_SIZE = 6;

	private static final int MAX_BATCH_SIZE = 1000;

	/**
	 * Find a single Unit with the given Equipment equipment in Complex inComplex
	 * whose Unit Visit State is ACTIVE.
	 * 
	 * @param inComplex - search these Facilities for the Unit
	 * @param inEquipment The Equipment of the Unit we want
	 * @return Unit
	 * @see Unit
	 * @see Equipment
	 */
	@Override
    @Nullable
	public Unit findActiveUnit(Complex inComplex, Equipment inEquipment) {
		// A null category means units of any category match.
		return findActiveUnit(inComplex, inEquipment, null);
	}

	/**
	 * Find a single Unit with the given Equipment in Complex inComplex
	 * whose Unit Visit State is ACTIVE and given category.
	 *
	 * @param inComplex - search these Facilities for the Unit
	 * @param inEquipment The Equipment of the Unit we want
	 * @param inCategory Category of the unit, or null for any
     *
	 * @return Unit
	 * @see Unit
	 * @see Equipment
	 */

	@Override
    @Nullable
	public Unit findActiveUnit(Complex inComplex, Equipment inEquipment, UnitCategoryEnum inCategory) {
		Unit unit = null;
		// A null equipment is logged and answered with null without querying.
		if (inEquipment == null)
		{
			LOGGER.error("findActiveUnit: inEquipment is null");
			return null;
		}
		// Find the Active units; the first one in the result set is returned and
		// more than one is logged as a model failure.
		List<Unit> unitList = findUnitList(inComplex, inEquipment, UnitVisitStateEnum.ACTIVE, null, inCategory);
		// When several active units exist, the one returned depends on the order findUnitList
		// gives them in.
		if (!unitList.isEmpty())
		{
			unit = unitList.get(0);
			if (unitList.size() > 1)
			{
				LOGGER.error("findActiveUnit: MODEL FAILURE, returned " + unit + " in result set of size "
						+ unitList.size() + ", equipment " + inEquipment.getEqIdFull());
				for (int i = 2; i < unitList.size(); i++)
				{
					LOGGER.error("findActiveUnit: we also have " + unitList.get(i));
				}
			}
		}
		return unit;
	}

    /**
     * Find the first active, not-detached unit equipment for a unit with the given
     * Equipment equipment in the complex, for the given operator.
     *
     * @param inOperator - search for the Unit with equipment in this global operator
     * @param inComplex - search for the Unit with equipment in this complex
     * @param inEquipment The Equipment of the Unit equipment we want
     * @return Unit
     * @see Unit
     * @see UnitEquipment
     */
    @Override
    @Nullable
    public Unit findActiveUeUsingEqInAnyRole(Operator inOperator, Complex inComplex, Equipment inEquipment) {

        Unit ue = null;
        // This passes the operator and true, while findAttachedUnit passes null and false to the
        // same helper, so the two methods can return different units for the same equipment.
        List ueList = findNotDetachedUnitEquipment(inOperator, inComplex, inEquipment, true);

        if (!ueList.isEmpty()) {
            // The list may contain multiple records; just return the first one. Warn if we have multiple unit equipments.
            ue = (Unit) ueList.get(0);
            // Several not-detached UEs only produce warnings here, whereas several active units in
            // findActiveUnit are logged as errors.
            if (ueList.size() > 1) {
                LOGGER.warn("findActiveUnitUsingEqInAnyRole: returning " + ue + " in result set of size " + ueList.size());
                for (int i = 2; i < ueList.size(); i++) {
                    LOGGER.warn("findActiveUnitUsingEqInAnyRole: we also have " + ueList.get(i));
                }
            }
        }
        return ue;
    }


    /**
    * Find the latest, most recent unit equipment for a unit with the given
    * Equipment and operator.
    *
    * @param inOprGkey gkey of unit owner
    * @param inEqGkey gkey of Equipment
    * @return gkey of the most recent UE for the Equipment, or null
    */

	@Override
    @Nullable
	public Serializable findMostRecentUeGkey(Serializable inOprGkey, Serializable inEqGkey) {

        // Sorting by visit state ascending and then by creation time descending picks the newest
        // UE within the lowest-sorting visit state, not the newest overall. A UE in an
        // earlier-sorting state wins over a more recently created one in a later state.
        DomainQuery dq = QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(UnitField.UE_EQUIPMENT, inEqGkey)).addDqPredicate(PredicateFactory.eq(UnitField.UE_OPERATOR, inOprGkey)).addDqOrdering(Ordering.asc(UnitField.UE_VISIT_STATE)).addDqOrdering(Ordering.desc(UnitField.UE_UNIT_CREATE_TIME));
        // Instance security and scoping are both turned off, so UEs outside the caller's current
        // scope are still candidates.
        dq.setBypassInstanceSecurity(true);
        dq.setScopingEnabled(false);
        Serializable[] ueGkeys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);

        // A null or empty key array yields null rather than an exception.
        if (ueGkeys != null && ueGkeys.length >= 1) {
            return ueGkeys[0];
        } else {
            return null;
        }
    }
	
    /**
     * Find a single Unit with the given Equipment in Complex inComplex
     * whose Unit Visit State is ADVISED and which is expected to arrive by the
     * carrier mode of the declared inbound carrier, preferring a Unit whose
     * declared inbound carrier is the given one.
     * @param inComplex - search these Facilities for the Unit
     * @param inPrimaryEq The Equipment of the Unit we want
     * @param inDeclaredIbCarrier the declared inbound carrier visit to match
     * @return Unit
     * @see Unit
     * @see Equipment
     */

    @Override
    @Nullable
	public Unit findAdvisedUnitByCarrierBestMatch(
        Complex inComplex, Equipment inPrimaryEq, CarrierVisit inDeclaredIbCarrier) {

        // Search philosophy:
        // find all advised units with this eq arriving by the carrier's mode.
        // Prefer one whose declared inbound carrier matches; otherwise return the first one.
        Unit unit = null;

        // inDeclaredIbCarrier must not be null, because its carrier mode is read before any query
        // runs. Only advised units arriving by that single mode are candidates.
        List<Unit> unitList = findAdvisedUnits(inComplex, inPrimaryEq, new LocTypeEnum[]{inDeclaredIbCarrier.getCvCarrierMode()});

        // The loop keeps the last unit whose declared inbound carrier equals inDeclaredIbCarrier,
        // and keeps the first unit only when none match. For a list [A, B, C] where B and C match,
        // C is returned; where none match, A is returned.
        for (Unit u : unitList) {
            // take the first unit, or any later one whose declared carrier matches
            if (unit == null || inDeclaredIbCarrier.equals(u.getUnitDeclaredIbCv())) {
                unit = u;
            }
        }

        return unit;
    }

	
    /*
     * Find a single preadvised Unit Facility Visit with the given Equipment equipment at Facility
     * inFacility, of any category. Only a visit whose transit state is at most
     * S20_INBOUND is returned; otherwise the result is null.
     * 
     * @param inFacility - look for the Unit at this Facility
     * @param inCtr The Equipment of the Unit we want
     * @return UnitFacilityVisit
     * @see UnitFacilityVisit
     * @see Unit
     * @see Equipment
     */

	 @Override
	 @Nullable
	 public UnitFacilityVisit findPreadvisedUnit(Facility inFacility, Equipment inCtr) {
		 // A null category lets units of any category match.
		 return findPreadvisedUnitByCategory(inFacility, inCtr, null);
	 }
 
	/**
	 * Find a preadvised Unit Facility Visit of the given category, falling back
	 * to one of any category.
	 *
	 * @param inFacility look for the Unit at this Facility
	 * @param inCtr The Equipment of the Unit we want
	 * @param inCategory Category of the unit
	 * @return UnitFacilityVisit, or null
     */
	@Override
	public UnitFacilityVisit findPreadvisedUnit(Facility inFacility, Equipment inCtr, UnitCategoryEnum inCategory) {
		// Look for current preadvises by eq & category
		UnitFacilityVisit ufv = findPreadvisedUnitByCategory(inFacility, inCtr, inCategory);

		// The fallback drops the category, so a visit of a different category can be returned when
		// none of the requested one qualifies.
		if (ufv == null) {
			// Look for current preadvises by eq
			ufv = findPreadvisedUnit(inFacility, inCtr);
		}

		return ufv;
	}


    /**
     * Find a single preadvised Unit Facility Visit with the given Equipment equipment at Facility
     * inFacility. An Active unit expected by vessel is skipped unless its dray status is
     * OFFSITE or TRANSFER, in which case Advised units arriving by land modes are used.
     * Only a visit whose transit state is at most S20_INBOUND is returned; otherwise
     * the result is null.
     *
     * @param inFacility The unique facility in which we are looking for the Advised Unit
     * @param inCtr The Equipment of the Unit we want
     * @param inCategory - Category of the unit.
     * @return UnitFacilityVisit
     * @see UnitFacilityVisit
     * @see Unit
     * @see Equipment
     */
    @Override
    public UnitFacilityVisit findPreadvisedUnitByCategory(Facility inFacility, Equipment inCtr, UnitCategoryEnum inCategory) {

        // Don't assume that the unit shows up at this facility (from perspective
        // of our model). We want to verify, so we use findActiveUnit.
        UnitFacilityVisit ufv = null;
        // inFacility must not be null; its complex scopes both the active-unit and the
        // advised-unit searches.
        Complex complex = inFacility.getFcyComplex();

        Unit unit = findActiveUnit(complex, inCtr, inCategory);
		if (unit != null) {
			// The active unit must have a declared inbound carrier visit, as its carrier mode is
			// read without a null check.
			LocTypeEnum unitArrivalMode = unit.getUnitDeclaredIbCv().getCvCarrierMode();
			boolean isDrayStatusCheck = (DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus()) || DrayStatusEnum.TRANSFER.equals(unit.getUnitDrayStatus()));
			// if unit is expected from vessel and is not off site or in transfer, ignore it and look for an advised one
			if (LocTypeEnum.VESSEL.equals(unitArrivalMode) && !isDrayStatusCheck) {
				// A vessel-expected active unit is kept only when its dray status is OFFSITE or
				// TRANSFER. Otherwise it is dropped, and the advised units arriving by land modes
				// are searched instead.
				unit = null;
			}
		}
        if (unit == null) {
            unit = findAdvisedUnitByLandModes(complex, inCtr, inCategory);
        }

        // only return a visit that has not gone past inbound
        if (unit != null) {
            // Only the live visit at this facility counts, and only while its transit state is
            // S20_INBOUND or earlier. A visit already past inbound does not qualify, and the
            // search moves on.
            ufv = unit.getUfvForFacilityLiveOnly(inFacility);
            if (ufv != null) {
                if (ufv.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) {
                    return ufv;
                }
            }
        }
        // Reached when the first candidate gave no live visit at or before S20_INBOUND, so an
        // advised unit arriving by land modes can still supply the visit.
        unit = findAdvisedUnitByLandModes(complex, inCtr, inCategory);

        if (unit != null) {
            ufv = unit.getUfvForFacilityLiveOnly(inFacility);
            if (ufv != null) {
                if (ufv.isTransitStateAtMost(UfvTransitStateEnum.S20_INBOUND)) {
                    return ufv;
                }
            }
        }
        // null when no candidate has a live visit at this facility that is at most S20_INBOUND.
        return null;
    }
 
     /**
      * Find a list of all Units with the given Equipment equipment in the
      * complex whose Unit Visit State is ADVISED and for
      * which we expect arrival on one of the given modes. If no results are
      * returned, no error is generated.
      * 
      * @param inComplex - search these Facilities for Units
      * @param inEquipment The Equipment of the Units we want
      * @param inArrivalModes an array of LocTypeEnums expressing the modes of
      *        arrival we expect for the returned Units
      * @return a possibly empty List of Units
      * 
      * @see Unit
      * @see Equipment
      */
    @Override
    public List<Unit> findAdvisedUnits(
         Complex inComplex,
         Equipment inEquipment,
         LocTypeEnum[] inArrivalModes) 
    {
        return findUnitList(inComplex, inEquipment, UnitVisitStateEnum.ADVISED, inArrivalModes);
    }


     /**
      * Find a list of all Units with the given Equipment equipment of a
     * category in the complex whose Unit Visit State is ADVISED
     * and for which we expect arrival on one of the given modes. If no
     * results are returned, no error is generated.
      *
      * @param inComplex - search these Facilities for Units
      * @param inEquipment The Equipment of the Units we want
      * @param inArrivalModes an array of LocTypeEnums expressing the modes of
      *        arrival we expect for the returned Units
     * @param inCategory    Category of the unit
     * @return a possibly empty List of Units
      *
      * @see Unit
     * @see Equipment
      */
    @Override
    public List<Unit> findAdvisedUnits(
            Complex inComplex,
            Equipment inEquipment,
            LocTypeEnum[] inArrivalModes,
            UnitCategoryEnum inCategory)
    {
        return findUnitList(inComplex, inEquipment, UnitVisitStateEnum.ADVISED, inArrivalModes,inCategory);
    }

    /**
	 * Find all Active Units with the given Equipment that are expected to
	 * arrive on one of the given modes.
     *
     * @param inComplex - search these Facilities for units
     * @param inEquipment The Equipment of the Unit we want
     * @param inArrivalModes an array of LocTypeEnums expressing the modes of
     *        arrival we expect for the returned Units
	 *
	 * @return List of Active Units
	 * @see Unit
	 * @see Equipment
     */
	public List<Unit> findActiveUnits(Complex inComplex, Equipment inEquipment, LocTypeEnum[] inArrivalModes) {
		return findUnitList(inComplex, inEquipment, UnitVisitStateEnum.ACTIVE, inArrivalModes);
    }

    /**
	 * Find all Active Units of a Category with the given Equipment that are
	 * expected to arrive on one of the given modes.
     *
	 * @param inComplex - search these Facilities for units
     * @param inEquipment The Equipment of the Unit we want
     * @param inArrivalModes an array of LocTypeEnums expressing the modes of
     *        arrival we expect for the returned Units
     * @param inCategory	required category of the unit
     * @return List of Active Units
     * @see Unit
     * @see Equipment
     */
	public List<Unit> findActiveUnits(Complex inComplex, Equipment inEquipment, LocTypeEnum[] inArrivalModes, UnitCategoryEnum inCategory) {
		return findUnitList(inComplex, inEquipment, UnitVisitStateEnum.ACTIVE, inArrivalModes, inCategory);
    }

	/**
	 * Find a single Unit with the given Equipment equipment in Complex inComplex
	 * whose Unit Visit State is DEPARTED.
	 * 
	 * @param inComplex - search these Facilities for the Unit
	 * @param inPrimaryEq The Equipment of the Unit we want
	 * @return Unit
	 * @see Unit
	 * @see Equipment
	 */

	@Override
	@Nullable
	public Unit findDepartedUnit(Complex inComplex, Equipment inPrimaryEq) {
		// find a single Departed Unit
		Unit unit = null;
		// This is the first departed unit in findUnitList order; unlike findActiveUnit, extra
		// matches are not logged.
		List<Unit> unitList = findUnitList(inComplex, inPrimaryEq, UnitVisitStateEnum.DEPARTED, null);
		if (!unitList.isEmpty())
        {
			unit = unitList.get(0);
		}
		return unit;
    }

    /**
	 * Find a single Unit that has a not-detached unit equipment for the
     * given equipment. If none exists, then null is 
	 * returned. If multiple units exist, just the first one will get returned.
     * 
	 * @param inComplex - search these Facilities for units
	 * @param inEquipment The Equipment of the Unit we want
	 * 
	 * @return Unit
     * @see Unit
     * @see Equipment
     */

    @Override
    @Nullable
	public Unit findAttachedUnit(Complex inComplex, Equipment inEquipment) {

		Unit unit = null;

		// get all not-detached unit equipments for the given provided equipment
		// and take the first one in the result set
		List ueList = findNotDetachedUnitEquipment(null, inComplex, inEquipment, false);

		// A null list is treated the same as an empty one.
		if (ueList != null && !ueList.isEmpty()) {

			unit = (Unit) ueList.get(0);
		}

		return unit;

	}



    /**
     * Find a single Live UnitFacilityVisit with the given Equipment equipment 
	 * at Facility inFacility.
	 * 
	 * @param inFacility The unique facility in which we are looking for the
	 * 			Live UnitFacilityVisit
	 * @param inPrimaryEq The Equipment of the Unit we want
	 * 
	 * @return UnitFacilityVisit
	 * @see UnitFacilityVisit
	 * @see Unit
	 * @see Equipment
	 */

	@Override
	public UnitFacilityVisit findLiveUfvByEquipment(Facility inFacility, Equipment inPrimaryEq) {

		// The query is restricted to live visit states and sorted by visit state, and the first
		// row is returned. Rows sharing a visit state have no defined order among themselves.
		final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey())).addDqPredicate(
				PredicateFactory.in(UnitField.UFV_VISIT_STATE, Unit.LIVE_STATES)).addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inPrimaryEq.getEqGkey())).addDqOrdering(
				Ordering.asc(UnitField.UFV_VISIT_STATE));
		List matches = _hibernateApi.findEntitiesByDomainQuery(dq);

		// find a single LiveUnit
		return (matches.isEmpty() ? null : ((UnitFacilityVisit) matches.get(0)));
	}

    /**
	 * Find the UnitFacilityVisit associated with the provided actual inbound
	 * carrier visit. Retired UnitFacilityVisits are ignored; if includeDeparted
	 * is false then departed UnitFacilityVisits are ignored too.
	 * 
	 * @param inFacility - look for the UnitFacilityVisit in this Facility
	 * @param inPrimaryEq - the equipment of the UFV desired
	 * @param inIbCarrier The CarrierVisit of vessel on which we expect to receive the 
	 * 	UnitFacilityVisit we want to find
	 * @param inIncludeDeparted whether departed UnitFacilityVisits are included
     * @return UnitFacilityVisit
     * @see Unit
     */

	@Override
    @Nullable
	public UnitFacilityVisit findUfvByIbCarrier(Facility inFacility, Equipment inPrimaryEq, CarrierVisit inIbCarrier, boolean inIncludeDeparted) {

		return findUfvByIbCarrier(inFacility, inPrimaryEq, inIbCarrier, inIncludeDeparted, null);
	}

	/**
	 * Find the UnitFacilityVisit associated with the provided actual inbound
	 * carrier visit, optionally restricted to a category.
	 *
	 * @param inFacility look for the UnitFacilityVisit in this Facility
	 * @param inPrimaryEq the equipment of the UFV desired
	 * @param inIbCarrier the actual inbound CarrierVisit
	 * @param inIncludeDeparted whether departed UnitFacilityVisits are included
	 * @param inCategory Category of the unit, or null for any
	 * @return UnitFacilityVisit, or null
     */
	@Override
	@Nullable
	public UnitFacilityVisit findUfvByIbCarrier(Facility inFacility, Equipment inPrimaryEq, CarrierVisit inIbCarrier, boolean inIncludeDeparted, UnitCategoryEnum inCategory) {
		// find a single unit facility visit based on the provided ufv parameters
		final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey())).addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inIbCarrier.getCvGkey())).addDqPredicate(
				PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED)).addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inPrimaryEq.getEqGkey())).addDqOrdering(
				Ordering.asc(UnitField.UFV_VISIT_STATE));

		// Retired visits are always excluded; departed visits are excluded only when
		// inIncludeDeparted is false.
		if (!inIncludeDeparted) {
			dq.addDqPredicate(PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED));
		}

		// A null category leaves the category unrestricted.
		if (inCategory != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_CATEGORY, inCategory));
		}
                
		final List<UnitFacilityVisit> matches = _hibernateApi.findEntitiesByDomainQuery(dq);
                
		return !matches.isEmpty() ? matches.get(0) : null;
    }
	
	
	/**
	 * This method will return a list of UnitFacility visits associated with a given
	 * facility, primary equipment and declared outbound carrier, optionally
	 * restricted to the given visit states and category.
	 * @param inFacility - look for the UnitFacilityVisit in this Facility
	 * @param inPrimaryEq - the equipment of the UFV desired
	 * @param inObCvGkey -- gkey of the declared outbound carrier visit associated with the units of interest
	 * @param inVisitState -- array of visit states to include, or null for any
	 * @param inCategory -- Category of the unit, or null for any
	 * @return -- List of ufvs from query
	 */
	@Override
	public List<UnitFacilityVisit> findUfvsByObCarrier(Facility inFacility, Equipment inPrimaryEq, Long inObCvGkey, UnitVisitStateEnum[] inVisitState, UnitCategoryEnum inCategory) {
		// find the unit facility visits based on the provided ufv parameters
		final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey())).addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_DECLARED_OB_CV, inObCvGkey)).addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inPrimaryEq.getEqGkey()));

		// A null array leaves the visit state unrestricted. A one-element array uses an equality
		// predicate instead of IN.
		if (inVisitState != null) {
			if (inVisitState.length == 1) {
				dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, inVisitState[0]));
			} else {
				dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_VISIT_STATE, inVisitState));
			}
		}

		if (inCategory != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_CATEGORY, inCategory));
		}

		dq.addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));
		// Every match is returned, sorted by visit state, not only the first.
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}
	
	/**
     * Find the Live Unit associated with the provided Customs ID. An error is flagged if
     * multiple Units are returned by the query
     * 
     * @param inCustomsId The Customs ID of the Unit
     * @return Unit unit
     * @see Unit
     */

    @Override
    @Nullable
	public Unit findLiveUnitByCustomsId(String inCustomsId) throws BizViolation {
        // Construct and execute the domain query
		if (inCustomsId == null) {
			// A null customs ID fails with BizFailure instead of returning null.
			throw BizFailure.create("inCustomsId cannot be null");
		}
		DomainQuery dq = QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(
				UnitField.UNIT_CUSTOMS_ID, inCustomsId)).addDqPredicate(
				PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES));

		List<Unit> unitList = _hibernateApi.findEntitiesByDomainQuery(dq);
		// Exactly one live match is returned. No match returns null. More than one match throws
		// BizViolation with MULTIPLE_UNIT_FOUND and the customs ID.
		if (unitList == null || unitList.size() != 1) {
			if (unitList != null && !unitList.isEmpty()) {
				throw BizViolation.create(InventoryPropertyKeys.MULTIPLE_UNIT_FOUND, null, inCustomsId);
			} else
				return null;
		}

        return unitList.get(0);
    }


    /**
     * Returns primary keys of the unit facility visits still arriving on the given actual inbound
     * carrier at that carrier's facility.
     */
    @Override
    public Serializable[] findArrivingUfvByIbCarrier(CarrierVisit inIbCarrier) {
		// keys of the non-retired unit facility visits still advised or inbound on the carrier
		final Object[] states = new Object[] { UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND };
		// The facility is taken from the carrier visit itself, so the carrier visit must have one.
		// Only non-retired visits in transit state S10_ADVISED or S20_INBOUND are keyed.
		final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_FACILITY, inIbCarrier.getCvFacility().getFcyGkey())).addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inIbCarrier.getCvGkey())).addDqPredicate(
				PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED)).addDqPredicate(
				PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, states));
		return _hibernateApi.findPrimaryKeysByDomainQuery(dq);
	}

    /**
	 * Find a single Live UnitFacilityVisit with the given Equipment equipment 
	 * at Facility inFacility.
	 * 
	 * @param inFacility The unique facility in which we are looking for the
	 * 			Live UnitFacilityVisit, or null
	 * @param inPrimaryEq The Equipment of the Unit we want
	 * @param inDeclaredIbCarrier the declared inbound carrier visit
	 * 
	 * @return UnitFacilityVisit
	 * @see UnitFacilityVisit
	 * @see Unit
	 * @see Equipment
	 */

    @Override
    @Nullable
	public UnitFacilityVisit findLiveUfvByDeclaredIBCarrier(
        Facility inFacility,
        Equipment inPrimaryEq,
        CarrierVisit inDeclaredIbCarrier)
    {
		// Matches on the declared inbound carrier and live visit states; the first row after
		// sorting by visit state is returned.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
        	addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_DECLARED_IB_CV, inDeclaredIbCarrier.getCvGkey())).
        	addDqPredicate(
				PredicateFactory.in(UnitField.UFV_VISIT_STATE, Unit.LIVE_STATES)).
        	addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inPrimaryEq.getEqGkey())).
            addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));
        
    	// A null inFacility searches every facility.
    	if (inFacility != null) {
    		dq.addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));
    	}

        List matches = _hibernateApi.findEntitiesByDomainQuery(dq);

		// find a single LiveUfv
		return (matches.isEmpty() ? null : ((UnitFacilityVisit) matches.get(0)));
	}
    
    /**
	 * Find the UnitFacilityVisit associated with the provided declared inbound
	 * carrier visit. Retired UnitFacilityVisits are ignored; if includeDeparted
	 * is false then departed UnitFacilityVisits are ignored too.
	 * 
	 * @param inFacility - look for the UnitFacilityVisit in this Facility
	 * @param inPrimaryEq - the equipment of the UFV desired
	 * @param inIbCarrier The CarrierVisit of vessel on which we expect to receive the 
	 * 	UnitFacilityVisit we want to find
	 * @param inIncludeDeparted whether departed UnitFacilityVisits are included
     * @return UnitFacilityVisit
     * @see Unit
     */

    @Nullable
	public UnitFacilityVisit findUfvByDeclaredIbCarrier(
        Facility inFacility, 
        Equipment inPrimaryEq, 
        CarrierVisit inIbCarrier, 
        boolean inIncludeDeparted) 
    {
		// find a single unit facility visit based on the provided ufv parameters
		final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
        	addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey())).
        	addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_DECLARED_IB_CV, inIbCarrier.getCvGkey())).
        	addDqPredicate(
				PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED)).
        	addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inPrimaryEq.getEqGkey())).
        	addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));

		// Retired visits are always excluded; departed visits are excluded only when
		// inIncludeDeparted is false.
		if (!inIncludeDeparted) {
			dq.addDqPredicate(
				PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED));
		}

		List matches = _hibernateApi.findEntitiesByDomainQuery(dq);

		// return the first match, or null
		return (matches.isEmpty() ? null : (UnitFacilityVisit) matches.get(0));
	}



	/**
	 * Find a single UnitFacilityVisit, neither retired nor departed, with the
	 * given equipment and actual outbound carrier at Facility inFacility.
	 *
	 * @param inFacility The unique facility in which we are looking for the
	 * 			UnitFacilityVisit, or null
	 * @param inPrimaryEq The Equipment of the Unit we want
	 * @param inObCarrier the actual outbound carrier visit
	 *
	 * @return UnitFacilityVisit
	 * @see UnitFacilityVisit
	 * @see Unit
	 * @see Equipment
	 */

	@Override
    @Nullable
	public UnitFacilityVisit findLiveUfvByObCarrier(Facility inFacility, Equipment inPrimaryEq, CarrierVisit inObCarrier) {

		// Retired and departed visits are always excluded, and a null inFacility searches every
		// facility.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactory.eq(
				UnitField.UFV_ACTUAL_OB_CV, inObCarrier.getCvGkey())).addDqPredicate(
				PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.RETIRED)).addDqPredicate(
				PredicateFactory.ne(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED)).addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inPrimaryEq.getEqGkey())).addDqOrdering(
				Ordering.asc(UnitField.UFV_VISIT_STATE));

		if (inFacility != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));
		}

		List matches = _hibernateApi.findEntitiesByDomainQuery(dq);

		// return the first match, or null
		return (matches.isEmpty() ? null : (UnitFacilityVisit) matches.get(0));
	}

    /**
	 * Find a single Live UnitFacilityVisit with the given Equipment equipment 
	 * at inFacility.
	 * 
	 * @param inFacility The unique facility in which we are looking for the
	 * 			Live UnitFacilityVisit, or null
	 * @param inPrimaryEq The Equipment of the Unit we want
	 * @param inDeclaredObCarrier the declared outbound carrier visit
	 * 
	 * @return UnitFacilityVisit
	 * @see UnitFacilityVisit
	 * @see Unit
	 * @see Equipment
	 */

    @Override
    @Nullable
	public UnitFacilityVisit findLiveUfvByDeclaredOBCarrier(
        Facility inFacility,
        Equipment inPrimaryEq,
        CarrierVisit inDeclaredObCarrier)
    {
		// Matches on the declared outbound carrier and live visit states; the first row after
		// sorting by visit state is returned.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
        	addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_DECLARED_OB_CV, inDeclaredObCarrier.getCvGkey())).
        	addDqPredicate(
				PredicateFactory.in(UnitField.UFV_VISIT_STATE, Unit.LIVE_STATES)).
        	addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_PRIMARY_EQ, inPrimaryEq.getEqGkey())).
            addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));
        
    	// A null inFacility searches every facility.
    	if (inFacility != null) {
    		dq.addDqPredicate(
				PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));
    	}

        List matches = _hibernateApi.findEntitiesByDomainQuery(dq);

		// find a single LiveUfv
		return (matches.isEmpty() ? null : ((UnitFacilityVisit) matches.get(0)));
	}


}
