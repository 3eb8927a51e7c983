package com.talbero.framework.presentation.ui.event.listener;

/** Stand-in for the host framework: TODO. */
public interface ICarinaUIEventListener {
}
