package com.talbero.framework.ulc.server.application.controller.chart;

/** Stand-in for the host framework: the time series chart panel controller (declared; its members are still to be written). */
public abstract class AbstractTimeSeriesChartPanelController extends com.talbero.framework.ulc.server.application.controller.chart.AbstractLazyChartPanelController {
}
