/*
 * Tests that purging a unit succeeds while the multi-facility vessel visibility setting holds
 * "PLANS", in setups where four facilities each have their own barge visit. Each test purges any
 * carrier visit with its generated visit id, turns the setting on, creates barge visits with the
 * same visit and vessel ids at getFcy111 through getFcy114, and chains visits two, three and four
 * after the first. It then either puts a unit onboard the first barge and activates it, or creates
 * it in the yard with a load plan; some tests also plan a discharge at the third facility. The
 * unit is then purged under the Cpx11 context, and the setting is cleared to null. Each step runs
 * in its own transaction through a PersistenceTemplate, and its MessageCollector must report
 * success before the next step runs.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

import org.testng.annotations.BeforeTest;

/**
 * The helpers called without a qualifier, such as createBargeVisit, createUnitOnboard,
 * planDischarge, planLoad, add, setSetting and executeWiPropagationTran, are inherited and used as
 * they stand; their behaviour is not shown here.
 */
public class CarrierVisibilityInvDeleteUnitSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    /**
     * Passes the test name unchanged to the base test case.
     */
    public CarrierVisibilityInvDeleteUnitSaTestSuite(String inName) {
        super(inName);
    }

    /**
     * Calls super.setUp first so the base fixtures and user contexts exist, then sets the
     * visibility setting to "PLANS" in one transaction under the Cpx11 context; each test also
     * sets the value itself before creating any visits.
     */
    @BeforeTest
    protected void setUp() throws Exception {
        super.setUp();

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });

    }

    /**
     * Runs the base teardown first, then writes null to the visibility setting in a separate Cpx11
     * transaction, the same reset each test performs as its last step.
     */
    protected void tearDown() throws Exception {
        super.tearDown();

        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });

    }

    /**
     * The unit arrives on the first facility's barge and is made active there, a discharge is
     * planned for it at the third facility from Yrd1131, and the unit is then purged through its
     * first-facility visit.
     */
    public void testDeleteUnitDischargeAtThirdFacility() {

        // Prefixed generated ids keep the container, visit and vessel of this test apart from the
        // other tests; the visit and vessel ids pass a second argument of 5 to getUniqueId.
        final String ctr1 = ArgoTestUtil.getUniqueId("SARA");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        // One template per user context: the complex (Cpx11), yard 1111 and yard 1131; invoke runs
        // the callback in a transaction under that context and returns a MessageCollector.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

        // Removes any carrier visit already carrying visit1 so that the four barge visits created
        // below start from a known state.
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        // Fails the test if the purge transaction reported an error, so later steps never run
        // against a half-cleaned state.
        assertTrueResponseSuccess(mc);

        //SA enables vessel visibility across facilities
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Unlike the other steps, the MessageCollector returned here is not checked.
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });

        // Anonymous callbacks and lambdas can only capture effectively final locals, so the keys
        // created inside a transaction are passed out through final one-element arrays and read by
        // the later transactions.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        //Local yard creates barge visits
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // All four barge visits share visit1 and vesselId and differ only by facility; the
                // yard-1111 context creates all of them in one transaction, and each key lands in
                // the array of its own facility.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Runs with the yard-1111 session rather than inside a template callback; the returned key
        // is a Serializable and later goes to UnitFacilityVisit.hydrate in each transaction that
        // needs the visit.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        //Unit goes out on the first barge; the barge visits of the other facilities follow in sequence
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Entities are hydrated again from their keys because each template call is a
                // separate transaction.
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // Sets barge visit 1 as the outbound carrier of the unit's first visit, then links
                // the visits so the order is cv1, cv2, cv3, cv4; each add puts its first argument
                // AFTER the third.
                ufv1.updateObCv(cv1);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);
        // Yard 1111 records cv1 as the actual inbound carrier and then activates the visit; a
        // BizViolation from makeActive fails the test instead of reaching the message collector.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                //unit arrives on the first barge and becomes active
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1.updateActualIbCv(cv1);

                try {
                    ufv1.makeActive();
                } catch (BizViolation bizViolation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);

        //Third facility creates a move plan

        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);

            //Facility2
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);

            //Facility4
            ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
            assertNotNull(ufv);

            //Facility3
            ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            try {
                // Plans the discharge with yard 1131, the third facility's visit key and barge
                // visit 3; a null instruction fails the assert, and a BizViolation fails with a
                // message.
                WorkInstruction wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
                assertNotNull(wi);
            } catch (BizViolation bizViolation) {
                fail("Error creating discharge plan ");
            }

        });

        assertTrueResponseSuccess(mc);

        //delete
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                // Purges the whole unit reached through its first-facility visit while the
                // discharge instruction planned at the third facility still exists; the collector
                // must still report success.
                UnitManagerPea pea = new UnitManagerPea();
                pea.purgeUnit(ufv1.getUfvUnit());

            }
        });
        assertTrueResponseSuccess(mc);

        //SA resets vessel visibility
        pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });
    }

    /**
     * Same flow as testDeleteUnitDischargeAtThirdFacility, with other id prefixes and with the
     * setting turned on before the carrier visit is purged rather than after.
     */
    public void testUnitDeleteDischargeAt3rdFacility2() {

        final String ctr1 = ArgoTestUtil.getUniqueId("MARA");
        final String visit1 = ArgoTestUtil.getUniqueId("MRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("MAV", 5);

        // Here the setting is written first, so visit1 is purged and the barge visits are created
        // with "PLANS" already in force.
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });

        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

        //SA purges carrier visit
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
        //Local yard creates barge visits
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

        // The unit starts onboard barge visit 1 at yard 1111, exactly as in the first test.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        //Unit goes out on the first barge; the barge visits of the other facilities follow in sequence
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // Same chain as before: the unit leaves on cv1, and cv2, cv3 and cv4 follow in
                // that order.
                ufv1.updateObCv(cv1);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                //unit arrives on the first barge and becomes active
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // The actual inbound carrier must be set before makeActive is called on the visit.
                ufv1.updateActualIbCv(cv1);

                try {
                    ufv1.makeActive();
                } catch (BizViolation bizViolation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);

        //Third facility creates a move plan

        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);

            //Facility2
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);

            //Facility4
            ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
            assertNotNull(ufv);

            //Facility3
            ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            try {
                // The discharge target is the third facility's barge visit, not the one the unit
                // came in on.
                WorkInstruction wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
                assertNotNull(wi);
            } catch (BizViolation bizViolation) {
                fail("Error creating discharge plan ");
            }

        });

        assertTrueResponseSuccess(mc);

        //delete
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                UnitManagerPea pea = new UnitManagerPea();
                // Purges through the first-facility visit, as in the first test.
                pea.purgeUnit(ufv1.getUfvUnit());

            }
        });
        assertTrueResponseSuccess(mc);


        //SA resets vessel visibility
        pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });

    }


    /**
     * Same setup as the first test, but the delete step reaches the unit through its live visit at
     * the third facility, where the discharge was planned.
     */
    public void testUnitDeleteDischargeAt3rdFacility() {

        final String ctr1 = ArgoTestUtil.getUniqueId("PARA");
        // Uses the same visit and vessel prefixes as the first test; the purge below clears any
        // visit left under a matching id.
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

        //SA purges carrier visit
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        //SA enables vessel visibility across facilities
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        //Local yard creates barge visits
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

        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        //Unit goes out on the first barge; the barge visits of the other facilities follow in sequence
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // The unit's outbound carrier is set inside the same transaction that orders the
                // four visits.
                ufv1.updateObCv(cv1);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }

        });
        assertTrueResponseSuccess(mc);

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {

                //unit arrives on the first barge and becomes active
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // Arrival on cv1 and activation happen under yard 1111, the yard where the unit
                // was created.
                ufv1.updateActualIbCv(cv1);

                try {
                    ufv1.makeActive();
                } catch (BizViolation bizViolation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);


        //Third facility creates a move plan
        mc = executeWiPropagationTran(ptYard3, () -> {

            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);

            //Facility2
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);

            //Facility4
            ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
            assertNotNull(ufv);

            //Facility3
            ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            try {
                // A BizViolation here fails the test with a message rather than surfacing in the
                // collector.
                WorkInstruction wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
                assertNotNull(wi);
            } catch (BizViolation bizViolation) {
                fail("Error creating discharge plan ");
            }

        });

        assertTrueResponseSuccess(mc);

        //delete
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                // Unlike the first two tests, the unit to purge is taken from the third facility's
                // live visit, so this visit must exist at delete time or the assert fails.
                UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);

                UnitManagerPea pea = new UnitManagerPea();
                // Purges the unit that owns the third-facility visit, the visit the discharge plan
                // was made against.
                pea.purgeUnit(ufv.getUfvUnit());

            }
        });
        assertTrueResponseSuccess(mc);

        //SA resets vessel visibility
        pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Resets the setting to null after the delete has been checked.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });

    }

    /**
     * Load scenario: no unit is put onboard; a unit is created in the active yard of facility 111
     * with a load plan onto barge visit 1, and then purged through its live visit at the third
     * facility.
     */
    public void testUnitDeleteLoadAtFirstFacility1() {

        final String ctr1 = ArgoTestUtil.getUniqueId("SARA");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Adds a template for the facility-111 context; the load plan below runs under it rather
        // than under yard 1111.
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        new PersistenceTemplate(getTestUserContextAtYrd1131());

        //SA purges carrier visit
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        //SA enables vessel visibility across facilities
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        //Local yard creates barge visits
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


        //Barge visits of the other facilities follow the first one in sequence
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Only the visit order is set here; there is no updateObCv because the unit does
                // not exist yet and gets its barge visit when it is created below.
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // Carries the key of the yard unit's active visit out of the lambda; it stays null if
        // createYardUnit throws, in which case fail is called.
        final Long[] loadUfv = new Long[1];
        mc = executeWiPropagationTran(ptFcy1, () -> {
            // Facility and complex are read from ContextHelper inside this transaction, so they
            // follow the ptFcy1 context.
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);

            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                // Creates the unit at slot "121B.BS" in the thread facility's active yard, passing
                // the complex's generic truck visit and barge visit 1 as its two carrier visits.
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                // The active visit's key is both handed to planLoad and kept for the delete step.
                loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                // Plans the load onto barge visit 1 in the same active yard; a BizViolation from
                // here or from createYardUnit fails the test.
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation violation) {
                fail("Error creating load plan ");
            }
        });
        assertTrueResponseSuccess(mc);


        //delete
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Hydrates the facility-111 yard visit created above from the stored key.
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);

                //Facility3
                UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);

                UnitManagerPea pea = new UnitManagerPea();
                // Purges the unit through that third-facility visit while the load plan at the
                // first facility still exists.
                pea.purgeUnit(ufv.getUfvUnit());

            }
        });
        assertTrueResponseSuccess(mc);

        //SA resets vessel visibility
        pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });

    }

    /**
     * Same load scenario as testUnitDeleteLoadAtFirstFacility1, except that the unit is purged
     * through its first-facility yard visit.
     */
    public void testUnitDeleteLoadAtFirstFacility2() {

        final String ctr1 = ArgoTestUtil.getUniqueId("SARA");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        new PersistenceTemplate(getTestUserContextAtYrd1131());

        //SA purges carrier visit
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        //SA enables vessel visibility across facilities
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        //Local yard creates barge visits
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


        //Barge visits of the other facilities follow the first one in sequence
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // As in the other load test, the visits are ordered before any unit exists.
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] loadUfv = new Long[1];
        // Creates the yard unit and plans its load under the facility-111 context in one
        // transaction.
        mc = executeWiPropagationTran(ptFcy1, () -> {

            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfv().getUfvGkey();
                // The load plan targets the barge visit the unit was created with.
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation violation) {
                fail("Error creating load plan ");
            }
        });
        assertTrueResponseSuccess(mc);


        //delete
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {

                // Hydrates the yard visit straight from the stored key; no third-facility lookup
                // is made in this variant.
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);

                UnitManagerPea pea = new UnitManagerPea();
                // Purges through the facility-111 visit that owns the load plan.
                pea.purgeUnit(ufv1.getUfvUnit());

            }
        });
        assertTrueResponseSuccess(mc);

        //SA resets vessel visibility
        pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });

    }

    /**
     * Baseline case: the unit comes in on the first barge and is activated, but no discharge or
     * load plan is made before it is purged through its first-facility visit.
     */
    public void testDeleteUnit() {

        final String ctr1 = ArgoTestUtil.getUniqueId("SARA");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        new PersistenceTemplate(getTestUserContextAtYrd1131());

        //SA purges carrier visit
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);


        //SA enables vessel visibility across facilities
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        //Local yard creates barge visits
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

        // Same onboard creation as the discharge tests, so the only difference is the missing move
        // plan.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        //Unit goes out on the first barge; the barge visits of the other facilities follow in sequence
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // The chain is still built, so the unit is set up under the same four-facility
                // sequence as in the discharge tests.
                ufv1.updateObCv(cv1);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                //unit arrives on the first barge and becomes active
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                // Arrival on cv1 followed by activation; a BizViolation from makeActive fails the
                // test.
                ufv1.updateActualIbCv(cv1);

                try {
                    ufv1.makeActive();
                } catch (BizViolation bizViolation) {
                    fail();
                }
            }
        });
        assertTrueResponseSuccess(mc);

        //delete
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                UnitManagerPea pea = new UnitManagerPea();
                // Purging the unit with no work instruction present must also report success.
                pea.purgeUnit(ufv1.getUfvUnit());

            }
        });
        assertTrueResponseSuccess(mc);

        //SA resets vessel visibility
        pt = new PersistenceTemplate(getTestUserContextAtCpx11());
        // The last step of every test writes null to the visibility setting.
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });
    }
}
