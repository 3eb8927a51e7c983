/*
 * Queues one insert into inv_unit_yrd_visit for each context whose unit row carries a visit gkey.
 * The new row's gkey comes from the yard-visit sequence, and its yard gkey is looked up from the
 * row's facility.
 */
package com.talbero.inventory.upgrade.umr;

/**
 * Insert 1 Uyv in some cases.
 * 
 */
public class InsertUyv implements IEntityRowSql<IUeContext> {
	private static final String GKEY = "GKEY";
	private static final String INSERT_UYV_SQL = "insert into inv_unit_yrd_visit (gkey, ufv_gkey, yrd_gkey) values (?, ?, ?)";

	@Override
	public void add(IUeContext inUeContext) {
		UeRow ueRow = inUeContext.getUeRow();
		Object ufvGkey = ueRow.getUfvGkey();
		if (ufvGkey == null) {
			return;
		}
		// The yard gkey is resolved per row through the context's yard cache.
		_insertUyvBatch.add(GKEY, ufvGkey,  inUeContext.getYrdGkey(ueRow.getFcyGkey()));
	}

	@Override
	public IEntityRowSql<UfvRow> nextEntityRowSql() {
		return null;
	}

	@Override
	public IBatch getBatch() {
		return _insertUyvBatch;
	}


	private IBatchSql _insertUyvBatch = new InsertBatchSql(INSERT_UYV_SQL, EntitySequenceProvider.getInstance().getUyvSeq());
}
