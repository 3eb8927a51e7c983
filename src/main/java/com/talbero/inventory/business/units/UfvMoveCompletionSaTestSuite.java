/*
 * Tests that completing a visit's moves at a position depends on the work instruction's flag for
 * letting N4 complete the move. Two incoming road units share one truck visit, one work queue and
 * one planned yard position, and their instructions differ only in that flag. Three sessions run
 * in order: purge earlier data, create the units and instructions, then rehydrate them from gkeys
 * stored in arrays and call doAnyMoveCompletions. With the flag false the instruction stays
 * PLANNED and XPS manual posting stays off; with it true the instruction becomes COMPLETE and
 * manual posting is switched on.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.xpsmessage.XpsContextHelper;

public class UfvMoveCompletionSaTestSuite extends AbstractInventoryTestCase{

	public UfvMoveCompletionSaTestSuite(String inString) {
		super(inString);
	}
	
	@SuppressWarnings("unchecked")
	public void testisMoveCompletion() {
		// create the equipment
		final String ctrId1 = "NAVU0000010";
		final String ctrId2 = "NAVU0000020";
		final String trkId = "DOCTRK";
		
		// Fixed container ids are reused between runs, so units, all work instructions and truck
		// visits from earlier runs are purged first to keep findOrCreate from returning old state.
		sessionForYard1111().invokeRunnable(
			() -> {
				// purge the container
				InventoryTestUtils.purgeUnitsByEqId(ctrId1);
				InventoryTestUtils.purgeUnitsByEqId(ctrId2);
				InventoryTestUtils.purgeAllWorkInstructions();
			
				// purge truck visit
				purgeAllVisits(getCpx11(), trkId);
			});
		
		
		// Gkeys are passed between the lambdas through arrays, because each session runs in its
		// own transaction and the entities are rehydrated by key in the final one.
		final Long[] ufvGkeys = new Long[2];
		final Long[] wiGkeys = new Long[2];

		sessionForYard1111().invokeRunnable(
			() -> {
				Yard yard1 = getYrd1111();
				Facility facility = yard1.getYrdFacility();
	
				CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
	
				Container ctr1 = findOrCreateTestCtr(ctrId1, "4200");
	
				Container ctr2 = findOrCreateTestCtr(ctrId2, "4200");
				
				try
				{
					UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
	
					Yard yrd1111 = getYrd1111();
					AbstractBin yrd1111Model = yrd1111.getYrdBinModel();
					assertNotNull(yrd1111Model);
					
					
					// Create Ufv (u1) which is incoming
					UnitFacilityVisit ufv1 = unitManager.findOrCreateIncomingRoadUnit(facility, truckVisit, ctr1);
					ufvGkeys[0] = ufv1.getUfvGkey();
					assertNotNull(ufv1);
	
					// Verify a unit was created for the container
					Unit unit = ufv1.getUfvUnit();
					assertNotNull(unit);
	
					UnitYardVisit uyv = ufv1.getUyvForYard(yard1);
	
					// Create a work queue that will be used by work instructions
					String wqId = ArgoTestUtil.getUniqueId("WQ", 5);
					WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(wqId, WqTypeEnum.YARD);
					assertNotNull(wq);
	
					// Set up a work instruction in the N4 module
					WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
					wi1.updateWiMoveNumber(1.0);
					wi1.updateWiMoveStage(WiMoveStageEnum.PLANNED);
					LocPosition wiPos = LocPosition.createYardPosition(yrd1111, yrd1111Model, "W", EquipBasicLengthEnum.BASIC40, 1L);
					wi1.updateWiPosition(wiPos);
					// The first instruction must not be completed by N4, so the completion call
					// below should leave it PLANNED.
					wi1.updateWiIsN4ToCompleteMove(false);
					wiGkeys[0] = wi1.getWiGkey();
					
					// Create Ufv (u2) which is incoming
					UnitFacilityVisit ufv2 = unitManager.findOrCreateIncomingRoadUnit(facility, truckVisit, ctr2);
					ufvGkeys[1] = ufv2.getUfvGkey();
					assertNotNull(ufv2);
	
					// Verify a unit was created for the container
					unit = ufv2.getUfvUnit();
					assertNotNull(unit);
	
					uyv = ufv2.getUyvForYard(yard1);
	
					// Set up a work instruction in the N4 module
					WorkInstruction wi2 = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
					wi2.updateWiMoveNumber(1.0);
					wi2.updateWiMoveStage(WiMoveStageEnum.PLANNED);
					wi2.updateWiPosition(wiPos);
					// Only this flag differs from the first instruction, so any difference in
					// outcome is caused by it.
					wi2.updateWiIsN4ToCompleteMove(true);
					wiGkeys[1] = wi2.getWiGkey();
				}
				catch (BizViolation bv) {
					failOnException("", bv);
				}
			});
		
		sessionForYard1111().invokeRunnable(
			() -> {
				// The manual-posting flag is cleared first, so the later assertions show what each
				// doAnyMoveCompletions call did to it.
				ContextHelper.setTransForXPSManualPosting(Boolean.FALSE);
				Yard yard = getYrd1111();
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkeys[1]);
				
				assertNotNull(ufv1);
				assertNotNull(ufv2);
				
				UnitYardVisit uyv1 = ufv1.getUyvForYard(yard);
				UnitYardVisit uyv2 = ufv2.getUyvForYard(yard);
				
				assertNotNull(uyv1);
				assertNotNull(uyv2);
				WorkInstruction wi1 = WorkInstruction.hydrate(wiGkeys[0]);
				assertNotNull(wi1);
				LocPosition wiPos = wi1.getWiToPosition();
				LocPosition fromPos = wi1.getWiFromPosition();
				
				assertNotNull(wiPos);
				// The call is given the instruction's own to-position, so a move completion can
				// only be skipped because of the flag.
				ufv1.doAnyMoveCompletions(wiPos);
				assertFalse(XpsContextHelper.isTransForXPSManualPosting());
				
				assertEquals(WiMoveStageEnum.PLANNED, wi1.getWiMoveStage());
				assertEquals(wiPos, wi1.getWiToPosition());	
				
				WorkInstruction wi2 = WorkInstruction.hydrate(wiGkeys[1]);
				assertNotNull(wi2);
				wiPos = wi2.getWiToPosition();
				
				assertNotNull(wiPos);
				ufv2.doAnyMoveCompletions(wiPos);
				// The flag is now true after the second call, while the first call left it false.
				assertTrue(XpsContextHelper.isTransForXPSManualPosting());
				
				assertEquals(WiMoveStageEnum.COMPLETE, wi2.getWiMoveStage());
				assertEquals(wiPos, wi2.getWiToPosition());
				
			}).throwIfError();
	}

}
