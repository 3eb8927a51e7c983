/*
 * Integration tests for work queue behaviour, each run in a persistence session set to yard 1111.
 * They cover picking a point of work's current queue, offering load-plan swaps between work
 * instructions, creating the transfer queue, spotting a queue that belongs to a vessel point of
 * work, and choosing a queue's effective shift. Shared helpers at the end build shifts, ordered
 * queues and load or discharge instructions, which the tests then change field by field. Tests
 * that make units purge the fixed unit ids first, so reruns start from the same state. Changes are
 * flushed, or the session is ended, before queries that must see them.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Session helpers such as startHibernateAtYard1111, endHibernate and sessionForYard1111 are not
 * defined here and are called unqualified, so they come from AbstractInventoryTestCase.
 */
public class WorkQueueSaTestSuite extends AbstractInventoryTestCase {
    private static final String TEST_SHIFT_NAME = "TEST_SHIFT";
    private static final String TEST_CRANE_NAME = "TEST_CRANE";
    private static final String TEST_QUEUE = "TEST_QUEUE";

    /**
     * Fixed equipment ids are reused by every test that makes units, which is why each such test
     * purges them before makeUfv.
     */
    private static final String TESTUNIT_ID_1 = "TEST5637901";
    private static final String TESTUNIT_ID_2 = "TEST5637902";
    private static final String TESTUNIT_ID_3 = "TEST5637903";
    private static final String TESTUNIT_ID_4 = "TEST5637904";

    /**
     * These ids name the test vessel visits and are also written into WI_CARRIER_LOC_ID, which is
     * how that test ties each work instruction to one visit.
     */
    private static final String CV_ID1 = "IISVV1";
    private static final String CV_ID2 = "IISVV2";

