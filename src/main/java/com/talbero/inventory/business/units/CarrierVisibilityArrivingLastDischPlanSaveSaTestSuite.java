/*
 * Tests how a multi-facility barge route updates unit visibility when its carrier visits are
 * reordered after discharge planning, with the complex setting MULTI_FACILITY_VESSEL_VISIBILITY
 * held at PLAN_SAVE for the suite. Each test chains four or five inbound barge visits starting at
 * Fcy111, then places work on the first visit: it puts one to three units on board or, in one
 * test, plans a load of a yard unit. It plans discharge at one or more facilities and moves a
 * visit with doShiftLater or doShiftEarlier. Most steps run as separate PersistenceTemplate
 * callbacks whose message collector is checked before the next step, so gkeys cross between steps
 * in one-element arrays and objects are rehydrated each time. The assertions then check next-visit
 * links, which facility visits stay live, their states, position conflicts and on-board counts per
 * carrier visit.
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
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Random;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.testng.annotations.BeforeTest;

/**
 * These tests for setting vessel visibility at arrive last and plan discharge or plan mdeq save
 */
public class CarrierVisibilityArrivingLastDischPlanSaveSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {
    /**
     * Supplies the numeric suffixes added to visit ids in BaseSetup and in two tests. setUp
     * creates it before anything else, so it exists before any test body or BaseSetup call reads
     * it.
     */
    Random rand;

    /**
     * Hands the test name unchanged to the base test case constructor; the class adds no
     * construction state of its own.
     */
    public CarrierVisibilityArrivingLastDischPlanSaveSaTestSuite(String inS) {
        super(inS);
    }

