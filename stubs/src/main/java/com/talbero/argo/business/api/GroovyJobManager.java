package com.talbero.argo.business.api;

/** Stand-in for the host framework: GroovyJobManager. */
public class GroovyJobManager {
}
