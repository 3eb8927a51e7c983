package com.talbero.argo.business.model;

/** Stand-in for the host framework: ArgoBillingManager. */
public class ArgoBillingManager {
}
