/*
 * Looks up work queues, work instructions and work shifts for points of work (POWs), carrier
 * visits and cranes. Each lookup builds a DomainQuery from PredicateFactory predicates and runs it
 * through HibernateApi. Some return the raw QueryResult rows. Others take the work queue gkey from
 * the first row and fetch that entity. Several methods start from a base query that the
 * "workFinderQueryProvider" bean supplies and add the POW, move kind, visit and ordering to it.
 * Overloads without a carrier visit id delegate with null, which means no visit filter. The class
 * holds no mutable state, so calls can be made in any order.
 */
package com.talbero.inventory.business.moves;

import com.google.common.base.Joiner;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.atoms.WsWorkStateEnum;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.portal.IWorkFinderQueryProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless implementation of IWorkFinder; every lookup builds and runs its own query, so an
 * instance can be reused freely.
 */
public class WorkFinder implements IWorkFinder {

	/**
	 * Key into the filter map read by getJobListDomainQuery; when present, its value's toString()
	 * must equal the carrier visit id of the WI's work queue.
	 */
	public static final String CARRIER_VISIT_ID = "CARRIER_VISIT_ID";
	/**
	 * Boolean filter-map key read twice by getJobListDomainQuery. When absent it still requires an
	 * active work queue and excludes only SUSPEND WIs. When true it also excludes BYPASS WIs. When
	 * false it drops the active-queue requirement.
	 */
	public static final String INCLUDE_ONLY_ACTIVATED_WQ = "INCLUDE_ONLY_ACTIVATED_WQ";

	@Override
	public WorkQueue findCurrentWorkQueueForPOW(PointOfWork inPOW) {
		return findCurrentWorkQueueForPOW(inPOW, null);
	}

