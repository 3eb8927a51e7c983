package com.talbero.framework.presentation.command;

import java.util.Map;

/**
 * Stand-in for the host framework: a command that builds its own window in createComponents(Map);
 * running it builds the components (they are not shown) and returns them.
 */
public abstract class AbstractCustomUiCommand extends AbstractBaseCommand {
    public Object execute(Map<String, Object> inArguments) {
        return createComponents(inArguments);
    }

    /** Closes the window of the command: here only the attributes given are dropped. */
    public void close(Map<String, Object> inAttributes) {
    }
}
