/*
 * Runs integration tests that chain barge visits for one vessel across several facilities, move
 * one visit to an earlier place in the chain, and then check at which facilities a unit has a live
 * facility visit. setUp sets the MULTI_FACILITY_VESSEL_VISIBILITY setting to PLANS and tearDown
 * writes it back as null, so the tests run under that value. Each test follows the same path:
 * purge the visit id, create the visits and capture their gkeys, chain them with add, create a
 * unit and set its outbound visit, plan a load in some tests, shift, then query
 * getUfvForFacilityLiveOnly per facility. Each step runs in its own PersistenceTemplate
 * transaction whose MessageCollector is checked before the next step, and entities are hydrated
 * from gkeys inside each transaction that uses them rather than carried between transactions.
 */
package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import com.talbero.inventory.business.units.ShiftOrderEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Random;

import junit.framework.TestCase;

import org.testng.annotations.BeforeTest;

/**
* Verifies unit visibility across facilities when carrier visits are shifted, with vessel visibility set to PLANS.
*/
public class CarrierVisibilityInvReconciliationOnTopPlanSaTestSuite extends AbstractCarrierVisibilityBaseTestCase
{
    /**
     * Source of the suffixes appended to visit1 to build the visit ids for the second and later
     * facilities; nextInt(50) yields a value from 0 to 49. It is created anew in setUp.
     */
    Random rand;

    /**
     * Passes the test name straight through to the base test case, which runs the named test
     * method.
     */
    public CarrierVisibilityInvReconciliationOnTopPlanSaTestSuite(String testName)
    {
        super(testName);
    }

