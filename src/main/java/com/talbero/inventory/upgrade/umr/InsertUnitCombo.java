/*
 * Gives each unit a unit-combo gkey. It inserts a gkey-only row into inv_unit_combo at most once
 * per unit gkey and reuses the cached result afterwards. The cache is a static map shared by every
 * instance for the life of the class.
 */
package com.talbero.inventory.upgrade.umr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InsertUnitCombo implements IEntityRowSql<IUeContext> {


    @Override
    public void add(final IUeContext inUeContext) {
        final UeRow ueRow = inUeContext.getUeRow();
        // A unit that already carries a combo gkey is left alone, and nothing is queued.
        if(ueRow.getUcGkey() != null) {
            return;
        }
        // The unit gkey must be set before this runs, because ConcurrentHashMap rejects a null key
        // with NullPointerException. A later row with the same unit gkey takes the cached combo
        // gkey instead of inserting another row.
        Object gkey = UNIT_2UC_GKEYS.get(ueRow.getUnitGkey());
        if(gkey != null) {
            ueRow.setUnitComboGkey(gkey);
            return;
        }
        // The statement has only the gkey column, so the GKEY marker is its sole argument. The
        // returned value becomes the combo gkey and is then cached under the unit gkey.
        ueRow.setUnitComboGkey(_insertUcBatch.add(GKEY));
        UNIT_2UC_GKEYS.put(ueRow.getUnitGkey(), ueRow.getUcGkey());
    }

    @Override
    public IEntityRowSql<IUeContext> nextEntityRowSql() {
        return null;
    }

    @Override
    public IBatch getBatch() {
        return _insertUcBatch;
    }

    private IBatchSql _insertUcBatch = new InsertBatchSql(INSERT_UNIT_COMBO_SQL, EntitySequenceProvider.getInstance().getUcSeq());

    private static final String INSERT_UNIT_COMBO_SQL = "insert into inv_unit_combo(gkey) values (?)";
    private static final Map<Object, Object> UNIT_2UC_GKEYS = new ConcurrentHashMap<>();
    private static final String GKEY = "GKEY";

}
