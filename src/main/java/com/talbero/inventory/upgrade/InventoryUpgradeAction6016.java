/*
 * Removes the NOT NULL constraint from the inv_wi columns ec_state_dispatch and
 * ec_state_itv_dispatch. A column is altered only where it exists and is not already nullable.
 * Each column is handled in its own try block, so a failure on the first does not stop the second,
 * and each failure is wrapped as a BizFailure in the returned collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class InventoryUpgradeAction6016 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    public MessageCollector upgradeTask() {
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Without a helper an empty collector is returned, not null as several other actions do.
        if (_dbHelper != null) {
            dropNotNullFromEcStateDispatch(messageCollector);
        }
        return messageCollector;
    }

    private void dropNotNullFromEcStateDispatch(@NotNull MessageCollector inMessageCollector) {
        LOGGER.info("Dropping not 'null' from column ec_state_dispatch and ec_state_itv_dispatch");

        // The existence and nullability checks make a rerun, or a schema without the column, pass
        // without attempting an alteration.
        try {
            if (_dbHelper.columnExists("inv_wi", "ec_state_dispatch") &&
                !_dbHelper.isColumnNullable("inv_wi", "ec_state_dispatch")) {
                LOGGER.info("Remove NOT NULL restriction from inv_wi column ec_state_dispatch");
                _dbHelper.makeColumnNullable("inv_wi", "ec_state_dispatch");
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem removing NOT NULL restriction from inv_wi column " +
                         "ec_state_dispatch ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }

        try {
            if (_dbHelper.columnExists("inv_wi", "ec_state_itv_dispatch") &&
                !_dbHelper.isColumnNullable("inv_wi", "ec_state_itv_dispatch")) {
                LOGGER.info("Remove NOT NULL restriction from inv_wi column ec_state_itv_dispatch");
                _dbHelper.makeColumnNullable("inv_wi", "ec_state_itv_dispatch");
            }
        } catch (Exception e) {
            LOGGER.error("conversion: problem removing NOT NULL restriction from inv_wi column " +
                         "ec_state_itv_dispatch ", e);
            inMessageCollector.appendMessage(BizFailure.wrap(e));
        }
    }

    private Integer _buildNumber = 6016;

    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction6016.class);
}
