package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeCheFilterMutator interface. */
public interface IXpeCheFilterMutator {
}
