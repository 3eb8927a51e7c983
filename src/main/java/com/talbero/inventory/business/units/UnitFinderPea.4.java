package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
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
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Bundles together search methods related to finding units and things
 * associated with units.
 */
public class UnitFinderPea extends BaseSessionPea implements UnitFinder {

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
		for (int i = inQueryResult.getFirstResult(); i <= inQueryResult.getLastResult() && i < 6; i++) {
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

}
