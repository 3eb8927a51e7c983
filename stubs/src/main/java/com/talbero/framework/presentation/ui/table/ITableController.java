package com.talbero.framework.presentation.ui.table;

/** Stand-in for the host framework: the controller of a table view. */
public interface ITableController {
    void refresh();
}
