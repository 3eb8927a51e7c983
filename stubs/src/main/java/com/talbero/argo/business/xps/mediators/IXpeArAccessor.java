package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeArAccessor interface. */
public interface IXpeArAccessor {
}
