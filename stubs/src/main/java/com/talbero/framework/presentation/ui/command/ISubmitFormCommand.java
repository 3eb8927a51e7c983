package com.talbero.framework.presentation.ui.command;

import java.util.Map;

/** Stand-in for the host framework: the command that submits a form's changes. */
public interface ISubmitFormCommand {
    void execute(Map<String, Object> inArguments);

    Object getAttribute(String inName);

    void setAttribute(String inName, Object inValue);
}
