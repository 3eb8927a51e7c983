package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeUserFilterAccessor interface. */
public interface IXpeUserFilterAccessor {
}
