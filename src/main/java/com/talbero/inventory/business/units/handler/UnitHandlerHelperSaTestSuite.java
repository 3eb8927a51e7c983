/*
 * Unit tests for UnitHandlerHelper, written in the JUnit 3 style through BaseArgoTestCase and
 * built from EasyMock stubs mixed with real domain objects. Each test fills a HatchClerkData with
 * the event crane, work instruction, unit facility visit and location, then builds a helper
 * subclass whose lookup methods return fixed objects in place of queries. It calls one helper
 * entry point and asserts the changes left on the crane, crane activity, shifts, work instruction
 * or point of work. EasyMock mocks must be switched to replay before use, and andStubReturn lets a
 * stubbed method be called any number of times.
 */
package com.talbero.inventory.business.units.handler;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CaPlanStatusEnum;
import com.talbero.argo.business.atoms.CaPositioningEnum;
import com.talbero.argo.business.atoms.CheJobStepStateEnum;
import com.talbero.argo.business.atoms.CheStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.PowDispatchModeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.atoms.WsWorkStateEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CraneDelayType;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CraneActivity;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFake;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.business.model.AbstractBin;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Assert;

public class UnitHandlerHelperSaTestSuite extends BaseArgoTestCase {

	/**
	 * Serves as the vessel visit id, the crane's clerk vessel code and the event location id, so
	 * every lookup in a test refers to the same visit.
	 */
	private static final String TESTVSL = "TESTVSL";
	private static final String CRANE_NAME = "CRANE";

	/**
	 * Padded with trailing spaces, while the slot-conversion stub is registered only for the
	 * trimmed form, so the passing case depends on the padding being handled before conversion.
	 */
	private static final String CORREST_VESSEL_SLOT = "100582   ";

	public UnitHandlerHelperSaTestSuite(final String inTestName) {
		super(inTestName);
	}

	/**
	 * Two shifts on mockPow start 60 s and 30 s ago, and one FIXED_START activity starts 15 s ago,
	 * all relative to ArgoUtils.timeNowMillis. The test expects completeCraneEntry to move the
	 * crane from its own POW to the shift owner POW and to stop the activity with a positive
	 * duration.
	 */
	public void testCompleteCraneEntry() {
		Yard mockYard = EasyMock.createMock(Yard.class);
		PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
		EasyMock.expect(mockPow.getPointofworkName()).andStubReturn("POW");
		PointOfWork mockCranePow = EasyMock.createMock(PointOfWork.class);
		EasyMock.expect(mockCranePow.getPointofworkName()).andStubReturn("POW_CRANE");
		CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
		EasyMock.expect(mockVisit.getCvId()).andStubReturn(TESTVSL);
		WorkShift mockShift1 = EasyMock.createMock(WorkShift.class);
		EasyMock.expect(mockShift1.getWorkshiftStartTime()).andStubReturn(new Date(ArgoUtils
				.timeNowMillis() - 60000));
		EasyMock.expect(mockShift1.getWorkshiftOwnerPow()).andStubReturn(mockPow);
		WorkShift mockShift2 = EasyMock.createMock(WorkShift.class);
		EasyMock.expect(mockShift2.getWorkshiftStartTime()).andStubReturn(new Date(ArgoUtils
				.timeNowMillis() - 30000));
		EasyMock.expect(mockShift2.getWorkshiftOwnerPow()).andStubReturn(mockPow);
		CraneDelayType mockCraneDelayType = EasyMock.createMock(CraneDelayType.class);
		// The delay type reports that new work stops it; the test pairs this with the expected
		// CLERK_STOPPED status.
		EasyMock.expect(mockCraneDelayType.getCrndlyIsStoppedByNewWork()).andStubReturn(true);
		// Only mocks are replayed; Che, CraneActivity and HatchClerkData below are real objects
		// whose setters hold state for the assertions.
		EasyMock.replay(mockYard, mockPow, mockCranePow, mockVisit, mockShift1, mockShift2, mockCraneDelayType);

		Che crane = new Che();
		crane.setChePointOfWork(mockCranePow);
		crane.setCheClerkVesselCode(TESTVSL);
		CraneActivity craneActivity = new CraneActivity();
		craneActivity.setCraneactivityPositioningEnum(CaPositioningEnum.FIXED_START);
		craneActivity.setCraneactivityAbsoluteStartTime(new Date(ArgoUtils
				.timeNowMillis() - 15000));
		// Starting at zero means a positive duration after the call can only come from the helper
		// computing it.
		craneActivity.setCraneactivityDuration(0L);

		HatchClerkData hcData = new HatchClerkData();
		hcData.setEventCrane(crane);

		// The last argument false makes isDivertingToApron report no diversion, and the single
		// activity is returned for any status queried.
		final UnitHandlerHelper uhHelper = new TestUnitHandlerHelper(mockYard, hcData, mockVisit,
				Arrays.asList(mockShift1, mockShift2), mockCranePow, Collections.singletonList(craneActivity), mockCraneDelayType, false);

		uhHelper.completeCraneEntry();

		assertEquals(mockPow, crane.getChePointOfWork());
		assertTrue(craneActivity.getCraneactivityDuration() > 0);
		assertEquals(CaPlanStatusEnum.CLERK_STOPPED, craneActivity.getCraneactivityPlanStatusEnum());
	}

