package com.talbero.inventory.business.units;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;

/**
 * Tests how attaching and detaching units changes their equipment roles, and how attached units
 * follow a load and a departure. Each test first purges its fixed equipment ids in a separate
 * transaction, so an interrupted earlier run does not leave units behind.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Tests attach of multiple units and detach
     */
    public void testThreeChassisCombo() {

        final String chsId1 = "DOBCHS101";
        final String chsId2 = "DOBCHS102";
        final String chsId3 = "DOBCHS103";

        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(chsId1);
                purgeUnitsByEqId(chsId2);
                purgeUnitsByEqId(chsId3);
            }
        });

        // set up test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Chassis equipment is found or created before its facility visit is made, so a
                // rerun reuses the existing equipment.
                Chassis chs1 = findOrCreateTestChs(chsId1);
                Chassis chs2 = findOrCreateTestChs(chsId2);
                Chassis chs3 = findOrCreateTestChs(chsId3);

                try {
                    makeUfv(chs1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(chs2, UfvTransitStateEnum.S40_YARD);
                    makeUfv(chs3, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });


        // The units are reloaded in one session so that every attach and detach below works on the
        // same instances whose roles are asserted.
        startHibernateAtYard1111();
        Unit chsUnit1 = reloadUnitById(chsId1);
        Unit chsUnit2 = reloadUnitById(chsId2);
        Unit chsUnit3 = reloadUnitById(chsId3);

        // step 1 - create chassis combo
        try {
            // Order matters: 3 is attached to 2 first, then 2 to 1, building the chain 1 carries 2
            // carries 3. Afterwards the middle chassis 2 reports PAYLOAD even though it also
            // carries 3.
            chsUnit2.attachEquipment(chsUnit3.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, false, true, true, true);
            chsUnit1.attachEquipment(chsUnit2.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, false, true, true, true);
        } catch (BizViolation bv) {
            failOnException("unable to attach chassis equipmment", bv);
        }
        assertTrue(EqUnitRoleEnum.CARRIAGE.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit3.getUnitEqRole()));


        // step 2 - remove 3, should leave 1, 2
        try {
            // Detaching the tail first breaks only the 2-3 link, so 1 stays CARRIAGE and 2 stays
            // PAYLOAD.
            chsUnit3.detach(chsUnit2, "detach unit3 from unit2");
        } catch (BizViolation bv) {
            failOnException("unable to detach carriage", bv);
        }
        assertTrue(EqUnitRoleEnum.CARRIAGE.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit3.getUnitEqRole()));

        // step 3 - remove 2, should leave all three primary
        try {
            chsUnit2.detach(chsUnit1, "remove payload from carriage");
        } catch (BizViolation bv) {
            failOnException("unable to detach carriage", bv);
        }
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit3.getUnitEqRole()));

        // The session is closed before the second round reloads the units fresh.
        endHibernate();




        // The second round reloads the same three chassis and rebuilds the combo. It relies on the
        // first round leaving all three PRIMARY.
        startHibernateAtYard1111();
        chsUnit1 = reloadUnitById(chsId1);
        chsUnit2 = reloadUnitById(chsId2);
        chsUnit3 = reloadUnitById(chsId3);

        // step 1 - create chassis combo
        try {
            chsUnit2.attachEquipment(chsUnit3.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, false, true, true, true);
            chsUnit1.attachEquipment(chsUnit2.getUnitEquipment(), EqUnitRoleEnum.PAYLOAD, false, true, true, true);
        } catch (BizViolation bv) {
            failOnException("unable to attach chassis equipmment", bv);
        }
        assertTrue(EqUnitRoleEnum.CARRIAGE.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit3.getUnitEqRole()));

        // detach 1 - leaves 2 (carriage role) and 3 (payload role)
        try {
            // Detaching the middle link from 1 first leaves 2 carrying 3, so 2's role changes from
            // PAYLOAD to CARRIAGE. This shows the role is recomputed from the relations that
            // remain.
            chsUnit2.detach(chsUnit1, "detach unit2 from unit1");
        } catch (BizViolation bv) {
            failOnException("unable to detach carriage", bv);
        }
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.CARRIAGE.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PAYLOAD.equals(chsUnit3.getUnitEqRole()));

        // detach 2 - leaves all three as primary
        try {
            chsUnit3.detach(chsUnit2, "remove unit 2 from unit3");
        } catch (BizViolation bv) {
            failOnException("unable to detach carriage", bv);
        }
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit1.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit2.getUnitEqRole()));
        assertTrue(EqUnitRoleEnum.PRIMARY.equals(chsUnit3.getUnitEqRole()));

        endHibernate();
    }


    /**
     * Test attach payload and depart
     */
    public void testCtrPayloadLoadAndDepart() {

        // equipment and carrier visit ids
        final String ctrId = "CPLU2234001";
        final String acryId1 = "CPLACRY01";
        final String slaveCtrId1 = "CPLU3234001";
        final String slaveCtrId2 = "CPLU4234001";
        final String acryId2 = "CPLACRY02";
        final String acryId3 = "CPLACRY03";
        final String cvId = "CPLCV02";


        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                purgeUnitsByEqId(acryId1);
                purgeUnitsByEqId(acryId2);
                purgeUnitsByEqId(acryId3);
                purgeUnitsByEqId(slaveCtrId1);
                purgeUnitsByEqId(slaveCtrId2);
                purgeUnitsByEqId(ctrId);
                purgeCarrierVisit(cvId);
            }
        });

        // set up test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    makeUfv(slaveCtrId1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(slaveCtrId2, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // Accessory equipment must exist before it can be attached by id below.
                findOrCreateTestAcry(acryId1);
                findOrCreateTestAcry(acryId2);
                findOrCreateTestAcry(acryId3);
            }
        });



        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                CarrierVisit cv = createTestVesselVisit(cvId, "POPEYE");
                // Arrival is skipped when the visit is already at the facility, so a rerun that
                // finds an existing visit does not arrive it twice.
                if (!cv.isAtFacility()) {
                    cv.arriveToFacility(null);
                }
            }
        });


        startHibernateAtYard1111();


        Unit ctrUnit = reloadUnitById(ctrId);
        try {
            // Each call returns the attached unit, so each payload can take its own accessory
            // below.
            ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
            Unit slaveUnit1 = ctrUnit.validateLocationAndAttachEquipment(slaveCtrId1, EqUnitRoleEnum.PAYLOAD, true, false);
            Unit slaveUnit2 = ctrUnit.validateLocationAndAttachEquipment(slaveCtrId2, EqUnitRoleEnum.PAYLOAD, true, false);
            slaveUnit1.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
            slaveUnit2.validateLocationAndAttachEquipment(acryId3, EqUnitRoleEnum.ACCESSORY, true, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();


        // The outbound visit is declared on the master container only. The checks below expect
        // both payloads to get the same declared visit, outbound visit and intended outbound
        // visit.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit ctrUnit = reloadUnitById(ctrId);
                CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), cvId);
                try {
                    getRerouteMngr().updateDeclaredObCv(ctrUnit, cv);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });


        startHibernateAtYard1111();

        ctrUnit = reloadUnitById(ctrId);
        Unit slaveUnit1 = reloadUnitById(slaveCtrId1);
        Unit slaveUnit2 = reloadUnitById(slaveCtrId2);
        Unit acryUnit1 = reloadUnitById(acryId1);
        Unit acrySlaveUnit1 = reloadUnitById(acryId2);
        Unit acrySlaveUnit2 = reloadUnitById(acryId3);

        UnitFacilityVisit ctrUfv = reloadUfvById(ctrId);
        UnitFacilityVisit slaveUfv1 = reloadUfvById(slaveCtrId1);
        UnitFacilityVisit slaveUfv2 = reloadUfvById(slaveCtrId2);

        CarrierVisit cv = CarrierVisit.findVesselVisit(ContextHelper.getThreadFacility(), cvId);
        assertEquals(cv, ctrUnit.getUnitRouting().getRtgDeclaredCv());
        assertEquals(cv, slaveUnit1.getUnitRouting().getRtgDeclaredCv());
        assertEquals(cv, slaveUnit2.getUnitRouting().getRtgDeclaredCv());

        assertEquals(cv, ctrUfv.getUfvObCv());
        assertEquals(cv, slaveUfv1.getUfvObCv());
        assertEquals(cv, slaveUfv2.getUfvObCv());

        assertEquals(cv, ctrUfv.getUfvIntendedObCv());
        assertEquals(cv, slaveUfv1.getUfvIntendedObCv());
        assertEquals(cv, slaveUfv2.getUfvIntendedObCv());

        LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);

        try {
            // Only the master is moved to the vessel slot. Both payloads are expected to follow it
            // and become S60_LOADED.
            ctrUnit.move(stowPos);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertTrue(ctrUnit.findCurrentPosition().isVesselPosition());
        assertTrue(slaveUnit1.findCurrentPosition().isVesselPosition());
        assertTrue(slaveUnit2.findCurrentPosition().isVesselPosition());

        // The count is 2 because only the two containers are attached as PAYLOAD; accessories are
        // attached as ACCESSORY.
        assertEquals(2, ctrUnit.getPayloadCount());

        assertEquals(UfvTransitStateEnum.S60_LOADED, ctrUfv.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S60_LOADED, slaveUfv1.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S60_LOADED, slaveUfv2.getUfvTransitState());

        assertEquals(ctrUnit, slaveUnit1.getUnitRelatedUnit());
        assertEquals(ctrUnit, slaveUnit2.getUnitRelatedUnit());

        // depart the vessel.
        try {
                // The visit is moved to COMPLETE first, and then the carrier and the units aboard
                // are transitioned to DEPARTED.
                cv.skipToPhase(CarrierVisitPhaseEnum.COMPLETE);
                getCarrierMngr().transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum.DEPARTED, cv, null, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        assertEquals(UnitVisitStateEnum.DEPARTED, ctrUnit.getUnitVisitState());
        assertEquals(UnitVisitStateEnum.DEPARTED, slaveUnit1.getUnitVisitState());
        assertEquals(UnitVisitStateEnum.DEPARTED, slaveUnit2.getUnitVisitState());

        assertEquals(UfvTransitStateEnum.S70_DEPARTED, ctrUfv.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, slaveUfv1.getUfvTransitState());
        assertEquals(UfvTransitStateEnum.S70_DEPARTED, slaveUfv2.getUfvTransitState());


        // Accessories do not follow the master on load or departure, unlike payloads, so all three
        // stay at yard positions.
        assertTrue(acryUnit1.findCurrentPosition().isYardPosition());
        assertTrue(acrySlaveUnit1.findCurrentPosition().isYardPosition());
        assertTrue(acrySlaveUnit2.findCurrentPosition().isYardPosition());

        endHibernate();
    }



    /**
     * Tests attaching a container as payload of another container.
     */
    public void testAttachCtrPayloadBiLink() {

        final String ctrId = "ACPU1234001";
        final String slaveCtrId = "ACPU2234001";

        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(slaveCtrId);
                purgeUnitsByEqId(ctrId);
            }
        });

        // set up test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    makeUfv(slaveCtrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });


        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        reloadUnitById(slaveCtrId);

        try {
            ctrUnit.validateLocationAndAttachEquipment(slaveCtrId, EqUnitRoleEnum.PAYLOAD, true, false);

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        endHibernate();
    }


    /**
     * Test attaching of an active container to a advise container.
     */
    public void testAttachActiveToAdviseAsPayload() {

        final String ctrId = "BATU1234001";
        final String slaveCtrId = "BATU2234001";

        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(slaveCtrId);
                purgeUnitsByEqId(ctrId);
            }
        });

        // set up test data
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S10_ADVISED);
                    makeUfv(slaveCtrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });



        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);
        try {
            // The master is only S10_ADVISED while the payload is S40_YARD. The attach must throw
            // UNITS_NOT_ACTIVE_IN_FACILITY, and reaching fail() means the attach was allowed.
            getMngr().attachEquipment(ctrUnit, slaveCtrId, EqUnitRoleEnum.PAYLOAD);
            fail("allows to attach active unit to an advise unit");

        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNITS_NOT_ACTIVE_IN_FACILITY);
        }

        endHibernate();
    }

    /**
     * Tests stuffing an empty container in the yard with breakbulk cargo.
     */
    public void testStuffEmptyCtrWithCargo() {

        final String ctrId = "SECU1234001";
        final String bbkId = "SECBBK01";

        // clean up data that may have been left after interrupted test runs
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // The breakbulk cargo is purged by its unit id, and the container by its equipment
                // id.
                purgeUnitById(bbkId);
                purgeUnitsByEqId(ctrId);
            }
        });


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    // The container is made empty (MTY) before it is stuffed with the breakbulk
                    // cargo.
                    ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        // A one-element array carries the gkey out of the anonymous callback, since a local must
        // be final to be read there. Only the key leaves the callback, and the visit is hydrated
        // again in the later session.
        final Serializable[] ufvGkey = new Serializable[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    ufvGkey[0] = makeUfvBreakbulkInYard(bbkId, "SECV01").getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();

        UnitFacilityVisit emptyUfv = reloadUfvById(ctrId);

        // The transload manager is looked up by its bean name.
        TransloadManager tm = (TransloadManager)Roastery.getBean("transloadManager");
        try {
            // The empty container visit and the breakbulk visit are combined. The resulting visit
            // must carry equipment and an equipment state.
            UnitFacilityVisit fullUfv = tm.coreStuffUfv(emptyUfv, UnitFacilityVisit.hydrate(ufvGkey[0]));
            assertNotNull(fullUfv.getUfvUnit().getUnitEquipmentState());
            assertNotNull(fullUfv.getUfvUnit().getUnitEquipment());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        endHibernate();
    }

}
