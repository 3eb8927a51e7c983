package com.talbero.framework.presentation.command;

/** Stand-in for the host framework: TODO. */
public class ShowDeleteFormCommand extends com.talbero.framework.presentation.command.VariformUiCommand {
}
