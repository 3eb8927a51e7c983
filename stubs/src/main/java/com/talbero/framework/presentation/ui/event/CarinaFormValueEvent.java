package com.talbero.framework.presentation.ui.event;

/** Stand-in for the host framework: TODO. */
public class CarinaFormValueEvent extends com.talbero.framework.presentation.ui.event.CarinaUIEvent {
}
