package com.talbero.inventory.business.units;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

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
}
