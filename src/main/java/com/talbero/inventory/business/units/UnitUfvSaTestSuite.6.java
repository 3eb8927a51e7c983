package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.MockVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.services.ServicesPropertyKeys;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Tests for dischargeUnitFromInboundVisit: which carrier types allow discharge, POD checks, holds
 * that block deramp, and which events a discharge records.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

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
}
