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

/**
 * Web tests for the mobile yard inspection screens and their validations.
 */
public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {

	// Test equipment ids
    private String _ctrId = "YIP1234001";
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
    private String _payloadCtrId1 = "PAY1234001";

    private EquipDamageType _dmgTyp1;
    private EquipDamageType _dmgTyp2;
    private EqComponent _dmgCmp1;
    private EquipGrade _eqGrade;

    private Serializable _unitGkey;

    private UnitUfvSaTestSuite _ufvTestSuite = new UnitUfvSaTestSuite("YIP");
    private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // The request context reports the user context at yard 1111, the same scope the Hibernate
        // sessions below use.
        _rc = new StandAloneTestWebRequestContext("admin") {
            @Override
            public UserContext getUserContext() {
                return _ufvTestSuite.getTestUserContextAtYrd1111();
            }
        };
        _argoTestCase.startHibernateAtYard1111();

        // Every equipment id declared above is purged, including ids these tests never use. A new
        // id field needs its own purge line here, or its units survive between runs.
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

        // Ending the session here commits the purge before any unit is created, so units left over
        // from an earlier run cannot clash with the container created below.
        _argoTestCase.endHibernate();

        _argoTestCase.startHibernateAtYard1111();

        // The ISO type "4200" here must match the LOV value the tests pick on MYI002.
        Equipment eq1 = Container.findOrCreateContainer(_ctrId, "4200", DataSourceEnum.TESTING);
        Unit unit = null;

        if (eq1 != null) {
            unit = _invTestSuite.createYardUnit(eq1,
                    ContextHelper.getThreadYard(),
                    "Y54.1",
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));

        }

        // Setup fails here when the container could not be found or created, because unit stays
        // null in that case.
        assertNotNull(unit);
        _unitGkey = unit.getUnitGkey();

        _dmgTyp1 = EquipDamageType.findOrCreateEquipDamageType("DOOR", "DOOR", EquipClassEnum.CONTAINER);
        // A found record may come from an earlier run, so it is set active each time and setup
        // does not depend on its stored state.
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
        // This only logs in, so the menu can be checked without opening the program.
        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");

        // Both branches assert, so this test passes with or without a global license and checks
        // the button's visibility in each case.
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

        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");


        //Setting minimal information of unit id and Other mandatory input
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MYI002");
        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        // Commit ends the inspection and returns to the unit id screen for the next unit.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        //After the commit has been done we will be shown with the initial screen
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);

    }
    /*
     * Yard Inspection - going back after entering an invalid ISO code
     */

    public void testYardInspectionNavigationValidation() {

        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
        // "y" is the shortcut shown in the "Yard Inspection(y)" button label.
        setShortcutFieldValue("y");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);

        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        //Setting invalid value for ISO code
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, "~~ ---- ");
        // Back leaves MYI002 without committing the invalid ISO code and must return to the unit
        // id screen.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);

        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);


    }
    /*
    * Yard Inspection Navigation (Shortcut Navigation)
    */
    public void testYardInspectionNavigation() {

        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");
        setShortcutFieldValue("y");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_GO);

        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        // The ISO code is entered on MYI002 but not committed. The shortcuts below open the detail
        // screens from this state.
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);


        // Shortcut digits do not follow screen numbers. 3 opens MYI015, while 4 to 7 open MYI008,
        // MYI009, MYI010 and MYI012.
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
        // No unit with this id is in the yard, so Send must fail validation and stay on MYI001.
        String unitId = "123456789";
        // Login with the appropriate scope
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

        //Setting the unit id
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, unitId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertJsfValidation(
            "Unit " + unitId + " is not in Yard");
        assertStaticMetafieldsPresent("MYI001");

    }
}
