/*
 * Builds DomainQuery objects over "WorkInstruction" by chaining predicates and orderings onto
 * QueryUtils.createDomainQuery. getPowMonitorJobStatusTypeQuery turns a monitor status and a
 * point-of-work key into one of eight private builders. Each builder filters on WI_WQ_SHIFT_POW.
 * The four PM builders plus the parallel-buffer one start from getBaseWiQuery, which drops
 * completed stages, and then match the ITV job step state against a fixed array or a single state.
 * The remaining-work queries pair the VeslLoad and VeslDisch move kinds with allowed stages. The
 * active variants add the blue work-queue flag, and the to-go query reuses the QC remaining query.
 */
package com.talbero.inventory.portal;

import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.PowMonitorJobStatusTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds work instruction queries for the point of work monitor and the remaining quay crane work.
 */
public class WorkFinderQueryProvider implements IWorkFinderQueryProvider {


    @Override
    @Nullable
    public DomainQuery getPowMonitorJobStatusTypeQuery(@NotNull PowMonitorJobStatusTypeEnum inJobStatusTypeEnum, @NotNull Serializable inPowGkey) {
        // The key must be a Long; any other Serializable makes this cast throw ClassCastException
        // before a query is built.
        Long powGkey = (Long) inPowGkey;
        if (PowMonitorJobStatusTypeEnum.COMPLETED == inJobStatusTypeEnum) {
            return getPointofworkJobsCompleteQuery(powGkey);
        }

        if (PowMonitorJobStatusTypeEnum.TO_GO == inJobStatusTypeEnum) {
            return getPointofworkJobsToGoQuery(powGkey);
        }

        if (PowMonitorJobStatusTypeEnum.HANDLED_BY_CRANE == inJobStatusTypeEnum) {
            return getPointofworkJobsHandledByCraneQuery(powGkey);
        }

        if (PowMonitorJobStatusTypeEnum.PM_TO_CRANE == inJobStatusTypeEnum) {
            return getPointofworkItvJobsToQcQuery(powGkey);
        }

        if (PowMonitorJobStatusTypeEnum.PM_AT_CRANE == inJobStatusTypeEnum) {
            return getPointofworkItvJobsAtQcQuery(powGkey);
        }

        // The parallel buffer status maps to one job step state instead of an array; see
        // getPointofworkItvJobsAtPbQuery.
        if (PowMonitorJobStatusTypeEnum.AT_PARALLEL_BUFFER == inJobStatusTypeEnum) {
            return getPointofworkItvJobsAtPbQuery(powGkey);
        }

        if (PowMonitorJobStatusTypeEnum.PM_TO_YARD_DESTINATION == inJobStatusTypeEnum) {
            return getPointofworkItvJobsToYardQuery(powGkey);
        }

        if (PowMonitorJobStatusTypeEnum.PM_AT_YARD_DESTINATION == inJobStatusTypeEnum) {
            return getPointofworkItvJobsAtYardQuery(powGkey);
        }

        LOGGER.error("getPowMonitorJobStatusTypeQuery: Could not find query for " + inJobStatusTypeEnum);
        return null;
    }

