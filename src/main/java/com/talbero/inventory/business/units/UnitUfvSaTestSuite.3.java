package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import org.apache.log4j.Logger;

/**
 * Integration tests for unit facility visits: duplicate detection, departure and activation of the
 * next unit, declared outbound visit updates, and position orientation. Each test first purges the
 * equipment ids and visit ids it uses, so reruns start from the same state.
 */
@SuppressWarnings("deprecation")
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase
{

	private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);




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
}
