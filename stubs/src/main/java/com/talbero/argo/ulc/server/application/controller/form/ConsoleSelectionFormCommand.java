package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: TODO. */
public class ConsoleSelectionFormCommand extends com.talbero.framework.presentation.ui.command.SubmitFormCommand {
}
