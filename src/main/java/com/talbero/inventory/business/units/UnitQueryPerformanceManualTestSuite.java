/*
 * Times domain queries over units and unit yard visits and logs elapsed times, Hibernate
 * statistics, result counts and memory use. Each method opens a Hibernate session with
 * startHibernateWithGlobalUser and closes it with endHibernate, and work that must share a session
 * stays between that pair. getLPCYard finds the yard with id MAIN in its own short session and
 * hands back only its key, which later sessions use as a query predicate.
 * compareUnitHydrationOptions doubles the query size and, for each size, compares hydrating every
 * visit in one query with fetching primary keys first and then loading the entities in batches,
 * each batch in its own transaction.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.hibernate.util.HibernateStatisticsUtil;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * For testing performance for repeated query
 */
/**
 * To touch units in memory.
 *
 */
public class UnitQueryPerformanceManualTestSuite extends AbstractInventoryTestCase {

    public UnitQueryPerformanceManualTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
       return new TestSuite(UnitQueryPerformanceManualTestSuite.class);
    }

    protected void setUp() throws Exception {
        super.setUp();

        // Initialize to stop common messages warnings.
        LogUtils.setFrameworkLogLevel(Level.WARN);
        // The class's own logger stays at INFO, so the timing and count messages still appear
        // while framework messages are limited to WARN.
        LOGGER.setLevel(Level.INFO);
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void runUnitQueryPerformanceTest() {

        DomainQuery dq = QueryUtils.createDomainQuery("Unit");
        dq.addDqField(InventoryField.UNIT_ID);
        dq.addDqField(InventoryBizMetafield.UNIT_DELIVERY_IMPEDIMENT_STRING);

        // All four scope levels are set to 1, and the admin context is authenticated against that
        // scope.
        ScopeCoordinates scope = new ScopeCoordinates(new Long[]{new Long(1), new Long(1), new Long(1), new Long(1)});
    	UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);

        BizRequest request = new BizRequest(userContext);
        request.setDataQuery(dq);
        // The request is routed to the processQuery method of the crudFacade target, so the timing
        // covers the full portal query path and not just the database call.
        request.setQueryTarget("crudFacade", "processQuery");
        LOGGER.info("STARTING PROFILING");

        try {
            // An interruption during these 1 ms pauses is only logged; catching
            // InterruptedException clears the thread's interrupt flag, and the flag is not set
            // again.
            Thread.sleep(1);
        } catch (InterruptedException e) {
           LOGGER.error(e);
        }
        // The clock starts just before processBizRequest, so building the query and the user
        // context is not counted.
        long startTime = TimeUtils.getCurrentTimeMillis();
        BizResponse br = com.talbero.framework.portal.CrudDelegate.processBizRequest(request);
        QueryResult queryResult = br.getQueryResult();

        LOGGER.info(DateUtil.formElapsedTimeMsg(startTime, "QUERY TIME: total elapsed time"));
        long count = queryResult.getCurrentResultCount();


        LOGGER.info("Number of units queried: " + count);

        File f = new File("C:\\a\\profilerSnapshot");

        LOGGER.info("STOPING PROFILING");

        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
           LOGGER.error(e);
        }
    }


    @SuppressWarnings("unchecked")
	public void runUnitHydrationStatistics() {

    	// Ten timed replays follow one untimed priming query.
    	int queryRepeat = 10;

        DomainQuery dq = QueryUtils.createDomainQuery("Unit");
        dq.setDqMaxResults(200);        
        dq.addDqField(InventoryField.UNIT_ID);
        
        ScopeCoordinates scope = new ScopeCoordinates(new Long[]{new Long(1), new Long(1), new Long(1), new Long(1)});
    	UserContext userContext = getAuthenticatedUserContext("admin", "admin", scope);

        ServicesManager sm = (ServicesManager)Roastery.getBean("servicesManager");
        
        // prime hibernate session
        CrudDelegate.doDomainQuery(userContext, dq);
        // measure query time
        enableStatistics();
        // we need to load the unit, therefore add a field to the query
        dq.addDqField("complexEntryTime");

        // do predefined query again and again. 
        StringBuffer sf = new StringBuffer("Query times.");
        // Each replay appends its elapsed-time message to the buffer, logs the statistics and then
        // clears them, so each logged set covers one replay only. With queryRepeat of 10, the
        // buffer ends up holding ten times.
        for (int i = 0; i < queryRepeat; i++) {
        	LOGGER.info("REPLAY #" + i);
        	long startOfReplay = TimeUtils.getCurrentTimeMillis();
        	CrudDelegate.doDomainQuery(userContext, dq);
        	String s = DateUtil.formElapsedTimeMsg(startOfReplay, "");
        	sf.append(" " + s);
        	HibernateStatisticsUtil.logComprehensiveStatistics();
        	HibernateStatisticsUtil.clearStatistics();        	
        }
        LOGGER.info(sf.toString());
    }

    public void compareUnitHydrationOptions() {
        // querySize runs 10, 20, 40 and so on up to 40960; the next doubling gives 81920, which is
        // above 60000, so there are 13 rounds.
        int maxQuerySize = 60000;
        Serializable yardKey = getLPCYard();
        for(int querySize = 10; querySize <= maxQuerySize; querySize *= 2) {
            singleSessionHydrationQuery(yardKey, querySize);
            // Keys are loaded in batches of 1000 per transaction.
            primaryKeyQuery(yardKey, querySize, 1000);
        }
    }

    private void primaryKeyQuery(Serializable yardKey, int querySize, int inBatchSize) {
        HibernateApi hibernateApi = HibernateApi.getInstance();

        DomainQuery dq = QueryUtils.createDomainQuery("UnitYardVisit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UYV_YARD, yardKey))
            .setDqMaxResults(querySize);

        enableStatistics();
        Serializable[] keys = null;
        List uyvList = null;
        // The timer starts before the key query, so the reported time covers both the key fetch
        // and all the batch loads.
        CodeTimer timer = new CodeTimer(LOGGER);
        startHibernateWithGlobalUser();
        keys = hibernateApi.findPrimaryKeysByDomainQuery(dq);
        uyvList = Arrays.asList(keys);
        // The session closes once the keys are fetched; from then on, loadBatch supplies a
        // transaction for each batch.
        endHibernate();
        // NO EVICTION
        for (int i = 0; i < uyvList.size(); i+= inBatchSize) {
            // With 2500 keys, batches start at 0, 1000 and 2000, and the last one loads 500 keys.
            loadBatch(uyvList, i, inBatchSize);
        }
        timer.report("Primary Key Query w/o evict of size " + uyvList.size());
    }

    private void loadBatch(final List uyvList, final int inStartKey, final int inBatchSize) {
        // Each batch runs under the system user context in its own PersistenceTemplate
        // transaction, so entities loaded in one batch are not shared with the next.
        PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        pt.invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                // The second bound stops the last batch at the end of the list. The log line below
                // still reports inBatchSize, not the number actually loaded.
                for (int i = inStartKey; i < inStartKey + inBatchSize && i < uyvList.size(); i++) {
                    Serializable key = (Serializable) uyvList.get(i);
                    Entity entity = (Entity) HibernateApi.getInstance().load(
                        UnitYardVisit.class,
                        key);
                }
                LOGGER.info("Processed batch of " + inBatchSize +
                    " containers starting at index " + inStartKey);
            }
        });
    }

    private void singleSessionHydrationQuery(Serializable inYardKey, int inQuerySize) {
        startHibernateWithGlobalUser();
        // Statistics are enabled after the session opens, and the timer below measures only
        // findEntitiesByDomainQuery.
        enableStatistics();
        HibernateApi hibernateApi = HibernateApi.getInstance();

        DomainQuery dq = QueryUtils.createDomainQuery("UnitYardVisit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UYV_YARD, inYardKey))
            .setDqMaxResults(inQuerySize);
        List uyvList;
        CodeTimer timer = new CodeTimer(LOGGER);
        uyvList = hibernateApi.findEntitiesByDomainQuery(dq);
        timer.report("Hydrating query of size " + uyvList.size());
        // Memory is sampled while the hydrated list is still referenced and the session is still
        // open, so the used figure includes the loaded visits.
        logMemory("Hydrating query");

        endHibernate();
    }

    private void logMemory(final String inNote) {
        // Used memory is total heap minus free heap. Dividing by 1000000 truncates to whole
        // decimal megabytes, so 2,500,000 bytes logs as 2.
        long freeMem = Runtime.getRuntime().freeMemory();
        long usedMem = Runtime.getRuntime().totalMemory() - freeMem;
        LOGGER.info(inNote + "Memory: free=" + freeMem / 1000000 + " used=" + usedMem / 1000000);
    }

    @SuppressWarnings("unchecked")
	public void runUnitYardVisitHydrationQuery() {
        int querySize = 10;
        Serializable yardKey = getLPCYard();
        startHibernateWithGlobalUser();

        LOGGER.info("STARTING PROFILING");

        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
           LOGGER.error(e);
        }
        HibernateApi hibernateApi = HibernateApi.getInstance();

        // At most 10 visits are selected, and only those both in the given yard and flagged
        // visible.
        DomainQuery dq = QueryUtils.createDomainQuery("UnitYardVisit")
            .addDqPredicate(PredicateFactory.eq(UnitField.UYV_YARD, yardKey))
            .addDqPredicate(PredicateFactory.eq(UnitField.UYV_VISIBLE_IN_SPARCS, Boolean.TRUE))
            .setDqMaxResults(querySize);
        List uyvList;
        CodeTimer timer = new CodeTimer(LOGGER);
        uyvList = hibernateApi.findEntitiesByDomainQuery(dq);
        timer.report("Hydrating query of size " + uyvList.size());

        Serializable[] keys = null;
        // The same query is run again for keys only, and each key is then loaded in the session
        // that is still open. Entities hydrated by the first query may already be in that session.
        keys = hibernateApi.findPrimaryKeysByDomainQuery(dq);
        uyvList = Arrays.asList(keys);

        for (int i = 0; i < uyvList.size(); i++) {
            Serializable key = (Serializable) uyvList.get(i);
            Entity entity = (Entity) HibernateApi.getInstance().load(
                UnitYardVisit.class,
                key);
        }

        File f = new File("C:\\a\\profilerSnapshot");

        LOGGER.info("STOPING PROFILING");

        // keep the session open while the profiler snapshot is taken
        try {
            // 1,200,000 ms is 20 minutes.
            Thread.sleep(1200000);
        } catch (InterruptedException e) {
           LOGGER.error(e);
        }

        endHibernate();
    }

   private Serializable getLPCYard() {
       startHibernateWithGlobalUser();
       DomainQuery dq = QueryUtils.createDomainQuery("Yard")
           .addDqPredicate(PredicateFactory.eq(ArgoField.YRD_ID, "MAIN"));
       List yards = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
       // get(0) throws IndexOutOfBoundsException if no yard has id MAIN. If there are several, the
       // first returned is used.
       Yard yard = (Yard) yards.get(0);
       Serializable yardKey = yard.getPrimaryKey();
       endHibernate();
       return yardKey;
    }

    @Override
    public void startHibernateAtYard1111() {
        // A global-user session is opened first, and the provider is then asked for a system user
        // context scoped to the yard with key 1. That context opens the session the callers work
        // in.
        startHibernateWithGlobalUser();
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        UserContext userContext = contextProvider.getSystemUserContextForScope(ScopeEnum.YARD, 1L, Roastery.getBeanFactory());
        startHibernateWithUser(userContext);
    }

    /**
     * This logger is shared by every method, and setUp sets its level to INFO.
     */
    private static final Logger LOGGER = Logger.getLogger(UnitQueryPerformanceManualTestSuite.class);
    private static final int HYDRATING = 0;
    private static final int KEYQUERY = 1;
    private static final int KEYQUERY_EVICT = 2;

}
