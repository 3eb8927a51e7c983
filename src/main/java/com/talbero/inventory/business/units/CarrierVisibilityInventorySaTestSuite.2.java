package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Tests how a work instruction on one facility's barge visit is propagated to the unit facility
 * visits of the linked facilities 112 and 113.
 */
public class CarrierVisibilityInventorySaTestSuite extends AbstractCarrierVisibilityBaseTestCase {
    private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventorySaTestSuite.class);


    /**
     * Simple test to Shift unit onboard when system setting
     * ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY = PLANS
     */
    public void testPlanShiftOnboardWithPlansSetting() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        String plannedSlotPos = "040NEW";
        String initalSlotPos = "040XXX";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));

        // The three visits are created in reverse order: each linked visit takes the gkey of the
        // next facility's visit, so the fcy113 visit must exist before fcy112, and fcy112 before
        // fcy111.
        startHibernateAtCpx11();
        // The previous value is kept so it can be put back at the end, before later tests read
        // this setting.
        Object prevSetting = getSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY);
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy2 = createBargeVisit(vvGkeyFcy3, getFcy112(), getFcy113(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy1 = createBargeVisit(vvGkeyFcy2, getFcy111(), getFcy112(), bargeVisitId, bargeVesselId);
        endHibernate();

        validateLink(vvGkeyFcy1, vvGkeyFcy2);
        validateLink(vvGkeyFcy2, vvGkeyFcy3);


        // The unit is created onboard the fcy111 visit at initalSlotPos, so a propagated slot can
        // be told apart from the starting one.
        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1, "4200", initalSlotPos);


        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        // One unit facility visit is expected for each of the three linked facilities.
        assertUfvSize(unit, 3);

        //Just hack to force CV phase to be inbound (no logic validation)
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        // The visit is forced to INBOUND before planning, because the shift-onboard plan below is
        // made against an inbound visit.
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        endHibernate();

        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector mc = executeWiPropagationTran(ptYard1, () ->{
            CarrierVisit.hydrate(vvGkeyFcy1);
            WorkInstruction sobWi = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, plannedSlotPos);
            assertNotNull(sobWi);
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        ufv = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        // The unit is still on the inbound vessel, so the last known position must lie at the
        // visit's own location.
        assertEquals(ufv.getUfvActualIbCv().getLocGkey(), ufv.getUfvLastKnownPosition().getPosLocGkey());
        LocPosition plndPost = ufv.getFinalPlannedPosition();
        assertNotNull(plndPost);
        assertEquals(plannedSlotPos, ufv.getFinalPlannedPosition().getPosSlot());
        // With the PLANS setting, the planned slot must also appear as the last known slot of the
        // live visits at fcy112 and fcy113.
        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());

        assertNotNull(ufvFcy2);
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(plannedSlotPos, ufvFcy2.getUfvLastKnownPosition().getPosSlot());

        UnitFacilityVisit ufvFcy3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
        assertEquals(plannedSlotPos, ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        assertNotNull(unit);

        // Restores the setting saved at the start of the test.
        setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, prevSetting);
        endHibernate();
    }

    /**
     * Simple test to Shift unit onboard when system setting
     * ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY = PLANS
     * Update iw plan position and test that position updated for all linked fcy
     */
    public void testPlanShiftOnBoardWithPlanUpdate() {
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("LTPU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("LVV", 5);
        String plannedSlotPos = "040NEW";
        String secondSlotPos = "040SEC";
        String initalSlotPos = "040XXX";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));


        // One-element arrays let the anonymous callbacks and lambdas return values, because
        // captured locals must be effectively final.
        Long[] vvGkeyFcy1 = new Long[1];
        Long[] vvGkeyFcy2 = new Long[1];
        Long[] vvGkeyFcy3 = new Long[1];
        Object[] prevSetting = new Object[1];
        PersistenceTemplate ptCpx1 = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = ptCpx1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Reading, changing and creating the visits all happen in one transaction here,
                // and its result is checked through the returned collector.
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
                // The gkey is kept so a later transaction can build a vessel position on the same
                // visit.
                cvGkey[0] = cv.getCvGkey();
            }
        });
        assertTrueResponseSuccess(mc);

        Long[] sobWiGkey = new Long[1];
        mc = executeWiPropagationTran(ptYard1, () ->{
            CarrierVisit.hydrate(vvGkeyFcy1[0]);
            WorkInstruction sobWi = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1[0], plannedSlotPos);
            assertNotNull(sobWi);
            // The work instruction gkey is kept so the plan can be changed in a separate
            // transaction.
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

        // The planned position of the existing work instruction is changed. Every linked facility
        // must then follow secondSlotPos, not the first plannedSlotPos.
        mc = executeWiPropagationTran(ptYard1, () ->{
            CarrierVisit.hydrate(vvGkeyFcy1[0]);
            WorkInstruction sobWi = WorkInstruction.hydrate(sobWiGkey[0]);
            assertNotNull(sobWi);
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

                // The setting is restored inside the last transaction, after all checks on the
                // updated plan.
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
        try {
            // A BizViolation from activation is only logged. The test goes on and checks the
            // starting slot.
            ufv.makeActive();
        } catch (BizViolation bizViolation) {
            LOGGER.warn(bizViolation);
        }
        assertEquals(initalSlotPos, ufv.getUfvLastKnownPosition().getPosSlot());
        Unit unit = reloadUnitById(ctrNbrToPropagate);
        assertUfvSize(unit, 3);

        //Just hack to force CV phase to be inbound (no logic validation)
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

        UnitFacilityVisit ufvFcy2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());

        assertNotNull(ufvFcy2);
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        // Before any plan is made, the linked visits carry the initial slot.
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
            wi[0] = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, plannedSlotPos);
            assertNotNull(wi[0]);
            wiGkey[0] = wi[0].getWiGkey();

            assertNotNull(wiGkey[0]);
        });
        assertTrueResponseSuccess(mc);

        // The plan is deleted in its own transaction, after the transaction that created it has
        // completed.
        mc = executeWiPropagationTran(ptYard1, () ->{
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
        // After the plan is cancelled, the linked visits must hold initalSlotPos again, not the
        // cancelled plannedSlotPos.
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
        // Unlike the other tests, the MULTI_FACILITY_VESSEL_VISIBILITY setting is left untouched,
        // and the visits start out unlinked.
        String ctrNbrToPropagate = ArgoTestUtil.getUniqueId("SRIU");
        String bargeVisitId = ArgoTestUtil.getUniqueId("LVT", 5);
        String bargeVesselId = ArgoTestUtil.getUniqueId("HVV", 5);
        String plannedSlotPos = "040582";
        String initalSlotPos = "040404";

        LOGGER.warn(String.format("Propagating container %s and against visit %s,", ctrNbrToPropagate, bargeVisitId));
        Serializable[] wiGkey = new Serializable[1];

        startHibernateAtCpx11();
        Long vvGkeyFcy3 = createBargeVisit(getFcy113(), bargeVisitId, bargeVesselId);

        // Each visit is created on its own, with no link, so the links only exist after the work
        // instruction has been planned.
        Long vvGkeyFcy2 = createBargeVisit(getFcy112(), bargeVisitId, bargeVesselId);

        Long vvGkeyFcy1 = createBargeVisit(getFcy111(), bargeVisitId, bargeVesselId);
        endHibernate();

        Serializable ufvGkey = createUnitOnboard(sessionForYard1111(), ctrNbrToPropagate, vvGkeyFcy1, "4200", initalSlotPos);

        WorkInstruction[] wi = new WorkInstruction[1];
        UnitFacilityVisit[] ufv = new UnitFacilityVisit[1];
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        MessageCollector mc = executeWiPropagationTran(ptYard1, () -> {
            ufv[0] = UnitFacilityVisit.hydrate(ufvGkey);
            assertEquals(initalSlotPos, ufv[0].getUfvLastKnownPosition().getPosSlot());
            // The plan is made while fcy111's visit is still unlinked. The links added below must
            // then carry the existing plan to the other facilities.
            wi[0] = planShiftOnboard(getYrd1111(), ufvGkey, vvGkeyFcy1, plannedSlotPos);
            assertNotNull(wi[0]);
            wiGkey[0] = wi[0].getWiGkey();
        });
        assertTrueResponseSuccess(mc);

        startHibernateAtCpx11();
        CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1);
        CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2);
        CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3);
        // fcy113's visit is linked after fcy111's and fcy112's before it. The checks below depend
        // on this order.
        add(cv3, ShiftOrderEnum.AFTER, cv);
        add(cv2, ShiftOrderEnum.BEFORE, cv);
        endHibernate();

        startHibernateAtCpx11();

        wi[0] = WorkInstruction.hydrate(wiGkey[0]);
        assertNotNull(wi[0]);
        ufv[0] = UnitFacilityVisit.hydrate(ufvGkey);
        assertNotNull(ufv);
        // The unit's own last known position stays at the initial slot, since the plan is only
        // planned and not executed.
        assertEquals(initalSlotPos, ufv[0].getUfvLastKnownPosition().getPosSlot());

        UnitFacilityVisit ufvFcy2 = ufv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
        assertNotNull(ufvFcy2);
        assertEquals(ufvFcy2.getUfvActualIbCv().getLocGkey(), ufvFcy2.getUfvLastKnownPosition().getPosLocGkey());
        // The facility linked BEFORE takes the unit's arrive slot as its last known slot.
        assertEquals(ufv[0].getUfvArrivePosition().getPosSlot(), ufvFcy2.getUfvLastKnownPosition().getPosSlot());

        UnitFacilityVisit ufvFcy3 = ufv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
        assertNotNull(ufvFcy3);
        assertEquals(ufvFcy3.getUfvActualIbCv().getLocGkey(), ufvFcy3.getUfvLastKnownPosition().getPosLocGkey());
        // The facility linked AFTER takes the planned work instruction's slot.
        assertEquals(wi[0].getWiPosition().getPosSlot(), ufvFcy3.getUfvLastKnownPosition().getPosSlot());
        endHibernate();
    }
}
