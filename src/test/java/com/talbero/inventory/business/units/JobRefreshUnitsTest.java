package com.talbero.inventory.business.units;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.ListableBeanFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The unit refresh of the wiring's schedule, run now on the scheduler as the start schedules it: an active unit whose
 * derived data is older than the default 100 seconds is recalculated and stamped; a fresh one is left alone.
 */
public class JobRefreshUnitsTest {

  @Test
  public void staleUnitsAreRefreshed() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final Unit[] units = new Unit[2];
    final Date fresh = new Date(System.currentTimeMillis() - 10000L);
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      units[0] = InventoryTestUtils.makeUfv("RFSU1000015", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      units[0].setUnitTimeDenormalizeCalc(new Date(System.currentTimeMillis() - 7200000L));
      units[1] = InventoryTestUtils.makeUfv("RFSU1000020", UfvTransitStateEnum.S40_YARD).getUfvUnit();
      units[1].setUnitTimeDenormalizeCalc(fresh);
    }).throwIfError();

    final String jobId = "jobRefreshUnits";
    final CountDownLatch done = new CountDownLatch(1);
    final JobExecutionException[] failure = new JobExecutionException[1];
    Scheduler scheduler = QuartzHelper.getScheduler();
    scheduler.addGlobalJobListener(new JobListenerSupport() {
      public String getName() {
        return jobId + "-test";
      }

      public void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
        if (jobId.equals(inContext.getJobDetail().getName())) {
          failure[0] = inException;
          done.countDown();
        }
      }
    });
    JobDetail job = new JobDetail(jobId, Scheduler.DEFAULT_GROUP, ((ListableBeanFactory) Roastery.getBeanFactory()).getType(jobId));
    job.getJobDataMap().put("QuartzUserContext", uc);
    long start = System.currentTimeMillis();
    scheduler.scheduleJob(job, new SimpleTrigger(jobId + "-now", Scheduler.DEFAULT_GROUP, new Date()));

    assertTrue("the job did not end", done.await(20, TimeUnit.SECONDS));
    assertNull(failure[0]);
    assertTrue(units[0].getUnitTimeDenormalizeCalc().getTime() >= start);
    assertEquals(fresh, units[1].getUnitTimeDenormalizeCalc());
  }
}
