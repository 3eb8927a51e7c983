package com.talbero.framework.ulc.server.application.controller;

import org.apache.log4j.Logger;

import java.io.Serializable;

/** Stand-in for the host framework: opens a help topic; here it is logged. */
public class ShowHelpEntityCommand extends AbstractEntityCommand {
    private final String _helpId;

    public ShowHelpEntityCommand(String inHelpId) {
        _helpId = inHelpId;
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        Logger.getLogger(ShowHelpEntityCommand.class).info("help: " + _helpId);
    }
}
