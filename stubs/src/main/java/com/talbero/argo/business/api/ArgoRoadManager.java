package com.talbero.argo.business.api;

/** Stand-in for the host framework: ArgoRoadManager. */
public class ArgoRoadManager {
}
