/*
 * Integration tests that drive the unitFinder and unitManager beans against persisted data, mostly
 * at yard 1111. They cover live-visit lookup, searches by digits and prefix, reefer power and
 * monitoring queries, rail arrival, preadvised lookup by category, and lookup by carrier slot.
 * Each test first purges the equipment IDs it uses and builds units in chosen transit states. Then
 * it closes that session and opens a fresh one to query and assert. Setup runs inside
 * sessionForYard1111().invoke callbacks or between startHibernateAtYard1111 and endHibernate
 * pairs. Most tests purge their units again at the end.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierDirectionEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Several tests reuse the same container IDs, such as KUIU2234001, MUIU2234001, NUIU2234001,
 * OUIU2234001 and QUIU2234001. Each test therefore purges its IDs before building data, so rows
 * left behind by another test or an earlier run do not change its counts.
 */
public class UnitFinderPeaSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * JUnit 3 constructor: the name passed in selects which test method this instance runs, and it
	 * goes unchanged to the superclass.
	 */
	public UnitFinderPeaSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * Builds the suite by reflection over the class, so every public void method whose name starts
	 * with test becomes a case; a new test needs no change here.
	 */
	public static Test suite() {

		return new TestSuite(UnitFinderPeaSaTestSuite.class);
	}

	/**
	 * Runs before each test. At yard 1111, leftover units are purged for the three IDs that
	 * testFindLiveUfv creates. At yard 1121 only EQ_ID is purged, because that test imports
	 * EQ_ID's unit under the yard 1121 user context. A second yard 1111 session then finds or
	 * creates line operators, a group, a special stow, three routing points and a haulier. The
	 * find-or-create calls make reruns harmless.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		startHibernateAtYard1111();
		// Clean up any leftover test units.
		purgeUnitsByEqId(EQ_ID);
		purgeUnitsByEqId(EQ_ID_ADVISED);
		purgeUnitsByEqId(EQ_ID_ADVISED_IMPORT);
		endHibernate();
		startHibernateAtYard1121();
		// Clean up any leftover test units.
		purgeUnitsByEqId(EQ_ID);
		endHibernate();
		startHibernateAtYard1111();
		// The reference rows are set up in their own session, which the endHibernate below closes
		// before any test body runs.
		LineOperator.findOrCreateLineOperator("MAT");
		LineOperator.findOrCreateLineOperator("SHOW");
		LineOperator.findOrCreateLineOperator("MAT");
		LineOperator.findOrCreateLineOperator("YBR");
		Group.findOrCreateGroup("HOT");
		SpecialStow.findOrCreateSpecialStow("UDK");
		RoutingPoint.resolveRoutingPointFromPortCode("KAH");
		RoutingPoint.resolveRoutingPointFromPortCode("HNL");
		RoutingPoint.resolveRoutingPointFromPortCode("KWJ");
		findOrCreateTestScopedBizUnit("ABC", BizRoleEnum.HAULIER);
		endHibernate();

	}

	/**
	 * Test findLiveUfv: argument checks, equipment with no unit, active unit at a different facility, and advised units looked up
	 * by mode, direction and carrier.
	 */
	@SuppressWarnings("deprecation")
	public void testFindLiveUfv() {

		startHibernateAtYard1111();
		// findLiveUfv takes facility, equipment, mode, direction and carrier visit in that order.
		// The first four calls pass no equipment and only probe argument combinations. Each must
		// end in BizFailure; a BizViolation in any of them is turned into a test failure by its
		// own catch.
		UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");

		/**
		 * mode is defined but no direction defined, should fail
		 */
		try {
			unitFinder.findLiveUfv(getFcy111(), null, LocTypeEnum.TRAIN, null, null);
			fail("expected to throw a bizFailure for mode but no direction defined");
		} catch (BizFailure failure) {
			// expected
		} catch (BizViolation bv) {
			fail("expected to throw a bizFailure, not bizViolation for mode but no direction defined");
		}

		/**
		 * direction is defined but no mode defined, should fail
		 */
		try {
			unitFinder.findLiveUfv(getFcy111(), null, null, CarrierDirectionEnum.IB, null);
			fail("expected to throw a bizFailure for direction but no mode defined");
		} catch (BizFailure failure) {
			// expected
		} catch (BizViolation bv) {
			fail("expected to throw a bizFailure, not bizViolation for mode but no direction defined");
		}

		/**
		 * carrier is defined but no mode or direction defined, should fail
		 */
		try {
			unitFinder.findLiveUfv(getFcy111(), null, null, null, CarrierVisit.getGenericCarrierVisit(this.getCpx11()));
			fail("expected to throw a bizFailure for carriervisit but no mode nor direction defined");
		} catch (BizFailure failure) {
			// expected
		} catch (BizViolation bv) {
			fail("expected to throw a bizFailure, not bizViolation for mode but no direction defined");
		}

		/**
		 * mode and direction are defined but no legal cv defined, should fail
		 */
		try {
			unitFinder.findLiveUfv(getFcy111(), null, LocTypeEnum.VESSEL, CarrierDirectionEnum.IB, null);
			fail("expected to throw a bizFailure for vessel mode with direction but no carriervisti defined");
		} catch (BizFailure failure) {
			// must be here, as legal carriervisit from context should be required
		} catch (BizViolation bv) {
			fail("expected to throw a bizFailure for vessel mode with direction but no carriervisti defined");
		}

		// create equipment with no unit
		UnitFacilityVisit ufv = null;
		Equipment equipment = null;
		try {
			// This equipment has no unit yet, so findLiveUfv below must return null without
			// throwing. The catch-all there turns any exception into a failure, and the message
			// includes the unwrapped cause.
			equipment = findOrCreateTestContainer(EQ_ID, "2200");
		}
		catch (BizViolation inBizViolation) {
			fail("Creation of equipment failed: " + EQ_ID + " - " + CarinaUtils.unwrap(inBizViolation));
		}

		/**
		 * equipment is defined but we have equipment that never has unit defined, should not fail, null ufv should be reported
		 */

		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, null, null, null);
			assertNull("No unit/ufv should be found for equipment with no unit", ufv);
		} catch (Exception e) {
			fail("No exception expected for equipment with no unit " + CarinaUtils.unwrap(e));
		}

		endHibernate();

		/**
		 * Create VV so that we can set up additional fields to UFV as defined for snxUnitFinderPeaYardExport.xml test case
		 */
		startHibernateAtYard1111();
		// Two vessel visits are created. The later lookups expect the imported units to match the
		// visit behind vvGkey, and use vvGkey2 as a different vessel for the negative cases. Only
		// the keys are kept, because the visits are reloaded by key in later sessions. The
		// itinerary and the vessel service both use SERVICE_ID.
		Serializable vvGkey = createTestVesselVisit(CV_ID, getTestLineOp1().getBzuId()).getCvGkey();
		Serializable vvGkey2 = createTestVesselVisit(CV_ID2, getTestLineOp1().getBzuId()).getCvGkey();
		CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary(SERVICE_ID, null);
		CarrierService.findOrCreateCarrierService(SERVICE_ID, SERVICE_ID, LocTypeEnum.VESSEL, i);
		endHibernate();

		/**
		 * active unit with different terminal than terminal we are looking for, we go up for export to terminal we are going to look for
		 */
		importSnxFromFile("snxUnitFinderPeaYardExport.xml", this.getTestUserContextAtYrd1121());
		// The import just above ran under the yard 1121 user context, so the active unit for EQ_ID
		// sits at another facility. Every lookup at Fcy111 until the purge below must raise
		// BizViolation with ERROR_UNIT_NOT_FOR_FACILITY. That holds with no filter, with truck
		// inbound, and with vessel outbound on the vvGkey visit.
		startHibernateAtYard1111();
		try {
			unitFinder.findLiveUfv(this.getFcy111(), equipment, null, null, null);
			fail("Now we expect a BizViolation because the active unit is not advised for facility we are looking for");
		} catch (BizViolation bv) {
			PropertyKey key = bv.getMessageKey();
			assertEquals("wrong message key", InventoryPropertyKeys.ERROR_UNIT_NOT_FOR_FACILITY, key);
		}

		/**
		 * we are searching with truck direction/mode, we should get unit, but BizVioaltion as active ufv is not advised for unit...
		 */
		try {
			unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.TRUCK, CarrierDirectionEnum.IB, null);
			fail("Now we expect a BizViolation because the active unit is not advised for facility we are looking for");
		} catch (BizViolation bv) {
			PropertyKey key = bv.getMessageKey();
			assertEquals("wrong message key", InventoryPropertyKeys.ERROR_UNIT_NOT_FOR_FACILITY, key);
		}
		/**
		 * we are searching with vessel direction/mode and with existing VV, we should get unit, but BIzVialtion as active UFV is not
		 * advised for unit...
		 */
		CarrierVisit carrierVisit = CarrierVisit.loadByGkey((Long)vvGkey);
		// The vessel visit is loaded again by key in this session. The cast assumes getCvGkey
		// returned a Long; any other key type ends the test with a ClassCastException.
		try {
			unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.VESSEL, CarrierDirectionEnum.OB, carrierVisit);
			fail("Now we expect a BizViolation because the active unit is not advised for facility we are looking for");
		} catch (BizViolation bv) {
			PropertyKey key = bv.getMessageKey();
			assertEquals("wrong message key", InventoryPropertyKeys.ERROR_UNIT_NOT_FOR_FACILITY, key);
		}

		endHibernate();

		/**
		 * create unit/UFV for test with correct terminal ID to test for results we expect
		 */
		startHibernateAtYard1121();
		// The yard 1121 unit is removed first, so that after the yard 1111 re-import below the
		// active unit for EQ_ID is at the searched facility.
		purgeUnitsByEqId(EQ_ID);
		endHibernate();

		importSnxFromFile("snxUnitFinderPeaYardExport.xml", this.getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		try {
			// Equipment is fetched again after the session switch rather than reusing the object
			// from the earlier session.
			equipment = findOrCreateTestContainer(EQ_ID, "2200");
		}
		catch (BizViolation inBizViolation) {
			fail("Creation of equipment failed: " + EQ_ID + " - " + CarinaUtils.unwrap(inBizViolation));
		}

		/**
		 * we are searching with no additional parameters, we should get unit, ufv, as advised state belongs to searched terminal
		 */
		try {
			// With the unit now at Fcy111, three lookups must each return a non-null ufv: no
			// filter, truck inbound, and vessel outbound on the vvGkey visit. The last result is
			// kept and changed for the generic-vessel case below.
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, null, null, null);
			assertNotNull("We expect active unit with correct ufv to be found!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation for active ufv with correct facility");
		}

		/**
		 * we are searching with truck direction/mode, we should get unit, ufv
		 */
		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.TRUCK, CarrierDirectionEnum.IB, null);
			assertNotNull("We expect active unit with correct ufv to be found!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation for active ufv with correct facility");
		}

		/**
		 * we are searching with vessel direction/mode and with existing VV, we should get unit, ufv
		 */
		CarrierVisit vesselVisit = CarrierVisit.loadByGkey((Long)vvGkey);
		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.VESSEL, CarrierDirectionEnum.OB, vesselVisit);
			assertNotNull("We expect active unit with correct ufv to be found when correct vessel is defined!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation for active ufv with correct facility when correct vessel is defined");
		}

		/**
		 * Generic vessel visit test.
		 */
		CarrierVisit genCv = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
		// The found ufv's outbound carrier and its routing's declared carrier both switch to the
		// generic vessel visit, in the same session. The next lookup passes a freshly fetched
		// generic vessel visit as the carrier and must still find the unit.
		ufv.updateObCv(genCv);
		ufv.getUfvUnit().getUnitRouting().setRtgDeclaredCv(genCv);

		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.VESSEL, CarrierDirectionEnum.OB, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			assertNotNull("We expect active unit with correct ufv to be found when generic vessel is defined!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation for active ufv with correct facility when generic vessel is defined");
		}

		/**
		 * check for unit not found. now we have ADVISED unit, for export case
		 */
		endHibernate();
		// The advised export file is imported at yard 1111 for EQ_ID_ADVISED. The cases below
		// expect this preadvised unit only when mode, direction and carrier match its advice; a
		// mismatch gives null without an exception. Truck or train outbound with no carrier must
		// raise BizViolation with
		// ERROR_UNIT_IDENTIFIACTION_THROUGH_OB_TRUCK_OR_TRAIN_CARRIER_NOT_SUPPORTED.
		importSnxFromFile("snxUnitFinderPeaAdvisedExport.xml", this.getTestUserContextAtYrd1111());
		startHibernateAtYard1111();

		try {
			equipment = findOrCreateTestContainer(EQ_ID_ADVISED, "2200");
		}
		catch (BizViolation inBizViolation) {
			fail("Creation of equipment failed: " + EQ_ID_ADVISED + " - " + CarinaUtils.unwrap(inBizViolation));
		}

		/**
		 * we have pre-advised unit, with no carrier nor mode defined, we should get null unit
		 */
		try {
			// No mode and no carrier: the advised unit exists but is not returned, so null is the
			// expected answer rather than an error.
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, null, null, null);
			assertNull("We expect no unit because unit is advised and no carrier is defined!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation for adviced ufv with correct facility and no carrier");
		}

		/**
		 * we check for pre-advised unit, with TRAIN mode but unit is advised by TRUCK in Facility111.
		 */
		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.TRAIN, CarrierDirectionEnum.IB, null);
			assertNull("We expect no unit because unit is advised to come in by truck not train!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation because unit is advised to come in by truck not train - just a null ufv");
		}

		// Both visits are reloaded by key for this session. carrierVisit2 checks that an advised
		// unit is not matched against a different vessel.
		carrierVisit = CarrierVisit.loadByGkey((Long)vvGkey);
		CarrierVisit carrierVisit2 = CarrierVisit.loadByGkey((Long)vvGkey2);
		/**
		 * we check for pre-advised unit, with VESSEL mode but unit is advised by TRUCK in Facility111.
		 */
		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.VESSEL, CarrierDirectionEnum.IB, carrierVisit);
			assertNull("We expect no unit because unit is advised to come in by truck not vessel!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation because unit is advised to come in by truck not vessel - just a null ufv");
		}

		/**
		 * we check for pre-advised unit, with TRUCK mode, unit is advised by TRUCK in Facility111.
		 */
		try {
			// Truck inbound is the only non-null result among the three inbound checks on this
			// advised unit; train inbound and vessel inbound both gave null above.
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.TRUCK, CarrierDirectionEnum.IB, null);
			assertNotNull("We expect a unit because unit is advised to come in by truck!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation because unit is advised to come in by truck - ufv should be found");
		}

		/**
		 * we are searching wit TRUCK mode and OB directiona and no carrier defines, should fail, as OB truck/train ufvs not supported
		 */
		try {
			// The two outbound checks without a carrier compare the BizViolation message key, so a
			// different error key fails them even though an exception is thrown.
			unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.TRUCK, CarrierDirectionEnum.OB, null);
			fail("We expect exception because OB Truck is not supported for identification!");
		} catch (BizViolation bv) {
			PropertyKey key = bv.getMessageKey();
			assertEquals("wrong message key", InventoryPropertyKeys.ERROR_UNIT_IDENTIFIACTION_THROUGH_OB_TRUCK_OR_TRAIN_CARRIER_NOT_SUPPORTED, key);
		}

		/**
		 * we are searching wit TRAIN mode and OB directiona and no carrier defines, should fail, as OB truck/train ufvs and no legal carrier
		 * not supported
		 */
		try {
			unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.TRAIN, CarrierDirectionEnum.OB, null);
			fail("We expect exception because OB Train is not supported for identification!");
		} catch (BizViolation bv) {
			PropertyKey key = bv.getMessageKey();
			assertEquals("wrong message key", InventoryPropertyKeys.ERROR_UNIT_IDENTIFIACTION_THROUGH_OB_TRUCK_OR_TRAIN_CARRIER_NOT_SUPPORTED, key);
		}
		/**
		 * we check for pre-advised unit, with vesel OB mode but unit is advised for different vessels.
		 */
		try {
			// Outbound vessel pair: the visit behind vvGkey2 must give null, and the visit behind
			// vvGkey, checked next, must return the unit.
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.VESSEL, CarrierDirectionEnum.OB, carrierVisit2);
			assertNull("We expect no unit because unit is advised to go out by differen vessel!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation because unit is advised to go out by differen vessel - ufv should be null");
		}

		/**
		 * we check for pre-advised unit, with vesel OB mode and unit is advised for this vessel.
		 */
		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.VESSEL, CarrierDirectionEnum.OB, carrierVisit);
			assertNotNull("We expect a unit because unit is advised to go out by vessel!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation because unit is advised to go out by vessel - ufv should be found");
		}

		endHibernate();

		/**
		 * check results for unit advised for import
		 */
		importSnxFromFile("snxUnitFinderPeaAdvisedImport.xml", this.getTestUserContextAtYrd1111());
		// The file imported just above covers EQ_ID_ADVISED_IMPORT. For it, vessel inbound on
		// carrierVisit must find the unit, and vessel inbound on carrierVisit2 must give null
		// rather than a BizViolation.
		startHibernateAtYard1111();

		try {
			equipment = findOrCreateTestContainer(EQ_ID_ADVISED_IMPORT, "2200");
		}
		catch (BizViolation inBizViolation) {
			fail("Creation of equipment failed: " + EQ_ID_ADVISED_IMPORT + " - " + CarinaUtils.unwrap(inBizViolation));
		}

		/**
		 * we check for unit in inbound state, with IB vessel carrier the unit is advised by
		 */
		carrierVisit = CarrierVisit.loadByGkey((Long)vvGkey);
		carrierVisit2 = CarrierVisit.loadByGkey((Long)vvGkey2);
		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.VESSEL, CarrierDirectionEnum.IB, carrierVisit);
			assertNotNull("We expect a unit because unit is advised to come in by vessel!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation because unit is advised to come in by vessel - ufv should be found");
		}

		/**
		 * we check for unit in inbound state, with IB vessel carrier but unit not advised by that vessel
		 */
		try {
			ufv = unitFinder.findLiveUfv(this.getFcy111(), equipment, LocTypeEnum.VESSEL, CarrierDirectionEnum.IB, carrierVisit2);
			assertNull("We expect no unit because unit is advised to come in by differen vessel!", ufv);
		} catch (BizViolation bv) {
			fail("We don't expect a bizviolation because unit is advised to come in by differen vessel - ufv should be null");
		}
		endHibernate();
	}

	/**
	 * Nine containers that share the FUIU start are built in nine transit states. The finder query
	 * must return the two yard units plus the ECIN, ECOUT and loaded ones, and none of the
	 * advised, inbound, departed or retired ones.
	 */
	public void testFindUnitsInYardByDigits() {
		final String CTR_ID_IN_YARD1 = "FUIU2234001";
		final String CTR_ID_IN_YARD2 = "FUIU3234002";
		final String CTR_ID_LOADED = "FUIU4234003";
		final String CTR_ID_ECIN = "FUIU5234004";
		final String CTR_ID_ECOUT = "FUIU6234005";
		final String CTR_ID_ADV = "FUIU7234006";
		final String CTR_ID_IB = "FUIU8234007";
		final String CTR_ID_DEPARTED = "FUIU9234008";
		final String CTR_ID_RETIRED = "FUIU1334009";

		// The purge runs inside a transactional callback. The container IDs are final locals
		// because an anonymous class can read only final locals of the enclosing method.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
				purgeUnitsByEqId(CTR_ID_LOADED);
				purgeUnitsByEqId(CTR_ID_ECIN);
				purgeUnitsByEqId(CTR_ID_ECOUT);
				purgeUnitsByEqId(CTR_ID_ADV);
				purgeUnitsByEqId(CTR_ID_IB);
				purgeUnitsByEqId(CTR_ID_DEPARTED);
				purgeUnitsByEqId(CTR_ID_RETIRED);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ufvYard1 = null;
		UnitFacilityVisit ufvYard2 = null;
		UnitFacilityVisit ufvLoaded = null;
		UnitFacilityVisit ufvDeparted = null;
		UnitFacilityVisit ufvRetired = null;
		UnitFacilityVisit ufvAdvised = null;
		UnitFacilityVisit ufvInbound = null;
		UnitFacilityVisit ufvECIn = null;
		UnitFacilityVisit ufvECOut = null;
		// Every unit is created in one session, each in its own try block, so a BizViolation from
		// one makeUfv call is handed to failOnException with the same message for all nine.
		try {
			ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		try {
			ufvYard2 = makeUfv(CTR_ID_IN_YARD2, UfvTransitStateEnum.S40_YARD);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		try {
			ufvLoaded = makeUfv(CTR_ID_LOADED, UfvTransitStateEnum.S60_LOADED);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		try {
			ufvECIn = makeUfv(CTR_ID_ECIN, UfvTransitStateEnum.S30_ECIN);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		try {
			ufvECOut = makeUfv(CTR_ID_ECOUT, UfvTransitStateEnum.S50_ECOUT);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		try {
			ufvAdvised = makeUfv(CTR_ID_ADV, UfvTransitStateEnum.S10_ADVISED);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		try {
			ufvInbound = makeUfv(CTR_ID_IB, UfvTransitStateEnum.S20_INBOUND);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		try {
			ufvDeparted = makeUfv(CTR_ID_DEPARTED, UfvTransitStateEnum.S70_DEPARTED);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		try {
			ufvRetired = makeUfv(CTR_ID_RETIRED, UfvTransitStateEnum.S99_RETIRED);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}

		//	 Force completion of the transaction.
		endHibernate();

		// Both yard IDs, FUIU2234001 and FUIU3234002, are expected back from this one pattern, so
		// the pattern spans the shared FUIU start and the outcome turns on transit state.
		// searchChassis is also passed as TRUE.
		String digits = "FUIU%";
		// Create the finder query.

		FinderQuery query = new FinderQuery();
		query.setFinderApiName("invFindUfvInYardByDigits");
		query.setQueryParameter(ArgoRefField.EQ_ID_NBR_ONLY.getFieldId(), digits);
		query.setQueryParameter("searchChassis", Boolean.TRUE);

		BizResponse bizResponse = CrudDelegate.doFinderQuery(this.getTestUserContextAtYrd1111(), query);

		QueryResult result = bizResponse.getQueryResult();
		// Row 0's UFV_GKEY value is read as a Set of ufv keys, so the checks are membership tests
		// rather than a row walk. A missing row or a value of another type ends the test with an
		// exception here.
		Set yardUfvs = (Set)result.getValue(0, UnitField.UFV_GKEY);
		assertTrue("Yard unit(1) not in the result!", yardUfvs.contains(ufvYard1.getUfvGkey()));
		assertTrue("Yard unit(2) not in the result!", yardUfvs.contains(ufvYard2.getUfvGkey()));
		assertTrue("ECIN unit not in the result!", yardUfvs.contains(ufvECIn.getUfvGkey()));
		assertTrue("ECOUT unit not in the result!", yardUfvs.contains(ufvECOut.getUfvGkey()));
		assertTrue("Loaded unit in the result!", yardUfvs.contains(ufvLoaded.getUfvGkey()));
		assertFalse("Retired unit in the result!", yardUfvs.contains(ufvRetired.getUfvGkey()));
		assertFalse("Departed unit in the result!", yardUfvs.contains(ufvDeparted.getUfvGkey()));
		assertFalse("Inbound unit in the result!", yardUfvs.contains(ufvInbound.getUfvGkey()));
		assertFalse("Advised unit in the result!", yardUfvs.contains(ufvAdvised.getUfvGkey()));

	}

	/**
	 * A yard reefer is marked as requiring power and wanting power, then given
	 * updateOnPowerStatus(true, true, false). After a commit, findReeferUnitsInYard(TRUE, TRUE,
	 * false) must list its ufv.
	 */
	public void testFindReeferUnitsInYard() {
		final String CTR_ID_IN_YARD1 = "GUIU2234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ufvYard1 = null;
		try {
			ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateWantPowered(true);
			unit.updateOnPowerStatus(true, true, false);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}

		//	 Force completion of the transaction.
		endHibernate();
		startHibernateAtYard1111();

		UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");

		QueryResult result = uf.findReeferUnitsInYard(Boolean.TRUE, Boolean.TRUE, false);
		// The iterator only counts rows; values are read by row index, so iterator.next() and
		// row++ must advance together. The LinkedHashSet keeps result order, but only membership
		// is asserted.
		int row = 0;
		Set ufvGkeys = new LinkedHashSet();
		for (Iterator iterator = result.getIterator(); iterator.hasNext(); ) {
			iterator.next();
			ufvGkeys.add(result.getValue(row++, UnitField.UFV_GKEY));
		}

		assertNotNull(ufvYard1);
		assertTrue("Yard unit(1) not in the expected result set!", ufvGkeys.contains(ufvYard1.getUfvGkey()));

		endHibernate();

		// The unit is purged in its own transaction after the query session closes, so the next
		// test or rerun starts without it.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
			}
		});
	}

	/**
	 * This unit wants power but never receives updateOnPowerStatus, which is the state the TRUE,
	 * FALSE flags on the query below must pick up.
	 */
	public void testFindReeferUnitsInYardToConnect() {
		final String CTR_ID_IN_YARD1 = "HUIU2234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ufvYard1 = null;
		try {
			ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateWantPowered(true);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}

		//	 Force completion of the transaction.
		endHibernate();
		startHibernateAtYard1111();

		UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");

		QueryResult result = uf.findReeferUnitsInYard(Boolean.TRUE, Boolean.FALSE, false); // want powered but not currently powered
		int row = 0;
		Set ufvGkeys = new LinkedHashSet();
		for (Iterator iterator = result.getIterator(); iterator.hasNext(); ) {
			iterator.next();
			ufvGkeys.add(result.getValue(row++, UnitField.UFV_GKEY));
		}

		assertNotNull(ufvYard1);
		assertTrue("Yard unit(1) not in the expected result set!", ufvGkeys.contains(ufvYard1.getUfvGkey()));

		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
			}
		});
	}

	/**
	 * These calls leave a unit that requires power and is on power through
	 * updateOnPowerStatus(true, true, false), but whose wantPowered is false. Only after that is
	 * the FALSE, TRUE query run.
	 */
	public void testFindReeferUnitsInYardToDisConnect() {
		final String CTR_ID_IN_YARD1 = "IUIU2234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
			}
		});

		startHibernateAtYard1111();
		UnitFacilityVisit ufvYard1 = null;
		try {
			ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateOnPowerStatus(true, true, false); //  power now on outlet
			unit.updateWantPowered(false); // now we want unplugged
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}

		//	 Force completion of the transaction.
		endHibernate();
		startHibernateAtYard1111();

		UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");

		QueryResult result = uf.findReeferUnitsInYard(Boolean.FALSE, Boolean.TRUE, false);  // want no power but currently powered on outlet
		int row = 0;
		Set ufvGkeys = new LinkedHashSet();
		for (Iterator iterator = result.getIterator(); iterator.hasNext(); ) {
			iterator.next();
			ufvGkeys.add(result.getValue(row++, UnitField.UFV_GKEY));
		}

		assertNotNull(ufvYard1);
		assertTrue("Yard unit(1) not in the expected result set!", ufvGkeys.contains(ufvYard1.getUfvGkey()));

		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
			}
		});
	}

	/**
	 * Two powered reefers are placed at slots A15B.5 and B15B.5 of YRD1111 by setting the slot and
	 * location fields directly on their ufvs. Both ufvs are created inside one try block, so the
	 * first BizViolation skips the rest.
	 */
	public void testFindReeferUnitsInYardAndSortByYardSlot() {

		final String CTR_ID_IN_YARD1 = "JUIU2234001";
		final String slot1 = "A15B.5";
		final String locId = "YRD1111";
		final String CTR_ID_IN_YARD2 = "KUIU2234001";
		final String slot2 = "B15B.5";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
		startHibernateAtYard1111();
		try {
			UnitFacilityVisit ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateOnPowerStatus(true, true, false);

			ufvYard1.setFieldValue(UnitField.UFV_POS_SLOT, slot1);
			ufvYard1.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);

			UnitFacilityVisit ufvYard2 = makeUfv(CTR_ID_IN_YARD2, UfvTransitStateEnum.S40_YARD);
			Unit unit2 = ufvYard2.getUfvUnit();
			unit2.updateRequiresPower(true);
			unit2.updateOnPowerStatus(true, true, false);

			ufvYard2.setFieldValue(UnitField.UFV_POS_SLOT, slot2);
			ufvYard2.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}

		endHibernate();
		startHibernateAtYard1111();

		UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");

		QueryResult result = uf.findReeferUnitsInYard(null, null, false); // want any power and any current power, sort by slot
		int row = 0;
		// The slots go into a TreeSet, so the asserts check only that both slots appear, not the
		// order the finder returned them in. Rows with a null slot are skipped.
		SortedSet ufvSlots = new TreeSet();
		for (Iterator iterator = result.getIterator(); iterator.hasNext(); ) {
			// Here the value is read before iterator.next(), unlike the other loops. Because row
			// counts on its own, each row index from 0 to the row count minus one is still read
			// once.
			Object pos = result.getValue(row++, UnitField.UFV_POS_SLOT);
			if (pos != null) {
				ufvSlots.add(pos);
			}
			iterator.next();
		}

		assertTrue("Yard unit(1) not in the expected slot!", ufvSlots.contains(slot1));
		assertTrue("Yard unit(2) not in the expected slot!", ufvSlots.contains(slot2));

		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
	}

	public void testFindReeferUnitsInYardNeedingAttention() {
		final String CTR_ID_IN_YARD1 = "KUIU2234001";
		final String CTR_ID_IN_YARD2 = "LUIU2234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});

		startHibernateAtYard1111();
				UnitFacilityVisit ufvYard1 = null;
				UnitFacilityVisit ufvYard2 = null;
		// Unit 1 is powered on a genset, meaning the second updateOnPowerStatus flag is false, and
		// no longer wants power. Unit 2 is powered on an outlet and wants power.
		// findReeferUnitsInYardNeedingAction(false) must include unit 1 and leave out unit 2.
		try {
			// reefer on genset that no longer wants power -needs action
			ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateOnPowerStatus(true, false, false); // currently powered but on genset
			unit.updateWantPowered(false); // now we want unplugged
			// reefer that wants power and is already powered -needs no action
			ufvYard2 = makeUfv(CTR_ID_IN_YARD2, UfvTransitStateEnum.S40_YARD);
			Unit unit2 = ufvYard2.getUfvUnit();
			unit2.updateRequiresPower(true);
			unit2.updateOnPowerStatus(true, true, false); // already powered -should not connect
			unit2.updateWantPowered(true); // now we want plugged
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}

		//	 Force completion of the transaction.
		endHibernate();
		startHibernateAtYard1111();

		UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");

		QueryResult result = uf.findReeferUnitsInYardNeedingAction(false); //  plug in or unplug need attention
		int row = 0;
		Set ufvGkeys = new LinkedHashSet();
		for (Iterator iterator = result.getIterator(); iterator.hasNext(); ) {
			iterator.next();
			ufvGkeys.add(result.getValue(row++, UnitField.UFV_GKEY));
		}

		assertNotNull(ufvYard1);
		assertTrue("Yard unit(1) not in the expected result set!", ufvGkeys.contains(ufvYard1.getUfvGkey()));
		assertNotNull(ufvYard2);
		assertFalse("Yard unit(2) should not be in the expected result set!", ufvGkeys.contains(ufvYard2.getUfvGkey()));

		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
	}

	public void testFindReeferUnitsInGivenYardArea() {

		final String CTR_ID_IN_YARD1 = "MUIU2234001";
		final String slot1 = "A16B.5";
		final String locId = "YRD1111";
		// Result keys join an action code, the slot and a container ID with underscores. For
		// example, action1 is "D,M" + "_" + "A16B.5" + "_" + "MUIU2234001". The test looks keys up
		// by these composed strings.
		final String action1 = "D,M_A16B.5_MUIU2234001";
		final String CTR_ID_IN_YARD2 = "NUIU2234001";
		final String slot2 = "D16C.5";
		final String action2 = "D_D16C.5_MUIU2234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
		startHibernateAtYard1111();
		try {
			// reefer set to power -still powered -do not disconnect
			UnitFacilityVisit ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateOnPowerStatus(true, false, false); // currently powered but on genset
			ufvYard1.setFieldValue(UnitField.UFV_POS_SLOT, slot1);
			ufvYard1.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
			// reefer set to power -not powered and need to power -should connect
			UnitFacilityVisit ufvYard2 = makeUfv(CTR_ID_IN_YARD2, UfvTransitStateEnum.S40_YARD);
			Unit unit2 = ufvYard2.getUfvUnit();
			unit2.updateRequiresPower(true);
			unit2.updateOnPowerStatus(true, false, false);
			ufvYard2.setFieldValue(UnitField.UFV_POS_SLOT, slot2);
			ufvYard2.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		UnitManager unitManager = (UnitManager)Roastery.getBean("unitManager");
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		// The call takes user context, message collector, the area string "A", a boolean and a
		// final argument passed as null. Afterwards the collector must hold no errors. The key for
		// the A16B.5 unit must be present, and action2 must be absent.
		Map rfrsNeedingAttention = unitManager.getReeferUnitsInYardAreaNeedingAttention(this.getTestUserContextAtYrd1111(), messageCollector, "A", false, null);
		assertFalse("message collector should not have errors", messageCollector.hasError());

		assertTrue("Yard unit(1) should have been in the expected list: " + rfrsNeedingAttention.keySet(), rfrsNeedingAttention.get(action1) != null);
		assertFalse("Yard unit(2) should not be in the expected slot: " + rfrsNeedingAttention.keySet(), rfrsNeedingAttention.get(action2) != null);
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
	}

	public void testMenWorkingFlagInSingleYardArea() {

		final String CTR_ID_IN_YARD1 = "ZUIU2234001";
		final String slot1 = "A16B.5";
		final String locId = "YRD1111";
		Serializable unitGkey = null;
		// Same layout as the previous test, but after creation unit 1 is reloaded in a new session
		// and given a reefer reading. Its entry under action1 must then carry
		// RFR_MONITOR_MEN_WORKING set to true.
		final String action1 = "D_A16B.5_ZUIU2234001";
		final String CTR_ID_IN_YARD2 = "YUIU2234001";
		final String slot2 = "D16C.5";
		final String action2 = "D_D16C.5_ZUIU2234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
		startHibernateAtYard1111();
		try {
			// reefer set to power -not powered and need to power -should connect
			UnitFacilityVisit ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateOnPowerStatus(true, false, false);
			// Only the gkey leaves this session, so the unit can be hydrated again in the next
			// one.
			unitGkey = unit.getUnitGkey();
			ufvYard1.setFieldValue(UnitField.UFV_POS_SLOT, slot1);
			ufvYard1.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
			// reefer set to power -not powered and need to power -should connect
			UnitFacilityVisit ufvYard2 = makeUfv(CTR_ID_IN_YARD2, UfvTransitStateEnum.S40_YARD);
			Unit unit2 = ufvYard2.getUfvUnit();
			unit2.updateRequiresPower(true);
			unit2.updateOnPowerStatus(true, false, false);
			ufvYard2.setFieldValue(UnitField.UFV_POS_SLOT, slot2);
			ufvYard2.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		try {
			// The reading is recorded in a session separate from creation, and the unit is saved
			// explicitly before endHibernate. Any exception, not only BizViolation, fails the
			// test.
			Unit unit = Unit.hydrate(unitGkey);
			updateReeferReading(unit);
			HibernateApi.getInstance().save(unit);
		}
		catch (Exception inException) {
			failOnException("failed hydrating and recording reefer readin on a  yard unit", inException);
		}
		endHibernate();

		startHibernateAtYard1111();
		UnitManager unitManager = (UnitManager)Roastery.getBean("unitManager");
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		Map rfrsNeedingAttention = unitManager.getReeferUnitsInYardAreaNeedingAttention(this.getTestUserContextAtYrd1111(), messageCollector,
				"A", false, null);
		Set keys = rfrsNeedingAttention.keySet();
		assertFalse("message collector should not have errors", messageCollector.hasError());

		assertTrue("Yard unit(1): " + action1 + " should have been in the expected list: " + keys, keys.contains(action1));
		assertFalse("Yard unit(2): " + action2 + " should not be in the expected slot: " + keys, keys.contains(action2));

		Map unit1Info = (Map)rfrsNeedingAttention.get(action1);
		assertNotNull("Yard unit(1) should exist", unit1Info);
		// The flag comes from the per-key info map. A missing value counts as not working because
		// of the null check in the assert.
		Boolean menWorking = (Boolean)unit1Info.get(InventoryBizMetafield.RFR_MONITOR_MEN_WORKING);
		assertTrue("Men should have been working", menWorking != null && menWorking);

		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
	}

	/**
	 * Records a reefer reading on the unit and checks that the unit reports it as its last reefer record.
	 */
	private void updateReeferReading(Unit inUnit) {
		// The record is created for the unit and its fields are set afterwards. The asserts below
		// expect the unit's last-record getters to show these values at once, with no save in
		// between.
		ReeferRecord reeferRecord = ReeferRecord.createReeferRecord(inUnit);

		// create a reefer reading

		reeferRecord.setRfrecRemark("Remark1");
		// Values used: -10.0 for set point, supply, defrost and fuel level; 30.5 for CO2 and O2;
		// 10.0 for humidity. Each getter is compared with a boxed Double of the same value, so
		// null or any other number fails.
		reeferRecord.setRfrecSetPointTmp(-10.0);
		reeferRecord.setRfrecSupplyTmp(-10.0);
		reeferRecord.setRfrecCO2(30.5);
		reeferRecord.setRfrecO2(30.5);
		reeferRecord.setRfrecDefrostTmp(-10.0);
		reeferRecord.setRfrecFuelLevel(-10.0);
		reeferRecord.setRfrecHmdty(10.0);

		assertEquals("GetFieldValue failed for LastReeferRecordRemark", "Remark1", inUnit.getUnitLastReeferRecordRemark());
		assertEquals("GetFieldValue failed for LastReeferRecordSetPointTemp", Double.valueOf(-10.0), inUnit.getUnitLastReeferRecordSetPointTemp());
		assertEquals("GetFieldValue failed for LastReeferRecordSupplyTemp", Double.valueOf(-10.0), inUnit.getUnitLastReeferRecordSupplyTemp());
		assertEquals("GetFieldValue failed for LastReeferRecordO2", Double.valueOf(30.5), inUnit.getUnitLastReeferRecordO2());
		assertEquals("GetFieldValue failed for LastReeferRecordCO2", Double.valueOf(30.5), inUnit.getUnitLastReeferRecordCO2());
		assertEquals("GetFieldValue failed for LastReeferRecordDefrostTemp", Double.valueOf(-10.0), inUnit.getUnitLastReeferRecordDefrostTemp());
		assertEquals("GetFieldValue failed for LastReeferRecordFuelLevel", Double.valueOf(-10.0), inUnit.getUnitLastReeferRecordFuelLevel());
		assertEquals("GetFieldValue failed for LastReeferRecordHmdty", Double.valueOf(10.0), inUnit.getUnitLastReeferRecordHmdty());

	}

	/**
	 * Five reefers at slots AA16B.5 through AE16C.5 are all set not to want power. The map is
	 * queried with a null user context and a null collector. Its keys must come back in the same
	 * order as the actions array, which follows the slots: AA, AB, AC, AD, then AE.
	 */
	public void testDefaultSortingOfReeferUnits() {

		final String CTR_ID_IN_YARD1 = "MUIU2234001";
		final String slot1 = "AA16B.5";
		final String locId = "YRD1111";
		final String action1 = "D,M_AA16B.5_MUIU2234001";
		boolean wantPowered1 = false;

		final String CTR_ID_IN_YARD2 = "NUIU2234001";
		final String slot2 = "AB16C.5";
		final String action2 = "D,M_AB16C.5_NUIU2234001";
		boolean wantPowered2 = false;

		final String CTR_ID_IN_YARD3 = "OUIU2234001";
		final String slot3 = "AC16C.5";
		final String action3 = "D,M_AC16C.5_OUIU2234001";
		boolean wantPowered3 = false;

		final String CTR_ID_IN_YARD4 = "PUIU2234001";
		final String slot4 = "AD16C.5";
		final String action4 = "D,M_AD16C.5_PUIU2234001";
		boolean wantPowered4 = false;

		final String CTR_ID_IN_YARD5 = "QUIU2234001";
		final String slot5 = "AE16C.5";
		final String action5 = "D_AE16C.5_QUIU2234001";
		boolean wantPowered5 = false;
		// Expected key order. count walks this array in step with the key iterator, so a sixth key
		// would end the test with an ArrayIndexOutOfBoundsException.
		final String[] actions = new String[] { action1, action2, action3, action4, action5 };

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
				purgeUnitsByEqId(CTR_ID_IN_YARD3);
				purgeUnitsByEqId(CTR_ID_IN_YARD4);
				purgeUnitsByEqId(CTR_ID_IN_YARD5);
			}
		});

		startHibernateAtYard1111();
		try {
			createTestReeferUfv(CTR_ID_IN_YARD1, slot1, wantPowered1);
			createTestReeferUfv(CTR_ID_IN_YARD2, slot2, wantPowered2);
			createTestReeferUfv(CTR_ID_IN_YARD3, slot3, wantPowered3);
			createTestReeferUfv(CTR_ID_IN_YARD4, slot4, wantPowered4);
			createTestReeferUfv(CTR_ID_IN_YARD5, slot5, wantPowered5);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}

		endHibernate();

		startHibernateAtYard1111();
		UnitManager unitManager = (UnitManager)Roastery.getBean("unitManager");
		// Passing null for messageCollector and user Context for testing purpose
		Map rfrsNeedingAttention = unitManager
				.getReeferUnitsInYardAreaNeedingAttention(null, null, "A", false, null);
		Set ss = rfrsNeedingAttention.keySet();
		Iterator iter = ss.iterator();
		int count = 0;
		while (iter.hasNext()) {
			String actionStr = (String)iter.next();
			assertTrue("DefaultSorting: Expected reefer string:" + actions[count] + " but found: " + actionStr, actionStr.equals(actions[count]));
			count++;
		}

		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
				purgeUnitsByEqId(CTR_ID_IN_YARD3);
				purgeUnitsByEqId(CTR_ID_IN_YARD4);
				purgeUnitsByEqId(CTR_ID_IN_YARD5);
			}
		});

	}

	/**
	 * Builds a yard reefer that requires power and is powered through updateOnPowerStatus(true,
	 * false, false). It then sets wantPowered from the argument and the slot on the ufv. It sets
	 * no UFV_POS_LOC_ID, and a BizViolation from makeUfv passes to the caller.
	 */
	private UnitFacilityVisit createTestReeferUfv(String inEqNbr, String inSlot1, boolean inWantPowered1) throws BizViolation {
		UnitFacilityVisit ufvYard1 = makeUfv(inEqNbr, UfvTransitStateEnum.S40_YARD);
		Unit unit = ufvYard1.getUfvUnit();
		unit.updateRequiresPower(true);
		unit.updateOnPowerStatus(true, false, false);
		unit.updateWantPowered(inWantPowered1);
		ufvYard1.setFieldValue(UnitField.UFV_POS_SLOT, inSlot1);
		return ufvYard1;
	}

	public void testFindAreasNeedingReeferAttention() {
		final String CTR_ID_IN_YARD1 = "NUIU2234001";
		final String area1 = "ABA";
		// Each slot is formed by prefixing its area, for example "ABA" + "A16B.5" = "ABAA16B.5".
		// The result map is keyed by area, here ABA and BBA. Each value is a map holding
		// RFR_MONITORING_JOB_COUNT_KEY as a Long.
		final String slot1 = area1 + "A16B.5";
		final String locId = "YRD1111";
		final String CTR_ID_IN_YARD2 = "OUIU2234001";
		final String area2 = "BBA";
		final String slot2 = area2 + "D16C.5";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
		startHibernateAtYard1111();
		try {
			// reefer set to power -still powered -do not disconnect
			UnitFacilityVisit ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateOnPowerStatus(true, false, false); // currently powered but on genset
			ufvYard1.setFieldValue(UnitField.UFV_POS_SLOT, slot1);
			ufvYard1.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
			// reefer set to power -not powered and need to power -should connect
			UnitFacilityVisit ufvYard2 = makeUfv(CTR_ID_IN_YARD2, UfvTransitStateEnum.S40_YARD);
			Unit unit2 = ufvYard2.getUfvUnit();
			unit2.updateRequiresPower(true);
			unit2.updateOnPowerStatus(true, false, false);
			ufvYard2.setFieldValue(UnitField.UFV_POS_SLOT, slot2);
			ufvYard2.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		UnitManager unitManager = (UnitManager)Roastery.getBean("unitManager");
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		// getReeferUnitAreasNeedingAttention gets the user context, a fresh collector and false.
		// Both areas must appear as keys; a missing area would fail the assert before its count is
		// read.
		Map rfrAreasNeedingAttention = unitManager.getReeferUnitAreasNeedingAttention(this.getTestUserContextAtYrd1111(), messageCollector,
				false);

		Map area1Map = (Map)rfrAreasNeedingAttention.get(area1);
		assertTrue("Yard unit(1) should have been in the expected list: " + rfrAreasNeedingAttention.keySet(), area1Map != null);

		Map area2Map = (Map)rfrAreasNeedingAttention.get(area2);
		assertTrue("Yard unit(2) should have been in the expected list: " + rfrAreasNeedingAttention.keySet(), area2Map != null);

		Long count1 = (Long)area1Map.get(InventoryBizMetafield.RFR_MONITORING_JOB_COUNT_KEY);
		assertTrue("Reefer area one should be non-null: " + area1Map.keySet(), count1 != null);

		Long count2 = (Long)area2Map.get(InventoryBizMetafield.RFR_MONITORING_JOB_COUNT_KEY);
		assertTrue("Reefer area two should be non-null: " + area2Map.keySet(), count2 != null);

		// These counts are only required to be at least 1, so an area holding more reefers also
		// passes.
		assertTrue("Reefer area one should have at least one reefer: " + area1Map.values(), count1 >= 1);
		assertTrue("Reefer area two should have at least one reefer: " + area2Map.values(), count2 >= 1);
		
		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
	}

	/**
	 * As the previous test, but unit 1 gets a reefer reading while it is being created. The area
	 * query runs with a null user context and collector. Each area count must be exactly 1, and
	 * area ABA must report RFR_MONITOR_MEN_WORKING as true.
	 */
	public void testMenWorkingFlagInMultipleReeferAreas() {

		final String CTR_ID_IN_YARD1 = "QUIU2234001";
		final String area1 = "ABA";
		final String slot1 = area1 + "A16B.5";
		final String locId = "YRD1111";
		final String CTR_ID_IN_YARD2 = "KUIU2234001";
		final String area2 = "BBA";
		final String slot2 = area2 + "D16C.5";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
		startHibernateAtYard1111();
		try {
			// reefer set to power -not powered and need to power -should connect
			UnitFacilityVisit ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			unit.updateRequiresPower(true);
			unit.updateOnPowerStatus(true, false, false);
			ufvYard1.setFieldValue(UnitField.UFV_POS_SLOT, slot1);
			ufvYard1.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
			updateReeferReading(unit);
			// reefer set to power -not powered and need to power -should connect
			UnitFacilityVisit ufvYard2 = makeUfv(CTR_ID_IN_YARD2, UfvTransitStateEnum.S40_YARD);
			Unit unit2 = ufvYard2.getUfvUnit();
			unit2.updateRequiresPower(true);
			unit2.updateOnPowerStatus(true, false, false);
			ufvYard2.setFieldValue(UnitField.UFV_POS_SLOT, slot2);
			ufvYard2.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);

		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		UnitManager unitManager = (UnitManager)Roastery.getBean("unitManager");
		// Passing user context as null and see if it works
		Map rfrAreasNeedingAttention = unitManager.getReeferUnitAreasNeedingAttention(null, null, false);

		Map area1Map = (Map)rfrAreasNeedingAttention.get(area1);
		assertTrue("Yard unit(1) should have been in the expected list: " + rfrAreasNeedingAttention.keySet(), area1Map != null);

		Map area2Map = (Map)rfrAreasNeedingAttention.get(area2);
		assertTrue("Yard unit(2) should have been in the expected list: " + rfrAreasNeedingAttention.keySet(), area2Map != null);

		Long count1 = (Long)area1Map.get(InventoryBizMetafield.RFR_MONITORING_JOB_COUNT_KEY);
		assertTrue("Reefer area one should be non-null: " + area1Map.keySet(), count1 != null);

		Long count2 = (Long)area2Map.get(InventoryBizMetafield.RFR_MONITORING_JOB_COUNT_KEY);
		assertTrue("Reefer area two should be non-null: " + area2Map.keySet(), count2 != null);

		assertTrue("Reefer area one should have one reefer: " + area1Map.values(), count1 == 1);
		assertTrue("Reefer area two should have one reefer: " + area2Map.values(), count2 == 1);

		Boolean menWorking = (Boolean)area1Map.get(InventoryBizMetafield.RFR_MONITOR_MEN_WORKING);
		assertTrue("Men should have been working in area1: " + area1Map, menWorking != null && menWorking);

		endHibernate();
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
	}

	/**
	 * The window argument is in milliseconds, as the messages show: 300000 ms is 5 minutes and
	 * must include unit 1's reading. After a 1000 ms sleep, a 500 ms window must exclude it.
	 */
	public void testRecentlyMonitoredReeferRecords() {

		final String CTR_ID_IN_YARD1 = "RZIU2234001";
		final String area1 = "ABA";
		final String slot1 = area1 + "A16B.5";
		final String locId = "YRD1111";
		final String CTR_ID_IN_YARD2 = "SZIU2234001";
		final String area2 = "BBA";
		final String slot2 = area2 + "D16C.5";

		Serializable unit1Gkey = null;

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
		startHibernateAtYard1111();
		try {
			// reefer set to power -not powered and need to power -should connect
			UnitFacilityVisit ufvYard1 = makeUfv(CTR_ID_IN_YARD1, UfvTransitStateEnum.S40_YARD);
			Unit unit = ufvYard1.getUfvUnit();
			// The unit's gkey is captured so the unit can be hydrated in a later session.
			unit1Gkey = unit.getUnitGkey();
			unit.updateRequiresPower(true);
			unit.updateOnPowerStatus(true, false, false);
			ufvYard1.setFieldValue(UnitField.UFV_POS_SLOT, slot1);
			ufvYard1.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
			updateReeferReading(unit);

			// reefer set to power -not powered and need to power -should connect
			UnitFacilityVisit ufvYard2 = makeUfv(CTR_ID_IN_YARD2, UfvTransitStateEnum.S40_YARD);
			Unit unit2 = ufvYard2.getUfvUnit();
			unit2.updateRequiresPower(true);
			unit2.updateOnPowerStatus(true, false, false);
			ufvYard2.setFieldValue(UnitField.UFV_POS_SLOT, slot2);
			ufvYard2.setFieldValue(UnitField.UFV_POS_LOC_ID, locId);
		}
		catch (BizViolation inBizViolation) {
			failOnException("failed creating yard unit", inBizViolation);
		}
		endHibernate();

		startHibernateAtYard1111();
		// A second reading is recorded for unit 1 in its own session, which is closed before the
		// finder query.
		Unit unitTemp = Unit.hydrate(unit1Gkey);
		updateReeferReading(unitTemp);
		endHibernate();

		startHibernateAtYard1111();
		UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
		QueryResult result = uf.findRecentlyMonitoredReeferUnitsInYard(300000L);
		int row = 0;
		Set unitGkeys = new LinkedHashSet();
		for (Iterator iterator = result.getIterator(); iterator.hasNext(); ) {
			iterator.next();
			// Each row carries the unit key in RFREC_UNIT, so the set is compared with unit1Gkey
			// rather than with a ufv gkey.
			unitGkeys.add(result.getValue(row++, UnitField.RFREC_UNIT));
		}

		assertNotNull("There must have been a reefer record created in the last 5 minutes", result);
		assertTrue("There should have been only one reefer record : " + unitGkeys.size(), row >= 1);
		assertTrue("Yard unit(1) not in the expected result set that was monitored! : " + unitGkeys, unitGkeys.contains(unit1Gkey));

		try {
			// Thread.sleep is static, so this pauses the current thread for 1000 ms. An
			// interruption is only logged, and the test goes on.
			Thread.currentThread().sleep(1000);
		}
		catch (InterruptedException e) {
			LOGGER.error("failed to sleep during reefer unit tests", e);
		}

		QueryResult result2 = uf.findRecentlyMonitoredReeferUnitsInYard(500);
		int row2 = 0;
		Set ufvGkeys2 = new LinkedHashSet();
		for (Iterator iterator = result2.getIterator(); iterator.hasNext(); ) {
			iterator.next();
			ufvGkeys2.add(result2.getValue(row2++, UnitField.RFREC_UNIT));
		}
		assertNotNull("There must not have been a reefer record created in the last 1 second", result2);
		assertFalse("Yard unit(1) is not expected in the result set as it was recorded more than a second ago : " + unitGkeys,
				ufvGkeys2.contains(unit1Gkey));

		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID_IN_YARD1);
				purgeUnitsByEqId(CTR_ID_IN_YARD2);
			}
		});
	}

	/**
	 * Three containers (advised, yard, departed) and two yard chassis share the TFUUBD start. The
	 * same searches run in four phases: after creation, after chassis 1 is attached to CTR_ID2 as
	 * carriage, after it is detached, and after it is delivered out by truck. The expected counts
	 * do not change across the first three phases.
	 */
	public void testFindUfvByDigits() {
		final String CTR_ID1 = "TFUUBD34001";
		final String CTR_ID2 = "TFUUBD44001";
		final String CTR_ID3 = "TFUUBD54001";
		final String CHS_ID1 = "TFUUBDCHS1";
		final String CHS_ID2 = "TFUUBDCHS2";
		// With this FALSE value as the second argument, the departed CTR_ID3 is found once; with
		// true, it is found zero times.
		final Boolean ALLOW_DEPARTED = Boolean.FALSE;

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID1);
				purgeUnitsByEqId(CTR_ID2);
				purgeUnitsByEqId(CTR_ID3);
				purgeUnitsByEqId(CHS_ID1);
				purgeUnitsByEqId(CHS_ID2);
			}
		});
		// Units and chassis are created in one transaction, which commits before the searches open
		// their own session.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(CTR_ID1, UfvTransitStateEnum.S10_ADVISED);
					makeUfv(CTR_ID2, UfvTransitStateEnum.S40_YARD);
					makeUfv(CTR_ID3, UfvTransitStateEnum.S70_DEPARTED);
					Chassis chs1 = createChassis(CHS_ID1, "C01");
					Chassis chs2 = createChassis(CHS_ID2, "C01");
					createInYardUfv(chs1);
					createInYardUfv(chs2);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		try {
			SearchResults searchResults;
			// First-phase counts: TFUUBD gives 3, TFUUBDCHS gives the 2 chassis, and the exact
			// CTR_ID1 gives 1.
			searchResults = getFndr().findUfvByDigits("TFUUBD", true, true);
			assertEquals(3, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits("TFUUBDCHS", true, true);
			assertEquals(2, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID1, true, true);
			assertEquals(1, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID3, true, true);
			assertEquals(0, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID3, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CHS_ID1, ALLOW_DEPARTED, true); // Chassis in yard
			assertEquals(1, searchResults.getFoundCount());
			// For an exact chassis ID, the found primary key must be the chassis's own ufv, which
			// is in the yard.
			UnitFacilityVisit chsUfv = this.reloadUfvById(CHS_ID1);
			assertNotNull(chsUfv);
			assertEquals(UfvTransitStateEnum.S40_YARD, chsUfv.getUfvTransitState());
			assertEquals(chsUfv.getUfvGkey(), searchResults.getFoundPrimaryKey());
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Connect a yard equipment to a unit.
				Unit unit = reloadUnitById(CTR_ID2);
				Chassis chs1 = (Chassis)Chassis.findChassis(CHS_ID1);
				try {
					unit.attachEquipment(chs1, EqUnitRoleEnum.CARRIAGE, true);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		try {
			SearchResults searchResults = null;
			searchResults = getFndr().findUfvByDigits(CHS_ID1, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			UnitFacilityVisit ctr2Ufv = this.reloadUfvById(CTR_ID2);
			assertNotNull(ctr2Ufv);
			assertEquals(UfvTransitStateEnum.S40_YARD, ctr2Ufv.getUfvTransitState());
			UnitEquipment chs1Ue = ctr2Ufv.getUfvUnit().getUeInRole(EqUnitRoleEnum.CARRIAGE);
			assertNotNull(chs1Ue);
			assertEquals(Chassis.findChassis(CHS_ID1), chs1Ue.getUeEquipment());
			UnitFacilityVisit chsUfv = this.reloadUfvById(CHS_ID1);
			assertEquals(chsUfv.getUfvGkey(), searchResults.getFoundPrimaryKey());
			searchResults = getFndr().findUfvByDigits("TFUUBD", true, true);
			Set<Serializable> chsUfvGkeys = searchResults.getFoundMultiplePrimaryKeys();
			// Each key in the multi-result set is hydrated and checked: it must not be departed,
			// and its unit ID must start with TFUUBD.
			for (Iterator iterator = chsUfvGkeys.iterator(); iterator.hasNext(); ) {
				Serializable chsUfvGkey = (Serializable)iterator.next();
				UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(chsUfvGkey);
				assertFalse(UfvTransitStateEnum.S70_DEPARTED.equals(ufv.getUfvTransitState()));
				assertTrue(ufv.getUfvUnit().getUnitId().startsWith("TFUUBD"));
			}
			assertEquals(3, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits("TFUUBDCHS", true, true);
			assertEquals(2, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID1, true, true);
			assertEquals(1, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID3, true, true);
			assertEquals(0, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID3, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		// Disconnect the yard equipment from the unit.

		final UnitFacilityVisit[] chs1Ufvs = new UnitFacilityVisit[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit unit = reloadUnitById(CTR_ID2);
				try {
					UnitEquipment ue = (UnitEquipment)unit.getUeInRole(EqUnitRoleEnum.CARRIAGE);
					chs1Ufvs[0] = getMngr().detach(ue);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		Serializable chs1UfvGkey = chs1Ufvs[0].getUfvGkey();
		startHibernateAtYard1111();
		try {
			SearchResults searchResults = null;
			searchResults = getFndr().findUfvByDigits(CHS_ID1, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			// The chassis ufv is loaded by the gkey that detach returned. It must be in the yard
			// and must be the hit for the chassis ID.
			UnitFacilityVisit chs1Ufv = (UnitFacilityVisit)_hibernateApi.load(UnitFacilityVisit.class, chs1UfvGkey);
			assertEquals(UfvTransitStateEnum.S40_YARD, chs1Ufv.getUfvTransitState());
			assertEquals(chs1Ufv.getUfvGkey(), searchResults.getFoundPrimaryKey());
			searchResults = getFndr().findUfvByDigits("TFUUBD", true, true);
			assertEquals(3, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits("TFUUBDCHS", true, true);
			assertEquals(2, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID1, true, true);
			assertEquals(1, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID3, true, true);
			assertEquals(0, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID3, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		// Move the yard chassis onto a truck and deliver it out of the facility.

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// Chassis 1 is put on a truck position of an active truck visit, which is arrived
			// first, and delivered out of the facility. A search with the same FALSE argument must
			// then still return one ufv, the one from detach.
			protected void doInTransaction() {
				Unit unit = reloadUnitById(CHS_ID1);
				CarrierVisit tv = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TFULN");
				tv.arriveToFacility(null);
				LocPosition onTruck = LocPosition.createTruckPosition(tv, "1", null);
				try {
					unit.move(onTruck);
					unit.deliverOutOfFacility(ContextHelper.getThreadFacility());
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		try {
			SearchResults searchResults = null;
			searchResults = getFndr().findUfvByDigits(CHS_ID1, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			assertEquals(chs1UfvGkey, searchResults.getFoundPrimaryKey());
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

	}

	/**
	 * Three yard containers share PTESTNBR. CTR_ID5 is attached as payload to CTR_ID4; both keep
	 * yard ufvs, and each exact search hits its own. After CTR_ID4 leaves by truck, the prefix
	 * search drops to 1, while exact searches for CTR_ID4 and CTR_ID5 still give 1 each. CTR_ID5
	 * is then attached to CTR_ID6, and an exact CTR_ID6 search must hit CTR_ID6's ufv. The last
	 * transaction detaches CTR_ID6's primary equipment.
	 */
	public void testFindUfvByDigitsForBundled() {
		final String CTR_ID4 = "PTESTNBR64001";
		final String CTR_ID5 = "PTESTNBR74001";
		final String CTR_ID6 = "PTESTNBR84001";
		final Boolean ALLOW_DEPARTED = Boolean.FALSE;

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID4);
				purgeUnitsByEqId(CTR_ID5);
				purgeUnitsByEqId(CTR_ID6);
			}
		});
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					// Setup The Containers in the Yard Facility
					makeUfv(CTR_ID4, UfvTransitStateEnum.S40_YARD);
					makeUfv(CTR_ID5, UfvTransitStateEnum.S40_YARD);
					makeUfv(CTR_ID6, UfvTransitStateEnum.S40_YARD);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		try {
			SearchResults searchResults = null;
			searchResults = getFndr().findUfvByDigits("PTESTNBR", true, true);
			assertEquals(3, searchResults.getFoundCount());
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();
		this.sleep(1);

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Bundle a yard container as payload onto another unit.
				Equipment eq5 = Equipment.findEquipment(CTR_ID5);
				Unit unitBundled = reloadUnitById(CTR_ID4);
				try {
					unitBundled.attachPayload(eq5);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		this.sleep(1);
		startHibernateAtYard1111();
		try {
			SearchResults searchResults = null;
			UnitFacilityVisit ctr4Ufv;
			ctr4Ufv = this.reloadUfvById(CTR_ID4);
			assertNotNull(ctr4Ufv);
			assertEquals(UfvTransitStateEnum.S40_YARD, ctr4Ufv.getUfvTransitState());
			UnitFacilityVisit ctr5Ufv;
			ctr5Ufv = this.reloadUfvById(CTR_ID5);
			assertNotNull(ctr5Ufv);
			assertEquals(UfvTransitStateEnum.S40_YARD, ctr5Ufv.getUfvTransitState());
			searchResults = getFndr().findUfvByDigits("PTESTNBR", true, true);
			assertEquals(3, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID4, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			assertEquals(ctr4Ufv.getUfvGkey(), searchResults.getFoundPrimaryKey());
			searchResults = getFndr().findUfvByDigits(CTR_ID5, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			assertEquals(ctr5Ufv.getUfvGkey(), searchResults.getFoundPrimaryKey());
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		// Move the bundled container onto a truck and deliver it out of the facility.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit unitBundled = reloadUnitById(CTR_ID4);
				CarrierVisit tv = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TFULN");
				tv.arriveToFacility(null);
				LocPosition onTruck = LocPosition.createTruckPosition(tv, "1", null);
				try {
					unitBundled.move(onTruck);
					unitBundled.deliverOutOfFacility(ContextHelper.getThreadFacility());
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		this.sleep(1);
		startHibernateAtYard1111();
		try {
			SearchResults searchResults = null;
			searchResults = getFndr().findUfvByDigits("PTESTNBR", true, true);
			// After the delivery, only one of the three PTESTNBR ufvs is counted by the prefix
			// search, yet exact searches on the delivered CTR_ID4 and its payload CTR_ID5 still
			// return one hit each.
			assertEquals(1, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID4, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID5, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// Bundle a yard container as payload onto another unit.
				Equipment eq5 = Equipment.findEquipment(CTR_ID5);
				Unit unitBundled = reloadUnitById(CTR_ID6);
				try {
					unitBundled.attachPayload(eq5);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111();
		try {
			SearchResults searchResults;
			searchResults = getFndr().findUfvByDigits(CTR_ID5, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			searchResults = getFndr().findUfvByDigits(CTR_ID6, ALLOW_DEPARTED, true);
			assertEquals(1, searchResults.getFoundCount());
			UnitFacilityVisit ctr5Ufv;
			ctr5Ufv = this.reloadUfvById(CTR_ID5);
			assertNotNull(ctr5Ufv);
			UnitFacilityVisit ctr6Ufv;
			ctr6Ufv = this.reloadUfvById(CTR_ID6);
			assertNotNull(ctr6Ufv);
			assertEquals(ctr6Ufv.getUfvGkey(), searchResults.getFoundPrimaryKey());
			assertNotNull("Check for the UfvUnitId same for Primary Cntr", ctr6Ufv.getUfvUnit());
			assertNotNull("Check for the UfvUnitId same for Payload Cntr", ctr5Ufv.getUfvUnit());
		}
		catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
		endHibernate();

		final UnitFacilityVisit[] ctr6Ufvs = new UnitFacilityVisit[1];

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Unit unit = reloadUnitById(CTR_ID6);
				try {
					UnitEquipment ue = unit.getUnitPrimaryUe();
					ctr6Ufvs[0] = getMngr().detach(ue);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

	}


	/**
	 * A yard unit made with the generic train and vessel visits is moved to yard slot RAMP.
	 * findUfvArrivingByRail with Boolean.FALSE must find exactly that ufv. The next test builds
	 * the same unit at slot DB94.1 and expects 0, so the slot is the only difference between a hit
	 * and a miss.
	 */
	public void testFindUnitsArrivingByRailUnitInRamp() {
		final String CTR_ID = "SUMU0318010";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		// A one-element array brings the new ufv's gkey out of the anonymous callback into the
		// verifying session.
		final Serializable[] ufvGkeys = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Complex cpx = ContextHelper.getThreadComplex();
					Yard yrd = ContextHelper.getThreadYard();
					CarrierVisit trainVisit = CarrierVisit.getGenericTrainVisit(cpx);
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(cpx);
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD, trainVisit, vesselVisit, null);
					LocPosition pos = LocPosition.createYardPosition(yrd, "RAMP", null, EquipBasicLengthEnum.BASIC20, false);
					ufv.move(pos, null);
					ufvGkeys[0] = ufv.getUfvGkey();
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		try {
			// The session opens inside the try, so endHibernate runs only when no BizViolation is
			// thrown before it.
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
			assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
			LocPosition pos = ufv.getUfvLastKnownPosition();
			assertNotNull(pos);
			assertTrue("RAMP".equals(pos.getPosSlot()));
			UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
			SearchResults result = unitFinder.findUfvArrivingByRail(CTR_ID, Boolean.FALSE);
			assertEquals(1, result.getFoundCount());
			assertEquals(result.getFoundPrimaryKey(), ufv.getPrimaryKey());
			endHibernate();
		}
		catch (BizViolation bv) {
			failOnException("Exception while resolving UFV", bv);
		}
	}

	public void testFindUnitsArrivingByRailUnitInYard() {
		final String CTR_ID = "SUMU0318020";
		final String SLOT = "DB94.1";
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});
		final Serializable[] ufvGkeys = new Serializable[1];
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					Complex cpx = ContextHelper.getThreadComplex();
					Yard yrd = ContextHelper.getThreadYard();
					CarrierVisit trainVisit = CarrierVisit.getGenericTrainVisit(cpx);
					CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(cpx);
					UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD, trainVisit, vesselVisit, null);
					LocPosition pos = LocPosition.createYardPosition(yrd, SLOT, null, EquipBasicLengthEnum.BASIC20, false);
					ufv.move(pos, null);
					ufvGkeys[0] = ufv.getUfvGkey();
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});
		try {
			startHibernateAtYard1111();
			UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkeys[0]);
			assertTrue(UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState()));
			LocPosition pos = ufv.getUfvLastKnownPosition();
			assertNotNull(pos);
			assertTrue(SLOT.equals(pos.getPosSlot()));
			UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
			SearchResults result = unitFinder.findUfvArrivingByRail(CTR_ID, Boolean.FALSE);
			assertEquals(0, result.getFoundCount());
			endHibernate();
		}
		catch (BizViolation bv) {
			failOnException("Exception while resolving UFV", bv);
		}
	}

	/**
	 * First phase: an advised STORAGE unit is found by findPreadvisedUnit with no category or with
	 * STORAGE, but not with EXPORT or IMPORT. Second phase, after a purge: two inbound units for
	 * the same container, STORAGE and EXPORT, must be distinct units. Each category finds its own
	 * unit, no category finds one, and IMPORT finds none.
	 */
	public void testFindPreadvisedUnitByCategory() {
		final String CTR_ID = "STRU1234001";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		//Storage ufv.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				try {
					makeUfv(CTR_ID, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.STORAGE);
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		//Verify can get preadvised unit by category.

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				// UnitFinderPeaSaTestSuite.this reaches the test instance from inside the
				// anonymous callback, where plain this would be the callback itself.
				assertNotNull(
					UnitFinderPeaSaTestSuite.this.getFndr().findPreadvisedUnit(
						ContextHelper.getThreadFacility(), Container.findContainer(CTR_ID))
				);

				assertNotNull(
					UnitFinderPeaSaTestSuite.this.getFndr().findPreadvisedUnit(
						ContextHelper.getThreadFacility(), Container.findContainer(CTR_ID), UnitCategoryEnum.STORAGE
					)
				);

				assertNull(
					UnitFinderPeaSaTestSuite.this.getFndr().findPreadvisedUnit(
						ContextHelper.getThreadFacility(), Container.findContainer(CTR_ID), UnitCategoryEnum.EXPORT
					)
				);

				assertNull(
					UnitFinderPeaSaTestSuite.this.getFndr().findPreadvisedUnit(
						ContextHelper.getThreadFacility(), Container.findContainer(CTR_ID), UnitCategoryEnum.IMPORT
					)
				);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				purgeUnitsByEqId(CTR_ID);
			}
		});

		//Create two inbound units for the same container, one storage and one export.

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					//STORAGE
					UnitFacilityVisit storageUfv = makeUfv(CTR_ID, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.STORAGE);

					Unit storageUnit = storageUfv.getUfvUnit();
					// The storage unit must already be active when the export unit is made for the
					// same container, and the two must be different Unit objects.
					assertEquals(UnitVisitStateEnum.ACTIVE, storageUnit.getUnitVisitState());

					UnitFacilityVisit exportUfv = makeUfv(CTR_ID, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.EXPORT);
					assertFalse(exportUfv.getUfvUnit().equals(storageUnit));
				}
				catch (BizViolation inBizViolation) {
					failOnException("", inBizViolation);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				//A preadvised unit is found without a category.
				assertNotNull(
					UnitFinderPeaSaTestSuite.this.getFndr().findPreadvisedUnit(
						ContextHelper.getThreadFacility(), Container.findContainer(CTR_ID)
					)
				);

				UnitFacilityVisit storageUfv = UnitFinderPeaSaTestSuite.this.getFndr().findPreadvisedUnit(
					ContextHelper.getThreadFacility(), Container.findContainer(CTR_ID), UnitCategoryEnum.STORAGE
				);
				assertNotNull(storageUfv);
				Unit storageUnit = storageUfv.getUfvUnit();

				UnitFacilityVisit exportUfv = UnitFinderPeaSaTestSuite.this.getFndr().findPreadvisedUnit(
					ContextHelper.getThreadFacility(), Container.findContainer(CTR_ID), UnitCategoryEnum.EXPORT
				);
				assertNotNull(exportUfv);
				Unit exportUnit = exportUfv.getUfvUnit();

				assertFalse(storageUnit.equals(exportUnit));

				assertNull(
					UnitFinderPeaSaTestSuite.this.getFndr().findPreadvisedUnit(
						ContextHelper.getThreadFacility(), Container.findContainer(CTR_ID), UnitCategoryEnum.IMPORT
					)
				);
			}
		});
	}

	/**
	 * An inbound ufv is made with carrierVisit and the generic truck visit, and its arrive and
	 * last-known positions are set to VESSEL_SLOT aft on carrierVisit. findUfvsByCarrierPosition
	 * must return one ufv for that visit's gkey and slot, and none for carrierVisit2 at the same
	 * slot.
	 */
	public void testFindUfvsByCarrierPositionForSpecificCarrierVisit() {

		startHibernateAtYard1111();
		purgeUnitsByEqId(EQ_ID_INBOUND);
		purgeUnitsByEqId(EQ_ID_OUTBOUND);
		endHibernate();


		startHibernateAtYard1111();
		UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");

		// create new Unit
		Equipment equipment = null;
		try {
			equipment = findOrCreateTestContainer(EQ_ID_INBOUND, "2200");
		}
		catch (BizViolation inBizViolation) {
			fail("Creation of equipment failed: " + EQ_ID_INBOUND + " - " + CarinaUtils.unwrap(inBizViolation));
		}

		Serializable vvGkey = createTestVesselVisit(CV_ID, getTestLineOp1().getBzuId()).getCvGkey();
		Serializable vvGkey2 = createTestVesselVisit(CV_ID2, getTestLineOp1().getBzuId()).getCvGkey();

		CarrierVisit carrierVisit = CarrierVisit.loadByGkey((Long)vvGkey);
		CarrierVisit carrierVisit2 = CarrierVisit.loadByGkey((Long)vvGkey2);

		// create service
		CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary(SERVICE_ID, null);
		CarrierService.findOrCreateCarrierService(SERVICE_ID, SERVICE_ID, LocTypeEnum.VESSEL, i);

		CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());

		// create ufv for pea system
		UnitFacilityVisit ufv = null;
		try {
			// This is the InventoryTestUtils version of makeUfv, given the equipment type ID of
			// the container created above.
			ufv = InventoryTestUtils.makeUfv(EQ_ID_INBOUND, equipment.getEqEquipType().getEqtypId(), UfvTransitStateEnum.S20_INBOUND,
					carrierVisit, truckVisit, null);
			assertNotNull(ufv);
		}
		catch (BizViolation inBizViolation) {
			fail(inBizViolation.getMessage());
		}

		// The third argument is DoorDirectionEnum.AFT's key. The slot read back through getPosSlot
		// is what both lookups pass to the finder.
		LocPosition vesselPosition = LocPosition.createLocPosition(carrierVisit, VESSEL_SLOT, DoorDirectionEnum.AFT.getKey());
		ufv.updateArrivePosition(vesselPosition);
		ufv.updateLastKnownPositionForCargo(vesselPosition);

		endHibernate();

		// verifying search with one CV Slots.
		startHibernateAtYard1111();
		List<UnitFacilityVisit> ufvs = unitFinder.findUfvsByCarrierPosition(carrierVisit.getCvGkey(), vesselPosition.getPosSlot());
		LOGGER.warn("UFVs found on CV " + carrierVisit + ": " + ufvs);
		assertNotNull(ufvs);
		assertEquals("FoundUnexpected number of Ufvs at vessel slot " + vesselPosition.getPosSlot(), 1, ufvs.size());

		// second CV
		vesselPosition = LocPosition.createLocPosition(carrierVisit2, VESSEL_SLOT, DoorDirectionEnum.AFT.getKey());
		ufvs = unitFinder.findUfvsByCarrierPosition(carrierVisit2.getCvGkey(), vesselPosition.getPosSlot());
		LOGGER.warn("UFVs found on CV " + carrierVisit2 + ": " + ufvs);
		assertNotNull(ufvs);
		assertEquals("FoundUnexpected number of Ufvs at vessel slot " + vesselPosition.getPosSlot(), 0, ufvs.size());
		endHibernate();
	}

	/**
	 * EQ_ID is purged at both yards in setUp, because testFindLiveUfv imports its unit under yard
	 * 1121 and then under yard 1111.
	 */
	static final String EQ_ID = "UFPU2222222";
	static final String EQ_ID_ADVISED = "UFPU3333333";
	static final String EQ_ID_ADVISED_IMPORT = "UFPU4444444";
	/**
	 * IDs for the carrier-position test. Only EQ_ID_INBOUND gets a unit, though both are purged
	 * first.
	 */
	static final String EQ_ID_INBOUND = "UFPU1100110";
	static final String EQ_ID_OUTBOUND = "UFPU0011010";
	/**
	 * Vessel slot shared by the inbound ufv's positions and by both lookups in the
	 * carrier-position test.
	 */
	static final String VESSEL_SLOT = "010282";
	/**
	 * Vessel visit IDs created by testFindLiveUfv and by the carrier-position test. The lookups
	 * expect the imported units to match the CV_ID visit, and CV_ID2 gives the mismatched cases.
	 */
	private final static String CV_ID = "UFP_V";
	private final String CV_ID2 = "UFP_V2";
	/**
	 * Used as the itinerary ID and as both the ID and name arguments of the vessel service.
	 */
	final static private String SERVICE_ID = "USWC";

	/**
	 * Logs the carrier-position lookup results and any interrupted sleep in the reefer monitoring
	 * test.
	 */
	private static final Logger LOGGER = Logger.getLogger(UnitFinderPeaSaTestSuite.class);
}
