/*
 * Reuses the event-history table flow, but calls the impediments API and numbers the rows it
 * returns.
 */
package com.talbero.inventory.presentation;

import com.talbero.framework.util.ValueObject;

import java.util.List;

/**
 *  Shard Ui table manager for Displaying  Holds and Permission table.
 *
 */
public class HoldsAndPermissionSharedUiTableManager extends EventHistorySharedUiTableManager {

    protected String getApiMappingsConsts() {
        return ("argFindAllEntityImpediments");
    }

    /**
     * Each value object's primary key is set to the list position that indexOf finds for it, so
     * the first row gets 0 and the third gets 2. Null or empty lists are left alone.
     */
    protected void setAdditionalValuesInVaos(List<ValueObject> inVaoLst) {
        if( inVaoLst != null && !inVaoLst.isEmpty() ) {
            for (Object vaos : inVaoLst) {
                ValueObject vao = (ValueObject) vaos;
                int currentIndex = inVaoLst.indexOf(vao);
                vao.setEntityPrimaryKey(currentIndex);
            }
        }
    }
}
