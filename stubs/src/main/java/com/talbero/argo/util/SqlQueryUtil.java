package com.talbero.argo.util;

/** Stand-in for the host framework. */
public class SqlQueryUtil {
}
