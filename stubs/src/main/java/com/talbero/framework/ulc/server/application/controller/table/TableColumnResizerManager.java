package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;

/** Stand-in for the host framework: sizes table columns to their content; nothing is drawn here, so it does nothing. */
public class TableColumnResizerManager {
    private static final TableColumnResizerManager INSTANCE = new TableColumnResizerManager();

    public static TableColumnResizerManager getInstance() {
        return INSTANCE;
    }

    public void handleTable(ULCMetafieldTable inTable) {
    }
}
