package com.talbero.framework.presentation.view;

/** Stand-in for the host framework: the table manager used when a table names no other (see AbstractSharedUiTableManager). */
public class DefaultSharedUiTableManager extends AbstractSharedUiTableManager {
}
