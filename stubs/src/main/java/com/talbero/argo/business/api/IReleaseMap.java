package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IReleaseMap interface. */
public interface IReleaseMap {
}
