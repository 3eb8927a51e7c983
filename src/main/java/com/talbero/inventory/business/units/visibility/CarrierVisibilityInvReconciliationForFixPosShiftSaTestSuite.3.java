package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import com.talbero.inventory.business.units.ShiftOrderEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.util.Random;

/**
 * Checks how on-board counts and position-conflict flags follow a unit when the visit chain of one
 * barge, across four facilities, is reordered with shift.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

   
    Random _rand;
    
        public void testLoadAtFirstDischargeatSecondandThirdAndLaterShiftFirstAfterSecondscenario2() {
            new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Committed in its own transaction before any visit or plan exists, so every
                    // later transaction at each facility and yard sees this setting.
                    setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
                }
            });
            String ctr1 = ArgoTestUtil.getUniqueId("FRXU");
            String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
            String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
            PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
            PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
            PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
            PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
            PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
            PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
            PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
            PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
            PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());
            MessageCollector mc;
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {

                    // Removes any visit already stored under this id, so the barge visit created
                    // below for facility 111 does not collide with it.
                    purgeCarrierVisit(visit1);
                }
            });
            assertTrueResponseSuccess(mc);
            // Single-element arrays let the callbacks and lambdas below write gkeys back, since
            // captured locals must be effectively final.
            final Long[] vvGkeyFcy1 = new Long[1];
            final Long[] vvGkeyFcy2 = new Long[1];
            final Long[] vvGkeyFcy3 = new Long[1];
            final Long[] vvGkeyFcy4 = new Long[1];
            final Long[] vvGkeyFcy5 = new Long[1];
            mc = ptYard1.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                    // Later legs append a random number from 0 to 49 to the id. They share
                    // vesselId, so all four are visits of one vessel.
                    vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                    vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                    vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);

                }
            });
            assertTrueResponseSuccess(mc);
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    
                    // All four visits go to INBOUND before the chain is linked.
                    cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                    cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                    cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                    // Builds the chain cv1 -> cv2 -> cv3 -> cv4. cv4 is the last leg and gets no
                    // next visit here.
                    cv1.updateCvNextCv(cv2);
                    cv2.updateCvNextCv(cv3);
                    cv3.updateCvNextCv(cv4);
                   
                }
            });
            assertTrueResponseSuccess(mc);
          
            final Long loadUfv[] = new Long[1];
            MessageCollector mc1 = executeWiPropagationTran(ptFcy1,() -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {
                    // Unit arrives by generic truck into the yard at position 121B.BS and leaves
                    // on cv1, the first leg.
                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                    assertNotNull(loadUnit);
                    loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                    // The lookups below expect this load plan to give the unit live visits at
                    // facilities 112 and 113.
                    planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                } catch (BizViolation inBizViolation) {
                    
                }
            });
            assertTrueResponseSuccess(mc1);

          
            // The discharge at the third facility is planned before the one at the second.
            mc  = executeWiPropagationTran(ptYard3,() -> {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                // A live-only lookup, so a null here means the load plan did not reach facility
                // 113.
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);

                WorkInstruction wi = null;
                try {
				wi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
                } catch (BizViolation inBizViolation) {
                    fail("Error creating discharge plan");
                }

                assertNotNull(wi);
            });
        

            assertTrueResponseSuccess(mc);
            // Second discharge plan. Both must exist before any shift so that both downstream
            // visits are checked.
            mc = executeWiPropagationTran(ptYard2, () -> {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);

                WorkInstruction wi = null;
                try {
				wi = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
                } catch (BizViolation inBizViolation) {
                    fail("Error creating discharge plan");
                }

                assertNotNull(wi);
            });
           
            //Shift2beforeShift1
            assertTrueResponseSuccess(mc);

            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    // Moves cv2 ahead of cv1, giving the chain cv2 -> cv1 -> cv3 -> cv4. This is
                    // checked in the next transaction.
                    shift(cv2, ShiftOrderEnum.BEFORE, cv1);
                }
            });
            assertTrueResponseSuccess(mc);
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    // Each check runs in a fresh transaction, so hydrate reads what the shift
                    // committed.
                    assertEquals(cv2.getCvNextCv(), cv1);

                    assertEquals(cv1.getCvNextCv(), cv3);

                    assertEquals(cv3.getCvNextCv(), cv4);

                }
            });
            assertTrueResponseSuccess(mc);

            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    // The unit counts as on board only on the legs after loading and up to
                    // discharge. That gives 0 on cv1, 1 on cv2 and cv3, and 0 on cv4. The shift
                    // does not change these counts.
                    assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());

                    assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());

                    assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());

                    assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

                    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                    assertNotNull(ufv);
                    ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                    assertNotNull(ufv);
                    // With cv2 now before cv1, the discharge visit at facility 112 is expected to
                    // be flagged and the one at 113 is not.
                    assertPositionConflict(ufv, false);
                    ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                    assertNotNull(ufv);
                    assertPositionConflict(ufv, true);
                }
            });

            assertTrueResponseSuccess(mc);
            //Shift2After Shift1 
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    // Putting cv2 after cv1 restores the first order, cv1 -> cv2 -> cv3 -> cv4.
                    shift(cv2, ShiftOrderEnum.AFTER, cv1);
                }
            });
            assertTrueResponseSuccess(mc);
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    assertEquals(cv1.getCvNextCv(), cv2);

                    assertEquals(cv2.getCvNextCv(), cv3);

                    assertEquals(cv3.getCvNextCv(), cv4);

                }
            });
            assertTrueResponseSuccess(mc);

            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    // The counts match those after the first shift, so reordering does not move
                    // the unit between legs.
                    assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());

                    assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());

                    assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());

                    assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

                    UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                    assertNotNull(ufv1);
                    UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                    assertNotNull(ufv);
                    // After the reverse shift the expected flags swap rather than both clearing.
                    // The facility 113 visit is flagged and the 112 visit is not.
                    assertPositionConflict(ufv, true);
                    ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                    assertNotNull(ufv);
                    assertPositionConflict(ufv, false);
                }
            });

            assertTrueResponseSuccess(mc);
        }
        
}
