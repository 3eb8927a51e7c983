package com.talbero.framework.ulc.server.application.view.panel;

/** Stand-in for the host framework: a panel that makes its component when first shown. */
public abstract class AbstractLazyPanel extends AbstractPanel {
}
