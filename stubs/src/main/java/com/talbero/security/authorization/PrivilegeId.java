package com.talbero.security.authorization;

/** Stand-in for the host framework: the id of a privilege. */
public class PrivilegeId {
  private final String _key;

  public PrivilegeId(String inKey) {
    _key = inKey;
  }

  public String getKey() {
    return _key;
  }

  @Override
  public String toString() {
    return _key;
  }
}
