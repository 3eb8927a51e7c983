package com.talbero.framework.ulc.server.application.view.panel;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractLazyPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractPanel {
}
