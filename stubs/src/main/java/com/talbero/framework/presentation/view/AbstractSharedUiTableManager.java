package com.talbero.framework.presentation.view;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractSharedUiTableManager implements com.talbero.framework.presentation.view.ISharedUiTableManager {
}
