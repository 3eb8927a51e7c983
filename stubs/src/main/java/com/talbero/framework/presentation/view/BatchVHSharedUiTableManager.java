package com.talbero.framework.presentation.view;

/** Stand-in for the host framework: TODO. */
public class BatchVHSharedUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {
}
