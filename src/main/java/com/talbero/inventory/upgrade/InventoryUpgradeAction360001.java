/*
 * Drops the foreign key constraint on uyv_gkey in inv_decking_history through the database helper.
 * The logger is set to INFO for the run, and its previous level is restored afterwards.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Drops the foreign key constraint on column uyv_gkey of inv_decking_history
 */
public class InventoryUpgradeAction360001 extends AbstractUpgradeAction {

   @Override
   public Integer getBuildNumber() {
      return BUILD_NUMBER;
   }

   private static final String TABLE = "inv_decking_history";

   @Nullable
   @Override
   public MessageCollector upgradeTask() {
      Level previousLevel = LOGGER.getLevel();
      MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
      LOGGER.setLevel(Level.INFO);
      LOGGER.info("Upgrade InventoryUpgradeAction360001 begin");

      // Without a database helper, the level is restored and null is returned instead of a
      // collector.
      if (null == _dbHelper) {
         LOGGER.error("InventoryUpgradeAction360001 upgradeTask: Unable to do upgrade. dbHelper not available.");
         LOGGER.setLevel(previousLevel);
          return null;
      }

      try {
         // Each name in this array is passed to the helper on its own as a one-element array;
         // adding a name here drops that column's constraint too.
         String[] column = {"uyv_gkey"};
         for (String columnName : column) {
            _dbHelper.dropFKConstraintByColumnNames(TABLE, new String[]{columnName});
         }
      } catch (Exception upgradeException) {
         // Only the exception's message is logged; the exception itself goes into the collector,
         // and the finally block restores the level in every case.
         LOGGER.error("upgradeTask for action InventoryUpgradeAction360001: failed upgrade - " + upgradeException.getMessage());
         messageCollector.registerExceptions(upgradeException);
      } finally {
         LOGGER.setLevel(previousLevel);
      }
      return messageCollector;
   }

   private static final Integer BUILD_NUMBER = 360001;
   private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction360001.class);
}
