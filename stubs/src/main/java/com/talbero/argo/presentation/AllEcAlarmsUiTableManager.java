package com.talbero.argo.presentation;

/** Stand-in for the host framework: the table of equipment-control alarms (behaves as the default table manager). */
public class AllEcAlarmsUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {
}
