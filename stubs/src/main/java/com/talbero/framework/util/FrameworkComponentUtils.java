package com.talbero.framework.util;

/** Stand-in for the host framework. */
public class FrameworkComponentUtils {
}
