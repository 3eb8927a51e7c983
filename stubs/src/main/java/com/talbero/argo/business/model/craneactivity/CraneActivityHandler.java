package com.talbero.argo.business.model.craneactivity;

/** Stand-in for the host framework: CraneActivityHandler. */
public class CraneActivityHandler {
}
