package com.talbero.inventory.presentation;

import com.talbero.inventory.presentation.table.MyListQuerySharedUiTableManager;

/**
 * Table manager of the user's own container list on the web client: the My List table's manager, under the name the
 * web client's commands know it by.
 */
public class MyContainerListSharedUiTableManager extends MyListQuerySharedUiTableManager {
}
