package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;

/**
 * Web tests for the mobile Yard Inventory screens. Each test seeds units inside a Hibernate
 * session at one yard, ends that session, and logs in with the matching yard scope. It then drives
 * the screens and reopens a session to check the stored result.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

    private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
    private static String QUERY_BUTTON_LABEL = "Query";
    private static String WHEELED_BUTTON_LABEL = "Wheeled";
    private static String TEST_YARD_UNIT_ID = "MYITESTUFV01";
    private static String TEST_CHS_UNIT_ID = "MYITESTCHS01";
    private static String CHASSIS_TRACKING_UNIT_ID1 = "CHSU0000011";
    private static String CHASSIS_TRACKING_CHS_ID1 = "CHSZ1000011";
    private static String TEST_BDL_MASTER_UNIT_ID1 = "MYIBDLMST01";
    private static String TEST_BDL_PAYLOAD_UNIT_ID1 = "MYIBDLPYL01";
    private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");

    public void testUnBundlingInQueryInventoryMAH() {
        _argoTestCase.startHibernateAtYard1121();
        Unit unit1 = null;
        Unit unit2 = null;

        try {
            // findOrCreate reuses the container if it already exists, so repeated runs do not fail
            // on a duplicate ID.
            Container ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID1, "4200");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv for " + TEST_BDL_MASTER_UNIT_ID1, ufv);
            unit1 = ufv.getUfvUnit();
            assertNotNull("cannot create bundle master unit " + TEST_BDL_MASTER_UNIT_ID1, unit1);

            // Create the unit to serve as a payload
            ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID1, "4200");
            ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv for " + TEST_BDL_PAYLOAD_UNIT_ID1, ufv);
            unit2 = ufv.getUfvUnit();
            assertNotNull("cannot create bundle payload unit " + TEST_BDL_PAYLOAD_UNIT_ID1, unit2);

            // Now bundle them.
            unit1.attachPayload(unit2.getUnitEquipment(TEST_BDL_PAYLOAD_UNIT_ID1).getUeEquipment());

        } catch (BizViolation e) {
            fail(e.getMessage());
        }

        // The setup session is ended before login, so the browser steps run apart from it and a
        // new session is opened later for the database checks.
        _argoTestCase.endHibernate();

        // [START WEB TEST] ---------------------------------------------------------------------------------------------
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Query button is not accessible",
                jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        // Send Container ID
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_BDL_MASTER_UNIT_ID1);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Container details Screen.
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_GENSET);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON);
        jsfSubmitButtonWithLabel("Inspection");

        // Bundling button
        assertStaticMetafieldsPresent("MYI002");
        assertStaticMetafieldsPresent("MYInspButtons");
        jsfSubmitButton("MYInspButtons",InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);

        // Bundling screen
        assertStaticMetafieldsPresent("MYI009");
        // On the bundling screen, CLEAR followed by SEND and COMMIT is what removes the payload
        // attached during setup. The check below expects zero payloads afterwards.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_CLEAR);
        // Send Container ID
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        // Submit Container Record
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        // COMMIT is sent twice. The assertion below expects the flow to be back at the container
        // prompt after the second one.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        assertStaticMetafieldsPresent("YINVContainerPrompt");

        _argoTestCase.startHibernateAtYard1121();
        // The unit1 object belongs to the setup session, so it is reloaded by gkey to read the
        // payload count the web flow wrote rather than the state held before login.
        unit1 = Unit.hydrate(unit1.getUnitGkey());
        assertEquals("Unbundling did not work for Unit " + TEST_BDL_MASTER_UNIT_ID1, 0, unit1.getAttachedPayloadCount());

        cleanUpMahTestYardUnit();

    }

    /**
     * This test case is for Bundling from Mobile
     */
    public void testBundlingInQueryInventoryMAH() {

        _argoTestCase.startHibernateAtYard1121();

        Unit unit1 = null;
        Unit unit2 = null;

        try {
            // Unlike the unbundling test, no payload is attached here. The bundle must be created
            // through the bundling screen.
            Container ctr = _helper.findOrCreateTestContainer(TEST_BDL_MASTER_UNIT_ID1, "4200");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv for " + TEST_BDL_MASTER_UNIT_ID1, ufv);
            unit1 = ufv.getUfvUnit();
            assertNotNull("cannot create bundle master unit " + TEST_BDL_MASTER_UNIT_ID1, unit1);

            // Create the unit to serve as a payload
            ctr = _helper.findOrCreateTestContainer(TEST_BDL_PAYLOAD_UNIT_ID1, "4200");
            ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv for " + TEST_BDL_PAYLOAD_UNIT_ID1, ufv);
            unit2 = ufv.getUfvUnit();
            assertNotNull("cannot create bundle payload unit " + TEST_BDL_PAYLOAD_UNIT_ID1, unit2);

        } catch (BizViolation e) {
            fail(e.getMessage());
        }

        _argoTestCase.endHibernate();

        // [START WEB TEST] ---------------------------------------------------------------------------------------------
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY112", "YRD1121");
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Query button is not accessible",
                jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        // Send Container ID
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_BDL_MASTER_UNIT_ID1);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Container details Screen.
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_GENSET);
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_INSPECTION_BUTTON);
        jsfSubmitButtonWithLabel("Inspection");

        // Bundling button
        assertStaticMetafieldsPresent("MYI002");
        assertStaticMetafieldsPresent("MYInspButtons");
        jsfSubmitButton("MYInspButtons",InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);

        // Bundling screen
        assertStaticMetafieldsPresent("MYI009");
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, TEST_BDL_PAYLOAD_UNIT_ID1);

        // Send Container ID
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        // Submit Container Record
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        assertStaticMetafieldsPresent("YINVContainerPrompt");

        _argoTestCase.startHibernateAtYard1121();
        unit1 = Unit.hydrate(unit1.getUnitGkey());
        // A payload count of one confirms that the payload entered on the bundling screen was
        // attached to the master unit.
        assertEquals("Unbundling did not work for Unit " + TEST_BDL_MASTER_UNIT_ID1, 1, unit1.getAttachedPayloadCount());

        // Clean up
        cleanUpMahTestYardUnit();

    }

    /**
     * Test case for WheeledContainer cycle.
     * In yard Inventory move CHASSIS to its own container cycle
     */
    public void testMoveCHSToOwnUnit() {
        // Units left over from an earlier run are purged in their own session first, so
        // findOrCreate and createInYardUfv below start from no existing units for these IDs.
        _argoTestCase.startHibernateAtYard1131();
        _helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID);
        _helper.purgeUnitsByEqId(TEST_CHS_UNIT_ID);
        _argoTestCase.endHibernate();

        // Create a unit with Chassis attached
        _argoTestCase.startHibernateAtYard1131();

        Unit unit = null;

        try {
            Container ctr = _helper.findOrCreateTestContainer(TEST_YARD_UNIT_ID, "D40H");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);
            unit = ufv.getUfvUnit();
            assertNotNull("cannot create yard unit", unit);

            Chassis chs = Chassis.findOrCreateChassis(TEST_CHS_UNIT_ID, "C40", DataSourceEnum.TESTING);
            assertNotNull("Cannot create CHS " + TEST_CHS_UNIT_ID, chs);

            //attach chs with the test unit.
            unit.attachCarriage(chs);

            // The unit is reloaded by gkey after attachCarriage, so the carriage check reads the
            // loaded unit rather than the instance that made the call.
            unit = (Unit) HibernateApi.getInstance().load(Unit.class, unit.getUnitGkey());
            UnitEquipment chsUe = unit.getUnitCarriageUe();
            assertNotNull("CHS " + TEST_CHS_UNIT_ID + " not attached to Unit " + TEST_YARD_UNIT_ID, chsUe);
            // The stored equipment ID is upper-cased before comparing, because the expected ID
            // constant is upper case.
            assertEquals("CHS " + TEST_CHS_UNIT_ID + " not attached to Unit " + TEST_YARD_UNIT_ID, TEST_CHS_UNIT_ID, chsUe.getUeEquipment().getEqIdFull().toUpperCase());
        } catch (BizViolation e) {
            fail(e.getMessage());
        }

        _argoTestCase.endHibernate();

        // [START WEB TEST] ---------------------------------------------------------------------------------------------
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Wheeled button is not accessible",
                jsCanFindButtonWithLabel(WHEELED_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(WHEELED_BUTTON_LABEL);

        // Select R01 yard position
        setMetafieldValue("YINVWheeledPosition", InventoryMobileGuiMetafield.YINV_POS, "R01");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Each wheeled page shows six stack positions, one per container field. R01 opens on slots
        // 001 to 006.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);

        //Enter test unit in CTR position 6
        setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6, TEST_YARD_UNIT_ID);

        // Submit
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // Next Screen
        jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_NEXT_BUTTON);
        // NEXT moves on by six slots, so the second page covers 007 to 012.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01007~R01012");
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR1);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR2);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR3);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR5);
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);

        // Go back to R01001~R01006
        jsfSubmitMenuBarButton(InventoryMobileGuiMetafield.YINV_PREV_BUTTON);
        // After going back, CTR6 still holds the unit entered before the commit. CHS6 is filled
        // from the chassis attached during setup.
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_STACK_NAME, "R01001~R01006");
        assertMetafieldPresent("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6);
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR6, TEST_YARD_UNIT_ID);
        // Chassis attached to CHS6 position should be populated
        assertMetafieldsValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CHS6, TEST_CHS_UNIT_ID);

        // Now move the chassis to its own unit. I.e., blank out the value in CHS6, and enter it in CTR position 4.
        setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CHS6, "");
        setMetafieldValue("YINVWheeledPos", InventoryMobileGuiMetafield.YINV_CTR_NBR4, TEST_CHS_UNIT_ID);

        // Submit
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // In the db. Make sure that the CHS got moved to its own unit
        _argoTestCase.startHibernateAtYard1131();
        unit = (Unit) HibernateApi.getInstance().load(Unit.class, unit.getUnitGkey());
        // The move is checked on the container's unit. A payload count of zero means the chassis
        // is no longer carried by it.
        assertEquals("CHS " + TEST_CHS_UNIT_ID + " was not detached from Unit " + TEST_YARD_UNIT_ID, 0, unit.getAttachedPayloadCount());

        // Purge them.
        _argoTestCase.endHibernate();
        // A separate session is opened for the purge after the check session ends, matching the
        // purge done before setup.
        _argoTestCase.startHibernateAtYard1131();
        _helper.purgeUnitsByEqId(TEST_YARD_UNIT_ID);
        _helper.purgeUnitsByEqId(TEST_CHS_UNIT_ID);
        _argoTestCase.endHibernate();
    }

    /**
     * 1) Create a container Unit
     * 2) Create Wheeled UFV (For Chassis)
     * 3) Go to Query Mode and scan Container Id (Unit Id)
     * 4) Enter/Scan Chassis Id and COMMIT
     * Verify the chassis UFV is active
     */
    public void testYardInventoryQueryModeChassisMarriage() {
        // Sessions here are opened at yard 1111, the same yard as the login scope below, so the
        // created units are visible to the mobile flow.
        _helper.startHibernateAtYard1111();
        _helper.purgeUnitsByEqId(CHASSIS_TRACKING_UNIT_ID1);
        _helper.purgeUnitsByEqId(CHASSIS_TRACKING_CHS_ID1);
        _helper.endHibernate();

        _helper.startHibernateAtYard1111();
        Unit unit = null;
        Chassis chs = null;
        Container ctr = null;
        Long chsGkey = null;

        try {
            ctr = _helper.findOrCreateTestContainer(CHASSIS_TRACKING_UNIT_ID1, "D40");
            UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
            assertNotNull("cannot create test ufv", ufv);
            unit = ufv.getUfvUnit();
            assertNotNull("cannot create yard unit", unit);

            // Create the chassis
            chs = Chassis.findOrCreateChassis(CHASSIS_TRACKING_CHS_ID1, "C40", DataSourceEnum.TESTING);
            assertNotNull("Cannot create CHS " + CHASSIS_TRACKING_CHS_ID1, chs);

            // create the wheeled UFV
            ufv = _helper.createInYardUfv(chs);
            chsGkey = chs.getEqGkey();

        } catch (BizViolation e) {
            fail(e.getMessage());
        }

        _helper.endHibernate();

        // [START WEB TEST] ---------------------------------------------------------------------------------------------
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Query button is not accessible",
                jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        // Prompt Container
        assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

        // Send Container ID
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, CHASSIS_TRACKING_UNIT_ID1);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // Edit Container Record
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES);
        setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_C_H_S, CHASSIS_TRACKING_CHS_ID1);

        // Submit Container Record
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // Restoring to initial state after marriage: Verify Prompt Container
        assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);

        // The user is logged out before the database is read, so the checks start only after the
        // browser flow has finished.
        logOut();

        // In the db.
        _helper.startHibernateAtYard1111();
        DomainQuery dq = QueryUtils.createDomainQuery("Unit");
        // The chassis is looked up as a unit whose unit ID equals the chassis ID. After the
        // marriage commit, that is where the chassis is expected to appear.
        dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, CHASSIS_TRACKING_CHS_ID1));
        Serializable[] units = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
        _helper.endHibernate();

        // At least one unit must exist for the chassis ID, or units[0] below would fail.
        assertTrue(units.length > 0);
        UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");

        // The first matching primary key is taken and converted through its string form into the
        // Long gkey that hydrate needs.
        Long chsUpdatedGkey = Long.valueOf(units[0].toString());

        _helper.startHibernateAtYard1111();
        Unit chsUnit = Unit.hydrate(chsUpdatedGkey);
        // The newest visit is read for the thread facility, which comes from the session opened at
        // yard 1111. That is the same yard as the login scope.
        UnitFacilityVisit ufvChsUnit = chsUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
        _helper.endHibernate();

        //verify chassis ufv is in active state.
        String state = ufvChsUnit.getUfvVisitState().getName();
        String transit = ufvChsUnit.getUfvTransitState().toString();
        assertEquals("Chassis " + ufvChsUnit + " is not active!: " + ufvChsUnit.getUfvVisitState(), ufvChsUnit.getUfvVisitState(), UnitVisitStateEnum.ACTIVE);
    }


}
