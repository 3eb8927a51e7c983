package com.talbero.framework.metafields.entity;

import java.io.Serializable;

/** Stand-in for the host framework: makes entity ids from entity names. */
public class EntityIdFactory {

  private static final class Id implements EntityId, Serializable {
    private final String _entityName;
    private final String _alias;

    Id(String inEntityName, String inAlias) {
      _entityName = inEntityName;
      _alias = inAlias;
    }

    public String getEntityName() {
      return _entityName;
    }

    public boolean equals(Object inOther) {
      return inOther instanceof Id && _entityName.equals(((Id) inOther)._entityName)
          && String.valueOf(_alias).equals(String.valueOf(((Id) inOther)._alias));
    }

    public int hashCode() {
      return _entityName.hashCode();
    }

    public String toString() {
      return _alias == null ? _entityName : _entityName + " " + _alias;
    }
  }

  public static EntityId valueOf(String inEntityName) {
    return new Id(inEntityName, null);
  }

  public static EntityId valueOf(String inEntityName, String inAlias) {
    return new Id(inEntityName, inAlias);
  }
}
