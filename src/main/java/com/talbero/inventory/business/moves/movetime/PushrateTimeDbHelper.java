package com.talbero.inventory.business.moves.movetime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.PowDispatchModeEnum;
import com.talbero.argo.business.atoms.PowPushRateStrategyTypeEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.atoms.WsWorkStateEnum;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.PointOfWorkHbr;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.OuterQueryMetafieldId;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.security.license.IActivatedLicense;
import com.talbero.security.license.ILicenseManager;
import com.talbero.security.license.feature.FeatureIdFactory;
import com.talbero.security.portal.SecurityBeanUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Database queries used to find the POWs, work queues and work instructions for push rate time calculation.
 *
 */
public class PushrateTimeDbHelper implements IPushrateTimeDbHelper{


    @Override
    public List<PointOfWork> getPowsForPushRateCalculation() {

		// Vessel POWs count only when they have a LOAD or DISCH work queue positioned at a vessel.
		// Yard POWs are matched by strategy instead.
		DomainQuery dq = getPowDomainQuery(Lists.newArrayList(WqTypeEnum.DISCH, WqTypeEnum.LOAD), Collections.singletonList(LocTypeEnum.VESSEL));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

    /**
     * @param inPows list of PointOfWork
     * @return list of WorkInstructions associated with the given POWs.
     */
    @Override
    @NotNull
    public List<WorkInstruction> getWisForPushRateModel(@NotNull List<PointOfWork> inPows) {
        return findWis(inPows);
    }

    /**
     * Yard moves count only before any fetch has started, as NONE or PLANNED. The ITV sets below
     * also admit in-progress stages.
     */
    public static final Set<WiMoveStageEnum> YARD_ACTIVE_MOVE_STAGES = ImmutableSet.of(WiMoveStageEnum.NONE,
            WiMoveStageEnum.PLANNED);

    /**
     * Load keeps CARRY_UNDERWAY as active, while discharge below stops at CARRY_READY.
     */
    public static final Set<WiMoveStageEnum> ITV_LOAD_ACTIVE_MOVE_STAGES = ImmutableSet.of(
            WiMoveStageEnum.NONE,
            WiMoveStageEnum.PLANNED,
            WiMoveStageEnum.FETCH_UNDERWAY,
            WiMoveStageEnum.CARRY_READY,
            WiMoveStageEnum.CARRY_UNDERWAY);
    public static final Set<WiMoveStageEnum> ITV_DISCHARGE_ACTIVE_MOVE_STAGES = ImmutableSet.of(
            WiMoveStageEnum.NONE,
            WiMoveStageEnum.PLANNED,
            WiMoveStageEnum.FETCH_UNDERWAY,
            WiMoveStageEnum.CARRY_READY);

    //A cheId value of zero is treated the same as a null cheId
    private static final int XPS_SPECIAL_NULL_CHE_ID_VALUE = 0;

    private static final Logger LOGGER = Logger.getLogger(PushrateTimeDbHelper.class);

    /**
     * Checks whether a given POW should use the PwaPushRate Interleave interval or default interval strategy to
     * calculate its offsets. A PointOfWork instance will use the PwaPushRate Interleave interval calculation if:
     * 1.) The POW is linked to a ChePool
     * 2.) AND the ChePool contains a Che of kind ASH or SC.
     *
     * @param inPointOfWork The POW for whom the decision needs to be made.
     * @return A boolean value representing whether the interleaving strategy needs to be used.
     */
    public static boolean shouldUseInterleavingStrategy(@NotNull PointOfWork inPointOfWork) {
        ChePool chePool = inPointOfWork.getPointofworkOwnerPool();

        // A POW without an owner pool always uses the default interval strategy.
        if (chePool == null) {
            return false;
        }

        return shouldUseInterleavingStrategy(ChePool.getDistinctCheKindsInPool(chePool));
    }

    /**
     * See {@link #shouldUseInterleavingStrategy(PointOfWork)}
     *
     * @param inDistinctCheKinds A list of CheKindEnums with each possible kind contained at most once. e.g.
     *                           CheKindEnum.TT
     * @return Whether the interleaving strategy should be used.
     * @see #shouldUseInterleavingStrategy(PointOfWork)
     */
    public static boolean shouldUseInterleavingStrategy(@NotNull final Collection<CheKindEnum> inDistinctCheKinds) {
        return inDistinctCheKinds.contains(CheKindEnum.ASH) || inDistinctCheKinds.contains(CheKindEnum.SC);
    }

    protected List<WorkInstruction> findWis(@NotNull List<PointOfWork> inPows) {

        // Keys go into an immutable set, so duplicate POWs collapse into one key. The raw cast
        // lets the Long gkeys pass as Serializable for the IN predicate.
        Collection<Serializable> powPrimaryKeys = (Collection) inPows.stream().map(PointOfWorkHbr::getPointofworkGkey).collect(
                ImmutableSet.toImmutableSet());

        DomainQuery dq = getBaseWorkInstructionQuery(powPrimaryKeys);

        // Work instructions on inactive work queues are kept only if they already carry an offset
        // other than -1. Work instructions on active queues are kept whatever their offset.
        Junction wisFromInactiveWqWithValidOffset = PredicateFactoryBase.conjunction()
                .add(PredicateFactory.eq(MovesCompoundField.WI_WQ_IS_BLUE, false))
                .add(PredicateFactory.ne(MovesField.WI_PUSHRATE_TIME_OFFSET, -1));

        Junction wiWqDisjunction = PredicateFactoryBase.disjunction()
                .add(getActiveWiWqPredicate())
                .add(wisFromInactiveWqWithValidOffset);

        dq.addDqPredicate(wiWqDisjunction);

        CodeTimer timer = new CodeTimer(LOGGER);
        List<WorkInstruction> wis = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        timer.report(Level.DEBUG, "Time taken to find the work instruction for push rate offset calculation ");

        return wis;
    }


    @Override
    @NotNull
    public Map<Long, Long> getWqPowMapInShift(@NotNull List<Long> inWsPkeys) {
        // Empty input returns an immutable empty map without querying.
        if (inWsPkeys.isEmpty()){
            return Collections.emptyMap();
        }

        DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
                .addDqField(MovesField.WQ_PKEY)
                .addDqField(MovesCompoundField.WQ_SHIFT_POW)
                .addDqPredicate(PredicateFactory.isNotNull(MovesField.WQ_PKEY))
                .addDqPredicate(PredicateFactory.in(MovesCompoundField.WQ_SHIFT_PKEY, inWsPkeys));

        // The LinkedHashMap keeps the WQ_ORDER sequence of the query in the returned map.
        dq.addDqOrdering(Ordering.asc(MovesField.WQ_ORDER));
        Map<Long, Long> wqPkeyPowGkeyMap = new LinkedHashMap<>();

        QueryResult result =  HibernateApi.getInstance().findValuesByDomainQuery(dq);
        for (int i = 0; i < result.getCurrentResultCount(); i++) {
            Long wqPkey = (Long) result.getValue(i, MovesField.WQ_PKEY);
            Long powGkey = (Long) result.getValue(i, MovesCompoundField.WQ_SHIFT_POW);
            wqPkeyPowGkeyMap.put(wqPkey, powGkey);
        }
        return wqPkeyPowGkeyMap;
    }


    /**
     * POWs must pass the dispatch-mode filter and must not be road POWs. They must also be yard
     * POWs or vessel POWs. Results are active POWs only, in ascending gkey order.
     */
    protected DomainQuery getPowDomainQuery(@NotNull List<WqTypeEnum> inWqTypes, @NotNull List<LocTypeEnum> inWqLocTypes) {
        DomainQuery dq = QueryUtils.createDomainQuery("PointOfWork")
                .addDqPredicate(getDispatchModePredicate())
                .addDqPredicate(notRoadPow());

        PredicateIntf vesselPowPredicate = getVesselPowPredicate(inWqTypes, inWqLocTypes);
        Junction yardPowPredicate = getYardPowsPredicate();
        PredicateIntf yardAndVesselPows = PredicateFactoryBase.disjunction()
                .add(yardPowPredicate)
                .add(vesselPowPredicate);
        dq.addDqPredicate(yardAndVesselPows);

        dq.addDqOrdering(Ordering.asc(ArgoField.POINTOFWORK_GKEY));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return dq;
    }

    /**
     * Matches POWs dispatched by A4, and also PowDispatchModeEnum.OPTIMIZETRUCKS POWs when the AUTO_RTG feature
     * is licensed.
     *
     * @return A predicate for ArgoField.POINTOFWORK_DISPATCH_MODE_ENUM
     */
    private static PredicateIntf getDispatchModePredicate() {
        PredicateIntf dispatchModePredicate;
        // The license is checked here and again in getVesselPowPredicate. Building one POW query
        // can therefore log the AUTO_RTG warning twice.
        if (isAutoRtgLicensed()) {
            dispatchModePredicate = PredicateFactoryBase.disjunction()
                    .add(dispatchModeA4())
                    .add(PredicateFactory.eq(ArgoField.POINTOFWORK_DISPATCH_MODE_ENUM,PowDispatchModeEnum.OPTIMIZETRUCKS));
        } else {
            dispatchModePredicate = dispatchModeA4();
        }
        return dispatchModePredicate;
    }

    private static boolean isAutoRtgLicensed() {
        UserContext uc = ContextHelper.getThreadUserContext();

        // With no user context on the thread, AUTO_RTG counts as unlicensed. Only A4 POWs are then
        // matched, and vessel POWs need an AHT or SC in their pool.
        if (uc == null) {
            return false;
        }

        ILicenseManager licenseManager = SecurityBeanUtils.getLicenseManager();
        IActivatedLicense effectiveLicense = licenseManager.getEffectiveLicense(uc.getScopeCoordinate());
        if (effectiveLicense.hasFeature(FeatureIdFactory.valueOf("AUTO_RTG"))) {
            LOGGER.warn("AUTO_RTG is licensed. Adjusting PRTG behavior accordingly!");
            return true;
        }

        return false;
    }

    private static PredicateIntf powHasChePool() {
        return PredicateFactory.isNotNull(ArgoField.POINTOFWORK_OWNER_POOL);
    }

    private static Junction getVesselPowPredicate(@NotNull List<WqTypeEnum> inWqTypes, @NotNull List<LocTypeEnum> inWqLocTypes) {
        PredicateIntf powsWithVesselWqs = PredicateFactoryBase.subQueryExists(getDqForWqsLinkedToVessel(inWqTypes, inWqLocTypes));

        // With AUTO_RTG, any owner pool is enough, and the pool's CHE kinds are not checked.
        if (isAutoRtgLicensed()) {
            return PredicateFactoryBase.conjunction()
                                       .add(powsWithVesselWqs)
                                       .add(powHasChePool());
        }

        return PredicateFactoryBase.conjunction()
                .add(powsWithVesselWqs)
                .add(powLinkedToPoolWithAhtOrSc());
    }

  
    /**
     * Predicate for pows that are dispatched by A4
     *
     * @return predicate for dispatch mode of A4
     */
    private static PredicateIntf dispatchModeA4() {
        return PredicateFactory.eq(ArgoField.POINTOFWORK_DISPATCH_MODE_ENUM, PowDispatchModeEnum.A4);
    }

    private static PredicateIntf notRoadPow() {
        // A null road flag counts as not a road POW.
        return PredicateFactoryBase.disjunction()
                .add(PredicateFactory.isNull(ArgoField.POINTOFWORK_IS_ROAD_POW))
                .add(PredicateFactory.eq(ArgoField.POINTOFWORK_IS_ROAD_POW, Boolean.FALSE));
    }

    /**
     * Generate a predicate for only return the POWs whose owner pools contain either an AHT or SC.
     *
     * @return The described predicate.
     */
    private static PredicateIntf powLinkedToPoolWithAhtOrSc() {
        // Subquery over the active Ches of the POW's owner pool that are an AHT or SC
        DomainQuery chePoolHasAhtOrSc = QueryUtils.createDomainQuery("Che");

        PredicateIntf cheIsAhtOrSc = PredicateFactoryBase.disjunction()
                .add(getAhtChePredicate())
                .add(PredicateFactory.eq(ArgoField.CHE_KIND_ENUM, CheKindEnum.SC));

        // This is a correlated subquery tied to the outer POW's owner pool. The active filter
        // keeps obsolete Ches from making a pool qualify.
        chePoolHasAhtOrSc.addDqPredicate(cheIsAhtOrSc)
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_POOL,
                        OuterQueryMetafieldId.valueOf(ArgoField.POINTOFWORK_OWNER_POOL)))
                .setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        // The explicit not-null check keeps POWs without an owner pool out, independent of how the
        // subquery treats a null pool.
        Junction ownerPoolHasAhtOrSc = PredicateFactoryBase.conjunction()
                .add(PredicateFactory.isNotNull(ArgoField.POINTOFWORK_OWNER_POOL))
                .add(PredicateFactoryBase.subQueryExists(chePoolHasAhtOrSc));

