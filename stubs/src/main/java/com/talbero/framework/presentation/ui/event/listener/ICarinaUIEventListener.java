package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.ICarinaUIEvent;

/** Stand-in for the host framework: listener of published screen events. */
public interface ICarinaUIEventListener {
    void onCarinaUIEvent(ICarinaUIEvent inEvent);
}
