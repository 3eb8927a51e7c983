package com.talbero.argo.business.api;

/** Stand-in for the host framework: the ILocationLoader interface. */
public interface ILocationLoader {
}
