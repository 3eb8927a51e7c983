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
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierDirectionEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.Junction;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.util.TransitStateQueryUtil;
import java.util.Collections;
import com.talbero.argo.ArgoField;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.inventory.business.api.SearchResults;
import java.util.HashSet;
import java.util.Set;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.portal.extensions.IMobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.api.MovesCompoundField;
import java.util.Arrays;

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
				for (int i = 1; i < unitList.size(); i++)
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
                for (int i = 1; i < ueList.size(); i++) {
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

    return _hibernateApi.findEntitiesByDomainQuery(dq);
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

	/**
	 * Returns the unit with the highest gkey, other than inCurrentUnit, whose primary equipment is
	 * inEquipment, or null if there is none. Gkey order stands in for "newest" here, so the result
	 * depends on gkeys rising over time.
	 */
	@Override
	@Nullable
	public Unit findNewestPreviousUnit(Equipment inEquipment, Unit inCurrentUnit) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
		                           .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inEquipment.getPrimaryKey()))
		                           .addDqPredicate(PredicateFactory.ne(UnitField.UNIT_GKEY, inCurrentUnit.getPrimaryKey()))
		                           .addDqOrdering(Ordering.desc(UnitField.UNIT_GKEY));
		// Only the first key is used, so the total row count is not needed.
		dq.setRequireTotalCount(false);
		Serializable[] unitGkey = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
		if (unitGkey != null && unitGkey.length != 0) {
			return (Unit) _hibernateApi.load(Unit.class, unitGkey[0]);
		}
		return null;
	}


	/**
	 * Delegates to findNewestPreviousUnit, so the match is on the unit's primary equipment only.
	 */
	@Override
	@Nullable
	public UnitEquipment findNewestPreviousUeUsingEqInAnyRole(Equipment inEquipment, Unit inCurrentUnit) {
		return findNewestPreviousUnit(inEquipment, inCurrentUnit);
	}

	/**
	 * ERO orders are matched on the unit's arrival order and all other subtypes on its departure
	 * order. A null order or an order without a gkey gives an empty list.
	 */
	@Override
	public Collection findUnitsForOrder(final EqBaseOrder inEqBaseOrder) {
		List unitList = new ArrayList();

		if ((inEqBaseOrder != null) && (inEqBaseOrder.getEqboGkey() != null)) {
			final MetafieldId orderField;

			if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrder.getEqboSubType())) {
				orderField = UnitField.UNIT_ARRIVAL_ORDER;
			} else {
				orderField = UnitField.UNIT_DEPARTURE_ORDER;
			}
			DomainQuery dq =
					QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(orderField, inEqBaseOrder.getEqboGkey()));
			unitList = _hibernateApi.findEntitiesByDomainQuery(dq);
		}
		return unitList;
	}


	/**
	 * Matches only ACTIVE or ADVISED units that carry this equipment as primary and this order as
	 * departure order. Returns null when the order or its gkey is null.
	 */
	@Override
	public Unit findUnitByDeliveryOrder(final Equipment inPrimaryEq, final EqBaseOrder inEqBaseOrder) {
		Unit unit = null;
		if ((inEqBaseOrder != null) && (inEqBaseOrder.getEqboGkey() != null)) {
			UnitVisitStateEnum[] visitStatesAllowed = new UnitVisitStateEnum[]{UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED};
			DomainQuery dq = QueryUtils.createDomainQuery("Unit")
			                           .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inPrimaryEq.getEqGkey()))
			                           .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey()))
			                           .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, visitStatesAllowed));
			unit = (Unit) _hibernateApi.getUniqueEntityByDomainQuery(dq);
		}
		return unit;
	}

	/**
	 * Finds Units for the passed-in Order Item.
	 *
	 * @param inEqBaseOrderItem the Order Item
	 *
	 * @return Returns a Collection of Unit objects.
	 */
	@Override
	public Collection<Unit> findUnitsForOrderItem(EqBaseOrderItem inEqBaseOrderItem) {

		if ((inEqBaseOrderItem != null) && (inEqBaseOrderItem.getEqboiGkey() != null)) {
			return _hibernateApi.findEntitiesByDomainQuery(findUnitsForOrderItemDq(inEqBaseOrderItem));
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * The item and its order must be non-null, since neither is checked here. ERO items match the
	 * arrival order item and all others the departure order item.
	 */
	@Override
	public DomainQuery findUnitsForOrderItemDq(EqBaseOrderItem inEqBaseOrderItem) {
		final MetafieldId orderItemField;
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrderItem.getEqboiOrder().getEqboSubType())) {
			orderItemField = UnitField.UNIT_ARRIVAL_ORDER_ITEM;
		} else {
			orderItemField = UnitField.UNIT_DEPARTURE_ORDER_ITEM;
		}

		return QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(orderItemField, inEqBaseOrderItem.getEqboiGkey()));
	}

	/**
	 * Counts facility visits rather than distinct units, leaving out those in the advised, inbound
	 * or retired transit states. A null bill of lading gives 0.
	 */
	@Override
	public int findUnitsForBL(final String inBillOfLanding) {
		int result = 0;
		if (inBillOfLanding == null) {
			return result;
		}

		final Object[] states = new Object[]{
				UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND,
				UfvTransitStateEnum.S99_RETIRED
		};

		final DomainQuery dq =
				QueryUtils.createDomainQuery("UnitFacilityVisit")
				          .addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_GDS_BL_NBR, inBillOfLanding)).addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, states)));

		result = _hibernateApi.findCountByDomainQuery(dq);
		return result;
	}

	/**
	 * Same count as findUnitsForBL, narrowed by line operator and inbound carrier visit only when
	 * each is non-null.
	 */
	@Override
	public int findBLUnitsForLineAndCv(final String inBillOfLanding, final ScopedBizUnit inBlLineOperator, final CarrierVisit inBlCarrierVisit) {
		int result = 0;
		if (inBillOfLanding == null) {
			return result;
		}

		final Object[] states = new Object[]{
				UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND,
				UfvTransitStateEnum.S99_RETIRED
		};
		final DomainQuery dq =
				QueryUtils.createDomainQuery("UnitFacilityVisit")
				          .addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_GDS_BL_NBR, inBillOfLanding)).addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, states)));
		if (inBlLineOperator != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_LINE_OPERATOR, inBlLineOperator.getBzuGkey()));
		}
		if (inBlCarrierVisit != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inBlCarrierVisit.getCvGkey()));
		}

		result = _hibernateApi.findCountByDomainQuery(dq);
		return result;
	}


	/**
	 * inEqBaseOrder must be non-null. ERO orders keep only empty units on the arrival order, and
	 * other orders keep export or transship units on the departure order.
	 */
	@Override
	public Collection findUnitsAdvisedForOrder(final EqBaseOrder inEqBaseOrder) {
		DomainQuery dq =
				QueryUtils.createDomainQuery("Unit")
				          .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE,
						          new Object[]{
								          UnitVisitStateEnum.ADVISED, UnitVisitStateEnum.ACTIVE
						          }
				          ));
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrder.getEqboSubType())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ARRIVAL_ORDER, inEqBaseOrder.getEqboGkey())).addDqPredicate(PredicateFactory.eq(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey())).addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY,
					new Object[]{
							UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
					}
			));
		}
		// The outer join keeps units with no active visit, which an inner join on the active visit
		// would drop before the null test could match them. With it, each result row becomes an
		// array, so the loop below unwraps element 0.
		dq.addDqPredicate(createAdvisedTranstiStatePredicate()).setFullLeftOuterJoin(true);
		List result = _hibernateApi.findEntitiesByDomainQuery(dq);

		// with the left outer join each row is an array whose first element is the unit
		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);
		}
		return strippedResult;

	}

	/**
	 * Unlike findUnitsAdvisedForOrder, there is no visit-state filter, and domestic units are
	 * included for non-ERO orders.
	 */
	@Override
	public Collection findUnitsAdvisedOrReceivedForOrder(EqBaseOrder inEqBaseOrder) {

		Junction truckOrNullActiveUfv = PredicateFactoryBase.disjunction()
				.add(PredicateFactory.isNull(UnitField.UNIT_ACTIVE_UFV))
				.add(PredicateFactory.eq(UnitField.UNIT_CURRENT_POS_TYPE, LocTypeEnum.TRUCK));
		Junction departedReturnToShipper = PredicateFactoryBase.conjunction()
				.add(PredicateFactory.eq(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
				.add(PredicateFactory.eq(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.RETURN))
				.add(truckOrNullActiveUfv);
		// A null dray status makes the NOT below unknown in SQL, so the explicit isNull keeps
		// those units. For example, a departed unit with dray status RETURN that is on a truck is
		// excluded, while the same unit with no dray status is kept.
		Junction dis = PredicateFactoryBase.disjunction()
				.add(PredicateFactory.isNull(InventoryField.UNIT_DRAY_STATUS))
				.add(PredicateFactoryBase.not(departedReturnToShipper));
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrder.getEqboSubType())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ARRIVAL_ORDER,inEqBaseOrder.getEqboGkey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_FREIGHT_KIND,new Object[]
					{
							FreightKindEnum.MTY
					}));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER,inEqBaseOrder.getEqboGkey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY,new Object[]
					{
							UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP ,UnitCategoryEnum.DOMESTIC
					}));
		}
		// The outer join turns rows into arrays whose first element is the unit.
		dq.addDqPredicate(dis).setFullLeftOuterJoin(true);
		List result = _hibernateApi.findEntitiesByDomainQuery(dq);

		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);
		}
		return strippedResult;
	}

	/**
	 * Same filter as findUnitsAdvisedOrReceivedForOrder, but matched on the order item fields.
	 */
	@Override
	public Collection findUnitsAdvisedOrReceivedForOrderItem(EqBaseOrderItem inEqBaseOrderItem) {

		Junction truckOrNullActiveUfv = PredicateFactoryBase.disjunction()
				.add(PredicateFactory.isNull(UnitField.UNIT_ACTIVE_UFV))
				.add(PredicateFactory.eq(UnitField.UNIT_CURRENT_POS_TYPE, LocTypeEnum.TRUCK));
		Junction departedReturnToShipper = PredicateFactoryBase.conjunction()
				.add(PredicateFactory.eq(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.DEPARTED))
				.add(PredicateFactory.eq(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.RETURN))
				.add(truckOrNullActiveUfv);
		Junction dis = PredicateFactoryBase.disjunction()
				.add(PredicateFactory.isNull(InventoryField.UNIT_DRAY_STATUS))
				.add(PredicateFactoryBase.not(departedReturnToShipper));
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrderItem.getEqboiOrder().getEqboSubType())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ARRIVAL_ORDER_ITEM,inEqBaseOrderItem.getEqboiGkey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_FREIGHT_KIND,new Object[]
					{
							FreightKindEnum.MTY
					}));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM,inEqBaseOrderItem.getEqboiGkey()))
					.addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY,new Object[]
					{
							UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP ,UnitCategoryEnum.DOMESTIC
					}));
		}
		dq.addDqPredicate(dis).setFullLeftOuterJoin(true);

		List result = _hibernateApi.findEntitiesByDomainQuery(dq);

		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);
		}
		return strippedResult;
	}

	/**
	 * Same filter as findUnitsAdvisedForOrder, but matched on the order item fields. The item's
	 * order must be non-null.
	 */
	@Override
	public Collection findUnitsAdvisedForOrderItem(final EqBaseOrderItem inEqBaseOrderItem) {
		DomainQuery dq =
				QueryUtils.createDomainQuery("Unit")
				          .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE,
						          new Object[]{
								          UnitVisitStateEnum.ADVISED, UnitVisitStateEnum.ACTIVE
						          }
				          ));
		if (EquipmentOrderSubTypeEnum.ERO.equals(inEqBaseOrderItem.getEqboiOrder().getEqboSubType())) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ARRIVAL_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey())).addDqPredicate(PredicateFactory.eq(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey())).addDqPredicate(PredicateFactory.in(UnitField.UNIT_CATEGORY,
					new Object[]{
							UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
					}
			));
		}
		dq.addDqPredicate(createAdvisedTranstiStatePredicate()).setFullLeftOuterJoin(true);
		List result = _hibernateApi.findEntitiesByDomainQuery(dq);
		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);
		}
		return strippedResult;

	}


	/**
	 * Keeps a unit when it has no active visit, or when its current visit is in one of the advised
	 * or inbound transit states.
	 */
	private static Disjunction createAdvisedTranstiStatePredicate() {
		Disjunction disjunction = PredicateFactoryBase.disjunction();
		disjunction.add(PredicateFactory.isNull(UnitField.UNIT_ACTIVE_UFV));
		disjunction.add(PredicateFactory.in(UnitField.UNIT_CURRENT_UFV_TRANSIT_STATE, TransitStateQueryUtil.ADVISED_INBOUND_ARRAY));
		return disjunction;
	}

	/**
	 * Expects the order item's query to return array rows with the unit first, as the outer-joined
	 * queries here do.
	 */
	@Override
	public Collection findUnitsReceivedForOrderItem(final EqBaseOrderItem inEqBaseOrderItem) {
		DomainQuery dq = inEqBaseOrderItem.getUnitsReceivedForOrderItemDQ();
		List result = _hibernateApi.findEntitiesByDomainQuery(dq);
		Collection strippedResult = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			Object[] entry = (Object[]) result.get(i);
			strippedResult.add(entry[0]);

		}
		return strippedResult;
	}

	/**
	 * This finder finds any Unit that is reserved or delivered for the passed-in order,
	 * excluding export and transship units.
	 */
	@Override
	public Collection findUnitsReservedOrDeliveredForOrder(final EqBaseOrder inEqBaseOrder) {
		// Always matches the departure order, whatever the order subtype, and applies no
		// visit-state filter, so departed units are included.
		DomainQuery dq =
				QueryUtils.createDomainQuery("Unit")
				          .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey())).addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY,
						          new Object[]{
								          UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
						          }
				          )));
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	/**
	 * This finder finds any Unit that is reserved or delivered for the passed-in order item,
	 * excluding export and transship units.
	 */
	@Override
	public Collection findUnitsReservedOrDeliveredForOrderItem(final EqBaseOrderItem inEqBaseOrderItem) {
		return findUnitsReservedOrDeliveredForOrderItem(inEqBaseOrderItem, null);
	}

	/**
	 * A null equipment class leaves the class filter out.
	 */
	@Override
	public Collection findUnitsReservedOrDeliveredForOrderItem(final EqBaseOrderItem inEqBaseOrderItem, EquipClassEnum inEquipClassEnum) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		if (inEquipClassEnum != null) {
			dq.addDqPredicate(PredicateFactory.eq(InventoryCompoundField.UNIT_PRIMARY_EQ_CLASS, inEquipClassEnum));
		}
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey()));
		dq.addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY,
				new Object[]{
						UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
				}
		)));
		return _hibernateApi.findEntitiesByDomainQuery(dq);

	}


	@Override
	public Collection<Unit> findUnitsReservedForOrderItem(EqBaseOrderItem inEqBaseOrderItem) {

		return _hibernateApi.findEntitiesByDomainQuery(findUnitsReservedDq(inEqBaseOrderItem));
	}

	@Override
	public int findUnitsReservedCount(EqBaseOrderItem inEqBaseOrderItem) {

		return _hibernateApi.findCountByDomainQuery(findUnitsReservedDq(inEqBaseOrderItem));
	}

	/**
	 * The list and count methods both use this query, so they always agree. Only units in
	 * Unit.LIVE_STATES are included.
	 */
	@Override
	public DomainQuery findUnitsReservedDq(EqBaseOrderItem inEqBaseOrderItem) {

		return QueryUtils.createDomainQuery("Unit")
		                 .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey()))
		                 .addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY,
				                 new Object[]{
						                 UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
				                 })))
		                 .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES));

	}

	/**
	 * Returns primary keys only. It uses the same filters as findUnitsReservedDq, but at order
	 * level.
	 */
	@Override
	public Serializable[] findUnitsReservedForOrder(EqBaseOrder inEqBaseOrder) {
		DomainQuery dq =
				QueryUtils.createDomainQuery("Unit")
				          .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey())).addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY,
						          new Object[]{
								          UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP
						          }
				          ))).addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES));
		return _hibernateApi.findPrimaryKeysByDomainQuery(dq);
	}

	// == API Methods ==================================================
	@Override
	public boolean findUnitsReservedforOrderWithoutCategory(EqBaseOrder inEqBaseOrder) {
				
		// Only existence is checked, with no category filter, and only units in a live visit state
		// count.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey()))
				.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES));
		return _hibernateApi.existsByDomainQuery(dq);
	}

	@Override
	public Collection<TbdUnit> findTbdUnitsForOrderItem(EqBaseOrderItem inEqBaseOrderItem) {

		// Units are matched on the departure order item gkey alone, with no state filter.
		DomainQuery dq = QueryUtils.createDomainQuery("TbdUnit")
				.addDqPredicate(PredicateFactory.eq(InventoryField.TBDU_DEPARTURE_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey()));
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	@Override
	public Collection<Unit> findUnitsDeliveredForOrder(EqBaseOrder inEqBaseOrder) {
		
		// Export and transship units are excluded, and only departed units count as delivered.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER, inEqBaseOrder.getEqboGkey()))
				.addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY, new Object[]{UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP})))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.DEPARTED));
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	@Override
	public Collection<Unit> findUnitsDeliveredForOrderItem(EqBaseOrderItem inEqBaseOrderItem) {
		return _hibernateApi.findEntitiesByDomainQuery(findUnitsDeliveredDq(inEqBaseOrderItem));
	}

	@Override
	public int findUnitsDeliveredCount(EqBaseOrderItem inEqBaseOrderItem) {
		// The count uses the same predicates as the delivered list, so both stay consistent.
		return _hibernateApi.findCountByDomainQuery(findUnitsDeliveredDq(inEqBaseOrderItem));
	}
	
	/**
	 * The delivered list and the delivered count share this query, so any change here alters both.
	 */
	@Override
	public DomainQuery findUnitsDeliveredDq(EqBaseOrderItem inEqBaseOrderItem) {
		return QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DEPARTURE_ORDER_ITEM, inEqBaseOrderItem.getEqboiGkey()))
				.addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(UnitField.UNIT_CATEGORY, new Object[]{UnitCategoryEnum.EXPORT, UnitCategoryEnum.TRANSSHIP})))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.DEPARTED));
	}

	@Override
	public SearchResults findUfvByDigits(String inDigits, boolean inIgnoreDeparted, boolean inDoExhaustiveSearch) {
		QueryResult queryResult;
		// Each fallback query runs only when the earlier one returned no rows, so the first
		// non-empty result wins and later searches are skipped.
		if (!inDoExhaustiveSearch) {
			queryResult = doUfvQuery(inDigits, 1, false);
			if (queryResult.getTotalResultCount() == 0) {
				queryResult = doUfvQuery(inDigits, 2, false);
			}
			// The last fallback is skipped whenever the caller asks to ignore departed visits.
			if (queryResult.getTotalResultCount() == 0 && !inIgnoreDeparted) {
				queryResult = doUfvQuery(inDigits, 4, false);
			}
		} else {
			queryResult = doExhaustiveUfvSearchByDigits(inDigits, 1, false);
			if (queryResult.getTotalResultCount() == 0) {
				queryResult =  doExhaustiveUfvSearchByDigits(inDigits, 2, false);
			}
			// Same staged fallback as the plain search, but each stage runs the exhaustive form.
			if (queryResult.getTotalResultCount() == 0 && !inIgnoreDeparted) {
				queryResult = doExhaustiveUfvSearchByDigits(inDigits, 4, false);
			}
		}
		//Process the query results for duplicates and return search results with matched gkeys
		return createUfvDigitsSearchResults(queryResult, inDigits, false);
	}

	@Override
	public SearchResults findUfvByExactDigits(String inDigits, boolean inIgnoreDeparted, boolean inDoExhaustiveSearch) {
		QueryResult queryResult;
		// Exact matching of the full id applies only on this exhaustive path.
		if (inDoExhaustiveSearch) {
			queryResult = doExhaustiveUfvSearchByDigits(inDigits, 1, true);
			if (queryResult.getTotalResultCount() == 0) {
				queryResult = doExhaustiveUfvSearchByDigits(inDigits, 2, true);
			}
			if (queryResult.getTotalResultCount() == 0 && !inIgnoreDeparted) {
				queryResult = doExhaustiveUfvSearchByDigits(inDigits, 4, true);
			}
			//Process the query results for duplicates and return search results with matched gkeys
			return createUfvDigitsSearchResults(queryResult, inDigits, true);
		} else {
			// Without an exhaustive search this falls back to the ordinary digits search
			return findUfvByDigits(inDigits, inIgnoreDeparted, false);
		}
	}
	/**
	 * Process the query result for duplicates and return search result for user to select from.
	 * @param inQueryResult rows of UFV gkey and equipment id
	 * @param inDigits the digits searched for
	 * @param inExactMatch True if result depends on an exact match
	 * @return the matched gkeys with the number of distinct ids found
	 */
	private SearchResults createUfvDigitsSearchResults(QueryResult inQueryResult, String inDigits, boolean inExactMatch) {
		// Both a null result and an empty one give a count of 0 with a null value.
		if (inQueryResult == null || inQueryResult.getTotalResultCount() == 0) {
			return SearchResults.create(0, (Serializable)null);
		}
		Set foundIds = new HashSet();
		Set foundGkeys = new HashSet();
		// Only rows whose index is at most 5 are examined, so at most six rows count. For example,
		// ten rows whose first six hold three distinct ids give a count of 3 with those six gkeys.
		for (int i = inQueryResult.getFirstResult(); i <= inQueryResult.getLastResult() && i < MAX_SIZE; i++) {
			// Column 0 is read as the visit gkey and column 1 as the equipment id, so every query
			// fed here must select the gkey field before the id field.
			Object foundGkey = inQueryResult.getValue(i, 0);
			Object foundId = inQueryResult.getValue(i, 1);
			foundIds.add(foundId);
			foundGkeys.add(foundGkey);
		}
		int uniqueIdCount = foundIds.size();
		// With exactly one distinct id, or an exact search where some unit's full id equals the
		// digits, the result is a count of 1 carrying only the gkey in row 0.
		if (uniqueIdCount == 1 || (uniqueIdCount > 1 && inExactMatch && searchResultReturnsSameEq(inQueryResult, inDigits))) {
			return SearchResults.create(1, (Serializable)inQueryResult.getValue(0, 0));
		}
		// Otherwise the count is the number of distinct ids, while the set holds every distinct
		// gkey from the examined rows.
		return SearchResults.create(uniqueIdCount, foundGkeys);
	}

	private boolean searchResultReturnsSameEq(QueryResult inQueryResult, String inDigits) {
		// Unlike the six-row scan in the caller, this walks every row of the result.
		Serializable[] unitGkeys = new Serializable[inQueryResult.getTotalResultCount()];
		for (int i = 0; i < inQueryResult.getTotalResultCount(); i++) {
			unitGkeys[i] = (Serializable)inQueryResult.getValue(i, UnitField.UFV_UNIT_GKEY);
		}
		// Search for equipment with those full ids.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
				.addDqField(UnitField.UE_EQ_ID_FULL)
				.addDqPredicate(PredicateFactory.in(UnitField.UE_UNIT, unitGkeys))
				.addDqPredicate(PredicateFactory.eq(UnitField.UE_EQ_ID_FULL, inDigits));

		// One unit whose full id equals the digits is enough for a true result.
		return (_hibernateApi.findCountByDomainQuery(dq) >= 1);
	}

	@Override
	public SearchResults findUfvInYardByDigits(String inDigits, boolean inDoExhaustiveSearch) {
		QueryResult queryResult;
		if (!inDoExhaustiveSearch) {
			queryResult = doUfvQuery(inDigits, 7, false);
		} else {
			queryResult =
					doExhaustiveUfvSearchByDigits(inDigits, 7, false);
		}
		// A null result is passed on to the shared processing, which also returns a zero count for
		// it.
		if (queryResult != null && queryResult.getTotalResultCount() == 0) {
			return SearchResults.create(0, (Serializable)null);
		}
		//Process the query result for duplicates and return search result for user to select from.
		return createUfvDigitsSearchResults(queryResult, inDigits, false);
	}

	@Override
	public SearchResults findUfvInYardAndOnTrainByDigits(String inDigits, boolean inDoExhaustiveSearch) {
		QueryResult queryResult;
		if (!inDoExhaustiveSearch) {
			queryResult = doUfvQuery(inDigits, 8, false);
		} else {
			queryResult =
					doExhaustiveUfvSearchByDigits(inDigits, 8, false);
		}
		//Process the query result for duplicates and return search result for user to select from.
		return createUfvDigitsSearchResults(queryResult, inDigits, false);
	}

	/**
	 * A null visit state means no state filter, so visits in any state can match.
	 */
	public QueryResult doUfvQuery(String inDigits, UnitVisitStateEnum inVisitState, boolean inBypassInstanceSecurity) {
		DomainQuery dq = formBaseUyvQuery(inDigits, inBypassInstanceSecurity);
		if (inVisitState != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, inVisitState));
		} else {
			// No visit state given: list the most recently moved visits first
			dq.addDqOrdering(Ordering.desc(UnitField.UFV_TIME_OF_LAST_MOVE));
		}
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	@Override
	public SearchResults findUfvOnRailByDigits(String inDigits, boolean inDoExhaustiveSearch) {
		// Only advised or inbound visits whose actual inbound carrier is a train are returned.
		Object[] advisedInboundStates = new Object[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND};
		MetafieldId ibCarrierMode = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_ACTUAL_IB_CV, ArgoField.CV_CARRIER_MODE);

		Junction onTrainDisjunction =
			PredicateFactoryBase.disjunction()
				.add(
					// On train on-dock (inbound)
					PredicateFactoryBase.conjunction()
						.add(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, advisedInboundStates))
						.add(PredicateFactory.eq(ibCarrierMode, LocTypeEnum.TRAIN))
				);

		//Query for Ctr UFV on train
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqPredicate(onTrainDisjunction);

		// The filter is built differently for exhaustive searches, and the two branches below
		// apply it at different levels.
		PredicateIntf filter = getCtrFilterForExhaustiveSearch(inDigits, inDoExhaustiveSearch);
		if (!inDoExhaustiveSearch) {
			dq.addDqPredicate(filter);
		} else { // Exhaustive search applies the filter to the visit's unit through a subquery
			// The subquery is correlated through the unit gkey, so a visit matches when its own
			// unit satisfies the filter.
			DomainQuery subQuery = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(filter)
					.addDqPredicate(PredicateFactory.eqProperty(UnitField.UE_UNIT, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)))
			        ;
			dq.addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));
		}

		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		return createUfvDigitsSearchResults(queryResult, inDigits, false);

	}

	@Override
	public SearchResults findUfvDepartingByRail(String inDigits, boolean inDoExhaustiveSearch) {

		Object[] activeYardState = new Object[]{UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S60_LOADED};
		MetafieldId obCarrierMode = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_ACTUAL_OB_CV, ArgoField.CV_CARRIER_MODE);

		// Direct inbound-to-outbound moves leaving by train may still be in ECIN.
		Junction inEcIn = PredicateFactoryBase.conjunction()
						.add(PredicateFactory.eq(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S30_ECIN))
						.add(PredicateFactory.eq(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE, Boolean.TRUE))
						.add(PredicateFactory.eq(obCarrierMode, LocTypeEnum.TRAIN));

		// A visit matches if it is in the yard or loaded and leaving by train, or if it matches
		// the ECIN rule above.
		Junction onTrainDisjunction =
			PredicateFactoryBase.disjunction()
				.add(
					// In yard or loaded, leaving by train
					PredicateFactoryBase.conjunction()
						.add(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, activeYardState))
						.add(PredicateFactory.eq(obCarrierMode, LocTypeEnum.TRAIN))
				)
				.add(inEcIn)
				;

		//Query for Ctr UFV on train
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqPredicate(onTrainDisjunction);

		PredicateIntf filter = getCtrFilterForExhaustiveSearch(inDigits, inDoExhaustiveSearch);
		if (!inDoExhaustiveSearch) {
			dq.addDqPredicate(filter);
		} else { // Exhaustive search applies the filter to the visit's unit through a subquery
			DomainQuery subQuery = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(filter)
					.addDqPredicate(PredicateFactory.eqProperty(UnitField.UE_UNIT, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)))
			        ;
			dq.addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));
		}

		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		return createUfvDigitsSearchResults(queryResult, inDigits, false);

	}

	@Override
	public SearchResults findUfvInIbOrObTrain(String inDigits, boolean inDoExhaustiveSearch) {
		Object[] advisedInboundStates = new Object[]{UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND};
		Object[] activeYardState = new Object[]{UfvTransitStateEnum.S40_YARD, UfvTransitStateEnum.S60_LOADED};
		MetafieldId ibCarrierMode = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_ACTUAL_IB_CV, ArgoField.CV_CARRIER_MODE);
		MetafieldId obCarrierMode = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_ACTUAL_OB_CV, ArgoField.CV_CARRIER_MODE);

		// This combines the inbound-train rule of the on-rail search with the yard-or-loaded
		// outbound-train rule.
		Junction onTrainDisjunction =
			PredicateFactoryBase.disjunction()
				.add(
					// On train on-dock (inbound)
					PredicateFactoryBase.conjunction()
						.add(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, advisedInboundStates))
						.add(PredicateFactory.eq(ibCarrierMode, LocTypeEnum.TRAIN))
				)
				.add(
					// In yard or loaded, leaving by train
					PredicateFactoryBase.conjunction()
						.add(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, activeYardState))
						.add(PredicateFactory.eq(obCarrierMode, LocTypeEnum.TRAIN))
				)
				;

		//Query for Ctr UFV on train
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqPredicate(onTrainDisjunction)
				;

		PredicateIntf filter = getCtrFilterForExhaustiveSearch(inDigits, inDoExhaustiveSearch);
		if (!inDoExhaustiveSearch) {
			dq.addDqPredicate(filter);
		} else { // Exhaustive search applies the filter to the visit's unit through a subquery
			DomainQuery subQuery = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(filter)
					.addDqPredicate(PredicateFactory.eqProperty(UnitField.UE_UNIT, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)))
			;
			dq.addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));
		}


		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		return createUfvDigitsSearchResults(queryResult, inDigits, false);
	}

	@Override
	public SearchResults findUfvDepartingByGenericCarrier(String inDigits, boolean inDoExhaustiveSearch) {
		// Only visits in the yard are considered here, not loaded ones.
		Object[] activeYardState = new Object[]{UfvTransitStateEnum.S40_YARD};
		MetafieldId obCarrierId = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_ACTUAL_OB_CV, ArgoField.CV_ID);

		// The outbound carrier id must equal one of the four generic ids listed below.
		Junction onTrainDisjunction =
			PredicateFactoryBase.disjunction()
				.add(
					// In yard, leaving on a generic carrier
					PredicateFactoryBase.conjunction()
						.add(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, activeYardState))
                        .add(PredicateFactoryBase.disjunction()
                                .add(PredicateFactory.eq(obCarrierId, "GEN_TRAIN"))
                                .add(PredicateFactory.eq(obCarrierId, "GEN_VESSEL"))
                                .add(PredicateFactory.eq(obCarrierId, "GEN_TRUCK"))
                                .add(PredicateFactory.eq(obCarrierId, "GEN_CARRIER"))
                        )
				)
				;

		//Query for Ctr UFV departing on a generic carrier
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqPredicate(onTrainDisjunction)
				;

		PredicateIntf filter = getCtrFilterForExhaustiveSearch(inDigits, inDoExhaustiveSearch);
		if (!inDoExhaustiveSearch) {
			dq.addDqPredicate(filter);
		} else { // Exhaustive search applies the filter to the visit's unit through a subquery
			DomainQuery subQuery = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(filter)
					.addDqPredicate(PredicateFactory.eqProperty(UnitField.UE_UNIT, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)))
			;
			dq.addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));
		}


		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		return createUfvDigitsSearchResults(queryResult, inDigits, false);


	}

	@Override
	public SearchResults findUfvArrivingByRail(String inDigits, boolean inDoExhaustiveSearch) {
		// Inbound and ECIN states are matched by state alone inside the disjunction below.
		Object[] advisedInboundStates = new Object[]{UfvTransitStateEnum.S20_INBOUND, UfvTransitStateEnum.S30_ECIN};
		MetafieldId ibCarrierMode = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_ACTUAL_IB_CV, ArgoField.CV_CARRIER_MODE);

		// The slot pattern matches RAMP anywhere in the slot name, not only as a prefix.
		Junction inRamp =
				// Yard units sitting in a ramp slot
				PredicateFactoryBase.conjunction()
						.add(PredicateFactory.eq(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD))
						.add(PredicateFactory.like(UnitField.UFV_POS_SLOT, "%RAMP%"));

		Junction inEcOut =
				PredicateFactoryBase.conjunction()
                        .add(PredicateFactory.eq(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S50_ECOUT))
                        .add(PredicateFactory.eq(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE, Boolean.TRUE))
                        // Direct moves that arrived by train
                        .add(PredicateFactory.eq(ibCarrierMode, LocTypeEnum.TRAIN));

		// A visit matches if it sits in a ramp slot in the yard, is a direct move in ECOUT, or is
		// inbound or in ECIN.
		Junction inRampTState =
				PredicateFactoryBase.disjunction()
						.add(inRamp)
						.add(inEcOut)
						.add(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE, advisedInboundStates));

		//Query for Ctr UFV on train
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqPredicate(inRampTState)
				.addDqPredicate(PredicateFactory.eq(ibCarrierMode, LocTypeEnum.TRAIN))
		        ;

		PredicateIntf filter = getCtrFilterForExhaustiveSearch(inDigits, inDoExhaustiveSearch);
		if (!inDoExhaustiveSearch) {
			dq.addDqPredicate(filter);
		} else { // Exhaustive search applies the filter to the visit's unit through a subquery
			DomainQuery subQuery = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(filter)
					.addDqPredicate(PredicateFactory.eqProperty(UnitField.UE_UNIT, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)))
			;
			dq.addDqPredicate(PredicateFactoryBase.subQueryExists(subQuery));
		}


		QueryResult queryResult = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		return createUfvDigitsSearchResults(queryResult, inDigits, false);

	}

	/**
	 * Do an exhaustive search for the ufv by ctr/entity digits that can be for bulk or normal units. Unit_Id/
	 * ID_Primary_Full/ID_Primary_Nbr_Only are relevant for search.
	 * <p/>
	 * For "exact" matching, "*" will be translated to SQL "%" to provide partial match.
	 */
	private QueryResult doExhaustiveUfvSearchByDigits(String inDigits, int inDesiredStates, boolean inExactMatch) {
		String searchDigits = inDigits;
		String checkBBDigits = null;
		boolean ctrSplChar = true;
		PredicateIntf eqIdFilter;
		
		if (!inExactMatch) {
			// Non-exact mode leaves ctrSplChar true, so every id comparison below uses LIKE even
			// when the pattern has no wildcard.
			String strFullCtr = UnitUtils.getEquipmentFullId(searchDigits, true);
			if (strFullCtr == null) {
				searchDigits = UnitUtils.getEquipmentIdNbrOnly(searchDigits);
				// The bulk and headline unit-id checks get surrounding wildcards. The equipment
				// id filter uses the normalised digits as they are.
				checkBBDigits = "%" + inDigits + "%";
				eqIdFilter = PredicateFactory.like(UnitField.UE_EQ_ID_NBR_ONLY, searchDigits);					
			} else {
				searchDigits = strFullCtr;
				checkBBDigits = strFullCtr;
				eqIdFilter = PredicateFactory.like(UnitField.UE_EQ_ID_FULL, searchDigits);
			}
		} else {
			// Allow "*" to be used for "%"
			searchDigits = searchDigits.replaceAll("\\*", "%");
			ctrSplChar = searchDigits.contains("%");
			if (ctrSplChar) {
				eqIdFilter = PredicateFactory.like(UnitField.UE_EQ_ID_FULL, searchDigits);				
			} else {
				eqIdFilter = PredicateFactory.eq(UnitField.UE_EQ_ID_FULL, searchDigits);
			}
			checkBBDigits = searchDigits;
		}

		//if bulk or lot id match
		DomainQuery bbkSubQuery = QueryUtils.createDomainQuery("Unit")
									.addDqPredicate(PredicateFactory.isNull(InventoryField.UNIT_EQUIPMENT));
		if (ctrSplChar) {
			bbkSubQuery.addDqPredicate(PredicateFactory.like(UnitField.UNIT_ID, checkBBDigits));
		} else {
			bbkSubQuery.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, checkBBDigits));
		}
		bbkSubQuery.addDqPredicate(PredicateFactory.eqProperty(UnitField.UNIT_GKEY, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)));
		//if container id match
		DomainQuery eqSubQuery = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.isNotNull(InventoryField.UNIT_EQUIPMENT))
				.addDqPredicate(eqIdFilter)
				.addDqPredicate(PredicateFactory.eqProperty(UnitField.UNIT_GKEY, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)));
		
		Junction bbkOrEqPred = PredicateFactoryBase.disjunction();
		bbkOrEqPred.add(PredicateFactoryBase.subQueryExists(bbkSubQuery)).add(PredicateFactoryBase.subQueryExists(eqSubQuery));

		//finally, the headline uyv query
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_UNIT_ID)
				.addDqField(UnitField.UFV_UNIT_GKEY);
		if (ctrSplChar) {
			// The headline filter uses the unit-id pattern of the bulk check, so partial digits
			// match the unit ids that hold them.
			dq.addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, checkBBDigits));
		} else {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, searchDigits));
		}
		dq.addDqPredicate(bbkOrEqPred);
		//order by descending time of last move.
		dq.addDqOrdering(Ordering.desc(UnitField.UFV_TIME_OF_LAST_MOVE));

		constrainUfvQuery(dq, inDesiredStates);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryResult doUfvQuery(String inDigits, int inDesiredStates, boolean inBypassInstanceSecurity) {
		return doUfvQuery(inDigits, null, inDesiredStates, inBypassInstanceSecurity);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryResult doUfvQuery(String inDigits, @Nullable PredicateIntf inQueryConstraints, int inDesiredStates,
	                              boolean inBypassInstanceSecurity) {
		return doUfvQuery(inDigits, inQueryConstraints, inDesiredStates, inBypassInstanceSecurity, false);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryResult doUfvQuery(String inDigits, @Nullable PredicateIntf inQueryConstraints, int inDesiredStates,
	                              boolean inBypassInstanceSecurity, boolean inPrefixSearchOnly) {
		// Caller constraints are added after the state filter. All predicates are ANDed, so their
		// order does not change the result.
		DomainQuery dq = formBaseUyvQuery(inDigits, inBypassInstanceSecurity, inPrefixSearchOnly);
		constrainUfvQuery(dq, inDesiredStates);
        if (inQueryConstraints != null) {
            dq.addDqPredicate(inQueryConstraints);
        }
		// Added after the base fields, so it is the fourth column of each row.
		dq.addDqField(InventoryField.UFV_IS_DIRECT_IB_TO_OB_MOVE);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}



	/**
	 * Each switch clause filters ufvs by certain visit and transit state criteria.
	 * An unknown state code is logged as an error and adds no filter.
	 */
	private static void constrainUfvQuery(DomainQuery inDq, int inDesiredStates) {

		switch (inDesiredStates) {
			// ALL UFVS - no filter clause;

			case 0:
				// Toggle the descending last-move ordering: drop it if already present, otherwise add it.
				List orderings = inDq.getOrderings();
				boolean found = false;
				if (orderings != null && ! orderings.isEmpty()) {
					// The exhaustive digit search adds this same descending ordering before
					// calling here, so for state 0 it is removed whenever the list finds an equal
					// element.
					found = orderings.remove(Ordering.desc(UnitField.UFV_TIME_OF_LAST_MOVE));
				}
				if(! found)  {
					inDq.addDqOrdering(Ordering.desc(UnitField.UFV_TIME_OF_LAST_MOVE));
				}
				break;

            case 1:
                inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
                break;

            case 2:
                inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED));
                break;

			case 3:
				inDq.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
						.add(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED)));
				// Both states are returned in one list, grouped by visit state.
				inDq.addDqOrdering(Ordering.asc(UnitField.UFV_VISIT_STATE));
				break;

			case 4:
				inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.DEPARTED));
				break;

			case 5:
				// port-side ships: active or advised:vessel units
				inDq.addDqPredicate(
						PredicateFactoryBase.disjunction()
								.add(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
								.add(
										PredicateFactoryBase.conjunction()
												.add(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ADVISED))
												.add(PredicateFactory.eq(UnitField.UFV_DECLARED_IB_MODE, LocTypeEnum.VESSEL))
								)
				);
				break;

            case 6:
                inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
                inDq.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{
                        	UfvTransitStateEnum.S30_ECIN,
                        	UfvTransitStateEnum.S50_ECOUT,
	                        UfvTransitStateEnum.S40_YARD}));
                break;

			case 7:
				inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
				inDq.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{
						UfvTransitStateEnum.S30_ECIN,
						UfvTransitStateEnum.S50_ECOUT,
						UfvTransitStateEnum.S40_YARD,
						UfvTransitStateEnum.S60_LOADED}));
				break;


			// Case labels are not in numeric order. Case 8 follows 10, and order has no effect
			// here since every case breaks.
			case 9:
				inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
				inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));
				break;

            case 10:
                inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
                inDq.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{
	                    	UfvTransitStateEnum.S50_ECOUT,
		                    UfvTransitStateEnum.S40_YARD}));
				break;

			case 8:
				// active units that came in by train
				MetafieldId ibCarrierMode = MetafieldIdFactory.getCompoundMetafieldId(InventoryField.UFV_ACTUAL_IB_CV, ArgoField.CV_CARRIER_MODE);
				Junction onTrainDisjunction = PredicateFactoryBase.disjunction()
							.add(
									PredicateFactoryBase.conjunction()
											.add(PredicateFactory.eq(ibCarrierMode, LocTypeEnum.TRAIN))
							);

				inDq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
				inDq.addDqPredicate(PredicateFactory.in(UnitField.UFV_TRANSIT_STATE, new UfvTransitStateEnum[]{
						UfvTransitStateEnum.S30_ECIN,
						UfvTransitStateEnum.S50_ECOUT,
						UfvTransitStateEnum.S40_YARD,
						UfvTransitStateEnum.S60_LOADED}));
				inDq.addDqPredicate(onTrainDisjunction);

				break;

			// An unknown code returns ufvs in every state, like 0, but without 0's ordering
			// change.
			default:
				LOGGER.error("doUfvQuery: invalid state parameter: " + inDesiredStates);
				break;

		}

	}




	/**
	 * Construct base UFV query, minus search state.
	 * Uses a full left outer join of UnitFacilityVisit to Unit.
	 *
	 * A subquery approach is used where the subqueries handle both EqId and Unit_Id.
	 */
	private DomainQuery formBaseUyvQuery(String inDigits, boolean inBypassInstanceSecurity, boolean inPrefixSearchOnly) {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY)
				.addDqField(UnitField.UFV_UNIT_ID)
				.addDqField(UnitField.UFV_UNIT_GKEY);
		dq.setFullLeftOuterJoin(true);
		

		String searchDigits = inDigits;
		String checkBBDigits = null;
			
		// A null inDigits leaves the query unfiltered by id, so every ufv passing the state filter
		// is returned.
		if (inDigits != null) {
			DomainQuery subQuery = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.isNotNull(InventoryField.UNIT_EQUIPMENT))
					.addDqPredicate(PredicateFactory.eqProperty(UnitField.UNIT_GKEY, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)));
			DomainQuery subQueryBB = QueryUtils.createDomainQuery("Unit")
					.addDqPredicate(PredicateFactory.isNull(InventoryField.UNIT_EQUIPMENT))
					.addDqPredicate(PredicateFactory.eqProperty(UnitField.UNIT_GKEY, OuterQueryMetafieldId.valueOf(UnitField.UFV_UNIT_GKEY)));
		
			String strFullCtr = UnitUtils.getEquipmentFullId(searchDigits, true);

			if (inPrefixSearchOnly) {
				// The leading wildcard matches unit ids and equipment ids that end in inDigits.
				// The equipment-id normalisation above is ignored on this path.
				checkBBDigits = "%" + inDigits;
				searchDigits = "%" + inDigits;
			} else if (strFullCtr == null) {
				searchDigits = UnitUtils.getEquipmentIdNbrOnly(searchDigits);	
				// For example, input "1234567" that yields no full id becomes "%1234567%" for bulk
				// unit ids. The equipment id uses the number-only form.
				checkBBDigits = "%" + inDigits + "%";
			} else {
				searchDigits = strFullCtr;
				checkBBDigits = strFullCtr;
			}
			
			// Input starting with a digit is matched against the number-only equipment id, unless
			// instance security is bypassed. An empty string is never partial, so it goes to the
			// full-id column.
			boolean isPartial = !inDigits.isEmpty() && Character.isDigit(inDigits.charAt(0));
			boolean isSearchDigitWithWildCard = searchDigits.contains("%");
			if (isPartial && !inBypassInstanceSecurity) {
				if (isSearchDigitWithWildCard) {
					subQuery.addDqPredicate(PredicateFactory.like(UnitField.UNIT_PRIMARY_EQ_ID_NBR_ONLY, searchDigits));
				} else {
					subQuery.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ_ID_NBR_ONLY, searchDigits));				
				}
			} else {
				if (isSearchDigitWithWildCard) {
					subQuery.addDqPredicate(PredicateFactory.like(UnitField.UNIT_PRIMARY_EQ_ID_FULL, searchDigits));
				} else {
					subQuery.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ_ID_FULL, searchDigits));				
				}
			}
			
			// checkBBDigits is always set by one of the three branches above whenever inDigits is
			// non-null.
			if (checkBBDigits.contains("%")) {
				subQueryBB.addDqPredicate(PredicateFactory.like(UnitField.UNIT_ID, checkBBDigits));				
			} else {
				subQueryBB.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, checkBBDigits));				
			}
			
			// A ufv matches if its unit is a container with a matching equipment id or a bulk unit
			// with a matching unit id. The subqueries are correlated to the outer ufv through its
			// unit gkey.
			Junction eqOrBBUnit = PredicateFactoryBase.disjunction();
			eqOrBBUnit.add(PredicateFactoryBase.subQueryExists(subQuery));
			eqOrBBUnit.add(PredicateFactoryBase.subQueryExists(subQueryBB));

			dq.addDqPredicate(eqOrBBUnit);

			// Only set when digits were given. With null digits the query has no id filter and
			// keeps its default security.
			dq.setBypassInstanceSecurity(inBypassInstanceSecurity);
		}

		return dq;
	}

	/**
	 * Construct base UFV query without restricting to a prefix search.
	 */
	private DomainQuery formBaseUyvQuery(String inDigits, boolean inBypassInstanceSecurity) {
		return formBaseUyvQuery(inDigits, inBypassInstanceSecurity, false);
	}

	/**
	 * See {@link UnitFinder#findAdvisedUnitByLandModes(com.talbero.argo.business.model.Complex,
	 * com.talbero.argo.business.reference.Equipment) }
	 */
	@Override
	@Nullable
	public Unit findAdvisedUnitByLandModes(Complex inComplex, Equipment inPrimaryEq) {
		Unit unit = null;
		// Returns the first unit in whatever order findAdvisedUnits gives, or null when none is
		// advised for truck or train.
		List<Unit> unitList = findAdvisedUnits(inComplex, inPrimaryEq, new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.TRAIN});
		if (!unitList.isEmpty()) {
			unit = unitList.get(0);
		}
		return unit;
	}

	/**
	 * See {@link UnitFinder#findAdvisedUnitByLandModes(com.talbero.argo.business.model.Complex,
	 * com.talbero.argo.business.reference.Equipment, com.talbero.argo.business.atoms.UnitCategoryEnum) }
	 */
	@Override
	@Nullable
	public Unit findAdvisedUnitByLandModes(Complex inComplex, Equipment inPrimaryEq, UnitCategoryEnum inCategory) {
		Unit unit = null;
		// Same as above, limited to the given category.
		List<Unit> unitList = findAdvisedUnits(inComplex, inPrimaryEq, new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.TRAIN}, inCategory);
		if (!unitList.isEmpty()) {
			unit = unitList.get(0);
		}
		return unit;
	}

	/**
	 * See {@link UnitFinder#findActiveUnitByLandModes(com.talbero.argo.business.model.Complex,
	 * com.talbero.argo.business.reference.Equipment) }
	 */
	@Override
	@Nullable
	public Unit findActiveUnitByLandModes(Complex inComplex, Equipment inPrimaryEq) {
		Unit unit = null;
		// Returns the first active unit for truck or train, or null when there is none.
		List<Unit> unitList = findActiveUnits(inComplex, inPrimaryEq, new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.TRAIN});
		if (!unitList.isEmpty()) {
			unit = unitList.get(0);
		}
		return unit;
	}

	/**
	 * See {@link UnitFinder#findActiveUnitByLandModes(com.talbero.argo.business.model.Complex,
	 * com.talbero.argo.business.reference.Equipment, com.talbero.argo.business.atoms.UnitCategoryEnum) }
	 */
	@Override
	@Nullable
	public Unit findActiveUnitByLandModes(Complex inComplex, Equipment inPrimaryEq, UnitCategoryEnum inCategory) {
		Unit unit = null;
		// Same as above, limited to the given category.
		List<Unit> unitList = findActiveUnits(inComplex, inPrimaryEq, new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.TRAIN}, inCategory);
		if (!unitList.isEmpty()) {
			unit = unitList.get(0);
		}
		return unit;
	}

	/**
	 * See {@link UnitFinder#findAllUfvByPosition(com.talbero.argo.business.model.LocPosition)}
	 */
	@Override
	public List findAllUfvByPosition(LocPosition inPosition){
		return findAllUfvByPosition(inPosition,false);
	 }

	/**
	 * See {@link UnitFinder#findAllUfvByPosition(com.talbero.argo.business.model.LocPosition, boolean)}
	 */
	@Override
	public List findAllUfvByPosition(LocPosition inPosition, boolean inActiveOnly){
        // All four position parts must match exactly. inPosition must be non-null.
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, inPosition.getPosLocType()))
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inPosition.getPosLocGkey()))
            .addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_ID,inPosition.getPosLocId()))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_SLOT,inPosition.getPosSlot()));
        if (inActiveOnly) {
            // Active here means any transit state other than departed or retired, which is wider
            // than visit state ACTIVE.
            Object[] states = { UfvTransitStateEnum.S70_DEPARTED, UfvTransitStateEnum.S99_RETIRED};
            dq.addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(InventoryField.UFV_TRANSIT_STATE , states)));
        }
        return _hibernateApi.findEntitiesByDomainQuery(dq);

	}

	/**
	 * See {@link UnitFinder#findAllUfvInYardArea(String)}
	 */
	@Override
	public List findAllUfvInYardArea(String inYardArea){
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		// A null or empty area adds no slot filter. Otherwise the area may appear anywhere in the
		// slot text, e.g. "A1" matches "XA1B".
		if ((inYardArea!= null) && (!inYardArea.isEmpty())) {
			dq.addDqPredicate(PredicateFactory.like(UnitField.UFV_POS_SLOT, "%" + inYardArea + "%"));
		}
		// State 6 limits the result to active ufvs in ECIN, YARD or ECOUT.
		constrainUfvQuery(dq, 6);
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	/**
	 * See {@link UnitFinder#findActiveBreakbulkUnit(Complex, String)}
	 */
	@Override
	@Nullable
	public Unit findActiveBreakbulkUnit(Complex inComplex, String inUnitId) {
		// A breakbulk unit is one with no equipment. The match is on complex, exact unit id and
		// active visit state.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, inUnitId))
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
		        .addDqPredicate(PredicateFactory.isNull(UnitField.UNIT_EQUIPMENT));
		// Expects at most one such unit per complex and id.
		return (Unit) _hibernateApi.getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * See {@link UnitFinder#findActiveIdentifiedLot(Complex, String)}
	 */
	@Override
	public boolean  findActiveIdentifiedLot(Complex inComplex, String inUnitId) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, inUnitId))
		        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
		        .addDqPredicate(PredicateFactory.isNull(UnitField.UNIT_EQUIPMENT));
		// Same criteria as findActiveBreakbulkUnit, but only reports whether a match exists.
		return _hibernateApi.existsByDomainQuery(dq);
	}
	/**
	 * Finder method to look for an advised breakbulk unit (no equipment) within the same complex.
	 * Only a single result is expected, although it is possible to have multiple, which would be deemed an error condition;
	 * a warning is logged and the first one is returned.
	 */
	@Override
	@Nullable
	public Unit findAdvisedBreakbulkUnit(Complex inComplex, String inUnitId, LocTypeEnum inArrivalMode) {
		// A breakbulk unit has no equipment, so the null-equipment predicate keeps equipment-based
		// units with the same id out of the result.
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, inUnitId))
                .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.ADVISED))
				.addDqPredicate(PredicateFactory.isNull(UnitField.UNIT_EQUIPMENT));

		List<Unit> unitList = _hibernateApi.findEntitiesByDomainQuery(dq);
		if (unitList.isEmpty()) {
			return null;
		}

		// Duplicates are only logged. The first row is returned in whatever order the query
		// yields, since no ordering is set.
		if (unitList.size() > 1) {
			LOGGER.warn("findAdvisedBreakbulkUnit: multiple advised units exist with id=" + inUnitId);
		}

		return unitList.get(0);
	}

	@Override
	@Nullable
	public Unit findUnitByHostKey(Complex inComplex, String inForeignHostKey) {

		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
								   .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
								   .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_FOREIGN_HOST_KEY, inForeignHostKey));

		// Matches on complex and foreign host key only, in any visit state.
		return (Unit)_hibernateApi.getUniqueEntityByDomainQuery(dq);
	}

	private static DomainQuery getDomainQueryForUnitsByDeclaredIbCarrier(CarrierVisit inIbCarrier) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit")
								   .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_IB_CV,
																	   inIbCarrier.getCvGkey()))
								   .addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES));

		return dq;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List findAllUnitsByDeclaredOBCarrier(CarrierVisit inOBCarrierVisit) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		// Only units in live visit states are returned.
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_DECLARED_OB_CV, inOBCarrierVisit.getCvGkey()))
		.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, Unit.LIVE_STATES));

		List<Unit> unitList = _hibernateApi.findEntitiesByDomainQuery(dq);
		return unitList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<UnitFacilityVisit> findAllUfvsForVesselDivert(Facility inFromFacility, Facility inToFacility, CarrierVisit inCarrierVisit) {


		Long[] drayUnitGkeys = getDrayUnitsFromDivertFacility(inFromFacility, inCarrierVisit);


		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");


		// The result is the OR of three branches: live visits leaving on the carrier visit at
		// either facility, visits at the from facility that arrived on it, and visits at the to
		// facility of the units returned by getDrayUnitsFromDivertFacility.
		Junction offDc;
		Junction orDc = PredicateFactoryBase.disjunction();
		Junction vistDc = PredicateFactoryBase.conjunction();
		Junction divertDc;
		Junction resetDc = PredicateFactoryBase.conjunction();
		Junction depareDc;
		offDc = vistDc.add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCarrierVisit.getCvGkey()))
				.add(PredicateFactory.in(UnitField.UFV_VISIT_STATE, Unit.LIVE_STATES))
				.add(PredicateFactory.in(UnitField.UFV_FACILITY,
						new Serializable[]{inToFacility.getFcyGkey(), inFromFacility.getFcyGkey()}));
		orDc.add(offDc);
		divertDc = resetDc.add(PredicateFactory.eq(UnitField.UFV_FACILITY, inFromFacility.getFcyGkey()))
				.add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCarrierVisit.getCvGkey()));


		orDc.add(divertDc);
		// Unlike the first branch, this branch and the second one have no visit-state filter.
		depareDc = PredicateFactoryBase.conjunction()
				.add(PredicateFactory.in(UnitField.UFV_UNIT_GKEY, drayUnitGkeys))
				.add(PredicateFactory.eq(UnitField.UFV_FACILITY, inToFacility.getFcyGkey()));
		orDc.add(depareDc);
		dq.addDqPredicate(orDc);
		// Scoping is turned off because the query spans two facilities.
		dq.setScopingEnabled(false);


		DomainQuery dq1 = QueryUtils.createDomainQuery("UnitFacilityVisit");
		Disjunction orPredicate = PredicateFactoryBase.disjunction();
		dq1.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFromFacility.getFcyGkey())).
				addDqPredicate(PredicateFactory.in(UnitField.UFV_VISIT_STATE, Unit.LIVE_STATES));
		// A live visit at the from facility matches if the carrier visit fills any one of the four
		// declared or actual inbound or outbound roles.
		orPredicate.add(PredicateFactory.eq(UnitField.UFV_DECLARED_OB_CV, inCarrierVisit.getCvGkey())).
				add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCarrierVisit.getCvGkey())).
				add(PredicateFactory.eq(UnitField.UFV_DECLARED_IB_CV, inCarrierVisit.getCvGkey())).
				add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCarrierVisit.getCvGkey()));
		dq1.addDqPredicate(orPredicate);
		dq1.setScopingEnabled(false);

		_hibernateApi.findEntitiesByDomainQuery(dq1);

		DomainQuery dq2 = QueryUtils.createDomainQuery("UnitFacilityVisit");
		dq2.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inToFacility.getFcyGkey())).
				addDqPredicate(PredicateFactory.in(UnitField.UFV_VISIT_STATE, Unit.LIVE_STATES));
		Disjunction orPredicate1 = PredicateFactoryBase.disjunction();
		orPredicate1.add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCarrierVisit.getCvGkey())).
				add(PredicateFactory.eq(UnitField.UFV_DECLARED_OB_CV, inCarrierVisit.getCvGkey()));
		dq2.addDqPredicate(orPredicate1);
		dq2.setScopingEnabled(false);

		_hibernateApi.findEntitiesByDomainQuery(dq2);

		// Only the result of dq is returned; the list holds every visit that matches any of the
		// three branches.
		return _hibernateApi.findEntitiesByDomainQuery(dq);

	}

	@Override
	public Serializable[] findFromUfvsForVesselDivert(Facility inFromFacility, CarrierVisit inCarrierVisit) {

		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		Disjunction orPredicate = PredicateFactoryBase.disjunction();
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFromFacility.getFcyGkey())).
				addDqPredicate(PredicateFactory.in(UnitField.UFV_VISIT_STATE, Unit.LIVE_STATES));
		orPredicate.add(PredicateFactory.eq(UnitField.UFV_DECLARED_OB_CV, inCarrierVisit.getCvGkey())).
				add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCarrierVisit.getCvGkey())).
				add(PredicateFactory.eq(UnitField.UFV_DECLARED_IB_CV, inCarrierVisit.getCvGkey())).
				add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCarrierVisit.getCvGkey()));
		dq.addDqPredicate(orPredicate);
		dq.setScopingEnabled(false);


		// Only primary keys are loaded, not the entities.
		return _hibernateApi.findPrimaryKeysByDomainQuery(dq);
	}


	@Override
	public List<UnitFacilityVisit> findToUfvsForVesselDivert(Facility inToFacility, CarrierVisit inCarrierVisit) {


		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inToFacility.getFcyGkey())).
				addDqPredicate(PredicateFactory.in(UnitField.UFV_VISIT_STATE, Unit.LIVE_STATES));
		Disjunction orPredicate1 = PredicateFactoryBase.disjunction();
		// At the to facility only outbound roles count, declared or actual.
		orPredicate1.add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCarrierVisit.getCvGkey())).
				add(PredicateFactory.eq(UnitField.UFV_DECLARED_OB_CV, inCarrierVisit.getCvGkey()));
		dq.addDqPredicate(orPredicate1);
		dq.setScopingEnabled(false);

		List<UnitFacilityVisit> list2 = _hibernateApi.findEntitiesByDomainQuery(dq);
		return list2;
	}

	/**
	 * Returns the UE gkeys of units declared outbound on the given carrier visit that are either forwarded by dray
	 * or have the from facility's routing point as POL. If none are found, an array holding only 0 is returned.
	 */
	private Long[] getDrayUnitsFromDivertFacility(Facility inFromFacility, CarrierVisit inCarrierVisit) {
		DomainQuery dq = QueryUtils.createDomainQuery("Unit");
		dq.addDqField(UnitField.UE_GKEY);

		Disjunction orPredicate = PredicateFactoryBase.disjunction();
		Conjunction andPredicate = PredicateFactoryBase.conjunction();
		orPredicate.add(PredicateFactory.eq(UnitField.UNIT_DRAY_STATUS, DrayStatusEnum.FORWARD)).
				add(PredicateFactory.eq(UnitField.UNIT_RTG_POL, inFromFacility.getFcyRoutingPoint().getPointGkey()));
		andPredicate.add(PredicateFactory.eq(UnitField.UNIT_DECLARED_OB_CV, inCarrierVisit.getCvGkey()));

		dq.setScopingEnabled(false);
		// Both filters must hold: units declared outbound on the carrier visit that are either
		// forwarded by dray or have the from facility's routing point as POL.
		dq.addDqPredicate(andPredicate).addDqPredicate(orPredicate);
		QueryResult results = _hibernateApi.findValuesByDomainQuery(dq);
		if (results.getCurrentResultCount() > 0) {
			Long[] drayOffUnitsGkeys = new Long[results.getCurrentResultCount()];

			for (int i = 0; i < results.getCurrentResultCount(); i++) {
				drayOffUnitsGkeys[i] = (Long) results.getValue(i, UnitField.UE_GKEY);
			}

			return drayOffUnitsGkeys;
		} else {

			// The array is never empty, so the IN predicate on UnitField.UFV_UNIT_GKEY in
			// findAllUfvsForVesselDivert always gets at least one value.
			return new Long[]{0l};
		}


	}

	@Override
	public Serializable[] getUfvGkeysForCarrierVisit(CarrierVisit inCarrierVisit, Facility inFacility) {
		// A visit at this facility matches if the carrier visit is its actual inbound or actual
		// outbound carrier, in any visit state.
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").addDqPredicate(PredicateFactoryBase.disjunction().add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV, inCarrierVisit.getCvGkey())).add(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inCarrierVisit.getCvGkey()))).addDqPredicate(PredicateFactory
				.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()));

		dq.setScopingEnabled(false);

		return _hibernateApi.findPrimaryKeysByDomainQuery(dq);
	}

	@Override
	public List<UnitFacilityVisit> findAllUfvsByIBCarrier(CarrierVisit inOBCarrierVisit) {

		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		// Matches the actual inbound carrier visit in any visit state and at any facility, because
		// scoping is off.
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_ACTUAL_IB_CV, inOBCarrierVisit.getCvGkey()));
		dq.setScopingEnabled(false);
		List<UnitFacilityVisit> unitList = _hibernateApi.findEntitiesByDomainQuery(dq);
		return unitList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryResult findReeferUnitsInYard(Boolean inWantPower, Boolean inIsPowered, boolean inBypassInstanceSecurity) {
		// Wanted and actual power may be null, and the yard area is null, so no yard-area filter
		// is passed.
		DomainQuery dq = createBaseQueryForReeferApp(inWantPower, inIsPowered, inBypassInstanceSecurity, null);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryResult findReeferUnitIdsOnlyInYard() {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		dq.addDqField(UnitField.UFV_GKEY);
		dq.addDqField(UnitField.UFV_UNIT_GKEY);
		dq.addDqField(UnitField.UFV_UNIT_ID);
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_REQUIRES_POWER, Boolean.TRUE));
		constrainUfvQuery(dq, 6);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public QueryResult findReeferUnitsInYardNeedingAction(boolean inBypassInstanceSecurity) {
		// Action 1 over all yard areas: monitoring due, power mismatch or alarm on.
		return findReefersInYardAreaNeedingAttention(null, inBypassInstanceSecurity, 1);
	}

	@Override
	public QueryResult findReeferUnitsInYardNeedingAction(boolean inBypassInstanceSecurity, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
		return findReefersInYardAreaNeedingAttention(null, inBypassInstanceSecurity, 1,inTwoFieldSortQueryContext);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryResult findRecentlyMonitoredReeferUnitsInYard(long inMonitoringThreshold) {
		DomainQuery dq = QueryUtils.createDomainQuery("ReeferRecord")
				.addDqField(UnitField.RFREC_UNIT)
				.addDqPredicate(PredicateFactory.newerThan(InventoryField.RFREC_TIME, inMonitoringThreshold));
		
		// Distinct fields, so a unit with several records newer than the threshold is returned
		// once.
		dq.setDqFieldsDistinct();
        QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
        		
		return qr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryResult findReefersInYardAreaNeedingAttention(String inYardArea, boolean inBypassInstanceSecurity, int inDesiredActions) {
		// With no sort context, no ordering or extra fields are added.
		return findReefersInYardAreaNeedingAttention(inYardArea,inBypassInstanceSecurity, inDesiredActions, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Serializable[] findReefersInAllYardAreaNeedingAttention() {
		Serializable[] ufvKeys = null;
		DomainQuery dq = createUfvKeyBaseQueryForReeferApp(null, null);

		// Same predicate as action 1 of findReefersInYardAreaNeedingAttention, but with no yard
		// area or security bypass, and it returns primary keys only.
		Junction dis = createMonitoringDisjunction();

		Junction dc = PredicateFactoryBase.conjunction();
		dc.add(PredicateFactory.eq(UnitField.UFV_IS_POWERED, Boolean.TRUE));
		dc.add(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, Boolean.FALSE));
		Junction cn = PredicateFactoryBase.conjunction();
		cn.add(PredicateFactory.eq(UnitField.UFV_IS_POWERED, Boolean.FALSE));
		cn.add(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, Boolean.TRUE));

		// Two mismatch cases: powered but not wanted powered, or wanted powered but not powered.
		dis.add(dc).add(cn);
		dis.add(PredicateFactory.eq(UnitField.UFV_IS_ALARM_ON, Boolean.TRUE));
		dq.addDqPredicate(dis);

		ufvKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);

		return ufvKeys;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QueryResult findReefersInYardAreaNeedingAttention(String inYardArea, boolean inBypassInstanceSecurity, int inDesiredActions, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
		DomainQuery dq = null;

		// 0 checks power status only, 1 finds monitoring due, power mismatch or alarm on, 2 finds
		// monitoring due only, and any other value finds power mismatch or alarm on.
		switch (inDesiredActions) {
			case 0: {
				// power status only
				dq = createPowerStatusFinder(inYardArea, inBypassInstanceSecurity);
				break;
			}
			case 1: {
				// monitoring due, power mismatch or alarm on
				dq = createBaseQueryForReeferApp(null, null, inBypassInstanceSecurity, inYardArea);

				// The monitoring disjunction is widened with both power mismatch cases and the
				// alarm flag, so a unit matches if any one of them holds.
				Junction dis = createMonitoringDisjunction();
				Junction dc = PredicateFactoryBase.conjunction();
				dc.add(PredicateFactory.eq(UnitField.UFV_IS_POWERED, Boolean.TRUE));
				dc.add(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, Boolean.FALSE));
				Junction cn = PredicateFactoryBase.conjunction();
				cn.add(PredicateFactory.eq(UnitField.UFV_IS_POWERED, Boolean.FALSE));
				cn.add(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, Boolean.TRUE));

				dis.add(dc).add(cn);
				dis.add(PredicateFactory.eq(UnitField.UFV_IS_ALARM_ON, Boolean.TRUE));
				dq.addDqPredicate(dis);

				break;
			}
			case 2: {
				// monitoring due only
				dq = createBaseQueryForReeferApp(null, null, inBypassInstanceSecurity, inYardArea);
				Junction dis = createMonitoringDisjunction();
				dq.addDqPredicate(dis);
				break;
			}
			default: {
				// power mismatch or alarm on
				dq = createBaseQueryForReeferApp(null, null, inBypassInstanceSecurity, inYardArea);

				Junction a = PredicateFactoryBase.conjunction();
				a.add(PredicateFactory.eq(UnitField.UFV_IS_POWERED, Boolean.TRUE));
				a.add(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, Boolean.FALSE));
				Junction b = PredicateFactoryBase.conjunction();
				b.add(PredicateFactory.eq(UnitField.UFV_IS_POWERED, Boolean.FALSE));
				b.add(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, Boolean.TRUE));
				Junction c = PredicateFactoryBase.disjunction();
				c.add(a).add(b).add(PredicateFactory.eq(UnitField.UFV_IS_ALARM_ON, Boolean.TRUE));
				dq.addDqPredicate(c);

				break;
			}
		}
		// Orderings are added first field then second. Either one may be absent, and then the
		// other is used alone.
		List<Ordering>ordering=new ArrayList<>();
		MetafieldId firstFieldToSort=inTwoFieldSortQueryContext !=null?inTwoFieldSortQueryContext.getEntityFirstSortField():null;
		MetafieldId secondFieldToSort=inTwoFieldSortQueryContext !=null?inTwoFieldSortQueryContext.getEntitySecondSortField():null;
		// With a null context both flags are false, but no ordering is built then because both
		// sort fields are null.
		boolean firstColumnAscendingOrder=inTwoFieldSortQueryContext !=null && inTwoFieldSortQueryContext.isFirstSortAscendingOrder();
		boolean secondColumnAscendingOrder=inTwoFieldSortQueryContext !=null && inTwoFieldSortQueryContext.isSecondSortAscendingOrder();

		if(firstFieldToSort!=null) {
			// A sort field that is given without ascending order sorts descending.
			if (firstColumnAscendingOrder) {
				ordering.add(Ordering.asc(firstFieldToSort));
			} else {
				ordering.add(Ordering.desc(firstFieldToSort));
			}
		}

		if(secondFieldToSort!=null) {
			if (secondColumnAscendingOrder) {
				ordering.add(Ordering.asc(secondFieldToSort));
			} else {
				ordering.add(Ordering.desc(secondFieldToSort));
			}
		}

		if(!ordering.isEmpty()){
			Ordering[] orderingArray = new Ordering[ordering.size()];
			dq.addDqOrderings(ordering.toArray(orderingArray));
		}

		// Additional fields come from the context; with no context, only the fields set by the
		// base query are returned.
		List<MetafieldId> additionalFields=inTwoFieldSortQueryContext !=null?inTwoFieldSortQueryContext.getAdditionalFieldsToRetrieve():new ArrayList<>();
		for(MetafieldId metafieldId:additionalFields){
			dq.addDqField(metafieldId);
		}

		QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// The result is stored on the context so the caller can read the query it last ran.
		if(inTwoFieldSortQueryContext!=null) {
			inTwoFieldSortQueryContext.setDomainQueryResultLastExecuted(result);
		}
		return result;
	}

  /**
   * A unit matches if any one of the four monitor times is set.
   */
  private static Junction createMonitoringDisjunction() {
		Junction dis = PredicateFactoryBase.disjunction().add(
				PredicateFactory.isNotNull(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1)).add(
				PredicateFactory.isNotNull(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2)).add(
				PredicateFactory.isNotNull(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3)).add(
				PredicateFactory.isNotNull(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4));
		return dis;
	}

	private DomainQuery createPowerStatusFinder(final String inYardArea, final boolean inBypassInstanceSecurity) {
		DomainQuery dq = createBaseQueryForReeferApp(null, null, inBypassInstanceSecurity, inYardArea);
		// This selects units whose wanted and actual power states differ.
		Junction mismatch = PredicateFactoryBase.disjunction();
		mismatch.add(PredicateFactoryBase.conjunction()
				.add(PredicateFactory.eq(UnitField.UFV_IS_POWERED, Boolean.TRUE))
				.add(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, Boolean.FALSE)));
		mismatch.add(PredicateFactoryBase.conjunction()
				.add(PredicateFactory.eq(UnitField.UFV_IS_POWERED, Boolean.FALSE))
				.add(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, Boolean.TRUE)));
		dq.addDqPredicate(mismatch);
		return dq;
	}

	private static DomainQuery createBaseQueryForReeferApp(final Boolean inWantPower, final Boolean inIsPowered, final boolean inBypassInstanceSecurity, final String inYardArea) {
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		dq.addDqField(UnitField.UFV_GKEY);
		dq.addDqField(UnitField.UFV_UNIT_GKEY);
		dq.addDqField(UnitField.UFV_UNIT_ID);
		dq.addDqField(UnitField.UFV_POS_SLOT);
		dq.addDqField(UnitField.UFV_POS_LOC_GKEY);
		dq.addDqField(UnitField.UFV_POS_LOC_ID);
		dq.addDqField(UnitField.UFV_POS_NAME);
		dq.addDqField(UnitField.UFV_POS_ORIENTATION); //necessary for getPosition()
		dq.addDqField(UnitField.UFV_IS_POWERED);
		dq.addDqField(UnitField.UFV_WANT_POWERED);
		dq.addDqField(UnitField.UFV_TIME_IN);
        dq.addDqField(UnitField.UFV_IS_ALARM_ON);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_LATEST_ON_POWER_TIME);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
        dq.addDqField(UnitField.UFV_POWER_RQST_TIME);
        dq.addDqField(UnitField.UFV_REFRECORD_RETURN_TMP);
        dq.addDqField(UnitField.UFV_REFRECORD_TIME);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3);
        dq.addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4);
        dq.addDqField(InventoryBizMetafield.UFV_MONITOR_SLOP_TIME);
        dq.addDqField(UnitField.UFV_UNIT_LAST_REEFER_RECORD_FAULT_CODE);
        dq.addDqField(UnitField.UFV_POS_OPERATIONAL_POS_ID);
		// Only units flagged as requiring power are returned.
		dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_REQUIRES_POWER, Boolean.TRUE));
		// Power filters apply only when both flags are given; a single flag is ignored.
		if(inWantPower != null && inIsPowered != null){
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, inWantPower));
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_IS_POWERED, inIsPowered));
        }
        // A null or empty area adds no location filter.
        if (inYardArea != null && !inYardArea.isEmpty()) {
            // TQ and TIP are compared without regard to case, but the predicate uses the string as
            // passed.
            if("TQ".equalsIgnoreCase(inYardArea) || "TIP".equalsIgnoreCase(inYardArea)){
                dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_OPERATIONAL_POS_ID, inYardArea));
            }else {
                AbstractBlock block = getYardUtils().findBlockByBlockCode(inYardArea);
                Serializable blockGkey = block != null ? block.getAbnGkey() : null;
                if (blockGkey != null) {
                    // Units in a heap block sit in the block bin itself. Elsewhere the block is
                    // matched as the grandparent of the unit's bin.
                    if (getYardUtils().isBlockHeap(block)) {
                        dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, blockGkey));
                    } else {
                        dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_GRANDPARENT_BIN, blockGkey));
                    }
                } else {
                    // An area that is not a known block code becomes a slot prefix; "A1" matches
                    // every slot starting with "A1".
                    dq.addDqPredicate(PredicateFactory.like(UnitField.UFV_POS_SLOT, inYardArea + "%"));
                }
            }
        }
    // desired visit states passed as a bit mask
    constrainUfvQuery(dq, 6);
		return dq;
	}

    private static DomainQuery createUfvKeyBaseQueryForReeferApp(final Boolean inWantPower, final Boolean inIsPowered) {
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
        dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_REQUIRES_POWER, Boolean.TRUE));
        if(inWantPower != null && inIsPowered != null){
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_WANT_POWERED, inWantPower));
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_IS_POWERED, inIsPowered));
        }
        // If the setting has neither value, no visit-state constraint is added.
        UserContext userContext = ContextHelper.getThreadUserContext();
        if (InventoryConfig.MOBILE_REEFER_MONITOR_DISPLAY_CONTAINERS.isSetTo("YARD_EC_OUT", userContext)) {
            constrainUfvQuery(dq, 10);
        } else if (InventoryConfig.MOBILE_REEFER_MONITOR_DISPLAY_CONTAINERS.isSetTo("EC_IN_YARD_EC_OUT", userContext)) {
            constrainUfvQuery(dq, 6);
        }
        return dq;
    }

	/**
	 * Returns a map of position (Yard units) -> list of UFV GKey for a given collection of valid positions.
	 * The ufvs are those ACTIVE UFVs at the given position, we don't discern for their status such as if they are 
	 * pending. Also, the results will ask for the primary UEs on the ufvs.
	 */
	@Override
	public Map<LocPosition, List<Serializable>> findAllUfvsByPosition(LocPosition[] inPositions) {
        Serializable[] locGkeys = new Serializable[inPositions.length];
        Serializable[] locSlots = new Serializable[inPositions.length];
        for (int i = 0; i < inPositions.length; i++) {
			locGkeys[i] = inPositions[i].getPosLocGkey();
			locSlots[i] = inPositions[i].getPosSlot();
		}
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqField(UnitField.UFV_GKEY).addDqField(UnitField.UFV_PRIMARY_EQ_ID_FULL)
				.addDqField(UnitField.UFV_POS_LOC_GKEY).addDqField(UnitField.UFV_POS_SLOT)
				.addDqField(UnitField.UFV_POS_ORIENTATION).addDqField(UnitField.UFV_POS_SLOT_ON_CARRIAGE)
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.YARD))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_LOC_GKEY, locGkeys))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_POS_SLOT, locSlots))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ROLE, EqUnitRoleEnum.PRIMARY));
        QueryResult result = _hibernateApi.findValuesByDomainQuery(dq);
        Map<LocPosition, List<Serializable>> ufvsByPosition = new HashMap<>();
        for (int i = 0; i < result.getTotalResultCount(); i++) {
           	Serializable yardGkey = (Serializable)result.getValue(i, UnitField.UFV_POS_LOC_GKEY);
        	String slot = (String)result.getValue(i, UnitField.UFV_POS_SLOT);
        	String orientation = (String)result.getValue(i, UnitField.UFV_POS_ORIENTATION);
        	String slotOnCarriage = (String)result.getValue(i, UnitField.UFV_POS_SLOT_ON_CARRIAGE);
        	Serializable ufvGkey = (Serializable)result.getValue(i, UnitField.UFV_GKEY);
        	Yard yard = Yard.loadByGkey(yardGkey);
            LocPosition pos = LocPosition.createLocPosition(yard, slot, orientation, slotOnCarriage);
            // Rows at the same rebuilt position share one list, in result order.
            List<Serializable> ufvList = ufvsByPosition.get(pos);
            if (ufvList == null) {
            	ufvList = new ArrayList<Serializable>();
            	ufvsByPosition.put(pos, ufvList);
            }
            ufvList.add(ufvGkey);
        }
		return ufvsByPosition;
	}

	/**
	 * Returns list of ufvs at the passed position, excluding those whose current work instruction is past PLANNED.
	 */
	@Override
	public List<UnitFacilityVisit>  findUfvsByCarrierPosition(WiMoveKindEnum inWiMoveKindEnum, LocPosition inPosition) {
        DomainQuery dq = null;
        List<UnitFacilityVisit> ufvLists = null;
        // Rail loads take their query from the rail manager and skip the bin and slot logic.
        if(inWiMoveKindEnum.equals(WiMoveKindEnum.RailLoad)){
            ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
            dq = argoRailManager.getUnitsOnBoardRailcarPosition(inPosition);
            ufvLists = _hibernateApi.findEntitiesByDomainQuery(dq);
        }
        else {
            // The bin-based search runs first when the position has a bin. An empty or null result
            // falls back to an exact slot match.
            if (inPosition.getPosBin() != null) {
                ufvLists = fetchUfvByCarrierPosition(inPosition, true);
            }
            if (ufvLists == null || ufvLists.isEmpty()) {
                ufvLists = fetchUfvByCarrierPosition(inPosition, false);
            }
        }
        return filterUfvsByCarrierPositionToExcludeThoseBeingMoved(ufvLists);
	}


	private List<UnitFacilityVisit> fetchUfvByCarrierPosition(LocPosition inPosition,  boolean inIsPosBin) {
		List<UnitFacilityVisit> ufvList = new ArrayList<UnitFacilityVisit>();
		inPosition.resolveOutboundCarrierVisit();
		ufvList = fetchUfvByCarrierNonOverhangPosition(inPosition, inIsPosBin);
		// The overhang lookup runs only on the bin search, only when nothing was found, and only
		// when the bin's name equals its alternate name.
		if (inIsPosBin && ufvList.isEmpty() && inPosition.getPosBin().getAbnName().equals(inPosition.getPosBin().getAbnNameAlt()) ) {
			// Nothing found at this stack: look for a unit on the single stack overhanging it
			ufvList = fetchUfvByCarrierOverhangPosition(inPosition);
		}
		return ufvList;
	}

	private DomainQuery getFetchUfvByCarrierDomainQuery(final LocPosition inPosition, boolean inIsPosBin,AbstractBin inPosBin) {
		CarrierVisit obCv = inPosition.resolveOutboundCarrierVisit();
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
			.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
			.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
		if (inIsPosBin && inPosBin != null && inPosBin.getAbnGkey() != null) {
            Long tier = findTierFromPosition(inPosition,obCv);
			// A tier of 0 means no tier filter. That happens when there is no outbound visit, when
			// the slot cannot be converted, or when the internal slot has no dot.
			if (tier > 0) {
				dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_TIER, tier));
			}
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_BIN, inPosBin.getAbnGkey()));
		} else {
			String vslSlot = inPosition.getPosSlot();
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_SLOT, vslSlot));
		}
		// When no outbound carrier visit resolves, units are not restricted to one carrier's
		// location id.
		if (obCv != null) {
			dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_ID, obCv.getCvId()));
		}
		return dq;
	}

	private List<UnitFacilityVisit> fetchUfvByCarrierNonOverhangPosition(final LocPosition inPosition, boolean inIsPosBin) {
		DomainQuery dq = getFetchUfvByCarrierDomainQuery(inPosition, inIsPosBin, inPosition.getPosBin());
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	private List<UnitFacilityVisit> fetchUfvByCarrierOverhangPosition(LocPosition inPosition) {
		List<UnitFacilityVisit> ufvList = new ArrayList<UnitFacilityVisit>();
		if (AbstractBin.isBinInstanceOf(inPosition.getPosBin(), AbstractStack.class)) {
			AbstractStack stack = (AbstractStack)HibernateApi.getInstance().downcast(inPosition.getPosBin(), AbstractStack.class);
			AbstractSection section = (AbstractSection)HibernateApi.getInstance().downcast(stack.getAbnParentBin(), AbstractSection.class);
			List<AbstractStack> overhangStacks = stack.findStacksOverhangingThisStack();
			// Only a single overhanging stack is searched; zero or several leave the list empty.
			if (!overhangStacks.isEmpty() && overhangStacks.size() == 1) {
				DomainQuery dq = getFetchUfvByCarrierDomainQuery(inPosition, true, overhangStacks.get(0));
				ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
				if (!ufvList.isEmpty()) {

					Unit unit = ufvList.get(0).getUfvUnit();
					// An overhang hit counts only for a unit whose basic length is 40. Any other
					// length returns null, which makes the caller retry by slot. If the unit,
					// equipment or type is missing, the list is kept as found.
					if (unit != null && unit.getPrimaryEq() != null && unit.getPrimaryEq().getEqEquipType() != null &&
							!EquipBasicLengthEnum.BASIC40.equals(unit.getPrimaryEq().getEqEquipType().getEqtypBasicLength())) {
						ufvList = null;
					}
				}

			}
		}
		return ufvList;
	}

	private Long findTierFromPosition(LocPosition inPosition, CarrierVisit inObCv) {
		Long tier = 0L;
		if (inObCv == null) {
			return tier;
		}

		String internalSlotString = null;
		try {
			internalSlotString = inObCv.getCvCvd().userSlotString2InternalSlotString(inPosition.getPosSlot());
		} catch (BizViolation inBizViolation) {
			LOGGER.error("Issue found in parsing internal slot String for position " + inPosition.getPosSlot());
		}
		// The tier is the text after the first dot, which must not be the first character; "12.34"
		// gives 34.
		if (internalSlotString != null && internalSlotString.indexOf('.') > 0) {
			tier = Long.parseLong(internalSlotString.substring(internalSlotString.indexOf('.') + 1));
		}
		return tier;
	}
	
	/**
	 * Returns list of ufvs at the passed position on the carrier (identified by carrier visit GKEY).
	 * @param inCarrierVisitGkey
	 * @param inPosSlot
	 */
	@Override
	public List<UnitFacilityVisit> findUfvsByCarrierPosition(@NotNull Serializable inCarrierVisitGkey, @NotNull String inPosSlot) {
		// Null arguments return an empty list rather than querying.
		if (inPosSlot == null || inCarrierVisitGkey == null) {
			return new ArrayList<UnitFacilityVisit>();
		}
		LocTypeEnum locType = null;
		DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit").addDqField(ArgoField.CV_CARRIER_MODE)
				.addDqPredicate(PredicateFactory.eq(ArgoField.CV_GKEY, inCarrierVisitGkey));
		QueryResult qr = _hibernateApi.findValuesByDomainQuery(dq);
		// An unknown carrier visit leaves locType null, and that null still goes into the
		// location-type predicate below.
		if (qr.getTotalResultCount() > 0) {
			locType = (LocTypeEnum)qr.getValue(0, ArgoField.CV_CARRIER_MODE);
		}

		dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, locType))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_SLOT, inPosSlot))
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.eq(InventoryField.UFV_ACTUAL_IB_CV, inCarrierVisitGkey))
						.add(PredicateFactory.eq(InventoryField.UFV_ACTUAL_OB_CV, inCarrierVisitGkey)));
		List<UnitFacilityVisit> ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
        return filterUfvsByCarrierPositionToExcludeThoseBeingMoved(ufvList);
	}

    private static List<UnitFacilityVisit> filterUfvsByCarrierPositionToExcludeThoseBeingMoved(List<UnitFacilityVisit> inUfvList) {
        // The loop walks the original list and removes from a copy, so removal never disturbs the
        // iteration. Only the first current work instruction is checked, and a unit with none is
        // kept.
        List<UnitFacilityVisit> newList = new ArrayList<UnitFacilityVisit>(inUfvList);
        for (UnitFacilityVisit ufv : inUfvList) {
            List<WorkInstruction> wiList = ufv.getCurrentWiList();
            if (wiList != null && !wiList.isEmpty()) {
                WorkInstruction wi = wiList.get(0);
                // Any stage other than PLANNED counts as being moved, so that unit is dropped.
                if (!wi.getWiMoveStage().equals(WiMoveStageEnum.PLANNED)) {
                    newList.remove(ufv);
                }
            }
        }
        return newList;
    }

    /**
	 * Returns list of not completed work instructions of the given move kind at the passed position.
	 * @param inPosition
     * @param inMoveKind
     * @param inMoveStage
	 */
	@Override
	public List<WorkInstruction> findWorkInstructionByPosition(LocPosition inPosition, WiMoveKindEnum inMoveKind, WiMoveStageEnum inMoveStage) {
		MetafieldId wiPosSlot = MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_SLOT);
		MetafieldId wiPosLocId = MetafieldIdFactory.getCompoundMetafieldId(MovesField.WI_POSITION, MovesField.POS_LOC_ID);

		// Every stage except COMPLETE is returned; inMoveStage does not narrow the query.
		DomainQuery dq = QueryUtils.createDomainQuery(WorkInstruction.class.getSimpleName())
				.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
				.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, inMoveKind))
				.addDqPredicate(PredicateFactory.eq(wiPosSlot, inPosition.getPosSlot()))
				.addDqPredicate(PredicateFactory.eq(wiPosLocId, inPosition.getPosLocId()));
		List<WorkInstruction> wiList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		return wiList;
	}

    @Override
    public Map<Serializable, ValueHolder> findUfvForWiMap(@NotNull Serializable[] inSordtedWiGkeys, @NotNull MetafieldId[] inUnitMetafieldIds,
                                                          @NotNull MetafieldId[] inUfvMetafieldIds) {
        Map<Serializable, ValueHolder> result = new HashMap<>();
        int wiSize = inSordtedWiGkeys.length;
        // queried in batches of at most 1000 keys per IN clause
        for (int start = 0; start < wiSize; start += MAX_BATCH_SIZE) {
            int batchSize = Math.min(MAX_BATCH_SIZE, wiSize - start);
            Serializable[] wiBatch = new Serializable[batchSize];
            System.arraycopy(inSordtedWiGkeys, start, wiBatch, 0, batchSize);
            result.putAll(findUfvForWiMapBatch(wiBatch, inUnitMetafieldIds, inUfvMetafieldIds));
        }
        return result;
    }
	//  Maps each work instruction gkey to the requested fields of its unit and the unit's active facility visit
	private Map<Serializable, ValueHolder> findUfvForWiMapBatch(Serializable[] inSordtedWiGkeys, MetafieldId[] inUnitMetafieldIds
			, MetafieldId[] inUfvMetafieldIds)
	{
		Map<Serializable, ValueHolder> result = new HashMap<Serializable, ValueHolder>();

		//  DQ to get wis and the unit gkeys involved.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(InventoryCompoundField.UNIT_WI_UYV_UFV)
				.addDqPredicate(PredicateFactory.in(MovesField.WI_GKEY, inSordtedWiGkeys))
				.addDqPredicate(PredicateFactory.isNotNull(MovesField.WI_UYV));
		// Each row is read as column 0 = unit gkey and column 1 = work instruction gkey. Work
		// instructions without a unit yard visit are filtered out, so they never get an entry in
		// the result.
		QueryResult unitGkeyWiGkey = _hibernateApi.findValuesByDomainQuery(dq);

		List<Serializable> unitGkeys = new ArrayList<Serializable>();
		for (int i = 0; i < unitGkeyWiGkey.getTotalResultCount(); i++)
		{
			unitGkeys.add((Serializable)unitGkeyWiGkey.getValue(i, 0));
		}
		// Returns before the two follow-up queries run, so they are never built with an empty IN
		// list. If no given work instruction has a unit, the result is an empty map.
		if (unitGkeys.isEmpty())
		{
			return result;
		}

		//  Now get the units' active visits and units
		dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqFields(new MetafieldIdList(inUfvMetafieldIds))
				.addDqPredicate(PredicateFactory.in(UnitField.UFV_UNIT, unitGkeys))
				.addDqPredicate(PredicateFactory.eq(InventoryField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE));
		// Only ACTIVE visits are read. A unit with no active visit still gets an entry, holding
		// only its unit fields.
		QueryResult visits = _hibernateApi.findValuesByDomainQuery(dq);

		dq = QueryUtils.createDomainQuery("Unit")
				.addDqFields(new MetafieldIdList(inUnitMetafieldIds))
				.addDqPredicate(PredicateFactory.in(UnitField.UNIT_GKEY, unitGkeys));
		// With a full left outer join, unit rows are kept even when joined fields in
		// inUnitMetafieldIds have no match.
		dq.setFullLeftOuterJoin(true);
		QueryResult units = _hibernateApi.findValuesByDomainQuery(dq);

		//  Now put all together

		for (int i = 0; i < inSordtedWiGkeys.length; i++)
		{
			for (int k = 0; k < unitGkeyWiGkey.getTotalResultCount(); k++)
			{
				Serializable wiGkey = (Serializable)unitGkeyWiGkey.getValue(k, 1);
				// A fresh value object is built per row, even for rows that do not match, and only
				// matching ones are stored. If several rows carry the same work instruction gkey,
				// the last one wins.
				ValueObject vo = new ValueObject(null);
				if(inSordtedWiGkeys[i].equals(wiGkey))
				{
					Serializable unitGkey = (Serializable) unitGkeyWiGkey.getValue(k, 0);
					for (int m = 0; m < visits.getTotalResultCount(); m++)
					{
						// Matching reads UFV_UNIT_GKEY from each visit row, so the caller must
						// include it in inUfvMetafieldIds.
						Serializable visitUnitGkey = (Serializable) visits.getValue(m, UnitField.UFV_UNIT_GKEY);
						if (unitGkey.equals(visitUnitGkey))
						{
							ValueHolder visitHolder = visits.getValueHolder(m);
							for (MetafieldId metafieldId : visitHolder.getFields())
							{
								vo.setFieldValue(metafieldId, visitHolder.getFieldValue(metafieldId));
							}
						}
					}

					for (int m = 0; m < units.getTotalResultCount(); m++)
					{
						// Matching reads UNIT_GKEY from each unit row, so the caller must include
						// it in inUnitMetafieldIds.
						Serializable unitUnitGkey = (Serializable) units.getValue(m, UnitField.UNIT_GKEY);
						if (unitGkey.equals(unitUnitGkey))
						{
							ValueHolder unitHolder = units.getValueHolder(m);
							for (MetafieldId metafieldId : unitHolder.getFields())
							{
								// Unit fields are copied after visit fields, so a field present in
								// both ends up with the unit's value.
								vo.setFieldValue(metafieldId, unitHolder.getFieldValue(metafieldId));
							}
						}
					}
					result.put(inSordtedWiGkeys[i],vo);
				}
			}
		}

		return result;
	}


	/**
	 * Finds the gkeys of goods of powered units of the given line operator in the yard that have no reefer requirements
	 * or do not need extended time monitors.
	 *
	 * @param inLineOp the line operator
	 * @return gkeys of the matching goods
	 */
	@Override
	public Serializable[] findReeferUnitGoodsForLine(ScopedBizUnit inLineOp)
	{
		// inLineOp must be non-null, because its gkey is read here.
		DomainQuery dq = QueryUtils.createDomainQuery("GoodsBase").
				addDqPredicate(PredicateFactory.eq(UnitField.GOODS_UNIT_REQUIRES_POWER, Boolean.TRUE)).
				addDqPredicate(PredicateFactory.eq(UnitField.GOODS_UNIT_LINE_OPERATOR, inLineOp.getBzuGkey())).
				addDqPredicate(PredicateFactory.eq(UnitField.GOODS_UNIT_UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD));
				
		// Goods are kept when they have no reefer requirements at all, or when their requirements
		// do not ask for extended time monitors.
		Junction dis = PredicateFactoryBase.disjunction().
				add(PredicateFactory.isNull(UnitField.GDS_REEFER_RQMNTS)).
				add(PredicateFactory.eq(UnitField.GOODS_UNIT_RFREQ_EXTENDED_TIME_MONITORS,Boolean.FALSE));
		dq.addDqPredicate(dis);

		return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}

   	/**
	 * Finds the gkeys of powered units in the yard whose goods need extended time monitors.
	 *
	 * @return gkeys of the matching units
	 */
	@Override
	public Serializable[] findRfrUnitsInYardNeedingExtMonitors()
	{
		DomainQuery dq = QueryUtils.createDomainQuery("Unit").
				addDqPredicate(PredicateFactory.eq(UnitField.UNIT_GDS_RFREQ_EXTENDED_TIME_MONITORS,Boolean.TRUE)).
				addDqPredicate(PredicateFactory.eq(UnitField.UNIT_CURRENT_UFV_TRANSIT_STATE, UfvTransitStateEnum.S40_YARD)).
				addDqPredicate(PredicateFactory.eq(UnitField.UNIT_REQUIRES_POWER, Boolean.TRUE));
		
		return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
	}


	/** Private to to get the correct field(s) add to the predicate for a full equipment number, or partial number only.  The number passed in
	 * could potentially be a full equipment number or either a full or partial equipment number only.
	 *
	 * @param inDigits the string to search for
	 * @param inDoExhaustiveSearch  true if searching through Equipment table exhaustively, false if running fast search through ufv
	 * @return appropriate predicate to place in the query
	 */
	private static PredicateIntf getCtrFilterForExhaustiveSearch(String inDigits, boolean inDoExhaustiveSearch)
	{
		String searchDigits = inDigits;
		PredicateIntf filter = null;
		// A non-null value means the input is a full equipment id, so the full-id column is
		// matched. Otherwise the input is cut down to its number part and the number-only column
		// is matched.
		String strFullCtr = UnitUtils.getEquipmentFullId(searchDigits, true);
		if (strFullCtr == null)
		{
			searchDigits = UnitUtils.getEquipmentIdNbrOnly(searchDigits);
			// Exhaustive search filters on the unit equipment columns; fast search filters on the
			// UFV's primary equipment columns.
			if (inDoExhaustiveSearch)
			{
				filter = PredicateFactory.like(UnitField.UE_EQ_ID_NBR_ONLY, searchDigits);
			}
			else
			{
				filter = PredicateFactory.like(UnitField.UFV_PRIMARY_EQ_ID_NBR, searchDigits);
			}
		}
		else
		{
			searchDigits = strFullCtr;
			if (inDoExhaustiveSearch)
			{
				filter = PredicateFactory.like(UnitField.UE_EQ_ID_FULL, searchDigits);
			}
			else
			{
				filter = PredicateFactory.like(UnitField.UFV_PRIMARY_EQ_ID_FULL, searchDigits);
			}
		}
		return filter;
	}

	/**
	 * Find all Units that use the given equipment in any role, as  long as the Unit in is the complex, in  any of the visit states
	 * supplied.
	 *
	 * @param inComplex      - <code>Complex</code> in which to search
	 * @param inEq           - <code>Equipment</code> to be matched for use in a unit
	 * @param inVisitStates  - restrict this search to the given visit states, null OK.
	 * @param inCategory UnitCategoryEnum, applied only when visit states are given and do not include ACTIVE
	 * @return Collection of unit hibenrate objects
	 */
	@Override
	public Collection<Unit> findAllUnitsUsingEqInAnyRole(Complex inComplex, Equipment inEq, UnitVisitStateEnum[] inVisitStates
			, UnitCategoryEnum inCategory)
	{
		DomainQuery  dq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_EQUIPMENT, inEq.getPrimaryKey()))
				.addDqOrdering(Ordering.asc(UnitField.UNIT_VISIT_STATE));

		if (inVisitStates != null)
		{
			// The category filter is added only when visit states are given and ACTIVE is not
			// among them. With null visit states, neither state nor category is filtered.
			if(inCategory != null && !Arrays.asList(inVisitStates).contains(UnitVisitStateEnum.ACTIVE))
			{
				dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_CATEGORY, inCategory));
			}

			// One state uses eq and several use in.
			if (inVisitStates.length == 1)
			{
				dq.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, inVisitStates[ 0 ]));
			}
			else
			{
				dq.addDqPredicate(PredicateFactory.in(UnitField.UNIT_VISIT_STATE, inVisitStates));
			}
		}
		// Instance security is bypassed, so the returned units are not restricted by per-instance
		// security.
		dq.setBypassInstanceSecurity(true);
		return _hibernateApi.findEntitiesByDomainQuery(dq);

	}

	/**
	 * Find all Units that use the given equipment in any role, as  long as the Unit in is the complex, in  any of the visit states
	 * supplied.
	 *
	 * @param inComplex      - <code>Complex</code> in which to search
	 * @param inEq           - <code>Equipment</code> to be matched for use in a unit
	 * @param inVisitStates  - restrict this search to the given visit states, null OK.
	 * @return Collection of unit hibenrate objects
	 */
	@Override
	public Collection<Unit> findAllUnitsUsingEqInAnyRole(Complex inComplex, Equipment inEq, UnitVisitStateEnum[] inVisitStates)
	{
		return findAllUnitsUsingEqInAnyRole(inComplex, inEq, inVisitStates, null);
	}

	/**
	 * Finds all UFVs of the most interesting unit in this complex that has the given equipment as primary equipment.
	 * @param inComplex  <code>Complex</code> in which to search
	 * @param inEq       <code>Equipment</code> to be matched for use in a unit
	 * @return Serializable [] of the found UFV gkeys, or the empty or null result of the unit search
	 */
	@Override
	public Serializable[] findAllUfvOfMostInterstingUnit(Complex inComplex, Equipment inEq)
	{
		//1) find most interesting unit
		DomainQuery unitDq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_PRIMARY_EQ, inEq.getPrimaryKey()))
				.addDqOrdering(Ordering.asc(UnitField.UNIT_VISIT_STATE))
				.addDqOrdering(Ordering.desc(UnitField.UNIT_CREATE_TIME));
		// Ascending visit state, then newest create time, decide which single unit counts as most
		// interesting.
		unitDq.setDqMaxResults(1);
		unitDq.setRequireTotalCount(false);
		Serializable[] unitGkeys =  _hibernateApi.findPrimaryKeysByDomainQuery(unitDq);
		if (unitGkeys == null || unitGkeys.length ==0)
		{
			// A null or empty result is handed back as it is, so callers must handle both.
			return unitGkeys;
		}
		// 2) get all ufvs for the above unit
		DomainQuery ufvDq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_GKEY, unitGkeys[0]));
		ufvDq.setRequireTotalCount(false);
		// Returns the gkeys of every UFV of that unit, in any facility and state.
		return _hibernateApi.findPrimaryKeysByDomainQuery(ufvDq);
	}

	/**
	 * Returns UFV with unit of the given {@code inUnit} and position of the given {@code inCv}
	 */
	@Override
	public UnitFacilityVisit findUfvOnBoard(@NotNull Unit inUnit, @NotNull CarrierVisit inCv)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT, inUnit.getUnitGkey()))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCv.getCvGkey()));
		// Scoping is off, so the UFV is found whatever the current scope. A unique result is
		// expected, meaning at most one UFV of the unit is positioned on this carrier visit.
		dq.setScopingEnabled(false);
		return (UnitFacilityVisit) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Find All UFVs that are currently associated with given Carrier Visit.
	 * @param inCarrierVisit the carrier visit
	 * @return UFVs whose outbound carrier visit is the given one but that are not positioned on it
	 */
	@Override
	public List<UnitFacilityVisit> findUfvsAssociatedWithCurrentCv(CarrierVisit inCarrierVisit)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
		// Actual, intended or declared outbound carrier visit is the given one, position is not on it
		dq.addDqPredicate(new Disjunction().add(PredicateFactory.eq(UnitField.UFV_ACTUAL_OB_CV,inCarrierVisit.getCvGkey()))
				.add(PredicateFactory.eq(UnitField.UFV_INTENDED_OB_CV,inCarrierVisit.getCvGkey())).add(PredicateFactory
						.eq(UnitField.UFV_DECLARED_OB_CV,
								inCarrierVisit.getCvGkey())));
		// UFVs already positioned on the carrier visit are excluded, leaving those still bound for
		// it.
		dq.addDqPredicate(PredicateFactory.ne(UnitField.UFV_POS_LOC_GKEY,inCarrierVisit.getCvGkey()));
		dq.setScopingEnabled(false);
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	/**
	 * Find the most interesting Break Bulk UFV in this complex for the same Id.
	 * @param inFacility       <code>Facility</code> in which to search
	 * @param inUnitId         unit id of the UFV you are searching for
	 * @return Serializable of the found UFV GKey, or null
	 */
	@Override
	public Serializable findMostInterestingBreakBulkUfv(Facility inFacility, String inUnitId)
	{
		DomainQuery ufvDq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_ID, inUnitId))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FACILITY, inFacility.getFcyGkey()))
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_FREIGHT_KIND, FreightKindEnum.BBK))
				.addDqOrdering(Ordering.desc(UnitField.UFV_CREATE_TIME));
		// With newest-first ordering and one result, this is the latest break bulk UFV with that
		// id at the facility.
		ufvDq.setDqMaxResults(1);
		ufvDq.setRequireTotalCount(false);
		QueryResult result = _hibernateApi.findValuesByDomainQuery(ufvDq);
		// The current count is checked because the total count was not requested.
		if(result.getCurrentResultCount() == 0)
			return null;
		return (Serializable)result.getValue(0, UnitField.UFV_GKEY);
	}

	/**
	 * Find the most interesting Break Bulk Unit in this complex for the same Id.
	 * @param inComplex       <code>Complex</code> in which to search
	 * @param inUnitId         unit id of the Unit you are searching for
	 * @return the array of found UFV gkeys, or null
	 */
	@Override
	public Serializable findMostInterestingBreakBulkUnit(Complex inComplex, String inUnitId)
	{
		DomainQuery breakBulkDq = QueryUtils.createDomainQuery("Unit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_COMPLEX, inComplex.getCpxGkey()))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_ID, inUnitId))
				.addDqPredicate(PredicateFactory.eq(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.BBK));
		// The unit query has no ordering, so if several break bulk units share the id, which one
		// is picked is not fixed.
		breakBulkDq.setDqMaxResults(1);
		breakBulkDq.setRequireTotalCount(false);
		Serializable[] unitGkeys =  _hibernateApi.findPrimaryKeysByDomainQuery(breakBulkDq);
		if (unitGkeys == null || unitGkeys.length == 0)
		{
			return null;
		}

		// Only the newest UFV of that unit is fetched.
		DomainQuery ufvDq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_UNIT_GKEY, unitGkeys[0]))
				.addDqOrdering(Ordering.desc(UnitField.UFV_CREATE_TIME));
		ufvDq.setRequireTotalCount(false);
		ufvDq.setDqMaxResults(1);
		// This returns the Serializable[] itself, holding zero or one UFV gkey, not a single gkey,
		// so callers must cast accordingly.
		return _hibernateApi.findPrimaryKeysByDomainQuery(ufvDq);
	}

	/**
	 * Builds the query for planned work instructions at the facility of the given carrier visit, restricted by move kind
	 * and, if given, by the unit of the UFV.
	 */
	private static DomainQuery getFindAllPlansDomainQuery(@NotNull CarrierVisit inCv, WiMoveKindEnum inWiMoveKindEnum,
			@Nullable UnitFacilityVisit inUfv)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(MovesField.WI_GKEY)
				.addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED))
				.addDqPredicate(PredicateFactory.eq(MovesField.WI_FACILITY, inCv.getCvFacility().getFcyGkey()));
		if (inUfv != null)
		{
			dq.addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_UYV_UFV_UNIT, inUfv.getUfvUnit().getUnitGkey()));
		}
		// Discharge and shift-on-board plans are tied to the unit's actual inbound carrier visit,
		// and load plans to its actual outbound one.
		if (inWiMoveKindEnum == WiMoveKindEnum.VeslDisch || inWiMoveKindEnum == WiMoveKindEnum.ShiftOnBoard)
		{
			dq.addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_UYV_UFV_ACTUAL_IB_CV, inCv.getCvGkey()));
			dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, inWiMoveKindEnum));
		}
		else if (inWiMoveKindEnum == WiMoveKindEnum.VeslLoad)
		{
			dq.addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_UYV_UFV_ACTUAL_OB_CV, inCv.getCvGkey()));
			dq.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad));
		}
		else
		{
			// Any other move kind, including null, matches plans whose unit arrives or departs on
			// this carrier visit, with no move-kind filter.
			dq.addDqPredicate(new Disjunction()
					.add(PredicateFactory.eq(MovesCompoundField.WI_UYV_UFV_ACTUAL_IB_CV, inCv.getCvGkey()))
					.add(PredicateFactory.eq(MovesCompoundField.WI_UYV_UFV_ACTUAL_OB_CV, inCv.getCvGkey()))
			);
		}
		// Scoping is off, so plans are found whatever the current scope.
		dq.setScopingEnabled(false);
		return dq;
	}

	/**
	 * Returns all work instruction plans of the given move kind for the given carrier visit.
	 *
	 * @param inCv the carrier visit
	 * @param inWiMoveKindEnum the move kind
	 * @return the planned work instructions
	 */
	@Override
	public List<WorkInstruction> findAllPlans(CarrierVisit inCv, WiMoveKindEnum inWiMoveKindEnum)
	{
		DomainQuery dq = getFindAllPlansDomainQuery(inCv, inWiMoveKindEnum, null);
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Returns QueryResult with the gkeys of work instruction plans for the given carrier visit.
	 *
	 * @param inCv the carrier visit
	 * @return QueryResult
	 */
	@Override
	public QueryResult findAllPlans(CarrierVisit inCv)
	{
		// With a null move kind, the query covers plans of all kinds whose unit arrives or departs
		// on the visit. Only WI_GKEY is selected.
		DomainQuery dq = getFindAllPlansDomainQuery(inCv, null, null);
		return Roastery.getHibernateApi().findValuesByDomainQuery(dq);
	}

	/**
	 * Returns the work instruction plans of the given {@code inNextCv} of the given move kind for the unit of {@code inUfv}.
	 *
	 * @param inNextCv - carrier visit for which plans must be found
	 * @param inUfv  @return a list of WIs, empty if the carrier visit or its facility is missing
	 */
	@Override
	@NotNull
	public List<WorkInstruction> findNextCvPlans(CarrierVisit inNextCv, UnitFacilityVisit inUfv, WiMoveKindEnum inMoveKind) {
		// This guards the query builder, which reads the carrier visit's facility gkey.
		if (inNextCv == null || inNextCv.getCvFacility() == null) {
			return Collections.emptyList();
		}
		DomainQuery dq = getFindAllPlansDomainQuery(inNextCv, inMoveKind, inUfv);
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Returns all {@code UnitFacilityVisit}s that are OnBoard to the given {@code inCarrierVisit}
	 *
	 * @param inCarrierVisit a {@code CarrierVisit}
	 * @return a list of UFV or empty list
	 */
	@Override
	public List<UnitFacilityVisit> findAllOnBoardUfv(CarrierVisit inCarrierVisit)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCarrierVisit.getCvGkey()));
		// Scoping is off, so all UFVs positioned on the carrier visit are returned whatever the
		// current scope.
		dq.setScopingEnabled(false);
		return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Returns all {@code UnitFacilityVisit}s Gkeys that are OnBoard to the given {@code inCarrierVisit}
	 *
	 * @param inCarrierVisit a {@code CarrierVisit}
	 * @return an array of UFV gkeys
	 */
	@Override
	public Serializable[] findAllOnBoardUfvGkeys(CarrierVisit inCarrierVisit)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, inCarrierVisit.getCvGkey()));
		dq.setScopingEnabled(false);
		return Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
	}

	/**
	 * Finds UFVs having the given gkeys
	 *
	 * @param inUfvGkeys a array of UFV gkeys
	 * @return one or many UFVs or empty list
	 */
	@Override
	public List<UnitFacilityVisit> findUfvsByGkeys(Serializable[] inUfvGkeys)
	{
		DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
				.addDqPredicate(PredicateFactory.in(InventoryField.UFV_GKEY, inUfvGkeys));
		return _hibernateApi.findEntitiesByDomainQuery(dq);
	}

	private static IArgoYardUtils getYardUtils()
	{
		return (IArgoYardUtils) Roastery.getBean("argoYardUtils");
	}


}
