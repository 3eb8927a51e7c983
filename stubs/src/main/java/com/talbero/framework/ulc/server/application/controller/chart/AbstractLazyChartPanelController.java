package com.talbero.framework.ulc.server.application.controller.chart;

/** Stand-in for the host framework: the lazy chart panel controller (declared; its members are still to be written). */
public abstract class AbstractLazyChartPanelController extends com.talbero.framework.ulc.server.application.controller.panel.AbstractPanelController {
}
