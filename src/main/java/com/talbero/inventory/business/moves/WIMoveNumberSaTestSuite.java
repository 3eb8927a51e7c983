/*
 * Tests how WorkInstruction assigns and calculates move numbers, the double values that place a
 * unit yard visit's work instructions in a chain. setUp builds a shared unit, its yard visit and a
 * yard work queue in yard 1111. Each test opens sessions, creates work instructions with
 * InventoryTestUtils or WorkInstruction factory methods, and then asserts exact move numbers and
 * move kinds with zero tolerance. Tests that need their own units purge them first and pass yard
 * visits between sessions by gkey, reloading them with hydrate.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.xpscache.XpsDbManagerId;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WIMoveNumberSaTestSuite extends BaseArgoTestCase {

	/**
	 * Passes the test name straight to the base test case.
	 */
	public WIMoveNumberSaTestSuite(String inName) {
		super(inName);
	}


	/**
	 * The fields are cleared before resetTestData, so if it fails part way they are null rather
	 * than holding entities from an earlier run.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
		_ufv1 = null;
		_uyv1 = null;
		_wq = null;
		resetTestData();

		// Che has to be registered with XpsDbManagerId before Che entities are used in this test.
		XpsDbManagerId.registerEntity(Che.class, 11);

		// Sets WorkInstruction's log4j logger to DEBUG so anything it logs at debug level shows in
		// the test output.
		Logger.getLogger(WorkInstruction.class).setLevel(Level.DEBUG);
	}

	/**
	 * Purges any unit with the shared equipment id, so makeUfv builds a new one instead of finding
	 * one left by an earlier run. It then creates the unit in S40_YARD, takes its yard visit for
	 * yard 1111, and finds or creates the TEST yard queue. The session is closed at the end, so
	 * tests work with entities loaded in a session that has ended.
	 */
	public void resetTestData() throws Exception {
		startHibernateAtYard1111();
		//Create a container by EQ id
		InventoryTestUtils.purgeUnitsByEqId(UNIT_ID_1);
		_ufv1 = InventoryTestUtils.makeUfv(UNIT_ID_1, UfvTransitStateEnum.S40_YARD);
		assertNotNull(_ufv1);
		// This yard visit anchors every work instruction created in testMoveNumberCalcsForRehandle
		// and testMoveNumberCalcs.
		_uyv1 = _ufv1.getUyvForYard(getYrd1111());
		assertNotNull(_uyv1);

		_wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		assertNotNull(_wq);
		endHibernate();
	}

	/**
	 * Passing true to the calculate methods gives different numbers from testMoveNumberCalcs. A
	 * lone move at 1 expects 1.5 after it and 0.25 before it, where the plain calls give 2 and
	 * 0.5.
	 */
	public void testMoveNumberCalcsForRehandle() {
		startHibernateAtYard1111();
		// The first work instruction on the visit gets the default move number 1, and later
		// asserts measure against it.
		WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		endHibernate();
		Double origMoveNumber = wi1.getWiMoveNumber();
		assertEquals("Unexpected default Move Number for single WI.", 1D, origMoveNumber, 0.0);
		Double nextMoveNumber = wi1.calculateNewWiMoveNumberNext(true);
		assertEquals("Wrong next Move Number calculated for WI insert after single existing move.", 1.5, nextMoveNumber, 0.0);
		Double prevMoveNumber = wi1.calculateNewWiMoveNumberPrev(true);
		assertEquals("Wrong previous Move Number calculated for WI insert before single existing move.", 0.25, prevMoveNumber, 0.0);
		startHibernateAtYard1111();
		// Creating two more work instructions with the computed numbers builds the chain 0.25, 1,
		// 1.5 on the same visit. null is passed for the argument that comes before the move
		// number.
		WorkInstruction wiPrev = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED,
		                                                                  null, prevMoveNumber);
		WorkInstruction wiNext = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED,
		                                                                  null, nextMoveNumber);
		endHibernate();
		// At the start of the chain 0.0625 is expected, which equals 0.25 / 4. After 0.25, 0.4375
		// is expected, which equals 0.25 + (1 - 0.25) / 4.
		prevMoveNumber = wiPrev.calculateNewWiMoveNumberPrev(true);
		assertEquals("Wrong previous Move Number calculated for WI insert at beginning of chain.", 0.0625, prevMoveNumber, 0.0);
		nextMoveNumber = wiPrev.calculateNewWiMoveNumberNext(true);
		assertEquals("Wrong next Move Number calculated for WI insert after first move in chain.", 0.4375, nextMoveNumber, 0.0);
		// Asking for the slot before 1 expects the same 0.4375 as asking for the slot after 0.25,
		// because both describe the same gap.
		prevMoveNumber = wi1.calculateNewWiMoveNumberPrev(true);
		assertEquals("Wrong previous Move Number calculated for WI insert between moves in chain.", 0.4375, prevMoveNumber, 0.0);
		// After 1 and before 1.5, 1.125 is expected, which equals 1 + (1.5 - 1) / 4. It is
		// expected again when asked from wiNext.
		nextMoveNumber = wi1.calculateNewWiMoveNumberNext(true);
		assertEquals("Wrong next Move Number calculated for WI insert between moves in chain.", 1.125, nextMoveNumber, 0.0);
		prevMoveNumber = wiNext.calculateNewWiMoveNumberPrev(true);
		assertEquals("Wrong previous Move Number calculated for WI insert before last in chain.", 1.125, prevMoveNumber, 0.0);
		// At the end of the chain, after 1.5, 1.75 is expected.
		nextMoveNumber = wiNext.calculateNewWiMoveNumberNext(true);
		assertEquals("Wrong next Move Number calculated for WI insert at end of chain.", 1.75, nextMoveNumber, 0.0);
	}

	/**
	 * Four fresh units each get a single work instruction at move number 1, in stage PUT_COMPLETE,
	 * CARRY_COMPLETE, CARRY_UNDERWAY or COMPLETE. A rehandle inserted NEXT to it is expected to
	 * get 1.5. Everything runs in one session.
	 */
	public void testMoveNumberCalcsForRehandleWithCompletedWis() throws BizViolation {
		startHibernateAtYard1111();
		// Purging the four equipment ids first lets makeUfv create them fresh.
		InventoryTestUtils.purgeUnitsByEqId("REVT1000010");
		InventoryTestUtils.purgeUnitsByEqId("REVT2000020");
		InventoryTestUtils.purgeUnitsByEqId("REVT3000030");
		InventoryTestUtils.purgeUnitsByEqId("REVT4000040");
		endHibernate();

		startHibernateAtYard1111();
		// mainWi is only checked for the default move number 1 on the shared visit.
		WorkInstruction mainWi = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		Double origMoveNumber = mainWi.getWiMoveNumber();
		assertEquals("Unexpected default Move Number for single WI.", 1D, origMoveNumber, 0.0);

		UnitFacilityVisit revzUfv1 = InventoryTestUtils.makeUfv("REVT1000010", UfvTransitStateEnum.S40_YARD);
		assertNotNull(revzUfv1);
		UnitYardVisit revUyv1 = revzUfv1.getUyvForYard(getYrd1111());
		assertNotNull(revUyv1);

		UnitFacilityVisit revzUfv2 = InventoryTestUtils.makeUfv("REVT2000020", UfvTransitStateEnum.S40_YARD);
		assertNotNull(revzUfv2);
		UnitYardVisit revUyv2 = revzUfv2.getUyvForYard(getYrd1111());
		assertNotNull(revUyv2);

		UnitFacilityVisit revzUfv3 = InventoryTestUtils.makeUfv("REVT3000030", UfvTransitStateEnum.S40_YARD);
		assertNotNull(revzUfv3);
		UnitYardVisit revUyv3 = revzUfv3.getUyvForYard(getYrd1111());
		assertNotNull(revUyv3);

		UnitFacilityVisit revzUfv4 = InventoryTestUtils.makeUfv("REVT4000040", UfvTransitStateEnum.S40_YARD);
		assertNotNull(revzUfv4);
		UnitYardVisit revUyv4 = revzUfv4.getUyvForYard(getYrd1111());
		assertNotNull(revUyv4);

		// Each block follows the same pattern. It creates a work instruction in one stage and
		// wraps it in MoveNumberParams with NEXT. It then calls createWorkInstruction for the same
		// visit with the queue's next sequence number, that work instruction's to-position and its
		// gkey.
		WorkInstruction putCompleteWi = InventoryTestUtils.createWorkInstruction(revUyv1, _wq, WiMoveKindEnum.YardMove,
		                                                                         WiMoveStageEnum.PUT_COMPLETE);
		assertEquals("Unexpected default Move Number for single WI.", 1D, putCompleteWi.getWiMoveNumber(), 0.0);
		WorkInstruction.MoveNumberParams wiMoveNumberParams = new WorkInstruction.MoveNumberParams(
				WorkInstruction.WiChainInsertionPoint.NEXT, putCompleteWi);
		WorkInstruction rehandleWi = WorkInstruction.createWorkInstruction(revUyv1, wiMoveNumberParams, _wq,
		                                                                   _wq.getNextSequenceNbrForNewWi(),
		                                                                   putCompleteWi.getWiToPosition(), null,
		                                                                   putCompleteWi.getWiGkey());

		// The source work instruction is a YardMove, but the rehandle built from it is expected to
		// be YardShift.
		assertEquals("A rehandle was not created with a move kind 'Yard Shift'", WiMoveKindEnum.YardShift, rehandleWi.getWiMoveKind());
		assertEquals("Unexpected default Move Number for single WI.", 1.5, rehandleWi.getWiMoveNumber(), 0.0);

		// For the CARRY_COMPLETE case only the move number of the rehandle is asserted, not its
		// kind.
		WorkInstruction carryCompleteWi = InventoryTestUtils.createWorkInstruction(revUyv2, _wq, WiMoveKindEnum.YardMove,
		                                                                           WiMoveStageEnum.CARRY_COMPLETE);
		assertEquals("Unexpected default Move Number for single WI.", 1D, carryCompleteWi.getWiMoveNumber(), 0.0);
		wiMoveNumberParams = new WorkInstruction.MoveNumberParams(WorkInstruction.WiChainInsertionPoint.NEXT,
		                                                          carryCompleteWi);
		rehandleWi = WorkInstruction.createWorkInstruction(revUyv2, wiMoveNumberParams, _wq,
		                                                           _wq.getNextSequenceNbrForNewWi(),
		                                                           carryCompleteWi.getWiToPosition(),
		                                                           null, carryCompleteWi.getWiGkey());
		assertEquals("Unexpected default Move Number for single WI.", 1.5, rehandleWi.getWiMoveNumber(), 0.0);

		WorkInstruction carryUnderwayWi = InventoryTestUtils.createWorkInstruction(revUyv3, _wq, WiMoveKindEnum.YardMove,
		                                                                           WiMoveStageEnum.CARRY_UNDERWAY);
		assertEquals("Unexpected default Move Number for single WI.", 1D, carryUnderwayWi.getWiMoveNumber(), 0.0);
		//Assigning a CHE with type ASC.
		Che ascChe = Che.findOrCreateChe("ASC001", ContextHelper.getThreadYard(), true);
		// The CHE is given kind ASC and saved before its id is set on the carry-underway work
		// instruction. That instruction is saved before the rehandle is built, so both changes are
		// in the session first. The Che registration in setUp has to happen before this point.
		ascChe.updateCheKindEnum(CheKindEnum.ASC);
		HibernateApi.getInstance().save(ascChe);
		carryUnderwayWi.setCheFromCheId(ascChe.getCheId());
		_hibernateApi.save(carryUnderwayWi);

		wiMoveNumberParams = new WorkInstruction.MoveNumberParams(WorkInstruction.WiChainInsertionPoint.NEXT,
		                                                          carryUnderwayWi);
		rehandleWi = WorkInstruction.createWorkInstruction(revUyv3, wiMoveNumberParams, _wq,
		                                                   _wq.getNextSequenceNbrForNewWi(),
		                                                   carryUnderwayWi.getWiToPosition(), null,
		                                                   carryUnderwayWi.getWiGkey());

		assertEquals("A rehandle was not created with a move kind 'Yard Shift'", WiMoveKindEnum.YardShift, rehandleWi.getWiMoveKind());
		assertEquals("Unexpected default Move Number for single WI.", 1.5, rehandleWi.getWiMoveNumber(), 0.0);

		// The COMPLETE case expects the same YardShift kind and 1.5 as the earlier stages.
		WorkInstruction completeWi = InventoryTestUtils.createWorkInstruction(revUyv4, _wq, WiMoveKindEnum.YardMove,
		                                                                      WiMoveStageEnum.COMPLETE);
		assertEquals("Unexpected default Move Number for single WI.", 1D, completeWi.getWiMoveNumber(), 0.0);

		wiMoveNumberParams = new WorkInstruction.MoveNumberParams(WorkInstruction.WiChainInsertionPoint.NEXT,
		                                                          completeWi);
		rehandleWi = WorkInstruction.createWorkInstruction(revUyv4, wiMoveNumberParams, _wq,
		                                                   _wq.getNextSequenceNbrForNewWi(),
		                                                   completeWi.getWiToPosition(), null,
		                                                   completeWi.getWiGkey());

		assertEquals("A rehandle was not created with a move kind 'Yard Shift'", WiMoveKindEnum.YardShift, rehandleWi.getWiMoveKind());
		assertEquals("Unexpected default Move Number for single WI.", 1.5, rehandleWi.getWiMoveNumber(), 0.0);

		// Closes the single session that every block above used.
		endHibernate();
	}

	/**
	 * @throws BizViolation
	 */
	public void testMoveNumberCalcsForRehandleWithNoOtherWis() throws BizViolation {
		// Each lambda runs in its own session for yard 1111. The yard visit gkey goes through the
		// _uyv1Gkey field because a lambda cannot assign a local variable of the enclosing method.
		final String unit1 = "REVT1000020";
		final String unit2 = "REVT2000030";
		sessionForYard1111().invokeRunnable(() -> {
			InventoryTestUtils.purgeUnitsByEqId(unit1);
			InventoryTestUtils.purgeUnitsByEqId(unit2);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit revzUfv1 = InventoryTestUtils.makeUfv(unit1, UfvTransitStateEnum.S40_YARD);
			assertNotNull(revzUfv1);
			_uyv1Gkey = revzUfv1.getUyvForYard(getYrd1111()).getUyvGkey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(unit2, UfvTransitStateEnum.S40_YARD);
			assertNotNull(ufv2);
			UnitYardVisit uyv2 = ufv2.getUyvForYard(getYrd1111());
			// A planned yard move on the second unit. Its gkey is passed when the rehandle for the
			// first unit is created.
			WorkInstruction mainWi = InventoryTestUtils.createWorkInstruction(uyv2, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
			// Create a rehandle for REVT1000020
			UnitYardVisit uyv = UnitYardVisit.hydrate(_uyv1Gkey);
			// The target is yard position "Y" in the visit's own yard, sized by the unit's basic
			// length.
			LocPosition position = LocPosition.createYardPosition(uyv.getUyvYard(), "Y", null,
					uyv.getUyvUfv().getBasicLength(), false);
			WorkInstruction rehandleWi = WorkInstruction.findOrCreateWorkInstructionToPosition(uyv, position, _wq, mainWi.getWiGkey());
			assertEquals("A rehandle was not created with a move kind 'Yard Shift'", WiMoveKindEnum.YardShift, rehandleWi.getWiMoveKind());
			// The first unit has no other work instructions, yet 0.5 is expected instead of the
			// default 1 that createWorkInstruction gives a lone move.
			assertEquals("Unexpected default Move Number for planned rehandle WI.", 0.5, rehandleWi.getWiMoveNumber(), 0.0);
		}).throwIfError();
	}

	/**
	 * @throws BizViolation
	 */
	public void testMoveNumberCalcsForRehandleWithOneCompletedAndOnePlannedWi() throws BizViolation {
		// This version uses explicit start and end calls in try/finally instead of lambdas.
		// Results are copied into locals inside each session, and every session is closed even if
		// creation throws. The asserts run only after endHibernate.
		final String unit1 = "REVT1000020";
		final String unit2 = "REVT2000030";
		startHibernateAtYard1111();
		try {
			InventoryTestUtils.purgeUnitsByEqId(unit1);
			InventoryTestUtils.purgeUnitsByEqId(unit2);
		} finally {
			endHibernate();
		}

		// Completed WI
		Double plannedWiMoveNumber = null;
		Double completedWiMoveNumber = null;
		Long uyvGkey = null;

		startHibernateAtYard1111();
		try {
			UnitFacilityVisit revzUfv1 = InventoryTestUtils.makeUfv(unit1, UfvTransitStateEnum.S40_YARD);
			assertNotNull(revzUfv1);
			UnitYardVisit revUyv1 = revzUfv1.getUyvForYard(getYrd1111());
			uyvGkey = revUyv1.getUyvGkey();
			// The planned vessel load gets the default 1. The flush writes pending changes before
			// the value is read back.
			WorkInstruction plannedWi = InventoryTestUtils.createWorkInstruction(revUyv1, _wq, WiMoveKindEnum.VeslLoad,
					WiMoveStageEnum.PLANNED);
			HibernateApi.getInstance().flush();
			plannedWiMoveNumber = plannedWi.getWiMoveNumber();

			WorkInstruction putCompleteWi = InventoryTestUtils.createWorkInstruction(revUyv1, _wq, WiMoveKindEnum.YardMove,
					WiMoveStageEnum.PUT_COMPLETE);
			// Moving the completed yard move to 0.5 places it before the planned load at 1 in the
			// same visit's chain.
			putCompleteWi.updateWiMoveNumber(0.5D);
			HibernateApi.getInstance().flush();
			completedWiMoveNumber = putCompleteWi.getWiMoveNumber();
		} finally {
			endHibernate();
		}

		assertNotNull("The uyv gkey is null", uyvGkey);
		assertEquals("Unexpected default Move Number for planned load WI.", 1D, plannedWiMoveNumber, 0.0);
		assertEquals("Unexpected default Move Number for completed yard WI.", 0.5D, completedWiMoveNumber, 0.0);

		// Create rehandle WI
		Double rehandleMoveNumber = null;
		WiMoveKindEnum rehandleMoveKind = null;
		startHibernateAtYard1111();
		try {
			UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(unit2, UfvTransitStateEnum.S40_YARD);
			assertNotNull(ufv2);
			UnitYardVisit uyv2 = ufv2.getUyvForYard(getYrd1111());
			WorkInstruction mainWi = InventoryTestUtils.createWorkInstruction(uyv2, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
			// Create a rehandle for REVT1000020
			UnitYardVisit uyv = UnitYardVisit.hydrate(uyvGkey);
			LocPosition position = LocPosition.createYardPosition(uyv.getUyvYard(), "Y", null,
					uyv.getUyvUfv().getBasicLength(), false);
			WorkInstruction rehandleWi = WorkInstruction.findOrCreateWorkInstructionToPosition(uyv, position, _wq, mainWi.getWiGkey());
			rehandleMoveNumber = rehandleWi.getWiMoveNumber();
			rehandleMoveKind = rehandleWi.getWiMoveKind();
		} finally {
			endHibernate();
		}

		assertEquals("A rehandle was not created with a move kind 'Yard Shift'", WiMoveKindEnum.YardShift, rehandleMoveKind);
		// 0.625 is expected, which equals 0.5 + (1 - 0.5) / 4. That puts the rehandle between the
		// completed move at 0.5 and the planned load at 1, matching the quarter-gap values in
		// testMoveNumberCalcsForRehandle.
		assertEquals("Unexpected default Move Number for planned rehandle WI.", 0.625, rehandleMoveNumber, 0.0);
	}

	/**
	 * @throws BizViolation
	 */
	public void testMoveNumberCalcsForYardMoveWithNoOtherWis() throws BizViolation {
		// Uses the findOrCreateWorkInstructionToPosition overload with no other work instruction's
		// gkey, and unit2 is only purged. The new move is expected to be YardMove, not YardShift,
		// with 0.5 as its move number.
		final String unit1 = "REVT1000020";
		final String unit2 = "REVT2000030";
		sessionForYard1111().invokeRunnable(() -> {
			InventoryTestUtils.purgeUnitsByEqId(unit1);
			InventoryTestUtils.purgeUnitsByEqId(unit2);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit revzUfv1 = InventoryTestUtils.makeUfv(unit1, UfvTransitStateEnum.S40_YARD);
			assertNotNull(revzUfv1);
			UnitYardVisit revUyv1 = revzUfv1.getUyvForYard(getYrd1111());
			_uyv1Gkey = revUyv1.getUyvGkey();
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Create a yard move for REVT1000020
			UnitYardVisit uyv = UnitYardVisit.hydrate(_uyv1Gkey);
			LocPosition position = LocPosition.createYardPosition(uyv.getUyvYard(), "Y", null,
					uyv.getUyvUfv().getBasicLength(), false);
			// The arguments passed are the position, null, the queue, the queue's next sequence
			// number, null and true.
			WorkInstruction yardMoveWi = WorkInstruction.findOrCreateWorkInstructionToPosition(uyv, position, null, _wq,
					_wq.getNextSequenceNbrForNewWi(), null, true);
			assertEquals("A rehandle was not created with a move kind 'Yard Shift'", WiMoveKindEnum.YardMove,
					yardMoveWi.getWiMoveKind());
			assertEquals("Unexpected default Move Number for planned rehandle WI.", 0.5, yardMoveWi.getWiMoveNumber(), 0.0);
		}).throwIfError();
	}

	/**
	 * @throws BizViolation
	 */
	public void testMoveNumberCalcsForYardMoveWithOneCompletedWi() throws BizViolation {
		// The unit's only existing work instruction is a PUT_COMPLETE yard move at the default 1.
		// The new housekeeping move is expected after it, at 1.5.
		final String unit1 = "REVT1000020";
		final String unit2 = "REVT2000030";
		sessionForYard1111().invokeRunnable(() -> {
			InventoryTestUtils.purgeUnitsByEqId(unit1);
			InventoryTestUtils.purgeUnitsByEqId(unit2);
		}).throwIfError();

		// Completed WI
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit revzUfv1 = InventoryTestUtils.makeUfv(unit1, UfvTransitStateEnum.S40_YARD);
			assertNotNull(revzUfv1);
			UnitYardVisit revUyv1 = revzUfv1.getUyvForYard(getYrd1111());
			_uyv1Gkey = revUyv1.getUyvGkey();

			WorkInstruction putCompleteWi = InventoryTestUtils.createWorkInstruction(revUyv1, _wq,
					WiMoveKindEnum.YardMove,
					WiMoveStageEnum.PUT_COMPLETE);
			HibernateApi.getInstance().flush();
			// The flush writes the new work instruction before its move number is read, which must
			// be the default 1.
			assertEquals("Unexpected default Move Number for completed yard WI.", 1.0D, putCompleteWi.getWiMoveNumber(), 0.0);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Create a yard move for REVT1000020
			UnitYardVisit uyv = UnitYardVisit.hydrate(_uyv1Gkey);
			LocPosition position = LocPosition.createYardPosition(uyv.getUyvYard(), "Y", null,
					uyv.getUyvUfv().getBasicLength(), false);
			WorkInstruction yardMoveWi = WorkInstruction.findOrCreateWorkInstructionToPosition(uyv, position, null, _wq,
					_wq.getNextSequenceNbrForNewWi(), null, true);
			assertEquals("A housekeeping move was not created with a move kind 'Yard Move'", WiMoveKindEnum.YardMove,
					yardMoveWi.getWiMoveKind());
			assertEquals("Unexpected default Move Number for planned housekeeping WI.", 1.5, yardMoveWi.getWiMoveNumber(), 0.0);
		}).throwIfError();
	}

	/**
	 * @throws BizViolation
	 */
	public void testMoveNumberCalcsForYardMoveWithOneCompletedAndOnePlannedWi() throws BizViolation {
		// Same setup as testMoveNumberCalcsForRehandleWithOneCompletedAndOnePlannedWi: a planned
		// load at 1 and a completed yard move at 0.5. A plain yard move created through the
		// null/true overload is expected to get the same 0.625.
		final String unit1 = "REVT1000020";
		final String unit2 = "REVT2000030";

		sessionForYard1111().invokeRunnable(() -> {
			InventoryTestUtils.purgeUnitsByEqId(unit1);
			InventoryTestUtils.purgeUnitsByEqId(unit2);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Completed WI
			UnitFacilityVisit revzUfv1 = InventoryTestUtils.makeUfv(unit1, UfvTransitStateEnum.S40_YARD);
			assertNotNull(revzUfv1);
			UnitYardVisit revUyv1 = revzUfv1.getUyvForYard(getYrd1111());
			_uyv1Gkey = revUyv1.getUyvGkey();
			WorkInstruction plannedWi = InventoryTestUtils.createWorkInstruction(revUyv1, _wq, WiMoveKindEnum.VeslLoad,
					WiMoveStageEnum.PLANNED);
			HibernateApi.getInstance().flush();

			WorkInstruction putCompleteWi = InventoryTestUtils.createWorkInstruction(revUyv1, _wq, WiMoveKindEnum.YardMove,
					WiMoveStageEnum.PUT_COMPLETE);
			// Moving the completed work instruction to 0.5 puts it below the planned load, so the
			// new move has to fit between them.
			putCompleteWi.updateWiMoveNumber(0.5D);
			HibernateApi.getInstance().flush();

			assertEquals("Unexpected default Move Number for planned load WI.", 1D, plannedWi.getWiMoveNumber(), 0.0);
			assertEquals("Unexpected default Move Number for completed yard WI.", 0.5D, putCompleteWi.getWiMoveNumber(), 0.0);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(unit2, UfvTransitStateEnum.S40_YARD);
			assertNotNull(ufv2);
			UnitYardVisit uyv2 = ufv2.getUyvForYard(getYrd1111());
			InventoryTestUtils.createWorkInstruction(uyv2, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);

			// Create a yard move for REVT1000020
			UnitYardVisit uyv = UnitYardVisit.hydrate(_uyv1Gkey);
			LocPosition position = LocPosition.createYardPosition(uyv.getUyvYard(), "Y", null,
					uyv.getUyvUfv().getBasicLength(), false);

			WorkInstruction yardMoveWi = WorkInstruction.findOrCreateWorkInstructionToPosition(uyv, position, null, _wq,
					_wq.getNextSequenceNbrForNewWi(), null, true);
			assertEquals("A housekeeping move was not created with a move kind 'Yard Move'", WiMoveKindEnum.YardMove,
					yardMoveWi.getWiMoveKind());
			assertEquals("Unexpected default Move Number for planned housekeeping WI.", 0.625, yardMoveWi.getWiMoveNumber(), 0.0);
		}).throwIfError();
	}

	/**
	 * Without the true argument the expected values are midpoints, limited by whole numbers.
	 * Inserts stop at 0 on the low end and add 1 past the end of the chain.
	 */
	public void testMoveNumberCalcs() {
		startHibernateAtYard1111();
		WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		endHibernate();
		Double origMoveNumber = wi1.getWiMoveNumber();
		assertEquals("Unexpected default Move Number for single WI.", 1D, origMoveNumber, 0.0);
		// A lone move at 1 expects 2 after it and 0.5 before it.
		Double nextMoveNumber = wi1.calculateNewWiMoveNumberNext();
		assertEquals("Wrong next Move Number calculated for WI insert after single existing move.", 2D, nextMoveNumber, 0.0);
		Double prevMoveNumber = wi1.calculateNewWiMoveNumberPrev();
		assertEquals("Wrong previous Move Number calculated for WI insert before single existing move.", 0.5, prevMoveNumber, 0.0);
		startHibernateAtYard1111();
		WorkInstruction wiPrev = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED,
		                                                                  null, prevMoveNumber);
		WorkInstruction wiNext = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED,
		                                                                  null, nextMoveNumber);
		endHibernate();
		// In the chain 0.5, 1, 2 the expected values are 0.25 = 0.5 / 2 and 0.75 = (0.5 + 1) / 2.
		// Also expected are 1.5 = (1 + 2) / 2 and 3 = 2 + 1 at the end.
		prevMoveNumber = wiPrev.calculateNewWiMoveNumberPrev();
		assertEquals("Wrong previous Move Number calculated for WI insert at beginning of chain.", 0.25, prevMoveNumber, 0.0);
		nextMoveNumber = wiPrev.calculateNewWiMoveNumberNext();
		assertEquals("Wrong next Move Number calculated for WI insert after first move in chain.", 0.75, nextMoveNumber, 0.0);
		prevMoveNumber = wi1.calculateNewWiMoveNumberPrev();
		assertEquals("Wrong previous Move Number calculated for WI insert between moves in chain.", 0.75, prevMoveNumber, 0.0);
		nextMoveNumber = wi1.calculateNewWiMoveNumberNext();
		assertEquals("Wrong next Move Number calculated for WI insert between moves in chain.", 1.5, nextMoveNumber, 0.0);
		prevMoveNumber = wiNext.calculateNewWiMoveNumberPrev();
		assertEquals("Wrong previous Move Number calculated for WI insert before last in chain.", 1.5, prevMoveNumber, 0.0);
		nextMoveNumber = wiNext.calculateNewWiMoveNumberNext();
		assertEquals("Wrong next Move Number calculated for WI insert at end of chain.", 3D, nextMoveNumber, 0.0);
		// With wiNext at 4 the gap is not split evenly. Before 4 expects 3.5, halfway between 3
		// and 4. After 1 still expects 1.5, halfway between 1 and 2, rather than 2.5.
		wiNext.updateWiMoveNumber(4D);
		prevMoveNumber = wiNext.calculateNewWiMoveNumberPrev();
		assertEquals("Wrong stretch previous Move Number calculated for WI insert before last in chain.", 3.5, prevMoveNumber, 0.0);
		nextMoveNumber = wi1.calculateNewWiMoveNumberNext();
		assertEquals("Wrong stretch next Move Number calculated for WI insert between moves in chain.", 1.5, nextMoveNumber, 0.0);
		// With wiNext at 4.25, before it expects 4.125 = (4 + 4.25) / 2, and the end of the chain
		// expects 5.
		wiNext.updateWiMoveNumber(4.25D);
		prevMoveNumber = wiNext.calculateNewWiMoveNumberPrev();
		assertEquals("Wrong stretch previous Move Number calculated for WI insert before last in chain.", 4.125, prevMoveNumber, 0.0);
		nextMoveNumber = wi1.calculateNewWiMoveNumberNext();
		assertEquals("Wrong stretch next Move Number calculated for WI insert between moves in chain.", 1.5, nextMoveNumber, 0.0);
		nextMoveNumber = wiNext.calculateNewWiMoveNumberNext();
		assertEquals("Wrong next Move Number calculated for WI insert at end of decimal chain.", 5D, nextMoveNumber, 0.0);
		// With wi1 at 1.25, after it expects 1.625 = (1.25 + 2) / 2.
		wi1.updateWiMoveNumber(1.25D);
		nextMoveNumber = wi1.calculateNewWiMoveNumberNext();
		assertEquals("Wrong stretch next Move Number calculated for WI insert between moves in chain.", 1.625, nextMoveNumber, 0.0);
		// At 0 the value before it stays 0 instead of going negative, and after it expects 0.5,
		// halfway to 1.
		wiPrev.updateWiMoveNumber(0D);
		prevMoveNumber = wiPrev.calculateNewWiMoveNumberPrev();
		assertEquals("Wrong previous Move Number calculated for WI insert before 0.", 0D, prevMoveNumber, 0.0);
		nextMoveNumber = wiPrev.calculateNewWiMoveNumberNext();
		assertEquals("Wrong previous Move Number calculated for WI insert after 0.", 0.5, nextMoveNumber, 0.0);
		// Each pass moves wiPrev to the slot computed before wi1 until the two numbers are equal.
		// The gaps shown above halve each time, and doubles just below 1 are spaced 2^-53 apart.
		// So pass 53 gives 1 - 2^-53, and pass 54 gives 1 - 2^-54, which rounds to 1.
		wi1.updateWiMoveNumber(1D);
		wiPrev.updateWiMoveNumber(2D);
		int count = 0;
		while (wiPrev.getWiMoveNumber() - wi1.getWiMoveNumber() != 0.0D)
		{
			prevMoveNumber = wi1.calculateNewWiMoveNumberPrev();
			wiPrev.updateWiMoveNumber(prevMoveNumber);
			count++;
		}
		assertEquals("Maximum move insertions before a given WI is off", 54, count);
		// Just above 1, doubles are spaced 2^-52 apart. Pass 52 gives 1 + 2^-52, and pass 53 gives
		// 1 + 2^-53, which rounds to 1. That is one pass fewer than the loop below 1.
		wi1.updateWiMoveNumber(1D);
		wiNext.updateWiMoveNumber(2D);
		count = 0;
		while (wiNext.getWiMoveNumber() - wi1.getWiMoveNumber() != 0.0D)
		{
			nextMoveNumber = wi1.calculateNewWiMoveNumberNext();
			wiNext.updateWiMoveNumber(nextMoveNumber);
			count++;
		}
		assertEquals("Maximum move insertions after a given WI is off", 53, count);
	}

	/**
	 * Equipment id of the shared unit, purged and rebuilt by resetTestData.
	 */
	private static final String UNIT_ID_1 = "TEST1000010";
	/**
	 * Shared facility visit and yard visit, set by resetTestData in a session that has already
	 * ended.
	 */
	private UnitFacilityVisit _ufv1;
	private UnitYardVisit _uyv1 = null;
	/**
	 * The TEST yard work queue. It also supplies sequence numbers for rehandles and yard moves.
	 */
	private WorkQueue _wq = null;
	/**
	 * Carries a yard visit gkey from one lambda session to the next.
	 */
	private Long _uyv1Gkey;
}
