package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Tests for relations between units: attaching a chassis as carriage, attaching equipment in a
 * role, stuffing an empty container with breakbulk, and attaching a chassis to a breakbulk unit.
 * Each test purges its ids, builds fixtures in separate transactions, then runs the checks inside
 * one open session that it ends itself.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

    //Attach a CH to advised containers while MULTIPLE ADVISED CHASSIS units EXIST
    public void testAttachCtrToChassisMultipleAdvisedChsUnitExists() {

        final String ctrId1 = "CLTU1234001";
        final String ctrId2 = "CLTU2234001";
        final String ctrId3 = "CLTU3234001";
        final String chsId = "CLTZ01";
        final String tvId1 = "CLVTV01";
        final String tvId2 = "CLVTV02";

        // Purging in its own transaction first lets the test rerun with the same ids and not trip
        // over units left by an earlier run.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
                purgeUnitsByEqId(ctrId3);
                purgeUnitsByEqId(chsId);
            }
        });

        //create a chassis
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create persistent tvs
                CarrierVisit cv1 = createTestVesselVisit(tvId1, "POPEYE");
                // The arrival is guarded so a visit that is already at the facility is not arrived
                // a second time.
                if (!cv1.isAtFacility()) {
                    cv1.arriveToFacility(null);
                }
                CarrierVisit cv2 = createTestVesselVisit(tvId2, "POPEYE");
                if (!cv2.isAtFacility()) {
                    cv2.arriveToFacility(null);
                }
            }
        });

        // Two chassis units for the same chassis, one per carrier visit, so the chassis has more
        // than one advised unit. Only the gkeys leave the transaction; the visits are hydrated
        // again inside the later session.
        final Serializable[] ufvGkeys = new Serializable[2];

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create ufvs for chassis
                ufvGkeys[0] = makeUfv(chsId, tvId1).getUfvGkey();
                ufvGkeys[1] = makeUfv(chsId, tvId2).getUfvGkey();
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container units and advise to yard
                try {
                    makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
                try {
                    makeUfv(ctrId2, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
                try {
                    makeUfv(ctrId3, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // The checks below run in this session until endHibernate.
        startHibernateAtYard1111();

        //attach chs to ctr unit1 should succeed
        Unit ctrUnit1 = reloadUnitById(ctrId1);
        Unit chsUnit1 = null;
        Unit chsUnit2 = null;
        Unit chsUnit3 = null;

        try {
            chsUnit1 = ctrUnit1.attachCarriage(Chassis.findChassis(chsId));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        // Attaching the chassis to the first container must leave both advised chassis units in
        // the ADVISED state.
        for (Serializable ufvGkey : ufvGkeys) {
            UnitFacilityVisit chsUfv = UnitFacilityVisit.hydrate(ufvGkey);
            assertEquals(UnitVisitStateEnum.ADVISED, chsUfv.getUfvUnit().getUnitVisitState());
        }
        assertEquals(chsUnit1, ctrUnit1.getCarriageUnit());

        // query the unit table for carriage unit.
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_RELATED_UNIT, chsUnit1.getUnitGkey()));
        // Exactly one unit refers to the chassis unit as its related unit, which is the first
        // container.
        assertEquals(1, _hibernateApi.findCountByDomainQuery(dq));


        //attach chs to ctr unit2 should fail since the ch is already attached to ctr1.
        Unit ctrUnit2 = reloadUnitById(ctrId2);
        try {
            chsUnit2 = ctrUnit2.attachCarriage(Chassis.findChassis(chsId));
            // fail throws an AssertionError, not a BizViolation, so a wrongful success is not
            // swallowed by the catch below.
            fail("allows attaching carriage, it is already attached to a container");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS__EQUIP_IN_USE);
        }


        //attach chs to ctr unit3 using attach equipment method and override existing equipment.
        Unit ctrUnit3 = reloadUnitById(ctrId3);
        try {
            // With the override flag set, the chassis moves to the third container. The same
            // chassis unit is reused, and the first container loses its related unit.
            chsUnit3 = ctrUnit3.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, true);
            assertEquals(chsUnit1, chsUnit3);
            assertNull(ctrUnit1.getUnitRelatedUnit());
            assertEquals(chsUnit3, ctrUnit3.getUnitRelatedUnit());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        //attach chs to ctr 2 using attach equipment method and override existing equipment.
        try {
            // This overload is expected to succeed for the second container even though the third
            // still holds the chassis.
            chsUnit2 = ctrUnit2.attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false, true, true,true);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        assertNotNull(chsUnit2);
        assertEquals(chsUnit1, chsUnit2);
        // A count of 2 means the chassis unit is now related to both the third and the second
        // container, because the third was not detached.
        assertEquals(2, _hibernateApi.findCountByDomainQuery(dq));
        endHibernate();
    }

    //Attach Equipment on a Ctr Unit which is already having primary eq
    public void testAttachEqInPrimaryRoleToCtrUnit() {

        final String ctrId1 = "AEIU1234001";
        final String ctrId2 = "AEIU2234001";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container unit in the yard
                try {
                    makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestCtr(ctrId2, "4200");
            }
        });


        startHibernateAtYard1111();

        Unit ctrUnit1 = reloadUnitById(ctrId1);
        try {
            // The first container unit already holds its equipment in the PRIMARY role, so a
            // second container in that role must be refused with UNIT_CANNOT_ATTACH_EQ_IN_ROLE.
            ctrUnit1.validateLocationAndAttachEquipment(ctrId2, EqUnitRoleEnum.PRIMARY, true, false);
            fail("Allows attaching primary eq to an existing ctr unit which is in primary role");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_ATTACH_EQ_IN_ROLE);
        }

        endHibernate();
    }

    //Attach a CH to an existing container that in the YARD
    public void testAttachChsToCtrUnit() {
        final String ctrId = "ACTU1234001";
        final String chsId = "ACTZ01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container unit in the yard
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });

        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);

        try {
            ctrUnit.attachCarriage(Chassis.findChassis(chsId));
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }


    //Attach a CH to an existing container that in the YARD in a slot on carriage
    public void testAttachChsToCtrUnitInSlot() {
        // These ids are the same as in testAttachChsToCtrUnit. The purge makes the result
        // independent of the order in which the tests run.
        final String ctrId = "ACTU1234001";
        final String chsId = "ACTZ01";
        final String slotOnCarriage = "1";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container unit in the yard
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });

        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);

        try {
            ctrUnit.attachCarriage(Chassis.findChassis(chsId), "1");
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // The slot given to attachCarriage is kept on the container's last known position.
        String slot = ctrUnit.getUnitActiveUfv().getUfvLastKnownPosition().getPosSlotOnCarriage();
        assertEquals("Unexpected slotOnCarriage", slotOnCarriage, slot);
        endHibernate();
    }

    //Attach a CH to an existing container that in the YARD in an invalid slot on carriage
    public void testAttachChsToCtrUnitInSlotException() {
        final String ctrId = "ACTU1234001";
        final String chsId = "ACTZ01";
        // A non-numeric slot must be rejected with INVALID_SLOT_ON_CARRIAGE.
        final String slotOnCarriage = "ABC";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //create container unit in the yard
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });

        startHibernateAtYard1111();

        try {
            Unit ctrUnit = reloadUnitById(ctrId);
            ctrUnit.attachCarriage(Chassis.findChassis(chsId), "ABC");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, ArgoPropertyKeys.INVALID_SLOT_ON_CARRIAGE);
            return;
        } finally {
            endHibernate();
        }

    }

    /**
     * Looks units up by unit id and not by equipment id, which suits breakbulk units. Every
     * matching unit is purged, and nothing happens when none match.
     */
    private void purgeUnitById(String inUnitId) {
        DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                .addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_ID, inUnitId));
        List<Unit> units = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Unit unit : units) {
            getMngr().purgeUnit(unit);
        }
    }

    //Returns UFV of breakbulk in the yard
    private UnitFacilityVisit makeUfvBreakbulkInYard(String inBbkId, String inCvId) throws BizViolation {
        // An existing vessel visit is reused. Only a newly created one is arrived to the facility.
        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), inCvId);
        if (cv == null) {
            cv = createTestVesselVisit(inCvId, "POPEYE");
            if (!cv.isAtFacility()) {
                cv.arriveToFacility(null);
            }
        }

        Unit unit = getMngr().findOrCreateIncomingBreakbulkUnit(ContextHelper.getThreadComplex(), inBbkId, cv);
        // The unit is advised, then received at the vessel position, then moved to a yard slot.
        // This order leaves its active visit in the yard, and that visit is what gets returned.
        LocPosition pos = LocPosition.createVesselPosition(cv, "123456", null);
        unit.adviseToFacility(ContextHelper.getThreadFacility(), pos, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
        unit.receiveIntoFacility(ContextHelper.getThreadFacility(), pos);
        LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "D.1", null, EquipBasicLengthEnum.BASIC20, false);
        unit.move(yardPos);
        return unit.getUnitActiveUfvNowActive();
    }

    //a FULL container is produced out of an empty with BBK
    public void testStuffUnit() {

        final String yardCtrId = "SUEU1234001";
        final String inboundCtrId = "SUEU2234001";
        final String bbkId = "TSUBBK";
        final String cvId = "SUCV01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //purge units of all ids set
                purgeUnitsByEqId(yardCtrId);
                purgeUnitsByEqId(inboundCtrId);
                purgeUnitById(bbkId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
                if (!cv.isAtFacility()) {
                    cv.arriveToFacility(null);
                }
            }
        });

        //create an MTY EU in the yard
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // Freight kind is set to MTY so the unit counts as an empty that can be
                    // stuffed. Stuffing must then turn it into FCL.
                    UnitFacilityVisit ufv = makeUfv(yardCtrId, UfvTransitStateEnum.S40_YARD);
                    ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        //create an MTY EU which is inbound
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    // The inbound empty is used to check that stuffing is refused when the
                    // container is not in the yard.
                    UnitFacilityVisit ufv = makeUfv(inboundCtrId, UfvTransitStateEnum.S20_INBOUND);
                    ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        final Serializable[] ufvBbkGkey = new Serializable[1];
        // Goods weight put on the breakbulk unit. The stuffed unit must weigh tare plus this: for
        // example, a 2200 kg tare gives 5200 kg.
        final double grossWt = 3000.0;

        assertTrueResponseSuccess(sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                UnitFacilityVisit ufv = null;
                try {
                    ufv = makeUfvBreakbulkInYard(bbkId, cvId);
                    ufvBbkGkey[0] = ufv.getUfvGkey();
                    ufv.getUfvUnit().updateGoodsAndCtrWtKg(grossWt);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        }));

        sleep(3);

        startHibernateAtYard1111();

        TransloadManager tlm = (TransloadManager) Roastery.getBean("transloadManager");
        try {
            // The rejected call comes first. It throws before anything is stuffed, so the same
            // breakbulk visit is still there for the successful call below.
            tlm.coreStuffUfv(reloadUfvById(inboundCtrId), UnitFacilityVisit.hydrate(ufvBbkGkey[0]));
            fail("allows to stuff an empty container which is not in yard");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.NOT_INYARD);
        }

        try {
            // Stuffing returns a new visit. Its unit keeps the container id and equipment, becomes
            // FCL in the PRIMARY role, and has no combo or related unit.
            UnitFacilityVisit newUfv = tlm.coreStuffUfv(reloadUfvById(yardCtrId), UnitFacilityVisit.hydrate(ufvBbkGkey[0]));
            Container ctr = Container.findContainer(yardCtrId);
            Unit newFullUnit = newUfv.getUfvUnit();
            assertEquals(ctr, newFullUnit.getUnitEquipment());
            assertEquals(FreightKindEnum.FCL, newFullUnit.getUnitFreightKind());
            assertEquals(yardCtrId, newFullUnit.getUnitId());
            assertEquals(EqUnitRoleEnum.PRIMARY, newFullUnit.getUnitEqRole());
            assertNull(newFullUnit.getUnitCombo());
            assertNull(newFullUnit.getUnitRelatedUnit());
            // Double.valueOf matches the boxed type returned by getUnitGoodsAndCtrWtKg, so
            // assertEquals compares values and not references.
            assertEquals(Double.valueOf(ctr.getEqTareWeightKg() + grossWt), newFullUnit.getUnitGoodsAndCtrWtKg());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

    //attach a chassis to an existing breakbulk unit
    public void testAttachChsToBreakbulkUnit() {
        final String bbkId = "ACBK01";
        final String chsId = "ACBCZ1";

        //purge units of all ids set
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(chsId);
                purgeUnitById(bbkId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        final Serializable[] ufvGkey = new Serializable[1];
        // create UFV of breakbulk
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    ufvGkey[0] = makeUfvBreakbulkInYard(bbkId, "ACCV").getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        try {
            // A chassis attached as carriage to a breakbulk unit must be accepted without the
            // override flag.
            ufv.getUfvUnit().attachEquipment(Chassis.findChassis(chsId), EqUnitRoleEnum.CARRIAGE, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();
    }

}
