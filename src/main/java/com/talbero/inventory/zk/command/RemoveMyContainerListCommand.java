package com.talbero.inventory.zk.command;

import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.view.ZTable;
import com.talbero.inventory.presentation.MyContainerListSharedUiTableManager;

import java.util.Map;

/**
 * Class holding the command for removing a selected record from the 'MyList'.
 */
public class RemoveMyContainerListCommand extends AbstractMyContainerListCommand {
    /**
     * Gets a list of UFVs from the selected items (containers) in the UI table.
     *
     * First call the command on the server side to update the 'MyList'.
     * Then reset the table query and refresh the table, so removed rows no longer appear.
     */
    public Object createComponents(Map<String, Object> inAttributes) {
        // The table must be present, since it is used without a null check.
        ZTable table = (ZTable)inAttributes.get("zTableToRefresh");
        if (table.getSelectedCount() > 0) {
            Long[] gkeys = getSelectedItemsKeysArray(table);
            updateContentOfMyContainerList(false, gkeys);
        }
        // The query reset and refresh run even when nothing was selected. When rows were selected,
        // the removal finishes first, so the removed rows no longer appear.
        ZPrimaryKeyQueryTableModel ztablemodel = (ZPrimaryKeyQueryTableModel) table.getModel();
        MyContainerListSharedUiTableManager tmgr  = (MyContainerListSharedUiTableManager)table.getSharedUiManager();
        ztablemodel.setBaseQuery((DomainQuery) tmgr.createQuery());
        table.notifyTableRowUnSelect();
        table.refresh();
        return null;
    }
}
