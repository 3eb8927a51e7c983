package com.talbero.inventory.business;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;

import java.util.List;

import junit.framework.TestCase;

/**
 * These tests run against a database that is not recreated between tests. Each test therefore
 * deletes or find-or-creates the reference rows it depends on instead of assuming a clean state.
 */
public class DamageSparcsCodeManagerSaTestSuite extends AbstractInventoryTestCase {

    /**
     * The same id is used for the carrier itinerary and as both id and name of the carrier
     * service.
     */
    private final String _serviceId = "USWC";
    private final static String RENAMED_UNKNOWM = "TEMP_UNKNOWN";
    private final static String FRONT = "FRONT";
    private final static String RENAMED_FRONT = "RENAMED_FRONT";
    private final static String RIP = "RIP";
    private final static String RENAMED_RIP = "RENAMED_RIP";
    private Long _dmgsGkey;

    /**
     * This equipment id must appear in the SNX import file used below, because the test looks it
     * up after the import.
     */
    private static final String EQ_ID = "UFPU3333333";

    public DamageSparcsCodeManagerSaTestSuite(String name) {
        super(name);
    }

    protected void tearDown() throws Exception {
        super.tearDown();

        // The cleanup deletes below run with obsoletable delete switched off. The finally block
        // always switches it back on, so a failing cleanup cannot leave the flag off for later
        // tests.
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            // reload the unit
            startHibernateAtYard1111();
            //First check if a container exists with the id.
            Container ctr = Container.findContainer(EQ_ID);
            if (ctr != null) {
                //Then reload the unit using our custom method to do that.
                Unit unit = reloadUnitById(EQ_ID);
                if (unit != null && unit.getUnitPrimaryUe() != null) {
                    //Now detach the damages from the unit's equipment.
                    unit.getUnitPrimaryUe().attachDamages(null);
                }
            }
            //Now delete the unit if it exists.
            purgeUnitsByEqId(EQ_ID);
            // The session is closed and reopened so the unit purge is committed before the
            // standalone damages header is loaded and deleted in a new session.
            endHibernate();
            startHibernateAtYard1111();
            // _dmgsGkey is set only by tests that create a standalone damages header. It is reset
            // to null so a later tearDown does not try to delete the same row again.
            if (_dmgsGkey != null) {
                ArgoUtils.carefulDelete(_hibernateApi.load(UnitEquipDamages.class, _dmgsGkey));
                _dmgsGkey = null;
            }

            endHibernate();
        } finally {
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
    }


