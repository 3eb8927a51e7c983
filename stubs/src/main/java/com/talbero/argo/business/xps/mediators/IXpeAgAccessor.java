package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeAgAccessor interface. */
public interface IXpeAgAccessor {
}
