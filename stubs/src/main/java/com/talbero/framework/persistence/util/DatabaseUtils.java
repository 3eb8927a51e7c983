package com.talbero.framework.persistence.util;

/** Stand-in for the host framework. */
public class DatabaseUtils {
}
