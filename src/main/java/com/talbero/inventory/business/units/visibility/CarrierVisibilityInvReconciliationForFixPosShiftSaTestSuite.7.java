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
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import com.talbero.inventory.business.units.ShiftOrderEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.util.Random;

/**
 * Builds a four-barge route, loads one unit at the first facility, plans discharges at the second
 * and third, then shifts the first visit after the second and back. It checks the route order,
 * on-board counts and position conflicts after each shift.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	Random _rand;

	/**
	 * load at 1st, discharge at 2nd and 3rd and later, shift 1st after 2nd
	 */
	public void testLoadAtFirstDischargeatSecondandThirdAndLaterShiftFirstAfterSecond() {

		PersistenceTemplate txTemplate = new PersistenceTemplate(getTestUserContextAtCpx11());
		txTemplate.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The visibility setting is saved in its own complex-level transaction before any
				// visit exists, so every later step runs under PLAN_SAVE.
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

		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Only the visit with id visit1 is purged. The other visits get fresh ids, visit1
				// followed by a number from 0 to 49.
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

		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// All four visits are put in the same INBOUND phase before they are chained.
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);


				// Route order after this step is cv1 -> cv2 -> cv3 -> cv4.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		// Load on first cv
		final Long[] loadUfv = new Long[1];
		MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
            CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
            Container container1 = findOrCreateContainer(ctr1);
            Unit loadUnit = null;
            try {
                // The unit arrives by generic truck into yard slot 121B.BS and is outbound on cv1,
                // the first barge.
                loadUnit = createYardUnit(container1, ContextHelper.getThreadFacility().getActiveYard(), "121B.BS", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), carrierVisit);
                assertNotNull(loadUnit);
                loadUfv[0] = loadUnit.getUnitActiveUfvNowActive().getUfvGkey();
                planLoad(ContextHelper.getThreadFacility().getActiveYard(), loadUfv[0], carrierVisit.getCvGkey());


            } catch (BizViolation ignored) {
            }
        });
		assertTrueResponseSuccess(mc1);

		mc = executeWiPropagationTran(ptYard3, () -> {
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(loadUfv[0]);
            assertNotNull(ufv1);
            // The load plan at the first facility is expected to have given the unit a live visit
            // at the third facility. The assert fails if it did not.
            UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
            assertNotNull(ufv3);
            WorkInstruction wi = null;
            try {
                // The discharge at the third facility is planned before the one at the second, so
                // the plans are not made in route order.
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
				// Moving cv1 after cv2 should give cv2 -> cv1 -> cv3 -> cv4, as the next
				// transaction asserts.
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

				// Expected after the shift: the unit counts as on board for cv2 and cv3 only.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				// The third facility's discharge still follows the load and has no conflict. The
				// second facility's discharge now comes before the load and is flagged.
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
				// Moving cv2 back after cv1 restores cv1 -> cv2 -> cv3 -> cv4.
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

				// On-board counts are the same as before the rewind.
				assertEquals(0, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(loadUfv[0]);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				// After the rewind the conflicts do not all clear. The second facility is now
				// clear and the third facility carries the conflict.
				assertPositionConflict(ufv, false);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);
			}
		});
		assertTrueResponseSuccess(mc);

	}

}
