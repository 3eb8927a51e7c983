package com.talbero.xpscache.business.api;

/** Stand-in for the host framework: the bean ("scopeAware") that knows the scope coordinates of the yards. */
public interface IScopeAware {
}
