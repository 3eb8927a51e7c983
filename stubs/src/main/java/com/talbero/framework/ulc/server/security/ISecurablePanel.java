package com.talbero.framework.ulc.server.security;

/** Stand-in for the host framework: TODO. */
public interface ISecurablePanel {
}
