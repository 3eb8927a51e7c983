package com.talbero.argo.presentation.util;

/** Stand-in for the host framework: TODO. */
public class ArgoUserActions {
}
