package com.talbero.inventory.upgrade.umr;

import org.apache.log4j.Logger;

/**
 * Can be instantiated with either sync or async {@code IExecutableBatch} instances or both.
 * Each {@code accept} will put on both; {@code executePendingBatch} waits on async to complete.
 */
public class BatchConsumer<T> implements IBatchConsumer<T> {

    /**
     * With a single constructor argument the other batch stays null, and accept and
     * executePendingBatch skip it.
     */
    public BatchConsumer(final IExecutableBatch<T> inSyncBatch) {
        setSyncBatch(inSyncBatch);
    }

    public BatchConsumer(final IBatchFactory<T> inAsyncBatchFactory) {
        setAsyncBatch(inAsyncBatchFactory);
    }

    public BatchConsumer(final IExecutableBatch<T> inSyncBatch, final IBatchFactory<T> inAsyncBatchFactory) {
        setSyncBatch(inSyncBatch);
        setAsyncBatch(inAsyncBatchFactory);
    }

    /**
     * The sync batch's executor is removed so its execute() always runs on the calling thread.
     */
    private void setSyncBatch(final IExecutableBatch<T> inSyncBatch) {
        _syncBatch = inSyncBatch;
        if (_syncBatch.getExecutor() != null) {
            LOGGER.warn("Found executor, will be removed as inSyncBatch will be executed in synchronously");
            inSyncBatch.setExecutor(null);
        }
    }

    /**
     * A missing executor is only logged. In that case executePendingBatch runs the async batch
     * without waiting.
     */
    private void setAsyncBatch(final IBatchFactory<T> inBatchFactory) {
        _asyncBatchFactory = inBatchFactory;
        _asyncBatch = _asyncBatchFactory.createBatch();
        if (_asyncBatch.getExecutor() == null) {
            LOGGER.warn("Executor is misisng!");
        }
    }

    /**
     * Add {@code inUpgradeContext} to appropriate {@code IExecutableBatch}.
     * Always add to synchronous if there is one, and asynchronous can be include or not.
     * @param inUpgradeContext {@code IUpgradeContext} instance
     */
    @Override
    public void accept(final T inUpgradeContext) {
        if (_syncBatch != null) {
            _syncBatch.add(inUpgradeContext);
        }
        // Every item goes to both batches. Once the async batch reports complete, it is replaced
        // from the factory, so only the current one is executed later.
        if (_asyncBatch != null) {
            _asyncBatch.add(inUpgradeContext);
            if (_asyncBatch.isBatchComplete()) {
                // Get new asynchronous batch
                _asyncBatch = _asyncBatchFactory.createBatch();
            }
        }
    }

    /**
     * Execute both {@code IExecutableBatch} synchronous and asynchronously.
     */
    @Override
    public void executePendingBatch() {
        LOGGER.warn("Execute pending batch");
        // The sync batch runs first. The async batch is then executed, and the wait covers all
        // tasks submitted to its executor.
        if (_syncBatch != null) {
            _syncBatch.execute();
        }
        if (_asyncBatch != null) {
            _asyncBatch.execute();
            if (_asyncBatch.getExecutor() != null) {
                _asyncBatch.getExecutor().waitTillTasksComplete();
            }
        }
    }

    private IExecutableBatch<T> _syncBatch;
    private IExecutableBatch<T> _asyncBatch;
    private IBatchFactory<T> _asyncBatchFactory;

    private static final Logger LOGGER = Logger.getLogger(BatchConsumer.class);
}