	/**
	 * Covers a load onto the vessel: the work instruction sits at a VESSEL position with put-CHE
	 * index 2, shift1 is WORKING and shift2 PLANNED. The test expects the put-CHE index reset to 1
	 * and the put-CHE id taken from the crane's short name. It also expects shift1 completed, lift
	 * times recorded on shift2 and the work instruction completed in both move-stage fields.
	 */
	public void testHandleShipEntry() {
		Yard mockYard = EasyMock.createMock(Yard.class);
		PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
		EasyMock.expect(mockPow.getPointofworkName()).andStubReturn("POW");
		PointOfWork mockCranePow = EasyMock.createMock(PointOfWork.class);
		EasyMock.expect(mockCranePow.getPointofworkName()).andStubReturn("POW_CRANE");
		CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
		EasyMock.expect(mockVisit.getCvId()).andStubReturn(TESTVSL);
		LocPosition mockLocPos = EasyMock.createMock(LocPosition.class);
		EasyMock.expect(mockLocPos.getPosLocType()).andStubReturn(LocTypeEnum.VESSEL);
		UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);
		EasyMock.expect(mockUfv.getPrimaryEqId()).andStubReturn("TEST00000001");
		EasyMock.expect(mockUfv.getUfvIntendedObCv()).andStubReturn(mockVisit);
		Che mockCrane = EasyMock.createMock(Che.class);
		EasyMock.expect(mockCrane.getCheId()).andStubReturn(1L);
		EasyMock.expect(mockCrane.getCheShortName()).andStubReturn(CRANE_NAME);
		EasyMock.replay(mockYard, mockPow, mockCranePow, mockVisit, mockUfv, mockLocPos, mockCrane);

		WorkInstruction wi = new WorkInstruction();
		wi.updateWiPosition(mockLocPos);
		wi.updateMvhsPutCheIndex(2L);

		CraneActivity craneActivity = new CraneActivity();
		craneActivity.setCraneactivityPositioningEnum(CaPositioningEnum.FIXED_START);
		craneActivity.setCraneactivityAbsoluteStartTime(new Date(ArgoUtils
				.timeNowMillis() - 15000));
		craneActivity.setCraneactivityDuration(0L);

		WorkShift shift1 = new WorkShift();
		shift1.setWorkshiftStartTime(new Date(ArgoUtils
				.timeNowMillis() - 60000));
		// First-lift time starts at EARLIEST_REASONABLE_DATE so the later assertion can tell that
		// shift2 received a new value.
		shift1.setWorkshiftFirstLiftTime(TimeUtils.EARLIEST_REASONABLE_DATE);
		shift1.setWorkshiftWorkStateEnum(WsWorkStateEnum.WORKING);
		shift1.setWorkshiftOwnerPow(mockPow);
		// 100 * 1000L gives 100000 for each shift's duration.
		shift1.setWorkshiftDuration(100*1000L);
		WorkShift shift2 = new WorkShift();
		shift2.setWorkshiftStartTime(new Date(ArgoUtils
				.timeNowMillis() - 30000));
		shift2.setWorkshiftFirstLiftTime(TimeUtils.EARLIEST_REASONABLE_DATE);
		shift2.setWorkshiftOwnerPow(mockPow);
		shift2.setWorkshiftWorkStateEnum(WsWorkStateEnum.PLANNED);
		shift2.setWorkshiftDuration(100*1000L);

