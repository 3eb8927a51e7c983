package com.talbero.framework.metafields;

import java.io.Serializable;

/**
 * Stand-in for the host framework: names a field by its property path, e.g. "unitId" or, for a
 * compound field, "ufvUnit.unitId" (the property path from the entity through its getters).
 * Ids sort by their paths.
 */
public class MetafieldId implements Serializable, Comparable<MetafieldId> {

  public static final MetafieldId PRIMARY_KEY = new MetafieldId("primaryKey");

  private final String _id;

  protected MetafieldId(String inId) {
    _id = inId;
  }

  public String getFieldId() {
    return _id;
  }

  public String getQualifiedId() {
    return _id;
  }

  public MetafieldId getMfidLeftMostNode() {
    int i = _id.indexOf('.');
    return i < 0 ? this : MetafieldIdFactory.valueOf(_id.substring(0, i));
  }

  public MetafieldId getMfidRightMostNode() {
    int i = _id.lastIndexOf('.');
    return i < 0 ? this : MetafieldIdFactory.valueOf(_id.substring(i + 1));
  }

  /** The path without its first node, or null for a simple field. */
  public MetafieldId getMfidExcludeLeftMostNode() {
    int i = _id.indexOf('.');
    return i < 0 ? null : MetafieldIdFactory.valueOf(_id.substring(i + 1));
  }

  /** The path without its last node, or null for a simple field. */
  public MetafieldId getMfidExcludeRightMostNode() {
    int i = _id.lastIndexOf('.');
    return i < 0 ? null : MetafieldIdFactory.valueOf(_id.substring(0, i));
  }

  /** The first node of a compound field (the field that qualifies the rest), or null for a simple field. */
  public MetafieldId getQualifyingMetafieldId() {
    int i = _id.indexOf('.');
    return i < 0 ? null : MetafieldIdFactory.valueOf(_id.substring(0, i));
  }

  /** The rest of a compound field after its qualifying node; a simple field is itself. */
  public MetafieldId getQualifiedMetafieldId() {
    MetafieldId rest = getMfidExcludeLeftMostNode();
    return rest == null ? this : rest;
  }

  public boolean equals(Object inOther) {
    return inOther instanceof MetafieldId && inOther.getClass() == getClass() && _id.equals(((MetafieldId) inOther)._id);
  }

  public int hashCode() {
    return _id.hashCode();
  }

  public int compareTo(MetafieldId inOther) {
    return _id.compareTo(inOther._id);
  }

  public String toString() {
    return _id;
  }
}
