/*
 * Exercises generic field access on units, running as a JUnit 3 suite against yard 1111. It reads
 * and writes values by metafield id, including compound ids that walk from a unit into its
 * equipment or routing points. It also covers the derived last-reefer-record values, per-property
 * data-source tracking, UnitHazard report queries and the events that preProcessUpdate records.
 * Each test first purges its fixture container by equipment id, builds data in one Hibernate
 * session and checks it in a later one, so values are read back after the earlier session ends.
 * Sessions come either from startHibernateAtYard1111/endHibernate pairs or from callbacks passed
 * to sessionForYard1111(), whose MessageCollector or throwIfError result is checked.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.report.ReportManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.portal.reports.IReportableEntity;
import com.talbero.argo.portal.reports.ReportableField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.services.business.event.EventManagerPea;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.util.ReflectionUtils;

/**
 * Builds on AbstractInventoryTestCase for purgeUnitsByEqId, findOrCreateTestContainer, reloadUfv,
 * reloadUfvById, the routing point fixtures and the _hibernateApi field used throughout.
 */
public class UnitFieldSaTestSuite extends AbstractInventoryTestCase {

	// --------------------------------------------------------------------------
	// Private Statics *********************************************************
	// --------------------------------------------------------------------------
	private static final Logger LOGGER = Logger.getLogger(UnitFieldSaTestSuite.class);

	/**
	 * Damaged unit purged on tear down
	 */
	private static String DAMAGED_UNIT_ID = "DMGU4443331";

	// ==========================================================================
	// Private Fields *********************************************************
	// ==========================================================================

	private Serializable _dmges1Gkey;

	/**
	 * Keys of UnitEquipDamages rows that tearDown deletes; null means there is nothing to delete,
	 * and tearDown sets each back to null after deleting it.
	 */
	private Serializable _dmges2Gkey;

	// ==========================================================================
	// Test Lifecycle *********************************************************
	// ==========================================================================

	/**
	 * Create child test case.
	 *
	 * @param inS The test name.
	 */
	public UnitFieldSaTestSuite(String inS) {
		// JUnit uses the name to pick the single test method this instance runs.
		super(inS);
	}

	/**
	 * TestSuite(Class) collects every public test method of this class, each on its own instance;
	 * main runs this suite.
	 */
	public static Test suite() {
		return new TestSuite(UnitFieldSaTestSuite.class);
	}	   

	/**
	 * The base setUp runs first, then framework logging drops to WARN while this class stays at
	 * INFO, which also hides the LOGGER.debug output in testReportableFieldAccessors.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		LogUtils.setFrameworkLogLevel(Level.WARN);
		LogUtils.setLogLevel(getClass(), Level.INFO);
	}


	/**
	 * Cleanup runs after the base tearDown, inside a fresh session of its own.
	 */
	protected void tearDown() throws Exception {
		super.tearDown();

        // The purge and the damage deletes need an active session; endHibernate at the end closes
        // it.
        startHibernateAtYard1111();
		// purge damaged unit and its damages if necessary
		purgeUnitsByEqId(DAMAGED_UNIT_ID);
		// The record is loaded by key and then deleted; clearing the field afterwards keeps a
		// later tearDown from deleting the same key again.
		if (_dmges1Gkey!=null) {
			_hibernateApi.delete(_hibernateApi.load(UnitEquipDamages.class, _dmges1Gkey));
			_dmges1Gkey = null;
		}

		if (_dmges2Gkey!=null) {
			_hibernateApi.delete(_hibernateApi.load(UnitEquipDamages.class, _dmges2Gkey));
			_dmges2Gkey = null;
		}

		endHibernate();
	}

	// ==========================================================================
	// Test Methods *********************************************************
	// ==========================================================================

