/*
 * Tests how a unit's facility visits are reconciled along a chain of barge visits for one vessel
 * at successive facilities. It covers the case where a later visit is shifted in front of an
 * earlier one while the multi-facility vessel visibility setting is PLAN_SAVE. Each test builds
 * four linked visits and places units onboard or in a yard. It then plans a discharge, or a load
 * followed by a discharge, inside a work-instruction propagation transaction, and moves one visit
 * earlier with doShiftEarlier. Finally it asserts which facilities still hold a live unit facility
 * visit, whether a position conflict is flagged, and how many units each visit finds onboard.
 * Every step runs in its own persistence callback under a chosen user context, and
 * assertTrueResponseSuccess checks it before the next step starts.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

import org.testng.annotations.BeforeTest;

/**
 * In the discharge-only tests, the verification asserts follow one reading of the reordered route:
 * a unit keeps a live visit at each facility from the head of the chain up to the facility of its
 * planned discharge, and none after it. For example, if the third visit is shifted before the
 * first, the route reads Fcy113, Fcy111, Fcy112, Fcy114. A discharge at Fcy111 then leaves live
 * visits at Fcy113 and Fcy111 only.
 */
public class CarrierVisibilityInvReconciliationOnTopDischargeSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * Supplies the suffix appended to the ids of the second, third and fourth visits in each test.
	 * nextInt(50) gives 0 to 49, so only the first visit carries the bare generated id that
	 * purgeCarrierVisit is given.
	 */
	Random _rand;

	/**
	 * Passes the test name unchanged to the base test case.
	 */
	public CarrierVisibilityInvReconciliationOnTopDischargeSaTestSuite(String inS) {
		super(inS);
	}

	@Override
	@BeforeTest
	protected void setUp() throws Exception {
		// The generator is assigned before the base setup runs and before any test reaches its
		// visit-creation step, which is the only place _rand is read.
		_rand = new Random();
		super.setUp();
		// The PLAN_SAVE value is written inside its own transaction under the
		// getTestUserContextAtCpx11 context, after the base setup. Every test therefore runs with
		// it, and tearDown writes null back the same way.
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});
	}

	@Override
	protected void tearDown() throws Exception {
		// The base teardown runs first. Only after it does a separate transaction clear the
		// visibility setting to null, undoing what setUp wrote.
		super.tearDown();
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
			}
		});
	}

	/**
	 * Plans the discharge at the first facility, then moves the third visit in front of the first.
	 * The resulting route Fcy113, Fcy111, Fcy112, Fcy114 keeps the unit aboard through Fcy113 and
	 * Fcy111 only. The asserts therefore expect a live visit at Fcy113 and none at Fcy112 or
	 * Fcy114.
	 */
	public void testDischargeAtFirstMoveThirdToTop() {
		// Each PersistenceTemplate is bound to one user context, and the template that runs a step
		// sets the scope that step executes in. Here that is the complex context for chain and
		// verification work, and the yard context for creating visits and units.
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final String ctr1 = ArgoTestUtil.getUniqueId("RECU");
		final String visit1 = ArgoTestUtil.getUniqueId("VV", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The purge takes only the base id visit1. Its collector must report success
				// before any visit is created.
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		// These one-element arrays let the anonymous callbacks hand the generated visit keys back
		// out, because captured locals must be effectively final. Index 0 is the only slot used.
		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy4  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The four visits share vesselId but each sits at a different facility. The first
				// uses visit1 as its id; the others append a random 0 to 49 number to it.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Only cv1 is moved to INBOUND, in a transaction of its own before the chain is
				// linked. cv2 to cv4 keep whatever phase createBargeVisit gave them.
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);

		//Build 4 visits
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// updateCvNextCv links each visit to its successor, giving the chain cv1, cv2,
				// cv3, cv4 that the later shift reorders.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);

			}
		});

		assertTrueResponseSuccess(mc);

		//Build Ufvs

		final Long ufvGkey[] = new Long[1];
		// createUnitOnboard takes a yard session directly instead of running inside a callback. It
		// returns the unit facility visit key for a unit onboard cv1, and the next step hydrates
		// that key.
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				// Records cv1 as the actual inbound carrier and then activates the visit. A
				// BizViolation from makeActive fails the test immediately rather than being
				// reported through the collector.
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
				// The key is read back from the hydrated visit into ufvGkey[0] so the discharge
				// lambda can pass it to planDischarge.
				ufvGkey[0] = ufv1.getUfvGkey();
			}
		});

		assertTrueResponseSuccess(mc);

		//Plan Discharge At Fcy111

		mc = executeWiPropagationTran(ptYard1, () -> {
			try {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				WorkInstruction dischWi = planDischarge(getYrd1111(), ufvGkey[0], vvGkeyFcy1[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});

		assertTrueResponseSuccess(mc);

		//Shift Third To First

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// doShiftEarlier places thirdCv directly in front of firstCv. It runs in its own
				// complex-level transaction after the discharge has been planned and reported
				// successful.
				doShiftEarlier(thirdCv, firstCv);
			}
		});

		assertTrueResponseSuccess(mc);


		//Verify
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Verification starts from the unit's Fcy111 visit and asks its unit for the live
				// visit at each other facility. Fcy113 must exist because it now precedes the
				// discharge; Fcy112 and Fcy114 lie after it.
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv2);
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);
			}
		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * Plans the discharge at the third facility, then moves the third visit to the head of the
	 * chain. With Fcy113 first and the discharge there, the asserts expect no live visit at
	 * Fcy111, Fcy112 or Fcy114.
	 */
	public void testDischargeAtThirdMoveThirdToTop() {
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final String ctr1 = ArgoTestUtil.getUniqueId("RECU");
		final String visit1 = ArgoTestUtil.getUniqueId("VV", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());


		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy4  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
			}
		});

		assertTrueResponseSuccess(mc);

		//Build 4 visits as active.

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// cv1 reaches INBOUND in an earlier transaction. cv2 to cv4 are set INBOUND later,
				// in the same transaction that links them, after the links are made.
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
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
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});


		assertTrueResponseSuccess(mc);

		final Long[] ufvGkey = new Long[1];
		// The unit is placed onboard cv1 only, so any visit it has at Fcy113 must come from the
		// chain rather than from this call.
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

		//Build Ufvs
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
				ufvGkey[0] = ufv1.getUfvGkey();
			}
		});
		assertTrueResponseSuccess(mc);


		// The Fcy113 visit key leaves the lambda through this array. Verification starts from that
		// visit because the Fcy111 visit is expected to stop being live.
		final Serializable ufvGkey3[] = new Serializable[1];
		// This template uses the Yrd1131 context, so the discharge is planned from the third
		// facility's yard rather than from Yrd1111.
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		//Plan Discharge At Fcy113
		mc = executeWiPropagationTran(ptYard3, () -> {
			try {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				// The unit was created onboard cv1 only, yet the assert requires a live visit at
				// Fcy113 before any discharge is planned there.
				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				ufvGkey3[0] = ufv3.getUfvGkey();
				WorkInstruction dischWi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});

		assertTrueResponseSuccess(mc);

		//Shift Third To First

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				doShiftEarlier(thirdCv, firstCv);
			}
		});

		assertTrueResponseSuccess(mc);


		//Verify
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Hydrates the Fcy113 visit by the key stored during discharge planning, then
				// checks that Fcy111, Fcy112 and Fcy114 have no live visit for the same unit.
				UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3[0]);
				assertNotNull(ufv3);

				UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv1);
				UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv2);
				UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);
			}
		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * Plans the discharge at the last facility and moves the last visit to the head. The route
	 * becomes Fcy114, Fcy111, Fcy112, Fcy113 with the discharge first, so the asserts expect no
	 * live visit at any of the other three facilities.
	 */
	public void testDischargeAtLastMoveLastToTop() {

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final String ctr1 = ArgoTestUtil.getUniqueId("TOPU");
		final String visit1 = ArgoTestUtil.getUniqueId("TOP", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// The Yrd1141 context is the yard used to plan the discharge at the fourth facility.
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());

		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy4  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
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

				// All four visits reach INBOUND here, in a transaction that runs before they are
				// linked. This is the reverse of the order the first test uses.
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);

		//Build 4 visits
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// Linking runs in a transaction of its own after the phase change, giving cv1,
				// cv2, cv3, cv4.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
				
			}
		});

		assertTrueResponseSuccess(mc);

		//Build Ufvs

		final Long[] ufvGkey = new Long[1];
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
				ufvGkey[0] = ufv1.getUfvGkey();
			}
		});

		assertTrueResponseSuccess(mc);


		// Holds the key of the Fcy114 visit that the discharge targets. Verification restarts from
		// that visit after the shift.
		final Serializable[] ufvGkey4 = new Serializable[1];

		//Plan Discharge At Fcy114
		mc = executeWiPropagationTran(ptYard4, () -> {

			try {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				// The unit exists only onboard cv1, but a live Fcy114 visit must already be
				// present for the discharge to be planned against vvGkeyFcy4.
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				ufvGkey4[0] = ufv4.getUfvGkey();
				WorkInstruction dischWi = planDischarge(getYrd1141(), ufv4.getUfvGkey(), vvGkeyFcy4[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});

		assertTrueResponseSuccess(mc);

		//Shift Last To First
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// Moves fourthCv directly ahead of firstCv, so the discharge facility becomes the
				// head of the chain.
				doShiftEarlier(fourthCv, firstCv);
			}
		});

		assertTrueResponseSuccess(mc);

		//Verify
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Verification starts from the Fcy114 visit, because the visits at the other three
				// facilities are all asserted to be no longer live.
				UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey4[0]);
				assertNotNull(ufv4);
				UnitFacilityVisit ufv1 = ufv4.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv1);
				UnitFacilityVisit ufv2 = ufv4.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv2);
				UnitFacilityVisit ufv3 = ufv4.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);
			}
		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * Plans the discharge at the second facility and moves the third visit to the head. The route
	 * becomes Fcy113, Fcy111, Fcy112, Fcy114 with the discharge at Fcy112, so live visits are
	 * expected at Fcy112 and Fcy113 and none at Fcy114.
	 */
	public void testDischargeAtSecondMoveThirdToTop() {
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final String ctr1 = ArgoTestUtil.getUniqueId("RECU");
		final String visit1 = ArgoTestUtil.getUniqueId("VV", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		// The Yrd1121 context plans the discharge at the second facility.
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy4  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
			}
		});

		assertTrueResponseSuccess(mc);

		//Build 4 visits
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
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
				// The chain is built with the base add helper and ShiftOrderEnum.AFTER rather than
				// updateCvNextCv. Each call places one visit after its predecessor: cv2 after cv1,
				// cv3 after cv2, cv4 after cv3.
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});

		assertTrueResponseSuccess(mc);

		//Build Ufvs

		final Long ufvGkey[] = new Long[1];
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
				ufvGkey[0] = ufv1.getUfvGkey();
			}
		});

		assertTrueResponseSuccess(mc);


		//Plan Discharge At Fcy112
		mc = executeWiPropagationTran(ptYard2, () -> {
			try {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				// The unit is found through its first-facility visit. The discharge targets the
				// unit's live visit at Fcy112 on vvGkeyFcy2, not the Fcy111 visit it was created
				// with.
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				WorkInstruction dischWi = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});

		assertTrueResponseSuccess(mc);

		//Shift Third To First
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// Moves cv3 before cv1 after the discharge at Fcy112 has been planned, so the
				// shift has to reconcile an existing plan.
				doShiftEarlier(thirdCv, firstCv);
			}
		});

		assertTrueResponseSuccess(mc);

		//Verify
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				// Fcy112 is where the discharge was planned, and Fcy113 now lies before it, so
				// both must be live. Fcy114 comes after the discharge, so it must be absent.
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);
			}
		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * Five units ride the chain and four are discharged at different visits. After the third visit
	 * moves to the head, the asserts check each visit's onboard count: 5 at Fcy113, 4 at Fcy111, 3
	 * at Fcy112 and 2 at Fcy115.
	 */
	public void testDischargeAtEveryVesselMoveThirdToTop() {

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		// Each unit id comes from a different prefix, so the five units are distinct.
		final String ctr1 = ArgoTestUtil.getUniqueId("BUF1");
		final String ctr2 = ArgoTestUtil.getUniqueId("BUF2");
		final String ctr3 = ArgoTestUtil.getUniqueId("BUF3");
		final String ctr4 = ArgoTestUtil.getUniqueId("BUF4");
		final String ctr5 = ArgoTestUtil.getUniqueId("BUF5");
		final String visit1 = ArgoTestUtil.getUniqueId("BUF", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());

		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});

		assertTrueResponseSuccess(mc);

		// In this test the fourth visit of the chain is at Fcy115, and its key is held in
		// vvGkeyFcy5.
		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy5  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				// The fourth visit is created at Fcy115 instead of Fcy114, and later steps look it
				// up through getFcy115.
				vvGkeyFcy5[0] = createBargeVisit(getFcy115(), visit1+_rand.nextInt(50), vesselId);
			}
		});

		assertTrueResponseSuccess(mc);

		//Build 4 visits
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
				// add builds the chain cv1, cv2, cv3, cv5 before any phase change, the reverse of
				// the order used in the tests that set phases first.
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv5, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		//Bring all visits to Inbound
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// All four visits are moved to INBOUND in one transaction after linking.
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				CarrierVisit cv5 = CarrierVisit.hydrate(vvGkeyFcy5[0]);
				cv5.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);



		//Build Ufvs

		final Long[] ufvGkey = new Long[1];
		// All five units are created onboard cv1, each with its own last argument from XX1 to XX5.
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XX1");
		Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XX2");
		Serializable ufvGkey3 = createUnitOnboard(sessionForYard1111(), ctr3, vvGkeyFcy1[0], "4200", "XX3");
		Serializable ufvGkey4 = createUnitOnboard(sessionForYard1111(), ctr4, vvGkeyFcy1[0], "4200", "XX4");
		Serializable ufvGkey5 = createUnitOnboard(sessionForYard1111(), ctr5, vvGkeyFcy1[0], "4200", "XX5");
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
				UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey4);
				UnitFacilityVisit ufv5 = UnitFacilityVisit.hydrate(ufvGkey5);
				// Only ufv1 gets cv1 as its actual inbound carrier. All five visits are then
				// activated, and any BizViolation fails the test.
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
					ufv2.makeActive();
					ufv3.makeActive();
					ufv4.makeActive();
					ufv5.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
				ufvGkey[0] = ufv1.getUfvGkey();
				// The first four visits are set to S20_INBOUND but ufv5 is not. ufv5 is also never
				// given a discharge, so it stays aboard at every visit and adds one to each count.
				ufv1.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
				ufv2.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
				ufv3.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
				ufv4.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);


		//Plan Discharge at every vessel
		mc = executeWiPropagationTran(ptYard1, () -> {
			try {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				WorkInstruction dischWi = planDischarge(getYrd1111(), ufv1.getUfvGkey(), vvGkeyFcy1[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard2, () -> {
			try {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2);
				// Units 2 to 4 are located through their first-facility visit. Each discharge is
				// then planned on that unit's live visit at the discharge facility.
				UnitFacilityVisit ufv2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				WorkInstruction dischWi = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard3, () -> {

			try {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey3);
				UnitFacilityVisit ufv3 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				WorkInstruction dischWi = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = executeWiPropagationTran(ptYard4, () -> {
			try {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey4);
				// Unit 4's discharge targets its visit at Fcy115 through the Yrd1141 context,
				// which makes the last visit in the chain its discharge point.
				UnitFacilityVisit ufv4 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
				assertNotNull(ufv4);
				WorkInstruction dischWi = planDischarge(getYrd1141(), ufv4.getUfvGkey(), vvGkeyFcy5[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});
		assertTrueResponseSuccess(mc);



		//Check next facility visits, then shift Third To First
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Before the shift, each unit discharged at Fcy111, Fcy112 or Fcy113 must have no
				// live visit at the next facility. Unit 4 is discharged at Fcy115 and must still
				// hold one at Fcy113, which it passes first.
				UnitFacilityVisit firstUnit = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(firstUnit);
				UnitFacilityVisit nextUfv = firstUnit.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(nextUfv);

				UnitFacilityVisit secondUnit = UnitFacilityVisit.hydrate(ufvGkey2);
				assertNotNull(secondUnit);
				nextUfv = secondUnit.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(nextUfv);

				UnitFacilityVisit thirdUnit = UnitFacilityVisit.hydrate(ufvGkey3);
				assertNotNull(thirdUnit);
				nextUfv = thirdUnit.getUfvUnit().getUfvForFacilityLiveOnly(getFcy115());
				assertNull(nextUfv);

				UnitFacilityVisit fourthUnit = UnitFacilityVisit.hydrate(ufvGkey4);
				assertNotNull(fourthUnit);
				nextUfv = fourthUnit.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(nextUfv);

				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// The shift runs in the same transaction as the pre-shift checks, after they have
				// passed.
				doShiftEarlier(thirdCv, firstCv);

			}
		});

		assertTrueResponseSuccess(mc);


		//Verify
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// fourthCv is the Fcy115 visit, the fourth in the chain.
				CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy5[0]);

				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				UnitFacilityVisit.hydrate(ufvGkey2);
				UnitFacilityVisit.hydrate(ufvGkey3);
				UnitFacilityVisit.hydrate(ufvGkey4);
				UnitFacilityVisit.hydrate(ufvGkey5);

				CarrierVisibilityManager cm = (CarrierVisibilityManager)Roastery.getBean("carrierVisibilityManager");

                // findAllOnBoardUfv is asked for each visit in the new route order Fcy113, Fcy111,
                // Fcy112, Fcy115. At the head all five units are aboard. Unit 3 leaves at Fcy113,
                // giving 4 at Fcy111; unit 1 leaves there, giving 3 at Fcy112.
                List<UnitFacilityVisit> nextOnboardUfvs1 = getFndr().findAllOnBoardUfv(firstCv);
                List<UnitFacilityVisit> nextOnboardUfvs2 = getFndr().findAllOnBoardUfv(secondCv);
                List<UnitFacilityVisit> nextOnboardUfvs3 = getFndr().findAllOnBoardUfv(thirdCv);
                List<UnitFacilityVisit> nextOnboardUfvs4 = getFndr().findAllOnBoardUfv(fourthCv);
                assertNotNull(nextOnboardUfvs1);
                assertNotNull(nextOnboardUfvs2);
                assertNotNull(nextOnboardUfvs3);
                assertNotNull(nextOnboardUfvs4);
                //Third visit should be on top, 5 ufvs
                assertEquals(5, nextOnboardUfvs3.size());

                //First visit should have 4 UFVs
                assertEquals(4, nextOnboardUfvs1.size());

                // At Fcy112 units 2, 4 and 5 remain aboard, because units 3 and 1 were discharged
                // at the two visits before it.
                assertEquals(3, nextOnboardUfvs2.size());
                // At Fcy115 only units 4 and 5 are counted, because unit 2 was discharged at
                // Fcy112.
                assertEquals(2, nextOnboardUfvs4.size());

			}
		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * Two units ride the chain and only the second is discharged, at Fcy112. The fourth visit then
	 * moves to the head, giving Fcy114, Fcy111, Fcy112, Fcy113. Unit 2 should hold live visits at
	 * Fcy114 and Fcy112 but not Fcy113, and the onboard counts should be 2, 2, 2 and 1.
	 */
	public void testDischargeAtSecondMoveFourthToTop() {

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final String ctr1 = ArgoTestUtil.getUniqueId("REC1U");
		final String ctr2 = ArgoTestUtil.getUniqueId("REC2U");
		final String visit1 = ArgoTestUtil.getUniqueId("SV", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy4  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
			}
		});

		assertTrueResponseSuccess(mc);

		//Build 4 visits
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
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
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});

		assertTrueResponseSuccess(mc);

		//Build Ufvs

		final Long ufvGkey[] = new Long[1];
		// Both units are created onboard cv1 with the same last argument. Only the first is given
		// cv1 as its actual inbound carrier, but both are activated.
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
		Serializable ufvGkey2 = createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXX");
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
					ufv2.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
				ufvGkey[0] = ufv1.getUfvGkey();
			}
		});

		assertTrueResponseSuccess(mc);

		//Plan Discharge At fcy112
		mc = executeWiPropagationTran(ptYard2, () -> {
			try {
				// The discharge belongs to the second unit only. The first unit has no planned
				// discharge and so stays aboard across the whole chain.
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey2);
				UnitFacilityVisit ufv2 = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				WorkInstruction dischWi = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});

		assertTrueResponseSuccess(mc);

		//Check Positions
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);


				// Despite its name, ufv1 here is the second unit's visit, hydrated from ufvGkey2.
				// Before the shift, Fcy113 and Fcy114 lie after its discharge at Fcy112, so
				// neither may be live.
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey2);
				assertNotNull(ufv1);
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);

			}
		});

		assertTrueResponseSuccess(mc);

		//Shift Fourth To First

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// Moves the fourth visit in front of the first, placing Fcy114 ahead of the
				// facility where unit 2 is discharged.
				doShiftEarlier(fourthCv, firstCv);
			}
		});
		assertTrueResponseSuccess(mc);

		//Verify
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey2);
				assertNotNull(ufv1);
				// After the shift, Fcy114 precedes the Fcy112 discharge, so a live Fcy114 visit is
				// expected again. Fcy113 still follows the discharge and stays absent.
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);


                CarrierVisibilityManager cm = (CarrierVisibilityManager)Roastery.getBean("carrierVisibilityManager");

                List<UnitFacilityVisit> nextOnboardUfvs1 = getFndr().findAllOnBoardUfv(firstCv);
                List<UnitFacilityVisit> nextOnboardUfvs2 = getFndr().findAllOnBoardUfv(secondCv);
                List<UnitFacilityVisit> nextOnboardUfvs3 = getFndr().findAllOnBoardUfv(thirdCv);
                List<UnitFacilityVisit> nextOnboardUfvs4 = getFndr().findAllOnBoardUfv(fourthCv);
                // Fcy114, Fcy111 and Fcy112 each count both units, because unit 2 is discharged
                // only at Fcy112, the last of the three.
                assertEquals(2, nextOnboardUfvs4.size());
                assertEquals(2, nextOnboardUfvs1.size());
                assertEquals(2, nextOnboardUfvs2.size());
                // Only unit 1 is still aboard at Fcy113, giving a count of 1.
                assertEquals(1, nextOnboardUfvs3.size());


			}
		});

		assertTrueResponseSuccess(mc);
	}

	/**
	 * The unit is loaded at the first facility and discharged at the second, and then the second
	 * visit is moved ahead of the first. After the shift the discharge comes before the load. The
	 * asserts expect a position conflict on the Fcy112 visit, live visits at Fcy113 and Fcy114
	 * again, and one onboard unit at cv2, cv3 and cv4.
	 */
	public void testLoadAtFirstDischargeAtSecondMoveSecondToTopPlans() {
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final String ctr1U = ArgoTestUtil.getUniqueId("SAR1U");
		final String ctr2U = ArgoTestUtil.getUniqueId("SAR2U");
		final String visit1 = ArgoTestUtil.getUniqueId("SAR", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy4  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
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
				// All four visits reach INBOUND in one transaction before they are linked in the
				// next.
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);

		//Build 4 visits
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});

		assertTrueResponseSuccess(mc);

		//Build Ufvs

		//Load at Fcy111
		Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1U, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
		// planLoad onto cv1 and updateObCv(cv1) run in the same propagation transaction under the
		// Fcy111 facility template. This lambda has no BizViolation handling.
		MessageCollector mc1 = executeWiPropagationTran(ptFcy1, () -> {
			WorkInstruction wi = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1[0]);
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
			CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
			ufv.updateObCv(cv);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc1);


		//Check Ufvs at the next facilities
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Once loaded onto cv1, the unit must hold live visits at Fcy112, Fcy113 and
				// Fcy114, the facilities after the load.
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
			}
		});
		assertTrueResponseSuccess(mc);

		//Discharge at Fcy112
		final Long dischWi[] = new Long[1];
		// The discharge is planned under the Fcy112 facility template with the Yrd1121 yard,
		// against the unit's Fcy112 visit on vvGkeyFcy2. The work instruction key is kept in
		// dischWi.
		mc1 = executeWiPropagationTran(ptFcy2, () -> {
			UnitFacilityVisit loadUnit = UnitFacilityVisit.hydrate(ufvGkey1);
			UnitFacilityVisit ufv2 = loadUnit.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv2);
			CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
			try {
				WorkInstruction workInstruction = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
				assertNotNull(workInstruction);
				dischWi[0] = workInstruction.getWiGkey();
			} catch (BizViolation inBizViolation) {
				fail();
			}

		});

		assertTrueResponseSuccess(mc1);

		//Check Positions
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);


				// After the discharge at Fcy112, the later visits at Fcy113 and Fcy114 must no
				// longer be live.
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);
				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);
			}
		});

		assertTrueResponseSuccess(mc);

		//Shift Second To First

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				// Moves the Fcy112 visit, where the discharge is planned, ahead of the Fcy111
				// visit, where the load is planned.
				doShiftEarlier(secondCv, firstCv);
			}
		});

		assertTrueResponseSuccess(mc);

		//Verify2
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// Checks that the shift left cv2's next visit pointing at cv1.
				assertEquals(secondCv.getCvNextCv(), firstCv);

				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				// The Fcy112 visit is expected to carry a position conflict, and Fcy113 and Fcy114
				// are expected to be live again after the reordering.
				assertPositionConflict(ufv2, true);
				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);


                CarrierVisibilityManager cm = (CarrierVisibilityManager)Roastery.getBean("carrierVisibilityManager");

                // No count is taken for cv1. Each of cv2, cv3 and cv4 is expected to report
                // exactly the one loaded unit.
                List<UnitFacilityVisit> nextOnboardUfvs2 = getFndr().findAllOnBoardUfv(secondCv);
                List<UnitFacilityVisit> nextOnboardUfvs3 = getFndr().findAllOnBoardUfv(thirdCv);
                List<UnitFacilityVisit> nextOnboardUfvs4 = getFndr().findAllOnBoardUfv(fourthCv);
                assertEquals(1, nextOnboardUfvs4.size());
                assertEquals(1, nextOnboardUfvs2.size());
                assertEquals(1, nextOnboardUfvs3.size());
			}
		});

		assertTrueResponseSuccess(mc);
	}

	/**
	 * The unit is loaded at the second facility and discharged at the third, and then the third
	 * visit moves to the head, giving Fcy113, Fcy111, Fcy112, Fcy114. The asserts expect a
	 * position conflict on the Fcy113 visit, no live visit at Fcy111, and a live Fcy114 visit
	 * again.
	 */
	public void testLoadAtSecondDischargeAtThirdMoveThirdToTopPlans() {
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final String ctr1U = ArgoTestUtil.getUniqueId("JAD1U");
		final String visit1 = ArgoTestUtil.getUniqueId("JAD", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());

		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});

		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy4  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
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
				// All four visits are made INBOUND before the chain is built in a later
				// transaction.
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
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
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);


		//Build Ufvs

		//Load at Fcy112
		Serializable ufvGkey1 = createUnitInYard(sessionForYard1121(), ctr1U, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
		// The load onto cv2 and updateObCv(cv2) run together under the Fcy112 facility template.
		MessageCollector mc1 = executeWiPropagationTran(ptFcy2, () -> {
			CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy2[0]);
			WorkInstruction wi = planLoad(getYrd1121(), ufvGkey1, vvGkeyFcy2[0]);
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
			ufv.updateObCv(carrierVisit);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc1);


		//Check Ufvs at the other facilities
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv2);
				// The load happens at the second facility, so Fcy111, which comes before it, must
				// have no live visit. Fcy113 and Fcy114, which come after it, must have live
				// visits.
				UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv1);
				UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
			}
		});
		assertTrueResponseSuccess(mc);

		//Discharge at Fcy113
		final Long dischWi[] = new Long[1];
		// The discharge is planned under the Fcy113 facility template and Yrd1131 yard, against
		// the unit's Fcy113 visit on vvGkeyFcy3.
		mc1 = executeWiPropagationTran(ptFcy3, () -> {
			UnitFacilityVisit loadUnit = UnitFacilityVisit.hydrate(ufvGkey1);
			UnitFacilityVisit ufv3 = loadUnit.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv3);
			try {
				WorkInstruction workInstruction = planDischarge(getYrd1131(), ufv3.getUfvGkey(), vvGkeyFcy3[0]);
				assertNotNull(workInstruction);
				dischWi[0] = workInstruction.getWiGkey();
			} catch (BizViolation inBizViolation) {
				fail();
			}

		});

		assertTrueResponseSuccess(mc1);

		//Check Positions after discharge at 3rd Vessel
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);


				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv2);
				// After the discharge at Fcy113, Fcy114 lies beyond it and must no longer be live.
				// Fcy111 is still absent.
				UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv1);
				UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);
			}
		});

		assertTrueResponseSuccess(mc);

		//Shift Third To First
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// Moves the discharge visit cv3 ahead of cv1, so the discharge now comes before
				// the load visit cv2.
				doShiftEarlier(thirdCv, firstCv);
			}
		});

		assertTrueResponseSuccess(mc);

		//Check Position Conflicts
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// Checks that the shift left cv3's next visit pointing at cv1.
				assertEquals(thirdCv.getCvNextCv(), firstCv);

				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv2);
				UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv1);
				// Fcy111 stays without a live visit. The Fcy113 visit must be flagged with a
				// position conflict, and Fcy114 must be live again.
				UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertPositionConflict(ufv3, true);
				UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);


                CarrierVisibilityManager cm = (CarrierVisibilityManager)Roastery.getBean("carrierVisibilityManager");

                List<UnitFacilityVisit> nextOnboardUfvs2 = getFndr().findAllOnBoardUfv(secondCv);
                List<UnitFacilityVisit> nextOnboardUfvs3 = getFndr().findAllOnBoardUfv(thirdCv);
                List<UnitFacilityVisit> nextOnboardUfvs4 = getFndr().findAllOnBoardUfv(fourthCv);
			}
		});

		assertTrueResponseSuccess(mc);
	}

	/**
	 * Repeats the discharge at the second facility, but the unit has a null last argument and the
	 * third visit moves only ahead of the second. The route Fcy111, Fcy113, Fcy112, Fcy114 keeps
	 * Fcy113 and Fcy112 live and leaves Fcy114 absent.
	 */
	public void testDischargeAtSecondMoveThirdToTopWithoutSlot() {
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final String ctr1 = ArgoTestUtil.getUniqueId("RECU");
		final String visit1 = ArgoTestUtil.getUniqueId("VV", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("VES", 5);
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

		//Purge carrier visits
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		final Long[] vvGkeyFcy1  = new Long[1];
		final Long[] vvGkeyFcy2  = new Long[1];
		final Long[] vvGkeyFcy3  = new Long[1];
		final Long[] vvGkeyFcy4  = new Long[1];

		//Create Visit
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1+_rand.nextInt(50), vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1+_rand.nextInt(50), vesselId);
			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});
		assertTrueResponseSuccess(mc);

		//Build 4 visits
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// Links the chain with updateCvNextCv, then sets cv2 to cv4 to INBOUND in the same
				// transaction.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
				
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});

		assertTrueResponseSuccess(mc);

		//Build Ufvs

		final Long ufvGkey[] = new Long[1];
		// This is the only createUnitOnboard call in the suite that passes null as its last
		// argument.
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", null);
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation inBizViolation) {
					fail();
				}
				ufvGkey[0] = ufv1.getUfvGkey();
			}
		});

		assertTrueResponseSuccess(mc);


		// Holds the Fcy112 visit key taken from inside the discharge lambda.
		final Serializable[] ufvGkey2 = new Serializable[1];
		// Uses the Yrd1121 yard context so the discharge is planned at the second facility.
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		//Plan Discharge At Fcy112
		mc = executeWiPropagationTran(ptYard2, () -> {
			try {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				ufvGkey2[0] = ufv2.getUfvGkey();
				WorkInstruction dischWi = planDischarge(getYrd1121(), ufv2.getUfvGkey(), vvGkeyFcy2[0]);
				assertNotNull(dischWi);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
		});

		assertTrueResponseSuccess(mc);

		//Shift Third Before Second
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// The shift target is the second visit, not the first, so cv1 stays at the head
				// and only cv3 and cv2 swap.
				doShiftEarlier(thirdCv, secondCv);

			}
		});

		assertTrueResponseSuccess(mc);


		//Verify
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit secondCv = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// Checks that cv3 now sits directly ahead of cv2.
				assertEquals(thirdCv.getCvNextCv(), secondCv);

				// Hydrates by the Long key read back during activation rather than by the
				// Serializable key that createUnitOnboard returned.
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey[0]);
				assertNotNull(ufv1);
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);

			}
		});

		assertTrueResponseSuccess(mc);
	}


	/**
	 * Delegates to the base shift helper with ShiftOrderEnum.BEFORE. After calling it, the tests
	 * assert that the selected visit's getCvNextCv equals inShiftBeforeCv, meaning the selected
	 * visit sits directly ahead of it.
	 */
	public void doShiftEarlier(CarrierVisit inSelectedVisit, CarrierVisit inShiftBeforeCv) {
		shift(inSelectedVisit, ShiftOrderEnum.BEFORE, inShiftBeforeCv);
	}
}
