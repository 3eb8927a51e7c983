package com.talbero.argo.business.api;

/** Stand-in for the host framework: the loader of a SPARCS database (bean "sparcsLoader"). No SPARCS database is reachable here. */
public class SparcsLoader {

  public void locateDataSource() {
  }
}
