package com.talbero.framework.upgrade;

import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

/**
 * Stand-in for the host framework: a database upgrade step of a build. The wiring gives each step
 * the database helper ("dbHelper"); the host's run at start (UpgradeActionRun) runs the steps.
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

  /** Drops the foreign key over exactly those columns of the table, if there is one; a failure goes to the messages. */
  protected void assertDropFkConstraint(MessageCollector inOutMc, String inTable, String[] inColumnNames) {
    if (_dbHelper == null) {
      inOutMc.appendMessage(MessageLevel.SEVERE, null, "no database helper: cannot drop the foreign key on " + inTable);
      return;
    }
    try {
      _dbHelper.dropFKConstraintByColumnNames(inTable, inColumnNames);
    } catch (RuntimeException e) {
      inOutMc.registerExceptions(e);
    }
  }
}
