package com.talbero.inventory.web;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.InventoryFacadeSaTestSuite;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitUfvSaTestSuite;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * Web test suite for the Yard Inspection mobile UI.
 */
public class InventoryMobileYardInspectionWebTestSuite extends ArgoJSFWebTestCase {


    private String  _ctrId = "YIP1234001";
    private String  _bdlCtrId = "BDL00000001";
    private String  _payloadCtrId = "PAY00000001";

    /**
     * These ids are separate from the ones above so the unbundling setup does not share units with
     * the bundling test.
     */
    private String  _bdlCtrId2 = "BDL00000002";
    private String  _payloadCtrId2 = "PAY00000002";

    private EquipDamageType _dmgTyp1;
    private EquipDamageType _dmgTyp2;

    private EqComponent _dmgCmp1;
    private Serializable _unitGkey;
    private EventType _eventType;
    private UnitUfvSaTestSuite _ufvTestSuite = new UnitUfvSaTestSuite("YIP");
    private InventoryFacadeSaTestSuite _invTestSuite = new InventoryFacadeSaTestSuite("YIP");


    /**
     * Test multiple damage entry on Yard Inspection Page 2
     */
    public void testMobileDamagesVao() {

        Long    myDmgQty1           = 11L;
        Long    myDmgQty2           = 22L;
        Double  myDmgLength1        = 11.0;
        Double  myDmgLength2        = 22.0;
        Double  myDmgWidth1         = 11.0;
        Double  myDmgWidth2         = 22.0;
        Double  myDmgDepth1         = 11.0;
        Double  myDmgDepth2         = 22.0;

        // The login scope ends at YRD1111, the same yard that startHibernateAtYard1111 opens later
        // for the database checks.
        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MYI002");

        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");

        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        Map <MetafieldId, Object> values = new HashMap<MetafieldId, Object>();
        values.clear();

        // The damage button moves to page MYI003, where the damage rows are entered.
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_D_M_G_BUTTON);

