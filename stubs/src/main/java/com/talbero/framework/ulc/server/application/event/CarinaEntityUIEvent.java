package com.talbero.framework.ulc.server.application.event;

/** Stand-in for the host framework: TODO. */
public class CarinaEntityUIEvent extends com.talbero.framework.presentation.ui.event.CarinaUIEvent {
}
