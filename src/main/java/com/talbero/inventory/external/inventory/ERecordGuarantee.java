package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.util.EFieldChanges;

/**
 * Customer code called when a paid guarantee is recorded, with the fields of the guarantee.
 */
public interface ERecordGuarantee {

    void recordPaidGuarantee(EFieldChanges inChanges);
}
