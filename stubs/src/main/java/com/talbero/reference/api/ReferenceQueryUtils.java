package com.talbero.reference.api;

/** Stand-in for the host framework: TODO. */
public class ReferenceQueryUtils {
}
