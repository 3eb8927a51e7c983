package com.talbero.argo.zk.controller;

import com.talbero.argo.zk.view.ArgoZTable;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.table.ITableController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.zk.model.ZPrimaryKeyQueryTableModel;
import com.talbero.framework.zk.table.RefreshTableCommand;
import com.talbero.framework.zk.view.ZTable;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Composer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: the controller (composer) of a web table: on composing it puts
 * a table on the component whose rows are its table manager's query (entity name and master key
 * from the controller's attributes), run through the stand-in persistence. The table manager is
 * the one the variform definitions name for its table: the "variformId" attribute's, else the
 * table whose controller this is; the table's context menu holds the create command of the form
 * that definition names.
 */
public class ArgoDefaultTableController implements Composer<Component>, ITableController {
    protected Component self;
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private AbstractSharedUiTableManager _sharedUiTableManager;
    private ZTable _table;

    public void doAfterCompose(Component inComp) {
        self = inComp;
        getTable().setParent(inComp);
    }

    /** The table; when its definition names a form, its context menu's create command opens that form on the table's source. */
    public ZTable getTable() {
        if (_table == null) {
            _table = new ArgoZTable();
            _table.setSharedUiManager(getSharedUiTableManager());
            String form = VariformDefinitions.findTableForm(getTableId());
            if (form != null) {
                VariformUiCommand create = new VariformUiCommand(form);
                create.setAttribute("sourceTableSharedUiManager", getSharedUiTableManager());
                _table.getContextMenu().put(FrameworkUserActions.CREATE.getName(), create);
            }
        }
        return _table;
    }

    /** The table the "variformId" attribute names, else the one whose controller this is. */
    private String getTableId() {
        String tableId = (String) _attributes.get("variformId");
        return tableId != null ? tableId : VariformDefinitions.findTableOfController(getClass());
    }

    public AbstractSharedUiTableManager getSharedUiTableManager() {
        if (_sharedUiTableManager == null) {
            _sharedUiTableManager = VariformDefinitions.createTableManager(getTableId());
            _sharedUiTableManager.getAttributes().putAll(_attributes);
            _sharedUiTableManager.setTableController(this);
            _sharedUiTableManager.initialize();
        }
        return _sharedUiTableManager;
    }

    /** The query is made again and runs. */
    public void replaceQuery() {
        ((ZPrimaryKeyQueryTableModel) getTable().getModel()).replaceBaseQuery(getSharedUiTableManager().createQuery());
    }

    public void refresh() {
        getTable().refresh();
    }

    /** The web table's menus are built by the client from its commands; nothing is kept here to enable. */
    public void enableActionElements(UserAction inAction, boolean inEnabled) {
    }

    protected IEntityCommand createRefreshCommand() {
        return new RefreshTableCommand(getTable());
    }

    /** Clears the messages shown above the table; none are kept here. */
    protected void clearMessages() {
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }
}
