package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IArgoReeferMonitorManager interface. */
public interface IArgoReeferMonitorManager {
}
