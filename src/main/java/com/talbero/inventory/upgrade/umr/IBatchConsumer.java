package com.talbero.inventory.upgrade.umr;

import java.util.function.Consumer;

/**
 * Takes upgrade contexts one by one and runs the batches they fill.
 */
public interface IBatchConsumer<T> extends Consumer<T> {

    void executePendingBatch();
}
