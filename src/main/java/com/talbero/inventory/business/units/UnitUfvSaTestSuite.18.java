package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.TransloadManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import junit.framework.TestCase;
import org.apache.log4j.Logger;

/**
 * Tests for unit and UFV behaviour at yard 1111: stuffing, rerouting, concurrent dismount,
 * re-export, accessory ids and unit combos.
 */
@SuppressWarnings({"JavaDoc", "MagicNumber", "WeakerAccess"})
public class UnitUfvSaTestSuite extends AbstractInventoryTestCase {
	
	private static final Logger LOGGER = Logger.getLogger(UnitUfvSaTestSuite.class);

    public void testUnitYardMoveEventNotLoggedOnStuffing() {
        final String ctrId = "MMUN568351";
        // Single-element and two-element arrays carry gkeys out of the anonymous callbacks, whose
        // captured locals must be final; index 0 is the first UFV, index 1 the stuffed one.
        final Long[] ufvGkey = new Long[2];
        final Long[] unitGkey = new Long[1];
        // Each invoke runs its own transaction, so the purge is committed before the container is
        // created again.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId("MMUN568351");
            }
        });
        // Create Unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator line = LineOperator.findOrCreateLineOperator("MAT");
                Container ctr = findOrCreateTestCtr("MMUN568351", "2000", line.getBzuId());
                // Java assert statements only run when assertions are enabled with -ea.
                assert ctr != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            }
        });
        // Make UFV and set as EMPTY
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = makeUfv("MMUN568351", UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    // The unit is made empty before the stuff step.
                    unit.updateFreightKind(FreightKindEnum.MTY);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occured on unit rectify", inBizViolation);
                }
            }
        });
        // Stuff the unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnit(unitGkey[0]);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                try {
                    UnitFacilityVisit stuffedUfv = tm.stuffUnit(unit.getUnitActiveUfv(), null, false, null, "stuffed");
                    ufvGkey[1] = stuffedUfv.getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Unit Stuff failed...", inBizViolation);
                }
            }
        });
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                // Loads the unit by its original gkey, so the assertion covers the event history
                // of the unit that was stuffed.
                Unit stuffedUnit = reloadUnit(unitGkey[0]);
                ServicesManager srvcMgr =  (ServicesManager) Roastery.getBean("servicesManager");
                List srvList = srvcMgr.getEventHistory(stuffedUnit);
                ArrayList events = new ArrayList();
                for (Iterator itr = srvList.iterator(); itr.hasNext();) {
                    events.add(((IEvent) itr.next()).getEventTypeId());
                }
                // Stuffing must not record a UNIT_YARD_MOVE event against the unit.
                TestCase.assertFalse("Wrong yard move event is recorded ",
                    events.contains(EventEnum.UNIT_YARD_MOVE.getKey()));
            }
        });
    }

    public void testUpdateRoutingForPlannedCarrierVisit() throws BizViolation {

        // Set data
        final String eqId = "QWEU59841";
        final String obCvId1 = "BARGEVES1";
        final String obCvId2 = "BARGEVES2";
        // updateRouting takes an array of gkeys; this one holds a single UFV.
        final Serializable[] ufvGkey = new Serializable[1];
        final Serializable[] uyvGkey = new Serializable[1];
        CarrierVisit obCv1, obCv2;
        FieldChanges changes;
        UnitFacilityVisit ufv = null;
        WorkInstruction vslLoadWorkInst = null;
        UnitYardVisit uyv;


        // Hibernate session
        startHibernateAtYard1111();

         //Cleanup Ctr
        purgeUnitsByEqId(eqId);

        // Cleanup CV
        purgeAllVisits(ContextHelper.getThreadComplex(), obCvId1);
        purgeAllVisits(ContextHelper.getThreadComplex(), obCvId2);

        // Ending the session commits the purge before the carrier visits and unit are created
        // again.
        endHibernate();

        //Hibernate session
        startHibernateAtYard1111();

        // BargeVes Itinerary
        getCarrierItinerary1();

        // Set carrier
        obCv1 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), obCvId1);
        assertNotNull(obCv1);
        obCv2 = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), obCvId2);
        assertNotNull(obCv2);

        try {
            // Create container, and unit
            findOrCreateTestContainer(eqId, "2200");

            // Create unit in Yard
            ufvGkey[0] = createUnitInYard(eqId, UnitCategoryEnum.EXPORT, FreightKindEnum.FCL);
            ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
            assertNotNull("UFV is null", ufv);
            ufv.updateObCv(obCv1);

            Unit unit = ufv.getUfvUnit();
            assertNotNull("Unit is null", unit);
        } catch (BizViolation e) {
            failOnException("", e);
            // The return keeps the assertions below from running with ufv possibly null.
            return;
        }

        assertTrue("Outbound carrier is not matched", obCv1.equals(ufv.getUfvActualObCv()));
        endHibernate();

        startHibernateAtYard1111();
        // Hydrated again because the entity from the ended session is no longer attached.
        ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        uyv = ufv.getUyvForYard(getYrd1111());
        uyvGkey[0]  = uyv.getUyvGkey();

        endHibernate();
        startHibernateAtYard1111();
        // Create Vessel load with given visit
        Serializable workInstGkey = createWorkInstruction(uyvGkey[0], WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED);
        assertNotNull("Vessel Load WI is not created", workInstGkey);
        vslLoadWorkInst = WorkInstruction.hydrate(workInstGkey);
        assertNotNull("Work Instrcution is not found", vslLoadWorkInst);
        // The work instruction now points at BARGEVES2 while the UFV still routes to BARGEVES1,
        // the mismatch the reroute has to handle.
        vslLoadWorkInst.updateWiCarrierLocId(obCvId2);
        HibernateApi.getInstance().saveOrUpdate(vslLoadWorkInst);
        assertTrue("Work Instruction outbound carrier is not matched",
            obCvId2.equals(vslLoadWorkInst.getWiCarrierLocId()));

        endHibernate();
        startHibernateAtYard1111();
        // Now set carrier with barge ves2
        changes = new FieldChanges();
        // Declared and intended outbound visits are both set to BARGEVES2.
        changes.setFieldChange(UnitField.UFV_DECLARED_OB_CV, obCv2.getCvGkey());
        changes.setFieldChange(InventoryField.UFV_INTENDED_OB_CV, obCv2.getCvGkey());
        try {
            getRerouteMngr().updateRouting(ufvGkey, changes);
        } catch (BizViolation e) {
            failOnException("", e);
            return;
        }

        ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
        // Rehydrated after updateRouting so the check reads the routing as updated.
        assertTrue("Unit outbound is not updated", obCv2.equals(ufv.getUfvActualObCv()));
        endHibernate();
    }

    /**
     * <pre>
     * 1. Thread1 waits until Thread2 has loaded the unit, then dismounts the carriage in its own hibernate session.
     * 2. Thread2 loads the unit in another hibernate session, waits for the dismount in Thread1 and then tries
     * dismounting as well.
     * </pre>
     *
     * <pre>
     * Expected:
     * 1. After completing #1, the unit's UnitCombo should be null, i.e. carriage is dismounted. Both threads must
     * complete without errors.
     * </pre>
     *
     * @throws java.lang.InterruptedException
     */
    public void testConcurrentDismount() throws InterruptedException {
        String ctrId = "TDDU2505001";
        String chsId = "TDDCHS01";

        startHibernateAtYard1111();

        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(chsId);
        endHibernate();
        startHibernateAtYard1111();

        // create unit and mount the chassis
        try {
            makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            findOrCreateTestChs(chsId);

            attachFailOnException(ctrId,  chsId, EqUnitRoleEnum.CARRIAGE);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        // Released once the second thread has loaded the unit
        CountDownLatch loadLatch = new CountDownLatch(1);

        DismountUnitRunnable1 dismountUnitRunnable1 = new DismountUnitRunnable1(loadLatch, ctrId);
        Thread t1 = new Thread(dismountUnitRunnable1, "Thread1");
        t1.start();
        // Gives Thread1 a second to open its transaction and start waiting on loadLatch before
        // Thread2 starts.
        Thread.sleep(1000);
        CountDownLatch dismountLatch = new CountDownLatch(1);

        // To load the unit in the Yard while unit is in the process of dismounting
        DismountUnitRunnable2 dismountUnitRunnable2 = new DismountUnitRunnable2(loadLatch, dismountLatch, ctrId);
        Thread t2 = new Thread(dismountUnitRunnable2, "Thread2");
        t2.start();
        // Only Thread1 is joined here; Thread2 stays blocked on dismountLatch until the check
        // below releases it.
        t1.join();

        assertTrueResponseSuccess("Dismount in thread1 failed!", dismountUnitRunnable1.getMc());
        print("First thread is done with the dismount, verify unitCombo");

        startHibernateAtYard1111();

        // unit is detached from carriage
        assertNull(reloadUnitById(ctrId).getUnitCombo());
        endHibernate();

        // Let second thread try with dismount now
        print("Let second thread try with dismount");
        dismountLatch.countDown();

        t2.join();
        // Read after join, so everything Thread2 registered is visible here.
        assertTrueResponseSuccess("Dismount in thread2 failed!", dismountUnitRunnable2.getMc());
        print("Done with the test");
        startHibernateAtYard1111();
        Unit ctrUnit = reloadUnitById(ctrId);
        final List<IEvent> events = getServiceManager().getEventHistory(ctrUnit);

        // The event history is only logged, never asserted.
        LOGGER.warn("After dismount events:");
        for(IEvent event : events){
            LOGGER.warn(event);
        }
        endHibernate();
    }


    public void testExportUnitCreatedOnReExport() {
        final String ctrId = "APKU194505";
        final Long[] ufvGkey = new Long[2];
        final Long[] unitGkey = new Long[1];
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                purgeUnitsByEqId("APKU194505");
            }
        });
        // Create Unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                LineOperator line = LineOperator.findOrCreateLineOperator("APK");
                Container ctr = findOrCreateTestCtr("APKU194505", "2200", line.getBzuId());
                assert ctr != null;
                ctr.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, line.getBzuGkey());
            }
        });
        // Make UFV and set as FCL Import
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator("APK");
                    UnitFacilityVisit ufv = makeUfv("APKU194505", UfvTransitStateEnum.S40_YARD);
                    ufvGkey[0] = ufv.getUfvGkey();
                    Unit unit = ufv.getUfvUnit();
                    // Starts from an FCL import with a line operator, the state re-export is
                    // applied to.
                    unit.setUnitCategory(UnitCategoryEnum.IMPORT);
                    unit.setUnitFreightKind(FreightKindEnum.FCL);
                    unit.setUnitLineOperator(line);
                    unitGkey[0] = unit.getUnitGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Exception occured on unit rectify", inBizViolation);
                }
            }
        });
        // Re-Export the unit
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Unit unit = reloadUnit(unitGkey[0]);
                TransloadManager tm = (TransloadManager) Roastery.getBean("transloadManager");
                try {
                    UnitFacilityVisit reExportedUfv = tm.reExportUnit(unit.getUnitActiveUfv());
                    ufvGkey[1] = reExportedUfv.getUfvGkey();
                } catch (BizViolation inBizViolation) {
                    failOnException("Unit ReExport failed...", inBizViolation);
                }
            }
        });

        sessionForYard1111().invokeRunnable(()-> {
            Unit unit = reloadUnit(unitGkey[0]);

            assertNotNull(unit);
            // the original unit is retired
            assertEquals(UnitVisitStateEnum.RETIRED, unit.getUnitVisitState());
        }).throwIfError();

        sessionForYard1111().invokeRunnable(()-> {
            // The active unit is looked up by container, so this finds the unit made by re-export,
            // not the retired one.
            Container ctr = Container.findContainer(ctrId);
            Unit unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            assertNotNull(unit);
            assertNotNull(unit.getUnitActiveUfv());
            assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
        }).throwIfError();
    }

    // Prefixes the thread name so the Thread1 and Thread2 steps can be told apart in the log.
    private static void print(String inPrint) {
        LOGGER.warn(Thread.currentThread().getName() + ": " + inPrint);
    }

    private class DismountUnitRunnable1 implements Runnable {
        private String _ctrId;
        private CountDownLatch _loadLatch;
        private MessageCollector _mc;

        @SuppressWarnings("unchecked")
        DismountUnitRunnable1(CountDownLatch inLoadLatch, String inCtrId) {
            _ctrId = inCtrId;
            _loadLatch = inLoadLatch;
            // Failures in a worker thread cannot fail the test directly, so they are collected
            // here and read by the test thread after join.
            _mc = MessageCollectorFactory.createMessageCollector();
        }

        @Override
        public void run() {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    try {
                        print("Wait for unit to get loaded in the second thread");
                        // The return value of await is ignored, so if Thread2 has not counted down
                        // within 4 seconds, the dismount still goes ahead.
                        _loadLatch.await(4, TimeUnit.SECONDS);
                        print("Unit is loaded in the second thread");
                    } catch (InterruptedException inE) {
                        _mc.registerExceptions(inE);
                    }

                    Unit ctrUnit = reloadUnitById(_ctrId);
                    // now detach carriage
                    try {
                        print("Dismount unit");
                        ctrUnit.dismount();
                        print("Unit dismounted");
                    } catch (BizViolation inBizViolation) {
                        _mc.registerExceptions(inBizViolation);
                    }
                }
            }); // session.invoke
        }

        public MessageCollector getMc() {
            return _mc;
        }

    }

    private class DismountUnitRunnable2 implements Runnable {
        private String _ctrId;
        private CountDownLatch _dismountLatch;
        private CountDownLatch _loadLatch;
        private MessageCollector _mc;

        @SuppressWarnings("unchecked")
        DismountUnitRunnable2(CountDownLatch inLoadLatch, CountDownLatch inDismountLatch, String inCtrId) {
            _ctrId = inCtrId;
            _dismountLatch = inDismountLatch;
            _loadLatch = inLoadLatch;
            _mc = MessageCollectorFactory.createMessageCollector();
        }

        @Override
        public void run() {
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    // This thread loads the unit while the carriage is still mounted, so its
                    // session keeps that mounted view even after Thread1 commits the dismount.
                    Unit ctrUnit = reloadUnitById(_ctrId);
                    print("Unit loaded, carriage: " + ctrUnit.getCarriageUnit());
                    // Counted down only after the load, so Thread1 dismounts only once this
                    // session already holds the unit.
                    _loadLatch.countDown();
                    try {
                        print("Awaiting dismount to happen in the first thread");
                        // Waits at most 4 seconds; if the main thread's countDown comes later,
                        // this thread dismounts without waiting for the check on Thread1's result.
                        _dismountLatch.await(4, TimeUnit.SECONDS);
                    } catch (InterruptedException inE) {
                        _mc.registerExceptions(inE);
                    }

                    try {
                        print("Try dismounting the unit, carriage: " + ctrUnit.getCarriageUnit());
                        // Dismounts through the entity loaded before Thread1's dismount; the test
                        // expects this second dismount to register no BizViolation either.
                        ctrUnit.dismount();
                    } catch (BizViolation inBizViolation) {
                        _mc.registerExceptions(inBizViolation);
                    }
                }
            }); // session.invoke
        }

        public MessageCollector getMc() {
            return _mc;
        }

    }


    public void testDenormalizedUnitAcryEquipIds() {
        String ctrId = "TDUU2505001";
        String acryId1 = "TDUACRY01";
        String acryId2 = "TDUACRY02";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(acryId1);
        purgeUnitsByEqId(acryId2);
        endHibernate();
        startHibernateAtYard1111();

        try {
            Unit ctrUnit = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD).getUfvUnit();
            findOrCreateTestAcry(acryId1);
            findOrCreateTestAcry(acryId2);

            // With no accessories the denormalized field is null, not an empty string.
            assertNull(ctrUnit.getUnitAcryEquipIds());
            attachMulti(ctrId, acryId1, EqUnitRoleEnum.ACCESSORY);

            assertEquals(acryId1, ctrUnit.getUnitAcryEquipIds());
            attachMulti(ctrId, acryId2, EqUnitRoleEnum.ACCESSORY);

            // Ids are joined with ", " in attach order, e.g. TDUACRY01, TDUACRY02.
            assertEquals(acryId1 + ", " + acryId2, ctrUnit.getUnitAcryEquipIds());
            // Detaching the first accessory leaves only TDUACRY02, with no separator.
            reloadUnitById(acryId1).detach();

            assertEquals(acryId2, ctrUnit.getUnitAcryEquipIds());
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }

        endHibernate();
    }

    public void testComboUnits() {
        String ctrId = "TCUU1234001";

        startHibernateAtYard1111();
        purgeUnitsByEqId(ctrId);
        endHibernate();

        startHibernateAtYard1111();
        // The combo is created and committed on its own before any unit joins it.
        UnitCombo uc = UnitCombo.internalCreate();
        endHibernate();

        startHibernateAtYard1111();
        // A new combo has no unit collection yet, so this is null rather than empty.
        assertNull(uc.getUcUnits());
        try {
            UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
            Unit unit = ufv.getUfvUnit();
            uc.add(unit.getUnitNode());

        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        }
        endHibernate();

        startHibernateAtYard1111();
        Unit unit = reloadUnitById(ctrId);
        // Reloaded by gkey so the check reads the committed membership.
        uc = (UnitCombo) HibernateApi.getInstance().load(UnitCombo.class, uc.getUcGkey());

        assertNotNull(uc.getUcUnits());
        assertTrue(uc.getUcUnits().contains(unit));
        // Both sides of the association are cleared: the unit leaves the combo's collection and
        // its combo reference is nulled.
        uc.getUcUnits().remove(unit);
        unit.setUnitCombo(null);

        endHibernate();
        startHibernateAtYard1111();
        uc = (UnitCombo) HibernateApi.getInstance().load(UnitCombo.class, uc.getUcGkey());
        assertNotNull(uc.getUcUnits());
        // After removing its only unit, the collection is empty but not null.
        assertTrue(uc.getUcUnits().isEmpty());

        // The emptied combo is deleted explicitly so it does not outlive the test.
        deleteByGkey(UnitCombo.class, uc.getUcGkey());
        endHibernate();
    }

}
