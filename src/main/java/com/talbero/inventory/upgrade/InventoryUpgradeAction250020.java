/*
 * Upgrade step for build 250020 that sets is_bombcart and is_cassette in ref_equip_type to the
 * database's false value wherever they are null. upgradeTask wraps update, so any exception is
 * logged and registered in the returned collector. update runs the two UPDATE statements only when
 * both columns exist; otherwise it logs an error without failing.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * This action updates the fields is_cassette and is_bombcart in ref_equip_type table if null , setting the default value to be false
 */

public class InventoryUpgradeAction250020 extends AbstractUpgradeAction {

    @Override
    public Integer getBuildNumber() {
        return 250020;
    }

    @Override
    public MessageCollector upgradeTask() {
        LOGGER.info("upgradeTask: Updating is_bombcart and is_cassette flags in ref_equip_type to false if NULL ...");
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // Any exception, including one caused by a missing database helper, is logged and
        // registered in the returned collector.
        try {
            update();
        } catch (Exception upgradeException) {
            LOGGER.error("upgradeTask: Problem in updating is_bombcart and is_cassette flags in ref_equip_type to false. " + upgradeException);
            messageCollector.registerExceptions(upgradeException);
        }
        return messageCollector;
    }

    private void update() {
        // Both columns are checked before either update, so neither update runs unless both
        // columns exist.
        boolean columnBExists = _dbHelper.columnExists("ref_equip_type", "is_bombcart");
        boolean columnCExists = _dbHelper.columnExists("ref_equip_type", "is_cassette");
        if (columnBExists && columnCExists) {
            JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());

            // getBoolValueString gives the literal this database uses for false. Only null rows
            // change, so running the step again updates nothing.
            jt.update("UPDATE ref_equip_type SET is_bombcart = " + _dbHelper.getBoolValueString(Boolean.FALSE) + " WHERE is_bombcart IS NULL");
            LOGGER.info("...successfully updated is_bombcart");
            jt.update("UPDATE ref_equip_type SET is_cassette = " + _dbHelper.getBoolValueString(Boolean.FALSE) + " WHERE is_cassette IS NULL");
            LOGGER.info("...successfully updated is_cassette");
        }else {
            // Missing columns produce only a log line. Nothing is added to the collector, so
            // upgradeTask returns it empty.
            LOGGER.error("...unable to set the default value, column >is_bombcart< or >is_cassette< doesn't exist");
        }
    }


    private static final Logger LOGGER = Logger.getLogger(InventoryUpgradeAction250020.class);
}
