package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

/**
 * Scenario tests for visits in one chain of barge visits across facilities 111 to 114, checking
 * which unit facility visits stay live after a visit is shifted.
 */
public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    /**
     * A unit is loaded at facility 112 and discharged at 113. Visit 3 is then shifted ahead of
     * visit 2, and the test expects 113 to report a position conflict.
     */
    public void testVesselArrivingEarlierPart7() {
        final String ctr3 = ArgoTestUtil.getUniqueId("SRXU");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        new PersistenceTemplate(getTestUserContextAtYrd1141());

        // Purge the carrier visit
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Starts the test with no existing carrier visit under this id.
                purgeCarrierVisit(visit1);
            }
        });
        // Each step is checked before the next runs, because later steps hydrate gkeys that
        // earlier transactions wrote.
        assertTrueResponseSuccess(mc);

        // These are single-element holders because the anonymous callbacks can only capture
        // effectively final locals. They carry the gkeys out of the transaction.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];

        // Create barge visits at facilities 111 to 114
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        // Create the export unit
        final Serializable ufvGkey3 = createUnitInYard(sessionForYard1121(), ctr3, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

        // Set the outbound visit and chain the visits in order
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(ufv3);
                CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // Outbound is visit 2 at facility 112, which is the visit the load below is
                // planned against.
                ufv3.updateObCv(cv2);
                // The chain order after these calls is 1, 2, 3, 4.
                add(cv2, ShiftOrderEnum.AFTER, cv);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // Plan a load at yard 1121
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            // Looks up the unit's live visit at facility 112, because the load is planned there
            // against visit 2.
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);
            WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Plan a discharge at yard 1131
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);
            try {
                WorkInstruction wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
                assertNotNull(wi);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
        });
        assertTrueResponseSuccess(mc);


        // Shift visit 3 before visit 2
        mc = ptFcy3.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // The order becomes 1, 3, 2, 4, so visit 3 at 113 now comes before the load on
                // visit 2 at 112.
                shift(cv3, ShiftOrderEnum.BEFORE, cv2);

            }
        });
        assertTrueResponseSuccess(mc);

        // Unit has live visits at facilities 112, 113 and 114, none at 111,
        // and a position conflict at 113
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(ufv3);
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                // After this null check ufv3 is null, so the next line hydrates it again before
                // using it.
                assertNull(ufv3);
                ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv3);
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv3);
                assertFalse(ufv3.hasPositionConflict());
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                // Only 113, where the discharge was planned, is expected to conflict; 112 must
                // not.
                assertTrue(ufv3.hasPositionConflict());
                Unit unit3 = reloadUnitById(ctr3);
                // The three visits are those at 112, 113 and 114.
                assertUfvSize(unit3, 3);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Two units arrive on visit 1, one outbound on visit 1 and one outbound on visit 3. A
     * discharge is planned at 113, then visit 3 is shifted ahead of visit 2. Only the first unit
     * should lose visits.
     */
    public void testVesselArrivingEarlierPart8() {
        final String ctr1 = ArgoTestUtil.getUniqueId("PACU");
        final String ctr2 = ArgoTestUtil.getUniqueId("PADU");
        final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        final String visit2 = ArgoTestUtil.getUniqueId("HRI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        new PersistenceTemplate(getTestUserContextAtFcy111());
        new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        new PersistenceTemplate(getTestUserContextAtYrd1141());

        // Purge the carrier visits
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
                purgeCarrierVisit(visit2);
            }
        });
        assertTrueResponseSuccess(mc);

        // These are single-element holders so the anonymous callbacks can write the gkeys back.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy2a = new Long[1];

        // Create barge visits at facilities 111 to 114, plus a second visit at 112
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
                // This is a second visit at facility 112 under a different visit id. It is not
                // part of the chain built below.
                vvGkeyFcy2a[0] = createBargeVisit(getFcy112(), visit2, vesselId, "POPEYE", "003", "003");
            }
        });
        assertTrueResponseSuccess(mc);

        // Create the units onboard the first visit
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        final Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200");


        // Set the outbound visits and chain the visits in order
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(ufv2);
                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The first unit leaves on visit 1 at 111; the second leaves on visit 3 at 113.
                ufv1.updateObCv(cv1);
                ufv2.updateObCv(cv3);
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // Plan a discharge at yard 1131
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);
            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);

            Unit unit = reloadUnitById(ctr1);
            // Before the shift the first unit has one visit at each of the four facilities.
            assertUfvSize(unit, 4);

            // This starts as null so it is definitely assigned at the check after the try. The
            // compiler does not know that fail() throws.
            WorkInstruction wi = null;
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // Shift visit 3 before visit 2
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                // The order becomes 1, 3, 2, 4.
                shift(cv3, ShiftOrderEnum.BEFORE, cv2);

            }
        });
        assertTrueResponseSuccess(mc);

        // The second unit keeps live visits at facilities 111 to 114;
        // the first unit keeps only those at 111 and 113

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(ufv2);

                ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv2);
                ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);
                ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv2);
                ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv2);

                ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                // After this null check ufv1 is null, so it is hydrated again before the lookup at
                // 114.
                assertNull(ufv1);

                ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv1);

                Unit unit = reloadUnitById(ctr1);
                // The first unit drops 112 and 114 and keeps 111 and 113. The second unit keeps
                // all four.
                assertUfvSize(unit, 2);
                unit = reloadUnitById(ctr2);
                assertUfvSize(unit, 4);
            }
        });
        assertTrueResponseSuccess(mc);
    }


}
