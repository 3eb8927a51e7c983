/*
 * Tests that saved filter predicates, each built from a field, a verb and a value, give the
 * expected answer for unit facility visits. Each test builds SavedPredicate objects through
 * createPredicateValueHolder and takes their executable predicate. It then checks isSatisfiedBy
 * against ufvs hydrated from gkeys that FilterTestUtils creates, or against EasyMock ufvs from
 * createMockUfvWithSpecFields. The string test covers MATCHES patterns that use %, _, ? and
 * bracketed sets or ranges, and the non-string test covers EQ on enum and double values. Results
 * on one mock depend on call order, because it returns a queued series of equipment type ids, one
 * per read.
 */
package com.talbero.inventory.business.filters.filterutils;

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
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;

/**
 * Runs as a named test case; the base class supplies sessionForYard1111, which every
 * database-backed test here uses both to create data and to run its checks.
 */
public class FilterPredicateSaTestSuite extends AbstractInventoryTestCase {

    public FilterPredicateSaTestSuite(@NotNull String inTestName) {
        super(inTestName);
    }

    @Override
    protected void setUp()
            throws Exception {
        // Calls the base setUp first so its fixture is ready, then raises this class's logger to
        // DEBUG for the duration of these tests.
        super.setUp();
        LOGGER.setLevel(Level.DEBUG);
    }


