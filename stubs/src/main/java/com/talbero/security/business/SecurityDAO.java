package com.talbero.security.business;

/** Stand-in for the host framework: TODO. */
public class SecurityDAO {
}
