package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.presentation.command.ICommand;

/** Stand-in for the host framework: submits a desktop update form. */
public interface IUpdateFormDataCommand extends ICommand {
}
