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

public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    public void testVesselArrivingEarlierPart5() {
        String ctr2 = ArgoTestUtil.getUniqueId("PADU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String visit2 = ArgoTestUtil.getUniqueId("HRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptWeb = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptGate = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptImport = new PersistenceTemplate(getTestUserContextAtYrd1141());

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Purge any visits already using these ids so the creates below do not run into
                // existing visits with the same ids.
                purgeCarrierVisit(visit1);
                purgeCarrierVisit(visit2);
            }
        });
        assertTrueResponseSuccess(mc);

        // Single-element arrays let the anonymous callbacks hand the created visit gkeys back out,
        // since captured locals must be effectively final. Only gkeys cross between callbacks;
        // each callback hydrates its own entities.
        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy2a = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
                // A second visit at the same facility as vvGkeyFcy2, under visit2. It is appended
                // last in the route below.
                vvGkeyFcy2a[0] = createBargeVisit(getFcy112(), visit2, vesselId, "POPEYE", "003", "003");
            }
        });
        assertTrueResponseSuccess(mc);
        // create an export unit in the yard
        Serializable ufvGkey2 = createUnitInYard(sessionForYard1131(), ctr2,
                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(ufv2);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv2a = CarrierVisit.hydrate(vvGkeyFcy2a[0]);
                // The unit's outbound carrier is the FCY3 visit, which is the visit moved by the
                // shift below.
                ufv2.updateObCv(cv3);

                // Built as a chain, each visit anchored on the one added just before it, giving
                // the route FCY1, FCY2, FCY3, FCY4, then the second FCY2 visit.
                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
                add(cv2a, ShiftOrderEnum.AFTER, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // create Load WI to FCY3
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
            assertNotNull(ufv2);

            // The load plan needs the unit's live visit at FCY3, matching the FCY3 carrier visit
            // it loads to.
            ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv2);

            WorkInstruction wi = planLoad(getYrd1131(), ufv2.getUfvGkey(), vvGkeyFcy3[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // pull vessel visit out of its position
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv2a = CarrierVisit.hydrate(vvGkeyFcy2a[0]);

                // Moves the FCY3 visit ahead of the FCY2 visit, so the unit's outbound visit now
                // comes earlier in the route.
                shift(cv3, ShiftOrderEnum.BEFORE, cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // verify vessel visit and position
        assertTrueResponseSuccess(mc);

        // verify unit positions
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
                assertNotNull(ufv2);

                // Verify not exist In FCY1
                ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv2);

                // Verify exist In FCY2
                ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
                ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv2);

                // Verify exist In FCY4
                ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv2);

                // Verify exist In FCY3
                ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv2);

                Unit unit = reloadUnitById(ctr2);
                assertUfvSize(unit, 4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    public void testVesselArrivingEarlierPart5a() {
        String ctr1 = ArgoTestUtil.getUniqueId("PACU");
        String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
        String visit2 = ArgoTestUtil.getUniqueId("HRI", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptWeb = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptGate = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptImport = new PersistenceTemplate(getTestUserContextAtYrd1141());

        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeCarrierVisit(visit1);
                purgeCarrierVisit(visit2);
            }
        });
        assertTrueResponseSuccess(mc);

        final Long[] vvGkeyFcy1 = new Long[1];
        final Long[] vvGkeyFcy2 = new Long[1];
        final Long[] vvGkeyFcy3 = new Long[1];
        final Long[] vvGkeyFcy4 = new Long[1];
        final Long[] vvGkeyFcy2a = new Long[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
                vvGkeyFcy2a[0] = createBargeVisit(getFcy112(), visit2, vesselId, "POPEYE", "003", "003");
            }
        });
        assertTrueResponseSuccess(mc);

        // Create a loaded unit
        Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1,
                vvGkeyFcy1[0], "4200", "XXX");
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv2a = CarrierVisit.hydrate(vvGkeyFcy2a[0]);
                // The unit is onboard the FCY1 visit, at the head of the route, and that visit is
                // also its outbound carrier.
                ufv1.updateObCv(cv1);

                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
                add(cv2a, ShiftOrderEnum.AFTER, cv4);
            }
        });
        assertTrueResponseSuccess(mc);

        // create DSCH WI to FCY3
        mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
            assertNotNull(loadUfv);

            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv);

            // Precondition for the shift: the unit already has a live visit at FCY3 and five
            // visits in all.
            Unit unit = reloadUnitById(ctr1);
            assertUfvSize(unit, 5);

            WorkInstruction wi = null;
            // planDischarge can throw BizViolation, which is turned into a test failure with a
            // readable message.
            try {
                wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
            } catch (BizViolation inBizViolation) {
                fail("Error creating discharge plan");
            }
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // pull vessel visit out of its position
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                CarrierVisit cv2a = CarrierVisit.hydrate(vvGkeyFcy2a[0]);

                shift(cv3, ShiftOrderEnum.BEFORE, cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // verify vessel visit and position
        assertTrueResponseSuccess(mc);

        // verify unit positions
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                assertNotNull(ufv1);

                // After the shift, only the FCY1 and FCY3 visits should remain live. FCY2 and FCY4
                // drop out, and the count below confirms two in total.
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv1);

                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv1);

                // Re-hydrated because the previous lookup left ufv1 null.
                ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv1);

                // Re-hydrated for the same reason, since the FCY4 lookup returned null.
                ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv1);

                Unit unit = reloadUnitById(ctr1);
                assertUfvSize(unit, 2);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    public void testVesselArrivingEarlierPart6() {
        String ctr3 = ArgoTestUtil.getUniqueId("SRXU");
        String visit1 = ArgoTestUtil.getUniqueId("ZZZ", 5);
        String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        PersistenceTemplate ptWeb = new PersistenceTemplate(getTestUserContextAtFcy111());
        PersistenceTemplate ptGate = new PersistenceTemplate(getTestUserContextAtFcy113());
        PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
        PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
        PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
        PersistenceTemplate ptImport = new PersistenceTemplate(getTestUserContextAtYrd1141());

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
        // create an export unit in the yard
        Serializable ufvGkey3 = createUnitInYard(sessionForYard1121(), ctr3,
                UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(ufv3);

                CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
                CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
                // The outbound carrier is the FCY2 visit, the one the shift below moves FCY3 ahead
                // of.
                ufv3.updateObCv(cv2);

                add(cv2, ShiftOrderEnum.AFTER, cv1);
                add(cv3, ShiftOrderEnum.AFTER, cv2);
                add(cv4, ShiftOrderEnum.AFTER, cv3);
            }
        });
        assertTrueResponseSuccess(mc);

        // create Load WI to FCY2
        mc = executeWiPropagationTran(ptYard2, () -> {
            UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
            assertNotNull(loadUfv);

            UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(ufv);

            // The load plan is made against the unit's FCY2 visit and the FCY2 carrier visit.
            WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
            assertNotNull(wi);
        });
        assertTrueResponseSuccess(mc);

        // pull vessel visit out of its position
        mc = ptGate.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
                CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

                shift(cv3, ShiftOrderEnum.BEFORE, cv2);
            }
        });
        assertTrueResponseSuccess(mc);

        // verify unit positions
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                assertNotNull(ufv3);

                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNull(ufv3);

                // Re-hydrated because the FCY1 lookup left ufv3 null.
                ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv3);

                // ufv3 is the non-null FCY4 visit here, so it can still be used to reach the unit.
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv3);
                // The planned load at FCY2 must not leave that visit flagged with a position
                // conflict after the route change.
                assertFalse(ufv3.hasPositionConflict());

                // FCY3 now sits before the outbound FCY2 visit, and no live visit is expected
                // there. Only FCY2 and FCY4 remain, two in total.
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);

                Unit unit3 = reloadUnitById(ctr3);
                assertUfvSize(unit3, 2);
            }
        });
        assertTrueResponseSuccess(mc);

    }

}
