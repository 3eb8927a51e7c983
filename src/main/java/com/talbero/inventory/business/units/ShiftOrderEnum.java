package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.security.apiobj.SecuritySessionID;
import com.talbero.security.authentication.context.ISecurityContext;
import com.talbero.security.authentication.context.ISecurityContextManager;

import java.util.Date;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 *
 * Three methods of this class will be implemented by each enum.
 Main functionality of this enum is to support "Shift / Add Vessel Visit" to perform.
 When User wants to shift a Vessel Visit before / after another, there's a need to keep validations in mind and
 schedule a background job, in order to achieve desired functionality.
 So in continuation, when before is selected , following conditions needs to be validated.
 * 1. where PrevCv.Cvd.ETA>=ETA or PrevCv.Cvd.ETD>=ETD, then warning message.
 * 2. where current Cv.Cvd.ETA<=ETA or current Cv.Cvd.ETD<=ETD, then set it to warning message.
 When after is selected, following conditions needs to be validated.
 * 1. NextCv.Cvd.Eta<=Eta or NextCv.Cvd.ETD<=ETD then warning message
 * 2. CurrentCv.Cvd.ETA>=ETA or CurrentCv.Cvd.ETD>=ETD then warning.
 * The checks against the next/prev visit are performed only while that visit exists.
 */
public enum ShiftOrderEnum {

    /**
     * Before places the visit ahead of the target. Both shift and add share the same background
     * job and differ only in the insert-order string passed.
     */
    BEFORE {
        /**
         * This method perform specific operation for "Before" enum.
         * @param inSelectedCv
         * @param inTargetCv
         * @return
         * @throws BizViolation
         */
        @Override
        String shift(CarrierVisit inSelectedCv, CarrierVisit inTargetCv) throws BizViolation {
            // Shift moves an existing visit, so the job gets SHIFT_BEFORE. Add passes ADD_BEFORE
            // for a new visit.
            return addCvInBackground(inSelectedCv, SHIFT_BEFORE, inTargetCv);
        }

        /**
         * This method calls addCvInBackground Method to perform further operation.
         * @param inNewCv
         * @param inTargetCv
         * @return
         * @throws BizViolation
         */
        @Override
        String add(CarrierVisit inNewCv, CarrierVisit inTargetCv) throws BizViolation {
            return addCvInBackground(inNewCv, ADD_BEFORE, inTargetCv);
        }

        /**
         * This method fetched previous cv and its cvd object.
         * Then it will validate previous and new object's ETA/ETD.
         * Generates warning if needed.
         * @param inCarrierVisit
         * @param inCurrentvesselvisitdetail
         * @param inEta
         * @param inEtd
         */
        @Override
        void validateEtaAndEtd(CarrierVisit inCarrierVisit, VisitDetails inCurrentvesselvisitdetail, Date inEta, Date inEtd) {
            // Null when there is no previous visit; the previous-visit check is then skipped.
            CarrierVisit prevCarrierVisit = inCarrierVisit.findPreviousCv();
            VisitDetails prevVesselVisitDetails = prevCarrierVisit != null ? prevCarrierVisit.getCvCvd() : null;
            // ETA and ETD are checked separately, so each can add its own warning.
            verifyETAORETDBefore(prevVesselVisitDetails, inCurrentvesselvisitdetail, inEta,
                    InventoryPropertyKeys.SHIFT_VISIT_NEW_ETA_OVERLAPS_WITH_EXISTING_VISITS, true);
            verifyETAORETDBefore(prevVesselVisitDetails, inCurrentvesselvisitdetail, inEtd,
                    InventoryPropertyKeys.SHIFT_VISIT_NEW_ETD_OVERLAPS_WITH_EXISTING_VISITS, false);
        }
    },

