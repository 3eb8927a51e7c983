package com.talbero.framework.ulc.server.application.controller.chart;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractLazyChartPanelController extends com.talbero.framework.ulc.server.application.controller.panel.AbstractPanelController {
}
