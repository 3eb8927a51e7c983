/*
 * Checks that saved allocation filters yield executable base predicates that accept or reject mock
 * unit facility visits as expected. Each test body runs inside a yard session through
 * sessionForYard1111().invokeRunnable(...), and throwIfError() then rethrows whatever failed
 * inside the lambda. The first test turns a sample XPS-style filter into an AllocationFilter and
 * checks its base predicate against six mock visits. The bitmap tests call a helper that builds
 * and saves a filter with one text-field item for a given field id and value, then check the
 * predicate against mocks that differ only in that field. The child predicate check runs only when
 * trace logging is on.
 */
package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.filters.AfTextFields;
import com.talbero.inventory.business.filters.AfWtArray;
import com.talbero.inventory.business.filters.AllocFilter;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.filterutils.FilterTestUtils;
import com.talbero.inventory.business.filters.filterutils.SavedFilterUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tests the basePredicates of ISavedFilter entities.
 */
public class UfvFitsFilterBasePredicateSaTestSuite extends BaseArgoTestCase {

		/**
		 * Receives the test name and hands it to the base test case.
		 */
		public UfvFitsFilterBasePredicateSaTestSuite( @NotNull String inTestName ) {
				super( inTestName );
			}

		@Override
		protected void setUp() throws Exception {
				super.setUp();

				// In log4j DEBUG ranks above TRACE, so at this level isTraceEnabled() is false and
				// performChildPredicateTests does nothing unless the level is lowered to TRACE.
				LOGGER.setLevel( Level.DEBUG );
			}

		public void testUfvFitsFilterBasePredicate() {
				// Everything below needs the thread yard that this session sets up, and
				// prepareFilterPredicateForBooleanFieldsTest asserts that it is there.
				sessionForYard1111().invokeRunnable( () -> {

						AllocFilter xpsAllocFilter = new AllocFilter();
						// The sample is filled using constructor references for its text-field and
						// weight-array parts, and then copied into a persistent AllocationFilter,
						// whose base predicate is the thing under test.
						FilterTestUtils
								.prepareSampleXpsFilter( xpsAllocFilter, AfTextFields::new, AfWtArray::new, null );

						AllocationFilter allocationFilter = new AllocationFilter();
						SavedFilterUtils.populateFromXpsFilter( allocationFilter, xpsAllocFilter );

						// The mocks come from overloads of createMockUfvForBasePredicateTest,
						// chosen by argument type: a nominal height enum, a double, a string, or a
						// string or null together with a boolean.
						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( null, true );
						UnitFacilityVisit ufv111 = FilterTestUtils.createMockUfvForBasePredicateTest( EquipNominalHeightEnum.NOM91 );
						UnitFacilityVisit ufv12 = FilterTestUtils.createMockUfvForBasePredicateTest( EquipNominalHeightEnum.NOM76 );
						UnitFacilityVisit ufvNOLINETemp = FilterTestUtils.createMockUfvForBasePredicateTest( -60.0D );
						UnitFacilityVisit ufvNoDriver = FilterTestUtils.createMockUfvForBasePredicateTest( "MUNUR" );
						UnitFacilityVisit ufvMUtest = FilterTestUtils.createMockUfvForBasePredicateTest( "MAHAR" );


						// The predicate comes from the filter that populateFromXpsFilter filled,
						// so the expected results below depend on the sample data prepared above.
						SavedPredicate basePredicate = allocationFilter.getFilterBasePredicate();
						PredicateIntf execPred = basePredicate.getExecutablePredicate();
						assertNotNull( execPred );

						//Will noop if trace logging is not enabled.
						performChildPredicateTests( allocationFilter, ufv11 );

						// Expected results: ufv11 and the "MUNUR" mock match; the "MAHAR" mock,
						// the NOM91 and NOM76 height mocks and the mock built from -60.0D do not.
						boolean ufv11Matches = execPred.isSatisfiedBy( ufv11 );
						assertTrue( ufv11Matches );

						boolean ufvNoDriverMatches = execPred.isSatisfiedBy( ufvNoDriver );
						assertTrue( ufvNoDriverMatches );

						boolean ufvMUtestMatches = execPred.isSatisfiedBy( ufvMUtest );
						assertFalse( ufvMUtestMatches );

						// This checks ufv11 again after a rejected visit, so a result that leaked
						// from an earlier evaluation into a later one would fail here.
						boolean ufvEqualsMatches = execPred.isSatisfiedBy( ufv11 );
						assertTrue( ufvEqualsMatches );

						boolean ufv111Matches = execPred.isSatisfiedBy( ufv111 );
						assertFalse( ufv111Matches );

						boolean ufv12Matches = execPred.isSatisfiedBy( ufv12 );
						assertFalse( ufv12Matches );

						// This is the same re-check of ufv11, made after two more rejected visits.
						boolean ufvNOLINEEqualsMatches = execPred.isSatisfiedBy( ufv11 );
						assertTrue( ufvNOLINEEqualsMatches );

						boolean ufvNOLINEMatches = execPred.isSatisfiedBy( ufvNOLINETemp );
						assertFalse( ufvNOLINEMatches );

						// This is the last re-check of ufv11, made after the -60.0D mock was
						// rejected.
						boolean ufv11BetweenMatches = execPred.isSatisfiedBy( ufv11 );
						assertTrue( ufv11BetweenMatches );

					} ).throwIfError();
			}

