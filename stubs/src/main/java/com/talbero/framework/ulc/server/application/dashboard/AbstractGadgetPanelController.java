package com.talbero.framework.ulc.server.application.dashboard;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractGadgetPanelController extends com.talbero.framework.ulc.server.application.controller.panel.AbstractPanelController {
}
