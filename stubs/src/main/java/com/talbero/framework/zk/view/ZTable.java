package com.talbero.framework.zk.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Listbox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: a web table (a ZK list box) over the rows of its table
 * manager's query, with its add button and context menu commands by user action name.
 */
public class ZTable extends Listbox {
    private AbstractSharedUiTableManager _sharedUiManager;
    private ZPrimaryKeyQueryTableModel _model;
    private final ZButton _addButton = new ZButton();
    private final Map<String, Object> _contextMenu = new LinkedHashMap<String, Object>();

    /** Shows the rows of the table manager's query. */
    public void setSharedUiManager(AbstractSharedUiTableManager inSharedUiManager) {
        _sharedUiManager = inSharedUiManager;
        DataQuery query = inSharedUiManager.createQuery();
        _model = new ZPrimaryKeyQueryTableModel(query instanceof DomainQuery ? (DomainQuery) query : null);
    }

    /** The rows; kept by the table itself, so that it works outside a ZK execution too. */
    public <T> ListModel<T> getModel() {
        return (ListModel<T>) (ListModel) _model;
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
        _model.refresh();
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
