package com.talbero.argo.presentation.ui.inspector;

/** Stand-in for the host framework: the default argo inspector controller (declared; its members are still to be written). */
public class DefaultArgoInspectorController implements com.talbero.framework.presentation.ui.inspector.ICarinaInspectorController {
}
