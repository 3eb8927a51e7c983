package com.talbero.framework.ulc.server.application.controller.listener;

import com.ulcjava.base.application.event.ActionEvent;
import com.ulcjava.base.application.event.IActionListener;

/** Stand-in for the host framework: an action listener whose work is safeActionPerformed. */
public abstract class AbstractCarinaActionListener implements IActionListener {
    public void actionPerformed(ActionEvent inEvent) {
        safeActionPerformed(inEvent);
    }

    protected abstract void safeActionPerformed(ActionEvent inEvent);
}
