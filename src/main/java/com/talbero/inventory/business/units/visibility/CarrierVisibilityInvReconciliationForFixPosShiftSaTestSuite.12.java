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
 * Tests how multi-facility vessel visibility spreads a unit along a chain of linked barge visits,
 * and how it behaves when that chain is reordered.
 */
public class CarrierVisibilityInvReconciliationForFixPosShiftSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * Supplies the random suffixes for the visit ids of the second to fourth facilities.
	 */
	Random _rand;

	//region Multi eqo and more than one facility in between

	public void testVesselArrivingEarlierDischargeTest() {

		// Builds a four-facility visit chain for one vessel and plans discharge at the last and
		// first facilities. It then checks that position conflicts survive moving cv4 before cv3.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// PLAN_SAVE picks the visibility mode for this test. It is set in its own
				// transaction, before any visit exists.
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY,"PLAN_SAVE");

			}
		});

		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");

		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);

		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		PersistenceTemplate psFcy1_1 = new PersistenceTemplate(getTestUserContextAtFcy111());

		PersistenceTemplate psFcy1_2 = new PersistenceTemplate(getTestUserContextAtFcy112());

		PersistenceTemplate psFcy1_3 = new PersistenceTemplate(getTestUserContextAtFcy113());

		PersistenceTemplate psFcy1_4 = new PersistenceTemplate(getTestUserContextAtFcy114());

		PersistenceTemplate ptYard1_1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

		PersistenceTemplate ptYard1_2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

		PersistenceTemplate ptYard1_3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		PersistenceTemplate ptYard1_4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Removes any visit left over with this id, so the create step below starts from
				// nothing.
				purgeCarrierVisit(visit1);
			}
		});

		assertTrueResponseSuccess(mc);

		// These are one-element arrays because the anonymous callbacks can only write results back
		// through effectively-final locals.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];

		final Long[] vvGkeyFcy5 = new Long[1];

		//Creates the vessel visits one per facility
		mc = ptYard1_1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				vvGkeyFcy1[0] = createBargeVisit(getFcy111(),visit1,vesselId);

				// Adds a number from 0 to 49 to visit1, so the visits at facilities 112 to 114 get
				// ids built from visit1 and all share vesselId.
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(),visit1+_rand.nextInt(50),vesselId);

				vvGkeyFcy3[0] = createBargeVisit(getFcy113(),visit1+_rand.nextInt(50),vesselId);

				vvGkeyFcy4[0] = createBargeVisit(getFcy114(),visit1+_rand.nextInt(50),vesselId);

			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// All four visits are set to INBOUND before they are linked, so every visit in the
				// chain starts in the same phase.
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

				// Links the visits so they follow facility order 111 -> 112 -> 113 -> 114. The
				// later shift and visibility checks read this chain.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		//Create UNIT OnBoard ctr1 - eqo
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1,vvGkeyFcy1[0], "4200", "XXX");
		mc = ptYard1_1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				UnitFacilityVisit ufv = null;
				try {
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					// Activating the facility visit can raise BizViolation. The test treats that
					// as a failure, not as an expected result.
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();

				}
			}
		});
		assertTrueResponseSuccess(mc);

		//Create a plan for the unit in ctr1
		mc = executeWiPropagationTran(ptYard1_4, () -> {

			final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			// The unit was created on board at facility 111 only, so this relies on it already
			// having a live visit at facility 114, reached through the next-visit chain.
			final UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1112(), ufv.getUfvGkey(), vvGkeyFcy4[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		//Create discharge plan
		mc = executeWiPropagationTran(ptYard1_1, () -> {

			final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			final UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);

				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				// Under PLAN_SAVE, the facility-111 visit has no position conflict, while the
				// facility-114 visit that was planned first does.
				assertPositionConflict(ufv,false);


				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv);
				assertPositionConflict(ufv,true);
			}
		});

		assertTrueResponseSuccess(mc);

		//SHIFT- Order

		//Shift order cv4 - cv3
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// Moves cv4 ahead of cv3. Only the order changes; the unit and its plans are not
				// touched, which is what the checks after this step rely on.
				shift(cv4, ShiftOrderEnum.BEFORE,cv3);

			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				assertEquals(cv1.getCvNextCv(),cv2);
				assertEquals(cv4.getCvNextCv(),cv3);
				// After moving cv4 before cv3, the chain that started as cv1 -> cv2 -> cv3 -> cv4
				// must read cv1 -> cv2 -> cv4 -> cv3. cv3 becomes the tail, so its next visit is
				// not checked.
				assertEquals(cv2.getCvNextCv(),cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);


				// Reordering must not move the unit. It stays on board at cv1 and at cv4, and the
				// skipped visits cv2 and cv3 still hold nothing.
				assertEquals(1, getFndr().findAllOnBoardUfv(cv1).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv2).size());
				assertEquals(0, getFndr().findAllOnBoardUfv(cv3).size());
				assertEquals(1, getFndr().findAllOnBoardUfv(cv4).size());

				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);

				UnitFacilityVisit ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1,false);



				// The facility-114 visit keeps its position conflict after the shift, the same as
				// before it.
				ufv1 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv1);
				assertPositionConflict(ufv1,true);
			}
		});

		assertTrueResponseSuccess(mc);
	}


	//endregion Multi eqo and more than one facility in between

	//region Multi eqo and more than one facility in between

	public void testVesselTest() {

		// Under PLANS, plans discharge at facilities 112 and 111. It then expects the unit to have
		// no live visit at facilities 112, 113 or 114.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// This test runs under the PLANS visibility mode instead of PLAN_SAVE.
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY,"PLANS");

			}
		});

		String ctr1 = ArgoTestUtil.getUniqueId("ARXU");

		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);

		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		PersistenceTemplate psFcy1_1 = new PersistenceTemplate(getTestUserContextAtFcy111());

		PersistenceTemplate psFcy1_2 = new PersistenceTemplate(getTestUserContextAtFcy112());

		PersistenceTemplate psFcy1_3 = new PersistenceTemplate(getTestUserContextAtFcy113());

		PersistenceTemplate psFcy1_4 = new PersistenceTemplate(getTestUserContextAtFcy114());

		PersistenceTemplate ptYard1_1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

		PersistenceTemplate ptYard1_2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

		PersistenceTemplate ptYard1_3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		PersistenceTemplate ptYard1_4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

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

		final Long[] vvGkeyFcy5 = new Long[1];

		//Creates the vessel visits one per facility
		mc = ptYard1_1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				vvGkeyFcy1[0] = createBargeVisit(getFcy111(),visit1,vesselId);

				vvGkeyFcy2[0] = createBargeVisit(getFcy112(),visit1+_rand.nextInt(50),vesselId);

				vvGkeyFcy3[0] = createBargeVisit(getFcy113(),visit1+_rand.nextInt(50),vesselId);

				vvGkeyFcy4[0] = createBargeVisit(getFcy114(),visit1+_rand.nextInt(50),vesselId);

			}
		});

		assertTrueResponseSuccess(mc);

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

				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		//Create UNIT OnBoard ctr1 - eqo
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1,vvGkeyFcy1[0], "4200", "XXX");
		mc = ptYard1_1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				UnitFacilityVisit ufv = null;
				try {
					ufv = UnitFacilityVisit.hydrate(ufvGkey1);
					ufv.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();

				}
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard1_2, () -> {

			final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			final UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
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

		//Create discharge plan
		mc = executeWiPropagationTran(ptYard1_1, () -> {

			final UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			final UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);

				//NOT Transferred
				UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				// Each downstream facility is expected to hold no live visit for the unit at this
				// point.
				assertNull(ufv);

				//NOT Transferred
				ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv);

				//NOT Transferred
				ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv);
			}
		});

		assertTrueResponseSuccess(mc);

		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				//Clear the visibility setting again
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY,null);
			}
		});
	}


	//endregion Multi eqo and more than one facility in between
}
