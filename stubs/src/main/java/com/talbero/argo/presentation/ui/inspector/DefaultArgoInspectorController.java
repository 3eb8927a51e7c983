package com.talbero.argo.presentation.ui.inspector;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.presentation.ui.inspector.IInspectorLayoutStrategy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the controller of an inspector opened on the selected entities
 * (attributes "entityname" and "source"): it answers field values of the inspected entity from
 * the stand-in persistence and which inspections to add (all, unless a subclass says otherwise).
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

    /** The primary key of the inspected entity when it has that entity name. */
    public Serializable getPrimaryKeyBelongingToEntity(String inEntityName) {
        List<Serializable> source = (List<Serializable>) getAttribute("source");
        if (source == null || source.isEmpty() || !inEntityName.equals(getAttribute("entityname"))) {
            return null;
        }
        return source.get(0);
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
