package com.talbero.argo.business.reference;

/** Stand-in for the host framework: AbstractScopeAwareSnxImporter. */
public abstract class AbstractScopeAwareSnxImporter {
}
