package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import junit.textui.TestRunner;
import org.apache.log4j.Logger;

/**
 * Tests of a unit's visit and facility-visit life cycle. Each test uses fixed equipment and
 * carrier ids and purges their leftovers first, so reruns start from the same state.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

	private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);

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

}
