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
import com.talbero.argo.business.reference.Container;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import junit.textui.TestRunner;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.argo.business.api.IEdiExporter;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import java.util.Set;
import org.apache.commons.lang.ObjectUtils;
import org.jetbrains.annotations.Nullable;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.MockVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import junit.framework.TestCase;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.IFlagType;
import com.talbero.argo.business.atoms.FlagActionEnum;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.IShellOrder;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import java.util.Collection;
import java.util.TreeMap;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryConfig;
import com.talbero.reference.ReferenceField;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.services.business.rules.AutoUpdateFlag;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.talbero.framework.persistence.CrudFacade;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.webservice.ReeferMonitoringWebServiceHandlerImpl;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.talbero.argo.business.api.IBizUnitManager;
import com.talbero.argo.business.api.IEquipStateManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.test.TestUtils;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.inventory.InvField;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import org.apache.commons.lang.time.DateUtils;
import java.time.LocalDate;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;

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

	/**
	 * Set up a test for SA import flow
	 */
	public void testImportFlow()
	{
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String vvId = "JAX043";
		String trkId = "TRK9283";
		String advisedEqId1 = "JJSU7653211";
		String advisedEqId2 = "JJSU7656631";
		String unadvisedEqId = "JJSU8409143";
		purgeUnitsByEqId(advisedEqId1);
		purgeUnitsByEqId(advisedEqId2);
		purgeUnitsByEqId(unadvisedEqId);
		purgeAllVisits(complex,vvId);
		purgeAllVisits(complex,trkId);
		CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vvId);
		Unit unit1 = null;
		Unit unit2 = null;

		try {
			String slot1 = "300386";
			String slot2 = "420986";
			String slot3 = "261386";
			String slot4 = "300286";
			Container ctr1 = findOrCreateTestContainer(advisedEqId1,"4200");
			Container ctr2 = findOrCreateTestContainer(advisedEqId2,"4200");

			unit1 = findOrCreatePreadvisedVesselUnit(vesselVisit, ctr1, slot1, null);
			unit2 = findOrCreatePreadvisedVesselUnit(vesselVisit, ctr2, slot4, null);
			assertEquals("incorrect visit state", UnitVisitStateEnum.ADVISED, unit1.getUnitVisitState());
			assertEquals("incorrect visit state", UnitVisitStateEnum.ADVISED, unit2.getUnitVisitState());

			// Advising the same container to the same vessel visit again must return the existing
			// unit and only update its slot, not raise an error or create a second unit.
			Unit unitsame = findOrCreatePreadvisedVesselUnit(vesselVisit, ctr1, slot2, null); // advise to a different slot
			assertSame("expected the same unit", unit1, unitsame);
			LOGGER.info("testImportFlow: unit : " + unitsame);
			LocPosition p = unit1.findCurrentPosition();
			assertEquals("expected position on inbound vessel", p.resolveInboundCarrierVisit(), vesselVisit);
			LOGGER.info("testImportFlow: container advised at position: " + p);
			assertEquals("slot was not updated", slot2, p.getPosSlot()); //  should have re-advised in same visit with no error
			assertEquals("incorrect visit state", UnitVisitStateEnum.ADVISED, unit1.getUnitVisitState());
			UnitFacilityVisit ufv1 = unit1.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
			assertEquals("wrong transit state", UfvTransitStateEnum.S10_ADVISED, ufv1.getUfvTransitState());

			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The vessel visit is put in INBOUND before the manager moves it to ARRIVED. The
			// asserts below expect that step to carry the advised unit to ACTIVE and S20_INBOUND.
			vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit,null,false);
			assertEquals("incorrect visit state", UnitVisitStateEnum.ACTIVE, unit1.getUnitVisitState());
			assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());
			// A partial discharge gives S30_ECIN while the last known position still resolves to
			// the vessel.
			ufv1.doPartialDischarge();
			assertEquals("wrong transit state", UfvTransitStateEnum.S30_ECIN, ufv1.getUfvTransitState());
			assertEquals("expected vessel position", vesselVisit, ufv1.getUfvLastKnownPosition().resolveInboundCarrierVisit());

			// Moving into the yard is what takes the facility visit to S40_YARD.
			LocPosition yardPos = LocPosition.createYardPosition(yard, "A23.3", null, unit1.getBasicLength(), false); // move it  to the yard
			unit1.move(yardPos);
			p = unit1.findCurrentPosition();
			assertEquals("expected position in the yard", p.resolveYard(), yard);
			assertEquals("wrong transit state", UfvTransitStateEnum.S40_YARD, ufv1.getUfvTransitState());
			LocPosition yardPos2 = LocPosition.createYardPosition(yard, "A24.3", null, unit1.getBasicLength(), false);

 /*
  * Put unit2 (preadvised) into the yard too, and check that it can't
  * depart from the yard without being delivered.
	*/
			unit2.move(yardPos2);

			// unit2 was only advised and never arrived by vessel, so delivering it out of the yard
			// must raise MOVE__CAN_NOT_DELIVER_FROM_YARD.
			Exception ex = null;
			try {
				unit2.deliverOutOfFacility(ContextHelper.getThreadFacility());
			} catch (BizViolation bv) {
				ex = bv;
			}
			assertException(ex, InventoryPropertyKeys.MOVE__CAN_NOT_DELIVER_FROM_YARD);

			// let's get it on a truck
			CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkId);
			// The truck must arrive before the unit is moved onto it. The export flow shows that
			// receiving onto a truck that has not arrived fails with UNITS__CARRIER_NOT_ARRIVED.
			arriveCarrierToFacility(truckVisit, null);

			LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", "F");
			unit1.move(truckPos);
			assertEquals("incorrect visit state", UnitVisitStateEnum.ACTIVE, unit1.getUnitVisitState());

			// The truck visit is set to COMPLETE before the manager moves it and its units to
			// DEPARTED.
			truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit,null,false);
			// we need the unit to depart the facility (ie the Truck Visit is departed)
			assertNull("should be no active UFV", unit1.getUnitActiveUfvNowActive());
			assertTrue("truck should be departed", truckVisit.hasDepartedFacility());
			assertEquals("incorrect visit state", UnitVisitStateEnum.DEPARTED, unit1.getUnitVisitState());
			LOGGER.info("testImportFlow: unit is departed: " + unit1);
			// After departure there is no visit that is active now, but getUnitActiveUfv still
			// returns the departed facility visit, and it stays visible in SPARCS.
			assertNotNull(unit1.getUnitActiveUfv());
			assertTrue(unit1.getUnitActiveUfv().getUfvVisibleInSparcs());

			// what about a unit which is not preadvised?
			CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(complex);
			// An unadvised unit is created directly at S20_INBOUND on the vessel, with the generic
			// truck visit as the outbound carrier. It is ACTIVE at once and never passes through
			// ADVISED.
			UnitFacilityVisit unadvisedUfv = makeUfv(unadvisedEqId, UfvTransitStateEnum.S20_INBOUND, vesselVisit, obCv,slot3);
			Unit unadvisedUnit = unadvisedUfv.getUfvUnit();
			LOGGER.info("testImportFlow: created unadvised unit = " + unadvisedUnit);
			assertNotNull("should be an active UFV", unadvisedUnit.getUnitActiveUfvNowActive());
			assertSame("wrong unitVisitState", UnitVisitStateEnum.ACTIVE, unadvisedUnit.getUnitVisitState() );
			LocPosition pos = unadvisedUnit.findCurrentPosition();
			assertSame("wrong location",vesselVisit, pos.resolveInboundCarrierVisit());
			LocPosition yardPosition = LocPosition.createYardPosition(yard, "X", "", unadvisedUnit.getBasicLength(), false);
			unadvisedUnit.move(yardPosition);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		endHibernate();
	}
	/**
	 * Set up a test for SA export flow
	 */
	public void testExportFlow()
	{
		// Purging runs in its own session, which is ended before the test opens the session it
		// works in.
		String ctrId = "INVU4455372";
		String trkId = "445";
		String vesId = "645";
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		purgeUnitsByEqId(ctrId);
		purgeAllVisits(complex, trkId);
		purgeAllVisits(complex, vesId);
		endHibernate();

		startHibernateAtYard1111();
		Yard yard1 = ContextHelper.getThreadYard();
		Facility facility1 = yard1.getYrdFacility();
		Complex complex1 = facility1.getFcyComplex();

		LOGGER.info("Find the equipment (should exist: using a known test container)");
		Equipment ctr = findOrCreateTestCtr(ctrId, "2200");

		LOGGER.info("Pre-advise the Unit (Don't yet know the specific truck)");
		// The export unit is advised against the generic truck visit because the delivering truck
		// is not known yet. The vessel visit is its outbound carrier.
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex1);
		CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility1, vesId);
		Unit unit;
		try {
			unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
			unit.adviseToFacility(facility1, LocPosition.createLocPosition(someTruck, null, null), vesselVisit);
		} catch (BizViolation bv) {
			failOnException("", bv);
			return;
		}

		LOGGER.info("Receive the container - will fail, truck not yet arrived");
		CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, trkId);
		LocPosition truckPos = LocPosition.createTruckPosition(truckVisit,"1",null);
		Exception caught = null;
		try {
			unit.receiveIntoFacility(facility1, truckPos);
		} catch (Exception e) {
			caught = e;
		}
		assertException(caught, InventoryPropertyKeys.UNITS__CARRIER_NOT_ARRIVED);

		LOGGER.info("Arrive the truck");
		arriveCarrierToFacility(truckVisit,null);

		LOGGER.info("Receive the container");
		try {
			unit.receiveIntoFacility(facility1, truckPos);
		} catch (BizViolation bv) {
			failOnException("", bv);
			return;
		}

		LOGGER.info("Now record a yard position for the container, as if it came from SPARCS");
		try {
			LocPosition yardPos = LocPosition.createYardPosition(yard1, "B221G.2", null, unit.getBasicLength(), false);
			unit.move(yardPos);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		LOGGER.info("Move it to a new Yard LocPosition");

		LocPosition yardPos2;

		try {
			yardPos2 = LocPosition.createYardPosition(yard1, "F100.2", null, unit.getBasicLength(), false);
			sleep(5); 	// wait for last yard position to be calculated,
 								// or else we might not find it when querying last yard LocPos
			unit.move(yardPos2);
		} catch (BizViolation bv) {
			failOnException("", bv);
			return;
		}
		UnitFacilityVisit   ufv = unit.getUnitActiveUfvNowActive();
		// ufv is the facility visit held after the second yard move. The same object is checked
		// again after loading.
		assertEquals("yard position not updated", yardPos2, ufv.getUfvLastKnownPosition());
		LOGGER.info("Stow it to the ship - will fail, ship not yet arrived");
		LocPosition vesselStow = LocPosition.createVesselPosition(vesselVisit,"200916",null);
		caught = null;
		try {
			unit.move(vesselStow);
		} catch (Exception e) {
			caught = e;
		}
		// Loading onto a vessel visit that has not arrived must fail with MOVE__LOAD_CV_NOT_HERE.
		assertException(caught, InventoryPropertyKeys.MOVE__LOAD_CV_NOT_HERE);

		LOGGER.info("Arrive the ship");
		arriveCarrierToFacility(vesselVisit, null);

		// Before loading, the facility visit must be active and not complete. The load below
		// depends on that state.
		assertNotNull("active ufv should not be null", unit.getUnitActiveUfvNowActive());
		assertTrue("ufv should be active before load", unit.getUnitActiveUfvNowActive().isActive());
		assertFalse("ufv should not be complete before load", unit.getUnitActiveUfvNowActive().isComplete());

		LOGGER.info("Stow it to the ship");
		try {
			unit.move(vesselStow);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		assertEquals("unit should be on the ship", vesselStow, ufv.getUfvLastKnownPosition());
		// Once the unit is on the vessel, the last yard position must still be recoverable, and it
		// must be the newer F100.2 position, not B221G.2.
		LocPosition lastYardPos = ufv.getLastYardPosition();
		LOGGER.info("testExportFlow: lastYardPos = " + lastYardPos);
		assertEquals("should have been able to recover last yard position", yardPos2, lastYardPos);

		// depart the vessel
		try {
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The vessel visit is set to COMPLETE before DEPARTED. The unit on board then leaves
			// with it and has no facility visit that is active now.
			vesselVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, vesselVisit, null,false);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}
		assertNull("active ufv should be null", unit.getUnitActiveUfvNowActive());
		assertEquals("unit visit state not correct", UnitVisitStateEnum.DEPARTED, unit.getUnitVisitState());

		LOGGER.info("Create a new Unit for the same container");
		Unit unit2 = null;
		try {
			unit2 = findOrCreateIncomingRoadUnit(someTruck, ctr);
			unit2.adviseToFacility(facility1, LocPosition.createLocPosition(someTruck, null, null), vesselVisit);
		} catch (BizViolation bv) {
			failOnException("", bv);
			return;
		}

		// A new unit for the same container must be able to find the departed unit as its newest
		// previous unit.
		Unit priorUnit = getFndr().findNewestPreviousUnit(ctr, unit2);
		assertEquals("should have found departed unit",unit, priorUnit);
		endHibernate();
	}
	/**
	 * Creates yard units for a set of test containers
	 */
	public void testCreateUyvs()
	{

		// Seven containers, each given a yard unit at Y54.1. Apart from logging, the only check is
		// that no BizViolation is raised.
		String testIds [] = { "UYVU6661111","UYVU6661122","UYVU6661133","UYVU6661144","UYVU6661155","UYVU6661166","UYVU6661177" };
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		for (int i = 0; i < testIds.length; i++) {
			String testId = testIds[i];
			purgeUnitsByEqId(testId);
		}

		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
		CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(complex);

		try {
			for (int i = 0; i < testIds.length; i++) {
				String testId = testIds[i];
				Equipment ctr = findOrCreateTestContainer(testId,"4200");
				Unit unit = createYardUnit(ctr, yard, "Y54.1", truckVisit, vesselVisit);
				LOGGER.info("testCreateUyv: unit = " + unit);
			}
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		endHibernate();
	}
	
	public void testImportCarrierVisit() {

		String eqId1 = "OCTR1234001";
		String eqId2 = "OCTR1234002";
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();

		LOGGER.info("Find or create test containers");
		Equipment ctr1 = null;
		Equipment ctr2 = null;
		try {
			ctr1 = findOrCreateTestContainer(eqId1,"4200");
			ctr2 = findOrCreateTestContainer(eqId2,"4200");
		} catch (BizViolation e) {
			failOnException("", e);
		}
		// The containers are found or created first. Only their units and the train visit are
		// purged, so the equipment is reused across runs.
		String tvId = "IMPTRN01";
		purgeUnitsByEqId(eqId1);
		purgeUnitsByEqId(eqId2);
		purgeCarrierVisit(tvId);

		try
		{
			LOGGER.info("Arrive the train to facility1");
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit departingTrainVisit = CarrierVisit.findOrCreateTrainVisit(facility, tvId);
			// The train visit is arrived before units are created for it or loaded, so the loads
			// below are not rejected for a carrier that is not here.
			arriveCarrierToFacility(departingTrainVisit, null);

			LOGGER.info("Create yard units");
			Unit unit1 = createYardUnit(ctr1, yard, "Y54.1", truckVisit, departingTrainVisit);
			Unit unit2 = createYardUnit(ctr2, yard, "Y54.2", truckVisit, departingTrainVisit);

			LOGGER.info("Move the yard units to the outbound train");
			LocPosition obPos1 = LocPosition.createTrainPosition(departingTrainVisit,"DTTX786453", "1", "F");

			LocPosition obPos2 = LocPosition.createTrainPosition(departingTrainVisit,"DTTX786454", "1", "F");

			unit1.setUnitNeedsReview(Boolean.FALSE);
			unit2.setUnitNeedsReview(Boolean.FALSE);

			unit1.move(obPos1);
			unit2.move(obPos2);

			LOGGER.info("Depart the outbound train");
			assertNotNull(unit1.getUnitActiveUfvNowActive());
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			departingTrainVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, departingTrainVisit,null,false);
			// Departing the train must take the loaded units to DEPARTED.
			assertEquals("Unit delivered out, should be departed",
					UnitVisitStateEnum.DEPARTED, unit1.getUnitVisitState());

		}
		catch (BizViolation e)
		{
			failOnException("", e);
		}

	}

	public void testRailcarPositionField() {

		// This uses the same container id as testImportCarrierVisit. Purging its units first keeps
		// the two tests independent of run order.
		String eqId1 = "OCTR1234001";
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();

		LOGGER.info("Find or create test container");
		Equipment ctr1 = null;
		try {
			ctr1 = findOrCreateTestContainer(eqId1,"4200");
		} catch (BizViolation e) {
			failOnException("", e);
		}
		String tvId = "IMPTRN11";
		purgeUnitsByEqId(eqId1);
		purgeCarrierVisit(tvId);

		try
		{

			LOGGER.info("Arrive the train to facility1");
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit departingTrainVisit = CarrierVisit.findOrCreateTrainVisit(facility, tvId);
			arriveCarrierToFacility(departingTrainVisit, null);

			LOGGER.info("Create yard unit");
			Unit unit1 = createYardUnit(ctr1, yard, "Y54.1", truckVisit, departingTrainVisit);

			// Ensure that railcar pos works for trainVisit as well
			assertNull("No railcarvisit position expected", unit1.getUnitActiveUfvNowActive().getUfvRailcarPositionSlot());

			LOGGER.info("Move the yard units to the outbound train");
			LocPosition obPos1 = LocPosition.createTrainPosition(departingTrainVisit, "DTTX786453", "1", "F");

			unit1.setUnitNeedsReview(Boolean.FALSE);

			unit1.move(obPos1);

			assertNull("No railcarvisit position expected", unit1.getUnitActiveUfvNowActive().getUfvRailcarPositionSlot());

		}
		catch (BizViolation e)
		{
			failOnException("", e);
		}
	}

	/**
	 * Runs the suite with the JUnit text runner from the command line.
	 */
	public static void main(String[] inArgs)
	{
		TestRunner.run(suite());
	}




	/**
	 * An incoming road unit is created, advised, received and moved through the yard onto a second
	 * truck visit; a second findOrCreate for the same equipment and visit must fail, and after
	 * delivery the unit must be departed.
	 */
	public void testFindOrCreateIncomingUnit()
	{
		// Each test opens its own Hibernate session at the thread yard and facility, and reads its
		// yard, facility and complex from that context.
		startHibernateAtYard1111();

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility(); // fcy 111
		Complex complex = (Complex) facility.getFcyComplex();
		Facility facility2 = getFcy112();  // fcy 112

		String ctrId1 = "TSTU0000001";
		String ctrId2 = "TSTU0000002";
		String truckLic1 = "INBND";
		String truckLic2 = "INTRA";

		// Start by clearing out any units and visits with conflicting equipment ids.
		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		purgeAllVisits(complex, truckLic1);
		purgeAllVisits(complex, truckLic2);

		Container ctr1 = null;
		try
		{
			ctr1 = findOrCreateTestContainer(ctrId1, "4200");
			findOrCreateTestContainer(ctrId2, "4230");
		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// Create some truck visits for arriving trucks.
		CarrierVisit truckVisitFc1 = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckLic1);
		CarrierVisit truckVisitFc2 = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckLic2);
		CarrierVisit truckVisitFc3 = CarrierVisit.findOrCreateActiveTruckVisit(facility2, truckLic2);

		// Create truck positions at the truck visits.
		LocPosition truckPosFc1 = LocPosition.createTruckPosition(truckVisitFc1, "1", null);
		LocPosition truckPosFc2 = LocPosition.createTruckPosition(truckVisitFc2, "1", null);

		// Set to ARRIVED state for test which require a gate.
		arriveCarrierToFacility(truckVisitFc1, null);
		arriveCarrierToFacility(truckVisitFc2, null);
		arriveCarrierToFacility(truckVisitFc3, null);

		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(complex);

		// findOrCreate should throw if given a null visit
		boolean gotException = false;
		// Any exception counts here, not only BizViolation, so a null visit is rejected whatever
		// way the helper fails.
		try
		{
			findOrCreateIncomingRoadUnit(null, ctr1);
		} catch (Exception e)
		{
			gotException = true;
		}
		assertTrue("should have thrown Biz Failure", gotException);


		Unit unit1 = null;
		try
		{
			// this call should create an active unit
			unit1 = findOrCreateIncomingRoadUnit(truckVisitFc1, ctr1);

			// get an advised UFV
			unit1.adviseToFacility(facility, LocPosition.createLocPosition(truckVisitFc1, null, null), someVessel);

			// received
			unit1.receiveIntoFacility(facility, truckPosFc1);

			// advance the transit state to on yard
			UnitFacilityVisit ufv = unit1.getUfvForFacilityLiveOnly(facility);
			// The duplicate check below runs only after the unit is received and in S40_YARD, so
			// it covers equipment already inside the facility.
			ufv.advanceTransitState(UfvTransitStateEnum.S40_YARD, ArgoUtils.timeNow());

		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// Now, calling with the same equipment and visit again should throw
		BizViolation bv = null;
		// A second findOrCreate for the same container and truck visit must fail with
		// EQ_ALREADY_IN_FACILITY rather than return or create a unit.
		try
		{
			findOrCreateIncomingRoadUnit(truckVisitFc1, ctr1);
		} catch (BizViolation e)
		{
			bv = e;
		}
		assertException(bv, InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY);


		// The active UFV is fetched again here because the UFV taken inside the try block is out
		// of scope.
		UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
		assertNotNull("UFV should exist", ufv1);

		// set the second truck visit as the outbound visit
		ufv1.updateObCv(truckVisitFc2);

		// move into the yard
		try
		{
			LocPosition yardPos = LocPosition.createYardPosition(yard, "XYZ.1",
                "N", unit1.getBasicLength(),false );
			// The unit goes through a yard slot before it reaches the outbound truck, so delivery
			// starts from a truck position set up by a normal move.
			unit1.move(yardPos);
		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// move to the second truck visit
		try
		{
			unit1.move(truckPosFc2);
		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// deliver the unit out of the facility
		try
		{
			// Delivery must leave the unit in DEPARTED rather than remove it, which the assertion
			// below checks.
			ufv1.deliverOutOfFacility();
		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// confirm that the unit has not gone away, but still exists as departed
		assertEquals("should still be departed", UnitVisitStateEnum.DEPARTED, unit1.getUnitVisitState());

		endHibernate();
	}



	/**
	 * Test that, when a unit departs, the previous unit goes to departed and the next to active
	 */
	public void testAutoActivationofNextAdvisedUnit()
	{
		startHibernateAtYard1111();

		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility(); // fcy 111
		Complex complex = (Complex) facility.getFcyComplex();
		Facility facility2 = getFcy112();  // fcy 112

		String ctrId1 = "RMKU0000001";
		String ctrId2 = "RMKU0000002";
		String truckLic1 = "INBND1";
		String truckLic2 = "INTRA1";

		// Start by clearing out any units and visits with conflicting equipment ids.
		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		purgeAllVisits(complex, truckLic1);
		purgeAllVisits(complex, truckLic2);

		Container ctr1 = null;
		Container ctr2 = null;
		try
		{
			ctr1 = findOrCreateTestContainer(ctrId1, "4200");
			ctr2 = findOrCreateTestContainer(ctrId2, "4230");
		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// Create some truck visits for arriving trucks.
		CarrierVisit truckVisitFc1 = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckLic1);
		CarrierVisit truckVisitFc2 = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckLic2);
		CarrierVisit truckVisitFc3 = CarrierVisit.findOrCreateActiveTruckVisit(facility2, truckLic2);

		// Create truck positions at the truck visits.
		LocPosition truckPosFc1 = LocPosition.createTruckPosition(truckVisitFc1, "1", null);
		LocPosition truckPosFc2 = LocPosition.createTruckPosition(truckVisitFc2, "1", null);

		// Set to ARRIVED state for test which require a gate.
		arriveCarrierToFacility(truckVisitFc1, null);
		arriveCarrierToFacility(truckVisitFc2, null);
		arriveCarrierToFacility(truckVisitFc3, null);

		CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(complex);

		// findOrCreate should throw if given a null visit
		boolean gotException = false;
		try
		{
			findOrCreateIncomingRoadUnit(null, ctr1);
		} catch (Exception e)
		{
			gotException = true;
		}
		assertTrue("should have thrown Biz Failure", gotException);


		Unit unit1 = null;
		Unit unit2 = null;
		try
		{
			// this call should create an active unit
			unit1 = findOrCreateIncomingRoadUnit(truckVisitFc1, ctr1);

			// get an advised UFV
			unit1.adviseToFacility(facility, LocPosition.createLocPosition(truckVisitFc1, null, null), someVessel);

			// received
			unit1.receiveIntoFacility(facility, truckPosFc1);

			// advance the transit state to on yard
			UnitFacilityVisit ufv1 = unit1.getUfvForFacilityLiveOnly(facility);
			ufv1.advanceTransitState(UfvTransitStateEnum.S40_YARD, ArgoUtils.timeNow());

		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// Now, calling with the same equipment and visit again should throw
		BizViolation bv = null;
		try
		{
			findOrCreateIncomingRoadUnit(truckVisitFc1, ctr1);
		} catch (BizViolation e)
		{
			bv = e;
		}
		assertException(bv, InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY);


		UnitFacilityVisit ufv1 = unit1.getUnitActiveUfvNowActive();
		assertNotNull("UFV should exist", ufv1);

		// set the second truck visit as the outbound visit
		ufv1.updateObCv(truckVisitFc2);

		// move into the yard
		try
		{
			LocPosition yardPos = LocPosition.createYardPosition(yard, "XYZ.1", "N", unit1.getBasicLength(),false);
			unit1.move(yardPos);
		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// move to the second truck visit
		try
		{
			unit1.move(truckPosFc2);
		} catch (BizViolation e)
		{
			failOnException("", e);
		}


		// now, in an entirely different interaction, will advise a second unit
		try
		{
			// The second unit is advised on the truck visit the first unit was moved onto. It must
			// exist before the first unit is delivered, because its activation is triggered by
			// that delivery.
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
			UnitFacilityVisit ufv2 = um.createContainerizedUnit(null, facility, truckVisitFc2, obCv, ctr2, null, null, null);
			unit2 = ufv2.getUfvUnit();

		} catch (Exception e)
		{
			failOnException("", e);
		}


		// force the first departed
		try
		{
			// Delivering the first unit is what should move the second unit from advised to
			// ACTIVE.
			ufv1.deliverOutOfFacility();
		} catch (BizViolation e)
		{
			failOnException("", e);
		}

		// does the first unit show departed?
		assertEquals("should be departed", UnitVisitStateEnum.DEPARTED, unit1.getUnitVisitState());

		// And the second unit should be active
		assertEquals("should be active", UnitVisitStateEnum.ACTIVE, unit2.getUnitVisitState());

		endHibernate();
	}


	/**
	 * Testing the updation of declaredObCv
	 */
	public void testUpdateDeclaredObCv()
	{
		startHibernateAtYard1111();

		//Scenario 01 start --  Update Obv of an Inbound unit
		// Setup
		String eqId = "TEST1234001";
		String eqId1 = "TEST2234001";
		Facility fcy1 = ContextHelper.getThreadFacility();
		Complex complex = (Complex) fcy1.getFcyComplex();
		LOGGER.info("fcy1 : " + fcy1.getFcyId());
		String ibCvId1 = "IBVV1";
		String obCvId1 = "OBVV1";
		String obCvId2 = "OBVV2";

		// Start by clearing out any units and visits with conflicting equipment ids.
		purgeUnitsByEqId(eqId);
		purgeUnitsByEqId(eqId1);
		purgeAllVisits(complex, ibCvId1);
		purgeAllVisits(complex, obCvId1);
		purgeAllVisits(complex, obCvId2);

		// create the units
		Unit unit;
		fcy1 = ContextHelper.getThreadFacility();
		complex = (Complex) fcy1.getFcyComplex();
		Yard yard = ContextHelper.getThreadYard();

		// The itinerary is set up before the vessel visits are created, and these updates rely on
		// it.
		getCarrierItinerary1();

		// Create some visits to use for testing.
		CarrierVisit ibCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, ibCvId1);
		CarrierVisit obCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, obCvId1);

		// Create a container and add it to yard position
		try
		{
			Container ctr = findOrCreateTestContainer(eqId, "4200");
			unit = createYardUnit(ctr, yard, "B123.3", ibCv1, obCv1);
			unit.setUnitNeedsReview(Boolean.FALSE);
			assertNotNull(unit.getUnitActiveUfvNowActive());
			//move to vvd
			LocPosition pos = LocPosition.createVesselPosition(obCv1, "234212", "1");
			// The outbound vessel must be arrived before the unit can be moved to a position on
			// it.
			arriveCarrierToFacility(obCv1, null);
			unit.move(pos);
		} catch (BizViolation e)
		{
			failOnException("", e);
			return;
		}
		// Invalid Update - should get thrown.
		try
		{
			// Declaring the inbound visit as outbound must fail while the unit sits on the
			// outbound vessel, with ROUTING__UNIT_ALREADY_BEEN_LOADED_TO_CV as the message key.
			getRerouteMngr().updateDeclaredObCv(unit, ibCv1);
			fail("unit is already loaded on vessel");
		} catch (BizViolation e)
		{
			assertTrue(InventoryPropertyKeys.ROUTING__UNIT_ALREADY_BEEN_LOADED_TO_CV.equals(e.getMessageKey()));
		}

		//move to yard
		try
		{
			LocPosition pos = LocPosition.createYardPosition(yard, "A123.1", "1", unit.getBasicLength(), false);
			unit.move(pos);
		} catch (BizViolation inBizViolation)
		{
			failOnException("", inBizViolation);
		}

		//Valid Update - no expection should be thrown.
		try
		{
			Facility fcy2 = getOtherFacility(complex, fcy1);
			// The next facility is set only for this valid update and cleared right after. If the
			// clear is dropped, the later scenarios that reuse obCv1's complex would run with a
			// changed vessel visit.
			obCv1.setCvNextFacility(fcy2);
			getRerouteMngr().updateDeclaredObCv(unit, obCv1);
			assertEquals(unit.getUnitRouting().getRtgDeclaredCv(), obCv1);
		} catch (BizViolation inBizViolation)
		{
			failOnException("", inBizViolation);
		}
		obCv1.setCvNextFacility(null);
		//Scenario 01 End --  Update Obv of an Inbound unit

		//Scenario 02 Start --  Update Obv of an preadvised unit
		//Valid Update - should not get thrown.
		try
		{
			Container ctr = findOrCreateTestContainer(eqId1, "4200");//create/persist container
			Unit vesselUnit = findOrCreatePreadvisedVesselUnit(ibCv1, ctr, "323222", "1");// create a preadvise vessel unit
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The inbound vessel is skipped to INBOUND and then moved to ARRIVED with its units
			// onboard, so the preadvised unit can be moved to the yard.
			ibCv1.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, ibCv1, null, false);
			//move to yard
			LocPosition pos = LocPosition.createYardPosition(yard, "B123.1", "1", vesselUnit.getBasicLength(), false);
			vesselUnit.move(pos);
			vesselUnit.updateCategory(UnitCategoryEnum.TRANSSHIP);
			// A TRANSSHIP unit may now declare the same visit as inbound and outbound, so any
			// BizViolation here fails the test.
			getRerouteMngr().updateDeclaredObCv(vesselUnit, ibCv1);
		} catch (BizViolation e)
		{
			fail("old:'unit is of category TRANSHIP so inbound and outbound visits can't be same' -- we do no longer expect this validation to be true");
		}

		//Scenario 02 End
		// Scenario 03
		try
		{
			Facility fcy2 = getOtherFacility(complex, fcy1);
			CarrierVisit obCv2 = CarrierVisit.findOrCreateVesselVisit(fcy2, obCvId2);
			// A RETURN dray status with an outbound visit at another facility is accepted. The
			// dray status is cleared afterwards so the unit is not left in RETURN.
			unit.updateDrayStatus(DrayStatusEnum.RETURN);
			getRerouteMngr().updateDeclaredObCv(unit, obCv2);
		} catch (BizViolation e)
		{
			fail("old:'unit's dray status is RETURN but the visit is calling at a different facility' - this is no longer validated and no exception is expected");
		}
		try
		{
			unit.updateDrayStatus(null);
		} catch (BizViolation inBizViolation)
		{
			failOnException("could not set dray status", inBizViolation);
		}
		// scenario 03 end

	}

	public void testUpdatePositionOrientationViaRectify()
	{
		startHibernateAtYard1111();

		boolean exceptionOccurred = false;
		Facility fcy1 = ContextHelper.getThreadFacility();
		Complex complex = (Complex) fcy1.getFcyComplex();
		Yard yard = ContextHelper.getThreadYard();

		String eqId1 = "TESTUPU00010";
		String ibCvId1 = "IBOAVV";
		String obCvId1 = "OBOAVV";

		// Start by clearing out any units and visits with conflicting equipment ids.
		purgeUnitsByEqId(eqId1);
		purgeAllVisits(complex, ibCvId1);
		purgeAllVisits(complex, obCvId1);

		getCarrierItinerary1();
		CarrierVisit ibCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, ibCvId1);
		CarrierVisit obCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, obCvId1);

		UnitFacilityVisit ufv = null;

		try
		{
			Container ctr = findOrCreateTestContainer(eqId1, "4200");
			//Create some basic test units
			Unit unit = createYardUnit(ctr, yard, "B123.3", ibCv1, obCv1);
			unit.setUnitNeedsReview(Boolean.FALSE);

			// make the UFV active in the yard
			ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("UFV is null", ufv);
			// The transit and visit states are set directly rather than through moves, so the UFV
			// is ACTIVE in S40_YARD before orientation is tested.
			ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
			ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
			_hibernateApi.update(ufv);

		} catch (BizViolation inBizViolation)
		{
			exceptionOccurred = true;
			fail("Exception creating UFV");
		} finally
		{
			if (exceptionOccurred)
			{
				// If setup fails, the transaction and session are ended through
				// endTransactionAndSession(false) instead of the normal endHibernate.
				endTransactionAndSession(false);
			} else
			{
				endHibernate();
			}
		}

		//Start of transaction for assertion check
		startHibernateAtYard1111();

		// The UFV is reloaded by gkey in a new session, so the assertions read what was persisted
		// rather than the in-memory object.
		ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());

		//check that the position orientation is null
		assertNull("UFV position orientation is not null", ufv.getUfvLastKnownPosition().getPosOrientation());

		//now rectify the ufv and update position orientation to "A"
		RectifyParms parms = new RectifyParms();
		LocPosition oldPosition = ufv.getUfvLastKnownPosition();
		// The new position keeps the old location type, id and slot. Only the orientation "A" and
		// the BASIC40 length are supplied, so orientation is the only intended change.
		LocPosition newPosition = LocPosition.resolvePosition(ContextHelper.getThreadFacility(), oldPosition.getPosLocType(),
				oldPosition.getPosLocId(), oldPosition.getPosSlot(), "A", EquipBasicLengthEnum.BASIC40);

		// The transit state passed to rectify is the one the UFV already has, so rectify should
		// change only the position.
		parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
		parms.setPosition(newPosition);
		exceptionOccurred = false;
		try
		{
			// If rectify fails, the transaction and session are ended through
			// endTransactionAndSession(false) and the test fails.
			ufv.rectify(parms);

		} catch (BizViolation inBizViolation)
		{
			exceptionOccurred = true;
			fail("Exception rectifying UFV");
		} finally
		{
			if (exceptionOccurred)
			{
				endTransactionAndSession(false);
			} else
			{
				endHibernate();
			}
		}

		//Start of another transaction/session for tests
		startHibernateAtYard1111();
		// A third session reads the committed result. The test expects orientation "A" to show up
		// as door direction AFT.
		ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());

		assertEquals("UFV PositionOrientation is not A", "A", ufv.getUfvLastKnownPosition().getPosOrientation());
		assertEquals("Ufv DoorDirection is not AFT", DoorDirectionEnum.AFT, ufv.getUfvDoorDirection());
		endHibernate();
	}

	public void testUpdatePositionOrientationViaUpdateLastKnownPosition()
	{
		startHibernateAtYard1111();
		boolean exceptionOccurred = false;
		Facility fcy1 = ContextHelper.getThreadFacility();
		Complex complex = (Complex) fcy1.getFcyComplex();
		Yard yard = ContextHelper.getThreadYard();

		// These ids are the same as in the rectify test, so the purges below are needed for either
		// test to run after the other.
		String eqId1 = "TESTUPU00010";
		String ibCvId1 = "IBOAVV";
		String obCvId1 = "OBOAVV";

		// Start by clearing out any units and visits with conflicting equipment ids.
		purgeUnitsByEqId(eqId1);
		purgeAllVisits(complex, ibCvId1);
		purgeAllVisits(complex, obCvId1);

		CarrierVisit ibCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, ibCvId1);
		CarrierVisit obCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, obCvId1);

		UnitFacilityVisit ufv = null;

		try
		{
			Container ctr = findOrCreateTestContainer(eqId1, "4200");
			//Create some basic test units
			Unit unit = createYardUnit(ctr, yard, "B123.3", ibCv1, obCv1);
			unit.setUnitNeedsReview(Boolean.FALSE);

			// make the UFV active in the yard
			ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("UFV is null", ufv);
			ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
			ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
			_hibernateApi.update(ufv);

		} catch (BizViolation inBizViolation)
		{
			exceptionOccurred = true;
			fail("Exception creating UFV");
		} finally
		{
			if (exceptionOccurred)
			{
				endTransactionAndSession(false);
			} else
			{
				endHibernate();
			}
		}

		//Start of transaction for assertion check
		startHibernateAtYard1111();

		ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());

		//check that the position orientation is null
		assertNull("UFV position orientation is not null", ufv.getUfvLastKnownPosition().getPosOrientation());
		// Door direction must also start null, so the AFT assertion at the end can only come from
		// the position update.
		assertNull("Ufv DoorDirection is not null", ufv.getUfvDoorDirection());

		//now update last known position with position having orientation "A"
		LocPosition oldPosition = ufv.getUfvLastKnownPosition();
		LocPosition newPosition = LocPosition.resolvePosition(ContextHelper.getThreadFacility(), oldPosition.getPosLocType(),
				oldPosition.getPosLocId(), oldPosition.getPosSlot(), "A", EquipBasicLengthEnum.BASIC40);

		// updateLastKnownPosition alone is expected to set the orientation and the door direction.
		// The explicit update and endHibernate persist it before the reload.
		ufv.updateLastKnownPosition(newPosition, ArgoUtils.timeNow());
		_hibernateApi.update(ufv);
		endHibernate();

		//Start of another transaction/session for tests
		startHibernateAtYard1111();
		ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());

		assertEquals("UFV PositionOrientation is not A", "A", ufv.getUfvLastKnownPosition().getPosOrientation());
		assertEquals("Ufv DoorDirection is not AFT", DoorDirectionEnum.AFT, ufv.getUfvDoorDirection());
		endHibernate();

	}

    public void testResetPositionOrientationViaUpdateLastKnownPosition() {
        startHibernateAtYard1111();
        boolean exceptionOccurred = false;
        Facility fcy1 = ContextHelper.getThreadFacility();
        Complex complex = fcy1.getFcyComplex();
        Yard yard = ContextHelper.getThreadYard();

        // The purges must come before the findOrCreate calls below, or those calls could return
        // visits and units from a previous run.
        purgeUnitsByEqId("TESTUPU00010");
        purgeAllVisits(complex, "IBOAVV");
        purgeAllVisits(complex, "OBOAVV");

        CarrierVisit ibCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, "IBOAVV");
        CarrierVisit obCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, "OBOAVV");

        UnitFacilityVisit ufv = null;
        try {
            Container ctr = findOrCreateTestContainer("TESTUPU00010", "4200");
            Unit unit = createYardUnit(ctr, yard, "B123.3", ibCv1, obCv1);
            unit.setUnitNeedsReview(Boolean.FALSE);
            ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull("UFV is null", ufv);
            ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
            _hibernateApi.update(ufv);
        } catch (BizViolation inBizViolation) {
            exceptionOccurred = true;
            fail("Exception creating UFV");
        } finally {
            if (exceptionOccurred) {
                // On failure the transaction is ended with false; otherwise endHibernate ends the
                // session before the next phase reloads the UFV.
                endTransactionAndSession(false);
            } else {
                endHibernate();
            }
        }
        startHibernateAtYard1111();
        // The UFV from the earlier session is reloaded by gkey, so the assertion checks what was
        // stored rather than in-memory state.
        ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());
        // Precondition: a unit newly placed at "B123.3" has no orientation. The later reset check
        // depends on this starting value.
        assertNull("UFV position orientation is not null", ufv.getUfvLastKnownPosition().getPosOrientation());
        RectifyParms parms = new RectifyParms();
        LocPosition oldPosition = ufv.getUfvLastKnownPosition();
        // This is the same location type, id and slot as the current position, but with
        // orientation "A" and basic length 40.
        LocPosition newPosition = LocPosition.resolvePosition(ContextHelper.getThreadFacility(),
                oldPosition.getPosLocType(), oldPosition.getPosLocId(), oldPosition.getPosSlot(), "A", EquipBasicLengthEnum.BASIC40);
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        parms.setPosition(newPosition);
        exceptionOccurred = false;
        try {
            ufv.rectify(parms);
            _hibernateApi.update(ufv);
        } catch (BizViolation inBizViolation) {
            fail("Exception rectifying UFV");
            exceptionOccurred = true;
        } finally {
            if (exceptionOccurred) {
                endTransactionAndSession(false);
            } else {
                endHibernate();
            }
        }
        startHibernateAtYard1111();
        ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());
        assertEquals("UFV PositionOrientation is not A", "A", ufv.getUfvLastKnownPosition().getPosOrientation());
        // Rectifying to orientation "A" is expected to also set the door direction to AFT.
        assertEquals("Ufv DoorDirection is not AFT", DoorDirectionEnum.AFT, ufv.getUfvDoorDirection());
        endHibernate();
        startHibernateAtYard1111();
        ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());
        oldPosition = ufv.getUfvLastKnownPosition();
        // The position is resolved again with a null orientation. updateLastKnownPosition must
        // clear the stored "A" rather than keep it, which the check below verifies.
        newPosition = LocPosition.resolvePosition(ContextHelper.getThreadFacility(),
                oldPosition.getPosLocType(), oldPosition.getPosLocId(), oldPosition.getPosSlot(), null, EquipBasicLengthEnum.BASIC40);
        ufv.updateLastKnownPosition(newPosition, ArgoUtils.timeNow());
        _hibernateApi.update(ufv);
        endHibernate();
        startHibernateAtYard1111();
        ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());
        assertNull("UFV PositionOrientation has not been reset", ufv.getUfvLastKnownPosition().getPosOrientation());
        endHibernate();
    }

    /**
     * Returns some facility of the complex other than inSkipThisFcy. It returns null when the
     * complex has no other facility. With a Set, which facility is returned depends on iteration
     * order.
     */
    @Nullable
    private Facility getOtherFacility(Complex inComplex, Facility inSkipThisFcy) {
        for (Iterator itr = inComplex.getCpxFcySet().iterator(); itr.hasNext();) {
            Facility fcy = (Facility) itr.next();
            if (!ObjectUtils.equals(fcy, inSkipThisFcy)) {
               return fcy;
            }
        }
        return null;
    }

    /**
     * Counts units in the ADVISED visit state and logs every unit seen. An empty list gives 0.
     */
    private int getAdvisedUnits(List inUnitList) {
        int count = 0;
        for (Iterator itr = inUnitList.iterator(); itr.hasNext();) {
            Unit unit = (Unit) itr.next();
            LOGGER.info("getAdvisedUnits: " + unit);
            if (unit.getUnitVisitState() == UnitVisitStateEnum.ADVISED) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Counts only entries whose role is PAYLOAD. Entries with any other role are skipped, and an
     * empty set gives 0.
     */
    private int bundleEqCount(Set inUeSet) {
        int count = 0;
        for (Iterator itr = inUeSet.iterator(); itr.hasNext();) {
            UnitEquipment ue = (UnitEquipment) itr.next();
            if (ue.getUeEqRole() == EqUnitRoleEnum.PAYLOAD) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Three units are stowed onto one departing vessel visit. The STOWPLAN extract for that visit
     * must then return exactly three keys.
     */
    public void testStowplanExtract() {
        final String truckId    = "STOWT";
        final String departVvId = "EXVST1";

        final String stowedCtr1 = "STOW1234001";
        final String stowedCtr2 = "STOW2234001";
        final String stowedCtr3 = "STOW3234001";

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        purgeUnitsByEqId(stowedCtr1);
        purgeUnitsByEqId(stowedCtr2);
        purgeUnitsByEqId(stowedCtr3);
        purgeAllVisits(complex, truckId);
        purgeAllVisits(complex, departVvId);


        LOGGER.info("Create a test container)");
        Equipment ctr1 = null;
        Equipment ctr2 = null;
        Equipment ctr3 = null;
        try {
            ctr1 = findOrCreateTestContainer(stowedCtr1, "2200");
            ctr2 = findOrCreateTestContainer(stowedCtr2, "2200");
            ctr3 = findOrCreateTestContainer(stowedCtr3, "2200");
        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckId);
        CarrierVisit departVesselVisit = createTestVesselVisit(departVvId, "SOS");

        LOGGER.info("Create a yard unit, arriving on <" + truckVisit + ">, will depart by <" + departVesselVisit + ">");
        Unit unit1 = null;
        Unit unit2 = null;
        Unit unit3 = null;
        try {
            // Each unit gets its own yard slot so the three units do not share a position.
            unit1 = createYardUnit(ctr1, yard, "B221E.2", truckVisit, departVesselVisit);
            unit1.setUnitNeedsReview(Boolean.FALSE);
            unit2 = createYardUnit(ctr2, yard, "B221F.2", truckVisit, departVesselVisit);
            unit2.setUnitNeedsReview(Boolean.FALSE);
            unit3 = createYardUnit(ctr3, yard, "B221G.2", truckVisit, departVesselVisit);
            unit3.setUnitNeedsReview(Boolean.FALSE);

            // Routing edits are applied through the reroute manager's updateRouting, not by
            // setting fields on the unit. POL is this facility and POD1 is the first test routing
            // point.
            Routing routing1 = unit1.getCopyOfRouting();
            routing1.setRtgPOL(facility.getFcyRoutingPoint());
            routing1.setRtgPOD1(getRoutingPoint1());
            getRerouteMngr().updateRouting(unit1, routing1);
            Routing routing2 = unit2.getCopyOfRouting();
            routing2.setRtgPOL(facility.getFcyRoutingPoint());
            routing2.setRtgPOD1(getRoutingPoint1());
            getRerouteMngr().updateRouting(unit2, routing2);
            Routing routing3 = unit3.getCopyOfRouting();
            routing3.setRtgPOL(facility.getFcyRoutingPoint());
            routing3.setRtgPOD1(getRoutingPoint1());
            getRerouteMngr().updateRouting(unit3, routing3);
        } catch (BizViolation bv) {
            failOnException("", bv);
            return;
        }

        LOGGER.info("Stow it to the ship - will fail, ship not yet arrived");
        LocPosition vesselStow1 = LocPosition.createVesselPosition(departVesselVisit, "200916", null);
        LocPosition vesselStow2 = LocPosition.createVesselPosition(departVesselVisit, "200917", null);
        LocPosition vesselStow3 = LocPosition.createVesselPosition(departVesselVisit, "200918", null);
        LOGGER.info("Arrive the ship");
        // The vessel must have arrived before the units are moved onto it.
        arriveCarrierToFacility(departVesselVisit, null);
        LOGGER.info("Stow it to the ship");
        try {
            // Each unit is advised to the facility with the truck as its arrival position and the
            // departing vessel as its outbound carrier, before being moved to a vessel slot.
            unit1.adviseToFacility(facility, LocPosition.createLocPosition(truckVisit, null, null), departVesselVisit);
            unit2.adviseToFacility(facility, LocPosition.createLocPosition(truckVisit, null, null), departVesselVisit);
            unit3.adviseToFacility(facility, LocPosition.createLocPosition(truckVisit, null, null), departVesselVisit);
            // Each unit goes to its own vessel slot from above.
            unit1.move(vesselStow1);
            unit2.move(vesselStow2);
            unit3.move(vesselStow3);
        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        IEdiExporter ediExporter = (IEdiExporter) Roastery.getBean("ediExporterSTOWPLAN");
        EdiExtractDao ediExtractDao = new EdiExtractDao();
        // The extract is limited to the departing vessel visit, so only the three units stowed
        // here should appear.
        ediExtractDao.setCvGkey(departVesselVisit.getCvGkey());
        ediExtractDao.setPlannedFlag(false);

        // export in the facility time zone
        ediExtractDao.setTimeZone(facility.getTimeZone());

        ediExporter.produceXml(ediExtractDao);

        Object[] primaryKeys = ediExtractDao.getPrimaryKeys();
        assertNotNull(primaryKeys);
        // One primary key is expected per stowed unit, so 3 for three units.
        assertEquals("Stowplan extract should have 3 containers", primaryKeys.length, 3);
        LOGGER.info(primaryKeys);
        endHibernate();
    }

    public void testUpdateOnPowerStatus() {
        LOGGER.info("testUpdateOnPowerStatus starts");
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String vesId1 = "VESSEL001";
        String vesId2 = "VESSEL002";

        Equipment ctr = null;
        try{
            LOGGER.info("create a container");
            ctr = findOrCreateTestContainer("SRP9999", "4200");
        } catch(BizViolation bv){
            failOnException("", bv);
        }
        // Only units for the equipment id are purged here; the container found or created above is
        // kept.
        purgeUnitsByEqId("SRP9999");

        LOGGER.info("create inbound and outbound carrier visits");
        CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, vesId1);
        CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(facility, vesId2);

        Unit unit = null;
        try{
            LOGGER.info("create a yard unit");
            unit = createYardUnit(ctr, yard, "B221E.2", ibCv, obCv);
        } catch(BizViolation bv){
            failOnException("", bv);
        }
        assertNotNull(unit);
        // The unit's current flags are passed back unchanged. Because this unit does not require
        // power, the call is expected to be rejected.
        Boolean srvcEventObj = unit.getUnitRecordServiceEvent();
        Boolean reqPowerObj = unit.getUnitRequiresPower();
        Boolean isPoweredObj = unit.getUnitIsPowered();

        LOGGER.info("assertException if Requires Power is set to false");
        try{
            unit.updateOnPowerStatus(isPoweredObj, reqPowerObj, srvcEventObj);
            fail("should fail as the unit is a Non Reefer");
        } catch (BizViolation bv){
          assertException(bv, InventoryPropertyKeys.UNITS__SET_POWER_ON_NON_REEFER);
        }

        Serializable unitGkey = unit.getPrimaryKey();
        Object[] unitGkeyArr = new Object[]{unitGkey};
        // Requires-power is set before the session ends, so the later request acts on a unit that
        // requires power.
        unit.setUnitRequiresPower(Boolean.TRUE);
        endHibernate();

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UNIT_IS_POWERED, Boolean.TRUE);

        LOGGER.info("update unit with new values for isPowered and recordServiceEvent");
        // The power update runs as a CRUD request in a separate user context, identified by the
        // unit's gkey, instead of through the entity loaded in this test.
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, unitGkeyArr);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateOnPowerStatus");
        assertTrue("Update Unit failed", !response.hasRequestFailed());
    }

    public void testUpdateAlarmOnStatus() {
        LOGGER.info("testUpdateAlarmOnStatus starts");
        startHibernateAtYard1111();
        purgeUnitsByEqId("SRGRM12345");
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String vesId1 = "VESSEL001";
        String vesId2 = "VESSEL002";

        Equipment ctr = null;
        try {
            ctr = findOrCreateTestContainer("SRGRM12345", "4231");
        } catch (BizViolation bv) {
            failOnException("Failed to create container", bv);
        }

        LOGGER.info("create inbound and outbound carrier visits");
        CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, vesId1);
        CarrierVisit obCv = CarrierVisit.findOrCreateVesselVisit(facility, vesId2);

        Unit unit = null;
        try {
            unit = createYardUnit(ctr, yard, "B221E.2", ibCv, obCv);
        } catch (BizViolation bv) {
            failOnException("Cannot create yard unit", bv);
        }
        assertNotNull(unit);
        // Requires-power is set before the alarm update.
        unit.setUnitRequiresPower(Boolean.TRUE);
        try {
            unit.updateIsAlarmOnStatus(Boolean.TRUE, true);
        } catch (BizViolation e) {
            failOnException("Cannot update unit alarm status", e);
        }

        Serializable unitGkey = unit.getPrimaryKey();
        Object[] unitGkeyArr = new Object[]{unitGkey};

        // A new session is opened so that the alarm flag and the event below are read back from
        // storage.
        endHibernate();
        startHibernateAtYard1111();

        unit = Unit.hydrate(unitGkey);
        assertTrue("Expecting unit alarm status is on", unit.getUnitIsAlarmOn().booleanValue());

        EventManager em = (EventManager) Roastery.getBean("eventManager");
        EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_ALARM);
        // Turning the alarm on must have recorded a UNIT_ALARM event against the unit.
        Event event = em.getMostRecentEventByType(resolvedEventType, unit);
        assertNotNull("Expecting UNIT_ALARM event", event);

        endHibernate();
    }

	public void testRouting() {

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String ctrId1 = "ROUT99991234";
		String ctrId2 = "ROUT99992234";
		String cvId1 = "ROUVID1";
		String cvId2 = "ROUVID2";
		String cvId3 = "ROUVID3";
		String lineId = "TLINE";
		String currentPort = facility.getFcyRoutingPoint().getPointId();
		VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
		Unit unit = null;
		Routing routing = null;

		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		// Remove any previous visits
		purgeAllVisits(complex, cvId1);
		purgeAllVisits(complex, cvId2);
		purgeAllVisits(complex, cvId3);

		// Itineraries: cv1 calls at HJH then the current port; cv2 calls at HJH, AKL, then the
		// current port; cv3 calls at HJH and AKL only.
		CarrierVisit cv1 = vvf
				.createTestVesselVisit(facility, "JCLASS", "ROUT1", lineId,
						cvId1, "ROUVES1", "ROUVESNM1", "ROULYD1", "ROUCAL1",
						"ROUIBVOY1", "ROUOBVOY1", null);

		cv1.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });

		cv1.getCvCvd().getCvdItinerary().addCarrierCall(
				currentPort,
				"1",
				"L",
				new String[] { "NYC", "BOS" });

		CarrierVisit cv2 = vvf.createTestVesselVisit(
				facility,
				"JCLASS",
				"ROUT2",
				lineId,
				cvId2,
				"ROUVES2",
				"ROUVESNM2",
				"ROULYD2",
				"ROUCAL2",
				"ROUIBVOY2",
				"ROUOBVOY2",
				null);

		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				"AKL",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				currentPort,
				"1",
				"L",
				new String[] { "NYC", "BOS" });

		CarrierVisit cv3 = vvf.createTestVesselVisit(
				facility,
				"JCLASS",
				"ROUT3",
				lineId,
				cvId3,
				"ROUVES3",
				"ROUVESNM3",
				"ROULYD3",
				"ROUCAL3",
				"ROUIBVOY3",
				"ROUOBVOY3",
				null);

		cv3.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv3.getCvCvd().getCvdItinerary().addCarrierCall(
				"AKL",
				"1",
				"H",
				new String[] { "NYC", "BOS" });

		EquipType eqtyp = EquipType.findEquipType("2200");

		try {
			Container ctr1 = findOrCreateTestContainer(ctrId1, eqtyp.getEqtypId());
			unit = findOrCreatePreadvisedVesselUnit(cv1, ctr1, "898911", null);
			
			CarrierManager cm = (CarrierManager) Roastery .getBean("carrierManager");
			// The visit is put in INBOUND before the ARRIVED transition so that units onboard are
			// carried along with it. The unit is then re-found by its declared inbound carrier and
			// must be ACTIVE.
			cv1.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED,cv1, null, false);
			
			unit = findUnitByDeclaredIbCarrier(ctr1, cv1);
			assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
			
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			// Discharge must leave the unit at a yard position before it can be rerouted as an
			// export.
			getMngr().dischargeUnitFromInboundVisit(ufv, cv1.getCvCvd(), null, null, null);
			assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());
			routing = unit.getCopyOfRouting();
			routing.setRtgDeclaredCv(cv2);
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			routing.setRtgPOL(RoutingPoint.findRoutingPoint("AKL"));
			routing.setRtgPOD1(RoutingPoint.findRoutingPoint("AKL"));
			// The EXPORT check must fire on POL: AKL is in cv2's itinerary, but it is not the
			// facility's own routing point.
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected EXPORT category but allows POL to be different from current port");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POL_AND_CONTEXT_PORT_NOT_SAME);
		}

		try {
			// unit stays null if the first block threw before the preadvised unit was created.
			assertNotNull(unit);
			routing = unit.getCopyOfRouting();
			routing.setRtgDeclaredCv(cv2);
			unit.updateCategory(UnitCategoryEnum.EXPORT);
			routing.setRtgPOL(facility.getFcyRoutingPoint());
			// POL now equals the facility port, so only POD1 is wrong. ADL is in none of the
			// itineraries built here.
			routing.setRtgPOD1(RoutingPoint.findRoutingPoint("ADL"));
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected EXPORT category, POD1 is not in itinerary but allows routing ");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);
		}

		// Moving to STORAGE on the generic visit, with POL and POD1 cleared, must succeed. This
		// resets the unit before the IMPORT cases.
		try {
			routing = unit.getCopyOfRouting();
			routing.setRtgDeclaredCv(CarrierVisit
					.getGenericCarrierVisit(complex));
			unit.updateCategory(UnitCategoryEnum.STORAGE);
			unit.getUnitActiveUfvNowActive().updateObCv(
					CarrierVisit.getGenericCarrierVisit(complex));
			// Null out POL and POD1 used by previous tests
			routing.setRtgPOL(null);
			routing.setRtgPOD1(null);
			getRerouteMngr().updateRouting(unit, routing);
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		// POL POD1 check for IMPORT category
		routing = unit.getCopyOfRouting();
		unit.updateCategory(UnitCategoryEnum.IMPORT);
		try {
			// For IMPORT the context port is the destination, so a POL equal to it is rejected.
			routing.setRtgPOL(facility.getFcyRoutingPoint());
			routing.setRtgPOD1(facility.getFcyRoutingPoint());
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected IMPORT category allows POL to be same as current port");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POL_CANT_BE_SAME_AS_CONTEXT_PORT);
		}

		try {
			// HJH and AKL are both valid itinerary points, so the only violation is POD1 differing
			// from the facility port.
			routing.setRtgPOL(RoutingPoint.findRoutingPoint("HJH"));
			routing.setRtgPOD1(RoutingPoint.findRoutingPoint("AKL"));
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected IMPORT category but allows POD1 to be different from current port");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__IMPORT_POD_NOT_CARRIER_VISIT_PORT);
		}

		try {
			// POD1 is valid here; ADL as POL trips the itinerary check.
			routing.setRtgPOL(RoutingPoint.findRoutingPoint("ADL"));
			routing.setRtgPOD1(facility.getFcyRoutingPoint());
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected IMPORT category, POL is not in itinerary but allows routing");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);
		}
	
		try {
			Container ctr2 = findOrCreateTestContainer(ctrId2, eqtyp.getEqtypId());
			unit = findOrCreatePreadvisedVesselUnit(cv3,ctr2,"898911",null);
			RoutingPoint vvPort = cv3.getCvFacility().getFcyRoutingPoint();
			// cv3's itinerary has only HJH and AKL, so the facility port is absent. That is what
			// makes POD1 = vvPort fail below.
			assertFalse(cv3.getCvCvd().getCvdItinerary().isPointInItinerary(vvPort));
			routing = unit.getCopyOfRouting();
			routing.setRtgPOL(RoutingPoint.findRoutingPoint("AKL"));
			routing.setRtgPOD1(vvPort);
			unit.updateCategory(UnitCategoryEnum.IMPORT);
			getRerouteMngr().updateRouting(unit, routing);
			fail("Selected IMPORT category, POD1 is not in itinerary but allows routing");
		} catch (BizViolation bv) {
			assertException(
					bv,
					InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);
		}

		endHibernate();
	}

	public void testRoutingComponentPersistence() {

		Serializable unitGkey = null;
		Serializable cv2Gkey = null;

		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String ctrId1 = "RCOM99991234";
		String ctrId2 = "RCOM99992234";
		String cvId1 = "RCOMID1";
		String cvId2 = "RCOMID2";
		String lineId = "TLINE";
		String currentPort = facility.getFcyRoutingPoint().getPointId();
		VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");
		Unit unit = null;

		purgeUnitsByEqId(ctrId1);
		purgeUnitsByEqId(ctrId2);
		// Remove any previous visits
		purgeAllVisits(complex, cvId1);
		purgeAllVisits(complex, cvId2);

		CarrierVisit cv1 = vvf
				.createTestVesselVisit(facility, "JCLASS", "RCOT1", lineId,
						cvId1, "RCOVES1", "RCOVESNM1", "RCOLYD1", "RCOCAL1",
						"RCOIBVOY1", "RCOOBVOY1", null);

		cv1.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv1.getCvCvd().getCvdItinerary().addCarrierCall(
				currentPort,
				"1",
				"L",
				new String[] { "NYC", "BOS" });

		CarrierVisit cv2 = vvf.createTestVesselVisit(
				facility,
				"JCLASS",
				"RCOT2",
				lineId,
				cvId2,
				"RCOVES2",
				"RCOVESNM2",
				"RCOLYD2",
				"RCOCAL2",
				"RCOIBVOY2",
				"RCOOBVOY2",
				null);

		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				"HJH",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				"AKL",
				"1",
				"H",
				new String[] { "NYC", "BOS" });
		cv2.getCvCvd().getCvdItinerary().addCarrierCall(
				currentPort,
				"1",
				"L",
				new String[] { "NYC", "BOS" });

		// Only primary keys cross the session boundary. The entities are reloaded by key after
		// endHibernate.
		cv2Gkey = cv2.getPrimaryKey();

		EquipType eqtyp = EquipType.findEquipType("2200");

		try {
			Container ctr1 = findOrCreateTestContainer(ctrId1, eqtyp
					.getEqtypId());
			unit = createYardUnit(ctr1, yard, "A23.1",
					CarrierVisit.getGenericTruckVisit(complex), cv1);
			unitGkey = unit.getPrimaryKey();
		} catch (BizViolation inBizViolation) {
			fail("exception when assigning unit to order is unexpected: "
					+ inBizViolation.getMessage());
		}

		Routing unitRtg = unit.getUnitRouting();
		assertEquals("Routing", unitRtg.getRtgDeclaredCv(), cv1);
		// The declared carrier is changed on the live routing with no explicit save. The second
		// session checks that the change was persisted.
		unitRtg.setRtgDeclaredCv(cv2);
		assertEquals("Routing", unitRtg.getRtgDeclaredCv(), cv2);

		endHibernate();

		// Rehydrate and reverify
		startHibernateAtYard1111();
		// A fresh session proves the change was stored, not just held in memory.
		Unit unit1 = Unit.hydrate(unitGkey);
		CarrierVisit cv21 = (CarrierVisit) (_hibernateApi.load(
				CarrierVisit.class,
				cv2Gkey));
		Routing unitRtg1 = unit1.getUnitRouting();
		assertEquals("Routing", cv21, unitRtg1.getRtgDeclaredCv());

		endHibernate();
	}

	

	public void testReActivateUnit() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String vvId = "ACTV1";
		String ctrId = "ACTV1000123";

		purgeUnitsByEqId(ctrId);
		purgeAllVisits(complex, vvId);
		CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(
				facility,
				vvId);
		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

		try {
			Container ctr = findOrCreateTestContainer(ctrId, "2200");
			Unit unit = createYardUnit(
					ctr,
					yard,
					"B123.1",
					vesselVisit,
					truckVisit);
			unit.getUnitActiveUfvNowActive();
			assertTrue (unit.getUnitVisitState() == UnitVisitStateEnum.ACTIVE);
			// makeActive on a unit that is already ACTIVE must leave it ACTIVE.
			unit.makeActive();
			assertTrue (unit.getUnitVisitState() == UnitVisitStateEnum.ACTIVE);
		} catch (BizViolation e) {
			failOnException("", e);
		}
		endHibernate();
	}
	
	public void testUpdateGrossWt() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String eqtypId="2000";
		String eqId = "GROS1234001";
		purgeUnitsByEqId(eqId);
		EquipType eqtyp = EquipType.findOrCreateEquipType("2000");
		long tareWt = eqtyp.getEqtypTareWeightKg().longValue();
		// Bounds are tare ±10%, truncated to whole kg. For example, a 2300 kg tare gives max 2530
		// and min 2070.
		long grossWtMax= new Double(tareWt + 0.1 * tareWt).longValue();
		long grossWtMin = new Double(tareWt -0.1 * tareWt).longValue();
		eqtyp.getEqtypSafeWeightKg().longValue();
		Unit unit =null;
		try{
			Container ctr = findOrCreateTestContainer(eqId, eqtypId);
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(complex);
			unit = createYardUnit(
					ctr,
					yard,
					"B123.1",
					truckVisit,
					generic);
			unit.updateFreightKind(FreightKindEnum.MTY);
		}catch (BizViolation e) {
			failOnException("", e);
		} 
		try{
			assertNotNull(unit);
			// For an empty unit, one kg above max or below min is rejected, while max itself is
			// accepted (line 416).
			unit.updateGoodsAndCtrWtKg(new Double(grossWtMax+1));
			fail("unit is of freight kind empty, allows gross wt greater than tare wt");
		}catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNITS__CTR_MTY_GROSSWT_MUST_EQUAL_TAREWT);
		}
		try{
			unit.updateGoodsAndCtrWtKg(new Double(grossWtMin-1));
			fail("unit is of freight kind empty, allows gross wt lesser than tare wt");
		}catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNITS__CTR_MTY_GROSSWT_MUST_EQUAL_TAREWT);
		}
		try{
			unit.updateGoodsAndCtrWtKg(new Double(grossWtMax));
		}catch (BizViolation e) {
			failOnException("", e);
		}
		// For a full unit the limit is the tare itself: tare-1 is rejected and tare+1 is accepted.
		unit.updateFreightKind(FreightKindEnum.FCL);
		try{
			unit.updateGoodsAndCtrWtKg(new Double(tareWt-1));
			fail("Unit is of freight kind full, allows gross weight lesser than tare weight");
		}catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNITS__GROSSWT_CANT_BE_LESS_OR_EQUAL_TO_TAREWT);
		}
		try {
			unit.updateGoodsAndCtrWtKg(new Double(tareWt + 1L));
		} catch (BizViolation e) {
			failOnException("", e);
		}
		
		endHibernate();
	}
	
	public void testRetirePreadvisedUnit() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String eqtypId="2000";
		// The same equipment id is used by the weight and preadvise tests, so it is purged before
		// reuse.
		String eqId = "GROS1234001";
		purgeUnitsByEqId(eqId);
		EquipType.findOrCreateEquipType("2000");
		Unit unit =null;
		try{
			Container ctr = findOrCreateTestContainer(eqId, eqtypId);
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(complex);
			unit = createYardUnit(
					ctr,
					yard,
					"B123.1",
					truckVisit,
					generic);
			unit.updateFreightKind(FreightKindEnum.MTY);
		}catch (BizViolation e) {
			failOnException("", e);
		} 
		try{
			assertNotNull(unit);
			// A unit created directly in the yard is not preadvised, so cancelPreadvise must
			// refuse it.
			unit.cancelPreadvise();
			fail("unit is in the yard and cancelPreadvised should not be able to cancel it");
		}catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNIT_NOT_PREADVISED_COMPLEX);
		}

		endHibernate();
	}
	
	public void testIsPreadviseUnit(){
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Complex complex = facility.getFcyComplex();
		String eqtypId="2000";
		String eqId = "GROS1234001";
		EquipType.findOrCreateEquipType("2000");
		purgeUnitsByEqId(eqId);
		Container ctr;
		Unit unit =null;
		try {
			ctr = findOrCreateTestContainer(eqId, eqtypId);
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit.getGenericCarrierVisit(complex);
			// A unit preadvised by road must report isUnitPreadvised true.
			unit = findOrCreatePreadvisedRoadUnit(truckVisit, ctr,null,null);
		} catch (BizViolation e) {
			failOnException("", e);
		}
		assertNotNull(unit);
		assertTrue("unit is road advised but isPreadvise doesn't return true", unit.isUnitPreadvised());
		// The road unit is purged so a yard unit can be made with the same equipment id. That yard
		// unit must report false.
		purgeUnitsByEqId(eqId);
		try {
			ctr = findOrCreateTestContainer(eqId, eqtypId);
			CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
			CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(complex);
			unit = createYardUnit(
					ctr,
					yard,
					"B123.1",
					truckVisit,
					generic);
			unit.updateFreightKind(FreightKindEnum.MTY);
		} catch (BizViolation e) {
			failOnException("", e);
		}
		assertNotNull(unit);
		assertFalse("unit is in the yard but isPreadvise returns true", unit.isUnitPreadvised());
		endHibernate();
	}

    public void testUnitDischargeFromInboundVisit() {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String eqtypId = "2000";
        String truckEqId = "DISC1234001";
        String vesselEqId = "DISC1234002";
        String trkcLicense = "DSCFRMTRUCK";
        String vesselVisitId = "DSCFRMVESSEL";

        // The ids are fixed, so leftovers from earlier runs are purged first and each run starts
        // with no units or visits for them.
        purgeUnitsByEqId(truckEqId);
        purgeUnitsByEqId(vesselEqId);
        purgeAllVisits(complex, vesselVisitId);
        Unit unit = null;
        CarrierVisit truckVisit = null;
        LocPosition truckPos = null;
        try {
            Equipment eq = findOrCreateTestContainer(truckEqId, eqtypId);
            truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkcLicense);
            unit = findOrCreatePreadvisedRoadUnit(truckVisit, eq, null, null);
            truckPos = LocPosition.createTruckPosition(truckVisit, "TCH1", null);
            arriveCarrierToFacility(truckVisit, null);
            unit.receiveIntoFacility(facility, truckPos);
        } catch (BizViolation e) {
            failOnException("", e);
        }

        try {
            assertNotNull(unit);
            // The unit was received from a truck visit, so discharging it must be rejected.
            // Reaching fail() means the call did not throw.
            getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), truckVisit.getCvCvd(), null, null, null);
            fail("allows to discharge from truck");
        } catch (BizViolation e) {
            assertException(e, InventoryPropertyKeys.UNITS_CAN_ONLY_DISCH_FROM_VESSEL_OR_TRAIN);
        }

        try {
            Equipment eq = findOrCreateTestContainer(vesselEqId, eqtypId);
            CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(facility,
                    "JCLASS", "DISC", "JASON", vesselVisitId, "DISCVES", "DISCVESNM",
                    "DISCLYD", "DISCCAL", "DISCIBVOY", "DISCOBVOY", null);
            unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // The visit is first moved to INBOUND, then it and its units are moved onboard to
            // ARRIVED, so the unit can be discharged from the vessel.
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
            // Flush so the discharge below works on persisted ARRIVED state.
            flushHibernate();
            // Inner try: here a BizViolation means the vessel discharge failed, unlike the
            // expected rejection above.
            try {
                getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);
            } catch (BizViolation e) {
                failOnException("", e);
            }
        } catch (BizViolation e) {
            failOnException("", e);
        }
    }

    public void testUnitDischargeFromInboundVisitValidatePOD() {
    	sessionForYard1111().invokeRunnable( () -> {
    	Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String eqtypId = "2000";
        String truckEqId = "DISC1234001";
        String vesselEqId = "DISC1234002";
        String trkcLicense = "DSCFRMTRUCK";
        String vesselVisitId = "DSCFRMVESSEL";

        purgeUnitsByEqId(truckEqId);
        purgeUnitsByEqId(vesselEqId);
        purgeAllVisits(complex, vesselVisitId);
        Unit unit = null;
    	try {
			Equipment eq = findOrCreateTestContainer(vesselEqId, eqtypId);
			CarrierVisit vesselVisit;

			vesselVisit = getVvFinder().createTestVesselVisit(facility,
			        "JCLASS", "DISC", "JASON", vesselVisitId, "DISCVES", "DISCVESNM",
			        "DISCLYD", "DISCCAL", "DISCIBVOY", "DISCOBVOY", null);
			unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
			unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);
			// A THROUGH unit with a first POD set is what the discharge checks against the
			// discharge port; the expected result is UNITS__DISCHARGE_PORT_MISMATCH_POD.
			unit.setUnitCategory(UnitCategoryEnum.THROUGH);
			Routing rtg = unit.getUnitRouting();
			RoutingPoint pod = RoutingPoint.findRoutingPoint("KHH");
			rtg.setRtgPOD1(pod);
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
			assertNotNull(unit);
			getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);
		} catch (BizViolation e) {
			assertException(e, InventoryPropertyKeys.UNITS__DISCHARGE_PORT_MISMATCH_POD);			
		} 
    	});
         
    }


    public void testUnitDischargeFromTrainWithHold() {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String eqtypId = "2000";
        String ctrId = "UFVCTR001";
        String ctrId2 = "UFVCTR002";
        String trainId = "UFVTEST001";
        String holdId = "DERAMP_HOLD";
        String ruleId = "DERAMP_HOLD_RULE";
        // A HOLD flag on units, tied through a SIMPLE_HOLD rule to UNIT_DERAMP, stops a deramp
        // event from being recorded for any unit that carries the hold.
        FlagType flagType = FlagType.findOrCreateFlagType(holdId, "testflag UnitUfvSaTestSuite",
                FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
        EventType eventType = EventType.findEventType(EventEnum.UNIT_DERAMP.getKey());
        ServiceRule.findOrCreateServiceRule(ruleId, ServiceRuleTypeEnum.SIMPLE_HOLD, null, null, eventType, flagType, null);

        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(ctrId2);
        purgeAllVisits(complex, trainId);
        CarrierVisit trainVisit = null;
        Unit unit = null;
        Unit unit2 = null;
        try {
            Equipment eq = findOrCreateTestContainer(ctrId, eqtypId);
            Equipment eq2 = findOrCreateTestContainer(ctrId2, eqtypId);
            trainVisit = CarrierVisit.findOrCreateTrainVisit(facility, trainId);

            // ATA is set 48 hours back, and the same time is used for arrival below, so arrival
            // and ATA agree.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, -48);
            trainVisit.setCvATA(cal.getTime());

            VisitDetails details = trainVisit.getCvCvd();

            // The visit details are created only when the train visit has none, because the
            // discharges below pass getCvCvd() as the inbound visit.
            if (details == null) {
                CarrierService railSrvc = CarrierService.findOrCreateCarrierService("RAILSV", "RAIL SERVICE", LocTypeEnum.TRAIN, getCarrierItinerary1());
                MockVisit mv = new MockVisit(railSrvc, getCarrierItinerary1(), "1");
                mv.setCarrierStartWorkTime(ArgoUtils.timeNow());
                trainVisit.addVisitDetail(mv);
            }

            // Both units sit on car CAR001 in slots 1 and 2, and each is received at the matching
            // train position.
            unit = findOrCreatePreadvisedTrainUnit(trainVisit, eq, "CAR001", "F", "1");
            unit2 = findOrCreatePreadvisedTrainUnit(trainVisit, eq2, "CAR001", "F", "2");
            LocPosition trainPos = LocPosition.createTrainPosition(trainVisit, "CAR001", "1", "F");
            LocPosition trainPos2 = LocPosition.createTrainPosition(trainVisit, "CAR001", "2", "F");
            arriveCarrierToFacility(trainVisit, cal.getTime());
            unit.receiveIntoFacility(facility, trainPos);
            unit2.receiveIntoFacility(facility, trainPos2);

            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            // Only unit2 gets the hold, so unit acts as the control that must discharge cleanly.
            sm.applyHold(holdId, unit2, null, null, null);
        } catch (BizViolation e) {
            failOnException("", e);
        }

        try {
            assertNotNull(unit);
            getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), trainVisit.getCvCvd(), null, null, null);
        } catch (BizViolation e) {
            fail("no exception expected for unit without hold");
        }

        try {
            assertNotNull(unit2);
            getMngr().dischargeUnitFromInboundVisit(unit2.getUnitActiveUfvNowActive(), trainVisit.getCvCvd(), null, null, null);
            fail("bizviolation expected for unit deramping with hold on unit");
        } catch (BizViolation e) {
            assertException(e, ServicesPropertyKeys.HOLD_PREVENTS_EVENT_RECORDING);
        }

        // Cleanup runs in a fresh session and is reached only if every assertion above passed,
        // since fail() throws.
        endHibernate();

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(ctrId2);
        purgeAllVisits(complex, trainId);

        endHibernate();
    }

    /**
     * The Event must be recorded for the UNIT after the UNIT's container is DISCHARGED.
     */

    public void testEventRecordedForDischarge() {

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        // Unique ids keep this run from colliding with data left by other runs or tests.
        String vesselEqId = ArgoTestUtil.getUniqueId("MISU");
        String vesselVisitId = ArgoTestUtil.getUniqueId("MOC", 5);
        ArgoTestUtil.getUniqueId("MTC", 5);
        String vesselId = ArgoTestUtil.getUniqueId("OMV", 5);
        String vesselName = ArgoTestUtil.getUniqueId("TMV", 5);
        String lloyds = "MLLOYD2";
        String callSign = "MSCCALSGN2";
        String ibVyg = "DSMIBVYG2";
        String obVyg = "DSMOBVYG2";

        purgeUnitsByEqId(vesselEqId);
        purgeAllVisits(complex, vesselVisitId);
        Unit unit = dischargeUnitFromIBVisit(facility, "2200", vesselEqId, vesselVisitId, vesselId, vesselName, lloyds, callSign, ibVyg, obVyg);
        assertNotNull(unit);

        endHibernate();
    }


    /**
     * Discharging a unit whose outbound carrier is a truck or a train must record
     * only the matching enable event (road or rail).
     */
    public void testUnitEnableRoadOrRailEventRecordedForDischarge() {
        // Both calls use the same fixed ids. The purge at the start of each call removes the first
        // run's unit and visit before the second run.
        unitEnableEventRecorded(LocTypeEnum.TRUCK);
        unitEnableEventRecorded(LocTypeEnum.TRAIN);
    }


    /**
     * Each step runs in its own yard session, so entities are never carried across steps. Only
     * gkeys pass through resultMap, and each step hydrates them again to see what the previous
     * session committed.
     */
    private void unitEnableEventRecorded(LocTypeEnum inLocType) {

        // Configure the test setup
        final String eqId = "MISCU15023";
        final String vesselVisitId = "VV15023";
        final String vesselId = "VSL15023";
        final String vesselName = vesselId;
        final String lloyds = "MLLOYD6";
        final String callSign = "MSCCALSGN6";
        final String ibVyg = "DSMIBVYG6";
        final String obVyg = "DSMOBVYG6";
        final Map<String, Object> resultMap = new HashMap<>();

        // Clean out any previous test runs
        sessionForYard1111().invokeRunnable(() -> {
            Complex complex = ContextHelper.getThreadYard().getYrdFacility().getFcyComplex();
            purgeUnitsByEqId(eqId);
            // Obsoletable deletes are switched off only around the visit purge and switched back
            // on straight after, so the unit purge above and every later step run with them
            // enabled.
            HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
            purgeAllVisits(complex, vesselVisitId);
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }).throwIfError();

        // Step 1 - Preadvise a unit on a VESSEL carrier visit
        sessionForYard1111().invokeRunnable(() -> {
            Facility facility = ContextHelper.getThreadYard().getYrdFacility();
            Equipment eq = findOrCreateTestContainer(eqId, "2200");
            CarrierVisit vesselVisit = getVvFinder().createTestVesselVisit(facility,
                    "JCLASS", "DISC", "JASON", vesselVisitId, vesselId, vesselName,
                    lloyds, callSign, ibVyg, obVyg, null);
            Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            assertNotNull(unit);

            // Advise to facility
            unit.adviseToFacility(facility, LocPosition.createLocPosition(vesselVisit, null, null), null);

            // Move the vessel visit and its units to ARRIVED
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);

            // Store gkeys rather than the unit and visit, because those objects belong to a
            // session that ends with this runnable.
            resultMap.put("UNIT_GKEY", unit.getUnitGkey());
            resultMap.put("CV_GKEY", vesselVisit.getCvGkey());
        }).throwIfError();

        // Step 2: Simulate set of the outbound carrier
        sessionForYard1111().invokeRunnable(() -> {

            Complex complex = ContextHelper.getThreadYard().getYrdFacility().getFcyComplex();
            Unit unit = Unit.hydrate((Serializable) resultMap.get("UNIT_GKEY"));
            UnitFacilityVisit ufv = unit.getUnitActiveUfv();

            CarrierVisit obCv = null;
            // Any location type other than TRAIN falls through to the generic truck visit.
            if (LocTypeEnum.TRAIN.equals(inLocType)) {
                obCv = CarrierVisit.getGenericTrainVisit(complex);
            } else {
                obCv = CarrierVisit.getGenericTruckVisit(complex);
            }

            // Both actual and intended outbound are set to the generic visit, so the discharge in
            // step 3 decides between road and rail from this outbound mode.
            ufv.setUfvActualObCv(obCv);
            ufv.setUfvIntendedObCv(obCv);

            // Nothing has been discharged yet, so a recorded discharge here would make the
            // after-discharge check in step 3 meaningless.
            assertFalse("Discharge event found prior to actual discharge",
                    ufv.isDischargeRecorded());
        }).throwIfError();

        // Step 3 - Discharge
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate((Serializable) resultMap.get("UNIT_GKEY"));
            CarrierVisit cv = CarrierVisit.hydrate((Serializable) resultMap.get("CV_GKEY"));
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull(ufv);

            getMngr().dischargeUnitFromInboundVisit(ufv, cv.getCvCvd(), null, null, null);

            assertTrue("Discharge event not found after discharge",
                    ufv.isDischargeRecorded());

            assertFalse(unit.getUnitStoppedRail());
            assertFalse(unit.getUnitStoppedRoad());

            // Verify that only the appropriate enable event was issued
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            // Exactly one enable event is expected: rail for a train outbound, road for a truck
            // outbound, never both.
            if (LocTypeEnum.TRAIN.equals(inLocType)) {
                assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_ENABLE_ROAD, unit));
                assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_ENABLE_RAIL, unit));
            } else {
                assertTrue(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_ENABLE_ROAD, unit));
                assertFalse(sm.hasEventTypeBeenRecorded(EventEnum.UNIT_ENABLE_RAIL, unit));
            }
        }).throwIfError();
    }

    /**
     * ## Steps to recreate ##
     * 1. DISCHARGE a UNIT from an inbound vessel visit
     * 2. Move the UNIT to a yard position
     * 3. Create a Vessel Load WI for the discharged UNIT on a second vessel visit
     * 4. Change Outbound Carrier to the second vessel visit
     * 5. Move the UNIT in the yard to (APRN)
     * 6. Check that the last MOVE EVENT is not a DISCHARGE
     */


    public void testNoMultipleEventRecordedForDischarge() {

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        WorkInstruction vslLoadWorkInst = null;
        // A one-element array, because updateRouting takes an array of UFV gkeys.
        Serializable ufvGkey[] = new Serializable[1];

        String vesselEqId = ArgoTestUtil.getUniqueId("DISU");
        String vesselVisitId = ArgoTestUtil.getUniqueId("DOC", 5);
        String vesselVisitId2 = ArgoTestUtil.getUniqueId("DTC", 5);
        String vesselId = ArgoTestUtil.getUniqueId("OSV", 5);
        String vesselName = ArgoTestUtil.getUniqueId("TSV", 5);
        String lloyds = "DLLOYD2";
        String callSign = "DSCCALSGN2";
        String ibVyg = "DSCIBVYG2";
        String obVyg = "DSCOBVYG2";

        purgeUnitsByEqId(vesselEqId);
        purgeAllVisits(complex, vesselVisitId);
        purgeAllVisits(complex, vesselVisitId2);

        Unit unit = dischargeUnitFromIBVisit(facility, "2200", vesselEqId, vesselVisitId, vesselId, vesselName, lloyds, callSign, ibVyg, obVyg);
        UnitFacilityVisit ufv = unit.getUnitActiveUfv();

        try {
            startHibernateAtYard1111();
            // clear the put time of the last move event
            MoveEvent lastMoveEvent = MoveEvent.getLastMoveEvent(ufv);
            lastMoveEvent.setFieldValue(ServicesMovesField.MVE_TIME_PUT, null);

            // Step 2:  UNIT MOVE to a yard position
            LocPosition yardPos = LocPosition.createYardPosition(yard, "A23.3", null, unit.getBasicLength(), false);
            unit.move(yardPos);
            LocPosition locPos = unit.findCurrentPosition();
            // The yard visit is captured now because the load work instruction in step 3 is
            // created against its gkey.
            UnitYardVisit uyv = ufv.getUyvForYard(getYrd1111());
            assertEquals("expected position in the yard", locPos.resolveYard(), yard);
            assertEquals("wrong transit state", UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
            endHibernate();

            // Step 3: Create Vessel Load WI
            startHibernateAtYard1111();
            CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesselVisitId2);
            Serializable workInstGkey = createWorkInstruction(uyv.getUyvGkey(), WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);
            assertNotNull("Vessel Load WI is not created", workInstGkey);
            vslLoadWorkInst = WorkInstruction.hydrate(workInstGkey);
            assertNotNull("Work Instrcution is not found", vslLoadWorkInst);
            // The work instruction's carrier id is set to the second visit and saved, so it
            // targets that visit before the reroute.
            vslLoadWorkInst.updateWiCarrierLocId(vesselVisitId2);

            HibernateApi.getInstance().saveOrUpdate(vslLoadWorkInst);
            assertTrue("Work Instruction outbound carrier is not matched", vesselVisitId2.equals(vslLoadWorkInst.getWiCarrierLocId()));
            endHibernate();

            // Step 4: Reroute Unit
            startHibernateAtYard1111();
            FieldChanges changes = new FieldChanges();
            // Declared and intended outbound are changed. The check below expects updateRouting to
            // carry the change into the actual outbound carrier as well.
            changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisit.getCvGkey());
            changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vesselVisit.getCvGkey());
            ufvGkey[0] = ufv.getUfvGkey();
            try {
                getRerouteMngr().updateRouting(ufvGkey, changes);
            } catch (BizViolation e) {
                failOnException("", e);
                return;
            }
            // Hydrate the UFV again so the check reads state after updateRouting.
            ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertTrue("Unit outbound is not updated", vesselVisit.equals(ufv.getUfvActualObCv()));

            // The second yard move, to APRN, must record a yard move. A last move event of
            // UNIT_DISCH would mean discharge was recorded a second time.
            LocPosition pos = LocPosition.createYardPosition(yard, "APRN", null, unit.getBasicLength(), false);
            ufv.move(pos, null);
            lastMoveEvent = MoveEvent.getLastMoveEvent(ufv);
            EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_DISCH);
            assertTrue("Discharge event found rather unit yard move", !(eventType.getEvnttypeId().equals(lastMoveEvent.getEventTypeId())));
            endHibernate();

        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();
    }
    /**
     * Builds a container and a vessel visit, preadvises a unit onto the vessel, and brings the
     * vessel to ARRIVED. It then discharges the unit and asserts that the discharge is recorded
     * only after the discharge call.
     */
    private Unit dischargeUnitFromIBVisit(Facility inFacility,
                                          String inEqtypId,
                                          String inVesselEqId,
                                          String inVesselVisitId,
                                          String inVesselId,
                                          String inVesselName,
                                          String inLloyds,
                                          String inCallSign,
                                          String inIbVyg,
                                          String inObVyg) {

        Unit unit = null;
        try {

            // create a container
            Equipment eq = findOrCreateTestContainer(inVesselEqId, inEqtypId);

            // create a vessel
            CarrierVisit vesselVisit = getVvFinder()
                    .createTestVesselVisit(inFacility,
                    "JCLASS",
                    "DISC",
                    "JASON",
                    inVesselVisitId,
                    inVesselId,
                    inVesselName,
                    inLloyds,
                    inCallSign,
                    inIbVyg,
                    inObVyg,
                    null);

            // create a unit, preadvise it and set its current position
            unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "123123", null);
            assertNotNull(unit);
            unit.adviseToFacility(inFacility, LocPosition.createLocPosition(vesselVisit, null, null), null);


            // bring the vesel onboard
            CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
            
            // The visit is moved to INBOUND first so that the transition to ARRIVED starts from
            // the phase it expects. Arrival is what activates the preadvised units.
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null,false);


            //check ufv discharge
            flushHibernate();
            UnitFacilityVisit ufv = unit.getUnitActiveUfv();
            assertFalse("Discharge event found prior to actual discharge", ufv.isDischargeRecorded());

            // discharge the unit from the ib vessel
            try {
                getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), vesselVisit.getCvCvd(), null, null, null);
            } catch (BizViolation e) {
                failOnException("", e);
            }
            // This uses the facility visit read before the discharge, so the recorded discharge
            // must show on that same object.
            assertTrue("Discharge event not found after discharge", ufv.isDischargeRecorded());

        } catch (BizViolation e) {
            failOnException("", e);
        }
        return unit;
    }


    public void testGoodsValidation() {
        UserContext userContext = getTestUserContextAtYrd1111();
        PersistenceTemplate pt = new PersistenceTemplate(userContext);

        // The whole goods test runs in one transaction under the yard 1111 user context.
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                String eqtypId = "2000";
                String eqId = "GDSB1234001";
                // Units from earlier runs are purged so that the findOrCreate calls start from a
                // fresh unit for this equipment id.
                purgeUnitsByEqId(eqId);

                Unit unit = null;
                try {

                    Equipment eq = findOrCreateTestContainer(eqId, eqtypId);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
                    flushHibernate();

                } catch (BizViolation e) {
                    failOnException("", e);
                }
                try {
                    // check that TEMP_BASED commodity is not allowed on a non-reefer unit
                    Commodity cmdy = Commodity.findOrCreateCommodity("TEMP_BASED");
                    // A minimum temperature makes the commodity need temperature control, which
                    // the non-reefer type "2000" cannot provide. The violation may only surface at
                    // flush, so Exception is caught rather than BizViolation.
                    cmdy.updateCmdyTempMin(new Double(2));
                    unit.updateCommodity(cmdy);
                    flushHibernate();
                    // fail() throws an error rather than an Exception, so it escapes the catch
                    // below and fails the test if the update goes through.
                    TestCase.fail("equip type is a NON-REEFER one but still allows reefer based commodity");
                } catch (Exception e) {
                    assertException(e, InventoryPropertyKeys.GOODS__CMDY_NEEDS_TEMP_CONTROL_EQTYP_IS_NON_REEFER);
                }


                // CHECK that no reefer requirements are allowed on a non-reefer unit
                purgeUnitsByEqId(eqId);

                try {
                    Equipment eq = findOrCreateTestContainer(eqId, eqtypId);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
                    Commodity cmdy = Commodity.findOrCreateCommodity("GENERAL");
                    unit.updateCommodity(cmdy);
                    GoodsBase goods = unit.getUnitGoods();

                    ReeferRqmnts reeferRmnts = new ReeferRqmnts();
                    reeferRmnts.setRfreqTempLimitMaxC(new Double(4));
                    goods.setGdsReeferRqmnts(reeferRmnts);
                    flushHibernate();
                    TestCase.fail("equip type is a NON-REEFER one but still allows to set reefer requirements");
                } catch (Exception e) {
                    assertException(e, InventoryPropertyKeys.GOODS__REEFER_RQMNTS_NOT_REQUIRED);
                }

                // build commodity
                String reeferCmdy = "TEMP_BASED";
                // The commodity allows 2..5 C. The validated flags below make the reefer
                // requirements get checked against this range.
                Double tempMin = new Double(2);
                Double tempMax = new Double(5);
                Commodity cmdy = Commodity.findOrCreateCommodity(reeferCmdy);
                cmdy.updateCmdyTempMin(tempMin);
                cmdy.updateCmdyTempMax(tempMax);
                cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_RANGE_VALIDATED, Boolean.TRUE);
                cmdy.setFieldValue(ArgoRefField.CMDY_TEMP_VALIDATED, Boolean.TRUE);


                // check that reefer requirements outside the commodity's temperature limits are rejected
                String rfrEqTyp = "22R0";
                purgeUnitsByEqId(eqId);

                try {
                    Equipment eq = findOrCreateTestContainer(eqId, rfrEqTyp);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
                    cmdy = Commodity.findCommodity(reeferCmdy);
                    unit.updateCommodity(cmdy);

                } catch (BizViolation e) {
                    failOnException("", e);
                }
                // ensureGoods is used here because the goods must exist before reefer requirements
                // are set on them below.
                GoodsBase goods = unit.ensureGoods();

                try {
                    ReeferRqmnts reeferRmnts = new ReeferRqmnts();
                    // A requirement maximum of 5 + 1 = 6 exceeds the commodity maximum of 5.
                    reeferRmnts.setRfreqTempLimitMaxC(new Double(tempMax + 1));
                    goods.setGdsReeferRqmnts(reeferRmnts);
                    flushHibernate();
                    TestCase.fail("allows max temp greater than the limit allowed for the commodity");
                } catch (Exception e) {
                    assertException(e, ArgoPropertyKeys.TEMP_TOO_HIGH_FOR_COMMODITY);
                }

                purgeUnitsByEqId(eqId);

                try {
                    Equipment eq = findOrCreateTestContainer(eqId, rfrEqTyp);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);

                    cmdy = Commodity.findCommodity(reeferCmdy);
                    unit.updateCommodity(cmdy);
                    goods = unit.getUnitGoods();

                    ReeferRqmnts reeferRmnts = new ReeferRqmnts();
                    // A requirement minimum of 2 - 1 = 1 is below the commodity minimum of 2.
                    reeferRmnts.setRfreqTempLimitMinC(new Double(tempMin - 1));
                    goods.setGdsReeferRqmnts(reeferRmnts);
                    flushHibernate();
                    TestCase.fail("allows min temp lower than the limit allowed for the commodity");
                } catch (Exception e) {
                    assertException(e, ArgoPropertyKeys.TEMP_TOO_LOW_FOR_COMMODITY);
                }


                purgeUnitsByEqId(eqId);
                // The requirement range 3..4 lies inside the commodity range 2..5, so this setup
                // must pass. Its bounds drive the three checks that follow.
                Double rfrRqmntTempMax = tempMax - 1;
                Double rfrRqmntTempMin = tempMin + 1;

                try {
                    cmdy = Commodity.findCommodity(reeferCmdy);
                    Equipment eq = findOrCreateTestContainer(eqId, rfrEqTyp);
                    unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
                    unit.updateCommodity(cmdy);
                    goods = unit.getUnitGoods();

                    ReeferRqmnts reeferRmnts = new ReeferRqmnts();
                    reeferRmnts.setRfreqTempLimitMaxC(rfrRqmntTempMax);
                    reeferRmnts.setRfreqTempLimitMinC(rfrRqmntTempMin);
                    goods.setGdsReeferRqmnts(reeferRmnts);
                } catch (Exception e) {
                    failOnException("", e);
                }

                try {
                    // The unit is reloaded by gkey so this check does not work on the instance
                    // used by the previous, rejected update.
                    unit = Unit.hydrate(unit.getUnitGkey());
                    goods = unit.ensureGoods();
                    ReeferRqmnts reeferRmnts = goods.getGdsReeferRqmnts();
                    // A required temperature of 3 - 1 = 2 is below the requirement minimum of 3.
                    reeferRmnts.setRfreqTempRequiredC(new Double(rfrRqmntTempMin - 1));
                    flushHibernate();
                    TestCase.fail("allows max temp greater than the limit allowed by the reefer requirements");
                } catch (Exception e) {
                    assertException(e, InventoryPropertyKeys.GOODS__TEMP_TOO_LOW_FOR_RFR_RQMNT_MIN_TEMP);
                }
                try {
                    unit = Unit.hydrate(unit.getUnitGkey());
                    goods = unit.getUnitGoods();
                    ReeferRqmnts reeferRmnts = goods.getGdsReeferRqmnts();
                    // A required temperature of 4 + 1 = 5 is above the requirement maximum of 4.
                    // It is still inside the commodity range, so only the requirement limit can
                    // reject it.
                    reeferRmnts.setRfreqTempRequiredC(new Double(rfrRqmntTempMax + 1));
                    flushHibernate();
                    TestCase.fail("allows max temp greater than the limit allowed by the reefer requirements");
                } catch (Exception e) {
                    assertException(e, InventoryPropertyKeys.GOODS__TEMP_TOO_HIGH_FOR_RFR_RQMNT_MAX_TEMP);
                }
                try {
                    unit = Unit.hydrate(unit.getUnitGkey());
                    goods = unit.getUnitGoods();
                    ReeferRqmnts reeferRmnts = goods.getGdsReeferRqmnts();
                    // A required temperature of 4 - 1 = 3 equals the requirement minimum and must
                    // be accepted, so that bound is inclusive.
                    reeferRmnts.setRfreqTempRequiredC(new Double(rfrRqmntTempMax - 1));
                    flushHibernate();
                } catch (Exception e) {
                    failOnException("", e);
                }
            }
        });
    }


    //test bundle units behavior
    public void testBundleUnits()
    {
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String masterId    = "MSTR99991234";
        String masterId1    = "MSTR99992234";

        String slaveId1    = "BNDL99991234";
        String slaveId2    = "BNDL99992234";
        String slaveId3    = "BNDL99993234";
        String slaveId4    = "BNDL99994234";
        String slaveId5    = "BNDL99995234";
        String slaveId6    = "BNDL99996234";

        String cvId  = "BNDLVID";

        String bndltyp     = "2260";
        String nonBndltyp  = "2200";

        purgeUnitsByEqId(masterId);
        purgeUnitsByEqId(masterId1);

        purgeUnitsByEqId(slaveId1);
        purgeUnitsByEqId(slaveId2);
        purgeUnitsByEqId(slaveId3);
        purgeUnitsByEqId(slaveId4);
        purgeUnitsByEqId(slaveId5);
        purgeUnitsByEqId(slaveId6);

        // Visits under this id are purged so findOrCreateVesselVisit below starts from a fresh
        // visit.
        purgeAllVisits(complex, cvId);
        Unit masterUnit = null;
        CarrierVisit vesselVisit = null;

        /**
         * create bundle ( master + 2 slaves )
         */

        try {

            // create a bundle
            Equipment masterEq = findOrCreateTestContainer(masterId, bndltyp);

            // create a vessel
            vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, cvId);

            // create a master unit, add 2 slaves and preadvise them to vessel.
            masterUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, masterEq, "122123", null);

            // Slaves use the same equipment type as the master and are preadvised to the same
            // vessel before being attached.
            Equipment slaveEq1 = findOrCreateTestContainer(slaveId1, bndltyp);
            Equipment slaveEq2 = findOrCreateTestContainer(slaveId2, bndltyp);
            Unit[] slaveUnits = new Unit[2];
            slaveUnits[0] = findOrCreatePreadvisedVesselUnit(vesselVisit, slaveEq1, "122123", null);
            slaveUnits[1] = findOrCreatePreadvisedVesselUnit(vesselVisit, slaveEq2, "122123", null);

            // attach slave equipment to master unit
            masterUnit.attachEquipment(slaveEq1, EqUnitRoleEnum.PAYLOAD, true);
            masterUnit.attachEquipment(slaveEq2, EqUnitRoleEnum.PAYLOAD, true);

            // check master unit has correct slave count, state and roles.
            int slaveCount = masterUnit.getUnitUeSet().size() - 1;
            assertEquals("master unit <" + masterUnit + "> should have two slaves", 2 , slaveCount);
            assertEquals("master unit <" + masterUnit + "> has incorrect visit state",
                         UnitVisitStateEnum.ADVISED, masterUnit.getUnitVisitState());
            assertEquals("attached equipment1 is not in bundle role", EqUnitRoleEnum.PAYLOAD, masterUnit.getCurrentlyAttachedUe(slaveEq1).getUeEqRole());
            assertEquals("attached equipment1 is not in bundle role", EqUnitRoleEnum.PAYLOAD, masterUnit.getCurrentlyAttachedUe(slaveEq1).getUeEqRole());
            // Attaching payload equipment is expected to set the bundle flag on the master.
            assertTrue("master unit <" + masterUnit + "> should have 'is bundle' flag on",
                       masterUnit.getUnitIsBundle());

        } catch (BizViolation bv)
        {
            this.failOnException("", bv);
        }

        try{
            //should not allow to attach bundle to itself.
            assert(masterUnit != null);
            // The master's primary equipment is already attached in the unit, so attaching it
            // again as payload must be refused.
            masterUnit.attachEquipment(masterUnit.getUnitPrimaryUe().getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            fail("allows bundling of masterUnit to itself");
        }catch(BizViolation bv){
            this.assertException(bv, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ATTACHED);
        }

        // bring the vesel onboard
        CarrierManager cm = (CarrierManager)Roastery.getBean("carrierManager");
        try{
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null,false);

            // The arrival moves the whole bundle's master unit from ADVISED to ACTIVE.
            assertEquals("master unit <" + masterUnit + "> has incorrect visit state",
                         UnitVisitStateEnum.ACTIVE, masterUnit.getUnitVisitState());
        }catch(BizViolation e){
            this.failOnException("", e);
        }
        endHibernate();


        // purge the test data again at another yard

        startHibernateAtYard1121();
        yard = ContextHelper.getThreadYard();
        facility = yard.getYrdFacility();
        complex = facility.getFcyComplex();


        String slaveId7    = "BNDL99997234";
        String cvId1  = "BNDLVID1";
        String trkcId = "BNDLTID1";

        purgeUnitsByEqId(masterId);
        purgeUnitsByEqId(masterId1);
        purgeUnitsByEqId(slaveId1);
        purgeUnitsByEqId(slaveId2);
        purgeUnitsByEqId(slaveId3);
        purgeUnitsByEqId(slaveId4);
        purgeUnitsByEqId(slaveId5);
        purgeUnitsByEqId(slaveId6);
        purgeUnitsByEqId(slaveId7);
        purgeAllVisits(complex, cvId1);
        purgeAllVisits(complex, trkcId);

        endHibernate();

    }

    /**
     * Here we test that chassis attached to a master chassis unit get the payload role.
     */
    public void testBundleOfChassis()
    {
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String masterChsId    = "CHS121";
        String slaveChsId1    = "CHS132";
        String slaveChsId2    = "CHS143";

        purgeUnitsByEqId(masterChsId);
        purgeUnitsByEqId(slaveChsId1);
        purgeUnitsByEqId(slaveChsId2);

        String truckId  = "TRCK_BNDL";
        purgeCarrierVisit(truckId);

        try {
            // create bundle chassis
            Equipment masterChs = findOrCreateTestChs(masterChsId);

            // create other chassis
            Equipment slaveChs1 = findOrCreateTestChs(slaveChsId1);
            Equipment slaveChs2 = findOrCreateTestChs(slaveChsId2);

            // create a TRUCK
            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckId);


            // Create a unit for master chassis.
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, truckVisit, masterChs);
            // The chassis is placed in truck slot "01". The truck visit must arrive at the
            // facility before the unit is received into it.
            LocPosition posOnTruck = LocPosition.createTruckPosition(truckVisit, "01", null);
            truckVisit.arriveToFacility(null);
            ufv.receiveIntoFacility(posOnTruck);

            Unit masterUnit = ufv.getUfvUnit();

            //Now attach chassis to bundle
            masterUnit.attachEquipment(slaveChs1, EqUnitRoleEnum.PAYLOAD, true);
            masterUnit.attachEquipment(slaveChs2, EqUnitRoleEnum.PAYLOAD, true);

            // Attaching payload chassis must leave the master chassis as the primary equipment.
            assertEquals(masterChs, masterUnit.getPrimaryEq());

            // Slave chassis are looked up in any role, so the role assertions below test the role
            // actually stored.
            UnitEquipment chsBundleUe1 = getFndr().findActiveUeUsingEqInAnyRole(complex.getCpxOperator(), complex, slaveChs1);
            UnitEquipment chsBundleUe2 = getFndr().findActiveUeUsingEqInAnyRole(complex.getCpxOperator(), complex, slaveChs2);

            //Check that now UEs have payload role.
            assertEquals(EqUnitRoleEnum.PAYLOAD, chsBundleUe1.getUeEqRole());
            assertEquals(EqUnitRoleEnum.PAYLOAD, chsBundleUe2.getUeEqRole());

        } catch (BizViolation bv)
        {
            this.failOnException("", bv);
        }
    }

    /**
     * Test to verify the reefer recording is recorded correctly if the user creates respectively for the same unit.
     * This test is via CRUD way.
     */
    public void testMultiReeferRecordCreationCrudWay() {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String reeferEqId = "REFR99991234";
        String cvId = "REFRVID";
        String reefertyp = "23R1";
        // Purging the equipment and the visit makes the test repeatable; the exact record and
        // event counts below assume a fresh unit.
        purgeUnitsByEqId(reeferEqId);
        purgeAllVisits(complex, cvId);
        Unit unit = null;

        try {
            // Find a vessel visit
            CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, cvId);

            // Find or create the reefer container
            Equipment reeferEq = findOrCreateTestContainer(reeferEqId, reefertyp);

            // Get a new yard unit
            unit = createYardUnit(reeferEq, yard, "B123.1", ibCv, CarrierVisit.getGenericTruckVisit(complex));
            unit.setUnitRequiresPower(Boolean.TRUE);
            assertTrue(unit.isReefer());

        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        // The session is closed before the CRUD requests, so the unit created above is in place
        // when the requests look it up by its gkey.
        endHibernate();

        FieldChanges changes = new FieldChanges();
        // This is a Java assert, checked only when assertions are enabled; otherwise a null unit
        // fails later at getUnitGkey().
        assert (unit != null);
        changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
        changes.setFieldChange(UnitField.RFREC_TIME, new Date());
        changes.setFieldChange(UnitField.RFREC_RETURN_TMP, Double.valueOf(1.0));

        // Creating first reefer recording
        BizResponse br = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);
        assertTrueResponseSuccess("1st reefer recording failed", br);

        // The FieldChanges from the first create is reused, so RFREC_UNIT still points at the same
        // unit. Only time and temperature are overwritten, and a second requestCreate with a null
        // key adds a new record rather than changing the first.
        changes.setFieldChange(UnitField.RFREC_TIME, new Date());
        changes.setFieldChange(UnitField.RFREC_RETURN_TMP, Double.valueOf(2.0));

        // Creating second reefer recording
        br = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);
        assertTrueResponseSuccess("2nd reefer recording failed", br);

        startHibernateAtYard1111();
        // Verify there are 2 reefer recordings for the same unit
        Serializable unitGkey = unit.getUnitGkey();
        // The old unit object belongs to the closed session. Only its gkey is reused, and the unit
        // is reloaded so the new reefer records are visible.
        unit = Unit.hydrate(unitGkey);
        assertNotNull(unit);

        Set rfrrecSet = unit.getUnitReeferRecordSet();
        assertFalse("No reefer recordings found, there should have been 2 records", rfrrecSet.isEmpty());
        assertEquals("There should have been 2 reefer recordings", 2, rfrrecSet.size());

        Iterator rfrrecIterator = rfrrecSet.iterator();
        // Set iteration order is not defined, so "first" and "second" are just the two records in
        // whatever order the set returns them.
        ReeferRecord rfrRec = (ReeferRecord) rfrrecIterator.next();
        assertNotNull("Unique id is null for the first reefer record", rfrRec.getRfrecCreationRefId());

        rfrRec = (ReeferRecord) rfrrecIterator.next();
        assertNotNull("Unique id is null for the second reefer record", rfrRec.getRfrecCreationRefId());
        endHibernate();
    }

    /**
     * Test to verify the event is recorded while creating and updating the reefer details.
     */
    public void testRecordedEventWhileUpdatingReeferDetails() {


        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String reeferEqId = "REFR77387234";
        String cvId = "REFRVID1";
        String reefertyp = "23R1";
        purgeUnitsByEqId(reeferEqId);
        purgeAllVisits(complex, cvId);
        Unit unit = null;

        try {
            // Find a vessel visit
            CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, cvId);

            // Find or create the reefer container
            Equipment reeferEq = findOrCreateTestContainer(reeferEqId, reefertyp);

            // Get a new yard unit
            unit = createYardUnit(reeferEq, yard, "B123.1", ibCv, CarrierVisit.getGenericTruckVisit(complex));
            unit.setUnitRequiresPower(Boolean.TRUE);
            assertTrue(unit.isReefer());

        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();

        FieldChanges changes = new FieldChanges();
        assert (unit != null);
        changes.setFieldChange(UnitField.RFREC_UNIT, unit.getUnitGkey());
        changes.setFieldChange(UnitField.RFREC_TIME, new Date());
        changes.setFieldChange(UnitField.RFREC_RETURN_TMP, Double.valueOf(1.0));
        // A fault code on the record is what raises UNIT_REEFER_FAULT; exactly one such event is
        // expected after the create.
        changes.setFieldChange(UnitField.RFREC_FAULT_CODE, "MF1"); //reeferMalfunction

        // Creating reefer recording
        BizResponse br = CrudDelegate.requestCreate(getTestUserContextAtYrd1111(), "ReeferRecord", null, changes);
        assertTrueResponseSuccess("1st reefer recording failed", br);

        startHibernateAtYard1111();

        // Verify the fault event has been recorded.
        Serializable unitGkey = unit.getUnitGkey();
        unit = Unit.hydrate(unitGkey);
        assertNotNull(unit);

        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        List srvList = srvcMgr.getEventHistory(unit);
        ArrayList events = new ArrayList();

        Iterator itr = srvList.iterator();
        int count = 0;
        while (itr.hasNext()) {
            IEvent evt = (IEvent) itr.next();
            if (evt.getEventTypeId().equals(EventEnum.UNIT_REEFER_FAULT.getId())) {
                count++;
            }
        }
        assertEquals("There should have been 2 reefer recordings", 1, count);

        endHibernate();

        //Updating reefer recording
        changes.setFieldChange(UnitField.RFREC_TIME, new Date());
        changes.setFieldChange(UnitField.RFREC_RETURN_TMP, Double.valueOf(2.0));

        // The update reuses the primary key from the create response still held in br, so it must
        // be read before br is reassigned. The same FieldChanges still carries the unit and the
        // "MF1" fault code; only the time and return temperature change.
        br = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "ReeferRecord", br.getCreatedPrimaryKey(), changes);
        assertTrueResponseSuccess("reefer recording Updation failed", br);

        startHibernateAtYard1111();
        // Verify the settings and fault events recorded so far.
        unitGkey = unit.getUnitGkey();
        unit = Unit.hydrate(unitGkey);
        assertNotNull(unit);

        srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        srvList = srvcMgr.getEventHistory(unit);
        events = new ArrayList();

        itr = srvList.iterator();
        count = 0;
        int faultcodeEvenCount = 0;

        while (itr.hasNext()) {
            String event = (((IEvent) itr.next()).getEventTypeId());

            if (EventEnum.REEFER_SETTINGS_RECORDED.getId().equals(event)) {
                count++;
            }
            if (EventEnum.UNIT_REEFER_FAULT.getId().equals(event)) {
                faultcodeEvenCount++;
            }
        }

        // One REEFER_SETTINGS_RECORDED event comes from the create and one from the update, so two
        // are expected. The unchanged fault code must not raise a second UNIT_REEFER_FAULT event.
        assertEquals("There should have been 2 reefer recordings", 2, count);
        assertEquals("There should not be 2 UNIT_REEFER_FAULT event", 1, faultcodeEvenCount);

        endHibernate();

    }

    /**
     * Test to verify the reefer recording is recorded correctly if the user creates respectively for the same unit.
     * This test sets the reefer record fields through compound field values on the unit.
     */
    public void testMultiReeferRecordCreationUnitWay() {
        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String reeferEqId = "RFRU1234001";
        String cvId = "RFRUVID";
        String reefertyp = "23R1";
        purgeUnitsByEqId(reeferEqId);
        purgeAllVisits(complex, cvId);
        Unit unit = null;

        try {
            // Find a vessel visit
            CarrierVisit ibCv = CarrierVisit.findOrCreateVesselVisit(facility, cvId);

            // Find or create the reefer container
            Equipment reeferEq = findOrCreateTestContainer(reeferEqId, reefertyp);

            // Get a new yard unit
            unit = createYardUnit(reeferEq, yard, "B123.1", ibCv, CarrierVisit.getGenericTruckVisit(complex));
            unit.setUnitRequiresPower(Boolean.TRUE);
            assertTrue(unit.isReefer());

        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        assert (unit != null);
        // Writing reefer fields through the compound UNIT_REEFER_RECORD_SET id adds a record to
        // the unit. The temperature and time writes in one session together yield a single record,
        // as asserted below.
        unit.setFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_REEFER_RECORD_SET, UnitField.RFREC_RETURN_TMP),
                new Double(5.0));
        unit.setFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_REEFER_RECORD_SET, UnitField.RFREC_TIME),
                ArgoUtils.timeNow());

        // Verify there are 1 reefer recording for the unit
        Set rfrrecSet = unit.getUnitReeferRecordSet();
        assertFalse("No reefer recordings found, there should have been 1 record", rfrrecSet.isEmpty());
        assertEquals("There should have been 1 reefer recording", 1, rfrrecSet.size());
        ReeferRecord rfrRec = (ReeferRecord) rfrrecSet.iterator().next();
        assertNotNull("Unique id is null for the first reefer record", rfrRec.getRfrecCreationRefId());
        endHibernate();

        startHibernateAtYard1111();
        // The unit is hydrated again in a fresh session. The compound writes then add a second
        // record instead of replacing the first, which takes the count from 1 to 2.
        unit = Unit.hydrate(unit.getUnitGkey());

        unit.setFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_REEFER_RECORD_SET, UnitField.RFREC_RETURN_TMP),
                new Double(10.0));
        unit.setFieldValue(MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_REEFER_RECORD_SET, UnitField.RFREC_TIME),
                ArgoUtils.timeNow());

        // Verify there are 2 reefer recording for the unit
        rfrrecSet = unit.getUnitReeferRecordSet();
        assertNotNull(rfrrecSet);
        assertFalse("No reefer recordings found, there should have been 2 records", rfrrecSet.isEmpty());
        assertEquals("There should have been 2 reefer recording", 2, rfrrecSet.size());

        Iterator rfrrecIterator = rfrrecSet.iterator();
        rfrRec = (ReeferRecord) rfrrecIterator.next();
        assertNotNull("Unique id is null for the first reefer record", rfrRec.getRfrecCreationRefId());

        rfrRec = (ReeferRecord) rfrrecIterator.next();
        assertNotNull("Unique id is null for the second reefer record", rfrRec.getRfrecCreationRefId());
        endHibernate();
    }


    /**
     * Test to verify the CarrierVisit ARRIVED transition works correctly along with the unit state changes:
     * retired units stay retired, advised units become active and active units stay active.
     */
    public void testCarrierVisitArrivalWithSuspendedUnits() {

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String ctrIdAct = "ARAC99991234";
        String ctrIdAdv = "ARAD99992234";
        String ctrIdRetired = "ARSP99993234";
        String cvId = "ARVCV";
        purgeUnitsByEqId(ctrIdAct);
        purgeUnitsByEqId(ctrIdAdv);
        purgeUnitsByEqId(ctrIdRetired);
        purgeAllVisits(complex, cvId);

        CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, cvId);

        try {
            // Active
            Container ctrAct = findOrCreateTestContainer(ctrIdAct, "2200");
            Unit unit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAct, "123456", null);
            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
            // This unit is active before the arrival and must stay ACTIVE; the second unit is left
            // ADVISED and must become ACTIVE.
            ufv.makeActive();

            // Advised
            Container ctrAdv = findOrCreateTestContainer(ctrIdAdv, "2200");
            unit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);

            // Suspended
            Container ctrSus = findOrCreateTestContainer(ctrIdRetired, "2200");
            unit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrSus, "123456", null);
            ufv = unit.getUfvForFacilityLiveOnly(facility);
            ufv.makeActive();
            // The unit is made active and then retired. After arrival it must still be RETIRED,
            // because arrival must not reactivate it.
            unit.makeRetired();

        } catch (BizViolation e) {
            failOnException("", e);
        }

        // Arrive the vessel visit
        try {
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // The visit is moved to INBOUND first, so the ARRIVED transition starts from the phase
            // just before arrival.
            vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);
        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        // Suspended Unit
        Equipment eq = Equipment.findEquipment(ctrIdRetired);
        // If no unit is found, this returns null and the state check below throws rather than
        // failing the assertion.
        Unit suspendedUnit = findUnitByDeclaredIbCarrier(eq, vesselVisit);
        assertEquals("Incorrect unit state, it was suspended before", UnitVisitStateEnum.RETIRED, suspendedUnit.getUnitVisitState());

        // Advised Unit
        eq = Equipment.findEquipment(ctrIdAdv);
        Unit activeUnit = findUnitByDeclaredIbCarrier(eq, vesselVisit);
        assertEquals("Incorrect unit state, arrival of carrier should have activated the advised unit", UnitVisitStateEnum.ACTIVE,
                activeUnit.getUnitVisitState());

        // Active Unit
        eq = Equipment.findEquipment(ctrIdAct);
        activeUnit = findUnitByDeclaredIbCarrier(eq, vesselVisit);
        assertEquals("Incorrect unit state, this unit was already active", UnitVisitStateEnum.ACTIVE, activeUnit.getUnitVisitState());
    }

    /**
     * Find or create an Accessory Equipment ID
     * Attach it to the created Unit
     * Attach an unknown Accessory to a unit
     */
    public void testAttachAccessory() {

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        //Purge existing IDs if any
        String eqId = "TAAU1234001";
        String cvId = "TAAVID";
        // The accessory id is purged as well, so an attachment left by an earlier run does not
        // affect this one.
        purgeUnitsByEqId("TAA_AC");
        purgeUnitsByEqId(eqId);
        purgeAllVisits(complex, cvId);

        // pre-advise Unit, to operate on
        Unit unit = null;
        CarrierVisit vesselVisit = null;
        Serializable unitGkey = null;
        try {
            Equipment eq = findOrCreateTestContainer(eqId, "2200");
            vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, cvId);
            unit = findOrCreatePreadvisedVesselUnit(vesselVisit, eq, "122123", null);
            unitGkey = unit.getUnitGkey();
        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        //Find or create the Accessory Equipment
        Accessory acry = null;
        String acryId = "TAA_AC";
        try {
            acry = Accessory.findAccessory(acryId);
            String eqtypId = "AC_GEN";
            EquipType acryEqTyp = EquipType.findOrCreateEquipType(eqtypId);
            if (acryEqTyp == null) {
                EquipType.createEquipType(acryId, EquipClassEnum.ACCESSORY);
            }

            if (acry == null) {
                Accessory.createAccessory(acryId, eqtypId, DataSourceEnum.TESTING);
            }
        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        // The session is closed before the attach request so the preadvised unit and the accessory
        // are in place for it.
        endHibernate();

        BizResponse response = invokeAttachEquipment(acryId, unitGkey, EqUnitRoleEnum.ACCESSORY);
        assertTrueResponseSuccess("Attach Accessory failed", response);

        //Attach Unknown Accessory
        startHibernateAtYard1111();
        String unknownAccessoryId = "Unkn_Acc";
        // Precondition: the unknown id must not exist, or the failure expected below would prove
        // nothing.
        acry = Accessory.findAccessory(unknownAccessoryId);
        assertNull(acry);
        endHibernate();

        response = invokeAttachEquipment(unknownAccessoryId, unitGkey, EqUnitRoleEnum.ACCESSORY);
        // Attaching an id with no equipment record must fail with UNKNOWN_EQUIPMENT_ID and must
        // not create one.
        assertTrue("Allows to attach unknown accessory", response.hasRequestFailed());
        assertTrue(response.containsMessage(ArgoPropertyKeys.UNKNOWN_EQUIPMENT_ID));

    }


    /**
     * Test to verify the Chassis Bundling through UI.
     */
    public void testChassisBundlingThroughUi() {

        startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String masterChsId = "CHS525";
        String slaveChsId = "CHS536";

        purgeUnitsByEqId(masterChsId);
        purgeUnitsByEqId(slaveChsId);
        String truckId = "TRCK_CHS_BNDLNG";
        purgeCarrierVisit(truckId);
        Unit masterUnit = null;
        Serializable unitGkey = null;
        try {
            // create Master Chassis
            Equipment masterChs = findOrCreateTestChs(masterChsId);
            findOrCreateTestChs(slaveChsId);

            // attach Master Chassis Unit to position on a truck
            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, truckId);
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, truckVisit, masterChs);
            LocPosition posOnTruck = LocPosition.createTruckPosition(truckVisit, "01", null);
            // The truck visit is arrived before the chassis unit is received onto its truck
            // position.
            truckVisit.arriveToFacility(null);
            ufv.receiveIntoFacility(posOnTruck);
            masterUnit = ufv.getUfvUnit();
            unitGkey = masterUnit.getUnitGkey();
        } catch (BizViolation bv) {
            failOnException("", bv);
        }

        endHibernate();

        startHibernateAtYard1111();
        // The slave chassis is attached to the master chassis unit in the PAYLOAD role.
        attachFailOnException(masterChsId, slaveChsId, EqUnitRoleEnum.PAYLOAD);
        endHibernate();

        // Find the slave chassis
        startHibernateAtYard1111();
        Chassis slaveChs1 = Chassis.findChassis(slaveChsId);

        // Look up the active unit equipment of the slave chassis in any role.
        UnitEquipment chsBundleUe1 = getFndr().findActiveUeUsingEqInAnyRole(complex.getCpxOperator(), complex, slaveChs1);
        // The lookup takes any role, so this check is what proves the bundled chassis ended up as
        // PAYLOAD.
        assertEquals(EqUnitRoleEnum.PAYLOAD, chsBundleUe1.getUeEqRole());
        endHibernate();


    }

    // true when every facility visit of the unit is departed or retired
    private boolean areAllUfvsRetired(Unit inUnit) {
        // Starts true, so a unit with no facility visits counts as all retired.
        boolean result = true;
        Set ufvSet = inUnit.getUnitUfvSet();
        for (Iterator iterator = ufvSet.iterator(); iterator.hasNext();) {
            UnitFacilityVisit ufv = (UnitFacilityVisit) iterator.next();
            // DEPARTED also counts as finished; any other state ends the scan early with false.
            if (!UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvVisitState()) && !UnitVisitStateEnum.RETIRED.equals(ufv.getUfvVisitState()))
            {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * find a preadvised vessel unit:
     *  <li> look for the Unit in the inbound carrier
     *  <li> look for the Unit in generic carrier
     *  <li> create it
     *
     * @param inVesselVisit specific CarrierVisit
     * @throws BizViolation
     */
    private Unit findOrCreatePreadvisedVesselUnit(CarrierVisit inVesselVisit,
                                                  Equipment inPrimaryEq,
                                                  String inStowPosition,
                                                  String inDoorDirection) throws BizViolation {

        // Only vessel visits are accepted, since the inbound position is built as a vessel stow
        // position.
        if (!LocTypeEnum.VESSEL.equals(inVesselVisit.getCvCarrierMode())) {
            throw new IllegalArgumentException("expected a VESSEL CarrierVisit " + inVesselVisit);
        }
        Facility facility = inVesselVisit.getCvFacility();
        // A generic visit has no facility, so there is nowhere to advise or create the unit.
        if (facility == null) {
            throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
        }
        if (inPrimaryEq == null) {
            throw new IllegalArgumentException("inPrimaryEq is null");
        }
        Complex complex = facility.getFcyComplex();

        // check if specific carrier
        Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inVesselVisit);
        // Fallback for units declared on the generic vessel visit of the complex rather than on
        // the specific visit.
        if (unit == null) {
            // check if generic carrier
            unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericVesselVisit(complex));
        }

        // An existing ADVISED or ACTIVE unit is reused. A unit in any other state, for example one
        // RETIRED by an earlier run, falls through and a new unit is created.
        if (unit != null) {
            // check if unit already inbound, if so, just return

            UnitVisitStateEnum unitState = unit.getUnitVisitState();
            // Only an ADVISED unit is advised again to the facility at the given stow position; an
            // ACTIVE unit is returned unchanged.
            if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
                if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
                    // advise the unit to the facility at its vessel position
                    LocPosition inboundPos = LocPosition.createVesselPosition(inVesselVisit, inStowPosition, inDoorDirection);
                    unit.adviseToFacility(facility, inboundPos, null);
                }
                return unit;
            }
        }

        // create new unit
        CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
        // New units leave on the generic carrier visit of the complex.
        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, inVesselVisit, obCv, inPrimaryEq, inStowPosition, inDoorDirection, null);
        unit = ufv.getUfvUnit();
        return unit;
    }

    /**
     * Finds or creates a preadvised train unit for that specified equipment.
     * It is an error to call this for a generic trainVisit.

     * @param inTrainVisit [IN] the inbound train carrier visit
     * @param inPrimaryEq [IN] the primary equipment for the unit
     * @param inCarId [IN] the carId for the unit position. If not specified, "CAR1"
     * @param inDoorDirection
     * @param inPositionOnCar
     * @return the new or existing preadvised unit
     */

    private Unit findOrCreatePreadvisedTrainUnit(CarrierVisit inTrainVisit, Equipment inPrimaryEq, String inCarId,
                                                 String inDoorDirection, String inPositionOnCar)
            throws BizViolation {

        // These guards run before any lookup, so a non-train or generic visit never reaches the
        // search or the creation.
        if (inTrainVisit.getCvCarrierMode() != LocTypeEnum.TRAIN) {
            throw new IllegalArgumentException("expected a TRAIN CarrierVisit " + inTrainVisit);
        }
        Facility facility = inTrainVisit.getCvFacility();
        if (facility == null) {
            throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
        }
        if (inPrimaryEq == null) {
            throw new IllegalArgumentException("inPrimaryEq is null");
        }
        Complex complex = facility.getFcyComplex();
        // Car defaults to "CAR1" and also prefixes the slot below.
        String carId = inCarId != null ? inCarId : "CAR1";

        // Looks first for a unit declared inbound on this train, then on the complex's generic
        // train. A unit preadvised against the generic train is reused rather than created again.
        Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inTrainVisit);
        if (unit == null) {
            //also try with the generic train as declared inbound carrier
            unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericTrainVisit(complex));
        }
        // Only ADVISED or ACTIVE units are reused. A unit found in any other state falls through,
        // and a new unit is created for the same equipment.
        if (unit != null) {
            UnitVisitStateEnum unitState = unit.getUnitVisitState();
            if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
                if (UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
                    // An ADVISED unit is re-advised to this facility at the train position built
                    // from car, position on car and door direction. An ACTIVE unit is returned
                    // unchanged.
                    LocPosition inboundPos = LocPosition.createTrainPosition(inTrainVisit, carId, inPositionOnCar, inDoorDirection);
                    unit.adviseToFacility(facility, inboundPos, null);
                }
                return unit;
            }
        }
        // The outbound carrier is unknown here, so the new unit goes out on the complex's generic
        // carrier visit.
        CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);

        // Slot example: car "CAR1" with position "A" gives "CAR1A". With no position it is just
        // "CAR1".
        String slot = carId + (inPositionOnCar != null ? inPositionOnCar : "");
        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(null, facility, inTrainVisit, obCv, inPrimaryEq, slot, inDoorDirection, null);
        unit = ufv.getUfvUnit();
        return unit;
    }


    /**
     * Purges earlier units for the fixed container id and makes sure a truck visit and a vessel
     * visit exist. It then creates a departed visit followed by a yard visit for the same
     * container. Failures end the test through failOnException.
     */
    @Nullable
    private UnitFacilityVisit createTimelyUnitFcyVisit(Date inTimeIn) {
        String ctrId = "TMLU7775553";
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        // The purge comes first so repeated runs start with no earlier units for this id.
        purgeUnitsByEqId(ctrId);

        CarrierVisit.findOrCreateActiveTruckVisit(facility, "TRUCK3");
        CarrierVisit.findOrCreateVesselVisit(facility, "VSL003");

        UnitFacilityVisit ufv = null;
        try {
            // The departed visit is made before the yard visit, so the container has both a past
            // visit and a current one in the yard.
            makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED);
            makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);

        } catch (BizViolation bv) {
            failOnException("Cannot create " + ctrId, bv);
        }
        return ufv;
    }


    /*
    * Tests that the Dwell Time Query on the main UFV query by dwell time works properly.
    */
    public void testUnitDwellTime() {

        LOGGER.info("test Synthetic Field Query  on dwell time");
        int dwelldays = 2;
        //Create a unit that is in the yard
        startHibernateAtYard1111();
        createTimelyUnitFcyVisit(TimeUtils.getCurrentTime());
        DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit");
        dq.setMaxResults(10);
        // A unit just placed in the yard has a dwell of 0 days, which satisfies LE 2.
        dq.addDqPredicate(PredicateFactory.createPredicate(getTestUserContextAtYrd1111(), InventoryBizMetafield.UFV_DWELL_DAYS, PredicateVerbEnum.LE, (long) dwelldays));

        // The query goes through CrudDelegate after the test session is closed, so it sees only
        // what that session left in the database.
        endHibernate();
        BizResponse response = CrudDelegate.doDomainQuery(getTestUserContextAtYrd1111(), dq);
        assertTrueResponseSuccess("dwell time query must be valid", response);

        assertTrue("At least one item should have been returned", response.getQueryResult().getTotalResultCount() > 0);

    }

    public void testReturnToStorageUnit() {
        String ctr1Id = "RTSU7776664";
        startHibernateAtYard1111();

        //clean up
        Unit unit;
        purgeUnitsByEqId(ctr1Id);

        // The session is restarted after the purge, so the creation below runs in a new session.
        endHibernate();
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String eqtypId = "2000";
        unit = null;
        try {
            Equipment eq = findOrCreateTestContainer(ctr1Id, eqtypId);
            // The unit is preadvised on the generic truck, so it is not yet in the yard. The first
            // returnToStorageUnit call below depends on that.
            unit = findOrCreatePreadvisedRoadUnit(CarrierVisit.getGenericTruckVisit(complex), eq, null, null);
            flushHibernate();
        } catch (BizViolation e) {
            failOnException("Exception when creating ctr or unit", e);
        }

        assert unit != null;
        unit.setUnitLineOperator(getTestLineOp1());
        CarrierVisit vesselVisit = createTestVesselVisit("VSL004", getTestLineOp1().getBzuId());
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        // This sets the actual and intended outbound carrier to the vessel. The routing's declared
        // carrier stays generic, as the assertions below expect.
        ufv.updateObCv(vesselVisit);

        //region Unit / Routing attributes validation
        assertEquals("Created unit should have Full Freight kind", FreightKindEnum.FCL, unit.getUnitFreightKind());
        assertEquals("Created unit should be of category Export", UnitCategoryEnum.EXPORT, unit.getUnitCategory());

        Routing unitRouting = unit.getUnitRouting();
        CarrierVisit declaredObCv = unitRouting.getRtgDeclaredCv();
        assertNotNull("Created unit should have declared ob carrier", declaredObCv);
        assertEquals("Created unit should have declared ob carrier of type unknown",
                LocTypeEnum.UNKNOWN, declaredObCv.getCvCarrierMode());
        assertEquals("Created unit should have a generic declared ob carrier",
                CarrierVisit.getGenericCarrierVisit(complex), declaredObCv);

        UnitFacilityVisit activeUfv = unit.getUnitActiveUfvNowActive();
        CarrierVisit actualObCv = activeUfv.getUfvActualObCv();
        assertNotNull("Created unit should have actual ob carrier", actualObCv);
        assertEquals("Created unit should have actual ob carrier of type unknown",
                LocTypeEnum.VESSEL, actualObCv.getCvCarrierMode());
        assertEquals("Created unit should have generic actual ob carrier",
                vesselVisit, actualObCv);

        CarrierVisit intendedObCv = activeUfv.getUfvIntendedObCv();
        assertNotNull("Created unit should have intended ob carrier", intendedObCv);
        assertEquals("Created unit should have intended ob carrier of type vessel",
                LocTypeEnum.VESSEL, intendedObCv.getCvCarrierMode());
        assertEquals("Created unit should have non generic intended ob carrier", vesselVisit, intendedObCv);
        //endregion

        //region Set routing attributes to unit
        unitRouting.setRtgOPL(getRoutingPoint1());
        unitRouting.setRtgOPT1(getRoutingPoint2());
        unitRouting.setRtgOPT2(getRoutingPoint2());
        unitRouting.setRtgOPT3(getRoutingPoint2());
        RoutingPoint pod = RoutingPoint.findRoutingPoint("ADL");
        unitRouting.setRtgPOD1(pod);
        unitRouting.setRtgPOD2(getRoutingPoint2());
        unitRouting.setRtgPOL(getRoutingPoint1());
        unitRouting.setRtgDescription("test");

        ScopedBizUnit line = unit.getUnitLineOperator();
        // The line operator's ad hoc booking field is set before the shell booking is created for
        // this unit.
        line.setFieldValue(ArgoGuiMetafield.LINEOP_BKG_ADHOC, Boolean.TRUE);
        //endregion

        //region Create booking
        IShellOrder shellOrder = (IShellOrder) Roastery.getBean("shellOrder");

        EqBaseOrder order = null;
        try {
            // Creates shell booking "UNIT_TEST_01" on the active visit. Its departure order item
            // is checked here and must be cleared by returnToStorageUnit.
            shellOrder.createOrUpdateShellBooking("UNIT_TEST_01", unit.getUnitActiveUfvNowActive(), null);

        } catch (BizViolation inBizViolation) {
            fail("No exception expected when creating bkg :" + inBizViolation);
        }

        assertNotNull("Booking is not defined", unit.getUnitPrimaryUe().getUeDepartureOrderItem());
        //endregion

        //region Try to Return  unit to storage -> expected  exception about unit not in yard
        try {
            unit.returnToStorageUnit();
            fail("Exception expected for preadvised unit");
        } catch (BizViolation inBizViolation) {
            assertEquals("Wrong error key for unit that is not in yard",
                    InventoryPropertyKeys.RETURN_TO_STORAGE_UNIT_NEEDS_BE_IN_YARD, inBizViolation.getMessageKey());
        }

        //endregion

        //region Now receive Unit to facility
        try {
            unit.receiveIntoFacility(getFcy111(), null);
        } catch (BizViolation inBizViolation) {
            fail("Exception when receiving unit to facility");
        }
        //endregion

        //region Try to Return Again  unit to storage -> expected  exception unit is not empty
        try {
            unit.returnToStorageUnit();
            fail("Exception expected for preadvised unit");
        } catch (BizViolation inBizViolation) {
            assertEquals("Wrong error key for yard unit that is not empty",
                    InventoryPropertyKeys.RETUNR_TO_STORAGE_UNIT_IS_NOT_EMPTY, inBizViolation.getMessageKey());
        }

        //endregion

        //region Try after setting  to MTY freight kind -> no exceptions expected
        unit.updateFreightKind(FreightKindEnum.MTY);

        try {
            unit.returnToStorageUnit();
        } catch (BizViolation inBizViolation) {
            fail("No exception expected");
        }
        //endregion

        //region Validate unit / ufv / routing states after return to storage call
        assertEquals("After returnToStorageUnit, unit should have Freight kind Empty", FreightKindEnum.MTY, unit.getUnitFreightKind());
        assertEquals("After returnToStorageUnit, unit should be of category Storage", UnitCategoryEnum.STORAGE, unit.getUnitCategory());

        unitRouting = unit.getUnitRouting();

        declaredObCv = unitRouting.getRtgDeclaredCv();
        assertNotNull("After returnToStorageUnit, unit should have declared ob carrier", declaredObCv);
        assertEquals("After returnToStorageUnit, unit should have generic truck as declared ob carrier",
                CarrierVisit.getGenericTruckVisit(getCpx11()), declaredObCv);

        activeUfv = unit.getUnitActiveUfvNowActive();
        actualObCv = activeUfv.getUfvActualObCv();
        assertNotNull("After returnToStorageUnit, unit should have actual ob carrier", actualObCv);
        assertEquals("After returnToStorageUnit, unit should have generic truck as actual ob carrier",
                CarrierVisit.getGenericTruckVisit(getCpx11()), actualObCv);

        intendedObCv = activeUfv.getUfvIntendedObCv();
        assertNotNull("After returnToStorageUnit, unit should have intended ob carrier", intendedObCv);
        assertEquals("After returnToStorageUnit, unit should have generic truck as intended ob carrier", 
                CarrierVisit.getGenericTruckVisit(getCpx11()), intendedObCv);

        assertNull("OPL should be null", unitRouting.getRtgOPL());
        assertNull("OPT1 should be null", unitRouting.getRtgOPT1());
        assertNull("OPT2 should be null", unitRouting.getRtgOPT2());
        assertNull("OPT3 should be null", unitRouting.getRtgOPT3());
        assertNull("POD1 should be null", unitRouting.getRtgPOD1());
        assertNull("POD2 should be null", unitRouting.getRtgPOD2());
        assertNull("POL should be null", unitRouting.getRtgPOL());
        assertNull("Description should be null", unitRouting.getRtgDescription());

        assertNull("Booking is not cleared", unit.getUnitPrimaryUe().getUeDepartureOrderItem());

        //endregion



        endHibernate();
    }

    /**
     * Sets the operator to enforce single equipment use and tries to make an equipment active twice -
     * we expect a biz violation
     */
    public void testEnforceSingleUse() {

        startHibernateWithGlobalUser();
        Boolean oldEnforceSingleUse = getOpr1().getOprEnforceSingleEqUse();
        // The flag is set in a global-user session and committed before the yard sessions read it.
        // The saved value is put back at the end of the test.
        getOpr1().setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, Boolean.TRUE);
        endHibernate();

        String cvId = "ESE004";
        String ctrId = "ESEU5234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId, ContextHelper.getThreadComplex());
        purgeCarrierVisit(cvId);

        try {
            receiveVesselUnit(cvId, ctrId);
        } catch (BizViolation bizViolation) {
            failOnException("receive unit failed", bizViolation);
        }

        endHibernate();
        // The second receive runs at yard 1211. The assertion below checks that its operator
        // carries the flag, so the single-use check covers both yards.
        startHibernateAtYard1211();

        assertTrue(ContextHelper.getThreadOperator().getOprEnforceSingleEqUse().booleanValue());

        cvId = "ESE005";
        String sameCtrId = ctrId;
        // The purge is scoped to the thread complex, so the unit received at yard 1111 must still
        // be active for this second receive to fail with UNITS__EQUIP_ALREADY_ACTIVE.
        purgeUnitsByEqId(sameCtrId, ContextHelper.getThreadComplex());
        purgeCarrierVisit(cvId);

        try {
            receiveVesselUnit(cvId, sameCtrId);
            fail("operator enforces single eq use, model allows multi usage of the same eq!");
        } catch (BizViolation bizViolation) {
            assertException(bizViolation, InventoryPropertyKeys.UNITS__EQUIP_ALREADY_ACTIVE);
        }
        endHibernate();



        startHibernateWithGlobalUser();
        getOpr1().setFieldValue(ArgoField.OPR_ENFORCE_SINGLE_EQ_USE, oldEnforceSingleUse);
        endHibernate();
        
    }

    /**
     * Receives a 2200-type container from vessel slot "123456". The visit and container are
     * created if absent.
     */
    private void receiveVesselUnit(String inCvId, String inCtrId) throws BizViolation {
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inCvId);
        // Arrives the visit only when it is not already at the facility, so a reused visit is not
        // arrived twice.
        if (!cv.isAtFacility()) {
            cv.arriveToFacility(null);
        }
        UnitFacilityVisit ufv = null;
        Container ctr = null;
        try {
            ctr = findOrCreateTestContainer(inCtrId, "2200");
        } catch (BizViolation bizViolation) {
            failOnException("container creation failed", bizViolation);
        }
        try {
            ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "123456", null);
        } catch (BizViolation bizViolation) {
            failOnException("ufv creation failed", bizViolation);
        }
        LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);
        assert ufv != null;
        ufv.receiveIntoFacility(pos);
        // Persists the received visit in the current session.
        _hibernateApi.saveOrUpdate(ufv);
    }

    /**
     * Hold flag type with fixed answers: id "Test", gkey -1, no action valid, reference id neither
     * unique nor required, no multiples. It applies to whatever entity type it is given.
     */
    class MockFlagType implements IFlagType {
        private LogicalEntityEnum _entityType;

        MockFlagType(LogicalEntityEnum inEntityType) {
            _entityType = inEntityType;
        }

        @Override
        public String getId() {
            return "Test";
        }

        public Long getFlgtypGkey() {
            return new Long(-1L);
        }

        @Override
        public String getDescription() {
            return "desc";
        }

        @Override
        public FlagPurposeEnum getPurpose() {
            return FlagPurposeEnum.HOLD;
        }

        public LogicalEntityEnum getAppliesTo() {
            return _entityType;
        }

        @Override
        public boolean isFlagReferenceIdUnique() {
            return false;
        }

        @Override
        public boolean isFlagReferenceIdRequired() {
            return false;
        }

        public boolean isCovertHoldRequired() {
            return false;
        }

        @Override
        public LogicalEntityEnum getFlgtypAppliesTo() {
            return _entityType;
        }

        public boolean isFlagActionValid(FlagActionEnum inActionEnum) {
            return false;
        }

        @Override
        public String getHpvId() {
            return null;
        }

        public boolean isFlagMultipleAllowed() {
            return false;
        }
    }

    //region Mounted Load
    /**
     * Tests the business logic pertaining to the mounted load.
     * - import snx with a container mounted on a chassis
     * - verify the unit/ufv is active with the chassis attached
     * - move the unit on a vessel
     * - verify states for the unit/ufv/chassis in this case.
     * - the end result is that the unit is LOADED on the vessel while the chassis stays in the yard.
     */
    public void testMountedLoad() {
        final String ctr1 = "NYKU7564331";
        final String chs1 = "NYKZ634543";
        final String lineId = "NYK";
        final String vvId = "NYK01";
        // One-element final arrays carry gkeys across session boundaries, and final lets anonymous
        // callbacks reach them.
        final Serializable ctrGkey[] = new Serializable[1];
        final Serializable ufv1Gkey[] = new Serializable[1];

        // The container and chassis purge runs in its own transaction and completes before the SNX
        // import.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr1);  //clean up
                purgeUnitsByEqId(chs1);
            }
        });

        startHibernateAtYard1111();
        LineOperator.findOrCreateLineOperator(lineId);
        RoutingPoint.resolveRoutingPointFromPortCode("KAH");

        CarrierVisit cv = createTestVesselVisit(vvId, lineId);
        // Only the gkey is kept, because the visit entity belongs to the session closed below. The
        // visit is reloaded inside the callback.
        final Serializable vvGkey = cv.getCvGkey();
        endHibernate();

        // The import runs outside a test session with the yard 1111 user context. The file should
        // leave the container mounted on chs1, as asserted next.
        importSnxFromFile("UnitUfvMountedLoadTest.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById("NYKU7564331");
        assert ufv != null;
        Unit unit = ufv.getUfvUnit();
        ctrGkey[0] = unit.getPrimaryEq().getEqGkey();
        ufv1Gkey[0] = ufv.getUfvGkey();
        assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
        assertTrue("UFV should be active", ufv.isActive());
        assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
        assertNotNull("expected non-null attach time", unit.getUnitPrimaryUe().getUeAttachTime());
        assertNull("expected null detach time", unit.getUnitPrimaryUe().getUeDetachTime());

        endHibernate();

        // The move runs in its own transaction. doInTransaction cannot throw BizViolation, so it
        // is wrapped in BizFailure. The returned messages are checked for errors below.
        MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = reloadUfvById("NYKU7564331");
                    assert ufv != null;
                    Unit unit = ufv.getUfvUnit();
                    CarrierVisit vesselVisit = reloadCv(vvGkey);
                    // The vessel is arrived before the unit is moved to a stow position on it.
                    arriveCarrierToFacility(vesselVisit, null);
                    LocPosition stowPosition = LocPosition.createVesselPosition(vesselVisit, "030402", null);
                    // Expected result: the container visit is S60_LOADED, and the chassis is
                    // detached into its own unit that stays in the yard at S40_YARD.
                    unit.move(stowPosition);
                } catch (BizViolation bv) {
                    throw BizFailure.wrap(bv);
                }
            }
        });
        assertFalse(msgs.toString(), msgs.hasError());

        startHibernateAtYard1111();
        // Reloaded by gkey in a fresh session, so the state read here is what the move transaction
        // left.
        UnitFacilityVisit ufv3 = reloadUfv(ufv1Gkey[0]);
        Unit unit3 = ufv3.getUfvUnit();
        assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S60_LOADED, ufv3.getUfvTransitState());
        assertNull("Chassis should not be attached", unit3.getUnitCarriageUe());
        // The chassis now has a unit of its own, found by its id.
        Unit chassisUnit = reloadUnitById(chs1);
        assertNotNull("Chassis Unit does not exist", chassisUnit);
        Chassis chassis = findOrCreateTestChs(chs1);
        assertEquals("Chassis Unit does not contain our chassis", chassis, chassisUnit.getUnitPrimaryUe().getUeEquipment());
        UnitFacilityVisit chassisUfv = chassisUnit.getUnitActiveUfvNowActive();
        assertNotNull("Active Chassis UFV does not exist", chassisUfv);
        assertEquals("Wrong transit state for chassis unit", UfvTransitStateEnum.S40_YARD, chassisUfv.getUfvTransitState());

        endHibernate();
    }

    /**
     * Checks when purging a container succeeds: with no unit, with an operator set, while a unit
     * uses it, after that unit is deleted, and across two complexes.
     */
    public void testPurgeEq() {

        String ctrId = "TPEU1234001";
        startHibernateAtYard1111();

        // Leftover units from earlier runs would block the first purge.
        purgeUnitsByEqId("TPEU1234001");

        Container ctr = findOrCreateTestCtr(ctrId, "2200");
        Serializable ctrGkey = ctr.getEqGkey();
        // Each purge request runs with no test session open.
        endHibernate();

        CrudOperation crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        assertTrueResponseSuccess("Eq Purge failed!", response);
        startHibernateAtYard1111();

        // Recreates the purged container with an operator to show that an operator alone does not
        // block a purge.
        ctr = findOrCreateTestCtr(ctrId, "2200");
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, getTestLineOp1().getBzuGkey());
        ctrGkey = ctr.getEqGkey();

        endHibernate();

        crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        assertTrueResponseSuccess("Eq Purge failed!", response);


        startHibernateAtYard1111();

        UnitFacilityVisit unitFacilityVisit = null;
        Serializable unitGkey = null;
        try {
            // A yard visit makes a unit that uses the equipment.
            unitFacilityVisit = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);

            unitGkey = unitFacilityVisit.getUfvUnit().getUnitGkey();
            ctrGkey = Container.findContainer(ctrId).getEqGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("makeUfv failed!", inBizViolation);
        }
        endHibernate();

        crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        // A unit still uses the equipment, so the purge must fail with the unit-equipment-exists
        // key.
        assertResponseFailed(response, InventoryPropertyKeys.EQSTATE_CANNOT_BE_DELETED_UE_EXISTS);


        // Deleting the unit is what unblocks the next purge. Swapping these two steps would make
        // the purge fail.
        crud = new CrudOperation(null, 2, "Unit", new FieldChanges(),
                new Serializable[]{unitGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "invDeleteUnit");
        assertTrueResponseSuccess("Unit Purge failed!", response);


        crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        assertTrueResponseSuccess("Eq Purge failed!", response);

        startHibernateAtCpx21();

        ctr = findOrCreateTestCtr(ctrId, "2200");
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, getTestLineOp1().getBzuGkey());
        // The gkey is taken from the complex-21 container. The complex-11 block only reassigns the
        // operator, so the final purge targets this gkey.
        ctrGkey = ctr.getEqGkey();

        endHibernate();

        startHibernateAtCpx11();

        ctr = findOrCreateTestCtr(ctrId, "2200");
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, getTestLineOp2().getBzuGkey());

        endHibernate();


        // The same container id now exists under two complexes with different operators, so the
        // purge is expected to fail with EQSTATE_CANNOT_BE_DELETED.
        crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        assertResponseFailed(response, InventoryPropertyKeys.EQSTATE_CANNOT_BE_DELETED);
    }

    /**
     * Removes damage items from the primary equipment of every unit using this equipment in the
     * thread's complex. Units without a primary equipment or without damages are skipped.
     */
    private void deleteUnitDamages(String inCtrId){
        Collection<Unit> units = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(),Equipment.findEquipment(inCtrId));
        for(Unit unit : units){
            UnitEquipment ue = unit.getUnitPrimaryUe();
            if(ue != null && ue.getUeDamages() != null){
                ue.getUeDamages().deleteAllDamageItems();
                // Detaching the record after emptying it leaves the unit with no damages object.
                ue.setUeDamages(null);
            }
        }
    }

    /**
     * Transloads a loaded export reefer unit into an empty storage unit. Then it checks weights,
     * operators, reefer temperature and damages on the active and retired units, and that the
     * purge keeps only the active one.
     */
    public void testTransload() throws BizViolation {

        String ctrId1 = "TTLU1234567";
        String ctrId2 = "TTLU2234567";

        // This one-element holder lets the lambda at the end read the equipment captured in this
        // session.
        final Equipment[] equipment = new Equipment[1];

        // This date lies before the retired-export retention cutoff. Stamping it on the retired
        // units further down lets invokePurgeBean remove them while leaving the active ones in
        // place.
        Date dateBeforeCuttoff = getValidDateForPurging(ArgoConfig.PURGE_RETIRED_EXPORT_UNITS_ACTUAL_DAYS_TO_RETAIN);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Damages are cleared in their own transaction before the units are purged.
                deleteUnitDamages(ctrId1);
                deleteUnitDamages(ctrId2);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
            }
        });
        startHibernateAtYard1111();

        UnitFacilityVisit unitFacilityVisit1 = null;
        UnitFacilityVisit unitFacilityVisit2 = null;
        try {
            unitFacilityVisit1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
            unitFacilityVisit2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("Ufv creation failed!", inBizViolation);
        }
        assert unitFacilityVisit1 != null;
        Unit unit1 = unitFacilityVisit1.getUfvUnit();
        assert unitFacilityVisit2 != null;
        Unit unit2 = unitFacilityVisit2.getUfvUnit();

        EquipType type22R1 = EquipType.findOrCreateEquipType("22R1");

        LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator("APL");
        LineOperator lineOperator2 = LineOperator.findOrCreateLineOperator("COS");
        equipment[0] = unit1.getPrimaryEq();
        assertNotNull("Primary Equipment is null.", unit1.getPrimaryEq());
        // Unit1 is set to safe 33084, tare 4477 and gross 14430, so it carries 9953 of goods.
        unit1.getPrimaryEq().updateEqSafeWtKg(new Double(33084));
        unit1.getPrimaryEq().updateEqTareWtKg(new Double(4477));
        unit1.updateGoodsAndCtrWtKg(new Double(14430));
        unit1.updateCategory(UnitCategoryEnum.EXPORT);
        unit1.updateFreightKind(FreightKindEnum.FCL);
        unit1.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, lineOperator1);

        // The reefer requirement at 22 C is expected on the receiving unit after the transload.
        unit1.getPrimaryEq().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE,type22R1);
        ReeferRqmnts reefer = new ReeferRqmnts();
        reefer.setRfreqTempRequiredC(new Double(22));
        unit1.getUnitGoods().setGdsReeferRqmnts(reefer);

        EquipDamageType type = EquipDamageType.findOrCreateEquipDamageType("SCRATCHED", "Scratched", null);
        EqComponent component = EqComponent.findOrCreateEqComponent("FLOOR", "Floor", null);
        UnitEquipDamages uds = UnitEquipDamages.create();
        uds.getDmgsGkey();
        uds.addDamageItem(type, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

        // The active unit must end up with a damages record distinct from the retired unit's.
        unit1.getUnitPrimaryUe().setUeDamages(uds);
        _hibernateApi.save(unit1);

        assertEquals("Unit1 Frieght Kind must be FCL", FreightKindEnum.FCL, unit1.getUnitFreightKind());
        assertEquals("Unit1 Category must be EXPORT", UnitCategoryEnum.EXPORT, unit1.getUnitCategory());

        assertNotNull("Primary Equipment is null.", unit2.getPrimaryEq());
        // Unit2 is empty, so its gross equals its tare of 5212.
        unit2.getPrimaryEq().updateEqSafeWtKg(new Double(30481));
        unit2.getPrimaryEq().updateEqTareWtKg(new Double(5212));
        unit2.updateGoodsAndCtrWtKg(new Double(5212));
        unit2.updateFreightKind(FreightKindEnum.MTY);
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, lineOperator2);

        unit2.getPrimaryEq().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE,type22R1);

        assertEquals("Unit2 Frieght Kind must be EMPTY", FreightKindEnum.MTY, unit2.getUnitFreightKind());
        assertEquals("Unit2 Category must be STORAGE", UnitCategoryEnum.STORAGE, unit2.getUnitCategory());

        Serializable fromGkey = unitFacilityVisit1.getUfvGkey();
        String toId = unit2.getUnitId();
        assertEquals("Unit1 Safe Weight is not equal to 33084", new Double(33084), unit1.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Unit1 Tare Weight is not equal to 4477", new Double(4477), unit1.getPrimaryEq().getEqTareWeightKg());
        assertEquals("Unit1 Gross Weight is not equal to 14430", new Double(14430), unit1.getUnitGoodsAndCtrWtKg());

        assertEquals("Unit2 Safe Weight is not equal to 30481", new Double(30481), unit2.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Unit2 Tare Weight is not equal to 5212", new Double(5212), unit2.getPrimaryEq().getEqTareWeightKg());
        assertEquals("Unit2 Gross Weight is not equal to 5212", new Double(5212), unit2.getUnitGoodsAndCtrWtKg());

        endHibernate();

        sleep(3);


        FieldChanges fieldChanges = new FieldChanges();
        // The primary key is the source visit's gkey, and the target is named by unit2's id.
        fieldChanges.setFieldChange(MetafieldId.PRIMARY_KEY, fromGkey);
        fieldChanges.setFieldChange(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, toId);
        CrudOperation crud =
                new CrudOperation(null, 2, "Unit", fieldChanges, new Serializable[]{fromGkey});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invTransloadUnit");
        assertTrueResponseSuccess("Unit Transload is failed!", response);
        startHibernateAtYard1111();


        UnitFinder unitFndr = (UnitFinder) Roastery.getBean("unitFinder");

        Collection<Unit> allUnits1 = getFndr().findAllUnitsUsingEq(getCpx11(),unit1.getPrimaryEq());
        // A transload leaves two units per equipment, one ACTIVE and one RETIRED. Any other visit
        // state fails the test.
        assertTrue(allUnits1.size() == 2);

        ScopedBizUnit unit1ActiveLineOperator = null;
        ScopedBizUnit unit1RetriredLineOperator = null;
        Unit unit12 = null;
        Unit unit11 =null;

        for (Unit unit : allUnits1) {
            if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
                unit.getUnitPrimaryUe();
                unit1ActiveLineOperator = unit.getUnitLineOperator();
                unit11 = unit;
            } else if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
                // Backdating the last state change puts this retired unit inside the purge window.
                unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, dateBeforeCuttoff);
                unit.getUnitPrimaryUe();
                unit12 = unit;
                unit1RetriredLineOperator = unit.getUnitLineOperator();
            } else {
                fail("unexpected unit is created");
            }
        }


        Collection<Unit> allUnits2 = getFndr().findAllUnitsUsingEq(getCpx11(),unit2.getPrimaryEq());
        assertTrue(allUnits2.size() == 2);

        ScopedBizUnit unit2ActiveLineOperator = null;
        ScopedBizUnit unit2RetriredLineOperator = null;
        Unit unit21 = null;
        Unit unit22 = null;

        for (Unit unit : allUnits2) {
            if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
                unit.getUnitPrimaryUe();
                unit2ActiveLineOperator = unit.getUnitLineOperator();
                unit21 = unit;
            } else if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
                unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, dateBeforeCuttoff);
                unit.getUnitPrimaryUe();
                unit2RetriredLineOperator = unit.getUnitLineOperator();
                unit22 = unit;
            } else {
                fail("unexpected unit is created");
            }
        }

        assertEquals("Unit1 FreightKind must be FCL", FreightKindEnum.FCL, unit1.getUnitFreightKind());
        assertEquals("Unit2 FreightKind must be EMPTY", FreightKindEnum.MTY, unit2.getUnitFreightKind());

        assertNotNull("Active Unit1 is not null ", unit11);
        // After the transload, the active unit1 keeps only its tare, 4477, because its goods
        // weight went to unit2. The retired copy below still holds the old gross of 14430.
        assertEquals("Active Unit1 Gross Weight is not equal to 4477", Double.valueOf(4477), unit11.getUnitGoodsAndCtrWtKg());
        assertEquals("Active Unit1 Safe Weight is not equal to 33084", Double.valueOf(33084), unit11.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Active Unit1 Safe Weight is not equal to 4477", Double.valueOf(4477), unit11.getPrimaryEq().getEqTareWeightKg());

        assertNotNull("Retired Unit is not null ", unit12);
        assertEquals("Retired Unit Gross Weight is not equal to 14430", Double.valueOf(14430), unit12.getUnitGoodsAndCtrWtKg());
        assertEquals("Retired Unit Safe Weight is not equal to 33084", Double.valueOf(33084), unit12.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Retired Unit Safe Weight is not equal to 4477", Double.valueOf(4477), unit12.getPrimaryEq().getEqTareWeightKg());

        // The receiving unit's gross is its old gross plus the goods moved off unit1: 5212 +
        // (14430 - 4477) = 5212 + 9953 = 15165. Its safe and tare weights stay those of its own
        // box.
        assertEquals("Transloaded Unit Gross Weight is not equal to 15165", Double.valueOf(15165), unit21.getUnitGoodsAndCtrWtKg());
        assertEquals("Transloaded Unit Safe Weight is not equal to 30481", Double.valueOf(30481), unit21.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Transloaded Unit Safe Weight is not equal to 5212", Double.valueOf(5212), unit21.getPrimaryEq().getEqTareWeightKg());

        assertNotNull("Retired Unit2 is not null ", unit22);
        assertEquals("Retired Unit2 Gross Weight is not equal to 5212", Double.valueOf(5212), unit22.getUnitGoodsAndCtrWtKg());
        assertEquals("Retired Unit2 Safe Weight is not equal to 30481", Double.valueOf(30481), unit22.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Retired Unit2 Safe Weight is not equal to 5212", Double.valueOf(5212), unit22.getPrimaryEq().getEqTareWeightKg());

        // Each active unit keeps the line operator it had before the transload.
        assertEquals("Unit1 Line opeator has changed", lineOperator1.getNaturalKey(), unit1ActiveLineOperator.getNaturalKey());
        assertEquals("Unit2 Line opeator has changed", lineOperator2.getNaturalKey(), unit2ActiveLineOperator.getNaturalKey());
        assertEquals("Unit2 Line opeator has changed", Double.valueOf(22), unit21.getUnitGoods().getGdsReeferRqmnts().getRfreqTempRequiredC());

        // The active unit must hold a damages record of its own, not the retired unit's
        assertNotNull(unit11.getUnitDamages());
        assertFalse(unit11.getUnitDamages().equals(unit12.getUnitDamages()));

        endHibernate();

        // The purge runs outside any test session. Afterwards only the non-retired unit should
        // remain for equipment[0].
        invokePurgeBean();

        sessionForYard1111().invokeRunnable(()->{
        Collection<Unit> units = getFndr().findAllUnitsUsingEq(getCpx11(),equipment[0]);
        assertTrue("Retired Unit is not purged", units.size() == 1);
        Unit unit = units.iterator().next();
        assertFalse(UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState()));
            }
        ).throwIfError();
    }

    /**
     * Stripping a unit must apply the given UFV field changes to the visit it returns.
     */
    public void testStripUnitForApplyUfvFields(){

        String ctrId = "SNMU16319156";
        // This holder carries the new unit's gkey out of the anonymous transaction.
        final Long[] unitGkey = new Long[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        // The container and its MAT operator are committed before the visit is built on it.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                LineOperator lineOp1 = LineOperator.findOrCreateLineOperator("MAT");
                Container ctr = findOrCreateTestCtr(ctrId, "4200", lineOp1.getBzuId());
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineOp1.getBzuGkey());
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    // The unit is made an import FCL unit before it is stripped.
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("",inBizViolation);
                }
            }
        });


        startHibernateAtYard1111();

        Unit unit11 = reloadUnit(unitGkey[0]);

        TransloadManager transloadManager =
                (TransloadManager) Roastery.getBean("transloadManager");

        try {
            // Only flex date 02 is set, so a non-null value on the returned visit shows the map
            // was applied.
            Map ufvChangeMap = new TreeMap<>();
            ufvChangeMap.put(UnitField.UNIT_UFV_FLEX_DATE02,new Date());
            UnitFacilityVisit versionUFV = transloadManager.stripUnit(unit11.getUnitActiveUfv(), ufvChangeMap, false, null, "stripped");
            assertNotNull("effective UFV field is not getting updated..,",versionUFV.getUfvFlexDate02());
        } catch (BizViolation inBizViolation) {
            failOnException("Unit Strip failed...",inBizViolation);
        }
        endHibernate();

    }

  /**
   * Stows a unit on an inbound vessel, discharges it, rectifies the UFV back to inbound and checks
   * the last known slot.
   */
  public void testRectifyUnitNoSyncN4AndXps() {
    // Test Construction --- Construct test entity.

    String ctrId = ArgoTestUtil.getUniqueId("TSMU", 7); // unique for this test
    String vvId = ArgoTestUtil.getUniqueId("PICT", 4);
    String lineId = "MAT";

    startHibernateAtYard1111();
    EquipType eqt = EquipType.findOrCreateEquipType("2200");
    CarrierVisit cv = createTestVesselVisit(vvId, lineId);
    // Only keys and ids cross into later steps; the entity objects are not used after
    // endHibernate.
    Long cvGkey = cv.getCvGkey();
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges fcs = getVesselStowplanFieldChanges(cv, ctrId, lineId);


    // The session is closed before the biz requests are run and reopened afterwards to read their
    // results.
    endHibernate();

    // Stow the unit on the inbound vessel and discharge it
    BizResponse response = stowPlanContainer(fcs);
    assertTrueResponseSuccess(response);
    response = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(), cvGkey, ctrId));
    assertTrueResponseSuccess(response);

    startHibernateAtYard1111();
    final Unit unit = getFndr().findActiveUnit(
            ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
    // A Java assert only checks when assertions are enabled; the JUnit asserts further down always
    // check.
    assert (unit != null);
    UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
    assert (ufv != null);
    final Serializable ufvGkey = ufv.getUfvGkey();
    // The visit state is read before rectifying and passed back unchanged, so only the transit
    // state moves to S20_INBOUND.
    UnitVisitStateEnum currentUvsStateEnum = ufv.getUfvUnit().getUnitVisitState();
    endHibernate();

    // Test Logic --- Rectify the UFV back to inbound

    FieldChanges rectifyFcs = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, currentUvsStateEnum);
    response = rectifyUnit(rectifyFcs, new Serializable[]{ufvGkey});
    assertTrueResponseSuccess("Rectify Unit failed", response);

    // Test Evaluation --- Verify correct updates to entities (by loading them directly from DB and asserting)
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unt = reloadUnitById(ctrId);
        UnitFacilityVisit uf = unt.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
        assert (uf != null);
        // Rectifying back to inbound is expected to keep the stow slot as the last known position;
        // the next test covers the case with no slot.
        assertEquals("123456", uf.getUfvLastKnownPosition().getPosSlot());
      }
    });
  }

  /**
   * Same flow as the previous test, but the unit is stowed without a slot and the slot must still
   * be empty after rectify.
   */
  public void testRectifyUnitWithNoStowPos() {
    // Test Construction --- Construct test entity.
    String ctrId = ArgoTestUtil.getUniqueId("TRSU", 7); // unique for this test
    String vvId = ArgoTestUtil.getUniqueId("VLSP", 4);
    String lineId = "MAT";

    startHibernateAtYard1111();
    EquipType eqt = EquipType.findOrCreateEquipType("2200");
    CarrierVisit cv = createTestVesselVisit(vvId, lineId);
    Long cvGkey = cv.getCvGkey();
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges fcs = getVesselStowplanFieldChanges(cv, ctrId, lineId);
    // Clearing the arrive slot checks that rectify leaves the slot empty instead of filling one
    // in.
    fcs.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, null);
    endHibernate();

    // Stow the unit on the inbound vessel without a slot and discharge it
    BizResponse response = stowPlanContainer(fcs);
    assertTrueResponseSuccess(response);
    response = dischargeFromVessel(getDefaultDischargeFcs(getTestUserContextAtYrd1111(), cvGkey, ctrId));
    assertTrueResponseSuccess(response);

    // Test Logic --- Find the UFV and rectify it
    startHibernateAtYard1111();
    Unit unit = getFndr().findActiveUnit(
            ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
    assertNotNull(unit);
    UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
    assertNotNull(ufv);
    Long ufvGkey = ufv.getUfvGkey();
    UnitVisitStateEnum currentUvsStateEnum = ufv.getUfvUnit().getUnitVisitState();
    endHibernate();

    FieldChanges rectifyFcs = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, currentUvsStateEnum);
    response = rectifyUnit(rectifyFcs, new Serializable[]{ufvGkey});
    assertTrueResponseSuccess("Rectify Unit failed", response);

    // Test Evaluation --- Verify correct updates to entities (by loading them directly from DB and asserting)
    startHibernateAtYard1111();
    unit = reloadUnitById(ctrId);
    ufv = unit.getUfvForFacilityLiveOnly(getFcy111());
    assertNotNull(ufv);
    LocPosition pos = ufv.getUfvLastKnownPosition();

    assertNull("found position " + pos.getPosSlot(), pos.getPosSlot());
    endHibernate();
  }

  /**
   * Creates an import full unit in Yard1111, strips it from a Yard1112 session and checks that it
   * became empty storage in Yard1111.
   */
  public void testStripUnitNormalMode() {
    // Test Construction --- Construct test entities.
    final String ctrId = "SNMU16319156"; // unique for this test

    // One-element arrays carry gkeys out of the anonymous callbacks, which can only capture final
    // locals, and into later sessions.
    final Long[] ufvGkey = new Long[2];  // original UFV and stripped UFV
    final Long[] unitGkey = new Long[1];

    // The container id is fixed rather than generated, so leftover units from earlier runs are
    // purged first.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId("SNMU16319156");
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
        Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
        assert ctr != null;
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
          ufvGkey[0] = ufv.getUfvGkey();
          Unit unit = ufv.getUfvUnit();
          // Starting as IMPORT and FCL makes the switch to STORAGE and MTY after stripping
          // observable.
          unit.updateCategory(UnitCategoryEnum.IMPORT);
          unit.updateFreightKind(FreightKindEnum.FCL);
          unitGkey[0] = unit.getUnitGkey();
        }
        catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Reload the unit created on yard111 in a Yard112 session and fire a strip request
        Unit unit = reloadUnit(unitGkey[0]); // In Yard112 session
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");

        UnitFacilityVisit strippedUfv;
        try {
          strippedUfv = tm.stripUnit(unit.getUnitActiveUfv(), null, false, null, "stripped");
          ufvGkey[1] = strippedUfv.getUfvGkey();
        }
        catch (BizViolation inBizViolation) {
          failOnException("Unit Strip failed...", inBizViolation);
        }
      }
    });

    // Test Evaluation --- Verify the unit's UFV etc:
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unit = reloadUfv(ufvGkey[1]).getUfvUnit();
        LocPosition unitCurrentPos = unit.findCurrentPosition();
        assertTrue(unitCurrentPos.isYardPosition());
        // The session here is Yard1111 although the strip ran under Yard1112, so this checks that
        // the stripped unit stays in the yard where it was created, not in the yard of the
        // stripping session.
        assertTrue(ContextHelper.getThreadYard().getYrdId().equals(unitCurrentPos.getPosLocId()));
        // Stripping is expected to turn the full import unit into an empty storage unit.
        assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind()) ;
      }
    });
  }

  public void testStripUnitNormalModeAnotherYard() {
    // Test Construction --- Construct test entities.
    final String ctrId = "SNAU16319189"; // unique for this test

    final Long[] ufvGkey = new Long[2];  // original UFV and stripped UFV
    final Long[] unitGkey = new Long[1];
    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId("SNAU16319189");
      }
    });

    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
        Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
      }
    });

    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
          ufvGkey[0] = ufv.getUfvGkey();
          Unit unit = ufv.getUfvUnit();
          unit.updateCategory(UnitCategoryEnum.IMPORT);
          unit.updateFreightKind(FreightKindEnum.FCL);
          unitGkey[0] = unit.getUnitGkey();
        }
        catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Reload the unit created on yard112 in a yard111 session and fire a strip request
        Unit unit = reloadUnit(unitGkey[0]); // In Yard111 session
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");

        UnitFacilityVisit strippedUfv;
        try {
          strippedUfv = tm.stripUnit(unit.getUnitActiveUfv(), null, false, null, "stripped");
          ufvGkey[1] = strippedUfv.getUfvGkey();
        }
        catch (BizViolation inBizViolation) {
          failOnException("Unit Strip failed...", inBizViolation);
        }
      }
    });

    // Test Evaluation --- Verify the unit's UFV etc:
    sessionForYard1112().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unit = reloadUfv(ufvGkey[1]).getUfvUnit();
        LocPosition unitCurrentPos = unit.findCurrentPosition();
        assertTrue(unitCurrentPos.isYardPosition());
        // This mirrors the previous test: the unit is created in Yard1112, stripped under
        // Yard1111, and expected to remain in Yard1112.
        assertTrue(ContextHelper.getThreadYard().getYrdId().equals(unitCurrentPos.getPosLocId()));
        assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
        assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind()) ;	}
    });
  }

  /**
   * Registers a notice that runs a Groovy strip on reroute, reroutes the unit and checks that the
   * strip took effect.
   */
  public void testStripUnitViaGroovy() {
    // Test Construction --- Construct test entities.
    final String ctrId = "SGMU16319786"; // unique for this test

    final Long[] ufvGkey = new Long[1];  //  Yard111's UFV
    final Long[] unitGkey = new Long[1];
    // The file name is used to load the script from the classpath, and the plugin name to store
    // and look it up.
    final String groovyStripUnitClass = "GvyStripUnit.groovy";
    final String groovyStripUnitPlugin = "GvyStripUnit";
    final Object[] nrGkey = new Object[1];

    try {
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          purgeUnitsByEqId("SGMU16319786");
          purgeNoticeRequestWithId("SGMU16319786");
        }
      });

      MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
          EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_REROUTE);
          NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, "SGMU16319786", "test.user@mail.example");

          nrGkey[0] = nr.getNoticeGKey();
          nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
          nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test StripUnit by Groovy...");

          String groovyScript = loadFileAsStringFromClasspath(groovyStripUnitClass);
          DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(groovyStripUnitPlugin);
          // The asset is created when absent and otherwise overwritten with the classpath script,
          // so the plugin runs the code shipped with the test whenever that file loads.
          boolean isCreating = digitalAsset == null;

          if (isCreating) {
            digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, groovyStripUnitPlugin, groovyStripUnitPlugin, groovyScript.getBytes());
            HibernateApi.getInstance().save(digitalAsset);
          } else if(groovyScript != null) {
            final FieldChanges newChanges = new FieldChanges();
            newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
            digitalAsset.applyFieldChanges(newChanges);
          }

          // This template is the Groovy that runs when the notice fires. It loads the plugin by
          // the name "GvyStripUnit", which must match groovyStripUnitPlugin, and passes the unit
          // id to its execute method.
          String groovyCode = "api.log(\"EVENT_PROPS: \" + event.event.properties)\n" +
                  "def unit = event.getEntity();\n" +
                  "def stripUnit = api.getGroovyClassInstance(\"GvyStripUnit\");\n" +
                  "stripUnit.execute(unit.getFieldValue(\"unitId\"));";

          nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE, groovyCode);
        }
      });
      assertTrueResponseSuccess(mc);

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
          Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
          ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
        }
      });

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            ufvGkey[0] = ufv.getUfvGkey();
            Unit unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.IMPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            unitGkey[0] = unit.getUnitGkey();
          }
          catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
          }
        }
      });

      startHibernateAtYard1111();
      RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
      endHibernate();

      // Reroute the UFV, which fires the notice that runs the strip groovy
      BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
      FieldChanges changes = new FieldChanges();
      changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
      CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
      request.addCrudOperation(crud);
      // Changing the POD through invUpdateRouting raises the reroute event that the notice request
      // above is registered for, so the strip happens inside this request rather than being called
      // directly.
      BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
      assertTrueResponseSuccess(response);

      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          // Test Evaluation --- Verify the unit's UFV etc:
          Unit unit = getUnitAfterGroovyExecution("SGMU16319786", UnitCategoryEnum.STORAGE);
          assertNotNull("Groovy Executed Unit not found", unit);
          LocPosition unitCurrentPos = unit.findCurrentPosition();
          assertTrue(unitCurrentPos.isYardPosition());
          assertTrue(ContextHelper.getThreadYard().getYrdId().equals(unitCurrentPos.getPosLocId()));
          assertEquals(UnitCategoryEnum.STORAGE, unit.getUnitCategory());
          assertEquals(FreightKindEnum.MTY, unit.getUnitFreightKind()) ;
        }
      });

    }
    finally {
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          purgeNoticeRequestWithId("SGMU16319786");
          DigitalAsset plugin = DigitalAsset.findGroovyClass("GvyStripUnit");
          _hibernateApi.delete(plugin, true);
        }
      });
    }
  }

    /**
     * Registers a Groovy notice on UNIT_PROPERTY_UPDATE for this container. The script copies
     * consignee to shipper only when the event reports the consignee changed. Setting consignee
     * "SHPR" must therefore leave shipper "SHPR".
     */
    public void testGroovyWasFieldChanged() {
        final String ctrId = "GFCU16319786";
        // One-element arrays let the anonymous callbacks pass keys back out, since captured locals
        // must be effectively final.
        final Long[] ufvGkey = new Long[1];
        final Long[] unitGkey = new Long[1];
        final Object[] nrGkey = new Object[1];
        String shipperIdOne = "SHPR";
        String shipperIdTwo = "CSGN";

        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // clean up previously created test units
                    purgeUnitsByEqId(ctrId);
                    // Leftover units or notices from an earlier run on the same id are removed
                    // first, so they cannot fire or match here.
                    purgeNoticeRequestWithId(ctrId);
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_PROPERTY_UPDATE);
                    // The event type is marked notifiable before the notice request below is
                    // created against it.
                    eventType.setFieldValue(ServicesField.EVNTTYPE_IS_NOTIFIABLE, Boolean.TRUE);
                    // Both shippers are created up front so the ids used later refer to existing
                    // records.
                    Shipper.findOrCreateShipper(shipperIdOne, shipperIdOne);
                    Shipper.findOrCreateShipper(shipperIdTwo, shipperIdTwo);
                }
            });

            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // add event listener
                    NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
                    EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_PROPERTY_UPDATE);
                    NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, ctrId, "test.user@mail.example");
                    nrGkey[0] = nr.getNoticeGKey();
                    nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
                    nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test event.wasFieldChanged() by Groovy...");

                    // Model Groovy script.
                    String groovyCode = "api.log(\"EVENT_PROPS: \" + event.event.properties)\n" +
                            "def unit = event.getEntity();\n" +
                            "println(\"***********GoodsConsigneeName Field change is**\t\"+event.wasFieldChanged(\"GoodsConsigneeName\"));\n" +
                            "if(event.wasFieldChanged(\"GoodsConsigneeName\")){\n" +
                            "unit.setFieldValue(\"unitGoods.gdsShipperBzu\",unit.getFieldValue(\"unitGoods.gdsConsigneeBzu\"));\n" +
                            "}";
                    // The script becomes the notice template. It acts only when
                    // wasFieldChanged("GoodsConsigneeName") is true for the event being handled.
                    nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE,  groovyCode);
                }
            });
            assertTrueResponseSuccess(mc);

            // Create Ufv...
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                    Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // This override declares no checked exceptions, so a BizViolation from
                    // building the visit is turned into a test failure here.
                    try { // fabricate Ufv in s40Yard
                        UnitFacilityVisit ufv = makeUfv(ctrId,  UfvTransitStateEnum.S40_YARD);
                        //Save the Ufv
                        ufvGkey[0] = ufv.getUfvGkey();
                        Unit unit = ufv.getUfvUnit();
                        //Set Import and FCL
                        unit.updateCategory(UnitCategoryEnum.IMPORT);
                        unit.updateFreightKind(FreightKindEnum.FCL);
                        unitGkey[0] = unit.getUnitGkey();
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

            FieldChanges unitChanges = new FieldChanges();
            unitChanges.setFieldChange(UnitField.GDS_CONSIGNEE_AS_STRING, "SHPR");
            // Targets the visit made above through its gkey array. The change is submitted as a
            // separate request, outside the test's own transactions.
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGkey);
            request.addCrudOperation(crud);

            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
            assertTrueResponseSuccess(response);
            // The pause here and at the start of the next transaction give the notice action time
            // to finish before the shipper is read.
            sleep(3);


            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    sleep(1);
                    Unit unit = UnitUfvSaTestSuite.this.reloadUnitById(ctrId);
                    // Shipper only becomes "SHPR" if the script ran and saw the consignee change.
                    TestCase.assertTrue("SHPR".equals(unit.getUnitGoods().getShipperAsString()));
                }
            });


        } finally {
            // Runs even when an assertion fails, so the notice request never outlives the test.
            // The unit itself is left and purged at the next start.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // clean up the notice request
                    UnitUfvSaTestSuite.this.purgeNoticeRequestWithId(ctrId);
                }
            });
        }

    }


    /**
     * Loads the GvyStuffUnit plugin from the classpath and calls it from a notice on UNIT_REROUTE.
     * Changing the POD of an empty import is expected to end as an FCL export still in this yard.
     */
    public void testStuffUnitViaGroovy() {
        final String ctrId = "STUF17114786";
        final Long[] ufvGkey = new Long[1];
        final Long[] unitGkey = new Long[1];
        String groovyStripUnitClass = "GvyStuffUnit.groovy";
        String groovyStripUnitPlugin = "GvyStuffUnit";
        final Object[] nrGkey = new Object[1];

        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // clean up previously created test units
                    purgeUnitsByEqId(ctrId);
                    purgeNoticeRequestWithId(ctrId);
                }
            });


            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // add event listener
                    NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
                    EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_REROUTE);
                    NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, ctrId, "test.user@mail.example");
                    nrGkey[0] = nr.getNoticeGKey();
                    nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
                    nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test StuffUnit by Groovy...");

                    //Plugin Groovy Code
                    String groovyScript = loadFileAsStringFromClasspath(groovyStripUnitClass);
                    DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(groovyStripUnitPlugin);
                    // An asset left by an earlier run is updated in place rather than created a
                    // second time.
                    boolean isCreating = digitalAsset == null;
                    if (isCreating) {
                        digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, groovyStripUnitPlugin, groovyStripUnitPlugin, groovyScript.getBytes());
                        HibernateApi.getInstance().save(digitalAsset);
                    } else if (groovyScript != null) {
                        FieldChanges newChanges = new FieldChanges();
                        newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
                        digitalAsset.applyFieldChanges(newChanges);
                    }

                    // Model Groovy script as Notice code.
                    String groovyCode = "api.log(\"EVENT_PROPS: \" + event.event.properties)\n" +
                            "def unit = event.getEntity();\n" +
                            "def stuffUnit = api.getGroovyClassInstance(\"GvyStuffUnit\");\n" +
                            "stuffUnit.execute(unit.getFieldValue(\"unitId\"));";
                    nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE,  groovyCode);
                }
            });
            assertTrueResponseSuccess(mc);

            // Empty Import Triac Unit
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                    Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
                }
            });


            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try { // fabricate Ufv in s40Yard
                        UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                        //Save the Ufv
                        ufvGkey[0] = ufv.getUfvGkey();
                        Unit unit = ufv.getUfvUnit();
                        //Set Import and MTY
                        unit.updateCategory(UnitCategoryEnum.IMPORT);
                        unit.updateFreightKind(FreightKindEnum.MTY);
                        unitGkey[0] = unit.getUnitGkey();
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            // The routing point is resolved in its own short session. Only its gkey is used after
            // the session ends.
            startHibernateAtYard1111();
            RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
            endHibernate();
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
            request.addCrudOperation(crud);

            // The test expects this POD change to raise the reroute event that the notice listens
            // for.
            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
            assertTrueResponseSuccess(response);

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // The unit is looked up as EXPORT, since stuffing should have changed its
                    // category. The id must match ctrId.
                    Unit unit = UnitUfvSaTestSuite.this.getUnitAfterGroovyExecution("STUF17114786",UnitCategoryEnum.EXPORT);
                    TestCase.assertNotNull("Groovy Executed Unit not found", unit);
                    LocPosition unitCurrentPos = unit.findCurrentPosition();
                    TestCase.assertTrue(unitCurrentPos.isYardPosition());
                    TestCase.assertTrue(ContextHelper.getThreadYard().getYrdId().equals(unitCurrentPos.getPosLocId()));
                    TestCase.assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
                    TestCase.assertEquals(FreightKindEnum.FCL, unit.getUnitFreightKind());
                }
            });


        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // clean up the notice request and the groovy plugin
                    purgeNoticeRequestWithId(ctrId);
                    // Deleting the plugin means the next run finds no asset and creates it fresh
                    // from the classpath file.
                    DigitalAsset plugin1 = DigitalAsset.findGroovyClass("GvyStuffUnit");
                    UnitUfvSaTestSuite.this._hibernateApi.delete(plugin1, true);
                }
            });
        }
    }

    /**
     * The unit is built in yard 1112, stuffed from a yard 1111 session, and checked again from
     * yard 1112.
     */
    public void testStuffUnitNormalModeAnotherYard() {
        final String ctrId = "STUF17114785";

        // Slot 0 holds the original visit. Slot 1 holds the visit returned by the stuff operation,
        // which is the one checked afterwards.
        final Serializable[] ufvGkey = new Serializable[2];
        final Serializable[] unitGkey = new Serializable[1];

        sessionForYard1112().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // clean up previously created test units
                purgeUnitsByEqId(ctrId);
            }
        });

        // Empty Storage Unit
        sessionForYard1112().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            }
        });
        sessionForYard1112().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try { // fabricate Ufv in s40Yard
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    //Save the Ufv
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    //Set Storage and MTY
                    unit.updateCategory(UnitCategoryEnum.STORAGE);
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        // stuff the unit from the other yard
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnit(unitGkey[0]);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                try {
                    UnitFacilityVisit strippedUfv = tm.coreStuffUfv(unit.getUnitActiveUfv(), null);
                    ufvGkey[1] = strippedUfv.getUfvGkey();

                } catch (BizViolation inBizViolation) {
                    failOnException("Unit Strip failed...", inBizViolation);
                }

            }
        });

        sessionForYard1112().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUfv(ufvGkey[1]).getUfvUnit();
                LocPosition unitCurrentPos = unit.findCurrentPosition();
                TestCase.assertTrue(unitCurrentPos.isYardPosition());
                // The thread yard here is 1112, so the unit must still sit in the yard where it
                // was built, not the yard that ran the stuff.
                TestCase.assertEquals(ContextHelper.getThreadYard().getYrdId(), unitCurrentPos.getPosLocId());
                TestCase.assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
                TestCase.assertEquals(FreightKindEnum.FCL, unit.getUnitFreightKind());

            }
        });
    }


    /**
     * Runs in one long session instead of callbacks. The unit goes through discharge, load back
     * onto the same vessel, and a second discharge before stuffing, and the stuffed visit must
     * stay ACTIVE.
     */
    public void testStuffUnitAfterLoadandDischarge() throws BizViolation {

        // The storage cue set here is cleared in the finally block so it does not carry over into
        // other tests.
        setStorageCueCpx();
        startHibernateAtYard1111();
        ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String ctrId = "TEST0023447";
        String cvId = "TSCVST";
        String lineId = "MSON";

        LineOperator line = LineOperator.findOrCreateLineOperator(lineId);

        purgeUnitsByEqId(ctrId, complex);
        // Clears the unit and any earlier visits with this id in the complex, so the vessel visit
        // below is new.
        purgeAllVisits(complex, cvId);

        String currentPort = facility.getFcyRoutingPoint().getPointId();

        CarrierVisit cv = getVvFinder().createTestVesselVisit(facility, "MCLSS", "TSCV", lineId, cvId, "TSCVSL", "TSCVSLNM", "TSCVLYD", "TSCVCAL", "TSCVIBVYG", "TSCVOBVYG", null);
        cv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
        // The second call is at this facility's own routing point, the port where the unit is
        // discharged and loaded.
        cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});
        Long cvGkey = cv.getCvGkey();
        EquipType eqtyp = EquipType.findEquipType("2200");
        Unit unit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit stuffedUfv = null;
        try {
            UserContext user = ContextHelper.getThreadUserContext();
            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");

            user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());

            Container ctr = findOrCreateTestContainer(ctrId, eqtyp.getEqtypId());
            ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "121212", null);

            // The vessel is moved to INBOUND, and the unit's outbound carrier is set to the same
            // vessel, before ARRIVED. This puts the unit on board an arrived vessel that it can
            // also be loaded back onto.
            cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            ufv.setFieldValue(InventoryField.UFV_ACTUAL_OB_CV, cv);
            ufv.setFieldValue(InventoryField.UFV_INTENDED_OB_CV, cv);
            getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv, null, false);


            unit = ufv.getUfvUnit();
            unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
            unit.setFieldValue(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
            // The unit must still be ACTIVE after arrival, or the discharge that follows would not
            // apply to a live visit.
            assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

            getMngr().dischargeUnitFromInboundVisit(ufv, cv.getCvCvd(), null, null, null);
            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

            getMngr().loadUnitToOutboundVisit(ufv, cv, null, "123456", null);

            // The second discharge after the load must again leave the unit in the yard. Stuffing
            // below uses the active visit as it stands after this round trip.
            getMngr().dischargeUnitFromInboundVisit(ufv, cv.getCvCvd(), null, null, null);
            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());


            TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
            stuffedUfv = tm.stuffUnit(unit.getUnitActiveUfv(), null, false, null, "stuffed");
            assertEquals(UnitVisitStateEnum.ACTIVE, stuffedUfv.getUfvVisitState());

        } catch (BizViolation bv) {
            failOnException("", bv);
            // The return happens after the failure is recorded, and the finally block still closes
            // the session.
            return;
        } finally {
            // Closes the session even when a step fails, so the next test does not start inside
            // this one's transaction.
            endHibernate();
            nullifyStorageCueCpx();

        }
    }

    public void testStuffUnitWithAutoUpdateRule() throws BizViolation {
        String ctrId = "USRU1234666";
        // One-element arrays let the anonymous callbacks below write the gkeys back, because Java
        // only lets inner classes capture effectively final locals.
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] unitGkey = new Serializable[1];
        String holdName = "PAYMENT_HOLD";
        String bizSrvName = "PAYMENT_HOLD_SRV";
        String ruleName = "STORAGE_HOLD";
        Unit unit = null;
        UnitFacilityVisit ufv = null;

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //delete existing unit
                // Find the complex where this test is to be run
                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                //delete any units matching our test CTR id.
                purgeUnitsByEqId(ctrId, complex);
                // Runs in its own transaction, after any units for the test container are purged
                // and before the hold and rule are set up again.
                ServiceTestUtils.deleteAutoUpdateRule(AutoUpdateRule.findAutoUpdateRule(ruleName).getAutorlGkey());
            }
        });

        MessageCollector mc = createHoldOrPermission(EventEnum.UNIT_DELIVER.getKey(), holdName, bizSrvName, ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        //Create Auto update rule for creating unit with category Storage and UNIT_ACTIVATE Event. When unit is created with category Storage this rule should get triggered.
        ValueObject vaoAll = createVaoEntry(0, null, PredicateVerbEnum.AND, null);
        ValueObject vao;
        ValueHolder[] childPredicates = new ValueHolder[1];
        vao = createVaoEntry(0, InventoryField.UNIT_CATEGORY, PredicateVerbEnum.EQ, UnitCategoryEnum.STORAGE);
        childPredicates[0] = vao;
        vaoAll.setFieldValue(SimpleSavedQueryField.PRDCT_CHILD_PRDCT_LIST, childPredicates);
        SavedPredicate sp = new SavedPredicate(vaoAll);
        // The event type must be "UNIT_ACTIVATE" for the rule to fire when the unit is created as
        // STORAGE, as the comment above says.
        AutoUpdateRule autoUpdateRule = ServiceTestUtils.findOrCreateAutoUpdateRule(ruleName, EventType.findEventType("UNIT_ACTIVATE"), sp, null, null);
        //Links PAYMENT_HOLD to the auto update rule as a release flag. No hold should remain on the unit after it is stuffed and its category becomes Export.
        FlagType holdOrPermFlagType = FlagType.findFlagType(holdName);
        AutoUpdateFlag holdUpdateFlag1 = AutoUpdateFlag.findAutoUpdateFlag(holdOrPermFlagType, autoUpdateRule);
        // The flag is only created when none exists for this flag type and rule, so repeated runs
        // never add a second link.
        if (holdUpdateFlag1 == null) {
            holdUpdateFlag1 = new AutoUpdateFlag();
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, autoUpdateRule);
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, holdOrPermFlagType);
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, Boolean.TRUE);
            _hibernateApi.saveOrUpdate(holdUpdateFlag1);
        }
        endHibernate();

        startHibernateAtYard1111();
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
            //					createContainer.
            Container ctr = findOrCreateTestCtr(ctrId, "2200", line.getBzuId());
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());

            // Create an active UFV for the test
            ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            // This slot holds the original UFV's gkey only until line 151 overwrites it with the
            // stuffed UFV's gkey. The load at line 159 depends on that overwrite.
            ufvGkey[0] = ufv.getUfvGkey();
            unit = ufv.getUfvUnit();
            // STORAGE matches the rule's only predicate (UNIT_CATEGORY EQ STORAGE). Any other
            // category here would keep the rule from selecting this unit.
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            unit.updateFreightKind(FreightKindEnum.MTY);
            unitGkey[0] = unit.getUnitGkey();
            assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1111();
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        sm.applyHold(holdName, unit, null, null, "Payment Hold");
        // The literal must stay equal to holdName. The final assertNull checks that this same hold
        // is gone after stuffing.
        assertEquals("PAYMENT_HOLD", unit.getUnitAppliedHoldOrPermName());
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnit(unitGkey[0]);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                try {
                    // Stuff into normal yard transient unit
                    UnitFacilityVisit stuffedUfv = tm.stuffUnit(unit.getUnitActiveUfv(),  // UFV to stuff into
                            null,      // CV
                            false,   // force
                            null, // tag
                            "stuffed");     //note
                    ufvGkey[0] = stuffedUfv.getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Unit Stuff failed...", inBizViolation);
                }
            }
        });
        //Check the holds are removed and category is set to EXPORT after unit got stuffed.
        startHibernateAtYard1111();
        // ufvGkey[0] now refers to the UFV returned by stuffUnit, so the checks below apply to the
        // stuffed unit and not the original storage unit.
        ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);
        assertNotNull(ufv);
        unit = ufv.getUfvUnit();
        assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        assertNull(unit.getUnitAppliedHoldOrPermName());
        endHibernate();
    }

    /**
     * Builds one saved-predicate node. Order is stored as a Long, and the node is never negated
     * and takes no parameter. The AND root passes null metafield and value.
     */
    private ValueObject createVaoEntry(long inOrder, MetafieldId inMetafieldId, PredicateVerbEnum inVerbEnum, Object inValue) {
        ValueObject vao = new ValueObject("SavedPredicate");
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, inMetafieldId);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, inVerbEnum);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_VALUE, inValue);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_UI_VALUE, null);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_ORDER, new Long(inOrder));
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.FALSE);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);
        return vao;
    }

    public void testStuffUnitWithChassis() throws BizViolation {

        startHibernateAtYard1111();
        //Get the complex where the test is to be run
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String ctrId = "TEST0023447";
        String cvId = "TSCVST";
        String lineId = "MSON";
        String chsId = getUniqueId("APDZ", 7);
        LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
        // Create test data.
        purgeUnitsByEqId(ctrId, complex);
        purgeAllVisits(complex, cvId);
        String currentPort = facility.getFcyRoutingPoint().getPointId();

        CarrierVisit cv = getVvFinder().createTestVesselVisit(
                facility,
                "MCLSS",
                "TSCV",
                lineId, //line id
                cvId,
                "TSCVSL", //vessel id
                "TSCVSLNM", //vessel name
                "TSCVLYD",
                "TSCVCAL",
                "TSCVIBVYG",
                "TSCVOBVYG",
                null);
        cv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
        cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});

        cv.getCvGkey();

        Serializable unitGkey = null;
        EquipType eqtyp = EquipType.findEquipType("2200");
        Unit unit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit stuffedUfv = null;


        endHibernate();

        try {
            startHibernateAtYard1111();
            UserContext user = ContextHelper.getThreadUserContext();
            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
            user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());

            findOrCreateTestContainer(ctrId, eqtyp.getEqtypId());


            try {
                unitGkey = createYardbornUnitAndUfv(
                        ctrId,
                        cv,
                        cv,
                        UfvTransitStateEnum.S40_YARD,
                        UnitCategoryEnum.STORAGE,
                        "F07G.1");
            } catch (BizViolation inBizViolation) {
                failOnException("Unit could not be created!", inBizViolation);
            }
            endHibernate();

            startHibernateAtYard1111();

            unit = Unit.hydrate(unitGkey);
            ufv = unit.getUnitActiveUfv();
            unit.setFieldValue(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);

            assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
            // Stuffing is tested from a yard position. The unit was created at "F07G.1" with
            // transit state S40_YARD.
            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

            try {
                // A chassis failure is only logged, so the test goes on. The assertNotNull at line
                // 284 then fails, because no carriage was attached.
                Chassis chs = Chassis.findOrCreateChassis(chsId, "CH20", DataSourceEnum.TESTING);
                if (chs != null) {

                    unit.attachCarriage(chs);
                }
            } catch (BizViolation inBizViolation) {
                LOGGER.error(inBizViolation.getMessage());
            }

            // Flushes the attach before the session ends, so the reload at line 272 sees the
            // chassis on the unit.
            _hibernateApi.flush();
            endHibernate();


            TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");

            startHibernateAtYard1111();
            unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
            // Stuff into normal yard transient unit
            stuffedUfv = tm.stuffUnit(unit.getUnitActiveUfv(),  // UFV to stuff into
                    null,      // CV
                    false,   // force
                    null, // tag
                    "stuffed");     //note

            assertEquals(UnitVisitStateEnum.ACTIVE, stuffedUfv.getUfvVisitState());

            Unit stuffedUnit = stuffedUfv.getUfvUnit();
            UnitEquipment stuffedUnitCarriage = stuffedUnit.getUnitCarriageUe();
            // The chassis attached before stuffing must still be the carriage of the unit returned
            // by stuffUnit.
            assertNotNull("Carriage no longer attached to Unit", stuffedUnitCarriage);
            endHibernate();
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
    }

    public void testStripUnitWithoutGoodsID() {
        String ctrId = "SENR1111222";
        // Slot 0 holds the original UFV and slot 1 the stripped one. Slot 1 stays null unless
        // stripUnit returns.
        final Long[] ufvGkey = new Long[2];
        final Long[] unitGkey = new Long[1];

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
        //					createContainer.
        Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
        assertTrue("Container is not created ", ctr != null);

        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
        endHibernate();

        startHibernateAtYard1111();
        Unit unit = null;
        try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            ufvGkey[0] = ufv.getUfvGkey();
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.EXPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            unitGkey[0] = unit.getUnitGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        unit = reloadUnit(unitGkey[0]);
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
        try {
            UnitFacilityVisit strippedUfv = tm.stripUnit(unit.getUnitActiveUfv(), null, true, null, "stripped");
            ufvGkey[1] = strippedUfv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            // Only a required-field violation is accepted. A violation with any other message key
            // fails the test here.
            assertTrue(" ", inBizViolation.getMessageKey().equals(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD));
        }

        // Passes only when stripUnit did not return a UFV. A successful strip sets slot 1 and
        // fails the test.
        assertTrue("The Unit is Stripped ", ufvGkey[1] == null);
        endHibernate();
    }

    public void testDeriveUnitCategory() {

        startHibernateAtYard1111();
        Facility facility = ContextHelper.getThreadFacility();
        RoutingPoint currentPort = facility.getFcyRoutingPoint();

        RoutingPoint sea = RoutingPoint.findOrCreateRoutingPoint("SEA", "USSEA");
        RoutingPoint oak = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");

        UnitManager um = getMngr();

        // set this to true up top
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                setSetting(InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY, true);
            }
        });

        LOGGER.info("calling driveUnitCategory method of UnitManager");

        UnitCategoryEnum category = null;

        RefCountry polCntry = null;
        RefCountry podCntry = null;

        DomainQuery dq = QueryUtils.createDomainQuery("RefCountry").addDqPredicate(PredicateFactory.eq(ReferenceField.CNTRY_CODE, "US"));
        List list = _hibernateApi.findEntitiesByDomainQuery(dq);
        assertNotNull("Country list is null.", list);
        assertTrue("No country found with country code US.", !list.isEmpty());
        RefCountry country = (RefCountry) list.get(0);


        dq = QueryUtils.createDomainQuery("UnLocCode").addDqPredicate(PredicateFactory.eq(ArgoRefField.UNLOC_PLACE_CODE, "SEA"));
        list = _hibernateApi.findEntitiesByDomainQuery(dq);
        assertNotNull("Place list is null", list);
        assertTrue("No place found with place code SEA.", !list.isEmpty());

        dq = QueryUtils.createDomainQuery("RoutingPoint").addDqPredicate(PredicateFactory.eq(ArgoRefField.POINT_ID, "SEA"));
        list = _hibernateApi.findEntitiesByDomainQuery(dq);
        assertNotNull("Routing point is null", list);
        assertTrue("No routing point found with id 'SEA'.", !list.isEmpty());

        // Every routing point with id SEA must have the same country as the SEA point found at
        // line 340. polCntry is reset from that point on each pass.
        for (Object aPointList : list) {
            RoutingPoint point = (RoutingPoint) aPointList;
            polCntry = sea.getPointUnLoc().getUnlocCntry();
            LOGGER.info("Found a place with same routing point code as lax. It has place code id [" + point.getPointUnlocId() + "] and country [" + point.getPointUnLoc().getUnlocCntry()
                    + "] with lax place code id [" + sea.getPointUnlocId() + "] and country [" + sea.getPointUnLoc().getUnlocCntry() + "]");
            assertEquals("Found a place with same routing point code as lax. It has place code id [" + point.getPointUnlocId() + "] and country [" + point.getPointUnLoc().getUnlocCntry()
                    + "] with lax place code id [" + sea.getPointUnlocId() + "] and country [" + sea.getPointUnLoc().getUnlocCntry() + "]", point.getPointUnLoc().getUnlocCntry(), polCntry);
        }

        // This only applies when the loop did not set polCntry. Line 375 already requires at least
        // one match.
        if (sea != null && polCntry == null) {
            polCntry = sea.getPointUnLoc().getUnlocCntry();
        }

        if (oak != null) {
            podCntry = oak.getPointUnLoc().getUnlocCntry();
        }

        assertTrue("Config Setting Should be true", InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext()));
        assertNotNull("polCntry", polCntry);
        assertNotNull("podCntry", podCntry);
        // Precondition for the domestic case: the SEA and OAK points must resolve to the same
        // country, or DOMESTIC cannot be expected.
        assertTrue("ObjectUtils.equals(polCntry=" + polCntry.getCntryName() + ", podCntry= " + podCntry.getCntryName() + " ) ", ObjectUtils.equals(polCntry, podCntry));

        // This repeats the expected domestic rule locally. The setting must be on, and both
        // countries must be non-null and equal. When it fails, the logs below show which part
        // failed before the assert at line 411.
        if (InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext()) &&
                polCntry != null && podCntry != null && ObjectUtils.equals(polCntry, podCntry)) {
            category = UnitCategoryEnum.DOMESTIC;

        } else {
            LOGGER.error("Failed to compute Domestic category:  ");
            LOGGER.error("InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext())" + InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext()));
            LOGGER.error("polCntry:  " + polCntry);
            LOGGER.error("podCntry:  " + podCntry);
            LOGGER.error("ObjectUtils.equals(polCntry, podCntry):  " + ObjectUtils.equals(polCntry, podCntry));
        }

        assertEquals("Category should have been Domestic", UnitCategoryEnum.DOMESTIC, category);
        // UnitManager must agree with the local rule for SEA to OAK when no carrier visit is
        // given.
        assertEquals(UnitCategoryEnum.DOMESTIC, um.deriveUnitCategory(sea, oak, currentPort, null, null));

        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Turned off so the itinerary-based assertions below are decided without the
                // domestic rule.
                setSetting(InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY, false);
            }
        });

        VesselVisitFinder vvf = getVvFinder();
        CarrierVisit cv = vvf.createTestVesselVisit(
                facility,        //Facility
                "JCLASS",
                "DSC",
                "POPEYE",
                "DSC",
                "DSCVES1",  //Vessel id
                "DSCVESNM1",    //Vessel name
                "DSCLYD1",
                "DSCCAL1",
                "DSCIBVOY1",  //in voy
                "DSCOBVOY1", //out voy
                null);
        cv.getCvCvd().getCvdItinerary().addCarrierCall("HKG", "1", "H", new String[]{});
        cv.getCvCvd().getCvdItinerary().addCarrierCall("SIN", "1", "H", new String[]{});
        // The expected categories below depend on this itinerary. HKG and SIN are called first,
        // then the current port with "NYC" as its only listed point.
        cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[]{"NYC"});


        assertEquals(UnitCategoryEnum.IMPORT, um.deriveUnitCategory(getRoutingPoint6(), getRoutingPoint1(), currentPort, null, cv));
        // The only change from line 440 is the discharge point, NYC, which is listed on the
        // current-port call. That is the case expected to give TRANSSHIP.
        assertEquals(UnitCategoryEnum.TRANSSHIP, um.deriveUnitCategory(getRoutingPoint6(), RoutingPoint.findRoutingPoint("NYC"), currentPort, null, cv));
        assertEquals(UnitCategoryEnum.THROUGH, um.deriveUnitCategory(getRoutingPoint6(), getRoutingPoint5(), currentPort, null, cv));
        assertEquals(UnitCategoryEnum.THROUGH, um.deriveUnitCategory(getRoutingPoint6(), getRoutingPoint4(), currentPort, null, cv));
        // The same discharge point as line 443 is expected to give EXPORT when the load point is
        // getRoutingPoint1() instead of getRoutingPoint6().
        assertEquals(UnitCategoryEnum.EXPORT, um.deriveUnitCategory(getRoutingPoint1(), getRoutingPoint4(), currentPort, null, cv));
        endHibernate();
    }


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
  /*
* Description : Test Processing of ReeferMonitoring update.
*/

  public void testVerifyProcessUpdateReefer() {

    // Create a Reefer
    cleanUpTestReefer();
    Serializable gKey = createTestReefer();
    assertNotNull("Cannot create test reefer", gKey);

    // The reefer is hydrated in its own session to confirm it exists before the update is sent.
    startHibernateAtYard1111();
    Unit reefUnit = Unit.hydrate(gKey);
    assertNotNull(reefUnit);
    endHibernate();

    // The update is keyed by the unit-identity id, and vent-required-unit PERCENTAGE is the value
    // the final assertion reads back.
    String reeferXml = "<argo:reefer-monitor xmlns:argo=\"http://www.argo.example/argo\">\n" +
      "    <update-reefers>\n" +
      "\n" +
      "        <!-- 1 or more repetitions: -->\n" +
      "        <reefer-monitoring>\n" +
      "            <unit-identity id=\"REEF1234567\"/>\n" +
      "            <position loc-type=\"YARD\" location=\"YRD1111\" slot=\"111\" orientation=\"string\" carrier-id=\"string\"/>\n" +
      "            <reefer\n" +
      "                    temp-reqd-c=\"110.00\"\n" +
      "                    o2-pct=\"100.00\"\n" +
      "                    co2-pct=\"0.01\"\n" +
      "                    humidity-pct=\"10.00\"\n" +
      "                    vent-required-value=\"10.00\"\n" +
      "                    vent-required-unit=\"PERCENTAGE\"\n" +
      "                    temp-min-c=\"10.00\"\n" +
      "                    temp-max-c=\"110.00\"\n" +
      "                    temp-display-unit=\"C\"\n" +
      "                    is-power=\"N\"\n" +
      "                    wanted-is-power=\"N\"\n" +
      "                    time-latest-on-power=\"2012-01-07T11:42:56\"\n" +
      "                    time-monitor-1=\"2005-09-12T01:55:02-07:00\"\n" +
      "                    time-monitor-2=\"2006-11-29T09:20:00\"\n" +
      "                    time-monitor-3=\"2013-06-17T10:14:58\"\n" +
      "                    time-monitor-4=\"2014-10-27T02:44:59\"\n" +
      "                    is-alarm-on=\"Y\"/>\n" +
      "        </reefer-monitoring>\n" +
      "    </update-reefers>\n" +
      "</argo:reefer-monitor>";

    Document xmlDocument = XmlUtil.parse(reeferXml);
    assertNotNull(xmlDocument);

    MessageCollector inOutMessageCollector = MessageCollectorFactory.createMessageCollector();
    EntityUpdateWebserviceMessage inOutMessage = new EntityUpdateWebserviceMessage();
    Element element = xmlDocument.getRootElement();

    try {
      final QueryResultType[] result = new ReeferMonitoringWebServiceHandlerImpl().processUpdate(inOutMessageCollector,
                                                                                                 inOutMessage,
                                                                                                 getTestUserContextAtYrd1111(),
                                                                                                 element,
                                                                                                 null);
      assertNotNull(result);
    } catch (BizViolation inBizViolation) {
      failOnException("", inBizViolation);
    }

    //Re-load the container/reefer and verify that the vent unit is updated
    startHibernateAtYard1111();
    reefUnit = Unit.hydrate(gKey);
    assertNotNull(reefUnit);
    assertEquals(VentUnitEnum.PERCENTAGE, reefUnit.ensureGoods().ensureGdsReeferRqmnts().getRfreqVentUnit());
    endHibernate();

  }
/*
 * Description : Test that a departed UFV exported as visible in sparcs is imported back as not visible in sparcs.
 */

  public void testUnitVisibleSparcsWithClosedVisits() {
    final String ctrId = "UVSPRCS001";
    final String vvIbId = "INVV";
    final String vvObId = "OUTVV";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
      }
    });

    // A one-element array lets the anonymous callback hand the UFV gkey back out, because a local
    // captured by an inner class must be effectively final and so cannot be reassigned inside it.
    final Serializable[] ufvGkey = new Serializable[1];
    
    // Create a Unit    
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        final CarrierVisit ibVesselVisit = createTestVesselVisit(vvIbId, "POPEYE");
        final CarrierVisit obVesselVisit = createTestVesselVisit(vvObId, "POPEYE");

        try {
          LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");
          // The UFV is made directly in the departed state and then forced visible, which is the
          // combination the import is expected to reset.
          UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S70_DEPARTED, ibVesselVisit, obVesselVisit, "B22.2");
          assertNotNull(ufv);
          ufv.setFieldValue(InventoryField.UFV_VISIBLE_IN_SPARCS, true);
          
          ufvGkey[0] = ufv.getUfvGkey();
          Unit unit = ufv.getUfvUnit();
          unit.updateLineOperator(line);
          
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }

      }
    });

    StringBuilder unitXml = new StringBuilder("");
    startHibernateAtYard1111();
    IEntityXmlExporter exportUnits = SnxUtil.getSnxExporterForEntity("UnitFacilityVisit");
    exportUnits.setPrimaryKeys(ufvGkey);
    Iterator<Element> iter = (Iterator<Element>) exportUnits.getElementIterator();
    while(iter.hasNext()){
      Element element = iter.next();
      unitXml.append(XmlUtil.toString(element, true));
    }
    // The exporter may yield several elements, so they are wrapped in a single snx root to give
    // the SAX parser one well-formed document.
    unitXml = new StringBuilder("<snx>").append(unitXml.toString()).append("</snx>");
    endHibernate();

    // The unit is purged before import so that the import must create it from the exported XML
    // alone, and the next callback confirms no active unit is left.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
      }
    });

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assertNull(unit);
      }
    });

    InputStream ip = new ByteArrayInputStream(unitXml.toString().getBytes());
    try {
      SAXBuilder saxBuilder = new SAXBuilder();
      Document document = saxBuilder.build(ip);
     importSnx(document, getTestUserContextAtYrd1111());
    } catch (Exception e1) {
      // Any parse or import failure is rethrown as a BizFailure that carries the original
      // exception text.
      throw BizFailure.create("could not build JDOM Tree from file content: " + e1);
    } finally {
      // Closing happens in finally so the stream is released on both success and failure; a
      // failure to close is ignored.
      try {
        ip.close();
      } catch (IOException ioe) {
        //nothing we can do
      }
    }

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // The imported unit is looked up as departed, not active, because the exported UFV was in
        // S70_DEPARTED.
        Unit unit = getFndr().findDepartedUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
        assertNotNull(unit);
        UnitFacilityVisit ufv = unit.findMostRecentHistoryUfv();
        assertNotNull(ufv);
        // This is the point of the test: the export carried visible-in-sparcs as true, yet the
        // reimported departed visit must have it false.
        assertFalse(ufv.getUfvVisibleInSparcs());
      }
    });
  }

  /*
* Description : Test Processing of Change Position from Vessel to Train, Barge and Truck
*/

  public void testChangePositionFromVessel2TrnVesBrgTrk() {
    final String ctrId = "TRUS1343200";

    final String vvId1 = "VSLPI01";
    final String vvId2 = "VSLPI02";
    final String tvId = "TVLPICT";
    final String trkId = "TRKPICT";

    final String lineId = "MAT";
    final String eqTypeId = "2200";

    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
        purgeCarrierVisit(vvId1);
        purgeCarrierVisit(vvId2);
        purgeCarrierVisit(tvId);
      }
    });

    startHibernateAtYard1111();
    EquipType.findOrCreateEquipType(eqTypeId);

    // The current facility's routing point is passed into the stowplan changes together with the
    // inbound vessel visit.
    final String currentPort = ContextHelper.getThreadFacility().getFcyRoutingPoint().getPointId();
    CarrierVisit cv = createTestVesselVisit(vvId1, lineId);
    // The vessel visit is put in the inbound phase before the stowplan is applied, and the stowed
    // unit is then expected at vvId1.
    cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

    FieldChanges changes = getVesselStowplanFieldChanges(cv, ctrId, lineId, null, "HJH", currentPort);
    endHibernate();

    assertTrueResponseSuccess(stowPlanContainer(changes));

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {

        UnitFacilityVisit ufv = reloadUfvById(ctrId);

        //change position to train must be rejected
        CarrierVisit trainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy111(), tvId);
        LocPosition pos = LocPosition.createTrainPosition(trainVisit, null, null, null);
        try {
          assertNotNull(ufv);
          assertEquals(vvId1, ufv.getUfvLastKnownPosition().getPosLocId());
          // fail() throws an AssertionError rather than a BizViolation, so an accepted train
          // position escapes this catch and fails the test.
          ufv.correctPosition(pos, true);
          //Should not reach here
          fail("allowing disallowed positions");
        } catch (BizViolation bv) {
          assertException(bv, InventoryPropertyKeys.UNITS_ILLEGAL_LOCATION_CHANGE);
        }

        //change position to another vessel visit at the same facility
        pos = LocPosition.createVesselPosition(CarrierVisit.findOrCreateVesselVisit(getFcy111(), vvId2), null, null);
        // Moving to another vessel visit may be either accepted or rejected; a rejection passes
        // only if it carries the illegal-location-change key.
        try {
          assertNotNull(ufv);
          ufv.correctPosition(pos, true);
        } catch (BizViolation bv) {
          assertException(bv, InventoryPropertyKeys.UNITS_ILLEGAL_LOCATION_CHANGE);
        }

        //change position to a barge (vessel visit with a next facility)
        CarrierVisit bargeVisit = CarrierVisit.findOrCreateVesselVisit(getFcy111(), vvId2);
        bargeVisit.setCvNextFacility(getFcy112());

        try {
          assertNotNull(ufv);
          ufv.correctPosition(pos, true);
        } catch (BizViolation bv) {
          assertException(bv, InventoryPropertyKeys.UNITS_ILLEGAL_LOCATION_CHANGE);
        }

        //change position to truck
        pos = LocPosition.createTruckPosition(CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId), null, null, null);
        // Correcting a vessel position to a truck must be accepted, so any violation here fails
        // the test.
        try {
          assertNotNull(ufv);
          ufv.correctPosition(pos, true);
        } catch (BizViolation bv) {
          failOnException("", bv);
        }
        
        //and reload the unit to make sure there is now a reference to truck visit
        ufv = reloadUfvById(ctrId);
        assertNotNull(ufv);
        pos = ufv.getUfvLastKnownPosition();
        assertTrue(pos.isTruckPosition());
      }
    });
    // All messages collected inside the session must be success for the test to pass.
    assertTrueResponseSuccess(mc);

  }
  /*
* Description : A unit discharged from vessel with holds linked to auto update rules can be rectified to inbound.
*/

  public void testRectifyUnitHasHoldDuringDischarge(){
    // Unique ids keep reruns from colliding with units, flags or rules left from earlier runs,
    // since the finally block only purges the two auto update rules.
    String ctrId = ArgoTestUtil.getUniqueId("KIRU", 7);
    String vvId = ArgoTestUtil.getUniqueId("VVRU", 4);
    String lineId = "MEN";
    String flagType = ArgoTestUtil.getUniqueId("KIRF", 4);
    String autoRule = ArgoTestUtil.getUniqueId("KRLE", 4);
    String flagType1 = ArgoTestUtil.getUniqueId("NEKF", 4);
    String autoRule1 = ArgoTestUtil.getUniqueId("NRLE", 4);

    try {
      startHibernateAtYard1111();
      // Create a hold to flag
      FlagType newFlag = FlagType.findOrCreateFlagType(flagType, flagType, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
      assertNotNull("Hold/permission not found", newFlag);

      ServiceRule.findOrCreateServiceRule(flagType, ServiceRuleTypeEnum.SIMPLE_HOLD,
                 null, null, EventType.findEventType("UNIT_DISCH"),
                 FlagType.findFlagType(flagType),
                 null);

      endHibernate();
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          // create auto rule
          EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_DISCH);
          assertNotNull("EventType is null", eventType);

          AutoUpdateRule testAutoUpRule = ServiceTestUtils.findOrCreateAutoUpdateRule(autoRule, eventType, null, null, null);
          assertNotNull("AutoUpdateRule is null", testAutoUpRule);
        }
      });

      // The flag is linked to the rule only when no link exists yet, so a rerun reuses the
      // existing link instead of adding a duplicate.
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
           FlagType holdOrPermFlagType = FlagType.findFlagType(flagType);
           AutoUpdateRule autoUpRule = AutoUpdateRule.findAutoUpdateRule(autoRule);
           AutoUpdateFlag holdUpdateFlag1 = AutoUpdateFlag.findAutoUpdateFlag(holdOrPermFlagType, autoUpRule);
           if (holdUpdateFlag1 == null) {
             holdUpdateFlag1 = new AutoUpdateFlag();
             holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, autoUpRule);
             holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, holdOrPermFlagType);
             holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, false);
             _hibernateApi.saveOrUpdate(holdUpdateFlag1);
           }
        }
      });


      startHibernateAtYard1111();
      //Put 1 container on board
      EquipType eqType = EquipType.findOrCreateEquipType("2200");
      CarrierVisit cv = createTestVesselVisit(vvId, lineId);
      assertNotNull("CarrierVisit not found", cv);
      Long cvGkey = cv.getCvGkey();
      cv.safelyUpdateVisitPhase(CarrierVisitPhaseEnum.INBOUND);

      FieldChanges changes = getVesselStowplanFieldChanges(cv,
                              ctrId,
                              lineId,
                              eqType);

      endHibernate();
      assertTrueResponseSuccess(stowPlanContainer(changes));

      // Discharge records UNIT_DISCH, the event that both the simple hold rule and the first auto
      // update rule are attached to.
      BizResponse dischResponse = dischargeFromVessel(getDefaultDischargeFcs(cvGkey,ctrId));
      assertTrueResponseSuccess(dischResponse);


      startHibernateAtYard1111();
      Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(ctrId));
      assertNotNull("Unit not found", unit);
      UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
      assertNotNull("UnitFacilityVisit not found", ufv);
      // The UFV gkey is kept as a plain value because rectifyUnit runs after this session has
      // ended.
      Long ufvGkey = ufv.getUfvGkey();
      endHibernate();


      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          // create auto rule
          EventType newEventType = EventType.findOrCreateEventType("SAMPLE_ENT", "Test Event", LogicalEntityEnum.UNIT, null);
          assertNotNull("EventType is null", newEventType);
          AutoUpdateRule testAutoUpRule = ServiceTestUtils.findOrCreateAutoUpdateRule(autoRule1, newEventType, null, null, null);
          assertNotNull("AutoUpdateRule is null", testAutoUpRule);
        }
      });


      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          //Link a second hold to the second auto rule
          FlagType holdFlag = FlagType.findOrCreateFlagType(flagType1, flagType1, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
          assertNotNull("Hold/permission not found", holdFlag);
          AutoUpdateRule autoUpRule = AutoUpdateRule.findAutoUpdateRule(autoRule1);
          AutoUpdateFlag holdUpdateFlag1 = AutoUpdateFlag.findAutoUpdateFlag(holdFlag, autoUpRule);
          if (holdUpdateFlag1 == null) {
            holdUpdateFlag1 = new AutoUpdateFlag();
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, autoUpRule);
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, holdFlag);
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, false);
            _hibernateApi.saveOrUpdate(holdUpdateFlag1);
          }
        }
      });

      startHibernateAtYard1111();
      // The unit is rehydrated because the earlier instance belongs to a session that has ended.
      unit = Unit.hydrate(unit.getUnitGkey());
      EventType newEventType = EventType.findOrCreateEventType("SAMPLE_ENT", "Test Event", LogicalEntityEnum.UNIT, null);
      unit.recordUnitEvent(newEventType, null, null);
      unit.setUnitFlexString08("test");
      _hibernateApi.saveOrUpdate(unit);
      _hibernateApi.flush();
      UnitVisitStateEnum visitState = ufv.getUfvUnit().getUnitVisitState();
      endHibernate();

      // Rectify targets S20_INBOUND while keeping the unit's current visit state, and must succeed
      // even though the unit carries holds placed by auto update rules.
      FieldChanges rectifyChanges = getRectifyChanges(UfvTransitStateEnum.S20_INBOUND, visitState);
      BizResponse rectifyResp = rectifyUnit(rectifyChanges, new Serializable[] {ufvGkey});
      assertTrueResponseSuccess("Rectify Unit failed", rectifyResp);

    } finally {
      startHibernateAtYard1111();
      AutoUpdateRule autoUpRule = AutoUpdateRule.findAutoUpdateRule(autoRule);
      autoUpRule.purge();
      autoUpRule = AutoUpdateRule.findAutoUpdateRule(autoRule1);
      autoUpRule.purge();
      endHibernate();
    }

  }


  /**
   * Verifies that a stowplanned unit discharged at a facility is a through unit
   * until a facility relay exists, after which it is derived as an import unit.
   *
   * @throws com.talbero.framework.util.BizViolation
   */
  public void testDeriveUnitCategoryForRelayFacility() throws BizViolation {

    String ctrId1 = "ELAI1214007";
    String ctrId2 = "ELAI1215007";
    String facilityId = "NEK_FCY";
    String relayFacilityId = "NEK_RLY";
    String vesselVisitId = "NEKVESRLY";
    String lineId = "NEK9";
    String equipType = "2200";

    startHibernateAtCpx11();
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    Complex complex = ContextHelper.getThreadComplex();

    RoutingPoint rp1 = RoutingPoint.findOrCreateRoutingPoint("NRNEK", "NRNEK");
    assertNotNull("RoutingPoint-1 is null", rp1);
    RoutingPoint rp2 = RoutingPoint.findOrCreateRoutingPoint("RLKIR", "RLKIR");
    assertNotNull("RoutingPoint-2 is null", rp2);
    RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");

    Facility facilityNor = Facility.findOrCreateFacility(facilityId, "Normal Facility", complex, rp1);
    assertNotNull("Facility (normal) null", facilityNor);
    Facility facilityRly = Facility.findOrCreateFacility(relayFacilityId, "Relay Facility", complex, rp2);
    assertNotNull("Facility (Relay) null", facilityRly);

    //Container stowplanned before the relay exists
    Equipment eq1 = findOrCreateTestContainer(ctrId1, equipType);

    // Container stowplanned after the relay exists
    Equipment eq2 = findOrCreateTestContainer(ctrId2, equipType);

    // Ending the session commits the routing points, facilities and containers before the line and
    // vessel visit are created in a new one.
    endHibernate();
    startHibernateAtCpx11();

    LineOperator line1 = LineOperator.findOrCreateLineOperator(lineId);
    assertNotNull("LineOperator not found", line1);

    CarrierVisit vesselVisit =
            getVvFinder().createTestVesselVisit(facilityNor,
                    "NEKRLY", "FCYRLY", lineId, vesselVisitId, "NEKRLY",
                    "KIRCVESNM", "NEKRLY", "NEKRLY", "NEKRLY", "NEKRLY", null);
    assertNotNull("CarrierVisit not found", vesselVisit);

    // The itinerary calls at the routing points created above; RLKIR is the relay facility's
    // routing point and serves as the discharge port in both stowplans.
    vesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("NRNEK", "1", "H");
    vesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("RLKIR", "1", "H");
    vesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("SIN", "1", "H");

    //We assign the pod1 of the container
    endHibernate();
    // No session is open while stowplanning, and the unit it produces is read back in a fresh
    // session.
    stowplanContainer(ctrId1, "SGSIN", "RLKIR", equipType, "123451", lineId, vesselVisit);
    startHibernateAtCpx11();

    Unit unit = unitFinder.findAdvisedUnitByCarrierBestMatch(ContextHelper.getThreadComplex(), eq1, vesselVisit);
    assertNotNull("Unit not Found", unit);
    // No facility relay exists yet, so discharging at RLKIR leaves this unit a through unit.
    assertEquals(UnitCategoryEnum.THROUGH, unit.getUnitCategory());

    endHibernate();
    startHibernateAtCpx11();
    // The relay from the normal to the relay facility for vessel moves is created and committed in
    // its own session, before the second stowplan.
    FacilityRelay relay = FacilityRelay.findOrCreateFacilityRelay(facilityNor, facilityRly, LocTypeEnum.VESSEL, null, null);
    assertNotNull("FacilityRelay not created", relay);

    //We assign the pod2 of the container
    endHibernate();
    stowplanContainer(ctrId2, "SGSIN", "RLKIR", equipType, "123452", lineId, vesselVisit);
    startHibernateAtCpx11();

    unit = unitFinder.findAdvisedUnitByCarrierBestMatch(ContextHelper.getThreadComplex(), eq2, vesselVisit);
    assertNotNull("Unit not Found", unit);
    // Same port of discharge as the first container, but with the relay in place the category
    // comes out as import; the first unit is not rechecked.
    assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());

    endHibernate();
  }
  
  /**
   * An advised UFV is not visible in Sparcs, and retiring its unit must leave it that way once the
   * change is persisted.
   */
  public void testRetiredUfvVisibilityInSparcs() {
    String ctrId = "SPLU345678";
    startHibernateAtYard1111();

    // make sure container is not already in database
    purgeUnitsByEqId(ctrId);

    //Create an advised UFV
    UnitFacilityVisit ufv = null;
    // The gkey is kept so the UFV can be loaded again after the creating session has closed.
    Serializable ufvGkey = null;
    try {
      ufv = makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
      ufvGkey = ufv.getUfvGkey();
    }
    catch (BizViolation bv) {
      failOnException("", bv);
    }
    assertNotNull(ufv);
    assertFalse("Visible to Sparcs should be false, but it is : " + ufv.getUfvVisibleInSparcs(), ufv.getUfvVisibleInSparcs());
    Unit unit = ufv.getUfvUnit();
    //Make the Unit dead
    try {
      unit.makeRetired();
    } catch (BizViolation bv) {
    }
        
    endHibernate();

    //Verification
    startHibernate();
    // A new session and transaction make the load read the persisted visibility flag rather than
    // the object held by the earlier session.
    startTransaction();
    ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
    assertFalse("Visible to Sparcs should not be true, but it is : " + ufv.getUfvVisibleInSparcs(), ufv.getUfvVisibleInSparcs());
    endHibernate();
  }

  /**
   * Sets and then clears the required temperature through updateDetails, checking the stored
   * reefer requirement after each update.
   */
  public void testIsRequiresPowerValueWhenTempRquiredIsUpdated() {

    Double tempReqC = -14d;
    String ctrId = ArgoTestUtil.getUniqueId("RFRU", 7);
    // updateDetails takes an array of UFV gkeys; this one holds the single UFV created below.
    Serializable[] ufvGkeys = new Serializable[1];
    try {
      startHibernateAtYard1111();
      // Create Unit
      UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
      Unit unit = ufv.getUfvUnit();
      Equipment equipment = unit.getPrimaryEq();
      assertNotNull(equipment);
      
      //set equip type to reefer
      EquipType type = EquipType.findOrCreateEquipType("22R1");
      assertNotNull(type);
      equipment.setFieldValue(ArgoRefField.EQ_EQUIP_TYPE , type);
      assertFalse(unit.isReefer());
      ufvGkeys[0] = ufv.getUfvGkey();
    } catch (BizViolation bv) {
      failOnException("", bv);
    } finally {
      // The session is closed even on failure, because updateDetails is called with no session
      // open.
      endHibernate();
    }

    //updated Reefer Temperature in UFV
    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(UnitField.UFV_TEMP_REQUIRED_C, tempReqC);
    BizResponse response = updateDetails(ufvGkeys, changes);
    assertTrueResponseSuccess(response);
    validateRfreqTempRequiredC(ufvGkeys[0], tempReqC, false);

    //Null out Reefer Temperature in UFV
    changes = new FieldChanges();
    changes.setFieldChange(UnitField.UFV_TEMP_REQUIRED_C, null);
    response = updateDetails(ufvGkeys, changes);
    assertTrueResponseSuccess(response);
    validateRfreqTempRequiredC(ufvGkeys[0], tempReqC, true);
  }    


  /**
   * getUnitCurrentlyAttachedEquipIds gives null with nothing attached, exactly the chassis id with
   * only the chassis attached, and a value containing both ids with both attached; the order of
   * the two ids is not asserted.
   */
  public void testUnitCurrentlyAttachedEquipment() {

    String ctrId = ArgoTestUtil.getUniqueId("CONU", 7);
    String chsId = ArgoTestUtil.getUniqueId("CHSU", 7);
    String accId = ArgoTestUtil.getUniqueId("ACCU", 7);

    // The chassis and accessory are created and committed in their own transaction before the unit
    // session starts.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        findOrCreateTestChs(chsId);
        findOrCreateTestAcry(accId);
      }
    });

    startHibernateAtYard1111();
    try {
      // Create Unit
      UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
      Unit unit = ufv.getUfvUnit();
      assertNotNull("No unit found for Id:" + ctrId, unit);
      assertFalse("Unit has already attached equipment", unit.hasAnyAttachedUe());

      assertNull("Method getUnitCurrentlyAttachedEquipIds in Unit class has attached equipment ids", unit.getUnitCurrentlyAttachedEquipIds());

      Chassis chassis = Chassis.findChassis(chsId);
      UnitEquipment attachedChassisUe = unit.attachCarriage(chassis);

      assertNotNull("Chassis is not attached", attachedChassisUe);

      assertEquals("Method getUnitCurrentlyAttachedEquipIds in Unit class does not contain attached chassis equipment id", chsId, unit.getUnitCurrentlyAttachedEquipIds());

      Accessory accessory = Accessory.findAccessory(accId);
      UnitEquipment attachedAccUe = unit.attachAccessory(accessory);

      assertNotNull("Accessory is not attached", attachedAccUe);
      String currentlyAttachedIds = unit.getUnitCurrentlyAttachedEquipIds();
      assertTrue("Method getUnitCurrentlyAttachedEquipIds in Unit class does not contain attached equipment ids", currentlyAttachedIds.contains(chsId) && currentlyAttachedIds.contains(accId));

      attachedAccUe.detach("");
      // After the detach, the accessory no longer resolves to an attached unit equipment, while
      // the chassis stays attached.
      attachedAccUe = unit.getCurrentlyAttachedUe(accessory);
      assertNull("Accessory is not detached", attachedAccUe);
      assertEquals("Method getUnitCurrentlyAttachedEquipIds in Unit class does not contain attached chassis equipment id", chsId, unit.getUnitCurrentlyAttachedEquipIds());

      attachedChassisUe.detach("");
      attachedChassisUe = unit.getCurrentlyAttachedUe(chassis);
      assertNull("Chassis is not detached", attachedChassisUe);
      assertNull("Method getUnitCurrentlyAttachedEquipIds in Unit class has attached equipment ids", unit.getUnitCurrentlyAttachedEquipIds());

    }
    catch (BizViolation inBizViolation) {
      failOnException("Exception in testUnitCurrentlyAttachedEquipment()",
              inBizViolation);
    }
    endHibernate();
  }


  /**
   * A hold applied to the chassis's equipment state stays on the chassis unit after it is
   * detached, and the container no longer has a carriage unit.
   */
  public void testDetachingChsShouldRemoveImpediments() {
    String ctrId = ArgoTestUtil.getUniqueId("PAVU");
    String chsId = ArgoTestUtil.getUniqueId("PAVZ");
    String flgTypId = ArgoTestUtil.getUniqueId("PAVF");
    String eqTypeId = "SI";
    startHibernateAtYard1111();

    Unit ctrUnit = null;
    Unit chsUnit = null;
    Serializable unitGkey = null;
    Serializable chsGkey = null;
    Equipment chs = null;

    // The flag type is a hold on the equipment entity, so it is applied to the chassis's equipment
    // state rather than to a unit.
    FlagType flagType1 = FlagType.findOrCreateFlagType(flgTypId, null, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.EQ);
    assertNotNull("FlagType is null", flagType1);

    try{
      // Create CTR Unit
      UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
      ctrUnit = ufv.getUfvUnit();
      unitGkey = ctrUnit.getUnitGkey();
      chs = findOrCreateTestChs(chsId);

      // Create CHS Unit
      UnitFacilityVisit ufvChs = getMngr().createYardBornUnit(
                ContextHelper.getThreadFacility(), chs, "DB", "14138");
      chsUnit = ufvChs.getUfvUnit();
      chsUnit.getPrimaryEq();
      chsGkey = chsUnit.getUnitGkey();
    } catch (BizViolation inBizViolation) {
      failOnException("",
              inBizViolation);
    }

    // The attach runs as its own request, so the creating session is closed first.
    endHibernate();
    BizResponse response = invokeAttachEquipment(chs.getEqIdFull(), unitGkey, EqUnitRoleEnum.CARRIAGE);
    assertTrueResponseSuccess("Attach CHASSIS to CONTAINER failed", response);
    try{
      //Apply flag to chs
      startHibernateAtYard1111();
      ServicesManager srvMgr = (ServicesManager) Roastery.getBean("servicesManager");
      // The hold is applied and asserted only when the services manager accepts the flag type for
      // equipment.
      boolean isValidFlag = srvMgr.isFlagValid(LogicalEntityEnum.EQ, flagType1.getFlgtypId(), null);
      ctrUnit = reloadUnit(unitGkey);
      chsUnit = reloadUnit(chsGkey);
      if(isValidFlag)  {
        srvMgr.applyGuardedHold(flagType1.getFlgtypId(), chsUnit.getUeEquipmentState(), null, null, null);
        assertTrue(chsUnit.getUnitStoppedRoad());
        assertEquals("Unit does not have Hold", chsUnit.getUnitAppliedHoldOrPermName(), flagType1.getFlgtypId());
      }
    }  catch (BizViolation inBizViolation) {
      failOnException("",
              inBizViolation);
    }
    endHibernate();
    // Rereading in a new session shows the hold was persisted, not only set in memory.
    startHibernateAtYard1111();
    ctrUnit = Unit.hydrate(unitGkey);
    chsUnit = reloadUnit(chsGkey);
    assertNotNull("Hold is not applied to the unit", chsUnit.getUnitEquipmentState().getEqsHoldOrPermName());
    endHibernate();

    try{
      // Detach the chassis from the container
      BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
      FieldChanges fcs = new FieldChanges();
      fcs.setFieldChange(UnitField.UE_EQ_ID_FULL, chs.getEqIdFull());
      // The key passed to the detach operation is the chassis unit's gkey.
      Object[] primaryKeys = new Serializable[]{chsGkey};
      CrudOperation cop = new CrudOperation(null, 2, Unit.class.getSimpleName(), fcs, null);
      cop.setPrimaryKeys(primaryKeys);
      req.addCrudOperation(cop);
      BizResponse res = CrudDelegate.executeBizRequest(req, "invDetachEquipment");
      assertFalse("Detach CHASSIS from CONTAINER failed", res.hasRequestFailed());
    } catch (Exception ex) {
      failOnException("Detach CHASSIS from CONTAINER failed",
              ex);
    }
    try {
      //Verify the holds after detaching
      startHibernateAtYard1111();
      ctrUnit = Unit.hydrate(unitGkey);
      assertNull(ctrUnit.getUnitCarriageUnit());
      assertFalse("Hold is not removed from the unit", flagType1.getFlgtypId().equals(ctrUnit.getUnitActiveImpediments()));
      // The chassis unit is found again by its equipment rather than by the earlier gkey.
      chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
      assertNotNull("Hold is  removed from the unit", chsUnit.getUnitEquipmentState().getEqsHoldOrPermName() );
    } catch (Exception inBizViolation) {
      failOnException("Cannot detach and create the new chs ctrUnit ",
              inBizViolation);
    }
    endHibernate();
  }

  /**
   * After the chassis is detached from a container linked to a vessel visit, the chassis unit's
   * outbound carrier and its UFV's actual inbound and outbound carriers are all the generic truck
   * visit.
   */
  public void testDetachingChsShouldUpdateCarrierVisit() {
    String ctrId = "PAV1233011";
    String chsId = "PAVCHA";
    String eqTypeId = "SI";
    String cvId = "PAVCV";
    // The ids are fixed, so units left by an earlier run are purged in a separate committed
    // transaction first.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
    // make sure container is not already in database
    purgeUnitsByEqId(ctrId);
    purgeUnitsByEqId(chsId);
      }
    });
    startHibernateAtYard1111();

    Unit ctrUnit = null;
    Unit chsUnit = null;
    Serializable unitGkey = null;
    Equipment chs = null;

    try{
      // Create CTR Unit
      CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);
      // The vessel visit is arrived and put in the arrived phase before the container unit is
      // created with it.
      vesselVisit.arriveToFacility(new Date());
      vesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
      CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

      Container ctr = findOrCreateTestContainer(ctrId, "2200");
      Unit unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "B121.2", truckVisit, vesselVisit);
      assertNotNull(unit);
      unitGkey = unit.getUnitGkey();
      chs = findOrCreateTestChs(chsId);

      // Create CHS Unit
      UnitFacilityVisit ufvChs = getMngr().createYardBornUnit(
                ContextHelper.getThreadFacility(), chs, "DB", "14138");
      chsUnit = ufvChs.getUfvUnit();
      chsUnit.getPrimaryEq();
      chsUnit.getUnitGkey();
    } catch (BizViolation inBizViolation) {
      failOnException("",
              inBizViolation);
    }

    endHibernate();
    BizResponse response = invokeAttachEquipment(chs.getEqIdFull(), unitGkey, EqUnitRoleEnum.CARRIAGE);
    assertTrueResponseSuccess("Attach CHASSIS to CONTAINER failed", response);

    startHibernateAtYard1111();
    ctrUnit = Unit.hydrate(unitGkey);
    // Here the detach is keyed by the gkey of the container's carriage unit equipment, read after
    // the attach has been committed.
    Serializable chsGkey = ctrUnit.getUnitCarriageUe().getUeGkey();
    endHibernate();

    try{
      // Detach the chassis from the container
      BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
      FieldChanges fcs = new FieldChanges();
      fcs.setFieldChange(UnitField.UE_EQ_ID_FULL, chs.getEqIdFull());
      Object[] primaryKeys = new Serializable[]{chsGkey};
      CrudOperation cop = new CrudOperation(null, 2, Unit.class.getSimpleName(), fcs, null);
      cop.setPrimaryKeys(primaryKeys);
      req.addCrudOperation(cop);
      BizResponse res = CrudDelegate.executeBizRequest(req, "invDetachEquipment");
      assertFalse("Detach CHASSIS from CONTAINER failed", res.hasRequestFailed());
    } catch (Exception ex) {
      failOnException("Detach CHASSIS from CONTAINER failed",
              ex);
    }
    try {
      //Verify the carriers of the chassis unit after detaching
      startHibernateAtYard1111();
      ctrUnit = Unit.hydrate(unitGkey);
      CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      chsUnit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), chs);
      assertEquals("Outbound carrier is not updated to gen_truck after detaching", "GEN_TRUCK", chsUnit.getOutboundCv().getCvId());
      assertEquals("Outbound carrier details updated after detaching", "GEN_TRUCK", chsUnit.getUnitActiveUfv().getUfvActualObCv().getCvId());
      assertEquals("inbound carrier is not updated to gen_trunk", "GEN_TRUCK", chsUnit.getUnitActiveUfv().getUfvActualIbCv().getCvId());
    }   catch (Exception inBizViolation) {
      failOnException("Cannot detach and create the new chs ctrUnit ",
              inBizViolation);
    }
    endHibernate();
  }
    
  /*
   * Receiving a vessel unit with a too long carrier visit id fails with a string-too-long validation error.
   */
  public void testArrivePosLengthValidation() {
    String ctrId = "TAPU1234001";
    // This carrier visit id is 22 characters long, which the receive is expected to reject as too
    // long.
    String cvId = "1232TA0OEOEOLLE0LDDDFF";
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // make sure container is not already in database
        purgeUnitsByEqId(ctrId);
      }
    });
    // The length failure comes back as an error in the returned message collector; failOnException
    // covers only a BizViolation thrown by the receive call itself.
    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          receiveVesselUnit(cvId, ctrId);
        } catch (BizViolation inBizViolation) {
          failOnException("",
                  inBizViolation);
        }
      }
    });
    assertTrue(mc.hasError());
    assertResponseFailed(mc, FrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG);
  }

	public void testLastKnownPosLengthValidation(){

		final String ctrId1 = "TAPU1234005";
		final String cvId = "1232TA0OEOEOLME0LDDDFF";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// remove the unit entity , if present in  database
				purgeUnitsByEqId(ctrId1);
			}
		});

		UserContext userContext = getTestUserContextAtYrd1111();
		PersistenceTemplate pt = new PersistenceTemplate(userContext);
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					Yard yard = ContextHelper.getThreadYard();
					Facility facility = yard.getYrdFacility();
					Complex complex = facility.getFcyComplex();
					CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, cvId);
					vesselVisit.arriveToFacility(new Date());
					vesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
					CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

					//Create a unit in a yard
					Container ctr = findOrCreateTestContainer(ctrId1, "2200");
					Unit unit = createYardUnit(ctr, yard, "B121.2", truckVisit, vesselVisit);

					assertNotNull(unit);

					// The move is expected to fail a length validation. The catch below accepts a
					// BizFailure only when its cause carries the string-too-long key; a BizFailure
					// with no cause passes without any assertion.
					LocPosition pos = LocPosition.createVesselPosition(vesselVisit, "391266", null);
					unit.move(pos);

				} catch (BizFailure inBizFailure) {
					// The cause is cast to BizViolation, so any other cause type raises
					// ClassCastException instead of a test assertion.
					BizViolation bizViolation = (BizViolation) inBizFailure.getCause();
					if (bizViolation != null)
						assertTrue( FrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG.equals(bizViolation.getMessageKey()));
				} catch (BizViolation inBizViolation) {
					failOnException("testviolation", inBizViolation);
				}
			}
		});
	}

	public void testCancelPreadvisedUnitNotRetire() {
		startHibernateAtYard1111();
		Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String eqtypId = "2000";
        String eqId = "PAOS1234001";
        purgeUnitsByEqId(eqId);

        EquipType.findOrCreateEquipType(eqtypId);
        Unit unit = null;
		PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
		pt.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The setting is switched on in its own transaction before the unit exists. The
				// finally block switches it off again so later tests do not inherit it.
				setSetting(ArgoConfig.CANCEL_PREADVISE_NOT_RETIRE_UNIT, Boolean.TRUE);
			}
		});

        try {
            Container ctr = findOrCreateTestContainer(eqId, eqtypId);
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(complex);
            unit = createYardUnit(ctr, yard, "C123.1", truckVisit, generic);
			unit.updateFreightKind(FreightKindEnum.MTY);
		} catch(BizViolation bv) {
            failOnException("", bv);
        }
        try {
            assertNotNull(unit);
            // The unit is already in the yard, so cancelling the preadvise must throw
            // UNIT_NOT_PREADVISED_COMPLEX even with the setting on. The fail call below runs only
            // if no exception is thrown.
            unit.cancelPreadvise();
            fail("unit is in the yard and cancelPreadvised should not be able to cancel it");
            assertNotSame("Unit is Retired", unit.getUnitActiveUfv().getUfvTransitState(), UfvTransitStateEnum.S99_RETIRED);
        } catch(BizViolation bv) {
            assertException(bv, InventoryPropertyKeys.UNIT_NOT_PREADVISED_COMPLEX);
        } finally {
			// This runs even when the assertions fail, so the setting is always restored.
			pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
			pt.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					setSetting(ArgoConfig.CANCEL_PREADVISE_NOT_RETIRE_UNIT, Boolean.FALSE);
				}
			});
		}
		endHibernate();
    }

	/**
	 * test case is validating:
	 * 1. Groovy plugin is called and event is recorded
	 * 2. Newly recorded event is updated as billable event
	 */
	public void testRecordBillableEventViaGroovyPlugin() {

		final String ctrId = "KIRU1110066";
		final String lineId = "EL5";
		final String vesselId = "EL5_V";
		// Single-element arrays let the anonymous callbacks hand keys back to the method, because
		// captured locals cannot be reassigned.
		final Serializable[] unitKey = new Serializable[1];
		final Serializable[] billEventKey = new Serializable[1];
		final Serializable[] noticeEventKey = new Serializable[1];
		final String groovyName = "RecordEventInGenNotice.groovy";
		final String groovyPlugin = "RecordEventInGenNotice";


		try {
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {

					// remove the unit entity , if present in  database
					purgeUnitsByEqId(ctrId);
					// Stale notice requests on this container would also fire when the notice
					// event is recorded, so they are removed first.
					purgeCarrierVisit(vesselId);
					purgeNoticeRequestWithId(ctrId);
				}
			});

			MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {

					NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");

					EventType billEventType = EventType.findOrCreateBillableEventType("TEST_BILL_EVENT", "", LogicalEntityEnum.UNIT, null);
					assertNotNull("Event type (TEST_BILL_EVENT) not found", billEventType);
					billEventKey[0] = billEventType.getPrimaryKey();

					EventType noticeEvent = EventType.findOrCreateEventType("TEST_NOTICE_EVENT", "", LogicalEntityEnum.UNIT, null);
					assertNotNull("Event type (TEST_NOTICE_EVENT) not found", noticeEvent);
					// The notice event is marked notifiable so that the container notice request
					// created below can act on it.
					noticeEvent.setFieldValue(ServicesField.EVNTTYPE_IS_NOTIFIABLE, Boolean.TRUE);
					noticeEventKey[0] = noticeEvent.getPrimaryKey();

					NoticeRequest nr = noticeManager.createContainerNoticeRequest(noticeEvent, ctrId, "notice.user@mail.example");
					// With the GROOVY action, the request runs the message template set below as
					// Groovy code.
					nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
					nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test record billable event via Groovy");

					String groovy = loadFileAsStringFromClasspath(groovyName);

					DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(groovyPlugin);
					// An existing plugin is reused, and its code is overwritten with the classpath
					// script, so a rerun always runs the current script.
					boolean isCreating = (digitalAsset == null);
					if(isCreating) {
						//Create the Digital Asset - Groovy plugin.
						digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY,
								groovyPlugin, groovyPlugin, groovy.getBytes());
						HibernateApi.getInstance().save(digitalAsset);
					} else if (groovy != null) {
						FieldChanges newChanges = new FieldChanges();
						newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovy);
						digitalAsset.applyFieldChanges(newChanges);
					}
					// The template passes the recorded event to the plugin's execute method. The
					// plugin is expected to record TEST_BILL_EVENT, which the assertions check
					// later.
					String groovyCode = "api.getGroovyClassInstance(\"" + groovyPlugin + "\").execute(event, \"\");\n";
					nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE, groovyCode);
				}
			});

			assertTrueResponseSuccess(mc);

			//create equip, vessel and vesselvisit at yard complex
			sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				protected void doInTransaction() {
					try {
						LineOperator.findOrCreateLineOperator(lineId);
						CarrierVisit cv = createTestVesselVisit(vesselId, lineId);
						cv.arriveToFacility(null);

						CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
						Container ctr = createContainer(ctrId, "2200");
						Unit yardUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", genCv, cv);
						assertNotNull("unit not found", yardUnit);
						unitKey[0] = yardUnit.getPrimaryKey();
					} catch (BizViolation bv) {
						failOnException("Failed to create test data: ", bv);
					}
				}
			});

			startHibernateAtYard1111();
			Unit unit = (Unit) _hibernateApi.load(Unit.class, unitKey[0]);
			assertNotNull("unit not found", unit);
			UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
			assertNotNull("UnitFacilityVisit", ufv);

			EventType eventType = (EventType) _hibernateApi.load(EventType.class, noticeEventKey[0]);
			assertNotNull("Event type (TEST_NOTICE_EVENT) not found", eventType);

			ServicesManager srvMgr = (ServicesManager) Roastery.getBean("servicesManager");
			// Recording the notice event on the unit is what triggers the notice request and,
			// through it, the plugin.
			srvMgr.recordEvent(eventType, "test-user", null, null, ufv.getUfvUnit(), null, ArgoUtils.timeNow());
			// The session that recorded the event ends here, and the billable event is looked up
			// in a new session.
			endHibernate();

			startHibernateAtYard1111();
			sleep(10);
			Unit unit1 = (Unit) _hibernateApi.load(Unit.class, unitKey[0]);
			assertNotNull("unit not found", unit1);

			EventType eventType1 = (EventType) _hibernateApi.load(EventType.class, billEventKey[0]);
			assertNotNull("Event type (TEST_BILL_EVENT) not found", eventType1);
			ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");

			// Both the existence and the billable flag of the most recent TEST_BILL_EVENT are
			// checked. A plugin that records the event as non-billable fails at the second
			// assertion.
			assertTrue("Event 'TEST_BILL_EVENT' is not recorded", sm.hasEventTypeBeenRecorded(eventType1, unit1));

			Event ee = (Event) sm.getMostRecentEvent(eventType1, unit1);

			assertTrue("Event 'TEST_BILL_EVENT' recorded is not updated as billable", ee.isEventTypeBillable());
			endHibernate();
		} catch (BizViolation bv) {
			failOnException("Test case failed because of - ", bv);
		}finally{
			// Cleanup runs even after a failure. The plugin is deleted so the next run takes the
			// create path again.
			startHibernateAtYard1111();
			purgeUnitsByEqId(ctrId);
			purgeCarrierVisit(vesselId);
			purgeNoticeRequestWithId(ctrId);
			DigitalAsset plugin = DigitalAsset.findGroovyClass(groovyPlugin);
			_hibernateApi.delete(plugin, true);
			endHibernate();
		}

	}

	/**
	 * Strip the unit, then validate that the chassis is detached from the old unit
	 * and attached to the newly created storage unit.
	 */
	public void testCarriageDetachAttachOnStripping() {
		final String ctrId = "MMUN429471";
		final String chsId = "MMCH429471";
		// Slot 0 holds the original visit, and slot 1 holds the visit returned by the strip.
		final Long[] ufvGkey = new Long[2];
		final Long[] unitGkey = new Long[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctrId);
			}
		});

		// first setup = create line operator and container
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// and a line op too
				LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
				Container ctr = findOrCreateTestCtr(ctrId, "2000", line.getBzuId());
				assert(ctr != null);
				// The operator is set by gkey on the container, after lookup by id, so the unit
				// built from it has an operator.
				ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR,line.getBzuGkey() );
			}
		});

		// now make the ufv and unit
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Chassis chs = findOrCreateTestChs(chsId);
					UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
					ufvGkey[0] = ufv.getUfvGkey();
					com.talbero.inventory.business.units.Unit unit = ufv.getUfvUnit();
					unit.updateCategory(UnitCategoryEnum.EXPORT);
					unit.updateFreightKind(FreightKindEnum.FCL);
					// The chassis is attached before stripping so the test can check that it moves
					// to the new unit.
					unit.attachCarriage(chs);
					unitGkey[0] = unit.getUnitGkey();
				} catch (BizViolation e) {
					failOnException("Chassis is not attached", e);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				final com.talbero.inventory.business.units.Unit unit = reloadUnit(unitGkey[0]);
				TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
				UnitFacilityVisit strippedUfv = null;
				try {
					strippedUfv = tm.stripUnit(unit.getUnitActiveUfv(), null, false, null, "stripped");
					ufvGkey[1] = strippedUfv.getUfvGkey();
				} catch (BizViolation bv) {
					failOnException("Unit Strip failed...", bv);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				final com.talbero.inventory.business.units.Unit stripedUnit = reloadUnit(unitGkey[0]);
				// After the strip, the original unit must no longer carry the chassis.
				assertNull("Chassis is not detached from the retired Unit", stripedUnit.getUnitCarriageUe());
				ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
				List srvList = srvcMgr.getEventHistory(stripedUnit);
				ArrayList<String> events = new ArrayList<String>();
				for (Iterator itr = srvList.iterator(); itr.hasNext();) {
					events.add(((IEvent) itr.next()).getEventTypeId());
				}

				// Detaching must not record a yard move or a dismount on the original unit.
				assertFalse("Wrong yard move event is recorded ", events.contains(EventEnum.UNIT_YARD_MOVE.getKey()));
				assertFalse("Unit dismount event should not be recorded", events.contains(EventEnum.UNIT_DISMOUNT.getKey()));

				//Now it should be in storage state
				com.talbero.inventory.business.units.Unit newCtrunit = reloadUfv(ufvGkey[1]).getUfvUnit();

				// The new unit is expected to be an empty storage unit that now carries the
				// chassis. No mount event may be recorded for this transfer.
				assertEquals(UnitCategoryEnum.STORAGE, newCtrunit.getUnitCategory());
				assertEquals(FreightKindEnum.MTY, newCtrunit.getUnitFreightKind());
				assertNotNull("Chassis is not attached to storageEmpty Unit", newCtrunit.getUnitCarriageUe());


				List srvList1 =  srvcMgr.getEventHistory(newCtrunit);
				ArrayList<String> events1 = new ArrayList<String>();
				for(Iterator itr = srvList1.iterator(); itr.hasNext();) {
					events1.add(((IEvent)itr.next()).getEventTypeId());
				}

				assertFalse("Unit mount event should not be recorded", events1.contains(EventEnum.UNIT_MOUNT.getKey()));
			}
		});


	}

	public void testLoadWithMultipleOpenStorageEvents() {

		final String ctr1 = "TSTU4207110";
		final String chs1 = "NYKZ634543";
		final String lineId = "APL";
		final String vvId = "APL01";
		final Serializable[] ctrGkey = new Serializable[1];
		final Serializable[] ufv1Gkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// remove the unit entity , if present in  database
				purgeUnitsByEqId(ctr1);
				purgeUnitsByEqId(chs1);
			}
		});

		startHibernateAtYard1111();

		LineOperator.findOrCreateLineOperator(lineId);
		RoutingPoint.resolveRoutingPointFromPortCode("KAH");
		CarrierVisit cv = createTestVesselVisit(vvId, lineId);
		// The gkey is kept so the vessel visit can be reloaded in the later transaction.
		Serializable vvGkey = cv.getCvGkey();
		endHibernate();

		startHibernateAtYard1111();
		createUnitInYard(ctr1, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
		UnitFacilityVisit ufv = reloadUfvById(ctr1);

		// Two STORAGE chargeable events are opened on the same visit. The load below must still
		// succeed with more than one open storage event.
		ChargeableUnitEvent cue = ChargeableUnitEvent.create(ufv.getUfvGkey(), ContextHelper.getThreadOperator());
		cue.setBexuEventType("STORAGE");
		cue.setBexuFacility(ContextHelper.getThreadFacility());
		ChargeableUnitEvent cue1 = ChargeableUnitEvent.create(ufv.getUfvGkey(), ContextHelper.getThreadOperator());
		cue1.setBexuEventType("STORAGE");
		cue1.setBexuFacility(ContextHelper.getThreadFacility());


		assert(ufv != null);
		Unit unit = ufv.getUfvUnit();
		assertTrue("UFV should be active", ufv.isActive());
		assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

		assertNotNull("expected non-null attach time", unit.getUnitPrimaryUe().getUeAttachTime());
		assertNull("expected null detach time", unit.getUnitPrimaryUe().getUeDetachTime());
		endHibernate();

		MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					UnitFacilityVisit ufv = reloadUfvById(ctr1);
					assert(ufv != null);
					Unit unit = ufv.getUfvUnit();
					// The vessel visit must arrive at the facility before the unit can be moved to
					// a stow position on it.
					CarrierVisit vesselVisit = reloadCv(vvGkey);
					arriveCarrierToFacility(vesselVisit, null);
					LocPosition stowPosition = LocPosition.createVesselPosition(vesselVisit, "030402", null);
					unit.move(stowPosition);
				} catch (BizViolation bv) {
					// doInTransaction declares no checked exceptions, so the violation is rethrown
					// wrapped as a BizFailure.
					throw BizFailure.wrap(bv);
				}
			}
		});
		// The load passes only if the transaction's message collector holds no error.
		assertFalse(msgs.toString(), msgs.hasError());
	}

    public void testUnitYardMoveEventNotLoggedOnStuffing() {
        final String ctrId = "MMUN568351";
        // Single-element and two-element arrays carry gkeys out of the anonymous callbacks, whose
        // captured locals must be final; index 0 is the first UFV, index 1 the stuffed one.
        final Long[] ufvGkey = new Long[2];
        final Long[] unitGkey = new Long[1];
        // Each invoke runs its own transaction, so the purge is committed before the container is
        // created again.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId("MMUN568351");
            }
        });
        // Create Unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                Container ctr = findOrCreateTestCtr("MMUN568351", "2000", line.getBzuId());
                // Java assert statements only run when assertions are enabled with -ea.
                assert ctr != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            }
        });
        // Make UFV and set as EMPTY
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv("MMUN568351", UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    // The unit is made empty before the stuff step.
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occured on unit rectify", inBizViolation);
                }
            }
        });
        // Stuff the unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnit(unitGkey[0]);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                try {
                    UnitFacilityVisit stuffedUfv = tm.stuffUnit(unit.getUnitActiveUfv(), null, false, null, "stuffed");
                    ufvGkey[1] = stuffedUfv.getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Unit Stuff failed...", inBizViolation);
                }
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Loads the unit by its original gkey, so the assertion covers the event history
                // of the unit that was stuffed.
                Unit stuffedUnit = reloadUnit(unitGkey[0]);
                ServicesManager srvcMgr =  (ServicesManager) Roastery.getBean("servicesManager");
                List srvList = srvcMgr.getEventHistory(stuffedUnit);
                ArrayList events = new ArrayList();
                for (Iterator itr = srvList.iterator(); itr.hasNext();) {
                    events.add(((IEvent) itr.next()).getEventTypeId());
                }
                // Stuffing must not record a UNIT_YARD_MOVE event against the unit.
                TestCase.assertFalse("Wrong yard move event is recorded ",
                    events.contains(EventEnum.UNIT_YARD_MOVE.getKey()));
            }
        });
    }

    public void testUpdateRoutingForPlannedCarrierVisit() throws BizViolation {

        // Set data
        final String eqId = "QWEU59841";
        final String obCvId1 = "BARGEVES1";
        final String obCvId2 = "BARGEVES2";
        // updateRouting takes an array of gkeys; this one holds a single UFV.
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] uyvGkey = new Serializable[1];
        CarrierVisit obCv1, obCv2;
        FieldChanges changes;
        UnitFacilityVisit ufv = null;
        WorkInstruction vslLoadWorkInst = null;
        UnitYardVisit uyv;


        // Hibernate session
        startHibernateAtYard1111();

         //Cleanup Ctr
        purgeUnitsByEqId(eqId);

        // Cleanup CV
        purgeAllVisits(ContextHelper.getThreadComplex(), obCvId1);
        purgeAllVisits(ContextHelper.getThreadComplex(), obCvId2);

        // Ending the session commits the purge before the carrier visits and unit are created
        // again.
        endHibernate();

        //Hibernate session
        startHibernateAtYard1111();

        // BargeVes Itinerary
        getCarrierItinerary1();

        // Set carrier
        obCv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), obCvId1);
        assertNotNull(obCv1);
        obCv2 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), obCvId2);
        assertNotNull(obCv2);

        try {
            // Create container, and unit
            findOrCreateTestContainer(eqId, "2200");

            // Create unit in Yard
            ufvGkey[0] = createUnitInYard(eqId, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
            ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertNotNull("UFV is null", ufv);
            ufv.updateObCv(obCv1);

            Unit unit = ufv.getUfvUnit();
            assertNotNull("Unit is null", unit);
        } catch (BizViolation e) {
            failOnException("", e);
            // The return keeps the assertions below from running with ufv possibly null.
            return;
        }

        assertTrue("Outbound carrier is not matched", obCv1.equals(ufv.getUfvActualObCv()));
        endHibernate();

        startHibernateAtYard1111();
        // Hydrated again because the entity from the ended session is no longer attached.
        ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        uyv = ufv.getUyvForYard(getYrd1111());
        uyvGkey[0]  = uyv.getUyvGkey();

        endHibernate();
        startHibernateAtYard1111();
        // Create Vessel load with given visit
        Serializable workInstGkey = createWorkInstruction(uyvGkey[0], WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);
        assertNotNull("Vessel Load WI is not created", workInstGkey);
        vslLoadWorkInst = WorkInstruction.hydrate(workInstGkey);
        assertNotNull("Work Instrcution is not found", vslLoadWorkInst);
        // The work instruction now points at BARGEVES2 while the UFV still routes to BARGEVES1,
        // the mismatch the reroute has to handle.
        vslLoadWorkInst.updateWiCarrierLocId(obCvId2);
        HibernateApi.getInstance().saveOrUpdate(vslLoadWorkInst);
        assertTrue("Work Instruction outbound carrier is not matched",
            obCvId2.equals(vslLoadWorkInst.getWiCarrierLocId()));

        endHibernate();
        startHibernateAtYard1111();
        // Now set carrier with barge ves2
        changes = new FieldChanges();
        // Declared and intended outbound visits are both set to BARGEVES2.
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, obCv2.getCvGkey());
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obCv2.getCvGkey());
        try {
            getRerouteMngr().updateRouting(ufvGkey, changes);
        } catch (BizViolation e) {
            failOnException("", e);
            return;
        }

        ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        // Rehydrated after updateRouting so the check reads the routing as updated.
        assertTrue("Unit outbound is not updated", obCv2.equals(ufv.getUfvActualObCv()));
        endHibernate();
    }

    /**
     * <pre>
     * 1. Thread1 waits until Thread2 has loaded the unit, then dismounts the carriage in its own hibernate session.
     * 2. Thread2 loads the unit in another hibernate session, waits for the dismount in Thread1 and then tries
     * dismounting as well.
     * </pre>
     *
     * <pre>
     * Expected:
     * 1. After completing #1, the unit's UnitCombo should be null, i.e. carriage is dismounted. Both threads must
     * complete without errors.
     * </pre>
     *
     * @throws java.lang.InterruptedException
     */
    public void testConcurrentDismount() throws InterruptedException {
        String ctrId = "TDDU2505001";
        String chsId = "TDDCHS01";

        startHibernateAtYard1111();

        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(chsId);
        endHibernate();
        startHibernateAtYard1111();

        // create unit and mount the chassis
        try {
            makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            findOrCreateTestChs(chsId);

            attachFailOnException(ctrId,  chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        // Released once the second thread has loaded the unit
        CountDownLatch loadLatch = new CountDownLatch(1);

        DismountUnitRunnable1 dismountUnitRunnable1 = new DismountUnitRunnable1(loadLatch, ctrId);
        Thread t1 = new Thread(dismountUnitRunnable1, "Thread1");
        t1.start();
        // Gives Thread1 a second to open its transaction and start waiting on loadLatch before
        // Thread2 starts.
        Thread.sleep(1000);
        CountDownLatch dismountLatch = new CountDownLatch(1);

        // To load the unit in the Yard while unit is in the process of dismounting
        DismountUnitRunnable2 dismountUnitRunnable2 = new DismountUnitRunnable2(loadLatch, dismountLatch, ctrId);
        Thread t2 = new Thread(dismountUnitRunnable2, "Thread2");
        t2.start();
        // Only Thread1 is joined here; Thread2 stays blocked on dismountLatch until the check
        // below releases it.
        t1.join();

        assertTrueResponseSuccess("Dismount in thread1 failed!", dismountUnitRunnable1.getMc());
        print("First thread is done with the dismount, verify unitCombo");

        startHibernateAtYard1111();

        // unit is detached from carriage
        assertNull(reloadUnitById(ctrId).getUnitCombo());
        endHibernate();

        // Let second thread try with dismount now
        print("Let second thread try with dismount");
        dismountLatch.countDown();

        t2.join();
        // Read after join, so everything Thread2 registered is visible here.
        assertTrueResponseSuccess("Dismount in thread2 failed!", dismountUnitRunnable2.getMc());
        print("Done with the test");
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        final List<IEvent> events = getServiceManager().getEventHistory(ctrUnit);

        // The event history is only logged, never asserted.
        LOGGER.warn("After dismount events:");
        for(IEvent event : events){
            LOGGER.warn(event);
        }
        endHibernate();
    }


    public void testExportUnitCreatedOnReExport() {
        final String ctrId = "APKU194505";
        final Long[] ufvGkey = new Long[2];
        final Long[] unitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId("APKU194505");
            }
        });
        // Create Unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator line = LineOperator.findOrCreateLineOperator("APK");
                Container ctr = findOrCreateTestCtr("APKU194505", "2200", line.getBzuId());
                assert ctr != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            }
        });
        // Make UFV and set as FCL Import
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator("APK");
                    UnitFacilityVisit ufv = makeUfv("APKU194505", UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    // Starts from an FCL import with a line operator, the state re-export is
                    // applied to.
                    unit.setUnitCategory(UnitCategoryEnum.IMPORT);
                    unit.setUnitFreightKind(FreightKindEnum.FCL);
                    unit.setUnitLineOperator(line);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occured on unit rectify", inBizViolation);
                }
            }
        });
        // Re-Export the unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnit(unitGkey[0]);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                try {
                    UnitFacilityVisit reExportedUfv = tm.reExportUnit(unit.getUnitActiveUfv());
                    ufvGkey[1] = reExportedUfv.getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Unit ReExport failed...", inBizViolation);
                }
            }
        });

        sessionForYard1111().invokeRunnable(()-> {
            Unit unit = reloadUnit(unitGkey[0]);

            assertNotNull(unit);
            // the original unit is retired
            assertEquals(UnitVisitStateEnum.RETIRED, unit.getUnitVisitState());
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            // The active unit is looked up by container, so this finds the unit made by re-export,
            // not the retired one.
            Container ctr = Container.findContainer(ctrId);
            Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            assertNotNull(unit);
            assertNotNull(unit.getUnitActiveUfv());
            assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        }).throwIfError();
    }

    // Prefixes the thread name so the Thread1 and Thread2 steps can be told apart in the log.
    private static void print(String inPrint) {
        LOGGER.warn(Thread.currentThread().getName() + ": " + inPrint);
    }

    private class DismountUnitRunnable1 implements Runnable {
        private String _ctrId;
        private CountDownLatch _loadLatch;
        private MessageCollector _mc;

        @SuppressWarnings("unchecked")
        DismountUnitRunnable1(CountDownLatch inLoadLatch, String inCtrId) {
            _ctrId = inCtrId;
            _loadLatch = inLoadLatch;
            // Failures in a worker thread cannot fail the test directly, so they are collected
            // here and read by the test thread after join.
            _mc = MessageCollectorFactory.createMessageCollector();
        }

        @Override
        public void run() {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        print("Wait for unit to get loaded in the second thread");
                        // The return value of await is ignored, so if Thread2 has not counted down
                        // within 4 seconds, the dismount still goes ahead.
                        _loadLatch.await(4, TimeUnit.SECONDS);
                        print("Unit is loaded in the second thread");
                    } catch (InterruptedException inE) {
                        _mc.registerExceptions(inE);
                    }

                    Unit ctrUnit = reloadUnitById(_ctrId);
                    // now detach carriage
                    try {
                        print("Dismount unit");
                        ctrUnit.dismount();
                        print("Unit dismounted");
                    } catch (BizViolation inBizViolation) {
                        _mc.registerExceptions(inBizViolation);
                    }
                }
            }); // session.invoke
        }

        public MessageCollector getMc() {
            return _mc;
        }

    }

    private class DismountUnitRunnable2 implements Runnable {
        private String _ctrId;
        private CountDownLatch _dismountLatch;
        private CountDownLatch _loadLatch;
        private MessageCollector _mc;

        @SuppressWarnings("unchecked")
        DismountUnitRunnable2(CountDownLatch inLoadLatch, CountDownLatch inDismountLatch, String inCtrId) {
            _ctrId = inCtrId;
            _dismountLatch = inDismountLatch;
            _loadLatch = inLoadLatch;
            _mc = MessageCollectorFactory.createMessageCollector();
        }

        @Override
        public void run() {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // This thread loads the unit while the carriage is still mounted, so its
                    // session keeps that mounted view even after Thread1 commits the dismount.
                    Unit ctrUnit = reloadUnitById(_ctrId);
                    print("Unit loaded, carriage: " + ctrUnit.getCarriageUnit());
                    // Counted down only after the load, so Thread1 dismounts only once this
                    // session already holds the unit.
                    _loadLatch.countDown();
                    try {
                        print("Awaiting dismount to happen in the first thread");
                        // Waits at most 4 seconds; if the main thread's countDown comes later,
                        // this thread dismounts without waiting for the check on Thread1's result.
                        _dismountLatch.await(4, TimeUnit.SECONDS);
                    } catch (InterruptedException inE) {
                        _mc.registerExceptions(inE);
                    }

                    try {
                        print("Try dismounting the unit, carriage: " + ctrUnit.getCarriageUnit());
                        // Dismounts through the entity loaded before Thread1's dismount; the test
                        // expects this second dismount to register no BizViolation either.
                        ctrUnit.dismount();
                    } catch (BizViolation inBizViolation) {
                        _mc.registerExceptions(inBizViolation);
                    }
                }
            }); // session.invoke
        }

        public MessageCollector getMc() {
            return _mc;
        }

    }


    public void testDenormalizedUnitAcryEquipIds() {
        String ctrId = "TDUU2505001";
        String acryId1 = "TDUACRY01";
        String acryId2 = "TDUACRY02";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(acryId1);
        purgeUnitsByEqId(acryId2);
        endHibernate();
        startHibernateAtYard1111();

        try {
            Unit ctrUnit = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD).getUfvUnit();
            findOrCreateTestAcry(acryId1);
            findOrCreateTestAcry(acryId2);

            // With no accessories the denormalized field is null, not an empty string.
            assertNull(ctrUnit.getUnitAcryEquipIds());
            attachMulti(ctrId, acryId1, EqUnitRoleEnum.ACCESSORY);

            assertEquals(acryId1, ctrUnit.getUnitAcryEquipIds());
            attachMulti(ctrId, acryId2, EqUnitRoleEnum.ACCESSORY);

            // Ids are joined with ", " in attach order, e.g. TDUACRY01, TDUACRY02.
            assertEquals(acryId1 + ", " + acryId2, ctrUnit.getUnitAcryEquipIds());
            // Detaching the first accessory leaves only TDUACRY02, with no separator.
            reloadUnitById(acryId1).detach();

            assertEquals(acryId2, ctrUnit.getUnitAcryEquipIds());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();
    }

    public void testComboUnits() {
        String ctrId = "TCUU1234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        // The combo is created and committed on its own before any unit joins it.
        UnitCombo uc = UnitCombo.internalCreate();
        endHibernate();

        startHibernateAtYard1111();
        // A new combo has no unit collection yet, so this is null rather than empty.
        assertNull(uc.getUcUnits());
        try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            uc.add(unit.getUnitNode());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrId);
        // Reloaded by gkey so the check reads the committed membership.
        uc = (UnitCombo) HibernateApi.getInstance().load(UnitCombo.class, uc.getUcGkey());

        assertNotNull(uc.getUcUnits());
        assertTrue(uc.getUcUnits().contains(unit));
        // Both sides of the association are cleared: the unit leaves the combo's collection and
        // its combo reference is nulled.
        uc.getUcUnits().remove(unit);
        unit.setUnitCombo(null);

        endHibernate();
        startHibernateAtYard1111();
        uc = (UnitCombo) HibernateApi.getInstance().load(UnitCombo.class, uc.getUcGkey());
        assertNotNull(uc.getUcUnits());
        // After removing its only unit, the collection is empty but not null.
        assertTrue(uc.getUcUnits().isEmpty());

        // The emptied combo is deleted explicitly so it does not outlive the test.
        deleteByGkey(UnitCombo.class, uc.getUcGkey());
        endHibernate();
    }

    public void testUpdatedEquipmentChangerChanged() {
        final String ctrId = "ALPU183101";
        final String lineId = "ALL";
        final String userId = "-system-";

        // The container's equipment state is purged first, so the next session starts with no
        // changer or changed stamp on the equipment.
        MessageCollector mc1 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Equipment equipment = Equipment.findEquipment(ctrId);
                if (equipment != null) {
                    final IEquipStateManager esm = (IEquipStateManager) Roastery.getBean("equipStateManager");
                    try {
                        esm.purgeEqState(equipment);
                    } catch (BizViolation inBizViolation1) {
                        failOnException("Exception occured when purging of equipment", inBizViolation1);
                    }
                }
            }
        });
        TestUtils.assertTrueResponseSuccess(mc1);

        MessageCollector mc2 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Container container = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
                    assertNotNull(container);
                    ScopedBizUnit lineOp = ScopedBizUnit.findOrCreateScopedBizUnit(lineId, BizRoleEnum.LINEOP);
                    final IBizUnitManager bizUnitManager = (IBizUnitManager) Roastery.getBean("bizUnitManager");
                    Equipment equipment = Equipment.findEquipment(ctrId);
                    assertNotNull(equipment);
                    // These hold only because of the purge above. Without it, a stamp from an
                    // earlier run would make the null checks fail.
                    assertNull(equipment.getEqChanger());
                    assertNull(equipment.getEqChanged());
                    Serializable eqsGkey = bizUnitManager.findOrCreateEquipmentState(equipment);
                    assertNotNull(eqsGkey);
                    // Upgrading owner and operator is what stamps the changer and changed fields.
                    // The checks below expect the changer to be the system user in userId.
                    bizUnitManager.upgradeEqOwner(eqsGkey, lineOp, ContextHelper.getThreadDataSource());
                    bizUnitManager.upgradeEqOperator(eqsGkey, lineOp, ContextHelper.getThreadDataSource());
                    assertNotNull(equipment.getEqChanger());
                    assertEquals("Mismatch user update", userId, equipment.getEqChanger());
                    assertNotNull(equipment.getEqChanged());
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occured while create contianer/operator/owner", inBizViolation);
                }
            }
        });
        TestUtils.assertTrueResponseSuccess(mc2);
    }

    /**
     * When inIsNull is true, inRfreqTempRequiredC is ignored and only a null temperature passes.
     * The unit must be a reefer in either case.
     */
    private void validateRfreqTempRequiredC(Serializable inUfvGkey, Double inRfreqTempRequiredC, boolean inIsNull) {
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        Unit unit = ufv.getUfvUnit();
        GoodsBase unitGoods = unit.getUnitGoods();
        assertNotNull(unitGoods);
        ReeferRqmnts reeferRqmnts = unitGoods.getGdsReeferRqmnts();
        assertNotNull(reeferRqmnts);
        Double rfreqTempRequiredC = reeferRqmnts.getRfreqTempRequiredC();
        if (inIsNull) {
            assertNull("refreq temperature is not null " + rfreqTempRequiredC, rfreqTempRequiredC);
        } else {
            assertEquals("wrong value for temp required", inRfreqTempRequiredC, rfreqTempRequiredC);
        }
        assertTrue(unit.isReefer());
        endHibernate();
    }

    private void stowplanContainer(String inCtrId, String inPOL, String inPOD, String inEqType, String inStowPos, String inLineOp, CarrierVisit inCv) {
        // The equipment type is found or created in its own session before the stowplan request is
        // built. The request then runs as a separate business transaction.
        startHibernateAtYard1111();
        EquipType eqTyp = EquipType.findOrCreateEquipType(inEqType);
        assertNotNull("EquipType not found", eqTyp);
        endHibernate();

        //Now simulate a stowplan enter screen.
        FieldChanges stowChanges = new FieldChanges();
        stowChanges.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, inCv.getCvCvd().getCvdGkey());
        stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
        stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqTyp.getEqtypId());
        stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineOp);
        stowChanges.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
        // The combined goods and container weight is set to the type's tare weight.
        stowChanges.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqTyp.getEqtypTareWeightKg());
        stowChanges.setFieldChange(UnitField.UNIT_POL_ID, inPOL);
        stowChanges.setFieldChange(UnitField.UNIT_POD_ID, inPOD);
        stowChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, inCv.getCvId());
        stowChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, inCv.getCvGkey());
        stowChanges.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, inStowPos);
        BizRequest stowRequest = new BizRequest(getTestUserContextAtCpx11());
        // The inbound vessel is given both as the carrier visit detail gkey and, below, as the
        // declared inbound visit id and gkey.
        CrudOperation crud = new CrudOperation(null, 2, "Unit", stowChanges, null);
        stowRequest.addCrudOperation(crud);

        BizResponse stowResponse = CrudDelegate.executeBizRequest(stowRequest, "invEnterStowplan");
        assertTrueResponseSuccess(stowResponse);

    }

    @Nullable
    private Unit getUnitAfterGroovyExecution(String inUnitId, UnitCategoryEnum inUnitCategoryEnum) {
        // The loop runs this many times with sleep(1) between tries, so the real wait also
        // includes the time each lookup takes.
        int maxWaitTime = 120;   // Time elapsed in seconds after which we will timeout
        int waitTime = 0;
        Unit unit = null;
        for (int i = 0; i < maxWaitTime; i++) {   // wait for sometime to let Cargo Operations Groovy run
            unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(inUnitId));
            // A unit that exists but does not yet have the wanted category counts as not ready. It
            // is reset to null so a timeout returns null, not a unit of the wrong category.
            if (unit != null && inUnitCategoryEnum.equals(unit.getUnitCategory())) {
                // Holds the try index at which the unit was found. For example, a match on the
                // fourth try logs a wait of 3.
                waitTime = i;
                break;
            } else {
                unit = null;
                sleep(1);
            }
        }
        if (unit == null) {
            LOGGER.error(
                    "Groovy doesn't executed in " + maxWaitTime + " secs");
        } else {
            LOGGER.info(
                    "Waited " + waitTime + " secs for Groovy to be executed.");
        }
        // Null means the unit never reached the wanted category within maxWaitTime tries. Callers
        // must check for it.
        return unit;
    }

    private Serializable createTestReefer() {
        // These fixed ids must match the ones purged in cleanUpTestReefer, or test reefers build
        // up between runs.
        return createTestReefer("REEF1234567", "RMTESTVV01", "B221G.2");
    }

    /**
     * Returns the unit gkey, not the UFV gkey.
     */
    private Serializable createYardbornUnitAndUfv(String inCtrId, CarrierVisit inInboundCV, CarrierVisit inOutboundCV, UfvTransitStateEnum inTransitState, UnitCategoryEnum inUnitCategory, String inYardPosition) throws BizViolation {

        startHibernateAtYard1111();
        UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
        Container ctr = findOrCreateTestContainer(inCtrId, "2200");
        UnitFacilityVisit ufv = unitManager.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, inYardPosition, "Cargo Test");
        assert ufv != null;
        Unit unit = ufv.getUfvUnit();
        // The line operator is set after the yard-born unit is created, then saved explicitly.
        unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, getTestLineOp1());
        _hibernateApi.save(unit);
        Serializable unitGKey = unit.getUnitGkey();
        endHibernate();
        return unitGKey;
    }

    private void cleanUpTestReefer() {
        startHibernateAtYard1111();
        purgeUnitsByEqId("REEF1234567");
        endHibernate();
    }

    public void testInventoryVisibilityInMultiFacility() {
        final String ctrId = "MARU1234001";
        //setup
        startHibernateAtYard1111();
        purgeUnitsByEqId("MARU1234001");
        endHibernate();

        startHibernateAtYard1211();
        purgeUnitsByEqId("MARU1234001");
        endHibernate();

        //execute
        startHibernateAtYard1111();
        try {
            makeUfv("MARU1234001", UfvTransitStateEnum.S20_INBOUND);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        //assert unit visibility in 1121
        startHibernateAtYard1121();
        Container container = Container.findContainer(ctrId);
        assertNotNull("Container is not found", container);
        // The lookup is by complex, so the single unit made at 1111 is expected here. A count of
        // one shows no duplicate unit was created for this equipment.
        Collection units = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container);
        assertNotNull("Unit is not found", units);
        assertEquals("More than one units availble in the same number", 1, units.size());
        Unit unit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), container, UnitCategoryEnum.STORAGE);
        try {
            // A further facility visit is added to the same unit at this facility. It is inbound
            // at a generic vessel position with a generic truck visit.
            UnitFacilityVisit ufv = UnitFacilityVisit.createUnitFacilityVisit(unit, ContextHelper.getThreadFacility(), LocPosition.createLocPosition(CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL), "123", ""), CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK));
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.setUfvVisibleInSparcs(Boolean.TRUE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //assert unit visibility in 1131
        startHibernateAtYard1131();
        Container container1 = Container.findContainer(ctrId);
        assertNotNull("Container is not found", container1);
        Collection units1 = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container1);
        assertNotNull("Unit is not found", units1);
        assertEquals("More than one units availble in the same number", 1, units1.size());
        Unit unit1 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), container, UnitCategoryEnum.STORAGE);
        try {
            UnitFacilityVisit ufv = UnitFacilityVisit.createUnitFacilityVisit(unit1, ContextHelper.getThreadFacility(), LocPosition.createLocPosition(CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL), "123", ""), CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK));
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.setUfvVisibleInSparcs(Boolean.TRUE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //assert unit visibility in 1141
        startHibernateAtYard1141();
        Container container2 = Container.findContainer(ctrId);
        assertNotNull("Container is not found", container2);
        Collection units2 = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container2);
        assertNotNull("Unit is not found", units2);
        assertEquals("More than one units availble in the same number", 1, units2.size());
        Unit unit2 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), container, UnitCategoryEnum.STORAGE);
        try {
            UnitFacilityVisit ufv = UnitFacilityVisit.createUnitFacilityVisit(unit2, ContextHelper.getThreadFacility(), LocPosition.createLocPosition(CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL), "123", ""), CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK));
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.setUfvVisibleInSparcs(Boolean.TRUE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }


    public void testChangeEquipTypeForEmptyCtr() {
        final String ctrId = "SENT17114786";
        // One-slot arrays let the anonymous callbacks pass values out to the enclosing method,
        // since Java locals used there must be effectively final.
        final Long[] unitGkey = new Long[1];
        final Long[] ufvGkey = new Long[1];
        final Serializable[] eqTyp2000Gkey = new Serializable[1];

        // Purge any units with this equipment id
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });
        //need to find eqtype Gkey
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType equipType = EquipType.findOrCreateEquipType("2000");
                eqTyp2000Gkey[0] = equipType.getEqtypGkey();
            }
        });
        //create a bare bones empty storage unit at yard1111
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // The UFV is made in the yard state first, then turned into an empty storage
                    // unit. The equipment type change later applies to an empty container.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.STORAGE);
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges ctrChanges = new FieldChanges();
        ctrChanges = new FieldChanges();
        ctrChanges.setFieldChange(UnitField.UFV_EQUIP_TYPE, eqTyp2000Gkey[0]);
        // The update targets the UFV created above, by its gkey. It runs as a separate request
        // after every setup session has ended.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", ctrChanges, ufvGkey);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
    }


    public void testPurgeOfTransloadRetiredUnit() throws BizViolation {

        final String flagTypeId = "EXP_HOLD_RELEASE";
        final String serviceRuleId = "EXP_ON_HOLD";
        // Unique ids let reruns avoid clashing with units left by earlier runs.
        final String ctrId1 = ArgoTestUtil.getUniqueId("REXU7");
        final String ctrId2 = ArgoTestUtil.getUniqueId("RETU7");
        final Serializable[] exportUfvGkey = new Serializable[1];
        final Serializable[] exportUnitGkey = new Serializable[1];
        final Equipment[] equipment = new Equipment[]{null};

        MessageCollector messageCollector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    final LineOperator line1 = LineOperator.findOrCreateLineOperator("APL");
                    final LineOperator line2 = LineOperator.findOrCreateLineOperator("COS");

                    UnitFacilityVisit ufv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                    exportUfvGkey[0] = ufv1.getUfvGkey();
                    Unit unit1 = ufv1.getUfvUnit();
                    exportUnitGkey[0] = unit1.getUnitGkey();


                    UnitFacilityVisit ufv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
                    assert ufv2 != null;
                    Unit unit2 = ufv2.getUfvUnit();

                    EquipType eqType22R1 = EquipType.findOrCreateEquipType("22R1");
                    Equipment primaryEq1 = unit1.getPrimaryEq();
                    equipment[0] = primaryEq1;
                    assertNotNull("Primary Equipment is null.", primaryEq1);
                    primaryEq1.updateEqSafeWtKg(new Double(33084));
                    primaryEq1.updateEqTareWtKg(new Double(4477));
                    // Goods and container weight of 14430 kg on a 4477 kg tare leaves 9953 kg of
                    // goods. That is within the 33084 kg safe weight.
                    unit1.updateGoodsAndCtrWtKg(new Double(14430));
                    unit1.updateCategory(UnitCategoryEnum.EXPORT);
                    unit1.updateFreightKind(FreightKindEnum.FCL);
                    unit1.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line1);
                    unit1.getPrimaryEq().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, eqType22R1);
                    assertEquals("Unit1 Frieght Kind must be FCL", FreightKindEnum.FCL, unit1.getUnitFreightKind());
                    assertEquals("Unit1 Category must be EXPORT", UnitCategoryEnum.EXPORT, unit1.getUnitCategory());

                    Equipment primaryEq2 = unit2.getPrimaryEq();
                    assertNotNull("Primary Equipment is null.", primaryEq2);
                    primaryEq2.updateEqSafeWtKg(new Double(30481));
                    primaryEq2.updateEqTareWtKg(new Double(5212));
                    // Goods and container weight equals the 5212 kg tare, so the empty unit
                    // carries zero goods weight.
                    unit2.updateGoodsAndCtrWtKg(new Double(5212));
                    unit2.updateFreightKind(FreightKindEnum.MTY);
                    unit2.updateCategory(UnitCategoryEnum.STORAGE);
                    unit2.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line2);
                    unit2.getPrimaryEq().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, eqType22R1);
                    assertEquals("Unit2 Frieght Kind must be EMPTY", FreightKindEnum.MTY, unit2.getUnitFreightKind());
                    assertEquals("Unit2 Category must be STORAGE", UnitCategoryEnum.STORAGE, unit2.getUnitCategory());

                    ufv1.getUfvGkey();
                    unit2.getUnitId();

                } catch (BizViolation inBizViolation) {
                    failOnException("Ufv creation failed!", inBizViolation);
                }
            }
        });
        assertTrueResponseSuccess(messageCollector);
        // Get services rule created
        MessageCollector mc = createHoldOrPermission(new String[]{ctrId1}, EventEnum.UNIT_ACTIVATE.getId(),
                "EXP_HOLD_RELEASE", "EXP_ON_HOLD", ServiceRuleTypeEnum.SIMPLE_HOLD, true, false, true);
        assertTrueResponseSuccess(mc);
        applyHoldOrPermissionOnServiceable(ctrId1, "EXP_HOLD_RELEASE", true, false);
        //finally do the transload

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(MetafieldId.PRIMARY_KEY, exportUfvGkey[0]);
        // The export unit is transloaded into the empty second container, which then becomes the
        // unit the goods move to.
        changes.setFieldChange(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, ctrId2);

        CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, new Serializable[]{exportUfvGkey[0]});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invTransloadUnit");
        assertTrueResponseSuccess("Unit Transload is failed!", response);
        //assert the retire state
        MessageCollector collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(exportUnitGkey[0]);
                assertNotNull(unit);
                // After a transload, the source unit must reach the RETIRED visit state. It is
                // then purged in the same session.
                assertEquals("Transloaded Export unit not Retired", UnitVisitStateEnum.RETIRED, unit.getUnitVisitState());
                unit.purge();
            }
        });
        assertTrueResponseSuccess(collector);

    }

    public void testDateTruncateIsSameAsInstantCheck() {
        Date dt = getDate(1, 8, 48, 0, 12).getTime();
        // Field 5 is Calendar.DATE, so this truncates to the start of the day. This reference
        // value is computed before the yard session starts.
        Date dateByTruncate = DateUtils.truncate(dt, 5);
        startHibernateAtYard1111();
        // ArgoUtils.truncate must give the same instant as the commons-lang truncate of the same
        // date and field.
        Date dateByInstant = ArgoUtils.truncate(dt, 5);
        assertEquals(dateByTruncate, dateByInstant);
        endHibernate();
    }

    public void testIsMoveEventRestowReasonNull() {
        final String ctrId = "MYCNT294786";
        // A one-element array lets the callback hand the created gkey back, since captured locals
        // must be effectively final.
        final Serializable[] ufvGkey = new Serializable[1];
        //** Create unit for discharge
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    // Reruns reuse this fixed id, so earlier units are purged first. The move
                    // event query below counts events by unit id and expects exactly one.
                    purgeUnitsByEqId(ctrId);
                    CarrierVisit cv = createTestVesselVisit("BEST1000", "POPEYE");
                    ScopedBizUnit lineOperator = ScopedBizUnit.findOrCreateScopedBizUnit("POPEYE", BizRoleEnum.LINEOP);
                    // Arrival is conditional so that a visit already at the facility is not
                    // arrived again.
                    if(!cv.isAtFacility()) {
                        cv.arriveToFacility(null);
                    }
                    // The unit starts S20_INBOUND on the vessel, with the same visit as inbound
                    // and outbound carrier.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.THROUGH, "2200", cv, cv);
                    ufvGkey[0] = ufv.getUfvGkey();
                    ufv.getUfvUnit().updateLineOperator(lineOperator);
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occurred at unit creation", inBizViolation);
                }
            }
        });
        //** Update UfvHandlingReason and UfvRestowType
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InvField.UFV_HANDLING_REASON, HandlingReasonEnum.VESSELOP);
        changes.setFieldChange(InvField.UFV_RESTOW_TYPE, RestowTypeEnum.RESTOW);

        // The update runs through a biz request after the creation transaction has committed. The
        // discharge below reads the handling reason it stores.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);

        BizRequest req = new BizRequest(getTestUserContext());
        req.addCrudOperation(crud);
        CrudDelegate.executeBizRequest(req,"invUpdateSparcsDetails");

        // throwIfError makes assertion failures raised inside the callback fail the test.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
                Unit unit = ufv.getUfvUnit();
                try {
                    //** Perform unit discharge
                    LocPosition yardPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "45E", "", unit.getBasicLength(), false);
                    // Moving an inbound unit into a yard slot is the discharge, so the transit
                    // state must become S40_YARD and a move event must be written.
                    unit.move(yardPosition);
                    assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());

                    //** Get the unit discharge event and check if unit discharge handling reason matches
                    MetafieldId mveUfvUnitid = MetafieldIdFactory.getCompoundMetafieldId(
                            ServicesMovesField.MVE_UFV,
                            UnitField.UFV_UNIT_ID);
                    DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent");
                    dq.addDqPredicate(PredicateFactory.eq(mveUfvUnitid, ctrId));
                    List<MoveEvent> list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                    // Only the discharge should have produced a move event for this unit.
                    assertEquals(1, list.size());
                    MoveEvent dischargeEvent = list.get(0);

                    //** Check if ufvHandlingReason and mveRestowReason are same
                    assertNotNull(dischargeEvent.getMveRestowReason());
                    // The discharge copies the ufv handling reason's key into the move event's
                    // restow reason.
                    assertEquals(ufv.getUfvHandlingReason().getKey(), dischargeEvent.getMveRestowReason());
                } catch(BizViolation e) {
                    failOnException("Exception at Unit Move Operation", e);
                }
            }
        });
    }



    public void testPartialDischargeBundledContainerTransitStateAfterResetFromXPS() {

        final String vvId = "LGKVV10";
        final String trkId = "TRK9283";
        final String masterEqId1 = "BUNU0230239";
        final String slaveEqId1 = "BUNU1230239";
        // Each session is its own transaction, so entities are passed between sessions by gkey and
        // hydrated again.
        final Serializable[] masterUfvGkey = new Serializable[1];
        final Serializable[] slaveUfvGkey = new Serializable[1];
        final Serializable[] vesselVisitGkey = new Serializable[1];

        // First we clear out the old data if we're running multiple times.
        final String bndltyp = "2260";
        // Both units and both visits are purged first so fixed ids do not pick up state from an
        // earlier run.
        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();
            Complex complex = facility.getFcyComplex();
            purgeUnitsByEqId(masterEqId1);
            purgeUnitsByEqId(slaveEqId1);

            purgeAllVisits(complex, vvId);
            purgeAllVisits(complex, trkId);
        }).throwIfError();

        // Create a vessel visit with two preadvised containers and bundle them
        sessionForYard1111().invokeRunnable(() -> {
            CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvId);
            vesselVisitGkey[0] = vesselVisit.getCvGkey();

            Unit masterUnit = null;
            Unit slaveUnit = null;

            try {
                String slot1 = "420182";
                String slot2 = "420184";

                Equipment ctr1 = findOrCreateTestContainer(masterEqId1, bndltyp);
                Equipment slaveEq1 = findOrCreateTestContainer(slaveEqId1, bndltyp);

                masterUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctr1, slot1, null);
                slaveUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, slaveEq1, slot2, null);

                assertEquals("incorrect visit state", UnitVisitStateEnum.ADVISED, masterUnit.getUnitVisitState());
                assertEquals("incorrect visit state", UnitVisitStateEnum.ADVISED, slaveUnit.getUnitVisitState());

                // The slave's equipment becomes payload of the master unit, bundling the two. The
                // slave unit keeps its own ufv, which is checked below.
                masterUnit.attachEquipment(slaveEq1, EqUnitRoleEnum.PAYLOAD, true);

                UnitFacilityVisit ufv1 = masterUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
                assertNotNull(ufv1);
                masterUfvGkey[0] = ufv1.getUfvGkey();
                assertEquals("wrong transit state", UfvTransitStateEnum.S10_ADVISED, ufv1.getUfvTransitState());

                UnitFacilityVisit ufv2 = slaveUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility());
                assertNotNull(ufv2);
                slaveUfvGkey[0] = ufv2.getUfvGkey();
                assertEquals("wrong transit state", UfvTransitStateEnum.S10_ADVISED, ufv2.getUfvTransitState());

                // Arrive the vessel and bring its units inbound
                CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

                // The visit is skipped to INBOUND and then transitioned to ARRIVED, which must
                // make both units ACTIVE and S20_INBOUND.
                vesselVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);

                cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, vesselVisit, null, false);

                assertEquals("incorrect visit state", UnitVisitStateEnum.ACTIVE, masterUnit.getUnitVisitState());
                assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv1.getUfvTransitState());

                assertEquals("incorrect visit state", UnitVisitStateEnum.ACTIVE, slaveUnit.getUnitVisitState());
                assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
            } catch (BizViolation bv) {
                failOnException("", bv);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(masterUfvGkey[0]);
            CarrierVisit vesselVisit = CarrierVisit.hydrate(vesselVisitGkey[0]);

            // Only the master is partially discharged. The next session checks that the slave
            // followed it.
            ufv.doPartialDischarge();

            assertEquals("wrong transit state", UfvTransitStateEnum.S30_ECIN, ufv.getUfvTransitState());
            // After a partial discharge the unit is S30_ECIN while its last known position is
            // still on the inbound vessel.
            assertEquals("expected vessel position", vesselVisit, ufv.getUfvLastKnownPosition().resolveInboundCarrierVisit());
        }).throwIfError();

        // This is checked in a fresh session so the states are read after the discharge has
        // committed.
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterUfvGkey[0]);
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveUfvGkey[0]);

            assertEquals("wrong transit state", UfvTransitStateEnum.S30_ECIN, masterUfv.getUfvTransitState());
            assertEquals("wrong transit state", UfvTransitStateEnum.S30_ECIN, slaveUfv.getUfvTransitState());
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(masterUfvGkey[0]);

            // Recomputing the master's transit state alone must bring both bundled units back to
            // S20_INBOUND.
            ufv.updateUfvTransitState(true);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit masterUfv = UnitFacilityVisit.hydrate(masterUfvGkey[0]);
            UnitFacilityVisit slaveUfv = UnitFacilityVisit.hydrate(slaveUfvGkey[0]);

            assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, masterUfv.getUfvTransitState());
            assertEquals("wrong transit state", UfvTransitStateEnum.S20_INBOUND, slaveUfv.getUfvTransitState());
        }).throwIfError();
    }

    public void testEventFieldChangesOfUpdateDestinationForMultipleUFV() {
        final Serializable[] ufvGkey = new Serializable[2];
        final Serializable[] unitGkey = new Serializable[2];
        // Unique ids keep reruns from colliding. The purge below still clears anything left under
        // them.
        final String ctrId = ArgoTestUtil.getUniqueId("LGKU");
        final String ctrId1 = ArgoTestUtil.getUniqueId("LGVU");
        final String vesselVisitId = ArgoTestUtil.getUniqueId("ASK", 5);
        final String destination1 = "VAI";
        final String destination2 = "LGK";
        final String lineId = "LGK";
        final EquipType[] eqtyp = new EquipType[1];
        final Facility[] facilities = new Facility[1];
        final Serializable[] cvGkey = new Serializable[1];
        final CarrierVisit[] cv = new CarrierVisit[1];

        sessionForYard1111().invokeRunnable(() -> {
            Facility facility = ContextHelper.getThreadFacility();
            Complex complex = facility.getFcyComplex();

            purgeUnitsByEqId(ctrId);
            purgeUnitsByEqId(ctrId1);
            purgeAllVisits(complex, vesselVisitId);
        }).throwIfError();

        // Create a vessel visit with an itinerary
        sessionForYard1111().invokeRunnable(() -> {
            LineOperator.findOrCreateLineOperator(lineId);

            Facility facility = ContextHelper.getThreadFacility();

            String currentPort = facility.getFcyRoutingPoint().getPointId();
            CarrierVisit cv1 = createTestVesselVisit(vesselVisitId, lineId);

            assertNotNull(cv1);
            cv1.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
            cv1.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});
            cvGkey[0] = cv1.getCvGkey();
            eqtyp[0] = EquipType.findEquipType("2200");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Yard yard = ContextHelper.getThreadYard();

            assertNotNull(yard);
            yard.getYrdFacility();
            cv[0] = CarrierVisit.hydrate(cvGkey[0]);

            // Only the equipment type id is read from the type loaded in the earlier session.
            findOrCreateTestContainer(ctrId, eqtyp[0].getEqtypId());
            findOrCreateTestContainer(ctrId1, eqtyp[0].getEqtypId());
        }).throwIfError();

        // create yardborn unit
        try {
            // Both units are created in the same yard slot with the same visit as inbound and
            // outbound carrier.
            unitGkey[0] = createYardbornUnitAndUfv(ctrId, cv[0], cv[0], UfvTransitStateEnum.S40_YARD,
                    UnitCategoryEnum.STORAGE, "F07G.1");
            unitGkey[1] = createYardbornUnitAndUfv(ctrId1, cv[0], cv[0], UfvTransitStateEnum.S40_YARD,
                    UnitCategoryEnum.STORAGE, "F07G.1");
        } catch (BizViolation inBizViolation) {
            failOnException("Unit could not be created!", inBizViolation);
        }

        // Collect the active ufvs of both units
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit1 = Unit.hydrate(unitGkey[0]);
            Unit unit2 = Unit.hydrate(unitGkey[1]);

            assertNotNull(unit1);
            assertNotNull(unit2);
            UnitFacilityVisit ufv1 = unit1.getUnitActiveUfv();
            UnitFacilityVisit ufv2 = unit2.getUnitActiveUfv();

            assertNotNull(ufv1);
            assertNotNull(ufv2);

            ufvGkey[0] = ufv1.getUfvGkey();
            ufvGkey[1] = ufv2.getUfvGkey();
        }).throwIfError();

        // Unit reroute with UFV_DESTIN
        sessionForYard1111().invokeRunnable(() -> {
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UnitField.UFV_DESTIN, destination1);

            try {
                // Both ufv gkeys go into a single call, so the first UNIT_REROUTE event of each
                // unit records its own change.
                getRerouteMngr().updateRouting(ufvGkey, changes);
            } catch (BizViolation e) {
                failOnException("", e);
            }
        }).throwIfError();

        // Unit Re-Route for 2nd time
        sessionForYard1111().invokeRunnable(() -> {
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UnitField.UFV_DESTIN, destination2);

            try {
                getRerouteMngr().updateRouting(ufvGkey, changes);
            } catch (BizViolation e) {
                failOnException("", e);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);

            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();

            assertNotNull(unit);
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, unit));

            // The most recent UNIT_REROUTE event is the one from the second reroute.
            Event rollEvent = getEventManager().getMostRecentEventByType(evnttyp(EventEnum.UNIT_REROUTE), unit);

            assertNotNull(rollEvent);

            List<ValueObject> eventFieldChanges = rollEvent.getEventFieldChanges();//Previous value should be destination1

            assertNotNull(eventFieldChanges);
            assertTrue(!eventFieldChanges.isEmpty());
            // Only UFV_DESTIN was changed, so the event must hold exactly one field change.
            assertTrue(eventFieldChanges.size() == 1);
            for (ValueObject vaoFieldChange : eventFieldChanges) {
                MetafieldId metafieldId = (MetafieldId) vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_METAFIELD_ID);
                Object prevValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE);
                Object newValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE);

                assertNotNull("Previour value is not recorded ", prevValue);
                assertEquals("Previous value is different in event field changes Of Unit " + unit.getUnitId(), destination1, (String) prevValue);
            }


            // The second unit is checked the same way, because a multi-ufv update must record the
            // previous value for every unit, not only the first.
            UnitFacilityVisit ufv1 = UnitFacilityVisit.hydrate(ufvGkey[1]);

            assertNotNull(ufv1);

            Unit unit1 = ufv1.getUfvUnit();

            assertNotNull(unit1);
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, unit1));

            Event rollEvent1 = getEventManager().getMostRecentEventByType(evnttyp(EventEnum.UNIT_REROUTE), unit1);

            assertNotNull(rollEvent1);

            List<ValueObject> eventFieldChanges1 = rollEvent1.getEventFieldChanges();//Previous value should be destination1

            assertNotNull(eventFieldChanges1);
            assertTrue(!eventFieldChanges1.isEmpty());
            assertTrue(eventFieldChanges1.size() == 1);
            for (ValueObject vaoFieldChange : eventFieldChanges1) {
                MetafieldId metafieldId = (MetafieldId) vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_METAFIELD_ID);
                Object prevValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE);
                Object newValue = vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE);

                assertNotNull("Previour value is not recorded ", prevValue);
                assertEquals("Previous value is different in event field changes Of Unit " + unit1.getUnitId(), destination1, (String) prevValue);
            }
        }).throwIfError();

    }


    /**
     * An advised unit older than the configured number of days must not be merged into the import
     * unit when its routing changes.
     */
    public void testDisAllowMeaselyMergeBasedSettingValue() {

        String ctrId = "LGKU0180665";
        final String cvId = "ASKCV";
        final String cvId1 = "ASKCV1";
        // Single-element arrays carry values out of the lambdas, which may only capture
        // effectively final locals.
        final Serializable[] podGkey = new Serializable[1];
        final Serializable[] expGkey = new Serializable[1];
        final Serializable[] impGkey = new Serializable[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final RoutingPoint[] pod1 = new RoutingPoint[1];
        try{
            sessionForCpx11().invokeRunnable(() -> {

                setSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE, 30);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {

                pod1[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {

                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                // Purging first means the units created below start with no earlier units for this
                // container id.
                purgeUnitsByEqId(ctrId);
                purgeAllVisits(complex, cvId);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);

                CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId1);
                try {
                    CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                    Container ctrAdv = findOrCreateTestContainer(ctrId, "2200");
                    Unit expUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);
                    assertNotNull("unit not found", expUnit);
                    expUnit.updateCategory(UnitCategoryEnum.EXPORT);
                    UnitFacilityVisit advisedUfv = expUnit.getUnitUfvSet().iterator().next();
                    assertNotNull(advisedUfv);
                    expGkey[0] = advisedUfv.getPrimaryKey();
                    LocalDate now = LocalDate.now();
                    // With the setting at 30, a create time 35 days back puts the advised unit
                    // outside the window, and the test then expects no UNIT_MERGE event on the
                    // import unit.
                    Date twoWeekssBefore = java.sql.Date.valueOf(now.minusDays(35));
                    expUnit.setUnitCreateTime(twoWeekssBefore);

                    Container ctr = createContainer(ctrId, "2200");
                    Unit impUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", genCv, vesselVisit1);
                    assertNotNull("unit not found", impUnit);
                    assertNotNull(impUnit.getUnitRouting());
                    impUnit.updateCategory(UnitCategoryEnum.IMPORT);
                    // The import unit declares the advised unit's visit as inbound while its
                    // actual inbound visit is the other vessel visit. The checks below look at
                    // which of the two remains after the update.
                    impUnit.setUnitDeclaredIbCv(vesselVisit);
                    impUnit.getUnitActiveUfv().setUfvActualIbCv(vesselVisit1);
                    impUnit.getUnitActiveUfv().setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                    impUnit.getUnitActiveUfv().updateObCv(genCv);
                    impGkey[0] = impUnit.getUnitActiveUfv().getPrimaryKey();
                } catch (BizViolation e) {
                    failOnException("", e);
                }

            }).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                pod[0] = RoutingPoint.findOrCreateRoutingPoint("MAA", "INMAA");
                podGkey[0] = pod[0].getPointGkey();
            }).throwIfError();

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            FieldChanges changes = new FieldChanges();
            // The request moves the POD to MAA and turns the import into a transship through the
            // invUpdateRouting path. The merge outcome is checked only after this request.
            changes.setFieldChange(UnitField.UFV_POD, podGkey[0]);
            changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);

            // The keys array holds the single import facility visit captured above, so only that
            // visit is updated.
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, impGkey);

            request.addCrudOperation(crud);

            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");

            // assert the CRUD operation succeeded
            assertTrueResponseSuccess(response);

            sessionForYard1111().invokeRunnable(() -> {
                // The facility visit is fetched again by primary key in a new session rather than
                // reusing the entity from the setup block.
                UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(impGkey[0]);
                assertNotNull(unitFacilityVisit);
                Unit unit = unitFacilityVisit.getUfvUnit();
                assertNotNull(unit);
                Routing routing=unit.getUnitRouting();
                assertEquals("Pod is not updated ","MAA",routing.getRtgPOD1().getPointId());
                // The actual inbound visit must still be cvId1 after the update.
                assertEquals(" Vesssel visit details not override by advised Unit ",cvId1,unitFacilityVisit.getUfvActualIbCv().getCvId());
                EventManager em = (EventManager) Roastery.getBean("eventManager");
                EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_MERGE);
                // The event is looked up on the import unit, so a merge is seen only if it was
                // recorded against that unit.
                Event event = em.getMostRecentEventByType(resolvedEventType, unit);
                assertNull("Not Expecting UNIT_MERGE event",event);
            }).throwIfError();
        }finally{
            // Runs even when an assertion fails, so later tests do not inherit the 30-day value.
            sessionForYard1111().invokeRunnable( () -> {

                clearSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE);
            }).throwIfError();
        }
    }

    /**
     * An advised unit younger than the configured number of days is merged when the import unit's
     * routing changes.
     */
    public void testAllowMeaselyMergeBasedSettingValue(){

        // Each test uses its own container and visit ids so units from one test do not take part
        // in another test's merge check.
        String ctrId = "LGKU1180665";
        final String cvId = "ASVCV";
        final String cvId1 = "ASVCV1";
        final Serializable[] podGkey = new Serializable[1];
        final Serializable[] expGkey = new Serializable[1];
        final Serializable[] impGkey = new Serializable[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final RoutingPoint[] pod1 = new RoutingPoint[1];
        try{
            sessionForCpx11().invokeRunnable(() -> {

                setSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE, 30);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {

                pod1[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {

                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                purgeUnitsByEqId(ctrId);
                purgeAllVisits(complex, cvId);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);

                CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId1);
                try {
                    CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                    Container ctrAdv = findOrCreateTestContainer(ctrId, "2200");
                    Unit expUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);
                    assertNotNull("unit not found", expUnit);
                    expUnit.updateCategory(UnitCategoryEnum.EXPORT);
                    // Unlike the first test, the advised unit and its facility visit also carry
                    // vesselVisit as their inbound visit.
                    expUnit.setUnitDeclaredIbCv(vesselVisit);
                    UnitFacilityVisit advisedUfv = expUnit.getUnitUfvSet().iterator().next();
                    assertNotNull(advisedUfv);
                    advisedUfv.setUfvActualIbCv(vesselVisit);
                    expGkey[0] = advisedUfv.getPrimaryKey();
                    LocalDate now = LocalDate.now();
                    // A create time 20 days back falls inside the 30-day window set above, and the
                    // test then expects a UNIT_MERGE event on the import unit.
                    Date twoWeekssBefore = java.sql.Date.valueOf(now.minusDays(20));
                    expUnit.setUnitCreateTime(twoWeekssBefore);

                    Container ctr = createContainer(ctrId, "2200");
                    Unit impUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1",genCv, vesselVisit1);
                    assertNotNull("unit not found", impUnit);
                    assertNotNull(impUnit.getUnitRouting());
                    impUnit.updateCategory(UnitCategoryEnum.IMPORT);
                    impUnit.setUnitDeclaredIbCv(vesselVisit);
                    impUnit.getUnitActiveUfv().setUfvActualIbCv(vesselVisit1);
                    impUnit.getUnitActiveUfv().setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                    impUnit.getUnitActiveUfv().updateObCv(genCv);
                    impGkey[0] = impUnit.getUnitActiveUfv().getPrimaryKey();
                } catch (BizViolation e) {
                    failOnException("", e);
                }

            }).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                pod[0] = RoutingPoint.findOrCreateRoutingPoint("MAA", "INMAA");
                podGkey[0] = pod[0].getPointGkey();
            }).throwIfError();

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UnitField.UFV_POD, podGkey[0]);
            changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);

            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, impGkey);

            request.addCrudOperation(crud);

            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");

            // assert the CRUD operation succeeded
            assertTrueResponseSuccess(response);

            sessionForYard1111().invokeRunnable(() -> {
                UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(impGkey[0]);
                assertNotNull(unitFacilityVisit);
                Unit unit = unitFacilityVisit.getUfvUnit();
                assertNotNull(unit);
                Routing routing=unit.getUnitRouting();
                assertEquals("Pod is not updated ","MAA",routing.getRtgPOD1().getPointId());
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                assertEquals(" Vesssel visit details override by advised Unit ",cvId1,unitFacilityVisit.getUfvActualIbCv().getCvId());
                EventManager em = (EventManager) Roastery.getBean("eventManager");
                EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_MERGE);
                Event event = em.getMostRecentEventByType(resolvedEventType, unit);
                assertNotNull("Not Expecting UNIT_MERGE event",event);
            }).throwIfError();
        } finally {
            sessionForYard1111().invokeRunnable( () -> {

                clearSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE);
            }).throwIfError();
        }
    }

    /**
     * Same scenario and expectations as testAllowMeaselyMergeBasedSettingValue, with the update
     * steps outside any try/finally.
     */
    public void testAllowMeaselyMergeWithoutSetting(){

        String ctrId = "LGKU2180665";
        final String cvId = "ASGCV";
        final String cvId1 = "ASGCV1";
        final Serializable[] podGkey = new Serializable[1];
        final Serializable[] expGkey = new Serializable[1];
        final Serializable[] impGkey = new Serializable[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final RoutingPoint[] pod1 = new RoutingPoint[1];
        sessionForCpx11().invokeRunnable(() -> {

            setSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE, 30);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            pod1[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {

            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();
            Complex complex = facility.getFcyComplex();
            purgeUnitsByEqId(ctrId);
            purgeAllVisits(complex, cvId);

        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            try {
                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);

                CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId1);
                CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                Container ctrAdv = findOrCreateTestContainer(ctrId, "2200");
                Unit expUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);
                assertNotNull("unit not found", expUnit);
                expUnit.updateCategory(UnitCategoryEnum.EXPORT);
                expUnit.setUnitDeclaredIbCv(vesselVisit);
                UnitFacilityVisit advisedUfv = expUnit.getUnitUfvSet().iterator().next();
                assertNotNull(advisedUfv);
                advisedUfv.setUfvActualIbCv(vesselVisit);
                expGkey[0] = advisedUfv.getPrimaryKey();
                LocalDate now = LocalDate.now();
                // Same ages as the previous test: a 20-day-old advised unit against a 30-day
                // setting, so a UNIT_MERGE event is expected after the routing update.
                Date twoWeekssBefore = java.sql.Date.valueOf(now.minusDays(20));
                expUnit.setUnitCreateTime(twoWeekssBefore);

                Container ctr = createContainer(ctrId, "2200");
                Unit impUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", genCv, vesselVisit1);
                assertNotNull("unit not found", impUnit);
                assertNotNull(impUnit.getUnitRouting());
                impUnit.updateCategory(UnitCategoryEnum.IMPORT);
                impUnit.setUnitDeclaredIbCv(vesselVisit);
                impUnit.getUnitActiveUfv().setUfvActualIbCv(vesselVisit1);
                impUnit.getUnitActiveUfv().updateObCv(genCv);
                impUnit.getUnitActiveUfv().setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                impGkey[0] = impUnit.getUnitActiveUfv().getPrimaryKey();
            } catch (BizViolation e) {
                failOnException("", e);
            }
        }).throwIfError();


        sessionForYard1111().invokeRunnable(() -> {
            pod[0] = RoutingPoint.findOrCreateRoutingPoint("MAA", "INMAA");
            podGkey[0] = pod[0].getPointGkey();
        }).throwIfError();

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, podGkey[0]);
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);

        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, impGkey);

        request.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");

        // assert the CRUD operation succeeded
        assertTrueResponseSuccess(response);

        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(impGkey[0]);
            assertNotNull(unitFacilityVisit);
            Unit unit = unitFacilityVisit.getUfvUnit();
            assertNotNull(unit);
            Routing routing=unit.getUnitRouting();
            assertEquals("Pod is not updated ","MAA",routing.getRtgPOD1().getPointId());
            CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            assertEquals(" Vesssel visit details override by advised Unit ",cvId1,unitFacilityVisit.getUfvActualIbCv().getCvId());
            EventManager em = (EventManager) Roastery.getBean("eventManager");
            EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_MERGE);
            Event event = em.getMostRecentEventByType(resolvedEventType, unit);
            assertNotNull("Not Expecting UNIT_MERGE event",event);
        }).throwIfError();
    }

    private static final String VES_ID_3 = "VSL003";
    private static final String VES_ID_4 = "VSL004";
    private static final String TRK_ID_3 = "TRUCK3";
    private static final String LIC_01 = "LIC001";

    private static final String BKG_NBR = "UNIT_TEST_01";
    private static final String REEF_CTR_NBR = "REEF1234567";
    private static final String CTR_YARD_POS = "B221G.2";
    private static final String TEST_VV_ID = "RMTESTVV01";

    private static final String UNIT_YARD_POS_1 = "F07G.1";
    private static final String UNIT_ORIENTATION_UPDATE_ID = "TESTUPU00010";

    private static final String IBCV_ORIENTATION_UPDATE_ID = "IBOAVV";
    private static final String OBCV_ORIENTATION_UPDATE_ID = "OBOAVV";

    public static final String EQ_TYPE_ID_2000 = "2000";

    public void testDisAllowMeaselyMergeForNegativeSettingValue() {
        final String ctrId = "LGKU3180665";
        final String cvId = "GAVCV";
        final String cvId1 = "GAVCV1";

        final Serializable[] podGkey = new Serializable[1];
        final Serializable[] expGkey = new Serializable[1];
        final Serializable[] impGkey = new Serializable[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final RoutingPoint[] pod1 = new RoutingPoint[1];
        try {
            sessionForCpx11().invokeRunnable(() -> {
                // A negative day count is the condition under test. The finally block clears it so
                // later tests do not run with -1.
                setSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE, -1);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                pod1[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                Yard yard = ContextHelper.getThreadYard();

                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                // Purging first lets the test be rerun; both units below share this container id.
                purgeUnitsByEqId(ctrId);
                purgeAllVisits(complex, cvId);
            }).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);
                CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId1);
                try {

                    CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                    Container ctrAdv = findOrCreateTestContainer(ctrId, "2200");
                    // This advised export unit and the import yard unit below carry the same
                    // container id, so the routing update can pick them as merge candidates.
                    Unit expUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);
                    assertNotNull("unit not found", expUnit);
                    expUnit.updateCategory(UnitCategoryEnum.EXPORT);
                    UnitFacilityVisit advisedUfv = expUnit.getUnitUfvSet().iterator().next();
                    assertNotNull(advisedUfv);
                    expGkey[0] = advisedUfv.getPrimaryKey();
                    LocalDate now = LocalDate.now();
                    // Backdates the advised unit by 35 days. For example, java.sql.Date.valueOf
                    // turns today minus 35 days into a date at midnight.
                    Date twoWeekssBefore = java.sql.Date.valueOf(now.minusDays(35));
                    expUnit.setUnitCreateTime(twoWeekssBefore);

                    Container ctr = createContainer(ctrId, "2200");
                    Unit impUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", genCv, vesselVisit1);
                    assertNotNull("unit not found", impUnit);
                    assertNotNull(impUnit.getUnitRouting());

                    impUnit.updateCategory(UnitCategoryEnum.IMPORT);
                    // The declared inbound visit is the advised unit's visit, while the actual
                    // inbound visit is the other one. The check after the update shows which of
                    // the two survived.
                    impUnit.setUnitDeclaredIbCv(vesselVisit);
                    impUnit.getUnitActiveUfv().setUfvActualIbCv(vesselVisit1);

                    impUnit.getUnitActiveUfv().setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                    impUnit.getUnitActiveUfv().updateObCv(genCv);

                    // This is the only key the routing update targets; the export key is recorded
                    // but not sent.
                    impGkey[0] = impUnit.getUnitActiveUfv().getPrimaryKey();


                } catch (BizViolation e) {
                    failOnException("", e);
                }

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                pod[0] = RoutingPoint.findOrCreateRoutingPoint("MAA", "INMAA");
                podGkey[0] = pod[0].getPointGkey();
            }).throwIfError();

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

            FieldChanges changes = new FieldChanges();

            changes.setFieldChange(UnitField.UFV_POD, podGkey[0]);
            changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);


            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, impGkey);

            request.addCrudOperation(crud);
            // Runs outside any session through the CRUD delegate, as a user at yard 1111, so the
            // update goes through the same request path as a client call.
            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
            assertTrueResponseSuccess(response);

            sessionForYard1111().invokeRunnable(() -> {
                UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(impGkey[0]);
                assertNotNull(unitFacilityVisit);

                Unit unit = unitFacilityVisit.getUfvUnit();
                assertNotNull(unit);

                Routing routing = unit.getUnitRouting();
                assertEquals("Pod is not updated ", "MAA", routing.getRtgPOD1().getPointId());

                // The actual inbound visit must still be cvId1, not replaced by the advised unit's
                // visit.
                assertEquals(" Vesssel visit details not override by advised Unit ", cvId1, unitFacilityVisit.getUfvActualIbCv().getCvId());
                // Verify that UNIT_MERGE event does not get captured
                EventManager em = (EventManager) Roastery.getBean("eventManager");
                EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_MERGE);
                // No UNIT_MERGE event on the unit is the sign that the two units were not merged.
                Event event = em.getMostRecentEventByType(resolvedEventType, unit);
                assertNull("Not Expecting UNIT_MERGE event", event);

            }).throwIfError();
        } finally {
            // Runs even when an assertion above fails, so the negative setting never leaks to
            // other tests.
            sessionForYard1111().invokeRunnable(() -> {
                clearSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE);
            }).throwIfError();
        }
    }

    public void testReeferOnPowerRequestForRetiredUnits() {
        final String eqtypId = "2230";
        final String eqId = "SRIU1234221";
        final Serializable[] unitGkey = new Serializable[1];
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(eqId);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            Container ctr = findOrCreateTestContainer(eqId, eqtypId);
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(getCpx11());
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(getCpx11());
            Unit unit = createYardUnit(ctr, getYrd1111(), "B123.1", truckVisit, generic);
            unit.updateFreightKind(FreightKindEnum.FCL);
            unit.updateRequiresPower(Boolean.TRUE);
            unit.setUnitWantPowered(Boolean.TRUE);
            // The unit wants power but is not powered, so a power request is still outstanding
            // when it is retired.
            unit.setUnitIsPowered(Boolean.FALSE);
            unitGkey[0] = unit.getPrimaryKey();

        }).throwIfError();

        //
        // Hydrating unit and making them RETIRED
        //
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(unitGkey[0]);
            // Retiring in a separate session means the next step reads the persisted want-power
            // flag, not in-memory state.
            unit.makeRetired();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(unitGkey[0]);
            // WantedPower is Boolean.FALSE for retired unit
            assertFalse("Unit wanted power status is enabled for retired unit", unit.getUnitWantPowered());
        }).throwIfError();

    }

    public void testUpdateSpecialCharShipperValue() {
        final String eqtypId = "2200";
        final String eqId = "LGKU0274760";
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] shipper1Gkey = new Serializable[1];
        final Serializable[] shipper2Gkey = new Serializable[1];
        final String shipperId1 = "XX";
        final String shipperName = "XX [XX] ";
        try {
            sessionForYard1111().invokeRunnable(() -> {
                purgeUnitsByEqId("LGKU0274760");
                // With obsoletable delete switched off, leftover shippers from earlier runs are
                // removed outright instead of marked obsolete, so the creates below do not
                // collide.
                HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
                Shipper shipper = Shipper.findShipper("XX");
                if (null != shipper) {
                    HibernateApi.getInstance().delete(shipper);
                }
                shipper = Shipper.findShipper("XX [XX] ");
                if (null != shipper) {
                    HibernateApi.getInstance().delete(shipper);
                }
                HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                // Shipper strings are resolved by name while this is on. The finally block
                // switches it back off.
                setSetting(ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME, Boolean.TRUE);
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                // The first shipper's name equals the second shipper's id. That lets the shipper
                // string below match one shipper by name and another by id.
                Shipper shipper1 = Shipper.createShipper("XX", "XX [XX] ");
                shipper1Gkey[0] = shipper1.getBzuGkey();
                Shipper shipper2 = Shipper.createShipper("XX [XX] ", "XX [XX] ");
                shipper2Gkey[0] = shipper2.getBzuGkey();
            }).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                Shipper shipper = Shipper.findShipper("XX [XX] ");
                assertNotNull(shipper);
                // Obsoletable delete is enabled again here, so this delete only marks the shipper
                // obsolete, as the next step asserts.
                HibernateApi.getInstance().delete(shipper);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                Shipper shipper = Shipper.findShipper("XX [XX] ");
                assertNotNull(shipper);
                assertEquals(LifeCycleStateEnum.OBSOLETE, shipper.getLifeCycleState());

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                Container ctr = findOrCreateTestContainer(eqId, eqtypId);
                CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(getCpx11());
                CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(getCpx11());
                Unit unit = createYardUnit(ctr, getYrd1111(), "B123.1", truckVisit, generic);
                unit.updateFreightKind(FreightKindEnum.FCL);
                unitGkey[0] = unit.getPrimaryKey();
                ufvGkey[0] = unit.getUnitActiveUfv().getUfvGkey();

            }).throwIfError();

            FieldChanges updateChanges = new FieldChanges();
            // This string is both the obsolete shipper's id and the active shipper's name.
            updateChanges.setFieldChange(UnitField.UFV_GDS_SHIPPER_AS_STRING, "XX [XX] ");
            updatePhysicalStatus(ufvGkey, updateChanges, getTestUserContextAtYrd1111());

            //
            // Hydrating unit and making them RETIRED
            //
            sessionForYard1111().invokeRunnable(() -> {
                Unit unit = Unit.hydrate(unitGkey[0]);
                // Retiring before the check shows the shipper assignment outlives retirement.
                unit.makeRetired();
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                Unit unit = Unit.hydrate(unitGkey[0]);
                assertNotNull(unit.getUnitGoods());

                ScopedBizUnit shipper = unit.getUnitGoods().getGdsShipperBzu();
                assertNotNull(shipper);
                // Resolution by name must pick the active shipper with id XX, not the obsolete
                // shipper whose id equals the string.
                assertEquals("XX", shipper.getBzuId());
                assertEquals("XX [XX] ", shipper.getBzuName());

            }).throwIfError();

        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME, Boolean.FALSE);
            }).throwIfError();
        }
    }

    /**
     * Create units of different lengths.
     * Attach a 20ft container as payload to a 40ft unit, first without and then with length validation of bundling attributes.
     */
    public void testEquipmentAttachToUnitOfDifferentLength() {
        final String equipId20ft = "2200";
        final String equipId40ft = "4200";
        final String ctrId20ft1 = "VACH222221";
        final String ctrId20ft2 = "VACH222222";
        final String ctrId40ft = "VACH444444";
        // Slots 0 and 1 hold the 20ft units and slot 2 holds the 40ft unit.
        final Serializable[] unitGkey = new Serializable[3];


        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(ctrId20ft1, ctrId20ft2, ctrId40ft);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            Container ctr20ft1 = findOrCreateTestCtr(ctrId20ft1, equipId20ft);
            Container ctr20ft2 = findOrCreateTestCtr(ctrId20ft2, equipId20ft);
            Container ctr40ft = findOrCreateTestCtr(ctrId40ft, equipId40ft);
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(getCpx11());
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(getCpx11());
            Unit unit20ft1 = createYardUnit(ctr20ft1, getYrd1111(), "B123.3", truckVisit, generic);
            Unit unit20ft2 = createYardUnit(ctr20ft2, getYrd1111(), "B123.1", truckVisit, generic);
            Unit unit40ft = createYardUnit(ctr40ft, getYrd1111(), "B123.2", truckVisit, generic);
            unitGkey[0] = unit20ft1.getPrimaryKey();
            unitGkey[1] = unit20ft2.getPrimaryKey();
            unitGkey[2] = unit40ft.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // NONE turns bundling attribute checks off, so a 20ft payload on a 40ft unit is
            // accepted.
            setSetting(InventoryConfig.VALIDATE_BUNDLING_ATTRIBUTES, "NONE");
        }).throwIfError();
        //Attach 20ft equip to 40ft unit without length validation
        BizResponse bizResponse = invokeAttachEquipment(ctrId20ft1, unitGkey[2],EqUnitRoleEnum.PAYLOAD);
        assertTrue(!bizResponse.hasError());
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit40ft = Unit.hydrate(unitGkey[2]);
            assertTrue(unit40ft.getPayloadCount() == 1);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // LENGTH makes the attach compare equipment lengths, so the same kind of attach must
            // now be rejected.
            setSetting(InventoryConfig.VALIDATE_BUNDLING_ATTRIBUTES, "LENGTH");
        }).throwIfError();
        //Attach 20ft equip to 40ft unit with length validation. It should be validation error
        bizResponse = invokeAttachEquipment(ctrId20ft2, unitGkey[2],EqUnitRoleEnum.PAYLOAD);
        // The check is for request failure, not just an error entry; the payload count is not
        // re-checked after this.
        assertTrue(bizResponse.hasRequestFailed());

    }


    private UnitFinder getUnitFndr() {
        Object bean = Roastery.getBean("unitFinder");
        return (UnitFinder) bean;
    }


}
