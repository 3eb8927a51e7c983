package com.talbero.framework.presentation.ui.table;

import com.talbero.framework.presentation.command.IBaseCommand;

/** Stand-in for the host framework: refreshes the table a command was launched from (attribute "tableController"). */
public class TableControllerHelper {
    public static void refreshTableFromCommand(IBaseCommand inCommand) {
        Object controller = inCommand.getAttribute("tableController");
        if (controller instanceof ITableController) {
            ((ITableController) controller).refresh();
        }
    }
}
