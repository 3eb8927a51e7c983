package com.talbero.framework.presentation.command;

/** Stand-in for the host framework: TODO. */
public class VariformUiCommand extends com.talbero.framework.presentation.command.AbstractBaseCommand {
}
