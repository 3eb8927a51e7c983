package com.talbero.framework.presentation.ui.table;

/** Stand-in for the host framework: TODO. */
public class TableControllerHelper {
}
