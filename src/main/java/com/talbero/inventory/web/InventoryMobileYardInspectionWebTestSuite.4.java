package com.talbero.inventory.web;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {

    private String _bdlCtrId2 = "BDL00000002";
    private String _payloadCtrId2 = "PAY00000002";
    private String _payloadCtrId3 = "PAY00000003";
    private String _payloadCtrId4 = "PAY00000004";
    private String _payloadCtrId5 = "PAY00000005";
    private String _gensetId = "GEN00000001";

    private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");

    public void testUnBundlingTwoPayLoadsForUnitWithMulPayloads() {
        Unit unit1 = null;
        Unit unit2 = null;
        Unit unit3 = null;
        Unit unit4 = null;
        Unit unit5 = null;
        try {
            _argoTestCase.startHibernateAtYard1111();
            // The same ISO code is selected on the mobile screen later, so both must stay in step.
            Equipment eq1 = Container.findOrCreateContainer(_bdlCtrId2, "4200", DataSourceEnum.TESTING);
            if (eq1 != null) {
                // All units are created in the same yard slot as the bundle unit.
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
            // Attach all four payload containers to the bundle unit so its screen has four entries
            // to show.
            unit1.attachEquipment(unit2.getUnitEquipment(_payloadCtrId2).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            unit1.attachEquipment(unit3.getUnitEquipment(_payloadCtrId3).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            unit1.attachEquipment(unit4.getUnitEquipment(_payloadCtrId4).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            unit1.attachEquipment(unit5.getUnitEquipment(_payloadCtrId5).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);

            // Reload every unit by gkey after attaching, so the bundle check below reads the
            // attachments as persisted rather than the in-memory instances used to attach them.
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

            // Close this session before driving the GUI; the screens run their own transactions.
            _argoTestCase.endHibernate();
        } catch (Exception ex) {
            fail("Failed to create units for bundling " + ex.getMessage());
        }
        // Log in at the same yard that the units were created in, so the screen can find the
        // bundle container.
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");

        //Enter the bundle id
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _bdlCtrId2);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        //Select the ISO code and click on bundle button
        assertStaticMetafieldsPresent("MYI002");
        // Pick the list entry for the ISO code used when the containers were created.
        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON);

        //Check that all the 4 payloads are shown in the bundle field screen
        assertStaticMetafieldsPresent("MYI009");
        // Each of the four bundle fields is checked against the same list of the four payload ids.
        String[] payLoads = new String[]{_payloadCtrId2, _payloadCtrId3, _payloadCtrId4, _payloadCtrId5};
        assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, payLoads);
        assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D2, payLoads);
        assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D3, payLoads);
        assertMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, payLoads);

        //Unbundle 1st and 4th payload containers
        String unBundledPayLoad1 = getMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1);
        // Capture both ids before blanking the fields, because the values are no longer on the
        // screen after clearing.
        String unBundledPayLoad2 = getMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4);

        assertNotNull(unBundledPayLoad1);
        assertNotNull(unBundledPayLoad2);

        // Blanking a bundle field is how this screen detaches that payload; the first and fourth
        // fields are cleared.
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, "");
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D4, "");
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        // The changes are sent first and then committed; the database check below relies on the
        // commit.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        // Open a new session to read back what the GUI commit wrote.
        _argoTestCase.startHibernateAtYard1111();
        // Check that only the remaining payloads are still attached
        Unit unit = Unit.hydrate(unit1.getUnitGkey());
        UnitEquipment primaryUe = null;
        UnitEquipment payLoadUe = null;
        int payLoadCount = unit.getAttachedPayloadCount();
        // Four payloads were attached and two cleared, so 4 - 2 = 2 must remain.
        assertEquals("Payload count is not correct", 2, payLoadCount);

        Set ueSet = unit.getUnitUeSet();
        Iterator itr = ueSet.iterator();
        while (itr.hasNext()) {
            UnitEquipment ue = (UnitEquipment) itr.next();
            if (EqUnitRoleEnum.CARRIAGE.equals(ue.getUeEqRole())) {
                // check the payload eq in the attached payload list
                String payLoadEqId = ue.getUeEquipment().getEqIdFull();
                // Compare against the ids read from the screen, since which payload sat in which
                // field was not fixed by the test.
                if (payLoadEqId.equals(unBundledPayLoad1)
                        || payLoadEqId.equals(unBundledPayLoad2)) {
                    fail("Invalid payload equipment " + payLoadEqId + " Unbundling did not work");
                }
            }
        }
        // The bundle container itself must still be on the unit after unbundling.
        assertNotNull(unit.getUnitEquipment(_bdlCtrId2));
        _argoTestCase.endHibernate();
    }

    /**
     * Checks that the temperature screen for the bundle container shows the genset id already
     * filled in.
     */
    public void testGensetPrePopulation() {
        Unit unit1 = null;
        Unit unit2 = null;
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
        // The temperature button leads to the genset screens instead of the bundle screen.
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_T_M_P_BUTTON);

        //Check that gen set and temp spec are shown on genset screen
        assertStaticMetafieldsPresent("MYI004");
        assertStaticMetafieldsPresent("MYI005");

        // The genset id must appear on the screen without being entered.
        assertMetafieldsValue("MYI005",InventoryMobileGuiMetafield.MY_GENSET_ID,_gensetId);
    }

}
