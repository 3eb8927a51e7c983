package com.talbero.framework.persistence.scope;

/** Stand-in for the host framework. */
public class ScopedQueryUtils {
}
