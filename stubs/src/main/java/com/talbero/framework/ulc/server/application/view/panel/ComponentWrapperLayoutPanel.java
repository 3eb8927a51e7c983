package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/** Stand-in for the host framework: a layout panel holding a ready component. */
public class ComponentWrapperLayoutPanel extends AbstractLayoutPanel {
    public ComponentWrapperLayoutPanel(ULCComponent inComponent) {
        super(null);
        getPane().add(inComponent);
    }
}
