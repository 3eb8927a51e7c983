/*
 * Sets inv_wi.bim_swappable to the database's true value on every row where it is null, if the
 * column exists.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction330008 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return 330008;
    }

    @Override
    public MessageCollector upgradeTask() {
        LOGGER.info("upgradeTask: Updating bim_swappable flag in inv_wi to true if NULL ...");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Failures are logged and registered as errors in the returned collector.
        try {
         update();
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask: Problem in updating bim_swappable flag in inv_wi to true. " + upgradeException);
            messageCollector.registerExceptions(upgradeException);
        }
       return messageCollector;
    }

   private void update() {
      // A missing column is only logged, and the method returns normally, so nothing is registered
      // in the collector.
      boolean columnExists = _dbHelper.columnExists("inv_wi", "bim_swappable");
      if (!columnExists) {
         LOGGER.error("...unable to set the default value, column bim_swappable doesn't exist");
         return;
      }
      JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
      // getBoolValueString supplies the literal for true in the database in use. Only NULL rows
      // change, so running the update again changes nothing.
      jt.update("UPDATE inv_wi SET bim_swappable = " + _dbHelper.getBoolValueString(Boolean.TRUE) + " WHERE bim_swappable IS NULL");
      LOGGER.info("...successfully updated bim_swappable");
   }

   private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction330008.class);
}
