/*
 * Runs JUnit 3 tests of how inventory units record moves, move events and move-related checks in a
 * yard, against a real persistence session. Most tests build data in one transaction through the
 * inherited sessionForYard1111 callbacks. They carry gkeys out in single-element arrays or a map
 * and reload them in later transactions, where the assertions run. Checks mostly count typed
 * events such as UNIT_LOAD in a unit's event history, compare the PropertyKey returned by the
 * hatch-clerk readiness check, or inspect the last recorded MoveEvent. One test runs two
 * transactional callables in parallel on a thread pool and requires that the same vessel load is
 * recorded only once.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.AsyncTemplates;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateTestUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ServicesMovesField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.MoveInfoBean;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.services.ServicesField;
import com.talbero.services.business.event.Event;
import com.talbero.util.concurrent.NamedThreadFactory;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.junit.Assert;

/**
 * Each public test method gets its own instance and opens fresh sessions through inherited helpers
 * such as sessionForYard1111 and sessionForFacility111, so no two stages share a transaction;
 * anything passed between stages is either a gkey or an object kept in a local holder.
 */
public class MovesSaTestSuite extends AbstractInventoryTestCase {

	/**
	 * JUnit 3 passes the name of the test method to run; TestSuite calls this constructor once per
	 * test method it finds.
	 */
	public MovesSaTestSuite(String inS) {
		super(inS);
	}


	/**
	 * Only delegates; any setup added here belongs after super.setUp() so it can rely on what the
	 * base class has prepared.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Only delegates; any cleanup added here should run before super.tearDown() while the base
	 * fixture is still in place.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

    /**
     * TestSuite(Class) collects every public no-argument method whose name starts with test, so a
     * new test only needs that naming to be picked up.
     */
    public static Test suite() { return new TestSuite(MovesSaTestSuite.class); }

    /**
     * Receives an export unit by truck, plans it into the yard and then moves it to two yard positions.
     */
    public void testExportReceive() {
        // Generated ids keep reruns from finding equipment, vessel visits and truck visits created
        // by earlier runs with the same id.
        String ctr1Id = ArgoTestUtil.getUniqueId("MVSU", 7);
        String vesid2 = ArgoTestUtil.getUniqueId("MVSS",2);
        String trkid1 = ArgoTestUtil.getUniqueId("MVST",2);

        // The whole scenario runs in one session; throwIfError on the returned result turns any
        // error the session collected into a test failure after the lambda ends.
        sessionForYard1111().invokeRunnable(() -> {
                Yard yard = ContextHelper.getThreadYard();
                assertNotNull(yard);
                Serializable yardGkey = ContextHelper.getThreadYardKey();
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                    LOGGER.info("Find or create the equipment");
                    Equipment ctr = null;
                    try {
                       // A BizViolation from finding or creating the container fails the test
                       // through failOnException.
                       ctr = findOrCreateTestContainer(ctr1Id, "4200");
                   } catch (BizViolation bv) {
                       failOnException("", bv);
                   }


                    LOGGER.info("Pre-advise the Unit (Don't yet know the specific truck)");
                    // The unit is pre-advised against the complex's generic truck visit, and its
                    // outbound carrier is set to the vessel visit, before any specific truck
                    // exists.
                    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
                    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesid2);
                    Unit unit;
                    try {
                        // findOrCreateIncomingRoadUnit returns the facility visit; the unit itself
                        // is read from that visit right after the outbound carrier is set.
                        UnitFacilityVisit ufv = getMngr().findOrCreateIncomingRoadUnit(facility, someTruck, ctr);
                        ufv.updateObCv(vesselVisit);
                        unit = ufv.getUfvUnit();
                    } catch (BizViolation bv){
                        failOnException("", bv);
                        // The return is needed for the compiler: failOnException is an ordinary
                        // call, so without it unit would not be definitely assigned on the path
                        // below.
                        return;
                    }

                    LOGGER.info("Arrive the truck");
                    // The specific truck visit is created and arrived before the receive, and the
                    // truck position built on it is where the unit is received from.
                    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(facility, trkid1);
                    LocPosition truckPos = LocPosition.createTruckPosition(truckVisit, "1", null);
                    arriveCarrierToFacility(truckVisit, null);

                    LOGGER.info("Receive the container");

                    try {
                        // The later assertNotNull on the active facility visit is what checks that
                        // this receive left the unit with an active visit.
                        unit.receiveIntoFacility(facility, truckPos);
                    } catch (BizViolation bv) {
                        failOnException("", bv);
                    }

                    LOGGER.info("Obtain a yard position for the container, as if it came from SPARCS");
                    LocPosition yardPos = null;
                    try {
                        // The slot string and the 20-foot basic length describe the yard slot; a
                        // BizViolation here leaves yardPos null and fails the test.
                        yardPos = LocPosition.createYardPosition(yard, "B221G.2", null, EquipBasicLengthEnum.BASIC20, false);
                    } catch (BizViolation bv) {
                        failOnException("", bv);
                    }

                    LOGGER.info("Advise the Unit into the yard of the chosen position");
                    // The active visit is read again from the unit instead of reusing the one from
                    // the pre-advice step, so the check covers the state after the receive.
                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull(ufv);
                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                      LOGGER.info("Obtain a work queue for the receive move");
                    // A work instruction needs a queue; this one is found or created from the yard
                    // gkey and a fixed key value, so reruns reuse the same queue.
                    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yardGkey, Long.valueOf(1L));

                    LOGGER.info("Create a work instruction");
                    // The instruction hangs off the unit's yard visit; its position is set next
                    // and then compared against the facility visit's planned position.
                    WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv, 1.0D, wq, 1);

                    LOGGER.info("Set the work instruction's position");
                    wi.updateWiPosition(yardPos);

                    // The planned position is read from the facility visit, not from the
                    // instruction, so equality with wi.getWiPosition shows that setting the
                    // instruction's position reached the visit's plan.
                    LocPosition plannedPosition = ufv.getFinalPlannedPosition();
                    assertNotNull("could not find planned position", plannedPosition);
                    assertEquals("position is not the final planned position", plannedPosition, wi.getWiPosition());

                    LOGGER.info("Now record a yard position for the container, as if it came from SPARCS");
                    try {
                        // The first move puts the unit on the same slot it was planned to; the
                        // second move below then takes it from a placed yard slot to another one.
                        unit.move(yardPos);
                    } catch (BizViolation bv) {
                       failOnException("", bv);
                    }

