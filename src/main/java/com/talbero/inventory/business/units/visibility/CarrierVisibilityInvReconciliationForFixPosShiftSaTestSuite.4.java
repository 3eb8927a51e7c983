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

/**
 * Checks carrier inventory reconciliation when one barge visit in a four-facility chain is shifted
 * ahead of its predecessor while multi-facility vessel visibility is set to PLAN_SAVE.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    Random _rand;

    /**
     * A load is planned on the visit at Fcy112 and a discharge on the visit at Fcy113, and then
     * the Fcy113 visit is shifted before the Fcy112 visit.
     */
    public void testVesselArrivingEarlierDischargeAtThreeLoadAtTwoshiftThreebeforeTwo()
    {
        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The setting is written in its own transaction so later transactions already run
                // with PLAN_SAVE visibility when they plan the load and discharge.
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
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Removes any visit left under visit1 by an earlier run, so the onboard and audit
                // counts below only reflect this run.
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);
        // One-element arrays let the callbacks and lambdas pass gkeys to later transactions,
        // because captured locals must be effectively final.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy5 = new Long[1];


        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // All four visits share vesselId, but only the Fcy111 visit uses visit1 as its id;
                // the others get a numeric suffix so each facility's visit id differs.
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

                // Starting chain is cv1 -> cv2 -> cv3 -> cv4; the shift below rearranges this
                // order.
                cv1.updateCvNextCv(cv2);
                cv2.updateCvNextCv(cv3);
                cv3.updateCvNextCv(cv4);
            }
        });
        assertTrueResponseSuccess (mc);

        final Long[] loadUfv = new Long[1];
        // The unit sits in a yard at Fcy112, arrives by the generic truck visit and leaves on cv2,
        // so planLoad gives a load on the second visit in the chain.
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

        // Runs at the Fcy113 yard; the live ufv there is expected to exist only because the load
        // at Fcy112 propagated to later facilities.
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
                // Moves cv3 ahead of cv2, so the discharge facility now comes before the load
                // facility in the chain.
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
                // Expected chain after the shift: cv1 -> cv3 -> cv2 -> cv4.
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
                // After reconciliation the unit is expected onboard cv3 and cv4 only.
                assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
                assertNotNull(ufv);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv);
                // A position conflict is expected at Fcy113, where the discharge was planned, and
                // not at Fcy112, where the load was planned.
                assertPositionConflict(ufv, true);
                ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv);
                assertPositionConflict(ufv, false);

                CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The affected visits are cv4 and cv3; membership is checked with contains, so the
                // order added does not matter.
                List<String> affectedCvIds = new ArrayList<>();
                List<Long> affectedCvGkeys = new ArrayList<>();
                List<String> affectedCvFcyIds = new ArrayList<>();
                affectedCvIds.add(fourthCv.getCvId());
                affectedCvIds.add(thirdCv.getCvId());
                affectedCvGkeys.add(fourthCv.getCvGkey());
                affectedCvGkeys.add(thirdCv.getCvGkey());
                affectedCvFcyIds.add(fourthCv.getCvFacility().getId());
                affectedCvFcyIds.add(thirdCv.getCvFacility().getId());
                DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, thirdCv.getCvId()))
                        .addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.SHIFT_BEFORE));
                List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);
                assertNotNull(cvInvAudits);
                List<CarrierInventoryAuditResultEnum> ciaResultList = new ArrayList<>();
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED);
                ciaResultList.add(CarrierInventoryAuditResultEnum.UFV_CREATED);
                // Exactly two SHIFT_BEFORE audits with cv3 as primary are expected. Each result
                // must be one of the two listed values, but the loop does not require one of each.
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
                    // The reference visit of every audit is cv2, the visit that cv3 was shifted
                    // before.
                    assertEquals(secondCv.getCvId(), inventoryAudit.getCiaReferenceCvId());
                    assertEquals(secondCv.getCvFacility().getId(), inventoryAudit.getCiaReferenceCvFcyId());
                    assertEquals(secondCv.getCvGkey(), inventoryAudit.getCiaReferenceCvGkey());
                }

            }
        });
        assertTrueResponseSuccess (mc);
    }
}
