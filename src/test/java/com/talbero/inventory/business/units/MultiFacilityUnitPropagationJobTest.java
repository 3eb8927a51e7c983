/*
 * Tests how carrier visits are placed in a rotation. The first test registers a global Quartz
 * listener that releases a latch when MultiFacilityUnitPropagationJob finishes. In one transaction
 * it then creates three vessel visits, links the first to the second, and asks the visibility
 * manager to add the third after the first. After the transaction it waits for the job and checks
 * the order first, third, second. The second test checks the position built for a rotation that
 * holds a single visit.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.inventory.business.api.CarrierVisibilityManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.listeners.JobListenerSupport;

import static org.junit.Assert.*;

/** Adding a visit after another through carrierVisibilityManager schedules the propagation job, which links it into the rotation. */
public class MultiFacilityUnitPropagationJobTest {

  @Test
  public void scheduledJobLinksTheNewVisitAfterTheTarget() throws Exception {
    final CarrierVisibilityManager cvm = (CarrierVisibilityManager) Roastery.getBean(CarrierVisibilityManager.BEAN_ID);
    final CarrierVisit[] cvs = new CarrierVisit[3];
    final String[] job = new String[1];
    final CountDownLatch done = new CountDownLatch(1);
    final JobExecutionException[] failure = new JobExecutionException[1];
    // The listener is added before the transaction, so a job that runs as soon as it is scheduled
    // is still seen.
    QuartzHelper.getScheduler().addGlobalJobListener(new JobListenerSupport() {
      public String getName() {
        return "mfupj-test";
      }

      public void jobWasExecuted(JobExecutionContext inContext, JobExecutionException inException) {
        // The listener is global and sees every job on the scheduler, so it reacts to the
        // propagation job's class only. The exception is stored before the countdown, and await
        // then makes it visible to the test thread. On success the stored exception is null.
        if (inContext.getJobDetail().getJobClass() == MultiFacilityUnitPropagationJob.class) {
          failure[0] = inException;
          done.countDown();
        }
      }
    });
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          String[] ids = {"MFP001", "MFP002", "MFP003"};
          for (int i = 0; i < 3; i++) {
            cvs[i] = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), ids[i]);
          }
          // Before the add, the rotation is MFP001 then MFP002.
          cvs[0].linkVisit(cvs[1]);
          // The manager returns a value for the scheduled job, which the test expects to be
          // non-null. The job is what inserts MFP003 after MFP001.
          job[0] = cvm.add(cvs[2], ShiftOrderEnum.AFTER, cvs[0]);
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
    assertNotNull(job[0]);
    // await returns false after 20 seconds without a run, and the message then reports that the
    // job did not end.
    assertTrue("the job did not end", done.await(20, TimeUnit.SECONDS));
    assertNull(failure[0]);
    // Once the job has run, MFP001 leads to MFP003, which leads to MFP002.
    assertSame(cvs[2], cvs[0].getCvNextCv());
    assertSame(cvs[1], cvs[2].getCvNextCv());
  }

  /** A rotation of one visit, which has no next visit, has that visit first, at position 0, with none before it. */
  @Test
  public void aOneVisitRotationIsPositionedFirst() throws Exception {
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "MFP004");
        // The positions are built from the visit's rotation list and keyed by visit gkey.
        CarrierVisitPositionAware position = CarrierVisitPositionAware.buildCarrierVisitPositionAware(cv.getCvRotationList()).get(cv.getCvGkey());
        assertEquals(0, position.getPosition());
        assertTrue(position.isFirst());
        assertNull(position.getPreviousCv());
      }
    });
  }
}
