/*
 * Integration tests that drive units through their lifecycle, record events, holds and permissions
 * on them, and then check what survives an SNX export and re-import. testNonMoveHistory builds
 * four successive visits of one container: two by vessel that depart by truck, one received by
 * road then retired, and one left active with a hold. It exports the four facility visits to XML,
 * purges the units, and re-imports the XML. testSnxRelatedEntityAttributesInEvent checks the
 * related-entity fields of the UNIT_BUNDLE event after a file import and then a round trip.
 * testSuppressInternalUnitEvents checks event creation with the suppression setting on and off.
 * Each test opens and closes sessions explicitly, and exports happen inside an open session before
 * endHibernate.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Integration test cases for Unit SNX Import and EventHistory
 *
 */

public class SnxUnitEventHistorySaTestSuite extends AbstractInventoryTestCase {


    //----------------------------------------------------------------------------


    /**
     * Constructor for JUnit test whose case-running methods will be named
     * "test*()".
     */

    public SnxUnitEventHistorySaTestSuite(String inS) {
        // The name is the test method JUnit runs on this instance, so each test* method gets its
        // own fixture instance.
        super(inS);
    }

    // ----------------------------------------------------------------------------

    public static Test suite() {
        // TestSuite finds every public test* method here by reflection and builds one instance per
        // method.
        return new TestSuite(SnxUnitEventHistorySaTestSuite.class);
    }

    // ----------------------------------------------------------------------------

    /**
     * Overridden to set our log configuration
     */

    protected void setUp() throws Exception {
        // The base setup runs first, and the log levels are changed only after it. Framework
        // logging drops to WARN while this class logs at INFO.
        super.setUp();
        LogUtils.setFrameworkLogLevel(Level.WARN);
        LogUtils.setLogLevel(getClass(), Level.INFO);
    }

    // ----------------------------------------------------------------------------

    /**
     * Overridden to reset our log configuration
     */

    protected void tearDown() throws Exception {
        // Runs after the base teardown and puts both loggers back to ERROR, so the INFO level set
        // in setUp does not leak into later suites.
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
        LogUtils.setLogLevel(getClass(), Level.ERROR);
    }

    //------------------------------------------------------------------------------

