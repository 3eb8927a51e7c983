package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeEmptySelectionFilterAccessor interface. */
public interface IXpeEmptySelectionFilterAccessor {
}
