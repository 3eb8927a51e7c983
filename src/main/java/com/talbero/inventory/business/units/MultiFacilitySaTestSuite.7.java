package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import junit.framework.TestCase;

/**
 * Inter-facility transfer test scenarios that exercise carrier visit and unit
 * state changes across several facilities.
 */
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase {

	/**
	 * Tests an inter-facility transfer leg by train: a unit in the yard of
	 * facility 1 is loaded onto a shuttle train which then departs, and the
	 * unit's outbound carrier visit at facility 2 must stay non-generic.
	 */

	public void testInterFacilityTransferOutBoundCvUpdate() {

		// IDs of testing entities must be unique to each test case.
		final String ctrId = getUniqueId("GANU", 7);
		final String vesselVisitId = getUniqueId("GANVT", 3);
		final String trkId = getUniqueId("GANTK", 3);
		getUniqueId("BKG", 3);
        String intTrainVisitID = getUniqueId("TR", 3);
		final String inLineId = "GAN";
		UnitFacilityVisit ufvForYrd1111 = null;
		CarrierVisit extTruckVisit = null;

		// Make a context to do cleanup in, since all storage structures are
		// empty and need to be recreated under working context.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// We can also use ctrId as our common thread...

				purgeUnitsByEqId(ctrId);
				// Purging first lets each run start with no unit or visit under these IDs, so the
				// count assertions of exactly one unit hold on reruns.
				purgeCarrierVisit(vesselVisitId);
				purgeCarrierVisit(trkId);
			}
		});


		// Each start opens a session under one facility's operator; work done there must be ended
		// with endHibernate before another facility's session can read it.
		startHibernateAtYard1111(); // Facility 1 operator

		// Set up a facility-relay for train

		FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy112(),
				LocTypeEnum.TRAIN, 1L, 24L);

		LineOperator inLop = LineOperator.findOrCreateLineOperator(inLineId);
		EquipType.findOrCreateEquipType("2200");

		// Facility2's context
		endHibernate();
		startHibernateAtYard1121(); // Facility 2 operator

		// The relay is registered in both directions, each while logged in as the operator of its
		// source facility, so that either facility can resolve a train leg to the other.
		FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(),
				LocTypeEnum.TRAIN, 1L, 24L);

		endHibernate();
		// Create carrier visit.
		startHibernateAtYard1121(); // Facility 2 operator

		// Find or create CarrierItinerary by Id
		CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("VESITNRY", null);
		// Only the gkeys cross into later sessions; the entity objects belong to the session that
		// ends at 97.
		final Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();

		CarrierService carrierServices =
				CarrierService.findOrCreateCarrierService("VESSRV", "VESSRV", LocTypeEnum.VESSEL, carrierItinerary);
		final Serializable carrierServiceGkey = carrierServices.getSrvcGkey();
		endHibernate();
		startHibernateAtYard1121();
		CarrierVisit outBoundVVisit = createTestVesselVisit(
				vesselVisitId, inLineId);
		assertNotNull(outBoundVVisit);
		// This vessel visit at facility 2 is the unit's outbound carrier; it is saved before its
		// details are set.
		outBoundVVisit.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		_hibernateApi.saveOrUpdate(outBoundVVisit);
		outBoundVVisit.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
		outBoundVVisit.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
		// The itinerary gets three calls: OAK, LYT and LAX.
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"OAK"});
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"LYT"});
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("LAX", "2", "N", new String[]{"LAX"});

		outBoundVVisit.getCvGkey();

        // Create Carrier Visits

        endHibernate();
        startHibernateAtYard1111();
        // Create the shuttle train itinerary and service
        CarrierItinerary trCarrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("shutTrServ", null);
        trCarrierItinerary.getItinGkey();
        carrierItinerary = CarrierItinerary.hydrate(carrierItinerary.getItinGkey());

        CarrierService trCarrierService =
                CarrierService.findOrCreateCarrierService("ShutTr", "ShutTr", LocTypeEnum.TRAIN, carrierItinerary);
        final Serializable trCarrierServiceGkey = trCarrierService.getSrvcGkey();
        endHibernate();
        startHibernateAtYard1111(); // Facility 1 operator
        // The same train visit ID is used at both facilities (see 148), so the shuttle's departure
        // at facility 1 and its arrival at facility 2 share one identity.
        CarrierVisit shuttleTrVisit = CarrierVisit.findOrCreateTrainVisit(
                getFcy111(), intTrainVisitID);

        ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        CarrierVisit shutTrain = argoRailManager.createOrUpdateTrainVisitDetails(getFcy111(),
                null,
                shuttleTrVisit,
                ArgoUtils.timeNow(),
                "OUT");
        assertNotNull(shutTrain);

        // The next facility must be facility 2, or the departure has no destination to make the
        // unit inbound to.
        shutTrain.setCvNextFacility(getFcy112());
        // The train is put in WORKING so the unit can be loaded onto it at 250.
        shutTrain.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        _hibernateApi.saveOrUpdate(shutTrain);
        shutTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, trCarrierServiceGkey);
        shutTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, trCarrierServiceGkey);
        shutTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"OAK"});
        shutTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"LYT"});
        // The gkey is kept so the train can be reloaded at 245 in a later session.
        final Serializable shuttleTrGkey = shutTrain.getCvGkey();

        endHibernate();
        startHibernateAtYard1121();
        CarrierVisit futureTrVisit = CarrierVisit.findOrCreateTrainVisit(
                getFcy112(), intTrainVisitID);
        ArgoRailManager newArgoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        CarrierVisit futTrain = newArgoRailManager.createOrUpdateTrainVisitDetails(getFcy111(),
                futureTrVisit, ArgoUtils.timeNow());
        assertNotNull(futTrain);
        // The facility 2 side of the shuttle stays in CREATED; it is the visit the departure hands
        // the units to.
        futTrain.setCvVisitPhase(CarrierVisitPhaseEnum.CREATED);
        _hibernateApi.saveOrUpdate(futTrain);
        futTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, trCarrierServiceGkey);
        futTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, trCarrierServiceGkey);
        futTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"OAK"});
        futTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"LYT"});
        final Serializable futTrainGkey = futTrain.getCvGkey();

        endHibernate();
        startHibernateAtYard1111();

		// Preadvise Unit
		try {
			// The container uses type "2200", the equipment type created at 77.
			Equipment ctr = findOrCreateTestCtr(ctrId, "2200", inLineId);
			CarrierVisit genTruck = CarrierVisit
					.getGenericTruckVisit(getCpx11());
			CarrierVisit genVessel = CarrierVisit
					.getGenericVesselVisit(getCpx11());


			extTruckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);
			UnitManager um = (UnitManager) Roastery
					.getBean("unitManager");
			// The unit is created at facility 1, arriving by the external truck and going out on
			// facility 2's vessel visit.
			ufvForYrd1111 = um.createContainerizedUnit(
					null, getFcy111(),
					extTruckVisit, outBoundVVisit,
					ctr, "1", null, null);
			Unit preAdvisedUnit = ufvForYrd1111.getUfvUnit();
			// Advising the unit to facility 2 gives it a second facility visit there, which the
			// check at 236 expects in S10_ADVISED while the facility 1 visit stays in the yard.
			preAdvisedUnit.adviseToFacility(getFcy112(),
					LocPosition.createLocPosition(genTruck, null, null),
					genVessel);
			preAdvisedUnit.setUnitLineOperator(inLop);
			preAdvisedUnit.setUnitCategory(UnitCategoryEnum.EXPORT);
		} catch (Exception e) {
			// Any failure while creating or advising the unit fails the test here rather than
			// surfacing at a later assertion.
			failOnException("Unable to Create preadvise Unit in Facility 1", e);
		}

		endHibernate();
		startHibernateAtYard1111();// Facility 1
		// Exactly one unit must exist for the container across the complex: both facility visits
		// belong to one unit, and advising to facility 2 must not create another.
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());
		endHibernate();

		// Gate - In Facility 1
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					UnitFacilityVisit ufv = reloadUfvById(ctrId);
					TestCase.assertNotNull(ufv);

					Unit advisedUnit = ufv.getUfvUnit();
					// The inbound truck must arrive before the unit can be received through the
					// gate.
					arriveCarrierToFacility(ufv.getInboundCarrierVisit(), null);
					advisedUnit.receiveIntoFacility(getFcy111(),
							ufv.getUfvLastKnownPosition());
					LocPosition yardPos = LocPosition.createYardPosition(
							getYrd1111(), "B222G.2", null,
							EquipBasicLengthEnum.BASIC20, false
					);
					advisedUnit.move(yardPos);

					// The flush writes the yard move before the transaction closes, so the session
					// opened at 225 reads it.
					flushHibernate();

				} catch (BizViolation inBizViolation) {

					failOnException("", inBizViolation);
				}
			}
		});
		// No endHibernate is needed before this; the callback runs in its own session.
		startHibernateAtYard1111(); // Facility 1
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());

		UnitFacilityVisit yardUfv = reloadUfvById(ctrId);
		assertTrue(yardUfv.isTransitState(UfvTransitStateEnum.S40_YARD));
		endHibernate();
		startHibernateAtYard1121(); // Facility2
		UnitFacilityVisit advisedUfv = reloadUfvById(ctrId);
		assertTrue(advisedUfv.isTransitState(UfvTransitStateEnum.S10_ADVISED));
		// Before any move, facility 2's intended and actual outbound carriers are both the
		// specific vessel visit; 283 and 284 then check that departure keeps them that way.
		assertFalse(advisedUfv.getUfvIntendedObCv().isGenericCv());
		assertFalse(advisedUfv.getUfvActualObCv().isGenericCv());

        // get the Train out bound train visit and transit the visit to DEPART state
        // get the Train inbound train visit and transit to INBOUND state
		endHibernate();
		startHibernateAtFcy111();
		final UnitFacilityVisit inYardUfv = reloadUfvById(ctrId); // Facility 1
        final CarrierVisit inShutTrain = reloadCv(shuttleTrGkey);
        final CarrierVisit inFutureTrain = reloadCv(futTrainGkey);

        //Marshal unit
		try {
			getMngr().loadUnitToOutboundVisit(inYardUfv, inShutTrain, null, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

		// The assertion reads the same in-memory object that was loaded in this session.
		assertEquals(UfvTransitStateEnum.S60_LOADED, inYardUfv.getUfvTransitState());

		// Transition the shuttle train and its units to DEPARTED
		try {
			CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
			// The future train is passed as the visit that follows the departing shuttle, so the
			// units onboard continue from facility 1 to facility 2.
			cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED,
                                     inShutTrain, null, false, inFutureTrain);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}


		assertEquals(UfvTransitStateEnum.S70_DEPARTED, inYardUfv.getUfvTransitState());
		// Verify that facility1's ufv is still visible
		endHibernate();
		// A complex-level session lets the count cover both facilities; after departure there must
		// still be one unit.
		startHibernateAtCpx11();
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());

		// Confirm that Facility 2's ufv is in inbound state

		endHibernate();
		startHibernateAtYard1121(); // Facility2
		UnitFacilityVisit inboundUfv = reloadUfvById(ctrId);
		// This is the core check: departure moves facility 2's visit from advised to inbound, and
		// its outbound carrier must still be the specific vessel visit, not a generic one.
		assertTrue(inboundUfv.isTransitState(UfvTransitStateEnum.S20_INBOUND));
		assertFalse(inboundUfv.getUfvIntendedObCv().isGenericCv());
		assertFalse(inboundUfv.getUfvActualObCv().isGenericCv());

		endHibernate();
	}


	/**
	 *       Tests an inter-facility transfer leg by truck.
	 *       The drayStatus of the unit in the yard of facility 1 is set to "TRANSFER"; the unit is
	 *       loaded onto a truck visit which then departs. The UFV transit state must then be
	 *       "DEPARTED" in the source facility and "INBOUND" at the destination facility.
	 *
	 */

	public void testInterFacilityTransferTransitStateUpdate() {

		// IDs of testing entities must be unique to each test case.
		final String ctrId = getUniqueId("PANU", 7);
		final String vesselVisitId = getUniqueId("PANVT", 3);
		final String trkId = getUniqueId("PANTK", 3);
		getUniqueId("BK", 3);
		final String inLineId = "PAN";
		UnitFacilityVisit ufvForYrd1111 = null;
		CarrierVisit extTruckVisit = null;

		// Make a context to do cleanup in, since all storage structures are
		// empty and need to be recreated under working context.
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {

			protected void doInTransaction() {
				// We can also use ctrId as our common thread...
				purgeUnitsByEqId(ctrId);
				purgeCarrierVisit(vesselVisitId);
				purgeCarrierVisit(trkId);
			}
		});


		startHibernateAtYard1111(); // Facility 1 operator

		// Set up a facility-relay for truck

		FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy112(),
				LocTypeEnum.TRUCK, 1L, 24L);

		LineOperator inLop = LineOperator.findOrCreateLineOperator(inLineId);
		EquipType.findOrCreateEquipType("2200");

		// Facility2's context
		endHibernate();
		startHibernateAtYard1121(); // Facility 2 operator

		FacilityRelay.findOrCreateFacilityRelay(getFcy112(), getFcy111(),
				LocTypeEnum.TRUCK, 1L, 24L);


		// Create carrier visit.
		endHibernate();
		startHibernateAtYard1121(); // Facility 2 operator

		// Find or create CarrierItinerary by Id
		CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("VESITNRY", null);
		final Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();

		CarrierService carrierServices =
				CarrierService.findOrCreateCarrierService("VESSRV", "VESSRV", LocTypeEnum.VESSEL, carrierItinerary);
		final Serializable carrierServiceGkey = carrierServices.getSrvcGkey();
		endHibernate();
		startHibernateAtYard1121();
		CarrierVisit outBoundVVisit = createTestVesselVisit(
				vesselVisitId, inLineId);
		assertNotNull(outBoundVVisit);
		outBoundVVisit.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
		_hibernateApi.saveOrUpdate(outBoundVVisit);
		outBoundVVisit.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
		outBoundVVisit.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"OAK"});
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"LYT"});
		outBoundVVisit.getCvCvd().getCvdItinerary().addCarrierCall("LAX", "2", "N", new String[]{"LAX"});

		outBoundVVisit.getCvGkey();
		endHibernate();
		startHibernateAtYard1111();

		// Preadvise Unit
		try {
			Equipment ctr = findOrCreateTestCtr(ctrId, "2200", inLineId);
			CarrierVisit genTruck = CarrierVisit
					.getGenericTruckVisit(getCpx11());
			CarrierVisit genVessel = CarrierVisit
					.getGenericVesselVisit(getCpx11());

			extTruckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);
			UnitManager um = (UnitManager) Roastery
					.getBean("unitManager");
			ufvForYrd1111 = um.createContainerizedUnit(
					null, getFcy111(),
					extTruckVisit, outBoundVVisit,
					ctr, "1", null, null);
			Unit preAdvisedUnit = ufvForYrd1111.getUfvUnit();
			preAdvisedUnit.adviseToFacility(getFcy112(),
					LocPosition.createLocPosition(genTruck, null, null),
					genVessel);
			preAdvisedUnit.setUnitLineOperator(inLop);
			preAdvisedUnit.setUnitCategory(UnitCategoryEnum.EXPORT);
		} catch (Exception e) {
			failOnException("Unable to Create preadvise Unit in Facility 1", e);
		}

		endHibernate();
		startHibernateAtYard1111();// Facility 1
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());
		endHibernate();

		// Gate - In Facility 1
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				try {
					UnitFacilityVisit ufv = reloadUfvById(ctrId);
					TestCase.assertNotNull(ufv);

					Unit advisedUnit = ufv.getUfvUnit();
					arriveCarrierToFacility(ufv.getInboundCarrierVisit(), null);
					advisedUnit.receiveIntoFacility(getFcy111(),
							ufv.getUfvLastKnownPosition());
					LocPosition yardPos = LocPosition.createYardPosition(
							getYrd1111(), "B222G.2", null,
							EquipBasicLengthEnum.BASIC20, false
					);
					advisedUnit.move(yardPos);
					// TRANSFER is set while the unit sits in facility 1's yard, so that the truck
					// departure at 470 handles it as a transfer to facility 2.
					advisedUnit.setUnitDrayStatus(DrayStatusEnum.TRANSFER);

					flushHibernate();

				} catch (BizViolation inBizViolation) {

					failOnException("", inBizViolation);
				}
			}
		});
		startHibernateAtYard1111(); // Facility 1
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());

		UnitFacilityVisit yardUfv = reloadUfvById(ctrId);
		assertTrue(yardUfv.isTransitState(UfvTransitStateEnum.S40_YARD));
		endHibernate();
		startHibernateAtYard1121(); // Facility2
		UnitFacilityVisit advisedUfv = reloadUfvById(ctrId);
		assertTrue(advisedUfv.isTransitState(UfvTransitStateEnum.S10_ADVISED));
		assertFalse(advisedUfv.getUfvIntendedObCv().isGenericCv());
		assertFalse(advisedUfv.getUfvActualObCv().isGenericCv());

        // get the Truck visit
        // gate the Truck in and transit the visit to Working State
		endHibernate();
		startHibernateAtFcy111();

        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), trkId);
        // The truck's gkey is kept so it can be reloaded after each session restart.
        Serializable tvGkey = truckVisit.getCvGkey();
        endHibernate();
        startHibernateAtFcy111();
        CarrierVisit tckVisit = reloadCv(tvGkey);
        // The truck must reach WORKING before a unit can be loaded onto it at 460.
        truckVisit.skipToPhase(CarrierVisitPhaseEnum.WORKING);
        endHibernate();
        startHibernateAtFcy111();
        UnitFacilityVisit inYardUfv = reloadUfvById(ctrId);
        tckVisit = reloadCv(tvGkey); // Facility 1
        //Marshal unit
		try {
			getMngr().loadUnitToOutboundVisit(inYardUfv, tckVisit, null, null, null);
		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}

        // depart the truck visit
        endHibernate();
        startHibernateAtFcy111();
        try {
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // No future visit is passed here, unlike the train test, so only the relay and the
            // dray status link this truck leg to facility 2.
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED,
                                     truckVisit, null, false, null);

		} catch (BizViolation inBizViolation) {
			failOnException("", inBizViolation);
		}
        endHibernate();
        startHibernateAtFcy111();
		// The visit is reloaded because the object from 456 belongs to a closed session.
		inYardUfv = reloadUfvById(ctrId);
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, inYardUfv.getUfvTransitState());
		// Verify that facility1's ufv is still visible
		endHibernate();
		startHibernateAtCpx11();
		assertEquals(
				1,
				getFndr().findAllUnitsUsingEq(getCpx11(),
						Container.findContainer(ctrId)).size());

		// Confirm that Facility 2's ufv is in inbound state

		endHibernate();
		startHibernateAtFcy112(); // Facility2
		UnitFacilityVisit inboundUfv = reloadUfvById(ctrId);
		assertTrue(inboundUfv.isTransitState(UfvTransitStateEnum.S20_INBOUND));
		assertFalse(inboundUfv.getUfvIntendedObCv().isGenericCv());
		assertFalse(inboundUfv.getUfvActualObCv().isGenericCv());

		endHibernate();
	}

}