    public void testUpdateUnitDamagesBySparcsDamageCode() {
        importSnxFromFile("snxUnitFinderPeaAdvisedExport.xml", getTestUserContextAtYrd1111());
        startHibernateAtYard1111();
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Equipment equipment = Equipment.findEquipment(EQ_ID);
        Unit unit = unitFinder.findAdvisedUnitByLandModes(getCpx11(), equipment);
        UnitEquipment primaryEq = unit.getUnitPrimaryUe();
        //Updating with null value clears the sparcs code and adds no damages.
        primaryEq.updateSparcsDamageCode("B1");
        // Null clears the stored sparcs code and adds no damage.
        DamageSparcsCodeManager.updateUnitDamagesBySparcsDamageCode(null, unit);
        assertNull("sparcs code should be null", primaryEq.getUeSparcsDamageCode());
        assertFalse("no damages expected", unit.isDamaged(equipment));
        //now with empty string - same as null.
        primaryEq.updateSparcsDamageCode("B1");
        // An empty string behaves like null.
        DamageSparcsCodeManager.updateUnitDamagesBySparcsDamageCode("", unit);
        assertNull("sparcs code should be null", primaryEq.getUeSparcsDamageCode());
        assertFalse("no damages expected", unit.isDamaged(equipment));
        //Now with code that is not understood - sparcs code should be updated and damages added.
        primaryEq.updateSparcsDamageCode("B1");
        EqComponent component = EqComponent.findEqComponent(FRONT, null);
        if (component == null) {
            EqComponent.findOrCreateEqComponent(RENAMED_FRONT, "Second Front", null);
        }
        // "1P" is expected to store the code anyway and add a damage item.
        DamageSparcsCodeManager.updateUnitDamagesBySparcsDamageCode("1P", unit);
        assertEquals("sparcs code should be updated anyway", "1P", primaryEq.getUeSparcsDamageCode());
        assertTrue("damages are expected", unit.isDamaged(equipment));

        //Now apply correct sparcs damage codes and check if the damages will be added and sparcs damage codes updated.
        EquipDamageType.findOrCreateEquipDamageType("UNKNOWN", "Unknown", null);
        EquipDamageType.findOrCreateEquipDamageType(RIP, "Rip", null);

        EqComponent.findOrCreateEqComponent("UNKNOWN", "Unknown", null);
        EqComponent.findOrCreateEqComponent(FRONT, "Front", null);
        primaryEq.updateSparcsDamageCode("B1");
        // Two items are expected, not one. The item recorded by the earlier "1P" call is still on
        // the equipment, and "XY" adds a second.
        DamageSparcsCodeManager.updateUnitDamagesBySparcsDamageCode("XY", unit);
        assertEquals("sparcs code should be updated", "XY", primaryEq.getUeSparcsDamageCode());
        assertTrue("damages expected", unit.isDamaged(equipment));
        UnitEquipDamages damages = primaryEq.getUeDamages();
        List items = damages.getDmgsItems();
        assertEquals("wrong amount of damages", 2, items.size());
        //delete all damages unitEqDamages attached.
        primaryEq.getUeDamages().deleteAllDamageItems();

        // The session is closed and the unit reloaded so the next mapping works on the committed
        // state, after all damage items were deleted.
        endHibernate();
        startHibernateAtYard1111();
        unit = reloadUnit(unit.getUnitGkey());
        primaryEq = unit.getUnitPrimaryUe();
        //Also check if sending sparcs code with multiple damages items will have also multiple damage items registered.
        primaryEq.updateSparcsDamageCode("B1");
        // A code made of two-character parts joined by "/" yields one damage item per part, so
        // "XY/1P" gives 2 items. The whole string is still stored as the sparcs code.
        DamageSparcsCodeManager.updateUnitDamagesBySparcsDamageCode("XY/1P", unit);
        assertEquals("sparcs code should be updated", "XY/1P", primaryEq.getUeSparcsDamageCode());
        assertTrue("damages expected", unit.isDamaged(equipment));
        items = primaryEq.getUeDamages().getDmgsItems();
        assertEquals("wrong amount of damages", 2, items.size());
        endHibernate();

    }

    /**
     * mapCode handles only codes of exactly two characters. Null throws, while "", "1" and "111"
     * each return null instead of a bean.
     */
    public void testMapCodeNullString() {
        try {
            DamageSparcsCodeManager.mapCode(null, null);
            fail("exception expected for null value");
        } catch (Exception e) {
        }
        DamageItemBean damageItemBean = DamageSparcsCodeManager.mapCode("", null);
        assertNull("Null expected for empty string code", damageItemBean);
        damageItemBean = DamageSparcsCodeManager.mapCode("1", null);
        assertNull("Null expected for code smaller than length 2", damageItemBean);
        damageItemBean = DamageSparcsCodeManager.mapCode("111", null);
        assertNull("Null expected for code bigger than length 2", damageItemBean);
    }

    public void testMapUnknownComponentCode() {
        // delete the component from the table before running this test
        // as db is not created from scratch as test suite is being used
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            startHibernateAtYard1111();
            EqComponent component = EqComponent.findEqComponent("UNKNOWN", null);
            if (component != null) {
                ArgoUtils.carefulDelete(component);
            }
        } finally {
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
        // Only the UNKNOWN type is ensured here. The UNKNOWN component is deliberately left
        // absent, so mapCode must create it.
        EquipDamageType.findOrCreateEquipDamageType("UNKNOWN", "Unknown", null);
        endHibernate();

        //now run the maping
        startHibernateAtYard1111();
        // "XX" is expected to map to UNKNOWN component, UNKNOWN type and MAJOR severity.
        DamageItemBean damageItemBean = DamageSparcsCodeManager.mapCode("XX", null);
        assertNotNull("DamageItemBean expected for code UNKNOWN that did not exist in the database", damageItemBean);
        assertEquals("wrong component value", "UNKNOWN", damageItemBean.getComponent().getEqcmpId());
        assertEquals("wrong type value", "UNKNOWN", damageItemBean.getDamageType().getEqdmgtypId());
        assertEquals("wrong severity value", EqDamageSeverityEnum.MAJOR, damageItemBean.getSeverity());
        endHibernate();
    }

