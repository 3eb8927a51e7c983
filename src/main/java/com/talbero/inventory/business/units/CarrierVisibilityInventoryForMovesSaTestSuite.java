/*
 * Tests how units and work instructions spread across a chain of linked barge visits at several
 * facilities while the multi-facility vessel visibility setting is "MOVES". Each test creates one
 * barge visit per facility with the same visit and vessel ids, links them, puts a container in the
 * yard or on board, then plans, loads, discharges or shifts it. It then checks which facilities
 * hold a live unit facility visit. Work runs in short sessions opened by the start helpers for a
 * complex, yard or facility scope and closed by endHibernate, so entities are hydrated again by
 * gkey in each new session. setUp and tearDown write and clear the shared setting around every
 * test.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.testng.annotations.BeforeTest;

/**
 * JUnit 3 style suite whose setup, visit creation, planning and assertion helpers all come from
 * the carrier visibility base class.
 */
public class CarrierVisibilityInventoryForMovesSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {


    /**
     * JUnit 3 passes the test method name here so the base case knows which test to run.
     */
    public CarrierVisibilityInventoryForMovesSaTestSuite(String inName) {
        super(inName);
    }

    /**
     * TestSuite finds each public no-argument method whose name starts with "test" by reflection
     * and runs each one with its own setUp and tearDown.
     */
    public static Test suite() {
        return new TestSuite(CarrierVisibilityInventoryForMovesSaTestSuite.class);
    }

    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        // The base fixture is prepared first; the setting is written after it, in a complex-scoped
        // session of its own.
        super.setUp();
        startHibernateAtCpx11();
        // Closing this session before any test body runs means each test starts with "MOVES"
        // already in place.
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "MOVES");
        endHibernate();
    }

    @Override
    protected void tearDown() throws Exception {
        startHibernateAtCpx11();
        // Setting the value to null clears it again, and this happens before the base teardown
        // runs.
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
        endHibernate();
        super.tearDown();

    }

    public void testLoadItem() {
        // Unique ids keep repeated runs apart, and purgeCarrierVisit drops any leftover visit that
        // has the same id.
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);

        startHibernateAtCpx11();
        purgeCarrierVisit(bargeVisitId);
        endHibernate();

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtYard1111();

        // Visits are created from last to first so each call can be given the gkey of the visit
        // that follows it; validateLink below checks that chain, and later code walks it with
        // getCvNextCv.
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        // The first visit is arrived at its facility, and its detail gkey is kept so the load call
        // further down can run outside this session.
        cv.arriveToFacility(null);
        Serializable visitCvdGkey = cv.getCvCvd().getCvdGkey();
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);

        Serializable loadUfvGkey;

        // createUnitInYard takes its own yard session, so it is called between the start and end
        // pairs, not inside one.
        loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

        startHibernateAtYard1111();

        UnitFacilityVisit item = UnitFacilityVisit.hydrate(loadUfvGkey);
        // The yard unit gets the first visit as its outbound carrier, and only then is a load
        // planned against that visit.
        item.updateObCv(cv);
        endHibernate();

        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());

        // Any BizViolation from planning is turned into a test failure, so the collector only
        // reports messages from the propagation transaction itself.
        MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
            WorkInstruction wi = null;
            try {
                wi = planLoad(getFcy111().getActiveYard(), loadUfvGkey, vvGkeyFcy1);
                assertNotNull(wi);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
        assertNotNull(yardUfv);
        // Planning a load alone must not create live visits for the unit at the two downstream
        // facilities.
        assertNull(yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112()));
        assertNull(yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113()));
        endHibernate();

        // Once the unit is loaded through the first visit's detail gkey, it should appear on board
        // at each linked facility.
        BizResponse response = loadUnitToVessel(visitCvdGkey, ctrNbrToPropagate, Boolean.FALSE);
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();

        item = UnitFacilityVisit.hydrate(loadUfvGkey);
        CarrierVisit v1 = CarrierVisit.hydrate(vvGkeyFcy1);
        // The onboard item is looked up on the first visit and must be part of that visit's
        // onboard set.
        UnitFacilityVisit onBoardUfv = findOnBoardItem(v1, item);
        assertNotNull(onBoardUfv);
        assertTrue(hasOnBoardItem(v1, onBoardUfv));
        endHibernate();

        // The session is opened at the second facility so that facility's own visit and unit
        // facility visit can be read there.
        startHibernateAtFcy112();
        item = UnitFacilityVisit.hydrate(loadUfvGkey);
        v1 = CarrierVisit.hydrate(vvGkeyFcy1);
        // The second visit is reached through the link from the first one, not by its stored gkey,
        // so the chain itself is checked.
        CarrierVisit v2 = v1.getCvNextCv();
        assertNotNull(v2);
        UnitFacilityVisit item2 = item.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(item2);
        assertTrue(hasOnBoardItem(v2, findOnBoardItem(v2, item2)));
        endHibernate();

        startHibernateAtFcy113();
        item = UnitFacilityVisit.hydrate(loadUfvGkey);
        // The second visit is hydrated again by its gkey because the session that loaded it has
        // been closed.
        v2 = CarrierVisit.hydrate(v2.getCvGkey());
        CarrierVisit v3 = v2.getCvNextCv();
        assertNotNull(v3);
        UnitFacilityVisit item3 = item.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(item3);
        assertTrue(hasOnBoardItem(v3, findOnBoardItem(v3, item3)));
        endHibernate();
    }

    public void testPlanDischargeWithMovesSetting() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        String slotPos = "040582";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtCpx11();

        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);

        // The container is created on board the first visit through a stowplan, using "4200" as
        // its third argument.
        createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufv);
        Serializable ufvGkey = ufv.getUfvGkey();
        // Three unit facility visits are expected, one for each facility in the linked chain,
        // before any move is planned.
        assertEquals(3, unit.getUnitUfvSet().size());

        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        // The first visit is moved to INBOUND before a discharge is planned against it.
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        executeWiPropagationTran(ptYard1, () -> {
            try {
                CarrierVisit.hydrate(vvGkeyFcy1);
                planDischarge(getYrd1111(), ufvGkey, vvGkeyFcy1);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });

        // After only planning the discharge, the downstream facility visits must still be live.
        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvFcy2);
        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        endHibernate();
    }

    public void testCompleteDischargeWithMovesSetting() {

        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        String slotPos = "040582";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtCpx11();
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);

        endHibernate();
        // All three linked visits are made INBOUND through the base helper before the container is
        // put on board.
        safelyUpdateVisitPhaseToInbound(new Serializable[]{vvGkeyFcy1, vvGkeyFcy2, vvGkeyFcy3});

        createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        assertNotNull(unit);
        assertUfvSize(unit, 3);
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
        assertNotNull(ufv);
        Serializable ufvGkey = ufv.getUfvGkey();
        endHibernate();

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        // A lambda may only capture effectively final locals, so a one-element array carries the
        // planned work instruction gkey out of the first transaction and into the second.
        final Long[] wiGkey = new Long[1];

        MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
            // This overload takes the user context and returns a gkey, and it is called with no
            // catch block, unlike the yard overload used in the other tests.
            wiGkey[0] = planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1);
            assertNotNull(wiGkey[0]);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvFcy2);
        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertNotNull(unit);
        endHibernate();

        // The instruction is hydrated again inside a new transaction, because the one that planned
        // it has ended.
        mc = executeWiPropagationTran(ptYard1, () -> {
            WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
            assertNotNull(wi);
            // Completing the mock move must set the stage to COMPLETE, and that is checked before
            // the transaction ends.
            wi.completeForMockTestUnit();
            assertEquals(WiMoveStageEnum.COMPLETE, wi.getWiMoveStage());
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        // Once the discharge has been completed, the unit no longer has a live visit at either
        // downstream facility.
        assertNull(ufvFcy2);
        ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufvFcy3);

        endHibernate();
    }

    public void testCompleteShiftOnboardWithMovesSetting() {

        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("BT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("TB", 5);
        String plannedSlotPos = "040582";
        String initalSlotPos = "040404";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtCpx11();
        // The setting read here is written back at the end of this test.
        Object prevSetting = getSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY);

        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);

        // The unit is created on board the first visit at the initial slot, in the yard session
        // that the helper supplies.
        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1, "4200", initalSlotPos);

        endHibernate();
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        // As in the discharge tests, an onboard unit on the linked visit has one facility visit
        // for each of the three facilities.
        assertEquals(3, unit.getUnitUfvSet().size());

        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        startHibernateAtYard1111();
        CarrierVisit.hydrate(vvGkeyFcy1);
        // The shift is planned from the initial slot to the planned slot on the same first visit.
        planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, plannedSlotPos);
        endHibernate();

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        assertNotNull(ufv.getFinalPlannedPosition());
        // The final planned position at the first facility must show the planned slot.
        assertEquals(plannedSlotPos, ufv.getFinalPlannedPosition().getPosSlot());
        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvFcy2);
        // The downstream facility visits keep the initial slot, so a planned shift does not change
        // them.
        assertEquals(initalSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());
        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(initalSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        assertNotNull(unit);
        endHibernate();

        startHibernateAtYard1111();

        // The first instruction found for the unit facility visit is taken as the planned shift.
        List<WorkInstruction> wiList = WorkInstruction.findWorkInstructionByUfvGkey(ufvGkey);
        assert (!wiList.isEmpty());
        WorkInstruction wi = wiList.get(0);
        assertNotNull(wi);
        wi.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
        // The move is completed by hand: the stage is set to COMPLETE and the unit's last known
        // position becomes the instruction's target position.
        wi.getWiUfv().updateLastKnownPosition(wi.getWiToPosition(), new Date());

        // The instruction is saved through the session before it is closed.
        _hibernateApi.update(wi);
        // wiList.get(0) is the same object as wi, so this checks the stage set just above.
        assertEquals(WiMoveStageEnum.COMPLETE, wiList.get(0).getWiMoveStage());
        endHibernate();

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        // The last known position location equals the actual inbound carrier location, so the unit
        // is still aboard the visit after the shift.
        assertEquals(ufv.getUfvActualIbCv().getLocGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvFcy2);
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        // Even after the shift is completed, the downstream copies keep the initial slot.
        assertEquals(initalSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());
        ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(initalSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        assertNotNull(unit);
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, prevSetting);
        endHibernate();

    }


    /*
    Links barge visits at four facilities, adding one of them before the first visit,
    and checks which facilities the planned and onboard units are propagated to.
    */
    public void testAddCarrierVisitAtFirstWithMoves() {
        String ctr = ArgoTestUtil.getUniqueId("PADU");
        String ctr1 = ArgoTestUtil.getUniqueId("SRIU");
        String ctr2 = ArgoTestUtil.getUniqueId("HRIU");

        String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        startHibernateAtCpx11();
        purgeCarrierVisit(visit1);
        endHibernate();

        startHibernateAtYard1111();
        // These four visits are created with no next-visit gkey, so none of them is linked until
        // the add calls below.
        Long vvGkeyFcy1 = createBargeVisit(getFcy111(), visit1, vesselId);
        Long vvGkeyFcy2 = createBargeVisit(getFcy112(), visit1, vesselId);
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), visit1, vesselId);
        Long vvGkeyFcy4 = createBargeVisit(getFcy114(), visit1, vesselId);
        endHibernate();

        Serializable ufvGkey = createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

        //Created onboard using stowplan
        createUnitOnboardViaStowplan(ctr2, vvGkeyFcy1, "4200");
        startHibernateAtCpx11();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
        assertNotNull(ufv);
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        // Both yard units get the first visit as their outbound carrier, and the visit goes
        // INBOUND so a discharge can also be planned against it.
        ufv.updateObCv(cv);
        ufv1.updateObCv(cv);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        WorkInstruction wi = null;

        startHibernateAtFcy111();
        try {
            // Plan loads for the yard units and a discharge for the onboard unit
            Unit unit = reloadUnitById(ctr2);
            // The live visit of the onboard container at the first facility, despite the variable
            // name; its gkey is the discharge target.
            UnitFacilityVisit ufvAtFcy2 = unit.getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(ufvAtFcy2);
            Serializable ufvGkey2 = ufvAtFcy2.getUfvGkey();
            wi = planLoad(getYrd1111(), ufvGkey, vvGkeyFcy1);
            assertNotNull(wi);

            wi = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1);
            assertNotNull(wi);

            wi = planDischarge(getYrd1111(), ufvGkey2, vvGkeyFcy1);
            assertNotNull(wi);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            // Ending the session in finally closes it even when a failure is raised inside the try
            // block.
            endHibernate();
        }

        startHibernateAtFcy111();

        cv = CarrierVisit.hydrate(vvGkeyFcy1);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4);
        // The second visit is chained after the first and the third after the second, while the
        // fourth is placed before the first, so it heads the chain.
        add(cv2, ShiftOrderEnum.AFTER, cv);
        add(cv3, ShiftOrderEnum.AFTER, cv2);
        add(cv4, ShiftOrderEnum.BEFORE, cv);

        endHibernate();

        startHibernateAtCpx11();
        UnitFacilityVisit plannedUfv1 = UnitFacilityVisit.hydrate(ufvGkey);
        UnitFacilityVisit plannedUfv2 = UnitFacilityVisit.hydrate(ufvGkey1);
        assertNotNull(plannedUfv1);
        assertNotNull(plannedUfv2);

        // Yard units with only a planned load get no live visit at any of the other facilities
        // after linking.
        ufv = plannedUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        ufv1 = plannedUfv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv);
        assertNull(ufv1);

        ufv = plannedUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        ufv1 = plannedUfv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv);
        assertNull(ufv1);

        ufv = plannedUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        ufv1 = plannedUfv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNull(ufv);
        assertNull(ufv1);
        endHibernate();

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctr2);
        // The container on board gets one facility visit per visit in the chain, including the one
        // added before the first, which makes four.
        assertEquals(4, unit.getUnitUfvSet().size());

        unit = reloadUnitById(ctr1);
        // The yard unit with a planned load keeps only its original facility visit.
        assertEquals(1, unit.getUnitUfvSet().size());

        endHibernate();
    }

    /**
     * Shared logger; each test logs its container and visit ids at warn level so a run can be
     * matched to its data.
     */
    private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventoryForMovesSaTestSuite.class);
}
