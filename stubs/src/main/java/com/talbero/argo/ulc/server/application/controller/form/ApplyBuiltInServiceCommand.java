package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: TODO. */
public class ApplyBuiltInServiceCommand extends com.talbero.framework.presentation.command.AbstractBaseCommand {
}
