package com.talbero.argo.presentation.command;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractShowUnitDigitSubmitFormCommand extends com.talbero.framework.presentation.ui.command.SubmitFormCommand {
}
