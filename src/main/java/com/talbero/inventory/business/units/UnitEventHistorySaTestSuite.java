/*
 * JUnit 3 tests that drive units through moves, events and carrier departures, then check what
 * ends up in their event history. Each step runs in its own persistence session: either a
 * startHibernateAtYard1111/endHibernate pair or a CarinaPersistenceCallback passed to
 * sessionForYard1111().invoke. Later sessions see the unit through its gkey and Unit.hydrate, or
 * through final one-element arrays filled inside callbacks. testEventImport builds one SNX
 * document from two unit visits and imports it back. The other three tests check yard move and
 * yard shift events, a move to the same position, and a CRUD move after the arrival vessel visit
 * has been purged.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This unit test verifies that the unit event history gets recorded properly.
 */
public class UnitEventHistorySaTestSuite extends AbstractInventoryTestCase {

    // ---------------------------------------------
    // static constants
    // ---------------------------------------------

    private static final String CV_ID = "VCL004";

    // ---------------------------------------------
    // Methods
    // ---------------------------------------------

    public UnitEventHistorySaTestSuite(String name) {
        super(name);
    }

    /**
     * JUnit builds the suite by reflection from every public test* method of this class.
     */
    public static Test suite() {
        return new TestSuite(UnitEventHistorySaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Framework logging drops to WARN while this class keeps INFO, so the result XML logged at
        // INFO stays readable.
        LogUtils.setFrameworkLogLevel(Level.WARN);
        LogUtils.setLogLevel(getClass(), Level.INFO);
    }

    @Override
    protected void tearDown() throws Exception {
        // The base teardown runs first, then both log levels are set to ERROR rather than back to
        // what they were before setUp.
        super.tearDown();
        LogUtils.setFrameworkLogLevel(Level.ERROR);
        LogUtils.setLogLevel(getClass(), Level.ERROR);
    }

    /**
     * Records events on two unit visits, exports both units via SNX and imports the result again.
     */
    public void testEventImport() {
        // The same equipment ID is used for both unit visits below, so both exported units refer
        // to one container.
        final String ctrId = "TEIU1234001";

        // Purging in its own transaction first means the test starts with no units for this
        // equipment ID from an earlier run.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Remove any container that happens to have this ID
                purgeUnitsByEqId(ctrId);
            }
        });

        startHibernateAtYard1111();

        // Both event types must exist before recordEvent looks them up by ID through getEventType
        // further down.
        EventType.findOrCreateEventType("AG_HOLD", "AG_HOLD", LogicalEntityEnum.UNIT, null);
        EventType.findOrCreateEventType("AG_RELEASE", "AG_RELEASE", LogicalEntityEnum.UNIT, null);

        // Create all the types we need
        Container ctr = findOrCreateTestCtr(ctrId, "2200");
        ScopedBizUnit lineOpr = getTestLineOp1();
        CarrierVisit cv = createTestVesselVisit(CV_ID, "POPEYE");
        // Collects SNX text across two sessions: the first visit opens the <snx> root and the
        // second appends its unit and closes it.
        String resultUnitXML = null;
        try {
            // The unit starts as a stowplan unit on the vessel visit. Only then does the vessel
            // arrive, so the receive below happens against an arrived visit.
            UnitFacilityVisit ufv = getMngr().findOrCreateStowplanUnit(ctr, cv, lineOpr, null);
            cv.arriveToFacility(null);
            Unit unit = ufv.getUfvUnit();

            LocPosition stowPos1 = LocPosition.createVesselPosition(cv, "12345", null);
            LocPosition stowPos2 = LocPosition.createVesselPosition(cv, "1234567", null);

            // Received at one vessel slot, then moved to another, then to the yard and then onto a
            // truck, so the history holds several kinds of move before any custom event.
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), stowPos2);
            unit.move(stowPos1);

            // Yard Move to stash it
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B12.1", null, null, false);
            unit.move(yardPos);

            // Truck out
            CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "L01");
            truckVisit.arriveToFacility(null);
            LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
            unit.move(truckPos);

            // Now that we are out, we need to modify the metafields, so we can check the events.
            FieldChanges fc = new FieldChanges();
            String id = "unitSpecialStow";
            String prevVal = "N";
            String newVal = "Y";
            MetafieldId metafielId = MetafieldIdFactory.valueOf(id);
            // The field change N to Y is stored with the AG_HOLD event, so the exported history
            // carries a before and after value.
            fc.setFieldChange(metafielId, prevVal, newVal);
            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
            // The deprecated Date constructor counts years from 1900 and months from zero, so 108
            // and 9 are not the literal year and month.
            final Date time = new Date(108, 9, 10, 11, 8, 45);
            // Records AG_HOLD with a quantity of 5 days against this unit, stamped with the fixed
            // time above rather than the current time.
            srvcMgr.recordEvent(srvcMgr.getEventType("AG_HOLD"), "Ag hold", 5d, ServiceQuantityUnitEnum.DAYS, unit, fc, time);
            // Departing the carrier and moving the units onboard records events, etc.
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            // The truck visit is jumped straight to COMPLETE so that the DEPARTED transition can
            // take the units on board out with it.
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
            // Export the unit via SNX
            Element e = exportEntityViaSnx("Unit", new Serializable[] {unit.getUnitGkey()});
            String unitXml = XmlUtil.toString(e, true);
            // The fragment is not well-formed yet; only the second block's append closes the root.
            resultUnitXML = "<snx>" + unitXml;
        } catch (BizViolation bv) {
            this.failOnException("", bv);
        }
        endHibernate();
        // A fresh session for the second visit of the same container, on a new vessel visit.
        startHibernateAtYard1111();
        CarrierVisit cv2 = createTestVesselVisit("TESTCV", "POPEYE");
        try {
            UnitFacilityVisit ufv = getMngr().findOrCreateStowplanUnit(ctr, cv2, lineOpr, null);
            cv2.arriveToFacility(null);
            Unit unit = ufv.getUfvUnit();

            // This visit takes a different path: received from the vessel straight into the
            // facility, then two yard moves and a truck move.
            LocPosition stowPos = LocPosition.createVesselPosition(cv2, "1234", null);

            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), stowPos);

            // Yard Move to stash it
            LocPosition yardPos1 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B12.1", null, null, false);
            unit.move(yardPos1);
            LocPosition yardPos2 = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B12.2", null, null, false);
            unit.move(yardPos2);

            // Truck out
            CarrierVisit truckVisit = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "L01");
            truckVisit.arriveToFacility(null);
            LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
            unit.move(truckPos);
            // Now that we are out, we need to modify the metafields, so we can check the events.
            FieldChanges fc = new FieldChanges();
            String id = "unitDrayStatus";
            DrayStatusEnum prevVal = DrayStatusEnum.FORWARD;
            DrayStatusEnum newVal = DrayStatusEnum.DRAYIN;
            MetafieldId metafielId = MetafieldIdFactory.valueOf(id);
            // Here the change is an enum pair, dray status FORWARD to DRAYIN, instead of the
            // string pair used on the first visit.
            fc.setFieldChange(metafielId, prevVal, newVal);
            ServicesManager srvcMgr = (ServicesManager) Roastery.getBean("servicesManager");
            // Day 5 falls five days before the first visit's event time, so the two histories
            // carry different timestamps.
            final Date time = new Date(108, 9, 5, 11, 8, 45);
            // A fractional quantity in KILOS, unlike the whole number of DAYS used on the first
            // visit.
            srvcMgr.recordEvent(srvcMgr.getEventType("AG_RELEASE"), "AG Release", 100.2d, ServiceQuantityUnitEnum.KILOS, unit, fc, time);
            // Departing the carrier and moving the units onboard records events, etc.
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
            // Export the unit via SNX
            Element e = exportEntityViaSnx("Unit", new Serializable[] {unit.getUnitGkey()});
            String unitXml = XmlUtil.toString(e, true);
            // The final document is "<snx>" followed by the first unit's XML, then the second's,
            // then "</snx>".
            resultUnitXML = resultUnitXML + unitXml + "</snx>";
            LogUtils.forceLogAtInfo(LOGGER, "Result Xml:" + resultUnitXML);
        } catch (BizViolation bv) {
            this.failOnException("", bv);
        }
        // Both units are purged before the import, so importSnx has to recreate them from the XML
        // rather than find existing ones.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Remove any container that happens to have this ID
                purgeUnitsByEqId(ctrId);
            }
        });

        // String.getBytes() uses the platform default charset to encode the assembled XML.
        InputStream is = new ByteArrayInputStream(resultUnitXML.getBytes());
        try {
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(is);
            importSnx(doc, getTestUserContextAtYrd1111());
        } catch (Exception e) {
            // Failures from both parsing and importSnx land here, although the message mentions
            // only the JDOM tree.
            throw BizFailure.create("could not build JDOM Tree from file content: " + e);
        } finally {
            try {
                // Closing a ByteArrayInputStream has no effect, so the IOException is ignored.
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }

        // Closes the session opened for the second visit.
        endHibernate();

    }

    /**
     * Test the event record on yard move and on yard shift
     */
    public void testEventOnYardMove() {

        final String ctrId = "SUMU0923010";

        // The purge runs in a separate session from the creation below.
        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        // The gkey is the only state carried from the creating session into the verifying
        // sessions.
        Serializable unitGkey = null;

        // Test the creation of a yard unit
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        Container ctr = createContainer(ctrId, "2200");

        try {
            // Creates a unit at Y54.1, using the complex's generic truck and vessel visits for its
            // inbound and outbound carriers.
            Unit yardUnit = createYardUnit(ctr, yard, "Y54.1",
                    CarrierVisit.getGenericTruckVisit(complex), CarrierVisit.getGenericVesselVisit(complex));

            assertNotNull(yardUnit);
            unitGkey = yardUnit.getUnitGkey();


            UnitFacilityVisit ufv = yardUnit.getUnitActiveUfvNowActive();
            assertNotNull(ufv);

            LocPosition newPos = LocPosition.createYardPosition(yard, "Y54.2", null, EquipBasicLengthEnum.BASIC20, false);
            // A null move info gives a plain move. The next session asserts that it recorded
            // UNIT_YARD_MOVE and not UNIT_YARD_SHIFT.
            ufv.move(newPos, null);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed to create Yard unit", inBizViolation);
        }
        endHibernate();


        // Fails here if the creation step threw before the gkey was captured.
        assertNotNull(unitGkey);

        // should have UNIT_YARD_MOVE event record

        startHibernateAtYard1111();

        // The unit is reloaded in a new session, so the event check reads what the earlier session
        // left behind.
        Unit unit = Unit.hydrate(unitGkey);

        ServicesManager svcManager = (ServicesManager)Roastery.getBean("servicesManager");
        assertTrue(svcManager.hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_MOVE, unit));
        assertFalse(svcManager.hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_SHIFT, unit));

        endHibernate();

        // Again create a fresh connection and attempt a yard shift now...
        // That way, unit will be in a conditioned state.

        try {
            startHibernateAtYard1111();
            Yard yard1 = getYrd1111();
            Unit unit1 = Unit.hydrate(unitGkey);


            UnitFacilityVisit ufv = unit1.getUnitActiveUfvNowActive();

            // A YardShift move kind takes the unit back to Y54.1; the next session expects a
            // UNIT_YARD_SHIFT record.
            MoveInfoBean miBean = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardShift, TimeUtils.getCurrentTime());
            LocPosition newPos = LocPosition.createYardPosition(yard1, "Y54.1", null, EquipBasicLengthEnum.BASIC20, false);
            ufv.move(newPos,  miBean);

            endHibernate();
        } catch (BizViolation bv) {
            failOnException("Error while setting up data for Yard Shift", bv);
        }


        // Now verify that a UNIT_YARD_SHIFT record has been created..


        startHibernateAtYard1111();

        Unit unit1 = Unit.hydrate(unitGkey);

        ServicesManager svcManager1 = (ServicesManager)Roastery.getBean("servicesManager");
        // Only the shift is asserted here; the earlier UNIT_YARD_MOVE record from the first move
        // is not rechecked.
        assertTrue(svcManager1.hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_SHIFT, unit1));

        endHibernate();
    }

    /**
     * Verifies that a yard move to the unit's current position records no UNIT_YARD_MOVE event.
     */
    public void testNoEventOnYardMoveToSameLocation() {
        final String ctrId = "NIKU0923010";
        // One position string is used for both the born position and the move target, so the move
        // goes to where the unit already is.
        final String yrdPos = "B221G.2";
        Serializable unitGkey = null;

        // Remove any unit with this container ID
        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        // Test the creation of a yard unit
        startHibernateAtYard1111();

        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        Container ctr = createContainer(ctrId, "2200");
        try {

            LocPosition oldYardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), yrdPos, null, EquipBasicLengthEnum.BASIC20, false);
            // Creates the unit directly at the yard position through the unit manager, with
            // "testing" as the last argument.
            UnitFacilityVisit ufv = um.createYardBornUnit(ctr, oldYardPos, "testing");
            assertEquals("position is not same ", oldYardPos, ufv.getUfvLastKnownPosition());

            unitGkey = ufv.getUfvUnit().getUnitGkey();
            // A newly built LocPosition from the same values, not the stored object, is what the
            // move is given.
            LocPosition newYardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), yrdPos, null, EquipBasicLengthEnum.BASIC20, false);
            MoveInfoBean miBean = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardMove, TimeUtils.getCurrentTime());
            ufv.move(newYardPos, miBean);
            // After the move the last known position still equals the original one.
            assertEquals("old and new position are not same", oldYardPos, ufv.getUfvLastKnownPosition());

        } catch (BizViolation inBizViolation) {
            failOnException("Failed to create Yard unit", inBizViolation);
        }
        endHibernate();


        // should not have UNIT_YARD_MOVE event record

        startHibernateAtYard1111();

        Unit unit = Unit.hydrate(unitGkey);

        ServicesManager svcManager = (ServicesManager) Roastery.getBean("servicesManager");
        // A move to the current position must leave no UNIT_YARD_MOVE in the history.
        assertFalse("Should not record UNIT_YARD_MOVE", svcManager.hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_MOVE, unit));

        endHibernate();


    }

    /**
     * Verifies that a yard move succeeds for a unit whose arrival position refers to a purged vessel visit.
     */
    public void testYardMoveShouldNotValidateWithArrivalPos() {
        final String ctrId = "SENT0000014";
        final String yrdPos = "B221G.2";
        final String yrdPos1 = "B221G.3";
        final String vvId = "SVES1";

        // Holders for values set inside the transaction callbacks
        final CarrierVisit[] vesselVisit = new CarrierVisit[] {null};
        final UnitFacilityVisit[] ufv = new UnitFacilityVisit[] {null};
        final LocPosition[] newYardPos = new LocPosition[]{null};
        final LocPosition[] pos = new LocPosition[]{null};

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Remove any container that happens to have this ID
                purgeUnitsByEqId(ctrId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                ScopedBizUnit lop = getTestLineOp1();
                assertNotNull(lop);
                // The vessel visit is created and committed in its own transaction before the unit
                // that refers to it.
                vesselVisit[0] = createTestVesselVisit(vvId, lop.getBzuId());
            }
        });

        // The next two invocations are chained through throwIfError(), unlike the first two.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                Container ctr = createContainer(ctrId, "2200");
                try {

                    LocPosition oldYardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), yrdPos, null, EquipBasicLengthEnum.BASIC20, false);
                    ufv[0] = um.createYardBornUnit(ctr, oldYardPos, "testing");
                    // An arrival position on the vessel visit itself, with no slot details,
                    // replaces the unit visit's arrival position.
                    pos[0] = LocPosition.createLocPosition(vesselVisit[0],null,null);
                    ufv[0].setUfvArrivePosition(pos[0]);
                    newYardPos[0] = LocPosition.createYardPosition(ContextHelper.getThreadYard(), yrdPos1, null, EquipBasicLengthEnum.BASIC20, false);
                } catch (Exception e) {
                    throw BizFailure.create("Failed to create Yard unit: " + e);
                }
            }
        });

        // Purging the vessel visit leaves the unit visit's arrival position pointing at a visit
        // that no longer exists.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Remove the vessel visit used as arrival position
                purgeCarrierVisit(vesselVisit[0].getCvId());
            }
        });

        FieldChanges fc = new FieldChanges();
        // The only change sent is the last known position, set to the prepared B221G.3 yard
        // position.
        fc.setFieldChange(UnitField.UFV_LAST_KNOWN_POSITION, newYardPos[0]);

        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        // An update of the UnitFacilityVisit entity, addressed by its single gkey, carrying the
        // field changes above.
        CrudOperation crud = new CrudOperation(
                null,
                2,
                "UnitFacilityVisit",
                fc,
                new Serializable[]{ufv[0].getUfvGkey()}
                );
        request.addCrudOperation(crud);
        // Runs through CrudDelegate with "processCrud" under the yard 1111 user context, outside
        // any session opened by this test.
        BizResponse response = CrudDelegate.executeBizRequest(request, "processCrud");
        // The move must succeed even though the arrival position refers to the purged visit.
        assertTrueResponseSuccess(response);


    }
    /**
     * Used by forceLogAtInfo to log the combined SNX document in testEventImport.
     */
    private static final Logger LOGGER = Logger.getLogger(UnitEventHistorySaTestSuite.class);
}
