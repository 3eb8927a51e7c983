package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.util.internationalization.PropertyKey;

/** Stand-in for the host framework: a titled tab holding a layout panel. */
public class TabPanel {
    private final PropertyKey _title;
    private final ILayoutPanel _panel;

    public TabPanel(PropertyKey inTitle, ILayoutPanel inPanel) {
        _title = inTitle;
        _panel = inPanel;
    }

    public ILayoutPanel getPanel() {
        return _panel;
    }
}
