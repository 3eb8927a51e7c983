package com.talbero.framework.ulc.server.application.view.chart;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractLazyChartPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel {
}
