/*
 * Handles a paid-guarantee callback by logging the passed-in field changes and doing nothing else.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.util.EFieldChanges;

public class TestRecordGuarantee extends AbstractRecordGuarantee implements  ERecordGuarantee {

    @Override
    public void recordPaidGuarantee(EFieldChanges inChanges) {
        // String concatenation turns a null argument into the text "null" rather than throwing.
        log("Passed in field changes =" + inChanges);
    }
}
