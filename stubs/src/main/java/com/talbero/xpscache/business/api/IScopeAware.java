package com.talbero.xpscache.business.api;

/** Stand-in for the host framework: TODO. */
public interface IScopeAware {
}
