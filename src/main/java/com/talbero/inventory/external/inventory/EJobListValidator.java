/*
 * Three void hooks that each receive the same raw job-list data map: one to filter, one to sort,
 * one for field changes.
 */
package com.talbero.inventory.external.inventory;

import java.util.Map;

public interface EJobListValidator {

    void filterJobList(Map inJobListData);

    void sortJobList(Map inJobListData);

    void getFieldChanges(Map inJobListData);
}
