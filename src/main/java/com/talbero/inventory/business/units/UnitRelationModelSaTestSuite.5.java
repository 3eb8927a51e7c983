package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import java.util.Iterator;
import java.util.List;
import junit.framework.TestCase;

/**
 * Tests how units are linked as payload, carriage or accessory and end up sharing one combo. Each
 * setup step runs in its own sessionForYard1111().invoke, so later steps see the state that
 * earlier steps committed.
 */
public class UnitRelationModelSaTestSuite extends AbstractInventoryTestCase {

    public void testAttachPayloadFromGate() {
        final String masterCtrId = "APFU1234001";
        final String slaveCtrId1 = "APFU2234001";
        final String slaveCtrId2 = "APFU3234001";

        // Purging first lets the test run again against the same IDs without leftover units.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(slaveCtrId1);
                purgeUnitsByEqId(slaveCtrId2);
                purgeUnitsByEqId(masterCtrId);
            }
        });


        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    findOrCreateTestContainer(masterCtrId, "4200");
                    findOrCreateTestContainer(slaveCtrId1, "4200");
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(masterCtrId, UfvTransitStateEnum.S20_INBOUND);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(slaveCtrId2, UfvTransitStateEnum.S10_ADVISED);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        // The attach below runs under the IN_GATE data source, so the master is loaded and the
        // payloads are attached in the gate context.
        startHibernateAtYard1111();
        ContextHelper.setThreadDataSource(DataSourceEnum.IN_GATE);
        Unit masterUnit = reloadUnitById(masterCtrId);
        Container slaveCtr1 = Container.findContainer(slaveCtrId1);
        try {
            Unit slaveUnit = masterUnit.attachPayload(slaveCtr1);
            assertEquals(slaveUnit.getUnitRelatedUnit(), masterUnit);
            assertEquals(EqUnitRoleEnum.PAYLOAD, slaveUnit.getUnitEqRole());
            assertEquals(masterUnit.getUnitCombo(), slaveUnit.getUnitCombo());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // The second payload comes from an advised unit (slaveCtrId2), while the first was
        // equipment only (slaveCtrId1). Both must point at the master and share its combo.
        Container slaveCtr2 = Container.findContainer(slaveCtrId2);
        try {
            Unit slaveUnit = masterUnit.attachPayload(slaveCtr2);
            assertEquals(slaveUnit.getUnitRelatedUnit(), masterUnit);
            assertEquals(EqUnitRoleEnum.PAYLOAD, slaveUnit.getUnitEqRole());
            assertEquals(masterUnit.getUnitCombo(), slaveUnit.getUnitCombo());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

    }

    /**
     * The accessory goes onto the chassis first, then the container goes onto that chassis. All
     * three must end up in one combo with their roles intact.
     */
    public void testAttachCtrToChsWithAcry() {

        final String acryId = "TACWAACRY1";
        final String ctrId = "ACWU1234001";
        final String chsId = "ACWZ01";

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(acryId);//remove test accessory if exists
                purgeUnitsByEqId(chsId); //remove test chassis if exists
                purgeUnitsByEqId(ctrId); //remove test container if exists
                purgeUnitsByEqId(chsId);//remove test chassis if exists

            }
        });


        //create the test container in yard ufv state
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });

        //create the test accessory and chassis
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestAcry(acryId);
                findOrCreateTestChs(chsId);
            }
        });


        //put chassis in active state in the yard
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });

        //attach accessory to Chassis

        startHibernateAtYard1111();
        // Declared outside the try so the final session can load it again by primary key.
        Unit acryUnit = null;
        try {
            Unit chsUnit = reloadUnitById(chsId);
            acryUnit = attachMultipleEq(chsUnit, acryId, EqUnitRoleEnum.ACCESSORY_ON_CHS);
            assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        //attach container to chassis

        startHibernateAtYard1111();

        Unit ctrUnit = reloadUnitById(ctrId);
        Unit chsUnit = null;
        try {
            chsUnit = attachMultipleEq(ctrUnit, chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        // Ending the session here lets the next session read the committed attach.
        endHibernate();


        // A fresh session is used so the checks see what the two previous sessions committed.
        startHibernateAtYard1111();

        // These are loaded again by primary key in the new session, so the assertions read stored
        // state rather than objects from earlier sessions.
        chsUnit = Unit.hydrate(chsUnit.getPrimaryKey());
        acryUnit = Unit.hydrate(acryUnit.getPrimaryKey());
        ctrUnit = reloadUnitById(ctrId);
        assertEquals(chsUnit, ctrUnit.getUnitRelatedUnit());

        // The container keeps the PRIMARY role and the chassis takes CARRIAGE.
        assertEquals(EqUnitRoleEnum.PRIMARY, ctrUnit.getUnitEqRole());
        assertEquals(EqUnitRoleEnum.CARRIAGE, chsUnit.getUnitEqRole());

        assertEquals(ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
        assertEquals(chsUnit, acryUnit.getUnitRelatedUnit());
        assertEquals(EqUnitRoleEnum.ACCESSORY_ON_CHS, acryUnit.getUnitEqRole());
        // The accessory was attached to the chassis before the container was. It must still end up
        // in the container's combo.
        assertEquals(ctrUnit.getUnitCombo(), acryUnit.getUnitCombo());
        endHibernate();
    }

    public void testAttachCtrAtGateToChsExistingInYard() {
        final String ctrId = "CGCU1234001";
        final String chsId = "CGZ01";
        final String acryId = "CGACRY01";
        //purge units if present for the test container and chassis
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId(ctrId);
                purgeUnitsByEqId(chsId);
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                findOrCreateTestChs(chsId);
            }
        });

        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    makeUfv(ctrId, UfvTransitStateEnum.S20_INBOUND);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

            }
        });

        // Gives the chassis its own in-yard visit before the attach. This is the condition the
        // attach must reject.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                createInYardUfv(Chassis.findChassis(chsId));
            }
        });
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        try {

            // The chassis already has an in-yard visit, so attaching it to the inbound container
            // must raise CANNOT_ATTACH_POS_LOC_TYPE_INVALID. The fail() call sits inside the try,
            // but its assertion error is not a BizViolation, so the catch does not swallow it.
            ctrUnit.validateLocationAndAttachEquipment(chsId, EqUnitRoleEnum.CARRIAGE, false, false);
            fail("allows to attach chassis which is active in yard");
        } catch (BizViolation inBizViolation) {

            assertException(inBizViolation, InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID);
        } finally {
            // The session is ended whether the attach throws or not.
            endHibernate();
        }
    }


    //helper method

    private UnitFacilityVisit makeUfv(String inChsId, String inTvId) {
        try {
            Chassis chs = findOrCreateTestChs(inChsId);
            CarrierVisit tv = CarrierVisit.findOrCreateTrainVisit(ContextHelper.getThreadFacility(), inTvId);
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), tv, chs);
            LocPosition pos = LocPosition.createTrainPosition(tv, "C01", null, null);
            ufv.getUfvUnit().adviseToFacility(ContextHelper.getThreadFacility(), pos, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            return ufv;
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return null;
    }

    /**
     * Same as makeUfv, but it uses the active truck visit tvtest123 and truck position DOB1, and
     * passes the generic vessel visit as the last argument.
     */
    private UnitFacilityVisit makeUfvOnTruckChassis(String inChsId) {
        try {
            Chassis chs = findOrCreateTestChs(inChsId);
            CarrierVisit tv = CarrierVisit.findOrCreateActiveTruckVisit(ContextHelper.getThreadFacility(),"tvtest123");
            UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(ContextHelper.getThreadFacility(), tv, chs);
            LocPosition pos = LocPosition.createTruckPosition(tv,"DOB1",null,null);
            ufv.getUfvUnit().adviseToFacility(ContextHelper.getThreadFacility(), pos, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
            return ufv;
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        return null;
    }

    /**
     * Two containers are attached to one chassis. The first is attached and received, which makes
     * the chassis ACTIVE; the second is attached while still ADVISED.
     */
    public void testAttachCtrUnitToActiveChsUnit() {

        final String ctrId1 = "DOBU1234001";
        final String ctrId2 = "DOBU2234001";
        final String ctrId3 = "DOB3234001";
        final String chsId = "DOBCH01";
        // Holds the collector of the most recent invoke so the catch block can report its severe
        // messages.
        MessageCollector mc = null;
        try {
            //purge units if present for the two test containers and the chassis
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(ctrId1);
                    purgeUnitsByEqId(ctrId2);
                    purgeUnitsByEqId(chsId);
                }
            });

            //create the test chassis
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    findOrCreateTestChs(chsId);
                }
            });


            //put containers in advised state
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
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
                }
            });

            // Only the collector from the latest invoke is checked here. The purge and create
            // results were overwritten before this point.
            assertTrueResponseSuccess(mc);

            //attach chassis and receive into facility
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // Attaching the chassis before receiving means the chassis enters the facility
                    // together with the container.
                    Unit ctrUnit1 = reloadUnitById(ctrId1);

                    try {
                        ctrUnit1.attachCarriage(Chassis.findChassis(chsId), "1");
                        ctrUnit1.receiveIntoFacility(ContextHelper.getThreadFacility(), null);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            assertTrueResponseSuccess(mc);

            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit ctrUnit = reloadUnitById(ctrId1);
                    Unit chsUnit = reloadUnitById(chsId);
                    TestCase.assertEquals("container is not attached to chassis", ctrUnit.getUnitRelatedUnit().getPrimaryKey(), chsUnit.getPrimaryKey());
                    TestCase.assertEquals("container and chassis not is same combo", ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
                    // Receiving the container must also make its chassis ACTIVE.
                    TestCase.assertEquals("chassis is not in Active state", UnitVisitStateEnum.ACTIVE, chsUnit.getUnitVisitState());
                }
            });

            assertTrueResponseSuccess(mc);
            //attach chassis to ctr on advised state unit
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit ctrUnit = reloadUnitById(ctrId2);
                    // Precondition: the second container has not been received yet.
                    TestCase.assertEquals("unit is not in ADVISED state", UnitVisitStateEnum.ADVISED, ctrUnit.getUnitVisitState());
                    try {
                        // This attaches a chassis that is already ACTIVE under ctrId1 to an
                        // ADVISED unit, using the three-argument attachCarriage with true. The
                        // next session checks that ctrId2 ends up related to that chassis.
                        ctrUnit.attachCarriage(Chassis.findChassis(chsId), "3", true);
                        ctrUnit.receiveIntoFacility(ContextHelper.getThreadFacility(), null);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            assertTrueResponseSuccess(mc);

            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit ctrUnit = reloadUnitById(ctrId2);
                    Unit chsUnit = reloadUnitById(chsId);
                    TestCase.assertEquals("container is not attached to chassis", ctrUnit.getUnitRelatedUnit().getPrimaryKey(), chsUnit.getPrimaryKey());
                    TestCase.assertEquals("container and chassis not is same combo", ctrUnit.getUnitCombo(), chsUnit.getUnitCombo());
                }
            });

            assertTrueResponseSuccess(mc);
        } catch (Exception e) {
            if (mc.hasError()) {
                for (Iterator<?> iter = mc.getMessages(MessageLevel.SEVERE).iterator(); iter.hasNext(); ) {
                    // fail() throws, so only the first severe message is reported.
                    fail(String.format("Error caught in PersistenceTemplate:%s", iter.next().toString()));
                }
            }

        }
    }

    /**
     * Reuses the container and chassis IDs from testAttachCtrUnitToActiveChsUnit and purges them
     * first, so the result does not depend on the order the tests run in.
     */
    public void testAttachAccessoryUnitToActiveChsUnit() {


        final String ctrId1 = "DOBU1234001";
        final String chsId = "DOBCH01";

        final String acryId1 = "AEEACRY1";
        MessageCollector mc = null;

        try {
            //purge the test container if present
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(ctrId1);
                }
            });

            //purge the test chassis if present
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(chsId);
                }
            });

            //purge accessory
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    purgeUnitsByEqId(acryId1);
                }
            });

            //create the test chassis and accessory
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    findOrCreateTestChs(chsId);
                    findOrCreateTestAcry(acryId1);
                }
            });

            assertTrueResponseSuccess(mc);

            //put container in advised state
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        makeUfv(ctrId1, UfvTransitStateEnum.S10_ADVISED);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }


                }
            });

            assertTrueResponseSuccess(mc);
            //attach chassis and receive into facility
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit ctrUnit = reloadUnitById(ctrId1);

                    try {
                        // The chassis becomes ACTIVE by being received together with the
                        // container. This sets up the accessory attach below.
                        ctrUnit.attachCarriage(Chassis.findChassis(chsId), "1");
                        ctrUnit.receiveIntoFacility(ContextHelper.getThreadFacility(), null);
                    } catch (BizViolation inBizViolation) {
                        failOnException("", inBizViolation);
                    }
                }
            });

            assertTrueResponseSuccess(mc);


            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit chsUnit = reloadUnitById(chsId);
                    TestCase.assertEquals("chassis is not in Active state", UnitVisitStateEnum.ACTIVE, chsUnit.getUnitVisitState());
                    try {
                        // The chassis is active in the facility, so receiving the accessory it
                        // carries must be rejected with UNITS__ALREADY_IN_FACILITY.
                        Unit accChsUnit = chsUnit.attachAccessoryOnChassis(Equipment.findEquipment(acryId1));
                        accChsUnit.receiveIntoFacility(ContextHelper.getThreadFacility(),null);
                        TestCase.fail("accessory should already be in facility");
                    } catch (BizViolation inBizViolation) {
                       assertException(inBizViolation,InventoryPropertyKeys.UNITS__ALREADY_IN_FACILITY);
                    }

                }
            });

            assertTrueResponseSuccess(mc);
            // The violation is caught inside the transaction above, so this checks that the
            // accessory attach itself still stayed in place.
            mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Unit accUnit = reloadUnitById(acryId1);
                    Unit chsUnit = reloadUnitById(chsId);
                    TestCase.assertEquals("accessory is not attached to chassis", accUnit.getUnitRelatedUnit().getPrimaryKey(), chsUnit.getPrimaryKey());
                    TestCase.assertEquals("container and chassis not is same combo", accUnit.getUnitCombo(), chsUnit.getUnitCombo());
                }
            });

            assertTrueResponseSuccess(mc);


        } catch (Exception e) {
            if (mc.hasError()) {
                List<?> errors = mc.getMessages(MessageLevel.SEVERE);
                // Only the first severe message is reported.
                fail(String.format("Error caught in persistence template:%s", errors.get(0).toString()));
            }
        }
    }

}