	public void testFieldAccessByMetafieldId() {


		// Reads values by metafield id after a reload, comparing each against the value the plain
		// getters return or the value set during creation.
		String testCtrId = "UNTU6667771";
		String testTruckId = "UNTX2";

        // The purge runs and ends in its own session, so the create step starts without the old
        // unit or truck visit.
        startHibernateAtYard1111();
		purgeUnitsByEqId(testCtrId);
		purgeCarrierVisit(testTruckId);
		endHibernate();

        startHibernateAtYard1111();

		final Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		final Complex complex = facility.getFcyComplex();

		Container ctr = null;
		EquipRfrTypeEnum eqRfrType = null;
		try {
			// The reefer type captured here is the expected value for both later reads of
			// EQ_RFR_TYPE, one on the equipment and one through the unit.
			ctr = findOrCreateTestContainer(testCtrId, "4200");
			eqRfrType = ctr.getEqRfrType();
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		Unit unit = null;
		Serializable unitGkey = null;
		// The complex's generic truck visit is the arriving carrier; "SLOTA" becomes the slot of
		// the truck position set below, and UFV_POS_SLOT must return it.
		CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
		String truckSlot = "SLOTA";

		try {
			unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
			unitGkey = unit.getUnitGkey();
		} catch (BizViolation bv) {
			failOnException("", bv);
		}

		assertNotNull(unit);

		UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
		Serializable ufvGkey = ufv.getUfvGkey();
		ufv.updatePositionForArrivingUnit(LocPosition.createTruckPosition(someTruck, truckSlot, null));

		// The routing is fetched, given POD1 = routing point OAK/USOAK and set back on the unit;
		// the reads through UNIT_RTG_POD1 below depend on it.
		Routing unitRouting = unit.getUnitRouting();
		unitRouting.setRtgPOD1(RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK"));
		unit.setUnitRouting(unitRouting);


		// Ending the session closes this unit of work; the next one reloads by the saved keys, so
		// the getField calls work on entities loaded in a new session.
		endHibernate();

        startHibernateAtYard1111();

		Unit reloadedUnit = Unit.hydrate(unitGkey);
		UnitFacilityVisit reloadedUfv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
		Equipment eq = reloadedUnit.getPrimaryEq();
		Object rfrType1 = eq.getField(ArgoRefField.EQ_RFR_TYPE);

		// Test getting an attribute via the entity specific interface
		assertEquals("getField() of proxied subclass", eqRfrType, rfrType1);

		// Test getting an attribute directly from the Unit
		MetafieldId unitRfrType = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_PRIMARY_EQ,
				ArgoRefField.EQ_RFR_TYPE);
		// The compound id chains the unit's primary equipment and then that equipment's reefer
		// type, so one getField call on the unit walks both steps.
		Object rfrType2 = reloadedUnit.getField(unitRfrType);

		// Test getting an attribute via the entity and subcomponent collapsed as MetafieldId
		assertEquals("getField() of proxied subclass of primary entity", eqRfrType, rfrType2);

		// Test getting a position attribute of the ufv
		Object slot = reloadedUfv.getField(UnitField.UFV_POS_SLOT);
		assertEquals("getField() of proxied subclass of primary entity", truckSlot, slot);

		// Test getting a component where the field is an entity
		Object pod = reloadedUnit.getField(UnitField.UNIT_RTG_POD1);

		assertEquals("getField() of component where field is an entity",
				reloadedUnit.getUnitRouting().getRtgPOD1(), pod);

		// This id goes through the routing component to the POD1 routing point entity and then to
		// its POINT_ID, so it must match getRtgPOD1().getPointId().
		MetafieldId podIdField = MetafieldIdFactory.getCompoundMetafieldId(
				UnitField.UNIT_RTG_POD1,
				ArgoRefField.POINT_ID);

		Object podId = reloadedUnit.getField(podIdField);

		// Test getting a property of an entity held in the component
		assertEquals("getField() of component where field is a property of an entity of the component",
				reloadedUnit.getUnitRouting().getRtgPOD1().getPointId(), podId);

		endHibernate();
	}

	/**
	 * Checks that when the only change sets UNIT_IS_CTR_SEALED from null to false on a unit
	 * already in the yard, preProcessUpdate records no UNIT_SEAL event.
	 */
	public void testApplyContainerSealsWhenNoSeals() throws Exception {

		String testCtrId = "ARGO0129896";

        startHibernateAtYard1111();

		purgeUnitsByEqId(testCtrId);

		final Yard yard = ContextHelper.getThreadYard();
		final Facility facility = yard.getYrdFacility();

		Container ctr = findOrCreateTestContainer(testCtrId, "2200");

		// The unit manager is fetched from Roastery by bean name.
		UnitManager um = (UnitManager) Roastery.getBean("unitManager");
		try {
			ctr = findOrCreateTestContainer(testCtrId, "2200");//create an eq
			// Creates a preadvised STORAGE unit, full (FCL), for test line operator 1, using the
			// generic truck visit as both carriers and TESTING as the data source.
			UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility, ctr.getEqIdFull(),
					ctr.getEqEquipType(), UnitCategoryEnum.STORAGE,
					FreightKindEnum.FCL, getTestLineOp1(),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					DataSourceEnum.TESTING, null);

			// make the unit an import unit in the yard
			Unit unit = ufv.getUfvUnit();
			// The unit is made an import unit, then rectifyUfv moves its facility visit to
			// S40_YARD, so it is in the yard before the seal change is applied.
			unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			RectifyParms parms = new RectifyParms();
			parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
			try {
				um.rectifyUfv(ufv, parms);
			} catch (BizViolation inBizViolation) {
				failOnException("testApplyContainerSealsWhenNoSeals - Error while rectifying unit :", inBizViolation);
			}

			// The single field change sets UNIT_IS_CTR_SEALED from null to FALSE.
			FieldChanges fieldChanges = new FieldChanges();
			fieldChanges.setFieldChange(InventoryField.UNIT_IS_CTR_SEALED, null, Boolean.FALSE);

			// The private field _isNewlyCreatedUnit is set to false by reflection before
			// preProcessUpdate runs; if Unit renames that field, findField returns null and the
			// next call throws.
			Field field = ReflectionUtils.findField(Unit.class, "_isNewlyCreatedUnit");
			ReflectionUtils.makeAccessible(field);
			ReflectionUtils.setField(field, unit, false);
			// The second, empty FieldChanges receives any further changes that preProcessUpdate
			// derives.
			unit.preProcessUpdate(fieldChanges, new FieldChanges());

			// The event history for the UNIT_SEAL type on this unit must be empty, so an empty
			// list proves that the false seal value recorded nothing.
			EventManagerPea eventMngr = new EventManagerPea();
			List eventHistoryList = null;
			eventHistoryList = eventMngr.getEventHistory(EventType.findEventType(EventEnum.UNIT_SEAL.getId()), unit);
			assertEquals("UNIT_SEAL should not be recorded", 0, eventHistoryList.size());


			endHibernate();
		} catch (BizViolation inBizViolation) {
			failOnException("testApplyContainerSealsWhenNoSeals failed ", inBizViolation);
		}

	}	   


