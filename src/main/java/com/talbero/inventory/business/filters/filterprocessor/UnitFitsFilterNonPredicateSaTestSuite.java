package com.talbero.inventory.business.filters.filterprocessor;

import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.filters.AllocationFilter;
import com.talbero.inventory.business.filters.model.PositionableFilter;
import com.talbero.inventory.business.filters.model.PositionableFilterItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;

import static com.talbero.inventory.business.filters.filterutils.FilterErrorType.*;

/**
 * Checks FilteredUnit.fitsFilter against one filter field at a time. Each filter holds a single
 * item and no base predicate, so the returned FilterErrorType names the one field that failed.
 * Filters and value holders are default EasyMock mocks, which throw on any call that was not
 * recorded. If FilteredUnit starts reading another field for a filter, the helper for that test
 * needs a matching stub.
 */
public class UnitFitsFilterNonPredicateSaTestSuite extends BaseArgoTestCase {
	/**
	 * The test name is passed to the base test case.
	 */
	public UnitFitsFilterNonPredicateSaTestSuite(String inTestName) {
		super(inTestName);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Debug is set on this suite and on the three processing classes so each match decision is
		// logged. Log4j keeps one logger per name, so these levels stay set for later tests in the
		// same JVM.
		LOGGER.setLevel(Level.DEBUG);
		Logger.getLogger(FilteredUnit.class).setLevel(Level.DEBUG);
		Logger.getLogger(FilterItemProcessor.class).setLevel(Level.DEBUG);
		Logger.getLogger(PositionableFilterProcessor.class).setLevel(Level.DEBUG);
	}

	public void testFitFilterHazard() {
		// Hazards and Commodity entities are created here and handed to FilteredUnit by key, so
		// this body runs inside sessionForYard1111().
		sessionForYard1111().invokeRunnable(() -> {
            // Positive Hazard test
            PositionableFilter filterHazard = createMockFilterHazard();
            // Both units carry IMDG_12 and IMDG_51, and only the first adds IMDG_21. Only that
            // unit is expected to fit "2%,7%", so one matching hazard out of three is enough and
            // the other two match neither alternative.
            FilteredUnit unitWithImo21 = createFilteredUnitForIMOC(true);
            FilteredUnit unitWithoutImo21 = createFilteredUnitForIMOC(false);
            // Expecting a match
            assertEquals(eNoError, unitWithImo21.fitsFilter(filterHazard));
            // Expecting no match
            assertEquals(eHazardsError, unitWithoutImo21.fitsFilter(filterHazard));
        }).throwIfError();
	}

	public void testHonHazardUnitFitNegativeHazardFilter(){
	    sessionForYard1111().invokeRunnable(() -> {
	        PositionableFilter filterHazard = createMockNegativeHazardFilter();
            FilteredUnit unitWithoutHaz = createFilteredUnitNoHazards();

            // The unit has a Hazards entity with no items and is expected to fit the negative
            // pattern "!1%!7%".
            assertEquals(eNoError, unitWithoutHaz.fitsFilter(filterHazard));
        }).throwIfError();

    }

	public void testFitFilterCommodity() {
		sessionForYard1111().invokeRunnable(() -> {
            // Positive Commodity test
            PositionableFilter filterCOMD = createMockFilterCommodity();
            // "ABC" fits "A_C" and "ABBC" does not, so "_" stands for exactly one character.
            FilteredUnit unitWithComd = createFilteredUnitForCOMD(true);
            FilteredUnit unitWithoutComd = createFilteredUnitForCOMD(false);
            // Expecting a match
            assertEquals(eNoError, unitWithComd.fitsFilter(filterCOMD));
            // Expecting no match
            assertEquals(eCommodityError, unitWithoutComd.fitsFilter(filterCOMD));
        }).throwIfError();
	}

	public void testFitFilterYardBlock() {
		// Positive Yard Block test
		PositionableFilter filterYardBlock = createMockFilterYardBlock();
		// The flags are UFV in yard, WI in yard, and whether the bin names fit. A unit either on
		// the UFV or on the WI in YARD fits. With neither in YARD, the result is eYardBlockError
		// even though the name fits.
		FilteredUnit unitInBlockABBC = createFilteredUnitForYardBinTests(true, false, true);
		// Expecting a match because ufv loc type is in yard
		assertEquals(eNoError, unitInBlockABBC.fitsFilter(filterYardBlock));


		// Expecting a match because yard position set on the wi
		FilteredUnit unitWiInBlockABBC = createFilteredUnitForYardBinTests(false, true, true);
		assertEquals(eNoError, unitWiInBlockABBC.fitsFilter(filterYardBlock));

		// Expecting no match (eYardBlockError) due to ufv and wi loc type
		// not matching
		FilteredUnit unitNotInYard = createFilteredUnitForYardBinTests(false, false, true);
		assertEquals(eYardBlockError, unitNotInYard.fitsFilter(filterYardBlock));

		// Expecting no match (eYardBlockError) due to unit position not matching filter value
		FilteredUnit unitInBlockABC = createFilteredUnitForYardBinTests(true, false, false);
		assertEquals(eYardBlockError, unitInBlockABC.fitsFilter(filterYardBlock));
	}

	public void testFitFilterYardRow() {
		// Positive Yard Row test
		PositionableFilter filterYardRow = createMockFilterYardRow();

		FilteredUnit unitInRowA1 = createFilteredUnitForYardBinTests(true, false, true);
		assertEquals(eNoError, unitInRowA1.fitsFilter(filterYardRow));

		FilteredUnit unitWiInRowA1 = createFilteredUnitForYardBinTests(false, true, true);
		assertEquals(eNoError, unitWiInRowA1.fitsFilter(filterYardRow));

		FilteredUnit unitNotInYard = createFilteredUnitForYardBinTests(false, false, true);
		assertEquals(eYardRowError, unitNotInYard.fitsFilter(filterYardRow));

		FilteredUnit unitInRowB1 = createFilteredUnitForYardBinTests(true, false, false);
		assertEquals(eYardRowError, unitInRowB1.fitsFilter(filterYardRow));
	}

	public void testFitFilterYardStack() {
		PositionableFilter filterYardStack = createMockFilterYardStack();

		FilteredUnit unitInStackF3 = createFilteredUnitForYardBinTests(true, false, true);
		assertEquals(eNoError, unitInStackF3.fitsFilter(filterYardStack));

		FilteredUnit unitWiInStackF3 = createFilteredUnitForYardBinTests(false, true, true);
		assertEquals(eNoError, unitWiInStackF3.fitsFilter(filterYardStack));

		FilteredUnit unitNotInYard = createFilteredUnitForYardBinTests(false, false, true);
		assertEquals(eYardStackError, unitNotInYard.fitsFilter(filterYardStack));

		FilteredUnit unitInRowB1 = createFilteredUnitForYardBinTests(true, false, false);
		assertEquals(eYardStackError, unitInRowB1.fitsFilter(filterYardStack));
	}

	public void testFitFilterYardTier() {
		PositionableFilter filterYardTier = createMockFilterYardTier();

		// "A" has no wildcard, so only the exact tier name "A" fits and "1" fails.
		FilteredUnit unitInTierA = createFilteredUnitForYardBinTests(true, false, true);
		assertEquals(eNoError, unitInTierA.fitsFilter(filterYardTier));

		FilteredUnit unitWiInTierA = createFilteredUnitForYardBinTests(false, true, true);
		assertEquals(eNoError, unitWiInTierA.fitsFilter(filterYardTier));

		FilteredUnit unitNotInYard = createFilteredUnitForYardBinTests(false, false, true);
		assertEquals(eYardTierError, unitNotInYard.fitsFilter(filterYardTier));

		FilteredUnit unitInTier1 = createFilteredUnitForYardBinTests(true, false, false);
		assertEquals(eYardTierError, unitInTier1.fitsFilter(filterYardTier));
	}

