package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.VesselVisitFinder;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventFieldChange;
import com.talbero.services.business.rules.EventType;

import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.jetbrains.annotations.Nullable;

/**
 * This test suite tests Unit Update routing(service action).
 */
public class UnitUpdateRoutingSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Line operator id given to most carrier visits built here and to the scoped business unit
     * from getMatBizUnit, so a unit's line and its visit's line agree.
     * testFieldIntendedAndActualOutBoundCV is the one test that gives its visits other line ids
     * and adds MAT only as a partner line.
     */
    protected static final String MAT = "MAT";

    /**
     * Passes the test method name to the base case; in the JUnit 3 model used here, suite() builds
     * one instance per test method and each instance runs only the method it was named for.
     */
    public UnitUpdateRoutingSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * TestSuite(Class) collects only public methods whose names start with test, so
     * donottestValidateRoutingPinNumberDBSize is built and compiled but never run by this suite.
     */
    public static Test suite() {
        return new TestSuite(UnitUpdateRoutingSaTestSuite.class);
    }

    // --------------------------------
    // Test Fixture
    // --------------------------------
    protected void setUp() throws Exception {
        // The base fixture runs first, then the log level for this class only is set to INFO, so
        // that level holds for the whole test method.
        super.setUp();
        LogUtils.setLogLevel(getClass(), Level.INFO);
    }

    protected void tearDown() throws Exception {
        // Only delegates to the base teardown; test data is removed by purges at the start of each
        // test, or avoided with unique ids, rather than cleaned up here.
        super.tearDown();

    }

    /**
     * to Test Routing Cv with next fcy and not in Itenary.
     */
    public void testUpdateRoutingCvWithNextFcyAndNotInItenary() {

        // Fixed ids rather than unique ones, so the purge that follows must remove any unit or
        // visit a previous run left under these ids before new ones are created.
        final String ctrId = "MTUR1232456";
        final String cvId = "MUR15742";

        // The cleanup runs in its own callback before any creation, so the unit and visit built
        // below are the only ones with these ids when the routing request is made.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        // The one-element array lets the anonymous callback pass the new visit's gkey back out,
        // because an inner class can only capture final locals; updateRouting also takes the key
        // in this array form.
        final Long[] ufvGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Routing Point
                RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    // Line operator comes from getMatBizUnit, matching the MAT line passed to
                    // createTestVesselVisit below.
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    Routing routing = unit.getUnitRouting();
                    routing.setRtgPOD1(pod1);
                    unit.getUnitGoods().setDestination("KAH");
                } catch (BizViolation inBizViolation) {
                    // The update calls above declare BizViolation, which doInTransaction cannot
                    // throw, so it is turned into a test failure here with an empty message.
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit
        final Long[] bargeVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The finder is fetched from the bean registry; the visit it creates is tied to
                // the service built from the point list, which supplies the itinerary the POD is
                // checked against.
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

                // Carrier Service
                CarrierService service = findOrCreateVesselService(
                        cvId,
                        cvId,
                        new String[]{"USLAX", "USOAK", "NZAKL", "NZLYT", "CNHKG", "SGSIN"});

                // Carrier Visit
                CarrierVisit bargeVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        cvId,
                        service.getSrvcId(),
                        MAT,
                        "MTUR01",
                        "MTR01",
                        "DECLARED CV",
                        "MTRL01",
                        "MTRC01",
                        "MTIB01",
                        "MTOB01",
                        null);
                // This visit gets a next facility from getFcy112; the no-next-facility variant in
                // testUpdateRoutingCvNoNextFcyAndNotInItenary expects the same failure.
                bargeVisit.setCvNextFacility(getFcy112());
                bargeVisitGkey[0] = bargeVisit.getCvGkey();
            }
        }); //end of creation of cv

        // Only the declared outbound visit is sent; the POD KAH stored at creation is what
        // conflicts with the visit's itinerary.
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);

        BizResponse response = updateRouting(ufvGkey, changes);
        // The import unit with a POD outside the itinerary is rejected with ROUTING_ERROR5.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);
    }

    /**
     * to Test POD not in Itenary
     */
    public void testUpdateRoutingPODNotInItenary() {
        final String ctrId = "MTURPOD2456";
        final String cvId = "POD15742";

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        // Unlike the previous test, this unit is given no POD at creation; only its line and
        // import category are set.
        final Long[] ufvGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit

        final Long[] bargeVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

                //Carrier Service
                CarrierService service = findOrCreateVesselService(
                        cvId,
                        cvId,
                        new String[]{"USLAX", "USOAK", "NZAKL", "NZLYT", "CNHKG"});
                // Carrier Visit
                CarrierVisit bargeVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        cvId,
                        service.getSrvcId(),
                        MAT,
                        "PODR01",
                        "POD01",
                        "DECLARED CV",
                        "PODL01",
                        "PODC01",
                        "PDIB01",
                        "PDOB01",
                        null);
                bargeVisit.setCvNextFacility(getFcy112());
                bargeVisitGkey[0] = bargeVisit.getCvGkey();
            }

        }); // end of creation of cv

        // The routing point is looked up in a short session of its own; after endHibernate only
        // its gkey is read, so the detached entity is not used for anything else.
        startHibernateAtYard1111();
        // Routing Point
        RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
        endHibernate();

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);
        // With no POD stored yet, there is nothing to compare against the itinerary, and the visit
        // assignment is expected to succeed.
        BizResponse response = updateRouting(ufvGkey, changes);

        assertTrueResponseSuccess(response);

        // A new FieldChanges holds only the POD; the declared visit stored by the first request
        // stays in place, and KAH is not among its five service points (USLAX, USOAK, NZAKL,
        // NZLYT, CNHKG).
        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
        response = updateRouting(ufvGkey, changes);

        // Same key as the first test, so rejecting the POD does not depend on whether it arrives
        // with the visit or after it.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);
    }

    /**
     * To Test update routing POD not in Itenary change category export to import.
     */
    public void testUpdateRoutingChangeCategoryPODNotInItenary() {
        final String ctrId = "MTURCAT2456";
        final String cvId = "CAT15742";

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        final Long[] ufvGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    // Created as EXPORT; the second request switches it to IMPORT in the same
                    // FieldChanges as the POD, and the failure key is then the import one,
                    // ROUTING_ERROR5.
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit

        final Long[] bargeVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

                //Carrier Service
                CarrierService service = findOrCreateVesselService(
                        cvId,
                        cvId,
                        new String[]{"USLAX", "USOAK", "NZAKL", "NZLYT", "CNHKG"});
                // Carrier Visit
                CarrierVisit bargeVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        cvId,
                        service.getSrvcId(),
                        MAT,
                        "CATR01",
                        "CAT01",
                        "DECLARED CV",
                        "CATL01",
                        "CATC01",
                        "CTIB01",
                        "CTOB01",
                        null);
                bargeVisit.setCvNextFacility(getFcy112());
                bargeVisitGkey[0] = bargeVisit.getCvGkey();
            }

        }); // end of creation of cv

        startHibernateAtYard1111();
        // Routing Point
        RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
        endHibernate();

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);
        BizResponse response = updateRouting(ufvGkey, changes);
        // An export unit with no POD accepts the declared visit, which gives the next request a
        // stored itinerary to check against.
        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
        // Category and POD travel in one request, so the POD is judged with the new IMPORT
        // category, which is why the expected key below is ROUTING_ERROR5 and not
        // ROUTING__POINT_NOT_IN_ITINERARY.
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        response = updateRouting(ufvGkey, changes);
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);
    }

    /**
     * Test cv without next fcy with POD not in Itenary.
     */
    public void testUpdateRoutingCvNoNextFcyAndNotInItenary() {
        final String ctrId = "MTNFCY1232456";
        final String cvId = "FCY15742";

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        final Long[] ufvGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Routing Point
                RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    Routing routing = unit.getUnitRouting();
                    routing.setRtgPOD1(pod1);
                    unit.getUnitGoods().setDestination("KAH");
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit

        final Long[] vVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

                //Carrier Service
                CarrierService service = findOrCreateVesselService(
                        cvId,
                        cvId,
                        new String[]{"USLAX", "USOAK", "NZAKL", "NZLYT", "SGSIN"});
                // Carrier Visit
                CarrierVisit vesselVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        cvId,
                        service.getSrvcId(),
                        MAT,
                        "FCYR01",
                        "FCY01",
                        "DECLARED CV",
                        "FCYL01",
                        "FCYC01",
                        "FCIB01",
                        "FCOB01",
                        null);
                // No setCvNextFacility call here, unlike the first test; the request below still
                // fails with ROUTING_ERROR5, so the POD rule applies with or without a next
                // facility.
                vVisitGkey[0] = vesselVisit.getCvGkey();
            }

        }); // end of creation of cv

        //changes with declared cv
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        BizResponse response = updateRouting(ufvGkey, changes);
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);
    }

    /**
     * to Test cv Next Fcy With POD In Itinerary For Import.
     */
    public void testCvNextFcyWithPodInItineraryForImport() {
        final String ctrId = "MTNFCYPOD2456";
        final String cvId = "FDP15742";

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        final Long[] ufvGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Routing Point
                RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    Routing routing = unit.getUnitRouting();
                    routing.setRtgPOD1(pod1);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit

        final Long[] vVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The service points are NZLYT, USOAK, NZLYT; the POD appears twice, and the test
                // only needs it to appear at least once.
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

                //Carrier Service
                CarrierService service = findOrCreateVesselService(
                        cvId,
                        cvId,
                        new String[]{"NZLYT", "USOAK", "NZLYT"});
                // Carrier Visit
                CarrierVisit vesselVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        cvId,
                        service.getSrvcId(),
                        MAT,
                        "FPDR01",
                        "FPD01",
                        "DECLARED CV",
                        "FPDL01",
                        "FPDC01",
                        "PDIB01",
                        "PDOB01",
                        null);
                // As in the previous test, no next facility is set on this visit.
                vVisitGkey[0] = vesselVisit.getCvGkey();
            }

        }); // end of creation of cv

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        BizResponse response = updateRouting(ufvGkey, changes);
        // The only difference from the failing import tests is that the POD is in the itinerary,
        // and the request succeeds.
        assertTrueResponseSuccess(response);
    }

    /**
     * set routing point with export car visit
     */
    public void testUpdateRtngExportPODNotInItenary() {
        final String expCtrId = "MEPOD225873";
        final String bargeCvId = "EXPBARGE";
        final String cvId = "EXVV";

        // Looked up before the callbacks and declared final so the anonymous callbacks below can
        // capture it.
        startHibernateAtYard1111();
        // Routing Point
        final RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
        endHibernate();

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(expCtrId);
                purgeCarrierVisit(bargeCvId);
                purgeCarrierVisit(cvId);
            }
        });

        final Long[] ufvExGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(expCtrId, UfvTransitStateEnum.S40_YARD);
                    ufvExGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit

        final Long[] bargeVstGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit bargeVisit = createTestVesselVisit(bargeCvId, MAT);
                bargeVisit.setCvNextFacility(getFcy112());
                // No Itinerary
                assertFalse(isPointInItinerary(bargeVisit, pod1));
                bargeVstGkey[0] = bargeVisit.getCvGkey();
            }
        }); //end of creation of cv

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVstGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey()); // need to error out
        BizResponse response = updateRouting(ufvExGkey, changes);
        // The same POD and visit give the export key ROUTING__POINT_NOT_IN_ITINERARY, where the
        // import tests get ROUTING_ERROR5.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        // Use an oceangoing vessel instead of barge
        final Long[] vVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit vesselVisit = createTestVesselVisit(cvId, MAT);
                // No Itinerary
                assertFalse(isPointInItinerary(vesselVisit, pod1));
                // This visit has no next facility, so the second attempt differs from the first
                // only in that respect.
                vVisitGkey[0] = vesselVisit.getCvGkey();
            }
        }); //end of creation of cv

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey()); // need to error out
        response = updateRouting(ufvExGkey, changes);
        // The rejection is the same without a next facility, so for export units the itinerary
        // check alone decides.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        startHibernateAtYard1111();
        // findRoutingPoint is used instead of findOrCreateRoutingPoint, so ADL is expected to
        // exist already in the test data; the next assertion requires it to be in the vessel's
        // itinerary.
        RoutingPoint newPod1 = RoutingPoint.findRoutingPoint("ADL");
        // The visit is reloaded by gkey because the entity created in the callback belongs to a
        // finished transaction.
        CarrierVisit vesselVisit = reloadCv(vVisitGkey[0]);
        assertTrue(isPointInItinerary(vesselVisit, newPod1));
        endHibernate();

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, newPod1.getPointGkey());
        // Only the POD differs from the rejected request, so a success isolates the itinerary
        // membership of the POD as the deciding rule.
        response = updateRouting(ufvExGkey, changes);

        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        // Reloading by equipment id in a new session confirms the POD was stored on the unit's
        // routing, not just accepted in the response.
        Unit unit = reloadUnitById(expCtrId);
        assertEquals(newPod1, unit.getUnitRouting().getRtgPOD1());
        endHibernate();
    }

    /**
     * set routing point with Through cv
     */
    public void testUpdateRtngTroughPODNotInItenary() {
        final String truCtrId = "THPOD125873";
        final String cvId = "THU15742";
        final String bargeCvId = "THUBARGE";

        startHibernateAtYard1111();
        // Routing Point
        final RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
        endHibernate();

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(truCtrId);
                purgeCarrierVisit(cvId);
                purgeCarrierVisit(bargeCvId);
            }
        });

        final Long[] bargeVstGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit bargeVisit = createTestVesselVisit(bargeCvId, MAT);
                bargeVisit.setCvNextFacility(getFcy112());
                // No Itinerary
                assertFalse(isPointInItinerary(bargeVisit, pod1));
                bargeVstGkey[0] = bargeVisit.getCvGkey();
            }
        }); //end of creation of cv

        final Long[] ufvThGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // The barge is reloaded by gkey because entities from the previous callback
                    // are not carried across transactions; only their gkeys are.
                    CarrierVisit bargeVisit = reloadCv(bargeVstGkey[0]);
                    // to create Unit
                    UnitFacilityVisit ufv = makeUfv(truCtrId, UfvTransitStateEnum.S40_YARD);
                    // A through unit is built arriving on the barge: the barge is its actual
                    // inbound visit here and its declared inbound visit below.
                    ufv.setUfvActualIbCv(bargeVisit);
                    ufvThGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.THROUGH);

                    unit.setUnitDeclaredIbCv(bargeVisit);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit

        FieldChanges changes = new FieldChanges();
        // Through units get the intended and declared outbound visits in one request, both
        // pointing at the barge.
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, bargeVstGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVstGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey()); // need to error out
        BizResponse response = updateRouting(ufvThGkey, changes);
        // The through unit is rejected with the same key as the export unit.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        // Use an oceangoing vessel instead of barge
        final Long[] vVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit vesselVisit = createTestVesselVisit(cvId, MAT);
                // No Itinerary
                assertFalse(isPointInItinerary(vesselVisit, pod1));
                vVisitGkey[0] = vesselVisit.getCvGkey();

                // Set the actual and declared vessel on the existing unit before we try updating it
                UnitFacilityVisit ufv = reloadUfv(ufvThGkey[0]);
                // This Java assert is checked only when the JVM runs with assertions enabled;
                // other tests use assertNotNull for the same check.
                assert (ufv != null);
                ufv.setUfvActualIbCv(vesselVisit);
                ufv.getUfvUnit().setUnitDeclaredIbCv(vesselVisit);
            }
        }); //end of creation of cv

        changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey()); // need to error out
        response = updateRouting(ufvThGkey, changes);
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        startHibernateAtYard1111();
        RoutingPoint newPod1 = RoutingPoint.findRoutingPoint("ADL");
        CarrierVisit vesselVisit = reloadCv(vVisitGkey[0]);
        // As in the export test, ADL must lie in the vessel's itinerary before it is used as the
        // valid POD.
        assertTrue(isPointInItinerary(vesselVisit, newPod1));
        endHibernate();

        changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, newPod1.getPointGkey());
        response = updateRouting(ufvThGkey, changes);

        // The same three-field request succeeds once the POD is in the itinerary, and the reload
        // below confirms it was stored.
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(truCtrId);
        assertEquals(newPod1, unit.getUnitRouting().getRtgPOD1());
        endHibernate();
    }

    /**
     * set routing point with Import car visit
     */
    public void testUpdateRtngImportVerifyPOD() {
        final String impCtrId = "IMPOD325873";
        final String cvId = "IMP15742";
        final String bargeCvId = "IMPBARGE";

        startHibernateAtYard1111();
        // Routing Point
        final RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
        endHibernate();

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(impCtrId);
                purgeCarrierVisit(cvId);
                purgeCarrierVisit(bargeCvId);
            }
        });

        final Long[] ufvImGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(impCtrId, UfvTransitStateEnum.S40_YARD);
                    ufvImGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit

        final Long[] bargeVstGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit bargeVisit = createTestVesselVisit(bargeCvId, MAT);
                bargeVisit.setCvNextFacility(getFcy112());
                // No Itinerary
                assertFalse(isPointInItinerary(bargeVisit, pod1));
                bargeVstGkey[0] = bargeVisit.getCvGkey();
            }
        }); //end of creation of cv

        //Getting error
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVstGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey()); // need to error out
        BizResponse response = updateRouting(ufvImGkey, changes);
        // Even with both the POD and the barge in one request, the import unit gets
        // ROUTING_ERROR5.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);

        // Use an oceangoing vessel instead of barge
        final Long[] vVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit vesselVisit = createTestVesselVisit(cvId, MAT);
                // No Itinerary
                assertFalse(isPointInItinerary(vesselVisit, pod1));
                vVisitGkey[0] = vesselVisit.getCvGkey();
            }
        }); //end of creation of cv

        //Getting error
        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey()); // need to error out
        response = updateRouting(ufvImGkey, changes);
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);

        startHibernateAtYard1111();
        // The valid POD here is the thread facility's own routing point, rather than ADL as in the
        // export and through tests; it is asserted to be in the vessel's itinerary first.
        RoutingPoint newPod1 = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        CarrierVisit vesselVisit = reloadCv(vVisitGkey[0]);
        assertTrue(isPointInItinerary(vesselVisit, newPod1));
        endHibernate();

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, newPod1.getPointGkey());
        response = updateRouting(ufvImGkey, changes);

        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(impCtrId);
        // The stored POD must equal the facility's routing point, confirming the successful
        // request was applied.
        assertEquals(newPod1, unit.getUnitRouting().getRtgPOD1());
        endHibernate();
    }

    /**
     * to Test set details for import with processing.
     */
    public void testUnitUpdateRoutingAndDetailsForImport() {
        final String impCtrId = "MEPOD425873";
        // The same barge id appears in testUpdateRtngImportVerifyPOD; both tests purge it before
        // creating it, so neither depends on the other's leftovers.
        final String bargeId = "IMPBARGE";
        final String vslId = "IMPVSL";

        startHibernateAtYard1111();
        // Routing Point
        final RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
        endHibernate();

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(impCtrId);
                purgeCarrierVisit(bargeId);
                purgeCarrierVisit(vslId);
            }
        });

        final Long[] ufvImGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(impCtrId, UfvTransitStateEnum.S40_YARD);
                    ufvImGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    // The POD KAH is set directly on the routing at creation, so every outbound
                    // visit assigned later is checked against it.
                    unit.getUnitRouting().setRtgPOD1(pod1);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });// end of creating an unit

        // Create vessel and barge visit
        final Long[] bargeVisitGkey = new Long[1];
        final Long[] vesselVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

                // One service is shared by the barge and the vessel, so both visits have the same
                // five points, none of them USKAH.
                CarrierService service = getCarrierService("SRVC01");

                // Carrier Visit
                CarrierVisit bargeVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        bargeId,
                        service.getSrvcId(),
                        MAT,
                        "IMPBARGE",
                        "DLS01",
                        "DECLRD BRG",
                        "DLSL01",
                        "DLSC01",
                        "DLIB01",
                        "DLOB01",
                        null);
                bargeVisit.setCvNextFacility(getFcy112());
                bargeVisitGkey[0] = bargeVisit.getCvGkey();

                CarrierVisit vesselVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        vslId,
                        service.getSrvcId(),
                        MAT,
                        "IMPVSL",
                        "VSL01",
                        "DECLRD VSL",
                        "VSLL01",
                        "VSLC01",
                        "VSIB01",
                        "VSOB01",
                        null);
                vesselVisitGkey[0] = vesselVisit.getCvGkey();
            }
        });

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);
        BizResponse response = updateRouting(ufvImGkey, changes);
        // The barge with a next facility is rejected for the import unit.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        response = updateRouting(ufvImGkey, changes);
        // The vessel without a next facility is rejected as well, so neither visit is accepted for
        // the stored KAH POD.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);

        startHibernateAtYard1111();
        // VZQ with code INVZQ is not among the shared service's five points.
        RoutingPoint newPod1 = RoutingPoint.findOrCreateRoutingPoint("VZQ", "INVZQ");
        //Incorrect pod set on the unit
        Unit unit = reloadUnitById(impCtrId);
        // The POD is changed through the entity setter inside a plain session, not through a
        // service action, so the next request starts from this POD.
        unit.getUnitRouting().setRtgPOD1(getFcy111().getFcyRoutingPoint());
        endHibernate();

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_POD, newPod1.getPointGkey());
        response = updateRouting(ufvImGkey, changes);
        // Sending VZQ with the vessel is still rejected with ROUTING_ERROR5.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);
        // updateDetails accepts the same barge assignment that updateRouting rejected at the start
        // of this test.
        response = updateDetails(ufvImGkey, changes);

        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        // The vessel is accepted through updateDetails as well.
        response = updateDetails(ufvImGkey, changes);

        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, newPod1.getPointGkey());
        // A POD outside the itinerary is still rejected through updateDetails, with the same
        // import key that updateRouting uses.
        response = updateDetails(ufvImGkey, changes);

        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);
    }

    /**
     * Passes the given id as both of the first two arguments of findOrCreateVesselService, with
     * five fixed points (USLAX, USOAK, NZAKL, NZLYT, CNHKG); calls with the same id refer to the
     * same service.
     */
    private CarrierService getCarrierService(String inCVID) {
        return findOrCreateVesselService(
                inCVID,
                inCVID,
                new String[]{"USLAX", "USOAK", "NZAKL", "NZLYT", "CNHKG"});
    }

    /**
     * to Test set details for export with out processing.
     */
    public void testUnitUpdateDetailsForExport() {
        // Ids from getUniqueId give each run fresh equipment and visit ids, so this test has no
        // purge step.
        final String expCtrId = ArgoTestUtil.getUniqueId("EXPU");
        final String bargeId = ArgoTestUtil.getUniqueId("BRG", 5);
        final String vslId = ArgoTestUtil.getUniqueId("VSL", 5);

        startHibernateAtYard1111();
        // Routing Point
        final RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
        endHibernate();

        final Long[] ufvExGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(expCtrId, UfvTransitStateEnum.S40_YARD);
                    ufvExGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.getUnitRouting().setRtgPOD1(pod1);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });// end of creating an unit

        // Create vessel and barge visit
        final Long[] vesselVisitGkey = new Long[1];
        final Long[] bargeVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit bargeVisit = createTestVesselVisit(bargeId, MAT);
                // The barge has a next facility and the vessel has none; neither has KAH in its
                // itinerary, so both declared-visit requests below fail for the export unit.
                bargeVisit.setCvNextFacility(getFcy112());
                bargeVisitGkey[0] = bargeVisit.getCvGkey();

                CarrierVisit vesselVisit = createTestVesselVisit(vslId, MAT);

                vesselVisitGkey[0] = vesselVisit.getCvGkey();
            }
        });

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);
        BizResponse response = updateRouting(ufvExGkey, changes);
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        response = updateRouting(ufvExGkey, changes);
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        startHibernateAtYard1111();
        RoutingPoint newPod1 = RoutingPoint.findOrCreateRoutingPoint("VZQ", "INVZQ");
        //Incorrect pod set on the unit
        Unit unit = reloadUnitById(expCtrId);
        // The POD is changed through the entity setter to the routing point from getFcy111 before
        // the next request.
        unit.getUnitRouting().setRtgPOD1(getFcy111().getFcyRoutingPoint());
        endHibernate();

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        response = updateRouting(ufvExGkey, changes);
        // With that POD the vessel is accepted, so the facility point lies in the itinerary of a
        // visit made by createTestVesselVisit.
        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, newPod1.getPointGkey());
        response = updateRouting(ufvExGkey, changes);

        // VZQ is rejected with the export key while the unit is still EXPORT.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        response = updateRouting(ufvExGkey, changes);

        // A category change alone is accepted; from here on the unit is an import.
        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);
        response = updateDetails(ufvExGkey, changes);

        // updateDetails accepts the barge that updateRouting rejected for the export unit earlier
        // in the test.
        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        response = updateDetails(ufvExGkey, changes);

        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, newPod1.getPointGkey());
        response = updateDetails(ufvExGkey, changes);

        // The same VZQ POD now fails with ROUTING_ERROR5 rather than
        // ROUTING__POINT_NOT_IN_ITINERARY, because the unit has become an import.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR5);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        response = updateDetails(ufvExGkey, changes);

        // Setting IMPORT again, when the unit is already IMPORT, is accepted.
        assertTrueResponseSuccess(response);
    }

    /**
     * to Test set details for through with processing.
     */
    public void testUnitUpdateDetailsForThrough() {
        final String thuCtrId = ArgoTestUtil.getUniqueId("THPU");
        final String bargeId = ArgoTestUtil.getUniqueId("THB", 5);
        final String vslId = ArgoTestUtil.getUniqueId("TVL", 5);

        startHibernateAtYard1111();
        // Routing Point
        final RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
        endHibernate();

        // Create vessel and barge visit
        final Long[] bargeVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Carrier Visit

                CarrierVisit bargeVisit = createTestVesselVisit(bargeId, MAT);
                bargeVisit.setCvNextFacility(getFcy112());
                bargeVisitGkey[0] = bargeVisit.getCvGkey();
            }
        });

        final Long[] ufvThGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // The barge is reloaded by gkey from the earlier transaction before it is
                    // attached to the new unit as actual and declared inbound visit.
                    CarrierVisit bargeVisit = reloadCv(bargeVisitGkey[0]);
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(thuCtrId, UfvTransitStateEnum.S40_YARD);
                    ufv.setUfvActualIbCv(bargeVisit);
                    ufvThGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.THROUGH);
                    unit.getUnitRouting().setRtgPOD1(pod1);
                    unit.setUnitDeclaredIbCv(bargeVisit);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });// end of creating an unit

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, bargeVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);
        BizResponse response = updateRouting(ufvThGkey, changes);
        // KAH is outside the barge's itinerary, so the through unit is rejected.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        final Long[] vesselVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                CarrierVisit vesselVisit = createTestVesselVisit(vslId, MAT);


                vesselVisitGkey[0] = vesselVisit.getCvGkey();

                // Set the actual and declared vessel on the existing unit before we try updating it
                UnitFacilityVisit ufv = reloadUfv(ufvThGkey[0]);
                // The unit's inbound visits are moved to the new vessel in the same transaction,
                // so the next outbound request sees the vessel on both sides.
                assertNotNull(ufv);
                ufv.setUfvActualIbCv(vesselVisit);
                ufv.getUfvUnit().setUnitDeclaredIbCv(vesselVisit);

            }
        });

        changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vesselVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        response = updateRouting(ufvThGkey, changes);
        // The vessel's itinerary does not contain KAH either.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);
        startHibernateAtYard1111();
        Unit unit = reloadUnitById(thuCtrId);
        // The POD is changed through the entity setter to the routing point from getFcy111.
        unit.getUnitRouting().setRtgPOD1(getFcy111().getFcyRoutingPoint());
        endHibernate();

        changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vesselVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        response = updateRouting(ufvThGkey, changes);
        // With the facility's own point as POD, the through unit gets ROUTING_ERROR2; the same POD
        // let the export unit in testUnitUpdateDetailsForExport take this vessel.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING_ERROR2);


        startHibernateAtYard1111();
        unit = reloadUnitById(thuCtrId);
        // The POD is changed again, to the point from getRoutingPoint3, and the next request with
        // the vessel then succeeds.
        unit.getUnitRouting().setRtgPOD1(getRoutingPoint3());
        endHibernate();

        changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vesselVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        response = updateRouting(ufvThGkey, changes);
        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
        // Changing the POD back to KAH through updateRouting is rejected, while the vessel stays
        // the declared visit.
        response = updateRouting(ufvThGkey, changes);

        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, bargeVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, bargeVisitGkey[0]);
        // updateDetails accepts the barge for both intended and declared outbound visits.
        response = updateDetails(ufvThGkey, changes);

        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vesselVisitGkey[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vesselVisitGkey[0]);
        response = updateDetails(ufvThGkey, changes);

        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_POD, pod1.getPointGkey());
        response = updateDetails(ufvThGkey, changes);

        // A POD outside the itinerary is rejected through updateDetails with the through-unit key.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        response = updateRouting(ufvThGkey, changes);

        // The change to IMPORT is accepted through updateRouting, and then again through
        // updateDetails below.
        assertTrueResponseSuccess(response);

        changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        response = updateDetails(ufvThGkey, changes);

        assertTrueResponseSuccess(response);
    }

    /**
     * Test Update details for pod not in iternary error message
     */
    public void testUpdateDetailsPODNotInItenary() {
        final String ctrId = "SENR9990011";
        final String cvId = "POD999";

        startHibernateAtYard1111();
        // Routing Point
        final RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("HKG", "USHKG");
        endHibernate();

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        final Long[] vVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

                //Carrier Service
                CarrierService service = findOrCreateVesselService(
                        cvId,
                        cvId,
                        new String[]{"USLAX", "USOAK", "NZAKL", "NZLYT", "CNHKG"});
                // Carrier Visit
                CarrierVisit vVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        cvId,
                        service.getSrvcId(),
                        MAT,
                        "PODR01",
                        "POD01",
                        "DECLARED CV",
                        "PODL01",
                        "PODC01",
                        "PDIB01",
                        "PDOB01",
                        null);

                vVisit.setCvNextFacility(getFcy112());
                vVisitGkey[0] = vVisit.getCvGkey();
            }

        }); // end of creation of cv
        final Long[] ufvGkey = new Long[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    CarrierVisit vVisit = reloadCv(vVisitGkey[0]);

                    // Create Unit test with actual ob cv
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    // The visit is set as the actual outbound visit when the unit is created, and
                    // the POD HKG is stored as well.
                    ufv.setUfvActualObCv(vVisit);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    unit.getUnitRouting().setRtgPOD1(pod1);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        //Using valid declared c v but pod is not in itinerary
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        // This FieldChange carries the RoutingPoint entity itself rather than its gkey, as the
        // first two tests in this file do with the visits' gkeys.
        changes.setFieldChange(UnitField.UFV_POD, pod1);
        BizResponse response = updateDetails(ufvGkey, changes);
        // Only the message collector is inspected, for the absence of the not-in-itinerary key;
        // the POD sent here equals the one already stored on the unit.
        assertFalse(response.getMessageCollector().containsMessage(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY));

        startHibernateAtYard1111();
        RoutingPoint pod2 = RoutingPoint.findOrCreateRoutingPoint("AAL", "USAAL");
        endHibernate();

        //Trying to update pod which is not in itinerar
        changes = new FieldChanges();

        // The second request changes the POD to AAL with code USAAL, a point that differs from the
        // stored one and is also outside the itinerary.
        changes.setFieldChange(UnitField.UFV_POD, pod2);
        response = updateDetails(ufvGkey, changes);
        // With a changed POD the not-in-itinerary message is present, which is the contrast this
        // test draws with the first request.
        assertTrue(response.getMessageCollector().containsMessage(InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY));
    }

    /**
     * Test Update bonded Destination
     */
    public void testUpdateBondedDestination() {
        final String ctrId = "MTUR1858856";
        final String cvId = "MUR18588";
        final String rtgBondedDest = "SINGP";

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        final Long[] unitGkey = new Long[1];
        final Long[] ufvGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Routing Point
                RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.IMPORT);
                    Routing routing = unit.getUnitRouting();

                    routing.setRtgPOD1(pod1);
                    unit.getUnitGoods().setDestination("KAH");
                    //Set bonded Dest
                    unit.getUnitRouting().setRtgBondedDestination("KAH");
                    // The unit gkey is kept so the unit can be reloaded directly, instead of by
                    // equipment id.
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end of creating an unit


        startHibernateAtYard1111();
        Unit unit = reloadUnit(unitGkey[0]);
        // This Java assert is checked only when assertions are enabled; the next line checks the
        // stored bonded destination.
        assert (unit != null);
        assertEquals("KAH", unit.getUnitRouting().getRtgBondedDestination());
        endHibernate();

        final FieldChanges changes = new FieldChanges();
        // The compound metafield addresses the unit's bond destination from a request keyed by the
        // unit facility visit gkey.
        changes.setFieldChange(UNIT_RTG_BOND_DESTINATION, "SINGP");
        BizResponse response = updateRouting(ufvGkey, changes);

        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        //Validate that the reroute event records a new value
        unit = reloadUnit(unitGkey[0]);
        ServicesManager srvManager = (ServicesManager) Roastery.getBean("servicesManager");
        // The most recent UNIT_REROUTE event recorded against the reloaded unit holds the field
        // changes made by the routing update.
        Event event = (Event) srvManager.getMostRecentEvent(EventType.resolveIEventType(EventEnum.UNIT_REROUTE), unit);
        Set<EventFieldChange> evntFcs = event.getEvntFieldChanges();
        String newbondedDestination = null;
        // The loop keeps the new value from whichever field change the set yields last; the
        // assertion below checks only that it is not null.
        for (EventFieldChange evntFc : evntFcs) {
            newbondedDestination = (String) evntFc.getEvntfcNewVal();
        }
        assertNotNull("The Event field change has no changed valueSINGP", newbondedDestination);

        endHibernate();

    }

    /**
     * Updating details with a declared OB cv whose itinerary lacks the unit's POD must fail.
     */
    public void testUpdateDetailsUpdateObIntended() {
        final String ctrId = "TOBU1561111";
        final String cvId = "OBU156";

        // Routing Point
        startHibernateAtYard1111();
        final RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("AAL", "USAAL");
        endHibernate();

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Unit and visit purges run in two separate callbacks, so the visit purge is a
                // transaction of its own.
                purgeUnitsByEqId(ctrId);
            }
        });

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeCarrierVisit(cvId);
            }
        });

        final Long[] vVisitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                VesselVisitFinder vvf = (VesselVisitFinder) Roastery.getBean("vesselVisitFinder");

                //Carrier Service
                CarrierService service = findOrCreateVesselService(
                        cvId,
                        cvId,
                        new String[]{"USLAX", "USOAK", "NZAKL", "NZLYT", "CNHKG"});
                // Carrier Visit
                CarrierVisit vVisit = vvf.createTestVesselVisit(ContextHelper.getThreadFacility(),
                        cvId,
                        service.getSrvcId(),
                        MAT,
                        "OBUR01",
                        "OBU01",
                        "DECLARED CV",
                        "OBUL01",
                        "OBUC01",
                        "OBIB01",
                        "UOB01",
                        null);
                vVisit.setCvNextFacility(getFcy112());
                vVisitGkey[0] = vVisit.getCvGkey();
            }

        }); // end of creation of cv

        final Long[] ufvGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());
                    unit.updateCategory(UnitCategoryEnum.EXPORT);
                    // The export unit's POD AAL with code USAAL is not among the service's five
                    // points.
                    unit.getUnitRouting().setRtgPOD1(pod);

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        }); // end

        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey[0]);
        BizResponse response = updateDetails(ufvGkey, changes);

        // updateDetails rejects the declared visit itself, without any POD in the request, because
        // the stored POD is outside the visit's itinerary.
        assertResponseFailed(response, InventoryPropertyKeys.ROUTING__POINT_NOT_IN_ITINERARY);
    }

    /**
     * Updating a unit routing with a pin number longer than the column allows must fail validation.
     */
    @SuppressWarnings("unchecked")
    public void donottestValidateRoutingPinNumberDBSize() {
        final String ctrId = "RTGU12345678";
        // Sixty characters: the digits 0 to 9 repeated six times.
        final String pinNbrMax60 = "012345678901234567890123456789012345678901234567890123456789";
        // Seventy characters: the digits 0 to 9 repeated seven times, the value sent in the
        // update.
        final String pinNbrExceeded70 = "0123456789012345678901234567890123456789012345678901234567890123456789";

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        final Long[] ufvGkeys = new Long[1];
        final Long[] unitGkeys = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkeys[0] = ufv.getUfvGkey();
                    unitGkeys[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();

                    LineOperator line = LineOperator.findOrCreateLineOperator("TRT");
                    line.setFieldValue(ArgoRefField.LINEOP_USE_PIN_NBR, Boolean.TRUE);
                    // This test assigns the line operator with setUnitLineOperator, whereas the
                    // other tests use updateLineOperator.
                    unit.setUnitLineOperator(line);
                    unitGkeys[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        startHibernateAtYard1111();
        // A detached Routing is built in a short session, with a generic carrier visit from
        // getCpx11 as declared visit and the 70-character pin number.
        Routing rtg = new Routing();
        rtg.setRtgDeclaredCv(CarrierVisit.getGenericCarrierVisit(getCpx11()));
        rtg.setRtgPinNbr(pinNbrExceeded70);
        endHibernate();

        //changes with  declared cv route gkey
        FieldChanges changes = new FieldChanges();
        // The whole Routing object is sent as one field change, together with the unit id and both
        // gkeys.
        changes.setFieldChange(InventoryField.UNIT_ROUTING, rtg);
        changes.setFieldChange(UnitField.UNIT_ID, ctrId);
        changes.setFieldChange(UnitField.UFV_GKEY, ufvGkeys[0]);
        changes.setFieldChange(UnitField.UNIT_GKEY, unitGkeys[0]);
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, unitGkeys);
        request.addCrudOperation(crud);

        // The update goes through CrudDelegate.requestUpdate on the Unit entity, keyed by the unit
        // gkey, rather than through the routing service action.
        BizResponse response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "Unit", unitGkeys[0], changes);
        // The expected result is a string-length validation failure for the 70-character pin
        // number.
        assertResponseFailed(response, FrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG);

    }

    /**
     * Updating seal number 1 within the column size succeeds; a longer value fails validation and is not stored.
     */
    @SuppressWarnings("unchecked")
    public void testValidateUnitSealNumber1DBSize() {
        final String ctrId = "SEAU12345678";
        // Fifteen characters, the value sent in the first request.
        final String sealnbrMax35 = "123456789123456";
        // Thirty-six characters, the value sent in the second request.
        final String sealnbrExceeded36 = "123456789123456789123456789123456789";

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
            }
        });

        final Long[] unitGkeys = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    unitGkeys[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    // The last value written to the array is the unit gkey, which is the key
                    // requestUpdate needs below.
                    unitGkeys[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        //changes with seal number 1 with 15 characters
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UNIT_SEAL_NBR1, "123456789123456");
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crud = new CrudOperation(null, 2, "Unit", changes, unitGkeys);
        request.addCrudOperation(crud);
        // A plain CRUD update on the Unit entity, keyed by the unit gkey, with only the seal
        // number in FieldChanges.
        BizResponse response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "Unit", unitGkeys[0], changes);
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrId);
        // The 15-character seal is stored unchanged.
        assertEquals("123456789123456", unit.getUnitSealNbr1());
        endHibernate();

        //changes with seal number 1 with 36 characters
        changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UNIT_SEAL_NBR1, "123456789123456789123456789123456789");
        request = new BizRequest(getTestUserContextAtYrd1111());
        crud = new CrudOperation(null, 2, "Unit", changes, unitGkeys);
        request.addCrudOperation(crud);

        response = CrudDelegate.requestUpdate(getTestUserContextAtYrd1111(), "Unit", unitGkeys[0], changes);
        // The 36-character value fails the string-length validation.
        assertResponseFailed(response, FrameworkPropertyKeys.VALIDATION__STRING_TOO_LONG);

        startHibernateAtYard1111();

        unit = reloadUnitById(ctrId);
        //Seal number not updated in unit
        assertEquals("123456789123456", unit.getUnitSealNbr1());
        endHibernate();

    }

    /**
     * testUpdateIntendedAndDeclaredCV.
     */
    public void testUpdateIntendedAndDeclaredCV() {

        // Unique ids mean no purge is needed; the unit gets only a line operator, with no category
        // change and no POD.
        final String ctrId = ArgoTestUtil.getUniqueId("MANU",7);
        final String cvId1 = ArgoTestUtil.getUniqueId("FCV",5); // First Carrier Visit
        final String cvId2 = ArgoTestUtil.getUniqueId("SCV",5);  // Second Carrier Visit
        final String cvId3 = ArgoTestUtil.getUniqueId("TCV",5); //Third Carrier Visit

        final Long[] vVisitGkey1 = new Long[1];
        final Long[] vVisitGkey2 = new Long[1];
        final Long[] vVisitGkey3 = new Long[1];

        // Create vessel visit-1
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit vVisit1 = createTestVesselVisit(cvId1, MAT);
                vVisitGkey1[0] = vVisit1.getCvGkey();

                // Create vessel visit-2
                CarrierVisit vVisit2 = createTestVesselVisit(cvId2, MAT);
                vVisitGkey2[0] = vVisit2.getCvGkey();

                // Create vessel visit-3
                CarrierVisit vVisit3 = createTestVesselVisit(cvId3, MAT);
                vVisitGkey3[0] = vVisit3.getCvGkey();
            }
        });
        final Long[] ufvGkey = new Long[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Assign Vessel-1 for both Intended and Declared Vessels
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vVisitGkey1[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey1[0]);
        // With no POD stored, assigning the same visit as intended and declared visit succeeds.
        BizResponse response = updateRouting(ufvGkey, changes);

        assertTrueResponseSuccess(response);
        startHibernateAtYard1111();
        //Validate that intended and declared vessels are updated to vessel-1
        UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
        assertEquals(vVisitGkey1[0], ufv.getUfvIntendedObCv().getCvGkey());
        // The declared visit is read from the unit's routing and the intended visit from the unit
        // facility visit, so the request must write to both.
        assertEquals(vVisitGkey1[0], ufv.getUfvUnit().getUnitRouting().getRtgDeclaredCv().getCvGkey());
        endHibernate();
        // Change vessels to Second (Intended) and Third (Declared)
        changes = new FieldChanges();
        // This three-argument FieldChange carries the prior value (visit 1) and the new value
        // (visit 2); the declared change below moves from visit 1 to visit 3.
        FieldChange fc1 = new FieldChange(InventoryField.UFV_INTENDED_OB_CV, vVisitGkey1[0], vVisitGkey2[0]);
        changes.setFieldChange(fc1);
        FieldChange fc2 = new FieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey1[0], vVisitGkey3[0]);
        changes.setFieldChange(fc2);

        BizResponse response1 = updateRouting(ufvGkey, changes);
        assertTrueResponseSuccess(response1);

        startHibernateAtYard1111();
        //Validate that intended and declared vessels are updated to vessel-2 and vessel-3 respectively
        ufv = reloadUfv(ufvGkey[0]);
        assertEquals(vVisitGkey2[0], ufv.getUfvIntendedObCv().getCvGkey());
        // Intended and declared visits end up different, visits 2 and 3, so one request can set
        // them independently.
        assertEquals(vVisitGkey3[0], ufv.getUfvUnit().getUnitRouting().getRtgDeclaredCv().getCvGkey());
        endHibernate();
    }


    /**
     * testUpdateIntendedCvForDomestic.
     */
    public void testUpdateIntendedCvForDomestic() {

        final String ctrId = ArgoTestUtil.getUniqueId("MANU",7);
        final String cvId1 = ArgoTestUtil.getUniqueId("FCV",5); // First Carrier Visit
        final String cvId2 = ArgoTestUtil.getUniqueId("SCV",5);  // Second Carrier Visit
        final String cvId3 = ArgoTestUtil.getUniqueId("TCV",5); //Third Carrier Visit

        final Long[] vVisitGkey1 = new Long[1];
        final Long[] vVisitGkey2 = new Long[1];

        // Create vessel visit-1
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Carrier Visit
                CarrierVisit vVisit1 = createTestVesselVisit(cvId1, MAT);
                vVisitGkey1[0] = vVisit1.getCvGkey();

                // Create vessel visit-2
                CarrierVisit vVisit2 = createTestVesselVisit(cvId2, MAT);
                vVisitGkey2[0] = vVisit2.getCvGkey();
            }
        });
        final Long[] ufvGkey = new Long[1];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // Create Unit
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD, UnitCategoryEnum.DOMESTIC);
                    ufvGkey[0] = ufv.getUfvGkey();

                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // Assign Vessel-1 for both Intended and Declared Vessels
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vVisitGkey1[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey1[0]);
        BizResponse response = updateRouting(ufvGkey, changes);

        assertTrueResponseSuccess(response);
        startHibernateAtYard1111();
        //Validate that intended and declared vessels are updated to vessel-1
        UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
        assertEquals(vVisitGkey1[0], ufv.getUfvIntendedObCv().getCvGkey());
        assertEquals(vVisitGkey1[0], ufv.getUfvUnit().getUnitRouting().getRtgDeclaredCv().getCvGkey());
        endHibernate();
        // Change only the Intended vessel to Second
        changes = new FieldChanges();
        // Only the intended visit is sent this time; the declared visit is left out of the
        // request.
        FieldChange fc1 = new FieldChange(InventoryField.UFV_INTENDED_OB_CV, vVisitGkey1[0], vVisitGkey2[0]);
        changes.setFieldChange(fc1);

        response = updateRouting(ufvGkey, changes);
        assertTrueResponseSuccess(response);

        startHibernateAtYard1111();
        //Validate that intended vessel is updated to vessel-2 and declared vessel stays vessel-1
        ufv = reloadUfv(ufvGkey[0]);
        assertEquals(vVisitGkey2[0], ufv.getUfvIntendedObCv().getCvGkey());
        // Declared visit stays visit 1 after the intended visit moves to visit 2, so changing one
        // does not change the other for a domestic unit.
        assertEquals(vVisitGkey1[0], ufv.getUfvUnit().getUnitRouting().getRtgDeclaredCv().getCvGkey());
        endHibernate();

    }
    /**
     * Testing routing with unit category change with IDO.
     */
    public void testChangeCategoryAttachIDO() {
        final String ctrId = "IDOC123456";
        final Long[] ufvGkey = new Long[1];
        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
           protected void doInTransaction() {
               purgeUnitsByEqId(ctrId);
           }
        });

        // invokeRunnable takes a lambda instead of an anonymous callback; throwIfError is called
        // on its result so that an error from the runnable reaches this test.
        sessionForYard1111().invokeRunnable(() -> {
            try {
                String lineOp = "APL";

                UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                ufvGkey[0] = ufv.getUfvGkey();

                LineOperator lineOpr = LineOperator.findOrCreateLineOperator(lineOp);
                Unit unit = ufv.getUfvUnit();
                unit.updateLineOperator(getMatBizUnit());
                // The second call replaces the MAT line, so the unit ends with the second line
                // operator, the same one the import delivery order is created under below.
                unit.updateLineOperator(lineOpr);
                // The unit becomes a full (FCL) storage unit; the later routing request changes
                // its category to IMPORT.
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.FCL);

            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }
        }).throwIfError();
    //Create Unit with IDO
    sessionForYard1111().invokeRunnable(() -> {
        try {
            ImportDeliveryOrder ido = null;
            String lineOp = "APL";

            Equipment eq = Equipment.findEquipment(ctrId);
            // It looks for an active import unit on the same equipment; a second unit is created
            // only if none is found.
            Unit unitA = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), eq, UnitCategoryEnum.IMPORT);

            LineOperator lineOpr = LineOperator.findOrCreateLineOperator(lineOp);
            ido = ImportDeliveryOrder.findOrCreate(lineOpr, "IDO1001");

            if (unitA == null) {
                // The second unit is containerized on the same equipment, with generic vessel and
                // truck visits, and given the line, IMPORT, FCL and the import delivery order
                // IDO1001.
                UnitFacilityVisit ufvA = getUnitManager().createContainerizedUnit(null,
                        ContextHelper.getThreadFacility(), CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                        CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                        eq, null, null, lineOpr);
                unitA = ufvA.getUfvUnit();
                unitA.updateCategory(UnitCategoryEnum.IMPORT);
                unitA.updateFreightKind(FreightKindEnum.FCL);
                unitA.updateImportDeliveryOrder(ido);
            }


        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
    }).throwIfError();

        //Change unit cateory from storage to import along with IDO
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
        // Only the category is sent, keyed by the storage unit's facility visit gkey.
        BizResponse resp = updateRouting(ufvGkey, changes);
        assertTrueResponseSuccess(resp);

        //Should retrieve import unit with IDO
        sessionForYard1111().invokeRunnable(() -> {
                Equipment eqpment = Equipment.findEquipment(ctrId);
                //Checking there is no advised unit in import category
                List<Unit> advisedUnits = getUnitFinder().findAdvisedUnits(ContextHelper.getThreadComplex(), eqpment,null , UnitCategoryEnum.IMPORT);
                assertTrue(advisedUnits.isEmpty());
                //Checking import unit is there
                Unit activeUnit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), eqpment, UnitCategoryEnum.IMPORT);
                // Exactly one kind of result is checked: an active import unit exists for the
                // equipment and carries an import delivery order.
                assertNotNull(activeUnit);
                //Checking IDO is attached to unit
                ImportDeliveryOrder unitIDO = activeUnit.getUnitImportDeliveryOrder();
                assertNotNull(unitIDO);

            }
    ).throwIfError();



   }
    
    /**
     * Fetches the unit finder from the bean registry on each call; it is static so the lambdas
     * above can call it directly.
     */
    private static UnitFinder getUnitFinder() {
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

     /**
     * Testing Master payload unit category change to export with unit in YARD, POD to be updated with AAL.
     */
    public void testUnitMasterPayloadCategoryPODUpdate() {

        final String mastCtrId = "MAST123456";
        final String bndlCtrId = "BNDL123456";

        final Long[] mastUfvGkey = new Long[1];

        //Get POD for testing
        startHibernateAtYard1111();
        // AAL is looked up outside the runnables and used as an entity both in the field change
        // and in the final equality check on the bundle's POD.
        RoutingPoint pod2 = RoutingPoint.findOrCreateRoutingPoint("AAL", "USAAL");
        endHibernate(); 

        //Clean up
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(mastCtrId);
            }
        });
        // The bundle's purge runs in a second callback, separate from the master's.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(bndlCtrId);
            }
        });

        //Creating master and bundle unit
        sessionForYard1111().invokeRunnable(() -> {
            try {
                String lineOp = "APL";
                // Both units start as full (FCL) imports with POD KAH on the same line, so the
                // later change to EXPORT and AAL is visible on each.
                RoutingPoint pod1 = RoutingPoint.findOrCreateRoutingPoint("KAH", "USKAH");
                LineOperator lineOpr = LineOperator.findOrCreateLineOperator(lineOp);
                //Master Unit
                UnitFacilityVisit masterUfv = makeUfv(mastCtrId, UfvTransitStateEnum.S40_YARD);
                //Bundle Unit
                UnitFacilityVisit bundleUfv = makeUfv(bndlCtrId, UfvTransitStateEnum.S40_YARD);

                Unit masterUnit = masterUfv.getUfvUnit();
                masterUnit.updateLineOperator(lineOpr);
                masterUnit.updateCategory(UnitCategoryEnum.IMPORT);
                masterUnit.updateFreightKind(FreightKindEnum.FCL);
                //Configuring pod in routing
                masterUnit.getUnitRouting().setRtgPOD1(pod1);

                Unit bundleUnit = bundleUfv.getUfvUnit();
                bundleUnit.updateLineOperator(lineOpr);
                bundleUnit.updateCategory(UnitCategoryEnum.IMPORT);
                bundleUnit.updateFreightKind(FreightKindEnum.FCL);
                //Configuring pod in routing
                bundleUnit.getUnitRouting().setRtgPOD1(pod1);

            } catch (BizViolation inBizViolation) {
                failOnException("", inBizViolation);
            }    
        }).throwIfError();
            //attaching bundle unit to master
            sessionForYard1111().invokeRunnable(() -> {
                Unit masterUnit = reloadUnitById(mastCtrId);
                Unit bundleUnit = reloadUnitById(bndlCtrId);
                UnitFacilityVisit bundleUfv =  bundleUnit.getUnitActiveUfv();
                // The bundle is attached by its primary equipment, which makes it a payload unit
                // of the master.
                masterUnit.attachPayload(bundleUfv.getUfvUnit().getPrimaryEq());
            }
        ).throwIfError();

        //Verifying bundle is attached as payload of master
        sessionForYard1111().invokeRunnable(() -> {
                Unit masterUnit = reloadUnitById(mastCtrId);
                Unit bundleUnit = reloadUnitById(bndlCtrId);
                // Both conditions must hold: the master has a unit in the payload role, and its
                // payload units include the reloaded bundle.
                assertTrue(masterUnit.hasOneUnitInPayloadRole());
                assertTrue(masterUnit.getPayloadUnits().contains(bundleUnit));

            }
        ).throwIfError();
        //Collecting ufv of Master
        sessionForYard1111().invokeRunnable(() -> {
                    //Reloading the master unit
                    Unit masterUnit = reloadUnitById(mastCtrId);
                    UnitFacilityVisit masterufv = masterUnit.getUnitActiveUfv();
                    // Only the master's active facility visit gkey is kept; the routing request is
                    // sent for the master alone.
                    mastUfvGkey[0] = masterufv.getUfvGkey();
                }
        ).throwIfError();

        //Cahnging category and assigning POD different from previous. Should consider the bundle
        FieldChanges changes = new FieldChanges();
        // Category and POD change in one request, with the POD passed as the RoutingPoint entity.
        changes.setFieldChange(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.EXPORT);
        changes.setFieldChange(UnitField.UFV_POD, pod2);

        //making routing changes in master  which will be reflected in bundle
        BizResponse response = updateRouting(mastUfvGkey, changes);
        assertTrueResponseSuccess(response);

        // Validating whether the POD of buindle has been changed or not
        sessionForYard1111().invokeRunnable(() -> {
                Unit bundleUnit = reloadUnitById(bndlCtrId);
                // The bundle, which was not named in the request, now has EXPORT and POD AAL, so a
                // routing change on the master reaches its payload unit.
                assertTrue(bundleUnit.getUnitCategory().equals(UnitCategoryEnum.EXPORT));
                assertTrue(bundleUnit.getUnitRouting().getRtgPOD1().equals(pod2));

            }
        ).throwIfError();



    }

    /**
     * Test field intended and actual out bound CV are populated with line operator ids.
     * Verify routing is updated with CV and the intended CV's line operator id is available as a virtual field.
     */
    public void testFieldIntendedAndActualOutBoundCV() {
        final String ctrId = "GANU0873973";
        final String actualObCvId = "GVEIST67";
        final String declaredObCvId = "GVEIST68";
        final String intendedObCvId = "GVEIST69";

        // Each visit gets its own line id, so the value checked at the end identifies which visit
        // the virtual field was read from.
        final String actualCvLineId = "GSP";
        final String declaredCvLineId = "GSQ";
        final String intendedCvLineId = "GSR";

        //Create line operators
        sessionForYard1111().invokeRunnable(() -> {
            // MAT is created with the three visit lines because it is added below as a partner
            // line on each visit, and the unit's line comes from getMatBizUnit.
            LineOperator.findOrCreateLineOperator("MAT");
            LineOperator.findOrCreateLineOperator(actualCvLineId);
            LineOperator.findOrCreateLineOperator(declaredCvLineId);
            LineOperator.findOrCreateLineOperator(intendedCvLineId);

        }).throwIfError();

        final Long[] vVisitGkey1 = new Long[1];
        final Long[] vVisitGkey2 = new Long[1];
        final Long[] vVisitGkey3 = new Long[1];

        //Create Carrier visit with line operators
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator matLine = LineOperator.findLineOperatorById("MAT");
                //actual ob cv
                CarrierVisit actualObCv = createTestVesselVisit(actualObCvId, actualCvLineId);
                vVisitGkey1[0] = actualObCv.getCvGkey();
                // MAT is added as a partner line on each of the three visits; the unit's line
                // operator is MAT.
                BaseArgoTestCase.getVvFinder().addVesselVisitPartnerLine(actualObCv, matLine);

                //delarde OB CV
                CarrierVisit declaredObCv = createTestVesselVisit(declaredObCvId, declaredCvLineId);
                vVisitGkey2[0] = declaredObCv.getCvGkey();
                BaseArgoTestCase.getVvFinder().addVesselVisitPartnerLine(declaredObCv, matLine);

                //intended OB cv
                CarrierVisit intendedObCv = createTestVesselVisit(intendedObCvId, intendedCvLineId);
                vVisitGkey3[0] = intendedObCv.getCvGkey();
                BaseArgoTestCase.getVvFinder().addVesselVisitPartnerLine(intendedObCv, matLine);
            }
        });
        final Long[] ufvGkey = new Long[1];
        //Create unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    unit.updateLineOperator(getMatBizUnit());

                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
        //Configure various carrier visits
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, vVisitGkey3[0]);
        changes.setFieldChange(UnitField.UFV_ACTUAL_OB_CV, vVisitGkey1[0]);
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, vVisitGkey2[0]);
        // All three outbound visits are set in one request: intended is the third visit, actual
        // the first, declared the second.
        BizResponse response = updateRouting(ufvGkey, changes);
        assertTrueResponseSuccess(response);

        sessionForYard1111().invokeRunnable(() -> {
                    UnitFacilityVisit ufv = reloadUfv(ufvGkey[0]);
                    assertNotNull(ufv);
                    //Checking intended out bound carrier visit line op
                    assertEquals(intendedCvLineId, ufv.getFieldValue(UnitField.UFV_INTENDED_OUTBOUND_CV_OPERATOR_ID));


                }
        ).throwIfError();


    }

    public void testRoutingEqualsWorksForPpodUpdate(){
        final String ctrId = "NIKI0001167";
        // The purge runs as a one-line lambda in its own runnable.
        sessionForYard1111().invokeRunnable(() -> purgeUnitsByEqId(ctrId) ).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            RoutingPoint ppod = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
            //Create a CTR -> UFV -> Unit -> Routing
            Container ctr = Container.findOrCreateContainer(ctrId, DataSourceEnum.TESTING);
            // The unit facility visit is created in the yard for the container; its unit's routing
            // is the one cloned below.
            UnitFacilityVisit ufv = createInYardUfv(ctr);
            assertNotNull("UnitFacilityVisit not found", ufv);
            //Clone Routing
            Unit unit = ufv.getUfvUnit();
            Routing routing = unit.getUnitRouting();
            Routing clonedRouting = routing.clone();
            //Both Routing should be same.
            assertTrue("Routing should be the same", clonedRouting.equals(routing));
            clonedRouting.setRtgProjectedPOD(ppod);
            // Setting only the projected POD on the copy must make the two unequal, so
            // Routing.equals has to take the projected POD into account.
            assertFalse("Routing should not be the same", clonedRouting.equals(routing));
        }).throwIfError();

    }

    ///////////////////////////////////////////////////////////////////////////
    //  Helper Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * to finding Pod of respective cv.
     */
    private static boolean isPointInItinerary(CarrierVisit inVesselVisit, RoutingPoint inPod1) {
        // A visit with no details yields a null itinerary; with assertions enabled the assert
        // fails, otherwise the call on itin throws NullPointerException.
        VisitDetails cvd = inVesselVisit.getCvCvd();
        CarrierItinerary itin = (cvd == null) ? null : cvd.getCvdItinerary();
        assert (itin != null);
        // Delegates to the itinerary's own membership test for the given point.
        return itin.isPointInItinerary(inPod1);
    }

    /**
     * Looks up or creates the scoped business unit MAT in the line-operator role; tests pass it to
     * updateLineOperator so the unit's line matches the visits created with MAT.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    protected ScopedBizUnit getMatBizUnit() {
        return (findOrCreateTestScopedBizUnit(MAT, BizRoleEnum.LINEOP));
    }

    /**
     * Compound metafield from the facility visit's unit to the unit's bonded destination, so a
     * request keyed by the facility visit gkey can set that routing field.
     */
    public static final MetafieldId UNIT_RTG_BOND_DESTINATION = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UFV_UNIT, UnitField.UNIT_RTG_BOND_DESTINATION);
} // end of class
