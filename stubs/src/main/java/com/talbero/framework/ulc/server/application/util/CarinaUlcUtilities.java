package com.talbero.framework.ulc.server.application.util;

/** Stand-in for the host framework: TODO. */
public class CarinaUlcUtilities {
}
