package com.talbero.framework.presentation.ui.event.listener;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractCarinaEventListener implements com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener {
}
