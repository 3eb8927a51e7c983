package com.talbero.framework.zk.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import org.zkoss.zul.Listbox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: a web table (a ZK list box) over the rows of its table
 * manager's query, with its add button and context menu commands by user action name.
 */
public class ZTable extends Listbox {
    private AbstractSharedUiTableManager _sharedUiManager;
    private final ZButton _addButton = new ZButton();
    private final Map<String, Object> _contextMenu = new LinkedHashMap<String, Object>();

    /** Shows the rows of the table manager's query. */
    public void setSharedUiManager(AbstractSharedUiTableManager inSharedUiManager) {
        _sharedUiManager = inSharedUiManager;
        DataQuery query = inSharedUiManager.createQuery();
        setModel(new ZPrimaryKeyQueryTableModel(query instanceof DomainQuery ? (DomainQuery) query : null));
    }

    public AbstractSharedUiTableManager getSharedUiManager() {
        return _sharedUiManager;
    }

    public ZButton getAddButton() {
        return _addButton;
    }

    /** The context menu's commands by user action name. */
    public Map<String, Object> getContextMenu() {
        return _contextMenu;
    }

    /** The rows are read again. */
    public void refresh() {
        ((ZPrimaryKeyQueryTableModel) getModel()).refresh();
    }

    /** Tells the table manager nothing is selected any more. */
    public void notifyTableRowUnSelect() {
        clearSelection();
        _sharedUiManager.setCurrentSelection(null);
    }

    /** Filters by the quick filter; none is entered here. */
    public void applyQuickFilter() {
    }

    /** Applies the user's saved filter; none is saved here. */
    public void onLoadSavedFilter() {
    }
}
