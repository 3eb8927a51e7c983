package com.talbero.inventory.upgrade.umr;

/**
 * An executable batch that is itself the first row SQL of its chain.
 */
public interface ISingleExecutableBatch<T> extends IExecutableBatch<T>, IEntityRowSql<T> {
}
