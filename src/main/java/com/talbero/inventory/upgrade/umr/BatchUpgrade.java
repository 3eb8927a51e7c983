package com.talbero.inventory.upgrade.umr;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * For every row got filtered by select query
 * upgrade method is invoked on inheriting classes.
 * The batch consumer is capable of consuming this rows and write corresponding sqls to a batch.
 * Any batch still pending after all rows are consumed is executed at the end.
 */
public abstract class BatchUpgrade<T> extends QueryDrivenUpgrade<T> {

    private int _batchSize;

    private BatchExecutor _executor;

    protected BatchUpgrade(JdbcTemplate inJt, String inSelectSql, int inBatchSize, BatchExecutor inExecutor) {
        super(inJt, inSelectSql);
        _batchSize = inBatchSize;
        _executor = inExecutor;
    }

    /**
     * The superclass feeds every selected row to the consumer. Any trailing rows that did not fill
     * a batch are only written by the flush that follows.
     */
    public void upgrade(BatchConsumer<T> inBatchConsumer) {
        super.upgrade(inBatchConsumer);
        inBatchConsumer.executePendingBatch();
    }

    public int getBatchSize() {
        return _batchSize;
    }

    public BatchExecutor getExecutor() {
        return _executor;
    }
}
