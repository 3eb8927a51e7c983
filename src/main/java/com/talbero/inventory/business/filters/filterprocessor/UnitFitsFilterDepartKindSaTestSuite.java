/*
 * Checks how FilteredUnit.fitsFilter judges a unit's outbound departure kind against positionable
 * filters. setUp builds six units through createFilteredUnit and seven filters through
 * createMockFilter, all backed by EasyMock stubs. Each unit gets a mocked vessel manager, injected
 * through FakeFilteredUnit, that answers the classification checks. Each test applies one filter
 * to all six units and expects eNoError for a match and eDepartKindError for any other unit. Since
 * the base test case runs setUp before every test method, each test works on newly built units and
 * filters.
 */
package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.filters.filterutils.FilterErrorType;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.filters.model.PositionableFilterItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;

/**
 * Tests are discovered by their test-prefixed public methods, and each one gets its own instance
 * built through this constructor.
 */
public class UnitFitsFilterDepartKindSaTestSuite extends BaseArgoTestCase {
	/**
	 * Creates a default test case suitable for automatic test discovery
	 */
	public UnitFitsFilterDepartKindSaTestSuite(String inTestName) {
		super(inTestName);
	}

	/**
	 * Create the units and filters to test against
	 */
	@Override
	protected void setUp() throws Exception {
		// The base setup has to run first, before any mock or unit in this suite is built.
		super.setUp();

		// Create units with different outbound carrier modes and vessel classifications
		_unitObDeepSea = createFilteredUnit(LocTypeEnum.VESSEL, true, false, false);
		_unitObBarge = createFilteredUnit(LocTypeEnum.VESSEL, false, true, false);
		_unitObFeeder = createFilteredUnit(LocTypeEnum.VESSEL, false, false, true);
		_unitObRail = createFilteredUnit(LocTypeEnum.TRAIN, false, false, false);
		_unitObTruck = createFilteredUnit(LocTypeEnum.TRUCK, false, false, false);
		// A unit with the COMMUNITY location type stands for storage and is expected to fail every
		// depart-kind filter that uses the value "7".
		_unitObStorage = createFilteredUnit(LocTypeEnum.COMMUNITY, false, false, false);

		// Create positionable filters with different depart kind items and care flag "7"
		_mockFilterVesselDepart = createMockFilter("VESSEL_DEPART", "7");
		_mockFilterDeepSeaDepart = createMockFilter("DEEPSEA_DEPART", "7");
		_mockFilterBargeDepart = createMockFilter("BARGE_DEPART", "7");
		_mockFilterFeederDepart = createMockFilter("FEEDER_DEPART", "7");
		_mockFilterTruckDepart = createMockFilter("TRUCK_DEPART", "7");
		_mockFilterRailDepart = createMockFilter("RAIL_DEPART", "7");


		// This filter uses the same rail field as the rail filter but the value "2", and
		// testFitFilterNotCare expects every unit to pass it, rail or not.
		_mockFilterNotCare = createMockFilter("RAIL_DEPART", "2");

		// Set up logging level
		LOGGER.setLevel(Level.DEBUG);

	}

