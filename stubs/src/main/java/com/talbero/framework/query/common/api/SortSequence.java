package com.talbero.framework.query.common.api;

/** Stand-in for the host framework. */
public interface SortSequence {
}
