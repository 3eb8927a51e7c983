/*
 * Upgrade step for build 250008 that loads every work queue in one system-user transaction and has
 * each one call setCallSlaveFromTlsSortKey to fill its call slave id. upgradeTask creates the
 * message collector, runs upgrade, and records a BizFailure as registered exceptions. upgrade
 * copies whatever messages the persistence template returns into that same collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.moves.WorkQueue;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class InventoryUpgradeAction250008 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return 250008;
    }

    @Override
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        LOGGER.info("upgradeTask: Move call slave id to its proper field.");

        try {
            upgrade(messageCollector);
        } catch (BizFailure e) {
            messageCollector.registerExceptions(e);
        }

        return messageCollector;
    }

    public void upgrade(@NotNull MessageCollector inOutMessageCollector) {
        PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        // The callback runs under the system user context. The collector that invoke returns holds
        // any messages the transaction produced, and they are copied out below.
        MessageCollector sqlExecutionMessageCollector = pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                final DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue");
                // The query has no predicates, so every WorkQueue row is loaded into one list at
                // once.
                List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                int count = 0;
                LOGGER.info("Found " + results.size() + " work queues to update.");
                for (Object result : results) {
                    WorkQueue wq = (WorkQueue) result;
                    wq.setCallSlaveFromTlsSortKey();
                    // Only queues whose call slave id is non-null after the copy are counted, so
                    // the count can be lower than the number found. For example, 10 found with 3
                    // still null logs "Updated 7".
                    if (wq.getWqAbsBerthCallSlaveId() != null) {
                        count++;
                    }
                }
                LOGGER.info("Updated " + count + " work queues.");
            }
        });

        // Messages are appended one at a time, so anything already in the caller's collector is
        // kept.
        for (Object userMessageObject : sqlExecutionMessageCollector.getMessages()) {
            UserMessage userMessage = (UserMessage) userMessageObject;
            inOutMessageCollector.appendMessage(userMessage);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction250008.class);
}
