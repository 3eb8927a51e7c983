/*
 * Drives vessel visit phase changes through the carrierManager bean, and departures through SNX
 * transits, then checks their effect on the visit's times and on the units involved. The tests
 * show that units loaded on a departing visit move to S70_DEPARTED while yard units stay in
 * S40_YARD. A transit without a timestamp keeps the departure time already set, while a transit
 * with a timestamp uses that time instead. Recalling a visit to an earlier phase clears its
 * departure time and then its arrival time.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.launch.InventoryLauncher;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.QuartzJobs;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/** Carrier visit phases through the carrierManager bean (and SNX transits): the units on board a departing vessel depart with it. */
public class CarrierDepartureTest {

  @Test
  public void unitsOnBoardDepartWithTheVessel() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
    // Runs the whole scenario in a single transaction, and rethrows any BizViolation as an
    // AssertionError so that the test fails on it.
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          try {
            // With no visit given, the manager raises ERROR_CARRIERVISIT_IS_NULL rather than doing
            // anything.
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, null, new Date(), false, null);
            fail("no visit");
          } catch (BizViolation e) {
            assertEquals(InventoryPropertyKeys.ERROR_CARRIERVISIT_IS_NULL, e.getMessageKey());
          }
          CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "T1V001");
          Container ctr = Container.findOrCreateContainer("CVDU1000013", "2200", DataSourceEnum.TESTING);
          // A unit born in the yard, which is then set onto the visit as its outbound carrier and
          // put in a vessel slot.
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "E01", "load");
          ufv.setUfvActualObCv(cv);
          ufv.updateLastKnownPosition(LocPosition.createVesselPosition(cv, "010182", null), new Date());
          // The unit reaches S60_LOADED before the restow, so the rectify only moves it within the
          // vessel.
          ufv.advanceTransitState(UfvTransitStateEnum.S60_LOADED, new Date());
          RectifyParms restow = new RectifyParms();
          restow.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
          restow.setSlot("020282");
          // The rectify keeps the unit LOADED and moves it to slot 020282 on the same visit, as
          // the two assertions check.
          mngr.rectifyUfv(ufv, restow);
          assertEquals("020282", ufv.getUfvLastKnownPosition().getPosSlot());
          assertEquals(cv, ufv.getUfvLastKnownPosition().resolveLocation());
          // A second yard unit with no outbound visit, which the departure must not touch.
          UnitFacilityVisit stay = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
              Container.findOrCreateContainer("CVDU1000029", "2200", DataSourceEnum.TESTING), "E02", "stay");

          cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, new Date(), false);
          assertEquals(CarrierVisitPhaseEnum.DEPARTED, cv.getCvVisitPhase());
          assertTrue(ufv.isTransitState(UfvTransitStateEnum.S70_DEPARTED));
          assertTrue(stay.isTransitState(UfvTransitStateEnum.S40_YARD));
        } catch (BizViolation e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /**
   * A vessel visit whose time of departure is set, departed by an SNX transit without timestamp, keeps it, and its two units leave
   * at it; a transit with a timestamp departs its visit (and its unit) at that.
   */
  @Test
  public void transitWithoutTimestampKeepsTheTimeOfDepartureSet() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    // A departure time one hour in the past, so it differs from both the time a transit is handled
    // and the timestamp below.
    Date atd = new Date(System.currentTimeMillis() - 3600000L);
    CarrierVisit[] cv = new CarrierVisit[2];
    Unit[] units = new Unit[3];
    Date[] stamp = new Date[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("CVD72V0", "CVD");
      cv[1] = BaseArgoTestCase.createTestVesselVisit("CVD72V1", "CVD");
      for (int i = 0; i < units.length; i++) {
        // i / 2 puts units 0 and 1 on the first visit and unit 2 on the second. Both visits get
        // the departure time set.
        cv[i / 2].setCvATD(atd);
        units[i] = InventoryTestUtils.makeUfv("CVDU720001" + i, UfvTransitStateEnum.S60_LOADED, null, cv[i / 2], "01018" + i).getUfvUnit();
      }
      // The timestamp the second transit carries, read in the resolver's time zone, for comparison
      // with what the transit stores.
      stamp[0] = XmlUtil.toDate("2024-03-01T10:00:00", ArgoPropertyResolverProvider.getTimeZone());
    }).throwIfError();
    // The empty attribute string sends the first transit without a timestamp.
    transit(uc, "CVD72V0", "");
    transit(uc, "CVD72V1", " timestamp=\"2024-03-01T10:00:00\"");
    assertEquals(atd, cv[0].getCvATD());
    assertEquals(stamp[0], cv[1].getCvATD());
    EventManager em = (EventManager) Roastery.getBean("eventManager");
    for (int i = 0; i < units.length; i++) {
      // The units of the first visit leave at the departure time already set, and the unit of the
      // second visit leaves at the transit's timestamp.
      Date out = i < 2 ? atd : stamp[0];
      assertEquals(out, units[i].getUnitActiveUfv().getUfvTimeOut());
      // The unit's first UNIT_OUT_VESSEL event carries the same time as its visit's time out.
      assertEquals(out, ((Event) em.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_OUT_VESSEL), units[i]).get(0)).getEventTime());
    }
  }

  /**
   * A departed vessel visit recalled to arrived keeps its time of arrival and loses its time of departure; recalled on to inbound,
   * it loses its time of arrival.
   */
  @Test
  public void recalledVisitLosesItsDepartureThenItsArrival() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
    // An arrival time two hours in the past, so it stays earlier than the departure time that
    // follows.
    Date ata = new Date(System.currentTimeMillis() - 7200000L);
    CarrierVisit[] cv = new CarrierVisit[1];
    new PersistenceTemplate(uc).invokeRunnable(() -> {
      cv[0] = BaseArgoTestCase.createTestVesselVisit("CVD81V", "CVD");
      cv[0].arriveToFacility(ata);
    }).throwIfError();
    // Each phase change runs in its own transaction, so each one is committed before the next
    // starts.
    new PersistenceTemplate(uc).invokeRunnable(() -> cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv[0], new Date(), false)).throwIfError();
    // The recall to ARRIVED is given no time.
    new PersistenceTemplate(uc).invokeRunnable(() -> cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv[0], null, false)).throwIfError();
    assertEquals(CarrierVisitPhaseEnum.ARRIVED, cv[0].getCvVisitPhase());
    assertEquals(ata, cv[0].getCvATA());
    assertNull(cv[0].getCvATD());
    new PersistenceTemplate(uc).invokeRunnable(() -> cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv[0], null, false)).throwIfError();
    assertEquals(CarrierVisitPhaseEnum.INBOUND, cv[0].getCvVisitPhase());
    assertNull(cv[0].getCvATA());
  }

  /** The SNX transit out of the vessel visit, with the attributes given, as the web-service handler takes it; waits for its departure job. */
  private static void transit(UserContext inUc, String inCvId, String inAttributes) throws Exception {
    // Sends the transit as the SNX import takes it, waits on the job named Depart- plus the visit
    // id, and expects null from that wait.
    assertNull(QuartzJobs.await("Depart-" + inCvId, () -> InventoryLauncher.invoke(inUc, InventoryLauncher.getScopeIds(InventoryLauncher.loadSettings()),
        "<argo:snx xmlns:argo=\"http://www.talbero.com/argo\"><transit direction=\"OB\" mode=\"VESSEL\" carrier-id=\"" + inCvId + "\""
        + inAttributes + "/></argo:snx>")));
  }
}
