package com.talbero.framework.presentation.ui.command;

/** Stand-in for the host framework: TODO. */
public class SubmitFormCommand implements com.talbero.framework.presentation.ui.command.ISubmitFormCommand {
}
