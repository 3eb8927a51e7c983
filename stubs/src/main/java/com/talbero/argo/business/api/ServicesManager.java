package com.talbero.argo.business.api;

/** Stand-in for the host framework: ServicesManager. */
public class ServicesManager {
}
