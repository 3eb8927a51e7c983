package com.talbero.framework.ulc.server.application.view.panel;

/** Stand-in for the host framework: tabs, each with a layout panel (kept in order as children). */
public class TabLayoutPanel extends AbstractLayoutPanel {
    public TabLayoutPanel() {
        super(null);
    }

    public void addTab(TabPanel inTab) {
        getPane().add(inTab.getPanel().getComponent());
    }
}
