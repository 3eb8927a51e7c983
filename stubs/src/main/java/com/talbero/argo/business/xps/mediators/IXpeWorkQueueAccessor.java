package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeWorkQueueAccessor interface. */
public interface IXpeWorkQueueAccessor {
}
