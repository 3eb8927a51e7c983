/*
 * Upgrade step for build 260006 that adds the index inv_eq_ord_sub_type_created on columns
 * sub_type and created of inv_eq_base_order. upgradeTask returns null when there is no database
 * helper. Otherwise it calls addIndexIfNeeded and registers any exception in the collector it
 * returns. addIndexIfNeeded asks the helper whether an index on those columns exists. Only when
 * the helper returns null does it fetch the indexManager bean and create the index.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.IIndexManager;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/*
Add an index to the inv_eq_base_order on column sub_type and created
*/
public class InventoryUpgradeAction260006 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    @Nullable
    public  MessageCollector upgradeTask() {
        LOGGER.info("Upgrade InventoryUpgradeAction260006 begin");
        if (null == _dbHelper) {
            LOGGER.error("InventoryUpgradeAction260006 upgradeTask: Unable to do upgrade. dbHelper not available.");
            return null;
        }

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

        String tableName = "inv_eq_base_order";
        String indexName="inv_eq_ord_sub_type_created";
        try {
            // Columns are passed in this order: sub_type first, then created.
            addIndexIfNeeded(_dbHelper, indexName, tableName, new String[]{"sub_type", "created"});
            LOGGER.warn("InventoryUpgradeAction260006 upgradeTask: completed !");
        } catch (Exception e) {
            LOGGER.warn("upgradeTask for action InventoryUpgradeAction260006: failed upgrade - " + e);
            messageCollector.registerExceptions(e);
        }
       return messageCollector;
    }

      /**
      * Adds the index to the given table unless an index on the given columns already exists.
      */
      private static void addIndexIfNeeded(final DatabaseHelper inDbHelper,
                                           final String inIndexName,
                                           final String inTableName,
                                           final String[] inColumnNames) {
          // The index name is not part of the check, which looks only at the table and column set.
          // An index on these columns under another name therefore also skips creation.
          if (inDbHelper != null && inDbHelper.indexExists(inTableName, inColumnNames) == null) {
              // The index manager is looked up by bean name from Roastery on each call that needs
              // it.
              IIndexManager indexManager = (IIndexManager) Roastery.getBean("indexManager");
              indexManager.addIndex(inTableName, inIndexName, inColumnNames);
          }
      }

    private Integer _buildNumber  = new Integer(260006);
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction260006.class);
}
