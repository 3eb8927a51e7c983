/*
 * These are integration tests for a chain of four barge visits of one vessel, one visit at each of
 * facilities 111 to 114. They check how a unit's per-facility visits, on-board counts and
 * position-conflict flags are reconciled when the visit order is shifted. Each test purges old
 * visits, creates the four visits, sets them INBOUND and links them 1 → 2 → 3 → 4 through
 * next-visit references. It then puts a unit on board, plans discharges at later facilities, moves
 * visits BEFORE or AFTER one another, and asserts the new chain, the counts, the conflict flags
 * and, in some tests, CarrierInventoryAudit rows. Most steps run as separate PersistenceTemplate
 * calls under a complex, facility or yard user context. Gkeys pass between these calls in
 * one-element arrays and are re-read with hydrate.
 */
package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import java.util.Random;

import org.testng.annotations.BeforeTest;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.ShiftOrderEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.util.ArrayList;
import java.util.List;
import junit.framework.TestCase;
import java.io.Serializable;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;

/**
 * The fixture setup and teardown switch the multi-facility vessel
 * visibility setting on before tests run and clear it afterwards.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * Shared random source for visit ids. Each test appends nextInt(50), a value from 0 to 49, to
	 * its first visit id to name the visits at facilities 112, 113 and 114. For example, a base id
	 * "V" with draws 7, 31 and 0 gives "V7", "V31" and "V0". setUp creates it, so it is null until
	 * setUp has run.
	 */
	Random _rand;
	/**
	 * _ctr1, _visit1 and _vesselId are instance initializers, evaluated each time the class is
	 * instantiated. testUnitUfvRevertConflictPosition is the only test that reads them. Every
	 * other test builds its own local ids with the same getUniqueId helper.
	 */
	String _ctr1 = ArgoTestUtil.getUniqueId("JEYU");
	String _visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
	String _vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

	/**
	 * Hands the test name unchanged to the base class constructor. There is no other state to set,
	 * because the fields initialize themselves and setUp creates the random source.
	 */
	public CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	@BeforeTest
	protected void setUp() throws Exception {
		// _rand is assigned before super.setUp(), so it exists whatever the base setup does. The
		// visibility setting is then written in a separate call under the complex-11 user context,
		// after the base setup has finished.
		_rand = new Random();
		super.setUp();

		// Writes PLAN_SAVE, the mode that most tests below expect. Many tests write the same value
		// again at their start. testVesselTest and testVesselTest2 instead write PLANS and set the
		// setting back to null at their end.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});
	}

	@Override
	protected void tearDown() throws Exception {
		// The base teardown runs first. The setting is then cleared by writing null in a fresh
		// complex-level call, so the next test sees no visibility mode until its own setUp or body
		// writes one.
		super.tearDown();

		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
			}
		});
	}

    /**
     * Load@F1
     * Discharge@F2
     * Discharge@F3
     * Then re-ordering the shifts so that F1 is shifted to very first.
     */
    public void testLoadAtFirstDischargeatSecondandThirdAndLaterShiftFirstAfterSecondScenario1(){
        // Writes PLAN_SAVE again in this test's own complex-level call, the same value setUp
        // wrote. This keeps the test's mode explicit at the point where its data is created.
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });
        // The container, visit and vessel ids are new for each run, which keeps this test's
        // records apart from those of other tests. purgeCarrierVisit below gets visit1 only, not
        // the suffixed ids of the other three visits.
        String ctr1 = ArgoTestUtil.getUniqueId("ZRXU");
        String visit1 = ArgoTestUtil.getUniqueId("FRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("SAV", 5);
        // Each template binds its calls to one user context: complex 11, facility 111, 112, 113 or
        // 114, or one of yards 1111, 1121, 1131 and 1112. The steps below pick the template whose
        // scope matches the facility they act at, for example yard 1131 for work at facility 113.
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());
        // Purges visit1 before the new visits are created. The returned message collector must
        // report success before any further step runs, and the same check follows every later
        // call.
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        // One-element arrays are used because the anonymous callbacks and the lambdas may only
        // capture effectively final locals. A callback writes slot 0, and later callbacks read the
        // gkey back from it and hydrate the visit again.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];
        // All four visits share vesselId and are created in a single yard-1111 call. The visit at
        // facility 111 gets visit1 itself, while those at 112, 113 and 114 get visit1 plus a
        // random 0–49 suffix.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Visits are hydrated again by gkey inside each callback rather than passed along
                // as objects. Only the gkeys cross from one template call to the next.
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                //BEFORE SHIFT
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // Links the chain 1 → 2 → 3 → 4 after all four phases are INBOUND. Every later
                // chain check compares getCvNextCv with this ordering, and every shift starts from
                // it.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        final Long[] loadUfv = new Long[1];
        // Runs at facility 111. It creates the container's unit in the thread facility's active
        // yard, passing the generic truck visit and cv1 to createYardUnit, and then plans the
        // unit's load onto cv1. loadUfv[0] keeps the active UFV gkey, which every later step uses
        // to reach the unit. A BizViolation from either call ends the lambda without failing the
        // test.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation violation) {
            }
        });
        assertTrueResponseSuccess(mc1);
        // Runs under yard 1131. The unit's live UFV at facility 113 must already exist here, even
        // though only a load at 111 has been planned, because assertNotNull requires it. The
        // discharge at 113 is planned from cv3, and a BizViolation or a null work instruction
        // fails the test.
        mc1 = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc1);
        // The second discharge plan, at facility 112 from cv2 under yard 1121. The unit now has
        // discharges planned at both 112 and 113 while the chain is still 1 → 2 → 3 → 4.
        mc1 = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv2);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc1);

        // Moves cv2 before cv1. The next call pins the result as 2 → 1 → 3 → 4, so cv2 becomes the
        // head of the chain and cv1 sits between cv2 and cv3.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                shift(cv2, ShiftOrderEnum.BEFORE, cv1);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                //AFTER SHIFT
                assertEquals(cv2.getCvNextCv(), cv1);
                assertEquals(cv1.getCvNextCv(), cv3);
                assertEquals(cv3.getCvNextCv(), cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Expected on-board counts for cv1 to cv4 after the first shift are 0, 1, 1, 0.
                // The load visit cv1 holds none, and the two visits with planned discharges, cv2
                // and cv3, hold one each.
                assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // With the chain at 2 → 1 → 3 → 4, the UFV at 113 must show no position conflict
                // and the one at 112 must show one. The second shift below is expected to swap
                // these two flags.
                assertPositionConflict(ufv,false);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv,true);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                final CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Moves cv1 back before cv2. The next check expects the original chain 1 → 2 → 3 →
                // 4 to be restored.
                shift(cv1, ShiftOrderEnum.BEFORE, cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                //AFTER SHIFT
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv3);
                assertEquals(cv3.getCvNextCv(), cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The counts are still 0, 1, 1, 0 after the return to 1 → 2 → 3 → 4, but the
                // conflict flags are swapped from the previous check: 113 is now in conflict and
                // 112 is not.
                assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                assertPositionConflict(ufv,true);
                ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv,false);

                CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // Selects the audits written by the first shift: primary cv2, the visit that was
                // moved, reference cv1, the visit it was moved before, and trigger SHIFT_BEFORE.
                // Filtering on both ids keeps out the rows written by the second shift, which uses
                // the same trigger.
                DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, secondCv.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_REFERENCE_CV_ID, firstCv.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE));
                List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
                List<String> affectedCvIds = new ArrayList<String>();
                List<Long> affectedCvGkeys = new ArrayList<Long>();
                List<String> affectedCvFcyIds = new ArrayList<String>();
                // The loop only checks that each audit names cv2 or cv3 as its affected visit, by
                // id, gkey and facility id. Which audit names which visit is not fixed. The row
                // count is checked on its own just before the loop.
                affectedCvIds.add(secondCv.getCvId());
                affectedCvIds.add(thirdCv.getCvId());
                affectedCvGkeys.add(secondCv.getCvGkey());
                affectedCvGkeys.add(thirdCv.getCvGkey());
                affectedCvFcyIds.add(secondCv.getCvFacility().getId());
                affectedCvFcyIds.add(thirdCv.getCvFacility().getId());
                // Exactly two rows are expected for this shift, and both must be
                // UFV_POSITION_UPDATED. assertSame compares identity, so each audit must return
                // the very constant instances, not just equal values.
                assertEquals(2, cvInvAudits.size());
                for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
                    assertSame(CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE, inventoryAudit.getCiaTrigger());
                    assertSame(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED, inventoryAudit.getCiaResult());
                    assertEquals(secondCv.getCvId(), inventoryAudit.getCiaPrimaryCvId());
                    assertEquals(secondCv.getCvFacility().getId(), inventoryAudit.getCiaPrimaryCvFcyId());
                    assertEquals(secondCv.getCvGkey(), inventoryAudit.getCiaPrimaryCvGkey());
                    assertTrue(affectedCvIds.contains(inventoryAudit.getCiaAffectedCvId()));
                    assertTrue(affectedCvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
                    assertTrue(affectedCvFcyIds.contains(inventoryAudit.getCiaAffectedCvFcyId()));
                    assertEquals(firstCv.getCvId(), inventoryAudit.getCiaReferenceCvId());
                    assertEquals(firstCv.getCvFacility().getId(), inventoryAudit.getCiaReferenceCvFcyId());
                    assertEquals(firstCv.getCvGkey(), inventoryAudit.getCiaReferenceCvGkey());
                }
                cvInvAudits.clear();
                dq = null;
                // Selects the audits of the second shift, which moved cv1 before cv2. Primary and
                // reference are swapped compared with the first query, the trigger is again
                // SHIFT_BEFORE, and the same two affected visits, cv2 and cv3, are accepted.
                dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, firstCv.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_REFERENCE_CV_ID, secondCv.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE));
                cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
                affectedCvIds = new ArrayList<String>();
                affectedCvGkeys = new ArrayList<Long>();
                affectedCvFcyIds = new ArrayList<String>();
                affectedCvIds.add(secondCv.getCvId());
                affectedCvIds.add(thirdCv.getCvId());
                affectedCvGkeys.add(secondCv.getCvGkey());
                affectedCvGkeys.add(thirdCv.getCvGkey());
                affectedCvFcyIds.add(secondCv.getCvFacility().getId());
                affectedCvFcyIds.add(thirdCv.getCvFacility().getId());
                assertEquals(2, cvInvAudits.size());
                for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
                    assertSame(CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE, inventoryAudit.getCiaTrigger());
                    assertSame(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED, inventoryAudit.getCiaResult());
                    assertEquals(firstCv.getCvId(), inventoryAudit.getCiaPrimaryCvId());
                    assertEquals(firstCv.getCvFacility().getId(), inventoryAudit.getCiaPrimaryCvFcyId());
                    assertEquals(firstCv.getCvGkey(), inventoryAudit.getCiaPrimaryCvGkey());
                    assertTrue(affectedCvIds.contains(inventoryAudit.getCiaAffectedCvId()));
                    assertTrue(affectedCvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
                    assertTrue(affectedCvFcyIds.contains(inventoryAudit.getCiaAffectedCvFcyId()));
                    assertEquals(secondCv.getCvId(), inventoryAudit.getCiaReferenceCvId());
                    assertEquals(secondCv.getCvFacility().getId(), inventoryAudit.getCiaReferenceCvFcyId());
                    assertEquals(secondCv.getCvGkey(), inventoryAudit.getCiaReferenceCvGkey());
                }
            }
        });
        assertTrueResponseSuccess(mc);
    }
    
        /**
         * Repeats scenario 1's setup, load and two discharge plans, but undoes the first shift
         * with shift(cv2, AFTER, cv1) instead of shift(cv1, BEFORE, cv2). Both routes must end
         * with the same chain 1 → 2 → 3 → 4, the same counts 0, 1, 1, 0 and the same conflict on
         * 113. No audit rows are checked here.
         */
        public void testLoadAtFirstDischargeatSecondandThirdAndLaterShiftFirstAfterSecondscenario2() {
            new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
                }
            });
            String ctr1 = ArgoTestUtil.getUniqueId("FRXU");
            String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
            String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
            PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
            PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
            PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
            PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
            PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
            PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
            PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
            PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
            PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());
            MessageCollector mc;
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {

                    purgeCarrierVisit(visit1);
                }
            });
            assertTrueResponseSuccess(mc);
            final Long[] vvGkeyFcy1 = new Long[1];
            final Long[] vvGkeyFcy2 = new Long[1];
            final Long[] vvGkeyFcy3 = new Long[1];
            final Long[] vvGkeyFcy4 = new Long[1];
            final Long[] vvGkeyFcy5 = new Long[1];
            // Four visits under one vessel id, created in a single yard-1111 call. visit1 names
            // the facility-111 visit, and random 0–49 suffixes name the other three.
            mc = ptYard1.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                    vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                    vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                    vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);

                }
            });
            assertTrueResponseSuccess(mc);
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Sets phases in the order cv4, cv1, cv2, cv3 and then links 1 → 2 → 3 → 4
                    // inside the same call. The chain therefore exists before any unit is created.
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    
                    cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                    cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                    cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                    cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                    cv1.updateCvNextCv(cv2);
                    cv2.updateCvNextCv(cv3);
                    cv3.updateCvNextCv(cv4);
                   
                }
            });
            assertTrueResponseSuccess(mc);
          
            // The same one-element Long array as in the other tests, with the brackets written
            // after the name. Its only slot receives the active UFV gkey of the unit created in
            // the lambda below.
            final Long loadUfv[] = new Long[1];
            // Creates the unit and plans its load onto cv1 at facility 111. This mirrors scenario
            // 1, so the same counts and conflict flags are expected after the first shift.
            MessageCollector mc1 = executeWiPropagationTran(ptFcy1,() -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {
                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                    assertNotNull(loadUnit);
                    loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                    planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                } catch (BizViolation inBizViolation) {
                    
                }
            });
            assertTrueResponseSuccess(mc1);

          
            // The discharge at 113 is planned before the one at 112, in the same order as scenario
            // 1. Its result is checked before the facility-112 plan runs.
            mc  = executeWiPropagationTran(ptYard3,() -> {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);

                WorkInstruction wi = null;
                try {
				wi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
                } catch (BizViolation inBizViolation) {
                    fail("Error creating discharge plan");
                }

                assertNotNull(wi);
            });
        

            assertTrueResponseSuccess(mc);
            mc = executeWiPropagationTran(ptYard2, () -> {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);

                WorkInstruction wi = null;
                try {
				wi = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
                } catch (BizViolation inBizViolation) {
                    fail("Error creating discharge plan");
                }

                assertNotNull(wi);
            });
           
            //Shift2beforeShift1
            assertTrueResponseSuccess(mc);

            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    // Moves cv2 before cv1, so the chain becomes 2 → 1 → 3 → 4. It is the same
                    // first move as scenario 1.
                    shift(cv2, ShiftOrderEnum.BEFORE, cv1);
                }
            });
            assertTrueResponseSuccess(mc);
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    assertEquals(cv2.getCvNextCv(), cv1);

                    assertEquals(cv1.getCvNextCv(), cv3);

                    assertEquals(cv3.getCvNextCv(), cv4);

                }
            });
            assertTrueResponseSuccess(mc);

            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    // After the first shift the counts are 0, 1, 1, 0 for cv1 to cv4. The UFV at
                    // 113 is clean and the one at 112 is in conflict, matching scenario 1 at the
                    // same point.
                    assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());

                    assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());

                    assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());

                    assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

                    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                    assertNotNull(ufv);
                    ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                    assertNotNull(ufv);
                    assertPositionConflict(ufv, false);
                    ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                    assertNotNull(ufv);
                    assertPositionConflict(ufv, true);
                }
            });

            assertTrueResponseSuccess(mc);
            //Shift2After Shift1 
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    // Moving cv2 after cv1, starting from 2 → 1 → 3 → 4, gives back 1 → 2 → 3 → 4.
                    // This is the AFTER form of the same reversal that scenario 1 makes with
                    // BEFORE.
                    shift(cv2, ShiftOrderEnum.AFTER, cv1);
                }
            });
            assertTrueResponseSuccess(mc);
            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    assertEquals(cv1.getCvNextCv(), cv2);

                    assertEquals(cv2.getCvNextCv(), cv3);

                    assertEquals(cv3.getCvNextCv(), cv4);

                }
            });
            assertTrueResponseSuccess(mc);

            mc = ptCpx.invoke(new CarinaPersistenceCallback() {

                @Override
                protected void doInTransaction() {
                    CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                    CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                    CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                    CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                    CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                    // The end state must match scenario 1: counts 0, 1, 1, 0, the UFV at 113 in
                    // conflict and the one at 112 clean.
                    assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());

                    assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());

                    assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());

                    assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

                    UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                    assertNotNull(ufv1);
                    UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                    assertNotNull(ufv);
                    assertPositionConflict(ufv, true);
                    ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                    assertNotNull(ufv);
                    assertPositionConflict(ufv, false);
                }
            });

            assertTrueResponseSuccess(mc);
        }

    /**
     * Loads the unit onto cv2 at facility 112 and plans its discharge at 113, then moves cv3
     * before cv2. Because the unit starts at cv2 rather than cv1, the expected counts and the
     * audit results differ from the tests above.
     */
    public void testVesselArrivingEarlierDischargeAtThreeLoadAtTwoshiftThreebeforeTwo()
    {
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });
        // The ids are declared final here, unlike the non-final locals of the previous two tests.
        // Both forms can be captured by the anonymous callbacks and lambdas below.
        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];


        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);               }
        });
        assertTrueResponseSuccess (mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess (mc);

        final Long[] loadUfv = new Long[1];
        // The unit is created and its load planned at facility 112 onto cv2, not at 111 onto cv1.
        // Every later lookup starts from the UFV recorded in loadUfv[0].
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
            Container container1 = findOrCreateContainer (ctr1);
            Unit loadUnit = null;
            try {
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation violation) {
            }
        });
        assertTrueResponseSuccess (mc1);

        // Under yard 1131, the unit's live UFV at 113 must exist before its discharge from cv3 is
        // planned. This is the only discharge plan in this test.
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);

            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation BizViolation) {
                TestCase.fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });

        assertTrueResponseSuccess (mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Moves cv3 before cv2 on 1 → 2 → 3 → 4, giving 1 → 3 → 2 → 4. The load visit cv2
                // now comes after the discharge visit cv3.
                shift(cv3, ShiftOrderEnum.BEFORE, cv2);
            }
        });
        assertTrueResponseSuccess (mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The chain must read 1 → 3 → 2 → 4: cv3 follows cv1 straight away, and cv2 now
                // passes on to cv4.
                assertEquals(cv1.getCvNextCv(),cv3);
                assertEquals(cv3.getCvNextCv(),cv2);
                assertEquals(cv2.getCvNextCv(),cv4);
            }
        });
        assertTrueResponseSuccess (mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                final CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                final CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                final CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                final CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The expected counts are 0, 0, 1, 1. Neither cv1 nor the load visit cv2 holds the
                // unit, cv3 holds one, and cv4 now holds one, where the earlier tests expected
                // none.
                assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // After the shift the UFV at 113 is expected to be in conflict and the one at 112,
                // the load facility, to be clean.
                assertPositionConflict(ufv, true);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);

                CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // An audit may name cv3 or cv4 as its affected visit. This matches the two visits
                // whose on-board counts were checked as 1 just above.
                List<String> affectedCvIds = new ArrayList<>();
                List<Long> affectedCvGkeys = new ArrayList<>();
                List<String> affectedCvFcyIds = new ArrayList<>();
                affectedCvIds.add(fourthCv.getCvId());
                affectedCvIds.add(thirdCv.getCvId());
                affectedCvGkeys.add(fourthCv.getCvGkey());
                affectedCvGkeys.add(thirdCv.getCvGkey());
                affectedCvFcyIds.add(fourthCv.getCvFacility().getId());
                affectedCvFcyIds.add(thirdCv.getCvFacility().getId());
                // Filters only on primary cv3 and trigger SHIFT_BEFORE, with no reference id. The
                // reference visit, cv2, is therefore checked inside the loop rather than in the
                // query.
                DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, thirdCv.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE));
                List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
                // Each audit's result may be UFV_POSITION_UPDATED or UFV_CREATED. With exactly two
                // rows required, any mix of these two values passes, including two of the same.
                List<CarrierInventoryAuditResultEnum> ciaResultList = new ArrayList<>();
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_CREATED);
                assertEquals(2, cvInvAudits.size());

                for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
                    assertSame(CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE, inventoryAudit.getCiaTrigger());
                    assertTrue(ciaResultList.contains(inventoryAudit.getCiaResult()));
                    assertEquals(thirdCv.getCvId(), inventoryAudit.getCiaPrimaryCvId());
                    assertEquals(thirdCv.getCvFacility().getId(), inventoryAudit.getCiaPrimaryCvFcyId());
                    assertEquals(thirdCv.getCvGkey(), inventoryAudit.getCiaPrimaryCvGkey());
                    assertTrue(affectedCvIds.contains(inventoryAudit.getCiaAffectedCvId()));
                    assertTrue(affectedCvFcyIds.contains(inventoryAudit.getCiaAffectedCvFcyId()));
                    assertTrue(affectedCvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
                    assertEquals(secondCv.getCvId(), inventoryAudit.getCiaReferenceCvId());
                    assertEquals(secondCv.getCvFacility().getId(), inventoryAudit.getCiaReferenceCvFcyId());
                    assertEquals(secondCv.getCvGkey(), inventoryAudit.getCiaReferenceCvGkey());
                }

            }
        });
        assertTrueResponseSuccess (mc);
    }

    /*
     * Create barge visits barge1->barge2->barge3->barge4. Load a unit at barge2 and plan its discharge at barge3,
     * then shift barge3 before barge2 and back after barge2.
     */
    public void testLoadAtTwoAndDischargeAtThirdShiftThirdBeforeSecondAndReverse() {
        // Writes PLAN_SAVE for this test in its own complex-level call before any ids or templates
        // are created.
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });
        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());
        // Purges visit1 first. The suffixed ids of the other visits are not passed to
        // purgeCarrierVisit.
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];

        // Creates the four barge visits in one yard-1111 call and stores their gkeys. The link
        // step that follows reads them back.
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        // Force generates visibility links
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            // Sets all four visits INBOUND and links 1 → 2 → 3 → 4. The shifts below start from
            // and return to this chain.
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create a load at fcy2, so that a discharge at fcy3 can cause a conflict.
        final Long[] loadUfv = new Long[1];

        // Runs at facility 112. A unit is created for ctr1 and its load onto cv2 is planned.
        // loadUfv[0] is set only once createYardUnit has returned a non-null unit.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                //create unit instead of truck transaction
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS"
                        , CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);

                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation ex) {
                //do nothing
            }
        });

        assertTrueResponseSuccess(mc1);
        // Plans the discharge at 113 from cv3 under yard 1131. The unit's UFV at 113 must already
        // exist because of the load planned at 112.
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());

            assertNotNull(ufv3);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);

        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // The forward move: cv3 before cv2, giving 1 → 3 → 2 → 4. The same call shape is
                // used by testVesselArrivingEarlierDischargeAtThreeLoadAtTwoshiftThreebeforeTwo.
                shift(cv3, ShiftOrderEnum.BEFORE, cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The chain check and the audit query share one callback, so both read the state
                // left by the same committed shift.
                assertEquals(cv1.getCvNextCv(), cv3);
                assertEquals(cv3.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv4);
                List<String> affectedCvIds = new ArrayList<>();
                List<Long> affectedCvGkeys = new ArrayList<>();
                List<String> affectedCvFcyIds = new ArrayList<>();
                affectedCvIds.add(cv4.getCvId());
                affectedCvIds.add(cv3.getCvId());
                affectedCvGkeys.add(cv4.getCvGkey());
                affectedCvGkeys.add(cv3.getCvGkey());
                affectedCvFcyIds.add(cv4.getCvFacility().getId());
                affectedCvFcyIds.add(cv3.getCvFacility().getId());
                // Audits are selected by primary cv3 and trigger SHIFT_BEFORE. Two rows are
                // expected, each naming cv3 or cv4 as the affected visit and cv2 as the reference.
                DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, cv3.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE));
                List<CarrierInventoryAudit> cvInvAudits = (List<CarrierInventoryAudit>) _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
                List<CarrierInventoryAuditResultEnum> ciaResultList = new ArrayList<>();
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_CREATED);
                assertEquals(2, cvInvAudits.size());
                for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
                    assertSame(CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE, inventoryAudit.getCiaTrigger());
                    assertTrue(ciaResultList.contains(inventoryAudit.getCiaResult()));
                    assertEquals(cv3.getCvId(), inventoryAudit.getCiaPrimaryCvId());
                    assertEquals(cv3.getCvFacility().getId(), inventoryAudit.getCiaPrimaryCvFcyId());
                    assertEquals(cv3.getCvGkey(), inventoryAudit.getCiaPrimaryCvGkey());
                    assertTrue(affectedCvIds.contains(inventoryAudit.getCiaAffectedCvId()));
                    assertTrue(affectedCvFcyIds.contains(inventoryAudit.getCiaAffectedCvFcyId()));
                    assertTrue(affectedCvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
                    assertEquals(cv2.getCvId(), inventoryAudit.getCiaReferenceCvId());
                    assertEquals(cv2.getCvFacility().getId(), inventoryAudit.getCiaReferenceCvFcyId());
                    assertEquals(cv2.getCvGkey(), inventoryAudit.getCiaReferenceCvGkey());
                }
            }
        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean(
                        "carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The expected counts are 0, 0, 1, 1, with the UFV at 113 in conflict and the one
                // at 112 clean. These must hold before the reverse shift runs.
                assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // The ufv at fcy3 is expected to have a position conflict
                assertPositionConflict(ufv, true);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Reverses the move with cv3 AFTER cv2. The audits of this reverse move are then
                // queried in the same callback, right after the shift call.
                shift(cv3, ShiftOrderEnum.AFTER, cv2);
                List<String> affectedCvIds = new ArrayList<>();
                List<Long> affectedCvGkeys = new ArrayList<>();
                List<String> affectedCvFcyIds = new ArrayList<>();
                affectedCvIds.add(cv4.getCvId());
                affectedCvIds.add(cv3.getCvId());
                affectedCvGkeys.add(cv4.getCvGkey());
                affectedCvGkeys.add(cv3.getCvGkey());
                affectedCvFcyIds.add(cv4.getCvFacility().getId());
                affectedCvFcyIds.add(cv3.getCvFacility().getId());
                // This query uses the SHIFT_AFTER trigger, so it does not pick up the two
                // SHIFT_BEFORE rows written by the forward move, which share primary cv3.
                DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, cv3.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_AFTER));
                List<CarrierInventoryAudit> cvInvAudits = (List<CarrierInventoryAudit>) _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
                // The accepted results swap UFV_CREATED for UFV_DELETED. The count check further
                // down expects cv4 to hold zero on-board UFVs again.
                List<CarrierInventoryAuditResultEnum> ciaResultList = new ArrayList<>();
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_DELETED);
                assertEquals(2, cvInvAudits.size());
                for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
                    assertSame(CarrierInventoryAuditTriggerEnum.SHIFT_AFTER, inventoryAudit.getCiaTrigger());
                    assertTrue(ciaResultList.contains(inventoryAudit.getCiaResult()));
                    assertEquals(cv3.getCvId(), inventoryAudit.getCiaPrimaryCvId());
                    assertEquals(cv3.getCvFacility().getId(), inventoryAudit.getCiaPrimaryCvFcyId());
                    assertEquals(cv3.getCvGkey(), inventoryAudit.getCiaPrimaryCvGkey());
                    assertTrue(affectedCvIds.contains(inventoryAudit.getCiaAffectedCvId()));
                    assertTrue(affectedCvFcyIds.contains(inventoryAudit.getCiaAffectedCvFcyId()));
                    assertTrue(affectedCvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
                    assertEquals(cv2.getCvId(), inventoryAudit.getCiaReferenceCvId());
                    assertEquals(cv2.getCvFacility().getId(), inventoryAudit.getCiaReferenceCvFcyId());
                    assertEquals(cv2.getCvGkey(), inventoryAudit.getCiaReferenceCvGkey());
                }
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // After the reverse shift the chain must be back to 1 → 2 → 3 → 4.
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv3);
                assertEquals(cv3.getCvNextCv(), cv4);
            }
        });
        assertTrueResponseSuccess(mc);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean(
                        "carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The final counts are 0, 0, 1, 0 and neither the UFV at 113 nor the one at 112 is
                // in conflict. This differs from the state after the forward shift, where cv4 held
                // one and 113 was in conflict.
                assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Loads a unit at the first visit and plans its discharge at the third, shifts the third visit
     * before the first and then back after the second, checking the visit chain, on-board counts
     * and position conflicts after each shift.
     */
    public void testLoadAtFirstDischargeAtThirdShiftThirdBeforeOneAndrevervse(){

        // Writes PLAN_SAVE first, before the ids, templates and visits of this test are created.
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
             @Override
             protected void doInTransaction() {
                 setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
             }
         });

        // basic setup

        final String ctr1 = ArgoTestUtil.getUniqueId("PRXU");
        // The visit id and vessel id come from the same prefixes used in other tests. getUniqueId
        // gives each one a distinct value.
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);


        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());


        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());


        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Purges visit1 before the visits are created. The result must report success
                // before the test continues.
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);


        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];


        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The first visit uses visit1 unchanged and the others add a random 0–49 suffix,
                // all under one vessel id and one yard-1111 call.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                    vvGkeyFcy2[0] =  createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
                    vvGkeyFcy3[0] =  createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
                    vvGkeyFcy4[0] =  createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // do visit phase update


        mc= ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Phases are set to INBOUND before the links. The chain 1 → 2 → 3 → 4 built here
                // is what the later move of cv3 to the head changes.
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        //load the unit in cv1

        final Long[] loadUfv = new Long[1];

        // Creates the unit and plans its load onto cv1 at facility 111. There is only one
        // discharge plan in this test, at 113.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
                CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);

                Container container1 = findOrCreateContainer(ctr1);
                Unit loadUnit = null;
                try {
                    loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(),
                            "121B.BS",
                            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                            carrierVisit);


                    assertNotNull(loadUnit);
                    loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();

                    planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
                } catch (BizViolation bizViolation) {
                }
        });

        assertTrueResponseSuccess(mc1);

        // The unit's UFV at 113 must exist here, two facilities past the load facility, before the
        // discharge from cv3 is planned under yard 1131.
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(),ufv3.getUfvGkey(),vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
               fail("Error creating discharge plan");
            }

            assertNotNull(wi);
        });

        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit visit_fr = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // visit_fr holds cv1. Moving cv3 before it makes cv3 the head of the chain: 3 → 1
                // → 2 → 4.
                shift(cv3, ShiftOrderEnum.BEFORE, visit_fr);
            }

        });
        assertTrueResponseSuccess(mc);


         mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The chain must read 3 → 1 → 2 → 4. Only cv2's next visit changes to cv4, while
                // cv1 still points to cv2.
                assertEquals(cv3.getCvNextCv(),cv1);
                assertEquals(cv1.getCvNextCv(),cv2);
                assertEquals(cv2.getCvNextCv(),cv4);

            }

        });
        assertTrueResponseSuccess(mc);

       mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The expected counts are 0, 1, 1, 1. Every visit except the load visit cv1 holds
                // the unit after cv3 moved to the head.
                assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv4).size());

                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);

                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // The UFV at 113 is in conflict, and the UFV at 111, looked up through the same
                // unit, is clean.
                assertPositionConflict(ufv, true);

                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
            }

        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                // Moves cv3 after cv2, not back before cv1. Starting from 3 → 1 → 2 → 4, this
                // gives 1 → 2 → 3 → 4 again.
                shift(cv3, ShiftOrderEnum.AFTER, cv2);
            }

        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                assertEquals(cv1.getCvNextCv(),cv2);
                assertEquals(cv2.getCvNextCv(),cv3);
                assertEquals(cv3.getCvNextCv(),cv4);

            }

        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The expected counts are 0, 1, 1, 0, so cv4 no longer holds the unit. The UFVs at
                // 112 and 113 are both clean at the end.
                assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv4).size());

                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);

                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
            }

        });
        assertTrueResponseSuccess(mc);

}

	/**
	 * load at 1st, discharge at 2nd and 3rd and later, shift 1st after 2nd
	 */
	public void testLoadAtFirstDischargeatSecondandThirdAndLaterShiftFirstAfterSecond() {

		// txTemplate serves only to write the setting. ptCpx below is a second template for the
		// same complex context and carries all the complex-level steps.
		PersistenceTemplate txTemplate = new PersistenceTemplate(getTestUserContextAtCpx11());
		txTemplate.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});

		final String ctr1 = ArgoTestUtil.getUniqueId("PRXU");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// transaction templates
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
		//Yard templates
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		// Purges visit1 under the complex context. The suffixed visit ids are not passed to
		// purgeCarrierVisit.
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});

		assertTrueResponseSuccess(mc);

		// create barge
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];

		// Creates the four visits in one yard-1111 call. The gkeys stored here are read back by
		// every later callback.
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
			}
		});
		assertTrueResponseSuccess(mc);

		// Sets all phases to INBOUND and links 1 → 2 → 3 → 4 in one complex-level call.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);


				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		// Load on first cv
		final Long[] loadUfv = new Long[1];
		// Creates the unit at facility 111 and plans its load onto cv1. A BizViolation is
		// swallowed, and loadUfv[0] then keeps whatever value it had reached.
		MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());


            } catch (BizViolation ignored) {
            }
        });
		assertTrueResponseSuccess(mc1);

		// Plans the discharge at 113 first, then at 112. The unit's UFVs at both facilities must
		// exist after the load plan alone.
		mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });

		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv2);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				// Moves cv1 after cv2, so the chain becomes 2 → 1 → 3 → 4. It is the same order
				// scenario 1 reaches with cv2 before cv1.
				shift(cv1, ShiftOrderEnum.AFTER, cv2);
			}
		});
		assertTrueResponseSuccess(mc);


		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// The check matches scenario 1's first chain check, confirming that AFTER on the
				// first visit and BEFORE on the second give the same order.
				assertEquals(cv2.getCvNextCv(), cv1);
				assertEquals(cv1.getCvNextCv(), cv3);
				assertEquals(cv3.getCvNextCv(), cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// The expected counts are 0, 1, 1, 0, the UFV at 113 is clean and the one at 112
				// is in conflict. This is the same state scenario 1 expects after its first shift.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, false);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);
			}
		});
		assertTrueResponseSuccess(mc);

		//Rewind the Shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				// Moves cv2 after cv1. Starting from 2 → 1 → 3 → 4, this gives 1 → 2 → 3 → 4.
				shift(cv2, ShiftOrderEnum.AFTER, cv1);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				assertEquals(cv1.getCvNextCv(), cv2);
				assertEquals(cv2.getCvNextCv(), cv3);
				assertEquals(cv3.getCvNextCv(), cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// Once the chain is restored, the counts stay 0, 1, 1, 0 and the conflict moves
				// from 112 to 113.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertPositionConflict(ufv, false);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);
			}
		});
		assertTrueResponseSuccess(mc);

	}

	/**
	 * The unit goes on board cv1 through createUnitOnboard and is activated, instead of being
	 * created as a yard unit with a load plan. Discharges are planned at 113 and then at 111, and
	 * cv3 is moved before cv2. No UFV exists at 112 before the shift, and cv1 keeps its on-board
	 * unit afterwards.
	 */
	public void testVesselArrivingEarlierDischargeAtThreeToOne() {
		// Set the parameter
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Update preference for visibility
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});

		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		//Get contexts
		ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		// Purge visit at fcy1
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		// Create visits at facilities 1 to 4
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];
		// Creates the four barge visits in one yard-1111 call, with visit1 for facility 111 and
		// suffixed ids for the rest.
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
			}
		});
		assertTrueResponseSuccess(mc);

		// Set inbound phases and chain the four visits in order 1, 2, 3, 4
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		// Create and onboard ufv to fcy1, have it onboard
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0],"4200", "XXX");
		// Activates the onboard UFV in its own yard-1111 call. Unlike the load plans above, a
		// BizViolation here fails the test immediately.
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation b) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// Plan a discharge at site 3 and ensure a WI is created
		mc = executeWiPropagationTran(ptYard3, () -> {
			// The discharge at 113 is planned from the onboard UFV's unit. Its UFV at 113 must
			// already exist, though the unit was placed on cv1 only.
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
			} catch (BizViolation b) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Plan a discharge at site 1 and ensure a WI is created
		mc = executeWiPropagationTran(ptYard1, () -> {
			// Plans a discharge at facility 111 from cv1, the visit the unit was placed on. It
			// runs after the 113 plan, under yard 1111.
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
			} catch (BizViolation b) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Validate positions: site 1 without conflict, site 2 absent, site 3 in conflict
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// ufv1 is the onboard UFV itself, read by gkey, and its conflict flag is checked
				// directly without a facility lookup.
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				// Site1 correct
				assertPositionConflict(ufv1, false);

				// Site 2 is null
				UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				// No live UFV exists at 112, the facility between the two discharge facilities in
				// the chain 1 → 2 → 3 → 4.
				assertNull(ufv);

				// Site 3 should exist, but incorrect
				ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift visit 3 before visit 2
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				// Moves cv3 before cv2, giving 1 → 3 → 2 → 4, so the facility-113 visit now comes
				// straight after cv1.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		// Check the new ordering: 1, 3, 2, 4
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				TestCase.assertEquals(cv1.getCvNextCv(), cv3);
				TestCase.assertEquals(cv3.getCvNextCv(), cv2);
				TestCase.assertEquals(cv2.getCvNextCv(), cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		// Check the onboard units per visit and the position conflicts at fcy3 and fcy1
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// The expected counts are 1, 0, 1, 0: cv1 still holds the unit, cv2 holds none,
				// cv3 holds one and cv4 none. The UFV at 113 stays in conflict while the one at
				// 111 stays clean.
				TestCase.assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				TestCase.assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
				TestCase.assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				TestCase.assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);

				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				assertPositionConflict(ufv, false);
			}
		});
		assertTrueResponseSuccess(mc);

	}

	/**
	 * Links four inbound barge visits cv1 -> cv2 -> cv3 -> cv4, puts one unit on board cv1 and
	 * plans its discharge at facility 113 and then at facility 112. After shifting cv2 after cv3
	 * the position conflict moves from the unit's visit at 113 to its visit at 112.
	 */
	public void testVesselArrivingLaterDischargeAtTwoToThree() {
		// Writes PLAN_SAVE under the complex context before any data for this test exists.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});

		final String ctr1   = ArgoTestUtil.getUniqueId("ARXU");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		// Setup PTs for all the facilities to check our work...
		PersistenceTemplate ptCpx   = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptFcy1  = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2  = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3  = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptFcy4  = new PersistenceTemplate(getTestUserContextAtFcy114());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		// Remove any existing carrier visits with the sought id.
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Purges visit1, the id of the facility-111 visit created below. The call must
				// report success.
				purgeCarrierVisit(visit1);
			}});
		assertTrueResponseSuccess(mc);

		// Create 4 barge visits for cv1, cv2, cv3 and cv4.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];

		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// All four visits share vesselId. Facilities 112 to 114 get visit1 plus a random
				// 0–49 suffix.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
			}});
		assertTrueResponseSuccess(mc);

		// 4-way link for visits.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// Set all visits to INBOUND.
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				// 4-way link the visits.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}});
		assertTrueResponseSuccess(mc);

		// Create 1 unit that is on board at cv1
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

		// Activate the UFV
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// Activates the onboard UFV under yard 1111. TestCase.fail is the same static
					// fail the other tests call without the class name.
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					TestCase.fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// Plan the discharge of the unit at facility 113 (cv3), then at facility 112 (cv2).
		mc = executeWiPropagationTran(ptYard3, () -> {
			// Plans the 113 discharge before the 112 one, both from the onboard UFV's unit, and
			// each must produce a work instruction.
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// The second plan, at facility 112 from cv2 under yard 1121. Both downstream facilities
		// now have a planned discharge.
		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Check that UFV@112 is *not* in conflict... 
		// And that UFV@113 in fact is...
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Before any shift, 112 is clean and 113 is in conflict. The shift below is
				// expected to reverse these two flags.
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertPositionConflict(ufv, false);

				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift cv2 to AFTER cv3
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				// Moves cv2 after cv3, giving 1 → 3 → 2 → 4. This is the same order
				// testVesselArrivingLaterDischargeAtTwoToThreeScenario2 reaches by moving cv3
				// before cv2.
				shift(cv2, ShiftOrderEnum.AFTER, cv3);
			}});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				assertEquals(cv1.getCvNextCv(), cv3); // 1->3
				assertEquals(cv3.getCvNextCv(), cv2); // 3->2
				assertEquals(cv2.getCvNextCv(), cv4); // 2->4
			}
		});
		assertTrueResponseSuccess(mc);

		// Checks:
		// a) 1 UFV on board each of cv1, cv2 and cv3, none on board cv4.
		// b) UFV@113 is no longer in conflict, UFV@112 now is.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Hydrate all the visits...
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// a)
				assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

				// b)
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				UnitFacilityVisit ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1, false);
				ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1, true);
			}});
		assertTrueResponseSuccess(mc);
	}

    /**
     * Puts a unit on board cv1, plans discharges at 113 and then at 111, and moves cv3 after cv4.
     * The unit goes from createUnitOnboard straight to discharge planning with no activation call
     * in between. After the shift the unit has no UFV at 114, and its UFV at 113 stays in
     * conflict.
     */
    public void testVesselArrivingLaterDischargeAtOneAndThreeThreeToFour() {
        // A complex-level template used only to write the setting. ptCpx below is created
        // separately for the later complex-level steps.
        final PersistenceTemplate ptGlobal = new PersistenceTemplate(getTestUserContextAtCpx11());
        ptGlobal.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");

            }
        });

        final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");

        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

        final PersistenceTemplate ptFcy111 = new PersistenceTemplate(getTestUserContextAtFcy111());
        final PersistenceTemplate ptFcy112 = new PersistenceTemplate(getTestUserContextAtFcy112());
        final PersistenceTemplate ptFcy113 = new PersistenceTemplate(getTestUserContextAtFcy113());
        final PersistenceTemplate ptFcy114 = new PersistenceTemplate(getTestUserContextAtFcy114());

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        final PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        final PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());


        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Purges visit1 under the complex context before the visits are created.
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        // These gkey arrays are not declared final. They are still effectively final, which is all
        // the anonymous callbacks and lambdas require, and only their single slot is written.
        Long[] vvGkeyFcy1 = new Long[1];
        Long[] vvGkeyFcy2 = new Long[1];
        Long[] vvGkeyFcy3 = new Long[1];
        Long[] vvGkeyFcy4 = new Long[1];
        Long[] vvGkeyFcy5 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Creates the four visits in one yard-1111 call. visit1 names the facility-111
                // visit and random 0–49 suffixes name the others.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                // Phases are set to INBOUND and the chain 1 → 2 → 3 → 4 is linked in one
                // complex-level call.
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // The onboard UFV gkey is assigned once and never reassigned, so the lambdas below can
        // capture it without the final modifier.
        Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

        // The unit's UFV at 113 must exist before its discharge from cv3 is planned under yard
        // 1131.
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);
            //Plan discharge at F3
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation bv) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);

        });
        assertTrueResponseSuccess(mc);

        // The 111 discharge follows the 113 one, as in
        // testVesselArrivingEarlierDischargeAtThreeToOne, but this test later moves cv3 after cv4
        // rather than before cv2.
        mc = executeWiPropagationTran(ptYard1, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);
            //Plan discharge at F1
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(ufv);
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
            } catch (BizViolation bv) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);

        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Before the shift, 111 must be clean and 113 in conflict.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                assertPositionConflict(ufv, true);
            }
        });
        assertTrueResponseSuccess(mc);


        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Moves cv3 after cv4, giving 1 → 2 → 4 → 3, so the facility-113 visit becomes the
                // last one in the chain.
                shift(cv3, ShiftOrderEnum.AFTER, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The chain is read in its new order: cv1 to cv2, cv2 to cv4, and cv4 to cv3.
                assertEquals(cv1.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv4);
                assertEquals(cv4.getCvNextCv(), cv3);

            }
        });

        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The expected counts are 1, 0, 1, 0: cv1 and cv3 each hold one and cv4 holds
                // none, though it now comes before cv3.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                // The unit must have no live UFV at 114, and its UFV at 113 must stay in conflict
                // after the shift.
                UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv1);
                assertPositionConflict(ufv1, true);
            }});
        assertTrueResponseSuccess(mc);





    }

	/**
	 * Puts a unit on board cv1, activates it, plans discharges at 113 and then 112, and moves cv3
	 * before cv2. It must reach the same chain 1 → 3 → 2 → 4, the same counts 1, 1, 1, 0 and the
	 * same swap of conflict flags as testVesselArrivingLaterDischargeAtTwoToThree does by moving
	 * cv2 after cv3.
	 */
	public void testVesselArrivingLaterDischargeAtTwoToThreeScenario2() {

		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});
		String ctr1=ArgoTestUtil.getUniqueId("ARXU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId=ArgoTestUtil.getUniqueId("NAV", 5);
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptLcfs11 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptLcfs12 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptLcfs13 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptLcfs14 = new PersistenceTemplate(getTestUserContextAtFcy114());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		// mc starts as null and is assigned by every later call before it is checked.
		MessageCollector mc=null;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];
		// Creates the four visits under one vessel id. Only the facility-111 visit uses visit1
		// without a suffix.
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {

				//Create Barge Visit
				vvGkeyFcy1[0]=createBargeVisit(getFcy111(),visit1,vesselId);
				vvGkeyFcy2[0]=createBargeVisit(getFcy112(),visit1+_rand.nextInt(50),vesselId);
				vvGkeyFcy3[0]=createBargeVisit(getFcy113(),visit1+_rand.nextInt(50),vesselId);
				vvGkeyFcy4[0]=createBargeVisit(getFcy114(),visit1+_rand.nextInt(50),vesselId);

			}
		});
		assertTrueResponseSuccess(mc);

		//Set the visits inbound and chain them fcy111 -> fcy112 -> fcy113 -> fcy114
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The casts to CarrierVisit match the declared variable types. Phases and links
				// are set as in the other tests.
				CarrierVisit cv1 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy4[0]);

				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);

			}
		});
		assertTrueResponseSuccess(mc);

		//Create unit onboard the fcy111 visit
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
		//Activate Unit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				// Activates the onboard UFV. The declaration sits outside the try, and a
				// BizViolation fails the test.
				UnitFacilityVisit ufv;
				try {
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// The 113 discharge is planned first, from cv3 under yard 1131. The 112 one follows from
		// cv2 under yard 1121.
		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);

			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);

			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);

		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);

			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);

			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);

		});
		assertTrueResponseSuccess(mc);


		//Check Conflict
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Before the shift, 112 is clean and 113 is in conflict, the same starting flags
				// as testVesselArrivingLaterDischargeAtTwoToThree.
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				//1st position
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertPositionConflict(ufv,false);
				//2nd position
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv,true);
			}
		});
		assertTrueResponseSuccess(mc);


		//Shift the fcy113 visit before the fcy112 visit
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv3 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv2 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy2[0]);

				// Moves cv3 before cv2, giving 1 → 3 → 2 → 4.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);

			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// The chain check is the same as in the other shifts that give 1 → 3 → 2 → 4.
				assertEquals(cv1.getCvNextCv(), cv3);
				assertEquals(cv3.getCvNextCv(), cv2);
				assertEquals(cv2.getCvNextCv(), cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// The expected counts are 1, 1, 1, 0. 113 becomes clean and 112 becomes the
				// conflicting UFV.
				assertEquals(1,getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(0,getFndr().findAllOnBoardUfv(cv4).size());
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				//1st position
				UnitFacilityVisit ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1,false);
				//2nd position
				ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1,true);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Creates four barge visits from the instance-level ids, without purging first and without
	 * setting phases or links. It puts a unit on board the first visit, activates it, and calls
	 * revertConflictPosition(null) on that UFV. The only assertion is that this last call's
	 * messages report success.
	 */
	public void testUnitUfvRevertConflictPosition() {
		// The templates are created before the setting is written here, the reverse of the order
		// used in the other tests.
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptLcfs11 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// Writes PLAN_SAVE through a separate template for the same complex context.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});
		MessageCollector mc=null;
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];

		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {

				// Uses the instance fields _visit1 and _vesselId, set when this test's instance
				// was created, instead of local getUniqueId calls.
				vvGkeyFcy1[0]=createBargeVisit(getFcy111(),_visit1,_vesselId);
				vvGkeyFcy2[0]=createBargeVisit(getFcy112(),_visit1+_rand.nextInt(50),_vesselId);
				vvGkeyFcy3[0]=createBargeVisit(getFcy113(),_visit1+_rand.nextInt(50),_vesselId);
				vvGkeyFcy4[0]=createBargeVisit(getFcy114(),_visit1+_rand.nextInt(50),_vesselId);

			}
		});
		assertTrueResponseSuccess(mc);

		// The onboard unit is built for _ctr1 on the facility-111 visit and then activated in the
		// next call.
		Serializable ufvGkey1= createUnitOnboard(sessionForYard1111(), _ctr1, vvGkeyFcy1[0],"4200","XXX");
		//Activate Unit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv;
				try {
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				// No conflict is set up beforehand, and null is the argument. The call's success
				// under the complex context is all the test checks.
				ufv.revertConflictPosition(null);
			}
		});
		assertTrueResponseSuccess(mc);

	}

	//region Multi eqo and more than one facility in between

	public void testVesselArrivingEarlierDischargeTest() {

		// Writes PLAN_SAVE for this test in its own complex-level call.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY,"PLAN_SAVE");

			}
		});

		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");

		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);

		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		PersistenceTemplate psFcy1_1 = new PersistenceTemplate(getTestUserContextAtFcy111());

		PersistenceTemplate psFcy1_2 = new PersistenceTemplate(getTestUserContextAtFcy112());

		PersistenceTemplate psFcy1_3 = new PersistenceTemplate(getTestUserContextAtFcy113());

		PersistenceTemplate psFcy1_4 = new PersistenceTemplate(getTestUserContextAtFcy114());

		PersistenceTemplate ptYard1_1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

		PersistenceTemplate ptYard1_2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

		PersistenceTemplate ptYard1_3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		PersistenceTemplate ptYard1_4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		// Purges visit1 under the complex context. The suffixed ids are left alone.
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});

		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];

		final Long[] vvGkeyFcy5 = new Long[1];

		//Creates the vessel visits one per facility
		mc = ptYard1_1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Creates the four visits in one yard-1111 call, one visit per facility 111 to
				// 114.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(),visit1,vesselId);

				vvGkeyFcy2[0] = createBargeVisit(getFcy112(),visit1+_rand.nextInt(50),vesselId);

				vvGkeyFcy3[0] = createBargeVisit(getFcy113(),visit1+_rand.nextInt(50),vesselId);

				vvGkeyFcy4[0] = createBargeVisit(getFcy114(),visit1+_rand.nextInt(50),vesselId);

			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Sets INBOUND phases and the chain 1 → 2 → 3 → 4 before any unit exists.
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		//Create UNIT OnBoard ctr1 - eqo
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1,vvGkeyFcy1[0], "4200", "XXX");
		// Activates the onboard UFV under yard 1111. A BizViolation fails the test.
		mc = ptYard1_1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				UnitFacilityVisit ufv = null;
				try {
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();

				}
			}
		});
		assertTrueResponseSuccess(mc);

		//Create a plan for the unit in ctr1
		mc = executeWiPropagationTran(ptYard1_4, () -> {

			// Runs under the ptYard1_4 template, which is bound to yard 1112, and plans the
			// discharge at facility 114 from cv4 with getYrd1112(). The unit's UFV at 114 must
			// exist first, three facilities past cv1.
			final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			final UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1112(), ufv.getUfvGkey(), vvGkeyFcy4[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		//Create discharge plan
		mc = executeWiPropagationTran(ptYard1_1, () -> {

			// The 111 discharge from cv1 follows the 114 one, so facilities 112 and 113, between
			// them in the chain, have no plan.
			final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			final UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);

				// Before the shift, 111 is clean and 114 is in conflict.
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				assertPositionConflict(ufv,false);


				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv);
				assertPositionConflict(ufv,true);
			}
		});

		assertTrueResponseSuccess(mc);

		//SHIFT- Order

		//Shift order cv4 - cv3
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// Moves cv4 before cv3, giving 1 → 2 → 4 → 3, so the discharge visit cv4 moves one
				// place closer to the head.
				shift(cv4, ShiftOrderEnum.BEFORE,cv3);

			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// The asserts check cv1 to cv2, cv4 to cv3 and cv2 to cv4, which together give the
				// order 1 → 2 → 4 → 3.
				assertEquals(cv1.getCvNextCv(),cv2);
				assertEquals(cv4.getCvNextCv(),cv3);
				assertEquals(cv2.getCvNextCv(),cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);


				// The expected counts are 1, 0, 0, 1: cv1 and cv4 hold the unit, and the two
				// visits without plans hold none.
				assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());

				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);

				UnitFacilityVisit ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1,false);



				ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv1);
				// The UFV at 114 stays in conflict after the shift, and the one at 111 stays
				// clean.
				assertPositionConflict(ufv1,true);
			}
		});

		assertTrueResponseSuccess(mc);
	}


	//endregion Multi eqo and more than one facility in between

	//region Multi eqo and more than one facility in between

	public void testVesselTest() {

		// Writes PLANS, not PLAN_SAVE, which is why the expected results below differ from the
		// PLAN_SAVE tests. The setting is set back to null at the end of this test.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY,"PLANS");

			}
		});

		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");

		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);

		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		PersistenceTemplate psFcy1_1 = new PersistenceTemplate(getTestUserContextAtFcy111());

		PersistenceTemplate psFcy1_2 = new PersistenceTemplate(getTestUserContextAtFcy112());

		PersistenceTemplate psFcy1_3 = new PersistenceTemplate(getTestUserContextAtFcy113());

		PersistenceTemplate psFcy1_4 = new PersistenceTemplate(getTestUserContextAtFcy114());

		PersistenceTemplate ptYard1_1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

		PersistenceTemplate ptYard1_2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

		PersistenceTemplate ptYard1_3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		PersistenceTemplate ptYard1_4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Purges visit1 under the complex context before the visits are created.
				purgeCarrierVisit(visit1);
			}
		});

		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];

		final Long[] vvGkeyFcy5 = new Long[1];

		//Creates the vessel visits one per facility
		mc = ptYard1_1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Creates the four visits in one yard-1111 call under a shared vessel id.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(),visit1,vesselId);

				vvGkeyFcy2[0] = createBargeVisit(getFcy112(),visit1+_rand.nextInt(50),vesselId);

				vvGkeyFcy3[0] = createBargeVisit(getFcy113(),visit1+_rand.nextInt(50),vesselId);

				vvGkeyFcy4[0] = createBargeVisit(getFcy114(),visit1+_rand.nextInt(50),vesselId);

			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Sets INBOUND phases and links 1 → 2 → 3 → 4.
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		//Create UNIT OnBoard ctr1 - eqo
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1,vvGkeyFcy1[0], "4200", "XXX");
		// Activates the onboard UFV under yard 1111. A BizViolation fails the test.
		mc = ptYard1_1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				UnitFacilityVisit ufv = null;
				try {
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();

				}
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard1_2, () -> {

			// Under the PLANS setting, the unit's UFV at 112 must exist here so that the discharge
			// from cv2 can be planned under yard 1121.
			final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			final UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		//Create discharge plan
		mc = executeWiPropagationTran(ptYard1_1, () -> {

			// Plans the discharge at 111 from cv1 after the one at 112.
			final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			final UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);

				//NOT Transferred
				UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv);

				//NOT Transferred
				ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv);

				//NOT Transferred
				ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv);
			}
		});

		assertTrueResponseSuccess(mc);

		// Writes null to the setting in a separate complex-level call, the last step of the test.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				//Clear the visibility setting again
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY,null);
			}
		});
	}

    /**
     * Test Multi facility scenario with the vessel visibility mode set to PLANS.
     * <p/>
     * Four barge visits are created, one on each of Fcy1 to Fcy4, set INBOUND and
     * chained as next visits of each other.
     * <p/>
     * Steps:
     * 1. Purge any previous visit with the same id.
     * 2. Create the 4 barge visits.
     * 3. Setup vessel stow plan on Fcy1 visit with 1 container.
     * 4. Plan discharge on Fcy2 for the container.
     * Results -
     * Total on-board container on v1 = 1
     * Total on-board container on v2 = 1
     * Total on-board container on v3 = 0
     * Total on-board container on v4 = 0
     * 5. Plan discharge on Fcy1 for the container.
     * Results -
     * Total on-board container on v1 = 1
     * Total on-board container on v2 = 0
     * Total on-board container on v3 = 0
     * Total on-board container on v4 = 0
     */
    public void testVesselTest2() {

        // Visibility Mode Setting
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            // Writes PLANS, the same mode as testVesselTest. The stow plan and discharges below
            // run under it, and the setting is set back to null at the end.
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });

        String ctr1 = ArgoTestUtil.getUniqueId("KRXU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 1. Purging any previous visits with same id.
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Purges visit1 under the complex context.
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 2. Creating 4 barge visits
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkey5 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Creates the four visits in one yard-1111 call. Their gkeys are read in the link
                // step that follows.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Sets INBOUND phases and links 1 → 2 → 3 → 4.
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);

            }
        });

        assertTrueResponseSuccess(mc);
        /**
         * 3. Setup Vessel stowplan on Fcy1.
         */
        BizResponse bizResponse;
        // One-element arrays carry the UFV gkey and the stow field changes out of the callbacks,
        // for the same capture reason as the gkey arrays.
        final Serializable[] ufvGkey1 = new Serializable[1];
        final FieldChanges[] stowChanges = new FieldChanges[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // currentPort is the point id of facility 111's routing point. It is passed, along
                // with the other fixed values and the 2200 equipment type, to build the stow-plan
                // field changes for cv1.
                final String currentPort = getFcy111().getFcyRoutingPoint().getPointId();

                CarrierVisit carierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                final EquipType eqtyp2200 = EquipType.findEquipType("2200");
                stowChanges[0] = getVesselStowplanFieldChanges(carierVisit, ctr1, "POPEYE", "123456", "HJH", currentPort, eqtyp2200);
            }
        });

        assertTrueResponseSuccess(mc);

        // stowPlanContainer is called outside any template call, using the field changes built in
        // the previous step. Its response must report success before the UFV gkey is read from it.
        bizResponse = stowPlanContainer(stowChanges[0]);
        assertTrueResponseSuccess(bizResponse);

        // Takes the first UFV gkey from the stow plan's response. This is the unit all later steps
        // follow.
        ufvGkey1[0] = extractFirstUfvGkeyFromResponse(bizResponse);

        /**
         * 4. Perform Inventory propagation for the inbounded containers.
         * 5. Setup Discharge plan on Fcy2 which handles containers destined for Fcy2.
         */

        final UnitFacilityVisit[] firstFacilityUfv = new UnitFacilityVisit[1];
        final UnitFacilityVisit[] secondFacilityUfv = new UnitFacilityVisit[1];

       mc = executeWiPropagationTran(ptYard2, () -> {

            // Reaches the unit's UFV at 111 and, through the same unit, its UFV at 112. Both are
            // kept in arrays, and the 112 one is the target of the discharge from cv2.
            final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1[0]);
            assertNotNull(loadUfv);

            firstFacilityUfv[0] = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(firstFacilityUfv[0]);
            secondFacilityUfv[0] = firstFacilityUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(secondFacilityUfv[0]);
            WorkInstruction wi = null;

            try {

                wi = planDischarge(getYrd1121(), secondFacilityUfv[0].getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });

        // asserting that mc is success.
        assertTrueResponseSuccess(mc);

        /**
         * 6. Verify that barges 1 and 2 each have one on-board container and
         * the rest of the barges have none
         */

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);


                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");


                final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1[0]);
                assertNotNull(loadUfv);

                // Re-reads the facility-111 UFV through the unit of the one stored by the previous
                // lambda and puts the result back into the same array slot.
                firstFacilityUfv[0] = firstFacilityUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(firstFacilityUfv[0]);

                // After the discharge at 112, the expected counts are 1, 1, 0, 0.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

            }
        });

        assertTrueResponseSuccess(mc);

        /**
         * 7. Plan Discharge on Barge 1
         */

        mc = executeWiPropagationTran(ptYard1, () -> {
            WorkInstruction wi = null;
            try {


                // Plans the discharge at 111 from cv1 using the gkey of the UFV kept in
                // firstFacilityUfv[0], without reading it again inside this lambda.
                wi = planDischarge(getYrd1111(), firstFacilityUfv[0].getUfvGkey(), vvGkeyFcy1[0]);

            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });

        // asserting that mc is success.
        assertTrueResponseSuccess(mc);

        /**
         * 8. Verify that the container is now on-board only on Barge 1
         */

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);


                CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");


                final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1[0]);
                assertNotNull(loadUfv);

                firstFacilityUfv[0] = firstFacilityUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(firstFacilityUfv[0]);

                // After the 111 discharge, the expected counts are 1, 0, 0, 0, so cv2 no longer
                // holds the unit.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

            }
        });

        assertTrueResponseSuccess(mc);

        // Turning off visibility mode


        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            // Writes null to the setting, the last step of the test.
            protected void doInTransaction() {
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });

    }

    /**
     * Reads the UFV_GKEY column from the first row of the response's query result, asserts that it
     * is not null, and returns it. testVesselTest2 calls it to find the unit created by the stow
     * plan. The number of rows in the result is not checked.
     */
    public Serializable extractFirstUfvGkeyFromResponse(final BizResponse inBizResponse) {
			Serializable ufvGkey = null;
			QueryResult queryResult = inBizResponse.getQueryResult();
			ufvGkey = (Serializable) queryResult.getValue(queryResult.getFirstResult(), InventoryField.UFV_GKEY);
			assertNotNull(ufvGkey);
			return ufvGkey;
	}
}
