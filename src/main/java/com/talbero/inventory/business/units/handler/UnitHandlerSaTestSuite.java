/*
 * Tests UnitHandler's hatch-clerk load path using EasyMock mocks and a TestUnitHandler subclass
 * that swaps each lookup (point of work, crane, unit visit, TBD unit, apron and vessel positions)
 * for a fixed answer. Most tests record stubs, switch the mocks to replay, build a handler and
 * call populateHatchClerkDataList or loadUnit. They then check the resulting HatchClerkData
 * entries field by field, or verify the mocks. Two helpers drive postProcessLoad and
 * shouldSendMsgToECN4 through overridden hooks, with the instance field _ecEventRegistered acting
 * as the flag. The constants at the end feed both the stubs and the expected values, so changing
 * one changes both sides of each check.
 */
package com.talbero.inventory.business.units.handler;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.PowDispatchModeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EClerkOperationModeEnum;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.LoadDischargeTransactionInfo;
import com.talbero.inventory.business.units.LoadDischargeUnitInfo;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.easymock.EasyMock;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnitHandlerSaTestSuite extends BaseArgoTestCase {

  /**
   * Passes the test name to the base class so the named test method can be run on its own.
   */
  public UnitHandlerSaTestSuite(String inTestName) {
    super(inTestName);
  }

  /**
   * Calls populateHatchClerkDataList twice on the same handler, first as a plain load and then as
   * a shift on the same carrier. The second call still expects exactly one entry, so each call is
   * expected to rebuild the list rather than append to it.
   */
  public void testPopulateHcDataForLoad() {
    // The two bins are separate mocks so the assertions can tell whether the handler took the bin
    // from the vessel position or from the apron position.
    AbstractBin mockApronBin = EasyMock.createMock(AbstractBin.class);
    AbstractBin mockVesselBin = EasyMock.createMock(AbstractBin.class);
    PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
    // Stubs answer any number of calls. The name must equal CRANE_NAME because
    // TestUnitHandler.getPointOfWorkByCheName matches on it.
    EasyMock.expect(mockPow.getPointofworkName()).andStubReturn(CRANE_NAME);
    EasyMock.expect(mockPow.getPointofworkPkey()).andStubReturn(POW_PKEY);
    LocPosition mockApronPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockApronPos.getPosBin()).andStubReturn(mockApronBin);
    LocPosition mockVesselPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockVesselPos.getPosBin()).andStubReturn(mockVesselBin);
    CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
    EasyMock.expect(mockVisit.getCvId()).andStubReturn(VESSEL_REF);
    VisitDetails mockVd = EasyMock.createMock(VisitDetails.class);
    EasyMock.expect(mockVd.getCvdCv()).andStubReturn(mockVisit);
    TbdUnit mockTbdUnit = EasyMock.createMock(TbdUnit.class);
    // Gkey 0 makes TestUnitHandler.getTbdUnit return null before it looks at this mock, so no TBD
    // unit takes part and the expected TBD unit is null.
    EasyMock.expect(mockTbdUnit.getTbduGkey()).andStubReturn(0L);
    // No expectations are recorded on the work instruction. Any method call on it after replay
    // fails as unexpected, so the handler may only store it or compare it.
    WorkInstruction mockWi = EasyMock.createMock(WorkInstruction.class);

    UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);
    EasyMock.expect(mockUfv.getPrimaryEqId()).andStubReturn(EQUIPID_1);
    EasyMock.expect(mockUfv.getNextWorkInstruction()).andStubReturn(mockWi);
    EasyMock.expect(mockUfv.getPrimaryKey()).andStubReturn(UFV_GKEY_1);

    // Replay must come before the handler touches any mock. A mock still in record state would
    // record the call instead of returning the stubbed value.
    EasyMock.replay(mockVisit, mockVd, mockPow, mockApronPos, mockVesselPos, mockTbdUnit, mockUfv, mockWi,
        mockApronBin, mockVesselBin);

    // A real Che rather than a mock, so the handler can store the point-of-work key on it and the
    // test can read it back afterwards.
    Che craneChe = new Che();
    craneChe.setCheShortName(CRANE_NAME);
    // A null second unit visit makes this a single lift, so getUfv can resolve only EQUIPID_1.
    UnitHandler unitHandler = new TestUnitHandler(mockPow, mockVesselPos, mockApronPos, craneChe, mockTbdUnit, mockUfv, null);

    // These are parallel arrays: index i pairs the equipment id, the target slot and the TBD gkey
    // of one container.
    String[] equipIDs = {EQUIPID_1};
    String[] slots = {VESSEL_SLOT1};
    Serializable[] tbduGkeys = {0L};

    // Standard on board
    try {
      // A BizViolation is only logged. The size and field assertions below then fail if the list
      // was not filled.
      unitHandler.populateHatchClerkDataList(false, mockVd, CRANE_NAME, equipIDs, slots, tbduGkeys, LiftModeEnum.SINGLE);
    } catch (BizViolation inBizViolation) {
      LOGGER.error(inBizViolation.getMessage());
    }
    assertEquals(1, unitHandler.getHcDataListSize());
    HatchClerkData hcData = unitHandler.getHcData(0);
    assertNotNull(hcData);
    // Trace: the slot is VESSEL_SLOT1, not APRON_NAME, so getLocationTypeAndId yields (VESSEL,
    // VESSEL_SLOT1). getVesselPosition returns mockVesselPos, whose stubbed bin is mockVesselBin,
    // and the TBD unit is null because the gkey is 0.
    assertHatchClerkData("vesselLoad", VESSEL_LOAD_DESCRIPTION, mockVesselBin, mockVesselPos, LocTypeEnum.VESSEL,
        VESSEL_SLOT1, VESSEL_SLOT1, mockWi, mockUfv, null, craneChe, LiftModeEnum.SINGLE, hcData);

    // Set POW reference in CHE
    assertEquals(POW_PKEY, craneChe.getCheClerkPowReference());

    // Shift on board
    try {
      // With the shift flag true, the expected entry switches to the shift-on-board event type and
      // description. Every other field stays the same as for the plain load.
      unitHandler.populateHatchClerkDataList(true, mockVd, CRANE_NAME, equipIDs, slots, tbduGkeys, LiftModeEnum.SINGLE);
    } catch (BizViolation inBizViolation) {
      LOGGER.error(inBizViolation.getMessage());
    }
    assertEquals(1, unitHandler.getHcDataListSize());

    hcData = unitHandler.getHcData(0);
    assertNotNull(hcData);

    assertHatchClerkData("vesselShiftOnBoard", SHIFT_ON_BOARD_DESCRIPTION, mockVesselBin, mockVesselPos, LocTypeEnum.VESSEL,
        VESSEL_SLOT1, VESSEL_SLOT1, mockWi, mockUfv, null, craneChe, LiftModeEnum.SINGLE, hcData);
  }

  /**
   * Targets the apron instead of a vessel slot, so the entry is expected to carry the apron
   * position, the apron bin and a yard location type.
   */
  public void testPopulateHcDataForLoadToApron() {
    AbstractBin mockApronBin = EasyMock.createMock(AbstractBin.class);
    AbstractBin mockVesselBin = EasyMock.createMock(AbstractBin.class);
    PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
    EasyMock.expect(mockPow.getPointofworkName()).andStubReturn(CRANE_NAME);
    EasyMock.expect(mockPow.getPointofworkPkey()).andStubReturn(POW_PKEY);
    LocPosition mockApronPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockApronPos.getPosBin()).andStubReturn(mockApronBin);
    LocPosition mockVesselPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockVesselPos.getPosBin()).andStubReturn(mockVesselBin);
    CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
    EasyMock.expect(mockVisit.getCvId()).andStubReturn(VESSEL_REF);
    VisitDetails mockVd = EasyMock.createMock(VisitDetails.class);
    EasyMock.expect(mockVd.getCvdCv()).andStubReturn(mockVisit);
    TbdUnit mockTbdUnit = EasyMock.createMock(TbdUnit.class);
    EasyMock.expect(mockTbdUnit.getTbduGkey()).andStubReturn(0L);
    WorkInstruction mockWi = EasyMock.createMock(WorkInstruction.class);

    UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);
    EasyMock.expect(mockUfv.getPrimaryEqId()).andStubReturn(EQUIPID_1);
    EasyMock.expect(mockUfv.getNextWorkInstruction()).andStubReturn(mockWi);
    EasyMock.expect(mockUfv.getPrimaryKey()).andStubReturn(UFV_GKEY_1);

    EasyMock.replay(mockVisit, mockVd, mockPow, mockApronPos, mockVesselPos, mockTbdUnit, mockUfv, mockWi,
        mockApronBin, mockVesselBin);

    Che craneChe = new Che();
    craneChe.setCheShortName(CRANE_NAME);
    UnitHandler unitHandler = new TestUnitHandler(mockPow, mockVesselPos, mockApronPos, craneChe, mockTbdUnit, mockUfv, null);

    String[] equipIDs = {EQUIPID_1};
    // A slot equal to APRON_NAME makes isDivertToApron return true and getLocationTypeAndId return
    // (YARD, APRON_NAME).
    String[] slots = {APRON_NAME};
    Serializable[] tbduGkeys = {0L};

    List<HatchClerkData> hcDataList = null;
    try {
      unitHandler.populateHatchClerkDataList(false, mockVd, CRANE_NAME, equipIDs, slots, tbduGkeys, LiftModeEnum.SINGLE);
    } catch (BizViolation inBizViolation) {
      LOGGER.error(inBizViolation.getMessage());
    }
    assertEquals(1, unitHandler.getHcDataListSize());
    HatchClerkData hcData = unitHandler.getHcData(0);
    assertNotNull(hcData);
    // The position is expected to be mockApronPos, and the bin to be its stubbed mockApronBin.
    assertHatchClerkData("vesselLoad", VESSEL_LOAD_DESCRIPTION, mockApronBin, mockApronPos, LocTypeEnum.YARD, APRON_NAME, APRON_NAME,
        mockWi, mockUfv, null, craneChe, LiftModeEnum.SINGLE, hcData);

    // Set POW reference in CHE
    assertEquals(POW_PKEY, craneChe.getCheClerkPowReference());
  }


  /**
   * Gkey 1 makes getTbdUnit return mockTbdUnit, because its stubbed gkey is also 1. The unit
   * visit's work instructions are scripted so that its answer changes between the two calls below.
   */
  public void testPopulateHcDataForLoadTbdu() {
    AbstractBin mockApronBin = EasyMock.createMock(AbstractBin.class);
    AbstractBin mockVesselBin = EasyMock.createMock(AbstractBin.class);
    PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
    EasyMock.expect(mockPow.getPointofworkName()).andStubReturn(CRANE_NAME);
    EasyMock.expect(mockPow.getPointofworkPkey()).andStubReturn(POW_PKEY);
    LocPosition mockApronPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockApronPos.getPosBin()).andStubReturn(mockApronBin);
    LocPosition mockVesselPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockVesselPos.getPosBin()).andStubReturn(mockVesselBin);
    CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
    EasyMock.expect(mockVisit.getCvId()).andStubReturn(VESSEL_REF);
    VisitDetails mockVd = EasyMock.createMock(VisitDetails.class);
    EasyMock.expect(mockVd.getCvdCv()).andStubReturn(mockVisit);
    TbdUnit mockTbdUnit = EasyMock.createMock(TbdUnit.class);
    WorkInstruction mockWi = EasyMock.createMock(WorkInstruction.class);
    // This is the work instruction that the replaceTbdUnitWithUfv stub copies into the hatch-clerk
    // entry.
    EasyMock.expect(mockTbdUnit.getNextWorkInstruction()).andStubReturn(mockWi);
    EasyMock.expect(mockTbdUnit.getTbduGkey()).andStubReturn(1L);

    UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);
    EasyMock.expect(mockUfv.getPrimaryEqId()).andStubReturn(EQUIPID_1);
    // EasyMock answers in recording order: the first call to getNextWorkInstruction returns mockWi
    // exactly once, and every later call returns null. The assertions below depend on this order.
    EasyMock.expect(mockUfv.getNextWorkInstruction()).andReturn(mockWi).times(1);
    EasyMock.expect(mockUfv.getNextWorkInstruction()).andReturn(null).anyTimes();
    EasyMock.expect(mockUfv.getPrimaryKey()).andStubReturn(UFV_GKEY_1);

    EasyMock.replay(mockVisit, mockVd, mockPow, mockApronPos, mockVesselPos, mockTbdUnit, mockUfv, mockWi,
        mockApronBin, mockVesselBin);

    Che craneChe = new Che();
    craneChe.setCheShortName(CRANE_NAME);
    UnitHandler unitHandler = new TestUnitHandler(mockPow, mockVesselPos, mockApronPos, craneChe, mockTbdUnit, mockUfv, null);

    String[] equipIDs = {EQUIPID_1};
    String[] slots = {VESSEL_SLOT1};
    Serializable[] tbduGkeys = {1L};

    // First time populating HC Data for TBD unit. The first work instruction is removed from the queue,
    // and thus the data list remains empty.
    try {
      unitHandler.populateHatchClerkDataList(false, mockVd, CRANE_NAME, equipIDs, slots, tbduGkeys, LiftModeEnum.SINGLE);
    } catch (BizViolation inBizViolation) {
      LOGGER.error(inBizViolation.getMessage());
    }
    // Zero entries are expected after the first call, when the unit visit still reports a work
    // instruction.
    assertEquals(0, unitHandler.getHcDataListSize());

    // Second time populating HC Data for TBD unit. The first work instruction has already been removed from the queue,
    // the second is peeked to populate HC Data list.
    try {
      unitHandler.populateHatchClerkDataList(false, mockVd, CRANE_NAME, equipIDs, slots, tbduGkeys, LiftModeEnum.SINGLE);
    } catch (BizViolation inBizViolation) {
      LOGGER.error(inBizViolation.getMessage());
    }
    // One entry is expected after the second call, when the unit visit reports no work
    // instruction.
    assertEquals(1, unitHandler.getHcDataListSize());

    HatchClerkData hcData = unitHandler.getHcData(0);
    assertNotNull(hcData);
    // The expected TBD unit is mockTbdUnit and the expected work instruction is mockWi, the value
    // the replaceTbdUnitWithUfv stub takes from the TBD unit.
    assertHatchClerkData("vesselLoad", VESSEL_LOAD_DESCRIPTION, mockVesselBin, mockVesselPos, LocTypeEnum.VESSEL, VESSEL_SLOT1, VESSEL_SLOT1,
        mockWi, mockUfv, mockTbdUnit, craneChe, LiftModeEnum.SINGLE, hcData);

    // Set POW reference in CHE
    assertEquals(POW_PKEY, craneChe.getCheClerkPowReference());
  }

  /**
   * Two containers in one TWIN lift, each with its own unit visit and work instruction. The test
   * expects two entries in input order.
   */
  public void testPopulateHcDataForLoadTwins() {
    AbstractBin mockApronBin = EasyMock.createMock(AbstractBin.class);
    AbstractBin mockVesselBin = EasyMock.createMock(AbstractBin.class);
    PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
    EasyMock.expect(mockPow.getPointofworkName()).andStubReturn(CRANE_NAME);
    EasyMock.expect(mockPow.getPointofworkPkey()).andStubReturn(POW_PKEY);
    LocPosition mockApronPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockApronPos.getPosBin()).andStubReturn(mockApronBin);
    LocPosition mockVesselPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockVesselPos.getPosBin()).andStubReturn(mockVesselBin);
    CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
    EasyMock.expect(mockVisit.getCvId()).andStubReturn(VESSEL_REF);
    VisitDetails mockVd = EasyMock.createMock(VisitDetails.class);
    EasyMock.expect(mockVd.getCvdCv()).andStubReturn(mockVisit);
    TbdUnit mockTbdUnit = EasyMock.createMock(TbdUnit.class);
    EasyMock.expect(mockTbdUnit.getTbduGkey()).andStubReturn(0L);
    WorkInstruction mockWi1 = EasyMock.createMock(WorkInstruction.class);
    WorkInstruction mockWi2 = EasyMock.createMock(WorkInstruction.class);

    UnitFacilityVisit mockUfv1 = EasyMock.createMock(UnitFacilityVisit.class);
    EasyMock.expect(mockUfv1.getPrimaryEqId()).andStubReturn(EQUIPID_1);
    EasyMock.expect(mockUfv1.getNextWorkInstruction()).andStubReturn(mockWi1);
    EasyMock.expect(mockUfv1.getPrimaryKey()).andStubReturn(UFV_GKEY_1);

    UnitFacilityVisit mockUfv2 = EasyMock.createMock(UnitFacilityVisit.class);
    EasyMock.expect(mockUfv2.getPrimaryEqId()).andStubReturn(EQUIPID_2);
    EasyMock.expect(mockUfv2.getNextWorkInstruction()).andStubReturn(mockWi2);
    EasyMock.expect(mockUfv2.getPrimaryKey()).andStubReturn(UFV_GKEY_2);

    EasyMock.replay(mockVisit, mockVd, mockPow, mockApronPos, mockVesselPos, mockTbdUnit, mockUfv1, mockUfv2, mockWi1, mockWi2,
        mockApronBin, mockVesselBin);

    Che craneChe = new Che();
    craneChe.setCheShortName(CRANE_NAME);
    // Both unit visits are passed, so getUfv can resolve either equipment id.
    UnitHandler unitHandler = new TestUnitHandler(mockPow, mockVesselPos, mockApronPos, craneChe, mockTbdUnit, mockUfv1, mockUfv2);

    String[] equipIDs = {EQUIPID_1, EQUIPID_2};
    String[] slots = {VESSEL_SLOT1, VESSEL_SLOT2};
    Serializable[] tbduGkeys = {0L, 0L};

    List<HatchClerkData> hcDataList = null;
    try {
      unitHandler.populateHatchClerkDataList(false, mockVd, CRANE_NAME, equipIDs, slots, tbduGkeys, LiftModeEnum.TWIN);
    } catch (BizViolation inBizViolation) {
      LOGGER.error(inBizViolation.getMessage());
    }
    // Entry 0 is expected to match EQUIPID_1 and VESSEL_SLOT1, and entry 1 to match EQUIPID_2 and
    // VESSEL_SLOT2, with TWIN lift mode on both.
    assertEquals(2, unitHandler.getHcDataListSize());
    HatchClerkData hcData = unitHandler.getHcData(0);
    assertNotNull(hcData);
    assertHatchClerkData("vesselLoad", VESSEL_LOAD_DESCRIPTION, mockVesselBin, mockVesselPos, LocTypeEnum.VESSEL, VESSEL_SLOT1,
        VESSEL_SLOT1, mockWi1, mockUfv1, null, craneChe, LiftModeEnum.TWIN, hcData);

    hcData = unitHandler.getHcData(1);
    assertNotNull(hcData);
    assertHatchClerkData("vesselLoad", VESSEL_LOAD_DESCRIPTION, mockVesselBin, mockVesselPos, LocTypeEnum.VESSEL, VESSEL_SLOT2,
        VESSEL_SLOT2, mockWi2, mockUfv2, null, craneChe, LiftModeEnum.TWIN, hcData);

    // Set POW reference in CHE
    assertEquals(POW_PKEY, craneChe.getCheClerkPowReference());
  }

  /**
   * Ensures that the correct List<HatchClerkData> is sent to ECN4 based on liftMode (specified by populateHatchClerkDataList method).
   */
  public void testLoadUnitSingle() {
    AbstractBin mockApronBin = EasyMock.createMock(AbstractBin.class);
    AbstractBin mockVesselBin = EasyMock.createMock(AbstractBin.class);
    PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
    EasyMock.expect(mockPow.getPointofworkName()).andStubReturn(CRANE_NAME);
    EasyMock.expect(mockPow.getPointofworkPkey()).andStubReturn(POW_PKEY);
    LocPosition mockApronPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockApronPos.getPosBin()).andStubReturn(mockApronBin);
    LocPosition mockVesselPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockVesselPos.getPosBin()).andStubReturn(mockVesselBin);
    CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
    EasyMock.expect(mockVisit.getCvId()).andStubReturn(VESSEL_REF);
    VisitDetails mockVd = EasyMock.createMock(VisitDetails.class);
    EasyMock.expect(mockVd.getCvdCv()).andStubReturn(mockVisit);
    TbdUnit mockTbdUnit = EasyMock.createMock(TbdUnit.class);
    EasyMock.expect(mockTbdUnit.getTbduGkey()).andStubReturn(0L);
    WorkInstruction mockWi = EasyMock.createMock(WorkInstruction.class);

    UnitFacilityVisit mockUfv = EasyMock.createMock(UnitFacilityVisit.class);
    EasyMock.expect(mockUfv.getPrimaryEqId()).andStubReturn(EQUIPID_1);
    EasyMock.expect(mockUfv.getNextWorkInstruction()).andStubReturn(mockWi);
    EasyMock.expect(mockUfv.getPrimaryKey()).andStubReturn(UFV_GKEY_1);

    EasyMock.replay(mockVisit, mockVd, mockPow, mockApronPos, mockVesselPos, mockTbdUnit, mockUfv, mockWi,
        mockApronBin, mockVesselBin);

    Che craneChe = new Che();
    craneChe.setCheShortName(CRANE_NAME);
    // The anonymous override replaces list building. It fills one entry but never calls addHcData,
    // so loadUnit runs with no entries.
    UnitHandler unitHandler = new TestUnitHandler(mockPow, mockVesselPos, mockApronPos, craneChe, mockTbdUnit, mockUfv, null) {
      @Override
      void populateHatchClerkDataList(boolean inIsShiftOnSameCarrier, @NotNull VisitDetails inVvd, @NotNull String inCheShortName,
                                      @NotNull String[] inDigits, @NotNull String[] inLoc, @NotNull Serializable[] inTbdUnitGkeys,
                                      @Nullable LiftModeEnum inLiftModeEnum) {
        HatchClerkData hcData = new TestHatchClerkData();
        // Index 1 sets only _hcData1. Because _hcData2 stays null, the twin check in
        // TestUnitHandler.loadUnit is skipped for this test.
        populateTestHatchClerkData(hcData, 1);
        // Overriding method does not add any data to "super._hcDataList"
      }
    };

    Serializable[] tbduGkeys = {0L};
    // addUnit returns the transaction info, which allows chaining. No lift mode is set here,
    // unlike the twin test.
    LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(mockVd, CRANE_NAME)
        .addUnit(new LoadDischargeUnitInfo(mockUfv, EQUIPID_1, VESSEL_SLOT1));

    // Load single test
    unitHandler.loadUnit(loadData, false, tbduGkeys, new BentoNode("DO NOT INVOLVE ECN4"));

    // Every expectation in this test is a stub, and stubs carry no call count. Verify therefore
    // adds no requirement that any method was called.
    EasyMock.verify(mockVisit, mockVd, mockPow, mockApronPos, mockVesselPos, mockTbdUnit, mockUfv, mockWi,
        mockApronBin, mockVesselBin);
  }


  /**
   * Same as the single case, but the override adds two entries, so the twin check after loadUnit
   * runs against both of them.
   */
  public void testLoadUnitTwin() {
    AbstractBin mockApronBin = EasyMock.createMock(AbstractBin.class);
    AbstractBin mockVesselBin = EasyMock.createMock(AbstractBin.class);
    PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
    EasyMock.expect(mockPow.getPointofworkName()).andStubReturn(CRANE_NAME);
    EasyMock.expect(mockPow.getPointofworkPkey()).andStubReturn(POW_PKEY);
    LocPosition mockApronPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockApronPos.getPosBin()).andStubReturn(mockApronBin);
    LocPosition mockVesselPos = EasyMock.createMock(LocPosition.class);
    EasyMock.expect(mockVesselPos.getPosBin()).andStubReturn(mockVesselBin);
    CarrierVisit mockVisit = EasyMock.createMock(CarrierVisit.class);
    EasyMock.expect(mockVisit.getCvId()).andStubReturn(VESSEL_REF);
    VisitDetails mockVd = EasyMock.createMock(VisitDetails.class);
    EasyMock.expect(mockVd.getCvdCv()).andStubReturn(mockVisit);
    TbdUnit mockTbdUnit = EasyMock.createMock(TbdUnit.class);
    EasyMock.expect(mockTbdUnit.getTbduGkey()).andStubReturn(0L);
    WorkInstruction mockWi1 = EasyMock.createMock(WorkInstruction.class);
    WorkInstruction mockWi2 = EasyMock.createMock(WorkInstruction.class);
    UnitFacilityVisit mockUfv1 = EasyMock.createMock(UnitFacilityVisit.class);
    EasyMock.expect(mockUfv1.getPrimaryEqId()).andStubReturn(EQUIPID_1);
    EasyMock.expect(mockUfv1.getNextWorkInstruction()).andStubReturn(mockWi1);
    EasyMock.expect(mockUfv1.getPrimaryKey()).andStubReturn(UFV_GKEY_1);
    // Both units answer basic length BASIC20. Without this stub, a read of the length during
    // loading would be an unexpected call on the mock.
    EasyMock.expect(mockUfv1.getBasicLength()).andStubReturn(EquipBasicLengthEnum.BASIC20);

    UnitFacilityVisit mockUfv2 = EasyMock.createMock(UnitFacilityVisit.class);
    EasyMock.expect(mockUfv2.getPrimaryEqId()).andStubReturn(EQUIPID_2);
    EasyMock.expect(mockUfv2.getNextWorkInstruction()).andStubReturn(mockWi2);
    EasyMock.expect(mockUfv2.getPrimaryKey()).andStubReturn(UFV_GKEY_2);
    EasyMock.expect(mockUfv2.getBasicLength()).andStubReturn(EquipBasicLengthEnum.BASIC20);

    EasyMock.replay(mockVisit, mockVd, mockPow, mockApronPos, mockVesselPos, mockTbdUnit, mockUfv1, mockUfv2, mockWi1, mockWi2,
        mockApronBin, mockVesselBin);

    Che craneChe = new Che();
    craneChe.setCheShortName(CRANE_NAME);

    // Both entries are added through addHcData, and populateTestHatchClerkData records them as
    // _hcData1 and _hcData2. After the base loadUnit, the override then expects each entry's event
    // operation to be TWIN, even though populateTestHatchClerkData set SINGLE as the lift mode.
    UnitHandler unitHandler = new TestUnitHandler(mockPow, mockVesselPos, mockApronPos, craneChe, mockTbdUnit, mockUfv1, mockUfv2) {
      @Override
      void populateHatchClerkDataList(boolean inIsShiftOnSameCarrier, @NotNull VisitDetails inVvd, @NotNull String inCheShortName,
                                      @NotNull String[] inDigits, @NotNull String[] inLoc, @NotNull Serializable[] inTbdUnitGkeys,
                                      @Nullable LiftModeEnum inLiftModeEnum) {
        HatchClerkData hcData1 = new TestHatchClerkData();
        populateTestHatchClerkData(hcData1, 1);
        HatchClerkData hcData2 = new TestHatchClerkData();
        populateTestHatchClerkData(hcData2, 2);

        addHcData(hcData1);
        addHcData(hcData2);
      }
    };

    String[] equipIDs = {EQUIPID_1, EQUIPID_2};
    String[] slots = {VESSEL_SLOT1, VESSEL_SLOT2};
    Serializable[] tbduGkeys = {0L, 0L};
    // setLiftModeEnum(TWIN) marks the transaction as a twin lift before both units are added.
    LoadDischargeTransactionInfo loadData = new LoadDischargeTransactionInfo(mockVd, CRANE_NAME)
        .setLiftModeEnum(LiftModeEnum.TWIN)
        .addUnit(new LoadDischargeUnitInfo(mockUfv1, EQUIPID_1, VESSEL_SLOT1))
        .addUnit(new LoadDischargeUnitInfo(mockUfv2, EQUIPID_2, VESSEL_SLOT2));
    // Load twin test
    unitHandler.loadUnit(loadData, false, tbduGkeys, new BentoNode("DO NOT INVOLVE ECN4"));

    EasyMock.verify(mockVisit, mockVd, mockPow, mockApronPos, mockVesselPos, mockTbdUnit, mockUfv1, mockUfv2, mockWi1, mockWi2,
        mockApronBin, mockVesselBin);
  }


  /**
   * A4 is expected to give false and AUTO to give true. The helper forces the answer through
   * isPowDispatchExterhalForHcData, not through the dispatch mode alone.
   */
  public void testShouldSendMsgToECN4() {
    validateShouldSendToEcn4(PowDispatchModeEnum.A4, false);
    validateShouldSendToEcn4(PowDispatchModeEnum.AUTO, true);
  }

  /**
   * Runs the check once for the manned flow and once for the other flow. Each run builds a fresh
   * handler.
   */
  public void testShouldRegisterEcEvent() {
    boolean handlerIUnvokedViaMannedFlow = true;
    validateShouldRegisterEcEventOnLoad(handlerIUnvokedViaMannedFlow);
    handlerIUnvokedViaMannedFlow = false;
    validateShouldRegisterEcEventOnLoad(handlerIUnvokedViaMannedFlow);
  }

  /**
   * Written by the anonymous handler in validateShouldRegisterEcEventOnLoad and reset before each
   * call, so a value left by the earlier run cannot leak into the next one.
   */
  private boolean _ecEventRegistered = false;

  /**
   * registerEcEvent is stubbed to set the flag, and shouldSendMsgToECN4 to return the opposite of
   * the manned flag. postProcessLoad is expected to register the event exactly when the manned
   * flag is true.
   */
  private void validateShouldRegisterEcEventOnLoad(boolean inInvokedViaMannedFlow) {
    Yard mockYard = EasyMock.createMock(Yard.class);
    Che mockCrane = EasyMock.createMock(Che.class);

    EasyMock.replay(mockYard);

    // The no-argument constructor leaves every lookup answering null, so only the overridden hooks
    // supply data.
    UnitHandler unitHandler = new TestUnitHandler() {
      @Override
      protected void updateYard() {
        // Supplies the mock yard in place of whatever the base updateYard would look up.
        setYard(mockYard);
      }

      @Override
      protected void registerEcEvent(String inEcEventType) {
        _ecEventRegistered = true;
      }

      @Override
      public boolean shouldSendMsgToECN4() {
        return !inInvokedViaMannedFlow;
      }
    };

    // Only getEventCrane is overridden. It hands back the mock crane, while every other field
    // keeps its default.
    HatchClerkData hcData = new TestHatchClerkData() {
      @Override
      public Che getEventCrane() {
        return mockCrane;
      }
    };
    unitHandler.addHcData(hcData);

    // Resetting the flag just before the call means the assertion sees only what postProcessLoad
    // did.
    _ecEventRegistered = false;
    unitHandler.postProcessLoad(new BentoNode("DO NOT INVOLVE ECN4"), inInvokedViaMannedFlow);
    assertEquals(inInvokedViaMannedFlow, _ecEventRegistered);
  }


  /**
   * Static helper: builds a one-entry handler and checks shouldSendMsgToECN4 against inResult,
   * with the dispatch mode stubbed on a point-of-work mock.
   */
  private static void validateShouldSendToEcn4(@NotNull PowDispatchModeEnum inPowDispatchMode, boolean inResult) {
    PointOfWork mockPow = EasyMock.createMock(PointOfWork.class);
    EasyMock.expect(mockPow.getPointofworkDispatchModeEnum()).andStubReturn(inPowDispatchMode);
    Yard mockYard = EasyMock.createMock(Yard.class);
    Che mockCrane = EasyMock.createMock(Che.class);

    EasyMock.replay(mockPow, mockYard);

    UnitHandler unitHandler = new TestUnitHandler() {
      @Override
      protected void updateYard() {
        setYard(mockYard);
      }

      // Returning !inResult makes the point of work look externally dispatched when false is
      // expected. For example, with A4 and inResult false, the hook returns true.
      @Override
      protected boolean isPowDispatchExterhalForHcData(@NotNull HatchClerkData inHatchClerkData) {
        return !inResult;
      }
    };

    HatchClerkData hcData = new TestHatchClerkData() {
      @Override
      public Che getEventCrane() {
        return mockCrane;
      }
    };
    unitHandler.addHcData(hcData);

    assertEquals(inResult, unitHandler.shouldSendMsgToECN4());
  }


  /**
   * Compares every event field of inHcData with the expected values. EasyMock mocks use identity
   * for equals, so each mock check passes only if the handler stored that exact instance. The
   * position argument is the expected position, vessel or apron.
   */
  private static void assertHatchClerkData(@NotNull String inEventType,
                                           @NotNull String inEventDescription,
                                           @NotNull AbstractBin inBin,
                                           @NotNull LocPosition inVesselPos,
                                           @NotNull LocTypeEnum inLocType,
                                           @NotNull String inLocId,
                                           @NotNull String inLocSlot,
                                           @NotNull WorkInstruction inWi,
                                           @NotNull UnitFacilityVisit inUfv,
                                           @Nullable TbdUnit inTbdUnit,
                                           @NotNull Che inCraneChe,
                                           @NotNull LiftModeEnum inLiftMode,
                                           @NotNull HatchClerkData inHcData) {
    assertEquals(inEventType, inHcData.getEventType());
    assertEquals(CRANE_NAME, inHcData.getEventCraneShortName());
    assertEquals(inEventDescription, inHcData.getEventDescription());
    assertEquals(inLiftMode, inHcData.getEventLiftMode());
    assertEquals(inLocType, inHcData.getEventLocType());
    assertEquals(inLocId, inHcData.getEventLocId());
    assertEquals(inLocSlot, inHcData.getEventLocSlot());
    assertEquals(inUfv, inHcData.getEventUfv());
    assertEquals(inTbdUnit, inHcData.getEventTbdUnit());
    assertEquals(inWi, inHcData.getEventWorkInstruction());
    assertEquals(inBin, inHcData.getEventBin());
    assertEquals(inVesselPos, inHcData.getEventPosition());
    assertEquals(inCraneChe, inHcData.getEventCrane());
  }

  /**
   * Gives a fixed toString that does not depend on the fields, many of which stay unset in these
   * tests.
   */
  private static class TestHatchClerkData extends HatchClerkData {
    @Override
    public String toString() {
      return "Test HC Data";
    }
  }

  /**
   * Overriding methods and adding tweaks for unit testing with EasyMock.
   */
  private static class TestUnitHandler extends UnitHandler {
    private final PointOfWork _cranePow;
    private final LocPosition _apronPos;
    private final LocPosition _vesselPos;
    private final Che _craneChe;
    private final TbdUnit _tbdUnit;

    private final UnitFacilityVisit _ufv1;
    private final UnitFacilityVisit _ufv2; //may be null for single loads
    /**
     * Set by the replaceTbdUnitWithUfv override and never cleared, so it stays true once that
     * override has run.
     */
    private boolean _tbdUnitReplaced;

    //for twin load test assertion purposes
    private HatchClerkData _hcData1;
    private HatchClerkData _hcData2;

    /**
     * Every field is null, so each lookup override returns null (and getVesselPosition falls
     * back). Used by the helpers that override the hooks they need.
     */
    TestUnitHandler() {
      _cranePow = null;
      _apronPos = null;
      _vesselPos = null;
      _craneChe = null;
      _tbdUnit = null;
      _ufv1 = null;
      _ufv2 = null;
    }

    /**
     * Stores the mocks that the lookup overrides hand back. inUfv2 is null for single lifts.
     */
    TestUnitHandler(@NotNull PointOfWork inPow, @NotNull LocPosition inVesselPos, @Nullable LocPosition inApronPos, @NotNull Che inCraneChe,
                    @NotNull TbdUnit inTbdUnit,
                    @NotNull UnitFacilityVisit inUfv1, @Nullable UnitFacilityVisit inUfv2) {
      _cranePow = inPow;
      _apronPos = inApronPos;
      _vesselPos = inVesselPos;
      _craneChe = inCraneChe;
      _tbdUnit = inTbdUnit;

      _ufv1 = inUfv1;
      _ufv2 = inUfv2;
    }

    @Override
    @Nullable
    protected PointOfWork getPointOfWorkByCheName(@NotNull String inCheName) {
      // Returns the mock point of work only when the name matches its stubbed name. For example,
      // "CRANE" matches and any other name gives null.
      return _cranePow != null && inCheName.equals(_cranePow.getPointofworkName()) ? _cranePow : null;
    }

    @Override
    @Nullable
    protected LocPosition getApronPosition() {
      return _apronPos;
    }

    @Override
    @Nullable
    protected Che findCheByShortName(@NotNull String inCheShortName) {
      // Matches against the real Che's short name, which each test sets to CRANE_NAME.
      return _craneChe != null && inCheShortName.equals(_craneChe.getCheShortName()) ? _craneChe : null;
    }

    @Override
    protected void populateRerouteFlexibleMtyAllowed(@NotNull HatchClerkData inHcData) {
      // The empty body replaces the base step for every entry, so that step does no lookups in
      // these tests.
      return;
    }

    @Override
    @NotNull
    protected Tuple<LocTypeEnum, String> getLocationTypeAndId(@NotNull String inVsselVisitRef, @NotNull String inLocSlot) {
      // Example: "APRN" gives (YARD, "APRN"), while "020506" gives (VESSEL, "020506"). The vessel
      // visit reference is ignored.
      return APRON_NAME.equals(inLocSlot) ? Tuple.create(LocTypeEnum.YARD, inLocSlot) : Tuple.create(LocTypeEnum.VESSEL, inLocSlot);
    }

    @Override
    protected boolean isDivertToApron(@NotNull String inLocSlot) {
      return APRON_NAME.equals(inLocSlot);
    }

    @Override
    @Nullable
    protected TbdUnit getTbdUnit(@NotNull Long inTbdUnitGkey) {
      // Gkey 0 means no TBD unit. A non-zero gkey must equal the mock's stubbed gkey; for example,
      // 1 returns the TBD mock in the TBD test.
      if (inTbdUnitGkey.longValue() == 0) {
        return null;
      }
      return _tbdUnit != null && inTbdUnitGkey.equals(_tbdUnit.getTbduGkey()) ? _tbdUnit : null;
    }

    @Override
    @Nullable
    protected UnitFacilityVisit getUfv(@NotNull String inEquipId) {
      // Resolves by primary equipment id, checking the first unit visit before the second. An
      // unknown id gives null.
      if (_ufv1 != null && inEquipId.equals(_ufv1.getPrimaryEqId())) {
        return _ufv1;
      } else if (_ufv2 != null && inEquipId.equals(_ufv2.getPrimaryEqId())) {
        return _ufv2;
      }
      return null;
    }

    @Override
    @NotNull
    protected LocPosition getVesselPosition(@NotNull VisitDetails inVvd, @NotNull String inSlot) {
      // Always returns the same vessel position when one is set, whatever the slot. Both twin
      // slots therefore share one position and one bin.
      if (_vesselPos != null) {
        return _vesselPos;
      }
      // Reached only when the handler was built without a vessel position. It logs, then returns a
      // position built from nulls.
      UnitHandlerSaTestSuite.LOGGER.error("Impossible case in overridden getVesselPosition()");
      return LocPosition.createVesselPosition(null, null, null);
    }

    @Override
    protected boolean replaceTbdUnitWithUfv(@NotNull TbdUnit inTbdUnit, @NotNull UnitFacilityVisit inUfv, @NotNull HatchClerkData inHatchClerkData) {
      // Records that a replacement happened, copies the TBD unit's next work instruction into the
      // entry and reports success. In the TBD test this copies mockWi.
      _tbdUnitReplaced = true;
      WorkInstruction wi = inTbdUnit.getNextWorkInstruction();
      inHatchClerkData.setEventWorkInstruction(wi);
      return true;
    }

    public boolean isTbdUnitReplaced() {
      return _tbdUnitReplaced;
    }

    /**
     * Fills an entry as the handler would for a vessel load. Index 1 uses VESSEL_SLOT1 and the
     * first unit visit, and any other index uses VESSEL_SLOT2 and the second. The lift mode is
     * always set to SINGLE.
     */
    protected void populateTestHatchClerkData(@NotNull HatchClerkData inHcData, int inIndex) {
      inHcData.setEventType("vesselLoad");
      inHcData.setEventCraneShortName(CRANE_NAME);
      inHcData.setEventDescription(VESSEL_LOAD_DESCRIPTION);
      inHcData.setEventLiftMode(LiftModeEnum.SINGLE);
      inHcData.setEventLocType(LocTypeEnum.VESSEL);
      inHcData.setEventLocId(inIndex == 1 ? VESSEL_SLOT1 : VESSEL_SLOT2);
      inHcData.setEventLocSlot(inIndex == 1 ? VESSEL_SLOT1 : VESSEL_SLOT2);
      inHcData.setEventUfv(inIndex == 1 ? _ufv1 : _ufv2);
      inHcData.setEventTbdUnit(_tbdUnit);

      // Example: for index 2 with a second unit visit, the entry gets that visit's work
      // instruction; otherwise it gets the first visit's. With no first visit, it gets null unless
      // index 2 finds a second visit.
      if (_ufv1 != null) {
        inHcData.setEventWorkInstruction(inIndex != 1 && _ufv2 != null ? _ufv2.getNextWorkInstruction() : _ufv1.getNextWorkInstruction());
      } else {
        inHcData.setEventWorkInstruction(inIndex != 1 && _ufv2 != null ? _ufv2.getNextWorkInstruction() : null);
      }

      // Reads the bin from the vessel position's stubbed getPosBin, or leaves it null when no
      // position is set.
      inHcData.setEventBin(_vesselPos != null ? _vesselPos.getPosBin() : null);
      inHcData.setEventPosition(_vesselPos);
      inHcData.setEventCrane(_craneChe);

      if (inIndex == 1) {
        _hcData1 = inHcData;
      } else {
        _hcData2 = inHcData;
      }
    }

    /**
     * Always reports SUCCESS, so the base load flow proceeds with no per-container work.
     */
    @Override
    public int processContainer(@NotNull HatchClerkData inHatchClerkData, @NotNull List<HatchClerkData> inHCDataList) {
      return UnitHandlerHelper.SUCCESS;
    }

    @Override
    public void loadUnit(@NotNull LoadDischargeTransactionInfo inLoadData, boolean inIsShiftOnSameCarrier,
                         @NotNull Serializable[] inTbdUnitGkeys, @NotNull BentoNode inBentoNode) {
      super.loadUnit(inLoadData, inIsShiftOnSameCarrier, inTbdUnitGkeys, inBentoNode);
      // Runs only when both twin entries were recorded, which happens only in testLoadUnitTwin's
      // override.
      if (_hcData1 != null && _hcData2 != null) {
        // For twins, the event operation gets overriden in HcD to "twin".
        TestCase.assertEquals(EClerkOperationModeEnum.TWIN, _hcData1.getEventOperation());
        TestCase.assertEquals(EClerkOperationModeEnum.TWIN, _hcData2.getEventOperation());
      }
    }
  }

  private static final Logger LOGGER = Logger.getLogger(UnitHandlerSaTestSuite.class);

  /**
   * Boxed Long, so assertEquals compares it with the key stored on the crane through Long.equals.
   */
  private static final Long POW_PKEY = -1000L;
  private static final Long UFV_GKEY_1 = 1L;
  private static final Long UFV_GKEY_2 = 2L;
  /**
   * Public, unlike the other constants. These are the ids that getUfv matches against each mock's
   * stubbed primary id.
   */
  public static final String EQUIPID_1 = "TEST000001";
  public static final String EQUIPID_2 = "TEST000002";

  /**
   * Shared by the point-of-work stub, the Che short name and every expected crane name. Changing
   * it alone keeps the tests consistent.
   */
  private static final String CRANE_NAME = "CRANE";
  private static final String VESSEL_REF = "TESTVSL";
  private static final String VESSEL_LOAD_DESCRIPTION = "Load container to vessel";
  private static final String SHIFT_ON_BOARD_DESCRIPTION = "Shift container on vessel";
  /**
   * The two slot strings are only compared for equality; they are never parsed.
   */
  private static final String VESSEL_SLOT1 = "020506";
  private static final String VESSEL_SLOT2 = "020306";
  /**
   * The one slot value that the stubs treat as the apron; any other slot counts as a vessel slot.
   */
  private static final String APRON_NAME = "APRN";
}
