/*
 * Creates four yard units, records decking history for them across separate Hibernate sessions,
 * and then checks how many history records each unit has. Each phase opens with
 * startHibernateAtYard1111 and closes with endHibernate. Only primary keys cross from one phase to
 * the next, and entities are reloaded with hydrate after a restart. createDeckingHistoryRecord
 * builds one record per call, from the unit's last known position to slot 1 of the yard bin model,
 * and saves it in the open session. The manual method repeats the same writes in a long loop with
 * pauses, and setUp empties the decking history table first.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.atoms.DeckingHistoryRecordPhaseEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.DeckingHistory;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.testng.annotations.BeforeTest;

/**
 * JUnit 3 style test case. The base class supplies the session helpers and the lifecycle that
 * calls setUp before each test method.
 */
public class DeckingHistoryTableSaTestSuite extends BaseArgoTestCase {


    /**
     * JUnit 3 stores this name and uses it to pick which test method the instance runs.
     */
    public DeckingHistoryTableSaTestSuite(@NotNull String inTestName) {
        super(inTestName);
    }

    /**
     * TestSuite(Class) collects the public no-argument methods whose names start with "test". So
     * testDeckingHistoryTable is included and manualtestDeckingHistoryTableContention is not.
     */
    public static Test suite() {
        return new TestSuite(DeckingHistoryTableSaTestSuite.class);
    }

    /**
     * Runs before each test. It clears decking history so that records left by earlier runs cannot
     * inflate the per-unit counts asserted later.
     */
    @BeforeTest
    @Override
    protected void setUp() throws Exception {
        // The purge gets its own session, and that session ends before the base setup runs, so it
        // does not share a session with the test body.
        startHibernateAtYard1111();
        // Remove any pre-existing records
        InventoryTestUtils.purgeAllDeckingHistoryRecords();
        endHibernate();
        super.setUp();
        // log4j returns the same logger for the same name, so this level also applies to LOGGER
        // below. That is what lets the debug progress lines of the manual method print.
        Logger.getLogger(DeckingHistoryTableSaTestSuite.class.getName()).setLevel(Level.DEBUG);
    }

