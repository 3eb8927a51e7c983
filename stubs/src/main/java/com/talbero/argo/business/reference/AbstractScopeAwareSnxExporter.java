package com.talbero.argo.business.reference;

/** Stand-in for the host framework: AbstractScopeAwareSnxExporter. */
public abstract class AbstractScopeAwareSnxExporter {
}