	/**
	 * Checks that each unit getter for the last reefer record returns the fields of the most
	 * recently added record, first with one record and then with two.
	 */
	public void testBizMetaFieldAccess() {

		final String testCtrId = "BMFU1001111";

		// The purge runs in its own callback and transaction, so it is finished before the next
		// callback creates the unit.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(testCtrId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				final Yard yard = ContextHelper.getThreadYard();
				Facility facility = yard.getYrdFacility();
				Complex complex = facility.getFcyComplex();

				Container ctr = null;
				try {
					ctr = findOrCreateTestContainer(testCtrId, "2232");
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				Unit unit = null;
				CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
				try {
					unit = findOrCreatePreadvisedRoadUnit(someTruck, ctr, null, null);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				// Fields that share a type share a value: set point, supply, defrost and fuel
				// level are -10.0, O2 and CO2 are 30.5, and humidity is 10.
				ReeferRecord reeferRecord = new ReeferRecord();
				reeferRecord.setRfrecFaultCode("faultcode1");
				reeferRecord.setRfrecRemark("Remark1");
				reeferRecord.setRfrecSetPointTmp(-10.0);
				reeferRecord.setRfrecSupplyTmp(-10.0);
				reeferRecord.setRfrecCO2(Double.valueOf(30.5));
				reeferRecord.setRfrecO2(Double.valueOf(30.5));
				reeferRecord.setRfrecDefrostTmp(-10.0);
				reeferRecord.setRfrecFuelLevel(-10.0);
				reeferRecord.setRfrecHmdty(Double.valueOf(10));

				Set reeferrecordSet = new HashSet();
				reeferrecordSet.add(reeferRecord);
				// With only this record in the set, every last-record getter must return its
				// values.
				unit.setUnitReeferRecordSet(reeferrecordSet);

				assertEquals("GetFieldValue failed for LastReeferRecordFaultCode",
						"faultcode1", unit.getUnitLastReeferRecordFaultCode());
				assertEquals("GetFieldValue failed for LastReeferRecordRemark",
						"Remark1", unit.getUnitLastReeferRecordRemark());
				assertEquals("GetFieldValue failed for LastReeferRecordSetPointTemp",
						Double.valueOf(-10.0), unit.getUnitLastReeferRecordSetPointTemp());
				assertEquals("GetFieldValue failed for LastReeferRecordSupplyTemp",
						Double.valueOf(-10.0), unit.getUnitLastReeferRecordSupplyTemp());
				assertEquals("GetFieldValue failed for LastReeferRecordO2",
						Double.valueOf(30.5), unit.getUnitLastReeferRecordO2());
				assertEquals("GetFieldValue failed for LastReeferRecordCO2",
						Double.valueOf(30.5), unit.getUnitLastReeferRecordCO2());
				assertEquals("GetFieldValue failed for LastReeferRecordDefrostTemp",
						Double.valueOf(-10.0), unit.getUnitLastReeferRecordDefrostTemp());
				assertEquals("GetFieldValue failed for LastReeferRecordFuelLevel",
						Double.valueOf(-10.0), unit.getUnitLastReeferRecordFuelLevel());
				assertEquals("GetFieldValue failed for LastReeferRecordHmdty",
						Double.valueOf(10.0), unit.getUnitLastReeferRecordHmdty());

				// The two-second pause separates the creation of the two records in time before
				// the second one is added.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					fail("sleep interupted: " + e.getMessage());
				}

				ReeferRecord reeferRecord1 = new ReeferRecord();
				reeferRecord1.setRfrecFaultCode("faultcode2");
				reeferRecord1.setRfrecRemark("Remark2");
				reeferRecord1.setRfrecSetPointTmp(-20.0);
				reeferRecord1.setRfrecSupplyTmp(-20.0);
				reeferRecord1.setRfrecCO2(Double.valueOf(-30.5));
				reeferRecord1.setRfrecO2(Double.valueOf(-30.5));
				reeferRecord1.setRfrecDefrostTmp(-20.0);
				reeferRecord1.setRfrecFuelLevel(-20.0);
				reeferRecord1.setRfrecHmdty(Double.valueOf(20));

				// The second record is added to the unit's existing set, and the set is passed
				// back, so both records are present; every getter must now return the second
				// record's values (-20.0, -30.5, 20).
				reeferrecordSet = unit.getUnitReeferRecordSet();
				reeferrecordSet.add(reeferRecord1);
				unit.setUnitReeferRecordSet(reeferrecordSet);

				assertEquals("GetFieldValue failed for LastReeferRecordFaultCode",
						"faultcode2", unit.getUnitLastReeferRecordFaultCode());
				assertEquals("GetFieldValue failed for LastReeferRecordRemark",
						"Remark2", unit.getUnitLastReeferRecordRemark());
				assertEquals("GetFieldValue failed for LastReeferRecordSetPointTemp",
						Double.valueOf(-20.0), unit.getUnitLastReeferRecordSetPointTemp());
				assertEquals("GetFieldValue failed for LastReeferRecordSupplyTemp",
						Double.valueOf(-20.0), unit.getUnitLastReeferRecordSupplyTemp());
				assertEquals("GetFieldValue failed for LastReeferRecordO2",
						Double.valueOf(-30.5), unit.getUnitLastReeferRecordO2());
				assertEquals("GetFieldValue failed for LastReeferRecordCO2",
						Double.valueOf(-30.5), unit.getUnitLastReeferRecordCO2());
				assertEquals("GetFieldValue failed for LastReeferRecordDefrostTemp",
						Double.valueOf(-20.0), unit.getUnitLastReeferRecordDefrostTemp());
				assertEquals("GetFieldValue failed for LastReeferRecordFuelLevel",
						Double.valueOf(-20.0), unit.getUnitLastReeferRecordFuelLevel());
				assertEquals("GetFieldValue failed for LastReeferRecordHmdty",
						Double.valueOf(20.0), unit.getUnitLastReeferRecordHmdty());

			}
		});
	}

	// Test setting and retrieving attributes
	public void testFieldMutateByMetafieldId() {


		String testCtrId = "UNTU5557771";
		String testTruckId = "UNTX3";
		String slotNew = "A15B.5";
		String terminalOld = "DUCK";
		String terminalNew = "GOOSE";
		// A one-element array lets the anonymous callbacks hand the facility visit key out, since
		// they cannot assign a local variable of the method.
		final Serializable[] ufvGkey = new Serializable[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(testCtrId);
				purgeCarrierVisit(testTruckId);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {


				final Yard yard = ContextHelper.getThreadYard();
				Facility facility = yard.getYrdFacility();
				Complex complex = facility.getFcyComplex();

				Container ctr = null;
				try {
					ctr = findOrCreateTestContainer(testCtrId, "4200");
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				// Routing point which we will use later to set the POD
				RoutingPoint point = getRoutingPoint5();
				// Routing point 5's terminal starts as "DUCK" here; later the terminal is set to
				// "GOOSE" through the unit's compound id, and the final assert checks it.
				point.setFieldValue(ArgoRefField.POINT_TERMINAL, terminalOld);

				Unit unit = null;
				CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
				try {
					unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
				} catch (BizViolation bv) {
					failOnException("", bv);
				}

				assertNotNull(unit);

				UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);
				ufvGkey[0] = ufv.getUfvGkey();

			}
		});

		// The MessageCollector returned by invoke gathers errors raised in the callback; the
		// assert after it fails with their text.
		MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				// One compound id goes from unit to primary equipment to reefer type; the other
				// goes from unit to POD1 routing point to its terminal.
				MetafieldId unitRfrType = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_PRIMARY_EQ,
						ArgoRefField.EQ_RFR_TYPE);
				MetafieldId scheduleD = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_RTG_POD1,
						ArgoRefField.POINT_TERMINAL);

				UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
				Unit unit = ufv.getUfvUnit();
				unit.setFieldValue(unitRfrType, EquipRfrTypeEnum.INTEG_H20_SINGLE);
				ufv.setFieldValue(UnitField.UFV_POS_SLOT, slotNew);

				// Set the POD to the routing point
				unit.setFieldValue(UnitField.UNIT_RTG_POD1, getRoutingPoint5());
				unit.setFieldValue(scheduleD, terminalNew);

			}
		});

		assertFalse(msgs.toString(), msgs.hasError());

        startHibernateAtYard1111();

		UnitFacilityVisit reloadedUfv = reloadUfv(ufvGkey[0]);
		Unit reloadedUnit = reloadedUfv.getUfvUnit();
		Equipment reloadedEq = reloadedUnit.getPrimaryEq();
		// downcast gives the Container view of the reloaded equipment so that getEqRfrType can be
		// compared with the reefer type set through the unit.
		Container reloadedCtr = (Container) _hibernateApi.downcast(reloadedEq, Container.class);

		assertEquals("setFieldValue failed for Reefer Type",
				EquipRfrTypeEnum.INTEG_H20_SINGLE, reloadedCtr.getEqRfrType());
		assertEquals("setFieldValue failed for Slot", "A15B.5", reloadedUfv.getUfvLastKnownPosition().getPosSlot());
		assertEquals("setFieldValue failed for Point", getRoutingPoint5(), reloadedUnit.getUnitRouting().getRtgPOD1());
		assertEquals("setFieldValue failed for Point Id", terminalNew,
				reloadedUnit.getUnitRouting().getRtgPOD1().getPointTerminal());

		endHibernate();
	}

	// Test recording data source for properties
	public void testDataSourceRecording() {


		// The routing and weight are changed under REFCON, then the routing source is overwritten
		// with EDI_RELS, and then all sources are purged; each step commits in its own session and
		// is checked in a fresh one.
		final String ctr1 = "PRSU6894562";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(ctr1);
			}
		});

        startHibernateAtYard1111();

		final Yard yard = ContextHelper.getThreadYard();
		Facility facility = yard.getYrdFacility();
		Container ctr = findOrCreateTestCtr(ctr1, "4200");
		try {
			// A yard-born unit gives a live facility visit that reloadUfvById can find; return
			// ends the test here if creation fails.
			getMngr().createYardBornUnit(facility, ctr, null ,null);
		} catch (BizViolation bv) {
			failOnException("", bv);
			return;
		}

        endHibernate();

		MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				// The thread data source set here is the source PropertySource must record for the
				// GROSS_WEIGHT and ROUTING groups changed in this transaction.
				ContextHelper.setThreadDataSource(DataSourceEnum.REFCON);

				UnitFacilityVisit ufv = reloadUfvById(ctr1);
				Unit unit = ufv.getUfvUnit();

				Routing routing = unit.getUnitRouting();
				// A unit may have no routing; a new Routing is built in that case, and
				// updateUnitRouting applies it either way.
				if (routing == null) {
					routing = new Routing();
				}

				Facility facility = ContextHelper.getThreadFacility();
				// POL is the facility's own routing point, while POD1 and POD2 are routing points
				// 3 and 4.
				routing.setRtgPOL(facility.getFcyRoutingPoint());

				routing.setRtgPOD1(getRoutingPoint3());
				routing.setRtgPOD2(getRoutingPoint4());
				unit.updateUnitRouting(routing);
				unit.setUnitGoodsAndCtrWtKg(new Double(4500));
			}
		});

		assertFalse(msgs.toString(), msgs.hasError());

        startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(ctr1);
		Unit unit = ufv.getUfvUnit();
		assertEquals("wrong value for WEIGHT DataSource", DataSourceEnum.REFCON,
				PropertySource.findDataSourceForProperty(unit, PropertyGroupEnum.GROSS_WEIGHT));

		assertEquals("wrong value for ROUTING DataSource", DataSourceEnum.REFCON,
				PropertySource.findDataSourceForProperty(unit, PropertyGroupEnum.ROUTING));

        endHibernate();

		msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				ContextHelper.setThreadDataSource(DataSourceEnum.EDI_RELS);

				UnitFacilityVisit ufv = reloadUfvById(ctr1);
				Unit unit = ufv.getUfvUnit();
				// This sets the ROUTING group's source directly to EDI_RELS with the note "unit
				// test"; the weight source is left as REFCON.
				PropertySource.updateDataSource(unit, PropertyGroupEnum.ROUTING, DataSourceEnum.EDI_RELS, "unit test");
			}
		});
		assertFalse(msgs.toString(), msgs.hasError());

        startHibernateAtYard1111();

		UnitFacilityVisit ufv1 = reloadUfvById(ctr1);
		Unit unit1 = ufv1.getUfvUnit();
		assertEquals("wrong value for ROUTING DataSource", DataSourceEnum.EDI_RELS,
				PropertySource.findDataSourceForProperty(unit1, PropertyGroupEnum.ROUTING));

        endHibernate();

		msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				UnitFacilityVisit ufv = reloadUfvById(ctr1);
				Unit unit = ufv.getUfvUnit();
				// After the purge, the lookup for ROUTING must fall back to UNKNOWN, meaning that
				// no source is recorded.
				PropertySource.purgePropertySources(unit);
			}
		});
		assertFalse(msgs.toString(), msgs.hasError());

        startHibernateAtYard1111();

		UnitFacilityVisit ufv2 = reloadUfvById(ctr1);
		Unit unit2 = ufv2.getUfvUnit();
		assertEquals("ROUTING property source was not purged", DataSourceEnum.UNKNOWN,
				PropertySource.findDataSourceForProperty(unit2, PropertyGroupEnum.ROUTING));

        endHibernate();
	}

	/**
	 * Checks that adding many more UnitHazard report fields, placards among them, leaves the IMDG
	 * class of each result row unchanged.
	 */
	public void testArgo8440() {
		String eqId = "HAZU7776665";
        startHibernateAtYard1111();
		purgeUnitsByEqId(eqId);
		endHibernate();

        startHibernateAtYard1111();

		try {
			Equipment eq = findOrCreateTestContainer(eqId, "4200");
			UnitFacilityVisit ufv = createInYardUfv(eq);
			// Two hazards with IMDG classes 4.1 and 6.1 are attached; both queries expect the 4.1
			// row at index 0 and the 6.1 row at index 1.
			ufv.getUfvUnit().getUnitGoods().attachHazard("4.1", "1567");
			ufv.getUfvUnit().getUnitGoods().attachHazard("6.1", "2310");
		} catch (BizViolation inBizViolation) {
			failOnException("failed creating test ufv", inBizViolation);
		}

		// The control query selects only the IMDG class and unit number.
		MetafieldIdList fields = new MetafieldIdList();
		addFieldByReportTag(fields, "HazardItemImdgClass");
		addFieldByReportTag(fields, "UnitNbr");
		QueryResult queryResult = findHazards(eqId, fields);

		int i = 0;
		assertEquals("wrong IMDG, row " + (i + 1) + ", control case",
				ImdgClass.IMDG_41, queryResult.getValue(i, UnitField.HZRDI_IMDG_CLASS));
		i++;
		assertEquals("wrong IMDG, row " + (i + 1) + ", control case",
				ImdgClass.IMDG_61, queryResult.getValue(i, UnitField.HZRDI_IMDG_CLASS));

		// The placards field is added directly as a biz metafield and also by its report tag,
		// together with the other UnitHazard tags; the second query must give the same IMDG values
		// as the control.
		fields.add(InventoryBizMetafield.HZRDI_PLACARDS_STRING);
		addFieldByReportTag(fields, "HazardItemPlacardsString");
		addFieldByReportTag(fields, "GoodsShipperName");
		addFieldByReportTag(fields, "HazardItemQuantity");
		addFieldByReportTag(fields, "HazardItemPackageType");
		addFieldByReportTag(fields, "HazardItemEmergencyTelephone");
		addFieldByReportTag(fields, "HazardItemWeight");
		addFieldByReportTag(fields, "PositionLocType");
		addFieldByReportTag(fields, "PositionSlot");
		addFieldByReportTag(fields, "Destination");
		addFieldByReportTag(fields, "DepartureOrderNo");
		addFieldByReportTag(fields, "HazardItemUNNumber");
		addFieldByReportTag(fields, "HazardItemNumberType");
		addFieldByReportTag(fields, "HazardItemProperName");
		addFieldByReportTag(fields, "HazardItemTechName");
		addFieldByReportTag(fields, "HazardItemFlashPoint");
		addFieldByReportTag(fields, "HazardItemPackingGroup");
		addFieldByReportTag(fields, "HazardItemMarinePollutants");
		addFieldByReportTag(fields, "HazardItemLimitedQty");
		addFieldByReportTag(fields, "HazardItemResponseGuideNbr");
		addFieldByReportTag(fields, "POL");
		addFieldByReportTag(fields, "GoodsConsigneeName");
		addFieldByReportTag(fields, "OutboundCarrierCountry");

		queryResult = findHazards(eqId, fields);

		i = 0;
		assertEquals("wrong IMDG, row " + (i + 1) + ", placard case",
				ImdgClass.IMDG_41, queryResult.getValue(i, UnitField.HZRDI_IMDG_CLASS));
		i++;
		assertEquals("wrong IMDG, row " + (i + 1) + ", placard case",
				ImdgClass.IMDG_61, queryResult.getValue(i, UnitField.HZRDI_IMDG_CLASS));

		endHibernate();
	}

	/**
	 * Reads the reefer type in three ways, then evaluates every reportable field of the "Unit"
	 * reportable entity on the reloaded visit; any exception fails the test.
	 */
	public void testReportableFieldAccessors() {
		String eqId = "PLOU7894561";

        startHibernateAtYard1111();
		purgeUnitsByEqId(eqId);
		endHibernate();

        startHibernateAtYard1111();

		try {
			Equipment eq = findOrCreateTestContainer(eqId, "4200");
			UnitFacilityVisit ufv = createInYardUfv(eq);
			ufv.getUfvUnit().getUnitGoods().attachHazard("4.1", "1567");
			ufv.getUfvUnit().getUnitGoods().attachHazard("6.1", "2310");
		} catch (BizViolation inBizViolation) {
			failOnException("failed creating test ufv", inBizViolation);
		}

		endHibernate();

        startHibernateAtYard1111();

		UnitFacilityVisit ufv = reloadUfvById(eqId);
		Unit unit = ufv.getUfvUnit();

		Equipment eq = unit.getUnitPrimaryUe().getUeEquipment();
		// The value is null when the primary equipment is not a Container.
		EquipRfrTypeEnum rfrTypeEnum1 = (eq instanceof Container) ? ((Container)eq).getEqRfrType() : null;
		// The MetafieldId form and the plain string path "unitEquipment.eqRfrType" must both match
		// the value from the direct getter.
		EquipRfrTypeEnum rfrTypeEnum2 = (EquipRfrTypeEnum)unit.getFieldValue(MetafieldIdFactory.valueOf("unitEquipment.eqRfrType"));
		EquipRfrTypeEnum rfrTypeEnum3 = (EquipRfrTypeEnum)unit.getFieldValue("unitEquipment.eqRfrType");

		assertEquals(rfrTypeEnum1, rfrTypeEnum2);
		assertEquals(rfrTypeEnum2, rfrTypeEnum3);

		ReportManager rm = (ReportManager) Roastery.getBean("bizReportManager");
		IReportableEntity re = rm.getReportableEntity("Unit");

		// Each field is evaluated on the facility visit, not on the unit; values go only to debug
		// logging, so their content is never asserted.
		Map map = re.getAllReportableFields();
		Collection entries = map.entrySet();
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String key = (String)entry.getKey();

			ReportableField rf = (ReportableField)entry.getValue();
			MetafieldId mfid = rf.getMetafieldId();

			try {
				Object o = ufv.getFieldValue(mfid);
				LOGGER.debug(key + "  ==> " + o);
			} catch (Exception e) {
				LOGGER.debug(key + '/' + mfid + "  failed with " + e);
				failOnException("failed evaluating " + key + '/' + mfid, e);
			}
		}
		endHibernate();
	}

	/**
	 * Translates a UnitHazard report tag into its MetafieldId and appends it to inFields; the
	 * report manager bean is looked up on each call.
	 */
	private void addFieldByReportTag(MetafieldIdList inFields, String inTag) {
		ReportManager rm;
		IReportableEntity re;
		rm = (ReportManager) Roastery.getBean("bizReportManager");
		re = rm.getReportableEntity("UnitHazard");
		MetafieldId metafieldId = re.translate(inTag);
		inFields.add(metafieldId);
	}

	/**
	 * Runs a UnitHazard domain query for the unit whose UFV_UNIT_ID equals inEqId, inside its own
	 * session, returning rows whose columns are the fields in inFields.
	 */
	private QueryResult findHazards(String inEqId, MetafieldIdList inFields) {
        startHibernateAtYard1111();

		UserContext uc = ContextHelper.getThreadUserContext();
		ReportManager reportManager= (ReportManager)Roastery.getBean("bizReportManager");
		IReportableEntity re = reportManager.getReportableEntity("UnitHazard");

		// The class name is fully qualified because the imported ReportManager is the api
		// interface; this concrete class is the one that builds the query.
		com.talbero.argo.business.ReportManager rm = new com.talbero.argo.business.ReportManager();

		// An EQ predicate on UFV_UNIT_ID that takes inEqId as both of its values and NO_PARM for
		// its parameter.
		ValueHolder idPredicate = SavedPredicate.createPredicateValueHolder(UnitField.UFV_UNIT_ID,
				PredicateVerbEnum.EQ, inEqId, inEqId, 0, false, PredicateParmEnum.NO_PARM, null, null);
		ValueHolder[] predicateValueHolders = {idPredicate};

		DomainQuery dq = rm.createQuery(uc, re, predicateValueHolders, inFields,
				Collections.EMPTY_LIST, Collections.EMPTY_MAP);

		// The result is cast to QueryResult, and callers read it by row index and metafield
		// through getValue.
		QueryResult queryResult = (QueryResult)HibernateApi.getInstance().findValuesByDomainQuery(dq);

		endHibernate();
		return queryResult;
	}

	/**
	 * Creates a through unit, sets its restow type to RESTOW through preProcessUpdate under the
	 * XPS data source, and then finds that change in the latest UNIT_PROPERTY_UPDATE event; each
	 * step runs in its own session.
	 */
	public void testUnitPropertyEventForRestow() {
		final Serializable[] ufvGkey = { null };

		final String testCtrId = "ARGO0129897";

		//create UFV
		sessionForYard1111().invokeRunnable(() -> {

			purgeUnitsByEqId(testCtrId);

			Yard yard = ContextHelper.getThreadYard();
			assertNotNull("setUp(): yard == null", yard);
			Facility facility = yard.getYrdFacility();
			Container ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			try {
				ctr = findOrCreateTestContainer(testCtrId, "2200");
				UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility,
						ctr.getEqIdFull(),
						ctr.getEqEquipType(), UnitCategoryEnum.STORAGE,
						FreightKindEnum.FCL, getTestLineOp1(),
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						DataSourceEnum.TESTING, null);
				ufvGkey[0] = ufv.getUfvGkey();

				Unit unit = ufv.getUfvUnit();
				// Before the update the unit is THROUGH and ACTIVE, and its visit is S20_INBOUND
				// with handling reason VESSELOP.
				unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.THROUGH);
				unit.setFieldValue(InventoryField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE);
				ufv.setFieldValue(InventoryField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S20_INBOUND);
				ufv.setFieldValue(InventoryField.UFV_HANDLING_REASON, HandlingReasonEnum.VESSELOP);

			} catch (BizViolation inBizViolation) {
				failOnException("testApplyUnitRestowHandlingReasonNone failed ", inBizViolation);
			}
		}).throwIfError();

		//update the UFV
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertNotNull(ufv);

			ContextHelper.setThreadDataSource(DataSourceEnum.XPS);

			//update restow
			FieldChanges fieldChanges = new FieldChanges();
			// The only change moves UFV_RESTOW_TYPE from null to RESTOW.
			fieldChanges.setFieldChange(InventoryField.UFV_RESTOW_TYPE, null, RestowTypeEnum.RESTOW);

			ufv.preProcessUpdate(fieldChanges, new FieldChanges());
		}).throwIfError();

		//check event generated
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertNotNull(ufv);

			// The most recent UNIT_PROPERTY_UPDATE event on the unit is searched for the change
			// whose metafield id is UFV_RESTOW_TYPE.
			IEvent activeUnitEvent = getServiceManager().getMostRecentEvent(EventEnum.UNIT_PROPERTY_UPDATE, ufv.getUfvUnit());
			List<ValueObject> eventFieldChanges = activeUnitEvent.getEventFieldChanges();
			ValueObject restowChange = null;
			for (ValueObject vaoFieldChange : eventFieldChanges) {
				MetafieldId metafieldId = (MetafieldId) vaoFieldChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_METAFIELD_ID);

				if (InventoryField.UFV_RESTOW_TYPE.equals(metafieldId)) {
					restowChange = vaoFieldChange;
					break;
				}
			}
			assertNotNull(restowChange);
			Object prevValue = restowChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE);
			Object newValue = restowChange.getFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE);
			// The previous value must be null and the new value must be RESTOW, compared by key.
			assertNull("Previour value is recorded ", prevValue);
			assertEquals("restow is not updated ",RestowTypeEnum.RESTOW.getKey(),((RestowTypeEnum)newValue).getKey());

		}).throwIfError();
	}
	/**
	 * Checks that a change to the sparcs note alone does not make preProcessUpdate derive a change
	 * to verified-for-load, which was set true when the visit was created.
	 */
	public void testVerifiedForLoadOnNotesUpdate() {
		final Serializable[] ufvGkey = { null };

		//create UFV
		sessionForYard1111().invokeRunnable(() -> {

			final String testCtrId = "ARGO0129897";

			// This test uses the same container id as the restow test, so the purge clears units
			// left by either test.
			purgeUnitsByEqId(testCtrId);
			Yard yard = ContextHelper.getThreadYard();
			assertNotNull("setUp(): yard == null", yard);
			Facility facility = yard.getYrdFacility();
			Container ctr = findOrCreateTestContainer(testCtrId, "2200");
			UnitManager um = (UnitManager) Roastery.getBean("unitManager");
			try {
				ctr = findOrCreateTestContainer(testCtrId, "2200");
				UnitFacilityVisit ufv = um.findOrCreatePreadvisedUnit(facility,
						ctr.getEqIdFull(),
						ctr.getEqEquipType(), UnitCategoryEnum.STORAGE,
						FreightKindEnum.FCL, getTestLineOp1(),
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						DataSourceEnum.TESTING, null);
				ufvGkey[0] = ufv.getUfvGkey();

				ufv.getUfvUnit();

				ufv.setFieldValue(InventoryField.UFV_VERIFIED_FOR_LOAD, true);


			} catch (BizViolation inBizViolation) {
				failOnException("testApplyUnitRestowHandlingReasonNone failed ", inBizViolation);
			}
		}).throwIfError();

		//update the UFV
		sessionForYard1111().invokeRunnable(() -> {
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
			assertTrue(ufv.getUfvVerifiedForLoad());
			ContextHelper.setThreadDataSource(DataSourceEnum.XPS);

			// add sparcs note
			FieldChanges fieldChanges = new FieldChanges();
			fieldChanges.setFieldChange(InventoryField.UFV_SPARCS_NOTE, null, "testNote");

			FieldChanges moreFieldChanges = new FieldChanges();
			// moreFieldChanges collects the changes that preProcessUpdate derives, and the assert
			// inspects it.
			ufv.preProcessUpdate(fieldChanges, moreFieldChanges);
			assertFalse("unit verified for load should not be changed",moreFieldChanges.hasFieldChange(InventoryField.UFV_VERIFIED_FOR_LOAD));

		}).throwIfError();
	}

	// Need an access to service manager
	@Override
	public ServicesManager getServiceManager() {
		// The services manager is looked up from Roastery on each call; the restow test reads the
		// most recent event through it.
		return ((ServicesManager)Roastery.getBean("servicesManager"));
	}

	public static void main(String[] inArgs) {
		// Runs the whole suite with the JUnit text runner.
		TestRunner.run(suite());
	}
}
