package com.talbero.framework.presentation.metafields;

/** Stand-in for the host framework: TODO. */
public class DelegatingFieldUsage implements com.talbero.framework.presentation.metafields.FieldUsage {
}
