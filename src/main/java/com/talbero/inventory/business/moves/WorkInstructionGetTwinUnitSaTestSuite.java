/*
 * Integration tests for WorkInstruction.getTwinCompanion at yard 1111. Each test creates work
 * instructions for the unit yard visits prepared by resetTestData, marks them with TwinWithEnum
 * values, and checks which instruction, if any, each one resolves as its companion. setUp runs
 * before every test and recreates four unit facility visits, their yard visits and one shared work
 * queue, so each test starts from the same data. Every test except testGetTwinCompanionInSession
 * writes in one Hibernate session and asserts in a later one, so the lookup runs on stored rows
 * rather than on the objects that created them.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

public class WorkInstructionGetTwinUnitSaTestSuite extends BaseArgoTestCase {

	public WorkInstructionGetTwinUnitSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		_ufv1 = null;
		_uyv1 = null;
		_wq = null;
		// resetTestData opens and closes its own session and reassigns every unit, visit and queue
		// field, including the ones not cleared above.
		resetTestData();
	}

	public void testGetTwinCompanionWithOnlyOneWorkInstruction () {
		startHibernateAtYard1111();

		WorkInstruction wi = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		// The gkey is read while the session is still open, so the instruction can be hydrated
		// again after endHibernate.
		Long wiGkey = wi.getWiGkey();
		// Only this one instruction is created, and NONE leaves it with nothing to pair with, so a
		// null companion is expected.
		wi.setWiTwinWith(TwinWithEnum.NONE); 
		endHibernate();

		// A fresh session makes getTwinCompanion work from stored data rather than from the object
		// configured above.
		startHibernateAtYard1111();
		wi = WorkInstruction.hydrate(wiGkey); 
		assertNull(wi.getTwinCompanion());
		endHibernate();
	}

	public void testGetTwinCompanionWhenNotTwinned () {
		startHibernateAtYard1111();

		WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		WorkInstruction wi2 = InventoryTestUtils.createWorkInstruction(_uyv2, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		Long wi1Gkey = wi1.getWiGkey();
		// Both instructions share _wq but are marked NONE, so neither should resolve the other
		// even though a second candidate exists.
		wi1.setWiTwinWith(TwinWithEnum.NONE); 
		Long wi2Gkey = wi2.getWiGkey();
		wi2.setWiTwinWith(TwinWithEnum.NONE); 
		endHibernate();

		startHibernateAtYard1111();
		wi1 = WorkInstruction.hydrate(wi1Gkey); 
		wi2 = WorkInstruction.hydrate(wi2Gkey); 
		assertNull(wi1.getTwinCompanion());
		assertNull(wi2.getTwinCompanion());
		endHibernate();
	}

	public void testGetTwinCompanionWhenTwinned () {
		startHibernateAtYard1111();

		WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		WorkInstruction wi2 = InventoryTestUtils.createWorkInstruction(_uyv2, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		Long wi1Gkey = wi1.getWiGkey();
		// NEXT on wi1 and PREV on wi2 point at each other, and the test expects the link to
		// resolve in both directions.
		wi1.setWiTwinWith(TwinWithEnum.NEXT); 
		Long wi2Gkey = wi2.getWiGkey();
		wi2.setWiTwinWith(TwinWithEnum.PREV); 
		endHibernate();

		startHibernateAtYard1111();
		wi1 = WorkInstruction.hydrate(wi1Gkey); 
		wi2 = WorkInstruction.hydrate(wi2Gkey); 
		assertEquals(wi2, wi1.getTwinCompanion());
		assertEquals(wi1, wi2.getTwinCompanion());
		endHibernate();
	}

	public void testGetTwinCompanionInSession () {
		startHibernateAtYard1111();

		WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		WorkInstruction wi2 = InventoryTestUtils.createWorkInstruction(_uyv2, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		// Before any twin flag is set, both lookups must return null. The asserts after the flags
		// are set expect the lookup to pick up NEXT/PREV changes made in the same open session.
		assertNull(wi1.getTwinCompanion());
		assertNull(wi2.getTwinCompanion());
		wi1.setWiTwinWith(TwinWithEnum.NEXT); 
		wi2.setWiTwinWith(TwinWithEnum.PREV); 
		assertEquals(wi2, wi1.getTwinCompanion());
		assertEquals(wi1, wi2.getTwinCompanion());
		endHibernate();
	}

	public void testGetTwinCompanionWithReverseCheck () {
		startHibernateAtYard1111();

		WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		WorkInstruction wi2 = InventoryTestUtils.createWorkInstruction(_uyv2, _wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		Long wi1Gkey = wi1.getWiGkey();
		wi1.setWiTwinWith(TwinWithEnum.NEXT); 
		Long wi2Gkey = wi2.getWiGkey();
		wi2.setWiTwinWith(TwinWithEnum.NONE);	//no reverse link
		endHibernate();

		startHibernateAtYard1111();
		wi1 = WorkInstruction.hydrate(wi1Gkey); 
		wi2 = WorkInstruction.hydrate(wi2Gkey); 
		// With false, the one-sided NEXT on wi1 is enough to return wi2. With true, the test
		// expects null, because wi2 is NONE and does not point back.
		assertEquals(wi2, wi1.getTwinCompanion(false));
		assertNull(wi1.getTwinCompanion(true)  );

		endHibernate();
	}

	/*
	 * Test concurrent modification of twin sequence and the impact, by simulating a scenario. Description:
	 * In a session create four wis, WI1, WI2, WI3, WI4 such that WI1 and WI2 are twinned, as are WI3 and WI4.
	 * In another session, do getTwinCompanion for WI1 and WI3. Then, in another session, make the following updates for the twins:
	 * Update sequence of WIs to WI1=3, WI2=4, WI3=1, WI4=2
	 * Ensure that after the update, the call to getTwinCompanion on the originally created WI1 and WI3 retains the earlier twins
	 * @throws Exception
	 */
	public void testConcurrentModificationOnTwinWiSequence() throws Exception {
		// The array and the AtomicReference holders let each lambda store values for later
		// sessions to read, since a lambda cannot reassign a captured local variable.
		Serializable wiGkeys[] = new Serializable[4];
		AtomicReference<WorkInstruction> oldWi1 = new AtomicReference<>();
		AtomicReference<WorkInstruction> oldWi3 = new AtomicReference<>();
		sessionForYard1111().invokeRunnable(() -> {
			// All four are VeslLoad moves; wi1, wi3 and wi4 start CARRY_UNDERWAY and wi2 starts
			// PLANNED. The NEXT/PREV flags below pair wi1 with wi2 and wi3 with wi4.
			WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(_uyv1, _wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_UNDERWAY);
			WorkInstruction wi2 = InventoryTestUtils.createWorkInstruction(_uyv2, _wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);
			WorkInstruction wi3 = InventoryTestUtils.createWorkInstruction(_uyv3, _wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_UNDERWAY);
			WorkInstruction wi4 = InventoryTestUtils.createWorkInstruction(_uyv4, _wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.CARRY_UNDERWAY);

			// These instances belong to this first session and are kept so the last session can
			// query them again after the sequences change.
			oldWi1.set(wi1);
			oldWi3.set(wi3);
			// Set twin
			wiGkeys[0] = wi1.getWiGkey();
			wi1.setWiTwinWith(TwinWithEnum.NEXT);
			wiGkeys[1] = wi2.getWiGkey();
			wi2.setWiTwinWith(TwinWithEnum.PREV);
			wiGkeys[2] = wi3.getWiGkey();
			wi3.setWiTwinWith(TwinWithEnum.NEXT);
			wiGkeys[3] = wi4.getWiGkey();
			wi4.setWiTwinWith(TwinWithEnum.PREV);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			// Get twin companion
			WorkInstruction wi1 = WorkInstruction.hydrate(wiGkeys[0]); // WI1
			WorkInstruction wi2 = WorkInstruction.hydrate(wiGkeys[1]); // WI2
			WorkInstruction wi3 = WorkInstruction.hydrate(wiGkeys[2]); // WI3
			WorkInstruction wi4 = WorkInstruction.hydrate(wiGkeys[3]); // WI4

			// Baseline before the update: with reverse checking on, each NEXT instruction resolves
			// its PREV partner.
			assertEquals(wi2, wi1.getTwinCompanion(true));
			assertEquals(wi4, wi3.getTwinCompanion(true));
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			// Simulate a scenario where sequences of twins are changed.
			// WI1 -> 3, WI2 -> 4, WI3 -> 1, WI4 -> 2
			WorkInstruction wi1 = WorkInstruction.hydrate(wiGkeys[0]); // WI1
			WorkInstruction wi2 = WorkInstruction.hydrate(wiGkeys[1]); // WI2
			WorkInstruction wi3 = WorkInstruction.hydrate(wiGkeys[2]); // WI3
			WorkInstruction wi4 = WorkInstruction.hydrate(wiGkeys[3]); // WI4

			// The new sequences put the pairs in swapped order (wi3=1, wi4=2, wi1=3, wi2=4), while
			// within each pair the NEXT instruction still sits just before its PREV partner.
			wi1.setFieldValue(MovesField.WI_SEQUENCE, (long) 3);
			wi3.setFieldValue(MovesField.WI_SEQUENCE, (long) 1);

			wi2.setFieldValue(MovesField.WI_SEQUENCE, (long) 4);
			wi4.setFieldValue(MovesField.WI_SEQUENCE, (long) 2);
		}).throwIfError();
		sessionForYard1111().invokeRunnable(() -> {
			// Get twin companion again and expect the same twin returned.
			WorkInstruction wi2 = WorkInstruction.hydrate(wiGkeys[1]); // WI2
			WorkInstruction wi4 = WorkInstruction.hydrate(wiGkeys[3]); // WI4

			// The companion is asked of the objects from the first session, not of fresh
			// hydrations. The expected wi2 and wi4 are hydrated in this session, so the assert
			// compares WorkInstruction objects across sessions through equals.
			assertEquals("Wrong twin pair returned for wi1, expected wi2 ", wi2, oldWi1.get().getTwinCompanion(true));
			assertEquals("Wrong twin pair returned for wi3, expected wi4 ", wi4, oldWi3.get().getTwinCompanion(true));
		}).throwIfError();
	}

	public void resetTestData() throws Exception{
		startHibernateAtYard1111();
		//Create UFV and UYV for yard 1111
		InventoryTestUtils.purgeUnitsByEqId(UNIT_ID_1);
		InventoryTestUtils.purgeUnitsByEqId(UNIT_ID_2);
		InventoryTestUtils.purgeUnitsByEqId(UNIT_ID_3);
		InventoryTestUtils.purgeUnitsByEqId(UNIT_ID_4);
		// Each unit is made in the S40_YARD state and its yard visit for yard 1111 is fetched; the
		// asserts stop setup at once if either is missing.
		_ufv1 = InventoryTestUtils.makeUfv(UNIT_ID_1, UfvTransitStateEnum.S40_YARD);
		assertNotNull(_ufv1);
		_uyv1 = _ufv1.getUyvForYard(getYrd1111());
		assertNotNull(_uyv1);
		_ufv2 = InventoryTestUtils.makeUfv(UNIT_ID_2, UfvTransitStateEnum.S40_YARD);
		assertNotNull(_ufv2);
		_uyv2 = _ufv2.getUyvForYard(getYrd1111());
		assertNotNull(_uyv2);
		_ufv3 = InventoryTestUtils.makeUfv(UNIT_ID_3, UfvTransitStateEnum.S40_YARD);
		assertNotNull(_ufv3);
		_uyv3 = _ufv3.getUyvForYard(getYrd1111());
		assertNotNull(_uyv3);
		_ufv4 = InventoryTestUtils.makeUfv(UNIT_ID_4, UfvTransitStateEnum.S40_YARD);
		assertNotNull(_ufv4);
		_uyv4 = _ufv4.getUyvForYard(getYrd1111());
		assertNotNull(_uyv4);
		// Every work instruction in every test is created on this single YARD queue.
		_wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.YARD);
		assertNotNull(_wq);
		endHibernate();
	}

	/**
	 * Equipment IDs of the four test units; resetTestData purges and recreates units under these
	 * IDs.
	 */
	private static final String UNIT_ID_1 = "RMCU1000010";
	private static final String UNIT_ID_2 = "RMCU1000020";
	private static final String UNIT_ID_3 = "RMCU1000030";
	private static final String UNIT_ID_4 = "RMCU1000040";

	/**
	 * The yard visits _uyv1 to _uyv4 are taken from these facility visits and are the units the
	 * work instructions are created for.
	 */
	private UnitFacilityVisit _ufv1;
	private UnitFacilityVisit _ufv2;
	private UnitFacilityVisit _ufv3;
	private UnitFacilityVisit _ufv4;
	private UnitYardVisit _uyv1 = null;
	private UnitYardVisit _uyv2 = null;
	private UnitYardVisit _uyv3 = null;
	private UnitYardVisit _uyv4 = null;

	private WorkQueue _wq = null;
}
