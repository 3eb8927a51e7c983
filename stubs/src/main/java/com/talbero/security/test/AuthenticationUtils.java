package com.talbero.security.test;

/** Stand-in for the host framework: TODO. */
public class AuthenticationUtils {
}
