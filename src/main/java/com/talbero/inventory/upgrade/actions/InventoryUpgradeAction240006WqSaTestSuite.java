/*
 * Builds a small set of linked work shifts, points of work, carrier visits and work queues for one
 * yard, then checks that the upgrade logic passed to the superclass resolves each work queue's
 * point-of-work and first-shift references. The constructor fixes contiguous key ranges and
 * registers a factory so the helper can create WorkQueue instances. startHibernateForTestCase must
 * run before createTestData and findUpgradeIssues, because both read the yard it sets.
 * downgradeDatabase nulls the two reference columns for the test queues, and deleteTestData
 * removes every row in the test key ranges.
 */
package com.talbero.inventory.upgrade.actions;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Argo35626TestHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.argo.upgrade.actions.AbstractArgo35626UpgradeActionTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.WorkQueue;
import com.talbero.inventory.upgrade.InventoryUpgradeAction240006WqLogic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Level;
import org.jetbrains.annotations.NotNull;

/**
 *
 * Test suite for InventoryUpgradeAction240006WqLogic
 *
 */
public class InventoryUpgradeAction240006WqSaTestSuite extends AbstractArgo35626UpgradeActionTestCase {

    /** creates, saves and deletes the test data */
    private final Argo35626TestHelper _testHelper = new Argo35626TestHelper();

    /**
     * Test keys, generated in the constructor.
     */
    private final Long[] _testWqPkeyArray;
    /**
     * Carrier visit IDs are strings built from a numeric range in the constructor, not raw keys.
     */
    private final String[] _testCvIdArray;
    private final Long[] _testPowPkeyArray;
    private final Long[] _testWorkShiftPkeyArray;

    /**
     * Stays null until startHibernateForTestCase assigns it.
     */
    private Yard _yard;

    public InventoryUpgradeAction240006WqSaTestSuite(final String inTestName) {
        super(inTestName, new InventoryUpgradeAction240006WqLogic());

        //This is how we register IKeyedEntityFactory instances to support test data creation for entities
        //that are not managed by Spring. Specifically, WorkQueue.
        _testHelper.registerKeyedEntityFactory(WorkQueue.class, new Argo35626TestHelper.IKeyedEntityFactory() {
            // Only WorkQueue is built here; for any other class the factory returns null. The key
            // and yard are set directly on the new instance.
            public <T extends Entity, K extends Serializable> T newKeyedEntity(@NotNull Yard inYard,
                                                                               @NotNull Class<T> inEntityClass, @NotNull String inEntityName,
                                                                               @NotNull MetafieldId inKeyFieldId, @NotNull K inKeyFieldValue) {
                if (inEntityClass == WorkQueue.class) {
                    WorkQueue workQueue = new WorkQueue();
                    workQueue.updateWqPkey((Long) inKeyFieldValue);
                    workQueue.updateWqYard(inYard);
                    return (T) workQueue;
                }
                return null;
            }
        });

        //generate our test key sets here:
        _testPowPkeyArray = _testHelper.generateIdRange(TESTDATA_NEWPOW_RANGE_FIRSTPKEY,TESTDATA_NEWPOW_RANGE_FIRSTPKEY + NUM_TEST_POWS - 1);
        // Each upper bound is the first key plus the count minus one, so the work queue range runs
        // from 150000 to 150009.
        _testWqPkeyArray = _testHelper.generateIdRange(TESTDATA_NEWWQ_RANGE_FIRSTPKEY,TESTDATA_NEWWQ_RANGE_FIRSTPKEY + NUM_TEST_WQS - 1);

        final Long[] cvNumbers = _testHelper.generateIdRange(TESTDATA_NEWCV_RANGE_FIRSTPKEY,
                TESTDATA_NEWCV_RANGE_FIRSTPKEY + NUM_TEST_CVS - 1);
        _testWorkShiftPkeyArray = _testHelper.generateIdRange(TESTDATA_NEWWORKSHIFT_RANGE_FIRSTPKEY,
                TESTDATA_NEWWORKSHIFT_RANGE_FIRSTPKEY + NUM_TEST_WORKSHIFTS - 1);

        _testCvIdArray = new String[cvNumbers.length];

        for (int i = 0; i < cvNumbers.length; i++) {
            // "%02d" only sets a minimum width, so 153000 becomes "WQTCV153000" and the three IDs
            // end in 153000 to 153002.
            _testCvIdArray[i] = String.format("WQTCV%02d",cvNumbers[i]);
        }
    }

