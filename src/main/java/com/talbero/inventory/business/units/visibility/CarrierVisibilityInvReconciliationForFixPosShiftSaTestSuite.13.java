package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Random;

public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

    // Random suffix used to make the barge visit ids unique.
    Random _rand;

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
            protected void doInTransaction() {
                // The PLANS mode must be set before any stow or discharge plan is made, because
                // the on-board counts asserted below depend on it.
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
                purgeCarrierVisit(visit1);
            }
        });
        // The purge must succeed before creation, so the new Fcy1 visit with id visit1 does not
        // clash with a leftover visit.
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
                vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
            }
        });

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

                // The chain 1→2→3→4 is what lets a unit stowed on the Fcy1 visit show on later
                // visits. The expected counts in steps 6 and 8 depend on this order.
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
        // Single-element arrays carry values out of the callbacks, since captured locals must be
        // effectively final. Each is filled in one transaction and read in a later one.
        final Serializable[] ufvGkey1 = new Serializable[1];
        final FieldChanges[] stowChanges = new FieldChanges[1];

        mc = ptYard1.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The stow field changes use the Fcy1 visit and Fcy1 routing point as the current
                // port, so the container starts on board at the first facility.
                final String currentPort = getFcy111().getFcyRoutingPoint().getPointId();

                CarrierVisit carierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
                final EquipType eqtyp2200 = EquipType.findEquipType("2200");
                stowChanges[0] = getVesselStowplanFieldChanges(carierVisit, ctr1, "POPEYE", "123456", "HJH", currentPort, eqtyp2200);
            }
        });

        assertTrueResponseSuccess(mc);

        bizResponse = stowPlanContainer(stowChanges[0]);
        assertTrueResponseSuccess(bizResponse);

        // Only the first result row is read, which matches the single container in this stow plan.
        ufvGkey1[0] = extractFirstUfvGkeyFromResponse(bizResponse);

        /**
         * 4. Perform Inventory propagation for the inbounded containers.
         * 5. Setup Discharge plan on Fcy2 which handles containers destined for Fcy2.
         */

        final UnitFacilityVisit[] firstFacilityUfv = new UnitFacilityVisit[1];
        final UnitFacilityVisit[] secondFacilityUfv = new UnitFacilityVisit[1];

       mc = executeWiPropagationTran(ptYard2, () -> {

            final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1[0]);
            assertNotNull(loadUfv);

            // After the stow, the unit must have a live visit at both Fcy1 and Fcy2. Either assert
            // fails if the stow did not reach the second facility.
            firstFacilityUfv[0] = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
            assertNotNull(firstFacilityUfv[0]);
            secondFacilityUfv[0] = firstFacilityUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull(secondFacilityUfv[0]);
            WorkInstruction wi = null;

            try {

                // The discharge is planned on the Fcy2 visit of the unit against the Fcy2 barge
                // visit, under the Yrd1121 context.
                wi = planDischarge(getYrd1121(), secondFacilityUfv[0].getUfvGkey(), vvGkeyFcy2[0]);
            } catch (BizViolation inBizViolation) {
                // A BizViolation is turned into a test failure rather than propagated, so the test
                // reports the planning step that broke.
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

                // This looks up the Fcy1 visit again in this transaction. Step 7 then plans
                // against its gkey, and the test stops here if that visit is no longer live.
                firstFacilityUfv[0] = firstFacilityUfv[0].getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(firstFacilityUfv[0]);

                // With discharge planned at Fcy2, the container counts on board for visits 1 and 2
                // only. That relies on the next-visit chain reaching Fcy2 from Fcy1 and stopping
                // the count there, so visits 3 and 4 stay at zero.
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


                // The discharge is planned at the first facility for the same unit already planned
                // to discharge at Fcy2.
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

                // Planning the discharge at Fcy1 moves the container's exit to the first visit in
                // the chain, so later visits must drop it from their on-board count. Visit 2 goes
                // from 1 to 0.
                assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv3).size());
                assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

            }
        });

        assertTrueResponseSuccess(mc);

        // Turning off visibility mode


        new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Clearing the setting back to null keeps PLANS mode from carrying into later
                // tests that share the setting.
                setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
            }
        });

    }

    /**
     * Returns UFV_GKEY from the first row of the query result. The assert fails the test if that
     * value is null.
     */
    public Serializable extractFirstUfvGkeyFromResponse(final BizResponse inBizResponse) {
			Serializable ufvGkey = null;
			QueryResult queryResult = inBizResponse.getQueryResult();
			ufvGkey = (Serializable) queryResult.getValue(queryResult.getFirstResult(), InventoryField.UFV_GKEY);
			assertNotNull(ufvGkey);
			return ufvGkey;
	}


}
