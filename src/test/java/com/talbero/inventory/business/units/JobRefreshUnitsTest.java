package com.talbero.inventory.business.units;

import com.talbero.inventory.QuartzJobs;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.util.Date;

import org.junit.Test;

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

    long start = System.currentTimeMillis();
    assertNull(QuartzJobs.runNow("jobRefreshUnits", uc));
    assertTrue(units[0].getUnitTimeDenormalizeCalc().getTime() >= start);
    assertEquals(fresh, units[1].getUnitTimeDenormalizeCalc());
  }
}
