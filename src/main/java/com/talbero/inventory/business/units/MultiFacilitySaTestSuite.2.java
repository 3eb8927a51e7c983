package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.CarrierManager;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;

/**
 * Test scenarios that move units and their chassis between facilities within a complex,
 * checking transit states, carrier visits and dray status at each step.
 */
public class MultiFacilitySaTestSuite extends AbstractInventoryTestCase {

    /**
     * A unit with a mounted chassis departs one facility by truck and is then advised to,
     * received into and moved within another facility of the complex.
     */
    public void testIntraComplexTransfer() {
        final String ctr1 = "MATU6346642";
        final String chs1 = "MATZ634664";

        final String lineId = "MAT";

        // Single-element arrays are used because the anonymous callbacks can only capture final
        // locals. Each slot carries a gkey out of one transaction into later ones, which reload
        // the entity by that key instead of holding objects across sessions.
        final Serializable ctrGkey[] = new Serializable[1];
        final Serializable ufv1Gkey[] = new Serializable[1];
        final Serializable ufv2Gkey[] = new Serializable[1];

        // Units for both equipment ids are purged first, so a repeated run does not find units
        // left over from an earlier one.
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctr1);
                        purgeUnitsByEqId(chs1);
                    }
                });

        // The line operator and routing point are found or created in their own session before the
        // import runs.
        startHibernateAtYard1111();
        LineOperator.findOrCreateLineOperator(lineId);
        RoutingPoint.resolveRoutingPointFromPortCode("KAH");
        endHibernate();

        importSnxFromFile("MultiFacilityTest01.xml", getTestUserContextAtYrd1111());

        // Verify things look as expected
        startHibernateAtYard1111();
        {
            UnitFacilityVisit ufv = reloadUfvById(ctr1);
            assertNotNull(ufv);

            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);

            Equipment eq = unit.getPrimaryEq();
            assertNotNull(eq);

            // The container gkey lets later transactions load the equipment and find its unit
            // again. The UFV gkey identifies the visit that will depart.
            ctrGkey[0] = eq.getEqGkey();
            ufv1Gkey[0] = ufv.getUfvGkey();
            assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertTrue("UFV should be active", ufv.isActive());
            assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
            assertNotNull("expected non-null attach time", unit.getUnitPrimaryUe().getUeAttachTime());
            assertNull("expected null detach time", unit.getUnitPrimaryUe().getUeDetachTime());
            // The imported unit carries TRANSFER dray status. testDrayOutAndBack imports with
            // OFFSITE instead.
            assertEquals("expecting offsite dray status", DrayStatusEnum.TRANSFER, unit.getUnitDrayStatus());
        }
        endHibernate();

        // Dray off the container with a truck
        MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction()
            {
                UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
                assertNotNull(ufv);

                Facility facility1 = ufv.getUfvFacility();
                ufv.getUfvUnit();
                assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);
                try {

                    // The truck is moved to INBOUND and arrived before the unit is loaded onto it
                    // as an outbound visit. It is then set to COMPLETE before the DEPARTED
                    // transition, which takes the units on board out with it.
                    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "OXP997");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                    truckVisit.arriveToFacility(null);
                    UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                    um.loadUnitToOutboundVisit(ufv, truckVisit, null, null, null);
                    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                    cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
                } catch (BizViolation inBv) {
                    failOnException("", inBv);
                }
            }
        });
        // The callback's outcome comes back in a message collector. An error recorded there fails
        // the test even when nothing was thrown, and its text becomes the failure message.
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // make some verifications. the unit should be in departed state, with the chassis still attached.
        startHibernateAtYard1111();
        {
            UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("UFV should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
            assertEquals("Unit should remain active", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());


            // With TRANSFER dray status, departing the first facility already leaves a live visit
            // for facility 112, and it is in S20_INBOUND rather than S10_ADVISED.
            UnitFacilityVisit nextUfv = unit.getUfvForFacilityLiveOnly(getFcy112());
            assertNotNull("no next UFV", nextUfv);

            assertEquals("wrong value for transit state of next UFV", UfvTransitStateEnum.S20_INBOUND, nextUfv.getUfvTransitState());
        }
        endHibernate();

        // Now advise the unit to the other facility
        msgs = sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
                // Generic truck and vessel visits of the complex are passed as the carrier
                // position and vessel for the advice.
                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                // Each return leaves ufv2Gkey[0] unset when a step fails.
                Unit unit = null;
                try {
                    unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }
                
                UnitFacilityVisit ufv = null;
                try {
                    ufv = unit.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(someTruck, null, null), someVessel);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }
                // Kept so the verification sessions can reload this second visit separately from
                // ufv1.
                ufv2Gkey[0] = ufv.getUfvGkey();
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // Make sure everything looks as expected
        startHibernateAtCpx11();
        {
            UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
            UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
            assertNotNull(ufv1);
            Unit unit = ufv1.getUfvUnit();

            assertNotNull(ufv2);
            assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
            assertFalse("Should be different UFV's", ufv2.equals(ufv1));
            // Neither the dray-off nor the advice detaches the chassis.
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("ufv1 should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());
            assertEquals("ufv2 should be advised", UfvTransitStateEnum.S20_INBOUND, ufv2.getUfvTransitState());
        }
        endHibernate();

        // Now arrive and receive the container
        msgs = sessionForYard1121().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
                // Arrival uses a different truck from the dray-off. It is arrived before the unit
                // is looked up for it.
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "XFER03");
                arriveCarrierToFacility(truckVisit, null);
                UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
                Unit unit;
                try {
                    // For the container already advised, this is asserted to return the unit that
                    // owns ufv2, not a new one.
                    unit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
                    assertNotNull(ufv2);
                    assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }

                try {
                    // The unit is received onto the truck at position "1" and then moved to a
                    // 20-foot yard slot, which brings ufv2 to S40_YARD.
                    LocPosition truckPosition = LocPosition.createTruckPosition(truckVisit, "1", null);
                    unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPosition);

                    LocPosition yardPos = LocPosition.createYardPosition(
                            ContextHelper.getThreadYard(), "B256G.2",
                            null, EquipBasicLengthEnum.BASIC20, false);

                    unit.move(yardPos);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // Verification
        startHibernateAtCpx11();
        {
            UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
            UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
            assertNotNull(ufv1);
            Unit unit = ufv1.getUfvUnit();

            assertNotNull(ufv2);
            assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
            assertFalse("Should be different UFV's", ufv2.equals(ufv1));
            // The chassis stays mounted through receipt and the yard move.
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("ufv1 should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());
            assertEquals("ufv2 should be in yard", UfvTransitStateEnum.S40_YARD, ufv2.getUfvTransitState());

            // One departed visit at the first facility plus the new one, all under a single unit.
            assertEquals("unit should have two UFV's", 2, unit.getUnitUfvSet().size());
        }
        endHibernate();
    }
    
    /**
     * A unit with a mounted chassis departs by truck and comes back into the same facility.
     * Afterwards, re-advising the container and moving the old visit back to the yard must fail.
     */
    public void testDrayOutAndBack() {
        final String ctr1 = "MATU6347742";
        final String chs1 = "MATZ634774";

        final String lineId = "MAT";

        final Serializable ctrGkey[] = new Serializable[1];
        final Serializable ufv1Gkey[] = new Serializable[1];
        final Serializable ufv2Gkey[] = new Serializable[1];
        
        sessionForYard1111().invoke(
                new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        purgeUnitsByEqId(ctr1);
                        purgeUnitsByEqId(chs1);
                    }
                });

        startHibernateAtYard1111();
        LineOperator.findOrCreateLineOperator(lineId);
        RoutingPoint.resolveRoutingPointFromPortCode("KAH");
        endHibernate();

        importSnxFromFile("MultiFacilityTest02.xml", getTestUserContextAtYrd1111());

        // Verify things look as expected
        startHibernateAtYard1111();
        {
            UnitFacilityVisit ufv = reloadUfvById(ctr1);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            assertNotNull(unit);
            Equipment eq = unit.getPrimaryEq();
            assertNotNull(eq);
            ctrGkey[0] = eq.getEqGkey();
            ufv1Gkey[0] = ufv.getUfvGkey();
            assertEquals("Chassis should be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertTrue("UFV should be active", ufv.isActive());
            assertEquals("UNIT should be ACTIVE", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
            assertNotNull("expected non-null attach time", unit.getUnitPrimaryUe().getUeAttachTime());
            assertNull("expected null detach time", unit.getUnitPrimaryUe().getUeDetachTime());
            // This import gives OFFSITE dray status, and the later advice yields S10_ADVISED where
            // the transfer test saw S20_INBOUND.
            assertEquals("expecting offsite dray status", DrayStatusEnum.OFFSITE, unit.getUnitDrayStatus());
        }
        endHibernate();

        // Dray off the container with a truck
        MessageCollector msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction()
            {
                UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
                assertNotNull(ufv);

                Facility facility1 = ufv.getUfvFacility();
                ufv.getUfvUnit();
                assertEquals("UFV for wrong facility", ufv.getUfvFacility(), facility1);
                try {

                    // Same dray-off sequence as in testIntraComplexTransfer: arrive, load,
                    // complete, then depart.
                    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility1, "OXP997");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.INBOUND);
                    truckVisit.arriveToFacility(null);
                    UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                    um.loadUnitToOutboundVisit(ufv, truckVisit, null, null, null);
                    CarrierManager cm = (CarrierManager) Roastery.getBean("carrierManager");
                    truckVisit.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                    cm.transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, truckVisit, null, false);
                } catch (BizViolation inBv) {
                    failOnException("", inBv);
                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // make some verifications. the unit should be in departed state, with the chassis still attached.
        startHibernateAtYard1111();
        {
            UnitFacilityVisit ufv = reloadUfv(ufv1Gkey[0]);
            assertNotNull(ufv);
            Unit unit = ufv.getUfvUnit();
            assertEquals("Wrong transit state for mounted unit", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("UFV should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
            assertEquals("Unit should remain active", UnitVisitStateEnum.ACTIVE, unit.getUnitVisitState());
        }
        endHibernate();

        // Now advise the unit back to the facility
        msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
                Unit unit = null;
                try {
                    unit = findOrCreateIncomingRoadUnit(someTruck, ctr);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }
                UnitFacilityVisit ufv = null;
                try {
                    // Advised back to the facility it just left, so ufv1 and ufv2 share a
                    // facility.
                    ufv = unit.adviseToFacility(ContextHelper.getThreadFacility(), LocPosition.createLocPosition(someTruck, null, null), someVessel);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }
                ufv2Gkey[0] = ufv.getUfvGkey();
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // Make sure everything looks as expected
        startHibernateAtCpx11();
        {
            UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
            UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
            assertNotNull(ufv1);
            Unit unit = ufv1.getUfvUnit();

            assertNotNull(ufv2);
            assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertFalse("Should be different UFV's", ufv2.equals(ufv1));
            assertEquals("ufv1 should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());
            // Unlike the transfer case, the new visit to the same facility starts at S10_ADVISED.
            // The departed visit stays next to it as a separate UFV.
            assertEquals("ufv2 should be advised", UfvTransitStateEnum.S10_ADVISED, ufv2.getUfvTransitState());
            assertEquals("ufv1 and ufv2 should be for the same facility", ufv1.getUfvFacility(), ufv2.getUfvFacility());
        }
        endHibernate();

        // Now arrive and receive the container
        msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);
                CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(), "XFER03");
                arriveCarrierToFacility(truckVisit, null);
                UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
                Unit unit;
                try {
                    unit = findOrCreateIncomingRoadUnit(truckVisit, ctr);
                    assertNotNull(ufv2);
                    assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
                } catch (BizViolation bv) {
                    failOnException("", bv);
                    return;
                }

                try {
                    // Received and yarded in the same facility it departed from.
                    LocPosition truckPosition = LocPosition.createTruckPosition(truckVisit, "1", null);
                    unit.receiveIntoFacility(ContextHelper.getThreadFacility(), truckPosition);

                    LocPosition yardPos = LocPosition.createYardPosition(
                            ContextHelper.getThreadYard(), "B256G.2",
                            null, EquipBasicLengthEnum.BASIC20, false);

                    unit.move(yardPos);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());


        // Verification
        startHibernateAtCpx11();
        {
            UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
            UnitFacilityVisit ufv2 = reloadUfv(ufv2Gkey[0]);
            assertNotNull(ufv1);
            Unit unit = ufv1.getUfvUnit();

            assertNotNull(ufv2);
            assertEquals("Should be same Unit", unit, ufv2.getUfvUnit());
            assertFalse("Should be different UFV's", ufv2.equals(ufv1));
            assertEquals("Chassis should still be attached", findOrCreateTestChs(chs1), unit.getUnitCarriageUe().getUeEquipment());
            assertEquals("ufv1 should be departed", UfvTransitStateEnum.S70_DEPARTED, ufv1.getUfvTransitState());
            assertEquals("ufv2 should be in yard", UfvTransitStateEnum.S40_YARD, ufv2.getUfvTransitState());

            // The departed visit and the returning one are both kept for the same facility.
            assertEquals("unit should have two UFV's", 2, unit.getUnitUfvSet().size());
            // After the container is received back, the OFFSITE dray status set by the import is
            // expected to be gone.
            assertNull("Dray status should be cleared", unit.getUnitDrayStatus());
        }
        endHibernate();


        // Advising the container again while it is in the facility should raise an error.
        msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction()
            {
                Container ctr = (Container) HibernateApi.getInstance().load(Container.class, ctrGkey[0]);

                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                try {
                    // The container is in the yard under ufv2 here, so this lookup is expected to
                    // raise EQ_ALREADY_IN_FACILITY.
                    findOrCreateIncomingRoadUnit(someTruck, ctr);
                } catch (BizViolation bv) {
                    assertException(bv, InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY);

                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

        // try to flip the departed ufv back to YARD. this should raise an error condition.
        msgs = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            // ufv2 is now active in the yard of the same facility, so setting the departed ufv1
            // back to S40_YARD is expected to be refused with UNITS__ACTIVE_UFV_EXISTS.
            protected void doInTransaction()
            {
                UnitFacilityVisit ufv1 = reloadUfv(ufv1Gkey[0]);
                try {
                    RectifyParms parms = new RectifyParms();
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    assertNotNull(ufv1);
                    ufv1.rectify(parms);
                } catch (BizViolation bv) {
                    assertException(bv, InventoryPropertyKeys.UNITS__ACTIVE_UFV_EXISTS);
                }
            }
        });
        assertNotNull(msgs);
        assertFalse(msgs.toString(), msgs.hasError());

    }

}