    public void testDeckingHistoryTable() throws Exception {
        // The same four ids are used by the manual method, so both methods purge them before
        // creating units.
        String equipmentId1 = "TESTUFV01";
        String equipmentId2 = "TESTUFV02";
        String equipmentId3 = "TESTUFV03";
        String equipmentId4 = "TESTUFV04";

        try {
            startHibernateAtYard1111();
            // Removing leftover units first keeps a failed earlier run from colliding with the
            // units made below.
            InventoryTestUtils.purgeUnitsByEqId(equipmentId1);
            InventoryTestUtils.purgeUnitsByEqId(equipmentId2);
            InventoryTestUtils.purgeUnitsByEqId(equipmentId3);
            InventoryTestUtils.purgeUnitsByEqId(equipmentId4);           
            CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
            ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
            CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
            AbstractBin yardModel = ContextHelper.getThreadYard().getYrdBinModel();
            // Each unit is created in the S40_YARD state, against the generic truck and vessel
            // visits and the yard model's bin name. That gives it a yard visit to fetch with
            // getUyvForYard below.
            UnitFacilityVisit ufv1 = InventoryTestUtils.makeUfv(equipmentId1, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());
            UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(equipmentId2, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());
            UnitFacilityVisit ufv3 = InventoryTestUtils.makeUfv(equipmentId3, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());
            UnitFacilityVisit ufv4 = InventoryTestUtils.makeUfv(equipmentId4, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());

            Yard yard = ContextHelper.getThreadYard();

            UnitYardVisit uyv1 = ufv1.getUyvForYard(yard);
            UnitYardVisit uyv2 = ufv2.getUyvForYard(yard);
            UnitYardVisit uyv3 = ufv3.getUyvForYard(yard);
            UnitYardVisit uyv4 = ufv4.getUyvForYard(yard);

            // Only the keys are kept past the end of this session. Later sessions reload the yard
            // visits from these keys instead of reusing objects tied to the ended session.
            Serializable uyvKey1 = uyv1.getPrimaryKey();
            Serializable uyvKey2 = uyv2.getPrimaryKey();
            Serializable uyvKey3 = uyv3.getPrimaryKey();
            Serializable uyvKey4 = uyv4.getPrimaryKey();

            endHibernate();   // End the session

            // restart the session and create 20 DeckingHistory records.
            //  6 for uyv1,  6 for uyv2, 5 for uyv3, 3 for uyv4

            startHibernateAtYard1111();
            // Reloads the four yard visits into the new session, because the records created next
            // refer to them and are saved in this session.
            uyv1 = UnitYardVisit.hydrate(uyvKey1);
            uyv2 = UnitYardVisit.hydrate(uyvKey2);
            uyv3 = UnitYardVisit.hydrate(uyvKey3);
            uyv4 = UnitYardVisit.hydrate(uyvKey4);

            // The 20 calls are interleaved across units. Tallied by unit: uyv1 gets 98, 103, 108,
            // 113, 117 and 118, which is 6; uyv2 gets 99, 104, 109, 114, 119 and 120, which is 6;
            // uyv3 gets 100, 105, 110, 115 and 121, which is 5; uyv4 gets 101, 106 and 111, which
            // is 3. Only which unit each call names matters to the assertions, not the node,
            // score, time or details.
            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 2556, 256, "AAAAAAAAAAAAA");
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 3222, 654, "BBBBBBBBBBBBB");
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 20, 6784, "CCCCCCCCCCCCC");
            createDeckingHistoryRecord(uyv4, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 2350, 4674, "BBBBBBBBBBBBB");

            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 155, 4573, "AAAAAAAAAAAAA");
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 820, 9657, "CCCCCCCCCCCCC");
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 126, 7856, "BBBBBBBBBBBBB");
            createDeckingHistoryRecord(uyv4, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 170, 3567, "AAAAAAAAAAAAA");

            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 187, 456, "CCCCCCCCCCCCC");
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 2001, 456, "BBBBBBBBBBBBB");
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 1977, 765, "AAAAAAAAAAAAA");
            createDeckingHistoryRecord(uyv4, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 1954, 978, "CCCCCCCCCCCCC");

            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 1917, 4789, "BBBBBBBBBBBBB");
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 1929, 5674, "AAAAAAAAAAAAA");
            // The literal 00 is an octal zero in Java, so the total score passed here is 0.
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 00, 3674, "CCCCCCCCCCCCC");

            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 760, 5685, "BBBBBBBBBBBBB");
            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 535, 567, "AAAAAAAAAAAAA");
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 320, 500, "CCCCCCCCCCCCC");
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 840, 7999, "BBBBBBBBBBBBB");
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 55, 4567, "AAAAAAAAAAAAA");
            endHibernate();  // That should be it for making Decking Records

            // Start a new session & check that we have the number of records we expect.
            startHibernateAtYard1111();

            // Each lookup runs in a fresh session by yard-visit key. The counts therefore come
            // from what the earlier session wrote, not from objects held in memory.
            List<DeckingHistory> historyList1 = DeckingHistory.findDeckingHistoryForUnit(uyvKey1);
            List<DeckingHistory> historyList2 = DeckingHistory.findDeckingHistoryForUnit(uyvKey2);
            List<DeckingHistory> historyList3 = DeckingHistory.findDeckingHistoryForUnit(uyvKey3);
            List<DeckingHistory> historyList4 = DeckingHistory.findDeckingHistoryForUnit(uyvKey4);

            // The expected sizes repeat the tally of create calls above. Adding or moving a create
            // call means changing the matching number here.
            assertEquals(6, historyList1.size());
            assertEquals(6, historyList2.size());
            assertEquals(5, historyList3.size());
            assertEquals(3, historyList4.size());

            endHibernate();

        } finally {
            // Clean up the units we created
            startHibernateAtYard1111();
            InventoryTestUtils.purgeUnitsByEqId(equipmentId1);
            InventoryTestUtils.purgeUnitsByEqId(equipmentId2);
            InventoryTestUtils.purgeUnitsByEqId(equipmentId3);
            InventoryTestUtils.purgeUnitsByEqId(equipmentId4);
            endHibernate();
        }
    }

    /**
     * Manual load test: repeatedly creates decking history records in separate sessions,
     * pausing between each save. Not run as part of the regular suite.
     */
    public void manualtestDeckingHistoryTableContention() throws Exception {
        // Yard visit keys are captured once in a setup session. Each of the 1800 loop passes then
        // opens a session, reloads the visits, writes 20 records with a 100 ms pause after each,
        // and ends the session. The pauses alone are 20 × 100 ms = 2 s per pass, so at least 1800
        // × 2 s = 3600 s per run.
        String equipmentId1 = "TESTUFV01";
        String equipmentId2 = "TESTUFV02";
        String equipmentId3 = "TESTUFV03";
        String equipmentId4 = "TESTUFV04";

        startHibernateAtYard1111();
        InventoryTestUtils.purgeUnitsByEqId(equipmentId1);
        InventoryTestUtils.purgeUnitsByEqId(equipmentId2);
        InventoryTestUtils.purgeUnitsByEqId(equipmentId3);
        InventoryTestUtils.purgeUnitsByEqId(equipmentId4);           
        AbstractBin yardModel = ContextHelper.getThreadYard().getYrdBinModel();
        CarrierVisit truckVisit = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
        ContextHelper.setThreadDataSource(DataSourceEnum.AUTOMATION);
        CarrierVisit vesselVisit = CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex());
        UnitFacilityVisit ufv1 = InventoryTestUtils.makeUfv(equipmentId1, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());
        UnitFacilityVisit ufv2 = InventoryTestUtils.makeUfv(equipmentId2, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());
        UnitFacilityVisit ufv3 = InventoryTestUtils.makeUfv(equipmentId3, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());
        UnitFacilityVisit ufv4 = InventoryTestUtils.makeUfv(equipmentId4, UfvTransitStateEnum.S40_YARD, truckVisit, vesselVisit, yardModel.getAbnName());
        Yard yard = ContextHelper.getThreadYard();
        UnitYardVisit uyv1 = ufv1.getUyvForYard(yard);
        UnitYardVisit uyv2 = ufv2.getUyvForYard(yard);
        UnitYardVisit uyv3 = ufv3.getUyvForYard(yard);
        UnitYardVisit uyv4 = ufv4.getUyvForYard(yard);
        Serializable uyvKey1 = uyv1.getPrimaryKey();
        Serializable uyvKey2 = uyv2.getPrimaryKey();
        Serializable uyvKey3 = uyv3.getPrimaryKey();
        Serializable uyvKey4 = uyv4.getPrimaryKey();
        endHibernate();   // End the session

        // Create 1800 * 20 records
        long illim = 1800;
        // Every pass uses its own session, so the writes of one pass are separated from the next
        // by endHibernate and a new start.
        for (long ii = 0; ii < illim; ii++) {
            startHibernateAtYard1111();
            uyv1 = UnitYardVisit.hydrate(uyvKey1);
            uyv2 = UnitYardVisit.hydrate(uyvKey2);
            uyv3 = UnitYardVisit.hydrate(uyvKey3);
            uyv4 = UnitYardVisit.hydrate(uyvKey4);

            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 17, 123, "AAAAAAAAAAAAA");
            // The pause spaces the saves out in time within one open session.
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 255, 12386, "BBBBBBBBBBBBB");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 370, 2574, "CCCCCCCCCCCCC");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv4, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 1815, 19406, "BBBBBBBBBBBBB");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 15, 1255, "AAAAAAAAAAAAA");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 120, 5444, "CCCCCCCCCCCCC");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 234, 432, "BBBBBBBBBBBBB");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv4, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 987, 2773, "AAAAAAAAAAAAA");
            Thread.sleep(100);

            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 1730, 9876, "CCCCCCCCCCCCC");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 200, 94534, "BBBBBBBBBBBBB");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 170, 8012, "AAAAAAAAAAAAA");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv4, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 415, 7546, "CCCCCCCCCCCCC");
            Thread.sleep(100);

            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 510, 4768, "BBBBBBBBBBBBB");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 200, 4674, "AAAAAAAAAAAAA");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 3003, 5254, "CCCCCCCCCCCCC");
            Thread.sleep(100);

            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 9800, 2567, "BBBBBBBBBBBBB");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv1, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 15001, 876, "AAAAAAAAAAAAA");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 5, 3589, "CCCCCCCCCCCCC");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv2, new Date(), "IntraBlock Decking", "Node_1", yard, yardModel, 1, 12, 6167, "BBBBBBBBBBBBB");
            Thread.sleep(100);
            createDeckingHistoryRecord(uyv3, new Date(), "IntraBlock Decking", "Node_2", yard, yardModel, 1, 18, 935, "AAAAAAAAAAAAA");
            Thread.sleep(100);
            endHibernate();

            // The pass index is logged only at DEBUG; setUp raises this logger to that level.
            LOGGER.debug("Progress " + ii);
        }
    }

    /**
     * Builds one record from the unit's last known position to slot 1 of the given bin and saves
     * it. The caller must have an open session holding inUyv. Note that the to-location id and
     * gkey come from the thread's current yard, while inYard is passed separately as the record's
     * yard.
     */
    private static void createDeckingHistoryRecord(@NotNull UnitYardVisit inUyv, @NotNull Date inTimeStamp, @NotNull String inDeckingType, @NotNull String inNode, @NotNull Yard inYard, @NotNull AbstractBin inBin,
                                                   long inTier, long inTotalScore, long inExecutionTime, @NotNull String inDetails) {
        // The from-side fields are copied out of the facility visit's last known position, so
        // every record for a unit shares the same origin.
        LocPosition fromPosition = inUyv.getUyvUfv().getUfvLastKnownPosition();

        LocTypeEnum posLocType = LocTypeEnum.YARD;
        Yard yard = ContextHelper.getThreadYard();
        String posLocId = yard.getYrdId();
        long locGkey = yard.getLocGkey();
        // Slot and name are derived from the bin name. For a bin named B in a yard with id Y1, the
        // slot becomes "B.1" and the name "Y-Y1-B.1".
        String posSlot = inBin.getAbnName() + "." + "1";
        String posName = "Y-" + posLocId + "-" + inBin.getAbnName() + "." + "1";


        // The primary key is cast to Long, so this throws ClassCastException if the yard visit's
        // key is of another type. Each record is created in the SELECTED phase.
        DeckingHistory historyRecord = new DeckingHistory(
                (Long) inUyv.getPrimaryKey(),
                inUyv.getUyvUfv().getPrimaryEqId(),
                inTimeStamp,
                inDeckingType,
                inNode,
                inYard,
                fromPosition.getPosLocType(),   // From information
                fromPosition.getPosLocId(),
                fromPosition.getPosLocGkey(),
                fromPosition.getPosSlot(),
                fromPosition.getPosName(),
                fromPosition.getPosBin(),
                fromPosition.getPosTier(),
                posLocType,                     // To information
                posLocId,
                locGkey,
                posSlot,
                posName,
                inBin,
                inTier,
                inTotalScore,
                inExecutionTime,
                inDetails,
                DeckingHistoryRecordPhaseEnum.SELECTED
        );

        // The save goes to whichever session the caller has started; the record is only read back
        // after that session ends and a new one begins.
        HibernateApi.getInstance().save(historyRecord);
    }

    /**
     * This is the same logger that setUp sets to DEBUG, because both look it up by this class's
     * name.
     */
    private static final Logger LOGGER = Logger.getLogger(DeckingHistoryTableSaTestSuite.class.getName());
}
