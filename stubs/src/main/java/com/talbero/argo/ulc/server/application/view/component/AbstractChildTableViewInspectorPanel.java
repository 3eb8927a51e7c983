package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host framework: an inspector tab showing the child table of the inspected
 * entity: the entity's primary key is the child table's master key, and its source is what the table's master field
 * leads to from the entity.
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

    /**
     * The child table is launched on the tab's master: its "source" (its table manager's source key, which its create's
     * form finds its entity by) is what its table variform's master field leads to from the master past the child table's
     * own master field (INV041, ueUnit.unitUfvSet: the visits of the unit).
     */
    protected ULCComponent createComponent() {
        attachMasterPrimaryKey();
        MetafieldId ref = _childTableViewController.getMasterRefField();
        String path = VariformDefinitions.findTableMasterField(_childTableViewController.getTable().getVariformId());
        if (ref != null && path != null && path.startsWith(ref.getFieldId() + ".")) {
            Object master = HibernateApi.getInstance().load(HiberCache.getFieldClass(ref), getPrimaryKey());
            Object reached = master == null ? null
                    : HibernatingEntity.readField(master, MetafieldIdFactory.valueOf(path.substring(ref.getFieldId().length() + 1)));
            List<Serializable> source = new ArrayList<Serializable>();
            for (Object entity : reached instanceof Collection ? (Collection<?>) reached : Collections.singletonList(reached)) {
                if (entity instanceof HibernatingEntity) {
                    source.add(((HibernatingEntity) entity).getPrimaryKey());
                }
            }
            _childTableViewController.setAttribute("source", source);
        }
        return super.createComponent();
    }

    public String getEntityName() {
        return _entityName;
    }

    public String getInspectorName() {
        return _entityName;
    }
}
