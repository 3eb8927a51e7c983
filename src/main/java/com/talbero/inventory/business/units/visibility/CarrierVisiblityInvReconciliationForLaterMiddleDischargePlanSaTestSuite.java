/*
 * Tests carrier visibility when one vessel calls at several facilities as a chain of barge visits
 * that share a visit id and a vessel id, with multi-facility vessel visibility set to PLANS. Each
 * test runs the same sequence of separate transactions: purge any earlier visit with the id,
 * create one visit per facility, set them INBOUND and link each to the next, put a unit onboard
 * the first visit and activate it, plan a discharge at a later facility under that yard's user
 * context, shift one visit later through doShiftLater, then count the onboard unit facility visits
 * of each visit. Only visit gkeys and unit gkeys pass between transactions, and each transaction
 * rehydrates its entities from them. setUp and tearDown switch the visibility setting on and off
 * around the tests.
 */
package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import com.talbero.inventory.business.units.ShiftOrderEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

import junit.framework.TestCase;

import org.testng.annotations.BeforeTest;

/**
 * Multi-facility vessel visibility tests: a unit onboard a chain of barge visits gets a discharge
 * plan at a middle facility, then a visit of the chain is shifted later and the onboard units
 * of each visit are checked.
 */
public class CarrierVisiblityInvReconciliationForLaterMiddleDischargePlanSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * The test name is passed unchanged to the base test case, which runs the named test method.
	 */
	public CarrierVisiblityInvReconciliationForLaterMiddleDischargePlanSaTestSuite(String inS) {
        super(inS);
    }
	
	/**
	 * The base setup runs first so that the user contexts and the persistence layer exist before
	 * the setting is written.
	 */
	@Override
	@BeforeTest
    protected void setUp() throws Exception {
    	super.setUp();

        // The setting is written in its own transaction under the complex-level user context, so
        // it is committed before any test opens its first transaction.
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // With the value PLANS, the chained visits' onboard lists are expected to follow
                // discharge plans; every count asserted at the end of each test depends on this
                // value.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });
	}
	
	/**
	 * The reverse of setUp: the base teardown runs first, then the setting is cleared so that
	 * later suites start without multi-facility visibility.
	 */
	@Override
	protected void tearDown() throws Exception {
        super.tearDown();

        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Writing null clears the value that setUp stored and leaves no PLANS setting
                // behind for other test classes.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });
    }
	
	/**
	 * Three visits in the chain 1 → 2 → 3, one unit onboard visit 1 and a discharge plan at
	 * facility 2; visit 1 is then shifted after visit 3.
	 */
	public void testVesselArrivingLaterPart01() {
		// The ids come from getUniqueId with a prefix, so repeated runs do not collide with
		// containers or visits left by earlier runs.
		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		
		// All visits in the chain use this one visit id, so purging by it in the first transaction
		// removes every visit an earlier run created at any of the facilities.
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		// Three templates, one per user context: complex level for setup, linking, shifting and
		// checks, yard 1111 for creating and activating the unit, and yard 1121 for planning the
		// discharge at facility 2.
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		
		MessageCollector mc;
		// Purging must come first and be committed before creation; otherwise visits with the same
		// id from a failed run could stay in the chain and change the onboard counts.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        
        // Single-element arrays let the anonymous callbacks write the new gkeys back to this
        // method, because captured locals must be effectively final; later transactions read slot
        // 0.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];

        // Visits are created under the yard 1111 context but at facilities 111, 112 and 113, with
        // the same visit id and vessel id, so they describe one voyage calling at three
        // facilities.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId); 
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId); 
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);    

        // Phases and links are set in a new complex-level transaction, after the creating
        // transaction has committed, so hydrate can load the visits by gkey.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
               
                
                // Each visit is put into INBOUND before the chain is linked, so every visit
                // already has the same phase when the links are set.
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                
                // The links give the order 1 → 2 → 3. A unit created onboard visit 1 is checked
                // later at facility 2 through this chain, and doShiftLater changes this order.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
            }
        });
        assertTrueResponseSuccess(mc);    
     
        // The unit is created onboard visit 1 only, in its own session for yard 1111. The returned
        // gkey is the one handle later transactions use to reach the unit.
        final Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        
        // Activation uses the same yard 1111 context that created the unit, and runs in a separate
        // transaction after creation.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
               
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey3);
				try {
					// A BizViolation from activation is caught and dropped here, so the test goes
					// on. Any remaining problem shows up in the asserts that follow.
					ufv4.makeActive();
				} catch (BizViolation violation) {
				}
            	
            	
            }
        });
        assertTrueResponseSuccess(mc);      
        
        // The plan is made under yard 1121, the yard context paired with facility 112, and inside
        // executeWiPropagationTran rather than a plain invoke. Its message collector is checked
        // like the others.
        mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
			assertNotNull(loadUfv);
			// Only visit 1's gkey was given to createUnitOnboard, so a non-null live facility
			// visit at facility 112 shows that the same unit can already be reached at facility 2
			// before planning.
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                // The discharge is planned from visit 2, the facility 2 visit, for the unit's
                // facility 2 visit. A BizViolation fails the test with a message, and a null work
                // instruction fails the next assert.
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// Shift visit 1 later, after visit 3.
			   
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
            	
            	// visit 1 is the selected visit and visit 3 the anchor. Swapping the two arguments
            	// would move visit 3 after visit 1 instead.
            	doShiftLater(cv1, cv3);

            } 
        });
        
        assertTrueResponseSuccess(mc);    
		
		// Check the onboard units of each visit after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);    		
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);    		
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);

				// The expected counts after the shift: visits 1 and 3 each have no unit onboard.
				// Only visit 2, which carries the discharge plan, still has exactly one.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				
			}
		});
        assertTrueResponseSuccess(mc);
			
		

	}
	

	/**
	 * Delegates to the inherited shift with ShiftOrderEnum.AFTER, placing inSelectedVisit after
	 * inShiftAfterCv. Tests call it inside a complex-level transaction and check the result only
	 * in a later one.
	 */
	public void doShiftLater(CarrierVisit inSelectedVisit, CarrierVisit inShiftAfterCv) {
        shift(inSelectedVisit, ShiftOrderEnum.AFTER, inShiftAfterCv);
	}

	/**
	 * Same steps as testVesselArrivingLaterPart01, but with a fourth visit at facility 114 at the
	 * end of the chain, and visit 1 shifted after visit 4 rather than visit 3.
	 */
	public void testVesselArrivingLaterPart02() {
		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		
		MessageCollector mc;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId); 
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId); 
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                // The fourth visit shares the visit id and vessel id, so the purge at the start of
                // the next run also removes it.
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);    

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
               
                
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                // The link to visit 4 makes the chain 1 → 2 → 3 → 4 before the shift.
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);    
     
        final Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
               
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey3);
				try {
					ufv4.makeActive();
				} catch (BizViolation violation) {
				}
            	
            	
            }
        });
        assertTrueResponseSuccess(mc);      
        
        mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                // As in Part01, the plan is at facility 2 under yard 1121. The extra visit after
                // facility 3 does not change where the plan is made.
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// Shift visit 1 later, after visit 4.
			   
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
            	
            	// Visit 1 is moved after visit 4, the last visit in the original chain.
            	doShiftLater(cv1, cv4);

            } 
        });
        
        assertTrueResponseSuccess(mc);    
		
		// Check the onboard units of each visit after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);    		
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);    		
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);

				// Expected result: visit 2 holds the single unit and visits 1, 3 and 4 each hold
				// none. The last visit in the chain stays empty even though visit 1 now follows
				// it.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
				
				
			}
		});
        assertTrueResponseSuccess(mc);
			
	}
	
	/**
	 * Three visits as in Part01, but the discharge plan is at facility 3, the far end of the
	 * chain, made under yard 1131. Visit 1 is then shifted after visit 3.
	 */
	public void testVesselArrivingLaterPart2() {
		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// Yard 1131 is the context paired with facility 113, so this test needs it instead of yard
		// 1121.
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		
		MessageCollector mc;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId); 
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId); 
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);    

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
               
                
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
            }
        });
        assertTrueResponseSuccess(mc);    
     
        final Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
               
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey3);
				try {
					ufv4.makeActive();
				} catch (BizViolation violation) {
				}
            	
            	
            }
        });
        assertTrueResponseSuccess(mc);      
        
        mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
			assertNotNull(loadUfv);
			// The lookup is for facility 113 rather than 112, because the discharge plan in this
			// test belongs to the facility 3 visit.
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                // The plan is tied to visit 3's gkey. Planning from visit 2 here would go back to
                // the Part01 case.
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// Shift visit 1 later, after visit 3.
			   
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
            	
            	doShiftLater(cv1, cv3);

            } 
        });
        
        assertTrueResponseSuccess(mc);    
		
		// Check the onboard units of each visit after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);    		
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);    		
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);

				// With the plan at facility 3, visits 2 and 3 each report one unit onboard, one
				// more visit than in Part01. Visit 1, moved after visit 3, reports none.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				
			}
		});
        assertTrueResponseSuccess(mc);
			
		

	}
	
