package com.talbero.framework.presentation.ui.inspector;

/** Stand-in for the host framework: the controller of an entity inspector. */
public interface ICarinaInspectorController {
}
