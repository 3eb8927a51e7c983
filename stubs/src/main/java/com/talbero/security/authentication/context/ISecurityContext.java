package com.talbero.security.authentication.context;

/** Stand-in for the host framework: TODO. */
public interface ISecurityContext {
}