    /**
     * Checks MATCHES predicates on string fields, first against created ufvs and then against
     * mocks whose field values are fixed here, so the wildcard rules can be traced exactly.
     */
    public void testFilterPredicateWithStringValue() {

        // Creates the test ufvs before the runnable starts and keeps only their gkeys; the array
        // must hold at least four, since indexes 0 to 3 are hydrated below.
        Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());
        sessionForYard1111().invokeRunnable(
                        () -> {

                            // % stands for any run of characters, so a match needs an id that
                            // starts with 4 and ends with 0; the assertions expect this of ufvs 1
                            // and 2 only.
                            ValueHolder vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                                    PredicateVerbEnum.MATCHES, "4%0", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate firstPred = new SavedPredicate(vhEntry);

                            // _ stands for exactly one character, so "4_0_" needs a four-character
                            // id with 4 first and 0 third; the assertions expect true for ufvs 1
                            // and 3.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                                    PredicateVerbEnum.MATCHES, "4_0_", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate secondPred = new SavedPredicate(vhEntry);

                            // "4__R" needs exactly four characters with 4 first and R last; only
                            // ufv 3 is expected to match.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                                    PredicateVerbEnum.MATCHES, "4__R", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate thirdPred = new SavedPredicate(vhEntry);

                            // Uses the archetype id rather than the type id, with a plain prefix
                            // pattern; the first three ufvs are expected to match and the fourth
                            // not.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_EQTYP_ARCHETYPE_ID,
                                    PredicateVerbEnum.MATCHES, "4%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate fourthPred = new SavedPredicate(vhEntry);


                            // The same GEN% prefix pattern is applied to six different fields of
                            // ufv 1; only the actual inbound id is expected to start with GEN, so
                            // the five others must each evaluate false against their own field.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_ACTUAL_IB_ID,
                                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate fifthPred = new SavedPredicate(vhEntry);

                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_UNIT_CARRIER_SERVICE_ID,
                                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate sixthPred = new SavedPredicate(vhEntry);

                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_IB_CVD_SERVICE_ID,
                                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate seventhPred = new SavedPredicate(vhEntry);


                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_RTG_POD1_ID,
                                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate eighthPred = new SavedPredicate(vhEntry);

                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_LINE_OPERATOR_ID,
                                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate ninthPred = new SavedPredicate(vhEntry);


                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_RTG_TRUCKING_COMPANY,
                                    PredicateVerbEnum.MATCHES, "GEN%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate tenthPred = new SavedPredicate(vhEntry);


                            // "TSTU0_%" needs at least one character after TSTU0, since _ must
                            // take exactly one before % takes the rest; ufvs 1, 2 and 4 are
                            // expected to match, ufv 3 not.
                            vhEntry = SavedPredicate.createPredicateValueHolder(InventoryField.UFV_PRIMARY_EQ_ID,
                                    PredicateVerbEnum.MATCHES, "TSTU0_%", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate eleventhPred = new SavedPredicate(vhEntry);

                            // ? also stands for exactly one character: against the mocks, ABCDE111
                            // and ABCDE121 match, while ABCDE112 fails on the last character and
                            // ABCDE211 on the sixth.
                            vhEntry = SavedPredicate.createPredicateValueHolder(InventoryField.UFV_DEPART_ORDER_NBR,
                                                                    PredicateVerbEnum.MATCHES,  "ABCDE1?1", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate twelvethPred = new SavedPredicate(vhEntry);

                            // Mixes both one-character wildcards, so a match needs exactly three
                            // characters starting with L: LAX, LON and LAS match, while SAN fails
                            // on its first letter.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_DEST,
                                    PredicateVerbEnum.MATCHES,  "L?_", null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate thirteenthPred = new SavedPredicate(vhEntry);

                            // This and the next three predicates pass true instead of false in the
                            // sixth argument. SHOR fits _H_R letter for letter, yet the test
                            // expects false, so with true the predicate reports the opposite of a
                            // plain match.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_GDS_SHIPPER_ID,
                                                                    PredicateVerbEnum.MATCHES,  "_H_R", null, 1, true, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate fourteenthPred = new SavedPredicate(vhEntry);


                            // [6,P] accepts either listed character in the third position; on
                            // mockUfv4 this predicate is evaluated three times, against 4D62, 4DP2
                            // and 4D22, so only the third call, the one that does not match, is
                            // expected true.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                                                                    PredicateVerbEnum.MATCHES,  "??[6,P]?", null, 1, true, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate fifteenthPred = new SavedPredicate(vhEntry);


                            // [L-P] is a range: evaluated against 4D62 and then 4M62, D lies
                            // outside it and M inside, giving true then false once the result is
                            // reversed.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                                                                    PredicateVerbEnum.MATCHES,  "?[L-P]%", null, 1, true, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate sixteenthPred = new SavedPredicate(vhEntry);

                            // [C-F] is evaluated against 4D62 and then 4P62: D is in range and P
                            // is not, so the expected results are false then true.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQTYPE_ID,
                                                                    PredicateVerbEnum.MATCHES,  "?[C-F]%", null, 1, true, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate seventeenthPred = new SavedPredicate(vhEntry);

                            // Hydrates the four created ufvs by gkey inside the runnable, where
                            // the predicates are evaluated.
                            UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
                            UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[1]);
                            UnitFacilityVisit aUfv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);
                            UnitFacilityVisit aUfv4 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

                            // The first argument feeds the twelfth predicate and the second the
                            // thirteenth; each mock returns them for as many reads as needed.
                            UnitFacilityVisit mockUfv1 = createMockUfvWithSpecFields("ABCDE111", "LAX");
                            UnitFacilityVisit mockUfv2 = createMockUfvWithSpecFields("ABCDE112", "LON");
                            UnitFacilityVisit mockUfv3 = createMockUfvWithSpecFields("ABCDE121", "SAN");
                            UnitFacilityVisit mockUfv4 = createMockUfvWithSpecFields("ABCDE211", "LAS");

                            // Checked before use, so a predicate that could not be built fails
                            // here as an assertion instead of as a NullPointerException in the
                            // evaluations below.
                            assertNotNull(firstPred.getExecutablePredicate());
                            assertNotNull(secondPred.getExecutablePredicate());
                            assertNotNull(thirdPred.getExecutablePredicate());
                            assertNotNull(fourthPred.getExecutablePredicate());
                            assertNotNull(fifthPred.getExecutablePredicate());
                            assertNotNull(sixthPred.getExecutablePredicate());
                            assertNotNull(seventhPred.getExecutablePredicate());
                            assertNotNull(eighthPred.getExecutablePredicate());
                            assertNotNull(ninthPred.getExecutablePredicate());
                            assertNotNull(tenthPred.getExecutablePredicate());
                            assertNotNull(eleventhPred.getExecutablePredicate());
                            assertNotNull(twelvethPred.getExecutablePredicate());
                            assertNotNull(thirteenthPred.getExecutablePredicate());
                            assertNotNull(fourteenthPred.getExecutablePredicate());
                            assertNotNull(fifteenthPred.getExecutablePredicate());
                            assertNotNull(sixteenthPred.getExecutablePredicate());
                            assertNotNull(seventeenthPred.getExecutablePredicate());

                            boolean firstResult1 =  firstPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean firstResult2 =  firstPred.getExecutablePredicate().isSatisfiedBy(aUfv2);
                            boolean firstResult3 =  firstPred.getExecutablePredicate().isSatisfiedBy(aUfv3);
                            boolean firstResult4 =  firstPred.getExecutablePredicate().isSatisfiedBy(aUfv4);

                            boolean secondResult1 = secondPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean secondResult2 = secondPred.getExecutablePredicate().isSatisfiedBy(aUfv2);
                            boolean secondResult3 = secondPred.getExecutablePredicate().isSatisfiedBy(aUfv3);
                            boolean secondResult4 = secondPred.getExecutablePredicate().isSatisfiedBy(aUfv4);

                            boolean thirdResult1 =  thirdPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean thirdResult2 =  thirdPred.getExecutablePredicate().isSatisfiedBy(aUfv2);
                            boolean thirdResult3 =  thirdPred.getExecutablePredicate().isSatisfiedBy(aUfv3);
                            boolean thirdResult4 =  thirdPred.getExecutablePredicate().isSatisfiedBy(aUfv4);

                            boolean fourthResult1 =  fourthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean fourthResult2 =  fourthPred.getExecutablePredicate().isSatisfiedBy(aUfv2);
                            boolean fourthResult3 =  fourthPred.getExecutablePredicate().isSatisfiedBy(aUfv3);
                            boolean fourthResult4 =  fourthPred.getExecutablePredicate().isSatisfiedBy(aUfv4);

                            boolean fifthResult1 = fifthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean sixthResult1 = sixthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean seventhResult1 = seventhPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean eighthResult1 = eighthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean ninthResult1 = ninthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean tenthResult1 = tenthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);

                            boolean eleventhResult1 = eleventhPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean eleventhResult2 = eleventhPred.getExecutablePredicate().isSatisfiedBy(aUfv2);
                            boolean eleventhResult3 = eleventhPred.getExecutablePredicate().isSatisfiedBy(aUfv3);
                            boolean eleventhResult4 = eleventhPred.getExecutablePredicate().isSatisfiedBy(aUfv4);

                            // Only the depart order number is read by this predicate; it is
                            // stubbed, so each mock returns the same value on every read.
                            boolean twelfthResult1 = twelvethPred.getExecutablePredicate().isSatisfiedBy(mockUfv1);
                            boolean twelfthResult2 = twelvethPred.getExecutablePredicate().isSatisfiedBy(mockUfv2);
                            boolean twelfthResult3 = twelvethPred.getExecutablePredicate().isSatisfiedBy(mockUfv3);
                            boolean twelfthResult4 = twelvethPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);

