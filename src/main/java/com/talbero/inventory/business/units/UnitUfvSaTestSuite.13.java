package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PredicateParmEnum;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.reference.ReferenceField;
import com.talbero.reference.business.locale.RefCountry;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.AutoUpdateFlag;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceTestUtils;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {
    private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);

    public void testStuffUnitWithAutoUpdateRule() throws BizViolation {
        String ctrId = "USRU1234666";
        // One-element arrays let the anonymous callbacks below write the gkeys back, because Java
        // only lets inner classes capture effectively final locals.
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] unitGkey = new Serializable[1];
        String holdName = "PAYMENT_HOLD";
        String bizSrvName = "PAYMENT_HOLD_SRV";
        String ruleName = "STORAGE_HOLD";
        Unit unit = null;
        UnitFacilityVisit ufv = null;

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //delete existing unit
                // Find the complex where this test is to be run
                Yard yard = ContextHelper.getThreadYard();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();
                //delete any units matching our test CTR id.
                purgeUnitsByEqId(ctrId, complex);
                // Runs in its own transaction, after any units for the test container are purged
                // and before the hold and rule are set up again.
                ServiceTestUtils.deleteAutoUpdateRule(AutoUpdateRule.findAutoUpdateRule(ruleName).getAutorlGkey());
            }
        });

        MessageCollector mc = createHoldOrPermission(EventEnum.UNIT_DELIVER.getKey(), holdName, bizSrvName, ServiceRuleTypeEnum.SIMPLE_HOLD, true, false);
        assertTrueResponseSuccess(mc);

        startHibernateAtYard1111();
        //Create Auto update rule for creating unit with category Storage and UNIT_ACTIVATE Event. When unit is created with category Storage this rule should get triggered.
        ValueObject vaoAll = createVaoEntry(0, null, PredicateVerbEnum.AND, null);
        ValueObject vao;
        ValueHolder[] childPredicates = new ValueHolder[1];
        vao = createVaoEntry(0, InventoryField.UNIT_CATEGORY, PredicateVerbEnum.EQ, UnitCategoryEnum.STORAGE);
        childPredicates[0] = vao;
        vaoAll.setFieldValue(SimpleSavedQueryField.PRDCT_CHILD_PRDCT_LIST, childPredicates);
        SavedPredicate sp = new SavedPredicate(vaoAll);
        // The event type must be "UNIT_ACTIVATE" for the rule to fire when the unit is created as
        // STORAGE, as the comment above says.
        AutoUpdateRule autoUpdateRule = ServiceTestUtils.findOrCreateAutoUpdateRule(ruleName, EventType.findEventType("UNIT_ACTIVATE"), sp, null, null);
        //Links PAYMENT_HOLD to the auto update rule as a release flag. No hold should remain on the unit after it is stuffed and its category becomes Export.
        FlagType holdOrPermFlagType = FlagType.findFlagType(holdName);
        AutoUpdateFlag holdUpdateFlag1 = AutoUpdateFlag.findAutoUpdateFlag(holdOrPermFlagType, autoUpdateRule);
        // The flag is only created when none exists for this flag type and rule, so repeated runs
        // never add a second link.
        if (holdUpdateFlag1 == null) {
            holdUpdateFlag1 = new AutoUpdateFlag();
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_AUTO_UPDATE_RULE, autoUpdateRule);
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_FLAG_TYPE, holdOrPermFlagType);
            holdUpdateFlag1.setFieldValue(ServicesField.AUTOFLAG_IS_RELEASE, Boolean.TRUE);
            _hibernateApi.saveOrUpdate(holdUpdateFlag1);
        }
        endHibernate();

        startHibernateAtYard1111();
        try {
            LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
            //					createContainer.
            Container ctr = findOrCreateTestCtr(ctrId, "2200", line.getBzuId());
            ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());

            // Create an active UFV for the test
            ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            // This slot holds the original UFV's gkey only until line 151 overwrites it with the
            // stuffed UFV's gkey. The load at line 159 depends on that overwrite.
            ufvGkey[0] = ufv.getUfvGkey();
            unit = ufv.getUfvUnit();
            // STORAGE matches the rule's only predicate (UNIT_CATEGORY EQ STORAGE). Any other
            // category here would keep the rule from selecting this unit.
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            unit.updateFreightKind(FreightKindEnum.MTY);
            unitGkey[0] = unit.getUnitGkey();
            assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1111();
        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
        sm.applyHold(holdName, unit, null, null, "Payment Hold");
        // The literal must stay equal to holdName. The final assertNull checks that this same hold
        // is gone after stuffing.
        assertEquals("PAYMENT_HOLD", unit.getUnitAppliedHoldOrPermName());
        endHibernate();

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnit(unitGkey[0]);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                try {
                    // Stuff into normal yard transient unit
                    UnitFacilityVisit stuffedUfv = tm.stuffUnit(unit.getUnitActiveUfv(),  // UFV to stuff into
                            null,      // CV
                            false,   // force
                            null, // tag
                            "stuffed");     //note
                    ufvGkey[0] = stuffedUfv.getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Unit Stuff failed...", inBizViolation);
                }
            }
        });
        //Check the holds are removed and category is set to EXPORT after unit got stuffed.
        startHibernateAtYard1111();
        // ufvGkey[0] now refers to the UFV returned by stuffUnit, so the checks below apply to the
        // stuffed unit and not the original storage unit.
        ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);
        assertNotNull(ufv);
        unit = ufv.getUfvUnit();
        assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        assertNull(unit.getUnitAppliedHoldOrPermName());
        endHibernate();
    }

    /**
     * Builds one saved-predicate node. Order is stored as a Long, and the node is never negated
     * and takes no parameter. The AND root passes null metafield and value.
     */
    private ValueObject createVaoEntry(long inOrder, MetafieldId inMetafieldId, PredicateVerbEnum inVerbEnum, Object inValue) {
        ValueObject vao = new ValueObject("SavedPredicate");
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_METAFIELD, inMetafieldId);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_VERB, inVerbEnum);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_VALUE, inValue);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_UI_VALUE, null);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_ORDER, new Long(inOrder));
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_NEGATED, Boolean.FALSE);
        vao.setFieldValue(SimpleSavedQueryField.PRDCT_PARAMETER_TYPE, PredicateParmEnum.NO_PARM);
        return vao;
    }

    public void testStuffUnitWithChassis() throws BizViolation {

        startHibernateAtYard1111();
        //Get the complex where the test is to be run
        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();
        String ctrId = "TEST0023447";
        String cvId = "TSCVST";
        String lineId = "MSON";
        String chsId = getUniqueId("APDZ", 7);
        LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
        // Create test data.
        purgeUnitsByEqId(ctrId, complex);
        purgeAllVisits(complex, cvId);
        String currentPort = facility.getFcyRoutingPoint().getPointId();

        CarrierVisit cv = getVvFinder().createTestVesselVisit(
                facility,
                "MCLSS",
                "TSCV",
                lineId, //line id
                cvId,
                "TSCVSL", //vessel id
                "TSCVSLNM", //vessel name
                "TSCVLYD",
                "TSCVCAL",
                "TSCVIBVYG",
                "TSCVOBVYG",
                null);
        cv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
        cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});

        cv.getCvGkey();

        Serializable unitGkey = null;
        EquipType eqtyp = EquipType.findEquipType("2200");
        Unit unit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit stuffedUfv = null;


        endHibernate();

        try {
            startHibernateAtYard1111();
            UserContext user = ContextHelper.getThreadUserContext();
            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
            user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());

            findOrCreateTestContainer(ctrId, eqtyp.getEqtypId());


            try {
                unitGkey = createYardbornUnitAndUfv(
                        ctrId,
                        cv,
                        cv,
                        UfvTransitStateEnum.S40_YARD,
                        UnitCategoryEnum.STORAGE,
                        "F07G.1");
            } catch (BizViolation inBizViolation) {
                failOnException("Unit could not be created!", inBizViolation);
            }
            endHibernate();

            startHibernateAtYard1111();

            unit = Unit.hydrate(unitGkey);
            ufv = unit.getUnitActiveUfv();
            unit.setFieldValue(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);

            assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
            // Stuffing is tested from a yard position. The unit was created at "F07G.1" with
            // transit state S40_YARD.
            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

            try {
                // A chassis failure is only logged, so the test goes on. The assertNotNull at line
                // 284 then fails, because no carriage was attached.
                Chassis chs = Chassis.findOrCreateChassis(chsId, "CH20", DataSourceEnum.TESTING);
                if (chs != null) {

                    unit.attachCarriage(chs);
                }
            } catch (BizViolation inBizViolation) {
                LOGGER.error(inBizViolation.getMessage());
            }

            // Flushes the attach before the session ends, so the reload at line 272 sees the
            // chassis on the unit.
            _hibernateApi.flush();
            endHibernate();


            TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");

            startHibernateAtYard1111();
            unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
            // Stuff into normal yard transient unit
            stuffedUfv = tm.stuffUnit(unit.getUnitActiveUfv(),  // UFV to stuff into
                    null,      // CV
                    false,   // force
                    null, // tag
                    "stuffed");     //note

            assertEquals(UnitVisitStateEnum.ACTIVE, stuffedUfv.getUfvVisitState());

            Unit stuffedUnit = stuffedUfv.getUfvUnit();
            UnitEquipment stuffedUnitCarriage = stuffedUnit.getUnitCarriageUe();
            // The chassis attached before stuffing must still be the carriage of the unit returned
            // by stuffUnit.
            assertNotNull("Carriage no longer attached to Unit", stuffedUnitCarriage);
            endHibernate();
        } catch (BizViolation bv) {
            failOnException("", bv);
        }
    }

    public void testStripUnitWithoutGoodsID() {
        String ctrId = "SENR1111222";
        // Slot 0 holds the original UFV and slot 1 the stripped one. Slot 1 stays null unless
        // stripUnit returns.
        final Long[] ufvGkey = new Long[2];
        final Long[] unitGkey = new Long[1];

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
        //					createContainer.
        Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
        assertTrue("Container is not created ", ctr != null);

        ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
        endHibernate();

        startHibernateAtYard1111();
        Unit unit = null;
        try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            ufvGkey[0] = ufv.getUfvGkey();
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.EXPORT);
            unit.updateFreightKind(FreightKindEnum.FCL);
            unitGkey[0] = unit.getUnitGkey();
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        unit = reloadUnit(unitGkey[0]);
        TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
        try {
            UnitFacilityVisit strippedUfv = tm.stripUnit(unit.getUnitActiveUfv(), null, true, null, "stripped");
            ufvGkey[1] = strippedUfv.getUfvGkey();
        } catch (BizViolation inBizViolation) {
            // Only a required-field violation is accepted. A violation with any other message key
            // fails the test here.
            assertTrue(" ", inBizViolation.getMessageKey().equals(FrameworkPropertyKeys.VALIDATION__REQUIRED_FIELD));
        }

        // Passes only when stripUnit did not return a UFV. A successful strip sets slot 1 and
        // fails the test.
        assertTrue("The Unit is Stripped ", ufvGkey[1] == null);
        endHibernate();
    }

    public void testDeriveUnitCategory() {

        startHibernateAtYard1111();
        Facility facility = ContextHelper.getThreadFacility();
        RoutingPoint currentPort = facility.getFcyRoutingPoint();

        RoutingPoint sea = RoutingPoint.findOrCreateRoutingPoint("SEA", "USSEA");
        RoutingPoint oak = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");

        UnitManager um = getMngr();

        // set this to true up top
        PersistenceTemplate pt = new PersistenceTemplate(getTestUserContextAtYrd1111());
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                setSetting(InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY, true);
            }
        });

        LOGGER.info("calling driveUnitCategory method of UnitManager");

        UnitCategoryEnum category = null;

        RefCountry polCntry = null;
        RefCountry podCntry = null;

        DomainQuery dq = QueryUtils.createDomainQuery("RefCountry").addDqPredicate(PredicateFactory.eq(ReferenceField.CNTRY_CODE, "US"));
        List list = _hibernateApi.findEntitiesByDomainQuery(dq);
        assertNotNull("Country list is null.", list);
        assertTrue("No country found with country code US.", !list.isEmpty());
        RefCountry country = (RefCountry) list.get(0);


        dq = QueryUtils.createDomainQuery("UnLocCode").addDqPredicate(PredicateFactory.eq(ArgoRefField.UNLOC_PLACE_CODE, "SEA"));
        list = _hibernateApi.findEntitiesByDomainQuery(dq);
        assertNotNull("Place list is null", list);
        assertTrue("No place found with place code SEA.", !list.isEmpty());

        dq = QueryUtils.createDomainQuery("RoutingPoint").addDqPredicate(PredicateFactory.eq(ArgoRefField.POINT_ID, "SEA"));
        list = _hibernateApi.findEntitiesByDomainQuery(dq);
        assertNotNull("Routing point is null", list);
        assertTrue("No routing point found with id 'SEA'.", !list.isEmpty());

        // Every routing point with id SEA must have the same country as the SEA point found at
        // line 340. polCntry is reset from that point on each pass.
        for (Object aPointList : list) {
            RoutingPoint point = (RoutingPoint) aPointList;
            polCntry = sea.getPointUnLoc().getUnlocCntry();
            LOGGER.info("Found a place with same routing point code as lax. It has place code id [" + point.getPointUnlocId() + "] and country [" + point.getPointUnLoc().getUnlocCntry()
                    + "] with lax place code id [" + sea.getPointUnlocId() + "] and country [" + sea.getPointUnLoc().getUnlocCntry() + "]");
            assertEquals("Found a place with same routing point code as lax. It has place code id [" + point.getPointUnlocId() + "] and country [" + point.getPointUnLoc().getUnlocCntry()
                    + "] with lax place code id [" + sea.getPointUnlocId() + "] and country [" + sea.getPointUnLoc().getUnlocCntry() + "]", point.getPointUnLoc().getUnlocCntry(), polCntry);
        }

        // This only applies when the loop did not set polCntry. Line 375 already requires at least
        // one match.
        if (sea != null && polCntry == null) {
            polCntry = sea.getPointUnLoc().getUnlocCntry();
        }

        if (oak != null) {
            podCntry = oak.getPointUnLoc().getUnlocCntry();
        }

        assertTrue("Config Setting Should be true", InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext()));
        assertNotNull("polCntry", polCntry);
        assertNotNull("podCntry", podCntry);
        // Precondition for the domestic case: the SEA and OAK points must resolve to the same
        // country, or DOMESTIC cannot be expected.
        assertTrue("ObjectUtils.equals(polCntry=" + polCntry.getCntryName() + ", podCntry= " + podCntry.getCntryName() + " ) ", ObjectUtils.equals(polCntry, podCntry));

        // This repeats the expected domestic rule locally. The setting must be on, and both
        // countries must be non-null and equal. When it fails, the logs below show which part
        // failed before the assert at line 411.
        if (InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext()) &&
                polCntry != null && podCntry != null && ObjectUtils.equals(polCntry, podCntry)) {
            category = UnitCategoryEnum.DOMESTIC;

        } else {
            LOGGER.error("Failed to compute Domestic category:  ");
            LOGGER.error("InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext())" + InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY.isOn(ContextHelper.getThreadUserContext()));
            LOGGER.error("polCntry:  " + polCntry);
            LOGGER.error("podCntry:  " + podCntry);
            LOGGER.error("ObjectUtils.equals(polCntry, podCntry):  " + ObjectUtils.equals(polCntry, podCntry));
        }

        assertEquals("Category should have been Domestic", UnitCategoryEnum.DOMESTIC, category);
        // UnitManager must agree with the local rule for SEA to OAK when no carrier visit is
        // given.
        assertEquals(UnitCategoryEnum.DOMESTIC, um.deriveUnitCategory(sea, oak, currentPort, null, null));

        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Turned off so the itinerary-based assertions below are decided without the
                // domestic rule.
                setSetting(InventoryConfig.SUPPORTS_DOMESTIC_CATEGORY, false);
            }
        });

        VesselVisitFinder vvf = getVvFinder();
        CarrierVisit cv = vvf.createTestVesselVisit(
                facility,        //Facility
                "JCLASS",
                "DSC",
                "POPEYE",
                "DSC",
                "DSCVES1",  //Vessel id
                "DSCVESNM1",    //Vessel name
                "DSCLYD1",
                "DSCCAL1",
                "DSCIBVOY1",  //in voy
                "DSCOBVOY1", //out voy
                null);
        cv.getCvCvd().getCvdItinerary().addCarrierCall("HKG", "1", "H", new String[]{});
        cv.getCvCvd().getCvdItinerary().addCarrierCall("SIN", "1", "H", new String[]{});
        // The expected categories below depend on this itinerary. HKG and SIN are called first,
        // then the current port with "NYC" as its only listed point.
        cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort.getPointId(), "1", "L", new String[]{"NYC"});


        assertEquals(UnitCategoryEnum.IMPORT, um.deriveUnitCategory(getRoutingPoint6(), getRoutingPoint1(), currentPort, null, cv));
        // The only change from line 440 is the discharge point, NYC, which is listed on the
        // current-port call. That is the case expected to give TRANSSHIP.
        assertEquals(UnitCategoryEnum.TRANSSHIP, um.deriveUnitCategory(getRoutingPoint6(), RoutingPoint.findRoutingPoint("NYC"), currentPort, null, cv));
        assertEquals(UnitCategoryEnum.THROUGH, um.deriveUnitCategory(getRoutingPoint6(), getRoutingPoint5(), currentPort, null, cv));
        assertEquals(UnitCategoryEnum.THROUGH, um.deriveUnitCategory(getRoutingPoint6(), getRoutingPoint4(), currentPort, null, cv));
        // The same discharge point as line 443 is expected to give EXPORT when the load point is
        // getRoutingPoint1() instead of getRoutingPoint6().
        assertEquals(UnitCategoryEnum.EXPORT, um.deriveUnitCategory(getRoutingPoint1(), getRoutingPoint4(), currentPort, null, cv));
        endHibernate();
    }
}
