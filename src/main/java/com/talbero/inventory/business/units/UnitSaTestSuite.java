/*
 * Integration tests for unit behaviour in yard 1111: applying a hold flag through a biz request,
 * slot correction, gross-weight validation, property-source removal on purge, change timestamps,
 * hazard UN-number lists, per-yard measured units, weight-discrepancy predicates, oversized
 * IN-list queries and cluster-node ids on archived events. Each test splits its work across
 * separate sessions, using startHibernateAtYard1111/endHibernate or
 * sessionForYard1111().invoke..., so that data committed in one transaction is read back fresh in
 * the next. Biz-request tests put FieldChanges into a CrudOperation, run it through CrudDelegate
 * under a named action and check the response. tearDown removes the flag, event and rule fixtures
 * and the units created under the shared ids.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FlagPurposeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.carina.diagnostic.remote.IClusterServiceBizFacade;
import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.business.atoms.ServerModeEnum;
import com.talbero.framework.configuration.metafield.business.DbMetafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.context.server.DefaultServerConfig;
import com.talbero.framework.portal.context.server.ILifecycleService;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ClusterNodeUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.inventory.InvField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.services.ServicesArchiveField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.event.ArchiveEvent;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceRule;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

/**
 * Runs against the base inventory test case, whose helpers open sessions, build containers, visits
 * and unit facility visits, and purge units by equipment id.
 */
public class UnitSaTestSuite extends AbstractInventoryTestCase {

    /**
     * The three cluster fields are set and used only by testArchiveOfClusterNodeInHistoryEvents,
     * which initializes the lifecycle service with _config and disposes it in a finally block.
     */
    private IClusterServiceBizFacade _clusterServiceBizFacade;
    private ILifecycleService _clusterNodeLifecycleService;
    private DefaultServerConfig _config;
    /**
     * Ids shared between tests and tearDown; tearDown purges units whose equipment ids are
     * FLAG_CTR_ID, SLOT_CORR_ID and GRS_WT_ID, and recreates the BRATEVENT, BRATHOLD and
     * BRAT_VESSEL_HOLD fixtures only so that it can delete them.
     */
    public static final String BRAT_VESSEL = "BRATVSL";
    public static final String LINE_ID = "APL";
    public static final String FLAG_CTR_ID = "FLAG1234567";
    public static final String SLOT_CORR_ID = "SLOT1234567";
    public static final String GRS_WT_ID = "GRSU1234567";
    public static final String STOW_POS = "123456";
    /**
     * Constants used only by testUfvChangedField: the unit's container id, its inbound and
     * outbound vessel visit ids, and its yard slot.
     */
    private static final String UNIT_NUMBER = "TESTU9876543";
    private static final String INBOUND_CAREER_VISIT_ID = "IBVSLV";
    private static final String OUTBOUND_CAREER_VISIT_ID = "OBVSLV";
    private static final String YARD_SLOT = "B123.3";

    public UnitSaTestSuite(String inName) {
        super(inName);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Cleanup runs after the base tearDown, in a session of its own, which endHibernate closes
        // at the end of the method.
        startHibernateAtYard1111();
        purgeUnitsByEqId(FLAG_CTR_ID);

        // The find-or-create calls use the same arguments as testApplyFlagToInboundUnit, so they
        // return that test's rows. If the rows are missing, the calls create them, and the deletes
        // below still find something to remove.
        EventType ev = EventType.findOrCreateEventType("BRATEVENT","BRATEVENT",LogicalEntityEnum.UNIT,null);
        FlagType ft = FlagType.findOrCreateFlagType("BRATHOLD","BRATHOLD",FlagPurposeEnum.HOLD,false,LogicalEntityEnum.UNIT);
        //Construct the service rule
        ServiceRule sr = ServiceRule.findOrCreateServiceRule("BRAT_VESSEL_HOLD",ServiceRuleTypeEnum.SIMPLE_HOLD,
                                                               null,null,ev,ft,null);
        // The rule refers to both the flag type and the event type, so it is deleted and flushed
        // first. Deleting the flag type or event type while the rule row still exists would leave
        // the rule pointing at a deleted row.
        HibernateApi.getInstance().delete(sr, true);
        HibernateApi.getInstance().flush();
        HibernateApi.getInstance().delete(ft, true);
        HibernateApi.getInstance().flush();
        HibernateApi.getInstance().delete(ev, true);
        // Units under SLOT_CORR_ID and GRS_WT_ID are purged after the rule fixtures have been
        // removed.
        purgeUnitsByEqId(SLOT_CORR_ID);
        purgeUnitsByEqId(GRS_WT_ID);
        endHibernate();
    }

