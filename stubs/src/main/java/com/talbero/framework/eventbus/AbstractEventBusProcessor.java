package com.talbero.framework.eventbus;

/** Stand-in for the host framework. */
public abstract class AbstractEventBusProcessor {
}
