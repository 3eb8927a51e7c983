package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/*
	Create a barge at fcy112.
	Create another barge at fcy111 with the same visit info, linked to the fcy112 barge.
	Onboard a unit on the fcy111 barge.
	Transition the fcy111 barge to INBOUND, verify the unit becomes inbound.
	*/
	public void testVVPhaseTransitionCreatedToInbound() {
		String ctr1 = ArgoTestUtil.getUniqueId("MARU", 7);

		String visit1 = ArgoTestUtil.getUniqueId("MAR", 5);
		// The vessel id is the same string as the visit id, so both barge visit overloads below
		// get matching visit and vessel values.
		String vesselId = visit1;

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Removes any carrier visit already stored under visit1 before four barge visits
				// are created with that id.
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Applied in its own committed transaction before any visit or unit exists, so
				// everything created afterwards runs under this setting.
				setSetting(ArgoConfig.SP_USE_UNIT_IN_FACILITIES, "FCY1,FCY2,FCY4,FCY5");
			}
		});
		assertTrueResponseSuccess(mc);

		// Slot 0 is the fcy112 barge, 1 the fcy111 barge linked to 0, 2 the fcy115 barge, and 3
		// the fcy114 barge linked to 2. An array is used because the anonymous callbacks cannot
		// assign to local variables.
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

		// Puts the unit onboard the fcy111 barge, the linked visit in slot 1, not the one it is
		// linked to.
		Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vesselGkeys[1], "4200", "1234");

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vesselGkeys[1]);

				try {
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
				assertTrue(UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState()));
				assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState()));
			}
		});

		// The same container number goes onboard the second linked barge through yard 1131, whose
		// context is also used for the transition below.
		Serializable ufvGkey3 = createUnitOnboard(sessionForYard1131(), ctr1, vesselGkeys[3], "4200", "1234");

		mc = ptYard3.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final CarrierVisit cv2 = CarrierVisit.hydrate(vesselGkeys[3]);
				try {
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
				// Both units reach S20_INBOUND, but this one is expected to stay ADVISED while the
				// fcy111 unit became ACTIVE.
				assertTrue(UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState()));
				assertTrue(UfvTransitStateEnum.S20_INBOUND.equals(ufv.getUfvTransitState()));
			}
		});
	}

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
		// One-element arrays let the callback hand the new visit keys back to the test.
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

				// Each visit must start with no next visit. Flushing after each link writes it
				// before the next visit in the chain is linked.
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
				// fcy111 is the head of the chain, so the outbound carrier points at the first
				// visit.
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				ufv1.updateObCv(cv1);
			}
		});
		assertTrueResponseSuccess(mc);

		// Plan a vessel load to position ABC at yard 1111
		final WorkInstruction[] wi = new WorkInstruction[1];
		// WI changes go through executeWiPropagationTran rather than a plain invoke so positions
		// are propagated to the mirror facilities checked below.
		mc = executeWiPropagationTran(ptYard1, () -> {
			wi[0] = planLoad(getYrd1111(), ufvGkey1, vvGkeyFcy1[0], "ABC");
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Complete the load and verify positions: all should be ABC, including propagated locations in mirror facilities.
		mc = executeWiPropagationTran(ptYard1, () -> {
			completeWi(wi[0], WiMoveKindEnum.VeslLoad);
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());

				// Each lookup starts from the unit, so reusing ufv1 still reaches the same unit's
				// visit at the next facility.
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
			wi[0] = planShiftOnboard(getYrd1111(), ufvGkey1, vvGkeyFcy1[0], "ZZZ");
			assertNotNull(wi[0]);
		});
		assertTrueResponseSuccess(mc);

		//Wait for propagation of the final planned position to complete.
		try {
			// A fixed two-second wait; the asserts below fail if propagation has not finished by
			// then.
			Thread.sleep(2000);
		} catch (InterruptedException inE) {
			failOnException("Thread not finished", inE);
		}
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				// At the planning facility the last known position stays at the loaded slot ABC
				// and ZZZ shows only as the final planned position.
				assertEquals("ABC", ufv1.getUfvLastKnownPosition().getPosSlot());
				assertEquals("ZZZ", ufv1.getFinalPlannedPosition().getPosSlot());

				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv1);
				// In the mirror facilities the planned slot ZZZ appears as the last known position
				// itself.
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
				// Deleting the shift-onboard plan leaves no final planned position at fcy111.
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
