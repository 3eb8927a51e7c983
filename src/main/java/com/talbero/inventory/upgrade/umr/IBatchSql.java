package com.talbero.inventory.upgrade.umr;

/**
 * A batch of one SQL statement, run with the argument rows added to it.
 */
public interface IBatchSql extends IBatch {

    int size();

    String getSql();

    String getTable();

    String getDesc();

    boolean isInsert();
}
