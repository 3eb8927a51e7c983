package com.talbero.framework.presentation.metafields;

/** Stand-in for the host framework: TODO. */
public interface FieldUsage {
}
