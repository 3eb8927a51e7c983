package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpeCheFilterAccessor interface. */
public interface IXpeCheFilterAccessor {
}
