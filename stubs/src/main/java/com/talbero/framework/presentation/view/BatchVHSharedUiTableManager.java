package com.talbero.framework.presentation.view;

/** Stand-in for the host framework: a table manager whose rows are a batch of values edited together. */
public class BatchVHSharedUiTableManager extends DefaultSharedUiTableManager {
}
