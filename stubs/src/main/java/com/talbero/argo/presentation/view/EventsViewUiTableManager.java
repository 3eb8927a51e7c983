package com.talbero.argo.presentation.view;

/** Stand-in for the host framework: the table of an entity's events (behaves as the default table manager). */
public class EventsViewUiTableManager extends com.talbero.framework.presentation.view.DefaultSharedUiTableManager {
}
