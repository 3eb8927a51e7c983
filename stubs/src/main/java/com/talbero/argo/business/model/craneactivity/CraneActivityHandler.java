package com.talbero.argo.business.model.craneactivity;

import com.talbero.argo.business.atoms.CaPlanStatusEnum;
import com.talbero.argo.business.xps.model.CraneActivity;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.message.MessageCollector;

import java.util.Date;

/** Stand-in for the host framework: a clerk starts or stops a crane activity (delay) of a work shift. */
public class CraneActivityHandler {

  private final String _activityId;
  private final String _remarks;
  private final WorkShift _shift;
  private final Long _durationMillis;

  public CraneActivityHandler(String inActivityId, String inRemarks, WorkShift inShift, Long inDurationMillis) {
    _activityId = inActivityId;
    _remarks = inRemarks;
    _shift = inShift;
    _durationMillis = inDurationMillis;
  }

  /** Records the activity as started now by the clerk, with its planned duration. */
  public void startCraneActivity(MessageCollector inCollector) {
    CraneActivity activity = new CraneActivity();
    activity.setCraneactivityUserDefined(_activityId);
    activity.setCraneactivityRemarks(_remarks);
    activity.setCraneactivityWorkShift(_shift);
    activity.setCraneactivityYard(_shift.getWorkshiftYard());
    activity.setCraneactivityAbsoluteStartTime(new Date());
    activity.setCraneactivityDuration(_durationMillis);
    activity.setCraneactivityPlanStatusEnum(CaPlanStatusEnum.CLERK_STARTED);
    HibernateApi.getInstance().save(activity);
  }

  /** Stops the started activities of that id on the shift: their duration is the time since they started. */
  public void stopCraneActivity(MessageCollector inCollector) {
    for (CraneActivity activity : CraneActivity.findByWorkShiftAndActivityStatus(_shift, CaPlanStatusEnum.CLERK_STARTED)) {
      if (_activityId.equals(activity.getCraneactivityUserDefined())) {
        Date start = activity.getCraneactivityAbsoluteStartTime();
        activity.setCraneactivityDuration(start == null ? 0L : System.currentTimeMillis() - start.getTime());
        activity.setCraneactivityPlanStatusEnum(CaPlanStatusEnum.CLERK_STOPPED);
      }
    }
  }
}
