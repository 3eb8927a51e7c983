package com.talbero.framework.persistence.util;

/** Stand-in for the host framework: the persistence mapping of an atom class (stored by key); the stand-in store keeps atoms as they are. */
public class EnumUserType {

  private final Class _enumClass;

  public EnumUserType(Class inEnumClass) {
    _enumClass = inEnumClass;
  }
}
