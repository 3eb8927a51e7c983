package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Tests for unit relations: accessory attach and dismount, and getAttachedUnit across carriage,
 * payload and accessory links. Each test purges its fixed equipment ids first so it can be run
 * again, and each test uses its own ids so the tests do not touch each other's units.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {


    /**
     * Attaching two accessories one after the other to a yard container must dismount the first.
     */
    public void testAcryDismountEvent1() {

        final String ctrId = "ADEU1234001";
        final String acryId1 = "ADECZ01";
        final String acryId2 = "ADECZ02";


        // The ids are fixed, so units left from an earlier run would otherwise still exist when
        // setup starts.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Delete all units
                purgeUnitsByEqId(acryId1);
                purgeUnitsByEqId(acryId2);
                purgeUnitsByEqId(ctrId);

            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId2);
            }
        });
        // The steps below run in one session that ends at endHibernate. Units are reloaded by id
        // so they belong to this session and reflect the setup transactions above.
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        Unit acryUnit1 = null;
        Unit acryUnit2 = null;
        try {
            // Attaching a second accessory through this call dismounts the first one, as the
            // assertions below expect: a UNIT_DISMOUNT event on the container, and the first
            // accessory becomes PRIMARY with no related unit.
            acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            acryUnit2 = ctrUnit.validateLocationAndAttachEquipment(acryId2, EqUnitRoleEnum.ACCESSORY, true, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //Validate the dismount event
        assertTrue("Missing dismount event", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
        //Validate the dismounted is now fine on its own
        assertNull(acryUnit1.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit1.getUnitEqRole());
        //Validate the equipment that was already attached is still attached
        assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());

        //Dismounted unit cannot be detached further
        try {
            // The accessory was already dismounted by the second attach, so detaching it again
            // must fail with UNIT_CANNOT_DETACH_AS_NOT_ATTACHED.
            acryUnit1.detachFromInventory(ctrUnit);
            // This is reached only if the detach above did not throw.
            fail("should fail as it is already detached");
        } catch (BizViolation inBizViolation) {
            assertException(inBizViolation, InventoryPropertyKeys.UNIT_CANNOT_DETACH_AS_NOT_ATTACHED);
        }
        endHibernate();
    }


    /**
     * Two accessories attached with attachMultipleEq stay attached together until one is detached
     * explicitly.
     */
    public void testAcryDismountEvent2() {

        final String ctrId = "ADEU2234001";
        final String acryId1 = "ADECZ03";
        final String acryId2 = "ADECZ04";


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Delete all units
                purgeUnitsByEqId(acryId1);
                purgeUnitsByEqId(acryId2);
                purgeUnitsByEqId(ctrId);

            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId2);
            }
        });
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        Unit acryUnit1 = null;
        Unit acryUnit2 = null;
        try {
            acryUnit1 = ctrUnit.validateLocationAndAttachEquipment(acryId1, EqUnitRoleEnum.ACCESSORY, true, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            // Unlike validateLocationAndAttachEquipment in the first dismount test, attaching the
            // second accessory this way leaves the first in place, so no dismount event is
            // recorded at this point.
            acryUnit2 = attachMultipleEq(ctrUnit, acryId2, EqUnitRoleEnum.ACCESSORY, false);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //Validate no dismount event
        assertFalse("Dismount event not expected", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
        //Verify no dismount performed
        assertEquals(ctrUnit, acryUnit1.getUnitRelatedUnit());
        //Validate the equipment that was already attached is still attached
        assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
        //Validate the roles
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit1.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit2.getUnitEqRole());


        try {
            // An explicit detach is what records the dismount here. Only the detached accessory
            // goes back to PRIMARY; the other stays attached as ACCESSORY.
            acryUnit1.detachFromInventory(ctrUnit);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        //Validate the dismount event
        assertTrue("Dismount event expected", getServiceManager().hasEventTypeBeenRecorded(EventEnum.UNIT_DISMOUNT, ctrUnit));
        //Validate the dismounted is now fine on its own
        assertNull(acryUnit1.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.PRIMARY, acryUnit1.getUnitEqRole());

        assertEquals(ctrUnit, acryUnit2.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.ACCESSORY, acryUnit2.getUnitEqRole());
        endHibernate();
    }


    /*
     * Builds carriage, payload and accessory attachments on containers and chassis,
     * then checks getAttachedUnit from each parent unit after a reload.
     */
    public void testGetCurrentlyAttachedUnit() {

        final String ctrId1 = "PCTU1234001";
        final String ctrId2 = "PCTU2234002";
        final String chsId = "PCTCZ01";

        final String chsacryId1 = "PCTACRY01";
        final String chsacryId2 = "PCTACRY02";

        final String ctrAcryId1 = "PCTACRY03";
        final String ctrAcryId2 = "PCTACRY04";
        final String ctrAcryId3 = "PCTACRY05";

        final String ctrChspayloadId1 = "PCTU3234002";
        final String ctrChspayloadId2 = "PCTU4234002";

        final String ctrPayloadId1 = "PCTU5234002";
        final String ctrPayloadId2 = "PCTU6234002";

        final String payloadChsId1 = "PCTCZ02";
        final String payloadChsId2 = "PCTCZ03";
        final String payloadChsAcryId1 = "PCTACRY07";
        final String payloadCtrAcryId1 = "PCTACRY06";


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrAcryId1);
                purgeUnitsByEqId(ctrAcryId2);
                purgeUnitsByEqId(ctrAcryId3);
                purgeUnitsByEqId(chsacryId1);
                purgeUnitsByEqId(chsacryId2);
                purgeUnitsByEqId(ctrChspayloadId1);
                purgeUnitsByEqId(ctrChspayloadId2);
                purgeUnitsByEqId(ctrPayloadId1);
                purgeUnitsByEqId(ctrPayloadId2);
                purgeUnitsByEqId(payloadCtrAcryId1);
                purgeUnitsByEqId(ctrId1);
                purgeUnitsByEqId(ctrId2);
                purgeUnitsByEqId(payloadChsAcryId1);
                purgeUnitsByEqId(payloadChsId1);
                purgeUnitsByEqId(payloadChsId2);
                purgeUnitsByEqId(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
                findOrCreateTestAcry(ctrAcryId1);
                findOrCreateTestAcry(ctrAcryId2);
                findOrCreateTestAcry(ctrAcryId3);
                findOrCreateTestAcry(chsacryId1);
                findOrCreateTestAcry(chsacryId2);
                //ctrChspayloadId1 & ctrChspayloadId2 are created later.
                findOrCreateTestChs(payloadChsId1);
                findOrCreateTestChs(payloadChsId2);
                findOrCreateTestAcry(payloadChsAcryId1);
                findOrCreateTestAcry(payloadCtrAcryId1);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Chassis chs = Chassis.findChassis(chsId);
                // The chassis get their in-yard unit from createInYardUfv, while containers get
                // theirs from makeUfv below.
                createInYardUfv(chs);
                chs = Chassis.findChassis(payloadChsId1);
                createInYardUfv(chs);
                chs = Chassis.findChassis(payloadChsId2);
                createInYardUfv(chs);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(ctrId2, UfvTransitStateEnum.S40_YARD);
                    makeUfv(ctrPayloadId1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(ctrPayloadId2, UfvTransitStateEnum.S40_YARD);
                    // These are the containers later attached to the chassis as PAYLOAD; they are
                    // created here and not in the equipment block above.
                    makeUfv(ctrChspayloadId1, UfvTransitStateEnum.S40_YARD);
                    makeUfv(ctrChspayloadId2, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        startHibernateAtYard1111();
        Unit ctrUnit1 = reloadUnitById(ctrId1);
        Unit ctrUnit2 = reloadUnitById(ctrId2);
        Unit chsUnit = reloadUnitById(chsId);
        Unit ctrPayloadUnit1 = null;
        Unit ctrPayloadUnit2 = null;
        Unit chsPayloadUnit1 = null;
        Unit chsPayloadUnit2 = null;
        Unit ctrAcryUnit1 = null;
        Unit ctrAcryUnit2 = null;
        Unit ctrAcryUnit3 = null;
        Unit chsAcryUnit1 = null;
        Unit chsAcryUnit2 = null;
//************ CONTAINER dangling all payload on ctrUnit1 ******************
        try {
            ctrPayloadUnit1 = attachMultipleEq(ctrUnit1, ctrPayloadId1, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);

        }

        try {
            ctrPayloadUnit2 = attachMultipleEq(ctrUnit1, ctrPayloadId2, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            attachMultipleEq(ctrPayloadUnit2, payloadCtrAcryId1, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        try {
            ctrAcryUnit1 = attachMultipleEq(ctrUnit1, ctrAcryId1, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            ctrAcryUnit2 = attachMultipleEq(ctrUnit1, ctrAcryId2, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            // This accessory goes on the second container, so the lookups below can tell the
            // containers' accessories apart.
            ctrAcryUnit3 = attachMultipleEq(ctrUnit2, ctrAcryId3, EqUnitRoleEnum.ACCESSORY);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //************ CHASSIS dangling all payload and acry on chsUnit ******************

        try {
            // Chassis accessories use ACCESSORY_ON_CHS, while accessories on containers use
            // ACCESSORY.
            chsAcryUnit1 = attachMultipleEq(chsUnit, chsacryId1, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            chsAcryUnit2 = attachMultipleEq(chsUnit, chsacryId2, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            chsPayloadUnit1 = attachMultipleEq(chsUnit, ctrChspayloadId1, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }


        try {
            chsPayloadUnit2 = attachMultipleEq(chsUnit, ctrChspayloadId2, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //Attach carriage chassis on both containers
        try {
            attachMultipleEq(ctrUnit1, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        try {
            attachMultipleEq(ctrUnit2, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);

        }
        // Only the second piggy-backed chassis is kept, because it is the one that receives an
        // accessory below.
        Unit payloadChsUnit = null;
        try {
            //Also pig back attach a chassis on the chassis.
            attachMultipleEq(chsUnit, payloadChsId1, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        try {
            //Also pig back attach a chassis on the chassis.
            payloadChsUnit = attachMultipleEq(chsUnit, payloadChsId2, EqUnitRoleEnum.PAYLOAD);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        //Attach a single chassis acry on the payloadchassis2
        try {
            // If the attach above failed, payloadChsUnit is still null when it reaches here.
            attachMultipleEq(payloadChsUnit, payloadChsAcryId1, EqUnitRoleEnum.ACCESSORY_ON_CHS);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }



//************ FLUSH AND RELOAD ONCE ******************
        endHibernate();

        // A new session starts after the flush, so every unit and equipment is reloaded here and
        // earlier references are not reused.
        startHibernateAtYard1111();
        //Reload all
        ctrUnit1 = reloadUnitById(ctrId1);
        ctrUnit2 = reloadUnitById(ctrId2);


        Unit ctrChsPayloadUnit1 = reloadUnitById(ctrChspayloadId1);
        Unit ctrChsPayloadUnit2 = reloadUnitById(ctrChspayloadId2);
        chsUnit = reloadUnitById(chsId);
        Chassis chs = Chassis.findChassis(chsId);

        //Verify carriage chassis from both container
        assertEquals(chsUnit, ctrUnit1.getAttachedUnit(chs));
        // One chassis was attached as CARRIAGE to both containers, and each container must still
        // resolve it after the reload.
        assertEquals(chsUnit, ctrUnit2.getAttachedUnit(chs));

        //Verify Payload Units for Containers
        assertEquals(chsUnit, ctrChsPayloadUnit1.getAttachedUnit(chs));
        // The payload containers on the chassis resolve that chassis too, so getAttachedUnit is
        // checked from the payload side as well as from the carrier side.
        assertEquals(chsUnit, ctrChsPayloadUnit2.getAttachedUnit(chs));

        ctrPayloadUnit1 = reloadUnitById(ctrPayloadId1);
        ctrPayloadUnit2 = reloadUnitById(ctrPayloadId2);
        Unit ctrPayloadAcryUnit = reloadUnitById(payloadCtrAcryId1);

        //Container payload and payload accessory check
        assertEquals(ctrPayloadUnit1, ctrUnit1.getAttachedUnit(Container.findContainer(ctrPayloadId1)));
        assertEquals(ctrPayloadUnit2, ctrUnit1.getAttachedUnit(Container.findContainer(ctrPayloadId2)));
        // The accessory hangs on a payload container, so it is looked up from ctrUnit2's sibling
        // payload unit rather than from ctrUnit1.
        assertEquals(ctrPayloadAcryUnit, ctrPayloadUnit2.getAttachedUnit(Equipment.findEquipment(payloadCtrAcryId1)));

        ctrAcryUnit1 = reloadUnitById(ctrAcryId1);
        ctrAcryUnit2 = reloadUnitById(ctrAcryId2);
        ctrAcryUnit3 = reloadUnitById(ctrAcryId3);


        //Container accessory check
        assertEquals(ctrAcryUnit1, ctrUnit1.getAttachedUnit(Equipment.findEquipment(ctrAcryId1)));
        assertEquals(ctrAcryUnit2, ctrUnit1.getAttachedUnit(Equipment.findEquipment(ctrAcryId2)));
        assertEquals(ctrAcryUnit3, ctrUnit2.getAttachedUnit(Equipment.findEquipment(ctrAcryId3)));


        chsAcryUnit1 = reloadUnitById(chsacryId1);
        chsAcryUnit2 = reloadUnitById(chsacryId2);

        //Chassis accessory check
        assertEquals(chsAcryUnit1, chsUnit.getAttachedUnit(Equipment.findEquipment(chsacryId1)));
        assertEquals(chsAcryUnit2, chsUnit.getAttachedUnit(Equipment.findEquipment(chsacryId2)));

        // These variables held the payload containers on the chassis before the reload; from here
        // on they hold the piggy-backed payload chassis units.
        chsPayloadUnit1 = reloadUnitById(payloadChsId1);
        chsPayloadUnit2 = reloadUnitById(payloadChsId2);
        assertEquals(chsPayloadUnit1, chsUnit.getAttachedUnit(Equipment.findEquipment(payloadChsId1)));
        assertEquals(chsPayloadUnit2, chsUnit.getAttachedUnit(Equipment.findEquipment(payloadChsId2)));

        Unit chsPayloadAcryUnit = reloadUnitById(payloadChsAcryId1);
        // The accessory is looked up from the payload chassis it was attached to, not from
        // chsUnit, so this checks a lookup one level down.
        assertEquals(chsPayloadAcryUnit, chsPayloadUnit2.getAttachedUnit(Equipment.findEquipment(payloadChsAcryId1)));


        endHibernate();

    }
}
