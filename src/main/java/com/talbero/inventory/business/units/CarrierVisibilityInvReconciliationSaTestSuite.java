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

/**
 * Tests how carrier visits are ordered across facilities and how the unit facility visits
 * follow when a vessel visit is shifted to arrive earlier.
 */
public class CarrierVisibilityInvReconciliationSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	public CarrierVisibilityInvReconciliationSaTestSuite(String inS) {
		super(inS);
	}

    @Override
    @BeforeTest
    protected void setUp() throws Exception {
        // The base fixtures are set up first so the setting is written against them.
        super.setUp();

		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Every test in this suite depends on this visibility setting being in place
				// before it runs.
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLAN_SAVE");
			}
		});

	}

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtCpx11());
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Both settings are reset so that later suites do not start with values left from
				// this one.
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
		String ctr1 = ArgoTestUtil.getUniqueId("HRXU");
		String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);

		PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());

		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Any visit left over with this id is purged before the visits are recreated under
				// it.
				purgeCarrierVisit(visit1);
			}
		});
		assertTrueResponseSuccess(mc);

		// Single-element arrays let the anonymous callback hand the new keys back, since locals
		// captured by it must be effectively final.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];

		mc = ptYard1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The four barge visits share one visit id and vessel, one at each facility, so
				// they can be chained into a single sequence.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
                vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
                vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
                vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
			}
		});
		assertTrueResponseSuccess(mc);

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
				// The unit's outbound carrier is set to the first visit before the sequence is
				// built.
				ufv1.updateObCv(cv1);
				// Each visit is anchored after the one added before it, so these calls must run in
				// this order to give 1, 2, 3, 4.
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		// Propagation runs under the third yard's context because the discharge is planned there.
		mc = executeWiPropagationTran(ptYard3,
				() -> {
					UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey1);
					assertNotNull(loadUfv);

					// These lookups show that building the sequence alone created visits for the
					// unit at the second, fourth and third facilities. The last one found is the
					// one used for the discharge plan.
					UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
					assertNotNull(ufv);
					ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
					assertNotNull(ufv);
					ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
					assertNotNull(ufv);
					try {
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
				// The order changes from 1, 2, 3, 4 to 1, 3, 2, 4. The unit is discharged at the
				// third facility, so it must keep only its visits at the first and third
				// facilities.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNotNull(ufv1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNull(ufv1);
				// Re-hydrated from the stored key because the previous lookup returned null, and
				// calling getUfvUnit on null would throw.
				ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNull(ufv1);
				ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				ufv1 = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv1);
				Unit unit1 = reloadUnitById(ctr1);
				// Exactly two visits must remain, the ones at the first and third facilities, with
				// nothing else left behind.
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
				ufv3.updateObCv(cv2);
				add(cv2, ShiftOrderEnum.AFTER, cv1);
				add(cv3, ShiftOrderEnum.AFTER, cv2);
				add(cv4, ShiftOrderEnum.AFTER, cv3);
			}
		});
		assertTrueResponseSuccess(mc);

		// This runs under the second yard's context, where the unit sits and the load is planned.
		mc = executeWiPropagationTran(ptYard2,
				()-> {
					UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey3);
					assertNotNull(loadUfv);

					UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
					assertNotNull(ufv);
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
				// The order becomes 1, 3, 2, 4. The unit is loaded at the second facility, which
				// now follows the third, so its third-facility visit must go.
				shift(cv3, ShiftOrderEnum.BEFORE, cv2);
			}
		});
		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				UnitFacilityVisit ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				assertNotNull(ufv3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy111());
				assertNull(ufv3);
				// Re-hydrated from the stored key because the previous lookup returned null and
				// cannot be chained.
				ufv3 = UnitFacilityVisit.hydrate(ufvGkey3);
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv3);
				// This is chained from the fourth-facility visit, which the previous assertion
				// proved is not null.
				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv3);
				// The load plan at the second facility must still hold a position without conflict
				// after the reorder.
				assertFalse(ufv3.hasPositionConflict());

				ufv3 = ufv3.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNull(ufv3);
				Unit unit3 = reloadUnitById(ctr3);
				// The two visits are the ones at the second and fourth facilities.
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

		// This runs under the third yard's context, where the unit sits and the load is planned.
		mc = executeWiPropagationTran(ptYard3,
				()-> {
					UnitFacilityVisit loadUfv = UnitFacilityVisit.hydrate(ufvGkey4);
					assertNotNull(loadUfv);

					UnitFacilityVisit ufv = loadUfv.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
					assertNotNull(ufv);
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
				// The order becomes 1, 3, 2, 4. The unit is loaded at the third facility, which
				// now comes before the second and fourth, so all three of its visits must stay.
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
				// The three visits are the ones at the second, third and fourth facilities.
				assertUfvSize(unit4, 3);
			}
		});
		assertTrueResponseSuccess(mc);
	}

}
