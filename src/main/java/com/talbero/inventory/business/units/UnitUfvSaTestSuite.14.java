package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.CrudFacade;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Test suite for Unit and UnitFacilityVisit
 */
@SuppressWarnings("unchecked")
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

	private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);


	/**
	 * Both asserts use the same visit and routing points and differ only in POD. OAK, which the
	 * itinerary never calls, gives IMPORT. OAL, called before the current port, gives THROUGH.
	 */
	public void testUnitDeriveForRelayCheck() {
		startHibernateAtYard1111();
		Facility facility = ContextHelper.getThreadFacility();
		RoutingPoint currentPort = facility.getFcyRoutingPoint();
		RoutingPoint rop = RoutingPoint.findOrCreateRoutingPoint("OAL", "DNOAL");
		RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
		UnitManager um = getMngr();
		VesselVisitFinder vvf = getVvFinder();
		CarrierVisit cv1 = vvf.createTestVesselVisit(facility, "JCLASS", "DSC", "POPEYE", "DSC", "DSCVES1", "DSCVESNM1", "DSCLYD1", "DSCCAL1", "DSCIBVOY1", "DSCOBVOY1", null);
		cv1.getCvCvd().getCvdItinerary().addCarrierCall("HKG", "1", "H");
		cv1.getCvCvd().getCvdItinerary().addCarrierCall("SIN", "1", "H");
		cv1.getCvCvd().getCvdItinerary().addCarrierCall("OAL", "1", "H");
		// The current port's call is added last, after HKG, SIN and OAL, and it carries NYC in the
		// extra array.
		cv1.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[]{"NYC"});
		assertEquals(UnitCategoryEnum.IMPORT, um.deriveUnitCategory(getRoutingPoint6(), pod, currentPort, null, cv1));
		assertEquals(UnitCategoryEnum.THROUGH, um.deriveUnitCategory(getRoutingPoint6(), rop, currentPort, null, cv1));
		endHibernate();
	}


	/**
	 * The visit id is purged in its own session first, so a visit left by an earlier run does not
	 * collide with the one created below.
	 */
	public void testDeriveUnitCategoryForSubPoint() {
		String cvId = "EDI21148";
		startHibernateAtYard1111();
		purgeCarrierVisit(cvId);
		endHibernate();
		try {
			startHibernateAtYard1111();
			Facility facility = ContextHelper.getThreadFacility();
			RoutingPoint currentPort = facility.getFcyRoutingPoint();
			UnitManager um = getMngr();
			// The domestic category is switched off for this test. The finally block switches it
			// back on in a fresh session, because the body's session may not have ended normally.
			setSetting(InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY, Boolean.FALSE);
			RoutingPoint chi = RoutingPoint.findOrCreateRoutingPoint("CHI", "USCHI");
			RoutingPoint nwk = RoutingPoint.findOrCreateRoutingPoint("NWK", "USNWK");
			CarrierVisit cv1 = null;
			try {
				VesselVisitFinder vvf = getVvFinder();
				cv1 = vvf.createTestVesselVisit(facility, "ECLASS", "ESC", "POPEYE", cvId, "EDIVES1", "EDIVESNM1", "EDILYD1", "EDIAL1", "EDIIBVOY1", "EDIOBVOY1", null);
				cv1.getCvCvd().getCvdItinerary().addCarrierCall("HKG", "1", "H");
				cv1.getCvCvd().getCvdItinerary().addCarrierCall("SIN", "1", "H");
				cv1.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[]{"NYC"});
				cv1.getCvCvd().getCvdItinerary().addCarrierCall("NWK", "1", "H", new String[]{"CHI"});
				// The visit is found again by id at getFcy111, so the asserts below use the visit
				// as it is found by id rather than the object returned by createTestVesselVisit.
				cv1 = CarrierVisit.findCarrierVisit(getFcy111(), LocTypeEnum.VESSEL, cvId);
				assertNotNull(cv1);
			} catch (BizViolation inBizViolation) {
				failOnException("", inBizViolation);
			}
			// CHI is attached to the NWK call and NYC to the current-port call. With domestic off,
			// both pairs must derive TRANSSHIP.
			assertEquals(UnitCategoryEnum.TRANSSHIP, um.deriveUnitCategory(getRoutingPoint6(), chi, nwk, null, cv1));
			assertEquals(UnitCategoryEnum.TRANSSHIP, um.deriveUnitCategory(getRoutingPoint6(), RoutingPoint.findRoutingPoint("NYC"), currentPort, null, cv1));
			endHibernate();
		} finally {
			startHibernateAtYard1111();
			setSetting(InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY, Boolean.TRUE);
			endHibernate();
		}
	}


	/**
	 * Each setup step runs in its own transaction, so the unit purge, the visit purge and the new
	 * ufv are each committed before the next step starts.
	 */
	public void testRectifyUfvWithActualIbCv() {
		final String ctrId = "TIBU1937711";
		final String cvId = "VIB19";
		final String depCvId = "196DIB";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(cvId);
				purgeCarrierVisit(depCvId);
			}
		});

		// A one-element array carries the ufv key out of the anonymous callback, which can only
		// capture final locals. Later steps reload by key in a new session rather than keeping the
		// entity.
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Create ufv and check that its actual IB CV is the generic one
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					assertTrue(ufv.getUfvActualIbCv().isGenericCv());
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

