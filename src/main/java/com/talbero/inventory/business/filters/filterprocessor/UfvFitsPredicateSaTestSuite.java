/*
 * Checks that saved predicates, each built from a field, a verb and a value, decide in memory
 * which unit facility visits satisfy them. Each test builds one or more SavedPredicate objects
 * from value holders, takes their executable predicate and calls isSatisfiedBy on each visit, then
 * asserts the expected true or false for every visit. Visits come either from fixtures created by
 * FilterTestUtils and hydrated by gkey, or from EasyMock mocks that stub getFieldValue for five
 * fields. Every test body runs inside invokeRunnable on the yard session, with throwIfError called
 * on the result. Fixtures are created before that call and hydrated inside it.
 */
package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.filters.filterutils.FilterTestUtils;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;

/**
 * These tests are done by using many UFV instances against a predicate.

 * These tests are all done at strict sa level (not across ORM)
 */

public class UfvFitsPredicateSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Constructor.
     *
     * @param inTestName name of the test
     */
    public UfvFitsPredicateSaTestSuite(@NotNull String inTestName) {
        // Hands the test name straight to the base class; no other state is set here.
        super(inTestName);
    }


    //------------------------------------------------------------------------
    //  Overriding TestCase methods


    /**
     * Set up the test enviroment.
     *
     * @throws Exception thrown if anything fails in the base setup
     */
    @Override
    protected void setUp() throws Exception {
        // Base setup must run first, since every test relies on sessionForYard1111, which is
        // inherited rather than defined here.
        super.setUp();

        // Raises this class's logger to DEBUG for every test; LOGGER is a static field, so it is
        // already initialized when setUp runs even though it is declared at the end of the class.
        LOGGER.setLevel(Level.DEBUG);
    }


    /**
     * Runs three equipment type patterns against the first four fixture visits, giving a 3 by 4
     * grid of twelve checks. The expected grid is: 4%0 matches visits 1 and 2, 4_0_ matches visits
     * 1 and 3, and 4__R matches only visit 3, so visit 4 matches none. Any change to the fixtures
     * built by FilterTestUtils changes this grid.
     */
    public void testPredicateEquipType1() {


        // Fixtures are created through the session before the runnable, and only their gkeys cross
        // into the lambda; the array is read at indexes 0 to 3, so it must hold at least four
        // entries.
        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        // Building the predicates, loading the visits and evaluating them all happen inside this
        // one runnable; the lambda captures only the effectively final gkey array.
        sessionForYard1111().invokeRunnable(() -> {
            // The variable is reassigned to a fresh holder for each pattern, and each
            // SavedPredicate is built from the holder current at that moment, so the three
            // predicates are built from three separate holders.
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                    PredicateVerbEnum.MATCHES, "4%0", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateEqTp1 = new SavedPredicate(entryPredicate);

            entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                    PredicateVerbEnum.MATCHES, "4_0_", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateEqTp2 = new SavedPredicate(entryPredicate);

            entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                    PredicateVerbEnum.MATCHES, "4__R", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateEqTp3 = new SavedPredicate(entryPredicate);

            // Loads each visit by its gkey inside the session; the fixture at index i becomes
            // visit i+1 in the variable names.
            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            final UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[1]);
            final UnitFacilityVisit aUfv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);
            final UnitFacilityVisit aUfv4 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

            // Checked before use so that a predicate that failed to build fails here with a clear
            // assertion instead of a NullPointerException in the calls below.
            assertNotNull(predicateEqTp1.getExecutablePredicate());
            assertNotNull(predicateEqTp2.getExecutablePredicate());
            assertNotNull(predicateEqTp3.getExecutablePredicate());

            // All twelve outcomes are computed before any assertion, so every isSatisfiedBy call
            // runs even when an earlier expectation would fail.
            final boolean matches11 = predicateEqTp1.getExecutablePredicate().isSatisfiedBy(aUfv1);
            final boolean matches12 = predicateEqTp1.getExecutablePredicate().isSatisfiedBy(aUfv2);
            final boolean matches13 = predicateEqTp1.getExecutablePredicate().isSatisfiedBy(aUfv3);
            final boolean matches14 = predicateEqTp1.getExecutablePredicate().isSatisfiedBy(aUfv4);
            final boolean matches21 = predicateEqTp2.getExecutablePredicate().isSatisfiedBy(aUfv1);
            final boolean matches22 = predicateEqTp2.getExecutablePredicate().isSatisfiedBy(aUfv2);
            final boolean matches23 = predicateEqTp2.getExecutablePredicate().isSatisfiedBy(aUfv3);
            final boolean matches24 = predicateEqTp2.getExecutablePredicate().isSatisfiedBy(aUfv4);
            final boolean matches31 = predicateEqTp3.getExecutablePredicate().isSatisfiedBy(aUfv1);
            final boolean matches32 = predicateEqTp3.getExecutablePredicate().isSatisfiedBy(aUfv2);
            final boolean matches33 = predicateEqTp3.getExecutablePredicate().isSatisfiedBy(aUfv3);
            final boolean matches34 = predicateEqTp3.getExecutablePredicate().isSatisfiedBy(aUfv4);


            // Row for 4%0: visits 1 and 2 pass, visits 3 and 4 fail.
            assertTrue(matches11);
            assertTrue(matches12);
            assertFalse(matches13);
            assertFalse(matches14);
            // Row for 4_0_: visits 1 and 3 pass, visits 2 and 4 fail.
            assertTrue(matches21);
            assertFalse(matches22);
            assertTrue(matches23);
            assertFalse(matches24);
            // Row for 4__R: only visit 3 passes.
            assertFalse(matches31);
            assertFalse(matches32);
            assertTrue(matches33);
            assertFalse(matches34);
        }).throwIfError();
    }

    /**
     * Uses mocks only, so no fixtures are created, and the five mocks differ only in their
     * equipment type id. These patterns use ? and bracket sets, and the sixth holder argument is
     * true here, where testPredicateEquipType1 passes false.
     */
    public void testPredicateEquipType2() {

        sessionForYard1111().invokeRunnable(() -> {
            // The assertions expect this pattern to reject 4D62 and 4DP2, whose third character is
            // 6 or P, and to accept 4D22, whose third character is 2.
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                    PredicateVerbEnum.MATCHES, "??[6,P]?", null, 1, true, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateEqTp1 = new SavedPredicate(entryPredicate);

            // Checked only against 4M62, whose second character M lies in the range L to P; the
            // expected result is false.
            entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                    PredicateVerbEnum.MATCHES, "?[L-P]%", null, 1, true, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateEqTp2 = new SavedPredicate(entryPredicate);

            // Checked only against 4P62, whose second character P lies outside the range C to F;
            // the expected result is true.
            entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                    PredicateVerbEnum.MATCHES, "?[C-F]%", null, 1, true, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateEqTp3 = new SavedPredicate(entryPredicate);

            // Booking, destination and flex arguments are the same for all five mocks, so the type
            // id is the only value that can change an outcome.
            UnitFacilityVisit mockUfv1 = createMockUfvWithSpecFields("ABCDE211", "LAS", "4D62", "");
            UnitFacilityVisit mockUfv2 = createMockUfvWithSpecFields("ABCDE211", "LAS", "4DP2", "");
            UnitFacilityVisit mockUfv3 = createMockUfvWithSpecFields("ABCDE211", "LAS", "4D22", "");
            UnitFacilityVisit mockUfv4 = createMockUfvWithSpecFields("ABCDE211", "LAS", "4M62", "");
            UnitFacilityVisit mockUfv5 = createMockUfvWithSpecFields("ABCDE211", "LAS", "4P62", "");

            assertNotNull(predicateEqTp1.getExecutablePredicate());
            assertNotNull(predicateEqTp2.getExecutablePredicate());
            assertNotNull(predicateEqTp3.getExecutablePredicate());


            // Predicate 1 is evaluated on mocks 1 to 3. Predicates 2 and 3 are each tried against
            // a single mock, so unlike the first test this is not a full grid.
            final boolean matches11 = predicateEqTp1.getExecutablePredicate().isSatisfiedBy(mockUfv1);
            final boolean matches12 = predicateEqTp1.getExecutablePredicate().isSatisfiedBy(mockUfv2);
            final boolean matches13 = predicateEqTp1.getExecutablePredicate().isSatisfiedBy(mockUfv3);
            final boolean matches4 = predicateEqTp2.getExecutablePredicate().isSatisfiedBy(mockUfv4);
            final boolean matches5 = predicateEqTp3.getExecutablePredicate().isSatisfiedBy(mockUfv5);

            assertFalse(matches11);
            assertFalse(matches12);
            assertTrue(matches13);
            assertFalse(matches4);
            assertTrue(matches5);
        }).throwIfError();
    }

    /**
     * The archetype pattern 4% is expected to accept fixture visits 1 to 3 and reject visit 4.
     */
    public void testPredicateArcheType() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_EQTYP_ARCHETYPE_ID,
                    PredicateVerbEnum.MATCHES, "4%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateArchetp = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            final UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[1]);
            final UnitFacilityVisit aUfv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);
            final UnitFacilityVisit aUfv4 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

            assertNotNull(predicateArchetp.getExecutablePredicate());

            // Each visit is evaluated once against the single predicate, and the results are
            // asserted in fixture order below.
            final boolean matches1 = predicateArchetp.getExecutablePredicate().isSatisfiedBy(aUfv1);
            final boolean matches2 = predicateArchetp.getExecutablePredicate().isSatisfiedBy(aUfv2);
            final boolean matches3 = predicateArchetp.getExecutablePredicate().isSatisfiedBy(aUfv3);
            final boolean matches4 = predicateArchetp.getExecutablePredicate().isSatisfiedBy(aUfv4);

            assertTrue(matches1);
            assertTrue(matches2);
            assertTrue(matches3);
            assertFalse(matches4);
        }).throwIfError();
    }


    /**
     * Only visit 1 is asserted; its inbound actual id is expected to start with GEN.
     */
    public void testPredicateIbCarrier() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_ACTUAL_IB_ID,
                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateIB = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            final UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[1]);
            final UnitFacilityVisit aUfv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);
            final UnitFacilityVisit aUfv4 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

            assertNotNull(predicateIB.getExecutablePredicate());

            final boolean matches = predicateIB.getExecutablePredicate().isSatisfiedBy(aUfv1);
            assertTrue(matches);
        }).throwIfError();
    }

    /**
     * Uses the same GEN% pattern as the inbound carrier test, but on the carrier service id. Visit
     * 1 is expected not to match here, so the two fields cannot hold the same string on that
     * fixture.
     */
    public void testPredicateService() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_UNIT_CARRIER_SERVICE_ID,
                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateSrvc = new SavedPredicate(entryPredicate);

            assertNotNull(predicateSrvc.getExecutablePredicate());
            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);

            final boolean matches = predicateSrvc.getExecutablePredicate().isSatisfiedBy(aUfv1);

            assertFalse(matches);

        }).throwIfError();
    }


    /**
     * Inbound service id checked with GEN%; visit 1 is expected to fail.
     */
    public void testPredicateIbSrvc() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_IB_CVD_SERVICE_ID,
                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateIbSrvc = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);

            assertNotNull(predicateIbSrvc.getExecutablePredicate());

            final boolean matches = predicateIbSrvc.getExecutablePredicate().isSatisfiedBy(aUfv1);


            assertFalse(matches);
        }).throwIfError();
    }


    /**
     * Routing POD1 id checked with GEN%; visit 1 is expected not to match.
     */
    public void testPredicateDprt() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_RTG_POD1_ID,
                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicatePOD = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);

            assertNotNull(predicatePOD.getExecutablePredicate());

            final boolean matches = predicatePOD.getExecutablePredicate().isSatisfiedBy(aUfv1);
            assertFalse(matches);
        }).throwIfError();
    }


    /**
     * Line operator id checked with GEN%; only visit 1 is asserted, and it is expected not to
     * match.
     */
    public void testPredicateLineOp() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_LINE_OPERATOR_ID,
                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateLOP = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            final UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[1]);
            final UnitFacilityVisit aUfv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);
            final UnitFacilityVisit aUfv4 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

            UnitFacilityVisit mockUfv9 = createMockUfvWithSpecFields("ABCDE111", "LAX", "", "");

            assertNotNull(predicateLOP.getExecutablePredicate());

            final boolean matches91 = predicateLOP.getExecutablePredicate().isSatisfiedBy(aUfv1);

            assertFalse(matches91);
        }).throwIfError();
    }

    /**
     * Routing trucking company checked with GEN%; visit 1 is expected not to match.
     */
    public void testPredicateTrkc() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_RTG_TRUCKING_COMPANY,
                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateTrkc = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);

            assertNotNull(predicateTrkc.getExecutablePredicate());

            final boolean matches101 = predicateTrkc.getExecutablePredicate().isSatisfiedBy(aUfv1);
            assertFalse(matches101);
        }).throwIfError();
    }

    /**
     * The primary equipment id pattern TSTU0_% expects visits 1, 2 and 4 to match and visit 3 not
     * to. The field constant comes from InventoryField rather than UnitField.
     */
    public void testPredicateEqid() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(InventoryField.UFV_PRIMARY_EQ_ID, PredicateVerbEnum.MATCHES,
                    "TSTU0_%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateEqId = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            final UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[1]);
            final UnitFacilityVisit aUfv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);
            final UnitFacilityVisit aUfv4 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

            assertNotNull(predicateEqId.getExecutablePredicate());

            final boolean matches1 = predicateEqId.getExecutablePredicate().isSatisfiedBy(aUfv1);
            final boolean matches2 = predicateEqId.getExecutablePredicate().isSatisfiedBy(aUfv2);
            final boolean matches3 = predicateEqId.getExecutablePredicate().isSatisfiedBy(aUfv3);
            final boolean matches4 = predicateEqId.getExecutablePredicate().isSatisfiedBy(aUfv4);



            assertTrue(matches1);
            assertTrue(matches2);
            assertFalse(matches3);
            assertTrue(matches4);
        }).throwIfError();
    }

    /**
     * Booking number check against four mocks that share an empty type id and flex value and
     * differ in booking and destination.
     */
    public void testPredicateBooking() {

        sessionForYard1111().invokeRunnable(() -> {
            // Worked trace of ABCDE1?1 against the mocks below. ABCDE111 and ABCDE121 pass because
            // the seventh character is free and the eighth is 1. ABCDE112 fails on its last
            // character, 2. ABCDE211 fails because its sixth character is 2, not 1.
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(InventoryField.UFV_DEPART_ORDER_NBR,
                    PredicateVerbEnum.MATCHES, "ABCDE1?1", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateBkng = new SavedPredicate(entryPredicate);

            UnitFacilityVisit mockUfv1 = createMockUfvWithSpecFields("ABCDE111", "LAX", "", "");
            UnitFacilityVisit mockUfv2 = createMockUfvWithSpecFields("ABCDE112", "LON", "", "");
            UnitFacilityVisit mockUfv3 = createMockUfvWithSpecFields("ABCDE121", "SAN", "", "");
            UnitFacilityVisit mockUfv4 = createMockUfvWithSpecFields("ABCDE211", "LAS", "", "");

            assertNotNull(predicateBkng.getExecutablePredicate());

            final boolean matches1 = predicateBkng.getExecutablePredicate().isSatisfiedBy(mockUfv1);
            final boolean matches2 = predicateBkng.getExecutablePredicate().isSatisfiedBy(mockUfv2);
            final boolean matches3 = predicateBkng.getExecutablePredicate().isSatisfiedBy(mockUfv3);
            final boolean matches4 = predicateBkng.getExecutablePredicate().isSatisfiedBy(mockUfv4);

            assertTrue(matches1);
            assertFalse(matches2);
            assertTrue(matches3);
            assertFalse(matches4);
        }).throwIfError();
    }


    /**
     * Destination pattern L?_ against three-letter codes: LAX, LON and LAS start with L and pass,
     * while SAN fails on its first letter.
     */
    public void testPredicateDest() {

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate13 = SavedPredicate.createPredicateValueHolder(UnitField.UFV_DEST,
                    PredicateVerbEnum.MATCHES, "L?_", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicate13 = new SavedPredicate(entryPredicate13);


            UnitFacilityVisit mockUfv1 = createMockUfvWithSpecFields("ABCDE111", "LAX", "", "");
            UnitFacilityVisit mockUfv2 = createMockUfvWithSpecFields("ABCDE112", "LON", "", "");
            UnitFacilityVisit mockUfv3 = createMockUfvWithSpecFields("ABCDE121", "SAN", "", "");
            UnitFacilityVisit mockUfv4 = createMockUfvWithSpecFields("ABCDE211", "LAS", "", "");

            assertNotNull(predicate13.getExecutablePredicate());

            final boolean matches131 = predicate13.getExecutablePredicate().isSatisfiedBy(mockUfv1);
            final boolean matches132 = predicate13.getExecutablePredicate().isSatisfiedBy(mockUfv2);
            final boolean matches133 = predicate13.getExecutablePredicate().isSatisfiedBy(mockUfv3);
            final boolean matches134 = predicate13.getExecutablePredicate().isSatisfiedBy(mockUfv4);


            assertTrue(matches131);
            assertTrue(matches132);
            assertFalse(matches133);
            assertTrue(matches134);
        }).throwIfError();
    }


    /**
     * The helper stubs the shipper id as SHOR for every mock, so the pattern _H_R is tested only
     * against SHOR and is expected to fail. The arguments passed to the helper here do not affect
     * this outcome.
     */
    public void testPredicateShpr() {

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_GDS_SHIPPER_ID,
                    PredicateVerbEnum.MATCHES, "_H_R", null, 1, true, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateShpr = new SavedPredicate(entryPredicate);

            UnitFacilityVisit mockUfv = createMockUfvWithSpecFields("ABCDE211", "LAS", "", "");
            assertNotNull(predicateShpr.getExecutablePredicate());
            final boolean matches144 = predicateShpr.getExecutablePredicate().isSatisfiedBy(mockUfv);
            assertFalse(matches144);
        }).throwIfError();
    }


    /**
     * Length EQ NOM40: the fixture at index 0 is expected to match and the one at index 3 is not.
     * The enum constant itself is the comparison value, not a string pattern.
     */
    public void testPredicateLength() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_EQTYPE_LENGTH,
                    PredicateVerbEnum.EQ, EquipNominalLengthEnum.NOM40, null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateLngt = new SavedPredicate(entryPredicate);

            // aUfv2 is the fixture at index 3, not index 1.
            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            final UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

            assertNotNull(predicateLngt.getExecutablePredicate());

            final boolean matches1 = predicateLngt.getExecutablePredicate().isSatisfiedBy(aUfv1);
            final boolean matches2 = predicateLngt.getExecutablePredicate().isSatisfiedBy(aUfv2);

            assertTrue(matches1);
            assertFalse(matches2);
        }).throwIfError();
    }


    /**
     * Height EQ NOM86 expects the reverse of the length test: index 0 does not match and index 3
     * does.
     */
    public void testPredicateHght() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT,
                    PredicateVerbEnum.EQ, EquipNominalHeightEnum.NOM86, null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateHght = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            final UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

            assertNotNull(predicateHght.getExecutablePredicate());

            final boolean matches1 = predicateHght.getExecutablePredicate().isSatisfiedBy(aUfv1);
            final boolean matches2 = predicateHght.getExecutablePredicate().isSatisfiedBy(aUfv2);

            assertFalse(matches1);
            assertTrue(matches2);
        }).throwIfError();
    }


    /**
     * Category EQ EXPORT, expected to be true for the fixture at index 0.
     */
    public void testPredicateCategory() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_CATEGORY,
                    PredicateVerbEnum.EQ, UnitCategoryEnum.EXPORT, null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateCtgy = new SavedPredicate(entryPredicate);


            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);

            assertNotNull(predicateCtgy.getExecutablePredicate());

            final boolean matches = predicateCtgy.getExecutablePredicate().isSatisfiedBy(aUfv1);

            assertTrue(matches);
        }).throwIfError();
    }

    /**
     * Freight kind EQ FCL, expected to be true for the fixture at index 0.
     */
    public void testPredicateStat() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_FREIGHT_KIND,
                    PredicateVerbEnum.EQ, FreightKindEnum.FCL, null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateStat = new SavedPredicate(entryPredicate);


            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);


            assertNotNull(predicateStat.getExecutablePredicate());

            final boolean matches = predicateStat.getExecutablePredicate().isSatisfiedBy(aUfv1);

            assertTrue(matches);
        }).throwIfError();
    }


    /**
     * The fixture's max temperature limit is set in memory to 15.0 before the check, so the result
     * depends on that assignment and not on whatever value FilterTestUtils stored.
     */
    public void testPredicateUpperTempRange() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            // 15.0D autoboxes to a Double both here and in the setFieldValue call below, so both
            // sides of the EQ carry the same type.
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C,
                    PredicateVerbEnum.EQ, 15.0D, null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateTURG = new SavedPredicate(entryPredicate);


            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);

            aUfv1.setFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C, 15.0D);

            assertNotNull(predicateTURG.getExecutablePredicate());

            final boolean matches = predicateTURG.getExecutablePredicate().isSatisfiedBy(aUfv1);

            assertTrue(matches);

            // Clears the field set above once the assertion has passed.
            aUfv1.setFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C, null);
        }).throwIfError();
    }


    /**
     * Inbound carrier mode EQ TRUCK, expected to be true for the fixture at index 0.
     */
    public void testPredicateIbCarrierMode() {


        final Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_ACTUAL_IB_CARRIER_MODE,
                    PredicateVerbEnum.EQ, LocTypeEnum.TRUCK, null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateACRR = new SavedPredicate(entryPredicate);

            final UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
            aUfv1.setFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C, 15.0D);

            assertNotNull(predicateACRR.getExecutablePredicate());

            final boolean matches = predicateACRR.getExecutablePredicate().isSatisfiedBy(aUfv1);

            assertTrue(matches);

            aUfv1.setFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C, null);
        }).throwIfError();
    }


    /**
     * F%EX_ is tried on three mocks, and all are expected to fail. F1234EX leaves no character
     * after EX for the trailing _. P1234EX1 starts with P. F1234EX11 has two characters after EX
     * where _ allows one.
     */
    public void testPredicateUSR() {

        sessionForYard1111().invokeRunnable(() -> {
            ValueHolder entryPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_FLEX05, PredicateVerbEnum.MATCHES,
                    "F%EX_", null, 1, false, PredicateParmEnum.NO_PARM, null, null);

            SavedPredicate predicateUSR = new SavedPredicate(entryPredicate);

            // Only the flex argument matters here; the other three are empty strings.
            UnitFacilityVisit mockUfv1 = createMockUfvWithSpecFields("", "", "", "F1234EX");

            assertNotNull(predicateUSR.getExecutablePredicate());

            final boolean matches1 = predicateUSR.getExecutablePredicate().isSatisfiedBy(mockUfv1);

            assertFalse(matches1);

            UnitFacilityVisit mockUfv2 = createMockUfvWithSpecFields("", "", "", "P1234EX1");

            final boolean matches2 = predicateUSR.getExecutablePredicate().isSatisfiedBy(mockUfv2);

            assertFalse(matches2);

            UnitFacilityVisit mockUfv3 = createMockUfvWithSpecFields("", "", "", "F1234EX11");

            final boolean matches3 = predicateUSR.getExecutablePredicate().isSatisfiedBy(mockUfv3);

            assertFalse(matches3);
        }).throwIfError();
    }



    /**
     * Builds an EasyMock mock whose getFieldValue returns the given values for the booking,
     * destination, equipment type and flex 05 fields, and SHOR for the shipper id. andStubReturn
     * lets each stub be called any number of times, so a predicate may read a field repeatedly. A
     * call for any other field or method fails, because createMock gives a default mock that
     * rejects unexpected calls. Only the booking argument is marked NotNull; callers pass empty
     * strings for values they do not care about.
     */
    private static UnitFacilityVisit createMockUfvWithSpecFields(@NotNull final String inBookingNbr, String inUfvDest,
                                                                 String inEquipType, String inUSRfield) {

        UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);

        EasyMock.expect(mockUfv.getFieldValue(InventoryField.UFV_DEPART_ORDER_NBR)).andStubReturn(inBookingNbr);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_DEST)).andStubReturn(inUfvDest);
        // The shipper value is fixed for every mock, and testPredicateShpr relies on it.
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_GDS_SHIPPER_ID)).andStubReturn("SHOR");

        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andStubReturn(inEquipType);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_FLEX05)).andStubReturn(inUSRfield);
        // Switches the mock from recording to replay; without this, getFieldValue calls would
        // record further expectations instead of returning the stubbed values.
        EasyMock.replay(mockUfv);
        return mockUfv;
    }

    /**
     * Static logger for this class; setUp raises its level to DEBUG before each test.
     */
    private static final Logger LOGGER = Logger.getLogger(UfvFitsPredicateSaTestSuite.class);
}
