package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IEdiStagingEntityPersister interface. */
public interface IEdiStagingEntityPersister {
}
