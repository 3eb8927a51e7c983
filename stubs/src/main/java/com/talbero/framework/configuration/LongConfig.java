package com.talbero.framework.configuration;

/** Stand-in for the host framework. */
public class LongConfig {
}
