/*
 * Exercises PositionableFilterProcessor against yard units and allocation filters, each step
 * inside its own yard-scoped session run. Two tests persist one real unit facility visit with a
 * completed discharge work instruction and a load work instruction, then build processors from its
 * gkey to check the FilteredUnit value holders and the real/sequenced position check. Two other
 * tests convert XPS alloc filters into saved AllocationFilters, persist them, reload them as
 * PositionableFilters and run mock units through FakeFilterProcessor. Gkeys captured during setup
 * carry the data between session runs, so prepareUfvAndWIs must run before any processor is built
 * from _ufv1Gkey.
 */
package com.talbero.inventory.business.filters.filterprocessor;

import com.google.common.collect.ImmutableSet;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.FilterItemXpsTypeEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.filters.AfTextFields;
import com.talbero.inventory.business.filters.AfWtArray;
import com.talbero.inventory.business.filters.AllocFilter;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.AllocationFilterItem;
import com.talbero.inventory.business.filters.ISavedFilterItem;
import com.talbero.inventory.business.filters.filterutils.FilterErrorType;
import com.talbero.inventory.business.filters.filterutils.FilterTestUtils;
import com.talbero.inventory.business.filters.filterutils.SavedFilterUtils;
import com.talbero.inventory.business.filters.model.FilterDbDataAccessor;
import com.talbero.inventory.business.filters.model.IFilterDataAccessor;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to perform various unit tests error checking according to allocation
 * filter
 *
 */
public class FilterProcessorSaTestSuite extends BaseArgoTestCase {
	/**
	 * Set by the second session run in prepareUfvAndWIs and read by later runs, which reach the
	 * same unit by hydrating or loading it from this key.
	 */
	private Long _ufv1Gkey;
	/**
	 * Keys of the discharge and load work instructions, recorded right after each is saved.
	 */
	private Long _wiPrevGkey;
	private Long _wiNextGkey;
	private Long _afGkey;

	private static final Logger LOGGER = Logger.getLogger(FilterProcessorSaTestSuite.class);

	private static final String LINE_ID = "APL";

	public FilterProcessorSaTestSuite(String inTestName) {
		super(inTestName);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		// DEBUG on these three classes puts the filtered unit contents and matching steps of every
		// test into the log.
		Logger.getLogger(FilteredUnit.class).setLevel(Level.DEBUG);
		Logger.getLogger(FilterItemProcessor.class).setLevel(Level.DEBUG);
		Logger.getLogger(PositionableFilterProcessor.class).setLevel(Level.DEBUG);
	}

