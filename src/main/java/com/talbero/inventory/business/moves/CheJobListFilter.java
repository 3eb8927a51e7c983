package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.WaStatusEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryConfig;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Used to filter the work instruction objects.
 *
 */
public final class CheJobListFilter implements IJobListFilter {

    /**
     * Adds the work instructions for the particular CHE to the job list
     *
     * @param inUserContext
     * @param inJobListData - jobListData contains the CHE holder, the list of workInstructions and the requireMark flag for filtering
     */
    public void cheJobListFilter(@NotNull final UserContext inUserContext, @NotNull final Map inJobListData) {
        // inJobListData must hold CHE_HOLDER, JOB_LIST as a LinkedList, and a non-null
        // REQUIRE_MARK. A missing flag throws NullPointerException when it is unboxed. Other list
        // types throw ClassCastException. Accepted work instructions are appended to JOB_LIST in
        // place.
        Map cheHolder = (Map) inJobListData.get("CHE_HOLDER");
        List<WorkInstruction> jobListData = (LinkedList) inJobListData.get("JOB_LIST");
        boolean isRequireMark = (Boolean) inJobListData.get("REQUIRE_MARK");
        Serializable yardGkey = inUserContext.getScopeCoordinate().getScopeLevelCoord(ArgoScope.YARD.intValue());
        IWorkFinder workFinder = (IWorkFinder) Roastery.getBean("workFinder");
        //Return workList for the Crane
        List<WorkInstruction> preFilterWI = workFinder.findWIsforCrane(cheHolder, yardGkey, inJobListData);
        // If there are no work assigned to the CHE In Empty queue, then we should return here.
        if (preFilterWI == null || preFilterWI.isEmpty()) {
            // JOB_LIST is left exactly as the caller passed it.
            return;
        }
        for (WorkInstruction workInstruction : preFilterWI) {
            WiMoveStageEnum moveStage = workInstruction.getWiMoveStage();

            // This is the thread's context, not inUserContext. When it is null, the completed-job
            // shortcut is skipped and COMPLETE instructions go through the filters below like any
            // other.
            UserContext userContext = ContextHelper.getThreadUserContext();
            if (userContext != null) {
                // check if complete jobs require to be shown in job list
	            int intervalCompletedJobs = (int) InventoryConfig.DISPLAY_COMPLETED_JOBS_AT_WORK_LIST_INTERVAL.getValue(userContext);
                // With a positive interval, completed instructions bypass every later filter. With
                // zero or less, a COMPLETE non-rail instruction still passes the move-stage check,
                // because that check rejects only NONE.
                if (intervalCompletedJobs > 0 && WiMoveStageEnum.COMPLETE.equals(moveStage)) {
                    // skip processing the WiMoveStage.COMPLETE
                    jobListData.add(workInstruction);
                    continue;
                }
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Processing %s..." + workInstruction.toString());
            }

            // Filter for whether the container is in dynamic high state.
            // Note that in the typical case, the CHE isn't allowed across an EC state switch,
            // so they are all either HOT or COLD.  But there can be cases where this is called in the middle
            // of such a transition, in which case we might have some HOT and some COLD work in the dynamic zone
            // By not checking here for 'HOTness' we will catch some by looking at getEcStateFetch it and some
            // by looking at getEcStatePut
            if (isRequireMark && !workInstruction.isMarkedForFetch()) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("...rejecting work instruction not marked for fetch %s" + workInstruction.getWiEcStateFetch());
                }
                continue;
            }

            if (isWrongMoveStage(moveStage, workInstruction.getWiMoveKind())) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("...rejecting move stage %s is not appropriate" + moveStage);
                }
                continue;
            }

            Long cheGkey = (Long) cheHolder.get(ArgoField.CHE_GKEY);
            Long cheId = (Long) cheHolder.get(ArgoField.CHE_ID);
            // there can be orphan work assignments, which are active such as, killed carry to move from one yard to other
            // and then circle.
            if (isWiExecutingWA(workInstruction, cheGkey)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("...rejecting work assignment not associated and executed by che " + cheId);
                }
                continue;
            }

            // This branch only logs. A rehandled instruction is added below either way.
            if (workInstruction.getWiIsBeingRehandled() && workInstruction.getWiIntendedCheIndex().equals(cheHolder.get(ArgoField.CHE_ID))) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("...added che has set it aside and it is being rehandled");
                }
            }
            jobListData.add(workInstruction);
        }
    }

    /**
     * Check to see if the move stage is valid for the corresponding move kind.  Only planned WIs can be
     * executed on rail discharges.  While WIs with stage none can be executed with all the other types.
     *
     * @param inMoveStageEnum
     * @param inMoveKindEnum
     */
    private static boolean isWrongMoveStage(@NotNull WiMoveStageEnum inMoveStageEnum, @NotNull WiMoveKindEnum inMoveKindEnum) {

        // Rail discharges accept only PLANNED. For example, RailDisch with NONE is rejected. Every
        // other kind rejects only NONE, so Load with COMPLETE passes.
        if (inMoveKindEnum.equals(WiMoveKindEnum.RailDisch)) {
            return !inMoveStageEnum.equals(WiMoveStageEnum.PLANNED);
        }
        return inMoveStageEnum.equals(WiMoveStageEnum.NONE);
    }

    /**
     * Checks whether the work instruction is part of an active straddle carrier work assignment
     * that is executed by a different CHE.
     */
    private static Boolean isWiExecutingWA(WorkInstruction inWorkInstruction, Long inCheGkey) {
        Boolean isWiExecutingWA = false;
        WorkAssignment theWA = inWorkInstruction.getWiCheWorkAssignment();
        // aborted, completed and rejected WA's are no longer executing
        isWiExecutingWA = theWA != null && !WaStatusEnum.ABORTED.equals(theWA.getWorkassignmentStatusEnum())
                && !WaStatusEnum.COMPLETED.equals(theWA.getWorkassignmentStatusEnum()) &&
                !WaStatusEnum.REJECTED.equals(theWA.getWorkassignmentStatusEnum());
        if (isWiExecutingWA) {

            Che waChe = theWA.getWorkassignmentChe();
            Che assingedChe = Che.hydrate(inCheGkey);
            // Only SC work assignments of another CHE keep the WI out of the job list
            if (waChe == null || !CheKindEnum.SC.equals(waChe.getCheKindEnum())) {
                isWiExecutingWA = false;
            } else if (assingedChe.equals(waChe) || waChe.getCheFullName().equals(inWorkInstruction.getMvhsCarryCheId()) ||
                    (StringUtils.isNotEmpty(waChe.getCheShortName()) && waChe.getCheShortName().equals(inWorkInstruction.getMvhsCarryCheId()))) {
                isWiExecutingWA = false;
            }
        }
        LOGGER.debug("...WorkInstruction: checking if WI is already part of an executing WA for a different che ");
        return isWiExecutingWA;
    }

    private static final Logger LOGGER = Logger.getLogger(CheJobListFilter.class);
}
