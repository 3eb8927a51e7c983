/*
 * Drops the database constraints on the inv_wi columns wq_gkey and shift_target_gkey through
 * dbHelper, timing the work with a CodeTimer. Hibernate logging is pushed to WARN at the start and
 * set back to the previous level on every return path. A missing dbHelper returns null. Any
 * exception from either drop is logged and recorded as a WARNING failure message instead of being
 * thrown.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 *   Drops the constraints on the inv_wi columns wq_gkey and shift_target_gkey.
 *
 */
public class InventoryUpgradeAction3028 extends AbstractUpgradeAction {

  @Override
  public Integer getBuildNumber() {
    return _buildNumber;
  }

  @Override
  public
  @Nullable
  MessageCollector upgradeTask() {

    LOGGER.warn("upgradeTask: fixing WorkInstruction table");
    Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

    // make sure dbHelper is available before using it.
    if(null==_dbHelper) {
      LOGGER.error("upgradeTask: Unable to do upgrade. dbHelper not available.");
      LogUtils.setLogLevel("org.hibernate", prevLevel);
      return null;
    }
    _dbHelper.getDataSource();

    try {
      CodeTimer ct = new CodeTimer(LOGGER, Level.WARN);
      // The drops run in order within one try, so if the first throws, the second is not
      // attempted.
      _dbHelper.dropConstraintByColumnNames("inv_wi", new String[]{"wq_gkey"});
      _dbHelper.dropConstraintByColumnNames("inv_wi", new String[]{"shift_target_gkey"});
      ct.report("set isReserveFlag");
    } catch (Exception e) {
      LOGGER.warn("upgradeTask for action InventoryUpgradeAction3028: failed upgrade - " + e);
      // A failure is reported at WARNING level, and the collector is still returned.
      messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
    }

    LogUtils.setLogLevel("org.hibernate", prevLevel);
    return messageCollector;
  }

  /**
   * Returned by getBuildNumber as this action's build number.
   */
  private Integer _buildNumber = new Integer(3028);

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction3028.class);
}
