package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DigitalAssetTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;
import java.io.Serializable;
import junit.framework.TestCase;

/**
 * Integration tests that change units through business requests and the transload manager, then
 * check the results in separate transactions scoped to yard 1111 or 1112.
 */
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Registers a Groovy notice on UNIT_PROPERTY_UPDATE for this container. The script copies
     * consignee to shipper only when the event reports the consignee changed. Setting consignee
     * "SHPR" must therefore leave shipper "SHPR".
     */
    public void testGroovyWasFieldChanged() {
        final String ctrId = "GFCU16319786";
        // One-element arrays let the anonymous callbacks pass keys back out, since captured locals
        // must be effectively final.
        final Long[] ufvGkey = new Long[1];
        final Long[] unitGkey = new Long[1];
        final Object[] nrGkey = new Object[1];
        String shipperIdOne = "SHPR";
        String shipperIdTwo = "CSGN";

        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // clean up previously created test units
                    purgeUnitsByEqId(ctrId);
                    // Leftover units or notices from an earlier run on the same id are removed
                    // first, so they cannot fire or match here.
                    purgeNoticeRequestWithId(ctrId);
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_PROPERTY_UPDATE);
                    // The event type is marked notifiable before the notice request below is
                    // created against it.
                    eventType.setFieldValue(ServicesField.EVNTTYPE_IS_NOTIFIABLE, Boolean.TRUE);
                    // Both shippers are created up front so the ids used later refer to existing
                    // records.
                    Shipper.findOrCreateShipper(shipperIdOne, shipperIdOne);
                    Shipper.findOrCreateShipper(shipperIdTwo, shipperIdTwo);
                }
            });

            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // add event listener
                    NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
                    EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_PROPERTY_UPDATE);
                    NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, ctrId, "test.user@mail.example");
                    nrGkey[0] = nr.getNoticeGKey();
                    nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
                    nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test event.wasFieldChanged() by Groovy...");

                    // Model Groovy script.
                    String groovyCode = "api.log(\"EVENT_PROPS: \" + event.event.properties)\n" +
                            "def unit = event.getEntity();\n" +
                            "println(\"***********GoodsConsigneeName Field change is**\t\"+event.wasFieldChanged(\"GoodsConsigneeName\"));\n" +
                            "if(event.wasFieldChanged(\"GoodsConsigneeName\")){\n" +
                            "unit.setFieldValue(\"unitGoods.gdsShipperBzu\",unit.getFieldValue(\"unitGoods.gdsConsigneeBzu\"));\n" +
                            "}";
                    // The script becomes the notice template. It acts only when
                    // wasFieldChanged("GoodsConsigneeName") is true for the event being handled.
                    nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE,  groovyCode);
                }
            });
            assertTrueResponseSuccess(mc);

            // Create Ufv...
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                    Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
                }
            });

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // This override declares no checked exceptions, so a BizViolation from
                    // building the visit is turned into a test failure here.
                    try { // fabricate Ufv in s40Yard
                        UnitFacilityVisit ufv = makeUfv(ctrId,  UfvTransitStateEnum.S40_YARD);
                        //Save the Ufv
                        ufvGkey[0] = ufv.getUfvGkey();
                        Unit unit = ufv.getUfvUnit();
                        //Set Import and FCL
                        unit.updateCategory(UnitCategoryEnum.IMPORT);
                        unit.updateFreightKind(FreightKindEnum.FCL);
                        unitGkey[0] = unit.getUnitGkey();
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

            FieldChanges unitChanges = new FieldChanges();
            unitChanges.setFieldChange(UnitField.GDS_CONSIGNEE_AS_STRING, "SHPR");
            // Targets the visit made above through its gkey array. The change is submitted as a
            // separate request, outside the test's own transactions.
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", unitChanges, ufvGkey);
            request.addCrudOperation(crud);

            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdatePhysicalStatus");
            assertTrueResponseSuccess(response);
            // The pause here and at the start of the next transaction give the notice action time
            // to finish before the shipper is read.
            sleep(3);


            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    sleep(1);
                    Unit unit = UnitUfvSaTestSuite.this.reloadUnitById(ctrId);
                    // Shipper only becomes "SHPR" if the script ran and saw the consignee change.
                    TestCase.assertTrue("SHPR".equals(unit.getUnitGoods().getShipperAsString()));
                }
            });


        } finally {
            // Runs even when an assertion fails, so the notice request never outlives the test.
            // The unit itself is left and purged at the next start.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // clean up the notice request
                    UnitUfvSaTestSuite.this.purgeNoticeRequestWithId(ctrId);
                }
            });
        }

    }


    /**
     * Loads the GvyStuffUnit plugin from the classpath and calls it from a notice on UNIT_REROUTE.
     * Changing the POD of an empty import is expected to end as an FCL export still in this yard.
     */
    public void testStuffUnitViaGroovy() {
        final String ctrId = "STUF17114786";
        final Long[] ufvGkey = new Long[1];
        final Long[] unitGkey = new Long[1];
        String groovyStripUnitClass = "GvyStuffUnit.groovy";
        String groovyStripUnitPlugin = "GvyStuffUnit";
        final Object[] nrGkey = new Object[1];

        try {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // clean up previously created test units
                    purgeUnitsByEqId(ctrId);
                    purgeNoticeRequestWithId(ctrId);
                }
            });


            MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // add event listener
                    NoticeManager noticeManager = (NoticeManager) Roastery.getBean("noticeManager");
                    EventType eventType = EventType.resolveIEventType(EventEnum.UNIT_REROUTE);
                    NoticeRequest nr = noticeManager.createContainerNoticeRequest(eventType, ctrId, "test.user@mail.example");
                    nrGkey[0] = nr.getNoticeGKey();
                    nr.setFieldValue(ServicesField.NOTICE_ACTION, NoticeActionEnum.GROOVY);
                    nr.setFieldValue(ServicesField.NOTICE_DESCRIPTION, "Test StuffUnit by Groovy...");

                    //Plugin Groovy Code
                    String groovyScript = loadFileAsStringFromClasspath(groovyStripUnitClass);
                    DigitalAsset digitalAsset = DigitalAsset.findGroovyClass(groovyStripUnitPlugin);
                    // An asset left by an earlier run is updated in place rather than created a
                    // second time.
                    boolean isCreating = digitalAsset == null;
                    if (isCreating) {
                        digitalAsset = DigitalAsset.createDigitalAsset(DigitalAssetTypeEnum.GROOVY, groovyStripUnitPlugin, groovyStripUnitPlugin, groovyScript.getBytes());
                        HibernateApi.getInstance().save(digitalAsset);
                    } else if (groovyScript != null) {
                        FieldChanges newChanges = new FieldChanges();
                        newChanges.setFieldChange(ArgoBizMetafield.DA_GROOVY_CODE, groovyScript);
                        digitalAsset.applyFieldChanges(newChanges);
                    }

                    // Model Groovy script as Notice code.
                    String groovyCode = "api.log(\"EVENT_PROPS: \" + event.event.properties)\n" +
                            "def unit = event.getEntity();\n" +
                            "def stuffUnit = api.getGroovyClassInstance(\"GvyStuffUnit\");\n" +
                            "stuffUnit.execute(unit.getFieldValue(\"unitId\"));";
                    nr.setFieldValue(ServicesField.NOTICE_MSG_TEMPLATE,  groovyCode);
                }
            });
            assertTrueResponseSuccess(mc);

            // Empty Import Triac Unit
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                    Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
                    ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
                }
            });


            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try { // fabricate Ufv in s40Yard
                        UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                        //Save the Ufv
                        ufvGkey[0] = ufv.getUfvGkey();
                        Unit unit = ufv.getUfvUnit();
                        //Set Import and MTY
                        unit.updateCategory(UnitCategoryEnum.IMPORT);
                        unit.updateFreightKind(FreightKindEnum.MTY);
                        unitGkey[0] = unit.getUnitGkey();
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            // The routing point is resolved in its own short session. Only its gkey is used after
            // the session ends.
            startHibernateAtYard1111();
            RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
            endHibernate();
            BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

            FieldChanges changes = new FieldChanges();
            changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
            CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, ufvGkey);
            request.addCrudOperation(crud);

            // The test expects this POD change to raise the reroute event that the notice listens
            // for.
            BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateRouting");
            assertTrueResponseSuccess(response);

            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // The unit is looked up as EXPORT, since stuffing should have changed its
                    // category. The id must match ctrId.
                    Unit unit = UnitUfvSaTestSuite.this.getUnitAfterGroovyExecution("STUF17114786",UnitCategoryEnum.EXPORT);
                    TestCase.assertNotNull("Groovy Executed Unit not found", unit);
                    LocPosition unitCurrentPos = unit.findCurrentPosition();
                    TestCase.assertTrue(unitCurrentPos.isYardPosition());
                    TestCase.assertTrue(ContextHelper.getThreadYard().getYrdId().equals(unitCurrentPos.getPosLocId()));
                    TestCase.assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
                    TestCase.assertEquals(FreightKindEnum.FCL, unit.getUnitFreightKind());
                }
            });


        } finally {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // clean up the notice request and the groovy plugin
                    purgeNoticeRequestWithId(ctrId);
                    // Deleting the plugin means the next run finds no asset and creates it fresh
                    // from the classpath file.
                    DigitalAsset plugin1 = DigitalAsset.findGroovyClass("GvyStuffUnit");
                    UnitUfvSaTestSuite.this._hibernateApi.delete(plugin1, true);
                }
            });
        }
    }

    /**
     * The unit is built in yard 1112, stuffed from a yard 1111 session, and checked again from
     * yard 1112.
     */
    public void testStuffUnitNormalModeAnotherYard() {
        final String ctrId = "STUF17114785";

        // Slot 0 holds the original visit. Slot 1 holds the visit returned by the stuff operation,
        // which is the one checked afterwards.
        final Serializable[] ufvGkey = new Serializable[2];
        final Serializable[] unitGkey = new Serializable[1];

        sessionForYard1112().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // clean up previously created test units
                purgeUnitsByEqId(ctrId);
            }
        });

        // Empty Storage Unit
        sessionForYard1112().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                Container ctr = findOrCreateTestCtr(ctrId, "4200", line.getBzuId());
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            }
        });
        sessionForYard1112().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try { // fabricate Ufv in s40Yard
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    //Save the Ufv
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    //Set Storage and MTY
                    unit.updateCategory(UnitCategoryEnum.STORAGE);
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        // stuff the unit from the other yard
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnit(unitGkey[0]);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                try {
                    UnitFacilityVisit strippedUfv = tm.coreStuffUfv(unit.getUnitActiveUfv(), null);
                    ufvGkey[1] = strippedUfv.getUfvGkey();

                } catch (BizViolation inBizViolation) {
                    failOnException("Unit Strip failed...", inBizViolation);
                }

            }
        });

        sessionForYard1112().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUfv(ufvGkey[1]).getUfvUnit();
                LocPosition unitCurrentPos = unit.findCurrentPosition();
                TestCase.assertTrue(unitCurrentPos.isYardPosition());
                // The thread yard here is 1112, so the unit must still sit in the yard where it
                // was built, not the yard that ran the stuff.
                TestCase.assertEquals(ContextHelper.getThreadYard().getYrdId(), unitCurrentPos.getPosLocId());
                TestCase.assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
                TestCase.assertEquals(FreightKindEnum.FCL, unit.getUnitFreightKind());

            }
        });
    }


    /**
     * Runs in one long session instead of callbacks. The unit goes through discharge, load back
     * onto the same vessel, and a second discharge before stuffing, and the stuffed visit must
     * stay ACTIVE.
     */
    public void testStuffUnitAfterLoadandDischarge() throws BizViolation {

        // The storage cue set here is cleared in the finally block so it does not carry over into
        // other tests.
        setStorageCueCpx();
        startHibernateAtYard1111();
        ContextHelper.setThreadDataSource(DataSourceEnum.TESTING);

        Yard yard = ContextHelper.getThreadYard();
        Facility facility = yard.getYrdFacility();
        Complex complex = facility.getFcyComplex();

        String ctrId = "TEST0023447";
        String cvId = "TSCVST";
        String lineId = "MSON";

        LineOperator line = LineOperator.findOrCreateLineOperator(lineId);

        purgeUnitsByEqId(ctrId, complex);
        // Clears the unit and any earlier visits with this id in the complex, so the vessel visit
        // below is new.
        purgeAllVisits(complex, cvId);

        String currentPort = facility.getFcyRoutingPoint().getPointId();

        CarrierVisit cv = getVvFinder().createTestVesselVisit(facility, "MCLSS", "TSCV", lineId, cvId, "TSCVSL", "TSCVSLNM", "TSCVLYD", "TSCVCAL", "TSCVIBVYG", "TSCVOBVYG", null);
        cv.getCvCvd().getCvdItinerary().addCarrierCall("HJH", "1", "H", new String[]{"NYC", "BOS"});
        // The second call is at this facility's own routing point, the port where the unit is
        // discharged and loaded.
        cv.getCvCvd().getCvdItinerary().addCarrierCall(currentPort, "1", "L", new String[]{"NYC", "BOS"});
        Long cvGkey = cv.getCvGkey();
        EquipType eqtyp = EquipType.findEquipType("2200");
        Unit unit = null;
        UnitFacilityVisit ufv = null;
        UnitFacilityVisit stuffedUfv = null;
        try {
            UserContext user = ContextHelper.getThreadUserContext();
            ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");

            user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue());

            Container ctr = findOrCreateTestContainer(ctrId, eqtyp.getEqtypId());
            ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "121212", null);

            // The vessel is moved to INBOUND, and the unit's outbound carrier is set to the same
            // vessel, before ARRIVED. This puts the unit on board an arrived vessel that it can
            // also be loaded back onto.
            cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            ufv.setFieldValue(InventoryField.UFV_ACTUAL_OB_CV, cv);
            ufv.setFieldValue(InventoryField.UFV_INTENDED_OB_CV, cv);
            getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.ARRIVED, cv, null, false);


            unit = ufv.getUfvUnit();
            unit.setFieldValue(InventoryField.UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
            unit.setFieldValue(InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            unit.setFieldValue(InventoryField.UNIT_LINE_OPERATOR, line);
            // The unit must still be ACTIVE after arrival, or the discharge that follows would not
            // apply to a live visit.
            assertEquals(UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());

            getMngr().dischargeUnitFromInboundVisit(ufv, cv.getCvCvd(), null, null, null);
            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());

            getMngr().loadUnitToOutboundVisit(ufv, cv, null, "123456", null);

            // The second discharge after the load must again leave the unit in the yard. Stuffing
            // below uses the active visit as it stands after this round trip.
            getMngr().dischargeUnitFromInboundVisit(ufv, cv.getCvCvd(), null, null, null);
            assertTrue(ufv.getUfvLastKnownPosition().isYardPosition());


            TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
            stuffedUfv = tm.stuffUnit(unit.getUnitActiveUfv(), null, false, null, "stuffed");
            assertEquals(UnitVisitStateEnum.ACTIVE, stuffedUfv.getUfvVisitState());

        } catch (BizViolation bv) {
            failOnException("", bv);
            // The return happens after the failure is recorded, and the finally block still closes
            // the session.
            return;
        } finally {
            // Closes the session even when a step fails, so the next test does not start inside
            // this one's transaction.
            endHibernate();
            nullifyStorageCueCpx();

        }
    }

}
