package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.testng.annotations.BeforeTest;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.MovesField;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.util.CarrierVisibilitySetting;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import java.util.Random;

/**
 * Helpers called here but not declared, such as createBargeVisit, planLoad, planDischarge, add,
 * validateLink and the startHibernateAt... methods, are inherited. Most tests generate their
 * container, visit and vessel ids through ArgoTestUtil.getUniqueId, so repeated runs against the
 * same database do not reuse ids.
 */
public class CarrierVisibilityInventorySaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * Logged at warn level so the generated container and visit ids of a run show up in the log
	 * and a failing test can be traced to its data.
	 */
	private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventorySaTestSuite.class);

	private Object _prevSetting;

	/**
	 * JUnit 3's TestSuite builds one instance per test method and needs this name-taking
	 * constructor; the name is passed on to the base class.
	 */
	public CarrierVisibilityInventorySaTestSuite(String inS) {
		super(inS);
	}

	@BeforeTest
	@Override
	protected void setUp() throws Exception {
		// The base setup runs first so whatever it prepares exists before a session is opened at
		// Cpx11.
		super.setUp();
		startHibernateAtCpx11();
		// Runs before each test method, so a test starts with the visibility setting at PLANS
		// unless it writes its own value. The write is made between startHibernateAtCpx11 and
		// endHibernate, before any session of the test itself opens.
		setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
		endHibernate();
	}

	@Override
	protected void tearDown() throws Exception {
		startHibernateAtCpx11();
		// Writes null before the base teardown runs. testShouldPropagate shows that a null write
		// reads back as a one-element array holding NONE, for which
		// CarrierVisibilitySetting.shouldPropagate returns false.
		setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
		endHibernate();
		super.tearDown();
	}
	
	public static Test suite() {
		// TestSuite(Class) collects each public void method whose name starts with test, so
		// donottestLoadPlanWithFollowupDischPlan and the private helpers are not run as tests.
		return (new TestSuite(CarrierVisibilityInventorySaTestSuite.class));
	}

	/*
	 *      <--<--<--<--<--
	 * FCY1 FCY2 FCY3 FCY4
	 * SVT1 SVT1 SVT1 SVT1
	 */
	public void testPlanLoadAndPropagate() {
		// Four facilities share one barge rotation. The unit is planned for load on the Fcy111
		// visit, and the test expects UFVs to appear at Fcy112, Fcy113 and Fcy114, plus one
		// LOAD_PLAN_CREATE audit row for each of them.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LODU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("FVT", 5);
		String bargeVisitId1 = ArgoTestUtil.getUniqueId("SVTC", 4);
		String bargeVesselId = ArgoTestUtil.getUniqueId("TEST", 4);
		// Holds the gkeys of the three downstream visits. An audit row passes only if its affected
		// visit is one of them, so the primary Fcy111 visit is not in the list.
		List<Long> cvGkeys = new ArrayList<>(3);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",
				ctrNbrToPropagate, bargeVisitId));

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// Anonymous classes can only capture effectively final locals, so each gkey produced
		// inside the callback is written into a one-element array that the outer method reads
		// after invoke returns.
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy1 = new Long[1];

		//Create link barge visits
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The chain is built last facility first because each five-argument
				// createBargeVisit takes the gkey of the visit that follows it. Fcy114 has no
				// follower and uses the six-argument form, so its gkey must exist before Fcy113
				// can point at it, and so on down to Fcy111. Only Fcy114 uses bargeVisitId1; the
				// other three share bargeVisitId.
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), bargeVisitId1, bargeVesselId, "POPEYE", "003", "003");
				vvGkeyFcy3[0] = createBargeVisit(vvGkeyFcy4[0], getFcy113(), getFcy114(), bargeVisitId, bargeVesselId);
				vvGkeyFcy2[0] = createBargeVisit(vvGkeyFcy3[0], getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
				vvGkeyFcy1[0] = createBargeVisit(vvGkeyFcy2[0], getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
				cvGkeys.add(vvGkeyFcy2[0]);
				cvGkeys.add(vvGkeyFcy3[0]);
				cvGkeys.add(vvGkeyFcy4[0]);
			}});
		assertTrueResponseSuccess(mc);

		//validate the links
		validateLink(vvGkeyFcy1[0], vvGkeyFcy2[0]);
		validateLink(vvGkeyFcy2[0], vvGkeyFcy3[0]);
		validateLink(vvGkeyFcy3[0], vvGkeyFcy4[0]);

		//sets the vessel phases to INBOUND
		safelyUpdateVisitPhaseToInbound(new Serializable[]{vvGkeyFcy1[0], vvGkeyFcy2[0], vvGkeyFcy3[0] , vvGkeyFcy4[0]});

		//create an Unit in the yard
		final Serializable loadUfvGkey = createUnitInYard(
				sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

		final UnitFacilityVisit[] loadUfv = new UnitFacilityVisit[1];
		final UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
		final CarrierVisit[] cv = new CarrierVisit[1];
		final Unit[] unit = new Unit[1];
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Before planning, the unit must have exactly one UFV and none live at Fcy112 or
				// Fcy113. updateObCv then makes the Fcy111 visit the unit's outbound carrier, the
				// visit the load is planned against next.
				unit[0] = CarrierVisibilityInventorySaTestSuite.this.reloadUnitById(ctrNbrToPropagate);
				unit[0].setUnitCategory(UnitCategoryEnum.EXPORT);
				assertUfvSize(unit[0], 1);
				//check if an UFV is associated to loadUfv
				loadUfv[0] = UnitFacilityVisit.hydrate(loadUfvGkey);
				assertNotNull(loadUfv[0]);
				ufv[0] = loadUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv[0]);
				ufv[0] = loadUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv[0]);
				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				loadUfv[0].updateObCv(cv[0]);
			}});
		assertTrueResponseSuccess(mc);

		//check if WI propagation is forced
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		// planLoad is called with the Yard1111 yard, the unit's UFV gkey and the primary visit
		// gkey, inside a transaction opened under the Fcy111 user context.
		mc = executeWiPropagationTran(ptFcy1, () -> {
			WorkInstruction wi = planLoad(
					getYrd1111(), loadUfvGkey, vvGkeyFcy1[0]);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);


		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				loadUfv[0] = UnitFacilityVisit.hydrate(loadUfvGkey);
				assertNotNull(loadUfv[0]);
				// The planned final position is read as a string through the biz metafield.
				// Containing bargeVisitId shows the plan targets the shared rotation id carried by
				// the Fcy111, Fcy112 and Fcy113 visits.
				String plannedPosition = (String) loadUfv[0].getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
				assertNotNull(plannedPosition);
				assertTrue(plannedPosition.contains(bargeVisitId));

				// check if an UFV is associated to loadUfv. Checks if UFVs are present in all relating facilities in the rotation
				ufv[0] = loadUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv[0]);
				ufv[0] = loadUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv[0]);
				ufv[0] = loadUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv[0]);
			}});
		assertTrueResponseSuccess(mc);

		//check for the number of Ufvs created
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Compares the unit's UFV count with the size of the primary visit's rotation
				// list, so the expected number comes from the visit data instead of a literal.
				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				unit[0] = CarrierVisibilityInventorySaTestSuite.this.reloadUnitById(ctrNbrToPropagate);
				assertUfvSize(unit[0], cv[0].getCvRotationList().size());
			}});
		assertTrueResponseSuccess(mc);

		final List<String> expectedAffectedFcyIds = new ArrayList<>();
		final List<String> actualAffectedFcyIds = new ArrayList<>();
		//checks CarrierInventoryAuditTrigger for created UFV's
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The expected ids are the three downstream facilities only. The primary
				// facility's UFV existed before the plan and is not expected in the audit.
				expectedAffectedFcyIds.add(getFcy112().getId());
				expectedAffectedFcyIds.add(getFcy113().getId());
				expectedAffectedFcyIds.add(getFcy114().getId());
				final CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				// Selects audit rows by the primary visit's id. Exactly three are expected, each
				// with trigger LOAD_PLAN_CREATE and result UFV_CREATED. assertSame is enough for
				// enum constants because each constant is a single instance.
				DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, carrierVisit.getCvId()));

				final List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);

				assertNotNull(cvInvAudits);
				assertEquals(3, cvInvAudits.size());
				for (final CarrierInventoryAudit inventoryAudit : cvInvAudits) {
					assertSame(CarrierInventoryAuditTriggerEnum.LOAD_PLAN_CREATE, inventoryAudit.getCiaTrigger());
					assertSame(CarrierInventoryAuditResultEnum.UFV_CREATED, inventoryAudit.getCiaResult());
					// Each row's affected visit must be one of the three downstream gkeys in
					// cvGkeys.
					assertTrue(cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
					actualAffectedFcyIds.add(inventoryAudit.getCiaAffectedCvFcyId());
				}
			}});
        // The size check allows exactly three rows. If the three expected facility ids differ,
        // containsAll passing means the rows name Fcy112, Fcy113 and Fcy114 once each, in any
        // order.
        assertTrue(actualAffectedFcyIds.containsAll(expectedAffectedFcyIds));
		assertTrueResponseSuccess(mc);
	}

	/*
	 *      <--<--<--
	 * FCY1 FCY2 FCY3
	 * SVT1 SVT1 SVT1
	 */
	public void testPlanDischargeAndPropagate() {
		// Three-facility chain with the unit already onboard the Fcy111 visit. Planning its
		// discharge at Yard1111 must remove the downstream UFVs at Fcy112 and Fcy113, and write
		// one DISCHARGE_PLAN_CREATE audit row with result UFV_DELETED for each of them.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",
				ctrNbrToPropagate, bargeVisitId));
		// The two downstream visit gkeys, against which each audit row's affected visit is
		// checked.
		List<Long> cvGkeys = new ArrayList<>(2);
		// This test uses explicit sessions: startHibernateAtYard1111 opens one and endHibernate
		// closes it. Values that must outlive a session are kept as gkeys in final locals.
		startHibernateAtYard1111();
		final Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		final Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		final Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
		cvGkeys.add(vvGkeyFcy2);
		cvGkeys.add(vvGkeyFcy3);
		endHibernate();

		//validate the links
		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		//create an onboard Unit via stowplan
		createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");
		// After the stowplan puts the unit onboard the primary visit, it already has three UFVs,
		// one per linked facility, before any plan exists. The visit is set INBOUND only after
		// that.
		startHibernateAtYard1111();
		final Unit unit = reloadUnitById(ctrNbrToPropagate);
		assertUfvSize(unit, 3);
		final CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertNotNull(ufv);
		// Only the gkey leaves this session; the lambda and the later session re-hydrate the UFV
		// from it.
		final Serializable ufvGkey = ufv.getUfvGkey();
		endHibernate();

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		//check if DischargePlan and its WI propagation forced
		MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
			// planDischarge takes a user context rather than a yard, and returns the discharge
			// work instruction's gkey rather than the instruction itself.
			Long wiGkey = planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1);
			assertNotNull(wiGkey);
		});
		assertTrueResponseSuccess(mc);

		// After the plan, the unit is back to a single UFV at the primary facility, and neither
		// downstream facility has a live one.
		startHibernateAtCpx11();
		// no UFV left for both facilities
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertNotNull(ufv);
		UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufvFcy2);
		UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufvFcy3);
		assertUfvSize(ufv.getUfvUnit(), 1);
		endHibernate();

		//check for deleted Ufvs and their audit trigger
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1);
				// This query adds a trigger filter, so only discharge-plan rows count. Two are
				// expected, one per deleted downstream UFV.
				DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, carrierVisit.getCvId()))
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE));


				final List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);

				assertNotNull(cvInvAudits);
				assertEquals(2, cvInvAudits.size());
				for (final CarrierInventoryAudit inventoryAudit : cvInvAudits) {
					assertSame(CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE, inventoryAudit.getCiaTrigger());
					assertSame(CarrierInventoryAuditResultEnum.UFV_DELETED, inventoryAudit.getCiaResult());
					assertTrue(cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
				}
			}});
		assertTrueResponseSuccess(mc);

	}

	/*
	 *      <--<--<--
	 * FCY1 FCY2 FCY3
	 * SVT1 SVT1 SVT1
	 */
	public void testPlanDischargeWithPlansSetting() {
		// Same chain and discharge plan as testPlanDischargeAndPropagate. Here the plan's return
		// value is not checked, and each audit row must also carry a null UFV gkey alongside the
		// UFV_DELETED result.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
		String slotPos = "040582";
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",
				ctrNbrToPropagate, bargeVisitId));

		startHibernateAtCpx11();
		final Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		final Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		final Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
		List<Long> cvGkeys = new ArrayList<>(2);
		cvGkeys.add(vvGkeyFcy2);
		cvGkeys.add(vvGkeyFcy3);

		endHibernate();

		//validate the links
		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		//create an onboard Unit via stowplan
		createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");
		startHibernateAtYard1111();
		final Unit unit = reloadUnitById(ctrNbrToPropagate);
		assertUfvSize(unit, 3);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertNotNull(ufv);
		final Serializable ufvGkey = ufv.getUfvGkey();
		final CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		endHibernate();

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		//check if DischargePlan and its WI propagation forced
		MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
			// Only the transaction's success is checked here; the effect of the plan is asserted
			// in the following session.
			planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1);
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtCpx11();
		// no UFV left for both facilities
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertNotNull(ufv);
		UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufvFcy2);
		assertUfvSize(ufv.getUfvUnit(), 1);
		UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufvFcy3);
		assertNotNull(unit);
		endHibernate();


		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1);
				DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, carrierVisit.getCvId()))
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE));


				final List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);

				assertNotNull(cvInvAudits);
				assertEquals(2, cvInvAudits.size());
				for (final CarrierInventoryAudit inventoryAudit : cvInvAudits) {
					assertSame(CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE, inventoryAudit.getCiaTrigger());
					assertSame(CarrierInventoryAuditResultEnum.UFV_DELETED, inventoryAudit.getCiaResult());
					assertTrue(cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
					// Besides the trigger and result, each row must have a null UFV gkey, so the
					// rows for deleted UFVs do not reference them.
					assertNull(inventoryAudit.getCiaUfvGkey());
				}
			}});

		assertTrueResponseSuccess(mc);
	}

	/*
	 *      <--<--<--
	 * FCY1 FCY2 FCY3
	 * SVT1 SVT1 SVT1
	 */
	public void testCompleteDischargeWithPlansSetting() {
		// Plans the discharge and then completes the resulting work instruction. Completion must
		// not bring back the downstream UFVs that the plan removed.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
		String slotPos = "040582";
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",
				ctrNbrToPropagate, bargeVisitId));

		startHibernateAtCpx11();
		final Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		final Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		final Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
		endHibernate();

		//validate the links
		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		//create an onboard Unit via stowplan
		createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");
		startHibernateAtYard1111();
		final Unit unit = reloadUnitById(ctrNbrToPropagate);
		assertUfvSize(unit, 3);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertNotNull(ufv);
		final Serializable ufvGkey = ufv.getUfvGkey();
		final CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		endHibernate();

		//complete discharge at the yard
		final Long[] wiGkey = new Long[1];
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		//check if DischargePlan WI propagation forced
		MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
			wiGkey[0] = planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1);
		});
		assertTrueResponseSuccess(mc);

		//check if DischargePlan WI completion at the yard relates to other onward facilities
		mc = executeWiPropagationTran(ptYard1, () -> {
			// completeForMockTestUnit finishes the instruction and update persists it. Its move
			// stage must read COMPLETE within the same transaction.
			WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
			assertNotNull(wi);
			wi.completeForMockTestUnit();
			_hibernateApi.update(wi);
			assertEquals(WiMoveStageEnum.COMPLETE, wi.getWiMoveStage());
		});
		assertTrueResponseSuccess(mc);

		// The downstream facilities still have no live UFV after completion.
		startHibernateAtCpx11();
		// no UFV left for both facilities
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertNotNull(ufv);
		UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufvFcy2);
		UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufvFcy3);
		assertNotNull(unit);
		endHibernate();
	}


    /**
     * Simple test to Shift unit onboard when system setting
     * ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY = PLANS
     */
    public void testPlanShiftOnboardWithPlansSetting() {
        // Saves the current setting and writes PLANS again before building the chain, then writes
        // the saved value back in the last session. The unit starts onboard at initalSlotPos and
        // is planned to plannedSlotPos.
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        String plannedSlotPos = "040NEW";
        String initalSlotPos = "040XXX";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtCpx11();
        Object prevSetting = getSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY);
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);


        // createUnitOnboard puts the unit on the Fcy111 visit at initalSlotPos in a Yard1111
        // session. Because the chain already exists, the unit has three UFVs by the next check.
        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1, "4200", initalSlotPos);


        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        assertUfvSize(unit, 3);

        //Just hack to force CV phase to be inbound (no logic validation)
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector mc = executeWiPropagationTran(ptYard1, () ->{
            CarrierVisit.hydrate(vvGkeyFcy1);
            // planShiftOnboard plans a move to plannedSlotPos on the same visit and returns the
            // work instruction, which must not be null.
            WorkInstruction sobWi = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, plannedSlotPos);
            assertNotNull(sobWi);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        // The primary UFV stays where it is: its last known position is still on its inbound
        // carrier, and only its final planned position carries plannedSlotPos.
        assertEquals(ufv.getUfvActualIbCv().getLocGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        LocPosition plndPost = ufv.getFinalPlannedPosition();
        assertNotNull(plndPost);
        assertEquals(plannedSlotPos, ufv.getFinalPlannedPosition().getPosSlot());
        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());

        assertNotNull(ufvFcy2);
        // The downstream UFVs differ from the primary. Their last known position itself carries
        // plannedSlotPos while still located on their own inbound carrier.
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(plannedSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());

        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(plannedSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        assertNotNull(unit);

        // Writes back the value saved at the start of the test, inside the same Cpx11 session as
        // the assertions.
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, prevSetting);
        endHibernate();
    }

    /**
     * Simple test to Shift unit onboard when system setting
     * ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY = PLANS
     * Update iw plan position and test that position updated for all linked fcy
     */
    public void testPlanShiftOnBoardWithPlanUpdate() {
        // Like testPlanShiftOnboardWithPlansSetting, but after the plan the work instruction's
        // position is rewritten to secondSlotPos, and all three UFVs must follow it. Every step
        // runs through PersistenceTemplate callbacks, so the saved setting and the gkeys travel in
        // one-element arrays.
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        String plannedSlotPos = "040NEW";
        String secondSlotPos = "040SEC";
        String initalSlotPos = "040XXX";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));


        Long[] vvGkeyFcy1 = new Long[1];
        Long[] vvGkeyFcy2 = new Long[1];
        Long[] vvGkeyFcy3 = new Long[1];
        Object[] prevSetting = new Object[1];
        PersistenceTemplate ptCpx1 = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = ptCpx1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The previous setting is saved inside the transaction and written back in the
                // final callback.
                prevSetting[0] = getSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY);
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy2[0] = createBargeVisit(vvGkeyFcy3[0], getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
                vvGkeyFcy1[0] = createBargeVisit(vvGkeyFcy2[0], getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        validateLink(vvGkeyFcy1[0], vvGkeyFcy2[0]);
        validateLink(vvGkeyFcy2[0], vvGkeyFcy3[0]);
        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1[0], "4200", initalSlotPos);


        // This template is built with the Cpx11 user context, the same as ptCpx1, so the plan and
        // update transactions run at Cpx11.
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtCpx11());
        UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        Long[] cvGkey = new Long[1];
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit.hydrate(ufvGkey);
                Unit unit = reloadUnitById(ctrNbrToPropagate);
                assertUfvSize(unit, 3);

                //Just hack to force CV phase to be inbound (no logic validation)
                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // The primary visit's gkey is kept so a later transaction can build a vessel
                // position on it.
                cvGkey[0] = cv.getCvGkey();
            }
        });
        assertTrueResponseSuccess(mc);

        Long[] sobWiGkey = new Long[1];
        mc = executeWiPropagationTran(ptYard1, () ->{
            CarrierVisit.hydrate(vvGkeyFcy1[0]);
            WorkInstruction sobWi = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1[0], plannedSlotPos);
            assertNotNull(sobWi);
            // Saved so the update transaction can re-hydrate the same shift instruction.
            sobWiGkey[0] = sobWi.getWiGkey();
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey);
                TestCase.assertNotNull(ufv[0]);
                TestCase.assertEquals(ufv[0].getUfvActualIbCv().getLocGkey(), ufv[0].getUfvLastKnownPosition().getPosLocGkey());
                LocPosition plndPost = ufv[0].getFinalPlannedPosition();
                TestCase.assertNotNull(plndPost);
                // Before the update, the primary's final planned slot and both downstream last
                // known slots equal plannedSlotPos.
                TestCase.assertEquals(plannedSlotPos, ufv[0].getFinalPlannedPosition().getPosSlot());
                UnitFacilityVisit ufvFcy2 = ufv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());

                TestCase.assertNotNull(ufvFcy2);
                TestCase.assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
                TestCase.assertEquals(plannedSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());

                UnitFacilityVisit ufvFcy3 = ufv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                TestCase.assertNotNull(ufvFcy3);
                TestCase.assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
                TestCase.assertEquals(plannedSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
            }
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(ptYard1, () ->{
            CarrierVisit.hydrate(vvGkeyFcy1[0]);
            WorkInstruction sobWi = WorkInstruction.hydrate(sobWiGkey[0]);
            assertNotNull(sobWi);
            // The new position is a vessel position on the primary visit at secondSlotPos. It is
            // written through setFieldValue on WI_POSITION inside a propagation transaction, and
            // the next callback checks that it reached the linked facilities.
            LocPosition newPosition = LocPosition.createVesselPosition(CarrierVisit.hydrate(cvGkey[0]), secondSlotPos, null, false);
            sobWi.setFieldValue(MovesField.WI_POSITION, newPosition);

        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ufv[0] = UnitFacilityVisit.hydrate(ufvGkey);
                TestCase.assertNotNull(ufv[0]);
                TestCase.assertEquals(ufv[0].getUfvActualIbCv().getLocGkey(), ufv[0].getUfvLastKnownPosition().getPosLocGkey());
                LocPosition plndPost = ufv[0].getFinalPlannedPosition();
                TestCase.assertNotNull(plndPost);
                // After the update, each UFV shows secondSlotPos in the same place where it showed
                // plannedSlotPos before.
                TestCase.assertEquals(secondSlotPos, ufv[0].getFinalPlannedPosition().getPosSlot());
                UnitFacilityVisit ufvFcy2 = ufv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());

                TestCase.assertNotNull(ufvFcy2);
                TestCase.assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
                TestCase.assertEquals(secondSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());

                UnitFacilityVisit ufvFcy3 = ufv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                TestCase.assertNotNull(ufvFcy3);
                TestCase.assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
                TestCase.assertEquals(secondSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
                TestCase.assertNotNull(ufvFcy3.getUfvUnit());

                // If an assertion above fails first, this line is not reached, and tearDown's null
                // write is what resets the setting.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, prevSetting[0]);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Simple test to verify that cancel plan ShiftOnboard wi is updating ufv.lastKnownPosition
     * ( child ufv(s).lastKnownPosition is not updated for iw cancelation )
     */
    public void testCancelPlanShiftOnboardWithPlansSetting(){
        // Plans a shift onboard and then deletes the plan. The downstream UFVs must show
        // initalSlotPos both before and after. For the primary, only its location on the inbound
        // carrier is checked after the deletion.
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        String plannedSlotPos = "040582";
        String initalSlotPos = "040404";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtCpx11();
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);


        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1, "4200", initalSlotPos);


        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        // A BizViolation from makeActive is only logged, so the test goes on to the slot checks
        // even if the UFV cannot be made active.
        try {
            ufv.makeActive();
        } catch (BizViolation bizViolation) {
            LOGGER.warn(bizViolation);
        }
        // Right after creation, the primary's last known slot is initalSlotPos, and the unit has
        // three UFVs.
        assertEquals(initalSlotPos, ufv.getUfvLastKnownPosition().getPosSlot());
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        assertUfvSize(unit, 3);

        //Just hack to force CV phase to be inbound (no logic validation)
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        // Before any plan, both downstream UFVs carry the same initial slot as the primary.
        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());

        assertNotNull(ufvFcy2);
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(initalSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());

        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(initalSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());


        endHibernate();

        Serializable[] wiGkey = new Serializable[1];
        WorkInstruction[] wi = new WorkInstruction[1];

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector mc = executeWiPropagationTran(ptYard1, () ->{
            CarrierVisit.hydrate(vvGkeyFcy1);
            // The instruction and its gkey are kept in arrays for the deletion transaction.
            wi[0] = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, plannedSlotPos);
            assertNotNull(wi[0]);
            wiGkey[0] = wi[0].getWiGkey();

            assertNotNull(wiGkey[0]);
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(ptYard1, () ->{
            // The instruction is re-hydrated from its gkey in the new transaction before
            // deletePlan is applied to it.
            wi[0] = WorkInstruction.hydrate(wiGkey[0]);
            deletePlan(wi[0]);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        assertEquals(ufv.getUfvActualIbCv().getLocGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());

        ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());

        assertNotNull(ufvFcy2);
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        // With the plan deleted, both downstream UFVs are expected on their own inbound carrier at
        // initalSlotPos, not at plannedSlotPos.
        assertEquals(initalSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());

        ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(initalSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());

        endHibernate();
    }

    /**
     * Test for the transport order linked fcy
     */
    public void testCancelPlanShiftOnboard() {
        // The three visits are created unlinked. The shift plan is made first and the visits are
        // joined only afterwards, so the test checks what the UFVs created by joining take from
        // the primary UFV and from the pending instruction.
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("SRIU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("HVV", 5);
        String plannedSlotPos = "040582";
        String initalSlotPos = "040404";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));
        Serializable[] wiGkey = new Serializable[1];

        startHibernateAtCpx11();
        // The three-argument createBargeVisit gives each visit no follower, so no chain exists at
        // this point.
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy2 = createBargeVisit(getFcy112(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy1 = createBargeVisit(getFcy111(), bargeVisitId, bargeVesselId);
        endHibernate();

        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1, "4200", initalSlotPos);

        WorkInstruction[] wi = new WorkInstruction[1];
        UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
            ufv[0] = UnitFacilityVisit.hydrate(ufvGkey);
            // Before planning, the primary's last known slot is initalSlotPos.
            assertEquals(initalSlotPos, ufv[0].getUfvLastKnownPosition().getPosSlot());
            wi[0] = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, plannedSlotPos);
            assertNotNull(wi[0]);
            wiGkey[0] = wi[0].getWiGkey();
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
        // add takes the visit to place, an order and the visit it is placed against: cv3 goes
        // AFTER the primary and cv2 goes BEFORE it.
        add(cv3, ShiftOrderEnum.AFTER, cv);
        add(cv2, ShiftOrderEnum.BEFORE, cv);
        endHibernate();

        startHibernateAtCpx11();

        wi[0] = WorkInstruction.hydrate(wiGkey[0]);
        assertNotNull(wi[0]);
        ufv[0] = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv[0]);
        assertEquals(initalSlotPos, ufv[0].getUfvLastKnownPosition().getPosSlot());

        UnitFacilityVisit ufvFcy2 = ufv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvFcy2);
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        // The Fcy112 UFV, created for the visit added before the primary, must take the slot of
        // the primary's arrive position.
        assertEquals(ufv[0].getUfvArrivePosition().getPosSlot(), ufvFcy2.getUfvLastKnownPosition().getPosSlot());

        UnitFacilityVisit ufvFcy3 = ufv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
        // The Fcy113 UFV, created for the visit added after the primary, must take the slot of the
        // pending shift instruction, while the primary itself keeps initalSlotPos.
        assertEquals(wi[0].getWiPosition().getPosSlot(), ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        endHibernate();
    }

    /**
     * The name does not start with test, so TestSuite does not run it. It plans a load on one
     * chain, then saves a follow-up discharge plan onto a second chain with a different visit id,
     * expects the planned final position to switch to that id, and then loads the unit.
     */
    public void donottestLoadPlanWithFollowupDischPlan() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        WorkInstruction wi;
        UnitFacilityVisit loadUfv, ufv;


        LOGGER.warn(
                String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtYard1111();
        //island Creation
        Long visit3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        Long visit2 = createBargeVisit(visit3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long visit1 = createBargeVisit(visit2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();
        validateLink(visit1, visit2);
        validateLink(visit2, visit3);


        Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);

        startHibernateAtCpx11();
        loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
        assertNotNull(loadUfv);

        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv);

        CarrierVisit cv = CarrierVisit.hydrate(visit1);
        loadUfv.updateObCv(cv);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        //Plan Load and validate if the UFV's are propagated for the visit Fcy's
        startHibernateAtFcy111();
        // Here the load is planned in a plain Fcy111 session rather than through
        // executeWiPropagationTran.
        wi = planLoad(getYrd1111(), loadUfvGkey, visit1);
        assertNotNull(wi);
        endHibernate();

        startHibernateAtCpx11();

        //validate planned position has barge visit Id
        loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
        assertNotNull(loadUfv);
        String plannedPosition = (String) loadUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPosition);
        assertTrue(plannedPosition.contains(bargeVisitId));

        //nullability check
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);

        endHibernate();


        //create one more island
        String newVisitId = ArgoTestUtil.getUniqueId("NEW", 5);
        // The second chain uses newVisitId for both the visit and the vessel id, so the planned
        // position check can tell the two chains apart.
        startHibernateAtYard1111();
        Long newVisit3 = createBargeVisit(getFcy113(), newVisitId, newVisitId);
        Long newVisit2 = createBargeVisit(newVisit3, getFcy112(), getFcy113(), newVisitId, newVisitId);
        Long newVisit1 = createBargeVisit(newVisit2, getFcy111(), getFcy112(), newVisitId, newVisitId);
        endHibernate();
        validateLink(newVisit1, newVisit2);
        validateLink(newVisit2, newVisit3);


        // The finally block closes the session whether the follow-up plan succeeds or fails, and
        // any exception goes to failOnException.
        try {
            //Plan followup discharge plan for the load WI against the new island
            startHibernateAtYard1111();
            // The load instruction is re-hydrated from its gkey in this session before the
            // follow-up discharge is built from it.
            wi = WorkInstruction.hydrate(wi.getWiGkey());
            assertNotNull(wi);
            planFollowupDischPlanForLoad(wi, newVisit1);
        } catch (Exception inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        startHibernateAtCpx11();


        loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
        assertNotNull(loadUfv);
        plannedPosition = (String) loadUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPosition);
        //validate planned position
        assertTrue(plannedPosition.contains(newVisitId));

        //nullability check
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);

        //execute load
        cv = CarrierVisit.hydrate(visit1);
        // The primary visit is arrived before its cvd gkey is read. That gkey is what
        // loadUnitToVessel receives after the session closes.
        cv.arriveToFacility(null);
        Serializable visitCvdGkey = cv.getCvCvd().getCvdGkey();
        endHibernate();

        //Load pos
        BizResponse response = loadUnitToVessel(visitCvdGkey, ctrNbrToPropagate, false);
        assertTrueResponseSuccess(response);
    }

    public void testNoMoreLoadbackPlanScenario() {
        // Plans a load while the three visits are still unlinked, so no downstream UFVs appear. It
        // then links the visits and plans again, after which UFVs at Fcy112 and Fcy113 must exist
        // and the planned position must carry the rotation id.
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        WorkInstruction wi[] = new WorkInstruction[1];
        UnitFacilityVisit loadUfv, ufv;
        CarrierVisit cv;

        LOGGER.warn(
                String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtYard1111();
        //island Creation
        Long bargeVisit3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        // Passing null as the following visit gkey creates the visit without a link, even though
        // the next facility is given.
        Long bargeVisit2 = createBargeVisit(null, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
        Long bargeVisit1 = createBargeVisit(null, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);

        startHibernateAtCpx11();
        loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
        assertNotNull(loadUfv);

        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv);

        cv = CarrierVisit.hydrate(bargeVisit1);
        loadUfv.updateObCv(cv);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        //Plan Load and validate if the UFV's are propagated for the visit Fcy's
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
            // This planLoad overload takes an extra 2d argument; the later planLoad call omits it.
            wi[0] = planLoad(getYrd1111(), loadUfvGkey, bargeVisit1, 2d);
            assertNotNull(wi[0]);

        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        //validate planned position
        loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
        assertNotNull(loadUfv);
        String plannedPosition = (String) loadUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPosition);

        //nullability check
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        // With no links yet, the plan creates no UFV at either downstream facility.
        assertNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv);

        endHibernate();

        //Link the visits into one island
        startHibernateAtCpx11();
        cv = CarrierVisit.hydrate(bargeVisit1);
        CarrierVisit nextCv = CarrierVisit.hydrate(bargeVisit2);
        // The links are set directly with updateCvNextCv, primary to Fcy112 and then Fcy112 to
        // Fcy113, instead of through add.
        cv.updateCvNextCv(nextCv);
        CarrierVisit cvInFcy3 = CarrierVisit.hydrate(bargeVisit3);
        nextCv.updateCvNextCv(cvInFcy3);
        endHibernate();

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = executeWiPropagationTran(ptYard1, () -> {
            // A second planLoad, this time in a Yard1111 transaction, after the visits are linked.
            wi[0] = planLoad(getYrd1111(), loadUfvGkey, bargeVisit1);
            assertNotNull(wi[0]);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        //validate planned position has barge visit Id
        loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
        assertNotNull(loadUfv);
        plannedPosition = (String) loadUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPosition);
        assertTrue(plannedPosition.contains(bargeVisitId));

        //nullability check
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);

        endHibernate();

    }

    public void testAddCarrierVisit() {
        // Two export units are planned for load on an unlinked Fcy111 visit. The Fcy112 and Fcy113
        // visits are then added after it in one transaction, and both units must gain UFVs at
        // those facilities.
        final String ctr = ArgoTestUtil.getUniqueId("PADU");
        final String ctr1 = ArgoTestUtil.getUniqueId("SRIU");
        final String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        startHibernateAtCpx11();
        // Any visit already stored under this id is purged before the new ones are created.
        purgeCarrierVisit(visit1);
        endHibernate();

        startHibernateAtYard1111();
        Long vvGkeyFcy1 = createBargeVisit(getFcy111(), visit1, vesselId);
        Long vvGkeyFcy2 = createBargeVisit(getFcy112(), visit1, vesselId);
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), visit1, vesselId);
        endHibernate();

        Serializable ufvGkey = createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);

        startHibernateAtCpx11();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
        assertNotNull(ufv);
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        ufv.updateObCv(cv);
        ufv1.updateObCv(cv);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        //PreCondition , Add container Load WI against vvFcy1.
        final WorkInstruction wi[] = new WorkInstruction[1];
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
            // Each unit is planned in its own propagation transaction; wi holds only the latest
            // result.
            wi[0] = planLoad(getYrd1111(), ufvGkey, vvGkeyFcy1);
            assertNotNull(wi[0]);
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(ptFcy1, () -> {
            wi[0] = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1);
            assertNotNull(wi[0]);
        });
        assertTrueResponseSuccess(mc);
        //Inject vvFcy2 and vvFcy3.

        PersistenceTemplate ptCpx1 = new PersistenceTemplate(getTestUserContextAtCpx11());
        mc = ptCpx1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
                // The qualified this sends the call to the enclosing test's add from inside the
                // anonymous callback. cv2 goes after the primary and cv3 after cv2, giving a
                // three-visit chain.
                CarrierVisibilityInventorySaTestSuite.this.add(cv2, ShiftOrderEnum.AFTER, cv);
                CarrierVisibilityInventorySaTestSuite.this.add(cv3, ShiftOrderEnum.AFTER, cv2);
            }
        });
        assertTrueResponseSuccess(mc);
        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
        assertNotNull(ufv);
        assertNotNull(ufv1);
        //Assert presence of ufv for fcy2 and fcy3 vv

        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv);
        assertNotNull(ufv1);

        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);
        assertNotNull(ufv1);
        endHibernate();
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctr);
        // Three UFVs for the first unit: the original one plus one per added visit.
        assertUfvSize(unit, 3);
        endHibernate();
    }

    public void testAddMultipleCvConcurrentlyUsingJob() {
        // Adds visits through CarrierVisibilityManager directly, under an authenticated user
        // context. A BizViolation passes only when its message key is
        // ERROR_RUNNING_BACKGROUND_JOB, and a run with no violation also passes.
        final String ctr = ArgoTestUtil.getUniqueId("PADU");
        final String ctr1 = ArgoTestUtil.getUniqueId("SRIU");
        final String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx1 = new PersistenceTemplate(getTestUserContextAtCpx11());
        final Long vvGkeyFcy1[] = new Long[1];
        final Long vvGkeyFcy2[] = new Long[1];
        final Long vvGkeyFcy3[] = new Long[1];
        final Long vvGkeyFcy4[] = new Long[1];

        MessageCollector mc = ptCpx1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);
        // An authenticated context built for Cpx11's scope coordinate replaces the test context
        // for the manager calls.
        UserContext authenticatedUserContext = getAuthenticatedUserContext("admin", "admin",
                getTestUserContextAtCpx11().getScopeCoordinate());
        ptCpx1 = new PersistenceTemplate(authenticatedUserContext);
        mc = ptCpx1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                try {
                    getCvM().add(cv2, ShiftOrderEnum.AFTER, cv);
                    getCvM().add(cv3, ShiftOrderEnum.AFTER, cv2);
                } catch (BizViolation bz) {
                    // Any other message key fails this assertion inside the callback, which makes
                    // the transaction fail.
                    TestCase.assertEquals(InventoryPropertyKeys.ERROR_RUNNING_BACKGROUND_JOB, bz.getMessageKey());
                }
            }
        });
        assertTrueResponseSuccess(mc);
    }

    public void testInsertCarrierVisit() {
        // Like testAddCarrierVisit with a fourth visit at Fcy114. Each of the two units must end
        // with UFVs at Fcy112, Fcy113 and Fcy114, and the first unit with four UFVs in all.
        final String ctr = ArgoTestUtil.getUniqueId("PADU");
        final String ctr1 = ArgoTestUtil.getUniqueId("SRIU");
        final String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        startHibernateAtCpx11();
        purgeCarrierVisit(visit1);
        endHibernate();

        startHibernateAtYard1111();
        Long vvGkeyFcy1 = createBargeVisit(getFcy111(), visit1, vesselId);
        Long vvGkeyFcy2 = createBargeVisit(getFcy112(), visit1, vesselId);
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), visit1, vesselId);
        Long vvGkeyFcy4 = createBargeVisit(getFcy114(), visit1, vesselId);
        endHibernate();

        Serializable ufvGkey = createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL);

        startHibernateAtCpx11();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
        assertNotNull(ufv);
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        ufv.updateObCv(cv);
        ufv1.updateObCv(cv);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        //PreCondition , Add container Load WI against vvFcy1.
        final WorkInstruction wi[] = new WorkInstruction[1];
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
            wi[0] = planLoad(getYrd1111(), ufvGkey, vvGkeyFcy1);
            assertNotNull(wi[0]);
        });
        assertTrueResponseSuccess(mc);

        mc = executeWiPropagationTran(ptFcy1, () -> {
            wi[0] = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1);
            assertNotNull(wi[0]);
        });
        assertTrueResponseSuccess(mc);
        //Inject vvFcy2 , vvFcy3 and vvFcy4 by consecutive 'add' call.
        startHibernateAtCpx11();
        cv = CarrierVisit.hydrate(vvGkeyFcy1);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
        add(cv2, ShiftOrderEnum.AFTER, cv);
        add(cv3, ShiftOrderEnum.AFTER, cv2);

        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4);
        // cv2 and cv3 are already chained behind the primary, so this third add targets a visit
        // that already has a follower.
        add(cv4, ShiftOrderEnum.AFTER, cv);
        endHibernate();

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
        assertNotNull(ufv);
        assertNotNull(ufv1);
        //Assert presence of ufv for fcy2, fcy3 and fcy4 vv

        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv);
        assertNotNull(ufv1);

        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);
        assertNotNull(ufv1);

        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufv);
        assertNotNull(ufv1);

        endHibernate();
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctr);
        // Four UFVs: the original one plus one each for Fcy112, Fcy113 and Fcy114.
        assertUfvSize(unit, 4);
        endHibernate();
    }

	public void testAddCarrierVisitAtFirst()
	{
		// Builds an INBOUND chain Fcy111 to Fcy113, puts one unit onboard via stowplan and assigns
		// two yard units to the primary, then adds a new Fcy114 visit before the primary.
		// Afterwards the Fcy114 visit must point at the primary, and the onboard unit must have
		// four UFVs.
		String ctr = ArgoTestUtil.getUniqueId("PADU");
		String ctr1 = ArgoTestUtil.getUniqueId("SRIU");

		String ctr2 = ArgoTestUtil.getUniqueId("HRIU");

		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		// ptFcy4 runs under the Cpx11 user context. It handles the purge, the chain, the add and
		// the final checks.
		PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtCpx11());


		String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		MessageCollector mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];

		final CarrierVisit[] cv = new CarrierVisit[1];
		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{

				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);

				vvGkeyFcy2[0] = createBargeVisit(vvGkeyFcy3[0], getFcy112(),getFcy113(), visit1, vesselId);

				vvGkeyFcy1[0] = createBargeVisit(vvGkeyFcy2[0], getFcy111(), getFcy112(), visit1, vesselId);

				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// All three chain visits are put INBOUND in the same transaction that creates
				// them.
				cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

			}
		});
		assertTrueResponseSuccess(mc);

		Serializable ufvGkey = createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);


		Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);

		// The stowplan unit is onboard the primary before the Fcy114 visit exists.
		createUnitOnboardViaStowplan(ctr2, vvGkeyFcy1[0], "4200");

		final CarrierVisit[] cv4 = new CarrierVisit[1];
		final Serializable[] vvGkeyFcy4 = new Serializable[1];

		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);

				assertNotNull(ufv);

				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);

				ufv.updateObCv(cv[0]);
				ufv1.updateObCv(cv[0]);

				// The Fcy114 visit is created unlinked and set INBOUND in the same transaction as
				// the outbound assignment.
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);

				cv4[0] = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				cv4[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				// BEFORE places cv4 against the primary; the final check expects cv4's next visit
				// to be the primary.
				add(cv4[0], ShiftOrderEnum.BEFORE,cv[0]);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				// INBOUND is set again on the Fcy114 visit after the add, in a separate
				// transaction.
				cv4[0] = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				cv4[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);





		WorkInstruction[] wi = new WorkInstruction[1];
		mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey, vvGkeyFcy1[0]);
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1[0]);
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		validateLink(vvGkeyFcy1[0], vvGkeyFcy2[0]);
		validateLink(vvGkeyFcy2[0], vvGkeyFcy3[0]);
		// The new head link is validated along with the original two.
		validateLink(vvGkeyFcy4[0], vvGkeyFcy1[0]);

		mc = ptFcy4.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction()
			{
				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				cv4[0] = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				assertNotNull(cv4[0].getCvNextCv());
				assertEquals(cv[0], cv4[0].getCvNextCv());


				Unit unit = reloadUnitById(ctr2);
				// The stowplan unit had three UFVs from the original chain. The fourth is the one
				// for the Fcy114 visit added before the primary.
				assertUfvSize(unit, 4);
			}
		});
		assertTrueResponseSuccess(mc);
	}


	/**
	 * Create barge visits CS1 @111 and CS4 @114
	 * add barge CS4 before CS1
	 */

	public void testAddCarrierVisitAtFirst1()
	{
		// A smaller form of the same case, with only an Fcy111 visit and an Fcy114 visit,
		// unlinked. After Fcy114 is added before Fcy111, cv4's next visit must be cv1, and the
		// onboard unit must have two UFVs.
		String ctr = ArgoTestUtil.getUniqueId("PADU");
		String ctr1 = ArgoTestUtil.getUniqueId("SRIU");

		String ctr2 = ArgoTestUtil.getUniqueId("HRIU");


		String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		startHibernateAtCpx11();
		purgeCarrierVisit(visit1);
		endHibernate();

		//Create barge CS1 and CS4
		startHibernateAtYard1111();
		Long vvGkeyFcy1 = createBargeVisit(getFcy111(), visit1, vesselId);
		Long vvGkeyFcy4 = createBargeVisit(getFcy114(), visit1, vesselId);
		endHibernate();

		//yard 1111
		Serializable ufvGkey = createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);
		Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);
		//cs1
		createUnitOnboardViaStowplan(ctr2, vvGkeyFcy1, "4200");


		startHibernateAtCpx11();
		final UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		final UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);

		assertNotNull(ufv);

		final CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);


		ufv.updateObCv(cv);
		ufv1.updateObCv(cv);


		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		endHibernate();

		WorkInstruction[] wi = new WorkInstruction[1];

		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey, vvGkeyFcy1);
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1);
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);


		startHibernateAtFcy111();
		CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1);
		CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4);

		// The add runs in a Fcy111 session here, unlike the Cpx11 context used in the previous
		// test.
		add(cv4, ShiftOrderEnum.BEFORE, cv1);
		endHibernate();


		startHibernateAtCpx11();
		cv1 = CarrierVisit.hydrate(vvGkeyFcy1);
		cv4 = CarrierVisit.hydrate(vvGkeyFcy4);

		assertNotNull(cv4.getCvNextCv());
		assertEquals(cv1, cv4.getCvNextCv());
		endHibernate();

		startHibernateAtYard1111();

		Unit unit = reloadUnitById(ctr2);
		// Two UFVs: the original one on the Fcy111 visit and one for the added Fcy114 visit.
		assertUfvSize(unit, 2);

		endHibernate();
	}


	/**
	 * Create barge visits CS1, CS2 and CS3 @111, @112 and @113, and a second visit CS4 @111
	 * chain CS1, CS2 and CS3, make CS4 inbound and add it after CS3
	 * check the visit and transit states of the unit visits on CS4
	 */
	public void testContainerVisitAndTransitStateForSecondCall()
	{

		// The chain Fcy111 to Fcy113 shares visit1, while visit2 is a second visit at Fcy111. The
		// chain's primary goes INBOUND, then visit2 goes INBOUND and is added after the Fcy113
		// visit. Each unit's UFV for visit2 must then be ADVISED with transit state S20_INBOUND.
		String ctrOne = ArgoTestUtil.getUniqueId("PADU");
		String ctrTwo = ArgoTestUtil.getUniqueId("SRIU");


		String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
		String visit2 = ArgoTestUtil.getUniqueId("HRI", 5);

		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		startHibernateAtCpx11();
		// Both visit ids are purged so neither set of visits starts with stored leftovers.
		purgeCarrierVisit(visit1);
		purgeCarrierVisit(visit2);
		endHibernate();

		//Create barge CS1, CS2, CS3 and CS4
		startHibernateAtCpx11();
		final Long vvGkeyFcy1 = createBargeVisit(getFcy111(), visit1, vesselId);
		final Long vvGkeyFcy2 = createBargeVisit(getFcy112(), visit1, vesselId);
		final Long vvGkeyFcy3 = createBargeVisit(getFcy113(), visit1, vesselId);

		// The six-argument overload creates the second Fcy111 visit under visit2.
		Long vvGkeyFcy4 = createBargeVisit(getFcy111(), visit2, vesselId, "POPEYE", "002", "002");


		endHibernate();


		//each unit on ob @cs1
		Serializable ufvGkeyOne = createUnitOnboard(sessionForYard1111(), ctrOne, vvGkeyFcy1, "4200", "123X");
		// Both units go onboard the primary before any visit is linked.
		Serializable ufvGkeyTwo = createUnitOnboard(sessionForYard1111(), ctrTwo, vvGkeyFcy1, "4200", "223X");

		startHibernateAtCpx11();
		CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1);
		CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
		// The chain is built in two sessions: cv2 after cv1, then cv3 after cv2.
		add(cv2, ShiftOrderEnum.AFTER, cv1);
		endHibernate();

		startHibernateAtCpx11();
		cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
		CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
		add(cv3, ShiftOrderEnum.AFTER, cv2);
		endHibernate();


		startHibernateAtCpx11();
		Unit unitOne = reloadUnitById(ctrOne);
		Unit unitTwo = reloadUnitById(ctrTwo);
		UnitFacilityVisit ufvOne = UnitFacilityVisit.hydrate(ufvGkeyOne);
		UnitFacilityVisit ufvTwo = UnitFacilityVisit.hydrate(ufvGkeyTwo);

		//Now change visit phase of CV1
		cv1 = CarrierVisit.hydrate(vvGkeyFcy1);
		try
		{
			// The primary's phase change goes through the carrier manager's
			// transitionCarrierAndUnitsOnboard rather than safelyUpdateVisitPhase. A BizViolation
			// fails the test.
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv1, null, false);

		} catch (BizViolation inViolation)
		{
			failOnException("", inViolation);
		}
		endHibernate();

		startHibernateAtCpx11();
		ufvOne = UnitFacilityVisit.hydrate(ufvGkeyOne);
		assertNotNull(ufvOne);
		unitOne = reloadUnitById(ctrOne);
		// After the transition, each unit's active UFV must still be its original one on the
		// primary.
		assertEquals(ufvOne, unitOne.getUnitActiveUfv());

		ufvTwo = UnitFacilityVisit.hydrate(ufvGkeyTwo);
		unitTwo = reloadUnitById(ctrTwo);

		assertEquals(ufvTwo, unitTwo.getUnitActiveUfv());
		endHibernate();

		//Make CS4 inbound and put it after CS3
		startHibernateAtCpx11();
		CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4);
		try
		{
			getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv4, null, false);

		} catch (BizViolation inViolation)
		{
			failOnException("", inViolation);
		}

		endHibernate();

		startHibernateAtCpx11();
		cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
		cv4 = CarrierVisit.hydrate(vvGkeyFcy4);

		// cv4 goes after the Fcy113 visit, so the chain continues to the second visit at Fcy111.
		add(cv4, ShiftOrderEnum.AFTER, cv3);


		endHibernate();

		startHibernateAtCpx11();
		final UnitFacilityVisit loadUfv1 = UnitFacilityVisit.hydrate(ufvGkeyOne);
		final UnitFacilityVisit loadUfv2 = UnitFacilityVisit.hydrate(ufvGkeyTwo);
		// cv4 is re-hydrated by gkey in this session; the older reference only supplies the gkey.
		cv4 = CarrierVisit.hydrate(cv4.getCvGkey());
		// getUfvFromUfvSet picks, from each unit's UFVs, the one for the second Fcy111 visit.
		UnitFacilityVisit ufv1 = loadUfv1.getUfvFromUfvSet(cv4);
		UnitFacilityVisit ufv2 = loadUfv2.getUfvFromUfvSet(cv4);


		assertNotNull(ufv1);
		assertNotNull(ufv2);
		assertUfvVisitAndTransitStates(ufv1, ufv2);
		endHibernate();

		startHibernateAtYard1111();
		Unit unit = reloadUnitById(ctrTwo);
		// Four UFVs per unit: one per chain visit plus one for the second visit at Fcy111.
		assertUfvSize(unit, 4);


		unit = reloadUnitById(ctrOne);
		assertUfvSize(unit, 4);
		endHibernate();
	}




	/**
	 * Varargs check: each given UFV must be ADVISED with transit state S20_INBOUND. The message
	 * names the UFV and its unit, so a failure shows which one. A call with no arguments asserts
	 * nothing.
	 */
	private static void assertUfvVisitAndTransitStates(UnitFacilityVisit... inUfvs)
	{

		for (UnitFacilityVisit ufv : inUfvs)
		{
			assertEquals(String.format("Ufv %s in wrong visit state for unit %s", ufv, ufv.getUfvUnit()), UnitVisitStateEnum.ADVISED, ufv.getUfvVisitState());
			assertEquals(String.format("Ufv %s in wrong transit state for unit %s", ufv, ufv.getUfvUnit()), UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());

		}
	}


	/**
	 * Testing the plan.
	 * when we plan from the FCY@1111 but the only link available for the barge are those of the FCY@111, FCY@112, FCY@113.
	 * Making sure we do the propagation of the task to the appropriate FCY as if the container was pulled from those facilities directly.
	 */
	public void testPlanItem()
	{
		// After a load plan at Fcy111 propagates, only the primary UFV has a load plan against the
		// primary visit. The downstream UFVs exist but have neither a load plan nor an onboard
		// item for it, and the primary has no onboard item yet.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);

		LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

		startHibernateAtCpx11();

		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);


		Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);

		startHibernateAtCpx11();
		UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);
		UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufv);

		CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		loadUfv.updateObCv(cv);

		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		endHibernate();


		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
			planLoad(getYrd1111(), loadUfvGkey, vvGkeyFcy1);
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtCpx11();
		loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);

		String plannedPosition = (String)loadUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
		assertNotNull(plannedPosition);
		assertTrue(plannedPosition.contains(bargeVisitId));

		// cv is the visit hydrated in the earlier session. hasLoadPlan and hasOnBoardItem test
		// each UFV against it.
		assertTrue(hasLoadPlan(cv, loadUfv));
		assertFalse(hasOnBoardItem(cv, loadUfv));

		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufv);
		assertFalse(hasLoadPlan(cv, ufv));
		assertFalse(hasOnBoardItem(cv, ufv));

		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv);
		assertFalse(hasLoadPlan(cv, ufv));
		assertFalse(hasOnBoardItem(cv, ufv));

		endHibernate();
	}

	/**
	 * Testing the delete plan.
	 * when we delete from the FCY@1111,  but the only link available for the barge are those of the FCY@111, FCY@112, FCY@113.
	 * Making sure we do the propagation of the task to the appropriate FCY as if the container was pulled from those facilities directly and the load plan deleted.
	 */
	public void testDeleteLoadPlan()
	{
		// Plans a load so the downstream UFVs appear, then deletes the plan and expects both of
		// them to disappear again.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LDPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("TT", 6);
		String bargeVesselId = ArgoTestUtil.getUniqueId("BT", 6);

		LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

		startHibernateAtYard1111();

		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);


		Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);


		startHibernateAtCpx11();
		UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);
		UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufv);

		CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		loadUfv.updateObCv(cv);

		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		endHibernate();

		WorkInstruction[] wi = new WorkInstruction[1];
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = planLoad(getYrd1111(), loadUfvGkey, vvGkeyFcy1);
		});
		assertTrueResponseSuccess(mc);


		startHibernateAtCpx11();
		loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv);
		endHibernate();


		// Only the gkey is taken from the earlier instruction; deletePlan is applied to a freshly
		// hydrated one.
		Serializable wiGkey = wi[0].getWiGkey();
		PersistenceTemplate ptCPX2 = new PersistenceTemplate(getTestUserContextAtCpx11());
		// The deletion runs under the Fcy111 template.
		mc = executeWiPropagationTran(ptFcy1, () -> {
			wi[0] = WorkInstruction.hydrate(wiGkey);
			deletePlan(wi[0]);
		});

		startHibernateAtYard1111();
		loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(loadUfv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufv);
		ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufv);

		endHibernate();

	}

	public void testCompleteLoadPlanWithDiffPos() {
		// Plans the load with a planned slot containing XXX, then loads the unit, which ends at a
		// slot containing 123456. The UFVs at all three facilities must end with that loaded slot
		// and with onboard items on their own visits.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("HRIU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LT", 6);
		String bargeVesselId = ArgoTestUtil.getUniqueId("SV", 6);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",ctrNbrToPropagate,bargeVisitId));

		startHibernateAtYard1111();
		// Create Partial Service
		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

		CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		// The primary visit is arrived, and its cvd gkey is read before the session closes,
		// because loadUnitToVessel is given that gkey later.
		cv.arriveToFacility(null);
		Serializable visitCvdGkey = cv.getCvCvd().getCvdGkey();

		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		Serializable loadUfvGkey = createUnitInYard(sessionForYard1111(), ctrNbrToPropagate, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
		startHibernateAtYard1111();
		UnitFacilityVisit item = UnitFacilityVisit.hydrate(loadUfvGkey);
		item.updateObCv(cv);
		endHibernate();

		// now do a load plan at Fcy 1
		final Serializable[] wiGkey = new Serializable[1];
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());

		MessageCollector mc = executeWiPropagationTran(ptFcy1, () -> {
			try {
				// This overload also takes 1.0 and XXX and can throw BizViolation, which is caught
				// and turned into a test failure.
				WorkInstruction wi1 = planLoad(getFcy111().getActiveYard(), loadUfvGkey, vvGkeyFcy1, 1.0, "XXX");
				assertNotNull(wi1);
				wiGkey[0] = wi1.getWiGkey();
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtYard1111();
		UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(yardUfv);
		String plannedPos = (String) yardUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
		// The planned final position must contain XXX, and both downstream UFVs must exist before
		// the load.
		assertTrue(plannedPos != null && plannedPos.contains("XXX"));

		UnitFacilityVisit ufv2 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufv2);

		UnitFacilityVisit ufv3 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv3);

		cv = CarrierVisit.hydrate(vvGkeyFcy1);
		WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
		assertNotNull(wi);

		endHibernate();

		BizResponse response = loadUnitToVessel(visitCvdGkey, ctrNbrToPropagate, false);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		item = UnitFacilityVisit.hydrate(loadUfvGkey);
		CarrierVisit v1 = CarrierVisit.hydrate(vvGkeyFcy1);
		// findOnBoardItem looks up the unit's onboard UFV on the primary visit, and hasOnBoardItem
		// must confirm it.
		UnitFacilityVisit onBoardUfv = findOnBoardItem(v1, item);
		assertNotNull(onBoardUfv);
		assertTrue(hasOnBoardItem(v1, onBoardUfv));

		endHibernate();
		// The remaining checks run in a Fcy112 session.
		startHibernateAtFcy112();

		item = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertTrue(item.getUfvLastKnownPosition().getPosSlot().contains("123456"));

		v1 = CarrierVisit.hydrate(vvGkeyFcy1);
		// v2 is the primary's next visit. The Fcy112 UFV must be onboard it at the loaded slot,
		// and the Fcy113 UFV must carry the same slot.
		CarrierVisit v2 = v1.getCvNextCv();
		assertNotNull(v2);
		UnitFacilityVisit item2 = item.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(item2);
		assertTrue(hasOnBoardItem(v2, findOnBoardItem(v2, item2)));
		assertTrue(item2.getUfvLastKnownPosition().getPosSlot().contains("123456"));

		UnitFacilityVisit ufv3a = item.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv3a);
		assertTrue(ufv3a.getUfvLastKnownPosition().getPosSlot().contains("123456"));
		endHibernate();
	}

	public void testDeleteDischPlan() {
		// Plans a discharge and then deletes the plan. The unit must end with its three UFVs,
		// unlike testPlanDischargeAndPropagate, where the plan alone leaves one.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

		startHibernateAtYard1111();
		// Create Partial Service
		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);


		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		createUnitOnboardViaStowplan(ctrNbrToPropagate, vvGkeyFcy1, "4200");

		startHibernateAtYard1111();
		CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		// setCvATA is given the current time before the unit is made active; a BizViolation from
		// makeActive is only logged.
		cv.setCvATA(ArgoUtils.timeNow());

		Unit unit = reloadUnitById(ctrNbrToPropagate);
		assertNotNull(unit);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertNotNull(ufv);
		try {
			ufv.makeActive();
		} catch (BizViolation inBizViolation) {
			LOGGER.warn(inBizViolation);
        }
        Serializable ufvGkey = ufv.getUfvGkey();
		endHibernate();

		Serializable[] dischWiGkey = new Serializable[1];

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
			dischWiGkey[0] = planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1);
			assertNotNull(dischWiGkey[0]);
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard1, () -> {
			WorkInstruction wi = WorkInstruction.hydrate(dischWiGkey[0]);
			deletePlan(wi);
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtCpx11();
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertNotNull(ufv);

		UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufvFcy2);

		UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufvFcy3);
		assertUfvSize(ufv.getUfvUnit(), 3);
		endHibernate();
	}

	/**
	 * Builds a discharge instruction on the given visit directly, without a manager. It uses a
	 * vessel position at slot 132321 with door direction AFT, stage PLANNED and kind VeslDisch,
	 * takes the facility and WI_UYV from the load instruction, and is saved through
	 * _hibernateApi.save.
	 */
	private void planFollowupDischPlanForLoad(WorkInstruction inWi, Long inVvGkey) {
		CarrierVisit cv = CarrierVisit.hydrate(inVvGkey);
		LocPosition stowPos = LocPosition.createVesselPosition(cv, "132321", DoorDirectionEnum.AFT.getKey(), false);
		// The move number is one past the load's, for example 3.0 gives 4.0.
		Double moveNumber = inWi.getWiMoveNumber() + 1d;
		WorkInstruction wi = new WorkInstruction();
		wi.setFieldValue(MovesField.WI_POSITION, stowPos);
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_ID, cv.getCvId());
		wi.setFieldValue(MovesField.WI_FACILITY, inWi.getWiFacility());
		wi.setFieldValue(MovesField.WI_CARRIER_LOC_TYPE, cv.getCvCarrierMode());
		wi.setFieldValue(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.PLANNED);
		wi.setFieldValue(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslDisch);
		wi.setFieldValue(MovesField.WI_UYV, inWi.getWiUyv());
		wi.setFieldValue(MovesField.WI_MOVE_NUMBER, moveNumber);
		_hibernateApi.save(wi);
	}

	public void testActiveInboundUnitDepartedonVesselDeparted() {
		// Moves a single visit through INBOUND, ARRIVED and DEPARTED with a unit onboard and
		// expects the UFV to be S70_DEPARTED. Moving the visit on to COMPLETE must then leave the
		// UFV at S20_INBOUND with the unit ACTIVE.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("TAIU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("TAI", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("TAI", 5);
		String initalSlotPos = "040404";

		startHibernateAtCpx11();
		Long vvGkeyFcy1 = createBargeVisit(getFcy111(), bargeVisitId, bargeVesselId);
		endHibernate();

		Long ufvGkeyFcy1 = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1, "2200", initalSlotPos);
		// Each phase change opens and closes its own session inside safelyUpdateCVPhase.
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.INBOUND, vvGkeyFcy1);
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.ARRIVED, vvGkeyFcy1);
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.DEPARTED, vvGkeyFcy1);
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeyFcy1);
		assertEquals("UFV - Import should be departed" ,UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());

		endHibernate();
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.COMPLETE, vvGkeyFcy1);

		startHibernateAtYard1111();
		ufv = UnitFacilityVisit.hydrate(ufvGkeyFcy1);
		assertEquals("UFV - Import should be departed" , UfvTransitStateEnum.S20_INBOUND , ufv.getUfvTransitState());
		assertEquals("Unit should be Active",UnitVisitStateEnum.ACTIVE , ufv.getUfvUnit().getUnitVisitState());

		endHibernate();

		startHibernateAtYard1111();
		endHibernate();
	}

	/**
	 * Opens its own Yard1111 session, hydrates the visit and moves it to the requested phase with
	 * the current time through transitionCarrierAndUnitsOnboard. ARRIVED is followed by a direct
	 * switch to WORKING. A BizViolation fails the test, and the finally block closes the session
	 * either way.
	 */
	private void safelyUpdateCVPhase(CarrierVisitPhaseEnum inCarrierVisitPhaseEnum, Serializable inCVGkey) {
		try {
			startHibernateAtYard1111();

			CarrierVisit obCV = CarrierVisit.hydrate(inCVGkey);
			assertNotNull(obCV);
			getCarrierMngr().transitionCarrierAndUnitsOnboard(inCarrierVisitPhaseEnum, obCV, ArgoUtils.timeNow(), false);
			if(inCarrierVisitPhaseEnum.equals(CarrierVisitPhaseEnum.ARRIVED)){
				obCV.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);
			}
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}
	}

	public void testExportUnitRecallonVesselRecall() {
		// Advises, receives and loads an export unit onto a single visit and expects S60_LOADED.
		// DEPARTED moves it to S70_DEPARTED, and COMPLETE must return it to S60_LOADED with the
		// unit ACTIVE.
		String exptCtr = ArgoTestUtil.getUniqueId("TAIU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("TAI", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("TAI", 5);
		String initalSlotPos = "040404";
		Serializable ufvGkey = null;

		Serializable vvGkeyFcy1 = null;

		startHibernateAtCpx11();
		vvGkeyFcy1 = createBargeVisit(getFcy111(), bargeVisitId, bargeVesselId);
		endHibernate();

		startHibernateAtYard1111();
		// The visit is loaded through _hibernateApi.load instead of CarrierVisit.hydrate.
		CarrierVisit vesselVisit = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, vvGkeyFcy1);
		assertNotNull( vesselVisit );

		UnitFacilityVisit ufvExprt = adviseExportContainer(exptCtr,vesselVisit);
		receiveExportContainer(ufvExprt);

		assertNotNull( ufvExprt );
		ufvGkey = ufvExprt.getUfvGkey();

		safelyUpdateCVPhase(CarrierVisitPhaseEnum.INBOUND, vvGkeyFcy1);
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.ARRIVED, vvGkeyFcy1);
		// The cvd gkey is read before the session closes, for the loadUnitToVessel call after it.
		Serializable visitCvdGkey = vesselVisit.getCvCvd().getCvdGkey();
		endHibernate();

		BizResponse   response = loadUnitToVessel(visitCvdGkey, exptCtr, false);
		assertTrueResponseSuccess(response);

		startHibernateAtYard1111();
		ufvExprt = UnitFacilityVisit.hydrate(ufvGkey);
		assertEquals(UfvTransitStateEnum.S60_LOADED, ufvExprt.getUfvTransitState());

		endHibernate();
		startHibernateAtYard1111();
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.DEPARTED, vvGkeyFcy1);
		endHibernate();

		startHibernateAtYard1111();

		ufvExprt = UnitFacilityVisit.hydrate(ufvGkey);
		assertEquals("UFV - Export should be departed" ,UfvTransitStateEnum.S70_DEPARTED, ufvExprt.getUfvTransitState());
		endHibernate();

		startHibernateAtYard1111();
		safelyUpdateCVPhase(CarrierVisitPhaseEnum.COMPLETE, vvGkeyFcy1);
		endHibernate();

		startHibernateAtYard1111();
		ufvExprt = UnitFacilityVisit.hydrate(ufvGkey);
		assertEquals("UFV - export  should be Loaded" , UfvTransitStateEnum.S60_LOADED , ufvExprt.getUfvTransitState());
		assertEquals("Unit should be Active",UnitVisitStateEnum.ACTIVE , ufvExprt.getUfvUnit().getUnitVisitState());

		endHibernate();

		startHibernateAtYard1111();
		endHibernate();
	}

	/**
	 * Creates a containerized unit at Fcy111, passing a new truck visit and the given carrier
	 * visit. It then advises the unit to Fcy112 with a generic truck position and the generic
	 * vessel visit, and sets the POPEYE line operator and the EXPORT category. Any exception goes
	 * to failOnException with a message.
	 */
	private UnitFacilityVisit adviseExportContainer(final String inCtrID, final CarrierVisit inCarrierVisit) {
		UnitFacilityVisit ufvForYrd1111 = null;

		LineOperator inLop = LineOperator.findOrCreateLineOperator("POPEYE");

		CarrierVisit extTruckVisit = null;
		// The truck id is unique per call, so findOrCreateActiveTruckVisit is asked for a fresh id
		// each time.
		final String trkId= getUniqueId("TAITK", 3);
		try {
			Equipment ctr = findOrCreateTestCtr(inCtrID, "2200", "POPEYE");
			CarrierVisit genTruck = CarrierVisit.getGenericTruckVisit(getCpx11());
			CarrierVisit genVessel = CarrierVisit.getGenericVesselVisit(getCpx11());
			extTruckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);

			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			ufvForYrd1111 = umgr.createContainerizedUnit(null, getFcy111(), extTruckVisit, inCarrierVisit, ctr, "1",
					null, null);
			Unit preAdvisedUnit = ufvForYrd1111.getUfvUnit();
			preAdvisedUnit.adviseToFacility(getFcy112(), LocPosition.createLocPosition(genTruck, null, null),  genVessel);
			preAdvisedUnit.setUnitLineOperator(inLop);
			preAdvisedUnit.setUnitCategory(UnitCategoryEnum.EXPORT);

		} catch (Exception e) {
			failOnException("Unable to Create preadvise Unit in Facility 1", e);
		}

		return ufvForYrd1111;
	}


	/**
	 * Arrives the UFV's inbound carrier and receives the unit into Fcy111 at its last known
	 * position. It then moves the unit to a yard position in Yrd1111 with basic length 20, and
	 * flushes so the changes reach the database before the caller continues in the same session.
	 */
	private void receiveExportContainer(final UnitFacilityVisit inUnitFacilityVisit) {
		try {

			arriveCarrierToFacility(inUnitFacilityVisit.getInboundCarrierVisit(), null);
			inUnitFacilityVisit.getUfvUnit().receiveIntoFacility(getFcy111(), inUnitFacilityVisit.getUfvLastKnownPosition());
			LocPosition yardPos = LocPosition.createYardPosition(getYrd1111(), "B222G.2", null, EquipBasicLengthEnum.BASIC20, false);
			inUnitFacilityVisit.getUfvUnit().move(yardPos);
			flushHibernate();

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
	}

	public void testLoadContainerWithNoPlan(){
		// A vessel chain brings the unit in and a barge chain takes it out, both arrived. After
		// discharge from the vessel, the unit is assigned to the barge with no plan, so no
		// downstream UFVs exist. Loading it onto the barge alone must then create UFVs at Fcy112
		// and Fcy113 with the loaded slot.
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("HRIU");
		String vesId = ArgoTestUtil.getUniqueId("VT", 6);
		String bargeVisitId = ArgoTestUtil.getUniqueId("LT", 6);
		String bargeVesselId = ArgoTestUtil.getUniqueId("SV", 6);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",ctrNbrToPropagate,bargeVisitId));

		startHibernateAtYard1111();
		// Create Partial Service
		Long cvGkey3 = createBargeVisit(getFcy113(), vesId, vesId);
		Long cvGkey2 = createBargeVisit(cvGkey3, getFcy112(), getFcy113(), vesId, vesId);
		Long cvGkey1 = createBargeVisit(cvGkey2, getFcy111(), getFcy112(), vesId, vesId);

		CarrierVisit cv = CarrierVisit.hydrate(cvGkey1);
		cv.arriveToFacility(null);


		// Create Partial Service For Barge
		Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);
		Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);

		CarrierVisit barge = CarrierVisit.hydrate(vvGkeyFcy1);
		barge.arriveToFacility(null);

		Serializable visitCvdGkey = barge.getCvCvd().getCvdGkey();

		endHibernate();

		validateLink(vvGkeyFcy1, vvGkeyFcy2);
		validateLink(vvGkeyFcy2, vvGkeyFcy3);

		Serializable loadUfvGkey = createUnitOnboardViaStowplan(ctrNbrToPropagate, cvGkey1,"2200");

		// dischargeFromVessel takes the vessel chain's id and the container number.
		BizResponse disResp = dischargeFromVessel(vesId, ctrNbrToPropagate);
		assertTrueResponseSuccess(disResp);

		startHibernateAtYard1111();

		UnitFacilityVisit yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		yardUfv.updateObCv(barge);
		endHibernate();

		startHibernateAtYard1111();
		yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
		assertNotNull(yardUfv);
		UnitFacilityVisit ufv2 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		// Assigning the outbound barge without a plan creates no downstream UFVs.
		assertNull(ufv2);

		UnitFacilityVisit ufv3 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufv3);
		endHibernate();

		BizResponse response = loadUnitToVessel(visitCvdGkey, ctrNbrToPropagate, false);
		assertTrueResponseSuccess(response);

		startHibernateAtCpx11();
		yardUfv = UnitFacilityVisit.hydrate(loadUfvGkey);

		ufv2 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNotNull(ufv2);

		ufv3 = yardUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNotNull(ufv3);
		// After the load, all three UFVs share the loaded slot.
		assertTrue(yardUfv.getUfvLastKnownPosition().getPosSlot().contains("123456"));
		assertTrue(ufv2.getUfvLastKnownPosition().getPosSlot().contains("123456"));
		assertTrue(ufv3.getUfvLastKnownPosition().getPosSlot().contains("123456"));
		endHibernate();
	}

	/**
	 * Overrides setUp's PLANS with null in one session and reads the value back in a second
	 * session. The stored value is a one-element String array holding NONE, and shouldPropagate
	 * returns false for it.
	 */
	public void testShouldPropagate() {
		startHibernateAtCpx11();
		setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
		endHibernate();

		startHibernateAtCpx11();
		Object setting = getSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY);
		assertNotNull(setting);
		assertTrue(setting instanceof String[]);
		String[] settings = (String[]) setting;
		assertEquals(1, settings.length);
		assertEquals("NONE", settings[0]);
		assertFalse(CarrierVisibilitySetting.shouldPropagate());
		endHibernate();
	}

    /**
     * Vessel discharge and then check after propagation onto other vessels
     */
    public void testPropogationUsingVesselDischargeVesselDischargeWithPlans() {
        // Four visits are chained after PLANS is set. A unit onboard the Fcy111 visit is forced
        // active and discharged at Yard1111 with propagation, after which none of Fcy112, Fcy113
        // or Fcy114 may keep a live UFV. The two tests that follow repeat this with PLAN_SAVE and
        // MOVES, and tearDown resets the setting after each.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vesselGkeys = new Long[4];
        final Random rand = new Random();
        final String visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vesselGkeys[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                // The downstream visit ids append rand.nextInt(50), a value from 0 to 49, to
                // visit1; for example, a draw of 17 appends 17. The purges above cover only visit1
                // exactly.
                vesselGkeys[1] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
                vesselGkeys[2] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
                vesselGkeys[3] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv2 = CarrierVisit.hydrate(vesselGkeys[1]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv3 = CarrierVisit.hydrate(vesselGkeys[2]);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv4 = CarrierVisit.hydrate(vesselGkeys[3]);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // add builds the chain Fcy111 to Fcy114 after all four visits are INBOUND, in the
                // same transaction.
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        //OK now, discharge the units at Yard1111
        ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

        //create a unit at yard1
        final Long[] ufvGkey = new Long[1];
        final String ctr1 = ArgoTestUtil.getUniqueId("SAEU", 5);
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //put this on the discharge list..
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);

                //force onboard...
                ufv1.updateActualIbCv(cv1);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    TestCase.fail();
                }
                ufvGkey[0] = ufv1.getUfvGkey();
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                // The primary is set ARRIVED in its own transaction before the discharge.
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }
        });
        assertTrueResponseSuccess(mc);

        //discharge the unit from the inbound visit with work instruction propagation
        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(ufv);
            CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
            MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());

            try {
                // dischargeUnitFromInboundVisit takes the UFV, the primary's cvd and three nulls;
                // a BizViolation fails the test.
                getMngr().dischargeUnitFromInboundVisit(ufv, cv1.getCvCvd(), null, null, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });

        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                TestCase.assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                // After the discharge, none of the three downstream facilities has a live UFV.
                TestCase.assertNull(ufv2);

                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                TestCase.assertNull(ufv4);


                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                TestCase.assertNull(ufv3);
            }
        });

        assertTrueResponseSuccess(mc);
    }

    /**
     * Same steps as the PLANS variant, with PLAN_SAVE written to the setting, and the same
     * expected outcome.
     */
    public void testPropogationUsingVesselDischargeWithPlanSave() {
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vesselGkeys = new Long[4];
        final Random rand = new Random();
        final String visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vesselGkeys[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vesselGkeys[1] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
                vesselGkeys[2] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
                vesselGkeys[3] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv2 = CarrierVisit.hydrate(vesselGkeys[1]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv3 = CarrierVisit.hydrate(vesselGkeys[2]);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv4 = CarrierVisit.hydrate(vesselGkeys[3]);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        //OK now, discharge the units at Yard1111
        ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

        //create a unit at yard1 and then discharge it to trigger the wi loop
        final Long[] ufvGkey = new Long[1];
        final String ctr1 = ArgoTestUtil.getUniqueId("SAEU", 5);
        // The unit goes onboard the Fcy111 visit at slot XXX before it is forced active.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //put this on the discharge list..
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);

                //force onboard...
                ufv1.updateActualIbCv(cv1);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    TestCase.fail();
                }
                ufvGkey[0] = ufv1.getUfvGkey();
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }
        });
        assertTrueResponseSuccess(mc);

        //discharge the unit from the inbound visit with work instruction propagation
        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(ufv);
            CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
            MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());

            try {
                getMngr().dischargeUnitFromInboundVisit(ufv, cv1.getCvCvd(), null, null, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });

        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                TestCase.assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                TestCase.assertNull(ufv2);

                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                TestCase.assertNull(ufv4);

                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                TestCase.assertNull(ufv3);
            }
        });

        assertTrueResponseSuccess(mc);
    }

    /**
     * Same steps again with MOVES written to the setting, and the same expectation that no
     * downstream UFV survives the discharge.
     */
    public void testPropogationUsingVesselDischargeWithMoves() {


        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "MOVES");
            }
        });

        final Long[] vesselGkeys = new Long[4];
        final Random rand = new Random();
        final String visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                vesselGkeys[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vesselGkeys[1] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
                vesselGkeys[2] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
                vesselGkeys[3] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv2 = CarrierVisit.hydrate(vesselGkeys[1]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv3 = CarrierVisit.hydrate(vesselGkeys[2]);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv4 = CarrierVisit.hydrate(vesselGkeys[3]);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        //OK now, discharge the units at Yard1111
        ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

        //create a unit at yard1 and then discharge it to trigger the wi loop
        final Long[] ufvGkey = new Long[1];
        final String ctr1 = ArgoTestUtil.getUniqueId("SAEU", 5);
        // As in the two variants above, the unit starts onboard the primary at slot XXX.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //put this on the discharge list..
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);

                //force onboard...
                ufv1.updateActualIbCv(cv1);
                try {
                    ufv1.makeActive();
                } catch (BizViolation inBizViolation) {
                    TestCase.fail();
                }
                ufvGkey[0] = ufv1.getUfvGkey();
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }
        });
        assertTrueResponseSuccess(mc);

        //discharge the unit from the inbound visit with work instruction propagation
        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(ufv);
            CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
            MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch, ArgoUtils.timeNow());

            try {
                getMngr().dischargeUnitFromInboundVisit(ufv, cv1.getCvCvd(), null, null, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });

        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                TestCase.assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                TestCase.assertNull(ufv2);

                UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                TestCase.assertNull(ufv4);

                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                TestCase.assertNull(ufv3);
            }
        });

        assertTrueResponseSuccess(mc);
    }

    /**
     * Looks up the carrierVisibilityManager bean from Roastery on each call and casts it; a bean
     * of another type would throw ClassCastException here.
     */
    private CarrierVisibilityManager getCvM() {
        return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
    }
}
