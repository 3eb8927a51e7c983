/*
 * Exercises the server call that picks the next slot on a truck's carriage (a chassis, a cassette
 * or a bombcart) for a dispatched work instruction. Each test builds one or more work instructions
 * with planMoveAndPrepareChassis, each in its own Hibernate session, and can place some units on
 * the carriage first. It then calls runPositionCalculationScenario, which attaches the carriage to
 * the test truck, calls the inventory facade and turns the returned index into a slot label of the
 * carriage type. setUp and tearDown both reset the yard parameter "TRKSSQ" to "0", so only the
 * tests that set it to "1" see the other slot order.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.api.IEquipmentFinder;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.api.SearchResults;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.xpscache.constants.HasTrailer;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.hibernate.AssertionFailure;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * JUnit 3 style suite: JUnit runs each public method whose name starts with "test", with setUp
 * before it and tearDown after it; most tests share the truck named by CHE_NAME and the chassis
 * named by CHASSIS_ID.
 */
public class UnitControlManagerSaTestSuite extends AbstractInventoryTestCase  {

    /**
     * JUnit 3 passes the name of the test method to run; it goes straight to the base class.
     */
    public UnitControlManagerSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Name of the yard work queue that every planned work instruction is put on; it is found or
     * created on each planning call.
     */
    private static final String WQ_NAME = "TEST";
    /**
     * Point of work tied to WQ_NAME; planMoveAndPrepareChassis creates it in the thread's yard
     * when the lookup by this name returns null.
     */
    private static final String POW_NAME = "TPOW";
    /**
     * Work shift linked to the work queue before each work instruction is created.
     */
    private static final String SHIFT_NAME = "DEFAULT";
    /**
     * Unit that each test dispatches or places; setUp purges it, so getUfvById makes a new
     * container of the type the test asks for.
     */
    private static final String UNIT_ID = "TEST11000110";
    /**
     * Second unit, used either as a unit already on the carriage or as the first twin; each test
     * that uses it purges it first, since setUp does not.
     */
    private static final String UNIT_2_ID = "TEST2200010";
    private static final String UNIT_3_ID = "TEST3300010";
    private static final String UNIT_4_ID = "TEST4400010";
    private static final String UNIT_5_ID = "TEST5500010";
    private static final String UNIT_6_ID = "TEST6600010";
    /**
     * Carriage used by the chassis tests; setUp marks its equipment type as fitting both 20' and
     * 40' units when the chassis already exists.
     */
    private static final String CHASSIS_ID = "CHSJ11000010";
    /**
     * Carriage for the cassette test; its type "40CT" gets the labels "U,V,W,X,Y" in setUp.
     */
    private static final String CASSETTE_ID = "CASJ11000010";
    /**
     * Short name of the truck (CHE) given to the position calculation; setUp deletes any CHE with
     * this name in the thread's yard, and setupPositionTestData finds or creates it again.
     */
    private static final String CHE_NAME = "TRK01";
    /**
     * The PROPERTY_ keys index the map built by setupPositionTestData and read back in
     * runPositionCalculationScenario.
     */
    private static final String PROPERTY_CHE_GKEY = "PROPERTY_CHE_GKEY";
    private static final String PROPERTY_DISPATCH_WI_GKEY = "PROPERTY_DISPATCH_WI_GKEY";
    private static final String PROPERTY_CHASSIS_EQUIP_GKEY = "PROPERTY_CHASSIS_EQUIP_GKEY";
    /**
     * No map entry is made under this key for the "40CB" bombcart type, which makes the caller
     * fall back to the equipment finder's bombcart type.
     */
    private static final String PROPERTY_EQUIP_TYPE_GKEY = "PROPERTY_EQUIP_TYPE_GKEY";

