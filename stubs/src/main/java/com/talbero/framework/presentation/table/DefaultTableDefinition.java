package com.talbero.framework.presentation.table;

/** Stand-in for the host framework: TODO. */
public class DefaultTableDefinition implements com.talbero.framework.presentation.table.ITableDefinition {
}
