/*
 * Runs its own statement batch, then walks the nextEntityRowSql chain, executing each linked batch
 * in order until a link returns null.
 */
package com.talbero.inventory.upgrade.umr;

public abstract class SingleExecutableBatch<T> extends ExecutableBatch<T> implements ISingleExecutableBatch<T> {
	public SingleExecutableBatch(int inBatchSize) {
		super(inBatchSize);
	}

	public SingleExecutableBatch(int inBatchSize, BatchExecutor inExecutor) {
		super(inBatchSize, inExecutor);
	}

	@Override
	protected void internalExecute() {
		getBatch().execute();
		IEntityRowSql<?> subEntityRowSql = nextEntityRowSql();
		while (subEntityRowSql != null) {
			subEntityRowSql.getBatch().execute();
			subEntityRowSql = subEntityRowSql.nextEntityRowSql();
		}
	}
}