	@Override
	public WorkQueue findCurrentWorkQueueForPOW(PointOfWork inPOW, String inCvId) {
		// A null POW yields null rather than an exception, matching the other POW overloads.
		if (inPOW == null) {
			return null;
		}

		// Discharge WIs count as current only before the fetch completes; load WIs count from
		// PLANNED through PUT_UNDERWAY.
		Object[] dischargeStages = new Object[]{WiMoveStageEnum.PLANNED, WiMoveStageEnum.FETCH_UNDERWAY};
		Object[] loadStages = new Object[]{
				WiMoveStageEnum.PLANNED, WiMoveStageEnum.CARRY_READY, WiMoveStageEnum.CARRY_UNDERWAY,
				WiMoveStageEnum.CARRY_COMPLETE, WiMoveStageEnum.PUT_UNDERWAY
		};
		// Each kind is paired with its own stage list, so a discharge WI in CARRY_UNDERWAY does
		// not qualify even though a load WI in that stage does.
		Junction dischargeWi = PredicateFactoryBase.conjunction().add(
				PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch)).add(
				PredicateFactory.in(MovesField.WI_MOVE_STAGE, dischargeStages));
		Junction loadWi = PredicateFactoryBase.conjunction().add(
				PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad)).add(
				PredicateFactory.in(MovesField.WI_MOVE_STAGE, loadStages));
		Junction wiUnderway = PredicateFactoryBase.disjunction().add(loadWi).add(dischargeWi);

		// Correlated subquery: OuterQueryMetafieldId ties WI_WORK_QUEUE to the gkey of the
		// WorkQueue row being tested, so the EXISTS below is checked per queue.
		DomainQuery wiSubQuery = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(MovesField.WI_GKEY)
				.addDqPredicate(PredicateFactory.eqProperty(
						MovesField.WI_WORK_QUEUE, OuterQueryMetafieldId.valueOf(MovesField.WQ_GKEY)))
				.addDqPredicate(wiUnderway);
		// The visit filter sits inside the subquery, so it applies to the WIs' work queue rather
		// than to the outer WorkQueue predicate.
		if (inCvId != null) {
			wiSubQuery.addDqPredicate(PredicateFactory.eq(WI_WQ_CARRIER_VISIT_ID, inCvId));
		}

		// Keeps active (WQ_IS_BLUE) queues of this POW that have at least one qualifying WI;
		// ascending WQ_ORDER makes the single row returned the lowest-ordered one.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
				.addDqField(MovesField.WQ_GKEY)
				.addDqPredicate(PredicateFactory.eq(WQ_POW, inPOW.getPointofworkGkey()))
				.addDqPredicate(PredicateFactory.eq(MovesField.WQ_IS_BLUE, Boolean.TRUE))
				.addDqPredicate(PredicateFactoryBase.subQueryExists(wiSubQuery))
				.addDqOrderings(new Ordering[]{Ordering.asc(MovesField.WQ_ORDER)});
		dq.setDqMaxResults(1); // only need the first one

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// Only the gkey was selected, so the entity is fetched separately; a null gkey in the
		// first row falls through to null.
		if (qr.getTotalResultCount() > 0) {
			Serializable wqGkey = (Serializable)qr.getValue(0, MovesField.WQ_GKEY);
			if (wqGkey != null) {
				return (WorkQueue)HibernateApi.getInstance().get(WorkQueue.class, wqGkey);
			}
		}

		return null;
	}

	@Override
	public WorkQueue findCurrentWorkQueueForPOW(String inPOWName) {
		// getPOW can also return null (no yard in the thread context, or no such POW), which the
		// delegate turns into a null result.
		if (inPOWName == null) {
			return null;
		}
		return findCurrentWorkQueueForPOW(getPOW(inPOWName));
	}

	@Override
	public WorkQueue findCurrentDischWorkQueueForPOW(PointOfWork inPOW) {
		return findCurrentDischWorkQueueForPOW(inPOW, null);
	}

	@Override
	public WorkQueue findCurrentDischWorkQueueForPOW(PointOfWork inPOW, String inCvId) {
		if (inPOW == null) {
			return null;
		}

		// The provider's query already restricts to remaining WIs in active queues; this adds the
		// selected fields, the POW, discharge-only moves and an order by queue order then WI
		// sequence.
		DomainQuery dq = getActiveRemainingWisQueryForQc();
		dq.addDqFields(WI_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactory.eq(WI_POW, inPOW.getPointofworkGkey()))
				.addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch))
				.addDqOrderings(new Ordering[]{
						Ordering.asc(MovesCompoundField.WI_WQ_ORDER),
						Ordering.asc(MovesField.WI_SEQUENCE)});

		if (inCvId != null) {
			dq.addDqPredicate(PredicateFactory.eq(WI_WQ_CARRIER_VISIT_ID, inCvId));
		}

		dq.setDqMaxResults(1); // only need the first one

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

		// The queue comes from the first remaining discharge WI, i.e. the lowest-ordered queue
		// and, within it, the lowest WI sequence.
		if (qr.getTotalResultCount() > 0) {
			ValueHolder wiValueHolder = qr.getValueHolder(0);
			Serializable wqGkey = (Serializable)wiValueHolder.getFieldValue(MovesField.WI_WORK_QUEUE);
			if (wqGkey != null) {
				return (WorkQueue)HibernateApi.getInstance().get(WorkQueue.class, wqGkey);
			}
		}

		// If no work queue was found through the remaining WIs, fall back to the first
		// active discharge queue for the POW and visit.
		WorkQueue wq = findFirstActiveWorkQueueForPow(inPOW, WqTypeEnum.DISCH, inCvId);
		// The fallback filters the queue by WQ_TYPE DISCH and by WQ_POS_LOC_ID rather than by WI
		// state, so it can return a queue with no remaining discharge WIs.
		if (wq != null) {
			LOGGER.warn("findCurrentDischWorkQueueForPOW(" + inPOW + ", " + inCvId
					+ ") could not determine WQ via remaining WIs; returning "
					+ wq + " because it is the first active discharge queue for the given POW and visit");
			return wq;
		}
		LOGGER.warn("findCurrentDischWorkQueueForPOW(" + inPOW + ", " + inCvId + ") returning null WQ");
		return null;
	}

	@Override
	@Nullable
	public QueryResult findNonCompleteWIsForPOW(PointOfWork inPOW, Ordering inOrdering) {
		return findNonCompleteWIsForPOW(inPOW, inOrdering, null);
	}

	@Override
	@Nullable
	public QueryResult findNonCompleteWIsForPOW(PointOfWork inPOW, Ordering inOrdering, String inCvId) {
		if (inPOW == null) {
			return null;
		}

		// Unlike the active variant, this base query may include WIs of inactive queues, so
		// results can span blue and non-blue queues.
		DomainQuery dq = getRemainingWisQueryForQc();
		// Only the caller's ordering is applied; a null ordering is passed straight to
		// addDqOrdering.
		dq.addDqFields(WI_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactory.eq(WI_POW, inPOW.getPointofworkGkey()))
				.addDqOrdering(inOrdering);

		if (inCvId != null) {
			dq.addDqPredicate(PredicateFactory.eq(WI_WQ_CARRIER_VISIT_ID, inCvId));
		}

		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	@Override
	@Nullable
	public QueryResult findNonCompleteWIsForPOW(String inPOWName, Ordering inOrdering) {
		// This overload never filters by carrier visit.
		if (inPOWName == null) {
			return null;
		}
		return findNonCompleteWIsForPOW(getPOW(inPOWName), inOrdering);
	}

	/**
	 * Find WI's that the QC still needs to complete. May return active or inactive WQ's.
	 *
	 * @return A domainQuery for moves that the POW's QC needs to complete.
	 */
	@Override
	public DomainQuery getRemainingWisQueryForQc() {
		// Looks up the same bean as getQueryProvider; each call asks the application context for
		// it.
		IWorkFinderQueryProvider workFinderQueryProvider = (IWorkFinderQueryProvider)
				PortalApplicationContext.getBean("workFinderQueryProvider");
		return workFinderQueryProvider.getRemainingWisQueryForQc();
	}

	/**
	 * Same as {@link #getRemainingWisQueryForQc()}, except only WIs in active WQs
	 */
	@Override
	public DomainQuery getActiveRemainingWisQueryForQc() {
		return getQueryProvider().getActiveRemainingWisQueryForQc();
	}

	/**
	 * Finds the first active {@link WorkQueue} for the given {@link PointOfWork}
	 *
	 * @param inPow - The POW corresponding to the queue to find
	 * @param inWqType - active work queues of this type only are eligible to be returned
	 * @param inCvId - carrier visit id. If not null, the WQ relates to this carrier visit
	 * @return The first {@link WorkQueue} or null if none is found
	 */
	@Override
	@Nullable
	public WorkQueue findFirstActiveWorkQueueForPow(PointOfWork inPow, WqTypeEnum inWqType, String inCvId) {
		// Ascending WQ_ORDER makes row 0 the lowest-ordered active queue matching the optional
		// type and visit filters.
		QueryResult qr = findActiveWQsForPOW(inPow, Ordering.asc(MovesField.WQ_ORDER), inWqType, inCvId);
		if (qr != null && qr.getTotalResultCount() > 0)	{
			Serializable nextWqGkey = (Serializable) qr.getValue(0, MovesField.WQ_GKEY);
			return (WorkQueue)HibernateApi.getInstance().load(WorkQueue.class, nextWqGkey);
		}
		return null;
	}

	@Override
	public WorkQueue findNextActiveWorkQueueForPOW(WorkQueue inWorkQueue) {
		// A queue without a related shift is treated as having no POW to search, so null is
		// returned.
		if (inWorkQueue == null || inWorkQueue.getWqFirstRelatedShift() == null) {
			return null;
		}

		// Active queues of the same POW in ascending WQ_ORDER; the loop returns the first whose
		// order is strictly greater. For example, orders 1.0, 2.0, 3.0 with an input of 2.0 return
		// the 3.0 queue, and queues with an equal order are skipped.
		QueryResult qr = findActiveWQsForPOW(inWorkQueue.getWqPowViaWorkShift(), Ordering.asc(MovesField.WQ_ORDER));
		if (qr != null) {
			for (int i = 0; i < qr.getTotalResultCount(); i++) {
				Double wqOrder = (Double) qr.getValue(i, MovesField.WQ_ORDER);
				// A null order on any row reached before a match aborts the search with a
				// BizFailure instead of being skipped.
				if (wqOrder == null) {
					String wqName = (String) qr.getValue(i, MovesField.WQ_NAME);
					throw BizFailure.create("The work order for work queue [" + wqName + "] is null");
				}
				// Checked inside the loop, so a null order on the input queue only fails when at
				// least one active queue exists.
				if (inWorkQueue.getWqOrder() == null) {
					throw BizFailure.create("The work order for work queue [" + inWorkQueue.getWqName() + "] is null");
				}
				if (wqOrder > inWorkQueue.getWqOrder()) {
					Serializable nextWqGkey = (Serializable) qr.getValue(i, MovesField.WQ_GKEY);
					return (WorkQueue)HibernateApi.getInstance().load(WorkQueue.class, nextWqGkey);
				}
			}
		}

		return null;
	}

	@Override
	@Nullable
	public QueryResult findWIsForPOW(String inPOWName, Ordering inOrdering) {
		if (inPOWName == null) {
			return null;
		}
		// Matches on POW name, not gkey, and applies no stage or queue-state filter, so completed
		// WIs are included.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqFields(WI_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactory.eq(WI_POW_NAME, inPOWName))
				.addDqOrdering(inOrdering);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	@Override
	@Nullable
	public QueryResult findWIsForPOW(PointOfWork inPOW, Ordering inOrdering) {
		if (inPOW == null) {
			return null;
		}
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqFields(WI_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactory.eq(WI_POW, inPOW.getPointofworkGkey()))
				.addDqOrdering(inOrdering);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	@Override
	@Nullable
	public QueryResult findWQsForPOW(PointOfWork inPOW, Ordering inOrdering) {
		if (inPOW == null) {
			return null;
		}
		// Returns every queue of the POW, active or not; compare findActiveWQsForPOW.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
				.addDqFields(WQ_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactory.eq(WQ_POW, inPOW.getPointofworkGkey()))
				.addDqOrdering(inOrdering);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	@Override
	@Nullable
	public QueryResult findActiveWQsForPOW(PointOfWork inPOW, Ordering inOrdering) {
		return findActiveWQsForPOW(inPOW, inOrdering, null, null);
	}

	@Override
	@Nullable
	public QueryResult findActiveWQsForPOW(PointOfWork inPOW, Ordering inOrdering, WqTypeEnum inWqType, String inCvId) {
		if (inPOW == null) {
			return null;
		}

		// WQ_IS_BLUE is the active flag used throughout this class.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
				.addDqFields(WQ_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactory.eq(MovesField.WQ_IS_BLUE, Boolean.TRUE))
				.addDqPredicate(PredicateFactory.eq(WQ_POW, inPOW.getPointofworkGkey()))
				.addDqOrdering(inOrdering);

		if (inWqType != null)   {
			dq.addDqPredicate(PredicateFactory.eq(MovesField.WQ_TYPE, inWqType));
		}

		// Here the visit is matched against the queue's position location id, whereas the WI-based
		// lookups use WI_WQ_CARRIER_VISIT_ID.
		if (inCvId != null) {
			dq.addDqPredicate(PredicateFactory.eq(MovesField.WQ_POS_LOC_ID, inCvId));
		}

		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	@Override
	@Nullable
	public QueryResult findWQsForPOW(String inPOWName, Ordering inOrdering) {
		if (inPOWName == null) {
			return null;
		}
		DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
				.addDqFields(WQ_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactory.eq(WQ_POW_NAME, inPOWName))
				.addDqOrdering(inOrdering);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	@Override
	@Nullable
	public QueryResult findActiveWQsForPOW(String inPOWName, Ordering inOrdering) {
		if (inPOWName == null) {
			return null;
		}
		return findActiveWQsForPOW(getPOW(inPOWName), inOrdering);
	}

	@Override
	@Nullable
	public QueryResult findAllWQsForPOW(String[] inPOWNames, String inCarrierVisitId, Ordering inOrdering) {
		// A null or empty name array returns null here, although findWQsForPOWInternal itself
		// would treat it as "all POWs".
		if (inPOWNames == null || inPOWNames.length == 0) {
			return null;
		}
		return findWQsForPOWInternal(inPOWNames, inCarrierVisitId, inOrdering, false);
	}

	@Override
	@Nullable
	public QueryResult findActiveWQsForPOW(String[] inPOWNames, String inCarrierVisitId, Ordering inOrdering) {
		if (inPOWNames == null || inPOWNames.length == 0) {
			return null;
		}
		return findWQsForPOWInternal(inPOWNames, inCarrierVisitId, inOrdering, true);
	}

	@Override
	@Nullable
	public QueryResult findAllWQsForCarrierVisit(String inCarrierVisitId, Ordering inOrdering) {
		// Passing null for the POW names drops the name filter, so only the visit and ordering
		// restrict the result.
		return findWQsForPOWInternal(null, inCarrierVisitId, inOrdering, false);
	}


	@Override
	@Nullable
	public QueryResult findActiveWQsForCarrierVisit(String inCarrierVisitId, Ordering inOrdering) {
		return findWQsForPOWInternal(null, inCarrierVisitId, inOrdering, true);
	}

	/**
	 * Finds work queues that correspond to POW names (if inPOWNames is not null)
	 * for the given carrier visit
	 * @param inPOWNames - POW names. May be null, in which case all POW names are accepted
	 * @param inCarrierVisitId - Carrier visit ID. May be null
	 * @param inOrdering The work queue will be sorted by this ordering. May be null
	 * @param inActiveQueuesOnly whether to check for active queues only
	 * @return the query result
	 */
	private static QueryResult findWQsForPOWInternal(@Nullable String[] inPOWNames, @Nullable String inCarrierVisitId,
											  @Nullable Ordering inOrdering, boolean inActiveQueuesOnly) {
		// WQ_POW_NAME is selected in addition to the standard queue fields, so callers can tell
		// which POW each row belongs to.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
				.addDqField(MovesCompoundField.WQ_POW_NAME)
				.addDqFields(WQ_QUERY_METAFIELDID_LIST)
				.addDqOrdering(inOrdering);

		if (inActiveQueuesOnly) {
			dq.addDqPredicate(PredicateFactory.eq(MovesField.WQ_IS_BLUE, Boolean.TRUE));
		}

		// With both the visit id and the names null, every work queue (or every active one) is
		// returned.
		if (inCarrierVisitId != null) {
			dq.addDqPredicate(PredicateFactory.eq(MovesField.WQ_POS_LOC_ID, inCarrierVisitId));
		}

		if (inPOWNames != null && inPOWNames.length > 0) {
			dq.addDqPredicate(PredicateFactory.in(MovesCompoundField.WQ_POW_NAME, inPOWNames));
		}

		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	@Override
	public QueryResult findWQsForTrainVisit(String inCarrierVisitId, Ordering inOrdering) {
		// Matches queues positioned on a TRAIN location whose id equals the visit id; a null id is
		// passed straight into the equality predicate.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
				.addDqFields(WQ_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactoryBase.conjunction()
					.add(PredicateFactory.eq(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.TRAIN))
					.add(PredicateFactory.eq(MovesField.WQ_POS_LOC_ID, inCarrierVisitId))
				).addDqOrdering(inOrdering);
		return HibernateApi.getInstance().findValuesByDomainQuery(dq);
	}

	/**
	 * @see IWorkFinder
	 */
	@Override
	public List<String> findPOWNamesForCarrierVisit(String inCarrierVisitId) {
		return findPOWNamesForCarrierVisit(inCarrierVisitId, null);
	}

	/**
	 * @see IWorkFinder
	 */
	@Override
	public List<String> findPOWNamesForCarrierVisit(String inCarrierVisitId, WsWorkStateEnum[] inExcludeWorkStates) {
		List<String> powNameList = new ArrayList<String>();
		// A shift matches when its visit equals the id or starts with the id followed by a dot,
		// e.g. id "V1" matches "V1" and "V1.A" but not "V10".
		DomainQuery domainQuery = QueryUtils.createDomainQuery("WorkShift")
				.addDqField(WORKSHIFT_POW_NAME)
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.eq(ArgoField.WORKSHIFT_VISIT, inCarrierVisitId))
						.add(PredicateFactory.like(ArgoField.WORKSHIFT_VISIT, (inCarrierVisitId + ".%"))));
		if (null != inExcludeWorkStates) {
			// A single excluded state uses a not-equal predicate; two or more use NOT IN.
			if (inExcludeWorkStates.length == 1) {
				domainQuery.addDqPredicate(PredicateFactory.ne(ArgoField.WORKSHIFT_WORK_STATE_ENUM, inExcludeWorkStates[0]));
			} else {
				domainQuery.addDqPredicate(PredicateFactoryBase.not(
						PredicateFactory.in(ArgoField.WORKSHIFT_WORK_STATE_ENUM, inExcludeWorkStates)));
			}
		}
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(domainQuery);
		// Removes duplicates and null names while keeping the first-seen order; the query sets no
		// ordering, so the list order is whatever the database returns.
		for (int i = 0; i < qr.getTotalResultCount(); i++) {
			String workShiftPowName = (String) qr.getValue(i, WORKSHIFT_POW_NAME);
			if (workShiftPowName != null && !powNameList.contains(workShiftPowName)) {
				powNameList.add(workShiftPowName);
			}
		}
		return powNameList;
	}

	/**
	 * @see IWorkFinder
	 */
	@Override
	public QueryResult findWorkShiftsForCarrierVisit(String inCarrierVisitId) {
		// Uses the same visit matching as findPOWNamesForCarrierVisit, but returns full shift rows
		// sorted by POW name and applies no work-state filter.
		DomainQuery domainQuery = QueryUtils.createDomainQuery("WorkShift")
				.addDqFields(WORKSHIFT_QUERY_METAFIELDID_LIST)
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.eq(ArgoField.WORKSHIFT_VISIT, inCarrierVisitId))
						.add(PredicateFactory.like(ArgoField.WORKSHIFT_VISIT, (inCarrierVisitId + ".%"))))
				.addDqOrdering(Ordering.asc(WORKSHIFT_POW_NAME));
		return HibernateApi.getInstance().findValuesByDomainQuery(domainQuery);
	}

	/**
	 * @see IWorkFinder
	 */
	@Override
	public QueryResult findCurrentWorkShiftsForCarrierVisit(String inCarrierVisitId) {
		Date now = new Date();
		// The database narrows the rows to shifts already started and not COMPLETED; whether a
		// shift has ended is checked in Java below, using the same `now` instant.
		DomainQuery domainQuery = QueryUtils.createDomainQuery("WorkShift")
				.addDqFields(WORKSHIFT_QUERY_METAFIELDID_LIST)
				.addDqField(ArgoField.WORKSHIFT_DURATION)
				.addDqPredicate(PredicateFactory.le(ArgoField.WORKSHIFT_START_TIME, now))
				.addDqPredicate(PredicateFactoryBase.not(
						PredicateFactory.eq(ArgoField.WORKSHIFT_WORK_STATE_ENUM, WsWorkStateEnum.COMPLETED)))
				.addDqPredicate(PredicateFactoryBase.disjunction()
						.add(PredicateFactory.eq(ArgoField.WORKSHIFT_VISIT, inCarrierVisitId))
						.add(PredicateFactory.like(ArgoField.WORKSHIFT_VISIT, (inCarrierVisitId + ".%"))))
				.addDqOrdering(Ordering.asc(WORKSHIFT_POW_NAME));
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(domainQuery);
		List<ValueHolder> currentShifts = new ArrayList<ValueHolder>();
		for (int i = 0; i < qr.getCurrentResultCount(); i++) {
			Object startTimeObj = qr.getValue(i, ArgoField.WORKSHIFT_START_TIME);
			// A null start counts as the epoch and a null duration as zero. A shift with a null
			// duration therefore ends at its start and is never kept.
			Long startTime = startTimeObj == null ? 0L : ((Date) startTimeObj).getTime();
			Object durationObj = qr.getValue(i, ArgoField.WORKSHIFT_DURATION);
			Long duration = durationObj == null ? 0 : (Long) durationObj;
			// The end is start plus duration in milliseconds. For example, a start of 08:00 with a
			// duration of 3,600,000 ends at 09:00, so a `now` of 08:30 keeps the row.
			Date endTime = new Date(startTime + duration);
			if (now.before(endTime)) {
				currentShifts.add(qr.getValueHolder(i));
			}
		}
		// The kept value holders are wrapped in a new result, so the returned rows are a subset of
		// the query's rows.
		return new QueryResultImpl(currentShifts);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<WorkInstruction> findWIsforCrane(Map inCheMap, Serializable inYardGkey, Map<String, Object> inFilterMap) {

		List<WorkInstruction> wiMovesByPow = new ArrayList<WorkInstruction>();
		try {
			// The CHE map must hold a Long CHE_ID; the POW is looked up by that CHE within the
			// given yard.
			PointOfWork comparePow = PointOfWork.findPointOfWorkByCheId((Long)inCheMap.get(ArgoField.CHE_ID), inYardGkey);
			if (comparePow != null) {
				// When the CHE has its own POW, its WIs are returned directly, even when the list
				// is empty.
				wiMovesByPow = findFilteredWIsForPOW(comparePow, inFilterMap, null);
				return wiMovesByPow;
			} else {
				// No POW for the CHE: look up WIs through the POWs of the CHE's pool.
				wiMovesByPow = findFilteredWIsForPOWAndPool(inCheMap, inFilterMap, wiMovesByPow, true);
			}
		} catch (Exception ex) {
			// Any failure in the lookups above is logged and replaced by an empty list, which then
			// triggers the fallback below.
			LOGGER.warn("Exception getting WorkInstructions for crane " + inCheMap + ": " + ex.getMessage());
			wiMovesByPow = new ArrayList<WorkInstruction>();
		}
		// Nothing found so far: fall back to the CHE's own POW.
		if (wiMovesByPow.isEmpty()) {
			wiMovesByPow = findFilteredWIsForPOWAndPool(inCheMap, inFilterMap, wiMovesByPow, false);
		}
		return wiMovesByPow;
	}

	@SuppressWarnings("unchecked")
	private List<WorkInstruction> findFilteredWIsForPOWAndPool(Map inCheMap, Map<String, Object> inFilterMap, List<WorkInstruction> inWiMovesByPow, boolean inCheExistInPool) {
		// Adds WIs to the list passed in and returns that same list.
		DomainQuery poolQuery = QueryUtils.createDomainQuery("PointOfWork");
		// In pool mode every POW owned by the CHE's pool is searched. Otherwise only the POW whose
		// pkey is the CHE's CHE_POW_PKEY is searched, and a null pkey returns the list unchanged.
		if (inCheExistInPool) {
			poolQuery.addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_OWNER_POOL_REFERENCE, inCheMap.get(ArgoField.CHE_POOL_PKEY)));
		} else {
			if (inCheMap.get(ArgoField.CHE_POW_PKEY) == null) {
				return inWiMovesByPow;
			} else {
				poolQuery.addDqPredicate(PredicateFactory.eq(ArgoField.POINTOFWORK_PKEY, inCheMap.get(ArgoField.CHE_POW_PKEY)));
			}
		}

		List<PointOfWork> poolPows = HibernateApi.getInstance().findEntitiesByDomainQuery(poolQuery);
		if (!poolPows.isEmpty()) {
			for (PointOfWork poolPow : poolPows) {
				// findFilteredWIsForPOW returns null only for a null POW; the guard adds nothing
				// in that case.
				List<WorkInstruction> wiWithThisPow = findFilteredWIsForPOW(poolPow, inFilterMap, null);
				inWiMovesByPow.addAll(wiWithThisPow != null ? wiWithThisPow : Collections.emptyList());
			}
		}
		return inWiMovesByPow;
	}

	@Override
	public List<WorkInstruction> findIncompleteWisForWorkQueue(Long inWqGkey) {
		if (inWqGkey == null) {
			return Collections.emptyList();
		}
		// Only these five stages count as incomplete here, so a WI in PUT_UNDERWAY or a completed
		// stage is not returned.
		List<WiMoveStageEnum> incompleteStages = Arrays.asList(
				WiMoveStageEnum.PLANNED, WiMoveStageEnum.FETCH_UNDERWAY, WiMoveStageEnum.CARRY_READY,
				WiMoveStageEnum.CARRY_UNDERWAY, WiMoveStageEnum.CARRY_COMPLETE);
		// Returns entities, not value rows; a null gkey short-circuits to an empty list without
		// querying.
		DomainQuery wiQuery = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqPredicate(PredicateFactory.eq(MovesField.WI_WORK_QUEUE, inWqGkey))
				.addDqPredicate(PredicateFactory.in(MovesField.WI_MOVE_STAGE, incompleteStages));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(wiQuery);
	}

	@SuppressWarnings("unchecked")
	@Nullable
	private List<WorkInstruction> findFilteredWIsForPOW(PointOfWork inPOW, Map<String, Object> inFilterMap,
														Ordering inOrdering) {
		if (inPOW == null) {
			return null;
		}
		// The job-list query carries all filter-map criteria; the ordering is optional and added
		// only when non-null.
		DomainQuery dq = getJobListDomainQuery(inPOW, inFilterMap);
		if (inOrdering != null) {
			dq.addDqOrdering(inOrdering);
		}
		return (List<WorkInstruction>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	@Override
	public DomainQuery getJobListDomainQuery(PointOfWork inPOW, Map<String, Object> inFilterMap) {
		// Add filter criteria
		UserContext userContext = ContextHelper.getThreadUserContext();
		// The display interval is read only when a user context is bound to the thread; otherwise
		// it stays 0, so completed WIs are always excluded.
		int intervalCompletedJobs = 0;
		if (userContext != null) {
			intervalCompletedJobs = (int) InventoryConfig.DISPLAY_COMPLETED_JOBS_AT_WORK_LIST_INTERVAL
					.getValue(userContext);
		}
		// The filter map must not be null, since it is read here and below without a check.
		Object carrierVisitIdObj = inFilterMap.get(CARRIER_VISIT_ID);
		// WIs with a null move stage are always excluded, whatever the filters say.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqPredicate(PredicateFactory.eq(WI_POW, inPOW.getPointofworkGkey()))
				.addDqPredicate(PredicateFactory.isNotNull(MovesField.WI_MOVE_STAGE));
		if (AttributeUtils.getAttributeAsBooleanOrDefault(inFilterMap.get(INCLUDE_ONLY_ACTIVATED_WQ), true)) {
			dq.addDqPredicate(PredicateFactory.eq(WI_WQ_IS_ACTIVE, Boolean.TRUE));
		}
		if (carrierVisitIdObj != null) {
			dq.addDqPredicate(PredicateFactory.eq(WI_WQ_CARRIER_VISIT_ID, carrierVisitIdObj.toString()));
		}
		if (intervalCompletedJobs > 0) {
			// The interval is in seconds. For example, 300 gives a cutoff five minutes back, so a
			// WI that reached COMPLETE three minutes ago is still listed.
			Date completedJobInterval = new Date(ArgoUtils.timeNowMillis() - (intervalCompletedJobs * 1000L));
			// Keeps every WI not in PUT_COMPLETE or COMPLETE, plus WIs in those stages whose last
			// modification is at or after the cutoff.
			dq.addDqPredicate(PredicateFactoryBase.disjunction()
					.add(PredicateFactoryBase.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, new WiMoveStageEnum[]{
							WiMoveStageEnum.PUT_COMPLETE,
							WiMoveStageEnum.COMPLETE})))
					.add(PredicateFactoryBase.conjunction()
							.add(PredicateFactory.in(MovesField.WI_MOVE_STAGE, new WiMoveStageEnum[]{
									WiMoveStageEnum.PUT_COMPLETE,
									WiMoveStageEnum.COMPLETE}))
							.add(PredicateFactory.ge(MovesField.WI_TIME_MODIFIED, completedJobInterval))));
		} else {
			dq.addDqPredicate(PredicateFactoryBase.not(
					PredicateFactory.in(MovesField.WI_MOVE_STAGE, Arrays.asList(WiMoveStageEnum.PUT_COMPLETE,
							WiMoveStageEnum.COMPLETE))));
		}
		// Reads the same key with the opposite default, so an absent flag excludes only SUSPEND
		// WIs, while an explicit true also excludes BYPASS WIs.
		if (!AttributeUtils.getAttributeAsBooleanOrDefault(inFilterMap.get(INCLUDE_ONLY_ACTIVATED_WQ), false)) {
			dq.addDqPredicate(PredicateFactoryBase.not(
					PredicateFactory.in(MovesField.WI_SUSPEND_STATE, new WiSuspendStateEnum[]{WiSuspendStateEnum.SUSPEND})));
		} else {
			dq.addDqPredicate(PredicateFactoryBase.not(
					PredicateFactory.in(MovesField.WI_SUSPEND_STATE, new WiSuspendStateEnum[]{WiSuspendStateEnum.SUSPEND,
							WiSuspendStateEnum.BYPASS})));
		}
		return dq;
	}

	@Override
	public WorkQueue findEarliestActiveWorkQueueForPOW(PointOfWork inPOW) {
		// Uses the provider's AHT base query with no visit filter; the shared helper then takes
		// the queue of the first WI by queue order and WI sequence.
		DomainQuery dq = getQueryProvider().getActiveRemainingWisQueryForAht();
		return executeWqFinderQuery(dq, inPOW, null);
	}

	@Override
	public boolean isWorkQueueForVesselPow(@NotNull Serializable inWorkQueueGkey) {
		// The gkey must be a Long, since it is cast before hydrating; a missing queue or POW gives
		// false rather than an exception.
		WorkQueue wq = WorkQueue.hydrate((Long)inWorkQueueGkey);
		PointOfWork pow = wq == null ? null : wq.getWqPowViaWorkShift();
		return pow != null && pow.isVesselPow();
	}

	/**
	 * Util to find Work-Instruction from gkey, if not found find from pkey.
	 */
	@Override
	public WorkInstruction findWorkInstructionByGkeyOrPkey(@Nullable Serializable inGkey, @Nullable Serializable inPkey) throws BizViolation
	{
		WorkInstruction wi = null;

		// A match by gkey wins even when it disagrees with the supplied pkey; the mismatch is only
		// logged.
		if (inGkey != null) {
			wi = findWorkInstructionByGkey(inGkey);
			if (wi != null) {
				// Warn if the WI found by gkey has a different pkey than the one supplied
				if (inPkey != null && wi.getWiPkey() != null && !inPkey.equals(wi.getWiPkey().toString())) {
					LOGGER.warn(String.format("findWorkInstructionByGkeyOrPkey : supplied params : gkey=%s pkey=" +
							"%s : found a WI " + wi + " by gkey which does not have the same pkey supplied for lookup!",
							inGkey, inPkey));
				}
				return wi;
			}
		}

		if (inPkey != null) {
			// The pkey lookup is scoped to the yard bound to the current thread.
			wi = WorkInstruction.findByPkey(ContextHelper.getThreadYard().getYrdGkey(), inPkey);
		}

		if (wi == null) {
			LOGGER.warn(String.format("Found no WI using either gkey %s or pkey %s ", inGkey, inPkey));
		}

		return wi;
	}
	
	public WorkInstruction findWorkInstructionByGkey(Serializable inGkey) {
		WorkInstruction wi = null;

		try {
			Long gkey;
			// Accepts a numeric String or a Long, e.g. "123" becomes 123L. Any other type,
			// including null, is logged as an error and gives null, and an unparsable string is
			// logged as a warning and gives null.
			if (inGkey instanceof String) {
				gkey = new Long((String)inGkey);
			} else if (inGkey instanceof Long) {
				gkey = (Long)inGkey;
			} else {
				LOGGER.error("Cannot convert " + inGkey + " to Long gkey");
				return null;
			}

			wi = (WorkInstruction)HibernateApi.getInstance().get(WorkInstruction.class, gkey);
		} catch (NumberFormatException nfe) {
			LOGGER.warn(String.format("Could not convert serializable %s to Long gkey", inGkey), nfe);
		}

		return wi;
	}


	/**
	 * @see IWorkFinder#findWqByNameAndVesselVisitId(String, String)
	 */
	@Override
	public WorkQueue findWqByNameAndVesselVisitId(@NotNull String inWorkQueueName, @NotNull String inVesselVisitId)  {

		// Name and position location id are matched within the current thread's yard only.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
								   .addDqPredicate(PredicateFactory.eq(MovesField.WQ_NAME, inWorkQueueName))
								   .addDqPredicate(PredicateFactory.eq(MovesField.WQ_YARD, ContextHelper.getThreadYardKey()))
								   .addDqPredicate(PredicateFactory.eq(MovesField.WQ_POS_LOC_ID, inVesselVisitId));

		List<WorkQueue> workQueues = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		if (!workQueues.isEmpty()) {
			// No ordering is set, so when several queues match, the one returned is whatever the
			// database lists first.
			if (workQueues.size() > 1) {
				LOGGER.warn("Multiple WorkQueues[" + Joiner.on(",").join(workQueues)
				                    + "] found matching name[" + inWorkQueueName + "] and pos loc id[" + inVesselVisitId + "], returning first from list");
			}
			return workQueues.get(0);
		}
		return null;
	}

	/**
	 * Executes the query inDq to find a WorkQueue for the given {@link PointOfWork}, finding the first wq in the order
	 * of WQ order and WI sequence. The inDq must be suitable to the fetch.
	 *
	 * @param inDq - Query to execute that is suitable to fetching this sought wq. May not be null
	 * @param inPow - the POW corresponding to the WQ to be found. May be null, in which case null is returned
	 * @param inCvId - an optional carrier visit id, for finding wq's on cvs
	 * @return null if no such wq is found or the inPow is null, otherwise the desired {@link WorkQueue}
	 */
	@Nullable
	private static WorkQueue executeWqFinderQuery(@NotNull DomainQuery inDq, @Nullable PointOfWork inPow, @Nullable String inCvId) {
		// inDq is changed in place by the additions below, so a caller must not reuse it for
		// another lookup.
		if (inPow == null)	{
			return null;
		}
		// Only the work queue gkey of the first WI is selected; the WQ is then loaded from it.
		inDq.addDqField(MovesField.WI_WORK_QUEUE)
		    .addDqPredicate(PredicateFactory.eq(WI_POW, inPow.getPointofworkGkey()))
			.addDqOrderings(new Ordering[]{Ordering.asc(MovesCompoundField.WI_WQ_ORDER), Ordering.asc(MovesField.WI_SEQUENCE)});

		if (inCvId != null)	{
			inDq.addDqPredicate(PredicateFactory.eq(WI_WQ_CARRIER_VISIT_ID, inCvId));
		}

		// Only the first row is fetched, so the queue returned belongs to the lowest-ordered
		// queue's lowest-sequence WI.
		inDq.setDqMaxResults(1); // only need the first one

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(inDq);
		if (qr.getTotalResultCount() > 0) {
			Serializable wqGkey = (Serializable)qr.getValue(0, MovesField.WI_WORK_QUEUE);
			if (wqGkey != null) {
				return (WorkQueue)HibernateApi.getInstance().get(WorkQueue.class, wqGkey);
			}
		}
		return null;
	}

	private static PointOfWork getPOW(String inPowName)	{
		// The yard comes from the thread's user context; without one, or with a null name, the
		// result is null.
		Serializable yardKey = ContextHelper.getYardKey(ContextHelper.getThreadUserContext());
		PointOfWork pow = null;
		if (inPowName != null && yardKey != null) {
			pow = PointOfWork.findPointOfWorkByName(inPowName, yardKey);
		}
		return pow;
	}

	private static IWorkFinderQueryProvider getQueryProvider()
	{
		// The bean is looked up from the application context on every call, not cached in a field.
		return (IWorkFinderQueryProvider) PortalApplicationContext.getBean("workFinderQueryProvider");
	}

	private static final Logger LOGGER = LogManager.getLogger(WorkFinder.class);
}
