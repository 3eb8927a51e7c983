package com.talbero.framework.presentation.metafields;

/** Stand-in for the host framework: TODO. */
public class OverriddenFieldUsage extends com.talbero.framework.presentation.metafields.DelegatingFieldUsage {
}