// Case for invalid CV.
//  1) try to Rectify ufv with actual IB CV and set it to 'invalid'  ->  expect special error message.
		String invalidCvId = "PABUMANU";
		FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);
		startHibernateAtYard1111();
		ValueObject cvVao = new ValueObject("CarrierVisit");
		cvVao.setFieldValue(ArgoField.CV_ID, invalidCvId);
		rectifyChanges.setFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_IB_CV, cvVao);

		endHibernate();
		// Rectify Unit
		assertResponseFailed(rectifyUnit(rectifyChanges, ufvGkey), InventoryPropertyKeys.RECTIFY_CV_DOESNOT_EXIST);

//  2) try to Rectify ufv with actual IB CV
		final Serializable[] cvGkey = new Serializable[1];

		rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);
		startHibernateAtYard1111();
		CarrierVisit cv = createTestVesselVisit(cvId, "MAT");
		cvGkey[0] = cv.getCvGkey();
		ValueObject cvVao1 = new ValueObject("CarrierVisit");
		cvVao1.setFieldValue(ArgoField.CV_ID, cvId);
		// This step passes both the visit id and its gkey. Step 3 passes only the id.
		cvVao1.setFieldValue(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_IB_CV, cv.getCvGkey());
		rectifyChanges.setFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_IB_CV, cvVao1);

		endHibernate();
		// Rectify Unit
		assertTrueResponseSuccess("Rectify Unit failed", rectifyUnit(rectifyChanges, ufvGkey));

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// check are found ufv and actual IB CV for found ufv is propertly set
				UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
				// This is a Java assert, so it is evaluated only when the JVM runs with assertions
				// enabled.
				assert (ufv != null);
				CarrierVisit liveCv = reloadCv(cvGkey[0]);
				assertEquals(liveCv, ufv.getUfvActualIbCv());
			}
		});

//  3) change Actual IB CV to another
		final Serializable[] cvGkey1 = new Serializable[1];
		startHibernateAtYard1111();
		CarrierVisit cv1 = createTestVesselVisit(depCvId, "MAT");
		// The replacement visit is moved to DEPARTED first, so step 3 checks that a departed visit
		// is accepted as the actual inbound visit.
		cv1.skipToPhase(CarrierVisitPhaseEnum.DEPARTED);
		cvGkey1[0] = cv1.getCvGkey();
		endHibernate();

		// Load again ufv with changes
		rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);
		startHibernateAtYard1111();
		cv1 = (CarrierVisit) reloadCv(cvGkey1[0]);
		assert (cv1 != null);
		// modify rectify changes
		ValueObject cvVao2 = new ValueObject("CarrierVisit");
		cvVao2.setFieldValue(ArgoField.CV_ID, depCvId);
		// The gkey is null here, yet the rectify must succeed and point the ufv at depCvId. The id
		// alone is enough to resolve the visit.
		cvVao2.setFieldValue(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_IB_CV, null);
		rectifyChanges.setFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_IB_CV, cvVao2);

		endHibernate();
		// Rectify Unit
		assertTrueResponseSuccess("Rectify Unit failed", rectifyUnit(rectifyChanges, ufvGkey));

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// check are found ufv and actual IB CV for found ufv is propertly set
				UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
				assert (ufv != null);
				CarrierVisit liveCv = reloadCv(cvGkey1[0]);
				assertEquals(liveCv, ufv.getUfvActualIbCv());
			}
		});

	}


	/**
	 * This test follows testRectifyUfvWithActualIbCv step for step, using the outbound fields. The
	 * rectify changes still use S20_INBOUND.
	 */
	public void testRectifyUfvWithActualObCv() {
		final String ctrId = "TOBU1937722";
		final String cvId = "VOB19";
		final String depCvId = "DOB196";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				purgeCarrierVisit(cvId);
				purgeCarrierVisit(depCvId);
			}
		});

		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					assertTrue(ufv.getUfvActualObCv().isGenericCv());
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

