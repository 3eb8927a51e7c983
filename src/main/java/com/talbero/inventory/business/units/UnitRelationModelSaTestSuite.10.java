package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

/**
 * Tests how related units (containers, a chassis, accessories and bundled payloads) follow each
 * other through receive, yard move, load, depart and detach. Several locals start as null and are
 * assigned inside a try, hence the suppressed warning.
 */
@SuppressWarnings({"UnusedAssignment"})
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {
	public void testReceiveAttachedUnitIntoYard() {
		final String ctrId1 = "RUIU1234001";
		final String chsId = "RUICZ01";
		final String ctrId2 = "RUIU2234001";
		final String ctrAcryId = "RUIACRY1";
		final String chsacryId = "RUIACRY2";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Purge every equipment id first so a rerun does not find units left by an earlier
				// run. Each setup step runs in its own transaction, so the next step sees
				// committed data.
				purgeUnitsByEqId(ctrAcryId);
				purgeUnitsByEqId(chsacryId);
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});


		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The containers start as advised (S10) so that receiving them later can be
					// checked to move them to S30_ECIN.
					makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
					makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
				findOrCreateTestAcry(chsacryId);
				findOrCreateTestAcry(ctrAcryId);
			}
		});

		// This session stays open until endHibernate at the end of the method. Every unit below is
		// loaded and changed inside it.
		startHibernateAtYard1111();

		// Hydrate the units at YARDxxxx, then attach
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Unit chsUnit = null;
		Unit chsAcryUnit = null;
		Unit ctrAcryUnit = null;

		Chassis chs = Chassis.findChassis(chsId);
		try {
			// Both containers go onto the same chassis. chsUnit is overwritten by the second
			// attach, and that returned chassis unit is the one checked from here on.
			chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			chsUnit = ctrUnit2.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// The chassis accessory hangs off the chassis unit, while the container accessory
			// hangs off ctrUnit1. Load then treats the two differently.
			chsAcryUnit = chsUnit.attachEquipment(Equipment.findEquipment(chsacryId), EqUnitRoleEnum.ACCESSORY_ON_CHS, false, true, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			ctrAcryUnit = ctrUnit1.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, false, true, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// All the units should be advised now
		assertEquals(UnitVisitStateEnum.ADVISED, ctrUnit1.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED, ctrUnit2.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED, chsUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED, chsAcryUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED, ctrAcryUnit.getUnitVisitState());

		// Now... create a truck visit position, and receive the units
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "RCLN");
		// findOrCreate may return a visit left by an earlier run that is already at the facility,
		// so arrive only when it is not.
		if (!truckVisit.isAtFacility()) {
			truckVisit.arriveToFacility(null);
		}
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);

		// Receive into truck.
		try {
			// Only ctrUnit1 is received. The checks below require that the other four units,
			// reached through the shared chassis and the accessories, also become active and share
			// its position.
			ctrUnit1.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// All the units should be active now
		assertEquals(UnitVisitStateEnum.ACTIVE, ctrUnit1.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ctrUnit2.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, chsUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, chsAcryUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE, ctrAcryUnit.getUnitVisitState());


		// Check UFVs
		UnitFacilityVisit ctr1Ufv = reloadUfvById(ctrId1);
		UnitFacilityVisit ctr2Ufv = reloadUfvById(ctrId2);
		UnitFacilityVisit chsUfv = reloadUfvById(chsId);
		UnitFacilityVisit chsAcryUfv = reloadUfvById(chsacryId);
		UnitFacilityVisit ctrAcryUfv = reloadUfvById(ctrAcryId);
		assertEquals(UfvTransitStateEnum.S30_ECIN, ctr1Ufv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S30_ECIN, ctr2Ufv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S30_ECIN, chsUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S30_ECIN, ctrAcryUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S30_ECIN, chsAcryUfv.getUfvTransitState());
		// Check equipment
		assertTrue(truckPos.isSamePosition(ctrUnit1.findCurrentPosition()));
		assertTrue(truckPos.isSamePosition(ctrUnit2.findCurrentPosition()));
		assertTrue(truckPos.isSamePosition(chsUnit.findCurrentPosition()));
		assertTrue(truckPos.isSamePosition(chsAcryUnit.findCurrentPosition()));
		assertTrue(truckPos.isSamePosition(ctrAcryUnit.findCurrentPosition()));

		// Now... move into the yard
		LocPosition yardPos = null;

		try {
			yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),
					"D.1", null, EquipBasicLengthEnum.BASIC20, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			// Only the containers are moved. The chassis and both accessories must follow into the
			// yard (S40_YARD and the same position).
			ctrUnit1.move(yardPos);
			ctrUnit2.move(yardPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		// Check UFVs
		assertEquals(UfvTransitStateEnum.S40_YARD, ctr1Ufv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, ctr2Ufv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, ctrAcryUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, chsAcryUfv.getUfvTransitState());

		// Check units' position
		assertTrue(yardPos.isSamePosition(ctrUnit1.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(ctrUnit2.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(chsUnit.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(chsAcryUnit.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(ctrAcryUnit.findCurrentPosition()));

		// check equipment states
		EquipmentState ctrEqs1 = ctrUnit1.getUnitEquipmentState();
		EquipmentState ctrEqs2 = ctrUnit2.getUnitEquipmentState();
		EquipmentState chsEqs1 = chsUnit.getUnitEquipmentState();
		EquipmentState ctrAcryEqs1 = ctrAcryUnit.getUnitEquipmentState();
		EquipmentState chsAcryEqs1 = chsAcryUnit.getUnitEquipmentState();
		String posName = yardPos.getPosName();
		assertEquals(posName, ctrEqs1.getEqsLastPosName());
		assertEquals(posName, ctrEqs2.getEqsLastPosName());
		assertEquals(posName, chsEqs1.getEqsLastPosName());
		assertEquals(posName, ctrAcryEqs1.getEqsLastPosName());
		assertEquals(posName, chsAcryEqs1.getEqsLastPosName());

		// time in for the chassis ufv is different than time in for the container
		assertNotSame(ctr1Ufv.getUfvTimeIn(), chsUfv.getUfvTimeIn());  // just ensure that they aren't the same.
		assertNull(chsUfv.getUfvTimeEcOut());
		assertNull(chsUfv.getUfvTimeOfLoading());
		assertNull(chsUfv.getUfvTimeOut());


		// construct a vessel visit
		String cvId = "RCCV01";
		// The outbound vessel must be declared before the move to a vessel position, which is what
		// makes the move a load (S60_LOADED).
		CarrierVisit vesselVisit = createTestVesselVisit(cvId, "POPEYE", ContextHelper.getThreadFacility());
		if (!vesselVisit.isAtFacility()) {
			vesselVisit.arriveToFacility(null);
		}
		try {
			getRerouteMngr().updateDeclaredObCv(ctrUnit1, vesselVisit);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		LocPosition stowPos = LocPosition.createVesselPosition(vesselVisit, "123456", null);
		try {
			// Loading ctrUnit1 must split it off. ctrUnit2, the chassis and both accessories stay
			// at the yard position, including the accessory that was on ctrUnit1.
			ctr1Ufv.getUfvUnit().move(stowPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(UfvTransitStateEnum.S60_LOADED, ctr1Ufv.getUfvTransitState());
		assertNotNull(ctr1Ufv.getUfvTimeOfLoading());
		assertTrue(stowPos.isSamePosition(ctrUnit1.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(ctrUnit2.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(chsUnit.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(chsAcryUnit.findCurrentPosition()));
		assertTrue(yardPos.isSamePosition(ctrAcryUnit.findCurrentPosition()));
		assertEquals(stowPos.getPosLocType(), ctrUnit1.getUnitEquipmentState().getEqsLastPosLocType());

		// After the load the chassis keeps exactly one container (ctrUnit2) and its own accessory,
		// and ctrUnit1 has no accessory left.
		assertEquals(1, chsUnit.getCtrCount());
		assertEquals(ctrUnit2, chsUnit.getCtrUnits().iterator().next());
		assertEquals(1, chsUnit.getAccessoryOnChsCount());
		assertEquals(chsAcryUnit, chsUnit.getAccessoryOnChsUnits().iterator().next());
		assertEquals(0, ctrUnit1.getAccessoryCount());
		assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
		assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
		endHibernate();
	}

	// Tests that a loaded container departs with its vessel while its accessory, which is not on
	// board, stays in the yard.
	public void testDepartUnit() {
		final String ctrId = "TDUU5678001";
		final String acryId = "TDUACR01";
		final String cvId = "TDVV01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(acryId);
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The vessel visit is purged as well, so createTestVesselVisit starts from no
				// visit with this id.
				purgeCarrierVisit(cvId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The container starts in the yard (S40), so the stow move below is a load
					// straight from the yard.
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId);
			}
		});

		// Hydrate the units at YARDxxxx, then attach
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);

		Unit acryUnit = null;
		try {
			acryUnit = ctrUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// construct a vessel visit
		CarrierVisit vv = createTestVesselVisit(cvId, "POPEYE");
		if (!vv.isAtFacility()) {
			vv.arriveToFacility(null);
		}

		try {
			getRerouteMngr().updateDeclaredObCv(ctrUnit,vv);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// remember where the accessory unit is before the load
		LocPosition acryUnitPos = acryUnit.findCurrentPosition();

		//Move the unit to vessel position
		LocPosition stowPos = LocPosition.createVesselPosition(vv, "123456", null);
		try {
			ctrUnit.move(stowPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
		UnitFacilityVisit acryUfv = reloadUfvById(acryId);

		assertEquals(UfvTransitStateEnum.S60_LOADED, ctrUfv.getUfvTransitState());
		assertEquals(UfvTransitStateEnum.S40_YARD, acryUfv.getUfvTransitState());
		assertEquals(stowPos, ctrUnit.findCurrentPosition());
		assertEquals(acryUnitPos, acryUnit.findCurrentPosition());
		assertEquals(vv, ctrUfv.getUfvActualObCv());

		//Now depart the vessel and the units on board
		vv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
		try {
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, vv, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The session is closed and the unit is hydrated again by primary key in a new session, so
		// the DEPARTED state is read back from committed data.
		endHibernate();

		startHibernateAtYard1111();
		
		ctrUnit = Unit.hydrate(ctrUnit.getPrimaryKey());
		assertEquals(UnitVisitStateEnum.DEPARTED, ctrUnit.getUnitVisitState());
		endHibernate();

	}

	// Tests that detaching a chassis from a mounted container records UNIT_DISMOUNT against the
	// container.
	public void testChsDismountEvent() {
		final String ctrId = "TEDU1234001";
		final String chsId = "TEDCZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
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

		// Hydrate the units at YARDxxxx, then attach
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		//Now detach the chassis and check that a dismount event is recorded for the container
		try {
			detachFromInventory(chsUnit);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrue("Missing dismount event", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
		endHibernate();
	}

	// Tests bundle events on the master container. Detaching one of two payloads must record
	// UNIT_SWIPE, and detaching the last one must record UNIT_UNBUNDLE.
	public void testUnbundleEvent() {
		final String masterId = "TUEU1234001";
		final String bundleId1 = "TUEU2234001";
		final String bundleId2 = "TUEU3234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(masterId);
				purgeUnitsByEqId(bundleId1);
				purgeUnitsByEqId(bundleId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(masterId, UfvTransitStateEnum.S40_YARD);
					makeUfv(bundleId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(bundleId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// Hydrate the units at YARDxxxx, then attach
		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(masterId);
		Unit slaveUnit1 = null;
		Unit slaveUnit2 = null;

		try {
			slaveUnit1 = ctrUnit.attachEquipment(Container.findContainer(bundleId1), EqUnitRoleEnum.PAYLOAD, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			slaveUnit2 = ctrUnit.attachEquipment(Container.findContainer(bundleId2), EqUnitRoleEnum.PAYLOAD, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		//Now detach the first slave unit
		try {
			detachFromInventory(slaveUnit1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// This is checked before the second detach, so the swipe event is known to come from
		// removing a payload while another one is still attached.
		assertTrue("Missing swipe event", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_SWIPE, ctrUnit));

		//Now detach the last slave unit to see if unbundle event is fired
		try {
			detachFromInventory(slaveUnit2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrue("Missing unbundle event", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_UNBUNDLE, ctrUnit));
		endHibernate();
	}

}
