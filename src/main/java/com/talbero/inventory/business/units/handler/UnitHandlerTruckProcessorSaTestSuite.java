/*
 * Exercises the truck job-step state machine of UnitHandlerTruckProcessor, which is built from a
 * truck, the work instruction passed as inCompletedJobStepWi and the list of dispatched jobs. Each
 * per-location test builds mocked or partly real work instructions and calls one processJobStep
 * method. It then checks the returned CheJobStepStateEnum, what was written onto the truck (last
 * work instruction key, last known position and slot, first-lift flag) and, for vessel drops, what
 * was written onto the point of work. Within a test one Che object is reused across calls, so
 * later assertions can see state left by earlier calls, which is why the first-lift flag is
 * cleared between calls. The transition test replaces the per-location methods with fixed answers
 * and walks doTruckJobStepStateTransition through each chain of states, using two nested
 * subclasses to pin the vessel visit, the current truck job and the instruction key.
 */
package com.talbero.inventory.business.units.handler;

import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;

/**
 * Tests are plain public void methods named test... with no annotations, and assertEquals and
 * assertTrue are inherited from BaseArgoTestCase.
 */
public class UnitHandlerTruckProcessorSaTestSuite extends BaseArgoTestCase {

	public UnitHandlerTruckProcessorSaTestSuite(String inTestName) {
		super(inTestName);
	}

