package com.talbero.framework;

/** Stand-in for the host framework. */
public class FrameworkConfig {
}
