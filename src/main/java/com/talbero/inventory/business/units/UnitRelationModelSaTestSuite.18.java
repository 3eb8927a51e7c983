package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Tests how linked units (accessory, chassis carriage, payload) follow one another in position,
 * events, departure and grade persistence. Each test first purges its equipment IDs so a rerun
 * starts from no units, and commits each step in its own session before reloading units by ID.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Test create chassis will update position of associated accessory
	 */
	public void testAttachChsShouldSynAcryOnChsUnitPos() {
		final String chsId = "ACHS01";
		final String ctrId = "ACSU1234001";
		final String acryId = "ACSACR01";

		// cleanup
		startHibernateAtYard1111();
		// Purges run in their own session and are committed before any unit is created, so the
		// creates below never see leftovers from an earlier run.
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(acryId);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit ctrUnit = ufv.getUfvUnit();
					ctrUnit.move(createYardPos(ctrUnit, "B123.1"));

					Chassis chs = findOrCreateTestChs(chsId);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);

					findOrCreateTestAcry(acryId);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// Attach accessory to chassis
		startHibernateAtYard1111();
		// The accessory is attached to the chassis, and that is committed, before the chassis goes
		// under the container. The check below needs the accessory to reach the container's
		// position through the chassis.
		attachFailOnException(chsId, acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
		endHibernate();

		// attach chassis to container
		startHibernateAtYard1111();
		// Set on the thread in this session before the carriage attach, so the attach runs under
		// the TESTING data source.
		ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit = reloadUnitById(acryId);

		// For the chassis only the location is compared. The accessory must match the container's
		// exact position.
		assertTrue(ctrUnit.findCurrentPosition().isSameLocation(chsUnit.findCurrentPosition()));
		assertTrue(ctrUnit.findCurrentPosition().isSamePosition(acryUnit.findCurrentPosition()));

		endHibernate();
	}

	/**
	 * Test create chassis will update position of associated payload
	 */
	public void testAttachChsShouldSynPayloadOnChsUnitPos() {
		final String chsId = "PCHS01";
		final String ctrId = "PCSU1234001";
		final String slaveId = "PCSU234001";

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(slaveId);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Unit ctrUnit = ufv.getUfvUnit();
					ctrUnit.move(createYardPos(ctrUnit, "B123.1"));

					Chassis chs = findOrCreateTestChs(chsId);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);

					makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// attach payload to chassis
		startHibernateAtYard1111();
		attachFailOnException(chsId, slaveId, EqUnitRoleEnum.PAYLOAD);
		endHibernate();

		// attach chassis to container
		startHibernateAtYard1111();
		ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit slaveUnit = reloadUnitById(slaveId);

		// Unlike the accessory test, both the chassis and the payload must match the container's
		// exact position.
		assertTrue(ctrUnit.findCurrentPosition().isSamePosition(chsUnit.findCurrentPosition()));
		assertTrue(ctrUnit.findCurrentPosition().isSamePosition(slaveUnit.findCurrentPosition()));

		endHibernate();
	}

	/**
	 * A container carrying a chassis that departs by vessel should record VESSEL OUT
	 * events for both the container and the chassis.
	 */
	public void testCtrChsDepByCarrierChsShouldRegisterVesOut() {
		final String ctrId = "CDBU1234001";
		final String chsId = "CDBCZ02";
		// A fresh visit ID on each run keeps this test apart from visits left by earlier runs.
		final String cvId = getUniqueId("CDBCV", 2);

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					Chassis chs = findOrCreateTestChs(chsId);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		startHibernateAtYard1111();

		// Set the outbound vessel for the container and attach the chassis to it
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		CarrierVisit vv = createTestVesselVisit(cvId, "POPEYE");
		// Arrival happens only when the visit is not already at the facility.
		if (!vv.isAtFacility()) {
			vv.arriveToFacility(null);
		}

		try {
			getRerouteMngr().updateIntendedObCv(ctrUnit, vv);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		endHibernate();
		// The load runs after the session above is closed, so it sees the committed outbound visit
		// and chassis attach.
		loadUnitToVessel(vv.getCvCvd().getCvdGkey(), ctrId, Boolean.TRUE);
		sleep(3);


		// do departure
		startHibernateAtYard1111();
		ctrUnit = reloadUnitById(ctrId);
		chsUnit = reloadUnitById(chsId);

		// Re-read by gkey because vv belongs to the session that was closed above.
		vv = CarrierVisit.hydrate(vv.getCvGkey());
		try {
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, vv, new Date(), false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_VESSEL, ctrUnit));
		// The chassis was never loaded on its own. It must get its own UNIT_OUT_VESSEL event
		// through being the container's carriage.
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_VESSEL, chsUnit));
		endHibernate();
	}

	public void testYardMoveEventPropagation() {
		final String ctrId = "YMEU1234001";
		final String acryId = "YMEACR01";
		final String acryOnChsId = "YMEACR02";
		final String chsId = "YMECHS01";
		final String slaveId = "YMEU2234001";

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(acryId);
		purgeUnitsByEqId(acryOnChsId);
		purgeUnitsByEqId(slaveId);
		purgeUnitsByEqId(ctrId);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// create containers
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);

					// create chassis
					Chassis chs = findOrCreateTestChs(chsId);
					makeUfv(chs, UfvTransitStateEnum.S40_YARD);

					// create both accessory
					findOrCreateTestAcry(acryId);
					findOrCreateTestAcry(acryOnChsId);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// attach accessories, chassis and payload
		startHibernateAtYard1111();

		attachFailOnException(ctrId, acryId, EqUnitRoleEnum.ACCESSORY);
		// This accessory hangs on the chassis, not the container, so its move event must come
		// through the chassis.
		attachFailOnException(chsId, acryOnChsId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
		attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
		attachFailOnException(ctrId, slaveId, EqUnitRoleEnum.PAYLOAD);

		endHibernate();

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		try {
			// Only the container is moved. Every event checked below for the other units must come
			// from this one move.
			ctrUnit.move(createYardPos(ctrUnit, "B123.1"));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		startHibernateAtYard1111();
		ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit = reloadUnitById(acryId);
		Unit acryChsUnit = reloadUnitById(acryOnChsId);
		Unit payloadUnit = reloadUnitById(slaveId);


		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_MOVE, ctrUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_YARD_MOVE, acryUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_YARD_MOVE, acryChsUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_YARD_MOVE, chsUnit));
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_YARD_MOVE, payloadUnit));

		endHibernate();
	}

	public void testCarriageDismountPostBundle() {
		final String ctrId1 = "DEPU1234001";
		final String chsId = "DEPCZ01";
		final String ctrId2 = "DEPU2234001";
		final String ctrId3 = "DEPU3234001";

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		purgeUnitsByEqId(ctrId3);
		purgeUnitsByEqId(chsId);
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// create containers
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId3, UfvTransitStateEnum.S40_YARD);

					// create chassis
					findOrCreateTestChs(chsId);

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// attach chassis and payload to containers
		startHibernateAtYard1111();

		// Before the final attach, container 1 sits on the chassis and container 2 already carries
		// container 3 and is in the yard.
		attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE);
		attachFailOnException(ctrId2, ctrId3, EqUnitRoleEnum.PAYLOAD);


		// move the bundled container
		Unit unit2 = reloadUnitById(ctrId2);
		LocPosition unitPos = createYardPos(unit2, "B123.1");
		try {
			unit2.move(unitPos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

		startHibernateAtYard1111();

		// Container 1 becomes a payload of container 2. The test expects this to take it off its
		// chassis and record a dismount on the chassis.
		attachFailOnException(ctrId2, ctrId1, EqUnitRoleEnum.PAYLOAD);

		endHibernate();

		startHibernateAtYard1111();

		Unit chsUnit = reloadUnitById(chsId);
		// check events generated
		assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_DISMOUNT, chsUnit));

		endHibernate();
	}

	public void testGradePersistenceForOldUse() {
		final String ctrId = "GANU8901204";
		final String gradeId = "GANGRD";
		final String cvId = "GANV490";

		// One-element arrays let each lambda pass keys on to later sessions. Lambdas can only
		// capture effectively final locals.
		Serializable[] exportUfvGkey = new Serializable[1];
		Serializable[] storageUfvGkey = new Serializable[1];
		Serializable[] cvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {
			// cleanup
			purgeUnitsByEqId(ctrId);
			// Grade persistence is switched on before any unit exists.
			EquipGrade grade = EquipGrade.findOrCreateEquipGrade(gradeId);
			grade.setFieldValue(ArgoRefField.EQGRD_IS_PERSIST, true);
		}).throwIfError();


		// Step 1. Create export unit
		sessionForYard1111().invokeRunnable(() -> {
			EquipGrade.findEquipGrade(gradeId);
			// Unlike testGradePersistence, no grade is set on this export unit.
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT);
			exportUfvGkey[0] = ufv.getPrimaryKey();
			Unit unit = ufv.getUfvUnit();

		}).throwIfError();

		// Step2. Depart the unit
		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
			cvGkey[0] = cv.getPrimaryKey();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(exportUfvGkey[0]);


			if (!cv.isAtFacility()) {
				cv.arriveToFacility(null);
			}

			getRerouteMngr().updateDeclaredObCv(ufv.getUfvUnit(), cv);
			LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);

			ufv.getUfvUnit().move(pos);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
			// The visit is pushed to COMPLETE before the DEPARTED transition, so the units on
			// board depart with it.
			cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
		}).throwIfError();


		// Step 3. check unit state
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(exportUfvGkey[0]);
			assertEquals(UnitVisitStateEnum.DEPARTED, ufv.getUfvUnit().getUnitVisitState());
		}).throwIfError();

		// Step 4. Create a second unit.
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			storageUfvGkey[0] = ufv.getPrimaryKey();
			Unit unit = ufv.getUfvUnit();
			EquipGrade grade = EquipGrade.findEquipGrade(gradeId);
			// The grade is set only on the second unit, after the first has departed.
			unit.setFieldValue(InventoryField.UNIT_GRADE_I_D, grade);
		}).throwIfError();

		// Step 5. check grade persistence
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit storageUfv = UnitFacilityVisit.hydrate(storageUfvGkey[0]);
			EquipGrade grade = EquipGrade.findEquipGrade(gradeId);
			assertEquals(grade, storageUfv.getUfvUnit().getUnitGradeID());

			UnitFacilityVisit exportUfv = UnitFacilityVisit.hydrate(exportUfvGkey[0]);
			// Setting a grade on the new unit must not write it back onto the departed export
			// unit.
			assertNull(exportUfv.getUfvUnit().getUnitGradeID());
		}).throwIfError();

	}

	/**
	 * This tests that the grade of a unit can be persisted for export units. And
	 * hence the same grade would appear on the next unit created for that equipment.
	 */
	public void testGradePersistence() {
		final String ctrId = "TGPU1234001";
		final String gradeId = "TGPGRD";
		final String cvId = getUniqueId("TGCV", 3);

		// cleanup
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		EquipGrade grade = EquipGrade.findOrCreateEquipGrade(gradeId);
		grade.setFieldValue(ArgoRefField.EQGRD_IS_PERSIST, true);
		endHibernate();


		// Step 1. Create an export unit to persist grade
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = null;
		Unit unit = null;
		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.EXPORT);
			unit = ufv.getUfvUnit();
			// The grade is set on the export unit while persistence is on. It should carry over to
			// the next unit for this container.
			unit.setFieldValue(InventoryField.UNIT_GRADE_I_D, grade);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}

		try {
			getRerouteMngr().updateDeclaredObCv(unit, cv);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Place the unit on board the vessel
		LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);

		try {
			unit.move(pos);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Checked inside the session and again after a reload, so the departure is proven to be
		// committed and not only held in memory.
		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());

		// Step2. Check the unit has departed.
		endHibernate();

		startHibernateAtYard1111();
		unit = reloadUnitById(ctrId);
		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());

		// Step3. create a new unit that should receive the persisted grade.
		try {
			// A new unit is made for the same container only after the first one has departed.
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			unit = ufv.getUfvUnit();
			grade = EquipGrade.findEquipGrade(gradeId);
			// The new unit gets the grade without any set call. This shows the persisted grade was
			// applied.
			assertEquals(grade, unit.getUnitGradeID());

			// step 4: turn off grade persistence
			grade.setFieldValue(ArgoRefField.EQGRD_IS_PERSIST, false);

			CarrierVisit tv = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "TGPTV");
			arriveCarrierToFacility(tv, null);
			LocPosition truckPos = LocPosition.createTruckPosition(tv, "1", null);
			ufv.getUfvUnit().move(truckPos);
			tv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, tv, null, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());



		// step:5 check grade is not persisted now.
		endHibernate();
		startHibernateAtYard1111();

		try {
			ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
			unit = ufv.getUfvUnit();
			// With persistence off at departure, the next unit for this container starts with no
			// grade.
			assertNull(unit.getUnitGradeID());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();

	}

}
