package com.talbero.argo.business.vessel;

/** Stand-in for the host framework: VesselUtils. */
public class VesselUtils {
}
