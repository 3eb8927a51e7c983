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

import junit.framework.TestCase;

/**
 * Covers reconciliation of on-board units and planned positions when a visit is shifted to a new
 * place in the chain of carrier visits across facilities.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {


    Random _rand;

    /**
     * Loads a unit at the first visit and plans its discharge at the third, shifts the third visit
     * before the first and then back after the second, checking the visit chain, on-board counts
     * and position conflicts after each shift.
     */
    public void testLoadAtFirstDischargeAtThirdShiftThirdBeforeOneAndrevervse(){

        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
             @Override
             protected void doInTransaction() {
                 // Set at complex level before any visit exists, so every later plan and shift
                 // runs with multi-facility vessel visibility set to PLAN_SAVE.
                 setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
             }
         });

        // basic setup

        final String ctr1 = ArgoTestUtil.getUniqueId("PRXU");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);


        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());


        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());


        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Clears any visit already holding this id, so the visit created below is the only
                // one with it.
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);


        // One-element arrays let the anonymous callbacks pass back the generated gkeys, since
        // captured locals must be effectively final.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];


        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // One barge visit of the same vessel at each of fcy111 to fcy114; the chain built
                // below links them.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                    vvGkeyFcy2[0] =  createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
                    vvGkeyFcy3[0] =  createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
                    vvGkeyFcy4[0] =  createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // do visit phase update


        mc= ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // All four visits are moved to INBOUND before they are linked into a chain.
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                // Builds the chain cv1 -> cv2 -> cv3 -> cv4; each shift below is checked against
                // this order.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        //load the unit in cv1

        final Long[] loadUfv = new Long[1];

        // Creates the unit in the yard with a generic truck visit inbound and cv1 outbound, then
        // plans its load onto cv1.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);

                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {
                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(),
                            "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            carrierVisit);


                    assertNotNull(loadUnit);
                    // Only the gkey leaves the transaction; later transactions rehydrate the unit
                    // from it.
                    loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();

                    planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                } catch (BizViolation bizViolation) {
                }
        });

        assertTrueResponseSuccess(mc1);

        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            // Planning the load is expected to have given the unit a live visit at fcy113; the
            // discharge is planned against that visit, not the one at fcy111.
            UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(),ufv3.getUfvGkey(),vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
               fail("Error creating discharge plan");
            }

            assertNotNull(wi);
        });

        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit visit_fr = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // Moving cv3 before cv1 should give the chain cv3 -> cv1 -> cv2 -> cv4.
                shift(cv3, ShiftOrderEnum.BEFORE, visit_fr);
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
                assertEquals(cv3.getCvNextCv(),cv1);
                assertEquals(cv1.getCvNextCv(),cv2);
                assertEquals(cv2.getCvNextCv(),cv4);

            }

        });
        assertTrueResponseSuccess(mc);

       mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The unit is not counted on board at its load visit cv1 but at every visit after
                // it; cv3 still counts it although it now comes before the load.
                assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());

                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);

                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // At fcy113 the planned discharge now comes ahead of the load in the chain, so a
                // position conflict is expected there, while the load side at fcy111 has none.
                assertPositionConflict(ufv, true);

                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
            }

        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Moving cv3 after cv2 restores the first order cv1 -> cv2 -> cv3 -> cv4.
                shift(cv3, ShiftOrderEnum.AFTER, cv2);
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
                assertEquals(cv1.getCvNextCv(),cv2);
                assertEquals(cv2.getCvNextCv(),cv3);
                assertEquals(cv3.getCvNextCv(),cv4);

            }

        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // With the discharge at cv3 after the load again, the unit is on board at cv2 and
                // cv3 only; cv4 comes after the discharge and counts nothing.
                assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv4).size());

                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                // Both the intermediate visit at fcy112 and the discharge visit at fcy113 must be
                // free of position conflicts once the order is restored.
                assertPositionConflict(ufv, false);

                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
            }

        });
        assertTrueResponseSuccess(mc);

}
}
