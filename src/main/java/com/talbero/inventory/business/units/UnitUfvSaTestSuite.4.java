package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEdiExporter;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.portal.EdiExtractDao;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Each test opens its own Hibernate session at yard 1111 and purges its test units and visits
 * first, so a rerun starts from the same state instead of reusing rows left by an earlier run.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

    private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);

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
        Boolean srvcEventObj = (Boolean) unit.getUnitRecordServiceEvent();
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

}
