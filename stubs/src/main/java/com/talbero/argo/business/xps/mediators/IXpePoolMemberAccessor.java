package com.talbero.argo.business.xps.mediators;

/** Stand-in for the host framework: the IXpePoolMemberAccessor interface. */
public interface IXpePoolMemberAccessor {
}
