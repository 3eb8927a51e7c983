package com.talbero.framework.ulc.server.application.view.panel;

/** Stand-in for the host framework: TODO. */
public class SingleFieldLayoutPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel {
}