    /**
     * After places the visit behind the target, using SHIFT_AFTER or ADD_AFTER.
     */
    AFTER {
        /**
         * This method perform specific operation for "After" enum.
         * @param inSelectedCv
         * @param inTargetCv
         * @return
         * @throws BizViolation
         */
        @Override
        String shift(CarrierVisit inSelectedCv, CarrierVisit inTargetCv) throws BizViolation {
            return addCvInBackground(inSelectedCv, SHIFT_AFTER, inTargetCv);
        }

        /**
         * This method calls addCvInBackground Method to perform further operation.
         * @param inNewCv
         * @param inTargetCv
         * @return
         * @throws BizViolation
         */
        @Override
        String add(CarrierVisit inNewCv, CarrierVisit inTargetCv) throws BizViolation {
            return addCvInBackground(inNewCv, ADD_AFTER, inTargetCv);
        }

        /**
         * This method fetched the next cv and its cvd object.
         * Then it will validate next and new object's ETA/ETD.
         * Generates warning if needed.
         * @param inCarrierVisit
         * @param inCurrentVesselVisitDetail
         * @param inEta
         * @param inEtd
         */
        @Override
        void validateEtaAndEtd(CarrierVisit inCarrierVisit, VisitDetails inCurrentVesselVisitDetail, Date inEta, Date inEtd) {
            // Null when there is no next visit; only the current-visit check runs then.
            CarrierVisit nextCarrierVisit = inCarrierVisit.getCvNextCv();
            VisitDetails nextVesselVisitDetails = nextCarrierVisit != null ? nextCarrierVisit.getCvCvd() : null;
            // Here the first argument is the current visit and the second is the next one, which
            // may be null.
            verifyETAORETDAfter(inCurrentVesselVisitDetail, nextVesselVisitDetails, inEta,
                    InventoryPropertyKeys.SHIFT_VISIT_NEW_ETA_OVERLAPS_WITH_EXISTING_VISITS, true);
            verifyETAORETDAfter(inCurrentVesselVisitDetail, nextVesselVisitDetails, inEtd,
                    InventoryPropertyKeys.SHIFT_VISIT_NEW_ETD_OVERLAPS_WITH_EXISTING_VISITS, false);
        }
    };

    /**
     * This method is to validate the New object ETA and Previous Vessel Visits ETA\ETD.
     * @param inPrevVisit
     * @param inCurrentVisit
     * @param inEt
     * @param inLabel
     * @param inIsETA
     */
    private static void verifyETAORETDBefore(VisitDetails inPrevVisit, VisitDetails inCurrentVisit, Date inEt, PropertyKey inLabel, boolean inIsETA) {
        // Warnings are chained through bv, so both conditions can report together in one message.
        BizViolation bv = null;
        // The previous visit's date at or after the new date counts as an overlap, including equal
        // timestamps.
        if (inPrevVisit != null && validateIfDate1AfterOrEqualDate2(getDate(inPrevVisit, inIsETA), inEt)) {
            bv = BizWarning.create(inLabel, bv, inPrevVisit.getCvdCv().getCvId(), inPrevVisit.getCvdCv().getCvFacility().getId());
        }
        // inCurrentVisit is not null-checked here, so callers must always pass it.
        if (validateIfDate1AfterOrEqualDate2(inEt, (getDate(inCurrentVisit, inIsETA)))) {
            bv = BizWarning.create(inLabel, bv, inCurrentVisit.getCvdCv().getCvId(), inCurrentVisit.getCvdCv().getCvFacility().getId());
        }
        // Warnings are only reported when a message collector is bound. Otherwise they are dropped
        // and nothing is thrown.
        MessageCollector msgCollector = TransactionParms.getBoundParms().getMessageCollector();
        if (bv != null && msgCollector != null) {
            msgCollector.appendMessage(bv);
        }
    }

    /**
     * This method validates New and Next Vessel Visit ETA\ETD
     * @param inPrevVisit
     * @param inCurrentVisit
     * @param inEt
     * @param inLabel
     * @param inIsETA
     */
    private static void verifyETAORETDAfter(VisitDetails inPrevVisit, VisitDetails inCurrentVisit, Date inEt, PropertyKey inLabel, boolean inIsETA) {
        BizViolation bv = null;
        // inPrevVisit is dereferenced without a null check. Only the second visit may be null.
        if (validateIfDate1AfterOrEqualDate2(getDate(inPrevVisit, inIsETA), inEt)) {
            bv = BizWarning.create(inLabel, bv, inPrevVisit.getCvdCv().getCvId(), inPrevVisit.getCvdCv().getCvFacility().getId());
        }
        // The new date at or after the next visit's date is an overlap. For example, a new ETA of
        // 10:00 against a next ETA of 10:00 warns.
        if (inCurrentVisit != null && validateIfDate1AfterOrEqualDate2(inEt, (getDate(inCurrentVisit, inIsETA)))) {
            bv = BizWarning.create(inLabel, bv, inCurrentVisit.getCvdCv().getCvId(), inCurrentVisit.getCvdCv().getCvFacility().getId());
        }
        MessageCollector msgCollector = TransactionParms.getBoundParms().getMessageCollector();
        if (bv != null && msgCollector != null) {
            msgCollector.appendMessage(bv);
        }
    }

