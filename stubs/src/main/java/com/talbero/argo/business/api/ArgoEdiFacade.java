package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoEdiFacade. */
public class ArgoEdiFacade {
}
