package com.talbero.framework.presentation.ui.table;

import com.talbero.framework.presentation.util.UserAction;

/** Stand-in for the host framework: the controller of a table view. */
public interface ITableController {
    void refresh();

    /** Enables or disables the places offering the action. */
    void enableActionElements(UserAction inAction, boolean inEnabled);
}
