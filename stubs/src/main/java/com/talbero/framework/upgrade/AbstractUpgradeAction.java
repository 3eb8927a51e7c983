package com.talbero.framework.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.message.MessageCollector;

/**
 * Stand-in for the host framework: a database upgrade step of a build. The stand-in has no
 * database, so the database helper is null unless one is given, and the steps that need it
 * report that they cannot run.
 */
public abstract class AbstractUpgradeAction {

  protected DatabaseHelper _dbHelper;

  public abstract Integer getBuildNumber();

  public abstract MessageCollector upgradeTask();

  public DatabaseHelper getDbHelper() {
    return _dbHelper;
  }

  public void setDbHelper(DatabaseHelper inDbHelper) {
    _dbHelper = inDbHelper;
  }
}
