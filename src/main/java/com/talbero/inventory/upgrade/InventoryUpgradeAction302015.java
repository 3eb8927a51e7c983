/*
 * Reassigns every container in state OBS to the business unit with id UNK and role LINEOP and
 * moves it to state ACT, using direct JDBC on the data source. It reads the matching equipment
 * gkeys and the single unit gkey, then builds one argument row per container for each of two batch
 * updates. The first batch sets the operator in inv_eq_state and the second sets the life cycle
 * state in ref_equipment. Any exception becomes a WARNING failure message in the returned
 * collector.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Assign the unknown line operator to all obsolete containers and set them to the active life cycle state.
 **/
public class InventoryUpgradeAction302015 extends AbstractUpgradeAction {

  @Override
  public Integer getBuildNumber() {
    return _buildNumber;
  }

  @Override
  public
  @Nullable
  MessageCollector upgradeTask() {

    // A missing dbHelper returns null instead of a collector.
    if (_dbHelper == null) {
      LOGGER.error("InventoryUpgradeAction302015 upgradeTask: Unable to do upgrade. dbHelper not available.");
      return null;
    }

    LOGGER.warn("Starting " + this.getClass().getSimpleName());
    MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();

    try {
      JdbcTemplate jdt = new JdbcTemplate(getDbHelper().getDataSource());
      List<Long> eqGkeys = jdt.queryForList("select gkey from ref_equipment where LIFE_CYCLE_STATE='OBS' and class='CONTAINER'", Long.class);

      // queryForLong expects exactly one row; zero or several matching units raise an exception,
      // which the catch turns into the failure message before any update runs.
      Long unknownLineGkey = jdt.queryForLong("select gkey from ref_bizunit_scoped where id='UNK' and role='LINEOP'");

      // Both lists are filled in the same order from eqGkeys; with no OBS containers they stay
      // empty and the batches change nothing.
      List<Object[]> eqsArgs = new ArrayList<Object[]>();
      List<Object[]> eqArgs = new ArrayList<Object[]>();
      for (Long eqGkey : eqGkeys) {
        eqsArgs.add(new Object[]{unknownLineGkey, eqGkey});
        eqArgs.add(new Object[]{eqGkey});
      }
      new SimpleJdbcTemplate(jdt).batchUpdate("update inv_eq_state set eq_operator_gkey=? where eq_gkey=?", eqsArgs);
      // The life cycle change runs as a second batch after the operator batch.
      new SimpleJdbcTemplate(jdt).batchUpdate("update ref_equipment set LIFE_CYCLE_STATE='ACT' where gkey=?", eqArgs);
    } catch (Exception e) {
      LOGGER.warn("upgradeTask: failed upgrade - " + e);
      messageCollector.appendMessage(MessageLevel.WARNING, AllOtherFrameworkPropertyKeys.FAILURE__UPGRADE, null, null);
    }

    LOGGER.warn(" :Upgrade " + _buildNumber + " end: ");
    return messageCollector;
  }


  private Integer _buildNumber = 302015;
  final String _gkey = "gkey";
	private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction302015.class);
}
