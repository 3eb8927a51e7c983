package com.talbero.inventory.business.units;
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

/**
 * Vessel-arrival scenarios. Each test creates barge visits and units, moves visits in
 * sequence, and checks the resulting unit facility visits.
 */
public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * A unit whose load is planned at the Fcy112 visit ends up with only two live facility visits
	 * after that visit is moved behind the Fcy113 visit in the chain.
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
				// The visit id is purged first so that four barge visits can be created under it
				// below.
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);
		// These are one-element arrays so the anonymous callbacks can store the generated keys;
		// captured locals must be effectively final.
		final Long vvGkeyFcy1[] = new Long[1];
		final Long vvGkeyFcy2[] = new Long[1];
		final Long vvGkeyFcy3[] = new Long[1];
		final Long vvGkeyFcy4[] = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// All four barge visits share one visit id and vessel, one per facility; their
				// chain order is set by the add calls that follow.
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
				// The outbound carrier is the Fcy112 visit, not the first one, so the unit starts
				// mid-chain in the order Fcy111, Fcy112, Fcy113, Fcy114.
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
			// The plan is made on the unit's visit at Fcy112, reached through the unit rather than
			// through ufvGkey3.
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
				// The intended order after this shift is Fcy111, Fcy113, Fcy112, Fcy114, so Fcy113
				// now comes before the loading facility.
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
				// This is rehydrated because the lookup above left ufv3 null, and chaining on it
				// would throw.
				ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv3);
				// The load plan made before the shift must still be there, with no position
				// conflict.
				assertTrue(ufv3.hasPlan());
				assertFalse(ufv3.hasPositionConflict());
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);
				Unit unit3 = reloadUnitById(ctr3);
				// Only the Fcy112 and Fcy114 visits stay live: 2.
				assertUfvSize(unit3, 2);
			}
		});
		assertTrueResponseSuccess(mc);

	}

	/**
	 * A unit loading at Fcy111 with a discharge planned at Fcy113 keeps its Fcy113 visit, now
	 * flagged with a position conflict, when that barge moves ahead. A later move of Fcy114 ahead
	 * as well drops the unit's Fcy114 visit.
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
				// Here the unit leaves on the first visit, so the chain Fcy111, Fcy112, Fcy113,
				// Fcy114 gives it a visit at each of the later facilities.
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
				// A BizViolation from the discharge plan is turned into a test failure rather than
				// passed out of the transaction.
				fail("Error creating discharge plan");
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// The intended order becomes Fcy113, Fcy111, Fcy112, Fcy114, so the planned
				// discharge at Fcy113 now precedes the load at Fcy111.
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
				// The visit is kept rather than removed, but flagged, because it carries the
				// discharge plan.
				assertTrue(ufv.hasPositionConflict());
				ufv = ufv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv);
				Unit unit = reloadUnitById(ctr1);
				// All four facility visits survive this first shift.
				assertUfvSize(unit, 4);
			}
		});
		assertTrueResponseSuccess(mc);
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				// The intended order becomes Fcy114, Fcy113, Fcy111, Fcy112.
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
				// Fcy114 now precedes the loading facility and carries no plan, so its live visit
				// is gone, and the count drops from 4 to 3.
				assertNull(ufv);
				Unit unit = reloadUnitById(ctr1);
				assertUfvSize(unit, 3);
			}
		});
		assertTrueResponseSuccess(mc);
	}

	/**
	 * A unit created on board the first barge gets a facility visit at each barge added to the
	 * chain, whether the barge is added after or before the first one. Each such visit carries the
	 * onboard slot "XXX".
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
				CarrierVisit.hydrate(vvGkeyFcy3[0]);
				ufv.updateObCv(cv1);
				// Only two visits are chained at first; the Fcy113 visit is added later with
				// BEFORE.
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
				// The visit is added ahead of the first one instead of shifted, yet the assertions
				// below still expect a visit at Fcy113.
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
				// The count is one visit per chained barge: Fcy111, Fcy112 and Fcy113 make 3.
				assertUfvSize(unit, 3);
			}
		});
		assertTrueResponseSuccess(mc);
	}

}