	public void testFitFilterVesselOpenReceival() {
		PositionableFilter filterVesselOpenReceival = createMockFilterVesselOpenReceival();
		// 60 * 60 * 1000 ms is one hour, so begin-receive is set one hour before or one hour after
		// now. Only the past time is expected to fit.
		Date pastTime = new Date(TimeUtils.getCurrentTimeMillis() - 60 * 60 * 1000);
		Date futureTime = new Date(TimeUtils.getCurrentTimeMillis() + 60 * 60 * 1000);

		FilteredUnit unitReady = createFilteredUnitForVesselOpenReceival(pastTime);
		assertEquals(eNoError, unitReady.fitsFilter(filterVesselOpenReceival));

		FilteredUnit unitNotReady = createFilteredUnitForVesselOpenReceival(futureTime);
		assertEquals(eOpenForReceivalError, unitNotReady.fitsFilter(filterVesselOpenReceival));
	}

	public void testFitFilterVesselBay() {
		PositionableFilter filterVesselBay = createMockFilterVesselBay();

		// The flags are UFV on vessel, WI on vessel, and whether the bay name fits. "12A" fits
		// "12%" and "11A" does not. With neither loc type VESSEL the result is eVesselBayError
		// even though the bay name fits.
		FilteredUnit unitInBay12A = createFilteredUnitForVesselBay(true, false, true);
		assertEquals(eNoError, unitInBay12A.fitsFilter(filterVesselBay));

		FilteredUnit unitWiInBay12A = createFilteredUnitForVesselBay(false, true, true);
		assertEquals(eNoError, unitWiInBay12A.fitsFilter(filterVesselBay));

		FilteredUnit unitNotInVessel = createFilteredUnitForVesselBay(false, false, true);
		assertEquals(eVesselBayError, unitNotInVessel.fitsFilter(filterVesselBay));

		FilteredUnit unitInBay11A = createFilteredUnitForVesselBay(true, false, false);
		assertEquals(eVesselBayError, unitInBay11A.fitsFilter(filterVesselBay));
	}

	public void testFitFilterFromTo() {
		PositionableFilter filterFromTo = createMockFilterFromTo();

		// The flags are whether a WI exists and whether the UFV is in YARD rather than TRAIN. The
		// WI loc type is always COMMUNITY. Without a WI the result is eFromToError even for a unit
		// in YARD.
		FilteredUnit unitFromYard = createFilteredUnitForFromTo(true, true);
		assertEquals(eNoError, unitFromYard.fitsFilter(filterFromTo));

		FilteredUnit unitFromRail = createFilteredUnitForFromTo(true, false);
		assertEquals(eFromToError, unitFromRail.fitsFilter(filterFromTo));

		FilteredUnit unitUnplanned = createFilteredUnitForFromTo(false, true);
		assertEquals(eFromToError, unitUnplanned.fitsFilter(filterFromTo));
	}

	public void testFitFilterMoveKind() {
		PositionableFilter filterMoveKind = createMockFilterMoveKind();

		// RailLoad satisfies "DLVR,RLOD" and YardMove does not. With no WI there is no move kind,
		// so the unit fails.
		FilteredUnit unitDlvr = createFilteredUnitForMoveKind(true, true);
		assertEquals(eNoError, unitDlvr.fitsFilter(filterMoveKind));

		FilteredUnit unitYardMove = createFilteredUnitForMoveKind(true, false);
		assertEquals(eMoveKindError, unitYardMove.fitsFilter(filterMoveKind));

		FilteredUnit unitUnplanned = createFilteredUnitForMoveKind(false, true);
		assertEquals(eMoveKindError, unitUnplanned.fitsFilter(filterMoveKind));
	}

	public void testFitFilterIsPlanned() {
		PositionableFilter filterIsPlanned = createMockFilterIsPlanned();

		// Only the presence of a WI differs between the two units. The filter value is the same
		// "7" constant the twin lift yard filter uses.
		FilteredUnit unitPlanned = createFilteredUnitForMoveKind(true, true);
		assertEquals(eNoError, unitPlanned.fitsFilter(filterIsPlanned));

		FilteredUnit unitUnplanned = createFilteredUnitForMoveKind(false, true);
		assertEquals(ePlannedError, unitUnplanned.fitsFilter(filterIsPlanned));
	}

	public void testFitFilterIsMounted() {
		PositionableFilter filterIsMounted = createMockFilterIsMounted();

		// A unit fits only when it is PRIMARY, has a combo, and the combo holds a unit in the
		// CARRIAGE role. Each later case removes one of these three conditions.
		FilteredUnit unitPrimaryWithCarriage = createFilteredUnitForMounted(true, true, true);
		assertEquals(eNoError, unitPrimaryWithCarriage.fitsFilter(filterIsMounted));

		FilteredUnit unitNonPrimary = createFilteredUnitForMounted(false, true, true);
		assertEquals(eMountedError, unitNonPrimary.fitsFilter(filterIsMounted));

		FilteredUnit unitWithoutCombo = createFilteredUnitForMounted(true, false, true);
		assertEquals(eMountedError, unitWithoutCombo.fitsFilter(filterIsMounted));

		FilteredUnit unitWithoutCarriage = createFilteredUnitForMounted(true, true, false);
		assertEquals(eMountedError, unitWithoutCarriage.fitsFilter(filterIsMounted));
	}

	public void testFitFilterCurLocQual() {
		PositionableFilter filterCurLocQual = createMockFilterCurLocQual();

		FilteredUnit unitWithWiInProgress = createFilteredUnitForCurLocQual(LocTypeEnum.YARD, true);
		assertEquals(eCurLocQualError, unitWithWiInProgress.fitsFilter(filterCurLocQual));

		// A planned (not yet started) WI leaves the unit at its yard qualifier "Y", which fits.
		FilteredUnit unitWithWiNotInProgress = createFilteredUnitForCurLocQual(LocTypeEnum.YARD, false);
		assertEquals(eNoError, unitWithWiNotInProgress.fitsFilter(filterCurLocQual));
	}

	public void testFitFilterFutureLocQual() {
		PositionableFilter filterFutureLocQual = createMockFilterFutureLocQual();

		// The pattern is "Y". Without a WI, the UFV loc type decides: YARD fits, VESSEL fails.
		// With a WI, the WI position loc type decides, so a unit in YARD planned to VESSEL fails
		// and a unit on TRUCK planned to YARD fits.
		FilteredUnit unitUnplannedInYard = createFilteredUnitForFutureLocQual(LocTypeEnum.YARD, false, null);
		assertEquals(eNoError, unitUnplannedInYard.fitsFilter(filterFutureLocQual));

		FilteredUnit unitUnplannedOnVessel = createFilteredUnitForFutureLocQual(LocTypeEnum.VESSEL, false, null);
		assertEquals(eFutureLocQualError, unitUnplannedOnVessel.fitsFilter(filterFutureLocQual));

		FilteredUnit unitPlannedToVessel = createFilteredUnitForFutureLocQual(LocTypeEnum.YARD, true, LocTypeEnum.VESSEL);
		assertEquals(eFutureLocQualError, unitPlannedToVessel.fitsFilter(filterFutureLocQual));

		FilteredUnit unitPlannedToYard = createFilteredUnitForFutureLocQual(LocTypeEnum.TRUCK, true, LocTypeEnum.YARD);
		assertEquals(eNoError, unitPlannedToYard.fitsFilter(filterFutureLocQual));
	}

