package com.talbero.argo.presentation.command;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;

/** Stand-in for the host framework: submits the form of the unit-digits screens. */
public abstract class AbstractShowUnitDigitSubmitFormCommand extends SubmitFormCommand {
    protected AbstractShowUnitDigitSubmitFormCommand(IFormController inFormController) {
        super((FormController) inFormController);
    }
}
