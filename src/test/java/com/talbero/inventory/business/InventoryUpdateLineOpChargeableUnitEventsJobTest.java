/*
 * Checks the job that moves chargeable unit events from an old line to a new one when it runs on
 * the Quartz scheduler. Three events are saved in one transaction, and a key array of 250 entries
 * is built around them. A global job listener waits for this job's name, keeps any exception it
 * threw and releases a latch that the test thread blocks on before it asserts. The assertions read
 * the same event objects the callback saved.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.quartz.QuartzJobDetail;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.listeners.JobListenerSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The job that moves chargeable unit events from one line id to another, fired on the scheduler as
 * ChargeableUnitEventUpdater fires it: every batch of keys is done, only events still on the old line
 * change, and only in the fields given.
 */
public class InventoryUpdateLineOpChargeableUnitEventsJobTest {

  @Test
  public void firedJobMovesEventsOfTheOldLineInEveryBatch() throws Exception {
    UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    // A one-slot final array lets the anonymous callback hand the saved events back to the test
    // method.
    final ChargeableUnitEvent[] cues = new ChargeableUnitEvent[3];
    new PersistenceTemplate(uc).invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // The third event is on a different line, so it shows that only events still on OLD are
        // moved.
        String[] lines = {"OLD", "OLD", "OTH"};
        for (int i = 0; i < cues.length; i++) {
          cues[i] = new ChargeableUnitEvent();
          cues[i].setBexuLineOperatorId(lines[i]);
          // Both line fields start equal, so the last assertion can show that a field left out of
          // LINE_OPERATOR_FIELDS keeps OLD.
          cues[i].setBexuIbCarrierLineId(lines[i]);
          HibernateApi.getInstance().save(cues[i]);
        }
      }
    });
    // 250 keys: the first event in the first batch, the other two in the third
    Serializable[] keys = new Serializable[250];
    // Filler keys run from -1 to -250 and match no saved event; three of them are then overwritten
    // with real gkeys.
    for (int i = 0; i < keys.length; i++) {
      keys[i] = Long.valueOf(-1 - i);
    }
    keys[0] = cues[0].getBexuGkey();
    keys[248] = cues[1].getBexuGkey();
    keys[249] = cues[2].getBexuGkey();

    final String jobName = "InventoryUpdateLineOpChargeableUnitEventsJob-test";
    // The latch and the one-slot failure array carry the job's outcome from the scheduler's thread
    // to the test thread.
    final CountDownLatch done = new CountDownLatch(1);
    final JobExecutionException[] failure = new JobExecutionException[1];
    // A global listener hears every job, so jobWasExecuted filters by job name before it counts
    // down.
    QuartzHelper.getScheduler().addGlobalJobListener(new JobListenerSupport() {
      public String getName() {
        return jobName;
      }

      // Quartz calls this after the job runs, passing a null exception when the job succeeded.
      public void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
        if (jobName.equals(inContext.getJobDetail().getName())) {
          failure[0] = inException;
          done.countDown();
        }
      }
    });
    QuartzJobDetail job = new QuartzJobDetail(jobName, InventoryUpdateLineOpChargeableUnitEventsJob.class);
    job.setJobParm(InventoryUpdateLineOpChargeableUnitEventsJob.TOTAL_CUE_GKEYS, keys);
    job.setJobParm(InventoryUpdateLineOpChargeableUnitEventsJob.USER_CONTEXT, uc);
    job.setJobParm(InventoryUpdateLineOpChargeableUnitEventsJob.OLD_LINE_ID, "OLD");
    job.setJobParm(InventoryUpdateLineOpChargeableUnitEventsJob.NEW_LINE_ID, "NEW");
    job.setJobParm(InventoryUpdateLineOpChargeableUnitEventsJob.LINE_OPERATOR_FIELDS,
        new HashSet<MetafieldId>(Arrays.asList(ArgoExtractField.BEXU_LINE_OPERATOR_ID)));
    job.fire();

    // await returns false once 20 seconds pass without a countdown, which fails with the message.
    assertTrue("the job did not end", done.await(20, TimeUnit.SECONDS));
    // A null failure means the job threw nothing.
    assertNull(failure[0]);
    assertEquals("NEW", cues[0].getBexuLineOperatorId());
    assertEquals("NEW", cues[1].getBexuLineOperatorId());
    // This event was on OTH, not on the old line, so it keeps its operator.
    assertEquals("OTH", cues[2].getBexuLineOperatorId());
    // a field not given keeps the old line
    assertEquals("OLD", cues[0].getBexuIbCarrierLineId());
  }
}
