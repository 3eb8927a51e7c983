package com.talbero.community.bento;

import java.io.Serializable;

/** Stand-in for the host framework: a named value of a bento node. */
public class BentoAttribute implements Serializable {
  private final String _name;
  private final Serializable _value;

  public BentoAttribute(String inName, Serializable inValue) {
    _name = inName;
    _value = inValue;
  }

  public String getName() {
    return _name;
  }

  public Serializable getValueAsObject() {
    return _value;
  }
}
