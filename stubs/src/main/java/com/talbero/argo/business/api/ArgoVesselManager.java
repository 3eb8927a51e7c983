package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoVesselManager. */
public class ArgoVesselManager {
}
