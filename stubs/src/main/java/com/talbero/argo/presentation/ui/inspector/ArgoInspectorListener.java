package com.talbero.argo.presentation.ui.inspector;

/** Stand-in for the host framework: the argo inspector listener (declared; its members are still to be written). */
public class ArgoInspectorListener {
}
