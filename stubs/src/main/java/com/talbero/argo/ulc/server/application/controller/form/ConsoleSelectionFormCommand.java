package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: chooses a console (work station) for the user; none here. */
public class ConsoleSelectionFormCommand {
    public ConsoleSelectionFormCommand(Object inParent, Object inListener) {
    }
}
