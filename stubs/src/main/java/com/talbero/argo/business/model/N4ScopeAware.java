package com.talbero.argo.business.model;

/** Stand-in for the host framework: an entity that knows its scope and loads its scope coordinates. */
public interface N4ScopeAware {

  void loadCoordinates();
}
