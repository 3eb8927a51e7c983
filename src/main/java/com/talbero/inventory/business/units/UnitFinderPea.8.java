package com.talbero.inventory.business.units;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitFinderPea extends BaseSessionPea implements UnitFinder
{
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
		List ufvList = _hibernateApi.findEntitiesByDomainQuery(dq);
		return ufvList;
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

	private static final Logger LOGGER = Logger.getLogger(UnitFinderPea.class);
}