    public WorkQueueSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Two queues share one shift, and so one point of work: load with order 1.0 and discharge with
     * order 2.0, each holding two instructions. The finder must return nothing until some
     * instruction is underway, and then the load queue.
     */
    public void testWorkQueueFinder() throws BizViolation {
        startHibernateAtYard1111();

        // Purging first lets makeUfv in the helpers create units under the same ids on every run.
        InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_1);
        InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_2);
        InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_3);
        InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_4);

        WorkShift shift = setupWorkShift(TEST_SHIFT_NAME);
        WorkQueue loadWq = setupWorkQueue(WqTypeEnum.LOAD, "LOAD", shift, new Double(1.0));
        WorkQueue dischargeWq = setupWorkQueue(WqTypeEnum.DISCH, "DISCHARGE", shift, new Double(2.0));


        // Only wi1 and wi3 are kept, because only they are later moved to an underway stage. The
        // other two just fill the queues.
        WorkInstruction wi1 = setupLoad(TESTUNIT_ID_1, loadWq);
        setupLoad(TESTUNIT_ID_2, loadWq);
        WorkInstruction wi3 = setupDischarge(TESTUNIT_ID_3, dischargeWq);
        setupDischarge(TESTUNIT_ID_4, dischargeWq);

        WorkFinder wf = new WorkFinder();

        // Flush to get statements out
        HibernateApi.getInstance().flush();

        // At this point, no WIs are underway
        WorkQueue currentWq = wf.findCurrentWorkQueueForPOW(shift.getWorkshiftOwnerPow());
        // The helpers reset every instruction to stage NONE, so neither queue has work underway
        // yet.
        assertNull("Unexpected WQ with not yet underway WI found", currentWq);

        // Blue the load
        loadWq.setWqIsBlue(true);

        // Flush to get statements out
        loadWq.setWqIsBlue(true);
        HibernateApi.getInstance().flush();

        // Marking a queue blue alone is not enough: the result is still null while no instruction
        // is underway.
        currentWq = wf.findCurrentWorkQueueForPOW(shift.getWorkshiftOwnerPow());
        assertNull("Unexpected BLUE WQ with not yet any underway WIs found", currentWq);

        // Make some WIs underway
        wi1.setWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        // After this step both queues hold an underway instruction, a carry in the load queue and
        // a fetch in the discharge queue. The assertions below then check which queue wins: the
        // load queue, which is blue and has order 1.0 against 2.0.
        wi3.setWiMoveStage(WiMoveStageEnum.FETCH_UNDERWAY);

        // Flush to get statements out
        HibernateApi.getInstance().flush();

        // Now there will be a WQ containing an underway "load" work instruction in the "blue" work queue
        currentWq = wf.findCurrentWorkQueueForPOW(shift.getWorkshiftOwnerPow());
        assertNotNull("Expected LOAD WQ with underway WI would be found", currentWq);
        assertEquals("Wrong WQ chosen", loadWq, currentWq);

        endHibernate();
    }

    /**
     * Test WorkQueue's calculatePotentialLoadPlanSwap, but just the main cases.
     */
    public void testCalculatePotentialLoadPlanSwap() throws BizViolation {
        // The finally block ends the session even when an assertion fails part way.
        try {
            startHibernateAtYard1111();

            WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(TEST_QUEUE, WqTypeEnum.LOAD);

            CarrierVisit genericVesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            // Both instructions are planned to the same DUMMY slot on the generic vessel visit, so
            // they are candidates for swapping with each other.
            LocPosition planPosition = LocPosition.createVesselPosition(genericVesselVisit, "DUMMY", null, false);

            InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_1);
            InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_2);

            UnitFacilityVisit firstUfv = InventoryTestUtils.makeUfv(TESTUNIT_ID_1, UfvTransitStateEnum.S40_YARD);
            assertNotNull(firstUfv);

            UnitYardVisit uyv = firstUfv.getUyvForYard(ContextHelper.getThreadYard());
            assertNotNull(uyv);

            WorkInstruction firstWorkInstruction = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, planPosition);
            assertNotNull(firstWorkInstruction);

            // With only one instruction in the queue there is nothing to swap with, so null is
            // expected.
            assertNull(wq.calculatePotentialLoadPlanSwap(firstWorkInstruction));

            UnitFacilityVisit secondUfv = InventoryTestUtils.makeUfv(TESTUNIT_ID_2, UfvTransitStateEnum.S40_YARD);
            assertNotNull(secondUfv);
            uyv = secondUfv.getUyvForYard(ContextHelper.getThreadYard());
            assertNotNull(uyv);

            WorkInstruction secondWorkInstruction = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, planPosition);
            assertNotNull(secondWorkInstruction);

            // Still no swap for the first WI
            assertNull(wq.calculatePotentialLoadPlanSwap(firstWorkInstruction));

            // Now with second, get swap to first
            assertEquals(firstWorkInstruction, wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));

            // Via field, make second strict
            secondWorkInstruction.setFieldValue(MovesField.WI_IS_STRICT_LOAD, Boolean.TRUE);
            assertNull(wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));

            // Restore not strict.  Should get the swap
            secondWorkInstruction.setFieldValue(MovesField.WI_IS_STRICT_LOAD, null);
            assertEquals(firstWorkInstruction, wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));

            // Twin WIs test. Response to setting explicitly.  Should fail to offer a swap
            firstWorkInstruction.updateWiTwinWith(TwinWithEnum.NEXT);
            secondWorkInstruction.updateWiTwinWith(TwinWithEnum.PREV);
            assertNull(wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));

            // Restore to swap
            firstWorkInstruction.updateWiTwinWith(TwinWithEnum.NONE);
            secondWorkInstruction.updateWiTwinWith(TwinWithEnum.NONE);
            assertEquals(firstWorkInstruction, wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));

            // Tandem WIs test.  Also should fail to offer a swap
            firstWorkInstruction.updateWiIsTandemWithNext(true);
            secondWorkInstruction.updateWiIsTandemWithPrevious(true);
            assertNull(wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));

            // Restore to swap
            firstWorkInstruction.updateWiIsTandemWithNext(false);
            secondWorkInstruction.updateWiIsTandemWithPrevious(false);
            assertEquals(firstWorkInstruction, wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));

            // Set second's ufv stow factor, no swap
            secondUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "XXXX");
            // Any non-null stow factor on the second unit's facility visit is enough to stop the
            // swap; clearing it to null brings the swap back.
            assertNull(wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));

            // Restore to swap
            secondUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, null);
            assertEquals(firstWorkInstruction, wq.calculatePotentialLoadPlanSwap(secondWorkInstruction));
        } finally {
            endHibernate();
        }
    }

    /**
     * Test WorkQueue's calculatePotentialLoadPlanSwap with WIs for different CVs that are combined in the same WQ.
     */
    public void testCalculatePotentialLoadPlanSwapWIsForDifferentVisits() throws BizViolation {
        // Four instructions in one queue alternate between two visits: sequences 1 to 4 with
        // carrier ids CV_ID1, CV_ID2, CV_ID1, CV_ID2. The expected results pair each instruction
        // with the earlier one of the same carrier id: wi3 with wi1 and wi4 with wi2. wi1 and wi2
        // get no swap.
        try {
            startHibernateAtYard1111();

            WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(TEST_QUEUE, WqTypeEnum.LOAD);
            // The key is kept so the queue can be hydrated again once the first session has ended.
            Long wqGKey = (Long) wq.getPrimaryKey();

            // Two visits of the same vessel are created under different ids at the thread's
            // facility.
            CarrierVisit vesselVisit1 = createTestVesselVisit(CV_ID1, null, "POPEYE", ContextHelper.getThreadFacility());
            CarrierVisit vesselVisit2 = createTestVesselVisit(CV_ID2, null, "POPEYE", ContextHelper.getThreadFacility());

            // All four instructions share a plan position on visit 1; the split between visits
            // comes only from WI_CARRIER_LOC_ID, set further down.
            LocPosition planPosition = LocPosition.createVesselPosition(vesselVisit1, "DUMMY", null, false);

            // Only visits still in CREATED or INBOUND are moved to ARRIVED. Visits found in any
            // later phase, for example from an earlier run, are left as they are.
            if (vesselVisit1.getCvVisitPhase() == CarrierVisitPhaseEnum.CREATED ||
                    vesselVisit1.getCvVisitPhase() == CarrierVisitPhaseEnum.INBOUND) {
                vesselVisit1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }

            if (vesselVisit2.getCvVisitPhase() == CarrierVisitPhaseEnum.CREATED ||
                    vesselVisit2.getCvVisitPhase() == CarrierVisitPhaseEnum.INBOUND) {
                vesselVisit2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }

            InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_1);
            InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_2);
            InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_3);
            InventoryTestUtils.purgeUnitsByEqId(TESTUNIT_ID_4);

            UnitFacilityVisit ufv1 = InventoryTestUtils.makeUfv(TESTUNIT_ID_1, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv1);
            UnitYardVisit uyv1 = ufv1.getUyvForYard(ContextHelper.getThreadYard());
            assertNotNull(uyv1);
            WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(uyv1, wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, planPosition);
            assertNotNull(wi1);

            UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(TESTUNIT_ID_2, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv2);
            UnitYardVisit uyv2 = ufv2.getUyvForYard(ContextHelper.getThreadYard());
            assertNotNull(uyv2);
            WorkInstruction wi2 = InventoryTestUtils.createWorkInstruction(uyv2, wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, planPosition);
            assertNotNull(wi2);

            UnitFacilityVisit ufv3 = InventoryTestUtils.makeUfv(TESTUNIT_ID_3, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv3);
            UnitYardVisit uyv3 = ufv3.getUyvForYard(ContextHelper.getThreadYard());
            assertNotNull(uyv3);
            WorkInstruction wi3 = InventoryTestUtils.createWorkInstruction(uyv3, wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, planPosition);
            assertNotNull(wi3);

            UnitFacilityVisit ufv4 = InventoryTestUtils.makeUfv(TESTUNIT_ID_4, UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv4);
            UnitYardVisit uyv4 = ufv4.getUyvForYard(ContextHelper.getThreadYard());
            assertNotNull(uyv4);
            WorkInstruction wi4 = InventoryTestUtils.createWorkInstruction(uyv4, wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, planPosition);
            assertNotNull(wi4);

            // These sequence values set the chain order that getNextWiInWq is checked against
            // after the reload: 1 to 2 to 3 to 4.
            wi1.setFieldValue(MovesField.WI_SEQUENCE, 1);
            wi2.setFieldValue(MovesField.WI_SEQUENCE, 2);
            wi3.setFieldValue(MovesField.WI_SEQUENCE, 3);
            wi4.setFieldValue(MovesField.WI_SEQUENCE, 4);

            wi1.setFieldValue(MovesField.WI_CARRIER_LOC_ID, CV_ID1);
            wi2.setFieldValue(MovesField.WI_CARRIER_LOC_ID, CV_ID2);
            wi3.setFieldValue(MovesField.WI_CARRIER_LOC_ID, CV_ID1);
            wi4.setFieldValue(MovesField.WI_CARRIER_LOC_ID, CV_ID2);

            // Keys are captured before the session ends, because the instructions are fetched
            // again from them in the new session.
            Serializable wi1Gkey = wi1.getWiGkey();
            Serializable wi2Gkey = wi2.getWiGkey();
            Serializable wi3Gkey = wi3.getWiGkey();
            Serializable wi4Gkey = wi4.getWiGkey();
            
            // Ending and restarting the session makes the checks below run on freshly hydrated
            // objects, not on the in-memory ones edited above.
            endHibernate();
            startHibernateAtYard1111();
            wi1 = WorkInstruction.hydrate(wi1Gkey);
            wi2 = WorkInstruction.hydrate(wi2Gkey);
            wi3 = WorkInstruction.hydrate(wi3Gkey);
            wi4 = WorkInstruction.hydrate(wi4Gkey);
            wq = WorkQueue.hydrate(wqGKey);

            assertNotNull(wi1);
            assertNotNull(wi2);
            assertNotNull(wi3);
            assertNotNull(wi4);
            // Each reloaded instruction must still point at the same queue, so the swap checks
            // below compare members of one queue.
            assertEquals(wq, wi1.getWiWorkQueue());
            assertEquals(wq, wi2.getWiWorkQueue());
            assertEquals(wq, wi3.getWiWorkQueue());
            assertEquals(wq, wi4.getWiWorkQueue());

            assertEquals(wi2, wi1.getNextWiInWq());
            assertEquals(wi3, wi2.getNextWiInWq());
            assertEquals(wi4, wi3.getNextWiInWq());

            // wi1 and wi2 are the first instructions of their own visits in sequence order, so
            // neither has an earlier same-visit partner.
            assertNull(wq.calculatePotentialLoadPlanSwap(wi1));
            assertNull(wq.calculatePotentialLoadPlanSwap(wi2));
            assertEquals(wi1, wq.calculatePotentialLoadPlanSwap(wi3));
            assertEquals(wi2, wq.calculatePotentialLoadPlanSwap(wi4));

            endHibernate();
        } finally {
            endHibernate();
        }
    }

    /**
     * Removes any existing transfer queue in one session, then creates it again in a fresh
     * session. The new queue must use the transfer name as both name and code and be active and
     * permanent.
     */
    public void testfindOrCreateWorkQueue() {
        startHibernateAtYard1111();
        // Cleanup 'Transfer' queue prior to this test
        WorkQueue transferWQ = WorkQueue.findWorkQueue(WorkQueue.getTransferWqName());
        if (transferWQ != null) {
            // The permanent flag is cleared and saved before the delete, in the same session.
            transferWQ.setPermanent(Boolean.FALSE);
            HibernateApi.getInstance().save(transferWQ);
            LOGGER.info("Deleting " + transferWQ);
            HibernateApi.getInstance().delete(transferWQ);
        }
        // Ending the session here keeps the delete apart from the create, which runs in a new
        // session.
        endHibernate();
        //Test if Workqueue is getting created successfully
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        assertNotNull(yard);
        Serializable yardGkey = yard.getYrdGkey();
        assertNotNull(yardGkey);
        // The yard key is passed explicitly; the queue is looked up or created under that yard and
        // the transfer name.
        transferWQ = WorkQueue.findOrCreateWorkQueue(yardGkey, WorkQueue.getTransferWqName());
        assertNotNull(transferWQ);
        String transferWqName = WorkQueue.getTransferWqName();
        assertNotNull(transferWqName);
        // The remaining assertions read the object returned before the session ended, not a fresh
        // query.
        endHibernate();
        assertEquals(transferWqName, transferWQ.getWqName());
        assertEquals(transferWqName, transferWQ.getWqCode());
        assertTrue(transferWQ.getActive());
        assertTrue(transferWQ.getWqPermanent());
    }

    /**
     * The first session makes CHE QC36 of kind QC and a point of work carrying that CHE id. The
     * second hangs a shift and a load queue on that point of work. The facade call must then
     * report the queue as belonging to a vessel point of work.
     */
    public void testIsWorkQueueForVesselPow() {
        String qcId = "QC36";
        // AtomicLong carries generated keys out of the lambdas, since a lambda can only capture
        // effectively final locals and cannot assign to them.
        AtomicLong powGkey = new AtomicLong();
        sessionForYard1111().invokeRunnable(() -> {
            Che qc = Che.findOrCreateChe(qcId, ContextHelper.getThreadYard(), true);
            assertNotNull(qc);
            qc.updateCheKindEnum(CheKindEnum.QC);
            PointOfWork pow = InventoryTestUtils.findOrCreatePointOfWork(qcId, null);
            pow.setPointofworkCheId(qc.getCheId());
            powGkey.set(pow.getPointofworkGkey());
        }).throwIfError();

        AtomicLong wqGkey = new AtomicLong();
        sessionForYard1111().invokeRunnable(() -> {
            PointOfWork pow = PointOfWork.hydrate(powGkey.get());

            // The point of work is hydrated from the key saved in the first session, and this
            // shift is given a 30-hour span instead of the 2 hours used by setupWorkShift.
            WorkShift shift = InventoryTestUtils.findOrCreateWorkShift(TEST_SHIFT_NAME, pow, new Date(System.currentTimeMillis()), TimeUnit.HOURS.toMillis(30));
            WorkQueue wq = setupWorkQueue(WqTypeEnum.LOAD, qcId + "LOAD", shift, 1.0);
            wqGkey.set(wq.getWqGkey());
        }).throwIfError();

        // The check goes through the bean looked up from the portal context, with a user context
        // for the same yard, outside both sessions above.
        IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        assertTrue("isWorkQueueForVesselPow() returns FALSE", invBizFacade.isWorkQueueForVesselPow(getTestUserContextAtYrd1111(), mc, wqGkey.get()));
    }

    /**
     * The queue's first shift is ws1 and ws1's next shift is ws2, and refTime is now. Traced
     * cases: ws1 at -3h and ws2 at 0h gives ws2; ws1 at -3h and ws2 at -1h gives ws2; ws1 at -3h
     * and ws2 at +3h still gives ws2. With ws1 at -7h and ws2 at -4h the result is null, and it
     * stays null once ws1 has no next shift.
     */
    public void testNextClosestWorkShiftIfPresent() {
        sessionForYard1111().invokeRunnable(() -> {
        	WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), "TESTING");
            wq.setActive(true);
            // Both shifts are created starting now, then their start times are overwritten before
            // each assertion.
            WorkShift ws1 = setupWorkShift("SHIFT1");
            WorkShift ws2 = setupWorkShift("SHIFT2");
            wq.updateWqFirstRelatedShift(ws1);
            ws1.updateWorkShiftNextShift(ws2);
            Date refTime = ArgoUtils.timeNow();
            ws1.setWorkshiftStartTime(DateUtils.addHours(refTime, -3));
            ws2.setWorkshiftStartTime(refTime);
            assertEquals(ws2, wq.getEffectiveWorkShift(refTime));
            ws1.setWorkshiftStartTime(DateUtils.addHours(refTime, -3));
            ws2.setWorkshiftStartTime(DateUtils.addHours(refTime, -1));
            assertEquals(ws2, wq.getEffectiveWorkShift(refTime));
            ws1.setWorkshiftStartTime(DateUtils.addHours(refTime, -3));
            ws2.setWorkshiftStartTime(DateUtils.addHours(refTime, 3));
            assertEquals(ws2, wq.getEffectiveWorkShift(refTime));
            ws1.setWorkshiftStartTime(DateUtils.addHours(refTime, -7));
            ws2.setWorkshiftStartTime(DateUtils.addHours(refTime, -4));
            assertNull(wq.getEffectiveWorkShift(refTime));
            ws1.updateWorkShiftNextShift(null);
            assertNull(wq.getEffectiveWorkShift(refTime));
        }).throwIfError();
    }

    /**
     * Every shift made here hangs on the TEST_CRANE point of work, starts at the current time and
     * is passed a 2-hour value. Creation failure fails the calling test through the assertion.
     */
    private static WorkShift setupWorkShift(@NotNull String inShiftName) {
        PointOfWork pow = InventoryTestUtils.findOrCreatePointOfWork(TEST_CRANE_NAME, null);
        assertNotNull("Failed to create POW", pow);

        WorkShift shift = InventoryTestUtils.findOrCreateWorkShift(inShiftName, pow, new Date(System.currentTimeMillis()), TimeUnit.HOURS.toMillis(2));
        assertNotNull("Failed to create SHIFT", shift);

        return shift;
    }

    /**
     * Links the queue to the shift and sets its order, used above to rank queues at one point of
     * work. Blue is reset to false, so every test starts from a non-blue queue whether the queue
     * was found or created.
     */
    private static WorkQueue setupWorkQueue(WqTypeEnum inType, String inName, WorkShift inShift, Double inOrder) {
        WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(inName, inType);
        assertNotNull("Failed to create WQ", wq);

        wq.setWqFirstRelatedShift(inShift);
        wq.setWqOrder(inOrder);
        wq.setWqIsBlue(false);
        return wq;
    }

    /**
     * Makes a yard unit and a VeslLoad instruction to the DUMMY slot on the generic vessel visit.
     * The move stage is then forced from PLANNED to NONE, so the finder sees no work underway
     * until a test changes it.
     */
    private static WorkInstruction setupLoad(String inUnitId, WorkQueue inWq) throws BizViolation {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inUnitId, UfvTransitStateEnum.S40_YARD);
        assertNotNull(ufv);
        UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
        assertNotNull(uyv);
        CarrierVisit vv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        LocPosition vesselPosition = LocPosition.createVesselPosition(vv, "DUMMY", null, false);
        WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, inWq, WiMoveKindEnum.VeslLoad,
                WiMoveStageEnum.PLANNED, vesselPosition);
        assertNotNull(wi);
        wi.setWiMoveStage(WiMoveStageEnum.NONE);
        return wi;
    }

    /**
     * Like setupLoad, but the instruction is a VeslDisch aimed at yard position EC for a 20-foot
     * basic length. Its stage is likewise reset to NONE.
     */
    private static WorkInstruction setupDischarge(String inUnitId, WorkQueue inWq) throws BizViolation {
        UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inUnitId, UfvTransitStateEnum.S40_YARD);
        assertNotNull(ufv);
        UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
        assertNotNull(uyv);
        LocPosition yardPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "EC", null,
                EquipBasicLengthEnum.BASIC20, false);
        WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, inWq, WiMoveKindEnum.VeslDisch,
                WiMoveStageEnum.PLANNED, yardPosition);
        assertNotNull(wi);
        wi.setWiMoveStage(WiMoveStageEnum.NONE);
        return wi;
    }

    /**
     * Used only to log the transfer queue being deleted during cleanup.
     */
    private static final Logger LOGGER = Logger.getLogger(WorkQueueSaTestSuite.class);
}
