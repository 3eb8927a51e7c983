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

public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	/**
	 * Unit onboard the fcy111 barge visit gets a shift-on-board plan, then the fcy113 visit
	 * is shifted before the fcy112 visit; the unit keeps slot XXX at fcy111, shows ZZZ at
	 * the other facilities and has 4 ufvs.
	 */
	public void testVesselArrivingEarlierPart2c() {
		final String ctr9 = ArgoTestUtil.getUniqueId("PA9U");
		// All four barge visits share this one visit id, one per facility.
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
				// Clears any visit stored under this id so that the four creates below start from
				// none.
				purgeCarrierVisit(visit1);
			}
		});
		// Each transaction is checked before the next starts, because later steps hydrate the
		// gkeys written by earlier ones. A failed step would leave null gkeys behind.
		assertTrueResponseSuccess(mc);		

		// one barge visit per facility, all with the same visit id
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		// The gkeys go into one-element arrays because an anonymous callback can capture only
		// final locals. The array reference is final, but its slot can be written inside
		// doInTransaction and read by the later transactions.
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
				// Each add anchors to the visit added just before it, so the three calls build the
				// chain fcy111, fcy112, fcy113, fcy114.
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}	
		});
		assertTrueResponseSuccess(mc);		
		// plan shift-on-board for ctr9 with wi propagation
		mc = executeWiPropagationTran(ptYard1, () -> {
			// The plan is made at yrd1111 against the fcy111 visit, targeting slot ZZZ while the
			// unit sits at XXX.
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
				// Before this shift the order is fcy111, fcy112, fcy113, fcy114. After it the
				// order is fcy111, fcy113, fcy112, fcy114. The unit is onboard at fcy111 and
				// planned ZZZ there.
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
				// The planned slot ZZZ is expected to survive the reordering.
				assertEquals("ZZZ", ufv9.getFinalPlannedPosition().getPosSlot());
				// ufv fcy111
				ufv9 = ufv9.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv9);
				// Only the fcy111 ufv keeps the onboard slot XXX. The fcy114, fcy112 and fcy113
				// ufvs below all show the planned slot ZZZ.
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
				// Four means one ufv per barge facility. The shift must reorder the existing ufvs,
				// not add another.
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
				// The outbound visit is set in the same transaction as the ordering, so both are
				// in place before the plan is made.
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}	
		});
		assertTrueResponseSuccess(mc);		
		// plan shift-on-board for ctr2 at fcy112
		mc = executeWiPropagationTran(ptYard2, () -> {
			UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey2);
			assertNotNull(loadUfv);
			// The plan is made at fcy112 against the unit's live ufv there, not the fcy111 ufv
			// that ufvGkey2 points at.
			UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
			assertNotNull(ufv);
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
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}	
		});
		assertTrueResponseSuccess(mc);
		
		// verify iv
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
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
				// The planned slot is read from the fcy112 ufv, where the shift-on-board plan was
				// created.
				assertEquals("ZZZ", ufv2.getFinalPlannedPosition().getPosSlot());
				
				// verify ufv FCY114
				ufv2 = ufv2.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv2);
				// Unlike testVesselArrivingEarlierPart2c, only fcy114 shows ZZZ here. The fcy111,
				// fcy112 and fcy113 ufvs keep XXX because the plan was made at fcy112.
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
		// The load plan is made at yrd1121 against the fcy112 visit, which is the outbound visit
		// set in the previous transaction.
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
			// planDischarge can throw BizViolation. It is caught here so that it fails the test
			// with a message instead of escaping the lambda.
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
				// Moves fcy113, where the discharge is planned, ahead of fcy112, where the load is
				// planned. The order becomes fcy111, fcy113, fcy112, fcy114.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}	
		});
		assertTrueResponseSuccess(mc);
		
		// verify iv
		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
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
				// With fcy113 now ahead of the fcy112 load, the discharge plan at fcy113 is
				// expected to show up as a position conflict rather than being dropped.
				assertTrue(ufv5.hasPositionConflict());
				
				// no live ufv at FCY111
				ufv5 = ufv5.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				// The unit was created in the yrd1121 yard, so there is no live ufv at fcy111.
				// ufv5 becomes null here and is not used again.
				assertNull(ufv5);
				// verify only 3 ufv
				Unit unit = reloadUnitById(ctr5);
				// The three ufvs are at fcy112, fcy113 and fcy114.
				assertUfvSize(unit, 3);
			}	
		});
		assertTrueResponseSuccess(mc);
	}
	
}
