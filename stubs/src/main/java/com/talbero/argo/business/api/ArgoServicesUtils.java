package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoServicesUtils. */
public class ArgoServicesUtils {
}
