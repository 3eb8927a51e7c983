package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/** Stand-in for the host framework: a part of a desktop screen with its component. */
public interface IPanel {
    ULCComponent getComponent();
}
