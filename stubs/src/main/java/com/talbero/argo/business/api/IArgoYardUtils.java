package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IArgoYardUtils interface. */
public interface IArgoYardUtils {
}
