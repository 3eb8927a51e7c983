package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeArMutator interface. */
public interface IXpeArMutator {
}
