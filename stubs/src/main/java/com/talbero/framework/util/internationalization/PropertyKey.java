package com.talbero.framework.util.internationalization;

/** Stand-in for the host framework: the key of a message or label resource. */
public interface PropertyKey {

  String getKey();

  /** The text used when no resource has the key. */
  String getDefaultFormat();
}
