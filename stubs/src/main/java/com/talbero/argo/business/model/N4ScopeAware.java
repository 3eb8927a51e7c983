package com.talbero.argo.business.model;

/** Stand-in for the host framework: the N4ScopeAware interface. */
public interface N4ScopeAware {
}
