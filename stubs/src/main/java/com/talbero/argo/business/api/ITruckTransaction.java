package com.talbero.argo.business.api;

/** Stand-in for the host framework: the ITruckTransaction interface. */
public interface ITruckTransaction {
}
