package com.talbero.inventory.upgrade;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Upgrade step for build 250007 that finds active UnitFacilityVisits visible in SPARCS that have
 * no UnitYardVisit and purges their units through the unit manager. The work runs in one
 * system-user transaction with one count query per visit. A failure on one visit is registered in
 * the thread's message collector, and the loop goes on with the next visit. upgradeTask only logs
 * an exception thrown by update and returns its own collector without adding to it.
 */
public class InventoryUpgradeAction250007 extends AbstractUpgradeAction {
    @Override
    public Integer getBuildNumber() {
        return 250007;
    }

    @Override
    public MessageCollector upgradeTask() {
        LOGGER.info("upgradeTask: clean up child-less UFV's...");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            update();
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask: Problem in cleaning child-less UFV;s.");
        }
        return messageCollector;
    }
    private void update( ){
        // Start time for the elapsed milliseconds logged at the end.
        long start =System.currentTimeMillis();
        PersistenceTemplate pt=new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        CarinaPersistenceCallback callback=new DetectAndCleanChildlessUYVs();
        MessageCollector mc=pt.invoke(callback);
        // The collector is null-checked before SEVERE messages are looked for. Those messages are
        // only logged here and are not passed on to upgradeTask.
        if(mc!=null && mc.containsMessageLevel(MessageLevel.SEVERE)){
            LOGGER.error("Failures while attempting to fix child-less UFV's");
            LOGGER.error(mc);
        }
        long end=System.currentTimeMillis();
        LOGGER.warn( "Cleaning child-less UFV;s took (ms): "+ (end-start));
        LOGGER.info( "successfully created UYVs");
    }

    // Purges the units of active, SPARCS-visible UFVs that have no UnitYardVisit.
    class DetectAndCleanChildlessUYVs extends CarinaPersistenceCallback {

        @Override
        protected void doInTransaction() {
            HibernateApi hibernate = HibernateApi.getInstance();
            UnitManager unitManager= (UnitManager)Roastery.getBean("unitManager");
            // With UFV_GKEY as the only field, each result row is an Object[] whose index 0 holds
            // the visit gkey.
            DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                    .addDqField(InventoryField.UFV_GKEY);
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIT_STATE, UnitVisitStateEnum.ACTIVE) );
            dq.addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIBLE_IN_SPARCS, Boolean.TRUE) );

            QueryResult values= hibernate.findValuesByDomainQuery(dq);
            int howmany=0;
            for(Iterator iterator=values.getIterator();iterator.hasNext();){
                Object[] v=(Object[])iterator.next();
                Object ufvGkey=v[0];
                // dq is reused for a per-visit count of UnitYardVisits that point at this visit
                // gkey.
                dq = QueryUtils.createDomainQuery("UnitYardVisit")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.UYV_UFV, ufvGkey));
                int count=hibernate.findCountByDomainQuery(dq);
                // A visit is purged only when the count is exactly zero. Any yard visit at all
                // keeps the unit.
                if(count==0){
                    try {
                        // The visit is loaded by its gkey so that its unit can be passed to
                        // purgeUnit.
                        UnitFacilityVisit ufv=(UnitFacilityVisit) hibernate.load(UnitFacilityVisit.class,(Serializable)ufvGkey);
                        LOGGER.warn("found ufv with no uyv: "+ufv);
                        unitManager.purgeUnit(ufv.getUfvUnit());
                        // Only purges that did not throw are counted, so howmany can be lower than
                        // the number of child-less visits found.
                        howmany++;
                    } catch (Exception exception) {
                            MessageCollector mc=ContextHelper.getThreadMessageCollector();
                            mc.registerExceptions(exception);
                    }
                }
            }
            LOGGER.warn( "Number of UFV's cleanup  : "+ howmany);

        }
    }
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction250007.class);

}