    @Override
    public void setUp() throws Exception {
        //Raise the log level to INFO for the classes in the args list, for the duration of the current test.
        configureLoggerLevels(Level.INFO, this.getClass(), WorkShift.class,Argo35626TestHelper.class, InventoryUpgradeAction240006WqLogic.class);


        // Logger levels are set before the base setup runs, so its logging is already at INFO.
        super.setUp();
    }

    public void startHibernateForTestCase() {
        startHibernateAtYard1111();
        _yard = getYrd1111();
    }


    public void createTestData() {

         final List<WorkShift> testWorkShiftList = _testHelper.newKeyedEntities(_yard, WorkShift.class,"WorkShift",
                ArgoField.WORKSHIFT_PKEY, _testWorkShiftPkeyArray);

         final List<PointOfWork> testPowList = _testHelper.newKeyedEntities(_yard, PointOfWork.class,"PointOfWork", ArgoField.POINTOFWORK_PKEY,
                _testPowPkeyArray);

         final List<CarrierVisit> testCvList = _testHelper.newKeyedEntities(_yard, CarrierVisit.class,"CarrierVisit", ArgoField.CV_ID, _testCvIdArray);

         final List<WorkQueue> testWqList = _testHelper.newKeyedEntities(_yard, WorkQueue.class,
                "WorkQueue", MovesField.WQ_PKEY, _testWqPkeyArray);

        // Separate counters cycle through each key array independently, so arrays of different
        // lengths still line up.
        int cvIndex = 0;
        int workShiftIndex = 0;
        int powIndex = 0;

        //Link the work queues (all but the first) with the instances created above.
        for (int i = 1; i < _testWqPkeyArray.length; i++) {
            // The loop starts at 1, so the work queue at index 0 keeps no vessel position, carrier
            // visit, shift or point-of-work link.
            WorkQueue workQueue = testWqList.get(i);
            workQueue.updateWqPosLocType(LocTypeEnum.VESSEL);

            //round robin through CV IDs and workshift pkeys and pow pkeys, keeping everything valid and ok from the get go.
            workQueue.updateWqPosLocId(_testCvIdArray[cvIndex++ % _testCvIdArray.length]);
            // Nine linked queues cycle through five shifts: queues 1 to 5 get shifts 0 to 4, and
            // queues 6 to 9 get shifts 0 to 3.
            workQueue.updateWqFirstRelatedShiftPkey(_testWorkShiftPkeyArray[workShiftIndex++ % _testWorkShiftPkeyArray.length]);
            // With seven points of work, queues 8 and 9 wrap around to the first two keys.
            workQueue.obsoleteUpdateWqPowPkey(_testPowPkeyArray[powIndex++ % _testPowPkeyArray.length]);
        }

         /*
          * Persist the referenced entities before the work queues.
          */
        _testHelper.saveHibernateEntities(testWorkShiftList);
        _testHelper.saveHibernateEntities(testCvList);
        _testHelper.saveHibernateEntities(testPowList);
         _testHelper.saveHibernateEntities(testWqList);
    }

     /**
      * The rows are chosen by the pkey range from the first to the last test work queue key, and
      * only the NEWWQ_FIELDS columns are cleared, which leaves the raw pkey columns for the
      * upgrade to read.
      */
     public void downgradeDatabase() {
         //set the new columns/fields of the test work queues to null
         _testHelper.setEntityDbTableColsToNullForColumnValueRange( "WorkQueue", MovesField.WQ_PKEY ,
                  NEWWQ_FIELDS ,
                  _testWqPkeyArray[0] ,
                 _testWqPkeyArray[_testWqPkeyArray.length - 1] );
    }


