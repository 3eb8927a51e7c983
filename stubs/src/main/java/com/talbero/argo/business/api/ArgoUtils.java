package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoUtils. */
public class ArgoUtils {
}
