/*
 * Tests that removing a vessel visit from the complex rotation through the
 * carrierVisibilityManager bean moves the units bound to it onto the complex's generic vessel
 * visit. Each test builds its scenario in one UnitLifecycleTest.run transaction, calls
 * removeCvFromComplexRotation once, then checks the result in the same transaction. The first test
 * checks yard routing, planned loads and association counts. The second checks that units with a
 * discharge fetch under way keep their arrival position names.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The carrierVisibilityManager bean: a visit taken out of the complex rotation leaves the yard units bound for it on the generic
 * visit, and their load plans onto it go; no unit stays on board it.
 */
public class CarrierVisibilityManagerPeaTest {

  @Test
  public void removedVisitIsDereferencedFromYardUnits() throws Exception {
    // Beans are looked up before the transaction and held in final locals so the anonymous
    // callback can use them.
    final UnitManager mngr = (UnitManager) Roastery.getBean("unitManager");
    final CarrierVisibilityManager cvm = (CarrierVisibilityManager) Roastery.getBean(CarrierVisibilityManager.BEAN_ID);
    // Any exception inside doInTransaction is wrapped in an AssertionError by the catch below, so
    // a setup failure fails the test with its cause.
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // Found or created by id in the thread's facility, so the same visit id can be used
          // again by later runs.
          CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "CVIS001");
          UnitFacilityVisit ufv = mngr.createYardBornUnit(ContextHelper.getThreadFacility(),
              Container.findOrCreateContainer("CVSU1000014", "2200", DataSourceEnum.TESTING), "C03", "vis");
          // Both the actual outbound visit and the declared routing visit are pointed at cv, so
          // the test can check that removal rebinds each of them separately.
          ufv.updateObCv(cv);
          ufv.getUfvUnit().getUnitRouting().setRtgDeclaredCv(cv);
          // Checks that the binding took before removal; otherwise the later generic-visit asserts
          // would prove nothing.
          assertEquals(cv, ufv.getUfvActualObCv());
          // A PLANNED vessel-load instruction to a slot on cv; only its gkey is kept, to look it
          // up again after removal.
          WorkInstruction plan = InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()), null,
              WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, LocPosition.createVesselPosition(cv, "020282", null));
          // A second unit, inbound on cv, whose last known position at the next line is a slot on
          // board cv.
          UnitFacilityVisit onboard = InventoryTestUtils.makeUfv("CVSU1000020", UfvTransitStateEnum.S20_INBOUND, null, null, cv, null);
          onboard.updateLastKnownPosition(LocPosition.createVesselPosition(cv, "030382", null), null);
          // The only call under test; every assertion after it reads its effects.
          cvm.removeCvFromComplexRotation(cv);
          // the unit on board, which the workers take off the visit, is no longer on it
          assertEquals(0, ((UnitFinder) Roastery.getBean("unitFinder")).findAllUfvGkeysAssociatedWithCv(cv).length);
          // A lookup by the kept gkey that returns null shows that the load plan was deleted, not
          // just detached.
          assertNull(HibernateApi.getInstance().get(WorkInstruction.class, plan.getWiGkey()));
          // The generic vessel visit is resolved from the thread's complex, which is the visit the
          // units are expected to land on.
          CarrierVisit generic = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
          assertEquals(generic, ufv.getUfvActualObCv());
          assertEquals(generic, ufv.getUfvUnit().getUnitRouting().getRtgDeclaredCv());
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
  }

  /** Units on board with a discharge under way, left on the generic visit, each keep the name of their own arrival position. */
  @Test
  public void unitsOnBoardOfARemovedVisitKeepTheirArrivalPositionNames() throws Exception {
    // Only the visibility manager is needed here; units are made through InventoryTestUtils.
    final CarrierVisibilityManager cvm = (CarrierVisibilityManager) Roastery.getBean(CarrierVisibilityManager.BEAN_ID);
    UnitLifecycleTest.run(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // A visit made through BaseArgoTestCase and set to the WORKING phase before units are
          // attached.
          CarrierVisit cv = BaseArgoTestCase.createTestVesselVisit("CVIS002", "CVIS");
          cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
          UnitFacilityVisit[] onboard = new UnitFacilityVisit[2];
          String[] names = new String[2];
          for (int i = 0; i < onboard.length; i++) {
            // With i = 0 and 1 this makes containers "CVSU2000030" and "CVSU2000031" inbound on cv
            // at positions "040480" and "040481".
            onboard[i] = InventoryTestUtils.makeUfv("CVSU200003" + i, UfvTransitStateEnum.S20_INBOUND, cv, null, "04048" + i);
            // Names are captured before removal, because the removal could rewrite the positions
            // that are compared afterwards.
            names[i] = onboard[i].getUfvArrivePosition().getPosName();
            // Each unit gets a VeslDisch instruction already at FETCH_UNDERWAY, the in-progress
            // case this test covers.
            InventoryTestUtils.createWorkInstruction(onboard[i].getUyvForYard(ContextHelper.getThreadYard()), null,
                WiMoveKindEnum.VeslDisch, WiMoveStageEnum.FETCH_UNDERWAY);
          }
          cvm.removeCvFromComplexRotation(cv);
          CarrierVisit generic = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
          for (int i = 0; i < onboard.length; i++) {
            // Each unit is reloaded by gkey, so the checks read its state after removal rather
            // than the array's reference.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(onboard[i].getUfvGkey());
            assertEquals(generic, ufv.getUfvActualObCv());
            // The name must equal the one recorded before the call for the same index.
            assertEquals(names[i], ufv.getUfvArrivePosition().getPosName());
          }
        } catch (Exception e) {
          throw new AssertionError(e);
        }
      }
    });
  }
}
