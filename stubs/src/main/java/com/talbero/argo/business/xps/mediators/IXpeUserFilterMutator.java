package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeUserFilterMutator interface. */
public interface IXpeUserFilterMutator {
}
