package com.talbero.extension.handler;

/** Stand-in for the host framework: the outcome of calling an extension. */
public enum ExtensionResponseStatus {
  OK, FAILED, NO_EXTENSION, EXTENSION_DISABLED, UNKNOWN
}
