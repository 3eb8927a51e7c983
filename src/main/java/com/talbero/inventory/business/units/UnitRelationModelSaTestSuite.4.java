package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import java.io.Serializable;
import junit.framework.TestCase;

/**
 * Tests the rules for attaching equipment to units, plus vessel discharge and unit visit queries.
 * Each test first purges units by its fixed equipment ids so a rerun starts clean. Fixtures are
 * committed in their own transactions, then checked in a fresh session on entities reloaded by key
 * or id.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

	/*
	 * Attaching a carriage chassis to a bare chassis unit must fail with
	 * ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS.
	 */
	 public void testChassisAttachedToBareChassis() {
    	final String bareChsId = "CABCZ01";
    	final String chsId = "CAZ01";	
    	
    	// CLEAN UP
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		purgeUnitsByEqId(bareChsId);
	     		purgeUnitsByEqId(chsId);
	     }
    	});
   		
    	// FIXTURE
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			findOrCreateTestChs(chsId);
    			findOrCreateTestChs(bareChsId);   	         
	     }
    	});

    	// The array lets the anonymous callback hand the new visit key back to the test, since a
    	// captured local must be final. The key is carried, not the entity, because the entity
    	// belongs to the session that has already committed.
    	final Serializable[] ufvGkey = new Serializable[1];
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
		     	Chassis chs = Chassis.findChassis(bareChsId);
	     		ufvGkey[0] = createInYardUfv(chs).getUfvGkey();
	     }
    	});
    	
    	startHibernateAtYard1111();
     	// METHOD UNDER TEST
    	UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);

    // Negative cases: attach a chassis to another (bare) chassis.
        
    	// Attach carriage chassis to the bare chassis unit.
    	try {
    	    // The manager path and the unit path (below) must both reject with the same key.
    	    getMngr().attachEquipment(ufv.getUfvUnit(), chsId, EqUnitRoleEnum.CARRIAGE);
    		fail("allows attaching a chassis to a bare chassis");
    	} catch (BizViolation inBizViolation) {
    		assertException(inBizViolation, ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS);
    	}
    	endHibernate();
    	
   		// The second check opens a new session and rehydrates the visit, so it doesn't see state
   		// left by the first, failed attempt.
   		startHibernateAtYard1111();
       	ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);

        // Attach carriage chassis to the bare chassis unit, with 
    	// full validation.
	    try {
	    	Unit ctrUnit = ufv.getUfvUnit();
            ctrUnit.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, true);
			fail("allows attaching a chassis to a bare chassis");
	    } catch (BizViolation inBizViolation) {
	         assertException(inBizViolation, ArgoPropertyKeys.BARE_CHASSIS_CAN_NOT_HAVE_CARRIAGE_CHASSIS);
	    }
	   endHibernate();
	}

	//------------------------------------
	public void testPayloadInventoryValidation() {
		final String ctrId = "TPVU1234001";
		final String slaveCtrId = "TPVU2234001";

    	// CLEAN UP
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			purgeUnitsByEqId(ctrId);
    			purgeUnitsByEqId(slaveCtrId);
    		}
    	});

    	// FIXTURE
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				 }
    		}
    	});

    	// Creating slave container, without entering the facility
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    		protected void doInTransaction() {
    			 try {
    				 // Only the container equipment exists here, with no unit visit. So the first
    				 // two attach attempts must fail with ATTACH_UNIT_NOT_IN_YARD.
    				 findOrCreateTestContainer(slaveCtrId, "4200");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
    		}
    	});

		startHibernateAtYard1111();
		// Reload units as separate method requires different sessions.
		Unit unit = reloadUnitById(ctrId);
		
        // Master route with slave ctr NOT active in facility: Attach slave
        try {
            // Master is in S40_YARD. The slave is walked through three states: no visit, incoming
            // by road, then received on a truck. Each state expects its own error from both attach
            // paths.
            getMngr().attachEquipment(unit, slaveCtrId, EqUnitRoleEnum.PAYLOAD);
            fail("Slave container unit is not active but still allows attaching it to master");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
        }

        // Master route with slave ctr NOT active in facility: Validate/attach slave
        try {
            unit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);
            fail("Slave container unit is not active but still allows attaching it to master");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
        }
        endHibernate();
		
		// Next section of this test requires the slave unit to be incoming by road, not yet in the facility.
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The incoming visit key is kept so the receive step below can hydrate this
					// same visit.
					ufvGkey[0] = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), Container.findContainer(slaveCtrId)).getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
			}
		});
		startHibernateAtYard1111();
		// Reload units as separate method requires different sessions.
		unit = reloadUnitById(ctrId);
		
        // Master route with slave ctr not active in facility.
        // Attach slave
        try {
            getMngr().attachEquipment(unit, slaveCtrId, EqUnitRoleEnum.PAYLOAD);
            fail("Slave container is not active in facility but still allows attaching it to master");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
        }

        // Master route with slave ctr not active in facility.
        // Validate/attach slave
        try {
            unit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);
            fail("Slave container is not active in facility but still allows attaching it to master");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD);
        }
        endHibernate();
		
        // Receive the slave unit into the facility on a truck.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
                    final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
					CarrierVisit tv = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TPVTCK01");
					// A found visit may already be at the facility, so it is arrived only when
					// needed.
					if (!tv.isAtFacility()) {
						tv.arriveToFacility(null);
					}

					LocPosition truckPos = LocPosition.createTruckPosition(tv, "1", null);
					// After this the slave is in the facility but on a truck, not in the yard. The
					// expected error therefore changes to MASTER_SLAVE_NOT_IN_SAME_TRANSIT_STATE.
					ufv.receiveIntoFacility(truckPos);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
			}
		});
		startHibernateAtYard1111();
		// Reload units as separate method requires different sessions.
		unit = reloadUnitById(ctrId);
		

        // Master route with slave ctr active in facility but not yard.
        // Attach slave
        try {
            getMngr().attachEquipment(unit, slaveCtrId, EqUnitRoleEnum.PAYLOAD);
            fail("Slave container is active in facility but transit state is not same as master unit");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.MASTER_SLAVE_NOT_IN_SAME_TRANSIT_STATE);
        }

        // Master route with slave ctr active in facility but not yard.
        // Validate/attach slave
        try {
            unit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);
            fail("Slave container is active in facility but transit state is not same as master unit");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.MASTER_SLAVE_NOT_IN_SAME_TRANSIT_STATE);
        }
        endHibernate();
    }

	public void testChsPosNotCompatibleWithCtr() {
    	
    	final String chsId = "CPNZ01";
    	final String ctrId = "CPNU1234001";

    	// CLEAN UP
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
        		purgeUnitsByEqId(ctrId);
        		purgeUnitsByEqId(chsId);
	     }
    	});
   		
    	// FIXTURE
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			findOrCreateTestChs(chsId);
	     }
    	});


    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		// The chassis starts in the yard and is then moved on board a vessel, while the
	     		// container stays in the yard. That position mismatch is what both attach paths
	     		// must reject.
	     		createInYardUfv(Chassis.findChassis(chsId));
    			try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
    	});    	

    	// Move chs to vessel
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			CarrierVisit cv = createTestVesselVisit("CPNV01", "POPEYE");
    			if (!cv.isAtFacility()) {
    				cv.arriveToFacility(null);
    			}
    			Unit chsUnit = reloadUnitById(chsId);
    			LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
    			try {
    				chsUnit.move(stowPos);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
    	});    	
    	
    	startHibernateAtYard1111();
   		
     	// METHOD UNDER TEST
        try {
            getMngr().attachEquipment(reloadUnitById(ctrId), chsId, EqUnitRoleEnum.CARRIAGE);
            fail("Chassis position not compatible with container unit");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
        }
        try {
        	Unit ctrUnit = reloadUnitById(ctrId);
            ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
            fail("Chassis position not compatible with container unit");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
        }

        endHibernate();
	}

	public void testCtrAttachVes2Yard() {

    	final String chsId = "CAVZ04";
    	final String ctrId = "CAVU4234001";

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
    	 // Chassis and container in the yard
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		createInYardUfv(Chassis.findChassis(chsId));
    			try {
					makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
	         }
    	});
    	
    	 // Intended outbound = vessel visit, position = on board that vessel
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			CarrierVisit cv = createTestVesselVisit("CAVV01", "POPEYE");
    			if (!cv.isAtFacility()) {
    				cv.arriveToFacility(null);
    			}
    			Unit ctrUnit = reloadUnitById(ctrId);
    			try {
    				// The intended outbound visit is set before the move, so the container is on
    				// board the vessel it is routed to.
    				getRerouteMngr().updateIntendedObCv(ctrUnit, cv);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				

    			LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
    			try {
    				ctrUnit.move(stowPos);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
    	});
        
        // Here only the container is on the vessel and the chassis stays in the yard. This is the
        // reverse of testChsPosNotCompatibleWithCtr, with the same expected error.
        startHibernateAtYard1111();
        try {
	        Unit ctrUnit = reloadUnitById(ctrId);
            ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, true, false);
            fail("Chassis position not compatible with container unit");
        } catch (BizViolation inBizViolation) {
        	assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
        }
        
        endHibernate();
        
        
        startHibernateAtYard1111();
        // Validating the chassis attach through the manager succeeds
        assertTrueResponseSuccess(getMngr().validateAttachChs(reloadUnitById(ctrId), Chassis.findChassis(chsId), null));
        
        endHibernate();
	}

	public void testDischargeFromVessel() {
    	final String cvId = "DFVVD01";
    	final String ctrId = "DFVU1234001";
    	final String chsId = "DFCHS01";
    	
    	
    	// Holders for keys read inside the callback. The detail key is what the UNIT_DISCH_VESSEL
    	// field takes below.
    	final Serializable[] cvGkey = new Serializable[1];
    	final Serializable[] cvdGkey = new Serializable[1];

    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	     		purgeUnitsByEqId(ctrId);
	     }
    	});
    	
		// Create the vessel visit and the discharge chassis.
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {

        	    // Ensure that visit is in at least ARRIVED.
        	    CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
        	    // The visit must be at the facility before a unit can be received on board it.
        	    if (!cv.isAtFacility()) {
        	        cv.arriveToFacility(null);
        	    }

        	    cvGkey[0] = cv.getCvGkey();
        	    cvdGkey[0] = cv.getCvCvd().getCvdGkey();
         		        		
         		findOrCreateTestChs(chsId);        		
        }
    	});

    	
    	// Create an inbound unit and receive it on board the vessel
    	final Serializable[] ufvGkey = new Serializable[1];	
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
    		protected void doInTransaction(){
    		try{
    			CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
    			TestCase.assertNotNull(cv);
    			UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND, cv, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), "123456");
    			LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
    			// Receiving at a vessel position leaves the inbound unit on board, ready to be
    			// discharged.
    			ufv.receiveIntoFacility(stowPos);
    			}
    			catch (BizViolation inBizViolation) {
    				failOnException("", inBizViolation);
    			}
    		}
    	});
    	
    	// The discharge runs as a business request under the test user context for yard 1111, not
    	// inside a session opened by the test.
    	BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    	FieldChanges changes = new FieldChanges();
		changes.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cvdGkey[0]);
		changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId); 
		changes.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "D.1");
		changes.setFieldChange(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS, chsId);
		CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
		request.addCrudOperation(crud);
		BizResponse response = CrudDelegate.executeBizRequest(request, "invDischargeFromVessel");		
		assertTrueResponseSuccess(response);

    }

	public void testDoUfvQuery() {
		final String ctrId1 = "DUQU1234001";
		final String ctrId2 = "DUQU8172901";
    	// CLEAN UP
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
        		purgeUnitsByEqId(ctrId1);
        		purgeUnitsByEqId(ctrId2);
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
        // "8172901" is the trailing digits of ctrId2 (DUQU8172901), so the result may hold other
        // units. The loop below fails only if the last row is reached with no match, and stops at
        // the first match.
        QueryResult result = getFndr().doUfvQuery("8172901", 1, false);
        assertTrue(result.getTotalResultCount() > 0);
        // The second unit must be among the results
        for (int i = 0; i < result.getTotalResultCount(); i++) {
            String unitId = (String) result.getValue(i, UnitField.UFV_UNIT_ID);
            if (!ctrId2.equals(unitId)) {
                if (i == (result.getTotalResultCount() - 1)) {
                    fail("Could not find unit <" + unitId + ">!");
                }
            } else {
                break;
            }
        }        

        // With the full id of ctrId1, exactly one row, that unit, is expected.
        result = getFndr().doUfvQuery(ctrId1, 1, true);
        assertEquals(1, result.getTotalResultCount());
        assertEquals(ctrId1, result.getValue(0, UnitField.UFV_UNIT_ID));
		endHibernate();        
	}

    public void testAttachEqToDepartedUnit() {
    	final String ctrId = "AEDU1234001";
    	final String chsId = "AECZ01";
    	
		// CLEAN UP
        startHibernateAtYard1111();
        {
            purgeUnitsByEqId(ctrId);
        }
        // A previous run leaves the chassis attached to the departed container unit. The
        // container's units are purged and flushed before the chassis units are purged in the same
        // session.
        flushHibernate();
        purgeUnitsByEqId(chsId);
        endHibernate();
		
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
	    		findOrCreateTestChs(chsId);
	         }
		});

      	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        	protected void doInTransaction() {
    			try {
					// The container unit is created already departed, so only the strict attach
					// path may refuse it.
					makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				} 				
	         }
		});

      	startHibernateAtYard1111();
           
		// METHOD UNDER TEST
       	// Strict validation rejects attaching a chassis to a departed unit
       	try {
			Unit ctrUnit = reloadUnitById(ctrId);
            ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, false, true);
            fail("Wanted strict validation but allowed attaching eq to a departed unit");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE);
        }
        endHibernate();

        startHibernateAtYard1111();
		// Attaching without strict validation succeeds
		try {
			Unit ctrUnit = reloadUnitById(ctrId);
			// Attaching returns the chassis unit, which must then be the container unit's related
			// unit.
			Unit chsUnit = ctrUnit.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false, false, true, false);
            assertNotNull(chsUnit);
            assertEquals(ctrUnit.getUnitRelatedUnit(), chsUnit);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }
}
