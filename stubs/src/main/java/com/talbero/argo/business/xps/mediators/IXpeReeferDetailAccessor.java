package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeReeferDetailAccessor interface. */
public interface IXpeReeferDetailAccessor {
}
