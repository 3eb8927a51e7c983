package com.talbero.inventory.upgrade.umr;

/**
 * Makes a new batch when the current one is handed over to be run.
 */
public interface IBatchFactory<T> {

    IExecutableBatch<T> createBatch();
}
