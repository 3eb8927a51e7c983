/*
 * Two query hooks: replace the query, or rebuild it and then refresh the table.
 */
package com.talbero.inventory.presentation.table;

public interface IMyListTableController {

    void replaceQuery();

    void rebuildQueryAndRefreshTable();
}
