package com.talbero.inventory.upgrade.umr;

/**
 * Takes upgrade contexts one by one and runs the batches they fill.
 */
public interface IBatchConsumer<T> {

    void accept(T inUpgradeContext);

    void executePendingBatch();
}
