package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Tests of payload, carriage and accessory relations between units. Each test uses its own
 * equipment id prefix and purges those ids in a separate transaction first, so leftovers from
 * earlier runs don't affect the results.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {
	/**
	 * Test swipe carriage from payload
	 * attach a container as payload on a chassis, then attach the same chassis as carriage to another container;
	 * the payload container is released and becomes primary.
	 */
	public void testSwipeCarriageFromPayload() {
		final String ctrId1 = "SCFU1234001";
		final String ctrId2 = "SCFU2234001";
		final String chsId = "SCFCZ01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("SCFU1234001");
				purgeUnitsByEqId("SCFU2234001");
				purgeUnitsByEqId("SCFCZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The chassis equipment is created in a committed transaction before
				// Chassis.findChassis looks it up to make its in-yard visit.
				findOrCreateTestChs("SCFCZ01");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("SCFU1234001", UfvTransitStateEnum.S40_YARD);
					makeUfv("SCFU2234001", UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("SCFCZ01"));
			}
		});
		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById("SCFU1234001");
		Unit ctrUnit2 = reloadUnitById("SCFU2234001");
		Unit chsUnit = reloadUnitById("SCFCZ01");
		// Attach payload first
		try {
			chsUnit.validateLocationAndAttachEquipment("SCFU1234001", EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Attaching a payload makes the chassis CARRIAGE.
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, ctrUnit1.getUnitEqRole());
		// Swipe carriage
		try {
			ctrUnit2.validateLocationAndAttachEquipment("SCFCZ01", EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Attaching the chassis as carriage to the second container releases the first container's
		// payload link. That container becomes PRIMARY again, and the chassis ends with one
		// container.
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
		assertEquals(1, chsUnit.getCtrCount());
		endHibernate();
	}

	/*
 * Test detach container from chassis which has the payload attached.
 * Attach container to chassis; attach payload to same chassis; detach container from chassis (keep the payload)
 */
	public void testDetachCtrFromChassisWithPayload() {
		final String ctrId = "DCFU1234001";
		final String payloadId = "DCFU2234001";
		final String chsId = "DCFCZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("DCFU2234001");
				purgeUnitsByEqId("DCFU1234001");
				purgeUnitsByEqId("DCFCZ01");
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("DCFU1234001", UfvTransitStateEnum.S40_YARD);
					makeUfv("DCFU2234001", UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("DCFCZ01");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("DCFCZ01"));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById("DCFU1234001");
		Unit chsUnit = reloadUnitById("DCFCZ01");

		Unit payloadUnit = null;
		try {
			payloadUnit = chsUnit.validateLocationAndAttachEquipment("DCFU2234001", EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		//Chassis -> payload
		assertEquals(EqUnitRoleEnum.PAYLOAD, payloadUnit.getUnitEqRole());
		try {
			// Mounting the container on a chassis that already holds a payload leaves the
			// container PRIMARY.
			attachMultipleEq(ctrUnit, "DCFCZ01", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());

		//Detach container
		try {
			chsUnit.detach(ctrUnit, "Detach", true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Detaching the container leaves the payload still related to the same chassis, and the
		// chassis stays CARRIAGE.
		assertNull(ctrUnit.getUnitRelatedUnit());
		//payload -> chassis (same chassis of detached container)
		assertEquals(chsUnit, payloadUnit.getUnitRelatedUnit());

		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, payloadUnit.getUnitEqRole());

		endHibernate();
	}

	/**
	 * Test detaching an accessory from a chassis that carries another chassis as payload.
	 * The payload chassis must stay attached.
	 */
	public void testDetachAcryFromChsWithBundle() {
		final String chsId1 = "FCWCZ01";
		final String chsId2 = "FCWCZ02";
		final String acryId = "FCWACR01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("FCWACR01");
				purgeUnitsByEqId("FCWCZ02");
				purgeUnitsByEqId("FCWCZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry("FCWACR01");
				findOrCreateTestChs("FCWCZ02");
				findOrCreateTestChs("FCWCZ01");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("FCWCZ01"));
			}
		});

		startHibernateAtYard1111();
		ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);

		Unit chsUnit = reloadUnitById("FCWCZ01");
		Unit chsPayloadUnit = null;
		try {
			// The second chassis is attached as payload before the accessory. The detach below
			// must then remove only the accessory.
			chsPayloadUnit = chsUnit.attachPayload(Chassis.findChassis("FCWCZ02"));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit acryUnit = null;
		try {
			acryUnit = chsUnit.attachAccessoryOnChassis(Equipment.findEquipment("FCWACR01"));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			detach(acryUnit, chsUnit, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit.getUnitEqRole());
		// Test the relationships
		assertNull(acryUnit.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
		assertEquals(EqUnitRoleEnum.PAYLOAD, chsPayloadUnit.getUnitEqRole());
		// The payload chassis must still point to the carrying chassis after the accessory is
		// gone.
		assertEquals(chsUnit, chsPayloadUnit.getUnitRelatedUnit());
		endHibernate();
	}

	/**
	 * Two containers are mounted on one chassis. Detaching the first one's carriage must leave
	 * only the second container on the chassis.
	 */
	public void testDetachCarriage() {
		final String ctrId1 = "TDCU1234001";
		final String ctrId2 = "TDCU2234001";
		final String chsId = "TDCZ01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("TDCU1234001");
				purgeUnitsByEqId("TDCU2234001");
				purgeUnitsByEqId("TDCZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("TDCU1234001", UfvTransitStateEnum.S10_ADVISED);
					makeUfv("TDCU2234001", UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("TDCZ01");
			}
		});
		startHibernateAtYard1111();
		// Attach the first carriage
		Unit ctrUnit1 = reloadUnitById("TDCU1234001");
		try {
			attachMultipleEq(ctrUnit1, "TDCZ01", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Flushed so the chassis reloaded below sees this attachment when its container count is
		// taken.
		flushHibernate();
		// Attach second carriage
		Unit ctrUnit2 = reloadUnitById("TDCU2234001");
		try {
			attachMultipleEq(ctrUnit2, "TDCZ01", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		flushHibernate();
		// Test the carriage count on the chassis
		Unit chsUnit = reloadUnitById("TDCZ01");
		// One chassis carries both containers, so the count is 2.
		assertEquals(2, chsUnit.getCtrCount());
		// Detach the first carriage
		try {
			ctrUnit1.detachCarriage("Detach ctrUnit1");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Check the count
		assertEquals(1, chsUnit.getCtrCount());
		// With one container left, the iterator holds exactly ctrUnit2.
		assertEquals(ctrUnit2, chsUnit.getCtrUnits().iterator().next());
		endHibernate();
	}

	/**
	 * Detach all accessories attached to a chassis that carries a container
	 */
	public void testDetachAccessoriesOnCarriage() {
		final String ctrId = "DAOU1234001";
		final String chsId = "DAOZ01";
		final String acryId1 = "DAOACRY01";
		final String acryId2 = "DAOACRY02";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("DAOACRY01");
				purgeUnitsByEqId("DAOACRY02");
				purgeUnitsByEqId("DAOU1234001");
				purgeUnitsByEqId("DAOZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("DAOU1234001", UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("DAOZ01");
				findOrCreateTestAcry("DAOACRY01");
				findOrCreateTestAcry("DAOACRY02");
			}
		});
		startHibernateAtYard1111();
		// Carry the ctr on the chassis
		Unit ctrUnit = reloadUnitById("DAOU1234001");
		try {
			// The container is carried on the chassis before the accessories go on. The bulk
			// detach then runs on a chassis that also carries a container.
			attachMultipleEq(ctrUnit, "DAOZ01", EqUnitRoleEnum.CARRIAGE);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		Unit chsUnit = reloadUnitById("DAOZ01");
		// Attach the accessories
		try {
			attachMultipleEq(chsUnit, "DAOACRY01", EqUnitRoleEnum.ACCESSORY_ON_CHS);
			attachMultipleEq(chsUnit, "DAOACRY02", EqUnitRoleEnum.ACCESSORY_ON_CHS);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Check the count
		assertEquals(2, chsUnit.getAccessoryOnChsCount());
		// Now dettach all accessories
		try {
			// Removes every accessory on the chassis in one call, so the count drops from 2 to 0.
			chsUnit.detachAccessoriesOnChassis("Detach all accessories");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The accessory count should now be zero
		assertEquals(0, chsUnit.getAccessoryOnChsCount());
		endHibernate();
	}

	/**
	 * Load a container carried on a chassis (with an accessory on it) onto a vessel and make sure that
	 * the chassis stays in the yard at the configured chassis dismount slot.
	 */
	public void testChsDismountSlot() {
		final String ctrId = "CDSU1234001";
		final String chsId = "CDSZ01";
		final String acryId = "CDSACRY01";
		final String cvId = "CDSCV01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId("CDSACRY01");
				purgeUnitsByEqId("CDSU1234001");
				purgeUnitsByEqId("CDSZ01");
			}
		});
		// Initial conditions
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv("CDSU1234001", UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs("CDSZ01");
				findOrCreateTestAcry("CDSACRY01");
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				createInYardUfv(Chassis.findChassis("CDSZ01"));
			}
		});
		// Create the vessel visit and make sure it is at the facility
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv = createTestVesselVisit("CDSCV01", "POPEYE");
				if (!cv.isAtFacility()) {
					cv.arriveToFacility(null);
				}
			}
		});
		startHibernateAtYard1111();
		// Get the container unit
		Unit ctrUnit = reloadUnitById("CDSU1234001");
		// Put the container on the chassis
		try {
			ctrUnit.validateLocationAndAttachEquipment("CDSZ01", EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// The carriage attachment is committed first. The declared outbound visit is then set on a
		// freshly reloaded unit in a separate transaction.
		endHibernate();
		// Tell the container it's going on a vessel
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit ctrUnit = reloadUnitById("CDSU1234001");
				CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), "CDSCV01");
				try {
					// Declares the vessel visit as the container's outbound carrier before it is
					// moved to a stow position on that vessel.
					getRerouteMngr().updateDeclaredObCv(ctrUnit, cv);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		String chsSlot = "TEST";
		// Set the dismount slot
		Object oldChsSlot = null;
		try {
			startHibernateAtYard1111();
			// Stow the accessory on the chassis with the container on it
			Unit chsUnit = reloadUnitById("CDSZ01");
			try {
				chsUnit.validateLocationAndAttachEquipment("CDSACRY01", EqUnitRoleEnum.ACCESSORY_ON_CHS, true, false);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// The accessory attachment is committed in its own session before the dismount slot
			// setting changes. The move then runs in a fresh session with the new setting.
			endHibernate();
			startHibernateAtYard1111();
			oldChsSlot = getSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT);
			setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, chsSlot);
			endHibernate();

			startHibernateAtYard1111();
			ctrUnit = reloadUnitById("CDSU1234001");
			Unit chsUnit2 = reloadUnitById("CDSZ01");
			// Uses the same visit id as at setup, so the stow position refers to that vessel
			// visit.
			CarrierVisit cv = createTestVesselVisit("CDSCV01", "POPEYE");
			LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
			try {
				ctrUnit.move(stowPos);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// Validate that the container is no longer on the chassis and that the chassis is still in the yard
			assertNull(ctrUnit.getCarriageUnit());
			assertEquals(0, chsUnit2.getCtrCount());
			assertNull(ctrUnit.getAttachedUnit(Chassis.findChassis("CDSZ01")));
			assertTrue(chsUnit2.findCurrentPosition().isYardPosition());
			// Get the UFV's
			UnitFacilityVisit ctrUfv = ctrUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			UnitFacilityVisit chsUfv = chsUnit2.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			// The container becomes S60_LOADED while the chassis visit stays S40_YARD.
			assertEquals(UfvTransitStateEnum.S60_LOADED, ctrUfv.getUfvTransitState());
			assertEquals(UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());
			// The chassis stays S40_YARD at the configured slot rather than leaving with the
			// container.
			assertEquals(chsSlot, chsUnit2.findCurrentPosition().getPosSlot());
			endHibernate();
		} finally {
			startHibernateAtYard1111();
			// Runs in a finally block so the previous dismount slot is written back even when an
			// assertion above fails. Otherwise later tests in the same database would see the
			// "TEST" slot.
			setSetting(InventoryConfig.CHASSIS_DISMOUNT_SLOT, oldChsSlot);
			endHibernate();
		}
	}

	/**
	 * With 'Enforce Single Equipment Use' set on the operator, making a container active at a second yard
	 * while it is already active at another yard must fail.
	 */
	public void testOprEnforceSingleEqUseForCtr() {
		String ctrId = "OESU1234001";
		// Purge all units
		startHibernateAtYard1111();
		purgeUnitsByEqId("OESU1234001");
		endHibernate();
		// The container is purged at both yards. A unit left at yard 1211 from an earlier run
		// would change what the second makeUfv does.
		startHibernateAtYard1211();
		purgeUnitsByEqId("OESU1234001");
		endHibernate();
		// make the ctr active at yard 1111
		startHibernateAtYard1111();
		try {
			makeUfv("OESU1234001", UfvTransitStateEnum.S20_INBOUND);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		// Set "Enforce Single Equipment Use"
		startHibernateAtCpx11();
		Operator opr = ContextHelper.getThreadOperator();
		Boolean isSingleEqUse = opr.getOprEnforceSingleEqUse();
		opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, true);
		endHibernate();
		try {
			// Try to make the ctr active at yard 1211
			startHibernateAtYard1211();
			try {
				makeUfv("OESU1234001", UfvTransitStateEnum.S20_INBOUND);
				fail("allows multiple use");
			} catch (BizViolation inBizViolation) {
				// The second makeUfv at another yard must throw this violation. The fail call
				// above is reached only if it doesn't throw.
				assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE);
			}
			endHibernate();
		} finally {
			// Reset
			startHibernateAtYard1111();
			opr = ContextHelper.getThreadOperator();
			// Restores the value read before the change. The operator is read again here because
			// the session that changed it has already ended.
			opr.setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, isSingleEqUse);
			endHibernate();
		}
	}
}
