package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

/**
 * Tests of the unit relation model.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {
	/**
	 * Despite the name, nothing is detached here: master 1 takes master 2 as payload while master
	 * 2 still carries its own payload, and the asserts check how the links are rewired.
	 */
	public void testDetachPrimaryUnitFromPayload() {

		String masterCtrId1 = "DPUU1234001";
		String masterCtrId2 = "DPUU2234001";
		String slaveCtrId1 = "SLDP1234001";
		String slaveCtrId2 = "SLDP2234001";


		
		startHibernateAtYard1111();
		
		// Payload ids are purged before master ids, with a flush after each purge.
		purgeUnitsByEqId(slaveCtrId1);
		flushHibernate();
		purgeUnitsByEqId(slaveCtrId2);
		flushHibernate();
		purgeUnitsByEqId(masterCtrId1);
		flushHibernate();
		purgeUnitsByEqId(masterCtrId2);
		endHibernate();

		// Units are created in their own committed transaction so the session opened below reloads
		// them fresh.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(masterCtrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(masterCtrId2, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveCtrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveCtrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		Unit masterCtrUnit1 = reloadUnitById(masterCtrId1);
		Unit masterCtrUnit2 = reloadUnitById(masterCtrId2);
		Unit payloadCtrUnit1 = reloadUnitById(slaveCtrId1);
		Unit payloadCtrUnit2 = reloadUnitById(slaveCtrId2);
		
		try {
			masterCtrUnit1.attachPayload(Container.findContainer(slaveCtrId1));
		}	catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
		}
		try {
			masterCtrUnit2.attachPayload(Container.findContainer(slaveCtrId2));
		}	catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
		}		
		try {
			// Master 2 already carries payload 2. Attaching master 2 to master 1 must release
			// payload 2 but leave payload 1 on master 1.
			masterCtrUnit1.attachPayload(Container.findContainer(masterCtrId2));
		}	catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
		}				
		assertNull(payloadCtrUnit2.getUnitRelatedUnit());
		assertEquals(masterCtrUnit1, payloadCtrUnit1.getUnitRelatedUnit());
		assertEquals(masterCtrUnit1, masterCtrUnit2.getUnitRelatedUnit());

		endHibernate();
	}


	/**
	 * The container gets a chassis, two accessories and a payload. Detaching the container must
	 * drop only the chassis link and keep the rest.
	 */
	public void testDetachPrimaryUnitFromChs() {
		final String ctrId = "DPUU1234001";
		final String slaveId = "DPUU2234001";
		final String chsId = "DPUZ01";
		final String acryId1 = "DPUACR01";
		final String acryId2 = "DPUACR02";

		// These ids are also used by the test above, so any leftover units are purged first.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(slaveId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(acryId1);
				purgeUnitsByEqId(acryId2);
			}
		});
		
		
		// Each setup step commits in its own transaction before the next one starts.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);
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
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit1 = null;
		Unit acryUnit2 = null;
		Unit slaveUnit = null;

		try {
			ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		try {
			// This second accessory goes through attachMultipleEq because a plain second ACCESSORY
			// attach takes the first accessory off. testDonNotAllowMultipleAcryInsteadSwipe checks
			// that.
			acryUnit2 = attachMultipleEq(ctrUnit, acryId2, EqUnitRoleEnum.ACCESSORY);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			slaveUnit = ctrUnit.validateLocationAndAttachEquipment(slaveId, EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		


		
		try {
			ctrUnit.detach();
		} catch(BizViolation bv) {
			failOnException("", bv);
		}
		assertEquals(ctrUnit, acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
		assertEquals(ctrUnit, slaveUnit.getUnitRelatedUnit());
		// After detach, the container relates to nothing and the chassis stands alone as PRIMARY.
		assertNull(ctrUnit.getUnitRelatedUnit());
		assertNull(chsUnit.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		// A second detach on a unit that is already detached must not throw.
		try {
			ctrUnit.detach();
		} catch(BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();
	}
	
	/**
	 * Two containers are mounted on one chassis. Detaching the chassis must clear the link on both
	 * containers.
	 */
	public void testDetachChsFromMultipleContainersMountedOnIt() {
		final String ctrId1 = "FMCU1234001";
		final String ctrId2 = "FMCU2234001";
		final String chsId = "FMCZ01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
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
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Unit chsUnit = null;
		
		try {
			chsUnit = ctrUnit1.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	
	
		try {
			// Attaching the second container to the same chassis must not take the first container
			// off it.
			ctrUnit2.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	

		try {
			chsUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	
		assertNull(ctrUnit1.getUnitRelatedUnit());
		assertNull(ctrUnit2.getUnitRelatedUnit());
		assertNull(chsUnit.getUnitRelatedUnit());
		assertEquals(EqUnitRoleEnum.PRIMARY, chsUnit.getUnitEqRole());
		endHibernate();	
	}
	
	/**
	 * This reuses the ids of the test above, so purging first keeps old attachments out of the
	 * result.
	 */
	public void testDetachCtrSlotOnCarriageIsNull() {
		final String ctrId1 = "FMCU1234001";
		final String ctrId2 = "FMCU2234001";
		final String chsId = "FMCZ01";
		// Distinct slots are used, "1" and "3", so the asserts can tell which container's slot was
		// cleared.
		final String slotOnCarriageId1 = "1";
		final String slotOnCarriageId2 = "3";
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId);
			}
		});
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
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
		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Chassis chsEq = null;

		try {
			chsEq = findOrCreateTestChs(chsId);
			ctrUnit1.attachCarriage(chsEq, slotOnCarriageId1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	

		try {
			ctrUnit2.attachCarriage(chsEq, slotOnCarriageId2);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	
		assertEquals(slotOnCarriageId1, ctrUnit1.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());
		assertEquals(slotOnCarriageId2, ctrUnit2.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());

		try {
			// With a null argument, only container 1's slot on carriage is cleared; container 2
			// keeps "3".
			ctrUnit1.detachCarriage(null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}	
		assertNull(ctrUnit1.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());
		assertEquals(slotOnCarriageId2, ctrUnit2.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage());
		endHibernate();
		
		
	}
	

	

	

	/**
	 * An accessory already on a container is attached to a chassis with role ACCESSORY_ON_CHS. It
	 * must move to the chassis and not stay related to the container.
	 */
	public void testAttachCtrAcryToChsShoudSwipe() {
		final String ctrId = "TATU1234001";
		final String chsId = "TATZ02";
		final String acryId = "TATACRY01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(acryId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId);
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
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});

		startHibernateAtYard1111();
		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = reloadUnitById(chsId);
		Unit acryUnit = null;

		try {
			acryUnit = ctrUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}		
		assertEquals(ctrUnit, acryUnit.getUnitRelatedUnit());
		try {
			chsUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}		
		assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());
		endHibernate();
	}

	/**
	 * A second ACCESSORY attach with the last flag false must take the first accessory off the
	 * container instead of keeping both.
	 */
	public void testDonNotAllowMultipleAcryInsteadSwipe() {
		final String ctrId = "DNAU1234001";
		final String acryId1 = "DNAACR01";
		final String acryId2 = "DNAACR02";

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
		startHibernateAtYard1111();

		Unit ctrUnit = reloadUnitById(ctrId);
		Unit acryUnit1 = null;
		Unit acryUnit2 = null;

		try {
			// The last flag here is true, unlike every other attach in this suite.
			acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, true);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}		
		assertEquals(ctrUnit, acryUnit1.getUnitRelatedUnit());

		try {
			acryUnit2 = ctrUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}		
		assertNull(acryUnit1.getUnitRelatedUnit());
		assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
		endHibernate();
	}


	/**
	 * Receiving an advised container must also bring its attached chassis into the facility.
	 */
	public void testReceiveAttachedUnit() {

		final String ctrId = "RAUU1234001";
		final String chsId = "RAUCZ01";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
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
					// The container starts out S10_ADVISED, not in the yard, so the receive below
					// has something to change.
					makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}
			}
		});
		startHibernateAtYard1111();
		
        Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachCarriage(Chassis.findChassis(chsId));
		} catch (BizViolation bv) {
			failOnException("", bv);
		}	
		// The attached chassis takes on the container's ADVISED visit state.
		assertEquals(UnitVisitStateEnum.ADVISED,ctrUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ADVISED,chsUnit.getUnitVisitState());

        // findOrCreate can return a visit that has already arrived, so arrival is called only when
        // the visit is not at the facility yet.
        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "RALN");
        if (!truckVisit.isAtFacility()){
         truckVisit.arriveToFacility(null);
        }
        LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
		try {
			ctrUnit.receiveIntoFacility(ContextHelper.getThreadFacility(),truckPos);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}	
		// Only the container is received, yet the chassis must turn ACTIVE as well, and both
		// facility visits must end in the same transit state.
		assertEquals(UnitVisitStateEnum.ACTIVE,ctrUnit.getUnitVisitState());
		assertEquals(UnitVisitStateEnum.ACTIVE,chsUnit.getUnitVisitState());
		UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
		UnitFacilityVisit chsUfv = reloadUfvById(chsId);
		assertEquals(ctrUfv.getUfvTransitState(),chsUfv.getUfvTransitState());

		endHibernate();
	}
	
	
}
