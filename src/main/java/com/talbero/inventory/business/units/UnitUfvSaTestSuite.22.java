package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;
import org.apache.log4j.Logger;

/**
 * Tests for unit and facility visit updates. Each step runs in its own invokeRunnable session, and
 * throwIfError turns a failure inside a step into a test failure. Entities pass between steps only
 * by primary key, kept in one-element arrays because lambdas can only capture effectively final
 * locals.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

    private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);

    private static final String VES_ID_3 = "VSL003";
    private static final String VES_ID_4 = "VSL004";
    private static final String TRK_ID_3 = "TRUCK3";
    private static final String LIC_01 = "LIC001";

    private static final String BKG_NBR = "UNIT_TEST_01";
    private static final String REEF_CTR_NBR = "REEF1234567";
    private static final String CTR_YARD_POS = "B221G.2";
    private static final String TEST_VV_ID = "RMTESTVV01";

    private static final String UNIT_YARD_POS_1 = "F07G.1";
    private static final String UNIT_ORIENTATION_UPDATE_ID = "TESTUPU00010";

    private static final String IBCV_ORIENTATION_UPDATE_ID = "IBOAVV";
    private static final String OBCV_ORIENTATION_UPDATE_ID = "OBOAVV";

    public static final String EQ_TYPE_ID_2000 = "2000";

    public void testDisAllowMeaselyMergeForNegativeSettingValue() {
        final String ctrId = "LGKU3180665";
        final String cvId = "GAVCV";
        final String cvId1 = "GAVCV1";

        final Serializable[] podGkey = new Serializable[1];
        final Serializable[] expGkey = new Serializable[1];
        final Serializable[] impGkey = new Serializable[1];
        final RoutingPoint[] pod = new RoutingPoint[1];
        final RoutingPoint[] pod1 = new RoutingPoint[1];
        try {
            sessionForCpx11().invokeRunnable(() -> {
                // A negative day count is the condition under test. The finally block clears it so
                // later tests do not run with -1.
                setSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE, -1);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                pod1[0] = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                Yard yard = ContextHelper.getThreadYard();

                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                // Purging first lets the test be rerun; both units below share this container id.
                purgeUnitsByEqId(ctrId);
                purgeAllVisits(complex, cvId);
            }).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId);
                CarrierVisit vesselVisit1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), cvId1);
                try {

                    CarrierVisit genCv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                    Container ctrAdv = findOrCreateTestContainer(ctrId, "2200");
                    // This advised export unit and the import yard unit below carry the same
                    // container id, so the routing update can pick them as merge candidates.
                    Unit expUnit = findOrCreatePreadvisedVesselUnit(vesselVisit, ctrAdv, "123456", null);
                    assertNotNull("unit not found", expUnit);
                    expUnit.updateCategory(UnitCategoryEnum.EXPORT);
                    UnitFacilityVisit advisedUfv = (UnitFacilityVisit) expUnit.getUnitUfvSet().iterator().next();
                    assertNotNull(advisedUfv);
                    expGkey[0] = advisedUfv.getPrimaryKey();
                    LocalDate now = LocalDate.now();
                    // Backdates the advised unit by 35 days. For example, java.sql.Date.valueOf
                    // turns today minus 35 days into a date at midnight.
                    Date twoWeekssBefore = java.sql.Date.valueOf(now.minusDays(35));
                    expUnit.setUnitCreateTime(twoWeekssBefore);

                    Container ctr = createContainer(ctrId, "2200");
                    Unit impUnit = createYardUnit(ctr, ContextHelper.getThreadYard(), "Y54.1", genCv, vesselVisit1);
                    assertNotNull("unit not found", impUnit);
                    assertNotNull(impUnit.getUnitRouting());

                    impUnit.updateCategory(UnitCategoryEnum.IMPORT);
                    // The declared inbound visit is the advised unit's visit, while the actual
                    // inbound visit is the other one. The check after the update shows which of
                    // the two survived.
                    impUnit.setUnitDeclaredIbCv(vesselVisit);
                    impUnit.getUnitActiveUfv().setUfvActualIbCv(vesselVisit1);

                    impUnit.getUnitActiveUfv().setUfvTransitState(UfvTransitStateEnum.S20_INBOUND);
                    impUnit.getUnitActiveUfv().updateObCv(genCv);

                    // This is the only key the routing update targets; the export key is recorded
                    // but not sent.
                    impGkey[0] = impUnit.getUnitActiveUfv().getPrimaryKey();


                } catch (BizViolation e) {
                    failOnException("", e);
                }

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                pod[0] = RoutingPoint.findOrCreateRoutingPoint("MAA", "INMAA");
                podGkey[0] = pod[0].getPointGkey();
            }).throwIfError();

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

            FieldChanges changes = new FieldChanges();

            changes.setFieldChange(UnitField.UFV_POD, podGkey[0]);
            changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.TRANSSHIP);


            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, impGkey);

            request.addCrudOperation(crud);
            // Runs outside any session through the CRUD delegate, as a user at yard 1111, so the
            // update goes through the same request path as a client call.
            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
            assertTrueResponseSuccess(response);

            sessionForYard1111().invokeRunnable(() -> {
                UnitFacilityVisit unitFacilityVisit = UnitFacilityVisit.hydrate(impGkey[0]);
                assertNotNull(unitFacilityVisit);

                Unit unit = unitFacilityVisit.getUfvUnit();
                assertNotNull(unit);

                Routing routing = unit.getUnitRouting();
                assertEquals("Pod is not updated ", "MAA", routing.getRtgPOD1().getPointId());

                // The actual inbound visit must still be cvId1, not replaced by the advised unit's
                // visit.
                assertEquals(" Vesssel visit details not override by advised Unit ", cvId1, unitFacilityVisit.getUfvActualIbCv().getCvId());
                // Verify that UNIT_MERGE event does not get captured
                EventManager em = (EventManager) Roastery.getBean("eventManager");
                EventType resolvedEventType = EventType.resolveIEventType(EventEnum.UNIT_MERGE);
                // No UNIT_MERGE event on the unit is the sign that the two units were not merged.
                Event event = em.getMostRecentEventByType(resolvedEventType, unit);
                assertNull("Not Expecting UNIT_MERGE event", event);

            }).throwIfError();
        } finally {
            // Runs even when an assertion above fails, so the negative setting never leaks to
            // other tests.
            sessionForYard1111().invokeRunnable(() -> {
                clearSetting(InventoryConfig.CONSIDER_DAYS_ADVISED_UNIT_UNDESIRED_MERGE);
            }).throwIfError();
        }
    }

    public void testReeferOnPowerRequestForRetiredUnits() {
        final String eqtypId = "2230";
        final String eqId = "SRIU1234221";
        final Serializable[] unitGkey = new Serializable[1];
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(eqId);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            Container ctr = findOrCreateTestContainer(eqId, eqtypId);
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(getCpx11());
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(getCpx11());
            Unit unit = createYardUnit(ctr, getYrd1111(), "B123.1", truckVisit, generic);
            unit.updateFreightKind(FreightKindEnum.FCL);
            unit.updateRequiresPower(Boolean.TRUE);
            unit.setUnitWantPowered(Boolean.TRUE);
            // The unit wants power but is not powered, so a power request is still outstanding
            // when it is retired.
            unit.setUnitIsPowered(Boolean.FALSE);
            unitGkey[0] = unit.getPrimaryKey();

        }).throwIfError();

        //
        // Hydrating unit and making them RETIRED
        //
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(unitGkey[0]);
            // Retiring in a separate session means the next step reads the persisted want-power
            // flag, not in-memory state.
            unit.makeRetired();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Unit unit = Unit.hydrate(unitGkey[0]);
            // WantedPower is Boolean.FALSE for retired unit
            assertFalse("Unit wanted power status is enabled for retired unit", unit.getUnitWantPowered());
        }).throwIfError();

    }

    public void testUpdateSpecialCharShipperValue() {
        final String eqtypId = "2200";
        final String eqId = "LGKU0274760";
        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] shipper1Gkey = new Serializable[1];
        final Serializable[] shipper2Gkey = new Serializable[1];
        final String shipperId1 = "XX";
        final String shipperName = "XX [XX] ";
        try {
            sessionForYard1111().invokeRunnable(() -> {
                purgeUnitsByEqId("LGKU0274760");
                // With obsoletable delete switched off, leftover shippers from earlier runs are
                // removed outright instead of marked obsolete, so the creates below do not
                // collide.
                HibernateApi.getInstance().setObsoletableDeleteEnabled(false);
                Shipper shipper = Shipper.findShipper("XX");
                if (null != shipper) {
                    HibernateApi.getInstance().delete(shipper);
                }
                shipper = Shipper.findShipper("XX [XX] ");
                if (null != shipper) {
                    HibernateApi.getInstance().delete(shipper);
                }
                HibernateApi.getInstance().setObsoletableDeleteEnabled(true);
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                // Shipper strings are resolved by name while this is on. The finally block
                // switches it back off.
                setSetting(ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME, Boolean.TRUE);
            }).throwIfError();
            sessionForYard1111().invokeRunnable(() -> {
                // The first shipper's name equals the second shipper's id. That lets the shipper
                // string below match one shipper by name and another by id.
                Shipper shipper1 = Shipper.createShipper("XX", "XX [XX] ");
                shipper1Gkey[0] = shipper1.getBzuGkey();
                Shipper shipper2 = Shipper.createShipper("XX [XX] ", "XX [XX] ");
                shipper2Gkey[0] = shipper2.getBzuGkey();
            }).throwIfError();


            sessionForYard1111().invokeRunnable(() -> {
                Shipper shipper = Shipper.findShipper("XX [XX] ");
                assertNotNull(shipper);
                // Obsoletable delete is enabled again here, so this delete only marks the shipper
                // obsolete, as the next step asserts.
                HibernateApi.getInstance().delete(shipper);

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                Shipper shipper = Shipper.findShipper("XX [XX] ");
                assertNotNull(shipper);
                assertEquals(LifeCycleStateEnum.OBSOLETE, shipper.getLifeCycleState());

            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                Container ctr = findOrCreateTestContainer(eqId, eqtypId);
                CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(getCpx11());
                CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(getCpx11());
                Unit unit = createYardUnit(ctr, getYrd1111(), "B123.1", truckVisit, generic);
                unit.updateFreightKind(FreightKindEnum.FCL);
                unitGkey[0] = unit.getPrimaryKey();
                ufvGkey[0] = unit.getUnitActiveUfv().getUfvGkey();

            }).throwIfError();

            FieldChanges updateChanges = new FieldChanges();
            // This string is both the obsolete shipper's id and the active shipper's name.
            updateChanges.setFieldChange(UnitField.UFV_GDS_SHIPPER_AS_STRING, "XX [XX] ");
            updatePhysicalStatus(ufvGkey, updateChanges, getTestUserContextAtYrd1111());

            //
            // Hydrating unit and making them RETIRED
            //
            sessionForYard1111().invokeRunnable(() -> {
                Unit unit = Unit.hydrate(unitGkey[0]);
                // Retiring before the check shows the shipper assignment outlives retirement.
                unit.makeRetired();
            }).throwIfError();

            sessionForYard1111().invokeRunnable(() -> {
                Unit unit = Unit.hydrate(unitGkey[0]);
                assertNotNull(unit.getUnitGoods());

                ScopedBizUnit shipper = unit.getUnitGoods().getGdsShipperBzu();
                assertNotNull(shipper);
                // Resolution by name must pick the active shipper with id XX, not the obsolete
                // shipper whose id equals the string.
                assertEquals("XX", shipper.getBzuId());
                assertEquals("XX [XX] ", shipper.getBzuName());

            }).throwIfError();

        } finally {
            sessionForYard1111().invokeRunnable(() -> {
                setSetting(ArgoConfig.SHIPPER_CONSIGNEE_USING_NAME, Boolean.FALSE);
            }).throwIfError();
        }
    }

    /**
     * Create units of different lengths.
     * Attach a 20ft container as payload to a 40ft unit, first without and then with length validation of bundling attributes.
     */
    public void testEquipmentAttachToUnitOfDifferentLength() {
        final String equipId20ft = "2200";
        final String equipId40ft = "4200";
        final String ctrId20ft1 = "VACH222221";
        final String ctrId20ft2 = "VACH222222";
        final String ctrId40ft = "VACH444444";
        // Slots 0 and 1 hold the 20ft units and slot 2 holds the 40ft unit.
        final Serializable[] unitGkey = new Serializable[3];


        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(ctrId20ft1, ctrId20ft2, ctrId40ft);
        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            Container ctr20ft1 = findOrCreateTestCtr(ctrId20ft1, equipId20ft);
            Container ctr20ft2 = findOrCreateTestCtr(ctrId20ft2, equipId20ft);
            Container ctr40ft = findOrCreateTestCtr(ctrId40ft, equipId40ft);
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(getCpx11());
            CarrierVisit generic = CarrierVisit.getGenericCarrierVisit(getCpx11());
            Unit unit20ft1 = createYardUnit(ctr20ft1, getYrd1111(), "B123.3", truckVisit, generic);
            Unit unit20ft2 = createYardUnit(ctr20ft2, getYrd1111(), "B123.1", truckVisit, generic);
            Unit unit40ft = createYardUnit(ctr40ft, getYrd1111(), "B123.2", truckVisit, generic);
            unitGkey[0] = unit20ft1.getPrimaryKey();
            unitGkey[1] = unit20ft2.getPrimaryKey();
            unitGkey[2] = unit40ft.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // NONE turns bundling attribute checks off, so a 20ft payload on a 40ft unit is
            // accepted.
            setSetting(InventoryConfig.VALIDATE_BUNDLING_ATTRIBUTES, "NONE");
        }).throwIfError();
        //Attach 20ft equip to 40ft unit without length validation
        BizResponse bizResponse = invokeAttachEquipment(ctrId20ft1, unitGkey[2],EqUnitRoleEnum.PAYLOAD);
        assertTrue(!bizResponse.hasError());
        sessionForYard1111().invokeRunnable(() -> {
            Unit unit40ft = Unit.hydrate(unitGkey[2]);
            assertTrue(unit40ft.getPayloadCount() == 1);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // LENGTH makes the attach compare equipment lengths, so the same kind of attach must
            // now be rejected.
            setSetting(InventoryConfig.VALIDATE_BUNDLING_ATTRIBUTES, "LENGTH");
        }).throwIfError();
        //Attach 20ft equip to 40ft unit with length validation. It should be validation error
        bizResponse = invokeAttachEquipment(ctrId20ft2, unitGkey[2],EqUnitRoleEnum.PAYLOAD);
        // The check is for request failure, not just an error entry; the payload count is not
        // re-checked after this.
        assertTrue(bizResponse.hasRequestFailed());

    }


    private UnitFinder getUnitFndr() {
        Object bean = Roastery.getBean("unitFinder");
        return (UnitFinder) bean;
    }


}
