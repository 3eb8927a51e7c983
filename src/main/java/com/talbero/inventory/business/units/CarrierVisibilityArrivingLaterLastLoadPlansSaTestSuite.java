package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Random;

import junit.framework.TestCase;

import org.testng.annotations.BeforeTest;

/**
 * Runs on four barge visits of one vessel at separate facilities, linked with updateCvNextCv into
 * a chain. Each test plans a unit against one visit, moves a visit later in the chain with
 * doShiftLater, and checks at which facilities the unit still has a live facility visit.
 * MULTI_FACILITY_VESSEL_VISIBILITY is set to "PLANS" for every test here.
 */
public class CarrierVisibilityArrivingLaterLastLoadPlansSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    public CarrierVisibilityArrivingLaterLastLoadPlansSaTestSuite(String inS) {
        super(inS);
    }

    Random _random;
    /**
     * This value is written to MULTI_FACILITY_VESSEL_VISIBILITY in setUp and cleared in tearDown.
     */
    private final String _setting = "PLANS";

    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        // _random must exist before any test creates the visit ids that use it.
        _random = new Random();
        super.setUp();

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The setting is written at complex scope in its own transaction before any test
                // runs.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, _setting);
            }
        });
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The setting is reset to null after the base teardown. Each test therefore starts
                // from the value setUp writes, not one left by an earlier suite.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });
    }

    /**
     * Tests a load planned on the first visit. After the first visit is moved behind the last, the
     * facility visits the plan created at facilities 2 to 4 are expected to be no longer live.
     */
    public void testLoadAtFirstMoveFirstToLast() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        String ctr1 = ArgoTestUtil.getUniqueId("SEC1U");
        final String visit1 = ArgoTestUtil.getUniqueId("SEC", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            // Only the first visit uses visit1 as its id. The others get visit1 followed by
            // nextInt(50), which is 0 to 49; for example, a draw of 7 appends "7". All four share
            // vesselId, which makes them visits of the same vessel.
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create next barge visit of first.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create next barge visit of second.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create next barge visit of third.
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        // Each step's collector is checked before the next step reads the gkeys it wrote out.
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                 // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Every visit is moved to INBOUND in its own committed step before any link is
                // made. All tests in this class keep this order.
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

                // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Each link sets the receiver's next visit, so three calls give 1→2→3→4. The
                // visits on the shared vessel are linked here, after every visit has reached
                // INBOUND.
                cv1.updateCvNextCv(cv2); // set barge vesselVisit in line.

                // for x->y, x is crn cv, y is future cv
                cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                cv2.updateCvNextCv(cv3); // set barge vesselVisit in line.

                // for x->y, x is crn cv, y is future cv
                cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv3.updateCvNextCv(cv4); // set barge vesselVisit in line.
            }
        });
        assertTrueResponseSuccess(mc);

        // A one-element array lets the anonymous callbacks and lambdas write a value out, because
        // they can only capture effectively final locals. Each later step reads the gkey from here
        // and re-hydrates the entity in its own transaction.
        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at first facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
                    // load container onto the first carrier visit
                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    // A load plan needs a yard unit that will leave on this visit. The unit is
                    // created at a yard slot in the thread facility's active yard. It arrives on
                    // the complex's generic truck visit and goes out on the first barge visit.
                    Container container1 = findOrCreateContainer(ctr1);
                    Unit loadUnit = null;
                    try {
                        loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                        assertNotNull(loadUnit);
                        // This is the unit's active facility visit at the loading facility. Later
                        // steps reach the unit's other facility visits from it through
                        // getUfvUnit().
                        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                        // The load is planned from the active yard of the facility this
                        // transaction runs under (ptFcy1). That facility must be the one whose
                        // visit is being loaded.
                        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                });
        assertTrueResponseSuccess(mc1);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert second unit facility visit is live
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                // After a load is planned on a visit, the unit is expected to have a live facility
                // visit at every facility later in the chain. Here those are the second, third and
                // fourth.
                UnitFacilityVisit  ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);

                // assert third unit facility visit is live
                UnitFacilityVisit  ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);

                // assert fourth unit facility visit is live
                UnitFacilityVisit  ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // shift first cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            // This moves the loading visit from the head of the chain to the end, giving 2→3→4→1.
            protected void doInTransaction() {
                // select the cv to shift
                CarrierVisit carCV1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // select the cv to shift after
                CarrierVisit carCV4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(carCV1, carCV4);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert second unit facility visit is no longer live
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                // The loading visit now comes after all the others, so no later facility remains
                // on the unit's route. None of the downstream facility visits are live after the
                // shift.
                UnitFacilityVisit  ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv2);

                // assert third unit facility visit is no longer live
                UnitFacilityVisit  ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);

                // assert fourth unit facility visit is no longer live
                UnitFacilityVisit  ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Tests a load planned on the second visit. Only facilities after it (3 and 4) are expected to
     * get live facility visits, not the first. Moving the second visit to the end is expected to
     * drop them.
     */
    public void testLoadAtSecondMoveSecondToLast() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        String ctr1 = ArgoTestUtil.getUniqueId("PNR1U");
        final String visit1 = ArgoTestUtil.getUniqueId("PNR", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create next barge visit of first.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create next barge visit of second.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create next barge visit of third.
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                cv1.updateCvNextCv(cv2); // set barge vesselVisit in line.

                // for x->y, x is crn cv, y is future cv
                cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                cv2.updateCvNextCv(cv3); // set barge vesselVisit in line.

                // for x->y, x is crn cv, y is future cv
                cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv3.updateCvNextCv(cv4); // set barge vesselVisit in line.
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at second facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
                    // load container onto the second carrier visit
                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    // The unit is planned against the second visit, so it is created in the second
                    // facility's active yard under ptFcy2.
                    Container container1 = findOrCreateContainer(ctr1);
                    Unit loadUnit = null;
                    try {
                        loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                        assertNotNull(loadUnit);
                        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                });
        assertTrueResponseSuccess(mc1);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert third unit facility visit is live
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);

                // assert fourth unit facility visit is live
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);

                // assert first unit facility visit is null
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                // The first visit precedes the loading visit, so the load plan creates no live
                // facility visit at the first facility.
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // shift second cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Shifting the second visit after the fourth gives 1→3→4→2.
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(cv2, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // assert first unit facility visit is null
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);
                // The first facility is still earlier than the loading visit, so it remains
                // without a live facility visit after the shift.
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);

                // assert third unit facility visit is null
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                // The third and fourth visits now precede the loading visit, so the unit's
                // facility visits there are no longer live.
                assertNull(ufv3);

                // assert fourth unit facility visit is null
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Tests a load planned on the third visit. Only the fourth facility is expected to get a live
     * facility visit. Moving the third visit to the end is expected to drop it.
     */
    public void testLoadAtThirdMoveThirdToLast() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        String ctr1 = ArgoTestUtil.getUniqueId("LOW1U");
        final String visit1 = ArgoTestUtil.getUniqueId("LOW", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            // Here the third facility's visit is created before the second. The chain order comes
            // only from the updateCvNextCv calls below, not from creation order.
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create barge visit at the third facility.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the second facility.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the fourth facility.
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The four phase updates run in a different order from the previous tests. All
                // four are still INBOUND before any visit is linked or planned.
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // The links are made after all four visits are hydrated, giving 1→2→3→4. Each call
                // sets the receiver's next visit to the argument.
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // set barge vesselVisits in line.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at third facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy3, () -> {
                    // load container onto the third carrier visit
                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    Container container1 = findOrCreateContainer(ctr1);
                    Unit loadUnit = null;
                    try {
                        loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                        assertNotNull(loadUnit);
                        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                });
        assertTrueResponseSuccess(mc1);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert fourth unit facility visit is live
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv3);
                // The fourth visit is the only one after the third, so it is the only downstream
                // facility with a live facility visit.
                UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);

                // assert first unit facility visit is null
                UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);

                // assert second unit facility visit is null
                UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // shift third cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Shifting the third visit after the fourth gives 1→2→4→3.
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(cv3, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert second unit facility visit is null
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv3);
                UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv2);

                // assert first unit facility visit is null
                UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);

                // assert fourth unit facility visit is null
                UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                // The fourth visit now precedes the loading visit, so the unit has no live
                // facility visit there after the shift.
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Uses two units. ctr1 arrives on board the first visit, and ctr2 is loaded at the first
     * facility. A discharge is planned at the second facility before the second visit is moved to
     * the end. Both units are expected to keep live facility visits at facilities 2, 3 and 4.
     */
    public void testLoadAt1stDiscAt2ndOBsInAllMove2ndToLast() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

        String ctr1 = ArgoTestUtil.getUniqueId("QOS1U");
        // This is a second container, so the onboard unit and the load unit are separate units
        // with separate facility visits.
        String ctr2 = ArgoTestUtil.getUniqueId("QOS2U");
        final String visit1 = ArgoTestUtil.getUniqueId("QOS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create barge visit at the third facility.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the second facility.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the fourth facility.
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // set barge vesselVisits in line.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // create container (ctr1) onboard the first cv
        final Long[] ufvGkey = new Long[1];
        // ctr1 is created on board the first visit through the session for the first facility's
        // yard.
        Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // make the unit facility visit active.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // The onboard unit's actual inbound visit is set to the first visit before
                // activation. makeActive is expected to succeed here, and any BizViolation fails
                // the test.
                ufv1.updateActualIbCv(carrierVisit);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    fail();
                }
                ufvGkey[0] = ufv1.getUfvGkey();
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at first facility.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
                    // load container onto the first carrier visit
                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    // The load uses ctr2, so it does not collide with the onboard unit ctr1.
                    Container container1 = findOrCreateContainer(ctr2);
                    Unit loadUnit = null;
                    try {
                        loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                        assertNotNull(loadUnit);
                        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                });
        assertTrueResponseSuccess(mc1);

        // Assert valid target cvs are present
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                // The load on the first visit gives ctr2 live facility visits at all three later
                // facilities.
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // discharge 2nd cv.
        final Long[] discWiGkey = new Long[1];
        final WorkInstruction[] dischWi = new WorkInstruction[1];
        // The discharge is planned under the second facility's yard context, against the unit's
        // facility visit at the second facility.
        mc = executeWiPropagationTran(ptYard2, () -> {
                    // assert second unit facility visit is present
                    UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                    assertNotNull(ufv1);
                    UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                    assertNotNull(ufv2);

                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);

                    // plan discharge of the ufv from the second cv.
                    try {
                        // The discharge is planned from the second visit at yard 1121. The
                        // assertion that follows requires a work instruction to come back.
                        dischWi[0] = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                    // assert discharge wi is present
                    assertNotNull(dischWi[0]);

                    // extract wi gkey to given output
                    discWiGkey[0] = dischWi[0].getWiGkey();
                });
        assertTrueResponseSuccess(mc);

        // shift second cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Shifting the second visit after the fourth gives 1→3→4→2.
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(cv2, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // assert cv is lastcv threaded at the end and others.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert cv is not null
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                assertNotNull(cv2);
                // assert second cv follows the fourth.
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertNotNull(cv4);
                // After the shift, the fourth visit's next visit is the second, and the second is
                // the last in the chain.
                assertEquals(cv4.getCvNextCv(), cv2);
                // assert cv2 is last cv
                assertNull(cv2.getCvNextCv());

                // assert onboard unit facility visits are present
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                // Both the onboard unit and the load unit are expected to keep live facility
                // visits at facilities 2, 3 and 4 after the shift.
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);

                // assert planned unit facility visits are present
                UnitFacilityVisit secondUfv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(secondUfv1);
                UnitFacilityVisit secondUfv2 = secondUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(secondUfv2);
                UnitFacilityVisit secondUfv3 = secondUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(secondUfv3);
                UnitFacilityVisit secondUfv4 = secondUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(secondUfv4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * The fourth visit here is at getFcy115, and its yard context is yard 1141. The load is
     * planned on the second visit and a discharge on the fourth. After the second visit moves to
     * the end, no facility visits are expected to be live at facilities 1, 3 or 4.
     */
    public void testLoadAt2ndDischAt4thMove2ndToLast() {
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());

        String ctr1 = ArgoTestUtil.getUniqueId("MOT1U");
        final String visit1 = ArgoTestUtil.getUniqueId("TOS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            // The fourth visit is created at getFcy115, so every lookup for the fourth facility in
            // this test uses getFcy115().
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create barge visit at the third facility.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the second facility.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the fourth facility.
                vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // set barge vesselVisits in line.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at second facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
                    // load container onto the second carrier visit
                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    Container container1 = findOrCreateContainer(ctr1);
                    Unit loadUnit = null;
                    try {
                        loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                        assertNotNull(loadUnit);
                        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                });
        assertTrueResponseSuccess(mc1);

        // Assert valid target cvs are present
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);
                // Loading at the second visit gives live facility visits at the third and the
                // fourth (getFcy115) facilities.
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                // The first visit precedes the loading visit, so it gets no live facility visit.
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // discharge 4th cv.
        final Long[] discWiGkey = new Long[1];
        final WorkInstruction[] dischWi = new WorkInstruction[1];
        mc = executeWiPropagationTran(ptYard4, () -> {
                    // assert fourth unit facility visit is present
                    UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                    assertNotNull(ufv2);
                    UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                    assertNotNull(ufv4);

                    // plan discharge of the ufv from the fourth cv.
                    try {
                        // The discharge is planned from the fourth visit at yard 1141, under the
                        // fourth facility's yard context.
                        dischWi[0] = planDischarge(getYrd1141(), ufv4.getUfvGkey(), vvGkeyFcy4[0]);
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                    // assert discharge wi is present
                    assertNotNull(dischWi[0]);

                    // extract wi gkey to given output
                    discWiGkey[0] = dischWi[0].getWiGkey();
                });
        assertTrueResponseSuccess(mc);

        // shift second cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(cv2, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // assert cv is lastcv threaded at the end and others.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert cv is not null
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                assertNotNull(cv2);
                // assert second cv follows the fourth.
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertNotNull(cv4);
                // The chain after the shift is 1→3→4→2.
                assertEquals(cv4.getCvNextCv(), cv2);
                // assert cv2 is last cv
                assertNull(cv2.getCvNextCv());

                // assert unit facility visits are no longer live
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);
                // Even though a discharge was planned at the fourth facility, the unit keeps no
                // live facility visit at facilities 1, 3 or 4 once its loading visit is last.
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Tests a load planned on the second visit, then the first visit moved to the end, giving
     * 2→3→4→1. The first facility now comes after the loading visit.
     */
    public void testLoadAt2ndMove1stToLast() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        String ctr1 = ArgoTestUtil.getUniqueId("LQW1U");
        final String visit1 = ArgoTestUtil.getUniqueId("LQW", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create barge visit at the third facility.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the second facility.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the fourth facility.
                vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // set barge vesselVisits in line.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at second facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
                    // load container onto the second carrier visit
                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    Container container1 = findOrCreateContainer(ctr1);
                    Unit loadUnit = null;
                    try {
                        loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                        assertNotNull(loadUnit);
                        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                });
        assertTrueResponseSuccess(mc1);

        // Assert valid target cvs are present
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                // Before the shift, the first visit precedes the loading visit, so it has no live
                // facility visit.
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // shift first cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This moves the first visit rather than the loading visit, so the loading visit
                // becomes the head of the chain.
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(cv1, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // assert cv is lastcv threaded at the end and others.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert cv is not null
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                assertNotNull(cv1);

                // assert first cv follows the fourth.
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertNotNull(cv4);
                // The fourth visit now points to the first, and the first ends the chain.
                assertEquals(cv4.getCvNextCv(), cv1);
                // assert cv1 is last cv
                assertNull(cv1.getCvNextCv());

                // assert planned unit facility visits are live
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                // The first facility now lies after the loading visit, so it gains a live facility
                // visit. The third and fourth keep theirs.
                assertNotNull(ufv1);
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Tests a load planned on the second visit and a move of the second visit to the end. It also
     * checks that the unit stays in the yard.
     */
    public void testLoadAt2ndMove2ndToLastAssert2ndUnitPosition() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        String ctr1 = ArgoTestUtil.getUniqueId("LQW1U");
        final String visit1 = ArgoTestUtil.getUniqueId("LQW", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create barge visit at the third facility.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the second facility.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the fourth facility.
                vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // set barge vesselVisits in line.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at second facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
            // load container onto the second carrier visit
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation inBizViolation) {
                fail(inBizViolation.getMessage());
            }
        });
        assertTrueResponseSuccess(mc1);

        // Assert valid target cvs are present
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // shift second cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Shifting the second visit after the fourth gives 1→3→4→2.
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(cv2, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // assert cv is lastcv threaded at the end and others.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert cv is not null
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                assertNotNull(cv2);
                // assert second cv follows the fourth.
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertNotNull(cv4);
                assertEquals(cv4.getCvNextCv(), cv2);
                // assert cv2 is last cv
                assertNull(cv2.getCvNextCv());

                // assert loaded unit facility visit is present
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);

                // assert unit position is in the yard.
                LocPosition currentPosition = ufv2.getUfvLastKnownPosition();
                // The shift removes the downstream facility visits but is not expected to move the
                // unit. Its last known position at the loading facility must still be a yard
                // position.
                assertTrue("The current position of the load container is not Yard ",
                    currentPosition.isYardPosition());

                // assert unit facility visit is not live at the fourth facility.
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                // The third and fourth visits now precede the loading visit, and the first already
                // did, so none of them has a live facility visit.
                assertNull(ufv4);
                // assert unit facility visit is not live at the third facility.
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
                // assert unit facility visit is not live at the first facility.
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Loads at the second visit, then plans a shift onboard at the third visit's facility to slot
     * "987654". It checks arrive positions, shifts the second visit after the third twice, and
     * expects the second shift to change nothing. The name does not begin with "test", unlike the
     * other scenarios in this class.
     */
    public void doNottestLoadAt2ndShobAt3rdMove2ndAfter3rdAssert4thUnitPosition() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        String ctr1 = ArgoTestUtil.getUniqueId("LQW1U");
        final String visit1 = ArgoTestUtil.getUniqueId("LQW", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create barge visit at the third facility.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the second facility.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the fourth facility.
                vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // set barge vesselVisits in line.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at second facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
            // load container onto the second carrier visit
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation inBizViolation) {
                fail(inBizViolation.getMessage());
            }
        });
        assertTrueResponseSuccess(mc1);

        // Assert valid target cvs are present
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // plan shift onboard to slot 987654 at the third facility.
        final Long[] sobWiGkey = new Long[1];
        mc = executeWiPropagationTran(ptFcy3, () -> {
                    try {
                        // assert third unit facility visit is live
                        UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                        assertNotNull(ufv2);
                        UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                        assertNotNull(ufv3);
                        assertNotNull(ContextHelper.getThreadFacility());
                        // The shift onboard targets the third visit's gkey and runs under the
                        // third facility's context, so getThreadFacility() supplies that
                        // facility's active yard. The catch around it fails the test on any
                        // exception.
                        WorkInstruction wi = planShiftOnboard(ContextHelper.getThreadFacility().getActiveYard(), ufv3.getUfvGkey(), vvGkeyFcy3[0], "987654");
                        sobWiGkey[0] = wi.getWiGkey();
                    } catch (Exception inE) {
                        fail();
                    }
                    assertNotNull(sobWiGkey[0]);
                });
        assertTrueResponseSuccess(mc);

        // assert arrive positions at the third and fourth facilities.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // fetch unit from loaded ufv
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);

                // assert unit facility visit is present at the fourth facility.
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                // Planning the shift onboard at the third facility is expected to set the fourth
                // facility's arrive position. The slot string passed to planShiftOnboard must
                // therefore show up in its position name.
                assertTrue(ufv4.getUfvArrivePosition().getPosName().contains("987654"));
                // assert unit facility visit is present at the third facility.
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertTrue(ufv3.getUfvArrivePosition().getPosName().contains("121314"));
            }
        });
        assertTrueResponseSuccess(mc);

        // shift second cv after the third cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

                // shift
                doShiftLater(cv2, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // assert cv order and unit facility visits.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert cv is not null
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                assertNotNull(cv2);
                // assert second cv follows the third and precedes the fourth.
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                assertNotNull(cv3);
                // After the shift the chain is 1→3→2→4. The second visit now sits between the
                // third and the fourth instead of before the third.
                assertEquals(cv3.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), CarrierVisit.hydrate(vvGkeyFcy4[0]));

                // assert loaded unit facility visit is present
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);

                // assert unit position is in the yard.
                LocPosition currentPosition = ufv2.getUfvLastKnownPosition();
                assertTrue("The current position of the load container is not Yard ",
                    currentPosition.isYardPosition());

                // assert unit facility visit is present at the fourth facility.
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                // After the shift, the fourth facility's arrive position is asserted to contain
                // "121314" rather than "987654". This is the same string the third facility's
                // arrive position held before the shift.
                assertTrue(ufv4.getUfvArrivePosition().getPosName().contains("121314"));
                // assert unit facility visit is not live at the third facility.
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                // The third visit now comes before the loading visit, so the unit is expected to
                // have no live facility visit there.
                assertNull(ufv3);
                // assert unit facility visit is not live at the first facility.
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // shift second cv after the third cv again
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This is the same shift as the previous step. The second visit already follows
                // the third, so the chain 1→3→2→4 and the unit's facility visits are expected to
                // stay exactly as the previous step left them.
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                doShiftLater(cv2, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // assert cv order and unit facility visits are unchanged.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert cv is not null
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                assertNotNull(cv2);
                // assert second cv follows the third and precedes the fourth.
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                assertNotNull(cv3);
                assertEquals(cv3.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), CarrierVisit.hydrate(vvGkeyFcy4[0]));

                // assert loaded unit facility visit is present
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv2);

                // assert unit position is in the yard.
                LocPosition currentPosition = ufv2.getUfvLastKnownPosition();
                assertTrue("The current position of the load container is not Yard ",
                    currentPosition.isYardPosition());

                // assert unit facility visit is present at the fourth facility.
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                assertTrue(ufv4.getUfvArrivePosition().getPosName().contains("121314"));
                // assert unit facility visit is not live at the third facility.
                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
                // assert unit facility visit is not live at the first facility.
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Tests a load planned on the third visit, then the first visit moved to the end, giving
     * 2→3→4→1. The first facility then lies downstream of the loading visit.
     */
    public void testLoadAt3rdMove1stToLast() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        String ctr1 = ArgoTestUtil.getUniqueId("BND1U");
        final String visit1 = ArgoTestUtil.getUniqueId("BND", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create barge visit at the third facility.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the second facility.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the fourth facility.
                vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // set barge vesselVisits in line.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at third facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy3, () -> {
                    // load container onto the third carrier visit
                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    Container container1 = findOrCreateContainer(ctr1);
                    Unit loadUnit = null;
                    try {
                        loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                        assertNotNull(loadUnit);
                        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                });
        assertTrueResponseSuccess(mc1);

        // Assert valid target cvs are present
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv3);
                UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                // Before the shift, the first and second visits precede the loading visit, so
                // neither has a live facility visit.
                assertNull(ufv1);
                UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // shift first cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This moves the first visit rather than the loading visit, so only the first
                // visit's position relative to the third changes.
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(cv1, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // assert cv is lastcv threaded at the end and others.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert cv is not null
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                assertNotNull(cv1);

                // assert first cv follows the fourth.
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertNotNull(cv4);
                assertEquals(cv4.getCvNextCv(), cv1);
                // assert cv1 is last cv
                assertNull(cv1.getCvNextCv());

                // assert unit facility visit is live at the first facility
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv3);
                UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                // The first facility is now after the loading visit, so it gains a live facility
                // visit.
                assertNotNull(ufv1);

                // assert unit facility visit is not live at the second facility.
                UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                // The second visit is still before the loading visit, so it stays without a live
                // facility visit.
                assertNull(ufv2);

                // assert unit facility visit is live at the fourth facility.
                UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                // The fourth visit still follows the loading visit, so its facility visit stays
                // live.
                assertNotNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Tests a load planned on the first visit and a discharge planned at the second. The first
     * visit is then moved to the end, giving 2→3→4→1. No facility visits are expected to remain
     * live at facilities 2, 3 and 4.
     */
    public void testLoadAt1stDischAt2ndMove1stToLast() {
        // setup
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        String ctr1 = ArgoTestUtil.getUniqueId("RUN1U");
        final String visit1 = ArgoTestUtil.getUniqueId("RUN", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);

        // declare
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // execute
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // create barge visit at the first facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);

                // create barge visit at the third facility.
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the second facility.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _random.nextInt(50), vesselId);

                // create barge visit at the fourth facility.
                vvGkeyFcy4[0] = createBargeVisit(getFcy115(), visit1 + _random.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // progress barges to inbound
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });
        assertTrueResponseSuccess(mc);

        // update cv_depending_cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // for x->y, x is crn cv, y is future cv
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // set barge vesselVisits in line.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];

        // plan load of container on barge at first facility
        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
                    // load container onto the first carrier visit
                    CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    Container container1 = findOrCreateContainer(ctr1);
                    Unit loadUnit = null;
                    try {
                        loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                        assertNotNull(loadUnit);
                        loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                        planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                    } catch (BizViolation inBizViolation) {
                        fail(inBizViolation.getMessage());
                    }
                });
        assertTrueResponseSuccess(mc1);

        // Assert valid target cvs are present
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNotNull(ufv4);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // plan discharge of the load from the second cv (vvGkeyFcy2[0]).
        mc = executeWiPropagationTran(ptFcy2, () -> {
            // assert unit facility visit is present at the second facility.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv2);

            // discharge unit from ufv at destination cv
            try {
                // The discharge is planned from the second visit at yard 1121. Here a BizViolation
                // fails the test instead of being ignored.
                planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation bv) {
                // fail if there is a biz violation
                fail();
            }
        });
        assertTrueResponseSuccess(mc);

        // assert unit facility visits after the discharge.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // fetch unit from loaded ufv---first ufv object.
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);

                // assert unit facility visit is present at the second facility
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                // With the discharge planned at the second facility, the unit keeps its live
                // facility visit there.
                assertNotNull(ufv2);

                // assert unit facility visit is not live at the fourth facility.
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                // With the discharge planned at the second facility, the later facilities (third,
                // and fourth at getFcy115) no longer have live facility visits.
                assertNull(ufv4);

                // assert unit facility visit is not live at the third facility.
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // shift first cv down after the last cv
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This moves the loading visit to the end of the chain, after the visit it was to
                // discharge from.
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // shift
                doShiftLater(cv1, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // assert cv is lastcv threaded at the end and others.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // assert cv is not null
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                assertNotNull(cv1);

                // assert first cv follows the fourth.
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertNotNull(cv4);
                assertEquals(cv4.getCvNextCv(), cv1);
                // assert cv1 is last cv
                assertNull(cv1.getCvNextCv());

                // assert unit facility visit is not live at the third facility
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                // The loading visit is now last, so even the second facility, where the discharge
                // was planned, no longer has a live facility visit.
                assertNull(ufv3);
                // assert unit facility visit is not live at the second facility.
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv2);

                // assert unit facility visit is not live at the fourth facility.
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Moves inSelectedVisit so it comes right after inShiftAfterCv. For example, with 1→2→3→4,
     * shifting 2 after 4 gives 1→3→4→2, so 4's next visit becomes 2 and 2 has none. The tests
     * assert exactly that.
     */
    public void doShiftLater(CarrierVisit inSelectedVisit, CarrierVisit inShiftAfterCv) {
        shift(inSelectedVisit, ShiftOrderEnum.AFTER, inShiftAfterCv);
    }
}
