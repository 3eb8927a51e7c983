/*
 * Tests how a unit's facility visits (UFVs) at four facilities react when a barge visit is shifted
 * later in a chain of visits. BaseSetup purges the visit with id VV, creates four inbound barge
 * visits at facilities 111 to 114 that share one vessel id, and links them in order. Each test
 * activates a container on the first visit and checks that the other three facilities hold advised
 * UFVs. It then plans a discharge, calls doShiftLater, and asserts which UFVs survive and in what
 * state. Every step runs in its own transaction through a PersistenceTemplate, in either the
 * complex or a yard context, and each returned MessageCollector is checked before the next step.
 * setUp sets the multi-facility visibility setting to PLANS and tearDown clears it.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierVisibilityManager;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

import org.testng.annotations.BeforeTest;

/**
 * Four barge visits in sequence. A container is planned for discharge at one visit and a visit is then
 * shifted later in the sequence; the tests check which UFVs are kept or removed.
 */
public class CarrierVisibilityInventoryArrivingLaterLastDischSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {
	Random rand;


	/**
	 * Hands the test name to the base class; no other state is set here.
	 */
	public CarrierVisibilityInventoryArrivingLaterLastDischSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * The base class setup runs first. A separate complex-context transaction then writes the
	 * visibility setting, so every test starts with PLANS in force.
	 */
	@Override
	@BeforeTest
	protected void setUp() throws Exception {
		rand = new Random();
		super.setUp();

		(new PersistenceTemplate(getTestUserContextAtCpx11())).invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
			  // All of the advised-UFV expectations in the tests below are checked while this
			  // value is set; tearDown writes null back.
			  setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
			}
		});
	}

	/**
	 * The base teardown runs first. A complex-context transaction then writes null for the setting
	 * that setUp set to PLANS.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();


		(new PersistenceTemplate(getTestUserContextAtCpx11())).invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
			}
		});
	}

	/**
	 * Container id for the single unit each test creates. BaseSetup replaces it before any test
	 * uses it.
	 */
	String ctr1 =  ArgoTestUtil.getUniqueId("JEYU");



	/**
	 * Used as the id passed to purgeCarrierVisit and as the start of the prefix for each barge
	 * visit id. BaseSetup resets it to the same value.
	 */
	String visit1  = "VV";


	/**
	 * Vessel id shared by all four barge visits that BaseSetup creates. It is regenerated on each
	 * BaseSetup call.
	 */
	String vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

	/**
	 * Builds the four-visit fixture and writes the visit gkeys into inVesselGkeys, which must have
	 * at least four slots. An array is used because the anonymous callbacks can only capture
	 * effectively final locals, so they return results by storing into its elements. Indexes 0 to
	 * 3 hold the visits at facilities 111 to 114 in chain order. Each of the four steps is its own
	 * transaction and must report success before the next starts, because later steps hydrate
	 * visits created by earlier ones.
	 */
	protected void BaseSetup(final Long[] inVesselGkeys) {

		// Regenerated on every call, so each test works with ids from its own getUniqueId calls
		// rather than those made at field initialisation.
		ctr1 = ArgoTestUtil.getUniqueId("JEYU");
		visit1 = "VV";
		vesselId = ArgoTestUtil.getUniqueId("VSL", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());

		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {

				// Runs in the complex context before any visit is created. The visits below use
				// ids built from VV plus a digit.
				purgeCarrierVisit(visit1);




			}
		});

		// A failed purge stops the fixture here, before any visit is created in the yard context.
		assertTrueResponseSuccess(mc);


		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {

				// One barge visit per facility, created in the yard 1 context. visit1 + '1'
				// concatenates the char to give the prefix VV1, and likewise up to VV4; each
				// prefix is passed with 5.
				inVesselGkeys[0] = createBargeVisit(getFcy111(), ArgoTestUtil.getUniqueId(visit1 + '1', 5), vesselId);

				inVesselGkeys[1] = createBargeVisit(getFcy112(), ArgoTestUtil.getUniqueId(visit1 + '2',5), vesselId);
				inVesselGkeys[2] = createBargeVisit(getFcy113(), ArgoTestUtil.getUniqueId(visit1 + '3',5), vesselId);
				inVesselGkeys[3] = createBargeVisit(getFcy114(), ArgoTestUtil.getUniqueId(visit1 + '4',5), vesselId);
			}
		});

		assertTrueResponseSuccess(mc);


		// Phase changes run in their own complex-context transaction after the creating
		// transaction has committed. All four visits are INBOUND before any linking or shifting
		// happens.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(inVesselGkeys[0]);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				CarrierVisit cv2 = CarrierVisit.hydrate(inVesselGkeys[1]);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				CarrierVisit cv3 = CarrierVisit.hydrate(inVesselGkeys[2]);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				CarrierVisit cv4 = CarrierVisit.hydrate(inVesselGkeys[3]);
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			}
		});

		assertTrueResponseSuccess(mc);



		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(inVesselGkeys[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(inVesselGkeys[1]);
				CarrierVisit cv3 = CarrierVisit.hydrate(inVesselGkeys[2]);
				CarrierVisit cv4 = CarrierVisit.hydrate(inVesselGkeys[3]);


				// Places each visit after its predecessor, giving the starting order cv1, cv2,
				// cv3, cv4. Every shift in the tests, and every expected result, is worked out
				// from this order.
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});

		assertTrueResponseSuccess(mc);

	}

	/**
	 * Plans the discharge at the first visit, then moves the first visit after the fourth, giving
	 * cv2, cv3, cv4, cv1. No UFV is removed; instead the states swap, so the facility 112 UFV
	 * becomes ACTIVE and the facility 111 UFV drops to ADVISED.
	 */
	public void testDischargeAtFirstAndMoveFirstToLast() {
		final Long[] vesselGkeys = new Long[4];
		BaseSetup(vesselGkeys);
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		// Carries the active UFV's gkey out of the activation callback into the discharge lambda.
		final Long[] ufvGkey = new Long[1];

		// Create an invy
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
		// Records cv1 as the UFV's actual inbound visit and then activates it, inside the yard 1
		// context. A BizViolation from makeActive fails the test inside the transaction.
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation e) {
					fail();
				}
				// Refers to the same UFV as ufvGkey1, but is held as a Long in an array so the
				// later lambda can read it.
				ufvGkey[0] = ufv1.getUfvGkey();
			}
		});
		assertTrueResponseSuccess(mc);

		// Baseline check in the complex context: an ACTIVE, inbound UFV at facility 111 and an
		// ADVISED, inbound UFV at each of facilities 112, 113 and 114. The shifts below then keep,
		// remove or re-state these.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());

				// The tests treat a null result from this lookup through the unit as the sign that
				// a facility's UFV has been removed.
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());

			}
		});
		assertTrueResponseSuccess(mc);

		// Now plan a discharge
		mc = executeWiPropagationTran(ptYard1, () -> {
			try {
				WorkInstruction dischWi = planDischarge(getYrd1111(), ufvGkey[0], vesselGkeys[0]);
				assertNotNull(dischWi);
			} catch (BizViolation bizFail) {
				fail();
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift the visit later
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// After the shift, the chain reads cv2, cv3, cv4, cv1, by the same relinking that
				// testDischargeAtThirdAndMoveThirdToLast asserts.
				CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
				//set it after 4th cv 
				doShiftLater(firstCv, fourthCv);
			}
		});
		assertTrueResponseSuccess(mc);

		// All UFVs are kept after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				// The facility 111 UFV is no longer ACTIVE once its visit is last, even though the
				// discharge was planned there.
				assertEquals(UnitVisitStateEnum.ADVISED, ufv1.getUfvVisitState());

				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				// The facility 112 UFV, whose visit now leads the chain, is the one expected to be
				// ACTIVE.
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Plans the discharge at the second visit (facility 112), then moves the first visit after the
	 * fourth, giving cv2, cv3, cv4, cv1. Only the facility 112 UFV is expected to stay live, now
	 * ACTIVE; the UFVs at 111, 113 and 114 must all be gone.
	 */
	public void testDischargeAtSecondAndMoveFirstToLast() {

		final Long[] vesselGkeys = new Long[4];
		BaseSetup(vesselGkeys);
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// Filled during the baseline check with the facility 112 UFV's gkey. That UFV is both the
		// discharge target and the anchor for the final lookups.
		final Long[] ufv2Gkey = new Long[1];

		// Create an invy

		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation e) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// Same baseline as in testDischargeAtFirstAndMoveFirstToLast. Here it also captures the
		// facility 112 UFV's gkey.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());

				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());
				ufv2Gkey[0] = ufv2.getUfvGkey();

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
			}

		});
		assertTrueResponseSuccess(mc);

		// Now plan a discharge
		mc = executeWiPropagationTran(ptYard2, () -> {
			Long wiGkey = 0L;
			try {
				planDischarge(getYrd1121(), ufv2Gkey[0], vesselGkeys[1]);
			} catch (BizViolation inViolation) {
				failOnException("", inViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift the visit later
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				  //cv1,cv2,cv3,cv4
				CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);
				// Moves the first visit, which holds the active UFV, behind the fourth.
				doShiftLater(firstCv, fourthCv);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Anchors on the facility 112 UFV because it is the one expected to survive; the
				// other three facilities are reached through its unit.
				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufv2Gkey[0]);
				assertNotNull(ufv2);
				
				UnitFacilityVisit ufv = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv.getUfvVisitState());

				// Null is expected at facilities 111, 113 and 114 once the discharge visit leads
				// the chain, including the moved first visit.
				UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv1);

				UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);

				UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Plans the discharge at the third visit, then moves the third visit after the fourth, giving
	 * cv1, cv2, cv4, cv3. The chain links are asserted in the same transaction as the shift, and
	 * all four UFVs are kept with their baseline states.
	 */
	public void testDischargeAtThirdAndMoveThirdToLast() {
		final Long[] vesselGkeys = new Long[4];
		BaseSetup(vesselGkeys);
		final Long[] ufv3Gkey = new Long[1];

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// Create an invy
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation e) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
				ufv3Gkey[0] = ufv3.getUfvGkey();

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
			}

		});
		assertTrueResponseSuccess(mc);

		// Now plan a discharge
		mc = executeWiPropagationTran(ptYard3, () -> {
			Long wiGkey = 0L;
			try {
				planDischarge(getYrd1131(), ufv3Gkey[0], vesselGkeys[2]);
			} catch (BizViolation inViolation) {
				failOnException("", inViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift the visit later
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
				CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);

				// Moves the discharge visit itself behind the fourth.
				doShiftLater(thirdCv, fourthCv);

				// Shows how shift relinks the chain: the fourth visit now points to the third, the
				// third ends the chain with no next visit, and the second points to the fourth.
				assertEquals(fourthCv.getCvNextCv(), thirdCv);
				assertEquals(thirdCv.getCvNextCv(), null);
				assertEquals(secondCv.getCvNextCv(), fourthCv);

				// These UFV checks run inside the shift's own transaction, not in a later one.
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());

				// The facility 114 UFV is kept even though its visit now comes before the
				// discharge visit.
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

			}
		});
		assertTrueResponseSuccess(mc);

	}

	/**
	 * Plans the discharge at the third visit, then moves the second after the fourth, giving cv1,
	 * cv3, cv4, cv2. The UFVs at 111 and 113 keep their baseline states. Those at 114 and 112,
	 * whose visits now come after the discharge visit, are expected to be removed.
	 */
	public void testDischargeAtThirdAndMoveSecondToLast() {
		final Long[] vesselGkeys = new Long[4];
		BaseSetup(vesselGkeys);
		final Long[] ufv3Gkey = new Long[1];

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// Create an invy
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation e) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());
				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
				ufv3Gkey[0] = ufv3.getUfvGkey();

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
			}

		});
		assertTrueResponseSuccess(mc);

		// Now plan a discharge
		mc = executeWiPropagationTran(ptYard3, () -> {
			Long wiGkey = 0L;
			try {
				planDischarge(getYrd1131(), ufv3Gkey[0], vesselGkeys[2]);
			} catch (BizViolation inViolation) {
				failOnException("", inViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift the visit later
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// cv1,cv2,cv3,cv4
				CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);

				// Moves the second visit behind the fourth, so both cv4 and cv2 follow cv3.
				doShiftLater(secondCv, fourthCv);

			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

				// Null is expected at facilities 114 and 112, whose visits both come after cv3,
				// where the discharge is planned.
				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);

				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv2);

			}
		});
		assertTrueResponseSuccess(mc);

	}

	/**
	 * Plans the discharge at the third visit, then moves the second visit directly after the
	 * third, giving cv1, cv3, cv2, cv4. The surviving UFVs match
	 * testDischargeAtThirdAndMoveSecondToLast. One audit record is also expected, describing the
	 * deletion for the second visit with the third visit as reference.
	 */
	public void testDischargeAtThirdAndMoveSecondAfterThird() {
		final Long[] vesselGkeys = new Long[4];
		BaseSetup(vesselGkeys);
		final Long[] ufv3Gkey = new Long[1];

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// Create an invy
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation e) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		// Collects the facility 112 UFV's gkey during the baseline check; the audit loop below
		// refers to this list.
		final List<Long> propagatedCvGekys = new ArrayList<Long>();
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());

				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				propagatedCvGekys.add(ufv2.getUfvGkey());
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
				ufv3Gkey[0] = ufv3.getUfvGkey();

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
			}

		});
		assertTrueResponseSuccess(mc);

		// Now plan a discharge
		mc = executeWiPropagationTran(ptYard3, () -> {
			Long wiGkey = 0L;
			try {
				planDischarge(getYrd1131(), ufv3Gkey[0], vesselGkeys[2]);
			} catch (BizViolation inViolation) {
				failOnException("", inViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift the visit later
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);

				// Moves the second visit directly behind the third.
				doShiftLater(secondCv, thirdCv);

			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);

				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv2);

				// Hydrated again here, because the visits from the shift step were locals of that
				// callback.
				CarrierVisit secondCv = CarrierVisit.hydrate(vesselGkeys[1]);
				CarrierVisit thirdCv = CarrierVisit.hydrate(vesselGkeys[2]);
				
				// Expect one SHIFT_AFTER audit record for the second visit, referencing the third visit.
				DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
							.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID,secondCv.getCvId()))
							.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER,CarrierInventoryAuditTriggerEnum.SHIFT_AFTER));
				// Queried through the base class's _hibernateApi. Exactly one match is required,
				// so a second SHIFT_AFTER record with the second visit as primary would fail the
				// test.
				List<CarrierInventoryAudit> cvInvAudits = _hibernateApi.findEntitiesByDomainQuery(dq);
				assertNotNull(cvInvAudits);
				assertEquals(1,cvInvAudits.size());
				// For the single record: the trigger is SHIFT_AFTER and the result is UFV_DELETED.
				// The primary and affected id, facility id and gkey all describe the second visit.
				for(CarrierInventoryAudit inventoryAudit:cvInvAudits)
				{
					assertSame(CarrierInventoryAuditTriggerEnum.SHIFT_AFTER,inventoryAudit.getCiaTrigger());
					assertSame(CarrierInventoryAuditResultEnum.UFV_DELETED,inventoryAudit.getCiaResult());
					assertEquals(secondCv.getCvId(),inventoryAudit.getCiaPrimaryCvId());
					assertEquals(secondCv.getCvFacility().getId(),inventoryAudit.getCiaPrimaryCvFcyId());
					assertEquals(secondCv.getCvGkey(),inventoryAudit.getCiaPrimaryCvGkey());
					
					assertEquals(secondCv.getCvId(),inventoryAudit.getCiaAffectedCvId());
					assertEquals(secondCv.getCvFacility().getId(),inventoryAudit.getCiaAffectedCvFcyId());
					assertEquals(secondCv.getCvGkey(),inventoryAudit.getCiaAffectedCvGkey());
					propagatedCvGekys.contains(inventoryAudit.getCiaAffectedCvGkey());
					
					// The reference fields describe the third visit, the one the second visit was
					// shifted after.
					assertEquals(thirdCv.getCvId(),inventoryAudit.getCiaReferenceCvId());
					assertEquals(thirdCv.getCvFacility().getId(),inventoryAudit.getCiaReferenceCvFcyId());
					assertEquals(thirdCv.getCvGkey(),inventoryAudit.getCiaReferenceCvGkey());
					
				}
			}
		});
		assertTrueResponseSuccess(mc);

	}

	/**
	 * Plans the discharge at the third visit, then moves the first after the fourth, giving cv2,
	 * cv3, cv4, cv1. The facility 112 UFV becomes ACTIVE and the facility 113 UFV stays ADVISED.
	 * Those at 114 and 111, whose visits now follow the discharge visit, are removed, and the
	 * first visit must have no on-board UFVs.
	 */
	public void testDischargeAtThirdAndMoveFirstToLast() {
		final Long[] vesselGkeys = new Long[4];
		BaseSetup(vesselGkeys);
		final Long[] ufv3Gkey = new Long[1];

		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// Create an invy
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation e) {
					fail();
				}
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());

				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());


				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());
				ufv3Gkey[0] = ufv3.getUfvGkey();

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
			}

		});
		assertTrueResponseSuccess(mc);

		// Now plan a discharge
		mc = executeWiPropagationTran(ptYard3, () -> {
			Long wiGkey = 0L;
			try {
				planDischarge(getYrd1131(), ufv3Gkey[0], vesselGkeys[2]);
			} catch (BizViolation inViolation) {
				failOnException("", inViolation);
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift the visit later
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);

				doShiftLater(firstCv, fourthCv);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
				// Anchors on the facility 113 UFV, the discharge target, because it is expected to
				// survive.
				UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufv3Gkey[0]);
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

				UnitFacilityVisit ufv2 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());

				UnitFacilityVisit ufv4 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);

				CarrierVisibilityManager cm = (CarrierVisibilityManager) Roastery.getBean("carrierVisibilityManager");

				// Checks the removal from the moved visit's side as well: findAllOnBoardUfv on the
				// first visit must return an empty list.
				assertEquals(0, getFndr().findAllOnBoardUfv(firstCv).size());

				UnitFacilityVisit ufv1 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv1);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Repeats testDischargeAtFirstAndMoveFirstToLast, then plans a second discharge at the
	 * facility 112 UFV on the visit that now leads the chain. After that discharge, only the
	 * facility 112 UFV stays live; those at 111, 113 and 114 are expected to be gone.
	 */
	public void testDischargeAtFirstAndMoveFirstToLastDischSecond() {
		final Long[] vesselGkeys = new Long[4];
		// Gkey of the facility 111 UFV, set when it is activated and used for the first discharge.
		final Long[] ufvGkey = new Long[1];
		BaseSetup(vesselGkeys);
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());

		// Filled after the shift with the facility 112 UFV's gkey, which drives the second
		// discharge and the final lookups.
		final Long[] ufv2Gkey = new Long[1];
		// Create an invy
		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[0], "4200", "XXX");
		MessageCollector mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1.updateActualIbCv(cv1);
				try {
					ufv1.makeActive();
				} catch (BizViolation e) {
					fail();
				}
				ufvGkey[0] = ufv1.getUfvGkey();
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv1.getUfvVisitState());

				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv2.getUfvVisitState());

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());

			}
		});
		assertTrueResponseSuccess(mc);

		// Now plan a discharge
		mc = executeWiPropagationTran(ptYard1, () -> {
			try {
				WorkInstruction dischWi = planDischarge(getYrd1111(), ufvGkey[0], vesselGkeys[0]);
				assertNotNull(dischWi);
			} catch (BizViolation bizFail) {
				fail();
			}
		});
		assertTrueResponseSuccess(mc);

		// Shift the visit later
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit firstCv = CarrierVisit.hydrate(vesselGkeys[0]);
				CarrierVisit fourthCv = CarrierVisit.hydrate(vesselGkeys[3]);

				doShiftLater(firstCv, fourthCv);

			}
		});
		assertTrueResponseSuccess(mc);

		// All UFVs are kept after the shift.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv1.getUfvVisitState());

				UnitFacilityVisit ufv2 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());
				// Captured only after the shift, when this UFV has become ACTIVE.
				ufv2Gkey[0] = ufv2.getUfvGkey();

				UnitFacilityVisit ufv3 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv3);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv3.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv3.getUfvVisitState());

				UnitFacilityVisit ufv4 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv4);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv4.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ADVISED, ufv4.getUfvVisitState());
			}
		});
		assertTrueResponseSuccess(mc);

		// Now plan a discharge
		mc = executeWiPropagationTran(ptYard1, () -> {
			try {
				WorkInstruction dischWi = planDischarge(getYrd1121(), ufv2Gkey[0], vesselGkeys[1]);
				assertNotNull(dischWi);
			} catch (BizViolation bizFail) {
				fail();
			}
		});
		assertTrueResponseSuccess(mc);

		// Discharged at second, make sure all others are purged.
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// Anchors on the facility 112 UFV, the only one expected to stay live after the
				// second discharge.
				UnitFacilityVisit ufv2 = UnitFacilityVisit.hydrate(ufv2Gkey[0]);
				assertNotNull(ufv2);
				assertEquals(UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
				assertEquals(UnitVisitStateEnum.ACTIVE, ufv2.getUfvVisitState());

				UnitFacilityVisit ufv1 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv1);

				UnitFacilityVisit ufv3 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);

				UnitFacilityVisit ufv4 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv4);

			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * Moves inSelectedVisit so it directly follows inShiftAfterCv, via the inherited shift with
	 * ShiftOrderEnum.AFTER; testDischargeAtThirdAndMoveThirdToLast asserts the resulting links.
	 * Every caller here invokes it inside a complex-context transaction and checks that template's
	 * MessageCollector afterwards.
	 */
	public void doShiftLater(CarrierVisit inSelectedVisit, CarrierVisit inShiftAfterCv) {
		shift(inSelectedVisit, ShiftOrderEnum.AFTER, inShiftAfterCv);

	}

}
