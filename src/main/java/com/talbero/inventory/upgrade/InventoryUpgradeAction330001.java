/*
 * Sets the last activation change time of blue work queues that have none to the current time.
 * upgradeTask raises this class's logger to INFO and calls replaceNulls, which checks that the
 * inv_wq column exists. replaceNulls then calls setNullsWithCurrentTimeStamp, which changes the
 * entities in a system-context transaction and copies that transaction's messages into the
 * caller's collector. The logger level is put back before returning.
 */
package com.talbero.inventory.upgrade;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.moves.WorkQueue;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class fills null WQ last activation change times (t_last_activation_chg) of blue WQ's with the current timestamp
 */
public class InventoryUpgradeAction330001 extends AbstractUpgradeAction {

   public Integer getBuildNumber() {
      return _buildNumber;
   }

   @Override
   @Nullable
   public MessageCollector upgradeTask() {
      // The previous level is restored at the end; exceptions from the upgrade are caught before
      // that point, so the restore is reached.
      Level previousLevel = LOGGER.getLevel();
         LOGGER.setLevel(Level.INFO);
          MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
         // Run Upgrade on Blue WQ's
         LOGGER.info("Replacing WQ's with null last activation time with current time" );
         try {
               InventoryUpgradeAction330001.this.replaceNulls("inv_wq", "t_last_activation_chg", messageCollector);
         } catch (Exception upgradeException) {
            messageCollector.registerExceptions(upgradeException);
         }
         // The outcome is judged only by errors in the collector; replaceNulls adds none when the
         // column is missing.
         if (messageCollector.hasError()) {
            LOGGER.error( "upgrade failed");
         } else {
            LOGGER.info("...successfully updated column");
         }
         LOGGER.setLevel(previousLevel);
         return messageCollector;
      }

   public void replaceNulls(@NotNull String inTableName, @NotNull String inColumnName, @NotNull MessageCollector inOutMessageCollector)
   {
      LOGGER.info("Started replacing nulls...");
      DatabaseHelper databaseHelper = getDbHelper();
      // The table and column names serve only this check; the update itself always works on the
      // WorkQueue entity and its last activation change field.
      boolean columnExists = databaseHelper.columnExists(inTableName,inColumnName);
      if (!columnExists) {
         LOGGER.error(String.format("...unable to modify column, column >%s< doesn't exist", inColumnName));
         return;
         }
      else{
      setNullsWithCurrentTimeStamp(inOutMessageCollector);
      }
      }

     public void setNullsWithCurrentTimeStamp(@NotNull MessageCollector inOutMessageCollector){
         PersistenceTemplate persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
         // invoke returns a collector holding the messages raised in the transaction; they are
         // copied into the caller's collector below.
         MessageCollector sqlExecutionMessageCollector = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
               DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue");
               // Only blue work queues whose last activation change is null are picked, so a
               // second run finds nothing to change.
               dq.addDqPredicate(PredicateFactory.eq(MovesField.WQ_IS_BLUE, Boolean.TRUE));
               dq.addDqPredicate(PredicateFactory.isNull(MovesField.WQ_LAST_ACTIVATION_CHANGE));

               List results = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
               // A null result is handled like an empty one.
               if (results == null) {
                  return;
               }
               for (Object result : results) {
                  WorkQueue wq = (WorkQueue) result;
                  // The value is set on each loaded entity inside the transaction; no separate
                  // save call is made.
                  wq.setFieldValue(MovesField.WQ_LAST_ACTIVATION_CHANGE, ArgoUtils.timeNow());
               }
            }
         });

         for (Object userMessageObject : sqlExecutionMessageCollector.getMessages()) {
            UserMessage userMessage = (UserMessage) userMessageObject;
            inOutMessageCollector.appendMessage(userMessage);
         }
      }

   /**
    * Holds value of property _buildNumber.
    */
   private Integer _buildNumber = new Integer(330001);

   public final static String BEAN_ID = "inventoryUpgradeAction330001";
   private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction330001.class);

}
