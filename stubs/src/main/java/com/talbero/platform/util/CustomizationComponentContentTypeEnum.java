package com.talbero.platform.util;

/** Stand-in for the host framework: the content types of customization components (the one the module names). */
public enum CustomizationComponentContentTypeEnum {
  CONFIGURATION
}
