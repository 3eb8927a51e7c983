package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoEdiUtils. */
public class ArgoEdiUtils {
}
