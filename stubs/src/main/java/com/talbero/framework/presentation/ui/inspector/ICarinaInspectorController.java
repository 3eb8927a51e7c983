package com.talbero.framework.presentation.ui.inspector;

/** Stand-in for the host framework: TODO. */
public interface ICarinaInspectorController {
}
