/*
 * JUnit 3 tests for the load-slot validation of a unit about to be loaded onto a vessel slot. Most
 * tests build a vessel visit, yard units, stow-plan or inbound units, TBD units, work queues and
 * work instructions, then commit them and open a new session. They then reload the loading unit's
 * facility visit by gkey, read the slot state from HcLoadValidatorTest, and check what
 * HcLoadValidatorPea.validate reports through a BizResponse. Two flex-load tests go through
 * UnitManager.loadUnit instead. Older tests pair startHibernateAtYard1111 with endHibernate, while
 * newer ones run each step in its own sessionForYard1111 lambda and pass values between steps in
 * one-element arrays.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoVesselManager;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.LoadingSlotStateEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.HcLoadValidator;
import com.talbero.inventory.business.units.HcLoadValidatorPea;
import com.talbero.inventory.business.units.LoadDischargeTransactionInfo;
import com.talbero.inventory.business.units.LoadDischargeUnitInfo;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitLoadDischarge;
import com.talbero.inventory.business.units.UnitManagerPea;
import com.talbero.inventory.business.units.UnitYardVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The helpers called without qualification are not declared in this class and come from
 * AbstractInventoryTestCase or its parents: getUniqueId, createTestVesselVisit, createContainer,
 * createYardUnit, reloadUfv, getMngr, the session helpers and the response assertions.
 * TestSuite(Class) creates a fresh instance of this class for each test method, so only the static
 * fields below keep values from one test to the next.
 */
