/*
 * Drives the mobile Yard Inspection program through a JSF web session and checks what each screen
 * saves or shows. Each test prepares units and reference data directly in yard-1111 Hibernate
 * sessions, logs in as admin for the OPR1/CPX11/FCY111/YRD1111 scope, fills variforms, presses
 * SEND or COMMIT, and then opens a fresh session to assert what was persisted. Screens follow a
 * fixed path: SEND on MYI001 (unit id) opens the unit details screen MYI002, buttons in
 * MYInspButtons open the topic screens, SEND on a nested screen goes back one level, and COMMIT
 * saves and returns to MYI001. setUp purges every fixed equipment id and creates the shared _ctrId
 * unit, whose gkey is kept in _unitGkey, together with the damage types, component and grade that
 * the screens later pick by label. tearDown purges the same ids again.
 */
package com.talbero.inventory.web;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.security.license.BaseArgoLicenseTestCase;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.framework.web.context.StandAloneTestWebRequestContext;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitUfvSaTestSuite;

import java.io.Serializable;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.imdg.ObservedPlacard;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.services.business.rules.EventType;
import java.util.Iterator;
import org.apache.commons.lang.ObjectUtils;
import java.util.Collection;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.inventory.business.units.UnitEquipDamages;
import java.util.Date;
import java.util.Arrays;
import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.metafield.business.DbMetafield;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.FrameworkComponentUtils;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.ServiceTestUtils;
import com.meterware.httpunit.WebForm;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import junit.framework.Assert;

/**
 * Web tests for the mobile yard inspection screens and their validations.
 */
