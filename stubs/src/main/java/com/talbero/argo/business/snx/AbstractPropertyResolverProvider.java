package com.talbero.argo.business.snx;

/** Stand-in for the host framework: AbstractPropertyResolverProvider. */
public abstract class AbstractPropertyResolverProvider {
}
