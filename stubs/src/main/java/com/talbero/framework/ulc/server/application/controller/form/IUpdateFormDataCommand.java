package com.talbero.framework.ulc.server.application.controller.form;

/** Stand-in for the host framework: TODO. */
public interface IUpdateFormDataCommand extends com.talbero.framework.presentation.ui.command.ISubmitFormCommand {
}