                    LOGGER.info("Move it to a new Yard Position");
                    try {
                        final LocPosition yardPos2 = LocPosition.createYardPosition(yard, "F100.2", null, EquipBasicLengthEnum.BASIC20, false);
                        // A BizViolation from either creating the second position or moving fails
                        // the test without attempting further steps.
                        unit.move(yardPos2);
                    } catch (BizViolation bv) {
                       failOnException("", bv);
                    }
                }
        ).throwIfError();


    } //testExportReceive


    /**
     * Checks two validation errors from MoveEvent.applyFieldChanges: an unknown unit id, then a
     * Delivery move with a null carrier for a unit that exists. The middle transaction commits a
     * pre-advised unit with the known id so the last stage can find it.
     */
    public void testMoveHistory() {
        final String unknownCtr = ArgoTestUtil.getUniqueId("ZZYT", 7);
        final String existCtr = ArgoTestUtil.getUniqueId("MSNU", 7);
        // The compound id walks from the move event's facility visit to that visit's unit id, so a
        // field change on it names the unit by its id string.
        final MetafieldId mveUfvUnitid = MetafieldIdFactory.getCompoundMetafieldId(
                                    ServicesMovesField.MVE_UFV,UnitField.UFV_UNIT_ID);
        // Used only by the first callback; the third callback declares its own FieldChanges, so
        // the unknown id set here cannot reach it.
        final FieldChanges fcs = new FieldChanges();

        // throwIfError is set before invoke, so an error collected by this session fails the test
        // at once.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The event is only built in memory here; the test relies on applyFieldChanges
                // throwing before anything else happens.
                final MoveEvent me = new MoveEvent();
                fcs.setFieldChange(mveUfvUnitid, unknownCtr);
                try {
                    me.applyFieldChanges(fcs);
                    // fail throws an AssertionFailedError, which is an Error and not an Exception,
                    // so it passes the catch below instead of being swallowed.
                    fail("Expected UNIT_UFV_NOT_FOUND for an unknown unit id");
                } catch (Exception e) {
                    // assertException checks that the caught exception carries the expected
                    // property key.
                    assertException(e, InventoryPropertyKeys.UNIT_UFV_NOT_FOUND);
                }
            }
        });

        // Committing this transaction makes the unit with existCtr visible to the third stage,
        // which runs in a new session.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = null;
                Complex complex = ContextHelper.getThreadComplex();
                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
                // generic vessel visit as the outbound carrier
                CarrierVisit someVessel = CarrierVisit.getGenericVesselVisit(complex);
                // The unit manager is fetched from the bean registry by name and cast to its
                // interface.
                final UnitManager um = (UnitManager) Roastery.getBean("unitManager");
                try {
                    final Container newCtr = findOrCreateTestContainer(existCtr,"2200");
                    // Export FCL unit with the generic truck as inbound and the generic vessel as
                    // outbound carrier; the line operator and the trailing text argument are null.
                    ufv = um.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),newCtr.getEqIdFull(),
                                                            newCtr.getEqEquipType(),UnitCategoryEnum.EXPORT,FreightKindEnum.FCL,null, someTruck,someVessel,DataSourceEnum.TESTING, null);
                } catch (BizViolation inBizViolation) {
                    failOnException("Failed to create unit facility visit :", inBizViolation);
                }
                assertNotNull(ufv);
            }
        });

        // Runs after the unit exists, so the unit id lookup succeeds and the carrier rule is the
        // one left to fail.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // A fresh FieldChanges, separate from the outer one that still holds the unknown
                // id.
                FieldChanges fcs = new FieldChanges();
                final MoveEvent me = new MoveEvent();
                fcs.setFieldChange(mveUfvUnitid, existCtr);
                // Delivery kind with a carrier explicitly set to null is the combination expected
                // to raise MOVE__CARRIER_IS_NULL.
                fcs.setFieldChange(ServicesMovesField.MVE_MOVE_KIND,WiMoveKindEnum.Delivery);
                fcs.setFieldChange(ServicesMovesField.MVE_CARRIER, null);
                try {
                    me.applyFieldChanges(fcs);
                    fail("Expected MOVE__CARRIER_IS_NULL for a Delivery move with no carrier");
                } catch (Exception e) {
                     assertException(e, InventoryPropertyKeys.MOVE__CARRIER_IS_NULL);
                }

            }
        });
    }

    /**
     * Two transactions record the same vessel load for one unit with the same timestamp at the
     * same time; the final stage requires exactly one UNIT_LOAD event. The Duplicates suppression
     * only silences an IDE duplicate-code inspection over the repeated setup.
     */
    @SuppressWarnings("Duplicates")
    public void testConcurrentMoveKind() throws Exception {
        //preparing data for test
        String ctrId = ArgoTestUtil.getUniqueId("MSNU", 7);
        String vesselId = "NE1";
        String lloydsId = "NE41";
        String callSign = "NE41";
        String lineId = "APL";

        // The carrier visit id is generated so each run creates its own vessel visit.
        String carrierVisitId = ArgoTestUtil.getUniqueId("HBK-", 4);
        // Single-element arrays let the anonymous callbacks write gkeys back to this method,
        // because captured locals must be effectively final.
        final Serializable[] ufvGkey = {null};
        final Serializable[] cvGkey = {null};

        // First stage: container with line operator and an in-yard facility visit, committed so
        // other threads can load it later.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                assertNotNull(yard);
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                try {
                    // Line operator and the 2200 equipment type are found or created, so repeated
                    // runs reuse them.
                    LineOperator line = LineOperator.findOrCreateLineOperator("APL");
                    EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
                        Container ctr = Container.findOrCreateContainer(ctrId, txnCtrType.getEqtypId(),
                                                                    DataSourceEnum.SNX);
                    // set the line operator
                    setEqOperator(ctr, line, DataSourceEnum.SNX);
                    // create unit with position
                    UnitFacilityVisit ufv = createInYardUfv(ctr);

                    // When createInYardUfv returns null the gkey stays null; nothing in this
                    // callback reports that.
                    if (ufv != null) {
                        ufvGkey[0] = ufv.getPrimaryKey();
                    }
                } catch (Exception e) {
                    failOnException("Error Due to ", e);
                }
            }
        });

        String inbound = ArgoTestUtil.getUniqueId("IB", 4);
        String outbound = ArgoTestUtil.getUniqueId("OB", 4);
        // Second stage creates and saves the vessel visit in its own transaction before any worker
        // thread needs it.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The facility visit is loaded again by gkey because the object from the first
                // stage belonged to that earlier session.
                UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);
                // Inbound and outbound voyage ids come from getUniqueId so they differ per run;
                // the other strings are fixed class, service, line and vessel values.
                CarrierVisit cv = BaseArgoTestCase.getVvFinder().createTestVesselVisit(
                        ContextHelper.getThreadFacility(), "VSLCLS1", "VSLSRV1",
                        "APL", carrierVisitId, "NE1", "NE1", "NE41", "NE41", inbound, outbound, null);
                assertNotNull("carrier visit is null ", cv);
                // Carrier mode is set to VESSEL and the visit saved explicitly, and its gkey is
                // kept for the worker threads, which load the visit themselves.
                cv.setFieldValue(ArgoField.CV_CARRIER_MODE, LocTypeEnum.VESSEL);
                _hibernateApi.save(cv);
                cvGkey[0] = cv.getCvGkey();
            }
        });

        // One timestamp shared by both callables, so the two recorded moves are identical in time
        // as well as in unit, carrier and slot.
        Date eventTimestamp = new Date();
        UserContext userContext = getTestUserContextAtYrd1111();
        // Each callable holds only gkeys and the date; entities are loaded inside its own
        // transaction on the worker thread.
        Callable<Void> c1 = new MoveEventCallable(ufvGkey[0], cvGkey[0], eventTimestamp);
        Callable<Void> c2 = new MoveEventCallable(ufvGkey[0], cvGkey[0], eventTimestamp);
        // Each callable is wrapped to run inside its own transaction under the test user context,
        // so the two loads commit independently of each other.
        c1 = AsyncTemplates.wrapInTransaction(userContext, c1, false);
        c2 = AsyncTemplates.wrapInTransaction(userContext, c2, false);
        // A fixed pool of two threads lets both callables run at the same time; the thread factory
        // names the threads after this test.
        ExecutorService executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("testConcurrentMoveKind"));
        try {
            // invokeAll blocks until both finish or 30 seconds pass; any task still running at the
            // timeout is cancelled, and isCancelled below reports that.
            List<Future<Void>> futures = executor.invokeAll(Arrays.asList(c1, c2), 30, TimeUnit.SECONDS);
            for (Future<Void> f : futures) {
                // A cancelled future means that task hit the timeout; the message notes it may
                // still be running.
                assertFalse("MoveEventCallable task timed out (and may still be running, interfering with other tests)", f.isCancelled());
            }
        } finally {
            // shutdown lets the pool threads end once their tasks finish instead of staying alive
            // after the test; it does not interrupt running work.
            executor.shutdown();
        }

        // The count is done in a new session, after both worker transactions have ended.
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);
            CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, cvGkey[0]);
            assertNotNull("carrier visit is null ", cv);
            ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
            // The event history of the unit, not of the facility visit, is scanned, and only
            // UNIT_LOAD events are counted.
            List<Event> events = sm.getEventHistory(ufv.getUfvUnit());
            int unitLoadCount = 0;
            for (Event event : events) {
                // Compares type ids, so any event whose type id equals UNIT_LOAD's id is counted.
                if (EventEnum.UNIT_LOAD.getId().equals(event.getEventTypeId())) {
                    unitLoadCount++;
                }
            }
            // The zero check fails on its own when no load was recorded at all, before the
            // exact-count assertion gives its duplicate message.
            assertFalse(unitLoadCount == 0);
            assertTrue("Consequent multiple UNIT_LOAD event found, Load Count:" + unitLoadCount, unitLoadCount == 1);
        });
    }

    /**
     * Deletes every MoveEvent whose move kind and carrier both match; the carrier predicate is
     * compared with the carrier visit gkey. It uses the current HibernateApi session, so the
     * deletes take effect only when the caller's transaction commits. An empty result deletes
     * nothing.
     */
    private void deleteMoveEvent(final Serializable inCvGkey, final WiMoveKindEnum inWiMoveKindEnum) {
        DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent").addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_MOVE_KIND, inWiMoveKindEnum))
                .addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_CARRIER, inCvGkey));
        // The raw List holds query results that are cast to MoveEvent one by one.
        List list = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!list.isEmpty()) {
            for (Object obj : list) {
                MoveEvent moveEvent = (MoveEvent) obj;
                HibernateApi.getInstance().delete(moveEvent);
            }
        }
    }

    /**
     * Checks that a load, a rectify back to the yard and a second load leave two UNIT_LOAD events.
     * Unlike most tests here it uses plain invoke and checks each returned MessageCollector with
     * assertTrueResponseSuccess.
     */
    public void testUnitLoadEventAfterUnitRectify() {
        //preparing data for test
        String ctrId = ArgoTestUtil.getUniqueId("MSNU", 7);
        String vesselId = "NE1";
        String lloydsId = "NE41";
        String callSign = "NE41";
        String lineId = "APL";

        // The vessel visit id is generated, so each run creates its own visit.
        String carrierVisitId = ArgoTestUtil.getUniqueId("WBK-", 4);
        Serializable ufvGkey = null;

        // Carries the facility visit gkey and, later, the carrier visit, move info and vessel
        // position between transactions; the last three are reused as objects in the final stage,
        // not reloaded.
        final Map<String, Object> resultMap = new HashMap<String, Object>();
        // Plain invoke returns the MessageCollector instead of throwing, so errors here surface
        // only at the success check below.
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator("APL");
                    EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
                    Container ctr = Container.findOrCreateContainer(ctrId, txnCtrType.getEqtypId(), DataSourceEnum.TESTING);
                    // set the line operator
                    setEqOperator(ctr, line, DataSourceEnum.TESTING);
                    // create unit with position
                    UnitFacilityVisit ufv = createInYardUfv(ctr);

                    if (ufv != null) {
                        resultMap.put("UFV_GKEY", ufv.getPrimaryKey());
                    }
                } catch (Exception e) {
                    failOnException("Error Due to ", e);
                }
            }
        });

        // Stops the test if the setup transaction reported an error, since every later stage reads
        // UFV_GKEY from the map.
        assertTrueResponseSuccess(mc);

        // Second stage: rectify to loaded, then record the first UNIT_LOAD.
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, (Serializable) resultMap.get("UFV_GKEY"));

                try {
                    RectifyParms parms = new RectifyParms();
                    // Rectifying to S60_LOADED first gives the visit the loaded transit state that
                    // the load event below goes with.
                    parms.setUfvTransitState(UfvTransitStateEnum.S60_LOADED);
                    ufv.rectify(parms);
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }

                String inbound = ArgoTestUtil.getUniqueId("IB", 4);
                String outbound = ArgoTestUtil.getUniqueId("OB", 4);
                CarrierVisit cv = BaseArgoTestCase.getVvFinder().createTestVesselVisit(
                        ContextHelper.getThreadFacility(), "VSLCLS1", "VSLSRV1",
                        "APL", carrierVisitId, "NE1", "NE1", "NE41", "NE41", inbound, outbound, null);
                assertNotNull("carrier visit is null ", cv);
                // Vessel slot on the new visit; the same position is passed as both from and to
                // position below.
                LocPosition vesPos = LocPosition.createVesselPosition(cv, "123456", null);
                // VeslLoad move kind with the current time from ArgoUtils.
                MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(
                        WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());

                // The first UNIT_LOAD; the move info and position are stored in the map for the
                // second load in the last stage.
                MoveEvent.recordMoveEvent(ufv, vesPos, vesPos, cv, moveInfo, EventEnum.UNIT_LOAD);

                resultMap.put("CV", cv);
                resultMap.put("MOVE_INFO", moveInfo);
                resultMap.put("VES_POS", vesPos);
            }
        });

        // The first load must have committed without errors before the rectify runs.
        assertTrueResponseSuccess(mc);

        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, (Serializable) resultMap.get("UFV_GKEY"));

                    RectifyParms parms = new RectifyParms();
                    // Rectifying back to S40_YARD and recording UNIT_RECTIFY puts an event between
                    // the two loads in the unit's history.
                    parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
                    parms.setEventToRecord(EventEnum.UNIT_RECTIFY);

                    // Any exception, not only BizViolation, fails the test here.
                    ufv.rectify(parms);
                } catch (Exception inException) {
                    failOnException("", inException);
                }
            }
        });

        assertTrueResponseSuccess(mc);

        // Final stage: record the second load and count loads in the same transaction.
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, (Serializable) resultMap.get("UFV_GKEY"));
                // Objects from earlier transactions are taken as they are from the map; only the
                // facility visit is reloaded by gkey.
                MoveInfoBean moveInfo = (MoveInfoBean) resultMap.get("MOVE_INFO");
                CarrierVisit cv = (CarrierVisit) resultMap.get("CV");
                LocPosition vesPos = (LocPosition) resultMap.get("VES_POS");

                // The Calendar starts at the current time and gains two minutes, so the reused
                // move info now has a put time later than the first load, which used timeNow.
                Calendar oneMinuteAfter = Calendar.getInstance();
                oneMinuteAfter.add(Calendar.MINUTE, 2);
                moveInfo.setTimePut(oneMinuteAfter.getTime());
                // Same facility visit, positions, carrier and move kind as the first load; only
                // the put time differs.
                MoveEvent.recordMoveEvent(ufv, vesPos, vesPos, cv, moveInfo, EventEnum.UNIT_LOAD);

                ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
                List<Event> events = sm.getEventHistory(ufv.getUfvUnit());
                // The count includes the load from the second stage, which was committed earlier,
                // and the one just recorded in this transaction.
                int unitLoadCount = 0;
                for (Event event : events) {
                    if (EventEnum.UNIT_LOAD.getId().equals(event.getEventTypeId())) {
                        unitLoadCount++;
                    }
                }

                assertFalse(unitLoadCount == 0);
                // Exactly two loads are expected after a rectify; compare testMoveKind, where two
                // loads in a row with nothing between leave only one.
                assertTrue("Second UNIT_LOAD event not found after UNIT_RECTIFY event", unitLoadCount == 2);

            }
        });

        assertTrueResponseSuccess(mc);
    }


	/**
	 * Records the same vessel load twice in one transaction with a flush between the calls, then
	 * expects a single UNIT_LOAD in the history.
	 */
	public void testMoveKind() {
        //preparing data for test
        String ctrId = ArgoTestUtil.getUniqueId("MSNU",7);
        String vesselId = "NE1";
        String lloydsId = "NE41";
        String callSign = "NE41";
        String lineId = "APL";

        String carrierVisitId = ArgoTestUtil.getUniqueId("BBK-",4);
        // Holds the facility visit gkey across transactions, since the callbacks cannot assign a
        // local variable.
        final Serializable[] ufvGkey = new Serializable[1];

        // Setup: container, line operator and in-yard facility visit in their own committed
        // transaction.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                assertNotNull(yard);
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                LineOperator line = LineOperator.findOrCreateLineOperator("APL");
                EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
                Container ctr = null;

                try {
                    // A BizViolation fails through a bare fail() with no message, unlike the other
                    // catches that use failOnException.
                    ctr = Container.findOrCreateContainer(ctrId, txnCtrType.getEqtypId(),
                                                                    DataSourceEnum.TESTING);
                } catch (BizViolation inBizViolation) {
                    fail();
                }
                // set the line operator
                setEqOperator(ctr, line, DataSourceEnum.TESTING);
                // create unit with position

                try {
                    UnitFacilityVisit ufv = createInYardUfv(ctr);
                    if (ufv!=null) {
                      ufvGkey[0] = ufv.getPrimaryKey();
                    }
                } catch (Exception e) {
                    failOnException("Error Due to ", e);
                }
            }
        });

            // Both loads and the count run in this single transaction.
            sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    try {
                        UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);

                        String inbound = ArgoTestUtil.getUniqueId("IB", 4);
                        String outbound = ArgoTestUtil.getUniqueId("OB", 4);
                        CarrierVisit cv = BaseArgoTestCase.getVvFinder().createTestVesselVisit(
                                ContextHelper.getThreadFacility(), "VSLCLS1", "VSLSRV1",
                                "APL", carrierVisitId, "NE1", "NE1", "NE41", "NE41", inbound, outbound, null);
                        assertNotNull("carrier visit is null ", cv);
                        LocPosition vesPos = LocPosition.createVesselPosition(cv, "123456", null);
                        MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(
                                WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());

                        // The first load uses the current time and the same slot as from and to
                        // position.
                        MoveEvent.recordMoveEvent(ufv, vesPos, vesPos, cv, moveInfo, EventEnum.UNIT_LOAD);
                        // The flush writes the first event to the database before the second call,
                        // so a duplicate check that queries stored events can see it.
                        HibernateApi.getInstance().flush();

                        // The second call passes exactly the same move info, positions and carrier
                        // as the first.
                        MoveEvent.recordMoveEvent(ufv, vesPos, vesPos, cv, moveInfo, EventEnum.UNIT_LOAD);

                        ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
                        List<Event> events = sm.getEventHistory(ufv.getUfvUnit());
                        int unitLoadCount = 0;
                        for (Event event : events) {
                            if (EventEnum.UNIT_LOAD.getId().equals(event.getEventTypeId())) {
                                unitLoadCount++;
                            }
                        }

                        assertFalse(unitLoadCount == 0);
                        // Only one UNIT_LOAD may exist after two identical calls.
                        assertTrue("Consequent multiple UNIT_LOAD event found", unitLoadCount == 1);
                    } catch (Exception e) {
                        failOnException("Error Due to ", e);
                    }
                }
            });
	}

    /**
     * Task run on each worker thread in testConcurrentMoveKind. It is an inner class so it can use
     * the enclosing test's _hibernateApi; it holds only keys and a date and loads its own entities
     * in the transaction the wrapper opens.
     */
    class MoveEventCallable implements Callable<Void> {
        /**
         * Gkeys of the facility visit and the carrier visit; the entities are loaded again inside
         * call.
         */
        Serializable _ufvgkey;
        Serializable _cvGkey;
        Date _date = null;

        /**
         * Both callables get the same date, which becomes the move time of their load event.
         */
        MoveEventCallable(Serializable inUfvGkey, Serializable inCvGkey, Date inDate) {
            _ufvgkey = inUfvGkey;
            _cvGkey = inCvGkey;
            _date = inDate;
        }

        /**
         * Returns null as the only Void value; failures leave call as exceptions, which the
         * executor keeps in the Future.
         */
        @Override
        public Void call() {
            // The data source is set to USER_LCL on the worker thread before anything is loaded or
            // recorded.
            ContextHelper.setThreadDataSource(DataSourceEnum.USER_LCL);
            // Loads run in the worker's own transaction, separate from the test thread and from
            // the other worker.
            UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, _ufvgkey);
            CarrierVisit cv = (CarrierVisit) _hibernateApi.load(CarrierVisit.class, _cvGkey);
            // Each task builds its own vessel position with the same slot string, so both events
            // name the same slot.
            LocPosition vesPos = LocPosition.createVesselPosition(cv, "123456", null);
            final MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(
                    WiMoveKindEnum.VeslLoad, _date);
            // Same arguments as the other task, so the two calls form the concurrent duplicate the
            // test checks for.
            MoveEvent.recordMoveEvent(ufv, vesPos, vesPos, cv, moveInfo, EventEnum.UNIT_LOAD);
            return null;
        }
    }

    /**
     * Records discharge, load, discharge for one stow-plan unit across two vessel visits, then
     * queries that facility visit's move events and checks that the newest names the second visit
     * in its carrier details.
     */
    public void testHistoryMove() {
        //preparing data for test
        final String ctrId = ArgoTestUtil.getUniqueId("TMHU",7);
        final String equipType = "2200";

        final String carrierVisitId1 = ArgoTestUtil.getUniqueId("THM-",4);
        final String carrierVisitId2 = ArgoTestUtil.getUniqueId("THM-",4);

        // Long rather than Serializable because getUfvGkey returns the Long that
        // UnitFacilityVisit.hydrate takes later.
        final Long[] ufvGkey = new Long[1];

        // All three move events are recorded in this one transaction.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Facility fcy = ContextHelper.getThreadFacility();
                ScopedBizUnit line = getTestLineOp1();
                assertNotNull(line);
                CarrierVisit cv1 = createTestVesselVisit(carrierVisitId1,line.getBzuId());
                CarrierVisit cv2 = createTestVesselVisit(carrierVisitId2,line.getBzuId());

                Container ctr = null;
                UnitManager unitManager = null;
                UnitFacilityVisit ufv = null;
                Yard yard = null;
                LocPosition yardPos = null;
                try {
                    ctr = Container.findOrCreateContainer(ctrId, "2200",
                                                                    DataSourceEnum.TESTING);
                    unitManager = (UnitManager) Roastery.getBean("unitManager");
                    // The unit is created as a stow-plan unit on the first vessel visit.
                    ufv = unitManager.findOrCreateStowplanUnit(ctr, cv1, null, ContextHelper.getThreadFacility());
                    assertNotNull(ufv);
                    ufvGkey[0] = ufv.getUfvGkey();
                    yard = ContextHelper.getThreadYard();

                    // Yard position with slot string EC and a 20-foot basic length, used as the
                    // yard end of all three moves.
                    yardPos = LocPosition.createYardPosition(yard, "EC", null, EquipBasicLengthEnum.BASIC20, false);
                } catch (BizViolation inBizViolation) {
                    fail();
                }

                LocPosition vesPos1 = LocPosition.createVesselPosition(cv1, "123456", null);
                LocPosition vesPos2 = LocPosition.createVesselPosition(cv2, "123456", null);


                // The three timestamps are one hour apart, in that order; the time zone is given
                // explicitly so the result does not depend on the machine's zone.
                Date date = DateTestUtils.createDate(2006, 9, 30, 4, 38, TimeZone.getTimeZone("PST"));


                // Sequence: discharge from cv1 to the yard, load from the yard onto cv2, then
                // discharge from cv2 back to the yard.
                MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch,date);
                MoveEvent.recordMoveEvent(ufv, vesPos1, yardPos,cv1, moveInfo,EventEnum.UNIT_DISCH);
                date = DateTestUtils.createDate(2006, 9, 30, 5, 38, TimeZone.getTimeZone("PST"));
                moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad,date);
                MoveEvent.recordMoveEvent(ufv, yardPos,vesPos2,cv2, moveInfo ,EventEnum.UNIT_LOAD);
                date = DateTestUtils.createDate(2006, 9, 30, 6, 38, TimeZone.getTimeZone("PST"));
                moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslDisch,date);
                MoveEvent.recordMoveEvent(ufv, vesPos2,yardPos,cv2, moveInfo,EventEnum.UNIT_DISCH);
            }
        });

        // The query runs in a later session, after the events were committed, through the
        // facility-scoped helper.
        sessionForFacility111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {

                // The visit is rebuilt from its gkey instead of being carried over from the
                // earlier session.
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
                // Filters by facility visit gkey only and sorts by event gkey descending; the
                // check on index 0 relies on that order putting the cv2 discharge first.
                DomainQuery dq = QueryUtils.createDomainQuery("MoveEvent").addDqField(InventoryBizMetafield.MVE_CARRIER_DETAILS)
                                        .addDqPredicate(PredicateFactory.eq(ServicesMovesField.MVE_UFV, ufv.getPrimaryKey()))
                                            .addDqOrdering(Ordering.desc(ServicesField.EVNT_GKEY));
                // findValuesByDomainQuery returns field values rather than entities, so the
                // carrier details are read through the value holder.
                QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);

                // queries ufv, not cv, so three records
                assertEquals(3, qr.getTotalResultCount());
                // Index 0 is the first row of the descending order.
                ValueHolder values = qr.getValueHolder(0);
                // The expected text is the visit id with a V- prefix and a fixed vessel name in
                // brackets, as the carrier-details field formats it for cv2.
                assertEquals("V-"+ carrierVisitId2 + " (POPEYE)", (String) values.getFieldValue(InventoryBizMetafield.MVE_CARRIER_DETAILS));
            }
		});
    }


    /**
     * Records one yard-to-yard move with YardMove move info and no carrier visit, and expects
     * exactly one UNIT_YARD_MOVE event in the unit's history.
     */
    public void testUnitYardMoveKind() {
        //preparing data for test
        String ctrId = ArgoTestUtil.getUniqueId("MSNU", 7);
        String lineId = "APL";

        // Holds the facility visit gkey from setup for the second transaction.
        final Serializable[] ufvGkey = new Serializable[1];

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    LineOperator line = LineOperator.findOrCreateLineOperator("APL");
                    EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
                    Container ctr = Container.findOrCreateContainer(ctrId, txnCtrType.getEqtypId(), DataSourceEnum.TESTING);
                    // set the line operator
                    setEqOperator(ctr, line, DataSourceEnum.TESTING);
                    // create unit with position
                    UnitFacilityVisit ufv = createInYardUfv(ctr);

                    if (ufv != null) {
                        ufvGkey[0] = ufv.getPrimaryKey();
                    }
                } catch (Exception e) {
                    failOnException("Error Due to ", e);
                }
            }
        });

        // The move and the count run in a second transaction, on the reloaded facility visit.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);

                    LOGGER.info("Obtain a yard position for the container, as if it came from SPARCS");
                    LocPosition fromPos = null;
                    LocPosition toPos = null;
                    try {
                        // Both slots use a 20-foot basic length; a BizViolation leaves a position
                        // null and fails the test.
                        fromPos = LocPosition.createYardPosition(yard, "B221G.2", null, EquipBasicLengthEnum.BASIC20, false);
                        toPos = LocPosition.createYardPosition(yard, "F100.2", null, EquipBasicLengthEnum.BASIC20, false);
                    } catch (BizViolation bv) {
                        failOnException("", bv);
                    }

                    // Move info is created with a null time and only the carry-complete time is
                    // set afterwards.
                    MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.YardMove, null);
                    moveInfo.setTimeCarryComplete(ArgoUtils.timeNow());

                    // A yard move has no carrier, so null is passed for the carrier visit.
                    MoveEvent.recordMoveEvent(ufv, fromPos, toPos, null, moveInfo, EventEnum.UNIT_YARD_MOVE);

                    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
                    List<Event> events = sm.getEventHistory(ufv.getUfvUnit());
                    int recordCount = 0;
                    for (Event event : events) {
                        // Only UNIT_YARD_MOVE events are counted; other event types in the history
                        // are ignored.
                        if (EventEnum.UNIT_YARD_MOVE.getId().equals(event.getEventTypeId())) {
                            recordCount++;
                        }
                    }
                    assertFalse(recordCount == 0);
                    assertEquals("Consequent multiple UNIT_YARD_MOVE event found", recordCount, 1);
                } catch (Exception e) {
                    failOnException("Error Due to ", e);
                }
            }
        });
    }


    /**
     * Yard-born unit whose outbound carrier is a vessel visit, but with no work instruction; the
     * hatch-clerk readiness check must return NO_WI_FOR_UNIT.
     */
    public void testUfvReadyForLoadNoWi() {
        String ctrId = ArgoTestUtil.getUniqueId("SUMU", 7);
        final String vesId = ArgoTestUtil.getUniqueId("VSL", 5);
        String trkId = ArgoTestUtil.getUniqueId("TRK", 5);
        final String yardSlot = "B221G.2";

        // The yard visit and vessel visit gkeys are handed to the second transaction, which
        // rebuilds both.
        final Serializable[] uyvGkey = new Serializable[1];
        final Serializable[] vvGkey = new Serializable[1];
        //preparing data for test
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);
                    Facility facility = yard.getYrdFacility();
                    Complex complex = facility.getFcyComplex();

                    LOGGER.info("Find or create the equipment");
                    // A 4200 container is found or created under the generated id.
                    Equipment ctr = findOrCreateTestContainer(ctrId, "4200");

                    LOGGER.info("Create a yard born unit.");
                    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
                    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);
                    assertNotNull(vesselVisit);
                    vvGkey[0] = vesselVisit.getCvGkey();
                    // The yard unit is created on slot B221G.2, with the generic truck as inbound
                    // and the vessel visit as outbound carrier.
                    Unit unit = createYardUnit(ctr, yard, "B221G.2", someTruck, vesselVisit);
                    assertNotNull(unit);

                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull(ufv);
                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                    // The yard visit gkey is what the second stage uses to reach the facility
                    // visit again.
                    uyvGkey[0] = uyv.getUyvGkey();
                    assertNotNull(uyv);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
                assertNotNull(uyvGkey[0]);
                assertNotNull(vvGkey[0]);
            }
        });

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // The facility visit is reached through the rebuilt yard visit, not loaded
                    // directly.
                    UnitYardVisit uyv = UnitYardVisit.hydrate(uyvGkey[0]);
                    UnitFacilityVisit ufv = uyv.getUyvUfv();
                    CarrierVisit vesselVisit = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class, vvGkey[0]);

                    // Returns a PropertyKey naming why the unit is not ready to load onto the
                    // given visit, or null when nothing blocks it.
                    PropertyKey propKey = ufv.isUfvReadyToLoadByHatchClerk(vesselVisit);

                    // With no work instruction for the unit, the reason returned is
                    // NO_WI_FOR_UNIT.
                    assertEquals(InventoryPropertyKeys.NO_WI_FOR_UNIT, propKey);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
    }

    /**
     * Same yard unit, plus a planned vessel-load work instruction with ITV dispatch off; while the
     * stage is PLANNED the readiness check returns UNIT_NOT_AT_QC.
     */
    public void testUfvReadyForLoadByStradWINotCarryComplete(){
        String ctrId = ArgoTestUtil.getUniqueId("SUMU", 7);
        final String vesId = ArgoTestUtil.getUniqueId("VSL", 5);
        String trkId = ArgoTestUtil.getUniqueId("TRK", 5);
        final String yardSlot = "B221G.2";

        final Serializable[] uyvGkey = new Serializable[1];
        final Serializable[] vvGkey = new Serializable[1];
        final Serializable[] wiGkey = new Serializable[1];
        //preparing data for test
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);
                    Serializable yardGkey = ContextHelper.getThreadYardKey();
                    Facility facility = yard.getYrdFacility();
                    Complex complex = facility.getFcyComplex();

                    LOGGER.info("Find or create the equipment");
                    Equipment ctr = findOrCreateTestContainer(ctrId, "4200");

                    LOGGER.info("Create a yard born unit.");
                    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
                    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);
                    assertNotNull(vesselVisit);
                    vvGkey[0] = vesselVisit.getCvGkey();
                    Unit unit = createYardUnit(ctr, yard, "B221G.2", someTruck, vesselVisit);
                    assertNotNull(unit);

                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull(ufv);
                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                    uyvGkey[0] = uyv.getUyvGkey();
                    assertNotNull(uyv);

                    // The queue is found or created from the yard gkey and a fixed key value; the
                    // instruction below is placed on it.
                    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yardGkey, Long.valueOf(518013L));
                    WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv, Double.valueOf(1.0), wq, 1);
                    // Move kind, carrier type, carrier id, stage and vessel slot together describe
                    // a planned load onto this test's vessel; the carrier id is the visit id
                    // string.
                    wi.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
                    wi.updateWiCarrierLocType(LocTypeEnum.VESSEL);
                    wi.updateWiCarrierLocId(vesId);
                    wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
                    LocPosition vslPos = LocPosition.createVesselPosition(vesselVisit, "10.12.02",null);
                    wi.updateWiPosition(vslPos);
                    // Dispatch off is what sets these two straddle-named tests apart from the
                    // truck-named ones further down, which set it on.
                    wi.setWiEcStateItvDispatch(Boolean.FALSE);

                    // Flush writes the instruction so its gkey can be read next and used by the
                    // second transaction.
                    HibernateApi.getInstance().flush();
                    wiGkey[0] = wi.getWiGkey();
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitYardVisit uyv = UnitYardVisit.hydrate(uyvGkey[0]);
                    UnitFacilityVisit ufv = uyv.getUyvUfv();
                    CarrierVisit vesselVisit = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class, vvGkey[0]);
                    WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().load(WorkInstruction.class, wiGkey[0]);
                    // Confirms the stored stage before the check, so the result is tied to
                    // PLANNED.
                    assertEquals(WiMoveStageEnum.PLANNED, wi.getWiMoveStage());
                    PropertyKey propKey = ufv.isUfvReadyToLoadByHatchClerk(vesselVisit);

                    // A planned instruction with dispatch off is reported as UNIT_NOT_AT_QC.
                    assertEquals(InventoryPropertyKeys.UNIT_NOT_AT_QC, propKey);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
    }

    /**
     * Same as the previous test, except the stage is advanced to CARRY_COMPLETE before the
     * transaction ends, and the readiness check must then return null.
     */
    public void testUfvReadyForLoadByStradWICarryComplete(){
        String ctrId = ArgoTestUtil.getUniqueId("SUMU", 7);
        final String vesId = ArgoTestUtil.getUniqueId("VSL", 5);
        String trkId = ArgoTestUtil.getUniqueId("TRK", 5);
        final String yardSlot = "B221G.2";

        final Serializable[] uyvGkey = new Serializable[1];
        final Serializable[] vvGkey = new Serializable[1];
        final Serializable[] wiGkey = new Serializable[1];
        //preparing data for test
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);
                    Serializable yardGkey = ContextHelper.getThreadYardKey();
                    Facility facility = yard.getYrdFacility();
                    Complex complex = facility.getFcyComplex();

                    LOGGER.info("Find or create the equipment");
                    Equipment ctr = findOrCreateTestContainer(ctrId, "4200");

                    LOGGER.info("Create a yard born unit.");
                    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
                    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);
                    assertNotNull(vesselVisit);
                    vvGkey[0] = vesselVisit.getCvGkey();
                    Unit unit = createYardUnit(ctr, yard, "B221G.2", someTruck, vesselVisit);
                    assertNotNull(unit);

                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull(ufv);
                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                    uyvGkey[0] = uyv.getUyvGkey();
                    assertNotNull(uyv);

                    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yardGkey, Long.valueOf(518013L));
                    WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv, Double.valueOf(1.0), wq, 1);
                    wi.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
                    wi.updateWiCarrierLocType(LocTypeEnum.VESSEL);
                    wi.updateWiCarrierLocId(vesId);
                    wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
                    LocPosition vslPos = LocPosition.createVesselPosition(vesselVisit, "10.12.02",null);
                    wi.updateWiPosition(vslPos);
                    wi.setWiEcStateItvDispatch(Boolean.FALSE);

                    HibernateApi.getInstance().flush();
                    wiGkey[0] = wi.getWiGkey();

                    // The stage changes after the gkey is read; the change is saved when this
                    // transaction commits, and the next stage asserts CARRY_COMPLETE before
                    // running the check.
                    wi.updateWiMoveStage(WiMoveStageEnum.CARRY_COMPLETE);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitYardVisit uyv = UnitYardVisit.hydrate(uyvGkey[0]);
                    UnitFacilityVisit ufv = uyv.getUyvUfv();
                    CarrierVisit vesselVisit = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class, vvGkey[0]);
                    WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().load(WorkInstruction.class, wiGkey[0]);
                    // Confirms that the stage change from the first transaction was stored.
                    assertEquals(WiMoveStageEnum.CARRY_COMPLETE, wi.getWiMoveStage());
                    PropertyKey propKey = ufv.isUfvReadyToLoadByHatchClerk(vesselVisit);

                    // Null means no blocking reason: with dispatch off, a CARRY_COMPLETE load
                    // counts as ready.
                    assertNull(propKey);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
    }


    /**
     * ITV dispatch on and stage left at PLANNED; the readiness check still returns UNIT_NOT_AT_QC.
     */
    public void testUfvReadyForLoadByTruckWINotCarryUnderway(){
        String ctrId = ArgoTestUtil.getUniqueId("SUMU", 7);
        final String vesId = ArgoTestUtil.getUniqueId("VSL", 5);
        String trkId = ArgoTestUtil.getUniqueId("TRK", 5);
        final String yardSlot = "B221G.2";

        final Serializable[] uyvGkey = new Serializable[1];
        final Serializable[] vvGkey = new Serializable[1];
        final Serializable[] wiGkey = new Serializable[1];
        //preparing data for test
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);
                    Serializable yardGkey = ContextHelper.getThreadYardKey();
                    Facility facility = yard.getYrdFacility();
                    Complex complex = facility.getFcyComplex();

                    LOGGER.info("Find or create the equipment");
                    Equipment ctr = findOrCreateTestContainer(ctrId, "4200");

                    LOGGER.info("Create a yard born unit.");
                    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
                    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);
                    assertNotNull(vesselVisit);
                    vvGkey[0] = vesselVisit.getCvGkey();
                    Unit unit = createYardUnit(ctr, yard, "B221G.2", someTruck, vesselVisit);
                    assertNotNull(unit);

                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull(ufv);
                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                    uyvGkey[0] = uyv.getUyvGkey();
                    assertNotNull(uyv);

                    // A queue with a different fixed key value than the straddle tests, found or
                    // created from the yard gkey.
                    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yardGkey, Long.valueOf(518014L));
                    WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv, Double.valueOf(1.0), wq, 1);
                    wi.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
                    wi.updateWiCarrierLocType(LocTypeEnum.VESSEL);
                    wi.updateWiCarrierLocId(vesId);
                    wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
                    LocPosition vslPos = LocPosition.createVesselPosition(vesselVisit, "10.12.02",null);
                    wi.updateWiPosition(vslPos);
                    // Dispatch on, the truck-named case.
                    wi.setWiEcStateItvDispatch(Boolean.TRUE);

                    HibernateApi.getInstance().flush();
                    wiGkey[0] = wi.getWiGkey();
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitYardVisit uyv = UnitYardVisit.hydrate(uyvGkey[0]);
                    UnitFacilityVisit ufv = uyv.getUyvUfv();
                    CarrierVisit vesselVisit = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class, vvGkey[0]);
                    WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().load(WorkInstruction.class, wiGkey[0]);
                    assertEquals(WiMoveStageEnum.PLANNED, wi.getWiMoveStage());
                    PropertyKey propKey = ufv.isUfvReadyToLoadByHatchClerk(vesselVisit);

                    // With dispatch on, a PLANNED stage gives the same UNIT_NOT_AT_QC as with
                    // dispatch off.
                    assertEquals(InventoryPropertyKeys.UNIT_NOT_AT_QC, propKey);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
    }

    /**
     * Dispatch on, with the stage advanced to CARRY_UNDERWAY before commit; the readiness check
     * must then return null.
     */
    public void testUfvReadyForLoadByTruckWICarryUnderway(){
        String ctrId = ArgoTestUtil.getUniqueId("SUMU", 7);
        final String vesId = ArgoTestUtil.getUniqueId("VSL", 5);
        String trkId = ArgoTestUtil.getUniqueId("TRK", 5);
        final String yardSlot = "B221G.2";

        final Serializable[] uyvGkey = new Serializable[1];
        final Serializable[] vvGkey = new Serializable[1];
        final Serializable[] wiGkey = new Serializable[1];
        //preparing data for test
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);
                    Serializable yardGkey = ContextHelper.getThreadYardKey();
                    Facility facility = yard.getYrdFacility();
                    Complex complex = facility.getFcyComplex();

                    LOGGER.info("Find or create the equipment");
                    Equipment ctr = findOrCreateTestContainer(ctrId, "4200");

                    LOGGER.info("Create a yard born unit.");
                    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
                    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);
                    assertNotNull(vesselVisit);
                    vvGkey[0] = vesselVisit.getCvGkey();
                    Unit unit = createYardUnit(ctr, yard, "B221G.2", someTruck, vesselVisit);
                    assertNotNull(unit);

                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull(ufv);
                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                    uyvGkey[0] = uyv.getUyvGkey();
                    assertNotNull(uyv);

                    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yardGkey, Long.valueOf(518014L));
                    WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv, Double.valueOf(1.0), wq, 1);
                    wi.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
                    wi.updateWiCarrierLocType(LocTypeEnum.VESSEL);
                    wi.updateWiCarrierLocId(vesId);
                    wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
                    LocPosition vslPos = LocPosition.createVesselPosition(vesselVisit, "10.12.02",null);
                    wi.updateWiPosition(vslPos);
                    wi.setWiEcStateItvDispatch(Boolean.TRUE);

                    HibernateApi.getInstance().flush();
                    wiGkey[0] = wi.getWiGkey();

                   // Advanced after the gkey is read; the stored stage is asserted in the next
                   // transaction.
                   wi.updateWiMoveStage(WiMoveStageEnum.CARRY_UNDERWAY);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitYardVisit uyv = UnitYardVisit.hydrate(uyvGkey[0]);
                    UnitFacilityVisit ufv = uyv.getUyvUfv();
                    CarrierVisit vesselVisit = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class, vvGkey[0]);
                    WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().load(WorkInstruction.class, wiGkey[0]);
                    assertEquals(WiMoveStageEnum.CARRY_UNDERWAY, wi.getWiMoveStage());
                    PropertyKey propKey = ufv.isUfvReadyToLoadByHatchClerk(vesselVisit);

                    // With dispatch on, CARRY_UNDERWAY is enough to be ready, where the
                    // dispatch-off test used CARRY_COMPLETE.
                    assertNull(propKey);
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
    }

    /**
     * Planned load with the ITV dispatch flag never set, checked while EC_FLAVOR is NONE: the
     * readiness check returns null even though the stage is only PLANNED.
     */
    public void testUfvReadyForLoadNoECWIPlanned(){
        String ctrId = ArgoTestUtil.getUniqueId("SUMU", 7);
        final String vesId = ArgoTestUtil.getUniqueId("VSL", 5);
        String trkId = ArgoTestUtil.getUniqueId("TRK", 5);
        final String yardSlot = "B221G.2";

        final Serializable[] uyvGkey = new Serializable[1];
        final Serializable[] vvGkey = new Serializable[1];
        final Serializable[] wiGkey = new Serializable[1];
        //preparing data for test
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);
                    Serializable yardGkey = ContextHelper.getThreadYardKey();
                    Facility facility = yard.getYrdFacility();
                    Complex complex = facility.getFcyComplex();

                    LOGGER.info("Find or create the equipment");
                    Equipment ctr = findOrCreateTestContainer(ctrId, "4200");

                    LOGGER.info("Create a yard born unit.");
                    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(complex);
                    CarrierVisit vesselVisit = CarrierVisit.findOrCreateVesselVisit(facility, vesId);
                    assertNotNull(vesselVisit);
                    vvGkey[0] = vesselVisit.getCvGkey();
                    Unit unit = createYardUnit(ctr, yard, "B221G.2", someTruck, vesselVisit);
                    assertNotNull(unit);

                    UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                    assertNotNull(ufv);
                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                    uyvGkey[0] = uyv.getUyvGkey();
                    assertNotNull(uyv);

                    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yardGkey, Long.valueOf(518013L));
                    WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv, Double.valueOf(1.0), wq, 1);
                    wi.updateWiMoveKind(WiMoveKindEnum.VeslLoad);
                    wi.updateWiCarrierLocType(LocTypeEnum.VESSEL);
                    wi.updateWiCarrierLocId(vesId);
                    // No setWiEcStateItvDispatch call follows, unlike the four tests above.
                    wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
                    LocPosition vslPos = LocPosition.createVesselPosition(vesselVisit, "10.12.02",null);
                    wi.updateWiPosition(vslPos);

                    HibernateApi.getInstance().flush();
                    wiGkey[0] = wi.getWiGkey();
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitYardVisit uyv = UnitYardVisit.hydrate(uyvGkey[0]);
                    UnitFacilityVisit ufv = uyv.getUyvUfv();
                    CarrierVisit vesselVisit = (CarrierVisit)HibernateApi.getInstance().load(CarrierVisit.class, vvGkey[0]);
                    WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().load(WorkInstruction.class, wiGkey[0]);
                    assertEquals(WiMoveStageEnum.PLANNED, wi.getWiMoveStage());
                    // EC_FLAVOR is changed only around the readiness call, inside this
                    // transaction.
                    setSetting(ArgoConfig.EC_FLAVOR, "NONE");
                    PropertyKey propKey = ufv.isUfvReadyToLoadByHatchClerk(vesselVisit);

                    // Null here, where the same PLANNED stage under the other tests' setup gave
                    // UNIT_NOT_AT_QC.
                    assertNull(propKey);
                    // The setting is then set to ECN4 for the tests that follow.
                    setSetting(ArgoConfig.EC_FLAVOR, "ECN4");
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
            }
        });
    }

    /**
     * An import unit arriving on a train visit is partially discharged; its history must show
     * UNIT_DERAMP and not UNIT_DISCH, so the test checks that a train arrival records a deramp
     * rather than a discharge.
     */
    public void testDoPartialDischargeEvtType() {
        String ctrId = ArgoTestUtil.getUniqueId("SUMU", 7);
        //CarrierVisitId = TrainId
        String trainId = ArgoTestUtil.getUniqueId("IN", 6);
        final Serializable[] ufvGkey = new Serializable[1];
        //preparing data for test
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    LOGGER.info("Find or create the equipment");
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);
                    Facility facility = yard.getYrdFacility();
                    Complex complex = facility.getFcyComplex();
                    // The generated id serves as the train's carrier visit id.
                    CarrierVisit trainVisit = CarrierVisit.findOrCreateTrainVisit(facility, trainId);
                    UnitManager unitManager = getMngr();
                    EquipType equipType = EquipType.findOrCreateEquipType("2200");
                    // Import FCL unit with the train as inbound and the generic truck as outbound
                    // carrier; the last argument is a text naming this test.
                    UnitFacilityVisit ufv = unitManager.findOrCreatePreadvisedUnit(facility, ctrId, equipType,
                        UnitCategoryEnum.IMPORT,  FreightKindEnum.FCL, getTestLineOp1(), trainVisit,
                        CarrierVisit.getGenericTruckVisit(complex), DataSourceEnum.TESTING,
                        "MovesSaTestSuite.testDoPartialDischargeEvtType");
                    // Run in the setup transaction, so its events are committed before the second
                    // stage reads them.
                    ufv.doPartialDischarge();
                    ufvGkey[0] = ufv.getUfvGkey();
                } catch (BizViolation bv) {
                    failOnException("", bv);
                }
                assertNotNull(ufvGkey[0]);
            }
        });
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey[0]);
                ServicesManager svcMgr = (ServicesManager)Roastery.getBean("servicesManager");
                // Asks whether any event of the given type exists for the unit, so the count does
                // not matter, only presence.
                boolean derampRecorded = svcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_DERAMP, ufv.getUfvUnit());
                assertTrue(derampRecorded);
                // A discharge must not appear alongside the deramp.
                boolean dischRecorded = svcMgr.hasEventTypeBeenRecorded(EventEnum.UNIT_DISCH, ufv.getUfvUnit());
                assertFalse(dischRecorded);
            }
        });
    }

    /**
     * Sets up an active container unit arriving by truck, a yard chassis unit and a planned
     * receival work instruction, then attaches the chassis to the container unit in the CARRIAGE
     * role. The only check is that the attach throws no BizViolation.
     */
    public void testChassisMarraigeOnECIn(){
        final String ctrId = ArgoTestUtil.getUniqueId("NAVU", 7);
        // A fixed chassis id, unlike the generated container id, so units left on it by earlier
        // runs are purged first.
        final String chsId = "NAVZ0623010";
        final String trkId = ArgoTestUtil.getUniqueId("TRK", 6);

		// The purge runs in its own transaction and commits before the new chassis unit is
		// created.
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Removes units built on the fixed chassis id; the string must match chsId.
				purgeUnitsByEqId("NAVZ0623010");
			}
		});

        final Serializable[] primaryUfvGkey  = new Serializable[1];
        final Serializable[] chssUnitGkey    = new Serializable[1];
        // Second stage builds all test data; both gkeys must be set by its end.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                try {
                    Yard yard = getYrd1111();
                    Facility fcy = getFcy111();
                    Complex cpx = getCpx11();
                    UnitManager um = getMngr();

                    // Container
                    CarrierVisit truckVisit = CarrierVisit.findOrCreateActiveTruckVisit(fcy, trkId);
                    Container cntr = findOrCreateTestContainer(ctrId, "2200");
                    // Incoming road unit on the specific truck; the truck is then arrived and the
                    // visit made active.
                    UnitFacilityVisit ufv = um.findOrCreateIncomingRoadUnit(fcy, truckVisit, cntr);
                    // Arrived at the current time before makeActive, following the same order as
                    // the receive test above.
                    truckVisit.arriveToFacility(TimeUtils.getCurrentTime());
                    // The visit is made active directly, without a receive call.
                    ufv.makeActive();
                    primaryUfvGkey[0] = ufv.getUfvGkey();

                    // Chassis
                    Chassis chss = findOrCreateTestChs(chsId);
                    CarrierVisit genVisit = CarrierVisit.getGenericTruckVisit(cpx);
                    // Chassis yard unit with an empty slot string and the generic truck visit as
                    // both inbound and outbound carrier.
                    Unit chssUnit = createYardUnit(chss, getYrd1111(), "", genVisit, genVisit);
                    chssUnitGkey[0] = chssUnit.getUnitGkey();

                    // WorkInstruction
                    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), Long.valueOf(-518013L));
                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                    assertNotNull(uyv);
                    // The receival instruction hangs off the container unit's yard visit, not the
                    // chassis unit's.
                    WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv, Double.valueOf(1.0), wq, 1);
                    wi.updateWiMoveKind(WiMoveKindEnum.Receival);
                    wi.updateWiCarrierLocType(LocTypeEnum.YARD);
                    wi.updateWiCarrierLocId(yard.getLocId());
                    wi.updateWiMoveStage(WiMoveStageEnum.PLANNED);
                    // Yard position with no slot, only the yard and a 20-foot basic length.
                    LocPosition yardPos = LocPosition.createYardPosition(yard, null, null, EquipBasicLengthEnum.BASIC20, false);
                    wi.updateWiPosition(yardPos);
                } catch (BizViolation bv) {
                    failOnException("Failed to create test data", bv);
                }
                assertNotNull(primaryUfvGkey[0]);
                assertNotNull(chssUnitGkey[0]);
            }
        });

        // The attach runs in a separate transaction, after all data has been committed.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(primaryUfvGkey[0]);
                    UnitManager manager = getMngr();
                    // The chassis is named by id string; chsId must match the chassis created in
                    // the previous stage, and the last argument is null.
                    manager.hatchClerkAttachEquipment(ufv.getUfvUnit(), chsId, EqUnitRoleEnum.CARRIAGE, null);
                } catch (BizViolation bv) {
                    failOnException("Failed while marrying Container to Chassis", bv);
                }
            }
        });

    }

    /**
     * A unit flagged as a direct inbound-to-outbound move gets a VeslDisch work instruction;
     * isGateDelivery must still report true for that instruction.
     */
    public void testIsDeliveryMove(){
        final String ctrId = ArgoTestUtil.getUniqueId("MSNU", 7);
        final String vvId = ArgoTestUtil.getUniqueId("VSL", 6);
        final String equipType = "2200";
        final Serializable[] wiGkey = new Serializable[1];
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    final Facility fcy = ContextHelper.getThreadFacility();
                    CarrierVisit vesselVisit = null;
                    // The vessel visit is created only when a thread facility exists; otherwise
                    // null is passed on as the vessel visit.
                    if(fcy != null) {
                        vesselVisit = CarrierVisit.findOrCreateVesselVisit(fcy, vvId);
                    }
                    Container ctr = Container.findOrCreateContainer(ctrId, "2200",
                            DataSourceEnum.TESTING);
                    // Incoming-by-vessel visit at vessel slot 10.10.82; the last argument is null.
                    UnitFacilityVisit ufv = findOrCreateUfvIncomingByVessel(ctr, vesselVisit, "10.10.82", null);
                    assertNotNull(ufv);
                    // This flag is the condition the test depends on for isGateDelivery.
                    ufv.setFieldValue(UnitField.UFV_IS_DIRECT_IB_TO_OB_MOVE, Boolean.TRUE);
                    Yard yard = ContextHelper.getThreadYard();
                    assertNotNull(yard);

                    UnitYardVisit uyv = ufv.getUyvForYard(yard);
                    WorkQueue wq = WorkQueue.findOrCreateWorkQueue(yard.getYrdGkey(), Long.valueOf(-3456L));
                    // The instruction is attached to the unit's yard visit on a queue keyed by the
                    // yard gkey and a fixed negative value.
                    WorkInstruction wi = WorkInstruction.createWorkInstruction(uyv, Double.valueOf(1.0), wq, 1);
                    LocPosition yardPos = LocPosition.createYardPosition(yard, "EC", null, EquipBasicLengthEnum.BASIC20, false);
                    wi.updateWiPosition(yardPos);
                    // The kind is set after the yard position; the later check reads it back as
                    // VeslDisch.
                    wi.updateWiMoveKind(WiMoveKindEnum.VeslDisch);

                    HibernateApi.getInstance().flush();
                    wiGkey[0] = wi.getWiGkey();
                }catch (BizViolation bv){
                    failOnException("Exception while creating test data", bv);
                }

                assertNotNull(wiGkey[0]);
            }
        });

        // The flag and the instruction are read back in a new transaction, from stored data.
        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                WorkInstruction wi = (WorkInstruction)HibernateApi.getInstance().load(WorkInstruction.class, wiGkey[0]);
                assertNotNull(wi);
                assertEquals(WiMoveKindEnum.VeslDisch, wi.getWiMoveKind());
                // True even though the move kind is a vessel discharge.
                assertTrue(wi.isGateDelivery());
            }
        });
    }

    /**
     * A unit planned by work instruction for a vessel load is moved to a yard slot with VeslLoad
     * move info; the recorded yard move must carry kind YardMove, so the actual destination
     * decides the kind.
     */
    public void testPlannedToVesselLoadButDropOnYard() {
        final String ctrId = ArgoTestUtil.getUniqueId("MHCU", 7);
        final String cvId = ArgoTestUtil.getUniqueId("MHCVV", 2);

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    // requireNonNull fails with a NullPointerException right here if no test line
                    // operator exists.
                    CarrierVisit cv = createTestVesselVisit(cvId, Objects.requireNonNull(getTestLineOp1()).getBzuId());
                    // The visit is arrived only when it is not yet at the facility, so a reused
                    // visit is not arrived twice.
                    if (!cv.isAtFacility()) {
                        cv.arriveToFacility(null);
                    }

                    // A unit already in the yard transit state, whose yard visit gkey the planned
                    // instruction needs.
                    UnitFacilityVisit ufv = makeUfv(ctrId, UfvTransitStateEnum.S40_YARD);
                    Long uyvGkey = ufv.getUyvForYard(ContextHelper.getThreadYard()).getUyvGkey();

                    final LocPosition stowPos = LocPosition.createVesselPosition(cv, "123456", null);

                    // A planned VeslLoad instruction to the vessel slot on the arrived visit.
                    createWorkInstruction(uyvGkey, WiMoveKindEnum.VeslLoad, WiMoveStageEnum.PLANNED, stowPos);

                    Date date = DateTestUtils.createDate(2016, 2, 16, 5, 38, TimeZone.getTimeZone("PST"));
                    // The move info says VeslLoad at a fixed time, matching the plan.
                    MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(WiMoveKindEnum.VeslLoad, date);

                    final LocPosition yardPosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), "F100.2", null, EquipBasicLengthEnum.BASIC20, false);
                    // The unit goes to yard slot F100.2 instead of the planned vessel slot.
                    ufv.move(yardPosition, moveInfo);

                    // Check move event
                    Unit ctrUnit = reloadUnitById(ctrId);
                    // Reads the last recorded yard move of the reloaded unit's active visit;
                    // requireNonNull fails at once if the unit has no active visit.
                    MoveEvent moveEvent = MoveEvent.getLastRecordedYardMove(Objects.requireNonNull(ctrUnit.getUnitActiveUfvNowActive()));
                    assertNotNull("UNIT_YARD move event is not recorded", moveEvent);
                    // assertSame works because enum constants are compared by identity.
                    assertSame("Move kind is not recorded as YardMove", WiMoveKindEnum.YardMove, moveEvent.getMveMoveKind());
                } catch (BizViolation inBizViolation) {
                    failOnException("", inBizViolation);
                }
            }
        });
    }

    /**
     * Import unit pre-advised on vessel visit cv1, with its outbound carrier set to the generic
     * truck visit; moving it to a slot on cv1 under the XPS data source must not make cv1 its
     * outbound carrier.
     */
    public void testQuickStowObCvUnit() {
        final String ctrId = ArgoTestUtil.getUniqueId("PAVU",7);

        final String carrierVisitId1 = ArgoTestUtil.getUniqueId("PAV-",4);
        sessionForYard1111().invokeRunnable(() -> {
                // The current data source is saved so the finally block can put it back whatever
                // happens.
                DataSourceEnum currentSource = ContextHelper.getThreadDataSource();
                try {
                    Facility fcy = ContextHelper.getThreadFacility();
                    ScopedBizUnit line = Objects.requireNonNull(getTestLineOp1());
                    CarrierVisit cv1 = createTestVesselVisit(carrierVisitId1, line.getBzuId());

                    EquipType equipType = EquipType.findOrCreateEquipType("2200");
                    CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(getCpx11());
                    UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");
                    // Import FCL unit with cv1 as inbound and the complex's generic truck as
                    // outbound carrier.
                    UnitFacilityVisit ufv = unitManager.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
                                    ctrId, equipType, UnitCategoryEnum.IMPORT, FreightKindEnum.FCL, getTestLineOp1(),
                                    cv1, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                    DataSourceEnum.TESTING, "MovesSaTestSuite.testQuickStowObCvUnit");
                    // setUfvObCv takes the carrier visit gkey; the generic truck obtained from
                    // getCpx11 is set as outbound carrier.
                    ufv.setUfvObCv(someTruck.getCvGkey());

                    LocPosition vesPos1 = LocPosition.createVesselPosition(cv1, "123456", null);
                    LocPosition vesPos2 = LocPosition.createVesselPosition(cv1, "56789", null);

                    // Move info with no move kind, only the current time.
                    MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(null, ArgoUtils.timeNow());
					// XPS is set only for the move, and the finally block undoes it.
					ContextHelper.setThreadDataSource(DataSourceEnum.XPS);
					ufv.move(vesPos2, moveInfo);
					// Compares cv1 with the visit returned by getUfvObCv after the move.
					Assert.assertNotEquals("Updated the Existing OBCV ", cv1, ufv.getUfvObCv());

				} catch (BizViolation bv) {
					failOnException("Exception while creating test data", bv);
				} finally {
					// Restoring in finally keeps XPS from staying on the thread after a failure.
					ContextHelper.setThreadDataSource(currentSource);
				}
			}).throwIfError();
	}

	/**
	 * Like testMoveKind, two identical loads with a flush between them leave one UNIT_LOAD; in
	 * addition, the fetch-CHE dispatch time set on the move info must appear on the last move
	 * event.
	 */
	@SuppressWarnings("Duplicates")
    public void testFetchCheDispatchTimeOfMoveEvent() {
        //preparing data for test
        String ctrId = ArgoTestUtil.getUniqueId("ASKU", 7);
        String vesselId = "VG1";
        String lloydsId = "VG11";
        String callSign = "VG11";
        String lineId = "APL";
        String carrierVisitId = ArgoTestUtil.getUniqueId("VG-", 4);
        final Serializable[] ufvGkey = new Serializable[1];
        // Worked value: 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int (limit
        // 2,147,483,647) before it is subtracted from the long time, so the timestamp is exactly
        // 24 hours ago.
        final Date fetchCheDispatch = new Date(new Date().getTime() - (1000 * 60 * 60 * 24));

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = ContextHelper.getThreadYard();
                assertNotNull(yard);
                Facility facility = yard.getYrdFacility();
                Complex complex = facility.getFcyComplex();

                LineOperator line = LineOperator.findOrCreateLineOperator("APL");
                EquipType txnCtrType = EquipType.findOrCreateEquipType("2200");
                Container ctr = null;

                try {
                    ctr = Container.findOrCreateContainer(ctrId, txnCtrType.getEqtypId(), DataSourceEnum.TESTING);
                } catch (BizViolation inBizViolation) {
                    fail();
                }
                // set the line operator
                setEqOperator(ctr, line, DataSourceEnum.TESTING);
                // create unit with position

                try {
                    UnitFacilityVisit ufv = createInYardUfv(ctr);
                    if (ufv != null) {
                        ufvGkey[0] = ufv.getPrimaryKey();
                    }
                } catch (Exception e) {
                    failOnException("Error Due to ", e);
                }
            }
        });

        sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey[0]);

                    String inbound = ArgoTestUtil.getUniqueId("IB", 4);
                    String outbound = ArgoTestUtil.getUniqueId("OB", 4);
                    CarrierVisit cv = BaseArgoTestCase.getVvFinder().createTestVesselVisit(
                            ContextHelper.getThreadFacility(), "VSLCLS1", "VSLSRV1",
                            "APL", carrierVisitId, "VG1", "VG1", "VG11", "VG11", inbound, outbound, null);
                    assertNotNull("carrier visit is null ", cv);
                    LocPosition vesPos = LocPosition.createVesselPosition(cv, "123456", null);
                    MoveInfoBean moveInfo = MoveInfoBean.createDefaultMoveInfoBean(
                            WiMoveKindEnum.VeslLoad, ArgoUtils.timeNow());

                    // Set on the move info before both load calls, so whichever event is kept
                    // carries it.
                    moveInfo.setTimeFetchCheDispatch(fetchCheDispatch);
                    MoveEvent.recordMoveEvent(ufv, vesPos, vesPos, cv, moveInfo, EventEnum.UNIT_LOAD);
                    // Writes the first event before the second identical call, as in testMoveKind.
                    HibernateApi.getInstance().flush();

                    MoveEvent.recordMoveEvent(ufv, vesPos, vesPos, cv, moveInfo, EventEnum.UNIT_LOAD);

                    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
                    List<Event> events = sm.getEventHistory(ufv.getUfvUnit());
                    int unitLoadCount = 0;
                    for (Event event : events) {
                        if (EventEnum.UNIT_LOAD.getId().equals(event.getEventTypeId())) {
                            unitLoadCount++;
                        }
                    }

                    assertFalse(unitLoadCount == 0);
                    // Exactly one load, as in testMoveKind.
                    assertTrue("Consequent multiple UNIT_LOAD event found", unitLoadCount == 1);

                    // The last move event of the visit is expected to be the single load.
                    MoveEvent loadMove = MoveEvent.getLastMoveEvent(ufv);
                    assertNotNull(loadMove);
                    // assertEquals uses Date.equals, which compares milliseconds, so the stored
                    // time must match to the millisecond.
                    assertEquals("Fetch che dispatch time not updated or wrongly updated ",
                            fetchCheDispatch,
                            loadMove.getMveTimeFetchCheDispatch());

                } catch (Exception e) {
                    failOnException("Error Due to ", e);
                }
            }
        });
    }

	/**
	 * Looks up equipment by id and, when found, passes it to the purgeUnits overload that takes an
	 * Equipment; an unknown id does nothing.
	 */
	private void purgeUnits(String inEqId, Complex inComplex) {
		Equipment eq = Equipment.findEquipment(inEqId);
		// findEquipment returning null is how an unknown id is detected here.
		if (eq != null) {
			purgeUnits(eq, inComplex);
		}
	}

	/**
	 * A static log4j logger named after this class, used by the progress lines in the tests.
	 */
	private static final Logger LOGGER = Logger.getLogger(MovesSaTestSuite.class.getName());

}
