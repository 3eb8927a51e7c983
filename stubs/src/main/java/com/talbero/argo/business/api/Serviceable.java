package com.talbero.argo.business.api;

/** Stand-in for the host framework: marks an entity that service events can be recorded on. */
public interface Serviceable {
}
