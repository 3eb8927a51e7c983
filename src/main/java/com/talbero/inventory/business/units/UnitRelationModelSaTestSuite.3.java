package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;

/**
 * Tests how attaching and detaching a chassis or accessory sets each unit's related unit,
 * equipment role and shared UnitCombo.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	public void testUnitAlreadyDetached() {
		final String ctrId = "UADU1234001";
		final String chsId = "UADZ123";

		// Units for these equipment ids are purged in a separate transaction first, so units left
		// by an earlier run cannot change what attach and detach find.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit ctrUnit = ctrUfv.getUfvUnit();

		Chassis chs = findOrCreateTestChs(chsId);

		// Attach chassis to the container
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Detach the container unit from the chassis
		try {
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Detach again the already detached container unit from the chassis
		try {
			// A second detach on a unit that is already detached must not raise a BizViolation;
			// the catch turns any violation into a test failure.
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
	}


	public void testEqAttachInWrongRelation() {
		final String ctrId = "EAIU1234001";
		final String chsId = "EAIZ123";
		final String acryId = "EAIACRY123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(acryId);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit ctrUnit = ctrUfv.getUfvUnit();

		Chassis chs = findOrCreateTestChs(chsId);
		Accessory acry = findOrCreateTestAcry(acryId);


		// Attach chassis in primary role
		Unit chsUnit = null;
		try {
			// Chassis can not be attached in primary role
			chsUnit = ctrUnit.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.PRIMARY, true);
			// Reached only when the attach did not throw; the catch then checks that the violation
			// carries the role-specific key.
			fail("Chassis cannot be attached in primary role!");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_ATTACH_EQ_IN_ROLE);
		}
		endHibernate();
	}

	public void testSwipeChsWithAcry() {
		final String ctrId1 = "TSEU1234001";
		final String ctrId2 = "TSEU2234001";
		final String chsId = "TSECZ123";
		final String acryId = "TSECACRY123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			ctrUfv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Chassis chs = findOrCreateTestChs(chsId);
		Accessory acry = findOrCreateTestAcry(acryId);

		Unit chsUnit = null;
		Unit acryUnit = null;
		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		// Attach chassis on the container
		try {
			chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Attach accessory on the chassis
		try {
			acryUnit = chsUnit.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The chassis already carries an accessory and sits under container 1. Attaching it to
		// container 2 must move it, and the accessory must follow into the chassis's new combo.
		try {
			// Attach the chassis to container UFV2 while the chassis has accessory attached
			chsUnit = ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Check proper relations
		// Container UFV1
		assertNull(ctrUfv1.getUfvUnit().getUnitRelatedUnit());
		// Container 1 is left as a standalone unit: role PRIMARY, no related unit and no combo.
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUfv1.getUfvUnit().getUnitEqRole());
		assertNull(ctrUfv1.getUfvUnit().getUnitCombo());

		// Container UFV 2
		assertEquals(chsUnit.getUnitCombo(), ctrUfv2.getUfvUnit().getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUfv2.getUfvUnit().getUnitEqRole());
		assertEquals(ctrUfv2.getUfvUnit().getUnitRelatedUnit(), chsUnit);

		// Chassis
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		// Accessory
		assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());
		// The accessory was attached with role ACCESSORY but reports ACCESSORY_ON_CHS, because it
		// sits on a chassis rather than on a container.
		assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit.getUnitEqRole());
		assertEquals(chsUnit.getUnitCombo(), acryUnit.getUnitCombo());

		endHibernate();
	}

	public void testSwipeChsWithAcryOnCtr() {
		// These ids match testSwipeChsWithAcry, so the purge at the start is what keeps the two
		// tests independent of their run order.
		final String ctrId1 = "TSEU1234001";
		final String ctrId2 = "TSEU2234001";
		final String chsId = "TSECZ123";
		final String acryId1 = "TSECACRY123";
		final String acryId2 = "TSECACRY223";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv1 = null;
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			ctrUfv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Chassis chs = findOrCreateTestChs(chsId);
		Accessory acry1 = findOrCreateTestAcry(acryId1);
		Accessory acry2 = findOrCreateTestAcry(acryId2);

		Unit chsUnit = null;
		Unit acryUnit1 = null;
		Unit acryUnit2 = null;
		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		// Attach accessory on the container
		try {
			acryUnit1 = ctrUnit1.attachEquipment(acry1, EqUnitRoleEnum.ACCESSORY, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// An accessory on a container shares the container's combo. The same check repeats after
		// each later step to show that the chassis moves never disturb it.
		assertEquals(ctrUfv1.getUfvUnit().getUnitCombo(), acryUnit1.getUnitCombo());

		//Attach chassis on the container
		try {
			chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(ctrUfv1.getUfvUnit().getUnitCombo(), acryUnit1.getUnitCombo());

		// Attach accessory on the chassis
		try {
			acryUnit2 = chsUnit.attachEquipment(acry2, EqUnitRoleEnum.ACCESSORY, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(ctrUfv1.getUfvUnit().getUnitCombo(), acryUnit1.getUnitCombo());

		// Container 1 still has its own accessory here, so only the chassis leaves; container 1
		// and accessory 1 stay together.
		try {
			// Attach the chassis to container UFV2 while it is still attached to the first container unit
			chsUnit = ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(ctrUfv1.getUfvUnit().getUnitCombo(), acryUnit1.getUnitCombo());

		// Check proper relations
		// Container UFV1
		assertNull(ctrUfv1.getUfvUnit().getUnitRelatedUnit());
		assertEquals(acryUnit1.getUnitRelatedUnit(), ctrUfv1.getUfvUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUfv1.getUfvUnit().getUnitEqRole());
		assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit1.getUnitEqRole());

		// Container UFV 2
		assertEquals(chsUnit.getUnitCombo(), ctrUfv2.getUfvUnit().getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUfv2.getUfvUnit().getUnitEqRole());
		assertEquals(ctrUfv2.getUfvUnit().getUnitRelatedUnit(), chsUnit);

		// Chassis
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

		// Accessory
		assertEquals(chsUnit, acryUnit2.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit2.getUnitEqRole());
		assertEquals(chsUnit.getUnitCombo(), acryUnit2.getUnitCombo());
		// After the move, the chassis is in a different combo from container 1, whose combo
		// survives because accessory 1 remains attached.
		assertFalse(chsUnit.getUnitCombo().equals(ctrUfv1.getUfvUnit().getUnitCombo()));

		endHibernate();
	}

	public void testDetachCtrChs() {
		final String ctrId = "DCCU1234001";
		final String chsId = "DCCZ123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Chassis chs = findOrCreateTestChs(chsId);

		Unit chsUnit = null;
		UnitCombo unitCombo = null;
		Unit ctrUnit = ctrUfv.getUfvUnit();

		// Attach chassis on the container
		try {
			chsUnit = ctrUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, true);
			// The combo is captured before detach so that its gkey can be looked up after detach
			// to confirm the row was deleted.
			unitCombo = chsUnit.getUnitCombo();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertNotNull(unitCombo);
		assertEquals(chsUnit, ctrUfv.getUfvUnit().getUnitRelatedUnit());

		// detach chassis from the container
		try {
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Check proper relations
		assertNull(ctrUfv.getUfvUnit().getUnitRelatedUnit());
		// With only a container and a chassis, detach dissolves the combo completely. Neither unit
		// keeps it, the chassis role goes back to PRIMARY, and the UnitCombo row is no longer
		// found by gkey.
		assertNull(ctrUfv.getUfvUnit().getUnitCombo());
		assertNull(chsUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());

		//Unit Combo Should not be there
		assertNull(_hibernateApi.get(UnitCombo.class, unitCombo.getUcGkey()));

		endHibernate();
	}

	public void testDetachCtrFromChsAttached2TwoCtrs() {
		final String ctrId1 = "DCFU1234001";
		final String ctrId2 = "DCFU2234001";
		final String chsId = "DCF123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv1 = null;
		try {
			ctrUfv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		UnitFacilityVisit ctrUfv2 = null;
		try {
			ctrUfv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Chassis chs = findOrCreateTestChs(chsId);

		Unit chsUnit = null;
		Unit ctrUnit1 = ctrUfv1.getUfvUnit();
		Unit ctrUnit2 = ctrUfv2.getUfvUnit();

		//Attach chassis on the container 1
		try {
			// Both containers are attached to the same chassis using the same six-argument call.
			// The assertions after detaching container 1 depend on the chassis staying in a combo
			// with container 2.
			chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		//Attach chassis on the container 2
		try {
			chsUnit = ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, false, false, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Detach the container 1 from the chassis
		try {
			ctrUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Check proper relations
		assertNull(ctrUfv1.getUfvUnit().getUnitRelatedUnit());
		assertNull(ctrUfv1.getUfvUnit().getUnitCombo());

		// Detaching container 1 must leave the chassis as CARRIAGE and still related to container
		// 2.
		assertNotNull(chsUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(chsUnit.getUnitCombo(), ctrUfv2.getUfvUnit().getUnitCombo());
		assertEquals(chsUnit, ctrUfv2.getUfvUnit().getUnitRelatedUnit());

		endHibernate();
	}

	public void testDetachCtrAcryFromChs() {
		final String ctrId = "DCAU1234001";
		final String acryId = "DCACRY001";
		final String chsId = "DCACZ123";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(acryId);
				purgeUnitsByEqId(chsId);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ctrUfv = null;
		try {
			ctrUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Chassis chs = findOrCreateTestChs(chsId);
		Accessory acry = findOrCreateTestAcry(acryId);

		Unit acryUnit = null;
		Unit chsUnit = null;
		Unit ctrUnit = ctrUfv.getUfvUnit();

		// Attach accessory on the container
		try {
			acryUnit = ctrUnit.attachEquipment(acry, EqUnitRoleEnum.ACCESSORY, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Store unit combo
		UnitCombo unitCombo = acryUnit.getUnitCombo();

		// Attach chassis on the container
		try {
			chsUnit = ctrUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Detach the chassis from the container
		try {
			// The container holds both an accessory and a chassis. Detach must remove only the
			// chassis and hang the accessory directly on the container again.
			ctrUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Check proper relations
		assertNull(ctrUfv.getUfvUnit().getUnitRelatedUnit());
		// The combo remains because the accessory is still attached. Compare testDetachCtrChs,
		// where the combo is removed.
		assertNotNull(ctrUfv.getUfvUnit().getUnitCombo());

		assertNull(chsUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());

		// Note that after the chassis was detached the accessory should be attached directly to the container
		assertEquals(ctrUfv.getUfvUnit().getUnitCombo(), acryUnit.getUnitCombo());
		assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit.getUnitEqRole());
		assertEquals(ctrUfv.getUfvUnit(), acryUnit.getUnitRelatedUnit());
		// This is the same combo instance that existed before the chassis was attached, not a new
		// one.
		assertEquals(unitCombo, acryUnit.getUnitCombo());

		endHibernate();
	}


	public void testMobileHatchClerk() {
		final String ctrId = "MHCU1234001";
		final String cvId = "MHCVV01";
		final String chsId = "MHC_CHS";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		// Single-element arrays carry gkeys out of the anonymous callbacks, which can only capture
		// final locals. Each callback runs its own transaction, so later steps hydrate entities
		// again by gkey.
		final Serializable[] cvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit(cvId, getTestLineOp1().getBzuId());
				cvGkey[0] = cv.getCvGkey();
				if (!cv.isAtFacility()) {
					cv.arriveToFacility(null);
				}
			}
		});


		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] uyvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Chassis chs = findOrCreateTestChs(chsId);


					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					// Unit yard visit for the thread yard
					UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
					uyvGkey[0] = uyv.getUyvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		final LocPosition[] stowPos = new LocPosition[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				stowPos[0] = LocPosition.createVesselPosition(cv, "123456", null);
			}
		});
		// A planned vessel-load work instruction is created for the unit's yard visit before the
		// carriage is attached. The final step therefore runs attachCarriage on a unit that
		// already has a pending load to the stow position.
		createWorkInstruction(uyvGkey[0], WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, stowPos[0]);



		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					Unit unit = ufv.getUfvUnit();
					Chassis chassis = Chassis.findChassis(chsId);
					// The test passes only if attachCarriage raises no BizViolation while the
					// planned load exists.
					unit.attachCarriage(chassis);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

	}

}
