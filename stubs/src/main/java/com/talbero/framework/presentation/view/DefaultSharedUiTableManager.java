package com.talbero.framework.presentation.view;

/** Stand-in for the host framework: TODO. */
public class DefaultSharedUiTableManager extends com.talbero.framework.presentation.view.AbstractSharedUiTableManager {
}
