/*
 * A single shared instance hands out in-memory key sequences for units, facility visits, yard
 * visits, combos, goods and events. initializeNextGkeys must run first, because the getters return
 * null until it does and resetLastNumberIfNeeded dereferences every sequence. A sequence's get()
 * is the next key to hand out, so reading it later reflects the keys that the insert batches have
 * used.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.persistence.DatabaseType;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class EntitySequenceProvider {

    private static EntitySequenceProvider INSTANCE = new EntitySequenceProvider();

    public static EntitySequenceProvider getInstance() {
        return INSTANCE;
    }

    private EntitySequenceProvider() {
    }

    void initializeNextGkeys(JdbcTemplate inJt) {
        LOGGER.warn("Initialize the gkeys");
        // Spring's queryForLong yields 0 when max() is null on an empty table, so that sequence
        // starts at 1.
        long lastUnitGkey = inJt.queryForLong("SELECT max(gkey) from inv_unit");
        long lastUfvGkey = inJt.queryForLong("SELECT max(gkey) from inv_unit_fcy_visit");
        long lastUyvGkey = inJt.queryForLong("SELECT max(gkey) from inv_unit_yrd_visit");
        long lastUcGkey = inJt.queryForLong("SELECT max(gkey) from inv_unit_combo");
        long lastGoodsGkey = inJt.queryForLong("SELECT max(gkey) from inv_goods");
        long lastEventGkey = inJt.queryForLong("SELECT max(gkey) from srv_event");
        LOGGER.warn("Primary key increment will start from the below gkeys");
        LOGGER.warn("Unit gkey: " + lastUnitGkey);
        LOGGER.warn("UFV gkey: " + lastUfvGkey);
        LOGGER.warn("UYV gkey: " + lastUyvGkey);
        LOGGER.warn("UC gkey: " + lastUcGkey);
        LOGGER.warn("Goods gkey: " + lastGoodsGkey);
        LOGGER.warn("Event gkey: " + lastEventGkey);
        // Each sequence starts one past the current maximum. Example: if max(gkey) of inv_unit is
        // 500, the first new unit gets 501.
        _unitsSeq = new Seq(lastUnitGkey + 1);
        _ufvSeq = new Seq(lastUfvGkey + 1);
        _uyvSeq = new Seq(lastUyvGkey + 1);
        _ucSeq = new Seq(lastUcGkey + 1);
        _goodsSeq = new Seq(lastGoodsGkey + 1);
        _eventSeq = new Seq(lastEventGkey + 1);
        LOGGER.warn("Initialization of gkeys done");
    }

    ISeq getGoodsSeq() {
        return _goodsSeq;
    }

    ISeq getUnitsSeq() {
        return _unitsSeq;
    }

    ISeq getUfvSeq() {
        return _ufvSeq;
    }

    ISeq getUyvSeq() {
        return _uyvSeq;
    }

    ISeq getUcSeq() {
        return _ucSeq;
    }

    ISeq getEventSeq() {
        return _eventSeq;
    }

    void resetLastNumberIfNeeded(JdbcTemplate inJt) {
        // Only Oracle is handled. For any other database type this method does nothing.
        if (getDb().isDatabaseType(DatabaseType.ORACLE)) {
            LOGGER.warn("Reset HIBERNATE_SEQUENCE");
            String selectLastNumberSql = "select LAST_NUMBER from user_sequences where sequence_name='HIBERNATE_SEQUENCE'";
            long currentSeqVal = inJt.queryForLong(selectLastNumberSql);
            LOGGER.warn("Current seq value " + currentSeqVal);
            long max = _goodsSeq.get();
            LOGGER.warn("Initial seq to compare with " + max);
            // Goods seeds the comparison and the other five sequences may raise it. Example: goods
            // at 1001, units at 501 and events at 9001 give max 9001.
            for (long seqValue : new long[]{_unitsSeq.get(), _ufvSeq.get(), _uyvSeq.get(), _ucSeq.get(), _eventSeq.get()}) {
                LOGGER.warn("Compare with " + seqValue);
                if (seqValue > max) {
                    max = seqValue;
                }
            }
            // Continuing the example, if LAST_NUMBER is 8000 the sequence is recreated to start at
            // 9001. If LAST_NUMBER is 9001 or more, it is left alone.
            if (max > currentSeqVal) {
                LOGGER.warn("Max: " + max);
                // Dropping and recreating the sequence is how its start value is moved. Its next
                // value becomes max.
                inJt.update("DROP SEQUENCE HIBERNATE_SEQUENCE");
                inJt.update("CREATE SEQUENCE HIBERNATE_SEQUENCE START WITH " + max + " INCREMENT BY 1");
                LOGGER.warn("RESET done");
            } else {
                LOGGER.warn("Reset HIBERNATE_SEQUENCE not required");
            }
        }
    }

    /**
     * The helper is looked up by bean name on each call.
     */
    private static DatabaseHelper getDb() {
        return (DatabaseHelper) Roastery.getBean("dbHelper");
    }

    private ISeq _goodsSeq;
    private ISeq _unitsSeq;
    private ISeq _ufvSeq;
    private ISeq _uyvSeq;
    private ISeq _ucSeq;
    private ISeq _eventSeq;

    private static final Logger LOGGER = Logger.getLogger(EntitySequenceProvider.class);
}
