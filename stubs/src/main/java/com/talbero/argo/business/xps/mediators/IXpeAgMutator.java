package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeAgMutator interface. */
public interface IXpeAgMutator {
}