    // Basic Flagging test
    public void testApplyFlagToInboundUnit() {
        // The services manager bean is fetched before any session opens and is used only at the
        // end, to check whether the hold blocks the event.
        ServicesManager srvcMgr = (ServicesManager)Roastery.getBean("servicesManager");
        CarrierVisit cv = null;
        startHibernateAtYard1111();
        // The event type, the hold flag type and the simple-hold rule that links them are created
        // and committed in their own session. That way the later biz request, which runs in its
        // own transaction, can see them.
        EventType ev = EventType.findOrCreateEventType("BRATEVENT","BRATEVENT",LogicalEntityEnum.UNIT,null);
        FlagType ft = FlagType.findOrCreateFlagType("BRATHOLD","BRATHOLD",FlagPurposeEnum.HOLD,false,LogicalEntityEnum.UNIT);
        //Construct the service rule
        ServiceRule.findOrCreateServiceRule("BRAT_VESSEL_HOLD",ServiceRuleTypeEnum.SIMPLE_HOLD,
                                                               null,null,ev,ft,null);
        endHibernate();
        startHibernateAtYard1111();
        // The vessel visit is created and arrived at the facility in a separate committed session
        // before the stow-plan unit is built.
        cv  = createTestVesselVisit(BRAT_VESSEL,LINE_ID);
        cv.arriveToFacility(null);
        endHibernate();
        startHibernateAtYard1111();

        Container ctr = null;
        LineOperator lineOpr = null;
        UnitFacilityVisit ufv = null;
        try {
                ctr = findOrCreateTestContainer(FLAG_CTR_ID, "2200");
                lineOpr = LineOperator.findOrCreateLineOperator(LINE_ID);
                //create stowplan unit
                cv = createTestVesselVisit(BRAT_VESSEL, LINE_ID);
                ufv = getMngr().findOrCreateStowplanUnit(ctr, cv, lineOpr, null);
                if (ufv != null) {
                    // The stow-plan unit is given vessel position STOW_POS, category IMPORT and
                    // freight kind MTY before it is made active.
                    LocPosition.createVesselPosition(cv,STOW_POS,null);
                    ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);
                    ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
                }
                assertNotNull(ufv);
                // The unit is activated, saved and flushed so that it exists in the database when
                // endHibernate commits, before the biz request looks it up.
                ufv.makeActive();
                HibernateApi.getInstance().save(ufv);
                HibernateApi.getInstance().flush();
        }
        catch (BizViolation bv){
            fail ("Error creating stow plan Unit " + FLAG_CTR_ID + bv.getMessage());
        }
        endHibernate();
        //Apply the flag through a biz request
        FieldChanges changes = new FieldChanges();
        // The request finds the unit by inbound vessel CVD gkey, unit id and line operator gkey,
        // and names the flag type to apply by its id, BRATHOLD.
        changes.setFieldChange(InventoryBizMetafield.UNIT_INBOUND_VESSEL,cv.getCvCvd().getCvdGkey());
        changes.setFieldChange(InventoryField.UNIT_ID, FLAG_CTR_ID);
        changes.setFieldChange(InventoryField.UNIT_LINE_OPERATOR,lineOpr.getBzuGkey());
        changes.setFieldChange(InventoryBizMetafield.UNIT_FLAG_TYPE, "BRATHOLD");
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crudoperation = new CrudOperation(null, 2, "Unit",changes,null);
        request.addCrudOperation(crudoperation);
        // The named action handles the request. Failures come back as messages on the response,
        // which is why the test checks hasError rather than catching an exception.
        BizResponse newResponse = CrudDelegate.executeBizRequest(request, "invApplyFlagToInboundUnit");
        assertFalse("Hold could not be applied to Inbound Unit on Vessel ", newResponse.hasError());
        // Now check if the unit has the hold applied
        startHibernateAtYard1111();
        // A non-null violation means BRATEVENT is now blocked for the unit, which is the effect of
        // the BRATHOLD hold placed by rule BRAT_VESSEL_HOLD.
        BizViolation bv = srvcMgr.verifyEventAllowed(ev,ufv.getUfvUnit());
        assertNotNull(bv);
        endHibernate();
    }

     // Unit Slot Correction test
    public void testUnitSlotCorrection() {
        // Builds a yard unit at slot Y54.1, with the complex's generic truck visit inbound and
        // generic vessel visit outbound, and commits it before the correction request runs.
        startHibernateAtYard1111();
        Unit unit = null;
        Yard yard = getYrd1111();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
          try {
           Container ctr = Container.findOrCreateContainer(SLOT_CORR_ID,"2200", DataSourceEnum.UNKNOWN);
           unit = createYardUnit(ctr,ContextHelper.getThreadYard(),"Y54.1",
                   CarrierVisit.getGenericTruckVisit(complex),
                   CarrierVisit.getGenericVesselVisit(complex));

          }
          catch (BizViolation bz) {
            Assert.fail("Failed to create Yard unit" + bz.getMessage());
          }
        endHibernate();
        //Record the slot correction through a biz request
        FieldChanges changes = new FieldChanges();
        // The unit is found by UNIT_DIGITS, given the full container id. The request asks for slot
        // U101Y.1 and passes a null orientation.
        changes.setFieldChange(InventoryBizMetafield.UNIT_DIGITS,SLOT_CORR_ID);
        changes.setFieldChange(InventoryBizMetafield.UNIT_SLOT, "U101Y.1");
        changes.setFieldChange(InventoryBizMetafield.UNIT_ORIENTATION,null);
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crudoperation = new CrudOperation(null, 2, "Unit",changes,null);
        request.addCrudOperation(crudoperation);
        BizResponse newResponse = CrudDelegate.executeBizRequest(request, "invRecordSlotCorrection");

        // The response's value object carries the resulting position. The expected value is the
        // requested slot qualified by location type and yard: "Y-YRD1111-U101Y.1".
        ValueObject resultVao = newResponse.getValueObject(null);
        assertNotNull(resultVao);
        String changedPos = (String)resultVao.getFieldValue(InventoryBizMetafield.UNIT_SLOT);
        assertEquals("Yard position did not get updated","Y-YRD1111-U101Y.1",changedPos);
    }

    // Unit Gross Weight tests
    public void testUnitGrossWeightUpdate() {
        String ctrId = "KIRU0984984";
        Double wt = new Double("1850");
        startHibernateAtYard1111();
        // Purging first ensures that makeUfv starts with no existing unit under this container id.
        purgeUnitsByEqId(ctrId);
        Serializable ufvGkey = null;
        try {
          UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
          ufvGkey = ufv.getUfvGkey();
        }
        catch (BizViolation inBizViolation) {
            failOnException("",  inBizViolation);
        }
        endHibernate();
        FieldChanges changes = new FieldChanges();
        // The update sets the combined goods and container weight to 1850 kg. The test expects the
        // gross-not-above-tare error, so 1850 kg must be at or below the tare of the container
        // that makeUfv builds.
        changes.setFieldChange(UnitField.UFV_GOODS_AND_CTR_WT_KG, wt);
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        // The operation targets the UnitFacilityVisit by the gkey captured in the previous session
        // and is run under the invUpdatePhysicalStatus action.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, new Serializable[]{ufvGkey});
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
        assertResponseFailed(response.getMessageCollector(), InventoryPropertyKeys.UNITS__GROSSWT_CANT_BE_LESS_OR_EQUAL_TO_TAREWT);
    }

    public void testPropertySourceDeletionWhilePurgingUnit() {
        // Single-element arrays let the anonymous callbacks hand gkeys to later sessions, because
        // captured locals must be effectively final.
        final Serializable[] ufvGkeys = new Serializable[1];
        final Serializable[] unitGkeys = new Serializable[1];
        final Serializable[] unitGdsGkeys = new Serializable[1];
        final String equipmentType = "R20";
        //Prepare a container id
        final String containerId = ArgoTestUtil.getUniqueId("STUU");

        //create a new session for yard 1111 to create eq type and container
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The R20 equipment type is marked temperature controlled before the container is
                // created from it.
                EquipType rfrEqtype = EquipType.findOrCreateEquipType(equipmentType);
                rfrEqtype.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);

                //create Test container
                findOrCreateTestCtr(containerId, equipmentType);
            }
        });

        //create a new session for yard 1111 to create Vessel Visit and Ufv with container
        MessageCollector invoke = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Creates a vessel visit and an inbound IMPORT unit facility visit, with the
                // generic truck visit as the outbound carrier, then attaches reefer requirements:
                // required 20 °C, allowed range 10 to 20 °C.
                CarrierVisit testVesselVisit = createTestVesselVisit("STUVV112233",
                        LineOperator.findOrCreateLineOperator("STULL112233").getBzuId());

                try {
                    UnitFacilityVisit ufv = makeUfv(containerId, UfvTransitStateEnum.S20_INBOUND, UnitCategoryEnum.IMPORT, equipmentType, testVesselVisit,
                            CarrierVisit.getGenericTruckVisit(getCpx11()));
                    ufvGkeys[0] = ufv.getUfvGkey();
                    Unit ufvUnit = ufv.getUfvUnit();

                    //Create a dummy GoodsBase Object
                    GoodsBase goodsBase = ufvUnit.ensureGoods();
                    //Assign Reefer Requirements to the unit
                    ReeferRqmnts rfrRqmnts = new ReeferRqmnts();
                    rfrRqmnts.setRfreqTempRequiredC(20.00);
                    rfrRqmnts.setRfreqTempLimitMaxC(20.00);
                    rfrRqmnts.setRfreqTempLimitMinC(10.00);
                    goodsBase.setGdsReeferRqmnts(rfrRqmnts);
                    // The unit and goods gkeys are read after the reefer requirements are
                    // attached, so the goods entity already exists when its gkey is taken.
                    unitGkeys[0] = ufvUnit.getUnitGkey();
                    unitGdsGkeys[0] = ufvUnit.getUnitGoods().getGdsGkey();

                }
                catch (BizViolation inBizViolation) {
                    failOnException("",  inBizViolation);
                }

            }
        });
        // invoke returns the session's message collector, and the helper asserts that the
        // transaction produced no error.
        assertTrueResponseSuccess(invoke);

        //create a new session for yard 1111 and try to find created property sources
        MessageCollector invoke1 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = Unit.hydrate(unitGkeys[0]);
                //checks there should be associated property sources for the entity
                Collection<PropertySource> unitRelatedPropertySources = PropertySource.findPropertySources("Unit", unitGkeys[0]);
                assertTrue("No PropertySource is created for Unit", !unitRelatedPropertySources.isEmpty());

                Collection<PropertySource> ufvRelatedPropertySources = PropertySource.findPropertySources("UnitFacilityVisit", ufvGkeys[0]);
                assertTrue("No PropertySource is created for Ufv", !ufvRelatedPropertySources.isEmpty());

                Collection<PropertySource> gdsRelatedPropertySources = PropertySource.findPropertySources("GoodsBase", unitGdsGkeys[0]);
                assertTrue("No PropertySource is created for unit goods", !gdsRelatedPropertySources.isEmpty());

                // The purge runs through the unitPurge bean in the same transaction as the checks,
                // and the next session sees the committed result.
                UnitPurge unitPurge = (UnitPurge) Roastery.getBean("unitPurge");
                unitPurge.purgeUnit(unit);

            }
        });
        assertTrueResponseSuccess(invoke1);

        MessageCollector invoke2 = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit.hydrate(unitGkeys[0]);
                //Verify for every entity
                assertTrue(PropertySource.findPropertySources("Unit", unitGkeys[0]).isEmpty());
                assertTrue(PropertySource.findPropertySources("UnitFacilityVisit", ufvGkeys[0]).isEmpty());
                assertTrue(PropertySource.findPropertySources("GoodsBase", unitGdsGkeys[0]).isEmpty());
            }
        });
        assertTrueResponseSuccess(invoke2);
    }
    public void testUfvChangedField(){

        startHibernateAtYard1111();
        // Removes any unit left from an earlier run under UNIT_NUMBER before the 4200 container
        // and the two vessel visits are found or created.
        purgeUnitsByEqId(UNIT_NUMBER);

        Facility fcy1 = ContextHelper.getThreadFacility();
        Yard yard = ContextHelper.getThreadYard();
        EquipType.findOrCreateEquipType("4200");

        getCarrierItinerary1();

        assertNotNull(fcy1);
        CarrierVisit ibCv1 = CarrierVisit.findOrCreateVesselVisit(fcy1, INBOUND_CAREER_VISIT_ID);
        CarrierVisit obCv1 =  CarrierVisit.findOrCreateVesselVisit(fcy1, OUTBOUND_CAREER_VISIT_ID);
        UnitFacilityVisit ufv = null;
        try{
            Container ctr = findOrCreateTestContainer(UNIT_NUMBER, "4200");
            Unit unit = createYardUnit(ctr, yard, YARD_SLOT, ibCv1, obCv1);
            ufv = unit.getUnitActiveUfvNowActive();
            if (ufv != null) {
                // The active visit is put into the yard and made active, then updated and
                // committed by endHibernate, giving the first changed timestamp.
                ufv.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                ufv.setUfvVisitState(UnitVisitStateEnum.ACTIVE);
            }
            _hibernateApi.update(ufv);
        } catch (BizViolation inBizViolation){
            failOnException("",  inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1111();
        assertNotNull(ufv);
        // A fresh session reloads the visit by gkey, so ufvChanged1 is the value stored in the
        // database, not an in-memory value.
        ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());
        assertNotNull("UFV is null", ufv);
        Date ufvChanged1 = ufv.getUfvChanged();
        assertNotNull("UFV Changed column is null", ufvChanged1);
        // Moving the visit to departed and committing should rewrite the changed column. The third
        // session reloads it to compare the two values.
        ufv.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
        ufv.setUfvVisitState(UnitVisitStateEnum.DEPARTED);
        _hibernateApi.update(ufv);

        endHibernate();
        startHibernateAtYard1111();
        ufv = (UnitFacilityVisit) _hibernateApi.get(UnitFacilityVisit.class, ufv.getUfvGkey());
        assertNotNull("UFV is null", ufv);
        Date ufvChanged2 = ufv.getUfvChanged();
        assertNotNull("UFV Changed column is null", ufvChanged2);
        endHibernate();

        // The two timestamps must differ, which shows that the update committed at the second
        // endHibernate refreshed ufvChanged.
        assertFalse("UFV changed column is not updated", ufvChanged1.equals(ufvChanged2));
    }

    public void testUnitHazardUNNums() {
        final String ctr1d = "SUMU0321111";
        final Serializable[] unitGoodGkey = new Serializable[1];
        final Serializable[] hazGkey = new Serializable[1];
        final Serializable[] hazardi2Gkey = new Serializable[1];
        final Serializable[] hazardi3Gkey = new Serializable[1];
        final Serializable[] hazardi4Gkey = new Serializable[1];

        // throwIfError rethrows any error collected by the session, so a failed step stops the
        // test at that step.
        sessionForYard1111().invokeRunnable(()-> {
            purgeUnitsByEqId(ctr1d);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            // Creates a preadvised road unit with hazards holding one class 1 item, UN 1111, and
            // records the goods, hazards and first item keys for later sessions.
            Container ctr = createContainer(ctr1d, "2200");
            Unit unit = findOrCreatePreadvisedRoadUnit(ctr);
            GoodsBase unitGood = unit.getUnitGoods();
            unitGoodGkey[0] = unitGood.getPrimaryKey();
            Hazards hazard = Hazards.createHazardsEntity();
            hazard.addHazardItem(ImdgClass.IMDG_1, "1111");
            unitGood.attachHazards(unitGood.getGdsHazards(), hazard, null);
            hazGkey[0] = hazard.getHzrdGkey();
        }).throwIfError();

        // Each following step reloads the goods, recomputes the denormalized UN fields, checks the
        // list left by the previous step's change, and then changes the hazard items for the next
        // step.
        sessionForYard1111().invokeRunnable(()-> {
            GoodsBase unitGood = GoodsBase.hydrate(unitGoodGkey[0]);
            unitGood.calculateDenormalizedHazardUNFields();
            String unNums = unitGood.getGoodsThreeMainHazardUNNumbers();
            // Items so far are 1111/class 1, so the expected list is "1111". The step then adds a
            // second class 1 item with UN 1111.
            assertEquals("1111",unNums);
            Hazards haz = Hazards.hydrate(hazGkey[0]);
            HazardItem hazardItem2 = haz.addHazardItem(ImdgClass.IMDG_1, "1111");
            hazardi2Gkey[0] = hazardItem2.getHzrdiGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            GoodsBase unitGood = GoodsBase.hydrate(unitGoodGkey[0]);
            unitGood.calculateDenormalizedHazardUNFields();
            String unNums = unitGood.getGoodsThreeMainHazardUNNumbers();
            // With 1111 present twice in class 1, the list is still "1111", so repeated numbers
            // are listed once. The step then adds UN 1111 in class 2.
            assertEquals("1111",unNums);
            Hazards haz = Hazards.hydrate(hazGkey[0]);
            HazardItem hazardItem3 = haz.addHazardItem(ImdgClass.IMDG_2, "1111");
            hazardi3Gkey[0] = hazardItem3.getHzrdiGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            GoodsBase unitGood = GoodsBase.hydrate(unitGoodGkey[0]);
            unitGood.calculateDenormalizedHazardUNFields();
            String unNums = unitGood.getGoodsThreeMainHazardUNNumbers();
            // The same number in a different class also appears once, so the list stays "1111".
            // The step then adds 2222 in class 1.
            assertEquals("1111",unNums);
            Hazards haz = Hazards.hydrate(hazGkey[0]);
            HazardItem hazardItem4 = haz.addHazardItem(ImdgClass.IMDG_1, "2222");
            hazardi4Gkey[0] = hazardItem4.getHzrdiGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            GoodsBase unitGood = GoodsBase.hydrate(unitGoodGkey[0]);
            unitGood.calculateDenormalizedHazardUNFields();
            String unNums = unitGood.getGoodsThreeMainHazardUNNumbers();
            // The items now hold two distinct numbers, giving "1111,2222". The step then adds 3333
            // in class 3.
            assertEquals("1111,2222",unNums);
            Hazards haz = Hazards.hydrate(hazGkey[0]);
            haz.addHazardItem(ImdgClass.IMDG_3, "3333");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            GoodsBase unitGood = GoodsBase.hydrate(unitGoodGkey[0]);
            unitGood.calculateDenormalizedHazardUNFields();
            String unNums = unitGood.getGoodsThreeMainHazardUNNumbers();
            // Three distinct numbers: "1111,2222,3333". The step then adds 1212 in class 1.
            assertEquals("UN Numbers are"+ unNums,"1111,2222,3333",unNums);
            Hazards haz = Hazards.hydrate(hazGkey[0]);
            haz.addHazardItem(ImdgClass.IMDG_1, "1212");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            GoodsBase unitGood = GoodsBase.hydrate(unitGoodGkey[0]);
            unitGood.calculateDenormalizedHazardUNFields();
            String unNums = unitGood.getGoodsThreeMainHazardUNNumbers();
            // With four distinct numbers, only three are kept. The class 1 number 1212 replaces
            // the class 3 number 3333 even though 3333 was added earlier. The step then deletes
            // the duplicate class 1 1111 item and the class 2 1111 item.
            assertEquals("1111,2222,1212",unNums);
            Hazards haz = Hazards.hydrate(hazGkey[0]);
            HazardItem hazardItem2 = HazardItem.hydrate(hazardi2Gkey[0]);
            HazardItem hazardItem3 = HazardItem.hydrate(hazardi3Gkey[0]);
            haz.deleteHazardItem(hazardItem2);
            haz.deleteHazardItem(hazardItem3);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            GoodsBase unitGood = GoodsBase.hydrate(unitGoodGkey[0]);
            unitGood.calculateDenormalizedHazardUNFields();
            String unNums = unitGood.getGoodsThreeMainHazardUNNumbers();
            // The original class 1 item still carries 1111, so the list is unchanged at
            // "1111,2222,1212". The step then adds another class 1 1111 item and deletes the 2222
            // item.
            assertEquals("1111,2222,1212",unNums);
            Hazards haz = Hazards.hydrate(hazGkey[0]);
            haz.addHazardItem(ImdgClass.IMDG_1, "1111");
            HazardItem hazardItem4 = HazardItem.hydrate(hazardi4Gkey[0]);
            haz.deleteHazardItem(hazardItem4);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            GoodsBase unitGood = GoodsBase.hydrate(unitGoodGkey[0]);
            unitGood.calculateDenormalizedHazardUNFields();
            String unNums = unitGood.getGoodsThreeMainHazardUNNumbers();
            // The remaining distinct numbers are 1111 and 1212 in class 1 and 3333 in class 3,
            // expected in that order: "1111,1212,3333".
            assertEquals("1111,1212,3333",unNums);
        }).throwIfError();
    }

    public void testMeasuredUnit(){
        // The test stores one metafield configuration per yard for the OOG back field: pounds in
        // yard 1111 and grams in yard 1121. It then expects each yard to resolve its own measured
        // unit.
        MetafieldId oogBack = InventoryField.UNIT_OOG_BACK_CM;
        try {
            sessionForYard1111().invokeRunnable(()-> {
                DbMetafield dbmetafield = new DbMetafield();
                dbmetafield.setMfdoId(oogBack.getFieldId());
                dbmetafield.setMfdoImportance(FieldImportanceEnum.OPTIONAL);
                // The scope is one level below the current user context's depth and is tied to the
                // thread yard's gkey, so each row applies to the yard whose session created it.
                dbmetafield.setMfdoScope(ContextHelper.getThreadUserContext().getScopeCoordinate().getDepth() + 1L);
                dbmetafield.setMfdoScopeGkey(ContextHelper.getThreadYard().getYrdGkey().toString());
                dbmetafield.setMfdoShortName("OOG_YRD1");
                dbmetafield.setMfdoMeasuredUserUnit(MassUnitEnum.POUNDS);
                HibernateApi.getInstance().saveOrUpdate(dbmetafield);
            }).throwIfError();

            sessionForYard1121().invokeRunnable(()-> {
                DbMetafield dbmetafield = new DbMetafield();
                dbmetafield.setMfdoId(oogBack.getFieldId());
                dbmetafield.setMfdoImportance(FieldImportanceEnum.OPTIONAL);
                dbmetafield.setMfdoScope(ContextHelper.getThreadUserContext().getScopeCoordinate().getDepth() + 1L);
                dbmetafield.setMfdoScopeGkey(ContextHelper.getThreadYard().getYrdGkey().toString());
                dbmetafield.setMfdoShortName("OOG_YRD1");
                dbmetafield.setMfdoMeasuredUserUnit(MassUnitEnum.GRAMS);
                HibernateApi.getInstance().saveOrUpdate(dbmetafield);
            }).throwIfError();

            sessionForYard1111().invokeRunnable(()-> {
                try {
                    // Either the yard's own unit is returned, or a BizFailure carrying the
                    // non-unique-result key is accepted; assertException checks that key.
                    MassUnit userUnitEnum = (MassUnit) UnitUtils.getMeasuredUnit(oogBack);
                    assertNotNull(userUnitEnum);
                    assertEquals("Mass unit is not pound ", MassUnit.POUNDS, userUnitEnum);
                } catch (BizFailure inBizFailure) {
                    assertException(inBizFailure, FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT);
                }
            }).throwIfError();

            sessionForYard1121().invokeRunnable(()-> {
                try {
                    MassUnit userUnitEnum = (MassUnit) UnitUtils.getMeasuredUnit(oogBack);
                    assertNotNull(userUnitEnum);
                    assertEquals("Mass unit is not Grams ", MassUnit.GRAMS, userUnitEnum);
                } catch (BizFailure inBizFailure) {
                    assertException(inBizFailure, FrameworkPropertyKeys.FRAMEWORK__NON_UNIQUE_RESULT);
                }
            }).throwIfError();

        }
        finally{
            // Cleanup deletes every DbMetafield row with this field id, whatever its scope, even
            // when an assertion above failed.
            sessionForYard1111().invokeRunnable(()-> {
                DomainQuery dq = QueryUtils.createDomainQuery("DbMetafield").addDqPredicate(PredicateFactory.eq(ConfigSettingField.MFDO_ID, UnitField.UNIT_OOG_BACK_CM.getFieldId()));
                List<DbMetafield> dbMetafields = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                for (DbMetafield dbm : dbMetafields) {
                    ArgoUtils.carefulDelete(dbm);
                }
            }).throwIfError();
        }
    }

    public void testVerifyUnitBasedOnWeightDiscrepancy() {
        final String cvId = "PAV0001";
        final String lineMat = "MAT";
        final String serviceId = "USWC";
        final String ctr = "NIUN429471";
        final String chs = "NICH429471";

        // Removes units under both the container and chassis ids, then creates vessel visit
        // PAV0001 for line MAT and the USWC itinerary and service before the SNX file is imported.
        sessionForYard1111().invokeRunnable(() -> {
            purgeUnitsByEqId(ctr);
            purgeUnitsByEqId(chs);

        }).throwIfError();
        sessionForYard1111().invokeRunnable(() -> {
            createTestVesselVisit(cvId, lineMat).getCvGkey();
            CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(serviceId, null);
            CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL, itinerary);
        }).throwIfError();
        importSnxFromFile("snxTestForPredicate.xml", getTestUserContextAtYrd1111());
        sessionForYard1111().invokeRunnable(() -> {
            // The imported unit is reloaded, and its expected discrepancy is computed locally with
            // the same yard-measured and gross weights that the predicate uses.
            UnitFacilityVisit ufv = reloadUfvById(ctr);
            assertNotNull(ufv);
            Unit unit = findUnitById(ctr);
            Double weight = getUnitWeightDiscrepancy(unit);
            // Every query also matches the unit's gkey, so other units in the database cannot
            // change the outcome. EQ with the exact value, LT with value plus 10 and GT with value
            // minus 10 must each return this visit.
            DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
                                addDqPredicate(PredicateFactory.eq(InvField.UFV_UNIT, unit.getUnitGkey())).
                                addDqPredicate(Unit.formUnitWeightDiscrepancyPredicate(InventoryBizMetafield.UNIT_WEIGHT_DISCREPANCY, PredicateVerbEnum.EQ, weight));
            List<UnitFacilityVisit> blList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            assertNotNull(" List should not be null", blList);
            assertTrue("Size should not be zero", !blList.isEmpty());
            assertTrue("List should have epected unit ", blList.contains(ufv));

            dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
                    addDqPredicate(PredicateFactory.eq(InvField.UFV_UNIT, unit.getUnitGkey())).
                    addDqPredicate(Unit.formUnitWeightDiscrepancyPredicate(InventoryBizMetafield.UNIT_WEIGHT_DISCREPANCY, PredicateVerbEnum.LT, weight + 10.0));
            blList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            assertNotNull(" List should not be null", blList);
            assertTrue("Size should not be zero", !blList.isEmpty());
            assertTrue("List should have epected unit ", blList.contains(ufv));

            dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
                    addDqPredicate(PredicateFactory.eq(InvField.UFV_UNIT, unit.getUnitGkey())).
                    addDqPredicate(Unit.formUnitWeightDiscrepancyPredicate(InventoryBizMetafield.UNIT_WEIGHT_DISCREPANCY, PredicateVerbEnum.GT, weight - 10.0));
            blList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            assertNotNull(" List should not be null", blList);
            assertTrue("Size should not be zero", !blList.isEmpty());
            assertTrue("List should have epected unit ", blList.contains(ufv));

            // Because the unit has a discrepancy value, NULL must return nothing and NOT_NULL must
            // return the visit.
            dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
                    addDqPredicate(PredicateFactory.eq(InvField.UFV_UNIT, unit.getUnitGkey())).
                    addDqPredicate(Unit.formUnitWeightDiscrepancyPredicate(InventoryBizMetafield.UNIT_WEIGHT_DISCREPANCY, PredicateVerbEnum.NULL, null));
            blList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            assertNotNull(" List should not be null", blList);
            assertTrue("Size should  be zero", blList.isEmpty());

            dq = QueryUtils.createDomainQuery("UnitFacilityVisit").
                    addDqPredicate(PredicateFactory.eq(InvField.UFV_UNIT, unit.getUnitGkey())).
                    addDqPredicate(Unit.formUnitWeightDiscrepancyPredicate(InventoryBizMetafield.UNIT_WEIGHT_DISCREPANCY, PredicateVerbEnum.NOT_NULL, null));
            blList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            assertNotNull(" List should not be null", blList);
            assertTrue("Size should not be zero", !blList.isEmpty());
            assertTrue("List should have epected unit ", blList.contains(ufv));


        }).throwIfError();
    }

    // Querying with more IN parameters than allowed must report an error
    public void testExecuteHqlQueryForMaxParameters(){
        // Reads a comma-separated list of unit ids from a test file to build an IN predicate with
        // more values than the query layer accepts.
        String[] unitIds = TestFileUtils.getFileContentsAsString("testdata/UnitIds.csv").split(",");
        DomainQuery domainQuery = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.in(InventoryField.UNIT_ID, unitIds));
        // A BizResponse serves as the collector. The lambda catches the BizFailure and appends it,
        // so the test passes only if the query failed with the too-many-parameters key.
        MessageCollector msgCollector = new BizResponse();
        sessionForYard1111().invokeRunnable(() -> {
            try {
                HibernateApi.getInstance().findEntitiesByDomainQuery(domainQuery);
            }
            catch (BizFailure bf){
               msgCollector.appendMessage(bf);
            }
        }).getMessageCollector();
        assertTrue(msgCollector.containsMessage(FrameworkPropertyKeys.CANNOT_PROCESS_FILTER_PARAMETERS_MORE_THAN_ALLOWED));
    }

    private Double getUnitWeightDiscrepancy(Unit inUnit) {
        // Starts at 0 and takes the yard-measured weight when it is present and not negative,
        // then, if gross is present and not negative, returns the absolute difference. Examples:
        // yard 2000 and gross 2300 gives 300; no yard weight and gross 2300 gives 2300; yard 2000
        // and no gross gives 2000; neither gives 0.
        Double weightDiscrepancy = 0.0;
        Double yardMeasuredWeight = inUnit.getUnitGoodsAndCtrWtKgYardMeasured();
        Double grossWeight = inUnit.getUnitGoodsAndCtrWtKg();

        if(yardMeasuredWeight != null && yardMeasuredWeight >= 0){
            weightDiscrepancy = yardMeasuredWeight;
        }
        if(grossWeight != null && grossWeight >= 0){
            weightDiscrepancy = Math.abs(weightDiscrepancy - grossWeight);
        }
        return weightDiscrepancy;
    }

    private Unit findUnitById(String inUnitId) {
        // A null id returns null. Otherwise the first match in query order is returned, and with
        // no match get(0) throws IndexOutOfBoundsException.
        if (inUnitId != null) {
            DomainQuery domainQuery = QueryUtils.createDomainQuery("Unit").addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, inUnitId));
            List<Unit> unitList = HibernateApi.getInstance().findEntitiesByDomainQuery(domainQuery);
            return unitList.get(0);
        }
        return null;
    }

    private static void setCurrentNode(String inNodeName){
        // Sets a JVM-wide system property that names the current cluster node. This method does
        // not reset it, so it persists for later code in the same process.
        System.setProperty("environment.container.identity",inNodeName);

    }

    //Test for archiving of cluster node id in history events
    public void testArchiveOfClusterNodeInHistoryEvents(){

        final Serializable[] unitGkey = new Serializable[1];
        final Serializable[] node = new Serializable[1];
        String ctrId = getUniqueId("APDU", 7);
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] eventGkey = new Serializable[1];

        // The lifecycle service is initialized in servlet mode before the try block, and the
        // finally block disposes it with the same config.
        _clusterNodeLifecycleService = (ILifecycleService)PortalApplicationContext.getBean("clusterNodeLifecycleService");
        _config = new DefaultServerConfig(ServerModeEnum.SERVLET);
        _clusterServiceBizFacade = (IClusterServiceBizFacade)PortalApplicationContext.getBean("clusterServiceBizFacade");

        _clusterNodeLifecycleService.initialize(_config);
        try {
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        // Both the facade and ClusterNodeUtils must report at least one cluster node before events
        // are recorded.
        assertTrue(!_clusterServiceBizFacade.findActiveClusterNodeNames(UserContextUtils.getSystemUserContext(),mc).isEmpty());
        assertTrue(!ClusterNodeUtils.getAllClusterNodes().isEmpty());

        setCurrentNode("Node11");

        // Creates an advised IMPORT visit, then records a UNIT_PROPERTY_UPDATE event for a
        // freight-kind change to MTY, which gives the unit a history event stamped with a cluster
        // node.
        ufvGkey[0] = createUfv(ctrId, UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT);

        sessionForYard1111().invokeRunnable(()-> {
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            Unit unit = ufv.getUfvUnit();
            unitGkey[0] = unit.getPrimaryKey();
            FieldChanges applyFcs = new FieldChanges();
            applyFcs.setFieldChange(MetafieldIdFactory.valueOf("ufvUnit.unitFreightKind"), FreightKindEnum.MTY);
            unit.updateFreightKind(FreightKindEnum.MTY);
            unit.recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, applyFcs, "Update Freight Kind");
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            // Rectifying the visit to departed puts the unit in a state that the departed-import
            // purge can act on.
            RectifyParms parms2 = new RectifyParms();
            parms2.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
            parms2.setUnitVisitState(UnitVisitStateEnum.DEPARTED);
            try {
                getMngr().rectifyUfv(UnitFacilityVisit.hydrate(ufvGkey[0]), parms2);
            } catch (BizViolation e1) {
                failOnException("no exception expected when rectifying unit out of facility: ", e1);
            }
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            Unit unit = Unit.hydrate(unitGkey[0]);
            List<Event> unitHistoryEvents = getEventManager().getEventHistory(getEvnttyp(EventEnum.UNIT_PROPERTY_UPDATE), unit);
              // The holders keep the key and node of the last UNIT_PROPERTY_UPDATE event in the
              // list. If the list is empty, both stay null, and the archive lookup later finds
              // nothing, which fails the non-empty assertion.
              for(Event event:unitHistoryEvents){
                  eventGkey[0] = event.getPrimaryKey();
                  node[0] = event.getClusterNodeId();
                  assertNotNull(node[0]);
              }
        }).throwIfError();

        // The date is derived from the departed-import retention setting. Backdating the last
        // state change, time in and time out to it, with archiving before purge switched on at
        // complex scope, lets invokePurgeBean archive and purge the unit.
        Date newDate = getValidDateForPurging(ArgoConfig.PURGE_DEPARTED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);
        sessionForCpx11().invokeRunnable(() -> {
            setSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, Boolean.TRUE);
            UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            Unit unit = ufv.getUfvUnit();
            unit.setFieldValue(InventoryField.UNIT_TIME_LAST_STATE_CHANGE,newDate);
            ufv.setFieldValue(InventoryField.UFV_TIME_IN, newDate);
            ufv.setFieldValue(InventoryField.UFV_TIME_OUT, newDate);
        }).throwIfError();
        invokePurgeBean();

        sessionForYard1111().invokeRunnable(()-> {
            // Archived events are found by the original event gkey. Each one must carry the same
            // cluster node id as the live event had before the purge.
            DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveEvent").addDqPredicate(PredicateFactory.eq(ServicesArchiveField.AR_EVNT_ORIGINAL_GKEY, eventGkey[0]));
            List<ArchiveEvent> archivedUnitHistoryEvents = _hibernateApi.findEntitiesByDomainQuery(archiveDq);
            assertTrue("Archived Unit Events is empty", !archivedUnitHistoryEvents.isEmpty());
            for (ArchiveEvent archiveEvent : archivedUnitHistoryEvents) {
                String nodeId = archiveEvent.getArEventClusterNode();
                assertNotNull(nodeId);
                assertTrue(nodeId.equals(node[0]));
            }
        }).throwIfError();
        } finally {
            _clusterNodeLifecycleService.dispose(_config);
        }
    }

}
