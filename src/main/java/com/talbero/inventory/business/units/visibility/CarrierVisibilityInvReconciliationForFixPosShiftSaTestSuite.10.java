package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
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
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Random;

import junit.framework.TestCase;

/**
 * Checks how visibility reconciles when a barge chain is reordered after discharges were planned
 * at both the first and third facilities of the chain.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {
    Random _rand;

    public void testVesselArrivingLaterDischargeAtOneAndThreeThreeToFour() {
        final PersistenceTemplate ptGlobal = new PersistenceTemplate(getTestUserContextAtCpx11());
        ptGlobal.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // PLAN_SAVE for multi-facility vessel visibility must be in place before any visit
                // or unit is created, so the planned discharges below take effect.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");

            }
        });

        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");

        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

        final PersistenceTemplate ptFcy111 = new PersistenceTemplate(getTestUserContextAtFcy111());
        final PersistenceTemplate ptFcy112 = new PersistenceTemplate(getTestUserContextAtFcy112());
        final PersistenceTemplate ptFcy113 = new PersistenceTemplate(getTestUserContextAtFcy113());
        final PersistenceTemplate ptFcy114 = new PersistenceTemplate(getTestUserContextAtFcy114());

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        final PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        final PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());


        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Removes any carrier visit already stored under this id, so the visit created at
                // F1 is the only one with it.
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        // Single-element arrays let the anonymous callbacks store the created gkeys for use in
        // later transactions.
        Long[] vvGkeyFcy1 = new Long[1];
        Long[] vvGkeyFcy2 = new Long[1];
        Long[] vvGkeyFcy3 = new Long[1];
        Long[] vvGkeyFcy4 = new Long[1];
        Long[] vvGkeyFcy5 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                // Each facility gets its own visit id derived from visit1, all on the same vessel.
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

                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                // Builds the chain F1 -> F2 -> F3 -> F4; the shift and the assertions below depend
                // on this starting order.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // The unit is onboard the F1 visit; the steps below expect a live visit for it at F3 as
        // well.
        Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        // F3 is planned before F1 on purpose. Planning the F1 discharge afterwards is what must
        // put the F3 plan into position conflict.
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);
            //Plan discharge at F3
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation bv) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);

        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);
            //Plan discharge at F1
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
            } catch (BizViolation bv) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);

        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                // The earliest discharge, at F1, holds the position; the later one at F3 is
                // flagged as conflicting.
                assertPositionConflict(ufv, false);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                assertPositionConflict(ufv, true);
            }
        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moves F3 behind F4, so the chain becomes F1 -> F2 -> F4 -> F3.
                shift(cv3, ShiftOrderEnum.AFTER, cv4);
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
                // Only F3 and F4 swap places; F1 and F2 keep their relative order.
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv4);
                assertEquals(cv4.getCvNextCv(), cv3);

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
                // After the shift, only F1 and F3 still have the unit onboard. F2 and F4 stay
                // empty, because the unit is discharged at F1.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                // Moving F4 ahead of F3 must not create a live visit for the unit at F4.
                assertNull(ufv);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv1);
                // The F3 conflict survives the reordering, since the F1 discharge still comes
                // first.
                assertPositionConflict(ufv1, true);
            }});
        assertTrueResponseSuccess(mc);





    }

}