/**
 * Four visits with the plan at facility 3 under yard 1131; visit 1 is shifted after visit 3, so
 * visit 4 stays last in the chain.
 */
public void testVesselArrivingLaterPart3() {
        
		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		
		MessageCollector mc;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        // The fifth slot is declared but not filled: only four visits are created in this test.
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId); 
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId); 
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);    

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                
                // Visit 4 is set INBOUND first here. All four visits are INBOUND before any of the
                // links on the following lines are set.
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);    
     
        // The unit again starts onboard visit 1 through yard 1111, although the plan that follows
        // is made at facility 3.
        final Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
               
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey3);
				try {
					ufv4.makeActive();
				} catch (BizViolation violation) {
				}
            
            }
        });
        assertTrueResponseSuccess(mc);      
        
        // The plan runs under yard 1131 and targets the unit's facility 113 visit, in the same way
        // as testVesselArrivingLaterPart2.
        mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// Shift visit 1 later, after visit 3.
			   
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
            	
            	doShiftLater(cv1, cv3);

            } 
        });
        
        assertTrueResponseSuccess(mc);    
		
		// Check the onboard units of each visit after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);    		
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);    		
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);

				// Same outcome as testVesselArrivingLaterPart2 for visits 1 to 3: one unit onboard
				// visits 2 and 3 and none on visit 1. Visit 4, after the planned facility, has
				// none.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
 
				
			}
		});
        assertTrueResponseSuccess(mc);
			
		

	}