	public void testFitFilterPowName() {
		PositionableFilter filterPow = createMockFilterPowName();

		// Has no Work Instruction
		FilteredUnit unitUnplanned = createFilteredUnitForPowName(false, null);
		assertEquals(ePowError, unitUnplanned.fitsFilter(filterPow));

		// Has Work Instruction
		FilteredUnit unitPlannedToVessel = createFilteredUnitForPowName(true, "UVXYZ");
		assertEquals(eNoError, unitPlannedToVessel.fitsFilter(filterPow));
	}

	public void testFitFilterLiftTypeVessel() {
		PositionableFilter filterLiftType = createMockFilterLiftTypeVessel();

		// Unit is not planned at vessel
		FilteredUnit unitUnplanned = createFilteredUnitForLiftTypeName(false, false, false);
		// TwinWithEnum.PREV counts as twin and fails "SINGLE, TANDEM". NONE without tandem fits as
		// single, and tandem with the previous WI also fits.
		assertEquals(eLiftTypeError, unitUnplanned.fitsFilter(filterLiftType));

		// Unit is planned at vessel but not a single lift
		FilteredUnit unitPlannedToVesselTwin = createFilteredUnitForLiftTypeName(true, true, false);
		assertEquals(eLiftTypeError, unitPlannedToVesselTwin.fitsFilter(filterLiftType));

		// Unit is planned at vessel as a single lift
		FilteredUnit unitPlannedToVesselSingle = createFilteredUnitForLiftTypeName(true, false, false);
		assertEquals(eNoError, unitPlannedToVesselSingle.fitsFilter(filterLiftType));

		// Unit is planned at vessel as a tandem lift
		FilteredUnit unitPlannedToVesselTandem = createFilteredUnitForLiftTypeName(true, false, true);
		assertEquals(eNoError, unitPlannedToVesselTandem.fitsFilter(filterLiftType));
	}

	public void testLoadFitFilterTwinLiftVessel() {
		PositionableFilter filterTwinLiftVessel = createMockFilterTwinLiftVessel();

		// Uncompleted load twin lift intended as put, next move is on the vessel, expect a match
		FilteredUnit unitUncompleteLoadTwinPut = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.Other, false, true);
		// For TLVS, a move fits only when it is a VeslLoad with twin put or a VeslDisch with twin
		// fetch. This holds for a next WI and a previous WI alike. Single moves fail, and yard
		// moves fail with either flag.
		assertEquals(eNoError, unitUncompleteLoadTwinPut.fitsFilter(filterTwinLiftVessel));

