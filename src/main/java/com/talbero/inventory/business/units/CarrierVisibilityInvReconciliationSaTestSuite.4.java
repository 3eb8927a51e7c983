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
 * Each test builds one barge voyage as per-facility visit segments, puts a unit on it, plans a
 * move, then shifts one segment earlier. It then checks which facility visits the unit keeps after
 * reconciliation.
 */
public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * The unit starts onboard at Fcy111 and a discharge is planned at Fcy112. Shifting segment 3
	 * before segment 2 gives the order 1, 3, 2, 4. The unit then passes Fcy111 and Fcy113 and
	 * leaves at Fcy112, so it has 3 visits and none at Fcy114.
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
		// Single-element arrays let the callbacks write the created gkeys, since captured locals
		// must be effectively final.
		Long[] vvGkeyFcy2 = new Long[1];
		Long[] vvGkeyFcy3 = new Long[1];
		Long[] vvGkeyFcy4 = new Long[1];
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The same visit id and vessel on every facility make these the segments of one
				// voyage.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
			}
		});

		assertTrueResponseSuccess(mc);

		// The unit is created onboard the first segment, so it appears at the later facilities
		// only through the chain.
		Serializable ufvGkey10 = createUnitOnboard(sessionForYard1111(), ctr10, vvGkeyFcy1[0], "4200", "XXX");

		// chain the segments one after another
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				CarrierVisit cv1 = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);
				CarrierVisit cv4 = CarrierVisit.hydrate(vvGkeyFcy4[0]);

				// Each call places a segment after the one added just before, giving the order 1,
				// 2, 3, 4.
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
				WorkInstruction wi = planDischarge(getYrd1121(), ufv.getUfvGkey(), vvGkeyFcy2[0]);
				assertNotNull(wi);
			} catch (BizViolation inBizViolation) {
				fail("Error creating discharge plan");
			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

				// After this shift the order is 1, 3, 2, 4, and reconciliation runs against that
				// order.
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
				// Each lookup goes through the unit, so it finds the unit's live visit at that
				// facility whichever visit is in hand.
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
	 * The unit starts onboard at Fcy111, and a second visit at Fcy112 is appended at the end.
	 * Discharge is planned at Fcy113. After the shift the order is 1, 3, 2, 4, 2a, and the unit
	 * leaves at Fcy113. Only the Fcy111 and Fcy113 visits remain, 2 in all.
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
				// This is a second segment at Fcy112 under another visit id. It sits after segment
				// 4 and lies past the discharge point.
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

				// The outbound visit is set to the first segment before chaining.
				ufv1.updateObCv(cv1);

				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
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
				// The previous lookup left ufv1 null, so the visit is hydrated again before the
				// next lookup.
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
	 * The unit starts in the yard at Fcy113 as an FCL export with segment 3 as its outbound visit,
	 * and a load is planned there. After the shift the order is 1, 3, 2, 4, 2a. Fcy111 comes
	 * before the load point and has no visit. The unit is expected to have 4 visits.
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

		// Unlike the other tests, the unit starts in the yard of the loading facility instead of
		// onboard.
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

				// The outbound visit must be segment 3, which is the visit the load below is
				// planned onto.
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

			WorkInstruction wi = planLoad(getYrd1131(), ufv2.getUfvGkey(), vvGkeyFcy3[0]);
			assertNotNull(wi);
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit cv2 = CarrierVisit.hydrate(vvGkeyFcy2[0]);
				CarrierVisit cv3 = CarrierVisit.hydrate(vvGkeyFcy3[0]);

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
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv2);
				// The previous lookup left ufv2 null, so the visit is hydrated again.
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
}