    /**
     * Runs two sessions: the first removes state that earlier runs may have left (unit, truck, fit
     * flags of the carriage types), and the second sets the slot labels of the cassette and
     * bombcart types and resets "TRKSSQ" to "0".
     */
    @Override
    protected void setUp() throws Exception {
        // The base class setup runs before any Hibernate session is opened here.
        super.setUp();
        Logger logger = LOGGER;
        // Logger.getLogger is a static log4j method, so the value held in logger plays no part;
        // each of these calls raises one named class's logger to DEBUG.
        logger.getLogger(AbstractExtensionCallback.class).setLevel(Level.DEBUG);
        logger = LOGGER;
        logger.getLogger(UnitControlManagerPea.class).setLevel(Level.DEBUG);
        logger = LOGGER;
        logger.getLogger(InventoryControlUtils.class).setLevel(Level.DEBUG);
        logger = LOGGER;
        logger.getLogger(InventoryTestUtils.class).setLevel(Level.DEBUG);


        // Code extensions are loaded before any session opens, so the unit and work-instruction
        // code called later can use them.
        InventoryTestUtils.loadSystemProvidedCodeExtensions();

        startHibernateAtYard1111();
        // Only UNIT_ID is purged for every test; tests that also use UNIT_2_ID or UNIT_3_ID purge
        // those themselves.
        purgeUnitsByEqId(UNIT_ID);
        Chassis testChassis = Chassis.findChassis(CHASSIS_ID);
        if (testChassis != null) {
            // Both fit flags are set on the equipment type, not on the chassis, so they apply to
            // every chassis of that type; when the chassis is not found yet the flags are left as
            // they are.
            testChassis.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS20, Boolean.TRUE);
            testChassis.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS40, Boolean.TRUE);
        }
        Chassis testCassette = Chassis.findChassis(CASSETTE_ID);
        if (testCassette != null) {
            testCassette.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS20, Boolean.TRUE);
            testCassette.getEqEquipType().setFieldValue(ArgoRefField.EQTYP_FITS40, Boolean.TRUE);
        }
        // The yard key comes from the thread context set up by startHibernateAtYard1111, so this
        // must run inside that session.
        purgeCheByName(CHE_NAME, (Long) ContextHelper.getThreadYardKey());
        // The purge session ends before the second one opens, so the label setup below starts from
        // state the purge has already changed.
        endHibernate();


        startHibernateAtYard1111();
        // The returned user context is discarded; the call only reads the thread context.
        ContextHelper.getThreadUserContext();
        findOrCreateTestCasette();

        findOrCreateTestBombcart();
        // "0" is the value every test starts with; the tests that expect slots from the other end
        // of the label list set it to "1" themselves.
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "0");
        endHibernate();
    }

    /**
     * Runs the base teardown first, then opens a short session just to put "TRKSSQ" back to "0",
     * so a test that set it to "1" leaves nothing behind for the next one.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        startHibernateAtYard1111();
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "0");
        endHibernate();
    }


    /**
     * One planned 20' unit ("2200") on a "C60" chassis labelled "1,2,3,4,5" with nothing on it;
     * the test expects the first label, "1".
     */
    public void test20FooterPositionOnEmptyChassis() {

        String carriageEquipmentType = "C60";
        String unitEquipmentType = "2200";

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            // A null slot and false for placement leave the work instruction in PLANNED stage with
            // no carriage attached; "TRKV01" only names the truck visit that is found or created.
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        // The candidate list holds every work instruction the calculation may weigh; here that is
        // only the one being dispatched.
        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        // runPositionCalculationScenario converts the returned index with the carriage type's
        // labels, so the assertion compares labels, not indexes.
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Same single 20' unit, but the labels ",2,,4,5" leave slots 1 and 3 empty; the test expects
     * "5" rather than "2".
     */
    public void test20FooterPositionOnEmptyChassisWithLimitedSlots() {

        String carriageEquipmentType = "C60";
        String unitEquipmentType = "2200";

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        // The label string is written to the "C60" equipment type itself, so it stays on that type
        // until a later call changes it again.
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                ",2,,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "5", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * With "TRKSSQ" set to "1" and the full labels "1,2,3,4,5", a single 20' on an empty chassis
     * is expected at "5", the other end from the "1" of the first test.
     */
    public void test20FooterPositionOnEmptyChassisWithReverseLoadingOrder() {

        String carriageEquipmentType = "C60";
        String unitEquipmentType = "2200";

        startHibernateAtYard1111();
        // The parameter is changed in its own session before planning, so it is already set when
        // the facade runs later; tearDown and the next setUp put it back to "0".
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "5", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * "TRKSSQ" is "1" and the labels "1,,3,," leave only slots 1 and 3 named; the test expects
     * "3", the last named slot, for a single 20'.
     */
    public void test20FooterPositionOnEmptyChassisWithReverseLoadingOrderAndLimitedAllowedSlots() {

        String carriageEquipmentType = "C60";
        String unitEquipmentType = "2200";

        startHibernateAtYard1111();
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,,3,,", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "3", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Cassette case: the scenario uses CASSETTE_ID with type "40CT" and passes null labels, so the
     * "U,V,W,X,Y" set in setUp stay; a 20' is expected at "U".
     */
    public void test20FooterPositionOnEmptyCassette() {

        String carriageEquipmentType = "40CT";
        String unitEquipmentType = "2200";

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            // Planning still names CHASSIS_ID, with the cassette type; the calculation itself is
            // run against CASSETTE_ID.
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        // Null labels keep the type's existing labels; the default "1,2,3,4,5" is written only
        // when the type has none.
        String positionSlot = runPositionCalculationScenario(CASSETTE_ID, carriageEquipmentType,
                null, wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "U", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Bombcart case: no carriage id is given when planning or when running the scenario, so no
     * chassis is made; a 40' unit ("4200") is expected at "b".
     */
    public void test40FooterPositionOnEmptyBombcart() {

        String carriageEquipmentType = "40CB";
        String unitEquipmentType = "4200";

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, null,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        // For "40CB" setupPositionTestData stores no equipment type key, so the labels come from
        // the type returned by the equipment finder's bombcart lookup.
        String positionSlot = runPositionCalculationScenario(null, carriageEquipmentType,
                null, wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "b", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Same bombcart case after marking the "20CB" type obsolete; the expected label is still "b".
     */
    public void test40FooterPositionOnEmptyBombcartWithObsoleteBombcartType() {

        String carriageEquipmentType = "40CB";
        String unitEquipmentType = "4200";

        // Mark the 20' bombcart type obsolete so only the 40' type remains usable
        startHibernateAtYard1111();
        // findOrCreateEquipType makes the "20CB" type if it does not exist yet, so the obsolete
        // state can be set either way.
        EquipType bombcartType = EquipType.findOrCreateEquipType("20CB");
        bombcartType.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, null,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        String positionSlot = runPositionCalculationScenario(null, carriageEquipmentType,
                null, wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "b", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * A 40' unit on the empty "C60" chassis with labels "1,2,3,4,5" is expected at "2", where a
     * 20' in the same setup gets "1".
     */
    public void test40FooterPositionOnEmptyChassis() {

        String carriageEquipmentType = "C60";
        String unitEquipmentType = "4200";

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "2", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * With labels "1,,3,4,5" (slot 2 unnamed) the 40' is expected at "4" instead of "2".
     */
    public void test40FooterPositionOnEmptyChassisWithLimitedSlots() {

        String carriageEquipmentType = "C60";
        String unitEquipmentType = "4200";

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionIndex was unexpectedly null", positionSlot);
        assertEquals("Unexpected position index found", "4", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * UNIT_2_ID is placed on slot "1" first; a second 20' for the same chassis is then expected at
     * "3".
     */
    public void test20FooterOnChassisOccupiedByA20() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            // Here the truck visit id is CHE_NAME rather than "TRKV01"; true places the unit on
            // the chassis at slot "1" and creates its work instruction as CARRY_UNDERWAY.
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "1", CHASSIS_ID, carriageEquipmentType,
                    CHE_NAME, true);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, CHE_NAME, false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        // Both work instructions are candidates, so the calculation can see the unit already on
        // slot "1".
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "3", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Two planned 20's that are not twinned, neither on the chassis; each is expected at "1" when
     * computed for itself.
     */
    public void testTwo20FootersOnEmptyChassisIgnoringSequence() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            // The sequence is only logged at warn level; the test does not assert on it.
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        // The later-planned work instruction is computed first; the one planned first is computed
        // afterwards with the same candidates.
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");

        // now try to calculate for the first WI and it should also be one
        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Two planned 20's twinned with each other; each is expected at "1" with full labels.
     */
    public void testTwinned20FootersOnEmptyChassisInSequence() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        // now twin them up
        startHibernateAtYard1111();
        // The twin link is made in its own session after both work instructions exist, since it
        // needs both gkeys.
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Twinned 20's with labels "1,2,3,," (slots 4 and 5 unnamed); both are still expected at "1".
     */
    public void testTwinned20FootersOnEmptyChassisInSequenceWithLimitedSlots() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        // now twin them up
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,,", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,,", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Twinned 20's with labels "3,1,2,,"; the first is expected at "3", and once it is recorded
     * there as CARRY_UNDERWAY the second is expected at "2".
     */
    public void testTwinned20FootersOnEmptyChassisInSequenceWithLimitedSlotsAndFirstUnitOnCarriage() throws BizViolation {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        // now twin them up
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        // With labels "3,1,2,," the first named label is "3", and that is what the test expects
        // for the first twin.
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "3,1,2,,", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "3", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");

        // Update carriage index on first WI
        startHibernateAtYard1111();
        // The work instruction is hydrated again because the one kept from planning belongs to a
        // session that has ended.
        wi = WorkInstruction.hydrate(wi.getWiGkey());
        // Stage and slot are both set on the first twin, so the second calculation sees that unit
        // as carried on slot "3".
        wi.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        wi.getWiToPosition().updatePosSlotOnCarriage(positionSlot);
        endHibernate();

        // Same candidates and labels as before; only the first twin's stored state has changed,
        // and the result moves from "3" to "2".
        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "3,1,2,,", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "2", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }


    /**
     * Twinned 20's with "TRKSSQ" at "1" and labels "1,2,3,,"; both are expected at "3", the last
     * named slot.
     */
    public void testTwinned20FootersOnEmptyChassisInSequenceWithReverseLoadingOrder() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
        endHibernate();

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        // now twin them up
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,,", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "3", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");

        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,,", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "3", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Twinned 20's computed in the other order (second twin first); both are still expected at
     * "1".
     */
    public void testTwinned20FootersOnEmptyChassisOutOfSequence() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        // now twin them up
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");

        // now try to calculate for the first WI and it should also be one
        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found ", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * With "TRKSSQ" at "1", a third 20' (UNIT_3_ID) already sits on slot "5"; both twins computed
     * for the same chassis are expected at "3".
     */
    public void testTwinned20FootersOnChassisOccupiedByA20OutOfSequenceWithReverseLoadingOrder() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
        endHibernate();

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        purgeUnitsByEqId(UNIT_3_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        WorkInstruction wi3 = null;
        try {
            startHibernateAtYard1111();
            // Placed with slot "5"; both the to-position slot and the move stage are then set as
            // well, inside the same session before it ends.
            wi3 = planMoveAndPrepareChassis(UNIT_3_ID, "2200", "5", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", true);
            wi3.getWiToPosition().updatePosSlotOnCarriage("5");
            wi3.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        // now twin them up
        startHibernateAtYard1111();
        // Only the first two work instructions are twinned; the third stays a separate candidate.
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        fullCandidateWIsList.add(wi3.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "3", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");

        // now try to calculate for the first WI and it should also be three
        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "3", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * "TRKSSQ" is "1" and labels "1,2,3,,"; the second twin is expected at "3", and once it is
     * recorded there the first twin is expected at "1".
     */
    public void testTwinned20FootersOnChassisOccupiedBySecondTwinOutOfSequenceWithReverseLoadingOrder()
            throws BizViolation {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
        endHibernate();

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        purgeUnitsByEqId(UNIT_3_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_2_ID + " with sequence: " + wi.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "2200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, null, CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            LOGGER.warn("Created non-twinned WI for unit " + UNIT_ID + " with sequence: " + wi2.getWiSequence());
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        // now twin them up
        startHibernateAtYard1111();
        InventoryTestUtils.twinUpPlans(wi, wi2);
        endHibernate();

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,,", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "3", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");

        // Update carriage index on second WI
        startHibernateAtYard1111();
        // A separately hydrated copy is changed, because wi2 belongs to a session that has ended.
        WorkInstruction wiTest = WorkInstruction.hydrate(wi2.getWiGkey());
        wiTest.getWiToPosition().updatePosSlotOnCarriage(positionSlot);
        wiTest.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
        endHibernate();

        // now try to calculate for the first WI and it should be one
        positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,,", wi.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * With "TRKSSQ" at "1", a 20' sits on slot "5"; a 40' for the same chassis is expected at "2".
     */
    public void test40FooterOnChassisOccupiedByA20WithReverseLoadingOrder() {

        String carriageEquipmentType = "C60";


        startHibernateAtYard1111();
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
        endHibernate();

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "5", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", true);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "4200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            // The slot "1" passed here is not used, because false skips attaching the unit to the
            // carriage.
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, "1", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "2", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * A 20' sits on slot "1"; a 40' for the same chassis is then expected at "4", not at the "2"
     * it gets on an empty chassis.
     */
    public void test40FooterOnChassisOccupiedByA20() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        endHibernate();

        WorkInstruction wi = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "1", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", true);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        String unitEquipmentType = "4200";

        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, "1", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi2.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositionSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "4", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * Two 20's sit on slots "1" and "3"; a third 20' is expected at "5".
     */
    public void test20FooterOnChassisOccupiedByTwo20s() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        purgeUnitsByEqId(UNIT_3_ID);
        endHibernate();

        WorkInstruction wi = null;
        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "1", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", true);
            endHibernate();
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_3_ID, "2200", "3", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", true);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        //////////////////////////////////////////
        // Double check for position slot data
        ////////////////////////////////////////

        startHibernateAtYard1111();
        // Before the calculation, each placed unit's last known position is read back, to show
        // that attachCarriage stored a slot on the carriage; a null there would make the later
        // result depend on missing data.
        WorkInstruction wiOnboard = (WorkInstruction) _hibernateApi.get(
                WorkInstruction.class, wi.getWiGkey());
        String wiPositionSlotOnCarriage = wiOnboard.getWiUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
        LOGGER.debug("Position: " + wiOnboard.getWiUfv().getUfvLastKnownPosition());
        assertNotNull("Position slot on carriage not correctly set for test wi: " + wiOnboard.describeWi(),
                wiPositionSlotOnCarriage);

        wiOnboard = (WorkInstruction) _hibernateApi.get(
                WorkInstruction.class, wi2.getWiGkey());
        wiPositionSlotOnCarriage = wiOnboard.getWiUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
        LOGGER.debug("Position: " + wiOnboard.getWiUfv().getUfvLastKnownPosition());
        assertNotNull("Position slot on carriage not correctly set for test wi: " + wiOnboard.describeWi(),
                wiPositionSlotOnCarriage);
        endHibernate();

        //////////////////////////////////////////

        String unitEquipmentType = "2200";

        WorkInstruction wi3 = null;
        try {
            startHibernateAtYard1111();
            // The slot "1" is ignored since the unit is not placed; only the two placed units
            // occupy slots.
            wi3 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, "1", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        fullCandidateWIsList.add(wi3.getWiGkey());

        // The three candidates are the two carried units and the planned one; the planned one is
        // being dispatched.
        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi3.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositoinSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "5", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    /**
     * The mirror of the previous test: "TRKSSQ" at "1", 20's sit on slots "5" and "3", and a third
     * 20' is expected at "1".
     */
    public void test20FooterOnChassisOccupiedByTwo20sWithReverseLoadingOrder() {

        String carriageEquipmentType = "C60";

        startHibernateAtYard1111();
        InventoryTestUtils.createOrUpdateEcParameter("TRKSSQ", "1");
        endHibernate();

        startHibernateAtYard1111();
        purgeUnitsByEqId(UNIT_2_ID);
        purgeUnitsByEqId(UNIT_3_ID);
        endHibernate();

        WorkInstruction wi = null;
        WorkInstruction wi2 = null;
        try {
            startHibernateAtYard1111();
            wi = planMoveAndPrepareChassis(UNIT_2_ID, "2200", "5", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", true);
            endHibernate();
            startHibernateAtYard1111();
            wi2 = planMoveAndPrepareChassis(UNIT_3_ID, "2200", "3", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", true);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        //////////////////////////////////////////
        // Double check for position slot data
        ////////////////////////////////////////

        startHibernateAtYard1111();
        WorkInstruction wiOnboard = (WorkInstruction) _hibernateApi.get(
                WorkInstruction.class, wi.getWiGkey());
        String wiPositionSlotOnCarriage = wiOnboard.getWiUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
        LOGGER.debug("Position: " + wiOnboard.getWiUfv().getUfvLastKnownPosition());
        assertNotNull("Position slot on carriage not correctly set for test wi: " + wiOnboard.describeWi(),
                wiPositionSlotOnCarriage);

        wiOnboard = (WorkInstruction) _hibernateApi.get(
                WorkInstruction.class, wi2.getWiGkey());
        wiPositionSlotOnCarriage = wiOnboard.getWiUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
        LOGGER.debug("Position: " + wiOnboard.getWiUfv().getUfvLastKnownPosition());
        assertNotNull("Position slot on carriage not correctly set for test wi: " + wiOnboard.describeWi(),
                wiPositionSlotOnCarriage);
        endHibernate();

        //////////////////////////////////////////

        String unitEquipmentType = "2200";

        WorkInstruction wi3 = null;
        try {
            startHibernateAtYard1111();
            wi3 = planMoveAndPrepareChassis(UNIT_ID, unitEquipmentType, "1", CHASSIS_ID,
                    carriageEquipmentType, "TRKV01", false);
            endHibernate();
        } catch (BizViolation inBizViolation) {
            failOnException("Exception setting up test data", inBizViolation);
        }

        List<Long> fullCandidateWIsList = new ArrayList<>();
        fullCandidateWIsList.add(wi.getWiGkey());
        fullCandidateWIsList.add(wi2.getWiGkey());
        fullCandidateWIsList.add(wi3.getWiGkey());

        String positionSlot = runPositionCalculationScenario(CHASSIS_ID, carriageEquipmentType,
                "1,2,3,4,5", wi3.getWiGkey(), fullCandidateWIsList, false);
        assertNotNull("PositoinSlot was unexpectedly null", positionSlot);
        assertEquals("Unexpected position slot found", "1", positionSlot);
        LogUtils.forceLogAtInfo(LOGGER, "After running test, PositionSlot returned was " + positionSlot
                + " as expected.");
    }

    ///////////////////////////////////
    //// Private Utility Methods //////
    ///////////////////////////////////


    private static WorkInstruction planMoveAndPrepareChassis(String inUnitId,
            String inUnitEqType, String inPositionSlot,
            String inChassisId, String inCarriageEqType, String inTruckId,
            boolean inPlaceUnitOnChassis) throws BizViolation {

        // Create the truck visit to use
        CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), inTruckId);

        // Builds one work instruction for one unit: it finds or makes the truck visit, the chassis
        // (only when an id is given), the unit's facility visit, the work queue with its point of
        // work and shift, and optionally attaches the unit to the chassis. It must run inside an
        // open session; callers open and end one around each call and turn a BizViolation into a
        // test failure.
        Chassis testChassis = null;
        if (inChassisId != null) {
            testChassis = Chassis.findOrCreateChassis(inChassisId, inCarriageEqType, DataSourceEnum.TESTING);
        }

        // The equipment type is used only when the unit does not exist yet; an existing unit keeps
        // the type it already has.
        UnitFacilityVisit ufv = getUfvById(inUnitId, inUnitEqType);
        WorkQueue wq = InventoryTestUtils.findOrCreateWorkQueue(WQ_NAME, WqTypeEnum.YARD);
        PointOfWork pointOfWork = PointOfWork.findPointOfWorkByName(POW_NAME, ContextHelper.getThreadYard());
        // The point of work is created only when the lookup by POW_NAME in the thread's yard
        // returns null, so later calls reuse the first one.
        if (pointOfWork == null) {
            pointOfWork = createPointOfWork(POW_NAME, ContextHelper.getThreadYard());
        }
        // The shift starts at the current time and lasts TimeUnit.HOURS.toMillis(8L), which is
        // 28,800,000 ms.
        WorkShift shift = InventoryTestUtils.findOrCreateWorkShift(SHIFT_NAME, pointOfWork, ArgoUtils.timeNow(),
                TimeUnit.HOURS.toMillis(8L));
        // The queue is linked to the shift, made active and given the point of work before it is
        // saved, so the new work instruction sits on a fully set-up queue.
        wq.updateWqFirstRelatedShift(shift);
        wq.setActive(Boolean.TRUE);
        wq.updateWqPow(pointOfWork);
        HibernateApi.getInstance().saveOrUpdate(wq);
        // The work instruction is a yard move on the unit's yard visit; a placed unit starts as
        // CARRY_UNDERWAY and an unplaced one as PLANNED.
        WorkInstruction wi = InventoryTestUtils.createWorkInstruction(
                ufv.getUyvForYard(ContextHelper.getThreadYard()), wq,
                WiMoveKindEnum.YardMove, inPlaceUnitOnChassis ?
                        WiMoveStageEnum.CARRY_UNDERWAY : WiMoveStageEnum.PLANNED);
        assertNotNull("WorkInstruction for unit on carriage is null", wi);
        // inPositionSlot is read only in this branch; when placement is false the slot a caller
        // passes has no effect.
        if (inPlaceUnitOnChassis) {
            ufv.getUfvUnit().attachCarriage(testChassis, inPositionSlot);
        }

        return wi;
    }

    /**
     * Runs one calculation: in a session it sets up the truck and carriage and reads the truck
     * gkey and carriage type, ends the session, then asks the inventory facade for the next slot
     * index. It returns that index as a label of the carriage type, or null when a null result is
     * expected; every call in this suite passes false.
     */
    @Nullable
    private String runPositionCalculationScenario(String inCarriageEquipmentId,
            String inCarriageEquipmentType,
            String inPositionSlotLabels,
            Long inDispatchWIGkey,
            List<Long> inCandidateWIs,
            boolean inExpectNullPositionSlot) {

        // The session opened here is ended below in both outcomes: with
        // endTransactionAndSession(false) on a setup failure, otherwise with endHibernate after
        // the carriage type is found.
        startHibernateAtYard1111();

        // Setup variables for the position calculation
        UserContext userContext = ContextHelper.getThreadUserContext();
        assertNotNull(userContext);

        // The map stays null when setup fails; failOnException is called before the map is read.
        Map<String, Object> testDataProperties = null;
        boolean exceptionOccurred = false;
        try {
            testDataProperties = setupPositionTestData(CHE_NAME, inCarriageEquipmentId,
                    inCarriageEquipmentType, inPositionSlotLabels);
        } catch (BizViolation inBizViolation) {
            exceptionOccurred = true;
            failOnException("Exception running scenario", inBizViolation);
        } catch (AssertionFailure inAssertionFailure) {
            exceptionOccurred = true;
            failOnException("Exception running scenario", inAssertionFailure);
        } finally {
            // On a setup failure the transaction is ended with false, so the half-made setup is
            // not kept.
            if (exceptionOccurred) {
                endTransactionAndSession(false);
            }
        }
        Long truckGkey = (Long) testDataProperties.get(PROPERTY_CHE_GKEY);


        // The key is missing only on the "40CB" path of setupPositionTestData, which takes the
        // else branch below.
        Long carriageTypeGkey = (Long) testDataProperties.get(PROPERTY_EQUIP_TYPE_GKEY);
        EquipType carriageEquipType = null;
        if (carriageTypeGkey != null) {
            carriageEquipType = EquipType.hydrate(carriageTypeGkey);
        } else {
            // The bombcart type comes from the "equipmentFinder" bean, so its slot labels are the
            // ones used to turn the index into a label.
            IEquipmentFinder equipmentFinder = (IEquipmentFinder) Roastery.getBean("equipmentFinder");
            carriageEquipType = equipmentFinder.findEquipmentTypeForBombcart();
        }
        assertNotNull("Carriage EquipmentType could not be determined. Cannot continue with test.", carriageEquipType);
        // The session ends before the facade call, so the calculation does not run inside this
        // test's own session.
        endHibernate();

        // Run the position calculation method
        IInventoryBizFacade inventoryBizFacade = (IInventoryBizFacade)
                PortalApplicationContext.getBean("inventoryBizFacade");
        // The facade gets the truck gkey, the work instruction being dispatched and every
        // candidate work instruction; a new message collector is made for each call.
        Integer positionIndex = inventoryBizFacade.getNextPositionSlotOnCarriage(userContext,
                MessageCollectorFactory.createMessageCollector(), truckGkey, inDispatchWIGkey, inCandidateWIs);

        String positionSlot = null;
        if (!inExpectNullPositionSlot) {
            assert positionIndex != null;
            // The index is turned into a label with the carriage type's labels; for the "40CT"
            // cassette with "U,V,W,X,Y" the tests expect "U".
            positionSlot = InventoryControlUtils.
                    getPositionSlotStringFromPositionIndex(positionIndex, carriageEquipType);
        } else {
            assert positionIndex == null;

        }
        return positionSlot;
    }

    /**
     * Finds or creates the truck by name in the thread's yard and attaches a carriage to it. For
     * any type other than "40CB" it finds or creates the chassis, sets its type's slot labels and
     * records the chassis and type gkeys. For "40CB" it only gives the truck a fixed chassis id
     * and a general trailer flag, and records no type gkey. It must run inside an open session.
     */
    private static Map<String, Object> setupPositionTestData(String inCheId,
            String inChassisId, String inChassisEquipmentType,
            String inPositionSlotLabels) throws BizViolation {

        Map<String, Object> testDataProperties = new HashMap<>();

        Equipment testCarriage = null;
        Che truck = Che.findOrCreateChe(inCheId,
                ContextHelper.getThreadYard(), true);
        // The truck gkey is stored on both paths, so the caller can always read it.
        testDataProperties.put(PROPERTY_CHE_GKEY, truck.getCheGkey());
        // The comparison ignores case, so "40cb" also takes the bombcart path.
        if (!"40CB".equalsIgnoreCase(inChassisEquipmentType)) {
            testCarriage = Chassis.findOrCreateChassis(inChassisId,
                    inChassisEquipmentType, DataSourceEnum.TESTING);
            // Labels are stored on the equipment type, so they apply to every chassis of that
            // type; for example, null for "C60" after a test that set ",2,,4,5" keeps ",2,,4,5".
            if (inPositionSlotLabels != null) {
                testCarriage.getEqEquipType().updateChsSlotLabel(inPositionSlotLabels);
            } else if (testCarriage.getEqEquipType().getEqtypSlotLabels() == null) {
                testCarriage.getEqEquipType().updateChsSlotLabel("1,2,3,4,5");
            }
            // The truck names this chassis and is flagged as having that specific trailer, which
            // links the calculation to this carriage.
            truck.setCheAttachedChassisId(testCarriage.getEqIdFull());
            truck.setHasTrailer((long) HasTrailer.HAS_SPECIFIC_TRAILER.toSerialValue());
            testDataProperties.put(PROPERTY_CHASSIS_EQUIP_GKEY, testCarriage.getEqGkey());
            testDataProperties.put(PROPERTY_EQUIP_TYPE_GKEY, testCarriage.getEqEquipType().getEqtypGkey());
        } else {
            // On the bombcart path the truck gets a fixed placeholder chassis id and the general
            // HAS_A_TRAILER flag, so no chassis record is looked up or made.
            truck.setCheAttachedChassisId("abc1234");
            truck.setHasTrailer((long) HasTrailer.HAS_A_TRAILER.toSerialValue());
        }

        return testDataProperties;
    }

    /**
     * Returns the unit's facility visit when a search by the exact id finds one; otherwise it
     * makes a container of the given type and a new visit in yard transit state S40_YARD. Callers
     * purge the unit first when they need a fresh type.
     */
    private static UnitFacilityVisit getUfvById(String inUnitId, String inEquipType)
            throws BizViolation {

        final UnitFinder unitFinder = (UnitFinder)
                Roastery.getBean("unitFinder");

        // The two false arguments are passed as given to the unit finder; only the primary key of
        // the result is used.
        SearchResults results = unitFinder.findUfvByExactDigits(inUnitId, false, false);
        Serializable ufvGkey = results.getFoundPrimaryKey();

        if (ufvGkey != null) {
            return UnitFacilityVisit.hydrate(ufvGkey);
        }

        Container existingContainer = Container.findOrCreateContainer(inUnitId,
                inEquipType, DataSourceEnum.TESTING);
        return InventoryTestUtils.makeUfv(existingContainer,
                UfvTransitStateEnum.S40_YARD);
    }

    /**
     * Makes and saves a new point of work in the given yard under the given name, with a key from
     * getPowPkey; planMoveAndPrepareChassis calls it only after the lookup by name comes back
     * empty.
     */
    private static PointOfWork createPointOfWork(String inPoolName, Yard inYard) {
        PointOfWork pointOfWork = new PointOfWork();
        pointOfWork.setPointofworkYard(inYard);
        pointOfWork.setPointofworkPkey(getPowPkey(inYard.getYrdGkey()));
        pointOfWork.setPointofworkName(inPoolName);
        HibernateApi.getInstance().save(pointOfWork);
        return pointOfWork;
    }

    /**
     * Deletes every CHE with the given short name in the given yard; the query matches on both
     * fields, so CHEs with that name in other yards are kept.
     */
    public static void purgeCheByName(String inCheName, Long inYardGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("Che")
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_SHORT_NAME, inCheName))
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_YARD, inYardGkey));
        // The raw list holds Che entities; each one is cast and deleted one at a time in the
        // current session.
        List cheList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!cheList.isEmpty()) {
            for (Object aCheList : cheList) {
                Che che = (Che) aCheList;
                HibernateApi.getInstance().delete(che);
            }
        }
    }

    /**
     * Builds the point-of-work key with XpsPkeyGenerator, scoped to the yard through the
     * POINTOFWORK_YARD field and the yard's gkey.
     */
    private static Long getPowPkey(Long inYrdGkey) {
        return XpsPkeyGenerator.generate(10, "PointOfWork", ArgoField.POINTOFWORK_PKEY,
                ArgoField.POINTOFWORK_YARD, inYrdGkey);
    }

    /**
     * Gives the "40CB" type the labels "a,b,c,d,e", creating the type when missing; with these
     * labels the bombcart tests expect "b".
     */
    private static void findOrCreateTestBombcart() {

        final EquipType bombcartEquipmentType = EquipType.findOrCreateEquipType("40CB");
        bombcartEquipmentType.updateChsSlotLabel("a,b,c,d,e");

        // The type is updated explicitly in the session opened by setUp, which then ends it.
        HibernateApi.getInstance().update(bombcartEquipmentType);
    }

    /**
     * Gives the "40CT" type the labels "U,V,W,X,Y"; the cassette test passes null labels, so these
     * stay in force and it expects "U".
     */
    private static void findOrCreateTestCasette() {

        final EquipType cassetteEquipmentType = EquipType.findOrCreateEquipType("40CT");
        cassetteEquipmentType.updateChsSlotLabel("U,V,W,X,Y");
        HibernateApi.getInstance().update(cassetteEquipmentType);
    }

    ///////////////////////////////////
    ////////////// Fields /////////////
    ///////////////////////////////////

    private static final Logger LOGGER = LogManager.getLogger(UnitControlManagerSaTestSuite.class);

}
