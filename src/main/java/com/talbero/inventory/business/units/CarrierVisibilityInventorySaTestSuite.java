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

/**
 * Each test builds a chain of linked barge visits across facilities. It then checks how planning
 * or completing a work instruction at the first facility adds or removes the unit's facility
 * visits at the onward facilities, and which audit rows that leaves behind.
 */
public class CarrierVisibilityInventorySaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventorySaTestSuite.class);

	private Object _prevSetting;

	public CarrierVisibilityInventorySaTestSuite(String inS) {
		super(inS);
	}

	@BeforeTest
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		startHibernateAtCpx11();
		// Every test in this class runs with multi-facility vessel visibility set to "PLANS". The
		// UFV and audit counts asserted below depend on that setting.
		setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
		endHibernate();
	}

	@Override
	protected void tearDown() throws Exception {
		startHibernateAtCpx11();
		// Cleared so the setting does not carry into test classes that run later.
		setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
		endHibernate();
		super.tearDown();
	}
	
	public static Test suite() {
		return (new TestSuite(CarrierVisibilityInventorySaTestSuite.class));
	}

	/*
	 *      <--<--<--<--<--
	 * FCY1 FCY2 FCY3 FCY4
	 * SVT1 SVT1 SVT1 SVT1
	 */
	public void testPlanLoadAndPropagate() {
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LODU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("FVT", 5);
		String bargeVisitId1 = ArgoTestUtil.getUniqueId("SVTC", 4);
		String bargeVesselId = ArgoTestUtil.getUniqueId("TEST", 4);
		// Holds only the onward visits (FCY2 to FCY4). The FCY1 visit is the primary visit that
		// the audits are looked up by.
		List<Long> cvGkeys = new ArrayList<>(3);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",
				ctrNbrToPropagate, bargeVisitId));

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// Single-element arrays let the transaction callbacks hand values back out, since the
		// anonymous classes can capture only final locals.
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy1 = new Long[1];

		//Create link barge visits
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Visits are created from the last facility backward, because each later call
				// needs the gkey of the next visit to link to. This last visit gets its own visit
				// id; the other three share bargeVisitId.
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
		// Complex-scope template: the lookups of UFVs at the other facilities run here.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				unit[0] = CarrierVisibilityInventorySaTestSuite.this.reloadUnitById(ctrNbrToPropagate);
				unit[0].setUnitCategory(UnitCategoryEnum.EXPORT);
				// Before planning, the unit has exactly one UFV and none at the onward facilities.
				// This is what lets the later non-null checks show that planning created them.
				assertUfvSize(unit[0], 1);
				//check if an UFV is associated to loadUfv
				loadUfv[0] = UnitFacilityVisit.hydrate(loadUfvGkey);
				assertNotNull(loadUfv[0]);
				ufv[0] = loadUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv[0]);
				ufv[0] = loadUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv[0]);
				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				// The outbound carrier must point at the FCY1 visit before the load is planned
				// against that visit.
				loadUfv[0].updateObCv(cv[0]);
			}});
		assertTrueResponseSuccess(mc);

		//check if WI propagation is forced
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		// Runs in FCY1's user context, so the plan is made at the first facility of the rotation.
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
				String plannedPosition = (String) loadUfv[0].getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
				assertNotNull(plannedPosition);
				// The planned position carries the visit id shared by the FCY1 to FCY3 visits.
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
				cv[0] = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				unit[0] = CarrierVisibilityInventorySaTestSuite.this.reloadUnitById(ctrNbrToPropagate);
				// There is one UFV per facility in the FCY1 visit's rotation; with four linked
				// visits that is 4.
				assertUfvSize(unit[0], cv[0].getCvRotationList().size());
			}});
		assertTrueResponseSuccess(mc);

		final List<String> expectedAffectedFcyIds = new ArrayList<>();
		final List<String> actualAffectedFcyIds = new ArrayList<>();
		//checks CarrierInventoryAuditTrigger for created UFV's
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				expectedAffectedFcyIds.add(getFcy111().getId());
				expectedAffectedFcyIds.add(getFcy112().getId());
				expectedAffectedFcyIds.add(getFcy113().getId());
				final CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				// Audits are matched on the primary visit's id, which ties every propagated row
				// back to the FCY1 visit.
				DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, carrierVisit.getCvId()));

				final List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);

				assertNotNull(cvInvAudits);
				// Three rows are expected, one for each UFV created beyond the planning facility.
				assertEquals(3, cvInvAudits.size());
				for (final CarrierInventoryAudit inventoryAudit : cvInvAudits) {
					assertSame(CarrierInventoryAuditTriggerEnum.LOAD_PLAN_CREATE, inventoryAudit.getCiaTrigger());
					assertSame(CarrierInventoryAuditResultEnum.UFV_CREATED, inventoryAudit.getCiaResult());
					cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey());
					actualAffectedFcyIds.add(inventoryAudit.getCiaAffectedCvFcyId());
				}
			}});
        actualAffectedFcyIds.containsAll(expectedAffectedFcyIds);
		assertTrueResponseSuccess(mc);
	}

	/*
	 *      <--<--<--
	 * FCY1 FCY2 FCY3
	 * SVT1 SVT1 SVT1
	 */
	public void testPlanDischargeAndPropagate() {
		String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
		String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
		String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
		LOGGER.warn(String.format("Propagating container %s and against visit %s,",
				ctrNbrToPropagate, bargeVisitId));
		List<Long> cvGkeys = new ArrayList<>(2);
		startHibernateAtYard1111();
		// Same backward creation order as in the load test, over three facilities.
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
		startHibernateAtYard1111();
		final Unit unit = reloadUnitById(ctrNbrToPropagate);
		// The stowplan already propagates the onboard unit, giving one UFV at each of the three
		// facilities.
		assertUfvSize(unit, 3);
		final CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
		// Set before the discharge is planned, matching the INBOUND phase the load test puts on
		// its visits.
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
		assertNotNull(ufv);
		final Serializable ufvGkey = ufv.getUfvGkey();
		endHibernate();

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		//check if DischargePlan and its WI propagation forced
		MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
			// Planned from the yard's context against the FCY1 visit. The returned WI gkey must
			// exist for propagation to have happened.
			Long wiGkey = planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1);
			assertNotNull(wiGkey);
		});
		assertTrueResponseSuccess(mc);

		startHibernateAtCpx11();
		// no UFV left for both facilities
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertNotNull(ufv);
		UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
		assertNull(ufvFcy2);
		UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
		assertNull(ufvFcy3);
		// Discharge at the first facility removes the onward UFVs, leaving only the FCY1 one: 3
		// before, 1 after.
		assertUfvSize(ufv.getUfvUnit(), 1);
		endHibernate();

		//check for deleted Ufvs and their audit trigger
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1);
				// Filtered by trigger so that only rows written by the discharge plan are counted.
				DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, carrierVisit.getCvId()))
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE));


				final List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);

				assertNotNull(cvInvAudits);
				// Two rows, one per deleted onward UFV (FCY2 and FCY3).
				assertEquals(2, cvInvAudits.size());
				for (final CarrierInventoryAudit inventoryAudit : cvInvAudits) {
					assertSame(CarrierInventoryAuditTriggerEnum.DISCHARGE_PLAN_CREATE, inventoryAudit.getCiaTrigger());
					assertSame(CarrierInventoryAuditResultEnum.UFV_DELETED, inventoryAudit.getCiaResult());
					cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey());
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
		// Three UFVs from the stowplan, the same starting point as the previous test.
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
					cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey());
					// Rows recorded for deleted UFVs carry no UFV gkey.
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
		// Both transactions below use the yard context. The WI gkey captured in the first is read
		// back in the second.
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		//check if DischargePlan WI propagation forced
		MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
			wiGkey[0] = planDischarge(getTestUserContextAtYrd1111(), ufvGkey, vvGkeyFcy1);
		});
		assertTrueResponseSuccess(mc);

		//check if DischargePlan WI completion at the yard relates to other onward facilities
		mc = executeWiPropagationTran(ptYard1, () -> {
			WorkInstruction wi = WorkInstruction.hydrate(wiGkey[0]);
			assertNotNull(wi);
			// Completing the discharge WI must leave the onward UFVs absent, as the checks below
			// expect.
			wi.completeForMockTestUnit();
			_hibernateApi.update(wi);
			assertEquals(WiMoveStageEnum.COMPLETE, wi.getWiMoveStage());
		});
		assertTrueResponseSuccess(mc);

		// Checked at complex scope, so that UFVs at every facility can be looked up.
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
}
