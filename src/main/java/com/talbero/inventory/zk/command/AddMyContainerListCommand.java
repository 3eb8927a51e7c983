package com.talbero.inventory.zk.command;

import com.talbero.framework.zk.view.ZTable;

import java.io.Serializable;
import java.util.Map;

/**
 * Class holding the command for adding a selected record to the 'MyList'.
 */
public class AddMyContainerListCommand extends AbstractMyContainerListCommand {
    /**
     * Gets a list of UFVs from the selected UFVs (containers) in the UI table,
     *  or else from the command source, a pre-defined array of UFVs.
     *
     * If no keys are found, nothing is updated.
     */
    public Object createComponents(Map<String, Object> inAttributes) {
        // Selected rows take precedence; the command source is used only when there is no table or
        // no selection. A null or empty key array skips the update entirely.
        ZTable table = (ZTable)inAttributes.get("zTableToRefresh");
        Serializable[] gkeys = null;
        if (table != null && table.getSelectedCount() > 0) {
            gkeys = getSelectedItemsKeysArray(table);
        } else {
            gkeys = (Serializable[])getSourceAsArray();
        }
        if ((gkeys != null) && (gkeys.length > 0)) {
            updateContentOfMyContainerList(true, gkeys);
        }
        return null;
    }
}
