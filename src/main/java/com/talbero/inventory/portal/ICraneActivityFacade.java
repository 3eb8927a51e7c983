/*
 * Portal-facing operations on crane activities: reading the current, planned and started
 * activities, starting, stopping, cancelling and timing them, and looking up delay types. Every
 * method except the positioning-entity lookup takes a UserContext and a MessageCollector, and most
 * identify the crane by a vessel visit reference plus a crane name. Results come back as strings,
 * Long gkeys, value holders or Boolean answers, and the four start, stop and duration operations
 * return a MessageCollector and may throw BizViolation.
 */
package com.talbero.inventory.portal;

import com.talbero.argo.business.atoms.CaPlanStatusEnum;
import com.talbero.argo.business.xps.model.CraneActivity;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;

import java.util.List;

public interface ICraneActivityFacade {

    List<ValueHolder> getCraneDelayTypes(UserContext inUserContext, MessageCollector inOutMessageCollector);

    String getCurrentActivity(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName);

    /**
     * Cancel and remark update answer with a Boolean, not a collector.
     */
    Boolean cancelCrnActivity(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName);

    Boolean updateDelayRemarks(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName,String inREMARKS);

    ValueObject getCurrentActivityVao(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName);

    Long getCurrentActivityGkey(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName);

    String getPlannedActivity(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName);

    /**
     * Overload pair: the plan status is given either as a raw Long or as a CaPlanStatusEnum, and
     * the result is the delay id as a String.
     */
    String getCurActCrnDlyId(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName, Long inStatus);

    String getCurActCrnDlyId(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName, CaPlanStatusEnum inStatus);

    /**
     * Same pair of status forms as the id lookup above, returning the delay gkey as a Long
     * instead.
     */
    Long getCurActCrnDlyGkey(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName, Long inStatus);

    Long getCurActCrnDlyGkey(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName, CaPlanStatusEnum inStatus);

    List<String> getAllStartedActivities(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCrnName);

    /**
     * Takes only the activity name, with no vessel visit or crane, so the duration it returns
     * cannot depend on either.
     */
    Long getCrnActDuration(UserContext inUserContext, MessageCollector inCollector, String inNewCrnAct);

    ValueHolder findCurrentWorkShiftForVslChe(UserContext inUserContext, MessageCollector inCollector, String inVslVstRef, String inCheName);

    /**
     * This start overload has no duration; the overload below adds a Long duration after the
     * remarks.
     */
    MessageCollector startCrnActivity(UserContext inUserContext, MessageCollector inCollector, String inNewCrnAct, String inVslVstRef, String inCrnName, String inRemarks) throws BizViolation;

    /**
     * Updates the duration of a named activity on the given visit and crane, returning the
     * collector.
     */
    MessageCollector updateCrnActivityDuration(UserContext inUserContext, MessageCollector inCollector, String inCrnAct, String inVslVstRef, String inCrnName, Long inDuration, String inRemarks) throws BizViolation;

    MessageCollector startCrnActivity(UserContext inUserContext, MessageCollector inCollector, String inNewCrnAct, String inVslVstRef, String inCrnName, String inRemarks, Long inDuration) throws BizViolation;

    MessageCollector stopCrnActivity(UserContext inUserContext, MessageCollector inCollector, String inNewCrnAct, String inVslVstRef, String inCrnName, String inRemarks) throws BizViolation;

    /**
     * The only method without a UserContext or MessageCollector; it goes from a CraneActivity
     * object straight to a HibernatingEntity.
     */
    HibernatingEntity getCraneActivityPositioningEntity(CraneActivity inCraneActivity);

    String getCraneDelayTypeId(UserContext inUserContext, MessageCollector inCollector, Long inCraneDelayTypeGkey);
}
