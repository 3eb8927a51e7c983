/*
 * Groups several row writers so that each row handed to the batch goes to every one of them, in
 * the order they were added, and flushes them together. The ExecutableBatch base counts rows and
 * triggers execution. skip always returns false, so every row counts toward the batch size.
 */
package com.talbero.inventory.upgrade.umr;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BundledBatch<T> extends ExecutableBatch<T> implements IBundledBatch<T>{

    public BundledBatch(int inBatchSize) {
        super(inBatchSize);
    }

    public BundledBatch(int inBatchSize, BatchExecutor inExecutor) {
        super(inBatchSize);
        setExecutor(inExecutor);
    }

    private List<IEntityRowSql<T>> _entityRowSqls = new LinkedList<>();

    @Override
    protected boolean skip(T inEntityRow) {
        return false;
    }

    @Override
    public BundledBatch<T> add(IEntityRowSql<T> inEntityRowSql) {
        _entityRowSqls.add(inEntityRowSql);
        return this;
    }

    @Override
    public IBundledBatch<T> add(IBundledBatch<T> inBundleBatch) {
        // Only the other bundle's writer references are copied, so both bundles then hold the same
        // IEntityRowSql objects.
        inBundleBatch.getEntityRowSqls().forEach(entityRowSql -> add(entityRowSql));
        return this;
    }

    @Override
    public List<IEntityRowSql<T>> getEntityRowSqls() {
        return Collections.unmodifiableList(_entityRowSqls);
    }

    @Override
    protected void add2Batch(T inEntityRow) {
        getEntityRowSqls().forEach(entityRowSql -> entityRowSql.add(inEntityRow));
    }

    @Override
    protected void internalExecute() {
        getEntityRowSqls().forEach(entityRowSql -> {
            entityRowSql.getBatch().execute();
            // Walks each writer's follow-on chain until nextEntityRowSql returns null, executing
            // every linked batch after its head.
            for (IEntityRowSql<?> subEntityRowSql = entityRowSql.nextEntityRowSql(); subEntityRowSql != null; subEntityRowSql = subEntityRowSql.nextEntityRowSql()) {
                subEntityRowSql.getBatch().execute();
            }
        });
    }
}
