package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;

/** Stand-in for the host framework: the controller of a desktop table view. */
public interface ITableViewController extends ITableController {
    IMetafieldTableView getTableView();
}