    /**
     * Keeps load instructions in any of five stages, PLANNED through PUT_UNDERWAY, and discharge
     * instructions in PLANNED or FETCH_UNDERWAY. A VeslLoad at CARRY_COMPLETE matches, while a
     * VeslDisch at CARRY_READY does not. No point-of-work filter is applied here;
     * getPointofworkJobsToGoQuery adds one.
     */
    @Override
    public DomainQuery getRemainingWisQueryForQc() {

        return QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(
                        PredicateFactoryBase.disjunction()
                                .add(PredicateFactoryBase.conjunction()
                                        .add(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad))
                                        .add(PredicateFactoryBase.disjunction()
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_READY))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_UNDERWAY))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_COMPLETE))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PUT_UNDERWAY))))
                                .add(PredicateFactoryBase.conjunction()
                                        .add(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch))
                                        .add(PredicateFactoryBase.disjunction()
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.FETCH_UNDERWAY)))));
    }

    @Override
    public DomainQuery getActiveRemainingWisQueryForQc() {
        // Takes the QC remaining query and adds a predicate that WI_WQ_IS_BLUE is TRUE alongside
        // the stage filter.
        return getRemainingWisQueryForQc().addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_IS_BLUE, Boolean.TRUE));
    }

    @Override
    public DomainQuery getActiveRemainingWisQueryForAht() {
        // The disjunction is written out again here instead of reusing getRemainingWisQueryForQc.
        // It differs only in that discharge also accepts CARRY_READY, so a VeslDisch at
        // CARRY_READY matches here but not in the QC queries. Editing either stage list leaves the
        // other unchanged.
        return QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_IS_BLUE, Boolean.TRUE))
                .addDqPredicate(
                        PredicateFactoryBase.disjunction()
                                .add(PredicateFactoryBase.conjunction()
                                        .add(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad))
                                        .add(PredicateFactoryBase.disjunction()
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_READY))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_UNDERWAY))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_COMPLETE))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PUT_UNDERWAY))))
                                .add(PredicateFactoryBase.conjunction()
                                        .add(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch))
                                        .add(PredicateFactoryBase.disjunction()
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.FETCH_UNDERWAY))
                                                .add(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_READY)))));
    }

    /**
     * Gets the query for all COMPLETED jobs
     */
    @SuppressWarnings("rawtypes")
    private static DomainQuery getPointofworkJobsCompleteQuery(Long inPointOfWorkGkey) {
        // Only stage COMPLETE matches, so CARRY_COMPLETE and PUT_COMPLETE instructions are not
        // listed. Rows come newest first, by descending MVHS_TIME_PUT.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW, inPointOfWorkGkey))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE)) //note the Move Stage.
                .addDqOrdering(Ordering.desc(MovesField.MVHS_TIME_PUT));

        return dq;
    }

    /**
     * Gets the query for all TO GO jobs
     */
    @SuppressWarnings("rawtypes")
    private DomainQuery getPointofworkJobsToGoQuery(Long inPointOfWorkGkey) {
        // This builder is not static because it calls the instance method
        // getRemainingWisQueryForQc. It adds no blue-queue filter. Ordering is by work-queue
        // order, then by WI_SEQUENCE within equal queue order.
        return getRemainingWisQueryForQc()
                .addDqPredicate((PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW, inPointOfWorkGkey)))
                .addDqOrderings(new Ordering[]{Ordering.asc(MovesCompoundField.WI_WQ_ORDER), Ordering.asc(MovesField.WI_SEQUENCE)});
    }

    /**
     * Gets the query for all jobs handled by crane
     */
    @SuppressWarnings("rawtypes")
    private static DomainQuery getPointofworkJobsHandledByCraneQuery(Long inPointOfWorkGkey) {
        // Matches PUT_UNDERWAY or FETCH_UNDERWAY for any move kind. A load at PUT_UNDERWAY or a
        // discharge at FETCH_UNDERWAY therefore appears both here and in the to-go list for the
        // same point of work.
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW,
                        inPointOfWorkGkey))
                .addDqPredicate(PredicateFactory.in(MovesField.WI_MOVE_STAGE, new WiMoveStageEnum[]{WiMoveStageEnum.PUT_UNDERWAY,
                        WiMoveStageEnum.FETCH_UNDERWAY})) //note the Move Stage.
                .addDqOrderings(new Ordering[]{Ordering.asc(MovesCompoundField.WI_WQ_ORDER),
                        Ordering.asc(MovesField.WI_SEQUENCE)});

        return dq;
    }

    /**
     * Gets the query for all ITV jobs PM_TO_CRANE.
     */
    @SuppressWarnings("rawtypes")
    private static DomainQuery getPointofworkItvJobsToQcQuery(Long inPointOfWorkGkey) {
        // Starts from getBaseWiQuery, so an instruction whose stage is CARRY_COMPLETE is left out
        // even if its ITV state is in PM_TO_CRANE_JOB_STEP_VALUES.
        DomainQuery dq = getBaseWiQuery()
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW, inPointOfWorkGkey))
                .addDqPredicate(PredicateFactory.in(MovesCompoundField.WI_ITV_JOB_STEP_STATE, PM_TO_CRANE_JOB_STEP_VALUES))
                .addDqOrderings(new Ordering[]{Ordering.asc(MovesCompoundField.WI_WQ_ORDER), Ordering.asc(MovesField.WI_SEQUENCE)});
        return dq;
    }

    /**
     * Gets the query for all ITV jobs PM_AT_CRANE.
     */
    @SuppressWarnings("rawtypes")
    private static DomainQuery getPointofworkItvJobsAtQcQuery(Long inPointOfWorkGkey) {
        // Same shape as the PM-to-crane query, matching the fourteen states in
        // PM_AT_CRANE_JOB_STEP_VALUES.
        DomainQuery dq = getBaseWiQuery()
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW, inPointOfWorkGkey))
                .addDqPredicate(PredicateFactory.in(MovesCompoundField.WI_ITV_JOB_STEP_STATE, PM_AT_CRANE_JOB_STEP_VALUES))
                .addDqOrderings(new Ordering[]{Ordering.asc(MovesCompoundField.WI_WQ_ORDER), Ordering.asc(MovesField.WI_SEQUENCE)});
        return dq;
    }

    /**
     * Gets the query for all ITV jobs PM_TO_YARD_DESTINATION.
     */
    @SuppressWarnings("rawtypes")
    private static DomainQuery getPointofworkItvJobsToYardQuery(Long inPointOfWorkGkey) {
        // Same shape again, matching the eight states in PM_TO_YARD_JOB_STEP_VALUES.
        DomainQuery dq = getBaseWiQuery()
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW, inPointOfWorkGkey))
                .addDqPredicate(PredicateFactory.in(MovesCompoundField.WI_ITV_JOB_STEP_STATE, PM_TO_YARD_JOB_STEP_VALUES))
                .addDqOrderings(new Ordering[]{Ordering.asc(MovesCompoundField.WI_WQ_ORDER), Ordering.asc(MovesField.WI_SEQUENCE)});
        return dq;
    }

    /**
     * Gets the query for all ITV jobs PM_AT_YARD_DESTINATION.
     */
    @SuppressWarnings("rawtypes")
    private static DomainQuery getPointofworkItvJobsAtYardQuery(Long inPointOfWorkGkey) {
        // Same shape again, matching the thirteen states in PM_AT_YARD_JOB_STEP_VALUES.
        DomainQuery dq = getBaseWiQuery()
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW, inPointOfWorkGkey))
                .addDqPredicate(PredicateFactory.in(MovesCompoundField.WI_ITV_JOB_STEP_STATE, PM_AT_YARD_JOB_STEP_VALUES))
                .addDqOrderings(new Ordering[]{Ordering.asc(MovesCompoundField.WI_WQ_ORDER), Ordering.asc(MovesField.WI_SEQUENCE)});
        return dq;
    }

    /**
     * Gets the query for all ITV jobs AT_PARALLEL_BUFFER.
     */
    @SuppressWarnings("rawtypes")
    private static DomainQuery getPointofworkItvJobsAtPbQuery(Long inPointOfWorkGkey) {
        // Uses eq on ATPARALLELBUFFER. None of the four state arrays contains that state, so these
        // jobs never fall into the other ITV lists.
        DomainQuery dq = getBaseWiQuery()
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_WQ_SHIFT_POW, inPointOfWorkGkey))
                .addDqPredicate(PredicateFactory.eq(MovesCompoundField.WI_ITV_JOB_STEP_STATE, CheJobStepStateEnum.ATPARALLELBUFFER))
                .addDqOrderings(new Ordering[]{Ordering.asc(MovesCompoundField.WI_WQ_ORDER), Ordering.asc(MovesField.WI_SEQUENCE)});
        return dq;
    }

    /**
     * The shared base for the five ITV queries. It keeps every stage except COMPLETE,
     * CARRY_COMPLETE and PUT_COMPLETE. By contrast, getRemainingWisQueryForQc accepts
     * CARRY_COMPLETE for loads.
     */
    private static DomainQuery getBaseWiQuery() {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactoryBase.not(PredicateFactory.in(MovesField.WI_MOVE_STAGE, new WiMoveStageEnum[]{WiMoveStageEnum.COMPLETE, WiMoveStageEnum.CARRY_COMPLETE,
                        WiMoveStageEnum.PUT_COMPLETE}))); //note the Move Stage.

        return dq;
    }

    /**
     * The four state arrays share no entry, so one ITV job step state falls in at most one PM
     * list. This one holds eleven states. The grid states are split between arrays: LADENTOGRID
     * and EMPTYTOGRID are here, while LADENATGRID and EMPTYATGRID sit in
     * PM_AT_YARD_JOB_STEP_VALUES.
     */
    private static final CheJobStepStateEnum[] PM_TO_CRANE_JOB_STEP_VALUES = {
            CheJobStepStateEnum.LADENTOSHIP, CheJobStepStateEnum.LADENTORAIL, CheJobStepStateEnum.LADENTOGRID,
            CheJobStepStateEnum.EMPTYTOGRID, CheJobStepStateEnum.EMPTYTOSHIP, CheJobStepStateEnum.EMPTYTORAIL,
            CheJobStepStateEnum.TOSHIPTODROPCNTR, CheJobStepStateEnum.TOSHIPTOCOLLECTCNTR,
            CheJobStepStateEnum.TORAILTODROPCNTR, CheJobStepStateEnum.TORAILTOCOLLECTCNTR,
            CheJobStepStateEnum.LADENTWINTOSHIP
    };
    /**
     * Fourteen states, including the buffer-heap and in-ship-buffer entry and exit states.
     */
    private static final CheJobStepStateEnum[] PM_AT_CRANE_JOB_STEP_VALUES = {
            CheJobStepStateEnum.LADENATSHIP, CheJobStepStateEnum.EMPTYATSHIP, CheJobStepStateEnum.LADENTWINATSHIP,
            CheJobStepStateEnum.ATSHIPTODROPCNTR, CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR,
            CheJobStepStateEnum.LADENATRAIL, CheJobStepStateEnum.EMPTYATRAIL, CheJobStepStateEnum.ATRAILTODROPCNTR,
            CheJobStepStateEnum.ATRAILTOCOLLECTCNTR, CheJobStepStateEnum.EMPTYATBUFFERHEAP,
            CheJobStepStateEnum.LADENINSHIPBUFFERENTRY, CheJobStepStateEnum.EMPTYINSHIPBUFFERENTRY,
            CheJobStepStateEnum.LADENINSHIPBUFFEREXIT, CheJobStepStateEnum.EMPTYINSHIPBUFFEREXIT
    };
    /**
     * Eight states, including the chassis pull and park states.
     */
    private static final CheJobStepStateEnum[] PM_TO_YARD_JOB_STEP_VALUES = {
            CheJobStepStateEnum.LADENTOROW, CheJobStepStateEnum.EMPTYTOROW, CheJobStepStateEnum.LADENTWINTOROW,
            CheJobStepStateEnum.FETCH2NDTWINTOROW, CheJobStepStateEnum.TOROWTODROPCNTR,
            CheJobStepStateEnum.TOROWTOCOLLECTCNTR, CheJobStepStateEnum.TOPULLCHASSIS, CheJobStepStateEnum.TOPARKCHASSIS
    };
    /**
     * Thirteen states covering arrival at grid or row and moves within a row.
     */
    private static final CheJobStepStateEnum[] PM_AT_YARD_JOB_STEP_VALUES = {
            CheJobStepStateEnum.LADENATGRID, CheJobStepStateEnum.LADENATROW, CheJobStepStateEnum.EMPTYATGRID,
            CheJobStepStateEnum.EMPTYATROW, CheJobStepStateEnum.LADENTWINATROW, CheJobStepStateEnum.FETCH2NDTWINATROW,
            CheJobStepStateEnum.ATROWTODROPCNTR, CheJobStepStateEnum.ATROWTOCOLLECTCNTR,
            CheJobStepStateEnum.EMPTYINROWTOCONTAINERPOSITION, CheJobStepStateEnum.LADENINROWTOCARRYCHE,
            CheJobStepStateEnum.EMPTYINROWTOCARRYCHE, CheJobStepStateEnum.LADENINROWTOCONTAINERPLANPOSITION,
            CheJobStepStateEnum.SHIFTINROW
    };
    /**
     * Used only by the error path in getPowMonitorJobStatusTypeQuery when no query matches the
     * status.
     */
    private static final Logger LOGGER = Logger.getLogger(WorkFinderQueryProvider.class);
}
