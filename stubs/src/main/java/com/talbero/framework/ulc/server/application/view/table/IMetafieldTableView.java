package com.talbero.framework.ulc.server.application.view.table;

import com.ulcjava.base.application.ULCComponent;

/** Stand-in for the host framework: the view of a metafield table: the table and the component holding it. */
public interface IMetafieldTableView {
    ULCMetafieldTable getTable();

    ULCComponent getComponent();

    void setEnabled(boolean inEnabled);
}
