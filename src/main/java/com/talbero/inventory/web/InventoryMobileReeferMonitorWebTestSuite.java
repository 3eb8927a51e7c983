/*
 * Drives the mobile Reefer Monitor web screens end to end and checks what they show and what they
 * save. Each test logs in as admin at the yard scope and seeds reefer units straight through
 * yard-scoped sessions from the shared _helper, closing each session before pressing buttons. The
 * tests then step through the app button, an area list, a reefer list, the RM03 query screen and
 * the RM04 edit screen, asserting on visible buttons, fields, error text or reloaded entities.
 * Fixed equipment ids are purged before and after runs so reruns start from the same state. A
 * display setting and an RM04 form override are restored in finally blocks so later tests do not
 * inherit them.
 */
package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.FileUtil;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.variform.DbVariformFileDefinition;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.service.IPersistenceReloader;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.FrameworkComponentUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.StandAloneTestWebRequestContext;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class InventoryMobileReeferMonitorWebTestSuite extends ArgoJSFWebTestCase {

    /**
     * Scopes must be initialised before the request context is built, because its overridden
     * getUserContext hands back the helper's yard-1111 user context on every call.
     */
    public void setUp() throws Exception {
        super.setUp();
        _helper.initializeTestScopes();
        _webContext = new StandAloneTestWebRequestContext("admin") {
            public UserContext getUserContext() {
                return _helper.getTestUserContextAtYrd1111();
            }
        };
        // Raises this class's logging to INFO for the run.
        LogUtils.setLogLevel(getClass(), Level.INFO);
    }

    /**
     *  Performed basic test of entering the Reefer Monitor application, finding a reefer, and updating it's current values.
     *
     */
    public void testBasicFlow() {
        // Logging in first is required: every jsf button press below assumes the admin session and
        // the app button already exist.
        isReeferMonitorAvailable();
        // Purging beforehand makes createTestReefer build a fresh unit instead of reusing an
        // active one left by an earlier failed run.
        cleanUpTestReefer();
        Serializable unitGkey = createTestReefer();
        assertNotNull("Cannot create test reefer", unitGkey);
        // createTestReefer ended its own session, so a new one is opened before hydrating the unit
        // by its gkey.
        _helper.startHibernateAtYard1111();
        Unit reefer = Unit.hydrate(unitGkey);
        try {
            // Seeds false as the first on-power argument, the opposite of what the RM04 screen
            // sets below, so the commit is what should take the reefer out of the list.
            reefer.updateOnPowerStatus(false, true, false);
        } catch (BizViolation bizV) {
            fail(bizV.getMessage());
        } finally {
            // Ending the session in finally keeps it from leaking when fail throws.
            _helper.endHibernate();
        }

        // Navigation is app button, then area button, then reefer button; locateTestTableItem
        // pages forward so the following click hits a button on the current page.
        jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);
        assertTrue("Cannot find test yard area", locateTestTableItem(TEST_YARD_AREA));
        jsfSubmitButtonWithLabel(TEST_YARD_AREA);
        // TEST_REEFER_ID_2 is the id createTestReefer always uses.
        assertTrue("Cannot find test reefer", locateTestTableItem(TEST_REEFER_ID_2));
        jsfSubmitButtonWithLabel(TEST_REEFER_ID_2);

        // Selecting the reefer should land on RM04, the screen holding the editable reefer fields.
        assertMetafieldPresent("RM04", InventoryMobileGuiMetafield.RM_ON_POWER);
        setMetafieldValue("RM04", InventoryMobileGuiMetafield.RM_ON_POWER, true);

        assertMetafieldPresent("RM07", InventoryMobileGuiMetafield.RM_VENTILATION_UNIT);
        setMetafieldValue("RM07", InventoryMobileGuiMetafield.RM_VENTILATION_UNIT, VentUnitEnum.PERCENTAGE);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // After commit the test expects the reefer to be gone from the area list;
        // locateTestTableItem scans every page before reporting false.
        assertFalse("Test reefer is still in the list", locateTestTableItem(TEST_REEFER_ID_2));

        // Purged again so the next test starts without this unit.
        cleanUpTestReefer();
    }

    /**
     * Sets the alarm on for a reefer, clears it through the Reefer Monitor and checks that the latest
     * reefer record has the alarm off.
     */
    public void testAlarmField() {
        isReeferMonitorAvailable();
        cleanUpTestReefer();
        Serializable unitGkey = createTestReefer();
        assertNotNull("Cannot create test reefer", unitGkey);
        _helper.startHibernateAtYard1111();
        Unit reefer = Unit.hydrate(unitGkey);
        try {
            // Seeds the alarm as on so that clearing it through the screen is an observable
            // change.
            reefer.updateIsAlarmOnStatus(Boolean.TRUE, false);
        } catch (BizViolation bizV) {
            fail(bizV.getMessage());
        } finally {
            _helper.endHibernate();
        }

        jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);
        assertTrue("Cannot find test yard area", locateTestTableItem(TEST_YARD_AREA));
        jsfSubmitButtonWithLabel(TEST_YARD_AREA);
        assertTrue("Cannot find test reefer", locateTestTableItem(TEST_REEFER_ID_2));
        jsfSubmitButtonWithLabel(TEST_REEFER_ID_2);

        assertMetafieldPresent("RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON);
        // Clears the alarm on RM04; the commit below should persist it as a new reefer record.
        setMetafieldValue("RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON, false);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        assertFalse("Test reefer is still in the list", locateTestTableItem(TEST_REEFER_ID_2));

        // The unit is hydrated again in a new session rather than reusing the earlier instance,
        // whose session has already ended.
        _helper.startHibernateAtYard1111();
        reefer = Unit.hydrate(unitGkey);
        // Read inside a fresh session so the record written by the web commit is visible; the null
        // check guards the unboxing on the next assertion.
        ReeferRecord reeferRecord = reefer.getLatestReeferRecord();
        try {
            assertNotNull("Reefer Record was not created", reeferRecord);
            assertFalse("Expecting False value", reeferRecord.getRfrecIsAlarmOn().booleanValue());
        } finally {
            _helper.endHibernate();
        }

        cleanUpTestReefer();
    }

    /**
     *  Logged in as Admin and with EC in enabled setting update the Ufv Transit state as Ec_in
     * and the TQ, Unit required power as on and carrier visit as the active truck visit. Then in reefer monitor
     * login with admin and check TQ is available in container screen
     *
     */
    public void testTQDisplayWithEnableEcInSetting() {
        // A one-element array lets the first lambda store the visit key and a later lambda read
        // it, since captured locals must be effectively final.
        final Serializable[] ufvGkey = new Serializable[1];
        isReeferMonitorAvailable();

        try {
            _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
                // The display setting is set before any data is created and is cleared in the
                // finally block regardless of outcome.
                _helper.setSetting(InventoryConfig.MOBILE_REEFER_MONITOR_DISPLAY_CONTAINERS, "EC_IN_YARD_EC_OUT");
            });
            cleanUpTestReefer();

            _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
                // Finds or creates the equipment type given by the code "2030" so the visit can
                // carry it as its primary type.
                EquipType eqType = EquipType.findOrCreateEquipType("2030");
                // The truck visit "123" hosts the TQ position below; its id also appears in the
                // position name "T-123-TQ".
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "123");
                // The visit starts inbound and is then moved to S30_ECIN, the transit state this
                // setting case is about.
                UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(TEST_REEFER_ID, UfvTransitStateEnum.S20_INBOUND);
                assertNotNull("Cannot create test reefer", ufv);
                ufvGkey[0] = ufv.getUfvGkey();
                ufv.setFieldValue(InventoryField.UFV_PRIMARY_EQTYPE, eqType.getEqtypGkey());
                ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S30_ECIN);
                Unit reefer = ufv.getUfvUnit();
                reefer.updateRequiresPower(true);
                reefer.updateOnPowerStatus(false, true, false);

                // A truck position with slot "TQ"; the check further down expects the visit's
                // operational position id to read "TQ".
                LocPosition tqPos = LocPosition.createTruckPosition(truckVisit, null, null, "TQ");
                tqPos.setPosSlot("TQ");
                tqPos.setPosName("T-123-TQ");
                ufv.updateLastKnownPositionOnTruck(tqPos);
            });

            // Only the app's first screen is opened here; the assertions that follow check the
            // seeded data through a session, not through further navigation.
            jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);

            _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
                // Hydrated through the key captured by the earlier lambda.
                UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(ufvGkey[0]);
                assertNotNull(unitFacilityVisit);
                assertEquals(" Operational position is not TQ ","TQ", unitFacilityVisit.getUfvLastKnownPosition().getPosOperationalPosId());
                Unit unit = unitFacilityVisit.getUfvUnit();
                assertNotNull(unit);
                assertEquals(" Unit Required power is not true  ", Boolean.TRUE, unit.getUnitRequiresPower());
            });
            // Cleanup sits inside try, so an assertion failure skips it and leaves the unit until
            // the next test's purge.
            cleanUpTestReefer();
        } finally {
            // Always clears the setting so tests that run without it, such as the disabled case
            // below, see the default behaviour.
            _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
                _helper.clearSetting(InventoryConfig.MOBILE_REEFER_MONITOR_DISPLAY_CONTAINERS);
            });
        }
    }

    /**
     * Logged in as Admin and without the EC in setting update the Ufv Transit state as Ec_in
     * and the TQ, Unit required power as on and carrier visit as the active truck visit. Then in reefer monitor
     * login with admin and check TQ is not displayed
     */
    public void testTQDisplayWithDisableEcInSetting() {
        // No display setting is set here, so this test relies on it being absent, which the
        // enabled-setting test ensures in its finally block.
        isReeferMonitorAvailable();
        cleanUpTestReefer();
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            // Seeding matches the enabled-setting test, so the setting is the only difference
            // between the two runs.
            EquipType eqType = EquipType.findOrCreateEquipType("2030");
            CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "123");
            UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(TEST_REEFER_ID, UfvTransitStateEnum.S20_INBOUND);
            assertNotNull("Cannot create test reefer", ufv);
            ufv.setFieldValue(InventoryField.UFV_PRIMARY_EQTYPE, eqType.getEqtypGkey());
            ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S30_ECIN);
            Unit reefer = ufv.getUfvUnit();
            reefer.updateRequiresPower(true);
            reefer.updateOnPowerStatus(false, true, false);
            LocPosition tqPos = LocPosition.createTruckPosition(truckVisit, null, null, "TQ");
            tqPos.setPosSlot("TQ");
            tqPos.setPosName("T-123-TQ");
            ufv.updateLastKnownPositionOnTruck(tqPos);
        });

        jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);

        // Pages through the whole first list looking for a button labelled "TQ"; finding none on
        // any page is the pass condition.
        assertFalse("Reefer monitor should not display TQ", locateTestTableItem("TQ"));
        cleanUpTestReefer();
    }

    /**
     * Import reefer with alarm ON, set to EC_OUT and placed in a truck TQ position.
     * On Reefer monitor screen the reefer should be displayed in list
     */
    public void testDeliverImportReeferUnit() {
        isReeferMonitorAvailable();
        cleanUpTestReefer();
        // The unit is first created at the yard position, then moved onto the truck slot with
        // EC_OUT state.
        Serializable unitGkey = createTestReefer();
        assertNotNull("Cannot create test reefer", unitGkey);
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            Unit reefer = Unit.hydrate(unitGkey);
            try {
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "123");
                // The alarm is switched on before the transit state changes, within one session.
                reefer.updateIsAlarmOnStatus(Boolean.TRUE, false);
                // The active visit of the yard unit is the one whose state and position are
                // changed below.
                UnitFacilityVisit ufv = reefer.getUnitActiveUfvNowActive();
                assertNotNull("Cannot create test reefer", ufv);
                ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S50_ECOUT);
                reefer.updateRequiresPower(true);
                // Unlike most tests here, true is passed as the first on-power argument.
                reefer.updateOnPowerStatus(true, true, false);

                LocPosition tqPos = LocPosition.createTruckPosition(truckVisit, null, null, "TQ");
                tqPos.setPosSlot("TQ");
                tqPos.setPosName("T-123-TQ");
                ufv.updateLastKnownPositionOnTruck(tqPos);

            } catch (BizViolation bizV) {
                fail(bizV.getMessage());
            }
        });

        jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);
        // The assertion expects the reefer under the original yard area button even though its
        // last known position is now the truck slot.
        assertTrue("Cannot find test yard area", locateTestTableItem(TEST_YARD_AREA));
        jsfSubmitButtonWithLabel(TEST_YARD_AREA);
        assertTrue("Cannot find test reefer", locateTestTableItem(TEST_REEFER_ID_2));
        cleanUpTestReefer();
    }

    /**
     *  Querying an inbound reefer that is neither in the yard nor EC_OUT from the Reefer Monitor app
     *  should fail with a locate error.
     */
    public void testAllowToQueryOnlyYardEcOutUnitFromReeferMonitor() {
        // A separate container id keeps this unit apart from the shared test ids; it is purged at
        // the start of the test, not at the end.
        final String ctrId = "LGKU0191570";
        isReeferMonitorAvailable();

        // cleanup created test entities if exists
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            _helper.purgeUnitsByEqId(ctrId);
        });

        // Create entities for test run
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            EquipType eqType = EquipType.findOrCreateEquipType("2200");
            // Left in S20_INBOUND, so the unit is neither in the yard nor EC_OUT when queried.
            UnitFacilityVisit ufv = InventoryTestUtils.makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND);
            assertNotNull("Cannot create Ufv", ufv);
            ufv.setFieldValue(InventoryField.UFV_PRIMARY_EQTYPE, eqType.getEqtypGkey());

            Unit unit = ufv.getUfvUnit();
            unit.updateRequiresPower(true);
            // The unit needs power and carries on-power data, so reefer status is not what the
            // query should reject.
            unit.updateOnPowerStatus(false, true, false);
        });

        jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);
        assertMetafieldPresent("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D);
        // Typing the id on RM03 and pressing send is the direct query path, bypassing the area
        // lists.
        setMetafieldValue("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D, ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        String errorMsg = extractErrorMessage();
        assertNotNull(errorMsg);
        // The exact message text is compared, so any wording change in the locate error breaks
        // this test.
        assertTrue("Wrongly fetching reefer container ", errorMsg.equals("Failed to locate reefer " + ctrId +"."));
    }

    /**
     * Create an reefer container at Yard scope and in 'CFS' heap area. Then open the 'CFS' area in the reefer monitor
     * and select the test reefer.
     */
    public void testReefersInHeapArea() {
        // "CFS" is both the yard block name used for the position and the area button label
        // expected in the list.
        final String heapArea = "CFS" ;
        isReeferMonitorAvailable();
        cleanUpTestReefer();
        Serializable unitGkey = createTestReefer();
        assertNotNull("Cannot create test reefer", unitGkey);
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            Unit reefer = Unit.hydrate(unitGkey);
            // A first session sets the on-power status on the freshly created unit before it is
            // moved.
            reefer.updateOnPowerStatus(false, true, false);
        });

        // update the required power in unit and move the UFV to the heap area
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            Unit reefer = Unit.hydrate(unitGkey);
            UnitFacilityVisit ufv = reefer.getUnitActiveUfvNowActive();
            assertNotNull("Cannot create test reefer", ufv);
            // Switches to the unit reached through the active visit, so later updates go to that
            // visit's unit.
            reefer = ufv.getUfvUnit();
            reefer.updateRequiresPower(true);
            reefer.updateOnPowerStatus(false, true, false);

            // Builds a yard position in block "CFS" with a 20-foot basic length; the null and
            // false arguments are passed as given.
            LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "CFS", null, EquipBasicLengthEnum.BASIC20, false);
            // Moving the visit out of DC90.1 means the reefer should now appear under the CFS
            // area, not DC9.
            ufv.updateLastKnownPosition(pos, null);

        });

        jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);
        assertTrue("Cannot find test yard area", locateTestTableItem(heapArea));
        jsfSubmitButtonWithLabel(heapArea);
        assertTrue("Cannot find test reefer", locateTestTableItem(TEST_REEFER_ID_2));
        jsfSubmitButtonWithLabel(TEST_REEFER_ID_2);
        cleanUpTestReefer();
    }

    /**
     * Override the RM04 screen from a test file, fail a commit on it and check that back navigation
     * returns to the RM03 screen.
     *
     */
    public void testBackNavigationOfReeferMonitorWithMandatoryField() {
        final String ctrId = "LGKU0235529";
        // Kept outside try so finally can delete the override; it stays null if setup fails before
        // the create call or if the create returns no key.
        Serializable rm04VraiformGkey = null;
        // An array lets the session lambda hand the found definition back out.
        final DbVariformFileDefinition[] definition = new DbVariformFileDefinition[1];

        // Remove any existing RM04 override
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            // Any existing RM04 override is removed first so only the test file's definition is in
            // force.
            definition[0] = DbVariformFileDefinition.findDbVariformByName("RM04");
            if (definition[0] != null) {
                HibernateApi.getInstance().delete(definition[0]);
            }
        });

        try {

            // Loads the override XML from the test-data path relative to the working directory.
            String strOverrideFile = FileUtil.getFileAsString(FileUtil.getFile("testdata/RM04_Override.xml"));

            final ScopeCoordinates coord1 = ArgoTestUtil.getScopeCoordinates("OPR1", "CPX11", "FCY111", null);
            // Scope level 3 of these coordinates is the facility gkey, matching the scope level
            // createNewXml stores.
            final Serializable fcyGkey1 = coord1.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_3);

            rm04VraiformGkey = createNewXml("RM04", fcyGkey1, strOverrideFile);

            // Persistence is reloaded and form providers refreshed so the new RM04 definition can
            // take effect before the app is opened.
            IPersistenceReloader loader = (IPersistenceReloader) PortalApplicationContext.getBean("persistenceLifecycleService");
            UserContext systemContext = UserContextUtils.getSystemUserContext();

            loader.reloadPersistence(systemContext);
            FrameworkComponentUtils.refreshFormProviders(systemContext, false);

            // Login happens only after the reload so the session picks up the override.
            isReeferMonitorAvailable();

            _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
                // Purges leftovers of this container from earlier runs before it is recreated.
                _helper.purgeUnitsByEqId(ctrId);
            });

            // Create entities for test run
            _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, TEST_VV_ID);
                CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

                Serializable unitGKey = null;
                try {
                    Container ctr = _helper.findOrCreateTestContainer(ctrId, "4231");
                    Unit unit = getFndr().findActiveUnit(complex, ctr);
                    if (unit == null) {

                        // A new unit is created only when no active unit exists for the container,
                        // which avoids duplicates on reruns.
                        unit = _helper.createYardUnit(ctr, yard, TEST_YARD_POSITION, vesselVisit, truckVisit);
                    }
                    unit.updateRequiresPower(true);
                    unitGKey = unit.getUnitGkey();
                } catch (BizViolation bizV) {
                       fail(bizV.getMessage());
                }
            });

            jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);
            assertMetafieldPresent("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D);
            setMetafieldValue("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D, ctrId);
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
            assertMetafieldPresent("RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON);
            // Commits without filling any field; the test expects an error and the screen to stay
            // on RM04.
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

            String errorMsg = extractErrorMessage();
            assertNotNull(errorMsg);

            assertMetafieldPresent("RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON);
            // From the failed RM04 commit, back must return to the RM03 query screen, not to
            // another list.
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
            assertMetafieldPresent("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D);
        } finally {
            // The override is removed through the CRUD delegate with the system context whether
            // the test passed or failed.
            CrudDelegate.requestDelete(UserContextUtils.getSystemUserContext(), "DbVariformFileDefinition", rm04VraiformGkey);
        }
    }

    // Create two reefer containers. Query a containers which exists in yard but not the last in yard list.  Edit RM04
    // values and commit check whether we are seeing reefer screen for queried container
    public void testQueryContainerFromReeferMonitorYardAreaScreen() {
        final String reeferUnit1 = "LGSU0267531";
        final String reeferUnit2 = "LGSU1267531";

        // Arrays let the gkeys be set outside and read inside the session lambda.
        final Serializable[] unitGkey1 = new Serializable[1];
        final Serializable[] unitGkey2 = new Serializable[1];

        isReeferMonitorAvailable();

        // cleanup if any created test entities exists
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            _helper.purgeUnitsByEqId(reeferUnit1);
            _helper.purgeUnitsByEqId(reeferUnit2);
        });

        // Create entities for test run
        unitGkey1[0] = createTestReefer(reeferUnit1);
        unitGkey2[0] = createTestReefer(reeferUnit2);

        try {
           _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
               Unit reefer = Unit.hydrate(unitGkey1[0]);
               Unit reefer1 = Unit.hydrate(unitGkey2[0]);
               try {
                   CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "123");
                   // Both reefers get the same alarm, EC_OUT and power settings, so only the
                   // queried id tells them apart.
                   reefer.updateIsAlarmOnStatus(Boolean.TRUE, false);
                   UnitFacilityVisit ufv = reefer.getUnitActiveUfvNowActive();
                   assertNotNull("Cannot create test reefer", ufv);
                   ufv.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S50_ECOUT);
                   reefer.updateRequiresPower(true);
                   reefer.updateOnPowerStatus(true, true, false);


                   reefer1.updateIsAlarmOnStatus(Boolean.TRUE, false);
                   UnitFacilityVisit ufv1 = reefer1.getUnitActiveUfvNowActive();
                   assertNotNull("Cannot create test reefer", ufv1);
                   ufv1.setFieldValue(UnitField.UFV_TRANSIT_STATE, UfvTransitStateEnum.S50_ECOUT);
                   reefer1.updateRequiresPower(true);
                   reefer1.updateOnPowerStatus(true, true, false);
               } catch (BizViolation bizV) {
                   fail(bizV.getMessage());
               }
           });


            jsfSubmitButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL);
            assertMetafieldPresent("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D);
            // Queries the first unit by id, not whichever unit happens to be last in the yard
            // list.
            setMetafieldValue("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D, reeferUnit1);
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
            assertMetafieldPresent("RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON);
            setMetafieldValue("RM04", InventoryMobileGuiMetafield.RM_IS_ALARM_ON, false);
            // Sets a return temperature of -11 alongside clearing the alarm before committing.
            setMetafieldValue("RM04", InventoryMobileGuiMetafield.RM_RETURN_TEMP, -11);
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
            // After commit the app is expected back on RM03 with the reefer-id field shown.
            assertMetafieldPresent("RM03", InventoryMobileGuiMetafield.RM_REEFER_I_D);

        }
        finally {
            // clean up if any created test entities exists
            _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
                // Cleanup runs in finally so neither unit survives a failed run.
                _helper.purgeUnitsByEqId(reeferUnit1);
                _helper.purgeUnitsByEqId(reeferUnit2);
            });
        }
    }

    /**
     * Creates a DbVariformFileDefinition through the CRUD delegate under the system user, storing
     * the XML at facility scope for the given facility key. Returns the new primary key, or null
     * when the response carries a SEVERE message; lower-level messages are ignored and the key is
     * still returned.
     */
    private static Serializable createNewXml(String inName, Serializable inFcyGkey, String inXml) {
        FieldChanges fc = new FieldChanges();
        fc.setFieldChange(ConfigSettingField.CFGVAR_NAME, inName);
        fc.setFieldChange(ConfigSettingField.CFGVAR_DESCRIPTION, "test from MobileWebTestSuite");
        fc.setFieldChange(ConfigSettingField.CFGVAR_VARIFORM_XML, inXml);
        fc.setFieldChange(ConfigSettingField.CFGVAR_SCOPE_LEVEL, ScopeCoordinates.SCOPE_LEVEL_3);
        fc.setFieldChange(ConfigSettingField.CFGVAR_SCOPE_GKEY, inFcyGkey);

        BizResponse bizResponse = CrudDelegate.requestCreate(
                UserContextUtils.getSystemUserContext(),
                "DbVariformFileDefinition",
                null,
                fc);
        if (bizResponse.containsMessageLevel(MessageLevel.SEVERE)) {
            return null;
        }
        return bizResponse.getCreatedPrimaryKey();
    }

    /**
     * Logs in as admin at the operator, complex, facility and yard scopes used by every test, then
     * fails the test unless the Reefer Monitor button is found; it returns nothing despite the
     * name.
     */
    private void isReeferMonitorAvailable() {
        loginAsForScope("admin","admin","OPR1","CPX11","FCY111","YRD1111");
        assertTrue("Reefer Monitor should be accessible", jsCanFindButtonWithLabel(REEFER_MONITOR_APP_BUTTON_LABEL));
    }

    /**
     * Purges all units with TEST_REEFER_ID or TEST_REEFER_ID_2 in a yard-scoped session.
     */
    private void cleanUpTestReefer() {
        _helper.startHibernateAtYard1111();
        // Both ids are purged because tests seed TEST_REEFER_ID through makeUfv and
        // TEST_REEFER_ID_2 through createTestReefer.
        _helper.purgeUnitsByEqId(TEST_REEFER_ID);
        _helper.purgeUnitsByEqId(TEST_REEFER_ID_2);
        _helper.endHibernate();

    }

    /**
     * Opens and ends its own yard session, finds or creates container TEST_REEFER_ID_2 with type
     * "4231", and reuses an active unit for it or creates one at TEST_YARD_POSITION. The unit is
     * marked as needing power and its gkey returned; a business violation fails the test instead
     * of returning null.
     */
    private Serializable createTestReefer() {
        _helper.startHibernateAtYard1111();
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, TEST_VV_ID);
        CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

        Serializable unitGKey = null;
        try {
            Container ctr = _helper.findOrCreateTestContainer(TEST_REEFER_ID_2, "4231");
            // Reusing an active unit keeps a rerun without a purge from adding a second unit for
            // the same container.
            Unit unit = getFndr().findActiveUnit(complex, ctr);
            if (unit == null) {
                unit = _helper.createYardUnit(ctr, yard, TEST_YARD_POSITION, vesselVisit, truckVisit);
            }
            unit.updateRequiresPower(true);
            unitGKey = unit.getUnitGkey();
        } catch (BizViolation bizV) {
            fail(bizV.getMessage());
        } finally {
            _helper.endHibernate();
        }
        return unitGKey;
    }

    /**
     * Same as the no-argument version but for any id, placed at yard position F07 and run through
     * the helper's session wrapper, with the key passed out through a one-element array.
     */
    private Serializable createTestReefer(String inUnitId) {
        final Serializable[] unitGKey = new Serializable[1];
        _helper.sessionForYard1111().throwIfError().invokeRunnable(() -> {
            Yard yard = ContextHelper.getThreadYard();
            Facility facility = yard.getYrdFacility();
            Complex complex = facility.getFcyComplex();

            CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, TEST_VV_ID);
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(complex);

            try {
                Container ctr = _helper.findOrCreateTestContainer(inUnitId, "4231");
                Unit unit = getFndr().findActiveUnit(complex, ctr);
                if (unit == null) {
                    unit = _helper.createYardUnit(ctr, yard, "F07", vesselVisit, truckVisit);
                }
                unit.updateRequiresPower(true);
                unitGKey[0] = unit.getUnitGkey();
            } catch (BizViolation bizV) {
                fail(bizV.getMessage());
            }
        });
        return unitGKey[0];
    }

    /**
     * Returns whether a button with the label exists on the current page or any later one,
     * pressing Next until it is found or no Next button remains. The browser is left on the page
     * where the label was found, which the caller's next click depends on; for example an item on
     * page three costs two Next presses.
     */
    private boolean locateTestTableItem(String inButtonName) {
        boolean testItemButtonExists = jsCanFindButtonWithLabel(inButtonName);
        while (!(testItemButtonExists) && jsCanFindButtonWithLabel("Next")) {
            jsfSubmitButtonWithLabel("Next");
            testItemButtonExists = jsCanFindButtonWithLabel(inButtonName);
        }
        return testItemButtonExists;
    }

    public UnitFinder getFndr() {
        // Looks the finder bean up by name on every call instead of caching it.
        Object bean = Roastery.getBean("unitFinder");
        return (UnitFinder) bean;
    }

    /**
     * Shared by every test and helper method here; it opens and ends the yard-scoped sessions and
     * purges units.
     */
    private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");
    private WebRequestContext _webContext;
    /**
     * Seeded only through makeUfv in the TQ tests; TEST_REEFER_ID_2 is the id createTestReefer
     * builds.
     */
    private static String TEST_REEFER_ID = "RMTESTUNIT01";
    private static String TEST_REEFER_ID_2 = "RMTESTUNIT02";
    private static final String TEST_VV_ID = "RMTESTVV01";
    /**
     * Units created at this position are expected under the TEST_YARD_AREA button in the area
     * list.
     */
    private static final String TEST_YARD_POSITION = "DC90.1";
    private static final String TEST_YARD_AREA = "DC9";
    private static final String TQ_YARD_AREA = "TQ";
    /**
     * Exact label used both to find and to press the app's entry button.
     */
    private static final String REEFER_MONITOR_APP_BUTTON_LABEL = "Reefer Monitor(m)";
    private static final MetafieldId MOBILE_TEK_MODE_SEND_BUTTON = MetafieldIdFactory.valueOf("program:duplicates_2_SEND");
    private static final Logger LOGGER = Logger.getLogger(InventoryMobileReeferMonitorWebTestSuite.class);


}
