/*
 * Tests how a chain of barge visits that share one visit id across facilities fcy111 to fcy114
 * stays in step with a unit's facility visits when the chain is reordered. Each test runs a fixed
 * series of separate transactions: purge leftovers, create the visits, create a unit onboard or in
 * a yard, set its outbound visit and link the visits with add, plan work through
 * executeWiPropagationTran, reorder with shift or add, then reload and assert which facilities
 * still hold a live visit, which slots and plans they report and whether a position conflict is
 * flagged. Generated keys cross transactions through one-element arrays. setUp and tearDown switch
 * the multi-facility visibility setting on and off around the tests.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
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

import org.testng.annotations.BeforeTest;
import com.talbero.argo.business.model.LocPosition;
import junit.framework.TestCase;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

/**
 * Tests how carrier visits are ordered across facilities and how the unit facility visits
 * follow when a vessel visit is shifted to arrive earlier.
 */
public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * Passes the test name straight to the base test case. The class declares no fields, so all
	 * state shared between steps lives in the database, in the settings that setUp and tearDown
	 * touch, and in each test's local arrays.
	 */
	public CarrierVisibilityInvReconciliationSaTestSuite(String inS) {
		super(inS);
	}

    /**
     * Base setup runs first. Then the multi-facility vessel visibility setting is written as
     * PLAN_SAVE inside a transaction opened through PersistenceTemplate.invoke under the cpx11
     * user context. Every reorder the tests perform runs with this value in place, and tearDown
     * sets it back to null.
     */
    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        super.setUp();

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});

	}

    /**
     * Undoes setUp after the base teardown. The visibility setting goes back to null, and the
     * unit-in-facilities setting is cleared. Only testVVPhaseTransitionCreatedToInbound sets that
     * second setting, so neither value carries into a later test.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
				clearSetting(ArgoConfig.SP_USE_UNIT_IN_FACILITIES);
			}
		});
    }

	/**
	 * A unit onboard the visit at the first facility is planned for discharge at the third facility.
	 * After the third visit is shifted before the second, the unit keeps its visits at the first
	 * and third facilities only.
	 */
	public void testVesselArrivingEarlierPart1() {
		// Unique container, visit and vessel ids keep each run apart from data left by earlier
		// runs. The visit id is handed to purgeCarrierVisit before any visit is created with it,
		// so the four visits made below are the only ones this test works with.
		String ctr1 = ArgoTestUtil.getUniqueId("HRXU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		// assertTrueResponseSuccess follows every invoke in the file. A step whose transaction
		// reports errors stops the test at that step, rather than at a later assertion that would
		// only show a confusing side effect.
		assertTrueResponseSuccess(mc);

		// One-element arrays are needed because anonymous callbacks and lambdas can only read
		// locals that are effectively final. The creating callback writes each generated visit key
		// into slot 0, and every later transaction reads it back from there.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];

		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Four barge visits share the same visit id and vessel id, one at each of fcy111,
				// fcy112, fcy113 and fcy114, all created under the yard1111 context.
				// testVesselArrivingEarlierPart1 relies on the add calls below for their order,
				// and testRevertSHOBPlanAfterLoad asserts that a newly created visit has no next
				// visit.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
			}
		});
		assertTrueResponseSuccess(mc);

		// The unit is created onboard the fcy111 visit through the yard1111 session with slot XXX.
		// The returned key is the one ufv every later step hydrates and then walks from, through
		// getUfvUnit, to reach the unit's visits at the other facilities.
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

		//Establish an carrierVisitSequence
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// The outbound visit is set before the chain is built. After add places cv2 after
				// cv1, cv3 after cv2 and cv4 after cv3, the order is 1, 2, 3, 4. The next
				// transaction expects the unit to already hold live visits at fcy112, fcy113 and
				// fcy114, one for each later visit in the chain.
				ufv1.updateObCv(cv1);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		// executeWiPropagationTran runs the lambda under the yard1131 context. planDischarge can
		// throw BizViolation, so the call sits in a try block that turns any violation into a test
		// failure with a fixed message.
		mc = executeWiPropagationTran(ptYard3,
				() -> {
					UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
					assertNotNull(loadUfv);

					// Every lookup goes through the unit, so any of its facility visits leads to
					// all the others. The fcy112 and fcy114 checks confirm that the chain produced
					// those visits before the discharge is planned at fcy113.
					UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
					assertNotNull(ufv);
					ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
					assertNotNull(ufv);
					ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
					assertNotNull(ufv);
					try {
						// The discharge targets the fcy113 ufv and cv3, so the plan sits at the
						// third facility of the original order.
						WorkInstruction wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
						assertNotNull(wi);
					} catch (BizViolation inBizViolation) {
						fail("Error creating discharge plan ");
					}
				}
		);
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// Moving cv3 before cv2 turns the order 1, 2, 3, 4 into 1, 3, 2, 4. The discharge
				// at fcy113 now comes directly after fcy111, and the checks below expect the unit
				// to have no live visit at fcy112 or fcy114.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		// Verification runs in its own transaction and starts only after the shift transaction has
		// reported success, so the lookups read the state the reorder left behind.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				// ufv1 is reassigned to each lookup result. After an assertNull the variable holds
				// null, so the key is rehydrated before the next lookup. Calling getUfvUnit on
				// null would throw a NullPointerException.
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv1);
				ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv1);
				ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				Unit unit1 = reloadUnitById(ctr1);
				// The count of 2 covers fcy111, where the unit is onboard, and fcy113, where the
				// discharge is planned. These are the only two lookups above that return a live
				// visit.
				assertUfvSize(unit1, 2);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * An export unit in the yard at the second facility is planned for load onto the second visit.
	 * After the third visit is shifted before the second, the unit keeps two visits and has no
	 * position conflict at the second facility.
	 */
	public void testVesselArrivingEarlierPart1a() {
		// Same steps as the previous test, but the unit is an export FCL container created in the
		// yard through the yard1121 session. The checks expect it never to hold a live visit at
		// fcy111, before or after the reorder.
		String ctr3 = ArgoTestUtil.getUniqueId("SRXU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());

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

		// createUnitInYard returns the key of the unit's yard ufv. The callback below hydrates
		// that key and sets its outbound visit before building the chain.
		Serializable ufvGkey3 = createUnitInYard(sessionForYard1121(), ctr3
				, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

		//Establish an carrierVisitSequence
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				assertNotNull(ufv3);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// Outbound is set to cv2, the fcy112 visit, which is also the visit the load below
				// targets. The three add calls then give the order 1, 2, 3, 4.
				ufv3.updateObCv(cv2);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard2,
				()-> {
					UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
					assertNotNull(loadUfv);

					UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
					assertNotNull(ufv);
					// The load is planned from the unit's fcy112 ufv, found through the unit, onto
					// cv2 under the yard1121 context.
					WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
					assertNotNull(wi);
				}
				);
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// Same reorder as before: 1, 2, 3, 4 becomes 1, 3, 2, 4. This time the unit is
				// loaded at fcy112, so the expected result keeps fcy112 and fcy114 and drops
				// fcy113, even though fcy113 now comes earlier in the chain.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				assertNotNull(ufv3);
				// The fcy111 lookup must return null, so the key is rehydrated afterwards. From
				// the non-null fcy114 result the walk continues straight on to fcy112 without
				// rehydrating.
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv3);
				ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv3);
				// The fcy112 ufv is expected to have no position conflict. Moving fcy113 ahead of
				// the load facility does not disturb the load plan there.
				assertFalse(ufv3.hasPositionConflict());

				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);
				Unit unit3 = reloadUnitById(ctr3);
				// Two visits remain, fcy112 and fcy114, matching the two non-null lookups above.
				assertUfvSize(unit3, 2);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * An export unit in the yard at the third facility is planned for load onto the third visit.
	 * After the third visit is shifted before the second, the unit keeps three visits, including
	 * the one at the third facility.
	 */
	public void testVesselArrivingEarlierPart1b() {
		// Same shape again, with the export unit created in the yard through the yard1131 session.
		// Its outbound visit and its load are both on cv3, the fcy113 visit.
		String ctr4 = ArgoTestUtil.getUniqueId("PAXU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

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

		// The yard ufv key returned here belongs to the fcy113 facility visit that the load lambda
		// later looks up through the unit.
		Serializable ufvGkey4 = createUnitInYard(sessionForYard1131(), ctr4, UnitCategoryEnum.EXPORT
				, FreightKindEnum.FCL);

		//Establish an carrierVisitSequence
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey4);
				assertNotNull(ufv4);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				ufv4.updateObCv(cv3);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard3,
				()-> {
					UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey4);
					assertNotNull(loadUfv);

					UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
					assertNotNull(ufv);
					// The load runs from the fcy113 ufv onto cv3. After the reorder fcy113 is
					// second in the order 1, 3, 2, 4.
					WorkInstruction wi = planLoad(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
					assertNotNull(wi);
				}
		);
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// After this shift fcy113 comes before fcy112. The checks below still expect live
				// visits at fcy112 and fcy114 alongside fcy113, three in total, and none at
				// fcy111.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv4 = UnitFacilityVisit.hydrate(ufvGkey4);
				assertNotNull(ufv4);
				ufv4 = ufv4.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv4);
				ufv4 = UnitFacilityVisit.hydrate(ufvGkey4);
				ufv4 = ufv4.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				ufv4 = ufv4.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv4);
				ufv4 = ufv4.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull("Ufv exists : " + ufv4, ufv4);
				Unit unit4 = reloadUnitById(ctr4);
				assertUfvSize(unit4, 3);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	//union scenario
	public void testVesselArrivingEarlierPart2() {
		// The unit reaches the fcy111 visit through a stowplan and is discharged at fcy114, the
		// last visit in the chain. The discharge stays last after the reorder 1, 3, 2, 4, so all
		// four facility visits are expected to stay live.
		String ctr7 = ArgoTestUtil.getUniqueId("PA7U");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());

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

		// createUnitOnboardViaStowplan takes the yard1111 user context rather than a session, and
		// receives the fcy111 visit key and 4200 with no slot argument. The returned key is final
		// so the callback and the lambda below can read it.
		final Serializable ufvGkey7 = createUnitOnboardViaStowplan(getTestUserContextAtYrd1111(), ctr7, vvGkeyFcy1[0], "4200");
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv7 = UnitFacilityVisit.hydrate(ufvGkey7);
				assertNotNull(ufv7);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				ufv7.updateObCv(cv1);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		// Runs under the yard1141 context. The discharge goes onto cv4 from the fcy114 ufv, with
		// getYrd1112() passed as the yard location.
		mc = executeWiPropagationTran(ptYard4, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey7);
			assertNotNull(loadUfv);

			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
			assertNotNull(ufv);

			// The work instruction starts as null so it is definitely assigned after the try
			// block. If planDischarge throws, fail raises an AssertionError and the null check
			// after the block never runs.
			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1112(), ufv.getUfvGkey(), vvGkeyFcy4[0]);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan ");
			}
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// 1, 2, 3, 4 becomes 1, 3, 2, 4. The discharge at fcy114 is still last, so every
				// other facility still comes before it.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv7 = UnitFacilityVisit.hydrate(ufvGkey7);
				assertNotNull(ufv7);
				// Every lookup in this block is expected to return a value, so the chain of
				// reassignments never needs to rehydrate the key.
				ufv7 = ufv7.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv7);
				ufv7 = ufv7.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv7);
				ufv7 = ufv7.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv7);
				ufv7 = ufv7.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv7);

				Unit unit = reloadUnitById(ctr7);
				assertUfvSize(unit, 4);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	// Multiple UFV traversal - pick up planning with no union
	public void testVesselArrivingEarlierPart2a() {
		// The unit is onboard the fcy111 visit with slot XXX, and no outbound visit is set. A
		// shift-on-board to slot ZZZ is planned at fcy113, and the test checks which facility
		// visits take on ZZZ after the reorder.
		String ctr6 = ArgoTestUtil.getUniqueId("PA6U");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());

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

		final Serializable ufvGkey6 = createUnitOnboard(sessionForYard1111(), ctr6, vvGkeyFcy1[0], "4200", "XXX");
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Only the chain is built in this transaction. updateObCv is not called anywhere
				// in this test, so the unit's outbound carrier is whatever createUnitOnboard
				// assigned.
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


		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey6);
			assertNotNull(loadUfv);

			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);

			// Plans a shift-on-board from the fcy113 ufv onto cv3, to slot ZZZ, under the yard1131
			// context.
			WorkInstruction wi = planShiftOnboard(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0], "ZZZ");
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// New order 1, 3, 2, 4. fcy113, where the shift-on-board is planned, now comes
				// right after fcy111, and fcy112 and fcy114 follow it.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv6 = UnitFacilityVisit.hydrate(ufvGkey6);
				assertNotNull(ufv6);
				// The hydrated ufv's last known position is at the same location as its actual
				// inbound carrier, so the unit is still on that visit. The check after it expects
				// this ufv to have no final planned position.
				assertEquals(ufv6.getUfvActualIbCv().getLocGkey(), ufv6.getUfvLastKnownPosition().getPosLocGkey());
				LocPosition plndPost = ufv6.getFinalPlannedPosition();
				assertNull(plndPost);
				ufv6 = ufv6.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv6);
				// Expected slots in the order 1, 3, 2, 4: fcy111 keeps XXX. fcy114 and fcy112,
				// which come after the plan, already report ZZZ. fcy113 keeps XXX as its last
				// known slot, with ZZZ as its final planned slot.
				assertEquals("XXX", ufv6.getUfvLastKnownPosition().getPosSlot());
				ufv6 = ufv6.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv6);
				assertEquals("ZZZ", ufv6.getUfvLastKnownPosition().getPosSlot());
				ufv6 = ufv6.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv6);
				assertEquals("ZZZ", ufv6.getUfvLastKnownPosition().getPosSlot());
				ufv6 = ufv6.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv6);
				assertEquals("XXX", ufv6.getUfvLastKnownPosition().getPosSlot());
				plndPost = ufv6.getFinalPlannedPosition();
				assertNotNull(plndPost);
				assertEquals("ZZZ", ufv6.getFinalPlannedPosition().getPosSlot());

				Unit unit3 = reloadUnitById(ctr6);
				assertUfvSize(unit3, 4);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	// Multiple UFV traversal - pick up planning with union
	public void testVesselArrivingEarlierPart2b() {
		// An export unit sits in the yard at yard1111 with its outbound set to cv2, while the load
		// below targets cv1. All four facility visits are expected to stay live after the reorder.
		String ctr8 = ArgoTestUtil.getUniqueId("PA8U");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());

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

		final Serializable ufvGkey8 = createUnitInYard(sessionForYard1111(), ctr8, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv8 = UnitFacilityVisit.hydrate(ufvGkey8);
				assertNotNull(ufv8);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				ufv8.updateObCv(cv2);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);


		mc = executeWiPropagationTran(ptYard1, () -> {
			// planLoad receives ufvGkey8 directly, the key of the yard ufv, instead of a ufv found
			// through the unit as in the other tests. The target visit is cv1 under the yard1111
			// context.
			WorkInstruction wi = planLoad(getYrd1111(), ufvGkey8, vvGkeyFcy1[0]);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// 1, 2, 3, 4 becomes 1, 3, 2, 4. The load at fcy111 heads both orders, and the
				// checks expect no facility to drop out.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv8 = UnitFacilityVisit.hydrate(ufvGkey8);
				assertNotNull(ufv8);
				ufv8 = ufv8.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv8);
				ufv8 = ufv8.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv8);
				ufv8 = ufv8.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv8);
				ufv8 = ufv8.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv8);

				Unit unit1 = reloadUnitById(ctr8);
				assertUfvSize(unit1, 4);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Unit onboard the fcy111 barge visit gets a shift-on-board plan, then the fcy113 visit
	 * is shifted before the fcy112 visit; the unit keeps slot XXX at fcy111, shows ZZZ at
	 * the other facilities and has 4 ufvs.
	 */
	public void testVesselArrivingEarlierPart2c() {
		// Unlike Part2a, the shift-on-board is planned at fcy111 rather than fcy113. So every
		// facility after fcy111 in the new order, fcy113 included, is expected to report ZZZ as
		// its last known slot.
		final String ctr9 = ArgoTestUtil.getUniqueId("PA9U");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		final PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());		
		final PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());		
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());
		
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);		

		// one barge visit per facility, all with the same visit id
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
		// load unit 9 to vessel fcy1
		final Serializable ufvGkey9 = 
				createUnitOnboard(sessionForYard1111(), ctr9, vvGkeyFcy1[0], "4200", "XXX");
		
		// order visits fcy1, 2, 3, 4: add 2 after 1, add 3 after 2, add 4 after 3
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				final CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				final CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				final CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// rollout vessel ordering in cpx
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}	
		});
		assertTrueResponseSuccess(mc);		
		// plan shift-on-board for ctr9 with wi propagation
		mc = executeWiPropagationTran(ptYard1, () -> {
			// The plan uses the unit's original key and cv1 under the yard1111 context, so it sits
			// at the head of the chain in both the old and the new order.
			WorkInstruction wi = planShiftOnboard(getYrd1111(), ufvGkey9, vvGkeyFcy1[0], "ZZZ");
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// shift fcy113 before fcy112
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				final CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}	
		});
		assertTrueResponseSuccess(mc);
		
		// verify iv is updated properly
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv9 = UnitFacilityVisit.hydrate(ufvGkey9);
				assertNotNull(ufv9);
				// unit is still on its inbound visit
				assertEquals(ufv9.getUfvActualIbCv().getLocGkey(), ufv9.getUfvLastKnownPosition().getPosLocGkey());
				// planned slot is ZZZ
				LocPosition plndPost = ufv9.getFinalPlannedPosition();
				assertNotNull(plndPost);
				assertEquals("ZZZ", ufv9.getFinalPlannedPosition().getPosSlot());
				// ufv fcy111
				ufv9 = ufv9.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv9);
				assertEquals("XXX", ufv9.getUfvLastKnownPosition().getPosSlot());
				// ufv fcy114
				ufv9 = ufv9.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv9);
				assertEquals("ZZZ", ufv9.getUfvLastKnownPosition().getPosSlot());
				// ufv fcy112
				ufv9 = ufv9.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv9);
				assertEquals("ZZZ", ufv9.getUfvLastKnownPosition().getPosSlot());
				// ufv fcy113
				ufv9 = ufv9.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv9);
				assertEquals("ZZZ", ufv9.getUfvLastKnownPosition().getPosSlot());
				
				// only 4 ufv
				Unit unit2 = reloadUnitById(ctr9);
				assertUfvSize(unit2, 4);
			}	
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Unit onboard the fcy111 barge visit, outbound on that visit, gets a shift-on-board plan
	 * at fcy112, then the fcy113 visit is shifted before the fcy112 visit.
	 */
	public void testVesselArrivingEarlierPart3() {
		// Same onboard unit at fcy111 with slot XXX and outbound cv1, but the shift-on-board to
		// ZZZ is planned at fcy112, the second facility. The reorder moves fcy113 from after the
		// plan to before it.
		final String ctr2 = ArgoTestUtil.getUniqueId("PA2U");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());		
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());		
		
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);		

		// one barge visit per facility, all with the same visit id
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
		// load unit 2 to vessel fcy1
		final Serializable ufvGkey2 = 
				createUnitOnboard(sessionForYard1111(), ctr2, vvGkeyFcy1[0], "4200", "XXX");
		
		// order visits fcy1, 2, 3, 4: add 2 after 1, add 3 after 2, add 4 after 3
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
				assertNotNull(ufv2);
				final CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				final CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				final CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				final CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// set outbound carrier to the fcy111 visit
				ufv2.updateObCv(cv1);
				// rollout vessel ordering in cpx
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}	
		});
		assertTrueResponseSuccess(mc);		
		// plan shift-on-board for ctr2 at fcy112
		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
			// The fcy112 ufv is found through the unit, then the plan goes onto cv2 with slot ZZZ
			// under the yard1121 context.
			WorkInstruction wi = planShiftOnboard(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0], "ZZZ");
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// shift fcy113 before fcy112
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				final CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// 1, 2, 3, 4 becomes 1, 3, 2, 4.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}	
		});
		assertTrueResponseSuccess(mc);
		
		// verify iv
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Expected slots in the order 1, 3, 2, 4: fcy111 and fcy113 come before the plan
				// and keep XXX. fcy112 keeps XXX with ZZZ as its final planned slot. Only fcy114,
				// which follows fcy112, reports ZZZ.
				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
				assertNotNull(ufv2);
				// verify ufv FCY111 keeps slot XXX
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv2);
				assertEquals("XXX", ufv2.getUfvLastKnownPosition().getPosSlot());
				// verify ufv FCY112 keeps slot XXX
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals("XXX", ufv2.getUfvLastKnownPosition().getPosSlot());
				// planned slot is ZZZ
				LocPosition plndPos = ufv2.getFinalPlannedPosition();
				assertNotNull(plndPos);
				assertEquals("ZZZ", ufv2.getFinalPlannedPosition().getPosSlot());
				
				// verify ufv FCY114
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv2);
				assertEquals("ZZZ", ufv2.getUfvLastKnownPosition().getPosSlot());
				
				// verify ufv FCY113 keeps slot XXX
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv2);
				assertEquals("XXX", ufv2.getUfvLastKnownPosition().getPosSlot());
				
				// verify only 4 ufv
				Unit unit = reloadUnitById(ctr2);
				assertUfvSize(unit, 4);
			}	
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Export unit in yrd1121, outbound on the fcy112 visit, gets a load plan at yrd1121 and a
	 * discharge plan at yrd1131, then the fcy113 visit is shifted before the fcy112 visit.
	 */
	public void testVesselArrivingEarlierPart3a() {
		// One export unit gets both a load at fcy112 and a discharge at fcy113. Moving fcy113
		// ahead of fcy112 then places the discharge before the load in the chain.
		final String ctr5 = ArgoTestUtil.getUniqueId("PA5U");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		
		final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		final PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());		
		final PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());		
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1141());
		
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);		

		// one barge visit per facility, all with the same visit id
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
		// create export unit 5 in yard 1121
		final Serializable ufvGkey5 = 
				createUnitInYard(sessionForYard1121(), ctr5, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
		
		// order visits fcy1, 2, 3, 4: add 2 after 1, add 3 after 2, add 4 after 3
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv5 = UnitFacilityVisit.hydrate(ufvGkey5);
				assertNotNull(ufv5);
				final CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				final CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				final CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				final CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// set outbound carrier to the fcy112 visit
				ufv5.updateObCv(cv2);
				// rollout vessel ordering in cpx
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}	
		});
		assertTrueResponseSuccess(mc);		
		// The load from the fcy112 ufv onto cv2 runs first under the yard1121 context. The
		// discharge step that follows looks up the fcy113 ufv, which exists because of the chain
		// built earlier.
		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey5);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
			// generate plan from yard
			WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		// have WI for ctr5, barging discharge
		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey5);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
			try {
				// generate plan from yard
				WorkInstruction wi = planDischarge(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0]);
				assertNotNull(wi);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
		});
		assertTrueResponseSuccess(mc);

		// shift item3 before 2
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				final CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// 1, 2, 3, 4 becomes 1, 3, 2, 4, so the fcy113 discharge now comes before the
				// fcy112 load.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}	
		});
		assertTrueResponseSuccess(mc);
		
		// verify iv
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The walk stays non-null from fcy112 to fcy114 to fcy113, so no rehydration is
				// needed. The fcy111 lookup, which is expected to return null, comes last for that
				// reason.
				UnitFacilityVisit ufv5 = UnitFacilityVisit.hydrate(ufvGkey5);
				assertNotNull(ufv5);
				// verify ufv FCY112
				ufv5 = ufv5.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv5);

				// verify ufv FCY114
				ufv5 = ufv5.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv5);
				
				// verify ufv FCY113, pos conflict
				ufv5 = ufv5.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv5);
				assertTrue(ufv5.hasPositionConflict());
				
				// no live ufv at FCY111
				ufv5 = ufv5.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv5);
				// verify only 3 ufv
				Unit unit = reloadUnitById(ctr5);
				assertUfvSize(unit, 3);
			}	
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * The unit is onboard the fcy111 visit with slot XXX, no outbound visit is set, and a
	 * discharge is planned at fcy112. After fcy113 moves ahead of fcy112, the unit is expected at
	 * fcy111, fcy113 and fcy112, but not at fcy114.
	 */
	public void testVesselArrivingEarlierPart3b() {

		String ctr10 = ArgoTestUtil.getUniqueId("PAZU");

		String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		new PersistenceTemplate(getTestUserContextAtFcy111());
		new PersistenceTemplate(getTestUserContextAtFcy113());

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		new PersistenceTemplate(getTestUserContextAtYrd1131());
		new PersistenceTemplate(getTestUserContextAtYrd1141());

		// cleanup
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				purgeCarrierVisit(visit1);
			}
		});

		assertTrueResponseSuccess(mc);

		// create visit, segments, get visitgkeys

		Long[] vvGkeyFcy1 = new Long[1];
		// These arrays are not declared final. They are never reassigned, so they are effectively
		// final, which is all the anonymous callbacks and lambdas require.
		Long[] vvGkeyFcy2 = new Long[1];
		Long[] vvGkeyFcy3 = new Long[1];
		Long[] vvGkeyFcy4 = new Long[1];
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

		Serializable ufvGkey10 = createUnitOnboard(sessionForYard1111(), ctr10, vvGkeyFcy1[0], "4200", "XXX");

		// chain the segments one after another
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

		// create discharge
		mc = executeWiPropagationTran(ptYard2, () -> {

			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey10);
			assertNotNull(loadUfv);

			UnitFacilityVisit ufv =  loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);

			try {
				// Discharge onto cv2 from the fcy112 ufv under the yard1121 context. A
				// BizViolation becomes a test failure.
				WorkInstruction wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
				assertNotNull(wi);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			// This callback leaves out @Override. The method still overrides doInTransaction; the
			// annotation would only add a compile-time check.
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// The new order 1, 3, 2, 4 puts fcy113 between fcy111 and the fcy112 discharge,
				// and leaves fcy114 after the discharge.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);

			}
		});

		assertTrueResponseSuccess(mc);

		// re-reconcile - should have 3 ufvs
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv10;
				ufv10 = UnitFacilityVisit.hydrate(ufvGkey10);
				assertNotNull(ufv10);
				// Expected: live visits at fcy111, fcy113 and fcy112, the facilities up to and
				// including the discharge in the new order, and none at fcy114, which comes after
				// it.
				ufv10 = ufv10.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv10);
				ufv10 = ufv10.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv10);
				ufv10 = ufv10.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv10);
				ufv10 = ufv10.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv10);

				Unit unit = reloadUnitById(ctr10);
				assertUfvSize(unit, 3);
			}
		});

		assertTrueResponseSuccess(mc);
	}

	/**
	 * A second visit id, visit2, adds a second barge visit at fcy112 that is chained after fcy114,
	 * so fcy112 appears twice in the chain 1, 2, 3, 4, 2a. The unit is onboard at fcy111 with
	 * outbound cv1 and a discharge at fcy113.
	 */
	public void testVesselArrivingEarlierPart4() {

		String ctr1 = ArgoTestUtil.getUniqueId("PAAU");

		String visit1 = ArgoTestUtil.getUniqueId("SRI" , 5);
		String visit2 = ArgoTestUtil.getUniqueId("HRI" , 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		new PersistenceTemplate(getTestUserContextAtFcy111());
		new PersistenceTemplate(getTestUserContextAtFcy113());

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		new PersistenceTemplate(getTestUserContextAtYrd1141());

		// cleanup
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Both visit ids are purged before anything is created, so neither visit from an
				// earlier run stays in the chain.
				purgeCarrierVisit(visit1);
				purgeCarrierVisit(visit2);

			}
		});

		assertTrueResponseSuccess(mc);

		// create visits, get visitgkeys

		Long[] vvGkeyFcy1 = new Long[1];
		Long[] vvGkeyFcy2 = new Long[1];
		Long[] vvGkeyFcy3 = new Long[1];
		Long[] vvGkeyFcy4 = new Long[1];
		Long[] vvGkeyFcy2a = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
				// The overload with three extra string arguments creates the second fcy112 visit
				// under visit2. The arguments are passed as shown.
				vvGkeyFcy2a[0] = createBargeVisit(getFcy112(), visit2, vesselId, "POPEYE", "002", "002");
			}
		});

		assertTrueResponseSuccess(mc);

		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

		// set the outbound visit and chain the segments one after another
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

				ufv1.updateObCv(cv1);

				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
				// cv2a goes after cv4, giving 1, 2, 3, 4, 2a.
				add(cv2a, ShiftOrderEnum.AFTER, cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);

			UnitFacilityVisit ufv =  loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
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

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// 1, 2, 3, 4, 2a becomes 1, 3, 2, 4, 2a. The checks expect only fcy111 and fcy113
				// to stay live. The fcy112 lookup returns null even though fcy112 appears twice in
				// the chain.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);

			}
		});

		assertTrueResponseSuccess(mc);

		// re-reconcile - should have 2 ufvs
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv1;
				ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv1);
				ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv1);
				ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);

				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 2);
			}
		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * An export unit sits in the yard at yard1131, with its outbound visit and its load both on
	 * cv3. It uses the same five-visit chain as Part4.
	 */
	public void testVesselArrivingEarlierPart4a() {

		String ctr2 = ArgoTestUtil.getUniqueId("PABU");

		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String visit2 = ArgoTestUtil.getUniqueId("HRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		new PersistenceTemplate(getTestUserContextAtFcy111());
		new PersistenceTemplate(getTestUserContextAtFcy113());

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		new PersistenceTemplate(getTestUserContextAtYrd1141());

		// cleanup
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				purgeCarrierVisit(visit1);
				purgeCarrierVisit(visit2);

			}
		});

		assertTrueResponseSuccess(mc);

		// create visits, get visitgkeys

		Long[] vvGkeyFcy1 = new Long[1];
		Long[] vvGkeyFcy2 = new Long[1];
		Long[] vvGkeyFcy3 = new Long[1];
		Long[] vvGkeyFcy4 = new Long[1];
		Long[] vvGkeyFcy2a = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
				vvGkeyFcy2a[0] = createBargeVisit(getFcy112(), visit2, vesselId, "POPEYE", "002", "002");
			}
		});

		assertTrueResponseSuccess(mc);

		Serializable ufvGkey2 = createUnitInYard(sessionForYard1131(), ctr2, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

		// set the outbound visit and chain the segments one after another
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

				// Outbound is cv3. The four add calls that follow give 1, 2, 3, 4, 2a.
				ufv2.updateObCv(cv3);

				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
				add(cv2a, ShiftOrderEnum.AFTER, cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
			assertNotNull(ufv2);

			ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv2);

			// Load from the fcy113 ufv onto cv3 under the yard1131 context.
			WorkInstruction wi = planLoad(getYrd1131(), ufv2.getUfvGkey(), vvGkeyFcy3[0]);
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// The order becomes 1, 3, 2, 4, 2a.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);

			}
		});

		assertTrueResponseSuccess(mc);

		assertTrueResponseSuccess(mc);

		// re-reconcile - should have 4 ufvs
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv2;
				ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
				assertNotNull(ufv2);
				// Expected: no live visit at fcy111, live visits at fcy112, fcy114 and fcy113, and
				// a reloaded unit count of 4. Rehydration is needed only once, right after the
				// null fcy111 lookup.
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv2);
				ufv2 = UnitFacilityVisit.hydrate(ufvGkey2);
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv2);
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv2);

				Unit unit = reloadUnitById(ctr2);
				assertUfvSize(unit, 4);
			}
		});

		assertTrueResponseSuccess(mc);

	}

    /**
     * Repeats Part4a with a different container prefix and different extra arguments for the
     * second fcy112 visit. The export unit sits in yard1131, is loaded onto cv3, and fcy113 is
     * then moved ahead of fcy112.
     */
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
                // Outbound cv3, then the chain 1, 2, 3, 4, 2a.
                ufv2.updateObCv(cv3);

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

                // Only this shift changes the order, which becomes 1, 3, 2, 4, 2a. cv4 and cv2a
                // are also hydrated in this transaction.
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

    /**
     * Onboard counterpart of Part5: the unit sits on the fcy111 visit with slot XXX and outbound
     * cv1, and the discharge is planned at fcy113.
     */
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

            // Before the discharge is planned, the reloaded unit is expected to have 5 facility
            // visits, while the chain holds five visits over four facilities.
            Unit unit = reloadUnitById(ctr1);
            assertUfvSize(unit, 5);

            WorkInstruction wi = null;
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

                // 1, 2, 3, 4, 2a becomes 1, 3, 2, 4, 2a. The expected count drops from 5 to 2,
                // with only fcy111 and fcy113 still live.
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

                // After the fcy112 lookup returns null, the key is rehydrated before each further
                // lookup.
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
                assertNotNull(ufv1);

                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNull(ufv1);

                ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv1);

                ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv1);

                Unit unit = reloadUnitById(ctr1);
                assertUfvSize(unit, 2);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Same as Part1a, except the visit id is generated from a ZZZ prefix and the reorder runs
     * under the fcy113 user context instead of cpx11. The expected result is unchanged.
     */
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

                // Issued under the fcy113 context. The checks that follow expect the same result
                // as Part1a, where the shift ran under cpx11.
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

                ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv3);

                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv3);
                assertFalse(ufv3.hasPositionConflict());

                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNull(ufv3);

                Unit unit3 = reloadUnitById(ctr3);
                assertUfvSize(unit3, 2);
            }
        });
        assertTrueResponseSuccess(mc);

    }

    /**
     * An export unit in the yard at yard1121 gets a load at fcy112 and a discharge at fcy113, and
     * the reorder runs under the fcy113 context. Compared with Part3a, it also checks that fcy112
     * has no position conflict.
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
                purgeCarrierVisit(visit1);
            }
        });
        assertTrueResponseSuccess(mc);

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
                // The first visit's local is named cv rather than cv1, and it serves as the head
                // of the chain for add.
                ufv3.updateObCv(cv2);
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
                // 1, 2, 3, 4 becomes 1, 3, 2, 4.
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
                assertNull(ufv3);
                ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNotNull(ufv3);
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
                assertNotNull(ufv3);
                // Only the fcy113 ufv, whose discharge now comes before the fcy112 load, is
                // expected to carry a position conflict.
                assertFalse(ufv3.hasPositionConflict());
                ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
                assertNotNull(ufv3);
                assertTrue(ufv3.hasPositionConflict());
                Unit unit3 = reloadUnitById(ctr3);
                assertUfvSize(unit3, 3);
            }
        });
        assertTrueResponseSuccess(mc);
    }

    /**
     * Two units share the fcy111 visit. The first, with slot XXX, has outbound cv1 and a discharge
     * at fcy113. The second has outbound cv3 and no plan. Only the first is expected to lose
     * facility visits after the reorder.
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
                vvGkeyFcy2a[0] = createBargeVisit(getFcy112(), visit2, vesselId, "POPEYE", "003", "003");
            }
        });
        assertTrueResponseSuccess(mc);

        // Create the units onboard the first visit
        final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
        // This call leaves out the slot argument the first unit receives.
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
                ufv1.updateObCv(cv1);
                // The second unit's outbound is cv3, the fcy113 visit.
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

            // Before the discharge is planned, the first unit is expected to count 4 facility
            // visits, matching the four chained visits.
            Unit unit = reloadUnitById(ctr1);
            assertUfvSize(unit, 4);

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
                // 1, 2, 3, 4 becomes 1, 3, 2, 4.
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

                // The second unit is walked first because all of its lookups return a value. The
                // first unit's walk then rehydrates after its null fcy112 lookup.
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
                assertNull(ufv1);

                ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
                ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
                assertNull(ufv1);

                Unit unit = reloadUnitById(ctr1);
                assertUfvSize(unit, 2);
                unit = reloadUnitById(ctr2);
                assertUfvSize(unit, 4);
            }
        });
        assertTrueResponseSuccess(mc);
    }

	/**
	 * Moves the fcy112 visit later instead of moving fcy113 earlier. Shifting cv2 after cv3 turns
	 * 1, 2, 3, 4 into the same 1, 3, 2, 4 as the other tests, here with an export unit loaded at
	 * fcy112.
	 */
	public void testVesselArrivingLaterPart1() {
		final String ctr3 = ArgoTestUtil.getUniqueId("SRLU");
		final String visit1 = ArgoTestUtil.getUniqueId("ZZZ", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		new PersistenceTemplate(getTestUserContextAtFcy113());
		final PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		final PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		new PersistenceTemplate(getTestUserContextAtYrd1131());
		new PersistenceTemplate(getTestUserContextAtYrd1141());
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);
		// The declarator form Long vvGkeyFcy1[] gives the same type as Long[].
		final Long vvGkeyFcy1[] = new Long[1];
		final Long vvGkeyFcy2[] = new Long[1];
		final Long vvGkeyFcy3[] = new Long[1];
		final Long vvGkeyFcy4[] = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
			}
		});
		assertTrueResponseSuccess(mc);
		// create unit in yard 1121
		Serializable ufvGkey3 = createUnitInYard(sessionForYard1121(), ctr3, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				assertNotNull(ufv3);
				CarrierVisit cv = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				ufv3.updateObCv(cv2);
				add(cv2, ShiftOrderEnum.AFTER, cv);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
			WorkInstruction wi = planLoad(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		mc = ptFcy1.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// Runs under the fcy111 context. The result is checked under cpx11.
				shift(cv2, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				assertNotNull(ufv3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv3);
				ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv3);
				// Besides the usual checks, the fcy112 ufv must still have a plan after the
				// reorder and no position conflict.
				assertTrue(ufv3.hasPlan());
				assertFalse(ufv3.hasPositionConflict());
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);
				Unit unit3 = reloadUnitById(ctr3);
				assertUfvSize(unit3, 2);
			}
		});
		assertTrueResponseSuccess(mc);

	}

	/**
	 * Two reorders in a row on an export unit loaded at fcy111 and discharged at fcy113. First
	 * fcy113 moves to the head, then fcy114 moves ahead of fcy113.
	 */
	public void testVesselArrivingEarlierPart9() {
		final String ctr1 = ArgoTestUtil.getUniqueId("PA1U");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		new PersistenceTemplate(getTestUserContextAtYrd1121());
		final PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		MessageCollector mc = (ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		}));
		assertTrueResponseSuccess(mc);
		final Long vvGkeyFcy1[] = new Long[1];
		final Long vvGkeyFcy2[] = new Long[1];
		final Long vvGkeyFcy3[] = new Long[1];
		final Long vvGkeyFcy4[] = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
			}
		});
		assertTrueResponseSuccess(mc);
		// creat ufvs in yard1
		Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				ufv.updateObCv(cv1);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard1, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			// The load uses the unit's own key, read back from the hydrated ufv, and targets cv1
			// under the yard1111 context.
			WorkInstruction wi = planLoad(getYrd1111(), loadUfv.getUfvGkey(), vvGkeyFcy1[0]);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);
		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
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

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// 1, 2, 3, 4 becomes 3, 1, 2, 4, so the discharge at fcy113 now comes before the
				// fcy111 load. The checks expect all four visits kept, with a conflict at fcy113.
				shift(cv3, ShiftOrderEnum.BEFORE, cv1);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertTrue(ufv.hasPositionConflict());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 4);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// 3, 1, 2, 4 becomes 4, 3, 1, 2, so fcy114 now comes before both plans. The checks
				// expect its live visit gone, the count down from 4 to 3 and the fcy113 conflict
				// still flagged.
				shift(cv4, ShiftOrderEnum.BEFORE, cv3);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertTrue(ufv.hasPositionConflict());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv);
				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 3);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Three visits only. The unit is onboard the fcy111 visit with slot XXX, only cv2 is chained
	 * after cv1, and cv3 is later added ahead of cv1.
	 */
	public void testVesselArrivingEarlierPart10() {
		final String ctr1 = ArgoTestUtil.getUniqueId("PA1U");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		new PersistenceTemplate(getTestUserContextAtYrd1121());
		new PersistenceTemplate(getTestUserContextAtYrd1131());
		MessageCollector mc = (ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		}));
		assertTrueResponseSuccess(mc);
		final Long vvGkeyFcy1[] = new Long[1];
		final Long vvGkeyFcy2[] = new Long[1];
		final Long vvGkeyFcy3[] = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
			}
		});
		assertTrueResponseSuccess(mc);
		// create unit onboard the first barge visit
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				// cv3 is not linked in this step, so the first check expects only two facility
				// visits.
				CarrierVisit.hydrate(vvGkeyFcy3[0]);
				ufv.updateObCv(cv1);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				// The fcy112 visit that follows cv1 in the chain reports the same slot, XXX, as
				// the unit's onboard position at fcy111.
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());
				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 2);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// add, not shift, places cv3, which is not yet in the chain, before cv1, giving 3,
				// 1, 2. The unit is then expected to gain an fcy113 visit that also reports XXX,
				// for a count of 3.
				add(cv3, ShiftOrderEnum.BEFORE, cv1);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());
				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 3);
			}
		});
		assertTrueResponseSuccess(mc);
	}


	// FOUR VISITS
	// MOVE EARLIER : the last visit is moved to before first
	// eg. Original sequence 1, 2, 3, 4 is updated to 4, 1, 2, 3
	public void testVesselArrivingEarlierPart11() {
		// An export unit in the yard at yard1111 is loaded at fcy111 onto cv1 and discharged at
		// fcy112. It then goes through three reorders, each followed by checks.
		final String ctr1 = ArgoTestUtil.getUniqueId("PAPU");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		// Cleanup before test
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
		// Create a barge visit in each facility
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

		// Create unit as EXPORT in yard 1
		final Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

		// Put the unit outbound on CV1 and chain CV2, CV3, CV4 after it
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				ufv.updateObCv(cv1);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);

			}
		});
		assertTrueResponseSuccess(mc);

		// Plan a load in Facility-1
		mc = executeWiPropagationTran(ptYard1, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			WorkInstruction wi = planLoad(getYrd1111(), loadUfv.getUfvGkey(), vvGkeyFcy1[0]);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Plan a discharge in Facility-2
		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
			try {
				WorkInstruction wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
				assertNotNull(wi);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
		});
		assertTrueResponseSuccess(mc);

		// Move CV4 before CV1
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// 1, 2, 3, 4 becomes 4, 1, 2, 3. fcy114 now comes before the load and fcy113 after
				// the discharge, so only fcy111 and fcy112 are expected to stay.
				shift(cv4, ShiftOrderEnum.BEFORE, cv1);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv);

				ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv);
				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 2); // Only in fcy1 and fcy2
			}
		});
		assertTrueResponseSuccess(mc);

		// Now move CV2 before CV4
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				// 4, 1, 2, 3 becomes 2, 4, 1, 3, so the fcy112 discharge now comes before the
				// fcy111 load. The checks expect fcy112 to be flagged with a position conflict and
				// fcy113 to return as a live visit.
				shift(cv2, ShiftOrderEnum.BEFORE, cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertTrue(ufv.hasPositionConflict());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv);

				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 3); // On all except fcy4
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				// 2, 4, 1, 3 becomes 1, 2, 4, 3, with the load before the discharge again. The
				// conflict at fcy112 is expected to clear and fcy113 to drop out.
				shift(cv1, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertFalse(ufv.hasPositionConflict());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv);

				ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv);

				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 2); // On all except fcy4 and fcy3
			}
		});
		assertTrueResponseSuccess(mc);
	}

	// FOUR VISITS
	// MOVE EARLIER : the third visit is moved to before first
	// if there is plan for unit on 3 that is put in conflict
	public void testVesselArrivingEarlierPart12() {
		// Export unit in the yard at yard1111 with outbound cv1 and the chain 1, 2, 3, 4. All four
		// visits are made INBOUND before the load at fcy111 and the shift-on-board at fcy113 are
		// planned.
		final String ctr = ArgoTestUtil.getUniqueId("PAVU");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		// Cleanup before test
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
		// Create a barge visit in each facility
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

		// Create unit as EXPORT in yard 1
		final Serializable ufvGkey = createUnitInYard(sessionForYard1111(), ctr, UnitCategoryEnum.EXPORT,
		                                                                                FreightKindEnum.FCL);

		// Put the unit outbound on CV1 and chain CV2, CV3, CV4 after it
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				assertNotNull(ufv);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				ufv.updateObCv(cv1);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);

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
				try {
					// Each visit moves to the INBOUND phase together with its onboard units before
					// any plan is made. A BizViolation from any of the four transitions fails the
					// test through failOnException with an empty message.
					getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv1, null, false);
					getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv2, null, false);
					getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv3, null, false);
					getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv4, null, false);
				} catch (BizViolation inViolation) {
					failOnException("", inViolation);
				}

			}
		});
		assertTrueResponseSuccess(mc);

		// Plan a load in Facility-1
		mc = executeWiPropagationTran(ptYard1, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
			assertNotNull(ufv);
			// This planLoad overload also takes the target slot, XXX, which the fcy111 ufv later
			// reports as its final planned slot.
			WorkInstruction wi = planLoad(getYrd1111(), ufv.getUfvGkey(), vvGkeyFcy1[0], "XXX");
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Plan a shift onboard in Facility-3
		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey);
			assertNotNull(loadUfv);
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);
			// Shift-on-board planned from the fcy113 ufv onto cv3, to slot ZZZ.
			WorkInstruction wi = planShiftOnboard(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0], "ZZZ");
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Move CV3 before CV1
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				// 1, 2, 3, 4 becomes 3, 1, 2, 4, so the fcy113 shift-on-board now comes before the
				// fcy111 load.
				shift(cv3, ShiftOrderEnum.BEFORE, cv1);
			}
		});
		assertTrueResponseSuccess(mc);

		// Verify that UFV of Fac3 has POS conflict and plans are present
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				LocPosition plndPos = ufv.getFinalPlannedPosition();
				assertNotNull(plndPos);
				assertEquals("XXX", ufv.getFinalPlannedPosition().getPosSlot());
				// findLatestPlan must return a work instruction still in stage PLANNED, so the
				// load at fcy111 is expected to survive the reorder.
				WorkInstruction wi = ufv.findLatestPlan();
				assertNotNull(wi);
				assertTrue(wi.getWiMoveStage() == WiMoveStageEnum.PLANNED);


				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				// fcy113 reports XXX as its last known slot, has a final planned position, is
				// flagged in conflict and still holds a PLANNED instruction. fcy112 and fcy114
				// then both report XXX.
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());
				plndPos = ufv.getFinalPlannedPosition();
				assertNotNull(plndPos);
				assertPositionConflict(ufv, true);
				wi = ufv.findLatestPlan();
				assertNotNull(wi);
				assertTrue(wi.getWiMoveStage() == WiMoveStageEnum.PLANNED);

				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv);
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());

				Unit unit = reloadUnitById(ctr);
				assertUfvSize(unit, 4); // On all
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/*
	Create a barge at fcy112.
	Create another barge at fcy111 with the same visit info, linked to the fcy112 barge.
	Onboard a unit on the fcy111 barge.
	Transition the fcy111 barge to INBOUND, verify the unit becomes inbound.
	*/
	public void testVVPhaseTransitionCreatedToInbound() {
		// The container id is generated with length 7, and vesselId is simply visit1.
		String ctr1 = ArgoTestUtil.getUniqueId("MARU", 7);

		String visit1 = ArgoTestUtil.getUniqueId("MAR", 5);
		String vesselId = visit1;

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Writes FCY1,FCY2,FCY4,FCY5 into the unit-in-facilities setting under cpx11.
				// tearDown clears it again.
				setSetting(ArgoConfig.SP_USE_UNIT_IN_FACILITIES, "FCY1,FCY2,FCY4,FCY5");
			}
		});
		assertTrueResponseSuccess(mc);

		// Four keys in one array. Index 0 is the fcy112 visit, and index 1 the fcy111 visit
		// created with index 0's key as its first argument. Index 2 is the fcy115 visit, and index
		// 3 the fcy114 visit created with index 2's key.
		final Long[] vesselGkeys = new Long[4];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				vesselGkeys[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vesselGkeys[1] = createBargeVisit(vesselGkeys[0], getFcy111(), null, visit1, visit1);
				vesselGkeys[2] = createBargeVisit(getFcy115(), visit1, vesselId);
				vesselGkeys[3] = createBargeVisit(vesselGkeys[2], getFcy114(), null, visit1, vesselId);
			}
		});
		assertTrueResponseSuccess(mc);

		// The unit is created onboard the fcy111 visit at index 1 with slot 1234.
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[1], "4200", "1234");

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[1]);

				try {
					// Only the fcy111 visit moves to INBOUND here. A BizViolation fails the test
					// with a message.
					getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv1, null, false);
				} catch (BizViolation inViolation) {
					failOnException("transitionCarrierAndUnitsOnboard failed", inViolation);
				}
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				//Check if the UFV for A is in INBOUND State
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv);
				// After the transition, the ufv is expected to be ACTIVE with transit state
				// S20_INBOUND.
				assertTrue(UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState()));
				assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState()));
			}
		});

		// The same container id is created onboard the fcy114 visit at index 3 through the
		// yard1131 session, which yields a second ufv key.
		Serializable ufvGkey3 = createUnitOnboard(sessionForYard1131(), ctr1, vesselGkeys[3], "4200", "1234");

		mc = ptYard3.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit cv2 = CarrierVisit.hydrate(vesselGkeys[3]);
				try {
					// This transition runs under the yard1131 context rather than cpx11.
					getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.INBOUND, cv2, null, false);
				} catch (BizViolation inBizViolation) {
					failOnException("transitionCarrierAndUnitsOnboard failed", inBizViolation);
				}
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptYard3.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey3);
				assertNotNull(ufv);
				// This ufv is expected to be ADVISED rather than ACTIVE, while its transit state
				// is S20_INBOUND like the first.
				assertTrue(UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState()));
				assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState()));
			}
		});
	}

	/**
	 * Checks that deleting a shift-on-board plan made after a completed load brings every facility
	 * visit back to the loaded slot.
	 */
	public void testRevertSHOBPlanAfterLoad() {
		String ctr1 = ArgoTestUtil.getUniqueId("JEYU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		new PersistenceTemplate(getTestUserContextAtFcy111());
		new PersistenceTemplate(getTestUserContextAtFcy113());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		new PersistenceTemplate(getTestUserContextAtYrd1121());
		new PersistenceTemplate(getTestUserContextAtYrd1131());
		new PersistenceTemplate(getTestUserContextAtYrd1141());

		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		//Create the series of vessel visits fcy111 ->fcy112 -> fcy113 -> fcy114. All have the same
		//visit id as the primary visit.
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

		//Set up series of vessel visits at the CV level too.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// Links each visit to the next with updateCvNextCv instead of add, first asserting
				// that the visit has no next visit yet. The Hibernate session is flushed after
				// each of the first two links, before the next one is set.
				assertNull(cv1.getCvNextCv());
				cv1.updateCvNextCv(cv2);
				_hibernateApi.flush();

				assertNull(cv2.getCvNextCv());
				cv2.updateCvNextCv(cv3);
				_hibernateApi.flush();

				assertNull(cv3.getCvNextCv());
				cv3.updateCvNextCv(cv4);
			}
		});
		assertTrueResponseSuccess(mc);

		//Create an export Unit in yard 1. Assign it to vvGkeyFcy1[0], which is the barge visit for the linked vessel
		//starting at fcy111.
		Serializable ufvGkey1 = createUnitInYard(sessionForYard1111(), ctr1, UnitCategoryEnum.EXPORT,
				FreightKindEnum.FCL);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				// The outbound visit is set to cv1 in its own transaction, after the chain exists.
				ufv1.updateObCv(cv1);
			}
		});
		assertTrueResponseSuccess(mc);

		// Plan a vessel load to position ABC at yard 1111
		final WorkInstruction[] wi = new WorkInstruction[1];
		// wi is a one-element array so the instruction planned in this lambda can be completed,
		// then replaced and deleted, in later ones.
		mc = executeWiPropagationTran(ptYard1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1[0], "ABC");
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		// Complete the load and verify positions: all should be ABC, including propagated locations in mirror facilities.
		mc = executeWiPropagationTran(ptYard1, () -> {
			// completeWi carries out the load as a VeslLoad. The ufv and the fcy112, fcy113 and
			// fcy114 visits then all report slot ABC.
			completeWi(wi[0], WiMoveKindEnum.VeslLoad);
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());

			}
		});
		assertTrueResponseSuccess(mc);

		// Create a WI/Plan for SHOB load, but assign the locations to ZZZ, and then delete the plan.
		mc = executeWiPropagationTran(ptYard1, () -> {
			// wi[0] is overwritten with the shift-on-board instruction, and that instruction is
			// the one the delete step below removes.
			wi[0] = planShiftOnboard(getYrd1111(), ufvGkey1, vvGkeyFcy1[0], "ZZZ");
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		//Wait for propagation of the final planned position to complete.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException inE) {
			failOnException("Thread not finished", inE);
		}
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The home ufv keeps ABC as its last known slot, with ZZZ as its final planned
				// slot, while the other three facility visits already report ZZZ as their last
				// known slot.
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());
				assertEquals("ZZZ", ufv1.getFinalPlannedPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv1);
				assertEquals("ZZZ", ufv1.getUfvLastKnownPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				assertEquals("ZZZ", ufv1.getUfvLastKnownPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv1);
				assertEquals("ZZZ", ufv1.getUfvLastKnownPosition().getPosSlot());
			}
		});
		assertTrueResponseSuccess(mc);

		// Delete the plan
		mc = executeWiPropagationTran(ptYard1, () -> {
			// The delete also runs through executeWiPropagationTran. The checks that follow expect
			// its effect at all four facility visits, with ABC again everywhere and no final
			// planned position on the home ufv.
			deletePlan(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		// All positions should be back to ABC - no assigned positions, undoing the most recent change.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());
				assertNull(ufv1.getFinalPlannedPosition());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());

			}
		});
		assertTrueResponseSuccess(mc);
	}

}
