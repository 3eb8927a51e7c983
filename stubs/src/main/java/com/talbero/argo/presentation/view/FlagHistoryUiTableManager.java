package com.talbero.argo.presentation.view;

/** Stand-in for the host framework: the flag history ui table manager (declared; its members are still to be written). */
public class FlagHistoryUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {
}
