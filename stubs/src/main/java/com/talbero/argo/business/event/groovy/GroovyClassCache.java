package com.talbero.argo.business.event.groovy;

/** Stand-in for the host framework: the cache of compiled groovy scripts (bean "generalGroovyClassCache"). Groovy is not served here: no script compiles to a class. */
public class GroovyClassCache {

  public Class getGroovyClass(String inScript) {
    return null;
  }
}
