package com.talbero.framework.ulc.server.application.view.chart;

/** Stand-in for the host framework: the lazy chart panel (declared; its members are still to be written). */
public abstract class AbstractLazyChartPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel {
}
