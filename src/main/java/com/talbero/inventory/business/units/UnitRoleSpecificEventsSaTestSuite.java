/*
 * Checks two things. First, that a generic unit event translates to the right carriage, payload or
 * accessory variant for each equipment role. Second, that driving a bundle through a real
 * operation records those role-specific events on every member of the bundle. A bundle here is a
 * primary unit with equipment attached as payload, carriage or accessory. Each scenario purges
 * leftovers by id in its own transaction, builds equipment, visits and the bundle, performs one
 * operation, then reloads the units in a fresh session before asserting on the recorded event
 * history. The static reroute fields are filled by buildFieldChanges and shared by the reroute
 * tests, so that call has to happen before any request or routing update reads CHANGED_FIELDS.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipEventsTypeToRecordEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.FacilityRelay;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.MockVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.services.business.event.Event;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

/**
 * JUnit 3 style suite: every public method whose name starts with test is one case. The session,
 * purge and creation helpers called throughout come from AbstractInventoryTestCase. Most cases
 * open and close several sessions so that what they assert on is read back from the store, not
 * from entities still held in memory.
 */
public class UnitRoleSpecificEventsSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Yard slot the primary unit is moved to in testBundleIFT after it is received from the
     * inbound vessel and before the transfer request runs.
     */
    private static final String IFT_YARD_SLOT = "B123G.1";
    /**
     * Static field holding the routing changes shared by the reroute tests. buildFieldChanges
     * replaces it on each call, so a test must call that builder in an open session before passing
     * this value to a request or to updateRouting.
     */
    protected static FieldChanges CHANGED_FIELDS;
    protected static Serializable _lineGkey;
    /**
     * Routing point keys set by buildFieldChanges from POD_ID and POD2_ID. They are then placed
     * into CHANGED_FIELDS as the first and second port of discharge.
     */
    protected static Serializable _podGkey;
    protected static Serializable _pod2Gkey;
    /**
     * Id of the truck visit that buildFieldChanges finds or creates and supplies as the declared
     * outbound carrier in the reroute changes.
     */
    protected static final String VV_ID = "RRV001";
    /**
     * Id and code pair for the second routing point, passed together to
     * RoutingPoint.findOrCreateRoutingPoint.
     */
    protected static final String POD2_ID = "LAX";
    protected static final String POD2_UNLOC = "USLAX";
    /**
     * Id and code pair for the first routing point, passed together to
     * RoutingPoint.findOrCreateRoutingPoint.
     */
    protected static final String POD_ID = "VAN";
    protected static final String POD_UNLOC = "CAVAN";

    /**
     * JUnit 3 constructor; the test method name is handed to the base class, which uses it to pick
     * the method to run.
     */
    public UnitRoleSpecificEventsSaTestSuite(String inS) {

        super(inS);
    }

    /**
     * Builds the suite by reflection over this class, so each public test method becomes one case
     * without being listed here.
     */
    public static Test suite() {
        return new TestSuite(UnitRoleSpecificEventsSaTestSuite.class);
    }

    /**
     * The base setUp runs first so the test context exists before logging is changed. Framework
     * logging is then lowered to WARN and this class's own logger set to INFO, which keeps the
     * output limited to this suite's messages.
     */
    protected void setUp() throws Exception {

        super.setUp();

        // set our log level
        LogUtils.setFrameworkLogLevel(Level.WARN);    // everything else in this test
        LogUtils.setLogLevel(this.getClass(), Level.INFO);  // our log
    }

    /**
     * Nothing to release beyond what the base class handles; sessions are closed by the test
     * methods themselves.
     */
    protected void tearDown() throws Exception {

        super.tearDown();
    }

    /**
     * Test method for looking up Role Specific Event Enums
     */
    public void testRoleSpecificEventTranslation() {
        // Create a test unit
        String ctrId = "MGWT123456";
        // The purge runs in a session of its own and is closed before creation starts. A unit left
        // by an earlier run with the same container id is therefore gone before createContainer is
        // called.
        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        Container ctr = createContainer(ctrId, "2200");

        Unit unit = null;

        try {
            // Places the container in yard slot Y54.1, with the generic truck visit inbound and
            // the generic vessel visit outbound. A BizViolation here fails the test with a message
            // rather than escaping as an error.
            unit = createYardUnit(ctr, yard, "Y54.1",
                                  CarrierVisit.getGenericTruckVisit(complex),
                                  CarrierVisit.getGenericVesselVisit(complex));

            assertNotNull(unit);
        } catch (BizViolation inBizViolation) {
            failOnException("Failed to create Yard unit", inBizViolation);
        }
        EventEnum newEvent;

        // Translation table, one block of four roles per generic event. In every block PRIMARY
        // returns the event unchanged and PAYLOAD returns the UNIT_PAYLOAD_ variant. CARRIAGE and
        // ACCESSORY differ per event. For example, UNIT_BRING_BACK_INTO_YARD with CARRIAGE gives
        // UNIT_CARRIAGE_BRING_BACK_INTO_YARD, while UNIT_DERAMP with CARRIAGE gives UNIT_DERAMP.
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_BRING_BACK_INTO_YARD, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_BRING_BACK_INTO_YARD, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_BRING_BACK_INTO_YARD, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_BRING_BACK_INTO_YARD, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_BRING_BACK_INTO_YARD, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_BRING_BACK_INTO_YARD, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_BRING_BACK_INTO_YARD, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_BRING_BACK_INTO_YARD, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_BRING_TO_COMMUNITY, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_BRING_TO_COMMUNITY, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_BRING_TO_COMMUNITY, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_BRING_TO_COMMUNITY, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_BRING_TO_COMMUNITY, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_BRING_TO_COMMUNITY, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_BRING_TO_COMMUNITY, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_BRING_TO_COMMUNITY, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DELIVER, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_DELIVER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DELIVER, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_DELIVER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DELIVER, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_DELIVER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DELIVER, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_DELIVER, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DELIVER_REJECTED, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_DELIVER_REJECTED, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DELIVER_REJECTED, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_DELIVER_REJECTED, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DELIVER_REJECTED, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_DELIVER_REJECTED, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DELIVER_REJECTED, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_DELIVER_REJECTED, newEvent);

        // DERAMP and DISCH have no carriage variant: CARRIAGE falls back to the generic event,
        // while PAYLOAD and ACCESSORY get their own variants. The rail and vessel in and out
        // events, RAMP, REROUTE, RETURN_TO_INBOUND_CARRIER and SHIFT_ON_CARRIER follow the same
        // carriage rule. LOAD, OUT_VESSEL and ROLL differ: their accessory also falls back to the
        // generic event.
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DERAMP, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_DERAMP, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DERAMP, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_DERAMP, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DERAMP, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_DERAMP, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DERAMP, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_DERAMP, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DISCH, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_DISCH, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DISCH, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_DISCH, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DISCH, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_DISCH, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DISCH, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_DISCH, newEvent);

        // DRAY_IN, IFT_IN, IFT_OUT and the gate events map to four distinct events, one per role,
        // as do BRING_BACK_INTO_YARD, BRING_TO_COMMUNITY, DELIVER, DELIVER_REJECTED,
        // POSITION_CORRECTION, RECEIVE, YARD_MOVE and YARD_SHIFT.
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DRAY_IN, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_DRAY_IN, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DRAY_IN, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_DRAY_IN, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DRAY_IN, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_DRAY_IN, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_DRAY_IN, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_DRAY_IN, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IFT_IN, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_IFT_IN, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IFT_IN, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_IFT_IN, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IFT_IN, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_IFT_IN, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IFT_IN, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_IFT_IN, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IFT_OUT, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_IFT_OUT, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IFT_OUT, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_IFT_OUT, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IFT_OUT, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_IFT_OUT, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IFT_OUT, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_IFT_OUT, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_GATE, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_IN_GATE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_GATE, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_IN_GATE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_GATE, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_IN_GATE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_GATE, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_IN_GATE, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_RAIL, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_IN_RAIL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_RAIL, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_IN_RAIL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_RAIL, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_IN_RAIL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_RAIL, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_IN_RAIL, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_VESSEL, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_IN_VESSEL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_VESSEL, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_IN_VESSEL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_VESSEL, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_IN_VESSEL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_VESSEL, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_IN_VESSEL, newEvent);

        // UNIT_LOAD is one of three events where only PAYLOAD gets a variant. CARRIAGE and
        // ACCESSORY both return UNIT_LOAD, which is what testLoadBundleToVessel later expects to
        // find on the chassis and its accessory.
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_LOAD, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_LOAD, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_LOAD, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_LOAD, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_LOAD, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_LOAD, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_LOAD, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_LOAD, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_GATE, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_OUT_GATE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_GATE, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_OUT_GATE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_GATE, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_OUT_GATE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_GATE, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_OUT_GATE, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_RAIL, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_OUT_RAIL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_RAIL, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_OUT_RAIL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_RAIL, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_OUT_RAIL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_RAIL, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_OUT_RAIL, newEvent);

        // UNIT_OUT_VESSEL follows the UNIT_LOAD pattern: only the payload is translated, so a
        // departing vessel leaves the plain event on carriage and accessory members.
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_VESSEL, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_OUT_VESSEL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_VESSEL, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_OUT_VESSEL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_VESSEL, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_OUT_VESSEL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_OUT_VESSEL, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_OUT_VESSEL, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_POSITION_CORRECTION, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_POSITION_CORRECTION, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_POSITION_CORRECTION, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_POSITION_CORRECTION, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_POSITION_CORRECTION, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_POSITION_CORRECTION, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_POSITION_CORRECTION, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_POSITION_CORRECTION, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RAMP, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_RAMP, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RAMP, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_RAMP, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RAMP, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_RAMP, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RAMP, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_RAMP, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RECEIVE, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_RECEIVE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RECEIVE, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_RECEIVE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RECEIVE, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_RECEIVE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RECEIVE, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_RECEIVE, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_REROUTE, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_REROUTE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_REROUTE, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_REROUTE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_REROUTE, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_REROUTE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_REROUTE, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_REROUTE, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_RETURN_TO_INBOUND_CARRIER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_RETURN_TO_INBOUND_CARRIER, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_RETURN_TO_INBOUND_CARRIER, newEvent);

        // UNIT_ROLL also translates only for PAYLOAD; the accessory falls back to the generic
        // event, unlike UNIT_SHIFT_ON_CARRIER just below.
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_ROLL, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_ROLL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_ROLL, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_ROLL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_ROLL, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_ROLL, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_ROLL, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ROLL, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_SHIFT_ON_CARRIER, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_SHIFT_ON_CARRIER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_SHIFT_ON_CARRIER, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_SHIFT_ON_CARRIER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_SHIFT_ON_CARRIER, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_SHIFT_ON_CARRIER, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_SHIFT_ON_CARRIER, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_SHIFT_ON_CARRIER, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_YARD_MOVE, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_YARD_MOVE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_YARD_MOVE, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_YARD_MOVE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_YARD_MOVE, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_YARD_MOVE, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_YARD_MOVE, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_YARD_MOVE, newEvent);

        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_YARD_SHIFT, EqUnitRoleEnum.PRIMARY);
        assertEquals(EventEnum.UNIT_YARD_SHIFT, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_YARD_SHIFT, EqUnitRoleEnum.CARRIAGE);
        assertEquals(EventEnum.UNIT_CARRIAGE_YARD_SHIFT, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_YARD_SHIFT, EqUnitRoleEnum.PAYLOAD);
        assertEquals(EventEnum.UNIT_PAYLOAD_YARD_SHIFT, newEvent);
        newEvent = UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_YARD_SHIFT, EqUnitRoleEnum.ACCESSORY);
        assertEquals(EventEnum.UNIT_ACCESSORY_YARD_SHIFT, newEvent);
        // Closes the session opened for unit creation. The lookups above need no persistence, but
        // the unit creation does.
        endHibernate();

    }

    /**
     * Discharges a bundle from a vessel and checks the role specific events and their subsidiary links.
     */
    public void testDischargeBundleFromVessel() {

        // Fixed ids make every run purge and rebuild the same records, so the test can be repeated
        // against one database.
        String cvId = "IBVES01";

        String ctrId = "IVCT1234101";
        String slaveId = "IVCT1234201";
        String ctrAcryId = "IVAC123401";
        String chsId = "IVCHS1234001";

        // One-element arrays let the anonymous callbacks pass keys back out, because locals
        // captured by an inner class must be effectively final. Only the gkeys cross sessions;
        // entities are hydrated again inside each transaction.
        final Serializable[] cvGkey = new Serializable[1];
        Serializable[] cvdGkey = new Serializable[1];
        Serializable ufvGkey2 = null;

        // Setup is split into separate transactions (purge, reference data, unit) so each step is
        // committed before the next one reads it.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
                purgeCarrierVisit(cvId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                // The visit may already be at the facility when it is reused, so arrival is
                // triggered only when isAtFacility is false. The visit-details key is kept because
                // the discharge request identifies the vessel by it.
                CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
                if (!cv.isAtFacility()) {
                    cv.arriveToFacility(null);
                }
                cvGkey[0] = cv.getCvGkey();
                cvdGkey[0] = cv.getCvCvd().getCvdGkey();
                // Chassis and accessory equipment must exist before the discharge request. The
                // request names the chassis by id, and the next transaction looks the accessory up
                // with Equipment.findEquipment.
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(ctrAcryId);
            }
        });


        final Serializable[] ufvGkey = new Serializable[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                try {
                    // The visit is hydrated from its key in this transaction rather than carried
                    // over from the previous one.
                    CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                    assertNotNull(cv);
                    Equipment eq = createContainer(slaveId, "4200");
                    // Creates the primary container's facility visit in the S20_INBOUND transit
                    // state, arriving on the vessel and leaving on the generic truck visit, at
                    // slot 123456. The slave container is then attached as PAYLOAD and the
                    // accessory with the ACCESSORY role.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND, cv, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), "123456");
                    Unit ctrUnit1 = ufv.getUfvUnit();
                    ctrUnit1.attachEquipment(eq, EqUnitRoleEnum.PAYLOAD, true);
                    ctrUnit1.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, false, true, true, true);

                    // Receiving at a vessel stow position puts the bundle on board at the
                    // facility, which is the state the discharge action starts from.
                    LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);
                    ufv.receiveIntoFacility(stowPos);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        // The discharge runs through CrudDelegate with the invDischargeFromVessel action, in the
        // same way a user request would. The field changes carry the visit-details key, the unit
        // id, the target yard slot D.1 and the chassis to discharge onto.
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryBizMetafield.UNIT_DISCH_VESSEL, cvdGkey[0]);
        changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS, ctrId);
        changes.setFieldChange(InventoryBizMetafield.UNIT_YARD_SLOT, "D.1");
        changes.setFieldChange(InventoryBizMetafield.UNIT_DISCHARGE_CHASSIS, chsId);

        CrudOperation crud = new CrudOperation(null, 2,
                "UnitFacilityVisit", changes, ufvGkey);
        request.addCrudOperation(crud);

        BizResponse response = CrudDelegate.executeBizRequest(request, "invDischargeFromVessel");

        // Fails fast on an unsuccessful response, so the event assertions below run only after a
        // completed discharge.
        assertTrueResponseSuccess(response);

        // A fresh session reads the events committed by the request instead of any state cached in
        // the earlier sessions.
        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);
        Unit slaveUnit = reloadUnitById(slaveId);
        Unit acryUnit = reloadUnitById(ctrAcryId);

        // Expected history: the generic DISCH and IN_VESSEL events on the primary, and the
        // PAYLOAD_ and ACCESSORY_ variants on the attached members. These match the DISCH and
        // IN_VESSEL rows of the translation table.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISCH, ctrUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_IN_VESSEL, ctrUnit));

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_DISCH, slaveUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_IN_VESSEL, slaveUnit));

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_DISCH, acryUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_IN_VESSEL, acryUnit));

        Event primaryEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_DISCH, ctrUnit);
        assertNotNull(primaryEvent);

        Event payloadEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_PAYLOAD_DISCH, slaveUnit);
        assertNotNull(payloadEvent);

        Event accessoryEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_ACCESSORY_DISCH, acryUnit);
        assertNotNull(accessoryEvent);

        // The primary discharge event is expected to own exactly two subsidiary events. After it
        // is purged and flushed, the payload and accessory discharge lookups are expected to
        // return null, so purging a primary event also removes its subsidiaries.
        Set susidiaryEvents = primaryEvent.getSubsidiaryEvents();
        assertTrue(susidiaryEvents.size() == 2);
        primaryEvent.purge();
        // The flush pushes the purge to the database before getMostRecentEvent queries. Without
        // it, the queries could still see the purged rows.
        flushHibernate();
        payloadEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_PAYLOAD_DISCH, slaveUnit);
        assertNull(payloadEvent);
        accessoryEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_ACCESSORY_DISCH, acryUnit);
        assertNull(accessoryEvent);
        endHibernate();
    }


    /**
     * Test method for "public void receiveIntoFacility()"
     * Test Case for receiving units thru Gate
     */
    public void testReceiveBundleThruGate() {

        String ctrId1 = "IGCT1234001";
        String ctrId2 = "IGCT2234001";

        String chsId = "IGCH1234001";
        String ctrAcryId = "IGACRY1";
        String chsAcryId = "IGACRY2";

        // The purge catches any Exception, not only BizViolation, so a purge problem fails with a
        // message instead of erroring out of the callback.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    purgeUnitsByEqId(ctrAcryId);
                    purgeUnitsByEqId(chsAcryId);
                    purgeUnitsByEqId(ctrId2);
                    purgeUnitsByEqId(ctrId1);
                    purgeUnitsByEqId(chsId);
                } catch (Exception inException) {
                    failOnException("", inException);
                }
            }
        });

        // Create Unit Advised State
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
                    makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {

                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(chsAcryId);
                findOrCreateTestAcry(ctrAcryId);
            }
        });

        startHibernateAtYard1111();

        // Units are reloaded in a new session because the advising transaction has already ended.
        Unit ctrUnit1 = reloadUnitById(ctrId1);
        Unit ctrUnit2 = reloadUnitById(ctrId2);
        Unit chsUnit = null;
        Unit chsAcryUnit = null;
        Unit ctrAcryUnit = null;

        Chassis chs = Chassis.findChassis(chsId);

        try {
            // Builds the bundle: the second container becomes PAYLOAD of the first, the chassis
            // becomes CARRIAGE, and the chassis accessory is attached to the chassis unit with
            // ACCESSORY_ON_CHS. The container accessory goes onto the primary with ACCESSORY. The
            // chassis unit is taken from the attach call's return value, since the chassis
            // accessory has to go onto it.
            ctrUnit1.attachEquipment(ctrUnit2.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
            chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
            chsUnit.attachEquipment(Equipment.findEquipment(chsAcryId), EqUnitRoleEnum.ACCESSORY_ON_CHS, false, true, true, true);
            ctrUnit1.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, false, true, true, true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // A truck visit with id RCLN is found or created and made to arrive if needed, so the
        // truck position built from it is at the facility.
        CarrierVisit truckVisit =
                CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "RCLN");

        if (!truckVisit.isAtFacility()) {
            truckVisit.arriveToFacility(null);
        }

        LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
        try {
            // Only the primary is received. The assertions later expect gate and receive events on
            // every member, so the receive is expected to spread through the bundle.
            ctrUnit1.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPos);

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        reloadUfvById(ctrId1);
        reloadUfvById(ctrId2);
        reloadUfvById(chsId);
        reloadUfvById(chsAcryId);
        reloadUfvById(ctrAcryId);

        LocPosition yardPos = null;
        try {
            // After the gate receive the primary is moved to yard slot D.1 with basic length
            // BASIC20. The session is then closed so the events are committed before reloading.
            yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "D.1", null, EquipBasicLengthEnum.BASIC20, false);

            ctrUnit1.move(yardPos);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1111();

        ctrUnit1 = reloadUnitById(ctrId1);
        ctrUnit2 = reloadUnitById(ctrId2);
        chsUnit = reloadUnitById(chsId);
        ctrAcryUnit = reloadUnitById(ctrAcryId);
        chsAcryUnit = reloadUnitById(chsAcryId);

        // Each member is expected to carry the IN_GATE and RECEIVE variant for its role. The
        // chassis accessory, although attached with ACCESSORY_ON_CHS, is expected to get the same
        // ACCESSORY_ events as the container accessory.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_IN_GATE, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_RECEIVE, ctrUnit1));

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_IN_GATE, ctrUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_RECEIVE, ctrUnit2));

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_IN_GATE, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_RECEIVE, chsUnit));

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_IN_GATE, ctrAcryUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_RECEIVE, ctrAcryUnit));

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_IN_GATE, chsAcryUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_RECEIVE, chsAcryUnit));

        endHibernate();
    }

    /**
     * Discharges a bundle from an inbound train and checks the role specific events.
     */
    public void testDischargeBundleFromTrain() {

        String trainId = "INBTRN01";

        String ctrId = "IRCT1234001";
        String slaveId = "IRCT1234002";
        String ctrAcryId = "IRAC123401";

        Serializable ufvGkey = null;

        // Purges the units and the train visit left by a previous run, so the train is created
        // fresh below.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(trainId);
            }
        });

        startHibernateAtYard1111();
        Unit unit = null;
        Unit unit2 = null;
        Yard yard = ContextHelper.getThreadYard();

        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        // Generate the inbound train visit
        CarrierVisit trainVisit = CarrierVisit.findOrCreateTrainVisit(facility, trainId);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, -48);
        trainVisit.setCvATA(cal.getTime());
        try {

            String eqtypId = "2000";
            Equipment eq = findOrCreateTestContainer(ctrId, eqtypId);
            Equipment eq2 = findOrCreateTestContainer(slaveId, eqtypId);
            findOrCreateTestAcry(ctrAcryId);
            // A newly created train visit may have no visit details. In that case a rail carrier
            // service and a MockVisit with work started now are added, because the discharge call
            // below reads trainVisit.getCvCvd().
            VisitDetails details = trainVisit.getCvCvd();
            if (details == null) {
                CarrierService railSrvc = CarrierService.findOrCreateCarrierService("RAILSV", "RAIL SERVICE", LocTypeEnum.TRAIN, getCarrierItinerary1());
                MockVisit mv = new MockVisit(railSrvc, getCarrierItinerary1(), "1");
                mv.setCarrierStartWorkTime(ArgoUtils.timeNow());
                trainVisit.addVisitDetail(mv);
            }
            findOrCreateTestCtr(ctrId, eqtypId);
            // Both containers are pre-advised onto car CAR001 at positions 1 and 2 with door F.
            // The accessory and the second container are then attached to the first unit, making
            // it the primary of the bundle.
            unit = findOrCreatePreadvisedTrainUnit(trainVisit, eq, "CAR001", "F", "1");
            unit2 = findOrCreatePreadvisedTrainUnit(trainVisit, eq2, "CAR001", "F", "2");
            unit.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, false, true, true, true);
            unit.attachEquipment(Equipment.findEquipment(slaveId), EqUnitRoleEnum.PAYLOAD, false, true, true, false);

            unit.getUnitActiveUfv();
            unit.getUnitEquipment();
            UnitEquipment ue = unit.getUnitEquipment(ctrId);
            ue.getUnitEquipment().getEqEquipType();
            LocPosition trainPos = LocPosition.createTrainPosition(trainVisit, "CAR001", "1", "F");
            LocPosition.createTrainPosition(trainVisit, "CAR001", "2", "F");


            // The train is marked as arrived before the receive, so the bundle is received from a
            // train that is at the facility.
            arriveCarrierToFacility(trainVisit, cal.getTime());

            // Receive the unit from the train

            unit.receiveIntoFacility(facility, trainPos);

        } catch (BizViolation e) {
            failOnException("", e);
        }
        try {

            assertNotNull(unit);
            // The discharge goes straight through the unit manager using the unit's active
            // facility visit and the train's visit details. A BizViolation here fails with a fixed
            // message rather than with the violation.
            getMngr().dischargeUnitFromInboundVisit(unit.getUnitActiveUfvNowActive(), trainVisit.getCvCvd(), null, null, null);

        } catch (BizViolation e) {
            fail("Error encountered discharging Unit from Train");
        }
        endHibernate();

        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        Unit slaveUnit = reloadUnitById(slaveId);
        Unit ctrAcryUnit = reloadUnitById(ctrAcryId);

        // Expected history: IN_RAIL and DERAMP on the primary, and their PAYLOAD_ and ACCESSORY_
        // variants on the slave and accessory units.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_IN_RAIL, ctrUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DERAMP, ctrUnit));

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_IN_RAIL, slaveUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_DERAMP, slaveUnit));

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_IN_RAIL, ctrAcryUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_DERAMP, ctrAcryUnit));
        endHibernate();
    }

    /**
     * Loads a bundle onto a vessel, departs the vessel and checks the role specific events.
     */
    public void testLoadBundleToVessel() {

        // The first session only resolves the yard, facility and complex. It is closed before the
        // purge, which runs in a session of its own.
        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();

        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String cvId = "OBVES01";
        String cvId2 = "IBTRUCK";

        String ctrId = "OVCT1234101";
        String slaveId = "OVCT1234201";
        String chsAcryId = "OVAC123401";
        String chsId = "OVCHS1234001";

        final Serializable[] cvGkey = new Serializable[1];
        final Serializable[] cvdGkey = new Serializable[1];
        Serializable ufvGkey2 = null;
        // Holds the vessel visit created inside the callback so the later session can set outbound
        // visits and phases on it.
        final CarrierVisit[] cv = new CarrierVisit[1];

        CarrierVisit truckVisit = null;

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(chsAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
                purgeCarrierVisit(cvId);
                purgeCarrierVisit(cvId2);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Creates and, if needed, arrives the outbound vessel, and ensures the truck visit
                // IBTRUCK exists. The visit keys are captured and the chassis and accessory
                // equipment created in the same transaction.
                cv[0] = createTestVesselVisit(cvId, "POPEYE");
                if (!cv[0].isAtFacility()) {
                    cv[0].arriveToFacility(null);
                }
                assertNotNull(cv[0]);
                CarrierVisit.findOrCreateActiveTruckVisit(facility, cvId2);
                cvGkey[0] = cv[0].getCvGkey();
                cvdGkey[0] = cv[0].getCvCvd().getCvdGkey();
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(chsAcryId);
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = null;
        Unit ctrUnit2 = null;
        Unit chsUnit = null;
        Unit chsAcryUnit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit ufv2 = null;

        Serializable ufvGkey = null;

        Chassis chs = Chassis.findChassis(chsId);

        try {
            Equipment eq = createContainer(ctrId, "2200");
            Equipment eq2 = createContainer(slaveId, "2200");

            try {
                // Both containers are placed in the yard at A12.2 and A11.2. On failure the method
                // returns, because everything after depends on the primary's facility visit.
                ufv = InventoryTestUtils.createInYardUfv(eq, "A12.2");
                ufvGkey = ufv.getUfvGkey();
                ufv2 = InventoryTestUtils.createInYardUfv(eq2, "A11.2");
            } catch (BizViolation inBizViolation) {
                failOnException("yard unit creation failed!", inBizViolation);
                return;
            }

            ctrUnit1 = reloadUnitById(ctrId);
            chsUnit = reloadUnitById(chsId);
            chsAcryUnit = reloadUnitById(chsAcryId);

            try {
                // Here the accessory goes onto the chassis unit, not the container, with the
                // ACCESSORY role. The chassis and accessory units are taken from the attach return
                // values.
                ctrUnit1.attachEquipment(eq2, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
                chsAcryUnit = chsUnit.attachEquipment(Equipment.findEquipment(chsAcryId), EqUnitRoleEnum.ACCESSORY, Boolean.TRUE);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }

            UnitFacilityVisit ufvChs = chsUnit.getUnitActiveUfv();
            UnitFacilityVisit ufvAcry = chsAcryUnit.getUnitActiveUfv();

            // The outbound carrier is set on the primary, chassis and accessory facility visits;
            // the payload's facility visit is not given one here.
            ufv.setUfvObCv(cv[0].getCvGkey());
            ufvChs.setUfvObCv(cv[0].getCvGkey());
            ufvAcry.setUfvObCv(cv[0].getCvGkey());
            // The visit is put into WORKING before the load and COMPLETE after it. The carrier
            // manager's DEPARTED transition then moves the carrier and the units on board, which
            // is what produces the outbound vessel events checked below.
            cv[0].skipToPhase(CarrierVisitPhaseEnum.WORKING);

            // The load starts from a yard position; this assertion confirms the in-yard setup
            // before loading to slot 123456.
            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

            getMngr().loadUnitToOutboundVisit(ufv, cv[0], null, "123456", null, Boolean.TRUE);
            cv[0].skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv[0], null, false);
            
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();
        startHibernateAtYard1111();
        ctrUnit1 = reloadUnitById(ctrId);
        ctrUnit2 = reloadUnitById(slaveId);
        chsUnit = reloadUnitById(chsId);
        chsAcryUnit = reloadUnitById(chsAcryId);

        // Expected: LOAD and OUT_VESSEL on the primary and the PAYLOAD_ variants on the slave.
        // Plain LOAD and OUT_VESSEL are expected on both the chassis and its accessory, since
        // those two events have no carriage or accessory variant in the table.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_LOAD, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_VESSEL, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_LOAD, ctrUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_OUT_VESSEL, ctrUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_LOAD, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_VESSEL, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_LOAD, chsAcryUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_VESSEL, chsAcryUnit));
        endHibernate();
    }

    /**
     * Loads a bundle onto a train, departs the train and checks the role specific events.
     */
    public void testLoadBundleToTrain() {

        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();

        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String cvId = "OBTRAIN01";
        String cvId2 = "IBTRUCK";

        String ctrId = "ORCT1234101";
        String slaveId = "ORCT1234201";
        String chsAcryId = "ORAC123401";
        String chsId = "ORCHS1234001";

        final Serializable[] cvGkey = new Serializable[1];
        final Serializable[] cvdGkey = new Serializable[1];
        Serializable ufvGkey2 = null;

        CarrierVisit truckVisit = null;

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(chsAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
                purgeCarrierVisit(cvId);
                purgeCarrierVisit(cvId2);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Creates the train visit and truck visit IBTRUCK, captures the key and creates
                // the chassis and accessory. The train visit is later looked up again by id in the
                // next session instead of being hydrated from the key.
                CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(facility, cvId);
                assertNotNull(cv);
                CarrierVisit.findOrCreateActiveTruckVisit(facility, cvId2);
                cvGkey[0] = cv.getCvGkey();
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(chsAcryId);
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = null;
        Unit ctrUnit2 = null;
        Unit chsUnit = null;
        Unit chsAcryUnit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit ufv2 = null;

        Serializable ufvGkey = null;

        Chassis chs = Chassis.findChassis(chsId);
        CarrierVisit cv = CarrierVisit.findOrCreateTrainVisit(facility, cvId);
        assertNotNull(cv);
        try {
            Equipment eq = createContainer(ctrId, "2200");
            Equipment eq2 = createContainer(slaveId, "2200");

            try {
                ufv = InventoryTestUtils.createInYardUfv(eq, "A12.2");
                ufvGkey = ufv.getUfvGkey();
                ufv2 = InventoryTestUtils.createInYardUfv(eq2, "A11.2");
            } catch (BizViolation inBizViolation) {
                failOnException("yard unit creation failed!", inBizViolation);
                return;
            }

            ctrUnit1 = reloadUnitById(ctrId);
            chsUnit = reloadUnitById(chsId);
            chsAcryUnit = reloadUnitById(chsAcryId);

            try {
                ctrUnit1.attachEquipment(eq2, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
                chsAcryUnit = chsUnit.attachEquipment(Equipment.findEquipment(chsAcryId), EqUnitRoleEnum.ACCESSORY, Boolean.TRUE);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }

            UnitFacilityVisit ufvChs = chsUnit.getUnitActiveUfv();
            UnitFacilityVisit ufvAcry = chsAcryUnit.getUnitActiveUfv();

            ufv.setUfvObCv(cv.getCvGkey());
            ufvChs.setUfvObCv(cv.getCvGkey());
            ufvAcry.setUfvObCv(cv.getCvGkey());
            // The train goes through WORKING, the load, COMPLETE and then the DEPARTED transition,
            // in the same order as the vessel case.
            cv.skipToPhase(CarrierVisitPhaseEnum.WORKING);

            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

            getMngr().loadUnitToOutboundVisit(ufv, cv, null, "123456", null, Boolean.TRUE);
            cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
            CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();
        startHibernateAtYard1111();
        ctrUnit1 = reloadUnitById(ctrId);
        ctrUnit2 = reloadUnitById(slaveId);
        chsUnit = reloadUnitById(chsId);
        chsAcryUnit = reloadUnitById(chsAcryId);

        // Expected: RAMP and OUT_RAIL on the primary, and PAYLOAD_ variants on the slave. The
        // chassis gets the plain events, while the chassis accessory gets ACCESSORY_RAMP and
        // ACCESSORY_OUT_RAIL. This follows the table, where RAMP and OUT_RAIL have accessory
        // variants but no carriage variant.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_RAMP, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_RAIL, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_RAMP, ctrUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_OUT_RAIL, ctrUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_RAMP, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_RAIL, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_RAMP, chsAcryUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_OUT_RAIL, chsAcryUnit));
        endHibernate();
    }

    /**
     * Delivers a bundle to a truck, departs the truck, returns the bundle to the yard and checks the role specific events.
     */
    public void testDeliverBundleByTruckAndReturn() {

        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();

        String cvId = "OBTRUCK";

        String ctrId = "OTCT1234101";
        String slaveId = "OTCT1234201";
        String chsAcryId = "OTAC123401";
        String chsId = "OTCHS1234001";

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(chsAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
                purgeCarrierVisit(cvId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(chsAcryId);
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = null;
        Unit ctrUnit2 = null;
        Unit chsUnit = null;
        Unit chsAcryUnit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit ufv2 = null;

        Serializable ufvGkey = null;

        Chassis chs = Chassis.findChassis(chsId);
        // The outbound truck is found or created here and used again by the departure in a later
        // session.
        CarrierVisit outTruck =
                CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), cvId);

        try {

            Equipment eq = createContainer(ctrId, "2200");
            Equipment eq2 = createContainer(slaveId, "2200");

            try {
                ufv = InventoryTestUtils.createInYardUfv(eq, "A12.2");
                ufv2 = InventoryTestUtils.createInYardUfv(eq2, "A11.2");
            } catch (BizViolation inBizViolation) {
                failOnException("yard unit creation failed!", inBizViolation);
                return;
            }

            ctrUnit1 = reloadUnitById(ctrId);
            chsUnit = reloadUnitById(chsId);
            chsAcryUnit = reloadUnitById(chsAcryId);

            try {
                ctrUnit1.attachEquipment(eq2, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                chsUnit = ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
                chsAcryUnit = chsUnit.attachEquipment(Equipment.findEquipment(chsAcryId), EqUnitRoleEnum.ACCESSORY, Boolean.TRUE);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }

            UnitFacilityVisit ufvChs = chsUnit.getUnitActiveUfv();
            UnitFacilityVisit ufvAcry = chsAcryUnit.getUnitActiveUfv();

            // The outbound carrier is set on the primary, chassis and accessory facility visits
            // before delivery.
            ufv.setUfvObCv(outTruck.getCvGkey());
            ufvChs.setUfvObCv(outTruck.getCvGkey());
            ufvAcry.setUfvObCv(outTruck.getCvGkey());

            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

            // Deliver Units to Truck
            outTruck.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
            LocPosition truckPos = LocPosition.createTruckPosition(outTruck, null, null);
            MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_DELIVER), ArgoUtils.timeNow());
            moveInfo.setYardGkey(yard.getYrdGkey());
            ufv.move(truckPos, moveInfo);

        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();
        // Depart Truck - Units will go to Gate
        startHibernateAtYard1111();
        // The departure runs in its own session, after the delivery has been committed.
        CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
        try {
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, outTruck, null, false);
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();

        startHibernateAtYard1111();
        ctrUnit1 = reloadUnitById(ctrId);
        ctrUnit2 = reloadUnitById(slaveId);
        chsUnit = reloadUnitById(chsId);
        chsAcryUnit = reloadUnitById(chsAcryId);

        // DELIVER and OUT_GATE have distinct variants for every role, so each member is expected
        // to carry its own: plain on the primary, and PAYLOAD_, CARRIAGE_ and ACCESSORY_ variants
        // on the others.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DELIVER, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_GATE, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_DELIVER, ctrUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_OUT_GATE, ctrUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_DELIVER, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_OUT_GATE, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_DELIVER, chsAcryUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_OUT_GATE, chsAcryUnit));
        // After departure, the primary's active facility visit is passed to
        // returnDeliveredUnitToYard. The later checks expect every member back in S40_YARD with
        // its BRING_BACK_INTO_YARD variant, so returning the primary is expected to return the
        // whole bundle.
        ufv = ctrUnit1.getUnitActiveUfv();
        UnitManager um = (UnitManager) Roastery.getBean("unitManager");
        try {
            um.returnDeliveredUnitToYard(ufv);
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();

        startHibernateAtYard1111();
        ctrUnit1 = reloadUnitById(ctrId);
        ctrUnit2 = reloadUnitById(slaveId);
        chsUnit = reloadUnitById(chsId);
        chsAcryUnit = reloadUnitById(chsAcryId);

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_BRING_BACK_INTO_YARD, ctrUnit1));
        assertEquals(UfvTransitStateEnum.S40_YARD, ctrUnit1.getUnitActiveUfv().getUfvTransitState());

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_BRING_BACK_INTO_YARD, ctrUnit2));
        assertEquals(UfvTransitStateEnum.S40_YARD, ctrUnit2.getUnitActiveUfv().getUfvTransitState());

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_BRING_BACK_INTO_YARD, chsUnit));
        assertEquals(UfvTransitStateEnum.S40_YARD, chsUnit.getUnitActiveUfv().getUfvTransitState());

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_BRING_BACK_INTO_YARD, chsAcryUnit));
        assertEquals(UfvTransitStateEnum.S40_YARD, chsAcryUnit.getUnitActiveUfv().getUfvTransitState());


        endHibernate();
    }


    /**
     * Bundles two chassis and an accessory with no container: the second chassis is PAYLOAD of the
     * first, then it is delivered by truck and departed. The primary chassis is expected to carry
     * CARRIAGE_DELIVER and CARRIAGE_OUT_GATE even though it heads the bundle.
     */
    public void testDeliverChassisBundleByTruck() {

        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();

        String cvId = "OBTRUCK";

        String chsId = "OTCHS1235001";
        String chsId2 = "OTCHS1235002";
        String chsAcryId = "OTAC123501";

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(chsAcryId);
                purgeUnitsByEqId(chsId);
                purgeUnitsByEqId(chsId2);
                purgeCarrierVisit(cvId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
                findOrCreateTestChs(chsId2);
                findOrCreateTestAcry(chsAcryId);
            }
        });

        startHibernateAtYard1111();
        Unit chsUnit = null;
        Unit chsUnit2 = null;
        Unit chsAcryUnit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit ufv2 = null;

        Serializable ufvGkey = null;

        CarrierVisit outTruck =
                CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), cvId);

        try {

            Equipment eq = createChassis(chsId, "40CH");
            Equipment eq2 = createChassis(chsId2, "40CH");

            try {
                ufv = InventoryTestUtils.createInYardUfv(eq, "A12.2");
                ufv2 = InventoryTestUtils.createInYardUfv(eq2, "A11.2");
            } catch (BizViolation inBizViolation) {
                failOnException("yard unit creation failed!", inBizViolation);
                return;
            }

            chsUnit = reloadUnitById(chsId);
            chsUnit2 = reloadUnitById(chsId2);
            chsAcryUnit = reloadUnitById(chsAcryId);

            try {
                chsUnit.attachEquipment(eq2, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                chsAcryUnit = chsUnit.attachEquipment(Equipment.findEquipment(chsAcryId), EqUnitRoleEnum.ACCESSORY, Boolean.TRUE);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }

            // ufv is switched to the primary chassis unit's active visit after attaching, and that
            // visit is the one moved onto the truck.
            ufv = chsUnit.getUnitActiveUfv();

            UnitFacilityVisit ufvChs2 = chsUnit2.getUnitActiveUfv();
            UnitFacilityVisit ufvAcry = chsAcryUnit.getUnitActiveUfv();

            // The outbound truck is set on the primary chassis, the payload chassis and the
            // accessory.
            ufv.setUfvObCv(outTruck.getCvGkey());
            ufvChs2.setUfvObCv(outTruck.getCvGkey());
            ufvAcry.setUfvObCv(outTruck.getCvGkey());

            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

            // Deliver Units to Truck
            outTruck.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
            LocPosition truckPos = LocPosition.createTruckPosition(outTruck, null, null);
            MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_DELIVER), ArgoUtils.timeNow());
            moveInfo.setYardGkey(yard.getYrdGkey());
            ufv.move(truckPos, moveInfo);

        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();
        // Depart Truck - Units will go to Gate
        startHibernateAtYard1111();
        CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
        try {
            cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, outTruck, null, false);
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();

        startHibernateAtYard1111();
        chsUnit = reloadUnitById(chsId);
        chsUnit2 = reloadUnitById(chsId2);
        chsAcryUnit = reloadUnitById(chsAcryId);

        // Expected history for the chassis-only bundle: CARRIAGE_ events on the primary chassis,
        // PAYLOAD_ events on the second chassis and ACCESSORY_ events on the accessory.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_DELIVER, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_OUT_GATE, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_DELIVER, chsUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_OUT_GATE, chsUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_DELIVER, chsAcryUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_OUT_GATE, chsAcryUnit));
        endHibernate();
    }

    /**
     * Shifts a bundle within the yard and checks the role specific events.
     */
    public void testBundleShiftInYard() {

        startHibernateAtYard1111();

        String ctrId = "YDCT1234101";
        String slaveId = "YDCT1234201";
        String ctrAcryId = "YDAC123401";
        String chsId = "YDCHS1234001";

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(ctrAcryId);
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = null;
        Unit ctrUnit2 = null;
        Unit chsUnit = null;
        Unit ctrAcryUnit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit ufv2 = null;

        Serializable ufvGkey = null;

        Chassis chs = Chassis.findChassis(chsId);

        try {

            Equipment eq = createContainer(ctrId, "2200");
            Equipment eq2 = createContainer(slaveId, "2200");

            try {
                ufv = InventoryTestUtils.createInYardUfv(eq, "A12.2");
                ufv2 = InventoryTestUtils.createInYardUfv(eq2, "A11.2");
            } catch (BizViolation inBizViolation) {
                failOnException("yard unit creation failed!", inBizViolation);
                return;
            }

            ctrUnit1 = reloadUnitById(ctrId);

            try {
                ctrUnit1.attachEquipment(eq2, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
                ctrUnit1.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, Boolean.TRUE);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }

            // Shift the Bundle
            MoveInfoBean miBean;
            // The yard shift uses the YardShift move kind stamped with the current time. The
            // primary is moved to D.1 with basic length BASIC20.
            miBean = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardShift, TimeUtils.getCurrentTime());
            LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "D.1", null, EquipBasicLengthEnum.BASIC20, false);
            ufv.move(newPos, miBean);

        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();
        startHibernateAtYard1111();
        ctrUnit1 = reloadUnitById(ctrId);
        ctrUnit2 = reloadUnitById(slaveId);
        chsUnit = reloadUnitById(chsId);
        ctrAcryUnit = reloadUnitById(ctrAcryId);

        // YARD_SHIFT has a distinct variant per role, so each of the four members is expected to
        // carry its own shift event.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_SHIFT, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_YARD_SHIFT, ctrUnit2));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_YARD_SHIFT, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_YARD_SHIFT, ctrAcryUnit));


        endHibernate();
    }

    /**
     * Performs an inter-facility transfer of a bundle and checks the IFT events on the primary unit.
     */
    public void testBundleIFT() {

        String ctrId = "IFCT1234101";
        String slaveId = "IFCT1234201";
        String ctrAcryId = "IFAC123401";
        String chsId = "IFCHS1234001";

        // A Long array because the transfer request takes the key list directly. It is filled once
        // the primary's facility visit exists.
        Long[] ufvGkey = new Long[1];
        Serializable unitGkey = null;

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(ctrAcryId);
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = null;
        Unit ctrUnit2 = null;
        Unit chsUnit = null;
        Unit ctrAcryUnit = null;
        UnitFacilityVisit ufv1 = null;
        UnitFacilityVisit ufv2 = null;

        Chassis chs = Chassis.findChassis(chsId);

        String vvId = "TTFV01";
        // The inbound vessel visit TTFV01 is created directly in this session; it is not purged
        // first in this test.
        CarrierVisit ibCv = createTestVesselVisit(vvId, "MAT");
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");

        try {

            Container eq1 = findOrCreateTestContainer(ctrId, "2200");
            Container eq2 = findOrCreateTestContainer(slaveId, "2200");

            try {
                // Both containers are made incoming by this vessel at slot 123456. The slave is
                // then attached as PAYLOAD, the chassis as CARRIAGE and the accessory as
                // ACCESSORY.
                ufv1 = findOrCreateUfvIncomingByVessel(eq1, ibCv, "123456", null);
                ufv2 = findOrCreateUfvIncomingByVessel(eq2, ibCv, "123456", null);
            } catch (BizViolation inBizViolation) {
                failOnException("yard unit creation failed!", inBizViolation);
                return;
            }

            Unit unit = reloadUnitById(ctrId);

            try {
                unit.attachEquipment(eq2, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                unit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
                unit.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, Boolean.TRUE);

            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
            LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), IFT_YARD_SLOT, null, EquipBasicLengthEnum.BASIC20, false);
            assertNotNull(ufv1);
            ufvGkey[0] = ufv1.getUfvGkey();
            unitGkey = unit.getUnitGkey();

            // The vessel arrives, the primary is received at its facility visit's arrive position
            // and moved to the IFT slot, so the transfer starts from the yard.
            ibCv.arriveToFacility(null);

            assertNotNull(unit);
            unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv1.getUfvArrivePosition());
            unit.move(yardPos);

        } catch (BizViolation inBizViolation) {

            failOnException("Unit Discharge Failed!", inBizViolation);

        }

        // A relay from facility 111 to facility 113 of type YARD is found or created and flagged
        // as IFT only. Its key is the target facility passed to the transfer request.
        FacilityRelay facRel = FacilityRelay.findOrCreateFacilityRelay(getFcy111(), getFcy113(), LocTypeEnum.YARD, 1L, 24L);
        facRel.setFieldValue(ArgoField.FCYRELAY_IFT_ONLY, true);
        Long facRelGkey = facRel.getFcyrelayGkey();

        endHibernate();

        // The transfer runs through CrudDelegate with the invPerformIft action, the TO_FACILITY
        // field and the primary's facility visit key.
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(InventoryGuiMetafield.TO_FACILITY, facRelGkey);
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", fcs, ufvGkey);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invPerformIft");
        assertTrueResponseSuccess(response);

        // Units are reloaded in a complex-level session rather than one at yard 1111.
        startHibernateAtCpx11();
        ctrUnit1 = reloadUnitById(ctrId);
        ctrUnit2 = reloadUnitById(slaveId);
        chsUnit = reloadUnitById(chsId);
        ctrAcryUnit = reloadUnitById(ctrAcryId);

        // Only the primary is checked here, for both IFT_IN and IFT_OUT.
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_IN, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_IFT_OUT, ctrUnit1));

        endHibernate();
    }

    /**
     * Reroutes a bundle and checks that the payload routing follows the primary and that no accessory reroute event is recorded.
     */
    public void testBundleReRoute() {

        startHibernateAtYard1111();

        Yard yard = ContextHelper.getThreadYard();

        String cvId = "RRTRUCK";

        String ctrId = "RRCT1234101";
        String slaveId = "RRCT1234201";
        String ctrAcryId = "RRAC123401";

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                findOrCreateTestAcry(ctrAcryId);
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = null;
        Unit ctrUnit2 = null;
        Unit ctrAcryUnit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit ufv2 = null;

        CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), cvId);

        try {

            Equipment eq = createContainer(ctrId, "2200");
            Equipment eq2 = createContainer(slaveId, "2200");

            try {
                ufv = InventoryTestUtils.createInYardUfv(eq, "A12.2");
                ufv2 = InventoryTestUtils.createInYardUfv(eq2, "A11.2");
            } catch (BizViolation inBizViolation) {
                failOnException("yard unit creation failed!", inBizViolation);
                return;
            }

            ctrUnit1 = reloadUnitById(ctrId);
            // Both units are made EXPORT and flushed before bundling, so the category is stored
            // before attach and reroute run.
            ctrUnit1.setUnitCategory(UnitCategoryEnum.EXPORT);

            ctrUnit2 = reloadUnitById(slaveId);
            ctrUnit2.setUnitCategory(UnitCategoryEnum.EXPORT);
            flushHibernate();

            try {
                ctrUnit1.attachEquipment(eq2, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                ctrUnit1.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, Boolean.TRUE);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }



            Serializable ufvGkey = ufv.getUfvGkey();

            // Change the UFV category to Domestic and reroute it
            buildFieldChanges();
            BizRequest request = cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);
            final BizRequest finalRequest = request;
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    BizResponse response = new BizResponse();
                    UnitReroutePosterPea testee = new UnitReroutePosterPea();
                    try {
                        testee.updateDetails(finalRequest, response);
                    } catch (BizViolation bv) {
                        failOnException("", bv);
                    }
                    assertFalse("response has errors", response.hasError());
                }
            });
        } catch (Exception e) {
            // Any exception from the reroute block fails the test with a single message.
            failOnException("Unit Reroute Failed!", e);
        }
        endHibernate();

        startHibernateAtCpx11();
        Unit ctrUnit = reloadUnitById(ctrId);
        Unit slaveUnit = reloadUnitById(slaveId);
        // The payload is expected to follow the primary: same ports of discharge, outbound carrier
        // and category, plus a PAYLOAD_REROUTE event. The accessory is expected to have no
        // ACCESSORY_REROUTE event, even though the table has that variant.
        assertPayloadRoutingFields(ctrUnit, slaveUnit, Boolean.TRUE);
        assertSame(ctrUnit.getUnitCategory(), slaveUnit.getUnitCategory());

        ctrAcryUnit = reloadUnitById(ctrAcryId);
        assertFalse(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_REROUTE, ctrAcryUnit));

        endHibernate();
    }

    public void testSuppressHistoryForTerminalChassis() {

        startHibernateAtYard1111();

        String ctrId = "YDCT1234102";
        String slaveId = "YDCT1234202";
        String ctrAcryId = "YDAC123402";
        String chsId = "YDCHS1234002";

        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrAcryId);
                purgeUnitsByEqId(slaveId);
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(ctrAcryId);
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = null;
        Unit ctrUnit2 = null;
        Unit chsUnit = null;
        Unit ctrAcryUnit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit ufv2 = null;

        Serializable ufvGkey = null;

        Chassis chs = Chassis.findChassis(chsId);
        // Set the equipment Record Events as NONE
        chs.getEqEquipType().setEventsTypeToRecordEnum(EquipEventsTypeToRecordEnum.NONE);
        flushHibernate();

        try {

            Equipment eq = createContainer(ctrId, "2200");
            Equipment eq2 = createContainer(slaveId, "2200");

            try {
                ufv = InventoryTestUtils.createInYardUfv(eq, "A12.2");
                ufv2 = InventoryTestUtils.createInYardUfv(eq2, "A11.2");
            } catch (BizViolation inBizViolation) {
                failOnException("yard unit creation failed!", inBizViolation);
                return;
            }

            ctrUnit1 = reloadUnitById(ctrId);

            try {
                ctrUnit1.attachEquipment(eq2, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                ctrUnit1.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
                ctrUnit1.attachEquipment(Equipment.findEquipment(ctrAcryId), EqUnitRoleEnum.ACCESSORY, Boolean.TRUE);
            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }

            // Shift the Bundle
            MoveInfoBean miBean;
            miBean = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardShift, TimeUtils.getCurrentTime());
            LocPosition newPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "D.1", null, EquipBasicLengthEnum.BASIC20, false);
            ufv.move(newPos, miBean);

        } catch (BizViolation bv) {
            failOnException("", bv);
        }
        endHibernate();
        startHibernateAtYard1111();
        ctrUnit1 = reloadUnitById(ctrId);
        ctrUnit2 = reloadUnitById(slaveId);
        chsUnit = reloadUnitById(chsId);
        ctrAcryUnit = reloadUnitById(ctrAcryId);

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_YARD_SHIFT, ctrUnit1));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_YARD_SHIFT, ctrUnit2));
        assertFalse(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_YARD_SHIFT, chsUnit));
        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_ACCESSORY_YARD_SHIFT, ctrAcryUnit));
        // The payload's shift event is expected to point back, through getEvntPrimaryEventGkey, to
        // the primary's YARD_SHIFT event.
        Event yardShiftEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_YARD_SHIFT, ctrUnit1);
        Event payloadYardShiftEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_PAYLOAD_YARD_SHIFT, ctrUnit2);
        Event primaryYardShiftEvent = payloadYardShiftEvent.getEvntPrimaryEventGkey();

        assertEquals(yardShiftEvent, primaryYardShiftEvent);

        // Reset the Chassis Record Interchange Events
        chs = Chassis.findChassis(chsId);
        chs.getEqEquipType().setEventsTypeToRecordEnum(null);
        endHibernate();
    }

    public void testPayloadReRouteCopyOnBundlingForExport() {

        final String ctrId = "PRRU1234001";
        final String slaveId = "PRRU2234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId(slaveId);
        purgeUnitsByEqId(ctrId);
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                try {
                    // Both containers start in the yard as separate units (S40_YARD), and their
                    // categories are then set to EXPORT in a separate session.
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();

        Unit masterUnit = reloadUnitById(ctrId);
        masterUnit.setUnitCategory(UnitCategoryEnum.EXPORT);
        Unit slaveUnit = reloadUnitById(slaveId);
        slaveUnit.setUnitCategory(UnitCategoryEnum.EXPORT);

        endHibernate();

        startHibernateAtYard1111();
        buildFieldChanges();

        UnitFacilityVisit ufv = reloadUfvById(ctrId);
        Long ufvGkey = ufv.getUfvGkey();

        try {
            // Only the primary's facility visit is rerouted, with the shared CHANGED_FIELDS,
            // before any bundling.
            getRerouteMngr().updateRouting(new Long[]{ufvGkey}, CHANGED_FIELDS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);

        startHibernateAtYard1111();
        masterUnit = reloadUnitById(ctrId);
        slaveUnit = reloadUnitById(slaveId);

        // The slave is attached as PAYLOAD only after the reroute. The TRUE check then expects an
        // export payload to take on the primary's ports, outbound carrier and a PAYLOAD_REROUTE
        // event at bundling time.
        attachFailOnException(ctrId, slaveId, EqUnitRoleEnum.PAYLOAD);

        assertPayloadRoutingFields(masterUnit, slaveUnit, Boolean.TRUE);

        endHibernate();
    }

    public void testPayloadReRouteCopyOnBundlingForImport() {

        final String ctrId = "PRRU1234002";
        final String slaveId = "PRRU2234002";

        startHibernateAtYard1111();
        purgeUnitsByEqId(slaveId);
        purgeUnitsByEqId(ctrId);
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();

        Unit masterUnit = reloadUnitById(ctrId);
        // Same sequence as the export case but with IMPORT units. The FALSE check expects no
        // PAYLOAD_REROUTE on the slave after bundling.
        masterUnit.setUnitCategory(UnitCategoryEnum.IMPORT);
        Unit slaveUnit = reloadUnitById(slaveId);
        slaveUnit.setUnitCategory(UnitCategoryEnum.IMPORT);

        endHibernate();

        startHibernateAtYard1111();
        buildFieldChanges();

        UnitFacilityVisit ufv = reloadUfvById(ctrId);
        Long ufvGkey = ufv.getUfvGkey();

        try {
            getRerouteMngr().updateRouting(new Long[]{ufvGkey}, CHANGED_FIELDS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        cookUpTestBizRequest(ufvGkey, CHANGED_FIELDS);

        startHibernateAtYard1111();
        masterUnit = reloadUnitById(ctrId);
        slaveUnit = reloadUnitById(slaveId);

        attachFailOnException(ctrId, slaveId, EqUnitRoleEnum.PAYLOAD);

        assertPayloadRoutingFields(masterUnit, slaveUnit, Boolean.FALSE);

        endHibernate();
    }

    public void testDeliverBundleByTruckAndRectifyPayload() {

        // Eight rectify scenarios on one delivered bundle: the master container, the slave
        // container as PAYLOAD and the chassis as CARRIAGE. Each rebuilds the bundle and usually
        // departs the truck first. The vessel visit vvId is created in the second scenario and
        // only looked up by later ones, and purgeReferenceUnits does not remove it, so the
        // scenarios must run in this order.
        String cvId = "TRKCK30";
        String masterId = "EECU1907154";
        String slaveId = "NNCU1907478";
        String chsId = "PPCU1207458";
        String vvId = "RECTVV";
        final Long[] cvGkey = new Long[1];

        //First Scenario
        purgeReferenceUnits(masterId, slaveId, chsId, cvId);
        createBundleUnit(masterId, slaveId, chsId, cvId);
        departUnitByTruck(cvId);
        assertBundleUnitEventHistory(masterId, slaveId, chsId);
        //Rectify Payload unit
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit slaveUnit = reloadUnitById(slaveId);
                UnitFacilityVisit payloadUfv = slaveUnit.getUnitActiveUfv();
                RectifyParms parms = new RectifyParms();
                parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                parms.setExplicitDetach(Boolean.TRUE); //Payload in BUNDLED state will explicitly detached from Master
                try {
                    payloadUfv.rectify(parms);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }

                Unit masterUnit = reloadUnitById(masterId);
                Unit chsUnit = reloadUnitById(chsId);
                assertNotNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(chsUnit.getUnitActiveUfv().getUfvTimeOut());

                assertEquals(LocTypeEnum.TRUCK, masterUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.TRUCK, chsUnit.findCurrentPosition().getPosLocType());

                assertNull(slaveUnit.getUnitCombo());

            }
        });


        //Second Scenario
        purgeReferenceUnits(masterId, slaveId, chsId, cvId);
        createBundleUnit(masterId, slaveId, chsId, cvId);
        departUnitByTruck(cvId);
        assertBundleUnitEventHistory(masterId, slaveId, chsId);

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Creates the outbound vessel visit reused by scenarios three, four, seven and
                // eight. The payload is rectified to S70_DEPARTED on that vessel, so it is
                // expected at a vessel position with a time-out and no combo.
                CarrierVisit visit = createTestVesselVisit(vvId, "POPEYE");
                Unit slaveUnit = reloadUnitById(slaveId);
                UnitFacilityVisit payloadUfv = slaveUnit.getUnitActiveUfv();
                RectifyParms parms = new RectifyParms();
                parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
                parms.setObCv(visit);
                parms.setExplicitDetach(Boolean.TRUE); //Payload in BUNDLED state will explicitly detached from Master
                try {
                    payloadUfv.rectify(parms);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }

                Unit masterUnit = reloadUnitById(masterId);
                Unit chsUnit = reloadUnitById(chsId);
                assertNotNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(chsUnit.getUnitActiveUfv().getUfvTimeOut());

                assertEquals(LocTypeEnum.TRUCK, masterUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.VESSEL, slaveUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.TRUCK, chsUnit.findCurrentPosition().getPosLocType());

                assertNull(slaveUnit.getUnitCombo());

            }
        });

        //Third Scenario
        purgeReferenceUnits(masterId, slaveId, chsId, cvId);
        createBundleUnit(masterId, slaveId, chsId, cvId);
        departUnitByTruck(cvId);
        assertBundleUnitEventHistory(masterId, slaveId, chsId);
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Same yard rectify as the first scenario, but with an outbound vessel set. The
                // expected outcome is unchanged: the slave is back in the yard and out of the
                // combo.
                CarrierVisit visit = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), vvId);

                Unit slaveUnit = reloadUnitById(slaveId);
                UnitFacilityVisit payloadUfv = slaveUnit.getUnitActiveUfv();
                RectifyParms parms = new RectifyParms();
                parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                parms.setObCv(visit);
                parms.setExplicitDetach(Boolean.TRUE); //Payload in BUNDLED state will explicitly detached from Master
                try {
                    payloadUfv.rectify(parms);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }

                Unit masterUnit = reloadUnitById(masterId);
                Unit chsUnit = reloadUnitById(chsId);
                assertNotNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(chsUnit.getUnitActiveUfv().getUfvTimeOut());

                assertEquals(LocTypeEnum.TRUCK, masterUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.TRUCK, chsUnit.findCurrentPosition().getPosLocType());

                assertNull(slaveUnit.getUnitCombo());

            }
        });

        //Fourth Scenario
        purgeReferenceUnits(masterId, slaveId, chsId, cvId);
        createBundleUnit(masterId, slaveId, chsId, cvId);
        departUnitByTruck(cvId);
        assertBundleUnitEventHistory(masterId, slaveId, chsId);
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit visit = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), vvId);

                // This time the master is rectified to the yard, without an explicit detach. The
                // whole bundle is expected back in the yard with no time-outs. The slave is
                // expected to share the master's outbound carrier and combo key.
                Unit masterUnit = reloadUnitById(masterId);
                UnitFacilityVisit masterUfv = masterUnit.getUnitActiveUfv();
                RectifyParms parms = new RectifyParms();
                parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                parms.setObCv(visit);
                try {
                    masterUfv.rectify(parms);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }

                Unit slaveUnit = reloadUnitById(slaveId);
                Unit chsUnit = reloadUnitById(chsId);
                assertNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNull(chsUnit.getUnitActiveUfv().getUfvTimeOut());

                assertEquals(LocTypeEnum.YARD, masterUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.YARD, chsUnit.findCurrentPosition().getPosLocType());

                assertEquals(masterUnit.getOutboundCv(), slaveUnit.getOutboundCv());

                assertNotNull(masterUnit.getUnitCombo());
                assertNotNull(slaveUnit.getUnitCombo());

                assertEquals(masterUnit.getUnitCombo().getUcGkey(), slaveUnit.getUnitCombo().getUcGkey());
            }
        });

        //Fifth Scenario
        purgeReferenceUnits(masterId, slaveId, chsId, cvId);
        createBundleUnit(masterId, slaveId, chsId, cvId);
        departUnitByTruck(cvId);
        assertBundleUnitEventHistory(masterId, slaveId, chsId);
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The payload is rectified as departed with a new inbound truck and an event note,
                // but without a detach. All three are expected on the truck with time-outs and the
                // same combo, with the inbound carriers of master and slave differing.
                CarrierVisit newTruck = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "NewTruck30");
                Unit slaveUnit = reloadUnitById(slaveId);
                UnitFacilityVisit payloadUfv = slaveUnit.getUnitActiveUfv();
                RectifyParms parms = new RectifyParms();
                parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
                parms.setIbCv(newTruck);
                parms.setEventNote("Updated by Tester");
                try {
                    payloadUfv.rectify(parms);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }

                Unit masterUnit = reloadUnitById(masterId);
                Unit chsUnit = reloadUnitById(chsId);
                assertNotNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(chsUnit.getUnitActiveUfv().getUfvTimeOut());

                assertEquals(LocTypeEnum.TRUCK, masterUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.TRUCK, slaveUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.TRUCK, chsUnit.findCurrentPosition().getPosLocType());

                assertNotNull(masterUnit.getUnitCombo());
                assertNotNull(slaveUnit.getUnitCombo());

                assertEquals(masterUnit.getUnitCombo().getUcGkey(), slaveUnit.getUnitCombo().getUcGkey());
                assertNotSame(masterUnit.getInboundCv(), slaveUnit.getInboundCv());
            }
        });


        //Sixth Scenario
        purgeReferenceUnits(masterId, slaveId, chsId, cvId);
        createBundleUnit(masterId, slaveId, chsId, cvId);
        // Here the truck is not departed. The payload rectified to the yard with an explicit
        // detach is expected to become a standalone PRIMARY unit without a combo, while the master
        // stays on the truck without a time-out.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit newTruck = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "NewTruck30");
                Unit slaveUnit = reloadUnitById(slaveId);
                UnitFacilityVisit payloadUfv = slaveUnit.getUnitActiveUfv();
                RectifyParms parms = new RectifyParms();
                parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                parms.setIbCv(newTruck);
                parms.setExplicitDetach(Boolean.TRUE); //Payload in BUNDLED state will explicitly detached from Master
                try {
                    payloadUfv.rectify(parms);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }

                Unit masterUnit = reloadUnitById(masterId);
                Unit chsUnit = reloadUnitById(chsId);

                assertNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());

                assertEquals(LocTypeEnum.TRUCK, masterUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.TRUCK, chsUnit.findCurrentPosition().getPosLocType());

                assertNotNull(masterUnit.getUnitCombo());

                assertNull(slaveUnit.getUnitCombo());

                assertNotSame(masterUnit.getInboundCv(), slaveUnit.getInboundCv());
                assertEquals(EqUnitRoleEnum.PRIMARY, slaveUnit.getUnitEqRole());

            }
        });

        //Seventh Scenario
        purgeReferenceUnits(masterId, slaveId, chsId, cvId);
        createBundleUnit(masterId, slaveId, chsId, cvId);
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit newTruck = CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), "NewTruck30");
                CarrierVisit visit = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), vvId);
                Unit slaveUnit = reloadUnitById(slaveId);
                UnitFacilityVisit payloadUfv = slaveUnit.getUnitActiveUfv();
                RectifyParms parms = new RectifyParms();
                // Still no departure. Rectifying the payload to S60_LOADED with a new inbound
                // truck and the outbound vessel is expected to place it at a vessel position as a
                // standalone PRIMARY unit.
                parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
                parms.setIbCv(newTruck);
                parms.setObCv(visit);
                parms.setExplicitDetach(Boolean.TRUE); //Payload in BUNDLED state will explicitly detached from Master
                try {
                    payloadUfv.rectify(parms);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }

                Unit masterUnit = reloadUnitById(masterId);
                Unit chsUnit = reloadUnitById(chsId);

                assertNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());

                assertEquals(LocTypeEnum.TRUCK, masterUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.VESSEL, slaveUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.TRUCK, chsUnit.findCurrentPosition().getPosLocType());

                assertNotNull(masterUnit.getUnitCombo());

                assertNull(slaveUnit.getUnitCombo());

                assertNotSame(masterUnit.getInboundCv(), slaveUnit.getInboundCv());
                assertEquals(EqUnitRoleEnum.PRIMARY, slaveUnit.getUnitEqRole());

            }
        });


        //Eighth Scenario
        purgeReferenceUnits(masterId, slaveId, chsId, cvId);
        createBundleUnit(masterId, slaveId, chsId, cvId);
        departUnitByTruck(cvId);
        assertBundleUnitEventHistory(masterId, slaveId, chsId);
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Like the third scenario, but also expects the master and slave to end with
                // different outbound carriers after the detach.
                CarrierVisit visit = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), vvId);
                Unit slaveUnit = reloadUnitById(slaveId);
                // The master stays on the truck.
                UnitFacilityVisit slaveUfv = slaveUnit.getUnitActiveUfv();
                RectifyParms parms = new RectifyParms();
                parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                parms.setObCv(visit);
                parms.setExplicitDetach(Boolean.TRUE); //Payload in BUNDLED state will explicitly detached from Master

                try {
                    slaveUfv.rectify(parms);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }

                Unit masterUnit = reloadUnitById(masterId);
                Unit chsUnit = reloadUnitById(chsId);
                assertNotNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(chsUnit.getUnitActiveUfv().getUfvTimeOut());

                assertEquals(LocTypeEnum.TRUCK, masterUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.YARD, slaveUnit.findCurrentPosition().getPosLocType());
                assertEquals(LocTypeEnum.TRUCK, chsUnit.findCurrentPosition().getPosLocType());

                assertNotSame(masterUnit.getOutboundCv(), slaveUnit.getOutboundCv());

                assertNotNull(masterUnit.getUnitCombo());
                assertNull(slaveUnit.getUnitCombo());

            }
        });

    }

    /**
     * Clears the chassis, slave and master units and the truck visit in one transaction. Vessel
     * and other truck visits created by the scenarios are left in place.
     */
    private void purgeReferenceUnits(final String inMasterId, final String inSlaveId, final String inChsId, final String inCv) {
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(inChsId);
                purgeUnitsByEqId(inSlaveId);
                purgeUnitsByEqId(inMasterId);
                purgeCarrierVisit(inCv);
            }
        });
    }

    /**
     * Builds and delivers one bundle in three committed transactions: reference data and a new
     * active truck, then the two in-yard containers at K13.2 and K11.2, then bundling and the
     * delivery move. Keys pass between transactions through one-element arrays.
     */
    private void createBundleUnit(final String inMasterId, final String inSlaveId, final String inChsId, final String inCvId) {

        final Long[] cvGkey = new Long[1];
        final Serializable masterUfv[] = new Serializable[1];
        final Serializable[] slaveUfv = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                findOrCreateTestChs(inChsId);
                CarrierVisit outTruck =
                        CarrierVisit.createActiveTruckVisit(ContextHelper.getThreadFacility(), inCvId);

                assertNotNull(outTruck);
                cvGkey[0] = outTruck.getCvGkey();
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                Equipment masterEquipment = createContainer(inMasterId, "2200");
                Equipment slaveEquipment = createContainer(inSlaveId, "2200");

                try {
                    UnitFacilityVisit ufv = InventoryTestUtils.createInYardUfv(masterEquipment, "K13.2");
                    UnitFacilityVisit ufv2 = InventoryTestUtils.createInYardUfv(slaveEquipment, "K11.2");
                    masterUfv[0] = ufv.getUfvGkey();
                    slaveUfv[0] = ufv2.getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("yard unit creation failed!", inBizViolation);
                    return;
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            @Override
            protected void doInTransaction() {
                Unit chsUnit;
                Chassis chs = Chassis.findChassis(inChsId);
                assertNotNull(chs);
                CarrierVisit truckVisit = CarrierVisit.hydrate(cvGkey[0]);
                Equipment slaveEquip = Equipment.findEquipment(inSlaveId);
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(masterUfv[0]);
                Unit masterUnit = reloadUnitById(inMasterId);
                chsUnit = reloadUnitById(inMasterId);

                // The line operator is set on the master and then on each payload unit returned
                // after attaching. The null and empty check keeps the loop away from a bundle
                // without payloads.
                masterUnit.setUnitLineOperator(getTestLineOp1());

                try {
                    masterUnit.attachEquipment(slaveEquip, EqUnitRoleEnum.PAYLOAD, Boolean.TRUE);
                    chsUnit = masterUnit.attachEquipment(chs, EqUnitRoleEnum.CARRIAGE, false, true, true, true);
                    assertNotNull(chsUnit);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

                Collection<Unit> payloadUnits = masterUnit.getPayloadUnits();
                if (payloadUnits != null && !payloadUnits.isEmpty()) {
                    for (Unit payloadUnit : payloadUnits) {
                        payloadUnit.setUnitLineOperator(getTestLineOp1());
                    }
                }

                // The outbound truck is set on the master and chassis visits. The truck is moved
                // to ARRIVED, and then the master is moved onto it with a move kind derived from
                // UNIT_DELIVER.
                UnitFacilityVisit ufvChs = chsUnit.getUnitActiveUfv();
                ufv.setUfvObCv(truckVisit.getCvGkey());
                ufvChs.setUfvObCv(truckVisit.getCvGkey());

                assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

                // Deliver Units to Truck
                truckVisit.skipToPhase(CarrierVisitPhaseEnum.ARRIVED);
                LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, null, null);
                MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_DELIVER), ArgoUtils.timeNow());
                Yard yard = ContextHelper.getThreadYard();
                moveInfo.setYardGkey(yard.getYrdGkey());
                try {
                    ufv.move(truckPos, moveInfo);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
    }

    /**
     * Delivers a chassis that carries a second chassis as payload, departs the truck and then
     * returns the master to the yard. It checks that both chassis follow the master's position
     * each way. The lambdas write to one-element arrays because captured locals must be
     * effectively final.
     */
    public void testPayloadPositionOfDeliverBundleChassis() {


        final LocPosition yardPosition[] = new LocPosition[1];

        final Serializable[] cvGkey = new Serializable[1];

        final String cvId = "LGKTRK";

        final String chsId = "LGKZ0236339";
        final String slaveId = "LGKZ1236339";

        sessionForYard1111().invokeRunnable(
                () -> {
                    purgeUnitsByEqId(slaveId);
                    purgeUnitsByEqId(chsId);
                    purgeCarrierVisit(cvId);
                }
        );

        sessionForYard1111().invokeRunnable(
                () -> {
                    findOrCreateTestChs(chsId);
                    findOrCreateTestChs(slaveId);
                }
        );

        sessionForYard1111().invokeRunnable(
                () -> {
                    Serializable ufvGkey = null;
                    Chassis chs = Chassis.findChassis(chsId);
                    Chassis.findChassis(slaveId);
                    CarrierVisit cv = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), cvId);
                    cvGkey[0] = cv.getCvGkey();

                    try {
                        InventoryTestUtils.createInYardUfv(chs, "A12.2");
                    } catch (BizViolation inBizViolation) {
                        failOnException("yard unit creation failed!", inBizViolation);
                        return;
                    }
                }
        );

        sessionForYard1111().invokeRunnable(
                () -> {
                    Unit chsUnit = reloadUnitById(chsId);
                    try {

                        Chassis chs = Chassis.findChassis(slaveId);
                        // attachPayload is used here instead of attachEquipment with the PAYLOAD
                        // role; the later events expect the second chassis to be recorded as
                        // payload.
                        chsUnit.attachPayload(chs);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
        );

        sessionForYard1111().invokeRunnable(
                () -> {

                    CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                    Yard yard = ContextHelper.getThreadYard();

                    Unit chsUnit = reloadUnitById(chsId);
                    Unit chsUnit1 = reloadUnitById(slaveId);
                    UnitFacilityVisit ufvChs = chsUnit.getUnitActiveUfv();
                    UnitFacilityVisit ufvChs1 = chsUnit1.getUnitActiveUfv();

                    ufvChs.setUfvObCv(cv.getCvGkey());
                    ufvChs1.setUfvObCv(cv.getCvGkey());

                    assertTrue(ufvChs.getUfvLastKnownPosition().isYardPosition());
                    // The master's yard position is saved before delivery and serves as the
                    // expected position after the return to the yard.
                    yardPosition[0] = ufvChs.getUfvLastKnownPosition();
                    cv.skipToPhase(CarrierVisitPhaseEnum.WORKING);
                    LocPosition truckPos = LocPosition.createTruckPosition(cv, null, null);
                    // The move kind is derived from UNIT_CARRIAGE_DELIVER, not UNIT_DELIVER, and
                    // the truck is put in WORKING rather than ARRIVED before the move.
                    MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(MoveEvent.eventEnum2MoveKind(EventEnum.UNIT_CARRIAGE_DELIVER), ArgoUtils.timeNow());
                    moveInfo.setYardGkey(yard.getYrdGkey());
                    ufvChs.move(truckPos, moveInfo);
                }
        );

        sessionForYard1111().invokeRunnable(
                () -> {
                    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                    try {
                        CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                        cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
                    } catch (BizViolation bv) {
                        failOnException("", bv);
                    }
                });

        sessionForYard1111().invokeRunnable(
                () -> {
                    Unit chsUnit1 = reloadUnitById(slaveId);
                    Unit chsUnit = reloadUnitById(chsId);

                    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_DELIVER, chsUnit));
                    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_OUT_GATE, chsUnit));
                    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_DELIVER, chsUnit1));
                    assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_OUT_GATE, chsUnit1));


                    UnitFacilityVisit masterChsUfv = chsUnit.getUnitActiveUfv();
                    UnitFacilityVisit slaveChsUfv = chsUnit1.getUnitActiveUfv();

                    // Both chassis are expected at a position whose location id equals the truck
                    // visit id LGKTRK. The payload is not moved directly, so this checks that it
                    // follows the master.
                    assertEquals("Position Of Master chassis is not updated to Truck ", "LGKTRK", masterChsUfv.getUfvLastKnownPosition().getPosLocId());
                    assertEquals("Position Of payload chassis is not updated to Truck ", "LGKTRK", slaveChsUfv.getUfvLastKnownPosition().getPosLocId());


                    UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                    try {
                        // Returning only the master chassis is expected to put both chassis back
                        // at the saved yard position, which the next transaction checks.
                        um.returnDeliveredUnitToYard(masterChsUfv);
                    } catch (BizViolation bv) {
                        failOnException("", bv);
                    }
                });

        sessionForYard1111().invokeRunnable(
                () -> {

                    Unit chsUnit1 = reloadUnitById(slaveId);
                    Unit chsUnit = reloadUnitById(chsId);
                    UnitFacilityVisit masterChsUfv = chsUnit.getUnitActiveUfv();
                    UnitFacilityVisit slaveChsUfv = chsUnit1.getUnitActiveUfv();

                    assertEquals("Position Of Master chassis is not reverted to yard ", yardPosition[0], masterChsUfv.getUfvLastKnownPosition());
                    assertEquals("Position Of payload chassis is not reverted to yard ", yardPosition[0], slaveChsUfv.getUfvLastKnownPosition());
                }
        );

    }


    /**
     * Finds the truck visit by facility, TRUCK type and id, then transitions it to DEPARTED with
     * its onboard units. This moves the delivered bundle out through the gate.
     */
    private void departUnitByTruck(final String inCvId) {


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                try {
                    CarrierVisit outTruck = CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), LocTypeEnum.TRUCK, inCvId);
                    cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, outTruck, null, false);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
    }

    /**
     * Checks the common state after delivery and departure: DELIVER and OUT_GATE variants per
     * role, a time-out on all three units, and matching time-outs on master and slave.
     */
    private void assertBundleUnitEventHistory(final String inMasterId, final String inSlaveId, final String inChassisId) {

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit masterUnit = reloadUnitById(inMasterId);
                Unit slaveUnit = reloadUnitById(inSlaveId);
                Unit chsUnit = reloadUnitById(inChassisId);

                assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DELIVER, masterUnit));
                assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_OUT_GATE, masterUnit));

                assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_DELIVER, slaveUnit));
                assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_OUT_GATE, slaveUnit));

                assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_DELIVER, chsUnit));
                assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_CARRIAGE_OUT_GATE, chsUnit));

                assertNotNull(masterUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(slaveUnit.getUnitActiveUfv().getUfvTimeOut());
                assertNotNull(chsUnit.getUnitActiveUfv().getUfvTimeOut());
                assertTimestamp("Master and Slave Unit Time out is Not Equal", masterUnit.getUnitActiveUfv().getUfvTimeOut(), slaveUnit.getUnitActiveUfv().getUfvTimeOut());
            }
        });
    }

    /**
     * Shared reroute check. With TRUE, the payload must match the primary's two ports and outbound
     * carrier and carry PAYLOAD_REROUTE. With FALSE, it must not carry that event. In both cases
     * the primary must carry REROUTE.
     */
    private void assertPayloadRoutingFields(Unit inMasterUnit, Unit inSlaveUnit, Boolean inBoolean) {

        if (inBoolean) {
            assertEquals(inMasterUnit.getUnitRouting().getRtgPOD1(), inSlaveUnit.getUnitRouting().getRtgPOD1());
            assertEquals(inMasterUnit.getUnitRouting().getRtgPOD2(), inSlaveUnit.getUnitRouting().getRtgPOD2());
            assertEquals(inMasterUnit.getOutboundCv(), inSlaveUnit.getOutboundCv());
            assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_REROUTE, inSlaveUnit));

        } else {
            assertNotSame(inMasterUnit.getUnitRouting().getRtgPOD1(), inSlaveUnit.getUnitRouting().getRtgPOD1());
            assertNotSame(inMasterUnit.getUnitRouting().getRtgPOD2(), inSlaveUnit.getUnitRouting().getRtgPOD2());
            assertFalse(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_PAYLOAD_REROUTE, inSlaveUnit));

        }

        assertTrue(getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_REROUTE, inMasterUnit));
    }

    /**
     * Builds the routing changes (category, destination, PODs, declared outbound visit, line) used by the reroute tests.
     */
    private static void buildFieldChanges() {
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint(POD_ID, POD_UNLOC);
        _podGkey = pod.getPointGkey();
        RoutingPoint pod2 = RoutingPoint.findOrCreateRoutingPoint(POD2_ID, POD2_UNLOC);
        _pod2Gkey = pod2.getPointGkey();
        CarrierVisit outTruck = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), VV_ID);
        CHANGED_FIELDS = new FieldChanges();
        CHANGED_FIELDS.setFieldChange(UnitField.UFV_CATEGORY, UnitCategoryEnum.DOMESTIC);
        CHANGED_FIELDS.setFieldChange(UnitField.UFV_DESTIN, "AKL");
        CHANGED_FIELDS.setFieldChange(UnitField.UFV_POD, _podGkey);
        CHANGED_FIELDS.setFieldChange(UnitField.UFV_POD2, _pod2Gkey);
        CHANGED_FIELDS.setFieldChange(UnitField.UFV_DECLARED_OB_CV, outTruck.getPrimaryKey());
        CHANGED_FIELDS.setFieldChange(UnitField.UFV_LINE_OPERATOR, _lineGkey);
    }

    /**
     * Wraps the changes in a one-operation request for a single facility visit key, using the test
     * user context at yard 1111.
     */
    private BizRequest cookUpTestBizRequest(Serializable inUfvGkey, FieldChanges inChanges) {
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", inChanges, new Serializable[]{inUfvGkey});
        request.addCrudOperation(crud);

        return request;
    }

    /**
     * Returns an advised or active unit already declared on this train, or else on the generic
     * train visit. An advised unit is first re-advised to the given car position. If no such unit
     * exists, a new containerized unit is created with the generic carrier outbound, in the slot
     * made from the car id and the position, for example CAR001 and 1 give CAR0011. A null car id
     * defaults to CAR1, and a null position gives just the car id.
     */
    private Unit findOrCreatePreadvisedTrainUnit(CarrierVisit inTrainVisit, Equipment inPrimaryEq,
                                                 String inCarId, String inDoorDirection, String inPositionOnCar) throws BizViolation {

        if (inTrainVisit.getCvCarrierMode() != LocTypeEnum.TRAIN) {
            throw new IllegalArgumentException("expected a TRAIN CarrierVisit " + inTrainVisit);
        }
        Facility facility = inTrainVisit.getCvFacility();
        if (facility == null) {
            throw new IllegalArgumentException("can not create inbound unit for a generic CarrierVisit");
        }
        if (inPrimaryEq == null) {
            throw new IllegalArgumentException("inPrimaryEq is null");
        }
        Complex complex = facility.getFcyComplex();
        String carId = (inCarId != null) ? inCarId : "CAR1";

        Unit unit = findUnitByDeclaredIbCarrier(inPrimaryEq, inTrainVisit);
        if (unit == null) {
            unit = findUnitByDeclaredIbCarrier(inPrimaryEq, CarrierVisit.getGenericTrainVisit(complex));
        }
        if (unit != null) {
            UnitVisitStateEnum unitState = unit.getUnitVisitState();
            if (UnitVisitStateEnum.ADVISED.equals(unitState) || UnitVisitStateEnum.ACTIVE.equals(unitState)) {
                // an advised unit is re-advised to this train position; an active one is returned as is
                if(UnitVisitStateEnum.ADVISED.equals(unit.getUnitVisitState())) {
                    LocPosition inboundPos = LocPosition.createTrainPosition(inTrainVisit, carId, inPositionOnCar, inDoorDirection);
                    unit.adviseToFacility(facility, inboundPos, null);
                }
                return unit;
            }
        }
        CarrierVisit obCv = CarrierVisit.getGenericCarrierVisit(complex);
        String slot = carId + ((inPositionOnCar != null) ? inPositionOnCar : "");
        UnitFacilityVisit ufv;
        ufv = getMngr().createContainerizedUnit(null, facility, inTrainVisit, obCv,
                inPrimaryEq, slot, inDoorDirection, null);
        unit = ufv.getUfvUnit();
        return unit;
    }

    /**
     * Test if event link to primary event is set or not in subsequent payload event.
     * eg : Master Bundle already advised and received payload container to bundle.
     * Then subsequent operation is yard move on primary, yard move should link to parent and primary event should link to yard move of payload which is a derived event
     */
    public void testPrimaryEventLink() {

        // Records the primary's YARD_SHIFT and then the payload's PAYLOAD_YARD_SHIFT by hand, in a
        // single session. It expects the payload event to link back to the primary event even
        // though no move was performed.
        final String ctrId = "TPEU1234001";
        final String slaveId = "TPEU2234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId(slaveId);
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();

        try {
            makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            makeUfv(slaveId, UfvTransitStateEnum.S40_YARD);

            Unit unit = reloadUnitById(ctrId);
            attach(ctrId, slaveId, EqUnitRoleEnum.PAYLOAD);

            unit.recordUnitEvent(EventEnum.UNIT_YARD_SHIFT, null, null);

            Unit slaveUnit = reloadUnitById(slaveId);
            slaveUnit.recordUnitEvent(EventEnum.UNIT_PAYLOAD_YARD_SHIFT, null, null);

            Event primaryEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_YARD_SHIFT, unit);
            Event slaveEvent = (Event) getServiceManager().getMostRecentEvent(EventEnum.UNIT_PAYLOAD_YARD_SHIFT, slaveUnit);

            assertEquals(primaryEvent, slaveEvent.getEvntPrimaryEventGkey());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();
    }
}