	/**
	 * test creating of FilteredUnit
	 */
	public void testCreateFilteredUnit() {
		// Removes any unit left under TSTU000001 and recreates it with its two work instructions,
		// so the assertions below see freshly made values.
		prepareUfvAndWIs();

		//trivial filter
		sessionForYard1111().invokeRunnable(() -> {
			// The filter is a bare EasyMock mock; the two-argument constructor loads the unit from
			// _ufv1Gkey, and the assertions below only read the FilteredUnit it builds.
			PositionableFilterProcessor filterProcassor = new PositionableFilterProcessor(EasyMock.createMock(PositionableFilter.class), _ufv1Gkey);
			FilteredUnit unit = filterProcassor.getFilteredUnit();

			// These values follow from the makeUfv call in setup: equipment TSTU000001 of type
			// 4400 in state S40_YARD, so its last known position is in the yard, and an outbound
			// generic vessel visit, which shows as GEN_VESSEL.
			ValueHolder ufvVh = unit.getUnitVh();
			LocPosition ufvLocPos = (LocPosition) ufvVh.getFieldValue(UnitField.UFV_LAST_KNOWN_POSITION);
			assertNotNull(ufvLocPos);
			assertEquals("TSTU000001", ufvVh.getFieldValue(UnitField.UFV_UNIT_ID));
			Yard yard = ContextHelper.getThreadYard();
			assertNotNull(yard);
			assertEquals(yard.getYrdName(), ufvLocPos.getPosLocId());
			assertEquals("4400", ufvVh.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID));
			assertEquals("4400", ufvVh.getFieldValue(UnitField.UFV_EQTYP_ARCHETYPE_ID));
			assertEquals(LocTypeEnum.YARD, ufvVh.getFieldValue(UnitField.UFV_POS_LOC_TYPE));
			assertEquals(UnitCategoryEnum.EXPORT, ufvVh.getFieldValue(UnitField.UFV_CATEGORY));
			assertEquals(EquipRfrTypeEnum.NON_RFR, ufvVh.getFieldValue(UnitField.UFV_UNIT_EQ_RFR_TYPE));
			assertEquals(EquipNominalHeightEnum.NOM90, ufvVh.getFieldValue(UnitField.UFV_PRIMARY_EQ_NOMINAL_HEIGHT));
			assertEquals("GEN_VESSEL", ufvVh.getFieldValue(UnitField.UFV_INTENDED_OB_ID));
			assertEquals(FreightKindEnum.FCL, ufvVh.getFieldValue(UnitField.UFV_FREIGHT_KIND));

			// The previous instruction is the discharge one that setup marks COMPLETE; its
			// position stays in the yard.
			ValueHolder prevWiVh = unit.getPrevWiVh();
			LocPosition prevLocPos = (LocPosition) prevWiVh.getFieldValue(MovesField.WI_POSITION);
			assertNotNull(prevLocPos);
			assertEquals(yard.getYrdName(), prevLocPos.getPosLocId());
			assertEquals(TwinWithEnum.NONE, prevWiVh.getFieldValue(MovesField.WI_TWIN_WITH));
			assertEquals(WiMoveStageEnum.COMPLETE, prevWiVh.getFieldValue(MovesField.WI_MOVE_STAGE));
			assertEquals(LocTypeEnum.YARD, prevWiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE));
			assertEquals(WiMoveKindEnum.VeslDisch, prevWiVh.getFieldValue(MovesField.WI_MOVE_KIND));

			// The next instruction is the load one whose position setup points at the generic
			// vessel visit, so its location type is VESSEL and its location id is that visit's id.
			ValueHolder nextWiVh = unit.getWiVh();
			LocPosition nextLocPos = (LocPosition) nextWiVh.getFieldValue(MovesField.WI_POSITION);
			assertNotNull(nextLocPos);
			assertEquals(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()).getCvId()
					, nextLocPos.getPosLocId());
			assertEquals(TwinWithEnum.NONE, nextWiVh.getFieldValue(MovesField.WI_TWIN_WITH));
			// Setup never sets a stage on the load instruction, so this expects a newly created
			// instruction to be PLANNED.
			assertEquals(WiMoveStageEnum.PLANNED, nextWiVh.getFieldValue(MovesField.WI_MOVE_STAGE));
			assertEquals(LocTypeEnum.VESSEL, nextWiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE));
			assertEquals(WiMoveKindEnum.VeslLoad, nextWiVh.getFieldValue(MovesField.WI_MOVE_KIND));

		}).throwIfError();
	}

	/**
	 * The last two set arguments are the allowed location types for the real and the sequenced
	 * position. Both positions of this unit pass only a set containing YARD, so each case lets one
	 * set exclude YARD and checks that the error names that set.
	 */
	public void testFitsRealAndSeqPosition() {
		prepareUfvAndWIs();

		//trivial filter
		sessionForYard1111().invokeRunnable(() -> {
			Set posSetYard = ImmutableSet.of(LocTypeEnum.YARD);
			Set posSetVessel = ImmutableSet.of(LocTypeEnum.VESSEL);
			Set posSetCommunity = ImmutableSet.of(LocTypeEnum.COMMUNITY);
			PositionableFilterProcessor filterProcessor = null;

			//sequenced pos is not yard
			filterProcessor = new PositionableFilterProcessor(EasyMock.createMock(PositionableFilter.class), _ufv1Gkey,
					posSetYard, posSetVessel, false);
			// The real set allows YARD, so only the sequenced check can fail; a VESSEL-only set
			// rejects it with eSeqPosError.
			assertEquals(FilterErrorType.eSeqPosError, filterProcessor.fitsRealAndSeqPosition());

			//real pos is not yard
			filterProcessor = new PositionableFilterProcessor(EasyMock.createMock(PositionableFilter.class), _ufv1Gkey,
					posSetCommunity, posSetYard, false);
			// A COMMUNITY-only real set rejects the yard real position with eRealPosError, while
			// the sequenced set would accept.
			assertEquals(FilterErrorType.eRealPosError, filterProcessor.fitsRealAndSeqPosition());

			//both pieces are to plan in yard
			filterProcessor = new PositionableFilterProcessor(EasyMock.createMock(PositionableFilter.class), _ufv1Gkey,
					posSetYard, posSetYard, false);
			// Both sets allow YARD, so neither check fails.
			assertEquals(FilterErrorType.eNoError, filterProcessor.fitsRealAndSeqPosition());

		}).throwIfError();
	}

	/**
	 * Checks mock units against a saved filter built from a sample XPS filter, using its base predicate.
	 */
	public void testUfvFitsPredicateFilter() {
		// The purge step switches the additional decking diagnostic setting on; the finally block
		// switches it off even when an assertion fails, so later tests do not inherit it.
		try {
			purgeFiltersAddDiagnosticSetting();
			sessionForYard1111().invokeRunnable(() -> {
				AllocFilter xpsAllocFilter = new AllocFilter();
				// Fills the XPS filter with sample items; the constructor references supply the
				// text-field and weight-array objects it creates.
				FilterTestUtils.prepareSampleXpsFilter(
						xpsAllocFilter, AfTextFields::new, AfWtArray::new, null
				);

				Yard yard = ContextHelper.getThreadYard();
				xpsAllocFilter.setAfYard(yard);

				AllocationFilter allocationFilter = new AllocationFilter();
				SavedFilterUtils.populateFromXpsFilter(allocationFilter, xpsAllocFilter);

				// Drops every CLCQ item the conversion produced, through the iterator's own remove
				// so the loop does not break the iteration, then adds one CLCQ item with value Y,
				// leaving exactly one CLCQ criterion with a known value.
				Iterator iter = allocationFilter.getFilterItems().iterator();
				while (iter.hasNext()) {
					ISavedFilterItem item = (AllocationFilterItem) iter.next();
					if ("CLCQ".equals(item.getField())) {
						iter.remove();
					}
				}

				AllocationFilterItem afItem = new AllocationFilterItem(FilterItemXpsTypeEnum.TEXT_FIELDS, "CLCQ",
						"Y", ContextHelper.getThreadYard());
				// The new item gets its owner, yard and filter name from the parent before saving,
				// so it is stored as part of this filter.
				afItem.setItemOwner(allocationFilter);
				allocationFilter.getFilterItems().add(afItem);

				assertNotNull(yard);
				allocationFilter.setYard(yard);
				afItem.setYard(yard);
				afItem.setFilterName(allocationFilter.getFilterName());
				// Saving gives the filter its pkey; savedFilterToPositionableFilter reloads it by
				// that key, so this must come first.
				HibernateApi.getInstance().save(allocationFilter);

				// mockUfv1, built with null and true, is the unit expected to fit; each other mock
				// changes one input: nominal height NOM91 or NOM76, the value -60, or the string
				// MUNUR or MAHAR.
				UnitFacilityVisit mockUfv1 = FilterTestUtils.createMockUfvForBasePredicateTest(null, true);
				UnitFacilityVisit mockUfv2 = FilterTestUtils.createMockUfvForBasePredicateTest(EquipNominalHeightEnum.NOM91);
				UnitFacilityVisit mockUfv3 = FilterTestUtils.createMockUfvForBasePredicateTest(EquipNominalHeightEnum.NOM76);
				UnitFacilityVisit mockUfv4 = FilterTestUtils.createMockUfvForBasePredicateTest(-60d);
				UnitFacilityVisit mockUfv5 = FilterTestUtils.createMockUfvForBasePredicateTest("MUNUR");
				UnitFacilityVisit mockUfv6 = FilterTestUtils.createMockUfvForBasePredicateTest("MAHAR");

				// SQL logging is on only while the saved filter is loaded back, so the log holds
				// just those queries.
				LogUtils.setShowSql(true);
				PositionableFilter positionableFilter = savedFilterToPositionableFilter(allocationFilter);
				LogUtils.setShowSql(false);

				// Empty position sets are enough here because FakeFilterProcessor answers eNoError
				// for the position check, so an ePredicateError below comes from the filter's
				// predicate.
				PositionableFilterProcessor processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv1, Collections.emptySet(), Collections.emptySet(), false);
				FilterErrorType error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.eNoError, error);

				//MUNUR - should fit
				processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv5, Collections.emptySet(), Collections.emptySet(), false);
				error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.eNoError, error);

				//MAHAR - should not fit
				processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv6, Collections.emptySet(), Collections.emptySet(), false);
				error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.ePredicateError, error);

				// Each check builds a new processor on the same positionableFilter; repeating the
				// matching unit after each rejection shows the shared filter still accepts it.
				processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv1, Collections.emptySet(), Collections.emptySet(), false);
				error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.eNoError, error);

				//nominal height NOM91 - should not fit
				processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv2, Collections.emptySet(), Collections.emptySet(), false);
				error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.ePredicateError , error);

				//nominal height NOM76 - should not fit
				processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv3, Collections.emptySet(), Collections.emptySet(), false);
				error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.ePredicateError , error);

				processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv1, Collections.emptySet(), Collections.emptySet(), false);
				error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.eNoError, error);

				processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv4, Collections.emptySet(), Collections.emptySet(), false);
				error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.ePredicateError , error);

				processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(positionableFilter, mockUfv1, Collections.emptySet(), Collections.emptySet(), false);
				error = processor.positionableFitsFilter();
				assertEquals(FilterErrorType.eNoError, error);

			}).throwIfError();
		} finally {
			// The reset runs in a session of its own so it happens even when the test session
			// failed.
			sessionForYard1111().invokeRunnable(() -> {
				IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
				BooleanConfig yardAdditionalDiagnosticSetting = yardUtils.getAdditionalDeckingDiagnosticSetting();
				setSetting(yardAdditionalDiagnosticSetting, Boolean.FALSE);
			}).throwIfError();
		}
	}

	/**
	 * Checks a mock unit against a trivial filter that has no executable predicate
	 */
	public void testUfvFitsTrivialFilter() {
		// The FilteredUnit logger is raised to TRACE for this test only; the finally block puts
		// back the level found here, which setUp set to DEBUG.
		Logger filteredUnitLogger = Logger.getLogger(FilteredUnit.class);
		Level wasLoggingLevel = filteredUnitLogger.getLevel();
		filteredUnitLogger.setLevel(Level.TRACE);
		try {
			sessionForYard1111().invokeRunnable(() -> {
				AllocFilter xpsAllocFilter = new AllocFilter();
				xpsAllocFilter.setAfYard(ContextHelper.getThreadYard());
				FilterTestUtils.prepareTrivialAllocFilter(xpsAllocFilter);

				AllocationFilter allocationFilter = new AllocationFilter();
				SavedFilterUtils.populateFromXpsFilter(allocationFilter, xpsAllocFilter);

				SavedPredicate predicate = allocationFilter.getFilterBasePredicate();
				// The trivial filter converts to a base predicate with no executable part, which
				// is the case this test covers.
				assertNull(predicate.getExecutablePredicate());

				UnitFacilityVisit ufv = FilterTestUtils.createMockUfvForBasePredicateTest(null, true);

				// Saved before the processor is built, since the positionable filter is loaded by
				// the saved filter's pkey.
				HibernateApi.getInstance().save(allocationFilter);
				PositionableFilterProcessor processor = new FilterProcessorSaTestSuite.FakeFilterProcessor(
						savedFilterToPositionableFilter(allocationFilter), ufv, Collections.emptySet(), Collections.emptySet(), false);
				FilterErrorType error = processor.positionableFitsFilter();
				// With no executable predicate to apply, the mock unit is accepted.
				assertEquals(FilterErrorType.eNoError, error);
			}).throwIfError();
		} finally {
			filteredUnitLogger.setLevel(wasLoggingLevel);
		}
	}

	// private functions
	/**
	 * Prepare UFV and WIs for test
	 */
	private void prepareUfvAndWIs() {

		// The purge runs in its own session ahead of creation, so a unit left under the same
		// equipment id by an earlier run is gone before the new one is made.
		sessionForYard1111().invokeRunnable(() -> {
			InventoryTestUtils.purgeUnitsByEqId("TSTU000001");
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Inbound is the generic truck visit and outbound the generic vessel visit; the
			// outbound one is what testCreateFilteredUnit reads as the intended outbound id.
			UnitFacilityVisit aUfv1 = InventoryTestUtils.makeUfv("TSTU000001", "4400", UfvTransitStateEnum.S40_YARD,
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), null);
			HibernateApi.getInstance().save(aUfv1);
			// Only the key leaves this session; the next run rehydrates the unit from it.
			_ufv1Gkey = aUfv1.getUfvGkey();
		}).throwIfError();

		//prepare 2 WIs
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(_ufv1Gkey);
			getUniqueId("PELS", 7);

			// A unique vessel visit id keeps runs apart, and the load queue's name and position
			// are built from it.
			String cvId = getUniqueId("PELS", 3);
			CarrierVisit cv = createTestVesselVisit(cvId, "APL");

			// The queue is set up as a LOAD queue located on the test vessel, and both
			// instructions below are placed in it.
			WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), 45l);
			wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
			wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
			wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
			wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

			//prev (discharge)
			WorkInstruction wiPrev = WorkInstruction.findOrCreateWorkInstruction(
					ufv1.getUyvForYard(ContextHelper.getThreadYard()), 1.0, wq, 1);
			wiPrev.updateWiMoveStage(WiMoveStageEnum.COMPLETE);
			wiPrev.updateWiMoveKind(WiMoveKindEnum.VeslDisch);

			HibernateApi.getInstance().save(wiPrev);
			_wiPrevGkey = wiPrev.getWiGkey();

			//next (loading)
			WorkInstruction wiNext = WorkInstruction.findOrCreateWorkInstruction(
					ufv1.getUyvForYard(ContextHelper.getThreadYard()), 2.0, wq, 2);
			wiNext.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
			// The load instruction is put on the generic vessel visit with empty slot strings;
			// this is the position read back as the next instruction's location.
			wiNext.updateWiPosition(
					LocPosition.createVesselPosition(CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), "", "", false));

			HibernateApi.getInstance().save(wiNext);
			_wiNextGkey = wiNext.getWiGkey();
		}).throwIfError();
	}

	/**
	 * Deletes every allocation filter so filters saved by earlier runs cannot interfere, then
	 * switches the diagnostic setting on; callers must switch it off again.
	 */
	private void purgeFiltersAddDiagnosticSetting() {
		sessionForYard1111().invokeRunnable(() -> {
			InventoryTestUtils.purgeAllAllocationFilters();

			IArgoYardUtils yardUtils = (IArgoYardUtils) Roastery.getBean("argoYardUtils");
			BooleanConfig yardAdditionalDiagnosticSetting = yardUtils.getAdditionalDeckingDiagnosticSetting();
			setSetting(yardAdditionalDiagnosticSetting, Boolean.TRUE);
		}).throwIfError();
	}

	/**
	 * Special test version of PositionableFilterProcessor that is used for testing without touching
	 * the database. For this it supports setting a mock UnitFacilityVisit in the protected _unit
	 * member instead of filling it's field vault.
	 */
	private static class FakeFilterProcessor extends PositionableFilterProcessor {

		/**
		 * Constructor for testing
		 *
		 * @param inFilter                  Filter to use for testing
		 * @param inUfv                     Unit to test
		 * @param inRealPosSet              list of positions to allow
		 * @param inSeqPosSet               list of sequenced positions to allow
		 * @param inAGOverridesWeightRange  if true on Assigned Goal Equipment Group's weight range setting
		 */
		FakeFilterProcessor(@NotNull PositionableFilter inFilter, @NotNull UnitFacilityVisit inUfv,
		                    @NotNull Set<LocTypeEnum> inRealPosSet, @NotNull Set<LocTypeEnum> inSeqPosSet,
		                    boolean inAGOverridesWeightRange) {

			// The gkey 0 is never loaded because createFilteredUnit below returns null; _unit is
			// then built straight from the mock's value object, with the previous and next work
			// instruction holders left null.
			super(inFilter, 0l, inRealPosSet, inSeqPosSet, inAGOverridesWeightRange);
			_unit = new FilteredUnit(inUfv.getValueObject(), null, null, null);
		}

		/**
		 * Returning null keeps the base constructor from reading a unit; the subclass constructor
		 * fills _unit afterwards, so it must stay the last step there.
		 */
		@Override
		@Nullable
		protected FilteredUnit createFilteredUnit(Long inUfvGkey) {
			//do nothing
			return null;
		}

		/**
		 * Always reports no position error, so these tests exercise only filter matching and the
		 * empty position sets they pass never reject a unit.
		 */
		@Override
		// for tests here
		protected FilterErrorType fitsRealAndSeqPosition() {
			return FilterErrorType.eNoError;
		}
	}

	/**
	 * Reads the saved filter back by its pkey through the database accessor, so the filter must
	 * already be saved.
	 */
	private static PositionableFilter savedFilterToPositionableFilter (AllocationFilter inFilter) {
		IFilterDataAccessor dataAccessor = new FilterDbDataAccessor();
		return dataAccessor.getPositionableFilterFromPkey(inFilter.getFilterPkey());
	}
}
