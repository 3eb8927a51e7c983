package com.talbero.argo.zk.view;

import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.zk.view.ZTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: the argo web table: its actions menu holds the SNX export and
 * the select action (by key), which subclasses may change.
 */
public class ArgoZTable extends ZTable {
    protected final Map<String, IBaseCommand> _actionsAppMap = new LinkedHashMap<String, IBaseCommand>();

    public ArgoZTable() {
        addExportSnxCommand();
        addSelectCommandAction();
    }

    protected void addExportSnxCommand() {
    }

    protected void addSelectCommandAction() {
    }
}
