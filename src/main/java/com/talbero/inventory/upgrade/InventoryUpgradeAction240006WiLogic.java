/*
 * Fills in any still-null references on every WorkInstruction by calling a matching setter on the
 * entity for each reference that is unset. All entity changes happen inside one persistence
 * transaction run as the system user. The messages produced by that transaction are then copied
 * into the caller's collector.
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
import com.talbero.inventory.business.moves.WorkInstruction;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InventoryUpgradeAction240006WiLogic implements IArgoUpgradeActionLogic {
    @Override
    public void upgrade(@NotNull MessageCollector inOutMessageCollector) {

        // The template is built with the system user context instead of a context tied to the
        // caller.
        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        // invoke runs doInTransaction and returns the collector of messages raised during that
        // run, which is read after the callback ends.
        MessageCollector sqlExecutionMessageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                //Populate generic usage gkey fields.
                DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction");
                // No predicate is added, so every WorkInstruction is loaded into one list and
                // processed inside a single transaction.
                List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                for (Object result : results) {
                    WorkInstruction wi = (WorkInstruction)result;
                    // A setter is only called when its reference is still null, so references that
                    // are already set are never overwritten, even when the action runs again.
                    if (wi.getWiWorkQueue() == null) {
                        wi.generateWqFromWqPkey();
                    }
                    if(wi.getWiYardShiftTargetWi() == null) {
                        wi.setShiftTargetFromTargetPkey();
                    }
                    if(wi.getWiChe() == null) {
                        wi.setCheFromCheId();
                    }
                    if(wi.getWiItv() == null) {
                        wi.setItvFromItvId();
                    }
                    if(wi.getWiCheWorkAssignment() == null) {
                        wi.setCheWaFromCheWaPkey();
                    }
                    if(wi.getWiItvWorkAssignment() == null) {
                        wi.setItvWaFromItvWaPkey();
                    }
                    if(wi.getWiIntendedChe() == null) {
                        wi.setIntendCheFromIntendCheId();
                    }
                    if(wi.getWiActualVesselTwinWi() == null) {
                        wi.setActualTwinFromActualTwinPkey();
                    }
                }
            }
        });
        // getMessages returns untyped objects, so each one is cast to UserMessage before it is
        // appended to the caller's collector.
        for (Object userMessageObject : sqlExecutionMessageCollector.getMessages()) {
            UserMessage userMessage = (UserMessage) userMessageObject;
            inOutMessageCollector.appendMessage(userMessage);
        }
    }
}
