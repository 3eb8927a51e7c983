package com.talbero.argo.presentation.view;

/** Stand-in for the host framework: TODO. */
public class ArgoIcons {
}
