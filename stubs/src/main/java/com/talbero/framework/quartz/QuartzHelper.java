package com.talbero.framework.quartz;

import com.talbero.framework.util.BizFailure;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

import java.util.List;

/** Stand-in for the host framework: the one Quartz 1.8 scheduler (in memory, started on first use) and job helpers. */
public class QuartzHelper {

  private static Scheduler _scheduler;

  public static synchronized Scheduler getScheduler() {
    try {
      if (_scheduler == null) {
        _scheduler = StdSchedulerFactory.getDefaultScheduler();
        _scheduler.start();
      }
      return _scheduler;
    } catch (SchedulerException e) {
      throw BizFailure.wrap(e);
    }
  }

  public static List currentlyExecutingJobs() {
    try {
      return getScheduler().getCurrentlyExecutingJobs();
    } catch (SchedulerException e) {
      throw BizFailure.wrap(e);
    }
  }

  public static boolean isJobScheduled(String inJobName) {
    try {
      return getScheduler().getJobDetail(inJobName, Scheduler.DEFAULT_GROUP) != null;
    } catch (SchedulerException e) {
      throw BizFailure.wrap(e);
    }
  }

  /** True once the job running in that context was interrupted; false outside a job. */
  public static boolean isInterrupted(JobExecutionContext inContext) {
    return inContext != null && inContext.getJobInstance() instanceof InterruptableQuartzJobBean
        && ((InterruptableQuartzJobBean) inContext.getJobInstance()).isInterrupted();
  }

  /** Keeps the job's progress (percent) in its context, under "progress". */
  public static void updateProgress(JobExecutionContext inContext, int inPercent) {
    if (inContext != null) {
      inContext.put("progress", Integer.valueOf(inPercent));
    }
  }
}
