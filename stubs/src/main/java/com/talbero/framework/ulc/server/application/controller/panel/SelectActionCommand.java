package com.talbero.framework.ulc.server.application.controller.panel;

/** Stand-in for the host framework: TODO. */
public class SelectActionCommand {
}
