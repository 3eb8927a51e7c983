package com.talbero.framework.presentation.security;

/** Stand-in for the host framework: TODO. */
public class SecurableActionElement {
}
