/*
 * Checks, with MULTI_FACILITY_VESSEL_VISIBILITY set to PLAN_SAVE, which facilities keep a live
 * UnitFacilityVisit for a container after one barge visit is shifted ahead of another. Each test
 * purges the visit id and creates one barge visit per facility for the same vessel. It links those
 * visits into a chain with updateCvNextCv and attaches a container with updateObCv, either on
 * board or in a yard and then planned for load. It then calls shift with ShiftOrderEnum.BEFORE and
 * reads the unit's live visit at each facility. Every step runs in its own PersistenceTemplate
 * transaction, and only the generated keys, held in one-element arrays, and the unit's key pass
 * between steps.
 */
package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import com.talbero.inventory.business.units.ShiftOrderEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Random;

import junit.framework.TestCase;

import org.testng.annotations.BeforeTest;

/**
 * Extends AbstractCarrierVisibilityBaseTestCase and calls inherited helpers unqualified: the user
 * contexts, sessions, facility and yard getters, createBargeVisit, createUnitOnboard,
 * createUnitInYard, planLoad, shift and setSetting. This class adds the _rand field, the setting
 * handling in setUp and tearDown, and the test scenarios.
 */
public class CarrierVisibilityInvReconciliationOnTopSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {
    /**
     * Random source for the numeric suffix appended to visit1 when naming the second and later
     * barge visits. nextInt(50) draws each suffix from 0 to 49. setUp assigns a new instance, so
     * the field is null until setUp has run.
     */
    Random _rand;

    /**
     * Passes the test name unchanged to the base test case.
     */
    public CarrierVisibilityInvReconciliationOnTopSaTestSuite(String inName) {
        super(inName);
    }

    /**
     * Creates _rand before delegating to the base setUp. It then writes PLAN_SAVE into
     * MULTI_FACILITY_VESSEL_VISIBILITY inside a transaction opened with the Cpx11 user context.
     * The write sits in doInTransaction, so it happens within the transaction that
     * PersistenceTemplate.invoke opens around the callback.
     */
    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        _rand = new Random();

