/*
 * Queues one inv_goods row per unit context, holding only a gkey from the goods sequence, and
 * stores that key on the UeRow.
 */
package com.talbero.inventory.upgrade.umr;

public class InsertGoods implements IEntityRowSql<IUeContext> {

    @Override
    public void add(IUeContext inUeContext) {
        UeRow ueRow = inUeContext.getUeRow();
        // The placeholder is replaced by the next goods key, which add returns.
        ueRow.setGoodsGkey(_insertGoodsBatch.add(GKEY));
    }

    @Override
    public IEntityRowSql<UeRow> nextEntityRowSql() {
        return null;
    }

    @Override
    public IBatch getBatch() {
        return _insertGoodsBatch;
    }

    /**
     * Like the event writer, this reads the shared sequence at construction, so
     * initializeNextGkeys must have run first.
     */
    private InsertBatchSql _insertGoodsBatch = new InsertBatchSql(INSERT_GOODS_SQL,  EntitySequenceProvider.getInstance().getGoodsSeq());

    private static final String GKEY = "GKEY";

    private static final String INSERT_GOODS_SQL = "insert into inv_goods (gkey) values (?)";
}
