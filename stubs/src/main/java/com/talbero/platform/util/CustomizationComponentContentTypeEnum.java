package com.talbero.platform.util;

/** Stand-in for the host framework: TODO. */
public enum CustomizationComponentContentTypeEnum {
}
