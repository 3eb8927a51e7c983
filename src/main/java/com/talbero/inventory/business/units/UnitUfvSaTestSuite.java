package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

	private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);
	private static final String UPDATE_REEFER = "<argo:reefer-monitor xmlns:argo=\"http://www.talbero.com/argo\">\n    <update-reefers>\n\n        <!-- 1 or more repetitions: -->\n        <reefer-monitoring>\n            <unit-identity id=\"REEF1234567\"/>\n            <position loc-type=\"YARD\" location=\"YRD1111\" slot=\"111\" orientation=\"string\" carrier-id=\"string\"/>\n            <reefer\n                    temp-reqd-c=\"110.00\"\n                    o2-pct=\"100.00\"\n                    co2-pct=\"0.01\"\n                    humidity-pct=\"10.00\"\n                    vent-required-value=\"10.00\"\n                    vent-required-unit=\"PERCENTAGE\"\n                    temp-min-c=\"10.00\"\n                    temp-max-c=\"110.00\"\n                    temp-display-unit=\"C\"\n                    is-power=\"N\"\n                    wanted-is-power=\"N\"\n                    time-latest-on-power=\"2012-01-07T11:42:56\"\n                    time-monitor-1=\"2005-09-12T01:55:02-07:00\"\n                    time-monitor-2=\"2006-11-29T09:20:00\"\n                    time-monitor-3=\"2013-06-17T10:14:58\"\n                    time-monitor-4=\"2014-10-27T02:44:59\"\n                    is-alarm-on=\"Y\"/>\n        </reefer-monitoring>\n    </update-reefers>\n</argo:reefer-monitor>";

	/**
	 * Constructor.
	 */
	public UnitUfvSaTestSuite(final String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(UnitUfvSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(((Object) this).getClass(), Level.INFO);
		// Reference data is needed in both complexes
		startHibernateAtCpx11();
		createEquipmentTypesAndRoutingPoints();
		endHibernate();
		// The Cpx11 session is ended before the Cpx21 one starts. Each complex gets its own copy
		// of the reference data.
		startHibernateAtCpx21();
		createEquipmentTypesAndRoutingPoints();
		endHibernate();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	// ----------------------------------------------------------------------
	// Begin test methods
	//----------------------------------------------------------------------


	public void testCreateInboundUnits()
	{
		String ctr1Id = "UFYU6585432";
		startHibernateAtYard1111();

		Yard yard = ContextHelper.getThreadYard();
		Facility fc1 = yard.getYrdFacility();
		Complex complex = fc1.getFcyComplex();
		Facility fc2 = getFcy112();

		Equipment ctr1 = findOrCreateTestCtr(ctr1Id, "2200");
		CarrierVisit truckVisitFc1 = CarrierVisit.findOrCreateActiveTruckVisit(fc1, "LIC001");
		LocPosition truckPosFc1 = LocPosition.createTruckPosition(truckVisitFc1, "1", null);
		CarrierVisit genericTruck = CarrierVisit.getGenericTruckVisit(complex);
		CarrierVisit genericVessel = CarrierVisit.getGenericVesselVisit(complex);

		// Runs before any unit is created, so the count and existence assertions start from the
		// state left after the purge.
		purgeUnitsByEqId(ctr1Id);
		LOGGER.info("");
		LOGGER.info("");
		LOGGER.info("testCreateInboundUnits: BEGIN");

		// Create a unit, and advise it to arrive
		Unit unit1 = null;
		Serializable unit1Gkey = null;
		try {

			unit1 = findOrCreateIncomingRoadUnit(genericTruck, ctr1);
			unit1Gkey = unit1.getUnitGkey();

		} catch (BizViolation bv) {
			failOnException("", bv);
			// The return keeps unit1 from being used as null if failOnException does not throw.
			return;
		}

		// Attach time stays null while the unit is only created or advised. It is set only on
		// receive, as checked further down.
		assertNull("expected null attach time",
				unit1.getUnitPrimaryUe().getUeAttachTime());


		// Find shall return the Unit
		Unit unit2 = getFndr().findAttachedUnit(complex, ctr1);
		assertEquals("should be the same unit", unit1, unit2);
		// Cleared so the next assertion checks what the second findOrCreate call returns, not the
		// earlier find.
		unit2 = null;

		try {
			// Before the unit is in a facility, a repeat findOrCreate for the same equipment
			// returns the existing unit instead of failing.
			unit2 = findOrCreateIncomingRoadUnit(genericTruck, ctr1);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		assertEquals("expected the same Unit", unit1, unit2);
		try {
			unit1.adviseToFacility(fc1, LocPosition.createLocPosition(genericTruck, null, null), genericVessel);
		} catch (BizViolation bv) {
			failOnException("",bv);
		}
		LOGGER.info("testCreateInboundUnits: unit1 advised to facility1 : " + unit1);

		assertNull("expected null attach time",
				unit1.getUnitPrimaryUe().getUeAttachTime());

		BizViolation dv = null;
		try {
			// While the unit is only advised and not yet received, delivery validation is expected
			// to fail with DLVR_ADVISED. If no exception is thrown, dv stays null and
			// assertException gets null.
			getMngr().validateDeliveryAllowed(unit1.getUnitId());
		} catch (BizViolation bv) {
			dv = bv;
		}
		assertException(dv, InventoryPropertyKeys.DLVR_ADVISED);

		// Arrive a carrier.  Receive unit.
		try {
			// The truck visit is arrived before the receive, and truckPosFc1 refers to that visit.
			arriveCarrierToFacility(truckVisitFc1, null);
			unit1.receiveIntoFacility(fc1, truckPosFc1);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		// Should have one UFV
		assertEquals("wrong number of UFV's", 1, unit1.getUnitUfvSet().size());
		assertNotNull("expected non-null attach time",
				unit1.getUnitPrimaryUe().getUeAttachTime());

		assertNull("expected null detach time",
				unit1.getUnitPrimaryUe().getUeDetachTime());


		LOGGER.info("testCreateInboundUnits: unit1 received : " + unit1);

		// Advising twice to the same facility should not create another UFV
		try {
			unit1.adviseToFacility(fc1, LocPosition.createLocPosition(genericTruck, null, null), genericVessel);
		} catch (BizViolation bv) {
			failOnException("",bv);
		}

		try {
			unit1.adviseToFacility(fc1, LocPosition.createLocPosition(genericTruck, null, null), genericVessel);
		} catch (BizViolation bv) {
			failOnException("",bv);
		}

		assertEquals("wrong number of UFV's", 1, unit1.getUnitUfvSet().size());

		flushHibernate();
		// Advising to another facility should create a new UFV
		try {
			unit1.adviseToFacility(fc2, LocPosition.createLocPosition(genericTruck, null, null), genericVessel);
		} catch (BizViolation bv) {
			failOnException("",bv);
		}
		assertEquals("wrong number of UFV's", 2, unit1.getUnitUfvSet().size());

		// Advise back to fc1, move to yard.
		try {
			// Advising back to fc1 reuses that facility's existing UFV, so the active UFV below
			// belongs to fc1.
			unit1.adviseToFacility(fc1, truckPosFc1, genericVessel);
			unit1.move(LocPosition.createYardPosition(yard, "XYZ", null, unit1.getBasicLength(), false));
		} catch (BizViolation bv) {
			failOnException("",bv);
		}

		// Creating an existing UNIT raises an exception
		BizViolation expectedFailure = null;
		try {
			// The same call that returned the existing unit earlier now fails with
			// EQ_ALREADY_IN_FACILITY, because the unit has been received and moved into the yard.
			findOrCreateIncomingRoadUnit(genericTruck, ctr1);
		} catch (BizViolation inBv) {
			expectedFailure = inBv;
		}
		assertException(expectedFailure, InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY);

		flushHibernate();

		// Captured before the departure so the same UFV can be checked for completion afterwards.
		UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();
		assertEquals("UFV for wrong facility", ufv.getUfvFacility(), fc1);


		// Now depart the carrier picking up the unit.
		try {
			CarrierVisit cv1 = CarrierVisit.findOrCreateActiveTruckVisit(fc1, "OXO997");
			arriveCarrierToFacility(cv1, null);
			LocPosition lp = LocPosition.createTruckPosition(cv1, "1", null);
			unit1.move(lp);
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The visit is taken to COMPLETE first and then moved to DEPARTED together with its
			// units on board. This departs unit1 and completes the UFV captured above.
			cv1.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv1, null, false);
		} catch (BizViolation inBv) {
			failOnException("", inBv);
		}

		// Unit should now be departed. UFV complete.
		assertTrue("UFV should be complete", ufv.isComplete());
		assertEquals("UNIT should be DEPARTED", UnitVisitStateEnum.DEPARTED, unit1.getUnitVisitState());
		assertNotNull("expected non-null attach time",
				unit1.getUnitPrimaryUe().getUeAttachTime());

		// Departure completes the UFV but does not set a detach time on the primary equipment.
		assertNull("expected null detach time",
				unit1.getUnitPrimaryUe().getUeDetachTime());
		flushHibernate();

		// Create another UNIT with the same ID as last
		Unit unit3 = null;
		Serializable unit3Gkey = null;
		try {

			// After the departure, the same equipment can be used for a new incoming unit. A
			// separate gkey is kept so the new unit can be reloaded independently of unit1.
			unit3 = findOrCreateIncomingRoadUnit(genericTruck, ctr1);
			unit3Gkey = unit3.getUnitGkey();

		} catch (BizViolation inBv) {
			failOnException("", inBv);
			// Same guard: unit3 would be null below if failOnException returns.
			return;
		}

		try {
			unit3.adviseToFacility(fc1, LocPosition.createLocPosition(genericTruck, null, null), genericVessel);
			unit3.receiveIntoFacility(fc1, truckPosFc1);
		} catch (BizViolation bv) {
			failOnException("",bv);
		}
		endHibernate();


		//
		// Here we test that the API finds the Equipment we created above, in the one-and-only Complex
		//
		startHibernateAtYard1111();

		// Reload the units
		unit1 = reloadUnit(unit1Gkey);
		unit3 = reloadUnit(unit3Gkey);
		ctr1 = findOrCreateTestCtr(ctr1Id, "2200");
		complex = ContextHelper.getThreadComplex();

		UnitEquipment unit1ue = unit1.getUnitPrimaryUe();

		// A new Unit should have been created. Note - Primary Equipment is the same.
		assertEquals("Unit ID should match container: ", ctr1.getEqIdFull(), unit3.getUnitId());
		assertNotNull("expected non-null attach time for ue " + unit1ue.getUeGkey(),
				unit1ue.getUeAttachTime());

		Date inTime = getMngr().getMostRecentArrivalTime(complex, ctr1);
		LOGGER.info("testCreateInboundUnits: inTime = " + inTime);
		assertNotNull("should have a not-null in time", inTime);
		endHibernate();


		// Verify that we can associate Hazard items with a unit
		startHibernateAtYard1111();
		// Reload the units
		unit1 = reloadUnit(unit1Gkey);
		try {
			HazardItem item = unit1.getUnitGoods().attachHazard("2.3", "1203");
			item.setFieldValue(InventoryField.HZRDI_E_M_S_NUMBER, "22");
		} catch (BizViolation bv) {
			failOnException("failed attaching hazard", bv);
		}

		// Ending the session here means the hazard is read back from a fresh session rather than
		// from the objects that attached it.
		endHibernate();
		startHibernateAtYard1111();
		// Reload the units
		unit1 = reloadUnit(unit1Gkey);
		Hazards h = unit1.getUnitGoods().getGdsHazards();
		assertNotNull("expected hazards to be attached", h);
		endHibernate();
	}

	public void testBreakBulk()
	{
		String unitId = "BAGOFSTUFF";
		String trkId = "JJS007";
		startHibernateAtYard1111();
		Complex complex = ContextHelper.getThreadComplex();
		Facility fc1 = ContextHelper.getThreadFacility();
		Yard yard = ContextHelper.getThreadYard();
		CarrierVisit genericVessel = CarrierVisit.getGenericVesselVisit(complex);
		CarrierVisit truckVisitFc1 = CarrierVisit.findOrCreateActiveTruckVisit(fc1, trkId);
		LocPosition truckPosFc1 = LocPosition.createTruckPosition(truckVisitFc1, "1", null);
		CarrierVisit genericTruck = CarrierVisit.getGenericTruckVisit(complex);

		try {
			// Purge existing identical unit
			getMngr().purgeBreakbulkUnit(unitId, complex);
		} catch (Exception e) {
			failOnException("", e);
		}

		Unit unit1 = null;
		try {

			unit1 = getMngr().findOrCreateIncomingBreakbulkUnit(complex, unitId, genericTruck);
		} catch (Exception e) {
			failOnException("", e);
		}
		try {
			unit1.adviseToFacility(fc1, LocPosition.createLocPosition(genericTruck, null, null), genericVessel);
		} catch (Exception e) {
			failOnException("",e);
		}
		LOGGER.info("testCreateInboundUnits: unit1 advised to facility1 : " + unit1);

		try {
			arriveCarrierToFacility(truckVisitFc1, null);
			unit1.receiveIntoFacility(fc1, truckPosFc1);
		} catch (Exception e) {
			failOnException("", e);
		}


		// Should have one UFV
		assertEquals("wrong number of UFV's", 1, unit1.getUnitUfvSet().size());

		LOGGER.info("testCreateInboundUnits: unit1 received : " + unit1);

		ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
		// Baseline taken after the receive, so later counts measure only the yard moves.
		int prevEventCount = srvcMgr.getEventHistory(unit1).size();

		try {
			LocPosition lp = LocPosition.createYardPosition(yard, "45E", "", unit1.getBasicLength(), false);
			unit1.move(lp);
		} catch (Exception e) {
			failOnException("", e);
		}

		assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit1.getUnitVisitState());
		List srvList = srvcMgr.getEventHistory(unit1);

		assertTrue("Additional event is expected for move", prevEventCount < srvList.size());

		ArrayList events = new ArrayList();
		for (Iterator irt=srvList.iterator();irt.hasNext();)
		{
			events.add(((IEvent) irt.next()).getEventTypeId());
		}
		assertTrue("Unit Receive event is not recorded ",events.contains(EventEnum.UNIT_RECEIVE.getKey()));


		try {
			LocPosition lp = LocPosition.createYardPosition(yard, "48E", "", unit1.getBasicLength(), false);
			unit1.move(lp);
		} catch (Exception e) {
			failOnException("", e);
		}

		srvList = srvcMgr.getEventHistory(unit1);
		// Two yard moves have happened since prevEventCount was taken, so the history must have
		// grown by at least two.
		assertTrue("Additional event is expected for move", prevEventCount + 1 < srvList.size());
		// This assertion treats index 0 of the event history as the most recent event.
		IEvent lastEvent = (IEvent) srvList.get(0);
		assertEquals("Wrong event recorded last", EventEnum.UNIT_YARD_MOVE.getKey(), lastEvent.getEventTypeId());
		endHibernate();

		startHibernateAtYard1111();
		// Cleanup runs in its own session so the breakbulk unit does not remain for the next run.
		getMngr().purgeBreakbulkUnit(unitId, complex);
		endHibernate();
	}

	//----------------------------------------------------------------------
	// Test help
	//----------------------------------------------------------------------

	private void purgeEq(String inEqId) {
		// Does nothing when no equipment has this id.
		Equipment eq = Equipment.findEquipment(inEqId);
		if (eq != null) {

			LOGGER.info("purgeUnitsByEqId: deleting eq = " + inEqId);
			ArgoUtils.carefulDelete(eq);
		}
	}

	private void purgeOrder(String inOrderNbr) {
		DomainQuery dq;
		Entity order;
		dq = QueryUtils.createDomainQuery("EqBaseOrder")
				.addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, inOrderNbr));
		// Deletes only when exactly one matching order is found and it is not null.
		order = Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
		if (order != null) {
			LOGGER.info("deleting order = " + inOrderNbr);
			ArgoUtils.carefulDelete(order);
		}
	}


}
