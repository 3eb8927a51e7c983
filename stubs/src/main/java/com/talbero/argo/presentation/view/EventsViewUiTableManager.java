package com.talbero.argo.presentation.view;

/** Stand-in for the host framework: the events view ui table manager (declared; its members are still to be written). */
public class EventsViewUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {
}
