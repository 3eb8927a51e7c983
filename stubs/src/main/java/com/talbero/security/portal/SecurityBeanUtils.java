package com.talbero.security.portal;

/** Stand-in for the host framework: TODO. */
public class SecurityBeanUtils {
}
