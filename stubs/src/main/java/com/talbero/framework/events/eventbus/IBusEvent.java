package com.talbero.framework.events.eventbus;

/** Stand-in for the host framework. */
public interface IBusEvent {
}
