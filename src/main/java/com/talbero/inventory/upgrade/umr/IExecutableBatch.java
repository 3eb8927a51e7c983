package com.talbero.inventory.upgrade.umr;

/**
 * A batch of rows of type T that runs, through its executor, once it is complete.
 */
public interface IExecutableBatch<T> {

    int currentSize();

    int batchSize();

    void add(T inEntityRow);

    boolean isBatchComplete();

    void execute();

    BatchExecutor getExecutor();

    void setExecutor(BatchExecutor inExecutor);
}
