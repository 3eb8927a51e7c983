package com.talbero.inventory.business.units;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.extensions.IMobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of common methods related to unit querying.
 *
 */
public class UnitFinderPea extends BaseSessionPea implements UnitFinder {
	private static final Logger LOGGER = Logger.getLogger(UnitFinderPea.class);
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



}
