/*
 * Reports and changes crane activities for one crane working one vessel visit. Most public methods
 * first find the shift of that vessel visit and crane that contains the current time, then take
 * the first CraneActivity of that shift with a given plan status. Start and stop requests need
 * such a shift, and a start must also finish by the shift end. They are then routed by
 * hcCraneActivityActionsPerformedByN4. On one path the local CraneActivityHandler updates the
 * activity and a Bento message is sent without waiting for a response. On the other path a Bento
 * message goes to the "ecHandler" bean, and the integer "result" field of the reply decides
 * success. Business failures are registered on the caller's MessageCollector, which is returned,
 * while failures to build or read a message are thrown as BizViolation.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CaPlanStatusEnum;
import com.talbero.argo.business.atoms.CaPositioningEnum;
import com.talbero.argo.business.ecn4.Ecn4BentoClient;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.model.craneactivity.CraneActivityHandler;
import com.talbero.argo.business.reference.CraneDelayType;
import com.talbero.argo.business.xps.model.AtomizedEnumXpsConverter;
import com.talbero.argo.business.xps.model.CraneActivity;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.bento.BentoUtils;
import com.talbero.inventory.portal.ICraneActivityFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Crane activity
 */
public class CraneActivityFacade implements ICraneActivityFacade {

    /**
     * Returns every active delay type flagged by CRNDLY_IS_FOR_N4_RDT, in ascending id order, as
     * one ValueHolder per row. Each holds the id, description, default duration and the two stop
     * flags.
     */
    @Override
    public List<ValueHolder> getCraneDelayTypes(@NotNull UserContext inUserContext, @NotNull MessageCollector inOutMessageCollector) {
        List<ValueHolder> craneDelayTypes = new ArrayList<ValueHolder>();
        DomainQuery dq = QueryUtils.createDomainQuery("CraneDelayType")
                .addDqField(ArgoRefField.CRNDLY_ID)
                .addDqField(ArgoRefField.CRNDLY_DESCRIPTION)
                .addDqField(ArgoRefField.CRNDLY_DEFAULT_DURATION)
                .addDqField(ArgoRefField.CRNDLY_IS_STOPPED_BY_NEW_WORK)
                .addDqField(ArgoRefField.CRNDLY_IS_STOPS_AT_END_TIME)
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.CRNDLY_IS_FOR_N4_RDT, Boolean.TRUE))
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.CRNDLY_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                .addDqOrdering(Ordering.asc(ArgoRefField.CRNDLY_ID));
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // Rows are copied in query order, so the ascending id ordering from the query is kept in
        // the returned list.
        for (int i = 0; i < result.getTotalResultCount(); i++)
            craneDelayTypes.add(result.getValueHolder(i));
        return craneDelayTypes;
    }

    /**
     * Builds the text "Current activity is <id>" from the user-defined id of the first
     * CLERK_STARTED activity of the active shift. Returns null when there is no active shift, no
     * started activity, or the activity has no user-defined id.
     */
    @Override
    public String getCurrentActivity(UserContext inUserContext, MessageCollector inCollector,
                                     String inVslVstRef, String inCheName) {
        String activity = null;
        CraneActivity xpeCurrentCraneActivity = getXpeCraneActivityObject(inVslVstRef, inCheName);
        if (xpeCurrentCraneActivity != null) {
            String crndlyActId = xpeCurrentCraneActivity.getCraneactivityUserDefined();
            if (crndlyActId != null) {
                activity = "Current activity is " + crndlyActId;
            }
        }
        return activity;
    }


    /**
     * Deletes the first CLERK_STARTED activity of the active shift and returns true. Returns false
     * when no shift or no started activity is found. Any other started activities of the same
     * shift are left in place.
     */
    @Override
    public Boolean cancelCrnActivity(UserContext inUserContext, MessageCollector inCollector,
                                     String inVslVstRef, String inCheName) {
        CraneActivity xpeCurrentCraneActivity = getXpeCraneActivityObject(inVslVstRef, inCheName);
        if (xpeCurrentCraneActivity != null) {
            HibernateApi.getInstance().delete(xpeCurrentCraneActivity);
            return true;
        }
        return false;
    }

    /**
     * Replaces the remarks of the first CLERK_STARTED activity of the active shift and saves it.
     * Returns false when there is no such activity, and nothing is written in that case.
     */
    @Override
    public Boolean updateDelayRemarks(UserContext inUserContext, MessageCollector inCollector,
                                     String inVslVstRef, String inCheName,String inREMARKS) {
        CraneActivity xpeCurrentCraneActivity = getXpeCraneActivityObject(inVslVstRef, inCheName);
        if (xpeCurrentCraneActivity != null) {
            xpeCurrentCraneActivity.setCraneactivityRemarks(inREMARKS);
            HibernateApi.getInstance().save(xpeCurrentCraneActivity);
            return true;
        }
        return false;
    }

    /**
     * Returns the value object of the current started activity, or null when
     * getXpeCraneActivityObject finds none.
     */
    @Override
    public ValueObject getCurrentActivityVao(UserContext inUserContext, MessageCollector inCollector,
                                            String inVslVstRef, String inCheName) {
        CraneActivity xpeCurrentCraneActivity = getXpeCraneActivityObject(inVslVstRef, inCheName);
        if (xpeCurrentCraneActivity != null) {
            return xpeCurrentCraneActivity.getValueObject();
        }
        return null;
    }

    /**
     * Returns the gkey of the current started activity, or null when getXpeCraneActivityObject
     * finds none.
     */
    @Override
    public Long getCurrentActivityGkey(UserContext inUserContext, MessageCollector inCollector,
                                       String inVslVstRef, String inCheName) {
        CraneActivity xpeCurrentCraneActivity = getXpeCraneActivityObject(inVslVstRef, inCheName);
        if (xpeCurrentCraneActivity != null) {
            return xpeCurrentCraneActivity.getCraneactivityGkey();
        }
        return null;
    }

    /**
     * Shared lookup for the "current" activity, meaning the first CLERK_STARTED activity of the
     * active shift. It returns null when either the shift or the activity is missing.
     */
    @Nullable
    private CraneActivity getXpeCraneActivityObject(String inVslVstRef, String inCheName) {
        WorkShift workShift = findWorkShiftForVslChe(inVslVstRef, inCheName);
        if (workShift != null) {
            return findCraneActivityForCrnShift(workShift, CaPlanStatusEnum.CLERK_STARTED);
        }
        return null;
    }

    /**
     * Describes the first PRE_PLANNED activity of the active shift together with its absolute
     * start time, rendered by Date.toString. Returns null when there is no shift, no planned
     * activity, or no user-defined id.
     */
    @Override
    public String getPlannedActivity(UserContext inUserContext, MessageCollector inCollector,
                                     String inVslVstRef, String inCheName) {
        String activity = null;
        WorkShift workShift = findWorkShiftForVslChe(inVslVstRef, inCheName);
        if (workShift != null) {
            CraneActivity xpeNextPlannedCraneActivity = findCraneActivityForCrnShift(workShift, CaPlanStatusEnum.PRE_PLANNED);
            if (xpeNextPlannedCraneActivity != null) {
                String crndlyActId = xpeNextPlannedCraneActivity.getCraneactivityUserDefined();
                Date startTime = xpeNextPlannedCraneActivity.getCraneactivityAbsoluteStartTime();
                if (crndlyActId != null) {
                    activity = "Next planned activity is " + crndlyActId + " starting at " + startTime.toString();
                }
            }
        }
        return activity;
    }

    /**
     * Converts the numeric status code to a CaPlanStatusEnum through AtomizedEnumXpsConverter,
     * with null as the default when no enum matches. It then delegates to the enum overload.
     */
    @Override
    public String getCurActCrnDlyId(UserContext inUserContext, MessageCollector inCollector,
                                    String inVslVstRef, String inCheName, Long inStatus) {
        return getCurActCrnDlyId(inUserContext, inCollector, inVslVstRef, inCheName,
                (CaPlanStatusEnum) AtomizedEnumXpsConverter.findEnumInstance(inStatus, CaPlanStatusEnum.getEnumList(), null));
    }


    /**
     * Returns the user-defined id of the first activity in the active shift with the given status,
     * or null when no shift or no activity is found.
     */
    @Override
    public String getCurActCrnDlyId(UserContext inUserContext, MessageCollector inCollector,
                                     String inVslVstRef, String inCheName, @NotNull CaPlanStatusEnum inStatus) {
        String crndlyActId = null;
        WorkShift workShift = findWorkShiftForVslChe(inVslVstRef, inCheName);
        if (workShift != null) {
            CraneActivity xpeCurrentCraneActivity = findCraneActivityForCrnShift(workShift, inStatus);
            if (xpeCurrentCraneActivity != null) {
                crndlyActId = xpeCurrentCraneActivity.getCraneactivityUserDefined();
            }
        }
        return crndlyActId;
    }

    /**
     * Numeric-status variant of the gkey lookup. The status code is converted the same way as in
     * the id overload, then the call is delegated.
     */
    @Override
    public Long getCurActCrnDlyGkey(UserContext inUserContext, MessageCollector inCollector,
                                    String inVslVstRef, String inCheName, Long inStatus) {
        return getCurActCrnDlyGkey(inUserContext, inCollector, inVslVstRef, inCheName,
                (CaPlanStatusEnum) AtomizedEnumXpsConverter.findEnumInstance(inStatus, CaPlanStatusEnum.getEnumList(), null));
    }

    /**
     * Returns the gkey of the first activity in the active shift with the given status, or null
     * when no shift or no activity is found.
     */
    @Override
    public Long getCurActCrnDlyGkey(UserContext inUserContext, MessageCollector inCollector,
                                    String inVslVstRef, String inCheName, @NotNull CaPlanStatusEnum inStatus) {
        Long crndlyActGkey = null;
        WorkShift workShift = findWorkShiftForVslChe(inVslVstRef, inCheName);
        if (workShift != null) {
            CraneActivity xpeCurrentCraneActivity = findCraneActivityForCrnShift(workShift, inStatus);
            if (xpeCurrentCraneActivity != null) {
                crndlyActGkey = xpeCurrentCraneActivity.getCraneactivityGkey();
            }
        }
        return crndlyActGkey;
    }

    /**
     * Unlike the single-activity lookups, this collects the user-defined ids of all CLERK_STARTED
     * activities of the active shift. The list is empty when there is no shift, and it can hold
     * nulls for activities that have no user-defined id.
     */
    @Override
    public List<String> getAllStartedActivities(UserContext inUserContext, MessageCollector inCollector,
                                                String inVslVstRef, String inCrnName) {
        List<String> activities = new ArrayList<String>();
        WorkShift workShift = findWorkShiftForVslChe(inVslVstRef, inCrnName);
        if (workShift != null) {
            List<CraneActivity> crnActivities = CraneActivity.findByWorkShiftAndActivityStatus(workShift, CaPlanStatusEnum.CLERK_STARTED);
            if (crnActivities != null){
                for (CraneActivity crnActivity:crnActivities) {
                    activities.add(crnActivity.getCraneactivityUserDefined());
                }
            }
        }
        return activities;
    }


    /**
     * Returns the stored default duration of the delay type. The start methods read this value as
     * minutes. Returns null unless exactly one matching type exists.
     */
    @Override
    @Nullable
    public Long getCrnActDuration(UserContext inUserContext, MessageCollector inCollector, String inNewCrnAct) {
        return getDefaultDuration(inNewCrnAct);
    }

    /**
     * Exposes the active shift for this vessel visit and crane as a value object, or null when no
     * shift covers the current time.
     */
    @Override
    @Nullable
    public ValueHolder findCurrentWorkShiftForVslChe(UserContext inUserContext, MessageCollector inCollector,
                                                           @NotNull String inVslVstRef, @NotNull String inCheName) {
        WorkShift ws = findWorkShiftForVslChe(inVslVstRef, inCheName);
        if (ws == null) {
            return null;
        }
        return ws.getValueObject();
    }

    /**
     * Finds the shift for this vessel visit and crane whose time window contains the current time,
     * or returns null. All shift-based lookups and the start and stop requests in this class go
     * through here.
     */
    @Nullable
    private WorkShift findWorkShiftForVslChe(String inVslVstRef, String inCheName) {
        List<WorkShift> workShifts = WorkShift.findByVesselVisitRefAndChePow(inVslVstRef, inCheName);
        Date now = new Date(TimeUtils.getCurrentTimeMillis());
        for (WorkShift workShift : workShifts) {
            Date endTime = new Date(workShift.getWorkshiftStartTime().getTime()
                    + workShift.getWorkshiftDuration().longValue());
            // A shift counts as active from its start until strictly before its start plus
            // duration, and the first such shift in the finder's order wins. For example, a start
            // of 08:00 with a duration of 28,800,000 ms ends at 16:00, so it is returned at 15:59
            // but not at 16:00.
            if (!now.before(workShift.getWorkshiftStartTime()) && now.before(endTime)) { //found active shift
                return workShift;
            }
        }
        return null;
    }

    /**
     * Returns the first element of the finder's list, so "first" follows whatever order the finder
     * returns. Returns null when the finder returns null or an empty list.
     */
    private CraneActivity findCraneActivityForCrnShift(WorkShift inWorkShift, @NotNull CaPlanStatusEnum inActivityStatus) {
        List<CraneActivity> crAct = CraneActivity.findByWorkShiftAndActivityStatus(inWorkShift, inActivityStatus);
        if (crAct != null && !crAct.isEmpty()) {
            return crAct.get(0);
        }
        return null;
    }

    /**
     * Looks up the delay type's default duration and delegates to the full start. When there is no
     * unique default, the null duration becomes 15 minutes there.
     */
    @Override
    public MessageCollector startCrnActivity(UserContext inUserContext, MessageCollector inCollector, String inNewCrnAct, String inVslVstRef,
                                             String inCrnName, String inRemarks) throws BizViolation {
        Long duration = getDefaultDuration(inNewCrnAct);
        return startCrnActivity(inUserContext, inCollector, inNewCrnAct, inVslVstRef, inCrnName, inRemarks, duration);
    }

    /**
     * Runs the same path as a start, using the caller's duration in minutes. An update is
     * therefore a fresh start request that is checked against the shift end again.
     */
    @Override
     public MessageCollector updateCrnActivityDuration(UserContext inUserContext, MessageCollector inCollector,
                                                       String inCrnAct, String inVslVstRef, String inCrnName,
                                                       Long inDuration, String inRemarks) throws BizViolation {
       return startCrnActivity(inUserContext, inCollector, inCrnAct, inVslVstRef, inCrnName, inRemarks, inDuration);
    }

    /**
     * Needs an active shift and an activity that ends no later than that shift. Violations are
     * registered on the collector rather than thrown, and the same collector is returned.
     */
    @Override
    public MessageCollector startCrnActivity(UserContext inUserContext, MessageCollector inCollector, String inNewCrnAct, String inVslVstRef,
                                             String inCrnName, String inRemarks, Long inDuration) throws BizViolation {
        WorkShift workShift = findWorkShiftForVslChe(inVslVstRef, inCrnName);
        if (workShift == null) {
            inCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.VERIFY_CRANE_SHIFT,
                    null, inVslVstRef, inCrnName));
        } else {
            workShift.getWorkshiftShiftName();

            // Converts minutes to milliseconds. For example, a duration of 30 gives 30 * 60 * 1000
            // = 1,800,000 ms.
            Long durationInMillis;
            if (inDuration == null) {
                //if no default time, default would be 15 minutes
                durationInMillis = 15L * 60L * 1000L;
            } else {
                //Crane Activity Duration is given in minutes
                durationInMillis = inDuration * 60L * 1000L;
            }

            // The activity end is measured from now, while the shift end is the shift start plus
            // its duration in milliseconds.
            Date activityEndTime = new Date(TimeUtils.getCurrentTimeMillis() + durationInMillis);
            Date shiftEndTime = new Date(workShift.getWorkshiftStartTime().getTime()
                    + workShift.getWorkshiftDuration().longValue());
            // An activity ending exactly at the shift end is allowed. For example, with a shift
            // ending at 16:00 and now at 15:50, the 15 minute default ends at 16:05 and is
            // rejected, while 10 minutes ends at 16:00 and is started.
            if (shiftEndTime.before(activityEndTime)) {
                inCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.CRANE_ACTIVITY_OUTSIDE_SHIFT_BOUNDARY,
                        null, inNewCrnAct, inVslVstRef, inCrnName));
            } else {
                performCraneActivityStart(inCollector, inNewCrnAct, inVslVstRef, inCrnName, inRemarks, workShift, durationInMillis);
            }
        }
        return inCollector;
    }


    //get default duration from database
    @Nullable
    private Long getDefaultDuration(String inAct) {
        DomainQuery dq = QueryUtils.createDomainQuery("CraneDelayType")
                .addDqField(ArgoRefField.CRNDLY_DEFAULT_DURATION)
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.CRNDLY_ID, inAct))
                .addDqPredicate(PredicateFactory.eq(ArgoRefField.CRNDLY_IS_FOR_N4_RDT, Boolean.TRUE));
        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        int count = result.getTotalResultCount();
        if (count == 1)
            return (Long) result.getValue(0, 0);
        return null;
    }

    /**
     * Stopping needs only an active shift. No duration or shift-boundary check is made here.
     */
    @Override
    public MessageCollector stopCrnActivity(UserContext inUserContext, MessageCollector inCollector, String inNewCrnAct,
                                            String inVslVstRef, String inCrnName, String inRemarks) throws BizViolation {
        WorkShift crnshift = findWorkShiftForVslChe(inVslVstRef, inCrnName);
        if (crnshift == null) {
            inCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.VERIFY_CRANE_SHIFT,
                    null, inVslVstRef, inCrnName));
        } else {
            performCraneActivityStop(inCollector, inNewCrnAct, inVslVstRef, inCrnName, inRemarks, crnshift);
        }
        return inCollector;
    }

    //Depending on which system (n4 or xps) controlling the crane duration, this code will route to the appropriate handling
    protected void performCraneActivityStart(@NotNull MessageCollector inCollector, @NotNull String inActivityId, @NotNull String inVesselRef, @NotNull String inCraneName,
                                             @NotNull String inRemarks, @NotNull WorkShift inShift, @NotNull Long inDurationMillis) throws BizViolation {
        // The local path hands the duration in milliseconds to CraneActivityHandler. The remote
        // path sends the shift name and the duration in a Bento message.
        if (hcCraneActivityActionsPerformedByN4()) {
            internalUpdateCraneActivity(CraneActivity.CaOperationKind.START,inCollector, inActivityId, inVesselRef, inCraneName, inRemarks, inShift, inDurationMillis);
        } else {
            sendCraneActivityStartBento(inCollector, inActivityId, inVesselRef, inCraneName, inRemarks, inShift.getWorkshiftShiftName(), inDurationMillis);
        }
    }

    //Depending on which system (n4 or xps) controlling the crane duration, this code will route to the appropriate handling
    protected void performCraneActivityStop(@NotNull MessageCollector inCollector, @NotNull String inActivityId, @NotNull String inVesselRef, @NotNull String inCraneName,
                                            @NotNull String inRemarks, @NotNull WorkShift inShift) throws BizViolation {
        if (hcCraneActivityActionsPerformedByN4()) {
            // A stop carries no duration, so 0L is passed to the local handler.
            internalUpdateCraneActivity(CraneActivity.CaOperationKind.STOP,inCollector, inActivityId, inVesselRef, inCraneName, inRemarks, inShift, 0L);
        } else {
            sendCraneActivityStopBento(inCollector, inActivityId, inVesselRef, inCraneName, inRemarks, inShift.getWorkshiftShiftName());
        }
    }

    //============== create BentoMessages Start ================//
    @Nullable
    protected Message createStartNewCrnActivityMsg(String inNewCrnAct, String inShiftName,
                                                   String inVslVstRef, String inCrnName, String inRemarks, Long inDurationInMillis) throws BizViolation {
        // Builds a WorkShift node with event type activityStart, the activity id, shift name,
        // duration in milliseconds, vessel reference, crane and remarks. The message id is set
        // locally here and may be overridden below.
        int messageId = 20010;
        BentoNode newActivity = new BentoNode(WORK_SHIFT);
        newActivity.addString(EVENT_TYPE, ACTIVITY_START);
        newActivity.addString(ACTIVITY_ID, inNewCrnAct);
        newActivity.addString(SHIFT_REF, inShiftName);
        newActivity.addDuration(DURATION, inDurationInMillis);
        newActivity.addString(VESSEL_REF, inVslVstRef);
        newActivity.addString(POW, inCrnName);
        // A null remark is replaced by an empty string, so the remarks field is always written to
        // the node.
        if (inRemarks == null) inRemarks = "";
        newActivity.addString(REMARKS, inRemarks);

        if (inRemarks != null && inRemarks.startsWith(_test_remark)) {
            // remarks starting with the test marker send the message with an invalid message id
            messageId = Integer.MIN_VALUE;
        }

        Message msg = null;
        try {
            // constructMessage throws only XPS_TPC_ERROR, and this rethrows it as a new
            // XPS_TPC_ERROR violation.
            msg = constructMessage(newActivity, messageId);
        } catch (BizViolation inBizViolation) {
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }
        return msg;
    }

    /**
     * Builds the stop counterpart of the start message: the same node name and message id, event
     * type activityStop, and no duration field. The test-marker check is not applied here.
     */
    protected Message createStopCurrentCrnActivityMsg(String inNewCrnAct, String inShiftName,
                                                      String inVslVstRef, String inCrnName, String inRemarks) throws BizViolation {
        int messageId = 20010;
        BentoNode newActivity = new BentoNode(WORK_SHIFT);
        newActivity.addString(EVENT_TYPE, ACTIVITY_STOP);
        newActivity.addString(ACTIVITY_ID, inNewCrnAct);
        newActivity.addString(SHIFT_REF, inShiftName);
        newActivity.addString(VESSEL_REF, inVslVstRef);
        newActivity.addString(POW, inCrnName);
        if (inRemarks == null) inRemarks = "";
        newActivity.addString(REMARKS, inRemarks);

        Message msg = null;
        try {
            msg = constructMessage(newActivity, messageId);
        } catch (BizViolation inBizViolation) {
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }
        return msg;
    }

    /**
     * Serializes the node into a new Message with the given id. Any IOException during writing
     * becomes an XPS_TPC_ERROR violation.
     */
    protected Message constructMessage(BentoNode inNode, int inMsgId) throws BizViolation {
        Message msg = new Message(inMsgId);
        try {
            inNode.writeToStream(msg);
        } catch (IOException e) {
            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }
        return msg;
    }
    //============== create BentoMessages End ================//


    //============== process responses StartActivity Start =================//
    private Map<String, Object> extractCraneActivityBentoResponse(Message inMessage) throws BizViolation {
        // Reads the reply into a map whose "result" entry is the reply's integer result. The entry
        // is -1 when the reply carries no data or no result field, and a null reply throws
        // XPS_TPC_ERROR.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        int result = -1;

        if (inMessage == null) {

            throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
        }

        MemoryStream mStream = inMessage.getData();
        resultMap.put("result", result);
        if (mStream != null) {
            // The data stream is prepared for reading before BentoNode parses the node from the
            // message.
            mStream.prepareToRead();
            BentoNode resultNode = null;
            try {
                resultNode = new BentoNode(inMessage);
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("constructMessage: ID " + inMessage.getMessageID() + ": " + resultNode.writeToBentoTextString());
                }
                result = resultNode.getInteger("result", -1);
                resultMap.put("result", result);
            } catch (IOException e) {
                throw BizViolation.create(ArgoPropertyKeys.XPS_TPC_ERROR, null);
            }
        }
        return resultMap;
    }
    //============== process responses StartActivity End =================//

    @Override
    @Nullable
    public HibernatingEntity getCraneActivityPositioningEntity(@NotNull CraneActivity inCraneActivity) {
        // Resolves the object a crane activity is positioned against, chosen by its positioning
        // enum. FIXED_START looks up a WorkShift by yard entity and pkey. PRE_WI and POST_WI look
        // up a WorkInstruction, and PRE_WQ and POST_WQ a WorkQueue, both by yard primary key and
        // pkey. A missing pkey or any other enum value gives null.
        if (inCraneActivity.getCraneactivityPositioningObjPkey() == null) {
            return null;
        }
        CaPositioningEnum positioningEnum = inCraneActivity.getCraneactivityPositioningEnum();

        if (CaPositioningEnum.FIXED_START.equals(positioningEnum)) {
            return WorkShift.findByPkey(inCraneActivity.getCraneactivityYard(), inCraneActivity.getCraneactivityPositioningObjPkey());
        } else if (CaPositioningEnum.PRE_WI.equals(positioningEnum) ||
                CaPositioningEnum.POST_WI.equals(positioningEnum)) {
            return WorkInstruction.findByPkey(inCraneActivity.getCraneactivityYard().getPrimaryKey(), inCraneActivity.getCraneactivityPositioningObjPkey());
        } else if (CaPositioningEnum.PRE_WQ.equals(positioningEnum) ||
                CaPositioningEnum.POST_WQ.equals(positioningEnum)) {
            return WorkQueue.findByPkey(inCraneActivity.getCraneactivityYard().getPrimaryKey(), inCraneActivity.getCraneactivityPositioningObjPkey());
        } else {
            return null;
        }

    }

    /**
     * Reads the per-instance planned flag, which starts as true.
     */
    public boolean isPlanned() {
        return _isPlanned;
    }

    /**
     * Sets the per-instance planned flag returned by isPlanned.
     */
    public void setPlanned(boolean inPlanned) {
        _isPlanned = inPlanned;
    }

    /**
     * Loads the delay type by gkey and returns its id, or null when the load returns null.
     */
    @Override
    public String getCraneDelayTypeId(UserContext inUserContext, MessageCollector inCollector,
                                      Long inCraneDelayTypeGkey) {
        CraneDelayType craneDelayType = (CraneDelayType) HibernateApi.getInstance().
                load(CraneDelayType.class, inCraneDelayTypeGkey);
        return (craneDelayType != null ? craneDelayType.getCrndlyId() : null);
    }

    /**
     * Decides the start and stop routing. It is read on every call, so a change in the processing
     * setting applies to the next request.
     */
    protected boolean hcCraneActivityActionsPerformedByN4() {
        return BentoUtils.bentoProcessingMechanismCraneActivitySetToN4();
    }

    /**
     * Sends the start request to the "ecHandler" bean for the thread's yard and checks the reply.
     * A result of 0 or more counts as success, while -1, including the default for a missing
     * field, registers CRANE_ACTIVITY_NOT_STARTED.
     */
    public void sendCraneActivityStartBento(@NotNull MessageCollector inCollector, @NotNull String inNewCrnAct,
                                             @NotNull String inVslVstRef, @NotNull String inCrnName, @NotNull String inRemarks,
                                             @NotNull String inShiftName, Long inDurationMillis) throws BizViolation {

        Message startNewActMsg = createStartNewCrnActivityMsg(inNewCrnAct, inShiftName, inVslVstRef, inCrnName, inRemarks, inDurationMillis);
        IEcHandler ec = (IEcHandler) Roastery.getBean("ecHandler");
        Message response = ec.startNewCraneAct(startNewActMsg, getContextYard());
        Map<String, Object> result = extractCraneActivityBentoResponse(response);

        // process expected Integer result from XPS
        Integer xpsResultCode = (Integer) result.get("result");
        // The code is treated as failure when it is null and as success only when it is zero or
        // positive.
        Boolean isSuccess = (xpsResultCode != null ? xpsResultCode >= 0 : false);
        if (!isSuccess) {
            inCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.CRANE_ACTIVITY_NOT_STARTED,
                    null, inNewCrnAct, inVslVstRef, inCrnName));
        }
    }

    /**
     * Stop counterpart of sendCraneActivityStartBento. A negative or missing result registers
     * CRANE_ACTIVITY_NOT_STOPPED on the collector.
     */
    public void sendCraneActivityStopBento(@NotNull MessageCollector inCollector, @NotNull String inNewCrnAct,
                                            @NotNull String inVslVstRef, @NotNull String inCrnName,
                                            @NotNull String inRemarks, @NotNull String inShiftName) throws BizViolation {
        Message stopCurActMsg = createStopCurrentCrnActivityMsg(inNewCrnAct, inShiftName, inVslVstRef, inCrnName, inRemarks);
        IEcHandler ec = (IEcHandler) Roastery.getBean("ecHandler");
        Message response = ec.stopCurCraneAct(stopCurActMsg, getContextYard());
        Map<String, Object> result = extractCraneActivityBentoResponse(response);

        // process expected Integer result from XPS
        Integer xpsResultCode = (Integer) result.get("result");
        Boolean isSuccess = (xpsResultCode != null ? xpsResultCode >= 0 : false);
        if (!isSuccess) {
            inCollector.registerExceptions(BizViolation.create(ArgoPropertyKeys.CRANE_ACTIVITY_NOT_STOPPED,
                    null, inNewCrnAct, inVslVstRef, inCrnName));
        }
    }

    //Updates the crane activity in N4, then notifies ECN4 if no error was registered
    void internalUpdateCraneActivity(@NotNull CraneActivity.CaOperationKind inActivityKind, @NotNull MessageCollector inCollector,
                                            @NotNull String inNewCrnAct, @NotNull String inVslVstRef, @NotNull String inCrnName,
                                            @NotNull String inRemarks, @NotNull WorkShift inShift, Long inDurationMillis) throws BizViolation {

        // hasError looks at the whole collector. An error registered before this call therefore
        // also suppresses the Bento notification, not only errors from this handler action.
        performCraneActivityHandlerAction(inActivityKind, inCollector, inNewCrnAct, inRemarks, inShift, inDurationMillis);
        if (!inCollector.hasError()) {
            Yard yard = getContextYard();
            // When no yard is bound to the thread, the local update stands but no notification is
            // sent.
            if (yard != null) {
                Message msg = (CraneActivity.CaOperationKind.START.equals(inActivityKind)
                        ? createStartNewCrnActivityMsg(inNewCrnAct, inShift.getWorkshiftShiftName(), inVslVstRef, inCrnName, inRemarks, inDurationMillis)
                        : createStopCurrentCrnActivityMsg(inNewCrnAct, inShift.getWorkshiftShiftName(), inVslVstRef, inCrnName, inRemarks));
                if (msg != null) {
                    sendMessageToEcn4(yard, msg);
                }
            }
        }
    }

    /**
     * Creates a new CraneActivityHandler for each call. Any operation kind other than START is
     * treated as a stop.
     */
    protected void performCraneActivityHandlerAction(@NotNull CraneActivity.CaOperationKind inActivityKind, @NotNull MessageCollector inCollector, @NotNull String inNewCrnAct,
                                            @NotNull String inRemarks, @NotNull WorkShift inShift, Long inDurationMillis) {
        CraneActivityHandler handler = new CraneActivityHandler(inNewCrnAct, inRemarks, inShift, inDurationMillis);
        if (CraneActivity.CaOperationKind.START.equals(inActivityKind)) {
            handler.startCraneActivity(inCollector);
        } else {
            handler.stopCraneActivity(inCollector);
        }
    }

    /**
     * Returns the yard bound to the current thread, which both routing paths use when sending
     * messages.
     */
    protected Yard getContextYard() {
        return ContextHelper.getThreadYard();
    }

    /**
     * Sends without waiting for a reply, so unlike the ecHandler path no result code is checked
     * here.
     */
    protected void sendMessageToEcn4(Yard inYard, Message inMsg) {
        Ecn4BentoClient.processWithNoResponse(inMsg, inYard);
    }

    /**
     * Per-instance planned flag, read and set through isPlanned and setPlanned.
     */
    private boolean _isPlanned = true;
    /**
     * Remarks prefix that createStartNewCrnActivityMsg checks before choosing the message id.
     */
    private final String _test_remark = "XXXYYYXXX";
    /**
     * Node name and field keys written by both message builders. Changing one changes the field
     * name carried in every start or stop message.
     */
    static final String ACTIVITY_START = "activityStart";
    static final String ACTIVITY_STOP = "activityStop";
    static final String WORK_SHIFT = "WorkShift";
    static final String EVENT_TYPE = "eventType";
    static final String ACTIVITY_ID = "activityID";
    static final String SHIFT_REF = "shiftRef";
    static final String VESSEL_REF = "vesselref";
    static final String POW = "pow";
    static final String REMARKS = "remarks";
    static final String DURATION = "duration";

    /**
     * Used only to log each parsed reply at info level.
     */
    private static final Logger LOGGER = Logger.getLogger(CraneActivityFacade.class);

}
