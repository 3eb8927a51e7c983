/*
 * Runs the UMR upgrade. Primary unit-equipment rows are upgraded first, then non-primary ones.
 * Both passes submit batches to one completion service over a shared pool of eight threads and
 * share one set of property-source gkeys. The entity sequence is then reset if needed. The pool is
 * shut down with interrupts when the method ends, whether or not it succeeded.
 */
package com.talbero.inventory.upgrade.umr;

import com.talbero.framework.util.message.MessageCollector;

import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

public class UmrUpgrade {

  public void upgrade(MessageCollector inOutMc, JdbcTemplate inJt, @Nullable Long... inUnitGkeys) {
    // Worker pool shared by the batch executors
    ExecutorService executor = Executors.newFixedThreadPool(8);
    try {
      LOGGER.warn("Start UMR upgrade");

      final int primaryBatchSize = 10000;
      final int nonPrimaryBatchSize = 20000;
      // Set on the caller's JdbcTemplate, so it stays in effect for every later query through it,
      // including the non-primary pass with its larger batch size.
      inJt.setFetchSize(primaryBatchSize);
      CompletionService<Boolean> completionService = new ExecutorCompletionService<Boolean>(executor);

      ArgoPropertySourceUeGkeys argoPropertySourceUeGkeys = new ArgoPropertySourceUeGkeys(inJt);

      PrimaryUeRows primaryUeRows = new PrimaryUeRows(inJt, primaryBatchSize, new BatchExecutor(completionService),
          argoPropertySourceUeGkeys, inUnitGkeys);
      primaryUeRows.upgrade();
      NonPrimaryUeRows nonPrimaryUeRows = new NonPrimaryUeRows(inJt, nonPrimaryBatchSize, new BatchExecutor(completionService),
          argoPropertySourceUeGkeys, inUnitGkeys);
      nonPrimaryUeRows.upgrade();

      EntitySequenceProvider.getInstance().resetLastNumberIfNeeded(inJt);

      LOGGER.warn("UMR upgrade done");
    } finally {
      executor.shutdownNow();
    }
  }

  private static final Logger LOGGER = Logger.getLogger(UmrUpgrade.class);
}
