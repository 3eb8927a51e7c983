package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;

/**
 * Test cases that check routing, unit transfer and category updates for units moving between facilities.
 */
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase {


    /**
     * Checks that when a unit is transferred to another facility by train, the unit at the next facility
     * gets the declared outbound vessel visit as its actual outbound carrier visit and keeps the declared POD.
     * Step 1: Create an OB train visit at facility 1, an IB train visit and an OB vessel visit at facility 2.
     * Step 2: Create a unit at facility 1 and declare the vessel visit and POD on it.
     * Step 3: Load the unit on the OB train and depart it.
     * Step 4: Assert carrier visit and POD of the unit at facility 2.
     */
    public void testRoutingPODAfterCtrTransferBetweenFacilities() {
        String ctrId = "MFVU1234590";
        String obRailvisitId = "ObTrainVisit";
        String ibRailvisitId = "IbTrainVisit";
        String obVesselVisitId = "VVisit01";
        String lineId = "MAH";

        // ------------------------------------------------------------------------
        // Step 1: Create the carrier visits.
        // ------------------------------------------------------------------------
        Serializable[] ufvGkey = new Serializable[1];

        // Step 1.1: Remove existing units with the same equipment id.
        // Step 1.2: Create a service itinerary.
        // Step 1.3: Create an outbound train visit at #1 Facility.
        startHibernateAtCpx11();
        // Units left over from earlier runs are purged first, because the find-or-create calls
        // below would otherwise pick them up.
        purgeUnitsByEqId(ctrId);
        endHibernate();


        startHibernateAtCpx11();
        CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("CItinerary", null);
        Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();
        CarrierService carrierServices = CarrierService.findOrCreateCarrierService("CS01", "CarrierService", LocTypeEnum.TRAIN, carrierItinerary);
        Serializable carrierServiceGkey = carrierServices.getSrvcGkey();
        endHibernate();
        ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");

        startHibernateAtFcy111();
        // Find-or-create by id lets reruns reuse the same visit rather than failing on a
        // duplicate.
        CarrierVisit obTrainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy111(), obRailvisitId);
        CarrierVisit outTrain = argoRailManager.createOrUpdateTrainVisitDetails(getFcy111(), obTrainVisit, ArgoUtils.timeNow());
        assertNotNull(outTrain);
        // The next facility links this train to fcy2, the facility the departure in step 3.2
        // transfers the unit to.
        outTrain.setCvNextFacility(getFcy112());
        // The OB train is set to WORKING at fcy1, while the IB train at fcy2 is only INBOUND.
        outTrain.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        _hibernateApi.saveOrUpdate(outTrain);
        // Both train visits get the same service and itinerary, created once at complex scope, and
        // each gets the same two calls, OAK then LYT.
        outTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        outTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        outTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"LYT"});
        outTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"OAK"});
        Long obTvGkey = outTrain.getCvGkey();
        endHibernate();

        //step 1.4: Create an inbound train visit at #2 Facility.
        startHibernateAtFcy112();
        CarrierVisit ibTrainVisit = CarrierVisit.findOrCreateTrainVisit(getFcy112(), ibRailvisitId);
        CarrierVisit inTrain = argoRailManager.createOrUpdateTrainVisitDetails(getFcy112(), ibTrainVisit, ArgoUtils.timeNow());
        assertNotNull(inTrain);
        inTrain.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        _hibernateApi.saveOrUpdate(inTrain);
        inTrain.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        inTrain.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        inTrain.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"LYT"});
        inTrain.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"OAK"});
        Long ibTvGkey = inTrain.getCvGkey();
        endHibernate();

        //step 1.5: Create a OB vessel visit at Facility #2.
        startHibernateAtFcy112();
        getFcy112().getFcyRoutingPoint();
        CarrierVisit vesselVisit = createTestVesselVisit(obVesselVisitId, lineId);
        Long obVvGkey = vesselVisit.getCvGkey();
        LineOperator.findOrCreateLineOperator(lineId);
        getFcy112().getFcyRoutingPoint();
        final RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
        EquipType.findOrCreateEquipType("2000");
        endHibernate();

        //------------------------------------------------------------------------
        // Step 2: Create a unit at #1 Facility and declare its outbound routing.
        //------------------------------------------------------------------------
        //Step 2.1: Create an incoming road unit at #1 Facility and receive it.
        startHibernateAtFcy111();
        Unit unit = null;
        Equipment ctr = findOrCreateTestCtr(ctrId, "2000", lineId);
        CarrierVisit someTruck = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "TRUCK007");
        try {
            unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
            assertNotNull(unit);
            LocPosition truckPos;
            truckPos = LocPosition.createTruckPosition(someTruck, "1", null);
            someTruck.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPos);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertNotNull(unit);
        // The category is set to EXPORT only after the unit has been received into fcy1.
        unit.setUnitCategory(UnitCategoryEnum.EXPORT);

        // Step 2.2: Prepare unit for outbound.
        UnitFacilityVisit ufv = unit.getUnitActiveUfv();
        assertNotNull(ufv);
        try {
            RectifyParms parms = new RectifyParms();
            // The visit is placed in yard state, from which the load in step 3.1 moves it to
            // S60_LOADED.
            parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
            assertNotNull(ufv);
            ufv.rectify(parms);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        // The gkey is kept because later steps reopen sessions and reload the visit by key.
        ufvGkey[0] = ufv.getUfvGkey();
        endHibernate();

        //------------------------------------------------------------------------
        // Step 2.3: Route the unit to the vessel visit at #2 Facility as a transfer.
        //------------------------------------------------------------------------
        BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
        FieldChanges rtgChanges = new FieldChanges();
        // Intended and declared OB carriers, POD and TRANSFER dray status go in one routing
        // update, so the unit is routed to a vessel at the other facility.
        rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obVvGkey);
        rtgChanges.setFieldChange(UnitField.UFV_DECLARED_OB_CV, obVvGkey);
        rtgChanges.setFieldChange(UnitField.UFV_POD, pod.getPointGkey());
        rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
        // The target key is passed as the one-element array filled in step 2.2.
        CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufvGkey);
        rtgUpdateRequest.addCrudOperation(crudOpr);
        BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
        assertTrueResponseSuccess(rtgResponse);

        //assert actual OB carrier visit and POD of the unit.
        startHibernateAtFcy111();
        // The routing update ran as a separate request outside this session, so the visit is
        // reloaded by gkey to see the committed values.
        ufv = reloadUfv(ufvGkey[0]);
        assertNotNull(ufv);
        assertEquals("", vesselVisit, ufv.getUfvActualObCv());
        unit = ufv.getUfvUnit();
        assertNotNull(unit);
        assertEquals("", pod, unit.getUnitRouting().getRtgPOD1());
        endHibernate();


        //------------------------------------------------------------------------
        //Step 2.4: Route the unit to the outbound train at #1 Facility.
        //------------------------------------------------------------------------
        BizRequest rtgUpdateRequest1;
        rtgUpdateRequest1 = new BizRequest(getTestUserContextAtFcy111());
        rtgChanges = new FieldChanges();
        // Only the intended OB carrier changes here, to the fcy1 train; the declared OB carrier
        // stays the fcy2 vessel visit, as the assertion below checks.
        rtgChanges.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obTvGkey);
        crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufvGkey);
        rtgUpdateRequest1.addCrudOperation(crudOpr);
        rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest1, "invUpdateRouting");
        assertTrueResponseSuccess(rtgResponse);
        //assert the train is the actual OB carrier visit and the vessel visit stays declared.
        startHibernateAtFcy111();
        ufv = reloadUfv(ufvGkey[0]);
        assertNotNull(ufv);
        assertEquals("", outTrain, ufv.getUfvActualObCv());
        unit = ufv.getUfvUnit();
        assertNotNull(unit);
        assertEquals("", vesselVisit, unit.getUnitRouting().getRtgDeclaredCv());
        endHibernate();
        //------------------------------------------------------------------------
        // Step 3:Load And Depart train from #1Facility
        //------------------------------------------------------------------------

        startHibernateAtFcy111();
        // Carrier visits from earlier sessions are reloaded by gkey so the load and departure act
        // on objects bound to this session.
        CarrierVisit obTrain = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, obTvGkey);
        CarrierVisit ibTrain = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, ibTvGkey);

        //Step 3.1: Load unit on to outbound train.
        final UnitFacilityVisit ufvToDepart = UnitFacilityVisit.hydrate(ufvGkey[0]);
        assertNotNull(ufvToDepart);
        try {
            getMngr().loadUnitToOutboundVisit(ufvToDepart, obTrain, null, null, null);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals(UfvTransitStateEnum.S60_LOADED, ufvToDepart.getUfvTransitState());

        //Step 3.2: Depart the outbound train with the vessel visit as next facility visit.
        CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
        try {
            sleep(2);
            // The vessel visit at fcy2 is passed as the next-facility visit; step 4 expects the
            // transferred unit at fcy2 to carry it as its actual OB carrier.
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, obTrain, null, false, vesselVisit);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //------------------------------------------------------------------------
        // Step 4:Assert CarrierVisit and POD
        //------------------------------------------------------------------------

        //Step 4.1: at #2 Facility the unit has the declared OB carrier visit and POD.

        startHibernateAtFcy112();
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // The unit is looked up at complex scope by the same container, then its newest visit at
        // fcy2 is taken, which is the one created by the train departure.
        unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);
        ufv = unit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        assertNotNull(ufv);
        assertEquals("After unit transfer, ObActualCarrierVisit is not updated with the Declared ObCarrierVisit", vesselVisit, ufv.getUfvActualObCv());
        assertEquals("After unit transfer, POD is not updated with the Declared POD", pod, unit.getUnitRouting().getRtgPOD1());

        endHibernate();
    }

    /**
     * Create a storage empty unit at facility(1) and preadvise the same container at facility(2)
     * by the generic truck. Then deliver the unit at facility(1) by truck and check the deliver event
     * and the transit state of the preadvised unit at facility(2).
     */
    public void testStorageMtyDepartAtFcy1PreadviseAtFcy2() {
        // Setup the good variables
        String ctrId = "PAVU88877";
        String vvId = "PAV_VV";

        // make sure no existing units with same equipment ID
        startHibernateAtCpx11();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        String eqTypeId = null;
        Serializable unitFcy1Gkey = null;
        Serializable unitFcy2Gkey = null;


        // in fcy 1 create a stor mty unit
        startHibernateAtYard1111();
        try {
            // Make a UFV directly
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            unitFcy1Gkey = unit.getUnitGkey();
            unit.updateFreightKind(FreightKindEnum.MTY);

            // get its eqtype for later use
            eqTypeId = unit.getPrimaryEq().getEqEquipType().getEqtypId();
        } catch (BizViolation inBizViolation) {
            failOnException("Ufv creation failed!", inBizViolation);
        }

        // preadvise a storage empty unit at fcy 2
        startHibernateAtFcy112();
        try {
            // preadvise this unit
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());

            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            EquipType eqtyp = EquipType.findEquipType(eqTypeId);
            // Preadvised as a STORAGE empty with the generic truck visit as inbound and the
            // generic carrier visit as outbound, the combination the state check at the end relies
            // on.
            UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(getFcy112(), ctrId, eqtyp, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, getTestLineOp1(), truckVisit, generic, DataSourceEnum.USER_LCL, null, null, getTestLineOp1(), null, null, false, null);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();

            // check that the unit is not same as created at fcy 1
            assertFalse(unit.equals(Unit.hydrate(unitFcy1Gkey)));
            unitFcy2Gkey = unit.getUnitGkey();
            assertTrue("unit is road advised but isPreadvise doesn't return true", unit.isUnitPreadvised(getFcy112()));
        } catch (BizViolation e) {
            failOnException("", e);
        }

        // at fcy 1 gate out the unit and depart
        endHibernate();
        startHibernateAtFcy111();

        try {
            Unit unit = Unit.hydrate(unitFcy1Gkey);
            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(getFcy111());

            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(getFcy111(), "OXP997");
            // The truck visit must be INBOUND and arrived before a unit can be loaded onto it.
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            truckVisit.arriveToFacility(null);

            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            um.loadUnitToOutboundVisit(ufv, truckVisit, null, null, null);

            // depart the truck visit
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // The truck visit is moved to COMPLETE first, and then the DEPARTED transition carries
            // the loaded unit out of fcy1.
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
        } catch (BizViolation violation) {
            // do nothing
        }
        endHibernate();

        startHibernateAtFcy111();
        Unit unit = Unit.hydrate(unitFcy1Gkey);
        // test
        ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
        // A BizViolation during the gate out above is swallowed, so this UNIT_DELIVER check is
        // what shows the fcy1 unit actually left by truck.
        assertTrue(srvcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_DELIVER, unit));
        endHibernate();


        startHibernateAtFcy112();

        Unit unit1 = Unit.hydrate(unitFcy2Gkey);
        // check unit not same as created at fcy 1
        assertNotNull(unit1);
        // Even after the fcy1 unit has departed, the preadvised fcy2 unit must stay a separate
        // Unit from the one created at fcy1.
        assertFalse(unit1.equals(Unit.hydrate(unitFcy1Gkey)));
        UnitFacilityVisit testUfv = unit1.getUfvForFacilityLiveOnly(getFcy112());
        // The expected fcy2 state depends on the preadvised visit: S10_ADVISED only when the unit
        // is STORAGE and both its actual IB and OB carriers have generic ids, otherwise
        // S20_INBOUND.
        if (!UnitCategoryEnum.STORAGE.equals(testUfv.getUfvUnit().getUnitCategory())
            || !CarrierVisit.isGenericId(testUfv.getUfvActualObCv().getCvId())
            || !CarrierVisit.isGenericId(testUfv.getUfvActualIbCv().getCvId())) {
            assertEquals(UfvTransitStateEnum.S20_INBOUND, unit1.getUfvForFacilityLiveOnly(getFcy112()).getUfvTransitState());
        } else {
            assertEquals(UfvTransitStateEnum.S10_ADVISED, unit1.getUfvForFacilityLiveOnly(getFcy112()).getUfvTransitState());
        }
        endHibernate();
    }

    /**
     * Checks that a THROUGH unit departed on a vessel to the next facility becomes IMPORT there.
     */
    public void testUnitCategoryUpdateInRelayFacilities() {
        String ctrId = "UCUI2482010";
        String vesselVisitId = "VV248";
        String lineId = "UCU";

        // ------------------------------------------------------------------------
        // Step 1: delete any existing units with same equipment id
        // ------------------------------------------------------------------------
        startHibernateAtCpx11();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // Step 2: find or create a carrier service/carrier itinerary
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtCpx11();
        CarrierItinerary carrierItinerary = CarrierItinerary.findOrCreateCarrierItinerary("VesItin", null);
        Serializable carrierItineraryGkey = carrierItinerary.getItinGkey();
        CarrierService carrierServices = CarrierService.findOrCreateCarrierService("VesCS", "VesCS", LocTypeEnum.VESSEL, carrierItinerary);
        Serializable carrierServiceGkey = carrierServices.getSrvcGkey();
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // *Transition fcy1 vessel to WORKING
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtFcy111();
        CarrierVisit obVesselVisit = createTestVesselVisit(vesselVisitId, lineId);
        assertNotNull(obVesselVisit);
        obVesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        _hibernateApi.saveOrUpdate(obVesselVisit);
        obVesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        obVesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        obVesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"LYT"});
        obVesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"OAK"});
        Serializable obVesselVisitGkey = obVesselVisit.getCvGkey();
        // The next facility is set while the session is still open, so the departure below can
        // hand the unit to fcy2.
        obVesselVisit.setCvNextFacility(getFcy112());
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // *Create fcy2 vessel and set INBOUND
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtFcy112();
        // The fcy2 visit reuses the same visit id as the fcy1 one; later steps reload both by
        // gkey, never by id.
        CarrierVisit ibVesselVisit = createTestVesselVisit(vesselVisitId, lineId);
        assertNotNull(ibVesselVisit);
        ibVesselVisit.setCvVisitPhase(CarrierVisitPhaseEnum.INBOUND);
        _hibernateApi.saveOrUpdate(ibVesselVisit);
        ibVesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_SERVICE, carrierServiceGkey);
        ibVesselVisit.getCvCvd().setFieldValue(ArgoField.CVD_ITINERARY, carrierItineraryGkey);
        ibVesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("OAK", "1", "M", new String[]{"LYT"});
        ibVesselVisit.getCvCvd().getCvdItinerary().addCarrierCall("LYT", "2", "N", new String[]{"OAK"});
        Serializable ibVesselVisitGkey = ibVesselVisit.getCvGkey();
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // Create a stowplan unit as THROUGH on the OB vessel
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtFcy111();
        Container ctr = null;
        UnitFacilityVisit ufv = null;
        Unit unit;
        LineOperator lineOp;

        // Visit gkeys come from getCvGkey as Long, so the Serializable is cast back for
        // loadByGkey.
        CarrierVisit obCv = CarrierVisit.loadByGkey((Long) obVesselVisitGkey);
        assertNotNull(obCv);
        lineOp = LineOperator.findOrCreateLineOperator(lineId);

        try {
            ctr = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
            ufv = getMngr().findOrCreateStowplanUnit(ctr, obCv, lineOp, ContextHelper.getThreadFacility());
        } catch (BizViolation inBv) {
            failOnException("", inBv);
        }

        assertNotNull(ufv);
        unit = ufv.getUfvUnit();
        // The unit goes out as THROUGH with fcy2's own routing point as POD; the test expects it
        // to arrive at fcy2 as IMPORT.
        unit.setUnitCategory(UnitCategoryEnum.THROUGH);
        RoutingPoint pol = RoutingPoint.findRoutingPoint("HKG");
        RoutingPoint pod = getFcy112().getFcyRoutingPoint();
        unit.getUnitRouting().setRtgPOL(pol);
        unit.getUnitRouting().setRtgPOD1(pod);
        // The stowplan unit is forced ACTIVE with the OB vessel as its actual carrier, so it
        // counts among the units aboard that visit when it departs.
        ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
        ufv.setUfvActualObCv(obCv);
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // depart the OB Vessel
        // ---------------------------------------------------------------------------------------------------------------------
        startHibernateAtFcy111();
        final CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");

        obCv = CarrierVisit.loadByGkey((Long) obVesselVisitGkey);
        // The fcy2 visit is passed as the next-facility visit, so the departing unit gets a visit
        // at fcy2.
        CarrierVisit nextFcyCv = CarrierVisit.loadByGkey((Long) ibVesselVisitGkey);
        try {
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, obCv, null, false, nextFcyCv);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        // ---------------------------------------------------------------------------------------------------------------------
        // confirm that the unit is found at fcy2 and its category is IMPORT
        // ---------------------------------------------------------------------------------------------------------------------

        startHibernateAtFcy112();
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        // The container reference comes from a closed session; the lookup uses it only to find the
        // active unit across the complex.
        unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        assertNotNull(unit);

        ufv = unit.getUnitActiveUfv();
        assertNotNull(ufv);

        assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());
        endHibernate();
    }
}
