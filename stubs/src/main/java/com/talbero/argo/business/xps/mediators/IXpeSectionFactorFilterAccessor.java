package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeSectionFactorFilterAccessor interface. */
public interface IXpeSectionFactorFilterAccessor {
}
