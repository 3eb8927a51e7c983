package com.talbero.argo.presentation;

/** Stand-in for the host framework: the all ec alarms ui table manager (declared; its members are still to be written). */
public class AllEcAlarmsUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {
}
