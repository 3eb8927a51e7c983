/*
 * Integration tests for carrier-visit shifting when multi-facility vessel visibility is set to
 * PLAN_SAVE. Each test builds one barge visit id at four or five facilities and chains the visits
 * into a sequence. It puts containers onboard the first visit and plans discharges at later
 * facilities. It then moves one visit to a new place in the chain with shift and counts the units
 * each visit reports onboard. Every step runs in its own PersistenceTemplate call under a user
 * context for the complex or a yard, and each returned MessageCollector must report success before
 * the next step starts.
 */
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

import junit.framework.TestCase;

import org.testng.annotations.BeforeTest;

/**
 * Test case that inherits its facility getters, user contexts, sessions and the helpers
 * createBargeVisit, createUnitOnboard, planDischarge, shift, executeWiPropagationTran, getFndr and
 * assertPositionConflict from AbstractCarrierVisibilityBaseTestCase. The tests share no fields;
 * every key they need is held in locals or one-slot arrays inside each method.
 */
public class CarrierVisiblityInvReconciliationForLaterMiddleDischargeSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    /**
     * Passes the test name straight to the base class.
     */
    public CarrierVisiblityInvReconciliationForLaterMiddleDischargeSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Runs the base setup first, so the complex-level user context exists before the setting is
     * written in its own transaction.
     */
    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        super.setUp();
        // MULTI_FACILITY_VESSEL_VISIBILITY is written as "PLAN_SAVE" for every test in the class;
        // the expected onboard counts below are asserted under this value only.
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });
    }

    /**
     * Undoes the setting from setUp so that later test classes do not see the PLAN_SAVE mode.
     */
    @Override
    protected void tearDown() throws Exception {
        // The base teardown runs before the setting is cleared, so the reset transaction below
        // still uses getTestUserContextAtCpx11 afterwards.
        super.tearDown();
        // Writing null for the setting clears the value that setUp stored under the same key.
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });
    }


    /**
     * Three containers go onboard the first visit. The second container is planned for discharge
     * at facility 113 and again at facility 112, and the first container at facility 113. The
     * first visit is then shifted after the third, and the test expects onboard counts of 1, 3, 3
     * and 1 for cv1 to cv4.
     */
    public void testVesselArrivingLaterPart2() {

        // Each getUniqueId call adds a unique part to the prefix, so reruns do not collide with
        // containers, visits or vessels left by earlier runs.
        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        final String ctr2 = ArgoTestUtil.getUniqueId("BRXU");
        final String ctr3 = ArgoTestUtil.getUniqueId("CRXU");
        // One visit id and one vessel id are shared by every facility-level visit created below,
        // so the four visits are the same barge call seen at four facilities.
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        // ptCpx works at the complex level and is used for chain edits and checks. The yard
        // templates act at yards 1111, 1121 and 1131 and are used for creating visits and planning
        // discharges there.
        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        // Any existing visit with the new id is purged in a complex-level transaction before new
        // visits are created, and the MessageCollector must show success before the test goes on.
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        // Single-slot arrays let the anonymous callbacks write the generated visit keys back out,
        // because Java captures only effectively final locals; later transactions read slot 0 to
        // hydrate the same visits again.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];

        // All four facility visits are created in one yard-1111 transaction. If any one fails, the
        // collector reports failure and the assertion stops the test before any chain is built.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        // Visits are hydrated again by key in a new complex-level transaction, because entities
        // from the yard transaction are not reused across calls.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Every visit is moved to INBOUND before the links are set, and the order of these
                // four updates does not matter since none reads another.
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // The next-visit links form the chain cv1 -> cv2 -> cv3 -> cv4; cv4 keeps whatever
                // next visit it was created with, and shift later rewrites these links.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // Variable names run against container order: ufvGkey3 holds ctr1, ufvGkey2 holds ctr2 and
        // ufvGkey1 holds ctr3. Each unit is placed onboard cv1 through the yard-1111 session with
        // the same "4200" value and a different last argument.
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XXY");

        //plan discharge at yard3
        mc = executeWiPropagationTran(ptYard3, () -> {
            // The key refers to the unit's visit created onboard cv1. Hydrating it is only a way
            // to reach the unit, and the unit's record at the planning facility is looked up next.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            // getUfvForFacilityLiveOnly must already return a live record at facility 113 even
            // though the unit was only placed onboard cv1. The assertion below fails the test if
            // no such record exists yet.
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            Serializable ufvKey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                // The discharge is planned at yard 1131 for this unit from cv3, the visit at the
                // same facility whose record was just looked up. A non-null work instruction is
                // the only result the test checks.
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                // A BizViolation from planning is turned into a test failure with a fixed message,
                // so the rule that rejected the plan is not reported.
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        //plan discharge at yard2
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            Serializable ufvKey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // The first container gets a single discharge plan, at facility 113 from cv3. Only the
        // second container has plans at two facilities.
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // The shift runs in its own complex-level transaction, and its success is asserted before
        // any count is read, so the checks below see the committed chain.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // Part1 asserts that this same call leaves the chain as cv2 -> cv3 -> cv1 -> cv4.
                // Here the test checks only the resulting onboard counts.
                shift(cv1, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);
        // The counts are read in a fresh transaction, so every visit is hydrated again rather than
        // reused from the shift step.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Expected counts are cv1 1, cv2 3, cv3 3 and cv4 1. Compared with Part1, which
                // first makes all units active and plans facility 112 before 113, this run expects
                // 3 on cv3 instead of 2.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
            }
        });
        assertTrueResponseSuccess(mc);

    }

    /**
     * Same setup and plans as Part2, but cv2 is moved after cv3 instead of moving cv1. The test
     * then checks that the second container's plan at facility 113 shows no position conflict,
     * that its plan at facility 112 does show one, and the per-visit counts.
     */
    public void testVesselArrivingLaterPart3() {

        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        final String ctr2 = ArgoTestUtil.getUniqueId("BRXU");
        final String ctr3 = ArgoTestUtil.getUniqueId("CRXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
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
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // The three containers are again put onboard cv1 only. Every later count comes from the
        // discharge plans and the shift, not from units added at other visits.
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XXY");

        //plan discharge at yard3
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            Serializable ufvKey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        //plan discharge at yard2
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            Serializable ufvKey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Only cv2 moves, and it moves to sit after cv3. The plan at facility 112 was made against
        // cv2, which now comes after the facility 113 visit where the same container also has a
        // plan.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // Following the link pattern Part1 asserts for an AFTER shift, the chain here
                // should become cv1 -> cv3 -> cv2 -> cv4. This test does not assert the links
                // directly.
                shift(cv2, ShiftOrderEnum.AFTER, cv3);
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

                // The second container is the only one with plans at two facilities, so its
                // records carry the conflict checks.
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(loadUfv);
                UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                // assertPositionConflict is given the expected flag: false for the record at
                // facility 113, which now comes first, and true for the record at facility 112,
                // which now comes later in the chain.
                assertPositionConflict(ufv, false);
                ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertPositionConflict(ufv, true);

                // Expected counts are cv1 3, cv3 3, cv2 2 and cv4 1. The moved cv2 reports one
                // fewer unit than cv1 and cv3.
                assertEquals(3, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(2, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());

            }
        });
        assertTrueResponseSuccess(mc);

    }

    /**
     * Mirror of Part2 with the second container's earlier plan made at facility 111 from cv1
     * instead of facility 112. After cv1 is shifted after cv3, the conflict is expected on the
     * facility 111 record and not on the facility 113 record.
     */
    public void testVesselArrivingLaterPart4() {

        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        final String ctr2 = ArgoTestUtil.getUniqueId("BRXU");
        final String ctr3 = ArgoTestUtil.getUniqueId("CRXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // Only yards 1111 and 1131 plan discharges in this test, so no yard-1121 template is
        // built.
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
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
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XXY");

        //plan discharge at yard3
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            Serializable ufvKey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        //plan discharge at yard1
        mc = executeWiPropagationTran(ptYard1, () -> {
            // The second container's first plan, at facility 113, comes before this one. This
            // block adds a second plan at facility 111, the same facility whose visit was loaded
            // with the units.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            // The live record at facility 111 is expected to exist, since the unit was created
            // onboard cv1 through the yard-1111 session.
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(ufv);
            Serializable ufvKey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                // Planning from cv1 at yard 1111 places this discharge on the visit that the shift
                // below moves behind cv3.
                wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // As in Part2, cv1 is moved after cv3. Now, though, one plan sits on cv1 itself.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                shift(cv1, ShiftOrderEnum.AFTER, cv3);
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

                // Conflict checks use the second container's records at the two facilities where
                // it has plans.
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(loadUfv);
                // The facility 111 record is expected to show a conflict after cv1 moves behind
                // cv3, and the facility 113 record is expected to show none.
                UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertPositionConflict(ufv, true);
                ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertPositionConflict(ufv, false);

                // Expected counts are cv1 2, cv3 3, cv2 3 and cv4 1. Here cv1 reports 2 where
                // Part3's moved visit, cv2, also reported 2.
                assertEquals(2, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());

            }
        });
        assertTrueResponseSuccess(mc);

    }

    /**
     * Single-container case. One discharge is planned at facility 113 from cv3, and then cv2,
     * which has no plan, is moved after cv3.
     */
    public void testVesselArrivingLaterPart31() {

        // Only one container id is generated, so each onboard count below can only be 0 or 1.
        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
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
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // The single unit is loaded onboard cv1. It is never made active in this test, unlike
        // Part42 and Part5.
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        //plan discharge at yard3
        mc = executeWiPropagationTran(ptYard3, () -> {
            // The only plan in this test runs at yard 1131, from the unit's facility 113 record,
            // against cv3.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);

            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);


        // The visit being moved holds no plans and no units of its own, so the counts show how the
        // chain change alone affects visibility.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // Same shift as Part3, but with one unit and no plan at facility 112.
                shift(cv2, ShiftOrderEnum.AFTER, cv3);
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

                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);

                // Expected counts are cv1 1, cv3 1, cv2 0 and cv4 0. The unit is counted on its
                // load visit and on its planned discharge visit, and not on the moved visit or the
                // last one.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());


            }
        });
        assertTrueResponseSuccess(mc);

    }

    /**
     * Single-container case where the unit is made active at yard 1111 before a discharge is
     * planned at facility 112 from cv2. cv2 is then moved after cv3, and every visit except cv4 is
     * expected to report the unit.
     */
    public void testVesselArrivingLaterPart42() {

        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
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
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        //make active on cv1 at FCY1
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The hydrated record is the one created onboard cv1, and it is made active at its
                // own facility in a yard-1111 transaction.
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey2);
                try {
                    // A BizViolation from makeActive is caught and dropped. The transaction still
                    // commits, the collector check below still applies, and the test carries on
                    // whether or not the unit became active.
                    ufv4.makeActive();
                } catch (BizViolation violation) {
                    //NO OP
                }
            }
        });
        assertTrueResponseSuccess(mc);

        //plan discharge at yard2
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            // The plan is made from the unit's record at facility 112, which must already be live
            // after the activation step.
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);


        // The moved visit cv2 is the one carrying the plan, unlike Part31 where the moved visit
        // had none.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // cv2 is placed after cv3, so the planned discharge visit now comes after facility
                // 113 in the chain.
                shift(cv2, ShiftOrderEnum.AFTER, cv3);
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

                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(loadUfv);

                // Expected counts are cv1 1, cv3 1, cv2 1 and cv4 0. Against Part31 the unit is
                // also counted on cv3, which now lies between the load visit and the planned
                // discharge on cv2.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());


            }
        });
        assertTrueResponseSuccess(mc);

    }
        /**
         * Same as Part42 except that cv2, which holds the plan at facility 112, is moved after
         * cv4, the last visit. Every visit in the chain is then expected to report the unit.
         */
        public void testVesselArrivingLaterPart5() {

            final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
            String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
            String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

            final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
            PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
            PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
            MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    purgeCarrierVisit(visit1);
                }
            });
            assertTrueResponseSuccess(mc);

            final Long[] vvGkeyFcy1 = new Long[1];
            final Long[] vvGkeyFcy2 = new Long[1];
            final Long[] vvGkeyFcy3 = new Long[1];
            final Long[] vvGkeyFcy4 = new Long[1];
            final Long[] vvGkeyFcy5 = new Long[1];

            mc = ptYard1.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                    vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                    vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                    vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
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
                    cv1.updateCvNextCv(cv2);
                    cv2.updateCvNextCv(cv3);
                    cv3.updateCvNextCv(cv4);
                }
            });
            assertTrueResponseSuccess(mc);

            // One active-then-planned unit, created onboard cv1 as in Part42.
            Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

            //make active on cv1 at FCY1
            mc = ptYard1.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Errors from makeActive are ignored here too, so the outcome is checked only
                    // through the onboard counts at the end.
                    UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey2);
                    try {
                        ufv4.makeActive();
                    } catch (BizViolation violation) {
                        //NO OP
                    }
                }
            });
            assertTrueResponseSuccess(mc);

            //plan discharge at yard2
            mc = executeWiPropagationTran(ptYard2, () -> {
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(loadUfv);
                UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                WorkInstruction wi = null;
                try {
                    wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
                } catch (BizViolation inBizViolation) {
                    fail("Error creating discharge plan");
                }
                assertNotNull(wi);
            });
            assertTrueResponseSuccess(mc);

            // The target is now cv4 rather than cv3, so the planned discharge visit cv2 moves to
            // the end of the chain.
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    // Using Part1's pattern for AFTER, the order becomes cv1 -> cv3 -> cv4 -> cv2.
                    shift(cv2, ShiftOrderEnum.AFTER, cv4);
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

                    UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                    assertNotNull(loadUfv);

                    // Expected count is 1 on each of the four visits: with the discharge visit
                    // last, the unit is counted on every visit from cv1 up to cv2.
                    assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                    assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
                    assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                    assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());

                }
            });
            assertTrueResponseSuccess(mc);

    }

    /**
     * Five-visit case. The unit is planned for discharge at facility 113 from cv3, and then cv2,
     * which has no plan, is moved after cv4. Only cv1 and cv3 are expected to report the unit.
     */
    public void testVesselArrivingLaterPart6() {

        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];

        // A fifth facility visit at facility 115 is created under the same visit id, so cv4 has a
        // successor when it is linked.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
                // Only this test fills vvGkeyFcy5. Its key is used to add cv5 to the chain but is
                // not read in any count check.
                vvGkeyFcy5[0] = createBargeVisit(getFcy115(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        // The same chain setup as the other tests, extended by one more link.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv5.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
                // The extra link makes the chain cv1 -> cv2 -> cv3 -> cv4 -> cv5. A shift to after
                // cv4 therefore lands before cv5 rather than at the end.
                cv4.updateCvNextCv(cv5);
            }
        });
        assertTrueResponseSuccess(mc);

        // One unit is loaded onboard cv1 and left without activation, as in Part31.
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        //plan discharge at yard3
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // The shift is the same as in Part5, but here the moved visit has no plan and the chain is
        // one visit longer.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // cv2 is moved after cv4. By the pattern Part1 asserts, the order becomes cv1 ->
                // cv3 -> cv4 -> cv2 -> cv5.
                shift(cv2, ShiftOrderEnum.AFTER, cv4);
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

                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);

                // Expected counts are cv1 1, cv3 1, cv2 0 and cv4 0, matching Part31. cv5 is
                // hydrated nowhere here and its count is not asserted.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());


            }
        });
        assertTrueResponseSuccess(mc);

    }

    /**
     * Three containers are loaded on cv1 and all made active. The second container is then planned
     * at facility 112 from cv2, and the first at facility 113 from cv3. After cv1 is shifted after
     * cv3, the test checks both the rewritten next-visit links and the onboard counts.
     */
    public void testVesselArrivingLaterPart1() {

        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        final String ctr2 = ArgoTestUtil.getUniqueId("BRXU");
        final String ctr3 = ArgoTestUtil.getUniqueId("CRXU");

        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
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
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // As in Part2, ufvGkey3, ufvGkey2 and ufvGkey1 hold ctr1, ctr2 and ctr3.
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XXY");

        //make active on cv1 at FCY1
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // All three units are made active in one yard-1111 transaction. Unlike Part42 and
                // Part5, a BizViolation from any of them fails the test.
                try {
                    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey3);
                    ufv.makeActive();
                    ufv = UnitFacilityVisit.hydrate(ufvGkey2);
                    ufv.makeActive();
                    ufv = UnitFacilityVisit.hydrate(ufvGkey1);
                    ufv.makeActive();
                } catch (BizViolation inBizViolation) {
                    // The collector from this activation transaction is replaced by the next call
                    // without being checked, so only fail() inside the callback guards this step.
                    fail();
                }
            }
        });
        //plan discharge at yard2
        mc = executeWiPropagationTran(ptYard2, () -> {
            // The facility 112 plan is made first in this test, before the facility 113 plan;
            // Part2 plans in the opposite order.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            Serializable ufvKey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        //plan discharge at yard3
        mc = executeWiPropagationTran(ptYard3, () -> {
            // The first container's record at facility 113 gets the only plan at yard 1131. The
            // second container has no plan at facility 113 here, unlike Part2.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Hydration order differs from Part2, but the shift arguments are the same: cv1 is moved
        // after cv3.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // This moves the chain head into the middle; the next transaction checks the
                // resulting links one by one.
                shift(cv1, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Links are read in a fresh transaction, so the shift's changes must already be
                // committed to be seen.
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Together these three checks show the shift removed cv1 from the head and put it
                // between cv3 and cv4: cv2 -> cv3 -> cv1 -> cv4. Each assertEquals lists the
                // actual value first and the expected value second.
                assertEquals(cv1.getCvNextCv(), cv4);
                assertEquals(cv3.getCvNextCv(), cv1);
                assertEquals(cv2.getCvNextCv(), cv3);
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
                // Expected counts are cv1 1, cv2 3, cv3 2 and cv4 1. cv3 reports 2 here where
                // Part2, with inactive units and an extra facility 113 plan for the second
                // container, expects 3.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(2, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
            }
        });
        assertTrueResponseSuccess(mc);

    }
}
