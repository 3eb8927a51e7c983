package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: message and label keys. */
public class AllOtherFrameworkPropertyKeys {

  public static final PropertyKey FAILURE__UPGRADE = PropertyKeyFactory.valueOf("FAILURE__UPGRADE");
  public static final PropertyKey VALIDATION__ERROR = PropertyKeyFactory.valueOf("VALIDATION__ERROR");
}