    public void testMapComponentDoesNotExist() {
        // delete the component from the table before running this test
        // as db is not created from scratch as test suite is being used
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            startHibernateAtYard1111();
            EqComponent component = EqComponent.findEqComponent(FRONT, null);
            if (component != null) {
                ArgoUtils.carefulDelete(component);
            }
        } finally {
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
        endHibernate();
        // The type is ensured in its own session and committed before the mapping session starts.
        startHibernateAtYard1111();
        EquipDamageType unknownType = EquipDamageType.findOrCreateEquipDamageType("UNKNOWN", "Unknown", null);
        endHibernate();
        startHibernateAtYard1111();
        //now run the maping
        DamageItemBean damageItemBean = DamageSparcsCodeManager.mapCode("11", null);
        EqComponent frontComponent = EqComponent.findEqComponent(FRONT, null);
        assertEquals("Expected Code FRONT to be created in the database", damageItemBean.getComponent(), frontComponent);
        assertEquals("UNKNOWN expected for unknown type that does not exist in the database", damageItemBean.getDamageType(), unknownType);
        endHibernate();
        //Mapping again should find the FRONT component that now exists in the database.
        startHibernateAtYard1111();
        // In a new session the FRONT row created by the first mapping must be found, not created
        // again. Severity is MAJOR again.
        damageItemBean = DamageSparcsCodeManager.mapCode("11", null);
        assertNotNull("DamageItemBean expected for code FRONT that does exist in the database", damageItemBean);
        assertEquals("wrong component value", FRONT, damageItemBean.getComponent().getEqcmpId());
        assertEquals("wrong type value", "UNKNOWN", damageItemBean.getDamageType().getEqdmgtypId());
        assertEquals("wrong severity value", EqDamageSeverityEnum.MAJOR, damageItemBean.getSeverity());
        endHibernate();
    }

    public void testMapUnknownTypeCode() {
        // delete the type from the table before running this test
        // as db is not created from scratch as test suite is being used
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        try {
            startHibernateAtYard1111();
            EquipDamageType type = EquipDamageType.findEquipDamageType("UNKNOWN", null);
            if (type != null) {
                ArgoUtils.carefulDelete(type);
            }
        } finally {
            HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
        }
        endHibernate();
        startHibernateAtYard1111();
        EqComponent.findOrCreateEqComponent("UNKNOWN", "Unknown", null);
        endHibernate();
        startHibernateAtYard1111();
        // This is a precondition check: the type must really be missing before mapping, or the
        // test would prove nothing.
        EquipDamageType unknownType = EquipDamageType.findEquipDamageType("UNKNOWN", null);
        assertNull("expected type UNKNOWN to be missing from the database", unknownType);
        //now run the maping
        DamageItemBean damageItemBean = DamageSparcsCodeManager.mapCode("XX", null);
        unknownType = EquipDamageType.findEquipDamageType("UNKNOWN", null);
        assertNotNull("expected type UNKNOWN to be created in the database", unknownType);
        assertNotNull("bean expected for code UNKNOWN that did not exist in the database", damageItemBean);
        endHibernate();

        startHibernateAtYard1111();
        damageItemBean = DamageSparcsCodeManager.mapCode("XX", null);
        assertNotNull("DamageItemBean expected for code UNKNOWN that does exist in the database", damageItemBean);
        assertEquals("wrong component value", "UNKNOWN", damageItemBean.getComponent().getEqcmpId());
        assertEquals("wrong type value", "UNKNOWN", damageItemBean.getDamageType().getEqdmgtypId());
        assertEquals("wrong severity value", EqDamageSeverityEnum.MAJOR, damageItemBean.getSeverity());
        endHibernate();
    }

    protected void setUp()
    throws Exception {
        startHibernateAtYard1111();
        // Units left over from an earlier run with EQ_ID are purged in their own session before
        // the reference data is set up.
        purgeUnitsByEqId(EQ_ID);
        endHibernate();
        startHibernateAtYard1111();
        // make sure required routing points exist
        RoutingPoint.resolveRoutingPointFromPortCode("KAH");
        RoutingPoint.resolveRoutingPointFromPortCode("HNL");

        // make sure required carrier exists
        findOrCreateTestScopedBizUnit("ABC", BizRoleEnum.HAULIER);
        findOrCreateTestScopedBizUnit("POPEYE", BizRoleEnum.LINEOP);

        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(_serviceId, null);
        CarrierService.findOrCreateCarrierService(_serviceId, _serviceId, LocTypeEnum.VESSEL, itinerary);

        endHibernate();
    }

