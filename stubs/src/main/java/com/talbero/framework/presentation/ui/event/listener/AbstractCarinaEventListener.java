package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

/** Stand-in for the host framework: an action listener whose work is safeActionPerformed. */
public abstract class AbstractCarinaEventListener implements ICarinaEventListener {
    public void actionPerformed(CarinaUIEvent inEvent) {
        safeActionPerformed(inEvent);
    }

    protected abstract void safeActionPerformed(CarinaUIEvent inCarinaUIEvent);
}