		/**
		 * Each of the three sessions builds and saves its own filter from scratch, so no predicate
		 * is shared between cases.
		 */
		public void testUfvFitsFilterBitmapsISRF() {
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISRF";
						String booleanFieldValue = "3";
						// The field id goes both into the filter item and into the mock factory,
						// so the mock differs only in the field that the filter tests.
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, true );

						assertNotNull( execPred );
						boolean nonReef = execPred.isSatisfiedBy( ufv11 );
						// With value "3", a visit whose flag is true is rejected and one whose
						// flag is false is accepted.
						assertFalse( nonReef );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, false );
						nonReef = execPred.isSatisfiedBy( ufv11 );
						assertTrue( nonReef );

					} ).throwIfError();
				// With value "7" the outcome flips: the true-flag visit is accepted and the
				// false-flag visit is rejected.
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISRF";
						String booleanFieldValue = "7";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, true );

						assertNotNull( execPred );
						boolean nonReef = execPred.isSatisfiedBy( ufv11 );
						assertTrue( nonReef );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, false );
						nonReef = execPred.isSatisfiedBy( ufv11 );
						assertFalse( nonReef );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISRF";
						String booleanFieldValue = "1";
						// With value "1" the helper must return no executable predicate at all, so
						// the only check is for null.
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );
						assertNull( execPred );
					} ).throwIfError();
			}

		/**
		 * This test uses the same three-value pattern as the ISRF test, applied to the ISFL field.
		 */
		public void testUfvFitsFilterBitmapsISFL() {
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISFL";
						String booleanFieldValue = "3";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, true );

						assertNotNull( execPred );
						boolean nonReef = execPred.isSatisfiedBy( ufv11 );
						assertFalse( nonReef );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, false );
						nonReef = execPred.isSatisfiedBy( ufv11 );
						assertTrue( nonReef );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISFL";
						String booleanFieldValue = "7";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, true );

						assertNotNull( execPred );
						boolean nonReef = execPred.isSatisfiedBy( ufv11 );
						assertTrue( nonReef );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, false );
						nonReef = execPred.isSatisfiedBy( ufv11 );
						assertFalse( nonReef );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISFL";
						String booleanFieldValue = "1";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );
						assertNull( execPred );
					} ).throwIfError();
			}

		/**
		 * This test uses the same three-value pattern, applied to the ISDM field.
		 */
		public void testUfvFitsFilterBitmapsISDM() {
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISDM";
						String booleanFieldValue = "3";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, true );

						assertNotNull( execPred );
						boolean nonYes = execPred.isSatisfiedBy( ufv11 );
						assertFalse( nonYes );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, false );
						nonYes = execPred.isSatisfiedBy( ufv11 );
						assertTrue( nonYes );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISDM";
						String booleanFieldValue = "7";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, true );

						assertNotNull( execPred );
						boolean yes = execPred.isSatisfiedBy( ufv11 );
						assertTrue( yes );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, false );
						yes = execPred.isSatisfiedBy( ufv11 );
						assertFalse( yes );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISDM";
						String booleanFieldValue = "1";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );
						assertNull( execPred );
					} ).throwIfError();
			}

		/**
		 * This test uses the same three-value pattern, applied to the ISBD field.
		 */
		public void testUfvFitsFilterBitmapsISBD() {
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISBD";
						String booleanFieldValue = "3";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, true );

						assertNotNull( execPred );
						boolean nonBun = execPred.isSatisfiedBy( ufv11 );
						assertFalse( nonBun );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, false );
						nonBun = execPred.isSatisfiedBy( ufv11 );
						assertTrue( nonBun );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISBD";
						String booleanFieldValue = "7";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, true );

						assertNotNull( execPred );
						boolean Bun = execPred.isSatisfiedBy( ufv11 );
						assertTrue( Bun );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( booleanFieldNameId, false );
						Bun = execPred.isSatisfiedBy( ufv11 );
						assertFalse( Bun );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISBD";
						String booleanFieldValue = "1";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );
						assertNull( execPred );
					} ).throwIfError();
			}

		/**
		 * The ISHC test uses the same three values, but its mocks differ by nominal height (NOM102
		 * against NOM76) rather than by a boolean flag.
		 */
		public void testUfvFitsFilterBitmapsISHC() {
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISHC";
						String booleanFieldValue = "3";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						// With value "3", the NOM102 visit is rejected and the NOM76 visit is
						// accepted.
						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( EquipNominalHeightEnum.NOM102 );

						assertNotNull( execPred );
						boolean nonBun = execPred.isSatisfiedBy( ufv11 );
						assertFalse( nonBun );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( EquipNominalHeightEnum.NOM76 );
						nonBun = execPred.isSatisfiedBy( ufv11 );
						assertTrue( nonBun );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISHC";
						String booleanFieldValue = "7";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );

						// With value "7", NOM102 is accepted and NOM76 is rejected, the reverse of
						// the "3" case.
						UnitFacilityVisit ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( EquipNominalHeightEnum.NOM102 );

						assertNotNull( execPred );
						boolean Bun = execPred.isSatisfiedBy( ufv11 );
						assertTrue( Bun );

						ufv11 = FilterTestUtils.createMockUfvForBasePredicateTest( EquipNominalHeightEnum.NOM76 );
						Bun = execPred.isSatisfiedBy( ufv11 );
						assertFalse( Bun );

					} ).throwIfError();
				sessionForYard1111().invokeRunnable( () -> {
						String booleanFieldNameId = "ISHC";
						String booleanFieldValue = "1";
						PredicateIntf execPred = prepareFilterPredicateForBooleanFieldsTest( booleanFieldNameId, booleanFieldValue );
						assertNull( execPred );
					} ).throwIfError();
			}

		/**
		 * The helper builds a one-item filter for the current thread yard, persists it, and
		 * returns the executable form of its base predicate, which is null for some values such as
		 * "1".
		 */
		@Nullable
		private static PredicateIntf prepareFilterPredicateForBooleanFieldsTest( String inFilterFieldToModify, String inValue ) {
				// The helper fails fast when it is called outside a yard session, because the
				// filter and its item are both built for the thread yard.
				assertNotNull( ContextHelper.getThreadYard() );
				AllocationFilter af = new AllocationFilter( ContextHelper.getThreadYard() );
				// The key is a fixed -2002L, so each call has to run in its own session; every
				// test here keeps to that.
				af.setPkey( -2002L );
				af.setFilterName( "FILTER" );

				AllocationFilterItem afItem = new AllocationFilterItem( FilterItemXpsTypeEnum.TEXT_FIELDS, inFilterFieldToModify, inValue, ContextHelper.getThreadYard() );
				// The item's own predicate is built from the same field and value, so the base
				// predicate can be built from the item.
				SavedFilterUtils.addPredicateForTextItem( inFilterFieldToModify, inValue, afItem );
				// This links the item back to its filter, which completes the two-way link before
				// the item set is attached.
				afItem.setItemOwner( af );

				// The set holds exactly one item, so the base predicate reflects only this one
				// field and value.
				Set<ISavedFilterItem> items = Stream.of( afItem ).collect( Collectors.toSet() );
				af.setFilterItems( items );

				// createBasePredicate reads the filter, so the items must already be set on it;
				// with no items the predicate would reflect none of the field settings.
				SavedPredicate basePredicate = SavedFilterUtils.createBasePredicate( af );
				af.setBasePredicate( basePredicate );
				// The filter is saved along with its base predicate before the predicate's
				// executable form is requested.
				HibernateApi.getInstance().save( af );

				return basePredicate.getExecutablePredicate();
		}

		/**
		 * Will tolerate some exceptions while checking the child predicates.
		 * Will noop if trace logging is not enabled.
		 */
		private static void performChildPredicateTests( AllocationFilter inAllocationFilter, UnitFacilityVisit inUfv ) {
				// Nothing below runs unless TRACE is enabled, which setUp's DEBUG level alone does
				// not allow.
				if ( LOGGER.isTraceEnabled() ) {
						for ( Object itemObj : inAllocationFilter.getFilterItems() ) {
								// The cast is needed because the loop takes the items as Object.
								ISavedFilterItem item = (ISavedFilterItem) itemObj;
								SavedPredicate itemPredicate = item.getPredicate();
								// Items that have no saved predicate are skipped.
								if ( itemPredicate != null ) {
										boolean matches = false;

										try {

												LOGGER.trace( item.getField() );
												PredicateIntf execPred = itemPredicate.getExecutablePredicate();
												assertNotNull( execPred );

												// The first evaluation builds the executable
												// predicate again; if that result is false, the copy
												// fetched above is tried before the assertion.
												matches = itemPredicate.getExecutablePredicate().isSatisfiedBy( inUfv );
												if ( !matches ) {
														matches = execPred.isSatisfiedBy( inUfv );
													}

												// Every child predicate that has a saved predicate
												// must accept the given visit on its own.
												assertTrue( matches );
											} catch ( Exception inE ) {
												PredicateIntf execPred = itemPredicate.getExecutablePredicate();
												assertNotNull( execPred );
												matches = execPred.isSatisfiedBy( inUfv );
											}
									}
							}
					}
			}


		/**
		 * The logger is shared by all tests in the class; setUp sets its level, and that level
		 * decides whether performChildPredicateTests runs.
		 */
		private static final Logger LOGGER = Logger.getLogger( UfvFitsFilterBasePredicateSaTestSuite.class );

	}
