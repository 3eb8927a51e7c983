/*
 * Exercises the linking rules of AbstractEqNode through small in-memory doubles: Eq stands for a
 * piece of equipment, TUnit for a unit that owns one Eq and keeps a list of recorded events, and
 * TUnitNode adapts a TUnit to the node base class. Each test builds units with the get* factories,
 * calls attach or detach with a role, and then checks every unit's next unit, its role and the
 * TEvents it recorded. The static _cache maps each Eq to its node. Constructors and
 * setInternalNext fill it, findNodeByKey reads it, and tearDown clears it together with any bound
 * TransactionParms. Tests that call setDataSource first show that the outcome of a competing
 * attach depends on the thread's data source.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.util.ILinkContext;
import com.talbero.argo.business.util.INodeLinkedList;
import com.talbero.argo.business.util.InMemoryNodeLinkedList;
import com.talbero.argo.business.util.UnlinkContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.attach.AbstractEqNode;
import com.talbero.inventory.business.units.attach.IEqNode;
import com.talbero.inventory.business.units.attach.InvalidateRoleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.jetbrains.annotations.NotNull;

import static com.talbero.argo.business.atoms.EventEnum.UNIT_BUNDLE;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_BUNDLE_ADD;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_BUNDLE_PAYLOAD_ADD;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_BUNDLE_PAYLOAD_SWIPE;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_CARRIAGE_DISMOUNT;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_CARRIAGE_MOUNT;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_CHS_ACCESSORY_MOUNT;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_CTR_ACCESSORY_DISMOUNT;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_CTR_ACCESSORY_MOUNT;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_DISMOUNT;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_MOUNT;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_SWIPE;
import static com.talbero.argo.business.atoms.EventEnum.UNIT_UNBUNDLE;
import static com.talbero.inventory.InventoryPropertyKeys.UNITS__EQUIP_IN_USE;
import static com.talbero.inventory.InventoryPropertyKeys.UNITS__ROLE_IN_USE;
import static com.talbero.inventory.InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED;
import static com.talbero.inventory.business.atoms.EqUnitRoleEnum.ACCESSORY;
import static com.talbero.inventory.business.atoms.EqUnitRoleEnum.ACCESSORY_ON_CHS;
import static com.talbero.inventory.business.atoms.EqUnitRoleEnum.CARRIAGE;
import static com.talbero.inventory.business.atoms.EqUnitRoleEnum.PAYLOAD;
import static com.talbero.inventory.business.atoms.EqUnitRoleEnum.PRIMARY;

/**
 * JUnit 3 test case, so tearDown runs after every test method and is the only thing resetting the
 * static _cache between tests.
 */
public class LinkedUnitNodeSaTestSuite extends TestCase {

