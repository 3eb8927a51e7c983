package com.talbero.framework.presentation.table;

/** Stand-in for the host framework: TODO. */
public class DelegatingValueConverter extends com.talbero.framework.presentation.table.DefaultValueConverter {
}
