package com.talbero.framework.ulc.server.application.controller.chart;

import com.talbero.framework.ulc.server.application.controller.panel.AbstractPanelController;
import com.talbero.framework.ulc.server.application.view.chart.AbstractLazyChartPanel;

/** Stand-in for the host framework: the controller of a chart panel. */
public abstract class AbstractLazyChartPanelController extends AbstractPanelController {
    public AbstractLazyChartPanel getChartPanel() {
        return (AbstractLazyChartPanel) getPanel();
    }
}
