package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IArgoEdiUtils interface. */
public interface IArgoEdiUtils {
}
