package com.talbero.framework.portal;

import java.io.Serializable;

/** Stand-in for the host framework: the outcome of one crud operation, e.g. the key of the entity it created. */
public class CrudResult implements Serializable {

  private final Object _key;
  private Serializable _createdPrimaryKey;

  public CrudResult(Object inKey) {
    _key = inKey;
  }

  public Object getKey() {
    return _key;
  }

  public Serializable getCreatedPrimaryKey() {
    return _createdPrimaryKey;
  }

  public void setCreatedPrimaryKey(Serializable inCreatedPrimaryKey) {
    _createdPrimaryKey = inCreatedPrimaryKey;
  }
}
