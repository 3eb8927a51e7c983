package com.talbero.framework.upgrade;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.message.MessageCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.dao.DataAccessException;

/**
 * Stand-in for the host framework's upgrade run at start: runs every upgrade action of the wiring (each bean of type
 * AbstractUpgradeAction, with the "dbHelper" its wiring gives it) in build-number order and logs each one. A step
 * that needs the database when none is reachable (inventory.db.url unset or wrong) is logged as one that cannot run.
 */
public class UpgradeActionRun {

  /** Runs the wiring's upgrade actions in build-number order; the result holds each bean id with its messages. */
  public static Map<String, MessageCollector> runUpgradeActions() {
    ListableBeanFactory beans = (ListableBeanFactory) Roastery.getBeanFactory();
    final Map<String, AbstractUpgradeAction> actions = beans.getBeansOfType(AbstractUpgradeAction.class);
    List<String> ids = new ArrayList<String>(actions.keySet());
    Collections.sort(ids, new Comparator<String>() {
      public int compare(String inId1, String inId2) {
        return actions.get(inId1).getBuildNumber().compareTo(actions.get(inId2).getBuildNumber());
      }
    });
    String database = logDatabase((DatabaseHelper) beans.getBean("dbHelper"), ids.size());
    Map<String, MessageCollector> results = new LinkedHashMap<String, MessageCollector>();
    for (String id : ids) {
      AbstractUpgradeAction action = actions.get(id);
      String name = "upgrade build " + action.getBuildNumber() + " (" + id + ")";
      try {
        MessageCollector mc = action.upgradeTask();
        results.put(id, mc);
        if (mc != null && mc.hasError()) {
          log(database, name, mc.getMessages());
        } else {
          LOGGER.info(name + ": done");
        }
      } catch (DataAccessException e) {
        log(database, name, e.getMessage());
      } catch (RuntimeException e) {
        LOGGER.error(name + ": failed", e);
      }
    }
    return results;
  }

  /** Without a database a step's database error means that it cannot run; with one it is a failure. */
  private static void log(String inDatabase, String inName, Object inError) {
    if (inDatabase == null) {
      LOGGER.warn(inName + ": cannot run without a database");
    } else {
      LOGGER.error(inName + ": " + inError);
    }
  }

  /** Logs the run and its database; returns the database url (without user and password), or null when none can be reached. */
  private static String logDatabase(DatabaseHelper inDbHelper, int inCount) {
    try {
      String url = inDbHelper.getUrl().replaceFirst("\\?.*", "");
      LOGGER.info("upgrade: " + inCount + " upgrade actions on " + url);
      return url;
    } catch (DataAccessException e) {
      LOGGER.info("upgrade: " + inCount + " upgrade actions on no database (inventory.db.url: "
          + e.getMostSpecificCause().getMessage() + "): the steps that need one cannot run");
      return null;
    }
  }

  private static final Logger LOGGER = Logger.getLogger(UpgradeActionRun.class);
}
