package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Finder for units and unit facility visits. Searches key on unit id, primary equipment id, or
 * position, and the visit-state code chosen by the caller.
 */
public class UnitFinderPea extends BaseSessionPea implements UnitFinder {

	private static final Logger LOGGER = Logger.getLogger(UnitFinderPea.class);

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
				// Only the bulk unit-id check gets surrounding wildcards. The equipment and
				// headline id filters use the normalised digits as they are.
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
			// The headline filter uses searchDigits, not the bulk pattern, so a bulk unit must
			// also match here to be returned.
			dq.addDqPredicate(PredicateFactory.like(UnitField.UFV_UNIT_ID, searchDigits));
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
        List ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
        return ufvList;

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
		List ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
		return ufvList;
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
}
