package com.talbero.framework.ulc.server.application.dashboard;

import com.talbero.framework.ulc.server.application.controller.panel.AbstractPanelController;

/** Stand-in for the host framework: the controller of a dashboard gadget; the subclass makes its panel. */
public abstract class AbstractGadgetPanelController extends AbstractPanelController {
    protected void preparePanel() {
        internalPreparePanel();
    }

    public abstract void internalPreparePanel();
}
