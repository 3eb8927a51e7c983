package com.talbero.argo.business.sparcsio;

/** Stand-in for the host framework: the SparcsConsts interface. */
public interface SparcsConsts {
}
