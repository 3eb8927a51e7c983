package com.talbero.inventory.web;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.GuiWidgetEntry;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Web tests that set up data in yard sessions and then drive the mobile Yard Inventory screens
 * through JSF as admin.
 */
public class MobileYardInventoryWebTestSuite extends ArgoJSFWebTestCase {

    private static String YARD_INVENTORY_APP_BUTTON_LABEL = "Yard Inventory(i)";
    private static String QUERY_BUTTON_LABEL = "Query";
    private static String INSPECTION_BUTTON_LABEL = "Inspection";

    private static String CV_ID = "BRATV999";
    private static String LINE_ID = "APL";
    private static String TEST_CTR = "BRATCTR0001";

    private InventoryTestCaseHelper _helper = new InventoryTestCaseHelper("InventoryMobileReeferMonitorWebTestSuite");


    /**
     * Install a custom inventory correction validator, move a container stowed on an arrived vessel visit
     * into the yard through mobile yard inventory, and check that the vessel visit phase becomes WORKING.
     */
    public void testCheckVesselPhaseAfterDischContainerFromArrivedPhaseVessel() {

        final String ctrNo = "LGKU00197021";
        final String cvId = "LGVV01";

        // Single-element arrays let the lambdas below hand values out to the rest of the test,
        // since captured locals must be effectively final.
        final CarrierVisit[] cv = new CarrierVisit[1];
        final EquipType[] eqtyp2200 = new EquipType[1];
        final Serializable[] cvGkey = new Serializable[1];

        final Extension[] extension = new Extension[1];
        String extensionName = "CustomInventoryCorrectionValidator";


        try {


            // Purging first means a rerun starts without the unit or visit left by an earlier run.
            // A blank stack status on 339A01 is what the discharge commit below relies on.
            _helper.sessionForYard1131().throwIfError().invokeRunnable(
                    () -> {

                        //purge container from all vessel visits

                        _helper.purgeUnitsByEqId("LGKU00197021");
                        _helper.purgeAllVisits(_helper.getCpx11(), "LGVV01");

                        //setting the Stack Status to Blank.
                        setStackStatus("339A01", " ");

                    }

            );
            //creating the Vessel visit
            _helper.sessionForYard1131().throwIfError().invokeRunnable(
                    () -> {


                        cv[0] = _helper.createTestVesselVisit("LGVV01", LINE_ID);

                        // Arriving puts the visit in the arrived phase. That is the starting point
                        // for checking that a discharge moves it to WORKING.
                        cv[0].arriveToFacility(null);
                        eqtyp2200[0] = EquipType.findEquipType("2200");
                        // Only the gkey is kept, so the final check can hydrate the visit in a
                        // fresh session and read the committed phase rather than this session's
                        // copy.
                        cvGkey[0] = cv[0].getPrimaryKey();

                    }


            );

            //installing the inventory correction validator extension
            _helper.sessionForYard1131().throwIfError().invokeRunnable(() -> {
                        // The validator script is read from the classpath and installed at global
                        // scope, so it applies to the YRD1131 session used below.
                        String groovyScript = ArgoUtils.loadClasspathFileAsString("testdata/CustomInventoryCorrectionValidator_ARGO_197021.groovy");
                        extension[0] = Extension.createOrUpdate(
                                "CustomInventoryCorrectionValidator",
                                ExtensionLanguageEnum.GROOVY,
                                InventoryExtensionTypes.INV_CUSTOM_INVENTORY_CORRECTION_VALIDATOR.getTypeId(),
                                groovyScript.getBytes(),
                                ScopeCoordinates.GLOBAL_SCOPE);
                        assertTrue(extension[0].isEnabled());
                    }
            );


            //creating the container with empty status and having Vessel Visit as transit information

            FinderQuery fq = new FinderQuery();
            FieldChanges GROOVY_UNIT_STOWPLAN = new FieldChanges();

            // cv[0] and eqtyp2200[0] are read here outside the session that filled them, so these
            // field changes use only ids and keys taken from them.
            GROOVY_UNIT_STOWPLAN.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv[0].getCvCvd().getCvdGkey());
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv[0].getCvId());
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv[0].getCvGkey());
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, "LGKU00197021");
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp2200[0].getEqtypId());
            GROOVY_UNIT_STOWPLAN.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "123456");
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, "APL");
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
            // The freight kind is MTY, so the goods and container weight is just the tare weight
            // of type 2200.
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp2200[0].getEqtypTareWeightKg());
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_POL_ID, "KAH");
            GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_POD_ID, "LAX");


            final BizRequest inBizRequest = new BizRequest(_helper.getTestUserContextAtYrd1131());

            CrudOperation crud = new CrudOperation(null, 2, "Unit", GROOVY_UNIT_STOWPLAN, null);
            inBizRequest.addCrudOperation(crud);


            // A null message collector counts as success. Only a collector that reports errors
            // fails the test.
            final BizResponse resp = CrudDelegate.executeBizRequest(inBizRequest, "invEnterStowplan");
            MessageCollector msgCollector = resp.getMessageCollector();

            if (msgCollector != null && msgCollector.hasError()) {
                fail(msgCollector.getMessages().toString());
            }


            //login
            loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");

            // The login scope must be YRD1131 to match the session in which the visit, unit and
            // extension were set up.
            assertTrue("Yard Inventory is not accessible",
                    jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));

            jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);
            assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));

            jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);


            assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
            setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "LGKU00197021");
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

            assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));


            assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
            // Committing a yard position for a unit still stowed on the vessel discharges it into
            // 339A01.
            setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01");
            jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


            // the vessel visit phase should now be WORKING
            _helper.sessionForYard1131().throwIfError().invokeRunnable(
                    () -> {

                        // If the phase is still the arrived phase here, the discharge did not
                        // advance the visit.
                        CarrierVisit carrierVisit = CarrierVisit.hydrate(cvGkey[0]);
                        assertEquals("Carrier visit is not updating with Working ", CarrierVisitPhaseEnum.WORKING, carrierVisit.getCvVisitPhase());

                    }
            );

        } finally {

            // Runs even when the test fails, so the installed validator is disabled and removed
            // and does not carry over into later tests.
            _helper.sessionForYard1131().throwIfError().invokeRunnable(() -> {
                assertNotNull(extension[0]);
                extension[0].setExtEnabled(false);
                assertFalse(extension[0].isEnabled());

                // Delete the extension.
                Extension ext = Extension.findExtension(extensionName, ScopeCoordinates.GLOBAL_SCOPE);
                assertNotNull(ext);
                HibernateApi.getInstance().delete(ext);
            });


        }

    }


    /**
     * Enter an incomplete damage entry through the mobile inspection screen.
     * Check validation result.
     */
    public void testYardInvDamageValidator() {
        final String cntrId = "LGKU0225976";
        final Serializable[] ufvGkey = new Serializable[1];//created ufv gkey

        // This test works in YRD1111, so the login below uses FCY111/YRD1111 rather than the
        // YRD1131 scope of the other tests.
        _argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(
                () -> {
                    _helper.purgeUnitsByEqId("LGKU0225976");
                }
        );

        _argoTestCase.sessionForYard1111().throwIfError().invokeRunnable(
                () -> {
                    Unit unit = null;
                    try {
                        Container ctr = _helper.findOrCreateTestContainer("LGKU0225976", "4200");
                        UnitFacilityVisit ufv = _helper.createInYardUfv(ctr);
                        assertNotNull("cannot create test ufv", ufv);
                        ufvGkey[0] = ufv.getUfvGkey();
                        unit = ufv.getUfvUnit();
                        assertNotNull(unit);
                    } catch (BizViolation e) {
                        this.fail(e.getMessage());
                    }

                    // The mobile screens are driven only after the ufv is confirmed to be in the
                    // yard.
                    assertTrue(" Yard unit is not created ",
                            UfvTransitStateEnum.S40_YARD.equals(
                                    unit.getUnitActiveUfvNowActive().getUfvTransitState()));

                    // Both records are set ACTIVE in every run, because the LOV values chosen on
                    // the inspection screen refer to them by id.
                    EquipDamageType dmgTyp1 = EquipDamageType.findOrCreateEquipDamageType("DOOR", "DOOR", EquipClassEnum.CONTAINER);
                    dmgTyp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    assertNotNull(dmgTyp1);

                    EqComponent dmgCmp1 = EqComponent.findOrCreateEqComponent("ROOF", "ROOF", EquipClassEnum.CONTAINER);
                    dmgCmp1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    assertNotNull(dmgCmp1);

                }
        );


        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111");


        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);

        assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, "LGKU0225976");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
        assertTrue("Inspection button is not accessible", jsCanFindButtonWithLabel(INSPECTION_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(INSPECTION_BUTTON_LABEL);


        assertMetafieldPresent("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);

        // point the damage type and component widgets at their LOV collections

        IMetafieldDictionaryScopedProvider mfdp = (IMetafieldDictionaryScopedProvider) _rc.getBean("MetafieldDictionaryProvider");

        // This variable holds the MY_DAMAGE_T1 entry, which gets the damage type collection below.
        // The next variable holds MY_DAMAGE_L1, which gets the component collection.
        GuiWidgetEntry guiDmgLocWidgetEntry = mfdp.getMetafieldDictionary().findGuiWidgetEntry(InventoryMobileGuiMetafield.MY_DAMAGE_T1);
        assertNotNull(guiDmgLocWidgetEntry);
        GuiWidgetEntry guiDmgCompWidgetEntry = mfdp.getMetafieldDictionary().findGuiWidgetEntry(InventoryMobileGuiMetafield.MY_DAMAGE_L1);
        assertNotNull(guiDmgCompWidgetEntry);

        // The collection keys are set on the entries returned by the shared metafield dictionary
        // before the damage values are submitted.
        guiDmgLocWidgetEntry.setLovCollectionKey(ArgoLovFactory.CTR_DAMAGE_TYPE.getKey());
        guiDmgCompWidgetEntry.setLovCollectionKey(ArgoLovFactory.CTR_COMPONENT.getKey());

        Map<MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
        // The labels follow the pattern "id (description)", e.g. "DOOR (DOOR)" for the damage type
        // created above with id and description both "DOOR".
        MobileLov myDmgTypeLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1, "DOOR (DOOR)");
        MobileLov myDmgLocLov1 = getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1, "ROOF (ROOF)");

        values.clear();
        // The S1 value does not resolve, so the expected message below shows "?" in its place,
        // ahead of DOOR from T1 and ROOF from L1.
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_S1, "~~ ---- ");
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_L1, myDmgLocLov1);
        values.put(InventoryMobileGuiMetafield.MY_DAMAGE_T1, myDmgTypeLov1);
        setMetafieldValuesInVariform("MYI003", values);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        // The full text is compared, including the order "?, DOOR, ROOF".
        assertJsfValidation("Incomplete damage entry: ?, DOOR, ROOF");


    }


    /**
     * Checks that the unit notes can be saved through mobile yard inventory
     * while the unit sits in a position that is invalid for its stack status.
     */
    public void testUpdateNotesFieldOfUnitWhichInvalidSlot() {

        final String unitNotes = "UNIT NOTES";
        final CarrierVisit[] cv = new CarrierVisit[1];
        final EquipType[] eqtyp2200 = new EquipType[1];
        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> {

                    cv[0] = _helper.createTestVesselVisit(CV_ID, LINE_ID);

                    cv[0].arriveToFacility(null);
                    eqtyp2200[0] = EquipType.findEquipType("2200");
                }


        );

        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> {

                    //purge units from previous runs
                    _helper.purgeUnitsByEqId(TEST_CTR);

                    //setting the Stack Status.
                    setStackStatus("339A01", "3");

                }

        );


        FinderQuery fq = new FinderQuery();
        FieldChanges GROOVY_UNIT_STOWPLAN = new FieldChanges();

        GROOVY_UNIT_STOWPLAN.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, cv[0].getCvCvd().getCvdGkey());
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, cv[0].getCvId());
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, cv[0].getCvGkey());
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, TEST_CTR);
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqtyp2200[0].getEqtypId());
        GROOVY_UNIT_STOWPLAN.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, "123456");
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, "APL");
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqtyp2200[0].getEqtypTareWeightKg());
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_POL_ID, "KAH");
        GROOVY_UNIT_STOWPLAN.setFieldChange(UnitField.UNIT_POD_ID, "LAX");


        final BizRequest inBizRequest = new BizRequest(_helper.getTestUserContextAtYrd1131());

        CrudOperation crud = new CrudOperation(null, 2, "Unit", GROOVY_UNIT_STOWPLAN, null);
        inBizRequest.addCrudOperation(crud);


        final BizResponse resp = CrudDelegate.executeBizRequest(inBizRequest, "invEnterStowplan");

        MessageCollector msgCollector = resp.getMessageCollector();

        if (msgCollector != null && msgCollector.hasError()) {
            fail(msgCollector.getMessages().toString());
        }

        loginAsForScope("admin", "admin", "OPR1", "CPX11", "FCY113", "YRD1131");
        assertTrue("Yard Inventory is not accessible",
                jsCanFindButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(YARD_INVENTORY_APP_BUTTON_LABEL);


        // move the container into the yard ('S40') at position '339A01.D'.
        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> {

                    UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
                    Unit unit = finder.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(TEST_CTR));
                    assertNotNull("Unit is null", unit);
                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull("Ufv is null", ufv);

                    try {
                        // The yard position is built for a 20-foot basic length, which matches
                        // equipment type 2200.
                        LocPosition locPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "339A01.D", null, EquipBasicLengthEnum.BASIC20, true);

                        RectifyParms parms = new RectifyParms();
                        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                        parms.setPosition(locPos);

                        // rectify moves the ufv straight to S40_YARD at 339A01.D without going
                        // through the mobile screens, so the unit can be placed in the yard while
                        // stack status "3" is set on 339A01.
                        ufv.rectify(parms);

                    } catch (BizViolation inBizViolation) {
                        this.fail("Error: " + inBizViolation.getMessage());
                    }

                }
        );

        // The rectify ran after the app was opened but before this query, so the query reads the
        // unit at 339A01.D.
        assertTrue("Query button is not accessible", jsCanFindButtonWithLabel(QUERY_BUTTON_LABEL));
        jsfSubmitButtonWithLabel(QUERY_BUTTON_LABEL);

        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);


        verifyYardPosWithStackStatus('X');

        // change the stack status before entering the new position
        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> setStackStatus("339A01", " 2        ")

        );

        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
        setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "339A01.C");

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


        // Tier C is rejected under the stack status set just before the commit.
        assertJsfValidation("Invalid tier code: C is not valid in block 339A01 of yard YRD1131.");


        /*
        Clearing the displayed position lets the unit notes be saved
        while the unit stays in its invalid position.
         */
        assertMetafieldPresent("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS);
        // An empty position keeps the unit where it is, so only the notes are committed even
        // though the tier C entry above was rejected.
        setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_POS, "");
        setMetafieldValue("YINVUnit", InventoryMobileGuiMetafield.YINV_UNIT_NOTES, "UNIT NOTES");

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);


        assertMetafieldPresent("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER);
        setMetafieldValue("YINVContainerPrompt", InventoryMobileGuiMetafield.YINV_CONTAINER, TEST_CTR);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        _helper.sessionForYard1131().throwIfError().invokeRunnable(
                () -> {

                    UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
                    Unit unit = finder.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(TEST_CTR));
                    assertNotNull(unit);
                    // The notes entered on the mobile screen are stored as the unit remark.
                    assertEquals("Notes field is not updated", "UNIT NOTES", unit.getUnitRemark());
                    // This cleanup runs only if the assertions above pass. The purge and stack
                    // status setup at the start of the test cover anything a failed run leaves
                    // behind.
                    _helper.purgeUnitsByEqId(TEST_CTR);
                    //setting the Stack Status to Blank.
                    setStackStatus("339A01", " ");

                }
        );


    }
}