    /**
     * Creates rand before the base setup runs, so it is ready before any test body. The visibility
     * setting is then written in a separate transaction.
     */
    @Override
    @BeforeTest
    protected void setUp() throws Exception
    {
        rand = new Random();
        super.setUp();
        // Runs after super.setUp, so the base class setup has finished before the setting is
        // written under the Cpx11 user context in its own transaction.
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback()
        {
            protected void doInTransaction()
            {
                // PLANS is the vessel visibility mode that the class comment names for these
                // tests; every visibility assertion below is made while it is in force.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });
    }

    /**
     * Runs the base teardown first and then clears the visibility setting in a new Cpx11
     * transaction, so the PLANS value set in setUp does not remain after these tests.
     */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback()
        {
            protected void doInTransaction()
            {
                // Writing null removes the PLANS value rather than setting some other mode.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });
    }

 /**
     * This test case verifies that a container onboard a vessel stays visible at both facilities after a shift.
     * cv1 is at facility1. cv2 is associated with facility2 and is added after cv1.
     * On shifting cv2 just before cv1, container should be visible at facility1 and facility2.
     */
     public void testVesselArrivingEarlierOnBoardContainer() {
        // The Cpx11 template runs the purge, the chaining, the shift and the final checks. The
        // yard templates create the visits and update the unit, so each change is made under the
        // user context of the site that owns it.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // A unique container id keeps repeated runs from colliding with units left by earlier
        // runs.
        final String ctr1 = ArgoTestUtil.getUniqueId("KELP");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Clears anything stored under visit1 in a separate transaction before a visit
                // with that id is created below.
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        // Single-element arrays let the anonymous callbacks write the created gkeys back out,
        // because captured locals must be effectively final. Later transactions read index 0 to
        // hydrate the visits.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Both visits share vesselId. The facility2 visit id is visit1 plus a random
                // suffix; for example, if visit1 were ABC and nextInt returned 7, the id would be
                // ABC7.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Chains cv2 after cv1, giving the order cv1, cv2. This test leaves the visit
                // phases as they were created, unlike the load tests, which set INBOUND first.
                add(cv2, ShiftOrderEnum.AFTER, cv1);
            }
        });
        assertTrueResponseSuccess(mc);
        // Puts the container onboard the facility1 visit through the yard1111 session; the two
        // string arguments are passed as given. The returned key identifies the unit facility
        // visit that every later hydrate call starts from.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // Makes cv1 the unit's outbound visit, so before the shift the unit leaves on the
                // visit that comes first in the chain.
                ufv1.updateObCv(cv1);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Moves cv2 ahead of cv1: the order cv1, cv2 becomes cv2, cv1.
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Goes from the facility visit to its unit and asks for the unit's live visit at a
                // given facility. Non-null results at both facility2 and facility1 are the pass
                // condition for the onboard case.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
            }
        });
        assertTrueResponseSuccess(mc);
     }

     /**
     * This test case verifies that a load planned on cv1 is not visible at facility2 after cv2 is shifted before cv1.
     * cv1 is at facility1. cv2 is associated with facility2 and is added after cv1.
     * On shifting cv2 just before cv1, container should be visible at facility1 only.
     */
     public void testVesselArrivingEarlierOnLoadContainer() {
        //Test Data Setup.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // A different container prefix from the onboard test keeps the units of the two tests
        // apart.
        final String ctr1 = ArgoTestUtil.getUniqueId("LOA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Both visits are put into the INBOUND phase before they are chained, in the same
                // transaction as the add.
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
            }
        });
        assertTrueResponseSuccess(mc);
        // Creates an export FCL unit in the facility1 yard, so its first facility visit is at
        // facility1 rather than onboard a vessel.
        final Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // Routes the unit out on cv1. The load plan below targets the same visit gkey.
                ufv1.updateObCv(cv1);
            }
        });
        assertTrueResponseSuccess(mc);
        // Runs the load planning under the yard1 template through the base helper. The live
        // facility1 visit supplies the gkey that planLoad needs, and a non-null work instruction
        // shows that the plan was created on cv1.
        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(ufv);
            WorkInstruction wi = planLoad(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Checks the precondition for the shift: the earlier add made cv2 the next visit
                // after cv1.
                assertEquals(cv1.getCvNextCv(), cv2);
                // After this call the chain is cv2, cv1, so facility2's visit now comes before the
                // visit the load is planned on.
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
            }
        });
        assertTrueResponseSuccess(mc);
        // Checked under the yard2 context. With cv2 ahead of cv1, the load planned on cv1 must
        // have no live visit at facility2, while facility1 keeps its own.
        mc = ptYard2.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
            }
        });
        assertTrueResponseSuccess(mc);
     }

     /**
      * Mirror of the previous test with the roles swapped: the export unit sits in the facility2
      * yard and is routed out and load-planned on cv2. After cv2 moves ahead of cv1 (cv1, cv2
      * becomes cv2, cv1), the unit must have a live visit at facility1, whose visit now follows
      * cv2.
      */
     public void testVesselArrivingEarlierOnLoadContainer2() {
        //Test Data Setup.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        final String ctr1 = ArgoTestUtil.getUniqueId("LOA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        // Here the visits are created under the yard1121 template instead of the yard1111 one; the
        // facilities and ids are built the same way.
        mc = ptYard2.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
            }
        });
        assertTrueResponseSuccess(mc);
        // Created through the yard1121 session, so the unit's first facility visit is at
        // facility2, the facility of cv2.
        final Serializable ufvGkey2 = createUnitInYard(sessionForYard1121(), ctr1, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);
        mc = ptYard2.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey2);
                ufv1.updateObCv(cv2);
            }
        });
        assertTrueResponseSuccess(mc);
        // Plans the load from yard1121 onto vvGkeyFcy2, the same visit that was just set as the
        // unit's outbound visit.
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // The shift and the checks share one transaction, so the new link and the
                // facility1 visit are read in the same transaction that made the change.
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
                // Confirms the reordering: cv2 now points to cv1.
                assertEquals(cv2.getCvNextCv(), cv1);
                // Facility1's visit comes after the load's visit cv2, and this assertion requires
                // a live unit visit there.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
            }
        });
        assertTrueResponseSuccess(mc);
     }



     /**
     * This test case verifies that a container onboard cv1 stays visible at the following facilities after a shift.
     * cv1..cv4 are associated with facility1..facility4 and are chained in that order.
     * On shifting cv2 just before cv1, the order becomes cv2, cv1, cv3, cv4 and
     * the container should be visible at facility1, facility3 and facility4.
     */

     public void testVesselArrivingEarlierOnBoardContainerForMultiFacilities()
     {
        //Test Data Setup.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Builds a four-visit chain to see how a shift affects facilities both ahead of and behind
        // the unit's visit.
        final String ctr1 = ArgoTestUtil.getUniqueId("KELP");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback()
        {
            protected void doInTransaction()
            {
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
                // Facilities 2 to 4 each get visit1 plus a random suffix from 0 to 49, all for the
                // same vessel.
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
                // All four visits go to INBOUND before chaining, in the same transaction as the
                // add calls.
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // Each add anchors on the visit added just before it, building cv1, cv2, cv3, cv4;
                // reordering these calls would anchor on a visit not yet in the chain.
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);
        // The unit is onboard cv1, the first visit in the chain, so before the shift every other
        // facility's visit comes after it.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // Sets cv1 as the outbound visit, matching the visit the unit was put onboard.
                ufv1.updateObCv(cv1);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moves cv2 to the front: cv1, cv2, cv3, cv4 becomes cv2, cv1, cv3, cv4. The three
                // asserts check each link of the new chain.
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
                assertEquals(cv2.getCvNextCv(), cv1);
                assertEquals(cv3.getCvNextCv(), cv4);
                // cv1 must now skip straight to cv3, since cv2 was taken out from between them.
                assertEquals(cv1.getCvNextCv(), cv3);
                // The unit onboard cv1 must be live at facility1, at the facilities that still
                // follow cv1, and at facility2, now ahead of cv1.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
                // Facility2 is checked last; its visit now comes before cv1, and the unit must
                // still be live there.
                ufv = UnitFacilityVisit.hydrate(ufvGkey1).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
    * This test case verifies visibility of a load planned on cv3 at facility3 when cv3 is shifted before cv1.
    * cv1..cv4 are associated with facility1..facility4 and are chained in that order.
    * Before the shift the load is visible at facility4 but not at facility1.
    * After the shift the order becomes cv3, cv1, cv2, cv4 and the load should be visible at facility1, facility2 and facility4.
    */

    public void testVesselArrivingEarlierOnLoadContainerInvolvingMultipleFacilities() {
        //Test Data Setup.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Its own container prefix keeps this unit apart from those of the other tests in the same
        // run.
        final String ctr1 = ArgoTestUtil.getUniqueId("YOA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        // A yard template for facility3 is needed because the unit in this test is created and
        // planned there.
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
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);
        // Created through the yard1131 session, so the unit starts at facility3, whose visit is
        // third in the chain.
        final Serializable ufvGkey3 = createUnitInYard(sessionForYard1131(), ctr1, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);
        mc = ptYard3.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                // Routes the unit out on cv3, the third visit in the chain.
                ufv3.updateObCv(cv3);
            }
        });
        assertTrueResponseSuccess(mc);
        // Plans the load from yard1131 onto vvGkeyFcy3, under the yard3 template.
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = planLoad(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Checks before the shift: facility4's visit follows cv3 and has a live unit
                // visit, while facility1's visit is ahead of cv3 and has none. This sets a
                // baseline, so a non-null result at facility1 later is due to the shift.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv);
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moves the load's own visit to the front: cv1, cv2, cv3, cv4 becomes cv3, cv1,
                // cv2, cv4. The asserts check each link, including that cv2 now points to cv4.
                shift(cv3, ShiftOrderEnum.BEFORE, cv1);
                assertEquals(cv3.getCvNextCv(), cv1);
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // After the shift, facilities 1, 2 and 4 all follow cv3, and the unit must be live
                // at each of them.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey3).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
            }
        });
        assertTrueResponseSuccess(mc);
    }

     /**
    * This test case verifies visibility of a load planned on cv2 at facility2 when cv3 is shifted before cv1.
    * cv1..cv4 are associated with facility1..facility4 and are chained in that order.
    * Before the shift the load is visible at facility4 but not at facility1.
    * After the shift the order becomes cv3, cv1, cv2, cv4 and the load should be visible at facility2 and facility4,
    * but not at facility1 or facility3.
    */

    public void testVesselArrivingEarlierOnLoadContainerInvolvingMultipleFacilitiesScenario2() {
        //Test Data Setup.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Its own container prefix keeps this unit apart from those of the other tests in the same
        // run.
        final String ctr1 = ArgoTestUtil.getUniqueId("YWA");
        final String visit1 = ArgoTestUtil.getUniqueId("KIS", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("BES", 5);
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
                cv1.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv4.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);
        // Created through the yard1121 session, so the unit starts at facility2, whose visit is
        // second in the chain.
        final Serializable ufvGkey2 = createUnitInYard(sessionForYard1121(), ctr1, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);
        // The outbound visit is set to cv2 in a transaction run under the yard1131 template.
        mc = ptYard3.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
                ufv2.updateObCv(cv2);
            }
        });
        assertTrueResponseSuccess(mc);
        // Plans the load from yard1121 onto vvGkeyFcy2, so the load's visit is cv2 rather than the
        // visit that gets moved.
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Checks before the shift: facility4's visit follows cv2 and is live, and
                // facility1's visit is ahead of cv2 and has none.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv);
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Same shift as the previous test, giving cv3, cv1, cv2, cv4. Here the moved visit
                // is not the load's visit, and cv2 keeps cv4 as its next visit.
                shift(cv3, ShiftOrderEnum.BEFORE, cv1);
                assertEquals(cv3.getCvNextCv(), cv1);
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // After the shift, facility1 and facility3 both have visits ahead of cv2 and must
                // stay without a live unit visit. Facility2 holds the unit, and facility4 still
                // follows cv2, so both must remain live.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                ufv = UnitFacilityVisit.hydrate(ufvGkey2).getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv);
            }
        });
        assertTrueResponseSuccess(mc);
    }

}