                            boolean thirteenthResult1 = thirteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv1);
                            boolean thirteenthResult2 = thirteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv2);
                            boolean thirteenthResult3 = thirteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv3);
                            boolean thirteenthResult4 = thirteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);

                            // Reads the shipper id, which each mock returns as SHOR; this does not
                            // consume any of the queued equipment type ids.
                            boolean fourteenthResult4 = fourteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);
                            // Call order matters from here: mockUfv4 returns the next queued
                            // equipment type id on each read, so these seven evaluations see 4D62,
                            // 4DP2, 4D22, 4D62, 4M62, 4D62 and 4P62 in turn. Moving, removing or
                            // adding an evaluation here would shift which id each one sees.
                            boolean fifteenthResult4_1 = fifteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);
                            boolean fifteenthResult4_2 = fifteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);
                            boolean fifteenthResult4_3 = fifteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);
                            boolean sixteenthResult4_1 = sixteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);
                            boolean sixteenthResult4_2 = sixteenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);
                            boolean seventeenthResult4_1 = seventeenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);
                            boolean seventeenthResult4_2 = seventeenthPred.getExecutablePredicate().isSatisfiedBy(mockUfv4);

                            assertTrue(firstResult1);
                            assertTrue(firstResult2);
                            assertFalse(firstResult3);
                            assertFalse(firstResult4);

                            assertTrue(secondResult1);
                            assertFalse(secondResult2);
                            assertTrue(secondResult3);
                            assertFalse(secondResult4);

                            assertFalse(thirdResult1);
                            assertFalse(thirdResult2);
                            assertTrue(thirdResult3);
                            assertFalse(thirdResult4);

                            assertTrue(fourthResult1);
                            assertTrue(fourthResult2);
                            assertTrue(fourthResult3);
                            assertFalse(fourthResult4);

                            assertTrue(fifthResult1);
                            assertFalse(sixthResult1);
                            assertFalse(seventhResult1);
                            assertFalse(eighthResult1);
                            assertFalse(ninthResult1);
                            assertFalse(tenthResult1);

                            assertTrue(eleventhResult1);
                            assertTrue(eleventhResult2);
                            assertFalse(eleventhResult3);
                            assertTrue(eleventhResult4);

                            assertTrue(twelfthResult1);
                            assertFalse(twelfthResult2);
                            assertTrue(twelfthResult3);
                            assertFalse(twelfthResult4);

                            assertTrue(thirteenthResult1);
                            assertTrue(thirteenthResult2);
                            assertFalse(thirteenthResult3);
                            assertTrue(thirteenthResult4);

                            // SHOR matches _H_R as a plain pattern, so the false expected here
                            // comes from the reversal chosen by the true argument.
                            assertFalse(fourteenthResult4);

                            assertFalse(fifteenthResult4_1);
                            assertFalse(fifteenthResult4_2);
                            // Only the third read, 4D22, lacks 6 or P in third place, so it is the
                            // one reported true.
                            assertTrue(fifteenthResult4_3);

                            assertTrue(sixteenthResult4_1);
                            assertFalse(sixteenthResult4_2);

                            assertFalse(seventeenthResult4_1);
                            assertTrue(seventeenthResult4_2);


                        }
                ).throwIfError();

    }

    /**
     * Checks EQ predicates whose values are enums or a double, against the same kind of created
     * ufvs.
     */
    public void testFilterPredicateWithNonStringValue() {

        // Creates a fresh set of test ufvs for this test; indexes 0 to 3 are hydrated below.
        Long[] ufvGkeys = FilterTestUtils.createUfvEntitiesForFilterPredicateTests(sessionForYard1111());
        sessionForYard1111().invokeRunnable(
                        () -> {

                            ValueHolder vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_EQTYPE_LENGTH,
                                    PredicateVerbEnum.EQ, EquipNominalLengthEnum.NOM40, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate firstPred = new SavedPredicate(vhEntry);

                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT,
                                    PredicateVerbEnum.EQ, EquipNominalHeightEnum.NOM86, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate secondPred = new SavedPredicate(vhEntry);

                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_CATEGORY,
                                    PredicateVerbEnum.EQ, UnitCategoryEnum.EXPORT, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate thirdPred = new SavedPredicate(vhEntry);

                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_FREIGHT_KIND,
                                    PredicateVerbEnum.EQ, FreightKindEnum.FCL, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate fourthPred = new SavedPredicate(vhEntry);

                            // Compares the maximum temperature limit with 15.0; the created data
                            // is not relied on for this field, since ufv 1 is given 15.0d just
                            // before the evaluations.
                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C,
                                    PredicateVerbEnum.EQ, 15.0, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate fifthPred = new SavedPredicate(vhEntry);

                            vhEntry = SavedPredicate.createPredicateValueHolder(UnitField.UFV_ACTUAL_IB_CARRIER_MODE,
                                    PredicateVerbEnum.EQ, LocTypeEnum.TRUCK, null, 1, false, PredicateParmEnum.NO_PARM, null, null);
                            SavedPredicate sixthPred = new SavedPredicate(vhEntry);

                            UnitFacilityVisit aUfv1 = UnitFacilityVisit.hydrate(ufvGkeys[0]);
                            UnitFacilityVisit aUfv2 = UnitFacilityVisit.hydrate(ufvGkeys[1]);
                            UnitFacilityVisit aUfv3 = UnitFacilityVisit.hydrate(ufvGkeys[2]);
                            UnitFacilityVisit aUfv4 = UnitFacilityVisit.hydrate(ufvGkeys[3]);

                            // Sets the value the fifth predicate compares against; it must come
                            // before the fifth evaluation below, or the expected true would not
                            // hold.
                            aUfv1.setFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C, 15.0d);

                            assertNotNull(firstPred.getExecutablePredicate());
                            assertNotNull(secondPred.getExecutablePredicate());
                            assertNotNull(thirdPred.getExecutablePredicate());
                            assertNotNull(fourthPred.getExecutablePredicate());
                            assertNotNull(fifthPred.getExecutablePredicate());
                            assertNotNull(sixthPred.getExecutablePredicate());

                            // Ufv 1 and ufv 4 are expected to differ on length and on height: ufv
                            // 1 is 40 long but not 86 high, and ufv 4 is the reverse.
                            boolean firstResult1 =  firstPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean firstResult4 =  firstPred.getExecutablePredicate().isSatisfiedBy(aUfv4);

                            boolean secondResult1 = secondPred.getExecutablePredicate().isSatisfiedBy(aUfv1);
                            boolean secondResult4 = secondPred.getExecutablePredicate().isSatisfiedBy(aUfv4);

                            boolean thirdResult1 =  thirdPred.getExecutablePredicate().isSatisfiedBy(aUfv1);

                            boolean fourthResult1 =  fourthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);

                            boolean fifthResult1 =  fifthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);

                            boolean sixthResult1 =  sixthPred.getExecutablePredicate().isSatisfiedBy(aUfv1);

                            assertTrue(firstResult1);
                            assertFalse(firstResult4);

                            assertFalse(secondResult1);
                            assertTrue(secondResult4);

                            assertTrue(thirdResult1);

                            assertTrue(fourthResult1);

                            assertTrue(fifthResult1);

                            assertTrue(sixthResult1);

                            // Clears the 15.0 set above; this line runs only when every assertion
                            // passed, since a failing assertion leaves the lambda before reaching
                            // it.
                            aUfv1.setFieldValue(UnitField.UFV_GDS_RFREQ_TEMP_LIMIT_MAX_C, null);


                        }
                ).throwIfError();

    }

    /**
     * Checks the splitting of a comma-separated list of patterns, where commas inside square
     * brackets belong to a set and must not split it.
     */
    public void testSplitRegexString() {
        // The input holds five commas, two of them inside square brackets, so only the three
        // outside split it, giving four pieces.
        String stringToBeSplit = "!??[6,P]?,!?[L-P]%,!?[C-F]%,A[B,C]";

        String[] regexStrings = SavedFilterUtils.splitRegexString(stringToBeSplit);
        assertNotNull(regexStrings);
        assertEquals(4, regexStrings.length);

        // Each piece keeps its leading ! and its brackets unchanged; only the separating commas
        // are removed.
        assertEquals("!??[6,P]?", regexStrings[0]);
        assertEquals("!?[L-P]%", regexStrings[1]);
        assertEquals("!?[C-F]%", regexStrings[2]);
        assertEquals("A[B,C]", regexStrings[3]);
    }

    /**
     * Creates a mock ufv that stubs the booking number, destination and shipper id, and returns
     * a fixed sequence of primary equipment type ids on successive calls.
     * @param inBookingNbr the depart order number to return
     * @param inUfvDest the destination to return
     * @return the replayed mock
     */
    @SuppressWarnings({"deprecation"})
    private static UnitFacilityVisit createMockUfvWithSpecFields(@NotNull String inBookingNbr, String inUfvDest) {

        // createMock gives a default mock, so any call not recorded below fails; the predicates
        // evaluated against it must read only these fields.
        UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);

        // andStubReturn answers any number of reads, so the twelfth, thirteenth and fourteenth
        // predicates can read these fields as often as they need.
        EasyMock.expect(mockUfv.getFieldValue(InventoryField.UFV_DEPART_ORDER_NBR)).andStubReturn(inBookingNbr);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_DEST)).andStubReturn(inUfvDest);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_GDS_SHIPPER_ID)).andStubReturn("SHOR");
        // Expectations recorded for the same call are used in order, each once, and anyTimes then
        // repeats the last value, so the seventh and later reads all give 4P62. verify is not
        // called on these mocks, so mocks 1 to 3 may leave these reads unconsumed.
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andReturn("4D62").times(1);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andReturn("4DP2").times(1);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andReturn("4D22").times(1);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andReturn("4D62").times(1);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andReturn("4M62").times(1);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andReturn("4D62").times(1);
        EasyMock.expect(mockUfv.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID)).andReturn("4P62").anyTimes();

        // replay ends recording; from here on, calls return the recorded values.
        EasyMock.replay(mockUfv);
        return mockUfv;
    }

    /**
     * Logger for this class; setUp raises it to DEBUG.
     */
    private static final Logger LOGGER = Logger.getLogger(FilterPredicateSaTestSuite.class);

}