		HatchClerkData hcData = new HatchClerkData();
		hcData.setEventCrane(mockCrane);
		hcData.setEventWorkInstruction(wi);
		hcData.setEventUfv(mockUfv);
		hcData.setEventLocId(TESTVSL);

		final UnitHandlerHelper uhHelper = new TestUnitHandlerHelper(mockYard, hcData, mockVisit,
				Arrays.asList(shift1, shift2), mockCranePow, Collections.singletonList(craneActivity), null, false);

		uhHelper.handleShipEntry();

		assertEquals(1, wi.getMvhsPutCheIndex().longValue());
		assertEquals(CRANE_NAME, wi.getMvhsPutCheId());
		Assert.assertNotEquals(TimeUtils.EARLIEST_REASONABLE_DATE, shift2.getWorkshiftFirstLiftTime());
		assertEquals(WsWorkStateEnum.COMPLETED, shift1.getWorkshiftWorkStateEnum());
		assertNotNull(shift2.getWorkshiftLastLiftTime());
		// Either overridden move or complete method stores the position it was given, so this
		// checks that the unit was placed at the work instruction's vessel position.
		assertEquals(mockLocPos, ((TestUnitHandlerHelper) uhHelper).getNewUfvPosition());
		assertEquals(WiMoveStageEnum.COMPLETE, wi.getWiConfirmedMoveStage());
		assertEquals(WiMoveStageEnum.COMPLETE, wi.getWiMoveStage());
		assertTrue(wi.isN4ToCompleteMove());
	}


	/**
	 * Replaces every lookup the helper would make with the values given to the constructor,
	 * ignoring the query arguments. Bin protection is always reported false, and the effective
	 * location type is the position's own type. Unit moves are recorded in _newUfvPosition instead
	 * of being carried out, so tests can read where the unit would have gone.
	 */
	private static class TestUnitHandlerHelper extends UnitHandlerHelper {
		/**
		 * Null until moveOrCorrectUfvToPosition or completeUfvToPosition runs; holds whichever of
		 * them ran last.
		 */
		private LocPosition _newUfvPosition;
		private final CarrierVisit _visit;

		private final PointOfWork _cranePow;
		private final List<WorkShift> _workShiftList;
		private final List<CraneActivity> _craneActivityList;
		private final CraneDelayType _craneDelayType;
		private final boolean _isDivertingToApron;

		TestUnitHandlerHelper(@NotNull Yard inYard,
							  @NotNull HatchClerkData inHatchClerkData,
							  @NotNull CarrierVisit inVisit,
							  @NotNull List<WorkShift> inWorkShiftList,
							  @NotNull PointOfWork inCranePow,
							  @NotNull List<CraneActivity> inCraneActivityList,
							  @Nullable CraneDelayType inCraneDelayType,
							  boolean inDivertingToApron) {
			super(inYard, inHatchClerkData);
			_visit = inVisit;
			_workShiftList = inWorkShiftList;
			_cranePow = inCranePow;
			_craneActivityList = inCraneActivityList;
			_craneDelayType = inCraneDelayType;
			_isDivertingToApron = inDivertingToApron;

		}



		@Override
		protected CarrierVisit findVesselVisit(@NotNull String inVeselCode) {
			return _visit;
		}

		@Override
		protected List<WorkShift> getWorkShiftList(@Nullable String inVisitCode, @NotNull String inPowName) {
			return _workShiftList;
		}

		@Override
		protected PointOfWork getPowByCraneId() {
			return _cranePow;
		}

		@Override
		protected List<CraneActivity> findCraneActivityListByAndActivityStatus(@NotNull CaPlanStatusEnum inCraneActivityStatus) {
			return _craneActivityList;
		}

		@Override
		protected CraneDelayType findCraneDelayType(@NotNull CraneActivity inCraneActivity) {
			return _craneDelayType;
		}

		@Override
		protected boolean isDivertingToApron() {
			return _isDivertingToApron;
		}

		@Override
		protected boolean isUfvBinProtected(@NotNull UnitFacilityVisit inUfv) {
			return false;
		}

		@Override
		protected LocTypeEnum getEffectiveLocType(@NotNull LocPosition inPos) {
			return inPos.getPosLocType();
		}

		@Override
		protected void moveOrCorrectUfvToPosition(@NotNull UnitFacilityVisit inUfv, @Nullable LocPosition inPosition) {
			_newUfvPosition = inPosition;
		}

		@Override
		protected String getPrime2EcParameter() {
			return "IRRELEVANT";
		}

		@Override
		protected void completeUfvToPosition(@NotNull WorkInstruction inWi, @NotNull UnitFacilityVisit inUfv, @NotNull LocPosition inPos, @Nullable MessageCollector inMc) {
			_newUfvPosition = inWi.getWiToPosition();
			completeWorkInstruction(inWi);
		}

		LocPosition getNewUfvPosition() {
			return _newUfvPosition;
		}
	}

	/**
	 * Feeds eight malformed slot strings of one to eight characters, then one well-formed padded
	 * slot, through the same helper and HatchClerkData. Conversion stubs throw BizViolation for
	 * the lengths 1, 2, 3, 6 and 7; for every one of the eight, handleShipEntry is expected to
	 * return false, and true for the valid slot.
	 */
	public void testHandleShipEntryValidateVesselPos() throws BizViolation {

		final String[] locSlotWrong = new String[8];
		locSlotWrong[0] = "x";
		locSlotWrong[1] = "xx";
		locSlotWrong[2] = "xxx";
		locSlotWrong[3] = "xxxx";
		locSlotWrong[4] = "xxxxx";
		locSlotWrong[5] = "xxxxxx";
		locSlotWrong[6] = "xxxxxxx";
		locSlotWrong[7] = "xxxxxxxx";
		Yard mockYard = EasyMock.createMock(Yard.class);
		BizViolation mockBizViolation = EasyMock.createMock(BizViolation.class);
		VisitDetails mockVisitDetails = EasyMock.createMock(VisitDetails.class);
		EasyMock.expect(mockVisitDetails.userSlotString2InternalSlotString(locSlotWrong[0])).andStubThrow(
				mockBizViolation);
		EasyMock.expect(mockVisitDetails.userSlotString2InternalSlotString(locSlotWrong[1])).andStubThrow(
				mockBizViolation);
		EasyMock.expect(mockVisitDetails.userSlotString2InternalSlotString(locSlotWrong[2])).andStubThrow(
				mockBizViolation);
		EasyMock.expect(mockVisitDetails.userSlotString2InternalSlotString(locSlotWrong[5])).andStubThrow(
				mockBizViolation);
		EasyMock.expect(mockVisitDetails.userSlotString2InternalSlotString(locSlotWrong[6])).andStubThrow(
				mockBizViolation);
		// The converter returns the trimmed slot unchanged, so the valid case converts to itself.
		EasyMock.expect(mockVisitDetails.userSlotString2InternalSlotString(CORREST_VESSEL_SLOT.trim())).andStubReturn(CORREST_VESSEL_SLOT.trim());
		CarrierVisit mockVesselVisit = EasyMock.createMock(CarrierVisit.class);
		EasyMock.expect(mockVesselVisit.getCvCvd()).andStubReturn(mockVisitDetails);
		EasyMock.expect(mockVesselVisit.getCvId()).andStubReturn(TESTVSL);
		PointOfWork mockCranePow = EasyMock.createMock(PointOfWork.class);
		LocPosition mockLocPos = EasyMock.createMock(LocPosition.class);
		EasyMock.expect(mockLocPos.getPosLocType()).andStubReturn(LocTypeEnum.VESSEL);
		// The position resolves its inbound visit to the vessel visit, whose details hold the slot
		// converter stubbed above.
		EasyMock.expect(mockLocPos.resolveInboundCarrierVisit()).andStubReturn(mockVesselVisit);
		UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);
		EasyMock.expect(mockUfv.getPrimaryEqId()).andStubReturn("TEST00000001");
		EasyMock.expect(mockUfv.getUfvIntendedObCv()).andStubReturn(mockVesselVisit);
		Che mockCrane = EasyMock.createMock(Che.class);
		EasyMock.replay(mockYard, mockUfv, mockLocPos, mockVesselVisit, mockVisitDetails);

		WorkInstruction wi = new WorkInstruction();

		WorkShift shift1 = new WorkShift();
		shift1.setWorkshiftStartTime(new Date(ArgoUtils
				.timeNowMillis() - 60000));

		CraneActivity craneActivity = new CraneActivity();

		HatchClerkData hcData = new HatchClerkData();
		// No crane is attached, so ship entry runs here without a crane.
		hcData.setEventCrane(null);
		hcData.setEventWorkInstruction(wi);
		hcData.setEventUfv(mockUfv);
		hcData.setEventLocId(TESTVSL);
		hcData.setEventPosition(mockLocPos);
		hcData.setEventLocType(LocTypeEnum.VESSEL);

		final UnitHandlerHelper uhHelper = new TestUnitHandlerHelper(mockYard, hcData, mockVesselVisit,
				Collections.singletonList(shift1), mockCranePow,
				Collections.singletonList(craneActivity), null, false);

		boolean result = false;
		// Only the slot changes between iterations; the helper and all other event data are
		// reused.
		for (int i = 0; i < 8; i++) {
			hcData.setEventLocSlot(locSlotWrong[i]);
			result = uhHelper.handleShipEntry();
			assertFalse(result);
		}

		hcData.setEventLocSlot(CORREST_VESSEL_SLOT);
		result = uhHelper.handleShipEntry();
		assertTrue(result);

	}


	public void testIsPowDispatchExternal() {
		validatePowDispatchExternal(PowDispatchModeEnum.A4, true);
		validatePowDispatchExternal(PowDispatchModeEnum.AUTO, false);
	}

	/**
	 * A truck in job-step mode, working, and at TOSHIPTODROPCNTR carries a vessel-load work
	 * instruction whose carry is underway. The anonymous subclass forces handleShipEntry to
	 * succeed and stubs out the truck job-step transition. The test expects processContainer to
	 * return SUCCESS, advance the truck to ATSHIPTODROPCNTR, and copy the work queue's first-WI
	 * section name and the move kind onto the POW.
	 */
	public void testProcessContainer() {

		Che truck = new Che();
		truck.setCheIsInJobStepMode(true);
		truck.setCheStatusEnum(CheStatusEnum.WORKING);
		truck.setCheJobStepStateEnum(CheJobStepStateEnum.TOSHIPTODROPCNTR);
		// A real PointOfWork, so its setters keep the bay and last move type that the final
		// assertions read back.
		PointOfWork pow = new PointOfWork();
		pow.setPointofworkDispatchModeEnum(PowDispatchModeEnum.OPTIMIZETRUCKS);

		Yard mockYard = EasyMock.createMock(Yard.class);
		PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
		EasyMock.expect(mockPow.getPointofworkName()).andStubReturn("POW");
		PointOfWork mockCranePow = EasyMock.createMock(PointOfWork.class);
		EasyMock.expect(mockCranePow.getPointofworkName()).andStubReturn("POW_CRANE");
		CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
		EasyMock.expect(mockVisit.getCvId()).andStubReturn(TESTVSL);

		AbstractBin mockSection = EasyMock.createMock(AbstractBin.class);
		EasyMock.expect(mockSection.getAbnName()).andStubReturn("VESSEL_SECTION");

		WorkQueue mockWq = EasyMock.createMock(WorkQueue.class);
		EasyMock.expect(mockWq.getWqSectionFromFirstWi()).andStubReturn(mockSection);

		WorkInstruction mockWi = EasyMock.createMock(WorkInstruction.class);
		EasyMock.expect(mockWi.getWiMoveStage()).andStubReturn(WiMoveStageEnum.CARRY_UNDERWAY);
		EasyMock.expect(mockWi.isDispatchedToChassisOrTt()).andStubReturn(true);
		EasyMock.expect(mockWi.getCarryingChe()).andStubReturn(truck);
		EasyMock.expect(mockWi.getWiWqShiftPow()).andStubReturn(pow);
		EasyMock.expect(mockWi.getWiWorkQueue()).andStubReturn(mockWq);
		EasyMock.expect(mockWi.getWiMoveKind()).andStubReturn(WiMoveKindEnum.VeslLoad);

		UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);
		EasyMock.expect(mockUfv.getNextWorkInstruction()).andStubReturn(mockWi);

		EasyMock.replay(mockYard, mockPow, mockCranePow, mockVisit, mockWi, mockUfv, mockWq, mockSection);

		Che crane = new Che();
		crane.setChePointOfWork(mockCranePow);
		crane.setCheClerkVesselCode(TESTVSL);
		CraneActivity craneActivity = new CraneActivity();
		craneActivity.setCraneactivityPositioningEnum(CaPositioningEnum.FIXED_START);
		craneActivity.setCraneactivityAbsoluteStartTime(new Date(ArgoUtils
				.timeNowMillis() - 15000));
		craneActivity.setCraneactivityDuration(0L);

		HatchClerkData hcData = new HatchClerkData();
		hcData.setEventCrane(crane);
		hcData.setEventWorkInstruction(mockWi);
		hcData.setEventUfv(mockUfv);

		final UnitHandlerHelper uhHelper = new TestUnitHandlerHelper(mockYard, hcData, mockVisit,
				Collections.emptyList(), mockCranePow,
				Collections.singletonList(craneActivity), null, false) {
			@Override
			boolean handleShipEntry() {
				return true;
			}

			@Override
			protected void performTruckJobStepTransition(@NotNull Che inDispatchedTruck, @NotNull WorkInstruction inWi) {
			}
		};

		assertEquals(UnitHandlerHelper.SUCCESS, uhHelper.processContainer());
		assertEquals(CheJobStepStateEnum.ATSHIPTODROPCNTR, truck.getCheJobStepStateEnum());
		assertEquals("VESSEL_SECTION", pow.getPointofworkQcVesselBay());
		assertEquals(WiMoveKindEnum.VeslLoad, pow.getPointofworkQcLastMoveTypeEnum());
	}

	/**
	 * The unit facility visit is ACTIVE, last known at a yard position and linked to mockFacility,
	 * while the target is a vessel position. That vessel position resolves an outbound visit that
	 * is at the facility and has VESSEL carrier mode. The test expects completeUfvToPosition to
	 * set the work instruction's position to the unit's yard position rather than the vessel
	 * target.
	 */
	public void testCompleteUfvToPosition() {

		LocPosition mockYardPos = EasyMock.createMock(LocPosition.class);
		EasyMock.expect(mockYardPos.isCarrierPosition()).andStubReturn(false);
		EasyMock.expect(mockYardPos.isLandsideTransferPoint()).andStubReturn(false);
		EasyMock.expect(mockYardPos.isQcPlatformPosition()).andStubReturn(false);
		EasyMock.expect(mockYardPos.isYardPosition()).andStubReturn(true);
		EasyMock.expect(mockYardPos.getPosLocType()).andStubReturn(LocTypeEnum.YARD);
		FakeUnitFacilityVisit fakeUfv = new FakeUnitFacilityVisit();
		fakeUfv.updateFakeLastKnownPosition(mockYardPos);
		fakeUfv.updateFakeUfvVisitState(UnitVisitStateEnum.ACTIVE);
		Facility mockFacility = EasyMock.createMock(Facility.class);
		Yard mockYard = EasyMock.createMock(Yard.class);
		CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
		EasyMock.expect(mockVisit.getCvId()).andStubReturn(TESTVSL);
		EasyMock.expect(mockVisit.getCvFacility()).andStubReturn(mockFacility);
		EasyMock.expect(mockVisit.isAtFacility()).andStubReturn(true);
		EasyMock.expect(mockVisit.getCvCarrierMode()).andStubReturn(LocTypeEnum.VESSEL);
		LocPosition mockVesselPos = EasyMock.createMock(LocPosition.class);
		EasyMock.expect(mockVesselPos.isYardPosition()).andStubReturn(false);
		EasyMock.expect(mockVesselPos.isLandsideTransferPoint()).andStubReturn(false);
		EasyMock.expect(mockVesselPos.isCarrierPosition()).andStubReturn(true);
		EasyMock.expect(mockVesselPos.getPosLocType()).andStubReturn(LocTypeEnum.VESSEL);
		EasyMock.expect(mockVesselPos.resolveOutboundCarrierVisit()).andStubReturn(mockVisit);
		UnitYardVisit mockUyv = EasyMock.createMock(UnitYardVisit.class);
		// The work instruction reaches the fake unit facility visit through this yard visit,
		// linking the two objects passed to the helper.
		EasyMock.expect(mockUyv.getUyvUfv()).andStubReturn(fakeUfv);
		EasyMock.replay(mockYard, mockVesselPos, mockYardPos, mockUyv, mockVisit, mockFacility);

		final HatchClerkData hcData = new HatchClerkData();
		WorkInstruction fakeWi = new FakeWorkInstruction(mockUyv);
		fakeUfv.updateFakeUfvFacility(mockFacility);
		// A fake collector gathers any messages, so none need to be checked here.
		MessageCollector mc = new MessageCollectorFake();
		final TestCompletingHandlerHelper uhHelper = new TestCompletingHandlerHelper(mockYard, hcData);
		uhHelper.performCompleteUfv(fakeWi, fakeUfv,  mockVesselPos, mc);
		assertEquals(mockYardPos, fakeWi.getWiPosition());
	}

	/**
	 * Builds a helper whose getPowForChe returns a POW stubbed with the given dispatch mode, then
	 * checks isPowDispatchExternal against the expected result; A4 is expected external and AUTO
	 * is not.
	 */
	private static void validatePowDispatchExternal(@NotNull PowDispatchModeEnum inPowDispatchMode, boolean inResult) {
		Yard yard = EasyMock.createMock(Yard.class);
		PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
		EasyMock.expect(mockPow.getPointofworkDispatchModeEnum()).andStubReturn(inPowDispatchMode);
		Che mockCrane = EasyMock.createMock(Che.class);
		EasyMock.replay(yard, mockPow);

		final HatchClerkData hcData = new HatchClerkData();
		hcData.setEventCrane(mockCrane);
		final UnitHandlerHelper uhHelper = new UnitHandlerHelper(yard, hcData) {
			@Override
			protected PointOfWork getPowForChe(@NotNull Che inChe) {
				return mockPow;
			}
		};
		assertEquals(inResult, uhHelper.isPowDispatchExternal());
	}

	/**
	 * Exposes the protected completeUfvToPosition through performCompleteUfv. The override of
	 * moveOrCorrectUfvToPosition does nothing, so any move it is asked to make has no effect.
	 */
	private class TestCompletingHandlerHelper extends UnitHandlerHelper {

		TestCompletingHandlerHelper(@NotNull Yard inYard, @NotNull HatchClerkData inHatchClerkData) {
			super(inYard, inHatchClerkData);
		}


		public void performCompleteUfv(@NotNull WorkInstruction inWi, @NotNull UnitFacilityVisit inUfv, @NotNull LocPosition inPos, @Nullable MessageCollector inMc) {
			completeUfvToPosition(inWi, inUfv, inPos, inMc);
		}

		@Override
		protected void moveOrCorrectUfvToPosition(@NotNull UnitFacilityVisit inUfv, @Nullable LocPosition inPosition) {
		}


	}

	/**
	 * Sets its yard visit through the protected setter and reports no previous work instruction,
	 * so completion code that looks backwards finds nothing.
	 */
	private class FakeWorkInstruction extends WorkInstruction {
		FakeWorkInstruction(UnitYardVisit inUyv) {
			setWiUyv(inUyv);
		}

		@Override
		public WorkInstruction getPreviousWorkInstruction() {
			return null;
		}
	}

	/**
	 * Opens the protected setters for last known position, visit state and facility, so a test can
	 * build a real unit facility visit in a chosen state.
	 */
	private class FakeUnitFacilityVisit extends UnitFacilityVisit {
		void updateFakeLastKnownPosition(@NotNull LocPosition inPos) {
			setUfvLastKnownPosition(inPos);
		}
		void updateFakeUfvVisitState(@NotNull UnitVisitStateEnum inVisitState) {
			setUfvVisitState(inVisitState);
		}
		void updateFakeUfvFacility(@NotNull Facility inFacility) {
			setUfvFacility(inFacility);
		}
	}

}
