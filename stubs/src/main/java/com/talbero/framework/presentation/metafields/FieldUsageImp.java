package com.talbero.framework.presentation.metafields;

/** Stand-in for the host framework: TODO. */
public class FieldUsageImp implements com.talbero.framework.presentation.metafields.FieldUsage {
}
