package com.talbero.argo.business.event.groovy;

/** Stand-in for the host framework: GroovyClassCache. */
public class GroovyClassCache {
}
