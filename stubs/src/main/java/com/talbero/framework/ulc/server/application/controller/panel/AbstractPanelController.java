package com.talbero.framework.ulc.server.application.controller.panel;

import com.talbero.framework.ulc.server.application.view.panel.AbstractPanel;
import com.talbero.framework.ulc.server.application.view.panel.IPanel;

/** Stand-in for the host framework: the controller of a panel of a screen (a dashboard part), made on first use by preparePanel. */
public abstract class AbstractPanelController {
    protected AbstractPanel _panel;

    public IPanel getPanel() {
        if (_panel == null) {
            preparePanel();
        }
        return _panel;
    }

    protected void preparePanel() {
    }
}
