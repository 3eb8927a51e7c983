/*
 * Exercises rectification of unit facility visits (ufvs) in the yard 1111 test context. Each test
 * builds a unit in a known transit state, by persistence callbacks, a snapshot import or service
 * requests, then rectifies it to another state and checks the resulting transit and visit states,
 * recorded events or time stamps. Work is split across separate transactions, either
 * sessionForYard1111().invoke callbacks or startHibernateAtYard1111/endHibernate brackets, so each
 * step's changes are reread in a fresh session before they are asserted. Gkeys and entities cross
 * those boundaries in one-element arrays, because anonymous classes and lambdas may only capture
 * final or effectively final locals. The exportUnit helper drives a container from advised to
 * departed, and getDate builds dates in the thread user's time zone for the time-stamp checks.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * JUnit 3 test case; the ServicesManager in _sm is fetched from the bean registry as each instance
 * is built and is used by the tests that record events directly.
 */
public class UnitRectifySaTestSuite extends AbstractInventoryTestCase {

	public UnitRectifySaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * The TestSuite(Class) constructor reflects over the class, so each public no-argument method
	 * whose name starts with test becomes a separate case with its own instance.
	 */
	public static Test suite() {
		return new TestSuite(UnitRectifySaTestSuite.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// Framework logging is set to WARN only after the parent setup has run; tearDown sets it
		// to ERROR after the parent teardown.
		LogUtils.setFrameworkLogLevel(Level.WARN);
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		LogUtils.setFrameworkLogLevel(Level.ERROR);
	}

	/**
	 * Imports a unit whose history runs from activation to out-gate, then rectifies it backwards
	 * twice with erasure and checks which events remain after each step.
	 */
	public void testEraseHistory() {
		final String CTR_ID1 = "TEHU2234001"; // First container

		// Purges any unit with this equipment id in its own transaction before the import, so the
		// event checks below see only the imported history.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
			}
		});

		// Import a complete history of unit activity
		importSnxFromFile("snxOutGateUnit.xml", getTestUserContextAtYrd1111());

		// Verify the complete history
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

		// The import ran in its own context; the session opened here stays open through both
		// rectifies until endHibernate, so unit and ufv stay attached for every check.
		startHibernateAtYard1111();

		IEventType testevnt1 = EventType.findEventType("TESTEVENT1");
		IEventType testevnt2 = EventType.findEventType("TESTEVENT2");
		IEventType testevnt3 = EventType.findEventType("TESTEVENT3");
		IEventType testevnt4 = EventType.findEventType("TESTEVENT4");
		IEventType testevnt5 = EventType.findEventType("TESTEVENT5");
		IEventType testevnt6 = EventType.findEventType("TESTEVENT6");

		Unit unit = reloadUnitById(CTR_ID1);

		// Before any rectify, all six lifecycle events and all six TESTEVENT types must be
		// recorded against the unit.
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_ACTIVATE, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_IN_GATE, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_RECEIVE, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_MOVE, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DELIVER, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_GATE, unit));

		assertTrue(sm.hasEventTypeBeenRecorded(testevnt1, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(testevnt2, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(testevnt3, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(testevnt4, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(testevnt5, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(testevnt6, unit));
		// Pending writes are flushed before the ufv is reloaded by id and rectified.
		flushHibernate();

		UnitFacilityVisit ufv = reloadUfvById(CTR_ID1);

		// Rectify the unit to ECIN and ask to erase events
		assertNotNull(ufv);

		// The same parms object serves both rectifies below; only its target transit state changes
		// between them.
		RectifyParms parms = new RectifyParms();

		// Target S30_ECIN with eraseHistory: the checks below expect activate, in-gate, receive
		// and test events one to three to stay, and yard move, deliver, out-gate and test events
		// four to six to be gone.
		parms.setUfvTransitState(UfvTransitStateEnum.S30_ECIN);
		parms.setEraseHistory(true);
		try {
			ufv.rectify(parms);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_ACTIVATE, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_IN_GATE, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_RECEIVE, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_MOVE, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_DELIVER, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_GATE, unit));

		assertTrue(sm.hasEventTypeBeenRecorded(testevnt1, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(testevnt2, unit));
		assertTrue(sm.hasEventTypeBeenRecorded(testevnt3, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(testevnt4, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(testevnt5, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(testevnt6, unit));

		// Rectify the unit to advise and ask to erase events
		parms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
		// The second target, S10_ADVISED, is earlier still, so erasure must also remove the events
		// the first rectify kept.
		parms.setEraseHistory(true);
		try {
			ufv.rectify(parms);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_ACTIVATE, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_IN_GATE, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_RECEIVE, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(testevnt1, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(testevnt2, unit));
		assertFalse(sm.hasEventTypeBeenRecorded(testevnt3, unit));
		// Once the ufv is back at advised, getUfvVisibleInSparcs must be false.
		assertFalse(ufv.getUfvVisibleInSparcs());
		endHibernate(); // --------------------------------

	}

	/**
	 * Checks that rectify sets the unit's active ufv when it is null, and sets the visit state
	 * that matches the target transit state.
	 */
	public void testInnerAlignVisitState() {
		final String CTR_ID = "TIAU1234001"; // First container

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		// Make an inbound unit

		final Serializable[] ufvGkey = new Serializable[1];

		// The ufv is built in one transaction and rectified in another, so the cleared link is
		// read back from the database rather than from the object just changed.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S20_INBOUND);
					ufv.getUfvUnit().setUnitActiveUfv(null); // manually clear the unit's active ufv
					// The gkey leaves the callback through the array so the next transaction can
					// reload the ufv.
					ufvGkey[0] = ufv.getUfvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Do a simple rectify to departed
				RectifyParms parms = new RectifyParms();

				parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);

				UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);

				assertNotNull(ufv);
				// Confirms the cleared active-ufv link survived the reload before rectify runs.
				assertNull(ufv.getUfvUnit().getUnitActiveUfv());
				try {
					ufv.rectify(parms);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

				// Verify the UnitActiveUfv and the ufv visit state

				assertNotNull(ufv.getUfvUnit().getUnitActiveUfv());
				// After rectify to S70_DEPARTED, the unit's active ufv must be this same ufv, and
				// its visit state must be DEPARTED.
				assertEquals(ufv, ufv.getUfvUnit().getUnitActiveUfv());
				assertEquals(UnitVisitStateEnum.DEPARTED, ufv.getUfvVisitState());
			}
		});

	}

	/**
	 * Exports a unit so that all four ufv time stamps are set, rectifies it to advised with
	 * erasure, and expects the stamps cleared and no second ufv created. It then rectifies to
	 * departed with explicit dates and checks that those dates are stored.
	 */
	public void testRectifyUfvTimestamps() {
		final String CTR_ID1 = "TRUU7234001"; // First container
		final String VES_ID1 = "TRU106"; // Vessel visit
		final String TRK_ID1 = "TRU107"; // Truck visit

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				purgeCarrierVisit(VES_ID1);
				purgeCarrierVisit(TRK_ID1);
			}
		});

		// Make an exported unit
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Container ctr = findOrCreateTestCtr(CTR_ID1, "2200"); // Type 2200
				// exportUnit runs in this transaction's session; the departed assertion checks
				// that the whole export chain completed before rectify is tried.
				UnitFacilityVisit ufv = exportUnit(ctr, VES_ID1, TRK_ID1);
				assertNotNull(ufv);
				ufvGkey[0] = ufv.getUfvGkey();
				assertEquals(UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
			}
		});

		startHibernateAtYard1111(); // --------------------------------

		UnitFacilityVisit ufv = reloadUfvById(CTR_ID1);

		// Make sure the exported ufv has a complete time-stamp list
		assertNotNull(ufv);
		// Loading, EC-in, time-in and time-out must all be set before the erasing rectify, or the
		// null checks after it would prove nothing.
		assertNotNull(ufv.getUfvTimeOfLoading());
		assertNotNull(ufv.getUfvTimeEcIn());
		assertNotNull(ufv.getUfvTimeIn());
		assertNotNull(ufv.getUfvTimeOut());

		// Rectify the ufv to advised stage and erase
		RectifyParms parms = new RectifyParms();

		// Rectifying to S10_ADVISED with eraseHistory is expected to clear every stamp set by the
		// export.
		parms.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
		parms.setEraseHistory(true);

		try {
			ufv.rectify(parms);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Make sure the time stamps are now null
		assertNull(ufv.getUfvTimeOfLoading());
		// The ufv stays attached in this session, so the cleared values are read straight from the
		// rectified object.
		assertNull(ufv.getUfvTimeEcIn());
		assertNull(ufv.getUfvTimeIn());
		assertNull(ufv.getUfvTimeOut());
		endHibernate(); // --------------------------------

		// Verify that only one ufv exists in the database
		startHibernateAtYard1111(); // --------------------------------

		Unit unit = reloadUnitById(CTR_ID1);
		Set<UnitFacilityVisit> ufvSet = unit.getUnitUfvSet();

		// In a fresh session, the unit must hold exactly one ufv, and its gkey must match the
		// exported one, so the ufv was rectified in place.
		assertEquals(1, ufvSet.size());

		UnitFacilityVisit ufv1 = ufvSet.iterator().next();

		assertEquals(ufvGkey[0], ufv1.getUfvGkey());

		endHibernate(); // --------------------------------

		// Reload the ufv and try to rectify the time stamps
		startHibernateAtYard1111(); // --------------------------------

		UnitFacilityVisit ufv2 = reloadUfvById(CTR_ID1);

		assertNotNull(ufv2);

		RectifyParms parms1 = new RectifyParms();

		parms1.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
		parms1.setEraseHistory(true);

		// Dates are built in the thread user time zone
		TimeZone tz = ContextHelper.getThreadUserTimezone();
		// Calendar months are zero based, so the month argument 8 means the ninth month; the three
		// dates fall on consecutive days in time-in, loading, time-out order.
		Date timeIn = getDate(2009, 8, 10);
		Date timeOfLoading = getDate(2009, 8, 11);
		Date timeOut = getDate(2009, 8, 12);

		try {
			parms1.setTimeIn(timeIn);
			parms1.setTimeOfLoading(timeOfLoading);
			parms1.setTimeOut(timeOut);
			// The explicit times are applied as part of a single rectify to S70_DEPARTED, with
			// eraseHistory also set.
			ufv2.rectify(parms1);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// Verify the time-stamps are not null anymore
		assertNotNull(ufv2.getUfvTimeIn());
		assertNotNull(ufv2.getUfvTimeOfLoading());
		assertNotNull(ufv2.getUfvTimeOut());

		// Verify the time stamps from test-thread TZ
		assertDate("time-in is not correct", 2009, 8, 10, tz, ufv2.getUfvTimeIn());
		assertDate("time-of-loading is not correct", 2009, 8, 11, tz, ufv2.getUfvTimeOfLoading());
		assertDate("time-out is not correct", 2009, 8, 12, tz, ufv2.getUfvTimeOut());
		endHibernate(); // --------------------------------
	}

	/**
	 * Rectifying a loaded ufv to the state it already has must not record a UNIT_RECTIFY event on
	 * its unit.
	 */
	public void testRectifyUfvEvent() {
		final String CTR_ID1 = "TRUU7234001"; // First container

		// The container id is the same one testRectifyUfvTimestamps uses, so this purge is needed
		// whatever order the tests run in.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
			}
		});

		// Make a loaded container
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(CTR_ID1, UfvTransitStateEnum.S60_LOADED);
				} catch (BizViolation inBizViolation) {
					failOnException("failed creating yard unit", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111(); // --------------------------------

		// Reload the unit and try to rectify with same state to verify there's
		// no unit_rectify event
		UnitFacilityVisit ufv = reloadUfvById(CTR_ID1);

		RectifyParms parms = new RectifyParms();

		// The target S60_LOADED equals the state makeUfv gave the ufv, so this rectify changes no
		// transit state.
		parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
		try {
			ufv.rectify(parms);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The bean is fetched locally even though _sm holds the same bean name; both ways reach
		// the services manager.
		ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

		// Assert that there's no unit_rectify event recorded
		assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_RECTIFY, ufv.getUfvUnit()));
		endHibernate(); // --------------------------------
	}

	public void testRectifyIbCv() {

	}

	public void testRectifyObCv() {

	}

	public void testRectifyPosition() {

	}

	public void testRectifyTransitState() {

	}

	public void testRectifyVisitState() {

	}

	public void testEventRecord() {

	}

	public void testSparcsVisibility() {

	}

	/**
	 * Stowplans a container on a vessel and discharges it, records several events, ships it out on
	 * a truck, then rectifies it back to ECIN and ACTIVE through the rectifyUnit helper. It
	 * finally checks the live ufv and unit states.
	 */
	public void testRectifyUnitVerifyEvents() {

		// Unique ids let repeated runs avoid each other's leftovers, since this test purges
		// nothing.
		final String CTR_ID = ArgoTestUtil.getUniqueId("RUPU", 7);
		final String VV_ID = ArgoTestUtil.getUniqueId("20054", 3);
		final String LINE_ID = "MAT";
		final String EVNT_TYPE_ID = "TEST-CTR-LOAD-PABUMANU";

		startHibernateAtYard1111();

		// Called only for its find-or-create effect on equipment type 2200; the return value is
		// not kept.
		EquipType.findOrCreateEquipType("2200"); // We need at least one equipment type

		CarrierVisit cv = createTestVesselVisit(VV_ID, LINE_ID);
		// Only the gkey is carried forward, because cv belongs to the session that endHibernate
		// closes before the discharge request.
		Long cvGkey = cv.getCvGkey();
		cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		FieldChanges changes = getVesselStowplanFieldChanges(cv, CTR_ID, LINE_ID);
		endHibernate();

		// The stowplan and discharge requests run outside any local session, and each must report
		// success before the unit is looked up.
		assertTrueResponseSuccess(stowPlanContainer(changes));

		BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(),
				cvGkey,
				CTR_ID));
		assertTrueResponseSuccess(dischResponse);

		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// The active unit for the container in the thread complex must exist once the
					// discharge has succeeded.
					Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(CTR_ID));
					assertNotNull(unit);

					// make sure the unit is discharged
					UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
					assertNotNull(ufv);
					ufvGkey[0] = ufv.getUfvGkey();

					// Two yard moves, then seal, property update, discharge, delivery-requirement
					// and a custom event, give the unit history before it departs.
					getMngr().recordUnitYardMove(unit.getUnitActiveUfvNowActive(), "DB90", null);
					getMngr().recordUnitYardMove(unit.getUnitActiveUfvNowActive(), "DC90", null);
					_sm.recordEvent(EventEnum.UNIT_SEAL, null, null, null, unit, new FieldChanges());
					_sm.recordEvent(EventEnum.UNIT_PROPERTY_UPDATE, null, null, null, unit, new FieldChanges());
					_sm.recordEvent(EventEnum.UNIT_DISCH, null, null, null, unit, new FieldChanges());
					_sm.recordEvent(EventEnum.UPDATE_DELIVERY_RQMNTS, null, null, null, unit, new FieldChanges());
					EventType ctrEventType1 = ServiceTestUtils.findOrCreateEventType(EVNT_TYPE_ID,
							"UnitManagerPeaSaTestSuite: test load UnitEquipment",
							LogicalEntityEnum.UNIT,
							null);
					assertNotNull(ctrEventType1);
					_sm.recordEvent(ctrEventType1, null, null, null, unit);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		//Now ship it so it will be out-gated
		MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// The truck visit is found or created, moved to INBOUND and arrived, then loaded with
			// the ufv. It is then skipped to COMPLETE and transitioned with its units to DEPARTED,
			// which is what departs the ufv.
			protected void doInTransaction() {
				UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
				assertNotNull(ufv);

				Facility facility1 = ufv.getUfvFacility();
				assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);
				try {

					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "OXP997");
					truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
					truckVisit.arriveToFacility(null);

					UnitManager um = (UnitManager) Roastery.getBean("unitManager");
					um.loadUnitToOutboundVisit(ufv, truckVisit, null, null, null);

					CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
					truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
					cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
				} catch (BizViolation inBv) {
					LOGGER.error(inBv);
					failOnException("", inBv);
				}

			}
		});

		assertTrueResponseSuccess(msgs);

		// Confirm that the visit and ufv are where we expect
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// Checked in a new transaction after the shipping transaction, so the departed states
			// are read from the database.
			protected void doInTransaction() {
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
				Unit unit = ufv.getUfvUnit();
				assertEquals("UFV should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
				assertEquals("Unit should be departed", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
			}
		});

		// Rectifies to S30_ECIN with unit visit state ACTIVE; the following check looks the unit
		// up by container id and expects a live ufv at the thread facility.
		FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S30_ECIN, UnitVisitStateEnum.ACTIVE);
		BizResponse rectifyResp = rectifyUnit(rectifyChanges, ufvGkey);
		assertTrueResponseSuccess("Rectify Unit failed", rectifyResp);

		// Confirm that the ufv and unit are where we expect
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit unit = reloadUnitById(CTR_ID);
				UnitFacilityVisit uf = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
				assertNotNull(uf);
				assertEquals("UFV should be advised", UfvTransitStateEnum.S30_ECIN, uf.getUfvTransitState());
				assertEquals("Unit should active", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
			}
		});
	}

	/**
	 * Puts a unit in the yard, records yard moves and other events on it, then ships it out on a truck and
	 * verifies that the ufv and the unit are departed.
	 */
	public void testPurgeAllEventsAfterLastOccurenceWhileRectify() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("RUPU", 7);
		final String VV_ID = ArgoTestUtil.getUniqueId("RCHS", 7);
		final String LINE_ID = "MAT";
		final Serializable[] ufv1Gkey = new Serializable[1];
		final String EVNT_TYPE_ID = "TEST-CTR-LOAD-20054";

		startHibernateAtYard1111();

		// Makes sure line operator MAT exists before setup.
		LineOperator.findOrCreateLineOperator("MAT");
		RoutingPoint rp = RoutingPoint.resolveRoutingPointFromPortCode("KAH");
		endHibernate();

		// ------------------- BEGIN SETUP ------------

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					// The unit starts already in the yard at S40_YARD, so no discharge is needed
					// before events are recorded on it.
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
					Unit unit = ufv.getUfvUnit();
					Equipment eq = unit.getPrimaryEq();
					assertNotNull(eq);
					ufv1Gkey[0] = ufv.getUfvGkey();
				} catch (BizViolation inBv) {
					LOGGER.error(inBv);
					failOnException("", inBv);
				}

			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
					assertNotNull(ufv);

					Unit unit = ufv.getUfvUnit();
					assertNotNull(unit);
					// The events are recorded in a separate transaction from the one that created
					// the ufv, against the reloaded unit.
					getMngr().recordUnitYardMove(unit.getUnitActiveUfvNowActive(), "DB90", null);
					getMngr().recordUnitYardMove(unit.getUnitActiveUfvNowActive(), "DC90", null);
					_sm.recordEvent(EventEnum.UNIT_SEAL, null, null, null, unit, new FieldChanges());
					_sm.recordEvent(EventEnum.UNIT_PROPERTY_UPDATE, null, null, null, unit, new FieldChanges());
					_sm.recordEvent(EventEnum.UNIT_DISCH, null, null, null, unit, new FieldChanges());
					EventType ctrEventType1 = ServiceTestUtils.findOrCreateEventType(EVNT_TYPE_ID,
							"UnitManagerPeaSaTestSuite: test load UnitEquipment",
							LogicalEntityEnum.UNIT,
							null);
					assertNotNull(ctrEventType1);
					_sm.recordEvent(ctrEventType1, null, null, null, unit);
				} catch (BizViolation inBizViolation) {
					LOGGER.error(inBizViolation);
					failOnException("", inBizViolation);
				}

			}
		});

		// Pauses between the transaction that records the events and the one that ships the unit.
		sleep(2);

		//Now ship it so it will be out-gated
		MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
				assertNotNull(ufv);

				Facility facility1 = ufv.getUfvFacility();
				assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);
				try {

					CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "OXP997");
					truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
					truckVisit.arriveToFacility(null);

					UnitManager um = (UnitManager) Roastery.getBean("unitManager");
					um.loadUnitToOutboundVisit(ufv, truckVisit, null, null, null);

					CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
					truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
					cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
				} catch (BizViolation inBv) {
					failOnException("", inBv);
				}

			}
		});

		assertTrueResponseSuccess(msgs);

		// Confirm that the visit and ufv are where we expect
		startHibernateAtYard1111();

		// hydrate loads the ufv by gkey in the session just opened, and its unit is read through
		// it.
		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufv1Gkey[0]);
		Unit unit = ufv.getUfvUnit();
		assertEquals("UFV should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
		assertEquals("Unit should remain active", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());
		endHibernate();

		assertTrueResponseSuccess(msgs);

	}

	/**
	 * A yard unit placed on the complex's generic truck and generic carrier visits at B11.1 is
	 * rectified to retired, and both the ufv and the unit must end RETIRED.
	 */
	public void testRectifyYardUnitOnGenCarrierToRetd() {

		final String CTR_ID = "YRGU2773101";

		startHibernateAtYard1111();

		// The purge runs inside an explicit session, which endHibernate closes before the unit is
		// made.
		purgeUnitsByEqId(CTR_ID);

		endHibernate();

		// Make a yard unit on the generic truck and generic carrier visits
		final Serializable[] ufvGkey = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Complex cpx = getCpx11();

					CarrierVisit someCarrier = CarrierVisit.getGenericCarrierVisit(cpx);
					CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(cpx);

					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD, someTruck, someCarrier, "B11.1");
					ufvGkey[0] = ufv.getUfvGkey();
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		// The target states S99_RETIRED and RETIRED go to the rectifyUnit helper as field changes,
		// together with the array holding the ufv gkey.
		FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S99_RETIRED, UnitVisitStateEnum.RETIRED);

		BizResponse rectifyResp = rectifyUnit(rectifyChanges, ufvGkey);

		assertTrueResponseSuccess(rectifyResp);

		// Verify the ufv and unit visit states
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);

		assertEquals(UfvTransitStateEnum.S99_RETIRED, ufv.getUfvTransitState());

		Unit unit = ufv.getUfvUnit();
		assertEquals(UnitVisitStateEnum.RETIRED, unit.getUnitVisitState());
		endHibernate();
	}

	/**
	 * Departs a vessel that is the outbound carrier of an export unit, using an ATD ten days
	 * ahead. The unit is then rectified to departed, and the ufv time out must fall on the same
	 * day as the vessel's ATD.
	 */
	public void testRectifyUnitToDepart() {

		final String CTR_ID = ArgoTestUtil.getUniqueId("ABCU", 7);
		final String VV_ID = ArgoTestUtil.getUniqueId("20054", 3);
		final String LINE_ID = "MAT";

		final Serializable[] ufvGkey = new Serializable[1];

		startHibernateAtYard1111();

		// The visit is skipped to INBOUND and then ARRIVED before the unit is created.
		CarrierVisit cv = createTestVesselVisit(VV_ID, LINE_ID);
		final Long cvGkey = cv.getCvGkey();
		cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
		cv.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);

		// createUnitInYard returns the gkey of the yard ufv for an export FCL container.
		ufvGkey[0] = createUnitInYard(CTR_ID, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);

		// Assign the vessel visit as the unit's outbound carrier

		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		ufvGkey[0] = ufv.getUfvGkey();
		// Both the outbound carrier gkey and the actual outbound carrier visit are set on the ufv,
		// which ties it to this vessel visit.
		ufv.setUfvObCv(cv.getCvGkey());
		ufv.setUfvActualObCv(cv);

		Calendar cal = Calendar.getInstance();
		// ATD is now plus ten calendar days at the current time of day; a run on day 1 of a month
		// gives an ATD on day 11.
		cal.add(Calendar.DATE, 10);
		final Date atd = cal.getTime();
		endHibernate();

		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				CarrierVisit carrierVisit = CarrierVisit.loadByGkey(cvGkey);
				// The reloaded visit is skipped through WORKING to COMPLETE, and is then
				// transitioned with its onboard units to DEPARTED at the given ATD.
				carrierVisit.skipToPhase(CarrierVisitPhaseEnum.WORKING);
				carrierVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);

				CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
				try {
					cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, carrierVisit, atd, false);
				} catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}

			}
		});

		assertTrueResponseSuccess(mc);

		startHibernateAtYard1111();
		cv = CarrierVisit.loadByGkey(cvGkey);
		// DateUtils.isSameDay compares only era, year and day of year, so the time-of-day part of
		// atd is not checked.
		assertTrue("Carrier Visit ATD is not updated for cv " + cv, DateUtils.isSameDay(cv.getCvATD(), atd));
		assertTrue("Carrier Visit is not departed", cv.getCvVisitPhase().equals(CarrierVisitPhaseEnum.DEPARTED));
		endHibernate();

		final FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S70_DEPARTED, UnitVisitStateEnum.DEPARTED);

		BizResponse rectifyResp = rectifyUnit(rectifyChanges, ufvGkey);
		assertTrueResponseSuccess(rectifyResp);

		startHibernateAtYard1111();
		cv = CarrierVisit.loadByGkey(cvGkey);
		ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
		// After the departed rectify, the ufv time out must be on the same calendar day as the
		// carrier's ATD.
		assertTrue("Carrier visit ATD is not updated to UFV Time out column", DateUtils.isSameDay(cv.getCvATD(), ufv.getUfvTimeOut()));
		endHibernate();

	}

	/**
	 * Check for whether UfvTimeIn is updating in unit or not for Through category units.
	 */
	@SuppressWarnings({"unchecked"})
	public void testInTimeForThroughUnits() {

		// Checks that a THROUGH-category restow unit, once loaded to a vessel and rectified back
		// to the yard, has a time-in set. Each invokeRunnable lambda runs its work in its own
		// transaction.
		String ctrId = ArgoTestUtil.getUniqueId("CCTT", 7);
		String vvId = ArgoTestUtil.getUniqueId("VVTT", 3);
		String lineId = "APL";

		Date inTime = ArgoUtils.timeNow();

		Serializable[] ufvGkey = new Serializable[1];
		Unit[] unit = {null};
		UnitFacilityVisit[] ufv = {null};
		CarrierVisit[] cv = {null};
		sessionForYard1111().invokeRunnable(() -> {
			//Clean
			purgeUnitsByEqId(ctrId);
			purgeCarrierVisit(vvId);
		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			// The vessel visit is brought to WORKING through INBOUND and ARRIVED before the unit
			// is created.
			cv[0] = createTestVesselVisit(vvId, lineId);

			Long cvGkey = cv[0].getCvGkey();
			cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);
			cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
			cv[0].safelyUpdateVisitPhase(CarrierVisitPhaseEnum.WORKING);

			try {
				unit[0] = createYardUnit(Container.findOrCreateContainer(ctrId, DataSourceEnum.TESTING),
										 ContextHelper.getThreadYard(),
										 "C1234.5",
										 CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
										 cv[0]);

				assertNotNull("Unit is not created", unit[0]);
				ufv[0] = unit[0].getUnitActiveUfvNowActive();
				assertNotNull(ufv[0]);
				// The ufv is marked as a restow and its unit is recategorised as THROUGH before
				// the unit is loaded.
				ufv[0].updateUfvRestowType(RestowTypeEnum.RESTOW);
				ufv[0].getUfvUnit().updateCategory(UnitCategoryEnum.THROUGH);
				ufvGkey[0] = ufv[0].getUfvGkey();
			} catch (BizViolation inBizViolation) {
				failOnException("Make unit Failed", inBizViolation);
			}
		}).throwIfError();

		// cv[0] is read after its transaction has ended, and only for its detail gkey, to load the
		// unit as a separate request.
		BizResponse loadUnitResponse = loadUnitToVessel(cv[0].getCvCvd().getCvdGkey(), ctrId, false);
		assertTrueResponseSuccess(loadUnitResponse);

		sessionForYard1111().invokeRunnable(() -> {
			RectifyParms params = new RectifyParms();
			// Rectifying the loaded ufv back to S40_YARD must leave a time-in on it, which the
			// last transaction checks after a fresh hydrate.
			params.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
			try {
				ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
				ufv[0].rectify(params);
			} catch (BizViolation inBizViolation) {
				failOnException("testInTimeForThroughUnits - Error while rectifying unit :", inBizViolation);
			}

		}).throwIfError();

		sessionForYard1111().invokeRunnable(() -> {
			ufv[0] = UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertNotNull(ufv[0].getUfvTimeIn());

		}).throwIfError();
	}

	/**
	 * Drives inCtr through advise on the generic truck, receipt from a named truck, a yard move,
	 * vessel stow and departure, all in the caller's session. It returns the ufv produced by
	 * advising, and any failure ends the test through failOnException.
	 */
	private UnitFacilityVisit exportUnit(Container inCtr, String inVesId, String inTrkId) {
		Yard yard = ContextHelper.getThreadYard();
		assertNotNull(yard);
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		Unit unit = null;
		UnitFacilityVisit ufv = null;
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
		// The vessel visit is created for line POPEYE at the thread facility and is passed to
		// adviseToFacility below.
		CarrierVisit vesselVisit = createTestVesselVisit(inVesId, "POPEYE", facility);

		try {
			unit = findOrCreateIncomingRoadUnit(someTruck, inCtr);

			// The unit is advised to the facility at a position on the generic truck visit, with
			// the new vessel visit as the third argument.
			ufv = unit.adviseToFacility(facility, LocPosition.createLocPosition(someTruck, null, null), vesselVisit);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		assertNotNull(unit);

		// A named truck visit is arrived before the unit is received at truck slot 1.
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, inTrkId);
		arriveCarrierToFacility(truckVisit, null);
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
		try {
			unit.receiveIntoFacility(facility, truckPos);
		} catch (Exception e) {
			failOnException("", e);
		}

		try {
			// The yard position is built using the unit's basic length.
			LocPosition yardPos = LocPosition.createYardPosition(yard, "B221G.2", null, unit.getBasicLength(), false);
			unit.move(yardPos);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		// The vessel visit is arrived before the unit is moved to its vessel stow position.
		arriveCarrierToFacility(vesselVisit, null);

		LocPosition vesselStow = LocPosition.createVesselPosition(vesselVisit, "200916", null);
		try {
			unit.move(vesselStow);
		} catch (Exception e) {
			failOnException("", e);
		}

		try {
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The vessel is skipped to COMPLETE and then transitioned with its onboard units to
			// DEPARTED, leaving the ufv departed, as testRectifyUfvTimestamps asserts.
			vesselVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, vesselVisit, null, false);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		return ufv;
	}

	/**
	 * Builds a Date for the given year, zero-based month and day in the thread user's time zone.
	 * set leaves hour, minute, second and millisecond at the current time, so only the calendar
	 * day is fixed.
	 */
	private static Date getDate(int inYear, int inMonth, int inDay) {
		Calendar c = Calendar.getInstance(ContextHelper.getThreadUserTimezone());
		c.set(inYear, inMonth, inDay);
		return c.getTime();
	}

	/**
	 * Resolved from the bean registry when each instance is built, and JUnit builds one instance
	 * for each test method.
	 */
	private ServicesManager _sm = (ServicesManager) Roastery.getBean("servicesManager");
	/**
	 * Used to log BizViolations before failOnException fails the test.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitRectifySaTestSuite.class);
}
