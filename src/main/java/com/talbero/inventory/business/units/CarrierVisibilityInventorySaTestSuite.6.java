package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierVisibilityManager;

import java.io.Serializable;
import java.util.Random;
import junit.framework.TestCase;

import org.apache.log4j.Logger;

/**
 * Checks that discharging a unit from the barge visit at getFcy111() leaves no live unit facility
 * visit at getFcy112(), getFcy113() or getFcy114(). It runs once for each
 * MULTI_FACILITY_VESSEL_VISIBILITY value: PLANS, PLAN_SAVE and MOVES. The three tests repeat the
 * same steps, so a change to one flow should be made in all three, or the settings stop being
 * compared on equal terms.
 */
public class CarrierVisibilityInventorySaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    /**
     * Vessel discharge and then check after propagation onto other vessels
     */
    public void testPropogationUsingVesselDischargeVesselDischargeWithPlans() {
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The setting is written under the Cpx11 context in its own transaction, and
                // before any visit exists. The assertTrueResponseSuccess below stops the test if
                // it was not stored.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
            }
        });
        assertTrueResponseSuccess(mc);

        // Java only lets the anonymous callbacks capture effectively final locals. The final array
        // reference therefore carries the keys out of the transaction. Slot 0 holds the
        // getFcy111() visit, and slots 1 to 3 hold getFcy112() to getFcy114() in that order.
        final Long[] vesselGkeys = new Long[4];
        final Random rand = new Random();
        final String visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
        final String vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // This removes any carrier visit left with the generated id before new visits are
                // created under it.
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
                // All four barge visits are created under the Yrd1111 user context, even though
                // each belongs to a different facility.
                vesselGkeys[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                // rand.nextInt(50) returns 0 to 49 and is appended as text. For example, visit1
                // plus 7 gives visit1 followed by "7", and visit1 plus 42 gives visit1 followed by
                // "42". All four visits share vesselId, and only the getFcy111() visit uses visit1
                // unchanged.
                vesselGkeys[1] = createBargeVisit(getFcy112(), visit1 + rand.nextInt(50), vesselId);
                vesselGkeys[2] = createBargeVisit(getFcy113(), visit1 + rand.nextInt(50), vesselId);
                vesselGkeys[3] = createBargeVisit(getFcy114(), visit1 + rand.nextInt(50), vesselId);
            }
        });
        assertTrueResponseSuccess(mc);

        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Every visit is set to INBOUND before the add calls below chain them.
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv2 = CarrierVisit.hydrate(vesselGkeys[1]);
                cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv3 = CarrierVisit.hydrate(vesselGkeys[2]);
                cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                CarrierVisit cv4 = CarrierVisit.hydrate(vesselGkeys[3]);
                cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
                // This chains the four visits in order cv1, cv2, cv3, cv4. The final assertions
                // check exactly the facilities of the visits after cv1, so changing this order
                // changes what those assertions mean.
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
        // The unit is created on cv1 through sessionForYard1111(), outside any PersistenceTemplate
        // transaction. Later transactions rehydrate it from the returned key instead of holding
        // the entity.
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //put this on the discharge list..
                CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);

                //force onboard...
                ufv1.updateActualIbCv(cv1);
                try {
                    // Any BizViolation from activation fails the test at once, so the discharge
                    // step never runs on an inactive unit.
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
                // The unit is attached while cv1 is still INBOUND. Only afterwards is cv1 moved to
                // ARRIVED, in a separate Cpx11 transaction, so the discharge below runs against an
                // arrived visit.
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
                // The unit is discharged against cv1's visit details, with the remaining three
                // arguments passed as null. A violation is reported through failOnException rather
                // than swallowed.
                getMngr().dischargeUnitFromInboundVisit(ufv, cv1.getCvCvd(), null, null, null);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        });

        assertTrueResponseSuccess(mc);

        // The same expectation holds under every setting: the discharge at getFcy111() must not
        // leave a live visit for the unit at any of the three later facilities.
        mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                TestCase.assertNotNull(ufv1);
                // A null from getUfvForFacilityLiveOnly means the unit has no live visit at that
                // facility. This read runs in the Cpx11 context, after the yard transaction that
                // discharged the unit has finished.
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

    public void testPropogationUsingVesselDischargeWithPlanSave() {
        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The only difference from the PLANS test is this setting value. Every later step
                // and assertion is identical.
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

    public void testPropogationUsingVesselDischargeWithMoves() {


        PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
        MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The only difference from the other two tests is this MOVES setting value.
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

    private CarrierVisibilityManager getCvM() {
        return (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
    }
    private static final Logger LOGGER = Logger.getLogger(CarrierVisibilityInventorySaTestSuite.class);

}
