package com.talbero.framework.mobile.configuration;

/** Stand-in for the host framework: TODO. */
public class N4Mobile {
}
