package com.talbero.framework.ulc.server.application.controller.panel;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractPanelController {
}
