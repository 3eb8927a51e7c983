package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IArgoControlManager interface. */
public interface IArgoControlManager {
}
