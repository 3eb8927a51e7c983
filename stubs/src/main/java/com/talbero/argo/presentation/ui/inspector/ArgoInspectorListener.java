package com.talbero.argo.presentation.ui.inspector;

import com.talbero.framework.presentation.ui.event.ICarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController;
import com.talbero.framework.ulc.server.application.event.IUiListener;
import com.talbero.framework.ulc.server.application.event.UiEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host framework: listens to screen events for an inspector, keeping the
 * inspector's attributes as they were when it opened; a subclass refreshes the inspection.
 */
public class ArgoInspectorListener implements ICarinaUIEventListener, IUiListener {
    private final ICarinaInspectorController _inspectorController;
    protected final Map<String, Object> _attributes;

    public ArgoInspectorListener(ICarinaInspectorController inInspectorController, Map<String, Object> inAttributes) {
        _inspectorController = inInspectorController;
        _attributes = new HashMap<String, Object>(inAttributes);
    }

    public ICarinaInspectorController getInspectorController() {
        return _inspectorController;
    }

    public void onCarinaUIEvent(ICarinaUIEvent inEvent) {
        if (inEvent instanceof UiEvent) {
            onUiEvent((UiEvent) inEvent);
        }
    }

    public void onUiEvent(UiEvent inEvent) {
    }
}
