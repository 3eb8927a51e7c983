package com.talbero.framework.quartz;

import com.talbero.framework.util.BizFailure;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

import java.util.Date;

/**
 * Stand-in for the host framework: a job to run on the Quartz scheduler of QuartzHelper, with its
 * parameters (job data) and trigger; fire() schedules it (at once when it has no trigger). The
 * cluster node settings are kept but, with one node, change nothing.
 */
public class QuartzJobDetail {

  private final JobDetail _jobDetail;
  private Trigger _trigger;
  private boolean _jobClustered;
  private String _executionNode;

  public QuartzJobDetail(String inJobName, Class inJobClass) {
    _jobDetail = new JobDetail(inJobName, Scheduler.DEFAULT_GROUP, inJobClass);
  }

  public void setJobParm(String inKey, Object inValue) {
    _jobDetail.getJobDataMap().put(inKey, inValue);
  }

  public void setTrigger(Trigger inTrigger) {
    _trigger = inTrigger;
  }

  public void setDescription(String inDescription) {
    _jobDetail.setDescription(inDescription);
  }

  public void setJobClustered(boolean inJobClustered) {
    _jobClustered = inJobClustered;
  }

  public void setExecutionNode(String inExecutionNode) {
    _executionNode = inExecutionNode;
  }

  /** Schedules the job, replacing a job of the same name. */
  public void fire() {
    Trigger trigger = _trigger != null ? _trigger
        : new SimpleTrigger(_jobDetail.getName() + "-now", Scheduler.DEFAULT_GROUP, new Date());
    trigger.setJobName(_jobDetail.getName());
    trigger.setJobGroup(_jobDetail.getGroup());
    try {
      Scheduler scheduler = QuartzHelper.getScheduler();
      scheduler.deleteJob(_jobDetail.getName(), _jobDetail.getGroup());
      scheduler.scheduleJob(_jobDetail, trigger);
    } catch (SchedulerException e) {
      throw BizFailure.wrap(e);
    }
  }
}
