package com.talbero.security.apiobj;

/** Stand-in for the host framework: TODO. */
public class SecuritySessionID {
}
