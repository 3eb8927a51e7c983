package com.talbero.framework.metafields.entity;

/** Stand-in for the host framework: what the metafield dictionary knows of an entity: its class. */
public interface MetafieldEntity {

  String getClassName();
}