        super.setUp();

        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });
    }

    /**
     * Runs the base tearDown first and then writes null into MULTI_FACILITY_VESSEL_VISIBILITY,
     * again in a Cpx11 transaction. This replaces the PLAN_SAVE value that setUp and each test
     * wrote.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });
    }

    /**
     * On-board case with two facilities. The unit is created on board cv1, the facility-111 visit,
     * in the chain cv1 -> cv2, and cv2 is then shifted before cv1. The final transaction expects
     * the unit to keep a live UnitFacilityVisit at both Fcy112 and Fcy111, even though the other
     * facility's visit now comes ahead of the carrying visit.
     */
    public void testVesselArrivingEarlierOnBoardContainer() {
        // Update project settings with PLAN_SAVE
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Each test writes PLAN_SAVE itself, in its own Cpx11 transaction, before any test
                // data is created.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });

        // Test Data
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Unique ids keep the container, visit and vessel apart from data left by other tests.
        // purgeCarrierVisit is called on visit1 before anything is created under that id.
        final String ctr1 = ArgoTestUtil.getUniqueId("KELP");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);


        // Simulate facility sessions
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        // Test 01. Create visit one at facility A, another is at facility B
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        // Every invoke returns a MessageCollector, and each one goes to assertTrueResponseSuccess
        // before the next step builds on that step's result.
        assertTrueResponseSuccess(mc);

        // One-element arrays carry the generated visit keys out of the anonymous callback. Locals
        // captured by an inner class must be effectively final, so the array reference stays fixed
        // while doInTransaction fills slot 0 and later transactions read it.
        final Long[] vvGkeyFcy1 = new Long[] {null};
        final Long[] vvGkeyFcy2 = new Long[] {null};
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                // The second visit shares vesselId, but its id is visit1 followed by the decimal
                // digits of a number from 0 to 49. If visit1 ended in 12 and nextInt returned 7,
                // the id would end in 127.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Link the first visit to the second
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Entities are hydrated again from their stored keys in every transaction instead
                // of being carried over from the transaction that created them. updateCvNextCv
                // then makes cv2 the visit after cv1.
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                cv1.updateCvNextCv(cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create unit on-board
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        // Update Obcv with Facility A carrier visit
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // updateObCv ties the unit from createUnitOnboard to cv1, in the Yrd1111 session
                // that created it. The shift below therefore reorders a chain whose first visit
                // carries the unit.
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1.updateObCv(cv1);
            }
        });

        assertTrueResponseSuccess(mc);

        // Shift the second visit before the first
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // shift runs in the Cpx11 context, not a facility or yard context.
                // ShiftOrderEnum.BEFORE places cv2 ahead of cv1, reversing the cv1 -> cv2 link
                // made earlier.
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
            }
        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The lookup goes through getUfvUnit, so it reaches the unit's visit at any
                // facility, not only the one keyed by ufvGkey1. Both Fcy112, now first in the
                // chain, and Fcy111 must return a non-null visit.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);

            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Load case with two facilities. An export FCL container is created in Yrd1111, tied to cv1
     * with updateObCv and planned for load onto cv1. After cv2 is shifted before cv1, the unit
     * must have no live visit at Fcy112, whose visit now comes earlier in the chain. Unlike the
     * on-board case, only that earlier facility is checked, and absence is expected there.
     */
    public void testVesselArrivingEarlierOnLoadContainer() {
        // Update project settings with PLAN_SAVE
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });

        // Test Data
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final String ctr1 = ArgoTestUtil.getUniqueId("LOA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);


        // Simulate facility sessions
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        // Test 01. Create visit one at facility A, another is at facility B
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[] {null};
        final Long[] vvGkeyFcy2 = new Long[] {null};
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Inbound
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                cv1.updateCvNextCv(cv2);
                // Both visits become INBOUND in the same transaction that links them. The
                // two-facility on-board test leaves the phase unset.
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create container
        final Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

        // Update Obcv
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // updateObCv ties the container to cv1, the first visit in the chain, so both this
                // link and the load plan below point at facility 111.
                ufv1.updateObCv(cv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // Plan the container
        mc = executeWiPropagationTran(ptYard1, () -> {
            // executeWiPropagationTran runs this lambda against the Yrd1111 template and returns
            // its MessageCollector. The unit's live visit at Fcy111 is looked up first, because
            // planLoad takes that visit's key together with the yard and cv1's key. A null
            // WorkInstruction fails the test before any shift is tried.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(ufv);
            WorkInstruction wi = planLoad(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Shift the second visit before the first
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Moves cv2, the facility-112 visit, ahead of cv1, which holds the planned load,
                // so the loading visit is no longer first.
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
            }
        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Expected null: the load is planned on cv1 and cv2 now comes earlier in the
                // chain, so Fcy112 must hold no live visit for the container.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Mirror of the previous load test. The container starts in Yrd1121, gets cv2 through
     * updateObCv and is planned for load onto cv2 from facility 112. Shifting cv2 before cv1 puts
     * the loading visit first. The checks inside the shift's transaction expect cv2 -> cv1 and a
     * live visit at Fcy111, the facility whose visit now follows the load.
     */
    public void testVesselArrivingEarlierOnLoadContainer2() {
        // Update project settings with PLAN_SAVE
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });

        // Test Data
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final String ctr1 = ArgoTestUtil.getUniqueId("LOA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);


        // Simulate facility sessions
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        // Test 01. Create visit one at facility A, another is at facility B
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[] {null};
        final Long[] vvGkeyFcy2 = new Long[] {null};
        // The visits are created in the Yrd1121 session here, where the other two-facility tests
        // use Yrd1111. Later steps read the keys back under other contexts.
        mc = ptYard2.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Phases are set before updateCvNextCv here, the reverse of the order in
                // testVesselArrivingEarlierOnLoadContainer.
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create container
        final Serializable ufvGkey2 = createUnitInYard(sessionForYard1121(), ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

        // Update Obcv in Facility B
        mc = ptYard2.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey2);
                // ufv1 is the visit keyed by ufvGkey2, created in Yrd1121. It is tied to cv2 in
                // the same yard session before planning.
                ufv1.updateObCv(cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // Plan the container in Facility B
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            // The plan targets Yrd1121 and cv2, matching the yard where the container sits. The
            // unit's live visit at Fcy112 supplies the key that planLoad takes.
            WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Shift the second visit before the first
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
                // The chain and the unit are checked in the same transaction as the shift, not in
                // a separate one as the earlier tests do. cv2 -> cv1 confirms that
                // ShiftOrderEnum.BEFORE placed cv2 directly ahead of cv1.
                assertEquals(cv2.getCvNextCv(), cv1);
                // Fcy111's visit now follows the loading visit cv2, and the unit is expected to be
                // live there.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
            }
        });
        assertTrueResponseSuccess(mc);
    }


    /**
     * On-board case over four facilities. The chain is cv1 -> cv2 -> cv3 -> cv4, the unit is on
     * board cv1, and cv2 is shifted before cv1. The asserts show the chain becoming cv2 -> cv1 ->
     * cv3 -> cv4, and the unit must stay live at all four facilities, 111 through 114.
     */
    public void testVesselArrivingEarlierOnBoardContainerForMultiFacilities() {
        // Update project settings with PLAN_SAVE
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });

        // Test Data
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final String ctr1 = ArgoTestUtil.getUniqueId("KELP");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);


        // Simulate facility sessions
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        // Test 01. Create one visit at each facility
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[] {null};
        final Long[] vvGkeyFcy2 = new Long[] {null};
        final Long[] vvGkeyFcy3 = new Long[] {null};
        final Long[] vvGkeyFcy4 = new Long[] {null};
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Inbound all vessels
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                // Links are made one pair at a time, each visit pointing at the next, to build cv1
                // -> cv2 -> cv3 -> cv4. All four visits are set to INBOUND first.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create unit on-board
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        // Update Obcv with Facility A carrier visit
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1.updateObCv(cv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // Shift the facility B visit before the facility A visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moving cv2 before cv1 removes cv2 from the middle of the chain, so cv1 must now
                // point at cv3, cv2's old successor. The three asserts check cv2 -> cv1, cv1 ->
                // cv3 and the unchanged cv3 -> cv4.
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
                assertEquals(cv2.getCvNextCv(), cv1);
                assertEquals(cv3.getCvNextCv(), cv4);
                assertEquals(cv1.getCvNextCv(), cv3);

                // An on-board unit on cv1 is expected to stay live at facilities A, B, C and D
                // after the shift.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);

            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Load case over four facilities. The container is created in Yrd1131, tied to cv3 and planned
     * for load onto cv3 from facility 113, and then cv3 is shifted before cv1. Before the shift
     * the unit must be live at Fcy114 and absent at Fcy111. After it, with the chain cv3 -> cv1 ->
     * cv2 -> cv4, the unit must be live at 111, 112 and 114.
     */
    public void testVesselArrivingEarlierOnLoadContainerInvolvingMultipleFacilities() {
        // Update project settings with PLAN_SAVE
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });

        // Test Data
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final String ctr1 = ArgoTestUtil.getUniqueId("YOA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);


        // Simulate facility sessions
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        // Yrd1131 template, used below for updateObCv and for the load plan at facility 113.
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

        // Test 01. Create one visit at each facility
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[] {null};
        final Long[] vvGkeyFcy2 = new Long[] {null};
        final Long[] vvGkeyFcy3 = new Long[] {null};
        final Long[] vvGkeyFcy4 = new Long[] {null};
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Inbound
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create container in Facility C
        final Serializable ufvGkey3 = createUnitInYard(sessionForYard1131(), ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

        // Update Obcv in Facility C
        mc = ptYard3.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // cv3 becomes the container's visit through updateObCv, in the Yrd1131 session
                // that created the unit.
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                ufv3.updateObCv(cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // Plan the container
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            // planLoad gets Yrd1131, the unit's live visit key at Fcy113 and cv3's key. The load
            // therefore sits on the third visit of cv1 -> cv2 -> cv3 -> cv4.
            WorkInstruction wi = planLoad(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Shift the facility C visit before the facility A visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Baseline before the shift, read in the same transaction. Fcy114, whose visit
                // follows cv3, must show the unit live, while Fcy111, whose visit comes earlier,
                // must not. Fcy112 and Fcy113 are not checked here.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Taking cv3 out from between cv2 and cv4 and placing it before cv1 gives cv3 ->
                // cv1 -> cv2 -> cv4. cv2 now points at cv4, cv3's old successor, as the asserts
                // below check.
                shift(cv3, ShiftOrderEnum.BEFORE, cv1);
                assertEquals(cv3.getCvNextCv(), cv1);
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv4);

            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Read in a separate transaction after the shift's own. With the loading visit cv3
                // now first, the facilities of every later visit (111, 112 and 114) must have a
                // live visit for the container.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);

            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Four-facility load case where the loading visit is cv2. The container is created in Yrd1121,
     * tied to cv2 and planned onto cv2 from facility 112, and then cv3 is shifted before cv1. The
     * final checks expect live visits at 112 and 114 and none at 111 or 113. In the new chain cv3
     * -> cv1 -> cv2 -> cv4, those last two visits come before cv2 while cv4 comes after it.
     */
    public void testVesselArrivingEarlierOnLoadContainerInvolvingMultipleFacilitiesScenario2() {
        // Update project settings with PLAN_SAVE
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });

        // Test Data
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final String ctr1 = ArgoTestUtil.getUniqueId("YWA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);


        // Simulate facility sessions
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

        // Test 01. Create one visit at each facility
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[] {null};
        final Long[] vvGkeyFcy2 = new Long[] {null};
        final Long[] vvGkeyFcy3 = new Long[] {null};
        final Long[] vvGkeyFcy4 = new Long[] {null};
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Inbound
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create container in Facility B
        final Serializable ufvGkey2 = createUnitInYard(sessionForYard1121(), ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

        // Update Obcv with the Facility B visit
        mc = ptYard3.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The unit keyed by ufvGkey2 gets cv2 as its visit through updateObCv before the
                // load is planned.
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
                ufv2.updateObCv(cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // Plan the container in Facility B
        mc = executeWiPropagationTran(ptYard2, () -> {
            // Runs under the Yrd1121 template. The unit's live visit at Fcy112 is looked up, and
            // its key goes to planLoad with Yrd1121 and cv2's key. Both the lookup and the
            // WorkInstruction must be non-null.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Shift the facility C visit before the facility A visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Before the shift, cv2 is second in cv1 -> cv2 -> cv3 -> cv4, and the unit is
                // expected live at Fcy114 and absent at Fcy111.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // cv3 leaves its place between cv2 and cv4 and goes ahead of cv1. cv2, the loading
                // visit, is now followed directly by cv4.
                shift(cv3, ShiftOrderEnum.BEFORE, cv1);
                assertEquals(cv3.getCvNextCv(), cv1);
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv4);

            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Of the four facilities checked, only those whose visits are at or after cv2 in
                // cv3 -> cv1 -> cv2 -> cv4 keep the unit. Fcy111 and Fcy113 must return null, and
                // Fcy112 and Fcy114 must still return a live visit.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);

            }
        });
        assertTrueResponseSuccess(mc);
    }


    /**
     * Five-facility version of the on-board test. The chain is cv1 -> cv2 -> cv3 -> cv4 -> cv5,
     * the unit is on board cv1, and cv3, not cv2, is shifted before cv1. The chain becomes cv3 ->
     * cv1 -> cv2 -> cv4 -> cv5, and the unit must remain live at all five facilities, 111 through
     * 115.
     */
    public void testVesselArrivingEarlierOnBoardContainerForMultiFacilities2() {
        // Update project settings with PLAN_SAVE
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });

        // Test Data
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final String ctr1 = ArgoTestUtil.getUniqueId("KELP");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);


        // Simulate facility sessions
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        // Test 01. Create one visit at each facility
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[] {null};
        final Long[] vvGkeyFcy2 = new Long[] {null};
        final Long[] vvGkeyFcy3 = new Long[] {null};
        final Long[] vvGkeyFcy4 = new Long[] {null};
        // Fifth key slot, for the facility-115 visit. Only this test and the last one in the suite
        // use getFcy115.
        final Long[] vvGkeyFcy5 = new Long[] {null};
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy5[0] = createBargeVisit(getFcy115(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Inbound all vessels
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);

                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv5.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
                // cv4 -> cv5 completes the five-visit chain, and every visit is INBOUND before
                // linking.
                cv4.updateCvNextCv(cv5);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create unit on-board
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        // Update Obcv with Facility A carrier visit
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1.updateObCv(cv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // Shift the facility C visit before the facility A visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
                shift(cv3, ShiftOrderEnum.BEFORE, cv1);
                // Removing cv3 joins its neighbours, so cv2 now points at cv4. cv3 points at cv1,
                // and cv1 keeps cv2 as its next visit. The cv4 -> cv5 link is not asserted.
                assertEquals(cv2.getCvNextCv(), cv4);
                assertEquals(cv3.getCvNextCv(), cv1);
                assertEquals(cv1.getCvNextCv(), cv2);

                // Each of the five facilities must still return a live visit for the on-board
                // unit. This includes Fcy113, whose visit moved ahead of the carrying visit cv1.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv);

            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Five-facility load case. The loading visit is cv2, with the container created in Yrd1121 and
     * planned from facility 112, and cv4 is shifted before cv1. Across the shift the asserts
     * expect Fcy111 to stay absent and Fcy114 to go from live to absent, as cv4 moves from after
     * cv2 to the head of the chain. Fcy112 and Fcy113 must be live afterwards.
     */
    public void testVesselArrivingEarlierOnLoadContainerInvolvingMultipleFacilitiesScenario3() {
        // Update project settings with PLAN_SAVE
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });

        // Test Data
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final String ctr1 = ArgoTestUtil.getUniqueId("YWA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);


        // Simulate facility sessions
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

        // Test 01. Create one visit at each facility
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[] {null};
        final Long[] vvGkeyFcy2 = new Long[] {null};
        final Long[] vvGkeyFcy3 = new Long[] {null};
        final Long[] vvGkeyFcy4 = new Long[] {null};
        final Long[] vvGkeyFcy5 = new Long[] {null};
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy5[0] = createBargeVisit(getFcy115(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Inbound
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv5.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
                cv4.updateCvNextCv(cv5);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create container in Facility B
        final Serializable ufvGkey2 = createUnitInYard(sessionForYard1121(), ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

        // Update Obcv in Facility B
        mc = ptYard2.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // cv2 is attached in Yrd1121, the same yard session that created the container and
                // plans it next.
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
                ufv2.updateObCv(cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // Plan the container in Facility B
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            // planLoad gets Yrd1121, the unit's Fcy112 visit key and cv2's key. This places the
            // load on the second visit of cv1 -> cv2 -> cv3 -> cv4 -> cv5.
            WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Shift the facility D visit before the facility A visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Pre-shift baseline: Fcy114, whose visit comes after cv2, must hold a live visit,
                // and Fcy111, whose visit comes before it, must not. The check after the shift
                // reverses the Fcy114 result.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
                // Taking cv4 from between cv3 and cv5 and placing it before cv1 gives cv4 -> cv1
                // -> cv2 -> cv3 -> cv5. The four asserts below walk that chain link by link,
                // ending with cv3 now pointing at cv5.
                shift(cv4, ShiftOrderEnum.BEFORE, cv1);
                assertEquals(cv4.getCvNextCv(), cv1);
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv3);
                assertEquals(cv3.getCvNextCv(), cv5);

            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // With cv4 now first, the visits after the loading visit cv2 are cv3 and cv5.
                // Fcy113 must be live and Fcy114 must now return null, while Fcy111 stays absent
                // and Fcy112, the loading facility, stays live. Fcy115 is not checked.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv);

            }
        });
        assertTrueResponseSuccess(mc);

    }
}
