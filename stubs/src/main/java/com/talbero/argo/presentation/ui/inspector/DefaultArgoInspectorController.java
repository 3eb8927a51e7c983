package com.talbero.argo.presentation.ui.inspector;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.presentation.ui.inspector.IInspectorLayoutStrategy;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host framework: the controller of an inspector opened on the selected entities
 * (attributes "entityname" and "source"): it answers field values of the inspected entity from
 * the stand-in persistence, the key of an entity it refers to (as the host finds it through the mapping: the entity
 * of that name among its references, the nearest first) and which inspections to add (all, unless a subclass says
 * otherwise).
 */
public class DefaultArgoInspectorController implements ICarinaInspectorController {
    private final Map<String, Object> _attributes = new HashMap<String, Object>();
    private IInspectorLayoutStrategy _layoutStrategy;
    protected ICarinaUIEventListener _carinalistener;

    /** Takes the arguments as attributes and starts listening; the inspector's panes are laid out by its layout strategy. */
    public Object createComponent(String inVariformId, Map<String, Object> inArguments) {
        if (inArguments != null) {
            _attributes.putAll(inArguments);
        }
        attachListeners();
        return null;
    }

    protected void attachListeners() {
    }

    public boolean shouldInspectionBeAdded(String inVariformId) {
        return true;
    }

    /**
     * The primary key of the inspected entity when it has that entity name; else that of the nearest entity of that
     * name it leads to: the inspected entity itself, then those it refers to, then theirs; null when none is.
     */
    public Serializable getPrimaryKeyBelongingToEntity(String inEntityName) {
        List<Serializable> source = (List<Serializable>) getAttribute("source");
        String inspectedName = (String) getAttribute("entityname");
        if (source == null || source.isEmpty() || inspectedName == null) {
            return null;
        }
        if (inEntityName.equals(inspectedName)) {
            return source.get(0);
        }
        Class wanted = HiberCache.entityName2EntityClass(inEntityName);
        Object inspected = HibernateApi.getInstance().load(inspectedName, source.get(0));
        List<Object> level = inspected == null ? Collections.emptyList() : Collections.singletonList(inspected);
        Set<Object> seen = new HashSet<Object>(level);
        while (!level.isEmpty()) {
            List<Object> next = new ArrayList<Object>();
            for (Object entity : level) {
                if (wanted.isInstance(entity)) {
                    return ((HibernatingEntity) entity).getPrimaryKey();
                }
                for (Field field : HibernateApi.persistentFields(entity.getClass())) {
                    Object ref = HibernatingEntity.class.isAssignableFrom(field.getType()) ? HibernateApi.readField(field, entity) : null;
                    if (ref != null && seen.add(ref)) {
                        next.add(ref);
                    }
                }
            }
            level = next;
        }
        return null;
    }

    public Object getFieldValueBelongingToEntity(String inEntityName, MetafieldId inField) {
        return FrameworkPresentationUtils.getEntityFieldValue(inEntityName, getPrimaryKeyBelongingToEntity(inEntityName), inField);
    }

    /** Values are read from the stand-in persistence when asked for, so there is nothing to read again. */
    public void refreshValues() {
    }

    public IInspectorLayoutStrategy getLayoutStrategy() {
        return _layoutStrategy;
    }

    public void setLayoutStrategy(IInspectorLayoutStrategy inLayoutStrategy) {
        _layoutStrategy = inLayoutStrategy;
    }

    public void dispose() {
        if (_carinalistener != null) {
            FrameworkPresentationUtils.getCarinaUIEventManager().removeListener(_carinalistener);
            _carinalistener = null;
        }
    }

    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    public void setAttributes(Map<String, Object> inAttributes) {
        _attributes.clear();
        _attributes.putAll(inAttributes);
    }
}
