package com.talbero.framework.ulc.server.application.event;

/** Stand-in for the host framework: TODO. */
public class EntityUiEvent extends com.talbero.framework.ulc.server.application.event.UiEvent {
}