    /**
     * Work queues go first because they refer to the other three tables.
     */
    public void deleteTestData() {
        //deletion must be from child upto parent.
        _testHelper.deleteEntityDbTableRowsForColumnValueRange("WorkQueue", MovesField.WQ_PKEY, _testWqPkeyArray[0],
                _testWqPkeyArray[_testWqPkeyArray.length - 1]);

        _testHelper.deleteEntityDbTableRowsForColumnValueRange( "PointOfWork", ArgoField.POINTOFWORK_PKEY,_testPowPkeyArray[0],
                _testPowPkeyArray[_testPowPkeyArray.length - 1]);

        // The carrier visit range uses string bounds, from "WQTCV153000" to "WQTCV153002".
        _testHelper.deleteEntityDbTableRowsForColumnValueRange( "CarrierVisit", ArgoField.CV_ID,_testCvIdArray[0],
                _testCvIdArray[_testCvIdArray.length - 1]);

        _testHelper.deleteEntityDbTableRowsForColumnValueRange( "WorkShift", ArgoField.WORKSHIFT_PKEY,_testWorkShiftPkeyArray[0],
                _testWorkShiftPkeyArray[_testWorkShiftPkeyArray.length - 1]);
    }

    @NotNull
    public Collection<String> findUpgradeIssues(final int inMaxIssues) {
        List<String> upgradeIssues = new ArrayList<>();
        Collection<WorkQueue> testWqs = new ArrayList<>();
        // The query filters by both yard and the explicit pkey list, so other work queues in the
        // yard are never checked.
        _testHelper.loadHibernateEntitiesByDomainQuery(testWqs, _testHelper.newSimpleDomainQuery("WorkQueue",
                MovesField.WQ_YARD,_yard.getYrdGkey()).addDqPredicate(PredicateFactory.in(MovesField.WQ_PKEY, _testWqPkeyArray)));

        // All ten queues must load, including the unlinked one at index 0.
        assertEquals("incorrect number of test WORKQUEUEs found", _testWqPkeyArray.length, testWqs.size());

        for (WorkQueue workQueue : testWqs) {
            // The limit is checked only before each queue, so issues added by both checks of the
            // last queue are not trimmed.
            if (upgradeIssues.size() >= inMaxIssues) {
                break;
            }
            // The reference as resolved on the entity is compared with the raw pkey stored on the
            // same queue.
            checkFk(upgradeIssues, workQueue, PointOfWork.class, MovesField.WQ_POW, workQueue.getWqPow() ,
                    new Serializable[]{workQueue.getWqPowPkey()} );
            checkFk(upgradeIssues, workQueue, WorkShift.class, MovesField.WQ_FIRST_RELATED_SHIFT, workQueue.getWqFirstRelatedShift() ,
                    new Serializable[]{workQueue.getWqFirstRelatedShiftPkey()});


        }
        return upgradeIssues;
    }

    /**
     * Each entity type starts its range a thousand keys apart, and every count is under a
     * thousand, so the ranges never overlap.
     */
    private static final int NUM_TEST_WQS = 10;
    private static final long TESTDATA_NEWWQ_RANGE_FIRSTPKEY = 150000L;
    private static final int NUM_TEST_WORKSHIFTS = 5;
    private static final long TESTDATA_NEWWORKSHIFT_RANGE_FIRSTPKEY = 151000L;
    private static final int NUM_TEST_POWS = 7;
    private static final long TESTDATA_NEWPOW_RANGE_FIRSTPKEY = 152000L;
    private static final int NUM_TEST_CVS = 3;
    private static final long TESTDATA_NEWCV_RANGE_FIRSTPKEY = 153000L;

    /**
     * These are the two work queue fields that downgradeDatabase clears and findUpgradeIssues
     * verifies.
     */
    private static final MetafieldId[] NEWWQ_FIELDS = new MetafieldId[]{MovesField.WQ_POW,MovesField.WQ_FIRST_RELATED_SHIFT};

}