        MobileLov myDmgTypeLov1 =  getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_T1, "DOOR (DOOR Container)");
        MobileLov myDmgLocLov1  =  getMobileLov(InventoryMobileGuiMetafield.MY_DAMAGE_L1, "FLOOR (FLOOR Container)");

        // Fields ending in 1 and 2 fill the two damage rows on MYI003 and are submitted together
        // in one variform call.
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
        setMetafieldValuesInVariform("MYI003", values);
        // Send submits the page values and commit saves them; the database reads below depend on
        // both.
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        _argoTestCase.startHibernateAtYard1111();

        Unit unit = Unit.hydrate(_unitGkey);
        assertNotNull(unit);
        List<UnitEquipDamageItem> list = unit.getUnitPrimaryUe().getUeDamages().getDmgsItems();

        // This relies on the damage items coming back in entry order: index 0 holds row 1 (MAJOR,
        // DOOR) and index 1 holds row 2 (MINOR, TEST).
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
        // Both rows were entered with the FLOOR location, so both items are checked against the
        // same component.
        assertEquals("Damage Location is NOT set", dmgItem2.getDmgitemComponent(), _dmgCmp1);
        assertEquals("Damage Length is NOT set", dmgItem2.getDmgitemLength(), myDmgLength2);
        assertEquals("Damage Quantity is NOT set", dmgItem2.getDmgitemQuantity(), myDmgQty2);
        assertEquals("Damage Width is NOT set", dmgItem2.getDmgitemWidth(), myDmgWidth2);
        assertEquals("Damage Depth is NOT set", dmgItem2.getDmgitemDepth(), myDmgDepth2);
        // Marking the second damage repaired before the session ends is what the loop below
        // depends on. Every entry returned by getMobileDamagesVao must match the first, unrepaired
        // item, so the repaired one is expected to be left out.
        dmgItem2.setFieldValue(InventoryField.DMGITEM_REPAIRED, TimeUtils.getCurrentTime());

        // Ending and reopening the session persists the repaired time and makes the unit reload
        // from the database rather than the earlier session.
        _argoTestCase.endHibernate();
        _argoTestCase.startHibernateAtYard1111();
        Unit unit1 = Unit.hydrate(_unitGkey);
        assertNotNull(unit1);

        ValueHolder[] vha = (ValueHolder[])unit1.getUnitPrimaryUe().getMobileDamagesVao();
        assertNotNull(vha);

        for (ValueHolder vh : vha) {
            ValueObject vao = (ValueObject)vh;
            UnitEquipDamageItem dmgItem = (UnitEquipDamageItem) HibernateApi.getInstance().load(UnitEquipDamageItem.class, vao.getEntityPrimaryKey());
            // Each returned entry is compared with item 0 only, so a second entry, or the repaired
            // item coming back, fails here.
            UnitEquipDamageItem di = list.get(0);
            assertTrue(ObjectUtils.equals(dmgItem, di));
        }

        _argoTestCase.endHibernate();
    }


    /**
     * Test the validation when a service event is recorded without an event type
     */
   public void testRecordServiceEventValidations() {

        loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
        assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
        setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

        assertStaticMetafieldsPresent("MYI002");

        MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
        setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON); //Record service event

        // The service event field was never set, so recording fails validation instead of reaching
        // the event page.
        assertJsfValidation("Event Type ID can't be NULL");

    }


   /**
    * Test to record a service event
    */
   public void testRecordServiceEvent() {

       // The event type must exist before login so the service event field can select it.
       createEventTypeWithFieldChanges();
       loginAsForScopeAndProgram("admin", "admin", "OPR1", "CPX11", "FCY111", "YRD1111", "Yard Inspection(y)");
       assertMetafieldPresent("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D);
       setMetafieldValue("MYI001", InventoryMobileGuiMetafield.MY_CONTAINER_I_D, _ctrId);
       jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

       assertStaticMetafieldsPresent("MYI002");

       MobileLov isoCode = getMobileLov(InventoryMobileGuiMetafield.MY_I_S_O_CODE, "4200");
       setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_I_S_O_CODE, isoCode);
       // This selects the event type created above; leaving it empty gives the validation error
       // checked in testRecordServiceEventValidations.
       setMetafieldValue("MYI002", InventoryMobileGuiMetafield.MY_SERVICE_EVENT, "YI_Mobile_TestEvent~~YI_Mobile_TestEvent");
       jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_EVENT_TYPE_BUTTON); //Record service event

       // Recording opens MYI018, and sending from there returns to the main inspection page
       // MYI002.
       assertStaticMetafieldsPresent("MYI018");
       jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

       assertStaticMetafieldsPresent("MYI002");

       _argoTestCase.startHibernateAtYard1111();
       Unit unit = _ufvTestSuite.reloadUnitById(_ctrId);
       // The event must be both applied to the unit and recorded against it.
       assertTrue(em().hasEventTypeBeenApplied(_eventType, unit));
       assertTrue(sm().hasEventTypeBeenRecorded(_eventType, unit));
       _argoTestCase.endHibernate();
   }


    /**
     * Test for bundling with valid payload
     */
    public void testBundlingWithOnePayLoad() {

        Unit unit1 = null;
        Unit unit2 = null;

        try {
            _argoTestCase.startHibernateAtYard1111();
            Equipment   eq1  = Container.findOrCreateContainer(_bdlCtrId, "4200", DataSourceEnum.TESTING);
            if(eq1 != null)
            {
                // Both units are placed at the same yard position, Y54.1.
                unit1 = _invTestSuite.createYardUnit(eq1, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit1);

            Equipment eq2   = Container.findOrCreateContainer(_payloadCtrId, "4200", DataSourceEnum.TESTING);
            if(eq2 != null)
            {
                unit2 = _invTestSuite.createYardUnit(eq2, ContextHelper.getThreadYard(), "Y54.1", CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            }
            assertNotNull(unit2);
            // The session is ended before the web login so the units created here are committed
            // before the page looks them up.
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
        jsfSubmitButton("MYInspButtons", InventoryMobileGuiMetafield.MY_B_D_L_BUTTON); //Bundle Button

        assertStaticMetafieldsPresent("MYI009");
        // The payload container id goes in the first bundle id slot.
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _payloadCtrId); //Bundling id

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        _argoTestCase.startHibernateAtYard1111();
        // unit1 came from the setup session, so it is reloaded by its gkey in the new session.
        Unit unit = Unit.hydrate(unit1.getUnitGkey());

        UnitEquipment primaryUe = null;
        UnitEquipment payLoadUe = null;

        // Exactly one payload must be attached after the commit.
        int payLoadCount = unit.getAttachedPayloadCount();
        assertEquals("Payload count is not correct", 1, payLoadCount);

        // This picks out the payload and primary equipment by role; the continue keeps a payload
        // entry from being checked as primary. If a role is missing, the matching variable stays
        // null and the assertion below fails with a NullPointerException.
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
        assertEquals("Error bundling payload " + _payloadCtrId + "to Unit " + _bdlCtrId, _payloadCtrId, payLoadUe.getUeEquipment().getEqIdFull());
        assertEquals(_bdlCtrId + " is not primary Equipment for Unit " + _bdlCtrId, _bdlCtrId, primaryUe.getUeEquipment().getEqIdFull());
        _argoTestCase.endHibernate();

    }



    /**
     * Test for UnBundling with available payload
     */
    public void testUnBundlingWithOnePayLoad() {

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

            // The payload is attached in setup so the bundle page opens with it already filled in,
            // which is asserted on MYI009 below.
            unit1.attachEquipment(unit2.getUnitEquipment(_payloadCtrId2).getUeEquipment(), EqUnitRoleEnum.PAYLOAD, true);
            // unit2 is reloaded after the attach so the contains check compares against its
            // current state.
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
        assertMetafieldsValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, _payloadCtrId2);
        // Clearing the bundle id and committing is how the unbundle is requested; no separate
        // unbundle action is used.
        setMetafieldValue("MYI009", InventoryMobileGuiMetafield.MY_BUNDLE_I_D1, ""); //reset the bundling id

        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
        jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

        _argoTestCase.startHibernateAtYard1111();
        Unit unit = Unit.hydrate(unit1.getUnitGkey());

        UnitEquipment primaryUe = null;
        UnitEquipment payLoadUe = null;

        int payLoadCount = unit.getAttachedPayloadCount();
        // After the unbundle the unit must carry no payloads, while its own container stays
        // primary.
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

}
