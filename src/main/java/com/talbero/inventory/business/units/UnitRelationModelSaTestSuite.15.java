package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Tests for unit relations: attaching and detaching chassis, accessories and payloads between units,
 * and checking the resulting positions, states and related units.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Attaches one chassis unit to another as its payload, then detaches it through the service
	 * call and expects the payload count to go from 1 to 0 and an unbundle event to be recorded.
	 */
	public void testSwapChsPayloadChsDetachCall() {

		final String chsId1 = "SCPZ04";
		final String chsId2 = "SCPZ05";

		// Each setup step commits in its own transaction, so purging, creating equipment and
		// creating yard visits each see what the step before committed.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(chsId2);
				purgeUnitsByEqId(chsId1);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId1);
				findOrCreateTestChs(chsId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId1));
				createInYardUfv(Chassis.findChassis(chsId2));
			}
		});

		startHibernateAtYard1111();

		Unit chsUnit1 = reloadUnitById(chsId1);
		UnitFacilityVisit chsUfv1 = reloadUfvById(chsId1);

		// The session is closed before the service calls, so each check below reloads the unit in
		// a fresh session to read what those calls committed.
		endHibernate();

		assertTrueResponseSuccess(invokeAttachEquipment(chsId2, chsUnit1.getUnitGkey(), EqUnitRoleEnum.PAYLOAD));

		startHibernateAtYard1111();
		chsUnit1 = reloadUnitById(chsId1);
		assertEquals(1, chsUnit1.getPayloadCount());
		endHibernate();

        startHibernateAtYard1111();
        UnitFacilityVisit chsUfv2 = reloadUfvById(chsId2);
        endHibernate();

		// The first gkey is the unit that carries the payload and the second is the payload unit.
		assertTrueResponseSuccess(invokeDetachEquipment(chsUfv1.getUfvUnit().getUnitGkey(), chsUfv2.getUfvUnit().getUnitGkey()));

		startHibernateAtYard1111();
		chsUnit1 = reloadUnitById(chsId1);
		assertEquals(0, chsUnit1.getPayloadCount());

		// The unbundle event is expected on the carrying chassis unit, not on the detached
		// payload.
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_UNBUNDLE,chsUnit1));

		endHibernate();

	}


	/**
	 * A chassis that exists in the yard must still be rejected as a container's payload.
	 */
	public void testAttachChsAsPayloadToACtrShouldFail() {

		final String ctrId = "ACPU1234001";
		final String chsId = "ACPCZ01";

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


		try {
			// The rejection is reported under the equipment-not-found key, not a role-specific
			// one.
			ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.PAYLOAD, true, false);
			fail("allows chassis to be loaded as payload on a ctr");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, ArgoPropertyKeys.EQUIPMENT_NOT_FOUND);
		}
		endHibernate();
	}

	/**
	 * A unit whose visit has departed cannot take a yard unit as payload. The check fails on the
	 * units not being active in the facility.
	 */
	public void testAttachYardUnitToDepartedUnitInRoleOfPayload() {

		final String ctrId = "AYUU1234001";
		final String slaveCtrId = "AYUU2234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(slaveCtrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
				try {
					makeUfv(slaveCtrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);


		try {
			ctrUnit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);
			fail("allows attaching yard unit to a departed unit");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY);
		}
		endHibernate();
	}



	/**
	 * An accessory goes on the container's chassis, so a container with no chassis attached must
	 * refuse it.
	 */
	public void testCtrHasNoChsTryAttachAcryOnChs() {

		final String ctrId = "CHNU1234001";
		final String chsId = "CHSNZ01";
		final String chsacryId = "CHSNACRY01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(chsacryId);
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
				findOrCreateTestAcry(chsacryId);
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
			ctrUnit.attachAccessoryOnChassis(Equipment.findEquipment(chsacryId));
			fail("allows attaching chsacry on ctr");
		} catch (BizViolation inBizViolation) {
			assertException(inBizViolation, InventoryPropertyKeys.UNIT_HAS_NO_CHASSIS_CANNOT_ATTACH_ACCESSORY);
		}
		endHibernate();
	}

	/**
	 * Attaches a chassis to a container, then an accessory through the container. The accessory
	 * ends up related to the chassis unit, not the container.
	 */
	public void testCtrAttachAcryOnChs() {

		final String ctrId = "CHNU2234001";
		final String chsId = "CHSNZ02";
		final String chsacryId = "CHSNACRY01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// This accessory id is shared with the previous test, so it is purged first to
				// keep the tests independent of run order.
				purgeUnitsByEqId(chsacryId);
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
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
				findOrCreateTestAcry(chsacryId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);

		Unit chsUnit = null;
		Unit chsAcryUnit = null;

		try {
			// The chassis unit returned here is the one checked below, since the accessory is
			// expected to hang off it.
			chsUnit = ctrUnit.attachCarriage(Chassis.findChassis(chsId));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			chsAcryUnit = ctrUnit.attachAccessoryOnChassis(Equipment.findEquipment(chsacryId));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(1, chsUnit.getAccessoryCount());
		assertEquals(chsAcryUnit, chsUnit.getAccessoryUnits().iterator().next());
		assertEquals(chsAcryUnit, chsUnit.getAccessoryOnChsUnits().iterator().next());
		assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
		endHibernate();
	}





	/**
	 * Loading a container onto a vessel must strip its accessories. They stay in the yard as
	 * primary units, and their outbound routing stays as it was before the container was rerouted.
	 */
	public void testCtrAcryDismountOnLoad() {

		final String ctrId = "CADU1234001";
		final String acryId1 = "CADACRY01";
		final String acryId2 = "CADACRY02";
		final String cvId = "CADCV01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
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

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId1);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
				// The vessel visit may already be at the facility, so it is only arrived when it
				// is not.
				if (!cv.isAtFacility()) {
					cv.arriveToFacility(null);
				}
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);

		try {
			ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
			ctrUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		// The accessory's outbound visits are captured before the container is rerouted, so the
		// checks after the load can show they were not changed.
		CarrierVisit acryDeclaredObCv = null;
		CarrierVisit acryActualObCv = null;
		CarrierVisit acryIntendedObCv = null;

		startHibernateAtYard1111();
		Unit acryUnit1 = reloadUnitById(acryId1);
		UnitFacilityVisit acryUfv1 = reloadUfvById(acryId1);
		acryDeclaredObCv = acryUnit1.getUnitRouting().getRtgDeclaredCv();
		acryActualObCv = acryUfv1.getUfvObCv();
		acryIntendedObCv = acryUfv1.getUfvIntendedObCv();
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit ctrUnit = reloadUnitById(ctrId);
				CarrierVisit cv= CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), cvId);
				try {
					// Only the container's declared outbound visit is changed here, not the
					// accessories'.
					getRerouteMngr().updateDeclaredObCv(ctrUnit, cv);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		startHibernateAtYard1111();
		ctrUnit = reloadUnitById(ctrId);
		CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		LocPosition stowPos = LocPosition.createVesselPosition(cv,"123456",null);
		try {
			// Moving to a vessel slot should put the container in the loaded state and trigger the
			// accessory dismount.
			ctrUnit.move(stowPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertTrue(ctrUnit.findCurrentPosition().isVesselPosition());
		assertEquals(UfvTransitStateEnum.S60_LOADED, ctrUnit.getUnitActiveUfv().getUfvTransitState());
		assertEquals(0, ctrUnit.getAccessoryCount());

		acryUnit1 = reloadUnitById(acryId1);
		UnitFacilityVisit acryUfv = reloadUfvById(acryId1);

		assertTrue(acryUnit1.findCurrentPosition().isYardPosition());
		assertEquals(UfvTransitStateEnum.S40_YARD, acryUnit1.getUnitActiveUfv().getUfvTransitState());
		assertNull(acryUnit1.getUnitRelatedUnit());
		// A dismounted accessory is expected to become a primary unit again with no related unit.
		assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit1.getUnitEqRole());

		// The visits captured earlier came from a session that has since closed, so they are
		// fetched again by gkey before comparing them with entities of this session.
		acryActualObCv = CarrierVisit.hydrate(acryActualObCv.getCvGkey());
		acryIntendedObCv = CarrierVisit.hydrate(acryIntendedObCv.getCvGkey());
		acryDeclaredObCv = CarrierVisit.hydrate(acryDeclaredObCv.getCvGkey());

		assertEquals(acryActualObCv, acryUfv.getUfvObCv());
		assertEquals(acryIntendedObCv, acryUfv.getUfvIntendedObCv());
		assertEquals(acryDeclaredObCv, acryUfv.getUfvUnit().getUnitRouting().getRtgDeclaredCv());


		Unit acryUnit2 = reloadUnitById(acryId2);

		assertTrue(acryUnit2.findCurrentPosition().isYardPosition());
		assertEquals(UfvTransitStateEnum.S40_YARD, acryUnit2.getUnitActiveUfv().getUfvTransitState());
		assertNull(acryUnit2.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit2.getUnitEqRole());


		endHibernate();
	}

}
