package com.talbero.framework.metafields.entity;

/** Stand-in for the host framework: names an entity (its class's simple name), optionally under an alias in a query. */
public interface EntityId {

  String getEntityName();
}
