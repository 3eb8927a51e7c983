package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoRailManager. */
public class ArgoRailManager {
}