    /**
     * Vessel discharge jobs: the truck stays at the ship while the first job is still being fetched
     * and heads to the row once it is ready to be carried.
     */
	public void testProcessJobStepAtShipToCollect() {
        // The level-3 ancestor of this section mock is the section itself, so every position built
        // on mockPosSection resolves to one and the same bin. Stubbed returns let the processor
        // call each getter any number of times after replay.
        AbstractBin mockPosSection = createMock(AbstractBin.class);
        expect(mockPosSection.findAncestorBinAtLevel(3L)).andStubReturn(mockPosSection);
        // A yard position in SLOT1; the assertions below expect this very object and its slot
        // string to end up on the truck.
        LocPosition mockYardPos = createMock(LocPosition.class);
        expect(mockYardPos.isYardPosition()).andStubReturn(true);
        expect(mockYardPos.getPosBin()).andStubReturn(mockPosSection);
        expect(mockYardPos.getPosSlot()).andStubReturn("SLOT1");

        // mockWi1 is still being fetched and mockWi2 is ready to carry; both are vessel discharges
        // with the same from-position.
        WorkInstruction mockWi1 = createMock(WorkInstruction.class);
        WorkInstruction mockWi2 = createMock(WorkInstruction.class);

        expect(mockWi1.getWiMoveStage()).andStubReturn(WiMoveStageEnum.FETCH_UNDERWAY);
        expect(mockWi2.getWiMoveStage()).andStubReturn(WiMoveStageEnum.CARRY_READY);
        expect(mockWi1.getWiMoveKind()).andStubReturn(WiMoveKindEnum.VeslDisch);
        expect(mockWi2.getWiMoveKind()).andStubReturn(WiMoveKindEnum.VeslDisch);
        expect(mockWi1.getWiPkey()).andStubReturn(1000L);
        expect(mockWi2.getWiPkey()).andStubReturn(2000L);
        expect(mockWi1.getWiFromPosition()).andStubReturn(mockYardPos);
        expect(mockWi2.getWiFromPosition()).andStubReturn(mockYardPos);
        // After replay any call that was not stubbed above fails with an EasyMock error, so the
        // test can only pass if the processor reads nothing else from these mocks.
        replay(mockWi1, mockWi2, mockPosSection, mockYardPos);

        // A fresh truck. The second processor below is given the same object, so its fields carry
        // over between the two halves of the test.
        Che truck = new Che();
        // mockWi2 is passed as the completed job step, and the dispatched list puts the
        // still-fetching mockWi1 first.
        TestUnitHandlerTruckProcessor truckProcessor = new TestUnitHandlerTruckProcessor(truck, mockWi2, Arrays.asList(mockWi1, mockWi2));
        CheJobStepStateEnum jss = truckProcessor.processJobStepAtShipToCollect();
        // With the first dispatched job in FETCH_UNDERWAY, the truck is expected to stay at the
        // ship. The key 1000 can only come from mockWi1, since mockWi2 has key 2000, so the truck
        // now refers to the job still being fetched.
        assertEquals(CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR, jss);
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

        // mockWi11 keeps key 1000 but is already CARRY_READY, and it stubs no from-position, so a
        // getWiFromPosition call on it would fail after replay.
        WorkInstruction mockWi11 = createMock(WorkInstruction.class);
        expect(mockWi11.getWiMoveStage()).andStubReturn(WiMoveStageEnum.CARRY_READY);
        expect(mockWi11.getWiMoveKind()).andStubReturn(WiMoveKindEnum.VeslDisch);
        expect(mockWi11.getWiPkey()).andStubReturn(1000L);
        replay(mockWi11);

        // Same truck as before. The key, position and slot asserted below equal the ones left by
        // the first call.
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, mockWi2, Arrays.asList(mockWi11, mockWi2));
        jss = truckProcessor.processJobStepAtShipToCollect();
        // Once the first dispatched job is CARRY_READY, the truck is expected to leave the ship
        // and head for the row to drop.
        assertEquals(CheJobStepStateEnum.TOROWTODROPCNTR, jss);
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
	}

    /**
     * Rail discharge jobs: the truck stays at the rail while the first job is still being fetched
     * and heads to the row once it is ready to be carried.
     */
	public void testProcessJobStepAtRailToCollect() {
        // Same setup as the vessel discharge test except for RailDisch move kinds; the processor
        // is expected to answer with the rail states in place of the ship states.
        AbstractBin mockPosSection = createMock(AbstractBin.class);
        expect(mockPosSection.findAncestorBinAtLevel(3L)).andStubReturn(mockPosSection);
        LocPosition mockYardPos = createMock(LocPosition.class);
        expect(mockYardPos.isYardPosition()).andStubReturn(true);
        expect(mockYardPos.getPosBin()).andStubReturn(mockPosSection);
        expect(mockYardPos.getPosSlot()).andStubReturn("SLOT1");

        WorkInstruction mockWi1 = createMock(WorkInstruction.class);
        WorkInstruction mockWi2 = createMock(WorkInstruction.class);

        expect(mockWi1.getWiMoveStage()).andStubReturn(WiMoveStageEnum.FETCH_UNDERWAY);
        expect(mockWi2.getWiMoveStage()).andStubReturn(WiMoveStageEnum.CARRY_READY);
        expect(mockWi1.getWiMoveKind()).andStubReturn(WiMoveKindEnum.RailDisch);
        expect(mockWi2.getWiMoveKind()).andStubReturn(WiMoveKindEnum.RailDisch);
        expect(mockWi1.getWiPkey()).andStubReturn(1000L);
        expect(mockWi2.getWiPkey()).andStubReturn(2000L);
        expect(mockWi1.getWiFromPosition()).andStubReturn(mockYardPos);
        expect(mockWi2.getWiFromPosition()).andStubReturn(mockYardPos);
        replay(mockWi1, mockWi2, mockPosSection, mockYardPos);

        Che truck = new Che();
        TestUnitHandlerTruckProcessor truckProcessor = new TestUnitHandlerTruckProcessor(truck, mockWi2, Arrays.asList(mockWi1, mockWi2));
        // Called on a processor built over the still-fetching mockWi1 and the carry-ready mockWi2.
        CheJobStepStateEnum jss = truckProcessor.processJobAtRailToCollect();
        // FETCH_UNDERWAY on the first job keeps the truck at the rail, and key 1000 from mockWi1
        // is again recorded on the truck.
        assertEquals(CheJobStepStateEnum.ATRAILTOCOLLECTCNTR, jss);
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

        // The replacement first job is ready to carry and stubs no from-position, just as mockWi11
        // in the vessel discharge test.
        WorkInstruction mockWi11 = createMock(WorkInstruction.class);
        expect(mockWi11.getWiMoveStage()).andStubReturn(WiMoveStageEnum.CARRY_READY);
        expect(mockWi11.getWiMoveKind()).andStubReturn(WiMoveKindEnum.RailDisch);
        expect(mockWi11.getWiPkey()).andStubReturn(1000L);
        replay(mockWi11);

        truckProcessor = new TestUnitHandlerTruckProcessor(truck, mockWi2, Arrays.asList(mockWi11, mockWi2));
        jss = truckProcessor.processJobAtRailToCollect();
        // A CARRY_READY first job sends the truck toward the row, as in the vessel discharge case.
        assertEquals(CheJobStepStateEnum.TOROWTODROPCNTR, jss);
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
	}

    /**
     * Vessel load jobs: the truck stays at the row while the first job is still being fetched there,
     * heads to the ship once it is ready to be carried, and heads to another row when the next job
     * is fetched from a different position.
     */
	public void testProcessJobStepAtRowToCollect() {
        // Vessel load jobs are fetched in the yard, so here the from-position is the row where the
        // truck collects.
        WorkInstruction mockWi1 = createMock(WorkInstruction.class);
        WorkInstruction mockWi2 = createMock(WorkInstruction.class);
        AbstractBin mockPosSection = createMock(AbstractBin.class);
        expect(mockPosSection.findAncestorBinAtLevel(3L)).andStubReturn(mockPosSection);
        LocPosition mockYardPos = createMock(LocPosition.class);
        expect(mockYardPos.isYardPosition()).andStubReturn(true);
        expect(mockYardPos.getPosBin()).andStubReturn(mockPosSection);
        expect(mockYardPos.getPosSlot()).andStubReturn("SLOT1");
        // mockWi1 is still being fetched and mockWi2 is ready to carry; both are VeslLoad jobs
        // from mockYardPos.
        expect(mockWi1.getWiMoveStage()).andStubReturn(WiMoveStageEnum.FETCH_UNDERWAY);
        expect(mockWi2.getWiMoveStage()).andStubReturn(WiMoveStageEnum.CARRY_READY);
        expect(mockWi1.getWiMoveKind()).andStubReturn(WiMoveKindEnum.VeslLoad);
        expect(mockWi2.getWiMoveKind()).andStubReturn(WiMoveKindEnum.VeslLoad);
        EasyMock.expect(mockWi1.getWiFromPosition()).andStubReturn(mockYardPos);
        EasyMock.expect(mockWi2.getWiFromPosition()).andStubReturn(mockYardPos);
        EasyMock.expect(mockWi1.getWiPkey()).andStubReturn(1000L);
        EasyMock.expect(mockWi2.getWiPkey()).andStubReturn(2000L);

        replay(mockWi1, mockWi2, mockYardPos, mockPosSection);

        Che truck = new Che();
        TestUnitHandlerTruckProcessor truckProcessor = new TestUnitHandlerTruckProcessor(truck, mockWi2, Arrays.asList(mockWi1, mockWi2));
        // The first job is still being fetched at the same row, so the truck is expected to wait
        // there.
        CheJobStepStateEnum jss = truckProcessor.processJobStepAtRowToCollect();
        assertEquals(CheJobStepStateEnum.ATROWTOCOLLECTCNTR, jss);
        // Key 1000 again identifies mockWi1 rather than the completed mockWi2 (key 2000).
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

        // A first job that is already CARRY_READY, with no from-position stubbed.
        WorkInstruction mockWi11 = createMock(WorkInstruction.class);
        expect(mockWi11.getWiMoveStage()).andStubReturn(WiMoveStageEnum.CARRY_READY);
        expect(mockWi11.getWiMoveKind()).andStubReturn(WiMoveKindEnum.VeslLoad);
        expect(mockWi11.getWiPkey()).andStubReturn(1000L);
        replay(mockWi11);

        truckProcessor = new TestUnitHandlerTruckProcessor(truck, mockWi2, Arrays.asList(mockWi11, mockWi2));
        jss = truckProcessor.processJobStepAtRowToCollect();
        // With the load ready to carry, the truck is expected to head to the ship to drop it.
        assertEquals(CheJobStepStateEnum.TOSHIPTODROPCNTR, jss);
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

        // mocki12 is still being fetched, but from a position whose level-3 ancestor is
        // mockPosSectionOther rather than mockPosSection, so it lies in a different bin from the
        // truck's current row.
        WorkInstruction mocki12 = createMock(WorkInstruction.class);
        AbstractBin mockPosSectionOther = createMock(AbstractBin.class);
        expect(mockPosSectionOther.findAncestorBinAtLevel(3L)).andStubReturn(mockPosSectionOther);
        LocPosition mockYardPosOther = createMock(LocPosition.class);
        expect(mockYardPosOther.isYardPosition()).andStubReturn(true);
        expect(mockYardPosOther.getPosBin()).andStubReturn(mockPosSectionOther);
        expect(mockYardPosOther.getPosSlot()).andStubReturn("SLOT2");

        expect(mocki12.getWiMoveStage()).andStubReturn(WiMoveStageEnum.FETCH_UNDERWAY);
        expect(mocki12.getWiMoveKind()).andStubReturn(WiMoveKindEnum.VeslLoad);
        expect(mocki12.getWiFromPosition()).andStubReturn(mockYardPosOther);
        expect(mocki12.getWiPkey()).andStubReturn(1000L);
        replay(mocki12, mockYardPosOther, mockPosSectionOther);

        // The completed step is still mockWi2, whose from-position is the original mockYardPos.
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, mockWi2, Arrays.asList(mocki12, mockWi2));
        jss = truckProcessor.processJobStepAtRowToCollect();
        // The expected answer is to drive to another row to collect. The truck still reads key
        // 1000, mockYardPos and SLOT1 rather than mocki12's SLOT2 position, so this step is not
        // expected to overwrite the truck's last position with the next job's from-position.
        assertEquals(CheJobStepStateEnum.TOROWTOCOLLECTCNTR, jss);
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
	}

    /**
     * Dropping vessel load jobs at the ship, including the QC move type, vessel bay and vessel visit
     * recorded on the point of work.
     */
	public void testProcessJobStepAtShipToDrop() {
        // A real PointOfWork is handed out by the work queue mock, so the test can read back
        // whatever the processor writes into it.
        PointOfWork pow = new PointOfWork();

        // Section named VESSEL_SECTION; the bay string expected below is this name with (L)
        // appended.
        AbstractBin mockSection = createMock(AbstractBin.class);
        expect(mockSection.getAbnName()).andStubReturn("VESSEL_SECTION");
        WorkQueue mockWq = createMock(WorkQueue.class);
        // The work queue reports a VESSEL location and supplies the point of work, its name, its
        // location id and the section of its first instruction.
        expect(mockWq.getWqPosLocType()).andStubReturn(LocTypeEnum.VESSEL);
        expect(mockWq.getWqName()).andStubReturn("WQ_LOAD");
        expect(mockWq.getWqPowViaWorkShift()).andStubReturn(pow);
        expect(mockWq.getWqPosLocId()).andStubReturn("VESSEL");
        expect(mockWq.getWqSectionFromFirstWi()).andStubReturn(mockSection);
        
        Che truck = new Che();

        AbstractBin mockPosSection = createMock(AbstractBin.class);
        expect(mockPosSection.findAncestorBinAtLevel(3L)).andStubReturn(mockPosSection);
        LocPosition mockYardPos = createMock(LocPosition.class);
        expect(mockYardPos.isYardPosition()).andStubReturn(true);
        expect(mockYardPos.getPosBin()).andStubReturn(mockPosSection);
        expect(mockYardPos.getPosSlot()).andStubReturn("SLOT1");
        // Nothing is stubbed on the visit mock. It is only compared by identity, after the
        // overridden getVesselVisit returns it for any location id.
        CarrierVisit mockVisit = createMock(CarrierVisit.class);

        replay(mockYardPos, mockPosSection, mockWq, mockSection, mockVisit);

        // TestWI gives real instructions with set keys. wi1 (key 1000, sequence 1) is still being
        // carried, while wi2 (key 2000, sequence 2), the completed step, has finished its carry.
        WorkInstruction wi1 = new TestWI(1000L);
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        wi1.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
        wi1.updateWiSequence(1L);
        wi1.updateWiPosition(mockYardPos);
        wi1.updateWiWorkQueue(mockWq);
        WorkInstruction wi2 = new TestWI(2000L);
        wi2.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi2.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi2.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
        wi2.updateWiSequence(2L);
        wi2.updateWiWorkQueue(mockWq);
        wi2.updateWiPosition(mockYardPos);

        // The constructor that takes a CarrierVisit pins the vessel visit lookup to mockVisit.
        TestUnitHandlerTruckProcessor truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi2, Arrays.asList(wi1, wi2), mockVisit);
        // On arrival at the ship the expected answer is NOJOBSTEP, and the truck's first-lift flag
        // is expected to be set.
        CheJobStepStateEnum jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TOSHIPTODROPCNTR);
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());

        // The point of work is reset to Other, an empty bay and no visit, so the assertions after
        // the next call can only pass if that call writes these fields.
        pow.setPointofworkQcLastMoveTypeEnum(WiMoveKindEnum.Other);
        pow.setPointofworkQcVesselBay("");
        pow.setPointofworkVesselVisit(null);

        // At the ship, with wi1 (key 1000) still being carried, the truck is expected to stay
        // there.
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATSHIPTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATSHIPTODROPCNTR, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

        // Clears the flag so that the next assertTrue proves a later call set it again.
        truck.setCheFirstLiftTookPlace(false);
        assertEquals(WiMoveKindEnum.VeslLoad, pow.getPointofworkQcLastMoveTypeEnum());
        // Expected bay string: the section name VESSEL_SECTION with (L) appended, for a VeslLoad
        // move.
        assertEquals("VESSEL_SECTION(L)", pow.getPointofworkQcVesselBay());
        // The visit written to the point of work is the same mockVisit object returned by
        // getVesselVisit.
        assertEquals(mockVisit, pow.getPointofworkVesselVisit());

        pow.setPointofworkQcLastMoveTypeEnum(WiMoveKindEnum.Other);
        pow.setPointofworkQcVesselBay("");
        pow.setPointofworkVesselVisit(null);

        // Both jobs have now completed their carry, with move stage and confirmed stage in
        // agreement.
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_COMPLETE);

        // A new processor is built over the same truck, instructions and visit.
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi2, Arrays.asList(wi1, wi2), mockVisit);
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TOSHIPTODROPCNTR);
        // Even with every carry complete, the arrival step still answers NOJOBSTEP.
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
        truck.setCheFirstLiftTookPlace(false);

        // The at-ship step still answers ATSHIPTODROPCNTR and refills the cleared point of work
        // fields.
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATSHIPTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATSHIPTODROPCNTR, jss);
        assertEquals(WiMoveKindEnum.VeslLoad, pow.getPointofworkQcLastMoveTypeEnum());
        assertEquals("VESSEL_SECTION(L)", pow.getPointofworkQcVesselBay());
        assertEquals(mockVisit, pow.getPointofworkVesselVisit());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
        assertTrue(truck.getCheFirstLiftTookPlace());

        pow.setPointofworkQcLastMoveTypeEnum(WiMoveKindEnum.Other);
        pow.setPointofworkQcVesselBay("");
        pow.setPointofworkVesselVisit(null);
        truck.setCheFirstLiftTookPlace(false);

        // The move stage now runs ahead of the confirmed stage: wi1 claims CARRY_COMPLETE, but
        // only CARRY_UNDERWAY is confirmed. The processor built above is reused.
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TOSHIPTODROPCNTR);
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        // The call is expected to set wi1's move stage back to the confirmed CARRY_UNDERWAY.
        assertEquals(WiMoveStageEnum.CARRY_UNDERWAY, wi1.getWiMoveStage());
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
        truck.setCheFirstLiftTookPlace(false);

        // After the move stage is set back, the at-ship step behaves as in the first case and
        // fills the point of work again.
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATSHIPTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATSHIPTODROPCNTR, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
        assertEquals(WiMoveKindEnum.VeslLoad, pow.getPointofworkQcLastMoveTypeEnum());
        assertEquals("VESSEL_SECTION(L)", pow.getPointofworkQcVesselBay());
        assertEquals(mockVisit, pow.getPointofworkVesselVisit());
        pow.setPointofworkQcLastMoveTypeEnum(WiMoveKindEnum.Other);
        pow.setPointofworkQcVesselBay("");
        pow.setPointofworkVesselVisit(null);
	}

    /**
     * Dropping rail load jobs at the rail.
     */
	public void testProcessJobStepAtRailToDrop() {
        // The work queue is located at a TRAIN and stubs only the location type, so any other
        // work-queue call, such as asking for a point of work, would fail after replay.
        WorkQueue wq = createMock(WorkQueue.class);
        expect(wq.getWqPosLocType()).andStubReturn(LocTypeEnum.TRAIN);
        Che truck = new Che();
        AbstractBin mockPosSection = createMock(AbstractBin.class);
        expect(mockPosSection.findAncestorBinAtLevel(3L)).andStubReturn(mockPosSection);
        LocPosition mockYardPos = createMock(LocPosition.class);
        expect(mockYardPos.isYardPosition()).andStubReturn(true);
        expect(mockYardPos.getPosBin()).andStubReturn(mockPosSection);
        expect(mockYardPos.getPosSlot()).andStubReturn("SLOT1");
        replay(mockYardPos, mockPosSection, wq);
        // Same two-job layout as the ship drop test with RailLoad moves: wi1 is still being
        // carried, and wi2, the completed step, has finished.
        WorkInstruction wi1 = new TestWI(1000L);
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        wi1.updateWiMoveKind(WiMoveKindEnum.RailLoad);
        wi1.updateWiSequence(1L);
        wi1.updateWiWorkQueue(wq);
        wi1.updateWiPosition(mockYardPos);

        WorkInstruction wi2 = new TestWI(2000L);
        wi2.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi2.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi2.updateWiMoveKind(WiMoveKindEnum.RailLoad);
        wi2.updateWiSequence(2L);
        wi2.updateWiWorkQueue(wq);
        wi2.updateWiPosition(mockYardPos);

        // The three-argument constructor leaves the vessel visit lookup returning null.
        TestUnitHandlerTruckProcessor truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi2, Arrays.asList(wi1, wi2));
        // Arriving at the rail is expected to answer NOJOBSTEP and set the first-lift flag.
        CheJobStepStateEnum jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TORAILTODROPCNTR);
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());

        // With wi1 still being carried, the truck is expected to stay at the rail, with key 1000
        // and SLOT1 recorded.
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATRAILTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATRAILTODROPCNTR, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

        truck.setCheFirstLiftTookPlace(false);

        // Both jobs have completed their carry before a new processor is built.
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi2, Arrays.asList(wi1, wi2));
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TORAILTODROPCNTR);
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
        truck.setCheFirstLiftTookPlace(false);

        // Both carries are complete and the at-rail step still answers ATRAILTODROPCNTR.
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATRAILTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATRAILTODROPCNTR, jss);

        // The stage mismatch is set after the at-rail call above, so it only affects the
        // TORAILTODROPCNTR call below.
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
        truck.setCheFirstLiftTookPlace(false);

        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TORAILTODROPCNTR);
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        // As in the ship drop test, wi1's move stage is expected to be set back to the confirmed
        // CARRY_UNDERWAY.
        assertEquals(WiMoveStageEnum.CARRY_UNDERWAY, wi1.getWiMoveStage());
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
        truck.setCheFirstLiftTookPlace(false);

        // With the move stage set back, the at-rail step keeps the truck at the rail.
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATRAILTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATRAILTODROPCNTR, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

	}

    /**
     * Dropping vessel discharge jobs in the yard, including jobs bound for different rows.
     */
	public void testProcessJobStepAtRowToDrop() {
        // The work queue is located in the YARD and stubs nothing else.
        WorkQueue wq = createMock(WorkQueue.class);
        expect(wq.getWqPosLocType()).andStubReturn(LocTypeEnum.YARD);

        Che truck = new Che();

        // Two yard positions whose level-3 ancestors are different bins: SLOT2 on
        // mockPosSectionOther and SLOT1 on mockPosSection.
        AbstractBin mockPosSectionOther = createMock(AbstractBin.class);
        expect(mockPosSectionOther.findAncestorBinAtLevel(3L)).andStubReturn(mockPosSectionOther);
        LocPosition mockYardPosOther = createMock(LocPosition.class);
        expect(mockYardPosOther.isYardPosition()).andStubReturn(true);
        expect(mockYardPosOther.getPosBin()).andStubReturn(mockPosSectionOther);
        expect(mockYardPosOther.getPosSlot()).andStubReturn("SLOT2");

        AbstractBin mockPosSection = createMock(AbstractBin.class);
        expect(mockPosSection.findAncestorBinAtLevel(3L)).andStubReturn(mockPosSection);
        LocPosition mockYardPos = createMock(LocPosition.class);
        expect(mockYardPos.isYardPosition()).andStubReturn(true);
        expect(mockYardPos.getPosBin()).andStubReturn(mockPosSection);
        expect(mockYardPos.getPosSlot()).andStubReturn("SLOT1");

        replay(mockYardPos, mockYardPosOther, mockPosSection, mockPosSectionOther, wq);

        // wi1, still being carried, is bound for the SLOT2 position, while wi2, the completed
        // step, went to SLOT1.
        WorkInstruction wi1 = new TestWI(1000L);
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        wi1.updateWiMoveKind(WiMoveKindEnum.VeslDisch);
        wi1.updateWiSequence(1L);
        wi1.updateWiWorkQueue(wq);
        wi1.updateWiPosition(mockYardPosOther);

        WorkInstruction wi2 = new TestWI(2000L);
        wi2.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi2.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi2.updateWiMoveKind(WiMoveKindEnum.VeslDisch);
        wi2.updateWiSequence(2L);
        wi2.updateWiWorkQueue(wq);
        wi2.updateWiPosition(mockYardPos);

        TestUnitHandlerTruckProcessor truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi2, Arrays.asList(wi1, wi2));
        // Arriving at the row answers NOJOBSTEP and sets the first-lift flag.
        CheJobStepStateEnum jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TOROWTODROPCNTR);
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());

        // At the row where wi2 was dropped, the remaining wi1 is bound for a different bin, so the
        // truck is expected to drive on to another row.
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATROWTODROPCNTR);
        assertEquals(CheJobStepStateEnum.TOROWTODROPCNTR, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());

        truck.setCheFirstLiftTookPlace(false);

        // Moving wi1 to wi2's position puts the remaining drop in the current row, so the truck is
        // expected to stay, with key 1000 and SLOT1 recorded.
        wi1.updateWiPosition(mockYardPos);
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATROWTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATROWTODROPCNTR, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

        truck.setCheFirstLiftTookPlace(false);

        // Both jobs have completed their carry before a new processor is built.
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi2, Arrays.asList(wi1, wi2));
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TOROWTODROPCNTR);
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        truck.setCheFirstLiftTookPlace(false);

        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATROWTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATROWTODROPCNTR, jss);

        // The stage mismatch is set after the at-row call above, so it only affects the
        // TOROWTODROPCNTR call below.
        wi1.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
        wi1.updateWiConfirmedMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());
        truck.setCheFirstLiftTookPlace(false);

        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.TOROWTODROPCNTR);
        assertEquals(CheJobStepStateEnum.NOJOBSTEP, jss);
        // The move stage is expected to be set back to the confirmed CARRY_UNDERWAY.
        assertEquals(WiMoveStageEnum.CARRY_UNDERWAY, wi1.getWiMoveStage());
        assertTrue(truck.getCheFirstLiftTookPlace());
        truck.setCheFirstLiftTookPlace(false);

        // With the move stage set back, the at-row step keeps the truck at the same row.
        jss = truckProcessor.processJobStepAtLocToDrop(CheJobStepStateEnum.ATROWTODROPCNTR);
        assertEquals(CheJobStepStateEnum.ATROWTODROPCNTR, jss);
        assertTrue(truck.getCheFirstLiftTookPlace());
        assertEquals(Long.valueOf(1000L), truck.getCheLastWorkInstructionReference());
        assertEquals(mockYardPos, truck.getCheLastKnownLocPos());
        assertEquals("SLOT1", truck.getCheLastPosition());

	}

	/**
	 * Verify correct Tpos truck job FSM operation.
	 */
	public void testTruckJobStepStateTransition() {

		// One truck carries its job-step state from one check to the next, so each processor below
		// starts from the state the previous check left on it.
		Che truck = new Che();

        // TOROWTOCOLLECTCNTR -> ATROWTOCOLLECTCNTR
		WorkInstruction wi1 = new TestWI(1000L);
		// Starting state for the first chain, set directly on the truck.
		truck.setCheJobStepStateEnum(CheJobStepStateEnum.TOROWTOCOLLECTCNTR);
        // The constructor taking a WorkInstruction makes getCheCurrentTruckJob return wi1 for
        // every call, whatever argument it gets.
        TestUnitHandlerTruckProcessor truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1);
        // No method is overridden here, so the move from a TO state to its AT state is expected to
        // happen without consulting any per-location method.
        truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATROWTOCOLLECTCNTR, truck.getCheJobStepStateEnum());

        // ATROWTOCOLLECTCNTR -> TOSHIPTODROPCNTR
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1) {
            // This override fixes the row-collect answer, so the state the truck ends up in shows
            // that the transition adopts what processJobStepAtRowToCollect returns.
            @Override
            CheJobStepStateEnum processJobStepAtRowToCollect() {
                return CheJobStepStateEnum.TOSHIPTODROPCNTR;
            }
        };
		truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.TOSHIPTODROPCNTR, truck.getCheJobStepStateEnum());

        // TOSHIPTODROPCNTR -> ATSHIPTODROPCNTR
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1);
        truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATSHIPTODROPCNTR, truck.getCheJobStepStateEnum());

        // ATSHIPTODROPCNTR -> NO CHANGE
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1) {
            // Returning the current AT state shows that a drop step answering with the same state
            // leaves the truck unchanged.
            @Override
            CheJobStepStateEnum processJobStepAtLocToDrop(@NotNull CheJobStepStateEnum inCompletedJobStep) {
                return CheJobStepStateEnum.ATSHIPTODROPCNTR;
            }
        };
		truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATSHIPTODROPCNTR, truck.getCheJobStepStateEnum());

        // ATROWTOCOLLECTCNTR -> TORAILTODROPCNTR
        truck.setCheJobStepStateEnum(CheJobStepStateEnum.ATROWTOCOLLECTCNTR);
        // Same override pattern as the ship branch, now answering with the rail drop state.
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1) {
            @Override
            CheJobStepStateEnum processJobStepAtRowToCollect() {
                return CheJobStepStateEnum.TORAILTODROPCNTR;
            }
        };
		truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.TORAILTODROPCNTR, truck.getCheJobStepStateEnum());

        // TORAILTODROPCNTR -> ATRAILTODROPCNTR
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1);
        truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATRAILTODROPCNTR, truck.getCheJobStepStateEnum());

        // ATRAILTODROPCNTR -> NO CHANGE
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1) {
            @Override
            CheJobStepStateEnum processJobStepAtLocToDrop(@NotNull CheJobStepStateEnum inCompletedJobStep) {
                return CheJobStepStateEnum.ATRAILTODROPCNTR;
            }
        };
		truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATRAILTODROPCNTR, truck.getCheJobStepStateEnum());

        // TOSHIPTOCOLLECTCNTR -> ATSHIPTOCOLLECTCNTR
        truck.setCheJobStepStateEnum(CheJobStepStateEnum.TOSHIPTOCOLLECTCNTR);
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1);
        truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR, truck.getCheJobStepStateEnum());

        // ATSHIPTOCOLLECTCNTR -> TOROWTODROPCNTR
        truck.setCheJobStepStateEnum(CheJobStepStateEnum.ATSHIPTOCOLLECTCNTR);
        // The ship-collect answer is fixed to the row drop state.
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1) {
            @Override
            CheJobStepStateEnum processJobStepAtShipToCollect() {
                return CheJobStepStateEnum.TOROWTODROPCNTR;
            }
        };
		truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.TOROWTODROPCNTR, truck.getCheJobStepStateEnum());

        // TOROWTODROPCNTR -> ATROWTODROPCNTR
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1);
        truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATROWTODROPCNTR, truck.getCheJobStepStateEnum());

        // ATROWTODROPCNTR -> NO CHANGE
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1) {
            @Override
            CheJobStepStateEnum processJobStepAtLocToDrop(@NotNull CheJobStepStateEnum inCompletedJobStep) {
                return CheJobStepStateEnum.ATROWTODROPCNTR;
            }
        };
		truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATROWTODROPCNTR, truck.getCheJobStepStateEnum());

        // TORAILTOCOLLECTCNTR -> ATRAILTOCOLLECTCNTR
        truck.setCheJobStepStateEnum(CheJobStepStateEnum.TORAILTOCOLLECTCNTR);
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1);
        truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATRAILTOCOLLECTCNTR, truck.getCheJobStepStateEnum());

        // ATRAILTOCOLLECTCNTR -> TOROWTODROPCNTR
        truck.setCheJobStepStateEnum(CheJobStepStateEnum.ATRAILTOCOLLECTCNTR);
        // processJobAtRailToCollect is the per-location method consulted in ATRAILTOCOLLECTCNTR.
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1) {
            @Override
            CheJobStepStateEnum processJobAtRailToCollect() {
                return CheJobStepStateEnum.TOROWTODROPCNTR;
            }
        };
		truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.TOROWTODROPCNTR, truck.getCheJobStepStateEnum());

        // TOROWTODROPCNTR -> ATROWTODROPCNTR
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1);
        truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATROWTODROPCNTR, truck.getCheJobStepStateEnum());

        // ATROWTODROPCNTR -> NO CHANGE
        truckProcessor = new TestUnitHandlerTruckProcessor(truck, wi1, Collections.singletonList(wi1), wi1) {
            @Override
            CheJobStepStateEnum processJobStepAtLocToDrop(@NotNull CheJobStepStateEnum inCompletedJobStep) {
                return CheJobStepStateEnum.ATROWTODROPCNTR;
            }
        };
		truckProcessor.doTruckJobStepStateTransition();
		assertEquals(CheJobStepStateEnum.ATROWTODROPCNTR, truck.getCheJobStepStateEnum());
	}

    /**
	 * A UnitHandlerTruckProcessor that allows the vessel visit and the current truck job to be stubbed.
	 */
	private static class TestUnitHandlerTruckProcessor extends UnitHandlerTruckProcessor {

        // Set the visit for when it is being mocked
        private final CarrierVisit _visit;

        // Set the work instruction for when it is being mocked
        private final WorkInstruction _currentWi;

		/**
		 * Nothing is pinned: getVesselVisit returns null, and getCheCurrentTruckJob falls through
		 * to the base lookup.
		 */
		TestUnitHandlerTruckProcessor(@NotNull Che inTruck, @Nullable WorkInstruction inCompletedJobStepWi, @NotNull List<WorkInstruction> inDispatchredJobs) {
			super(inTruck, inCompletedJobStepWi, inDispatchredJobs);
            _visit = null;
            _currentWi = null;
        }

        /**
         * Pins the current truck job to inCurrentJob, while the vessel visit stays null. A null
         * inCurrentJob behaves like the three-argument constructor.
         */
        TestUnitHandlerTruckProcessor(@NotNull Che inTruck, @Nullable WorkInstruction inCompletedJobStepWi, @NotNull List<WorkInstruction> inDispatchredJobs, WorkInstruction inCurrentJob) {
            super(inTruck, inCompletedJobStepWi, inDispatchredJobs);
            _visit = null;
            _currentWi = inCurrentJob;
        }

        /**
         * Pins the vessel visit and leaves the current-job lookup to the base class.
         */
        TestUnitHandlerTruckProcessor(@NotNull Che inTruck, @Nullable WorkInstruction inCompletedJobStepWi, @NotNull List<WorkInstruction> inDispatchredJobs, @NotNull CarrierVisit inVisit) {
			super(inTruck, inCompletedJobStepWi, inDispatchredJobs);
			_visit = inVisit;
            _currentWi = null;
		}

		/**
		 * Ignores the location id and returns the pinned visit, which is null unless the
		 * CarrierVisit constructor was used.
		 */
		@Override
		protected CarrierVisit getVesselVisit(String inWqLocId) {
			return _visit;
		}

        /**
         * A package-private override is possible because this test shares the processor's package,
         * and the same holds for the anonymous overrides in the transition test.
         */
        @Override
        WorkInstruction getCheCurrentTruckJob(@Nullable WorkInstruction inConsiderThisJobToo) {
            // A pinned job takes precedence over inConsiderThisJobToo. Otherwise the base lookup
            // runs with that argument unchanged.
            if(_currentWi!=null) {
                return _currentWi;
            }
            return super.getCheCurrentTruckJob(inConsiderThisJobToo);
        }
    }


    // Work instruction whose primary key can be set by the test
    private static class TestWI extends WorkInstruction {
        /**
         * Builds a real WorkInstruction with a chosen key; the tests compare
         * getCheLastWorkInstructionReference against these keys.
         */
        TestWI(long inPkey) {
            setWiPkey(inPkey);
        }
        /**
         * Declaring the setter final keeps any further subclass from overriding the method this
         * constructor calls, so construction reaches the base setter.
         */
        @Override
        protected final void setWiPkey(Long inPkey) {
            super.setWiPkey(inPkey);
        }
    }

}
