package com.talbero.framework.presentation.ui.event;

/** Stand-in for the host framework: an event published to the screens of a client. */
public interface ICarinaUIEvent {
    Object getSource();
}
