package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractSecurableInspectorPanel;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

/** Stand-in for the host framework: an inspector tab showing a table: the component of its table controller's view. */
public abstract class AbstractTableViewInspectorPanel extends AbstractSecurableInspectorPanel {
    private ITableViewController _tableViewController;

    protected AbstractTableViewInspectorPanel() {
    }

    protected AbstractTableViewInspectorPanel(Serializable inPrimaryKey) {
        super(inPrimaryKey);
    }

    protected abstract ITableViewController createTableViewController();

    protected ITableViewController getTableViewController() {
        if (_tableViewController == null) {
            _tableViewController = createTableViewController();
        }
        return _tableViewController;
    }

    protected ULCComponent createComponent() {
        return getTableViewController().getTableView().getComponent();
    }

    protected ULCComponent getRefreshedComponent() {
        getTableViewController().refresh();
        return createComponent();
    }

    /** The form the tab sits in; none unless a subclass keeps one. */
    public IMetafieldForm getParentForm() {
        return null;
    }
}
