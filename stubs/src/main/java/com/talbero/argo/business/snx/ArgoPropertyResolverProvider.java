package com.talbero.argo.business.snx;

/** Stand-in for the host framework: ArgoPropertyResolverProvider. */
public class ArgoPropertyResolverProvider {
}
