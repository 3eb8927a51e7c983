package com.talbero.framework.presentation.ui.event;

/** Stand-in for the host framework: TODO. */
public class CarinaUIEvent implements com.talbero.framework.presentation.ui.event.ICarinaUIEvent {
}
