package com.talbero.framework.ulc.server.application.controller.form;

/** Stand-in for the host framework: TODO. */
public class CreateFormDataCommand extends com.talbero.framework.presentation.ui.command.SubmitFormCommand implements com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand {
}
