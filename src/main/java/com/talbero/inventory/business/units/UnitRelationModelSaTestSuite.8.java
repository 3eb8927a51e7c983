package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

/**
 * Each test follows one pattern. It purges leftover units by ID and builds equipment and unit
 * facility visits, each step in its own transaction. It then runs the attach and detach calls in a
 * single Hibernate session at yard 1111. Any BizViolation thrown where none is expected fails the
 * test.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Attempt to move an accessory that is attached to the chassis onto the container.
	 */
	public void testSwapAcry() {
		// Given
		final String ctrId  = "SATU1234001";
		final String chsId  = "SAZ1";
		final String acryId1 = "SAACRY1";
		final String acryId2 = "SSAACRY2";

		// Purging first lets the test rerun against a yard that still holds units from an earlier
		// run with the same IDs.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitById(acryId1);
				purgeUnitById(acryId2);
				purgeUnitById(ctrId);
				purgeUnitById(chsId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestChs(chsId);
			}
		});

		// Each setup step commits in its own transaction, so later steps and the test session see
		// the equipment created before.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				findOrCreateTestAcry(acryId1);
				findOrCreateTestAcry(acryId2);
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
				// The chassis gets an in-yard visit of its own before accessories are attached to
				// it.
				createInYardUfv(Chassis.findChassis(chsId));
			}
		});


		// When
		startHibernateAtYard1111();

		Unit ctrUnit = reloadUnitById(ctrId);
		try {
			ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit chsUnit = reloadUnitById(chsId);
		try {
			chsUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY_ON_CHS, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Then try to move the accessory currently attached to the chassis to the container
		try {
			// At this point acryId2 is attached to the chassis as ACCESSORY_ON_CHS. The test
			// passes only if reattaching it to the container as ACCESSORY raises no BizViolation.
			ctrUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

	/**
	 * Recreate situation where container is being switched between two chassis
	 */
	public void testSwapChassis() {
		// Given
		final String ctrId1  = "TSCU1234001";
		final String ctrId2  = "TSCU2234001";
		final String chsId1 = "TSZ01";
		final String chsId2 = "TSZ02";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId1);
				purgeUnitsByEqId(ctrId2);
				purgeUnitsByEqId(chsId1);
				purgeUnitsByEqId(chsId2);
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
				try {
					makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		// When
		startHibernateAtYard1111();

		Unit ctrUnit1 = reloadUnitById(ctrId1);
		Unit chsUnit1 = null;
		try {
			chsUnit1 = ctrUnit1.validateLocationAndAttachEquipment(chsId1, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		Unit ctrUnit2 = reloadUnitById(ctrId2);
		Unit chsUnit2 = null;
		try {
			chsUnit2 = ctrUnit2.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// ctrUnit1 moves from chsId1 to chsId2, which already carries ctrUnit2. The attach must
		// return the existing chassis unit rather than a new one, and ctrUnit2 must lose its link
		// to that chassis.
		try {
			Unit chsUnit = ctrUnit1.validateLocationAndAttachEquipment(chsId2, EqUnitRoleEnum.CARRIAGE, true, false);
			assertEquals(chsUnit2, chsUnit);
			assertNull(ctrUnit2.getUnitRelatedUnit());
			assertEquals(chsUnit2, ctrUnit1.getUnitRelatedUnit());
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		endHibernate();
	}

   /**
     * Test attaching multiple containers to one chassis that also
     * has an accessory attached to it.
     */
     public void testMultiCtrOnChsAcryAttached() {
		// Given
        final String ctrId1  = "MCCU1234001";
		final String ctrId2  = "MCCU2234001";
        final String chsId  = "MCCZ01";
        final String acryId  = "MCAC01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(acryId);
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
                findOrCreateTestAcry(acryId);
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


		// When
		startHibernateAtYard1111();

	    Chassis.findChassis(chsId);

        Unit ctrUnit1 = reloadUnitById(ctrId1);
	    Unit chsUnit = null;
	    Unit chsAcryUnit = null;
        try {
		    chsUnit = attachMultipleEq(ctrUnit1, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
		    failOnException("", inBizViolation);
	    }

        try {
		    chsAcryUnit = attachMultipleEq(chsUnit, acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
		    failOnException("", inBizViolation);
	    }

        // Ending and reopening the session commits the first round of attachments. Units held from
        // the old session are then fetched again before use.
        endHibernate();

        startHibernateAtYard1111();

        // The accessory unit is re-read by its gkey, and the others by equipment ID.
        chsAcryUnit = Unit.hydrate(chsAcryUnit.getUnitGkey());
        chsUnit = reloadUnitById(chsId);
        ctrUnit1 = reloadUnitById(ctrId1);
        Unit ctrUnit2 = reloadUnitById(ctrId2);
        try {
		    chsUnit = attachMultipleEq(ctrUnit2, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
		    failOnException("", inBizViolation);
	    }

        // Unlike testSwapChassis, a second container on this chassis keeps the first one attached.
        // The chassis counts 2 containers, and all four units share the chassis's combo.
        assertEquals(2, chsUnit.getCtrCount());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit2.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());
        assertEquals(chsUnit, ctrUnit1.getUnitRelatedUnit());
        assertEquals(chsUnit, ctrUnit2.getUnitRelatedUnit());
        assertEquals(chsUnit, chsAcryUnit.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, chsAcryUnit.getUnitEqRole());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit1.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), ctrUnit2.getUnitCombo());
        assertEquals(chsUnit.getUnitCombo(), chsAcryUnit.getUnitCombo());


     	endHibernate();

     }

	/**
	 * Attach several slave units to a master and make sure that getUnitIsBundle() is working as expected.
	 */
	public void testIsBundled() {
		// Given
		final String ctrId = "TIBU1234001";
		final String slaveId1 = "TIBU2234001";
		final String slaveId2 = "TIBU3234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(slaveId1);
				purgeUnitsByEqId(slaveId2);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveId1, UfvTransitStateEnum.S40_YARD);
					makeUfv(slaveId2, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		// When
		startHibernateAtYard1111();

		Unit masterUnit = reloadUnitById(ctrId);
		Unit slaveUnit1 = null;
		Unit slaveUnit2 = null;
		try {
			slaveUnit1 = masterUnit.validateLocationAndAttachEquipment(slaveId1, EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// One PAYLOAD slave is enough to make the master a bundle.
		assertTrue(masterUnit.getUnitIsBundle());

		try {
			slaveUnit2 = masterUnit.validateLocationAndAttachEquipment(slaveId2, EqUnitRoleEnum.PAYLOAD, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			slaveUnit1.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// After detaching one of two payloads the master stays a bundle. The flag only clears once
		// no unit remains in the payload role.
		assertTrue(masterUnit.getUnitIsBundle());

		try {
			slaveUnit2.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertTrue(masterUnit.hasNoneInPayloadRole());
		assertFalse(masterUnit.getUnitIsBundle());


		endHibernate();
	}

	/**
	 * Attaches a chassis to a container and an accessory to that
	 * chassis, then attaches the same accessory directly to the
	 * container.
	 */
	public void testCurrentlyAttachedUnit() {
		// Given
		final String ctrId  = "CAUU1234001";
		final String chsId  = "CAUZ1";
		final String acryId  = "CAUACRY01";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(chsId);
				purgeUnitsByEqId(acryId);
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
				findOrCreateTestAcry(acryId);
			}
		});		
		
		// When
		startHibernateAtYard1111();

		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = null;
		Unit acryUnit = null;

		// Attach chassis and accessory on chassis		
		try {
			chsUnit = ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		try {
			acryUnit = chsUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// Attach the accessory that is currently on the chassis
		// directly to the container.
		
		try {
			// The accessory currently on the chassis is moved straight onto the container. The
			// test passes only if this raises no BizViolation.
			acryUnit = ctrUnit.validateLocationAndAttachEquipment(acryId, EqUnitRoleEnum.ACCESSORY, true, false);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		
		endHibernate();
	}


	/**
	 * Test that when the specific setting is turned on or off, the payload weight is either included or excluded from
	 * the master container.
	 */
	public void testIncludePayloadWeight() {
		// Given
		final String ctrId = "IPWU1234001";
		final String slaveId = "IPWU223401";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
				purgeUnitsByEqId(slaveId);
			}
		});

		// These weights give the expected master totals. With the setting off the master stays at
		// 7777. With it on, the master shows 7777 + 4444 = 12171 while the payload is attached,
		// and 7777 again after detach.
		final double masterGrossWt = 7777;
		final double slaveGrossWt = 4444;
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit masterUfv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					UnitFacilityVisit slaveUfv = makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);
					Unit masterUnit = masterUfv.getUfvUnit();
					Unit slaveUnit = slaveUfv.getUfvUnit();
					masterUnit.setUnitGoodsAndCtrWtKg(masterGrossWt);
					slaveUnit.setUnitGoodsAndCtrWtKg(slaveGrossWt);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});


		// The prior value is kept outside the try block so the finally block can put it back for
		// later tests.
		Object oldSetting = null;
		try {

			// When
			startHibernateAtYard1111();

			// Reload the units of the ufvs created above and attach them according to the test.
			Unit masterUnit = reloadUnitById(ctrId);
			oldSetting = getSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT);
			// With payload weight excluded, attaching must leave both units' gross weights
			// unchanged.
			setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, false);
			Unit slaveUnit = null;
			try {
				slaveUnit = masterUnit.attachPayload(Container.findContainer(slaveId));
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertEquals(masterGrossWt, masterUnit.getUnitGoodsAndCtrWtKg());
			assertEquals(slaveGrossWt, slaveUnit.getUnitGoodsAndCtrWtKg());
			try {
				slaveUnit.detach();
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// The session is ended and reopened so the detach is committed before the second round
			// reloads both units.
			endHibernate();

			startHibernateAtYard1111();
			masterUnit = reloadUnitById(ctrId);
			slaveUnit = reloadUnitById(slaveId);
			// The setting is switched on before the attach, so this attach adds the payload weight
			// to the master.
			setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, true);
			try {
				slaveUnit = masterUnit.attachPayload(Container.findContainer(slaveId));
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			assertEquals(masterGrossWt + slaveGrossWt, masterUnit.getUnitGoodsAndCtrWtKg());
			assertEquals(slaveGrossWt, slaveUnit.getUnitGoodsAndCtrWtKg());
			try {
				slaveUnit.detach();
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// Detaching removes the payload weight from the master again.
			assertEquals(masterGrossWt, masterUnit.getUnitGoodsAndCtrWtKg());
			assertEquals(slaveGrossWt, slaveUnit.getUnitGoodsAndCtrWtKg());

			endHibernate();

		} finally {
			// Restoring runs in a fresh session of its own, since the session used above may
			// already have been ended.
			startHibernateAtYard1111();
			setSetting(InventoryConfig.INCLUDE_PAYLOAD_WEIGHT, (Boolean) oldSetting);
			endHibernate();
		}
	}


	/**
	 * Attach a chassis to an advised container, check that the advised chassis cannot be detached from inventory,
	 * and that detaching it from the container clears the container's related unit.
	 */
	public void testDetachAdviseUnit() {
		// Given
		final String ctrId = "DAUU1234001";
		final String chsId = "DAZ01";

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
				// make this ufv advised
				try {
					// The container visit is only advised, not in the yard.
					makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// When
		startHibernateAtYard1111();

		Unit ctrUnit = reloadUnitById(ctrId);
		Unit chsUnit = null;
		try {
			chsUnit = ctrUnit.attachCarriage(Chassis.findChassis(chsId));
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		// A chassis attached to an advised container takes the ADVISED visit state as well.
		assertEquals(UnitVisitStateEnum.ADVISED, chsUnit.getUnitVisitState());
		try {
			// detachFromInventory must reject a unit that is not active with
			// UNIT_NOT_ACTIVE_CANNOT_DETACH_EQ. Reaching fail() means the check let it through.
			ctrUnit.detachFromInventory(chsUnit);
			fail("allows to detach chassis which is not active");
		} catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNIT_NOT_ACTIVE_CANNOT_DETACH_EQ);
		}
		
		try {
			// A plain detach is still allowed for the advised chassis, and it must clear the
			// container's related unit.
			chsUnit.detach();
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		assertNull(ctrUnit.getUnitRelatedUnit());

		endHibernate();
	}

}
