package com.talbero.framework.presentation.command;

/** Stand-in for the host framework: TODO. */
public class DeleteFormDataCommand extends com.talbero.framework.presentation.ui.command.SubmitFormCommand {
}
