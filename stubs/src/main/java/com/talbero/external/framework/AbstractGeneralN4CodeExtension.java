package com.talbero.external.framework;

/** Stand-in for the host framework: the base of general customer code extensions. */
public class AbstractGeneralN4CodeExtension extends AbstractExtensionCallback {
}
