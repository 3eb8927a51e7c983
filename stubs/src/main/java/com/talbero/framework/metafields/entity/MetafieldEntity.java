package com.talbero.framework.metafields.entity;

/** Stand-in for the host framework. */
public interface MetafieldEntity {
}
