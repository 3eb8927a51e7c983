package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeHazCargoAccessor interface. */
public interface IXpeHazCargoAccessor {
}
