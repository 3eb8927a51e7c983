package com.talbero.framework.presentation.command;

import java.util.Map;

/** Stand-in for the host framework: a command that opens no window; running it does its work (createComponents). */
public abstract class AbstractNoUiCommand extends AbstractBaseCommand {
    public Object execute(Map<String, Object> inArguments) {
        return createComponents(inArguments);
    }
}