    /**
     * inIsETA selects ETA when true and ETD when false. The same flag is used for both visits, so
     * ETA is compared only with ETA.
     */
    private static Date getDate(VisitDetails inVesselVisitDetails, boolean inIsETA) {
        return inIsETA ? inVesselVisitDetails.getCvdETA() : inVesselVisitDetails.getCvdETD();
    }

    /**
     * Returns false when either date is null, so a missing ETA or ETD never produces a warning.
     */
    private static boolean validateIfDate1AfterOrEqualDate2(Date inDate1, Date inDate2) {
        if (inDate1 == null) return false;
        if (inDate2 == null) return false;
        boolean dateSame = inDate1.compareTo(inDate2) == 0;
        boolean dateAfter = inDate1.after(inDate2);
        return dateSame || dateAfter;
    }

    /**
     * Queues the insert as a Quartz job and returns its name. The rotation itself is changed by
     * MultiFacilityUnitPropagationJob, not here.
     */
    String addCvInBackground(@NotNull CarrierVisit inNewCv, String inCvInsertOrder, CarrierVisit inTargetCv) throws BizViolation {
        LOGGER.info("Adding Cv to port rotation in background: New Cv " + inNewCv);
        // The name is vehicle name plus complex id. Only one job per vessel name and complex can
        // be pending, and a second request fails below.
        String jobName = inNewCv.getCarrierVehicleName() + "_" + inNewCv.getCvFacility().getFcyComplex().getId();
        boolean isScheduled = QuartzHelper.isJobScheduled(jobName);
        if (isScheduled) {
            throw BizViolation.create(InventoryPropertyKeys.ERROR_RUNNING_BACKGROUND_JOB, null, inNewCv.getCarrierVehicleName());
        }
        QuartzJobDetail qj = new QuartzJobDetail(jobName, MultiFacilityUnitPropagationJob.class);
        // The user and security contexts are passed as job parameters because the job does not run
        // on the caller's thread.
        UserContext uc = ContextHelper.getThreadUserContext();
        qj.setJobParm("QuartzUserContext", uc);
        qj.setJobParm(NEW_CV_KEY, inNewCv.getCvGkey());
        qj.setJobParm(TARGET_CV_KEY, inTargetCv.getCvGkey());
        qj.setJobParm(CV_INSERT_ORDER, inCvInsertOrder);
        ISecurityContextManager securityContextManager = (ISecurityContextManager) PortalApplicationContext.getBean("securityContextManager");
        SecuritySessionID sid = uc.getSecuritySessionId();
        // With no session id, a BizFailure is thrown before fire(), so no job starts.
        if (sid == null) {
            throw BizFailure.create(InventoryPropertyKeys.NO_SECURITY_CONTEXT, null);
        }
        ISecurityContext securityContext = securityContextManager.getSecureContext(sid);
        qj.setJobParm("SECURITY_CONTEXT", securityContext);
        qj.fire();
        return jobName;
    }

    /**
     * Keys for the parameters set in addCvInBackground.
     */
    private static final String TARGET_CV_KEY = "TARGET_CV_KEY";

    private static final String NEW_CV_KEY = "NEW_CV_KEY";

    private static final String CV_INSERT_ORDER = "CV_INSERT_ORDER";

    /**
     * Values passed under CV_INSERT_ORDER: add or shift, combined with before or after.
     */
    private static final String ADD_BEFORE = "ADD_BEFORE";

    private static final String ADD_AFTER = "ADD_AFTER";

    private static final String SHIFT_BEFORE = "SHIFT_BEFORE";

    private static final String SHIFT_AFTER = "SHIFT_AFTER";

    private static final Logger LOGGER = Logger.getLogger(ShiftOrderEnum.class);

    /**
     * method to shift existing vessel visit.
     *
     * @param inSelectedCv the cv starts
     * @param inTargetCv   the target cv
     * @return
     * @throws BizViolation
     */
    abstract String shift(CarrierVisit inSelectedCv, CarrierVisit inTargetCv) throws BizViolation;

    /**
     * method to add new vessel visit.
     *
     * @param inNewCv    the cv starts
     * @param inTargetCv the target cv
     * @return
     * @throws BizViolation
     */
    abstract String add(CarrierVisit inNewCv, CarrierVisit inTargetCv) throws BizViolation;

    /**
     * Each constant compares the new ETA and ETD against its own neighbour: the previous visit for
     * BEFORE and the next visit for AFTER.
     */
    abstract void validateEtaAndEtd(CarrierVisit inCarrierVisit, VisitDetails inCurrentvesselvisitdetail, Date inEta, Date inEtd);
}