public class HcLoadValidationSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Shared by the instance tests and the static purgeAllWorkInstructions, which logs each time
	 * it runs.
	 */
	private static final Logger LOGGER = LogManager.getLogger(HcLoadValidationSaTestSuite.class);
	/**
	 * Holds the same string that the auto-routing flex-load test expects as the crane's login name
	 * once a load has gone through.
	 */
	private static final String USER = "-system-";
	/**
	 * Line operator id used for most vessel visits, for the stow-plan units and for the TBD unit
	 * in the mismatch TBD tests; the TBD planned-load match test uses "UNK" instead.
	 */
	private static final String LINE_ID = "APL";
	/**
	 * Crane name for both the Che looked up in the auto-routing test and the
	 * LoadDischargeTransactionInfo built in the two flex-load tests.
	 */
	private static final String QC_NAME = "QCH1";
	/**
	 * These static fields are assigned by several tests to the work instruction, queue or TBD unit
	 * they just built. Because they are static, each value outlives the test instance that set it
	 * and is replaced by the next test that assigns it.
	 */
	private static WorkInstruction _wi = null;
	private static WorkInstruction _wi2 = null;
	private static WorkQueue _wq = null;
	private static WorkQueue _wq2 = null;
	private static TbdUnit _tbdUnit = null;

	/**
	 * JUnit 3 passes the test method name here, so this runs once per test method.
	 */
	public HcLoadValidationSaTestSuite(String inS) {
		super(inS);
		// Raising the UnitManagerPea logger to DEBUG is a global log4j change. It stays in force
		// for the rest of the JVM, not just for this suite.
		Logger.getLogger(UnitManagerPea.class).setLevel(Level.DEBUG);
	}

	/**
	 * This function uses reflection to find all methods implemented in this class that begin with "test" and returns a
	 * TestSuite containing them.
	 *
	 * @return  A test suite
	 */
	public static Test suite() {
		return new TestSuite(HcLoadValidationSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * A planned but empty case. The loading unit has a load plan, but to a different slot string
	 * than the one validated, so the target slot has neither a plan nor an occupant.
	 */
	public void testPlannedEmptyLoadingSlotState() {
		String ctrId = getUniqueId("PELS", 7);
		String cvId = getUniqueId("PELS", 3);
		startHibernateAtYard1111();
		// Deletes any units left from an earlier run with this equipment id before the container
		// and yard unit are created again under it.
		purgeUnitsByEqId(ctrId);
		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		// The arrival is guarded so arriveToFacility runs only for a visit that is not yet at the
		// facility. The same guard is repeated in most tests below.
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		// cvPos is the slot being validated. cvPos2 is a different slot string on the same visit
		// and only receives the unit's work instruction.
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223462" , null);
		LocPosition cvPos2 = LocPosition.createVesselPosition(cv, "223460" , null);
		Container ctr = createContainer(ctrId, "2200");
		UnitFacilityVisit loadUfv = null;
		try {
			// Puts the container in the yard at "Y54.1" and links it to the generic truck visit of
			// the thread complex and to the test vessel visit. createYardUnit can throw
			// BizViolation, which is why it sits in this try.
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit", inBizViolation);
		}
		// The work instruction is hung on the unit's yard visit, not on the facility visit, so the
		// yard visit is fetched for the thread yard first.
		UnitYardVisit uyv = loadUfv.getUyvForYard(ContextHelper.getThreadYard());
		// Every load queue in this suite asks for key 45L (48L for a second load queue, 1L for
		// discharge). Each test therefore sets the name, location and type again on whatever queue
		// comes back, so the queue points at this test's visit.
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

		// The 1.0 and 1 arguments are the move number and sequence. The TBD tests, which build
		// their instructions with createWorkInstruction, set WI_MOVE_NUMBER to 1.0 and WI_SEQUENCE
		// to 1 explicitly.
		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		// The plan targets cvPos2 on purpose. If this were changed to cvPos, the slot would no
		// longer be empty of plans and the expected EMPTY state and NO_PLAN_FOR_SLOT error would
		// no longer match.
		wi.setFieldValue(MovesField.WI_POSITION, cvPos2);
		HibernateApi.getInstance().saveOrUpdate(wi);
		// Ending the session writes the new rows. The next session reloads the facility visit by
		// gkey because the object from the closed session is detached under Hibernate and may not
		// reflect what the validator will query.
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		// Every use in this suite calls determineSlotOccupant before determineLoadingSlotState and
		// reads the state only afterwards.
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be EMPTY", LoadingSlotStateEnum.EMPTY, loadingSlotState);
		// The validator gets the unit and position both at construction and in the validate call.
		// Every test here passes the same pair to both.
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		// BizResponse collects the BizViolation that validate throws, so the assertion helpers can
		// look for a specific property key, or for no error, in one place.
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		// The check passes only if the collected messages carry NO_PLAN_FOR_SLOT. A BizViolation
		// with any other key still fails the test.
		assertResponseFailed("No validation error thrown for Unplanned CTR being loaded to EMPTY slot", mc, InventoryPropertyKeys.NO_PLAN_FOR_SLOT);
		endHibernate();
	}

	/**
	 * Same target as the planned case, but the loading unit has no work instruction at all. The
	 * expected state and error are the same, so having a plan elsewhere makes no difference to an
	 * empty slot.
	 */
	public void testUnPlannedEmptyLoadingSlotState() {
		String ctrId = getUniqueId("UPEL", 7);
		String cvId = getUniqueId("UPEL", 3);
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId);
		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223464" , null);
		Container ctr = createContainer(ctrId, "2200");
		UnitFacilityVisit loadUfv = null;
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit", inBizViolation);
		}
		// Nothing beyond the unit is created, so the session is closed right after creation and
		// the facility visit is reloaded fresh for validation.
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be EMPTY", LoadingSlotStateEnum.EMPTY, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		assertResponseFailed("No validation error thrown for Unplanned CTR being loaded to EMPTY slot", mc, InventoryPropertyKeys.NO_PLAN_FOR_SLOT);
		endHibernate();
	}

	/**
	 * Occupied-slot case. An active stow-plan unit on the same visit is recorded at the very slot
	 * being validated, and the loading unit has no plan.
	 */
	public void testUnitInSlotLoadingSlotStateUnplanned() {
		String ctrId1 = getUniqueId("ISLS", 7);
		String ctrId2 = getUniqueId("ILLS", 7);
		String cvId = getUniqueId("ISLS", 3);
		startHibernateAtYard1111();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit onBoardUfv = null;
		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		// A separate LocPosition is built from the same slot string "223456" as cvPos, so the
		// occupant's recorded position and the validated slot are equal by value rather than being
		// one shared object.
		LocPosition onBoardUfvPos = LocPosition.createVesselPosition(cv, "223456" , null);

		Container ctr = createContainer(ctrId1, "2200");
		Container ctr2 = createContainer(ctrId2, "2200");
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			// findOrCreateStowplanUnit creates the onboard container for the same visit and line.
			// makeActive brings its facility visit into the active state alongside the yard unit.
			onBoardUfv = getMngr().findOrCreateStowplanUnit(ctr2, cv, LineOperator.findLineOperatorById(LINE_ID), null);
			onBoardUfv.makeActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}
		// This position puts the stow-plan unit into the slot under test. Without it the validator
		// would see no occupant and the state would not be UNITINSLOT.
		onBoardUfv.setFieldValue(InventoryField.UFV_LAST_KNOWN_POSITION, onBoardUfvPos);
		HibernateApi.getInstance().save(onBoardUfv);
		// Flushed before the session ends so the onboard unit's position is in the database when
		// the next session reads it.
		HibernateApi.getInstance().flush();
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());

		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be UNITINSLOT", LoadingSlotStateEnum.UNITINSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		// An unplanned load onto a slot that already holds a unit must raise OCCUPIED_SLOT.
		assertResponseFailed("No validation error thrown for Unplanned CTR being loaded to slot with a Unit", mc, InventoryPropertyKeys.OCCUPIED_SLOT);
		endHibernate();
	}

	/**
	 * Builds the same data as the unplanned occupied-slot test, an active stow-plan unit at slot
	 * "223456" and no work instruction for the loading unit, and expects the same UNITINSLOT state
	 * and OCCUPIED_SLOT error.
	 */
	public void testUnitInSlotLoadingSlotStatePlanned() {

		String ctrId1 = getUniqueId("ISSP", 7);
		String ctrId2 = getUniqueId("LSSP", 7);
		String cvId = getUniqueId("ISSP", 3);
		startHibernateAtYard1111();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit onBoardUfv = null;
		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		LocPosition onBoardUfvPos = LocPosition.createVesselPosition(cv, "223456" , null);


		Container ctr = createContainer(ctrId1, "2200");
		Container ctr2 = createContainer(ctrId2, "2200");
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			onBoardUfv = getMngr().findOrCreateStowplanUnit(ctr2, cv, LineOperator.findLineOperatorById(LINE_ID), null);
			onBoardUfv.makeActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}
		onBoardUfv.setFieldValue(InventoryField.UFV_LAST_KNOWN_POSITION, onBoardUfvPos);
		HibernateApi.getInstance().save(onBoardUfv);
		HibernateApi.getInstance().flush();
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be UNITINSLOT", LoadingSlotStateEnum.UNITINSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		assertResponseFailed("No validation error thrown for Unplanned CTR being loaded to slot with a Unit", mc, InventoryPropertyKeys.OCCUPIED_SLOT);
		endHibernate();
	}

	/**
	 * Occupied slot whose occupant is already being discharged. The onboard unit at "223456" has a
	 * discharge instruction at CARRY_UNDERWAY, and the loading unit is planned to that same slot
	 * string. The expected outcome is LOADINGUNITPLANNEDTOSLOT with no validation error, not
	 * UNITINSLOT.
	 */
	public void testUnitInSlotLoadingSlotStateCarryUnderway() {

		String ctrId1 = getUniqueId("LSCU", 7);
		String ctrId2 = getUniqueId("LLCU", 7);
		String cvId = getUniqueId("LLCU", 3);
		startHibernateAtYard1111();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit onBoardUfv = null;
		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		LocPosition onBoardUfvPos = LocPosition.createVesselPosition(cv, "223456" , null);

		Container ctr = createContainer(ctrId1, "2200");
		Container ctr2 = createContainer(ctrId2, "2200");
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			onBoardUfv = getMngr().findOrCreateStowplanUnit(ctr2, cv, LineOperator.findLineOperatorById(LINE_ID), null);
			onBoardUfv.makeActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}

		// The loading unit gets stow factor "Match". The other planned-load success cases set the
		// same value on the loading unit.
		loadUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "Match");
		HibernateApi.getInstance().save(loadUfv);

		onBoardUfv.setFieldValue(InventoryField.UFV_LAST_KNOWN_POSITION, onBoardUfvPos);
		Yard yard = ContextHelper.getThreadYard();
		// The discharge queue uses key 1L and type DISCH, apart from the 45L load queue created
		// further down.
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 1L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-DISCH-21A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.DISCH);

		UnitYardVisit uyv = onBoardUfv.getUyvForYard(yard);
		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch);
		// CARRY_UNDERWAY is the stage that sets this occupant apart from the plain UNITINSLOT
		// tests, where the onboard unit has no work instruction at all.
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_UNDERWAY);

		// Built from the same slot string as cvPos and onBoardUfvPos. The load plan therefore
		// targets exactly the occupied slot.
		LocPosition cvPos2 = LocPosition.createVesselPosition(cv, "223456" , null);

		WorkQueue wq1 = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq1.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq1.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq1.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq1.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

		UnitYardVisit uyv1 = loadUfv.getUyvForYard(yard);
		WorkInstruction wi1 = WorkInstruction.findOrCreateWorkInstruction(uyv1, 1.0, wq1, 1);
		wi1.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi1.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi1.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi1.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi1.setFieldValue(MovesField.WI_POSITION, cvPos2);
		HibernateApi.getInstance().saveOrUpdate(wi1);
		try {
			Unit unit = onBoardUfv.getUfvUnit();
			// The discharge destination is a yard position "XYZ" sized by the onboard unit's basic
			// length. createYardPosition can throw BizViolation, so the test fails outright if the
			// position cannot be built.
			LocPosition yardPos = LocPosition.createYardPosition(yard, "XYZ", null, unit.getBasicLength(), false);
			wi.setFieldValue(MovesField.WI_POSITION, yardPos);
			// pkey() gives the discharge instruction its own numeric key before it is saved.
			wi.setFieldValue(MovesField.WI_PKEY, pkey());
			HibernateApi.getInstance().saveOrUpdate(wi);
		} catch (BizViolation inBizViolation) {
			Assert.fail("Failed to create yardPos!");
		}
		// Saves the onboard unit again so its last-known position, set earlier in this method, is
		// written with the flush.
		HibernateApi.getInstance().save(onBoardUfv);
		HibernateApi.getInstance().flush();
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be LOADINGUNITPLANNEDTOSLOT", LoadingSlotStateEnum.LOADINGUNITPLANNEDTOSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		// Here the validator must accept the load, because the occupant is leaving and the loading
		// unit holds the plan for the slot.
		assertTrueResponseSuccess(mc);
		endHibernate();
	}

	/**
	 * An occupant together with another unit's plan. The stow-plan unit sits at "223456", a second
	 * yard unit is planned there, and the loading unit has no plan. Only the state is checked:
	 * UNITINSLOT is expected, so the occupant decides the state ahead of the other unit's plan.
	 */
	public void testUnitInSlotLoadingSlotState2() {

		String ctrId1 = getUniqueId("SLSS", 7);
		String ctrId2 = getUniqueId("ISSS", 7);
		String ctrId3 = getUniqueId("SLSL", 7);
		String cvId = getUniqueId("SLSS", 3);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit onBoardUfv = null;
		UnitFacilityVisit anotherUfv = null;
		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		LocPosition onBoardUfvPos = LocPosition.createVesselPosition(cv, "223456" , null);


		Container ctr = createContainer(ctrId1, "2200");
		Container ctr2 = createContainer(ctrId2, "2200");
		Container ctr3 = createContainer(ctrId3, "2200");
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			Unit anotherUnit = createYardUnit(ctr3, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			anotherUfv = anotherUnit.getUnitActiveUfvNowActive();
			onBoardUfv = getMngr().findOrCreateStowplanUnit(ctr2, cv, LineOperator.findLineOperatorById(LINE_ID), null);
			onBoardUfv.makeActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}

		// Null checks come before the fields are set, so a failed creation stops here with an
		// assertion rather than a NullPointerException further down.
		assertNotNull(onBoardUfv);
		onBoardUfv.setFieldValue(InventoryField.UFV_LAST_KNOWN_POSITION, onBoardUfvPos);
		HibernateApi.getInstance().save(onBoardUfv);
		HibernateApi.getInstance().flush();

		assertNotNull(loadUfv);
		assertNotNull(anotherUfv);

		// The load plan belongs to anotherUfv, the third container, not to loadUfv. That keeps the
		// loading unit itself unplanned.
		UnitYardVisit uyv2 = anotherUfv.getUyvForYard(yard);
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi);
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be UNITINSLOT", LoadingSlotStateEnum.UNITINSLOT, loadingSlotState);
		endHibernate();
	}

	/**
	 * Plain positive case. The loading unit, stow factor "Match", has a PLANNED load instruction
	 * to the exact slot being validated and no unit occupies it. The expected result is
	 * LOADINGUNITPLANNEDTOSLOT and a clean validation.
	 */
	public void testLoadingUnitPlannedToLoadingSlotState() {

		String ctrId = getUniqueId("LUPT", 7);
		String cvId = getUniqueId("LUPT", 3);
		startHibernateAtYard1111();

		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;

		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);

		Container ctr = createContainer(ctrId, "2200");
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}

		UnitYardVisit uyv = loadUfv.getUyvForYard(yard);
		// Saved and flushed before the instruction is created, so the stow factor is written in
		// the same session as the plan.
		loadUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "Match");
		HibernateApi.getInstance().save(loadUfv);
		HibernateApi.getInstance().flush();

		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi);
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be LOADINGUNITPLANNEDTOSLOT", LoadingSlotStateEnum.LOADINGUNITPLANNEDTOSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		// assertTrueResponseSuccess fails if the collector holds any error, so a BizViolation from
		// validate of any key breaks this test.
		assertTrueResponseSuccess("Error in validation for loading unit planned to slot", mc);
		endHibernate();
	}

	/**
	 * Two units planned to one slot. Both the loading unit and a second yard unit have PLANNED
	 * load instructions to cvPos, and the loading unit still gets LOADINGUNITPLANNEDTOSLOT and
	 * passes validation, so its own plan is what counts.
	 */
	public void testLoadingUnitPlannedToLoadingSlotState2() {

		String ctrId1 = getUniqueId("LPSS", 7);
		String ctrId2 = getUniqueId("LPTS", 7);
		String cvId = getUniqueId("LPTS", 3);
		startHibernateAtYard1111();

		// Uses getYrd1111() here where the other tests use ContextHelper.getThreadYard(). Both
		// supply the yard whose gkey keys the queue and the yard visits.
		Yard yard = getYrd1111();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit anotherUfv = null;

		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);

		Container ctr = createContainer(ctrId1, "2200");
		Container ctr2 = createContainer(ctrId2, "2200");

		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			Unit anotherUnit = createYardUnit(ctr2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			anotherUfv = anotherUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}

		assertNotNull(loadUfv);
		UnitYardVisit uyv = loadUfv.getUyvForYard(yard);
		assertNotNull(anotherUfv);
		UnitYardVisit uyv2 = anotherUfv.getUyvForYard(yard);
		loadUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "Match");
		HibernateApi.getInstance().save(loadUfv);
		HibernateApi.getInstance().flush();

		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
		// Each instruction gets its own pkey() value. Both instructions land on queues fetched
		// with the same key 45L and the same name.
		wi.setFieldValue(MovesField.WI_PKEY, pkey());
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi);

		// Requests queue key 45L a second time and sets the same fields again.
		WorkQueue wq2 = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq2.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq2.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq2.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq2.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

		WorkInstruction wi2 = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq2, 1);
		wi2.setFieldValue(MovesField.WI_PKEY, pkey());
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi2.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi2.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi2.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi2);

		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be LOADINGUNITPLANNEDTOSLOT", LoadingSlotStateEnum.LOADINGUNITPLANNEDTOSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		assertTrueResponseSuccess("Error in validation for loading unit planned to slot", mc);
		endHibernate();
	}

	// Numeric work instruction key built from a unique test id
	private Long pkey() {
		// Long.valueOf throws NumberFormatException for any non-digit character, so this relies on
		// getUniqueId with an empty prefix returning only digits.
		return Long.valueOf(getUniqueId("", 4));
	}

	/**
	 * TBD match case. A TBD unit, a planned slot placeholder with no real container, is planned to
	 * cvPos, while the loading unit's own plan goes to cvPos2. The TBD and the loading unit are
	 * given matching attributes, and the expected result is MATCHTBDPLANNEDTOSLOT with no
	 * validation error.
	 */
	public void testTBDUnitPlannedToLoadingSlotStatePlannedLoad() {

		String ctrId = getUniqueId("TUPP", 7);
		String cvId = getUniqueId("TUPP", 3);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		// This test uses line "UNK" for both the visit and the operator, not LINE_ID, so the TBD,
		// the unit and the facility visit all share one operator created here.
		String lineId = "UNK";
		CarrierVisit cv = createTestVesselVisit(cvId, lineId);
		cv.arriveToFacility(null);
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456", null);
		LocPosition cvPos2 = LocPosition.createVesselPosition(cv, "223458", null);
		LineOperator lineOpr = LineOperator.findOrCreateLineOperator(lineId);
		// The container type "4200" is also set as the TBD unit's equipment type, through
		// ctr.getEqEquipType(), and later as the facility visit's type. All three therefore agree.
		Container ctr = createContainer(ctrId, "4200");
		// The TBD is built field by field and saved directly. Its POD "HJH", stow factor "Match"
		// and freight kind MTY are mirrored on the real unit and its facility visit below.
		TbdUnit tbdUnit = new TbdUnit();
		tbdUnit.setFieldValue(InventoryField.TBDU_FACILITY, yard.getYrdFacility());
		tbdUnit.setFieldValue(InventoryField.TBDU_IB_CV, CarrierVisit.getGenericCarrierVisit(getCpx11()));
		tbdUnit.setFieldValue(InventoryField.TBDU_OB_CV, cv);
		tbdUnit.setFieldValue(InventoryField.TBDU_EQUIP_TYPE, ctr.getEqEquipType());
		tbdUnit.setFieldValue(InventoryField.TBDU_LINE_OPERATOR, lineOpr);
		tbdUnit.setFieldValue(InventoryField.TBDU_P_O_D1, RoutingPoint.resolveRoutingPointFromPortCode("HJH"));
		tbdUnit.setFieldValue(InventoryField.TBDU_STOW_FACTOR, "Match");
		tbdUnit.setFieldValue(InventoryField.TBDU_FREIGHT_KIND, FreightKindEnum.MTY);
		HibernateApi.getInstance().save(tbdUnit);
		_tbdUnit = tbdUnit;
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			// Freight kind and line operator are set on the Unit itself to MTY and "UNK", matching
			// TBDU_FREIGHT_KIND and TBDU_LINE_OPERATOR.
			loadUnit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
			loadUnit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, lineOpr);
			HibernateApi.getInstance().save(loadUnit);
			HibernateApi.getInstance().flush();
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}
		assertNotNull(loadUfv);
		assertNotNull(tbdUnit);

		// Copies the TBD's facility, inbound generic visit, outbound visit, equipment type, line
		// operator, POD and stow factor onto the facility visit, one field for each field set on
		// the TBD. For example TBDU_P_O_D1 "HJH" is paired with UFV_POD "HJH".
		loadUfv.setFieldValue(UnitField.UFV_FACILITY, yard.getYrdFacility());
		loadUfv.setFieldValue(UnitField.UFV_ACTUAL_IB_CV, CarrierVisit.getGenericCarrierVisit(getCpx11()));
		loadUfv.setFieldValue(UnitField.UFV_ACTUAL_OB_CV, cv);
		loadUfv.setFieldValue(UnitField.UFV_EQUIP_TYPE, EquipType.findOrCreateEquipType("4200"));
		loadUfv.setFieldValue(UnitField.UFV_LINE_OPERATOR, lineOpr);
		loadUfv.setFieldValue(UnitField.UFV_POD, RoutingPoint.resolveRoutingPointFromPortCode("HJH"));
		loadUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "Match");
		HibernateApi.getInstance().save(loadUfv);
		HibernateApi.getInstance().flush();
		UnitYardVisit uyv = loadUfv.getUyvForYard(yard);
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		_wq = wq;

		// A TBD instruction has no yard visit to hang on, so it is created empty and tied to the
		// TBD by gkey and to the queue by its pkey. The move number 1.0 and sequence 1 are set by
		// hand.
		WorkInstruction wi = WorkInstruction.createWorkInstruction();
		wi.setFieldValue(MovesField.WI_PKEY, pkey());
		wi.setFieldValue(MovesField.WI_TBD_UNIT, tbdUnit.getTbduGkey());
		wi.setFieldValue(MovesField.WI_WQ_PKEY, wq.getWqPkey());
		wi.setFieldValue(MovesField.WI_MOVE_NUMBER, 1.0);
		wi.setFieldValue(MovesField.WI_SEQUENCE, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		// The TBD's instruction is at CARRY_COMPLETE, not PLANNED. It is still expected to count
		// as the TBD being planned to the slot.
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_COMPLETE);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi);
		_wi = wi;
		// A second load queue, key 48L and named "-LOAD-07A", holds the loading unit's own plan so
		// that plan is kept apart from the TBD's queue.
		WorkQueue wq2 = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 48L);
		wq2.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-07A");
		wq2.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq2.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq2.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		_wq2 = wq2;

		// The first batch is committed before the loading unit's own instruction is created in a
		// new session.
		endHibernate();
		startHibernateAtYard1111();

		// The yard visit, second queue and carrier visit are fetched again by gkey because the
		// objects from the closed session are detached.
		uyv = UnitYardVisit.hydrate(uyv.getUyvGkey());
		wq2 = WorkQueue.hydrate(wq2.getWqGkey());
		cv = CarrierVisit.hydrate(cv.getCvGkey());

		WorkInstruction wi2 = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq2, 1);
		wi2.setFieldValue(MovesField.WI_PKEY, pkey());
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi2.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi2.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		// The loading unit is planned to cvPos2, not to the validated slot. The match with the TBD
		// planned to cvPos is what is expected to let the load pass.
		wi2.setFieldValue(MovesField.WI_POSITION, cvPos2);
		HibernateApi.getInstance().saveOrUpdate(wi2);

		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be MATCHTBDPLANNEDTOSLOT", LoadingSlotStateEnum.MATCHTBDPLANNEDTOSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		assertTrueResponseSuccess(mc);
		endHibernate();
	}

	/**
	 * Match swap case. Two yard units both have stow factor "Match" and door direction AFT. The
	 * other unit is planned to cvPos and the loading unit to cvPos2, and loading it into cvPos is
	 * expected to give MATCHUNITPLANNEDTOSLOT with no validation error.
	 */
	public void testMatchUnitPlannedToLoadingSlotPlannedLoad() {

		String ctrId1 = getUniqueId("MUPT", 7);
		String ctrId2 = getUniqueId("MPTT", 7);
		String cvId = getUniqueId("MUPT", 3);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit anotherUfv = null;

		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		LocPosition cvPos2 = LocPosition.createVesselPosition(cv, "223458" , null);

		Container ctr = createContainer(ctrId1, "2200");
		Container ctr2 = createContainer(ctrId2, "2200");

		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			Unit anotherUnit = createYardUnit(ctr2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			anotherUfv = anotherUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}

		assertNotNull(loadUfv);
		assertNotNull(anotherUfv);

		loadUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "Match");
		// Both units get the same stow factor and the same AFT door direction, so the two planned
		// units agree on each attribute this test sets.
		loadUfv.updateCurrentDoorDir(DoorDirectionEnum.AFT);
		HibernateApi.getInstance().save(loadUfv);

		anotherUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "Match");
		anotherUfv.updateCurrentDoorDir(DoorDirectionEnum.AFT);
		HibernateApi.getInstance().save(anotherUfv);
		HibernateApi.getInstance().flush();

		assertNotNull(anotherUfv);
		UnitYardVisit uyv = loadUfv.getUyvForYard(yard);
		UnitYardVisit uyv2 = anotherUfv.getUyvForYard(yard);

		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		_wq = wq;

		// The instruction for cvPos goes to the other unit, uyv2. The loading unit's own
		// instruction, next, goes to cvPos2. Swapping these targets would make this the plain
		// planned-load case.
		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_PKEY, pkey());
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		_wi = wi;
		HibernateApi.getInstance().saveOrUpdate(wi);

		WorkInstruction wi2 = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
		wi2.setFieldValue(MovesField.WI_PKEY, pkey());
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi2.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi2.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi2.setFieldValue(MovesField.WI_POSITION, cvPos2);
		_wi2 = wi2;
		HibernateApi.getInstance().saveOrUpdate(wi2);

		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be MATCHUNITPLANNEDTOSLOT", LoadingSlotStateEnum.MATCHUNITPLANNEDTOSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		assertTrueResponseSuccess("Validation error thrown for match UNIT planned to loading slot", mc);
		endHibernate();
	}

	/**
	 * The other unit is planned to cvPos and the loading unit has no plan. Neither unit is given a
	 * stow factor or door direction. The expected state is MISMATCHUNITPLANNEDTOSLOT and
	 * validation must raise MISMATCH_UNIT_PLANNED_TO_SLOT.
	 */
	public void testMatchUnitPlannedToLoadingSlotUnplannedLoad() {

		String ctrId1 = getUniqueId("MPLS", 7);
		String ctrId2 = getUniqueId("MUUL", 7);
		String cvId = getUniqueId("MPLS", 3);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit anotherUfv = null;

		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);

		Container ctr = createContainer(ctrId1, "2200");
		Container ctr2 = createContainer(ctrId2, "2200");

		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			Unit anotherUnit = createYardUnit(ctr2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			anotherUfv = anotherUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}

		assertNotNull(loadUfv);
		assertNotNull(anotherUfv);

		UnitYardVisit uyv2 = anotherUfv.getUyvForYard(yard);

		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

		// Only the other unit gets an instruction. The loading unit has nothing planned anywhere,
		// which sets this test apart from the match case above.
		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi);

		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be MISMATCHUNITPLANNEDTOSLOT", LoadingSlotStateEnum.MISMATCHUNITPLANNEDTOSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		assertResponseFailed("No validation error thrown for Unplanned CTR load with Match unit planned to load slot", mc, InventoryPropertyKeys.MISMATCH_UNIT_PLANNED_TO_SLOT);
		endHibernate();
	}

	/**
	 * Stow-factor mismatch while both units hold plans. The other unit, a "4200" container with
	 * stow factor "MisMatch", is planned to cvPos and the loading "2200" unit is planned to
	 * cvPos2. Loading into cvPos must raise STOW_FACTOR_MISMATCH_IN_SWAP_CHECK. Only the validator
	 * is run here, not the state check.
	 */
	public void testMisMatchUnitPlannedToLoadingSlotPlannedLoad() {
		String ctrId1 = getUniqueId("MMLS", 7);
		String ctrId2 = getUniqueId("MMUP", 7);
		String cvId = getUniqueId("MMLS", 7);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit anotherUfv = null;

		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		LocPosition cvPos2 = LocPosition.createVesselPosition(cv, "223458" , null);

		Container ctr = createContainer(ctrId1, "2200");
		Container ctr3 = createContainer(ctrId2, "4200");
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			Unit anotherUnit = createYardUnit(ctr3, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			anotherUfv = anotherUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}

		UnitYardVisit uyv = loadUfv.getUyvForYard(yard);
		UnitYardVisit uyv2 = anotherUfv.getUyvForYard(yard);

		// Only the other unit gets a stow factor. The loading unit has none, so the two stow
		// factors differ.
		anotherUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "MisMatch");
		HibernateApi.getInstance().save(anotherUfv);
		HibernateApi.getInstance().flush();

		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		_wq = wq;

		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_PKEY, pkey());
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		_wi = wi;
		HibernateApi.getInstance().saveOrUpdate(wi);

		WorkInstruction wi2 = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
		wi2.setFieldValue(MovesField.WI_PKEY, pkey());
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi2.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi2.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi2.setFieldValue(MovesField.WI_POSITION, cvPos2);
		_wi2 = wi2;
		HibernateApi.getInstance().saveOrUpdate(wi2);

		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		assertResponseFailed("No validation error thrown for Unplanned CTR load with Match unit planned to load slot", mc, InventoryPropertyKeys.STOW_FACTOR_MISMATCH_IN_SWAP_CHECK);
		endHibernate();
	}

	/**
	 * Weight-tolerance case in the same plan layout. The loading unit, weighing 3000 kg, is
	 * planned to cvPos, and the other unit, weighing 6000 kg, is planned to cvPos2. Loading into
	 * cvPos2 must raise UFV_WEIGHT_DIFF_OUT_OF_TOLERANCE. Neither unit has a stow factor set, and
	 * the weights, 3000 kg apart, are the attribute this test sets differently.
	 */
	public void testMisMatchWtToleranceForUnitPlannedToLoadingSlotPlannedLoad() {
		final String ctrId1 = getUniqueId("LAKH", 7);
		final String ctrId2 = getUniqueId("LAKL", 7);
		final String cvId = getUniqueId("LAKKVV", 7);
		// Lambdas can only capture effectively final locals, so the gkey and position made in one
		// session are handed to the next through one-element arrays.
		final Serializable[] loadUfvGkey = new Serializable[1];
		final LocPosition[] cvPosition2 = new LocPosition[1];

		// Each invokeRunnable runs in its own session. throwIfError rethrows a failure from inside
		// the lambda so the test stops instead of going on with half-built data.
		sessionForYard1111().invokeRunnable(() -> {
			// Clears every work instruction and both equipment ids first, so earlier plans to
			// these slots cannot change the state the validator sees.
			HcLoadValidationSaTestSuite.this.purgeAllWorkInstructions();
			HcLoadValidationSaTestSuite.this.purgeUnitsByEqId(ctrId1);
			HcLoadValidationSaTestSuite.this.purgeUnitsByEqId(ctrId2);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {

			Yard yard = ContextHelper.getThreadYard();
			UnitFacilityVisit loadUfv = null;
			UnitFacilityVisit anotherUfv = null;

			CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
			if (!cv.isAtFacility()) {
				cv.arriveToFacility(null);
			}
			LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
			LocPosition cvPos2 = LocPosition.createVesselPosition(cv, "223458" , null);
			cvPosition2[0] = cvPos2;

			Container ctr = createContainer(ctrId1, "2200");
			Container ctr2 = createContainer(ctrId2, "2200");
			try {
				Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
				// updateGoodsAndCtrWtKg sets 3000 kg on the loading unit and 6000 kg on the other
				// unit. The validator therefore compares units whose weights differ by 3000 kg.
				loadUnit.updateGoodsAndCtrWtKg(3000d);
				loadUfv = loadUnit.getUnitActiveUfvNowActive();
				// Only the gkey leaves this session. The validation session hydrates a fresh
				// facility visit from it.
				loadUfvGkey[0] = loadUfv.getUfvGkey();
				Unit anotherUnit = createYardUnit(ctr2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
				anotherUnit.updateGoodsAndCtrWtKg(6000d);
				anotherUfv = anotherUnit.getUnitActiveUfvNowActive();
			} catch (BizViolation inBizViolation) {
				failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
			}

			UnitYardVisit uyv = loadUfv.getUyvForYard(yard);
			UnitYardVisit uyv2 = anotherUfv.getUyvForYard(yard);

			HibernateApi.getInstance().save(anotherUfv);
			HibernateApi.getInstance().save(loadUfv);
			HibernateApi.getInstance().flush();

			WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
			wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
			wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
			wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
			wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
			_wq = wq;

			WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
			wi.setFieldValue(MovesField.WI_PKEY, pkey());
			wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
			wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
			wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
			wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
			wi.setFieldValue(MovesField.WI_POSITION, cvPos);
			HibernateApi.getInstance().saveOrUpdate(wi);

			WorkInstruction wi2 = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq, 1);
			wi2.setFieldValue(MovesField.WI_PKEY, pkey());
			wi2.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
			wi2.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
			wi2.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
			wi2.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
			wi2.setFieldValue(MovesField.WI_POSITION, cvPos2);
			HibernateApi.getInstance().saveOrUpdate(wi2);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// Hydrated by gkey in the new session. The facility visit built in the previous lambda
			// belonged to a session that has since closed.
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey[0]);
			HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPosition2[0]);
			MessageCollector mc = new BizResponse();
			try {
				// The target is cvPosition2[0], the slot the heavier unit is planned to, not the
				// loading unit's own slot.
				hcLoadValidator.validate(loadUfv, cvPosition2[0]);
			} catch (BizViolation bz) {
				mc.registerExceptions(bz);
			}
			assertResponseFailed("No validation error thrown for Unplanned CTR load with Match unit planned to load slot", mc, InventoryPropertyKeys.UFV_WEIGHT_DIFF_OUT_OF_TOLERANCE);
		}).throwIfError();
	}

	/**
	 * Flex load with rerouting of empties turned off. The empty unit's declared outbound visit is
	 * declaredObCv, but it is planned to and loaded onto testObCv. UnitManager.loadUnit must
	 * reject this.
	 */
	public void testFlexLoadUnitLoadWithAutoRoutingSettingDisabled() {
		String ctrId = getUniqueId("FLLW", 7);
		String cvId1 = getUniqueId("FLLW", 3);
		String cvId2 = getUniqueId("FLRW", 3);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		// The setting is changed before any data is built. The enabled counterpart below sets it
		// to true in the same place.
		setSetting(InventoryConfig.AUTOSTOW_ALLOW_REROUTING_EMPTIES, false);
		CarrierVisit declaredObCv = createTestVesselVisit(cvId1, LINE_ID);
		if (!declaredObCv.isAtFacility()) {
			declaredObCv.arriveToFacility(null);
		}

		CarrierVisit testObCv = createTestVesselVisit(cvId2, LINE_ID);
		if (!testObCv.isAtFacility()) {
			testObCv.arriveToFacility(null);
		}
		// The load slot lives on testObCv, the visit the unit is not declared for.
		final LocPosition cvPosTest = LocPosition.createVesselPosition(testObCv, "223458" , null);

		final VisitDetails testObCvDetails = testObCv.getCvCvd();
		Container ctr = createContainer(ctrId, "2200");
		try {
			// The unit's outbound carrier is declaredObCv. This is the visit that differs from the
			// one it is loaded onto.
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), declaredObCv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			assert (loadUfv != null) ;
			// The unit becomes an empty (MTY) with projected POD "OAK" / "USOAK". The same values
			// are set in the enabled test, so the two runs differ in the setting and in which
			// visit is the unit's declared outbound.
			loadUfv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
			loadUfv.getUfvUnit().getUnitRouting().setRtgProjectedPOD(RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK"));

			HibernateApi.getInstance().save(loadUfv);
			HibernateApi.getInstance().flush();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);

		}
		UnitYardVisit uyv = loadUfv.getUyvForYard(yard);

		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		// The queue and the instruction are named after and located on testObCv, so the plan
		// itself points at the visit being loaded.
		wq.setFieldValue(MovesField.WQ_NAME, testObCv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, testObCv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		_wq = wq;

		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_PKEY , pkey());
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, testObCv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPosTest);
		_wi = wi;

		HibernateApi.getInstance().saveOrUpdate(wi);
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		// This test uses the unitManager bean from Roastery, while the enabled test builds a
		// UnitManagerPea directly around a UnitLoadDischarge.
		UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
		testObCv = CarrierVisit.hydrate(testObCv.getCvGkey());
		MessageCollector mc = new BizResponse();
		try {
			List<UnitFacilityVisit> ufvList = new ArrayList<>();
			ufvList.add(loadUfv);
			testObCv.getCvCvd();
			// One transaction for crane QC_NAME on the test visit, marked as the manned flow,
			// carrying one unit: the reloaded facility visit, its container id and the slot part
			// of cvPosTest.
			LoadDischargeTransactionInfo loadData =
					new LoadDischargeTransactionInfo(testObCvDetails, QC_NAME)
							.setInvokedViaMannedFlow(true)
							.addUnit(new LoadDischargeUnitInfo(loadUfv, ctrId, cvPosTest.getPosSlot()));
			unitManager.loadUnit(loadData);
			// fail throws an AssertionFailedError, which the BizViolation catch below does not
			// take. A load that goes through therefore fails the test.
			fail("Load validation did not fail as expected");
		} catch (BizViolation bz) {
			LOGGER.warn("Load validation failed.", bz);
			mc.registerExceptions(bz);
		}
		// Only the presence of an error is checked here, not a particular property key.
		assertTrue("No validation error thrown for CTR load to wrong carrier.",mc.hasError());
		endHibernate();
	}

	/**
	 * Flex load with rerouting of empties turned on. The empty unit is declared for testObCv and
	 * planned to a slot on it. loadUnit must go through without a BizViolation and must leave the
	 * crane's login name set.
	 */
	public void testFlexLoadUnitLoadWithAutoRoutingSettingEnabled() {
		String ctrId = getUniqueId("TEST", 7);
		String cvId = getUniqueId("FULW", 3);
		startHibernateAtYard1111();
		// Clears every work instruction before the crane is set up, so plans from earlier tests
		// cannot get in the way of this load.
		purgeAllWorkInstructions();
		Che che = Che.findOrCreateChe(QC_NAME, ContextHelper.getThreadYard(), true);
		// The crane's login name is cleared and committed. The assertNull after reloading confirms
		// this starting state before the load.
		che.setCheLoginName(null); 

		endHibernate();
		
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		setSetting(InventoryConfig.AUTOSTOW_ALLOW_REROUTING_EMPTIES, true);
		CarrierVisit testObCv = createTestVesselVisit(cvId, LINE_ID);
		if (!testObCv.isAtFacility()) {
			testObCv.arriveToFacility(null);
		}
                
		final LocPosition cvPosTest = LocPosition.createVesselPosition(testObCv, "223458" , null);

		final VisitDetails testObCvDetails = testObCv.getCvCvd();
		Container ctr = createContainer(ctrId, "2200");
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), testObCv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			assert (loadUfv != null) ;
			loadUfv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
			loadUfv.getUfvUnit().getUnitRouting().setRtgProjectedPOD(RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK"));

			HibernateApi.getInstance().save(loadUfv);
			HibernateApi.getInstance().flush();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
			
		}
		UnitYardVisit uyv = loadUfv.getUyvForYard(yard);

		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, testObCv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, testObCv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		_wq = wq;

		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_PKEY , pkey());
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, testObCv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPosTest);
		_wi = wi;

		HibernateApi.getInstance().saveOrUpdate(wi);
		endHibernate();
		startHibernateAtYard1111();

		// A UnitManagerPea is built here around a UnitLoadDischarge that wraps the ecHandler bean,
		// not fetched as the unitManager bean.
		UnitManager unitManager = new UnitManagerPea(new UnitLoadDischarge((IEcHandler) Roastery.getBean("ecHandler")));
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		testObCv = CarrierVisit.hydrate(testObCv.getCvGkey());
		try {
			testObCv.getCvCvd();
			// Re-hydrated because the Che from the first session is detached. The null check
			// proves the cleared login name was persisted.
			che = Che.hydrate(che.getPrimaryKey());
			assertNull(che.getCheLoginName());

			LoadDischargeTransactionInfo loadData =
					new LoadDischargeTransactionInfo(testObCvDetails, QC_NAME)
							.setInvokedViaMannedFlow(true)
							.addUnit(new LoadDischargeUnitInfo(loadUfv, ctrId, cvPosTest.getPosSlot()));
			unitManager.loadUnit(loadData);
			
			// Fetched again after the load, so the assertion reads the login name loadUnit left on
			// the crane. The expected "-system-" equals USER.
			che = Che.hydrate(che.getPrimaryKey());
	    	assertEquals( "-system-",che.getCheLoginName());
		} catch (BizViolation bz) {
			// Any BizViolation from the load fails the test, with the violation's message added.
			fail("Validation error thrown for CTR load when none was expected. " + bz.getMessage());
		}
		endHibernate();
	}

	/**
	 * Differs from the match-unplanned test only in the other unit: a "4200" container with stow
	 * factor "MisMatch" planned to cvPos, against a "2200" loading unit with no plan. The expected
	 * error changes from MISMATCH_UNIT_PLANNED_TO_SLOT to STOW_FACTOR_MISMATCH_IN_SWAP_CHECK.
	 */
	public void testMisMatchUnitPlannedToLoadingSlotUnplannedLoad() {
		String ctrId1 = getUniqueId("MMPP", 7);
		String ctrId2 = getUniqueId("MMUP", 7);
		String cvId = getUniqueId("MMPP", 3);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit anotherUfv = null;

		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		Container ctr = createContainer(ctrId1, "2200");
		Container ctr3 = createContainer(ctrId2, "4200");
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			Unit anotherUnit = createYardUnit(ctr3, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			anotherUfv = anotherUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}
		anotherUfv.setFieldValue(InventoryField.UFV_STOW_FACTOR, "MisMatch");
		HibernateApi.getInstance().save(anotherUfv);
		HibernateApi.getInstance().flush();
		HibernateApi.getInstance().save(anotherUfv);
		HibernateApi.getInstance().flush();
		UnitYardVisit uyv2 = anotherUfv.getUyvForYard(yard);
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		WorkInstruction wi = WorkInstruction.findOrCreateWorkInstruction(uyv2, 1.0, wq, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi);
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		assertResponseFailed("No validation error thrown for Unplanned CTR load with Match unit planned to load slot", mc, InventoryPropertyKeys.STOW_FACTOR_MISMATCH_IN_SWAP_CHECK);
		endHibernate();
	}

	/**
	 * Mismatched TBD with no plan for the loading unit. A TBD of equipment type "4200" with stow
	 * factor "Mismatch" is planned to cvPos, while the loading container is "2200". The expected
	 * state is MISMATCHTBDPLANNEDTOSLOT and an HC_ERROR_MISMATCH_TBD_PLANNED_TO_SLOT message at
	 * SEVERE.
	 */
	public void testMisMatchTBDUnitPlannedToLoadingSlotStateUnplannedLoad() {
		String ctrId = getUniqueId("MMTB", 7);
		String cvId = getUniqueId("MMTB", 3);
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;
		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		LineOperator lineOpr = LineOperator.findOrCreateLineOperator(LINE_ID);
		Container ctr = createContainer(ctrId, "2200");
		TbdUnit tbdUnit = new TbdUnit();
		tbdUnit.setFieldValue(InventoryField.TBDU_FACILITY, yard.getYrdFacility());
		tbdUnit.setFieldValue(InventoryField.TBDU_IB_CV, CarrierVisit.getGenericCarrierVisit(getCpx11()));
		tbdUnit.setFieldValue(InventoryField.TBDU_OB_CV, cv);
		// The TBD's type is "4200" while the real container is "2200". This is unlike the TBD
		// match test, where the TBD took its type from the container.
		tbdUnit.setFieldValue(InventoryField.TBDU_EQUIP_TYPE, EquipType.findOrCreateEquipType("4200"));
		tbdUnit.setFieldValue(InventoryField.TBDU_LINE_OPERATOR, lineOpr);
		tbdUnit.setFieldValue(InventoryField.TBDU_P_O_D1, RoutingPoint.resolveRoutingPointFromPortCode("HJH"));
		tbdUnit.setFieldValue(InventoryField.TBDU_STOW_FACTOR, "Mismatch");
		HibernateApi.getInstance().save(tbdUnit);
		_tbdUnit = tbdUnit;
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		_wq = wq;

		// A TBD instruction is built without a yard visit and tied to the TBD by gkey and to the
		// queue by pkey. No WI_PKEY is set in this test.
		WorkInstruction wi = WorkInstruction.createWorkInstruction();
		wi.setFieldValue(MovesField.WI_TBD_UNIT, tbdUnit.getTbduGkey());
		wi.setFieldValue(MovesField.WI_WQ_PKEY, wq.getWqPkey());
		wi.setFieldValue(MovesField.WI_MOVE_NUMBER, 1.0);
		wi.setFieldValue(MovesField.WI_SEQUENCE, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi);
		_wi = wi;
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be MISMATCHTBDPLANNEDTOSLOT", LoadingSlotStateEnum.MISMATCHTBDPLANNEDTOSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		// The check matches text in the first collected message's toString, not a property key
		// through assertResponseFailed. The expected key and level must appear exactly as written.
		String errorMsg = mc.getMessages().get(0).toString();
		assertTrue("Wrong error message returned: (" + errorMsg + ").",
				errorMsg.contains("key=HC_ERROR_MISMATCH_TBD_PLANNED_TO_SLOT, level=SEVERE"));
		endHibernate();
	}

	/**
	 * Same mismatched TBD as the unplanned case, planned to cvPos, but the loading unit also has
	 * its own plan to cvPos2 on queue 48L. The expected state and error message do not change.
	 */
	public void testMisMatchTBDUnitPlannedToLoadingSlotStatePlannedLoad() {

		String ctrId = getUniqueId("MTPS", 7);
		String cvId = getUniqueId("MTPS", 3);
		startHibernateAtYard1111();

		Yard yard = ContextHelper.getThreadYard();
		UnitFacilityVisit loadUfv = null;

		CarrierVisit cv = createTestVesselVisit(cvId, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		LocPosition cvPos = LocPosition.createVesselPosition(cv, "223456" , null);
		LocPosition cvPos2 = LocPosition.createVesselPosition(cv, "223458" , null);
		LineOperator lineOpr = LineOperator.findOrCreateLineOperator(LINE_ID);
		Container ctr = createContainer(ctrId, "2200");
		TbdUnit tbdUnit = new TbdUnit();
		tbdUnit.setFieldValue(InventoryField.TBDU_FACILITY, yard.getYrdFacility());
		tbdUnit.setFieldValue(InventoryField.TBDU_IB_CV, CarrierVisit.getGenericCarrierVisit(getCpx11()));
		tbdUnit.setFieldValue(InventoryField.TBDU_OB_CV, cv);
		tbdUnit.setFieldValue(InventoryField.TBDU_EQUIP_TYPE, EquipType.findOrCreateEquipType("4200"));
		tbdUnit.setFieldValue(InventoryField.TBDU_LINE_OPERATOR, lineOpr);
		tbdUnit.setFieldValue(InventoryField.TBDU_P_O_D1, RoutingPoint.resolveRoutingPointFromPortCode("HJH"));
		tbdUnit.setFieldValue(InventoryField.TBDU_STOW_FACTOR, "Mismatch");
		HibernateApi.getInstance().save(tbdUnit);
		_tbdUnit = tbdUnit;
		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}
		UnitYardVisit uyv = loadUfv.getUyvForYard(yard);
		WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
		wq.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-05A");
		wq.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		_wq = wq;

		WorkInstruction wi = WorkInstruction.createWorkInstruction();
		wi.setFieldValue(MovesField.WI_PKEY, pkey());
		wi.setFieldValue(MovesField.WI_TBD_UNIT, tbdUnit.getTbduGkey());
		wi.setFieldValue(MovesField.WI_WQ_PKEY, wq.getWqPkey());
		wi.setFieldValue(MovesField.WI_MOVE_NUMBER, 1.0);
		wi.setFieldValue(MovesField.WI_SEQUENCE, 1);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_POSITION, cvPos);
		HibernateApi.getInstance().saveOrUpdate(wi);

		WorkQueue wq2 = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 48L);
		wq2.setFieldValue(MovesField.WQ_NAME, cv.getCvId() + "-LOAD-07A");
		wq2.setFieldValue(MovesField.WQ_POS_LOC_ID, cv.getCvId());
		wq2.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
		wq2.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);
		// The loading unit's own plan goes to cvPos2 on the second queue. It does not make the
		// mismatched TBD acceptable at cvPos.
		WorkInstruction wi2 = WorkInstruction.findOrCreateWorkInstruction(uyv, 1.0, wq2, 1);
		wi2.setFieldValue(MovesField.WI_PKEY, pkey());
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
		wi2.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi2.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
		wi2.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi2.setFieldValue(MovesField.WI_POSITION, cvPos2);
		HibernateApi.getInstance().saveOrUpdate(wi2);
		_wi = wi;
		_wi2 = wi2;
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Loading slot State should be MISMATCHTBDPLANNEDTOSLOT", LoadingSlotStateEnum.MISMATCHTBDPLANNEDTOSLOT, loadingSlotState);
		HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv, cvPos);
		MessageCollector mc = new BizResponse();
		try {
			hcLoadValidator.validate(loadUfv, cvPos);
		} catch (BizViolation bz) {
			mc.registerExceptions(bz);
		}
		String errorMsg = mc.getMessages().get(0).toString();
		assertTrue("Wrong error message returned: (" + errorMsg + ").",
				errorMsg.contains("key=HC_ERROR_MISMATCH_TBD_PLANNED_TO_SLOT, level=SEVERE"));
		endHibernate();
	}

	/**
	 * An occupant on another visit does not fill the slot. The inbound unit belongs to cv2 at
	 * "223456", and the loading unit is checked against "223458" on cv, so the state must be
	 * EMPTY.
	 */
	public void testFindUfvByVesselPosition() {

		String ctrId1 = getUniqueId("FUBV", 7);
		String ctrId2 = getUniqueId("FBVP", 7);
		String cvId1 = getUniqueId("FUBV", 3);
		String cvId2 = getUniqueId("FBVP", 3);
		startHibernateAtYard1111();
		UnitFacilityVisit loadUfv = null;
		UnitFacilityVisit onBoardUfv = null;

		Container ctr = createContainer(ctrId1, "2200");
		Container ctr2 = createContainer(ctrId2, "2200");
		CarrierVisit cv = createTestVesselVisit(cvId1, LINE_ID);
		CarrierVisit cv2 = createTestVesselVisit(cvId2, LINE_ID);
		if (!cv.isAtFacility()) {
			cv.arriveToFacility(null);
		}
		if (!cv2.isAtFacility()) {
			cv2.arriveToFacility(null);
		}
		// Only one target position is built, on cv. The inbound unit's slot string is given
		// directly to findOrCreateUfvIncomingByVessel on cv2.
		LocPosition cvPos2 = LocPosition.createVesselPosition(cv, "223458" , null);

		try {
			Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), cv);
			loadUfv = loadUnit.getUnitActiveUfvNowActive();
			// Creates an inbound unit on the second visit at "223456". It is set to S20_INBOUND
			// and its Unit is made active, so it is a live unit recorded on a vessel.
			onBoardUfv = findOrCreateUfvIncomingByVessel(ctr2, cv2, "223456", null);
			onBoardUfv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S20_INBOUND);
			HibernateApi.getInstance().save(onBoardUfv);
			Unit onBoardUnit = onBoardUfv.getUfvUnit();
			onBoardUnit.makeActive();
			HibernateApi.getInstance().save(onBoardUnit);
			// Flushed so the inbound unit's transit state and active status are written before the
			// session ends.
			HibernateApi.getInstance().flush();
		} catch (BizViolation inBizViolation) {
			failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
		}
		endHibernate();
		startHibernateAtYard1111();
		loadUfv = reloadUfv(loadUfv.getUfvGkey());
		HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv, cvPos2);
		hcLoadTest.determineSlotOccupant();
		LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
		assertEquals("Invalid load slot state", LoadingSlotStateEnum.EMPTY, loadingSlotState);
		endHibernate();
		// Cleanup runs in a fresh session after the assertion. It does not run if the assertion
		// fails first.
		startHibernateAtYard1111();
		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		endHibernate();
	}

	/**
	 * A "4200" loading unit against two "2200" stow-plan units at "010182" and "010184". One
	 * onboard unit has a planned discharge to the yard, and the loading unit is planned to
	 * "020182". Three targets are validated in turn: "020182" and "010184" must report UNITINSLOT
	 * with OCCUPIED_SLOT, and "020186" must report EMPTY with NO_PLAN_FOR_SLOT.
	 */
	public void test20FtUnitInSlotAnd40FtUnitPlannedToLoadInSameSlot() {
		final String ctrId1 = getUniqueId("LGAU", 7);
		final String ctrId2 = getUniqueId("LGVU", 7);
		final String ctrId3 = getUniqueId("LGSU", 7);
		final String cvId = getUniqueId("ASKVV", 3);
		final UnitFacilityVisit[] loadUfv = new UnitFacilityVisit[1];
		final UnitFacilityVisit[] onBoardUfv = new UnitFacilityVisit[1];
		final UnitFacilityVisit[] onBoardUfv1 = new UnitFacilityVisit[1];

		final Serializable[] loadUfvGkey = new Serializable[1];
		final Serializable[] onBoardUfvGkey = new Serializable[1];
		final Serializable[] onBoardUfv1Gkey = new Serializable[1];

		final LocPosition[] cvPos = new LocPosition[1];
		final LocPosition[] cvPos1 = new LocPosition[1];

		final LocPosition[] onBoardUfvPos = new LocPosition[1];
		final LocPosition[] onBoardUfvPos1 = new LocPosition[1];
		// The vessel class name and its model file are passed to importVesselBinModel, so the
		// visit has a bin model for this class before units are placed on it.
		final String vesClassFileName = "testdata/APL.C10.Adams.nsd";
		final String vesselClassName = "C10";

		final Serializable[] cvGkey = new Serializable[1];
		final CarrierVisit[] cv = new CarrierVisit[1];

		sessionForYard1111().invokeRunnable(() -> {
			// reset the world
			HcLoadValidationSaTestSuite.this.purgeAllWorkInstructions();
			// Purges all three equipment ids up front, so units from an earlier failed run cannot
			// occupy the slots.
			HcLoadValidationSaTestSuite.this.purgeUnitsByEqId(ctrId1);
			HcLoadValidationSaTestSuite.this.purgeUnitsByEqId(ctrId2);
			HcLoadValidationSaTestSuite.this.purgeUnitsByEqId(ctrId3);
		}).throwIfError();

		try {
			// Create vessel visit
			sessionForYard1111().invokeRunnable(() -> {
				// This overload takes the vessel class name and the line id "APL", the same value
				// as LINE_ID. The gkey is kept so later sessions can hydrate the visit.
				cv[0] = createTestVesselVisit(cvId, vesselClassName, "APL");
				cvGkey[0] = cv[0].getCvGkey();
			}).throwIfError();

			// import vessel model
			sessionForYard1111().invokeRunnable(() -> {
				// The model import runs in its own session after the visit is committed, using the
				// gkey saved by the previous step and the user context for yard 1111.
				ArgoVesselManager avm = (ArgoVesselManager) Roastery.getBean("argoVesselManager");
				avm.importVesselBinModel(getTestUserContextAtYrd1111(), vesClassFileName, vesselClassName, cvGkey[0]);
			}).throwIfError();

			// arrive to facility
			sessionForYard1111().invokeRunnable(() -> {
				// The visit is hydrated again here because the CarrierVisit in cv[0] came from an
				// earlier, closed session.
				CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
				assertNotNull(carrierVisit);
				if (!carrierVisit.isAtFacility()) {
					carrierVisit.arriveToFacility(null);
				}
			}).throwIfError();

			// Create units
			sessionForYard1111().invokeRunnable(() -> {
				// The two validation targets, "020182" and "020186", are neither of the onboard
				// slot strings "010182" and "010184" set below.
				cvPos[0] = LocPosition.createVesselPosition(cv[0], "020182", null);
				cvPos1[0] = LocPosition.createVesselPosition(cv[0], "020186", null);

				onBoardUfvPos[0] = LocPosition.createVesselPosition(cv[0], "010182", null);
				onBoardUfvPos1[0] = LocPosition.createVesselPosition(cv[0], "010184", null);

				Container ctr = createContainer(ctrId1, "4200");
				Container ctr2 = createContainer(ctrId2, "2200");
				Container ctr3 = createContainer(ctrId3, "2200");

				CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
				try {
					Unit loadUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
					loadUfv[0] = loadUnit.getUnitActiveUfvNowActive();
					assertNotNull(loadUfv[0]);
					loadUfvGkey[0] = loadUfv[0].getUfvGkey();
					// Both onboard units are stow-plan units on the same visit and line. Their
					// gkeys are kept so the instruction session can hydrate them.
					onBoardUfv[0] = getMngr().findOrCreateStowplanUnit(ctr2, carrierVisit, LineOperator.findLineOperatorById(LINE_ID), null);
					onBoardUfv[0].makeActive();
					assertNotNull(onBoardUfv[0]);
					onBoardUfvGkey[0] = onBoardUfv[0].getUfvGkey();

					onBoardUfv1[0] = getMngr().findOrCreateStowplanUnit(ctr3, carrierVisit, LineOperator.findLineOperatorById(LINE_ID), null);
					onBoardUfv1[0].makeActive();
					assertNotNull(onBoardUfv1[0]);
					onBoardUfv1Gkey[0] = onBoardUfv1[0].getUfvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("Failed to create Yard unit/stow plan unit", inBizViolation);
				}
				// Records each onboard unit at its own slot. Only the first of them gets a
				// discharge instruction in the next step.
				onBoardUfv[0].setFieldValue(InventoryField.UFV_LAST_KNOWN_POSITION, onBoardUfvPos[0]);
				onBoardUfv1[0].setFieldValue(InventoryField.UFV_LAST_KNOWN_POSITION, onBoardUfvPos1[0]);
				HibernateApi.getInstance().save(onBoardUfv[0]);
				HibernateApi.getInstance().save(onBoardUfv1[0]);
			}).throwIfError();

			// Create DISCHARGE work instruction for a 20ft unit and LOAD work instruction for the 40ft unit
			sessionForYard1111().invokeRunnable(() -> {

				CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
				Yard yard = ContextHelper.getThreadYard();
				assertNotNull(yard);

				UnitFacilityVisit dischUfv = UnitFacilityVisit.hydrate(onBoardUfvGkey[0]);
				UnitYardVisit dischUyv = dischUfv.getUyvForYard(yard);

				WorkQueue dischWq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 1L);
				dischWq.setFieldValue(MovesField.WQ_NAME, carrierVisit.getCvId() + "-DISCH-01A");
				dischWq.setFieldValue(MovesField.WQ_POS_LOC_ID, carrierVisit.getCvId());
				dischWq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
				dischWq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.DISCH);

				WorkInstruction dischWi = WorkInstruction.findOrCreateWorkInstruction(dischUyv, 1.0, dischWq, 1);
				dischWi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
				dischWi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, carrierVisit.getCvId());
				dischWi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch);
				dischWi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);

				// The discharge goes to yard position "F2354.1", sized by the onboard unit's basic
				// length.
				LocPosition yardPos = LocPosition.createYardPosition(yard, "F2354.1", null, dischUfv.getUfvUnit().getBasicLength(), false);

				dischWi.setFieldValue(MovesField.WI_POSITION, yardPos);
				HibernateApi.getInstance().saveOrUpdate(dischWi);

				UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(loadUfvGkey[0]);
				UnitYardVisit loadUyv = loadUfv1.getUyvForYard(ContextHelper.getThreadYard());

				// The load queue is key 45L named "-LOAD-01A", beside the 1L discharge queue built
				// just above.
				WorkQueue loadWq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), 45L);
				loadWq.setFieldValue(MovesField.WQ_NAME, carrierVisit.getCvId() + "-LOAD-01A");
				loadWq.setFieldValue(MovesField.WQ_POS_LOC_ID, carrierVisit.getCvId());
				loadWq.setFieldValue(MovesField.WQ_POS_LOC_TYPE, LocTypeEnum.VESSEL);
				loadWq.setFieldValue(MovesField.WQ_TYPE, WqTypeEnum.LOAD);

				WorkInstruction loadWi = WorkInstruction.findOrCreateWorkInstruction(loadUyv, 1.0, loadWq, 1);
				loadWi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, LocTypeEnum.VESSEL);
				loadWi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, carrierVisit.getCvId());
				loadWi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad);
				loadWi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
				loadWi.setFieldValue(MovesField.WI_POSITION, cvPos[0]);
				HibernateApi.getInstance().saveOrUpdate(loadWi);
			}).throwIfError();

			// Create and perform validation
			sessionForYard1111().invokeRunnable(() -> {
				// Reloads through the gkey of the facility visit held from an earlier session, so
				// validation works on an instance attached to this session.
				loadUfv[0] = reloadUfv(loadUfv[0].getUfvGkey());
				HcLoadValidatorTest hcLoadTest = new HcLoadValidatorTest(loadUfv[0], cvPos[0]);
				hcLoadTest.determineSlotOccupant();
				LoadingSlotStateEnum loadingSlotState = hcLoadTest.determineLoadingSlotState();
				// Although "020182" is neither onboard unit's recorded slot string, and the
				// loading unit is planned there, the expected state is UNITINSLOT and not
				// LOADINGUNITPLANNEDTOSLOT.
				assertEquals("Loading slot State should be UNITINSLOT", LoadingSlotStateEnum.UNITINSLOT, loadingSlotState);
				HcLoadValidator hcLoadValidator = new HcLoadValidatorPea(loadUfv[0], cvPos[0]);
				MessageCollector mc1 = new BizResponse();
				try {
					hcLoadValidator.validate(loadUfv[0], cvPos[0]);
				} catch (BizViolation bz) {
					mc1.registerExceptions(bz);
				}
				assertResponseFailed("No validation error thrown for Unplanned CTR being loaded to slot with a Unit", mc1, InventoryPropertyKeys.OCCUPIED_SLOT);

				// Second target: the slot of the onboard unit that has no discharge instruction.
				// The loading unit has no plan there and the slot is expected to be occupied.
				hcLoadTest = new HcLoadValidatorTest(loadUfv[0], onBoardUfvPos1[0]);
				hcLoadTest.determineSlotOccupant();
				loadingSlotState = hcLoadTest.determineLoadingSlotState();
				assertEquals("Loading slot State should be UNITINSLOT", LoadingSlotStateEnum.UNITINSLOT, loadingSlotState);
				hcLoadValidator = new HcLoadValidatorPea(loadUfv[0], onBoardUfvPos1[0]);
				mc1 = new BizResponse();
				try {
					hcLoadValidator.validate(loadUfv[0], onBoardUfvPos1[0]);
				} catch (BizViolation bz) {
					mc1.registerExceptions(bz);
				}
				assertResponseFailed("No validation error thrown for Unplanned CTR being loaded to slot with a Unit", mc1, InventoryPropertyKeys.OCCUPIED_SLOT);

				// Third target, "020186", is expected to be EMPTY and to fail only for lack of a
				// plan.
				hcLoadTest = new HcLoadValidatorTest(loadUfv[0], cvPos1[0]);
				hcLoadTest.determineSlotOccupant();
				loadingSlotState = hcLoadTest.determineLoadingSlotState();
				assertEquals("Loading slot State should be EMPTY", LoadingSlotStateEnum.EMPTY, loadingSlotState);
				hcLoadValidator = new HcLoadValidatorPea(loadUfv[0], cvPos1[0]);
				mc1 = new BizResponse();
				try {
					hcLoadValidator.validate(loadUfv[0], cvPos1[0]);
				} catch (BizViolation bz) {
					mc1.registerExceptions(bz);
				}
				assertResponseFailed("No validation error thrown for Unplanned CTR being loaded to slot with a Unit", mc1, InventoryPropertyKeys.NO_PLAN_FOR_SLOT);

			}).throwIfError();
		} finally {
			// The finally block runs the purge even when an assertion or throwIfError above has
			// failed, so these equipment ids and all work instructions are removed after each run.
			sessionForYard1111().invokeRunnable(() -> {
				HcLoadValidationSaTestSuite.this.purgeAllWorkInstructions();
				HcLoadValidationSaTestSuite.this.purgeUnitsByEqId(ctrId1);
				HcLoadValidationSaTestSuite.this.purgeUnitsByEqId(ctrId2);
				HcLoadValidationSaTestSuite.this.purgeUnitsByEqId(ctrId3);
			}).throwIfError();
		}
	}
	/**
	 * Static, so it can be called from inside the session lambdas through the class name as well
	 * as directly from a test.
	 */
	public static void purgeAllWorkInstructions() {
		LOGGER.info("purgeAllWorkInstructions()");
		// No filter is added to the domain query, so the delete targets every WorkInstruction row,
		// not just those made by the calling test.
		final DomainQuery wisDq = QueryUtils.createDomainQuery("WorkInstruction"); 
		HibernateApi.getInstance().deleteByDomainQuery(wisDq);
		// Flushed so the deletions reach the database before the caller creates new plans in the
		// same session.
		HibernateApi.getInstance().flush();
	}

}
