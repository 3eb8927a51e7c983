package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host framework: an inspector tab showing the child table of the inspected
 * entity: the entity's primary key is the child table's master key, and its source (with a launching command of it) is
 * what the table's master field leads to from the entity, or the inspected entities that lead to it.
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
     * The child table is launched on the tab's master as the web inspector launches it: its "source" (its table manager's
     * source key, which its create's form finds its entity by) is what its table variform's master field leads to from the
     * master past the child table's own master field (INV041, ueUnit.unitUfvSet: the visits of the unit); for a table the
     * web inspector lists among its inspections, the entities of that inspector's entity that lead to the tab's entity
     * (INV009, INV107, INV118: the visits of the unit); with its "parent", the launching command, of that source.
     */
    protected ULCComponent createComponent() {
        MetafieldId ref = _childTableViewController.getMasterRefField();
        String table = _childTableViewController.getTable().getVariformId();
        String path = VariformDefinitions.findTableMasterField(table);
        String inspected = VariformDefinitions.findInspectorEntity(table);
        List<Serializable> source = null;
        if (ref != null && path != null && path.startsWith(ref.getFieldId() + ".")) {
            Object master = HibernateApi.getInstance().load(HiberCache.getFieldClass(ref), getPrimaryKey());
            Object reached = master == null ? null
                    : HibernatingEntity.readField(master, MetafieldIdFactory.valueOf(path.substring(ref.getFieldId().length() + 1)));
            source = new ArrayList<Serializable>();
            for (Object entity : reached instanceof Collection ? (Collection<?>) reached : Collections.singletonList(reached)) {
                if (entity instanceof HibernatingEntity) {
                    source.add(((HibernatingEntity) entity).getPrimaryKey());
                }
            }
        } else if (ref != null && inspected != null && getPrimaryKey() != null) {
            source = inspectedLeadingToTab(inspected, HiberCache.getFieldClass(ref));
        }
        if (source != null) {
            _childTableViewController.setAttribute("source", source);
            VariformUiCommand parent = new VariformUiCommand(table);
            parent.setSource(source);
            _childTableViewController.setAttribute("parent", parent);
        }
        attachMasterPrimaryKey();
        return super.createComponent();
    }

    /**
     * The keys of the inspector's entities whose nearest path of references (as the web inspector finds a tab's entity from
     * the one it shows) leads to the tab's entity: one of the master's class when one has the tab's key, else the one that
     * refers to the master (a unit, whose damages the tab lists); null when no path leads there.
     */
    private List<Serializable> inspectedLeadingToTab(String inInspected, Class inMaster) {
        String toMaster = nearestPath(HiberCache.entityName2EntityClass(inInspected), inMaster);
        String toTab = toMaster == null || HibernateApi.getInstance().get(inMaster, getPrimaryKey()) != null ? toMaster
                : toMaster.substring(0, Math.max(0, toMaster.lastIndexOf('.')));
        if (toTab == null) {
            return null;
        }
        if (toTab.isEmpty()) {
            return Collections.singletonList(getPrimaryKey());
        }
        DomainQuery query = QueryUtils.createDomainQuery(inInspected)
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(toTab), getPrimaryKey()));
        return new ArrayList<Serializable>(Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(query)));
    }

    /** The nearest path of references from the one class to the other ("" from that class itself), or null. */
    private static String nearestPath(Class inFrom, Class inTo) {
        Map<Class, String> level = Collections.singletonMap(inFrom, "");
        Set<Class> seen = new HashSet<Class>(level.keySet());
        while (!level.isEmpty()) {
            Map<Class, String> next = new LinkedHashMap<Class, String>();
            for (Map.Entry<Class, String> each : level.entrySet()) {
                if (inTo.isAssignableFrom(each.getKey())) {
                    return each.getValue();
                }
                for (Field field : HibernateApi.persistentFields(each.getKey())) {
                    if (HibernatingEntity.class.isAssignableFrom(field.getType()) && seen.add(field.getType())) {
                        next.put(field.getType(), (each.getValue().isEmpty() ? "" : each.getValue() + ".") + field.getName());
                    }
                }
            }
            level = next;
        }
        return null;
    }

    public String getEntityName() {
        return _entityName;
    }

    public String getInspectorName() {
        return _entityName;
    }
}
