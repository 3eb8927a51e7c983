/*
 * Checks that purging advised import units also archives the import delivery order they are
 * assigned to. setUp writes the archive settings listed in ARCHIVE_SETTING_CONFIG_LIST at complex
 * scope before each test, and tearDown resets them to null afterwards. The test creates one order
 * and two vessel visits, then builds twelve advised import unit facility visits in parallel on a
 * thread pool. It assigns each container to the order through a stream of biz requests, backdates
 * the visits' create time so they qualify for purging, and runs the inventory purge manager. It
 * then queries the archive and purge-failure tables.
 */
package com.talbero.inventory.archive;

import com.google.common.collect.Lists;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.TestArchiveSetting;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.IArchiveTestUtils;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.MakeUnitFacilityVisit;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import rx.Observable;
import rx.Subscriber;

public class ArchiveUnitAssociatedWithImportDeliveryOrderSaTestSuite extends AbstractInventoryTestCase {
    public ArchiveUnitAssociatedWithImportDeliveryOrderSaTestSuite(String inS) {
        super(inS);
    }

    protected void setUp() throws Exception {
        super.setUp();
        startHibernateAtCpx11();
        // The list becomes a Config-to-value map, and Collectors.toMap throws
        // IllegalStateException if two entries share a Config, so each setting may appear only
        // once in the list.
        Map<Config, Object> map =
                ARCHIVE_SETTING_CONFIG_LIST.stream().collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));
        // Settings are written inside a session opened at complex scope, which is why the start
        // and end calls bracket this step.
        map.forEach((inConfig, inValue) -> setSetting(inConfig, inValue));
        endHibernate();
        // The timer starts here so that tearDown can report the time taken across the whole test.
        _ct = new CodeTimer(LOGGER, Level.ERROR);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
        startHibernateAtCpx11();
        Map<Config, Object> map =
                ARCHIVE_SETTING_CONFIG_LIST.stream().collect(Collectors.toMap(TestArchiveSetting::getConfig, TestArchiveSetting::getValue));
        // Each listed setting is reset to null so that the archive settings do not carry over into
        // later tests.
        map.forEach((inConfig, inValue) -> setSetting(inConfig, null));
        endHibernate();
        _ct.report("ArchiveUnitAssociatedWithImportDeliveryOrderSaTestSuite::execution completed");
    }

    // PRIVATE ===============================================================================

    private static final Integer CONCURRENT_PURGE_THREADS = 6;
    /**
     * This is both the pool size and the batch width of the creation loop, because each batch
     * copies exactly this many ids; 12 units make 3 batches of 4.
     */
    private static final Integer EXECUTOR_THREAD_COUNT = 4;
    /**
     * These settings archive units and import delivery orders before they are purged, and run the
     * purge on CONCURRENT_PURGE_THREADS (6) threads.
     */
    private static List<TestArchiveSetting> ARCHIVE_SETTING_CONFIG_LIST = Lists.newArrayList(
            new TestArchiveSetting(ArgoConfig.ARCHIVE_UNITS_PRIOR_TO_PURGE, Boolean.TRUE),
            new TestArchiveSetting(ArgoConfig.ARCHIVE_IDOS_PRIOR_TO_PURGE, Boolean.TRUE),
            new TestArchiveSetting(ArgoConfig.PURGE_EXECUTION_THREADS, CONCURRENT_PURGE_THREADS)
    );

    private CodeTimer _ct;
    private static final Logger LOGGER = Logger.getLogger(ArchiveUnitAssociatedWithImportDeliveryOrderSaTestSuite.class);

    public void testArchiveUnitAssociatedWithIdo() {
        // This must match the fixed count of 12 in the emission function below and stay a multiple
        // of EXECUTOR_THREAD_COUNT.
        int unitIdsToGenerate = 12;

        String ibCvId = getUniqueId("CRI", 5);
        String obCvId = getUniqueId("CRo", 5);
        String idoId = getUniqueId("IDO", 5);

        startHibernateAtYard1111();
        ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate(getTestLineOp1(), idoId, getCpx11());
        assertNotNull(ido);
        // Only the gkey is kept, because the order entity belongs to the session that closes a few
        // lines later.
        Serializable idoGkey = ido.getIdoGkey();
        CarrierVisit ibCv = createTestVesselVisit(ibCvId, getTestLineOp1().getBzuId());
        CarrierVisit obCv = createTestVesselVisit(obCvId, getTestLineOp1().getBzuId());
        endHibernate();

        Set<String> containerIdList = ArgoTestUtil.getUniqueContainerIds(unitIdsToGenerate);
        String[] ctrIds = containerIdList.toArray(new String[containerIdList.size()]);
        // The capacity of 12 + 5 = 17 holds all generated ids, which the subscriber below polls in
        // insertion order.
        BlockingQueue<String> creationQueue = new ArrayBlockingQueue<>(unitIdsToGenerate + 5);
        creationQueue.addAll(Arrays.asList(ctrIds));

        List<Serializable> advisedUfvGkeyList = new ArrayList<>(unitIdsToGenerate);
        List<Serializable> unitGkeyList = new ArrayList<>(unitIdsToGenerate);

        ScheduledExecutorService scheduledExecutorService =
                Executors.newScheduledThreadPool(EXECUTOR_THREAD_COUNT);
        CodeTimer ct = new CodeTimer(LOGGER, Level.ERROR);
        int threadCount = EXECUTOR_THREAD_COUNT;
        Collection<Future<UnitFacilityVisit>> results = new ArrayList<>();
        // With 12 ids and 4 threads, i takes the values 0, 4 and 8, and each pass copies ids [i,
        // i+4) and submits four tasks, giving 12 futures.
        for (int i = 0; i < unitIdsToGenerate; i += threadCount) {
            String[] eqIdsInBatch = new String[threadCount];
            eqIdsInBatch = Arrays.copyOfRange(ctrIds, i, i + threadCount);
            for (int j = 0; j < threadCount; j++) {
                // Each task receives its own yard-scoped session and creates an advised import
                // visit that links the inbound and outbound vessel visits.
                Future<UnitFacilityVisit> result = scheduledExecutorService.submit(
                        new MakeUnitFacilityVisit(sessionForYard1111(), eqIdsInBatch[j],
                                UfvTransitStateEnum.S10_ADVISED, UnitCategoryEnum.IMPORT, "2200", ibCv, obCv)
                );
                results.add(result);
            }
        }

        // Futures are read in submission order, and get blocks until that task finishes. A session
        // is opened around each read so that the unit and visit gkeys can be taken from the
        // returned visit.
        for (Future<UnitFacilityVisit> result : results) {
            try {
                startHibernateAtYard1111();
                UnitFacilityVisit ufv = result.get();
                Unit unit = ufv.getUfvUnit();
                unitGkeyList.add(unit.getUnitGkey());
                advisedUfvGkeyList.add(ufv.getUfvGkey());
            } catch (InterruptedException inE) {
                failOnException("", inE);
            } catch (ExecutionException inE) {
                failOnException("", inE);
            } finally {
                // The session is closed in finally, so it also ends when get fails and the test is
                // failed.
                endHibernate();
            }
        }
        ct.report(Level.ERROR, "makeUfv completed...");

        // The function polls up to 12 ids from the queue and emits each one while the subscriber
        // is still subscribed, then signals completion.
        Observable.OnSubscribe<String> idoAssignFunction = inSubscriber -> {
            Subscriber<? super String> subscriber = inSubscriber;
            for (int i = 0; i < 12; i++) {
                if (!subscriber.isUnsubscribed()) {
                    String polled = creationQueue.poll();
                    subscriber.onNext(polled);
                }
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        };


        Observable<String> createdObservable = Observable.create(idoAssignFunction);
        // Without a scheduler, Observable.create runs the function on the subscribing thread, so
        // every assignment request completes before the verification loop below. Each id becomes
        // an invImportDeliveryOrderAssign request that carries the order gkey, and the error
        // handler only logs.
        createdObservable.subscribe(inCtrId -> {
            BizRequest request1 = new BizRequest(getTestUserContextAtYrd1111());
            request1.setParameter(InventoryField.IDO_GKEY.toString(), idoGkey);
            request1.setParameter(UnitField.UNIT_PRIMARY_EQ_ID_FULL.toString(), inCtrId);
            TestUtils.assertTrueResponseSuccess(CrudDelegate.executeBizRequest(request1, "invImportDeliveryOrderAssign"));
        }, inError1 -> {
            LOGGER.error("Something went wrong" + inError1.getMessage());
        }, () -> {
            LogUtils.forceLogAtInfo(LOGGER, "This observable is finished");
        });

        // Each unit is reloaded in its own session and must now reference the order with the
        // generated id.
        unitGkeyList.forEach(unitGkey -> {
            startHibernateAtYard1111();
            Unit unit1 = Unit.hydrate(unitGkey);
            assertNotNull(unit1.getUnitImportDeliveryOrder());
            assertEquals(idoId, unit1.getUnitImportDeliveryOrder().getIdoId());
            endHibernate();
        });

        endHibernate();
        // The date is derived from the retention setting for advised imports, so the visits count
        // as old enough to purge.
        Date newDate = getValidDateForPurging(ArgoConfig.PURGE_ADVISED_IMPORTS_ACTUAL_DAYS_TO_RETAIN);

        //Modify create time
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryField.UFV_CREATE_TIME, newDate);
        // The operation sets UFV_CREATE_TIME on the UnitFacilityVisit entities keyed by the
        // collected visit gkeys.
        CrudOperation crud = new CrudOperation(null, 2, "UnitFacilityVisit", changes, advisedUfvGkeyList.toArray(new Serializable[]{advisedUfvGkeyList.size()}));
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(request, "invUpdateDetails");
        // The backdating must succeed, otherwise the purge below has nothing that qualifies.
        assertTrueResponseSuccess(response);

        //invoke Purge
        IArchiveTestUtils.invokePurgeBean(getTestUserContextAtCpx11(), "inventoryPurgeManager");

        //Assert if units are archived
        startHibernateAtYard1111();

        // Archived visits are matched by the gkey the visit had before it was archived.
        DomainQuery archiveDq = QueryUtils.createDomainQuery("ArchiveUnitFacilityVisit")
                .addDqPredicate(PredicateFactory.in(InventoryArchiveField.AR_UFV_ORIGINAL_GKEY, advisedUfvGkeyList));

        DomainQuery purgeFailedDq = QueryUtils.createDomainQuery("PurgedFailedEntity")
                .addDqPredicate(PredicateFactory.eq(ArgoField.PFAIL_ENTITY_NAME, "Unit"))
                .addDqPredicate(PredicateFactory.in(ArgoField.PFAIL_ENTITY_GKEY, unitGkeyList));

        // Because this asserts there are no failure rows for these units, pFailCount below is 0,
        // so every visit must be archived; for example, 12 = 12 + 0.
        assertFalse(_hibernateApi.existsByDomainQuery(purgeFailedDq));

        int archiveCount = _hibernateApi.findCountByDomainQuery(archiveDq);
        int pFailCount = _hibernateApi.findCountByDomainQuery(purgeFailedDq);
        assertEquals(advisedUfvGkeyList.size(), archiveCount + pFailCount);

        DomainQuery archiveIdoDq = QueryUtils.createDomainQuery("ArchiveImportDeliveryOrder")
                .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_IDO_ORIGINAL_GKEY, idoGkey));

        // The order must have been archived along with its units, as ARCHIVE_IDOS_PRIOR_TO_PURGE
        // requests.
        assertTrue(String.format("Import delivery order with id %s is not archived.", idoId),
                _hibernateApi.existsByDomainQuery(archiveIdoDq));
    }


}
