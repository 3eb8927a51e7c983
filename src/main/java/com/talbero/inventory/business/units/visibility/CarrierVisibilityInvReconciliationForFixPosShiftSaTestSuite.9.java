package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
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
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Random;

import junit.framework.TestCase;

/**
 * Tests that reordering linked barge visits across facilities reconciles the unit's onboard
 * facility visits and moves the position-conflict flag to the right facility.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {
	Random _rand;

	/**
	 * Links four inbound barge visits cv1 -> cv2 -> cv3 -> cv4, puts one unit on board cv1 and
	 * plans its discharge at facility 113 and then at facility 112. After shifting cv2 after cv3
	 * the position conflict moves from the unit's visit at 113 to its visit at 112.
	 */
	public void testVesselArrivingLaterDischargeAtTwoToThree() {
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// This is committed in its own transaction before any visit or plan exists, so
				// every later step runs under the PLAN_SAVE visibility mode.
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});

		final String ctr1   = ArgoTestUtil.getUniqueId("ARXU");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		// Setup PTs for all the facilities to check our work...
		PersistenceTemplate ptCpx   = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptFcy1  = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2  = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3  = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptFcy4  = new PersistenceTemplate(getTestUserContextAtFcy114());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		// Remove any existing carrier visits with the sought id.
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Only visit1 is purged, so a rerun cannot collide with a visit left over under
				// the same id.
				purgeCarrierVisit(visit1);
			}});
		assertTrueResponseSuccess(mc);

		// Create 4 barge visits for cv1, cv2, cv3 and cv4.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];

		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
			}});
		assertTrueResponseSuccess(mc);

		// 4-way link for visits.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// Set all visits to INBOUND.
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				// 4-way link the visits.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}});
		assertTrueResponseSuccess(mc);

		// Create 1 unit that is on board at cv1
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

		// Activate the UFV
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					// A BizViolation fails the test here instead of leaving an inactive UFV for
					// the steps below.
					TestCase.fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// Plan the discharge of the unit at facility 113 (cv3), then at facility 112 (cv2).
		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Check that UFV@112 is *not* in conflict... 
		// And that UFV@113 in fact is...
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertPositionConflict(ufv, false);

				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift cv2 to AFTER cv3
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				// Moving cv2 after cv3 should give the chain cv1 -> cv3 -> cv2 -> cv4, which the
				// next transaction checks.
				shift(cv2, ShiftOrderEnum.AFTER, cv3);
			}});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				assertEquals(cv1.getCvNextCv(), cv3); // 1->3
				assertEquals(cv3.getCvNextCv(), cv2); // 3->2
				assertEquals(cv2.getCvNextCv(), cv4); // 2->4
			}
		});
		assertTrueResponseSuccess(mc);

		// Checks:
		// a) 1 UFV on board each of cv1, cv2 and cv3, none on board cv4.
		// b) UFV@113 is no longer in conflict, UFV@112 now is.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Hydrate all the visits...
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// a)
				assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());

				// b)
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				UnitFacilityVisit ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1, false);
				ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1, true);
			}});
		assertTrueResponseSuccess(mc);
	}
}
