package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: message and label keys. */
public class FrameworkUiPropertyKeys {

  public static final PropertyKey ERROR__APPLICATION_ERROR = PropertyKeyFactory.valueOf("ERROR__APPLICATION_ERROR");
  public static final PropertyKey ERROR__VALIDATION_ERROR = PropertyKeyFactory.valueOf("ERROR__VALIDATION_ERROR");
  public static final PropertyKey FAILURE__CALCULATE_STATISTICS = PropertyKeyFactory.valueOf("FAILURE__CALCULATE_STATISTICS");
  public static final PropertyKey FAILURE__SEARCH = PropertyKeyFactory.valueOf("FAILURE__SEARCH");
  public static final PropertyKey FAILURE__SEARCH_VERBOSE = PropertyKeyFactory.valueOf("FAILURE__SEARCH_VERBOSE");
  public static final PropertyKey FAILURE__UPDATE_VERBOSE = PropertyKeyFactory.valueOf("FAILURE__UPDATE_VERBOSE");
  public static final PropertyKey LABEL__CREATE_SUCCESSFUL = PropertyKeyFactory.valueOf("LABEL__CREATE_SUCCESSFUL");
  public static final PropertyKey LABEL__NOTHING_DELETED = PropertyKeyFactory.valueOf("LABEL__NOTHING_DELETED");
  public static final PropertyKey LABEL__SEARCH_FOUND_NO_MATCH = PropertyKeyFactory.valueOf("LABEL__SEARCH_FOUND_NO_MATCH");
  public static final PropertyKey LABEL__SEARCH_FOUND_N_MATCHES = PropertyKeyFactory.valueOf("LABEL__SEARCH_FOUND_N_MATCHES");
  public static final PropertyKey LABEL__UPDATE_SUCCESSFUL = PropertyKeyFactory.valueOf("LABEL__UPDATE_SUCCESSFUL");
  public static final PropertyKey PROMPT__DELETE_ITEMS = PropertyKeyFactory.valueOf("PROMPT__DELETE_ITEMS");
}
