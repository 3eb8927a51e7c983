/*
 * Sets is_ctr_sealed to 1 on inv_unit rows that meet three conditions, as the upgrade step for
 * build 240004. The unit's visit_state must be '1ACTIVE', its active_ufv must be set, and at least
 * one of seal_nbr1 to seal_nbr4 must be present. If the column is missing the step only logs and
 * returns. Other failures are logged and registered in the returned collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction240004 extends AbstractUpgradeAction {
    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction240004.class);

    @Override
    public Integer getBuildNumber() {
        return 240004;
    }

    @Override
    public MessageCollector upgradeTask() {
        LOGGER.info("upgradeTask: Updating is_ctr_sealed field for all active sealed units ...");

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        try {
            update();
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask: Problem in updating is_ctr_sealed field for all active sealed units.", upgradeException);
            messageCollector.registerExceptions(upgradeException);
        }

        return messageCollector;
    }

    private void update() {
        String columnName = "is_ctr_sealed";
        // A missing column is not treated as a failure: nothing is registered, so the collector
        // comes back with no exception in it.
        boolean columnExist = _dbHelper.columnExists("inv_unit", columnName);
        if (!columnExist) {
            LOGGER.error(String.format("...unable to set the default value, column >%s< doesn't exist", columnName));
            return;
        }

        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        // The statement never sets 0, so rows that do not match keep whatever value they already
        // had.
        jt.update("UPDATE inv_unit set is_ctr_sealed=1 WHERE inv_unit.visit_state = '1ACTIVE' AND inv_unit.active_ufv IS NOT NULL AND (seal_nbr1 IS NOT NULL OR seal_nbr2 IS NOT NULL OR seal_nbr3 IS NOT NULL OR seal_nbr4 IS NOT NULL)");
        LOGGER.info("...successfully updated the value in the column");
    }
}
