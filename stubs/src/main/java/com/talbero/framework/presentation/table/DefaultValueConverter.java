package com.talbero.framework.presentation.table;

/** Stand-in for the host framework: TODO. */
public class DefaultValueConverter implements com.talbero.framework.presentation.table.IValueConverter {
}
