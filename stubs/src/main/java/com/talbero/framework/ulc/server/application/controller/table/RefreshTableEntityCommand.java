/*
 * Ignores inKeepSelection; refreshes only a PrimaryKeyQueryTableModel, leaving other models
 * untouched.
 */
package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.model.table.PrimaryKeyQueryTableModel;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;

import java.io.Serializable;

/** Stand-in for the host framework: refreshes a table: its query runs again in the stand-in persistence. */
public class RefreshTableEntityCommand extends AbstractEntityCommand {
    private final ULCMetafieldTable _table;

    public RefreshTableEntityCommand(ULCMetafieldTable inTable, boolean inKeepSelection) {
        _table = inTable;
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        if (_table.getModel() instanceof PrimaryKeyQueryTableModel) {
            ((PrimaryKeyQueryTableModel) _table.getModel()).refresh();
        }
    }
}
