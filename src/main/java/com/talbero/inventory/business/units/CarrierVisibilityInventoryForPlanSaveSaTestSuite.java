/*
 * Runs chains of linked barge CarrierVisits through plan, cancel and delete operations with
 * MULTI_FACILITY_VESSEL_VISIBILITY set to PLAN_SAVE. After each change made at one facility, the
 * tests check how the unit's UnitFacilityVisit records at the other facilities have changed. Each
 * test builds the chain from the last facility back to the first and puts a unit onboard or in the
 * yard. It then alternates work-instruction transactions run through executeWiPropagationTran with
 * separate verification transactions or sessions. Tests carry keys, not entities, from one
 * transaction to the next and hydrate again on the other side. setUp stores the setting and
 * tearDown clears it, so each test runs with PLAN_SAVE in force.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.testng.annotations.BeforeTest;

/**
 * The helpers come from the superclass chain: the facility getters, the startHibernateAt and
 * endHibernate session pairs, createBargeVisit, planDischarge, planShiftOnboard, planLoad,
 * deletePlan and the assert helpers. Each test gets fresh ids from ArgoTestUtil.getUniqueId, so it
 * does not depend on data left by earlier tests.
 */
public class CarrierVisibilityInventoryForPlanSaveSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    /**
     * This is the slot fragment that testLoadPlanPositionUpdateToDownStreamFacilities expects in
     * the last known position of every downstream UnitFacilityVisit after a load plan at
     * getFcy111(). The check uses contains, not equals, so the fragment only has to appear
     * somewhere in the slot string.
     */
    private static final String UFV_LAST_KNOWN_POSITION = "121314";

    /**
     * Used only to log, at warn level, the generated container and visit ids at the start of each
     * test.
     */
    private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventoryForPlanSaveSaTestSuite.class);

    /**
     * JUnit 3 style constructor. The method name passed in picks the single test method this
     * instance runs.
     */
    public CarrierVisibilityInventoryForPlanSaveSaTestSuite(String inMethodName) {
        super(inMethodName);
    }

    /**
     * TestSuite builds the suite by reflection and collects only public, no-argument methods whose
     * names start with test. The methods prefixed doNotTest are therefore left out of this suite.
     */
    public static Test suite() {
        return new TestSuite(CarrierVisibilityInventoryForPlanSaveSaTestSuite.class);
    }

    /**
     * The superclass setup runs first. The setting is then written in its own Cpx11 session, and
     * that session ends before any test opens its own.
     */
    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        super.setUp();
        startHibernateAtCpx11();
        // Under PLAN_SAVE the shift-onboard tests expect a plan at one facility to show up as the
        // next facility's arrive position.
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
        endHibernate();
    }

    /**
     * Undoes setUp in reverse order. The setting is cleared in its own Cpx11 session before the
     * superclass teardown runs, so the superclass cleanup always comes last.
     */
    @Override
    protected void tearDown() throws Exception {
        startHibernateAtCpx11();
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
        endHibernate();
        super.tearDown();
    }

    /**
     * Onboards a unit on the first of three linked visits, plans a discharge at Fcy112 and then at
     * Fcy111, and checks the ufv count and audits after each step. The Fcy112 plan takes the unit
     * from 3 ufvs to 2 and writes one UFV_DELETED audit that points at Fcy113. The later Fcy111
     * plan keeps the count at 2, leaves the Fcy112 ufv in position conflict and writes one
     * UFV_POSITION_UPDATED audit that points at Fcy112.
     */
    public void testPlanDischargeWithPlanSaveSetting() {
        // The prefix keeps the generated ids recognisable in the log, and the unique part stops
        // repeated runs from clashing on container or visit ids.
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("QWE", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("REQ", 5);

        String slotPos = "040582";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        // Each invoke runs its callback under its template's user context: ptYard1 as Yrd1111 and
        // ptCpx as Cpx11. Reads and plans below switch between the two on purpose.
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

        // One-element arrays let the anonymous callback hand back the keys it creates. Java lets
        // inner classes and lambdas capture only effectively final locals; the array reference
        // stays final while its single slot is written.
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy1 = new Long[1];
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The chain is built backward. The Fcy113 visit is created first with no
                // successor, then each earlier visit takes the key of the one after it, giving
                // Fcy111 to Fcy112 to Fcy113. In any other order there would be no key to link to.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy2[0] = createBargeVisit(vvGkeyFcy3[0], getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy1[0] = createBargeVisit(vvGkeyFcy2[0], getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
            }
        });
        // invoke returns a MessageCollector instead of throwing, so each transaction's result is
        // checked straight after it and a failure is reported at the step that caused it.
        assertTrueResponseSuccess(mc);

        // Both adjacent pairs are checked before any unit exists, so a broken link shows up here
        // rather than as a wrong ufv count later.
        validateLink(vvGkeyFcy1[0], vvGkeyFcy2[0]);
        validateLink(vvGkeyFcy2[0], vvGkeyFcy3[0]);

        // All three visits are moved to INBOUND in one batch before the unit is created onboard
        // the first one.
        safelyUpdateVisitPhaseToInbound(new Serializable[] {vvGkeyFcy1[0], vvGkeyFcy2[0], vvGkeyFcy3[0]});

        // The unit is placed onboard the Fcy111 visit through a stow plan. The next transaction
        // expects this to give the unit one UnitFacilityVisit per visit in the chain.
        createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1[0], "4200");

        final Serializable[] ufvAtFcy2Gkey = new Serializable[1];
        final Unit[] unit = new Unit[1];
        final Serializable[] ufvGkey = new Serializable[1];
        final UnitFacilityVisit[] ufvFcy2 = new UnitFacilityVisit[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Reloaded inside this transaction so that its ufv set reflects what the stow plan
                // created.
                unit[0] = reloadUnitById(ctrNbrToPropagate);
                assertNotNull(unit[0]);
                // Three ufvs, one for each linked visit. The discharge plans below are measured
                // against this count.
                assertUfvSize(unit[0], 3);
                UnitFacilityVisit ufv = unit[0].getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                ufvGkey[0] = ufv.getUfvGkey();
                // The Fcy112 ufv is found by following the inbound carrier's next visit in the
                // chain and picking the matching ufv from the unit's set.
                ufvFcy2[0] = ufv.getUfvFromUfvSet(ufv.getUfvActualIbCv().getCvNextCv());
                assertNotNull(ufvFcy2[0]);
                // Only keys are kept, because the discharge plans run in later transactions that
                // hydrate again from them.
                ufvAtFcy2Gkey[0] = ufvFcy2[0].getUfvGkey();
            }
        });
        assertTrueResponseSuccess(mc);

        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        // The discharge is planned on the Fcy112 ufv against the Fcy112 visit, under the Yrd1121
        // context that is passed both to the template and to planDischarge.
        mc = executeWiPropagationTran(ptYard2, () -> {
            Long dischWiGkeyAtFcy2 = planDischarge(getTestUserContextAtYrd1121(), ufvAtFcy2Gkey[0], vvGkeyFcy2[0]);
            assertNotNull(dischWiGkeyAtFcy2);
         });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                unit[0] = reloadUnitById(ctrNbrToPropagate);
                // The count falls from 3 to 2. The audit check that follows ties the removal to
                // Fcy113, the facility after the discharge point.
                assertEquals("Unexpected ufv found " + unit[0].getUnitUfvSet(), 2, unit[0].getUnitUfvSet().size());
            }
        });

        assertTrueResponseSuccess(mc);

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit secondFcyCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Audits are read for the Fcy112 visit at getFcy112(), the facility where the
                // discharge was planned.
                List<CarrierInventoryAudit> cvInvAudits = getInventoryVisibilityAudit(secondFcyCv, getFcy112());
                assertNotNull(cvInvAudits);
                assertEquals(1, cvInvAudits.size());// Audit are created only when Ufv is shifted (ufv deleted in this case)
                for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
                    // Given the size check, the loop body runs exactly once. It requires the
                    // plan-create trigger, the UFV_DELETED result and the affected visit's
                    // facility to be Fcy113.
                    assertSame(CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE, inventoryAudit.getCiaTrigger());
                    assertSame(CarrierInventoryAuditResultEnum.UFV_DELETED, inventoryAudit.getCiaResult());
                    assertEquals(getFcy113().getId(), inventoryAudit.getCiaAffectedCvFcyId());
                }
            }
        });
        assertTrueResponseSuccess(mc);

        // A fresh Yrd1111 template makes the second discharge plan at the first facility, on the
        // original Fcy111 ufv saved earlier.
        ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = executeWiPropagationTran(ptYard1, () -> {
            Long dischWiGkeyAtFcy1 = planDischarge(getTestUserContextAtYrd1111(), ufvGkey[0], vvGkeyFcy1[0]);
            assertNotNull(dischWiGkeyAtFcy1);
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                unit[0] = reloadUnitById(ctrNbrToPropagate);
                // Still 2 after both plans. The Fcy112 ufv is kept but flagged with a position
                // conflict, and the Fcy113 ufv removed by the first plan does not come back.
                assertEquals("Unexpected ufv found " + unit[0].getUnitUfvSet(), 2, unit[0].getUnitUfvSet().size());

                ufvFcy2[0] = unit[0].getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufvFcy2[0]);
                assertPositionConflict(ufvFcy2[0], true);

                UnitFacilityVisit ufvFcy3 = unit[0].getUfvForFacilityLiveOnly(getFcy113());
                assertNull("Ufv not deleted by delete plan " + ufvFcy3, ufvFcy3);

                CarrierVisit firstFcyCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // The trigger is passed in as well, so only the audit written by a discharge plan
                // creation at Fcy111 is counted. That audit must record a position update that
                // points at Fcy112.
                List<CarrierInventoryAudit> cvInvAudits = getInventoryVisibilityAudit(firstFcyCv, getFcy111(), CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE);
                assertNotNull(cvInvAudits);
                assertEquals(1, cvInvAudits.size());// Audit are created only when Ufv is shifted
                for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
                    assertSame(CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE, inventoryAudit.getCiaTrigger());
                    assertSame(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED, inventoryAudit.getCiaResult());
                    assertEquals(getFcy112().getId(), inventoryAudit.getCiaAffectedCvFcyId());
                }
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Onboards a unit at an initial slot, moves the Fcy111 visit and its units to INBOUND, and
     * plans shift-onboard moves at Fcy113, Fcy112 and Fcy111 in that order. It then deletes the
     * Fcy112 plan and expects both downstream ufvs to sit at the Fcy111 planned slot, with no
     * conflict at Fcy112.
     */
    @SuppressWarnings("OCP")
    public void doNotTesttestCancelShiftOnboardInMiddle() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("SRIU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("VT", 6);
        String bargeVesselId = ArgoTestUtil.getUniqueId("HV", 6);

        String plannedSlotPos1 = "040582";
        String plannedSlotPos2 = "050582";
        String plannedSlotPos3 = "070582";
        String initalSlotPos = "040404";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));
        // These holders keep the work instruction keys created inside lambdas, so the plan at
        // Fcy112 can be found again by key when it is deleted.
        final Serializable[] wiGkey2 = new Serializable[1];
        final Serializable[] wiGkey3 = new Serializable[1];

        // This test uses startHibernate and endHibernate pairs instead of PersistenceTemplate for
        // setup. Each pair brackets one unit of work.
        startHibernateAtCpx11();
        final Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        final Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        final Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);

        // This overload also takes the initial slot, which the later checks read back as the last
        // known position.
        Serializable ufvGkey = createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200", initalSlotPos);

        startHibernateAtCpx11();
        UnitFacilityVisit ufvFcy1 = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufvFcy1);
        // The downstream ufvs are found by following the inbound carrier's next visit twice: from
        // Fcy111 to Fcy112, then from Fcy112 to Fcy113.
        UnitFacilityVisit ufvFcy2 = ufvFcy1.getUfvFromUfvSet(ufvFcy1.getUfvActualIbCv().getCvNextCv());
        assertNotNull(ufvFcy2);
        Serializable ufvGkey2 = ufvFcy2.getUfvGkey();
        UnitFacilityVisit ufvFcy3 = ufvFcy2.getUfvFromUfvSet(ufvFcy2.getUfvActualIbCv().getCvNextCv());
        assertNotNull(ufvFcy3);
        Serializable ufvGkey3 = ufvFcy3.getUfvGkey();
        endHibernate();

        // The finally block ends the session whether or not the transition throws, and
        // failOnException turns a BizViolation into a test failure.
        try {
            startHibernateAtYard1111();
            final CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
            // Moves the Fcy111 visit and the units onboard it to INBOUND at the current time. Here
            // the flag is true, while the conflict tests pass a null time and false.
            getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv, ArgoUtils.timeNow(), true);
        } catch (BizViolation inViolation) {
            failOnException("", inViolation);
        } finally {
            endHibernate();
        }

        startHibernateAtFcy113();
        ufvFcy3 = UnitFacilityVisit.hydrate(ufvGkey3);
        assertNotNull(ufvFcy3);
        // Before any plan, the Fcy113 ufv already has the initial slot, which shows the onboard
        // position reached two legs down.
        assertEquals(initalSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        endHibernate();
        
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        // Plans are made from the last facility toward the first. Each plan upstream therefore
        // lands on top of the plans already saved downstream.
        MessageCollector mc = executeWiPropagationTran(ptFcy3, () -> {
            WorkInstruction wi3 = planShiftOnboard(getYrd1131(), ufvGkey3, vvGkeyFcy3, plannedSlotPos3);
            assertNotNull(wi3);
            wiGkey3[0] = wi3.getWiGkey();
        });
        assertTrueResponseSuccess(mc);

        // The holder is written again in the delete step, which hydrates the instruction from
        // wiGkey2 rather than reusing this one.
        final WorkInstruction[] wi2 = new WorkInstruction[1];
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        mc = executeWiPropagationTran(ptFcy2, () -> {
            wi2[0] = planShiftOnboard(getYrd1121(), ufvGkey2, vvGkeyFcy2, plannedSlotPos2);
            assertNotNull(wi2[0]);
            wiGkey2[0] = wi2[0].getWiGkey();
        });
        assertTrueResponseSuccess(mc);

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = executeWiPropagationTran(ptYard1, () -> {
            WorkInstruction wi1 = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, plannedSlotPos1);
            assertNotNull(wi1);
            wi1.getWiGkey();
        });
        assertTrueResponseSuccess(mc);
        startHibernateAtCpx11();
        ufvFcy1 = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufvFcy1);
        // After all three plans the Fcy111 ufv keeps its initial slot. Each downstream ufv arrives
        // at the slot planned one leg upstream: Fcy112 at plannedSlotPos1 (040582) and Fcy113 at
        // plannedSlotPos2 (050582).
        assertEquals(initalSlotPos, ufvFcy1.getUfvLastKnownPosition().getPosSlot());
        ufvFcy2 = UnitFacilityVisit.hydrate(ufvGkey2);
        assertNotNull(ufvFcy2);
        assertEquals(ufvFcy2.getUfvArrivePosition().getPosSlot(), plannedSlotPos1);
        ufvFcy3 = UnitFacilityVisit.hydrate(ufvGkey3);
        assertNotNull(ufvFcy3);
        assertEquals(ufvFcy3.getUfvArrivePosition().getPosSlot(), plannedSlotPos2);
        endHibernate();

        startHibernateAtYard1111();
        ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = executeWiPropagationTran(ptYard1, () -> {
            wi2[0] = WorkInstruction.hydrate(wiGkey2[0]);
            assertNotNull(wi2[0]);
            // The Fcy112 plan is removed with a direct delete through _hibernateApi, not through
            // deletePlan as in the other tests.
            _hibernateApi.delete(wi2[0]);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufvFcy1 = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufvFcy1);
        ufvFcy2 = UnitFacilityVisit.hydrate(ufvGkey2);
        assertNotNull(ufvFcy2);
        // With the Fcy112 plan gone, the expected last known slot at both Fcy112 and Fcy113
        // becomes plannedSlotPos1, and Fcy112 must have no position conflict.
        assertFalse(ufvFcy2.hasPositionConflict());
        assertEquals(plannedSlotPos1, ufvFcy2.getUfvLastKnownPosition().getPosSlot());
        ufvFcy3 = UnitFacilityVisit.hydrate(ufvGkey3);
        assertNotNull(ufvFcy3);
        assertEquals(plannedSlotPos1, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        endHibernate();
    }

    /**
     * Plans shift-onboard moves at Fcy113, Fcy112 and Fcy111 on a unit that starts at
     * initalSlotPos, then deletes the Fcy111 plan. A plan at one facility is expected to become
     * the next facility's arrive or last known slot. After the delete, the Fcy112 ufv goes back to
     * the initial slot and Fcy113 follows the Fcy112 plan, with neither in conflict.
     */
    @SuppressWarnings("OCP")
    public void doNotTesttestCancelPlanShiftOnboardWithPlanSaveSetting() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);

        String fcy1PlannedSlotPos = "040182";
        String fcy2PlannedSlotPos  = "040282";
        String fcy3PlannedSlotPos = "040382";
        String initalSlotPos = "040404";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));
        startHibernateAtCpx11();
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);

        // Every visit in the chain is INBOUND before the unit is created onboard the first one.
        safelyUpdateVisitPhaseToInbound(new Serializable[] {vvGkeyFcy1, vvGkeyFcy2, vvGkeyFcy3});
        Serializable ufvGkey = createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200", initalSlotPos);

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertEquals(initalSlotPos, ufv.getUfvLastKnownPosition().getPosSlot());

        final Unit unit = reloadUnitById(ctrNbrToPropagate);
        assertUfvSize(unit, 3);

        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvFcy2);
        // Before any plan, the Fcy112 ufv's last known position is at its own inbound carrier and
        // has the initial slot copied from Fcy111.
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(initalSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());
        Serializable ufvFcy2Gkey = ufvFcy2.getUfvGkey();

        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(initalSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        Serializable ufvFcy3Gkey = ufvFcy3.getUfvGkey();
        endHibernate();

        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = executeWiPropagationTran(ptYard3, () -> {
            // The plan is made at the last leg first. Afterwards the last known position must
            // still be the inbound carrier, and only the planned final field carries the new slot.
            WorkInstruction wiAtFcy3 = planShiftOnboard(getYrd1131(), ufvFcy3Gkey, vvGkeyFcy3, fcy3PlannedSlotPos);
            assertNotNull(wiAtFcy3);
            Serializable fcy3WiGkey = wiAtFcy3.getWiGkey();
            assertNotNull(fcy3WiGkey);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1131();
        ufvFcy3 = UnitFacilityVisit.hydrate(ufvFcy3Gkey);
        assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey()); // No update to last position
        // UFV_POSITION_PLANNED_FINAL comes back as a String and is matched with contains. The load
        // tests show the same string can also contain the barge visit id.
        String plannedPosition = (String)ufvFcy3.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPosition);
        assertTrue(plannedPosition.contains(fcy3PlannedSlotPos));
        endHibernate();

        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        mc = executeWiPropagationTran(ptYard2, () -> {
            WorkInstruction wiAtFcy2 = planShiftOnboard(getYrd1121(), ufvFcy2Gkey, vvGkeyFcy2, fcy2PlannedSlotPos);
            assertNotNull(wiAtFcy2);
            Serializable fcy2WiGkey = wiAtFcy2.getWiGkey();
            assertNotNull(fcy2WiGkey);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1121();
        ufvFcy2 = UnitFacilityVisit.hydrate(ufvFcy2Gkey);
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey()); // No update to last position
        String plannedPositionAtFcy2 = (String)ufvFcy2.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPositionAtFcy2);
        assertTrue(plannedPositionAtFcy2.contains(fcy2PlannedSlotPos));

        // Since plan save is ON, next leg position of ufv should match plan
        ufvFcy3 = UnitFacilityVisit.hydrate(ufvFcy3Gkey);
        assertTrue(ufvFcy3.getUfvArrivePosition().getPosSlot().equals(fcy2PlannedSlotPos));
        // The downstream ufv keeps its own plan even though its arrive position now comes from the
        // Fcy112 plan.
        assertTrue(ufvFcy3.hasPlan());
        endHibernate();


        final WorkInstruction[] wiAtFcy1 = new WorkInstruction[1];
        final Serializable[] fcy1WiGkey = new Serializable[1];
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = executeWiPropagationTran(ptYard1, () -> {
            wiAtFcy1[0] = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, fcy1PlannedSlotPos);
            assertNotNull(wiAtFcy1[0]);
            fcy1WiGkey[0] = wiAtFcy1[0].getWiGkey();
            assertNotNull(fcy1WiGkey[0]);
        });
        assertTrueResponseSuccess(mc);
        startHibernateAtCpx11();

        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // The Fcy111 plan does not change the Fcy111 ufv's own last known slot. The change shows
        // up one leg down instead.
        assertEquals(initalSlotPos, ufv.getUfvLastKnownPosition().getPosSlot());

        ufvFcy2 = UnitFacilityVisit.hydrate(ufvFcy2Gkey);
        assertTrue(ufvFcy2.hasPlan());
        LocPosition plannedPos1 = ufv.getFinalPlannedPosition();
        assertNotNull(plannedPos1);
        // The Fcy112 ufv's last known slot must equal the slot in the Fcy111 ufv's final planned
        // position. This is how the propagation of the Fcy111 plan is checked.
        assertEquals(plannedPos1.getPosSlot(), ufvFcy2.getUfvLastKnownPosition().getPosSlot());

        ufvFcy3 = UnitFacilityVisit.hydrate(ufvFcy3Gkey);
        assertTrue(ufvFcy3.hasPlan());
        assertEquals(plannedPos1.getPosSlot(), ufvFcy2.getUfvLastKnownPosition().getPosSlot());
        endHibernate();

        mc = executeWiPropagationTran(ptYard1, () -> {
            wiAtFcy1[0] = WorkInstruction.hydrate(fcy1WiGkey[0]);
            // The Fcy111 plan is fetched again by key in this transaction before deletePlan
            // removes it.
            deletePlan(wiAtFcy1[0]);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufvFcy2 = UnitFacilityVisit.hydrate(ufvFcy2Gkey);
        // Deleting the Fcy111 plan puts the Fcy112 ufv back at initalSlotPos and clears its
        // conflict, even though Fcy112 keeps its own plan.
        assertEquals(initalSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());
        assertPositionConflict(ufvFcy2, false);
        LocPosition plannedPos2 = ufvFcy2.getFinalPlannedPosition();
        assertNotNull(plannedPos2);

        ufvFcy3 = UnitFacilityVisit.hydrate(ufvFcy3Gkey);
        // The Fcy113 ufv now follows the Fcy112 plan, the nearest plan left upstream. Its last
        // known slot is compared with the Fcy112 ufv's final planned slot.
        assertEquals(plannedPos2.getPosSlot(), ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        assertPositionConflict(ufvFcy3, false);
        endHibernate();
    }

    /**
     * On a four-visit chain, a yard unit at Fcy111 also gets a ufv at Fcy113 by being advised
     * there, with no Fcy112 ufv in between. A load plan is made at Fcy113 and then another at
     * Fcy111. The Fcy113 plan is then cancelled. The checks follow each ufv through load-planned,
     * onboard and conflict states at every step.
     */
    public void testCancelLoadPlanWithPlanSave() {
        String ctrNbr1 = ArgoTestUtil.getUniqueId("SRIU");

        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbr1, bargeVisitId));

        startHibernateAtCpx11();
        Long vvGkeyFcy4 = createBargeVisit(getFcy114(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy3 = createBargeVisit(vvGkeyFcy4, getFcy113(), getFcy114(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);
        validateLink(vvGkeyFcy3, vvGkeyFcy4);

        // Create load ufv
        Serializable loadUfvGkey1 = createUnitInYard(sessionForYard1111(), ctrNbr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        final Serializable[] loadUfvGkey3 = new Serializable[1];

        startHibernateAtFcy113();
        Unit unit = reloadUnitById(ctrNbr1);
        CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(getCpx11());
        CarrierVisit obCv = CarrierVisit.hydrate(vvGkeyFcy3);
        // The inbound position is the generic truck visit of getCpx11(), with no further position
        // details.
        LocPosition inboundPosition = LocPosition.createLocPosition(ibCv, null, null);
        try {
            // adviseToFacility creates a separate ufv at Fcy113 that arrives by that truck visit
            // and leaves on the Fcy113 barge visit. It is the target of the first load plan.
            UnitFacilityVisit ufv3 = unit.adviseToFacility(getFcy113(), inboundPosition, obCv);
            assertNotNull(ufv3);
            loadUfvGkey3[0] = ufv3.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();

        startHibernateAtCpx11();
        unit = reloadUnitById(ctrNbr1);
        UnitFacilityVisit ufvAtFcy2 = unit.getUfvForFacilityLiveOnly(getFcy112());
        // Advising straight to Fcy113 skips Fcy112, so no live ufv exists there yet.
        assertNull(ufvAtFcy2);
        UnitFacilityVisit ufvAtFcy3 = unit.getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvAtFcy3);

        UnitFacilityVisit ufvAtFcy1 = UnitFacilityVisit.hydrate(loadUfvGkey1);
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        // The Fcy111 ufv's outbound visit is set to the Fcy111 visit and then to the Fcy113 visit.
        // Each visit is set INBOUND right after its update, within the same session.
        ufvAtFcy1.updateObCv(cv);

        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
        ufvAtFcy1.updateObCv(cv3);

        cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        final WorkInstruction[] wiAtFcy3 = new WorkInstruction[1];
        MessageCollector mc = executeWiPropagationTran(ptFcy3, () -> {
            try {
                // The yard comes from getFcy113().getActiveYard(). This planLoad overload declares
                // BizViolation, which is turned into a test failure.
                wiAtFcy3[0] = planLoad(getFcy113().getActiveYard(), loadUfvGkey3[0], vvGkeyFcy3);
                assertNotNull(wiAtFcy3[0]);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });
        assertTrueResponseSuccess(mc);

        // Validate
        startHibernateAtCpx11();
        unit = reloadUnitById(ctrNbr1);
        ufvAtFcy3 = UnitFacilityVisit.hydrate(loadUfvGkey3[0]);
        assertNotNull(ufvAtFcy3);

        String plannedPosition = (String)ufvAtFcy3.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPosition);
        // The planned final string names the barge visit id, which confirms the plan points at a
        // visit in this chain.
        assertTrue(plannedPosition.contains(bargeVisitId));

        // After the Fcy113 load plan, the Fcy113 ufv is load-planned on the Fcy113 visit but not
        // yet onboard. A Fcy114 ufv now exists downstream, while Fcy112 still has none.
        assertTrue(hasLoadPlan(cv3, ufvAtFcy3));
        assertFalse(hasOnBoardItem(cv3, ufvAtFcy3));
        UnitFacilityVisit ufvAtFcy4 = unit.getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufvAtFcy4);
        ufvAtFcy2 = unit.getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufvAtFcy2);
        endHibernate();

        // Now plan load at first fcy in the link
        final WorkInstruction[] wiAtFcy1 = new WorkInstruction[1];
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey1);
            assertNotNull(loadUfv);
            // The Fcy111 ufv is hydrated first to confirm it exists, then planned by its key
            // against the Fcy111 visit.
            wiAtFcy1[0] = planLoad(getYrd1111(), loadUfv.getUfvGkey(), vvGkeyFcy1);
        });
        assertTrueResponseSuccess(mc);

        // Validate
        startHibernateAtCpx11();
        unit = reloadUnitById(ctrNbr1);
        ufvAtFcy1 = unit.getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufvAtFcy1);
        // The latest plan on the Fcy111 ufv must be the instruction just returned by planLoad.
        assertEquals(ufvAtFcy1.findLatestPlan(), wiAtFcy1[0]);
        plannedPosition = (String)ufvAtFcy1.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPosition);
        assertTrue(plannedPosition.contains(bargeVisitId));
        assertTrue(hasLoadPlan(cv, ufvAtFcy1));
        assertFalse(hasOnBoardItem(cv, ufvAtFcy1));

        ufvAtFcy2 = unit.getUfvForFacilityLiveOnly(getFcy112());
        // Planning at Fcy111 fills the gap. A Fcy112 ufv now exists and counts as onboard the
        // Fcy112 visit, not load-planned.
        assertNotNull(ufvAtFcy2);
        cv = CarrierVisit.hydrate(vvGkeyFcy2);
        assertFalse(hasLoadPlan(cv, ufvAtFcy2));
        assertTrue(hasOnBoardItem(cv, ufvAtFcy2));

        ufvAtFcy3 = unit.getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvAtFcy3);
        // The Fcy113 ufv keeps its own load plan but is flagged with a position conflict, because
        // an upstream plan now also brings the unit there.
        assertPositionConflict(ufvAtFcy3, true);
        assertTrue(hasLoadPlan(cv3, ufvAtFcy3));
        assertFalse(hasOnBoardItem(cv3, ufvAtFcy3));

        ufvAtFcy4 = unit.getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufvAtFcy4);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4);
        // The Fcy114 ufv is onboard the last visit, carried on from the plans upstream.
        assertTrue(hasOnBoardItem(cv4, ufvAtFcy4));
        endHibernate();

        // Now cancel the load plan at fcy3
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        mc = executeWiPropagationTran(ptYard1, () -> {
            // A Java assert statement runs only when assertions are enabled with -ea. The
            // assertNotNull after the hydrate checks the result in every run.
            assert wiAtFcy3[0] != null;
            // The instruction planned at Fcy113 is hydrated again by key in this transaction, then
            // deleted.
            wiAtFcy3[0] = WorkInstruction.hydrate(wiAtFcy3[0].getWiGkey());
            assertNotNull(wiAtFcy3[0]);
            deletePlan(wiAtFcy3[0]);
        });
        assertTrueResponseSuccess(mc);

        // Validate
        startHibernateAtCpx11();
        unit = reloadUnitById(ctrNbr1);
        cv3 = CarrierVisit.hydrate(vvGkeyFcy3);

        // Last planned fcy's drayed out position should be removed
        ufvAtFcy4 = unit.getUfvForFacilityLiveOnly(getFcy114());
        // After the cancel, the Fcy114 ufv must no longer be load-planned on the Fcy113 visit.
        assertFalse(hasLoadPlan(cv3, ufvAtFcy4));

        // Intermediate fcy should have updated position with load ufv
        ufvAtFcy3 = unit.getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvAtFcy3);
        cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
        // With its own load plan gone, the Fcy113 ufv is expected to be onboard the Fcy113 visit,
        // as the upstream Fcy111 plan carries it there.
        assertTrue(hasOnBoardItem(cv3, ufvAtFcy3));
        endHibernate();

        startHibernateAtCpx11();
        unit = reloadUnitById(ctrNbr1);
        ufvAtFcy4 = unit.getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufvAtFcy4);
        // A separate session confirms the final Fcy114 state: no conflict, no load plan on the
        // Fcy114 visit, and still onboard.
        assertPositionConflict(ufvAtFcy4, false);
        cv4 = CarrierVisit.hydrate(vvGkeyFcy4);
        assertFalse(hasLoadPlan(cv4, ufvAtFcy4));
        assertTrue(hasOnBoardItem(cv4, ufvAtFcy4));
        endHibernate();
    }

    /**
     * Load-plans a yard unit at Fcy111 so that ufvs appear at all four facilities, then plans a
     * discharge at Fcy113, which removes the Fcy114 ufv. Deleting the load plan afterwards is
     * expected to remove the Fcy112 ufv. The Fcy113 ufv stays onboard the Fcy113 visit with a
     * position conflict, and Fcy114 stays absent.
     */
    @SuppressWarnings("OCP")
    public void testDeleteLoadPlanWithPlanSave() {
        String ctrNbr1 = ArgoTestUtil.getUniqueId("HRIU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("SRI", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("HVV", 5);

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbr1, bargeVisitId));

        startHibernateAtCpx11();
        Long vvGkeyFcy4 = createBargeVisit(getFcy114(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy3 = createBargeVisit(vvGkeyFcy4, getFcy113(), getFcy114(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);
        validateLink(vvGkeyFcy3, vvGkeyFcy4);

        // Create load ufv
        Serializable loadUfvGkey1 = createUnitInYard(sessionForYard1111(), ctrNbr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        Serializable loadUfvGkey3 = null;

        startHibernateAtCpx11();
        UnitFacilityVisit ufvAtFcy1 = UnitFacilityVisit.hydrate(loadUfvGkey1);
        assertNotNull(ufvAtFcy1);
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        // The outbound visit is set to the Fcy111 barge visit before the load is planned against
        // that same visit.
        ufvAtFcy1.updateObCv(cv);
        endHibernate();

        // Plan load
        final Serializable[] loadPlanGkey = new Serializable[1];
        final WorkInstruction[] loadPlan = new WorkInstruction[1];
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
            try {
                loadPlan[0] = planLoad(getFcy111().getActiveYard(), loadUfvGkey1, vvGkeyFcy1);
                assertNotNull(loadPlan[0]);
                loadPlanGkey[0] = loadPlan[0].getWiGkey();
            } catch (BizViolation inBizViolation) {
                // Any BizViolation from planLoad fails the test with no message.
                fail();
            }
        });
        assertTrueResponseSuccess(mc);

        // Planned ufv propagates to all the fcys including last fcy in the link
        final Serializable[] ufvGkey3 = new Serializable[1];
        startHibernateAtCpx11();
        Unit unit = reloadUnitById(ctrNbr1);
        ufvAtFcy1 = UnitFacilityVisit.hydrate(loadUfvGkey1);
        assertNotNull(ufvAtFcy1);
        UnitFacilityVisit ufvAtFcy2 = unit.getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvAtFcy2);
        UnitFacilityVisit ufvAtFcy3 = unit.getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvAtFcy3);
        // The Fcy113 ufv key is saved for the discharge plan in the next transaction.
        ufvGkey3[0] = ufvAtFcy3.getUfvGkey();
        UnitFacilityVisit ufvAtFcy4 = unit.getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufvAtFcy4);
        endHibernate();

        // Plan discharge at fcy3
        final Serializable[] dischPlanGkey = new Serializable[1];
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        mc = executeWiPropagationTran(ptYard3, () -> {
            try {
                // This planDischarge overload takes a yard and returns a WorkInstruction. The
                // overload that takes a user context returns a Long key instead.
                WorkInstruction planDischarge = planDischarge(getYrd1131(), ufvGkey3[0], vvGkeyFcy3);
                assertNotNull(planDischarge);
                dischPlanGkey[0] = planDischarge.getWiGkey();
            } catch (BizViolation inBizViolation) {
                fail();
            }
        });
        assertTrueResponseSuccess(mc);

        // Validate discharge plan
        startHibernateAtCpx11();
        unit = reloadUnitById(ctrNbr1);
        ufvAtFcy1 = unit.getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufvAtFcy1);
        ufvAtFcy2 = unit.getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvAtFcy2);
        ufvAtFcy3 = unit.getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvAtFcy3);
        ufvAtFcy4 = unit.getUfvForFacilityLiveOnly(getFcy114());
        // After the Fcy113 discharge plan, ufvs are live at Fcy111 to Fcy113 and none is live at
        // Fcy114.
        assertNull(ufvAtFcy4);
        endHibernate();

        // Now delete the load plan
        mc = executeWiPropagationTran(ptYard3, () -> {
            loadPlan[0] = WorkInstruction.hydrate(loadPlanGkey[0]);
            assertNotNull(loadPlan[0]);
            // The load plan made at Fcy111 is deleted from a Yrd1131 transaction, after being
            // hydrated again from its saved key.
            deletePlan(loadPlan[0]);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        unit = reloadUnitById(ctrNbr1);
        ufvAtFcy2 = unit.getUfvForFacilityLiveOnly(getFcy112());
        // Without the load plan, the Fcy112 ufv it created is gone. The Fcy113 ufv stays onboard
        // with a position conflict, and Fcy114 is still absent because of the discharge plan.
        assertNull(ufvAtFcy2);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
        ufvAtFcy3 = unit.getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvAtFcy3);
        assertTrue(hasOnBoardItem(cv3, ufvAtFcy3));
        assertPositionConflict(ufvAtFcy3, true);
        ufvAtFcy4 = unit.getUfvForFacilityLiveOnly(getFcy114());
        assertNull(ufvAtFcy4);
        endHibernate();
    }


    /**
     * Verify discharge plans against a link, and that deleting the plan at the first facility brings back the ufv at the second facility
     * without position conflicts.
     */
    public void testDeleteWiCheckUfvConflictPos() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LV", 6);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LV", 6);

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));
        // This test creates the chain in a Yrd1111 session, while most others use Cpx11.
        startHibernateAtYard1111();
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);

        createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");

        // Update visit phase as inbound
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        assertNotNull(unit);
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufv);
        Serializable ufvGkey = ufv.getUfvGkey();
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        try {
            // Moves the Fcy111 visit and the units onboard it to INBOUND, with a null time and a
            // false flag. The Fcy112 visit is moved the same way next, in a Yrd1121 session.
            getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv, null, false);
        } catch (BizViolation inViolation) {
            failOnException("", inViolation);
        }
        // After the transition, the ufv's outbound visit is set to the same Fcy111 visit.
        ufv.updateObCv(cv);
        endHibernate();

        startHibernateAtYard1121();
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
        try {
            getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv2, null, false);
        } catch (BizViolation inViolation) {
            failOnException("", inViolation);
        }
        endHibernate();

        startHibernateAtYard1131();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        Serializable ufvAtFcy3Gkey = ufvFcy3.getUfvGkey();
        endHibernate();

        final PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        final PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // The Fcy113 discharge is planned first and its result is not kept. Only the Fcy111 plan's
        // key is saved, because that is the plan deleted later.
        MessageCollector mc = executeWiPropagationTran(ptYard3, () -> planDischarge(getTestUserContextAtYrd1131(), ufvAtFcy3Gkey, vvGkeyFcy3));
        assertTrueResponseSuccess(mc);
        final Serializable[] wiGkeyAtFcy1 = new Serializable[1];
        // The lambda's assignment expression stores the Long key returned by planDischarge into
        // the holder.
        mc = executeWiPropagationTran(ptYard1, () -> wiGkeyAtFcy1[0] = planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1));
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        // Two discharge plans leave 2 ufvs. The Fcy112 ufv is removed, and the Fcy113 ufv remains
        // in position conflict.
        assertNull(ufvFcy2);
        ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertPositionConflict(ufvFcy3, true);
        assertEquals(2, ufv.getUfvUnit().getUnitUfvSet().size());
        endHibernate();

        startHibernateAtYard1121();
        cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
        try {
            // The Fcy112 visit is moved back to CREATED before the Fcy111 plan is deleted.
            getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.CREATED, cv2, null, false);
        } catch (BizViolation inViolation) {
            failOnException("", inViolation);
        }
        endHibernate();
        
        mc = executeWiPropagationTran(ptYard1, () -> {
            WorkInstruction wiToDelete = WorkInstruction.hydrate(wiGkeyAtFcy1[0]);
            deletePlan(wiToDelete);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        // Deleting the Fcy111 plan takes the set from 2 back to 3 ufvs. Fcy112 reappears, and
        // neither it nor Fcy113 has a position conflict, although the Fcy113 discharge plan was
        // not deleted.
        assertNotNull("Ufv not created after deleting discharge plan.", ufvFcy2);
        assertPositionConflict(ufvFcy2, false);
        ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(3, ufv.getUfvUnit().getUnitUfvSet().size());
        assertPositionConflict(ufvFcy3, false);
        endHibernate();
    }


    /**
     * Verify discharge plans against a link, then delete the discharge plan made at the third facility.
     */
    public void testDeleteWiCheckUfvConflictPoss() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("SAR");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LV", 6);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LV", 6);

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));
        startHibernateAtYard1111();
        // A four-visit chain, built backward in a Yrd1111 session in the same way as the
        // three-visit tests.
        Long vvGkeyFcy4 = createBargeVisit(getFcy114(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy3 = createBargeVisit(vvGkeyFcy4, getFcy113(), getFcy114(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);
        validateLink(vvGkeyFcy3, vvGkeyFcy4);

        createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");

        // Update visit phase as inbound
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        assertNotNull(unit);
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufv);
        Serializable ufvGkey = ufv.getUfvGkey();
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        try {
            getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv, null, false);
        } catch (BizViolation inViolation) {
            failOnException("", inViolation);
        }
        ufv.updateObCv(cv);
        endHibernate();

        startHibernateAtYard1121();
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
        try {
            getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv2, null, false);
        } catch (BizViolation inViolation) {
            failOnException("", inViolation);
        }
        endHibernate();

        // This test keeps the Fcy113 plan's key, because the Fcy113 plan is the one deleted later.
        final Serializable[] wiGkeyAtFcy3 = new Serializable[1];
        startHibernateAtYard1131();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        Serializable ufvAtFcy3Gkey = ufvFcy3.getUfvGkey();
        endHibernate();

        final PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        final PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // Unlike testDeleteWiCheckUfvConflictPos, the Fcy113 discharge key is kept here.
        MessageCollector mc = executeWiPropagationTran(ptYard3, () -> wiGkeyAtFcy3[0] =  planDischarge(getTestUserContextAtYrd1131(), ufvAtFcy3Gkey, vvGkeyFcy3));
        assertTrueResponseSuccess(mc);
        final Serializable[] wiGkeyAtFcy1 = new Serializable[1];
        mc = executeWiPropagationTran(ptYard1, () -> wiGkeyAtFcy1[0] =planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1));
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufvFcy2);
        ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        // With both discharge plans in place the state matches the earlier test: Fcy112 is gone,
        // Fcy113 is in conflict, and 2 ufvs remain.
        assertPositionConflict(ufvFcy3, true);
        assertEquals(2, ufv.getUfvUnit().getUnitUfvSet().size());
        endHibernate();

        mc = executeWiPropagationTran(ptYard1, () -> {
            // The Fcy113 discharge plan is deleted through ptYard1, a Yrd1111 context, using the
            // key saved when it was planned.
            WorkInstruction wiToDelete = WorkInstruction.hydrate(wiGkeyAtFcy3[0]);
            deletePlan(wiToDelete);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        endHibernate();
    }

    /**
     * Onboards a unit on a four-visit chain, plans shift-onboard moves at Fcy113, Fcy112 and
     * Fcy111, then deletes the Fcy112 plan. After all three plans the arrive slots are 040111 at
     * Fcy112, 040222 at Fcy113 and 040333 at Fcy114. After the delete, Fcy113 changes to 040111
     * and Fcy114 keeps 040333.
     */
    @SuppressWarnings("OCP")
    public void doNotTesttestCancelSobInMiddle() {
        String sobCtrNbr = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LV", 6);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LV", 6);

        String fcy1PlannedSlotPos = "040111";
        String fcy2PlannedSlotPos  = "040222";
        String fcy3PlannedSlotPos = "040333";
        String initalSlotPos = "040404";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", sobCtrNbr, bargeVisitId));

        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy1 = new Long[1];
        // The chain is created and every later plan and check runs through this single Cpx11
        // template.
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), bargeVisitId, bargeVesselId);
                vvGkeyFcy3[0] = createBargeVisit(vvGkeyFcy4[0], getFcy113(), getFcy114(), bargeVisitId, bargeVesselId);
                vvGkeyFcy2[0] = createBargeVisit(vvGkeyFcy3[0], getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy1[0] = createBargeVisit(vvGkeyFcy2[0], getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        validateLink(vvGkeyFcy1[0], vvGkeyFcy2[0]);
        validateLink(vvGkeyFcy2[0], vvGkeyFcy3[0]);
        validateLink(vvGkeyFcy3[0], vvGkeyFcy4[0]);
        // All four visits are INBOUND before the unit is placed onboard the first one.
        safelyUpdateVisitPhaseToInbound(new Serializable[] {vvGkeyFcy1[0], vvGkeyFcy2[0], vvGkeyFcy3[0], vvGkeyFcy4[0]});
        // createUnitOnboard places the unit directly, with no stow plan, and returns the key of
        // its Fcy111 ufv.
        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), sobCtrNbr, vvGkeyFcy1[0], "4200", initalSlotPos);

        // Check that the sob unit has ufvs at the downstream facilities
        PersistenceTemplate ptYrd1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        final Serializable[] fcy3WiGkey = new Serializable[1];
        final Serializable[] fcy2WiGkey = new Serializable[1];
        final Serializable[] ufvFcy3Gkey = new Serializable[1];
        final Serializable[] ufvFcy2Gkey = new Serializable[1];
        mc = ptYrd1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
                assertNotNull(ufv);
                UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufvFcy3);
                ufvFcy3Gkey[0] = ufvFcy3.getUfvGkey();
                UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufvFcy2);
                ufvFcy2Gkey[0] = ufvFcy2.getUfvGkey();
                Unit unit = ufv.getUfvUnit();
                // Four ufvs, one for each leg, confirm that the onboard unit reached every
                // downstream facility.
                assertUfvSize(unit, 4);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(pt, () -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            // Each plan transaction finds the downstream ufv again from the Fcy111 ufv and writes
            // its key over the value saved by the earlier check.
            UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufvFcy3);
            ufvFcy3Gkey[0] = ufvFcy3.getUfvGkey();
            WorkInstruction wiAtFcy3 = planShiftOnboard(getYrd1131(), ufvFcy3Gkey[0], vvGkeyFcy3[0], fcy3PlannedSlotPos);
            assertNotNull(wiAtFcy3);
            fcy3WiGkey[0] = wiAtFcy3.getWiGkey();
            assertNotNull(fcy3WiGkey[0]);
        });
        assertTrueResponseSuccess(mc);
        // Verify last known position is not updated and the planned position is set
        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufvFcy3 = UnitFacilityVisit.hydrate(ufvFcy3Gkey[0]);
                // The last known position must still be the inbound carrier. The plan changes only
                // the planned final field.
                assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
                String plannedPosition = (String) ufvFcy3.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
                assertNotNull(plannedPosition);
                assertTrue(plannedPosition.contains(fcy3PlannedSlotPos));
            }
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(pt, () -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
            UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufvFcy2);
            ufvFcy2Gkey[0] = ufvFcy2.getUfvGkey();
            WorkInstruction wiAtFcy2 = planShiftOnboard(getYrd1121(), ufvFcy2Gkey[0], vvGkeyFcy2[0], fcy2PlannedSlotPos);
            assertNotNull(wiAtFcy2);
            fcy2WiGkey[0] = wiAtFcy2.getWiGkey();
            assertNotNull(fcy2WiGkey[0]);
        });
        assertTrueResponseSuccess(mc);

        // Verify next leg arrive positions match the plan positions
        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufvFcy2 = UnitFacilityVisit.hydrate(ufvFcy2Gkey[0]);
                assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
                String plannedPositionAtFcy2 = (String)ufvFcy2.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
                assertNotNull(plannedPositionAtFcy2);
                assertTrue(plannedPositionAtFcy2.contains(fcy2PlannedSlotPos));

                UnitFacilityVisit ufvFcy3 = ufvFcy2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufvFcy3);
                // The Fcy112 plan becomes the Fcy113 arrive slot (040222), and the earlier Fcy113
                // plan becomes the Fcy114 arrive slot (040333).
                assertTrue(ufvFcy3.getUfvArrivePosition().getPosSlot().equals(fcy2PlannedSlotPos));
                UnitFacilityVisit ufvFcy4 = ufvFcy2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufvFcy4);
                assertTrue(ufvFcy4.getUfvArrivePosition().getPosSlot().equals(fcy3PlannedSlotPos));
            }
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(pt, () -> {
           WorkInstruction wiAtFcy1 = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1[0], fcy1PlannedSlotPos);
           assertNotNull(wiAtFcy1);
           // This key is not kept, because only the Fcy112 plan is deleted in this test.
           Serializable fcy1WiGkey = wiAtFcy1.getWiGkey();
           assertNotNull(fcy1WiGkey);
        });
        assertTrueResponseSuccess(mc);

        // Validate leg1 move is propagated to next legs
        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufvFcy1 = UnitFacilityVisit.hydrate(ufvGkey);
                assertEquals(ufvFcy1.getUfvActualIbCv().getLocGkey(), ufvFcy1.getUfvLastKnownPosition().getPosLocGkey());
                String plannedPositionAtFcy1 = (String)ufvFcy1.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
                assertNotNull(plannedPositionAtFcy1);

                UnitFacilityVisit ufvFcy2 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufvFcy2);
                // After the Fcy111 plan, each downstream arrive slot matches the plan one leg
                // upstream: Fcy112 at 040111, Fcy113 at 040222, Fcy114 at 040333.
                assertTrue(ufvFcy2.getUfvArrivePosition().getPosSlot().equals(fcy1PlannedSlotPos));

                UnitFacilityVisit ufvFcy3 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufvFcy3);
                assertTrue(ufvFcy3.getUfvArrivePosition().getPosSlot().equals(fcy2PlannedSlotPos));

                UnitFacilityVisit ufvFcy4 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufvFcy4);
                assertTrue(ufvFcy4.getUfvArrivePosition().getPosSlot().equals(fcy3PlannedSlotPos));
            }
        });
        assertTrueResponseSuccess(mc);


        // Delete plan for leg2
        mc = executeWiPropagationTran(pt, () -> {
            WorkInstruction wi = WorkInstruction.hydrate(fcy2WiGkey[0]);
            deletePlan(wi);
        });
        assertTrueResponseSuccess(mc);

        // Verify delete plan at leg2 propagates to the other legs
        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufvFcy1 = UnitFacilityVisit.hydrate(ufvGkey);
                assertEquals(ufvFcy1.getUfvActualIbCv().getLocGkey(), ufvFcy1.getUfvLastKnownPosition().getPosLocGkey());
                String plannedPositionAtFcy1 = (String)ufvFcy1.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
                assertNotNull(plannedPositionAtFcy1);

                UnitFacilityVisit ufvFcy2 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufvFcy2);
                // The Fcy112 ufv no longer has a plan, but its arrive slot still comes from the
                // Fcy111 plan.
                assertFalse(ufvFcy2.hasPlan());
                assertTrue(ufvFcy2.getUfvArrivePosition().getPosSlot().equals(fcy1PlannedSlotPos));

                UnitFacilityVisit ufvFcy3 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufvFcy3);
                // With no plan left at Fcy112, Fcy113 arrives at the Fcy111 planned slot. Fcy114
                // keeps the slot from the Fcy113 plan, which was not deleted.
                assertTrue(ufvFcy3.getUfvArrivePosition().getPosSlot().equals(fcy1PlannedSlotPos));

                UnitFacilityVisit ufvFcy4 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufvFcy4);
                assertTrue(ufvFcy4.getUfvArrivePosition().getPosSlot().equals(fcy3PlannedSlotPos));
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Plans a load at Fcy111 for a yard unit on a four-visit chain. It then checks, in a separate
     * session for each, that the Fcy112, Fcy113 and Fcy114 ufvs all have a last known slot
     * containing UFV_LAST_KNOWN_POSITION.
     */
    public void testLoadPlanPositionUpdateToDownStreamFacilities() {
        String ctrNbr1 = ArgoTestUtil.getUniqueId("MARU");

        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbr1, bargeVisitId));

        startHibernateAtCpx11();
        Long vvGkeyFcy4 = createBargeVisit(getFcy114(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy3 = createBargeVisit(vvGkeyFcy4, getFcy113(), getFcy114(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);
        validateLink(vvGkeyFcy3, vvGkeyFcy4);

        // create load ufv
        Serializable loadUfvGkey1 = createUnitInYard(sessionForYard1111(), ctrNbr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        final WorkInstruction[] wiAtFcy = new WorkInstruction[1];
        startHibernateAtFcy111();
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
            try {
                // The load is planned against the Fcy111 visit, with the yard taken from
                // getFcy111().getActiveYard().
                wiAtFcy[0] = planLoad(getFcy111().getActiveYard(), loadUfvGkey1, vvGkeyFcy1);
                assertNotNull(wiAtFcy[0]);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtFcy112();
        UnitFacilityVisit ufvFcy1 = UnitFacilityVisit.hydrate(loadUfvGkey1);
        assertNotNull(ufvFcy1);
        UnitFacilityVisit ufvFcy2 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvFcy2);
        // For UFV_LAST_KNOWN_POSITION, getFieldValue returns a LocPosition. The planned-final
        // field used elsewhere returns a String, so each cast must match the field being read.
        LocPosition position = (LocPosition)ufvFcy2.getFieldValue(InventoryBizMetafield.UFV_LAST_KNOWN_POSITION);
        assertNotNull(position);
        assertTrue(position.getPosSlot().contains(UFV_LAST_KNOWN_POSITION));
        endHibernate();

        startHibernateAtFcy113();
        ufvFcy1 = UnitFacilityVisit.hydrate(loadUfvGkey1);
        assertNotNull(ufvFcy1);
        UnitFacilityVisit ufvFcy3 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        position =  (LocPosition)ufvFcy3.getFieldValue(InventoryBizMetafield.UFV_LAST_KNOWN_POSITION);
        assertNotNull(position);
        assertTrue(position.getPosSlot().contains(UFV_LAST_KNOWN_POSITION));
        endHibernate();


        // The Fcy114 ufv is read under the Yrd1141 session, unlike Fcy112 and Fcy113, which are
        // read under their Fcy sessions.
        startHibernateAtYard1141();
        ufvFcy1 = UnitFacilityVisit.hydrate(loadUfvGkey1);
        assertNotNull(ufvFcy1);
        UnitFacilityVisit ufvFcy4 = ufvFcy1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufvFcy4);
        position =  (LocPosition)ufvFcy4.getFieldValue(InventoryBizMetafield.UFV_LAST_KNOWN_POSITION);
        assertNotNull(position);
        assertTrue(position.getPosSlot().contains(UFV_LAST_KNOWN_POSITION));
        endHibernate();
    }


    /**
     * Arrives the first visit, load-plans a yard unit with XXX as part of the plan, then actually
     * loads it with loadUnitToVessel. The checks expect the unit to be onboard at Fcy111 and
     * Fcy112, and the last known slot at all three facilities to contain 123456 rather than the
     * planned XXX.
     */
    @SuppressWarnings("OCP")
    public void testCompleteLoadPlanWithDiffPos() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("HRIU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LT", 6);
        String bargeVesselId = ArgoTestUtil.getUniqueId("SV", 6);
        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId ));

        final Serializable[] fcy3WiGkey = new Serializable[1];
        final Serializable[] fcy2WiGkey = new Serializable[1];
        final Serializable[] ufvFcy3Gkey = new Serializable[1];
        final Serializable[] ufvFcy2Gkey = new Serializable[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy1 = new Long[1];
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy2[0] = createBargeVisit(vvGkeyFcy3[0], getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy1[0] = createBargeVisit(vvGkeyFcy2[0], getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // The Fcy111 visit is arrived to its facility with a null argument, in the same
                // transaction that builds the chain.
                cv.arriveToFacility(null);
            }
        });
        assertTrueResponseSuccess(mc);
        PersistenceTemplate ptYrd1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        validateLink(vvGkeyFcy1[0], vvGkeyFcy2[0]);
        validateLink(vvGkeyFcy2[0], vvGkeyFcy3[0]);

        Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        final Serializable[] visitCvdGkey = new Serializable[1];
        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // The getCvCvd key is saved because loadUnitToVessel takes it instead of the visit
                // key.
                visitCvdGkey[0] = cv.getCvCvd().getCvdGkey();
                UnitFacilityVisit item = UnitFacilityVisit.hydrate(loadUfvGkey);
                item.updateObCv(cv);
            }
        });
        assertTrueResponseSuccess(mc);

        final Serializable[] wiGkey = new Serializable[1];
        mc = executeWiPropagationTran(pt, () -> {
            try {
                // The Double and XXX are handed to planLoad, and XXX is what the next check looks
                // for inside UFV_POSITION_PLANNED_FINAL.
                WorkInstruction wi = planLoad(getFcy111().getActiveYard(), loadUfvGkey, vvGkeyFcy1[0], Double.valueOf(1.0), "XXX");
                assertNotNull(wi);
                wiGkey[0] = wi.getWiGkey();
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptYrd1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
                assertNotNull(yardUfv);
                String plannedPos = (String) yardUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
                assertTrue(plannedPos != null && plannedPos.contains("XXX"));
                // The load plan alone is enough to create live ufvs at Fcy112 and Fcy113.
                UnitFacilityVisit ufv2 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);

                UnitFacilityVisit ufv3 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // load unit
        BizResponse response = loadUnitToVessel(visitCvdGkey[0], ctrNbrToPropagate, Boolean.valueOf(false));
        assertTrueResponseSuccess(response);
        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit item = UnitFacilityVisit.hydrate(loadUfvGkey);
                CarrierVisit v1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // findOnBoardItem must find the loaded unit onboard the Fcy111 visit before the
                // positions are compared.
                UnitFacilityVisit onBoardUfv = findOnBoardItem(v1, item);
                assertNotNull(onBoardUfv);
                assertTrue(hasOnBoardItem(v1, onBoardUfv));
                item = UnitFacilityVisit.hydrate(loadUfvGkey);
                // The slot stored after the actual load contains 123456, not the planned XXX, so
                // the last known position follows the load and not the plan.
                assertTrue(item.getUfvLastKnownPosition().getPosSlot().contains("123456"));
                v1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // The Fcy111 visit's next visit is the Fcy112 visit, and the Fcy112 ufv must be
                // onboard it with the same 123456 slot.
                CarrierVisit v2 = v1.getCvNextCv();
                assertNotNull(v2);
                UnitFacilityVisit item2 = item.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(item2);
                assertTrue(hasOnBoardItem(v2, findOnBoardItem(v2, item2)));
                assertTrue(item2.getUfvLastKnownPosition().getPosSlot().contains("123456"));

                UnitFacilityVisit ufv3 = item.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertTrue(ufv3.getUfvLastKnownPosition().getPosSlot().contains("123456"));
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Onboards a unit at initalSlotPos on three linked visits and confirms every leg starts at
     * that slot. It then sets the Fcy111 ufv's last known position directly to plannedSlotPos on
     * the Fcy111 vessel, with no plan involved, and expects that slot at all three ufvs.
     */
    public void testCheckToolPosUpdatePropagation() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("BT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("TB", 5);

        String plannedSlotPos = "040582";
        String initalSlotPos = "040404";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy1 = new Long[1];
        MessageCollector mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy2[0] = createBargeVisit(vvGkeyFcy3[0], getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy1[0] = createBargeVisit(vvGkeyFcy2[0], getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Onboard container at first leg
        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1[0], "4200", initalSlotPos);

        // Check that the sob unit has a ufv at every leg
        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit.hydrate(ufvGkey);
                Unit unit = reloadUnitById(ctrNbrToPropagate);
                // Three ufvs confirm that every leg has a ufv before the position is changed.
                assertEquals(3, unit.getUnitUfvSet().size());

                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
                assertNotNull(ufv);

                // Before the update, all three legs share the initial slot 040404.
                assertEquals(initalSlotPos, ufv.getUfvLastKnownPosition().getPosSlot());

                UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufvFcy2);
                assertEquals(initalSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());

                UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufvFcy3);
                assertEquals(initalSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
            }
        });
        assertTrueResponseSuccess(mc);

        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
                assertNotNull(ufv);
                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                assertNotNull(cv);
                // A vessel position on the Fcy111 visit at plannedSlotPos, with a null third
                // argument, is set as the last known position and stamped with the current time.
                // No work instruction is created.
                ufv.updateLastKnownPosition(LocPosition.createVesselPosition(cv, plannedSlotPos, null), new Date());
            }
        });
        assertTrueResponseSuccess(mc);

        mc = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
                assertNotNull(ufv);

                // The updated last known position should reach every leg
                assertEquals(plannedSlotPos, ufv.getUfvLastKnownPosition().getPosSlot());

                UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufvFcy2);
                assertEquals(plannedSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());

                UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufvFcy3);
                assertEquals(plannedSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
            }
        });
        assertTrueResponseSuccess(mc);
    }
}
