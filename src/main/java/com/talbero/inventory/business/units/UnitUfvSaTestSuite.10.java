package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Persistence tests for equipment purge, unit transload and unit strip, run against the test yard
 * and complexes.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Checks when purging a container succeeds: with no unit, with an operator set, while a unit
     * uses it, after that unit is deleted, and across two complexes.
     */
    public void testPurgeEq() {

        String ctrId = "TPEU1234001";
        startHibernateAtYard1111();

        // Leftover units from earlier runs would block the first purge.
        purgeUnitsByEqId("TPEU1234001");

        Container ctr = findOrCreateTestCtr(ctrId, "2200");
        Serializable ctrGkey = ctr.getEqGkey();
        // Each purge request runs with no test session open.
        endHibernate();

        CrudOperation crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        assertTrueResponseSuccess("Eq Purge failed!", response);
        startHibernateAtYard1111();

        // Recreates the purged container with an operator to show that an operator alone does not
        // block a purge.
        ctr = findOrCreateTestCtr(ctrId, "2200");
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, getTestLineOp1().getBzuGkey());
        ctrGkey = ctr.getEqGkey();

        endHibernate();

        crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        assertTrueResponseSuccess("Eq Purge failed!", response);


        startHibernateAtYard1111();

        UnitFacilityVisit unitFacilityVisit = null;
        Serializable unitGkey = null;
        try {
            // A yard visit makes a unit that uses the equipment.
            unitFacilityVisit = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);

            unitGkey = unitFacilityVisit.getUfvUnit().getUnitGkey();
            ctrGkey = Container.findContainer(ctrId).getEqGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("makeUfv failed!", inBizViolation);
        }
        endHibernate();

        crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        // A unit still uses the equipment, so the purge must fail with the unit-equipment-exists
        // key.
        assertResponseFailed(response, InventoryPropertyKeys.EQSTATE_CANNOT_BE_DELETED_UE_EXISTS);


        // Deleting the unit is what unblocks the next purge. Swapping these two steps would make
        // the purge fail.
        crud = new CrudOperation(null, 2, "Unit", new FieldChanges(),
                new Serializable[]{unitGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "invDeleteUnit");
        assertTrueResponseSuccess("Unit Purge failed!", response);


        crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        assertTrueResponseSuccess("Eq Purge failed!", response);

        startHibernateAtCpx21();

        ctr = findOrCreateTestCtr(ctrId, "2200");
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, getTestLineOp1().getBzuGkey());
        // The gkey is taken from the complex-21 container. The complex-11 block only reassigns the
        // operator, so the final purge targets this gkey.
        ctrGkey = ctr.getEqGkey();

        endHibernate();

        startHibernateAtCpx11();

        ctr = findOrCreateTestCtr(ctrId, "2200");
        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, getTestLineOp2().getBzuGkey());

        endHibernate();


        // The same container id now exists under two complexes with different operators, so the
        // purge is expected to fail with EQSTATE_CANNOT_BE_DELETED.
        crud = new CrudOperation(null, 2, "Container", new FieldChanges(),
                new Serializable[]{ctrGkey});
        request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(request, "argPurgeEntities");
        assertResponseFailed(response, InventoryPropertyKeys.EQSTATE_CANNOT_BE_DELETED);
    }

    /**
     * Removes damage items from the primary equipment of every unit using this equipment in the
     * thread's complex. Units without a primary equipment or without damages are skipped.
     */
    private void deleteUnitDamages(String inCtrId){
        Collection<Unit> units = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(),Equipment.findEquipment(inCtrId));
        for(Unit unit : units){
            UnitEquipment ue = unit.getUnitPrimaryUe();
            if(ue != null && ue.getUeDamages() != null){
                ue.getUeDamages().deleteAllDamageItems();
                // Detaching the record after emptying it leaves the unit with no damages object.
                ue.setUeDamages(null);
            }
        }
    }

    /**
     * Transloads a loaded export reefer unit into an empty storage unit. Then it checks weights,
     * operators, reefer temperature and damages on the active and retired units, and that the
     * purge keeps only the active one.
     */
    public void testTransload() throws BizViolation {

        String ctrId1 = "TTLU1234567";
        String ctrId2 = "TTLU2234567";

        // This one-element holder lets the lambda at the end read the equipment captured in this
        // session.
        final Equipment[] equipment = new Equipment[1];

        // This date lies before the retired-export retention cutoff. Stamping it on the retired
        // units further down lets invokePurgeBean remove them while leaving the active ones in
        // place.
        Date dateBeforeCuttoff = getValidDateForPurging(ArgoConfig.PURGE_RETIRED_EXPORT_UNITS_ACTUAL_DAYS_TO_RETAIN);
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Damages are cleared in their own transaction before the units are purged.
                deleteUnitDamages(ctrId1);
                deleteUnitDamages(ctrId2);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
            }
        });
        startHibernateAtYard1111();

        UnitFacilityVisit unitFacilityVisit1 = null;
        UnitFacilityVisit unitFacilityVisit2 = null;
        try {
            unitFacilityVisit1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
            unitFacilityVisit2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
        } catch (BizViolation inBizViolation) {
            failOnException("Ufv creation failed!", inBizViolation);
        }
        assert unitFacilityVisit1 != null;
        Unit unit1 = unitFacilityVisit1.getUfvUnit();
        assert unitFacilityVisit2 != null;
        Unit unit2 = unitFacilityVisit2.getUfvUnit();

        EquipType type22R1 = EquipType.findOrCreateEquipType("22R1");

        LineOperator lineOperator1 = LineOperator.findOrCreateLineOperator("APL");
        LineOperator lineOperator2 = LineOperator.findOrCreateLineOperator("COS");
        equipment[0] = unit1.getPrimaryEq();
        assertNotNull("Primary Equipment is null.", unit1.getPrimaryEq());
        // Unit1 is set to safe 33084, tare 4477 and gross 14430, so it carries 9953 of goods.
        unit1.getPrimaryEq().updateEqSafeWtKg(new Double(33084));
        unit1.getPrimaryEq().updateEqTareWtKg(new Double(4477));
        unit1.updateGoodsAndCtrWtKg(new Double(14430));
        unit1.updateCategory(UnitCategoryEnum.EXPORT);
        unit1.updateFreightKind(FreightKindEnum.FCL);
        unit1.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, lineOperator1);

        // The reefer requirement at 22 C is expected on the receiving unit after the transload.
        unit1.getPrimaryEq().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE,type22R1);
        ReeferRqmnts reefer = new ReeferRqmnts();
        reefer.setRfreqTempRequiredC(new Double(22));
        unit1.getUnitGoods().setGdsReeferRqmnts(reefer);

        EquipDamageType type = EquipDamageType.findOrCreateEquipDamageType("SCRATCHED", "Scratched", null);
        EqComponent component = EqComponent.findOrCreateEqComponent("FLOOR", "Floor", null);
        UnitEquipDamages uds = UnitEquipDamages.create();
        uds.getDmgsGkey();
        uds.addDamageItem(type, component, EqDamageSeverityEnum.MAJOR, TimeUtils.getCurrentTime(), null);

        // The active unit must end up with a damages record distinct from the retired unit's.
        unit1.getUnitPrimaryUe().setUeDamages(uds);
        _hibernateApi.save(unit1);

        assertEquals("Unit1 Frieght Kind must be FCL", FreightKindEnum.FCL, unit1.getUnitFreightKind());
        assertEquals("Unit1 Category must be EXPORT", UnitCategoryEnum.EXPORT, unit1.getUnitCategory());

        assertNotNull("Primary Equipment is null.", unit2.getPrimaryEq());
        // Unit2 is empty, so its gross equals its tare of 5212.
        unit2.getPrimaryEq().updateEqSafeWtKg(new Double(30481));
        unit2.getPrimaryEq().updateEqTareWtKg(new Double(5212));
        unit2.updateGoodsAndCtrWtKg(new Double(5212));
        unit2.updateFreightKind(FreightKindEnum.MTY);
        unit2.updateCategory(UnitCategoryEnum.STORAGE);
        unit2.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, lineOperator2);

        unit2.getPrimaryEq().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE,type22R1);

        assertEquals("Unit2 Frieght Kind must be EMPTY", FreightKindEnum.MTY, unit2.getUnitFreightKind());
        assertEquals("Unit2 Category must be STORAGE", UnitCategoryEnum.STORAGE, unit2.getUnitCategory());

        Serializable fromGkey = unitFacilityVisit1.getUfvGkey();
        String toId = unit2.getUnitId();
        assertEquals("Unit1 Safe Weight is not equal to 33084", new Double(33084), unit1.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Unit1 Tare Weight is not equal to 4477", new Double(4477), unit1.getPrimaryEq().getEqTareWeightKg());
        assertEquals("Unit1 Gross Weight is not equal to 14430", new Double(14430), unit1.getUnitGoodsAndCtrWtKg());

        assertEquals("Unit2 Safe Weight is not equal to 30481", new Double(30481), unit2.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Unit2 Tare Weight is not equal to 5212", new Double(5212), unit2.getPrimaryEq().getEqTareWeightKg());
        assertEquals("Unit2 Gross Weight is not equal to 5212", new Double(5212), unit2.getUnitGoodsAndCtrWtKg());

        endHibernate();

        sleep(3);


        FieldChanges fieldChanges = new FieldChanges();
        // The primary key is the source visit's gkey, and the target is named by unit2's id.
        fieldChanges.setFieldChange(MetafieldId.PRIMARY_KEY, fromGkey);
        fieldChanges.setFieldChange(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, toId);
        CrudOperation crud =
                new CrudOperation(null, 2, "Unit", fieldChanges, new Serializable[]{fromGkey});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invTransloadUnit");
        assertTrueResponseSuccess("Unit Transload is failed!", response);
        startHibernateAtYard1111();


        UnitFinder unitFndr = (UnitFinder) Roastery.getBean("unitFinder");

        Collection<Unit> allUnits1 = getFndr().findAllUnitsUsingEq(getCpx11(),unit1.getPrimaryEq());
        // A transload leaves two units per equipment, one ACTIVE and one RETIRED. Any other visit
        // state fails the test.
        assertTrue(allUnits1.size() == 2);

        ScopedBizUnit unit1ActiveLineOperator = null;
        ScopedBizUnit unit1RetriredLineOperator = null;
        Unit unit12 = null;
        Unit unit11 =null;

        for (Unit unit : allUnits1) {
            if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
                unit.getUnitPrimaryUe();
                unit1ActiveLineOperator = unit.getUnitLineOperator();
                unit11 = unit;
            } else if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
                // Backdating the last state change puts this retired unit inside the purge window.
                unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, dateBeforeCuttoff);
                unit.getUnitPrimaryUe();
                unit12 = unit;
                unit1RetriredLineOperator = unit.getUnitLineOperator();
            } else {
                fail("unexpected unit is created");
            }
        }


        Collection<Unit> allUnits2 = getFndr().findAllUnitsUsingEq(getCpx11(),unit2.getPrimaryEq());
        assertTrue(allUnits2.size() == 2);

        ScopedBizUnit unit2ActiveLineOperator = null;
        ScopedBizUnit unit2RetriredLineOperator = null;
        Unit unit21 = null;
        Unit unit22 = null;

        for (Unit unit : allUnits2) {
            if (UnitVisitStateEnum.ACTIVE.equals(unit.getUnitVisitState())) {
                unit.getUnitPrimaryUe();
                unit2ActiveLineOperator = unit.getUnitLineOperator();
                unit21 = unit;
            } else if (UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState())) {
                unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE, dateBeforeCuttoff);
                unit.getUnitPrimaryUe();
                unit2RetriredLineOperator = unit.getUnitLineOperator();
                unit22 = unit;
            } else {
                fail("unexpected unit is created");
            }
        }

        assertEquals("Unit1 FreightKind must be FCL", FreightKindEnum.FCL, unit1.getUnitFreightKind());
        assertEquals("Unit2 FreightKind must be EMPTY", FreightKindEnum.MTY, unit2.getUnitFreightKind());

        assertNotNull("Active Unit1 is not null ", unit11);
        // After the transload, the active unit1 keeps only its tare, 4477, because its goods
        // weight went to unit2. The retired copy below still holds the old gross of 14430.
        assertEquals("Active Unit1 Gross Weight is not equal to 4477", Double.valueOf(4477), unit11.getUnitGoodsAndCtrWtKg());
        assertEquals("Active Unit1 Safe Weight is not equal to 33084", Double.valueOf(33084), unit11.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Active Unit1 Safe Weight is not equal to 4477", Double.valueOf(4477), unit11.getPrimaryEq().getEqTareWeightKg());

        assertNotNull("Retired Unit is not null ", unit12);
        assertEquals("Retired Unit Gross Weight is not equal to 14430", Double.valueOf(14430), unit12.getUnitGoodsAndCtrWtKg());
        assertEquals("Retired Unit Safe Weight is not equal to 33084", Double.valueOf(33084), unit12.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Retired Unit Safe Weight is not equal to 4477", Double.valueOf(4477), unit12.getPrimaryEq().getEqTareWeightKg());

        // The receiving unit's gross is its old gross plus the goods moved off unit1: 5212 +
        // (14430 - 4477) = 5212 + 9953 = 15165. Its safe and tare weights stay those of its own
        // box.
        assertEquals("Transloaded Unit Gross Weight is not equal to 15165", Double.valueOf(15165), unit21.getUnitGoodsAndCtrWtKg());
        assertEquals("Transloaded Unit Safe Weight is not equal to 30481", Double.valueOf(30481), unit21.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Transloaded Unit Safe Weight is not equal to 5212", Double.valueOf(5212), unit21.getPrimaryEq().getEqTareWeightKg());

        assertNotNull("Retired Unit2 is not null ", unit22);
        assertEquals("Retired Unit2 Gross Weight is not equal to 5212", Double.valueOf(5212), unit22.getUnitGoodsAndCtrWtKg());
        assertEquals("Retired Unit2 Safe Weight is not equal to 30481", Double.valueOf(30481), unit22.getPrimaryEq().getEqSafeWeightKg());
        assertEquals("Retired Unit2 Safe Weight is not equal to 5212", Double.valueOf(5212), unit22.getPrimaryEq().getEqTareWeightKg());

        // Each active unit keeps the line operator it had before the transload.
        assertEquals("Unit1 Line opeator has changed", lineOperator1.getNaturalKey(), unit1ActiveLineOperator.getNaturalKey());
        assertEquals("Unit2 Line opeator has changed", lineOperator2.getNaturalKey(), unit2ActiveLineOperator.getNaturalKey());
        assertEquals("Unit2 Line opeator has changed", Double.valueOf(22), unit21.getUnitGoods().getGdsReeferRqmnts().getRfreqTempRequiredC());

        // The active unit must hold a damages record of its own, not the retired unit's
        assertNotNull(unit11.getUnitDamages());
        assertFalse(unit11.getUnitDamages().equals(unit12.getUnitDamages()));

        endHibernate();

        // The purge runs outside any test session. Afterwards only the non-retired unit should
        // remain for equipment[0].
        invokePurgeBean();

        sessionForYard1111().invokeRunnable(()->{
        Collection<Unit> units = getFndr().findAllUnitsUsingEq(getCpx11(),equipment[0]);
        assertTrue("Retired Unit is not purged", units.size() == 1);
        Unit unit = units.iterator().next();
        assertFalse(UnitVisitStateEnum.RETIRED.equals(unit.getUnitVisitState()));
            }
        ).throwIfError();
    }

    /**
     * Stripping a unit must apply the given UFV field changes to the visit it returns.
     */
    public void testStripUnitForApplyUfvFields(){

        String ctrId = "SNMU16319156";
        // This holder carries the new unit's gkey out of the anonymous transaction.
        final Long[] unitGkey = new Long[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        // The container and its MAT operator are committed before the visit is built on it.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                LineOperator lineOp1 = LineOperator.findOrCreateLineOperator("MAT");
                Container ctr = findOrCreateTestCtr(ctrId, "4200", lineOp1.getBzuId());
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, lineOp1.getBzuGkey());
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Unit unit = ufv.getUfvUnit();
                    // The unit is made an import FCL unit before it is stripped.
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    unit.updateFreightKind(FreightKindEnum.FCL);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("",inBizViolation);
                }
            }
        });


        startHibernateAtYard1111();

        Unit unit11 = reloadUnit(unitGkey[0]);

        TransloadManager transloadManager =
                (TransloadManager) Roastery.getBean("transloadManager");

        try {
            // Only flex date 02 is set, so a non-null value on the returned visit shows the map
            // was applied.
            Map ufvChangeMap = new TreeMap<>();
            ufvChangeMap.put(UnitField.UNIT_UFV_FLEX_DATE02,new Date());
            UnitFacilityVisit versionUFV = transloadManager.stripUnit(unit11.getUnitActiveUfv(), ufvChangeMap, false, null, "stripped");
            assertNotNull("effective UFV field is not getting updated..,",versionUFV.getUfvFlexDate02());
        } catch (BizViolation inBizViolation) {
            failOnException("Unit Strip failed...",inBizViolation);
        }
        endHibernate();

    }
}
