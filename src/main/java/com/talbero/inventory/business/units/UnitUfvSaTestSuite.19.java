package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IBizUnitManager;
import com.talbero.argo.business.api.IEquipStateManager;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import java.io.Serializable;
import java.util.Collection;
import junit.framework.TestCase;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Inventory tests for units and unit facility visits. Each step opens and closes its own session,
 * so data written in one step is read back fresh in the next.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

    private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);

    public void testUpdatedEquipmentChangerChanged() {
        final String ctrId = "ALPU183101";
        final String lineId = "ALL";
        final String userId = "-system-";

        // The container's equipment state is purged first, so the next session starts with no
        // changer or changed stamp on the equipment.
        MessageCollector mc1 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Equipment equipment = Equipment.findEquipment(ctrId);
                if (equipment != null) {
                    final IEquipStateManager esm = (IEquipStateManager) Roastery.getBean("equipStateManager");
                    try {
                        esm.purgeEqState(equipment);
                    } catch (BizViolation inBizViolation1) {
                        failOnException("Exception occured when purging of equipment", inBizViolation1);
                    }
                }
            }
        });
        TestUtils.assertTrueResponseSuccess(mc1);

        MessageCollector mc2 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Container container = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
                    assertNotNull(container);
                    ScopedBizUnit lineOp = ScopedBizUnit.findOrCreateScopedBizUnit(lineId, BizRoleEnum.LINEOP);
                    final IBizUnitManager bizUnitManager = (IBizUnitManager) Roastery.getBean("bizUnitManager");
                    Equipment equipment = Equipment.findEquipment(ctrId);
                    assertNotNull(equipment);
                    // These hold only because of the purge above. Without it, a stamp from an
                    // earlier run would make the null checks fail.
                    assertNull(equipment.getEqChanger());
                    assertNull(equipment.getEqChanged());
                    Serializable eqsGkey = bizUnitManager.findOrCreateEquipmentState(equipment);
                    assertNotNull(eqsGkey);
                    // Upgrading owner and operator is what stamps the changer and changed fields.
                    // The checks below expect the changer to be the system user in userId.
                    bizUnitManager.upgradeEqOwner(eqsGkey, lineOp, ContextHelper.getThreadDataSource());
                    bizUnitManager.upgradeEqOperator(eqsGkey, lineOp, ContextHelper.getThreadDataSource());
                    assertNotNull(equipment.getEqChanger());
                    assertEquals("Mismatch user update", userId, equipment.getEqChanger());
                    assertNotNull(equipment.getEqChanged());
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occured while create contianer/operator/owner", inBizViolation);
                }
            }
        });
        TestUtils.assertTrueResponseSuccess(mc2);
    }

    /**
     * When inIsNull is true, inRfreqTempRequiredC is ignored and only a null temperature passes.
     * The unit must be a reefer in either case.
     */
    private void validateRfreqTempRequiredC(Serializable inUfvGkey, Double inRfreqTempRequiredC, boolean inIsNull) {
        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        Unit unit = ufv.getUfvUnit();
        GoodsBase unitGoods = unit.getUnitGoods();
        assertNotNull(unitGoods);
        ReeferRqmnts reeferRqmnts = unitGoods.getGdsReeferRqmnts();
        assertNotNull(reeferRqmnts);
        Double rfreqTempRequiredC = reeferRqmnts.getRfreqTempRequiredC();
        if (inIsNull) {
            assertNull("refreq temperature is not null " + rfreqTempRequiredC, rfreqTempRequiredC);
        } else {
            assertEquals("wrong value for temp required", inRfreqTempRequiredC, rfreqTempRequiredC);
        }
        assertTrue(unit.isReefer());
        endHibernate();
    }

    private void stowplanContainer(String inCtrId, String inPOL, String inPOD, String inEqType, String inStowPos, String inLineOp, CarrierVisit inCv) {
        // The equipment type is found or created in its own session before the stowplan request is
        // built. The request then runs as a separate business transaction.
        startHibernateAtYard1111();
        EquipType eqTyp = EquipType.findOrCreateEquipType(inEqType);
        assertNotNull("EquipType not found", eqTyp);
        endHibernate();

        //Now simulate a stowplan enter screen.
        FieldChanges stowChanges = new FieldChanges();
        stowChanges.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL, inCv.getCvCvd().getCvdGkey());
        stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId);
        stowChanges.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE_ID, eqTyp.getEqtypId());
        stowChanges.setFieldChange(UnitField.UNIT_LINE_OPERATOR_ID, inLineOp);
        stowChanges.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
        // The combined goods and container weight is set to the type's tare weight.
        stowChanges.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, eqTyp.getEqtypTareWeightKg());
        stowChanges.setFieldChange(UnitField.UNIT_POL_ID, inPOL);
        stowChanges.setFieldChange(UnitField.UNIT_POD_ID, inPOD);
        stowChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_ID, inCv.getCvId());
        stowChanges.setFieldChange(UnitField.UNIT_DECLARED_IB_CV, inCv.getCvGkey());
        stowChanges.setFieldChange(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT, inStowPos);
        BizRequest stowRequest = new BizRequest(getTestUserContextAtCpx11());
        // The inbound vessel is given both as the carrier visit detail gkey and, below, as the
        // declared inbound visit id and gkey.
        CrudOperation crud = new CrudOperation(null, 2, "Unit", stowChanges, null);
        stowRequest.addCrudOperation(crud);

        BizResponse stowResponse = CrudDelegate.executeBizRequest(stowRequest, "invEnterStowplan");
        assertTrueResponseSuccess(stowResponse);

    }

    @Nullable
    private Unit getUnitAfterGroovyExecution(String inUnitId, UnitCategoryEnum inUnitCategoryEnum) {
        // The loop runs this many times with sleep(1) between tries, so the real wait also
        // includes the time each lookup takes.
        int maxWaitTime = 120;   // Time elapsed in seconds after which we will timeout
        int waitTime = 0;
        Unit unit = null;
        for (int i = 0; i < maxWaitTime; i++) {   // wait for sometime to let Cargo Operations Groovy run
            unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(inUnitId));
            // A unit that exists but does not yet have the wanted category counts as not ready. It
            // is reset to null so a timeout returns null, not a unit of the wrong category.
            if (unit != null && inUnitCategoryEnum.equals(unit.getUnitCategory())) {
                // Holds the try index at which the unit was found. For example, a match on the
                // fourth try logs a wait of 3.
                waitTime = i;
                break;
            } else {
                unit = null;
                sleep(1);
            }
        }
        if (unit == null) {
            LOGGER.error(
                    "Groovy doesn't executed in " + maxWaitTime + " secs");
        } else {
            LOGGER.info(
                    "Waited " + waitTime + " secs for Groovy to be executed.");
        }
        // Null means the unit never reached the wanted category within maxWaitTime tries. Callers
        // must check for it.
        return unit;
    }

    private Serializable createTestReefer() {
        // These fixed ids must match the ones purged in cleanUpTestReefer, or test reefers build
        // up between runs.
        return createTestReefer("REEF1234567", "RMTESTVV01", "B221G.2");
    }

    /**
     * Returns the unit gkey, not the UFV gkey.
     */
    private Serializable createYardbornUnitAndUfv(String inCtrId, CarrierVisit inInboundCV, CarrierVisit inOutboundCV, UfvTransitStateEnum inTransitState, UnitCategoryEnum inUnitCategory, String inYardPosition) throws BizViolation {

        startHibernateAtYard1111();
        UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
        Container ctr = findOrCreateTestContainer(inCtrId, "2200");
        UnitFacilityVisit ufv = unitManager.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, inYardPosition, "Cargo Test");
        assert ufv != null;
        Unit unit = ufv.getUfvUnit();
        // The line operator is set after the yard-born unit is created, then saved explicitly.
        unit.setFieldValue(UnitField.UNIT_LINE_OPERATOR, getTestLineOp1());
        _hibernateApi.save(unit);
        Serializable unitGKey = unit.getUnitGkey();
        endHibernate();
        return unitGKey;
    }

    private void cleanUpTestReefer() {
        startHibernateAtYard1111();
        purgeUnitsByEqId("REEF1234567");
        endHibernate();
    }

    public void testInventoryVisibilityInMultiFacility() {
        final String ctrId = "MARU1234001";
        //setup
        startHibernateAtYard1111();
        purgeUnitsByEqId("MARU1234001");
        endHibernate();

        startHibernateAtYard1211();
        purgeUnitsByEqId("MARU1234001");
        endHibernate();

        //execute
        startHibernateAtYard1111();
        try {
            makeUfv("MARU1234001", UfvTransitStateEnum.S20_INBOUND);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
        //assert unit visibility in 1121
        startHibernateAtYard1121();
        Container container = Container.findContainer(ctrId);
        assertNotNull("Container is not found", container);
        // The lookup is by complex, so the single unit made at 1111 is expected here. A count of
        // one shows no duplicate unit was created for this equipment.
        Collection units = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container);
        assertNotNull("Unit is not found", units);
        assertEquals("More than one units availble in the same number", 1, units.size());
        Unit unit = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), container, UnitCategoryEnum.STORAGE);
        try {
            // A further facility visit is added to the same unit at this facility. It is inbound
            // at a generic vessel position with a generic truck visit.
            UnitFacilityVisit ufv = UnitFacilityVisit.createUnitFacilityVisit(unit, ContextHelper.getThreadFacility(), LocPosition.createLocPosition(CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL), "123", ""), CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK));
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.setUfvVisibleInSparcs(Boolean.TRUE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //assert unit visibility in 1131
        startHibernateAtYard1131();
        Container container1 = Container.findContainer(ctrId);
        assertNotNull("Container is not found", container1);
        Collection units1 = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container1);
        assertNotNull("Unit is not found", units1);
        assertEquals("More than one units availble in the same number", 1, units1.size());
        Unit unit1 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), container, UnitCategoryEnum.STORAGE);
        try {
            UnitFacilityVisit ufv = UnitFacilityVisit.createUnitFacilityVisit(unit1, ContextHelper.getThreadFacility(), LocPosition.createLocPosition(CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL), "123", ""), CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK));
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.setUfvVisibleInSparcs(Boolean.TRUE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //assert unit visibility in 1141
        startHibernateAtYard1141();
        Container container2 = Container.findContainer(ctrId);
        assertNotNull("Container is not found", container2);
        Collection units2 = getUnitFndr().findAllUnitsUsingEq(ContextHelper.getThreadComplex(), container2);
        assertNotNull("Unit is not found", units2);
        assertEquals("More than one units availble in the same number", 1, units2.size());
        Unit unit2 = getUnitFndr().findActiveUnit(ContextHelper.getThreadComplex(), container, UnitCategoryEnum.STORAGE);
        try {
            UnitFacilityVisit ufv = UnitFacilityVisit.createUnitFacilityVisit(unit2, ContextHelper.getThreadFacility(), LocPosition.createLocPosition(CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL), "123", ""), CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.TRUCK));
            ufv.setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
            ufv.setUfvVisibleInSparcs(Boolean.TRUE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }


    public void testChangeEquipTypeForEmptyCtr() {
        final String ctrId = "SENT17114786";
        // One-slot arrays let the anonymous callbacks pass values out to the enclosing method,
        // since Java locals used there must be effectively final.
        final Long[] unitGkey = new Long[1];
        final Long[] ufvGkey = new Long[1];
        final Serializable[] eqTyp2000Gkey = new Serializable[1];

        // Purge any units with this equipment id
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });
        //need to find eqtype Gkey
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                EquipType equipType = EquipType.findOrCreateEquipType("2000");
                eqTyp2000Gkey[0] = equipType.getEqtypGkey();
            }
        });
        //create a bare bones empty storage unit at yard1111
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // The UFV is made in the yard state first, then turned into an empty storage
                    // unit. The equipment type change later applies to an empty container.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    unit.updateCategory(UnitCategoryEnum.STORAGE);
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        FieldChanges ctrChanges = new FieldChanges();
        ctrChanges = new FieldChanges();
        ctrChanges.setFieldChange(UnitField.UFV_EQUIP_TYPE, eqTyp2000Gkey[0]);
        // The update targets the UFV created above, by its gkey. It runs as a separate request
        // after every setup session has ended.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", ctrChanges, ufvGkey);
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertTrueResponseSuccess(response);
    }


    public void testPurgeOfTransloadRetiredUnit() throws BizViolation {

        final String flagTypeId = "EXP_HOLD_RELEASE";
        final String serviceRuleId = "EXP_ON_HOLD";
        // Unique ids let reruns avoid clashing with units left by earlier runs.
        final String ctrId1 = ArgoTestUtil.getUniqueId("REXU7");
        final String ctrId2 = ArgoTestUtil.getUniqueId("RETU7");
        final Serializable[] exportUfvGkey = new Serializable[1];
        final Serializable[] exportUnitGkey = new Serializable[1];
        final Equipment[] equipment = new Equipment[]{null};

        MessageCollector messageCollector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    final LineOperator line1 = LineOperator.findOrCreateLineOperator("APL");
                    final LineOperator line2 = LineOperator.findOrCreateLineOperator("COS");

                    UnitFacilityVisit ufv1 = makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                    exportUfvGkey[0] = ufv1.getUfvGkey();
                    Unit unit1 = ufv1.getUfvUnit();
                    exportUnitGkey[0] = unit1.getUnitGkey();


                    UnitFacilityVisit ufv2 = makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
                    assert ufv2 != null;
                    Unit unit2 = ufv2.getUfvUnit();

                    EquipType eqType22R1 = EquipType.findOrCreateEquipType("22R1");
                    Equipment primaryEq1 = unit1.getPrimaryEq();
                    equipment[0] = primaryEq1;
                    assertNotNull("Primary Equipment is null.", primaryEq1);
                    primaryEq1.updateEqSafeWtKg(new Double(33084));
                    primaryEq1.updateEqTareWtKg(new Double(4477));
                    // Goods and container weight of 14430 kg on a 4477 kg tare leaves 9953 kg of
                    // goods. That is within the 33084 kg safe weight.
                    unit1.updateGoodsAndCtrWtKg(new Double(14430));
                    unit1.updateCategory(UnitCategoryEnum.EXPORT);
                    unit1.updateFreightKind(FreightKindEnum.FCL);
                    unit1.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line1);
                    unit1.getPrimaryEq().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, eqType22R1);
                    assertEquals("Unit1 Frieght Kind must be FCL", FreightKindEnum.FCL, unit1.getUnitFreightKind());
                    assertEquals("Unit1 Category must be EXPORT", UnitCategoryEnum.EXPORT, unit1.getUnitCategory());

                    Equipment primaryEq2 = unit2.getPrimaryEq();
                    assertNotNull("Primary Equipment is null.", primaryEq2);
                    primaryEq2.updateEqSafeWtKg(new Double(30481));
                    primaryEq2.updateEqTareWtKg(new Double(5212));
                    // Goods and container weight equals the 5212 kg tare, so the empty unit
                    // carries zero goods weight.
                    unit2.updateGoodsAndCtrWtKg(new Double(5212));
                    unit2.updateFreightKind(FreightKindEnum.MTY);
                    unit2.updateCategory(UnitCategoryEnum.STORAGE);
                    unit2.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line2);
                    unit2.getPrimaryEq().setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, eqType22R1);
                    assertEquals("Unit2 Frieght Kind must be EMPTY", FreightKindEnum.MTY, unit2.getUnitFreightKind());
                    assertEquals("Unit2 Category must be STORAGE", UnitCategoryEnum.STORAGE, unit2.getUnitCategory());

                    ufv1.getUfvGkey();
                    unit2.getUnitId();

                } catch (BizViolation inBizViolation) {
                    failOnException("Ufv creation failed!", inBizViolation);
                }
            }
        });
        assertTrueResponseSuccess(messageCollector);
        // Get services rule created
        MessageCollector mc = createHoldOrPermission(new String[]{ctrId1}, EventEnum.UNIT_ACTIVATE.getId(),
                "EXP_HOLD_RELEASE", "EXP_ON_HOLD", ServiceRuleTypeEnum.SIMPLE_HOLD, true, false, true);
        assertTrueResponseSuccess(mc);
        applyHoldOrPermissionOnServiceable(ctrId1, "EXP_HOLD_RELEASE", true, false);
        //finally do the transload

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(MetafieldId.PRIMARY_KEY, exportUfvGkey[0]);
        // The export unit is transloaded into the empty second container, which then becomes the
        // unit the goods move to.
        changes.setFieldChange(InventoryBizMetafield.UNIT_TRANSLOAD_TO_ID, ctrId2);

        CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, new Serializable[]{exportUfvGkey[0]});
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invTransloadUnit");
        assertTrueResponseSuccess("Unit Transload is failed!", response);
        //assert the retire state
        MessageCollector collector = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(exportUnitGkey[0]);
                assertNotNull(unit);
                // After a transload, the source unit must reach the RETIRED visit state. It is
                // then purged in the same session.
                assertEquals("Transloaded Export unit not Retired", UnitVisitStateEnum.RETIRED, unit.getUnitVisitState());
                unit.purge();
            }
        });
        assertTrueResponseSuccess(collector);

    }
}
