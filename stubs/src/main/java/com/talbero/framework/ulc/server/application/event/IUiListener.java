package com.talbero.framework.ulc.server.application.event;

/** Stand-in for the host framework: listener of the desktop client's published events. */
public interface IUiListener {
    void onUiEvent(UiEvent inEvent);
}
