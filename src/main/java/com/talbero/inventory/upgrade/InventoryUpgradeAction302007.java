/*
 * Upgrade step for build 302007 that deletes the argo_digital_assets row whose id is
 * GenerateExportRedliveryInvoices. When no database helper is set, upgradeTask only returns an
 * empty collector. Otherwise deleteDuplicateGroovyPlugin runs the DELETE through JdbcTemplate
 * inside a system-user persistence callback and puts any failure into the shared collector.
 * upgradeTask checks that collector before logging completion.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction302007 extends AbstractUpgradeAction{

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // With no helper the method returns an empty collector, not null, and nothing runs.
        if (null != _dbHelper) {
            LOGGER.info(" :Inventory Upgrade 302007 begin: ");
            deleteDuplicateGroovyPlugin(messageCollector);
            // A failed delete leaves its error in the collector, so the completion line is skipped.
            if (!messageCollector.hasError()) {
                LOGGER.info(" :Inventory Upgrade 302007 completed sucessfully.");
            }
        }
        return messageCollector;
    }

    private void deleteDuplicateGroovyPlugin(MessageCollector inMessageCollector) {
        // Declared final so the anonymous callback can use it.
        final JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // A failed delete is logged as an error and added to the collector, so the upgrade
                // fails. If no row matches, nothing is deleted and no error is raised.
                try {
                    String groovyToDelete = "DELETE FROM argo_digital_assets WHERE id = 'GenerateExportRedliveryInvoices'";
                    // execute sends the statement as plain SQL. The id is fixed in the string, so
                    // only rows with that exact id can match.
                    jt.execute(groovyToDelete);
                } catch (Exception deleteException) {
                    LOGGER.error("Throws exception while deleting groovy plug-in " + deleteException.getMessage());
                    inMessageCollector.registerExceptions(deleteException);
                }
            }
        });
    }

    private Integer _buildNumber = 302007;

    final String _gkey =  "gkey";


    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction302007.class);
}
