package com.talbero.framework.ulc.server.application.view.panel;

/** Stand-in for the host framework: one layout panel above another. */
public class TopBottomLayoutPanel extends AbstractLayoutPanel {
    public TopBottomLayoutPanel() {
        super(null);
    }

    public void setTopPanel(ILayoutPanel inPanel) {
        getPane().add(inPanel.getComponent());
    }

    public void setBottomPanel(ILayoutPanel inPanel) {
        getPane().add(inPanel.getComponent());
    }
}
