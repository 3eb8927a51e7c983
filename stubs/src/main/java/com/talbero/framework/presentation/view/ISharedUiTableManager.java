package com.talbero.framework.presentation.view;

import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: the client-independent part of a table view (query, rows, selection). */
public interface ISharedUiTableManager {
    Object getAttribute(String inName);

    Serializable getSourcePrimaryKey();

    List getCurrentSelection();

    List createCustomModel(Map inArgs) throws BizViolation;

    ITableController getTableController();
}
