package com.talbero.framework.presentation.context;

/** Stand-in for the host framework: the grouping a recap computes its cells for. */
public interface RecapContext {
}
