package com.talbero.framework.ulc.server.extension.chart;

import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.util.Dimension;
import org.jfree.chart.JFreeChart;

/** Stand-in for the host framework: a component holding a JFreeChart; nothing is rendered. */
public class ULCJFreeChart extends ULCComponent {
    private final JFreeChart _chart;

    private ULCJFreeChart(JFreeChart inChart) {
        _chart = inChart;
    }

    public static ULCJFreeChart create(JFreeChart inChart, Dimension inSize) {
        ULCJFreeChart component = new ULCJFreeChart(inChart);
        component.setPreferredSize(inSize);
        return component;
    }

    public JFreeChart getChart() {
        return _chart;
    }

    public void refresh() {
    }
}
