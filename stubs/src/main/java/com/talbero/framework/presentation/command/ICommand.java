package com.talbero.framework.presentation.command;

/** Stand-in for the host framework: a command the user can run. */
public interface ICommand {
    void execute();
}
