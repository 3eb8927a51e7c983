package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeSectionFactorFilterMutator interface. */
public interface IXpeSectionFactorFilterMutator {
}
