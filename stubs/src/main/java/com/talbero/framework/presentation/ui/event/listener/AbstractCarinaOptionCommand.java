package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.message.ButtonType;

/** Stand-in for the host framework: what runs with the user's answer to an option dialog. */
public abstract class AbstractCarinaOptionCommand {
    public void execute(ButtonType inOption) {
        safeExecute(inOption);
    }

    protected abstract void safeExecute(ButtonType inOption);
}
