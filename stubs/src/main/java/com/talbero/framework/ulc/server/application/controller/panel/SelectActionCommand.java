package com.talbero.framework.ulc.server.application.controller.panel;

/** Stand-in for the host framework: the select action command (declared; its members are still to be written). */
public class SelectActionCommand {
}
