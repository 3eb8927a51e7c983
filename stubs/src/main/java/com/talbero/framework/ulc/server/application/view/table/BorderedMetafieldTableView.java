package com.talbero.framework.ulc.server.application.view.table;

import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCScrollPane;

/** Stand-in for the host framework: a table view: the table in a scroll pane in a bordered pane; nothing is drawn. */
public class BorderedMetafieldTableView implements IMetafieldTableView {
    private final ULCMetafieldTable _table = new ULCMetafieldTable();
    private final ULCScrollPane _scrollPane = new ULCScrollPane(_table);
    private final ULCBorderLayoutPane _component = new ULCBorderLayoutPane();

    public BorderedMetafieldTableView() {
        _component.add(_scrollPane);
    }

    public ULCMetafieldTable getTable() {
        return _table;
    }

    public ULCComponent getComponent() {
        return _component;
    }

    public ULCScrollPane getTableScrollPane() {
        return _scrollPane;
    }

    public void setEnabled(boolean inEnabled) {
        _table.setEnabled(inEnabled);
    }
}