		// Uncompleting a load twin lift, as fetch is intended, expect no match
		FilteredUnit unitUncompleteLoadTwinFetch = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.Other, true, false);
		assertEquals(eTwinLiftVesselError, unitUncompleteLoadTwinFetch.fitsFilter(filterTwinLiftVessel));

		// Move is not twin lift, expect filtered out
		FilteredUnit unitUncompleteLoadTwinSingle = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.Other, false, false);
		assertEquals(eTwinLiftVesselError, unitUncompleteLoadTwinSingle.fitsFilter(filterTwinLiftVessel));

		// Completed load twin lift intended as put, expect a match
		FilteredUnit unitCompleteLoadTwinPut = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.VeslLoad, false, true);
		assertEquals(eNoError, unitCompleteLoadTwinPut.fitsFilter(filterTwinLiftVessel));

		FilteredUnit unitCompleteLoadTwinFetch = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.VeslLoad, true, false);
		assertEquals(eTwinLiftVesselError, unitCompleteLoadTwinFetch.fitsFilter(filterTwinLiftVessel));

		FilteredUnit unitCompleteLoadTwinSingle = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.VeslLoad, false, false);
		assertEquals(eTwinLiftVesselError, unitCompleteLoadTwinSingle.fitsFilter(filterTwinLiftVessel));
	}

	public void testDischargeFitFilterTwinLiftVessel() {
		PositionableFilter filterTwinLiftVessel = createMockFilterTwinLiftVessel();

		// Uncompleted discharge twin lift intended as put, expect to be filtered out
		FilteredUnit unitUncompleteDischTwinPut = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.Other, false, true);
		assertEquals(eTwinLiftVesselError, unitUncompleteDischTwinPut.fitsFilter(filterTwinLiftVessel));

		// Uncompleting a discharge twin lift, as fetch is intended, expect match
		FilteredUnit unitUncompleteDischTwinFetch = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.Other, true, false);
		assertEquals(eNoError, unitUncompleteDischTwinFetch.fitsFilter(filterTwinLiftVessel));

		// Move is not twin lift, expect filtered out
		FilteredUnit unitUncompleteDischTwinSingle = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.Other, false, false);
		assertEquals(eTwinLiftVesselError, unitUncompleteDischTwinSingle.fitsFilter(filterTwinLiftVessel));

		// Completed discharge twin lift intended as put, not matched
		FilteredUnit unitCompleteDischTwinPut = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.VeslDisch, false, true);
		assertEquals(eTwinLiftVesselError, unitCompleteDischTwinPut.fitsFilter(filterTwinLiftVessel));

		FilteredUnit unitCompleteDischTwinFetch = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.VeslDisch, true, false);
		assertEquals(eNoError, unitCompleteDischTwinFetch.fitsFilter(filterTwinLiftVessel));

		FilteredUnit unitCompleteDischTwinSingle = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.VeslDisch, false, false);
		assertEquals(eTwinLiftVesselError, unitCompleteDischTwinSingle.fitsFilter(filterTwinLiftVessel));
	}

	public void testYardMoveFitFilterTwinLiftVessel() {
		PositionableFilter filterTwinLiftVessel = createMockFilterTwinLiftVessel();

		// Yard move twin lift intended as put, expect to be filtered out
		FilteredUnit unitUncompleteYardMoveTwinPut = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.YardMove, WiMoveKindEnum.Other, false, true);
		assertEquals(eTwinLiftVesselError, unitUncompleteYardMoveTwinPut.fitsFilter(filterTwinLiftVessel));

		// Uncompleting a yard move twin lift, as fetch is intended, expect to be filtered out
		FilteredUnit unitUncompleteYardMoveTwinFetch = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.YardMove, WiMoveKindEnum.Other, true, false);
		assertEquals(eTwinLiftVesselError, unitUncompleteYardMoveTwinFetch.fitsFilter(filterTwinLiftVessel));

		// Completed yard move twin lift, expect to be filtered out
		FilteredUnit unitCompleteYardMoveTwinPut = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.YardMove, false, true);
		assertEquals(eTwinLiftVesselError, unitCompleteYardMoveTwinPut.fitsFilter(filterTwinLiftVessel));

		FilteredUnit unitCompleteYardMoveTwinFetch = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.YardMove, true, false);
		assertEquals(eTwinLiftVesselError, unitCompleteYardMoveTwinFetch.fitsFilter(filterTwinLiftVessel));
	}

	public void testOutboundFitFilterTwinLiftYard() {
		PositionableFilter filterTwinLiftYard = createMockFilterTwinLiftYard();

		// Rail load intended as twin put, expect to be filtered out
		FilteredUnit unitUncompleteRailLoadTwinPut = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.RailLoad, WiMoveKindEnum.Other, false, true);
		// For TLYD, YardMove fits with put or fetch, Receival fits with put, and VeslLoad fits
		// with fetch. RailLoad with put, VeslDisch with fetch and single moves all fail.
		assertEquals(eTwinLiftYardError, unitUncompleteRailLoadTwinPut.fitsFilter(filterTwinLiftYard));

		// Next move is vessel load intended as twin fetch, expect matched
		FilteredUnit unitUncompleteLoadTwinFetch = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.VeslLoad, WiMoveKindEnum.Other, true, false);
		assertEquals(eNoError, unitUncompleteLoadTwinFetch.fitsFilter(filterTwinLiftYard));

		// Next move is delivery, which is not twin lift, filtered out
		FilteredUnit unitUncompleteDeliveryTwinSingle = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.Delivery, WiMoveKindEnum.Other, false, false);
		assertEquals(eTwinLiftYardError, unitUncompleteDeliveryTwinSingle.fitsFilter(filterTwinLiftYard));

		// Completed rail load intended as twin put, expect filtered out
		FilteredUnit unitCompleteRailLoadTwinPut = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.RailLoad, false, true);
		assertEquals(eTwinLiftYardError, unitCompleteRailLoadTwinPut.fitsFilter(filterTwinLiftYard));

		FilteredUnit unitCompleteLoadTwinFetch = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.VeslLoad, true, false);
		assertEquals(eNoError, unitCompleteLoadTwinFetch.fitsFilter(filterTwinLiftYard));

		FilteredUnit unitCompleteDeliveryTwinSingle = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.Delivery, false, false);
		assertEquals(eTwinLiftYardError, unitCompleteDeliveryTwinSingle.fitsFilter(filterTwinLiftYard));
	}

	public void testInboundFitFilterTwinLiftYard() {
		PositionableFilter filterTwinLiftYard = createMockFilterTwinLiftYard();

		// Receival intended as twin put, expect matched
		FilteredUnit unitUncompleteRecvTwinPut = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.Receival, WiMoveKindEnum.Other, false, true);
		assertEquals(eNoError, unitUncompleteRecvTwinPut.fitsFilter(filterTwinLiftYard));

		// Uncompleting a vessel discharge twin lift, as fetch is intended, expect to be filtered out
		FilteredUnit unitUncompleteDischTwinFetch = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.VeslDisch, WiMoveKindEnum.Other, true, false);
		assertEquals(eTwinLiftYardError, unitUncompleteDischTwinFetch.fitsFilter(filterTwinLiftYard));

		// Next move is rail discharge, which is not twin lift, filtered out
		FilteredUnit unitUncompleteRailDischTwinSingle = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.RailDisch, WiMoveKindEnum.Other, false, false);
		assertEquals(eTwinLiftYardError, unitUncompleteRailDischTwinSingle.fitsFilter(filterTwinLiftYard));

		// Completed receival intended as twin put, expect matched
		FilteredUnit unitCompleteRecvTwinPut = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.Receival, false, true);
		assertEquals(eNoError, unitCompleteRecvTwinPut.fitsFilter(filterTwinLiftYard));

		FilteredUnit unitCompleteDischTwinFetch = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.VeslDisch, true, false);
		assertEquals(eTwinLiftYardError, unitCompleteDischTwinFetch.fitsFilter(filterTwinLiftYard));

		FilteredUnit unitCompleteRailDischTwinSingle = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.RailDisch, false, false);
		assertEquals(eTwinLiftYardError, unitCompleteRailDischTwinSingle.fitsFilter(filterTwinLiftYard));
	}

	public void testYardMoveFitFilterTwinLiftYard() {
		PositionableFilter filterTwinLiftYard = createMockFilterTwinLiftYard();

		// Yard move intended as twin put, expect matched
		FilteredUnit unitUncompleteYardMoveTwinPut = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.YardMove, WiMoveKindEnum.Other, false, true);
		assertEquals(eNoError, unitUncompleteYardMoveTwinPut.fitsFilter(filterTwinLiftYard));

		// Uncompleting a yard move twin lift, as fetch is intended, expect matched
		FilteredUnit unitUncompleteYardMoveTwinFetch = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.YardMove, WiMoveKindEnum.Other, true, false);
		assertEquals(eNoError, unitUncompleteYardMoveTwinFetch.fitsFilter(filterTwinLiftYard));

		// Next move is single, filtered out
		FilteredUnit unitUncompleteYardMoveSingle = createFilteredUnitForTwinLift(
				true, false, WiMoveKindEnum.YardMove, WiMoveKindEnum.Other, false, false);
		assertEquals(eTwinLiftYardError, unitUncompleteYardMoveSingle.fitsFilter(filterTwinLiftYard));

		// Completed yard move twin lift, expect matched
		FilteredUnit unitCompleteYardMoveTwinPut = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.YardMove, false, true);
		assertEquals(eNoError, unitCompleteYardMoveTwinPut.fitsFilter(filterTwinLiftYard));

		FilteredUnit unitCompleteYardMoveTwinFetch = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.YardMove, true, false);
		assertEquals(eNoError, unitCompleteYardMoveTwinFetch.fitsFilter(filterTwinLiftYard));

		FilteredUnit unitCompleteYardMoveSingle = createFilteredUnitForTwinLift(
				false, true, WiMoveKindEnum.Other, WiMoveKindEnum.YardMove, false, false);
		assertEquals(eTwinLiftYardError, unitCompleteYardMoveSingle.fitsFilter(filterTwinLiftYard));
	}

	// --------------------------------------------------------------------------------
	// Create mocks for filters with one test PositionableFilterItem
	// --------------------------------------------------------------------------------

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for IMOC = 2%,7%.<br>
	 */
	private static PositionableFilter createMockFilterHazard() {
		// andStubReturn allows getField() and getValue() to be called any number of times. replay
		// ends recording and must come before the mock is used.
		PositionableFilterItem itemHazard = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemHazard.getField()).andStubReturn("IMOC");
		EasyMock.expect(itemHazard.getValue()).andStubReturn(IMO_CLASS_PATTERNS);
		EasyMock.replay(itemHazard);

		return createMockFilterWithItem(itemHazard);
	}
	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for IMOC = !1%!7%.<br>
	 */
	private static PositionableFilter createMockNegativeHazardFilter() {
		PositionableFilterItem itemHazard = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemHazard.getField()).andStubReturn("IMOC");
		EasyMock.expect(itemHazard.getValue()).andStubReturn(IMO_NEG_CLASS_PATTERNS);
		EasyMock.replay(itemHazard);

		return createMockFilterWithItem(itemHazard);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for COMD=A_C.<br>
	 */
	private static PositionableFilter createMockFilterCommodity() {
		PositionableFilterItem itemCOMD = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemCOMD.getField()).andStubReturn("COMD");
		EasyMock.expect(itemCOMD.getValue()).andStubReturn(COMMODITY_PATTERN);
		EasyMock.replay(itemCOMD);

		return createMockFilterWithItem(itemCOMD);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Yard Block = AB?C.<br>
	 */
	private static PositionableFilter createMockFilterYardBlock() {
		PositionableFilterItem itemYBLK = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemYBLK.getField()).andStubReturn("YBLK");
		EasyMock.expect(itemYBLK.getValue()).andStubReturn(YARD_BLOCK_PATTERN);
		EasyMock.replay(itemYBLK);

		return createMockFilterWithItem(itemYBLK);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Yard Row = A%.<br>
	 */
	private static PositionableFilter createMockFilterYardRow() {
		PositionableFilterItem itemYROW = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemYROW.getField()).andStubReturn("YROW");
		EasyMock.expect(itemYROW.getValue()).andStubReturn(YARD_ROW_PATTERN);
		EasyMock.replay(itemYROW);

		return createMockFilterWithItem(itemYROW);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Yard Stack = ?3.<br>
	 */
	private static PositionableFilter createMockFilterYardStack() {
		PositionableFilterItem itemYSTK = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemYSTK.getField()).andStubReturn("YSTK");
		EasyMock.expect(itemYSTK.getValue()).andStubReturn(YARD_STACK_PATTERN);
		EasyMock.replay(itemYSTK);

		return createMockFilterWithItem(itemYSTK);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Yard Tier = A.<br>
	 */
	private static PositionableFilter createMockFilterYardTier() {
		PositionableFilterItem itemYTIR = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemYTIR.getField()).andStubReturn("YTIR");
		EasyMock.expect(itemYTIR.getValue()).andStubReturn(YARD_TIER_PATTERN);
		EasyMock.replay(itemYTIR);

		return createMockFilterWithItem(itemYTIR);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Vessel Open Receival = 7.<br>
	 */
	private static PositionableFilter createMockFilterVesselOpenReceival() {
		PositionableFilterItem itemVORC = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemVORC.getField()).andStubReturn("VORC");
		EasyMock.expect(itemVORC.getValue()).andStubReturn(VESSEL_OPEN_RECEIVAL_PATTERN);
		EasyMock.replay(itemVORC);

		return createMockFilterWithItem(itemVORC);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Vessel Bay = 12%<br>.
	 */
	private static PositionableFilter createMockFilterVesselBay() {
		PositionableFilterItem itemVBAY = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemVBAY.getField()).andStubReturn("VBAY");
		EasyMock.expect(itemVBAY.getValue()).andStubReturn(VESSEL_BAY_PATTERNS);
		EasyMock.replay(itemVBAY);

		return createMockFilterWithItem(itemVBAY);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for From-To = Y_, ?T<br>.
	 */
	private static PositionableFilter createMockFilterFromTo() {
		PositionableFilterItem itemFromTo = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemFromTo.getField()).andStubReturn("FMTO");
		EasyMock.expect(itemFromTo.getValue()).andStubReturn(FROM_TO_PATTERNS);
		EasyMock.replay(itemFromTo);

		return createMockFilterWithItem(itemFromTo);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for MoveKind = DLVR,RLOD<br>.
	 */
	private static PositionableFilter createMockFilterMoveKind() {
		PositionableFilterItem itemMVKD = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemMVKD.getField()).andStubReturn("MVKD");
		EasyMock.expect(itemMVKD.getValue()).andStubReturn(MOVE_KIND_PATTERNS);
		EasyMock.replay(itemMVKD);

		return createMockFilterWithItem(itemMVKD);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for TwinLift Vessel = 7<br>.
	 */
	private static PositionableFilter createMockFilterTwinLiftVessel() {
		PositionableFilterItem itemTLVS = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemTLVS.getField()).andStubReturn("TLVS");
		EasyMock.expect(itemTLVS.getValue()).andStubReturn(TWIN_LIFT_VESSEL_PATTERNS);
		EasyMock.replay(itemTLVS);

		return createMockFilterWithItem(itemTLVS);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for TwinLift Yard = 7<br>.
	 */
	private static PositionableFilter createMockFilterTwinLiftYard() {
		PositionableFilterItem itemTLYD = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemTLYD.getField()).andStubReturn("TLYD");
		EasyMock.expect(itemTLYD.getValue()).andStubReturn(TWIN_LIFT_YARD_PATTERNS);
		EasyMock.replay(itemTLYD);

		return createMockFilterWithItem(itemTLYD);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Is Planned = 7<br>.
	 */
	private static PositionableFilter createMockFilterIsPlanned() {
		PositionableFilterItem itemISPL = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemISPL.getField()).andStubReturn("ISPL");
		EasyMock.expect(itemISPL.getValue()).andStubReturn(TWIN_LIFT_YARD_PATTERNS);
		EasyMock.replay(itemISPL);

		return createMockFilterWithItem(itemISPL);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Is Mounted = 7<br>.
	 */
	private static PositionableFilter createMockFilterIsMounted() {
		PositionableFilterItem itemISMN = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemISMN.getField()).andStubReturn("ISMN");
		EasyMock.expect(itemISMN.getValue()).andStubReturn(TWIN_LIFT_YARD_PATTERNS);
		EasyMock.replay(itemISMN);

		return createMockFilterWithItem(itemISMN);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Current Location Qualifier = Y.<br>
	 */
	private static PositionableFilter createMockFilterCurLocQual() {
		PositionableFilterItem itemCLCQ = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemCLCQ.getField()).andStubReturn("CLCQ");
		EasyMock.expect(itemCLCQ.getValue()).andStubReturn(CUR_LOC_PATTERN);
		EasyMock.replay(itemCLCQ);

		return createMockFilterWithItem(itemCLCQ);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Future Location Qualifier = Y.<br>
	 */
	private static PositionableFilter createMockFilterFutureLocQual() {
		PositionableFilterItem itemFLCQ = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemFLCQ.getField()).andStubReturn("FLCQ");
		EasyMock.expect(itemFLCQ.getValue()).andStubReturn(CUR_LOC_PATTERN);
		EasyMock.replay(itemFLCQ);

		return createMockFilterWithItem(itemFLCQ);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for QPOW<br>
	 */
	private static PositionableFilter createMockFilterPowName() {
		PositionableFilterItem itemQPOW = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemQPOW.getField()).andStubReturn("QPOW");
		EasyMock.expect(itemQPOW.getValue()).andStubReturn(POW_NAMES_PATTERN);
		EasyMock.replay(itemQPOW);

		return createMockFilterWithItem(itemQPOW);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing that has a {@link PositionableFilterItem}
	 * for Vessel LTPE<br>
	 */
	private static PositionableFilter createMockFilterLiftTypeVessel() {
		PositionableFilterItem itemLTPE = EasyMock.createMock(PositionableFilterItem.class);
		EasyMock.expect(itemLTPE.getField()).andStubReturn("LTPE");
		EasyMock.expect(itemLTPE.getValue()).andStubReturn(LIFT_TYPE_VESSEL_PATTERNS);
		EasyMock.replay(itemLTPE);

		return createMockFilterWithItem(itemLTPE);
	}

	/**
	 * Creates a mock {@link PositionableFilter} for testing with the passed in {@link PositionableFilterItem}.<br>
	 *
	 * @param inItem {@link PositionableFilterItem} to put in the mock filter's item list.
	 * @return {@link PositionableFilter}
	 */
	private static PositionableFilter createMockFilterWithItem(@NotNull PositionableFilterItem inItem) {
		// getBasePredicate() returns null, so only this one item decides the result. singletonList
		// gives a one-element list that cannot be changed.
		List<PositionableFilterItem> filtersList = Collections.singletonList(inItem);
		final PositionableFilter filter = EasyMock.createMock(PositionableFilter.class);
		EasyMock.expect(filter.getName()).andStubReturn(FILTER_NAME);
		EasyMock.expect(filter.getFilterItemList()).andStubReturn(filtersList);
		EasyMock.expect(filter.getBasePredicate()).andStubReturn(null);
		EasyMock.replay(filter);
		return filter;
	}

	// --------------------------------------------------------------------------------
	// Create FilteredUnit mocks for testing with a single condition.
	// e.g. create unit filtered for IMOC, filtered for YBLK etc
	// --------------------------------------------------------------------------------

	/**
	 * Creates a mock {@link FilteredUnit} for IMOC test.<br>
	 *
	 * @param inHasImo21 boolean indicating whether to create unit with hazard IMDG21.
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForIMOC(boolean inHasImo21) {
		Hazards hazards = Hazards.createHazardsEntity();
		hazards.addHazardItem(ImdgClass.IMDG_12, "");
		hazards.addHazardItem(ImdgClass.IMDG_51, "");
		if (inHasImo21) {
			hazards.addHazardItem(ImdgClass.IMDG_21, "");
		}
		// A default mock makes any read of a field other than these two fail the call.
		final ValueHolder mockVh = EasyMock.createMock(ValueHolder.class);
		// FilteredUnit gets the hazards as the entity's primary key, not as the object. The entity
		// is created in the current session just above.
		EasyMock.expect(mockVh.getFieldValue(UnitField.UFV_HAZARDS)).andStubReturn(hazards.getPrimaryKey());
		EasyMock.expect(mockVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockVh);
		FilteredUnit filteredUnit = new FilteredUnit(mockVh, null, null, null);

		return filteredUnit;
	}

	/**
	 * Creates a mock {@link FilteredUnit} for HazardFilter test for a unit without hazards.<br>
	 *
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitNoHazards() {
		Hazards hazards = Hazards.createHazardsEntity();
		final ValueHolder mockVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockVh.getFieldValue(UnitField.UFV_HAZARDS)).andStubReturn(hazards.getPrimaryKey());
		EasyMock.expect(mockVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockVh);
		FilteredUnit filteredUnit = new FilteredUnit(mockVh, null, null, null);

		return filteredUnit;
	}

	/**
	 * Creates a mock {@link FilteredUnit} for COMD test.<br>
	 *
	 * @param inHasCOMD boolean indicating whether to create unit with commodity ABC.
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForCOMD(boolean inHasCOMD) {
		String commodityID = inHasCOMD ? "ABC" : "ABBC";
		Commodity commodity = Commodity.findOrCreateCommodity(commodityID);
		final ValueHolder mockVh = EasyMock.createMock(ValueHolder.class);
		// Only the commodity gkey reaches FilteredUnit.
		EasyMock.expect(mockVh.getFieldValue(UnitField.UFV_CMDTY)).andStubReturn(commodity.getCmdyGkey());
		EasyMock.expect(mockVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockVh);
		FilteredUnit filteredUnit = new FilteredUnit(mockVh, null, null, null);

		return filteredUnit;
	}

	/**
	 * Creates a mock {@link FilteredUnit} for Yard Bin test.<br>
	 *
	 * @param inUfvInYard boolean indicating whether unit position loc type is LOC_TYPE.YARD on ufv.
	 * @param inWiInYard  boolean indicating whether unit position loc type is LOC_TYPE.YARD on wi.
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForYardBinTests(boolean inUfvInYard, boolean inWiInYard, boolean inExpectedFitFilter) {
		// With true the names are ABBC, A1, F3 and A, and each fits its pattern. With false they
		// are ABC, B1, FF and 1, and each fails: ABC is one character short of AB?C, B1 does not
		// start with A, FF does not end in 3, and 1 is not A.
		String blockName = inExpectedFitFilter ? "ABBC" : "ABC";
		String rowName = inExpectedFitFilter ? "A1" : "B1";
		String stackName = inExpectedFitFilter ? "F3" : "FF";
		String tierName = inExpectedFitFilter ? "A" : "1";

		// Mock unit position loc type on UFV.
		LocTypeEnum ufvLocType = inUfvInYard ? LocTypeEnum.YARD : LocTypeEnum.VESSEL;
		final ValueHolder mockUfvVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUfvVh.getFieldValue(UnitField.UFV_POS_LOC_TYPE)).andStubReturn(ufvLocType);
		EasyMock.expect(mockUfvVh.getFieldValue(UnitField.UFV_LAST_KNOWN_POSITION)).andStubReturn(new LocPosition());
		// UFV_UNIT_ID is stubbed on every unit value holder in this suite. With default mocks, an
		// unrecorded read would fail the test.
		EasyMock.expect(mockUfvVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUfvVh);

		// Mock yard position on WI.
		LocTypeEnum wiLocType = inWiInYard ? LocTypeEnum.YARD : LocTypeEnum.TRUCK;
		final ValueHolder mockWiVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockWiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE)).andStubReturn(wiLocType);
		EasyMock.expect(mockWiVh.getFieldValue(MovesField.WI_POSITION)).andStubReturn(new LocPosition());
		EasyMock.replay(mockWiVh);

		// Mock yard utils returning the bin names.
		IArgoYardUtils mockYardUtils = EasyMock.createMock(IArgoYardUtils.class);
		// The matcher accepts any LocPosition, so every position resolves to the same bin name.
		// Whether the UFV or the WI position is used is decided only by the loc type stubs above.
		EasyMock.expect(mockYardUtils.getBlockNameFromPosition((LocPosition) EasyMock.anyObject())).andStubReturn(blockName);
		EasyMock.expect(mockYardUtils.getRowNameFromPosition((LocPosition) EasyMock.anyObject())).andStubReturn(rowName);
		EasyMock.expect(mockYardUtils.getStackNameFromPosition((LocPosition) EasyMock.anyObject())).andStubReturn(stackName);
		EasyMock.expect(mockYardUtils.getTierNameFromPosition((LocPosition) EasyMock.anyObject())).andStubReturn(tierName);
		EasyMock.replay(mockYardUtils);
		return new FakeFilteredUnitForYard(mockUfvVh, mockWiVh, null, null, mockYardUtils);
	}

	/**
	 * Creates a mock {@link FilteredUnit} for Vessel Open Receival Test.<br>
	 *
	 * @param inBeginReceiveTime Vessel Begin Receive Time
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForVesselOpenReceival(Date inBeginReceiveTime) {
		final ValueHolder unitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(unitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(unitVh);

		// Mock begin receive time on ObVVD valueholder.
		MetafieldId vvdTimeBeginReceive = MetafieldIdFactory.valueOf("vvdTimeBeginReceive");
		final ValueHolder obVvdVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(obVvdVh.getFieldValue(vvdTimeBeginReceive)).andStubReturn(inBeginReceiveTime);
		EasyMock.replay(obVvdVh);

		// Mock vessel manager returning the begin receive time.
		ArgoVesselManager mockVesselManager = EasyMock.createMock(ArgoVesselManager.class);
		// The stub value is read from obVvdVh while the vessel manager is still recording. That
		// works only because obVvdVh was already replayed, and it yields inBeginReceiveTime. The
		// argument is matched by equals, so FilteredUnit must pass the value holder it got as its
		// fourth constructor argument.
		EasyMock.expect(mockVesselManager.getVesselBeginReceiveTime(obVvdVh)).andStubReturn((Date) obVvdVh.getFieldValue(vvdTimeBeginReceive));
		EasyMock.replay(mockVesselManager);

		return new FakeFilteredUnitForVessel(unitVh, null, null, obVvdVh, mockVesselManager);
	}

	/**
	 * Creates a mock {@link FilteredUnit} for Vessel Bay test.<br>
	 *
	 * @param inUfvInVessel boolean indicating whether unit position loc type is LOC_TYPE.VESSEL on ufv.
	 * @param inWiInVessel  boolean indicating whether unit position loc type is LOC_TYPE.VESSEL on wi.
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForVesselBay(boolean inUfvInVessel, boolean inWiInVessel, boolean inExpectedFitFilter) {
		String bayName = inExpectedFitFilter ? "12A" : "11A";

		// Mock unit last known position loc type on UFV.
		LocTypeEnum ufvLocType = inUfvInVessel ? LocTypeEnum.VESSEL : LocTypeEnum.YARD;
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_POS_LOC_TYPE)).andStubReturn(ufvLocType);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_LAST_KNOWN_POSITION)).andStubReturn(new LocPosition());
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		// Mock vessel position on WI
		LocTypeEnum wiLocType = inWiInVessel ? LocTypeEnum.VESSEL : LocTypeEnum.YARD;
		final ValueHolder mockWiVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockWiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE)).andStubReturn(wiLocType);
		EasyMock.expect(mockWiVh.getFieldValue(MovesField.WI_POSITION)).andStubReturn(new LocPosition());
		EasyMock.replay(mockWiVh);

		// Mock vessel manager returning the bay name.
		ValueHolder obVvdVh = EasyMock.createMock(ValueHolder.class);
		ArgoVesselManager mockVesselManager = EasyMock.createMock(ArgoVesselManager.class);
		EasyMock.expect(mockVesselManager.getBayNameFromPosition((LocPosition) EasyMock.anyObject())).andStubReturn(bayName);
		EasyMock.replay(mockVesselManager);

		return new FakeFilteredUnitForVessel(mockUnitVh, mockWiVh, null, obVvdVh, mockVesselManager);
	}


	/**
	 * Creates a mock {@link FilteredUnit} for From-To test.<br>
	 *
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForFromTo(boolean inHasWi, boolean inExpectedFitFilter) {

		// Mock unit position loc type on UFV.
		LocTypeEnum ufvLocType = inExpectedFitFilter ? LocTypeEnum.YARD : LocTypeEnum.TRAIN;
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_POS_LOC_TYPE)).andStubReturn(ufvLocType);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		// A null WI value holder stands for a unit with no work instruction.
		ValueHolder mockWiVh = null;
		if (inHasWi) {
			mockWiVh = EasyMock.createMock(ValueHolder.class);
			EasyMock.expect(mockWiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE)).andStubReturn(LocTypeEnum.COMMUNITY);
			EasyMock.replay(mockWiVh);
		}
		return new FilteredUnit(mockUnitVh, mockWiVh, null, null);
	}

	/**
	 * Creates a mock {@link FilteredUnit} for MoveKind test.<br>
	 *
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForMoveKind(boolean inHasWi, boolean inExpectedFitFilter) {
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		// RailLoad is the kind expected to fit and YardMove the one expected to fail.
		WiMoveKindEnum moveKind = inExpectedFitFilter ? WiMoveKindEnum.RailLoad : WiMoveKindEnum.YardMove;
		ValueHolder mockWiVh = null;
		if (inHasWi) {
			mockWiVh = EasyMock.createMock(ValueHolder.class);
			EasyMock.expect(mockWiVh.getFieldValue(MovesField.WI_MOVE_KIND)).andStubReturn(moveKind);
			EasyMock.replay(mockWiVh);
		}
		return new FilteredUnit(mockUnitVh, mockWiVh, null, null);
	}

	/**
	 * Creates a mock {@link FilteredUnit} for the IsMounted test.<br>
	 *
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForMounted(boolean inIsPrimary, boolean inHasCombo, boolean inHasCarriageInCombo) {
		EqUnitRoleEnum unitRole = inIsPrimary ? EqUnitRoleEnum.PRIMARY : EqUnitRoleEnum.PAYLOAD;
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ROLE)).andStubReturn(unitRole);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		Unit carriageUnit = EasyMock.createMock(Unit.class);
		EasyMock.expect(carriageUnit.getUnitEqRole()).andStubReturn(EqUnitRoleEnum.CARRIAGE);
		EasyMock.replay(carriageUnit);

		Set<Unit> unitSet = new HashSet<>();
		if (inHasCarriageInCombo) {
			unitSet.add(carriageUnit);
		}
		UnitCombo mockCombo = EasyMock.createMock(UnitCombo.class);
		EasyMock.expect(mockCombo.getUcUnits()).andStubReturn(unitSet);
		EasyMock.replay(mockCombo);

		// A null combo stands for a unit that has no combo.
		UnitCombo combo = inHasCombo ? mockCombo : null;
		return new FakeFilteredUnitForCombo(mockUnitVh, null, null, null, combo);
	}

	/**
	 * Creates a mock {@link FilteredUnit} for the Current Location Qualifier test.<br>
	 *
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForCurLocQual(LocTypeEnum inLocQual, boolean inWiInProcess) {
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_POS_LOC_TYPE)).andStubReturn(inLocQual);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		// Mock move stage on WI
		WiMoveStageEnum moveStage = inWiInProcess ? WiMoveStageEnum.CARRY_UNDERWAY : WiMoveStageEnum.PLANNED;
		final ValueHolder mockWiVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockWiVh.getFieldValue(MovesField.WI_MOVE_STAGE)).andStubReturn(moveStage);
		EasyMock.replay(mockWiVh);

		return new FilteredUnit(mockUnitVh, mockWiVh, null, null);
	}

	/**
	 * Creates a mock {@link FilteredUnit} for the Future Location Qualifier test.<br>
	 *
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForFutureLocQual(LocTypeEnum inLocQual, boolean inHasWi, LocTypeEnum inWiLocQual) {
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_POS_LOC_TYPE)).andStubReturn(inLocQual);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		ValueHolder mockWiVh = null;
		if (inHasWi) {
			mockWiVh = EasyMock.createMock(ValueHolder.class);
			EasyMock.expect(mockWiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE)).andStubReturn(inWiLocQual);
			EasyMock.replay(mockWiVh);
		}
		return new FilteredUnit(mockUnitVh, mockWiVh, null, null);
	}

	/**
	 * Creates a mock {@link FilteredUnit} for the QPOW test.<br>
	 *
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForPowName(boolean inHasWi, String inWiPowName) {
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		ValueHolder mockWiVh = null;
		if (inHasWi) {
			mockWiVh = EasyMock.createMock(ValueHolder.class);
			EasyMock.expect(mockWiVh.getFieldValue(MovesCompoundField.WI_WQ_SHIFT_POW_NAME)).andStubReturn(inWiPowName);
			EasyMock.replay(mockWiVh);
		}
		return new FilteredUnit(mockUnitVh, mockWiVh, null, null);
	}


	/**
	 * Creates a mock {@link FilteredUnit} for the Lift Type Name Test.<br>
	 *
	 * @param inHasLoadWi boolean indicate if the unit has a work instruction to the vessel
	 * @param inIsTwin indicate if the work instruction is a twin lift
	 * @param inIsTandem indicate if the work instruction is a tandem lift
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForLiftTypeName(boolean inHasLoadWi, boolean inIsTwin, boolean inIsTandem) {
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		ValueHolder mockWiVh = null;
		if (inHasLoadWi) {
			// PREV marks the WI as twinned with the previous one, and NONE as not twinned.
			TwinWithEnum twinWith = inIsTwin ? TwinWithEnum.PREV : TwinWithEnum.NONE;
			mockWiVh = EasyMock.createMock(ValueHolder.class);
			// The WI always points at VESSEL, so the outcome depends only on the twin and tandem
			// flags.
			EasyMock.expect(mockWiVh.getFieldValue(MovesCompoundField.WI_POS_LOC_TYPE)).andStubReturn(LocTypeEnum.VESSEL);
			EasyMock.expect(mockWiVh.getFieldValue(MovesField.WI_TWIN_WITH)).andStubReturn(twinWith);
			// Tandem comes only from WI_IS_TANDEM_WITH_PREVIOUS, because the flag for the next WI
			// is always false.
			EasyMock.expect(mockWiVh.getFieldValue(MovesField.WI_IS_TANDEM_WITH_NEXT)).andStubReturn(false);
			EasyMock.expect(mockWiVh.getFieldValue(MovesField.WI_IS_TANDEM_WITH_PREVIOUS)).andStubReturn(inIsTandem);
			EasyMock.replay(mockWiVh);
		}

		return new FilteredUnit(mockUnitVh, mockWiVh, null, null);
	}

	/**
	 * Creates a mock {@link FilteredUnit} for the Twin Lift test.<br>
	 *
	 * @param inHasNextWi boolean indicate if the unit has a next work instruction
	 * @param inHasPrevWi boolean indicate if the unit has a previous work instruction
	 * @param inNextWiMoveKind move kind for the next work instruction
	 * @param inPrevWiMoveKind move kind for the previous work instruction
	 * @param inIsTwinFetch if set the work instructions are twin fetch
	 * @param inIsTwinPut if set the work instructions are twin put
	 * @return {@link FilteredUnit}
	 */
	private static FilteredUnit createFilteredUnitForTwinLift(boolean inHasNextWi,
			boolean inHasPrevWi, WiMoveKindEnum inNextWiMoveKind, WiMoveKindEnum inPrevWiMoveKind, boolean inIsTwinFetch, boolean inIsTwinPut) {
		final ValueHolder mockUnitVh = EasyMock.createMock(ValueHolder.class);
		EasyMock.expect(mockUnitVh.getFieldValue(UnitField.UFV_UNIT_ID)).andStubReturn(UNIT_ID_TEST);
		EasyMock.replay(mockUnitVh);

		ValueHolder mockNextWiVh = null;
		if (inHasNextWi) {
			mockNextWiVh = EasyMock.createMock(ValueHolder.class);
			EasyMock.expect(mockNextWiVh.getFieldValue(MovesCompoundField.WI_MOVE_KIND)).andStubReturn(inNextWiMoveKind);
			EasyMock.expect(mockNextWiVh.getFieldValue(MovesCompoundField.WI_TWIN_INTENDED_FETCH)).andStubReturn(inIsTwinFetch);
			EasyMock.expect(mockNextWiVh.getFieldValue(MovesCompoundField.WI_TWIN_INTENDED_PUT)).andStubReturn(inIsTwinPut);
			EasyMock.replay(mockNextWiVh);
		}

		ValueHolder mockPrevWiVh = null;
		if (inHasPrevWi) {
			mockPrevWiVh = EasyMock.createMock(ValueHolder.class);
			EasyMock.expect(mockPrevWiVh.getFieldValue(MovesCompoundField.WI_MOVE_KIND)).andStubReturn(inPrevWiMoveKind);
			// The previous WI is read through MVHS_TWIN_FETCH and MVHS_TWIN_PUT, and the next WI
			// through WI_TWIN_INTENDED_FETCH and WI_TWIN_INTENDED_PUT. Both take the same flags,
			// so a case is described the same way whichever WI the unit has.
			EasyMock.expect(mockPrevWiVh.getFieldValue(MovesCompoundField.MVHS_TWIN_FETCH)).andStubReturn(inIsTwinFetch);
			EasyMock.expect(mockPrevWiVh.getFieldValue(MovesCompoundField.MVHS_TWIN_PUT)).andStubReturn(inIsTwinPut);
			EasyMock.replay(mockPrevWiVh);
		}

		// The argument order is unit, next WI, previous WI, obVvdVh. Each call in the twin tests
		// sets exactly one of inHasNextWi and inHasPrevWi, so the other slot is null.
		return new FilteredUnit(mockUnitVh, mockNextWiVh, mockPrevWiVh, null);
	}

	/**
	 * Fake (derived from) {@link FilteredUnit} for yard position testing.
	 */
	private static class FakeFilteredUnitForYard extends FilteredUnit {

		/**
		 * Mock yard utilities that getYardUtils() returns in place of the inherited ones.
		 */
		private IArgoYardUtils _yardUtils;

		FakeFilteredUnitForYard(ValueHolder inUnitVh, ValueHolder inWiVh, ValueHolder inPrevWiVh, ValueHolder inObVvdVh, IArgoYardUtils inYardUtils) {
			super(inUnitVh, inWiVh, inPrevWiVh, inObVvdVh);
			_yardUtils = inYardUtils;
		}

		/**
		 * Bin names come from the supplied mock for every position FilteredUnit asks about.
		 */
		@Override
		@NotNull
		protected IArgoYardUtils getYardUtils() {
			return _yardUtils;
		}
	}

	/**
	 * Fake (derived from) {@link FilteredUnit} for vessel position testing.
	 */
	private static class FakeFilteredUnitForVessel extends FilteredUnit {

		private ArgoVesselManager _vesselManager;

		FakeFilteredUnitForVessel(ValueHolder inUnitVh, ValueHolder inWiVh, ValueHolder inPrevWiVh, ValueHolder inObVvdVh, ArgoVesselManager inVesselManager) {
			super(inUnitVh, inWiVh, inPrevWiVh, inObVvdVh);
			_vesselManager = inVesselManager;
		}

		/**
		 * Vessel lookups, bay name and begin-receive time come from the supplied mock.
		 */
		@Override
		@NotNull
		protected ArgoVesselManager getVesselManager() {
			return _vesselManager;
		}
	}

	/**
	 * Fake (derived from) {@link FilteredUnit} for unit combo testing.
	 */
	private static class FakeFilteredUnitForCombo extends FilteredUnit {

		private UnitCombo _unitCombo;

		FakeFilteredUnitForCombo(ValueHolder inUnitVh, ValueHolder inWiVh, ValueHolder inPrevWiVh, ValueHolder inObVvdVh, UnitCombo inUnitCombo) {
			super(inUnitVh, inWiVh, inPrevWiVh, inObVvdVh);
			_unitCombo = inUnitCombo;
		}

		/**
		 * This may return null, which the mounted test uses for a unit without a combo.
		 */
		@Override
		protected UnitCombo getUnitCombo() {
			return _unitCombo;
		}

	}


	private static final Logger LOGGER = Logger.getLogger(UnitFitsFilterNonPredicateSaTestSuite.class);

	private FilteredUnit _unitHazard1;
	private AllocationFilter _mockFilterHazard;

	/**
	 * These are the filter values as PositionableFilterItem.getValue() returns them. In these
	 * tests "_" and "?" each stand for exactly one character and "%" for any remaining characters.
	 * A comma separates alternatives, and fitting any one of them is enough.
	 */
	private static final String FILTER_NAME = "FilterName";
	private static final String IMO_CLASS_PATTERNS = "2%,7%";
	private static final String IMO_NEG_CLASS_PATTERNS = "!1%!7%";
	private static final String COMMODITY_PATTERN = "A_C";
	/**
	 * This unit id is returned from every unit value holder in the suite.
	 */
	private static final String UNIT_ID_TEST = "TESU00001";
	private static final String YARD_BLOCK_PATTERN = "AB?C";
	private static final String YARD_ROW_PATTERN= "A%";
	private static final String YARD_STACK_PATTERN = "?3";
	private static final String YARD_TIER_PATTERN = "A";
	private static final String VESSEL_OPEN_RECEIVAL_PATTERN = "7";
	private static final String VESSEL_BAY_PATTERNS = "12%";
	private static final String FROM_TO_PATTERNS = "Y_, ?T";
	private static final String MOVE_KIND_PATTERNS = "DLVR,RLOD";
	private static final String CUR_LOC_PATTERN = "Y";
	private static final String POW_NAMES_PATTERN = "X??, !AB_D%";
	private static final String LIFT_TYPE_VESSEL_PATTERNS = "SINGLE, TANDEM";
	private static final String TWIN_LIFT_VESSEL_PATTERNS = "7";
	private static final String TWIN_LIFT_YARD_PATTERNS = "7";

}
