package com.talbero.framework.mobile.bean;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host framework: the mobile user's page model (which variforms each page shows). */
public class UserEntryModel {
  private final Map<String, Object> _displayedVariforms = new HashMap<String, Object>();

  public Map<String, Object> getDisplayedVariforms() {
    return _displayedVariforms;
  }
}
