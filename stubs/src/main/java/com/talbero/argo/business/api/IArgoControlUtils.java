package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IArgoControlUtils interface. */
public interface IArgoControlUtils {
}
