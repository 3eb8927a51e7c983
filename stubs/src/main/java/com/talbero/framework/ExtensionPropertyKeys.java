package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: message and label keys. */
public class ExtensionPropertyKeys {

  public static final PropertyKey ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC = PropertyKeyFactory.valueOf("ERROR_CODE_EXTENSION_GENERATED_VALIDATION_ENTITY_LC");
}
