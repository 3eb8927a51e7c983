package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.presentation.command.AbstractBaseCommand;

import java.util.Map;

/** Stand-in for the host framework: applies a built-in service event to the selected entities. */
public abstract class ApplyBuiltInServiceCommand extends AbstractBaseCommand {
    public Object execute(Map<String, Object> inArguments) {
        return null;
    }
}
