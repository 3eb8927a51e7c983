package com.talbero.framework.ulc.util;

/** Stand-in for the host framework: TODO. */
public class ULCFrameworkUtils {
}