/**
 * Discharge plan at facility 2, then visit 2 is shifted after visit 3.
 */
public void testVesselArrivingLaterPart4() {
        
        
        
		// Unlike the earlier tests, the shifted visit is visit 2, the one that holds the discharge
		// plan, not the first visit where the unit was loaded.
		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// Only yards 1111 and 1121 are needed: the unit is created at yard 1111 and the plan is
		// made at facility 112.
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		
		MessageCollector mc;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId); 
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId); 
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);    

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);    
     
        // The gkey is named ufvGkey2 here but is the only unit in the test, created onboard visit
        // 1 like in the other tests.
        final Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
               
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey2);
				try {
					ufv4.makeActive();
				} catch (BizViolation violation) {
				}
            	
            	
            }
        });
        assertTrueResponseSuccess(mc);      
        
        // The plan is made at facility 2 before any shift, so the shift moves the visit that owns
        // the plan.
        mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// Shift visit 2 later, after visit 3.
			   
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
            	CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
            	
            	// Visit 2 goes after visit 3. This is the only shift in the suite that leaves
            	// visit 1 in place at the head of the chain.
            	doShiftLater(cv2, cv3);

            } 
        });
        
        assertTrueResponseSuccess(mc);    
		
		// Check the onboard units of each visit after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);    		
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);    		
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(loadUfv);

				// Visits 1, 2 and 3 each report the unit onboard and visit 4 reports none. Moving
				// the planned visit 2 after visit 3 makes visit 3 one of the visits with the unit,
				// and visit 1 keeps it.
				assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

			}
		});
        assertTrueResponseSuccess(mc);
			
		

	}

	/**
	 * Discharge plan at facility 2, then visit 2 is shifted after visit 4.
	 */
	public void testVesselArrivingLaterPart5() {
        
        
        
		// Four visits and the plan at facility 2, as in testVesselArrivingLaterPart4, but visit 2
		// is shifted after visit 4, the last visit.
		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		
		MessageCollector mc;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId); 
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId); 
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);    

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);    
     
        // A single unit onboard visit 1. The variable name matches the other tests, not the number
        // of units.
        final Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
               
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey3);
				try {
					ufv4.makeActive();
				} catch (BizViolation violation) {
				}
            	
            	
            }
        });
        assertTrueResponseSuccess(mc);      
        
        // The same facility 2 plan under yard 1121 as in testVesselArrivingLaterPart4, so the two
        // tests differ only in the anchor visit for the shift.
        mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// Shift visit 2 later, after visit 4.
			   
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				
            	// The planned visit moves to the end of the chain, after visit 4.
            	doShiftLater(cv2, cv4);

            } 
        });
        
        assertTrueResponseSuccess(mc);    
		
		// Check the onboard units of each visit after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);    		
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);    		
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);

				// Every one of the four visits reports exactly one unit onboard. Compared with
				// testVesselArrivingLaterPart4, visit 4 gains the unit because the planned visit 2
				// now comes after it.
				assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());

			}
		});
        assertTrueResponseSuccess(mc);
			
		

	}
	
	/**
	 * Five visits, discharge plan at facility 3, then visit 2 is shifted after visit 4.
	 */
	public void testVesselArrivingLaterPart6() {
        
        
        
		// The only test with five visits. The plan is at facility 3 and visit 2, which holds no
		// plan, is shifted after visit 4.
		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// Yard 1131 is used because the plan is at facility 113. No yard 1121 template is created
		// because nothing is planned at facility 2.
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		
		MessageCollector mc;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId); 
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId); 
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
                // Visit 5 at facility 115 is created and linked but not counted in the final
                // checks.
                vvGkeyFcy5[0] = createBargeVisit(getFcy115(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);    

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
                
                // All five visits are set INBOUND before linking, starting with visit 4.
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv5.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
                // The last link closes the chain 1 → 2 → 3 → 4 → 5.
                cv4.updateCvNextCv(cv5);
            }
        });
        assertTrueResponseSuccess(mc);    
     
        final Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
               
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey3);
				try {
					ufv4.makeActive();
				} catch (BizViolation violation) {
				}
            	
            	
            }
        });
        assertTrueResponseSuccess(mc);      
        
        // The plan is at facility 3, made under yard 1131 against visit 3's gkey, with the unit's
        // facility 113 visit looked up first.
        mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// Shift visit 2 later, after visit 4.
			   
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				
            	// The shifted visit 2 is not the planned visit, which shows how moving a visit
            	// without a plan affects the others.
            	doShiftLater(cv2, cv4);

            } 
        });
        
        assertTrueResponseSuccess(mc);    
		
		// Check the onboard units of each visit after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);    		
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);    		
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);

				// Visits 1 and 3 each keep the unit onboard, 1 as the first visit and 3 as the one
				// with the plan.
				assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				
				// Visit 2, now after visit 4, and visit 4 itself both report no unit, since both
				// come after the planned visit 3 in the new order. Visit 5 is not checked.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

			}
		});
        assertTrueResponseSuccess(mc);
			
		

	}

	/**
	 * Three units onboard visit 1, discharge plans at facilities 2 and 3, then visit 1 is shifted after visit 3.
	 */
	public void testVesselArrivingLaterPart1() {
		// Three containers with different prefixes, all onboard visit 1. Each gets its own
		// facility visit gkey, so every visit can hold more than one unit.
		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		String ctr2 = ArgoTestUtil.getUniqueId("BRXU");
		String ctr3 = ArgoTestUtil.getUniqueId("CRXU");
		
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		// Both yard 1121 and yard 1131 are needed, because one plan is made at facility 2 and
		// another at facility 3.
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		
		MessageCollector mc;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];
        
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId); 
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId); 
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);    

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);    
     
        // All three units are created in visit 1 at yard 1111 with the same first value but
        // different last values, so the units differ in more than their container id.
        final Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        final Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XXY");
        
        // Unlike the single-unit tests, the three activations share one transaction, and any
        // BizViolation fails the test instead of being dropped.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey3);
					ufv.makeActive();
					ufv = UnitFacilityVisit.hydrate(ufvGkey2);
					ufv.makeActive();
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					TestCase.fail();
				}
            }
        });
        assertTrueResponseSuccess(mc);
        
        // The second container, reached through ufvGkey2, is planned for discharge at facility 2
        // under yard 1121.
        mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
			ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		
        // The first container, reached through ufvGkey3, is planned for discharge at facility 3
        // under yard 1131. It runs after the facility 2 plan has committed. The third container
        // gets no plan.
        mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// Shift visit 1 later, after visit 3.
			   
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	
            	CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            	
            	// Visit 1, where all three units were loaded, is moved after visit 3 after both
            	// plans exist.
            	doShiftLater(cv1, cv3);

            } 
        });
        
        assertTrueResponseSuccess(mc);    
		
		// Check the onboard units of each visit after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);    		
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);    		
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// Expected counts: visit 1 has 1, visit 2 has all 3, visit 3 has 2 and visit 4 has
				// 1. The unit planned at facility 2 is counted on visit 2, the unit planned at
				// facility 3 is counted on visits 2 and 3, and one unit is counted on visits 1 and
				// 4.
				assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(3, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(2, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());

			}
		});
        assertTrueResponseSuccess(mc);

	}

}
