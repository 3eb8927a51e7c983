/*
 * Fills in a WorkQueue's pow reference and first related shift when either is null, for every
 * WorkQueue, inside one transaction run as the system user. The messages that transaction collects
 * are then copied into the caller's collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.upgrade.actions.IArgoUpgradeActionLogic;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.moves.WorkQueue;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InventoryUpgradeAction240006WqLogic implements IArgoUpgradeActionLogic {
    @Override
    public void upgrade(@NotNull MessageCollector inOutMessageCollector) {

        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector sqlExecutionMessageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Populate generic usage gkey fields.
                DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue");
                // No predicate narrows the query, so every WorkQueue row is loaded and checked.
                List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                for (Object result : results) {
                    WorkQueue wq = (WorkQueue)result;
                    // Each setter runs only when its reference is null, so a reference that is
                    // already set is left unchanged.
                    if (wq.getWqPow() == null) {
                        wq.obsoleteSetPowFromPowPkey();
                    }
                    if (wq.getWqFirstRelatedShift() == null) {
                        wq.setFirstShiftFromFirstShiftPkey();
                    }
                }
            }
        });
        // Messages come back untyped and are cast one by one, so that any message the transaction
        // raised reaches the caller.
        for (Object userMessageObject : sqlExecutionMessageCollector.getMessages()) {
            UserMessage userMessage = (UserMessage) userMessageObject;
            inOutMessageCollector.appendMessage(userMessage);
        }
    }
}
