package com.talbero.argo.presentation.view;

/** Stand-in for the host framework: the table of an entity's holds and permissions (behaves as the default table manager). */
public class FlagHistoryUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {
}
