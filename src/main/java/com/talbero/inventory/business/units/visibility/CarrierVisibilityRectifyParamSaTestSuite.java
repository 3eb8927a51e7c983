/*
 * Checks that a slot rectified for a unit on one barge visit reaches the unit's visits at three
 * other facilities when multi-facility vessel visibility is set to "PLANS". The test creates four
 * barge visits sharing one visit id and vessel, sets each to INBOUND and chains them through
 * next-visit links. It puts a unit onboard the first visit, rectifies its slot, then checks the
 * other facilities and the carrier inventory audit rows. Each step runs in its own transaction
 * through a PersistenceTemplate, and visit keys pass from one callback to the next through
 * one-element arrays and a list.
 */
package com.talbero.inventory.business.units.visibility;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditResultEnum;
import com.talbero.inventory.business.atoms.CarrierInventoryAuditTriggerEnum;
import com.talbero.inventory.business.moves.CarrierInventoryAudit;
import com.talbero.inventory.business.units.AbstractCarrierVisibilityBaseTestCase;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.BeforeTest;

/**
 * Tests that rectifying a unit's position on a barge visit propagates the new slot
 * to the linked visits at the other facilities when multi-facility visibility is on.
 */
public class CarrierVisibilityRectifyParamSaTestSuite extends AbstractCarrierVisibilityBaseTestCase {

	public CarrierVisibilityRectifyParamSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * TestNG runs this once before the test block; the base setup runs first, then the visibility
	 * setting is written at complex scope in its own transaction.
	 */
	@BeforeTest
	protected void setUp() throws Exception {
		super.setUp();
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
			}
		});
	}

	/**
	 * Runs the base teardown first, then clears the visibility setting by writing null in a
	 * separate transaction.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, null);
			}
		});
	}

	public void testRectifyForMultiFacilityVisibility() {

		new PersistenceTemplate(getTestUserContextAtCpx11()).invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Writes the setting again inside the test, so it is in place even if the test
				// runs without the setUp hook.
				setSetting(ArgoConfig.MULTI_FACILITY_VESSEL_VISIBILITY, "PLANS");
			}
		});

		final String ctr1 = ArgoTestUtil.getUniqueId("ARXU");
		final String visit1 = ArgoTestUtil.getUniqueId("SRI", 5);
		final String vesselId = ArgoTestUtil.getUniqueId("NAV", 5);
		// Each template binds a user context at one scope (complex, facility or yard), and its
		// callbacks run at that scope.
		final PersistenceTemplate ptCpx = new PersistenceTemplate(getTestUserContextAtCpx11());
		final PersistenceTemplate ptFcy1 = new PersistenceTemplate(getTestUserContextAtFcy111());
		final PersistenceTemplate ptFcy2 = new PersistenceTemplate(getTestUserContextAtFcy112());
		final PersistenceTemplate ptFcy3 = new PersistenceTemplate(getTestUserContextAtFcy113());
		final PersistenceTemplate ptFcy4 = new PersistenceTemplate(getTestUserContextAtFcy114());
		final PersistenceTemplate ptYard1 = new PersistenceTemplate(getTestUserContextAtYrd1111());
		final PersistenceTemplate ptYard2 = new PersistenceTemplate(getTestUserContextAtYrd1121());
		final PersistenceTemplate ptYard3 = new PersistenceTemplate(getTestUserContextAtYrd1131());
		final PersistenceTemplate ptYard4 = new PersistenceTemplate(getTestUserContextAtYrd1112());

		MessageCollector mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Removes any carrier visit that already has this id before the new visits are
				// created.
				purgeCarrierVisit(visit1);
			}
		});

		// Fails the test unless the purge transaction's message collector reports success.
		assertTrueResponseSuccess(mc);

		// The anonymous callbacks can only capture final locals, so these one-element arrays carry
		// keys created in one transaction into later ones.
		final Long[] vvGkeyFcy1 = new Long[1];
		final Long[] vvGkeyFcy2 = new Long[1];
		final Long[] vvGkeyFcy3 = new Long[1];
		final Long[] vvGkeyFcy4 = new Long[1];
		final Long[] vvGkeyFcy5 = new Long[1];
		// Holds the keys of the three visits after the first one; the audit rows checked at the
		// end must each name one of them as the affected visit.
		final List<Long> cvGkeys = new ArrayList<Long>(3);
		mc = ptYard1.invoke(new CarinaPersistenceCallback() {

			@Override
			protected void doInTransaction() {
				// All four visits share the same visit id and vessel id, one per facility.
				vvGkeyFcy1[0] = createBargeVisit(getFcy111(), visit1, vesselId);
				vvGkeyFcy2[0] = createBargeVisit(getFcy112(), visit1, vesselId);
				vvGkeyFcy3[0] = createBargeVisit(getFcy113(), visit1, vesselId);
				vvGkeyFcy4[0] = createBargeVisit(getFcy114(), visit1, vesselId);
				cvGkeys.add(vvGkeyFcy2[0]);
				cvGkeys.add(vvGkeyFcy3[0]);
				cvGkeys.add(vvGkeyFcy4[0]);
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
				// All four visits are moved to INBOUND before they are linked.
				cv4.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv1.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv2.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				cv3.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
				// Links the visits in the order 111 → 112 → 113 → 114; the checks below expect the
				// new slot at each facility further along this chain.
				cv1.updateCvNextCv(cv2);
				cv2.updateCvNextCv(cv3);
				cv3.updateCvNextCv(cv4);
			}
		});

		assertTrueResponseSuccess(mc);

		final Serializable ufvGkey1 = createUnitOnboard(sessionForYard1111(), ctr1, vvGkeyFcy1[0], "4200", "XXX");
		final String slot = "101201";

		mc = ptFcy1.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				// Only the slot is new; the unit's current transit state is passed back unchanged,
				// so the rectify changes the position alone.
				final RectifyParms params = new RectifyParms();
				params.setSlot(slot);
				params.setUfvTransitState(ufv1.getUfvTransitState());
				try {
					ufv1.rectify(params);
				} catch (BizViolation e) {
					// A BizViolation fails the test and appends the violation's message to the
					// failure text.
					fail("Exception should have never occured" + e.getMessage());
				}
			}
		});

		assertTrueResponseSuccess(mc);

		mc = ptCpx.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Loading the unit again in a new transaction reads the state that the rectify
				// transaction committed.
				final UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey1);
				assertNotNull(ufv1);
				assertTrue(slot.equals(ufv1.getUfvLastKnownPosition().getPosSlot()));
				// Looks up the unit's live visit at each later facility; each one must exist and
				// show the same slot as the first.
				UnitFacilityVisit ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy112());
				assertNotNull(ufv);
				assertTrue(slot.equals(ufv.getUfvLastKnownPosition().getPosSlot()));
				ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy113());
				assertNotNull(ufv);
				assertTrue(slot.equals(ufv.getUfvLastKnownPosition().getPosSlot()));
				ufv = ufv1.getUfvUnit().getUfvForFacilityLiveOnly(getFcy114());
				assertNotNull(ufv);
				assertTrue(slot.equals(ufv.getUfvLastKnownPosition().getPosSlot()));
				CarrierVisit carrierVisit = CarrierVisit.hydrate(vvGkeyFcy1[0]);
				// Selects audits whose primary visit is the first visit, with the USER_LCL trigger
				// and the UFV_POSITION_UPDATED result.
				DomainQuery dq = QueryUtils.createDomainQuery("CarrierInventoryAudit")
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_PRIMARY_CV_ID, carrierVisit.getCvId()))
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_TRIGGER, CarrierInventoryAuditTriggerEnum.USER_LCL))
						.addDqPredicate(PredicateFactory.eq(InventoryField.CIA_RESULT, CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED));
				List<CarrierInventoryAudit> cvInvAudits = (List<CarrierInventoryAudit>) _hibernateApi.findEntitiesByDomainQuery(dq);
				assertNotNull(cvInvAudits);
				// Four chained visits minus the primary one leaves three affected visits, so
				// exactly three audit rows are expected.
				assertEquals(3, cvInvAudits.size());
				for (CarrierInventoryAudit inventoryAudit : cvInvAudits) {
					assertSame(CarrierInventoryAuditTriggerEnum.USER_LCL, inventoryAudit.getCiaTrigger());
					assertSame(CarrierInventoryAuditResultEnum.UFV_POSITION_UPDATED, inventoryAudit.getCiaResult());
					assertEquals(carrierVisit.getCvId(), inventoryAudit.getCiaPrimaryCvId());
					assertEquals(carrierVisit.getCvFacility().getId(), inventoryAudit.getCiaPrimaryCvFcyId());
					assertEquals(carrierVisit.getCvGkey(), inventoryAudit.getCiaPrimaryCvGkey());
					// Each row's affected visit must be one of the three later visits collected
					// earlier.
					assertTrue(cvGkeys.contains(inventoryAudit.getCiaAffectedCvGkey()));
				}
			}
		});

		// Fails the test unless the verification transaction itself reports success.
		assertTrueResponseSuccess(mc);
	}

}
