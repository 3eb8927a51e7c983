package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

/**
 * This is the SA test suite for unit relation model tests
 *
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {
	/**
	 * 0. Create master and slave.
	 * 1. Assign both active ufvs two different positions. - Say D.1 and E.1
	 * 2. Then attach PAYLOAD slave to master.
	 * 3. Assert that slave position is same as master.
	 */
	public void testAtachPayloadShouldUpdatePos() {
			final String ctrId = "APLU1234001";
	    final String slaveCtrId = "APLU2234001";

	    // Purge, create and move each run in their own transaction, so each later step sees the
	    // earlier work committed.
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	        purgeUnitById(ctrId);
	        purgeUnitById(slaveCtrId);
	      }
	    });

	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	        try {
	          makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
	          makeUfv(slaveCtrId, UfvTransitStateEnum.S40_YARD);
	        } catch (BizViolation inBizViolation) {
	          // BizViolation is a checked exception; failOnException turns it into a test failure.
	          failOnException("", inBizViolation);
	        }

	      }
	    });
	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
	      protected void doInTransaction() {
          UnitFacilityVisit masterUfv = reloadUfvById(ctrId);
          UnitFacilityVisit slaveUfv = reloadUfvById(slaveCtrId);
	        try {
	          // D.1 and E.1 are different, so the equality check after the attach can only pass if
	          // attaching moved the payload.
	          LocPosition yardPos1 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "D.1", null, EquipBasicLengthEnum.BASIC20, false);
			      LocPosition yardPos2 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "E.1", null, EquipBasicLengthEnum.BASIC20, false);
	          masterUfv.getUfvUnit().move(yardPos1);
	          slaveUfv.getUfvUnit().move(yardPos2);
	        } catch (BizViolation inBizViolation) {
	          failOnException("", inBizViolation);
	        }
	      }
	    });

	    // The attach runs in a session the test opens itself, so the units stay loaded for the
	    // asserts that follow.
	    startHibernateAtYard1111();
	    Unit masterUnit = reloadUnitById(ctrId);
	    Unit slaveUnit = reloadUnitById(slaveCtrId);
	         
	    // Now attach the slave to the master as payload
	    try {
	      masterUnit.attachEquipment(Container.findContainer(slaveCtrId), EqUnitRoleEnum.PAYLOAD, true);      
	      // The slave unit was loaded before the attach; its position must now equal the master's.
	      assertEquals(masterUnit.findCurrentPosition(), slaveUnit.findCurrentPosition());

	    } catch (BizViolation inBizViolation) {
	      failOnException("", inBizViolation);
	    }

	    endHibernate();
	  }


	  public void testAttachAcryOfTypeGu() {

	    final String acryNbr = "TAACRY";
	    final String acryType = "GUACRY";
	    final String chsId = "CHSGUA";
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	    	protected void doInTransaction() {
	        purgeUnitsByEqId(acryNbr);
	        purgeUnitsByEqId(chsId);
	      }
	    });

	    startHibernateAtYard1111();
	    EquipType eqtyp = EquipType.findOrCreateEquipType(acryType);
	    // The equipment type must be in ISO group GU and class ACCESSORY before the accessory is
	    // created, so that it is attached with an accessory role.
	    eqtyp.setFieldValue(ArgoRefField.EQTYP_ISO_GROUP, EquipIsoGroupEnum.GU);
	    eqtyp.setFieldValue(ArgoRefField.EQTYP_CLASS, EquipClassEnum.ACCESSORY);
	    try {
	      Accessory.findOrCreateAccessory(acryNbr, acryType, DataSourceEnum.TESTING);
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }

	    findOrCreateTestChs(chsId);
	    endHibernate();
	    // The chassis needs an in-yard visit before an accessory can be attached to it.
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	      createInYardUfv(Chassis.findChassis(chsId));
	      }
	    });

	    startHibernateAtYard1111();  
	    Unit chsUnit = reloadUnitById(chsId);
	    try {
	      Unit acryUnit = chsUnit.attachAccessory(Equipment.findEquipment(acryNbr));

	      // Because the accessory goes onto a chassis unit, its role is ACCESSORY_ON_CHS.
	      assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit.getUnitEqRole());
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    endHibernate();

	  }

	  public void testPosCorrection() {
	    final String ctrId = "TPCU1234001";
	    final String chsId = "TPCZ01";

	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	        purgeUnitsByEqId(ctrId);
	        purgeUnitsByEqId(chsId);
	      }
	    });

	    // The container and the chassis are created in separate transactions, both still at the
	    // EC-in state.
	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {

	      protected void doInTransaction() {
	        try {
	          makeUfv(ctrId, UfvTransitStateEnum.S30_ECIN);
	        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
	        }
	      }
	    });

	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction() {
	        Chassis chs = findOrCreateTestChs(chsId);
	    	try {
	    	    makeUfv(chs, UfvTransitStateEnum.S30_ECIN);
	    	  } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
	    	  }
	      }
	    });

	    startHibernateAtYard1111();

	    Unit ctrUnit = reloadUnitById(ctrId);
	    try {
	      ctrUnit.attachCarriage(Chassis.findChassis(chsId));
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }

	    UnitFacilityVisit ctrUfv = ctrUnit.getUnitActiveUfv();
	    try{
	    	RectifyParms parms = new RectifyParms();
	    	parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
	    	// Rectifying the container to S40_YARD is expected to move its carriage chassis to
	    	// S40_YARD as well, which the next line checks.
	    	ctrUfv.rectify(parms);
	    	assertEquals(UfvTransitStateEnum.S40_YARD, ctrUnit.getCarriageUnit().getUnitActiveUfv().getUfvTransitState());

	        LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "F09A", null, EquipBasicLengthEnum.BASIC20, true);

	        // The position is corrected on the container after its chassis is attached and both
	        // are in the yard.
	        ctrUfv.correctPosition(newPos, false);

	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    endHibernate();

	  }

	  public void testCarriageUnitDenormailizedField() {
		final String ctrId = "TCUU1234001";
	    final String chsId = "TCZ01";

	    startHibernateAtYard1111();
	    purgeUnitsByEqId(ctrId);
	    purgeUnitsByEqId(chsId);
	    endHibernate();

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {

	      protected void doInTransaction() {
	    	try {
		    	  makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		      } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
		      }
	        Chassis chs = findOrCreateTestChs(chsId);
	        try {
		    	  makeUfv(chs, UfvTransitStateEnum.S40_YARD);
		      } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
		      }
	      }
	    });

	    startHibernateAtYard1111();
	    attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);

	    Unit ctrUnit = reloadUnitById(ctrId);
	    Unit chsUnit = reloadUnitById(chsId);

	    // Attaching the chassis as CARRIAGE sets the container's carriage field to the chassis
	    // unit.
	    assertNotNull(ctrUnit.getUnitCarriageUnit());
	    assertEquals(chsUnit, ctrUnit.getUnitCarriageUnit());

	    try {
	      detach(chsUnit, ctrUnit, null);
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    // Detaching must clear the carriage field on the container, not only the relation itself.
	    assertNull(ctrUnit.getUnitCarriageUnit());
	    endHibernate();
	  }

	  
	  public void testUnitComboRemoval() {
		final String ctrId = "TUCU1234001";
	    final String chsId = "TUCZ01";

	    startHibernateAtYard1111();
	    purgeUnitsByEqId(ctrId);
	    purgeUnitsByEqId(chsId);
	    endHibernate();

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {

	      protected void doInTransaction() {
	    	try {
		          makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
		      } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
		      }
	      }
	    });
	    
	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
		      protected void doInTransaction() {
		    	try {
			        Chassis chs = findOrCreateTestChs(chsId);
		        	makeUfv(chs, UfvTransitStateEnum.S40_YARD);
			      } catch (BizViolation inBizViolation) {
	              failOnException("", inBizViolation);
			      }
		      }
		    });
	    
	    startHibernateAtYard1111();
	    
	    attachFailOnException(ctrId, chsId, EqUnitRoleEnum.CARRIAGE);
	    
	    // The combo is read in this session so its gkey is still available after the session ends.
	    UnitCombo uc = reloadUnitById(ctrId).getUnitCombo();
		
	    assertNotNull(uc);
	    endHibernate();
	    
	    startHibernateAtYard1111();
	    
	    // Purging only the container must also delete the combo and clear the chassis' reference
	    // to it.
	    purgeUnitsByEqId(ctrId);
	    
	    Unit chsUnit = reloadUnitById(chsId);

	    assertNull(chsUnit.getUnitCombo());
	    assertNull(HibernateApi.getInstance().get(UnitCombo.class, uc.getUcGkey()));
	    endHibernate();
	    
	  } 

	  public void testCarriageDenormalizedRemoved() {
	    final String ctrId1 = "TCDU1234001";
	    final String ctrId2 = "TCDU2234001";
	    // This chassis id is also used by testCarriageUnitDenormailizedField, so both tests purge
	    // it before they start.
	    final String chsId = "TCZ01";


	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	    	protected void doInTransaction() {
	        purgeUnitsByEqId(ctrId1);
	        purgeUnitsByEqId(ctrId2);        
	        purgeUnitsByEqId(chsId);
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
	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
	      protected void doInTransaction() {  
	        findOrCreateTestChs(chsId);
	      }
	    });


	    startHibernateAtYard1111();
	    attachFailOnException(ctrId1, chsId, EqUnitRoleEnum.CARRIAGE);

	    Unit chsUnit = reloadUnitById(chsId);

	    Unit ctrUnit = reloadUnitById(ctrId1);        
	    assertEquals(chsUnit, ctrUnit.getUnitCarriageUnit());


	    // Now attach the first container as payload to the second one

	    attachFailOnException(ctrId2, ctrId1, EqUnitRoleEnum.PAYLOAD);
	    Unit masterUnit = reloadUnitById(ctrId2);

	    Unit payloadUnit = reloadUnitById(ctrId1);
	    assertEquals(masterUnit, payloadUnit.getUnitRelatedUnit());

	    // Attaching the first container as payload to the second must clear its own carriage link
	    // to the chassis.
	    assertNull(payloadUnit.getUnitCarriageUnit());
	    endHibernate();
	  }
	  
	  /**
	   * Test that attaching two units in different facilities fails.
	   */
	  public void testUnitAttachmentFailsIfUnitsInDifferentFcy() {
	    final String ctrId1 = "UAFU1234001";
	    final String ctrId2 = "UAFU2234001";

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
	      protected void doInTransaction() {
	        purgeUnitsByEqId(ctrId1);
	        purgeUnitsByEqId(ctrId2);
	      }
	    });

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
          protected void doInTransaction() {
            try {
              makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
              makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
            } catch (BizViolation inBizViolation) {
              failOnException("", inBizViolation);
            }
          }
        });

	    // The second container is advised at yard 1111 and then placed in the yard at 1121, so its
	    // active visit belongs to the other facility.
	    sessionForYard1121().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction()   {
	        try {
	          makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
	        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
	        }
	      }
	    });

	    startHibernateAtYard1111();
	    Unit ctrUnit1 = reloadUnitById(ctrId1);

	    try {

	      // Attaching across facilities must throw a BizViolation; if the attach returns, fail()
	      // ends the test with that message.
	      ctrUnit1.attachPayload(Container.findContainer(ctrId2));
	      fail("units are in different fcys, still allows attach!");

	    } catch (BizViolation inBizViolation) {
	      // The rejection must carry this specific key, not just any BizViolation.
	      assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_UNIT_NOT_IN_SAME_FACILITY_AS_MASTER_UNIT);
	    } 


	    endHibernate();
	  } 
	  
	public void testUnitAttachmentOfAdvisedUnits() {
		final String ctrId1 = "UAAU5234001";
	    final String ctrId2 = "UAAU6234001";

	    sessionForYard1111().invoke(new CarinaPersistenceCallback()  {
	      protected void doInTransaction() {
	        purgeUnitsByEqId(ctrId1);
	        purgeUnitsByEqId(ctrId2);
	      }
	    });

	    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
	      protected void doInTransaction()   {
	        try {
	          makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
	        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
	        }
	      }
	    });
	    sessionForYard1121().invoke(new CarinaPersistenceCallback() {
	    	protected void doInTransaction()   {
	        try {
	          makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
	        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
	        }
	      }
	    });
	   

	    startHibernateAtYard1111();
	    try {
	    	// With the default data source, attaching two units that are only advised, and advised
	    	// in different facilities, is expected to be rejected as not active.
	    	validateLocAndAttach(ctrId1, ctrId2, EqUnitRoleEnum.PAYLOAD);
	    } catch (BizViolation bv) {
	    	assertException(bv, InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY);
	    }
	    	    
	    // Under the IN_GATE data source the same advised-unit attach is expected to succeed.
	    ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
	    attachFailOnException(ctrId1, ctrId2, EqUnitRoleEnum.PAYLOAD);
	    
	    Unit ctrUnit1 = reloadUnitById(ctrId1);
	    Unit ctrUnit2 = reloadUnitById(ctrId2);
	    
	    assertEquals(ctrUnit1,ctrUnit2.getUnitRelatedUnit());

	    endHibernate();		 
	}
	

	  public void testReceiveDualCr() {
	    final String ctrId1 = "TRDU1234001";
	    final String ctrId2 = "TRDU2234001";
	    final String chsId = "TRDCZ01";

	    startHibernateAtYard1111();
	    purgeUnitsByEqId(ctrId1);  
	    purgeUnitsByEqId(ctrId2);
	    purgeUnitsByEqId(chsId);
	    endHibernate();

	    startHibernateAtYard1111();
	    // Setting the IN_GATE data source before the units are created and received makes the
	    // receive steps run as gate activity.
	    ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
	    
	    try {
	    	createChassis(chsId,"C01");
	    	makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
	    	makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    CarrierVisit tv = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "TRDV01");

	    // Arrive the truck visit only if it is not already at the facility, so a rerun of the test
	    // finds it at the facility either way.
	    if(! tv.isAtFacility()){
		    tv.arriveToFacility(null);}
	    LocPosition tvPos = LocPosition.createTruckPosition(tv, "1234", null);    		
	    
	    Unit unit1 = reloadUnitById(ctrId1);
        Chassis chs = Chassis.findChassis(chsId);
	    try {
	      // The first container takes slot "1" on the chassis before it is received through the
	      // truck position.
	      unit1.attachCarriage(chs,"1",true);
	      unit1.receiveIntoFacility(ContextHelper.getThreadFacility(), tvPos);   
	    } catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
	    
	    LocPosition yardPos = null;
	    try {
	    	// The yard position is sized from the first container's basic length and reused for
	    	// the second one.
	    	yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(),"B221G.2",null,unit1.getBasicLength(),false);
	    }  catch (BizViolation inBizViolation) {
        failOnException("", inBizViolation);
	    }
    	try {unit1.move(yardPos);}  catch (BizViolation bv) {failOnException("", bv);}
	    
	    assertEquals(UfvTransitStateEnum.S40_YARD,unit1.getUnitActiveUfvNowActive().getUfvTransitState());

	    Unit unit2 = reloadUnitById(ctrId2);
        try {
          // The second container takes slot "2" on the same chassis, so together they form a
          // dual-container carriage combination.
          unit2.attachCarriage(chs,"2",true);
          assertEquals(UfvTransitStateEnum.S40_YARD,unit1.getUnitActiveUfvNowActive().getUfvTransitState());
          unit2.receiveIntoFacility(ContextHelper.getThreadFacility(), tvPos);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }	          	
        
        // Receiving the second container onto the shared chassis must leave the first container's
        // visit in S40_YARD rather than pull it back to the gate.
        assertEquals(UfvTransitStateEnum.S40_YARD,unit1.getUnitActiveUfvNowActive().getUfvTransitState());        
        
        try {unit2.move(yardPos);}  catch (BizViolation bv) {failOnException("", bv);}
        
	    EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
        // Each container must carry exactly one UNIT_IN_GATE event, even though both were received
        // from the same truck position on a shared chassis.
        assertEquals(1,eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_IN_GATE), unit1).size());
        assertEquals(1,eventManager.getEventHistory(EventType.resolveIEventType(EventEnum.UNIT_IN_GATE), unit2).size());
        	
	    endHibernate();
	  }


}
