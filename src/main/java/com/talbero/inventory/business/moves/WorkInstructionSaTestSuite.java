/*
 * Integration tests for how work instructions are saved, reloaded and looked up, all run against
 * yard 1111. Most tests build a unit facility visit, its yard visit, a work queue and a work
 * instruction through InventoryTestUtils in one Hibernate session. They end that session to
 * commit, then open new sessions that reload by gkey or pkey and assert what came back from the
 * database. Sessions are opened either by paired startHibernateAtYard1111/endHibernate calls or by
 * sessionForYard1111 lambdas, where throwIfError rethrows any failure raised inside. Two tests
 * only check in-memory behaviour of a new WorkInstruction.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.movetime.IWiMoveTimeProvider;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.inventory.portal.IInventoryBizFacade;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Methods to verify the behavior of Work Instructions.
 *
 */
public class WorkInstructionSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Equipment id shared by most persisted-unit tests, so each of those tests purges units with
	 * this id before making new ones.
	 */
	private static final String EQ_ID = "TEST0000001";
    private static final String EQ_ID_2 = "TEST0000002";
	private static final String EQ_TYPE_ID = "4200";
	private static final String WQ_NAME = "testWorkAssignment";
	/**
	 * Negative pkey that no work assignment created here is given, so a reference stored under it
	 * resolves to no object.
	 */
	private static final long BOGUS_PKEY = -9999999L;
	/**
	 * Vessel visit id used by the departed-visit and getCvCvd tests; both find or create the visit
	 * under this id.
	 */
	private static final String VISIT_ID = "CV_TEST_ID";
	private static final String TRAIN_VISIT_ID = "TV_TEST_ID";
	/**
	 * Railcar slot used twice: once to create the train position and once as the unit's position
	 * slot in makeUfv.
	 */
	private static final String RAIL_SLOT = "CAR002";


	/**
	 * Passes the test name straight to the base test case.
	 */
	public WorkInstructionSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Tests if a work instruction can be deleted when it is located in an Rail Che & intended OB CV has been set to GenericCv
	 *
	 * @throws BizViolation
	 */
	public void testWorkInstructionOnDepartedTrainCv() throws BizViolation {

		// This first session only purges old units, so the purge is committed before the fixtures
		// are built in a separate session.
		startHibernateAtYard1111();

		// WTF - probably redundant
		InventoryTestUtils.purgeUnitsByEqId(EQ_ID);

		endHibernate();

		startHibernateAtYard1111();

		// get the "generic" truck visit
		CarrierVisit genericTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

		// Create a Train visit
		CarrierVisit testVisit = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), TRAIN_VISIT_ID);

		// Creates the railcar slot on the train visit before makeUfv places the loaded unit at
		// RAIL_SLOT on that visit.
		LocPosition.createTrainPosition(testVisit, RAIL_SLOT, null, null);

		// The unit arrives on the generic truck visit and is given S60_LOADED with the train visit
		// passed as its other carrier.
		UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQ_ID, EQ_TYPE_ID, UfvTransitStateEnum.S60_LOADED, genericTruckVisit, testVisit, RAIL_SLOT);
		assertNotNull(ufv);
		UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
		assertNotNull(uyv);

        //Persist UFV GKey
		Serializable ufvGkey = ufv.getUfvGkey();

		// Create work queue
		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(WQ_NAME, WqTypeEnum.DISCH);
		assertNotNull(wq);

		// Create work instruction
		WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.RailDisch, WiMoveStageEnum.COMPLETE);
		assertNotNull(wi);

		// Ending the session commits the unit, the queue and the completed RailDisch instruction,
		// so the next session reloads them from the database.
		endHibernate();

		startHibernateAtYard1111();

		//re-hydrate the UFV
		ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);

		// update the CV to generic
		CarrierVisit genCv = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
		// Both the outbound visit and the intended outbound visit field are pointed at the generic
		// carrier visit, so the instruction no longer hangs off the train.
		ufv.updateObCv(genCv);
		ufv.setFieldValue(InventoryField.UFV_INTENDED_OB_CV, genCv);
        HibernateApi.getInstance().save(ufv);

		// Looks the instruction up by yard primary key and instruction pkey; the pkey is still
		// readable from the object kept since the earlier session.
		WorkInstruction wiByPkey = WorkInstruction.findByPkey(ContextHelper.getThreadYard().getPrimaryKey(),
				wi.getWiPkey());

		// Sets the position type to railcar, then saves and deletes the instruction; the test
		// passes if none of these steps throws, including the commit in endHibernate.
		wiByPkey.getWiPosition().setPosLocType(LocTypeEnum.RAILCAR);

		HibernateApi.getInstance().save(wiByPkey);
		HibernateApi.getInstance().delete(wiByPkey);

		endHibernate();

	}

	/**
	 * Tests that a work instruction can be updated with a non-existing CHE work assignment pkey
	 *
	 * @throws BizViolation
	 */
	public void testWorkInstructionUpdatedWithNonExistingWaPkey() throws BizViolation {


		// create WI
		startHibernateAtYard1111();

		// createSimpleYardWi purges and builds inside this session; only the gkey is carried over
		// to the next one.
		WorkInstruction wi = createSimpleYardWi();
		Long wiGkey = wi.getWiGkey();

		endHibernate();


		// update WI setting nonexisting WA pkey
		startHibernateAtYard1111();

		WorkInstruction modWi = WorkInstruction.hydrate(wiGkey);
		// Sets only the stored work assignment pkey. Because no work assignment has BOGUS_PKEY,
		// the object getter is expected to give null.
		modWi.setFieldValue(MovesField.WI_CHE_WORK_ASSIGNMENT_PKEY, Long.valueOf(BOGUS_PKEY));
		HibernateApi.getInstance().update(modWi);

		// First checked in the same session, then checked again after commit below, to show the
		// bogus pkey is written to the database and is not cleared on reload.
		assertEquals(modWi.getWiCheWorkAssignmentPkey(), new Long(BOGUS_PKEY));
		assertNull(modWi.getWiCheWorkAssignment());

		endHibernate();

		// verify
		startHibernateAtYard1111();

		modWi = WorkInstruction.hydrate(wiGkey);
		assertEquals(modWi.getWiCheWorkAssignmentPkey(),new Long(BOGUS_PKEY));
		assertNull(modWi.getWiCheWorkAssignment());

		endHibernate();

	}


	/**
	 * Tests that a work instruction whose outbound vessel visit has departed can still be queried and found by its pkey
	 *
	 * @throws BizViolation
	 */
	public void testWorkInstructionOnDepartedCv() throws BizViolation {

		startHibernateAtYard1111();

		// WTF - probably redundant
		InventoryTestUtils.purgeUnitsByEqId(EQ_ID);

        // get the "generic" truck visit
        CarrierVisit genericTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

        // Create a Vessel visit
        CarrierVisit testVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), VISIT_ID);

		// The unit is in the yard, with the bin model's name as its slot, and the vessel visit is
		// passed as its carrier; the next assertion checks an actual outbound visit was set.
		UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQ_ID, EQ_TYPE_ID, UfvTransitStateEnum.S40_YARD, genericTruckVisit, testVisit, ContextHelper.getThreadYard().getYrdBinModel().getAbnName());
		assertNotNull(ufv);
		assertNotNull(ufv.getUfvActualObCv());

		UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
		assertNotNull(uyv);

		// Create work queue
		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(WQ_NAME, WqTypeEnum.YARD);
		assertNotNull(wq);

		// Create work instruction
		WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		assertNotNull(wi);


		//  update the CV to be departed
		testVisit.skipToPhase(CarrierVisitPhaseEnum.DEPARTED);
		// skipToPhase moves the visit straight to DEPARTED; the phase is checked before the commit
		// at endHibernate.
		assertTrue(CarrierVisitPhaseEnum.DEPARTED.equals(testVisit.getCvVisitPhase()));

		endHibernate();

		startHibernateAtYard1111();

		// now execute HQL, to verify no exception is thrown on cv phase checks of CV Departed ( based on the function call used to get phase :  wi.ufv.ufvActualObCv.cvVisitPhase)

		MetafieldId compoundVisitState = MetafieldIdFactory.getCompoundMetafieldId(UnitField.WI_UFV_ACTUAL_OB_CV, ArgoField.CV_VISIT_PHASE);
		// Compound ids are dotted paths from the instruction through its UFV to a carrier visit
		// field; the outbound phase path declared just above is both selected and filtered on.
		MetafieldId carrierVisitId = MetafieldIdFactory.getCompoundMetafieldId(UnitField.WI_UFV_ACTUAL_IB_CV, ArgoField.CV_ID);
		// Selects unit id, outbound visit, inbound visit id and outbound phase for instructions
		// not COMPLETE whose outbound visit is DEPARTED. The PLANNED instruction made above
		// matches, so at least one row is expected. Other rows in the database may match too,
		// which is why the check is only greater than zero.
		DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
				.addDqField(UnitField.WI_UNIT_ID)
				.addDqField(UnitField.WI_UFV_ACTUAL_OB_CV)
				.addDqField(carrierVisitId)
				.addDqField(compoundVisitState)
				.addDqPredicate(PredicateFactory.ne(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.COMPLETE))
				.addDqPredicate(PredicateFactory.eq(compoundVisitState, CarrierVisitPhaseEnum.DEPARTED));

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		assertTrue(qr.getTotalResultCount() > 0);

		endHibernate();

		startHibernateAtYard1111();

		// A new session shows that a pkey lookup still finds an instruction whose outbound visit
		// has departed.
		WorkInstruction wiByPkey = WorkInstruction.findByPkey(ContextHelper.getThreadYard().getPrimaryKey(), wi.getWiPkey());
		assertNotNull("WorkInstruction not found by its Pkey", wiByPkey);

		endHibernate();
	}

	/**
	 * Tests that getCvCvd works properly for work instructions with and without visit details
	 */
	public void testGetCvCvdForWi() {

		// Everything runs in one session lambda; throwIfError turns a failed assertion inside it
		// into a failure of the test.
		sessionForYard1111().invokeRunnable(() -> {

            // WTF - probably redundant
            InventoryTestUtils.purgeUnitsByEqId(EQ_ID);
            InventoryTestUtils.purgeUnitsByEqId(EQ_ID_2);

            // get the "generic" truck visit
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

            // Create a Vessel Visit
            CarrierVisit vesselVisit = BaseArgoTestCase.createTestVesselVisit(VISIT_ID, "POPEYE", ContextHelper.getThreadFacility());

            // Made only through findOrCreateVesselVisit, unlike the visit above, so it has no
            // vessel visit details; this is the null case for getCvCvd.
            CarrierVisit vslVisitWithoutVisitDetails = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "CARRIER");


			// The two UFVs differ only in equipment id and in which vessel visit is passed, so any
			// difference in getCvCvd comes from the visit details.
			UnitFacilityVisit ufv1 = InventoryTestUtils.makeUfv(EQ_ID, "2200", UfvTransitStateEnum.S20_INBOUND, truckVisit, vesselVisit, null);

			UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(EQ_ID_2, "2200", UfvTransitStateEnum.S20_INBOUND, truckVisit, vslVisitWithoutVisitDetails, null);

            UnitYardVisit uyv1 = ufv1.getUyvForYard(ContextHelper.getThreadYard());
            UnitYardVisit uyv2 = ufv2.getUyvForYard(ContextHelper.getThreadYard());

            // Create work queue
            WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(WQ_NAME, WqTypeEnum.YARD);

			WorkInstruction wi1 = InventoryTestUtils.createWorkInstruction(uyv1, wq, WiMoveKindEnum.VeslDisch, WiMoveStageEnum.PLANNED);
			WorkInstruction wi2 = InventoryTestUtils.createWorkInstruction(uyv2, wq, WiMoveKindEnum.VeslDisch, WiMoveStageEnum.PLANNED);
            // Created bare, with no UFV, to cover the null-UFV path of getCvCvd.
            WorkInstruction wi3 = WorkInstruction.createWorkInstruction();

			// A position on the detailed vessel visit at slot "050282", door AFT, is set as both
			// arrive and last known position of ufv1 before the asserts.
			LocPosition vesselPosition =  LocPosition.createLocPosition(vesselVisit, "050282", DoorDirectionEnum.AFT.getKey());
			ufv1.updateArrivePosition(vesselPosition);
			ufv1.updateLastKnownPositionForCargo(vesselPosition);

			assertNotNull(uyv1);
			assertNotNull(uyv2);
			assertNotNull(ufv1);
			assertNotNull(ufv2);
			assertNotNull(wi1);
			assertNotNull(wi2);
            assertNotNull(wi3);
			assertNotNull(wi1.getWiUfv());
			// Expected: wi1 gives a non-null CVD equal to its UFV's; wi2's visit has no details,
			// so both are null; wi3 has no UFV and getCvCvd returns null without throwing.
			assertNotNull(wi1.getCvCvd());
			assertNotNull(wi1.getWiUfv().getCvCvd());
			assertEquals(wi1.getWiUfv().getCvCvd(), wi1.getCvCvd());
			assertNull(wi2.getCvCvd());
            assertNull(wi2.getWiUfv().getCvCvd());
			assertNull(wi3.getWiUfv());
            assertNull(wi3.getCvCvd());
		}).throwIfError();
	}

	/**
	 * Tests that getPushrateTimeOffset works properly
	 *
	 * @throws BizViolation
	 */
	public void testGetPushrateTimeEqualsNull() throws BizViolation {

		// A new, unsaved instruction reports an offset of -1 when none has been set.
		WorkInstruction wi = new WorkInstruction();
        assertEquals(-1L, wi.getWiPushrateTimeOffset().longValue());
        // After the offset is cleared to null, the move time provider still gives -1, so a null
        // offset and an unset offset give the same result.
        wi.setWiPushrateTimeOffset(null);

		IWiMoveTimeProvider wiMoveTimeProvider = getWiMoveTimeProvider();
		assertEquals(-1L,wiMoveTimeProvider.getPushrateTimeRelativeOffset(wi));

	}

	/**
	 * Verifies that isActualSequenceBlank will report false when appropriate
	 */
	public void testIsActualSequenceBlank() {
        // The assertions pin blank as null or zero: null and 0 are blank, while 1 and 5000 are
        // not.
        WorkInstruction wi = new WorkInstruction();
		assertEquals(null, wi.getWiActualSequence());
		assertTrue(wi.isActualSequenceBlank());

		wi.updateWiActualSequence(0L);
		assertTrue(wi.isActualSequenceBlank());

		wi.updateWiActualSequence(1L);
		assertFalse(wi.isActualSequenceBlank());

		wi.updateWiActualSequence(5000L);
		assertFalse(wi.isActualSequenceBlank());

		// 5000 minus 5000 gives 0, which counts as blank again.
		wi.updateWiActualSequence(wi.getWiActualSequence() - 5000L);
		assertTrue(wi.isActualSequenceBlank());
	}

	/**
	 * Tests that WI soft reference to CHE work assignment works
	 */
	public void testFindCheWaFromGkeyOrPkey() {

		// The first session creates CHE "XYZ" and a work assignment and returns its gkey; ending
		// the lambda commits both.
		Long waGkey = (Long) sessionForYard1111().throwIfError().invokeCallable(() -> {
			Che che = Che.findOrCreateChe( "XYZ", getYrd1111(), true);
			assertNotNull(che);

			// Create CHE WA
			WorkAssignment wa = WorkAssignment.create(che);
			HibernateApi.getInstance().save(wa);
			return wa.getWorkassignmentGkey();
		}).getResult();

		// The second session links the instruction to the work assignment through the object
		// setter. The final lookup can only succeed if this also leaves a pkey on the instruction
		// besides the gkey column.
		Long wiGkey = (Long) sessionForYard1111().throwIfError().invokeCallable(() -> {

			WorkAssignment wa = (WorkAssignment) HibernateApi.getInstance().get(WorkAssignment.class, waGkey);

			WorkInstruction wi = createSimpleYardWi();
			wi.setWiCheWorkAssignment(wa);
			return wi.getWiGkey();
		}).getResult();

		// Raw SQL, run outside any session, clears only the gkey foreign key column in inv_wi.
		// This goes around Hibernate, so the stored pkey stays untouched.
		DatabaseHelper helper = (DatabaseHelper) Roastery.getBean("dbHelper");
		helper.execute("UPDATE inv_wi SET che_work_assignment_gkey = null where gkey = " + wiGkey);


		sessionForYard1111().invokeRunnable(() -> {

			// make sure reference to CHE work assignment can be restored even se pkey is not null
			WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().get(WorkInstruction.class, wiGkey);
			assertNotNull(wi);
			// The getter follows the cleared gkey and returns null; findCheWaFromGkeyOrPkey falls
			// back to the pkey and must return the work assignment with the original gkey.
			WorkAssignment waFromGkey = wi.getWiCheWorkAssignment();
			assertNull(waFromGkey);
			WorkAssignment waFromPkey = wi.findCheWaFromGkeyOrPkey();
			assertNotNull(waFromPkey);
			assertEquals(waGkey, waFromPkey.getWorkassignmentGkey());

		}).throwIfError();

	}

	/**
	 * Tests that WI soft reference to ITV work assignment works
	 */
	public void testFindItvWaFromGkeyOrPkey() {

		// findOrCreateChe reuses CHE "XYZ" if the CHE test already created it; a new work
		// assignment is made either way.
		Long waGkey = (Long) sessionForYard1111().throwIfError().invokeCallable(() -> {
			Che che = Che.findOrCreateChe( "XYZ", getYrd1111(), true);
			assertNotNull(che);

			// Create CHE WA
			WorkAssignment wa = WorkAssignment.create(che);
			HibernateApi.getInstance().save(wa);
			return wa.getWorkassignmentGkey();
		}).getResult();

		Long wiGkey = (Long) sessionForYard1111().throwIfError().invokeCallable(() -> {

			WorkAssignment wa = (WorkAssignment) HibernateApi.getInstance().get(WorkAssignment.class, waGkey);

			WorkInstruction wi = createSimpleYardWi();
			wi.setWiItvWorkAssignment(wa);
			return wi.getWiGkey();
		}).getResult();

		DatabaseHelper helper = (DatabaseHelper) Roastery.getBean("dbHelper");
		// Clears only the ITV gkey column, so the ITV lookup below can resolve only through the
		// stored pkey.
		helper.execute("UPDATE inv_wi SET itv_work_assignment_gkey = null where gkey = " + wiGkey);


		sessionForYard1111().invokeRunnable(() -> {

			// make sure reference to ITV work assignment can be restored even se pkey is not null
			WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().get(WorkInstruction.class, wiGkey);
			assertNotNull(wi);
			WorkAssignment waFromGkey = wi.getWiItvWorkAssignment();
			assertNull(waFromGkey);

			// The same fallback as the CHE case, but through the ITV pair of columns and methods.
			WorkAssignment waFromPkey = wi.findItvWaFromGkeyOrPkey();
			assertNotNull(waFromPkey);
			assertEquals(waGkey, waFromPkey.getWorkassignmentGkey());

		}).throwIfError();

	}


	/**
	 * Creates a planned yard move work instruction for a yard unit.
	 * @throws BizViolation
	 */
	@NotNull
	private static WorkInstruction createSimpleYardWi() throws BizViolation {
		// Flushing right after the purge sends the deletes to the database before a unit with the
		// same equipment id is made in the same session.
		InventoryTestUtils.purgeUnitsByEqId(EQ_ID);
		HibernateApi.getInstance().flush();

		// get the "generic" truck visit
		CarrierVisit genericTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

		// The generic truck visit is passed for both carriers and the unit is put in the yard at
		// the bin model's name. Nothing is committed here; the caller's session owns these objects
		// until it ends.
		UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQ_ID, EQ_TYPE_ID, UfvTransitStateEnum.S40_YARD, genericTruckVisit, genericTruckVisit, ContextHelper.getThreadYard().getYrdBinModel().getAbnName());
		assertNotNull(ufv);

		UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
		assertNotNull(uyv);

		// Create work queue
		WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(WQ_NAME, WqTypeEnum.YARD);
		assertNotNull(wq);

		WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		assertNotNull(wi);
		return wi;
	}


	/**
	 * Tests if a work instruction can be updated with Null work queue
	 *
	 * @throws BizViolation
	 */
	public void testWorkInstructionUpdatedNullWq() throws BizViolation {


		startHibernateAtYard1111();

		// WTF - probably redundant
		InventoryTestUtils.purgeUnitsByEqId(EQ_ID);

		// get the "generic" truck visit
		CarrierVisit genericTruckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

		UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(EQ_ID, EQ_TYPE_ID, UfvTransitStateEnum.S40_YARD, genericTruckVisit, genericTruckVisit, ContextHelper.getThreadYard().getYrdBinModel().getAbnName());
		assertNotNull(ufv);
		UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
		assertNotNull(uyv);

		// Create work queue
		WorkQueue wq1 = InventoryTestUtils.findOrCreateWorkQueue(WQ_NAME, WqTypeEnum.YARD);
		assertNotNull(wq1);


		// This second queue is the one the instruction is moved to later in the test.
		WorkQueue wq2 = InventoryTestUtils.findOrCreateWorkQueue("TESTWQ", WqTypeEnum.YARD);
		assertNotNull(wq2);

		// Create work instruction
		WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq1, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
		assertNotNull(wi);
		Long wiGkey = wi.getWiGkey();

		assertEquals(wq1, wi.getWiWorkQueue());

		// Commits the instruction on wq1 so that later sessions start from a persisted queue link.
		endHibernate();

		//update pick up or drop WQ Gkey to Null and new      pickupOrDropWorkQGkey
		sessionForYard1111().invokeRunnable(() -> {

			WorkInstruction wi1 = WorkInstruction.hydrate(wiGkey);

			// Clears the queue object and saves, then sets only the queue pkey to wq2's and
			// flushes. wq2 is an object from the earlier session; only its pkey is read here.
			wi1.setFieldValue(MovesField.WI_WORK_QUEUE, null);
			Roastery.getHibernateApi().save(wi1);
			wi1.setFieldValue(MovesField.WI_WQ_PKEY, wq2.getWqPkey());
            Roastery.getHibernateApi().flush();
		}).throwIfError();


		//Now hydrate the WI and verify pick up or drop WQ Gkey is not reset to old value
		sessionForYard1111().invokeRunnable(() -> {
			WorkInstruction wi2 = WorkInstruction.hydrate(wiGkey);
			// A new session checks that the queue now resolves to wq2 from the pkey and has not
			// gone back to wq1.
			assertEquals(wq2, wi2.getWiWorkQueue());
		}).throwIfError();


	}

	/**
	 * Looks up the move time provider bean from Roastery on each call.
	 */
	IWiMoveTimeProvider getWiMoveTimeProvider() {
		return (IWiMoveTimeProvider) Roastery.getBean("wiMoveTimeProvider");
	}


	public void testPlannedPosOfYardUnit() throws BizViolation {

		// A unique container id with a fixed prefix keeps this test apart from EQ_ID; it is still
		// purged before use.
		String ctrId = ArgoTestUtil.getUniqueId("LSVU", 7);

		// A one-slot array carries the gkey out of the lambda, since a local captured by a lambda
		// must be effectively final.
		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invokeRunnable(() -> {

			InventoryTestUtils.purgeUnitsByEqId(ctrId);

			// get the "generic" truck visit
			CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

			Container ctr1 = Container.findOrCreateContainer(ctrId, "4200", DataSourceEnum.TESTING);

			final Facility facility = ContextHelper.getThreadFacility();
			assertNotNull("facility is null", facility);

			// The data source is set to TESTING before the yard-born unit is made at position
			// "M60563.1" in the thread facility.
			ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);
			final UnitFacilityVisit ufv = getUnitManager().createYardBornUnit(facility, ctr1, "M60563.1", null);
			assertNotNull(ufv);
			ufvGkey[0] = ufv.getUfvGkey();

			UnitYardVisit uyv = ufv.getUyvForYard(ContextHelper.getThreadYard());
			assertNotNull(uyv);

			// Create work queue
			WorkQueue wq1 = InventoryTestUtils.findOrCreateWorkQueue(WQ_NAME, WqTypeEnum.YARD);
			assertNotNull(wq1);


			WorkQueue wq2 = InventoryTestUtils.findOrCreateWorkQueue("TESTWQ", WqTypeEnum.YARD);
			assertNotNull(wq2);

			// Create work instruction
			WorkInstruction wi = InventoryTestUtils.createWorkInstruction(uyv, wq1, WiMoveKindEnum.YardMove, WiMoveStageEnum.PLANNED);
			assertNotNull(wi);
			wi.getWiGkey();

			assertEquals(wq1, wi.getWiWorkQueue());

		}).throwIfError();

		// After the commit, the inventory facade is called outside the yard session with a test
		// user context. It must return a planned position for a UFV that has a planned yard move.
		IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");

		String plannedPosition = invBizFacade.getPlannedPositionOfUfv(getTestUserContextAtYrd1111(), ufvGkey[0]);
		assertNotNull(plannedPosition);

	}
}
