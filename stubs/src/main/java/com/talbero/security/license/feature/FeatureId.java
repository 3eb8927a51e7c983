package com.talbero.security.license.feature;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: a licensed feature; the licence server stand-in licenses none, so none is enabled. */
public class FeatureId {
  private final String _id;

  FeatureId(String inId) {
    _id = inId;
  }

  public boolean isEnabled(UserContext inUserContext) {
    return false;
  }

  @Override
  public String toString() {
    return _id;
  }
}
