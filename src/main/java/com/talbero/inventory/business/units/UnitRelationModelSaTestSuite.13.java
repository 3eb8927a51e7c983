package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Test methods are reached only through the test runner, never called from code.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	//This test case is mainly to test the opr_enforce_single_eq_use field.
	//And also test that the attachment will be based on the operator field called opr_enforce_single_eq_use irrespective of the complex to which the unit belongs.
	public void testOprEnforceSingleEqUseAttachChs() {
		//opr_enforce_single_eq_use value attached to the operator belonging to  the three complexes will be tested assuming that all three belong to cpx11
		final String ctrId1 = "EESU2234001";
		final String ctrId2 = "EESU3234001";
		final String ctrId3 = "EESU4234001";
		final String chsId = "EESCZ01";
		// Each container is purged in the yard where it is made below, so a rerun starts without
		// leftover units.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
			}
		});
		sessionForYard2111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId3);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1211().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});

		// The chassis is found or created from both yards so Chassis.findChassis resolves it in
		// each.
		sessionForYard1211().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});
		sessionForYard2111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		//Giving opr_enforce_single_eq_use value as true for the operator belonging to cpx11
		startHibernateAtCpx11();
		Operator opr = ContextHelper.getThreadOperator();
		// Saved so the finally block can put the operator back as it was for later tests.
		Boolean isSingleEqUse = opr.getOprEnforceSingleEqUse();
		// Set in a session of its own that ends before any unit is made, so every yard below sees
		// the new value.
		opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, true);
		endHibernate();
		try {

			startHibernateAtYard1111();
			try {
				makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();

			startHibernateAtYard1211();
			try {
				makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();

			startHibernateAtYard2111();
			try {
				makeUfv(ctrId3, UfvTransitStateEnum.S40_YARD);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();


			startHibernateAtYard1111();
			Unit ctrUnit1 = reloadUnitById(ctrId1);
			try {
				ctrUnit1.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();


			startHibernateAtYard1211();
			Unit ctrUnit2 = reloadUnitById(ctrId2);
			try {
				// While the operator flag is true, the chassis already attached to ctrUnit1 at
				// yard 1111 cannot be attached here, even with the third flag set.
				ctrUnit2.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
				fail("chassis already active in complex1");
			} catch (BizViolation inBizViolation) {
				assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE);
			}
			endHibernate();
			startHibernateAtYard2111();
			Unit ctrUnit3 = reloadUnitById(ctrId3);
			try {
				// Under the same flag, the same attach made at yard 2111 must succeed.
				ctrUnit3.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();
			startHibernateAtCpx11();
			opr = ContextHelper.getThreadOperator();
			// Once the flag is false, the attach refused at yard 1211 must succeed, though the
			// chassis is still attached at yard 1111.
			opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, false);
			endHibernate();

			startHibernateAtYard1211();
			ctrUnit2 = reloadUnitById(ctrId2);
			try {
				ctrUnit2.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			endHibernate();
		} finally {
			startHibernateAtYard1111();
			opr = ContextHelper.getThreadOperator();
			opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, isSingleEqUse);
			endHibernate();
		}
	}

	// Checks how the two boolean flags of validateLocationAndAttachEquipment govern accessories:
	// the third lets the call take equipment from another unit, and the fourth lets more than one
	// accessory share the role.
	public void testAcryDoNotAllowMultiAndDontSwipe() {
		final String ctrId1 = "ADNU1234001";
		final String ctrId2 = "ADNU2234001";
		final String acryId1 = "ADNACRY01";
		final String acryId2 = "ADNACRY02";
		final String acryId3 = "ADNACRY03";
		final String acryId4 = "ADNACRY04";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId1);
				findOrCreateTestAcry(acryId2);
				findOrCreateTestAcry(acryId3);
				findOrCreateTestAcry(acryId4);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		try {
			ctrUnit1.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// With both flags false a second accessory is refused with UNITS__ROLE_IN_USE, since
			// ctrUnit1 already holds acryId1 in the accessory role.
			ctrUnit1.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, false, false);
			fail("allows multiple accessories");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__ROLE_IN_USE);
		}
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		try {
			ctrUnit2.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// The fourth flag allows several accessories but not taking one that another container
			// holds; acryId2 sits on ctrUnit2, so this must fail with UNITS__EQUIP_IN_USE.
			ctrUnit1.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, false, true);
			fail("accessory is already attached to some other container, can't swipe");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_IN_USE);
		}

		try {
			// With the third flag true and the fourth false, acryId2 is taken from ctrUnit2 and
			// replaces acryId1, which the asserts below confirm by finding acryId1 unattached.
			ctrUnit1.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit acryUnit1 = reloadUnitById(acryId1);
		assertNull(acryUnit1.getUnitRelatedUnit());
		Unit acryUnit2 = reloadUnitById(acryId2);
		assertEquals(ctrUnit1, acryUnit2.getUnitRelatedUnit());

		try {
			ctrUnit1.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, false, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// acryUnit1 was loaded before this attach; the check relies on the same session handing
		// back the same instance, so it sees the new relation without a reload.
		assertEquals(ctrUnit1, acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit2.getUnitRelatedUnit());

		try {
			ctrUnit1.validateLocationAndAttachEquipment(acryId3, EqUnitRoleEnum.ACCESSORY, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit acryUnit3 = reloadUnitById(acryId3);
		assertEquals(ctrUnit1, acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit3.getUnitRelatedUnit());

		try {
			// ctrUnit2 lost acryId2 above, so its accessory role is free and even the strictest
			// call succeeds here.
			ctrUnit2.validateLocationAndAttachEquipment(acryId4, EqUnitRoleEnum.ACCESSORY, false, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// Both flags true take acryId4 from ctrUnit2 and add it, leaving all four accessories
			// on ctrUnit1.
			ctrUnit1.validateLocationAndAttachEquipment(acryId4, EqUnitRoleEnum.ACCESSORY, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit acryUnit4 = reloadUnitById(acryId4);
		assertEquals(ctrUnit1, acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit3.getUnitRelatedUnit());
		assertEquals(ctrUnit1, acryUnit4.getUnitRelatedUnit());

		endHibernate();
	}

	public void testAttachChassisShouldSwipeOldChassisIfSwipeAllowed() {
		final String ctrId1 = "CSSU1234001";
		final String ctrId2 = "CSSU2234001";
		final String chsId1 = "CSSZ01";
		final String ctrId3 = "CSSU3234001";
		final String ctrId4 = "CSSU4234001";
		final String chsId2 = "CSSZ02";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(ctrId3);
				purgeUnitsByEqId(ctrId4);
				purgeUnitsByEqId(chsId1);
				purgeUnitsByEqId(chsId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId3, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId4, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1);
				findOrCreateTestChs(chsId2);
			}
		});

		// Each chassis needs an in-yard visit so that reloadUnitById can find a unit for it.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId1));
				createInYardUfv(Chassis.findChassis(chsId2));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Unit ctrUnit3 = reloadUnitById(ctrId3);
		Unit ctrUnit4 = reloadUnitById(ctrId4);

		Unit chsUnit1 = reloadUnitById(chsId1);
		Unit chsUnit2 = reloadUnitById(chsId2);

		try {
			// The fourth flag lets two containers share one chassis, giving two pairs for the
			// swipe below to split.
			ctrUnit1.validateLocationAndAttachEquipment(chsId1, EqUnitRoleEnum.CARRIAGE, false, true);
			ctrUnit2.validateLocationAndAttachEquipment(chsId1, EqUnitRoleEnum.CARRIAGE, false, true);
			ctrUnit3.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, false, true);
			ctrUnit4.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, false, true);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(chsUnit1, ctrUnit1.getCarriageUnit());
		assertEquals(chsUnit1, ctrUnit2.getCarriageUnit());
		assertEquals(chsUnit2, ctrUnit3.getCarriageUnit());
		assertEquals(chsUnit2, ctrUnit4.getCarriageUnit());

		try {
			// swiping the second chassis onto ctrUnit1 takes it away from ctrUnit3 and ctrUnit4
			ctrUnit1.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Only the swiped chassis changes hands: ctrUnit2 keeps chsId1 although ctrUnit1 left it,
		// while ctrUnit3 and ctrUnit4 both lose chsId2.
		assertEquals(chsUnit2, ctrUnit1.getCarriageUnit());
		assertEquals(chsUnit1, ctrUnit2.getCarriageUnit());
		assertNull(ctrUnit3.getCarriageUnit());
		assertNull(ctrUnit4.getCarriageUnit());

		endHibernate();
	}

	/**
	 * Tests that swiping a second chassis onto a unit that already carries one
	 * records a 'Unit Dismount' event for the unit.
	 */
	public void testSwipeEvent() {
		final String ctrId = "TSEU1234001";
		final String chsId1 = "TSECZ01";
		final String chsId2 = "TSECZ02";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() { //Ensure there no units with this key
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId1);
				purgeUnitsByEqId(chsId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1);
				findOrCreateTestChs(chsId2);
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit1 = null;
		try {
			// No chassis is attached yet, so no swipe is needed.
			chsUnit1 = ctrUnit.attachEquipment(Chassis.findChassis(chsId1), EqUnitRoleEnum.CARRIAGE, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit2 = null;
		try {
			// Swiping replaces chsId1, which must record a UNIT_DISMOUNT event against the
			// container.
			chsUnit2 = ctrUnit.attachEquipment(Chassis.findChassis(chsId2), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(chsUnit2, ctrUnit.getCarriageUnit());
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
		endHibernate();
	}

	public void testDetachUnitFromItself() {
		final String ctrId = "DUFU1234001";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		try {
			// A unit may not be detached from itself, and the specific error key is expected
			// rather than any failure.
			detach(ctrUnit, ctrUnit, "detach from itself");
			fail("allows detaching unit from itself");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_DETACH_FROM_ITSELF);
		}
	}

	public void testDetachUnitFromUnitNotInCombo() {
		final String ctrId = "DNCU1234001";
		final String chsId = "DNCZ01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		try {
			// The chassis has its own in-yard unit but was never attached, so detaching must fail
			// with UNIT_CANNOT_DETACH_AS_NOT_ATTACHED.
			detach(ctrUnit, chsUnit, "detach should fail");
			fail("allows detaching unit from unit which is not attached");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED);
		}
		try {
			// should pass silently
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
	}
}
