package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

/**
 * Stand-in for the host framework: an inspector tab showing the child table of the inspected
 * entity: the entity's primary key is the child table's master key.
 */
public abstract class AbstractChildTableViewInspectorPanel extends AbstractTableViewInspectorPanel {
    private String _entityName;
    private DefaultVariformChildTableViewController _childTableViewController;

    protected AbstractChildTableViewInspectorPanel() {
    }

    protected AbstractChildTableViewInspectorPanel(Serializable inPrimaryKey, String inEntityName,
                                                   DefaultVariformChildTableViewController inChildTableViewController) {
        super(inPrimaryKey);
        _entityName = inEntityName;
        _childTableViewController = inChildTableViewController;
    }

    /** The child table controller defined as a bean of that id. */
    protected static DefaultVariformChildTableViewController lookupChildTableViewController(String inBeanId) {
        return (DefaultVariformChildTableViewController) Roastery.getBean(inBeanId);
    }

    protected ITableViewController createTableViewController() {
        return _childTableViewController;
    }

    protected DefaultVariformChildTableViewController getChildTableViewController() {
        return _childTableViewController;
    }

    /** Gives the child table its master key. */
    protected void attachMasterPrimaryKey() {
        _childTableViewController.setMasterPrimaryKey(getPrimaryKey());
    }

    protected ULCComponent createComponent() {
        attachMasterPrimaryKey();
        return super.createComponent();
    }

    public String getEntityName() {
        return _entityName;
    }

    public String getInspectorName() {
        return _entityName;
    }
}
