package com.talbero.argo.business;

/** Stand-in for the host framework: ArgoDatabasePurgeBean. */
public class ArgoDatabasePurgeBean {
}
