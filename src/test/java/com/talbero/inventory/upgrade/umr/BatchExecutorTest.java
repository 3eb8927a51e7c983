package com.talbero.inventory.upgrade.umr;

import com.talbero.framework.util.BizFailure;

import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import static org.junit.Assert.*;

/** The batches of the unit-equipment upgrade, run on a worker pool as UmrUpgrade runs them. */
public class BatchExecutorTest {

  /** A batch that fails makes the wait fail, once every batch has ended, so the upgrade reports it instead of succeeding. */
  @Test
  public void aFailedBatchFailsTheWaitAfterTheOthersEnd() {
    ExecutorService pool = Executors.newFixedThreadPool(2);
    try {
      BatchExecutor executor = new BatchExecutor(new ExecutorCompletionService<Boolean>(pool));
      final AtomicInteger written = new AtomicInteger();
      executor.execute(() -> {
        throw new IllegalStateException("batch update failed");
      });
      for (int i = 0; i < 2; i++) {
        executor.execute(written::incrementAndGet);
      }
      try {
        executor.waitTillTasksComplete();
        fail("a failed batch is reported");
      } catch (BizFailure e) {
        assertTrue(e.getMessage(), e.getMessage().contains("batch update failed"));
      }
      assertEquals(2, written.get());
      executor.execute(written::incrementAndGet);
      executor.waitTillTasksComplete();
      assertEquals(3, written.get());
    } finally {
      pool.shutdownNow();
    }
  }
}
