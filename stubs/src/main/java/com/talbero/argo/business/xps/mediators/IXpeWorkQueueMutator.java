package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeWorkQueueMutator interface. */
public interface IXpeWorkQueueMutator {
}
