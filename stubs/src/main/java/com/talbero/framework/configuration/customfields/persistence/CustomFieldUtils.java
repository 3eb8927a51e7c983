package com.talbero.framework.configuration.customfields.persistence;

/** Stand-in for the host framework. */
public class CustomFieldUtils {
}
