/*
 * Integration tests for the sets a WorkInstruction reports through
 * getOtherWorkInstructionsInTandemSet, which excludes the instruction itself, and
 * getAllWorkInstructionsInTandemSet, which includes it. setUp makes sure the shared TEST load
 * queue exists and deletes every WorkInstruction. Each test then creates yard units with planned
 * vessel-load instructions in that queue, sets twin and tandem flags through tandemPlans, and
 * checks both sets from every member's side. Each helper opens its own Hibernate session at yard
 * 1111 and ends it, re-reading instructions by primary key, so a check never uses an object left
 * over from an earlier session.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkInstructionGetTandemSetSaTestSuite extends BaseArgoTestCase {

	/**
	 * This is the queue every created instruction is placed in, looked up or created again in each
	 * setUp.
	 */
	private WorkQueue _wq;


	public WorkInstructionGetTandemSetSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();

		startHibernateAtYard1111();
		_wq = InventoryTestUtils.findOrCreateWorkQueue("TEST", WqTypeEnum.LOAD);
		assertNotNull(_wq);

		// Deletes every WorkInstruction, not only those from this suite, so the sets computed
		// later can hold only instructions the current test created.
		DomainQuery wisDq = QueryUtils.createDomainQuery("WorkInstruction");
		HibernateApi.getInstance().deleteByDomainQuery(wisDq);
		HibernateApi.getInstance().flush();

		endHibernate();
	}

	public void testGetTandemWithOneWIInWq() throws BizViolation {

		// A lone instruction has no partner, so both sets must stay empty whatever its own tandem
		// flags say.
		WorkInstruction wi = createWorkInstruction40ft(UNIT_ID_1_40);
		assertOtherTandemSetIsEmpty(wi);
		assertAllTandemLiftSetIsEmpty(wi);

		startHibernateAtYard1111();
		wi = WorkInstruction.hydrate(wi.getPrimaryKey());
		wi.setWiIsTandemWithNext(true);
		endHibernate();

		// wi.tandem = NEXT
		assertOtherTandemSetIsEmpty(wi);
		assertAllTandemLiftSetIsEmpty(wi);

		startHibernateAtYard1111();
		wi = WorkInstruction.hydrate(wi.getPrimaryKey());
		// The NEXT flag set in the previous session is not cleared, so at the next check both
		// tandem flags are on.
		wi.setWiIsTandemWithPrevious(true);
		endHibernate();

		// wi.tandem = PREV
		assertOtherTandemSetIsEmpty(wi);
		assertAllTandemLiftSetIsEmpty(wi);
	}


	public void testEmptyWiWorkQueueForTandemSet() throws BizViolation {

		final WorkInstruction wi1 = createWorkInstruction40ft(UNIT_ID_1_40);
		final WorkInstruction wi2 = createWorkInstruction40ft(UNIT_ID_2_40);
		tandemPlans(wi1, null, wi2, null);

		sessionForYard1111().invokeRunnable(() -> {
			WorkInstruction workInstruction = WorkInstruction.hydrate(wi1.getPrimaryKey());
			// After the queue is cleared, wi1 must find no partners even though its tandem flag
			// still links it to wi2.
			workInstruction.updateWiWorkQueue(null);
			assertTrue("Get tandem set should return an empty set",
					workInstruction.getOtherWorkInstructionsInTandemSet().isEmpty());
		}).throwIfError();
	}


	public void testGetTandemWithMultipleWIInWqNotTandem() throws BizViolation {

		WorkInstruction wi1 = createWorkInstruction40ft(UNIT_ID_1_40);
		WorkInstruction wi2 = createWorkInstruction40ft(UNIT_ID_2_40);

		// none of them are twin or tandem
		assertOtherTandemSetIsEmpty(wi1);
		assertAllTandemLiftSetIsEmpty(wi1);

		assertOtherTandemSetIsEmpty(wi2);
		assertAllTandemLiftSetIsEmpty(wi2);
	}

	public void testGetTandemTwo40Tandem() throws BizViolation {

		WorkInstruction wi1 = createWorkInstruction40ft(UNIT_ID_1_40);
		WorkInstruction wi2 = createWorkInstruction40ft(UNIT_ID_2_40);
		tandemPlans(wi1, null, wi2, null);

		// The pair is checked from both sides: the other-set holds only the partner, while the
		// all-set holds both.
		assertOtherTandemSetFor(wi1, new WorkInstruction[]{wi2}, null);
		assertAllWITandemSetFor(wi1, new WorkInstruction[]{wi1, wi2}, null);

		assertOtherTandemSetFor(wi2, new WorkInstruction[]{wi1}, null);
		assertAllWITandemSetFor(wi2, new WorkInstruction[]{wi1, wi2}, null);
	}

	public void testGetTandemFour20TandemOnly() throws BizViolation {

		WorkInstruction wi1 = createWorkInstruction20ft(UNIT_ID_1_20);
		WorkInstruction wi2 = createWorkInstruction20ft(UNIT_ID_2_20);
		tandemPlans(wi1, null, wi2, null);

		WorkInstruction wi3 = createWorkInstruction20ft(UNIT_ID_3_20);
		WorkInstruction wi4 = createWorkInstruction20ft(UNIT_ID_4_20);
		// Two separate pairs sit in one queue, so each pair's sets must contain its own partner
		// and leave out both members of the other pair.
		tandemPlans(wi3, null, wi4, null);

		assertOtherTandemSetFor(wi1, new WorkInstruction[]{wi2}, new WorkInstruction[]{wi3, wi4});
		assertAllWITandemSetFor(wi1, new WorkInstruction[]{wi1, wi2}, new WorkInstruction[]{wi3, wi4});

		assertOtherTandemSetFor(wi2, new WorkInstruction[]{wi1}, new WorkInstruction[]{wi3, wi4});
		assertAllWITandemSetFor(wi2, new WorkInstruction[]{wi1, wi2}, new WorkInstruction[]{wi3, wi4});

		assertOtherTandemSetFor(wi3, new WorkInstruction[]{wi4}, new WorkInstruction[]{wi1, wi2});
		assertAllWITandemSetFor(wi3, new WorkInstruction[]{wi3, wi4}, new WorkInstruction[]{wi1, wi2});

		assertOtherTandemSetFor(wi4, new WorkInstruction[]{wi3}, new WorkInstruction[]{wi1, wi2});
		assertAllWITandemSetFor(wi4, new WorkInstruction[]{wi3, wi4}, new WorkInstruction[]{wi1, wi2});
	}

	public void testGetTandemSetForTriplet() throws BizViolation {

		WorkInstruction wi1 = createWorkInstruction20ft(UNIT_ID_1_20);
		WorkInstruction wi2 = createWorkInstruction20ft(UNIT_ID_2_20);
		WorkInstruction wi3 = createWorkInstruction40ft(UNIT_ID_1_40);
		// Traced through tandemPlans: wi1 is twin NEXT and tandem NEXT, wi2 is twin PREV and
		// tandem PREV and NEXT, and wi3 is tandem PREV, so all three must form one set.
		tandemPlans(wi1, wi2, wi3, null);

		assertOtherTandemSetFor(wi1, new WorkInstruction[]{wi2, wi3}, null);
		assertAllWITandemSetFor(wi1, new WorkInstruction[]{wi1, wi2, wi3}, null);

		assertOtherTandemSetFor(wi2, new WorkInstruction[]{wi1, wi3}, null);
		assertAllWITandemSetFor(wi2, new WorkInstruction[]{wi1, wi2, wi3}, null);

		assertOtherTandemSetFor(wi3, new WorkInstruction[]{wi1, wi2}, null);
		assertAllWITandemSetFor(wi3, new WorkInstruction[]{wi1, wi2, wi3}, null);
	}

	public void testGetTandemSetForQuad() throws BizViolation {

		WorkInstruction wi1 = createWorkInstruction20ft(UNIT_ID_1_20);
		WorkInstruction wi2 = createWorkInstruction20ft(UNIT_ID_2_20);
		WorkInstruction wi3 = createWorkInstruction20ft(UNIT_ID_3_20);
		WorkInstruction wi4 = createWorkInstruction20ft(UNIT_ID_4_20);

		// Traced through tandemPlans: wi1/wi2 and wi3/wi4 are twins, wi1 is tandem NEXT, wi2 and
		// wi3 are tandem both ways, and wi4 is tandem PREV, so all four form one set.
		tandemPlans(wi1, wi2, wi3, wi4);

		assertOtherTandemSetFor(wi1, new WorkInstruction[]{wi2, wi3, wi4}, null);
		assertAllWITandemSetFor(wi1, new WorkInstruction[]{wi1, wi2, wi3, wi4}, null);

		assertOtherTandemSetFor(wi2, new WorkInstruction[]{wi1, wi3, wi4}, null);
		assertAllWITandemSetFor(wi2, new WorkInstruction[]{wi1, wi2, wi3, wi4}, null);

		assertOtherTandemSetFor(wi3, new WorkInstruction[]{wi1, wi2, wi4}, null);
		assertAllWITandemSetFor(wi3, new WorkInstruction[]{wi1, wi2, wi3, wi4}, null);

		assertOtherTandemSetFor(wi4, new WorkInstruction[]{wi1, wi2, wi3}, null);
		assertAllWITandemSetFor(wi4, new WorkInstruction[]{wi1, wi2, wi3, wi4}, null);
	}

	public void testGetTandemSetWithIncorrectData() throws BizViolation {

		WorkInstruction wi1 = createWorkInstruction40ft(UNIT_ID_1_40);
		WorkInstruction wi2 = createWorkInstruction40ft(UNIT_ID_2_40);

		startHibernateAtYard1111();
		wi1 = WorkInstruction.hydrate(wi1.getPrimaryKey());
		// wi1 points NEXT but wi2 carries no PREV flag, so the link is one-sided and must give no
		// set.
		wi1.setWiIsTandemWithNext(true);
		endHibernate();
		// wi1.tandem = NEXT
		assertOtherTandemSetIsEmpty(wi1);
		assertAllTandemLiftSetIsEmpty(wi1);

		startHibernateAtYard1111();
		wi1 = WorkInstruction.hydrate(wi1.getPrimaryKey());
		wi1.setWiIsTandemWithNext(false);
		wi2 = WorkInstruction.hydrate(wi2.getPrimaryKey());
		// This is the reverse case: wi2 points PREV while nothing is flagged NEXT, so its sets
		// must be empty as well.
		wi2.setWiIsTandemWithPrevious(true);
		endHibernate();
		// wi2.tandem = PREV
		assertOtherTandemSetIsEmpty(wi2);
		assertAllTandemLiftSetIsEmpty(wi2);
	}

	private void assertOtherTandemSetIsEmpty(WorkInstruction inWorkInstruction) {
		startHibernateAtYard1111();
		WorkInstruction wi = WorkInstruction.hydrate(inWorkInstruction.getPrimaryKey());
		assertTrue("Get tandem set should return an empty set", wi.getOtherWorkInstructionsInTandemSet().isEmpty());
		endHibernate();
	}

	private void assertAllTandemLiftSetIsEmpty(WorkInstruction inWorkInstruction) {
		startHibernateAtYard1111();
		WorkInstruction wi = WorkInstruction.hydrate(inWorkInstruction.getPrimaryKey());
		assertTrue("Get tandem set should return an empty set", wi.getAllWorkInstructionsInTandemSet().isEmpty());
		endHibernate();
	}

	private static void assertTandemSetContainsWi(Set<WorkInstruction> inTandemSet, WorkInstruction... inWorkInstructions) {
		assertTandemSet(inTandemSet, true, inWorkInstructions);
	}

	/**
	 * Either array may be null to skip that check; whichever is given also makes a non-empty set a
	 * requirement, through assertTandemSet.
	 */
	private void assertOtherTandemSetFor(WorkInstruction inWorkInstruction,
										 WorkInstruction[] inExpectedToBeInSet,
										 @Nullable WorkInstruction[] inNotExpectedToBeInSet) {
		startHibernateAtYard1111();
		inWorkInstruction = WorkInstruction.hydrate(inWorkInstruction.getPrimaryKey());
		Set<WorkInstruction> otherWIInTandemSet = inWorkInstruction.getOtherWorkInstructionsInTandemSet();
		if (inExpectedToBeInSet != null) {
			assertTandemSetContainsWi(otherWIInTandemSet, inExpectedToBeInSet);
		}
		if (inNotExpectedToBeInSet != null) {
			assertTandemSetDoesNotContainWi(otherWIInTandemSet, inNotExpectedToBeInSet);
		}
		endHibernate();
	}

	private void assertAllWITandemSetFor(WorkInstruction inWorkInstruction,
										 WorkInstruction[] inExpectedToBeInSet,
										 @Nullable WorkInstruction[] inNotExpectedToBeInSet) {
		startHibernateAtYard1111();
		inWorkInstruction = WorkInstruction.hydrate(inWorkInstruction.getPrimaryKey());
		Set<WorkInstruction> allWiInTandemSet = inWorkInstruction.getAllWorkInstructionsInTandemSet();
		if (inExpectedToBeInSet != null) {
			assertTandemSetContainsWi(allWiInTandemSet, inExpectedToBeInSet);
		}
		if (inNotExpectedToBeInSet != null) {
			assertTandemSetDoesNotContainWi(allWiInTandemSet, inNotExpectedToBeInSet);
		}
		endHibernate();
	}

	private static void assertTandemSetDoesNotContainWi(Set<WorkInstruction> inTandemSet, WorkInstruction... inWorkInstructions) {
		assertTandemSet(inTandemSet, false, inWorkInstructions);
	}

	/**
	 * The check fails on an empty set before anything else, so even a does-not-contain check needs
	 * at least one member. Containment uses containsAll, which lets extra members through; tests
	 * catch those by also listing instructions that must be absent.
	 */
	private static void assertTandemSet(Set<WorkInstruction> inTandemSet, boolean inExpectedToContain, WorkInstruction... inWorkInstructions) {
		assertFalse("Tandem set should not be empty", inTandemSet.isEmpty());
		Set<WorkInstruction> inExpectedSet = new LinkedHashSet<>(Arrays.asList(inWorkInstructions));
		if (inExpectedToContain) {
			assertTrue("Tandem Set" + inTandemSet + "  expected to have " + inExpectedSet, inTandemSet.containsAll
					(inExpectedSet));
		} else {
			// Fails when the set holds any of the listed WIs.
			assertTrue("Tandem Set " + inTandemSet + " not expected to have " + inExpectedSet, Collections
					.disjoint(inTandemSet, inExpectedSet));
		}

	}

	private WorkInstruction createWorkInstruction20ft(String inUnitId) throws BizViolation {
		return createWorkInstruction(inUnitId, "2200");
	}

	private WorkInstruction createWorkInstruction40ft(String inUnitId) throws BizViolation {
		return createWorkInstruction(inUnitId, "4200");
	}

	/**
	 * Creates a WorkInstruction for a container with the given ID of the given equipment type
	 */
	private WorkInstruction createWorkInstruction(String inUnitId, String inEqTypeId) throws BizViolation {
		startHibernateAtYard1111();
		// Removes any unit already holding this ID, so makeUfv creates a new one; two instructions
		// in one test therefore need different unit IDs.
		InventoryTestUtils.purgeUnitsByEqId(inUnitId);
		UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(inUnitId, inEqTypeId, UfvTransitStateEnum.S40_YARD);
		assertNotNull(ufv);

		// The unit is made in yard state S40_YARD, and its visit for yard 1111 is what the load
		// instruction is attached to.
		UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());
		assertNotNull(uyv);
		// create a loading work instruction
		WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, _wq, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);
		// The session ends before returning, so callers re-read the result by primary key in a
		// later session before changing or checking it.
		endHibernate();
		assertNotNull(wi);
		return wi;
	}

	/**
	 * Plans the work instruction in tandem with the tandem work instruction, each optionally twinned with its twin
	 */
	private void tandemPlans(@NotNull WorkInstruction inWorkInstruction,
							 @Nullable WorkInstruction inTwinWi,
							 @NotNull WorkInstruction inTandemWi,
							 @Nullable WorkInstruction inTandemTwinWi) {
		startHibernateAtYard1111();
		inWorkInstruction = WorkInstruction.hydrate(inWorkInstruction.getPrimaryKey());

		if (inTwinWi != null) {
			inTwinWi = WorkInstruction.hydrate(inTwinWi.getPrimaryKey());
			// A twin link pairs the first instruction, flagged NEXT, with its twin, flagged PREV.
			inWorkInstruction.setWiTwinWith(TwinWithEnum.NEXT);
			inTwinWi.setWiTwinWith(TwinWithEnum.PREV);
		}

		inTandemWi = WorkInstruction.hydrate(inTandemWi.getPrimaryKey());

		if (inTandemTwinWi != null) {
			inTandemTwinWi = WorkInstruction.hydrate(inTandemTwinWi.getPrimaryKey());
			inTandemWi.setWiTwinWith(TwinWithEnum.NEXT);
			inTandemTwinWi.setWiTwinWith(TwinWithEnum.PREV);
		}

		// Tandem flags chain the group in order: the first member flags NEXT, each inner member
		// flags both PREV and NEXT, and the last flags PREV. With all four present this gives
		// NEXT, PREV+NEXT, PREV+NEXT, PREV.
		inWorkInstruction.setWiIsTandemWithNext(true);
		if (inTwinWi != null) {
			inTwinWi.setWiIsTandemWithPrevious(true);
			inTwinWi.setWiIsTandemWithNext(true);
		}

		inTandemWi.setWiIsTandemWithPrevious(true);
		if (inTandemTwinWi != null) {
			// The tandem instruction points onward only when its own twin follows it.
			inTandemWi.setWiIsTandemWithNext(true);
			inTandemTwinWi.setWiIsTandemWithPrevious(true);
		}

		endHibernate();
	}

	/**
	 * These unit IDs are shared across tests; createWorkInstruction purges and recreates the unit
	 * each time an ID is used.
	 */
	private static final String UNIT_ID_1_40 = "RMCU1000010";
	private static final String UNIT_ID_2_40 = "RMCU1000020";
	private static final String UNIT_ID_1_20 = "RMCU1000030";
	private static final String UNIT_ID_2_20 = "RMCU1000040";
	private static final String UNIT_ID_3_20 = "RMCU1000050";
	private static final String UNIT_ID_4_20 = "RMCU1000060";
}
