package com.talbero.inventory;

import static org.junit.Assert.assertTrue;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.QuartzHelper;

import java.util.Date;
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
  public static JobExecutionException runNow(final String inJobId, UserContext inUserContext) throws Exception {
    final CountDownLatch done = new CountDownLatch(1);
    final JobExecutionException[] failure = new JobExecutionException[1];
    Scheduler scheduler = QuartzHelper.getScheduler();
    scheduler.addGlobalJobListener(new JobListenerSupport() {
      public String getName() {
        return inJobId + "-test";
      }

      public void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
        if (inJobId.equals(inContext.getJobDetail().getName())) {
          failure[0] = inException;
          done.countDown();
        }
      }
    });
    JobDetail job = new JobDetail(inJobId, Scheduler.DEFAULT_GROUP, ((ListableBeanFactory) Roastery.getBeanFactory()).getType(inJobId));
    job.getJobDataMap().put("QuartzUserContext", inUserContext);
    scheduler.scheduleJob(job, new SimpleTrigger(inJobId + "-now", Scheduler.DEFAULT_GROUP, new Date()));
    assertTrue("the job did not end", done.await(20, TimeUnit.SECONDS));
    return failure[0];
  }
}
