/*
 * Tests UnitDeliveryAvailabilityCheck, the per-visit check that decides whether a unit can be
 * delivered. Each test first builds data inside a sessionForYard1111 callback and passes the
 * generated gkeys out through one-element arrays, because the anonymous callbacks can only reach
 * final locals. It then opens a separate session with startHibernateAtYard1111, rehydrates the
 * visit by gkey, runs one validator method and asserts the boolean. It reads the MessageCollector
 * from the bound TransactionParms before endHibernate and asserts the expected property key on
 * that collector after the session is closed.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.query.UniversalQueryTestUtils;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

/**
 * Unit test for Unit Availability Checks (AUR) for delivery requests
 *
 */
public class UnitDeliveryAvailabilityCheckSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Passes the JUnit test name to the inventory base test case.
	 */
	public UnitDeliveryAvailabilityCheckSaTestSuite(String inS) {
		super(inS);
	}

	public void testUnitInYard() {
		final String CV_ID = ArgoTestUtil.getUniqueId("UDAC", 4);
		final String CTR_ID = ArgoTestUtil.getUniqueId("YCCU", 7);
		// Each array holds one gkey that the transaction callback writes and the later sessions
		// read back to rehydrate the same records.
		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];
		final Long[] cvGkey = new Long[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					// The visit is created in the S40_YARD transit state, which is the state
					// isUnitInYard is first expected to accept.
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getTestLineOp1());
					unitGkey[0] = unit.getUnitGkey();

					CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");

					// The value kept here is the carrier visit detail gkey, not the carrier visit
					// gkey, because loadUnitToVessel is given this value later.
					cvGkey[0] = cv.getCvCvd().getCvdGkey();

					// The vessel arrives at the facility before it becomes the unit's intended
					// outbound carrier, so the later load targets a visit that is already at the
					// facility.
					cv.arriveToFacility(null);

					// The unit's intended outbound carrier is set to this vessel, and the load
					// request below relies on it.
					getRerouteMngr().updateIntendedObCv(unit, cv);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// A new session is opened so the validator sees the committed setup data rather than
		// objects cached in the callback's transaction.
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		assertTrue(getValidator(ufv).isUnitInYard());

		endHibernate();

		// The load runs outside any open session, and the session is only reopened afterwards, so
		// the load's changes are committed before the second check.
		BizResponse loadResponse = loadUnitToVessel(cvGkey[0], CTR_ID, Boolean.valueOf(false));
		assertTrueResponseSuccess(loadResponse);

		startHibernateAtYard1111();
		ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// Once the unit is loaded it has left the yard, so the same check now returns false.
		assertFalse(getValidator(ufv).isUnitInYard());

		// The failing check is expected to record its message in the collector bound to this
		// session's TransactionParms.
		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector mc = parms.getMessageCollector();

		endHibernate();

		// The collector captured before endHibernate is still checked here for the not-in-yard
		// key.
		assertResponseFailed(mc, InventoryPropertyKeys.FAILED_UNIT_NOT_IN_YARD);
	}


	/*
	 *
	 * Load containers of different category on to vessel at the same time
	 */
	public void testMultiVesselLoad() {
		final String exctrId = ArgoTestUtil.getUniqueId("ERDU", 4);
		final String imctrId = ArgoTestUtil.getUniqueId("IRDU", 4);
		final String stctrId = ArgoTestUtil.getUniqueId("SRDU", 4);
		final String CV_ID = ArgoTestUtil.getUniqueId("RND", 5);

		final List<String> expCtrIdList = new ArrayList<String>(15);
		final List<String> impCtrIdList = new ArrayList<String>(15);
		final List<String> stgCtrIdList = new ArrayList<String>(15);

		// i takes the values 101, 111, and so on up to 211, which gives 12 IDs per category, for
		// example prefix plus "101". That fits within the initial capacity of 15.
		for (int i = 101; i < 221; i += 10) {
			expCtrIdList.add(exctrId + i);
		}

		for (int i = 101; i < 221; i += 10) {
			impCtrIdList.add(imctrId + i);
		}
		for (int i = 101; i < 221; i += 10) {
			stgCtrIdList.add(stctrId + i);
		}

		final Long[] cvGkey = new Long[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {

					// The vessel is created and arrived once, and all 36 units are pointed at it
					// as their intended outbound carrier.
					CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");
					cv.arriveToFacility(null);
					cvGkey[0] = cv.getCvCvd().getCvdGkey();

					for (String eqId : expCtrIdList) {
						UnitFacilityVisit ufv = makeUfv(eqId, UfvTransitStateEnum.S40_YARD);
						Unit unit = ufv.getUfvUnit();
						// The category is set explicitly after makeUfv so that each list holds
						// only export, import or storage units.
						unit.updateCategory(UnitCategoryEnum.EXPORT);
						unit.updateLineOperator(getTestLineOp1());
						getRerouteMngr().updateIntendedObCv(unit, cv);
					}

					for (String eqId : impCtrIdList) {
						UnitFacilityVisit ufv = makeUfv(eqId, UfvTransitStateEnum.S40_YARD);
						Unit unit = ufv.getUfvUnit();
						unit.updateCategory(UnitCategoryEnum.IMPORT);
						unit.updateLineOperator(getTestLineOp1());
						getRerouteMngr().updateIntendedObCv(unit, cv);

					}

					for (String eqId : stgCtrIdList) {
						UnitFacilityVisit ufv = makeUfv(eqId, UfvTransitStateEnum.S40_YARD);
						Unit unit = ufv.getUfvUnit();
						unit.updateCategory(UnitCategoryEnum.STORAGE);
						unit.updateLineOperator(getTestLineOp1());
						getRerouteMngr().updateIntendedObCv(unit, cv);
					}

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// The load order is all exports, then all storage units, then all imports. Each load is a
		// separate request against the same vessel.
		List<String> allUnitIds = new ArrayList<String>();
		allUnitIds.addAll(expCtrIdList);
		allUnitIds.addAll(stgCtrIdList);
		allUnitIds.addAll(impCtrIdList);


		for (String eqId : allUnitIds) {
			// Every load must succeed whatever the unit's category, so a rejection of any single
			// category fails the test.
			BizResponse loadResponse = loadUnitToVessel(cvGkey[0], eqId, Boolean.valueOf(false));
			assertTrueResponseSuccess(loadResponse);
		}

	}

	public void testUnitHasImpediments() {

		final String HOLD_ID = ArgoTestUtil.getUniqueId("CUD", 5);
		final String RULE_ID = ArgoTestUtil.getUniqueId("SRUL", 4);
		ArgoTestUtil.getUniqueId("SRUL", 4);

		final String CTR_ID = ArgoTestUtil.getUniqueId("UICU", 7);
		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The hold rule is tied to the UNIT_DELIVER event, and its saved predicate matches
				// only this container's unit ID, so the rule affects no other unit.
				EventType testEventType = EventType.resolveIEventType(EventEnum.UNIT_DELIVER);
				FlagType holdOrPermFlagType = ServiceTestUtils.findOrCreateFlagType(HOLD_ID, "flag", true, LogicalEntityEnum.UNIT);
				ValueObject vao = UniversalQueryTestUtils.getTestPredicateVao(InventoryField.UNIT_ID, PredicateVerbEnum.EQ, CTR_ID);
				SavedPredicate sp = new SavedPredicate(vao);
				// A SIMPLE_HOLD rule links the flag type to the predicate. Creating the rule does
				// not place a hold, which the first assertion relies on.
				ServiceTestUtils.findOrCreateServiceRule(RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, sp, null, testEventType, holdOrPermFlagType);

				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getTestLineOp1());
					unitGkey[0] = unit.getUnitGkey();

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		//Assert
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// Before the hold is applied the unit must report no impediments.
		boolean hasNoImpediments = !getValidator(ufv).hasImpediments();
		assertTrue(hasNoImpediments);

		endHibernate();

		//Act
		startHibernateAtYard1111();
		// The hold is applied in its own session, and the finally block closes that session even
		// when applyHold throws.
		try {
			Unit unit = Unit.hydrate(unitGkey[0]);
			_sm.applyHold(HOLD_ID, unit, null, null, "");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}

		//Assert
		startHibernateAtYard1111();
		ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// After the hold, the check reports an impediment and is expected to record
		// FAILED_UNIT_HAS_IMPEDIMENTS in the collector.
		assertTrue(getValidator(ufv).hasImpediments());

		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector mc = parms.getMessageCollector();

		endHibernate();

		assertResponseFailed(mc, InventoryPropertyKeys.FAILED_UNIT_HAS_IMPEDIMENTS);
	}

	public void testUnitHasPowerCharges() {

		//TODO complete implementation

	}


	public void testUnitHasStorageCharges() {

		//TODO complete implementation

	}


	public void testUnitVesselPastToPickUp() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("VDSU", 7);
		final String CV_ID = ArgoTestUtil.getUniqueId("SDAC", 4);
		final Serializable[] eqTypGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The 2200 equipment type is created in its own transaction so that its gkey can
				// be rehydrated later in a different session.
				EquipType eqType2200 = EquipType.findOrCreateEquipType("2200");
				eqTypGkey[0] = eqType2200.getEqtypGkey();
			}
		});

		//Create a Unit
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The container's equipment operator is set through the generic field setter using
				// the test line operator's gkey.
				Container ctr = findOrCreateTestCtr(CTR_ID, "2200");
				TestCase.assertNotNull(ctr);
				Serializable gkey = getTestLineOp1().getBzuGkey();
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, gkey);
			}
		});

		startHibernateAtYard1111();
		// The vessel visit is created inside an open session and moved to the INBOUND phase before
		// the stowplan changes are built against it.
		CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");
		Long cvGkey = cv.getCvGkey();
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		EquipType eqType = EquipType.hydrate(eqTypGkey[0]);
		FieldChanges changes = getVesselStowplanFieldChanges(cv, CTR_ID, "POPEYE", eqType);
		endHibernate();

		//Act/Assert
		BizResponse response = stowPlanContainer(changes);
		assertTrueResponseSuccess(response);

		Serializable ufvGkey = extractUfvGkeyFromResponse(response);


		// With getDate called with a first argument of 2, the vessel's first-availability time is
		// treated as not yet reached, so the check below returns false.
		Date firstAvailabilityDate = getDate(2, 12, 30, 59, 0).getTime();
		startHibernateAtYard1111();
		// The visit is reloaded by gkey in a fresh session and its detail record is updated, and
		// endHibernate follows before the check reads it.
		cv = CarrierVisit.loadByGkey(cvGkey);
		cv.getCvCvd().setFieldValue(ArgoField.CVD_TIME_FIRST_AVAILABILITY, firstAvailabilityDate);
		endHibernate();

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertFalse(getValidator(ufv).isPastVesselFirstAvailableDate());
		endHibernate();

		// Changing the first argument to -1 moves first availability to a time the check treats as
		// already passed, which flips the result to true.
		firstAvailabilityDate = getDate(-1, 12, 30, 59, 0).getTime();
		startHibernateAtYard1111();
		cv = CarrierVisit.loadByGkey(cvGkey);
		cv.getCvCvd().setFieldValue(ArgoField.CVD_TIME_FIRST_AVAILABILITY, firstAvailabilityDate);
		endHibernate();

		startHibernateAtYard1111();
		ufv = UnitFacilityVisit.hydrate(ufvGkey);
		assertTrue(getValidator(ufv).isPastVesselFirstAvailableDate());
		TransactionParms parms = TransactionParms.getBoundParms();
		parms.getMessageCollector();
		endHibernate();

		//TODO complete assertion

	}

	public void testValidateUnitAvailability() {
		//TODO complete implementation
	}


	/*
	 * Storage charges check does not apply to units of chargable category
	 */
	public void testStorageChargesForStorageUnit() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("VDSU", 7);
		ArgoTestUtil.getUniqueId("SDAC", 4);
		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The unit is created directly with the STORAGE category, the category for
					// which the storage charges check is not allowed.
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
					ufvGkey[0] = ufv.getUfvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		//Act/Assert
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// For a storage unit the check returns false rather than reporting charges, and records
		// CHECK_STORAGE_CHARGES_NOT_ALLOWED_FOR_CATEGORY instead.
		assertFalse(getValidator(ufv).hasStorageCharges());

		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector mc = parms.getMessageCollector();

		endHibernate();

		assertResponseFailed(mc, InventoryPropertyKeys.CHECK_STORAGE_CHARGES_NOT_ALLOWED_FOR_CATEGORY);
	}

	/*
	 * Line Storage charges check does not apply to units of chargable category
	 */
	public void testLineStorageChargesForStorageUnit() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("VLSU", 7);
		ArgoTestUtil.getUniqueId("SDAC", 4);
		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
					ufvGkey[0] = ufv.getUfvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// The line storage charges check behaves the same way for a storage unit, returning false
		// and recording its own not-allowed key.
		assertFalse(getValidator(ufv).hasLineStorageCharges());

		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector mc = parms.getMessageCollector();
		endHibernate();

		assertResponseFailed(mc, InventoryPropertyKeys.CHECK_LINE_STORAGE_CHARGES_NOT_ALLOWED_FOR_CATEGORY);
	}

	/*
	 * Power charges check does not apply to units of chargable category
	 */
	public void testPowerChargesForStorageUnit() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("PDSU", 7);
		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.STORAGE);
					ufvGkey[0] = ufv.getUfvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// The power charges check also returns false for a storage-category unit and records
		// CHECK_POWER_CHARGES_NOT_ALLOWED_FOR_CATEGORY.
		assertFalse(getValidator(ufv).hasPowerCharges());

		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector mc = parms.getMessageCollector();
		endHibernate();

		assertResponseFailed(mc, InventoryPropertyKeys.CHECK_POWER_CHARGES_NOT_ALLOWED_FOR_CATEGORY);
	}

	/*
	 * When a hold is released unit operation can be resumed.
	 */
	public void testUnitHasImpedimentsWithReleaseHold() {

		final String HOLD_ID = ArgoTestUtil.getUniqueId("CUD", 5);
		final String RULE_ID = ArgoTestUtil.getUniqueId("SRUL", 4);
		ArgoTestUtil.getUniqueId("SRUL", 4);

		final String CTR_ID = ArgoTestUtil.getUniqueId("UICU", 7);
		final Serializable[] ufvGkey = new Serializable[1];
		final Serializable[] unitGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// The setup matches testUnitHasImpediments: a delivery-event hold rule whose
				// predicate matches only this unit ID.
				EventType testEventType = EventType.resolveIEventType(EventEnum.UNIT_DELIVER);
				FlagType holdOrPermFlagType = ServiceTestUtils.findOrCreateFlagType(HOLD_ID, "flag", true, LogicalEntityEnum.UNIT);
				ValueObject vao = UniversalQueryTestUtils.getTestPredicateVao(InventoryField.UNIT_ID, PredicateVerbEnum.EQ, CTR_ID);
				SavedPredicate sp = new SavedPredicate(vao);
				ServiceTestUtils.findOrCreateServiceRule(RULE_ID, ServiceRuleTypeEnum.SIMPLE_HOLD, sp, null, testEventType, holdOrPermFlagType);

				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					Unit unit = ufv.getUfvUnit();
					unit.updateLineOperator(getTestLineOp1());
					unitGkey[0] = unit.getUnitGkey();

				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		//Assert
		startHibernateAtYard1111();
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		boolean hasNoImpediments = !getValidator(ufv).hasImpediments();
		assertTrue(hasNoImpediments);

		endHibernate();

		//Act
		startHibernateAtYard1111();
		try {
			Unit unit = Unit.hydrate(unitGkey[0]);
			// The hold is applied in its own session, so the impediment check below sees it only
			// after this session ends.
			_sm.applyHold(HOLD_ID, unit, null, null, "");
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		} finally {
			endHibernate();
		}

		//Assert
		startHibernateAtYard1111();
		ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		assertTrue(getValidator(ufv).hasImpediments());

		TransactionParms parms = TransactionParms.getBoundParms();
		MessageCollector mc = parms.getMessageCollector();

		endHibernate();

		assertResponseFailed(mc, InventoryPropertyKeys.FAILED_UNIT_HAS_IMPEDIMENTS);

		// A permission is granted under the same flag ID, in its own transaction, to release the
		// hold placed earlier.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit unit = Unit.hydrate(unitGkey[0]);
				try {
					_sm.applyPermission(HOLD_ID, unit, null, null, "");
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		startHibernateAtYard1111();
		ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// After the permission the unit must again report no impediments.
		hasNoImpediments = !getValidator(ufv).hasImpediments();
		assertTrue(hasNoImpediments);

		// A new collector is read from this session's bound parms, so messages from the earlier
		// failing check are not mixed into this assertion.
		TransactionParms parms1 = TransactionParms.getBoundParms();
		MessageCollector mc1 = parms1.getMessageCollector();

		endHibernate();
		// The release path must leave a collector that counts as a successful response.
		assertTrueResponseSuccess(mc1);
	}


	/*
	 * Get validator
	 */

	private UnitDeliveryAvailabilityCheck getValidator(UnitFacilityVisit inUfv) {
		// A new validator is built for each call, so no state carries over between the checks made
		// in one test.
		return new UnitDeliveryAvailabilityCheck(inUfv);
	}

	/**
	 * The services manager is looked up by bean name when each test instance is created, and it
	 * applies the holds and permissions in the impediment tests.
	 */
	protected ServicesManager _sm = (ServicesManager) Roastery.getBean("servicesManager");

}