    public void testNonMoveHistory() {

        // All four units in the test wrap this one container id. Each visit is a separate unit,
        // while the equipment stays the same.
        final String ctr1Id = "TUSU876548";
        final String vvst1Id = "VES001";
        final String vvst2Id = "VES002";
        final String trk1Id = "TRK111";
        final String trk2Id = "TRK112";
        final String trk3Id = "TRK113";

        // Documents are purged in their own transaction before the units are. purgeDocs reaches
        // the documents through the container's active unit, so it finds nothing once that unit is
        // gone.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeDocs(ctr1Id);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr1Id);
            }
        });

        // This session stays open for the whole build-up below and is closed only after the XML
        // export.
        startHibernateAtYard1111();

        Container ctr = null;
        ServicesManager servicesMngr = (ServicesManager) Roastery.getBean("servicesManager");

        try {
            // findOrCreate lets a rerun reuse the container left by an earlier run instead of
            // failing on a duplicate id.
            ctr = findOrCreateTestContainer(ctr1Id, "4200");
        } catch (BizViolation inBizViolation) {
            failOnException("Failed to create test container", inBizViolation);
        }

        CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvst1Id);
        LocPosition vesPos1 = LocPosition.createVesselPosition(vesselVisit1, "1", null);
        CarrierVisit someCvTruck1 = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someCvVessel1 = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

        Unit unit1 = null;
        Serializable ufvGkey1 = null;
        try {
            // The visit is created as inbound on vesselVisit1. Its gkey is kept so the visit can
            // be exported after all four units exist.
            final UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, vesselVisit1, "ABCD", null);
            unit1 = ufv.getUfvUnit();
            unit1.updateLineOperator(getTestLineOp1());
            ufvGkey1 = ufv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("Failed to find or create UfvIncoming By vessel", inBizViolation);
        }

        try {
            // Each unit goes through the same order: advise, arrive the carrier, receive at a
            // position on that carrier, move to the yard, then move onto an arrived truck. The
            // carrier is arrived before the receive.
            unit1.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(someCvVessel1, null, null), someCvTruck1);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        arriveCarrierToFacility(vesselVisit1, null);
        try {
            unit1.receiveIntoFacility(ContextHelper.getThreadFacility(), vesPos1);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed to receive in facility", inBizViolation);
        }

        try {
            // The yard slot uses the unit's own basic length, so the yard position matches the
            // container size.
            unit1.move(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "123", null, unit1.getBasicLength(), false));
        } catch (BizViolation inBizViolation) {
            failOnException("Failed", inBizViolation);
        }

        // The pickup truck must be arrived before the unit moves onto its position. The departure
        // later acts on the units aboard this truck.
        CarrierVisit someTruck1 = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), trk1Id);
        arriveCarrierToFacility(someTruck1, null);
        LocPosition truckPos1 = LocPosition.createTruckPosition(someTruck1, null, null);

        try {
            unit1.move(truckPos1);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while move to truck position ", inBizViolation);
        }

        // Builds a single field change, unitDrayStatus from FORWARD to DRAYIN. It is stored with
        // the AG_RELEASE event, so the exported history carries an event with field changes as
        // well as quantities.
        FieldChanges fc = new FieldChanges();
        String id = "unitDrayStatus";
        DrayStatusEnum prevVal = DrayStatusEnum.FORWARD;
        DrayStatusEnum newVal = DrayStatusEnum.DRAYIN;
        MetafieldId metafielId = MetafieldIdFactory.valueOf(id);
        fc.setFieldChange(metafielId, prevVal, newVal);

        // One HOLD and one PERMISSION flag type give the history one entry of each flag purpose
        // for unit1.
        FlagType flagType1 = FlagType.findOrCreateFlagType("TestFlag1", null, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
        assertNotNull("FlagType is null", flagType1);
        FlagType flagType2 = FlagType.findOrCreateFlagType("TestFlag2", null, FlagPurposeEnum.PERMISSION, false, LogicalEntityEnum.UNIT);
        assertNotNull("FlagType is null", flagType2);
        try {
            EventType et = EventType.findOrCreateEventType("AG_RELEASE", "AG Release", LogicalEntityEnum.UNIT, null);
            assertNotNull(et);
            // The event carries a quantity of 100.2 KILOS and an explicit timestamp. The
            // deprecated Date constructor counts years from 1900 and months from zero.
            servicesMngr.recordEvent(servicesMngr.getEventType("AG_RELEASE"), "AG Release", new Double(100.2), ServiceQuantityUnitEnum.KILOS, unit1, fc, new Date(108, 9, 5, 11, 8, 45));
            servicesMngr.applyHold(flagType1.getFlgtypId(), unit1, null, null, "snx");
            servicesMngr.applyPermission(flagType2.getFlgtypId(), unit1, null, null, "snx");
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while applying Hold", inBizViolation);
        }

        CarrierManager carrierMngr = (CarrierManager) Roastery.getBean("carrierManager");
        // The truck visit is forced to COMPLETE first. The onboard transition to DEPARTED then
        // departs every unit on the truck, unit1 included.
        someTruck1.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
        try {
            carrierMngr.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, someTruck1, null, false);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while depart the unit", inBizViolation);
        }

        assertEquals("Unit is to be departed", UnitVisitStateEnum.DEPARTED, unit1.getUnitVisitState());

        // With unit1 departed, a second inbound vessel visit creates another unit for the same
        // container. The assertion further down confirms both units share one equipment.
        CarrierVisit vesselVisit2 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vvst2Id);
        LocPosition vesPos2 = LocPosition.createVesselPosition(vesselVisit2, "1", null);
        CarrierVisit someCvTruck2 = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someCvVessel2 = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

        Unit unit2 = null;
        Serializable ufvGkey2 = null;
        try {
            UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, vesselVisit2, "EFGH", null);
            unit2 = ufv.getUfvUnit();
            unit2.updateLineOperator(getTestLineOp1());
            ufvGkey2 = ufv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while finding UFV", inBizViolation);
        }
        try {
            unit2.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(someCvVessel2, null, null), someCvTruck2);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while preadvise to facility", inBizViolation);
        }

        arriveCarrierToFacility(vesselVisit2, null);
        try {
            unit2.receiveIntoFacility(ContextHelper.getThreadFacility(), vesPos2);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while receive into facility", inBizViolation);
        }

        try {
            unit2.move(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "ASD", null, unit2.getBasicLength(), false));
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while moving to another yard positiion", inBizViolation);
        }

        CarrierVisit someTruck2 = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), trk2Id);
        arriveCarrierToFacility(someTruck2, null);
        LocPosition truckPos2 = LocPosition.createTruckPosition(someTruck2, null, null);

        try {
            unit2.move(truckPos2);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while moving to truck positiion", inBizViolation);
        }

        FlagType flagType3 = FlagType.findOrCreateFlagType("TestFlag3", null, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
        assertNotNull("FlagType is null", flagType3);
        FlagType flagType4 = FlagType.findOrCreateFlagType("TestFlag4", null, FlagPurposeEnum.PERMISSION, false, LogicalEntityEnum.UNIT);
        assertNotNull("FlagType is null", flagType4);
        try {
            EventType et = EventType.findOrCreateEventType("AG_HOLD", "Ag hold", LogicalEntityEnum.UNIT, null);
            assertNotNull(et);
            // This event has no field changes and a quantity of 5 DAYS. Its timestamp falls five
            // days after the AG_RELEASE event.
            servicesMngr.recordEvent(servicesMngr.getEventType("AG_HOLD"), "Ag hold", new Double(5), ServiceQuantityUnitEnum.DAYS, unit2, null, new Date(108, 9, 10, 11, 8, 45));
            servicesMngr.applyHold(flagType3.getFlgtypId(), unit2, null, null, "snx");
            servicesMngr.applyPermission(flagType4.getFlgtypId(), unit2, null, null, "snx");
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while applying Hold", inBizViolation);
        }

        CarrierManager carrierMngr2 = (CarrierManager) Roastery.getBean("carrierManager");
        someTruck2.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
        try {
            carrierMngr2.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, someTruck2, null, false);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while depart the unit", inBizViolation);
        }

        assertEquals("Same container in both the units", unit1.getUnitPrimaryUe().getUeEquipment(), unit2.getUnitPrimaryUe().getUeEquipment());
        assertEquals("Unit is to be departed", UnitVisitStateEnum.DEPARTED, unit2.getUnitVisitState());

        // The third visit arrives by road rather than by vessel. It is created against the generic
        // truck visit, with trk3Id as the truck it is actually received from.
        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), trk3Id);
        LocPosition truckPosition = LocPosition.createTruckPosition(truckVisit, "1", null);

        CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

        Unit unit3 = null;
        Serializable ufvGkey3 = null;
        try {
            final UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), someTruck, ctr);
            unit3 = ufv.getUfvUnit();
            unit3.updateLineOperator(getTestLineOp1());
            ufvGkey3 = ufv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals("Container id should be same", ctr1Id, unit3.getUnitPrimaryUe().getUeEquipment().getEqIdFull());

        try {
            // The advise names a truck position on the generic truck as inbound and the generic
            // vessel as the outbound carrier.
            unit3.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createTruckPosition(someTruck, null, null), someVessel);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        arriveCarrierToFacility(truckVisit, null);
        try {
            unit3.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPosition);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            unit3.move(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "QWER", null, unit3.getBasicLength(), false));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals("Unit is in Yard", UnitVisitStateEnum.ACTIVE, unit3.getUnitVisitState());

        FlagType flagType5 = FlagType.findOrCreateFlagType("TestFlag5", null, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
        assertNotNull("FlagType is null", flagType5);

        try {
            servicesMngr.applyHold(flagType5.getFlgtypId(), unit3, null, null, "snx");
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while applying Hold", inBizViolation);
        }

        try {
            // The unit is retired while still in the yard and under flagType5's hold. This gives
            // the export a visit that ends RETIRED instead of DEPARTED.
            unit3.makeRetired();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals("The unit is retired", UnitVisitStateEnum.RETIRED, unit3.getUnitVisitState());

        // Reuses the trk3Id truck id from unit3 for the fourth road-delivered unit. New local
        // names keep it apart from unit3's objects.
        CarrierVisit tV = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), trk3Id);
        LocPosition tP = LocPosition.createTruckPosition(tV, "1", null);

        CarrierVisit sT = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        CarrierVisit sS = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());

        Unit unit4 = null;
        Serializable ufvGkey4 = null;
        try {
            final UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), sT, ctr);
            unit4 = ufv.getUfvUnit();
            unit4.updateLineOperator(getTestLineOp1());
            ufvGkey4 = ufv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals("Container id should be same", ctr1Id, unit4.getUnitPrimaryUe().getUeEquipment().getEqIdFull());

        try {
            unit4.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createTruckPosition(sT, null, null), sS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        arriveCarrierToFacility(tV, null);
        try {
            unit4.receiveIntoFacility(ContextHelper.getThreadFacility(), tP);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            unit4.move(LocPosition.createYardPosition(ContextHelper.getThreadYard(), "QWAG", null, unit4.getBasicLength(), false));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertEquals("Unit is in Yard", UnitVisitStateEnum.ACTIVE, unit4.getUnitVisitState());

        FlagType flagType6 = FlagType.findOrCreateFlagType("TestFlag6", null, FlagPurposeEnum.HOLD, false, LogicalEntityEnum.UNIT);
        assertNotNull("FlagType is null", flagType6);

        try {
            EventType et = EventType.findOrCreateEventType("CG_RELEASE", "CG Release", LogicalEntityEnum.UNIT, null);
            assertNotNull(et);
            // CG_RELEASE is stamped two seconds after the AG_HOLD timestamp used for unit2.
            servicesMngr.recordEvent(servicesMngr.getEventType("CG_RELEASE"), "CG Release", new Double(5), ServiceQuantityUnitEnum.DAYS, unit4, null, new Date(108, 9, 10, 11, 8, 47));
            servicesMngr.applyHold(flagType6.getFlgtypId(), unit4, null, null, "snx");
        } catch (BizViolation inBizViolation) {
            failOnException("Failed while applying Hold", inBizViolation);
        }

        try {
            // unit4 is advised a second time with the same positions, after the event and hold are
            // recorded and while it is active in the yard.
            unit4.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createTruckPosition(sT, null, null), sS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // Exports the four facility visits in one call while the session is still open. The entity
        // name selects the UnitFacilityVisit exporter.
        String unitXml = getXmlString(new Serializable[]{ufvGkey1, ufvGkey2, ufvGkey3, ufvGkey4}, UnitFacilityVisit.class.getSimpleName());

        /*
          * End the session and start again ( reuse the same container id).
          */
        endHibernate();
        // After the session ends, every unit for the container is deleted. The import below then
        // has to rebuild the four visits and their history from the XML alone.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctr1Id);
            }
        });
        // Runs with no session open, using the XML captured before the purge.
        importSnxStringElement(unitXml);

    }

    //------------------------------------------------------------------------------

    public void testSnxRelatedEntityAttributesInEvent() {

        // The first id is the unit expected to be bundled. The second is the payload, whose
        // UnitEquipment is later looked up through the first unit.
        final String CTR_ID = "TSRU12345001";
        final String CTR_ID1 = "TSRU12345002";
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID);
                purgeUnitsByEqId(CTR_ID1);
            }
        });

        startHibernateAtYard1111();
        // Makes sure a line operator with id MAT exists before the file import runs, inside a
        // session that is ended right after.
        LineOperator.findOrCreateLineOperator("MAT");

        endHibernate();
        // The file import runs outside any session, in the test user context at yard 1111.
        importSnxFromFile("snxTestRelatedEntityAttributes01.xml", getTestUserContextAtYrd1111());

        ServicesManager servicesMngr = (ServicesManager) Roastery.getBean("servicesManager");


        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(CTR_ID);
        assertNotNull(ufv);
        Unit unit = ufv.getUfvUnit();
        assertNotNull(unit);

        assertNotNull(servicesMngr);
        assertNotNull(unit.isUnitBundled());

        // Check that an Unit Bundle event WAS record for the bundled unit (TSRU12345001)
        assertTrue(servicesMngr.hasEventTypeBeenRecorded(EventEnum.UNIT_BUNDLE, unit));


        endHibernate();


        // Now, export the SNX for the unit (TSRU12345001) and re-import it.
        // The import should create an unit bundle event.
        startHibernateAtYard1111();

        // Exports only the bundled unit, by its gkey, with the Unit exporter. The gkey is read
        // from the unit loaded in the earlier session.
        String xmlString = getXmlString(new Serializable[]{unit.getUnitGkey()}, Unit.class.getSimpleName());
        // String.replace rewrites every occurrence, so each element with role="PAYLOAD" gets
        // validate="false" before the re-import.
        xmlString = xmlString.replace("role=\"PAYLOAD\"", "role=\"PAYLOAD\" validate=\"false\"");

        endHibernate();

        // forceLogAtInfo writes the exported XML at INFO regardless of the levels set in setUp.
        LogUtils.forceLogAtInfo(LOGGER, "xmlString: ----" + xmlString);
        importSnxStringElement(xmlString);

        startHibernateAtYard1111();
        ufv = reloadUfvById(CTR_ID);
        assertNotNull(ufv);
        unit = ufv.getUfvUnit();
        assertNotNull(unit);

        assertNotNull(servicesMngr);
        assertNotNull(unit.isUnitBundled());

        
        // Check that an Unit Bundle event WAS record with the payload unit (TSRU12345002) as related entity
        List<Event> eventsList = servicesMngr.getEventHistory(unit);
        assertNotNull(eventsList);
        assertTrue(1 <= eventsList.size());

        boolean isUnitBundleEventCreated = false;
        // Only UNIT_BUNDLE events applied by "snx:-system-" are checked, and each one found must
        // pass all three related-entity assertions. The flag just proves at least one such event
        // exists.
        for (Event event : eventsList) {
            if (EventEnum.UNIT_BUNDLE.getId().equals(event.getEventTypeId())
                    && "snx:-system-".equals(event.getEvntAppliedBy())) {
                isUnitBundleEventCreated = true;
                String eClass = event.getEvntRelatedEntityClass();
                Long eGkey = event.getEvntRelatedEntityGkey();
                String eId = event.getEvntRelatedEntityId();
                assertEquals("Wrong vlaue foe RelatedEntityClass", "Unit", eClass);
                assertEquals("Wrong vlaue foe RelatedEntityId", eId, "TSRU12345002");
                // The related gkey must equal the primary key of the payload's UnitEquipment
                // inside the bundled unit, not the key of a separate unit.
                UnitEquipment ue = unit.getUnitEquipment(CTR_ID1);
                assertNotNull(ue);
                assertEquals("Wrong vlaue foe RelatedEntityGkey", eGkey, ue.getPrimaryKey());
            }
        }
        assertTrue(isUnitBundleEventCreated);
    }


    //------------------------------------------------------------------------------

    public void testSuppressInternalUnitEvents() {

        final String CTR_ID1 = "TSDU12345001";
        final String CTR_ID2 = "TSDU12345002";
        final String CV_ID1 = "DMG001";
        final String CV_ID2 = "DMG002";
        final String CV_ID3 = "DMG003";
        final String SERVICE_ID = "USWC";
        final String LINE_MAT = "POPEYE";

        ServicesManager servicesMngr = (ServicesManager) Roastery.getBean("servicesManager");

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID1);
            }
        });

        startHibernateAtYard1111();

        // Three vessel visits for line POPEYE and the USWC itinerary and service are created
        // before either import runs.
        createTestVesselVisit("DMG001", "POPEYE");
        createTestVesselVisit("DMG002", "POPEYE");
        createTestVesselVisit("DMG003", "POPEYE");

        CarrierItinerary i = CarrierItinerary.findOrCreateCarrierItinerary("USWC", null);
        CarrierService.findOrCreateCarrierService("USWC", "USWC", LocTypeEnum.VESSEL, i);

        endHibernate();

        // The setting is read and written in a facility-level session. The previous value is kept
        // so it can be put back afterwards.
        startHibernateAtFcy111();
        Boolean oldSetting = (Boolean) getSetting(InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS);
        setSetting(InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS, Boolean.TRUE);
        endHibernate();

        // This import runs while SUPPRESS_INTERNAL_UNIT_EVENTS is TRUE.
        importSnxFromFile("snxTestUnitSuppressEvents01.xml", getTestUserContextAtYrd1111());


        startHibernateAtYard1111();
        UnitFacilityVisit ufv = reloadUfvById(CTR_ID1);

        assertNotNull(ufv);
        Unit unit = ufv.getUfvUnit();
        assertNotNull(unit);

        // Transit state, freight kind, category and line are checked first, so an empty event list
        // cannot come from a failed import.
        assertEquals("wrong value for transit state", UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        assertEquals("wrong value for freight kind", FreightKindEnum.FCL, unit.getUnitFreightKind());
        assertEquals("wrong value for category", UnitCategoryEnum.STORAGE, unit.getUnitCategory());
        assertEquals("wrong value for line", LINE_MAT, unit.getUnitLineOperator().getBzuId());

        assertNotNull(servicesMngr);
        List<Event> eventsList = servicesMngr.getEventHistory(unit);
        assertNotNull(eventsList);
        // With suppression on, the unit imported into the yard must have no events at all.
        assertEquals("events are created even SUPPRESS_INTERNAL_UNIT_EVENTS config setting value is turned on", 0, eventsList.size());

        endHibernate();

        startHibernateAtFcy111();
        // The setting is restored before the second scenario, which reads it again below.
        setSetting(InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS, oldSetting);
        endHibernate();

        // The second container is purged only now. The first scenario does not depend on it.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID2);
            }
        });

        startHibernateAtFcy111();
        // The value read here is the one just restored, so the final restore puts back the
        // original setting.
        oldSetting = (Boolean) getSetting(InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS);
        setSetting(InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS, Boolean.FALSE);
        endHibernate();

        // The same kind of import now runs with suppression off, and the unit's history must not
        // be empty.
        importSnxFromFile("snxTestUnitSuppressEvents02.xml", getTestUserContextAtYrd1111());

        startHibernateAtYard1111();
        ufv = reloadUfvById(CTR_ID2);
        assertNotNull(ufv);
        unit = ufv.getUfvUnit();
        assertNotNull(unit);

        assertEquals("wrong value for transit state", UfvTransitStateEnum.S40_YARD, ufv.getUfvTransitState());
        assertEquals("wrong value for freight kind", FreightKindEnum.FCL, unit.getUnitFreightKind());
        assertEquals("wrong value for category", UnitCategoryEnum.STORAGE, unit.getUnitCategory());
        assertEquals("wrong value for line", LINE_MAT, unit.getUnitLineOperator().getBzuId());

        assertNotNull(servicesMngr);
        eventsList = servicesMngr.getEventHistory(unit);
        assertNotNull(eventsList);
        assertTrue("events are not created even SUPPRESS_INTERNAL_UNIT_EVENTS config setting value is turned off", !eventsList.isEmpty());

        endHibernate();

        startHibernateAtFcy111();
        setSetting(InventoryConfig.SUPPRESS_INTERNAL_UNIT_EVENTS, oldSetting);
        endHibernate();

    }

    //------------------------------------

    private String getXmlString(Serializable[] inPrimaryKeys, String inEntityName) {

        // The exporter is chosen by the entity's simple class name, and its keys must be set
        // before the iterator is asked for.
        IEntityXmlExporter exportUnits = SnxUtil.getSnxExporterForEntity(inEntityName);
        exportUnits.setPrimaryKeys(inPrimaryKeys);

        // Each exported element is serialized with XmlUtil.toString(element, true) and appended in
        // export order. No enclosing root element is added around them.
        Iterator iter = exportUnits.getElementIterator();
        StringBuilder unitXml = new StringBuilder();
        while (iter.hasNext()) {
            Element element = (Element) iter.next();
            unitXml = unitXml.append(XmlUtil.toString(element, true));
        }

        return unitXml.toString();
    }

    /**
     * Delete existing Documents for the test container
     */
    private void purgeDocs(String inEqId) {
        // Nothing happens if the equipment is unknown or has no active unit in the current
        // complex.
        Equipment eq = Equipment.findEquipment(inEqId);
        if (eq != null) {
            Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), eq);
            if (unit != null) {
                for (Object o : unit.getUnitGoods().getGdsDeclaration()) {
                    GoodsDeclaration gdec = (GoodsDeclaration) o;
                    // The documents are copied into a new set before the live collection is
                    // cleared. The declaration is updated without them first, and only then is
                    // each copied document deleted.
                    Set docsSet = new HashSet(gdec.getGdsdeclDocuments());
                    gdec.getGdsdeclDocuments().clear();
                    _hibernateApi.update(gdec);
                    for (Object o1 : docsSet) {
                        GoodsDocuments gdocs = (GoodsDocuments) o1;
                        _hibernateApi.delete(gdocs, true);
                    }
                }
            }
        }
    }

    /**
     * Only testSnxRelatedEntityAttributesInEvent uses this logger, to print the exported XML
     * through forceLogAtInfo.
     */
    private static final Logger LOGGER = Logger.getLogger(SnxUnitEventHistorySaTestSuite.class);

}
