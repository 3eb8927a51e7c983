package com.talbero.inventory.business.units;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;

import junit.framework.TestCase;

public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {


	// FOUR VISITS
	// MOVE EARLIER : the last visit is moved to before first
	// eg. Original sequence 1, 2, 3, 4 is updated to 4, 1, 2, 3
	public void testVesselArrivingEarlierPart11() {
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
				// Clears any earlier visit with this id before the visits are created.
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		// Single-element arrays let the callbacks, which can only capture effectively final
		// locals, hand the new visit gkeys back to the test.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		// Create a barge visit in each facility
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// All four visits share one visit id and vessel id, one per facility, so from here
				// on they are told apart only by these gkeys.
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
			// The gkey from createUnitInYard is the fcy1 UFV itself, so no facility lookup is
			// needed for the load.
			WorkInstruction wi = planLoad(getYrd1111(), loadUfv.getUfvGkey(), vvGkeyFcy1[0]);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		// Plan a discharge in Facility-2
		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
			assertNotNull(loadUfv);
			// This expects that chaining CV2 after CV1 has already produced a live UFV for the
			// unit at fcy2.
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
				// The order becomes 4, 1, 2, 3. Only the fcy1 and fcy2 UFVs are expected to
				// survive; fcy3 and fcy4 are expected to be gone.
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

				// The lookup above returned null, so the test hydrates again from the gkey before
				// asking for fcy4; chaining off a null UFV would throw instead of asserting.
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
				// The order is now 2, 4, 1, 3, so CV2 comes ahead of the CV1 load. The fcy2 UFV
				// and its discharge plan are expected to remain but carry a position conflict.
				assertTrue(ufv.hasPositionConflict());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv);

				Unit unit = reloadUnitById(ctr1);
				// Fcy3 is expected to be back, since CV3 still follows CV1. Fcy4 is still expected
				// to be absent.
				assertUfvSize(unit, 3); // On all except fcy4
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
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
				// Moving CV1 ahead of CV2 again (order 1, 2, 4, 3) is expected to clear the fcy2
				// conflict and to drop the fcy3 UFV.
				assertFalse(ufv.hasPositionConflict());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv);

				// Hydrate again because the chain above ends on the fcy4 lookup, which returned
				// null.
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
					// All four visits are moved to INBOUND before any plan is made. The first test
					// plans without this step.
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
			// "XXX" here and "ZZZ" on the fcy3 plan are distinct so that later checks can trace
			// which plan a slot came from.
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
				// The fcy1 load plan is expected to keep its slot through the reorder.
				assertEquals("XXX", ufv.getFinalPlannedPosition().getPosSlot());
				WorkInstruction wi = ufv.findLatestPlan();
				assertNotNull(wi);
				assertTrue(wi.getWiMoveStage() == WiMoveStageEnum.PLANNED);


				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				// Fcy3's last known slot is "XXX", the slot of the fcy1 load plan, not "ZZZ" from
				// its own shift plan. The distinct slot strings are what let this check tell the
				// two plans apart.
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());
				plndPos = ufv.getFinalPlannedPosition();
				assertNotNull(plndPos);
				// After the move the order is 3, 1, 2, 4, so CV3 comes before the load on CV1. The
				// fcy3 UFV is kept and flagged, and its PLANNED plan stays, rather than the UFV
				// being dropped.
				assertPositionConflict(ufv, true);
				wi = ufv.findLatestPlan();
				assertNotNull(wi);
				assertTrue(wi.getWiMoveStage() == WiMoveStageEnum.PLANNED);

				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				// Fcy2 and fcy4 have no plans of their own; their last known slot is expected to
				// come from the fcy1 load.
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv);
				assertEquals("XXX", ufv.getUfvLastKnownPosition().getPosSlot());

				Unit unit = reloadUnitById(ctr);
				// Unlike the first test, no UFV is expected to disappear here, even though the
				// visit order changed.
				assertUfvSize(unit, 4); // On all
			}
		});
		assertTrueResponseSuccess(mc);
	}
}
