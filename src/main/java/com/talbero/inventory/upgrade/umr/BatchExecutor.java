package com.talbero.inventory.upgrade.umr;

import com.talbero.framework.util.BizFailure;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Use in conjunction with {@code ExecutorService} to define specific of execution of batches in multithreads.
 * At end of execution, use {@code waitTillTasksComplete} to check and wait on tasks completion; it throws a
 * {@code BizFailure} when a batch failed.
 * It will reset the count of tasks after finishing last call. And you can reuse this class many times
 * as long as you follow submit and wait pattern.
 * In order to get the {@code CompletionService} to wait on the individual futures we need to submit to it.
 */
public class BatchExecutor implements Executor {

    public BatchExecutor(final CompletionService<Boolean> inCompletionService) {
        _completionService = inCompletionService;
    }

    @Override
    public void execute(@NotNull Runnable inRunnable) {
        // Increment future count for waiting
        _futureCount++;
        // Submit to completion service
        LOGGER.warn("Submit to executor service");
        _completionService.submit(inRunnable, Boolean.TRUE);
    }

    public void waitTillTasksComplete() {
        LOGGER.warn("Total batches " + _futureCount);
        boolean interrupted = false;
        Throwable failure = null;
        // take() blocks and returns futures in completion order, so "Batch #i" counts completions,
        // not submissions.
        for (int i = 0; i < _futureCount; i++) {
            try {
                Future<Boolean> batch = _completionService.take();
                try {
                    if(batch.get()) {
                        LOGGER.warn("Batch #" + i); // Processing Done
                    }
                } catch (ExecutionException inE) {
                    LOGGER.error("Exception during execution of batch " + inE);
                    failure = inE.getCause();
                    // Keep on waiting; the failure is thrown once every batch has ended
                }
            } catch (InterruptedException inE) {
                LOGGER.warn("Thread interruption: " + inE);
                interrupted = true;
                i--;
                // Keep on waiting
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        // Resetting the count lets the same executor be reused for the next submit-then-wait
        // cycle.
        _futureCount = 0;
        if (failure != null) {
            throw BizFailure.wrap(failure);
        }
    }

    private int _futureCount;
    private CompletionService<Boolean> _completionService;

    private static final Logger LOGGER = Logger.getLogger(BatchExecutor.class);
}
