package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoCompoundField. */
public class ArgoCompoundField {
}
