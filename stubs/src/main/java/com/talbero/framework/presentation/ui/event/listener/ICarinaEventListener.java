package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

/** Stand-in for the host framework: listener of a button or widget action. */
public interface ICarinaEventListener {
    void actionPerformed(CarinaUIEvent inEvent);
}
