package com.talbero.framework.presentation.table;

/** Stand-in for the host framework: TODO. */
public interface IValueConverter {
}
