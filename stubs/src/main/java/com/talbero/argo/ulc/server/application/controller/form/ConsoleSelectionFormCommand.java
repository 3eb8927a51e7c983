package com.talbero.argo.ulc.server.application.controller.form;

import java.io.Serializable;

/** Stand-in for the host framework: opens the form choosing a console (work station) for the user; no form is shown here. */
public class ConsoleSelectionFormCommand {
    public ConsoleSelectionFormCommand(Object inParent, Object inListener) {
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
    }
}
