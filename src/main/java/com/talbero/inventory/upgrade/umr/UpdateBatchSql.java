/*
 * Batched SQL update that reports itself as not an insert and reads its table name from the
 * statement text.
 */
package com.talbero.inventory.upgrade.umr;

public class UpdateBatchSql extends BatchSql {
    public UpdateBatchSql(String inUpdateSql) {
        super(inUpdateSql);
    }

    protected String deriveTableFromSql(String inSql) {
        // Takes the text from index 7 up to the first "set" and trims it: "update inv_unit set
        // active_ufv=? ..." gives "inv_unit".
        int startIndex = 7;  // "update"
        int endIndex = getSql().toLowerCase().indexOf("set");
        inSql = inSql.substring(startIndex, endIndex);
        return inSql.trim();
    }

    public boolean isInsert() {
        return false;  // yep, bad smell
    }
}
