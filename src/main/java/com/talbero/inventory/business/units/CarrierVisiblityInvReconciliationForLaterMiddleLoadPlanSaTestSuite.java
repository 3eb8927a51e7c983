/*
 * Tests how one planned load is counted on a chain of barge visits that share a visit id across
 * facilities, after one visit in the chain is shifted after another. The multi-facility vessel
 * visibility setting is "PLANS" throughout. Every test runs in the same order: purge the generated
 * visit id, create one barge visit per facility, mark each INBOUND and link them with
 * updateCvNextCv, create a yard unit and plan its load onto one facility's visit, shift through
 * doShiftLater, then count the UFVs that findAllOnBoardUfv reports for each visit. Steps run in
 * separate PersistenceTemplate invocations under complex, facility or yard contexts.
 * Single-element Long arrays carry gkeys from one step to the next.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierVisibilityManager;

import junit.framework.TestCase;

import org.testng.annotations.BeforeTest;

/**
 * Depends on the base class hierarchy for the context and facility getters, the visit and unit
 * creation helpers, planLoad, shift and getFndr. This class adds the setting lifecycle and the
 * eight scenarios.
 */
public class CarrierVisiblityInvReconciliationForLaterMiddleLoadPlanSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {


	/**
	 * Passes the test name straight to the base constructor and sets up no state of its own.
	 */
	public CarrierVisiblityInvReconciliationForLaterMiddleLoadPlanSaTestSuite(String inS) {
		super(inS);
	}
	
