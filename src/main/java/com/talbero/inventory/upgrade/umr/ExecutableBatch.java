/*
 * Counts the rows added and executes the batch automatically when the count reaches the batch
 * size. Subclasses decide which rows to skip, how a row is recorded and how execution works.
 * execute() runs internalExecute inline, or passes it as a Runnable to the executor when one is
 * set.
 */
package com.talbero.inventory.upgrade.umr;

import org.apache.log4j.Logger;

public abstract class ExecutableBatch<T> implements IExecutableBatch<T> {

    private int _currentSize;

    private int _batchSize;

    private BatchExecutor _executor;

    private boolean _isComplete;

    public ExecutableBatch(int inBatchSize) {
        _batchSize = inBatchSize;
    }

    public ExecutableBatch(int inBatchSize, BatchExecutor inExecutor) {
        this(inBatchSize);
        setExecutor(inExecutor);
    }

    @Override
    public int currentSize() {
        return _currentSize;
    }

    @Override
    public int batchSize() {
        return _batchSize;
    }

    @Override
    public void add(T inEntityRow) {
        if(skip(inEntityRow)) {
            return;
        }
        // The count is raised before the size check, so the check includes this row. Example: with
        // batch size 3, the third add executes and the count returns to 0. With size 0 or less,
        // the count never matches and no automatic flush happens.
        ++_currentSize;
        add2Batch(inEntityRow);
        if (_batchSize == _currentSize) {
            // Stays true after the first automatic flush, and nothing in this class clears it.
            _isComplete = true;
            LOGGER.warn("Batch reached it size, execute now");
            execute();
            // Must follow execute(), because execute() returns early when the count is 0.
            _currentSize = 0;
        }
    }

    protected abstract boolean skip(T inEntityRow);

    @Override
    public boolean isBatchComplete() {
        return _isComplete;
    }

    @Override
    public void execute() {
        if (_currentSize == 0) {
            LOGGER.warn("Nothing to execute, return");
            return;
        }
        // With an executor, when internalExecute runs is up to BatchExecutor. Without one, it runs
        // on the caller's thread.
        if (getExecutor() != null) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    LOGGER.warn("Internal execute called");
                    internalExecute();
                }
            });
        } else {
            internalExecute();
        }
    }

    protected abstract void internalExecute();

    @Override
    public BatchExecutor getExecutor() {
        return _executor;
    }

    @Override
    public final void setExecutor(BatchExecutor inExecutor) {
        _executor = inExecutor;
    }


    protected abstract void add2Batch(T inEntityRow);

    private static final Logger LOGGER = Logger.getLogger(ExecutableBatch.class);
}
