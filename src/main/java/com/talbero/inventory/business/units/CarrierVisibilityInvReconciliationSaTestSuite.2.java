package com.talbero.inventory.business.units;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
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

/**
 *
 * A collection of Standalone ITs for issues with vessel arriving earlier and unit position reconciliation.
 *
 */


@SuppressWarnings("deprecation")
public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	//union scenario
	public void testVesselArrivingEarlierPart2() {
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

		// Single-element arrays let the anonymous callbacks hand each visit gkey back to the test.
		// A plain local captured by an inner class cannot be reassigned.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// One barge visit per facility, 111 to 114, all sharing the same visit id and
				// vessel id, so later steps treat them as one voyage.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
			}
		});
		assertTrueResponseSuccess(mc);

		// Runs outside any template because the helper is given its own yard user context. The
		// unit starts onboard the Fcy111 visit.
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
				// The outbound visit is set to cv1 before the chain is built, so the unit is tied
				// to both the inbound and outbound side of the first call.
				ufv7.updateObCv(cv1);
				// These three adds give the order cv1, cv2, cv3, cv4.
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = executeWiPropagationTran(ptYard4, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey7);
			assertNotNull(loadUfv);

			// The Fcy114 UFV must already exist here. The discharge is planned against it, not
			// against the UFV the unit was created with.
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
			assertNotNull(ufv);

			WorkInstruction wi = null;
			try {
				wi = planDischarge(getYrd1112(), ufv.getUfvGkey(), vvGkeyFcy4[0]);
			} catch (BizViolation inBizViolation) {
				// A BizViolation becomes a test failure, so the check below only catches a null
				// return.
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

				// Moving cv3 ahead of cv2 gives the order cv1, cv3, cv2, cv4. Reconciliation then
				// has to re-derive the unit's position at each facility.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv7 = UnitFacilityVisit.hydrate(ufvGkey7);
				assertNotNull(ufv7);
				// Each lookup goes through the unit, so reusing the variable does not affect the
				// next lookup.
				ufv7 = ufv7.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv7);
				ufv7 = ufv7.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv7);
				ufv7 = ufv7.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv7);
				ufv7 = ufv7.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv7);

				Unit unit = reloadUnitById(ctr7);
				// Exactly four means the reorder neither dropped a facility visit nor created a
				// duplicate one.
				assertUfvSize(unit, 4);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	// Multiple UFV traversal - pick up planning with no union
	public void testVesselArrivingEarlierPart2a() {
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

		// Starts at slot "XXX" on cv1 with no outbound visit set, which is the no-union case.
		final Serializable ufvGkey6 = createUnitOnboard(sessionForYard1111(), ctr6, vvGkeyFcy1[0], "4200", "XXX");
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


		mc = executeWiPropagationTran(ptYard3, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey6);
			assertNotNull(loadUfv);

			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
			assertNotNull(ufv);

			// The shift to "ZZZ" is planned at Fcy113 while it is still third in the chain.
			WorkInstruction wi = planShiftOnboard(getYrd1131(), ufv.getUfvGkey(), vvGkeyFcy3[0], "ZZZ");
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// After this, Fcy113 is second, so the Fcy113 plan now comes before Fcy112 and
				// Fcy114.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv6 = UnitFacilityVisit.hydrate(ufvGkey6);
				assertNotNull(ufv6);
				// The original UFV's last known position must still be on its actual inbound
				// carrier.
				assertEquals(ufv6.getUfvActualIbCv().getLocGkey(), ufv6.getUfvLastKnownPosition().getPosLocGkey());
				LocPosition plndPost = ufv6.getFinalPlannedPosition();
				// The first UFV carries no plan of its own.
				assertNull(plndPost);
				ufv6 = ufv6.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv6);
				// Worked result for order cv1, cv3, cv2, cv4. Fcy111 and Fcy113 keep the actual
				// slot "XXX". Fcy113 holds "ZZZ" only as its final planned position. Fcy112 and
				// Fcy114 come after the planned shift, so they report "ZZZ" as last known.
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
				// The plan stays on the UFV where it was made and does not move with the reorder.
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

		// This unit starts as an FCL export in the Fcy111 yard, not onboard, so the UFVs at the
		// other facilities come from planning alone.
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
				// The outbound visit is cv2, while the load below targets cv1. This ties the unit
				// to two visits of the chain at once.
				ufv8.updateObCv(cv2);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);


		mc = executeWiPropagationTran(ptYard1, () -> {
			// The UFV gkey is used directly because the unit is still at Fcy111, the facility of
			// the cv1 visit.
			WorkInstruction wi = planLoad(getYrd1111(), ufvGkey8, vvGkeyFcy1[0]);
			assertNotNull(wi);
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// This is the same reorder as the other tests, so the three cases differ only in
				// how the unit is set up and planned.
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
}
