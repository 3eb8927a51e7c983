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

/**
 * Checks that the fixed-position conflict flag follows the order of the barge visit chain, not the
 * order in which discharges were planned, and that it moves when a visit is shifted.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	Random _rand;
	String _ctr1=ArgoTestUtil.getUniqueId("JEYU");
	String _visit1 = ArgoTestUtil.getUniqueId("VVI", 5);
	String _vesselId=ArgoTestUtil.getUniqueId("VSL", 5);

	public void testVesselArrivingLaterDischargeAtTwoToThreeScenario2() {

		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Visibility has to be PLAN_SAVE before any visit or unit exists, so that a unit
				// onboard the first visit also gets live UFVs at the later facilities in the
				// chain.
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});
		String ctr1=ArgoTestUtil.getUniqueId("ARXU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId=ArgoTestUtil.getUniqueId("NAV", 5);
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptLcfs11 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptLcfs12 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptLcfs13 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptLcfs14 = new PersistenceTemplate(getTestUserContextAtFcy114());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		MessageCollector mc=null;
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Removes any visit already holding this id so the barge visit created below does
				// not collide with it.
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {

				//Create Barge Visit
				vvGkeyFcy1[0]=createBargeVisit(getFcy111(),visit1,vesselId);
				vvGkeyFcy2[0]=createBargeVisit(getFcy112(),visit1+_rand.nextInt(50),vesselId);
				vvGkeyFcy3[0]=createBargeVisit(getFcy113(),visit1+_rand.nextInt(50),vesselId);
				vvGkeyFcy4[0]=createBargeVisit(getFcy114(),visit1+_rand.nextInt(50),vesselId);

			}
		});
		assertTrueResponseSuccess(mc);

		//Set the visits inbound and chain them fcy111 -> fcy112 -> fcy113 -> fcy114
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// All four visits are made inbound before they are linked into one chain.
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				// Chain order is fcy111 -> fcy112 -> fcy113 -> fcy114; the conflict checks further
				// down depend on this order.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);

			}
		});
		assertTrueResponseSuccess(mc);

		//Create unit onboard the fcy111 visit
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
		//Activate Unit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv;
				try {
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// The fcy113 discharge is planned before the fcy112 one on purpose, so plan order is the
		// reverse of chain order.
		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufvGkey1);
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

		// Both discharges now target the same unit, so only one of them can keep its position
		// without a conflict.
		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufvGkey1);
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


		//Check Conflict
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				//1st position
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertPositionConflict(ufv,false);
				//2nd position
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertPositionConflict(ufv,true);
			}
		});
		assertTrueResponseSuccess(mc);


		//Shift the fcy113 visit before the fcy112 visit
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv3 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv2 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy2[0]);

				// After this shift the chain becomes fcy111 -> fcy113 -> fcy112 -> fcy114, which
				// the next transaction asserts.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);

			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy4[0]);

				assertEquals(cv1.getCvNextCv(), cv3);
				assertEquals(cv3.getCvNextCv(), cv2);
				assertEquals(cv2.getCvNextCv(), cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");
				CarrierVisit cv1 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = (CarrierVisit) CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// The unit stays onboard the first three visits, but it is discharged before
				// fcy114, so the last visit has nothing onboard.
				assertEquals(1,getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(1,getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(1,getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(0,getFndr().findAllOnBoardUfv(cv4).size());
				UnitFacilityVisit ufv = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				//1st position
				UnitFacilityVisit ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1,false);
				//2nd position
				ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1,true);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Calls revertConflictPosition on an active unit that has no planned discharge, and passes
	 * only if the transaction reports no errors.
	 */
	public void testUnitUfvRevertConflictPosition() {
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptLcfs11 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});
		MessageCollector mc=null;
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];

		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {

				// Uses the instance fields for the unit and visit ids, unlike the test above,
				// which builds its own ids locally.
				vvGkeyFcy1[0]=createBargeVisit(getFcy111(),_visit1,_vesselId);
				vvGkeyFcy2[0]=createBargeVisit(getFcy112(),_visit1+_rand.nextInt(50),_vesselId);
				vvGkeyFcy3[0]=createBargeVisit(getFcy113(),_visit1+_rand.nextInt(50),_vesselId);
				vvGkeyFcy4[0]=createBargeVisit(getFcy114(),_visit1+_rand.nextInt(50),_vesselId);

			}
		});
		assertTrueResponseSuccess(mc);

		Serializable ufvGkey1= createUnitOnboard(sessionForYard1111(), _ctr1, vvGkeyFcy1[0],"4200","XXX");
		//Activate Unit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv;
				try {
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = (UnitFacilityVisit) UnitFacilityVisit.hydrate(ufvGkey1);
				// No discharge was planned, so there is no conflict position to revert; the test
				// only requires that this call completes without failing.
				ufv.revertConflictPosition(null);
			}
		});
		assertTrueResponseSuccess(mc);

	}
}
