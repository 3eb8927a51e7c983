package com.talbero.framework.email;

/** Stand-in for the host framework. */
public class EmailUtils {
}
