package com.talbero.security.authentication.context;

/** Stand-in for the host framework: TODO. */
public class DefaultSecureContext implements com.talbero.security.authentication.context.ISecurityContext {
}
