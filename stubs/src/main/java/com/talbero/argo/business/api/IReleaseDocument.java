package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IReleaseDocument interface. */
public interface IReleaseDocument {
}
