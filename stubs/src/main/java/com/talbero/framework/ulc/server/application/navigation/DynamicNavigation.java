package com.talbero.framework.ulc.server.application.navigation;

/** Stand-in for the host framework: TODO. */
public class DynamicNavigation {
}