	/**
	 * Deep-sea, barge and feeder units all count as vessel departures; rail, truck and storage units do not.
	 */
	public void testFitFilterVessel() {
		assertEquals(FilterErrorType.eNoError, _unitObDeepSea.fitsFilter(_mockFilterVesselDepart));
		assertEquals(FilterErrorType.eNoError, _unitObBarge.fitsFilter(_mockFilterVesselDepart));
		assertEquals(FilterErrorType.eNoError, _unitObFeeder.fitsFilter(_mockFilterVesselDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObRail.fitsFilter(_mockFilterVesselDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObTruck.fitsFilter(_mockFilterVesselDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObStorage.fitsFilter(_mockFilterVesselDepart));
	}

	/**
	 * Only the unit classified as deep sea passes, so barge and feeder vessels count as vessel
	 * departures but not as deep-sea departures.
	 */
	public void testFitFilterDeepSea() {
		assertEquals(FilterErrorType.eNoError, _unitObDeepSea.fitsFilter(_mockFilterDeepSeaDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObBarge.fitsFilter(_mockFilterDeepSeaDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObFeeder.fitsFilter(_mockFilterDeepSeaDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObRail.fitsFilter(_mockFilterDeepSeaDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObTruck.fitsFilter(_mockFilterDeepSeaDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObStorage.fitsFilter(_mockFilterDeepSeaDepart));
	}


	/**
	 * Of the three vessel units only the barge passes, and rail, truck and storage are rejected.
	 */
	public void testFitFilterBarge() {
		assertEquals(FilterErrorType.eDepartKindError, _unitObDeepSea.fitsFilter(_mockFilterBargeDepart));
		assertEquals(FilterErrorType.eNoError, _unitObBarge.fitsFilter(_mockFilterBargeDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObFeeder.fitsFilter(_mockFilterBargeDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObRail.fitsFilter(_mockFilterBargeDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObTruck.fitsFilter(_mockFilterBargeDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObStorage.fitsFilter(_mockFilterBargeDepart));
	}

	/**
	 * Only the feeder unit passes.
	 */
	public void testFitFilterFeeder() {
		assertEquals(FilterErrorType.eDepartKindError, _unitObDeepSea.fitsFilter(_mockFilterFeederDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObBarge.fitsFilter(_mockFilterFeederDepart));
		assertEquals(FilterErrorType.eNoError, _unitObFeeder.fitsFilter(_mockFilterFeederDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObRail.fitsFilter(_mockFilterFeederDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObTruck.fitsFilter(_mockFilterFeederDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObStorage.fitsFilter(_mockFilterFeederDepart));
	}

	/**
	 * Despite its name, this test applies the truck filter, and only the truck unit passes.
	 */
	public void testFitTruckFeeder() {
		assertEquals(FilterErrorType.eDepartKindError, _unitObDeepSea.fitsFilter(_mockFilterTruckDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObBarge.fitsFilter(_mockFilterTruckDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObFeeder.fitsFilter(_mockFilterTruckDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObRail.fitsFilter(_mockFilterTruckDepart));
		assertEquals(FilterErrorType.eNoError, _unitObTruck.fitsFilter(_mockFilterTruckDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObStorage.fitsFilter(_mockFilterTruckDepart));
	}

	/**
	 * Despite its name, this test applies the rail filter, and only the rail unit passes.
	 */
	public void testFitRailFeeder() {
		assertEquals(FilterErrorType.eDepartKindError, _unitObDeepSea.fitsFilter(_mockFilterRailDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObBarge.fitsFilter(_mockFilterRailDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObFeeder.fitsFilter(_mockFilterRailDepart));
		assertEquals(FilterErrorType.eNoError, _unitObRail.fitsFilter(_mockFilterRailDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObTruck.fitsFilter(_mockFilterRailDepart));
		assertEquals(FilterErrorType.eDepartKindError, _unitObStorage.fitsFilter(_mockFilterRailDepart));

	}

	/**
	 * Compare testFitRailFeeder: the same rail field with value "2" accepts the five units that
	 * the rail filter with "7" rejects.
	 */
	public void testFitFilterNotCare() {
		// Filter says I don't care on any of these
		assertEquals(FilterErrorType.eNoError, _unitObDeepSea.fitsFilter(_mockFilterNotCare));
		assertEquals(FilterErrorType.eNoError, _unitObBarge.fitsFilter(_mockFilterNotCare));
		assertEquals(FilterErrorType.eNoError, _unitObFeeder.fitsFilter(_mockFilterNotCare));
		assertEquals(FilterErrorType.eNoError, _unitObRail.fitsFilter(_mockFilterNotCare));
		assertEquals(FilterErrorType.eNoError, _unitObTruck.fitsFilter(_mockFilterNotCare));
		assertEquals(FilterErrorType.eNoError, _unitObStorage.fitsFilter(_mockFilterNotCare));
	}





	/**
	 * method used to create a mock Filter with a depart kind item and a DKND item.
	 * @param inDepartKind departure kind
	 * @param inBitmapCareFlag value of the depart kind item
	 * @return filter a positionablefilter
	 */
	private static PositionableFilter createMockFilter(String inDepartKind, String inBitmapCareFlag) {

		// Stub answers from andStubReturn allow any number of calls, and replay must come before
		// the mock is used, or calls would be recorded instead of answered.
		PositionableFilterItem itemDKND = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemDKND.getField()).andStubReturn("DKND");
		EasyMock.expect(itemDKND.getValue()).andStubReturn("");
		EasyMock.replay(itemDKND);

		// The depart-kind item carries both the field name under test and the value passed in.
		PositionableFilterItem itemDepart = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemDepart.getField()).andStubReturn(inDepartKind);
		EasyMock.expect(itemDepart.getValue()).andStubReturn(inBitmapCareFlag);
		EasyMock.replay(itemDepart);

		// The depart-kind item is placed before the DKND item in the list the filter returns.
		List<PositionableFilterItem> filterItemList = new ArrayList<PositionableFilterItem>();
		filterItemList.add(itemDepart);
		filterItemList.add(itemDKND);

		// The filter itself is stubbed for name, item list and base predicate, so fitsFilter has
		// every answer it needs without a real filter.
		PositionableFilter filter = EasyMock.createMock(PositionableFilter.class);
		EasyMock.expect(filter.getName()).andStubReturn("FilterName");
		EasyMock.expect(filter.getFilterItemList()).andStubReturn(filterItemList);
		// The base predicate is stubbed to return null.
		EasyMock.expect(filter.getBasePredicate()).andStubReturn(null);
		EasyMock.replay(filter);
		return filter;
	}


	/**
	 * Create a filtered unit with the specified outbound carrier mode and vessel classification
	 */
	private static FilteredUnit createFilteredUnit(LocTypeEnum inObCarrierMode, boolean inObDeepSea, boolean inObBarge,
			boolean inObFeeder) {
		// The unit holder answers only the intended outbound carrier mode and the unit id, so any
		// other field requested by fitsFilter is not stubbed.
		ValueHolder unitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(unitVh.getFieldValue(UnitField.UFV_INTENDED_OB_CARRIER_MODE)).andStubReturn(inObCarrierMode);
		EasyMock.expect(unitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn("TESU00001");
		EasyMock.replay(unitVh);

		// The classification key is built with MetafieldIdFactory.valueOf, and the stub below
		// answers only calls made with this id.
		final MetafieldId vvdClassification = MetafieldIdFactory.valueOf("vvdClassification");
		ValueHolder obVvdVh = EasyMock.createMock(ValueHolder.class);
		// The flags are tested in the order deep sea, barge, feeder; for example (false, true,
		// false) yields "Barge".
		EasyMock.expect(obVvdVh.getFieldValue(vvdClassification))
				.andStubReturn(inObDeepSea ? "DeepSea" : inObBarge ? "Barge" : inObFeeder ? "Feeder" : "");
		EasyMock.replay(obVvdVh);

		// The vessel manager mock answers the classification checks from the outbound visit's classification
		final boolean isDeepSea= "DeepSea" == obVvdVh.getFieldValue(vvdClassification);
		final boolean isBarge = "Barge" == obVvdVh.getFieldValue(vvdClassification);
		final boolean isFeeder = "Feeder" == obVvdVh.getFieldValue(vvdClassification);
		// Vessel is the union of the three classifications, which is why testFitFilterVessel
		// expects all three vessel units to pass.
		final boolean isVessel= isDeepSea || isBarge || isFeeder;

		// The manager answers only when called with this exact obVvdVh holder, the same one passed
		// to the unit below.
		final ArgoVesselManager mockVesselManager = EasyMock.createMock(ArgoVesselManager.class);
		EasyMock.expect(mockVesselManager.isVesselClassificationVessel(obVvdVh)).andStubReturn(isVessel);
		EasyMock.expect(mockVesselManager.isVesselClassificationDeepSea(obVvdVh)).andStubReturn(isDeepSea);
		EasyMock.expect(mockVesselManager.isVesselClassificationBarge(obVvdVh)).andStubReturn(isBarge);
		EasyMock.expect(mockVesselManager.isVesselClassificationFeeder(obVvdVh)).andStubReturn(isFeeder);
		EasyMock.replay(mockVesselManager);

		// The two work-instruction holders are passed as null, so only the unit holder and the
		// outbound visit holder supply data.
		FilteredUnit filteredUnit = new FakeFilteredUnit(unitVh, null, null, obVvdVh, mockVesselManager);
		return filteredUnit;
	}





	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitFitsFilterDepartKindSaTestSuite.class);

	/* Filtered Unit with Smart Agent Depart Kind set*/
	private FilteredUnit _unitObDeepSea;
	/**
	 * Each unit field is rebuilt by setUp before every test.
	 */
	private FilteredUnit _unitObBarge;
	private FilteredUnit _unitObFeeder;
	private FilteredUnit _unitObRail;
	private FilteredUnit _unitObTruck;
	private FilteredUnit _unitObStorage;

	/* Mock Filters */
	private PositionableFilter _mockFilterVesselDepart;
	/**
	 * Each filter field is rebuilt by setUp before every test and is shared by all six units
	 * within a test.
	 */
	private PositionableFilter _mockFilterDeepSeaDepart;
	private PositionableFilter _mockFilterBargeDepart;
	private PositionableFilter _mockFilterFeederDepart;
	private PositionableFilter _mockFilterTruckDepart;
	private PositionableFilter _mockFilterRailDepart;

	/**
	 * This filter is used only by testFitFilterNotCare.
	 */
	private PositionableFilter _mockFilterNotCare;

	/**
	 * FakeFilteredUnit overrides getVesselManager() to return the passed in mock ArgoVesselManager
	 */
	private static class FakeFilteredUnit extends FilteredUnit {
		/**
		 * The three holders go to the FilteredUnit constructor unchanged, and the manager is kept
		 * here so that the override below can return it.
		 */
		FakeFilteredUnit(ValueHolder inUnitVh, ValueHolder inWiVh, ValueHolder inPrevWiVh, ValueHolder inObVvdVh, ArgoVesselManager inVesselManager) {
			super(inUnitVh, inWiVh, inPrevWiVh, inObVvdVh);
			_vesselManager = inVesselManager;
		}

		/**
		 * Overriding getVesselManager is how the mocked manager reaches the classification checks
		 * inside fitsFilter.
		 */
		@Override
		@NotNull
		protected ArgoVesselManager getVesselManager() {
			return _vesselManager;
		}
		/**
		 * The field is set once, in the constructor.
		 */
		private ArgoVesselManager _vesselManager;
	}

}
