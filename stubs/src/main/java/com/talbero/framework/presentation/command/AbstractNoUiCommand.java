package com.talbero.framework.presentation.command;

/** Stand-in for the host framework: a command that opens no window; execute(Map) is all it does. */
public abstract class AbstractNoUiCommand extends AbstractBaseCommand {
}
