package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.presentation.command.ICommand;

import java.io.Serializable;

/** Stand-in for the host framework: submits a desktop update form. */
public interface IUpdateFormDataCommand extends ICommand {
    /** Submits the form for that entity. */
    void execute(String inEntityName, Serializable inPrimaryKey);
}