	public void testValidateRole() {
		// Only the class of each factory-built node is checked here; all remaining asserts query
		// the role table directly by pairs of equipment classes.
		TUnitNode ctrUnit = getCtrNode();
		assertEquals(EquipClassEnum.CONTAINER, ctrUnit.getEqClass());

		TUnitNode chsUnit = getChsNode();
		assertEquals(EquipClassEnum.CHASSIS, chsUnit.getEqClass());

		// For a container paired with a chassis, only PAYLOAD and CARRIAGE are expected to be
		// valid.
		assertFalse(ACCESSORY.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CHASSIS));
		assertFalse(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CHASSIS));
		assertTrue(PAYLOAD.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CHASSIS));
		assertFalse(PRIMARY.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CHASSIS));
		assertTrue(CARRIAGE.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CHASSIS));

		// For two containers, only PRIMARY and PAYLOAD are expected to be valid, so a container
		// can never carry another container.
		assertTrue(PRIMARY.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CONTAINER));
		assertTrue(PAYLOAD.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CONTAINER));
		assertFalse(CARRIAGE.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CONTAINER));
		assertFalse(ACCESSORY.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CONTAINER));
		assertFalse(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.CONTAINER));

		TUnitNode acryUnit = getAcryNode();
		assertEquals(EquipClassEnum.ACCESSORY, acryUnit.getEqClass());
		// A container paired with an accessory accepts only ACCESSORY.
		assertFalse(PRIMARY.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.ACCESSORY));
		assertFalse(PAYLOAD.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.ACCESSORY));
		assertFalse(CARRIAGE.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.ACCESSORY));
		assertTrue(ACCESSORY.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.ACCESSORY));
		assertFalse(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.CONTAINER, EquipClassEnum.ACCESSORY));

		// With the chassis first and the container second, the valid set is again CARRIAGE and
		// PAYLOAD.
		assertTrue(CARRIAGE.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CONTAINER));
		assertFalse(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CONTAINER));
		assertTrue(PAYLOAD.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CONTAINER));
		assertFalse(PRIMARY.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CONTAINER));
		assertFalse(ACCESSORY.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CONTAINER));

		// Two chassis accept only PAYLOAD, which testChsBundledOnChs relies on.
		assertTrue(PAYLOAD.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CHASSIS));
		assertFalse(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CHASSIS));
		assertFalse(PRIMARY.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CHASSIS));
		assertFalse(ACCESSORY.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CHASSIS));
		assertFalse(CARRIAGE.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.CHASSIS));

		// A chassis paired with an accessory accepts only ACCESSORY_ON_CHS, never plain ACCESSORY.
		assertFalse(PAYLOAD.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.ACCESSORY));
		assertTrue(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.ACCESSORY));
		assertFalse(PRIMARY.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.ACCESSORY));
		assertFalse(ACCESSORY.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.ACCESSORY));
		assertFalse(CARRIAGE.isValidFor(EquipClassEnum.CHASSIS, EquipClassEnum.ACCESSORY));

		// The accessory-first pairs mirror the earlier ones: ACCESSORY with a container,
		// ACCESSORY_ON_CHS with a chassis.
		assertTrue(ACCESSORY.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CONTAINER));
		assertFalse(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CONTAINER));
		assertFalse(PAYLOAD.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CONTAINER));
		assertFalse(PRIMARY.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CONTAINER));
		assertFalse(CARRIAGE.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CONTAINER));

		assertFalse(ACCESSORY.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CHASSIS));
		assertTrue(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CHASSIS));
		assertFalse(PAYLOAD.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CHASSIS));
		assertFalse(PRIMARY.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CHASSIS));
		assertFalse(CARRIAGE.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.CHASSIS));

		// Two accessories accept no role at all.
		assertFalse(ACCESSORY.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.ACCESSORY));
		assertFalse(ACCESSORY_ON_CHS.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.ACCESSORY));
		assertFalse(PAYLOAD.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.ACCESSORY));
		assertFalse(PRIMARY.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.ACCESSORY));
		assertFalse(CARRIAGE.isValidFor(EquipClassEnum.ACCESSORY, EquipClassEnum.ACCESSORY));
	}

	public void testAreNodesLinked() {
	}

	public void testUnlink() throws Exception {
		// directly link should work
		// direct unlink should work
		// unlink of indirect node -- should fail
		// unlink of loose node -- should be no op
		TUnit ctrUnit = getCtrUnit();
		// A unit with no links is expected to detach as a no-op without throwing.
		ctrUnit.detach(); // should not fail

		TUnit chsUnit = getChsUnit();
		chsUnit.detach();

		try {
			// Detaching from one specific unit that is not linked must raise
			// UNIT_CANNOT_DETACH_AS_NOT_ATTACHED, and the check holds in both directions.
			ctrUnit.detach(chsUnit);
			fail("should fail as ctr is not attached to chs");
		} catch (BizViolation bv) {
			assertEquals(UNIT_CANNOT_DETACH_AS_NOT_ATTACHED, bv.getMessageKey());
		}

		try {
			chsUnit.detach(ctrUnit);
			fail("should fail as chs is not attached to ctr");
		} catch (BizViolation bv) {
			assertEquals(UNIT_CANNOT_DETACH_AS_NOT_ATTACHED, bv.getMessageKey());
		}

		// After a plain detach, both sides are back to PRIMARY and neither node keeps a parent
		// list.
		ctrUnit.attach(chsUnit, EqUnitRoleEnum.CARRIAGE);
		ctrUnit.detach();
		assertNull(ctrUnit.getNext());
		assertEquals(PRIMARY, ctrUnit.getRole());
		assertEquals(PRIMARY, chsUnit.getRole());
		assertFalse(ctrUnit.getUnitNode().hasParent());
		assertFalse(chsUnit.getUnitNode().hasParent());
        
		ctrUnit.attach(chsUnit, EqUnitRoleEnum.CARRIAGE);
		TUnit ctrUnit1 = getCtrUnit("C1");
		// Passing true allows multiple equipment, so the chassis carries both containers.
		// Detaching it from ctrUnit alone leaves it CARRIAGE under ctrUnit1.
		ctrUnit1.attach(chsUnit._eq, EqUnitRoleEnum.CARRIAGE, true);
		chsUnit.detach(ctrUnit);
		assertNull(ctrUnit.getNext());
		assertEquals(chsUnit, ctrUnit1.getNext());
		assertEquals(CARRIAGE, chsUnit.getRole());

		// Detaching ctrUnit1 removes only its own link; the chassis stays CARRIAGE with ctrUnit.
		ctrUnit.attach(chsUnit, CARRIAGE);
		ctrUnit1.detach();
		assertNull(ctrUnit1.getNext());
		assertEquals(chsUnit, ctrUnit.getNext());
		assertEquals(CARRIAGE, chsUnit.getRole());

		chsUnit.detach();
		assertNull(ctrUnit.getNext());
		assertEquals(PRIMARY, chsUnit.getRole());

		ctrUnit.attach(chsUnit._eq, EqUnitRoleEnum.CARRIAGE, true);
		ctrUnit1.attach(chsUnit._eq, EqUnitRoleEnum.CARRIAGE, true);
		assertEquals(chsUnit, ctrUnit.getNext());
		assertEquals(chsUnit, ctrUnit1.getNext());
		assertEquals(CARRIAGE, chsUnit.getRole());

		chsUnit.detach();
		assertNull(ctrUnit.getNext());
		assertNull(ctrUnit1.getNext());
		assertEquals(PRIMARY, chsUnit.getRole());

		ctrUnit.attach(chsUnit._eq, EqUnitRoleEnum.CARRIAGE, true);
		ctrUnit1.attach(chsUnit._eq, EqUnitRoleEnum.CARRIAGE, true);
		Eq acry = getAcry();

		// ACCESSORY requested on a chassis comes back as ACCESSORY_ON_CHS. Detaching the chassis
		// from its two containers keeps that accessory linked to the chassis.
		TUnit acryUnit = chsUnit.attach(acry, EqUnitRoleEnum.ACCESSORY);
		chsUnit.detach();
		assertNull(ctrUnit.getNext());
		assertNull(ctrUnit1.getNext());

		assertEquals(PRIMARY, chsUnit.getRole());
		assertEquals(ACCESSORY_ON_CHS, acryUnit.getRole());
		assertEquals(chsUnit, acryUnit.getNext());
	}

	/**
	 * attach chs as carriage role
	 *
	 * @throws Exception
	 */
	public void testAttachChassis() throws Exception {
		// The chassis becomes the container's next. Each side records its own event:
		// UNIT_CARRIAGE_MOUNT on the chassis and UNIT_MOUNT on the container.
		TUnit ctrUnit = getCtrUnit();
		Eq chs = getChs();
		TUnit chsUnit = ctrUnit.attach(chs, EqUnitRoleEnum.CARRIAGE);
		assertEquals(chsUnit, ctrUnit.getNext());
		assertEquals(PRIMARY, ctrUnit.getRole());
		assertEquals(CARRIAGE, chsUnit.getRole());

		assertTrue(chsUnit.isEventRecorded(UNIT_CARRIAGE_MOUNT, ctrUnit));
		assertTrue(ctrUnit.isEventRecorded(UNIT_MOUNT, chsUnit));
	}

	/**
	 * attach acry as accessory role
	 *
	 * @throws Exception
	 */
	public void testAttachAccessory() throws Exception {
		// For an accessory the link points the other way: the accessory's next is the container,
		// and the container's next is not asserted.
		TUnit ctrUnit = getCtrUnit();
		Eq acry = getAcry();
		TUnit acryUnit = ctrUnit.attach(acry, EqUnitRoleEnum.ACCESSORY);
		assertEquals(ctrUnit, acryUnit.getNext());
		assertEquals(PRIMARY, ctrUnit.getRole());
		assertEquals(ACCESSORY, acryUnit.getRole());

		assertTrue(ctrUnit.isEventRecorded(UNIT_MOUNT, acryUnit));
		assertTrue(acryUnit.isEventRecorded(UNIT_CTR_ACCESSORY_MOUNT, ctrUnit));
	}

	public void testSwipeChassisInUse() throws Exception {
		// Under USER_LCL, a second CARRIAGE attach replaces the first chassis and records a
		// carriage dismount on the old one.
		setDataSource(DataSourceEnum.USER_LCL);
		Eq chs1 = getChs("Chs1");
		Eq chs2 = getChs("Chs2");
		TUnit ctrUnit = getCtrUnit();
		TUnit chsUnit1 = ctrUnit.attach(chs1, CARRIAGE);


		TUnit chsUnit2 = ctrUnit.attach(chs2, EqUnitRoleEnum.CARRIAGE);
		assertEquals(chsUnit2, ctrUnit.getNext());

		assertTrue(chsUnit1.isEventRecorded(UNIT_CARRIAGE_DISMOUNT, ctrUnit));
		assertTrue(chsUnit2.isEventRecorded(UNIT_CARRIAGE_MOUNT, ctrUnit));

		assertTrue(chsUnit2.isEventRecorded(UNIT_CARRIAGE_MOUNT, ctrUnit));
		assertTrue(ctrUnit.isEventRecorded(UNIT_MOUNT, chsUnit2));
	}

	public void testSwipeAccessoryInUse() throws Exception {
		// The same replacement applies to accessories under USER_LCL. The dismount event is
		// recorded on the displaced accessory.
		setDataSource(DataSourceEnum.USER_LCL);
		Eq acry1 = getAcry("Acry1");
		Eq acry2 = getAcry("Acry2");
		TUnit ctrUnit = getCtrUnit();
		TUnit acryUnit1 = ctrUnit.attach(acry1, EqUnitRoleEnum.ACCESSORY);
		TUnit acryUnit2 = ctrUnit.attach(acry2, EqUnitRoleEnum.ACCESSORY);

		assertEquals(ctrUnit, acryUnit2.getNext());

		assertTrue(acryUnit1.isEventRecorded(UNIT_CTR_ACCESSORY_DISMOUNT, ctrUnit));
		assertTrue(acryUnit2.isEventRecorded(UNIT_CTR_ACCESSORY_MOUNT, ctrUnit));

		assertTrue(acryUnit2.isEventRecorded(UNIT_CTR_ACCESSORY_MOUNT, ctrUnit));
		assertTrue(ctrUnit.isEventRecorded(UNIT_MOUNT, acryUnit2));
	}

	public void testSwipeAccessory() throws Exception {
		// The same Eq is attached to two containers. Because findNodeByKey resolves it through
		// _cache to acryUnit's node, the accessory moves from Ctr1 to Ctr2, and dismount events
		// are recorded for Ctr1.
		Eq acry = getAcry();

		TUnit ctrUnit1 = getCtrUnit("Ctr1");
		TUnit ctrUnit2 = getCtrUnit("Ctr2");

		TUnit acryUnit = ctrUnit1.attach(acry, EqUnitRoleEnum.ACCESSORY);
		ctrUnit2.attach(acry, EqUnitRoleEnum.ACCESSORY);

		assertEquals(ctrUnit2, acryUnit.getNext());
		assertTrue(ctrUnit1.isEventRecorded(UNIT_DISMOUNT, acryUnit));
		assertTrue(acryUnit.isEventRecorded(UNIT_CTR_ACCESSORY_DISMOUNT, ctrUnit1));
		assertTrue(ctrUnit2.isEventRecorded(UNIT_MOUNT, acryUnit));
		assertTrue(acryUnit.isEventRecorded(UNIT_CTR_ACCESSORY_MOUNT, ctrUnit2));
	}

	public void testSwipeChassis() throws Exception {
		// A chassis moved from Ctr1 to Ctr2 records mount events for Ctr2 and dismount events for
		// Ctr1, and Ctr1's next becomes null.
		Eq chs = getChs();

		TUnit ctrUnit1 = getCtrUnit("Ctr1");
		TUnit chsUnit = ctrUnit1.attach(chs, EqUnitRoleEnum.CARRIAGE);
		assertEquals(chsUnit, ctrUnit1.getNext());
		assertEquals(CARRIAGE, chsUnit._role);
		assertEquals(PRIMARY, ctrUnit1._role);
		assertTrue(ctrUnit1.isEventRecorded(UNIT_MOUNT, chsUnit));
		assertTrue(chsUnit.isEventRecorded(UNIT_CARRIAGE_MOUNT, ctrUnit1));

		TUnit ctrUnit2 = getCtrUnit("Ctr2");
		ctrUnit2.attach(chs, EqUnitRoleEnum.CARRIAGE);
		assertTrue(ctrUnit2.isEventRecorded(UNIT_MOUNT, chsUnit));
		assertTrue(chsUnit.isEventRecorded(UNIT_CARRIAGE_MOUNT, ctrUnit2));
		assertTrue(ctrUnit1.isEventRecorded(UNIT_DISMOUNT, chsUnit));
		assertTrue(chsUnit.isEventRecorded(UNIT_CARRIAGE_DISMOUNT, ctrUnit1));
		assertNull(ctrUnit1.getNext());
		assertEquals(chsUnit, ctrUnit2.getNext());
	}

	public void testValidationRoleInUse() throws Exception {
		// Works on nodes directly. A second CARRIAGE on the same container is expected to raise
		// UNITS__ROLE_IN_USE instead of replacing the first chassis.
		IEqNode ctrNode = getCtrNode();
		IEqNode chsNode = getChsNode();

		try {
			ctrNode.attach(chsNode, EqUnitRoleEnum.CARRIAGE);
		} catch (InvalidateRoleException e) {
			fail(e.toString());
		}

		IEqNode chsNode1 = getChsNode("chs1");

		try {
			ctrNode.attach(chsNode1, EqUnitRoleEnum.CARRIAGE);
			fail("allows to use node in same role");
		} catch (InvalidateRoleException e) {
			fail(e.toString());
		} catch (BizViolation bv) {
			assertEquals(UNITS__ROLE_IN_USE, bv.getMessageKey());
		}
	}

	/**
	 * validate unit node making sure the swipe logic works properly
	 *
	 * @throws Exception
	 */
	public void testAttachChsSwipeExistingChs() throws Exception {
		// The four flags are swipe allowed, strictly validated, multiple equipment allowed and
		// event recording allowed, in the order TUnit.attach forwards them. The returned node is
		// reassigned because attach returns the node that was actually linked.
		setDataSource(DataSourceEnum.IN_GATE);

		// start with in gate

		TUnitNode ctrNode = getCtrNode();
		TUnitNode chsNode = getChsNode();
		chsNode = ctrNode.attach(chsNode, CARRIAGE, true, true, false, true);
		assertEquals(chsNode, ctrNode.getNext());

		TUnitNode chs1Node = getChsNode("Chs1");
		// Under IN_GATE, a second chassis with swipe enabled replaces the first.
		chs1Node = ctrNode.attach(chs1Node, CARRIAGE, true, true, false, true);
		assertEquals(chs1Node, ctrNode.getNext());

		// Under SNX the same call is expected to be rejected with UNITS__ROLE_IN_USE. Switching to
		// USER_LCL at 357 lets it through.
		setDataSource(DataSourceEnum.SNX);

		TUnitNode chs2Node = getChsNode("Chs2");
		try {
			chs2Node = ctrNode.attach(chs2Node, CARRIAGE, true, true, false, true);
			fail("should fail as chs already attached");
		}
		catch (BizViolation bv) {
			assertEquals(UNITS__ROLE_IN_USE, bv.getMessageKey());
		}

		setDataSource(DataSourceEnum.USER_LCL);
		chs2Node = ctrNode.attach(chs2Node, EqUnitRoleEnum.CARRIAGE, true, true, false, true);
		assertEquals(chs2Node, ctrNode.getNext());
	}


	/**
	 * validate unit node making sure the swipe logic works properly
	 *
	 * @throws Exception
	 */
	public void testAttachAcrySwipeExistingAcrys() throws Exception {
		// The first two accessories share the container through the allow-multiple flag.
		setDataSource(DataSourceEnum.USER_LCL);
		TUnit ctrUnit = getCtrUnit("CX");
		Eq acry1 = getAcry("ACR1");
		Eq acry2 = getAcry("ACR2");

		TUnit acryUnit1 = ctrUnit.attach(acry1, ACCESSORY, true);
		TUnit acryUnit2 = ctrUnit.attach(acry2, ACCESSORY, true);
		assertEquals(ctrUnit, acryUnit1.getNext());
		assertEquals(ctrUnit, acryUnit2.getNext());

		Eq acry3 = getAcry("ACR3");
		// A third accessory attached without that flag displaces both earlier ones, which return
		// to PRIMARY with no next.
		TUnit acryUnit3 = ctrUnit.attach(acry3, ACCESSORY);
		assertEquals(ctrUnit, acryUnit3.getNext());
		assertNull(acryUnit1.getNext());
        assertNull(acryUnit2.getNext());
        
		assertEquals(ACCESSORY, acryUnit3.getRole());
		assertEquals(PRIMARY, acryUnit1.getRole());
		assertEquals(PRIMARY, acryUnit2.getRole());
		assertEquals(PRIMARY, ctrUnit.getRole());
	}

	public void testAttachMultipleAcry() throws Exception {
		setDataSource(DataSourceEnum.USER_LCL);
		// Nodes are linked with multiple allowed and swipe off, so both accessories keep the
		// container as next.
		TUnitNode ctrNode = getCtrNode("CAMU1234001");
		TUnitNode acryNode1 = getAcryNode("CAMACRY1");
		TUnitNode acryNode2 = getAcryNode("CAMACRY2");

		ctrNode.attach(acryNode1, ACCESSORY, true, false, true, true);
		ctrNode.attach(acryNode2, ACCESSORY, true, false, true, true);
		assertEquals(ctrNode, acryNode1.getNext());
		assertEquals(ctrNode, acryNode2.getNext());
	}


	public void testMultiChs() throws Exception {
		// The third argument true means multiple allowed with swipe off, so both containers keep
		// the one chassis as next.
		Eq chs = getChs();
		TUnit ctrUnit1 = getCtrUnit("C1");
		TUnit ctrUnit2 = getCtrUnit("C2");
		TUnit chsUnit = ctrUnit1.attach(chs, CARRIAGE);
		ctrUnit2.attach(chs, CARRIAGE, true);
		assertEquals(chsUnit, ctrUnit1.getNext());
		assertEquals(chsUnit, ctrUnit2.getNext());
	}

	/**
	 * Swipe is not allowed
	 *
	 * @throws Exception
	 */
	public void testSwipeAcryNotAllowed() throws Exception {
		// With swipe disabled (third flag false), moving an accessory that is already on C1 must
		// raise UNITS__EQUIP_IN_USE.
		Eq acry = getAcry();

		TUnit ctrUnit1 = getCtrUnit("C1");
		TUnit ctrUnit2 = getCtrUnit("C2");
		ctrUnit1.attach(acry, EqUnitRoleEnum.ACCESSORY);
		try {
			ctrUnit2.attach(acry, EqUnitRoleEnum.ACCESSORY, false, true, false, false);
			fail("already accessory is attached to C1");
		} catch (BizViolation inBizViolation) {
			assertEquals(UNITS__EQUIP_IN_USE, inBizViolation.getMessageKey());
		}
	}

	public void testSwipeChsyNotAllowed() throws Exception {
		// Same rule for a chassis: with swipe off it cannot be taken from C1.
		Eq chs = getChs();

		TUnit ctrUnit1 = getCtrUnit("C1");
		TUnit ctrUnit2 = getCtrUnit("C2");
		ctrUnit1.attach(chs, EqUnitRoleEnum.CARRIAGE);
		try {
			ctrUnit2.attach(chs, EqUnitRoleEnum.CARRIAGE, false, true, false, false);
			fail("already accessory is attached to C1");
		} catch (BizViolation bv) {
			assertEquals(UNITS__EQUIP_IN_USE, bv.getMessageKey());
		}
	}

	public void testChsBundledOnChs() throws Exception {
		// A chassis carrying another chassis as PAYLOAD is itself given the CARRIAGE role.
		Eq chs1 = getChs("Chs1");
		TUnit chsUnit = getChsUnit();
		TUnit chsUnit1 = chsUnit.attach(chs1, EqUnitRoleEnum.PAYLOAD);

		assertEquals(CARRIAGE, chsUnit.getRole());
		assertEquals(PAYLOAD, chsUnit1.getRole());
		assertEquals(chsUnit, chsUnit1.getNext());
	}

	/**
	 * Validate Events generated
	 *
	 * @throws Exception
	 */
	public void testEvent() throws Exception {
		// Checks the full set of events after attaching a chassis, an accessory, two payloads and
		// a chassis accessory to one container.
		TUnit ctrUnit = getCtrUnit();
		Eq chs = getChs();
		TUnit chsUnit = ctrUnit.attach(chs, CARRIAGE);

		Eq acry = getAcry();
		TUnit acryUnit = ctrUnit.attach(acry, ACCESSORY);

		TUnit bundle1 = getChsUnit("B1");
		TUnit bundle2 = getChsUnit("B2");

		// The first payload records UNIT_BUNDLE on the master and the second records
		// UNIT_BUNDLE_ADD. Each payload records UNIT_BUNDLE_PAYLOAD_ADD against the master.
		TUnit bundleUnit1 = ctrUnit.attach(bundle1, PAYLOAD);
		TUnit bundleUnit2 = ctrUnit.attach(bundle2, PAYLOAD);


		Eq chsAcry = getAcry("ChsAc");
		assertEquals(chsUnit, ctrUnit.getNext());

		// An accessory on the chassis records UNIT_CHS_ACCESSORY_MOUNT, and the chassis records
		// UNIT_MOUNT for it.
		TUnit chsAcryUnit = chsUnit.attach(chsAcry, EqUnitRoleEnum.ACCESSORY_ON_CHS);

		assertTrue(ctrUnit.isEventRecorded(UNIT_MOUNT, chsUnit));
		assertTrue(chsUnit.isEventRecorded(UNIT_CARRIAGE_MOUNT, ctrUnit));

		assertTrue(ctrUnit.isEventRecorded(UNIT_MOUNT, acryUnit));
		assertTrue(acryUnit.isEventRecorded(UNIT_CTR_ACCESSORY_MOUNT, ctrUnit));

		assertTrue(chsUnit.isEventRecorded(UNIT_MOUNT, chsAcryUnit));
		assertTrue(chsAcryUnit.isEventRecorded(UNIT_CHS_ACCESSORY_MOUNT, chsUnit));

		assertTrue(ctrUnit.isEventRecorded(UNIT_BUNDLE, bundleUnit1));
		assertTrue(ctrUnit.isEventRecorded(UNIT_BUNDLE_ADD, bundleUnit2));

		assertTrue(bundleUnit1.isEventRecorded(UNIT_BUNDLE_PAYLOAD_ADD, ctrUnit));
		assertTrue(bundleUnit2.isEventRecorded(UNIT_BUNDLE_PAYLOAD_ADD, ctrUnit));
	}

	public void testRoleInUseChsSwipeEvent() throws Exception {
		// The first CARRIAGE attach happens before any data source is set. After switching to
		// USER_LCL, a second chassis displaces the first, which returns to PRIMARY.
		TUnit ctrUnit = getCtrUnit();
		TUnit chsUnit1 = getChsUnit("Chs1");

		ctrUnit.attach(chsUnit1, EqUnitRoleEnum.CARRIAGE);
		assertEquals(CARRIAGE, chsUnit1.getRole());
		assertEquals(PRIMARY, ctrUnit.getRole());


		setDataSource(DataSourceEnum.USER_LCL);
		TUnit chsUnit2 = getChsUnit("Chs2");
		ctrUnit.attach(chsUnit2, EqUnitRoleEnum.CARRIAGE);
		assertEquals(chsUnit2, ctrUnit.getNext());
		assertEquals(CARRIAGE, chsUnit2.getRole());
		assertEquals(PRIMARY, chsUnit1.getRole());
	}

	public void testRoleInUseCount() throws Exception {
		// getNodesInRole counts the container's linked nodes per role. Expected counts: two
		// accessories (the second added with allow-multiple), one carriage and two payloads.
		setDataSource(DataSourceEnum.USER_LCL);
		TUnit ctrUnit = getCtrUnit();

		Eq acry1 = getAcry("A1");
		ctrUnit.attach(acry1, ACCESSORY);

		Eq acry2 = getAcry("A2");
		ctrUnit.attach(acry2, ACCESSORY, true);
		assertEquals(2, ctrUnit.getUnitNode().getNodesInRole(ACCESSORY).size());

		TUnit chsUnit = getChsUnit();
		ctrUnit.attach(chsUnit, CARRIAGE);
		assertEquals(1, ctrUnit.getUnitNode().getNodesInRole(CARRIAGE).size());

		TUnit bundleUnit1 = getCtrUnit("B1");
		TUnit bundleUnit2 = getCtrUnit("B2");
		ctrUnit.attach(bundleUnit1, PAYLOAD);
		ctrUnit.attach(bundleUnit2, PAYLOAD);
		assertEquals(2, ctrUnit.getUnitNode().getNodesInRole(PAYLOAD).size());
	}

	public void testAttachAcrySwipeFromOtherUnit() throws Exception {
		// An accessory swiped from C1 to C2 keeps its ACCESSORY role.
		TUnit ctrUnit1 = getCtrUnit("C1");
		TUnit ctrUnit2 = getCtrUnit("C2");
		
		Eq acry = getAcry();
		TUnit acryUnit = ctrUnit1.attach(acry, EqUnitRoleEnum.ACCESSORY);
		ctrUnit2.attach(acry, EqUnitRoleEnum.ACCESSORY);
		
		assertEquals(ctrUnit2, acryUnit.getNext());
		assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit.getRole());
        
	}

	public void testUnlinkAcry() throws Exception {
		// Detaching through the unit's node records dismount events on both the accessory and the
		// container.
		Eq acry = getAcry();
		TUnit ctrUnit = getCtrUnit();

		TUnit acryUnit = ctrUnit.attach(acry, EqUnitRoleEnum.ACCESSORY);
		assertEquals(ctrUnit, acryUnit.getNext());

		acryUnit.getUnitNode().detach();
		assertEquals(PRIMARY, acryUnit.getRole());
		assertNull(acryUnit.getNext());

		assertTrue(acryUnit.isEventRecorded(UNIT_CTR_ACCESSORY_DISMOUNT, ctrUnit));
		assertTrue(ctrUnit.isEventRecorded(UNIT_DISMOUNT, acryUnit));


		Eq payload1 = getCtr("P1");
		Eq payload2 = getCtr("P2");

		TUnit payloadUnit1 = ctrUnit.attach(payload1, EqUnitRoleEnum.PAYLOAD);
		TUnit payloadUnit2 = ctrUnit.attach(payload2, EqUnitRoleEnum.PAYLOAD);

		// Detaching the first of two payloads records UNIT_SWIPE on the master. Detaching the last
		// one at 575 records UNIT_UNBUNDLE instead.
		payloadUnit1.getUnitNode().detach();
		assertTrue(payloadUnit1.isEventRecorded(UNIT_BUNDLE_PAYLOAD_SWIPE, ctrUnit));
		assertTrue(ctrUnit.isEventRecorded(UNIT_SWIPE, payloadUnit1));

		payloadUnit2.getUnitNode().detach();
		assertTrue(payloadUnit2.isEventRecorded(UNIT_BUNDLE_PAYLOAD_SWIPE, ctrUnit));
		assertTrue(ctrUnit.isEventRecorded(UNIT_UNBUNDLE, payloadUnit2));

		assertEquals(PRIMARY, payloadUnit1.getRole());
		assertEquals(PRIMARY, payloadUnit2.getRole());
		assertEquals(PRIMARY, ctrUnit.getRole());

		assertNull(payloadUnit1.getNext());
		assertNull(payloadUnit2.getNext());


		// Taking the chassis for C1 records a carriage dismount against the container it left.
		Eq chs = getChs();
		TUnit chsUnit = ctrUnit.attach(chs, EqUnitRoleEnum.CARRIAGE);

		TUnit ctrUnit1 = getCtrUnit("C1");
		ctrUnit1.attach(chs, EqUnitRoleEnum.CARRIAGE);

		assertTrue(chsUnit.isEventRecorded(UNIT_CARRIAGE_DISMOUNT, ctrUnit));
		assertTrue(ctrUnit.isEventRecorded(UNIT_DISMOUNT, chsUnit));
	}

	public void testStuffCtr() throws Exception {
		// The bulk unit has no Eq. A container attached as PRIMARY leaves the bulk unit PRIMARY.
		TUnit blkUnit = getBlkUnit("BLK");
		Eq ctr = getCtr("C1");
		blkUnit.attach(ctr, EqUnitRoleEnum.PRIMARY);
		assertEquals(PRIMARY, blkUnit.getRole());
	}

	public void testSwipeChsWithAccessory() throws Exception {
		// A container and its accessory share one parent list.
		TUnit ctrUnit1 = getCtrUnit("C1");
		Eq acry1 = getAcry("A1");

		TUnit acryUnit1 = ctrUnit1.attach(acry1, ACCESSORY);
		assertEquals(ctrUnit1.getUnitNode().getParent(), acryUnit1.getUnitNode().getParent());
		assertEquals(ctrUnit1, acryUnit1.getNext());
		assertEquals(ACCESSORY, acryUnit1.getRole());

		Eq chs = getChs();
		TUnit chsUnit = ctrUnit1.attach(chs, EqUnitRoleEnum.CARRIAGE);
		assertEquals(chsUnit, ctrUnit1.getNext());
		assertEquals(CARRIAGE, chsUnit.getRole());

		Eq acry2 = getAcry("A2");
		// ACCESSORY requested on the chassis is turned into ACCESSORY_ON_CHS.
		TUnit acryUnit2 = chsUnit.attach(acry2, ACCESSORY);

		assertEquals(chsUnit, acryUnit2.getNext());
		assertEquals(ACCESSORY_ON_CHS, acryUnit2.getRole());


		TUnit ctrUnit2 = getCtrUnit("C2");
		// Moving the chassis to C2 brings its accessory along. C1 keeps only its own accessory,
		// and its next is cleared.
		ctrUnit2.attach(chs, EqUnitRoleEnum.CARRIAGE);

		assertEquals(chsUnit, acryUnit2.getNext());
		assertEquals(ACCESSORY_ON_CHS, acryUnit2.getRole());

		assertEquals(chsUnit, ctrUnit2.getNext());
		assertEquals(CARRIAGE, chsUnit.getRole());

		assertNull(ctrUnit1.getNext());
		assertEquals(ctrUnit1, acryUnit1.getNext());
		assertEquals(1, ctrUnit1.getUnitNode().getNodesInRole(ACCESSORY).size());
		assertEquals(ACCESSORY, acryUnit1.getRole());
	}

	/**
	 * Attach two units to one chassis, allowing multiple equipment.
	 * Then detach the chassis from each unit; all three should end up standalone
	 */
	public void testTwoUnitsMountedOnAChassisAndDetachChsFromEachCtr() throws BizViolation {
		// Both containers share one chassis through the allow-multiple flag. From the chassis
		// side, getNodesInRole(PRIMARY) counts both containers, then drops to zero after the two
		// targeted detaches.
		TUnit ctrUnit1 = getCtrUnit("C1");
		TUnit ctrUnit2 = getCtrUnit("C2");
		Eq chs = getChs();

        TUnit chsUnit = ctrUnit1.attach(chs, EqUnitRoleEnum.CARRIAGE, true);
		assertNotNull(chsUnit.getUnitNode().getParent());
        assertEquals(chsUnit, ctrUnit1.getNext());

        ctrUnit2.attach(chs, EqUnitRoleEnum.CARRIAGE, true);
		assertEquals(chsUnit, ctrUnit2.getNext());

		assertEquals (2, chsUnit.getUnitNode().getNodesInRole(PRIMARY).size());

		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getRole());

		chsUnit.detach(ctrUnit1);
		chsUnit.detach(ctrUnit2);

		assertEquals (0, chsUnit.getUnitNode().getNodesInRole(PRIMARY).size());
		assertNull(ctrUnit1.getNext());
		assertNull(ctrUnit2.getNext());

		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getRole());
	}

	/**
	 * Make sure that after unlinking chassis, swiping chassis on another unit,
	 * and then linking with ctr makes the retained units properly linked
	 */
	public void testAttachChassisShouldSwipeOldChassisIfSwipeAllowed() throws Exception {
		// chs1 is shared by C1 and C2, and chs2 by C3 and C4.
		setDataSource(DataSourceEnum.USER_LCL);
		TUnit ctrUnit1 = getCtrUnit("C1");
		TUnit ctrUnit2 = getCtrUnit("C2");
		TUnit ctrUnit3 = getCtrUnit("C3");
		TUnit ctrUnit4 = getCtrUnit("C4");

		Eq chs1 = getChs("Chs1");
		Eq chs2 = getChs("Chs2");


		TUnit chsUnit1 = ctrUnit1.attach(chs1, CARRIAGE, true);
		ctrUnit2.attach(chs1, CARRIAGE, true);

		ctrUnit3.attach(chs2, CARRIAGE, true);
		TUnit chsUnit2 = ctrUnit4.attach(chs2, CARRIAGE, true);

		// C1 takes chs2 with swipe on and multiple off. Expected result: C1 ends on chs2, C2 keeps
		// chs1, and C3 and C4 lose chs2.
		ctrUnit1.attach(chs2, CARRIAGE, true, true, false, false);

		assertEquals(chsUnit2, ctrUnit1.getNext());
		assertEquals(chsUnit1, ctrUnit2.getNext());
		assertNull(ctrUnit3.getNext());
		assertNull(ctrUnit4.getNext());
	}


	public void testDetachCtrAcryFromChs() throws Exception {
		// The parent list is captured before detach so the test can show the container stays in
		// it, with its accessory, while the chassis is left with none.
		TUnit ctrUnit = getCtrUnit();
		TUnit acryUnit = ctrUnit.attach(getAcry(), ACCESSORY);
		TUnit chsUnit = ctrUnit.attach(getChs(), CARRIAGE);

		INodeLinkedList parent = ctrUnit.getUnitNode().getParent();
		ctrUnit.detach();

		assertEquals(parent, ctrUnit.getUnitNode().getParent());
		assertNull(chsUnit.getUnitNode().getParent());

		assertNull(ctrUnit.getNext());
		assertEquals(ctrUnit, acryUnit.getNext());
		assertEquals(PRIMARY, chsUnit.getRole());
		assertEquals(PRIMARY, ctrUnit.getRole());
		assertEquals(ACCESSORY, acryUnit.getRole());
	}


	/**
	 * Should swipe bundle on chassis instead of swiping unit from unit on which bundling has been performed.
	 * @throws Exception
	 */
	public void testCtrAndBundleOnChassisAndDetach() throws Exception {
		// The second getChs() builds a new Eq with id "Chs", which equals the first one.
		// findNodeByKey therefore returns chsUnit's node from _cache, and the chassis ends up
		// shared by both containers.
		TUnit ctrUnit1 = getCtrUnit("C1");
		TUnit ctrUnit2 = getCtrUnit("C2");

		TUnit chsUnit = ctrUnit1.attach(getChs(), CARRIAGE);
		TUnit bunUnit = ctrUnit2.attach(getCtr("B1"), PAYLOAD);
		ctrUnit2.attach(getChs(), CARRIAGE, true);
		// Detaching ctrUnit2 leaves the chassis in ctrUnit1's list and the bundle in ctrUnit2's
		// list.
		ctrUnit2.detach();

		assertEquals(chsUnit, ctrUnit1.getNext());
		assertFalse(chsUnit.getUnitNode().getParent().equals(ctrUnit2.getUnitNode().getParent()));
		assertEquals(chsUnit.getUnitNode().getParent(), ctrUnit1.getUnitNode().getParent());
		assertEquals(ctrUnit2.getUnitNode().getParent(), bunUnit.getUnitNode().getParent());
	}


	public void testChassisAttachedToBareChassis() throws Exception{
		// Mounting a chassis as CARRIAGE on a bare chassis must raise
		// BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS.
		try {
			TUnit chsUnit = getChsUnit("Chs1");
			Eq chs = getChs("Chs2");
			chsUnit.attach(chs, EqUnitRoleEnum.CARRIAGE);
			fail("Can't mount chassis on chassis");
		}catch(BizViolation inBizViolation){
			assertEquals(ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS,inBizViolation.getMessageKey());
		}
	}

	public void testDetachPrimaryUnitFromPayload() throws Exception{
		// master2 already leads its own bundle. Attaching it to master1 as PAYLOAD with swipe on
		// dissolves that bundle, so payload2 loses its next.
		TUnit master1 = getCtrUnit("M1");
		TUnit payload1 = getCtrUnit("P1");

		TUnit master2 = getCtrUnit("M2");
		TUnit payload2 = getCtrUnit("P2");


		master1.attach(payload1, EqUnitRoleEnum.PAYLOAD);
		master2.attach(payload2, EqUnitRoleEnum.PAYLOAD);

		master1.attach(master2._eq, EqUnitRoleEnum.PAYLOAD, true, true, false, false);

		assertEquals(master1,  payload1.getNext());
		assertEquals(master1,  master2.getNext());
		assertNull(payload2.getNext());

	}

	public void testDetachCtrFromChassisWithPayload() throws Exception{
		// A chassis that already carries a payload is expected to stay CARRIAGE after a container
		// is detached from it.
		TUnit payload  = getCtrUnit("P");
		TUnit chsUnit = getChsUnit();
		TUnit ctrUnit = getCtrUnit();

 		chsUnit.attach(payload, EqUnitRoleEnum.PAYLOAD);
		assertEquals(EqUnitRoleEnum.CARRIAGE,  chsUnit.getRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD,  payload.getRole());

		ctrUnit.attach(chsUnit._eq, EqUnitRoleEnum.CARRIAGE, true);
		assertEquals(EqUnitRoleEnum.PRIMARY,  ctrUnit.getRole());
		
		chsUnit.detach(ctrUnit);
		assertEquals(EqUnitRoleEnum.CARRIAGE,  chsUnit.getRole());
	}

	public void testDetachAcryFromChsWithBundle() throws Exception{
		// An accessory detached from a chassis that also carries a payload returns to PRIMARY.
		TUnit chsUnit1 = getChsUnit("Chs1");
		chsUnit1.attach(getChs("Chs2"),EqUnitRoleEnum.PAYLOAD);
		TUnit acryUnit = chsUnit1.attach(getAcry(), EqUnitRoleEnum.ACCESSORY);
		acryUnit.detach(chsUnit1);
		assertEquals(EqUnitRoleEnum.PRIMARY,  acryUnit.getRole());

	}
	public void testSwapChsPayloadChsDetachCall() throws Exception{
		// Detaching a payload chassis records UNIT_UNBUNDLE on the carrier and
		// UNIT_BUNDLE_PAYLOAD_SWIPE on the payload.
		TUnit chsUnit1 = getChsUnit("Chs1");
		TUnit chsUnit2 = getChsUnit("Chs2");
		chsUnit1.attach(chsUnit2._eq,EqUnitRoleEnum.PAYLOAD);
		assertEquals(chsUnit1,chsUnit2.getNext());
		chsUnit2.detach();
		assertTrue(chsUnit1.isEventRecorded(UNIT_UNBUNDLE,chsUnit2));
		assertTrue(chsUnit2.isEventRecorded(UNIT_BUNDLE_PAYLOAD_SWIPE,chsUnit1));
	}

	public void testSwipeCarriageFromPayload() {
		// Attaching the chassis to ctr2 as CARRIAGE swipes ctr1 off as payload. ctr1 returns to
		// PRIMARY and the chassis holds exactly one PRIMARY node.
		TUnit ctrUnit1 = getCtrUnit("ctr1");
		TUnit ctrUnit2 = getCtrUnit("ctr2");
		TUnit chsUnit = getChsUnit("chs");

		try {
			chsUnit.attach(ctrUnit1, EqUnitRoleEnum.PAYLOAD);
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, ctrUnit1.getRole());

		try {
			ctrUnit2.attach(chsUnit, EqUnitRoleEnum.CARRIAGE);
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}
		assertNull(ctrUnit1.getNext());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getRole());
		assertEquals(1, chsUnit.getUnitNode().getNodesInRole(EqUnitRoleEnum.PRIMARY).size());
	}

	public void testSwipePayload() {
		// A payload moved between masters records the swipe on itself and UNIT_UNBUNDLE on the old
		// master.
		TUnit slaveUnit = getCtrUnit("slave");
		TUnit ctrUnit1 = getCtrUnit("ctr1");
		TUnit ctrUnit2 = getCtrUnit("ctr2");

		try {
			ctrUnit1.attach(slaveUnit, EqUnitRoleEnum.PAYLOAD);
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}
		try {
			ctrUnit2.attach(slaveUnit, EqUnitRoleEnum.PAYLOAD);
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}

		assertEquals(ctrUnit2, slaveUnit.getNext());

		assertTrue(slaveUnit.isEventRecorded(UNIT_BUNDLE_PAYLOAD_SWIPE, ctrUnit1));
		assertTrue(ctrUnit1.isEventRecorded(UNIT_UNBUNDLE, slaveUnit));
	}

	/**
	 * ctr1 is master of a bundle and is now attached itself as a payload to ctr2. The bundle of ctr1
	 * is dissolved and ctr1 becomes payload of ctr2
	 */
	public void testSwipeAttachPrimaryAsPayload() {
		TUnit slaveUnit1 = getCtrUnit("slave1");
		TUnit slaveUnit2 = getCtrUnit("slave2");
		TUnit ctrUnit1 = getCtrUnit("ctr1");
		TUnit ctrUnit2 = getCtrUnit("ctr2");

		try {
			ctrUnit1.attach(slaveUnit1, EqUnitRoleEnum.PAYLOAD);
			assertEquals(ctrUnit1, slaveUnit1.getNext());
			ctrUnit1.attach(slaveUnit2, EqUnitRoleEnum.PAYLOAD);
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}

		try {
			ctrUnit2.attach(ctrUnit1, EqUnitRoleEnum.PAYLOAD);
			assertEquals(ctrUnit2, ctrUnit1.getNext());
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}

		assertNull(slaveUnit1.getNext());
		assertNull(slaveUnit2.getNext());
		assertEquals(ctrUnit2, ctrUnit1.getNext());

		assertEquals(EqUnitRoleEnum.PAYLOAD, ctrUnit1.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, slaveUnit1.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, slaveUnit2.getRole());

		assertTrue(slaveUnit1.isEventRecorded(UNIT_BUNDLE_PAYLOAD_SWIPE, ctrUnit1));
		assertTrue(slaveUnit2.isEventRecorded(UNIT_BUNDLE_PAYLOAD_SWIPE, ctrUnit1));
		// The varargs isEventRecorded overload passes if either slave matches, so these lines do
		// not show which slave got which event.
		assertTrue(ctrUnit1.isEventRecorded(EventEnum.UNIT_SWIPE, slaveUnit1, slaveUnit2));
		assertTrue(ctrUnit1.isEventRecorded(EventEnum.UNIT_UNBUNDLE, slaveUnit1, slaveUnit2));
		assertTrue(ctrUnit1.isEventRecorded(EventEnum.UNIT_BUNDLE_PAYLOAD_ADD, ctrUnit2));
		assertTrue(ctrUnit2.isEventRecorded(EventEnum.UNIT_BUNDLE, ctrUnit1));
	}

	/**
	 * CHS2 is mounted on CHS1 at payload position. Detach CHS2.
	 * CHS2 should be standalone and CHS1 should be standalone as it was payload and master is now gone
	 */
	public void testChsPayloadDetach() {
		// Once the payload chassis is detached, the carrier has no payload left and both chassis
		// are expected back in PRIMARY.
		TUnit chsUnit1 = getChsUnit("CHS1");
		TUnit chsUnit2 = getChsUnit("CHS2");

		try {
			assertEquals(EqUnitRoleEnum.PRIMARY,  chsUnit2.getRole());
			assertEquals(EqUnitRoleEnum.PRIMARY,  chsUnit1.getRole());

			chsUnit1.attach(chsUnit2, EqUnitRoleEnum.PAYLOAD);
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}
		assertEquals(EqUnitRoleEnum.PAYLOAD,  chsUnit2.getRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE,  chsUnit1.getRole());

		try {
			chsUnit2.detach();
			assertEquals(EqUnitRoleEnum.PRIMARY,  chsUnit2.getRole());
			assertEquals(EqUnitRoleEnum.PRIMARY,  chsUnit1.getRole());

		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());

		}

	}

	/**
	 * CTR2 is payloaded to CTR1. Detach CTR2
	 * Both CTR2 and CTR1 should be standalone
	 */
	public void testCtrInPayloadAndDetach() {
		// Payload detach on containers: both units are expected to return to PRIMARY.
		TUnit ctrUnit1 = getCtrUnit("CTR1");
		TUnit ctrUnit2 = getCtrUnit("CTR2");

		try {
			ctrUnit1.attach(ctrUnit2, EqUnitRoleEnum.PAYLOAD);
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}
		try {
			ctrUnit2.detach();
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getLocalizedMessage());
		}
		assertEquals(EqUnitRoleEnum.PRIMARY,  ctrUnit1.getRole());
		assertEquals(EqUnitRoleEnum.PRIMARY,  ctrUnit2.getRole());
	}

	public void testCtrAttachAcryOnChs() {
	}


	public void testAttachChsToCtrAlreadyMounted() {
	}

	/**
	 * A fresh TransactionParms is bound only when none is bound on this thread, so later calls in
	 * the same test reuse the first binding; tearDown unbinds it.
	 */
	private static void setDataSource(DataSourceEnum inDataSource) {
		if (!TransactionParms.isBound()) {
			TransactionParms parms = new TransactionParms();
			parms.bind();
		}
		ContextHelper.setThreadDataSource(inDataSource);
	}

	/**
	 * Clearing _cache is needed because ids such as "Ctr" and "Chs" repeat across tests. A stale
	 * entry would let findNodeByKey return a node from an earlier test.
	 */
	@Override
	protected void tearDown() throws Exception {
		if (TransactionParms.isBound()) {
			TransactionParms.unbind();
		}

		_cache.clear();
		super.tearDown();

	}

	private static TUnit getChsUnit() {
		return getChsUnit("Chs");
	}

	/**
	 * The TUnit constructor registers the new unit's node in _cache under this Eq.
	 */
	private static TUnit getChsUnit(String inEqId) {
		return new TUnit(new Eq(inEqId, EquipClassEnum.CHASSIS), UnitVisitStateEnum.ACTIVE);
	}

	private static TUnit getCtrUnit(String inEqId) {
		return new TUnit(new Eq(inEqId, EquipClassEnum.CONTAINER), UnitVisitStateEnum.ACTIVE);
	}

	/**
	 * Uses the id-only constructor, so the unit has no Eq.
	 */
	private static TUnit getBlkUnit(String inUnitId) {
		return new TUnit(inUnitId, UnitVisitStateEnum.ACTIVE);
	}

	private static TUnit getCtrUnit() {
		return getCtrUnit("Ctr");
	}

	/**
	 * Wraps a freshly built container unit, whose node is already registered in _cache by the
	 * TUnit constructor.
	 */
	private static TUnitNode getCtrNode(String inEqId) {
		return new TUnitNode(new TUnit(new Eq(inEqId, EquipClassEnum.CONTAINER), UnitVisitStateEnum.ACTIVE));
	}

	private static TUnitNode getCtrNode() {
		return getCtrNode("Ctr");
	}

	/**
	 * Builds a node with no unit value. It enters _cache only once setInternalNext links it.
	 */
	private static TUnitNode getChsNode(String inChsId){
		return new TUnitNode(new Eq(inChsId, EquipClassEnum.CHASSIS));
	}

	private static TUnitNode getChsNode(){
		return getChsNode("Chs");
	}

	private static Eq getChs(String inEqId) {
		return new Eq(inEqId, EquipClassEnum.CHASSIS);

	}


	private static Eq getCtr() {
		return getCtr("Ctr");
	}

	private static Eq getCtr(String inCtrId) {
		return new Eq(inCtrId, EquipClassEnum.CONTAINER);
	}


	private static Eq getChs() {
		return getChs("Chs");
	}

	private static Eq getAcry() {
		return getAcry("Acry");
	}

	private static Eq getAcry(String inEqId) {
		return new Eq(inEqId, EquipClassEnum.ACCESSORY);
	}

	/**
	 * Value-less node, as for chassis, registered in _cache only when linked.
	 */
	private static TUnitNode getAcryNode(String inEqId) {
		return new TUnitNode(new Eq(inEqId, EquipClassEnum.ACCESSORY));
	}

	private TUnitNode getAcryNode() {
		return getAcryNode("Acry");
	}

	/**
	 * Simulates equipment
	 */
	private static class Eq {
		/**
		 * Only _eqId takes part in equals and hashCode, and the class is ignored. For example,
		 * getChs("X") and getCtr("X") are the same key in _cache.
		 */
		private Eq(String inEqId, EquipClassEnum inEquipClassEnum) {
			_eqId = inEqId;
			_eqClass = inEquipClassEnum;
		}

		@Override
		public boolean equals(Object inEq) {
			Eq eq = (Eq) inEq;
			return eq._eqId.equals(this._eqId);
		}

		@Override
		public int hashCode() {
			return _eqId.hashCode();
		}


		@Override
		public String toString() {
			// This string also becomes a TUnit's _id, for example "Ctr:" followed by the class
			// key.
			return _eqId + ":" + _eqClass.getKey();
		}

		private String _eqId;
		private EquipClassEnum _eqClass;
	}

	/**
	 * Simulates unit
	 */
	private static class TUnit {
		/**
		 * isEventRecorded searches this list; events are appended by recordNodeEvent.
		 */
		private List<TEvent> _events = new ArrayList<TEvent>();

		private String _id;
		private TUnit _next;
		/**
		 * Field initializers run before the constructor body, so _eq is still null here. TUnitNode
		 * therefore receives a null key and files itself in _cache under null, and
		 * TUnitNode.getKey later falls back to this unit's _eq.
		 */
		private TUnitNode _unitNode = new TUnitNode(this);
		private Eq _eq;
		private UnitVisitStateEnum _visitState;
		private EqUnitRoleEnum _role;

		private TUnit(@NotNull Eq inEq, @NotNull UnitVisitStateEnum inUnitVisitStateEnum) {
			this._eq = inEq;
			this._id = this._eq.toString();
			this._visitState = inUnitVisitStateEnum;
			this._role = PRIMARY;
			// Re-registers the node under the real Eq, so findNodeByKey for any Eq with the same
			// id reaches this unit's node.
			LinkedUnitNodeSaTestSuite._cache.put(inEq, this.getUnitNode());
		}


		/**
		 * No Eq is set, so the node's key stays null, getEqClass returns null, and the node is
		 * cached only under the null key from the field initializer.
		 */
		private TUnit(String inUnitId, @NotNull UnitVisitStateEnum inUnitVisitStateEnum) {
			this._visitState = inUnitVisitStateEnum;
			this._role = PRIMARY;
			_id = inUnitId;
		}


		public TUnit attach(Eq inEq, EqUnitRoleEnum inRole) throws BizViolation {
			// The Eq is wrapped in a value-less node. The node returned by the base attach is
			// handed to its own value as _unitNode, so later getUnitNode calls on the returned
			// unit reach the node that was actually linked.
			TUnitNode unitNode = this._unitNode.attach(new TUnitNode(inEq), inRole);
			unitNode.getValue()._unitNode = unitNode;
			return unitNode.getValue();
		}

		public TUnit attach(TUnit inUnit, EqUnitRoleEnum inRole) throws BizViolation {
			// The unit's own node is passed in, so no repointing is needed.
			TUnitNode unitNode = this._unitNode.attach(inUnit.getUnitNode(), inRole);
			return unitNode.getValue();
		}



		public void detach() throws  BizViolation {
			this.getUnitNode().detach();
		}

		public void detach(TUnit inDetachFrom) throws  BizViolation {
			// The UnlinkContext limits the detach to the link with inDetachFrom. Tests expect
			// UNIT_CANNOT_DETACH_AS_NOT_ATTACHED when no such link exists.
			this.getUnitNode().detach(new UnlinkContext(inDetachFrom.getUnitNode()));
		}


		public TUnit attach(Eq inEq, EqUnitRoleEnum inRole, boolean inAllowMultiple) {
			TUnitNode unitNode = null;
			try {
				// true means multiple equipment allowed with swipe off; false means swipe on with
				// a single link. Strict validation and event recording are always on. Any
				// exception becomes a test failure, so callers need no throws clause.
				unitNode = this._unitNode.attach(new TUnitNode(inEq), inRole, !inAllowMultiple, true, inAllowMultiple, true);
			} catch (Exception e) {
				fail(e.toString());
			}

			// The returned node is re-read from _cache by its key, so the node registered for that
			// Eq is the one handed back.
			unitNode = LinkedUnitNodeSaTestSuite._cache.get(unitNode.getKey());
			unitNode.getValue()._unitNode = unitNode;
			return unitNode.getValue();
		}

		public TUnit attach(Eq inEq, EqUnitRoleEnum inRole, boolean inSwipeIsAllowed, boolean inStrictlyValidated, boolean inMultipleEquipmentAllowed, boolean inEventRecordAllowed) throws BizViolation {
			TUnitNode unitNode = this._unitNode.attach(new TUnitNode(inEq), inRole, inSwipeIsAllowed, inStrictlyValidated, inMultipleEquipmentAllowed, inEventRecordAllowed);
			return unitNode.getValue();
		}

		public TUnitNode getUnitNode() {
			return _unitNode;
		}

		public TUnit getNext() {
			return _next;
		}

		public EqUnitRoleEnum getRole() {
			return _role;
		}

		public void setNext(TUnit inTUnit) {
			this._next = inTUnit;
		}

		protected void recordNodeEvent(EventEnum inEventEnum, TUnitNode inRelatedNode, String inEventNotes) {
			// The related Eq is taken from the related node's key.
			TEvent event = new TEvent(inEventEnum, this._eq, inRelatedNode.getKey(), inEventNotes);
			_events.add(event);
		}

		protected void recordNodeEvent(EventEnum inEventEnum, TUnitNode inRelatedNode) {
			TEvent event = new TEvent(inEventEnum, this._eq, inRelatedNode.getKey(), null);
			_events.add(event);

		}

		protected void recordNodeEvent(EventEnum inEventEnum, TUnitNode inRelatedNode, PropertyKey inEventNotesKey) {
			TEvent event = new TEvent(inEventEnum, this._eq, inRelatedNode.getKey(), inEventNotesKey.getKey());

		}

		public boolean isEventRecorded(EventEnum inEventEnum, TUnit inRelatedUnit) {
			// The probe carries a null note. It still matches recorded events because
			// TEvent.equals ignores the note.
			TEvent event = new TEvent(inEventEnum, this._eq, inRelatedUnit._eq, null);
			return _events.contains(event);
		}

		public boolean isEventRecorded(EventEnum inEventEnum, TUnit... inRelatedUnit) {
			// Returns on the first related unit that has a matching event.
			for (TUnit relatedUnit : inRelatedUnit) {
				TEvent event = new TEvent(inEventEnum, this._eq, relatedUnit._eq, null);
				if (_events.contains(event)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return _id + "-" + _role;
		}

	}

	/**
	 * Object for Simulating Event
	 */
	private static final class TEvent {
		/**
		 * Equality covers the Eq, the related Eq and the event type; the note is only shown in
		 * toString.
		 */
		private EventEnum _eventEnum;
		private Eq _eq;
		private Eq _relatedEq;

		private String _note;


		TEvent(EventEnum inEventEnum, Eq inEq, Eq inRelatedEq, String inNote) {
			setEventEnum(inEventEnum);
			setEq(inEq);
			setRelatedEq(inRelatedEq);
			setNote(inNote);
		}

		@Override
		public boolean equals(Object o) {
			// Rejects null and foreign types before casting, then compares the three fields.
			if (o == null) return false;
			if (!(o instanceof TEvent)) return false;
			TEvent event = (TEvent) o;
			return (event.getRelatedEq().equals(getRelatedEq()) && event.getEq().equals(getEq()) && event.getEventEnum() == getEventEnum());
		}

		@Override
		public String toString() {
			return getEq() + "-" + getRelatedEq() + "-" + getEventEnum() + "-" + getNote();
		}

		@Override
		public int hashCode() {
			// Combines the same three fields that equals compares, so equal events hash alike.
			// With hashes 1, 2 and 4: 7*3+1=22, 7*22+2=156, 7*156+4=1096.
			int total = 3;
			total = 7 * total + getRelatedEq().hashCode();
			total = 7 * total + getEq().hashCode();
			total = 7 * total + getEventEnum().hashCode();
			return total;
		}


		public EventEnum getEventEnum() {
			return _eventEnum;
		}

		public void setEventEnum(EventEnum inEventEnum) {
			this._eventEnum = inEventEnum;
		}

		public Eq getEq() {
			return _eq;
		}

		public void setEq(Eq inEq) {
			this._eq = inEq;
		}

		public Eq getRelatedEq() {
			return _relatedEq;
		}

		public void setRelatedEq(Eq inRelatedEq) {
			this._relatedEq = inRelatedEq;
		}

		public String getNote() {
			return _note;
		}

		public void setNote(String inNote) {
			this._note = inNote;
		}

	}


	/**
	 * Adapter that plugs TUnit and Eq into AbstractEqNode, mapping role, next link, events and
	 * node lookup onto the doubles and _cache.
	 */
	private static class TUnitNode extends AbstractEqNode<TUnitNode, TUnit, Eq> {
		/**
		 * Reached from TUnit's field initializer, where _eq is still null, so super receives a
		 * null key.
		 */
		private TUnitNode(@NotNull TUnit inTUnit) {
			super(inTUnit._eq, inTUnit);
			LinkedUnitNodeSaTestSuite._cache.put(inTUnit._eq, this);
		}

		/**
		 * A node for bare equipment with no unit yet. It is not cached here.
		 */
		private TUnitNode(@NotNull Eq inEq) {
			super(inEq, null);
		}


		@Override
		protected void setInternalRole(EqUnitRoleEnum inRole) {
			// A value-less node has no unit to hold the role, so the role change is dropped.
			if (getValue() == null) {
				return;
			}
			getValue()._role = inRole;
		}

		@Override
		public EquipClassEnum getEqClass() {
			// A null key, as for a bulk unit, gives a null class.
			return getKey() == null ? null : getKey()._eqClass;
		}

		protected INodeLinkedList internalCreateParent() {
			return (INodeLinkedList) new InMemoryNodeLinkedList();
		}

		@Override
		protected void setInternalNext(TUnitNode inNextNode) {
			// A null next clears the unit's link. Otherwise both nodes are cached so later lookups
			// find them, and the unit's next is set to mirror the node link, which getNext asserts
			// read.
			if (inNextNode == null) {
				getValue().setNext(null);
			} else {
				LinkedUnitNodeSaTestSuite._cache.put(this.getKey(), this);
				LinkedUnitNodeSaTestSuite._cache.put(inNextNode.getKey(), inNextNode);
				getValue().setNext(inNextNode.getValue());
			}
		}

		@Override
		public Eq getKey() {
			// Falls back to the unit's Eq when the key given to super was null, as it is for every
			// node built from a TUnit.
			Eq key = super.getKey();
			return key == null ? getValue()._eq : key;
		}

		@Override
		protected void recordLinkEvent(EventEnum inEvent, TUnitNode inRelatedNode) {
			getValue().recordNodeEvent(inEvent, inRelatedNode);
		}

		@Override
		protected void recordUnlinkEvent(EventEnum inEvent, TUnitNode inRelatedNode, EqUnitRoleEnum inOldRole, String inEventNotes) {
			// The old role is not passed on; the note is kept in the TEvent but does not affect
			// matching.
			getValue().recordNodeEvent(inEvent, inRelatedNode, inEventNotes);
		}

		@Override
		public EqUnitRoleEnum getRole() {
			// The base class's role wins. Otherwise the unit's role is used, and null is returned
			// only when neither has one.
			if (super.getRole() != null) {
				return super.getRole();
			}

			TUnit unit = getValue();
			if (unit != null && unit.getRole() != null) {
				return unit.getRole();
			}

			return null;
		}

		@Override
		protected TUnitNode findNodeByKey(ILinkContext<TUnitNode, TUnit, Eq> inLinkContext, Eq inEq) {
			// Looks up by Eq id alone, through _cache, without consulting the link context.
			// Returns null for an Eq never registered.
			TUnitNode tUnitNode = LinkedUnitNodeSaTestSuite._cache.get(inEq);

			return tUnitNode;

		}

		@Override
		protected TUnit createValue(Eq inEq) throws BizViolation {
			// The new TUnit registers its node in _cache under inEq as it is built.
			return new TUnit(inEq, UnitVisitStateEnum.ACTIVE);
		}

		@Override
		public String toString() {
			return super.toString() + "-" + getRole();
		}


	}


	/**
	 * Holds one node per Eq id, and the last put wins, so the TUnit constructor overwrites what
	 * earlier puts stored for an equal Eq.
	 */
	private static Map<Eq, TUnitNode> _cache = new HashMap<Eq, TUnitNode>();
}
