package com.talbero.framework.presentation.util;

/** Stand-in for the host framework: supplies the rows of a table's query, loaded on first use. */
public interface IQueryRowProvider {
    void initializeIfNeeded();
}
