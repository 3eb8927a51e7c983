package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.services.business.api.EventManager;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Collection;
import org.apache.log4j.Logger;

/**
 * Both tests carry an import container with a chassis from facility 1.1.1 to 1.1.2 of complex CPX
 * 1.1 by truck, and check which units exist afterwards. The outcome depends on
 * CREATE_UFV_FOR_DRAYED_EQUIPMENT.
 */
@SuppressWarnings("unchecked")
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase {

    private static final String IFT_YARD_SLOT = "B123G.1";


    /**
     * Tests that an advised chassis unit is created at the outbound facility after gate out when the
     * CREATE_UFV_FOR_DRAYED_EQUIPMENT setting is set to "CHASSIS".
     */
    public void testAdvisedChassisUnitCreatedAtOutboundCvFacilityAfterGateOutWithSetting() {

        final String ctrId = "LGKU0264512";
        final String chsId = "LGKZ0264512";
        final String eqTypeId = "2000";
        final String eqChsTypeId = "4200";
        final String lineId = "LGK";
        final String obVesselId = "ASKGV";


        // One-element arrays let the anonymous callbacks hand gkeys and routing points to later
        // transactions, because captured locals must be effectively final.
        final Serializable[] ctrGkey = new Serializable[1];
        final Serializable[] ufv1Gkey = new Serializable[1];
        final Serializable[] cvGkey = new Serializable[1];
        final Serializable[] unitGkey = new Serializable[1];
        final RoutingPoint[] routingFcy1 = new RoutingPoint[1];
        final RoutingPoint[] routingFcy2 = new RoutingPoint[1];

        // The finally block clears the complex-wide setting even when an assertion fails.
        // Otherwise later tests, including the no-setting test, would run with CHASSIS still
        // active.
        try {
            // Purge any units that we may need to create for the test.
            sessionForCpx11().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    purgeUnitsByEqId(ctrId);
                    purgeUnitsByEqId(chsId);
                }
            });

            // Get the routing point at CPX 1.1.1
            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Facility fcy1 = ContextHelper.getThreadFacility();
                    routingFcy1[0] = fcy1.getFcyRoutingPoint();
                }
            });

            // Get the routing point at CPX 1.1.2
            sessionForFacility112().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    Facility fcy2 = ContextHelper.getThreadFacility();
                    routingFcy2[0] = fcy2.getFcyRoutingPoint();
                    fcy2.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy2[0].getPointGkey());
                }
            });

            // Set the global Drayage setting so that we would create an advised chassis unit at the outbound facility after drayage.
            sessionForCpx11().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // This must be set before the truck departs, because the departure is the step
                    // the setting acts on.
                    setSetting(InventoryConfig.CREATE_UFV_FOR_DRAYED_EQUIPMENT, "CHASSIS");
                }
            });

            // Create a Vessel visit and advance it to Inbound.
            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    final CarrierVisit cv = createTestVesselVisit(obVesselId, lineId);
                    assertNotNull("CarrierVisit not found", cv);
                    cvGkey[0] = cv.getCvGkey();
                    // The visit is left INBOUND here and only arrived in the yard transaction,
                    // once the unit exists.
                    cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                }
            });

            // Create the line operator and equipment types
            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    // Each invoke is its own transaction, so only gkeys cross between them and
                    // entities are reloaded by gkey.
                    final CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                    LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                    EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);
                    EquipType eqChsType = EquipType.findOrCreateEquipType(eqChsTypeId);
                }
            });

            // This runs under a yard session because createYardPosition below takes the thread's
            // yard.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                        Container ctr = findOrCreateTestContainer(ctrId, "2200");

                        UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "123456", null);
                        assertNotNull(ufv);
                        ufv1Gkey[0] = ufv.getUfvGkey();
                        Unit unit = ufv.getUfvUnit();
                        assertNotNull(unit);

                        unit.updateCategory(UnitCategoryEnum.IMPORT);

                        // Arrive the vessel and receive the unit
                        cv.arriveToFacility(null);
                        unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());

                        // Move it to slot
                        LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B256G.1", null, EquipBasicLengthEnum.BASIC20, false);
                        unit.move(yardPos);

                        // Attach carriage unit
                        Chassis chs1 = findOrCreateTestChs(chsId);
                        unit.attachCarriage(chs1);

                        // Update unit routing to cause advised chassis units.

                        Routing routing = unit.getUnitRouting();
                        // A freshly created unit may have no routing yet.
                        if (routing == null) {
                            routing = new Routing();
                        }
                        Facility fcy1 = ContextHelper.getThreadFacility();
                        // POD1 points at facility 1.1.2's routing point, which makes 1.1.2 the
                        // outbound facility where the units are expected after gate out.
                        routing.setRtgPOD1(routingFcy2[0]);
                        unit.updateUnitRouting(routing);

                    } catch (BizViolation bv) {
                        throw BizFailure.wrap(bv);
                    }
                }
            });


            // Mark the drayage status as TRANSFER on the unit so that it can be used for test.
            BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
            FieldChanges rtgChanges = new FieldChanges();
            rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
            CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufv1Gkey);
            rtgUpdateRequest.addCrudOperation(crudOpr);

            BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
            // If this update fails, the gate out below would run on a unit without TRANSFER
            // status, so the test stops here.
            assertTrueResponseSuccess(rtgResponse);

            sessionForFacility111().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        // The unit facility visit is reloaded because the request above changed it
                        // in a separate transaction.
                        UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
                        assertNotNull(ufv);

                        Facility facility1 = ufv.getUfvFacility();
                        Unit unit = ufv.getUfvUnit();

                        assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);

                        // This is a find-or-create, and both tests use the same truck visit id, so
                        // a later run can get a visit that already exists.
                        CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "LGKTV28");
                        // The order matters: the truck is made inbound and arrived, the unit is
                        // loaded onto it, the visit is completed, and only then is it departed
                        // with its units.
                        truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                        arriveCarrierToFacility(truckVisit, null);

                        LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
                        unit.move(truckPos);
                        truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);

                        CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                        // Departing the truck with its units onboard is the gate out that the
                        // checks at facility 1.1.2 observe.
                        cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
                    } catch (BizViolation bv) {
                        throw BizFailure.wrap(bv);
                    }
                }
            });

            // Test that Active units for Container and Chassis are created at the outbound facility 2.
            sessionForFacility112().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    final Container ctr = Container.findContainer(ctrId);
                    assertNotNull(ctr);
                    UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                    Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                    assertNotNull(unit);
                    assertTrue("Primary unit is not Active or advised ", unit.isLiveUnit());

                    final Chassis chs = Chassis.findChassis(chsId);
                    assertNotNull(chs);
                    // With the setting at CHASSIS, the chassis must have its own live unit after
                    // the departure.
                    final Unit chsUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), chs);
                    assertNotNull(chsUnit);
                    assertTrue("Carriage unit is not Active or advised ", chsUnit.isLiveUnit());
                }
            });

        } finally {
            // This runs whether the test passed or not.
            sessionForCpx11().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    clearSetting(InventoryConfig.CREATE_UFV_FOR_DRAYED_EQUIPMENT);
                }
            });
        }
    }

    /**
     * Tests that no advised chassis unit is created after gate out when the
     * CREATE_UFV_FOR_DRAYED_EQUIPMENT setting is not set.
     */
    public void testAdvisedChassisUnitNotCreatedAtOutboundCvFacilityAfterGateOutWithOutSetting() {

        final String ctrId = "LGKU1264512";
        final String chsId = "LGKZ1264512";
        final String eqTypeId = "2000";
        final String eqChsTypeId = "4200";
        final String lineId = "LGK";
        final String obVesselId = "ASKVG";


        // One-element arrays let the anonymous callbacks hand values to later transactions,
        // because captured locals must be effectively final.
        final Serializable[] ctrGkey = new Serializable[1];
        final Serializable[] ufv1Gkey = new Serializable[1];
        final Serializable[] cvGkey = new Serializable[1];
        final Serializable[] unitGkey = new Serializable[1];
        final RoutingPoint[] routingFcy1 = new RoutingPoint[1];
        final RoutingPoint[] routingFcy2 = new RoutingPoint[1];

        // Purge any units that we may need to create for the test.
        sessionForCpx11().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        // Get the routing point at CPX 1.1.1
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Facility fcy1 = ContextHelper.getThreadFacility();
                routingFcy1[0] = fcy1.getFcyRoutingPoint();
            }
        });

        // Get the routing point at CPX 1.1.2
        sessionForFacility112().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Facility fcy2 = ContextHelper.getThreadFacility();
                routingFcy2[0] = fcy2.getFcyRoutingPoint();
                fcy2.setFieldValue(ArgoField.FCY_ROUTING_POINT, routingFcy2[0].getPointGkey());
            }
        });

        // Create a Vessel visit at 1.1.1 and advance it to Inbound.
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final CarrierVisit cv = createTestVesselVisit(obVesselId, lineId);
                assertNotNull("CarrierVisit not found", cv);
                cvGkey[0] = cv.getCvGkey();
                cv.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
            }
        });

        // Create the line operator and equipment types
        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Each invoke is its own transaction, so the visit is reloaded by the gkey saved
                // above.
                final CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                LineOperator line = LineOperator.findOrCreateLineOperator(lineId);
                EquipType eqType = EquipType.findOrCreateEquipType(eqTypeId);
                EquipType eqChsType = EquipType.findOrCreateEquipType(eqChsTypeId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    CarrierVisit cv = CarrierVisit.hydrate(cvGkey[0]);
                    Container ctr = findOrCreateTestContainer(ctrId, "2200");

                    UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, cv, "123456", null);
                    assertNotNull(ufv);
                    ufv1Gkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    assertNotNull(unit);

                    unit.updateCategory(UnitCategoryEnum.IMPORT);

                    // Arrive the vessel and receive the unit
                    cv.arriveToFacility(null);
                    unit.receiveIntoFacility(ContextHelper.getThreadFacility(), ufv.getUfvArrivePosition());

                    // Move it to slot
                    LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "B256G.2", null, EquipBasicLengthEnum.BASIC20, false);
                    unit.move(yardPos);

                    // Attach carriage unit
                    Chassis chs1 = findOrCreateTestChs(chsId);
                    unit.attachCarriage(chs1);

                    // Update unit routing to cause advised chassis units.

                    Routing routing = unit.getUnitRouting();
                    if (routing == null) {
                        routing = new Routing();
                    }
                    Facility fcy1 = ContextHelper.getThreadFacility();
                    // POD1 at facility 1.1.2 matches the other test, so the setting is the only
                    // difference between them.
                    routing.setRtgPOD1(routingFcy2[0]);
                    unit.updateUnitRouting(routing);

                } catch (BizViolation bv) {
                    throw BizFailure.wrap(bv);
                }
            }
        });


        // Mark the drayage status as TRANSFER on the unit so that it can be used for test.
        BizRequest rtgUpdateRequest = new BizRequest(getTestUserContextAtFcy111());
        FieldChanges rtgChanges = new FieldChanges();
        rtgChanges.setFieldChange(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.TRANSFER);
        // The TRANSFER status is applied exactly as in the setting test, so that test and this one
        // differ only in the setting.
        CrudOperation crudOpr = new CrudOperation(null, 2, "UnitFacilityVisit", rtgChanges, ufv1Gkey);
        rtgUpdateRequest.addCrudOperation(crudOpr);

        BizResponse rtgResponse = CrudDelegate.executeBizRequest(rtgUpdateRequest, "invUpdateRouting");
        assertTrueResponseSuccess(rtgResponse);

        sessionForFacility111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // The unit facility visit is reloaded because the request above changed it in
                    // a separate transaction.
                    UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
                    assertNotNull(ufv);

                    Facility facility1 = ufv.getUfvFacility();
                    Unit unit = ufv.getUfvUnit();

                    assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);

                    // This is the same truck visit id as the other test, and the call finds or
                    // creates it, so an existing active visit may be reused.
                    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "LGKTV28");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                    arriveCarrierToFacility(truckVisit, null);

                    LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
                    unit.move(truckPos);
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                    // This is the gate out: the departure happens while
                    // CREATE_UFV_FOR_DRAYED_EQUIPMENT is unset.
                    cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
                } catch (BizViolation bv) {
                    throw BizFailure.wrap(bv);
                }
            }
        });

        // Test that the container unit is still active and that no advised units exist for the chassis,
        // as the setting was off when gate out was performed.
        sessionForCpx11().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final Container ctr = Container.findContainer(ctrId);
                assertNotNull(ctr);
                UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
                Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                assertNotNull(unit);
                assertTrue("Primary unit is not Active or advised ", unit.isLiveUnit());

                final Chassis chs = Chassis.findChassis(chsId);
                assertNotNull(chs);
                final Collection<Unit> advisedUnitsUsingEq = uf.findAdvisedUnitsUsingEq(ContextHelper.getThreadComplex(), chs);
                // An empty collection is the expected result. Any advised unit for the chassis
                // means the departure created equipment units without the setting.
                assertTrue(advisedUnitsUsingEq.isEmpty());
            }
        });
    }

    /**
     * The bean is looked up on every call, not cached.
     */
    private EventManager em() {
        return (EventManager) Roastery.getBean("eventManager");
    }

    private static final Logger LOGGER = Logger.getLogger(MultiFacilitySaTestSuite.class);
}