public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {

	// Test equipment ids
    private String _ctrId = "YIP1234001";
    /**
     * Fixed ids for the bundle (BDL) containers, the payload (PAY) containers and the genset.
     * setUp purges each of them by id before anything is created, so a test starts without
     * leftover units for these ids even when an earlier run stopped midway.
     */
    private String _bdlCtrId = "BDL00000001";
    private String _payloadCtrId = "PAY00000001";
    private String _bdlCtrId2 = "BDL00000002";
    private String _payloadCtrId2 = "PAY00000002";
    private String _payloadCtrId3 = "PAY00000003";
    private String _payloadCtrId4 = "PAY00000004";
    private String _payloadCtrId5 = "PAY00000005";
    private String _payloadCtrId6 = "PAY00000006";
    private String _payloadCtrId7 = "PAY00000007";
    private String _gensetId = "GEN00000001";
    /**
     * Payload container used only by testPayLoadEquipmentDamages, where it is bundled onto the
     * _ctrId unit from the bundle screen rather than attached in code.
     */
    private String _payloadCtrId1 = "PAY1234001";

    /**
     * Reference rows made in setUp. The damage screens' "DOOR (DOOR Container)", "TEST (TEST
     * Container)" and "FLOOR (FLOOR Container)" choices must resolve to these rows, and the damage
     * assertions compare saved items against these instances.
     */
    private EquipDamageType _dmgTyp1;
    private EquipDamageType _dmgTyp2;
    private EqComponent _dmgCmp1;
    /**
     * Grade that the Miscellaneous screen offers as "TEST_GRADE (TEST_GRADE)".
     * testInspectionFieldsPopulation looks it up again and sets it on a unit.
     */
    private EquipGrade _eqGrade;

    /**
     * Gkey of the unit that setUp creates for _ctrId. Tests reload the unit with Unit.hydrate in
     * later sessions, and tearDown purges the equipment of whichever unit it points to. The
     * flex-date and flex-string tests overwrite it with their own unit's gkey.
     */
    private Serializable _unitGkey;

    /**
     * _ufvTestSuite supplies purging, reload by id, SNX import and the yard-1111 user context.
     * _invTestSuite creates the yard units every test inspects.
     */
    private UnitUfvSaTestSuite _ufvTestSuite = new UnitUfvSaTestSuite("YIP");
    private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");

    @Override
    public void setUp() throws Exception {
        // The request context is replaced after super.setUp, so the anonymous context built below
        // is the one left in place for the test.
        super.setUp();
        // The "admin" context is overridden so that getUserContext always answers with the
        // yard-1111 user context. The SNX imports and the CRUD delegate in this class take their
        // user context from _rc.
        _rc = new StandAloneTestWebRequestContext("admin") {
            @Override
            public UserContext getUserContext() {
                return _ufvTestSuite.getTestUserContextAtYrd1111();
            }
        };
        // One session purges every id, and it is ended before a second session creates the unit,
        // so the creation below never runs in the same session as the purges of the same ids.
        _argoTestCase.startHibernateAtYard1111();

        _ufvTestSuite.purgeUnitsByEqId(_ctrId, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_bdlCtrId, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_payloadCtrId, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_bdlCtrId2, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_payloadCtrId2, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_payloadCtrId3, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_payloadCtrId4, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_payloadCtrId5, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_payloadCtrId6, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_payloadCtrId7, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_gensetId, ContextHelper.getThreadComplex());
        _ufvTestSuite.purgeUnitsByEqId(_payloadCtrId1, ContextHelper.getThreadComplex());

        _argoTestCase.endHibernate();

        _argoTestCase.startHibernateAtYard1111();

        // Created with ISO 4200, which is the ISO label most tests select on MYI002 so that the
        // equipment type does not change.
        Equipment eq1 = Container.findOrCreateContainer(_ctrId, "4200", DataSourceEnum.TESTING);
        Unit unit = null;

        // createYardUnit places the unit at Y54.1 with the generic truck visit and the generic
        // vessel visit. If no container comes back, unit stays null and the assertion below fails
        // the setup.
        if (eq1 != null) {
            unit = _invTestSuite.createYardUnit(eq1,
                    ContextHelper.getThreadYard(),
                    "Y54.1",
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));

        }

        assertNotNull(unit);
        // The gkey is kept instead of the Unit itself because the Unit belongs to this session,
        // which ends at the close of setUp. Tests re-hydrate the unit by this key.
        _unitGkey = unit.getUnitGkey();

        // findOrCreate reuses an existing row with the same id. The ACTIVE state is forced because
        // the rows may be left from earlier runs, and the tests then select them by label on the
        // damage screens.
        _dmgTyp1 = EquipDamageType.findOrCreateEquipDamageType("DOOR", "DOOR", EquipClassEnum.CONTAINER);
        _dmgTyp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull(_dmgTyp1);

        _dmgTyp2 = EquipDamageType.findOrCreateEquipDamageType("TEST", "TEST", EquipClassEnum.CONTAINER);
        _dmgTyp2.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull(_dmgTyp2);

        _dmgCmp1 = EqComponent.findOrCreateEqComponent("FLOOR", "FLOOR", EquipClassEnum.CONTAINER);
        _dmgCmp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
        assertNotNull(_dmgCmp1);

        _eqGrade = EquipGrade.findOrCreateEquipGrade("TEST_GRADE");
        assertNotNull(_eqGrade);

        _argoTestCase.endHibernate();
    }

    /*
     * Checks that the Yard Inspection button is visible only when a global license exists.
     */
    public void testDeveloperLicense() {
        // Log in to the scope only, without opening a program, so the main menu is what gets
        // searched for the button.
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

        // The expected result depends on the environment: with a global license the button must be
        // visible, and without one it must be absent. The same test therefore passes either way,
        // as long as the UI agrees with the license check.
        boolean isDeveloperLicenseExist = new BaseArgoLicenseTestCase("LicenseTesting").getBaseLicenseTestCase().globalLicenseExists();
        if (isDeveloperLicenseExist) {
            assertTrue("should be able to see Yard Inspection button", jsCanFindButtonWithLabel("Yard Inspection(y)"));
        }
        else {
            assertFalse("should not be able to see Yard Inspection button", jsCanFindButtonWithLabel("Yard Inspection(y)"));
        }
    }

    /*
      *  Yard Inspection - without damages
      */
    public void testMinimalYardInspection() {

        // Opens the program directly by its menu label. The shortcut tests below reach the same
        // screen through key "y" and GO instead.
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");


        //Setting minimal information of unit id and Other mandatory input
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        // Only the unit id and the ISO code are entered, which is the least data a commit needs in
        // this flow.
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MYI002");
        // getMobileLov resolves the list entry whose label is "4200". That matches the container's
        // current ISO code, so the commit makes no type change.
        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        // After COMMIT the program returns to MYI001, so finding the container id field again is
        // how the test confirms that the commit finished without a validation stop.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        //After the commit has been done we will be shown with the initial screen
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

    }
    /*
     * Yard Inspection - going back after entering an invalid ISO code
     */

    public void testYardInspectionNavigationValidation() {

        // Login without a program, then shortcut "y" plus GO, which opens the same MYI001 screen
        // that loginAsForScopeAndProgram reaches.
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
        setShortcutFieldValue("y");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);

        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        //Setting invalid value for ISO code
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, "~~ ---- ");
        // The ISO field holds the "~~ ---- " list value when BACK is pressed. BACK still leads to
        // MYI001, so leaving MYI002 does not depend on that field.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);


    }
    /*
    * Yard Inspection Navigation (Shortcut Navigation)
    */
    public void testYardInspectionNavigation() {

        // Same shortcut entry as the previous test, followed by a walk through the numbered topic
        // shortcuts.
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
        setShortcutFieldValue("y");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);

        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);


        // Each digit is typed on the screen the previous one opened. 1 opens MYI004 (temperature),
        // 2 MYI006 (overdimensions), 3 MYI015 (hazard), 4 MYI008 (seals), 5 MYI009 (bundle), 6
        // MYI010 (weight) and 7 MYI012 (miscellaneous), which is the same order as the TMP, OOG,
        // HAZ, SEL, BDL, WT and ADD buttons.
        setShortcutFieldValue("1");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MYI004");


        setShortcutFieldValue("2");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MYI006");


        setShortcutFieldValue("3");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MYI015");

        setShortcutFieldValue("4");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MYI008");

        setShortcutFieldValue("5");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MYI009");

        setShortcutFieldValue("6");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MYI010");

        setShortcutFieldValue("7");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);
        assertStaticMetafieldsPresent("MYI012");


    }
    /*
     * Trying to execute function on missing unit
     */
    public void testYardInspectionValidationMessages() {
        // An id for which setUp creates no unit, so SEND on MYI001 has nothing in the yard to
        // load.
        String unitId = "123456789";
        // Login with the appropriate scope
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

        //Setting the unit id
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, unitId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // The expected text is built from the id, here "Unit 123456789 is not in Yard". The screen
        // must stay on MYI001 instead of opening MYI002.
        assertJsfValidation(
            "Unit " + unitId + " is not in Yard");
        assertStaticMetafieldsPresent("MYI001");

    }

	/**
	 * Used only to log unit-creation problems and failed CRUD responses before the test fails.
	 */
	private static final Logger LOGGER = Logger.getLogger(InventoryMobileYardInspectionWebTestSuite.class);

	/**
	 * Fills every topic screen for one reefer-type unit, commits once, and then checks each
	 * persisted field and the three events the inspection should record.
	 */
	public void testFullYardInspection() {
		// ISO 2030 is both the type the container is created with and the one chosen on MYI002, so
		// the final equipment-type check expects 2030.
		String myISOCode = "2030";
		MobileLov myISOCodeLov;
		// Entered in mixed case, but the remark is compared with myNotes.toUpperCase(), so the
		// saved remark is expected to be "OK".
		String myNotes = "Ok";
		MobileLov mrDoorDirectionLov;
		String mySeal1 = "SL12345";
		String mySeal2 = "SL12346";
		String mySeal3 = "SL12347";
		String mySeal4 = "SL12348";
		MobileLov myDmgTypeLov1;
		MobileLov myDmgLocLov1;
		MobileLov myContainerGradeLov;
		MobileLov myContainerMaterialMadeFromLov;
		String myEquipMaterial = "Unknown";
		// Entered as text and compared with toUpperCase() of the same text, so the CSC expiration
		// is expected back unchanged in upper case.
		String myCscDate = "MMYY";
		// Entered as text and later compared with getEqBuildDate().toString(). The literal
		// therefore carries the ".0" fraction that the stored value's toString prints.
		String myCscMnfDate = "2000-12-06 03:00:00.0";
		String myDoorDirection = "South";
		// The overdimension values map onto the unit's OOG centimetre fields as follows: height to
		// top, fwd to front and aft to back, while left and right keep their names.
		Long myOverHeight = 10L;
		Long myOverLeft = 20L;
		Long myOverRight = 30L;
		Long myOverFwd = 40L;
		Long myOverAft = 50L;
		// Held as Double so that the final assertions compare them directly with getEqSafeWeightKg
		// and getEqTareWeightKg. They are typed into the screen as Double.toString text, for
		// example "4000.0".
		Double mySafeWeight = 4000d;
		Double myTareWeight = 3000d;
		// One map is reused for every variform. It is cleared before each screen so that no field
		// id from an earlier screen is sent with the next one.
		Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();

		final String equipId = "LGKU1234567";
		// One-element array so that the anonymous Runnable, which can only capture effectively
		// final locals, can hand the created unit's gkey back to the test.
		final Serializable[] unitGkey = new Serializable[1];

		// The id is not among the ones setUp purges, so it is purged here in its own committed
		// session before the unit is created again.
		_argoTestCase.sessionForYard1111().throwIfError()
				.invokeRunnable(new Runnable() {
					public void run() {
						_ufvTestSuite.purgeUnitsByEqId(equipId, ContextHelper.getThreadComplex());
					}
				});

		_argoTestCase.sessionForYard1111().throwIfError()
				.invokeRunnable(new Runnable() {
					public void run() {

						// Create the Unit.
						Unit unit = null;
						Equipment eq = null;
						try {
							// A BizViolation from creation is logged and turned into a test
							// failure, so a broken fixture shows the cause instead of a later null
							// unit.
							eq = Container.findOrCreateContainer(equipId,
									myISOCode, DataSourceEnum.TESTING);

							if (eq != null) {

								unit = _invTestSuite.createYardUnit(eq,
										ContextHelper.getThreadYard(), "Y54.1",
										CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
										CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
							}// if(eq != null)
							assertNotNull(unit);
							unitGkey[0] = unit.getUnitGkey();
							// The unit is made to require power before the inspection. The
							// Temperature screen then sets its powered flag, and the end of the
							// test checks that flag.
							unit.setFieldValue(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);
						} catch (BizViolation inBizViolation) {
							LOGGER.error("Problem to creating Unit ",
									inBizViolation);
							fail("Problem to creating Unit " + inBizViolation.getMessage());
						}

					}
				});

		// Now login as admin for YRD1111.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111",
				"Yard Inspection(y)");

		// Enter the unit id and click send.
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D,
				equipId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Using the Yard Inspection Metafield
		assertStaticMetafieldsPresent("MYI002");
		// Setting Values

		myISOCodeLov = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, myISOCode);
		// Fields on the unit details screen: ISO and door direction are list entries resolved by
		// label, while notes and seal 1 are plain text.
		values.put(InventoryMobileGuiMetafield.MY_I_S_O_CODE, myISOCodeLov);
		values.put(InventoryMobileGuiMetafield.MY_NOTES, myNotes);
		values.put(InventoryMobileGuiMetafield.MY_SEAL1, mySeal1);
		mrDoorDirectionLov = getMobileLov(InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, myDoorDirection);
		values.put(InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, mrDoorDirectionLov);

		// Next we need to set these in the table

		setMetafieldValuesInVariform("MYI002", values);
		// The DMG button in MYInspButtons opens damage screen MYI003. The MYI002 values set above
		// travel with this submit.
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);

		// List labels combine the damage type or component id with its description, in the form
		// "id (description)".
		myDmgTypeLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1,
				"DOOR (DOOR Container)");

		myDmgLocLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1,
				"FLOOR (FLOOR Container)");
		
		// Set the values in a table in the variform
		
		values.clear();
		// Severity is passed as the enum itself rather than a list entry.
		// setMetafieldValuesInVariform is trusted to render it for the severity field.
		values
				.put(InventoryMobileGuiMetafield.MY_DAMAGE_S1, EqDamageSeverityEnum.MINOR);
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L1, myDmgLocLov1);
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_T1, myDmgTypeLov1);
		// SEND on MYI003 saves the damage row into the inspection and goes back to the unit
		// details screen, where the next topic button is pressed.
		setMetafieldValuesInVariform("MYI003", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Temperature
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		values.clear();
		// The temperature is typed as text, and the powered flag is a Boolean for a checkbox-style
		// field.
		values.put(InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE, "-28");
		values.put(InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, Boolean.TRUE);
		setMetafieldValuesInVariform("MYI004", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Overdimensions
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_O_O_G_BUTTON);
		values.clear();
		values.put(InventoryMobileGuiMetafield.MY_OVER_AFT, myOverAft);
		values.put(InventoryMobileGuiMetafield.MY_OVER_FWD, myOverFwd);
		values.put(InventoryMobileGuiMetafield.MY_OVER_HEIGHT, myOverHeight);
		values.put(InventoryMobileGuiMetafield.MY_OVER_LEFT, myOverLeft);
		values.put(InventoryMobileGuiMetafield.MY_OVER_RIGHT, myOverRight);
		// SEND returns to the unit details screen, the same as on each topic screen in this test.
		setMetafieldValuesInVariform("MYI006", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Seals
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_S_E_L_BUTTON);
		values.clear();
		values.put(InventoryMobileGuiMetafield.MY_SEAL1, mySeal1);
		values.put(InventoryMobileGuiMetafield.MY_SEAL2, mySeal2);
		values.put(InventoryMobileGuiMetafield.MY_SEAL3, mySeal3);
		values.put(InventoryMobileGuiMetafield.MY_SEAL4, mySeal4);
		setMetafieldValuesInVariform("MYI008", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Weight
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_W_T_BUTTON);
		values.clear();
		// Safe and tare weights go in as strings such as "4000.0" and "3000.0", which the save
		// converts back to kilograms.
		values
				.put(InventoryMobileGuiMetafield.MY_SAFE_WEIGHT, mySafeWeight
						.toString());
		values
				.put(InventoryMobileGuiMetafield.MY_TARE_WEIGHT, myTareWeight
						.toString());
		setMetafieldValuesInVariform("MYI010", values);

		// MYI011 (CSC date and build date) sits on the same page as MYI010, so both variforms are
		// filled before a single SEND.
		values.clear();
		values.put(InventoryMobileGuiMetafield.MY_CSC_DATE, myCscDate);
		values.put(InventoryMobileGuiMetafield.MY_CSC_MNF_DATE, myCscMnfDate);
		setMetafieldValuesInVariform("MYI011", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Go to Miscellaneous
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_A_D_D_BUTTON);

		values.clear();
		// "TEST_GRADE (TEST_GRADE)" is the grade that setUp made. Material is resolved by the
		// plain label "Unknown".
		myContainerGradeLov = getMobileLov(InventoryMobileGuiMetafield.MY_CONTAINER_GRADE,
				"TEST_GRADE (TEST_GRADE)");

		myContainerMaterialMadeFromLov = getMobileLov(InventoryMobileGuiMetafield.MY_CONTAINER_MATERIAL_MADE_FROM,
				myEquipMaterial);
		values.put(InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, myContainerGradeLov);
		values.put(InventoryMobileGuiMetafield.MY_CONTAINER_MATERIAL_MADE_FROM,
				myContainerMaterialMadeFromLov);
		setMetafieldValuesInVariform("MYI012", values);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// SEND first closes the Miscellaneous screen, and COMMIT on the unit details screen then
		// saves everything gathered on all screens.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		// In a separate transaction, validate the unit.
		_argoTestCase.sessionForYard1111().throwIfError()
				.invokeRunnable(new Runnable() {
					public void run() {
						// Checked in a new session so that the values come from the database
						// rather than from objects left over from setup.
						Unit unit = Unit.hydrate(unitGkey[0]);
						assertNotNull(unit);

						// Notes
						assertEquals("Unit Notes is NOT updated", unit.getUnitRemark(), myNotes.toUpperCase());

						// Door Direction
						assertEquals("Door Direction is NOT updated", DoorDirectionEnum.SOUTH, unit
								.getFieldValue(UnitField.UNIT_DOOR_DIRECTION));

						// Equipment-level values such as type, weights, CSC, build date and
						// material are read from the primary unit equipment's Equipment.
						// Unit-level values such as seals, notes, OOG and powered are read from
						// the Unit itself.
						UnitEquipment ue = unit.getUnitPrimaryUe();
						assertNotNull(ue);
						Equipment equip = ue.getUeEquipment();
						assertNotNull(equip);

						// ISO Code
						assertEquals("Unit Equipment Type is NOT updated", equip.getEqEquipType().getEqtypId(), myISOCode);

						// Temp
						assertEquals("Reefer On-Power Status is NOT updated", Boolean.TRUE, unit
								.getUnitIsPowered());
						
						// Weight
						assertEquals("Equipment Safe Weight is NOT upated", equip
								.getEqSafeWeightKg(), mySafeWeight);

						// The string "3000.0" sent from the screen must come back as the Double
						// 3000.0.
						assertEquals("Equipment Tare Weight is NOT updated", equip
								.getEqTareWeightKg(), myTareWeight);

						// The CSC text is expected back unchanged in upper case; "MMYY" is already
						// upper case.
						assertEquals("Equipment CSC Expriateion is NOT updated", equip
								.getEqCscExpiration(), myCscDate.toUpperCase());

						// The build date round-trips through text, so the stored value's toString
						// must equal the entered literal character for character.
						assertEquals("Equipment Build Date is NOT updated", equip
								.getEqBuildDate().toString(), myCscMnfDate);

						// Misc
						EquipmentState equipState = ue.getUeEquipmentState();
						assertNotNull(equipState);
						// The material is expected under its name in upper case, "UNKNOWN" for the
						// "Unknown" label that was chosen.
						assertEquals("Equipment Material is NOT updated", equip
								.getEqMaterial().getName(), myEquipMaterial.toUpperCase());
						// Only checks that some grade was set on the equipment state, not which
						// one.
						assertNotNull(equipState.getEqsGradeID().getEqgrdId());

						// Seal
						assertEquals("Seal1 is NOT updated", unit.getUnitSealNbr1(), mySeal1);

						assertEquals("Seal2 is NOT updated", unit.getUnitSealNbr2(), mySeal2);

						assertEquals("Seal3 is NOT updated", unit.getUnitSealNbr3(), mySeal3);

						assertEquals("Seal4 is NOT updated", unit.getUnitSealNbr4(), mySeal4);

						// Overdimensions
						assertEquals("Oversize back is NOT updated", unit
								.getUnitOogBackCm(), myOverAft);
						assertEquals("Oversize front is NOT updated", unit
								.getUnitOogFrontCm(), myOverFwd);
						assertEquals("Oversize left is NOT updated", unit
								.getUnitOogLeftCm(), myOverLeft);
						assertEquals("Oversize Right is NOT updated", unit
								.getUnitOogRightCm(), myOverRight);
						assertEquals("Oversize top is NOT updated", unit
								.getUnitOogTopCm(), myOverHeight);

						// Damage
						java.util.List<UnitEquipDamageItem> list = unit
								.getUnitPrimaryUe().getUeDamages().getDmgsItems();

						// Only one damage row was entered, so index 0 is that row. Its type and
						// component must be the setUp instances behind the chosen labels.
						UnitEquipDamageItem dmgItem = list.get(0);
						assertNotNull(dmgItem);
						assertEquals("Damage Severity is NOT set",
								EqDamageSeverityEnum.MINOR, dmgItem
										.getDmgitemSeverity());

						assertEquals("Damage Type is NOT set", _dmgTyp1,
								dmgItem.getDmgitemType());

						assertEquals("Damage Location is NOT set", _dmgCmp1,
								dmgItem.getDmgitemComponent());

						// The inspection is expected to record three event types on the unit: a
						// property update, an overdimensions update and a damage event.
						assertTrue(sm().hasEventTypeBeenRecorded(
								EventEnum.UNIT_PROPERTY_UPDATE, unit));
						assertTrue(sm().hasEventTypeBeenRecorded(
								EventEnum.UNIT_OVERDIMENSIONS_UPDATE,
								unit));
						assertTrue(sm().hasEventTypeBeenRecorded(
								EventEnum.UNIT_DAMAGED, unit));
					}
				});
	}

	/**
	 * Imports placard reference data, picks six placards on the hazard screen for the _ctrId unit,
	 * and checks the saved observed placards and the placarded flag.
	 */
	public void testObservedPlacards() {
		// The six placard texts chosen on the screen. Each saved observed placard must carry one
		// of them.
		final List<String> observedPlacardValues = new ArrayList<String>();
		observedPlacardValues.add("1");
		observedPlacardValues.add("5");
		observedPlacardValues.add("6");
		observedPlacardValues.add("1.1");
		observedPlacardValues.add("2.2");
		observedPlacardValues.add("2.1");

		// Loads the placards from the SNX file so that list labels such as "1.1" and "2.2" exist
		// before the hazard screen is opened.
		_ufvTestSuite.importSnxFromFile("hazardPlacards.xml", _argoTestCase.getTestUserContextAtYrd1111());
		// Now login as admin for YRD1111.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111",	"Yard Inspection(y)");

		// Enter the unit id and click send.
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");

		// Setting Values
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		// ISO 4200 matches the unit's current type, so the ISO field changes nothing.
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		
		Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();

		// Go to Hazard
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_H_A_Z_BUTTON);
		// Every label is resolved through the list of the first placard field and then placed into
		// placard fields 1 to 6, so all six fields are taken to share one placard list.
		MobileLov hzPlacard1 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "1");
		MobileLov hzPlacard2 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "2.2");
		MobileLov hzPlacard3 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "2.1");
		MobileLov hzPlacard4 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "1.1");
		MobileLov hzPlacard5 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "5");
		MobileLov hzPlacard6 = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "6");
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, hzPlacard1);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD2, hzPlacard2);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD3, hzPlacard3);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD4, hzPlacard4);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD5, hzPlacard5);
		values.put(InventoryMobileGuiMetafield.MY_HZ_PLACARD6, hzPlacard6);
		setMetafieldValuesInVariform("MYI007", values);
		// SEND leaves the hazard screen, and the COMMIT below saves the placards.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		_argoTestCase.startHibernateAtYard1111();
		// Read in a session opened after the commit, using the gkey that setUp kept.
		Unit unit = Unit.hydrate(_unitGkey);
		Set<ObservedPlacard> obsPlacards = unit.getUnitObservedPlacards();
		// Membership is checked per saved placard, so order does not matter.
		for (ObservedPlacard placard : obsPlacards){
			assertTrue("Observed Placards did not get saved",
					observedPlacardValues.contains(placard.getObsplacardPlacard().getPlacardText()));
		}
		// The test never sets the placarded field. This therefore checks that saving observed
		// placards sets the primary equipment's placarded flag to YES.
		assertEquals("Is Placarded flag did not get set to YES", PlacardedEnum.YES, unit.getUnitPrimaryUe().getUePlacarded());
		_argoTestCase.endHibernate();
	}
    /**
     * Event type created by createEventTypeWithFieldChanges or
     * createEventTypeWithEventEffectsTempReqd. Tests then look up events by it.
     */
    private EventType _eventType;


    /**
     * Test multiple damage entry on Yard Inspection Page 2
     */
    public void testMobileDamagesVao() {

        // Row 1 uses 11 for every measure and row 2 uses 22, so any value landing in the wrong row
        // or the wrong field fails a comparison.
        Long    myDmgQty1           = 11L;
        Long    myDmgQty2           = 22L;
        Double  myDmgLength1        = 11.0;
        Double  myDmgLength2        = 22.0;
        Double  myDmgWidth1         = 11.0;
        Double  myDmgWidth2         = 22.0;
        Double  myDmgDepth1         = 11.0;
        Double  myDmgDepth2         = 22.0;

        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MYI002");

        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");

        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        Map <MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
        values.clear();

        // The ISO value set on MYI002 travels with this DMG button submit.
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);

        MobileLov myDmgTypeLov1 =  getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1, "DOOR (DOOR Container)");
        MobileLov myDmgLocLov1  =  getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1, "FLOOR (FLOOR Container)");

        // Row 1 is a MAJOR DOOR/FLOOR damage, and row 2 is a MINOR TEST/FLOOR damage.
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_S1, EqDamageSeverityEnum.MAJOR);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_T1, myDmgTypeLov1);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L1, myDmgLocLov1);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_D1, myDmgDepth1);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_W1, myDmgWidth1);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L_N1,  myDmgLength1);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_Q1, myDmgQty1);

        MobileLov myDmgTypeLov2 =  getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T2, "TEST (TEST Container)");
        MobileLov myDmgLocLov2  =  getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L2, "FLOOR (FLOOR Container)");

        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_S2, EqDamageSeverityEnum.MINOR);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_T2, myDmgTypeLov2);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L2, myDmgLocLov2);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_D2, myDmgDepth2);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_W2, myDmgWidth2);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L_N2, myDmgLength2);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_Q2, myDmgQty2);
        // Both rows go into MYI003 in one call, so a single SEND saves two damage items.
        setMetafieldValuesInVariform("MYI003", values);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        _argoTestCase.startHibernateAtYard1111();

        // Read after the commit in a new session.
        Unit unit = Unit.hydrate(_unitGkey);
        assertNotNull(unit);
        List<UnitEquipDamageItem> list = unit.getUnitPrimaryUe().getUeDamages().getDmgsItems();

        // The list order is expected to follow the row order, with row 1 at index 0 and row 2 at
        // index 1.
        UnitEquipDamageItem dmgItem1 = list.get(0);
        assertNotNull(dmgItem1);
        assertEquals("Damage Severity is NOT set", EqDamageSeverityEnum.MAJOR, dmgItem1.getDmgitemSeverity());
        assertEquals("Damage Type is NOT set", dmgItem1.getDmgitemType(), _dmgTyp1);
        assertEquals("Damage Location is NOT set", dmgItem1.getDmgitemComponent(), _dmgCmp1);
        assertEquals("Damage Length is NOT set", dmgItem1.getDmgitemLength(), myDmgLength1);
        assertEquals("Damage Quantity is NOT set", dmgItem1.getDmgitemQuantity(), myDmgQty1);
        assertEquals("Damage Width is NOT set", dmgItem1.getDmgitemWidth(), myDmgWidth1);
        assertEquals("Damage Depth is NOT set", dmgItem1.getDmgitemDepth(), myDmgDepth1);

        UnitEquipDamageItem dmgItem2 = list.get(1);
        assertNotNull(dmgItem2);
        assertEquals("Damage Severity is NOT set", EqDamageSeverityEnum.MINOR, dmgItem2.getDmgitemSeverity());
        assertEquals("Damage Type is NOT set", dmgItem2.getDmgitemType(), _dmgTyp2);
        assertEquals("Damage Location is NOT set", dmgItem2.getDmgitemComponent(), _dmgCmp1);
        assertEquals("Damage Length is NOT set", dmgItem2.getDmgitemLength(), myDmgLength2);
        assertEquals("Damage Quantity is NOT set", dmgItem2.getDmgitemQuantity(), myDmgQty2);
        assertEquals("Damage Width is NOT set", dmgItem2.getDmgitemWidth(), myDmgWidth2);
        assertEquals("Damage Depth is NOT set", dmgItem2.getDmgitemDepth(), myDmgDepth2);
        // Marks the second damage as repaired with the current time, to see whether the mobile
        // value objects leave it out.
        dmgItem2.setFieldValue(InventoryField.DMGITEM_REPAIRED, TimeUtils.getCurrentTime());

        // The session is ended so that the repair time is saved before the unit is read again in a
        // new session.
        _argoTestCase.endHibernate();
        _argoTestCase.startHibernateAtYard1111();
        Unit unit1 = Unit.hydrate(_unitGkey);
        assertNotNull(unit1);

        // The value objects that the mobile damage screen reads for this unit's primary equipment.
        ValueHolder[] vha = unit1.getUnitPrimaryUe().getMobileDamagesVao();
        assertNotNull(vha);

        for (ValueHolder vh : vha) {
            ValueObject vao = (ValueObject)vh;
            // Each value object is mapped back to its damage item by primary key. Every one must
            // equal the first item, so the repaired second item is expected to be absent from the
            // array.
            UnitEquipDamageItem dmgItem = (UnitEquipDamageItem) HibernateApi.getInstance().load(UnitEquipDamageItem.class, vao.getEntityPrimaryKey());
            UnitEquipDamageItem di = list.get(0);
            assertTrue(ObjectUtils.equals(dmgItem, di));
        }

        _argoTestCase.endHibernate();
    }


    /**
     * Test the validation when a service event is recorded without an event type
     */
   public void testRecordServiceEventValidations() {

        // Opens the service-event screen without choosing an event type, to provoke the
        // server-side check.
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MYI002");

        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        // MY_SERVICE_EVENT was never set, so this submit must stop on the null event type
        // validation.
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON); //Record service event

        assertJsfValidation("Event Type ID can't be NULL");

    }


   /**
    * Test to record a service event
    */
   public void testRecordServiceEvent() {

       // Makes sure the YI_Mobile_TestEvent type exists with exactly one event effect before the
       // screen lists it.
       createEventTypeWithFieldChanges();
       loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
       assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
       setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
       jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

       assertStaticMetafieldsPresent("MYI002");

       MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
       setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
       // The list value uses the "key~~label" layout, with the event type id in both parts.
       setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT, "YI_Mobile_TestEvent~~YI_Mobile_TestEvent");
       jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON); //Record service event

       // MYI018 is the service-event screen. The test sends it without entering any field.
       assertStaticMetafieldsPresent("MYI018");
       // No COMMIT follows; the event is expected to be recorded by this SEND, which then returns
       // to MYI002.
       jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

       assertStaticMetafieldsPresent("MYI002");

       _argoTestCase.startHibernateAtYard1111();
       // Reloaded by equipment id in a new session. The event must be both applied through the
       // event manager and recorded through the services manager.
       Unit unit = _ufvTestSuite.reloadUnitById(_ctrId);
       assertTrue(em().hasEventTypeBeenApplied(_eventType, unit));
       assertTrue(sm().hasEventTypeBeenRecorded(_eventType, unit));
       _argoTestCase.endHibernate();
   }


    /**
     * Test for bundling with valid payload
     */
    public void testBundlingWithOnePayLoad() {

        // Creates two separate container units, then bundles the second onto the first through the
        // bundle screen.
        Unit unit1 = null;
        Unit unit2 = null;

        try {
            _argoTestCase.startHibernateAtYard1111();
            Equipment   eq1  = Container.findOrCreateContainer(_bdlCtrId, "4200", DataSourceEnum.TESTING);
            if(eq1 != null)
            {
                unit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            // The fixture is built inside a try block, so any exception during creation ends the
            // test with one failure message.
            assertNotNull(unit1);

            Equipment eq2   = Container.findOrCreateContainer(_payloadCtrId, "4200", DataSourceEnum.TESTING);
            if(eq2 != null)
            {
                unit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit2);
            _argoTestCase.endHibernate();
        }
        catch (Exception ex) {
            fail("Failed to create units for bundling " + ex.getMessage());
        }

        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MYI002");

        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        // The BDL button opens the bundle screen MYI009, whose numbered fields hold payload
        // equipment ids.
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON); //Bundle Button

        assertStaticMetafieldsPresent("MYI009");
        // Typing a payload id into an empty slot is what asks for that container to be bundled on
        // commit.
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _payloadCtrId); //Bundling id

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        _argoTestCase.startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unit1.getUnitGkey());

        UnitEquipment primaryUe = null;
        UnitEquipment payLoadUe = null;

        // Exactly one payload must be attached after the commit.
        int payLoadCount = unit.getAttachedPayloadCount();
        assertEquals("Payload count is not correct", 1, payLoadCount);

        Set ueSet = unit.getUnitUeSet();
        Iterator itr = ueSet.iterator();
        // Sorts the unit's equipment by role: PAYLOAD goes to payLoadUe and PRIMARY to primaryUe.
        // With one payload, each variable ends with the one matching entry.
        while(itr.hasNext()) {

            UnitEquipment ue = (UnitEquipment)itr.next();
            if(EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())){
                payLoadUe = ue;
                continue;
            }

            if(EqUnitRoleEnum.PRIMARY.equals(ue.getUeEqRole())){
                primaryUe = ue;
            }
        }
        // The payload slot must hold _payloadCtrId, and the primary equipment must still be the
        // bundle container itself.
        assertEquals("Error bundling payload " + _payloadCtrId + "to Unit " + _bdlCtrId, _payloadCtrId, payLoadUe.getUeEquipment().getEqIdFull());
        assertEquals(_bdlCtrId + " is not primary Equipment for Unit " + _bdlCtrId, _bdlCtrId, primaryUe.getUeEquipment().getEqIdFull());
        _argoTestCase.endHibernate();

    }



    /**
     * Test for UnBundling with available payload
     */
    public void testUnBundlingWithOnePayLoad() {

        // Bundles the payload in code first, then clears it from the bundle screen.
        Unit unit1 = null;
        Unit unit2 = null;

        try {
            _argoTestCase.startHibernateAtYard1111();
            Equipment   eq1  = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);
            if(eq1 != null)
            {
                unit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit1);

            Equipment eq2   = Container.findOrCreateContainer(_payloadCtrId2, "4200", DataSourceEnum.TESTING);
            if(eq2 != null)
            {
                unit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit2);

            // Attaches the second unit's equipment to the first unit as PAYLOAD, with the last
            // argument set to true.
            unit1.attachEquipment(unit2.getUnitEquipment(_payloadCtrId2).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            // Re-hydrated so that the containment check below compares with a freshly loaded
            // instance of the payload unit.
            unit2 = Unit.hydrate(unit2.getUnitGkey());
            assertTrue("Unit " + _payloadCtrId2 + " has not been bundled", unit1.getPayloadUnits().contains(unit2));
            _argoTestCase.endHibernate();
        }
        catch (Exception ex) {
            fail("Failed to create units for bundling " + ex.getMessage());
        }

        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId2);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MYI002");

        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON); //Bundle Button

        assertStaticMetafieldsPresent("MYI009");
        // The bundle screen must pre-fill slot 1 with the payload bundled above.
        assertMetafieldsValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _payloadCtrId2);
        // Clearing the slot is how an existing payload is unbundled on commit.
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, ""); //reset the bundling id

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        _argoTestCase.startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unit1.getUnitGkey());

        UnitEquipment primaryUe = null;
        UnitEquipment payLoadUe = null;

        int payLoadCount = unit.getAttachedPayloadCount();
        // After the commit no payload may remain attached. The loop below only confirms that the
        // primary equipment is unchanged.
        assertEquals("Payload count is not correct", 0, payLoadCount);

        Set ueSet = unit.getUnitUeSet();
        Iterator itr = ueSet.iterator();
        while(itr.hasNext()) {

            UnitEquipment ue = (UnitEquipment)itr.next();
            if(EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())){
                payLoadUe = ue;
                continue;
            }

            if(EqUnitRoleEnum.PRIMARY.equals(ue.getUeEqRole())){
                primaryUe = ue;
            }
        }
        assertEquals(_bdlCtrId2 + " is not primary Equipment for Unit " + _bdlCtrId2, _bdlCtrId2, primaryUe.getUeEquipment().getEqIdFull());
        _argoTestCase.endHibernate();

    }

    /**
     * Bundles four payloads in code, clears slots 1 and 4 on the bundle screen, and checks that
     * the other two stay attached.
     */
    public void testUnBundlingTwoPayLoadsForUnitWithMulPayloads() {
        Unit unit1 = null;
        Unit unit2 = null;
        Unit unit3 = null;
        Unit unit4 = null;
        Unit unit5 = null;
        try {
            _argoTestCase.startHibernateAtYard1111();
            Equipment eq1 = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);
            if (eq1 != null) {
                unit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit1);

            Equipment eq2 = Container.findOrCreateContainer(_payloadCtrId2, "4200", DataSourceEnum.TESTING);
            if (eq2 != null) {
                unit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit2);

            Equipment eq3 = Container.findOrCreateContainer(_payloadCtrId3, "4200", DataSourceEnum.TESTING);
            if (eq3 != null) {
                unit3 = _invTestSuite.createYardUnit(eq3, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit3);

            Equipment eq4 = Container.findOrCreateContainer(_payloadCtrId4, "4200", DataSourceEnum.TESTING);
            if (eq4 != null) {
                unit4 = _invTestSuite.createYardUnit(eq4, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }

            Equipment eq5 = Container.findOrCreateContainer(_payloadCtrId5, "4200", DataSourceEnum.TESTING);
            if (eq5 != null) {
                unit5 = _invTestSuite.createYardUnit(eq5, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }

            assertNotNull(unit4);
            // Four payloads are attached to unit1 in this order: _payloadCtrId2, 3, 4 and 5.
            unit1.attachEquipment(unit2.getUnitEquipment(_payloadCtrId2).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            unit1.attachEquipment(unit3.getUnitEquipment(_payloadCtrId3).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            unit1.attachEquipment(unit4.getUnitEquipment(_payloadCtrId4).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            unit1.attachEquipment(unit5.getUnitEquipment(_payloadCtrId5).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);

            // All five units are re-hydrated before the containment checks below.
            unit1 = Unit.hydrate(unit1.getUnitGkey());
            unit2 = Unit.hydrate(unit2.getUnitGkey());
            unit3 = Unit.hydrate(unit3.getUnitGkey());
            unit4 = Unit.hydrate(unit4.getUnitGkey());
            unit5 = Unit.hydrate(unit5.getUnitGkey());

            Collection<Unit> payloadUnits = unit1.getAttachedUnits(EqUnitRoleEnum.PAYLOAD);
            assertTrue("Unit " + _payloadCtrId2 + " has not been bundled", payloadUnits.contains(unit2));
            assertTrue("Unit " + _payloadCtrId3 + " has not been bundled", payloadUnits.contains(unit3));
            assertTrue("Unit " + _payloadCtrId4 + " has not been bundled", payloadUnits.contains(unit4));
            assertTrue("Unit " + _payloadCtrId5 + " has not been bundled", payloadUnits.contains(unit5));

            _argoTestCase.endHibernate();
        } catch (Exception ex) {
            fail("Failed to create units for bundling " + ex.getMessage());
        }
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

        //Enter the bundle id
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId2);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        //Select the ISO code and click on bundle button
        assertStaticMetafieldsPresent("MYI002");
        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);

        //Check that all the 4 payloads are shown in the bundle field screen
        assertStaticMetafieldsPresent("MYI009");
        // The screen may list the four payloads in any slot order, so each slot is only required
        // to hold one of these ids.
        String[] payLoads = new String[]{_payloadCtrId2, _payloadCtrId3, _payloadCtrId4, _payloadCtrId5};
        assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, payLoads);
        assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, payLoads);
        assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, payLoads);
        assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, payLoads);

        //Unbundle 1st and 4th payload containers
        String unBundledPayLoad1 = getMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1);
        // The ids actually shown in slots 1 and 4 are read back, because which payloads those
        // slots hold is not fixed.
        String unBundledPayLoad2 = getMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4);

        assertNotNull(unBundledPayLoad1);
        assertNotNull(unBundledPayLoad2);

        // Blanking the two slots unbundles exactly the payloads that were read from them.
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, "");
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, "");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        _argoTestCase.startHibernateAtYard1111();
        // Check that only the remaining payloads are still attached
        Unit unit = Unit.hydrate(unit1.getUnitGkey());
        UnitEquipment primaryUe = null;
        UnitEquipment payLoadUe = null;
        int payLoadCount = unit.getAttachedPayloadCount();
        // Four were attached and two slots were cleared, so 4 − 2 = 2 payloads must remain.
        assertEquals("Payload count is not correct", 2, payLoadCount);

        Set ueSet = unit.getUnitUeSet();
        Iterator itr = ueSet.iterator();
        while (itr.hasNext()) {
            UnitEquipment ue = (UnitEquipment) itr.next();
            if (EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
                // check the payload eq in the attached payload list
                String payLoadEqId = ue.getUeEquipment().getEqIdFull();
                // Neither id read from the cleared slots may still appear among the unit's PAYLOAD
                // equipment.
                if (payLoadEqId.equals(unBundledPayLoad1)
                        || payLoadEqId.equals(unBundledPayLoad2)) {
                    fail("Invalid payload equipment " + payLoadEqId + " Unbundling did not work");
                }
            }
        }
        // The bundle container must still be on the unit after the unbundling.
        assertNotNull(unit.getUnitEquipment(_bdlCtrId2));
        _argoTestCase.endHibernate();
    }

    /**
     * Checks that a genset attached as an ACCESSORY appears pre-filled on the temperature screen.
     */
    public void testGensetPrePopulation() {
        Unit unit1 = null;
        Unit unit2 = null;
        // Builds the _bdlCtrId2 container unit with _gensetId attached as ACCESSORY. The two local
        // variables are only passed in.
        createUnitWithGenset(unit1,unit2);
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

        //Enter the bundle id
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId2);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        //Select the ISO code and click on tmp button
        assertStaticMetafieldsPresent("MYI002");
        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        // The TMP button opens the temperature screen. For a unit with a genset, it shows MYI004
        // together with the genset variform MYI005.
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

        //Check that gen set and temp spec are shown on genset screen
        assertStaticMetafieldsPresent("MYI004");
        assertStaticMetafieldsPresent("MYI005");

        // The genset id is filled from the attached accessory, with nothing typed by the test.
        assertMetafieldsValue("MYI005",InventoryMobileGuiMetafield.MY_GENSET_ID,_gensetId);
    }

	/**
	 * Attaches seven damages to a genset in code, enters the same seven through the genset damage
	 * screen's two pages, commits, then reopens the screen and checks each row's selected type,
	 * location and severity.
	 */
	public void testGensetDamages(){
		// Local copies of the shared ids. This method does its own setup instead of calling
		// createUnitWithGenset, because it also needs the genset's unit equipment.
		String bdlCtrId2 = _bdlCtrId2;
		String gensetId = _gensetId;
	
		Unit containerUnit1 = null;
		Unit containerUnit2 = null;
	
		//Expected Equipment Damage Types on the create page
		String[] gensetDamageTypes = {"DMGTYPE1 (DMGTYPE1)", "DMGTYPE2 (DMGTYPE2)", "DMGTYPE3 (DMGTYPE3)", "DMGTYPE4 (DMGTYPE4)", "DMGTYPE5 (DMGTYPE5)",
				"DMGTYPE6 (DMGTYPE6)", "DMGTYPE7 (DMGTYPE7)"};
	
		//Expected Damage Severities on the create page
		String[] damgeSeverityValues = {"Minor", "Major"};
	
		//Expected Equipment Components on the create page
		String[] damageLocationValues = {"AFT1 (AFT1)", "AFT2 (AFT2)", "AFT3 (AFT3)", "AFT4 (AFT4)", "AFT5 (AFT5)",
				"AFT6 (AFT6)", "AFT7 (AFT7)"};
	
		//Get Damage Types
		_argoTestCase.startHibernateAtYard1111();
		// The damage types are created with the ACCESSORY equipment class so that they are offered
		// on the genset damage lists.
		EquipDamageType dmgType1 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE1",
				"DMGTYPE1", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType2 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE2",
				"DMGTYPE2", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType3 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE3",
				"DMGTYPE3", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType4 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE4",
				"DMGTYPE4", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType5 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE5",
				"DMGTYPE5", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType6 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE6",
				"DMGTYPE6", EquipClassEnum.ACCESSORY);
		EquipDamageType dmgType7 = EquipDamageType.findOrCreateEquipDamageType("DMGTYPE7",
				"DMGTYPE7", EquipClassEnum.ACCESSORY);
		_argoTestCase.endHibernate();
	
		//Get Equipment Components
		_argoTestCase.startHibernateAtYard1111();
		// The components AFT1 to AFT7 are also of the ACCESSORY class, pairing with DMGTYPE1 to
		// DMGTYPE7 row by row.
		EqComponent cmp1 = EqComponent.findOrCreateEqComponent("AFT1", "AFT1", EquipClassEnum.ACCESSORY);
		EqComponent cmp2 = EqComponent.findOrCreateEqComponent("AFT2", "AFT2", EquipClassEnum.ACCESSORY);
		EqComponent cmp3 = EqComponent.findOrCreateEqComponent("AFT3", "AFT3", EquipClassEnum.ACCESSORY);
		EqComponent cmp4 = EqComponent.findOrCreateEqComponent("AFT4", "AFT4", EquipClassEnum.ACCESSORY);
		EqComponent cmp5 = EqComponent.findOrCreateEqComponent("AFT5", "AFT5", EquipClassEnum.ACCESSORY);
		EqComponent cmp6 = EqComponent.findOrCreateEqComponent("AFT6", "AFT6", EquipClassEnum.ACCESSORY);
		EqComponent cmp7 = EqComponent.findOrCreateEqComponent("AFT7", "AFT7", EquipClassEnum.ACCESSORY);
		_argoTestCase.endHibernate();
	
		//Create container unit and genset unit
		_argoTestCase.startHibernateAtYard1111();
		try {
			// MG01 must exist as an ACCESSORY equipment type before findOrCreateAccessory can
			// create the genset with it.
			EquipType eqType = EquipType.findEquipType("MG01");
			if (eqType == null) {
				eqType = EquipType.createEquipType("MG01", EquipClassEnum.ACCESSORY);
			}
			Equipment eq1 = Container.findOrCreateContainer(bdlCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				containerUnit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(containerUnit1);
	
			// The genset becomes its own yard unit first. Its equipment is then attached to the
			// container unit below.
			Equipment eq2 = Accessory.findOrCreateAccessory(gensetId, "MG01", DataSourceEnum.TESTING);
			if (eq2 != null) {
				containerUnit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(containerUnit2);
			// Attaches the genset equipment to the container as ACCESSORY, the role that the loop
			// below and the temperature screen look for.
			containerUnit1.attachEquipment(containerUnit2.getUnitEquipment(gensetId).getUeEquipment(), EqUnitRoleEnum.ACCESSORY, true);
	
			containerUnit1 = Unit.hydrate(containerUnit1.getUnitGkey());
			containerUnit2 = Unit.hydrate(containerUnit2.getUnitGkey());
			assertTrue("Unit " + bdlCtrId2 + " has not been bundled",
					containerUnit1.getAttachedUnits(EqUnitRoleEnum.ACCESSORY).contains(containerUnit2));
	
		} catch (Exception ex) {
			fail("Failed to create yard units " + ex.getMessage());
		}
		//Create and attach Accessory/GenSet Damages
		Set ueSet = containerUnit1.getUnitUeSet();
		// The container unit is still managed in this session, because the session opened before
		// the try block is still open.
		Iterator<UnitEquipment> itr = ueSet.iterator();
		UnitEquipment gensetUe = null;
		// Takes the first equipment with the ACCESSORY role as the genset. The loop stops at that
		// first match.
		while (itr.hasNext()) {
			UnitEquipment ue = itr.next();
			if (ue.getUeEqRole().equals(EqUnitRoleEnum.ACCESSORY)) {
				gensetUe = ue;
				break;
			}
		}
		assertNotNull("Genset Unit Equipment is not found", gensetUe);
		// Seven damage items: rows 1 to 5 MINOR and rows 6 and 7 MAJOR. Each row pairs DMGTYPEn
		// with AFTn for n = 1 to 7.
		UnitEquipDamages gensetDmgs = new UnitEquipDamages();
		gensetDmgs.addDamageItem(dmgType1, cmp1, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType2, cmp2, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType3, cmp3, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType4, cmp4, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType5, cmp5, EqDamageSeverityEnum.MINOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType6, cmp6, EqDamageSeverityEnum.MAJOR, new Date(), null);
		gensetDmgs.addDamageItem(dmgType7, cmp7, EqDamageSeverityEnum.MAJOR, new Date(), null);
	
		// flush writes the attached damages before the session is ended, so the web flow sees
		// them.
		gensetUe.attachDamages(gensetDmgs);
		HibernateApi.getInstance().flush();
		_argoTestCase.endHibernate();
	
		//Login into Mobile
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
	
		//Select the container unit to create inspection and add GenSet damages
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D,_bdlCtrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
	
		assertStaticMetafieldsPresent("MYI002");
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
	
		assertStaticMetafieldsPresent("MYI004");
		assertStaticMetafieldsPresent("MYI005");
		assertMetafieldsValue("MYI005", InventoryMobileGuiMetafield.MY_GENSET_ID, gensetId);
	
		// The button labelled "D" on the genset screen opens the genset damage screen MYI019.
		jsfSubmitButtonWithLabel("D");
		// The first page shows five damage rows. Each row has severity, type, location, quantity,
		// length, width and depth, which the asserts check for rows 1 to 5, followed by a MORE
		// button.
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D1);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W2);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D2);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W3);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D3);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W4);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D4);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W5);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D5);
	
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE);
	
		//Select Minor severity
		MobileLov sev1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S1, "Minor");
		MobileLov sev2 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S2, "Minor");
		MobileLov sev3 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S3, "Minor");
		MobileLov sev4 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S4, "Minor");
		MobileLov sev5 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S5, "Minor");
	
		// The Major entries and the DMGTYPE6/7 and AFT6/7 labels are resolved through the row 4
		// and row 5 fields. They are later entered into rows 1 and 2 of the second page.
		MobileLov sev6 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S4, "Major");
		MobileLov sev7 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S5, "Major");
	
		//Select Damage Type dropdown
		MobileLov dmgTypeLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, "DMGTYPE1 (DMGTYPE1)");
		MobileLov dmgTypeLov2 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, "DMGTYPE2 (DMGTYPE2)");
		MobileLov dmgTypeLov3 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3, "DMGTYPE3 (DMGTYPE3)");
		MobileLov dmgTypeLov4 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, "DMGTYPE4 (DMGTYPE4)");
		MobileLov dmgTypeLov5 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, "DMGTYPE5 (DMGTYPE5)");
	
		MobileLov dmgTypeLov6 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, "DMGTYPE6 (DMGTYPE6)");
		MobileLov dmgTypeLov7 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, "DMGTYPE7 (DMGTYPE7)");
	
		//Select Damage Location dropdown
		MobileLov dmgLocLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, "AFT1 (AFT1)");
		MobileLov dmgLocLov2 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, "AFT2 (AFT2)");
		MobileLov dmgLocLov3 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, "AFT3 (AFT3)");
		MobileLov dmgLocLov4 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, "AFT4 (AFT4)");
		MobileLov dmgLocLov5 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, "AFT5 (AFT5)");
	
		MobileLov dmgLocLov6 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, "AFT6 (AFT6)");
		MobileLov dmgLocLov7 = getMobileLov(InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, "AFT7 (AFT7)");
	
		//Set severity
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1, sev1);
		// Rows 1 to 5 of page one receive the first five damages, matching the items attached in
		// code.
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2, sev2);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S3, sev3);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S4, sev4);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S5, sev5);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, dmgTypeLov1);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, dmgTypeLov2);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3, dmgTypeLov3);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4, dmgTypeLov4);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5, dmgTypeLov5);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, dmgLocLov1);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, dmgLocLov2);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3, dmgLocLov3);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4, dmgLocLov4);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5, dmgLocLov5);
	
		// Quantity, width, length and depth are typed as text. Row n gets the value n, so a value
		// landing in the wrong row is easy to spot.
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q1, "1");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q2, "2");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q3, "3");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q4, "4");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q5, "5");
	
		//Width
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W1, "1");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W2, "2");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W3, "3");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W4, "4");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W5, "5");
	
		//Length
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1, "1");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N2, "2");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N3, "3");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N4, "4");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N5, "5");
	
		//Depth
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D1, "1");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D2, "2");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D3, "3");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D4, "4");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D5, "5");
	
		//Press More button on Damages Page
		jsfSubmitButton("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE);
	
		//Set severity on More Damages Page
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1, sev6);
		// Page two reuses the row-1 and row-2 field ids for damages 6 and 7. With five rows per
		// page, seven damages fill page one and the first two rows of page two.
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2, sev7);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1, dmgTypeLov6);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2, dmgTypeLov7);
	
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1, dmgLocLov6);
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2, dmgLocLov7);
	
		// Row values continue the numbering, 6 and 7, on the second page.
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q1, "6");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q2, "7");
	
		//Width on More Damages Page
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W1, "6");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W2, "7");
	
		//Length on More Damages Page
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1, "6");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N2, "7");
	
		//Depth on More Damages Page
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D1, "6");
		setMetafieldValue("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D2, "7");
	
		//Should navigate to Next Page of Damage
		jsfSubmitButton("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE);
	
		// A second MORE press must still show a full damage row, which the row-1 asserts confirm.
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_Q1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_L_N1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_W1);
		assertMetafieldPresent("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_D1);
	
		// commit damages
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// SEND on the damage screen goes back to the temperature and genset screens.
		assertStaticMetafieldsPresent("MYI004");
		assertStaticMetafieldsPresent("MYI005");
	
		// commit genset
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// A second SEND leaves the genset screen for the unit details screen, where COMMIT saves
		// the unit.
		assertStaticMetafieldsPresent("MYI002");
		//commit the container
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
	
		//Select same container unit to check if the damages got saved
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		// A fresh inspection of the same container reopens the genset damage screen to read back
		// what was saved.
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D,_bdlCtrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
	
		assertStaticMetafieldsPresent("MYI002");
		isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);
	
		assertStaticMetafieldsPresent("MYI004");
		assertStaticMetafieldsPresent("MYI005");
		assertMetafieldsValue("MYI005", InventoryMobileGuiMetafield.MY_GENSET_ID, gensetId);
	
		//Press D
		jsfSubmitButtonWithLabel("D");
	
		//Get Selected value from dropdown
		String[] dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1);
		// getSelectedValuesinLov returns the selected option values of a list field. Each value
		// has the form "key~~label".
		String[] dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1);
		String[] dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		// split("~~", 2)[1] keeps only the label. A value of the form "k~~DMGTYPE1 (DMGTYPE1)"
		// yields "DMGTYPE1 (DMGTYPE1)", and the limit of 2 keeps any later "~~" inside the label.
		String dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		String dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		String dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		// Row 1 must show the first type, the first location and Minor.
		assertEquals("Invalid value in Genset Damage Type 1 dropdown", gensetDamageTypes[0], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 1 dropdown", damageLocationValues[0], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 1 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 2 dropdown", gensetDamageTypes[1], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 2 dropdown", damageLocationValues[1], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 2 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T3);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L3);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S3);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 3 dropdown", gensetDamageTypes[2], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 3 dropdown", damageLocationValues[2], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 3 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T4);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L4);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S4);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 4 dropdown", gensetDamageTypes[3], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 4 dropdown", damageLocationValues[3], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 4 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T5);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L5);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S5);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 5 dropdown", gensetDamageTypes[4], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 5 dropdown", damageLocationValues[4], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 5 dropdown", damgeSeverityValues[0], dmgSevVal);
	
		//Press More button on Damages Page
		jsfSubmitButton("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_MORE);
	
		//Get Selected value from More Damages Page
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T1);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L1);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S1);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		// After MORE, rows 1 and 2 must show damages 6 and 7 with Major severity, which are
		// indexes 5 and 6 of the expected arrays and index 1 of the severities.
		assertEquals("Invalid value in Genset Damage Type 1 dropdown on More Damages Page", gensetDamageTypes[5], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 1 dropdown on More Damages Page", damageLocationValues[5], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 1 dropdown on More Damages Page", damgeSeverityValues[1], dmgSevVal);
	
		dmgTypeSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_T2);
		dmgLocSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_GENSET_DAMAGE_L2);
		dmgSevSelVal = getSelectedValuesinLov("MYI019", InventoryMobileGuiMetafield.MY_DAMAGE_S2);
	
		//Check Selected Value
		assertNotNull(dmgTypeSelVal);
		assertNotNull(dmgLocSelVal);
		assertNotNull(dmgSevSelVal);
	
		dmgTypeVal = dmgTypeSelVal[0].split("~~",2)[1];
		dmgLocVal = dmgLocSelVal[0].split("~~",2)[1];
		dmgSevVal = dmgSevSelVal[0].split("~~",2)[1];
	
		assertEquals("Invalid value in Genset Damage Type 2 dropdown on More Damages Page", gensetDamageTypes[6], dmgTypeVal);
		assertEquals("Invalid value in Genset Damage Location 2 dropdown on More Damages Page", damageLocationValues[6], dmgLocVal);
		assertEquals("Invalid value in Genset Damage Severity 2 dropdown on More Damages Page", damgeSeverityValues[1], dmgSevVal);
	}
	
    /**
     * Creates a bundle container and six separate payload units, fills all six bundle slots on the
     * screen, and checks that six payloads are attached after the commit.
     */
    public void testBundlingOfSixPayLoads() {
		Unit unit1 = null;
		Unit unit2 = null;
		Unit unit3 = null;
		Unit unit4 = null;
		Unit unit5 = null;
		Unit unit6 = null;
		Unit unit7 = null;
		
		try {
			_argoTestCase.startHibernateAtYard1111();
			
			Equipment eq1 = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				unit1 = _invTestSuite.createYardUnit(eq1,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit1);
			
			Equipment eq2 = Container.findOrCreateContainer(_payloadCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq2 != null) {
				unit2 = _invTestSuite.createYardUnit(eq2,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit2);
			
			Equipment eq3 = Container.findOrCreateContainer(_payloadCtrId3, "4200", DataSourceEnum.TESTING);
			if (eq3 != null) {
				unit3 = _invTestSuite.createYardUnit(eq3,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit3);
			
			Equipment eq4 = Container.findOrCreateContainer(_payloadCtrId4, "4200", DataSourceEnum.TESTING);
			if (eq4 != null) {
				unit4 = _invTestSuite.createYardUnit(eq4,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit4);
			
			Equipment eq5 = Container.findOrCreateContainer(_payloadCtrId5, "4200", DataSourceEnum.TESTING);
			if (eq5 != null) {
				unit5 = _invTestSuite.createYardUnit(eq5,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit5);
			
			Equipment eq6 = Container.findOrCreateContainer(_payloadCtrId6, "4200", DataSourceEnum.TESTING);
			if (eq6 != null) {
				unit6 = _invTestSuite.createYardUnit(eq6,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit6);
			
			Equipment eq7 = Container.findOrCreateContainer(_payloadCtrId7, "4200", DataSourceEnum.TESTING);
			if (eq7 != null) {
				unit7 = _invTestSuite.createYardUnit(eq7,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit7);
			
			// Units only; nothing is attached in code, so the bundle screen starts with every slot
			// empty.
			_argoTestCase.endHibernate();
		}
		catch (Exception ex) {
			fail("Failed to create units for bundling " + ex.getMessage());
		}
		
		//Simulates logging of user in mobile device
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		
		assertStaticMetafieldsPresent("MYI002");

		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);
		
		assertStaticMetafieldsPresent("MYI009");
		// Slots 1 to 6 receive _payloadCtrId2 to _payloadCtrId7 in that order.
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _payloadCtrId2);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, _payloadCtrId3);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, _payloadCtrId4);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, _payloadCtrId5);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D5, _payloadCtrId6);
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D6, _payloadCtrId7);
		
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		//Validate if 6 payloads are attached to unit
		_argoTestCase.startHibernateAtYard1111();
		Unit unit = Unit.hydrate(unit1.getUnitGkey());
		UnitEquipment primaryUe = null;
		UnitEquipment payLoadUe = null;
		int payLoadCount = unit.getAttachedPayloadCount();
		// One payload per filled slot, six in all.
		assertEquals("Payload count is not correct", 6, payLoadCount);
		
		Set ueSet = unit.getUnitUeSet();
		Iterator itr = ueSet.iterator();
		String[] payloads = new String[] {_payloadCtrId2, _payloadCtrId3, _payloadCtrId4, _payloadCtrId5, _payloadCtrId6, _payloadCtrId7};
		// Each attached payload must be one of the six ids; their order in the equipment set is
		// not checked.
		List<String> payLoadList = Arrays.asList(payloads);
		while(itr.hasNext()) {
			UnitEquipment ue = (UnitEquipment) itr.next();
			if(EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
				String eqId = ue.getUeEquipment().getEqIdFull();
				// Any PAYLOAD equipment whose id is not among the six fails the test.
				assertTrue(eqId + " is not a payload of Unit" + _bdlCtrId2 ,payLoadList.contains(eqId));
			}
		}
		
		_argoTestCase.endHibernate();
	}
	
	/**
	 * Attaches six payloads in code, clears all six bundle slots on the screen, and checks that
	 * none remain attached.
	 */
	public void testUnBundlingSixPayLoads() {
		Unit unit1 = null;
		Unit unit2 = null;
		Unit unit3 = null;
		Unit unit4 = null;
		Unit unit5 = null;
		Unit unit6 = null;
		Unit unit7 = null;
		// The six payload ids, used both for the slot checks and for the final check that none of
		// them is still attached.
		String[] payloads = new String[] {_payloadCtrId2, _payloadCtrId3, _payloadCtrId4, _payloadCtrId5, _payloadCtrId6, _payloadCtrId7};
		
		try {
			_argoTestCase.startHibernateAtYard1111();
			
			Equipment eq1 = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				unit1 = _invTestSuite.createYardUnit(eq1,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit1);
			
			Equipment eq2 = Container.findOrCreateContainer(_payloadCtrId2, "4200", DataSourceEnum.TESTING);
			if (eq2 != null) {
				unit2 = _invTestSuite.createYardUnit(eq2,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit2);
						
			Equipment eq3 = Container.findOrCreateContainer(_payloadCtrId3, "4200", DataSourceEnum.TESTING);
			if (eq3 != null) {
				unit3 = _invTestSuite.createYardUnit(eq3,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit3);
			
			Equipment eq4 = Container.findOrCreateContainer(_payloadCtrId4, "4200", DataSourceEnum.TESTING);
			if (eq4 != null) {
				unit4 = _invTestSuite.createYardUnit(eq4,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit4);
			
			Equipment eq5 = Container.findOrCreateContainer(_payloadCtrId5, "4200", DataSourceEnum.TESTING);
			if (eq5 != null) {
				unit5 = _invTestSuite.createYardUnit(eq5,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit5);
			
			Equipment eq6 = Container.findOrCreateContainer(_payloadCtrId6, "4200", DataSourceEnum.TESTING);
			if (eq6 != null) {
				unit6 = _invTestSuite.createYardUnit(eq6,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit6);
			
			Equipment eq7 = Container.findOrCreateContainer(_payloadCtrId7, "4200", DataSourceEnum.TESTING);
			if (eq7 != null) {
				unit7 = _invTestSuite.createYardUnit(eq7,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit7);
			
			
			//Bundle pay loads
			unit1.attachEquipment(unit2.getUnitEquipment(_payloadCtrId2).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			// All six payloads are attached to unit1 as PAYLOAD with the last argument set to
			// true, the same as in the other bundling setups.
			unit1.attachEquipment(unit3.getUnitEquipment(_payloadCtrId3).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			unit1.attachEquipment(unit4.getUnitEquipment(_payloadCtrId4).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			unit1.attachEquipment(unit5.getUnitEquipment(_payloadCtrId5).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			unit1.attachEquipment(unit6.getUnitEquipment(_payloadCtrId6).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			unit1.attachEquipment(unit7.getUnitEquipment(_payloadCtrId7).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
			
			// The payload collection is read once, and each re-hydrated payload unit is then
			// checked for membership in it.
			Collection<Unit> payloadUnits = unit1.getAttachedUnits(EqUnitRoleEnum.PAYLOAD);
			unit2 = Unit.hydrate(unit2.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId2 + " has not been bundled", payloadUnits.contains(unit2));
			
			unit3 = Unit.hydrate(unit3.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId3 + " has not been bundled", payloadUnits.contains(unit3));
			
			unit4 = Unit.hydrate(unit4.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId4 + " has not been bundled", payloadUnits.contains(unit4));
			
			unit5 = Unit.hydrate(unit5.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId5 + " has not been bundled", payloadUnits.contains(unit5));
			
			unit6 = Unit.hydrate(unit6.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId6 + " has not been bundled", payloadUnits.contains(unit6));
			
			unit7 = Unit.hydrate(unit7.getUnitGkey());
			assertTrue("Unit " + _payloadCtrId7 + " has not been bundled", payloadUnits.contains(unit7));
			
			_argoTestCase.endHibernate();
		}
		catch (Exception ex) {
			fail("Failed to create units for bundling " + ex.getMessage());
		}		
		
		//Simulates logging of user in mobile device
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		
		assertStaticMetafieldsPresent("MYI002");

		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);
		
		assertStaticMetafieldsPresent("MYI009");
		// Each of the six slots must show one of the six payload ids, in whatever order the screen
		// lists them.
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D5, payloads);
		assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D6, payloads);
		// Blanking every slot asks for all six payloads to be unbundled on commit.
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D5, "");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D6, "");
		
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		
		//Validate if all pay loads are unbundled
		_argoTestCase.startHibernateAtYard1111();
		
		Unit unit = Unit.hydrate(unit1.getUnitGkey());
		UnitEquipment primaryUe = null;
		UnitEquipment payLoadUe = null;
		int payLoadCount = unit.getAttachedPayloadCount();
		// No payload may remain after the commit.
		assertEquals("Payload count is not correct", 0, payLoadCount);
		
		Set ueSet = unit.getUnitUeSet();
		Iterator itr = ueSet.iterator();
		List<String> payLoadList = Arrays.asList(payloads);
		while(itr.hasNext()) {
			UnitEquipment ue = (UnitEquipment) itr.next();
			if(EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
				String eqId = ue.getUeEquipment().getEqIdFull();
				// Also confirms that none of the six ids is still among the unit's PAYLOAD
				// equipment.
				assertFalse(eqId + " is a payload of Unit" + _bdlCtrId2 ,payLoadList.contains(eqId));
			}
		}
		
		_argoTestCase.endHibernate();
	}

	/**
	 * Bundles a payload onto the _ctrId unit from the bundle screen and records a damage against
	 * that payload through its own damage screen, then checks that the damage is saved on the
	 * payload's equipment.
	 */
	public void testPayLoadEquipmentDamages() {
		Unit payloadUnit = null;
		try {
			_argoTestCase.startHibernateAtYard1111();
			Equipment eq2 = Container.findOrCreateContainer(_payloadCtrId1, "4200", DataSourceEnum.TESTING);
			if (eq2 != null) {
				payloadUnit = _invTestSuite.createYardUnit(eq2,
					ContextHelper.getThreadYard(),
					"Y54.1",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			// Only the payload unit is created here; the _ctrId unit comes from setUp.
			assertNotNull(payloadUnit);
			_argoTestCase.endHibernate();
		} catch (Exception ex) {
			fail("Failed to create units for bundling " + ex.getMessage());
		}
		// Enter the main screen.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Unit Details screen for the Unit _ctrId.
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		// Add payload.
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);
		// The bundle screen must offer slot 1 and the damage button beside it.
		assertStaticMetafieldsPresent("MYI009");
		assertMetafieldPresent("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1);
		assertMetafieldPresent("MYI009", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON1);
		// Pressing the slot's damage button with an empty slot must stop on the required-field
		// validation.
		jsfSubmitButton("MYI009", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON1);
		// The expected text contains the raw label key of the bundle field, which is how the
		// screen renders it.
		assertJsfValidation("Required field missing: Enter a value for \"fields.myBundleID1.label-long\".");
		setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _payloadCtrId1);
		// With an id in slot 1, the same button opens the payload damage screen MYI020.
		jsfSubmitButton("MYI009", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON1);
		// Add Payload Damage.
		MobileLov myDmgTypeLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1, "DOOR (DOOR Container)");
		MobileLov myDmgLocLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1, "FLOOR (FLOOR Container)");
		Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_S1, EqDamageSeverityEnum.MINOR);
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L1, myDmgLocLov1);
		values.put(InventoryMobileGuiMetafield.MY_DAMAGE_T1, myDmgTypeLov1);
		// One MINOR DOOR/FLOOR damage is entered for the payload.
		setMetafieldValuesInVariform("MYI020", values);
		// Submit
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// SEND on the payload damage screen returns to the bundle screen, and a second SEND
		// returns to the unit details screen.
		assertStaticMetafieldsPresent("MYI009");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Commit
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Asserts
		_argoTestCase.startHibernateAtYard1111();
		// Reloads the _ctrId unit from setUp, which now carries the payload.
		Unit unit = Unit.hydrate(_unitGkey);
		// Primary Equipment
		UnitEquipment primaryUe = null;
		UnitEquipment payLoadUe = null;
		int payLoadCount = unit.getAttachedPayloadCount();
		// Exactly one payload must be attached, the one typed into slot 1.
		assertEquals("Payload count is not correct", 1, payLoadCount);
		Set ueSet = unit.getUnitUeSet();
		// Sorts the unit equipment by role, so that payLoadUe and primaryUe end with the matching
		// entries.
		for (Object anUeSet : ueSet) {
			UnitEquipment ue = (UnitEquipment) anUeSet;
			if (EqUnitRoleEnum.PAYLOAD.equals(ue.getUeEqRole())) {
				payLoadUe = ue;
			} else if (EqUnitRoleEnum.PRIMARY.equals(ue.getUeEqRole())) {
				primaryUe = ue;
			}
		}
		assertNotNull(payLoadUe);
		assertNotNull(primaryUe);
		assertEquals("Error bundling payload " + _payloadCtrId1 + "to Unit " + _ctrId,
			_payloadCtrId1,
			payLoadUe.getUeEquipment().getEqIdFull());
		assertEquals(_ctrId + " is not primary Equipment for Unit " + _ctrId,
			_ctrId,
			primaryUe.getUeEquipment().getEqIdFull());
		// Payload Damages.
		List list = payLoadUe.getUeDamages().getDmgsItems();
		// The damage must sit on the payload's equipment, not on the primary's, with the severity,
		// type and component chosen on MYI020.
		UnitEquipDamageItem dmgItem = (UnitEquipDamageItem) list.get(0);
		assertNotNull(dmgItem);
		assertEquals("Damage Severity is NOT set",
			EqDamageSeverityEnum.MINOR,
			dmgItem.getDmgitemSeverity());
		assertEquals("Damage Type is NOT set",
			_dmgTyp1,
			dmgItem.getDmgitemType());
		assertEquals("Damage Location is NOT set",
			_dmgCmp1,
			dmgItem.getDmgitemComponent());
		_argoTestCase.endHibernate();
	}

	/**
	 * Record the service event using Event Notes.
	 */
	public void testRecordServiceEventForEventNotes() {
		// Create the test event type
		this.createEventTypeWithFieldChanges();

		// Enter the main screen.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		// Selects the test event type on MYI002, enters notes on the service-event screen, and
		// checks that the notes are saved on the recorded event.
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Update Unit Iso Code
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		// Record Service Event
		setMetafieldValue("MYI002",
			InventoryMobileGuiMetafield.MY_SERVICE_EVENT,
			"YI_Mobile_TestEvent~~YI_Mobile_TestEvent");
		// Update Event Notes for Record Service Event
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON);
		assertStaticMetafieldsPresent("MYI018");
		String eventNotes = "TESTED";
		// The notes are typed on the service-event screen MYI018.
		setMetafieldValue("MYI018", InventoryMobileGuiMetafield.MY_EVENT_NOTES, eventNotes);
		// Submit
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// SEND alone records the event and returns to MYI002; no COMMIT is pressed.
		assertStaticMetafieldsPresent("MYI002");
		// Asserts
		_argoTestCase.startHibernateAtYard1111();
		Unit unit = _ufvTestSuite.reloadUnitById(_ctrId);
		assertNotNull(unit);
		EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
		// Takes the latest event of this type for the unit. Its notes must equal the text that was
		// typed.
		Event event = eventManager.getMostRecentEventByType(_eventType, unit);
		assertNotNull(event);
		// Verify Event Notes in Record Service Event
		assertEquals("Event Notes is NOT updated", event.getEvntNote(), eventNotes);
		_argoTestCase.endHibernate();
	}

	/**
	 * Imports a unit flex-date metafield and an event type whose effect sets it, records that
	 * event from the mobile screen with a date value, and checks the date on the unit's active
	 * facility visit.
	 */
	public void testRecordServiceEventForFlexDate() {
		Unit unit = null;
		String ctrId1 = "PAVU8383893";
		_argoTestCase.startHibernateAtYard1111();
		// The id is not among those setUp purges, so it is purged here in its own session before
		// the unit is created.
		_ufvTestSuite.purgeUnitsByEqId(ctrId1, ContextHelper.getThreadComplex());
		_argoTestCase.endHibernate();
		_argoTestCase.startHibernateAtYard1111();
		try {
			Equipment eq1 = Container.findOrCreateContainer(ctrId1, "4200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				unit = _invTestSuite.createYardUnit(eq1,
					ContextHelper.getThreadYard(),
					"Y55.1",
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit);
			// Overwrites the setUp gkey so that tearDown purges this unit's equipment. The _ctrId
			// unit is purged again by the next setUp.
			_unitGkey = unit.getUnitGkey();
		} catch (BizViolation inBizViolation) {
			inBizViolation.getStackTrace();
			fail("Failed to create yard unit " + inBizViolation.getMessage());
		}
		_argoTestCase.endHibernate();

		// import metafield with flex date rule
		_argoTestCase.importSnxFromFile("SnxDbMetafieldImporterUnitFlexDate01.xml",
			_rc.getUserContext());
		// The dictionary is refreshed after the metafield import, so the new flex-date field is
		// known before the event type that refers to it is imported.
		FrameworkComponentUtils.refreshMetafieldDictionary(_rc.getUserContext(), false);
		_argoTestCase.importSnxFromFile("eventTypeWithFlexDateEffect.xml", _rc.getUserContext());

		// get EventEffect
		_argoTestCase.startHibernateAtYard1111();
		// Loads the imported event type. Its gkey is kept so that the type can be reloaded in a
		// later session.
		EventType eventType = EventType.findEventType("CUSTOM_Mobile_TestEvent");
		Serializable eventTypeGkey = eventType.getEvnttypeGkey();
		Set eventEffectList = eventType.getEvnttypeEventEffects();
		EventEffect field = null;
		if (eventEffectList != null) {
			// field ends up holding the last effect the loop visits. With a single effect on the
			// type, that is the flex-date effect.
			for (Object fieldRule1 : eventEffectList) {
				field = (EventEffect) fieldRule1;
			}
		}
		_argoTestCase.endHibernate();
		_argoTestCase.startHibernateAtYard1111();
		// Reloaded by id to confirm that the unit is still present before the web flow starts.
		unit = _ufvTestSuite.reloadUnitById(ctrId1);
		assertNotNull(unit);
		_argoTestCase.endHibernate();

		// Enter the main screen.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, ctrId1);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Update Unit Iso Code
		MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
		setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
		// Record Service Event
		setMetafieldValue("MYI002",
			InventoryMobileGuiMetafield.MY_SERVICE_EVENT,
			"CUSTOM_Mobile_TestEvent~~CUSTOM_Mobile_TestEvent");
		// Update FlexDate Field for Record Service Event
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON);
		assertStaticMetafieldsPresent("MYI018");
		// The effect's field name becomes a MetafieldId, which the dynamic field on the event
		// screen is keyed by.
		String fieldName = field.getEvnteffFieldName();
		MetafieldId fieldId = MetafieldIdFactory.valueOf(fieldName);
		// Event effect fields appear as dynamic fields of the EVENT_TYPES_LIST variform MYI017,
		// which sits beside MYI018 on the same page.
		assertDynamicMetafieldPresent("MYI017", InventoryMobileGuiMetafield.EVENT_TYPES_LIST, fieldId);
		String flexDate = "2019-08-11 10:10:10";
		// The date-time is typed as text into the dynamic field for the effect's metafield.
		setDynamicMetafieldValue("MYI017", InventoryMobileGuiMetafield.EVENT_TYPES_LIST, fieldId, flexDate);
		// Submit and commit
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Asserts
		_argoTestCase.startHibernateAtYard1111();
		unit = _ufvTestSuite.reloadUnitById(ctrId1);
		assertNotNull(unit);

		EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
		// The EventType is reloaded by gkey because the one found earlier belongs to a session
		// that has ended.
		EventType eventType1 = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
		Event event = eventManager.getMostRecentEventByType(eventType1, unit);
		assertNotNull(event);
		// The flex date lives on the unit's active facility visit. Its toString must equal the
		// entered value with a ".0" fraction added.
		assertNotNull(unit.getUnitActiveUfvNowActive());
		// Verify FlexDate Field in Record Service Event
		assertEquals("UfvFlexDate 01 is NOT updated", unit.getUnitActiveUfvNowActive().getUfvFlexDate01().toString(), "2019-08-11 10:10:10.0");
		_argoTestCase.endHibernate();
	}

	/**
	 * Record the Service Event using Flex String.
	 */
	public void testRecordServiceEventForFlexString() {
		// Same flow as the flex-date test, but with the unit flex string 03 and an event type
		// whose effect sets it. Every session step runs in a lambda, and the imported metafield is
		// deleted at the end.
		String ctrId1 = "LAKS8383893";
		// One-element arrays hold the unit, the effect and the event type gkey, because the
		// lambdas can only capture effectively final locals.
		final Unit[] unit = {null};
		final EventEffect[] field = {null};
		final Serializable[] eventTypeGkey = new Serializable[1];

		// Purge and create run in separate sessions, so the purge is finished before the container
		// is created again under the same id.
		_argoTestCase.sessionForYard1111().throwIfError()
					 .invokeRunnable(() -> _ufvTestSuite.purgeUnitsByEqId("LAKS8383893", ContextHelper.getThreadComplex()));

		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			try {
				Equipment eq1 = Container.findOrCreateContainer("LAKS8383893", "4200", DataSourceEnum.TESTING);
				if (eq1 != null) {
					unit[0] = _invTestSuite.createYardUnit(eq1,
						ContextHelper.getThreadYard(),
						"Y55.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
				}
				assertNotNull(unit[0]);
				// As in the flex-date test, the shared gkey is redirected so that tearDown purges
				// this unit.
				_unitGkey = unit[0].getUnitGkey();
			} catch (BizViolation inBizViolation) {
				inBizViolation.getStackTrace();
				fail("Failed to create yard unit " + inBizViolation.getMessage());
			}

		});

		// import metafield with flex string rule
		_argoTestCase.importSnxFromFile("SnxDbMetafieldImporterUfvFlexString03.xml",
			_rc.getUserContext());
		// The refresh makes the imported flex-string metafield known before the event type that
		// refers to it is imported.
		FrameworkComponentUtils.refreshMetafieldDictionary(_rc.getUserContext(), false);
		_argoTestCase.importSnxFromFile("eventTypeWithFlexStringEffect.xml", _rc.getUserContext());

		// get EventEffect
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			// The gkey of the imported event type is kept so that the type can be reloaded in the
			// final verification session.
			EventType eventType = EventType.findEventType("UNIT_CUST_MANUAL_INSPECTION");
			eventTypeGkey[0] = eventType.getEvnttypeGkey();
			Set eventEffectList = eventType.getEvnttypeEventEffects();
			if (eventEffectList != null) {
				// Keeps the last effect visited, which is the only one when the type has a single
				// effect.
				for (Object fieldRule1 : eventEffectList) {
					field[0] = (EventEffect) fieldRule1;
				}
			}

		});
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			unit[0] = _ufvTestSuite.reloadUnitById("LAKS8383893");
			assertNotNull(unit[0]);
		});

		// Enter the main screen.
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, "LAKS8383893");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// Record Service Event.
		setMetafieldValue("MYI002",
			InventoryMobileGuiMetafield.MY_SERVICE_EVENT,
			"UNIT_CUST_MANUAL_INSPECTION~~UNIT_CUST_MANUAL_INSPECTION");
		// Update Flex String for Record Service Event.
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON);
		assertStaticMetafieldsPresent("MYI018");
		// The effect's field name gives the MetafieldId of the dynamic field on MYI017.
		String fieldName = field[0].getEvnteffFieldName();
		MetafieldId fieldId = MetafieldIdFactory.valueOf(fieldName);
		assertDynamicMetafieldPresent("MYI017", InventoryMobileGuiMetafield.EVENT_TYPES_LIST, fieldId);
		// The list value "1~~1" follows the "key~~label" layout. The saved flex string is expected
		// to be the key, "1".
		setDynamicMetafieldValue("MYI017", InventoryMobileGuiMetafield.EVENT_TYPES_LIST, fieldId, "1~~1");
		// Submit and commit.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		// Asserts.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			unit[0] = _ufvTestSuite.reloadUnitById("LAKS8383893");
			assertNotNull(unit[0]);

			EventManager eventManager = (EventManager) Roastery.getBean("eventManager");
			EventType eventType1 = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey[0]);
			Event event = eventManager.getMostRecentEventByType(eventType1, unit[0]);
			assertNotNull(event);
			assertNotNull(unit[0].getUnitActiveUfvNowActive());
			// Verify Flex String Field in Record Service Event.
			assertEquals("UfvFlexString03 is NOT updated",
				unit[0].getUnitActiveUfvNowActive().getUfvFlexString03(),
				"1");
		});
		// Cleanup: deletes the DbMetafield row for the UFV flex string 03 field id if it exists,
		// so later tests no longer see the imported field.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
		// clear Metafield
		DomainQuery dq = QueryUtils.createDomainQuery("DbMetafield")
								   .addDqPredicate(PredicateFactory.eq(ConfigSettingField.MFDO_ID,
									   UnitField.UFV_FLEX_STRING03.getFieldId()));
		// The query matches on the metafield id, and only the first match is deleted.
		List<DbMetafield> dbMetafields = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		if (!dbMetafields.isEmpty()) {
			HibernateApi.getInstance().delete(dbMetafields.get(0));
		}

		});
		// The refresh runs after the deletion session so the dictionary drops the deleted field.
		FrameworkComponentUtils.refreshMetafieldDictionary(_rc.getUserContext(), false);
	}
	/**
	 * Id of the event type that createEventTypeWithFieldChanges finds or creates, and that the
	 * service-event tests select as "YI_Mobile_TestEvent~~YI_Mobile_TestEvent".
	 */
	private static String _eventTypeId = "YI_Mobile_TestEvent";
	/**
	 * CRUD delegate used to create event effects through the same request path as the UI, with
	 * _rc's user context.
	 */
	private CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

	/**
	 * Tests that inspection fields set on a unit are shown on the mobile yard inspection screens,
	 * and that they are empty for a unit without them.
	 */
	public void testInspectionFieldsPopulation() {
		Unit unit1 = null;
		Unit unit2 = null;
		String ctrId1 = "CNTU114105";
		String ctrId2 = "CNTU114106";
		_argoTestCase.startHibernateAtYard1111();

		_ufvTestSuite.purgeUnitsByEqId("CNTU114105", ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId("CNTU114106", ContextHelper.getThreadComplex());

		// The two settings are read as Boolean and switched off only when on. Their original
		// values are kept so they can be restored at the end.
		Boolean stopISOPrepopulation = (Boolean) _argoTestCase.getSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_ISO);
		if (stopISOPrepopulation) {
			_argoTestCase.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_ISO, false);
		}
		Boolean stopSEALSPrepopulation = (Boolean) _argoTestCase.getSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS);
		if (stopSEALSPrepopulation) {
			_argoTestCase.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS, false);
		}

		// Ending and restarting the session separates the setting changes and purges from the unit
		// creation below.
		_argoTestCase.endHibernate();
		_argoTestCase.startHibernateAtYard1111();

		Equipment eq1 = null;
		try {
			// Both test containers use ISO 2200 and sit at separate slots, Y56.1 and Y56.2.
			eq1 = Container.findOrCreateContainer(ctrId1, "2200", DataSourceEnum.TESTING);
			if (eq1 != null) {
				unit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y56.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
		} catch (BizViolation bizViolation) {
			// A BizViolation here is not reported. The assertNotNull below catches a unit that was
			// not created.
			bizViolation.getMessage();
		}
		assertNotNull(unit1);

		_eqGrade = EquipGrade.findOrCreateEquipGrade("TEST_GRADE");
		assertNotNull(_eqGrade);
		// Gives unit1 values for every screen: grade, remark, seal 1, a flex string, door
		// direction ANY, an aft OOG of 1 cm and the OOG flag.
		unit1.setFieldValue(UnitField.UNIT_PRIMARY_UE_GRADE, _eqGrade);
		unit1.setFieldValue(UnitField.UNIT_REMARK, "TEST");
		unit1.setFieldValue(UnitField.UNIT_SEAL_NBR1, "SEAL1");
		unit1.setFieldValue(UnitField.UNIT_FLEX_STRING01, "FLEX1");
		unit1.setFieldValue(UnitField.UNIT_DOOR_DIRECTION, DoorDirectionEnum.ANY);
		unit1.setFieldValue(UnitField.UNIT_OOG_BACK_CM, 1);
		unit1.setFieldValue(UnitField.UNIT_IS_OOG, true);
		// The damage type and component are looked up again and made ACTIVE in this session, the
		// same as in setUp.
		_dmgTyp1 = EquipDamageType.findOrCreateEquipDamageType("DOOR", "DOOR", EquipClassEnum.CONTAINER);
		_dmgTyp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
		assertNotNull(_dmgTyp1);
		_dmgCmp1 = EqComponent.findOrCreateEqComponent("FLOOR", "FLOOR", EquipClassEnum.CONTAINER);
		_dmgCmp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
		assertNotNull(_dmgCmp1);
		UnitEquipDamages dmgs = new UnitEquipDamages();
		dmgs.addDamageItem(_dmgTyp1, _dmgCmp1, EqDamageSeverityEnum.MAJOR, new Date(), null);
		// One MAJOR DOOR/FLOOR damage is attached to the unit.
		unit1.thisUnit().attachDamages(dmgs);
		// Placard 1.1 is created only when missing, so the observed placard below has a placard to
		// refer to.
		Placard placard = Placard.findPlacard("1.1");
		if (placard == null) {
			placard = Placard.createPlacard("1.1", null, null);
		}
		ObservedPlacard.createObservedPlacard(unit1, "1.1");

		// Values the weight screen must show later as "20000.0", "1900.0" and CSC "0717".
		unit1.setFieldValue(UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, 20000D);
		unit1.setFieldValue(UnitField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG, 1900D);
		unit1.setFieldValue(UnitField.UNIT_PRIMARY_EQ_CSC_EXPIRATION, "0717");

		Equipment eq2 = null;
		try {
			eq2 = Container.findOrCreateContainer(ctrId2, "2200", DataSourceEnum.TESTING);
			if (eq2 != null) {
				unit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y56.2", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
		} catch (BizViolation bizViolation) {
			bizViolation.getMessage();
		}
		// unit2 gets none of these values. Its screens must come up with empty or unselected
		// fields.
		assertNotNull(unit2);
		_argoTestCase.endHibernate();
		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

		// navigate to YI icon
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, ctrId1);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertStaticMetafieldsPresent("MYI002");
		// For unit1, the seal, the door direction and the notes must be pre-filled on the unit
		// details screen.
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_SEAL1, "SEAL1");

		MobileLov lovDoorDir = getMobileLov(InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, "Any");
		// List fields are compared in the "gkey~~label" form built from the resolved list entry,
		// so "Any" is expected as its key, "~~", and its label.
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, lovDoorDir.getGkey() + "~~" + lovDoorDir.getLabel());

		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_NOTES, "TEST");

		//navigate to DMG menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
		// The damage screen must show unit1's existing damage in row 1: FLOOR, DOOR and Major.
		assertMetafieldPresent("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1);
		MobileLov lovDmgL1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1, "FLOOR (FLOOR Container)");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1, lovDmgL1.getGkey() + "~~" + lovDmgL1.getLabel());
		MobileLov lovDmgT1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1, "DOOR (DOOR Container)");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1, lovDmgT1.getGkey() + "~~" + lovDmgT1.getLabel());
		MobileLov lovDmgS1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_S1, "Major");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_S1, lovDmgS1.getGkey() + "~~" + lovDmgS1.getLabel());

		// BACK returns to the unit details page, which is checked through its MYInspButtons
		// variform.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to OOG menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_O_O_G_BUTTON);
		assertStaticMetafieldsPresent("MYI006");
		assertMetafieldPresent("MYI006", InventoryMobileGuiMetafield.MY_OVER_AFT);
		// The OOG back value of 1 cm shows as "1" in the aft field.
		assertMetafieldsValue("MYI006", InventoryMobileGuiMetafield.MY_OVER_AFT, "1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to HAZ menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_H_A_Z_BUTTON);
		assertStaticMetafieldsPresent("MYI015");
		// The placarded field is set to YES here and not checked. The observed placard 1.1 must
		// appear in the first placard field of MYI007.
		assertMetafieldPresent("MYI015", InventoryMobileGuiMetafield.MY_IS_PLACARDED);
		setMetafieldValue("MYI015", InventoryMobileGuiMetafield.MY_IS_PLACARDED, PlacardedEnum.YES);
		assertMetafieldPresent("MYI007", InventoryMobileGuiMetafield.MY_HZ_PLACARD1);
		MobileLov lovPlacard = getMobileLov(InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "1.1");
		assertMetafieldsValue("MYI007", InventoryMobileGuiMetafield.MY_HZ_PLACARD1, lovPlacard.getGkey() + "~~" + lovPlacard.getLabel());
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to SEL menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_S_E_L_BUTTON);
		assertStaticMetafieldsPresent("MYI008");
		assertMetafieldPresent("MYI008", InventoryMobileGuiMetafield.MY_SEAL1);
		// Seal 1 also appears pre-filled on the seals screen.
		assertMetafieldsValue("MYI008", InventoryMobileGuiMetafield.MY_SEAL1, "SEAL1");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to WT menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_W_T_BUTTON);
		assertStaticMetafieldsPresent("MYI010");
		assertMetafieldPresent("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT);
		// The weights show with one decimal and "kg" as the unit. The same "kg" check is repeated
		// after the tare weight.
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT, "20000.0");
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT_UNIT, "kg");

		assertMetafieldPresent("MYI010", InventoryMobileGuiMetafield.MY_TARE_WEIGHT);
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_TARE_WEIGHT, "1900.0");
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT_UNIT, "kg");
		// The CSC date sits on MYI011, which is on the same page as the weight variform.
		assertStaticMetafieldsPresent("MYI011");
		assertMetafieldPresent("MYI011", InventoryMobileGuiMetafield.MY_CSC_DATE);
		assertMetafieldsValue("MYI011", InventoryMobileGuiMetafield.MY_CSC_DATE, "0717");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to CONGRADE menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_A_D_D_BUTTON);
		assertStaticMetafieldsPresent("MYI012");
		assertMetafieldPresent("MYI012", InventoryMobileGuiMetafield.MY_CONTAINER_GRADE);
		MobileLov lovGrade = getMobileLov(InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, "TEST_GRADE (TEST_GRADE)");
		// The grade set in code must be the selected entry on the Miscellaneous screen.
		assertMetafieldsValue("MYI012", InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, lovGrade.getGkey() + "~~" + lovGrade.getLabel());

		// BACK from this screen is checked against MYI002. A second BACK leaves the unit and
		// returns to MYI001.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYI002");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

		//enter second container
		assertStaticMetafieldsPresent("MYI001");
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, ctrId2);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertStaticMetafieldsPresent("MYI002");
		// For unit2, the text fields come up empty and the door direction is the unselected list
		// value "~~ ---- ".
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_SEAL1, "");
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_DOOR_DIRECTION, "~~ ---- ");
		assertMetafieldsValue("MYI002", InventoryMobileGuiMetafield.MY_NOTES, "");

		//navigate to DMG menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
		assertMetafieldPresent("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1);

		// Every damage list in row 1 is unselected for a unit without damages.
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_L1, "~~ ---- ");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_T1, "~~ ---- ");
		assertMetafieldsValue("MYI003", InventoryMobileGuiMetafield.MY_DAMAGE_S1, "~~ ---- ");

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to OOG menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_O_O_G_BUTTON);
		assertStaticMetafieldsPresent("MYI006");
		assertMetafieldPresent("MYI006", InventoryMobileGuiMetafield.MY_OVER_AFT);
		// With no OOG set, the aft field is empty.
		assertMetafieldsValue("MYI006", InventoryMobileGuiMetafield.MY_OVER_AFT, "");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to HAZ menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_H_A_Z_BUTTON);
		assertStaticMetafieldsPresent("MYI015");
		assertMetafieldPresent("MYI015", InventoryMobileGuiMetafield.MY_IS_PLACARDED);
		// Both the placarded field and the first placard field are unselected.
		assertMetafieldsValue("MYI015", InventoryMobileGuiMetafield.MY_IS_PLACARDED, "~~ ---- ");
		assertMetafieldPresent("MYI007", InventoryMobileGuiMetafield.MY_HZ_PLACARD1);
		assertMetafieldsValue("MYI007", InventoryMobileGuiMetafield.MY_HZ_PLACARD1, "~~ ---- ");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to SEL menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_S_E_L_BUTTON);
		assertStaticMetafieldsPresent("MYI008");
		assertMetafieldPresent("MYI008", InventoryMobileGuiMetafield.MY_SEAL1);
		assertMetafieldsValue("MYI008", InventoryMobileGuiMetafield.MY_SEAL1, "");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to WT menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_W_T_BUTTON);
		assertStaticMetafieldsPresent("MYI010");
		assertMetafieldPresent("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT);
		// With no safe weight set, the field shows "0.0" rather than staying empty, while the CSC
		// date stays empty.
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT, "0.0");
		assertMetafieldsValue("MYI010", InventoryMobileGuiMetafield.MY_SAFE_WEIGHT_UNIT, "kg");
		assertStaticMetafieldsPresent("MYI011");
		assertMetafieldPresent("MYI011", InventoryMobileGuiMetafield.MY_CSC_DATE);
		assertMetafieldsValue("MYI011", InventoryMobileGuiMetafield.MY_CSC_DATE, "");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MYInspButtons");

		//navigate to CONGRADE menu
		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_A_D_D_BUTTON);
		assertStaticMetafieldsPresent("MYI012");
		assertMetafieldPresent("MYI012", InventoryMobileGuiMetafield.MY_CONTAINER_GRADE);
		// No grade is selected for unit2.
		assertMetafieldsValue("MYI012", InventoryMobileGuiMetafield.MY_CONTAINER_GRADE, "~~ ---- ");

		// Each prepopulation setting is switched back on only if it was on when the test started.
		_argoTestCase.startHibernateAtYard1111();
		if (stopISOPrepopulation) {
			_argoTestCase.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_ISO, true);
		}
		if (stopSEALSPrepopulation) {
			_argoTestCase.setSetting(ArgoConfig.MOBILE_STOP_PREPOPULATE_SEALS, true);
		}
		_argoTestCase.endHibernate();
	}

	/**
	 * Finds or creates the YI_Mobile_TestEvent unit event type and makes sure it has exactly one
	 * event effect that the mobile service-event screen can update. Sets _eventType to a freshly
	 * loaded instance.
	 */
	private void createEventTypeWithFieldChanges() {
		_argoTestCase.startHibernateAtYard1111();
		_eventType = ServiceTestUtils.findOrCreateEventType(_eventTypeId, "IMYI Web Test Suite: I am a event type", LogicalEntityEnum.UNIT, null);
		// The gkey is kept so that the effect can refer to the event type, and so that the type
		// can be reloaded after this session ends.
		Serializable eventTypeGkey = _eventType.getEvnttypeGkey();
		_argoTestCase.endHibernate();

		// Obsoletable deletion is disabled while the event effect is created
		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
		// Deletion of obsoletable entities is switched off for the effect creation and always
		// switched back on in the finally block, even when an assertion fails.
		try {
			_ufvTestSuite.startHibernateAtYard1111();
			List eventEffects = _eventType.getEventEffects();
			_ufvTestSuite.endHibernate();

			// The effect is created only when the type has none, so repeated calls or reruns do
			// not add a second one; the final check expects exactly one.
			if (eventEffects.isEmpty()) {
				FieldChanges changes = new FieldChanges();
				// The effect updates the unit update field at index 18 of LogicalEntityEnum.UNIT's
				// list. It is marked updatable so the event screen offers it.
				changes.setFieldChange(ServicesField.EVNTEFF_FIELD_NAME, LogicalEntityEnum.UNIT.getUpdateFields().get(18).getFieldId());
				changes.setFieldChange(ServicesField.EVNTEFF_IS_UPDATABLE, true);
				changes.setFieldChange(ServicesField.EVNTEFF_EVENT_TYPE, eventTypeGkey);
				// Created through the CRUD delegate as an "EventEffect" with _rc's user context.
				// Any SEVERE message fails the test.
				BizResponse br = _delegate.requestCreate(_rc.getUserContext(), "EventEffect", null, changes);
				assertTrueResponseSuccess("Unexpected exception occured when creating event effect", br);
			}
		} finally {
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		}
		_ufvTestSuite.startHibernateAtYard1111();
		// Reloaded by gkey in a new session, so the effect set is read from the database.
		_eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
		Set<EventEffect> eventTypeEffects = _eventType.getEvnttypeEventEffects();
		assertNotNull("Event Type has no registered effects", eventTypeEffects);
		// Exactly one effect must be registered. A failure here means the type carries more
		// effects than the one created above.
		assertEquals("Event Type has no registered effects", 1, eventTypeEffects.size());
		_ufvTestSuite.endHibernate();
	}

	/**
	 * Same pattern for the UNIT_TEST event type, with each session step run in a lambda. Its
	 * single effect targets the unit update field at index 79 and is marked updatable, required
	 * and traceable.
	 */
	private void createEventTypeWithEventEffectsTempReqd() {
		final Serializable[] eventTypeGkey = new Serializable[1];
		// The one-element array carries the gkey out of the lambda for the later sessions.
		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			_eventType = ServiceTestUtils.findOrCreateEventType(
					"UNIT_TEST",
					"IMYI Web Test Suite: I am a event type",
					LogicalEntityEnum.UNIT, null);
			eventTypeGkey[0] = _eventType.getEvnttypeGkey();
		});

		HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
		try {
			//Check if event effects exist before creating them
			final List[] eventEffects = new List[1];
			// The effects are read inside a session; the array hands the list out of the lambda.
			_ufvTestSuite.sessionForYard1111().throwIfError().invokeRunnable(
					() -> eventEffects[0] = _eventType.getEventEffects()
			);

			if (eventEffects[0].isEmpty()) {

				FieldChanges changes = new FieldChanges();
				// Creates the effect only when none exists, with the required and traceable flags
				// set as well as updatable.
				changes.setFieldChange(ServicesField.EVNTEFF_FIELD_NAME, LogicalEntityEnum.UNIT.getUpdateFields().get(79).getFieldId());
				changes.setFieldChange(ServicesField.EVNTEFF_IS_UPDATABLE, Boolean.TRUE);
				changes.setFieldChange(ServicesField.EVNTEFF_IS_REQUIRED, Boolean.TRUE);
				changes.setFieldChange(ServicesField.EVNTEFF_IS_TRACEABLE, Boolean.TRUE);
				changes.setFieldChange(ServicesField.EVNTEFF_EVENT_TYPE, eventTypeGkey[0]);
				BizResponse br = _delegate.requestCreate(_rc.getUserContext(), "EventEffect", null, changes);
				assertTrueResponseSuccess("Unexpected exception occured when creating event effect", br);
			}

		} finally {
			HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
		}

		_ufvTestSuite.sessionForYard1111().throwIfError().invokeRunnable(() -> {
			// Reloaded by gkey in a new session. Exactly one effect must be registered on the
			// type.
			_eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey[0]);
			Set<EventEffect> eventTypeEffects = _eventType.getEvnttypeEventEffects();
			assertNotNull("Event Type has no registered effects", eventTypeEffects);
			assertEquals("Event Type has no registered effects", 1, eventTypeEffects.size());
		});
	}

	/**
	 * Creates the _bdlCtrId2 container unit and the _gensetId accessory unit at Y54.1, attaches
	 * the genset's equipment to the container as ACCESSORY, and checks the attachment, all in one
	 * session. Any exception fails the test.
	 */
	private void createUnitWithGenset(Unit inOutUnit1, Unit inOutUnit2) {
		try {
			_argoTestCase.startHibernateAtYard1111();
			Equipment eq = null;

			// MG01 is created as an ACCESSORY equipment type when missing, because the genset is
			// made with that type.
			EquipType eqType = EquipType.findEquipType("MG01");
			if(eqType == null) {
				eqType = EquipType.createEquipType("MG01", EquipClassEnum.ACCESSORY);
			}

			eq = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);

			if (eq != null) {
				inOutUnit1 = _invTestSuite.createYardUnit(eq,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(inOutUnit1);

			eq = Accessory.findOrCreateAccessory(_gensetId, "MG01", DataSourceEnum.TESTING);

			if (eq != null) {
				inOutUnit2 = _invTestSuite.createYardUnit(eq,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(inOutUnit2);

			// The genset equipment is taken from its own unit and attached to the container unit
			// with the ACCESSORY role.
			inOutUnit1.attachEquipment(inOutUnit2.getUnitEquipment(_gensetId).getUeEquipment(), EqUnitRoleEnum.ACCESSORY, true);

			// Both units are re-hydrated so that the containment check uses freshly loaded
			// instances.
			inOutUnit1 = Unit.hydrate(inOutUnit1.getUnitGkey());
			inOutUnit2 = Unit.hydrate(inOutUnit2.getUnitGkey());

			assertTrue("Unit " + _bdlCtrId2 + " has not been bundled",
					inOutUnit1.getAttachedUnits(EqUnitRoleEnum.ACCESSORY).contains(inOutUnit2));

			_argoTestCase.endHibernate();
		} catch (Exception ex) {
			fail("Failed to create yard units " + ex.getMessage());
		}

	}

	/*
    Checks that expected values are in the provided field. Useful for tests where values are auto-populated.
     */
	private void assertMetafieldValue(String inVariformId, MetafieldId inMetafieldId, String[] inValue) {
		// Finds the input for the given variform and metafield in the current form and requires
		// its value to be one of the expected strings. Fails if there is no form or no such input.
		WebForm form = getDialog().getForm();
		if (form != null) {
			String formId = form.getName();

			// The client id is the form name, a colon, the variform id, a dash, the metafield id's
			// string form and "_input". It is matched exactly against the form's parameter names.
			String clientId = formId + ":" + inVariformId + "-" + inMetafieldId + "_input";

			String[] names = form.getParameterNames();
			for (String name : names) {
				if (name.equals(clientId)) {
					boolean foundValue = false;

					// Only the first value of the parameter is read and compared with each
					// expected string in turn.
					String value = form.getParameterValue(name);

					for (String s : inValue) {
						if (value.equals(s)) {
							foundValue = true;
							break;
						}
					}

					// When no expected string matches, the method reports the mismatch through
					// assertEquals.
					if (!foundValue) {
						assertEquals("Auto-populated value in field is not the same as expected", value);
					}

					// Returns after the first parameter that matches the client id, so the
					// not-found failure below is reached only when no parameter matches.
					return;
				}

			}
		}

		Assert.fail(inVariformId + " " + inMetafieldId + " is not found on the current page");
	}

	/**
	 * Logs the given message at error level when the response holds a SEVERE message, then applies
	 * the same SEVERE check, which fails the test.
	 */
	private void assertTrueResponseSuccess(String inErrMsg, MessageCollector inResponse) {
		if (inResponse.containsMessageLevel(MessageLevel.SEVERE)) {
			LOGGER.error(inErrMsg);
		}
		assertTrueResponseSuccess(inResponse);
	}

	/**
	 * Fails with the collector's full text when any SEVERE message is present. Messages of lower
	 * levels pass.
	 */
	private void assertTrueResponseSuccess(MessageCollector inMessageCollector) {
		if (inMessageCollector.containsMessageLevel(MessageLevel.SEVERE)) {
			fail("Request failed. SEVERE Errors in message collector: " + inMessageCollector.toString());
		}
	}

	/**
	 * Enters a reefer temperature for a fresh ISO 2030 unit and checks that the unit requires
	 * power after the commit.
	 */
	public void testPowerReqdFlagUpdateBasedonTemp() {
		String equipId = "EQID2195760";
		String myISOCode = "2030";
		Serializable unitGkey = null;
		_argoTestCase.startHibernateAtYard1111();
		// The id is not among those setUp purges, so it is purged here before the unit is created
		// in a new session.
		_ufvTestSuite.purgeUnitsByEqId(equipId, ContextHelper.getThreadComplex());

		_argoTestCase.endHibernate();

		_argoTestCase.startHibernateAtYard1111();

		Equipment eq = null;
		try {
			eq = Container.findOrCreateContainer(equipId, myISOCode, DataSourceEnum.TESTING);

			Unit unit = null;
			if (eq != null) {
				unit = _invTestSuite.createYardUnit(eq,
						ContextHelper.getThreadYard(),
						"Y54.1",
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
			}
			assertNotNull(unit);
			unitGkey = unit.getUnitGkey();

		} catch (BizViolation inBizViolation) {
			inBizViolation.printStackTrace();
			fail("Failed to create yard unit " + inBizViolation.getMessage());
		}

		_argoTestCase.endHibernate();


		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, equipId);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Seal 1 being present confirms that the unit details screen has opened before the TMP
		// button is pressed.
		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1);

		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE);

		// change temperature to -33
		setMetafieldValue("MYI004", InventoryMobileGuiMetafield.MY_REEFER_TEMPERATURE, "-33");

		// SEND closes the temperature screen and COMMIT saves. The unit is then re-read in a new
		// session.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

		_argoTestCase.startHibernateAtYard1111();

		Unit unit = Unit.hydrate(unitGkey);

		// Power is never set in code for this unit, so the requirement must come from the
		// temperature entered on the screen.
		assertEquals("Unit Requires Power is expected to be true", unit.getUnitRequiresPower(), Boolean.TRUE);

		_argoTestCase.endHibernate();
	}

	/**
	 * Starts with a powered reefer that requires power, turns the power off through one inspection
	 * and back on through a second one, and checks the recorded disconnect and connect events.
	 */
	public void testRecordedEventOfUpdatingOnPowerStatusInReeferContainerInYardInspction() {


		String equipId = "LGKU0235844";
		String myISOCode = "2030";
		// One-element array that carries the gkey out of the creation lambda.
		final Serializable[] unitGkey = new Serializable[1];

		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(
				() -> _ufvTestSuite.purgeUnitsByEqId(equipId, ContextHelper.getThreadComplex()));


		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {

			Equipment eq = null;
			try {
				eq = Container.findOrCreateContainer(equipId, myISOCode, DataSourceEnum.TESTING);

				Unit unit = null;
				if (eq != null) {
					unit = _invTestSuite.createYardUnit(eq,
							ContextHelper.getThreadYard(),
							"Y54.1",
							CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
				}
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();
				// The unit starts powered and requiring power, with a required temperature of −10
				// °C.
				unit.setFieldValue(InventoryField.UNIT_IS_POWERED, Boolean.TRUE);
				unit.setFieldValue(InventoryField.UNIT_REQUIRES_POWER, Boolean.TRUE);
				unit.setFieldValue(UnitField.UNIT_TEMP_REQUIRED_C, -10.0D);


			} catch (BizViolation inBizViolation) {
				LOGGER.error("Problem to creating Unit ", inBizViolation);
				fail("Problem to creating Unit " + inBizViolation.getMessage());
			}
		});


		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, equipId);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1);

		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED);

		// take the unit off power
		setMetafieldValue("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, Boolean.FALSE);

		// SEND then COMMIT saves the power-off change, and the check runs in a new session.
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {

			Unit unit = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit);

			// Turning the power off must leave the power requirement at TRUE and record a
			// power-disconnect event.
			assertEquals("Unit Requires Power is expected to be true", unit.getUnitRequiresPower(), Boolean.TRUE);
			assertEquals("Unit On power is expected to be true ", unit.getUnitIsPowered(), Boolean.FALSE);

			assertTrue(" Unit power dis connnect event not recorded ", sm().hasEventTypeBeenRecorded(EventEnum.UNIT_POWER_DISCONNECT, unit));

		});

		// After the commit the program is back on MYI001, so the second inspection starts without
		// logging in again.
		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, equipId);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1);

		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED);

		// put the unit back on power
		setMetafieldValue("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, Boolean.TRUE);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {

			Unit unit = Unit.hydrate(unitGkey[0]);
			assertNotNull(unit);

			// Turning the power back on must leave the requirement at TRUE, set the powered flag
			// to TRUE and record a power-connect event.
			assertEquals("Unit Requires Power is expected to be true", unit.getUnitRequiresPower(), Boolean.TRUE);
			assertEquals("Unit On power is expected to be false ", unit.getUnitIsPowered(), Boolean.TRUE);
			assertTrue(" Unit power connnect event not recorded ", sm().hasEventTypeBeenRecorded(EventEnum.UNIT_POWER_CONNECT, unit));

		});


	}

	/**
	 * Tries to set a non-reefer unit (ISO 2200) on power through the temperature screen, and
	 * expects the commit to be refused with the live-reefer message.
	 */
	public void testRecordedEventOfUpdatingOnPowerStatusInNonReeferContainerInYardInspction() {


		String equipId = "LGKU1235844";
		String myISOCode = "2200";
		final Serializable[] unitGkey = new Serializable[1];

		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(
				() -> _ufvTestSuite.purgeUnitsByEqId(equipId, ContextHelper.getThreadComplex()));


		_argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(() -> {

			Equipment eq = null;
			try {
				eq = Container.findOrCreateContainer(equipId, myISOCode, DataSourceEnum.TESTING);

				Unit unit = null;
				if (eq != null) {
					unit = _invTestSuite.createYardUnit(eq,
							ContextHelper.getThreadYard(),
							"Y54.1",
							CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
							CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
				}
				assertNotNull(unit);
				unitGkey[0] = unit.getUnitGkey();

			} catch (BizViolation inBizViolation) {
				LOGGER.error("Problem to creating Unit ", inBizViolation);
				fail("Problem to creating Unit " + inBizViolation.getMessage());
			}
		});


		loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

		assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

		setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, equipId);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		assertMetafieldPresent("MYI002", InventoryMobileGuiMetafield.MY_SEAL1);

		jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

		assertMetafieldPresent("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED);

		setMetafieldValue("MYI004", InventoryMobileGuiMetafield.MY_UNIT_IS_POWERED, Boolean.TRUE);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


		// extractErrorMessage reads the error shown after the COMMIT. It must be the exact message
		// that names the unit id.
		String errorMsg = extractErrorMessage();

		assertNotNull(errorMsg);
		assertTrue("Wrongly fetching reefer container ", errorMsg.equals("Unit " + equipId + " can not be put On-Power. It is not a live reefer."));


	}

	/**
	 * Looked up by bean name from Roastery on each call. Used to ask whether an event type has
	 * been recorded for a unit.
	 */
	private ServicesManager sm() {
		return (ServicesManager) Roastery.getBean("servicesManager");
	}

	/**
	 * Looked up by bean name on each call. Used to ask whether an event type has been applied to a
	 * unit.
	 */
	private EventManager em() {
		return (EventManager) Roastery.getBean("eventManager");
	}

	@Override
	public void tearDown() throws Exception {
		// super.tearDown runs first, and the purges below then run in their own yard-1111 session.
		super.tearDown();
		//for argo test case
		_argoTestCase.startHibernateAtYard1111();

		// Purges the equipment of the unit that _unitGkey points to. After the flex tests that is
		// their unit rather than the _ctrId unit, which the next setUp purges by id instead.
		Unit unit = Unit.hydrate(_unitGkey);
		_ufvTestSuite.purgeUnits(unit.getUnitEquipment(), unit.getUnitComplex());

		// The remaining shared ids are purged by id, the same as in setUp, so units created or
		// bundled by one test do not carry into the next.
		_ufvTestSuite.purgeUnitsByEqId(_bdlCtrId, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_bdlCtrId2, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId2, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId3, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId4, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId5, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId6, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId7, ContextHelper.getThreadComplex());
		_ufvTestSuite.purgeUnitsByEqId(_gensetId, ContextHelper.getThreadComplex());

		_ufvTestSuite.purgeUnitsByEqId(_payloadCtrId1, ContextHelper.getThreadComplex());

		// Cleared so that a stale gkey is not reused. Each setUp sets it again for the next test.
		_unitGkey = null;
		_argoTestCase.endHibernate();

	}
}
