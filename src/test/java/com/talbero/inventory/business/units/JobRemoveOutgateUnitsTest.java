/*
 * Checks that the scheduled job hides departed units from SPARCS only after enough time has
 * passed. One transaction makes four yard visits, all visible, each with a completion time some
 * whole days in the past. It marks one of them active and moves another onto the generic vessel
 * visit. The job is then run once, and the test checks each visit's visibility flag.
 */
package com.talbero.inventory.business.units;

import com.talbero.inventory.QuartzJobs;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The job of the wiring's schedule that hides departed units from SPARCS, run now on the scheduler with the job data
 * the start gives it: only visits departed (not onto a vessel) more than the default two days ago are hidden.
 */
public class JobRemoveOutgateUnitsTest {

  /**
   * Milliseconds in one day: 24 × 60 × 60 × 1000.
   */
  private static final long DAY = 86400000L;

  @Test
  public void unitsDepartedMoreThanTwoDaysAgoBecomeInvisible() throws Exception {
    final UserContext uc = InventoryLauncher.createUserContext(InventoryLauncher.loadSettings());
    final UnitFacilityVisit[] ufvs = new UnitFacilityVisit[4];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      String[] ids = {"ROGU1000011", "ROGU1000022", "ROGU1000033", "ROGU1000044"};
      // The visits are set up as follows. Visit 0 departed three days ago and should be hidden.
      // Visit 1 departed one day ago, inside the two-day window. Visit 2 departed three days ago
      // but onto a vessel. Visit 3 is three days old but still active.
      long[] daysAgo = {3, 1, 3, 3};
      for (int i = 0; i < ufvs.length; i++) {
        ufvs[i] = InventoryTestUtils.makeUfv(ids[i], UfvTransitStateEnum.S40_YARD);
        // Only index 3 stays active; the other three visits are departed.
        ufvs[i].setUfvVisitState(i == 3 ? UnitVisitStateEnum.ACTIVE : UnitVisitStateEnum.DEPARTED);
        ufvs[i].setUfvVisibleInSparcs(Boolean.TRUE);
        ufvs[i].setUfvTimeComplete(new Date(System.currentTimeMillis() - daysAgo[i] * DAY));
      }
      CarrierVisit vessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
      // Only visit 2 gets a position on the generic vessel visit, the departure the job must skip.
      ufvs[2].updateLastKnownPosition(LocPosition.createLocPosition(vessel, null, null), new Date());
    }).throwIfError();

    // The test expects runNow to return null for this run of the job.
    assertNull(QuartzJobs.runNow("jobRemoveOutgateUnits", uc));
    // Visit 0 is the only one that meets every condition, so it is the only one that loses
    // visibility.
    assertEquals(Boolean.FALSE, ufvs[0].getUfvVisibleInSparcs());
    assertEquals(Boolean.TRUE, ufvs[1].getUfvVisibleInSparcs());
    assertEquals(Boolean.TRUE, ufvs[2].getUfvVisibleInSparcs());
    assertEquals(Boolean.TRUE, ufvs[3].getUfvVisibleInSparcs());
  }
}
