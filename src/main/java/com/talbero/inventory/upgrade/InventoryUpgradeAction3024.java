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

/**
 * This will fill in INV_WI.WQ_PKEY
 */
public class InventoryUpgradeAction3024 extends AbstractUpgradeAction {

  @Override
  public Integer getBuildNumber() {
    return _buildNumber;
  }

  @Override
  public
  @Nullable
  MessageCollector upgradeTask() {

    LOGGER.warn("upgradeTask: fixing WorkInstruction table");
    // Hibernate logging is lowered to WARN for the run. The returned level is restored before the
    // collector is returned.
    Level prevLevel = LogUtils.pushLogLevel("org.hibernate", Level.WARN);
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

    // make sure dbHelper is available before using it.
    if(null==_dbHelper) {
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
      LOGGER.warn("upgradeTask for action InventoryUpgradeAction3024: failed upgrade - " + e);
      messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
    }

    LogUtils.setLogLevel("org.hibernate", prevLevel);
    return messageCollector;
  }

  // SQL Server needs a different update-join syntax than the other databases.
  private void initializeIsReserved(JdbcTemplate inJt) {

    // Both branches copy inv_wq.pkey into inv_wi.wq_pkey for each work instruction whose wq_gkey
    // matches a queue gkey. Rows with no match keep their current value. Every database type other
    // than SQL Server gets a correlated subquery form.
    if (_dbHelper.databaseType() == DatabaseType.SQLSERVER) {
      inJt.update("UPDATE inv_wi SET inv_wi.wq_pkey = inv_wq.pkey" +
                  " FROM inv_wi INNER JOIN inv_wq ON inv_wi.wq_gkey = inv_wq.gkey");
    } else {
      inJt.update("UPDATE inv_wi SET wq_pkey = (SELECT inv_wq.pkey FROM inv_wq WHERE inv_wq.gkey = inv_wi.wq_gkey)" +
                  " WHERE EXISTS (SELECT 1 FROM inv_wq WHERE inv_wq.gkey = inv_wi.wq_gkey)");
    }
  }

  private Integer _buildNumber = new Integer(3024);

	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction3024.class);
}
