package com.talbero.inventory.business.units;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

@SuppressWarnings({"JavaDoc"})
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	/*
	 * SMD - Single Mounted chassis,Detach all units from chassis
	 */
	public void testSingleMountedChassisAndDetach() {
		final String ctrId = "SMDU1234001";
		final String chsId = "SMDZ234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                // Leftover units from an earlier run are purged in their own transaction before
                // the test session starts, so makeUfv and the attaches start from a clean yard.
                purgeUnitsByEqId("SMDU1234001");
                purgeUnitsByEqId("SMDZ234001");
			}
		});

		startHibernateAtYard1111();

		// The chassis equipment must exist before Chassis.findChassis can look it up for the
		// attach.
		findOrCreateTestChs("SMDZ234001");

		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv("SMDU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit = ctrUfv.getUfvUnit();

		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachEquipment(Chassis.findChassis("SMDZ234001"), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The container keeps PRIMARY and the chassis becomes CARRIAGE; both units share one
		// combo.
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		assertEquals(ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
		// The first count follows the number of mounted containers: 1 here, 2 in the two-container
		// tests, 0 after the last detach.
		assertEqCount(chsUnit, 1, 0, 0, 0);

		try {
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertNull(ctrUnit.getUnitRelatedUnit());
		// Detach clears both the related unit and the combo on the container.
		assertNull(ctrUnit.getUnitCombo());
		// With nothing left mounted, the chassis reverts from CARRIAGE to PRIMARY.
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertEqCount(chsUnit, 0, 0, 0, 0);

		endHibernate();

	}

	/*
	 * TDM - Two units mounted on a chassis. Detach each container (CTR1, then CTR2) from the chassis;
	 * the chassis stays CARRIAGE until the last container is detached.
	 */
	public void testTwoUnitsMountedOnAChassisAndDetach() {
		final String ctrId1 = "TDMU5234001";
		final String ctrId2 = "TDMU6234001";
		final String chsId = "TDMZ4234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("TDMU5234001");
                purgeUnitsByEqId("TDMU6234001");
                purgeUnitsByEqId("TDMZ4234001");
			}
		});

		startHibernateAtYard1111();
		findOrCreateTestChs("TDMZ4234001");

		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv("TDMU5234001", UfvTransitStateEnum.S40_YARD);
			ctrUfv2 = makeUfv("TDMU6234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		Unit chsUnit1 = null;
		try {
			chsUnit1 = attachMultipleEq(ctrUnit1, "TDMZ4234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit2 = null;
		try {
			// Attaching the same chassis to a second container returns the existing chassis unit,
			// not a new one; the next assertion depends on this.
			chsUnit2 = attachMultipleEq(ctrUnit2, "TDMZ4234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Both containers must point at one chassis unit.
		assertEquals(chsUnit1, chsUnit2);
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
		Unit chsUnit = chsUnit1;
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit1.getUnitCombo(), chsUnit.getUnitCombo());
		assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());
		assertEqCount(chsUnit, 2, 0, 0, 0);

		try {
			ctrUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertNull(ctrUnit1.getUnitCombo());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());
		// The chassis stays CARRIAGE while CTR2 is still mounted.
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		try {
			ctrUnit2.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit2.getUnitRelatedUnit());
		assertNull(ctrUnit2.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		// The containers have no attached equipment either once both are detached.
		assertEqCount(ctrUnit1, 0, 0, 0, 0);
		assertEqCount(ctrUnit2, 0, 0, 0, 0);
		assertEqCount(chsUnit, 0, 0, 0, 0);
		endHibernate();
	}

	/*
* TDM - Two units mounted on a chassis.Detach chassis from one unit (CTR1), then
     * detach chassis from another unit (CTR2).
     * Similar to testTwoUnitsMountedOnAChassisAndDetach, but detaches the chassis from each container
     * instead of detaching each container.
	 */
	public void testTwoUnitsMountedOnAChassisAndDetachChsFromEachCtr() {
		final String ctrId1 = "TDMU8234001";
		final String ctrId2 = "TDMU9234001";
		final String chsId = "TDMZ8234001";


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("TDMU8234001");
                purgeUnitsByEqId("TDMU9234001");
                purgeUnitsByEqId("TDMZ8234001");
			}
		});

		startHibernateAtYard1111();

		findOrCreateTestChs("TDMZ8234001");

		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv("TDMU8234001", UfvTransitStateEnum.S40_YARD);
			ctrUfv2 = makeUfv("TDMU9234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();


		Unit chsUnit1 = null;
		try {
			chsUnit1 = attachMultipleEq(ctrUnit1, "TDMZ8234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit2 = null;
		try {
			chsUnit2 = attachMultipleEq(ctrUnit2, "TDMZ8234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(chsUnit1, chsUnit2);
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
		Unit chsUnit = chsUnit1;
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());

		assertEquals(ctrUnit1.getUnitCombo(), chsUnit.getUnitCombo());
		assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());

		assertEqCount(chsUnit, 2, 0, 0, 0);
		try {
			// Detaching through the chassis must leave the same state as ctrUnit1.detach() in the
			// previous test.
			detach(chsUnit, ctrUnit1, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertNull(ctrUnit1.getUnitCombo());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit2.getUnitCombo(), chsUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		try {
			detach(chsUnit, ctrUnit2, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit2.getUnitRelatedUnit());
		assertNull(ctrUnit2.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		assertEqCount(ctrUnit1, 0, 0, 0, 0);
		assertEqCount(ctrUnit2, 0, 0, 0, 0);
		assertEqCount(chsUnit, 0, 0, 0, 0);
		endHibernate();
	}

	/*
	 * CDB - Container and Bundle on Chassis,Detach the bundle from the chassis
	 * Should keep its payload bundle and leave the container on the chassis.
	 */
	public void testCtrAndBundleOnChassisAndDetach() {
		final String bunId1 = "CDBUN1";
		final String bunId2 = "CDBUN2";
		final String ctrId = "CDBU1234001";
		final String chsId = "CDBZ1234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("CDBUN1");
                purgeUnitsByEqId("CDBUN2");
                purgeUnitsByEqId("CDBU1234001");
                purgeUnitsByEqId("CDBZ1234001");
			}
		});


		startHibernateAtYard1111();


		UnitFacilityVisit bunUfv1 = null;
		UnitFacilityVisit bunUfv2 = null;
		UnitFacilityVisit ctrUfv = null;

		try {
			bunUfv1 = makeUfv("CDBUN1", UfvTransitStateEnum.S40_YARD);
			bunUfv2 = makeUfv("CDBUN2", UfvTransitStateEnum.S40_YARD);
			ctrUfv = makeUfv("CDBU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit bunUnit1 = bunUfv1.getUfvUnit();
		Unit bunUnit2 = bunUfv2.getUfvUnit();
		Unit ctrUnit = ctrUfv.getUfvUnit();

		try {
			// The bundle is formed first: CDBUN2 becomes PAYLOAD of CDBUN1 and they share one
			// combo.
			attachMultipleEq(bunUnit1, "CDBUN2", EqUnitRoleEnum.PAYLOAD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
		assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
		assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());



		// The chassis is created only after the bundle, so the bundle combo exists before any
		// chassis combo.
		findOrCreateTestChs("CDBZ1234001");

		Unit chsUnit = null;

		try {
			chsUnit = attachMultipleEq(ctrUnit, "CDBZ1234001", EqUnitRoleEnum.CARRIAGE);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());

		try {
			// Attaching the bundle's primary to a chassis that already carries ctrUnit merges the
			// bundle into the chassis combo, so all four units share one combo.
			attachMultipleEq(bunUnit1, "CDBZ1234001", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.PRIMARY, bunUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, bunUnit2.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());

		assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
		assertEquals(chsUnit, bunUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		// The chassis is the root of the combo; related-unit links point from the mounted units to
		// it, never back.
		assertNull(chsUnit.getUnitRelatedUnit());

		assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());
		assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());
		assertEquals(chsUnit.getUnitCombo(), bunUnit1.getUnitCombo());



		try {
			// Detaching the bundle primary takes its payload with it: the bundle keeps its own
			// combo, and the container stays on the chassis.
			bunUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(bunUnit1, bunUnit2.getUnitRelatedUnit());
		assertNull(bunUnit1.getUnitRelatedUnit());
		assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());
		assertNull(chsUnit.getUnitRelatedUnit());


		// After the detach, the bundle must no longer share the chassis combo.
		assertFalse(chsUnit.getUnitCombo().equals(bunUnit1.getUnitCombo()));
		assertEquals(chsUnit.getUnitCombo(), ctrUnit.getUnitCombo());
		assertEquals(bunUnit1.getUnitCombo(), bunUnit2.getUnitCombo());



		endHibernate();

	}

	/*
	 * Chassis relation from carriage to primary
	 * Consider the below  relationship.
	 * CTR1, CTR2 --- CHS ---- ACRY
	 *
	 * The chassis stays CARRIAGE after the first container is detached and
	 * becomes PRIMARY once the last container is detached.
	 */
	public void testChsRelationFromCarriage2Primary() {

		final String ctrId1 = "CRFU1234001";
		final String ctrId2 = "CRFU2234001";
		final String chsId = "CRFZ123";
		final String acryId = "CRFACRY123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("CRFU1234001");
                purgeUnitsByEqId("CRFU2234001");
                purgeUnitsByEqId("CRFACRY123");
                purgeUnitsByEqId("CRFZ123");
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv("CRFU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			ctrUfv2 = makeUfv("CRFU2234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		findOrCreateTestChs("CRFZ123");
		findOrCreateTestAcry("CRFACRY123");

		Unit chsUnit = null;
		try {
			chsUnit = attachMultipleEq(ctrUnit1, "CRFZ123", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// chsUnit is reassigned, but both calls return the same chassis unit, so the accessory
			// is attached to the shared chassis.
			chsUnit = attachMultipleEq(ctrUnit2, "CRFZ123", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit acryUnit = null;
		try {
			// The accessory is attached to the chassis unit, not to a container, so it stays after
			// both containers are detached.
			acryUnit = attachMultipleEq(chsUnit, "CRFACRY123", EqUnitRoleEnum.ACCESSORY_ON_CHS);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			ctrUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		// The flush writes the first detach before the second, so the second detach runs against
		// flushed state, not only against changes held in the session.
		flushHibernate();

		try {
			ctrUnit2.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The chassis becomes PRIMARY once the last container is detached, even with the accessory
		// still attached.
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());

		endHibernate();

	}


	/*
	 * Equipment already attached
	 */
	public void testUnitAlreadyAttached() {

		final String ctrId = "UAAU1234001";
		final String chsId = "UAAZ123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("UAAU1234001");
                purgeUnitsByEqId("UAAZ123");
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv("UAAU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit = ctrUfv.getUfvUnit();
		Chassis chs = findOrCreateTestChs("UAAZ123");

		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachEquipment(Chassis.findChassis("UAAZ123"), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		try {
			// A second attachEquipment of the same chassis to the same container, with false as
			// the third argument, must fail with UNITS__EQUIP_ALREADY_ATTACHED.
			ctrUnit.attachEquipment(Chassis.findChassis("UAAZ123"), EqUnitRoleEnum.CARRIAGE, false);
			fail("Equipment already attached, should have thrown exception");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ATTACHED);
		}

		try {
			// This overload with true as its last argument returns the chassis unit already
			// attached instead of throwing, so it must equal the unit from the first attach.
			Unit chsUnit1 = ctrUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false, true);
			assertEquals(chsUnit, chsUnit1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

	}



	/*
	 * Eq. is  in Use
	 */
	public void testUnitEqInUse() {

		final String ctrId1 = "UEIU1234001";
		final String ctrId2 = "UEIU2234001";
		final String chsId = "UEIZ123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
                purgeUnitsByEqId("UEIU1234001");
                purgeUnitsByEqId("UEIU2234001");
                purgeUnitsByEqId("UEIZ123");
			}
		});

		startHibernateAtYard1111();

		UnitFacilityVisit ctrUfv1 = null;
		try {
			ctrUfv1 = makeUfv("UEIU1234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit1 = ctrUfv1.getUfvUnit();

		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv2 = makeUfv("UEIU2234001", UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		Chassis chs = findOrCreateTestChs("UEIZ123");

		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit1.attachEquipment(Chassis.findChassis("UEIZ123"), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		try {
			// A chassis already carrying ctrUnit1 cannot be attached to another container through
			// attachEquipment and fails with UNITS__EQUIP_IN_USE, whereas attachMultipleEq lets
			// two containers share one chassis.
			ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false);
			fail("allows to swipe!");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_IN_USE);
		}

		endHibernate();
	}

}
