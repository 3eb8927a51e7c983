package com.talbero.inventory.upgrade.umr;

import java.util.List;

/**
 * An executable batch that feeds each row to a bundle of row SQLs.
 */
public interface IBundledBatch<T> extends IExecutableBatch<T> {

    IBundledBatch<T> add(IEntityRowSql<T> inEntityRowSql);

    IBundledBatch<T> add(IBundledBatch<T> inBundleBatch);

    List<IEntityRowSql<T>> getEntityRowSqls();
}
