package com.talbero.framework.ulc.server.application.view.panel;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractPanel extends com.ulcjava.base.application.ULCBoxPane implements com.talbero.framework.ulc.server.application.view.panel.IPanel {
}
