package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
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
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import com.talbero.inventory.business.units.ShiftOrderEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Exercises reordering a chain of four barge visits, one per facility, after a load and two
 * discharges are planned on it. After each reorder it checks on-board counts, position-conflict
 * flags and the audit rows written by the shift.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {
    Random _rand;

    /**
     * Load@F1
     * Discharge@F2
     * Discharge@F3
     * Then re-ordering the shifts so that F1 is shifted to very first.
     */
    public void testLoadAtFirstDischargeatSecondandThirdAndLaterShiftFirstAfterSecondScenario1(){
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // This setting is written in its own complex-level transaction before any visit or
                // unit exists. The later lookups of live UFVs at the discharge facilities depend
                // on it being in place when the load is planned.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
            }
        });
        String ctr1 = ArgoTestUtil.getUniqueId("ZRXU");
        String visit1 = ArgoTestUtil.getUniqueId("FRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("SAV", 5);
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
                // Clears any visit already stored under this id, so the first-facility visit
                // created below is the only one carrying it.
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        // Single-element arrays let the callbacks and lambdas below hand the created gkeys back to
        // this method.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Each visit is created for an explicit facility, so all four can be made in one
                // yard context. Only the first-facility visit uses visit1 unchanged.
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
                //BEFORE SHIFT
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
        final Long[] loadUfv = new Long[1];
        // The load is planned in the first facility's context onto the first visit. The unit
        // arrives by truck and leaves on cv1.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS",
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                // Only this UFV gkey is kept. Every later step reaches the other facilities' UFVs
                // through its unit.
                loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation violation) {
            }
        });
        assertTrueResponseSuccess(mc1);
        mc1 = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            // The load is planned only at F1, so a live UFV at F3 exists only because of the plan
            // made in the previous transaction.
            UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);
            WorkInstruction wi = null;
            try {
                // The F3 discharge is planned before the F2 one, each in its own yard context and
                // onto that facility's visit.
                wi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc1);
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

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                // First reorder: cv2 is moved ahead of cv1, giving F2, F1, F3, F4.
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
                // With F2 now ahead of the load facility, the unit is expected on board only for
                // the F2 and F3 visits. It is never on board for the load visit or the untouched
                // fourth visit.
                assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // After the first reorder, the F2 UFV is flagged as a position conflict and the F3
                // UFV is not.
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
                // Second reorder: cv1 is moved back ahead of cv2, restoring F1, F2, F3, F4.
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
                // On-board counts are the same as after the first reorder. Only the conflict flags
                // differ.
                assertEquals(0,getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0,getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // The flags have swapped compared with the first reorder: F3 is now in conflict
                // and F2 is clear.
                assertPositionConflict(ufv,true);
                ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv,false);

                CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // Audit rows for the first reorder have cv2 as primary, cv1 as reference and
                // trigger SHIFT_BEFORE.
                DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, secondCv.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_REFERENCE_CV_ID, firstCv.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE));
                List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
                List<String> affectedCvIds = new ArrayList<String>();
                List<Long> affectedCvGkeys = new ArrayList<Long>();
                List<String> affectedCvFcyIds = new ArrayList<String>();
                affectedCvIds.add(secondCv.getCvId());
                affectedCvIds.add(thirdCv.getCvId());
                affectedCvGkeys.add(secondCv.getCvGkey());
                affectedCvGkeys.add(thirdCv.getCvGkey());
                affectedCvFcyIds.add(secondCv.getCvFacility().getId());
                affectedCvFcyIds.add(thirdCv.getCvFacility().getId());
                // Exactly two rows are expected per reorder, one for each visit holding a
                // discharge UFV (F2 and F3). The fourth visit never appears as affected.
                assertEquals(2, cvInvAudits.size());
                for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
                    assertSame(CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE, inventoryAudit.getCiaTrigger());
                    assertSame(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED, inventoryAudit.getCiaResult());
                    assertEquals(secondCv.getCvId(), inventoryAudit.getCiaPrimaryCvId());
                    assertEquals(secondCv.getCvFacility().getId(), inventoryAudit.getCiaPrimaryCvFcyId());
                    assertEquals(secondCv.getCvGkey(), inventoryAudit.getCiaPrimaryCvGkey());
                    // The query adds no ordering, so each affected value is checked by membership
                    // rather than by position.
                    assertTrue(affectedCvIds.contains(inventoryAudit.getCiaAffectedCvId()));
                    assertTrue(affectedCvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
                    assertTrue(affectedCvFcyIds.contains(inventoryAudit.getCiaAffectedCvFcyId()));
                    assertEquals(firstCv.getCvId(), inventoryAudit.getCiaReferenceCvId());
                    assertEquals(firstCv.getCvFacility().getId(), inventoryAudit.getCiaReferenceCvFcyId());
                    assertEquals(firstCv.getCvGkey(), inventoryAudit.getCiaReferenceCvGkey());
                }
                cvInvAudits.clear();
                dq = null;
                // Audit rows for the second reorder have the roles reversed: cv1 is primary and
                // cv2 is reference. The trigger is still SHIFT_BEFORE and the affected visits are
                // the same.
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

}