    private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityArrivingLastDischPlanSaveSaTestSuite.class);

    /**
     * The order matters: rand is built first, then the base fixture runs through super.setUp, and
     * only after that is the vessel visibility setting written. The setting is therefore applied
     * on top of whatever the base setup prepared, not overwritten by it.
     */
    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        rand = new Random();
        super.setUp();
        // The setting is written inside a callback on a template bound to the complex user
        // context, so setSetting runs at complex level rather than at one facility or yard.
        // PLAN_SAVE is the mode every assertion in this suite expects.
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });
    }

    /**
     * Mirrors setUp in reverse order: the base teardown runs first, then the visibility setting is
     * cleared to null under the same complex context, so PLAN_SAVE does not stay in force after
     * this suite.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });
    }

    /**
     * Visit id and vessel id generated once when the instance is built. BaseSetup overwrites both
     * with fresh ids on each call, and most later tests declare locals with the same names that
     * shadow these fields, so those tests never read them.
     */
    String visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
    String vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

    /**
     * Builds the shared four-stop route and returns its carrier-visit gkeys through inVesselGkeys,
     * which the caller must size to at least four: index 0 holds the Fcy111 visit and index 3 the
     * Fcy114 visit. It purges any visit already using visit1, creates the barges from the Yrd1111
     * context, and then, under the complex context, marks all four INBOUND and links them in
     * order. Each stage asserts a successful message collector, so a failure at any stage stops
     * the test before the route is half built.
     */
    protected void BaseSetup(final Long[] inVesselGkeys) {
        // Fresh ids on every call keep a second BaseSetup call from purging or reusing visits that
        // an earlier test in the same instance created.
        visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
        vesselId = ArgoTestUtil.getUniqueId("VSL", 5);
        // Base set up     Fcy1-Fcy2-Fcy3-Fcy4 visits
        PersistenceTemplate ptCpx = new PersistenceTemplate( getTestUserContextAtCpx11());
        // Clears any carrier visit that already carries visit1, so the createBargeVisit calls
        // below start from a known state.
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        // A second purge of visit1 through the complex template. Its result is asserted as well
        // before any barge is created.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        // Barges are created from the Yrd1111 user context, while phases and links are set later
        // from the complex context. Passing gkeys between the two callbacks is what lets the
        // second one work on the same visits.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Only the Fcy111 barge takes visit1 unchanged. The others take visit1 followed by
                // rand.nextInt(50), a value from 0 to 49: with visit1 ABC and a draw of 37 the id
                // is ABC37. All four share vesselId, so they are visits of the same vessel at
                // different facilities.
                inVesselGkeys[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                inVesselGkeys[1] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
                inVesselGkeys[2] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
                inVesselGkeys[3] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Each visit is hydrated again by gkey inside this callback rather than reused
                // from the creating callback, so the complex-context session works on its own
                // loaded instances.
                CarrierVisit cv1 = CarrierVisit.hydrate(inVesselGkeys[0]);
                // All four visits go INBOUND before they are linked, so every leg of the route is
                // inbound when a unit is later put on board the first one.
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv2 = CarrierVisit.hydrate(inVesselGkeys[1]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv3 = CarrierVisit.hydrate(inVesselGkeys[2]);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv4 = CarrierVisit.hydrate(inVesselGkeys[3]);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // Links the visits through the inherited add with AFTER: cv2 after cv1, cv3 after
                // cv2, cv4 after cv3. This gives the Fcy1-Fcy2-Fcy3-Fcy4 order that every shift in
                // the tests starts from. The standalone tests build the same order by calling
                // updateCvNextCv directly.
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);
    }


    // Unit1 DischargedAt First , to be shifted to last
    public void testDischargeAtFirstAndMoveFirstToLast() {
        // Four slots that BaseSetup fills with the Fcy111 to Fcy114 visit gkeys in route order;
        // later steps rehydrate the visits from these rather than holding objects across
        // callbacks.
        Long[] vesselGkeys = new Long[4];
        BaseSetup(vesselGkeys);
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // One-element array so the anonymous callback can pass the activated visit's gkey back
        // out. Locals captured by inner classes and lambdas must be effectively final, so the
        // array itself stays final while its element changes.
        final Long[] ufvGkey = new Long[1];

        //Creating and Onboarding unit
        String ctr1 = ArgoTestUtil.getUniqueId("SAEU", 5);
        // Puts a new container on board the first carrier visit through the Yrd1111 session. The
        // returned gkey is the unit facility visit the following steps treat as the Fcy111 visit;
        // the two string arguments are passed through as given.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        // Activating the unit in  fcy1
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // The actual inbound carrier is set to the first visit before makeActive. If
                // makeActive throws a BizViolation the test fails at once, so the later assertions
                // only ever see an activated unit.
                ufv1.updateActualIbCv(cv1);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    fail();
                }
                // Kept as a gkey rather than an object because planDischarge runs later in a
                // separate callback and must load the visit itself.
                ufvGkey[0] = ufv1.getUfvGkey();
            }
        });
        assertTrueResponseSuccess(mc);
        // Baseline after activation: the Fcy111 visit is ACTIVE and S20_INBOUND, while live visits
        // at Fcy112, Fcy113 and Fcy114 exist as ADVISED and S20_INBOUND. The unit is therefore
        // visible at every later stop of the route before any discharge is planned.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
            }
        });
        assertTrueResponseSuccess(mc);
        // Plans discharge at Yrd1111 off the first carrier visit. executeWiPropagationTran returns
        // a message collector, so this step is checked the same way as the template callbacks.
        mc = executeWiPropagationTran(ptYard1, () -> {
            try {
                planDischarge(getYrd1111(), ufvGkey[0], vesselGkeys[0]);
            } catch (BizViolation inBizViolation) {
                fail();
            }
        });
        assertTrueResponseSuccess(mc);

        // With discharge planned at the first stop, the assertions expect no live visit at Fcy112,
        // Fcy113 or Fcy114. The unit's route now ends at Fcy111.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv2);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
                // Moves the first visit behind the fourth: cv1, cv2, cv3, cv4 becomes cv2, cv3,
                // cv4, cv1. The next callback confirms this by checking that cv4's next is cv1 and
                // cv1's next is null.
                doShiftLater(firstCv, fourthCv);
            }
        });
        assertTrueResponseSuccess(mc);
        // Runs in a new callback after the shift, so the checks read state from the shift's own
        // completed step. The discharge stop Fcy111 is now last. Fcy112 is expected ACTIVE, Fcy111
        // falls back to ADVISED, and Fcy113 and Fcy114 are live again as ADVISED; all stay
        // S20_INBOUND.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
                assertEquals(fourthCv.getCvNextCv(), firstCv);
                assertEquals(firstCv.getCvNextCv(), null);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
            }
        });
        assertTrueResponseSuccess(mc);

    }

    //Testing unit DischargedAt Second and moving first cv to last after Inbounding the first visit
    public void testDischargeAtSecondAndMoveFirstToLast() {
        // Same route, but discharge is planned at the second stop and the first visit is then
        // moved to the end. The expected result is that only the discharge facility keeps a live
        // visit.
        Long[] vesselGkeys = new Long[4];
        BaseSetup(vesselGkeys);
        String ctr1 = ArgoTestUtil.getUniqueId("LKJU", 5);
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Holds the Fcy112 visit gkey found after activation. That visit, not the Fcy111 one, is
        // the subject of the discharge plan.
        final Long[] ufv2Gkey = new Long[1];
        // The unit goes on board the first visit exactly as in the previous test, so the two tests
        // differ only in where discharge is planned.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1.updateActualIbCv(cv1);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());
                // Captured here because the Fcy112 visit exists only as a downstream ADVISED visit
                // produced by activation. Its gkey can be read only once this lookup has
                // succeeded.
                ufv2Gkey[0] = ufv2.getUfvGkey();
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
            }
        });
        assertTrueResponseSuccess(mc);
        // Planning runs under the Yrd1121 template against the second carrier visit. Here a
        // BizViolation goes to failOnException, which receives the exception itself, and a null
        // work instruction also fails.
        mc = executeWiPropagationTran(ptYard2, () -> {
            try {
                WorkInstruction dischWi = planDischarge(getYrd1121(), ufv2Gkey[0], vesselGkeys[1]);
                assertNotNull(dischWi);
            } catch (BizViolation inViolation) {
                failOnException("", inViolation);
            }
        });
        assertTrueResponseSuccess(mc);

        // After discharge is planned at Fcy112, the assertions expect Fcy112 to stay live while
        // Fcy113 and Fcy114 lose their live visits, because the route now ends at the second stop.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
                // Shifts cv1 behind cv4, giving cv2, cv3, cv4, cv1; the two middle visits are
                // loaded but do not take part in the shift.
                doShiftLater(firstCv, fourthCv);

            }
        });
        assertTrueResponseSuccess(mc);
        // The unit is reached through the Fcy112 visit gkey because the Fcy111 visit is expected
        // to be gone. Fcy112, now the first leg and also the discharge stop, is ACTIVE and
        // S20_INBOUND, and Fcy111, Fcy113 and Fcy114 all have no live visit.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
                assertEquals(fourthCv.getCvNextCv(), firstCv);
                assertEquals(firstCv.getCvNextCv(), null);
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufv2Gkey[0]);
                assertNotNull(ufv2);
                UnitFacilityVisit ufv = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());
                UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);

                UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
                UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);


            }
        });
        assertTrueResponseSuccess(mc);

    }

    // Testing unit DischargedAt Third and moving third cv to last after Inbounding the first visit
    public void testDischargeAtThirdAndMoveThirdToLast() {
        // Discharge is planned at the third stop, and the third visit itself is then moved to the
        // end. The visit that moves past Fcy114 is the discharge stop, so Fcy114 becomes part of
        // the route again.
        Long[] vesselGkeys = new Long[4];
        BaseSetup(vesselGkeys);
        String ctr1 = ArgoTestUtil.getUniqueId("WERU", 5);
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Receives the Fcy113 visit gkey from the baseline callback for use in the planning
        // lambda.
        final Long[] ufv3Gkey = new Long[1];
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1.updateActualIbCv(cv1);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
                ufv3Gkey[0] = ufv3.getUfvGkey();
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
            }
        });
        assertTrueResponseSuccess(mc);
        // Plans discharge at Yrd1131 off the third carrier visit, acting on the ADVISED Fcy113
        // visit.
        mc = executeWiPropagationTran(ptYard3, () -> {
            try {
                WorkInstruction dischWi = planDischarge(getYrd1131(), ufv3Gkey[0], vesselGkeys[2]);
                assertNotNull(dischWi);
            } catch (BizViolation inViolation) {
                failOnException("", inViolation);
            }
        });
        assertTrueResponseSuccess(mc);

        // After planning at the third stop, the assertions expect Fcy112 and Fcy113 to stay live
        // and Fcy114 to have no live visit.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
                // Shift and link checks share one callback here, so the asserts read the instances
                // the shift just changed. cv1, cv2, cv3, cv4 becomes cv1, cv2, cv4, cv3, which
                // gives cv2's next as cv4, cv4's next as cv3 and cv3's next as null.
                doShiftLater(thirdCv, fourthCv);
                assertEquals(fourthCv.getCvNextCv(), thirdCv);
                assertEquals(thirdCv.getCvNextCv(), null);
                assertEquals(secondCv.getCvNextCv(), fourthCv);

                // Still inside the shifting callback. Fcy111 stays ACTIVE, Fcy112 ADVISED, and
                // Fcy114, now ahead of the discharge stop, has a live ADVISED visit again. Fcy113
                // remains ADVISED as the last stop.
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

            }
        });
        assertTrueResponseSuccess(mc);
    }


    // Testing unit DischargedAt Third and moving second cv to last after Inbounding the first visit
    public void testDischargeAtThirdAndMoveSecondToLast() {
        // Discharge at the third stop, then the second visit moves to the end. Both the moved
        // Fcy112 and Fcy114 then lie after the discharge stop.
        Long[] vesselGkeys = new Long[4];
        BaseSetup(vesselGkeys);
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        final Long[] ufv3Gkey = new Long[1];
        String ctr1 = ArgoTestUtil.getUniqueId("POIU", 5);
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1.updateActualIbCv(cv1);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
                ufv3Gkey[0] = ufv3.getUfvGkey();
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());

            }
        });
        assertTrueResponseSuccess(mc);

        // Same plan as the previous test: the Fcy113 visit is discharged off the third carrier
        // visit through the Yrd1131 template.
        mc = executeWiPropagationTran(ptYard3, () -> {
            try {
                WorkInstruction dischWi = planDischarge(getYrd1131(), ufv3Gkey[0], vesselGkeys[2]);
                assertNotNull(dischWi);
            } catch (BizViolation inViolation) {
                failOnException("", inViolation);
            }
        });
        assertTrueResponseSuccess(mc);
        //Asserting the ufvs of the unit after planning discharge
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
            }
        });
        assertTrueResponseSuccess(mc);
        //Shift carrier after discharge on 3rd visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
                doShiftLater(secondCv, fourthCv);
                assertEquals(fourthCv.getCvNextCv(), secondCv);
                assertNull(secondCv.getCvNextCv());
                assertEquals(firstCv.getCvNextCv(), thirdCv);
            }
        });
        assertTrueResponseSuccess(mc);
        // The expected order is Fcy111, Fcy113, Fcy114, Fcy112, with discharge at Fcy113. Fcy111
        // stays ACTIVE and Fcy113 ADVISED, while Fcy114 and the moved Fcy112, both beyond the
        // discharge stop, have no live visit.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv2);
            }
        });
        assertTrueResponseSuccess(mc);


    }

    //Testing unit DischargedAt Third and moving first cv to last after Inbounding the first visit
    public void testDischargeAtThirdAndMoveFirstToLast() {
        // Discharge at the third stop, then the first visit, where the unit is active, moves to
        // the end. Activity is expected to move to the new first leg.
        Long[] vesselGkeys = new Long[4];
        BaseSetup(vesselGkeys);
        String ctr1 = ArgoTestUtil.getUniqueId("QWEU", 5);
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final Long[] ufv3Gkey = new Long[1];
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1.updateActualIbCv(cv1);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
                ufv3Gkey[0] = ufv3.getUfvGkey();
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vesselGkeys[1]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vesselGkeys[2]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vesselGkeys[3]);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = executeWiPropagationTran(ptYard3, () -> {
            // Local that the planning lambda declares.
            Long cvxxGkey = 0L;
            try {
                // Plans the Fcy113 discharge without checking the returned work instruction; only
                // a BizViolation fails this step.
                planDischarge(getYrd1131(), ufv3Gkey[0], vesselGkeys[2]);
            } catch (BizViolation inViolation) {
                failOnException("", inViolation);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);

            }
        });
        assertTrueResponseSuccess(mc);
        //Shift carrier after discharge on 3rd visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
                doShiftLater(firstCv, fourthCv);
            }
        });
        assertTrueResponseSuccess(mc);
        // The unit is reached from the Fcy113 visit gkey. Fcy113 stays ADVISED and Fcy112, now
        // first, becomes ACTIVE, both S20_INBOUND. Fcy114 lies after the discharge stop and Fcy111
        // is last, so neither has a live visit, and findAllOnBoardUfv on the moved first visit
        // returns an empty list.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
                assertEquals(fourthCv.getCvNextCv(), firstCv);
                assertEquals(firstCv.getCvNextCv(), null);
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufv3Gkey[0]);
                assertNotNull(ufv3);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
                UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());
                UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
                assertEquals(0, getFndr().findAllOnBoardUfv(firstCv).size());

                UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);
    }


    /**
     * Three containers go on board the first visit. One is planned off at Fcy112 and one at
     * Fcy113, the third is left unplanned, and the first visit is then moved to the end. The
     * expected on-board count on each carrier visit is then checked.
     */
    public void testDischAt2ndAnd3rdMove1stToLast() {
        String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        String ctr2 = ArgoTestUtil.getUniqueId("BRXU");
        String ctr3 = ArgoTestUtil.getUniqueId("CRXU");
        // These locals shadow the suite fields. Every barge here uses this same visit id
        // unchanged, unlike BaseSetup, which adds random suffixes to three of them.
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        // Base set up
        // Fcy1-Fcy2-Fcy3-Fcy4 visits

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        // One-element holders for the gkeys created inside the yard callback and read by later
        // callbacks and lambdas.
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
                // All four visits are made INBOUND first. Then updateCvNextCv sets each next-visit
                // link directly, cv1 to cv2 to cv3 to cv4, instead of going through the inherited
                // add.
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
        // unitGkey1 onboard yard1111
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // unitGkey2 onboard yard1111
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        // unitGkey3 onboard yard1111
        Serializable u3Detail = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XXY");

        // Planning 2nd unit to discharge at second visit
        mc = executeWiPropagationTran(ptYard2, () -> {
            // ufvGkey2 holds the on-board visit of the second container, ctr2. It is hydrated only
            // to reach the unit, whose live Fcy112 visit is the one actually planned.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            Long gkey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                // The second visit is planned off at Yrd1121. A BizViolation fails with a fixed
                // message, and a null work instruction fails on the next check.
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        // Planning 3rd unit to discharge at third visit
        mc = executeWiPropagationTran(ptYard3, () -> {
            // Despite its name, ufvGkey3 holds the on-board visit of ctr1, so this step plans
            // ctr1's Fcy113 visit off the third carrier visit.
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

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // Moves the first visit behind the fourth after both plans are saved: cv1, cv2,
                // cv3, cv4 becomes cv2, cv3, cv4, cv1.
                doShiftLater(cv1, cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Expected on-board counts: 1 on cv1, 3 on cv2, 2 on cv3, 1 on cv4. The same three
                // units in testDischAt3rdAnd2ndMove1stToLast, where ctr2 is planned at Fcy113
                // before Fcy112, expect 3 on cv3 instead of 2, so the order of discharge plans
                // affects these counts.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(2, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * A single unit is planned off at the second stop, and the fourth visit is then moved earlier,
     * right before the second. This is the only test here that uses doShiftEarlier.
     */
    public void testDischAt2ndMove4thBefore2nd() {
        String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        // Base set up
        // Fcy1-Fcy2-Fcy3-Fcy4 visits

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
        Serializable onBoardUfvGkey = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // One-element holder for the discharge work instruction's gkey, filled inside the lambda.
        final Serializable[] wiGey = new Serializable[1];
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit secondUfv = UnitFacilityVisit.hydrate(onBoardUfvGkey);
            assertNotNull(secondUfv);
            UnitFacilityVisit ufv = secondUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                // Plans the unit's Fcy112 visit off the second carrier visit through the Yrd1121
                // template.
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
            // Read only after the null check, so a missing work instruction fails the test before
            // getWiGkey is reached.
            wiGey[0] = wi.getWiGkey();
        });
        assertTrueResponseSuccess(mc);
        // After planning at the second stop, the assertions expect Fcy111 and Fcy112 to stay live
        // and Fcy113 and Fcy114 to have no live visit.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit onBoardUfv = UnitFacilityVisit.hydrate(onBoardUfvGkey);
                assertNotNull(onBoardUfv);
                UnitFacilityVisit ufv1 = onBoardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = onBoardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                UnitFacilityVisit ufv4 = onBoardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv4);
                UnitFacilityVisit ufv3 = onBoardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
            }
        });
        assertTrueResponseSuccess(mc);

        //Shifting 4th before 2nd
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moves cv4 right before cv2, so cv1, cv2, cv3, cv4 becomes cv1, cv4, cv2, cv3,
                // matching the example in doShiftEarlier's comment.
                doShiftEarlier(cv4, cv2);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The links are checked one by one along the new order cv1, cv4, cv2, cv3, ending
                // with cv3's next being null.
                assertEquals(cv1.getCvNextCv(), cv4);
                assertEquals(cv4.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv3);
                assertNull(cv3.getCvNextCv());
                UnitFacilityVisit onBoardUfv = UnitFacilityVisit.hydrate(onBoardUfvGkey);
                assertNotNull(onBoardUfv);
                // Fcy114, now ahead of the discharge stop, is expected to have a live visit again,
                // while Fcy113 stays without one. The planned Fcy112 visit must show no position
                // conflict, and Fcy111 stays live.
                UnitFacilityVisit ufv4 = onBoardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv4);
                UnitFacilityVisit ufv3 = onBoardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);
                UnitFacilityVisit ufv2 = onBoardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertPositionConflict(ufv2, false);
                UnitFacilityVisit ufv1 = onBoardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv1);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    public void testDischAt3rdAnd2ndMove1stToLast() {
        String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        String ctr2 = ArgoTestUtil.getUniqueId("BRXU");
        String ctr3 = ArgoTestUtil.getUniqueId("CRXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        // Base set up
        // Fcy1-Fcy2-Fcy3-Fcy4 visits

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
        // unitGkey1 onboard yard1111
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // unitGkey2 onboard yard1111
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        // unitGkey3 onboard yard1111
        Serializable u3Detail = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XXY");
        // Planning 2nd unit to discharge at third visit
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            Long gkey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        // Planning 2nd unit to discharge at second visit
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            Long gkey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        // Planning 3rd unit to discharge at third visit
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

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                doShiftLater(cv1, cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
            }
        });
        assertTrueResponseSuccess(mc);
    }


    /**
     * Same three units and plans as testDischAt3rdAnd2ndMove1stToLast, but here the second visit,
     * one of the discharge stops, is moved to the end. The test then checks which planned visit
     * reports a position conflict.
     */
    public void testDischAt3rdAnd2ndMove2ndToLast() {
        String ctr1 = ArgoTestUtil.getUniqueId("MOR1U");
        String ctr2 = ArgoTestUtil.getUniqueId("MOR2U");
        String ctr3 = ArgoTestUtil.getUniqueId("MOR3U");
        String visit1 = ArgoTestUtil.getUniqueId("MOR", 5);
        String vesselId = ArgoTestUtil.getUniqueId("MOR", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
        // unitGkey1 onboard yard1111
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // unitGkey2 onboard yard1111
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        // unitGkey3 onboard yard1111
        Serializable u3Detail = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XXY");
        // Planning 2nd unit to discharge at third visit
        mc = executeWiPropagationTran(ptYard3, () -> {
            // Plans ctr2's Fcy113 visit off the third carrier visit first. The plan at Fcy112
            // follows in the next step, so ctr2 ends up with two discharge plans.
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(ufv);
            UnitFacilityVisit ufv3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);
            Long gkey = ufv3.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        // Planning 2nd unit to discharge at second visit
        mc = executeWiPropagationTran(ptYard2, () -> {
            // The second plan for the same unit, ctr2, this time at Fcy112 off the second carrier
            // visit through Yrd1121.
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            Long gkey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        // Planning 3rd unit to discharge at third visit
        mc = executeWiPropagationTran(ptYard3, () -> {
            // ctr1, held in ufvGkey3, gets one plan, at Fcy113.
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

        //Shifting 2nd to Last
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moving cv2 behind cv4 gives cv1, cv3, cv4, cv2, which puts the Fcy112 discharge
                // stop at the end of the route.
                doShiftLater(cv2, cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // For ctr2, the Fcy113 visit, now the earlier of its two discharge stops, must
                // show no position conflict, and the moved Fcy112 visit must show one. Expected
                // on-board counts: 3 on cv1, 3 on cv3, 2 on cv2, 1 on cv4.
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(loadUfv);
                UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertPositionConflict(ufv, false);
                ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertPositionConflict(ufv, true);
                assertEquals(3, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(3, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(2, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * One unit is planned off at the third stop and then at the first, and the first visit is
     * moved to the end. The two plans are expected to swap which one conflicts.
     */
    public void testDischAt3rdDischAt1stMoveFirstToLast() {
        String ctr2 = ArgoTestUtil.getUniqueId("LOT2U");
        String visit1 = ArgoTestUtil.getUniqueId("LOT", 5);
        String vesselId = ArgoTestUtil.getUniqueId("LOT", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
        // unitGkey2 onboard yard1111
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXU");
        // Planning 2nd unit to discharge at third visit
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            Long gkey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                // The first plan is the downstream one, at Fcy113 off the third carrier visit.
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        // Planning 2nd unit to discharge at first visit
        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(ufv);
            Long gkey = ufv.getUfvGkey();
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moving cv1 behind cv4 gives cv2, cv3, cv4, cv1, so the Fcy111 discharge stop now
                // comes after Fcy113.
                doShiftLater(cv1, cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The Fcy113 plan, now the first discharge stop reached, must show no position
                // conflict, while the Fcy111 plan, now at the end, must show one.
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(loadUfv);
                UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertPositionConflict(ufv, false);
                ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertPositionConflict(ufv, true);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * One unit is planned off at the third stop, and the second visit, which lies before that
     * stop, is then moved to the end.
     */
    public void testDiscAt3rdMove2ndToLast() {
        String ctr1 = ArgoTestUtil.getUniqueId("NOTU");
        String visit1 = ArgoTestUtil.getUniqueId("NOT", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NOT", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
        // unitGkey1 onboard yard1111
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // Planning 1st unit to discharge at third visit
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                // The only discharge plan in this test: the unit's Fcy113 visit off the third
                // carrier visit.
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Shifting carrier visit-2 to last
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moving cv2 behind cv4 gives cv1, cv3, cv4, cv2.
                doShiftLater(cv2, cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        //Asserting cutting the 2nd visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The links are checked in a separate callback from the shift: cv1 now points at
                // cv3, cv4 at cv2, and cv2 is the end of the chain.
                assertEquals(cv1.getCvNextCv(), cv3);
                assertEquals(cv4.getCvNextCv(), cv2);
                assertNull(cv2.getCvNextCv());
            }
        });
        assertTrueResponseSuccess(mc);
        // Asserting unit position
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
            }
        });
        assertTrueResponseSuccess(mc);

    }

    /**
     * One unit is activated on board the first visit, planned off at the second stop, and that
     * second visit is then moved to the end. The on-board count on every leg is then expected to
     * be 1.
     */
    public void testDischAt2ndMove2ndToLast() {
        String ctr1 = ArgoTestUtil.getUniqueId("SOWU");
        String visit1 = ArgoTestUtil.getUniqueId("SOW", 5);
        String vesselId = ArgoTestUtil.getUniqueId("SOW", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
        // onboard second unit at first visit
        Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        //making unit active at 1st visit
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Activates the on-board visit without first calling updateActualIbCv, unlike the
                // BaseSetup tests. A BizViolation fails the test.
                UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey2);
                try {
                    ufv4.makeActive();
                } catch (BizViolation violation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);
        // Planning 2nd unit to discharge at second visit
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                // Plans the unit's Fcy112 visit off the second carrier visit through Yrd1121.
                wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        // Shifting carrier visit-2 to last
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moving cv2 behind cv4 gives cv1, cv3, cv4, cv2, so the discharge stop is now
                // last.
                doShiftLater(cv2, cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        //Asserting unit position at cv2
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(loadUfv);
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Like testDiscAt3rdMove2ndToLast, but with a fifth visit at Fcy115. Moving the second visit
     * behind the fourth must keep cv5 at the end of the chain.
     */
    public void testDischAt3rdMove2ndToLast() {
        String ctr1 = ArgoTestUtil.getUniqueId("ASTU");
        String visit1 = ArgoTestUtil.getUniqueId("AST", 5);
        String vesselId = ArgoTestUtil.getUniqueId("AST", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        // Base set up
        // Fcy1-Fcy2-Fcy3-Fcy4 visits

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
                // The fifth barge, at Fcy115, uses the same visit id and vessel as the other four.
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
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // All five visits are made INBOUND, then updateCvNextCv links them cv1 to cv2 to
                // cv3 to cv4 to cv5.
                cv5.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
                cv4.updateCvNextCv(cv5);
            }
        });
        assertTrueResponseSuccess(mc);
        // unitGkey onboard yard1111
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // Planning 1st unit to discharge at third visit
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
        // cutting 2nd and moving to Last
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moving cv2 behind cv4 turns cv1, cv2, cv3, cv4, cv5 into cv1, cv3, cv4, cv2,
                // cv5. The moved visit is inserted in front of cv5 rather than placed at the end.
                doShiftLater(cv2, cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        //Asserting cutting the 2nd visit
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
                // Checks the whole new chain: cv1 to cv3, cv3 to cv4, cv4 to cv2, cv2 to cv5.
                assertEquals(cv1.getCvNextCv(), cv3);
                assertEquals(cv3.getCvNextCv(), cv4);
                assertEquals(cv4.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv5);
            }
        });
        assertTrueResponseSuccess(mc);

        // Asserting unit position
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            // Expected on-board counts: 1 on cv1 and cv3, before and up to the Fcy113 discharge
            // stop, and 0 on cv4 and cv2, which follow it. cv5 is not counted.
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
            }
        });
        assertTrueResponseSuccess(mc);


    }

    /**
     * One unit gets discharge plans at the third, second and first stops in that order across a
     * five-visit route. The first visit is then moved to the end, and the test checks which
     * arrival positions contain FIX_POS.
     */
    public void testDischAt3rd2nd1stMove1stToLast() {
        String ctr1 = ArgoTestUtil.getUniqueId("SOO");
        String visit1 = ArgoTestUtil.getUniqueId("S", 5);
        String vesselId = ArgoTestUtil.getUniqueId("S", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        // Base set up
        // Fcy1-Fcy2-Fcy3-Fcy4 visits

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
                // Every barge id here is vesselId followed by rand.nextInt(50), a value from 0 to
                // 49. None of the ids equals visit1, which is the id purged above.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), vesselId + rand.nextInt(50), vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), vesselId + rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), vesselId + rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), vesselId + rand.nextInt(50), vesselId);
                vvGkeyFcy5[0] = createBargeVisit(getFcy115(), vesselId + rand.nextInt(50), vesselId);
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
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv5.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
                cv4.updateCvNextCv(cv5);
            }
        });
        assertTrueResponseSuccess(mc);
        // unitGkey on board yard1111
        Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // Planning 1st unit to discharge at third visit
        mc = executeWiPropagationTran(ptYard3, () -> {
            // The first plan, at Fcy113 off the third carrier visit.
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
        // Planning 1st unit to discharge at second visit
        mc = executeWiPropagationTran(ptYard2, () -> {
            // The second plan for the same unit, at Fcy112 off the second carrier visit.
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
        // Planning 1st unit to discharge at first visit
        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv3 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);
            // Checked inside the third planning step but before its planDischarge call, so it
            // shows state left by the two earlier plans: by then the Fcy113 arrival position name
            // must contain FIX_POS.
            assertTrue(ufv3.getUfvArrivePosition().getPosName().contains("FIX_POS"));
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                // The third plan, at Fcy111 off the first carrier visit, through the Yrd1111
                // template.
                wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                UnitFacilityVisit ufv2 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                // Once all three plans exist, the Fcy112 arrival position must also contain
                // FIX_POS. The shift runs in the same callback, right after this check.
                assertTrue(ufv2.getUfvArrivePosition().getPosName().contains("FIX_POS"));
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
                // Moving cv1 behind cv5 gives cv2, cv3, cv4, cv5, cv1, checked below as cv1 having
                // no next and cv5 pointing at cv1.
                doShiftLater(cv1, cv5);
            }
        });
        assertTrueResponseSuccess(mc);
        // Asserting everything after cutting 1st and moving to Last
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
                assertNull(cv1.getCvNextCv());
                assertEquals(cv5.getCvNextCv(), cv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // Asserting unit position
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);
                // Expected on-board counts: 1 on cv1, cv2 and cv3, and 0 on cv4; cv5 is not
                // counted.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

                // After the shift, the moved Fcy111 plan and the Fcy113 plan both keep FIX_POS in
                // their arrival position names, while Fcy112, now the first leg, no longer has
                // FIX_POS and is ACTIVE.
                UnitFacilityVisit ufv1 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv1);
                assertTrue(ufv1.getUfvArrivePosition().getPosName().contains("FIX_POS"));
                UnitFacilityVisit ufv2 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertFalse(ufv2.getUfvArrivePosition().getPosName().contains("FIX_POS"));
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());
                UnitFacilityVisit ufv3 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertTrue(ufv3.getUfvArrivePosition().getPosName().contains("FIX_POS"));

            }
        });
        assertTrueResponseSuccess(mc);
    }

    //Outbound Barge IB is planned
    public void testLoadAt1stDischAt3rdAnd2ndMove1stToLast() {

        // The unit starts in a yard at the first facility with a load planned onto the first
        // barge, rather than being put on board. Discharge is then planned at the third and second
        // stops, and the first visit moves to the end.
        String ctr1 = ArgoTestUtil.getUniqueId("SAS");
        String visit1 = ArgoTestUtil.getUniqueId("SAS", 5);
        String vesselId = ArgoTestUtil.getUniqueId("SAS", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Templates for each facility and several yards are built up front; the steps below use
        // only the complex, Fcy111 and Yrd1131 ones.
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptFcy5 = new PersistenceTemplate(getTestUserContextAtFcy115());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());
        PersistenceTemplate ptYard5 = new PersistenceTemplate(getTestUserContextAtYrd1141());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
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
                // As in BaseSetup, only the Fcy111 barge keeps visit1 unchanged, while the other
                // three add a random 0 to 49 suffix.
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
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
        final Long[] loadUfv = new Long[1];
        // Runs under the Fcy111 context, so ContextHelper's thread facility and complex are those
        // of Fcy111 inside the lambda.
        mc = executeWiPropagationTran(ptFcy1, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                // Creates a yard unit at slot 121B.BS in the active yard, passing the complex's
                // generic truck visit and the first carrier visit as given. The unit's active
                // visit gkey is then used to plan a load onto the first carrier visit.
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS", CarrierVisit.getGenericTruckVisit(
                        ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation ex) {
                failOnException("", ex);
            }
        });
        assertTrueResponseSuccess(mc);
        // Copied into an effectively final local so the later lambdas can capture the load visit's
        // gkey.
        final Long ufvGkey3 = loadUfv[0];
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv1);
            UnitFacilityVisit ufv = loadUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                // Plans the unit's Fcy113 visit off the third carrier visit.
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        // Planning 3rd unit to discharge at second visit
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv1);
            UnitFacilityVisit ufv = loadUfv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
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
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                UnitFacilityVisit ufv3 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                // Before shifting, the Fcy113 arrival position must contain FIX_POS. The shift of
                // cv1 behind cv4, giving cv2, cv3, cv4, cv1, runs in the same callback.
                assertTrue(ufv3.getUfvArrivePosition().getPosName().contains("FIX_POS"));

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                doShiftLater(cv1, cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertNull(cv1.getCvNextCv());
                assertEquals(cv4.getCvNextCv(), cv1);
            }
        });
        assertTrueResponseSuccess(mc);

        // Asserting unit position after shifting
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            // After the shift the Fcy111 visit holding the load stays ACTIVE. Fcy113 and Fcy112
            // both keep FIX_POS in their arrival positions, and Fcy112 is ADVISED.
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(loadUfv);
                UnitFacilityVisit ufv1 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv1);
                assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
                UnitFacilityVisit ufv3 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertTrue(ufv3.getUfvArrivePosition().getPosName().contains("FIX_POS"));

                UnitFacilityVisit ufv2 = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                assertTrue(ufv2.getUfvArrivePosition().getPosName().contains("FIX_POS"));
                assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());

            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Places inSelectedVisit directly after inShiftAfterCv through the inherited shift with AFTER.
     * Shifting cv1 after cv4 in cv1, cv2, cv3, cv4 gives cv2, cv3, cv4, cv1, as the first test
     * checks. Callers run it inside a complex-context callback and read the result in a later one
     * or in the same one.
     */
    public void doShiftLater(CarrierVisit inSelectedVisit, CarrierVisit inShiftAfterCv) {
        this.shift(inSelectedVisit, ShiftOrderEnum.AFTER, inShiftAfterCv);
    }

    /**
     * Places inSelectedVisit directly before inShiftBeforeCv.
     * Shifting cv4 before cv2 in cv1, cv2, cv3, cv4 gives cv1, cv4, cv2, cv3.
     */
    public void doShiftEarlier(CarrierVisit inSelectedVisit, CarrierVisit inShiftBeforeCv) {
        // Same delegation as doShiftLater with the opposite order value; the tests only ever call
        // it from inside a complex-context callback.
        this.shift(inSelectedVisit, ShiftOrderEnum.BEFORE, inShiftBeforeCv);
    }
}
