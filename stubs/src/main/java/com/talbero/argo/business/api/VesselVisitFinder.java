package com.talbero.argo.business.api;

/** Stand-in for the host framework: VesselVisitFinder. */
public class VesselVisitFinder {
}
