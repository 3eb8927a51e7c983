package com.talbero.framework.zk.table;

import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.zk.view.ZTable;

import java.io.Serializable;

/** Stand-in for the host framework: refreshes a web table: its query runs again. */
public class RefreshTableCommand implements IEntityCommand {
    private final ZTable _table;

    public RefreshTableCommand(ZTable inTable) {
        _table = inTable;
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        _table.refresh();
    }
}
