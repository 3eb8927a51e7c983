package com.talbero.framework.mobile.converters;

/** Stand-in for the host framework: TODO. */
public class MobileLov {
}
