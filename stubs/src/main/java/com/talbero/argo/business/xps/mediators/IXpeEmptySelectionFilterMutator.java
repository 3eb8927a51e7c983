package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeEmptySelectionFilterMutator interface. */
public interface IXpeEmptySelectionFilterMutator {
}
