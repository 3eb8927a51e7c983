package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.*;

/** Carrier visit phases through the carrierManager bean: the units on board a departing vessel depart with it. */
public class CarrierDepartureTest {

  @Test
  public void unitsOnBoardDepartWithTheVessel() throws Exception {
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          try {
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, null, new Date(), false, null);
            fail("no visit");
          } catch (BizViolation e) {
            assertEquals(InventoryPropertyKeys.ERROR_CARRIERVISIT_IS_NULL, e.getMessageKey());
          }
          CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "T1V001");
          Container ctr = Container.findOrCreateContainer("CVDU1000013", "2200", DataSourceEnum.TESTING);
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "E01", "load");
          ufv.setUfvActualObCv(cv);
          ufv.updateLastKnownPosition(LocPosition.createVesselPosition(cv, "010182", null), new Date());
          ufv.advanceTransitState(UfvTransitStateEnum.S60_LOADED, new Date());
          RectifyParms restow = new RectifyParms();
          restow.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
          restow.setSlot("020282");
          mngr.rectifyUfv(ufv, restow);
          assertEquals("020282", ufv.getUfvLastKnownPosition().getPosSlot());
          assertEquals(cv, ufv.getUfvLastKnownPosition().resolveLocation());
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
}
