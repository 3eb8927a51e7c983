package com.talbero.inventory.business.units;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import junit.framework.TestCase;

import org.apache.log4j.Logger;

public class CarrierVisibilityInventorySaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventorySaTestSuite.class);

    /**
     * The name does not start with "test", so a JUnit 3 style runner does not pick this method up;
     * it runs only when called directly.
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
        // Visits are created from the last facility backwards because each call takes the gkey of
        // the visit it links to. The result is the chain visit1 (fcy111) -> visit2 (fcy112) ->
        // visit3 (fcy113).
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

        // Baseline: before any plan, the unit has no live UFV at fcy112 or fcy113. The later
        // non-null checks therefore show that planning created them.
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv);

        CarrierVisit cv = CarrierVisit.hydrate(visit1);
        // The outbound carrier and the INBOUND phase are set before planLoad, which plans against
        // this visit.
        loadUfv.updateObCv(cv);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        //Plan Load and validate if the UFV's are propagated for the visit Fcy's
        startHibernateAtFcy111();
        wi = planLoad(getYrd1111(), loadUfvGkey, visit1);
        assertNotNull(wi);
        endHibernate();

        startHibernateAtCpx11();

        //validate planned position has barge visit Id
        loadUfv = UnitFacilityVisit.hydrate(loadUfvGkey);
        assertNotNull(loadUfv);
        String plannedPosition = (String) loadUfv.getFieldValue(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
        assertNotNull(plannedPosition);
        // The planned position must name the barge visit, not only the slot.
        assertTrue(plannedPosition.contains(bargeVisitId));

        //nullability check
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);

        endHibernate();


        //create one more island
        String newVisitId = ArgoTestUtil.getUniqueId("NEW", 5);
        startHibernateAtYard1111();
        // This second chain uses the same generated string as both visit id and vessel id.
        Long newVisit3 = createBargeVisit(getFcy113(), newVisitId, newVisitId);
        Long newVisit2 = createBargeVisit(newVisit3, getFcy112(), getFcy113(), newVisitId, newVisitId);
        Long newVisit1 = createBargeVisit(newVisit2, getFcy111(), getFcy112(), newVisitId, newVisitId);
        endHibernate();
        validateLink(newVisit1, newVisit2);
        validateLink(newVisit2, newVisit3);


        // The finally block closes the session even when hydrate or planning throws. Any exception
        // is reported as a test failure rather than propagating.
        try {
            //Plan followup discharge plan for the load WI against the new island
            startHibernateAtYard1111();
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
        // The CVD gkey is read while the session is still open, because loadUnitToVessel runs
        // after endHibernate.
        cv.arriveToFacility(null);
        Serializable visitCvdGkey = cv.getCvCvd().getCvdGkey();
        endHibernate();

        //Load pos
        BizResponse response = loadUnitToVessel(visitCvdGkey, ctrNbrToPropagate, false);
        assertTrueResponseSuccess(response);
    }

    /**
     * The three visits are created unlinked (null next visit), so planning alone must not create
     * UFVs at other facilities. Only after linking must replanning do so.
     */
    public void testNoMoreLoadbackPlanScenario() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        // The single-element array lets the lambda assign the work instruction, since captured
        // locals must be effectively final.
        WorkInstruction wi[] = new WorkInstruction[1];
        UnitFacilityVisit loadUfv, ufv;
        CarrierVisit cv;

        LOGGER.warn(
                String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        startHibernateAtYard1111();
        //island Creation
        Long bargeVisit3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);
        // A null next visit leaves each visit standing alone, with no chain.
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
            // This overload takes an extra numeric argument of 2d that the other planLoad calls
            // omit.
            wi[0] = planLoad(getYrd1111(), loadUfvGkey, bargeVisit1, 2d);
            assertNotNull(wi);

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
        // The visits are still unlinked, so no UFV may exist downstream yet.
        assertNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNull(ufv);

        endHibernate();

        //Link the visits into one island
        startHibernateAtCpx11();
        cv = CarrierVisit.hydrate(bargeVisit1);
        CarrierVisit nextCv = CarrierVisit.hydrate(bargeVisit2);
        // The chain is built at runtime here, in order visit1 -> visit2 -> visit3, instead of
        // being passed at creation.
        cv.updateCvNextCv(nextCv);
        CarrierVisit cvInFcy3 = CarrierVisit.hydrate(bargeVisit3);
        nextCv.updateCvNextCv(cvInFcy3);
        endHibernate();

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        mc = executeWiPropagationTran(ptYard1, () -> {
            // Replanning runs in the yard context this time, not the fcy111 context used above.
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
        // Linking the visits and replanning must now produce the downstream UFVs that were absent
        // before.
        assertNotNull(ufv);
        ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);

        endHibernate();

    }

    /**
     * Visits are linked only after both units are already planned. Adding to the chain must
     * propagate UFVs for the existing plans.
     */
    public void testAddCarrierVisit() {
        final String ctr = ArgoTestUtil.getUniqueId("PADU");
        final String ctr1 = ArgoTestUtil.getUniqueId("SRIU");
        final String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        startHibernateAtCpx11();
        // Any visit left over with this id is purged first, so the three creations below start
        // from nothing.
        purgeCarrierVisit(visit1);
        endHibernate();

        startHibernateAtYard1111();
        // All three visits share one visit id and vessel id but stay unlinked until add is called.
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
        // Both units go out on the fcy111 visit, so both must pick up the downstream UFVs later.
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
        //Inject vvFcy2 and vvFcy3.

        PersistenceTemplate ptCpx1 = new PersistenceTemplate(getTestUserContextAtCpx11());
        mc = ptCpx1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
                // The call is qualified with the outer instance so it reaches the suite's add and
                // not any same-named member of the callback. Both adds run in one transaction,
                // giving cv -> cv2 -> cv3.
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

        // ufv now belongs to fcy112. getUfvUnit returns the same unit, so this looks up that
        // unit's fcy113 visit.
        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufv);
        assertNotNull(ufv1);
        endHibernate();
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctr);
        // The unit holds 3 UFVs: fcy111 from planning, plus fcy112 and fcy113 from the two adds.
        assertUfvSize(unit, 3);
        endHibernate();
    }

    /**
     * No unit is planned against these visits. The test checks only that adding visits either
     * succeeds or fails with the background-job error key.
     */
    public void testAddMultipleCvConcurrentlyUsingJob() {
        final String ctr = ArgoTestUtil.getUniqueId("PADU");
        final String ctr1 = ArgoTestUtil.getUniqueId("SRIU");
        final String visit1 = ArgoTestUtil.getUniqueId("PAD", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx1 = new PersistenceTemplate(getTestUserContextAtCpx11());
        // Arrays let the anonymous callback hand the created gkeys back to this method.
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
        // A logged-in admin context replaces the plain test context for the add calls.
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
                    // Only this message key is tolerated. A BizViolation with any other key fails
                    // the assertion inside the transaction.
                    TestCase.assertEquals(InventoryPropertyKeys.ERROR_RUNNING_BACKGROUND_JOB, bz.getMessageKey());
                }
            }
        });
        assertTrueResponseSuccess(mc);
    }

    public void testInsertCarrierVisit() {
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
        // Appending cv2 and cv3 gives cv -> cv2 -> cv3.
        add(cv2, ShiftOrderEnum.AFTER, cv);
        add(cv3, ShiftOrderEnum.AFTER, cv2);

        CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4);
        // cv4 is added after cv although cv2 already follows it. This exercises insertion into an
        // existing chain rather than appending at its end.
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

        // The inserted visit must also carry UFVs for units planned before it joined the chain.
        ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
        assertNotNull(ufv);
        assertNotNull(ufv1);

        endHibernate();
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctr);
        // Expected count is 4: fcy111 from planning, plus fcy112, fcy113 and fcy114 from the three
        // adds.
        assertUfvSize(unit, 4);
        endHibernate();
    }
}
