package com.talbero.argo.business.api;

/** Stand-in for the host framework: the IBizUnitManager interface. */
public interface IBizUnitManager {
}
