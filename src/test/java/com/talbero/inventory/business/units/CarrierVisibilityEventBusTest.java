package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * With plans propagated to the other facilities of a vessel's rotation (MULTI_FACILITY_VESSEL_VISIBILITY PLANS), a load
 * planned for a unit that arrived on the vessel gives it, once the plan is committed, a visit on the vessel's next visit
 * at the next facility: the event bus hands the new work instruction to the carrierVisibilityEventBusProcessor bean.
 * Reverting the plan deletes that visit from the unit, and so does taking the vessel's visit out of the rotation.
 */
public class CarrierVisibilityEventBusTest {

  /** Sets the setting at the user's scope (null: none there); answers the value in force before, null for the default. */
  private static String setVisibility(UserContext inUc, String inValue) {
    String prior = String.join(",", ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY.getSettings(inUc));
    int depth = inUc.getScopeCoordinate().getDepth();
    ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(inUc, ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY,
        inValue, depth, inUc.getScopeCoordinate().getScopeLevelCoord(depth));
    return "NONE".equals(prior) ? null : prior;
  }

  @Test
  public void plannedLoadIsPropagatedToTheNextVisitOfTheVessel() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    String prior = setVisibility(uc, "PLANS");
    try {
      final Object[] refs = new Object[3];
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          try {
            CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "T17VIS1");
            Facility nextFacility = Facility.findOrCreateFacility("FCY18N", "FCY18N", ContextHelper.getThreadComplex(),
                RoutingPoint.findOrCreateRoutingPoint("RP18N", null));
            CarrierVisit next = CarrierVisit.findOrCreateVesselVisit(nextFacility, "T17VIS2");
            cv.linkVisit(next);
            refs[0] = cv;
            refs[1] = next;
            refs[2] = InventoryTestUtils.makeUfv("VISU1700016", UfvTransitStateEnum.S40_YARD, cv, cv, "V17");
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }
      });
      final UnitFacilityVisit ufv = (UnitFacilityVisit) refs[2];
      assertNull(ufv.getUfvFromUfvSet((CarrierVisit) refs[1]));
      final WorkInstruction[] plan = new WorkInstruction[1];
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          plan[0] = InventoryTestUtils.createWorkInstruction(ufv.getUyvForYard(ContextHelper.getThreadYard()),
              InventoryTestUtils.findOrCreateWorkQueue("T17WQ", WqTypeEnum.LOAD), WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED,
              LocPosition.createVesselPosition((CarrierVisit) refs[0], "020304", null));
        }
      });
      final UnitFacilityVisit onNext = ufv.getUfvFromUfvSet((CarrierVisit) refs[1]);
      assertNotNull(onNext);
      assertSame(onNext, HibernateApi.getInstance().get(UnitFacilityVisit.class, onNext.getUfvGkey()));
      assertEquals(refs[1], onNext.getUfvActualIbCv());
      assertEquals("020304", onNext.getUfvLastKnownPosition().getPosSlot());
      // reverting the plan (its delete goes on the bus too) takes the visibility back: the visit goes from the unit
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          HibernateApi.getInstance().delete(plan[0]);
        }
      });
      assertNull(HibernateApi.getInstance().get(UnitFacilityVisit.class, onNext.getUfvGkey()));
      assertFalse(ufv.getUfvUnit().getUnitUfvSet().contains(onNext));
      assertNull(ufv.getUfvFromUfvSet((CarrierVisit) refs[1]));
    } finally {
      setVisibility(uc, prior);
    }
  }

  @Test
  public void visitTakenOutOfTheRotationTakesBackTheVisitsItsPlansGaveAtTheNextFacility() throws Exception {
    UserContext uc = UnitLifecycleTest.user();
    String prior = setVisibility(uc, "PLANS");
    try {
      final Object[] refs = new Object[4];
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          try {
            CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "T39VIS1");
            CarrierVisit next = CarrierVisit.findOrCreateVesselVisit(Facility.findOrCreateFacility("FCY39N", "FCY39N",
                ContextHelper.getThreadComplex(), RoutingPoint.findOrCreateRoutingPoint("RP39N", null)), "T39VIS2");
            cv.linkVisit(next);
            refs[0] = cv;
            refs[1] = next;
            for (int i = 2; i < 4; i++) {
              refs[i] = InventoryTestUtils.makeUfv("VISU390001" + i, UfvTransitStateEnum.S40_YARD, null, cv, "V39");
            }
          } catch (Exception e) {
            throw new AssertionError(e);
          }
        }
      });
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          for (int i = 2; i < 4; i++) {
            InventoryTestUtils.createWorkInstruction(((UnitFacilityVisit) refs[i]).getUyvForYard(ContextHelper.getThreadYard()),
                InventoryTestUtils.findOrCreateWorkQueue("T39WQ", WqTypeEnum.LOAD), WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED,
                LocPosition.createVesselPosition((CarrierVisit) refs[0], "02030" + i, null));
          }
        }
      });
      assertNotNull(((UnitFacilityVisit) refs[2]).getUfvFromUfvSet((CarrierVisit) refs[1]));
      // the plans' deletes carry the next visit as it was when they were deleted, before the visit left the rotation
      UnitLifecycleTest.run(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          ((CarrierVisibilityManager) Roastery.getBean(CarrierVisibilityManager.BEAN_ID)).removeCvFromComplexRotation((CarrierVisit) refs[0]);
        }
      });
      for (int i = 2; i < 4; i++) {
        assertNull(((UnitFacilityVisit) refs[i]).getUfvFromUfvSet((CarrierVisit) refs[1]));
      }
    } finally {
      setVisibility(uc, prior);
    }
  }
}
