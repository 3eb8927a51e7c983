package com.talbero.framework.presentation.ui.command;

/** Stand-in for the host framework: TODO. */
public interface ISubmitFormCommand {
}
