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

import junit.framework.TestCase;

public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    Random _rand;

    /*
     * Create barge visits barge1->barge2->barge3->barge4. Load a unit at barge2 and plan its discharge at barge3,
     * then shift barge3 before barge2 and back after barge2.
     */
    public void testLoadAtTwoAndDischargeAtThirdShiftThirdBeforeSecondAndReverse() {
        // The visibility setting is written at complex level before any visit or unit exists.
        // Every later plan, shift and audit check runs under PLAN_SAVE, so it must be set first.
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
        // Any carrier visit already holding visit1 is purged so that the barge visits below can be
        // created with that id.
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
            }
        });
        // Each transaction's messages are checked before the next step, since every step builds on
        // state committed by the previous one.
        assertTrueResponseSuccess(mc);

        // These are single-element arrays so the anonymous callbacks and lambdas can write gkeys
        // back out. Captured locals must be effectively final, and each later transaction
        // rehydrates its visits from these gkeys.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // All four barge visits share one vessel id, each at a different facility. The ids
                // for fcy2 to fcy4 are visit1 plus a random suffix.
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);
        // Force generates visibility links
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // All four visits are put in INBOUND before the next-visit links are set.
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // This sets the starting order cv1->cv2->cv3->cv4. The shift assertions later
                // compare against this chain.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create a load at fcy2, so that a discharge at fcy3 can cause a conflict.
        final Long[] loadUfv = new Long[1];

        // In the fcy2 context a yard unit is created, arriving by generic truck and leaving on
        // cv2, and then planned to load onto cv2. The fcy2 visit gkey is kept so later steps can
        // reach the unit's visits at other facilities.
        MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                //create unit instead of truck transaction
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS"
                        , CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);

                assertNotNull(loadUnit);
                // The active visit at fcy2 is read right after creation. Its gkey is the only
                // handle later transactions have on this unit.
                loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());
            } catch (BizViolation ex) {
                //do nothing
            }
        });

        assertTrueResponseSuccess(mc1);
        // The unit must already have a live visit at fcy3, found through the unit after the load
        // plan at fcy2. The discharge onto cv3 is planned against that fcy3 visit, which sets up
        // the conflict that the shift is meant to expose.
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


        // Moving cv3 ahead of cv2 gives the chain cv1->cv3->cv2->cv4, as asserted in the next
        // transaction.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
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
                assertEquals(cv1.getCvNextCv(), cv3);
                assertEquals(cv3.getCvNextCv(), cv2);
                assertEquals(cv2.getCvNextCv(), cv4);
                // The audits must name cv3 as primary and cv2 as reference. The affected visit may
                // be cv3 or cv4, the old and new successors touched by the move.
                List<String> affectedCvIds = new ArrayList<>();
                List<Long> affectedCvGkeys = new ArrayList<>();
                List<String> affectedCvFcyIds = new ArrayList<>();
                affectedCvIds.add(cv4.getCvId());
                affectedCvIds.add(cv3.getCvId());
                affectedCvGkeys.add(cv4.getCvGkey());
                affectedCvGkeys.add(cv3.getCvGkey());
                affectedCvFcyIds.add(cv4.getCvFacility().getId());
                affectedCvFcyIds.add(cv3.getCvFacility().getId());
                DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, cv3.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE));
                List<CarrierInventoryAudit> cvInvAudits = (List<CarrierInventoryAudit>) _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
                List<CarrierInventoryAuditResultEnum> ciaResultList = new ArrayList<>();
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_CREATED);
                // Exactly two audit rows must exist for this shift. Each must carry one of the two
                // listed results, though the loop does not require the two rows to differ.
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
                // After the first shift the unit is on board on cv3 and cv4, one visit each, and
                // on neither cv1 nor cv2.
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
                // The lookup goes through the unit, so reassigning ufv from the fcy3 visit still
                // reaches the fcy2 visit.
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
                // Shifting cv3 back after cv2 must restore the original chain, which is checked in
                // the next transaction. The audit results allowed for this shift are position
                // updated or deleted, instead of created.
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
                // The query filters on trigger as well as on cv3's id. Without the trigger filter,
                // the SHIFT_BEFORE rows from the first shift would also be counted, since both
                // shifts share the same primary visit.
                DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, cv3.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_AFTER));
                List<CarrierInventoryAudit> cvInvAudits = (List<CarrierInventoryAudit>) _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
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
                // After the reversal only cv3 still holds the unit on board. The cv4 count drops
                // from 1 to 0, compared with the first check.
                assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // With cv3 back after cv2, the fcy3 visit no longer has a position conflict.
                assertPositionConflict(ufv, false);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);
            }
        });
        assertTrueResponseSuccess(mc);
    }

}