	/**
	 * Base setup runs first. Then the setting is written in its own transaction under the
	 * complex-level user context.
	 */
	@BeforeTest
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Written through the complex-level context, the same scope every test later uses for
		// linking, shifting and assertions.
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
		pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
        		// Every expected on-board count asserted below is the one expected while this
        		// value is PLANS.
        		setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
        	}
        });

	}
	
	/**
	 * Base teardown runs first. Then the setting is written back to null in a separate
	 * complex-scoped transaction, so PLANS is not left behind for suites that run afterwards.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
		    	setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);

			}
			
		});
	}
	
	/**
	 * Three facilities; the load is planned on the first visit, and the first visit is shifted
	 * after the second. Worked case: the unit is planned at Fcy111 onto cv1, doShiftLater(cv1,
	 * cv2) runs, and the expected final counts are cv1 0, cv2 0, cv3 1, so only the third visit
	 * reports the unit on board.
	 */
	public void testVesselArrivingLaterShiftFirstToSecond() {
	     // Unique ids for the container, the shared visit id and the vessel keep repeated runs
	     // from meeting each other's rows.
	     String ctr1 = ArgoTestUtil.getUniqueId ("ARXU");
	        String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
	        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
	        // Contexts at complex, facility and yard level; the template that wraps a step decides
	        // the scope that step runs under.
	        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
	        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
	        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
	        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

	        // Runs purgeCarrierVisit on the generated visit id at complex scope before any visit
	        // with that id is created here.
	        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {
                        purgeCarrierVisit(visit1);
                          }
	        });
	        // Each step's MessageCollector is checked before the next step starts, so a failure is
	        // reported at the step that produced it rather than as a wrong count at the end.
	        assertTrueResponseSuccess(mc);
	        // One-element arrays let the anonymous callbacks and lambda write gkeys that later
	        // callbacks read, because captured locals must be effectively final; only index 0 is
	        // used.
	        final Long[] vvGkeyFcy1 = new Long[1];
	        final Long[] vvGkeyFcy2 = new Long[1];
	        final Long[] vvGkeyFcy3 = new Long[1];


	        // All barge visits are created under the Yrd1111 yard context, but each one for its
	        // own facility, and all share the same visit id and vessel id.
	        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {

	                // createBargeVisit returns the visit gkey, which is stored so the later
	                // complex-scoped steps can hydrate the visit.
	                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
	                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
	                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);


	            }
	        });
	        assertTrueResponseSuccess(mc);
	        // Marks each visit INBOUND and links them cv1 to cv2 to cv3 through updateCvNextCv;
	        // the shift and the final counts are read against this chain order.
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {

	                // Each visit is reloaded by the gkey stored in the creation step, because
	                // entity objects from that callback are not carried over.
	                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

	                // Every visit in the chain gets the same INBOUND phase, so phase does not tell
	                // them apart in the assertions.
	                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
	                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
	                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
	                // Only forward links are set here: each visit names its next one, and the last
	                // visit gets no next visit in this step.
	                cv1.updateCvNextCv(cv2);
	                cv2.updateCvNextCv(cv3);
	            }
	       });
	        assertTrueResponseSuccess(mc);
	        // Holds the UFV gkey of the load unit. It stays null if createYardUnit throws, and the
	        // final hydrate then receives null.
	        final Long[] loadUfv = new Long[1];

	        // Runs at Fcy111, so getThreadFacility inside the lambda resolves to that facility,
	        // and the new unit goes into its active yard.
	        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {

                    // Places the unit at yard position 121B.BS with the complex's generic truck
                    // visit and this facility's barge visit as its carriers; the barge visit is
                    // also the one the load is planned onto.
                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            carrierVisit);
                    assertNotNull(loadUnit);

                    // The unit's active UFV gkey is what planLoad takes now and what the final
                    // step hydrates.
                    loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
	        		// Plans the load onto cv1 by gkey. This is the only unit the test creates, so
	        		// the counts asserted later are about this one UFV.
	        		planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0],
	        				carrierVisit.getCvGkey());
                } catch (BizViolation inBizViolation) {
                    inBizViolation.printStackTrace();
                }
                  });
	        assertTrueResponseSuccess(mc1);
	        // Runs in a separate transaction after the planning step, so the plan is already
	        // stored when shift runs.
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {
	                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                doShiftLater(cv1, cv2);
	            }
	        });
	        assertTrueResponseSuccess(mc);

	        // Verification runs at complex scope so the visits of every facility can be hydrated
	        // together.
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {

	                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

	         	    // Hydrating the UFV by gkey checks that the unit is still found after the
	         	    // shift, before the per-visit counts are read.
	         	    UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
	         	    assertNotNull(loadUfv1);
	         	   // Expected counts are cv1 0, cv3 1, cv2 0. With three visits, the unit planned
	         	   // onto cv1 is reported only on cv3, the last visit of the original chain.
	         	   assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                   assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
	                assertEquals(0,getFndr().findAllOnBoardUfv(cv2).size());



	            }
	        });
	        assertTrueResponseSuccess(mc);

	    }

    /**
     * Same flow as the three-facility shift of cv1 after cv2, with a fourth visit at Fcy114
     * appended after cv3. Expected counts after the shift are cv1 0, cv2 0, cv3 1, cv4 1, so the
     * extra visit also reports the unit.
     */
    public void testVesselArrivingLaterFirstToSecondWithFourFacilities() {
        String ctr1 = ArgoTestUtil.getUniqueId ("ARXU");
           String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
           String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
           PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
           PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
           PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
           PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

           MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
               @Override
               protected void doInTransaction() {
                           purgeCarrierVisit(visit1);
                             }
           });
           assertTrueResponseSuccess(mc);
           final Long[] vvGkeyFcy1 = new Long[1];
           final Long[] vvGkeyFcy2 = new Long[1];
           final Long[] vvGkeyFcy3 = new Long[1];
           // Slot for the fourth visit, created at Fcy114.
           final Long[] vvGkeyFcy4 = new Long[1];



           mc = ptYard1.invoke(new CarinaPersistenceCallback() {
               @Override
               protected void doInTransaction() {

                   vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                   vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                   vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                   // The fourth visit is created in the same transaction as the others and shares
                   // their visit id and vessel id.
                   vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);


               }
           });
           assertTrueResponseSuccess(mc);
           mc = ptCpx.invoke(new CarinaPersistenceCallback() {
               @Override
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
                   // The extra link from cv3 to cv4 makes cv4 the end of the chain; every
                   // four-visit test in this class expects the unit on board cv4 at the end.
                   cv3.updateCvNextCv(cv4);

               }
          });
           assertTrueResponseSuccess(mc);
           final Long[] loadUfv = new Long[1];

           // The load is again planned from Fcy111 onto cv1, matching the three-facility test, so
           // the fourth visit is the only difference.
           MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
               CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
               Container container1 = findOrCreateContainer(ctr1);
               Unit loadUnit = null;
               try {

                   loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                           CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                           carrierVisit);
                   assertNotNull(loadUnit);

                   loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
               planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0],
            		   carrierVisit.getCvGkey());
               } catch (BizViolation inBizViolation) {
                   inBizViolation.printStackTrace();
               }
                 });
           assertTrueResponseSuccess(mc1);
           mc = ptCpx.invoke(new CarinaPersistenceCallback() {
               @Override
               protected void doInTransaction() {
                   CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                   CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                   // Same shift as the three-facility case: cv1 after cv2.
                   doShiftLater(cv1, cv2);
               }
           });
           assertTrueResponseSuccess(mc);

           mc = ptCpx.invoke(new CarinaPersistenceCallback() {
               @Override
               protected void doInTransaction() {

                   CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                   CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                   CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                   CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                   CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(loadUfv1);
                // Compared with the three-facility test, cv1 to cv3 keep the same expected counts
                // and cv4 adds a count of 1.
                assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                   assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());



               }
           });
           assertTrueResponseSuccess(mc);

       }

	/**
	 * Four facilities; the load is planned at Fcy111 onto cv1, but cv2 is shifted after cv3
	 * instead of the loaded visit. Expected counts are cv1 0, cv2 1, cv3 1, cv4 1, so every visit
	 * except the one holding the plan reports the unit.
	 */
	public void testVesselArrivingLaterShiftSecondToThird() {
		 String ctr1 = ArgoTestUtil.getUniqueId ("ARXU");
	        String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
	        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
	        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
	        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
	        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
	        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

	        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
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
	            @Override
	            protected void doInTransaction() {

	                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
	                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
	                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
	                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);


	            }
	        });
	        assertTrueResponseSuccess(mc);
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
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
	                cv3.updateCvNextCv(cv4);

	            }
	       });
	        assertTrueResponseSuccess(mc);
	        final Long[] loadUfv = new Long[1];

	        // The load still comes from the first facility; only the shift pair differs from the
	        // earlier tests.
	        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {

                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            carrierVisit);
                    assertNotNull(loadUnit);

                    loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
	        		planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0],
	        				carrierVisit.getCvGkey());
                } catch (BizViolation inBizViolation) {
                    inBizViolation.printStackTrace();
                }
                  });
	        assertTrueResponseSuccess(mc1);
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {
	                // Shifts the middle visit cv2 after cv3 and leaves cv1, the visit with the
	                // plan, out of the shift call.
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
	                doShiftLater(cv2, cv3);
	            }
	        });
	        assertTrueResponseSuccess(mc);

	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {

	                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
	                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

	         	    UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
	         	    assertNotNull(loadUfv1);
	         	    // Unlike the tests that shift cv1 after cv2, cv2 is expected at 1 here rather
	         	    // than 0.
	         	    assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                    assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
	                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
	                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());



	            }
	        });
	        assertTrueResponseSuccess(mc);
	}

	/**
	 * The load is planned at Fcy112 onto cv2, then cv2 is shifted after cv3, so the shifted visit
	 * is the loaded one. Expected counts are cv1 0, cv2 0, cv3 0, cv4 1; only the last visit
	 * reports the unit.
	 */
	public void testVesselArrivingLaterLoadAtSecondShiftSecondtoThird() {
		 String ctr1 = ArgoTestUtil.getUniqueId ("ARXU");
	        String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
	        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
	        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
	        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
	        // Facility context for Fcy112, used to create the unit and plan it at the second
	        // facility.
	        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
	        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
	        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

	        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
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
	            @Override
	            protected void doInTransaction() {

	                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
	                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
	                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
	                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);


	            }
	        });
	        assertTrueResponseSuccess(mc);
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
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
	                cv3.updateCvNextCv(cv4);

	            }
	       });
	        assertTrueResponseSuccess(mc);
	        final Long[] loadUfv = new Long[1];

	        // Runs under Fcy112, so the thread facility and its active yard are the second
	        // facility's, and the unit's barge carrier is cv2.
	        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {

                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            carrierVisit);
                    assertNotNull(loadUnit);

                    loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
	        		planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0],
	        				carrierVisit.getCvGkey());
                } catch (BizViolation inBizViolation) {
                    inBizViolation.printStackTrace();
                }
                  });
	        assertTrueResponseSuccess(mc1);
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
	                // Same pair as testVesselArrivingLaterShiftSecondToThird, but here the shifted
	                // visit is the one holding the plan.
	                doShiftLater(cv2, cv3);
	            }
	        });
	        assertTrueResponseSuccess(mc);

	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {

	                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
	                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

	         	    UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
	         	    assertNotNull(loadUfv1);
	         	    // Compared with the load-at-first case, moving the plan to cv2 drops the
	         	    // expected counts of cv2 and cv3 to 0, while cv4 stays at 1.
	         	    assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                    assertEquals(0,getFndr().findAllOnBoardUfv(cv3).size());
	                assertEquals(0,getFndr().findAllOnBoardUfv(cv2).size());
	                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());



	            }
	        });
	        assertTrueResponseSuccess(mc);
	}

	/**
	 * The load is planned at Fcy112 onto cv2, then cv1 is shifted after cv3, so the shift carries
	 * cv1 past the loaded visit. Expected counts are cv1 1, cv2 0, cv3 1, cv4 1.
	 */
	public void testVesselArrivingLaterFirstToThird() {
		String ctr1 = ArgoTestUtil.getUniqueId ("ARXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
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
            @Override
            protected void doInTransaction() {

                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);


            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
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
                cv3.updateCvNextCv(cv4);

            }
       });
        assertTrueResponseSuccess(mc);
        final Long[] loadUfv = new Long[1];

        // The unit is created at the second facility; the shift below moves cv1, not the visit
        // holding the plan.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {

                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        carrierVisit);
                assertNotNull(loadUnit);

                loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        		planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0],
        				carrierVisit.getCvGkey());
            } catch (BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
              });
        assertTrueResponseSuccess(mc1);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // Asks shift, through ShiftOrderEnum.AFTER, for cv1 to follow cv3, with cv2
                // between them in the original chain.
                doShiftLater(cv1, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

         	    UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
         	    assertNotNull(loadUfv1);
         	    // cv1 ends at 1 here, unlike the tests where cv1 holds the plan; only cv2, the
         	    // planned visit, reports 0.
         	    assertEquals(1,getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());



            }
        });
        assertTrueResponseSuccess(mc);

	}

	/**
	 * The load is planned at Fcy111 onto cv1, then cv1 is shifted after cv3, so the loaded visit
	 * itself moves. Expected counts are cv1 0, cv2 0, cv3 0, cv4 1.
	 */
	public void testVesselArrivingLaterFirstToThirdWithFourFacilities() {
		String ctr1 = ArgoTestUtil.getUniqueId ("ARXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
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
            @Override
            protected void doInTransaction() {

                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);


            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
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
                cv3.updateCvNextCv(cv4);

            }
       });
        assertTrueResponseSuccess(mc);
        final Long[] loadUfv = new Long[1];

        // Created at the first facility and planned onto cv1, which is also the visit shifted
        // below.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {

                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        carrierVisit);
                assertNotNull(loadUnit);

                loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
        		planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0],
        				carrierVisit.getCvGkey());
            } catch (BizViolation inBizViolation) {
                inBizViolation.printStackTrace();
            }
              });
        assertTrueResponseSuccess(mc1);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // Same call as in testVesselArrivingLaterFirstToThird; only the planned visit
                // differs, cv1 here instead of cv2.
                doShiftLater(cv1, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

         	    UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
         	    assertNotNull(loadUfv1);
         	    // Compared with testVesselArrivingLaterFirstToThird, cv1 and cv3 both fall from 1
         	    // to 0 when the plan sits on the shifted visit.
         	    assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());



            }
        });
        assertTrueResponseSuccess(mc);

	}

	/**
	 * The load is planned at Fcy113 onto cv3, then cv1 is shifted after cv3. Expected counts are
	 * cv1 1, cv2 0, cv3 0, cv4 1.
	 */
	public void testVesselArrivingLaterLoadAtThirdShiftFirstToThird() {
		 String ctr1 = ArgoTestUtil.getUniqueId ("ARXU");
	        String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
	        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
	        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
	        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
	        // Facility context for Fcy113, where the unit is created and planned.
	        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
	        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
	        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

	        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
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
	            @Override
	            protected void doInTransaction() {

	                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
	                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
	                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
	                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);


	            }
	        });
	        assertTrueResponseSuccess(mc);
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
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
	                cv3.updateCvNextCv(cv4);

	            }
	       });
	        assertTrueResponseSuccess(mc);
	        final Long[] loadUfv = new Long[1];

	        // Under Fcy113 the unit goes into that facility's active yard and is planned onto cv3,
	        // the visit the shift below places cv1 after.
	        MessageCollector mc1 = executeWiPropagationTran(ptFcy3, () -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {

                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            carrierVisit);
                    assertNotNull(loadUnit);

                    loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
	        		planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0],
	        				carrierVisit.getCvGkey());
                } catch (BizViolation inBizViolation) {
                    inBizViolation.printStackTrace();
                }
                  });
	        assertTrueResponseSuccess(mc1);

	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {
	            	CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
	                // Here the visit holding the plan is the one that cv1 is shifted after.
	                doShiftLater(cv1, cv3);
	            }
	        });
	        assertTrueResponseSuccess(mc);

	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {

	                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
	                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

	         	    UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
	         	    assertNotNull(loadUfv1);
	         	    // In every test of this class, the visit where the load was planned reports 0
	         	    // at the end; here that is cv3, while the shifted cv1 reports 1.
	         	    assertEquals(1,getFndr().findAllOnBoardUfv(cv1).size());
	                assertEquals(0,getFndr().findAllOnBoardUfv(cv3).size());
	                assertEquals(0,getFndr().findAllOnBoardUfv(cv2).size());
	                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());



	            }
	        });
	        assertTrueResponseSuccess(mc);

	}

	/**
	 * The load is planned at Fcy113 onto cv3, then cv2 is shifted after cv3. Expected counts are
	 * cv1 0, cv2 1, cv3 0, cv4 1: the shifted visit reports the unit, and the planned visit does
	 * not.
	 */
	public void testVesselArrivingLaterLoadAtThirdShiftSecondtoThird() {
		 String ctr1 = ArgoTestUtil.getUniqueId ("ARXU");
	        String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
	        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
	        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
	        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
	        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
	        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
	        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

	        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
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
	            @Override
	            protected void doInTransaction() {

	                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
	                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
	                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
	                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);


	            }
	        });
	        assertTrueResponseSuccess(mc);
	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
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
	                cv3.updateCvNextCv(cv4);

	            }
	       });
	        assertTrueResponseSuccess(mc);
	        final Long[] loadUfv = new Long[1];

	        // Same setup as the previous test: the unit is created at Fcy113 and planned onto cv3.
	        MessageCollector mc1 = executeWiPropagationTran(ptFcy3, () -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {

                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            carrierVisit);
                    assertNotNull(loadUnit);

                    loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
	        		planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0],
	        				carrierVisit.getCvGkey());
                } catch (BizViolation inBizViolation) {
                    inBizViolation.printStackTrace();
                }
                  });
	        assertTrueResponseSuccess(mc1);

	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {
	            	CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
	                // Only the shifted visit differs from
	                // testVesselArrivingLaterLoadAtThirdShiftFirstToThird: cv2 instead of cv1.
	                doShiftLater(cv2, cv3);
	            }
	        });
	        assertTrueResponseSuccess(mc);

	        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
	            @Override
	            protected void doInTransaction() {

	                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
	                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
	                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
	                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
	                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
	                
	         	    UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
	         	    assertNotNull(loadUfv1);
	         	    // Compared with shifting cv1, the expected 1 moves from cv1 to cv2, while cv3
	         	    // and cv4 keep 0 and 1.
	         	    assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                    assertEquals(0,getFndr().findAllOnBoardUfv(cv3).size());
	                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
	                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());



	            }
	        });
	        assertTrueResponseSuccess(mc);

	}

	/**
	 * Delegates to the inherited shift with ShiftOrderEnum.AFTER: the first argument is the visit
	 * to move and the second is the visit it is placed after. Every test calls it inside a
	 * complex-scoped transaction, after the load is planned and before the counts are checked.
	 */
	public void doShiftLater(final CarrierVisit inSelectedVisit,final CarrierVisit inShiftAfterCv ) {
		shift(inSelectedVisit, ShiftOrderEnum.AFTER, inShiftAfterCv);	
	}





	
}
