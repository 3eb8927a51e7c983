package com.talbero.framework.ulc.server.application.dashboard;

/** Stand-in for the host framework: the gadget panel controller (declared; its members are still to be written). */
public abstract class AbstractGadgetPanelController extends com.talbero.framework.ulc.server.application.controller.panel.AbstractPanelController {
}
