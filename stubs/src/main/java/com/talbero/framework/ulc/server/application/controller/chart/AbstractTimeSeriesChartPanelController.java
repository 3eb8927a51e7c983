package com.talbero.framework.ulc.server.application.controller.chart;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractTimeSeriesChartPanelController extends com.talbero.framework.ulc.server.application.controller.chart.AbstractLazyChartPanelController {
}
