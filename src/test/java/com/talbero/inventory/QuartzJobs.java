package com.talbero.inventory;

import static org.junit.Assert.assertTrue;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.QuartzHelper;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Runs a Quartz job of the module's wiring at once on the host's scheduler, as its schedule would, and waits for it.
 */
public final class QuartzJobs {

  private QuartzJobs() {
  }

  /**
   * @return the exception the job ended with, or null
   */
  public static JobExecutionException runNow(final String inJobId, final UserContext inUserContext) throws Exception {
    return await(inJobId, () -> {
      JobDetail job = new JobDetail(inJobId, Scheduler.DEFAULT_GROUP, ((ListableBeanFactory) Roastery.getBeanFactory()).getType(inJobId));
      job.getJobDataMap().put("QuartzUserContext", inUserContext);
      QuartzHelper.getScheduler().scheduleJob(job, new SimpleTrigger(inJobId + "-now", Scheduler.DEFAULT_GROUP, new Date()));
      return null;
    });
  }

  /**
   * Runs what fires the job of that name and waits for the job.
   *
   * @return the exception the job ended with, or null
   */
  public static JobExecutionException await(final String inJobName, Callable<?> inFire) throws Exception {
    final CountDownLatch done = new CountDownLatch(1);
    final JobExecutionException[] failure = new JobExecutionException[1];
    QuartzHelper.getScheduler().addGlobalJobListener(new JobListenerSupport() {
      public String getName() {
        return inJobName + "-test";
      }

      public void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
        if (inJobName.equals(inContext.getJobDetail().getName())) {
          failure[0] = inException;
          done.countDown();
        }
      }
    });
    inFire.call();
    assertTrue("the job did not end", done.await(20, TimeUnit.SECONDS));
    return failure[0];
  }
}