    return ownerPoolHasAhtOrSc;
    }

    /**
     * @return a {@link PredicateIntf} that represents if a che is an AHT.
     */
    protected static PredicateIntf getAhtChePredicate() {
        // An AHT counts only when its kind is in Che.AHT_CHE_KINDS and it is flagged automated. An
        // SC counts by kind alone.
        return PredicateFactoryBase.conjunction()
                                   .add(PredicateFactory.in(ArgoField.CHE_KIND_ENUM, Che.AHT_CHE_KINDS))
                                   .add(PredicateFactory.eq(ArgoField.CHE_IS_AUTOMATED, Boolean.TRUE));
    }

    /**
     * Generate a DomainQuery returning all WorkQueues of the given types and position location types which have a
     * non-null compound shiftPOW matching the outer query's POW. This Domain query is meant to be used as a subquery.
     *
     * @return The described DomainQuery
     */
    private static DomainQuery getDqForWqsLinkedToVessel(List<WqTypeEnum> inWqTypes, List<LocTypeEnum> inWqLocTypes) {

        // Want to look for powPkeys for WQs which match on TYPE
        DomainQuery wq = QueryUtils.createDomainQuery("WorkQueue")
                .addDqPredicate(PredicateFactory.in(MovesField.WQ_TYPE, inWqTypes))
                .addDqPredicate(PredicateFactory.in(MovesField.WQ_POS_LOC_TYPE, inWqLocTypes))
                .addDqPredicate(
                        PredicateFactoryBase.conjunction()
                                .add(PredicateFactory.isNotNull(MovesCompoundField.WQ_SHIFT_POW))
                                .add(PredicateFactory.eq(MovesCompoundField.WQ_SHIFT_POW, OuterQueryMetafieldId.valueOf(ArgoField.POINTOFWORK_GKEY))));

        return wq;
    }

    /**
     * Creates a predicate that matches POWs whose Strategy Type is Inter- or Intra-block AND their CHE is either
     * NULL or 0. The predicate created by this method is meant to be used with an OR statement and a predicate that
     * checks for whether there exists a VesselWQ linked through the POW.
     *
     * @return A predicate which can be used with an OR statement and getVesselPowPredicate
     */
    protected static Junction getYardPowsPredicate() {
        // Yard POWs need an inter- or intra-block strategy and no CHE assigned. A CHE id of 0
        // counts as no CHE.
        Junction yardPows = PredicateFactoryBase.conjunction()
                .add(PredicateFactory.in(ArgoField.POINTOFWORK_PUSH_RATE_STRATEGY_TYPE_ENUM,
                        Sets.newHashSet(PowPushRateStrategyTypeEnum.INTERBLOCK, PowPushRateStrategyTypeEnum.INTRABLOCK)))
                .add(powCheIsNullOrZero());
        return yardPows;

    }

    private static PredicateIntf powCheIsNullOrZero() {
        // A CHE id of 0 is matched the same as null.
        Junction powCheIsNull = PredicateFactoryBase.disjunction()
                .add(PredicateFactory.isNull(ArgoField.POINTOFWORK_CHE_ID))
                .add(PredicateFactory.eq(ArgoField.POINTOFWORK_CHE_ID, XPS_SPECIAL_NULL_CHE_ID_VALUE));
        return powCheIsNull;
    }

    /**
     * Makes the initial query to get the desired {@link WorkInstruction} objects for Pushrate time analysis.
     * <p>
     * The object can then apply predicates, ordering, results limit, and so on.
     * <p>
     * Each call returns a NEW object independent of the previous <tt>DomainQuery</tt> objects.
     *
     * @return Base domain query with a few standard restrictions
     */
    @NotNull
    protected DomainQuery getBaseWorkInstructionQuery(@NotNull final Collection<Serializable> inPowPrimaryKeys) {
        // A work instruction must belong to one of the given POWs through its queue's shift. It
        // must also be a vessel load, vessel discharge or yard move as defined below.
        final DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                //To filter out work instructions without pows
                .addDqPredicate(PredicateFactory.in(MovesCompoundField.WI_WQ_SHIFT_POW, inPowPrimaryKeys))
                .addDqPredicate(getMoveKindDisjunction());

        // Ordering by queue order and then by sequence returns each queue's work instructions
        // together, in sequence.
        dq.addDqOrdering(Ordering.asc(MovesCompoundField.WI_WQ_ORDER));
        dq.addDqOrdering(Ordering.asc(MovesField.WI_SEQUENCE));

        return dq;
    }

    /**
     * Load work instructions on the special default shift, or on a shift with no work state, are
     * dropped, as are completed ones.
     */
    static PredicateIntf getVesselLoadPredicate() {
        return PredicateFactoryBase.conjunction()
                .add(PredicateFactory.eq(MovesCompoundField.WI_WQ_TYPE, WqTypeEnum.LOAD))
                .add(getNotDefaultWorkshiftPredicate())
                .add(getIncompleteWiMoveStagePredicate());
    }

    static PredicateIntf getVesselDischPredicate() {
        return PredicateFactoryBase.conjunction()
                .add(PredicateFactory.eq(MovesCompoundField.WI_WQ_TYPE, WqTypeEnum.DISCH))
                .add(getNotDefaultWorkshiftPredicate())
                .add(getIncompleteWiMoveStagePredicate());
    }

    /**
     * Both the queue type and its position location must be YARD. Background and transfer queues
     * are excluded.
     */
    static PredicateIntf getYardMovePredicate() {
        return PredicateFactoryBase.conjunction()
                .add(PredicateFactory.eq(MovesCompoundField.WI_WQ_TYPE, WqTypeEnum.YARD))
                .add(PredicateFactory.eq(MovesCompoundField.WI_WQ_POS_LOC_TYPE, LocTypeEnum.YARD))
                .add(PredicateFactory.in(MovesField.WI_MOVE_STAGE, YARD_ACTIVE_MOVE_STAGES))
                .add(getNonTransferBackGroundWQsPredicate());
    }

    static PredicateIntf getMoveKindDisjunction() {
        return PredicateFactoryBase.disjunction()
                .add(getVesselLoadPredicate())
                .add(getVesselDischPredicate())
                .add(getYardMovePredicate());
    }

    /**
     * Active here means the work queue is active and the work instruction is not bypassed or
     * system-bypassed.
     */
    static PredicateIntf getActiveWiPredicate() {
        return PredicateFactoryBase.conjunction()
                .add(getActiveWiWqPredicate())
                .add(getSuspendStatePredicateForActiveWi());
    }

    /**
     * Returns the filter to remove the work queues which belong to the background and transfer wq names.
     * These wq names are read at run time from the InventoryConfig settings.
     *
     * @return predicate excluding the background and transfer work queues
     */
    protected static PredicateIntf getNonTransferBackGroundWQsPredicate() {
        // Both queue names are read from the thread user context on every call, so changes to the
        // settings apply to the next query built.
        return PredicateFactoryBase.not(PredicateFactory.in(MovesCompoundField.WI_WQ_NAME,
                Lists.newArrayList(
                        InventoryConfig.BACKGROUND_WQ_NAME.getSetting(ContextHelper.getThreadUserContext()),
                        InventoryConfig.TRANSFER_WQ_NAME.getSetting(ContextHelper.getThreadUserContext()))));
    }


    /**
     * Retrieves the incomplete work instructions, i.e. those whose move stage is neither put complete nor complete.
     *
     * @return predicate for incomplete work instructions
     */
    protected static PredicateIntf getIncompleteWiMoveStagePredicate() {
        // PUT_COMPLETE counts as complete here, so only work instructions still before put
        // completion are matched.
        return PredicateFactoryBase.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE,
                Lists.newArrayList(WiMoveStageEnum.PUT_COMPLETE, WiMoveStageEnum.COMPLETE)));
    }

    /**
     * Filters out work instructions whose work shift has no work state or is the special default work shift.
     *
     * @return predicate to leave out work instructions of the special default work shift
     */
    protected static PredicateIntf getNotDefaultWorkshiftPredicate() {
        // A null work state is excluded explicitly rather than left to the not-equal test.
        return PredicateFactoryBase.conjunction()
                .add(PredicateFactory.isNotNull(MovesCompoundField.WI_WQ_SHIFT_WORKSTATE_ENUM))
                .add(PredicateFactory.ne(MovesCompoundField.WI_WQ_SHIFT_WORKSTATE_ENUM, WsWorkStateEnum.ISSPECIALDEFAULT));
    }

    /**
     * @return a {@link PredicateIntf} that evaluates to true if the work instruction's work queue is active
     */
    protected static PredicateIntf getActiveWiWqPredicate() {
        return PredicateFactory.eq(MovesCompoundField.WI_WQ_IS_BLUE, Boolean.TRUE);
    }

    /**
     * @return a {@link PredicateIntf} that evaluates to true if the work queue is active
     */
    protected static PredicateIntf getActiveWqPredicate() {
        return PredicateFactory.eq(MovesField.WQ_IS_BLUE, Boolean.TRUE);
    }

    /**
     * Exclude work instruction if suspendState is set to - Bypass or SystemBypass
     * @return predicate for skipping the suspended work instructions
     */
    protected static PredicateIntf getSuspendStatePredicateForActiveWi() {
        return PredicateFactoryBase.not(PredicateFactory.in(
                MovesField.WI_SUSPEND_STATE,
                Arrays.asList(WiSuspendStateEnum.BYPASS, WiSuspendStateEnum.SYSTEM_BYPASS)));
    }
}
