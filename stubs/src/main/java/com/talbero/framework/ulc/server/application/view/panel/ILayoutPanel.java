package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/** Stand-in for the host framework: a panel laying out form widgets. */
public interface ILayoutPanel {
    ULCComponent getComponent();
}
