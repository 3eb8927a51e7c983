package com.talbero.argo.presentation.ui.inspector;

/** Stand-in for the host framework: TODO. */
public class DefaultArgoInspectorController implements com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController {
}
