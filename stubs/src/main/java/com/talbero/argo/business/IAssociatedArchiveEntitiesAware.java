package com.talbero.argo.business;

/** Stand-in for the host framework: the IAssociatedArchiveEntitiesAware interface. */
public interface IAssociatedArchiveEntitiesAware {
}
