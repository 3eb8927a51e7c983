package com.talbero.framework.presentation.ui.inspector;

/** Stand-in for the host framework: the layout of an inspector, which can show its current inspection again. */
public interface IInspectorLayoutStrategy {
    void refreshCurrentInspection();
}
