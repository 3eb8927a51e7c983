package com.talbero.argo.presentation;

/** Stand-in for the host framework: TODO. */
public class AllEcAlarmsUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {
}