// Case for invalid CV.
//  1) try to Rectify ufv with actual OB CV and set it to 'invalid'  ->  expect special error message.
		String invalidCvId = "PABUMANU";
		FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);
		startHibernateAtYard1111();
		ValueObject cvVao = new ValueObject("CarrierVisit");
		cvVao.setFieldValue(ArgoField.CV_ID, invalidCvId);
		rectifyChanges.setFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV, cvVao);

		endHibernate();
		// Rectify Unit
		assertResponseFailed(rectifyUnit(rectifyChanges, ufvGkey), InventoryPropertyKeys.RECTIFY_CV_DOESNOT_EXIST);

//  2) try to Rectify ufv with actual OB CV
		final Serializable[] cvGkey = new Serializable[1];

		rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);
		startHibernateAtYard1111();
		CarrierVisit cv = createTestVesselVisit(cvId, "MAT");
		cvGkey[0] = cv.getCvGkey();
		ValueObject cvVao1 = new ValueObject("CarrierVisit");
		cvVao1.setFieldValue(ArgoField.CV_ID, cvId);
		cvVao1.setFieldValue(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV, cv.getCvGkey());
		rectifyChanges.setFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV, cvVao1);

		endHibernate();
		// Rectify Unit
		assertTrueResponseSuccess("Rectify Unit failed", rectifyUnit(rectifyChanges, ufvGkey));

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// check are found ufv and actual OB CV for found ufv is propertly set
				UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
				assert (ufv != null);
				CarrierVisit liveCv = reloadCv(cvGkey[0]);
				assertEquals(liveCv, ufv.getUfvActualObCv());
			}
		});

