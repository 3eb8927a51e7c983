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

public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	Random _rand;

	/**
	 * Four barge visits of one vessel are chained 1, 2, 3, 4 and a unit is onboard at visit 1. A
	 * discharge is planned at facility 3 and then at facility 1. Moving visit 3 ahead of visit 2
	 * must keep the onboard units and the position conflicts as they were before the shift.
	 */
	public void testVesselArrivingEarlierDischargeAtThreeToOne() {
		// Set the parameter
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		// Every later step depends on this complex-level visibility setting, so it is committed in
		// its own transaction before any visit or plan exists.
		ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Update preference for visibility
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});

		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		//Get contexts
		ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		// Purge visit at fcy1
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Removes any visit already holding this id, so the creates below cannot clash
				// with a leftover one.
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		// Create visits at facilities 1 to 4
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				// All four visits share vesselId, which makes them calls of the same vessel at
				// different facilities.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1 + _rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1 + _rand.nextInt(50), vesselId);
			}
		});
		assertTrueResponseSuccess(mc);

		// Set inbound phases and chain the four visits in order 1, 2, 3, 4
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

				// This 1, 2, 3, 4 chain is the baseline that the shift below reorders.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		// Create and onboard ufv to fcy1, have it onboard
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0],"4200", "XXX");
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation b) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// Plan a discharge at site 3 and ensure a WI is created
		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			// The facility 3 visit is reached through the unit because it comes from the facility
			// 1 onboard unit, not from a direct create.
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
			} catch (BizViolation b) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Plan a discharge at site 1 and ensure a WI is created
		mc = executeWiPropagationTran(ptYard1, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
			} catch (BizViolation b) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Validate positions: site 1 without conflict, site 2 absent, site 3 in conflict
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				// Site1 correct
				assertPositionConflict(ufv1, false);

				// Site 2 is null
				UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				// With the unit onboard at visit 1 and a discharge planned at visit 3, no live
				// visit is expected at the facility in between.
				assertNull(ufv);

				// Site 3 should exist, but incorrect
				ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift visit 3 before visit 2
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				// Visit 3 moves next to visit 1, so the expected order becomes 1, 3, 2, 4.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		// Check the new ordering: 1, 3, 2, 4
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				TestCase.assertEquals(cv1.getCvNextCv(), cv3);
				TestCase.assertEquals(cv3.getCvNextCv(), cv2);
				TestCase.assertEquals(cv2.getCvNextCv(), cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		// Check the onboard units per visit and the position conflicts at fcy3 and fcy1
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// After the shift, the onboard counts must still match the plans: one unit at
				// visits 1 and 3, none at visits 2 and 4.
				TestCase.assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				TestCase.assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
				TestCase.assertEquals(1, getFndr().findAllOnBoardUfv(cv3).size());
				TestCase.assertEquals(0, getFndr().findAllOnBoardUfv(cv4).size());
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv, true);

				// The same unit is looked up again, this time for its facility 1 visit.
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				assertPositionConflict(ufv, false);
			}
		});
		assertTrueResponseSuccess(mc);

	}

}
