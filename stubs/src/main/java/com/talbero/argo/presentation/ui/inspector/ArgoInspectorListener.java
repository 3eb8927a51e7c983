package com.talbero.argo.presentation.ui.inspector;

/** Stand-in for the host framework: TODO. */
public class ArgoInspectorListener {
}