//  3) change Actual OB CV to another
		final Serializable[] cvGkey1 = new Serializable[1];
		startHibernateAtYard1111();
		CarrierVisit cv1 = createTestVesselVisit(depCvId, "MAT");
		cv1.skipToPhase(CarrierVisitPhaseEnum.DEPARTED);
		cvGkey1[0] = cv1.getCvGkey();
		endHibernate();

		// Load again ufv with changes
		rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, UnitVisitStateEnum.ACTIVE);
		startHibernateAtYard1111();
		cv1 = (CarrierVisit) reloadCv(cvGkey1[0]);
		assert (cv1 != null);
		// modify rectify changes
		ValueObject cvVao2 = new ValueObject("CarrierVisit");
		cvVao2.setFieldValue(ArgoField.CV_ID, depCvId);
		cvVao2.setFieldValue(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV, null);
		rectifyChanges.setFieldChange(InventoryBizMetafield.RECTIFY_UFV_ACTUAL_OB_CV, cvVao2);

		endHibernate();
		// Rectify Unit
		assertTrueResponseSuccess("Rectify Unit failed", rectifyUnit(rectifyChanges, ufvGkey));

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				// check are found ufv and actual OB CV for found ufv is propertly set
				UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
				assert (ufv != null);
				CarrierVisit liveCv = reloadCv(cvGkey1[0]);
				assertEquals(liveCv, ufv.getUfvActualObCv());
			}
		});

	}

	/**
	 * Precondition: Reefer Visit has been deleted, unit does not have and EventType UNIT_ALARM .
	 */
	public void testUpdateAlarmOnStatusNoEvent() {

		// Each call below runs in a fresh session on a freshly hydrated unit. Every argument pair
		// must leave no UNIT_ALARM event in the unit's history: (FALSE, true), (null, true) and
		// (null, false).
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
		cleanUpTestReefer();

		Serializable gKey = createTestReefer();
		assertNotNull("Cannot create test reefer", gKey);
		startHibernateAtYard1111();
		Unit reefUnit = Unit.hydrate(gKey);
		// Test 1
		try {
			reefUnit.updateIsAlarmOnStatus(Boolean.FALSE, true);
		} catch (BizViolation bv) {
			// The BizViolation is wrapped in an unchecked BizFailure, so the test fails without
			// declaring the checked exception.
			throw BizFailure.wrap(bv);
		}

		List eventHistory = sm.getEventHistory(reefUnit);
		for (Object anEventHistory : eventHistory) {
			// The history entries expose only a gkey, so each Event is loaded to read its type id.
			Event event = (Event) _hibernateApi.load(Event.class, (Serializable) ((IEvent) anEventHistory).getEventGKey());
			if (event.getEventTypeId().equals(EventEnum.UNIT_ALARM.getId())) {
				// assertFalse with a literal true fails as soon as it is reached. Any UNIT_ALARM
				// entry therefore fails the test.
				assertFalse("UNIT_ALARM event should not be created", true);
			}
		}

		endHibernate();

		startHibernateAtYard1111();
		reefUnit = Unit.hydrate(gKey);
		// Test 3
		try {
			reefUnit.updateIsAlarmOnStatus(null, true);
		} catch (BizViolation bv) {
			throw BizFailure.wrap(bv);
		}

		eventHistory = sm.getEventHistory(reefUnit);
		for (Object anEventHistory : eventHistory) {
			Event event = (Event) _hibernateApi.load(Event.class, (Serializable) ((IEvent) anEventHistory).getEventGKey());
			if (event.getEventTypeId().equals(EventEnum.UNIT_ALARM.getId())) {
				assertFalse("UNIT_ALARM event should not be created", true);
			}
		}
		endHibernate();

		// Test 5
		startHibernateAtYard1111();
		reefUnit = Unit.hydrate(gKey);
		try {
			reefUnit.updateIsAlarmOnStatus(null, false);
		} catch (BizViolation bv) {
			throw BizFailure.wrap(bv);
		}

		eventHistory = sm.getEventHistory(reefUnit);
		for (Iterator itr = eventHistory.iterator(); itr.hasNext();) {
			Event event = (Event) _hibernateApi.load(Event.class, (Serializable) ((IEvent) itr.next()).getEventGKey());
			if (event.getEventTypeId().equals(EventEnum.UNIT_ALARM.getId())) {
				assertFalse("UNIT_ALARM event should not be created", true);
			}
		}
		endHibernate();
	}

	/**
	 * Applies a guarded hold to the unit's equipment state and checks that the unit is stopped for vessel.
	 */
	public void testApplyHoldToEquipment() {
		String ctrId = "SPLU989891";
		startHibernateAtYard1111();
		try {
			purgeUnitsByEqId(ctrId);
			Equipment equip = findOrCreateTestContainer(ctrId, "2200");

			Complex complex = ContextHelper.getThreadComplex();
			Facility facility = ContextHelper.getThreadFacility();
			ContextHelper.getThreadYard();
			ServicesManager srvMgr = (ServicesManager) Roastery.getBean("servicesManager");

			CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(complex);
			Unit unit = findOrCreateIncomingRoadUnit(someTruck, equip);

			// The unit's newest facility visit is given the generic vessel as its actual outbound
			// visit before the hold is applied and the stopped-vessel check runs.
			unit.getUfvForFacilityNewest(facility).setUfvActualObCv(someVessel);
			// Event and flag history is purged on both the unit and its equipment state, so holds
			// from earlier runs do not decide the assertion.
			srvMgr.purgeEventAndFlagHistory(unit);
			srvMgr.purgeEventAndFlagHistory(unit.getUnitPrimaryUe().getUeEquipmentState());

			String flagName = "Vessel_HOLD";
			FlagType flag = FlagType.findOrCreateFlagType(flagName, flagName,
					FlagPurposeEnum.HOLD, false, LogicalEntityEnum.EQ);

			// Create hold rule for the flag if it does not exist.
			String ruleName = "Vessel_HOLD_Rule";
			String pathToGuardian = "unitEquipmentStates";
			EventType eventType = EventType.findOrCreateEventType("UNIT_LOAD", "Unit Load", LogicalEntityEnum.UNIT, null);

			// The rule is created only when missing, so it is shared across runs. It ties the EQ
			// flag to UNIT_LOAD as a HOLD_ON_GUARDIAN rule through the unitEquipmentStates path.
			ServiceRule serviceRule = ServiceRule.findServiceRule(ruleName);
			if (serviceRule == null) {
				BizRequest request = new BizRequest(ContextHelper.getThreadUserContext());
				FieldChanges fields = new FieldChanges();
				fields.setFieldChange(ServicesField.SRVRUL_NAME, ruleName);
				fields.setFieldChange(ServicesField.SRVRUL_SERVICE_TYPE, eventType);
				fields.setFieldChange(ServicesField.SRVRUL_FLAG_TYPE, flag);
				fields.setFieldChange(ServicesField.SRVRUL_RULE_TYPE, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN);
				fields.setFieldChange(ServicesField.SRVRUL_PATH_TO_GUARDIAN, pathToGuardian);
				CrudOperation crudOperation = new CrudOperation(null, 1, ServiceRule.class.getSimpleName(), fields, null);
				request.addCrudOperation(crudOperation);
				CrudFacade crud = (CrudFacade) Roastery.getBean("crudFacade");
				BizResponse response = new BizResponse();
				crud.processCrud(request, response);
			}

			// Check that flag is enabled for equipment
			boolean isValidFlag = srvMgr.isFlagValid(LogicalEntityEnum.EQ, flagName, null);

			// The assertion runs only when the flag is valid for EQ. Otherwise the test ends
			// without checking the unit.
			if (isValidFlag) {
				//Apply hold to the equipment state
				srvMgr.applyGuardedHold(flagName, unit.getUnitPrimaryUe().getUeEquipmentState(), null, null , null);
				assertTrue(unit.getUnitStoppedVessel().booleanValue());
			}
		} catch (BizViolation e) {
			// A BizViolation is only logged, not rethrown, so the test still reaches endHibernate
			// and passes.
			LOGGER.error(e);
		}
		endHibernate();
	}


}
