package com.talbero.framework.ulc.server.application.controller.panel;

/** Stand-in for the host framework: the panel controller (declared; its members are still to be written). */
public abstract class AbstractPanelController {
}
