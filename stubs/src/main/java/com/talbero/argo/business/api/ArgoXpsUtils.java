package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoXpsUtils. */
public class ArgoXpsUtils {
}
