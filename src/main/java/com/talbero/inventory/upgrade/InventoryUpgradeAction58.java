/*
 * Recomputes inv_unit_equip.is_reserved. It first clears the flag on every row, then sets it to 1
 * where the row has a depart order item and its unit's category is 'IMPRT'. Hibernate logging is
 * held at WARN. A missing helper returns null. Any exception is logged and becomes one
 * FAILURE__UPGRADE warning in the collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

public class InventoryUpgradeAction58 extends AbstractUpgradeAction {

    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Nullable
    public MessageCollector upgradeTask() {

        LOGGER.warn("upgradeTask: setting UnitEquipment isReserved field to true for import containers associated to a equipment order");

        Level   prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Returns null rather than a collector when there is no helper, after restoring the log
        // level.
        if (null == _dbHelper) {
            LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
            LogUtils.setLogLevel("org.hibernate", prevLevel);
            return null;
        }
        DataSource ds = _dbHelper.getDataSource();
        JdbcTemplate jt = new JdbcTemplate(ds);
        try {
        CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
            initializeIsReserved(jt);
        ct.report("set isReserveFlag");

        } catch (Exception e) {
        LOGGER.warn("upgradeTask for action InventoryUpgradeAction58: failed upgrade - " + e);
        messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
        }

        LogUtils.setLogLevel("org.hibernate", prevLevel);
        return messageCollector;
    }


    /**
     * Resetting first makes the flag depend only on the rule. An import unit with an order item
     * ends at 1. A storage unit with an order item ends at 0, even if it was 1 before. An import
     * unit without an order item ends at 0.
     */
    private void initializeIsReserved(JdbcTemplate inJt) {
        // Clears every row regardless of unit category, before the dialect-specific update sets
        // the qualifying ones.
        inJt.update("UPDATE inv_unit_equip SET inv_unit_equip.is_reserved = 0");

        // SQL Server needs UPDATE...FROM for a join; every other database type, Oracle included,
        // gets the UPDATE...WHERE...IN (subquery) form.
        if (_dbHelper.databaseType() == DatabaseType.SQLSERVER) {
            inJt.update("UPDATE inv_unit_equip SET inv_unit_equip.is_reserved = 1 FROM inv_unit_equip  INNER JOIN inv_unit ON inv_unit_equip.unit_gkey = inv_unit.gkey WHERE (inv_unit_equip.depart_order_item_gkey IS NOT NULL) AND inv_unit.category = 'IMPRT'");
        } else {
            inJt.update("UPDATE inv_unit_equip SET is_reserved = 1 WHERE (depart_order_item_gkey IS NOT NULL) AND unit_gkey IN (SELECT inv_unit.gkey FROM inv_unit WHERE inv_unit.category = 'IMPRT')");
        }
    }

    private Integer _buildNumber = new Integer(58);

    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction58.class);

}
