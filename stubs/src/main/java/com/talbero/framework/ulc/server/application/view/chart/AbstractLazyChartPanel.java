package com.talbero.framework.ulc.server.application.view.chart;

import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.framework.ulc.server.extension.chart.ULCJFreeChart;

/** Stand-in for the host framework: a panel whose component is a chart, made when first asked for. */
public abstract class AbstractLazyChartPanel extends AbstractLazyPanel {
    public ULCJFreeChart getChartComponent() {
        return (ULCJFreeChart) getComponent();
    }
}
