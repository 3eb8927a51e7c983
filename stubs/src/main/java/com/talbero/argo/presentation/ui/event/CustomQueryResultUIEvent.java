package com.talbero.argo.presentation.ui.event;

/** Stand-in for the host framework: TODO. */
public class CustomQueryResultUIEvent extends com.talbero.framework.presentation.ui.event.CarinaUIEvent {
}
