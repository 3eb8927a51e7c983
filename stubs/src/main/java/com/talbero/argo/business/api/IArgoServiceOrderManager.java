package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IArgoServiceOrderManager interface. */
public interface IArgoServiceOrderManager {
}