    public void testGetMatchingUnrepairedDamageItems() {
        startHibernateAtYard1111();
        EquipDamageType rip = EquipDamageType.findOrCreateEquipDamageType(RIP, "Rip", null);
        EquipDamageType secondRip = EquipDamageType.findOrCreateEquipDamageType(RENAMED_RIP, "Second Rip", null);
        EqComponent front = EqComponent.findOrCreateEqComponent(FRONT, "Front", null);
        EqComponent secondFront = EqComponent.findOrCreateEqComponent(RENAMED_FRONT, "Second Front", null);
        endHibernate();
        startHibernateAtYard1111();
        //create damages without damages items only header.
        final UnitEquipDamages damages = createDamages();
        // Recorded so tearDown deletes this header even if an assertion fails.
        _dmgsGkey = damages.getDmgsGkey();
        //create valueobject with item that should not match as they are different.
        ValueObject vh = new ValueObject("UnitEquipDamageItem");
        vh.setFieldValue(InventoryField.DMGITEM_TYPE, rip.getEqdmgtypGkey());
        vh.setFieldValue(InventoryField.DMGITEM_COMPONENT, secondFront.getEqcmpGkey());
        vh.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);
        damages.setDmgsDamageItemsVao(new ValueHolder[]{vh});
        // A match needs both type and component equal. Here the type matches but the component
        // differs, so nothing may be returned.
        List matches = DamageSparcsCodeManager.getMatchingUnrepairedDamageItems(damages, rip, front);
        assertEquals("Wrong amount of found items", 0, matches.size());
        damages.deleteAllDamageItems();
        //create value object that has different type and same component.
        vh = new ValueObject("UnitEquipDamageItem");
        vh.setFieldValue(InventoryField.DMGITEM_TYPE, secondRip.getEqdmgtypGkey());
        vh.setFieldValue(InventoryField.DMGITEM_COMPONENT, front.getEqcmpGkey());
        vh.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);
        damages.setDmgsDamageItemsVao(new ValueHolder[]{vh});
        // Here the component matches but the type differs, so again nothing may be returned.
        matches = DamageSparcsCodeManager.getMatchingUnrepairedDamageItems(damages, rip, front);
        assertEquals("Wrong amount of found items", 0, matches.size());
        damages.deleteAllDamageItems();
        //create value object that has same type and component.
        vh = new ValueObject("UnitEquipDamageItem");
        vh.setFieldValue(InventoryField.DMGITEM_TYPE, rip.getEqdmgtypGkey());
        vh.setFieldValue(InventoryField.DMGITEM_COMPONENT, front.getEqcmpGkey());
        vh.setFieldValue(InventoryField.DMGITEM_SEVERITY, EqDamageSeverityEnum.MAJOR);
        damages.setDmgsDamageItemsVao(new ValueHolder[]{vh});
        matches = DamageSparcsCodeManager.getMatchingUnrepairedDamageItems(damages, rip, front);
        assertEquals("Wrong amount of found items", 1, matches.size());
        //now set reported and repaired on the damage item - it will not be found as it is repaired.
        List list = damages.getDmgsItems();
        UnitEquipDamageItem item = (UnitEquipDamageItem)list.get(0);
        // Once the item carries a repaired time, it is excluded even though type and component
        // still match.
        item.setFieldValue(InventoryField.DMGITEM_REPORTED, TimeUtils.getCurrentTime());
        item.setFieldValue(InventoryField.DMGITEM_REPAIRED, TimeUtils.getCurrentTime());
        // The item is saved so the repaired time is persisted before matching again.
        _hibernateApi.save(item);

        matches = DamageSparcsCodeManager.getMatchingUnrepairedDamageItems(damages, rip, front);
        assertEquals("Wrong amount of found items", 0, matches.size());
        endHibernate();
    }

    /**
     * Test method to check if update or add of new damage codes will work.
     */
    public void testAppendOrUpdateDamageItem() {

        startHibernateAtYard1111();
        EquipDamageType rip = EquipDamageType.findOrCreateEquipDamageType(RIP, "Rip", null);
        EquipDamageType secondRip = EquipDamageType.findOrCreateEquipDamageType(RENAMED_RIP, "Second Rip", null);
        EqComponent front = EqComponent.findOrCreateEqComponent(FRONT, "Front", null);
        EqComponent secondFront = EqComponent.findOrCreateEqComponent(RENAMED_FRONT, "Second Front", null);
        endHibernate();
        startHibernateAtYard1111();
        //create empty unitEquipDamages that does not yet have any damage items.
        final UnitEquipDamages damages = createDamages();
        _dmgsGkey = damages.getDmgsGkey();
        //now first add new entry to empty unitEquipDamages.
        DamageSparcsCodeManager.appendOrUpdateDamageItem(damages, new DamageItemBean(rip, front, EqDamageSeverityEnum.MINOR));
        //now check if there is new entry and all info correct
        List items = damages.getDmgsItems();
        assertNotNull("Damage items should not be null", items);
        assertEquals("Expected amount of damageitems is wrong", 1, items.size());
        UnitEquipDamageItem item = (UnitEquipDamageItem)items.get(0);
        assertEquals("wrong type", rip, item.getDmgitemType());
        assertEquals("wrong component", front, item.getDmgitemComponent());
        assertEquals("wrong severity", EqDamageSeverityEnum.MINOR, item.getDmgitemSeverity());
        //Now edit the severity of existing entry.
        DamageSparcsCodeManager.appendOrUpdateDamageItem(damages, new DamageItemBean(rip, front, EqDamageSeverityEnum.MAJOR));
        //now check if there is still only one entry with same type and component but with different code.
        items = damages.getDmgsItems();
        assertNotNull("Damage items should not be null", items);
        assertEquals("Expected amount of damageitems is wrong - only update expected, no adding of new entry", 1, items.size());
        item = (UnitEquipDamageItem)items.get(0);
        assertEquals("wrong type", rip, item.getDmgitemType());
        assertEquals("wrong component", front, item.getDmgitemComponent());
        assertEquals("wrong severity", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
        //Now append a lower severity for the same type and component.
        DamageSparcsCodeManager.appendOrUpdateDamageItem(damages, new DamageItemBean(rip, front, EqDamageSeverityEnum.MINOR));
        //now check if there is still same one entry with same type and component and severity still MAJOR.
        items = damages.getDmgsItems();
        assertNotNull("Damage items should not be null", items);
        assertEquals("Expected amount of damageitems is wrong - only update expected, no adding of new entry", 1, items.size());
        item = (UnitEquipDamageItem)items.get(0);
        assertEquals("wrong type", rip, item.getDmgitemType());
        assertEquals("wrong component", front, item.getDmgitemComponent());
        assertEquals("wrong severity", EqDamageSeverityEnum.MAJOR, item.getDmgitemSeverity());
        //now send item with same type but different component and check if there a second item is created.
        DamageSparcsCodeManager.appendOrUpdateDamageItem(damages, new DamageItemBean(rip, secondFront, EqDamageSeverityEnum.MINOR));
        //now check if there are now two damage items with correct data.
        items = damages.getDmgsItems();
        assertNotNull("Damage items should not be null", items);
        assertEquals("Expected amount of damageitems is wrong - only update expected, no adding of new entry", 2, items.size());
        item = (UnitEquipDamageItem)items.get(1);//get the second item that we just appended.
        assertEquals("wrong type", rip, item.getDmgitemType());
        assertEquals("wrong component", secondFront, item.getDmgitemComponent());
        assertEquals("wrong severity", EqDamageSeverityEnum.MINOR, item.getDmgitemSeverity());

        //Now delete all items from existing unit and send item with same component but different type
        damages.deleteAllDamageItems();
        //first add one damage item
        DamageSparcsCodeManager.appendOrUpdateDamageItem(damages, new DamageItemBean(rip, front, EqDamageSeverityEnum.MINOR));
        // A different type with the same component also appends, so items are told apart by the
        // pair of type and component.
        DamageSparcsCodeManager.appendOrUpdateDamageItem(damages, new DamageItemBean(secondRip, front, EqDamageSeverityEnum.MINOR));
        //now check if there are now two damage items with correct data.
        items = damages.getDmgsItems();
        assertNotNull("Damage items should not be null", items);
        assertEquals("Expected amount of damageitems is wrong - only update expected, no adding of new entry", 2, items.size());
        item = (UnitEquipDamageItem)items.get(1);//get the second item that we just appended.
        assertEquals("wrong type", secondRip, item.getDmgitemType());
        assertEquals("wrong component", front, item.getDmgitemComponent());
        assertEquals("wrong severity", EqDamageSeverityEnum.MINOR, item.getDmgitemSeverity());

        //Now delete all items from existing unit and send item with different component and type
        damages.deleteAllDamageItems();
        // first create the existing one
        DamageSparcsCodeManager.appendOrUpdateDamageItem(damages, new DamageItemBean(rip, front, EqDamageSeverityEnum.MINOR));
        // then add the other one with both different type and component
        DamageSparcsCodeManager.appendOrUpdateDamageItem(damages, new DamageItemBean(secondRip, secondFront, EqDamageSeverityEnum.MINOR));
        //now check if there are now two damage items with correct data.
        items = damages.getDmgsItems();
        assertNotNull("Damage items should not be null", items);
        assertEquals("Expected amount of damageitems is wrong - only update expected, no adding of new entry", 2, items.size());
        item = (UnitEquipDamageItem)items.get(1);//get the second item that we just appended.
        assertEquals("wrong type", secondRip, item.getDmgitemType());
        assertEquals("wrong component", secondFront, item.getDmgitemComponent());
        assertEquals("wrong severity", EqDamageSeverityEnum.MINOR, item.getDmgitemSeverity());


        endHibernate();
    }


    /**
     * This saves a damages header with no items and no unit attached. Callers store its gkey in
     * _dmgsGkey so tearDown can delete it.
     */
    UnitEquipDamages createDamages() {
        UnitEquipDamages damages = new UnitEquipDamages();
        //This method is responsible for creating this object.
        Roastery.getHibernateApi().save(damages);
        return damages;

    }

    /**
     * Test if type will be correctly automatically created for existing component.
     */
    public void testMapTypeDoesNotExist() {
        // delete the type from the table before running this test
        // as db is not created from scratch as test suite is being used
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
        // Everything below runs in one transaction. The finally block switches obsoletable delete
        // back on straight after the delete, before any mapping is done.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    EquipDamageType type = EquipDamageType.findEquipDamageType(RIP, null);
                    if (type != null) {
                        ArgoUtils.carefulDelete(type);
                    }
                } finally {
                    HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
                }
                //now run the maping
                EqComponent unknownComponent = EqComponent.findOrCreateEqComponent("UNKNOWN", "Unknown", null);
                EquipDamageType type = EquipDamageType.findEquipDamageType(RIP, null);
                TestCase.assertNull("null expected for type RIP that does not exist in the database", type);
                // "PP" is expected to map to the UNKNOWN component. The RIP type, deleted above,
                // is created as a side effect.
                DamageItemBean damageItemBean = DamageSparcsCodeManager.mapCode("PP", null);
                EquipDamageType ripType = EquipDamageType.findEquipDamageType(RIP, null);
                TestCase.assertNotNull("not null expected for type RIP that does not exist in the database", ripType);
                TestCase.assertEquals("UNKNOWN expected for code P that does not exist in the database", damageItemBean.getComponent(), unknownComponent);
                TestCase.assertEquals("RIP expected for type that did not exist in the database", damageItemBean.getDamageType(), ripType);

                //now check if this type will remain in the database for next mapping for type RIP.
                type = EquipDamageType.findEquipDamageType(RENAMED_RIP, null);
                if (type != null && EquipDamageType.findEquipDamageType(RIP, null) == null) {
                    type.setFieldValue(ArgoRefField.EQDMGTYP_ID, RIP);
                    _hibernateApi.save(type);
                } else {
                    EquipDamageType.findOrCreateEquipDamageType(RIP, "Rip", null);
                }
                // With a RIP type present, a second mapping of "PP" must return type RIP with
                // MAJOR severity.
                damageItemBean = DamageSparcsCodeManager.mapCode("PP", null);
                TestCase.assertNotNull("DamageItemBean expected for code FRONT that does exist in the database", damageItemBean);
                TestCase.assertEquals("wrong component value", "UNKNOWN", damageItemBean.getComponent().getEqcmpId());
                TestCase.assertEquals("wrong type value", RIP, damageItemBean.getDamageType().getEqdmgtypId());
                TestCase.assertEquals("wrong severity value", EqDamageSeverityEnum.MAJOR, damageItemBean.getSeverity());
            }
        });
    }

}
