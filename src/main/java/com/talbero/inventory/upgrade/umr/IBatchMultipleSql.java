package com.talbero.inventory.upgrade.umr;

/**
 * A batch made of several SQL batches that get the same argument rows.
 */
public interface IBatchMultipleSql extends IBatch {

    IBatchSql[] getBatchSqls();
}
